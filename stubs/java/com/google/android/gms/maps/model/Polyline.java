/*
 * Stand-in for Google Maps Android API v2's Polyline: a line kept by the stand-in GoogleMap. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final String id;
	private final List<LatLng> points;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(String id, PolylineOptions options) {
		this.id = id;
		this.points = new ArrayList<LatLng>(options.getPoints());
	}

	public String getId() {
		return id;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
