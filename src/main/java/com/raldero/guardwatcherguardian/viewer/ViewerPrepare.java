/*
 * An Activity with no layout that turns an incoming intent into one GuardianManager request and
 * then closes. onCreate reads observer_list, call_type and Content_type; for "video" or "audio" it
 * builds a bundle whose event code and fields depend on whether the call is "push_call" or
 * "savelist_call", hands it to requestEvent, and calls finish on every path.
 */
package com.raldero.guardwatcherguardian.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.Log;

public class ViewerPrepare extends Activity {

	public static final String LOGTAG = "ViewerPrepare";

	GuardianManager mManager;
	String content_id = null;
	String observer_list = null;

	String mCall_type = null;
	String mContent_type = null;

	Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mManager = GuardianManager.getInstance(this);
		Bundle bundle = new Bundle();
		Intent intent = this.getIntent();

		observer_list = intent.getStringExtra("observer_list");
		mCall_type = intent.getStringExtra("call_type");
		mContent_type = intent.getStringExtra("Content_type");

		Log.v(LOGTAG, "ViewerPrepare:: onCreate()  mContent_type: "
				+ mContent_type);
		// Both Content_type and call_type must be present; if either is missing, nothing is sent
		// and the activity still finishes.
		if (intent != null && mContent_type != null && mCall_type != null) {
			if (mContent_type.equals("video")) {

				// push_call asks for the observer's live video (55), savelist_call for the file
				// named by content_id (66).
				if (mCall_type.equals("push_call")) {
					Log.v(LOGTAG, "ViewerPrepare::EVENT_VIDEO_DATA_REQUEST");
					bundle.putString("observer_list", observer_list);
					bundle.putInt("event", 55);

				} else if (mCall_type.equals("savelist_call")) {

					content_id = intent.getStringExtra("content_id");
					bundle.putString("observer_list", observer_list);
					bundle.putString("content_id", content_id);
					bundle.putString("start_type", "video_file");
					bundle.putInt("event", 66);

				}
				// With a call_type other than the two handled, the bundle is still sent, holding
				// no event key.
				mManager.requestEvent(this, bundle);
			} else if (mContent_type.equals("audio")) {

				// Audio mirrors video: push_call uses event 56, savelist_call event 65.
				if (mCall_type.equals("push_call")) {
					Log.v(LOGTAG, "ViewerPrepare::EVENT_VOICE_DATA_REQUEST");
					bundle.putString("observer_list", observer_list);
					bundle.putInt("event", 56);
				} else if (mCall_type.equals("savelist_call")) {

					content_id = intent.getStringExtra("content_id");
					bundle.putString("observer_list", observer_list);
					bundle.putString("content_id", content_id);
					bundle.putString("start_type", "list_voice");
					// Unlike the adapter's voice branch, this sends no coordinates, timestamp or
					// address.
					bundle.putInt("event", 65);

				}

				mManager.requestEvent(this, bundle);
			}
		}

		Log.i("Guardian_GCM", "==========ViewerPrepare==========");
		Log.i("Guardian_GCM", "ViewerPrepare observer_list : " + observer_list);

		// Runs on every path, so the activity never stays on screen.
		finish();
	}

}
