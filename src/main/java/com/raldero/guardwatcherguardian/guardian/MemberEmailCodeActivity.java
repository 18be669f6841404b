/*
 * Runs the guardian sign-up check in two steps: confirming an e-mail and phone number, then
 * confirming a code, before handing off to member registration. Requests go out through
 * GuardianManager.requestEvent with event 119 for the e-mail/phone step and 120 for the code step.
 * Replies arrive later through ResultGate.workResult, which routes on the same numbers and turns
 * the matching inputs and buttons on or off. The overlap flag and its two-second timer block
 * repeat presses. The static mSMSrequestStatus allows the SMS broadcast to fill in the code only
 * after step 119 has succeeded.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberEmailCodeActivity extends Activity
{
	public final static String TAG = "MemberEmailCodeActivity";
	
	/**
	 * Request and result codes for MemberEmailInputActivity, compared in onActivityResult;
	 * EMAIL_DIRECT_INPUT_CERT is passed to startActivityForResult.
	 */
	public static final int EMAIL_DIRECT_INPUT_SUCCESS = 1; 
	public static final int EMAIL_DIRECT_INPUT_FAIL = 0; 
	public static final int EMAIL_DIRECT_INPUT_CERT = 5000; 
	
	/**
	 * MEMBER_REGISTER is the request code for MemberJoinActivity; the SUCCESS/FAIL values are also
	 * what this activity hands back to its own caller through setResult.
	 */
	public static final int MEMBER_REGISTER_SUCCESS = 1; 
	public static final int MEMBER_REGISTER_FAIL = 0; 
	public static final int MEMBER_REGISTER = 3000; 
	
	private GuardianManager mManager;
	private String mEmail;
	private String mSmsNumber;
	private String mCode;
	SharedPreferences mPreferences;
	Button btnSendEmail;
	Button btnSendRandomCode;
	EditText smsNumber;
	TextView mNoti;
	EditText txtUserEmail;
	EditText txtRandomCode;
	private ResultGate gate;
	/**
	 * Static, so every instance shares it. It is true only between a successful 119 reply and the
	 * next reset (onCreate, init_sms_random_code, any failure handler, onDestroy).
	 */
	private static boolean mSMSrequestStatus = false;
	
	private int user_input_email_index = 0;
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy; a code broadcast that
	 * arrives before the e-mail step succeeds is logged and dropped.
	 */
	public BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SMS_AUTH")){
				Log.e(TAG, "[ACTION_GUARDIAN_SMS_AUTH] mSMSrequestStatus ["+mSMSrequestStatus+"]");
				if(mSMSrequestStatus){ 
					txtRandomCode.setText(intent.getStringExtra("auth_num"));
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new WindowManager.LayoutParams();
        setContentView(R.layout.guardian_memberemail);
        
        Log.e(TAG, "::onCreate()~~~");
        
        // The gate receives every requestEvent reply for this screen; onResume sets it again so
        // replies return here after another screen has been in front.
        mManager = GuardianManager.getInstance(this);
		gate = new ResultGate();
		mManager.setResultGate(gate);

		// Collect the distinct e-mail shaped account names on the device
		AccountManager mgr = AccountManager.get(this);
		Account[] member = mgr.getAccounts();
		
		final Vector<String> memberTemp = new Vector<String>();
		for (int i = 0; i < member.length; i++)
		{
			
			Account account = member[i];
			// The name is trimmed before both the check and the add, so two accounts whose names
			// differ only by spaces, or that share a name across account types, give one list
			// entry.
			if (checkEmailType(account.name.trim()) == true && memberTemp.contains(account.name.trim()) == false)
			{
				memberTemp.add(account.name.trim());
			}
		}

		// setSingleChoiceItems needs a CharSequence array; the listener captures only this array,
		// so the Vector is cleared afterwards.
		final CharSequence[] membername = new CharSequence[memberTemp.size()];
		for (int i = 0; i < membername.length; i++)
		{
			membername[i] = memberTemp.get(i);
		}

		memberTemp.removeAllElements();
		
		mSMSrequestStatus = false;
		
		mNoti = (TextView) findViewById(R.id.TextView2);
		
		txtUserEmail = (EditText) findViewById(R.id.txtEmail);
		// TYPE_NULL keeps the soft keyboard away, so the field is filled only from the account
		// dialog or from MemberEmailInputActivity.
		txtUserEmail.setInputType(InputType.TYPE_NULL);
		txtUserEmail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With no matching accounts, tapping opens the manual-entry screen, and its result
				// lands in onActivityResult.
				if (membername.length == 0) {
					requestEmainInputACertification();
					return;
				}
            	AlertDialog.Builder alt = new AlertDialog.Builder(MemberEmailCodeActivity.this);
            	alt.setTitle(R.string.joinmember_dialog_title).setSingleChoiceItems(membername, user_input_email_index, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.e(TAG, "[txtUserEmail] onClick ["+which+"], index="+user_input_email_index);
						txtUserEmail.setText(membername[which]);
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.Cancel, null).create().show();
			}
		});
		
		smsNumber = (EditText) findViewById(R.id.txtSmsPhone);
		smsNumber.setEnabled(false);
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can give null or an empty string; either case enables the field so the
		// user can type the number.
		String phoneNumber = mTelephony.getLine1Number();
		CountryCodeHeadNumberUtil ccu = new CountryCodeHeadNumberUtil();
		String header = ccu.getContryPhoneNumber(mTelephony.getNetworkCountryIso());
		if(phoneNumber!= null && !phoneNumber.isEmpty()){
			// Replace the international prefix with the local leading zero
			if(phoneNumber.contains("+" + header)){
		    	phoneNumber = phoneNumber.replace("+"+header, "0");
		    }
			smsNumber.setText(phoneNumber);
		}else{
			smsNumber.setEnabled(true);
		}
		
		txtRandomCode = (EditText) findViewById(R.id.txtcode); 
		
		btnSendEmail = (Button) findViewById(R.id.btnsendemail);
		btnSendRandomCode = (Button) findViewById(R.id.btnsendcode);
		
		btnSendEmail.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Checks run in order: e-mail, then phone, then the repeat-press guard; a blocked
				// press does nothing and shows no message.
				if (txtUserEmail.getText().toString().isEmpty())
				{
					Toast.makeText(MemberEmailCodeActivity.this, getResources().getString(R.string.no_email), Toast.LENGTH_LONG).show();
				}
				else if(smsNumber.getText().toString().isEmpty())
				{
					Toast.makeText(MemberEmailCodeActivity.this, getResources().getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
				}
				else if(overlap == false)
				{
					overlap = true;
					timer.start();	
					mEmail = txtUserEmail.getText().toString();
					mSmsNumber = smsNumber.getText().toString();
					
					Bundle bundle = new Bundle();
					bundle.putString("email", mEmail);
					bundle.putString("sms", mSmsNumber);
					// 119 is matched by ResultGate.workResult; the reply calls
					// requestSuccessWork(data) or requestFailWork(data).
					bundle.putInt("event", 119);
					mManager.requestEvent(MemberEmailCodeActivity.this, bundle);				
					
					// The e-mail step stays locked until the reply; only requestFailWork or
					// init_sms_random_code unlock it again.
					btnSendEmail.setEnabled(false);
					txtUserEmail.setEnabled(false);
				}
			}			
		});
		
		btnSendRandomCode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				
				if (txtRandomCode.getText().toString().isEmpty())
				{
					Toast.makeText(MemberEmailCodeActivity.this, getResources().getString(R.string.no_code), Toast.LENGTH_LONG).show();
				}
				else if(overlap == false)
				{
					overlap = true;
					timer.start();	
					mEmail = txtUserEmail.getText().toString();
					mCode = txtRandomCode.getText().toString();
					
					Bundle bundle = new Bundle();
					bundle.putString("email", mEmail);
					bundle.putString("code", mCode);
					// mSmsNumber is the number captured when the e-mail request was sent, not what
					// the phone field holds now.
					bundle.putString("sms", mSmsNumber);
					bundle.putInt("event", 120);
					mManager.requestEvent(MemberEmailCodeActivity.this, bundle);

					txtRandomCode.setEnabled(false);
					btnSendRandomCode.setEnabled(false);
					
				}
				
			}
			
		});
		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SMS_AUTH");
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(smsBroadcastReceiver, ifilter);
		
	}
	
	private boolean checkEmailType(String data)
	{
		boolean result = true;
		Pattern p = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

		Matcher m = p.matcher(data);
		if (!m.matches())
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Puts the screen back to before the e-mail request: e-mail step on, code step off and
	 * cleared, notice hidden, SMS autofill off.
	 */
	private void init_sms_random_code(){
		btnSendEmail.setEnabled(true);
		txtUserEmail.setEnabled(true);
		txtRandomCode.setText("");
		mNoti.setVisibility(View.GONE);
		txtRandomCode.setEnabled(false);
		btnSendRandomCode.setEnabled(false);
		mSMSrequestStatus = false;
		
	}
	
	/**
	 * Stops the guard timer and clears overlap so the manual-entry screen opens with no press lock
	 * left over.
	 */
	private void requestEmainInputACertification()
	{
		timer.cancel();
		overlap = false;
		Intent intent = new Intent(this, MemberEmailInputActivity.class);
		startActivityForResult(intent, EMAIL_DIRECT_INPUT_CERT);
	}
	
	private void requestSuccessWork()
	{
		timer.cancel();
		overlap = false;
		btnSendEmail.setEnabled(false);
		txtUserEmail.setEnabled(false);
		mSMSrequestStatus = true;
		mNoti.setVisibility(View.VISIBLE);
		
		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);			
		
	}

	/**
	 * Expects data to hold at least one element. data[0] is written straight into the code field,
	 * so the user can send it without waiting for the SMS.
	 */
	private void requestSuccessWork(String[] data)
	{
		String auth_code = data[0];
		Log.e(TAG, "[requestSuccessWork] auth code received");
		
		timer.cancel();
		overlap = false;
		btnSendEmail.setEnabled(false);
		txtUserEmail.setEnabled(false);
		mSMSrequestStatus = true;
		mNoti.setText(getResources().getString(R.string.login_send_auth_code));		
		mNoti.setVisibility(View.VISIBLE); 
		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);			
		txtRandomCode.setText(auth_code);
	}
	
	/**
	 * Unlocks only the e-mail step; the code step keeps its state, and the dialog puts mEmail in
	 * front of the server text in data[0].
	 */
	private void requestFailWork(String[] data)
	{
		btnSendEmail.setEnabled(true);
		txtUserEmail.setEnabled(true);
		mSMSrequestStatus = false;

		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(mEmail+"님은 "+data[0])
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false)
		.create()
		.show();
	}
	
	/**
	 * Reads the fields again and starts registration; overlap is cleared without restarting the
	 * timer, so the buttons respond on return.
	 */
	private void requestSuccessWork2()
	{
		Log.e(TAG, "[requestSuccessWork2] MemberJoinActivity~~~~");
		timer.cancel();
		overlap = false;
		
		mEmail = txtUserEmail.getText().toString();
		mSmsNumber = smsNumber.getText().toString();
		
		
		Intent intent = new Intent(this, MemberJoinActivity.class);
		intent.putExtra("email", mEmail);
		intent.putExtra("sms", mSmsNumber);
		startActivityForResult(intent, MEMBER_REGISTER);

	}
	 
	private void requestFailWork2()
	{
		

		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);
		mSMSrequestStatus = false;
		
		String Title = getResources().getString(R.string.no_match_code);
		String Msg = getResources().getString(R.string.no_match_auth_code);
		
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.error))
		.setMessage(Msg)
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false)
		.create()
		.show();
	}

	/**
	 * A null detail falls back to the generic mismatch dialog. "0402" and "0403" call
	 * init_sms_random_code when OK is pressed, so a new e-mail request is needed. Any other detail
	 * turns the code input back on for another try.
	 */
	private void requestFailWork2(String[] data)
	{
		String detail = data[0];
		if(detail == null){
			requestFailWork2();
			
		}else{
			com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this);
			alt.setTitle(getResources().getString(R.string.error))
			.setCancelable(false);
			
			if(detail.equals("0402")){
				String Title = getResources().getString(R.string.already_match_code);
				String Msg = getResources().getString(R.string.already_match_auth_code);
				alt.setMessage(Msg)
					.setNeutralButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener()
				{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								init_sms_random_code();
							}
				});
				
			}else if(detail.equals("0403")){
				String Title = getResources().getString(R.string.match_code_timeout);
				String Msg = getResources().getString(R.string.match_auth_code_timeout);
				alt.setMessage(Msg)
					.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
				{
							
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						init_sms_random_code();
					}
				});
				
			}else{
				String Title = getResources().getString(R.string.no_match_code);
				String Msg = getResources().getString(R.string.no_match_auth_code);
				alt.setMessage(Msg).setNeutralButton(getResources().getString(R.string.OK), null);
				txtRandomCode.setEnabled(true);
				btnSendRandomCode.setEnabled(true);

			}
			AlertDialog alert = alt.create();
			alert.show();
		}
		
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(TAG, "[onActivityResult] requestCode [" + requestCode + "], resultCode [" + resultCode + "]");
		// A join success that carries join_email passes it to the caller as
		// MEMBER_REGISTER_SUCCESS; a success without it is reported as MEMBER_REGISTER_FAIL. Both
		// cases finish, and any other join result resets to the e-mail step.
		if (requestCode == MEMBER_REGISTER)
		{
			if (resultCode == MEMBER_REGISTER_SUCCESS)
			{
				String join_email = null;
				Intent email_intent = new Intent();
				if(data != null){
					join_email = data.getStringExtra("join_email");
				}
				Log.e(TAG, "[onActivityResult] MEMBER_REGISTER_SUCCESS, email ["+join_email+"]");
				
				if(join_email != null){
					email_intent.putExtra("join_email", join_email);
					setResult(MEMBER_REGISTER_SUCCESS, email_intent);
				}else{
					setResult(MEMBER_REGISTER_FAIL, null);
				}
				finish();
			}
			else
			{
				init_sms_random_code();
			}
		}else if (requestCode == EMAIL_DIRECT_INPUT_CERT)
		{
			// A direct-input success with no join_email clears the field; other result codes leave
			// it as it was.
			if (resultCode == EMAIL_DIRECT_INPUT_SUCCESS)
			{
				String join_email = null;
				if(data != null){
					join_email = data.getStringExtra("join_email");
				}
				Log.e(TAG, "[onActivityResult] EMAIL_DIRECT_INPUT_SUCCESS, email ["+join_email+"]");
				
				if(join_email != null){
					txtUserEmail.setText(join_email);
				}else{
					txtUserEmail.setText("");
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Going back always reports MEMBER_REGISTER_FAIL to the caller, whatever step has been
		// reached.
		setResult(MEMBER_REGISTER_FAIL, null);
		finish();
	}
	
	@Override
	protected void onResume()
	{
		Log.d(TAG, "::onResume()");
		
		// mManager is first set in onCreate, which runs before onResume, so this puts the gate
		// back after the activity is brought to the front again.
		if(mManager != null){
			mManager.setResultGate(gate);
		}
		super.onResume();
	}

	// Blocks repeated button presses for two seconds
	private CountDownTimer timer = new CountDownTimer(2000, 1000) {
		
		public void onTick(long millisUntilFinished){
			overlap = true;
		}
		
		public void onFinish(){
			overlap = false;
		}
	};
	/**
	 * Shared by both buttons, so a press on either blocks the other until the timer ends or a
	 * reply arrives.
	 */
	private boolean overlap = false;
	
	@Override
	protected void onDestroy()
	{
		timer.cancel();
		overlap = false;
		mSMSrequestStatus = false;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; nulling the field in both paths stops a second attempt.
		try{
			if(smsBroadcastReceiver != null){
				unregisterReceiver(smsBroadcastReceiver);
				smsBroadcastReceiver = null;
			}
		} catch (Exception e)
		{
			smsBroadcastReceiver = null;
		}
		super.onDestroy();
	}
	/**
	 * OK finishes without calling setResult, so the caller gets Activity.RESULT_CANCELED, which is
	 * 0, the same value as MEMBER_REGISTER_FAIL.
	 */
	private void netWorkError()
	{
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
 		.setTitle(getResources().getString(R.string.notice_message))
 		.setMessage(getResources().getString(R.string.nonetwork_noti))
 		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
 		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				finish();
			}
		})
 		.setCancelable(false)
 		.create()
 		.show();
	}
	/**
	 * Routes replies by order: 119 goes to the e-mail step handlers, 120 to the code step
	 * handlers, and -255 to the network-error dialog; any other order is only logged. data is
	 * passed on unchanged.
	 */
	class ResultGate implements ResultGateInterface
	{

		@Override
		public void workResult(int order, boolean result, String... data)
		{
			Log.e(TAG, "[workResult] order [" + order + "], result [" + result+"]");			
			if(order == 119){
				if(result == true){
					requestSuccessWork(data);
				}else{
					requestFailWork(data);
				}
			}else if(order == 120){
				if(result == true){
					requestSuccessWork2();  
				}else{
					requestFailWork2(data);
				}
			}else if (order == -255){
				netWorkError();
			}
		}
	}
}
