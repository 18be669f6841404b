/*
 * Handles one polling tick per intent. It holds a process-wide partial wake lock for at most 5
 * seconds and copies the polling settings from the intent extras into fields. It then looks up the
 * application's polling handler for the given name and adds the tick's seconds to that handler's
 * count. Once the time since the polling start passes MAX_POLLING_COUNT seconds, it asks the
 * application to stop polling; until then it posts event 321 to ObserverManager on the main
 * thread. The wake lock, name and start time are static, so every instance shares them and each
 * new intent overwrites them.
 */
package com.raldero.guardwatcherguardian;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GCMPollingIntentService_O extends IntentService{
  
	/**
	 * Shared by all instances of the service and created lazily by getLock; volatile so a lock
	 * stored by one thread is seen by the others.
	 */
	private static volatile PowerManager.WakeLock lockStatic=null;
	  
	/**
	 * Synchronized and static so concurrent first calls create the lock only once per process;
	 * later calls return the same object.
	 */
	synchronized private static PowerManager.WakeLock getLock(Context context) {
	    if (lockStatic==null)
	      {
	        PowerManager mgr=
	            (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	          
	        lockStatic=
	            mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
	        // If the first newWakeLock call gave null, a second attempt is made, and only the lock
	        // from that attempt is explicitly set reference-counted.
	        if (lockStatic==null)
	        {
	        	lockStatic=
	                mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
	        	lockStatic.setReferenceCounted(true);
	
	        }
	      }
	       
	      return(lockStatic);
	  }
	
	static final String NAME = "GCMPollingIntentServiceObserver";  
	
	public static String name=null;
		
	/**
	 * Epoch milliseconds at which polling began, taken from each intent; the deadline check in
	 * onHandleIntent measures elapsed time from it.
	 */
	public static long POLLING_START_TIME=0;
	public int POLLING_STATE_STOP=0;
	public int POLLING_STATE_RUNNING=1;
	
	public int count=0;
	/**
	 * These defaults are always replaced from the extras; Bundle.getInt yields 0 for a missing
	 * key, so a missing MAX_POLLING_COUNT makes the deadline already passed.
	 */
	public int POLLING_DELAY=5*1000;
	public int MAX_POLLING_COUNT=125;
	
	public int transaction_id=0;
	public int polling_content=0;
	
	public String broadcast_type=null;

	public int POLLING_STATE=POLLING_STATE_STOP;
	
	public GCMPollingIntentService_O()
	  {
	    super("polling_service");
	    setIntentRedelivery(true);
	    
	  }
	  
	  public GCMPollingIntentService_O(String name)
	  {
	    super(name);
	    setIntentRedelivery(true);
	  }
	@Override
	protected final void onHandleIntent(final Intent intent) {
		
		Log.i(NAME,"GCMPollingIntentService!! onHandleIntent");
		
	      PowerManager.WakeLock lock=getLock(this.getApplicationContext());
	        
	      // The timeout form of acquire lets the lock lapse by itself after 5000 ms, bounding how
	      // long the tick can keep the CPU awake.
	      lock.acquire(5*1000);
		 
		  // The intent must carry extras, since every field below is read from this bundle without
		  // a null check.
		  Bundle insertBundle=intent.getExtras();
		  
		  name=insertBundle.getString("name");
		  count=insertBundle.getInt("count");
		  POLLING_DELAY=insertBundle.getInt("POLLING_DELAY");
		  MAX_POLLING_COUNT=insertBundle.getInt("MAX_POLLING_COUNT");
		  POLLING_STATE=insertBundle.getInt("POLLING_STATE");
		  POLLING_START_TIME=insertBundle.getLong("POLLING_START_TIME");
		  
		  long now=System.currentTimeMillis();
		  
		  SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  sdfNow.format(new Date(now));
		  
		  long tempStartTime=POLLING_START_TIME;
		  SimpleDateFormat sdfNow2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  String strNow2= sdfNow2.format(new Date(tempStartTime));
		  
		  Log.i(NAME,"==================["+name+"]===================");
		  Log.i(NAME,"==================[START : "+strNow2+"]===================");
		  
		  // Prints elapsed seconds, not the count field; for example, a start 40 s ago logs 40
		  // against MAX_COUNT 125.
		  Log.i(NAME,"==================[Current_count : "+((now-POLLING_START_TIME)/1000)+"][MAX_COUNT : "+MAX_POLLING_COUNT+"]===================");
		
		  // Ends the tick without work when no name was given or the application has no polling
		  // handler under it.
		  if(name==null||((GuardWatcherApp) this.getApplication()).getMyPollingHandler_O(name)==null){
			 
        	  if (lock.isHeld()) {
        		  Log.i(NAME,"[1]lock.release()");
        	  }
			  Log.i(NAME,"RETURN POLLING WORK! BAD STATUS");

			  return;
		  }
		  
		  
		  	try{
		  		    ((GuardWatcherApp) this.getApplication()).getMyPollingHandler_O(name).count=((GuardWatcherApp) this.getApplication()).getMyPollingHandler_O(name).count+(POLLING_DELAY/1000);
			  		// MAX_POLLING_COUNT is treated as seconds, so with 125 polling stops on the
			  		// first tick more than 125000 ms after start; the int product overflows above
			  		// about 2.1 million.
			  		if(System.currentTimeMillis()>POLLING_START_TIME+(MAX_POLLING_COUNT*1000)){				
			  			((GuardWatcherApp) this.getApplication()).stopPolling_O(name);

					}else{
						doWakefulWork(intent);
					}
			        
			      }
		  	finally {
	        if (lock.isHeld()) {
				   Log.i(NAME,"[2]lock.release()");

	        }
	      }
	}
  
	/**
	 * Runs requestEvent on the main looper, so it may execute after onHandleIntent has returned;
	 * it rereads the name from the intent extras, not from the static field.
	 */
	public void doWakefulWork(final Intent intent){

		Handler mHandler = new Handler(getMainLooper());
		mHandler.post(new Runnable() {
		    @Override
		    public void run() {
		   
		      
		      Bundle pollingBundle=new Bundle();
		      Bundle insertBundle=intent.getExtras();

		      pollingBundle.putInt("event", 321);
				pollingBundle.putString("receiver", insertBundle.getString("name"));
		      
		      ObserverManager.getInstance(GCMPollingIntentService_O.this.getApplicationContext()).requestEvent(GCMPollingIntentService_O.this.getApplicationContext(),pollingBundle);
		      
		    }
		});
		
		
	}

}
