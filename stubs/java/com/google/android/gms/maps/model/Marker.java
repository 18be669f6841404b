/*
 * Stand-in for Google Maps Android API v2's Marker: a marker kept by the stand-in GoogleMap, with
 * its values and whether its info window is shown. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;
	private final LatLng position;
	private final String title;
	private String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker; id is "m" + the marker's place among the map's markers. */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
