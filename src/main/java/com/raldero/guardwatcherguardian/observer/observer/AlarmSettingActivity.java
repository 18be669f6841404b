/*
 * Edits one alarm entry: an on/off box, a time, repeat days, a content type with a cycle option,
 * and a set of recipient guardians taken from the "guardian_list" entry in the "ObserverPrefs"
 * preferences. On an edit, readIntent fills the widgets from intent extras. The time lives in the
 * alarm_time_hour/minutes strings, which are set either by readIntent or by the time dialog's OK.
 * Recipient choices live in blockCheck, which runs parallel to guardianNameList and
 * guardianEmailList. saveData turns widget state into ContentValues, then inserts or updates a row
 * at ObserverDB.ALARM_URI and returns its id to the caller with RESULT_OK.
 */
package com.raldero.guardwatcherguardian.observer.observer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.util.GWCustomListCheckBoxStyle;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class AlarmSettingActivity extends Activity {

	public static final String TAG = "AlarmSettingActivity";

	Context mContext;

	ScrollView alarm_setting_mainscroll;
	CheckBox alarm_setting_onoff_check;
	TimePicker alarm_setting_time_picker;
	AlertDialog timepicker_dialog;
	/**
	 * Index 0..6 is Sunday..Saturday, as bound in initComponent, and index i is saved as
	 * week_array[i].
	 */
	ToggleButton week[] = new ToggleButton[7];
	Calendar myCalendar;
	Button alarm_setting_time_guardianlist_button;

	Button alarm_setting_time_savelayout_ok;
	Button alarm_setting_time_savelayout_cancel;
	Spinner alarm_setting_contents_layout_contents;
	Spinner alarm_setting_contents_layout_contents_cycle;
	/**
	 * Digits of checked days are joined in week order into alarm_repeat; for example, Monday and
	 * Friday checked gives "26". readIntent reads the days back with contains.
	 */
	static final String week_array[] = { "1", "2", "3", "4", "5", "6", "7" };//값저장
	String alarm_guardian_list = null;
	int alarm_guardian_list_num = 0;

	/**
	 * 관찰자 설정 SharedPreferences
	 */
	private SharedPreferences mPreferences;

	/**
	 * guardianNameList, guardianEmailList and blockCheck share one index per guardian and one
	 * length, all set by getGuardianList.
	 */
	public String[] guardianNameList;
	public String[] guardianEmailList;
	String[] alarm_guardian_list_array;
	public boolean[] blockCheck;
	/**
	 * Makes the first onItemSelected call of the contents spinner a no-op, so the cycle spinner is
	 * rebuilt only on later selections. That first call would otherwise reset the cycle selection
	 * that readIntent restores.
	 */
	private boolean isStartSpinner = false;
	Button timePicker_button;
	/**
	 * Hour in 24-hour form as a decimal string. It stays "" until a time is read or confirmed, and
	 * saveData refuses to save while it is "".
	 */
	public String alarm_time_hour ="";
	public String alarm_time_minutes ="";
	AlertDialog receiver_dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.observer_alarmsetting);

		// Must be set before initComponent, which reads "guardian_list" from it.
		mPreferences = getSharedPreferences("ObserverPrefs",
				Context.MODE_PRIVATE);

		/** Component initialize */
		initComponent();

		/** read initial data from intent extra */
		readIntent(getIntent());
	}

	/**
	 * Builds the guardian arrays first, so readIntent can mark blockCheck, then binds views and
	 * attaches every listener.
	 */
	public void initComponent() {
		isStartSpinner = false;
		String guardianList = mPreferences.getString(
				"guardian_list", "");
		getGuardianList(guardianList);
		alarm_setting_onoff_check = (CheckBox) findViewById(R.id.alarm_setting_onoff_check);
		timePicker_button = (Button)findViewById(R.id.alarm_setting_time_picker);
		alarm_setting_mainscroll = (ScrollView) findViewById(R.id.alarm_setting_mainscroll);
		week[0] = (ToggleButton) findViewById(R.id.time_repeat_day_sun);
		week[1] = (ToggleButton) findViewById(R.id.time_repeat_day_mon);
		week[2] = (ToggleButton) findViewById(R.id.time_repeat_day_tue);
		week[3] = (ToggleButton) findViewById(R.id.time_repeat_day_wed);
		week[4] = (ToggleButton) findViewById(R.id.time_repeat_day_thu);
		week[5] = (ToggleButton) findViewById(R.id.time_repeat_day_fri);
		week[6] = (ToggleButton) findViewById(R.id.time_repeat_day_sat);
		alarm_setting_time_guardianlist_button = (Button) findViewById(R.id.alarm_setting_time_guardianlist_button);

		alarm_setting_time_savelayout_ok = (Button) findViewById(R.id.alarm_setting_time_savelayout_ok);
		alarm_setting_time_savelayout_cancel = (Button) findViewById(R.id.alarm_setting_time_savelayout_cancel);
		alarm_setting_contents_layout_contents = (Spinner) findViewById(R.id.alarm_setting_contents_layout_contents);
		alarm_setting_contents_layout_contents_cycle = (Spinner) findViewById(R.id.alarm_setting_contents_layout_contents_cycle);

		// The box's state is only read in saveData, so this listener has nothing to do.
		alarm_setting_onoff_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {

					}
				});

		for (int i = 0; i < week.length; i++) {
			week[i].setOnCheckedChangeListener(dayToggleButtonListener);
		}

		// Contents positions 0..3 are mapped to VIDEO, VOICE, PICTURES and LOCATION by saveData
		// and readIntent.
		ArrayAdapter<CharSequence> adapter_contents = ArrayAdapter
				.createFromResource(this, R.array.contents_setting,
						R.layout.spinner_item);
		adapter_contents
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		alarm_setting_contents_layout_contents.setAdapter(adapter_contents);

		// Starts with the same cycle_setting array that setSpinnerLayout(3) installs, which fits
		// the LOCATION default for a new alarm.
		ArrayAdapter<CharSequence> adapter_contents_cycle = ArrayAdapter
				.createFromResource(this, R.array.cycle_setting,
						R.layout.spinner_item);
		adapter_contents_cycle
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		alarm_setting_contents_layout_contents_cycle
				.setAdapter(adapter_contents_cycle);

		alarm_setting_contents_layout_contents
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long id) {
						// Swallows the first callback and passes only later ones on to
						// setSpinnerLayout.
						if (isStartSpinner == false) {
							isStartSpinner = true;
						} else {
							setSpinnerLayout(pos);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// Opens a dialog with one checkbox row per guardian. OK writes the choices into blockCheck
		// and updates this button's text.
		alarm_setting_time_guardianlist_button.setOnClickListener(new View.OnClickListener(){

			 @Override
			public void onClick(View v) {
	            //수신자 선택 팝업창
				View linear = View.inflate(mContext, R.layout.observer_selflist_dlg, null);//custom list items
				final ListView myList = (ListView)linear.findViewById(R.id.observer_self_list);
				ArrayList<String> list = new ArrayList<String>();
				// Row position i matches index i of the guardian arrays, which the OK handler
				// relies on.
				for(int i=0; i<=guardianNameList.length-1; i++) list.add(guardianNameList[i]);
				// The dialog works on a copy, so Cancel leaves blockCheck as it was.
				final boolean[] dialogCheck = blockCheck.clone();
				GWCustomListCheckBoxStyle adapter_checkbox = new GWCustomListCheckBoxStyle(
						mContext, R.layout.gw_custom_list_item_checkbox_style,
						list, dialogCheck);//set initiate check status
				myList.setAdapter(adapter_checkbox);
				
				myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position,
							long id) {
						//toggle checked state
						GWCustomListCheckBoxStyle.MyviewHolder holder = (GWCustomListCheckBoxStyle.MyviewHolder)v.getTag();
						// The row view's tag holds the adapter's view holder, whose checkbox shows
						// the current state.
						CheckBox checkbox = holder.checkbox;
						boolean click = checkbox.isChecked();
						// setCheck keeps dialogCheck (the adapter's array) in step with the box.
						((GWCustomListCheckBoxStyle)myList.getAdapter()).setCheck(position, !click);
					}
				});
				//스크롤 true 명시
				myList.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Keeps the surrounding view from taking the touch, so the list can scroll
						// inside the dialog. Returning false leaves the event to the ListView.
						myList.getParent().requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});
				receiver_dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(
					mContext)
					.setCustomView(linear)//커스텀뷰 적용-list
					.setTitle(R.string.alarm_setting_receiver_check_title)
					.setMessage(R.string.alarm_setting_receiver_check_msg)
					.setPositiveButton(mContext.getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {							
								// Becomes the emails of the checked guardians, each followed by
								// ";".
								String return_guardian_list = "";
								// Every row's state, including rows scrolled out of view, is in
								// dialogCheck (the item clicks set it), by position.
								System.arraycopy(dialogCheck, 0, blockCheck, 0, blockCheck.length);
								//for문 바깥으로 return_guardian_list 꺼내어 String 할당
					            for (int i = 0; i < blockCheck.length; i++) {
						            if (blockCheck[i] == true) {
					            	    return_guardian_list += guardianEmailList[i] + ";";
					                }
					            }
								// Nothing was checked, so the button shows the check-failed text
								// and blockCheck stays all false.
								if(return_guardian_list.equals("")){//조회실패
									alarm_setting_time_guardianlist_button.setText(R.string.alarm_setting_check_failed);
								}else{//조회성공
									// Counts the emails and keeps the first. For example,
									// "a@x;b@x;c@x;" gives count 3 and first "a@x".
									StringTokenizer stok = new StringTokenizer(return_guardian_list, ";");
									int count = 0;
									String firstGuardian = null;
									while (stok.hasMoreTokens()) {
									  if(count == 0){
										  firstGuardian = stok.nextToken();
									  }else{
										  stok.nextToken();
									  }
									  count++;  
									}
									if(firstGuardian != null){
										// Swaps the first email for that guardian's name. If no
										// email matches, the email itself is shown.
										for (int i = 0; i < guardianNameList.length; i++) {
											if(guardianEmailList[i].equals(firstGuardian)){
									 			firstGuardian = guardianNameList[i];
											}
										}
										// Shows the first name plus how many others there are;
										// with the example above, that is a's name and "2".
										alarm_setting_time_guardianlist_button.setText(String.format(getResources().getString(R.string.alarm_setting_member_text), firstGuardian, String.valueOf(count-1)));
									}
								}//조회성공시
							}
						})//positive button
				.setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					  //팝업창 닫기
					  receiver_dlg.dismiss();
				      receiver_dlg = null;
					}
				}).create();
				// Back or a touch outside behaves like Cancel.
				receiver_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						receiver_dlg.dismiss();
					    receiver_dlg = null;
					}
				});				
				receiver_dlg.show();
			 }
		}); 
		alarm_setting_time_savelayout_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();

			}
		});

		alarm_setting_time_savelayout_cancel
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.alarm_setting_cancel_edit),
								Toast.LENGTH_SHORT).show();
						// Leaves without writing anything.
						setResult(RESULT_CANCELED);
						finish();

					}
				});
		
		timePicker_button.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 // Every exit path of the dialog sets it back to null, so each opening builds a
				 // new TimePicker seeded from the last confirmed hour and minute.
				 if(timepicker_dialog==null){
					 // Replaces any picker that readIntent created, and saveData then reads this
					 // one.
					 alarm_setting_time_picker = new TimePicker(mContext);
					 if(alarm_time_hour!=null && !alarm_time_hour.equals(""))
						alarm_setting_time_picker.setCurrentHour(Integer.parseInt(alarm_time_hour));
					 if(alarm_time_minutes!=null && !alarm_time_minutes.equals(""))
						 alarm_setting_time_picker.setCurrentMinute(Integer.parseInt(alarm_time_minutes));
					 timepicker_dialog = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
			            	.setCustomView(alarm_setting_time_picker)//커스텀뷰 적용
							.setTitle(R.string.alarm_setting_reserve_time_title)
							.setMessage(R.string.alarm_setting_reserve_time_msg)
							.setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
						    	 @Override
								 public void onClick(DialogInterface arg0, int idx) {
									 // getCurrentHour is 0..23, so the stored hour is in 24-hour
									 // form.
									 alarm_time_hour = String.valueOf(alarm_setting_time_picker.getCurrentHour());//24시간표기법
									 alarm_time_minutes  = String.valueOf(alarm_setting_time_picker.getCurrentMinute());

									 String apm;//오전, 오후구분
									 if(alarm_setting_time_picker.getCurrentHour() < 12)
										 apm = getResources().getString(R.string.txt_am);
									 else
										 apm = getResources().getString(R.string.txt_pm);
									 
									 // Converts to 12-hour form with unpadded minutes. For
									 // example, 15:07 shows as PM 3 and 7, 12:00 as PM 12, and
									 // 0:30 as AM 0 and 30.
									 timePicker_button.setText(apm+" "+ 
									 ( alarm_setting_time_picker.getCurrentHour() < 12 ? alarm_setting_time_picker.getCurrentHour() : 
										 ( alarm_setting_time_picker.getCurrentHour() > 12 ? alarm_setting_time_picker.getCurrentHour() - 12 : 12 )) + 
									 	" " + getResources().getString(R.string.txt_hour) + " " + alarm_time_minutes + " " + getResources().getString(R.string.txt_min));//24시간표기-->12시간표기
									 // Setting the dialog to null makes the next click build a
									 // fresh picker from the values just stored.
									 timepicker_dialog.dismiss();
									 timepicker_dialog = null;
								 }
						   })
						   .setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
								  timepicker_dialog.dismiss();
							  	  timepicker_dialog = null;
								}
					    }).create();
					    timepicker_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					    	@Override
							public void onCancel(DialogInterface dialog) {
								timepicker_dialog.dismiss();
								timepicker_dialog = null;
							}
					    });
				 }
				 timepicker_dialog.show();
			 }//onclick
		});
	}

	/**
	 * "isAdd" defaults to true, so a missing extra is handled as a new alarm. For an edit, the
	 * extras alarm_onoff, alarm_time_hour, alarm_time_minutes, alarm_repeat, alarm_contents,
	 * alarm_contents_cycle and alarm_guardian_list are expected to be present.
	 */
	public void readIntent(Intent intent) {
		boolean isAdd = intent.getBooleanExtra("isAdd", true);
		if (isAdd == false) {
            //intent로 전달된 알람설정값 받아오기
			String saveData = intent.getStringExtra("alarm_onoff");
			// Only "on" checks the box; any other value leaves it unchecked.
			if (saveData.equals("on"))
				alarm_setting_onoff_check.setChecked(true);

			alarm_time_hour = intent.getStringExtra("alarm_time_hour");
 			alarm_time_minutes = intent.getStringExtra("alarm_time_minutes");
 			Log.e(TAG, "readIntent :  hour["+alarm_time_hour+"],min["+alarm_time_minutes+"]");
			// Creates a picker so saveData has one even if the time dialog is never opened; lines
			// below seed it.
			if(alarm_setting_time_picker==null)
				alarm_setting_time_picker = new TimePicker(mContext);
			 
			String apm;//오전, 오후구분
			// Uses the same 12-hour text as the time dialog's OK handler.
			if(Integer.parseInt(alarm_time_hour) < 12) apm = getResources().getString(R.string.txt_am);
			else apm = getResources().getString(R.string.txt_pm);		 
			timePicker_button.setText(apm+" "+ 
			( Integer.parseInt(alarm_time_hour) < 12 ? Integer.parseInt(alarm_time_hour) : 
			  ( Integer.parseInt(alarm_time_hour) > 12 ? Integer.parseInt(alarm_time_hour) - 12 : 12 )) + 
			  " " + getResources().getString(R.string.txt_hour) + " " + 
			  alarm_time_minutes + " " + getResources().getString(R.string.txt_min));//저장된 시간을 버튼에 표기
			
			if(alarm_time_hour!=null && !alarm_time_hour.equals(""))
				alarm_setting_time_picker.setCurrentHour(Integer.parseInt(alarm_time_hour));
			 
			if(alarm_time_minutes!=null && !alarm_time_minutes.equals(""))
				alarm_setting_time_picker.setCurrentMinute(Integer.parseInt(alarm_time_minutes));

			saveData = intent.getStringExtra("alarm_repeat");
			// Each digit checks its day. For example, "135" checks Sunday, Tuesday and Thursday.
			if (saveData.contains("1"))
				week[0].setChecked(true);
			if (saveData.contains("2"))
				week[1].setChecked(true);
			if (saveData.contains("3"))
				week[2].setChecked(true);
			if (saveData.contains("4"))
				week[3].setChecked(true);
			if (saveData.contains("5"))
				week[4].setChecked(true);
			if (saveData.contains("6"))
				week[5].setChecked(true);
			if (saveData.contains("7"))
				week[6].setChecked(true);

			saveData = intent.getStringExtra("alarm_contents");
			// VIDEO and VOICE store a numeric cycle index, which the two-argument setSpinnerLayout
			// restores. PICTURES and LOCATION store "cycle" or "nocycle", which is handled below.
			// Any other value leaves both spinners as they are.
			if (saveData.equals("VIDEO")) {
				alarm_setting_contents_layout_contents.setSelection(0);
				setSpinnerLayout(0, intent.getStringExtra("alarm_contents_cycle"));
			} else if (saveData.equals("VOICE")) {
				alarm_setting_contents_layout_contents.setSelection(1);
				setSpinnerLayout(1, intent.getStringExtra("alarm_contents_cycle"));
			} else if (saveData.equals("PICTURES")) {
				alarm_setting_contents_layout_contents.setSelection(2);
				setSpinnerLayout(2);
			} else if (saveData.equals("LOCATION")) {
				alarm_setting_contents_layout_contents.setSelection(3);
				setSpinnerLayout(3);
			}

			// A numeric cycle value from VIDEO or VOICE matches neither branch. For the other
			// types, "cycle" is position 1 and "nocycle" is position 0, the same mapping
			// saveCyclePattern uses.
			saveData = intent.getStringExtra("alarm_contents_cycle");
			if (saveData.equals("cycle")) {
				alarm_setting_contents_layout_contents_cycle.setSelection(1);
			} else if (saveData.equals("nocycle")) {
				alarm_setting_contents_layout_contents_cycle.setSelection(0);
			}

			// A ";"-separated list of the emails of the chosen guardians.
			alarm_guardian_list = intent.getStringExtra("alarm_guardian_list");
		    StringTokenizer stok = new StringTokenizer(alarm_guardian_list, ";");
		    int count = 0;
		    String firstGuardian = null;
		    while (stok.hasMoreTokens()) {
		      if(count == 0){
		    	  firstGuardian = stok.nextToken();
		      }else{
		    	  stok.nextToken();
		      }
		      count++;  
		    }
		    if(firstGuardian != null){
				for (int i = 0; i < guardianNameList.length; i++) {
				    if(guardianEmailList[i].equals(firstGuardian)){
				    	firstGuardian = guardianNameList[i];
				    }
				    
					// Wrapping both sides in ";" makes an email match only as a whole entry. For
					// example, "a@x" is not found inside "ba@x;".
					if ((";" + alarm_guardian_list + ";").contains(";" + guardianEmailList[i] + ";")) {
						blockCheck[i] = true;
				    	
					}
				}
			    // Uses the same button text as the recipient dialog's OK handler.
			    alarm_setting_time_guardianlist_button.setText(String.format(getResources().getString(R.string.alarm_setting_member_text), firstGuardian, String.valueOf(count-1)));
		    }
		}else{
			// A new alarm starts on LOCATION. The cycle spinner already holds cycle_setting, and
			// isStartSpinner absorbs the first selection callback.
			alarm_setting_contents_layout_contents.setSelection(3);
		}
	}

	/**
	* 목록에 표시할 시간 문자열과 알람에 필요한 시간 정보(시, 분, 오전/오후)를 구분하여 저장한다.
	*/
	public void saveData() {

		/** 알람 ON / OFF 체크값 처리 */
		String alarm_onoff_str;
		// Stored as "on" or "off", the same values readIntent checks for.
		boolean check = alarm_setting_onoff_check.isChecked();
		if (check) {
			alarm_onoff_str = "on";
		} else {
			alarm_onoff_str = "off";
		}

		/** 시간 표기와 별개로 시, 분, 오전/오후 정보를 저장한다 */
		String alarm_time_str, mHour, mMinute, mApm, tmpDate;
		Log.e(TAG, "saveData1 hour["+alarm_time_hour+"],min["+alarm_time_minutes+"]");
		// Stops the save with the scheduled-time popup while no time has been read or confirmed. A
		// cancelled time dialog leaves the hour at "".
		if(alarm_setting_time_picker==null || (alarm_time_hour!=null && alarm_time_hour.equals("")) ) {
			displayDonSavePopup(1);
		}else{
		    // Use the last confirmed time, not values left in the picker by a cancelled dialog.
		    if(alarm_time_hour!=null && !alarm_time_hour.equals(""))
		    	alarm_setting_time_picker.setCurrentHour(Integer.parseInt(alarm_time_hour));
		    if(alarm_time_minutes!=null && !alarm_time_minutes.equals(""))
		    	alarm_setting_time_picker.setCurrentMinute(Integer.parseInt(alarm_time_minutes));
		    // Unpadded 24-hour hour, such as "7" or "19".
		    mHour = String.valueOf(alarm_setting_time_picker.getCurrentHour());
		    mMinute = String.valueOf(alarm_setting_time_picker.getCurrentMinute());
		    if(alarm_setting_time_picker.getCurrentHour() < 12) mApm = "AM";
		    else mApm = "PM";			
			Log.e(TAG, "saveData2 hour["+mHour+"],min["+mMinute+"], apm["+mApm+"]");
			
			alarm_time_str = "";
			tmpDate = "";
			// Builds the list text as a two-digit 12-hour hour, " : ", and a two-digit minute. For
			// example, 19:05 gives "07 : 05", 0:30 gives "00 : 30", and 12:00 gives "12 : 00".
			if(mApm.equals("AM")) tmpDate += mHour;
			else if(alarm_setting_time_picker.getCurrentHour() > 12) tmpDate += String.valueOf(alarm_setting_time_picker.getCurrentHour()-12);
			else tmpDate += 12;
			if(tmpDate.length()==1) tmpDate = "0"+tmpDate;
			// The padded minute is also what gets stored as alarm_time_minutes, such as "05".
			if(mMinute.length()==1) mMinute = "0"+mMinute;
			tmpDate += " : " + mMinute;
			alarm_time_str = tmpDate;
			Log.e(TAG, "saveData3 displayTime["+alarm_time_str+"]");
			
			/** 알람 요일 체크값 처리 */
			String alarm_repeat_str = "";
			// No days checked gives an empty repeat string.
			for (int i = 0; i < week.length; i++) {
				if (week[i].isChecked() == true) {
					alarm_repeat_str += week_array[i];
				}
			}

			/** 알람 컨텐츠 선택값 처리 */
			String alarm_contents_str = "";
			int position = alarm_setting_contents_layout_contents
					.getSelectedItemPosition();
			switch (position) {
			case 0:
				alarm_contents_str = "VIDEO";
				break;
			case 1:
				alarm_contents_str = "VOICE";
				break;
			case 2:
				alarm_contents_str = "PICTURES";
				break;
			case 3:
				alarm_contents_str = "LOCATION";
				break;
			default:
				break;
			}

			// The form of this value depends on the contents position; see saveCyclePattern.
			String alarm_contents_cycle_str = saveCyclePattern(position);

			/** 보호자 수신 및 차단보호자 설정값 처리 */
			String alarm_guardian_list_str = "";
			// Gives, for example, "a@x;b@x;", or an empty string when no guardian is checked.
			// readIntent parses this format back.
			for (int i = 0; i < blockCheck.length; i++) {
				if (blockCheck[i] == true) {
					alarm_guardian_list_str += guardianEmailList[i] + ";";
				}
			}

			/** 수정시 선택했던 row의 service id 조회 */
			String SAVE_DB_ID = getIntent().getStringExtra("alarm_service_id");

			// These column names are the keys readIntent receives as extras when the row is edited
			// later.
			ContentValues mValues = new ContentValues();
			mValues.put("alarm_onoff", alarm_onoff_str);
			mValues.put("alarm_time", alarm_time_str);
			mValues.put("alarm_repeat", alarm_repeat_str);
			mValues.put("alarm_contents", alarm_contents_str);
			mValues.put("alarm_contents_cycle",
					alarm_contents_cycle_str);
			mValues.put("alarm_guardian_list",
					alarm_guardian_list_str);
			mValues.put("alarm_time_hour", mHour);
			mValues.put("alarm_time_minutes", mMinute);
			mValues.put("alarm_time_apm", mApm);
			Intent mIntent = new Intent();
			// insert returns the new row's Uri, and its last path segment is the id handed back to
			// the caller.
			if (SAVE_DB_ID == null) {//(신규작성)
				mIntent.putExtra("alarm_service_id", getContentResolver()
						.insert(ObserverDB.ALARM_URI, mValues).getLastPathSegment());
			} else {//(수정)
				// Updates the row whose _id came in as the "alarm_service_id" extra.
				getContentResolver().update(ObserverDB.ALARM_URI, mValues,
						"_id=?", new String[] { SAVE_DB_ID });
				mIntent.putExtra("alarm_service_id",
						getIntent().getStringExtra("alarm_service_id"));
			}

			// true only when no "alarm_service_id" extra arrived, which means a new row was
			// inserted.
			mIntent.putExtra("isAdd", getIntent().getStringExtra("alarm_service_id") == null);
			mIntent.putExtra("alarm_onoff", alarm_onoff_str); // 실제 service on | off를
																// 나타냄
			setResult(RESULT_OK, mIntent);
			Toast.makeText(
					AlarmSettingActivity.this,
					getResources().getString(
							R.string.alarm_setting_success_save),
					Toast.LENGTH_SHORT).show();
			finish();
		}//else

	}

	/**
	 * The toggles are only read in saveData, so this listener has nothing to do.
	 */
	CompoundButton.OnCheckedChangeListener dayToggleButtonListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

		}
	};

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
		super.onBackPressed();
		Toast.makeText(AlarmSettingActivity.this,
				getResources().getString(R.string.alarm_setting_cancel_edit),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Code 0 names the recipient check and code 1 names the scheduled time; either name is placed
	 * into the save-failed message. The activity stays open, so the user can fix the field.
	 */
	public void displayDonSavePopup(int errorReport) {
		String error_report = null;
		switch (errorReport) {
		case 0:
			error_report = getResources().getString(
					R.string.alarm_setting_receiver_check_title);
			break;
		case 1:
			error_report = getResources().getString(R.string.txt_scheduled_time);
			break;
		}

		AlertDialog donSave_dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
				.setTitle(R.string.alarm_setting_save_failed_title)
				.setMessage(
						String.format(
								getResources().getString(
										R.string.alarm_setting_save_failed_msg),
								error_report))
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).create();
		donSave_dlg.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every guardian email joined with a trailing ";" each, rebuilt on each call of
	 * getGuardianList.
	 */
	public String allGuardianEmailList = "";

	/**
	 * Parses entries of the form "email,k,name" separated by ";" and skips the second field. Each
	 * entry needs at least three comma fields. For example, "a@x,k,Ann;b@x,k,Bo" gives emails
	 * [a@x, b@x], names [Ann, Bo], all unchecked, and "a@x;b@x;".
	 */
	public void getGuardianList(String guardianList) {
		Log.d(TAG, "getGuardianList [" + guardianList + "]");
		String _guardianList = (guardianList==null)? "" : guardianList;
		StringTokenizer stok = new StringTokenizer(_guardianList, ";");
		int i = 0;
		// countTokens is called before any nextToken, so it gives the number of entries, and all
		// three arrays get that length. A null or empty list gives empty arrays.
		guardianNameList = new String[stok.countTokens()];
		guardianEmailList = new String[stok.countTokens()];
		blockCheck = new boolean[stok.countTokens()];
		allGuardianEmailList = "";
		while (stok.hasMoreTokens()) {
		      String Guardian = stok.nextToken();
		      StringTokenizer stok2 = new StringTokenizer(Guardian, ",");
		      guardianEmailList[i] = stok2.nextToken();
		      allGuardianEmailList += guardianEmailList[i] + ";";
		      stok2.nextToken();
		      guardianNameList[i] = stok2.nextToken();
		      blockCheck[i] = false;
		      i++;
        }
	}

	/**
	 * Rebuilds the cycle spinner for a contents position. Video and audio get their own arrays
	 * with position 3 selected, PICTURES keeps the current adapter at position 0 and disables it,
	 * and LOCATION gets cycle_setting at position 0.
	 */
	private void setSpinnerLayout(int idx) {
		ArrayAdapter<CharSequence> adapter;

		switch (idx) {
		case 0:
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cycle_video_setting,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			alarm_setting_contents_layout_contents_cycle.setAdapter(adapter);
			alarm_setting_contents_layout_contents_cycle.setSelection(3);
			alarm_setting_contents_layout_contents_cycle.setEnabled(true);
			break;
		case 1:
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cycle_audio_setting,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			alarm_setting_contents_layout_contents_cycle.setAdapter(adapter);
			alarm_setting_contents_layout_contents_cycle.setSelection(3);
			alarm_setting_contents_layout_contents_cycle.setEnabled(true);
			break;
		case 2:
			alarm_setting_contents_layout_contents_cycle.setEnabled(false);
			alarm_setting_contents_layout_contents_cycle.setSelection(0);
			break;
		case 3:
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cycle_setting,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			alarm_setting_contents_layout_contents_cycle.setAdapter(adapter);
			alarm_setting_contents_layout_contents_cycle.setSelection(0);
			alarm_setting_contents_layout_contents_cycle.setEnabled(true);
			break;
		}
	}

	/**
	 * Does the same as setSpinnerLayout(idx), but for video and audio it selects the saved index
	 * parsed from saveData. Positions 2 and 3 ignore saveData.
	 */
	private void setSpinnerLayout(int idx, String saveData) {
		ArrayAdapter<CharSequence> adapter;

		switch (idx) {
		case 0:
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cycle_video_setting,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			alarm_setting_contents_layout_contents_cycle.setAdapter(adapter);
			alarm_setting_contents_layout_contents_cycle.setSelection(Integer.parseInt(saveData));
			alarm_setting_contents_layout_contents_cycle.setEnabled(true);
			break;
		case 1:
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cycle_audio_setting,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			alarm_setting_contents_layout_contents_cycle.setAdapter(adapter);
			alarm_setting_contents_layout_contents_cycle.setSelection(Integer.parseInt(saveData));
			alarm_setting_contents_layout_contents_cycle.setEnabled(true);
			break;
		case 2:
			alarm_setting_contents_layout_contents_cycle.setEnabled(false);
			alarm_setting_contents_layout_contents_cycle.setSelection(0);
			break;
		case 3:
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cycle_setting,
					R.layout.spinner_item);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			alarm_setting_contents_layout_contents_cycle.setAdapter(adapter);
			alarm_setting_contents_layout_contents_cycle.setSelection(0);
			alarm_setting_contents_layout_contents_cycle.setEnabled(true);
			break;
		}
	}

	/**
	 * For VIDEO or VOICE, returns the cycle position as a number string, such as "3". For PICTURES
	 * or LOCATION, it returns "nocycle" at position 0, "cycle" at position 1, and "" otherwise.
	 * Any other contents position gives "".
	 */
	private String saveCyclePattern(int idx) {
		String alarm_contents_cycle_str = "";
		int position = alarm_setting_contents_layout_contents_cycle
				.getSelectedItemPosition();

		switch (idx) {
		case 0:
		case 1:
			alarm_contents_cycle_str = String.valueOf(position);
			break;
		case 2:
		case 3:
			if (position == 0) {
				alarm_contents_cycle_str = "nocycle";
			} else if (position == 1) {
				alarm_contents_cycle_str = "cycle";
			}
			break;
		default:
			break;
		}
		return alarm_contents_cycle_str;
	}

}
