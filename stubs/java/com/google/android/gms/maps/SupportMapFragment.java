/*
 * Stand-in for Google Maps Android API v2's SupportMapFragment (an android.support.v4.app.Fragment):
 * shows an empty view and hands out its stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** The same map for the fragment's whole life; never null. */
	public final GoogleMap getMap() {
		return map;
	}
}
