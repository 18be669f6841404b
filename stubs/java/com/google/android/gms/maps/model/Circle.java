/*
 * Stand-in for Google Maps Android API v2's Circle: a circle kept by the stand-in GoogleMap, whose
 * radius can change. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Circle {
	private final String id;
	private final LatLng center;
	private double radius;

	/** Made by GoogleMap.addCircle. */
	public Circle(String id, CircleOptions options) {
		this.id = id;
		this.center = options.getCenter();
		this.radius = options.getRadius();
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	/** Radius in metres. */
	public void setRadius(double radius) {
		this.radius = radius;
	}
}
