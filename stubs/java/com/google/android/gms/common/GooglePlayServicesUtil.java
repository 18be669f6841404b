/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: Play services always answer available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/** Always {@link ConnectionResult#SUCCESS}: the stand-in maps need nothing installed. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain dialog naming the status. Only reached for a status other than SUCCESS, which the
	 * stand-in never reports; requestCode is unused because there is nothing to resolve.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (status " + errorCode + ").")
				.create();
	}
}
