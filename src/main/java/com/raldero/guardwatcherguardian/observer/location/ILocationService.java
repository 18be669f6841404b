package com.raldero.guardwatcherguardian.observer.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of LocationService, used through LocManager. Written in the shape an AIDL
 * compiler gives: the service returns a Stub, and asInterface turns the binder handed to
 * onServiceConnected back into the interface. The service runs in the app's own process, so
 * the binder is always the local Stub and no proxy is needed.
 */
public interface ILocationService extends IInterface {

	/** Address of the last fix, or null when it could not be looked up. */
	String getCurrentAddress() throws RemoteException;

	double getLatitude() throws RemoteException;

	double getLongitude() throws RemoteException;

	float getAccuracy() throws RemoteException;

	/** Sends the last fix at once. false when there is no fix yet. */
	boolean sendMyLoction() throws RemoteException;

	/** Date of the last fix, "yyyy-MM-dd". */
	String getCurrentDate() throws RemoteException;

	/** Time of the last fix, "HH:mm:ss". */
	String getCurrentTime() throws RemoteException;

	/** Periodic sending of the observer's own location. */
	void updateCurrentLocation() throws RemoteException;

	/** Sends the next fix once. */
	void oneShotCurrentLocation() throws RemoteException;

	/** Periodic sending for a guardian's request. */
	void updateLocation() throws RemoteException;

	/** Ends periodic sending. */
	void updateStop() throws RemoteException;

	/** Stops taking fixes from the location providers. */
	void gpsupdateStop() throws RemoteException;

	public static abstract class Stub extends Binder implements ILocationService {
		private static final String DESCRIPTOR = "com.raldero.guardwatcherguardian.observer.location.ILocationService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub behind the binder, or null for null or for a binder of another
		 * process (no proxy is provided).
		 */
		public static ILocationService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ILocationService) {
				return (ILocationService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
