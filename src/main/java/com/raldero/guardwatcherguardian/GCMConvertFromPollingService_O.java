package com.raldero.guardwatcherguardian;

import android.app.ActivityManager;
import android.app.IntentService;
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
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.common.ContentsRunnigManager;
import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//IntentService
public class GCMConvertFromPollingService_O extends IntentService{

	public static final String TAG = "GCMConvertFromPollingService_O";
	private SharedPreferences mPreferences;
	static String re_message =null;
	String request_guardian =null;
	String request_contents =null;
	String transaction_id =null;
	String relationship_disconnect_receiver =null;

	boolean isGuardianMember = true;
	String isGuardianName = null;


	public GCMConvertFromPollingService_O(String name)
	{
		super(name);
	}

	public GCMConvertFromPollingService_O()
	{
		super("Polling_to_GCM");
	}


	public static final int TYPE_START_ACTIVITY   = 0x00;
	public static final int TYPE_SEND_BROADCAST   = 0x01;
	public static final int TYPE_START_SERVICE 	  = 0x02;
	public static List<GcmStackType> GcmStackList;
	public static Timer stackTimer            = null;
	public static boolean isGcmStack          = false;
	public static Timer GCMStackExcutor        = null;
	public static boolean isGcmStackExcute     = false;
	public void GcmPut(Intent intent, int type)
	{
		synchronized (GCMConvertFromPollingService_O.class) {

		if(GcmStackList == null)
		{
			GcmStackList = new ArrayList<GcmStackType>();
		}

		GcmStackList.add(new GcmStackType(intent, type));

		if(GCMStackExcutor == null)
		{

			//GCM STACK TIMER START
			GCMStackExcutor = new Timer();
			isGcmStackExcute = true;
			
			TimerTask appSend = new TimerTask()
			{
				int count = 0;
				@Override
				public void run() 
				{
					synchronized (GCMConvertFromPollingService_O.class) {
					if(count != 0)
					{
						count++;
						for(int i=0; i< GcmStackList.size(); i++)
						{
							Log.i(TAG, "[GcmPut] INDEX "+ i + " GCM : "+GcmStackList.get(i).intent.getExtras().getString("type")); 
						}

						if(GcmStackList.get(0).type == TYPE_START_ACTIVITY)
						{
							startActivity(GcmStackList.get(0).intent);
						}

						else if(GcmStackList.get(0).type == TYPE_SEND_BROADCAST)
						{
							sendBroadcast(GcmStackList.get(0).intent);
						}

						else if(GcmStackList.get(0).type == TYPE_START_SERVICE)
						{
							startService(GcmStackList.get(0).intent);
						}

						GcmStackList.remove(0);
						if(GcmStackList.isEmpty())
						{
							if(GCMStackExcutor != null)
							{
								GCMStackExcutor.cancel();
								GCMStackExcutor.purge();
								GCMStackExcutor = null;
								isGcmStackExcute = false;
							}
						}
					}
					else
						count++;
					}
				}
			};

			GCMStackExcutor.scheduleAtFixedRate(appSend, 100, 2000); 
		}
		}
	}

	private ContentsRunnigManager runManager;

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Log.d(TAG, "onMessage!!");
		GuardWatcherUtil.setIsSmsServiceRequest(true);

		mPreferences = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);

		if(mPreferences.getString("account_email", null)== null)
		{
			Log.e(TAG,"onMessage!! account_email = null ");
			return;
		}

		Log.e(TAG,"onMessage!! Sender : guardian Receiver : observer ");
		Log.e(TAG,"onMessage!! Sender mail address : " + intent.getStringExtra("msg1"));
		Log.e(TAG,"onMessage!! request type :  " + intent.getStringExtra("msg2"));

		this.request_guardian = intent.getStringExtra("msg1");

		if(request_guardian == null) return;

		this.request_contents = intent.getStringExtra("msg2");
		this.transaction_id = intent.getStringExtra("transaction_id");
		relationship_disconnect_receiver = intent.getStringExtra("receiver");
		runManager = ContentsRunnigManager.getInstance(this);
		Log.d(TAG, "request_contents : " + request_contents);
		Log.d(TAG, "transaction_id : " + transaction_id);
		Log.i(TAG, "relationship_disconnect_receiver : " + relationship_disconnect_receiver);



		//-------------------------------------------------------------
		// 요청한 가디언 이름 가져오기
		//-------------------------------------------------------------
		isGuardianName = GuardWatcherUtil.getFindGuardianName(mPreferences.getString("guardian_list", ""), request_guardian, ";" );
		Log.d(TAG, "isGuardianName : " + isGuardianName);

		//-------------------------------------------------------------
		// 미등록 가디언의 서비스 요청은 처리하지 않는다
		//-------------------------------------------------------------
		if(
				(isGuardianName.equals("NOT_NAME") && request_contents.matches("g-o-override-service-force-request.*"))  ||
				(isGuardianName.equals("NOT_NAME") && request_contents.matches("g-o-check-service-force-request.*"))  ||
				(isGuardianName.equals("NOT_NAME") && request_contents.matches("g-o-check-service-normal-request.*"))
				)
		{
			Log.d(TAG, "isGuardianName.equals(NOT_NAME)");
		}

		
		
		//-------------------------------------------------------------
		// transaction-cancel 요청의 transaction id 가 현재 메인 transaction id 와
		// 일치하지 않으면 이 요청은 무시된다.
		//-------------------------------------------------------------
		else if(request_contents.equals("transaction-cancel"))
		{
			
			
			if(GuardWatcherUtil.getMainTrID()== null)
			{
				Log.i("observer_gcm","return transaction-cancel :" + transaction_id +" mainID is : "+ GuardWatcherUtil.getMainTrID());
				return;
			}
			
			Log.d(TAG, "transaction is transaction-cancel");

			if(GuardWatcherUtil.getMainTrID()!= null)
			{

				if(!GuardWatcherUtil.getMainTrID().equals(transaction_id))
				{
					// 우리가 사용중인 transaction이 아니므로 이 명령은 무시한다.
					Log.i("observer_gcm","return transaction-cancel :" + transaction_id +" mainID is : "+ GuardWatcherUtil.getMainTrID());
					Log.i("HSJ","return transaction-cancel :" + transaction_id +" mainID is : "+ GuardWatcherUtil.getMainTrID());
					return;
				}
			}

			//우리가 요청했던 transaction에 대한 답인 transaction-cancel 이다. 

			//-------------------------------------------------------
			//팝업 정지 
			//------------------------------------------------------
			Intent intent_popupICancel = new Intent();
			intent_popupICancel.setAction("REQUEST_POPUP_TRANSACTION_CANCEL");
			intent_popupICancel.putExtra("transaction_id", transaction_id);
			getApplicationContext().sendBroadcast(intent_popupICancel);
			//reject 에 의해 cancel 한 transaction 인지 확인한다.
			if(GuardWatcherUtil.getIsRejectCancelTrID() != null)
			{
				if(GuardWatcherUtil.getIsRejectCancelTrID().equals(transaction_id))
				{
					//reject 에 의한 cancel 이므로 더이상 cancel 처리가 되지 않도록 한다.
					GuardWatcherUtil.isTransactionIDCancel = false;
					Log.d(TAG, "+++++++++ GuardWatcherUtil.getIsRejectCancelTrID().equals(transaction_id)");
				}
				else
				{
					GuardWatcherUtil.isTransactionIDCancel = true;
				}
			}
			else
			{
				GuardWatcherUtil.isTransactionIDCancel = true;
			}


			//-------------------------------------------------------
			//타이머 정지 
			//------------------------------------------------------
			Log.i("HSJ","EXCUTE transaction-cancel :" + transaction_id +" mainID is : "+ GuardWatcherUtil.getMainTrID());

			Intent intent_timeoverTrCancel = new Intent();
			intent_timeoverTrCancel.setAction("TIMEOVER_TRANSACTION_CANCEL");
			intent_timeoverTrCancel.putExtra("transaction_id", transaction_id);
			getApplicationContext().sendBroadcast(intent_timeoverTrCancel);
		}

		//-------------------------------------------------------------
		// safe zones: a zone a member asks this one to set goes, with
		// its extras, to the main screen, which adds it
		//-------------------------------------------------------------
		else if(request_contents.equals("s-o-safezone-remote-setting-receive"))
		{
			Intent safezone = new Intent(this, ViewPagerMainActivity.class).putExtras(intent);
			safezone.putExtra("isSafezoneSetting", true);
			safezone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(safezone);
		}

		//-------------------------------------------------------------
		// 실행 중인 엑티비티를 정지시킨다
		//-------------------------------------------------------------

		else
		{
			ActivityManager am = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> ts = am.getRunningTasks(5);
			ActivityManager.RunningTaskInfo tsi = new ActivityManager.RunningTaskInfo();
			tsi.topActivity = new ComponentName("", "");
			if(ts != null && !ts.isEmpty())
				tsi = ts.get(0);
			Log.i(TAG, "TOPACTIVITY : "+tsi.topActivity.getClassName());
			Log.i(TAG, "TOPACTIVITY : "+tsi.id);

			if(runManager.getAppRunService() == NOT_SERVICE_RUNNING && !request_contents.equals("transaction-cancel"))
			{
				if(tsi.topActivity.getClassName().equals("com.raldero.guardwatcherguardian.observer.location.LocationActivity"))
				{
					Log.i(TAG, "TOPACTIVITY : Kill");
					if(GuardWatcherUtil.LocationActivity != null)
						GuardWatcherUtil.LocationActivity.finish();
				}
				else if(tsi.topActivity.getClassName().equals("com.raldero.guardwatcher.takephoto.observerTakeShot"))
				{
					Log.i(TAG, "TOPACTIVITY : Kill");
					if(GuardWatcherUtil.PictureActivity != null)
						GuardWatcherUtil.PictureActivity.finish();
				}
			}


			if(this.request_contents.matches("g-o-override-service-force-request.*") && this.transaction_id != null && !this.transaction_id.equals("0"))
			{
				Log.d(TAG, "override-service-force-request ="+ transaction_id);	
				// 현재 동작중인 서비스를 오버라이드 한다.
				GuardWatcherUtil.setIsGCMDummyService(true);

				Intent intent_service = new Intent(this, transactionGCMDummyService.class);
				intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent_service.putExtra("guardian", this.request_guardian);
				intent_service.putExtra("contents", this.request_contents);
				intent_service.putExtra("transaction", this.transaction_id);

				if(isGcmStack || isGcmStackExcute)
					GcmPut(intent_service, TYPE_START_SERVICE);
				else
					startService(intent_service);
			}

			else if(this.transaction_id != null &&  !this.transaction_id.equals("0") && runManager.getAppRunService() == NOT_SERVICE_RUNNING)
			{
				Log.d(TAG, "transaction_id Success ="+ transaction_id);			

				GuardWatcherUtil.setIsGCMDummyService(true);

				Intent intent_service = new Intent(this, transactionGCMDummyService.class);
				intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent_service.putExtra("guardian", this.request_guardian);
				intent_service.putExtra("contents", this.request_contents);
				intent_service.putExtra("transaction", this.transaction_id);

				try
				{

					if(GuardWatcherUtil.LocationActivity != null)
					{
						Log.i(TAG, "TOPACTIVITY : Kill");
						GuardWatcherUtil.LocationActivity.finish();
					}
					if(GuardWatcherUtil.PictureActivity != null)
					{
						Log.i(TAG, "TOPACTIVITY : Kill");
						GuardWatcherUtil.PictureActivity.finish();
					}	
				}
				catch( Exception e)
				{
					e.printStackTrace();
				}

				if(isGcmStack || isGcmStackExcute)
					GcmPut(intent_service, TYPE_START_SERVICE);
				else
					startService(intent_service);

			}

			else
			{	
				Log.d(TAG, "transaction_id Success fail = "+ transaction_id);

				GuardWatcherUtil.setIsGCMDummyService(true);			

				Intent intent_service = new Intent(this, GCMDummyService_O.class);
				intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent_service.putExtra("guardian", this.request_guardian);
				intent_service.putExtra("contents", this.request_contents);
				intent_service.putExtra("relationship_disconnect_receiver", this.relationship_disconnect_receiver);
				intent_service.putExtra("transaction_id", this.transaction_id);

				if(isGcmStack || isGcmStackExcute)
					GcmPut(intent_service, TYPE_START_SERVICE);
				else
					startService(intent_service);

			}

			//-------------------------------------------------------------
			// GCM STACK 타이머
			//-------------------------------------------------------------
			if(isGcmStack != true)
			{
				if(stackTimer == null) stackTimer = new Timer();

				TimerTask appSend = new TimerTask()
				{
					int count = 1;
					@Override
					public void run() 
					{
						if(count <= 0)
						{
							stackTimer.cancel();
							stackTimer.purge();
							stackTimer = null;
							isGcmStack = false;
						}
						--count;

						Log.i(TAG, "stackTimer TICK====================== ");

					}
				};
				stackTimer.scheduleAtFixedRate(appSend, 100, 2000); 

				isGcmStack = true;
			}
		}
	}

	public void openToast(){

		if(Log.getEnableLog())
		{
			Thread t = new Thread(new Runnable() { 
				public void run() { 
					handler.sendEmptyMessage(0); 
				} 
			}); 
			t.start();
		}

	}

	//----------------------------------------
	// toast message
	//-----------------------------------------
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// process incoming messages here
			Toast.makeText(getApplicationContext(),
					re_message, Toast.LENGTH_LONG).show(); 
		}
	};


	@Override
    public IBinder onBind(Intent intent) {
        setIntentRedelivery(true);
        return super.onBind(intent);
    }

	@Override
	public void onCreate() {
        // Set intent redelivery for this service
        setIntentRedelivery(true);
        super.onCreate();
    }
	
	private class gcmData
	{
		String header = null;
		String resultType = null;
		String serviceType = null;
		String cameraType = null;
		String flashMode = null;
		String broadcastType;
		String resoultionType;
		String bitrateType;
		String regGuardian;
		String unregGuardian;
		String stopReqGuardian;
		public gcmData() {}
		public String getHeader() {return header;}
		public String getResult() {return resultType;}
		public String getService() {return serviceType;}
		public String getCamera() {return cameraType;}
		public String getFlash() {return flashMode;}
		public String getBroadCast() {return broadcastType;}
		public String getResolution() {return resoultionType;}
		public String getBitrate() {return bitrateType;}
		public String getRegistGuardian() {return regGuardian;}
		public String getUnRegistGuardian() {return unregGuardian;}
		public String getStopRequestGuardian() {return stopReqGuardian;}
	}

	public int VIDEO_SERVICE_RUNNING = 1;
	public int VOICE_SERVICE_RUNNING = 2;
	public int PHOTO_SERVICE_RUNNING = 3;
	public int LOCATION_SERVICE_RUNNING = 4;
	public int NOT_SERVICE_RUNNING = 5;
	public int MULTI_SERVICE_RUNNING = 6;
	public int SERVICE_OPERATION_NOT_VIDEO_RUNNING = 7;
	public int SERVICE_OPERATION_NOT_VOICE_RUNNING = 8;
	public int SERVICE_OPERATION_NOT_PHOTO_RUNNING = 9;
	public int SERVICE_OPERATION_NOT_LOCATION_RUNNING = 16;
	public int NOT_SERVICE_OPERATION_VIDEO_RUNNING = 7;
	public int NOT_SERVICE_OPERATION_VOICE_RUNNING = 8;
	public int NOT_SERVICE_OPERATION_PHOTO_RUNNING = 9;
	public int NOT_SERVICE_OPERATION_LOCATION_RUNNING = 16;
	public int UNKNOWN = 255;

	private gcmData parseGCM(String msg)
	{
		gcmData gcm_data = new gcmData();
		String [] rawGcm = msg.split("\\|");
		Log.d(TAG, "#######"+rawGcm.length);
		Log.d(TAG, "#######"+rawGcm[0]);

		if(rawGcm[0].equals("g-o-check-service-normal-request"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.serviceType = rawGcm[1];
			if(rawGcm[1].equals("video"))
			{
				gcm_data.cameraType = rawGcm[2];
			}
			else if(rawGcm[1].equals("audio"))
			{

			}
			else if(rawGcm[1].equals("picture"))
			{
				gcm_data.cameraType = rawGcm[2];
				gcm_data.broadcastType = rawGcm[3];
			}

			else if(rawGcm[1].equals("location"))
			{
				gcm_data.broadcastType = rawGcm[2];
			}
		}

		else if(rawGcm[0].equals("g-o-check-service-force-request"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.serviceType = rawGcm[1];
			if(rawGcm[1].equals("video"))
			{
				gcm_data.cameraType = rawGcm[2];
				gcm_data.resoultionType = rawGcm[3];
				gcm_data.bitrateType = rawGcm[4];
			}
			else if(rawGcm[1].equals("audio"))
			{

			}
			else if(rawGcm[1].equals("picture"))
			{
				gcm_data.cameraType = rawGcm[2];
				gcm_data.resoultionType = rawGcm[3];
				gcm_data.broadcastType = rawGcm[4];
				if(rawGcm.length > 5)
				{
					gcm_data.flashMode = rawGcm[5];
				}
			}
			else if(rawGcm[1].equals("location"))
			{
				gcm_data.broadcastType = rawGcm[2];
			}
		}

		else if(rawGcm[0].equals("g-o-override-service-force-request"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.serviceType = rawGcm[1];
			if(rawGcm[1].equals("video"))
			{
				gcm_data.cameraType = rawGcm[2];
				gcm_data.resoultionType = rawGcm[3];
				gcm_data.bitrateType = rawGcm[4];
			}
			else if(rawGcm[1].equals("audio"))
			{

			}
			else if(rawGcm[1].equals("picture"))
			{
				gcm_data.cameraType = rawGcm[2];
				gcm_data.resoultionType = rawGcm[3];
				gcm_data.broadcastType = rawGcm[4];
				if(rawGcm.length > 5)
				{
					gcm_data.flashMode = rawGcm[5];
				}
			}
			else if(rawGcm[1].equals("location"))
			{
				gcm_data.broadcastType = rawGcm[2];
			}
		}

		else if(rawGcm[0].equals("g-o-camera-change-request"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.serviceType = rawGcm[1];
			gcm_data.cameraType = rawGcm[2];

		}

		else if(rawGcm[0].equals("g-o-flash-control-request"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.flashMode = rawGcm[1];
		}

		else if(rawGcm[0].equals("s-o-register-guardian"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.serviceType = rawGcm[1];
			gcm_data.regGuardian = rawGcm[2];
		}
		else if(rawGcm[0].equals("s-o-unregister-guardian"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.serviceType = rawGcm[1];
			gcm_data.unregGuardian = rawGcm[2];
		}
		else if(rawGcm[0].equals("g-o-service-stop-request"))
		{
			gcm_data.header = rawGcm[0];
			gcm_data.stopReqGuardian = rawGcm[2];
		}
		else
		{
			gcm_data = null;
		}
		return gcm_data;
	}

	public void gcmInCall(String guardian, String contents, String broadcast, String cameratype, String bitrate, String flash, String reso, String force)
	{
		Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		AudioManager audioMng = (AudioManager)getSystemService(AUDIO_SERVICE);
		switch(audioMng.getRingerMode()){
		case AudioManager.RINGER_MODE_NORMAL: // Sound
			Uri ring =RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
			Ringtone mRing = RingtoneManager.getRingtone(this, ring);

			try {
				mRing.play();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			break;
		case AudioManager.RINGER_MODE_VIBRATE: // Vibrate
			vibe.vibrate(1000);
			break;
		case AudioManager.RINGER_MODE_SILENT: // Silent
			break;
		default: break;
		}

		Log.d(TAG,"gcmInCall = " + contents);

		Intent intent = new Intent(this, ViewPagerMainActivity.class);
		intent.putExtra("request_guardian", guardian);
		intent.putExtra("request_contents", contents);
		intent.putExtra("request_broadcast", broadcast);
		intent.putExtra("request_cameratype", cameratype);
		intent.putExtra("request_bitrate", bitrate);
		intent.putExtra("request_flash", flash);
		intent.putExtra("request_resolution", reso);
		intent.putExtra("request_force", force);

  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent p = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		try {
			p.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

		re_message = "Sender : observer Receiver : guardian \n" + guardian +"\n"+contents;
		openToast();
	}
}
