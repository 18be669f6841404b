/*
 * Holds one observer's profile in memory and keeps its per-observer records in the "GuardianPrefs"
 * preferences. In memory it tracks name, email, a space-stripped phone number, a raw national
 * number, a country code, live-stream state and two flag tables keyed by list names, which callers
 * set, read and clear. The email is the key into two preference strings: "master_list", whose
 * entries are email, transaction id and service, and "transaction_list", whose entries are email,
 * main id and sub id. Both lists join their entries with ';'. Readers split the stored string
 * again on every call, and writers rebuild the whole string and commit it, so nothing from these
 * lists is cached between calls.
 */
package com.raldero.guardwatcherguardian.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Hashtable;

public class Observer {
	
	public View profile_item = null;
	
	/**
	 * These are sentinel ids. The transaction getters in this class return 0 on a miss, not these
	 * values.
	 */
	public static final int ERROR_TRANSACTION_ID = -100;
	public static final int EMPTY_TRANSACTION_ID = -200;
	/**
	 * Placeholder for "no event". Both mLastEvent and the live content fall back to it.
	 */
	public static final String EMPTY_EVENT = "empty";
	public static final String LIVE_VIDEO_EVENT = "video";
	public static final String LIVE_AUDIO_EVENT = "auido";
	public boolean mIsforceRequestmode = true;
	
    /**
     * Holds the live-stream state of one observer. isLive says whether a stream is running, and
     * content holds what setLive was given. The constructor and setClear both reset content to
     * EMPTY_EVENT, so outside a stream it holds the placeholder.
     */
    class LiveEvent {
		boolean isLive;
    	String content;
    	
    	LiveEvent(){
    		isLive = false;
    		content = Observer.EMPTY_EVENT;
    	}
    	
    	public void setClear() {
    		isLive = false;
    		content = Observer.EMPTY_EVENT;
		}
    }
		
	private String mName;
	private String mPNumber;
	private String mEmail;
	private boolean mIsMaster;
	private String mLastEvent;
	private boolean mIsCutoffVisible;
	private LiveEvent liveEvent; 
	private String mCountrycode;
	private String mNationalPNumber;
	
	/**
	 * Period flags, one per key in periodkey, all seeded false by the constructor. isCyclePeriod
	 * and getRecentPeriodInfoCycleContent read them.
	 */
	private Hashtable<String, Boolean> mObserverPeriodInfoTable = new Hashtable<String, Boolean>();
	String[] periodkey = {"picture-list" , "location-list"};
	
	/**
	 * Event flags for the six keys in eventkey, all seeded false. setRecentEventaboutKey can add
	 * further keys, which then raise getObserverTotalEventCount above six.
	 */
	private Hashtable<String, Boolean> mObserverEventTable = new Hashtable<String, Boolean>();
	String[] eventkey = {"video-list" , "audio-list", "picture-list", "location-list", "video-stop", "audio-stop"};
	
	
	public Observer(String name, String email, String pNumber) {
		mName = name;
		mEmail = email;
		
		// Spaces are stripped only from the stored phone number. A null number passes through as
		// null.
		String tmpPNumber = pNumber;
		if(tmpPNumber != null){
			tmpPNumber = tmpPNumber.replaceAll(" ", "");
		}
		
		mPNumber = tmpPNumber;
		
		mIsMaster = false;
		mIsCutoffVisible = false;
		mLastEvent = EMPTY_EVENT;
				
		liveEvent = new LiveEvent();
		
		// Every event key and period key is seeded false so the getters can read any of them
		// before anything else has set them.
		for(int i=0; i<eventkey.length; i++){
			mObserverEventTable.put(eventkey[i], false);
		}
		for(int i=0; i<periodkey.length; i++){
			mObserverPeriodInfoTable.put(periodkey[i], false);
		}
		
		// This default country code stays until setmCountrycode replaces it.
		mCountrycode = "82";
		// national number keeps the number as given, spaces included
		mNationalPNumber = pNumber;
		
		Log.e("Observer", "Observer  create [" + email + "]" ) ;
	}
	
	//////////    key events info    /////////////////
	public int getObserverTotalPeriodInfoCount() {
		return mObserverPeriodInfoTable.size();
	}
	
	public void setRecentPeriodInfoClear() {
		// Resets both known period flags to false. Any extra keys added through
		// setRecentPeriodInfoaboutKey are left as they are.
		mObserverPeriodInfoTable.put("picture-list", false);
		mObserverPeriodInfoTable.put("location-list", false);
	}
	
	public void setRecentPeriodInfoaboutKey(String _key, boolean _isHave) {
		// Hashtable rejects null, so a null key throws NullPointerException. An unknown key is
		// added, not refused.
		mObserverPeriodInfoTable.put(_key, _isHave);
	}
	
	public boolean getRecentPeriodInfoaboutKey(String _key) {
		// Hashtable.get returns null for a key that was never put, and unboxing that null to
		// boolean throws NullPointerException.
		return mObserverPeriodInfoTable.get(_key);
	}
	
	public String getRecentPeriodInfoCycleContent() {
		String returnValue = null;
		
		// Picture wins over location. With both flags true the result is "picture-list"; with
		// neither set, it is null.
		if (isCyclePeriod() == true) {
			if (getRecentPeriodInfoaboutKey("picture-list") == true) {
				returnValue = "picture-list";
			} else {
				returnValue = "location-list";
			}
		}
		
		return returnValue;
	}
	
	public boolean isCyclePeriod() {
		boolean returnValue = false;
		
		// Returns true when either period flag is set. Only these two keys are checked, whatever
		// else the table holds.
		if (getRecentPeriodInfoaboutKey("picture-list") == true){
			returnValue = true;
		}
		else if (getRecentPeriodInfoaboutKey("location-list") == true){
			returnValue = true;
		}
		
		return returnValue;
	}
	
	////////////////////////////////////////////////////////////////
	
	//////////    key events info    /////////////////
	public int getObserverTotalEventCount() {
		return mObserverEventTable.size();
	}
	
	public void setRecentEventClear() {
		// While a stream is live, the video and audio list flags are kept as they are. The other
		// four flags are cleared in every case.
		if(isLive() == false){
			mObserverEventTable.put("video-list", false);
			mObserverEventTable.put("audio-list", false);
		}
		mObserverEventTable.put("picture-list", false);
		mObserverEventTable.put("location-list", false);
		mObserverEventTable.put("video-stop", false);
		mObserverEventTable.put("audio-stop", false);
	}
	
	//////////    live 설정시 이벤트 해제  /////////////////
	public void setForceRecentEventClear() {
		// Ends the stream first. setLive(false, ...) ignores its content argument and resets
		// content to EMPTY_EVENT, so the "" passed here is never stored.
		if(isLive() == true){
			setLive(false, "");
		}
		
		mObserverEventTable.put("video-list", false);
		mObserverEventTable.put("audio-list", false);
		mObserverEventTable.put("picture-list", false);
		mObserverEventTable.put("location-list", false);
		mObserverEventTable.put("video-stop", false);
		mObserverEventTable.put("audio-stop", false);
	}
	
	public void setRecentEventaboutKey(String _key, boolean _isHave) {
		mObserverEventTable.put(_key, _isHave);
	}
	
	public boolean getRecentEventaboutKey(String _key) {
		return mObserverEventTable.get(_key);
	}
	
	public String getmLastEvent() {
		return mLastEvent;
	}
	
	public void setmLastEvent(String mLastEvent) {
		// Only the six event keys are kept. Any other string, including "", is stored as
		// EMPTY_EVENT. A null argument throws NullPointerException on the first equals.
		if(mLastEvent.equals("video-list") 			|| mLastEvent.equals("audio-list") ||
		   mLastEvent.equals("picture-list") 		|| mLastEvent.equals("location-list") ||
		   mLastEvent.equals("video-stop") 		|| mLastEvent.equals("audio-stop"))
		{
			this.mLastEvent = mLastEvent;
		}
		else{
			this.mLastEvent = EMPTY_EVENT;
		}
	}
	
	public boolean isLive(){
		return liveEvent.isLive;
	}
	
	public String getLiveContent(){
		return liveEvent.content;
	}

	public boolean isCutoffVisible() {
		return mIsCutoffVisible;
	}

	public void setCutoffVisible(boolean mIsCutoffVisible) {
		this.mIsCutoffVisible = mIsCutoffVisible;
	}
	
	public void setLive(boolean _isLive, String _content){
		// Only a true flag stores the content. False clears both fields through setClear, whatever
		// content is passed.
		if(_isLive == true){
			liveEvent.isLive = _isLive;
			liveEvent.content = _content;
		}
		else{
			liveEvent.setClear();
		}
	}
	
	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPNumber() {
		return mPNumber;
	}

	public void setmPNumber(String mPNumber) {
		// Strips spaces the same way as the constructor, e.g. "12 34 56" becomes "123456".
		// mNationalPNumber is not touched.
		if(mPNumber != null){
			mPNumber = mPNumber.replaceAll(" ", "");
		}
		
		this.mPNumber = mPNumber;
	}

	public String getmEmail() {
		return mEmail;
	}

	public void setmEmail(String mEmail) {
		this.mEmail = mEmail;
	}
	
	public String getMguardianServiceName(Context context) {
		String serviceName = null;

		// Returns the first service for which this email holds a master entry, checked in the
		// order audio, video, location, picture, or null when none match. Each check re-reads and
		// re-splits master_list. setmIsMaster keeps at most one entry per email, so normally at
		// most one service matches.
		if (this.ismIsMaster(context, "audio-list" )) {
			serviceName = "audio-list";
		}
		else if (this.ismIsMaster(context, "video-list" )) {
			serviceName = "video-list";
		}
		else if (this.ismIsMaster(context, "location-list" )) {
			serviceName = "location-list";
		}
		else if (this.ismIsMaster(context, "picture-list" )) {
			serviceName = "picture-list";
		}
		
		
		return serviceName;
	}
	
	//이벤트(자신)이 Master인지 체크
	public boolean ismIsMaster(Context context,String svcName) {
		Log.d("[dev_log]", "======================= ismIsMaster start ==========================");
		Log.d("[dev_log]", "svcName : "+svcName);
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String mlist = sharedPreferences.getString("master_list","");
		StringBuilder sb = new StringBuilder();
		
		// An empty or missing list means this email has no master entry.
		if(! mlist.equals("") )
		{
			String[] arr = mlist.split(";");
			Log.d("[dev_log]", "arr.length : "+arr.length);
			
			for(int i=0;i<arr.length;i++)
	    	{
				// Each entry must have at least three comma-separated fields, or reading data[2]
				// throws ArrayIndexOutOfBoundsException.
				String[] data = arr[i].split(",");
	    		Log.d("[dev_log]", "arr["+i+"] : "+arr[i].toString());
	    		String email = data[0].toString();
	    		String tranId = data[1].toString();
	    		String service = data[2].toString();
	    		
	    		Log.d("[dev_log]", "service : "+service);
	    		
	    		// True only when the email and the service match in the same entry. For example,
	    		// with "a,5,video-list" stored, ismIsMaster(ctx, "audio-list") for email a is
	    		// false.
	    		if(this.mEmail.equals(email) && svcName.equals(service))
	    		{
	    			Log.d("[dev_log]", " return true ");
	    			Log.d("[dev_log]", "======================= ismIsMaster end ==========================");
	    		    		return true;
	    		}
	    		
	    	}
			
			Log.d("[dev_log]", " return false ");
			Log.d("[dev_log]", "======================= ismIsMaster end ==========================");
			return false;
		}
    	
		Log.d("[dev_log]", " return false ");
    	Log.d("[dev_log]", "======================= ismIsMaster end ==========================");
		return false;				
	}
	
	//이벤트(자신)이 Master인지 체크
	public boolean ismIsMaster(Context context) {
		Log.d("[dev_log]", "======================= ismIsMaster2 start ==========================");
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String mlist = sharedPreferences.getString("master_list","");
		
		StringBuilder sb = new StringBuilder();
		
		if(! mlist.equals("") )
		{
			String[] arr = mlist.split(";");
			Log.d("[dev_log]", "arr.length : "+arr.length);
			
			for(int i=0;i<arr.length;i++)
	    	{
				String[] data = arr[i].split(",");
	    		Log.d("[dev_log]", "arr["+i+"] : "+arr[i].toString());
	    		String email = data[0].toString();
	    		String tranId = data[1].toString();
	    		String service = data[2].toString();
	    		
	    		Log.d("[dev_log]", "service : "+service);
	    		
	    		// Any service counts here: only the email is compared.
	    		if(this.mEmail.equals(email))
	    		{
	    			Log.d("[dev_log]", " return true ");
	    			Log.d("[dev_log]", "======================= ismIsMaster2 end ==========================");
	    		    		return true;
	    		}
	    		
	    	}
			
			Log.d("[dev_log]", " return false ");
			Log.d("[dev_log]", "======================= ismIsMaster end ==========================");
			return false;
		}
		
		Log.d("[dev_log]", " return false ");
		Log.d("[dev_log]", "======================= ismIsMaster end ==========================");
		return false;				
	}
	
	public String ismIsMasterName(Context context) {
		Log.d("[dev_log]", "======================= ismIsMasterName start ==========================");
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String mlist = sharedPreferences.getString("master_list","");
		
		StringBuilder sb = new StringBuilder();
		
		if(! mlist.equals("") )
		{
			String[] arr = mlist.split(";");
			Log.d("[dev_log]", "arr.length : "+arr.length);
			
			for(int i=0;i<arr.length;i++)
	    	{
				String[] data = arr[i].split(",");
	    		Log.d("[dev_log]", "arr["+i+"] : "+arr[i].toString());
	    		String email = data[0].toString();
	    		String tranId = data[1].toString();
	    		String service = data[2].toString();
	    		
	    		// Returns this observer's own email when it has a master entry of any service, and
	    		// null otherwise, so a non-null result works as a yes.
	    		if(this.mEmail.equals(email))
	    		{
	    			Log.d("[dev_log]", "======================= ismIsMasterName end ==========================");
	    		    		return this.mEmail;
	    		}
	    		
	    	}
			
			Log.d("[dev_log]", "======================= ismIsMasterName end ==========================");
			return null;
		}
		Log.d("[dev_log]", "======================= ismIsMasterName end ==========================");
		return null;			
	}
	
	//해당 피감시자의 main transaction id를 가져온다.
	public int getMainTransactionID(Context context) {
		
		Log.d("[dev_log]", "getMainTransactionID start ====================");
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		// Entries here are "email,mainId,subId" joined by ';'.
		String tlist = sharedPreferences.getString("transaction_list","");
		
		if(! tlist.equals("") )
		{
			String[] tlistarr = tlist.split(";");
			Log.d("[dev_log]", "tlistarr.length : "+tlistarr.length);
			
			for(int i=0;i<tlistarr.length;i++)
	    	{
				Log.d("[dev_log]", "tlistarr["+i+"] : "+tlistarr[i].toString());
				
				String[] data = tlistarr[i].split(",");
	    		
				String email = data[0].toString();
				String mainTranId = data[1].toString();
				String subTranId = data[2].toString();
				
	    		// The first entry with this email wins. Its main id must parse as an int, or
	    		// Integer.parseInt throws NumberFormatException.
	    		if(this.mEmail.equals(email))
	    		{
	    			Log.d("[dev_log]", "getMainTransactionID end ====================");
	    		    return Integer.parseInt(mainTranId);
	    		}
	    		
	    	}
		}
		
		// A miss is written back: setMainTransactionID(ctx, 0) adds "email,0,0". This read can
		// therefore change preferences, and a later call finds the entry.
		this.setMainTransactionID(context, 0);
		Log.d("[dev_log]", "getMainTransactionID end ====================");
		return 0;
		
	}
	
	//해당 피감시자의 sub transaction id를 가져온다.
	public int getSubTransactionID(Context context) {
		Log.d("[dev_log]", "getSubTransactionID start ====================");
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String tlist = sharedPreferences.getString("transaction_list","");
		
		if(! tlist.equals("") )
		{
			String[] tlistarr = tlist.split(";");
			Log.d("[dev_log]", "tlistarr.length : "+tlistarr.length);
			
			for(int i=0;i<tlistarr.length;i++)
	    	{
				Log.d("[dev_log]", "tlistarr["+i+"] : "+tlistarr[i].toString());
				
				String[] data = tlistarr[i].split(",");
	    		
				String email = data[0].toString();
				String mainTranId = data[1].toString();
				String subTranId = data[2].toString();
				
	    		// Mirrors getMainTransactionID but returns the third field, the sub id.
	    		if(this.mEmail.equals(email))
	    		{
	    			Log.d("[dev_log]", "getSubTransactionID end ====================");
	    		    return Integer.parseInt(subTranId);
	    		}
	    		
	    	}
		}
		
		// A miss likewise stores "email,0,0", here through setSubTransactionID.
		this.setSubTransactionID(context, 0);
		Log.d("[dev_log]", "getSubTransactionID end ====================");
		return 0;
	}
	
	//해당 피감시자의 main transaction ID를 set 한다.
	public void setMainTransactionID(Context context, int transaction_id) {
		Log.d("[dev_log]", "setMainTransactionID start ====================");
		boolean tlist_flag = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String tlist = sharedPreferences.getString("transaction_list","");
		StringBuilder sb = new StringBuilder();
		
		if(! tlist.equals("") )
		{
			String[] tlistarr = tlist.split(";");
			Log.d("[dev_log]", "tlistarr.length : "+tlistarr.length);
			
			for(int i=0;i<tlistarr.length;i++)
	    	{
				Log.d("[dev_log]", "tlistarr["+i+"] : "+tlistarr[i].toString());
				
				String[] data = tlistarr[i].split(",");
	    		
				String email = data[0].toString();
				String mainTranId = data[1].toString();
				String subTranId = data[2].toString();
				
	    		// Other observers' entries are copied unchanged. Each entry with this email gets
	    		// the new main id and keeps its sub id.
	    		if(!this.mEmail.equals(email))
	    		{
	    			sb.append(email+","+mainTranId+","+subTranId+";");
	    		}
	    		else
	    		{
	    			tlist_flag = true;
	    			sb.append(email+","+transaction_id+","+subTranId+";");
	    		}
	    		
	    	}
			
			// No entry for this email was found, so one is appended with sub id 0.
			if(!tlist_flag)
			{
				sb.append(this.mEmail+","+transaction_id+","+"0"+";");
			}
			
			
			// Every appended entry ends in ';', so dropping the last character leaves the entries
			// joined with no trailing separator. For example, "a,1,2;b,3,4" with email b and id 9
			// becomes "a,1,2;b,9,4"; with email c it becomes "a,1,2;b,3,4;c,9,0".
			if(sb.length()>0)
			{
				sb = sb.deleteCharAt(sb.length()-1);
			}
		}
		else
		{
			// The first entry of an empty list is written without a ';'.
			sb.append(this.mEmail+","+transaction_id+","+"0");
        	
		}
		Log.d("[dev_log]", "pre response sb.toString() : "+sb.toString());
		
				
		Log.d("[dev_log]", "after resopnse sb.toString() : "+sb.toString());
		
		SharedPreferences.Editor ed = sharedPreferences.edit();
		ed.putString("transaction_list", sb.toString());
		// commit writes synchronously, before this method returns.
		ed.commit();
		Log.d("[dev_log]", "setMainTransactionID end ====================");
	}
	
	//해당 피감시자의 sub transaction id를 set 한다.
	public void setSubTransactionID(Context context, int transaction_id) {
		Log.d("[dev_log]", "setSubTransactionID start ====================");
		boolean tlist_flag = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String tlist = sharedPreferences.getString("transaction_list","");
		StringBuilder sb = new StringBuilder();
		
		if(! tlist.equals("") )
		{
			String[] tlistarr = tlist.split(";");
			Log.d("[dev_log]", "tlistarr.length : "+tlistarr.length);
			
			for(int i=0;i<tlistarr.length;i++)
	    	{
				Log.d("[dev_log]", "tlistarr["+i+"] : "+tlistarr[i].toString());
				
				String[] data = tlistarr[i].split(",");
	    		
				String email = data[0].toString();
				String mainTranId = data[1].toString();
				String subTranId = data[2].toString();
				
	    		if(!this.mEmail.equals(email))
	    		{
	    			sb.append(email+","+mainTranId+","+subTranId+";");
	    		}
	    		else
	    		{
	    			tlist_flag = true;
	    			// Same rebuild as setMainTransactionID, but here the third field changes. A
	    			// new entry gets main id 0, e.g. "c,0,7".
	    			sb.append(email+","+mainTranId+","+transaction_id+";");
	    		}
	    		
	    	}
			
			if(!tlist_flag)
			{
				sb.append(this.mEmail+","+"0"+","+transaction_id+";");
			}
			
			if(sb.length()>0)
			{
				sb = sb.deleteCharAt(sb.length()-1);
			}
		}
		else
		{
			sb.append(this.mEmail+","+"0"+","+transaction_id);
        	
		}
		Log.d("[dev_log]", "pre response sb.toString() : "+sb.toString());
		
		
		Log.d("[dev_log]", "after resopnse sb.toString() : "+sb.toString());
		
		SharedPreferences.Editor ed = sharedPreferences.edit();
		ed.putString("transaction_list", sb.toString());
		ed.commit();
		Log.d("[dev_log]", "setSubTransactionID end ====================");
	}
	
	//해당 피감시자의 transaction id를 delete 한다.
	public void deleteTransactionID(Context context) {
		Log.d("[dev_log]", "======================= deleteTransactionID start ==========================");
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String tlist = sharedPreferences.getString("transaction_list","");
		StringBuilder sb = new StringBuilder();
		
		if(! tlist.equals("") )
		{
			String[] tlistarr = tlist.split(";");
			Log.d("[dev_log]", "tlistarr.length : "+tlistarr.length);
			
			for(int i=0;i<tlistarr.length;i++)
	    	{
				Log.d("[dev_log]", "tlistarr["+i+"] : "+tlistarr[i].toString());
				
				String[] data = tlistarr[i].split(",");
	    		
				String email = data[0].toString();
				String mainTranId = data[1].toString();
				String subTranId = data[2].toString();
				
	    		// Drops every entry with this email. If none remain, "" is stored, which the
	    		// readers treat like an absent list.
	    		if(!this.mEmail.equals(email))
	    		{
	    			sb.append(email+","+mainTranId+","+subTranId+";");
	    		}
	    		
	    	}
			
			if(sb.length()>0)
			{
				sb = sb.deleteCharAt(sb.length()-1);
			}
		}
		
		
		Log.d("[dev_log]", "pre response sb.toString() : "+sb.toString());
		
				
		Log.d("[dev_log]", "after resopnse sb.toString() : "+sb.toString());
		
		SharedPreferences.Editor ed = sharedPreferences.edit();
		ed.putString("transaction_list", sb.toString());
		ed.commit();
		Log.d("[dev_log]", "======================= deleteTransactionID end ==========================");
	}
	
	
	/**
	 * Keeps at most one master entry per email. With true, all of this email's entries are
	 * removed, whatever their service, and one new entry is appended. With false, they are only
	 * removed.
	 */
	public void setmIsMaster(Context context, boolean mIsMaster, int transaction_id, String svcName) {
		Log.d("[dev_log]", "======================= setmIsMaster start ==========================");
		Log.d("[dev_log]", "mIsMaster : "+mIsMaster+"     transaction_id : "+transaction_id+"    svcName : "+svcName);
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String mlist = sharedPreferences.getString("master_list","");
		StringBuilder sb = new StringBuilder();
		
		
		if(mIsMaster == true)
        {
        	if(! mlist.equals("") )
        	{
	        	String[] arr = mlist.split(";");
	        	Log.d("[dev_log]", "arr.length : "+arr.length);
	        	
	        	for(int i=0;i<arr.length;i++)
	        	{
	        		String[] data = arr[i].split(",");
	        		Log.d("[dev_log]", "arr["+i+"] : "+arr[i].toString());
	        		String email = data[0].toString();
	        		String tranId = data[1].toString();
	        		String service = data[2].toString();
	        		if(!this.mEmail.equals(email))
	        		{
	        			sb.append(email+","+tranId+","+service+";");
	        		}
	        		
	        	}
	        }
        	
        	Log.d("[dev_log]", "pre response sb.toString() : "+sb.toString());
        	// The surviving entries each end in ';', so the new entry appended last needs none.
        	// For example, "a,3,video-list;b,4,audio-list" with email a, id 7 and "picture-list"
        	// becomes "b,4,audio-list;a,7,picture-list".
        	sb.append(this.mEmail+","+transaction_id+","+svcName);
        	
        	Log.d("[dev_log]", "this.mEmail : "+this.mEmail+"   transaction_id : "+transaction_id);
        	Log.d("[dev_log]", "after resopnse sb.toString() : "+sb.toString());
        	
        	SharedPreferences.Editor ed = sharedPreferences.edit();
    		ed.putString("master_list", sb.toString());
    		ed.commit();
        	
        	
        } 
		else
		{
			

        	Log.d("[dev_log]", "pre response sb.toString() : "+sb.toString());
			// With an empty list there is nothing to remove, so nothing is written.
			if(! mlist.equals("") )
        	{
	        	String[] arr = mlist.split(";");
	        	Log.d("[dev_log]", "arr.length : "+arr.length);
	        	
	        	for(int i=0;i<arr.length;i++)
	        	{
	        		String[] data = arr[i].split(",");
	        		Log.d("[dev_log]", "arr["+i+"] : "+arr[i].toString());
	        		String email = data[0].toString();
	        		String tranId = data[1].toString();
	        		String service = data[2].toString();
	        		if(!this.mEmail.equals(email))
	        		{
	        			sb.append(email+","+tranId+","+service+";");
	        		}
	        		
	        	}
	        	
	        	// Removes the trailing ';'. The else branch adds nothing, so a list whose entries
	        	// were all removed is stored as "".
	        	if(sb.length()>0)
	        	{
	        	sb = sb.deleteCharAt(sb.length()-1);
	        	}
	        	else
	        	{
	        		sb.append("");
	        	}
	        	
	        	Log.d("[dev_log]", "after resopnse sb.toString() : "+sb.toString());

	    		
	    		SharedPreferences.Editor ed = sharedPreferences.edit();
	    		ed.putString("master_list", sb.toString());
	    		ed.commit();
        	}
			
        	
        }
		
		
		Log.d("[dev_log]", "pref.getString(master_list, '') : "+sharedPreferences.getString("master_list",""));
		Log.d("[dev_log]", "======================= setmIsMaster end ==========================");
    	
	}
	
	//해당 master의 transaction id를 가져온다.
	public int getMguardianEvent(Context context,String svcName) {
		
		Log.d("[dev_log]", "======================= getMguardianEvent start ==========================");
		SharedPreferences sharedPreferences = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String mlist = sharedPreferences.getString("master_list","");
		if(! mlist.equals("") )
		{
			String[] arr = mlist.split(";");
			Log.d("[dev_log]", "arr.length : "+arr.length);
			
			for(int i=0;i<arr.length;i++)
	    	{
				String[] data = arr[i].split(",");
	    		Log.d("[dev_log]", "arr["+i+"] : "+arr[i].toString());
	    		String email = data[0].toString();
	    		String tranId = data[1].toString();
	    		String service = data[2].toString();
	    		
	    		// Returns the transaction id of the entry that matches both email and service, or
	    		// 0 when none does. Unlike getMainTransactionID, a miss writes nothing back.
	    		if(this.mEmail.equals(email) && service.equals(svcName))
	    		{
	    			Log.d("[dev_log]", "======================= getMguardianEvent end ==========================");
	    		    return Integer.parseInt(tranId);
	    		}
	    		
	    	}
		}
		
    	Log.d("[dev_log]", "======================= getMguardianEvent end ==========================");
		return 0;				
	}
	
	public String getmCountrycode() {
		return mCountrycode;
	}

	public void setmCountrycode(String mCountrycode) {
		this.mCountrycode = mCountrycode;
	}
	
	public String getmNationalPNumber() {
		Log.e("Observer", "getmNationalPNumber[" + mNationalPNumber + "]" ) ;
		return mNationalPNumber;
	}

	public void setmNationalPNumber(String pNumber) {
		this.mNationalPNumber = pNumber;
	}
	
	/**
	 * Formats a number in national form for the given country code, without changing any field.
	 * When both arguments are null, the null number is returned at once; the ISO lookup has
	 * already run before that check.
	 */
	public String changemPNumbertomNationalPNumber(String pNumber, String countryCode) {
		String result_PNumber = pNumber;
		String mCountryCode = countryCode;
		String mCountryIso = CountryCodeHeadNumberUtil.getContryISO(mCountryCode);
		
		if(pNumber == null && countryCode == null)
		{	
			return result_PNumber;
		}
		
		Log.e("Observer", "Change : [" + pNumber + "],Countrycode[" + mCountryCode + "], ISO[" + mCountryIso + "]" ) ;
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber numberProto = null;
		String regionCode = mCountryIso;
		// The region code is upper-cased before parse, the form libphonenumber's region codes
		// take.
		regionCode = regionCode.toUpperCase(); 
		try {
			// A number that cannot be parsed has its stack trace printed. numberProto then stays
			// null and the input is returned as given.
			numberProto = phoneUtil.parse(pNumber, regionCode);

		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		
		if(numberProto != null)
		{
			String national_phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			Log.e("Observer", "Change : national[" + national_phoneNumber + "],length[" + national_phoneNumber.length()+"]" ) ;
			// Removes spaces, hyphens and parentheses from the NATIONAL format, e.g. "(02)
			// 123-4567" becomes "021234567".
			national_phoneNumber = national_phoneNumber.replaceAll(" ", "").replaceAll("[-\\(\\)]", "");
			result_PNumber = national_phoneNumber;
			Log.e("Observer", "Change : After replace[" + pNumber + "]" ) ;
		}
		
		
		
		return result_PNumber;
	}
}
