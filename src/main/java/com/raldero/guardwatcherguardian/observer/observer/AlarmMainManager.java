/*
 * Cleans up alarm rows in bulk. One path cancels the scheduled alarms of every row that is on and
 * then empties the alarm table. The other removes one guardian email from each row's
 * semicolon-delimited guardian list. deleteAlarmMember fills the parallel arrays alarmDBIndex and
 * alarmEmail and sets checkCount, then calls changeAlarmMember to write the edited lists back, so
 * changeAlarmMember relies on those fields already being filled.
 */
package com.raldero.guardwatcherguardian.observer.observer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;

public class AlarmMainManager {
	private Context mContext;
	private String[] alarmEmail ;
	private int[] alarmDBIndex ;
	private int checkCount = 0;

	public static final String TAG = "jsdebug.AlarmMainManager";

	public AlarmMainManager(Context context){
		this.mContext = context;
	}

	public void deleteAlarmMainDB(){
		Log.i(TAG, "deleteAlarmMainDB() function START Alarm db table delete~~~");

		// Only rows stored as on are read, and each one's service id is cancelled before the table
		// is deleted below.
		Cursor c = mContext.getContentResolver().query(ObserverDB.ALARM_URI, null, "alarm_onoff=?", new String[]{String.valueOf("on")}, null);
		if(c != null){
			try{
				while(c.moveToNext()) {
					String service_id = c.getString(0);  /* CLOUMID 0 alarm_service_id */
					Log.i(TAG, "deleteAlarmMainDB() delete index = "+ service_id);
					((GuardWatcherApp)(mContext.getApplicationContext())).cancelReservationAlarms(service_id);
				}
			}finally{
				// The finally block closes the cursor even if a cancel call throws.
				c.close();
			}
		}

		// alarm db table all delete
		mContext.getContentResolver().delete(ObserverDB.ALARM_URI, null, null);

	}
	public void deleteAlarmMember(String email){
		Log.i(TAG,"deleteAlarmMember() member delete => email["+email+"]");

		if( email != null ) {
			Cursor c = mContext.getContentResolver().query(ObserverDB.ALARM_URI, null, null, null, null);

			if( c != null ) {
				// Both arrays are sized to the full row count, but only matching rows fill them,
				// packed from index 0; the remaining slots stay 0 and null.
				alarmDBIndex = new int[(c.getCount())];				//DB안의 AlarmCount수 만큼 int배열생성
				alarmEmail = new String[(c.getCount())];			//DB안의 AlarmMember가 삭제된 후 수정되는 AlarmMemberList가 저장되는 배열 

				int i=0;											//alarmMemberEmail배열인덱스로 이용 

				while(c.moveToNext()) {
					String alarmMemberEmail = c.getString(6);  /* CLOUMID 6 alarm_guardian_list */
					Log.v(TAG, "deleteAlarmMember(i:"+i+")  alarmMemberEmail["+alarmMemberEmail+"]");
					// Prefixing ';' lets the first entry match the same ';email;' pattern as the
					// others, and an entry matches only when a ';' follows it. Example: list
					// "a;b;" and email "b" give ";a;b;", replace yields ";a;", and substring(1)
					// stores "a;".
					String delimitedList = ";" + alarmMemberEmail;

					//삭제할 email이 alarmMemberEmail 안에 존재한다면 
					if(delimitedList.contains(";"+email+";")){
						alarmDBIndex[i] = c.getInt(0); //CLOUMID 0 alarm_index
						alarmEmail[i] = (delimitedList.replace(";"+email+";", ";").substring(1));
						Log.w(TAG, "deleteAlarmMember(i:"+i+") alarmDBIndex["+alarmDBIndex[i]+"] alarmEmail["+alarmEmail[i]+"]");
						i++;
						// After the loop, checkCount equals the number of matched rows.
						checkCount = i;
					}

				}

				c.close();
			}

			changeAlarmMember(); //AlarmMemberList변경에 따른 DB업데이트 실행 
		}
	}
	public void changeAlarmMember(){

		int i=0;

		// Filled entries sit at the start of the arrays, so during updates the loop position and i
		// stay equal and each index pairs with its own edited list. Once a null entry is reached,
		// i stops advancing and no further rows are written.
		for(int index : alarmDBIndex ){
			Log.v(TAG,"changeAlarmMember(checkCount:"+checkCount+" i:"+i+")");
			if(alarmEmail[i] != null ){
				Log.v(TAG,"changeAlarmMember(AlarmEmail != null is true #01)");
			}else{
				Log.v(TAG,"changeAlarmMember(AlarmEmail != null is false #02)");
			}

			//AlarmEmail이 null이 아니고 checkCount(변경된 AlarmEmail 수)가 0보다 클 경우 
			if(alarmEmail[i] != null && checkCount > 0){
				Log.v(TAG,"changeAlarmMember(checkCount:"+checkCount+" i:"+i+") Index["+index+"] AlarmEmail["+alarmEmail[i]+"]");
				//db Index와 변경된 AlarmMemberList로 DB업데이트 실행 
				ContentValues alarmCV = new ContentValues();
				alarmCV.put("alarm_guardian_list", alarmEmail[i]);
				// Writes the edited guardian list to the row whose _id is the stored index.
				mContext.getContentResolver().update(ObserverDB.ALARM_URI, alarmCV, "_id=?", new String[]{String.valueOf(index)});	

				i++;
			}

		}
	}
}
