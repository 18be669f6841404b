/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: the checked exception
 * MapsInitializer.initialize declares. The stand-in never throws it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	/** The ConnectionResult status that made Play services unusable. */
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
