/*
 * Keeps the app-wide state of the guardian side in static fields and moves it between memory and
 * the "GuardianPrefs" preferences. Observers and requestors are parsed from delimited preference
 * strings into in-memory lists and written back the same way. The selected observer is cached
 * lazily, and deletions re-pick it and broadcast the change. Location, camera and mode flags sit
 * in plain static slots set by one part of the app and read by another. Byte, file, version and
 * AES helpers round it out: encrypt and decrypt need setSecretKey then setAlgorithm first, because
 * all callers share one cipher and key.
 */
package com.raldero.guardwatcherguardian.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.NoticeItem;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.common.Requestor;
import com.raldero.guardwatcherguardian.viewer.AudioViewer;
import com.raldero.guardwatcherguardian.viewer.MapViewer;
import com.raldero.guardwatcherguardian.viewer.PhotoViewer;
import com.raldero.guardwatcherguardian.viewer.VideoViewer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every field is static, so all callers in the process share one observer list, one requestor
 * list, one notice list and one cipher. Only the cipher use inside encrypt and decrypt is
 * synchronized.
 */
public class GuardWatcherUtil {

	public static final String LOG_TAG      =    "GuardWatcherUtil_G";
	
	/**
	 * Gates only writeLog. The many direct Log.d and Log.e calls in this class log whatever this
	 * flag is.
	 */
	public static final boolean IS_SHOWING_LOG = false;

	public static final boolean LOGIN_ID_SHARING = true;
	
	public static final boolean SIMPLE_LOGIN = true;
	
	public static final boolean PASSWORD_ENCRYPTION = true;
	
	public static final boolean PASSWORD_BIRTHDAY_INPUT_DELETE = true;

	
	// etc replacement
	public static final String PASSWORD_FIX = "passwordnone";
	public static final String BIRTHDAY_FIX = "1900-01-01";
	
	public static final boolean SIMPLE_AGREE_POLICY = true;

	public static final boolean EMAIL_DIRECT_INPUT_ENABLE 	= false;
	public static final boolean EMAIL_DIRECT_INPUT_AND_GOTO_JOIN 	= false;
	
	public static final boolean ADD_COUNTRYCODE = true;
	public static final boolean DELETE_LOGIN_PHONENUMBER_CERTIFICATION = true;
	public static final boolean LOGIN_NOTICE_CHANGE	= true;
	public static final boolean LOGIN_SYNC_VERSION_ENABLE	= true;
	public static final boolean LOGIN_DIRECT_JOIN	= true;
	public static final boolean LOGIN_FAIL_CHECK_ENABLE	= false;
	public static final boolean LOGIN_DATA_SYCN_CHANGE	= false;
	public static final boolean MAINMAP_DATASYNC_ENABLE	= true;
	
	public static final boolean SEND_DATA_TO_ME = true;
	public static final boolean REQUEST_OF_GUARDIAN_MODE = true;
	public static final boolean FEATURE_MOVING_ROUTE_GLOBAL = true;
	
	/**
	 * Broadcast action sent by makeRequestorList_PreftoArray and makeRequestorList_ArraytoPref
	 * after they touch the requestor list.
	 */
	public static final String   SET_OBSERVER_LIST  	= "com.raldero.guardwatcherguardian.SET_OBSERVER_LIST";
	
	//Essential Notice
	public static final String ESSENTIAL_NOTICE_CHECK = "com.raldero.guardwatcherguardian.ESSENTIAL_NOTICE_CHECK";
	public static final String RECEIVE_ESSENTIAL_NOTICE = "com.raldero.guardwatcherguardian.RECEIVE_ESSENTIAL_NOTICE";
	public static final String SET_TARGET_OBSERVER = "com.raldero.guardwatcherguardian.SET_TARGET_OBSERVER";
	
	public static final String GCM_REFESH_EVENT = "com.raldero.guardwatcherguardian.GCM_REFESH_EVENT";
	public static final String GCM_DELETE_EVENT = "com.raldero.guardwatcherguardian.GCM_DELETE_EVENT";
	
	/**
	 * check_version_upgrade returns exactly one of these three codes, from least to most urgent.
	 */
	public final static int VERSION_UPGRADE_NO = 0;
	public final static int VERSION_UPGRADE_NEED = 1;
	public final static int VERSION_UPGRADE_ESSENTIAL = 2;

	/**
	 * The context must be an Activity or the cast throws ClassCastException. Three exact
	 * resolutions get their own offset and anything else gets 32. For example, 1080x1920 gives 48
	 * and 720x1280 falls through to 32. Width and height are compared as reported, so a rotated
	 * 800x480 does not match the 480x800 case.
	 */
	public static int getThumbOffset(Context mContext){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int thumbOffset;
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		Log.d("aaa", "width = " + width);
		Log.d("aaa", "height = " + height);
		if(width == 480 && height == 800){
			thumbOffset = 24;
		}else if(width == 1080 && height == 1800){
			thumbOffset = 48;
		}else if(width == 1080 && height == 1920){
			thumbOffset = 48;
		}else{
			thumbOffset = 32;
		}
		return thumbOffset;
	}
		
	/**********************************************************
	 * Camera / GPS watcher status
	 *********************************************************/
	public static int DEFAULT_VALUE = 0;
	/**
	 * Camera codes are 1 to 4 and GPS codes 5 to 7, sharing DEFAULT_VALUE 0 as "unset". They are
	 * mutable statics, so comparisons elsewhere depend on nobody reassigning them.
	 */
	public static int CAMERA_DEFAULT = 1;
	public static int CAMERA_ERROR = 2;
	public static int CAMERA_FRONT = 3;
	public static int CAMERA_REAR = 4;
	public static int GPS_DEFAULT = 5;
	public static int GPS_PROVIDER = 6;
	public static int NETWORK_PROVIDER = 7;
	
	/**
	 * Current camera and GPS watcher status. GuardianRequest resets both to DEFAULT_VALUE, and the
	 * get/set methods below read and write them directly.
	 */
	public static int camerOverWatcherStatus = DEFAULT_VALUE;
	public static int gpsOverWatcherStatus = DEFAULT_VALUE;
	public static String camerOverWatcher = "CAMERA_OVERWATCHER";
	public static String gpsOverWatcher = "GPS_OVERWATCHER";
	
	/**********************************************************
	 * Emergency call action
	 *********************************************************/
	public static final String EMERGENCY_CALL_TEL = "tel:112";	
	public static boolean istemp = true;
	public static String gCallNumber = null;
	/**
	 * Each starts as the literal "DEFAULT". The paired setters and getters further down only store
	 * and return them.
	 */
	public static String reGuardian_video= "DEFAULT";
	public static String reContent_video= "DEFAULT";
	public static String reGuardian_voice= "DEFAULT";
	public static String reContent_voice= "DEFAULT";
	public static String reGuardian_photo= "DEFAULT";
	public static String reContent_photo= "DEFAULT";
	public static String reGuardian_location= "DEFAULT";
	public static String reContent_location= "DEFAULT";
	
	/**********************************************************
	 * track the activity
	 *********************************************************/
	public static Context PhotoContext = null;
	/**
	 * Plain context slots written by the set*Context methods and read back by the get*Context
	 * methods. Nothing here clears them automatically.
	 */
	public static Context MapContext = null;
	public static Context VideoContext = null;
	public static Context AudioContext = null;
	public static Context SavelistContext = null;
	
	/**
	 * Current request target. It is filled lazily by getInstance_reqObserver and persisted under
	 * "request_to_observer" and "request_to_observer_name". initObserverArrlist, InitialData and
	 * ObserverDelete clear or replace it.
	 */
	private static Observer reqObserver = null;
	/**
	 * The user's own identity, built from preferences on the first getMyObserver call. Nothing in
	 * this class rebuilds it, so later preference edits are not reflected.
	 */
	private static Observer selfObserver = null;
	private static boolean isMain_clicked = false;
	public static boolean isBackPopUp = false;

	/**
	 * In-memory observer list, kept unique by email as long as entries come in through
	 * setObserverAddArrlist.
	 */
	private static ArrayList<Observer> obsitemList = new ArrayList<Observer>();
	public static ArrayList<String> policeSearchList = null;
	
	/**
	 * Returns the cached target if set. Otherwise it reads the stored target email and looks it up
	 * in the observer list, rebuilding the list from preferences first if it is empty. A lookup
	 * result is cached even when null, so a failed lookup repeats on the next call.
	 */
	public static Observer getInstance_reqObserver(Context context) {
		
		if(reqObserver!=null){
			Log.d(LOG_TAG, "getInstance_reqObserver ~ 0-0  reqObserver != null");
			return reqObserver;
		}else{
			SharedPreferences pref = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			String reqObserver_email = pref.getString("request_to_observer", "" );
			Log.d(LOG_TAG, "getInstance_reqObserver request_to_observer["+reqObserver_email+"]");
			
			if( !reqObserver_email.equals("") ) {
				
				// getObserverItem also falls back to the user's own entry, so a stored target
				// equal to the account email resolves to selfObserver.
				if(getObserversArrlist().size() > 0 && getObserversArrlist()!=null ){
					reqObserver = GuardWatcherUtil.getObserverItem(context, reqObserver_email);
					if(reqObserver==null){
						Log.d(LOG_TAG, "getInstance_reqObserver ~ 0  reqObserver == null");
					}
					return reqObserver;
				}else{
					// observer list is empty: rebuild it from the preferences
					Log.d(LOG_TAG, "getInstance_reqObserver ~ 1");
					// makeObserverList parses "observer_list" only when the in-memory list is
					// empty, which holds here. It may assign reqObserver itself, but the lookup
					// below overwrites that.
					GuardWatcherUtil.makeObserverList(context);
					if(getObserversArrlist().size() > 0 && getObserversArrlist()!=null ){
						Log.d(LOG_TAG, "getInstance_reqObserver ~ 1-1  remake observer list");
						reqObserver = GuardWatcherUtil.getObserverItem(context, reqObserver_email);
						if(reqObserver==null){
							Log.d(LOG_TAG, "getInstance_reqObserver ~ 1-1  reqObserver == null");
						}
						return reqObserver;
					}else{
						Log.d(LOG_TAG, "getInstance_reqObserver ~ 1-2  fail remake observer list");
						// With no observers at all, the user's own identity is returned instead of
						// null, even though a target email was stored.
						GuardWatcherUtil.setMyObserverContext(context);
						return GuardWatcherUtil.getMyObserver(context);
					}
				}
			}else{
				
				Log.d(LOG_TAG, "getInstance_reqObserver ~ 2");
				// No stored target, so null is returned and reqObserver stays null. The next call
				// reads the preference again.
				return null;
			}
		}
	}
	
	/**
	 * Last non-null context passed to setMyObserverContext. getObserverName relies on it to build
	 * the self observer when an email is not in the list.
	 */
	private static Context myContext = null; 
	public static void setMyObserverContext(Context context){
		if(context!=null) myContext = context;
	}
	
	/**
	 * A null context yields null. Otherwise the preferences are read on every call, but they are
	 * used only while selfObserver is still null; after that the cached object is returned
	 * unchanged.
	 */
	private static Observer getMyObserver(Context context){
	
		if(context == null) return null;
		else{
			SharedPreferences Pre = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			String name = Pre.getString("myname", "");
			String email = Pre.getString("account_email", "");
			String number = Pre.getString("myphonenumber", "");
			if(selfObserver==null) selfObserver = new Observer(name, email, number);
			return selfObserver;
		}
	}
	
	/**
	 * Does nothing unless both arguments are non-null. It writes memory and preferences together
	 * so that, after a restart, getInstance_reqObserver restores the same target from
	 * "request_to_observer". commit() writes synchronously.
	 */
	public static void setInstance_reqObserver(Context context, Observer obs) { 
		if(context!=null && obs!=null){
			reqObserver = obs;
			Log.d(LOG_TAG, "setInstance_reqObserver ["+obs.getmEmail()+"]");
			SharedPreferences mPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = mPreferences.edit();
			ed.putString("request_to_observer", obs.getmEmail());
			ed.putString("request_to_observer_name", obs.getmName());
			ed.commit();
		}
	}
	
	/**********************************************************
	 * Member functions
	 *********************************************************/
	public static void setPoliceList(ArrayList<String> PoliceSearchList) {
    	// Stores the caller's list reference as given; getPoliceList returns that same reference.
    	policeSearchList = PoliceSearchList;
    }

	public static ArrayList<String> getPoliceList() {
    	return policeSearchList;
    }
	/**
	 * Shows a confirm dialog whose title and message are localized templates filled with Contents.
	 * The caller's choice is recorded only in isBackPopUp when a button is pressed.
	 */
	public static boolean backPopUp(Context mContext,String Contents) {
		
		AlertDialog gsDialog = new AlertDialog.Builder(mContext).setTitle(
    			String.format(mContext.getResources().getString(R.string.txt_looking_view), Contents)).setMessage(
    			String.format(mContext.getResources().getString(R.string.txt_looking_view_wants_to_be_canceld),Contents)).setPositiveButton(
    				mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
            // OK resets the flag and then sets it true only for the four content names below. Any
            // other Contents leaves it false.
            public void onClick(DialogInterface dialog, int whichButton) {
            	isBackPopUp = false;

            	if(Contents.equals("VIDEO")){
					isBackPopUp = true;
            	}else if(Contents.equals("VOICE")){
					isBackPopUp = true;
            	}else if(Contents.equals("PICTURE")){
					isBackPopUp = true;
            	}else if(Contents.equals("LOCATION")){
					isBackPopUp = true;
            	}
            	}
            }
    		).setNegativeButton(
    				mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            	isBackPopUp = false;

            }
        }).create();
		// The choice arrives later through the buttons; until then the flag says no.
		isBackPopUp = false;
		gsDialog.show();
		return isBackPopUp;
	}

	/**
	 * Clears only memory: the target and the observer list. The "observer_list" preference is
	 * kept, so a later makeObserverList can rebuild from it.
	 */
	public static void initObserverArrlist(){
		Log.d(LOG_TAG, "initObserverArrlist~~~");
		reqObserver = null;
		obsitemList.clear();
		if(obsitemList.size()==0 && obsitemList!=null ) Log.d(LOG_TAG, "clear success :: obsitemList.size()==0 && obsitemList!=null");
	}
	
	/**
	 * The first entry with a given email wins, and later ones with the same email are dropped even
	 * if phone or name differ. obs must be non-null because its email is read for the log before
	 * anything else.
	 */
	public static void setObserverAddArrlist(Observer obs){	
		Log.d(LOG_TAG, "setObserverAddArrlist : email["+obs.getmEmail()+"]" );
		
		boolean uniqueData = true;
		for(int i=0; i<obsitemList.size(); i++){
			if(obsitemList.get(i).getmEmail().equals(obs.getmEmail()))
				uniqueData = false;
		}
		if(uniqueData)
			obsitemList.add(obs); 
	}
	
	
	/**
	 * Returns the backing list itself. Callers that add to it directly skip the email uniqueness
	 * check.
	 */
	public static ArrayList<Observer> getObserversArrlist(){ return obsitemList; }
	
	/**
	 * Only an empty list is guarded. A bad index on a non-empty list throws
	 * IndexOutOfBoundsException.
	 */
	public static Observer getObserverItem(int index){
		if( obsitemList.size() > 0) return obsitemList.get(index);
		else {
			Log.d(LOG_TAG, "GuardWatcherUtil::getObserverItem(index) == null");
			return null;
		}
	}
	
	/**
	 * Scans the list for an exact email match (obsEmail must be non-null). If none is found and a
	 * context is given, it records that context and falls back to the user's own observer when its
	 * email matches. Otherwise it returns null.
	 */
	public static Observer getObserverItem(Context context, String obsEmail){
		if( getObserversArrlist().size() > 0  ){
			for(int i=0; i< obsitemList.size(); i++ ){
				if( obsEmail.equals(getObserverItem(i).getmEmail()) ){
					return getObserverItem(i);
				}
			}
		}
		if(context == null) return null;
		else{ 
			setMyObserverContext(context);
			Observer myObs = getMyObserver(context);
			if( myObs!=null && myObs.getmEmail().equals(obsEmail) ) return myObs; 
			else return null;
		}
	}

	/**
	 * Same search as the email lookup, but on the stored phone number. The self fallback needs a
	 * non-null context, for which getMyObserver always returns an object.
	 */
	public static Observer getObserverItemByPhone(Context context, String obsPhone){
		if( getObserversArrlist().size() > 0  ){
			for(int i=0; i< obsitemList.size(); i++ ){
				if( obsPhone.equals(getObserverItem(i).getmPNumber()) ){
					return getObserverItem(i);
				}
			}
		}
		if(context == null) return null;
		else{ 
			setMyObserverContext(context);
			Observer myObs = getMyObserver(context);
			if( myObs.getmPNumber().equals(obsPhone) ) return myObs; 
			else return null;
		}
	}
	
	/**
	 * Returns the first observer whose ismIsMaster(context) is true, in list order, or null when
	 * none is.
	 */
	public static Observer existIsMaster(Context context){
		if( getObserversArrlist().size() > 0  ){
			for(int i=0; i< obsitemList.size(); i++ ){
				if( getObserverItem(i).ismIsMaster(context) )
					return getObserverItem(i);
			}
		}
		return null;
	}

	/**
	 * Deletes the first observer with this email. If it was the current target, it picks a new
	 * target or clears the target, persists that, and broadcasts DISCONNECT_BY_OBSERVER. It then
	 * drops that observer's GCM stack entries and rewrites "observer_list". Returns whether a
	 * match was found.
	 */
	public static boolean ObserverDelete(String deleteObs, SharedPreferences pref, Context context){
		boolean checkDel = false;
		
		if( getObserversArrlist().size() > 0 ){
			for(int i=0; i<obsitemList.size(); i++){
				if( deleteObs.equals( getObserverItem(i).getmEmail() ) ){ // deleting person is in list
					//setting new sharedPrefCurrItem
					if(reqObserver!=null){
						if( reqObserver.getmEmail().equals(deleteObs) && obsitemList.size()> 1 ){  // the current observer is deleted and others remain
							// The survivor is chosen before removal. With [A,B,C], deleting A
							// (index 0) makes B the target, while deleting B or C makes A the
							// target.
							if(i==0)  reqObserver = GuardWatcherUtil.getObserverItem(i+1);
							else reqObserver = GuardWatcherUtil.getObserverItem(0);
							//update pref
							SharedPreferences.Editor edit = pref.edit();
							// reqObserver was just assigned, so getInstance_reqObserver returns it
							// straight away without touching preferences.
							edit.putString("request_to_observer", GuardWatcherUtil.getInstance_reqObserver(context).getmEmail() );
							edit.putString("request_to_observer_name",GuardWatcherUtil.getInstance_reqObserver(context).getmName());
							edit.commit();
							Intent disconnRefresh = new Intent();
							disconnRefresh.setAction("com.raldero.guardwatcherguardian.DISCONNECT_BY_OBSERVER");
						    context.sendBroadcast(disconnRefresh); 
						}
						else if( reqObserver.getmEmail().equals(deleteObs) && obsitemList.size()==1 ){   // the current observer is the only one left
							reqObserver = null;
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("request_to_observer", "" );
							edit.putString("request_to_observer_name","");
							edit.commit();
							Intent disconnRefresh = new Intent();
							disconnRefresh.setAction("com.raldero.guardwatcherguardian.DISCONNECT_BY_OBSERVER");
						    context.sendBroadcast(disconnRefresh); 
						}
					}else{
						// With no cached target, the stored target is wiped in any case, even if
						// it named a different observer.
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("request_to_observer", "" );
						edit.putString("request_to_observer_name","");
						edit.commit();
					}
					//setting Arraylist
					obsitemList.remove(i);
					GCMStackManager mGcmStackmng = GCMStackManager.getInstance(context);
					// GCMStackManager removes its stored entries for the deleted email.
					mGcmStackmng.deleteSelect(context, deleteObs);
					checkDel =true;
					break;
				}	
			}
		} 
		
		/**
		 * When Observerlist is changed, Reset Observerlist which saved in sharedpreference
		 */
		if(checkDel){
			// Rewrites "observer_list" in the form makeObserverList parses: "email,phone,name"
			// entries joined by ";" with no trailing separator. For example, two observers give
			// "e1,p1,n1;e2,p2,n2".
			StringBuilder newReqList = new StringBuilder();
			int count = getObserversArrlist().size();
			if(count > 0){
				for( int i=0 ;i<count; i++){
					String list;
					Observer obs = GuardWatcherUtil.getObserverItem(i);
					if(i==count-1) list = obs.getmEmail()+","+obs.getmPNumber()+","+obs.getmName(); 
					else list = obs.getmEmail()+","+obs.getmPNumber()+","+obs.getmName()+";";
					newReqList.append(list);
				}
			}else{
				newReqList.append("");
			}
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("observer_list", newReqList.toString());
			ed.commit();
		}
		Log.d(LOG_TAG, "deleteObs : "+deleteObs+"  checkDel : "+checkDel);
		Log.d(LOG_TAG, "pref/observer_list : "+ pref.getString("observer_list", ""));
		Log.d(LOG_TAG, "pref/request_to_observer : "+ pref.getString("request_to_observer", ""));
		return checkDel;
	}
	
	/**
	 * Falls back to the user's own name when the email is not listed. That path needs myContext to
	 * have been set by an earlier lookup, since getMyObserver returns null for a null context.
	 */
	public static String getObserverName(String obsEmail){
		
		for(int i=0; i< obsitemList.size(); i++ ){
			if( obsEmail.equals(getObserverItem(i).getmEmail()) ){
				return getObserverItem(i).getmName();
			}
		}
		return getMyObserver(myContext).getmName();
	}
	
	/**
	 * Indexes the list directly, so an out-of-range index throws.
	 */
	public static String getObserverLastEvent(int index){ 
		return obsitemList.get(index).getmLastEvent(); 
	}
	/**
	 * Updates every entry whose email matches. With a unique list that is at most one.
	 */
	public static void setObserverLastEvent(String email, String event){
		for(int i=0; i<obsitemList.size(); i++){
			if( email.equals(obsitemList.get(i).getmEmail()) ){
				obsitemList.get(i).setmLastEvent(event);
			}
		}
	}
	/**
	 * Has no effect while no target is selected.
	 */
	public static void setCallNumber(String number) {
		if(reqObserver!=null) reqObserver.setmPNumber(number); 
	}
	/**
	 * Without a target it falls back to selfObserver, which exists only after getMyObserver has
	 * run once.
	 */
	public static String getCallNumber() { 
		if(reqObserver!=null) return reqObserver.getmNationalPNumber(); 
		else return selfObserver.getmNationalPNumber(); 
	}
	
	 public static void setReGuardian_video(String Guardian) { reGuardian_video = Guardian; }
	 public static void setReContent_video(String Content) { reContent_video= Content; }
	 public static void setReGuardian_voice(String Guardian) { reGuardian_voice = Guardian; }
	 public static void setReContent_voice(String Content) { reContent_voice= Content; }
	 public static void setReGuardian_photo(String Guardian) { reGuardian_photo = Guardian; }
	 public static void setReContent_photo(String Content) { reContent_photo= Content; }	
	 public static void setReGuardian_location(String Guardian) { reGuardian_location = Guardian; }
	 public static void setReContent_location(String Content) { reContent_location= Content; }
	 public static String getReGuardian_video(){ return reGuardian_video; }
	 public static String getReContent_video(){ return reContent_video;  }
	 public static String getReGuardian_voice(){ return reGuardian_voice; }
	 public static String getReContent_voice(){ return reContent_voice;  }	 
	 public static String getReGuardian_photo(){ return reGuardian_photo; }
	 public static String getReContent_photo(){ return reContent_photo;  }	 
	 public static String getReGuardian_location(){ return reGuardian_location; }
	 public static String getReContent_location(){ return reContent_location;  }
	 

	/**
	 * Rebuilds the observer list from "observer_list" when the in-memory list is empty, choosing
	 * and persisting the target along the way. It then rebuilds the requestor list from
	 * "req_relationship_list" when that list is empty. Each half is skipped independently when its
	 * list already has entries.
	 */
	public static void makeObserverList(Context context)
	{ 
		Log.d(LOG_TAG,"makeObserverList() getObserversArrlist().size() : " + getObserversArrlist().size() );
		SharedPreferences mPreferences = context.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		
		if( getObserversArrlist().size() == 0)
		{
			String v1 = mPreferences.getString("observer_list", "");
			// StringTokenizer skips empty tokens, so an empty preference yields no observers and a
			// trailing ";" is harmless.
			StringTokenizer stok = new StringTokenizer(v1, ";");
			Log.d(LOG_TAG, "makeObserverList() v1 : " + v1.toString());
			int num=0;
			boolean highlight;
			String obsv = mPreferences.getString("request_to_observer", "");
			while(stok.hasMoreTokens())
			{
				String Observer = stok.nextToken();
				StringTokenizer stok2 = new StringTokenizer(Observer, ",");
				
				// Each entry must have at least three comma fields, or nextToken throws
				// NoSuchElementException. The first field, held in gCallNumber, is passed in the
				// email position of the Observer constructor, matching the "email,phone,name"
				// order written by ObserverDelete.
				String gCallNumber = stok2.nextToken();
				String callNumber = stok2.nextToken();
				String gName = stok2.nextToken();
				
				// An entry becomes the target either when no target is stored and it is the first
				// entry, or when its first field equals the stored target. With an empty
				// "request_to_observer", the first parsed observer is therefore selected and
				// saved.
				if( (obsv.equals("") && num==0)  ||obsv.equals(gCallNumber) ) highlight = true;
				else highlight =false;
				
				Observer obs = new Observer(gName,gCallNumber,callNumber);
				// Every observer gets the same cutoff visibility and request mode from the shared
				// preferences. A missing "requestmode_type" counts as "force".
				obs.setCutoffVisible(mPreferences.getBoolean("relationship_cutoff", false));
				obs.mIsforceRequestmode = mPreferences.getString("requestmode_type", "force").equals("force");
				Log.d(LOG_TAG, "makeObserverList() obs : " + obs.getmEmail() + " obsv : " + obsv + "  num : " + num + "   a : "+obsv.equals(""));

				if(highlight) 
				{
					reqObserver = obs;
					SharedPreferences.Editor edit = mPreferences.edit();
					// reqObserver was assigned on the line above, so these calls return obs
					// itself.
					edit.putString("request_to_observer", GuardWatcherUtil.getInstance_reqObserver(context).getmEmail() );			
					edit.putString("request_to_observer_name",GuardWatcherUtil.getInstance_reqObserver(context).getmName());
					edit.commit();
					Log.d(LOG_TAG, "makeObserverList() 1 reqObserver["+getInstance_reqObserver(context).getmEmail()+"]");
				}
				else if( obsv.equals(obs.getmEmail()) ) {
					reqObserver = obs;
					Log.d(LOG_TAG, "makeObserverList() 2 reqObserver["+getInstance_reqObserver(context).getmEmail()+"]");
				}
				setObserverAddArrlist(obs);	// adding Observer List in queue
				num++;
			}
			if(reqObserver!=null) setCallNumber(reqObserver.getmPNumber());
		}
		if(getRequestorArrlist().size() == 0)
		{
			String Requestorlist = mPreferences.getString("req_relationship_list", "");
			String RequestorlistCountryCode = mPreferences.getString("req_relationship_countycode_list", "");
			
			Log.d(LOG_TAG, "Requestorlist : " + Requestorlist );
			if(!Requestorlist.equals(""))
			{
				String[] arrFlist = Requestorlist.split(";");
				// The country-code list is read in parallel by index, so it needs at least as many
				// ";"-separated entries as the requestor list.
				String[] arrFlistCC = RequestorlistCountryCode.split(";");

				final int RequestorCount = arrFlist.length;
				Log.d(LOG_TAG, "arrFlist.length : " + arrFlist.length );
				
				for (int i = 0; i < RequestorCount; i++) 
				{
					// This local array named reqObserver hides the static field inside the loop,
					// so nothing here changes the current target.
					String[] reqObserver = arrFlist[i].split(",");
					Log.d(LOG_TAG, "arrFlist[" + i + "] : " + arrFlist[i].toString()  + ",countrycode[" + arrFlistCC[i] );
					Log.d(LOG_TAG, "reqObserver.length["+ reqObserver.length + "],reqObserver[0] : " + reqObserver[0] + "   reqObserver[1] : " + reqObserver[1] + "   reqObserver[2] : " + reqObserver[2]);

					// Long entries must carry eight fields (indices 0 to 7), which are passed on
					// with the entry's country code. A blank code is replaced by "82". Entries of
					// three fields use the short constructor.
					if(reqObserver.length > 3){					// entry with profile path and location
						if(arrFlistCC[i].equals("") == false && arrFlistCC[i] != null)
							setRequestorAddArrlist(new Requestor(reqObserver[0],reqObserver[1],reqObserver[2],reqObserver[3],reqObserver[4],reqObserver[5],reqObserver[6],reqObserver[7],arrFlistCC[i]));
						else
							setRequestorAddArrlist(new Requestor(reqObserver[0],reqObserver[1],reqObserver[2],reqObserver[3],reqObserver[4],reqObserver[5],reqObserver[6],reqObserver[7],"82"));
					}else{
						setRequestorAddArrlist(new Requestor(reqObserver[0],reqObserver[1],reqObserver[2]));
					}
				}
			}
		}
	}
	
	/**
	 * Collects ismIsMasterName for every observer that returns a non-null name. The result is null
	 * both for an empty observer list and when no names were found, never an empty list.
	 */
	public static ArrayList<String> getMasterObserverList(Context context){
		ArrayList<String> arrStr = new ArrayList<String>();
		if( getObserversArrlist().size() > 0 ){
			for(int i=0; i< obsitemList.size(); i++ ){
				String name = getObserverItem(i).ismIsMasterName(context);
				if( name != null)
					arrStr.add(name);
			}
			if(arrStr.size() > 0)
				return arrStr;
			else return null;
		}
		return null;
	}
	
	/**
	 * Returns true when the incoming "email,phone,name;..." string differs from memory. Counts
	 * must match, and the (email, phone) pairs that match list entries must add up to the list
	 * size; names are ignored. For example, with list [A,B] and incoming "A,p,n;C,p,n", the
	 * lengths agree but only one pair matches, so the result is true.
	 */
	public static boolean checkObserverArrlist(String obslist){
		boolean check = false;
		String[] arrObslist = obslist.split(";");
		Log.d(LOG_TAG, "checkObserverArrlist() arrObslist.length : " + arrObslist.length );
		int equalCont = 0;
		Log.e(LOG_TAG, "obsitemList.size() : " + obsitemList.size());
		if( obsitemList.size() >= 0 ){
			if( arrObslist.length == obsitemList.size() ){
				for (int i = 0; i < arrObslist.length; i++) {
					String[] observer = arrObslist[i].split(",");
					Log.d(LOG_TAG, "arrFlist[" + i + "] : " + arrObslist[i].toString());
					// The log reads observer[2], so every incoming entry needs at least three
					// comma fields.
					Log.d(LOG_TAG, "observer[0] : " + observer[0] + "   observer[1] : " + observer[1] + "   observer[2] : " + observer[2]);
					for( Observer obs : obsitemList){
						if( obs.getmEmail().equals(observer[0]) && obs.getmPNumber().equals(observer[1]) )
							equalCont++;
					}
				}	
				if(equalCont == obsitemList.size() ) check = false;
				else check = true;
			}else{
				check = true;		// Arraylist qty mismatch
			}
		} else check = true;
		return check;
	}

	/**********************************************************
	 * Requestor list
	 *********************************************************/
	private static ArrayList<Requestor> requestoritemList = new ArrayList<Requestor>();
	
	/**
	 * No duplicate check here. makeRequestorList_PreftoArray avoids duplicates by testing
	 * isRequestorItembyArray before adding.
	 */
	public static void setRequestorAddArrlist(Requestor obs){	
		Log.d(LOG_TAG, "setRequestorAddArrlist :: email[" + obs.email + "]" );
		requestoritemList.add(obs);
	}
	
	/**
	 * Returns the backing list itself, not a copy.
	 */
	public static ArrayList<Requestor> getRequestorArrlist(){
		Log.d(LOG_TAG, "getRequestorArrlist :: size=" + requestoritemList.size());
		return requestoritemList;
	}
	public static int getRequestorArrlistSize() {
		Log.d(LOG_TAG, "getRequestorArrlistSize :: size=" + requestoritemList.size());
		return (requestoritemList == null)? 0 : requestoritemList.size();
	}
	public static void initRequestorArrlist(){
		Log.d(LOG_TAG, "initRequestorArrlist()");
		requestoritemList.clear();
		if(requestoritemList.size()==0 && requestoritemList!=null ) Log.d(LOG_TAG, "clear success :: requestoritemList.size()==0 && requestoritemList!=null");
	}
	
	/**
	 * Returns the first requestor with this email, or null.
	 */
	public static Requestor getRequestorItem(String obsEmail){
		if( getRequestorArrlist().size() > 0  ){
			for(int i=0; i< requestoritemList.size(); i++ ){
				if( obsEmail.equals(requestoritemList.get(i).email) ){
					return requestoritemList.get(i);					
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * Indexes directly, so an out-of-range index throws IndexOutOfBoundsException.
	 */
	public static Requestor getRequestorItem(int index){
		Log.d(LOG_TAG, "getRequestorItem :: index=" + index);
		return requestoritemList.get(index);
	}
	
	/**
	 * Removes only the first match, and only from memory. makeRequestorList_ArraytoPref has to run
	 * for the preference to follow.
	 */
	public static boolean deleteRequestorItem(String reqobsEmail){
		Log.d(LOG_TAG, "deleteRequestorItem() = ["+reqobsEmail+"]");
		if( getRequestorArrlist().size() > 0  ){
			for(int i=0; i< requestoritemList.size(); i++ ){ 
				if( reqobsEmail.equals(requestoritemList.get(i).email) ){
					requestoritemList.remove(i);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks the stored preference rather than the in-memory list. Each entry needs at least three
	 * comma fields or nextToken throws; the phone and name tokens are read only to be skipped.
	 */
	public static boolean isRequestorItem(Context context, String reqobsEmail){
		
		boolean result = false;
		SharedPreferences pref = context.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		String requestorlist = pref.getString("req_relationship_list", "");
		Log.d(LOG_TAG, "isRequestorItem(). (GP)req_relationship_list : " + requestorlist);
		if(requestorlist.equals("") == false){
			
			StringTokenizer stok = new StringTokenizer(requestorlist, ";" );
			while( stok.hasMoreTokens() )
			{
				String Observer = stok.nextToken();
				StringTokenizer stok2 = new StringTokenizer(Observer, "," );
				String email = stok2.nextToken();
				stok2.nextToken();
				stok2.nextToken();
				
	            if( reqobsEmail.equals(email) ){
	            	result = true;
	            	break;
	            }
			}
		}
		return result;
	}

	/**
	 * The in-memory counterpart of isRequestorItem, comparing emails only.
	 */
	public static boolean isRequestorItembyArray(String email){
		Requestor req;
		boolean result = false;		
		
		for( int i=0; i<getRequestorArrlist().size(); i++ ){
			req = getRequestorItem(i);
			if( email.equals(req.email ) ){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true when memory and the incoming "email,phone,..." string disagree. It counts
	 * incoming entries whose email and phone match an in-memory requestor and compares that count
	 * with the list size; an empty in-memory list always reports a mismatch. For example, with
	 * memory [A,B] and incoming only A, one match against a size of two gives true.
	 */
	public static boolean checkRequestorArrlist(String reqlist){
		boolean check = false;
		String[] arrReqlist = reqlist.split(";");
		Log.d(LOG_TAG, "checkRequestorArrlist() arrObslist.length : " + arrReqlist.length + ",requestoritemList.size()=" + requestoritemList.size());
		int equalCont = 0;
			for (int i = 0; i < arrReqlist.length; i++) 
			{
				String[] requestor = arrReqlist[i].split(",");
				Log.d(LOG_TAG, "arrFlist[" + i + "] : " + arrReqlist[i].toString());
				Log.d(LOG_TAG, "requestor[0] : " + requestor[0] + "   requestor[1] : " + requestor[1] + "   requestor[2] : " + requestor[2]);
				
				for( Requestor req : requestoritemList){
					if( req.email.equals(requestor[0]) && req.pnumber.equals(requestor[1]) )
						equalCont++;
				}
			}	
			
			if( requestoritemList.size() <= 0 || equalCont != requestoritemList.size() )
				check = true;		// Arraylist qty mismatch
		return check;
	}
	
	/**
	 * Merges stored requestors into memory, adding only emails not already present, so the call
	 * can be repeated. It broadcasts SET_OBSERVER_LIST every time, even when nothing was stored.
	 */
	public static void makeRequestorList_PreftoArray(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		String requestorlist = pref.getString("req_relationship_list", "");
		String requestorlist_countrycode = pref.getString("req_relationship_countycode_list", "");
		Log.d(LOG_TAG, "makeRequestorList_PreftoArray(). requestorlist : " + requestorlist);
		if(requestorlist.equals("") == false && getRequestorArrlist() != null)
		{
			String[] arrFlist = requestorlist.split(";");
			String[] arrFlistCC = requestorlist_countrycode.split(";");
			Log.d(LOG_TAG, "arrFlist.length : " + arrFlist.length + ", arrFlistCC.length=" + arrFlistCC.length);
			for (int i = 0; i < arrFlist.length; i++) 
			{
				String[] freq = arrFlist[i].split(",");
				// The country-code list must have at least as many entries as the requestor list,
				// because it is indexed with the same i.
				Log.d(LOG_TAG, "arrFlist[" + i + "] : " + arrFlist[i].toString() + ",countrycode[" + arrFlistCC[i] );
				Log.d(LOG_TAG, "freq.length["+ freq.length + "],freq[0] : " + freq[0] + "   freq[1] : " + freq[1] + "   freq[2] : " + freq[2]);
				if(!isRequestorItembyArray(freq[0])){
					// Same layout rule as in makeObserverList: eight fields plus a country code,
					// with "82" for a blank code, or three fields for the short form.
					if(freq.length > 3){
						if(arrFlistCC[i] != null && !arrFlistCC[i].equals(""))
							setRequestorAddArrlist(new Requestor(freq[0],freq[1],freq[2],freq[3],freq[4],freq[5],freq[6],freq[7],arrFlistCC[i]));
						else
							setRequestorAddArrlist(new Requestor(freq[0],freq[1],freq[2],freq[3],freq[4],freq[5],freq[6],freq[7],"82"));
					}else{
						setRequestorAddArrlist(new Requestor(freq[0],freq[1],freq[2]));
					}
				}
			}
		}
		
		Intent intent = new Intent();
		intent.setAction(SET_OBSERVER_LIST);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * Serializes the in-memory requestors back into the two parallel preferences and then
	 * broadcasts SET_OBSERVER_LIST. An empty list writes "" to both.
	 */
	public static void makeRequestorList_ArraytoPref(Context context)
	{
		Requestor req;
		SharedPreferences pref = context.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		
		pref.getString("req_relationship_list", "");
		pref.getString("req_relationship_countycode_list", "");
		
		StringBuilder newReqList = new StringBuilder();
		StringBuilder newReqListCC = new StringBuilder();
		for(int i=0; i<getRequestorArrlist().size(); i++){
			req = getRequestorItem(i);
			// Field order matches what makeObserverList and makeRequestorList_PreftoArray read
			// back into the long Requestor constructor. The country code goes to its own list at
			// the same position.
			String list = req.email+","+req.pnumber+","+req.name+","+req.profile_path+","+
					req.latitude+","+req.longitude+","+req.timestamp+","+req.acurracy;
			// Each entry ends in ";", unlike "observer_list". String.split drops trailing empty
			// strings, so readers still see exactly one element per requestor.
			list += ";";
			
			newReqList.append(list);
			
			String listCC = req.countrycode;
			listCC += ";";
			newReqListCC.append(listCC);
		}
		
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("req_relationship_list", newReqList.toString());
		ed.putString("req_relationship_countycode_list", newReqListCC.toString());
		ed.commit();
		
		Log.d(LOG_TAG, "pref.(req_relationship_list, '') : "+ pref.getString("req_relationship_list", ""));
		Log.d(LOG_TAG, "pref.(req_relationship_countycode_list, '') : "+ pref.getString("req_relationship_countycode_list", ""));
		Intent intent = new Intent();
		intent.setAction(SET_OBSERVER_LIST);
		context.sendBroadcast(intent); 
	}
		
	/**
	 * Trims "master_list" and "transaction_list" to entries whose email is in the current observer
	 * list. It must run after the observer list is loaded, because with an empty list every entry
	 * is dropped. Each entry needs at least three comma fields.
	 */
	public static void doSyncPrefrenceValues(Context context){

		//1. collect the emails of the current observer list
		ArrayList<String> emailContainer = new ArrayList<String>();
		for(int i=0;i<getObserversArrlist().size(); i++){
			Observer obs = getObserverItem(i);
			if(obs!=null) emailContainer.add(obs.getmEmail());
		}
		//2. check preference values.
		SharedPreferences pref = context.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		String mlist = pref.getString("master_list", "");
		String tlist = pref.getString("transaction_list", "");
		
		StringBuilder sbMlist = new StringBuilder();
		StringBuilder sbTlist = new StringBuilder();
		
		if(!mlist.equals("") ){
			String[] arr = mlist.split(";" );
			for(int i=0;i<arr.length;i++){
				String[] data = arr[i].split(",");
				String email = data[0].toString();
				String tranId = data[1].toString();
				String service = data[2].toString();
				// For example, "a,1,s;b,2,t" with only observer a kept gives "a,1,s;" here; the
				// separator is trimmed below.
				if(emailContainer.contains(email)) sbMlist.append(email+","+tranId+","+service+";");
			}
			// Removes the trailing ";" so the stored value has separators only between entries.
			if(sbMlist.length() > 0) sbMlist = sbMlist.deleteCharAt(sbMlist.length()-1);
			else sbMlist.append("");
			Log.d(LOG_TAG, "after resopnse sb.toString() : " + sbMlist.toString());
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("master_list", sbMlist.toString());
			ed.commit();
		}
		if(!tlist.equals("")){
			String[] tlistarr = tlist.split(";" );
			for(int i=0;i<tlistarr.length;i++){
				String[] data = tlistarr[i].split(",");
				String email = data[0].toString();
				String mainTranId = data[1].toString();
				String subTranId = data[2].toString();
				if(emailContainer.contains(email)) sbTlist.append(email+","+mainTranId+","+subTranId+";");
			}
			if(sbTlist.length() > 0) sbTlist = sbTlist.deleteCharAt(sbTlist.length()-1);
			else sbTlist.append("");
			
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("transaction_list", sbTlist.toString());
			ed.commit();
		}
	}
	
	/**
	 * Regex substring tests run in a fixed order, so the first keyword found decides. For example,
	 * "video-audio" yields the video label, and a name with none of the keywords yields the
	 * unknown label.
	 */
	public static String  getContentNameFromToServiceName(Context Ctx, String serviceName){
		if(serviceName.matches(".*video.*"))
			return Ctx.getString(R.string.video);
		else if(serviceName.matches(".*audio.*"))
			return Ctx.getString(R.string.voice);
		else if(serviceName.matches(".*location.*"))
			return Ctx.getString(R.string.location);
		else if(serviceName.matches(".*picture.*"))
			return Ctx.getString(R.string.picture);
		else return Ctx.getString(R.string.txt_unknown);
	}
	
	/**
	 * Wipes both in-memory lists, the target and all of "GuardianPrefs", optionally keeping
	 * "gcm_key", and then deletes every GCM stack entry. The notice list and selfObserver are not
	 * touched.
	 */
	public static void InitialData(Context context, boolean gcm_backup){
		
		//clear setting
		if(obsitemList.size() > 0) { obsitemList.clear(); }
		if(requestoritemList.size() > 0) { requestoritemList.clear(); }
		if(reqObserver!=null) { reqObserver = null; }
		
		//clear pref, optionally keeping the GCM key
		SharedPreferences pref = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		String backup_gcm = pref.getString("gcm_key","");
		// The key is read before clear(). An Editor applies clear() before its puts at commit
		// time, so the kept key survives the wipe.
		ed.clear();
		if(gcm_backup && !backup_gcm.equals("")) ed.putString("gcm_key", backup_gcm);
		ed.commit();
		
		GCMStackManager mGcmStackmng = GCMStackManager.getInstance(context);
		mGcmStackmng.deleteAll(context);
	}

	/**
	 * In-memory notices only. setNoticeItem appends, and cleanNoticeArr or nothing else empties
	 * the list.
	 */
	private static ArrayList<NoticeItem> noticeitemList = new ArrayList<NoticeItem>();
	
	public static void setNoticeItem(String title, String description)
	{
		noticeitemList.add(new NoticeItem(title,description));
	}
	
	public static NoticeItem getNoticeItem(int index){
		return noticeitemList.get(index);
	}

	public static int getNoticeItemSize(){
		return noticeitemList.size();
	}
	
	public static ArrayList<NoticeItem> getNoticeArrlist(){
		return noticeitemList;
	}

	public static void cleanNoticeArr(){
		noticeitemList.clear();
	}
	
	// setting & getting photo context
	public static void setPhotoContext(Context context){
		PhotoContext = context;
	}
	public static void setMapContext(Context context){
		MapContext = context;
	}
	public static void setVideoContext(Context context){
		VideoContext = context;
	}
	public static void setAudioContext(Context context){
		AudioContext = context;
	}
	public static void setSavelistContext(Context context){
		SavelistContext = context;
	}
	public static Context getPhotoContext(){
		return PhotoContext;
	}
	public static Context getMapContext(){
		return MapContext;
	}
	public static Context getVideoContext(){
		return VideoContext;
	}
	public static Context getAudioContext(){
		return AudioContext;
	}
	public static Context getSavelistContext(){
		return SavelistContext;
	}
	
	
	/**
	 * Fresh-value markers. setLocationState sets all five together, and getLat, getlon, getdate,
	 * gettime and getaddress each clear their own one when read.
	 */
	public static boolean islatState = false;
	public static boolean islonState = false;
	public static boolean isdateState = false;
	public static boolean istimeState = false;
	public static boolean isaddressState = false;	
	/**
	 * Codes for setAppStatus and getAppStatus. Those switches use the literals 1 to 5, so these
	 * must keep those values.
	 */
	public static int isMovie = 1;
	public static int isVoice = 2;
	public static int isPhoto = 3;
	public static int isPhotoService = 4;
	public static int isLocation = 5;
	
	public static boolean isMovieMode = false;
	public static boolean isVoiceMode = false;
	public static boolean isPhotoMode = false;
	public static boolean isPhotoServicMode = false;
	public static boolean isLocationMode = false;	
	/**
	 * Three independent location slots. Only the first has fresh markers; the Ver2 and Ver3
	 * getters have no side effects.
	 */
	public static double isLat = 0.0;
	public static double isLon = 0.0;
	public static String isDate = null;
	public static long isTime = 0;
	public static String isAddress = null;
	
	public static double isLatVer2 = 0.0;
	public static double isLonVer2 = 0.0;
	public static String isDateVer2 = null;
	public static long isTimeVer2 = 0;
	public static String isAddressVer2 = null;
	public static double isLatVer3 = 0.0;
	public static double isLonVer3 = 0.0;
	public static String isDateVer3 = null;
	public static long isTimeVer3 = 0;
	public static String isAddressVer3 = null;
	public static int AppID = 0;	
	
	public static boolean isLocationStat = false;
	public static boolean isLocationStatVer2 = false;
	public static boolean isCamerServieStat = false;		
	
	public static void setCarmerService(boolean state){
		isCamerServieStat = state;
	}
	public static void setlocationState(boolean state){
		isLocationStat = state;
	}
	public static void setlocationStateVer2(boolean state){
		isLocationStatVer2 = state;
	}
	public static boolean isCarmerService(){
		return isCamerServieStat;
	}
	public static boolean getlocationState(){
		return isLocationStat;
	}
	/**
	 * Maps a code to its mode flag. Codes outside 1 to 5 are ignored.
	 */
	public static void setAppStatus(int status, boolean statusmode) {
		switch (status) {
		case 1:
			isMovieMode = statusmode;
			break;
		case 2:
			isVoiceMode = statusmode;
			break;
		case 3:
			isPhotoMode = statusmode;
			break;
		case 4:
			isPhotoServicMode = statusmode;
			break;
		case 5:
			isLocationMode = statusmode;
			break;
		}

	}    
	/**
	 * Codes outside 1 to 5 return false.
	 */
	public static boolean getAppStatus(int status) {
		boolean mode = false;
		switch (status) {
		case 1:
			mode = isMovieMode;
			break;
		case 2:
			mode = isVoiceMode;
			break;
		case 3:
			mode = isPhotoMode;
			break;
		case 4:
			mode = isPhotoServicMode;
			break;
		case 5:
			mode = isLocationMode;
			break;
		}
		return mode;
	}
	
	public static void GuardianRequest(){
		camerOverWatcherStatus = DEFAULT_VALUE;
		gpsOverWatcherStatus = DEFAULT_VALUE;
	}
	
	public static int getCamerWatcher(){
		return camerOverWatcherStatus;
	}
	
	public static void setCamerWatcher(int number){
		camerOverWatcherStatus = number;
	}
	
	public static int getGpsWatcher(){
		return gpsOverWatcherStatus;
	}
	
	public static void setGpsWatcher(int number){
		gpsOverWatcherStatus = number;
	}
	
	public static void setAppSelector(int number){
		AppID = number;
	}
	public static int getAppSelector(){
		return AppID;
	}
	public static void setLocationState(boolean isloc) {
		islatState = isloc;
		islonState = isloc;
		isdateState = isloc;
		istimeState = isloc;
		isaddressState = isloc;
	}
	public static void setCurrentLoaction(double lat, double lon, String date,
			long time, String address) {
		isLat = lat;
		isLon = lon;
		isDate = date;
		isTime = time;
		isAddress = address;

	}
	public static void setCurrentLoactionVer2(double lat, double lon, String date,
			long time, String address) {
		isLatVer2 = lat;
		isLonVer2 = lon;
		isDateVer2 = date;
		isTimeVer2 = time;
		isAddressVer2 = address;

	}

	public static void setCurrentLoactionVer3(double lat, double lon, String date,
			long time, String address) {
		isLatVer3 = lat;
		isLonVer3 = lon;
		isDateVer3 = date;
		isTimeVer3 = time;
		isAddressVer3 = address;

	}
	/**
	 * Reading the value also clears islatState. The other four plain getters behave the same way
	 * for their own marker.
	 */
	public static double getLat() {
		islatState = false;
		return isLat;
	}
	public static double getlon() {
		islonState = false;
		return isLon;

	}
	public static String getdate() {
		isdateState = false;
		return isDate;

	}
	public static long gettime() {
		istimeState = false;
		return isTime;

	}
	public static String getaddress() {
		isaddressState = false;
		return isAddress;

	}
	public static double getLatVer2() {
		return isLatVer2;
	}
	public static double getlonVer2() {
		return isLonVer2;

	}
	public static String getdateVer2() {
		return isDateVer2;

	}
	public static long gettimeVer2() {
		return isTimeVer2;

	}
	public static String getaddressVer2() {
		return isAddressVer2;

	}
	public static double getLatVer3() {
		return isLatVer3;
	}
	public static double getlonVer3() {
		return isLonVer3;

	}
	public static String getdateVer3() {
		return isDateVer3;

	}
	public static long gettimeVer3() {
		return isTimeVer3;

	}
	public static String getaddressVer3() {
		return isAddressVer3;

	}	
	/**
	 * Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] intToBytes(int src) {
		byte[] dest = new byte[4];
		return intToBytes(dest, 0, src);
	}
	/**
	 * Writes the low byte first into dest[0] through dest[3]. dest must hold at least four bytes.
	 */
	public static byte[] intToBytes(byte[] dest, int destPos, int src) {

		dest[0] = (byte)(src & 0xff);
		dest[1] = (byte)((src>>8) & 0xff);
		dest[2] = (byte)((src>>16) & 0xff);
		dest[3] = (byte)((src>>24) & 0xff);

		return dest;
	}
	public static byte[] longToBytes(long src) {
		byte[] dest = new byte[8];
		return longToBytes(dest, 0, src);
	}
	/**
	 * Same little-endian layout over eight bytes in dest[0] through dest[7]. dest must hold at
	 * least eight.
	 */
	public static byte[] longToBytes(byte[] dest, int destPos, long src) {

		dest[0] = (byte)(src & 0xff);
		dest[1] = (byte)((src>>8) & 0xff);
		dest[2] = (byte)((src>>16) & 0xff);
		dest[3] = (byte)((src>>24) & 0xff);
		dest[4] = (byte)((src>>32) & 0xff);
		dest[5] = (byte)((src>>40) & 0xff);
		dest[6] = (byte)((src>>48) & 0xff);
		dest[7] = (byte)((src>>56) & 0xff);

		return dest;
	}
	/**
	 * Low byte first: 'A' (0x0041) gives {0x41, 0x00}.
	 */
	public static byte[] charToBytes(char src) {
		byte twoBytes[] = new byte[ 2 ];

		twoBytes[0] = (byte)(src & 0xff);
		twoBytes[1] = (byte)((src>>8) & 0xff);

		return twoBytes;
	}
	public static String byteArrayToHex(byte[] src) {
		return byteArrayToHex(src, src.length);
	}
	/**
	 * Two lowercase hex digits per byte. Prefixing "0" and keeping the last two characters pads
	 * single digits: 0x0A becomes "0a" and 0xFF becomes "ff". Returns null for an empty array or a
	 * zero length. A length larger than the array throws.
	 */
	public static String byteArrayToHex(byte[] src, int srcLength) {

		if (src == null || src.length == 0 || srcLength == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(srcLength * 2);
		for (int x = 0; x < srcLength; x++) {
			String hexNumber = "0" + java.lang.Integer.toHexString(0xff & src[x]);
			String hexTmp = hexNumber.substring(hexNumber.length() - 2);
			sb.append(hexTmp);
		}
		return sb.toString();
	}
	/**
	 * Copies two bytes starting at pos and decodes them. pos+2 past the end throws. -1 for a short
	 * array is also what {0xFF, 0xFF} decodes to.
	 */
	public static short byteArrayToShort(byte[] src, int pos) {

		if (src.length < 2) {
			return -1;
		} else {
			byte[] result = new byte[2];
			System.arraycopy(src, pos, result, 0, result.length);
			return byteArrayToShort(result);
		}
	}
	/**
	 * Little-endian: {0x34, 0x12} gives 0x1234. The 0xff00 mask drops the sign extension that
	 * src[1] << 8 brings for negative bytes.
	 */
	public static short byteArrayToShort(byte[] src) {

		if (src.length != 2) {
			return -1;
		} else {
			int result;
			result = src[0] & 0xff;
			result |= ((src[1] << 8) & 0xff00);

			return (short)result;
		}
	}
	/**
	 * Little-endian over four bytes. A wrong length returns -1, which is also the decoded value of
	 * four 0xFF bytes.
	 */
	public static int byteArrayToInt(byte[] src) {
		if (src.length != 4) {
			return -1;
		} else {
			int result;
			result = src[0] & 0xff;
			result |= ((src[1] << 8) & 0xff00);
			result |= ((src[2] << 16) & 0xff0000);
			result |= ((src[3] << 24) & 0xff000000);
			return result;
		}
	}
	/**
	 * Each byte is widened to long before shifting. An int shift by 32 or more would wrap, so the
	 * cast keeps the upper four bytes.
	 */
	public static long byteArrayToLong(byte[] src) {
		if (src.length != 8) {
			return -1;
		} else {
			long result;

			result = src[0] & 0xff;
			result |= ((long)(src[1] & 0xff) << 8);
			result |= ((long)(src[2] & 0xff) << 16);
			result |= ((long)(src[3] & 0xff) << 24);
			result |= ((long)(src[4] & 0xff) << 32);
			result |= ((long)(src[5] & 0xff) << 40);
			result |= ((long)(src[6] & 0xff) << 48);
			result |= ((long)(src[7] & 0xff) << 56);
			return result;
		}
	}
	/**
	 * Same layout as byteArrayToShort. A wrong length returns 0xFFFF.
	 */
	public static char byteArrayToChar(byte[] src) {

		if (src.length != 2) {
			return 0xFFFF;
		} else {
			char result;

			result = (char)(src[0] & 0xff);
			result |= ((src[1] << 8) & 0xff00);

			return result;
		}
	}
	/**
	 * Returns the text from the last '/' on, slash included: "/a/b.txt" gives "/b.txt". A path
	 * with no '/' gives "".
	 */
	public static String getFileName(String path) {
		int i, endIndex = path.length() - 1;
		String tempstr;
		for (i = endIndex; i > -1; i--) {
			if (path.charAt(i) == '/') {
				tempstr = path.substring(i);

				return tempstr;
			}
		}

		tempstr = "";
		return tempstr;
	}

    /**
     * Only an existing regular file is deleted. Directories and missing paths return false.
     */
    public static boolean deleteFileData(String path)
	{
		File file = new File(path.trim());
		if(file.exists() && file.isDirectory()==false)
			return file.delete();
		else return false;
	}
    /**
     * mkdir creates only the last path segment, so the parent must already exist. An existing
     * directory counts as success.
     */
    public static boolean makeDirectory(byte memoryType, String path)
	{
		boolean isSuccess = false;
		File file = new File(path);

		if (file.isDirectory()) {
			writeLog("Directory is exist");
			isSuccess = true;
		} else {
			isSuccess = file.mkdir();
		}
		return isSuccess;
	}

	public static boolean deleteDirectory(byte recursive, String path)
	{
		File file = new File(path.trim());

		return deleteAll(file);
	}

	/**
	 * Deletes depth-first, ignoring each child's result. The return value is whether the top path
	 * itself went away, which fails if any child was left. A directory whose listing fails returns
	 * false untouched, and a plain file is deleted directly.
	 */
	public static boolean deleteAll(File path)
	{
		boolean res = false;
		File[] files;
		int i;

		if(path!=null)
		{
			if(path.exists() && path.isDirectory())
			{
				files = path.listFiles();
				if(files == null) return res;
				for (i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
					{
						deleteAll(files[i]);
					} else {
						 files[i].delete();
					}
				}
			}
			res = path.delete();
		}

		return res;
	}

	/**
	 * Returns subdirectory names only, in the order listFiles gives them. Returns null when the
	 * path is not a readable directory.
	 */
	public static String[] getDirectoryList(String path)
	{
		File file = new File(path.trim());
		File[] files = file.listFiles();
		Vector vector;
		String[] result;
		int i;

		if (files == null) {
			return null;
		} else {
			vector = new Vector();

			GuardWatcherUtil.writeLog("getDirectoryList path="+path.trim());
			GuardWatcherUtil.writeLog("getDirectoryList files.length="+files.length);

			for (i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					vector.add(files[i].getName());
				}
			}

			result = new String[vector.size()];

			GuardWatcherUtil.writeLog("getDirectoryList result.length="+result.length);

			for (i = 0; i < result.length; i++) {
				 result[i] = (String)vector.get(i);
			}
			return result;
		}
	}

	/**
	 * Same selection as getDirectoryList, with each name encoded in EUC-KR. If that encoding were
	 * unavailable, that slot would stay null.
	 */
	public static byte[][] getDirListBytes(String path)
	{
		File file = new File(path.trim());
		File[] files = file.listFiles();
		Vector vector;
		byte[][] resultBytes;
		int i;

		if (files == null) {
			return null;
		} else {
			vector = new Vector();

			GuardWatcherUtil.writeLog("getDirectoryList path="+path);
			GuardWatcherUtil.writeLog("getDirectoryList files.length="+files.length);

			for (i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					vector.add(files[i].getName());
				}
			}
			int dirCount = vector.size();

			resultBytes = new byte[dirCount][];

			for (i = 0; i < dirCount; i++) {
				String s = (String)vector.get(i);
				try {
					byte[] dirBytes = s.getBytes("EUC-KR");

					resultBytes[i] = new byte[dirBytes.length];

					System.arraycopy(dirBytes, 0, resultBytes[i], 0, dirBytes.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return resultBytes;
		}
	}

	/**
	 * First counts regular files, then copies them into an exactly sized array. Unlike
	 * getDirectoryList, a missing or unreadable path gives an empty array rather than null.
	 */
	public static File[] getFileList(String path)
	{
		File file = new File(path);
		File[] fileList = file.listFiles();
		File[] files;
		int i, j;
		int fileCount;

		if(fileList != null)
		{
			fileCount = 0;
			boolean[] isFile = new boolean[fileList.length];

			for(i=0; i<fileList.length; i++)
			{
				if(fileList[i].isFile())
				{
					fileCount++;
					isFile[i] =true;
				}
			}

			files = new File[fileCount];

			for(i=0, j=0; i<fileList.length; i++)
			{
				if(isFile[i] == true)
				{
					files[j] = fileList[i];
					j++;
				}
			}

			return files;
		}
		else
		{
			fileList = new File[0];

			return fileList;
		}
	}

	/**
	 * A no-op while IS_SHOWING_LOG is false.
	 */
	public static void writeLog(String strLog) {
		if (IS_SHOWING_LOG) {
			Log.d(LOG_TAG, strLog);
		}
	}
	public static void writeLog(String strLogTag, String strLog) {
		if (IS_SHOWING_LOG) {
			Log.d(strLogTag, strLog);
		}
	}
	/**
	 * getXMLStringValue resolves strings only through this activity. While it is null, the result
	 * is "".
	 */
	private static Activity _activity = null;

	public static String getXMLStringValue(int resId)
	{
		String result = "";

		if (_activity != null)
			result = _activity.getString(resId);
		else
			writeLog("Error - _activity is null");

		return result;
	}

	/**
	 * Picks the label by the runtime viewer class of the context. A null or any other context
	 * gives "".
	 */
	public static String getContentNameforViewType(Context context){
		String sReturn = "";

		if(context != null)
		{
			Resources res = context.getResources();

			if(context instanceof VideoViewer)
			{
				sReturn = res.getString(R.string.video);
			} else if(context instanceof AudioViewer)
			{
				sReturn = res.getString(R.string.voice);
			} else if(context instanceof PhotoViewer)
			{
				sReturn = res.getString(R.string.picture);
			} else if(context instanceof MapViewer)
			{
				sReturn = res.getString(R.string.location);
			}
		}
		return sReturn;
	}

	/**
	 * Turns each "<n>" marker into a newline, with none after the last row: "A<n>B" gives "A\nB".
	 * Because split drops trailing empty strings, "A<n>" gives just "A".
	 */
	public static String remakeNoticeStr(String notice){
		String[] row;
		String reNotice = "";
		row = notice.split("<n>");

		 Log.e(GuardWatcherUtil.LOG_TAG, "row.length : " + row.length);

		 for(int i=0; i<row.length; i++){
			 reNotice += row[i];
			 if((row.length-1) != i){		// newline between rows, none after the last
				 reNotice += "\n";
			 }
		 }

		 Log.e(GuardWatcherUtil.LOG_TAG, "reNotice.toString() : " + reNotice);
		return reNotice;
	}

    /**
     * Same labels as the type-based overload, chosen by list key instead. Unknown keys give "".
     */
    public static String getContentNameforViewType(Context context, String content){
		String sReturn = "";

		if(context != null)
		{
			Resources res = context.getResources();

			if(content.equals("video-list"))
			{
				sReturn = res.getString(R.string.video);
			} else if(content.equals("audio-list"))
			{
				sReturn = res.getString(R.string.voice);
			} else if(content.equals("picture-list"))
			{
				sReturn = res.getString(R.string.picture);
			} else if(content.equals("location-list"))
			{
				sReturn = res.getString(R.string.location);
			}
		}
		return sReturn;
	}

    /**
     * Accepts either the localized name or the list key. Only video and voice return a max time;
     * picture, location and anything unmatched return "".
     */
    public static String getMaxTimeforViewType(Context context, String content){
		String sReturn = "";

		if(context != null) {
			Resources res = context.getResources();

			if((res.getString(R.string.video)).equals(content) || content.equals("video-list"))
			{
				sReturn = res.getString(R.string.video_maxtime);
			} else if((res.getString(R.string.voice)).equals(content) || content.equals("audio-list"))
			{
				sReturn = res.getString(R.string.audio_maxtime);
			} else if((res.getString(R.string.picture)).equals(content) || content.equals("picture-list"))
			{
				/* no max time */
			} else if((res.getString(R.string.location)).equals(content) || content.equals("location-list"))
			{
				/* no max time */
			}
		}
		return sReturn;
	}

    /**
     * Compares against the *_confirm strings instead of the plain names. Location gets a max time
     * here, and picture explicitly gets "".
     */
    public static String getMaxTimeforViewType2(Context context, String content){
        String sReturn = "";

        if(context != null) {
            Resources res = context.getResources();

            if((res.getString(R.string.video_confirm)).equals(content) || content.equals("video-list"))
            {
                sReturn = res.getString(R.string.video_maxtime);
            } else if((res.getString(R.string.voice_confirm)).equals(content) || content.equals("audio-list"))
            {
                sReturn = res.getString(R.string.audio_maxtime);
            } else if((res.getString(R.string.picture_confirm)).equals(content) || content.equals("picture-list"))
            {
                /* do nothing */
                sReturn = "";
            } else if((res.getString(R.string.location_confirm)).equals(content) || content.equals("location-list"))
            {
                sReturn = res.getString(R.string.location_maxtime);
            }
        }
        return sReturn;
    }

	/**
	 * Relaunches this app's own launch activity with FLAG_ACTIVITY_CLEAR_TASK added.
	 */
	public static void onEmergencyFinish(Context context){
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}

	/**
	 * Base-36 text of the AES key used by setAlgorithm. setSecretKey, EncryptionPW and
	 * DecryptionPW replace it.
	 */
	private static String key = "";

	// save guardian LoginId on the SD-card
	public static void saveSharingLoginID(String account_email) {
		// Writes the email plus a newline to GuardWatcher/login/LoginId.txt under external
		// storage, creating the folders as needed. It runs only when storage is mounted
		// read-write. A null email writes an empty line, and IO errors are printed, not thrown.
		Log.e(GuardWatcherUtil.LOG_TAG , "[saveGuardianLoginID] email ["+account_email+"]" );

		// checked for checking the SD Card Availanble or not
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			//We can read and write media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			//We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			//Something else is wrong
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		Log.e(GuardWatcherUtil.LOG_TAG , "[saveGuardianLoginID] mExternalStorageAvailable ["+mExternalStorageAvailable+"], Writable ["+mExternalStorageWriteable+"]");

		if(mExternalStorageAvailable && mExternalStorageWriteable){

			// Create a path via a File object.
			String downTo = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
			downTo += "/GuardWatcher/";
			File downHome = new File(downTo);

			if( !downHome.isDirectory() )  // 만약 현재 주어진 경로가 디렉토리가 아니라면
				downHome.mkdirs();  // 현재 주어진 경로에 대하여 디렉토리를 생성한다.

			downTo += "login/";
			downHome = new File(downTo);

			if( !downHome.isDirectory() )  // 만약 현재 주어진 경로가 디렉토리가 아니라면
				downHome.mkdirs();  // 현재 주어진 경로에 대하여 디렉토리를 생성한다.


			String fileName = "LoginId";
			String fileName_TYPE = ".txt";

			String GuardianLogin = "";

			if(account_email != null) {
				GuardianLogin = account_email;
			}

			// Writing LoginId file on the memory
			try{
				// 파일 생성
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(downHome + "/" + fileName + fileName_TYPE));

				// 파일안에 문자열 쓰기
				if( bufferedWriter != null ){
					bufferedWriter.write(GuardianLogin);
					// 개행문자 쓰기
					bufferedWriter.newLine();
				}

				// 객체 닫기
			    bufferedWriter.close();

			}catch(IOException e){
			    e.printStackTrace();
			}
		} else {

			Log.e(GuardWatcherUtil.LOG_TAG , "[saveGuardianLoginID] error : ExternalStorage not Ready~~ ");

		}
	}

	/**
	 * Reads back the first line written by saveSharingLoginID. It requires read-write storage even
	 * though it only reads, because it may create the folders. The result is "" when storage is
	 * unavailable or the file is missing, and null when the file is empty, since readLine returns
	 * null at end of file.
	 */
	public static String getSharingLoginID() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			//We can read and write media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			//We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			//Something else is wrong
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		Log.e(GuardWatcherUtil.LOG_TAG , "[getGuardianLoginID] mExternalStorageAvailable ["+mExternalStorageAvailable+"], Writable ["+mExternalStorageWriteable+"]");

		String GuardianLoginId;

		if(mExternalStorageAvailable && mExternalStorageWriteable){

			// Create a path via a File object.
			String downTo = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
			downTo += "/GuardWatcher/";
			File downHome = new File(downTo);

			if( !downHome.isDirectory() )  // 만약 현재 주어진 경로가 디렉토리가 아니라면
				downHome.mkdirs();  // 현재 주어진 경로에 대하여 디렉토리를 생성한다.

			downTo += "login/";
			downHome = new File(downTo);

			if( !downHome.isDirectory() )  // 만약 현재 주어진 경로가 디렉토리가 아니라면
				downHome.mkdirs();  // 현재 주어진 경로에 대하여 디렉토리를 생성한다.


			String fileName = "LoginId";
			String fileName_TYPE = ".txt";

			GuardianLoginId = "";
			try
			{

				FileReader fr  = new FileReader(downHome+"/"+ fileName + fileName_TYPE);

				if(fr != null){

					BufferedReader bufferedReader  = new BufferedReader(fr);
					if( bufferedReader != null ){
						GuardianLoginId = bufferedReader.readLine();
						bufferedReader.close();
					}
				}
			}catch (IOException e1) {
				e1.printStackTrace();
			}catch (Throwable t) {
			}

			Log.e(GuardWatcherUtil.LOG_TAG , "[getGuardianLoginID] email ["+GuardianLoginId+"]" );
		} else {

			Log.e(GuardWatcherUtil.LOG_TAG , "[getGuardianLoginID] error : ExternalStorage not Ready~~ ");
			GuardianLoginId = "";

		}

		return GuardianLoginId;
	}

	// name of the activity currently on top
	public static String topActivity = null;

	/**
	 * Plain slot for the name of the top activity; nothing here updates it automatically.
	 */
	public static String getTopActivity(){ return topActivity; }
	public static void setTopActivity(String top){ topActivity = top; }

	/**
	 * Compares dev lexicographically against ess, then against cur. Four components are used when
	 * ess has four, otherwise three; dev and cur must have at least as many. For example, dev
	 * 1.2.3, ess 1.2.0 and cur 1.3.0 are not below ess but are below cur, giving NEED. Equal
	 * versions give NO.
	 */
	public static int check_version_upgrade(int[] dev, int[] ess, int[] cur){
		int result	= VERSION_UPGRADE_NO;

		if( ess.length == 4){
			if( (dev[0] < ess[0]) ||
				(dev[0] == ess[0] && dev[1] < ess[1]) ||
				(dev[0] == ess[0] && dev[1] == ess[1] && dev[2] < ess[2]) ||
				(dev[0] == ess[0] && dev[1] == ess[1] && dev[2] == ess[2] && dev[3] < ess[3]) ){
 				// below the essential version
				result =  VERSION_UPGRADE_ESSENTIAL;
			}else if( (dev[0] < cur[0]) ||
					  (dev[0] == cur[0] && dev[1] < cur[1]) ||
					  (dev[0] == cur[0] && dev[1] == cur[1] && dev[2] < cur[2]) ||
					  (dev[0] == cur[0] && dev[1] == cur[1] && dev[2] == cur[2] && dev[3] < cur[3]) ){
				//need to upgrade - current version.
				result =  VERSION_UPGRADE_NEED;
			}else result = VERSION_UPGRADE_NO;
		}else{
			if( (dev[0] < ess[0]) ||
				(dev[0] == ess[0] && dev[1] < ess[1]) ||
				(dev[0] == ess[0] && dev[1] == ess[1] && dev[2] < ess[2]) ){
 				// below the essential version
				result =  VERSION_UPGRADE_ESSENTIAL;
			}else if( (dev[0] < cur[0]) ||
					  (dev[0] == cur[0] && dev[1] < cur[1]) ||
					  (dev[0] == cur[0] && dev[1] == cur[1] && dev[2] < cur[2]) ){
				//need to upgrade - current version.
				result =  VERSION_UPGRADE_NEED;
			}else result = VERSION_UPGRADE_NO;
		}
	
		return result;
	}
	
	/**
	 * Returns null if the package lookup fails.
	 */
	public static String getVersionName(Context context){
		String version = null;
	    try {
	       PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	       version = pi.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
		return version;
	}
	
	/**
	 * Shared cipher and key built by setAlgorithm and used by encrypt and decrypt. A setAlgorithm
	 * call from anywhere replaces them for every caller.
	 */
	private static Cipher cipher;
	private static SecretKeySpec keySpec;
	
	/**
	 * Random key from the platform KeyGenerator with its default size.
	 */
	public static Key generateKey(String algorithm) throws NoSuchAlgorithmException {
		Key key;
		KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm);
		key = keyGenerator.generateKey();
		return key;
	}

	/**
	 * DES and DESede keys go through a SecretKeyFactory, which needs at least 8 and 24 key bytes
	 * respectively. Any other algorithm name wraps the raw bytes directly, so 16 bytes with "AES"
	 * give a 128-bit AES key.
	 */
	public static Key generateKey(String algorithm, byte[] keyData) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
		Key key;
		if ("Des".equals(algorithm)) {
			KeySpec keySpec = new DESKeySpec(keyData);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
			key = secretKeyFactory.generateSecret(keySpec);
		} else if ("DESede".equals(algorithm) || "TripleDES".equals(algorithm)) {
			KeySpec keySpec = new DESedeKeySpec(keyData);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
			key = secretKeyFactory.generateSecret(keySpec);
		} else {
			key = new SecretKeySpec(keyData, algorithm);
		}
		return key;
	}
	
	/**
	 * Builds a 16-byte key from the password itself and encrypts the password with
	 * AES/ECB/PKCS5Padding. The ciphertext is returned as a String built from the raw bytes with
	 * the default charset.
	 */
	public static String EncryptionPassword(String password) throws Exception{
		String encriptPW = "";
		
		 byte[] passwordBytes = password.getBytes();
	        int len = passwordBytes.length;
	        byte[] keyBytes = new byte[16];
	        
	        // Longer passwords use only their first 16 bytes. Shorter ones repeat from the start:
	        // "abc" becomes "abcabcabcabcabca". An empty password throws ArithmeticException from
	        // i % len.
	        if (len >= 16) {
	            System.arraycopy(passwordBytes, 0, keyBytes, 0, 16);
	        } else {
	            System.arraycopy(passwordBytes, 0, keyBytes, 0, len);
	            for (int i = 0; i < 16 - len; i++) {
	                keyBytes[len + i] = passwordBytes[i%len];
	            }
	        }

	        Key key = generateKey("AES", keyBytes);
	        String transformation = "AES/ECB/PKCS5Padding";

	        Cipher cipher = Cipher.getInstance(transformation);
	        

	        // Encrypt
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        byte[] plain = password.getBytes();
	        byte[] encrypt = cipher.doFinal(plain);

	        String strPlain = new String(plain);
	        String sencrypt = new String(encrypt);
	        
	        // Decrypt
	        cipher.init(Cipher.DECRYPT_MODE, key);
	        byte[] decrypt = cipher.doFinal(encrypt);
	        

	        String strDecrypt = new String(decrypt);
	        
	        encriptPW = sencrypt;
	        
	        return encriptPW;
	}
	

	
	/**
	 * Only stores the key text. It takes effect at the next setAlgorithm call.
	 */
	public static void setSecretKey(String skey) {
		key = skey;
	}
	public static String getSecretKey() {
		return key;
	}

	/**
	 * Must run after setSecretKey, since it decodes the current key text. Cipher.getInstance with
	 * a bare "AES" uses the provider's default mode and padding. On failure the exception is
	 * printed and the previous cipher, or null the first time, stays in place.
	 */
	public static void setAlgorithm(String algorithm){
		byte[] raw = stringToBytes(key);
		keySpec = new SecretKeySpec(raw, algorithm);
		
		try {
			cipher = Cipher.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}
	
	//암호화
    public static String encrypt(String str){ // 문자열로된 비밀번호를 암호화
		// Needs setAlgorithm first. Locking the shared cipher keeps each init and doFinal pair
		// from interleaving with another thread. The ciphertext comes back as base-36 text, and
		// any failure becomes a RuntimeException.
		try {
			byte[] encrypted;
			synchronized(cipher) {
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);
				encrypted = cipher.doFinal(str.getBytes());
			}
			return bytesToString(encrypted);
		} catch (Exception e) {
			throw new RuntimeException("encryption failure", e);
		}
	}
    
	//복호화
    public static String decrypt(String str){
		// Reverses encrypt: base-36 text to bytes, decrypt with the shared key, then bytes to a
		// String in the default charset.
		try {
			byte[] encrypted = stringToBytes(str);
			byte[] decrypted;
			synchronized (cipher) {
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
				decrypted = cipher.doFinal(encrypted);
			}
			return new String(decrypted);
		} catch (Exception e) {
			throw new RuntimeException("decryption failure", e);
		}
	}
    /**
     * A fresh 128-bit key in the same base-36 text form that setSecretKey and setAlgorithm expect.
     */
    public static String generateRandomSecretKey(String algorithm) throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
		keyGen.init(128);
		SecretKey key = keyGen.generateKey();
		byte[] raw = key.getEncoded();
		return bytesToString(raw);
	}
  
	// base-36 string <-> bytes; a leading 1 byte keeps leading zeros
	private static byte[] stringToBytes(String str) {
		// Drops the marker byte that bytesToString prepends. Because that byte is 1, toByteArray
		// gives no extra sign byte, and index 1 onward is exactly the original data.
		byte[] bytes = new BigInteger(str, 36).toByteArray();
		return Arrays.copyOfRange(bytes, 1, bytes.length);
	}
    private static String bytesToString(byte[] bytes) {
    	// Prepending 1 keeps leading zero bytes: {0x00, 0x2A} becomes {0x01, 0x00, 0x2A}, so the
    	// zero survives the round trip through BigInteger.
    	byte[] b2 = new byte[bytes.length + 1];
        b2[0] = 1;
        System.arraycopy(bytes, 0, b2, 1, bytes.length);
        return new BigInteger(b2).toString(36);
    }
    
    /**
     * Each call makes a new random key and installs it as the shared key. The caller must save
     * getSecretKey() afterwards to decrypt with DecryptionPW.
     */
    public static String EncryptionPW(String password) throws Exception{
		String encStr = "";
		
		String key = generateRandomSecretKey("AES");
		setSecretKey(key); 
		setAlgorithm("AES");
		
		encStr = encrypt(password);
		
		return encStr;
	}
    
    /**
     * Installs the given key as the shared one, and it stays installed after the call.
     */
    public static String DecryptionPW(String encStr , String encKey) throws Exception{
    	String decStr = "";
    	
		setSecretKey(encKey);
		setAlgorithm("AES");
		
		decStr = decrypt(encStr);
		
		return decStr;
    }
    
    /**
     * Returns true only when the input falls on a later calendar day than today. Formatting and
     * reparsing both values as yyyy-MM-dd drops the time of day, so a time later today gives false
     * while any time tomorrow gives true.
     */
    public static boolean checkInputData(Calendar inputDate){
    	boolean result = false;
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(new Date(System.currentTimeMillis()));
    	
    	String toDay = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    	String checkDay = new SimpleDateFormat("yyyy-MM-dd").format(inputDate.getTime());
    	 
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
    	  
    	Date checkDate = null; 
    	Date currentDay = null;
    	try {
			checkDate = formatter.parse(checkDay);
			currentDay = formatter.parse(toDay);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
    	  
     	long expire = checkDate.getTime();
     	long today = currentDay.getTime();
    	    	
    	if((expire - today) > 0){
    		result = true;
    	}
    	
    	Log.e(GuardWatcherUtil.LOG_TAG , "[checkInputData] expire ["+expire+"], today ["+today+"], result =" +result);
    	return result;
    }
    
    /**
     * Clears every key in "ObserverPrefs".
     */
    public static void initObserverPref(Context mcontext){
    	SharedPreferences mObserverPreferences = mcontext.getSharedPreferences("ObserverPrefs", Activity.MODE_PRIVATE);
    	Log.e(GuardWatcherUtil.LOG_TAG , "initObserverPref : "+"O["+mObserverPreferences+"]");
    	
    	SharedPreferences.Editor edO = mObserverPreferences.edit();
		
    	edO.clear();
    	edO.commit();
    }
    /**
     * Copies a fixed set of keys from "GuardianPrefs" into "ObserverPrefs", storing
     * "observer_list" as "guardian_list". Missing strings are copied as "" and a missing
     * "essential_notice_check" as true. Other keys in "ObserverPrefs" are left as they are, and
     * the camera sizes are filled in after the commit.
     */
    public static void copyGuardiaPrefToObserverPref(Context mcontext){
    	SharedPreferences mGuardianPreferences = mcontext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		SharedPreferences mObserverPreferences = mcontext.getSharedPreferences("ObserverPrefs", Activity.MODE_PRIVATE);

		SharedPreferences.Editor edO = mObserverPreferences.edit();
	
		Log.e(GuardWatcherUtil.LOG_TAG , "copyGuardiaPrefToObserverPref : "+"G["+mGuardianPreferences+"], O["+mObserverPreferences+"]");
		
		// 1. copy myname
		String mString = mGuardianPreferences.getString("myname", "");
		edO.putString("myname", mString);

		// 2. copy myphonenumber
		mString = mGuardianPreferences.getString("myphonenumber", "");
		edO.putString("myphonenumber", mString);
		
		// 3. copy mycountrycode
		mString = mGuardianPreferences.getString("mycountrycode", "");
		edO.putString("mycountrycode", mString);
		
		// 4. copy enc_key
		mString = mGuardianPreferences.getString("enc_key", "");
		edO.putString("enc_key", mString);
		
		// 5. copy essential_notice_check
		boolean mBoolean = mGuardianPreferences.getBoolean("essential_notice_check", true);
		edO.putBoolean("essential_notice_check", mBoolean);

		// 6. copy observer_list => guardian_list
		mString = mGuardianPreferences.getString("observer_list", "");
		edO.putString("guardian_list", mString);
		
		// 7. copy essential_version
		mString = mGuardianPreferences.getString("essential_version", "");
		edO.putString("essential_version", mString);
		
		// 8. copy curr_version
		mString = mGuardianPreferences.getString("curr_version", "");
		edO.putString("curr_version", mString);

		// 9. account_password
		mString = mGuardianPreferences.getString("account_password", "");
		edO.putString("account_password", mString);
		
		// 10. agree_check
		mString = mGuardianPreferences.getString("agree_check", "");
		edO.putString("agree_check", mString);
		
		// 11. myname
		mString = mGuardianPreferences.getString("myname", "");
		edO.putString("myname", mString);
		
		// 12. essential_notice_id
		int mInt = mGuardianPreferences.getInt("essential_notice_id", 0);
		edO.putInt("essential_notice_id", mInt);
		
		// 13. version file url
		mString = mGuardianPreferences.getString("update_url", "");
		edO.putString("update_url", mString);
		
		// 14. gcm key
		mString = mGuardianPreferences.getString("gcm_key", "");
		edO.putString("gcm_key", mString);
		
		// 15. account_email
		mString = mGuardianPreferences.getString("account_email", "");
		edO.putString("account_email", mString);
					
		// 16. transfer_type
		mString = mGuardianPreferences.getString("transfer_type", "");
		edO.putString("transfer_type", mString);
		
		// 17. access_token
		mString = mGuardianPreferences.getString("access_token", "");
		edO.putString("access_token", mString);
		
		edO.commit();

		// 18. setting Observer Camera Size 
		setCameraVideosize(mcontext);
    }
    
    /**
     * Runs only while "high_Resolution_width" is absent. It stores a high and a low video size
     * plus fixed bitrates of 500 and 200. Nothing is stored if the camera cannot be opened or
     * read, so the next call tries again.
     */
    private static void setCameraVideosize(Context mcontext){
    	int high_width 	= 640;
		int high_heigh 	= 480;
		int low_width  	= 320;
		int low_heigh	= 240;
		boolean high_support  = false;
		boolean low_support   = false;
		boolean isset	 	  = false;
		
		SharedPreferences mObserverPreferences = mcontext.getSharedPreferences("ObserverPrefs", Activity.MODE_PRIVATE);
		
		if( !mObserverPreferences.contains("high_Resolution_width") ){
			SharedPreferences.Editor ed = mObserverPreferences.edit();
			Camera mCamera=null;  
			
		    try
		    { 
		    	// Opens the default camera. If it is busy, an exception is thrown and caught
		    	// below.
		    	mCamera=Camera.open();  
		    	
				
				if(mCamera!=null){ 
			    	Camera.Parameters parameters=mCamera.getParameters(); 
			    	
			    	if(parameters != null){

						// A null size list skips the search, and 640x480 and 320x240 are stored as
						// they are.
						List<Camera.Size> videoSizeList = parameters.getSupportedVideoSizes();
						
						if(videoSizeList != null){
			        		for (Camera.Size size : videoSizeList) { 
				    			Log.d(GuardWatcherUtil.LOG_TAG , "setCameraVideosize() 1  width: " + size.width + "height :"+size.height);
				        		if( size.width == low_width && size.height == low_heigh ){
				        			low_support = true;
				        		}else if( size.width == high_width && size.height == high_heigh ){
				        			high_support = true;
				        		}	
				        	}  
			        		
				        	if(high_support == false){
								for( int i=0; i<videoSizeList.size(); i++){
									// Each candidate is compared with the current choice, which
									// climbs as it goes. For example, starting at 640 with widths
									// [800, 1280, 1920]: 800 ≥ 740 is taken, then 1280 ≥ 900, then
									// 1920 ≥ 1380, ending at 1920.
									if( high_width+100 <= videoSizeList.get(i).width ){
										high_width = videoSizeList.get(i).width;
										high_heigh = videoSizeList.get(i).height;
										isset = true;
									}
								}
								if(isset == false){
									for( int i=0; i<videoSizeList.size(); i++){
										// With nothing wider, it takes the first size at most 340
										// wide.
										if( high_width-300 >= videoSizeList.get(i).width ){   												
											high_width = videoSizeList.get(i).width;
											high_heigh = videoSizeList.get(i).height;
											break;
										}
									}
								}
					        }
			        		
				        	// lower
				        	if(low_support == false){
								for( int i=0; i<videoSizeList.size(); i++){
									// Also chains on the current choice. Starting at 320 with
									// widths [176, 352, 640]: 176 is below 220 and is skipped, 352
									// is taken, then 640 ≥ 252 is taken.
									if( low_width-100 <= videoSizeList.get(i).width ){   												
										low_width = videoSizeList.get(i).width;
										low_heigh = videoSizeList.get(i).height;
									}
								}
				        	}	
			        	}
			    		  
			        	Log.d(GuardWatcherUtil.LOG_TAG , "setCameraVideosize  2 high_width: " + high_width + "high_heigh :"+high_heigh);
			        	Log.d(GuardWatcherUtil.LOG_TAG , "setCameraVideosize  3 low_width: " + low_width + "low_heigh :"+low_heigh);
			        	
			        	ed.putInt("high_Resolution_width", high_width);
						ed.putInt("high_Resolution_height",high_heigh);
			       		ed.putInt("low_Resolution_width",  low_width);
						ed.putInt("low_Resolution_height", low_heigh);
						ed.putInt("high_bitrate", 500);
						ed.putInt("low_bitrate", 200);
			    	}  
				} 
		    }
		    catch(Exception e)
		    {
		        e.printStackTrace();
		    }
		    finally{
		    	// Releases the camera and commits in every case. After a failure the commit
		    	// carries no values.
		    	if(mCamera!=null) mCamera.release();
		    	ed.commit();
		    }
    	}
    }
    /**
     * Plain flag slot with a getter; nothing in this class reads it.
     */
    public static void setIsMain_clicked(boolean bool){
    	isMain_clicked = bool;
    }
    
    public static boolean getIsMain_clicked(){
    	return isMain_clicked;
    }
    
    
    /**
     * Encodes the whole bitmap as JPEG at quality 100 into memory.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream) ;
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}
    
    /**
     * Takes the last path segment, cuts it at the first ".", and returns the part after the last
     * "_". For example, ".../p_1500.png" gives "1500", and a name without "_" returns the whole
     * base name. A null or empty path, or a last segment with no ".", gives null.
     */
    public static String convertProfileServerPathToTimestamp(String profile_server_path){
    	Log.i(GuardWatcherUtil.LOG_TAG , "convertProfileServerPathToTimestamp() profile_server_path : "+profile_server_path);
    	if(profile_server_path == null || profile_server_path.equals("")){
    		return null;
    	}
	    String[] splitResult = profile_server_path.split("/");
	    // A path made only of "/" characters splits to nothing, because String.split drops
	    // trailing empty strings.
	    if(splitResult.length == 0){
	        return null;
	    }
	    //get only filename
	    String full_filename = splitResult[splitResult.length-1];
	    // split about full_filename about specific ".", for deleting extension(.png or .gif)
	    int idx = full_filename.indexOf(".");
	    if(idx < 0){
	        // extension identifier fail
	        return null;
	    }
	    // split about receive_filename about specific "_", for extract timestamp
	    CharSequence charseq = full_filename.subSequence(0, full_filename.indexOf("."));
	    String[] splitResult_filename = charseq.toString().split("_");
	    if(splitResult_filename.length == 0){
	        // underbar identifier fail
	        return null;
	    }

	    // A name such as ".png" leaves an empty base, which splits to a single "" and is returned
	    // as "".
	    return splitResult_filename[splitResult_filename.length-1];
	}
}
