/*
 * Shows the guardian's settings screen and keeps each choice in one of two private preference
 * files, ObserverPrefs and GuardianPrefs. onCreate loads both files and asks the GuardianManager
 * for a notice check. It registers receivers for ringer, notice-refresh and network-error
 * broadcasts, then initSetting reads every stored value, selects the matching widget and attaches
 * its listener. Some listeners commit their value at once, while others only update a field that
 * settingSave writes to ObserverPrefs from onDestroy, unless a data clear has set isClearData.
 * Password prompts share the dlg field, and a three-second timer gates the notice and billing
 * buttons.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.observer.AlarmMainActivity;
import com.raldero.guardwatcherguardian.observer.observer.AlarmMainManager;
import com.raldero.guardwatcherguardian.setting.MyInfoActivity;
import com.raldero.guardwatcherguardian.setting.NoticeActivity;
import com.raldero.guardwatcherguardian.setting.RequestSecurityActivity;
import com.raldero.guardwatcherguardian.util.CheckServiceableUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.io.File;

public class SettingActivity extends Activity implements OnClickListener {

    static final String LogTag = "SettingActivity";
    /**
     * ObserverPrefs: holds most capture and transfer settings and is the file settingSave writes
     * in one batch.
     */
    SharedPreferences OPreferences;
    /**
     * GuardianPrefs: holds version info, notice flags, password and request-mode values;
     * clearDataAll wipes it completely.
     */
    SharedPreferences GPreferences;
    RadioGroup Video_camera_select;
    RadioGroup Bitrate_select, Voice_select;
    RadioGroup Observer_resp_period_select;
    RadioGroup Photo_camera_select, Photo_transfer, Location_transfer ;
    Spinner Photo_Resolution_spinner, Video_Resolution_spinner, location_interval;
    RadioButton Codec_select_button;
    EditText Gps_period_control, Photo_period_control;
    /**
     * Response period read at startup (60, 120 or 180); later changes go to the radio group, the
     * preferences and GuardWatcherApp, not to this field.
     */
    int Observer_resp_period_select_val;
    String protocal_select_str;
    String Preferences_str;
    String Video_camera_select_str, Voice_select_str;
    String Photo_camera_select_str, Photo_transfer_select_str, Location_transfer_select_str;
    String location_interval_select_str;
    String Photo_Resolution_str, Video_Resolution_str;
    String Bitrate_select_str;
    String Flash_select_str;
    RadioGroup protocal_setting, requestmode_setting, passwordmode_setting, passwordmodetype_setting, flash_setting, camera_direction_select_photo, 
    camera_direction_select_video;
    String camera_direction_select_photo_val, camera_direction_select_video_val;
    RadioButton password_on, password_mode1, password_mode2;
    String requestmode, requestmode_select_str;
    String passwordmode, passwordmode_select_str, passwordmodetype, passwordmodetype_select_str;
    String passwordmode_value_str;
    CheckBox bell_alarm, viberate_alarm, auto_alarm;
    Boolean password_select_val;
    private GuardianManager GManager;
    Button passwordmodebtn, cleardata_btn;    
    ActionBar bar;
    
    RadioGroup password_select;
    RadioGroup interrupt_alarm_select;
    /**
     * Receiver for ringer-mode changes and NEW_NOTICE_REFRESH; registered in onCreate, then
     * unregistered and nulled in onDestroy.
     */
    AlarmReceiver alarmRev;
    /**
     * Action that makes AlarmReceiver re-read the init_notice_db flag and show or hide the
     * new-notice icon.
     */
    public static final String NEW_NOTICE_REFRESH = "com.raldero.guardwatcherguardian.NEW_NOTICE_REFRESH";
    Button update_btn;
    TextView nowVersion, currVersion;

    ImageView version_newIcon;

    public static final String NOTICE_ADD_LIST = "notice_add_list";
    /**
     * Type values sent with requestEvent: NOTICE_CHECK goes with event 83 when the screen is
     * created, and NOTICE_LIST with event 32 when the notice button is pressed.
     */
    public static final String NOTICE_LIST = "notice_list";
    public static final String NOTICE_CHECK = "notice_check";
    
    int Voice_volnum_select;
    
    SeekBar vol;

    /**
     * Audio service handle for the music volume bar and the ringer mode; set in onCreate before
     * initSetting and onResume use it.
     */
    AudioManager am = null;
    /**
     * Shared prompt for the security checks and the ringer dialog. A non-null value means one is
     * open, and each closing path sets it back to null so that the next prompt can be built.
     */
    AlertDialog dlg;
    /**
     * Set to true only for the span of a programmatic ringer update, then cleared again.
     */
    boolean autoCheck = false;
    /**
     * Set by the clear-data confirmation so that onDestroy skips settingSave and the old field
     * values are not written back over the freshly cleared preferences.
     */
    boolean isClearData = false;
    /**
     * Radio id of the last confirmed ringer choice; the ringer dialog's Cancel restores it and its
     * OK replaces it.
     */
    int oldRaidoId;
    public Context mContext;
    int maxVolume=0, currVolume=0;
    /**
     * Label text of the flash radio button chosen last; only Flash_select_str derived from it is
     * saved.
     */
    String flash = null;    
    
    // Blocks repeated taps for three seconds after a button press
    private CountDownTimer touchtimer = new CountDownTimer(3000, 500){
        // Re-asserts the block on each 500 ms tick; the click handlers already set overlap before
        // calling start(), so the block applies from the tap itself.
        public void onTick(long millisUntilFinished){
            overlap = true;
        }
        // Lifts the block after 3000 ms. The notice and billing buttons share this flag and timer,
        // so a tap on either blocks both.
        public void onFinish(){
            overlap = false;
        }
    };
    
    private boolean overlap = false;

    public static final boolean FEATURE_RESERVATION_TRANS = true;
    public static final int MINUTUE = 60;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The title feature must be requested before setContentView; requesting a window feature
        // after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guardian_setting2);

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY");
        // Any sender of this action closes the screen through networkerror; the receiver stays
        // registered until onDestroy.
        registerReceiver(networkerror, ifilter);

        mManager = ObserverManager.getInstance(this);
        OPreferences = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
        
        GManager = GuardianManager.getInstance(this);
        // Both preference files must be loaded before initReqforNewNotice and initSetting, which
        // read them right away.
        GPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
        OPreferences = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
        
        initReqforNewNotice();
        
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        alarmRev = new AlarmReceiver() ;
        // One receiver covers both the system ringer-mode change and the app's own notice-refresh
        // action.
        IntentFilter iFilterAlarm = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION) ;
        
        iFilterAlarm.addAction(NEW_NOTICE_REFRESH);
        
        registerReceiver(alarmRev, iFilterAlarm) ;

        // Runs last because its listeners and its version check use the preferences, the
        // AudioManager and the managers set above.
        initSetting();
        
    }

    /**
     * Hides the new-notice icon, writes 0 as notice_last_id and asks the GuardianManager to run
     * event 83 with type NOTICE_CHECK. The icon comes back through onResume or AlarmReceiver when
     * init_notice_db is true.
     */
    private void initReqforNewNotice(){
 
        ImageView new_notice = (ImageView)findViewById(R.id.new_notice);

        new_notice.setVisibility(View.GONE);

        String last_timestamp = GPreferences.getString("last_timestamp", "2013-02-01 00:00:00");
        SharedPreferences.Editor ed = GPreferences.edit();
        final int notice_last_id=0;
        ed.putInt("notice_last_id", notice_last_id);
        ed.commit();
        
        Bundle bundle = new Bundle();
        bundle.putInt("event", 83);
        bundle.putString("type", NOTICE_CHECK);
        GManager.requestEvent(this, bundle);        
        
    }
    /**
     * Reads every stored setting, selects the matching widget and only then attaches the widget's
     * listener. Selecting first keeps the startup check() calls from running the listeners, which
     * for the security group would open a password prompt on entry.
     */
    private void initSetting() {

    	String nowVer = GuardWatcherUtil.getVersionName(this);
    	// The latest and essential versions default to the installed version, so with nothing
    	// stored the comparison sees three equal versions.
    	String currVer = GPreferences.getString("curr_version", GuardWatcherUtil.getVersionName(this));
    	String essVer = GPreferences.getString("essential_version", GuardWatcherUtil.getVersionName(this));
    	// Empty by default; the button that opens it is shown only when check_version_upgrade
    	// reports 1 or 2.
    	String update_url = GPreferences.getString("update_url", "");
    	Log.e(LogTag,"nowVer : " + nowVer +"   currVer : "+currVer+"  essVer : "+essVer+"    update_url : "+ update_url);

    	nowVersion = (TextView) findViewById(R.id.now_version);
    	nowVersion.setText(nowVer);
    	currVersion = (TextView) findViewById(R.id.curr_version);
    	currVersion.setText(currVer);
    	
    	// Final copy so that the anonymous click listener below can capture it.
    	final String remakeUrl = update_url;

    	
    	version_newIcon = (ImageView)findViewById(R.id.version_new);
    	update_btn = (Button) findViewById(R.id.update_btn);
    	update_btn.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			Log.e("SettingActivity","ACTION VIEW GW WEB");
    			// Opens the stored update address with a VIEW intent; NEW_TASK lets the handling
    			// app start in its own task.
    			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(remakeUrl));
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    		}
    	});

    	// Four slots per version, and parts that are not given stay 0, so "2.1" becomes {2,1,0,0}.
    	// Each version string must have at most four dot-separated parts, and a non-numeric part
    	// makes parseInt throw NumberFormatException.
    	int dev_ver_int[] = new int[4];
    	int ess_ver_int[] = new int[4];
    	int cur_ver_int[] = new int[4];

    	int check_upgrade = 0;

    	// The dot is escaped because split takes a regular expression, in which a bare dot matches
    	// any character.
    	String[] dev_ver_str = nowVer.split("\\.");
    	for(int i=0; i<dev_ver_str.length; i++){
    		dev_ver_int[i] = Integer.parseInt(dev_ver_str[i]);
    	}
    	String[] ess_ver_str = essVer.split("\\.");
    	for(int i=0; i<ess_ver_str.length; i++){
    		ess_ver_int[i] = Integer.parseInt(ess_ver_str[i]);
    	}
    	String[] cur_ver_str = currVer.split("\\.");
    	for(int i=0; i<cur_ver_str.length; i++){
    		cur_ver_int[i] = Integer.parseInt(cur_ver_str[i]);
    	}

    	// Compares the installed, essential and current versions; a result of 1 or 2 shows the
    	// update button and the new-version icon, and any other result hides both.
    	check_upgrade = GuardWatcherUtil.check_version_upgrade(dev_ver_int, ess_ver_int, cur_ver_int);

    	if(check_upgrade == 2 || check_upgrade == 1) {
    		update_btn.setVisibility(View.VISIBLE);
    		version_newIcon.setVisibility(View.VISIBLE);
    	}else {
    		update_btn.setVisibility(View.GONE);
    		version_newIcon.setVisibility(View.GONE);
    	}

        Button notiBtn = (Button)findViewById(R.id.btnNotice);
        
        notiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			if(!overlap){
			// The flag is set here, not left to the first timer tick, so a second tap right after
			// this one is already ignored.
			overlap = true;
        	touchtimer.start();
				
            Bundle bundle = new Bundle();
            // Event 32 with NOTICE_LIST asks the manager for the notice list; NoticeActivity is
            // started straight after without waiting for a reply.
            bundle.putInt("event", 32);
            bundle.putString("type", NOTICE_LIST);
            GManager.requestEvent(SettingActivity.this, bundle);
			
            Intent i = new Intent(SettingActivity.this, NoticeActivity.class);
            startActivity(i);
			}
			}
		});
        
        Observer_resp_period_select = (RadioGroup)findViewById(R.id.observer_resp_period_sel);
        
        // Stored values 60 and 120 select the first two buttons; any other value, including 180,
        // selects the third.
        Observer_resp_period_select_val = GPreferences.getInt("observer_resp_period_select", 60);
        if(Observer_resp_period_select_val == 60) Observer_resp_period_select.check(R.id.observer_resp_period_1);
        else if(Observer_resp_period_select_val == 120) Observer_resp_period_select.check(R.id.observer_resp_period_2);
        else Observer_resp_period_select.check(R.id.observer_resp_period_3);
        
        Observer_resp_period_select.setOnCheckedChangeListener(new OnCheckedChangeListener(){


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Commits the choice at once, then copies it into
                // GuardWatcherApp.SETTING_TIME_COUNT and resets the running timeCount to it.
                SharedPreferences.Editor ed = GPreferences.edit();
                RadioButton rb = (RadioButton)findViewById(checkedId);
                
                switch(rb.getId()){
                case R.id.observer_resp_period_1: ed.putInt("observer_resp_period_select", 60); break;
                case R.id.observer_resp_period_2: ed.putInt("observer_resp_period_select", 120); break;
                case R.id.observer_resp_period_3: ed.putInt("observer_resp_period_select", 180); break;
                }
                ed.commit();
                
                // Read back after the commit; the default 60 applies only when the checked id
                // matched none of the three cases and nothing was stored before.
                GuardWatcherApp.SETTING_TIME_COUNT = GPreferences.getInt("observer_resp_period_select", 60);
                GuardWatcherApp.timeCount = GuardWatcherApp.SETTING_TIME_COUNT;
              
                Log.e("SettingActivity","GuardWatcherApp.SETTING_TIME_COUNT ==>"+GuardWatcherApp.SETTING_TIME_COUNT);
                Log.e("SettingActivity","observer_resp_period_select ==>"+Observer_resp_period_select_val);
			}

        });

        Video_camera_select = (RadioGroup)findViewById(R.id.video_camera_select);
        // Codec_Camera returns 0 for "front" and 1 for "rear", but it also returns 0 for any
        // string it does not know, so an unrecognised stored value selects the front camera.
        Video_camera_select_str = OPreferences.getString("video_camera_select", "rear");
        if(Codec_Camera(Video_camera_select_str)==0)Video_camera_select.check(R.id.video_front_camera);
        else Video_camera_select.check(R.id.video_rear_camera);
        
        
        Video_camera_select.setOnCheckedChangeListener(new OnCheckedChangeListener( ) {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // The camera is chosen by comparing the visible label with txt_direction_front;
                // the field reaches ObserverPrefs only through settingSave.
                RadioButton rb = (RadioButton)findViewById(arg1);
                if(rb.getText().equals(getResources().getString(R.string.txt_direction_front))) {
                	Video_camera_select_str = "front";
                } else {
                	Video_camera_select_str = "rear";
                }
                Log.e("SettingActivity","Camera_select ==>"+Video_camera_select_str);
			}
            
        });
        
        Voice_select = (RadioGroup)findViewById(R.id.voice_camera_select);
        // Stored under the key video_select; a recognised Korean or English label maps to 0
        // (included) or 1 (not included), and an unknown value maps to 0.
        Voice_select_str = OPreferences.getString("video_select", "포함");
        // The field is normalised to one of the two Korean values whatever language was stored, so
        // a stored "Not included" is rewritten as its Korean counterpart by the commit below.
        if(Codec_Camera(Voice_select_str)==0){
        	Voice_select.check(R.id.voice_on);
        	Voice_select_str = "포함";
        }
        else{
        	Voice_select.check(R.id.voice_off);
        	Voice_select_str = "미포함";
        }

        // Commits the normalised value right away, before any listener is attached.
        SharedPreferences.Editor ed_voice = OPreferences.edit();
		Log.e("SettingActivity","voiceselect_str #000 ==>"+Voice_select_str);
		ed_voice.putString("video_select", Voice_select_str);
		ed_voice.commit();
        
        
        Voice_select.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				String voiceselect_str;
				voiceselect_str = ((RadioButton)findViewById(checkedId)).getText().toString();
				Log.e("SettingActivity","voiceselect_str ==>"+voiceselect_str);
				SharedPreferences.Editor ed = OPreferences.edit();

				// Compared with the localised Inclusion string but always stored as the Korean
				// value, so the saved form does not depend on the interface language.
				if(voiceselect_str.equals(getString(R.string.Inclusion))){
		        	Voice_select_str = "포함";
		        }
		        else{
		        	Voice_select_str = "미포함";
		        }
				Log.e("SettingActivity","voiceselect_str 02 ==>"+voiceselect_str);
				ed.putString("video_select", Voice_select_str);
				ed.commit();
			}
        	
        });
        
        
        Photo_Resolution_spinner = (Spinner)findViewById(R.id.photo_resolution_spinner);
        
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.photo_resolution_arrary, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Photo_Resolution_spinner.setAdapter(adapter2);
       
        Preferences_str = OPreferences.getString("photo_resolution_spinner", "1280X960");
        // Resolution(1, ...) maps the four photo sizes to indexes 0 to 3; for example "640X480"
        // gives 1, and an unknown size gives 0.
        Photo_Resolution_spinner.setSelection(Resolution(1,Preferences_str));
        
        
        Photo_Resolution_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the field changes here; settingSave writes it when the screen is destroyed.
				Photo_Resolution_str = (String)(parent.getItemAtPosition(position));
		        Log.e("SettingActivity","Resolution_spinner ==>"+Photo_Resolution_str);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.e("SettingActivity","<== onNothingSelected==>"+Photo_Resolution_str);
			}
		});

        
        Photo_camera_select = (RadioGroup)findViewById(R.id.photo_camera_select);
        Photo_camera_select_str = OPreferences.getString("photo_camera_select", "rear");
        // Same front and rear mapping as the video group, so unknown stored values also select the
        // front button.
        if(Codec_Camera(Photo_camera_select_str)==0)Photo_camera_select.check(R.id.photo_front_camera);
        else Photo_camera_select.check(R.id.photo_rear_camera);
        
        
        Photo_camera_select.setOnCheckedChangeListener(new OnCheckedChangeListener( ) {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
                RadioButton rb = (RadioButton)findViewById(arg1);
                if(rb.getText().equals(getResources().getString(R.string.txt_direction_front))) {
                	Photo_camera_select_str = "front";
                } else {
                	Photo_camera_select_str = "rear";
                }
                Log.e("SettingActivity","Camera_select ==>"+Photo_camera_select_str);
			}
            
        });
       
        Photo_transfer = (RadioGroup)findViewById(R.id.photo_trasfer_select);
        // Same pattern as the voice setting: "1 min" or the Korean one-minute value give 0 and
        // select the first button, "3 mins" gives 1, and anything unrecognised gives 0. The field
        // is normalised to the Korean form and committed at once.
        Photo_transfer_select_str = OPreferences.getString("photo_transfer_select", "1 분");
        if(Codec_Camera(Photo_transfer_select_str)==0){
        	Photo_transfer.check(R.id.photo_transfer_one);
        	Photo_transfer_select_str = "1 분";
        }
        else {
        	Photo_transfer.check(R.id.photo_transfer_three);
        	Photo_transfer_select_str = "3 분";
        }

        SharedPreferences.Editor ed_photo = OPreferences.edit();
		Log.e("SettingActivity","Photo_transfer_select_str #000 ==>"+Photo_transfer_select_str);
		ed_photo.putString("photo_transfer_select", Photo_transfer_select_str);
		ed_photo.commit();
		
		Photo_transfer.setOnCheckedChangeListener(new OnCheckedChangeListener(){


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String phototransfer_selectstr;
				phototransfer_selectstr = ((RadioButton)findViewById(checkedId)).getText().toString();
				Log.e("SettingActivity","phototransfer_selectstr ==>"+phototransfer_selectstr);
				SharedPreferences.Editor ed = OPreferences.edit();

				// The label is matched against one_minute; every other label counts as three
				// minutes.
				if(phototransfer_selectstr.equals(getString(R.string.one_minute))){
		        	Photo_transfer_select_str = "1 분";
		        }
		        else{
		        	Photo_transfer_select_str = "3 분";
		        }
				Log.e("SettingActivity","Photo_transfer_select_str 02 ==>"+Photo_transfer_select_str);
				ed.putString("photo_transfer_select", Photo_transfer_select_str);
				ed.commit();
			}
        	
        });


    
        Location_transfer = (RadioGroup)findViewById(R.id.location_select);
        // Mirrors the photo-transfer logic, including the normalise-and-commit step, under the
        // location_transfer_select key.
        Location_transfer_select_str = OPreferences.getString("location_transfer_select", "1 분");
        
        if(Codec_Camera(Location_transfer_select_str)==0){
        	Location_transfer.check(R.id.location_transfer_one);
        	Location_transfer_select_str = "1 분";
        }
        else {
        	Location_transfer.check(R.id.location_transfer_three);
        	Location_transfer_select_str = "3 분";
        }

        SharedPreferences.Editor ed_location = OPreferences.edit();
		Log.e("SettingActivity","Location_transfer_select_str #000 ==>"+Location_transfer_select_str);
		ed_location.putString("location_transfer_select", Location_transfer_select_str);
		ed_location.commit();
		
		Location_transfer.setOnCheckedChangeListener(new OnCheckedChangeListener(){


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				String Locationtransfer_selectstr;
				Locationtransfer_selectstr = ((RadioButton)findViewById(checkedId)).getText().toString();
				Log.e("SettingActivity","Locationtransfer_selectstr 01 ==>"+Locationtransfer_selectstr);
				SharedPreferences.Editor ed = OPreferences.edit();

				if(Locationtransfer_selectstr.equals(getString(R.string.one_minute))){
		        	Location_transfer_select_str = "1 분";
		        }
		        else{
		        	Location_transfer_select_str = "3 분";
		        }
				Log.e("SettingActivity","Location_transfer_select_str 02 ==>"+Location_transfer_select_str);
				ed.putString("location_transfer_select", Location_transfer_select_str);
				ed.commit();
			}
        	
        });
        
        
        Video_Resolution_spinner = (Spinner)findViewById(R.id.video_resolution_spinner);
        
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                this, R.array.video_resolution_arrary, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        Video_Resolution_spinner.setAdapter(adapter1);
      
        // Resolution(0, ...) knows only 640X480 (index 0) and 320X240 (index 1), so the default
        // 320X240 selects index 1.
        Preferences_str = OPreferences.getString("video_resolution_spinner", "320X240");
        // The spinner starts at the stored size (an unknown one gives the first entry).
        Video_Resolution_spinner.setSelection(Resolution(0,Preferences_str));
        
        Video_Resolution_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Field only; written to ObserverPrefs by settingSave.
				Video_Resolution_str = (String)(parent.getItemAtPosition(position));
		        Log.e("SettingActivity","Resolution_spinner ==>"+Video_Resolution_str);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.e("SettingActivity","<== onNothingSelected==>"+Video_Resolution_str);
			}
		});
        

        
        Bitrate_select = (RadioGroup)findViewById(R.id.bitrate_select);
        // Codec_Camera maps 1000k to 0, 500k to 1, 300k to 2 and 100k to 3, so the default 500k
        // selects bitrate2. Any unknown string maps to 0 and lands on bitrate1, which leaves the
        // final else for 100k alone.
        Bitrate_select_str = OPreferences.getString("bitrate_select", "500k");
        if(Codec_Camera(Bitrate_select_str)==0)Bitrate_select.check(R.id.bitrate1);
        else if(Codec_Camera(Bitrate_select_str)==1)Bitrate_select.check(R.id.bitrate2);
        else if(Codec_Camera(Bitrate_select_str)==2)Bitrate_select.check(R.id.bitrate3);
        else Bitrate_select.check(R.id.bitrate4);
        
        Bitrate_select.setOnCheckedChangeListener(new OnCheckedChangeListener( ) {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Stores the button's label text as it is, so a label must read exactly 1000k,
                // 500k, 300k or 100k for Codec_Camera to restore the choice on the next start.
                Bitrate_select_str = ((RadioButton)findViewById(arg1)).getText().toString(); 
                Log.e("SettingActivity","Bitrate_select ==>"+((RadioButton)findViewById(arg1)).getText());
                
			}
		});
		
        LinearLayout reserve_Layout = (LinearLayout) findViewById(R.id.reservation_layout);
        TableLayout reserve_table = (TableLayout) findViewById(R.id.reservation_table);
        Button reservation_btn = (Button)findViewById(R.id.reservation_btn);
       
    	// The reservation section is made visible on every start; its button opens
    	// AlarmMainActivity.
    	reserve_Layout.setVisibility(android.view.View.VISIBLE);
    	reserve_table.setVisibility(android.view.View.VISIBLE);
	
        reservation_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        	Intent intent = new Intent(SettingActivity.this, AlarmMainActivity.class);
		        	startActivity(intent);
			}
        });

        bell_alarm = (CheckBox) findViewById(R.id.alarm_bell_check);
        viberate_alarm = (CheckBox) findViewById(R.id.alarm_vibrate_check);
        auto_alarm = (CheckBox) findViewById(R.id.alarm_auto_check);
        
        // The activity's own onClick handles all three check boxes by view id and writes each
        // state to both preference files.
        bell_alarm.setOnClickListener(this);
        viberate_alarm.setOnClickListener(this);
        auto_alarm.setOnClickListener(this);
        
        Log.d("SettingActivity", "GPreferences.getBoolean(bell_alarm_check, true) : " + GPreferences.getBoolean("bell_alarm_check", GuardWatcherApp.NOTI_ALARM_BELL));
        Log.d("SettingActivity", "GPreferences.getBoolean(viberate_alarm_check, true) : " + GPreferences.getBoolean("viberate_alarm_check", GuardWatcherApp.NOTI_ALARM_VIBRATE));
        // Defaults come from GuardWatcherApp constants when a key has never been written.
        bell_alarm.setChecked( GPreferences.getBoolean("bell_alarm_check", GuardWatcherApp.NOTI_ALARM_BELL));
        viberate_alarm.setChecked(GPreferences.getBoolean("viberate_alarm_check", GuardWatcherApp.NOTI_ALARM_VIBRATE));
        auto_alarm.setChecked(GPreferences.getBoolean("auto_alarm_check", GuardWatcherApp.NOTI_ALARM_AUTO));
        
        password_select = (RadioGroup)findViewById(R.id.pw_radiogroup);
        
        // Defaults to true, so this security setting stays on until the user confirms turning it
        // off.
        password_select_val = GPreferences.getBoolean("password_select", true);
        if(password_select_val) password_select.check(R.id.pw_on);
        else password_select.check(R.id.pw_off);
        
        // Every change runs securityPopup, including the flip back made by cancelSecurity.
        password_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	securityPopup(checkedId);
            }
        });
        
        camera_direction_select_photo = (RadioGroup)findViewById(R.id.camear_direction_radiogroup_photo);
        
        // This group reads and writes photo_camera_select in GuardianPrefs, apart from the same
        // key in ObserverPrefs used by Photo_camera_select above; only the exact value "front"
        // selects the front button.
        camera_direction_select_photo_val = GPreferences.getString("photo_camera_select", "rear");
        
        if(camera_direction_select_photo_val.equals("front")) {
        	camera_direction_select_photo.check(R.id.front_photo);
        } else {
        	camera_direction_select_photo.check(R.id.rear_photo);
        }
        
        camera_direction_select_photo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Committed immediately, unlike the ObserverPrefs camera fields, which wait for
                // settingSave.
                SharedPreferences.Editor ed = GPreferences.edit();
                RadioButton rb = (RadioButton)findViewById(checkedId);
                if(rb.getText().equals(getResources().getString(R.string.txt_direction_front))) {
                	ed.putString("photo_camera_select", "front");
                } else {
                	ed.putString("photo_camera_select", "rear");
                }
                ed.commit();
            }
        });

        camera_direction_select_video = (RadioGroup)findViewById(R.id.camear_direction_radiogroup_video);
        
        // Same rule as the photo group, using video_camera_select in GuardianPrefs.
        camera_direction_select_video_val = GPreferences.getString("video_camera_select", "rear");
        
        if(camera_direction_select_video_val.equals("front")) {
        	camera_direction_select_video.check(R.id.front_video);
        } else {
        	camera_direction_select_video.check(R.id.rear_video);
        }
        
        camera_direction_select_video.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor ed = GPreferences.edit();
                RadioButton rb = (RadioButton)findViewById(checkedId);
                if(rb.getText().equals(getResources().getString(R.string.txt_direction_front))) {
                	ed.putString("video_camera_select", "front");
                } else {
                	ed.putString("video_camera_select", "rear");
                }
                ed.commit();
                
            }
        });
        
        
        
        flash_setting = (RadioGroup)findViewById(R.id.flash_select);
        // Only "on" maps to 1 and selects the on button; "off", which is the default, and any
        // unknown string map to 0 and select off.
        Flash_select_str = OPreferences.getString("flash_selector_setting", "off");
        Log.d("settingFlash", "onCreat Flash_select_str =" + Flash_select_str);
        if(Codec_Camera(Flash_select_str)==1) {
        	flash_setting.check(R.id.flash_select_on);
        	Log.d("settingFlash", "onCreat flash on ");
        } else {
        	flash_setting.check(R.id.flash_select_off);
        	Log.d("settingFlash", "onCreat flash off ");
        }
        flash_setting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				flash = ((RadioButton)findViewById(arg1)).getText().toString();
				// The label is compared with Flash_on_k; only the field changes, and settingSave
				// stores it later.
				if(flash.equals(getString(R.string.Flash_on_k))) {
					Flash_select_str = "on";
				} else {
					Flash_select_str = "off";
				}
				Log.e("SettingActivity","location_select ==>"+Flash_select_str);
			}
		});
		
        protocal_setting = (RadioGroup)findViewById(R.id.protocal_select);
        // Any stored value other than "gcm" selects the SMS button.
        protocal_select_str = GPreferences.getString("transfer_type", "gcm");
        if(protocal_select_str.equals("gcm")) protocal_setting.check(R.id.protocal_gcm);
        else protocal_setting.check(R.id.protocal_sms );
        
		CheckServiceableUtil checkUtil;
		checkUtil = new CheckServiceableUtil(this);
		Log.e("dev","initSetting()----------~~~~~~ :::: ");
		// Wi-Fi only devices cannot use SMS, so force GCM
		if( (checkUtil.isWifiPhone() && protocal_select_str.equals("sms")) ) {
			// This check() runs before the listener below is attached, so nothing is committed
			// here; the forced gcm reaches ObserverPrefs through settingSave.
			protocal_setting.check(R.id.protocal_gcm);
			protocal_select_str = "gcm";
			Log.e("dev","initSetting()~~~>>> protocal_select_str = gcm. WiFi Only 에서는 GCM 세팅");
		}
        protocal_setting.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The label is lowercased, so the SMS button's label must lowercase to "sms" for
				// the Wi-Fi check below to catch it.
				protocal_select_str = ((RadioButton)findViewById(checkedId)).getText().toString().toLowerCase();
				Log.e("SettingActivity", "protocal_select_str ==>"+protocal_select_str);
				
				CheckServiceableUtil checkUtil = new CheckServiceableUtil(SettingActivity.this);
				Log.e("dev","initSetting()~~~~~~ :::: protocal_select_str = " + protocal_select_str);
				if(checkUtil.isWifiPhone() && protocal_select_str.equals("sms")) {
					Log.e("dev","initSetting(1)__WiFi Only 에서는 SMS로 변경 못함..");
					// This check() fires the same listener again for the GCM button, and that
					// inner call stores gcm itself; the outer call then stores gcm once more.
					protocal_setting.check(R.id.protocal_gcm);
					protocal_select_str = "gcm";
					Toast.makeText(SettingActivity.this,R.string.not_use_wifi_only,Toast.LENGTH_SHORT).show();
				}
				
				// The transfer type is committed to both preference files on every change.
				SharedPreferences.Editor ed = GPreferences.edit();
				ed.putString("transfer_type", protocal_select_str);
				ed.commit();
				SharedPreferences.Editor ed2 = OPreferences.edit();
				ed2.putString("transfer_type", protocal_select_str);
				ed2.commit();
			}
		});
		

		
		
		location_interval = (Spinner)findViewById(R.id.location_interval_select);
		ArrayAdapter<CharSequence> location_interval_adapter = ArrayAdapter.createFromResource(
                this, R.array.location_register_interval, android.R.layout.simple_spinner_item);
		location_interval_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		location_interval.setAdapter(location_interval_adapter);
		
		// Stored minute values "3", "10", "30" and "60" map to positions 0 to 3; any other value
		// leaves the spinner at its current position.
		location_interval_select_str = OPreferences.getString("location_register_interval", "10");
        Log.e("SettingActivity","location_register_interval 01 ==>"+location_interval_select_str);

        if (location_interval_select_str.equals("3"))
        {
        	 location_interval.setSelection(0); 	
        }
        else if (location_interval_select_str.equals("10"))
        {
        	 location_interval.setSelection(1);
        }
        else if (location_interval_select_str.equals("30"))
        {
        	 location_interval.setSelection(2);
        }
        else if (location_interval_select_str.equals("60"))
        {
        	 location_interval.setSelection(3);
        }

		location_interval.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		        Log.e("SettingActivity","location_interval_select_str arg2 ==>"+arg2+  " arg0.getItemAtPosition(arg2)["+arg0.getItemAtPosition(arg2)+"]");

				SharedPreferences.Editor ed = OPreferences.edit();

				// Matched against the localised labels; an item that matches none of the four
				// keeps the previous value and writes it again.
				if(arg0.getItemAtPosition(arg2).equals(getString(R.string.three_minute))) {
					location_interval_select_str = "3";
				} else if(arg0.getItemAtPosition(arg2).equals(getString(R.string.ten_minutes))) {
					location_interval_select_str = "10";
				} else if(arg0.getItemAtPosition(arg2).equals(getString(R.string.thirty_minutes))) {
					location_interval_select_str = "30";
				} else if(arg0.getItemAtPosition(arg2).equals(getString(R.string.one_hour))) {
					location_interval_select_str = "60";
				}
				Log.e("SettingActivity","location_interval (location_interval_select_str)02 ==>"+location_interval_select_str);
				ed.putString("location_register_interval", location_interval_select_str);
				ed.commit();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	}
        	
        });
		
		
		requestmode_setting = (RadioGroup) findViewById( R.id.requestmode_select);
		// Any stored value other than "force" selects the second button.
		requestmode_select_str = GPreferences.getString("requestmode_type", "force");
		
		if(requestmode_select_str.equals("force")) requestmode_setting.check(R.id.requestmode1);
		else requestmode_setting.check(R.id.requestmode2);
		
		requestmode_setting.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				requestmode = ((RadioButton)findViewById(arg1)).getText().toString();
				Log.e("SettingActivity", "requestmode ==>"+requestmode);
				SharedPreferences.Editor ed = GPreferences.edit();
				
				if(requestmode.equals(getResources().getString(R.string.Ask))) { // 강제요청
					requestmode_select_str = "force";
				} else {
					requestmode_select_str = "normal";
				}
				Log.e("SettingActivity", "requestmode_select_str ==>"+requestmode_select_str);
				ed.putString("requestmode_type", requestmode_select_str);
				ed.commit();
			}
		});
		
		
		
		passwordmode_setting = (RadioGroup) findViewById( R.id.passwordmode_select);
		passwordmodetype_setting = (RadioGroup) findViewById( R.id.passwordmode_type);
		passwordmodebtn = (Button) findViewById( R.id.passwordmode_btn);
		password_on = (RadioButton) findViewById(R.id.password_on);
		password_mode1 = (RadioButton) findViewById(R.id.passwordmode1);
		password_mode2 = (RadioButton) findViewById(R.id.passwordmode2);
		
		passwordmode_select_str = GPreferences.getString("passwordmode_select", "passwordoff");
		passwordmodetype_select_str = GPreferences.getString("passwordmode_type", "appmode");
		passwordmode_value_str = GPreferences.getString("passwordmode_value", "");
		 Log.e("SettingActivity","[initSetting] PW select[" + passwordmode_select_str 
				 + "],type["+passwordmodetype_select_str+"],pw set["+!passwordmode_value_str.isEmpty()+"]");
		 
		 // Without a stored password, the mode is forced off in the field and the set-password
		 // button is disabled, whatever passwordmode_select says; onResume later writes the
		 // corrected flag.
		 if(passwordmode_value_str.isEmpty()) {
			 passwordmode_select_str = "passwordoff";
			 passwordmodebtn.setEnabled(false);
		 }
		
		
		if(passwordmode_select_str.equals("passwordoff")){
			passwordmode_setting.check(R.id.password_off);
			passwordmodebtn.setEnabled(false);
			password_mode1.setEnabled(false);
			password_mode2.setEnabled(false);		
			
		}else {
			passwordmode_setting.check(R.id.password_on);
			passwordmodebtn.setEnabled(true);
			password_mode1.setEnabled(true);
			password_mode2.setEnabled(true);
			
		}
		
		if(passwordmodetype_select_str.equals("appmode")) {
			passwordmodetype_setting.check(R.id.passwordmode1);
		} else {
			passwordmodetype_setting.check(R.id.passwordmode2);
		}
		
		password_on.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v("SettingActivity", "password_on.setOnClickListener:  passwordmode_value_str set["+ !passwordmode_value_str.isEmpty()+"]");
				// Turning the mode on with no stored password opens the set-password dialog
				// straight away through the button's click handler.
				if(passwordmode_value_str.isEmpty()) passwordmodebtn.performClick();
			}
		});		
		
		
		passwordmode_setting.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				passwordmode = ((RadioButton)findViewById(arg1)).getText().toString();
				Log.v("SettingActivity", "passwordmode_setting => checkedId["+arg1+"] passwordmode["
						+ passwordmode+"] passwordmode_value_str set["+ !passwordmode_value_str.isEmpty()+"]");
				SharedPreferences.Editor ed = GPreferences.edit();
				
				// The on state is found by comparing with Flash_on_k, the same label the flash
				// group uses for on.
				if(passwordmode.equals(getResources().getString(R.string.Flash_on_k))) { // 비밀번호 설정
					passwordmode_select_str = "passwordon";
					password_mode1.setEnabled(true);
					password_mode2.setEnabled(true);
					passwordmodebtn.setEnabled(true);
				} else {
					passwordmode_select_str = "passwordoff";
					// Turning the mode off also erases the stored password, so switching it on
					// again needs a new one.
					passwordmode_value_str = "";
					ed.putString("passwordmode_value", passwordmode_value_str);
					password_mode1.setEnabled(false);
					password_mode2.setEnabled(false);
					passwordmodebtn.setEnabled(false);
				}
				
				Log.e("SettingActivity", "requestmode_select_str ==>"+passwordmode_select_str);
				ed.putString("passwordmode_select", passwordmode_select_str);
				ed.commit();
			}
		});

		passwordmodetype_setting.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				passwordmodetype = ((RadioButton)findViewById(arg1)).getText().toString();
				Log.e("SettingActivity", "passwordmodetype ==>"+passwordmodetype);
				SharedPreferences.Editor ed = GPreferences.edit();
				
				if(passwordmodetype.equals(getResources().getString(R.string.txt_app))) {
					passwordmodetype_select_str = "appmode";
				} else {
					passwordmodetype_select_str = "savelistmode";
				}
				Log.e("SettingActivity", "requestmodetype_select_str ==>"+passwordmodetype_select_str);
				ed.putString("passwordmode_type", passwordmodetype_select_str);
				ed.commit();
			}
		});	
		
		passwordmodebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    Log.e("SettingActivity","[password btn] select[" 
						+ passwordmode_select_str+"],type["+passwordmodetype_select_str+"],pw set["+!passwordmode_value_str.isEmpty()+"]");
				// Builds a new dialog on each press; this local dlg is separate from the shared
				// field, so it does not block securityPopup or the request-password prompt.
				View linear = View.inflate(SettingActivity.this, R.layout.passwordmode_settingpopup, null);
				
				final EditText passwordmodetxt1 = (EditText) linear.findViewById(R.id.passwordmode_txt1);
				final EditText passwordmodetxt2 = (EditText) linear.findViewById(R.id.passwordmode_txt2);
				TextView passwordmode_infotxt = (TextView) linear.findViewById(R.id.passwordmode_infotxt);
				Button passwordmode_ok = (Button) linear.findViewById(R.id.pwmodeok_btn); 
				Button passwordmode_cancle = (Button) linear.findViewById(R.id.pwmodecancle_btn); 
				
		        final AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SettingActivity.this)
		        	.setTitle(getResources().getString(R.string.passwordmode_setting)).setView(linear).setCancelable(false).create();
                
                // show it
		        dlg.show();
				// The hint appears only when no password exists yet.
				if( passwordmode_value_str.isEmpty() ) {
					passwordmode_infotxt.setVisibility(View.VISIBLE);
					passwordmode_infotxt.setText(getResources().getString(R.string.passwordmodeinfo_txt2));
				} else  {
					passwordmode_infotxt.setVisibility(View.GONE);
				}
				
				final AlertDialog fdlg = dlg;
				passwordmode_ok.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
		                if( fdlg != null) {
		                	// Checks run in order: both fields filled, both equal, then at least
		                	// four characters after trimming. For example "12  " typed twice
		                	// passes the first two checks but trims to length 2, so both fields
		                	// are cleared and a toast is shown. When all checks pass, the
		                	// untrimmed text is stored.
		                	if( !passwordmodetxt1.getText().toString().isEmpty() && !passwordmodetxt2.getText().toString().isEmpty()) {
		                		if( passwordmodetxt2.getText().toString().equals(passwordmodetxt1.getText().toString())) {
		                			if(passwordmodetxt1.getText().toString().trim().length()<4) {
		                				passwordmodetxt1.setText("");
		                				passwordmodetxt2.setText("");
		                				Toast.makeText(SettingActivity.this, getResources().getString(R.string.reject_pw_count4), Toast.LENGTH_LONG).show();
		                			} else {
		                				SharedPreferences.Editor ed = GPreferences.edit();
			                			passwordmode_value_str = passwordmodetxt2.getText().toString();
			                			Log.e("SettingActivity", "passwordmode_value_str ==> saved");
										// The current type is saved together with the new password
										// in the same commit.
										ed.putString("passwordmode_type", passwordmodetype_select_str);
										ed.putString("passwordmode_value", passwordmode_value_str);
										ed.commit();
			                			
										Toast.makeText(SettingActivity.this, getResources().getString(R.string.change_pw_ok), Toast.LENGTH_LONG).show();
				                        fdlg.dismiss();
		                			}
		                		} else Toast.makeText(SettingActivity.this, getResources().getString(R.string.reject_same_pw), Toast.LENGTH_LONG).show();
		                	} else Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_pw), Toast.LENGTH_LONG).show();
		                }

					}
				});
				passwordmode_cancle.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						if( fdlg != null) {
							// Cancelling with no stored password switches the mode off; this
							// check() also fires the mode listener, which clears the value and
							// writes the same off state.
							if( passwordmode_value_str.isEmpty() ) {
							    SharedPreferences.Editor ed = GPreferences.edit();
								passwordmode_select_str = "passwordoff"; 
								passwordmode_setting.check(R.id.password_off);
								password_mode1.setEnabled(false);
								password_mode2.setEnabled(false);
								passwordmodebtn.setEnabled(false);
								ed.putString("passwordmode_select", passwordmode_select_str);
								ed.commit();
							}
							fdlg.dismiss();
						}
					}
				});

			}
        });
		
		
		
		
		vol = (SeekBar)findViewById(R.id.volcont);
		vol.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is used directly as the music stream volume, and onResume sets the
				// bar's maximum to the stream's maximum so the two ranges match; flag 0 changes
				// the volume without showing the system volume panel.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);                
			}   
		});

		cleardata_btn = (Button)findViewById(R.id.cleardata_btn);
		cleardata_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearDataPopup();
			}
        });
        
        Button initBtn = (Button) findViewById(R.id.pwsettingbtn);
        initBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request password stored yet: there is none to ask for, so the first one is set at once.
                if (GPreferences.getString("forceReq_pw", "").equals("")) { startActivity(new Intent(SettingActivity.this, RequestSecurityActivity.class)); return; }
                // The dialog is built only while dlg is null, so pressing again while a prompt is
                // open does nothing.
                final LinearLayout linear = (LinearLayout) View.inflate(SettingActivity.this, R.layout.security_ask_dlg, null);
                if (dlg == null) {
                    dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SettingActivity.this)
                            .setTitle(getResources().getString(R.string.change_pw))
                            .setCustomView(linear)
                            .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText pw = (EditText) linear.findViewById(R.id.check_pw);
                                    String str = pw.getText().toString();
                                    if (!str.equals("")) {
                                        String prefPWstr = GPreferences.getString("forceReq_pw", "");
                                        // A matching request password opens
                                        // RequestSecurityActivity; a wrong or empty entry just
                                        // closes the prompt without any message.
                                        if(prefPWstr.equals(str))
                                        {
                                            Intent i = new Intent(SettingActivity.this, RequestSecurityActivity.class);
                                            startActivity(i);
                                            dlg.dismiss();
                                            dlg = null;
                                        }
                                        else
                                        {
                                            dlg.cancel();
                                            dlg = null;
                                        }
                                        	
                                    } else {
                                        dlg.cancel();
                                        dlg = null;
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dlg.cancel();
                                    dlg = null;
                                }
                            })
                            .create();
                    dlg.setCancelable(false);
                    dlg.show();
                }
            }
        });
        
        Button testBtn = (Button) findViewById(R.id.btnTest);
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, TestActivity.class);
                startActivity(i);
            }
        });
        
        Button shieldpointBtn = (Button) findViewById(R.id.bntShieldpoint);
        // This listener is replaced further down, because billingAct looks up the same view id and
        // a view keeps only one click listener.
        shieldpointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Button helpBtn = (Button) findViewById(R.id.btnhelp);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the online user manual through a VIEW intent.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.manual-site.example/family/family_use_manual01.html"));
                startActivity(intent);
            }
        });
        
        // Long press opens a passphrase prompt that toggles the debug menu
        helpBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
		    	LayoutInflater inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.dialog_layout_edittext,     null);
				new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SettingActivity.this)
			    	.setView(layout)
			    	.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			    	 public void onClick(DialogInterface dialog, int whichButton) {
			    		 EditText pcode = (EditText) layout.findViewById(R.id.debug_pass);

			    		 
			    		 // A matching phrase toggles the error-log button between visible and
			    		 // gone; the toast names the state it is switching to.
			    		 if (pcode.getText().toString().equals("open sesame!!?")) {
			    		 	 if(findViewById(R.id.get_error_log).getVisibility() == View.VISIBLE) {
			    		 		GuardianDialog.showToast(SettingActivity.this, "Debug Menu Off");
			    		 	 } else {
			    		 		GuardianDialog.showToast(SettingActivity.this, "Debug Menu On");
			    		 	 }
							 if(findViewById(R.id.get_error_log).getVisibility() == View.VISIBLE) 	    			 
								 findViewById(R.id.get_error_log).setVisibility(View.GONE);
							 else   			 
								 findViewById(R.id.get_error_log).setVisibility(View.VISIBLE);
						} else {
							 Toast.makeText(SettingActivity.this, "Pass가 맞지 않습니다." , Toast.LENGTH_SHORT).show();
								 
							}
			    	  }
			    	}).setNegativeButton( getResources().getString(R.string.Cancel), null).create().show();
				// Returning true consumes the long press, so lifting the finger does not also
				// run the normal click and open the manual.
				return true;
			}
		});
        
        Button myinfoBtn = (Button) findViewById(R.id.btnmyinformation);
        myinfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, MyInfoActivity.class);
                startActivity(i);
            }
        });
        Button errorlog = (Button) findViewById(R.id.get_error_log);
        errorlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	((GuardWatcherApp)getApplicationContext()).sendingErrorReport(mContext);

            }
        });
        
        // Same view as shieldpointBtn, so this registration replaces the empty listener above.
        Button billingAct = (Button) findViewById(R.id.bntShieldpoint);
        billingAct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Shares overlap and touchtimer with the notice button, so each one blocks the
				// other for three seconds.
				if(!overlap){
				overlap = true;
		    	touchtimer.start();
				
		    	Intent in = new Intent(SettingActivity.this, BillingActivity.class);
		        startActivity(in);
				}
			}
		});
        
	} // initSetting end~
    
    /**
     * Runs after onCreate and on every return to the screen. It syncs the volume bar with the
     * music stream, refreshes the new-notice icon, empties the shared notice list and turns the
     * password mode off when no password is stored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        maxVolume=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The maximum is set before the progress so the progress is not clamped to the bar's
        // previous range.
        vol.setMax(maxVolume);
        vol.setProgress(currVolume);
        
        if(GPreferences.getBoolean("init_notice_db", false)) {
            ImageView new_notice = (ImageView)findViewById(R.id.new_notice) ;
            new_notice.setVisibility(View.VISIBLE);
        	
        } else {

            ImageView new_notice = (ImageView)findViewById(R.id.new_notice);
            new_notice.setVisibility(View.GONE);
        }
        
        // Clears the shared notice list only when it exists and holds entries.
        if(GuardWatcherUtil.getNoticeArrlist() != null && GuardWatcherUtil.getNoticeArrlist().size()>0) {
        	GuardWatcherUtil.cleanNoticeArr();
        }

        Log.e("SettingActivity","[onResume] PW select[" + passwordmode_select_str+"],type["+passwordmodetype_select_str+"],pw set["+!passwordmode_value_str.isEmpty()+"]");
        // Covers returns to the screen with no password saved, for example after the set-password
        // dialog was left; this check() now fires the attached mode listener, which also clears
        // the stored value.
        if( passwordmode_value_str.isEmpty() ) {
            SharedPreferences.Editor ed = GPreferences.edit();
			passwordmode_select_str = "passwordoff"; 
			passwordmode_setting.check(R.id.password_off);
			password_mode1.setEnabled(false);
			password_mode2.setEnabled(false);
			passwordmodebtn.setEnabled(false);
			ed.putString("passwordmode_select", passwordmode_select_str);
			ed.commit();
        }
        
    }

    
    /**
     * Shows a confirmation dialog: OK wipes all app data, announces it through two broadcasts,
     * then sends the task to the back and finishes, while Cancel just closes the dialog.
     */
    private void clearDataPopup() {
        View linear = View.inflate(mContext, R.layout.setting_cleardata_popup, null);
        
        final Button clearData_ok = (Button) linear.findViewById(R.id.cleardata_ok); 
        final Button clearData_cancel = (Button) linear.findViewById(R.id.cleardata_cancel); 
        
        final AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(mContext)
        	.setTitle(mContext.getResources().getString(R.string.cleardata_setting)).setView(linear).setCancelable(false).create();
        
        // show it
        dlg.show();
		
		final AlertDialog fdlg = dlg;
		clearData_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("SettingActivity","clearDataPopup() => clearData_ok : onClick() START ~~~~~~~~~~~~~~~~~");
				// Must be set before finish(), so that onDestroy skips settingSave and does not
				// write the old fields back into the cleared ObserverPrefs.
				isClearData = true;
				clearDataAll();
                if(fdlg != null) {
                        fdlg.dismiss();
                }
                         Toast.makeText(SettingActivity.this, getResources().getString(R.string.app_start_again), Toast.LENGTH_LONG).show();
                         // Two broadcasts follow: one announcing the data initialisation and one
                         // asking for the observer list to be set again.
                         Intent intent = new Intent();
                         intent.setAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_DATA_INITIALIZATION");
                         mContext.sendBroadcast(intent);
                        
                        
                         Intent refresh = new Intent();
                 		refresh.setAction("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
     					mContext.sendBroadcast(refresh);

                         // The task goes to the background and this screen finishes; the toast
                         // above asks the user to start the app again.
                         moveTaskToBack(true);
                         finish();

			}
		});
		
		clearData_cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if( fdlg != null) {
					fdlg.dismiss();
				}
			}
		});
	
	}
    

    /**
     * Clears GuardianPrefs, resets ObserverPrefs through initObserverPref, and deletes the
     * safe-zone, alarm and member databases. It then removes each entry inside the GuardWatcher
     * folder on external storage but keeps the folder itself; appDir is used only for the log
     * line.
     */
    private void clearDataAll() {
		Log.e("SettingActivity","clearDataAll() => clearData_ok : onClick() START ~~~~~~~~~~~~~~~~~");
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		File ExUserStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/GuardWatcher");
		SharedPreferences  mPreferences = getSharedPreferences("GuardianPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.clear();
		ed.commit();
		GuardWatcherUtil.initObserverPref(this);
		SafezoneManager mSafezoneManager;
		mSafezoneManager = new SafezoneManager(mContext);
		mSafezoneManager.deleteSafezoneDB();
		AlarmMainManager mAlarmManager;
		mAlarmManager = new AlarmMainManager(mContext);
		mAlarmManager.deleteAlarmMainDB();
		GuardianMemberManager.getInstance(mContext).deleteAll(mContext);

        Log.w("SettingActivity","clearDataAll() function => cache[" + cache + "] cache.getParent()["+ cache.getParent() +"] => appDir["+appDir +"] ExUserStorage["+ ExUserStorage+"]");
        if(ExUserStorage.exists()){
            String[] children = ExUserStorage.list();
            // list() returns null when the path cannot be listed, and the loop is skipped in that
            // case.
            if (children != null) for (String s : children) {
            	Log.i("SettingActivity","clearDataAll() function => #02 ExUserStorage :  s["+s+"] File : /data/data/APP_PACKAGE/"+s+" DELETED");
                deleteDir(new File(ExUserStorage, s));
            }
        }        
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories; a folder holding
     * sub/b.jpg loses b.jpg, then sub, then the folder itself. It returns false as soon as one
     * child fails, leaving the remaining entries in place, and a plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                Log.i("SettingActivity","clearDataAll(" + i + ") function => children[" + children[i] + "] success[" + success + "]");
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Maps an interrupt-alarm radio id to the matching AudioManager ringer mode; any other id
     * gives -1.
     */
    private int getRadioButtonId(int radioid)
    {
    	switch(radioid){
	        case R.id.interrup_alarm_vibrate:	return AudioManager.RINGER_MODE_VIBRATE;
	        case R.id.interrup_alarm_bell:		return AudioManager.RINGER_MODE_NORMAL;
	        case R.id.interrup_alarm_mute:		return AudioManager.RINGER_MODE_SILENT;
	        default:							return -1;
        }
    	
    }

	private void onRingetSetting()
	{
		
	}
	
	/**
	 * Checks the given radio button, then applies the ringer mode to the device.
	 */
	private void onRingerSetting(int selId, int mode)
	{
		interrupt_alarm_select.check(selId);
		am.setRingerMode(mode);
	}
	
	/**
	 * Confirms a change of the system ringer. Cancel restores the previously confirmed button and
	 * its mode while autoCheck is raised; OK applies the new mode and records the now-checked id
	 * as the one to restore next time.
	 */
	private void systemRingerSetDialog(final int selId, final int mode, int radioId)
	{
		dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.setting))
				.setMessage("핸드폰 설정도 \n함께 변경됩니다. \n계속 진행하시겠습니까?")
				.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {				
						    autoCheck = true;
                			onRingerSetting(oldRaidoId, getRadioButtonId(oldRaidoId));
							autoCheck = false;
   						    dlg.cancel();
                            dlg = null;	
					}
				}).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dlg != null){
							onRingerSetting(selId, mode);
							oldRaidoId = interrupt_alarm_select.getCheckedRadioButtonId(); 
		                	dlg.dismiss();
		                	dlg =null;
						}
					}						
				})
				.create();
		    dlg.setCancelable(false);
			dlg.show();
	}
	
	 /**
	  * Asks for the stored forceReq_pw before a change of the security radio group is kept. A
	  * correct entry stores password_select as true when the checked label is "on" and false
	  * otherwise. A wrong, empty or cancelled entry flips the group back through cancelSecurity,
	  * and while a prompt is already open (dlg non-null) nothing new is shown.
	  */
	 private void securityPopup(final int checkedId){
	    	final RadioButton rb =  ((RadioButton)findViewById(checkedId));
	    	final String text = rb.getText().toString();
	    	
			final LinearLayout linear = (LinearLayout) View.inflate(SettingActivity.this, R.layout.security_ask_dlg, null);        	

			if( dlg == null) {
		        dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SettingActivity.this)
			    .setTitle(getResources().getString(R.string.input_pw)).setCustomView(linear)			    
			    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText pw = (EditText) linear.findViewById(R.id.check_pw);
						String str = pw.getText().toString();
						if(!str.equals("")){
                            String prefPWstr = GPreferences.getString("forceReq_pw", "");
                            if(prefPWstr.equals(str)) {
								SharedPreferences.Editor ed = GPreferences.edit();
								if (rb.getText().equals("on")) {
									ed.putBoolean("password_select", true);
								} else {
									ed.putBoolean("password_select", false);
								}
								ed.commit();
								    dlg.dismiss();
								    dlg = null;
								}
							else {
									cancelSecurity(text);
								}
						}
						else {
							cancelSecurity(text);
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {				
						cancelSecurity(text);		
					}
				})

				.create();					
		
				dlg.setCancelable(false);
				dlg.show();	
			}
		}
    /**
     * Flips the security group back to the other button. The check() runs while dlg still holds
     * the open prompt, so the securityPopup call it triggers sees dlg non-null and opens nothing;
     * only after that is the prompt closed and dlg cleared.
     */
    private void cancelSecurity(String text)
    {
    	if(text.equals("on"))
    		password_select.check(R.id.pw_off);
    	else
    		password_select.check(R.id.pw_on);
    	
		dlg.cancel();
		dlg = null;	
    	
    }
    
    private ObserverManager mManager;

    
    /**
     * Saves the buffered fields unless a data clear is in progress, then unregisters both
     * receivers. Each one is nulled after unregistering so a repeat call skips it; any exception,
     * such as unregistering a receiver that is not registered, is swallowed and both references
     * are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(!isClearData) {
        	settingSave();
        }
    	
		try {
			if(alarmRev != null) {
				unregisterReceiver(alarmRev) ;
				alarmRev = null ;
			}
			
			if(networkerror != null) {
				unregisterReceiver(networkerror) ;
				networkerror = null ;
			}
		} catch(Exception e) {
			alarmRev = null ;
			networkerror = null ;
		}
    }

    /**
     * Finishes this screen when the network-error close broadcast arrives; registered in onCreate.
     */
    BroadcastReceiver networkerror = new BroadcastReceiver(){

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if(action.equals("com.raldero.guardwatcherguardian.NETWORK_ERROR_CLOSE_ACTIVITY"))
            {
                finish();
            }
        }

    };

	/**
	 * Ringer changes run the ringer refresh with autoCheck raised. NEW_NOTICE_REFRESH re-reads
	 * init_notice_db and shows or hides the new-notice icon by the same rule that onResume
	 * applies.
	 */
	class AlarmReceiver extends BroadcastReceiver
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {
			String action = intent.getAction() ;
			if(action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				autoCheck = true;
				onRingetSetting();
				autoCheck = false;
				
				
			} else if (action.equals(NEW_NOTICE_REFRESH)) {
				if(GPreferences.getBoolean("init_notice_db", false)) {
		            ImageView new_notice = (ImageView)findViewById(R.id.new_notice) ;
		            new_notice.setVisibility(View.VISIBLE);
		        	
		            
		        } else {
		            ImageView new_notice = (ImageView)findViewById(R.id.new_notice) ;
		            new_notice.setVisibility(View.GONE);
		        }

			}
		}
	}
    
    /**
     * Handles the three alarm check boxes: each click writes the box's new checked state under the
     * same key to both GuardianPrefs and ObserverPrefs. Any other view id falls through without
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.alarm_bell_check:
            	SharedPreferences.Editor ed_bell = GPreferences.edit();
        		ed_bell.putBoolean("bell_alarm_check", bell_alarm.isChecked());
        		ed_bell.commit();
        		SharedPreferences.Editor ed_bell2 = OPreferences.edit();
        		ed_bell2.putBoolean("bell_alarm_check", bell_alarm.isChecked());
        		ed_bell2.commit();
            	Log.d("SettingActivity", "GPreferences.getBoolean(bell_alarm_check, false) : " + GPreferences.getBoolean("bell_alarm_check", GuardWatcherApp.NOTI_ALARM_BELL));
            	break;
            case R.id.alarm_vibrate_check:
            	SharedPreferences.Editor ed_viberate = GPreferences.edit();
            	ed_viberate.putBoolean("viberate_alarm_check", viberate_alarm.isChecked());
        		ed_viberate.commit();
        		SharedPreferences.Editor ed_viberate2 = OPreferences.edit();
        		ed_viberate2.putBoolean("viberate_alarm_check", viberate_alarm.isChecked()); 
        		ed_viberate2.commit();
            	Log.d("SettingActivity", "GPreferences.getBoolean(viberate_alarm_check, false) : " + GPreferences.getBoolean("viberate_alarm_check", GuardWatcherApp.NOTI_ALARM_VIBRATE));
            	break;
            case R.id.alarm_auto_check:
            	SharedPreferences.Editor ed_auto = GPreferences.edit();
            	ed_auto.putBoolean("auto_alarm_check", auto_alarm.isChecked());
        		ed_auto.commit();
        		SharedPreferences.Editor ed_auto2 = OPreferences.edit();
        		ed_auto2.putBoolean("auto_alarm_check", auto_alarm.isChecked()); 
        		ed_auto2.commit();
            	Log.d("SettingActivity", "GPreferences.getBoolean(auto_alarm_check, false) : " + GPreferences.getBoolean("auto_alarm_check", GuardWatcherApp.NOTI_ALARM_AUTO));
            	break;
        }
    	
    }

    // Maps stored setting strings (bitrate, camera, interval, voice, flash) to radio indexes
    public int Codec_Camera(String codec_camera_str) {
	    
    	// The first matching string wins, and the meaning of the result depends on the caller: 0
    	// stands for 1000k, front, one minute, included or off. Any string not listed returns 0,
    	// so "xyz" gives 0 while "3 mins" gives 1.
    	int ret=0;	    	
	    	
    	
		if(codec_camera_str.equals("1000k")) ret=0;
		else if(codec_camera_str.equals("500k")) ret=1;
		else if(codec_camera_str.equals("300k")) ret=2;
		else if(codec_camera_str.equals("100k")) ret=3;
		
		else if((codec_camera_str.equals("front"))) ret=0;
		else if((codec_camera_str.equals("rear"))) ret=1;
		
		else if((codec_camera_str.equals("1 분"))) ret=0;
		else if((codec_camera_str.equals("1 min"))) ret=0;
		else if((codec_camera_str.equals("3 분"))) ret=1;
		else if((codec_camera_str.equals("3 mins"))) ret=1;
		
		else if((codec_camera_str.equals("포함"))) ret=0;
		else if((codec_camera_str.equals("Included"))) ret=0;
		else if((codec_camera_str.equals("미포함"))) ret=1;
		else if((codec_camera_str.equals("Not included"))) ret=1;
		
		else if(codec_camera_str.equals("off")) {
			ret = 0;
		} else if(codec_camera_str.equals("on")) {
			ret = 1;
		}
		
		Log.e("SettingActivity","Codec_Camera==>"+ret + "");
	    return ret;
    }
    
	/**
	 * Module 0 is the video list (640X480 to 0, 320X240 to 1); any other module uses the photo
	 * list (1280X960 to 0 through 320X240 to 3). An unknown size returns 0, and Resolution(1,
	 * "480X320") returns 2.
	 */
	public int Resolution(int module, String resolution) {
	    
    	int ret=0;	

    	if(module==0){
    		if(resolution.equals("640X480")) ret=0;
    		else if(resolution.equals("320X240")) ret=1;
    	}
    	else {
    		if(resolution.equals("1280X960")) ret=0;
    		else if(resolution.equals("640X480")) ret=1; 
     		else if(resolution.equals("480X320")) ret=2;  		
     		else if(resolution.equals("320X240")) ret=3;    		
    		
    	}
    
	    Log.e("SettingActivity","Resolution==>"+ret + "");
	    return ret;
	    
    }

	/**
	 * Writes the buffered fields to ObserverPrefs in one commit, including keys that listeners
	 * already committed, mostly to GuardianPrefs, such as the request and password mode values and
	 * transfer_type. Here it runs from onDestroy and is skipped after a data clear.
	 */
	public void settingSave() {
		Log.e("SettingActivity","<==SAVE==>");

		SharedPreferences.Editor ed = OPreferences.edit();

		ed.putString("video_resolution_spinner", Video_Resolution_str);
		ed.putString("photo_resolution_spinner", Photo_Resolution_str);
		ed.putString("bitrate_select", Bitrate_select_str);

		ed.putString("video_camera_select", Video_camera_select_str);
		ed.putString("photo_camera_select", Photo_camera_select_str);
		ed.putString("photo_transfer_select", Photo_transfer_select_str);
		ed.putString("location_transfer_select", Location_transfer_select_str);				
		ed.putString("location_register_interval", location_interval_select_str);
		ed.putString("flash_selector_setting", Flash_select_str);	
		ed.putString("transfer_type", protocal_select_str);
		
		
    	ed.putString("requestmode_type", requestmode_select_str);
    	ed.putString("passwordmode_select", passwordmode_select_str);
		ed.putString("passwordmode_type", passwordmodetype_select_str);
		ed.putString("passwordmode_value", passwordmode_value_str);
		
		ed.putString("video_select", Voice_select_str);
		ed.putInt("Vol", Voice_volnum_select);

		ed.commit();
	}
}
