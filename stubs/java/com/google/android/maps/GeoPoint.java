/*
 * Stand-in for Google Maps v1's GeoPoint. The app only declares a field of this type and never
 * makes or reads one, so it has no members.
 */
package com.google.android.maps;

public final class GeoPoint {
}
