package com.raldero.guardwatcherguardian.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.GCMPollingIntentService_G;
import com.raldero.guardwatcherguardian.GCMPollingIntentService_O;
import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.database.GuardianDB;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application object. It holds the app-wide state the services and screens share (the
 * request in progress, the alarm defaults, the response period), the main-thread handler through
 * which background code asks for UI work (makeMessage/getHandler), the polling handlers of the
 * guardian (_G) and observer (_O) side, and the reservation alarms of the observer side.
 *
 * Handler message codes (what):
 *  3 dismiss the waiting popup; 6 check-service response (obj = its data); 10 request rejected;
 *  11 error text (obj String; arg1 1 picture, 2 location, 3 video, 4 audio); 12 override response;
 *  15 download started (obj Context), 17 download progress (arg1 percent), 16 download ended;
 *  18 show a message (obj RequestStruct, its contents); 19 waiting popup while a request is
 *  pending (obj RequestStruct: context and message; with an observer, the wait for that
 *  observer's answer, which 6, 10, 11, 12 and 22 end); 22 execute a pushed content now
 *  (obj RequestStruct with observer, contents, transaction id, onlyput).
 */
public class GuardWatcherApp extends Application {

	public static final String TAG = "GuardWatcherApp";

	public static final int MSG_DISMISS_WAITING = 3;
	public static final int MSG_CHECK_SERVICE_RESPONSE = 6;
	public static final int MSG_REJECT = 10;
	public static final int MSG_ERROR_TEXT = 11;
	public static final int MSG_OVERRIDE_RESPONSE = 12;
	public static final int MSG_DOWNLOAD_START = 15;
	public static final int MSG_DOWNLOAD_END = 16;
	public static final int MSG_DOWNLOAD_PROGRESS = 17;
	public static final int MSG_SHOW_MESSAGE = 18;
	public static final int MSG_WAITING = 19;
	public static final int MSG_EXECUTE_NOW = 22;

	/** Defaults of the notification preferences (bell_alarm_check, viberate_alarm_check, auto_alarm_check). */
	public static boolean NOTI_ALARM_VIBRATE = true;
	public static boolean NOTI_ALARM_BELL = true;
	public static boolean NOTI_ALARM_AUTO = false;

	/** A request to an observer is in progress. */
	public static boolean nowProgressing = false;
	/** The request in progress was cut off; its late answers are dropped. */
	public static boolean nowProgressing_cutoff = false;
	/** Email of the observer the request in progress is for. */
	public static String nowProgressing_observer = "";
	/** Content of the request in progress (video-list, audio-list, picture-list, location-list). */
	public static String nowProgressing_work = "";
	public static int nowProgressing_transaction_id = 0;

	/** The observer response period in seconds (GuardianPrefs observer_resp_period_select). */
	public static int SETTING_TIME_COUNT = 60;
	/** Seconds left of the current response period. */
	public static int timeCount = SETTING_TIME_COUNT;

	/** Polling defaults: one step every POLLING_DELAY ms for at most MAX_POLLING_COUNT s. */
	public static final int POLLING_DELAY = 5000;
	public static final int MAX_POLLING_COUNT = 125;

	public static final String ACTION_ALARM_WORK_ON_MAIN = "com.raldero.guardwatcherguardian.ALARM_WORK_ON_MAIN";

	private Handler mHandler;
	private final Map<String, PollingHandler> mPollingHandlers = new HashMap<String, PollingHandler>();
	private final Map<String, PollingHandler> mPollingHandlers_O = new HashMap<String, PollingHandler>();

	private Dialog mWaitingDialog = null;
	/** The waiting popup waits for an observer's answer (the request in progress). */
	private boolean mWaitingForObserver = false;
	private android.app.ProgressDialog mDownloadDialog = null;
	private Timer mKillTimer = null;
	/** How long a process started without a screen lives (see startKillTimer), in ms. */
	public static final long KILL_DELAY = 5 * 60 * 1000;

	/**
	 * What a message carries: the sender's context, the observer, the content (or message text),
	 * the transaction id and whether the content is only to be stacked.
	 */
	public static class RequestStruct {
		public Context context;
		public String observer;
		public String contents;
		public int transaction_id;
		public boolean onlyput;

		public RequestStruct(Context context, String observer, String contents, int transaction_id,
				boolean onlyput) {
			this.context = context;
			this.observer = observer;
			this.contents = contents;
			this.transaction_id = transaction_id;
			this.onlyput = onlyput;
		}
	}

	/**
	 * Polls the server for one observer: every delay ms it starts GCMPollingIntentService_G (or
	 * _O), which adds the delay in seconds to count and sends the polling request, until
	 * maxCount seconds have passed since startTime.
	 */
	public class PollingHandler extends Handler {
		public int count = 0;
		public final String name;
		public final boolean observerSide;
		public int delay = POLLING_DELAY;
		public int maxCount = MAX_POLLING_COUNT;
		public long startTime = System.currentTimeMillis();
		public int transaction_id = 0;
		public int polling_content = 0;
		public String broadcast_type = null;

		private final Runnable mStep = new Runnable() {
			public void run() {
				Intent intent = new Intent(GuardWatcherApp.this,
						observerSide ? GCMPollingIntentService_O.class : GCMPollingIntentService_G.class);
				intent.putExtra("name", name);
				intent.putExtra("count", count);
				intent.putExtra("POLLING_DELAY", delay);
				intent.putExtra("MAX_POLLING_COUNT", maxCount);
				intent.putExtra("POLLING_STATE", 1);
				intent.putExtra("POLLING_START_TIME", startTime);
				intent.putExtra("transaction_id", transaction_id);
				intent.putExtra("polling_content", polling_content);
				intent.putExtra("broadcast_type", broadcast_type);
				intent.putExtra("selfKey", name);
				startService(intent);
				postDelayed(this, delay);
			}
		};

		PollingHandler(String name, boolean observerSide) {
			super(Looper.getMainLooper());
			this.name = name;
			this.observerSide = observerSide;
		}

		public void start() {
			removeCallbacks(mStep);
			post(mStep);
		}

		public void stop() {
			removeCallbacks(mStep);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SETTING_TIME_COUNT = getSharedPreferences("GuardianPrefs", MODE_PRIVATE)
				.getInt("observer_resp_period_select", 60);
		timeCount = SETTING_TIME_COUNT;
		startKillTimer();
	}

	//=============================================
	// messages
	//=============================================

	public Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					handleAppMessage(msg);
				}
			};
		}
		return mHandler;
	}

	public Message makeMessage(int what, int arg1, int arg2, Object obj) {
		return getHandler().obtainMessage(what, arg1, arg2, obj);
	}

	public RequestStruct getRequestStruct(Context context, String message) {
		return new RequestStruct(context, null, message, 0, false);
	}

	public RequestStruct getRequestStruct(Context context, String observer, String contents,
			int transaction_id) {
		return new RequestStruct(context, observer, contents, transaction_id, false);
	}

	public RequestStruct getRequestStruct(Context context, String observer, String contents,
			int transaction_id, boolean onlyput) {
		return new RequestStruct(context, observer, contents, transaction_id, onlyput);
	}

	private void handleAppMessage(Message msg) {
		RequestStruct struct = (msg.obj instanceof RequestStruct) ? (RequestStruct) msg.obj : null;
		Log.d(TAG, "message " + msg.what);
		switch (msg.what) {
		case MSG_DISMISS_WAITING:
			// A server's answer (no obj) does not end the wait for an observer's answer.
			if (struct != null || !mWaitingForObserver)
				dismissWaitingDialog();
			break;
		case MSG_REJECT:
			// The observer refused the request (obj: observer, reject-*-list); its sender stopped polling.
			endProgressing(false);
			if (struct != null)
				Toast.makeText(this, String.format(getString(R.string.reject_msg),
						GuardWatcherUtil.getObserverName(struct.observer),
						GuardWatcherUtil.getContentNameFromToServiceName(this, struct.contents)), Toast.LENGTH_LONG).show();
			break;
		case MSG_ERROR_TEXT:
			endProgressing(true);
			if (msg.obj != null)
				Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			break;
		case MSG_CHECK_SERVICE_RESPONSE:
		case MSG_OVERRIDE_RESPONSE: {
			// The answer of a check/override push (msg.obj): the observer serves the content to
			// another guardian, or could not take it over. It ends the wait for it.
			String name = GuardWatcherUtil.getObserverName(nowProgressing_observer);
			String content = GuardWatcherUtil.getContentNameFromToServiceName(this, nowProgressing_work);
			endProgressing(true);
			Toast.makeText(this, String.format(getString(msg.what == MSG_CHECK_SERVICE_RESPONSE
					? R.string.txt_RESPONSE_DIALOG_JOIN_1 : R.string.txt_RESPONSE_OVERRIDE_FAIL_DIALOG_ON_1),
					name, content), Toast.LENGTH_LONG).show();
			break;
		}
		case MSG_DOWNLOAD_START:
			dismissDownloadDialog();
			if (msg.obj instanceof Activity && !((Activity) msg.obj).isFinishing()) {
				mDownloadDialog = new android.app.ProgressDialog((Context) msg.obj);
				mDownloadDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
				mDownloadDialog.setMax(100);
				mDownloadDialog.setMessage(getString(R.string.contents_download_progress));
				mDownloadDialog.setCancelable(false);
				mDownloadDialog.show();
			}
			break;
		case MSG_DOWNLOAD_PROGRESS:
			if (mDownloadDialog != null)
				mDownloadDialog.setProgress(msg.arg1);
			break;
		case MSG_DOWNLOAD_END:
			dismissDownloadDialog();
			break;
		case MSG_SHOW_MESSAGE:
			if (struct != null && struct.contents != null)
				Toast.makeText(this, struct.contents, Toast.LENGTH_LONG).show();
			break;
		case MSG_WAITING:
			dismissWaitingDialog();
			if (struct != null && struct.context instanceof Activity
					&& !((Activity) struct.context).isFinishing()) {
				android.app.ProgressDialog dialog = new android.app.ProgressDialog(struct.context);
				dialog.setMessage(struct.contents);
				dialog.setCancelable(false);
				if (nowProgressing && struct.observer != null) {
					// Waiting for an observer's answer: the user may cancel it, and the response
					// period (timeCount seconds) ends it.
					mWaitingForObserver = true;
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									cancelProgressing(R.string.request_cancel);
								}
							});
					timeCount = SETTING_TIME_COUNT;
					getHandler().removeCallbacks(mCountDown);
					getHandler().postDelayed(mCountDown, 1000);
				}
				dialog.show();
				mWaitingDialog = dialog;
			}
			break;
		case MSG_EXECUTE_NOW:
			dismissWaitingDialog();
			if (struct != null && struct.observer != null && struct.contents != null) {
				// The content asked for has come.
				if (nowProgressing && struct.observer.equals(nowProgressing_observer))
					endProgressing(false);
				GCMStackManager.getInstance(this).putGCM(this, struct.observer, struct.contents, true);
				if (!struct.onlyput)
					GCMStackManager.getInstance(this).excuteGCM(this, struct.observer, struct.contents);
			}
			break;
		default:
			break;
		}
	}

	// asking an observer for content
	/** Counts the response period down while the app waits for an observer's answer. */
	private final Runnable mCountDown = new Runnable() {
		public void run() {
			if (!nowProgressing)
				return;
			if (--timeCount <= 0)
				cancelProgressing(R.string.Transaction_Is_Time_Over);
			else
				getHandler().postDelayed(this, 1000);
		}
	};

	/**
	 * Ends the wait for the observer's answer to the request in progress: closes the waiting
	 * popup and, when stopPolling and a request is in progress, stops polling for its observer.
	 */
	private void endProgressing(boolean stopPolling) {
		getHandler().removeCallbacks(mCountDown);
		dismissWaitingDialog();
		if (stopPolling && nowProgressing)
			stopPolling(nowProgressing_observer);
		nowProgressing = false;
		nowProgressing_cutoff = false;
		nowProgressing_work = "";
		timeCount = SETTING_TIME_COUNT;
	}

	/**
	 * The user cancelled the request in progress, or its response period ran out: its
	 * transaction is cancelled on the server and dropped from the observer, and textId is shown.
	 */
	private void cancelProgressing(int textId) {
		int tid = nowProgressing_transaction_id;
		String observer = nowProgressing_observer;
		endProgressing(true);
		nowProgressing_transaction_id = 0;
		Observer obs = GuardWatcherUtil.getObserverItem(this, observer);
		if (tid != 0 && obs != null) {
			if (obs.getSubTransactionID(this) == tid)
				obs.setSubTransactionID(this, 0);
			else if (obs.getMainTransactionID(this) == tid)
				obs.setMainTransactionID(this, 0);
			Bundle b = new Bundle();
			b.putInt("event", GuardianManager.EVENT_TRANSACTION_CANCEL);
			b.putString("observer_list", observer);
			b.putString("transaction_id", String.valueOf(tid));
			GuardianManager.getInstance(this).requestEvent(this, b);
		}
		Toast.makeText(this, getString(textId), Toast.LENGTH_LONG).show();
	}

	private void dismissWaitingDialog() {
		mWaitingForObserver = false;
		if (mWaitingDialog != null) {
			try {
				mWaitingDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			mWaitingDialog = null;
		}
	}

	private void dismissDownloadDialog() {
		if (mDownloadDialog != null) {
			try {
				mDownloadDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			mDownloadDialog = null;
		}
	}

	/**
	 * Closes the app's dialogs (waiting popup, download progress); called when activity goes
	 * away, since the dialogs may be attached to it.
	 */
	public void DestroyAlldialog(Activity activity) {
		dismissWaitingDialog();
		dismissDownloadDialog();
	}

	/**
	 * Ends the process KILL_DELAY ms after it started unless a screen stops the timer first
	 * (IntroActivity, ViewPagerMainActivity): a process the system started for an alarm or a
	 * service does not stay behind once its work is done.
	 */
	private void startKillTimer() {
		mKillTimer = new Timer(true);
		mKillTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e(TAG, "kill timer: no screen came up, the app ends");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, KILL_DELAY);
	}

	/**
	 * Cancels the timer that would end the app.
	 */
	public void stopKillTimer() {
		if (mKillTimer != null) {
			mKillTimer.cancel();
			mKillTimer.purge();
			mKillTimer = null;
		}
	}

	//=============================================
	// polling
	//=============================================

	/**
	 * Starts polling for observer name (guardian side, event 145 at each step). tid, content
	 * (1 video, 2 voice, 3 picture, 4 location) and broadcastType travel with each step.
	 */
	public PollingHandler startPolling(String name, int tid, int content, String broadcastType) {
		stopPolling(name);
		PollingHandler handler = new PollingHandler(name, false);
		handler.transaction_id = tid;
		handler.polling_content = content;
		handler.broadcast_type = broadcastType;
		synchronized (mPollingHandlers) {
			mPollingHandlers.put(name, handler);
		}
		handler.start();
		return handler;
	}

	/**
	 * Starts polling for guardian name (observer side, event 321 at each step).
	 */
	public PollingHandler startPolling_O(String name) {
		stopPolling_O(name);
		PollingHandler handler = new PollingHandler(name, true);
		synchronized (mPollingHandlers_O) {
			mPollingHandlers_O.put(name, handler);
		}
		handler.start();
		return handler;
	}

	public PollingHandler getMyPollingHandler(String name) {
		synchronized (mPollingHandlers) {
			return name == null ? null : mPollingHandlers.get(name);
		}
	}

	public PollingHandler getMyPollingHandler_O(String name) {
		synchronized (mPollingHandlers_O) {
			return name == null ? null : mPollingHandlers_O.get(name);
		}
	}

	public void stopPolling(String name) {
		PollingHandler handler;
		synchronized (mPollingHandlers) {
			handler = name == null ? null : mPollingHandlers.remove(name);
		}
		if (handler != null)
			handler.stop();
	}

	public void stopPolling_O(String name) {
		PollingHandler handler;
		synchronized (mPollingHandlers_O) {
			handler = name == null ? null : mPollingHandlers_O.remove(name);
		}
		if (handler != null)
			handler.stop();
	}

	/**
	 * Sets how long (seconds) polling for name goes on; restart counts that time from now.
	 */
	public void setMaxPollingCount(String name, int maxCount, boolean restart) {
		PollingHandler handler = getMyPollingHandler(name);
		if (handler == null)
			return;
		handler.maxCount = maxCount;
		if (restart) {
			handler.startTime = System.currentTimeMillis();
			handler.count = 0;
		}
	}

	//=============================================
	// reservation alarms (observer side, ObserverDB Alarm rows)
	//=============================================

	private PendingIntent reservationIntent(String serviceId, int flags) {
		Intent intent = new Intent(ACTION_ALARM_WORK_ON_MAIN);
		intent.setPackage(getPackageName());
		intent.putExtra("alarm_service_id", serviceId);
		int requestCode;
		try {
			requestCode = Integer.parseInt(serviceId);
		} catch (NumberFormatException e) {
			requestCode = serviceId.hashCode();
		}
		return PendingIntent.getBroadcast(this, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Sets the alarm of Alarm row serviceId (if it is on) for its next time: alarm_time_hour
	 * (0-23) and alarm_time_minutes on one of the days in alarm_repeat (digits 1 Sunday .. 7
	 * Saturday), or on the next such time when no day is chosen. The alarm broadcasts
	 * ACTION_ALARM_WORK_ON_MAIN with alarm_service_id.
	 */
	public void scheduleReservationAlarms(String serviceId) {
		String[] row = alarmRow(serviceId, "alarm_onoff", "alarm_repeat", "alarm_time_hour", "alarm_time_minutes");
		if (row == null || !"on".equals(row[0]))
			return;
		long when;
		try {
			when = nextAlarmTime(Integer.parseInt(row[2]), Integer.parseInt(row[3]), row[1]);
		} catch (NumberFormatException e) {
			Log.e(TAG, "alarm " + serviceId + " has no time");
			return;
		}
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, when, reservationIntent(serviceId, PendingIntent.FLAG_UPDATE_CURRENT));
		Log.d(TAG, "alarm " + serviceId + " set for " + when);
	}

	public void cancelReservationAlarms(String serviceId) {
		if (serviceId == null)
			return;
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = reservationIntent(serviceId, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		pi.cancel();
	}

	/**
	 * After an alarm went off: sets it again for its next time.
	 */
	public void RescheduleReservationAlarms(String serviceId) {
		cancelReservationAlarms(serviceId);
		scheduleReservationAlarms(serviceId);
	}

	/**
	 * Takes a due alarm's ACTION_ALARM_WORK_ON_MAIN. It is declared in the manifest, so the alarm
	 * starts the process again when it has ended.
	 */
	public static class ReservationReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			((GuardWatcherApp) context.getApplicationContext()).runReservationAlarm(intent.getStringExtra("alarm_service_id"));
		}
	}

	/**
	 * A reservation alarm went off: sends what Alarm row serviceId names (if it is on) to its
	 * guardians (alarm_guardian_list): LOCATION through LocationActivity's reservation path,
	 * VIDEO, VOICE and PICTURES as the observer side's start-service requests. Then the alarm is
	 * set for its next time; one without repeat days has run and is switched off.
	 */
	public void runReservationAlarm(String serviceId) {
		String[] row = alarmRow(serviceId, "alarm_onoff", "alarm_repeat", "alarm_contents", "alarm_contents_cycle", "alarm_guardian_list");
		if (row == null || !"on".equals(row[0]))
			return;
		String repeat = row[1], contents = row[2], cycle = row[3], guardians = row[4];
		Log.d(TAG, "alarm " + serviceId + " runs " + contents + " for " + guardians);
		if ("LOCATION".equals(contents)) {
			com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil.setLocationGuardianList(null);
			for (String guardian : guardians.split(";"))
				if (guardian.length() > 0)
					com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil.setLocationGuardianList(guardian);
			Intent location = new Intent(this, com.raldero.guardwatcherguardian.observer.location.LocationActivity.class);
			location.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			location.putExtra("isReservationWork", true);
			location.putExtra("alarm_contents_cycle", cycle);
			startActivity(location);
		} else {
			Bundle b = new Bundle();
			b.putInt("event", com.raldero.guardwatcherguardian.observer.common.ObserverManager.EVENT_RESERVATION_START);
			b.putString("contents", contents);
			b.putString("alarm_contents_cycle", cycle);
			b.putString("guardian_list", guardians);
			if ("PICTURES".equals(contents)) // the picture is taken first, then posted with this event
				startService(new Intent(this, com.raldero.guardwatcherguardian.observer.service.GuardwatcherPictureService.class).putExtras(b));
			else
				com.raldero.guardwatcherguardian.observer.common.ObserverManager.getInstance(this).requestEvent(this, b);
		}
		if (repeat == null || repeat.length() == 0) {
			android.content.ContentValues off = new android.content.ContentValues();
			off.put("alarm_onoff", "off");
			getContentResolver().update(ObserverDB.ALARM_URI, off, "_id=?", new String[] { serviceId });
		}
		RescheduleReservationAlarms(serviceId);
	}

	/**
	 * The columns of Alarm row serviceId, or null when there is no such row.
	 */
	private String[] alarmRow(String serviceId, String... columns) {
		if (serviceId == null)
			return null;
		Cursor c = getContentResolver().query(ObserverDB.ALARM_URI, columns, "_id=?", new String[] { serviceId }, null);
		if (c == null)
			return null;
		try {
			if (!c.moveToFirst())
				return null;
			String[] row = new String[columns.length];
			for (int i = 0; i < row.length; i++)
				row[i] = c.getString(i);
			return row;
		} finally {
			c.close();
		}
	}

	private static long nextAlarmTime(int hour, int minutes, String repeat) {
		long now = System.currentTimeMillis();
		for (int day = 0; day <= 7; day++) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			cal.add(Calendar.DAY_OF_YEAR, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if (cal.getTimeInMillis() <= now)
				continue;
			if (repeat == null || repeat.length() == 0
					|| repeat.indexOf(Character.forDigit(cal.get(Calendar.DAY_OF_WEEK), 10)) >= 0)
				return cal.getTimeInMillis();
		}
		return now;
	}

	//=============================================
	// error report
	//=============================================

	/**
	 * Sends the error log (GuardianDB Error rows: email, time, text) with the user's choice of
	 * sending app.
	 */
	public void sendingErrorReport(Context context) {
		StringBuilder report = new StringBuilder();
		Cursor c = getContentResolver().query(GuardianDB.ERROR_URI,
				new String[] { "email", "time_stamp", "error_text" }, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					report.append(c.getString(1)).append(" [").append(c.getString(0)).append("] ")
							.append(c.getString(2)).append('\n');
				}
			} finally {
				c.close();
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " error report");
		intent.putExtra(Intent.EXTRA_TEXT, report.toString());
		Intent chooser = Intent.createChooser(intent, null);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
