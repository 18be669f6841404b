/*
 * Receives the GCM delete action and alerts the user based on the ringer mode alone, without
 * checking preferences. If the named observer exists and is not live, it clears that content
 * type's pending count and recent-list entry through GCMStackManager.deleteGCM. It then broadcasts
 * SET_OBSERVER_LIST so listeners can refresh the observer list. Live observers keep their pending
 * data untouched.
 */
package com.raldero.guardwatcherguardian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;

public class GCMeventGarbagecollector extends BroadcastReceiver {

	/**
	 * Hold the values of the most recently received intent.
	 */
	String type = null;
	String observer = null;

	/**
	 * RESET PUSH&NOTIFICATION LIST, FOR MANUAL CANCELL
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals("com.raldero.guardwatcherguardian.GCM_DELETE_EVENT")){

			AudioManager audioMng =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			switch(audioMng.getRingerMode()){
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				vibe.vibrate(1000);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Ringtone mRing = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
				try {
					mRing.play();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			}

			type = intent.getStringExtra("content_type");
			observer = intent.getStringExtra("observer_list");

			// The content_type extra must be present, since equals is called on it directly.
			if (type.equals("video-list")) {
				context.getResources().getString(R.string.video);
			} else if (type.equals("audio-list")) {
				context.getResources().getString(R.string.voice);
			} else if (type.equals("picture-list")) {
				context.getResources().getString(R.string.picture);
			} else if (type.equals("location-list")) {
				context.getResources().getString(R.string.location);
			}
			
			// Unknown observers end handling here, after the alert has already played.
			if(GuardWatcherUtil.getObserverItem(context, observer)==null)
				return;
			
			if(!GuardWatcherUtil.getObserverItem(context, observer).isLive()){
				
				//Remove GCM DB DATA
				GCMStackManager.getInstance(context).deleteGCM(context,observer,type);
				
				Intent brintent = new Intent();
				brintent.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
				context.sendBroadcast(brintent);
			}

		}

	}



}
