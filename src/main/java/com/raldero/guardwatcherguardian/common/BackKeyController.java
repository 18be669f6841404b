package com.raldero.guardwatcherguardian.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;

/**
 * "Press back again to exit": the first back press shows a toast, a second press within
 * BACK_INTERVAL ms finishes the activity. Screens call back() from onBackPressed instead of
 * super.onBackPressed(). A controller built on a Context that is not an Activity only toasts.
 */
public class BackKeyController {

	/** Time allowed between the two presses, in ms (the length of a short toast). */
	public static final long BACK_INTERVAL = 2000;

	private Context mContext;
	private long mLastBackTime = 0;
	private Toast mToast = null;

	public BackKeyController(Context context) {
		mContext = context;
	}

	public void back() {
		long now = System.currentTimeMillis();
		if (mLastBackTime != 0 && now - mLastBackTime <= BACK_INTERVAL) {
			mLastBackTime = 0;
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
			if (mContext instanceof Activity)
				((Activity) mContext).finish();
			return;
		}
		mLastBackTime = now;
		mToast = Toast.makeText(mContext, R.string.txt_backkey_control, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
