/*
 * Shows an alert dialog over the lock screen when a request arrives. It either announces that
 * location, picture, video or audio content has come from an observer, or invites registration
 * from a requestor. onCreate reads the launching extras, sets window flags to wake the device and
 * draw over the keyguard, builds the dialog, starts a one-second timer and plays a vibrate or
 * ringtone alert. Each button and the timeout pass the request fields to GCMDummyService_G with
 * different extras, release the static wake lock and finish the activity. The request fields, dlg,
 * the static timer, timeCount and the wake lock are shared by the lifecycle methods, the listeners
 * and the timer task.
 */
package com.raldero.guardwatcherguardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class GCMKeyguardDialogActivity extends Activity {

	public static final String TAG = "GCMKeyguardDialogActivity";

	/**
	 * Set to this in onCreate and onNewIntent; the listeners and the timer task use it to start
	 * the service and to finish the activity.
	 */
	Context myCtx = null;

	/**
	 * The request fields below are copied from intent extras and passed unchanged to
	 * GCMDummyService_G when the dialog closes or is replaced.
	 */
	String request_observer;
	String request_contents;
	String top_activity;
	String transaction_id;
	String masterGuardian;

	String request_observer_name;

	Bundle tempBundle;
	boolean startFromonNewIntent = false;

	/**
	 * Static, so it is shared with any other instance; the timeout path cancels it and sets it to
	 * null.
	 */
	static Timer timer = null;
	private AlertDialog dlg = null;
	NotificationManager notificationManager;

	/**
	 * Static so that any instance can release it; at most one lock is held through this field at a
	 * time.
	 */
	private static PowerManager.WakeLock sCpuWakeLock;

	/**
	 * Returns early if a lock is already held, so repeated calls never stack locks;
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit briefly after
	 * release.
	 */
	static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "GUARDWATCHER");
		sCpuWakeLock.acquire();
	}

	/**
	 * Nulling the field makes the call idempotent, so the buttons, the timeout and onDestroy can
	 * each call it and the lock is released only once.
	 */
	static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}

	/**
	 * Runs when an intent reaches this activity while it is already running, so the request
	 * currently shown is passed to the service before the fields are overwritten.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.d(TAG, "GCMKeyguardDialogActivity::onNewIntent");
		super.onNewIntent(intent);
		myCtx = this;

		// hand the previous request over to the service before replacing it
		Intent putIntent = new Intent(myCtx, GCMDummyService_G.class);
		putIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		putIntent.putExtra("observer", request_observer);
		putIntent.putExtra("type", request_contents);
		putIntent.putExtra("top", top_activity);
		putIntent.putExtra("onlyput", true);
		putIntent.putExtra("onlyput_from_keyguards", true);
		putIntent.putExtra("transaction_id", transaction_id);
		putIntent.putExtra("masterGuardian", masterGuardian);
		startService(putIntent);

		tempBundle = intent.getExtras();
		// With no start_type a content dialog replaces the current one; with "requestor" an invite
		// dialog does; with any other value the old request has still been passed on, but the
		// current dialog stays.
		if (tempBundle != null) {
			String start_type = tempBundle.getString("start_type");
			if (start_type == null) {
				request_observer = tempBundle.getString("observer");
				request_contents = tempBundle.getString("type");
				top_activity = tempBundle.getString("top");
				transaction_id = tempBundle.getString("transaction_id");
				masterGuardian = tempBundle.getString("masterGuardian");
				// Makes getIntent return the newest intent instead of the one that first created
				// the activity.
				setIntent(intent);
				// Dismisses the old dialog first so it is not left showing behind the new one.
				releaseDialog();
				initDialog();
				if (dlg != null)
					dlg.show();
				// Gives the replacement dialog the full 60 ticks instead of whatever the previous
				// dialog left.
				timeCount = 60;
			} else if (start_type.equals("requestor")) {
				request_observer = tempBundle.getString("observer");
				request_observer_name = tempBundle.getString("observer_name");
				request_contents = tempBundle.getString("type");
				releaseDialog();
				initReqDialog();
				dlg.show();
				timeCount = 60;
			}
		}
	}

	private SharedPreferences mPreferences;
	private AudioManager audioMng;
	private Vibrator vibe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		myCtx = this;
		// The launching intent must carry extras; getString on a null bundle would throw here.
		tempBundle = getIntent().getExtras();
		request_observer = tempBundle.getString("observer");

		// The replacement policy permits every operation, so StrictMode reports nothing for work
		// done on this thread, including the observer list loaded in initDialog.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		acquireCpuWakeLock(this);
		audioMng = (AudioManager) getSystemService(AUDIO_SERVICE);
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);

		Window win = getWindow();
		if (win != null) {
			// SHOW_WHEN_LOCKED with DISMISS_KEYGUARD lets the dialog appear over a locked screen,
			// and the screen flags turn the display on and keep it on while the window is visible.
			win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

			win.getAttributes().dimAmount = 0.85F;
			win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			// Unlike onNewIntent, any non-null start_type here selects the invite dialog, not just
			// "requestor".
			String start_type = tempBundle.getString("start_type");

			Log.d(TAG, "start_type : " + start_type);
			if (start_type == null) {
				request_contents = tempBundle.getString("type");
				top_activity = tempBundle.getString("top");
				transaction_id = tempBundle.getString("transaction_id");
				masterGuardian = tempBundle.getString("masterGuardian");
				initDialog();
			} else {
				request_observer_name = tempBundle.getString("observer_name");
				request_contents = tempBundle.getString("type");
				initReqDialog();
			}
			if (dlg != null)
				dlg.show();

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// First tick after 100 ms, then every 1000 ms; Ttask counts down only while the dialog
			// is showing, from the full 60 ticks whatever an earlier dialog left.
			timeCount = 60;
			timer = new Timer();
			timer.scheduleAtFixedRate(Ttask, 100, 1000);

			alarmgcmMsg();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (dlg != null)
			releaseDialog();

		if (Ttask != null)
			Ttask.cancel();

		if (timer != null)
			timer.cancel();

		releaseCpuLock();
	}

	/**
	 * Builds the invite dialog, titled with the raw observer id, with a message made of
	 * observer_name and the invite text. Both buttons pass observer and type to the service, but
	 * only the view-app button adds start_type "requestor". setCancelable(false) means Back cannot
	 * close it, leaving only the buttons or the timeout.
	 */
	public void initReqDialog() {

		dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(request_observer)
				.setMessage(
						request_observer_name
								+ getResources().getString(
										R.string.txt_invite_register))
				.setNegativeButton(
						getResources().getString(R.string.txt_view_later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Clearing dlg stops Ttask from counting and keeps releaseDialog
								// from dismissing it a second time.
								dlg = null;
								releaseCpuLock();

								Intent intent = new Intent(myCtx,
										GCMDummyService_G.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_NO_ANIMATION);
								intent.putExtra("observer", request_observer);
								intent.putExtra("type", request_contents);
								startService(intent);
								((Activity) myCtx).finish();
							}
						})
				.setPositiveButton(getResources().getString(R.string.txt_view_app),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								dlg = null;
								releaseCpuLock();

								Intent intent = new Intent(myCtx,
										GCMDummyService_G.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_NO_ANIMATION);
								intent.putExtra("observer", request_observer);
								intent.putExtra("type", request_contents);
								intent.putExtra("start_type", "requestor");
								startService(intent);
								((Activity) myCtx).finish();
							}
						}).create();
		dlg.setCancelable(false);
	}

	/**
	 * Reloads the observer list, then looks up the observer to title the dialog with its name,
	 * falling back to the raw id when the lookup returns null. The message prefix comes from the
	 * first keyword found in request_contents.
	 */
	public void initDialog() {

		GuardWatcherUtil.makeObserverList(this);
		Observer obs = GuardWatcherUtil.getObserverItem(this, request_observer);

		String msgString = null;
		// The keywords are checked in order, so a type such as "picture_location" shows the
		// location text; if none matches, msgString stays null and the concatenation renders it as
		// the text "null".
		if (request_contents.contains("location")) {
			msgString = getResources().getString(R.string.location);
		} else if (request_contents.contains("picture")) {
			msgString = getResources().getString(R.string.picture);
		} else if (request_contents.contains("video")) {
			msgString = getResources().getString(R.string.video);
		} else if (request_contents.contains("audio")) {
			msgString = getResources().getString(R.string.voice);
		}

		dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(obs != null ? obs.getmName() : request_observer)
				.setMessage(
						msgString
								+ getResources().getString(
										R.string.txt_arrive_information))
				.setNegativeButton(
						getResources().getString(R.string.txt_view_later),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								dlg = null;
								releaseCpuLock();

								// The observer is looked up again at click time, so one removed
								// while the dialog was open is caught here.
								Observer obs = GuardWatcherUtil.getObserverItem(
										myCtx, request_observer);

								// For an unknown observer, the notification with id 9257 is
								// cancelled and a toast shown, and the request is not passed to
								// the service.
								if (obs == null) {
									notificationManager
											.cancel(9257);

									GuardianDialog.showToast(
											GCMKeyguardDialogActivity.this,
											getResources()
													.getString(
															R.string.txt_no_family_to_service));
									((Activity) myCtx).finish();

								} else {

									// Uses the same extras as the timeout path: the request is
									// handed over with onlyput, and doAlarm is set.
									Intent intent = new Intent(myCtx,
											GCMDummyService_G.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putExtra("observer", request_observer);
									intent.putExtra("type", request_contents);
									intent.putExtra("top", top_activity);
									intent.putExtra("onlyput", true);
									intent.putExtra("onlyput_from_keyguards",
											true);
									intent.putExtra("transaction_id",
											transaction_id);
									intent.putExtra("masterGuardian",
											masterGuardian);
									intent.putExtra("doAlarm", true);

									startService(intent);
									((Activity) myCtx).finish();

								}
							}
						})
				.setPositiveButton(
						getResources().getString(R.string.txt_view_app),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								dlg = null;
								releaseCpuLock();

								Observer obs = GuardWatcherUtil.getObserverItem(
										myCtx, request_observer);

								// For an unknown observer, a toast is shown and the app's launch
								// intent is started with CLEAR_TASK, resetting its task.
								if (obs == null) {
									GuardianDialog.showToast(
											GCMKeyguardDialogActivity.this,
											getResources()
													.getString(
															R.string.txt_no_family_to_service));

									Intent i = getPackageManager()
											.getLaunchIntentForPackage(
													getPackageName());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(i);
								} else {

									// Unlike the later button, no onlyput extras are sent here, so
									// the service receives a plain request together with doAlarm.
									Intent intent = new Intent(myCtx,
											GCMDummyService_G.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_NO_ANIMATION);
									intent.putExtra("observer", request_observer);
									intent.putExtra("type", request_contents);
									intent.putExtra("top", top_activity);
									intent.putExtra("transaction_id",
											transaction_id);
									intent.putExtra("masterGuardian",
											masterGuardian);

									intent.putExtra("doAlarm", true);

									startService(intent);
									((Activity) myCtx).finish();

									// For location content, ViewPagerMainActivity is also brought
									// forward; SINGLE_TOP with CLEAR_TOP reuses an existing
									// instance and closes the activities above it.
									if (request_contents.contains("location")) {
										Intent i = new Intent(myCtx,
												ViewPagerMainActivity.class)
												.setFlags(
														Intent.FLAG_ACTIVITY_SINGLE_TOP
																| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
									}
								}
							}
						}).create();
		dlg.setCancelable(false);
	}

	// counts down while the dialog is shown and hands the request to the service on timeout
	TimerTask Ttask = new TimerTask() {
		// Runs on the Timer's background thread. The first tick at 100 ms takes timeCount from 60
		// to 59, so the 60th tick reaches 0 at about 59.1 seconds, provided the dialog showed the
		// whole time.
		public void run() {
			Log.i(TAG, "==Time Tick==");

			if (dlg != null && dlg.isShowing()) {
				timeCount--;
				if (timeCount == 0) {

					// Stops further ticks so the timeout fires only once for this dialog.
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}

					// Resets the shared counter so the next dialog starts from 60.
					timeCount = 60;
					Log.i(TAG, "END timer START DummyActivity");

					Intent putIntent = new Intent(myCtx,
							GCMDummyService_G.class);
					putIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					putIntent.putExtra("observer", request_observer);
					putIntent.putExtra("type", request_contents);
					putIntent.putExtra("top", top_activity);
					putIntent.putExtra("onlyput", true);
					putIntent.putExtra("onlyput_from_keyguards", true);
					putIntent.putExtra("transaction_id", transaction_id);
					putIntent.putExtra("masterGuardian", masterGuardian);
					putIntent.putExtra("doAlarm", true);
					startService(putIntent);

					releaseDialog();
					releaseCpuLock();

					((Activity) myCtx).finish();
				}
			}
		}
	};

	/**
	 * Shared by all instances; reset to 60 by onCreate, onNewIntent and the timeout.
	 */
	public static int	timeCount	= 60;

	/**
	 * Null-safe and idempotent, so it can be called before building a dialog and again in
	 * onDestroy.
	 */
	public void releaseDialog() {
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
	}

	/**
	 * Alerts according to the ringer mode. In normal mode it vibrates for one second if vibrate is
	 * enabled, and plays the default notification sound if bell or auto is enabled. In vibrate
	 * mode it vibrates if vibrate or auto is enabled. Silent mode does nothing. Missing
	 * preferences fall back to the GuardWatcherApp defaults.
	 */
	private void alarmgcmMsg() {
		switch (audioMng.getRingerMode()) {
			case AudioManager.RINGER_MODE_NORMAL:

				if (mPreferences.getBoolean("viberate_alarm_check",
						GuardWatcherApp.NOTI_ALARM_VIBRATE)) {
					vibe.vibrate(1000);
				}

				if ((mPreferences.getBoolean("bell_alarm_check",
						GuardWatcherApp.NOTI_ALARM_BELL))
						|| (mPreferences.getBoolean("auto_alarm_check",
								GuardWatcherApp.NOTI_ALARM_AUTO))) {
					Uri notification = RingtoneManager.getActualDefaultRingtoneUri(
							GCMKeyguardDialogActivity.this,
							RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(GCMKeyguardDialogActivity.this,
							notification);
					// RingtoneManager.getRingtone can return null, for example when no
					// notification sound is set; the resulting NullPointerException is caught and
					// logged so onCreate continues.
					try {
						r.play();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				break;
			case AudioManager.RINGER_MODE_VIBRATE:

				if ((mPreferences.getBoolean("viberate_alarm_check",
						GuardWatcherApp.NOTI_ALARM_VIBRATE))
						|| (mPreferences.getBoolean("auto_alarm_check",
								GuardWatcherApp.NOTI_ALARM_AUTO))) {
					vibe.vibrate(1000);
				}
				break;
			case AudioManager.RINGER_MODE_SILENT:

				break;
		}
	}

}
