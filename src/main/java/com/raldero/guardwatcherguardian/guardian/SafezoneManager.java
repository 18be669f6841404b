/*
 * Keeps the safezone table behind ObserverDB.SAFEZONE_URI in step with member changes and remote
 * requests, always through the content resolver. Removing a member by email takes two steps:
 * deleteSafezoneMember(name, email) scans every row, strips that email from each
 * semicolon-separated email list and records the touched rows in the shared arrays, then
 * changeSafezoneMember writes the shortened lists back or deletes rows left with no email.
 * AddSafezoneFromRemoteRequest inserts a row whose member list is "|Remote Setting|" plus the
 * requester's email, and safezoneRemoteSettingResultResponse parses that form back out to address
 * a result event. Requests and results leave as Bundles through GuardianManager.requestEvent.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.StringTokenizer;

public class SafezoneManager {

    public final static String TAG = "SafezoneManager";
    
    private Context mContext;

    private GuardianManager mManager;

    /**
     * Set to the number of matches during a deleteSafezoneMember scan; changeSafezoneMember does
     * no work for any slot while it is zero.
     */
    private int checkCount = 0;
    /**
     * Parallel arrays sized to the table's row count by each scan. Matches are packed from slot 0,
     * so slots after the last match keep 0 or null and are skipped by changeSafezoneMember.
     */
    private int[] safezoneDBIndex;
    private String[] safezoneName;
    private String[] safezoneEmail;

    public SafezoneManager(Context context) {
        mContext = context;

        mManager = GuardianManager.getInstance(mContext);
    }
    
    public void deleteSafezoneDB() {
        Log.i(TAG, "deleteSafezoneDB() function START safezone db table delete~~~");
        mContext.getContentResolver().delete(ObserverDB.SAFEZONE_URI, null, null);
    }
    
    /**
     * First half of removing a member: only records edits in the shared arrays, then hands them to
     * changeSafezoneMember, which touches the database.
     */
    public void deleteSafezoneMember(String name, String email) {
        Log.i(TAG, "deleteSafezoneMember() member delete => name[" + name + "] email[" + email + "]");

        // Returns before querying, so changeSafezoneMember is not run for null input.
        if (email == null || name == null)
            return;

        int i = 0;
        
        Cursor c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, null, null, null);
        
        if (c != null) {
            
            safezoneDBIndex = new int[c.getCount()];
            safezoneName = new String[c.getCount()];
            safezoneEmail = new String[c.getCount()];
            
            while(c.moveToNext()) {
                // Reads columns 6 and 7 of the full-projection row; column 7 is the
                // semicolon-terminated email list that is edited below.
                String safezoneMemberName = c.getString(5+1);
                String safezoneMemberEmail = c.getString(6+1);

                Log.v(TAG, "deleteSafezoneMember(i:" + i +") safezoneMemberName["+safezoneMemberName+"] " +
                        "safezoneMemberEmail["+safezoneMemberEmail+"]");

                // Whole entries only: "a@x.com" is not found in "ba@x.com;".
                if ((";" + safezoneMemberEmail).contains(";" + email + ";") == true) {
                    // Column 0 is the row key later used in the "_id=?" update or delete.
                    safezoneDBIndex[i] = c.getInt(0);
                    
                    safezoneEmail[i] = (";" + safezoneMemberEmail).replace(";" + email + ";", ";").substring(1);
                    
                    Log.w(TAG, "deleteSafezoneMember(i:" + i +") safezoneDBIndex["+safezoneDBIndex[i]+"] " +
                            "safezoneName["+safezoneName[i]+"] safezoneEmail["+safezoneEmail[i]+"]");
                    i++;
                    checkCount = i;
                }
            }
            c.close();
        }
        // Applies the recorded edits; without this call the scan changes nothing stored.
        changeSafezoneMember();
    }
    
    /**
     * Deletes one row by key and returns its column 6 value as read just before the delete, or
     * null when the key is null, the literal "null", or matches no row.
     */
    public String deleteSafezoneMember(String list_id) {
        Log.e(TAG, "deleteSafezoneMember(list_id) = ["+list_id+"]");


        String memberlist = null;

        if (list_id == null || list_id.equals("null")) {
            Log.e(TAG, "deleteSafezoneMember(list_id) list_id is null !! ");
            return memberlist;
        }

        Cursor c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, "_id=?", new String[] {
                list_id
        }, null);

        if(c != null){
            if(c.moveToNext()) {
                memberlist =  c.getString(5+1);
                Log.e(TAG, "deleteSafezoneMember(list_id) : mIndex["+list_id+"], memberlist["+memberlist+"]");	
            }
            c.close();
        }

        // Runs even when the query found no row; the delete then removes nothing.
        mContext.getContentResolver().delete(ObserverDB.SAFEZONE_URI, "_id=?",
                new String[] {
                        list_id
                });

        return memberlist;
    }
    
    /**
     * Switches one safezone on, clears its member list and returns the list it held before, with
     * the same null cases as deleteSafezoneMember(list_id).
     */
    public String onSafezoneMember(String list_id) {
        Log.e(TAG, "onSafezoneMember(list_id) = ["+list_id+"]");


        String memberlist = null;

        if (list_id == null || list_id.equals("null")) {
            Log.e(TAG, "onSafezoneMember(list_id) list_id is null !! ");
            return memberlist;
        }

        Cursor c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, "_id=?", new String[] {
                list_id
        }, null);

        if(c != null){
            if(c.moveToNext()) {
            	memberlist =  c.getString(5+1);
            	Log.e(TAG, "onSafezoneMember : mIndex["+list_id+"], memberlist["+memberlist+"]");	
            }
            c.close();
        }
        
        ContentValues safezoneCV = new ContentValues();

        safezoneCV.put("safezone_onoff", "on");
        safezoneCV.put("safezone_member_list", "");	
        mContext.getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, "_id=?",
                new String[] {
                        list_id
                });


        SafeZoneSetting.checkSafeZoneByMylocationDB(mContext);

        return memberlist;
    }

    /**
     * Second half of member removal: must run after deleteSafezoneMember(name, email) has filled
     * the arrays, since the for-each throws on a null safezoneDBIndex.
     */
    public void changeSafezoneMember() { //EMAIL 수정
        
        int i = 0;
        for (int index : safezoneDBIndex) {

            Log.v(TAG, "changeSafezoneMember1(checkCount:" + checkCount +" i:" + i + ")");
            if (safezoneEmail[i] != null && checkCount > 0) { // 삭제한 email지움
                Log.v(TAG, "changeSafezoneMember1(checkCount:" + checkCount +" i:" + i + ") Index["+index+"] " +
                        "safezoneName["+safezoneName[i]+"] safezoneEmail["+safezoneEmail[i]+"]");
                if (safezoneEmail[i].isEmpty() == false) {
                    
                    Log.e(TAG, "changeSafezoneMember1(i:" + i +") no empty #01");
                    
                    ContentValues safezoneCV = new ContentValues();

                    safezoneCV.put("safezone_member_emaillist", safezoneEmail[i]);	
                    mContext.getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, "_id=?",
                            new String[] {
                                String.valueOf(index)
                            });        
                } else { // 남은 email이 없는 안전영역이므로 디비에서 지운다.
                    Log.e(TAG, "changeSafezoneMember1(i:" + i +") empty #02");
                    
                    mContext.getContentResolver().delete(ObserverDB.SAFEZONE_URI, "_id=?", new String[] {
                            String.valueOf(index)
                        });
                }
                // Advances only for processed slots; as matches sit at the front, i stays equal to
                // the for-each position for each of them.
                i++;
            }
        }
    }

    /**
     * Inserts a safezone from a remote request and returns true when validation passes. It returns
     * false when the isSafezoneSetting extra is absent or false, the table already holds
     * SAFEZONE_LIST_MAX_COUNT rows, or the requester email, longitude, latitude or range is
     * missing or the email is empty.
     */
    public boolean AddSafezoneFromRemoteRequest(Intent safezoneSetIntent) {
        Log.i(TAG, "AddSafezoneFromRemoteRequest() ");

        boolean isAdded = false;

        boolean isSafezoneSetting = safezoneSetIntent.getBooleanExtra("isSafezoneSetting", false);

        if (isSafezoneSetting == false) {
            Log.e(TAG, "AddSafezoneFromRemoteRequest() isSafezoneSetting is false");
            return isAdded;
        }

        int safezoneCount = 0;
        
        // DB full 인지 확인
        Cursor c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, null, null, null);

        // With a null cursor the count stays 0, so the full-table check is skipped and the
        // renaming loop below runs zero times.
        if (c != null) {
            safezoneCount = c.getCount();
            c.close();
            
            if (safezoneCount >= SafeZoneSetting.SAFEZONE_LIST_MAX_COUNT) {
                Log.e(TAG, "AddSafezoneFromRemoteRequest() safezoneDB is full ");
                return isAdded;
            }
        }

        String safezone_longitude = safezoneSetIntent.getStringExtra("safezone_longitude");
        String safezone_latitude = safezoneSetIntent.getStringExtra("safezone_latitude");
        String safezone_range = safezoneSetIntent.getStringExtra("safezone_range");
        String safezone_name = safezoneSetIntent.getStringExtra("safezone_name");
        String safezone_requester_email = safezoneSetIntent.getStringExtra("safezone_requester_email");
        String safezone_requester = "|Remote Setting|";

        Log.i(TAG, "AddSafezoneFromRemoteRequest() latitude ["+safezone_latitude+"]");
        Log.i(TAG, "AddSafezoneFromRemoteRequest() longitude ["+safezone_longitude+"]");
        Log.i(TAG, "AddSafezoneFromRemoteRequest() safezone_name ["+safezone_name+"]");
        Log.i(TAG, "AddSafezoneFromRemoteRequest() safezone_range ["+safezone_range+"]");
        Log.i(TAG, "AddSafezoneFromRemoteRequest() safezone_member_list ["+safezone_requester_email+"]");


        // The name is not checked, so a null title can reach the insert.
        if (safezone_requester_email == null || safezone_requester_email.equals("") ||
            safezone_longitude == null || safezone_latitude == null || safezone_range == null) {
            Log.e(TAG, "AddSafezoneFromRemoteRequest() intent data is null");
            return isAdded;
        }
        
        // Decided before the insert; the insert's result is not checked.
        isAdded = true;
        
        
        // 수신한 안전영역의 이름과 같은게 있는지 검사 한다. 같은 이름이 존재한다면 장소이름 뒤에 번호를 붙여 구분한다.
        if (checkSameSefezoneName(safezone_name)) {
            
            
            // Each pass re-checks the current name and appends safezoneCount+1. Example: with 3
            // rows and "Home" taken, the name becomes "Home4"; if "Home4" is also taken, the next
            // pass gives "Home44".
            for (int i=0; i<safezoneCount; i++) {
                if (checkSameSefezoneName(safezone_name)) {
                    //같은 이름이 존재함
                    safezone_name = safezone_name+(safezoneCount+1);
                } 
            }
        }

        // Produces "|Remote Setting|<email>", the form safezoneRemoteSettingResultResponse
        // tokenizes on "|".
        safezone_requester += safezoneSetIntent.getStringExtra("safezone_requester_email");

        Log.i(TAG, "requestor ["+safezone_requester+"]" + "," + "safezone_name[" + safezone_name+"]");

        ContentValues safezoneCV = new ContentValues();

        safezoneCV.put("safezone_onoff", "off");
        safezoneCV.put("safezone_title", safezone_name);		
        safezoneCV.put("safezone_longitude", safezone_longitude);
        safezoneCV.put("safezone_latitude", safezone_latitude);
        safezoneCV.put("safezone_radius", safezone_range);
        safezoneCV.put("safezone_member_list", safezone_requester);
        // The trailing ";" keeps the list in the form deleteSafezoneMember matches against.
        safezoneCV.put("safezone_member_emaillist", safezone_requester_email+";");

        mContext.getContentResolver().insert(ObserverDB.SAFEZONE_URI, safezoneCV);
        return isAdded;
    }

    /**
     * Sends event 265 with the zone's name, coordinates, range and receiver; nothing is sent if
     * any argument is null or the manager is missing.
     */
    public void requestSafezoneRemoteSetting(String mSafezoneName,
            String mSafezoneLatitude,
            String mSafezoneLongitude,
            String mSafezoneRange,
            String mSafezoneSettingReceiver){ //PUSH 메시지 요청
        if(mSafezoneLatitude==null || mSafezoneLongitude==null || mSafezoneName==null || mSafezoneRange==null || mSafezoneSettingReceiver==null){
        	Log.e(TAG, "requestSafezoneRemoteSetting param error!!!");
    		return;
    	}

        if (mContext != null && mManager != null) {
            Log.e(TAG, "requestSafezoneRemoteSetting~~~~~~~email["+mSafezoneSettingReceiver+"]");
            Bundle bundle = new Bundle();

            bundle.putInt("event", 265);
            bundle.putString("safezone_name", mSafezoneName);
            bundle.putString("safezone_latitude", mSafezoneLatitude);
            bundle.putString("safezone_longitude", mSafezoneLongitude);
            bundle.putString("safezone_range", mSafezoneRange);
            bundle.putString("safezone_setting_receiver", mSafezoneSettingReceiver);
    
            mManager.requestEvent(mContext, bundle);
        } else {
        	Log.e(TAG, "requestSafezoneRemoteSetting~~~~~~~email["+mSafezoneSettingReceiver+"]");
        }
    }
    
    /**
     * Exact title match through "safezone_title=?"; false when the context is null or the cursor
     * is null.
     */
    private boolean checkSameSefezoneName(String safezoneName) {
        
        if (mContext == null) {
            return false;
        }

        boolean isSamesafezoneName = false;
        
        Cursor c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, "safezone_title=?", new String[] {
                safezoneName
        }, null);

        if (c != null) {
            if (c.getCount() != 0)
                isSamesafezoneName = true;
            c.close();
        }
        return isSamesafezoneName;
    }

    /**
     * Sends event 266 with the requester's email, zone name and result, but only when the given
     * member list has the "|Remote Setting|" form; other lists and null or empty input send
     * nothing.
     */
    public void safezoneRemoteSettingResultResponse(String mRemoteSettingEmail,
                                                    String mSafezoneName,
                                                    boolean mRemoteSettingResponse){
    	Log.e(TAG, "safezoneRemoteSettingResultResponse :email["+mRemoteSettingEmail+"], safezone_name["+mSafezoneName+"], result["+mRemoteSettingResponse+"]");
    	
		if(mRemoteSettingEmail==null || mRemoteSettingEmail.equals("")||mSafezoneName==null)
			return;
		
		String safezone_research_email=null;
		boolean isSafezoneRemoteSetting=false;

		if(mRemoteSettingEmail.contains("|Remote Setting|")){
			StringTokenizer stok= new StringTokenizer(mRemoteSettingEmail,"|");
			
			while(stok.hasMoreTokens()){
		        String checkmail = stok.nextToken();
		        Log.e(TAG, "checkmail11["+checkmail+"]");
				if(checkmail.matches("Remote Setting") == true) {
					if(stok.hasMoreTokens()){
						safezone_research_email = stok.nextToken();
						Log.e(TAG, "safezone_icon : checkmail22["+safezone_research_email+"]");
						isSafezoneRemoteSetting=true;
						break;
					}
				}
			}
			Log.e(TAG, "safezoneREsult : request email["+safezone_research_email+"]");
		}
		
		if(safezone_research_email != null && mContext != null && mManager != null && isSafezoneRemoteSetting==true&& safezone_research_email != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("event", 266);
			bundle.putString("requester_email", safezone_research_email);
			bundle.putString("safezone_name", mSafezoneName);
			bundle.putBoolean("result", mRemoteSettingResponse);
			mManager.requestEvent(mContext, bundle);
    	}
    }
}
