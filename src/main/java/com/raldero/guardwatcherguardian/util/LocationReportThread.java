/*
 * Sends one event request per address passed to execute(), on a background thread. Each address
 * goes into a Bundle with a location id and event 131, then to GuardianManager.requestEvent.
 */
package com.raldero.guardwatcherguardian.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.raldero.guardwatcherguardian.common.GuardianManager;

public class LocationReportThread extends AsyncTask<String, Integer, Integer> {

	Context UIContext = null;
	/**
	 * This class never changes count, so it stays zero unless set from elsewhere in the package.
	 */
	int count = 0;
	String index;

	GuardianManager mManager;

	public LocationReportThread(Context context, String index) {
		this.index = index;
		UIContext = context;
		mManager = GuardianManager.getInstance(UIContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		Bundle bundle;
		// Reads params[0], so execute() needs at least one argument, or this throws.
		Log.i("HSJ" , " params[0] : " + params[0]);
		
		for (int i = 0; i < params.length; i++) {
			bundle = new Bundle();
			bundle.putString("update_address", params[i]);
			// With count zero, every address is sent with the constructor's index. Otherwise
			// address i is paired with getmItemlist()[i], which must have at least params.length
			// entries.
			if (count != 0) {
				bundle.putString("location_id", String.valueOf(mManager.getmItemlist()[i].getId()));
			} else {
				bundle.putString("location_id", index);
			}
			bundle.putInt("event", 131);
			mManager.requestEvent(UIContext, bundle);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
