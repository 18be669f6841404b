package com.raldero.guardwatcherguardian.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps which watched-side content service this device is running, so that incoming pushes can
 * be held back (only stacked) while one runs. The state is the last value given to
 * setAppRunPrefer ("location_start" / "location_stop" from LocationActivity), kept in
 * preferences so that it survives the activity and the process.
 */
public class ContentsRunnigManager {

	public static final String PREFS_NAME = "ContentsRunnigPrefs";
	public static final String PREF_APP_RUN = "app_run_prefer";

	public static final String LOCATION_START = "location_start";
	public static final String LOCATION_STOP = "location_stop";

	/** Numbered as GCMConvertFromPollingService_O's *_SERVICE_RUNNING, which it is compared with. */
	public static final int LOCATION_SERVICE_RUNNING = 4;
	public static final int NOT_SERVICE_RUNNING = 5;

	private static ContentsRunnigManager mInstance = null;
	private Context mContext;

	private ContentsRunnigManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ContentsRunnigManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ContentsRunnigManager(context);
		return mInstance;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Records the running state, e.g. "location_start" or "location_stop".
	 */
	public void setAppRunPrefer(String state) {
		prefs().edit().putString(PREF_APP_RUN, state).commit();
	}

	/**
	 * True when state is the running state last recorded.
	 */
	public boolean getAppRunPrefer(String state) {
		String current = prefs().getString(PREF_APP_RUN, LOCATION_STOP);
		return current.equals(state);
	}

	/**
	 * The service that runs now: LOCATION_SERVICE_RUNNING while the location service is started,
	 * otherwise NOT_SERVICE_RUNNING.
	 */
	public int getAppRunService() {
		if (getAppRunPrefer(LOCATION_START))
			return LOCATION_SERVICE_RUNNING;
		return NOT_SERVICE_RUNNING;
	}
}
