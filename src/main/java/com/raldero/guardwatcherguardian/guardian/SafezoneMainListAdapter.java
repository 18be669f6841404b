package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.util.GWCustomListCheckBoxStyle;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Shows one safezone row per cursor row. The column order used throughout is: 0 id, 1 on/off
 * state, 2 title, 3 longitude, 4 latitude, 5 radius, 6 member list, 7 member email list. A row
 * whose column 6 contains "|Remote Setting|" is a remote-setting request. The user must confirm it
 * before it behaves as a normal safezone.
 */
public class SafezoneMainListAdapter extends CursorAdapter {
	private static final String TAG = "SafezoneMainListAdapter";
	
    private SharedPreferences mPreferences;  //shared prefernce 관리 
	Context mContext; //소속되어 있는 context : SafezoneMainListAdapter가 호출되는 ctx에 따라서, 
	LayoutInflater mInflater; //xml resource를 object 형태로 변환 시키는 class
	int mLayout; //layout id
	
	public String[] safezoneEmailList;
	public String[] safezoneNameList;
	public boolean[] isCheck;
	public String return_safezone_memberemail = "";
	public String return_safezone_membername = "";
	
	private SafezoneManager mSafezoneManager;
	boolean isNotify = false;
	
	private boolean check_remote_setting_request = false;

	public SafezoneMainListAdapter(Context context, Cursor c) {
		super(context, c);
		mSafezoneManager = new SafezoneManager(context);
		if(c != null){
			if(context!=null){
				check_remote_setting_request = false;
				// Stops at the first remote-setting row, and the result is stored as
				// "new_safezone_remote" in GuardianPrefs. With a null context the preference is
				// left unchanged. Column 6 must not be null here.
				while(c.moveToNext()){
					String safezoneMemberName = c.getString(6);
					Log.v(TAG, "SafezoneMainListAdapter() safezoneMemberName["+safezoneMemberName+"]");
					if(safezoneMemberName.contains("|Remote Setting|")){
						check_remote_setting_request = true;
						break;
					}
				}
				Log.v(TAG, "SafezoneMainListAdapter() check_remote_setting_request["+check_remote_setting_request+"]");

				SharedPreferences GPreferences = context.getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE); //Guardian Prefence 데이터 저장 
				SharedPreferences.Editor ed = GPreferences.edit();
				ed.putBoolean("new_safezone_remote", check_remote_setting_request);
				ed.commit();	
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		this.mContext = context;//소속 Context 가저오가 
		View view = LayoutInflater.from(context).inflate(R.layout.safezone_mainlist_item, parent, false);
        return view;
	}
	
	@Override
    public void bindView(final View itemView, Context context, Cursor cursor) {
		// mContext must be set before the calls below. getSafezoneMemberNameFromEmailList and the
		// resource lookups in the remote branch both read it, and the click handlers use whatever
		// value was set here last.
		this.mContext = context;

		
		final ImageView safezone_icon = (ImageView)itemView.findViewById(R.id.safezone_icon); //아이콘
		final TextView safezone_list_id = (TextView)itemView.findViewById(R.id.safezone_list_id); //ID
		final TextView safezone_onoff = (TextView)itemView.findViewById(R.id.safezone_onoff); //onoff
		final TextView safezone_title = (TextView)itemView.findViewById(R.id.safezone_title); //제목
		final TextView safezone_longitude = (TextView)itemView.findViewById(R.id.safezone_longitude); //longitude
		final TextView safezone_latitude = (TextView)itemView.findViewById(R.id.safezone_latitude); //latitude
		final TextView safezone_radius = (TextView)itemView.findViewById(R.id.safezone_radius); //radius
		final TextView safezone_member_list = (TextView)itemView.findViewById(R.id.safezone_member_list); //member name list
		final TextView safezone_member_emaillist = (TextView)itemView.findViewById(R.id.safezone_member_emillist); // member email list
		final Button safezone_settingbtn = (Button)itemView.findViewById(R.id.safezone_settingbtn);
		final Button safezone_savebtn = (Button)itemView.findViewById(R.id.safezone_savebtn);
			
		safezone_list_id.setText(cursor.getString(0));
		safezone_onoff.setText(cursor.getString(1));
		safezone_title.setText(cursor.getString(2));
		safezone_longitude.setText(cursor.getString(3));
		safezone_latitude.setText(cursor.getString(4));
		safezone_radius.setText(cursor.getString(5));
		safezone_member_list.setText(getSafezoneMemberNameFromEmailList(cursor.getString(6),cursor.getString(7),cursor.getInt(0)));
		safezone_member_emaillist.setText(cursor.getString(7));
		
		Log.v(TAG, "bindView(index:"+cursor.getInt(0)+")               function : listid["+safezone_list_id.getText()+"] onoff["+safezone_onoff.getText()+"] title["+safezone_title.getText()+"]");
		Log.e(TAG, "bindView() function : longitude["+safezone_longitude.getText()+"] latitude["+safezone_latitude.getText()+"] safezone_radius["+safezone_radius.getText()+"]");
		Log.e(TAG, "bindView() function : safezone_member_list["+safezone_member_list.getText()+"]");
		Log.w(TAG, "bindView() function : safezone_member_listDB["+cursor.getString(6)+"]");
		Log.e(TAG, "bindView() function : safezone_member_emaillist["+safezone_member_emaillist.getText()+"]");
		
		//remote setting guardian이 추가한 경우는 user가 safezone 설정을 해야 함 (관련 ui가 추가되어야 하고, title도 user가 입력해야 함)
		if(checkNewSafezoneRemote(cursor.getString(6))==true){
			Log.i(TAG, "bindView() function #01 false: index["+cursor.getInt(0)+"]");

			safezone_icon.setEnabled(false);
			safezone_title.setEnabled(false);
			safezone_member_list.setEnabled(false);
			safezone_settingbtn.setText(mContext.getResources().getString(R.string.txt_safezone_remote_setbtn));
		}else{
			Log.i(TAG, "bindView() function #02 true : index["+cursor.getInt(0)+"]");
			safezone_icon.setEnabled(true);
			safezone_title.setEnabled(true);
			safezone_member_list.setEnabled(true);
			safezone_settingbtn.setText(mContext.getResources().getString(R.string.txt_safezone_areabtn));
		
		}
		

		
		

		safezone_savebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//safezone delete --> delete 여부를 확인해 주어야 함 
				final String index = (String)((TextView)itemView.findViewById(R.id.safezone_list_id)).getText();
				final String safezoneTitle = (String)((TextView)itemView.findViewById(R.id.safezone_title)).getText();			
				safezoneDeletePopup(index,safezoneTitle);
			}
		});
		

		safezone_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View linear = View.inflate(mContext, R.layout.safezone_title_settingpopup, null);
				final EditText safezone_title_set = (EditText)linear.findViewById(R.id.safezone_title_set);
				safezone_title_set.setText((String)((TextView)itemView.findViewById(R.id.safezone_title)).getText());
				
				final Button safezone_ok = (Button) linear.findViewById(R.id.safezontitle_ok);
				final Button safezone_cancel = (Button) linear.findViewById(R.id.safezonetitle_cancel);
				
				 com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt_bld = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext);
				 AlertDialog dlg = alt_bld
				                .setTitle(mContext.getResources().getString(R.string.txt_safezone_title))
				                .setView(linear)
				                .setCancelable(false)
				                .create();

				 dlg.show();
				 final AlertDialog fdlg = dlg;
				 safezone_ok.setOnClickListener(new Button.OnClickListener() { //ok button
					public void onClick(View v) {
						Log.v(TAG, "safezone_title : safezone_ok -> onClick() function START~~~~~~:safezone_title_set["+safezone_title_set.getText().toString()+"] ");
						// An empty title keeps the dialog open and shows a hint. The duplicate
						// check compares against every row, including this one, so saving the
						// title unchanged is also rejected.
						if(safezone_title_set.getText().toString().isEmpty()){
							//empty title : hint toast
							Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_titlehint), Toast.LENGTH_LONG).show();
						}else if(checkSameSefezoneName(safezone_title_set.getText().toString(),null,false) == true){
							Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_title_reject), Toast.LENGTH_LONG).show();
						}else{
							((TextView)itemView.findViewById(R.id.safezone_title)).setText(safezone_title_set.getText().toString()); //title restore	
							
							final String index = (String)((TextView)itemView.findViewById(R.id.safezone_list_id)).getText();

							/* check the remote setting memberlist exist or not for remote setting anymore */
							String memberlist = null;
							Cursor c;								
				    		// The id is expected to match one row, and moveToNext moves onto it
				    		// from the position before the first row.
				    		c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, BaseColumns._ID+"=?", new String[]{index}, null);
				        	if(c != null){
				        		c.moveToNext();//첫번째 데이터가 없으므로.....  NullPointException 
				        		memberlist = c.getString(6);		
				        		Log.e(TAG, "safezone_settingbtn : index["+index+"], memberlist["+memberlist+"] safezonename["+safezone_title_set.getText().toString()+"]");
				        		
				        		//memberlist 값을 읽었기 때문에 닫아줌 
				        		c.close();
				        	}
							 
							ContentValues safezoneCV = new ContentValues();
							safezoneCV.put("safezone_title", safezone_title_set.getText().toString());
							
							// memberlist was read before this update, so the check after the
							// update still sees the "|Remote Setting|" marker. Clearing
							// member_list here removes that marker, so on the next bind the row is
							// treated as an ordinary safezone.
							if(checkNewSafezoneRemote(memberlist)==true){
								safezoneCV.put("safezone_onoff", "on"); //NOTE: 처음 메이트가 remote setting을 변경할 경우는 onoff on 상태로 변경 
								safezoneCV.put("safezone_member_list", ""); //NOTE: 처음 메이터가 remote setting을 변경할 경우, member_list 초기화 
							}
							// Ordinary rows only get the new title. Remote rows also get the
							// on/off and member_list values set above.
							mContext.getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, BaseColumns._ID+"=?", new String[]{index});
																					
							/* setting safezone polygon */
							SafeZoneSetting.checkSafeZoneByMylocationDB(mContext); //update safezone database/singleton mode에 맞게 정리해야 함, 
							
							/* 기존 guardian이 추가한 safezone의 경우 저장 버튼을 클릭했을 때, */
							if(checkNewSafezoneRemote(memberlist)==true){
								//remote safezone 설정의 결과를 전송 
				        		if(mSafezoneManager != null){
				        			// Reports success for the remote request, using the member
				        			// list read before the update.
				        			mSafezoneManager.safezoneRemoteSettingResultResponse(memberlist,safezone_title_set.getText().toString(),true); //success true/false or timeout
				        		}
				        		
				        		/* update ui by default */
								safezone_icon.setEnabled(true);
								safezone_title.setEnabled(true);
								safezone_member_list.setEnabled(true);
								TextView textView = (TextView)(itemView.findViewById(R.id.safezone_settingbtn));
								textView.setText(mContext.getResources().getString(R.string.txt_safezone_areabtn));
							}
							
							// The dialog closes only after a successful save. Rejected input
							// leaves it open for another try.
							if(fdlg != null){
								fdlg.dismiss();
							}
						}
					}
				 });
				 
				 safezone_cancel.setOnClickListener(new Button.OnClickListener() { //cancel button
					public void onClick(View v) {
						final String index = (String)((TextView)itemView.findViewById(R.id.safezone_list_id)).getText();
						Log.e(TAG, "safezone_title : safezone_cancel -> onClick() function START~~~~~~:index["+index+"]");
						
						if(fdlg != null){
							fdlg.dismiss();
						}
					}
				 });
			}
		});
		
		/* button onclicklistener 설정 */
		safezone_member_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final View linear = View.inflate(mContext, R.layout.safezone_memberlist_settingpopup, null);
				final ListView safezoneList = (ListView)linear.findViewById(R.id.safezone_memberlist_set);
				final TextView safezone_nomemberlist = (TextView) linear.findViewById(R.id.safezone_nomemberlist_info);
				final Button safezonemember_ok = (Button) linear.findViewById(R.id.safezonememberok_btn);
				final Button safezonemember_cancel = (Button) linear.findViewById(R.id.safezonemembercancel_btn);
				LinearLayout safezoneName = (LinearLayout)linear.findViewById(R.id.safezone_name_edit);
				safezoneName.setVisibility(View.GONE);

				mPreferences = mContext.getSharedPreferences("ObserverPrefs",Context.MODE_PRIVATE); //Observer Prefence 데이터 읽기
				String safezone_memberlist = mPreferences.getString("guardian_list", "");
				getSafezoneMemberList(safezone_memberlist);
				
				Log.i(TAG, "safezone_member_list -> onClick() function : R.id.safezone_member_list["+((TextView)itemView.findViewById(R.id.safezone_member_list)).getText()+"]R.id.safezone_member_emillist["+((TextView)itemView.findViewById(R.id.safezone_member_emillist)).getText()+"]");
	
				return_safezone_memberemail = ((TextView)itemView.findViewById(R.id.safezone_member_emillist)).getText().toString();
				return_safezone_membername = ((TextView)itemView.findViewById(R.id.safezone_member_list)).getText().toString();

				final ArrayList<String> list = new ArrayList<String>();
				for(int i=0; i<=safezoneNameList.length-1; i++){
					list.add(safezoneNameList[i]);
					Log.i(TAG, "safezone_member_list -> onClick("+i+") function : safezoneEmailList["+safezoneEmailList[i]+"] safezoneNameList["+safezoneNameList[i]+"]");
					// An entry starts checked when its email is one of the row's stored entries,
					// which are separated by ";".
					if((";"+return_safezone_memberemail).contains(";"+safezoneEmailList[i]+";")==true){
						isCheck[i] = true;
					}else{
						isCheck[i] = false;
					}
				}
				
				/* nomail info check */
				if(list.size() == 0){
					safezone_nomemberlist.setVisibility(View.VISIBLE);
				}else{
					safezone_nomemberlist.setVisibility(View.GONE);
				}
				
				GWCustomListCheckBoxStyle adapter_checkbox = new GWCustomListCheckBoxStyle(mContext,R.layout.safezone_member_listview, list, isCheck);
				safezoneList.setAdapter(adapter_checkbox);		
				
				safezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						final CheckBox checkbox2 = ((GWCustomListCheckBoxStyle.MyviewHolder) view.getTag()).checkbox;
						boolean click2 = checkbox2.isChecked();	
						Log.i(TAG, "safezoneList -> onItemClick("+position+") : click2["+click2+"]");
						((GWCustomListCheckBoxStyle) safezoneList.getAdapter()).setCheck(position, !click2);
						// The selection is kept in isCheck as well as in the adapter, and the OK
						// handler reads only isCheck.
						isCheck[position] = !click2; 
					}
				});

				 com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt_bld = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext);
				 AlertDialog dlg = alt_bld
				                .setTitle(mContext.getResources().getString(R.string.txt_safezone_member))
				                .setView(linear)
				                .setCancelable(false)
				                .create();

				 dlg.show(); // show dialog
				 final AlertDialog fdlg = dlg;
				 safezonemember_ok.setOnClickListener(new Button.OnClickListener() { //ok button
						public void onClick(View v) {
							boolean check_result = false;
							return_safezone_membername = "";
							return_safezone_memberemail = "";
							for(int i=0; i<isCheck.length; i++){
								if(isCheck[i]){
									check_result=true;
									return_safezone_memberemail+= safezoneEmailList[i]+";";
									return_safezone_membername+= safezoneNameList[i]+";";
								}
							}
							Log.e(TAG, "safezonemember_ok -> onClick() function : return_safezone_memberemail["+return_safezone_memberemail+"]return_safezone_membername["+return_safezone_membername+"]");
							
							//no member info and no safezone 선택에 따른 설정
							if(list.size() == 0){
								Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_nomemberlist_info), Toast.LENGTH_LONG).show();
							}else if(check_result==false){
								Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_safezone_memberhint), Toast.LENGTH_LONG).show();							
							}else{
								((TextView)itemView.findViewById(R.id.safezone_member_list)).setText(return_safezone_membername);
								final String index = (String)((TextView)itemView.findViewById(R.id.safezone_list_id)).getText();
								
								
								
								ContentValues safezoneCV = new ContentValues();
								
								/* temp : 기존에 데이터가 남아 있을 경우는 지우고 다시 저장해야 함 */
								safezoneCV.put("safezone_member_list", "");
								safezoneCV.put("safezone_member_emaillist", return_safezone_memberemail);
								mContext.getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, BaseColumns._ID+"=?", new String[]{index});
			
								
								if(fdlg != null){
									fdlg.dismiss();
								}	
							}


						}
				 });
				 
				 safezonemember_cancel.setOnClickListener(new Button.OnClickListener() { //cancel button
						public void onClick(View v) {
							if(fdlg != null){
								fdlg.dismiss();
							}
						}
				 });				 
			}
		});
		
		
		safezone_settingbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String memberlist = null;
				String safezonename = null;
				Cursor c;	
				final String index = (String)((TextView)itemView.findViewById(R.id.safezone_list_id)).getText();
	    		c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, BaseColumns._ID+"=?", new String[]{index}, null);
	        	if(c != null){
	        		c.moveToNext();//첫번째 데이터가 없으므로.....  NullPointException 
	        		memberlist = c.getString(6);	
	        		safezonename = c.getString(2);	
	        		Log.e(TAG, "safezone_settingbtn : index["+index+"], memberlist["+memberlist+"] safezonename["+safezonename+"]");
	        		
	        		//memberlist 값을 읽었기 때문에 닫아줌 
	        		c.close();
	        	}
				
	        	// For a remote-setting row this button confirms the request instead of opening the
	        	// area editor.
	        	if(checkNewSafezoneRemote(memberlist)==true){
					//safezone suggest로 들어온 경우임 --> 따로 똑같은지에 대한 체크가 필요함!!							
					if(checkSameSefezoneName(safezonename,index,true) == true){
						/* 이름 변경하는 팝업을 띄어주어야 함 */
						TextView textView = (TextView)(itemView.findViewById(R.id.safezone_title));
						// If another row already uses this title, the title dialog opens instead.
						// Saving a new title there completes the remote request.
						textView.performClick();
					}else{
						/* update ui by default */
						safezone_icon.setEnabled(true);
						safezone_title.setEnabled(true);
						safezone_member_list.setEnabled(true);
						TextView textView = (TextView)(itemView.findViewById(R.id.safezone_settingbtn));
						textView.setText(mContext.getResources().getString(R.string.txt_safezone_areabtn));
						
						// This is the same confirmation the title dialog performs: the zone is
						// turned on and member_list is cleared, which drops the remote marker.
						ContentValues safezoneCV = new ContentValues();
						safezoneCV.put("safezone_onoff", "on"); //NOTE: 처음 메이트가 remote setting을 변경할 경우는 onoff on 상태로 변경 
						safezoneCV.put("safezone_member_list", ""); //NOTE: 처음 메이터가 remote setting을 변경할 경우, member_list 초기화 
						mContext.getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, BaseColumns._ID+"=?", new String[]{index});
						
						if(mSafezoneManager != null){
		        			mSafezoneManager.safezoneRemoteSettingResultResponse(memberlist,safezonename,true); //success true/false or timeout
		        		}					
						
						/* imme update safezone information */
						SafeZoneSetting.checkSafeZoneByMylocationDB(mContext); //update safezone database/singleton mode에 맞게 정리해야 함, 												
					}
				}else{ //safezone setting activity의 경우, setting 값 전달하여 호출 
					Intent settingIntent = new Intent(mContext, SafeZoneRadius.class);
					// Non-remote rows open SafeZoneRadius with the current values. The cast
					// requires the adapter's context to be an Activity, and the result comes back
					// with request code 2.
					settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					settingIntent.putExtra("isAdd",false);
					settingIntent.putExtra("isMemberAdd",false);
					settingIntent.putExtra("safezone_list_id",((TextView)itemView.findViewById(R.id.safezone_list_id)).getText());
					settingIntent.putExtra("safezone_title", ((TextView)itemView.findViewById(R.id.safezone_title)).getText());
					settingIntent.putExtra("safezone_longitude", ((TextView)itemView.findViewById(R.id.safezone_longitude)).getText());
					settingIntent.putExtra("safezone_latitude", ((TextView)itemView.findViewById(R.id.safezone_latitude)).getText());
					settingIntent.putExtra("safezone_radius", ((TextView)itemView.findViewById(R.id.safezone_radius)).getText());
					((Activity)mContext).startActivityForResult(settingIntent, 2);
				}
				
				

			}
		});			
		
		// Column 1 holds "on" or "off". Any other non-null value is shown with the add icon as
		// "edit".
		if(cursor.getString(1).equals("on")){
			safezone_icon.setImageResource(R.drawable.safezone_on);
			safezone_onoff.setText("on");
		}
		else if(cursor.getString(1).equals("off")){
			safezone_icon.setImageResource(R.drawable.safezone_off);
			safezone_onoff.setText("off");
		}else{
			safezone_icon.setImageResource(R.drawable.safezone_addbtn);
			safezone_onoff.setText("edit");
		}

		safezone_icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The row id is found through the icon's parent, so the icon and safezone_list_id
				// must stay in the same direct parent layout.
				ViewGroup parent = (ViewGroup) view.getParent();
				String index = (String)((TextView)parent.findViewById(R.id.safezone_list_id)).getText();
	    		
				String onoff = null;
				Cursor c;								
	    		// The current state is read from the database, not from the view, so the toggle
	    		// follows what is stored. Only "on" and "off" flip; any other value is written
	    		// back as "edit".
	    		c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, BaseColumns._ID+"=?", new String[]{index}, null);
	        	if(c != null){
	        		c.moveToNext();//첫번째 데이터가 없으므로.....  NullPointException 
	        		onoff = c.getString(1);		
	        		String remote_setting_email = c.getString(6);
	        		String remote_setting_title = c.getString(2);
	        		
	        		Log.e(TAG, "safezone_icon : onoff["+onoff+"], MEMBER_LIST["+remote_setting_email+"]");
	        		Log.e(TAG, "safezone_icon : title["+remote_setting_title+"]");

	        		//onoff 값을 읽었기 때문에 닫아줌 
	        		c.close();
	        	}
				 
				ContentValues safezoneCV = new ContentValues();
				if(onoff.equals("on")){
					safezoneCV.put("safezone_onoff", "off");
					((TextView)parent.findViewById(R.id.safezone_onoff)).setText("off");  //최신화된 text를 위해서 직접 삽입해 줌 
				}else if(onoff.equals("off")){
					safezoneCV.put("safezone_onoff", "on");
					((TextView)parent.findViewById(R.id.safezone_onoff)).setText("on");
				}else{
					safezoneCV.put("safezone_onoff", "edit");
					((TextView)parent.findViewById(R.id.safezone_onoff)).setText("edit");
					
				}
				mContext.getContentResolver().update(ObserverDB.SAFEZONE_URI, safezoneCV, BaseColumns._ID+"=?", new String[]{index});

			}
		});  //end safezone_icon onclick listener
		
		//safezone_icon 아이콘을 클릭했을 때, safezone on -> off, off -> on 처리 해준다. 
	
	}  // end bindView
	
	/**
	 * @FuncName : checkNewSafezoneRemote
	 * @Param : String memberlist -> remote safezone 설정으로 들어온 safezone일 경우는 그에 따른 처리 진행
	 * @Return : boolean
	 */
	private boolean checkNewSafezoneRemote(String memberlist){
		// memberlist must not be null. The result is true only when it contains the "|Remote
		// Setting|" marker.
		boolean result = false;
		
		if(memberlist.contains("|Remote Setting|")){
			result = true;//새주소 safezone_request remote를 보냈을 경우 set하는 페이지를 활성화 해야 함 
		}
		
		return result;
	}	
	
	
	/**
	 * @FuncName : safezoneDeletePopup
	 * @Param : String mIndex -> 삭제할 safezone 인덱스, String mSafezoneTitle -> 삭제할 safezone 이름
	 * @Return : void
	 */
	private void safezoneDeletePopup(final String mIndex,final String mSafezoneTitle){
		final View linear_delete = View.inflate(mContext, R.layout.safezone_delete_popup, null);
		final TextView safezone_delete_msg = (TextView)linear_delete.findViewById(R.id.safezone_delete_msg);
		final Button safezone_delete_ok = (Button) linear_delete.findViewById(R.id.safezondeleterok_btn);
		final Button safezone_delete_cancel = (Button) linear_delete.findViewById(R.id.safezonedeletecancel_btn);
		
		// The delete message format string takes the safezone title as its argument.
		String msg = String.format(mContext.getResources().getString(R.string.txt_safezone_delete_msg),mSafezoneTitle);
		safezone_delete_msg.setText(msg);

		com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt_delete = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext);
		AlertDialog dlg = alt_delete
				.setTitle(mContext.getResources().getString(R.string.txt_safezone_title))
				.setView(linear_delete)
				.setCancelable(false)
				.create();

		dlg.show(); // show dialog
		final AlertDialog fdlg = dlg;
		 safezone_delete_ok.setOnClickListener(new Button.OnClickListener() { //ok button
				public void onClick(View v) {
					String memberlist = null;
					Cursor c;								
		    		c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, BaseColumns._ID+"=?", new String[]{mIndex}, null);
		        	if(c != null){
		        		c.moveToNext();//첫번째 데이터가 없으므로.....  NullPointException 
		        		memberlist = c.getString(6);		
		        		Log.e(TAG, "safezoneDeletePopup : mIndex["+mIndex+"], memberlist["+memberlist+"] mSafezoneTitle["+mSafezoneTitle+"]");
		        		
		        		//memberlist 값을 읽었기 때문에 닫아줌 
		        		c.close();
		        	}
		        	
		        	/* 기존 guardian이 추가한 safezone의 경우 삭제 버튼을 클릭했을 때, */
					if(checkNewSafezoneRemote(memberlist)==true){
						//remote safezone 설정의 결과를 전송 
		        		if(mSafezoneManager != null){
		        			// The remote request is answered with failure before the row is
		        			// deleted, using the member list read just before.
		        			mSafezoneManager.safezoneRemoteSettingResultResponse(memberlist,mSafezoneTitle,false); //success true/false or timeout
		        		}
					}
		        	
		        	//delete 해당 sql data row entry
					mContext.getContentResolver().delete(ObserverDB.SAFEZONE_URI, BaseColumns._ID+"=?", new String[]{mIndex});
					
					if(fdlg != null){
						fdlg.dismiss();
					}
					
				}
		 });
		 
		 safezone_delete_cancel.setOnClickListener(new Button.OnClickListener() { //cancel button
				public void onClick(View v) {
					
					if(fdlg != null){
						fdlg.dismiss();
					}
				}
		 });

	}
	
	
	
	/**
	 * @FuncName : checkSameSefezoneName
	 * @Param : String safezoneName 받은 safezone name 값, String mindex -> 비교에서 제외할 safezone의 인덱스, boolean issafezoneremote -> true 인경우는 자신(mindex) 제외 비교, false 인경우는 전체 비교
	 * @Return : boolean
	 */
	private boolean checkSameSefezoneName(String safezoneName, String mindex, boolean issafezoneremote){
		// With issafezoneremote true, the row mindex is left out of the comparison. With false,
		// every row is compared and mindex is unused. Returns true when any compared row has
		// exactly this title.
		boolean result = false;
		Cursor c;
		
		if(issafezoneremote==true){ //자신 제외 비교 
			Log.i(TAG, "checkSameSefezoneName("+issafezoneremote+") function #01 ["+mindex+"]: safezoneName["+safezoneName+"]");
			c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, BaseColumns._ID+"!=? and safezone_title=?", new String[]{mindex, safezoneName}, null);
		}else{ //다비교 
			Log.i(TAG, "checkSameSefezoneName("+issafezoneremote+") function #02 ["+mindex+"]: safezoneName["+safezoneName+"]");
			c = mContext.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, "safezone_title=?", new String[]{safezoneName}, null);
		}
		
    	Log.v(TAG, "checkSameSefezoneName(db count => "+c.getCount()+") #03 ~~~~~~~~~~~~~~~~");
        if(c != null){
        	if(c.getCount() != 0){
        		result = true;
        	}	
    		c.close();
        }

		return result;
	}
	
	/**
	 * @FuncName : getSafezoneMemberList
	 * @Param : String guardianList : preference에 담아져 있는 guardian list
	 * @Return : void
	 */
	public void getSafezoneMemberList(String guardianList){
		StringTokenizer stok = new StringTokenizer(guardianList, ";"); //;로 토큰은 잘라서, 멤버들별로 정리 
		
		Log.i(TAG, "getSafezoneMemberList("+stok.countTokens()+") function : guardianList["+guardianList+"]");
		
		int i = 0;
		safezoneEmailList = new String[stok.countTokens()]; //guardian email list전체 개수를 
		safezoneNameList = new String[stok.countTokens()]; //guardian email list(email,type,name)에서 실제 프로파일 이름 
		isCheck = new boolean[stok.countTokens()]; //list 체크 결과를 나타내는 boolean
		
		while (stok.hasMoreTokens()){ //token 다돌때까지 loop
			String Guardian = stok.nextToken(); //;로 정리된 guardian전체 ex) email,type,name
			StringTokenizer stok2 = new StringTokenizer(Guardian, ","); //email,type,name 이런식으로 나옴
			safezoneEmailList[i] = stok2.nextToken(); //email list만 뽑아둠
			stok2.nextToken(); //skip type(A or R);
			safezoneNameList[i] = stok2.nextToken(); //guardian name 삽입 
			i++;
		}
	}
	
	
	public String getSafezoneMemberNameFromEmailList(String namelist, String emaillist, int index){
		StringTokenizer stok, stok2, stok3;
		int i = 0;
		String result = "";
		

		//get guardian list from preference
		mPreferences = mContext.getSharedPreferences("ObserverPrefs",Context.MODE_PRIVATE); //Observer Prefence 데이터 읽기 
		String guardianList = mPreferences.getString("guardian_list", "");
		
		
		//guardian email과 name list가 같기 때문에, name list만 추출해서 email list를 실제 이름으로 변환 한다. 
		stok = new StringTokenizer(guardianList, ";");
		Log.v(TAG, "getSafezoneMemberList("+stok.countTokens()+") function : guardianList["+guardianList+"]");
		
		String[] tempEmailList = new String[stok.countTokens()]; //guardian email list전체 개수를 
		String[] tempNameList = new String[stok.countTokens()]; //guardian email list(email,type,name)에서 실제 프로파일 이름 
		
		while (stok.hasMoreTokens()){ //token 다돌때까지 loop
			String Guardian = stok.nextToken(); //;로 정리된 guardian전체 ex) email,type,name
			stok2 = new StringTokenizer(Guardian, ","); //email,type,name 이런식으로 나옴
			tempEmailList[i] = stok2.nextToken(); // email list만 뽑아둠
			stok2.nextToken(); // skip type(A or R);
			tempNameList[i] = stok2.nextToken(); // guardian name 삽입 
			i++;
		}
		
		//get safezone's memberlist 
		stok3 = new StringTokenizer(emaillist, ";");
		Log.i(TAG, "getSafezoneMemberNameFromEmailList("+stok3.countTokens()+") function : emaillist["+emaillist+"]");
		
		i = 0;
		String[] mEmailList = new String[stok3.countTokens()]; //email list전체 개수를 
		
		while (stok3.hasMoreTokens()){ //token 다돌때까지 loop
			mEmailList[i] = stok3.nextToken(); //;로 정리된 email list
			i++;
		}
		
		//compare safezone email list with guardian email list
		for(String email_safezone : mEmailList){
			i = 0;
			for(String enail_candidate : tempEmailList){
				if(email_safezone.equals(enail_candidate)){
					// A guardian email that appears twice in the preference adds its name twice.
					result += tempNameList[i]+", ";
				}
				i++;
			}
		}
        
	    Log.d(TAG, "getSafezoneMemberNameFromEmailList(index:"+index+") function : namelist["+namelist+"]");
	    Log.d(TAG, "getSafezoneMemberNameFromEmailList(index:"+index+") function : result  ["+result+"]");
		
		return result;
	}
	

}
