/*
 * Keeps one row per observer in the GCM content provider table. The row tracks pending push counts
 * per content type and a recent_list string of type names, each ending in ';', with the newest
 * first. putGCM records an arrival by incrementing the type's count, moving it to the front, and
 * optionally ringing or vibrating. excuteGCM and deleteGCM clear that type's count and remove it
 * from the list; excuteGCM also opens the viewer. Columns are read by position: 0 is the row id
 * used in updates, 1 is the observer, 2–5 are the counts, and 6 is recent_list. Instance fields
 * such as cv, the counts and recent_list are overwritten on each call of the shared instance.
 */
package com.raldero.guardwatcherguardian;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.database.GuardianDB;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;

public class GCMStackManager {

	Context mContext;
	GuardianManager mManager;
	ContentValues cv;
	/**
	 * Single shared instance; the context passed on first creation is the one its GuardianManager
	 * is obtained with, and later contexts are ignored.
	 */
	static GCMStackManager stack_instance=null;
	
	/**
	 * These values serve both as getPushType results and as cursor column positions of the
	 * matching count columns.
	 */
	public int PUSH_TYPE_VIDEO_LIST=2;
	public int PUSH_TYPE_AUDIO_LIST=3;
	public int PUSH_TYPE_PICTURE_LIST=4;
	public int PUSH_TYPE_LOCATION_LIST=5;
	
	int pushColoum=0;
	
	int video_count=0;
	int audio_count=0;
	int picture_count=0;
	int location_count=0;
	
	String recent_list=null;
	
	int DB_index=0;
	AlarmManager alarmM;
	
	public GCMStackManager(Context Ctx){
		mManager=GuardianManager.getInstance(Ctx);
	}
	
	public static GCMStackManager getInstance(Context Ctx){
		
		if(stack_instance == null)
			stack_instance = new GCMStackManager(Ctx);
		
		return stack_instance;
    	
		
	}
	
	
	/**
	 * Removes every observer's row.
	 */
	public void deleteAll(Context Ctx){
		
		Ctx.getContentResolver().delete(GuardianDB.GCM_URI, null, null);
	}

	/**
	 * Removes only the row whose observer column equals the given value.
	 */
	public void deleteSelect(Context Ctx,String email){
		
		Ctx.getContentResolver().delete(GuardianDB.GCM_URI, "observer=?", new String[]{email});
		
	}
	
	/**
	 * Returns the text before the first ';' in column 7 of the first matching row. If the column
	 * is null, or no row matches and reading throws, the result is null; an empty string yields
	 * "". The read value is also left in the recent_list field.
	 */
	public String getTopEvent(Context Ctx, String observer){

		//GCM DB Search
		Cursor c = null;
		
		try{
			c = Ctx.getContentResolver().query(GuardianDB.GCM_URI, null, "observer=?", new String[]{observer}, null);
			
			if(c!=null){
				c.moveToNext();
				try{
					recent_list = c.getString(PUSH_TYPE_LOCATION_LIST+2);
				}finally{
					c.close();
				}
				if(recent_list!=null){
					String[] result = recent_list.split(";");				
					return result[0] != null ? result[0] : null;
				}
			}
			return null;
			
		}catch(Exception e) {
			return null;
		}
		
	}

	/**
	 * Same as getTopEvent but on column 6, the recent_list column that putGCM writes, so
	 * "audio-list;video-list;" returns "audio-list", the newest type.
	 */
	public String getTopEvent2(Context Ctx, String observer){

		//GCM DB Search
		Cursor c = null;
		
		try{
			c = Ctx.getContentResolver().query(GuardianDB.GCM_URI, null, "observer=?", new String[]{observer}, null);
			
			if(c!=null){
				c.moveToNext();
				try{
					recent_list = c.getString(PUSH_TYPE_LOCATION_LIST+1);
				}finally{
					c.close();
				}
				if(recent_list!=null){
					String[] result = recent_list.split(";");				
					return result[0] != null ? result[0] : null;
				}
			}
			return null;
			
		}catch(Exception e) {
			return null;
		}
		
	}

	
	/**
	 * Builds entries of the form "observer;recent_list". The array is sized by row count, but rows
	 * with an empty list are skipped, so those slots stay null at the end; for example, 3 rows
	 * with one empty list give 2 entries and a trailing null.
	 */
	public String[] getGCM(Context Ctx){

		///GCM DB Search
				Cursor c = Ctx.getContentResolver().query(GuardianDB.GCM_URI, null, null, null, null);
				
				String[] result_array = new String[c.getCount()];
				int index=0;
				if(c!=null){
					try{
	          		 while(c.moveToNext()){
	          	         
	          			String observer = c.getString(1);
	          			String recent_gcm = c.getString(PUSH_TYPE_LOCATION_LIST+1);

	          			if(!TextUtils.isEmpty(recent_gcm))
	          				result_array[index++] = new String(observer + ";" + recent_gcm);
	          		}
					}finally{
						c.close();
					}
				}
				
	    return result_array;	
		
	}
	
	 
	
	/**
	 * Records one incoming push of type pushText for observer. With no row, it inserts one with
	 * count 1 and recent_list "type;". Otherwise it increments that type's count in the first
	 * matching row and moves the type to the front of recent_list.
	 */
	public void putGCM(Context Ctx,String observer,String pushText,boolean isCancelRing){
		
		cv=new ContentValues();
		
		//GCM DB Search
		Cursor c = Ctx.getContentResolver().query(GuardianDB.GCM_URI, null, "observer=?", new String[]{observer}, null);
		
		getGCM(Ctx);
		// An unrecognised type gives 0, so no count column is written, but recent_list still gains
		// the text.
		pushColoum=getPushType(pushText);
		
		if(c.getCount()==0){ //If !search Put GCM
			
		    cv.put("observer",observer);   
		    cv.put("recent_list",pushText+";");
		    
		    if(pushColoum == PUSH_TYPE_VIDEO_LIST){
		    	cv.put("video_list",1);
		    }else if(pushColoum == PUSH_TYPE_AUDIO_LIST){
		    	cv.put("audio_list",1);
		    }else if(pushColoum == PUSH_TYPE_PICTURE_LIST){
		    	cv.put("picture_list",1);
		    }else if(pushColoum == PUSH_TYPE_LOCATION_LIST){
		    	cv.put("location_list",1);
		    }
		    
			Ctx.getContentResolver().insert(GuardianDB.GCM_URI,  cv);
		}else{ 
			
			//IF DB have GCM DATA  ,  Update DATA
			if(c!=null){
				// Only the first matching row is read and updated, by its id from column 0.
				c.moveToNext();
		    
				video_count=c.getInt(PUSH_TYPE_VIDEO_LIST);
				audio_count=c.getInt(PUSH_TYPE_AUDIO_LIST);
				picture_count=c.getInt(PUSH_TYPE_PICTURE_LIST);
				location_count=c.getInt(PUSH_TYPE_LOCATION_LIST);
				recent_list = c.getString(PUSH_TYPE_LOCATION_LIST+1);
				DB_index = c.getInt(0);
				
				Log.i("GCMStack", "video_count : "+video_count );
				Log.i("GCMStack", "audio_count : "+audio_count );
				Log.i("GCMStack", "picture_count : "+picture_count );
				Log.i("GCMStack", "location_count : "+location_count );
				Log.i("GCMStack", "recent_list : "+recent_list );
				
				cv.put("observer",observer);
				if(pushColoum == PUSH_TYPE_VIDEO_LIST){
					video_count++;
			    	cv.put("video_list",video_count);
			    }else if(pushColoum == PUSH_TYPE_AUDIO_LIST){
			    	audio_count++;
			    	cv.put("audio_list",audio_count);
			    }else if(pushColoum == PUSH_TYPE_PICTURE_LIST){
			    	picture_count++;
			    	cv.put("picture_list",picture_count);
			    }else if(pushColoum == PUSH_TYPE_LOCATION_LIST){
			    	location_count++;
			    	cv.put("location_list",location_count);
			    }
				
				cv.put("recent_list",convertRecentList(recent_list,pushText,true));
			
				Ctx.getContentResolver().update(GuardianDB.GCM_URI,  cv, "_id=?", new String[]{String.valueOf(DB_index)});

			}
		}
		
		if(c!=null){
			c.close();
		}
		
		Log.i("Guardian_GCM","GCM StackManager PutGCM");
		
		alarmM = (AlarmManager)Ctx.getSystemService(Context.ALARM_SERVICE);
		
		// The audible or vibrating alert is skipped when the caller passes isCancelRing as true.
		if(!isCancelRing){
			Log.e("[dev_log]","0-7");
			alarmgcmMsg(Ctx);	
		 }
	
	}
	
	//GCM DATA Push - > ? -> Case : Recenet_list have observer and type GCM
	public void excuteGCM(Context Ctx,String observer,String pushText){
		
		 cv=new ContentValues();
		 pushColoum=getPushType(pushText);
		
		 Cursor c = Ctx.getContentResolver().query(GuardianDB.GCM_URI, null, "observer=?", new String[]{observer}, null);
		 
		 
		 // pushText must be non-null. Video and audio lists only open the viewer and store
		 // last_view_list; their counts and recent_list are left as they are.
		 if(pushText.equals("video-list")||pushText.equals("audio-list")){
			 
			 mManager.onStartViewer(Ctx,pushText,observer,"push_call");

			 if(c!=null){
				 if(c.getCount() != 0){
					 c.moveToNext();
					 DB_index = c.getInt(0);
					 cv.put("last_view_list",pushText);
					 Ctx.getContentResolver().update(GuardianDB.GCM_URI,  cv, "_id=?", new String[]{String.valueOf(DB_index)});
				 }
			 }
			 
			if(c!=null){
				c.close();
			}
			
		 }else{
			 
			 
		    
		 // For other types, the count is reset to 0, the type is removed from recent_list, and
		 // last_view_list is set before the viewer opens.
		 if(c!=null&&c.getCount() != 0){
			c.moveToNext();
		    
			video_count=c.getInt(PUSH_TYPE_VIDEO_LIST);
			audio_count=c.getInt(PUSH_TYPE_AUDIO_LIST);
			picture_count=c.getInt(PUSH_TYPE_PICTURE_LIST);
			location_count=c.getInt(PUSH_TYPE_LOCATION_LIST);
			recent_list = c.getString(PUSH_TYPE_LOCATION_LIST+1);
			DB_index = c.getInt(0);
			
			if(pushColoum == PUSH_TYPE_VIDEO_LIST){
				video_count=0;
			    cv.put("video_list",0);
			}else if(pushColoum == PUSH_TYPE_AUDIO_LIST){
				audio_count=0;
				cv.put("audio_list",0);
			}else if(pushColoum == PUSH_TYPE_PICTURE_LIST){
				picture_count=0;
				cv.put("picture_list",0);
			}else if(pushColoum == PUSH_TYPE_LOCATION_LIST){
				location_count=0;
				cv.put("location_list",0);
			}
			 
			cv.put("observer",observer);
			cv.put("recent_list",convertRecentList(recent_list,pushText,false));
			cv.put("last_view_list",pushText);
			
			Ctx.getContentResolver().update(GuardianDB.GCM_URI,  cv, "_id=?", new String[]{String.valueOf(DB_index)});
			
			
		}
		if(c!=null){
			c.close();
		}
		 Log.i("Guardian_GCM","GCM StackManager ExcuteGCM");
		 mManager.onStartViewer(Ctx,pushText,observer,"push_call");
		}
	}
	
	//Push GCM Delete Call Method!! - > GCM Recent_list - > table -> delete
	public void deleteGCM(Context Ctx,String observer,String pushText){
		
		
		cv=new ContentValues();
		pushColoum=getPushType(pushText);
		
		Cursor c = Ctx.getContentResolver().query(GuardianDB.GCM_URI, null, "observer=?", new String[]{observer}, null);
				
		//IF DB have GCM DATA  , Remove One DATA
		if(c!=null&&c.getCount() != 0){
			c.moveToNext();
		    
			video_count=c.getInt(PUSH_TYPE_VIDEO_LIST);
			audio_count=c.getInt(PUSH_TYPE_AUDIO_LIST);
			picture_count=c.getInt(PUSH_TYPE_PICTURE_LIST);
			location_count=c.getInt(PUSH_TYPE_LOCATION_LIST);
			recent_list = c.getString(PUSH_TYPE_LOCATION_LIST+1);
			DB_index = c.getInt(0);
			
			if(pushColoum == PUSH_TYPE_VIDEO_LIST){
				video_count=0;
			    cv.put("video_list",0);
			}else if(pushColoum == PUSH_TYPE_AUDIO_LIST){
				audio_count=0;
				cv.put("audio_list",0);
			}else if(pushColoum == PUSH_TYPE_PICTURE_LIST){
				picture_count=0;
				cv.put("picture_list",0);
			}else if(pushColoum == PUSH_TYPE_LOCATION_LIST){
				location_count=0;
				cv.put("location_list",0);
			}
			 
			cv.put("observer",observer);
			cv.put("recent_list",convertRecentList(recent_list,pushText,false));

			Ctx.getContentResolver().update(GuardianDB.GCM_URI,  cv, "_id=?", new String[]{String.valueOf(DB_index)});
		}
		
		if(c!=null){
			c.close();
		}
		
	}
	
	/**
	 * Input must be non-null; the result doubles as a column index, and 0 means no count column
	 * applies.
	 */
	public int getPushType(String input){
		
		if(input.equals("video-list"))
			return 2;
		else if(input.equals("audio-list"))
			return 3;
		else if(input.equals("picture-list"))
			return 4;
		else if(input.equals("location-list"))
			return 5;	
		else
			return 0;
	} 
	
	/**
	 * Adding puts pushText first and removes any earlier copy: "audio-list;video-list;" plus video
	 * gives "video-list;audio-list;". Removing gives "audio-list;", and removing the last entry
	 * leaves "", not null. The check is a regex substring match, and pushText is used unescaped as
	 * a pattern.
	 */
	public String convertRecentList(String recent_list,String pushText,boolean add){
		
		if(recent_list==null){
			 recent_list = pushText + ";";
		}else{
			
			 if(recent_list.matches(".*"+pushText+".*")){//CONTAINS
			    	if(add){
			    		recent_list = pushText+";" +recent_list.replaceAll(pushText+";","");
			    	}else{
			    		recent_list = recent_list.replaceAll(pushText+";","");
			    	}
			 }else{
						if(add){
							recent_list = pushText + ";" + recent_list ;//DIFFRENT = add
						}
			 }
		}
		
		return recent_list;
		
	}
	
	/**
	 * With the ringer silent nothing happens. In vibrate mode it vibrates for 1 s if the vibrate
	 * or auto preference is on. In normal mode it vibrates if the vibrate preference is on and
	 * plays the default notification sound if the bell or auto preference is on; the
	 * GuardWatcherApp constants are the preference defaults.
	 */
	private void alarmgcmMsg(Context context) {
		
		SharedPreferences mPreferences = context.getSharedPreferences( "GuardianPrefs", Context.MODE_PRIVATE);
		
		AudioManager audioMng =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		switch(audioMng.getRingerMode()){
	    case AudioManager.RINGER_MODE_SILENT:
	        break;
	    case AudioManager.RINGER_MODE_VIBRATE:
	    	if (mPreferences.getBoolean("viberate_alarm_check",	GuardWatcherApp.NOTI_ALARM_VIBRATE)||mPreferences.getBoolean("auto_alarm_check",	GuardWatcherApp.NOTI_ALARM_AUTO))
	    		vibe.vibrate(1000);
	        break;
	    case AudioManager.RINGER_MODE_NORMAL:
	    	if (mPreferences.getBoolean("viberate_alarm_check",	GuardWatcherApp.NOTI_ALARM_VIBRATE))
	    		vibe.vibrate(1000);
	    	if (mPreferences.getBoolean("bell_alarm_check",	GuardWatcherApp.NOTI_ALARM_BELL)||mPreferences.getBoolean("auto_alarm_check",	GuardWatcherApp.NOTI_ALARM_AUTO))
	    	{
				Ringtone mRing = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
				try {
					mRing.play();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

	        break;
		}


	}
}
