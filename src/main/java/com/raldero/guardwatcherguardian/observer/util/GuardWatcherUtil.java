/*
 * Keeps process-wide state for the observer side of the app, and offers helpers for guardian
 * lists, byte conversion, files, versions and password encryption. Services and activities share
 * the same cached locations, mode flags, guardian lists, contexts and dialog results, because
 * every field and method is static. Guardian lists are strings of records split by a caller-given
 * separator, each record holding comma-separated fields that start with email, phone and name.
 * Some calls must run in order: setSecretKey before setAlgorithm before encrypt or decrypt, and
 * setMainContext before reads that need the main context. Several getters also clear a "fresh"
 * flag when they return their value.
 */
package com.raldero.guardwatcherguardian.observer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.NoticeItem;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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
 * Holds only static members, so each value here is shared by every caller in the process rather
 * than kept per instance.
 */
public class GuardWatcherUtil {
	public static final String LOG_TAG = "GuardWatcherUtil_O"; 
	public static final boolean IS_SHOWING_LOG = false;
	/**
	 * Path pieces for downloaded content; the three subfolder names end in a slash so they can be
	 * appended directly after this base path.
	 */
	public static final String CONTENTS_DOWN_PATH = "/GuardWatcher/downloads/";
	public static final String CONTENTS_VOICE_DOWN_PATH = "voice/";
	public static final String CONTENTS_VIDEO_DOWN_PATH = "video/";
	public static final String CONTENTS_PICTURE_DOWN_PATH = "pictures/";
	public static final String EMERGENCY_CALL_TEL = "tel:112";
	/**
	 * Compile-time boolean switches; being static final constants, branches on them are folded
	 * into each caller at compile time, so changing one means recompiling every class that reads
	 * it.
	 */
	public static final boolean PASSWORD_ENCRYPTION = true;
	public static final boolean LOGIN_NOTICE_CHANGE = true;
	public static final boolean LOGIN_ID_SHARING = true;
	public static final boolean LOGIN_SYNC_VERSION_ENABLE = true;
	public static final boolean LOGIN_FAIL_CHECK_ENABLE = false;
	public static final boolean GUARDIAN_REQUEST_BLOCK = false;
	public static final boolean DELETE_LOGIN_PHONENUMBER_CERTIFICATION = true;
	public static final boolean EMAIL_DIRECT_INPUT_ENABLE = true;
	public static final boolean EMAIL_DIRECT_INPUT_AND_GOTO_JOIN = false;
	
	
	/**
	 * Written by timerPopUp and cleared by timerPopUpDismiss; backPopUp builds its dialog in a
	 * local of the same name and leaves this field alone.
	 */
	public static AlertDialog.Builder gsDialog;	
	public  static boolean isForceMode = false;
	/**
	 * Set through transSetMainContext; kept apart from mainContext, which setMainContext writes
	 * and getFindGuardianName reads.
	 */
	public static Context mContext = null;	
	public static Service LocationService= null;	
	public static Activity LocationActivity = null;
	public static Activity PictureActivity = null;
	public static Activity NovaliveActivity = null;
	public static Activity mMainActivity=null;

	/**
	 * Freshness flags for the primary cached fix: setLocationState sets all six together, and
	 * getLat, getlon, getdate, gettime and getaddress each reset one of them to false when read.
	 */
	public static boolean islatState	= false;
	public static boolean islonState	= false;
	public static boolean isAccState=false;
	public static boolean isdateState=false;
	public static boolean istimeState=false;
	public static boolean isaddressState=false;
	/**
	 * Service codes 1 to 5; setAppStatus and getAppStatus switch on the same literal values, so
	 * these must keep their numbers to stay in step with those switches.
	 */
	public static int isMovie=1;
	public static int isVoice=2;
	public static int isPhoto=3;
	public static int isPhotoService=4;
	public static int isLocation=5;
	
	/**
	 * Per-service running modes, written only through setAppStatus with the codes above.
	 */
	public static boolean isMovieMode = false;
	public static boolean isVoiceMode = false;
	public static boolean isPhotoMode = false;
	public static boolean isPhotoServicMode = false;
	public static boolean isLocationMode = false;
	public static boolean isLocationLifeCycleState = false;	
	/**
	 * Primary cached fix, filled as a whole by setCurrentLoaction or field by field by setLat,
	 * setlon and setAcc.
	 */
	public static double isLat=0d;
	public static double isLon=0d;
	public static float isAcc=0f;
	public static String isDate=null;
	public static long isTime=0L;
	public static String isAddress=null;
	
	/**
	 * Second fix slot, written only as a whole by setCurrentLoactionVer2; its getters change no
	 * flags.
	 */
	public static double isLatVer2=0d;
	public static double isLonVer2=0d;
	public static float isAccVer2=0f;
	public static String isDateVer2=null;
	public static long isTimeVer2=0L;
	public static String isAddressVer2=null;
	
	/**
	 * Third fix slot, written only by setCurrentLoactionVer3, read through the Ver3 getters.
	 */
	public static double isLatVer3=0d;
	public static double isLonVer3=0d;
	public static float isAccVer3=0f;
	public static String isDateVer3=null;
	public static long isTimeVer3=0L;
	public static String isAddressVer3=null;
	
	public static int AppID=0;

	public static boolean isLocationStat=false;
	public static boolean isLocationStatVer2=false;
	public static boolean isCamerServieStat=false;

	private static Activity _activity=null;

	/**
	 * Status codes 0 to 7 shared by the camera and GPS watcher status fields; they are not final,
	 * so an assignment anywhere would change the value every comparison uses.
	 */
	public static int DEFAULT_VALUE=0;
	public static int CAMERA_DEFAULT=1;
	public static int CAMERA_ERROR=2;
	public static int CAMERA_FRONT=3;
	public static int CAMERA_REAR=4;
	public static int GPS_DEFAULT=5;
	public static int GPS_PROVIDER=6;
	public static int NETWORK_PROVIDER=7;
	/**
	 * Both start at DEFAULT_VALUE and GuardianRequest puts them back there.
	 */
	public static int camerOverWatcherStatus=DEFAULT_VALUE;
	public static int gpsOverWatcherStatus=DEFAULT_VALUE;

	public static String camerOverWatcher="CAMERA_OVERWATCHER";
	public static String gpsOverWatcher="GPS_OVERWATCHER";

	public static boolean istemp = true;
	/**
	 * Refreshed by convertEmailtoPhoneList2 before each use; getMemberIndex reads it and needs it
	 * to be non-null.
	 */
	private static ArrayList<Observer> obsitem;

	public static String gCallNumber = null;

	/**
	 * Each pair holds the guardian and content of a re-request per service and reads "DEFAULT"
	 * until its setter runs.
	 */
	public static String reGuardian_video="DEFAULT";
	public static String reContent_video="DEFAULT";
	public static String reGuardian_voice="DEFAULT";
	public static String reContent_voice="DEFAULT";
	public static String reGuardian_photo="DEFAULT";
	public static String reContent_photo="DEFAULT";
	public static String reGuardian_location="DEFAULT";
	public static String reContent_location="DEFAULT";

	public static boolean LocaionAppStart=false;

	public static Context MapContext = null;	
	public static Context saveListContext = null;	
	public static Context NovaLiveContext = null;
	/**
	 * Provider names per feature; they read "DEFAULT" until set.
	 */
	public static String isProvider_Location="DEFAULT";
	public static String isProvider_Streamming="DEFAULT";
	public static String isProvider_Photo="DEFAULT";

	/**
	 * Per-service guardian lists in the form "a;b;", each entry ending in a semicolon; null means
	 * no guardians, and setClearGuardianList resets all four.
	 */
	public static String voideGuardianList=null;
	public static String voiceGuardianList=null;
	public static String photoGuardianList=null;
	public static String locationGuardianList=null;

	public static String locationCycle = null;
	public static String locationForce = null;
	
	public static String photoServiceStart = null;
	public static String photoCyle = null;
	public static String photoForce = null;
	public static String photoCamerType = null;
	public static String photoResolution = null;

	public static boolean isRunRejectMode = false;
	public static boolean isRegiGuardianListMode = false;
	public static String isReqest =null;

	/**
	 * Location text from the main activity; only the address has a setter in this class, while the
	 * others are read through getters here.
	 */
	public static String mainAciativity_Latitude=null;
	public static String mainAciativity_Longitude=null;
	public static String mainAciativity_Accuracy=null;
	public static String mainAciativity_mAddress=null;

	/**
	 * Starts true; backPopUp turns it false when the user confirms stopping the photo service.
	 */
	public static boolean GCM_Picture_stop = true;
	public static boolean isBackPopUp = false;
	public static Context mainContext = null;
	/**
	 * Running markers per service code 1 to 5, accessed through setAppRunning and getAppRunning.
	 */
	public static String video_running = null;
	public static String audio_running = null;
	public static String picture_running = null;
	public static String location_running = null;
	public static String picture_second_running = null;
	public static boolean isGCMDummyService = false;

	/**
	 * Base-36 text of the current AES key bytes; setAlgorithm decodes it, so setSecretKey must run
	 * first.
	 */
	private static String key = "";

	/**
	 * Stored by reference, so later changes to the caller's list show through getPoliceList.
	 */
	public static ArrayList<String> policeSearchList = null;
	
	public static String requestName = null;	
	
	public static boolean isRequestStart = false;
	
	public static String IsRejectCancelTrID = null;
	
	public static String reContentMode = null;
	public static boolean generalControlFused = false;
	public static boolean generalControlWifi = true;
	public static boolean isGuardianPackageActivityIsRunning= false;
	public static boolean isTransactionIDCancel = false;
	public static String trIdLocationRequest = null;
	public static boolean isObserverSelf_CycleServiceFirstWork = false;
	public static boolean isGuardianrequest_CycleServiceFirstWork = false;
	public static boolean isSmsServiceRequest = false;
	public static boolean isLocationMapLocation = false;
	/**
	 * Receives "email,number,name" of the record that deleteGuardianName removed; getAddGuardian
	 * reads it and initAddGuardian clears it.
	 */
	public static String guardianListOfObserver = null;

	public static boolean isGuardianPackageActivityIsRunning() {
		return GuardWatcherUtil.isGuardianPackageActivityIsRunning;
	}
	
	public static void setGuardianPackageActivityIsRunning(boolean data) {
		GuardWatcherUtil.isGuardianPackageActivityIsRunning= data;
	}
	
	public static void setLocationLifeCycle(boolean mCycle)
	{
		isLocationLifeCycleState = mCycle;
	}
	public static boolean getLocationLifeCycle()
	{
		return isLocationLifeCycleState;		
	}

	/**
	 * Casts the context to Activity, so a non-Activity context throws ClassCastException. Returns
	 * 24 for exactly 480x800, 48 for 1080x1800 or 1080x1920, and 32 for any other size; both sides
	 * must match, so 1080x2340 or a rotated 800x480 give 32.
	 */
	public static int getThumbOffset(Context mContext){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		int reSolution = 32;
		Log.d("aaa","width = "+width);
		Log.d("aaa","height = "+height);

		if(width == 480 && height == 800)
			reSolution = 24;
		else if(width == 1080 && height == 1800)
			reSolution = 48;
		else if(width == 1080 && height == 1920)
			reSolution = 48;		

		return reSolution;
	}

	public static String getAddGuardian(){
		return guardianListOfObserver;
	}
	
	public static void initAddGuardian(){
		guardianListOfObserver = null;
	}

	/**
	 * Splits allGuardian on separtor and drops every record containing findGuardian, copying the
	 * last dropped record's fields into guardianListOfObserver. Kept records are rejoined with ";"
	 * whatever separator came in. Example: "a@x,010,Ann;b@y,020,Bob" with find "b@y" returns
	 * "a@x,010,Ann" and stores "b@y,020,Bob". Returns "not_request" only when findGuardian is
	 * null; returns null when every record matched. allGuardian must be non-null whenever
	 * findGuardian is.
	 */
	public static String deleteGuardianName(String allGuardian, String findGuardian, String separtor){
		String guardianListTemp = null;
		String guardianListTempCompare = "";
		String guardianEmail = "";
		String guardianNumber = "";
		String guardianName = "not_request";
		boolean isFirstEntry = true;
		
		if(findGuardian!= null){
			StringTokenizer stok = new StringTokenizer(allGuardian, separtor);
			while (stok.hasMoreTokens()) { 
				// The first-entry branch differs from the other only in starting guardianListTemp
				// without a leading ";".
				if(isFirstEntry){
					isFirstEntry = false;
					guardianListTempCompare = stok.nextToken();
					// findGuardian is used inside a regular expression, so characters such as "."
					// or "+" in an email act as pattern symbols rather than literal text.
					if(guardianListTempCompare.matches(".*"+findGuardian+".*")){
						StringTokenizer stokName = new StringTokenizer(guardianListTempCompare, ",");
						// Each pass reads three fields; a matching record whose field count is not
						// a multiple of three throws NoSuchElementException, and with six fields
						// the last three win.
						while (stokName.hasMoreTokens()) { 
							guardianEmail = stokName.nextToken();
							guardianNumber = stokName.nextToken();
							guardianName = stokName.nextToken();
						}	
						guardianListOfObserver = guardianEmail+","+guardianNumber+","+guardianName;		
					}
					else{
						guardianListTemp = guardianListTempCompare;
					}
				}
				else{
					guardianListTempCompare = stok.nextToken();
					if(guardianListTempCompare.matches(".*"+findGuardian+".*")){
						StringTokenizer stokName = new StringTokenizer(guardianListTempCompare, ",");
						while (stokName.hasMoreTokens()) { 
							guardianEmail = stokName.nextToken();
							guardianNumber = stokName.nextToken();
							guardianName = stokName.nextToken();
						}	
						guardianListOfObserver = guardianEmail+","+guardianNumber+","+guardianName;	
					}
					else{
						if(guardianListTemp==null){
							guardianListTemp = guardianListTempCompare;
						}
						else{
							guardianListTemp = guardianListTemp+";"+guardianListTempCompare;
						}			
					}
				}
			}
			// From here the method returns the remaining list instead of a name.
			guardianName = guardianListTemp;
		}
		return guardianName;		
	}

	/**
	 * Reads "guardian_list" from the "ObserverPrefs" preferences, finds the first record
	 * containing findGuardian and returns its second comma field. A missing key tokenizes an empty
	 * string and yields "NOT_CALL". Example: "e@x,0101234,Ann" returns "0101234". One pass of the
	 * inner loop takes three fields, seven if more remain, or eight if more still remain; a longer
	 * record starts another pass and its later group supplies the number.
	 */
	public static String getFindGuardianCallNumber(Context mContext, String findGuardian, String separtor){
		String guardianCall = "NOT_CALL";
		String guardianListTempCompare = "";
		boolean isFirstEntry = true;
		
		SharedPreferences mPreferences = mContext.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);

		if(findGuardian!= null){
			StringTokenizer stok = new StringTokenizer(mPreferences.getString("guardian_list", ""), separtor);
			while (stok.hasMoreTokens()) { 
				if(isFirstEntry){
					isFirstEntry = false;
					guardianListTempCompare = stok.nextToken();
					Log.d(LOG_TAG, " 1 = "+guardianListTempCompare);
					if(guardianListTempCompare.matches(".*"+findGuardian+".*")){
						StringTokenizer stokCall = new StringTokenizer(guardianListTempCompare, ",");
						while (stokCall.hasMoreTokens()) { 
							// The log call itself consumes the first field, the email; removing
							// this line would shift every read so the email is returned as the
							// number.
							Log.d(LOG_TAG, " 1-1 = "+stokCall.nextToken());
							guardianCall = stokCall.nextToken();
							stokCall.nextToken();
							if(stokCall.hasMoreTokens()){
								stokCall.nextToken();
								stokCall.nextToken();
								stokCall.nextToken();
								stokCall.nextToken();
								if(stokCall.hasMoreTokens()){
									stokCall.nextToken();
								}
							}
						}										
						// Stops at the first matching record, so later records with the same text
						// are never read.
						break;
					}
				}
				else{
					guardianListTempCompare = stok.nextToken();
					Log.d(LOG_TAG, " 2 = "+guardianListTempCompare);
					if(guardianListTempCompare.matches(".*"+findGuardian+".*")){
						StringTokenizer stokCall = new StringTokenizer(guardianListTempCompare, ",");
						while (stokCall.hasMoreTokens()) { 
							stokCall.nextToken();
							guardianCall = stokCall.nextToken();
							stokCall.nextToken();
							if(stokCall.hasMoreTokens()){
								stokCall.nextToken();
								stokCall.nextToken();
								stokCall.nextToken();
								stokCall.nextToken();
								if(stokCall.hasMoreTokens()){
									stokCall.nextToken();
								}
							}
						}	
						break;
					}
				}
			}
		}
		return guardianCall;		
	}

	public static void setIsRejectCancelTrID(String Id){
		IsRejectCancelTrID = Id;
	}
	
	public static String getIsRejectCancelTrID(){
		return IsRejectCancelTrID;
	}
	
	public static void setIsForceMode(boolean mode){
		isForceMode = mode;
	}
	
	public static boolean getIsForceMode (){
		return isForceMode;
	}

	/**
	 * Returns the third comma field of the first record that contains findGuardian, or "NOT_NAME"
	 * when an input is null or empty or nothing matches. Example: "a@x,010,Ann" with find "010"
	 * returns "Ann".
	 */
	public static String getFindGuardianName(String allGuardian, String findGuardian, String separtor){
		String guardianListTempCompare = "";
		String guardianName = "NOT_NAME";
		boolean isFirstEntry = true;
		if (getMainContext()!=null){
			getMainContext().getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).getString("account_email", "");	
		}
		Log.e(LOG_TAG,"getFindGuardianName all["+allGuardian+"],find["+findGuardian+"],sep["+separtor+"]");
		if(allGuardian == null || allGuardian.equals("") || findGuardian == null || findGuardian.equals("")){	
			return guardianName;	
		}
		StringTokenizer stok = new StringTokenizer(allGuardian, separtor);
		while (stok.hasMoreTokens()) {
			if(isFirstEntry){
				isFirstEntry = false;
				guardianListTempCompare = stok.nextToken();
				if(guardianListTempCompare.matches(".*"+findGuardian+".*")){
					StringTokenizer stokName = new StringTokenizer(guardianListTempCompare, ",");
					// A matching record with fewer than three fields makes nextToken throw
					// NoSuchElementException.
					if(stokName.hasMoreTokens()){
						stokName.nextToken();
						stokName.nextToken();
						guardianName = stokName.nextToken();
					}
					break;
				}
			}
			else{
				guardianListTempCompare = stok.nextToken();
				if(guardianListTempCompare.matches(".*"+findGuardian+".*")){
					StringTokenizer stokName = new StringTokenizer(guardianListTempCompare, ",");
					if(stokName.hasMoreTokens()){
						stokName.nextToken();
						stokName.nextToken();
						guardianName = stokName.nextToken();
					}
					break;
				}
			}
		}
		return guardianName;
	}

	/**
	 * Walks the records, keeping the first field and comparing the second to phoneNumber exactly.
	 * On a match it returns that email; with no match it returns the last record's email, and null
	 * only for an empty list. A record that does not match must have at least three fields, or the
	 * skip at the end of the loop throws.
	 */
	public static String getFindGuardianEmail(String guardianList, String phoneNumber, String separtor) {
		StringTokenizer stok = new StringTokenizer(guardianList, separtor);
		String Guardian, tempEmail=null;
		StringTokenizer stok2;
		Log.i(LOG_TAG, "getFindGuardianEmail() observer guardianList : " + guardianList);

		while (stok.hasMoreTokens()) {
			Guardian = stok.nextToken();
			stok2 = new StringTokenizer(Guardian, ",");
			tempEmail = stok2.nextToken();
			if (stok2.nextToken().equals(phoneNumber) == true) {
				break;
			}
			stok2.nextToken();
		}
		return tempEmail;
	}

	/**
	 * Compares the first field to Email exactly and returns the second field with spaces and
	 * hyphens stripped, so "010-1234 5678" becomes "01012345678". With no match the last record's
	 * phone is returned, and null only for an empty list.
	 */
	public static String getFindGuardianPhoneNumber(String guardianList, String Email, String separtor) {
		StringTokenizer stok = new StringTokenizer(guardianList, separtor);
		String Guardian, tempPhone=null;		
		StringTokenizer stok2;
		boolean isBreak = false;

		Log.i(LOG_TAG, "getFindGuardianPhoneNumber() observer guardianList [" + guardianList + "]");

		while (stok.hasMoreTokens()) {
			isBreak = false;
			Guardian = stok.nextToken();
			stok2 = new StringTokenizer(Guardian, ",");
			// The phone is read before the break so the matched record's number is the one kept.
			if (stok2.nextToken().equals(Email) == true) {
				isBreak = true;
			}
			tempPhone = stok2.nextToken();
			if(isBreak){
				break;
			}			
			stok2.nextToken();
		}

		if (tempPhone != null) {
			tempPhone = tempPhone.replaceAll(" ", "").replaceAll( "[-]","");
		}

		return tempPhone;
	}

	/**
	 * Returns null when either input is null; otherwise splits EmailList on ";" and looks up each
	 * email in guardianList, also split on ";". Empty or null numbers are skipped. An email absent
	 * from guardianList still yields the last record's phone, as getFindGuardianPhoneNumber
	 * returns it.
	 */
	public static ArrayList<String> convertEmailtoPhoneList(String guardianList, String EmailList) {
		String Guardian, number;
		ArrayList<String> tempPhoneList =null;
		if(EmailList==null || guardianList == null ){
			return tempPhoneList;
		}
		StringTokenizer stok = new StringTokenizer(EmailList, ";");

		Log.i(LOG_TAG, "convertEmailtoPhoneList() observer EmailList [" + EmailList + "]");
		tempPhoneList = new ArrayList<String>();

		while (stok.hasMoreTokens()) {
			Guardian = stok.nextToken();
			number = getFindGuardianPhoneNumber(guardianList, Guardian, ";");
			if(number != null && !number.equals("")){
				tempPhoneList.add(number);		
			}			
		}
		return tempPhoneList;
	}
	
	/**
	 * Linear search of obsitem by exact email; returns -1 when absent. An entry whose email is
	 * null throws NullPointerException at equals.
	 */
	private static int getMemberIndex(String email) {

		int length = obsitem.size();
		int selectIndex = -1;
		for (int i = 0; i < length; i++) {
			Log.i(LOG_TAG, "getMemberIndex: (" + i + ").getmEmail ["+obsitem.get(i).getmEmail()+"] email["+email+"]");
			if (obsitem.get(i).getmEmail().equals(email) == true) {
				selectIndex = i;
				break;
			}
		}
		return selectIndex;
	}
	
	/**
	 * Looks each ";"-separated email up in the observer list held by the other GuardWatcherUtil
	 * class and collects national phone numbers. guardianList is only checked for null. Returns
	 * null when an input is null or the observer list is unavailable, and an empty list when
	 * nothing matches. A repeated email adds its number twice.
	 */
	public static ArrayList<String> convertEmailtoPhoneList2(String guardianList, String EmailList) {
		String Guardian;
		String phoneNumberNational = null;
		Observer member = null;
		ArrayList<String> tempPhoneList = null;
		
		if (EmailList == null || guardianList == null) {
			return tempPhoneList;
		}

		// Reloaded on every call so getMemberIndex searches the current observer list.
		obsitem = com.raldero.guardwatcherguardian.util.GuardWatcherUtil.getObserversArrlist();
		if (obsitem == null) {
			Log.i(LOG_TAG, "convertEmailtoPhoneList2() obsitem==null !!!");
			return tempPhoneList;
		}

		StringTokenizer stok = new StringTokenizer(EmailList, ";");

		Log.i(LOG_TAG, "convertEmailtoPhoneList2() observer EmailList[" + EmailList + "]");
		tempPhoneList = new ArrayList<String>();

		int index;
		while (stok.hasMoreTokens()) {
			Guardian = stok.nextToken();
			index = getMemberIndex(Guardian);
			Log.i(LOG_TAG, "convertEmailtoPhoneList2() Guardian[" + Guardian + "], index="+index);
			
			if (index == -1)
				continue;
					
			member = obsitem.get(index);
			if (member == null) {
				Log.i(LOG_TAG, "convertEmailtoPhoneList2() member==null !!!" );
				continue;
			}
			phoneNumberNational = member.getmNationalPNumber();
			Log.e(LOG_TAG, "Add : original[" + member.getmPNumber() + "],national_phonenumber[" + phoneNumberNational+"]");
			if (phoneNumberNational != null && !phoneNumberNational.equals("")) {
				tempPhoneList.add(phoneNumberNational);
			} 
		}
		return tempPhoneList;
	}
	
	
	/**
	 * Scratch fields that getLocationReliability overwrites with the string parts of its last
	 * inputs.
	 */
	public static String LatTemp = null;
	public static String LonTemp = null;
	public static String mMapLatTemp = null;
	public static String mMapLonTemp = null;
	public static String frontLatTemp = null;
	public static String rearLatTemp = null;
	
	public static String frontLonTemp = null;
	public static String rearLonTemp = null;
	
	public static String frontlatLocationSave = null;
	public static String rearlatLocationSave = null;
	public static String frontlonLocationSave = null;
	public static String rearlonLocationSave = null;
	
	// Compares the integer and fractional digits of two coordinates as written in decimal
	public static boolean getLocationReliability(double lat, double lon, double mMapLat, double mMapLon) {
		// Each double goes through String.valueOf, is split on "." into integer and fraction text,
		// and both parts are parsed as ints. Example: 37.5665 against 37.5650 gives 5665 and 5650,
		// a gap of 15, so true. Fractions of different lengths compare as whole numbers, so 37.5
		// against 37.51 gives 5 and 51, a gap of 46, so false. A fraction too long for an int, or
		// scientific notation such as "1.0E-4", throws NumberFormatException.
		LatTemp = String.valueOf(lat);
		LonTemp = String.valueOf(lon);
		
		StringTokenizer stok1 = new StringTokenizer(LatTemp, ".");
		frontLatTemp = stok1.nextToken();
		rearLatTemp = stok1.nextToken();
		
		Log.w(LOG_TAG, "===1=== frontLatTemp = "+ frontLatTemp);
		Log.w(LOG_TAG, "===1=== rearLatTemp = " + rearLatTemp);
		
		
		StringTokenizer stok2 = new StringTokenizer(LonTemp, ".");
		frontLonTemp = stok2.nextToken();
		rearLonTemp = stok2.nextToken();
		
		Log.w(LOG_TAG, "===2=== frontLonTemp = "+ frontLonTemp);
		Log.w(LOG_TAG, "===2=== rearLonTemp = " + rearLonTemp);
		
		
		mMapLatTemp = String.valueOf(mMapLat);
		mMapLonTemp = String.valueOf(mMapLon);
		
		StringTokenizer stok3 = new StringTokenizer(mMapLatTemp, ".");
		frontlatLocationSave = stok3.nextToken();
		rearlatLocationSave = stok3.nextToken();
		
		Log.w(LOG_TAG, "===3=== frontlatLocationSave = "+ frontlatLocationSave);
		Log.w(LOG_TAG, "===3=== rearlatLocationSave = " + rearlatLocationSave);
		
		StringTokenizer stok4 = new StringTokenizer(mMapLonTemp, ".");
		frontlonLocationSave = stok4.nextToken();
		rearlonLocationSave = stok4.nextToken();
		
		Log.w(LOG_TAG, "===4=== frontLonTemp = "+ frontlonLocationSave);
		Log.w(LOG_TAG, "===4=== rearLonTemp = " + rearlonLocationSave);
		
		
		int newNumLatFront = Integer.parseInt(frontLatTemp);
		int newNumLatRear = Integer.parseInt(rearLatTemp);
		int newNumLonFront = Integer.parseInt(frontLonTemp);
		int newNumLonRear = Integer.parseInt(rearLonTemp);
		
		
		Log.w(LOG_TAG, "=== newNumLatFront = "+ newNumLatFront);
		Log.w(LOG_TAG, "=== newNumLatRear = " + newNumLatRear);
		Log.w(LOG_TAG, "=== newNumLonFront = "+ newNumLonFront);
		Log.w(LOG_TAG, "=== newNumLonRear = " + newNumLonRear);
		
		int oldNumLatFront = Integer.parseInt(frontlatLocationSave);
		int oldNumLatRear = Integer.parseInt(rearlatLocationSave);
		int oldNumLonFront = Integer.parseInt(frontlonLocationSave);
		int oldNumLonRear = Integer.parseInt(rearlonLocationSave);
		
		
		Log.w(LOG_TAG, "=== oldNumLatFront = "+ oldNumLatFront);
		Log.w(LOG_TAG, "=== oldNumLatRear = " + oldNumLatRear);
		Log.w(LOG_TAG, "=== oldNumLonFront = "+ oldNumLonFront);
		Log.w(LOG_TAG, "=== oldNumLonRear = " + oldNumLonRear);
		
		boolean mReliability = false;
		
		// Both integer parts must be equal and both fraction gaps under 30.
		if(Math.abs(oldNumLatFront - newNumLatFront) == 0 && Math.abs(oldNumLatRear - newNumLatRear) < 30 && Math.abs(newNumLonFront - oldNumLonFront) == 0 && Math.abs(oldNumLonRear - newNumLonRear) < 30){
			Log.w(LOG_TAG, "Low margins of error___true");
			mReliability = true;
		}else{
			Log.w(LOG_TAG, "hight margins of error___false");
			Log.w(LOG_TAG, "=== oldNumLatFront - newNumLatFront = "+ Math.abs(oldNumLatFront - newNumLatFront));
			Log.w(LOG_TAG, "=== oldNumLatRear - newNumLatRear = "+ Math.abs(oldNumLatRear - newNumLatRear));
			Log.w(LOG_TAG, "=== newNumLonFront - oldNumLonFront = "+ Math.abs(newNumLonFront - oldNumLonFront));
			Log.w(LOG_TAG, "=== oldNumLonRear - newNumLonRear = "+ Math.abs(oldNumLonRear - newNumLonRear));
			mReliability = false;
		}
		
		return mReliability;
	}

	
	public static double mMapLat = 0d;
	public static double mMapLon = 0d;
	public static float mMapAccuracy = 0f;
	public static boolean isMapLocation = false;


	/**
	 * Stores the fix and raises isMapLocation. getmMapLat and getmMapLon lower the flag, while the
	 * getLocationMap getters read without touching it, so a poller of getIsMapLocation sees new
	 * data only until one of the first pair is called.
	 */
	public static void setmMapLocation(double lat, double lon, int timer, float accuracy) {
		mMapLat = lat;
		mMapLon = lon;
		mMapAccuracy = accuracy;
		Log.d("LocationService", "setmMapLocation lat:" + lat + ",lon:" + lon);
		isMapLocation = true;

	}



	public static double getmMapLat() {
		isMapLocation=false;
		return mMapLat;
	}

	public static  double getmMapLon() {
		isMapLocation=false;
		return mMapLon;

	}

	public static float getmMapAccuracy() {
		return mMapAccuracy;

	}


	public static double getLocationMapLat() {
		return mMapLat;

	}

	public static  double getLocationMapLon() {
		return mMapLon;

	}


	public static float getLocationMapAccuracy() {
		return mMapAccuracy;
	}

	public static boolean getIsMapLocation() {
		return isMapLocation;
	}

	public static String mainTransactionID = null;

	public static boolean isActivate = false;
	public static void setMainTrID(String tID){
		mainTransactionID = tID;
	}

	public static String getMainTrID(){
		return mainTransactionID;
	}

	public static void transSetMainContext(Context mCon) {
		mContext = mCon;
	}

	public static Context transGetMainContext() {
		return mContext;
	}

	/**
	 * Reads the allowed location providers from secure settings. Returns false for an empty value
	 * or exactly "gps", and true for anything else, including "gps,network" through the final
	 * return. A null setting throws at isEmpty.
	 */
	public static boolean isGetWifiNetwork(Context context) {
		String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (!provider.isEmpty()) {
			if (provider.equals("network"))
				return true;

			if (provider.equals("network,gps"))
				return true;

			if (provider.equals("gps"))
				return false;

			return true;
		}

		return false;
	}

	public static String getMainActivityLocationLat()
	{
		return mainAciativity_Latitude;
	}
	public static String getMainActivityLocationLon()
	{
		return mainAciativity_Longitude;
	}
	public static String getMainActivityAccuracyAcc()
	{
		return mainAciativity_Accuracy;
	}

	public static void setRequestName(String Name){
		Log.d(LOG_TAG,"setRequestName["+Name+"]");
		requestName = Name;
	}

	public static String getRequestName(){
		return requestName;
	}


	public static void setMainLocationAddress(String mAddress){
		mainAciativity_mAddress = mAddress;		
	}

	public static String getMainLocationAddress(){
		return mainAciativity_mAddress;		
	}

	public static void setPoliceList(ArrayList<String>mPoliceSearchList ) {
		policeSearchList = mPoliceSearchList;
	}

	public static ArrayList<String> getPoliceList(){
		return policeSearchList;		
	}


	public static void setIsGCMDummyService( boolean isDummy ){
		isGCMDummyService = isDummy;
	}

	public static boolean getIsGCMDummyService(){
		return isGCMDummyService;
	}

	/**
	 * Codes: 1 video, 2 audio, 3 picture, 4 location, 5 second picture; any other code changes
	 * nothing.
	 */
	public static void setAppRunning(String running,int service) {
		if(service == 1)
			video_running = running;
		else if(service == 2)
			audio_running = running;
		else if(service == 3)
			picture_running = running;
		else if(service == 4)
			location_running = running;
		else if(service == 5)
			picture_second_running = running;
	}

	/**
	 * Returns "UNKONW" for an unknown code and null for a known code that was never set.
	 */
	public static String getAppRunning(int service) {
		String runService = "UNKONW";

		if(service == 1)
			runService = video_running;
		else if(service == 2)
			runService = audio_running;
		else if(service == 3)
			runService = picture_running;
		else if(service == 4)
			runService = location_running;
		else if(service == 5)
			runService = picture_second_running;

		return runService;
	}

	public static Context getMainContext() {
		return mainContext;
	}

	public static void setMainContext(Context Ctx) {
		mainContext = Ctx;
	}

	public static boolean getisBackPopup() {
		return isBackPopUp;
	}

	/**
	 * The limit is 30 for "video" or "audio", 60 for "picture" or "location", and 0 for other
	 * text; Contents must be non-null. The message resource is formatted with Contents and then
	 * the number. The dialog builder from the util package is stored in the android
	 * AlertDialog.Builder field, which the assignment allows only if it extends that class. The OK
	 * button only closes the dialog, and the method always returns false.
	 */
	public static boolean timerPopUp(final Context mContext, final String Contents) {
		int TimeNumber = 0;

		if(Contents.equals("video")||Contents.equals("audio")){
			TimeNumber = 30;
		}else if(Contents.equals("picture")||Contents.equals("location")){
			TimeNumber = 60;
		}

		gsDialog = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext);
		gsDialog.setTitle(Contents+" "+mContext.getResources().getString(R.string.txt_time_limit));
		gsDialog.setMessage(String.format(mContext.getResources().getString(R.string.txt_time_limit_notification), Contents, TimeNumber));
		gsDialog.setPositiveButton(mContext.getString(R.string.OK),new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int which) {		}
		}).create().show();


		return false;

	}


	/**
	 * Drops the reference only; the dialog already shown is not dismissed here.
	 */
	public static void timerPopUpDismiss() {
		gsDialog = null;

	}

	public static boolean backPopUp(final Context mContext, final String Contents) {
		if (Contents.equals("VIDEO"))
			mContext.getResources().getString(R.string.Video_send);
		else if (Contents.equals("VOICE"))
			mContext.getResources().getString(R.string.Voice_send);
		else if (Contents.equals("PICTURE"))
			mContext.getResources().getString(R.string.Photos_send);
		else if (Contents.equals("LOCATION"))
			mContext.getResources().getString(R.string.Location_send);


		// Shows an exit confirmation and returns at once; the user's choice arrives later through
		// the button callbacks.
		com.raldero.guardwatcherguardian.util.AlertDialog.Builder gsDialog = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext);
		gsDialog.setTitle(mContext.getString(R.string.Exit));
		gsDialog.setMessage(mContext.getString(R.string.Please_Select_The_OK_Button_For_Termination));
		gsDialog.setPositiveButton(mContext.getString(R.string.OK),

				new DialogInterface.OnClickListener() {
			// OK broadcasts the "servicestop" action with service_type video, voice, photo or
			// location for the matching upper-case Contents. PICTURE also turns GCM_Picture_stop
			// off. Unknown Contents still broadcasts, with no extra, and leaves isBackPopUp false.
			public void onClick(DialogInterface dialog, int which) {
				Intent serviceStop = new Intent();
				serviceStop.setAction("com.raldero.guardwatcherguardian.servicestop");
				isBackPopUp = false;
				if (Contents.equals("VIDEO")) {
					serviceStop.putExtra("service_type", "video");
					isBackPopUp = true;
				} else if (Contents.equals("VOICE")) {
					serviceStop.putExtra("service_type", "voice");
					isBackPopUp = true;
				} else if (Contents.equals("PICTURE")) {
					setGCM_Picture_stop(false);
					serviceStop.putExtra("service_type", "photo");
					isBackPopUp = true;
				} else if (Contents.equals("LOCATION")) {
					serviceStop.putExtra("service_type", "location");
					isBackPopUp = true;
				}

				mContext.sendBroadcast(serviceStop);
			}
		}).setNegativeButton(mContext.getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				isBackPopUp = false;
			}
		}).create().show();
		// The choice arrives later through the buttons; until then the flag says no.
		isBackPopUp = false;
		return isBackPopUp;

	}

	public static void setGCM_Picture_stop(boolean stop){
		GCM_Picture_stop = stop;
	}

	public static boolean getGCM_Picture_stop(){
		return GCM_Picture_stop;
	}

	public static void setphotoServiceStart(String ServiceStart){
		photoServiceStart = ServiceStart;
	}

	public static void setphotoCamerType(String CamerType){
		photoCamerType = CamerType;
	}

	public static void setphotoResolution(String Resolution){
		photoResolution = Resolution;
	}

	public static String getphotoServiceStart(){
		return photoServiceStart;
	}

	public static String getphotoCamerType(){
		return photoCamerType;
	}

	public static String getphotoResolution(){
		return photoResolution;
	}
		
	public static void setLocationForce(String Force){
		locationForce = Force;
	}
	
	public static void setPhotoForce(String Force){
		photoForce = Force;
	}

	public static String getLocationForce(){
		return locationForce;
	}
	
	public static String getPhotoForce(){
		return photoForce;
	}
	
	public static void setLocationCycle(String cycle){
		locationCycle = cycle;
	}
	
	public static void setPhotoCycle(String cycle){
		photoCyle = cycle;
	}
	
	public static String getLocationCycle(){
		return locationCycle;
	}

	public static String getPhotoCycle(){
		return photoCyle;
	}

	public static void setClearGuardianList(){
		Log.d(LOG_TAG,"############setClearGuardianList");
		voideGuardianList =null;
		voiceGuardianList=null;
		photoGuardianList=null;
		locationGuardianList=null;

	}

	/**
	 * Null clears the list. Otherwise it appends guardian plus ";" unless the list already
	 * contains it: null then "a" gives "a;", "b" gives "a;b;", and "a" again leaves it unchanged.
	 * The check is a regex substring match, so "a@x" is skipped when "ba@x;" is present, and dots
	 * match any character.
	 */
	public static void setLocationGuardianList(String guardian){
		if(guardian==null){
			locationGuardianList=null;
		}else{
			if(locationGuardianList==null){
				locationGuardianList = guardian+";";
			}
			else if(!locationGuardianList.matches(".*"+guardian+".*")){
				locationGuardianList = locationGuardianList+guardian+";";
			}
		}

	}

	public static String getLocationGuardianList(){
		return locationGuardianList;		
	}

	/**
	 * Same append and duplicate rule as setLocationGuardianList, applied to the photo list.
	 */
	public static void setPhotoGuardianList(String guardian){

		if(guardian==null){
			photoGuardianList=null;
		}else{
			if(photoGuardianList==null){
				photoGuardianList = guardian+";";	
			}
			else if(!photoGuardianList.matches(".*"+guardian+".*")){
				photoGuardianList = photoGuardianList+guardian+";";
			}
		}
	}

	public static String getPhotoGuardianList(){
		return photoGuardianList;		
	}

	/**
	 * Same append and duplicate rule as setLocationGuardianList, applied to the video list.
	 */
	public static void setVideoGuardianList(String guardian){

		Log.d(LOG_TAG,"setVideoGuardianList guardian:"+guardian);
		if(guardian==null){
			voideGuardianList=null;
		}else{
			if(voideGuardianList==null){
				voideGuardianList = guardian+";";				
			}
			else if(!voideGuardianList.matches(".*"+guardian+".*")){
				voideGuardianList = voideGuardianList+guardian+";";
			}
		}

	}

	public static String getVideoGuardianList(){
		return voideGuardianList;		
	}


	/**
	 * Same append and duplicate rule as setLocationGuardianList, applied to the voice list.
	 */
	public static void setVoiceGuardianList(String guardian){
		if(guardian==null){
			voiceGuardianList=null;
		}else{
			if(voiceGuardianList==null){
				voiceGuardianList = guardian+";";				
			}
			else if(!voiceGuardianList.matches(".*"+guardian+".*")){
				voiceGuardianList = voiceGuardianList+guardian+";";
			}
		}
	}

	public static String getVoiceGuardianList(){
		return voiceGuardianList;		
	}

	public static void setIsProvider_Location( String isProvider ){
		isProvider_Location = isProvider;
	}

	public static String getIsProvider_Location(){
		return isProvider_Location;
	}


	public static void setIsProvider_Streamming( String isProvider ){
		isProvider_Streamming = isProvider;
	}

	public static String getIsProvider_Streamming(){
		return isProvider_Streamming;
	}

	public static void setIsProvider_Photo( String isProvider ){
		isProvider_Photo = isProvider;
	}

	public static String getIsProvider_Photo(){
		return isProvider_Photo;
	}


	public static void setMapContext( Context context ){
		MapContext = context;
	}

	public static Context getMapContext(){
		return MapContext;
	}

	public static Context getNovaLiveContext(){
		return NovaLiveContext;
	}
	public static void setNovaLiveContext(Context context){
		NovaLiveContext = context;
	}

	/**
	 * Shared notice list; getNoticeArrlist hands out this live list, so changes by callers affect
	 * every reader, and getNoticeItem throws IndexOutOfBoundsException for a bad index.
	 */
	private static ArrayList<NoticeItem>noticeitemList = new ArrayList<NoticeItem>(); 

	public static void setNoticeItem( String title, String description ){
		noticeitemList.add(new NoticeItem(title, description));
	}
	public static NoticeItem getNoticeItem( int index ){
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

	public static void setLocationAppStart( boolean temp ){
		LocaionAppStart = temp;
	}
	public static boolean getLocationAppStart(){
		return LocaionAppStart;
	}

	public static void setCallNumber( String number ){
		gCallNumber = number;
	}
	public static String getCallNumber(){
		return gCallNumber;
	}
	public static void setReGuardian_video( String guardian ){
		reGuardian_video = guardian;
	}

	public static void setReContent_video( String content ){
		reContent_video= content;
	}

	public static void setReGuardian_voice( String guardian ){
		reGuardian_voice = guardian;
	}

	public static void setReContent_voice( String content ){
		reContent_voice= content;
	}

	public static void setReGuardian_photo( String guardian ){
		reGuardian_photo = guardian;
	}

	public static void setReContent_photo( String content ){
		reContent_photo= content;
	}

	public static void setReGuardian_location( String guardian ){
		reGuardian_location = guardian;
	}

	public static void setReContent_location( String content ){
		reContent_location= content;
	}

	public static String getReGuardian_video( ){
		return reGuardian_video;
	}

	public static String getReContent_video( ){
		return reContent_video;
	}

	public static String getReGuardian_voice( ){
		return reGuardian_voice;
	}

	public static String getReContent_voice( ){
		return reContent_voice;
	}

	public static String getReGuardian_photo( ){
		return reGuardian_photo;
	}

	public static String getReContent_photo( ){
		return reContent_photo;
	}

	public static String getReGuardian_location( ){
		return reGuardian_location;
	}

	public static String getReContent_location( ){
		return reContent_location;
	}

	/**
	 * Codes 1 to 5 match isMovie through isLocation; any other code is ignored.
	 */
	public static void setAppStatus( int status,boolean statusmode ){
		switch( status ){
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
			isPhotoServicMode =statusmode;
			break;
		case 5:
			isLocationMode =statusmode;
			break;

		}

	}


	/**
	 * Returns false for codes outside 1 to 5.
	 */
	public static boolean getAppStatus( int status ){
		boolean mode = false;
		switch( status ){
		case 1:
			return mode = isMovieMode;		
		case 2:
			return mode = isVoiceMode;
		case 3:
			return mode = isPhotoMode;
		case 4:
			return mode = isPhotoServicMode;
		case 5:
			return mode = isLocationMode;

		}
		return mode;
	}


	/**
	 * Puts both watcher statuses back to DEFAULT_VALUE.
	 */
	public static void GuardianRequest( ){
		camerOverWatcherStatus=DEFAULT_VALUE;
		gpsOverWatcherStatus=DEFAULT_VALUE;
	}
	public static int getCamerWatcher(){
		return camerOverWatcherStatus;
	}

	public static void setCamerWatcher(int number){
		camerOverWatcherStatus=number;
	}
	public static int getGpsWatcher(){
		return gpsOverWatcherStatus;
	}

	public static void setGpsWatcher(int number){
		gpsOverWatcherStatus=number;
	}

	public static boolean isCarmerService(){
		return isCamerServieStat;
	}

	public static void setCarmerService(boolean state ){
		isCamerServieStat = state;
	}
	public static void setlocationState(boolean state ){
		isLocationStat = state;
	}

	public static void setlocationStateVer2(boolean state ){
		isLocationStatVer2 = state;
	}

	public static boolean getlocationState(){
		return isLocationStat;
	}
	public static void setAppSelector( int number ){
		AppID = number;
	}
	public static int getAppSelector( ){
		return AppID;
	}

	/**
	 * Marks every field of the primary fix as fresh or stale at once; the getters below clear the
	 * flags one at a time.
	 */
	public static void setLocationState(boolean isloc)
	{
		islatState	= isloc;
		islonState	= isloc;
		isAccState =isloc;
		isdateState=isloc;
		istimeState=isloc;
		isaddressState=isloc;
	}

	public static void setCurrentLoaction(double lat,double lon,float acc,String date,long time,String address){
		isLat = lat;
		isLon = lon;
		isAcc = acc;
		isDate = date;
		isTime = time;
		isAddress = address;

	}
	public static void setCurrentLoactionVer2(double lat,double lon,float acc,String date,long time,String address){
		isLatVer2 = lat;
		isLonVer2 = lon;
		isAccVer2 = acc;
		isDateVer2 = date;
		isTimeVer2 = time;
		isAddressVer2 = address;

	}

	public static void setCurrentLoactionVer3(double lat,double lon,float acc,String date,long time,String address){
		isLatVer3 = lat;
		isLonVer3 = lon;
		isAccVer3 = acc;
		isDateVer3 = date;
		isTimeVer3 = time;
		isAddressVer3 = address;

	}

	public static void setLat(double lat){
		isLat = lat;
	}

	public static void setlon(double lon){
		isLon = lon;
	}

	public static void setAcc(float acc){
		isAcc = acc;
	}

	public static double getLat(){
		islatState = false;
		return isLat;
	}

	public static double getlon(){
		islonState = false;
		return isLon;
	}
	public static float getAcc(){
		islonState = false;
		return isAcc;
	}
	public static String getdate(){
		isdateState = false;
		return isDate;
	}
	public static long gettime(){
		istimeState = false;
		return isTime;
	}

	public static String getaddress(){
		isaddressState = false;
		return isAddress;
	}
	public static double getLatVer2(){
		return isLatVer2;
	}
	public static double getlonVer2(){
		return isLonVer2;
	}
	public static float getAccVer2(){
		return isAccVer2;
	}
	public static String getdateVer2(){
		return isDateVer2;
	}
	public static  long gettimeVer2(){
		return isTimeVer2;
	}

	public static String getaddressVer2(){
		return isAddressVer2;
	}
	public static double getLatVer3(){
		return isLatVer3;
	}
	public static double getlonVer3(){
		return isLonVer3;
	}
	public static float getaccVer3(){
		return isAccVer3;
	}
	public static String getdateVer3(){
		return isDateVer3;
	}
	public static long gettimeVer3(){
		return isTimeVer3;
	}

	public static String getaddressVer3(){
		return isAddressVer3;
	}

	/**
	 * Example: 0x12345678 gives bytes 0x78, 0x56, 0x34, 0x12; byteArrayToInt reverses it.
	 */
	public static byte[] intToBytes( int src ) {
		byte[] dest = new byte[4] ;

		return intToBytes(dest, 0, src );
	}

	// Little-endian; always writes from index 0
	public static byte[] intToBytes( byte[] dest, int destPos, int src ) {
		dest[0] = (byte)((src>>0) & 0xFF);
		dest[1] = (byte)((src>>8) & 0xFF);
		dest[2] = (byte)((src>>16) & 0xFF);
		dest[3] = (byte)((src>>24) & 0xFF);

		return dest;

	}

	/**
	 * Example: 1L gives 0x01 followed by seven zero bytes; byteArrayToLong reverses it.
	 */
	public static byte[] longToBytes  (long src) {
		byte[] dest = new byte[8];

		return longToBytes(dest, 0, src);
		}

	// Little-endian; always writes from index 0
	public static byte[] longToBytes  (byte[] dest, int destPos, long src) {
		dest[0] = (byte)((src>>0) & 0xFF);
		dest[1] = (byte)((src>>8) & 0xFF);
		dest[2] = (byte)((src>>16) & 0xFF);
		dest[3] = (byte)((src>>24) & 0xFF);
		dest[4] = (byte)((src>>32) & 0xFF);
		dest[5] = (byte)((src>>40) & 0xFF);
		dest[6] = (byte)((src>>48) & 0xFF);
		dest[7] = (byte)((src>>56) & 0xFF);

		return dest;

	}

	/**
	 * Low byte first: 'A' (0x0041) gives 0x41, 0x00, matching byteArrayToChar.
	 */
	public static byte[] charToBytes( char src ) {
		byte[] twoBytes = new byte[2] ;

		twoBytes[0] = (byte) (src&0xFF);
		twoBytes[1] = (byte) ((src>>8)&0xFF);

		return twoBytes;
	}


	/**
	 * Reads src.length before the null check in the other overload, so a null array throws
	 * NullPointerException here.
	 */
	public static String byteArrayToHex(byte[] src) {
		return byteArrayToHex(src, src.length);
	}

	/**
	 * Returns null for a null or empty array or a zero length; srcLength must not exceed
	 * src.length. Each byte is masked to 0 to 255, given a leading "0", and cut to its last two
	 * characters: 0x0A gives "0a", and 0xFF gives "0ff" and then "ff".
	 */
	public static String byteArrayToHex(byte[] src, int srcLength) {
		if (null == src || 0 == src.length || 0 == srcLength) return null;

		StringBuffer sb = new StringBuffer(srcLength * 2);

		for(int x = 0; x < srcLength;++x){
			String hexNumber = "0" + Integer.toHexString(0xff & src[x]);

			String hexTmp = hexNumber.substring(hexNumber.length() - 2);
			sb.append(hexTmp);
		}

		return sb.toString();
	}

	/**
	 * Copies the two bytes at pos; pos+2 past the end throws from arraycopy. The -1 returned for a
	 * short array is also the value of bytes 0xFF, 0xFF.
	 */
	public static short byteArrayToShort(byte[] src, int pos) {
		if (src.length < 2) return -1;

		byte[] result = new byte[2];
		System.arraycopy(src, pos, result, 0, result.length);

		return byteArrayToShort(result);
	}
	/**
	 * Little-endian: 0x34, 0x12 gives 0x1234; a length other than 2 gives -1.
	 */
	public static short byteArrayToShort(byte[] src) {
		if (src.length != 2) return -1;

		int result = 0;

		result = (0xff & src[0]);
		result |= (0xff & src[1]) << 8;

		return (short) result;
	}

	/**
	 * Wrong length gives -1, which is also the value of four 0xFF bytes.
	 */
	public static int byteArrayToInt(byte[] src) {
		if (src.length != 4) return -1;

		int result = 0;

		result = (0xff & src[0]);
		result |= (0xff & src[1]) << 8;
		result |= (0xff & src[2]) << 16;
		result |= (0xff & src[3]) << 24;

		return result;
	}

	/**
	 * Masking with 0xffL widens each byte to long before shifting, so shifts of 32 and more keep
	 * their bits and no sign extension leaks in.
	 */
	public static long byteArrayToLong(byte[] src) {
		if (src.length != 8) return -1;

		long result = 0;

		result = (0xffL & src[0]);
		result |= (0xffL & src[1]) << 8;
		result |= (0xffL & src[2]) << 16;
		result |= (0xffL & src[3]) << 24;
		result |= (0xffL & src[4]) << 32;
		result |= (0xffL & src[5]) << 40;
		result |= (0xffL & src[6]) << 48;
		result |= (0xffL & src[7]) << 56;

		return result;

	}

	/**
	 * Wrong length gives 0xFFFF.
	 */
	public static  char byteArrayToChar(byte[] src) {
		if (src.length != 2) return 0xFFFF;

		int result = 0;

		result = (0xff & src[0]);
		result |= (0xff & src[1]) << 8;

		return (char) result;
	}



	/**
	 * Keeps the last '/', so "/a/b.txt" gives "/b.txt"; a path without a slash gives "".
	 */
	public static String getFileName(String path) {
		for(int i=path.length()-1; i>-1; i--) {
			if( path.charAt(i) == '/' ) return path.substring(i);
		}
		return "";
	}

	/**
	 * Trims the path and deletes it only if it exists and is not a directory; returns false
	 * otherwise or when deletion fails.
	 */
	public static boolean deleteFileData(String path)
	{
		boolean bResult = false;

		File file = new File(path.trim());

		if(file != null && file.exists() && file.isDirectory() == false)
		{
			bResult = file.delete();
		}

		return bResult;
	}

	/**
	 * Returns true when the directory already exists; otherwise mkdir creates one level only, so a
	 * missing parent gives false.
	 */
	public static boolean makeDirectory(byte memoryType, String path)
	{
		File file = new File(path);
		boolean bResult = false;

		if(file.isDirectory())
		{
			writeLog("Directory is exist");
			bResult = true;
		}

		else
		{
			bResult = file.mkdir();
		}

		return bResult;
	}


	/**
	 * The trimmed path is handed to deleteAll, which removes it with its whole contents.
	 */
	public static boolean deleteDirectory(byte recursive, String path)
	{
		File file = new File(path.trim());

		return deleteAll(file);

	}

	/**
	 * Children are deleted first, depth first, because File.delete removes only empty directories.
	 * The result reflects only the final delete of path, so a failed child shows as false from its
	 * parent. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteAll(File path )
	{
		boolean bRes = false;

		if( path != null && path.exists() && path.isDirectory() )
		{
			File[] files =  path.listFiles();
			if( files == null) return bRes;
			for( int i = 0; i < files.length; i++)
			{
				if(files[i].isDirectory())
				{
					deleteAll(files[i]);
				}
				else{
					files[i].delete();
				}
			}
		}

		if(path != null)bRes =path.delete();
		return bRes;
	}



	/**
	 * Returns the names of the immediate subdirectories, an empty array when there are none, or
	 * null when path cannot be listed; order follows listFiles.
	 */
	public static String[] getDirectoryList(String path)
	{
		File file = new File(path.trim());

		File[] files = file.listFiles();

		if(files != null)
		{
			Vector<String> vectorDir = new Vector<String>();
			String[] directoryList;

			writeLog("getDirectoryList path=" + path.trim());
			writeLog("getDirectoryList files.length=" + files.length);

			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
				{
					vectorDir.add(files[i].getName());
				}
			}

			directoryList = new String[vectorDir.size()];

			writeLog("getDirectoryList result.length=" + directoryList.length);

			for(int i=0; i<directoryList.length; i++) directoryList[i] = vectorDir.get(i);

			return directoryList;
		}

		return null;
	}

	/**
	 * Same subdirectory names as getDirectoryList, each encoded as EUC-KR bytes; a name whose
	 * encoding fails leaves its slot null.
	 */
	public static byte[][] getDirListBytes(String path)
	{
		File file = new File(path.trim());

		File[] files = file.listFiles();

		if (files != null)
		{
			Vector<String> vectorDir = new Vector<String>();

			writeLog("getDirectoryList path=" + path);
			writeLog("getDirectoryList files.length=" + files.length);

			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					vectorDir.add(files[i].getName());
				}
			}

			int dirCount = vectorDir.size();
			byte[][] resultBytes = new byte[dirCount][];

			byte[] dirBytes;
			String s;

			for (int i = 0; i < dirCount; i++)
			{
				s = vectorDir.get(i);
				try
				{
					dirBytes = s.getBytes("EUC-KR");
					resultBytes[i] = new byte[dirBytes.length];
					System.arraycopy(dirBytes, 0, resultBytes[i], 0, dirBytes.length);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			return resultBytes;
		}

		return null;
	}

	/**
	 * The first pass counts regular files to size the result, the second copies them in order; a
	 * path that cannot be listed gives an empty array rather than null.
	 */
	public static File[] getFileList( String path )
	{
		File file = new File(path);

		File[] fileList = file.listFiles();
		File[] files;

		if(fileList != null)
		{
			int fileCount = 0;
			boolean[] isFile = new boolean[fileList.length];

			for(int i=0; i<fileList.length; i++)
			{
				if(fileList[i].isFile())
				{
					fileCount++;
					isFile[i] = true;
				}
			}

			files = new File[fileCount];

			for(int i=0,j=0; i<fileList.length; i++)
			{
				if(isFile[i])
				{
					files[j] = fileList[i];
					j++;
				}
			}

			return files;
		}

		return new File[0];
	}

	/**
	 * Both overloads have empty bodies, so messages passed to them are discarded.
	 */
	public static void writeLog(String strLog) {
	}

	public static void writeLog(String strLogTag, String strLog) {
	}

	/**
	 * Resolves a string resource through _activity, or returns an empty string while it is null.
	 */
	public static String getXMLStringValue(int _id)
	{

		if (_activity != null) {
			return _activity.getString(_id);
		}
		else {
			writeLog("Error - _activity is null");
			return "";
		}
	}

	public static void setSavelistContext(Context context) {
		saveListContext = context;
	}

	public static Context getSavelistContext() {
		return saveListContext;
	}

	/**
	 * Restarts the app from its launch intent with FLAG_ACTIVITY_CLEAR_TASK; a package without a
	 * launch intent makes i null and addFlags throws.
	 */
	public static void onEmergencyFinish(Context context) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}

	public static boolean getIsObserverSelf_CycleServiceFirstWork(){
		return 	GuardWatcherUtil.isObserverSelf_CycleServiceFirstWork;
	}

	public static void setIsObserverSelf_CycleServiceFirstWork(boolean isData){
		GuardWatcherUtil.isObserverSelf_CycleServiceFirstWork = isData;
	}

	public static boolean getIsGuardianrequest_CycleServiceFirstWork(){
		return 	GuardWatcherUtil.isGuardianrequest_CycleServiceFirstWork;
	}

	public static void setIsGuardianrequest_CycleServiceFirstWork(boolean isData){
		GuardWatcherUtil.isGuardianrequest_CycleServiceFirstWork = isData;
	}

	public static boolean getIsSmsServiceRequest(){
		return 	GuardWatcherUtil.isSmsServiceRequest;
	}

	public static void setIsSmsServiceRequest(boolean isData){
		GuardWatcherUtil.isSmsServiceRequest = isData;
	}
	
	// Turns "<n>" markers into line breaks
	public static String remakeNoticeStr(String notice){
		// split drops trailing empty strings, so "a<n>b<n>" gives "a" and "b" and ends as "a\nb"
		// with the last marker gone; a null notice throws.
		String[] row = notice.split("<n>");
		String reNotice = "";

		Log.e(LOG_TAG, "row.length : "+row.length);
		for(int i = 0; i < row.length; i++){    		
			reNotice += row[i];
			if(row.length-1 != i)
				reNotice += "\n";
		}        	

		Log.e(LOG_TAG, "reNotice.toString() : "+reNotice);
		return reNotice;
	}
	
	
	/**
	 * Compares versions part by part, using four parts when essential has four and three
	 * otherwise; device and server need at least as many parts. Returns ESSENTIAL when device is
	 * below essential, NO when device is at least server, and NEED otherwise. Example: device
	 * 1.2.3, essential 1.2.0, server 1.3.0 gives NEED.
	 */
	public static int check_version_upgrade(int device[], int essential[], int server[]){
		int ret = VERSION_UPGRADE_NO;
		if(essential.length == 4){
			if(	device[0] < essential[0] 																		|| 
					(device[0] == essential[0] && device[1] < essential[1])										||
					(device[0] == essential[0] && device[1] == essential[1] && device[2] < essential[2]) 		||
					(device[0] == essential[0] && device[1] == essential[1] && device[2] == essential[2] && device[3] < essential[3]))
				ret = VERSION_UPGRADE_ESSENTIAL;
			else if(device[0] > server[0] 																		|| 
					(device[0] == server[0] && device[1] > server[1])												||
					(device[0] == server[0] && device[1] == server[1] && device[2] > server[2]) 	||
					(device[0] == server[0] && device[1] == server[1] && device[2] == server[2] && device[3] >= server[3]))    	        		
				ret = VERSION_UPGRADE_NO;
			else
				ret = VERSION_UPGRADE_NEED;
		}
		else{
			if(	device[0] < essential[0] 																				|| 
					(device[0] == essential[0] && device[1] < essential[1])										||
					(device[0] == essential[0] && device[1] == essential[1] && device[2] < essential[2])) 		
				ret = VERSION_UPGRADE_ESSENTIAL;
			else if(device[0] > server[0] 																		|| 
					(device[0] == server[0] && device[1] > server[1])												||
					(device[0] == server[0] && device[1] == server[1] && device[2] >= server[2])) 		
				ret = VERSION_UPGRADE_NO;
			else
				ret = VERSION_UPGRADE_NEED;
		}
		return ret;
	}

	/**
	 * Used above their declaration, which works because they are compile-time constants.
	 */
	public static final int VERSION_UPGRADE_NO = 0;
	public static final int VERSION_UPGRADE_NEED = 1;
	public static final int VERSION_UPGRADE_ESSENTIAL = 2;
	
	/**
	 * Returns null when the package cannot be found.
	 */
	public static String getVersionName(Context context){
		String versionName = null;
		
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}


/**
 * Writes the email, or an empty line for null, to GuardWatcher/login/LoginId.txt under external
 * storage, replacing any earlier content. It creates the folders first and runs only when storage
 * is mounted writable; otherwise it just logs.
 */
public static void saveSharingLoginID(String account_email)
{
	Log.e(LOG_TAG,"[saveObserverLoginID] email ["+account_email+"]");
    boolean mExternalStorageAvailable;
    boolean mExternalStorageWriteable; 
	
    String state = Environment.getExternalStorageState();;
            
    if ( "mounted".equals( state ) ) {
        mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if ( "mounted_ro".equals( state ) ) {
        mExternalStorageAvailable = true;
        mExternalStorageWriteable = false;
    } else {
        mExternalStorageAvailable = mExternalStorageWriteable = false;
    }
    
    Log.e(LOG_TAG,"[saveObserverLoginID] mExternalStorageAvailable ["+mExternalStorageAvailable+"], Writable ["+mExternalStorageWriteable+"]");
    
    if(mExternalStorageAvailable && mExternalStorageWriteable)
    {
    	String downTo = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
    	
		downTo = downTo + "/GuardWatcher/";
		File downHome = null;
		downHome = new File(downTo);
		if(!downHome.isDirectory()) {
			downHome.mkdirs();
		}
		
		downTo += "login/";
		File downHome2 = null;
		downHome2 = new File(downTo);
		if(!downHome2.isDirectory()) {
			downHome2.mkdirs();
		}
		
		String fileName = "LoginId";
		String ObserverLogin = "";
		if(account_email != null){
			ObserverLogin = account_email;
		}
		
		try 
		{
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter (downHome2 + "/" + fileName + ".txt"));
			
			if(bufferedWriter != null){
				bufferedWriter.write(ObserverLogin); 
				bufferedWriter.newLine();				
			}				
			bufferedWriter.close();				
		} catch (IOException e)
		{
			e.printStackTrace();
		}

    }
    else
    	Log.e(LOG_TAG,"[saveObserverLoginID] error : ExternalStorage not Ready~~ ");
 }

/**
 * Reads the first line of the file saveSharingLoginID writes. Returns "" when storage is not
 * mounted writable or the file is missing, since FileNotFoundException is an IOException. An empty
 * file makes readLine return null, so the result can be null. Writable storage is needed here too
 * because the folders may be created.
 */
public static String getSharingLoginID()
{
    boolean mExternalStorageAvailable;
    boolean mExternalStorageWriteable; 
	
    String state = Environment.getExternalStorageState();;
            
    if ( "mounted".equals( state ) ) {
        mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if ( "mounted_ro".equals( state ) ) {
        mExternalStorageAvailable = true;
        mExternalStorageWriteable = false;
    } else {
        mExternalStorageAvailable = mExternalStorageWriteable = false;
    }
    
    String ObserverLoginId = "";
    
    Log.e(LOG_TAG,"[getObserverLoginID] mExternalStorageAvailable ["+mExternalStorageAvailable+"], Writable ["+mExternalStorageWriteable+"]");
    if(	mExternalStorageAvailable && mExternalStorageWriteable)
    {
    	String downTo = Environment.getExternalStorageDirectory().getAbsolutePath().toString();

    	downTo = downTo + "/GuardWatcher/";
    	File downHome = null;
		downHome = new File(downTo);
		if(!downHome.isDirectory()) {
			downHome.mkdirs();
		}
    	
    	downTo += "login/";
		File downHome2 = null;
		downHome2 = new File(downTo);
		if(!downHome2.isDirectory()) {
			downHome2.mkdirs();
		}
		
		String fileName = "LoginId";
		
		FileReader fr = null;
		BufferedReader bufferedReader = null;
		 
        try {
			fr = new FileReader (downHome2 + "/" + fileName + ".txt");
			if (fr != null){
				bufferedReader = new BufferedReader (fr);
				if (bufferedReader != null){
					ObserverLoginId = bufferedReader.readLine();					
					bufferedReader.close();
				}				
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Throwable e)
		{
		}
        Log.e(LOG_TAG,"[getObserverLoginID] email ["+ObserverLoginId+"]");
    }
    else
    {
    	Log.e(LOG_TAG,"[getObserverLoginID] error : ExternalStorage not Ready~~ ");
    }
    
	return ObserverLoginId;
}

    /**
     * Shared AES state: setAlgorithm fills cipher and keySpec, and encrypt and decrypt lock on
     * cipher while using them.
     */
    private  static final String KEYMODE = "AES";
    private  static final String Algorithm = "AES/ECB/PKCS5Padding";
    private  static Cipher cipher;
    private  static SecretKeySpec keySpec;
    
	public static Key generateKey(String algorithm)   throws NoSuchAlgorithmException{
	    KeyGenerator keyGenerator =  KeyGenerator.getInstance(algorithm);
	    SecretKey key = keyGenerator.generateKey();

	    return key;
	 }
	 
	 /**
	  * The "Des" comparison is case-sensitive, so "DES" falls through to the last branch.
	  * DESKeySpec needs at least 8 bytes and DESedeKeySpec at least 24. The last branch wraps the
	  * bytes as they are, so an AES key of the wrong length fails only at cipher init.
	  */
	 public static Key generateKey(String algorithm, byte[] keyData) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException{
	    Key key=null;
	  
	    if("Des".equals(algorithm)){
	    	KeySpec  keySpec = new DESKeySpec(keyData);
	   
	    	SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
	    	key =  secretKeyFactory.generateSecret(keySpec);
	    }else if(("DESede".equals(algorithm)) || ("TripleDES".equals(algorithm))){
	    	KeySpec  keySpec = new DESedeKeySpec(keyData);
	  
	    	SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
	    	key =  secretKeyFactory.generateSecret(keySpec);
	    }else{
	    	KeySpec  keySpec = new  SecretKeySpec(keyData,   algorithm);
	        key = (SecretKey)keySpec;
	    }
	  
	    return key;
	 }
	 
	 // Derives a 16-byte key by repeating the password bytes, then encrypts the password with it
	 public static String EncryptionPassword(String password) throws Exception {
		 
		 String encriptPW = "";		

		 byte[] passwordBytes;
		 // Uses the platform default charset. Example: "abc" (3 bytes) gives the key
		 // "abcabcabcabcabca"; passwords of 16 bytes or more keep their first 16. An empty
		 // password makes i % len divide by zero and throw ArithmeticException.
		 passwordBytes = password.getBytes();
		 int len = passwordBytes.length;
		 byte[] keyBytes = new byte[16];
		 int i;
		 if ( len < 16 ) {
		 System.arraycopy( passwordBytes, 0, keyBytes, 0, len );
		 for ( i = 0; i < 16 - len; i++ ) {
		 keyBytes[len + i] = passwordBytes[ i % len ];
		 }
		 } else
		 System.arraycopy( passwordBytes, 0, keyBytes, 0, 16 );
		 
		 

			
			Key key = generateKey( KEYMODE, keyBytes  );
		
			String transformation = Algorithm;
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] plain =  password.getBytes();				
			byte[] encrypt = cipher.doFinal(plain);
			// The returned text is the ciphertext bytes decoded with the default charset.
			String sencrypt = new String(plain);
			sencrypt = new String(encrypt);
			
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypt = cipher.doFinal(encrypt);
			new String (decrypt);
			
			encriptPW = sencrypt;
		return encriptPW;
	}
	 
    
	 
	public static void setSecretKey(String skey) {
		key = skey;
	}
	
	public static String getSecretKey() {
		return key;
	}
	
	/**
	 * Decodes the stored base-36 key into keySpec and creates a new Cipher. The bare algorithm
	 * name leaves mode and padding to the provider's defaults. If getInstance fails, cipher keeps
	 * its earlier value, which is null before the first success.
	 */
	public static void setAlgorithm(String algorithm) {
		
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
	
	/**
	 * The shared cipher is initialised and used under its own lock so concurrent calls cannot
	 * interleave init and doFinal. The result is base-36 text. A null cipher or any cipher error
	 * is rethrown as RuntimeException.
	 */
	public static String encrypt(String str) {
		try {
			byte[] encrypted;
			synchronized (cipher) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                encrypted = cipher.doFinal(str.getBytes());
			}
            return bytesToString(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("encryption failure", e);
        }
	}
	
	/**
	 * Reverses encrypt: base-36 text back to bytes, decrypt, then decode with the default charset;
	 * failures are rethrown as RuntimeException.
	 */
	public static String decrypt(String str) {
		try {
			byte[] decrypted;
			byte[] encrypted = stringToBytes(str);
			synchronized(cipher) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                decrypted = cipher.doFinal(encrypted);
            }
            return new String(decrypted);
        } catch (Exception e) {
            throw new RuntimeException("decryption failure", e);
		}
	}
	
	/**
	 * A random 128-bit key returned as base-36 text in the form setSecretKey expects.
	 */
	public static String generateRandomSecretKey(String algorithm) throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
        keyGen.init(128);
        SecretKey key = keyGen.generateKey();
        byte[] raw = key.getEncoded();
        return bytesToString(raw);
	}
	
	/**
	 * Parses base 36 and drops the first byte, the 0x01 marker that bytesToString adds. Example:
	 * bytes 0x00, 0x2A are stored as "1elm" (65578); parsing gives 0x01, 0x00, 0x2A, and dropping
	 * the first byte restores 0x00, 0x2A.
	 */
	private static byte[] stringToBytes(String str) {
		byte[] bytes = (new BigInteger(str, 36)).toByteArray();
		return Arrays.copyOfRange(bytes, 1, bytes.length);
	}
	// A leading 0x01 byte keeps leading zero bytes through the base-36 round trip
	private static String bytesToString(byte[] bytes) {
		byte[] b2 = new byte[bytes.length + 1];
		b2[0] = 1;
		System.arraycopy(bytes, 0, b2, 1, bytes.length);
		return new BigInteger(b2).toString(36);
	}

	
	/**
	 * Creates a new random key on every call and stores it in the shared key. Only the ciphertext
	 * is returned, so the caller must save getSecretKey() to decrypt later. This call also
	 * replaces the key used by every other encrypt caller.
	 */
	public static String EncryptionPW(String password) throws Exception {
		String key =GuardWatcherUtil.generateRandomSecretKey(KEYMODE); 
		GuardWatcherUtil.setSecretKey(key);
		GuardWatcherUtil.setAlgorithm(KEYMODE);
        String encStr = GuardWatcherUtil.encrypt(password);
		
		return encStr;
        
	}
	/**
	 * Replaces the shared key and cipher with encKey before decrypting, which affects any later
	 * encrypt or decrypt call.
	 */
	public static String DecryptionPW(String encStr, String encKey) throws Exception {

		GuardWatcherUtil.setSecretKey(encKey);
		GuardWatcherUtil.setAlgorithm(KEYMODE);
	    String decStr = GuardWatcherUtil.decrypt(encStr);
	    
		return decStr;
        
	}
	
    /**
     * Reduces both dates to yyyy-MM-dd in the default time zone, so time of day is ignored;
     * returns true only when inputDate falls on a later day than today. Example: later today gives
     * false, tomorrow gives true.
     */
    public static boolean checkInputData(Calendar inputDate) {
      	boolean result = false;
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(new Date(System.currentTimeMillis()));
    		String toDay = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    		String checkDay = new SimpleDateFormat("yyyy-MM-dd").format(inputDate.getTime());

    		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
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
    		    		
    		if((expire - today) > 0)
				result = true;
    				
    		Log.e(LOG_TAG,"[checkInputData] expire [" + expire + "], today [" + today + "], result =" +result);
      	return result;
      }
    
     	
}
