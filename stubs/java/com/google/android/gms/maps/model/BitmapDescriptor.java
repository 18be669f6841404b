/*
 * Stand-in for Google Maps Android API v2's BitmapDescriptor: remembers the image a marker was
 * given (a bitmap or a drawable resource id) and draws nothing.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
