package com.raldero.guardwatcherguardian.observer.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Location service of the watched side, bound by LocationActivity through LocManager (action
 * com.raldero.guardwatcherguardian.service.LOCATION).
 *
 * It takes fixes from the device's GPS and network providers and keeps the last one in the
 * observer GuardWatcherUtil statics the activity reads (lat/lon/acc, provider, locationState).
 * A location is "sent" by broadcasting com.raldero.guardwatcherguardian.location.sender with
 * isSucess=false; the activity then posts it to the server (ObserverManager event 41). The
 * guardian list, cycle and force of the broadcast are those set in GuardWatcherUtil by whoever
 * started the send (the activity for the observer's own sends, GCMDummyService_O for a guardian's
 * request).
 */
public class LocationService extends Service {
	private static final String TAG = "LocationService";

	public static final String ACTION_LOCATION_SENDER = "com.raldero.guardwatcherguardian.location.sender";
	public static final String ACTION_LOCATION_FUSED_STOP = "com.raldero.guardwatcherguardian.location.fused.stop";
	public static final String ACTION_FORCE_LOCATION_STOP = "FORCE_LOCATION_STOP";

	/** Interval of the periodic sends (repeat mode). */
	private static final long SEND_INTERVAL = 60 * 1000L;
	/** Minimum time between fixes asked from the providers. */
	private static final long FIX_INTERVAL = 1000L;

	private LocationManager mLocationManager;
	private Location mLocation = null;
	private boolean mListening = false;
	/** The next fix is sent once. */
	private boolean mSendNextFix = false;
	private boolean mPeriodic = false;
	/** The single send of a guardian's "nocycle" request has been made. */
	private boolean mRequestSent = false;
	private Handler mHandler;

	private final Runnable mPeriodicSend = new Runnable() {
		public void run() {
			if (!mPeriodic)
				return;
			if (!sendLocation())
				mSendNextFix = true;
			mHandler.postDelayed(this, SEND_INTERVAL);
		}
	};

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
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

	private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "stop action : " + intent.getAction());
			stopSending();
			stopListening();
			if (ACTION_FORCE_LOCATION_STOP.equals(intent.getAction()))
				stopSelf();
		}
	};

	private final ILocationService.Stub mBinder = new ILocationService.Stub() {
		@Override
		public String getCurrentAddress() throws RemoteException {
			if (mLocation == null)
				return null;
			return lookupAddress(mLocation.getLatitude(), mLocation.getLongitude());
		}

		@Override
		public double getLatitude() throws RemoteException {
			return (mLocation != null) ? mLocation.getLatitude() : GuardWatcherUtil.getLat();
		}

		@Override
		public double getLongitude() throws RemoteException {
			return (mLocation != null) ? mLocation.getLongitude() : GuardWatcherUtil.getlon();
		}

		@Override
		public float getAccuracy() throws RemoteException {
			return (mLocation != null) ? mLocation.getAccuracy() : GuardWatcherUtil.getAcc();
		}

		@Override
		public boolean sendMyLoction() throws RemoteException {
			return sendLocation();
		}

		@Override
		public String getCurrentDate() throws RemoteException {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fixDate());
		}

		@Override
		public String getCurrentTime() throws RemoteException {
			return new SimpleDateFormat("HH:mm:ss", Locale.US).format(fixDate());
		}

		@Override
		public void updateCurrentLocation() throws RemoteException {
			startPeriodic();
		}

		@Override
		public void oneShotCurrentLocation() throws RemoteException {
			startListening();
			if (!sendLocation())
				mSendNextFix = true;
		}

		@Override
		public void updateLocation() throws RemoteException {
			startPeriodic();
		}

		@Override
		public void updateStop() throws RemoteException {
			stopSending();
		}

		@Override
		public void gpsupdateStop() throws RemoteException {
			stopListening();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		GuardWatcherUtil.LocationService = this;
		mHandler = new Handler();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		IntentFilter filter = new IntentFilter(ACTION_LOCATION_FUSED_STOP);
		filter.addAction(ACTION_FORCE_LOCATION_STOP);
		registerReceiver(mStopReceiver, filter);

		startListening();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		startListening();
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		stopSending();
		stopListening();
		try {
			unregisterReceiver(mStopReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (GuardWatcherUtil.LocationService == this)
			GuardWatcherUtil.LocationService = null;
		super.onDestroy();
	}

	/**
	 * Asks the GPS and network providers for fixes, and takes the newest last-known fix of the
	 * two as the current one. A provider that is missing or not permitted is skipped.
	 */
	private void startListening() {
		if (mListening || mLocationManager == null)
			return;
		Location last = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				mLocationManager.requestLocationUpdates(provider, FIX_INTERVAL, 0, mListener);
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
		if (last != null && mLocation == null)
			onFix(last);
	}

	private void stopListening() {
		if (mLocationManager != null && mListening) {
			try {
				mLocationManager.removeUpdates(mListener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		mListening = false;
	}

	private void startPeriodic() {
		startListening();
		mPeriodic = true;
		mHandler.removeCallbacks(mPeriodicSend);
		mPeriodicSend.run();
	}

	private void stopSending() {
		mPeriodic = false;
		mSendNextFix = false;
		if (mHandler != null)
			mHandler.removeCallbacks(mPeriodicSend);
	}

	/**
	 * Records the fix for the activity, and sends it when a single send is pending: one asked
	 * through oneShotCurrentLocation, or the one send of a guardian's "nocycle" request.
	 */
	private void onFix(Location location) {
		if (location == null)
			return;
		mLocation = location;
		Log.d(TAG, "fix " + location.getProvider() + " " + location.getLatitude() + "," + location.getLongitude());

		GuardWatcherUtil.setLat(location.getLatitude());
		GuardWatcherUtil.setlon(location.getLongitude());
		GuardWatcherUtil.setAcc(location.getAccuracy());
		Date date = new Date(location.getTime());
		GuardWatcherUtil.setCurrentLoaction(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
				new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date), location.getTime(), null);
		GuardWatcherUtil.setIsProvider_Location(location.getProvider());
		GuardWatcherUtil.setlocationState(true);

		if (mSendNextFix) {
			mSendNextFix = false;
			sendLocation();
		} else if (!mRequestSent && GuardWatcherUtil.isRequestStart
				&& "nocycle".equals(GuardWatcherUtil.getLocationCycle())) {
			mRequestSent = true;
			sendLocation();
		}
	}

	/**
	 * Broadcasts the current fix (or, lacking one, the map's own location that the activity
	 * recorded) for the activity to post. Returns false when there is nothing to send.
	 */
	private boolean sendLocation() {
		double lat, lon;
		float acc;
		String provider;
		if (mLocation != null) {
			lat = mLocation.getLatitude();
			lon = mLocation.getLongitude();
			acc = mLocation.getAccuracy();
			provider = LocationManager.GPS_PROVIDER.equals(mLocation.getProvider()) ? "GPS_PROVIDER" : "NETWORK_PROVIDER";
		} else if (GuardWatcherUtil.getIsMapLocation()) {
			acc = GuardWatcherUtil.getmMapAccuracy();
			lat = GuardWatcherUtil.getmMapLat();
			lon = GuardWatcherUtil.getmMapLon();
			provider = "DEFAULT";
		} else {
			Log.d(TAG, "sendLocation : no fix yet");
			return false;
		}

		String cycle = GuardWatcherUtil.getLocationCycle();
		String force = GuardWatcherUtil.getLocationForce();

		Intent intent = new Intent(ACTION_LOCATION_SENDER);
		intent.putExtra("location_lat", String.valueOf(lat));
		intent.putExtra("location_lon", String.valueOf(lon));
		intent.putExtra("location_acc", String.valueOf(acc));
		intent.putExtra("location_provider", provider);
		intent.putExtra("guardian_list", GuardWatcherUtil.getLocationGuardianList());
		intent.putExtra("type", "LOCATION");
		intent.putExtra("isbBroadcast_req", (cycle != null) ? cycle : "nocycle");
		intent.putExtra("isbForce_req", (force != null) ? force : "observerself");
		intent.putExtra("serToAdd", (String) null);
		intent.putExtra("isSucess", false);
		Log.d(TAG, "sendLocation " + lat + "," + lon + " " + provider + " cycle=" + cycle + " force=" + force);
		sendBroadcast(intent);
		return true;
	}

	private Date fixDate() {
		return (mLocation != null) ? new Date(mLocation.getTime()) : new Date();
	}

	private String lookupAddress(double lat, double lon) {
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
			if (addresses == null || addresses.isEmpty())
				return null;
			Address addr = addresses.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
				sb.append(addr.getAddressLine(i)).append(" ");
			}
			return sb.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
