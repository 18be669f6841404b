/*
 * Stand-in for Google Maps Android API v2's MapsInitializer: there is nothing to initialise.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Does nothing; declares the exception the real call can throw, which the stand-in never does. */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
