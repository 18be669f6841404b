/*
 * Wraps a started and bound location service behind one instance shared by the whole process. The
 * constructor starts the service, but calls can be forwarded only after bindService has run and
 * onServiceConnected has stored the binder proxy in mService. Until then, and after a disconnect,
 * stop or unbind, mService is null. Every query and command method passes straight through
 * mService and lets the binder's RemoteException propagate. The connection callback must be
 * registered before binding, because it is invoked as soon as the connection arrives.
 */
package com.raldero.guardwatcherguardian.observer.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.raldero.guardwatcherguardian.util.Log;

public class LocManager {
	private final static String TAG = "GuardWatcher_LocManager";
	/**
	 * Holds the only live link to the service; it is non-null only between onServiceConnected and
	 * a disconnect, stopService or unbindService.
	 */
	protected ILocationService mService;
	private Context mContext;
	private static LocManager mManager = null;
	private CallbackEvent mCallbackEvent;

	// service connection
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface gives either the local object or a proxy for a remote one, so callers
			// use the same interface in both cases.
			mService = ILocationService.Stub.asInterface(service);
			// There is no null check here, so setOnCallbackEvent must be called before
			// bindService.
			mCallbackEvent.onConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the proxy is dropped; the binding stays registered, so unbindService is still
			// needed later.
			mService = null;
		}
	};

	public interface CallbackEvent {
		public void onConnected();
	}

	public void setOnCallbackEvent(CallbackEvent event) {
		mCallbackEvent = event;
	}

	public LocManager(Context context) {
		mContext = context;
		// This starts the service but does not bind to it; bindService must follow before any
		// forwarding method can be used.
		startService();
	}

	/**
	 * The application context of the first context passed is kept for the life of the process;
	 * later calls ignore their argument.
	 */
	public static LocManager getInstance(Context context) {
		if (mManager == null) {
			mManager = new LocManager(context.getApplicationContext());
		}

		return mManager;
	}

	public void startService() {
		Log.w(TAG, "startService");

		if (mService == null) {
			// create the service
			Intent intent = new Intent(
					"com.raldero.guardwatcherguardian.service.LOCATION").setClass(mContext, LocationService.class);
			mContext.startService(intent);
		}
	}

	public void bindService() {
		Log.w(TAG, "bindService");

		// retrieve the service
		Intent intent = new Intent(
				"com.raldero.guardwatcherguardian.service.LOCATION").setClass(mContext, LocationService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, so binding works even if
		// startService has not taken effect.
		mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void stopService() {
		Log.w(TAG, "stopService");

		// The same stop intent is sent in both branches; the branch only decides whether mService
		// has to be cleared.
		if (mService != null) {
			// stop the service
			Intent intent = new Intent(
					"com.raldero.guardwatcherguardian.service.LOCATION").setClass(mContext, LocationService.class);
			mContext.stopService(intent);
			mService = null;
		} else {
			// stop the service
			Intent intent = new Intent(
					"com.raldero.guardwatcherguardian.service.LOCATION").setClass(mContext, LocationService.class);
			mContext.stopService(intent);
		}
	}

	public void unbindService() {
		Log.w(TAG, "unbindService");

		// Both branches unbind the same connection; only the non-null branch has a proxy to drop.
		if (mService != null) {
			mContext.unbindService(mServiceConnection);
			mService = null;
		} else {
			mContext.unbindService(mServiceConnection);
		}
	}

	/**
	 * Like every forwarding method below, this requires a connection that has been set up by
	 * bindService and has not yet been lost.
	 */
	public String getCurrentAddress() throws RemoteException {

		return mService.getCurrentAddress();
	}

	public double getLatitude() throws RemoteException {

		return mService.getLatitude();
	}

	public double getLongitude() throws RemoteException {

		return mService.getLongitude();
	}

	public float getAccuracy() throws RemoteException {

		return mService.getAccuracy();

	}

	public boolean sendMyLoction() throws RemoteException {
		return mService.sendMyLoction();

	}

	public String getCurrentDate() throws RemoteException {
		return mService.getCurrentDate();
	}

	public String getCurrentTime() throws RemoteException {
		return mService.getCurrentTime();
	}

	public void updateCurrentLocation() throws RemoteException {
		mService.updateCurrentLocation();
	}

	public void oneShotCurrentLocation() throws RemoteException {
		mService.oneShotCurrentLocation();
	}

	public void updateStop() throws RemoteException {
		mService.updateStop();
	}

	public void gpsupdateStop() throws RemoteException {
		mService.gpsupdateStop();
	}

	public void updateLocation() throws RemoteException {
		mService.updateLocation();
	}

	// true while connected to the location service
	public boolean getIsService() throws RemoteException {
		// This reports only whether a proxy is held, not whether the remote service still
		// responds; nothing here throws the declared RemoteException.
		boolean isService = false;

		if (mService != null)
			isService = true;
		return isService;
	}

}
