/*
 * Runs one polling step for each intent delivered to this IntentService. onHandleIntent takes a
 * shared partial wake lock, copies the polling parameters from the extras into fields, and looks
 * up the polling handler that GuardWatcherApp holds under "name"; if either is missing, it
 * releases the lock and returns. Otherwise it adds the delay, in seconds, to that handler's count.
 * While the time is within MAX_POLLING_COUNT seconds of POLLING_START_TIME, it posts an
 * EVENT_POLLING request to GuardianManager on the main thread; past that limit, it asks
 * GuardWatcherApp to stop polling under that name.
 */
package com.raldero.guardwatcherguardian;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMPollingIntentService_G extends IntentService {
	
	static final String NAME = "GCMPollingIntentService";
	
	/**
	 * Created lazily by getLock and shared by every intent this service handles; volatile so a
	 * lock set on one thread is seen by others.
	 */
	private static volatile PowerManager.WakeLock lockStatic=null;
	
	/**
	 * Static and overwritten by each intent, so it holds the name from the most recent step.
	 */
	public static String name = null;
	
	public static long POLLING_START_TIME = 0;

	public int POLLING_STATE_STOP = 0;
	public int POLLING_STATE_RUNNING = 1;
	
	public int count = 0;
	
	/**
	 * This default and MAX_POLLING_COUNT are replaced by extras on every intent; Bundle.getInt
	 * returns 0 for a missing key.
	 */
	public int POLLING_DELAY = 5000;

	public int MAX_POLLING_COUNT = 125;
	
	public int transaction_id = 0;
	public int polling_content = 0;
	
	public String broadcast_type = null;
	public String selfKey = null;
	
	public int POLLING_STATE = POLLING_STATE_STOP;
	
	public GCMPollingIntentService_G() {
		super("polling_service");
		// With redelivery on, if the process is killed while onHandleIntent runs, the system
		// restarts the service and delivers the same intent again.
		setIntentRedelivery(true);
	}
	
	public GCMPollingIntentService_G(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	/**
	 * Synchronized so that concurrent first calls create a single lock; a partial wake lock keeps
	 * the CPU running while the screen may stay off.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context ctx) {
		
		if (lockStatic == null) {
			lockStatic = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);

			if (lockStatic == null) {
				lockStatic = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
				lockStatic.setReferenceCounted(true);
			}
		}
		
		return lockStatic;
		
	}
	
	@Override
	final protected void onHandleIntent(Intent intent) {
		
		Log.i("HSJ", "GCMPollingIntentService!! onHandleIntent");
		
		PowerManager.WakeLock lock = getLock(this.getApplicationContext());
		lock.acquire();
		
		// A missing POLLING_DELAY extra reads as 0, which adds nothing to the handler's count
		// below.
		Bundle bundle = intent.getExtras();
		name = bundle.getString("name");
		count = bundle.getInt("count");
		POLLING_DELAY = bundle.getInt("POLLING_DELAY");
		MAX_POLLING_COUNT = bundle.getInt("MAX_POLLING_COUNT");
		transaction_id = bundle.getInt("transaction_id");
		polling_content = bundle.getInt("polling_content");
		broadcast_type = bundle.getString("broadcast_type");
		POLLING_STATE = bundle.getInt("POLLING_STATE");
		POLLING_START_TIME = bundle.getLong("POLLING_START_TIME");
		selfKey = bundle.getString("selfKey");
		
		// Both formatted times are used only in the log lines that follow.
		long now = System.currentTimeMillis();
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow = sdfNow.format(new Date(now));
		
		long start_time = POLLING_START_TIME;
		SimpleDateFormat sdfNow2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strNow2 = sdfNow2.format(new Date(start_time));

		Log.i("HSJ_polling", "==================[" + name + "]===================");
		Log.i("HSJ_polling", "==================[START : " + strNow2 + "]===================");
		Log.i("HSJ_polling", "==================[content 1-video 2-voice 3-picture 4-location : " + polling_content +"]===================");
		Log.i("HSJ_polling", "==================[Current_count : " + ((now - POLLING_START_TIME)/1000) + "][MAX_COUNT : " + MAX_POLLING_COUNT + "]===================");
		Log.i("HSJ_polling", "============[transaction_id : " + transaction_id + "][broadcast_type : "+ broadcast_type + "]===================");
		Log.i("HSJ_polling", "==================[selfKey : " + selfKey + "]===================");
		
		if(name == null)
		{
			if (lock.isHeld()) {
				lock.release();
			}
			
			Log.i("HSJ", "RETURN POLLING WORK! BAD STATUS");
			return;
		}

		if( ((GuardWatcherApp)getApplication()).getMyPollingHandler(name) == null )
		{
			if (lock.isHeld()) {
				lock.release();
			}
			
			Log.i("HSJ", "RETURN POLLING WORK! BAD STATUS");
			return;
		}

		try
		{
			((GuardWatcherApp)getApplication()).getMyPollingHandler(name).count=((GuardWatcherApp)getApplication()).getMyPollingHandler(name).count+(POLLING_DELAY/1000);

			// keep polling until the maximum duration since the start time has passed
			if(System.currentTimeMillis() <= POLLING_START_TIME+(MAX_POLLING_COUNT*1000))
				doWakefulWork(intent);
			else
				((GuardWatcherApp)getApplication()).stopPolling(name);
		}
		finally 
		{
			if (lock.isHeld()) {
				lock.release();
			}
		}
		
	}
	
	/**
	 * Posts to the main looper, so GuardianManager.requestEvent runs on the main thread rather
	 * than on the IntentService worker thread.
	 */
	public void doWakefulWork(Intent intent) {
		
		Handler mainHandler = new Handler(getMainLooper());
		mainHandler.post(new Runnable() {

			public void run() {
				
				Bundle itemBundle = new Bundle();
				Bundle insertBundle = intent.getExtras();
				itemBundle.putInt("event", GuardianManager.EVENT_POLLING);
				// The receiver is read again from the intent's "name" extra, not from the static
				// field that later intents overwrite.
				itemBundle.putString("receiver", insertBundle.getString("name"));
				GuardianManager.getInstance(GCMPollingIntentService_G.this.getApplicationContext()).requestEvent(getApplicationContext(), itemBundle);
				
			}
			
		});
		
	}

}
