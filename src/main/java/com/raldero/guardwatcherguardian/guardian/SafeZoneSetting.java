/*
 * Lets the user manage safe zones: it lists the rows of the ObserverDB safe-zone provider and
 * starts SafeZoneRadius either to add a zone here or to request a zone on chosen members' devices.
 * It also stores the location-register interval picked in a spinner in ObserverPrefs. Results
 * return through onActivityResult, which inserts or updates provider rows or hands a remote
 * request to SafezoneManager; the reply to that request arrives as a broadcast handled by
 * SafezoneBr. The static checkSafeZoneOnly compares a point with the active zones and keeps the
 * occupied zone's title under previous_safezone in GuardianPrefs, returning an arrive, leave or
 * no-event code. checkSafeZoneByMylocationDB feeds it the account's stored location and passes any
 * event to reportSafezoneResult, which posts it to GuardianManager.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.util.GWCustomListCheckBoxStyle;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SafeZoneSetting extends Activity {
	private static final String TAG = "SafeZoneSetting";

	public Context mContext;
	/**
	 * Adapter over mSafezoneCursor; its getCount drives both the zone limit check and the number
	 * put in a new zone's temporary title.
	 */
	SafezoneMainListAdapter customAdpater;
	/**
	 * Opened in onCreate and held for the adapter's lifetime; this activity closes it in
	 * onDestroy.
	 */
	private Cursor mSafezoneCursor;
	
	String location_interval_select_str;
	/**
	 * Parallel to safezoneNameList and safezoneEmailList by index; getSafezoneMemberList rebuilds
	 * all three together, and list clicks toggle entries that the OK handler then reads.
	 */
	boolean[] isCheck; 
	String[] safezoneNameList;
	String[] safezoneEmailList;
	
	ListView mListView;
	Button mSafezoneAddButton,mSafezoneSaveButton,mSafezoneMemberAddButton;
	/**
	 * Upper bound on stored zones, checked when the add button is pressed and again before the
	 * insert in onActivityResult.
	 */
	public static int SAFEZONE_LIST_MAX_COUNT = 10;
	/**
	 * Request codes for startActivityForResult, each matched by a case in onActivityResult.
	 */
	public static final int SAFEZONE_ADD		=  1;
	public static final int SAFEZONE_EDIT		=  2;
	public static final int SAFEZONE_REQUEST	=  3;
	
	/**
	 * Result codes of checkSafeZoneOnly and checkSafeZoneByMylocationDB; reportSafezoneResult
	 * accepts only the leave and arrive codes.
	 */
	private static final int SAFEZONE_LEAVED	=  0;
	private static final int SAFEZONE_ARRIVED	=  1;
	private static final int SAFEZONE_NOTHING	= -1;
	SharedPreferences OPreferences,GPreferences;
	String Preferences_str;
	private SafezoneManager mSafezoneManager;
	Spinner safezone_spinner;
	/**
	 * Semicolon-terminated lists rebuilt from scratch by the member dialog's OK handler each time
	 * it is pressed.
	 */
	public String return_safezone_memberemail = "";
	public String return_safezone_membername = "";
	/**
	 * Read from GuardianPrefs; when true, onCreate shows the remote-setting notice popup, and
	 * nothing in this class resets the flag.
	 */
	boolean new_safezone_remote;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		mSafezoneManager = new SafezoneManager(mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.setting_safezone);
		mListView = (ListView)findViewById(R.id.safezone_list);
		mSafezoneAddButton = (Button)findViewById(R.id.safezone_addbtn);
		mSafezoneMemberAddButton = (Button)findViewById(R.id.safezone_memberaddbtn);
		safezone_spinner = (Spinner) findViewById(R.id.safezone_spinner);
		
        ArrayAdapter<CharSequence> safezone_adapter = ArrayAdapter.createFromResource(
                this, R.array.location_register_interval, android.R.layout.simple_spinner_item);
        safezone_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        safezone_spinner.setAdapter(safezone_adapter);
        
        OPreferences = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
    	GPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		// Falls back to "10" when no interval has been stored yet.
		Preferences_str = OPreferences.getString("location_register_interval", "10");
		Cursor c = getContentResolver().query(ObserverDB.SAFEZONE_URI, null, null, null, null);
		mSafezoneCursor = c;
		customAdpater = new SafezoneMainListAdapter(this, c);
		new_safezone_remote = GPreferences.getBoolean("new_safezone_remote", false);
		if(new_safezone_remote) {
			goNewSafezoneRemotePopup();
		}
		Log.e(TAG,"onCreate(new_safezone_remote:"+new_safezone_remote+") function Preferences_str[" + Preferences_str + "] <= location_register_interval[3,10,30,60]");
		mListView.setAdapter(customAdpater);
		
		// Maps the stored minutes to a spinner position ("3"→0, "10"→1, "30"→2, "60"→3); any other
		// stored value leaves the spinner on its default item.
		if(Preferences_str.equals("3")){
        	safezone_spinner.setSelection(0);
        }else if(Preferences_str.equals("10")){
        	safezone_spinner.setSelection(1);
        }else if(Preferences_str.equals("30")){
        	safezone_spinner.setSelection(2);
        }else if(Preferences_str.equals("60")){
        	safezone_spinner.setSelection(3);
        }
		safezone_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.e(TAG,"safezone_spinner arg2 ==>" + arg2 + " arg0.getItemAtPosition(arg2)[" + arg0.getItemAtPosition(arg2) + "]");
				Editor ed = OPreferences.edit();
				// Matches by label text rather than position, so the array order can change; if no
				// label matches, the field keeps its earlier value (null on the first call) and
				// that value is written.
				if(arg0.getItemAtPosition(arg2).equals(getString(R.string.three_minute))) {
					location_interval_select_str = "3";
				}else if(arg0.getItemAtPosition(arg2).equals(getString(R.string.ten_minutes))) {
					location_interval_select_str = "10";
				}else if(arg0.getItemAtPosition(arg2).equals(getString(R.string.thirty_minutes))) {
					location_interval_select_str = "30";
				}else if(arg0.getItemAtPosition(arg2).equals(getString(R.string.one_hour))) {
					location_interval_select_str = "60";
				}
				Log.e(TAG,"safezone_spinner (location_interval_select_str)02 ==>" + location_interval_select_str);
	    		ed.putString("location_register_interval", location_interval_select_str);
	    		ed.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 	{		}
		});
		
		mSafezoneAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "mSafezoneAddButton : onClick() customAdpater.getCount()[" + customAdpater.getCount() + "]");
				// With 10 rows already listed, the add is refused with a toast and SafeZoneRadius
				// is not started.
				if( customAdpater.getCount() >= SAFEZONE_LIST_MAX_COUNT){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_maxcount_info), Toast.LENGTH_LONG).show();
                }else {
					Intent settingIntent = new Intent(mContext, SafeZoneRadius.class);
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Numbers the draft title one past the current row count, e.g. 3 rows give 4.
					String safezone_temptitle = String.format(getString(R.string.txt_safezone_title_temp ,(customAdpater.getCount() + 1)));
					// isAdd true with isMemberAdd false marks a plain add; the member-request path
					// sets both flags to true.
					settingIntent.putExtra("isAdd",true);
					settingIntent.putExtra("isMemberAdd",false);
					settingIntent.putExtra("safezone_title",safezone_temptitle);
					startActivityForResult(settingIntent, SAFEZONE_ADD);
				}
			}
		});
		mSafezoneMemberAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				goChoiceMemberlist();
			}
		});
		
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or the unregister throws.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SAFEZONE_REMOTE_SETTING_RESPONSE");
        mContext.registerReceiver(SafezoneBr, ifilter);
	}
	
	/**
	 * Builds the member-choice dialog from the guardian_list string in ObserverPrefs and, once a
	 * title and at least one member are given, starts SafeZoneRadius for a remote request.
	 */
	private void goChoiceMemberlist(){
		View linear = View.inflate(mContext, R.layout.safezone_memberlist_settingpopup, null);
		ListView safezoneList = (ListView) linear.findViewById(R.id.safezone_memberlist_set);
		final EditText safezone_title_set2 = (EditText)linear.findViewById(R.id.safezone_title_set2);
		String myName = GPreferences.getString("myname", "");
		String safezone_temptitle = getString(R.string.txt_safezone_title_temp_request, myName);
		safezone_title_set2.setText(safezone_temptitle);
		
		final TextView safezone_memberpopup_title = (TextView)linear.findViewById(R.id.safezone_memberpopup_title);
		final TextView safezone_memberinfo_title = (TextView)linear.findViewById(R.id.safezone_memberinfo_title);
		final TextView safezone_nomemberlist= (TextView)linear.findViewById(R.id.safezone_nomemberlist_info);
		final Button safezonemember_ok = (Button)linear.findViewById(R.id.safezonememberok_btn);
		final Button safezonemember_cancel = (Button)linear.findViewById(R.id.safezonemembercancel_btn);
		safezone_memberpopup_title.setText(getResources().getString(R.string.txt_safezone_member2));
		safezone_memberinfo_title.setText(getResources().getString(R.string.txt_safezone_member_info2));
		SharedPreferences mPreferences = mContext.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
		String safezone_memberlist = mPreferences.getString("guardian_list", "");
		// Must run before the loop below, because it allocates the name, email and isCheck arrays
		// that the loop indexes.
		getSafezoneMemberList(safezone_memberlist);
		ArrayList<String> list = new ArrayList<String>();
		
		for(int i = 0;i <= safezoneNameList.length-1;i++){
			list.add(safezoneNameList[i]);
			isCheck[i]= false;
		}
		if(list.size() == 0){
			safezone_nomemberlist.setVisibility(View.VISIBLE);
		}else{
			safezone_nomemberlist.setVisibility(View.GONE);
		}
		
		final GWCustomListCheckBoxStyle adapter_checkbox = new GWCustomListCheckBoxStyle(mContext, R.layout.safezone_member_listview, list, isCheck);
		safezoneList.setAdapter(adapter_checkbox);
		
		safezoneList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Reads the row's current checkbox from its view holder, then flips both the
				// adapter's state and isCheck so the view and the OK handler agree.
				CheckBox mCheckBox = ((GWCustomListCheckBoxStyle.MyviewHolder)arg1.getTag()).checkbox;
				final boolean click2 = mCheckBox.isChecked();
				Log.i(TAG, "safezoneList -> onItemClick("+arg2+") : click2["+click2 +"]");
			
				((GWCustomListCheckBoxStyle)safezoneList.getAdapter()).setCheck( arg2, !click2);
				isCheck[arg2] = !click2;
			}
		});
		
		final AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
		.setTitle(mContext.getResources().getString(R.string.txt_safezone_member))
		.setView(linear)
		.setCancelable(false)
		.create();
    	dlg.show();
    	final AlertDialog fdlg = dlg;
		
		safezonemember_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = false;
				return_safezone_membername = "";
				return_safezone_memberemail = "";
				// Joins the checked rows in list order; for example, with rows 0 and 2 checked,
				// the email list becomes "e0;e2;" and the name list becomes "n0;n2;".
				for(int i = 0;i <isCheck.length;i++){
					if(isCheck[i] == true ){
						check = true;
						return_safezone_memberemail += safezoneEmailList[i]+";";
						return_safezone_membername += safezoneNameList[i]+";";
					}
				}
				Log.e(TAG,"safezonemember_ok -> onClick() function : return_safezone_memberemail["+return_safezone_memberemail+"]return_safezone_membername["+return_safezone_membername+"]");
				
				// Checks run in this order: empty title, no members available, then none checked;
				// each shows a toast and leaves the dialog open.
				if( safezone_title_set2.getText().toString().isEmpty()) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_titlehint),Toast.LENGTH_LONG).show();
				}else if(list.size() == 0){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_nomemberlist_info), Toast.LENGTH_LONG).show();
				}else if(!check){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_memberhint), Toast.LENGTH_LONG).show();
				}else{
					Intent settingIntent = new Intent(mContext, SafeZoneRadius.class);
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					settingIntent.putExtra("isAdd",true);
					settingIntent.putExtra("isMemberAdd",true);
					settingIntent.putExtra("safezone_title",safezone_title_set2.getText().toString());
					settingIntent.putExtra("safezone_member_list",return_safezone_membername);
					settingIntent.putExtra("safezone_member_emaillist",return_safezone_memberemail);
					// The answer is handled by the SAFEZONE_REQUEST case; the dialog is dismissed
					// only on this path.
					startActivityForResult(settingIntent, SAFEZONE_REQUEST);
					if(fdlg != null){
						fdlg.dismiss();
					}
				}
			}
		});
		safezonemember_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fdlg != null){
					fdlg.dismiss();
				}	
			}
		});
	}
	
	/**
	 * Splits guardianList on ";" into entries of comma-separated fields, keeping field one as the
	 * email and field three as the name; for example, "e1,k1,n1;e2,k2,n2" gives emails [e1,e2],
	 * names [n1,n2] and isCheck [false,false]. An entry with fewer than three fields makes
	 * nextToken throw NoSuchElementException.
	 */
	public void  getSafezoneMemberList(String guardianList) {
		StringTokenizer stok = new StringTokenizer(guardianList, ";");
		String Guardian;
		int i=0;

		Log.i(TAG,"getSafezoneMemberList("+stok.countTokens()+") function : guardianList["+guardianList+"]");
		
		safezoneEmailList = new String[stok.countTokens()];
		safezoneNameList = new String[stok.countTokens()];
		isCheck = new boolean[stok.countTokens()]; 
		while(stok.hasMoreTokens()) {
			Guardian = stok.nextToken();	
			StringTokenizer stok2 = new StringTokenizer(Guardian, ",");
			safezoneEmailList[i] = stok2.nextToken();					//email 
			// The second field is read only to step over it.
			stok2.nextToken();
			safezoneNameList[i] = stok2.nextToken();
			i++;
		}
	}
	
	/**
	 * Shows a cancelable notice dialog whose only button dismisses it; it does not change any
	 * preference.
	 */
	private void goNewSafezoneRemotePopup(){
		Log.i(TAG,"goNewSafezoneRemotePopup() function START ~~~~~~~~~~~~~~~~~~");
		View linear = View.inflate(mContext, R.layout.new_safezone_remote_popup, null);
		Button safezone_remote_ok = (Button)linear.findViewById(R.id.safezone_remote_ok);

		final AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
		.setTitle(mContext.getResources().getString(R.string.txt_safezone_remote_new_title))
		.setView(linear)
		.setCancelable(true)
		.create();
    	dlg.show();
    	final AlertDialog fdlg = dlg;
  
		safezone_remote_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fdlg != null){
					fdlg.dismiss();
				}	
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		mContext.unregisterReceiver(SafezoneBr);
		if (mSafezoneCursor != null) {
			mSafezoneCursor.close();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG,"onActivityResult : resultCode["+resultCode+"], requestCode["+requestCode+"], data["+data+"]" );

		// Cancelled or failed results are ignored for every request code.
		if( resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case SAFEZONE_ADD:
				// Counted again before inserting, since the list may have changed while
				// SafeZoneRadius was open.
				if(customAdpater != null && customAdpater.getCount() >= SAFEZONE_LIST_MAX_COUNT){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_maxcount_info), Toast.LENGTH_LONG).show();
				}else{
					if(data != null){
						String safezone_title = data.getStringExtra("safezone_title");
						String safezone_longitude = data.getStringExtra("safezone_longitude");
						String safezone_latitude = data.getStringExtra("safezone_latitude");
						String safezone_radius = data.getStringExtra("safezone_radius");
						data.getStringExtra("safezone_member_list");
						String safezone_member_emaillist = data.getStringExtra("safezone_member_emaillist");
						ContentValues safezoneCV = new ContentValues();
						safezoneCV.put("safezone_onoff","on");
						safezoneCV.put("safezone_title",safezone_title );
						safezoneCV.put("safezone_longitude",safezone_longitude );
						safezoneCV.put("safezone_latitude",safezone_latitude );
						safezoneCV.put("safezone_radius",safezone_radius );
						// The member-name column is stored empty, while the returned email list is
						// stored as given.
						safezoneCV.put("safezone_member_list","");
						safezoneCV.put("safezone_member_emaillist",safezone_member_emaillist );

						getContentResolver().insert(ObserverDB.SAFEZONE_URI, safezoneCV);
						// 등록 직후 현재 위치가 안전지역 안에 있는지 확인
						checkSafeZoneByMylocationDB(mContext);
					}
				}	
				
				break;
			// Updates only the title, coordinates and radius of the row whose _id came back,
			// leaving its on/off state and member lists unchanged.
			case SAFEZONE_EDIT:
				if(data != null){
					String safezone_list_id = data.getStringExtra("safezone_list_id");
					String safezone_title = data.getStringExtra("safezone_title");
					String safezone_longitude = data.getStringExtra("safezone_longitude");
					String safezone_latitude = data.getStringExtra("safezone_latitude");
					String safezone_radius = data.getStringExtra("safezone_radius");
						
					ContentValues safezoneCV = new ContentValues();
					safezoneCV.put("safezone_title",safezone_title );
					safezoneCV.put("safezone_longitude",safezone_longitude );
					safezoneCV.put("safezone_latitude",safezone_latitude );
					safezoneCV.put("safezone_radius",safezone_radius );
								
					getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, "_id=?",  new String[] {safezone_list_id});
				}
				break;
			case SAFEZONE_REQUEST:
				// Nothing is stored for a remote request; the values go to SafezoneManager with
				// latitude before longitude, and its outcome arrives later through SafezoneBr.
				String req_safezone_title = data.getStringExtra("safezone_title");
				String req_safezone_longitude = data.getStringExtra("safezone_longitude");
				String req_safezone_latitude = data.getStringExtra("safezone_latitude");
				String req_safezone_radius = data.getStringExtra("safezone_radius");
				String req_safezone_member_emaillist = data.getStringExtra("safezone_member_emaillist");

				if (mSafezoneManager != null) {
					mSafezoneManager.requestSafezoneRemoteSetting(req_safezone_title, req_safezone_latitude, req_safezone_longitude, req_safezone_radius, req_safezone_member_emaillist);	
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	*	return -1: failed, 0:out of safezone, 1:arrived safezone
	*/
	public static int checkSafeZoneByMylocationDB(Context context) 
	{
		// Stays SAFEZONE_NOTHING when the context, the account email or the stored location is
		// missing, or when the location has no comma.
		int result = SAFEZONE_NOTHING;
		if (context != null) {
			String sender_email;
			SharedPreferences _Prefs = context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			sender_email = _Prefs.getString("account_email", null);
			if (sender_email != null) {
				Log.d(TAG, "checkSafeZoneByMylocationDB");
				// The stored location is expected as "lat,lng", e.g. "37.5,127.0" parses to lat
				// 37.5 and lng 127.0.
				String myLocation = GuardianMemberManager.getInstance(context).getMember_location(context, sender_email);
				if (myLocation != null) {
					if (myLocation.indexOf(",") != -1) {
						String[] arrLocation = myLocation.split(",");
						if (arrLocation.length > 1) {
							try {
								double lat = Double.parseDouble(arrLocation[0]);
								double lng = Double.parseDouble(arrLocation[1]);
								String previous = _Prefs.getString("previous_safezone", null);
								result = SafeZoneSetting.checkSafeZoneOnly(context, lat, lng);
								// An arrival or a leave is reported to the members of the zone arrived
								// at (saved now) or left (saved before).
								String title = (result == SAFEZONE_ARRIVED) ? _Prefs.getString("previous_safezone", null) : previous;
								// Looks up the reported zone by title; its columns 5 and 7 are
								// passed on as the radius and the recipient list.
								Cursor zone = context.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, "safezone_title=?", new String[] { String.valueOf(title) }, null);
								if (zone != null) {
									// Reports only when an event happened and a row with that
									// title still exists.
									if (result != SAFEZONE_NOTHING && zone.moveToFirst())
										reportSafezoneResult(context, arrLocation[0], arrLocation[1], title, null, zone.getString(5), result, zone.getString(7));
									zone.close();
								}
							}catch (Exception ex) {
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Scans every zone row once against the point (lat, lng). It returns SAFEZONE_ARRIVED and
	 * saves the zone's title when the point enters a zone other than the saved one, returns
	 * SAFEZONE_LEAVED and clears the saved title when no active zone contains the point, and
	 * otherwise returns SAFEZONE_NOTHING.
	 */
	public static int checkSafeZoneOnly(Context Ctx, double lat, double lng) 
	{
		int safezoneEvent = SAFEZONE_NOTHING;
		Cursor c=null;
		String safezone_onoff;
		String safezone_title;
	 	String safezone_latitude;
	 	String safezone_longitude;
		String safezone_radius;


		String previous_safezone = null;
		String matched_safezone = null;
		SharedPreferences mPreferences = Ctx.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		previous_safezone = mPreferences.getString("previous_safezone", null);
		// 이전이 safezone 안에 들어와 있는지 체크
		try{
			if((Ctx!= null) && ((Ctx!= null) && (ObserverDB.SAFEZONE_URI != null))){
				// Columns are read by index: 0 id, 1 on/off, 2 title, 3 longitude, 4 latitude and
				// 5 radius.
				c = Ctx.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, null, null, null);
				Log.d(TAG, "Safezone DB count: "+c.getCount());
				while((c != null) && (c.moveToNext())) {
					safezone_onoff = c.getString(1);
					safezone_title = c.getString(2);
					safezone_latitude = c.getString(4);
					safezone_longitude = c.getString(3);
					safezone_radius = c.getString(5);
					c.getString(6);
					c.getString(7);
					Log.d(TAG, c.getString(0) +" "+ safezone_title+":"+safezone_onoff);

					// When the saved zone's row is found switched off, the saved title is cleared
					// both locally and in preferences, so no leave is reported for it afterwards.
					if ((previous_safezone != null) && (safezone_title!=null) && previous_safezone.equals(safezone_title)) {
						if (safezone_onoff.equalsIgnoreCase("on")) {
							matched_safezone = safezone_title;
						}
						else {
							// previous_safezone는 더이상 SafeZone으로 설정되어 있지 않은경우
							previous_safezone = null;
							matched_safezone = null;
							Editor ed = mPreferences.edit();
							ed.putString("previous_safezone", previous_safezone);
							ed.commit();
						}
					}

					// Only active rows with latitude, longitude and radius all present are
					// measured; other rows are just skipped.
					if (safezone_onoff.equalsIgnoreCase("on") && 
						(safezone_latitude!=null) && (safezone_longitude!=null) && (safezone_radius!= null)) {

						double sz_lat = Double.parseDouble(safezone_latitude);
						double sz_lng = Double.parseDouble(safezone_longitude);
						float sz_radius = Float.parseFloat(safezone_radius);

						float[] distance = new float[1];
						try {
							// Fills distance[0] with the distance in meters between the zone
							// centre and the point.
							Location.distanceBetween(sz_lat, sz_lng, lat, lng, distance); 
						}catch(Exception ex) {
							Log.e(TAG, "distanceBetween "+safezone_title+", error:"+ex.getMessage());
							// Leaves the loop with the cursor on a row, so the later isAfterLast
							// test fails and no leave event is produced for this call.
							break;
						}

						// For example, a radius of "200" and a distance of 150.0 count as inside;
						// 200.0 exactly is also inside.
						if (distance[0] <= sz_radius) {
							Log.i(TAG, "In boundary "+safezone_title+":distance:"+distance[0]+",sz_radius:"+sz_radius);
							// Entering with nothing saved, or entering a zone other than the saved
							// one, is an arrival; being still inside the saved zone produces no
							// event.
							if ((previous_safezone == null) && (safezone_title!=null)) {
								Log.i(TAG, "[1]SAFEZone Arrived:"+safezone_title);

								Editor ed = mPreferences.edit();
								ed.putString("previous_safezone", safezone_title);
								ed.commit();
								
								safezoneEvent = SAFEZONE_ARRIVED;

								if(Log.getEnableLog())
	    						Toast.makeText(Ctx, "[1]SAFEZone Arrived:" + safezone_title, Toast.LENGTH_LONG).show();
							}
							else if ((previous_safezone != null) && (safezone_title!=null) && 
									(previous_safezone.equals(safezone_title)==false)) {
								Log.i(TAG, "[2]SAFEZone Arrived:"+safezone_title);
								Editor ed = mPreferences.edit();
								ed.putString("previous_safezone", safezone_title);
								ed.commit();
								
								safezoneEvent = SAFEZONE_ARRIVED;

								if(Log.getEnableLog())
	    						Toast.makeText(Ctx, "[2]SAFEZone Arrived:" + safezone_title, Toast.LENGTH_LONG).show();
							}
							else {
								Log.i(TAG, "SKIP safezone:"+safezone_title);
								if(Log.getEnableLog())
	    						Toast.makeText(Ctx, "!!!SKIP safezone:" + safezone_title, Toast.LENGTH_LONG).show();
							}
							// 범위 안의 안전지역을 찾으면 검사를 마침
							break;
						}
						else {
							// Outside this zone, so the scan continues with the next row.
							Log.i(TAG, "Nothging");
							if(Log.getEnableLog() && c.isLast())
	    					Toast.makeText(Ctx, "!!!Nothging SAFEZone", Toast.LENGTH_LONG).show();
						}
					}
				}
				if ((previous_safezone != null) && c.isAfterLast()) {
					// A leave is decided once every row was checked without finding the point in
					// an active zone, whatever the last row holds, while a zone is still saved.
					Log.i(TAG, "GetOff SAFEZone:"+matched_safezone);
					Editor ed = mPreferences.edit();
					ed.putString("previous_safezone", null);
					ed.commit();
					
					safezoneEvent = SAFEZONE_LEAVED;

					if(Log.getEnableLog())
					Toast.makeText(Ctx, "Get out of SAFEZone:" + matched_safezone, Toast.LENGTH_LONG).show();
				}
			}
		}catch(Exception e) {
			// A query or parse error is logged and the event decided so far is returned; the
			// finally block closes the cursor in every case.
			Log.e(TAG, "CheckSafeZone error:"+e.getMessage());
		}
		finally{
			if(c!= null) {
				c.close();
				c = null;
			}	
		}	
		return safezoneEvent;
	}
		
	/**
	 * Sends one arrive or leave event for a zone to the given recipients through GuardianManager;
	 * it returns without sending on any other result code or when a required value is null.
	 */
	public static void reportSafezoneResult(final Context context, final String latitude, final String longitude,
						   final String safezone_name, final String safezone_location, final String safezone_radius, 
						   final int result, final String emailList)
	{
		if ((result != SAFEZONE_ARRIVED) && (result != SAFEZONE_LEAVED)) {
			Log.e(TAG, "reportSafezoneResult result error:"+result);
			return;
		}

		// safezone_location is not checked and may be null; the caller in this class passes null.
		if (latitude == null || longitude==null || safezone_name == null 
			|| safezone_radius == null || emailList == null) {
			Log.e(TAG, "reportSafezoneResult param error!!!");
			return;
		}

		Log.e(TAG, "reportSafezoneResult safezone_name:"+safezone_name+":"+result);

		// Posted to the main looper 100 ms later, so it can be called from any thread that has a
		// Context.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				long curr_time = System.currentTimeMillis();
				Bundle bundle = new Bundle();
				bundle.putInt("event", 263);
				bundle.putString("latitude", latitude);
				bundle.putString("longitude", longitude);

				bundle.putString("safezone_name", safezone_name);
				bundle.putString("safezone_location", safezone_location);
				bundle.putString("safezone_range", safezone_radius);
				bundle.putString("safezone_action", (result == SAFEZONE_ARRIVED)?"arrive":"leave");
				// The time stamp is taken when the runnable runs, not when the zone change was
				// detected.
				bundle.putString("time_stamp", Long.toString(curr_time));
				
				bundle.putString("receiverEmail_list", emailList);

				// Both the manager lookup and the request use the application context rather than
				// the caller's context.
				GuardianManager.getInstance(context.getApplicationContext()).requestEvent(context.getApplicationContext(), bundle); 
			}
		},100);
	}
	
	/**
	 * Turns the reply to a remote safe-zone request into a toast, but only while this activity is
	 * not finishing.
	 */
	BroadcastReceiver SafezoneBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SAFEZONE_REMOTE_SETTING_RESPONSE")) {
				Log.e(TAG,"onReceive() ~~~~~~~[ACTION_GUARDIAN_SAFEZONE_REMOTE_SETTING_RESPONSE]" );
				if(mContext != null && !((Activity)mContext).isFinishing()) {
					String result = intent.getStringExtra("result");
					String detail = intent.getStringExtra("detail_code");
					if ("success".equals(result)) {
						Toast.makeText(context, context.getResources().getString(R.string.safezone_remote_setting_success), Toast.LENGTH_LONG).show();
						
					}else{
						// Only detail "0204" selects the second failure message; "0203", "0306"
						// and every other code show the first.
						if ("0203".equals(detail)) {
							Toast.makeText(context, context.getResources().getString(R.string.safezone_remote_setting_fail1), Toast.LENGTH_LONG).show();	
						}else if ("0204".equals(detail)) {
							Toast.makeText(context, context.getResources().getString(R.string.safezone_remote_setting_fail2), Toast.LENGTH_LONG).show();
						}else if ("0306".equals(detail)) {
							Toast.makeText(context, context.getResources().getString(R.string.safezone_remote_setting_fail1), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(context, context.getResources().getString(R.string.safezone_remote_setting_fail1), Toast.LENGTH_LONG).show();
						}
					} 
				}
			}
		}
	};
}
