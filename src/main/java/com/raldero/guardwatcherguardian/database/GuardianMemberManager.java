/*
 * Reads and writes per-email member rows through the content resolver at GuardianDB.MEMBER_URI:
 * picture bytes and name, the latest location with its timestamp, address and accuracy. Each
 * method runs its own query by email and reads columns by position, so every getter and setter
 * depends on the same column order of the member table. Writers that change an existing row first
 * copy its column-0 id into the shared DB_index field and then update by "_id". Location writes go
 * through isLocationUpdateEnabled, which lets a timestamp replace the stored one only when it
 * parses and is strictly later.
 */
package com.raldero.guardwatcherguardian.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuardianMemberManager {
	public static final String TAG = "GuardianMemberManager";
	
	Context mContext;	
	/**
	 * Id of the row a writer last looked up. It is set from column 0 just before each update by
	 * "_id", and all methods of the single instance share it.
	 */
	int DB_index = 0;
	//singleton
	static GuardianMemberManager stack_instance;
	GuardianManager mManager;
	

	public GuardianMemberManager(Context Ctx){
		mManager = GuardianManager.getInstance(Ctx);
	}
	
	/**
	 * Creates the instance on the first call with the given context and returns that same instance
	 * afterwards, so contexts passed on later calls are ignored.
	 */
	public static GuardianMemberManager getInstance(Context Ctx){
    	if(stack_instance == null){
    		stack_instance = new GuardianMemberManager(Ctx);
    	}
    	
    	return stack_instance;
    }
	
	public void deleteAll(Context Ctx){
		Log.i(TAG, "deleteAll ");
		Ctx.getContentResolver().delete(GuardianDB.MEMBER_URI, null, null);
	}	
	
	/**
	 * Removes every row whose email column equals the argument, which is bound as a selection
	 * argument rather than spliced into the SQL.
	 */
	public void deleteSelect(Context Ctx, String email){
		Log.i(TAG, "deleteSelect EMAIL ["+ email + "]");
		Ctx.getContentResolver().delete(GuardianDB.MEMBER_URI,
				"email=?",
				new String[]{email} );
	}	
	
	/**
	 * Inserts a row when none matches email and otherwise updates the existing one. On an update
	 * the picture is written whenever a bitmap is given, but location, timestamp, address and
	 * accuracy change only when isLocationUpdateEnabled accepts the new timestamp.
	 */
	public void setMember(Context Ctx, String email, String location, String timestamp, String address, String accuracy, String img_name, Bitmap img_bitmap){
		
		Log.i(TAG, "SETMEMBER EMAIL : " + email);
		Log.i(TAG, "SETMEMBER location : " + location);
		Log.i(TAG, "SETMEMBER timestamp : " + timestamp);
		Log.i(TAG, "SETMEMBER img_name : " + img_name);
		Log.i(TAG, "SETMEMBER img_bitmap : " + img_bitmap);
		Log.i(TAG, "SETMEMBER address ["+address + "]");
		Log.i(TAG, "SETMEMBER accuracy : " + accuracy);
				
		ContentValues cv = new ContentValues();				
		byte[] img = null;
		Cursor c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);				
				
		if(img_bitmap != null)
			img = GuardWatcherUtil.bitmapToByteArray(img_bitmap);
				
		//Insert or Update	
		if(c.getCount() == 0 ){
			// For a new row the address is put as an explicit null when absent, so cv is never
			// empty here and the insert below always runs, even when email is null.
			Log.i(TAG, "[SetMember]First insert email: " + email + ",[" + address + "]");	
			if(email !=null) cv.put("email", email);
			
			if(img_bitmap != null) {					
				img = GuardWatcherUtil.bitmapToByteArray(img_bitmap);
				cv.put("profile_picture", img);
				if(img_name != null) cv.put("profile_picture_name", img_name);
			}
			
			if(location != null)  cv.put("recent_location", location);
			if(timestamp != null) cv.put("time_stamp", timestamp);
			if(address != null)   
				cv.put("location_address", address);
			else
				cv.putNull("location_address");
			
			if(accuracy !=null) cv.put("accuracy", accuracy);
			if(cv.size() > 0){
				Ctx.getContentResolver().insert(GuardianDB.MEMBER_URI, cv);
			}	
		}
		else{
			
			// On an existing row, a call that carries only address or accuracy stops here without
			// writing, because those fields are saved only together with a location change.
			if(location == null && timestamp == null && img_name == null && img_bitmap == null){
				//Nothing
				if(c != null) c.close();
				return;
			}
			Log.i(TAG, "[SetMember]Update email: " + email + ",[" + address + "]");
			//location update
			c.moveToFirst();			
			Log.i(TAG, "############# " + c.getString(1));
			// Column 0 is taken as the row id for the update by "_id" below.
			DB_index = c.getInt(0);	
									
			if(img_bitmap != null && img != null) {					
				cv.put("profile_picture", img);
				if(img_name != null) cv.put("profile_picture_name", img_name);
			}
			
			if(isLocationUpdateEnabled(Ctx, email, timestamp)){
				Log.i(TAG, "[SetMember]Location update: " + email);
				
				if(location != null)  cv.put("recent_location", location);
				if(timestamp != null) cv.put("time_stamp", timestamp);
				
				// Unlike the insert path, the strings "null" and "0" are stored here as SQL NULL,
				// for both address and accuracy.
				if(address != null && address.equals("null") == false && address.equals("0") == false)   
					cv.put("location_address", address);
				else 
					cv.putNull("location_address");
				
				if(accuracy != null && accuracy.equals("null") == false && accuracy.equals("0") == false)
					cv.put("accuracy", accuracy);
				else 
					cv.putNull("accuracy");
			}
									
			// cv is empty when no bitmap was given and the timestamp was not newer, and then no
			// update is issued.
			if(cv.size() > 0)
				Ctx.getContentResolver().update(GuardianDB.MEMBER_URI, cv, "_id=?", new String []{String.valueOf(DB_index)});				
		}
		if(c != null) c.close();
		
	}
	
	public void setMemberInitLocation(Context Ctx, String email) {
		Log.i(TAG, "setMemberInit : " + email);
		
		ContentValues cv = new ContentValues();				
		Cursor c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		if(c.getCount() == 0 ){
			Log.i(TAG, "setMemberInitLocation is skipped");
		}
		else{
			Log.i(TAG, "setMemberInitLocation do it");
			//location update
			c.moveToFirst();					
			DB_index = c.getInt(0);	
						
			// All four location columns are cleared, so cv always holds four entries and the
			// update runs whenever a row for email exists. With no row nothing is written.
			cv.putNull("recent_location");
			cv.putNull("time_stamp");
			cv.putNull("location_address");
			cv.putNull("accuracy");			
			
			if(cv.size() > 0)
				Ctx.getContentResolver().update(GuardianDB.MEMBER_URI, cv, "_id=?", new String []{String.valueOf(DB_index)});
		}
		if(c != null) c.close();

		
	}
	
	public Bitmap getMember_picture(Context Ctx, String email) {
		Cursor c = null;
		Bitmap profile_picture = null;
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);

		if(c!=null && c.moveToFirst()){
			// Column 4 is read as the picture bytes. A null blob, or bytes that BitmapFactory
			// cannot decode, leaves the result null.
			byte[] data = c.getBlob(4);
			if(data != null){
				profile_picture = BitmapFactory.decodeByteArray(data, 0, data.length);
			}		
		}
		
		if(c != null) {
			c.close();
		}
		
		Log.i(TAG, "getMember_picture : " + profile_picture);
		return profile_picture;
	}
	
	public String getMember_picturename(Context Ctx, String email) {
		Cursor c = null;
		String picturename = null;
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		if(c!=null && c.moveToFirst()){		
			// Column 5 is read as the picture name. The result is null when no row matches.
			picturename = c.getString(5);					
		}
		if(c != null) c.close();
		
		return picturename;
	}
	
	public String getMember_location(Context Ctx, String email) {
		Cursor c = null;
		String recent_location = null;
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		if(c!=null && c.moveToFirst()){		
			recent_location = c.getString(2);					
		}
		if(c != null) c.close();
		
		return recent_location;
	}
	
	public String getMember_timestamp(Context Ctx, String email) {
		Cursor c = null;
		String timestamp = null;
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		if(c!=null && c.moveToFirst()){		
			// Column 3 is the same string that isLocationUpdateEnabled parses and compares.
			timestamp = c.getString(3);					
		}		
		if(c != null) c.close();
		
		return timestamp;
	}
	
	/**
	 * Returns true only when time_stamp parses as yyyy-MM-dd HH:mm:ss and the stored stamp for
	 * email is null, empty, missing or strictly earlier. A null or unparsable input, an unparsable
	 * stored value, or an equal or later stored value all give false. Example: stored 10:00:00 and
	 * new 10:00:01 on the same day give compare < 0 and true, while the same stamp twice gives 0
	 * and false.
	 */
	public boolean isLocationUpdateEnabled(Context Ctx, String email, String time_stamp) {
		Date tempDate;
		Cursor c = null;
		String saved_timestamp = null;
		int compare;
		Log.i(TAG, "DB REQUEST isLocationUpdateEnabled time_stamp: " + time_stamp);
		
		
		if(time_stamp == null){
			Log.i(TAG, "isLocationUpdateEnabled  = time_stamp IS NULL!!!");
			return false;
		}
		
		// A new formatter is built on every call, since SimpleDateFormat is not thread-safe and a
		// shared one would need locking.
		DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		try {
			tempDate = sdFormat.parse(time_stamp);
			
		} catch (ParseException e) {				
			e.printStackTrace();
			return false;
		}
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);

		if(c!=null && c.moveToFirst()){		
			saved_timestamp = c.getString(3);					
		}
		
		if(c != null) c.close();
		
		if(saved_timestamp == null || saved_timestamp.equals("")){
			return true;
		}
		else{
			
			Date tempDate_origin;
			try {
				tempDate_origin = sdFormat.parse(saved_timestamp);
				
				if(tempDate_origin == null || tempDate == null)
					return false;
			} catch (ParseException e) {				
				e.printStackTrace();
				return false;
			}
						
			// only a strictly newer timestamp than the stored one allows an update
			compare = tempDate_origin.compareTo(tempDate);
			
			if(compare > 0)
				return false;
			else if(compare < 0) 
				return true;
			else
				return false;
			
		}		
	}
	
	/**
	 * Decides whether the picture at profile_server_path should be taken by comparing the numeric
	 * stamp derived from it with the one derived from the stored value in column 5. Any difference
	 * returns true, not only a later stamp. No stored value, or one that yields no stamp, also
	 * returns true. Example: new 200 and stored 100 give true, while both 100 give false. A stamp
	 * that is not a decimal long makes Long.parseLong throw NumberFormatException out of this
	 * method.
	 */
	public boolean isProfile_photo_UpdateEnabled(Context Ctx, String email, String profile_server_path) {
		Cursor c = null;
		
		Log.i(TAG, "DB REQUEST isProfile_photo_UpdateEnabled profile_server_path: " + profile_server_path);
		if(profile_server_path == null || profile_server_path.equals("")){
			return false;
		}
		else{
			String timestamp = GuardWatcherUtil.convertProfileServerPathToTimestamp(profile_server_path);
			
			if(timestamp == null) {
				Log.i(TAG, "DB REQUEST isProfile_photo_UpdateEnabled timestamp is null ");
				return false;
			}else{
				String old_timestamp = null;
				c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);

				if(c!=null && c.moveToFirst()){		
					old_timestamp = c.getString(5);
					Log.i(TAG, "DB REQUEST isProfile_photo_UpdateEnabled OLD DB PATH: " + old_timestamp);
				}
				
				if(c != null) c.close();
								
				if(old_timestamp == null || old_timestamp.equals(""))
					return true;
				else {
						
					old_timestamp = GuardWatcherUtil.convertProfileServerPathToTimestamp(old_timestamp);	
					
					if(old_timestamp == null){
						Log.i(TAG, "DB REQUEST isProfile_photo_UpdateEnabled old_timestamp is null ");
						return true;
					}else{
						if(Long.parseLong(timestamp) != Long.parseLong(old_timestamp))
							return true;
						else 
							return false;
					}
				}
				
			}
		}		
		
	}
	
	/**
	 * Clears the picture bytes and name of the row for email. The cursor is closed before the
	 * update, and with no matching row nothing is written.
	 */
	public void deleteMemberPicture(Context Ctx, String email) {
		ContentValues cv = new ContentValues();				
		Cursor c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		
		if(c!=null && c.moveToFirst()) {
			Log.i(TAG, "############# " + c.getString(1));
			DB_index = c.getInt(0);	
		
			if(c != null) c.close();
		
			cv.putNull("profile_picture");
			cv.putNull("profile_picture_name");					
			Ctx.getContentResolver().update(GuardianDB.MEMBER_URI, cv, "_id=?", new String []{String.valueOf(DB_index)});
		} else if(c != null) {
			c.close();
		}
	}
	/**
	 * Works like setMember but without a picture or accuracy. A new row always gets email and an
	 * address value, so the insert runs even when location and timestamp are null.
	 */
	public boolean setLocationSet(Context mContext, String email, String timestamp, String location, String address){
		
		// Returns true even when the location was not newer.
		ContentValues cv = new ContentValues();		
		Cursor c = null;
		
		c = mContext.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		
		Log.d(TAG, "setLocationSet : email[" + email + "],address[" + address+"]" );
		if(c.getCount() == 0 ){	    	
	    	cv.put("email", email);	
	    	if(location !=null) cv.put("recent_location", location);
	    	if(timestamp !=null) cv.put("time_stamp", timestamp);
	    	
	    	if(address !=null ) 
	    		cv.put("location_address", address);
	    	else
	    		cv.putNull("location_address");
	    	
			if(cv.size() > 0)
				mContext.getContentResolver().insert(GuardianDB.MEMBER_URI, cv); 	
		}
		else{
			c.moveToFirst();
			
			Log.i(TAG, "############# " + c.getString(1));
			DB_index = c.getInt(0);

			// An existing row changes only for a strictly newer timestamp. Otherwise cv stays
			// empty and no update is issued.
			if(isLocationUpdateEnabled(mContext, email, timestamp) ){
				if(location !=null) cv.put("recent_location", location);
		    	if(timestamp !=null) cv.put("time_stamp", timestamp);		    		    	
		    	
		    	if(address !=null ) 
		    		cv.put("location_address", address);
		    	else
		    		cv.putNull("location_address");
			}
							
			if(cv.size() > 0)
			mContext.getContentResolver().update(GuardianDB.MEMBER_URI, cv, "_id=?", new String []{String.valueOf(DB_index)});
		}
		
	
		if(c != null) c.close();
				
		return true;		
	}
	
	/**
	 * Overwrites only the address of an existing row, where a null address clears it, and does no
	 * timestamp check. Returns false and writes nothing when no row matches email.
	 */
	public boolean setLocationAddress(Context mContext, String email, String address) {
		
		ContentValues cv = new ContentValues();		
		Cursor c = null;		
		
		boolean result = false;
		
		c = mContext.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		
		if(c.getCount() == 0 ){
			Log.d(TAG, "setLocationAddress not exist:" + email);
		}
		else{
			c.moveToFirst();
			DB_index = c.getInt(0);
			
			Log.d(TAG, "setLocationAddress exist[" + email + "],[" + address + "]");
			if(address !=null ) 
	    		cv.put("location_address", address);
	    	else
	    		cv.putNull("location_address");
	    	
			if(cv.size() > 0)
			mContext.getContentResolver().update(GuardianDB.MEMBER_URI, cv, "_id=?", new String []{String.valueOf(DB_index)});
			
			result = true;
		}
		
	
		if(c != null) c.close();
				
		return result;
		
	}
	
	
	public String getMember_address(Context Ctx, String email) {
		Cursor c = null;
		String address = null;
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		if(c!=null && c.moveToFirst()){		
			// Column 7 is read as the address, and column 8 in getMember_accuracy as the accuracy.
			// Both come back null for a missing row or a stored SQL NULL.
			address = c.getString(7);					
		}		
		if(c != null) c.close();
		Log.d(TAG, "getMember_address ["+email+"],[" +address+"]");
		return address;
	}
	
	public String getMember_accuracy(Context Ctx, String email) {
		Cursor c = null;
		String accuracy = null;
		
		c = Ctx.getContentResolver().query(GuardianDB.MEMBER_URI, null, "email=?", new String[] {email}, null);
		if(c!=null && c.moveToFirst()){		
			accuracy = c.getString(8);					
		}		
		if(c != null) c.close();

		return accuracy;
	}
}
