/*
 * Stand-in for Google Maps v1's MapActivity: a plain Activity with the one abstract method its
 * subclasses implement.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route (asked by Maps v1; the stand-in never asks). */
	protected abstract boolean isRouteDisplayed();
}
