/*
 * Wraps the platform progress dialog so other code can close it by broadcast instead of holding a
 * reference to it. show() registers one receiver on the owning context for three actions. One
 * action is a plain close. Another first shows a fixed no-network notice. The third first shows a
 * notice whose text comes from the intent's "message" extra. dismiss() unregisters that receiver
 * and runs the real close 100 ms later, so a show() after a dismiss registers again; with
 * auto-close on, confirming the no-network notice also finishes the owning Activity.
 */
package com.raldero.guardwatcherguardian.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.raldero.guardwatcherguardian.R;

public class ProgressDialog extends android.app.ProgressDialog {
	/**
	 * These action strings are what the receiver matches, so a sender must broadcast one of these
	 * three exact values to reach a showing dialog.
	 */
	public static final String CLOSE_PROGRESS_DIALOG = "com.raldero.guardwatcherguardian.util.progressdialog.action.CLOSE_DIALOG";
	public static final String CLOSE_PROGRESS_DIALOG_ERROR = "com.raldero.guardwatcherguardian.util.progressdialog.action.CLOSE_DIALOG_ERROR";
	public static final String CLOSE_PROGRESS_DIALOG_REQUEST_MESSAGE = "com.raldero.guardwatcherguardian.util.progressdialog.action.CLOSE_DIALOG_REQUEST_MESSAGE";

	Context mContext = null;
	BroadcastReceiver brreceiver;
	/**
	 * When true, the OK button of the no-network notice also finishes mContext as an Activity, so
	 * the dialog must then be built with an Activity context or the cast fails.
	 */
	private boolean isAutoClose = false;

	/**
	 * Built with no looper argument, so it posts to the looper of the thread that constructs the
	 * dialog; that thread needs a looper, normally the UI thread.
	 */
	private Handler dismissHandler = new Handler();

	public ProgressDialog(Context context) {
		super(context);
		mContext = context;
		isAutoClose = false;
	}

	public ProgressDialog(Context context, boolean autoclose) {
		this(context);
		isAutoClose = autoclose;
	}

	@Override
	public void show() {
		super.show();

		// The null check keeps repeated show() calls from registering a second receiver, and
		// dismiss() clears the field so the next show() registers afresh.
		if(brreceiver == null)
		{
			brreceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action
							.equals(ProgressDialog.CLOSE_PROGRESS_DIALOG_ERROR)) {
						// A broadcast that arrives after the dialog is hidden is ignored, so no
						// stray notice appears.
						if (isShowing()) {
							// The notice is not cancelable, so the back key cannot bypass OK, and
							// OK is the only path from here to dismissAutoclose().
							new android.app.AlertDialog.Builder(mContext)
									.setTitle(
											mContext.getResources().getString(
													R.string.notice_message))
									.setMessage(
											mContext.getResources().getString(
													R.string.nonetwork_noti))
									.setNeutralButton(
											mContext.getResources().getString(
													R.string.OK),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dismissAutoclose();
												}
											})
									.setCancelable(false).create().show();
						}
					} else if (action
							.equals(ProgressDialog.CLOSE_PROGRESS_DIALOG_REQUEST_MESSAGE)) {

						if (isShowing()) {
							// A broadcast without the extra gives null here, and the notice is
							// then shown without a message.
							final String message = intent.getStringExtra("message");
							new android.app.AlertDialog.Builder(mContext)
									.setTitle(
											mContext.getResources().getString(
													R.string.notice_message)).setMessage(
													message)
									.setNeutralButton(
											mContext.getResources().getString(
													R.string.OK),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dismiss();
												}
											}).setCancelable(false).create()
									.show();
						}
					} else if (action
							.equals(ProgressDialog.CLOSE_PROGRESS_DIALOG)) {
						if (isShowing())
							dismiss();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ProgressDialog.CLOSE_PROGRESS_DIALOG_ERROR);
			filter.addAction(ProgressDialog.CLOSE_PROGRESS_DIALOG_REQUEST_MESSAGE);
			filter.addAction(ProgressDialog.CLOSE_PROGRESS_DIALOG);

			// From API 33 the receiver is registered as not exported, so broadcasts from other
			// apps cannot reach it; older versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(brreceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(brreceiver, filter);
			}
		}
	}

	public void setAutoClose(boolean close) {
		isAutoClose = close;
	}

	// Unregisters the receiver and closes the dialog after a short delay
	@Override
	public void dismiss() {
		if(brreceiver != null)
		{
			// unregisterReceiver throws if the receiver is no longer registered; that failure is
			// ignored, so the field is still cleared and the close still goes ahead.
			try
			{
				mContext.unregisterReceiver(brreceiver);
			}catch (Exception ex)
			{
				
			}
			brreceiver = null;
		}

		// The base close runs later on dismissHandler rather than inline, so the receiver is
		// already gone while the dialog stays visible for up to 100 ms.
		dismissHandler.postDelayed(dismissRunnable, 100);
	}

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				dismissSuper();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Calls the base dismiss() directly; if the runnable called the override, each run would post
	 * another delayed close and never stop.
	 */
	private void dismissSuper() {
		super.dismiss();
	}

	private void dismissAutoclose() {
		dismiss();
		if (isAutoClose) {
			// Cleared before finishing, so a later call only dismisses and does not finish the
			// Activity again.
			isAutoClose = false;
			((Activity) mContext).finish();
		}
	}

	public void setButton(int buttonPositive, String string,
			DialogInterface.OnClickListener onClickListener) {
		super.setButton(buttonPositive, string, onClickListener);
	}
}
