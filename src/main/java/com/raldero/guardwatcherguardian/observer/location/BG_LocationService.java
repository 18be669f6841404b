package com.raldero.guardwatcherguardian.observer.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.text.SimpleDateFormat;

import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.guardian.SafeZoneSetting;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * My-location background service, started by ViewPagerMainActivity when the main screen opens.
 *
 * It follows the device's location with a long interval, keeps the newest fix in the observer
 * GuardWatcherUtil "main activity" location (the start point LocationActivity falls back on),
 * and posts each fix as a background location through ObserverManager event 322
 * (GuardwatcherService.requestStartBackgroundService, "c-s-background-location-post-request").
 * Each start also starts the watched side's polling (guardians' requests) and refreshes
 * ObserverPrefs guardian_list.
 */
public class BG_LocationService extends Service {
	private static final String TAG = "BG_LocationService";

	/** ObserverManager event: post a background location. */
	public static final int EVENT_BACKGROUND_LOCATION = 322;

	/** Minimum time and distance between posted fixes. */
	private static final long MIN_TIME = 10 * 60 * 1000L;
	private static final float MIN_DISTANCE = 100f;
	/** How long the watched side's polling goes on after the main screen starts, in seconds. */
	private static final int POLLING_TIME = 3600;

	private LocationManager mLocationManager;
	private boolean mListening = false;
	private Location mLastPosted = null;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			postLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// With no push service, the watched side hears of its guardians' requests by polling
		// (event 321) for an hour from each start of the main screen; it also learns its guardians.
		String me = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).getString("account_email", "");
		if (me.length() > 0) {
			((GuardWatcherApp) getApplication()).startPolling_O(me).maxCount = POLLING_TIME;
			ObserverManager.getInstance(this).requestGuardianList();
		}
		if (!mListening && mLocationManager != null) {
			Location last = null;
			String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
			for (String provider : providers) {
				try {
					mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mListener);
					mListening = true;
					Location known = mLocationManager.getLastKnownLocation(provider);
					if (known != null && (last == null || known.getTime() > last.getTime()))
						last = known;
				} catch (SecurityException e) {
					Log.e(TAG, "no permission for " + provider);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "no provider " + provider);
				}
			}
			if (last != null)
				postLocation(last);
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mLocationManager != null && mListening) {
			try {
				mLocationManager.removeUpdates(mListener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		mListening = false;
		super.onDestroy();
	}

	/**
	 * Records the fix and posts it, unless it is the fix already posted. Event 322 keys:
	 * latitude, longitude, accuracy, provider (GPS_PROVIDER / NETWORK_PROVIDER), type
	 * ("BACKGROUND"); all String. The fix is also this member's own location, which the safe-zone
	 * check reads, so an arrival or a leave is reported from here.
	 */
	private void postLocation(Location location) {
		if (location == null)
			return;
		if (mLastPosted != null && mLastPosted.getTime() == location.getTime()
				&& mLastPosted.getLatitude() == location.getLatitude()
				&& mLastPosted.getLongitude() == location.getLongitude())
			return;
		mLastPosted = location;

		String lat = String.valueOf(location.getLatitude());
		String lon = String.valueOf(location.getLongitude());
		String acc = String.valueOf(location.getAccuracy());
		GuardWatcherUtil.mainAciativity_Latitude = lat;
		GuardWatcherUtil.mainAciativity_Longitude = lon;
		GuardWatcherUtil.mainAciativity_Accuracy = acc;

		Bundle bundle = new Bundle();
		bundle.putInt("event", EVENT_BACKGROUND_LOCATION);
		bundle.putString("latitude", lat);
		bundle.putString("longitude", lon);
		bundle.putString("accuracy", acc);
		bundle.putString("provider", LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? "GPS_PROVIDER" : "NETWORK_PROVIDER");
		bundle.putString("type", "BACKGROUND");
		Log.d(TAG, "post background location " + lat + "," + lon);
		ObserverManager.getInstance(this).requestEvent(this, bundle);

		String me = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("account_email", null);
		if (me != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(location.getTime());
			GuardianMemberManager.getInstance(this).setLocationSet(this, me, time, lat + "," + lon, null);
			SafeZoneSetting.checkSafeZoneByMylocationDB(this);
		}
	}
}
