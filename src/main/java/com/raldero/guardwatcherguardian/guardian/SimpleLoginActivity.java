/*
 * Runs the guardian sign-up screen. It fills the email field from device accounts, reads and
 * cleans up the SIM line number, lets the user pick a country and a Wi-Fi-only mode, and makes
 * three phrases of the agreement text open policy dialogs. A valid join tap sends event 121
 * through GuardianManager. Results come back through ResultGate, which acts only when the reported
 * order equals mJoinStatus, and each success sends the next request: 121, 105, 112, 113, 114. The
 * last success starts the location service and finishes with RESULT_OK. The overlap flag with its
 * two-second timer blocks repeated taps, and login_timer gives up on a reply after sixty seconds.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.BackKeyController;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.CheckServiceableUtil;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request number this screen sends is written to mJoinStatus just before it is sent, so
 * ResultGate can tell which step a result belongs to.
 */
public class SimpleLoginActivity extends Activity {
	public static final String TAG = "SimpleLoginActivity";
	
	/**
	 * Created in onCreate. It decides whether telephony is usable, and whether the join button's
	 * zero and length checks on the phone number run.
	 */
	private CheckServiceableUtil checkUtil = null;
	/**
	 * Static, so it is shared across instances. It is set from the telephony check in onCreate and
	 * again by the Wi-Fi checkbox, and it decides whether join shows the Wi-Fi notice before
	 * sending.
	 */
	public static boolean isWifiPhone = false;
	private final static boolean PHONENUMBER_CHANGE_ENABLE = false;
	
    /**
     * These three statics are filled in onCreate from TelephonyManager. The phone number is
     * cleaned before display.
     */
    private static String phoneNumber = null;
    private static String mCountryIso = null;
    /**
     * A value of -1 means no country is selected; the join button refuses to send while it stays
     * -1.
     */
    private static int mCountryIndex = 0;
    
    /**
     * Character offsets of the three policy phrases, looked up from AGREE_WORD_POSITION by the UI
     * language.
     */
    private int startTOP, endTOP;
    private int startPrivacy, endPrivacy;
    private int startLocation, endLocation;
    
    /**
     * Each row is a language code followed by three start/end pairs of character offsets into
     * txt_TOS_Privacy_Location_Policy: terms, privacy, location. Pair n sits at columns n*2+1 and
     * n*2+2, so for "ko" the privacy phrase spans characters 14 to 24.
     */
    private final static String[][] AGREE_WORD_POSITION = {
		{"en", "13", "16", "18", "32", "37", "52"},
		{"ko", "3", "11", "14", "24", "26", "42"},
		{"ja", "0", "8", "10", "18", "20", "35"},
		{"zh", "0", "6", "8", "16", "18", "28"},
		{"es", "10", "13", "15", "37", "56", "74"}
	};
    
	/**
	 * Row 0 is the "en" row. It is used whenever the device language matches no row.
	 */
	private static final int DEFAULT_LANGUAGE_INDEX = 0;
	private static final String DEFAULT_LANGUAGE = "en";
		        
	/**
	 * Result codes compared in onActivityResult. PHONENUMBER_CHANGE is the matching request code.
	 */
	public static final int PHONENUMBER_CHANGE_FAIL = 0;
	public static final int PHONENUMBER_CHANGE_SUCCESS = 1;
	private static final int PHONENUMBER_CHANGE = 2000;
	
	EditText txtUserEmail;
	EditText textuserName;
	EditText textPhoneNumber;
	TextView textCountryCode;
	Button btnJoin;
	TextView textAgreePolicy;
	CheckBox device_wifi;
	
	/**
	 * Number of the request currently awaited. 0 means idle, so ResultGate also ignores the
	 * network error orders -255 and -254.
	 */
	private int mJoinStatus = 0; 
	
	/**
	 * Kept in a field so the forced-update dialog's click listener can read the URL after
	 * requestSuccessWork5 returns.
	 */
	private String connect_url = null;
	MyClickable clickable1;
	MyClickable clickable2;
	MyClickable clickable3;
	/**
	 * Registered with mManager in onCreate, onResume and before some requests; onPause removes it.
	 */
	private ResultGate gate;
	private GuardianManager mManager;
	public Context mContext;
	private SharedPreferences mPreferences;
	private BackKeyController mBackKeyController;
	/**
	 * Progress dialog shown while the request chain runs. setDismiss closes it.
	 */
	private ProgressDialog mWatiProgress;
	/**
	 * Dialing prefix sent as "countrycode". It starts from the network ISO lookup and is replaced
	 * when the user picks a country.
	 */
	private String mCountryPhoneNumber = "";
	private String language = null;
	
	/**
	 * Holds the last policy dialog so onBackPressed and onDestroy can close it.
	 */
	private AlertDialog mDialog = null;
	private String devicePhoneNumber = null;
	
	// ===============================================
	//    Life-Cycle
	// ===============================================
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState); 
 	// Must run before setContentView; Android rejects window features requested after content is
 	// set.
 	requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        setContentView(R.layout.simple_memberjoin);
        Log.e(TAG, "::onCreate()~~~");
        
        // The gate is handed to the manager before any request is made, so the first result can
        // reach this activity.
        mManager = GuardianManager.getInstance(this);
        gate = new ResultGate();
        mManager.setResultGate(gate);
        mContext = this;
        mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
        mJoinStatus = 0;
        txtUserEmail = (EditText) findViewById(R.id.txtEmail);
        textuserName = (EditText) findViewById(R.id.txtname);
        textPhoneNumber = (EditText) findViewById(R.id.txtphonenumber);
        textCountryCode = (TextView) findViewById(R.id.txtCountryCode);
        btnJoin = (Button) findViewById(R.id.btnjoin);
        textAgreePolicy = (TextView) findViewById(R.id.txtAgreePolicy);
        device_wifi = (CheckBox) findViewById(R.id.device_wifi_check);
        
        // 이용약관/개인정보보호정책/위치찾기정책 텍스트 강조
        language = getResources().getConfiguration().locale.getLanguage();
        
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpans
        // below.
        textAgreePolicy.setMovementMethod(new LinkMovementMethod());
        String textOriginalPolicy = getResources().getString(R.string.txt_TOS_Privacy_Location_Policy);
     
        int length_string = textOriginalPolicy.length();
        SpannableStringBuilder sps = new SpannableStringBuilder(textOriginalPolicy); 
        Log.e(TAG, "onCreate~~ : language[" + language + "], length_string[" + length_string + "]");
        
        startTOP = getStartPoint(language, 0);
        endTOP = getEndPoint(language, 0);
        startPrivacy = getStartPoint(language, 1);
        endPrivacy = getEndPoint(language, 1);
        startLocation = getStartPoint(language, 2);
        endLocation = getEndPoint(language, 2);
        
        // setSpan throws IndexOutOfBoundsException for offsets past the text, so spans are applied
        // only if every end offset fits. For example, "en" needs a string at least 52 characters
        // long. Otherwise the styled text is not appended at all.
        if (endTOP <= length_string && endPrivacy <= length_string && endLocation <= length_string) {
	        // Bold spans use flags 0. The clickable spans use EXCLUSIVE_EXCLUSIVE so the clickable
	        // range does not grow past the phrase.
	        sps.setSpan(new StyleSpan(Typeface.BOLD), startTOP, endTOP, 0);
	        // Each MyClickable carries the title and message resource ids of the dialog it opens.
	        clickable1 = new MyClickable(R.string.clause_use, R.string.provision1);
	        sps.setSpan(clickable1, startTOP, endTOP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
	        sps.setSpan(new StyleSpan(Typeface.BOLD), startPrivacy, endPrivacy, 0);
	        clickable2 = new MyClickable(R.string.clause_private, R.string.provision2);
	        sps.setSpan(clickable2, startPrivacy, endPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
	        sps.setSpan(new StyleSpan(Typeface.BOLD), startLocation, endLocation, 0);
	        clickable3 = new MyClickable(R.string.clause_info, R.string.provision4);
	        sps.setSpan(clickable3, startLocation, endLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        
	        // append adds the styled copy after any text the layout already gave this view.
	        textAgreePolicy.append(sps);
        }
	    textAgreePolicy.setVisibility(View.VISIBLE);
        
        // Accounts are read here and filtered further down for the email picker.
        Account[] member = AccountManager.get(this).getAccounts(); 
        mWatiProgress = new ProgressDialog(this);
        mWatiProgress.setMessage(getResources().getString(R.string.txt_login_message2)); 
        // Not cancelable, so the user cannot dismiss the wait while a request is pending. Only
        // setDismiss closes it.
        mWatiProgress.setCancelable(false);        
        
        Intent intent = getIntent();
        // A "code" extra makes the screen ask the user to check their email; the "message" extra
        // is only logged.
        String mSrtcode = intent.getStringExtra("code");
        String mSrtmessage = intent.getStringExtra("message");
        if (mSrtcode != null) {
        	Log.e(TAG, mSrtmessage);
        	Toast.makeText(this, getResources().getString(R.string.noti_check_email), Toast.LENGTH_LONG).show();
        }
                
        /* GCM Server Connect */
		GCMRegistrar.checkDevice(this);
		// An empty registration id means the device is not yet registered with GCM. An existing id
		// is stored under "gcm_key"; otherwise registration is started.
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (!regId.equals("")) {
			Log.e(TAG, "[onCreate] GCM Already registered " + regId);
			// gcm 서버에서 등록얻은후 preference에 그값들 저장
			SharedPreferences.Editor ed = mPreferences.edit();
			ed.putString("gcm_key", regId);
			ed.commit();
		} else {
			Log.e(TAG, "[onCreate] GCM Registrar.register is null");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
                
        /* 계정 목록 중 이메일 형식인 id값만 pulldownlist에 저장 */
		Vector<String> memberTemp = new Vector<String>();
		for (int i = 0; i < member.length; i++) {
			if (checkEmailType(member[i].name.trim())) {
				if (!memberTemp.contains(member[i].name.trim())) {
					memberTemp.add(member[i].name.trim());
				}
			}
		}
        // The names are copied into an array because the picker dialog and the listeners below
        // need a final CharSequence[].
        final CharSequence[] membername = new CharSequence[memberTemp.size()];
        for (int i = 0; i < membername.length; i++) {
        	membername[i] = memberTemp.get(i);
        }
        memberTemp.removeAllElements();
        
        // TYPE_NULL stops the keyboard from opening, so the email can only be set from the picker
        // dialog.
        txtUserEmail.setInputType(InputType.TYPE_NULL);
        // The first account is prefilled. With no accounts the field stays empty.
        if (membername.length > 0) {
        	txtUserEmail.setText(membername[0]);
        }    
        checkUtil = new CheckServiceableUtil(mContext);
        // Without usable telephony a notice is shown. Its OK button opens the account picker only
        // when there is more than one account to choose from.
        if (!checkUtil.isTelephonyServiceable()) {
			new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SimpleLoginActivity.this)
					.setTitle(R.string.notice_message)
					.setMessage(getResources().getString(R.string.account_noti_wifi_only))
					.setNeutralButton(getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (membername.length > 1) {
										txtUserEmail.performClick();
									}
									
								}
							}).create().show();

        	Log.e(TAG, "SimpleLogin Wifi only, unregistered USIM,...안내~~~ :::: ");
        	
		} else {        
			// Otherwise the name field gets focus and the soft keyboard is requested for it.
			textuserName.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.showSoftInputFromInputMethod(textuserName.getApplicationWindowToken(), 2);
		}
        
        // 고객 계정 리스트(pulldownlist) 불러 오기
        txtUserEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// The picker always preselects index 0, whatever the field currently shows.
            	// Choosing an item writes it and closes the dialog.
            	AlertDialog alert = new AlertDialog.Builder(SimpleLoginActivity.this)
  				  			.setTitle(R.string.joinmember_dialog_title)
  				  			.setSingleChoiceItems(membername, 0, new DialogInterface.OnClickListener() {
  				  								@Override
  				  								public void onClick(DialogInterface dialog, int which) {
  				  									txtUserEmail.setText(membername[which]);
  				  									dialog.dismiss();
  				  											}
  				  											})
  				  											.setNeutralButton(R.string.Cancel, null)
  				  											.create();
  				  							alert.show(); } });
        
        // TELEPHONY_SERVICE 전화번호 가져오기
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string. Either way the phone field is left
		// empty and editable.
		phoneNumber = mTelephony.getLine1Number();
		mCountryIso = mTelephony.getNetworkCountryIso();
		mCountryIndex = -1;
		Log.e(TAG, "TELEPHONY : [" + phoneNumber + "],ISO[" + mCountryIso + "]");	
		
		if (phoneNumber == null || phoneNumber.equals("")) {
			textPhoneNumber.setText("");
			textPhoneNumber.setEnabled(true); 	
		} else {
			// 전화번호 '-' 문자는 삭제한다.
			/* 한국 국가 번호(+82)로 시작하는 경우에만 0 값으로 바꾼다 */
			if (phoneNumber.contains("+82")) {
				phoneNumber = phoneNumber.replace("+82", "0");
			}
			
			phoneNumber = phoneNumber.replaceAll(" ", "");
			phoneNumber = phoneNumber.replaceAll("[-+\\(\\)]", "");
			textPhoneNumber.setText(phoneNumber); 
		}

		Log.e(TAG, "TELEPHONY(After replace : [" + phoneNumber + "]");
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber numberProto = null;
		
		// A null ISO would make toUpperCase throw, so it becomes an empty region code.
		if (mCountryIso == null) mCountryIso = "";
		String regionCode = mCountryIso.toUpperCase();
		// If parsing fails, the exception is only printed, numberProto stays null, and the three
		// formatted strings stay empty. They are used only for logging.
		if (phoneNumber != null) {
			try {
				numberProto = phoneUtil.parse(phoneNumber, regionCode);
			} catch (NumberParseException e) {
				e.printStackTrace();
			}		
		}
		String e164_phoneNumber = "";
		String international_phoneNumber = "";
		String national_phoneNumber = "";
		if (numberProto != null) {
			e164_phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
			international_phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
			national_phoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
		} 
				
		Log.e(TAG, "TELEPHONY : e164[" + e164_phoneNumber + "],International[" + 
					international_phoneNumber + "],national[" + national_phoneNumber + "]");
		
		/* 국가 코드와 mCountryIso설정 */
		String header = CountryCodeHeadNumberUtil.getContryPhoneNumber(mCountryIso);
		mCountryPhoneNumber = header;
		// The name and prefix arrays run in parallel, so the same index gives a country's name and
		// its dialing prefix.
		final String[] mArrayCountryName = new String[CountryCodeHeadNumberUtil.getSize()];
		final String[] mArrayCountryPhoneNumber = new String[CountryCodeHeadNumberUtil.getSize()];
		for (int i = 0; i < CountryCodeHeadNumberUtil.getSize(); i++) {
			mArrayCountryName[i] = CountryCodeHeadNumberUtil.getEnglishCountryNameForIndex(i);
			mArrayCountryPhoneNumber[i] = CountryCodeHeadNumberUtil.getEnglishCountryPhoneNumberForIndex(i);
		}
      
		if (mArrayCountryName.length > 0) {
			// getContryIndex returning -1 leaves the "no country" text in the field, and the join
			// checks reject that text.
			mCountryIndex = CountryCodeHeadNumberUtil.getContryIndex(mCountryIso);
			Log.e(TAG, "TELEPHONY : country Index[" + mCountryIndex + "]");
			if (mCountryIndex != -1) {
				textCountryCode.setText(mArrayCountryName[mCountryIndex]);
			} else {
				textCountryCode.setText(getResources().getString(R.string.no_countrycode));
			}
		} else {
			textCountryCode.setText(getResources().getString(R.string.no_countrycode));
		}
		
		Log.e(TAG, "SimpleLogin 1.~~~~~ isTelephonyServiceable() = "+checkUtil.isTelephonyServiceable());
		
		// Without telephony the phone field gets a fixed run of zeros and is locked, isWifiPhone
		// becomes true, and "phone_type" is stored as Wifi_Phone. Otherwise "phone_type" is stored
		// as Normal_Phone.
		if (!checkUtil.isTelephonyServiceable()) {
			Log.e(TAG, "SimpleLogin 2.isTelephonyServiceable() == false :: phoneNumber=00000000000,,, mCountryIso="+mCountryIso);
			phoneNumber = "00000000000";
			textPhoneNumber.setText(phoneNumber);
			textPhoneNumber.setEnabled(false);			
			isWifiPhone = true;
		    // Preferences "phone_type" 값 Wifi_Phone로 변경
		    SharedPreferences.Editor ed = mPreferences.edit();
			ed.putString("phone_type", "Wifi_Phone");
			ed.commit();
		} else {
			isWifiPhone = false;
			
			SharedPreferences.Editor ed = mPreferences.edit();
			ed.putString("phone_type", "Normal_Phone");
			ed.commit();
		}
		
		// The checkbox state is set before its listener is attached below, so this setChecked does
		// not show the Wi-Fi dialog a second time.
		if (isWifiPhone) {
			Log.e(TAG, "SimpleLogin 3. >>isWifiPhone = " + isWifiPhone);
			device_wifi.setChecked(true);
		} else {
			Log.e(TAG, "SimpleLogin 4. >>isWifiPhone = " + isWifiPhone);
			device_wifi.setChecked(false);
		}
		// Checking repeats the Wi-Fi setup from above and shows the notice. Unchecking rereads the
		// line number, cleans it the same way, unlocks the field and stores Normal_Phone. The
		// value read back from preferences is only logged.
		device_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if (isChecked) {
					isWifiPhone = true;
					// 채크 되었을때 가젯폰넘버 예외처리로 넣기
					phoneNumber = "00000000000";
					textPhoneNumber.setText(phoneNumber);
					textPhoneNumber.setEnabled(false);
					
				    // Preferences "phone_type" 값 Wifi_Phone로 변경
				    SharedPreferences.Editor ed = mPreferences.edit();
					ed.putString("phone_type", "Wifi_Phone");
					ed.commit();
					
					String phone_type = mPreferences.getString("phone_type", "Normal_Phone");	
					Log.e(TAG, "SimpleLogin 5. >>isChecked = " + isChecked + "  isWifiPhone = " + isWifiPhone + "  phone_type = " + phone_type );
					
					new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SimpleLoginActivity.this)
					.setTitle(R.string.notice_message)
					.setMessage(getResources().getString(R.string.account_noti_wifi_only))
					.setNeutralButton(R.string.OK, null).create()
					.show();
					
				} else {
					isWifiPhone = false;
					// 전화번호 가져오고					
			        // TELEPHONY_SERVICE 
			        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					phoneNumber = mTelephony.getLine1Number();
					Log.e(TAG, "phoneNumber : [" + phoneNumber);	
					
					if (phoneNumber == null || phoneNumber.equals("")) {
						textPhoneNumber.setText("");			
					} else {
						// 전화번호 '-' 문자는 삭제한다.
						/* 한국 국가 번호(+82)로 시작하는 경우에만 0 값으로 바꾼다 */
						if (phoneNumber.contains("+82")) {
							phoneNumber = phoneNumber.replace("+82", "0");
						}
						
						phoneNumber = phoneNumber.replaceAll(" ", "");
						phoneNumber = phoneNumber.replaceAll("[-+\\(\\)]", "");
						textPhoneNumber.setText(phoneNumber);
					}
				    // 채크 해제되었을때 기본Normal_Phone로 처리 넣기
					textPhoneNumber.setEnabled(true);
					
					SharedPreferences.Editor ed = mPreferences.edit();
					ed.putString("phone_type", "Normal_Phone");
					ed.commit();
					
					String phone_type = mPreferences.getString("phone_type", "Normal_Phone");
					Log.e(TAG, "SimpleLogin 6. >>isChecked = " + isChecked + "  isWifiPhone = " + isWifiPhone + "  phone_type = " + phone_type );
				}
				
			}
		  });
		
        // The country dialog preselects mCountryIndex; -1 leaves no item checked. A pick updates
        // the name, the index and the prefix together, so the index always matches
        // mCountryPhoneNumber.
        textCountryCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SimpleLoginActivity.this).setTitle(R.string.txt_countrycode)
				.setSingleChoiceItems(mArrayCountryName, mCountryIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {		
								textCountryCode.setText(mArrayCountryName[which]);
								mCountryIndex = which;
								mCountryPhoneNumber = mArrayCountryPhoneNumber[mCountryIndex];
								
								Log.e(TAG, "OnClick : country Index[" + mCountryIndex + 
										"], countryPhoneNumber[" + mArrayCountryPhoneNumber[mCountryIndex] + "]");
								dialog.dismiss();
							}
						})
						.setNeutralButton(R.string.Cancel, null).create().show();
			};
		});
        
        /* JOIN 버튼 */
    	btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Checks run in stages. Each failure shows a toast and clears checkText, and each
				// later stage runs only while checkText is still true.
				boolean checkText = true;
	         if( checkText ){  
	               //이름에 ',' '+'  ';' '|'가 들어가면 안됨
	        	  if (textuserName.getText().toString().isEmpty()) {
	        		  Toast.makeText(SimpleLoginActivity.this, getResources().getString(R.string.no_name), Toast.LENGTH_LONG).show();
	        		  checkText = false;  
	        	  } 		        	  
		          if (textuserName.getText().toString().contains(",")  ||
		        		  textuserName.getText().toString().contains("+") ||
		        		  textuserName.getText().toString().contains(";") ||
		        		  textuserName.getText().toString().contains("|")  ) {
		        		  Toast.makeText(SimpleLoginActivity.this, getResources().getString(R.string.txt_nickname_input_error), Toast.LENGTH_LONG).show();  
		        		  checkText = false;
		        	  }	          
	          }  
	         
	         if (checkText) {
	        	 if (textPhoneNumber.getText().toString().isEmpty()) {
	        		 Toast.makeText(SimpleLoginActivity.this, getResources().getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
	        		 checkText = false;
	        	 } else {	        		
	        		 // The zero and length checks depend on checkUtil.isWifiPhone(), not on the
	        		 // checkbox. For example, "0000000" strips to "" and gets a format error,
	        		 // while "1234567" has fewer than 8 digits and gets the minimum-length error.
	        		 if (!checkUtil.isWifiPhone()) {
	           			// 00000 제외
	           			String check_000_number = "";
	               		String temp_number =  textPhoneNumber.getText().toString();
	               		check_000_number = temp_number.replaceAll("0", "");
	               		check_000_number = check_000_number.trim();
	               		Log.i(TAG, "number is ["+textPhoneNumber.getText().toString()+"]");
	               		if (check_000_number.equals("")) {
	                 		       Toast.makeText(SimpleLoginActivity.this, getResources().getString(R.string.input_format_error), Toast.LENGTH_LONG).show();
	                 		       checkText = false;
	                		}
	                        // 전화번호길이가 8개 이상일 때만 등록
	              			if ( textPhoneNumber.getText().toString().length() < 8 && checkText) {
	                   			Toast.makeText(SimpleLoginActivity.this,  getResources().getString(R.string.txt_error_minimum_phonenumber), Toast.LENGTH_LONG).show();
	                   			checkText = false;
	              			}
	        		 }
	        	 }
	         } // checkText if end..... 
				
	         if (checkText) {
					Log.e(TAG, "Join : countryIndex[" + mCountryIndex + 
							"], textCountryCode[" + textCountryCode.getText().toString() + "]");
					// Rejects an empty country field, the "no country" text, or an index of -1.
					if (textCountryCode.getText().toString().isEmpty() || 			//공백
						textCountryCode.getText().toString().equals(getResources().getString(R.string.no_countrycode)) ||
						mCountryIndex == -1 ) {
						Toast.makeText(SimpleLoginActivity.this,getResources().getString(R.string.no_countrycode), Toast.LENGTH_LONG).show();
		        		checkText = false;
		        	} 
				}
	         
	         // The first valid tap sets overlap and starts the two-second timer. Further taps do
	         // nothing until the timer's onFinish, or a handler, clears the flag.
	         if (checkText && !overlap) {
				 overlap = true;  //중복실행 방지
			     timer.start();
			     // In Wi-Fi mode the user must confirm a notice first. OK goes on to
			     // ConfirmJoinInformation, and Cancel only re-enables the join button.
			     if (isWifiPhone) {
			    	 //가입하기전에 반드시 요기를 거쳐가야 하는 부분 ==>안내 팝업
			    	Bundle bundle = new Bundle();
			    	Log.e(TAG,"시작하기전  Wifi Phone Pop-up 메시지 ....");
		    		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(SimpleLoginActivity.this)
		    		.setTitle(getResources().getString(R.string.device_noti))
		    		.setMessage(getResources().getString(R.string.device_noti_wifi_only))
		    		.setNeutralButton(getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									
									// 가입하기 처리로 가야함.
									ConfirmJoinInformation();
								}
							})
							.setNegativeButton(getResources().getString(R.string.Cancel),
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog,int which) {
											                dialog.dismiss();	
											                btnJoin.setEnabled(true);
										}
									}).setCancelable(false).create().show();
			     } else {
			    	 Log.e(TAG,"정상/일반 폰 시작하기.....");
			    	 // Wifi Phone 등이 필요 없으면 그냥 보내 버린다.
			    	 ConfirmJoinInformation();
			    }
	         }
	                }
		        
	        });
		
        mBackKeyController = new BackKeyController(this);
        
 }

	/**
	 * Collects the form, disables the join button and sends event 121 with fixed pass and birthday
	 * values. mJoinStatus is set before requestEvent so ResultGate accepts the reply. The progress
	 * dialog and the sixty-second login_timer start only when requestEvent returns true.
	 */
	private void ConfirmJoinInformation() {
		String email = txtUserEmail.getText().toString();
		String phone = textPhoneNumber.getText().toString();
		String name = textuserName.getText().toString();
		
		// This local shadows the field. A null or empty prefix is sent as an empty string.
		String mCountryPhoneNumber = null;
		if (this.mCountryPhoneNumber == null || this.mCountryPhoneNumber.equals("")) {
			mCountryPhoneNumber = "";
		} else {
			mCountryPhoneNumber = this.mCountryPhoneNumber;  
		}
		Log.e(TAG, "ConfirmJoinInformation:: phone["+phone+"], countrycode["+mCountryPhoneNumber+"]");
		btnJoin.setEnabled(false);
		
		Bundle bundle = new Bundle();
		bundle.putString("email", email);
		bundle.putString("name", name);
		bundle.putString("phone", phone);
		bundle.putString("pass", "passwordnone");
		bundle.putString("birthday", "1900-01-01");
		bundle.putString("countrycode", mCountryPhoneNumber);
		bundle.putInt("event", 121);
		mJoinStatus = 121;
		mManager.setResultGate(gate);
		if (mManager.requestEvent(this, bundle)) {
			mWatiProgress.show();
			login_timer.start();
		}
	}

    @Override
    protected void onResume() { 	
    	Log.d(TAG, "::onResume");
    	// Re-registers the gate that onPause removed, so results reach this activity again after
    	// it returns to the foreground.
    	if (mManager != null) mManager.setResultGate(gate);
    	super.onResume(); 
    }
    
	@Override
	public void onBackPressed() {
		if (mBackKeyController != null) {
			mBackKeyController.back();
		} else {
			super.onBackPressed();
		}
		setDismiss(mDialog);
	}
	
	/**
	 * Closes the dialog only when it is non-null and showing, but always cancels login_timer. So
	 * every caller that ends a wait also stops the sixty-second timeout.
	 */
	private void setDismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (login_timer != null) {
			login_timer.cancel();
		}
	}

    @Override
	protected void onDestroy() {
    	Log.e(TAG, "::onDestroy()");
    	timer.cancel();
    	overlap = false; 
    	
    	setDismiss(mWatiProgress);
    	setDismiss(mDialog);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "::onPause()");
		if (mManager != null) mManager.removeResultGate();
		super.onPause();
	}
	
    /**
     * Stops the tap guard and the wait, then shows a dialog whose OK button finishes the activity.
     */
    private void netWorkError() {
    	timer.cancel();
    	overlap = false;
    	setDismiss(mWatiProgress);
    	
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.nonetwork_noti))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    dialog.dismiss();
					    finish();
				    }
				})
				.setCancelable(false)
				.create()
				.show();
    }
    
    /**
     * Sends event 115 only while the network is connected. It sets mJoinStatus to 115, which no
     * ResultGate branch matches, so late results for earlier steps are dropped.
     */
    private void sendSignOut_cmd() {
    	if( mManager.isConnectNetwork() ) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", 115);
            mJoinStatus = 115;
            mManager.requestEvent(this, bundle);           
        }
    }

	
    /**
     * The credentials are cleared right after the dialog is shown, not when OK is pressed. OK
     * finishes the activity.
     */
    private void SyncNetWorkError() {
    	setDismiss(mWatiProgress);
    	
		Log.d(TAG, "::SyncNetWorkError()");
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.login_gcm_error))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    dialog.dismiss();
					    finish();
				    }
				})
				.setCancelable(false)
				.create()
				.show();

        clear_email_password();
    }

    /**** 저장된 Id/Password 삭제 ****/
	private void clear_email_password() {
		// The preferences are fetched again before writing. The three keys are blanked rather than
		// removed.
		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("account_email", "");
		ed.putString("account_password", "");
		ed.putString("enc_key", "");
		ed.commit();
	}
    
	/**** 사용자 정보 Preferences에 저장 ****/
	private void saveAccount() { 
        String account_email = txtUserEmail.getText().toString();  
        SharedPreferences.Editor ed = mPreferences.edit(); 
        String account_password = "passwordnone";
        Log.e(TAG, "[saveAccount] email ["+account_email+"]");
        ed.putString("account_email", account_email);     
        String encryption_pw = "";
        String encryption_key = "";
        try {
            encryption_pw = GuardWatcherUtil.EncryptionPW(account_password);    

            if( (encryption_pw != null)&&(encryption_pw != "") ) {
                encryption_key = GuardWatcherUtil.getSecretKey();
                ed.putString("account_password", encryption_pw);
                ed.putString("enc_key", encryption_key);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if( ( encryption_pw == null )||(encryption_pw == "") ) {
                ed.putString("account_password", account_password);
                ed.putString("enc_key", "");
            }
        }
        // The transfer type is written in the same commit as the account fields, and the shared
        // login id is saved afterwards.
        ed.putString("transfer_type", "gcm");
        ed.commit();
		
        /*** save Sharing Login Id ***/
        GuardWatcherUtil.saveSharingLoginID(account_email);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "[onActivityResult] requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
		if (requestCode == PHONENUMBER_CHANGE) {
			if (resultCode == PHONENUMBER_CHANGE_SUCCESS) {
				if (request_Data_Request()) {
					mWatiProgress.show();
					login_timer.start();
				}
			} else {
				new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(getResources().getString(R.string.fail_login_number_diff))
						.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								clear_email_password();
								dialog.dismiss();
								btnJoin.setEnabled(true);
							}
						})
						.setCancelable(false).create().show();
			}
		}
	}
	
	/* **** Check Email Address **** */    
    private boolean checkEmailType(String data) {
        Pattern p = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
        Matcher m = p.matcher(data);
        boolean result = true;
        if(!m.matches())
            result = false;
 
        return result;  
     }
    
    /**
     * A tapped policy phrase opens its dialog only when overlap is false. A double tap therefore
     * opens one dialog, and the flag is cleared by the timer or by the dialog's OK button.
     */
    class MyClickable extends ClickableSpan {
		private int title;
		private int message;
		public MyClickable(int titleId, int msgId) {
			title = titleId;
			message = msgId;
		}
		@Override
		public void onClick(View widget) {
			if (!overlap){
					overlap = true;
					timer.start();
				    widget.invalidate();
					mDialog = createInflaterDialog(title ,message);
					mDialog.show();
			}
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
		    super.updateDrawState(ds);
		    ds.setUnderlineText(true); 
		    ds.setColor(Color.BLACK);
		}
    }
	 
	 /* onClick 이벤트가 연속해서 일어 나는 문제 해결 */	
	 private boolean overlap = false;
		
	 /**
	  * Runs 2000 ms with 1000 ms ticks. Ticks keep overlap true and onFinish clears it, so the
	  * guard lasts about two seconds unless a handler cancels it and resets the flag.
	  */
	 private CountDownTimer timer = new CountDownTimer(2000, 1000) {
	        @Override
	        public void onTick(long millisUntilFinished) {
	        	overlap = true;
	        }
	        @Override
	        public void onFinish() {
	             overlap = false;
	        }
	 };
	
	 /* Alertdialog 띄어 주기 */
	private AlertDialog createInflaterDialog(int title_id, int msg_id) {
		Log.d(TAG, "createInflaterDialog()~~~");
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.guardian_dlgview, null);

		TextView message = (TextView) view.findViewById(R.id.message);
		String strcontent = getResources().getString(msg_id);

		message.setTextSize(15);
		message.setText(strcontent);

		com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this);
		alt.setTitle(getResources().getString(title_id)).setCustomView(view)
				.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK clears overlap at once, so another policy dialog can open without
						// waiting for the timer.
						dialog.cancel();
						overlap = false;
					}
				});
		AlertDialog alert = alt.create();
		return alert;
	}

	public static int getSize() {
		// Number of language rows in AGREE_WORD_POSITION, which is 5.
		return (AGREE_WORD_POSITION.length);
	}
	
	/**** Policy 시작 Point ****/
    public static int getStartPoint(String language, int order) {
    	String result = "";

    	for(int i=0; i < AGREE_WORD_POSITION.length; i++) {
    		if( language.equals(AGREE_WORD_POSITION[i][0]) || language.toUpperCase().equals(AGREE_WORD_POSITION[i][0]) ) {
    			result = AGREE_WORD_POSITION[i][(order*2)+1];
    			break;
    		}
    	}
    	if( result.equals("") ) {
    		result = AGREE_WORD_POSITION[DEFAULT_LANGUAGE_INDEX][(order*2)+1];
    	}
    	return Integer.parseInt(result);
    }
    
	/**** Policy 끝 Point ****/
    public static int getEndPoint(String language, int order) {
    	String result = "";
    	
    	for(int i=0; i < AGREE_WORD_POSITION.length; i++) {
    		if( language.equals(AGREE_WORD_POSITION[i][0]) || language.toUpperCase().equals(AGREE_WORD_POSITION[i][0]) ) {
    			result = AGREE_WORD_POSITION[i][(order*2)+2];
    			break;
    		}
    	}
    	if( result.equals("") ) {
    		result = AGREE_WORD_POSITION[DEFAULT_LANGUAGE_INDEX][(order*2)+2];
    	}
    	return Integer.parseInt(result);
    }
		
	
    /* start timer 처리하기 */
    private CountDownTimer login_timer = new CountDownTimer(60000, 10000) {

        @Override
        public void onTick(long millisUntilFinished) {
               Log.e(TAG, "[login_timer] onTick ["+millisUntilFinished+"]" );
        }

        @Override
        public void onFinish() {
               Log.e(TAG, "[login_timer] onFinish " );
               mJoinStatus = 0; 
               setDismiss(mWatiProgress);
               btnJoin.setEnabled(true);
               Toast.makeText(SimpleLoginActivity.this,
                         getResources().getString(R.string.fail_login_server_error), Toast.LENGTH_SHORT).show();
        }
      };
      
    // ===============================================
  	//    Result Handler
  	// ===============================================      
  	class ResultGate implements ResultGateInterface {
  		public void workResult(int order, boolean result, String... data) {
  			Log.e(TAG, "[workResult] order [" + order + "], result ["+result+"], mJoinStatus[" + mJoinStatus +"]");	
  			
  			if (order == 121 && mJoinStatus == 121) {
  				if (result) {
  					requestSuccessWork_register_member_sendinfo();
  				} else {
  					requestFailWork_register_member_sendinfo(data);
  				}
  				
  			} else if (order == 105 && mJoinStatus == 105) {
  				if (result) {
  					requestSuccessWork_auth_setup();
  				} else {
  					requestFailWork_auth_setup(data);
  				}
  				
  			} else if (order == 112 && mJoinStatus == 112) {
				if (result) {
					requestSuccessWork2(data);
				} else {
					requestFailWork2(data);
				}
				
			} else if(order == 113 && mJoinStatus == 113) {
				if (result) {
					requestSuccessWork3(data);
				} else {
					requestFailWork3(data);
				}
				
			} else if(order == 114 && mJoinStatus == 114) {
				if (result) {
					requestSuccessWork4(data);
				} else {
					requestFailWork4(data);
				}
				
			} else if (order == 5 && mJoinStatus == 80) {
				if (result) {
					requestSuccessWork5(data);
				} else {
					requestFailWork5(data);
				}
			}  else if (order == 32 && mJoinStatus == 32) {
				if (result) {
					requestSuccessWork6(data);
				} else {
					requestSuccessWork5();
				}
			} else if (order == 151 && mJoinStatus == 151) {
				if (result) {
					requestSuccessChangePhoneNumber();
				} else {
					requestFailChangePhoneNumber();
				}
			} else if( (order == -255 ) && (mJoinStatus != 0 ) ) {
                netWorkError();
            } else if( (order == -254 ) && (mJoinStatus != 0 ) && (!result) ) {
            	SyncNetWorkError();
            }
  		}
  	}
  	
  	/**
  	 * Registration succeeded. The tap guard is released and event 105 is sent; the progress dialog
  	 * stays up for the rest of the chain.
  	 */
  	private void requestSuccessWork_register_member_sendinfo() {
    	timer.cancel();
    	overlap = false;
    	Bundle bundle = new Bundle();
    	bundle.putInt("event", 105);
        mJoinStatus = 105;
        mManager.requestEvent(this, bundle);   
    	mManager.setResultGate(gate);
    }
  	
    /**
     * Shared failure path for event 121. It stops the guard and the wait, re-enables join and
     * shows the registration error.
     */
    private void requestFailWork_register_member_sendinfo() {
    	Log.e(TAG, "[requestFailWork]");
		timer.cancel();
    	overlap = false;
    	setDismiss(mWatiProgress);
     	btnJoin.setEnabled(true);		
    	new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.error))
      				.setMessage(getResources().getString(R.string.fail_reg_member2))
      				.setNeutralButton(getResources().getString(R.string.OK), null)
      				.setCancelable(false)
      				.create().show();		
    }
  	
    /**
     * data must hold at least one element because data[0] is read.
     */
    private void requestFailWork_register_member_sendinfo(String[] data) {
		String detailcode = data[0]; /* authcode */
		timer.cancel();
    	overlap = false;
    	setDismiss(mWatiProgress);
		requestFailWork_register_member_sendinfo();
    }
  	
  	/**
  	 * Sends event 112 with the account email and the same fixed pass value used for joining.
  	 */
  	private void requestSuccessWork_auth_setup() { 
        String account_email = txtUserEmail.getText().toString();
        String account_password = "passwordnone";
        Bundle bundle = new Bundle();
        bundle.putString("email", account_email);
        bundle.putString("pass", account_password); 
        bundle.putInt("event", 112);
        mJoinStatus = 112;
        mManager.requestEvent(this, bundle);           
    }
  	
	/**
	 * Generic login failure: show a notice, send the sign-out request, close the wait.
	 */
	private void requestFailWork() {
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.fail_login))
				.setNeutralButton(getResources().getString(R.string.OK), null)
				.setCancelable(false).create().show();
		sendSignOut_cmd();
		setDismiss(mWatiProgress);
	}
  	
  	/**
  	 * A null code takes the generic path. Code "0310" selects the server-error text and any other
  	 * code the login-failure text, followed by sign-out and closing the wait.
  	 */
  	private void requestFailWork_auth_setup(String[] data) { 
        String detailcode = data[0];  /* authcode */
        
        btnJoin.setEnabled(true);
        if( detailcode == null ) {
        	Log.e(TAG, "OAUTH_SETUP: Fail : detail code = null");
        	requestFailWork();	
        } else {
        	String msg = "";
            if( detailcode.equals("0310") )
            	msg = getResources().getString(R.string.fail_login_server_error);
            else 
            	msg = getResources().getString(R.string.fail_login);
		    
			new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.notice_message))
					.setMessage(msg)
					.setNeutralButton(getResources().getString(R.string.OK), null)
					.setCancelable(false).create().show();		
			sendSignOut_cmd();
			setDismiss(mWatiProgress);
        }
    }
  	
	/**
	 * Sends event 151 with the stored account email, a fixed code and devicePhoneNumber. The reply
	 * reaches the 151 branch of ResultGate.
	 */
	private void SimpleChangePhoneNumber() {
		Bundle bundle = new Bundle();

		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String account_email = mPreferences.getString("account_email", "");
		
		bundle.putString("email", account_email);
		bundle.putString("code", "0000");
		bundle.putString("phoneNumber", devicePhoneNumber);
		Log.e(TAG, "Send_Random Code: email[" + account_email + "], phoneNumber["+ devicePhoneNumber + "]");
		bundle.putInt("event", 151);
		mJoinStatus = 151;
		mManager.requestEvent(this, bundle);
	}
  	
    /**
     * Stores the new number, then continues the chain with the data request and its timeout.
     */
    private void requestSuccessChangePhoneNumber() {
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("myphonenumber", devicePhoneNumber);
		Log.e(TAG, "requestSuccessChangePhoneNumber:phoneNumber["+devicePhoneNumber+"]");
		ed.commit();
		if (request_Data_Request()) {
			mWatiProgress.show();
			login_timer.start();
		}
	}
    
    /**
     * Clears the stored credentials and lets the user try joining again.
     */
    private void requestFailChangePhoneNumber() {
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.noti_fail_phonenumber_success))
				.setNeutralButton(getResources().getString(R.string.OK), null)
				.setCancelable(false).create()
				.show();
		clear_email_password();
		btnJoin.setEnabled(true);
	}
    
    /**
     * Expects the name, phone number and country code in data[0] to data[2]. They are stored, the
     * account is saved, and event 113 is sent.
     */
    private void requestSuccessWork2(String[] data) { 
        SharedPreferences.Editor ed = mPreferences.edit();
        ed.putString("myname", data[0]);
        ed.putString("myphonenumber", data[1]);
        ed.putString("mycountrycode", data[2]);
        Log.e(TAG, "requestSuccessWork2: myname["+data[0]+"], phoneNumber["+data[1]+"], countrycode["+data[2]+"]");
        ed.commit();             
        saveAccount();

        request_Data_Request();
    }

    /**
     * Sets the status before sending so ResultGate accepts the reply. Returns whether the manager
     * accepted the request.
     */
    private boolean request_Data_Request() {
        Bundle bundle = new Bundle();
        bundle.putInt("event", 113);
        mJoinStatus = 113;
        return mManager.requestEvent(this, bundle);
    }

    /**
     * Blanks the same three credential keys that clear_email_password does, before showing the
     * error and signing out.
     */
    private void requestFailWork2() {
        SharedPreferences.Editor ed = mPreferences.edit();
        ed.putString("account_email", "");
        ed.putString("account_password", "");
        ed.putString("enc_key", "");
        ed.commit();
        
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.error))
      				.setMessage(getResources().getString(R.string.fail_login_member))
      				.setNeutralButton(getResources().getString(R.string.OK), null)
      				.setCancelable(false).create()
      				.show();
        sendSignOut_cmd();
        setDismiss(mWatiProgress);
    }

    /**
     * Maps the server code to a message. Code "0306" wipes every GuardianPrefs entry, resets the
     * observer preferences and restores "gcm_key". Other codes clear only the credentials. All
     * non-null codes then sign out and close the wait.
     */
    private void requestFailWork2(String[] data){
        String detailcode = data[0];   /* authcode */

        btnJoin.setEnabled(true);
        if (detailcode == null) {
        	Log.e(TAG, "OAUTH_SIGNIN: Fail : detail code = null");
			requestFailWork2();    	
        } else {
        	String msg;
            if (detailcode.equals("0310"))
            	msg = getResources().getString(R.string.fail_login_server_error);
            else if (detailcode.equals("0306"))
            	msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);
            else if (detailcode.equals("0309"))
            	msg = getResources().getString(R.string.fail_login_info_error);
            else
            	msg = getResources().getString(R.string.fail_login_member);
			
			if (detailcode.equals("0306")) {
				new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.error))
						.setMessage(msg)
						.setNeutralButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Log.e(TAG,"::Delete Prefrence()");
										dialog.dismiss();
									}
								}).setCancelable(false).create().show();

				Log.e(TAG, "::Delete Prefrence()");

				SharedPreferences.Editor ed = mPreferences.edit();
				ed.clear();
				ed.commit();
				
				// guard_watcher_pref 초기화 처리
				GuardWatcherUtil.initObserverPref(this);

				// The clear above also removed "gcm_key", so the registration id is fetched again.
				// It is written with the same editor, which can still be used after commit.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);
				if (!regId.equals("")) {
					Log.e(TAG, "[requestFailWork2] GCM Already registered "+ regId);
					ed.putString("gcm_key", regId);
					ed.commit();
				} else {
					Log.e(TAG,	"[requestFailWork2] GCM Registrar.register is null");
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");		
				}				
			} else {
		        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
	      				.setTitle(getResources().getString(R.string.error))
	      				.setMessage(msg)
	      				.setNeutralButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
	      				public void onClick(DialogInterface dialog,	int whichButton) {
	      					dialog.dismiss();
						}})
				.setCancelable(false).create().show();
		        
		        clear_email_password();
			}
			sendSignOut_cmd();
			setDismiss(mWatiProgress);
        }
    }

    /**
     * data[0] is forwarded as "code" in event 114.
     */
    private void requestSuccessWork3(String[] data){
        Bundle bundle = new Bundle();
        bundle.putString("code", data[0]);
        bundle.putInt("event", 114);
        mJoinStatus = 114;
        mManager.requestEvent(this, bundle);        
    }

    private void requestFailWork3(){
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.error))
      				.setMessage(getResources().getString(R.string.fail_login))
      				.setNeutralButton(getResources().getString(R.string.OK), null)
      				.setCancelable(false).create().show();
        setDismiss(mWatiProgress);
        sendSignOut_cmd();
    }

    private void requestFailWork3(String[] data){
        String detailcode = data[0];  /* authcode */
        
        btnJoin.setEnabled(true);
        if( detailcode == null ) {
        	Log.e(TAG, "OAUTH_AUTHORISE: Fail : detail code = null");
        	requestFailWork();
        } else {
        	String msg = "";
            if( detailcode.equals("0310") )
            	msg = getResources().getString(R.string.fail_login_server_error);
            else 
            	msg = getResources().getString(R.string.fail_login_authorize_error);
			
	        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.error))
      				.setMessage(msg)
      				.setNeutralButton(getResources().getString(R.string.OK), null)
      				.setCancelable(false).create().show();
	        
	        clear_email_password();
	        sendSignOut_cmd();
	        setDismiss(mWatiProgress);
        }
    }

    /**
     * Final step. It stores the token when one is present, copies guardian settings to the
     * observer preferences and starts BG_LocationService. The sign-out sets status 115, and
     * mJoinStatus is then reset to 0 before finishing with RESULT_OK.
     */
    private void requestSuccessWork4(String[] data){
        SharedPreferences.Editor ed = mPreferences.edit();
        if( data[0] != null )
            ed.putString("access_token", data[0]);

        ed.commit();
        GuardWatcherUtil.copyGuardiaPrefToObserverPref(this);
        startService(new Intent(this, com.raldero.guardwatcherguardian.observer.location.BG_LocationService.class));
        
        sendSignOut_cmd();
        mJoinStatus = 0;

		setResult(RESULT_OK);
    	setDismiss(mWatiProgress);
    	finish();
    }

    private void requestFailWork4(){
        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.error))
      				.setMessage(getResources().getString(R.string.fail_login))
      				.setNeutralButton(getResources().getString(R.string.OK), null)
      				.setCancelable(false).create().show();
        setDismiss(mWatiProgress);
        sendSignOut_cmd();
    }

    /**
     * Same handling as requestFailWork3(String[]). The credentials are cleared for every non-null
     * code.
     */
    private void requestFailWork4(String[] data){
        String detailcode = data[0];  /* authcode */
        
        btnJoin.setEnabled(true);
        if( detailcode == null ) {
        	Log.e(TAG, "OAUTH_ACCESS_TOKEN: Fail : detail code = null");
        	requestFailWork();	
        } else {
        	String msg = "";
            if( detailcode.equals("0310") )
            	msg = getResources().getString(R.string.fail_login_server_error);
            else 
            	msg = getResources().getString(R.string.fail_login_authorize_error);
			
	        new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.error))
      				.setMessage(msg)
      				.setNeutralButton(getResources().getString(R.string.OK), null)
				.setCancelable(false).create().show();
	        
	        clear_email_password();
	        sendSignOut_cmd();
	        setDismiss(mWatiProgress);
        }
    }

    /**
     * Ends the screen successfully: RESULT_OK, close the wait, finish.
     */
    private void requestSuccessWork5() {
		setResult(RESULT_OK);
        setDismiss(mWatiProgress);
		finish();
    }

    /**
     * data holds the server-check flag, the essential and current versions, the notice text, the
     * update URL and an essential notice id at index 6. A null data[0] skips every check. Stored
     * settings are copied to the observer unless an early return happens.
     */
    private void requestSuccessWork5(String[] data) {
    	boolean mGoNext = true;
     	
    	setDismiss(mWatiProgress);
        if (data[0] != null) {
        	String current_version = null;
        	String update_essential_version = null;
        	String notice_msg = null;
         	String gwVersionName =  GuardWatcherUtil.getVersionName(this);
         	int[] dev_ver_int = new int[4];
         	int[] ess_ver_int = new int[4];
           	int[] cur_ver_int = new int[4];
           	
            SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
           	String pref_ess_ver = mPreferences.getString("essential_version", "");
           	String pref_curr_ver = mPreferences.getString("curr_version", "");
           	Log.e(TAG, "Version : Preference ["+pref_ess_ver+"], ["+pref_curr_ver+"]");
            
            if (data[0] != null && !data[0].equals("")) {
            	String server_check = data[0];
            	
                if (data[3] != null && !data[3].equals("")) {
                	notice_msg = data[3];
                	Log.e(TAG, "notice_msg ["+notice_msg+"]");
                }
                
                if( notice_msg == null ) {
                	notice_msg = getResources().getString(R.string.server_check_noti);
                }
    
                // When the flag is "yes", the result becomes RESULT_CANCELED, the notice (or a
                // default text) is shown, and OK finishes the activity. The method returns before
                // any version check.
                if (server_check.equals("yes")) {
                	setResult(RESULT_CANCELED);
                	Log.e(TAG, "server_check ["+server_check+"]");
    		    	   
                	new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
          				.setTitle(getResources().getString(R.string.notice))
          				.setMessage(notice_msg)
          				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
          				public void onClick(DialogInterface dialog,	int whichButton) {
          				    dialog.dismiss();
          				    finish();
          			    }})
						.setCancelable(false).create().show();
                	return;
                }
            }
            
        // Each version string is split on dots into a four-element int array, and missing parts
        // stay 0. For example, "1.2.3" becomes {1, 2, 3, 0}.
        String[] dev_ver_str = gwVersionName.split("\\.");
        for( int i=0; i<dev_ver_str.length; i++)
           	 dev_ver_int[i] = Integer.parseInt(dev_ver_str[i]);
        
            if (data[1] != null && !data[1].equals("")) {
        	 update_essential_version = data[1];
        	 String[] ess_ver_str = update_essential_version.split("\\.");
        	 for( int i=0; i<ess_ver_str.length; i++)
            	 ess_ver_int[i] = Integer.parseInt(ess_ver_str[i]);
             }
 
            if (data[2] != null && !data[2].equals("")) {
        	 current_version = data[2];
        	 String[] cur_ver_str = current_version.split("\\.");
        	 for( int i=0; i<cur_ver_str.length; i++)
            	 cur_ver_int[i] = Integer.parseInt(cur_ver_str[i]);
             }

        	Log.e(TAG, "Dev_Ver ["+gwVersionName+
        			"], Ess_Ver["+update_essential_version+
        			"], Curr_Ver["+current_version+"]");
        	
        	int check_upgrade = GuardWatcherUtil.check_version_upgrade(
        			dev_ver_int, ess_ver_int, cur_ver_int);
        	Log.e(TAG, "check_upgrade ["+check_upgrade+"]");

            /* 업데이트 URL 확인 */
            if( data[4] != null && !data[4].equals("") ) {   	
        	String update_url = data[4];
           	if( update_url != null ) {
            		// When check_version_upgrade returns 2 and a URL is present, the activity
            		// shows a non-cancelable dialog that opens the URL and finishes, and returns
            		// before the later steps.
            		if( check_upgrade == 2 ) {
            			connect_url = update_url;
			    		setResult(RESULT_CANCELED);
				    	new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
          				.setTitle(getResources().getString(R.string.update_title))
          						.setMessage(getResources().getString(R.string.essential_update_noti))
          						.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
          				public void onClick(DialogInterface dialog,	int whichButton) {										
									Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
																Uri.parse(connect_url));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
           							finish();

										}})
										.setCancelable(false).create().show();
        			return;/* 필수 업데이트 팝업 후 종료 */
    				}
            		mGoNext = true;
        } 
            }

            /* Check Essential Notice */
            String essential_notice_id = data[6]; 
            // An essential notice id sends event 32 and sets mGoNext to false. Finishing then
            // waits for requestSuccessWork6 or for the failure branch of order 32.
            if( essential_notice_id != null && !essential_notice_id.equals("") ) {
            	Bundle bundle = new Bundle();
	        	bundle.putInt("event", 32);
	        	bundle.putString("type", "notice_essential"); 
				bundle.putString("essential_notice_id", essential_notice_id);
	   	    	mJoinStatus = 32;
	    	    mManager.requestEvent(this, bundle);
	        	mGoNext = false;
           	}
          } else {
        	mGoNext = true;
          }
    	
        Log.e(TAG, "requestSuccessWork5 : mGoNext : "+mGoNext);
        //Setting value copy
        GuardWatcherUtil.copyGuardiaPrefToObserverPref(this);
        if( mGoNext ) {
        	sendSignOut_cmd();
        	requestSuccessWork5();
        }
    }

    /**
     * Sends the sign-out request first, then shows a dialog whose OK button finishes the activity.
     */
    private void requestFailWork5(){
		sendSignOut_cmd();

		Log.e(TAG, "requestFailWork5 : SYNC Fail");
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.fail_login))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
     					dialog.dismiss();
     					finish();
     					}})
					.setCancelable(false).create().show();
    }
    
    /**
     * Codes "0307", "0309" and "0101" also clear the stored credentials. Every non-null code signs
     * out, and OK finishes the activity.
     */
    private void requestFailWork5(String[] data){
        String detailcode = data[0];   /* authcode */

        if (detailcode == null) {
        	Log.e(TAG, "DATA_SYNC Fail : detail code = null");
			requestFailWork5();    	
        } else {
        	String msg;
            if (detailcode.equals("0310"))
            	msg = getResources().getString(R.string.fail_login_server_error);
            else if (detailcode.equals("0307")) {
            	msg = getResources().getString(R.string.fail_login_no_member);
            	clear_email_password();
            } else if (detailcode.equals("0306"))
            	msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);
            else if (detailcode.equals("0309"))
            {
            	msg = getResources().getString(R.string.fail_login_info_error);
            	clear_email_password();
            }
            else if (detailcode.equals("0101")) {
            	msg = getResources().getString(R.string.fail_login_no_member);
            	clear_email_password();
            }
            else
            	msg = getResources().getString(R.string.fail_login_member);
			
            sendSignOut_cmd();
			new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
      				.setTitle(getResources().getString(R.string.notice_message))
      				.setMessage(msg)
      				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
      				public void onClick(DialogInterface dialog,	int whichButton) {
									dialog.dismiss();
									finish();
									}})
				.setCancelable(false).create().show();
        }
    }
    
    /**
     * data[0] is the notice text and data[1] its numeric id; Integer.parseInt throws on a
     * non-numeric id. A new id resets the "don't show again" check. If that check is still off, a
     * popup blocks finishing until its OK button is pressed.
     */
    private void requestSuccessWork6(String[] data){
    	boolean mGoNext = true;
    	
        if( data[0] != null && data[1] != null ) {
        	String essential_notice = data[0];
        	String essential_notice_id = data[1];
        	// The text's literal backslash-n sequences are turned into real line breaks.
        	essential_notice = essential_notice.replace("\\n", "\n");
        	Log.e(TAG, "essential_notice_id : "+essential_notice_id);
        	if( essential_notice != null && !essential_notice.equals("") ) {
        		// Set None checked when different notice arrived
        		if( mPreferences.getInt("essential_notice_id", -1) != 
        				Integer.parseInt(essential_notice_id) ) {
        			SharedPreferences.Editor ed1 = mPreferences.edit();
        			ed1.putBoolean("essential_notice_check", false);
        			ed1.putInt("essential_notice_id", Integer.parseInt(essential_notice_id));
        			ed1.commit();
        		}
        		/* Show Notice Popup */
        		final SharedPreferences.Editor ed = mPreferences.edit();
                View linear = View.inflate(this, R.layout.notice_popup_window, null);
                
                CheckBox essential_check = (CheckBox)linear.findViewById(R.id.essential_notice_check);
                essential_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    	// Each toggle commits at once, so the choice is kept even though the popup
                    	// has no cancel path.
                    	ed.putBoolean("essential_notice_check", isChecked);
                    	ed.commit();
                    }
            	});
                
                TextView textNotice = (TextView)linear.findViewById(R.id.textNotice);
                textNotice.setText(essential_notice);
                
				if( !mPreferences.getBoolean("essential_notice_check", false) ) {
		            mGoNext = false;
		            
		            AlertDialog dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
		            						.setTitle(getResources().getString(R.string.notice))
		            						.setView(linear)
											.setCancelable(false).create(); 
		            dlg.show();
		            final AlertDialog fdlg = dlg;
		            
		            Button okBtn = (Button)linear.findViewById(R.id.btnOK);
		            okBtn.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
            				// OK finishes with RESULT_OK, closes the popup and then opens
            				// AdviceActivity, unless "advice_enable" has been set to false.
            				requestSuccessWork5();
			            	if (fdlg != null) {
			            		fdlg.dismiss();
			            	}
			            	
							if (mPreferences.getBoolean("advice_enable", true)) {		//Advice Enable ?
								startActivity(new Intent(mContext, AdviceActivity.class));
							}
						
			            }
			        });
        		}
        	}
        }
        
        Log.e(TAG, "requestSuccessWork6 : mGoNext : "+mGoNext);
        
        // Reached when there is no notice or the user already chose to hide it: finish straight
        // away.
        if( mGoNext ) { 
		    requestSuccessWork5();
        }
    }

}
