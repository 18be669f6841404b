/*
 * Records the most recent location in two places: the private "GuardianPrefs" SharedPreferences
 * file and static in-memory strings, which the static getters return. setCurrentLocation is the
 * only code that writes either copy, so the getters see only values set in the current process.
 * The singleton holds on to the first Context it is given.
 */
package com.raldero.guardwatcherguardian.common;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationInfoManager {

    public static String GET_LOCATION = "com.raldero.guardwatcherguardian.GET_LOCATION";
    
    private Context mContext;
    
    private static LocationInfoManager mthis = null;
    private LocationInfoManager(Context context) {
        mContext = context;
    }
    
    /**
     * The instance is created only once. Later calls return that same instance and ignore their
     * context argument.
     */
    public static LocationInfoManager getInstance(Context context) {
        if(mthis == null) {
            mthis = new LocationInfoManager(context);
        }
        return mthis;
    }

    
	/**
	 * All five values start as the string "0" and stay that way until setCurrentLocation runs.
	 */
	private static class currentLocation {
		private static String LATITUDE = "0";
		private static String LONGITUDE = "0";
		private static String ACCURACY = "0";
		private static String TIMESTAMP = "0";
		private static String PROVIDER = "0";
	}

	public static void setCurrentLocation(Context context, String latitude, String longitude, String accuracy, String timestamp, String provider) {
		SharedPreferences mPreferences = context.getSharedPreferences("GuardianPrefs",
                context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPreferences.edit();

        ed.putString("recent_latitude", latitude);
        ed.putString("recent_longitude", longitude);
        ed.putString("recent_accuracy", accuracy);
        ed.putString("recent_timestamp", timestamp);
        ed.putString("recent_provider", provider);
        // commit() writes to disk synchronously before the in-memory copies change, and its
        // boolean result is not checked.
        ed.commit();
		
		currentLocation.LATITUDE = latitude;
		currentLocation.LONGITUDE = longitude;
		currentLocation.ACCURACY = accuracy;
		currentLocation.TIMESTAMP = timestamp;
		currentLocation.PROVIDER = provider;
	}
	
	public static String getCurrentLocation_latitude() {
		return currentLocation.LATITUDE;
	}
	
	public static String getCurrentLocation_longitude() {
		return currentLocation.LONGITUDE;
	}
	
	public static String getCurrentLocation_accuracy() {
		return currentLocation.ACCURACY;
	}
	
	public static String getCurrentLocation_timestamp() {
		return currentLocation.TIMESTAMP;
	}
	public static String getCurrentLocation_provider() {
		return currentLocation.PROVIDER;
	}

}
