/*
 * Stand-in for Google Maps Android API v2's CameraUpdate: a camera move for the stand-in GoogleMap,
 * as a new target and/or a new zoom (null = unchanged).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
