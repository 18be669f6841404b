package com.raldero.guardwatcherguardian;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.LocationInfoManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.guardian.IntroActivity;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles one pushed observer request per intent: it filters the request and then shows a dialog,
 * sends a broadcast or starts GCMDummyService_G, either at once or through the stacked queue.
 */
public class GCMConvertFromPollingService_G extends IntentService {

	public static final String TAG = "GCMConvertFromPollingService_G";
	static String re_message = null;

	/**
	 * Created on the thread that constructs the service, so the toast runs there rather than on a
	 * worker thread.
	 */
	private Handler handler = new Handler() {
		@Override

		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), re_message,
					Toast.LENGTH_LONG).show();
		}
	};

	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, IntroActivity.class);
		notificationIntent.putExtra("isnoti", true);
		// Kept for the handler toast, which shows the most recent notification text.
		re_message = message;
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon)
				.setTicker(message).setWhen(when).setContentTitle(title)
				.setContentText(message).setContentIntent(intent).setAutoCancel(true).build();
		// A fixed id, so each new notification replaces the previous one instead of adding
		// another.
		notificationManager.notify(9257,
				notification);
	}

	public GCMConvertFromPollingService_G() {
		super("Polling_to_GCM");
	}

	public GCMConvertFromPollingService_G(String name) {
		super(name);
	}

	private LocationInfoManager mLInfoManager;
	private SharedPreferences mPreferences;
	private GuardianManager mManager;
	private Vibrator vibe; // 진동
	private AudioManager audioMng; // 오디오 매니저

	@Override
	protected void onHandleIntent(Intent workIntent) {

		Log.d(TAG, "onMessage!!");
		boolean isMatchingObserver = false; // 메세지에 observer 메일 주소가 있는지에 대한 check value

		mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
		// Nothing is handled until a master guardian account email is stored; both null and ""
		// count as missing.
		if( mPreferences.getString("account_email", null) == null || mPreferences.getString("account_email", null).equals("") == true){
			// 마스터 가디언 등록이 안된 상태에선 아무일도 일어나선 안된다.
			Log.e(TAG, "onMessage!! account_email = null ");

			return ;
		}
		Log.e(TAG,
				"onMessage!! observer_list : " + "observer "


						+ "Receiver : " + "guardian ");

		Log.e(TAG,
				"onMessage!! observer_list mail address : " + workIntent.getStringExtra("msg1"));
		Log.e(TAG, "onMessage!! request type :  " +workIntent.getStringExtra("msg2"));

		String request_observer =  workIntent.getStringExtra("msg1");

		// A message is processed only when it names an observer in msg1.
		if(request_observer != null){
			isMatchingObserver = true;
		}
		else {
			isMatchingObserver = false;
		}

		if(isMatchingObserver == true){

			String request_contents =  workIntent.getStringExtra("msg2");
			String transaction_id = workIntent.getStringExtra("transaction_id");
			String masterGuardian = workIntent.getStringExtra("master");
			String relationship_disconnect_receiver = workIntent.getStringExtra("receiver");

			Log.i(TAG,"request_contents : " + request_contents);
			Log.i(TAG,"request_observer : " + request_observer);
			Log.i(TAG,"transaction_id : " + transaction_id);
			Log.i(TAG,"masterGuardian : " + masterGuardian);
			Log.i(TAG,"relationship_disconnect_receiver : " + relationship_disconnect_receiver);

			// safe zones: a member's answer (266) to this one's zone request is told in a notification.
			if ("s-g-safezone-remote-setting-result-response".equals(request_contents)) {
				generateNotification(this, getString("success".equals(workIntent.getStringExtra("result"))
						? R.string.safezone_remote_setting_success : R.string.safezone_remote_setting_fail2));
				return;
			}

			if(masterGuardian != null){
				// Only the text before the first ';' is kept; for example "a@x;b@y" becomes "a@x".
				String[] masterArr = masterGuardian.split(";");
				if(masterArr != null && masterArr.length > 0){
					masterGuardian = masterArr[0];
				}
			}

			Log.i(TAG, "" + request_contents);
			Log.i(TAG, "transaction_id : " + transaction_id);

			Log.i(TAG, "############################");

			GuardWatcherUtil.makeObserverList(this);
			Observer obs = GuardWatcherUtil.getObserverItem(this, request_observer);

			// An unregistered observer may only send a relationship request or the answer to ours;
			// everything else from it is discarded.
			if(obs == null){
				Log.i(TAG,"[GCMIntentService]obs==null:" + request_observer);
				// 관계 요청이나 응답이 아니면, 메세지를 버린다.
				if ( !request_contents.matches(".*s-c-relationship-(request|response).*") ) {
					Log.i(TAG,"GCM is rejected:" + request_contents + " from " + request_observer);
					// GCM 무시하고 함수 종료
					return ;
				}
			}

			ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Entry 0 is the foreground task; its top activity shows whether the keyguard dialog
			// is already showing.
			List <ActivityManager.RunningTaskInfo> ts = am.getRunningTasks(5);
			ActivityManager.RunningTaskInfo tsi = new ActivityManager.RunningTaskInfo();
			tsi.topActivity = new ComponentName("", "");
			if (ts != null && !ts.isEmpty()) {
				tsi = ts.get(0);
			}
			Log.i(TAG, "TOPACTIVITY : " + tsi.topActivity.getClassName());

			Log.i(TAG, "TOPACTIVITY : " + tsi.topActivity.getClassName());

			KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			boolean requestorRegi = false;
			String name = null;

			vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			audioMng = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

			String[] array = request_contents.split("\\|");

			Log.d(TAG, "request_contents : " + request_contents);

			// For a relationship request, the third '|'-separated field is taken as the
			// requester's name.
			if(array.length > 0 && array[0] != null && array[0].equals("s-c-relationship-request")){
				requestorRegi = array[0].equals("s-c-relationship-request");
				name = array[2];
			}

			Log.d(TAG, "requestorRegi : " + requestorRegi + "    name : " + name);

			if ( request_contents.equals("audio-location-list") || request_contents.equals("video-location-list") ) {

				String action_type = "";

				if(request_contents.equals("audio-location-list")){
					action_type = "com.raldero.guardwatcherguardian.AUDIO_LOCATION_LIST";
				}
				else{
					action_type = "com.raldero.guardwatcherguardian.VIDEO_LOCATION_LIST";
				}

				Intent intent = new Intent();
				intent.putExtra("sender_observer", request_observer);
				intent.setAction(action_type);

				// While the stacking window or the executor is active, messages go into the shared
				// queue so they are delivered one at a time in arrival order instead of at once.
				if( ( isGcmStack || isGcmStackExcute ) ){ //GCM 순차 처리를 위한 스택이 시작되면...
					GcmPut(intent, 1);
				}
				else{
					sendBroadcast(intent);
				}
			}
			else {

				// Stacking applies when the device is locked, the screen is off, or
				// GCMKeyguardDialogActivity is already on top, and only for stackable request
				// types.
				if(( km.inKeyguardRestrictedInputMode() == true || pm.isScreenOn() == false
						|| tsi.topActivity.getClassName().matches (".*GCMKeyguardDialogActivity.*") == true ) && isStackable(request_contents)){
					// GCM 스택핑을 해야하는 상황!
					// 조건1 : 락 화면일때 스택핑 해야할 경우
					// 조건2 : GCMKeyguardDialogActivity가 최상위일 때 스택핑 해야할 경우

					String my_email = mPreferences.getString("account_email", "");
					int check_id = 0;

					// A missing id, or the literal text "null", leaves check_id at 0, which turns
					// off the transaction check below.
					if(transaction_id != null){
						if(transaction_id.equals("null")){
							check_id = 0;
						}
						else{
							check_id = Integer.parseInt(transaction_id);
						}
					}

					// 마스터 가디언이 받은 요청의 transaction id가 observer의 것과 다르면 무시한다.
					if(masterGuardian != null && check_id != 0 && my_email.equals(masterGuardian)
							&& (obs == null || (check_id != obs.getMainTransactionID(this) && check_id != obs.getSubTransactionID(this)))){
						return ;
					}

					generateNotification(this, getResources().getString(R.string.gcm_noti));
					Log.e(TAG, "0-1");

					Intent intent = new Intent(this, GCMKeyguardDialogActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);

					intent.putExtra("observer", request_observer);
					intent.putExtra("type", request_contents);
					intent.putExtra("top", tsi.topActivity.getClassName());
					intent.putExtra("transaction_id", transaction_id);
					intent.putExtra("masterGuardian", masterGuardian);
					intent.putExtra("relationship_disconnect_receiver", relationship_disconnect_receiver);

					if( ( isGcmStack || isGcmStackExcute ) ){ //GCM 순차 처리를 위한 스택이 시작되면...
						GcmPut(intent, 0);
					}
					else{
						startActivity(intent);
					}
				}
				else if (requestorRegi && ( km.inKeyguardRestrictedInputMode() == true || pm.isScreenOn() == false
						|| tsi.topActivity.getClassName().matches (".*GCMKeyguardDialogActivity.*") == true )) {

					Log.d(TAG, "noti case 1");
					Log.d(TAG, "noti case 1-1 : " + ( km.inKeyguardRestrictedInputMode() == true || pm.isScreenOn() == false));
					Log.d(TAG, "noti case 1-2 : " + requestorRegi);
					Log.d(TAG, "noti case 1-3 : " + (tsi.topActivity.getClassName().matches (".*GCMKeyguardDialogActivity.*") && !isStackable(request_contents)));

					// The requester dialog is shown only when this account is the named receiver.
					if(relationship_disconnect_receiver != null && relationship_disconnect_receiver.equals(mPreferences.getString("account_email", ""))){
						generateNotification(this, getResources().getString(R.string.gcm_requestor_noti));
						Log.e(TAG, "0-2");

						Intent intent = new Intent(this, GCMKeyguardDialogActivity.class);

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);

						intent.putExtra("start_type", "requestor");
						intent.putExtra("observer", request_observer);
						intent.putExtra("type", request_contents);
						intent.putExtra("observer_name", name);
						intent.putExtra("relationship_disconnect_receiver", relationship_disconnect_receiver);

						if( ( isGcmStack || isGcmStackExcute ) ){ //GCM 순차 처리를 위한 스택이 시작되면...
							GcmPut(intent, 0);
						}
						else{
							startActivity(intent);
						}
					}else{
						Log.d(TAG, "fail - added requestor");
					}
				}

				else{

					if(requestorRegi && !isStackable(request_contents)){

						Log.d(TAG, "noti case 2");

						if(relationship_disconnect_receiver != null && relationship_disconnect_receiver.equals(mPreferences.getString("account_email", ""))){
							generateNotification(this, getResources().getString(R.string.gcm_requestor_noti));
							Log.e(TAG, "0-3");
							alarmgcmMsg();
							Intent intent = new Intent(this, GCMDummyService_G.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_NO_ANIMATION);

							intent.putExtra("observer", request_observer);
							intent.putExtra("type", request_contents);
							intent.putExtra("top", tsi.topActivity.getClassName());
							intent.putExtra("transaction_id", transaction_id);
							intent.putExtra("masterGuardian", masterGuardian);
							intent.putExtra("relationship_disconnect_receiver", relationship_disconnect_receiver);

							if( ( isGcmStack || isGcmStackExcute ) ){ //GCM 순차 처리를 위한 스택이 시작되면...
								GcmPut(intent, 2);
							}
							else{
								startService(intent);
							}
						}else{
							Log.d(TAG, "fail - added requestor");
						}

					}
					else{
						Intent intent = new Intent(this, GCMDummyService_G.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_NO_ANIMATION
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);

						intent.putExtra("observer", request_observer);
						intent.putExtra("type", request_contents);
						intent.putExtra("top", tsi.topActivity.getClassName());
						intent.putExtra("transaction_id", transaction_id);
						intent.putExtra("masterGuardian", masterGuardian);
						intent.putExtra("relationship_disconnect_receiver", relationship_disconnect_receiver);

						if( ( isGcmStack || isGcmStackExcute ) ){ //GCM 순차 처리를 위한 스택이 시작되면...
							GcmPut(intent, 2);
						}
						else{
							startService(intent);
						}
					}
				}

				if(!isGcmStack){ //GCM 순차 처리를 위한 스택이 아직 시작되지 않았으면...

					//stackTimer
					if(stackTimer == null){
						stackTimer = new Timer();
					}

					// The stacking window lasts two ticks: the tick at 100 ms takes count from 1
					// to 0, and the tick at about 2100 ms cancels the timer and clears isGcmStack.
					// Messages arriving in that window are queued through GcmPut.
					stackTimer.scheduleAtFixedRate(new TimerTask() {
						int count = 1;
						@Override
						public void run() {
							if(count <= 0){
								stackTimer.cancel();
								stackTimer.purge();

								stackTimer = null;
								isGcmStack = false;
							}

							count--;

							Log.i(TAG, "stackTimer TICK====================== ");
						}
					}, 100, 2000);

					// Set only when no window is open, so each window is started once, by the
					// message that opened it.
					isGcmStack = true;
				}
			}
		}
	}

	public void GcmPut(Intent intent, int type){ 
		synchronized (GCMConvertFromPollingService_G.class) {

		if(GcmStackList == null){
			GcmStackList = new ArrayList<GcmStackType>();
		}

		GcmStackType get = new GcmStackType(intent, type);

		GcmStackList.add(get);
		//GCMStackExcutor로 처리
		if(GCMStackExcutor == null){

			GCMStackExcutor = new Timer();
			isGcmStackExcute = true;

			// The first tick at 100 ms only advances count, so the first queued item is delivered
			// at about 2100 ms and each later one 2000 ms after the previous. The head is removed
			// after delivery, and the timer stops once the queue is empty.
			GCMStackExcutor.scheduleAtFixedRate(new TimerTask() {
				int count = 0;
				@Override
				public void run() {
					synchronized (GCMConvertFromPollingService_G.class) {
					if(count != 0){

						count++;
						for(int i = 0 ; i < GcmStackList.size() ; i++){
							Log.i(TAG, "INDEX " + i + " GCM : " + GcmStackList.get(i).intent.getExtras().getString("type"));
						}

						// Type 0 starts an activity, 1 sends a broadcast and 2 starts a service;
						// any other type is dropped without being delivered.
						if(GcmStackList.get(0).type == 0){
							startActivity(GcmStackList.get(0).intent);
						}
						else if(GcmStackList.get(0).type == 1){
							sendBroadcast(GcmStackList.get(0).intent);
						}
						else if(GcmStackList.get(0).type == 2){
							startService(GcmStackList.get(0).intent);
						}
						GcmStackList.remove(0);

						if(GcmStackList.isEmpty() && GCMStackExcutor != null){
							GCMStackExcutor.cancel();
							GCMStackExcutor.purge();

							GCMStackExcutor = null;
							isGcmStackExcute = false;
						}
					}
					else{
						count++;
					}
					}
				}
			}, 100, 2000);

		}//if
		}
	}

	/**
	 * Shows re_message as a toast by messaging the handler from a separate thread.
	 */
	public void openToast() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);

			}
		});
		thread.start();
	}

	public boolean isStackable(String gcm){

		boolean returnValue = false;

		// The exact location-list types must be excluded first, because "audio-location-list" also
		// contains "location-list" and would otherwise match the last branch. Anything containing
		// "reject" is never stackable.
		if(gcm != null && !gcm.equals("video-location-list") && !gcm.equals("audio-location-list")
				&& !gcm.matches(".*reject.*")){ // location-list || reject는 전부 제외시킨다.

			if(gcm.matches(".*video-list.*")){
				returnValue = true;
			}
			else if(gcm.matches(".*audio-list.*")){
				returnValue = true;
			}
			else if(gcm.matches(".*picture-list.*")){
				returnValue = true;
			}
			else if(gcm.matches(".*location-list.*")){
				returnValue = true;
			}
			else if(gcm.matches(".*s-g-cycle-service.*")){
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * Silent mode gives no alert. Vibrate mode vibrates if either the vibrate or the auto setting
	 * is on. Normal mode vibrates for the vibrate setting and plays the default notification sound
	 * for the bell or auto setting.
	 */
	private void alarmgcmMsg() {

		switch (audioMng.getRingerMode()) {

		case AudioManager.RINGER_MODE_SILENT:

			break;

		case AudioManager.RINGER_MODE_VIBRATE:

			if (mPreferences.getBoolean("viberate_alarm_check", GuardWatcherApp.NOTI_ALARM_VIBRATE)
					|| mPreferences.getBoolean("auto_alarm_check", GuardWatcherApp.NOTI_ALARM_AUTO)){
				vibe.vibrate(1000);
			}

			break;

		case AudioManager.RINGER_MODE_NORMAL:

			if (mPreferences.getBoolean("viberate_alarm_check", GuardWatcherApp.NOTI_ALARM_VIBRATE)){
				vibe.vibrate(1000);
			}

			if (mPreferences.getBoolean("bell_alarm_check", GuardWatcherApp.NOTI_ALARM_BELL)
					|| mPreferences.getBoolean("auto_alarm_check", GuardWatcherApp.NOTI_ALARM_AUTO)) {

				Uri ringtone_noti = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
				Ringtone mRing = RingtoneManager.getRingtone(this, ringtone_noti);
				try{
					mRing.play();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * These are static so every run of this service and both timer threads share one queue and one
	 * set of flags.
	 */
	public static List<GcmStackType> GcmStackList = null;
	public static Timer stackTimer = null;
	public static boolean isGcmStack = false;

	public static Timer GCMStackExcutor = null;
	public static boolean isGcmStackExcute = false;
}
