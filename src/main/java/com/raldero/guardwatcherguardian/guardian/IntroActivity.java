/*
 * Runs the app's startup sequence: it checks for a Google account, Play Services and
 * serviceability, then sets up logging, the GuardianManager result gate and GCM registration,
 * shows a loading animation and starts a chain of server requests. Each request is a Bundle with
 * an "event" code passed to mManager.requestEvent, and each reply comes back later to
 * ResultGate.workResult, which acts on it only when it matches mIntroStatus, the step currently
 * awaited. The chain runs version check (259), then initIntro, optional app-password entry, OAuth
 * setup (105), member info (112), an optional phone-number update (151), data sync (5) and an
 * optional essential notice (32), ending at ViewPagerMainActivity. Failures show a dialog that
 * finishes the activity, often after a sign-out request (115) and sometimes after clearing stored
 * credentials. All steps share the "GuardianPrefs" preferences.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.BackKeyController;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.observer.observer.AlarmMainManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.CheckServiceableUtil;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntroActivity extends Activity {
	public static final String TAG = "IntroActivity";
	/**
	 * Passed to GCMRegistrar.register only when no registration id has been stored for this device
	 * yet.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Set in onCreate and used later by CheckServiceableUtil, the database managers and the
	 * AdviceActivity intent, so it is null if onCreate never ran.
	 */
	public Context mContext;

	private AnimationDrawable mAni;
	/**
	 * Created only on the full onCreate path; onResume hands it to mManager again and onDestroy
	 * removes it.
	 */
	private ResultGate gate;
	private GuardianManager mManager;

	private SharedPreferences mPreferences;

	/**
	 * Set just before an update dialog is shown, because its click handler reads this field rather
	 * than a local copy of the URL.
	 */
	private String connect_url = null;
	/**
	 * Stays null when onCreate stops early at a dialog, in which case onBackPressed falls back to
	 * the default behaviour.
	 */
	private BackKeyController mBackKeyController;

	/**
	 * Code of the reply the screen is waiting for; 0 means nothing pending. Each request method
	 * sets it before calling requestEvent, and workResult drops replies whose order does not fit
	 * it, so late replies from an earlier step are ignored.
	 */
	private int mIntroStatus = 0;

	/**
	 * Static, so the values survive a new instance of this activity; filled by requestSuccessWork2
	 * and read when the phone number is sent and saved.
	 */
	private static String mCountryIso = "";
	private static String mCountryPhoneNumber = "";


	private static final boolean IS_BETA = false;

	private static final boolean EXPIRE_ENABLE = false;
	/**
	 * Parsed by checkExpireData with the same yyyy-MM-dd pattern, so the two strings must keep
	 * that format.
	 */
	private static final String EXPIRE_DATE = "2013-08-31";

	private static final boolean PHONENUMBER_CHANGE_ENABLE = true;
	/**
	 * Request code compared in onActivityResult; the result codes below tell success from failure
	 * of that screen.
	 */
	private static final int PHONENUMBER_CHANGE = 4000;
	public static final int PHONENUMBER_CHANGE_SUCCESS = 1;
	public static final int PHONENUMBER_CHANGE_FAIL = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guardian_intro);

		mContext = this;
		// Registered before any other setup so later helpers that need the observer context find
		// it.
		GuardWatcherUtil.setMyObserverContext(mContext);
		
		
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		
		// Without any Google account the activity only shows a dialog and finishes; mManager, gate
		// and the back-key controller stay null.
		if (accounts.length == 0) {
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.notice_message))
			.setMessage(getResources().getString(R.string.noti_google_account_error))
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
					IntroActivity.this.finish();
				}
			}).setCancelable(false).create().show();
			
		}else if(checkGooglePlayServices() == ConnectionResult.SUCCESS)
		{
			CheckServiceableUtil checkUtil = new CheckServiceableUtil
					(IntroActivity.this);
			
			Log.e("devlog", "IntroActivity 1. checkUtil.isServiceable() = "+checkUtil.isServiceable());

 // When the device is not serviceable the dialog shows the reason reported by CheckServiceableUtil
 // and the activity finishes on OK.
 if (checkUtil.isServiceable()==false )
			{

				new AlertDialog.Builder(IntroActivity.this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(checkUtil.getServiceFailReason())
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						IntroActivity.this.finish();
					}

				}).setCancelable(false).create().show();
			}


			else
			{

				// Debug logging is switched by a flag in a separate preferences file, read on each
				// start of this screen.
				SharedPreferences pref_debug = getSharedPreferences("GuardianDebugPref", Context.MODE_PRIVATE);
				boolean debug_log = pref_debug.getBoolean("debug_log_mode", false);

				Log.d(TAG, "onCreate() : debug_log "+ debug_log);
				if(debug_log){
					Log.setEnableLog(true);
				}
				else{
					Log.setEnableLog(false);
				}

				mIntroStatus = 0;
				mBackKeyController = new BackKeyController(this);

				GuardianManager.initInstance();
				mManager = GuardianManager.getInstance(this);
				gate = new ResultGate();

				// The gate must be attached before initloadingbar starts the request chain,
				// otherwise the first replies would have no receiver here.
				mManager.setResultGate(gate);
				mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);

				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				String regId = GCMRegistrar.getRegistrationId(this);

				// An empty id means no GCM registration is stored yet, so registration is started;
				// otherwise the existing id is cached under "gcm_key".
				if (regId.equals("")) {
					GCMRegistrar.register(this, SENDER_ID);
					Log.e(TAG, "GCM Registrar.register " + regId);
				} else {
					Log.e(TAG, "GCM Already registered " + regId);

					SharedPreferences.Editor ed = mPreferences.edit();
					ed.putString("gcm_key", regId);
					ed.commit();
				}

				// Starts the animation and, after a short delay, the version check that begins the
				// request chain.
				initloadingbar();
				((GuardWatcherApp) getApplicationContext()).stopKillTimer();
			}
		}
	}

	protected void onResume() {
		Log.e(TAG, "::onResume()");
		// mManager is null when onCreate stopped at one of its dialogs; otherwise this activity's
		// gate is re-attached each time the activity returns to the foreground.
		if (mManager != null) {
			mManager.setResultGate(gate);
		}
		super.onResume();
	}

	
	final static int REQUEST_CODE = 1122;
	/**
	 * Returns the Play Services status and, when it is not SUCCESS, shows the library's error
	 * dialog with REQUEST_CODE; onCreate continues setup only on SUCCESS.
	 */
	public int checkGooglePlayServices(){
    	
    	  int status = 
    	    GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

    	  if(status!= ConnectionResult.SUCCESS) {
    	      GooglePlayServicesUtil.getErrorDialog(status, this, 
    	          REQUEST_CODE).show();
    	  }
    	  return status;
    	}
	

	


	/**
	 * Binds the loading image to the intro_progress animation and schedules two kinds of handler
	 * messages: six start messages from a background thread and one network check 500 ms later.
	 */
	private void initloadingbar() {
		ImageView loadingView = (ImageView) findViewById(R.id.main_intro_loading);
		loadingView.setBackgroundResource(R.drawable.intro_progress);
		mAni = (AnimationDrawable) loadingView.getBackground();

		// The thread only posts messages; the animation itself is started by the handler on the
		// thread that created it, which is the main thread here.
		Thread loadingThread = new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < 6; i++) {
					handler.sendMessage(handler.obtainMessage(0));
				}
			}
		});

		loadingThread.start();
		// Message 1 runs the network check and the first server request about half a second after
		// the animation begins.
		handler.sendMessageDelayed(handler.obtainMessage(1), 500);
	}

	/**
	 * Created as a field initializer, so it is bound to the main thread's looper and can touch
	 * views and show dialogs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			// start the loading animation
			case 0:
				mAni.start();
				break;
			// check the network, then request the version info
			case 1:

				// With a network the chain starts with the version check (259); without one a
				// dialog ends the activity.
				if (mManager.isConnectNetwork()) {
					Log.e(TAG, "Call SYNC Version Check ~~");
					requestSyncVersionCheck();
				} else {
					Log.e(TAG, "No Network connection ~~");

					new AlertDialog.Builder(IntroActivity.this)
							.setTitle(getResources().getString(R.string.notice_message))
							.setMessage(getResources().getString(R.string.nonetwork_noti))
							.setCancelable(false)
							.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									finish();
								}
							}).create().show();
				}

				break;
			}
		}
	};

	/**
	 * Normalised number read from the SIM in requestSuccessWork2; stays null when the device
	 * reports no number.
	 */
	String devicePhoneNumber = null;

	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed");
		if (mBackKeyController != null) {
			// The controller decides what a back press does while the intro runs; the default only
			// applies when setup stopped early.
			mBackKeyController.back();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "::onDestroy()");
		// Resetting the status makes ResultGate ignore any reply, including a network error, that
		// arrives during teardown.
		mIntroStatus = 0;

		if (mManager != null) {
			mManager.removeResultGate();
		}


		super.onDestroy();
	}

	/**
	 * Receives replies from GuardianManager and routes each to a success or failure handler
	 * depending on the result flag.
	 */
	class ResultGate implements ResultGateInterface {

		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.e(TAG, "[workResult] order [" + order + "], result [" + result + "], mIntroStatus[" + mIntroStatus + "]");
			// OAuth setup
			if (order == 105 && mIntroStatus == 105) {

				if (result) {
					requestSuccessWork();

				} else {
					requestFailWork(data);
				}
			// member info
			} else if (order == 112 && mIntroStatus == 112) {
				if (result) {
					requestSuccessWork2(data);
				} else {
					requestFailWork2(data);
				}
			// member info (phone number) update
			} else if (order == 151 && mIntroStatus == 151) {
				if (result) {
					requestSuccessChangePhoneNumber();
				} else {
					requestFailChangePhoneNumber();
				}
			// data sync
			} else if (order == 5 && mIntroStatus == 80) {
				if (result) {
					requestSuccessWork5(data);
				} else {
					requestFailWork5(data);
				}
			// sync version info
			} else if (order == 259
					&& mIntroStatus == 259) {
				if (result) {
					requestSuccessWorkVersion(data);
				} else {
					requestFailWork();
				}
			// essential notice
			} else if (order == 32 && mIntroStatus == 32) {
				// A failed essential-notice request is not treated as an error: the notice is
				// skipped and the main screen opens.
				if (result) {
					requestSuccessWork6(data);
				} else {
					requestSuccessWork5();
				}
			// network error
			} else if (order == -255 && mIntroStatus != 0) {
				netWorkError();
			}
		}
	}

	/**
	 * Reads the stored account and password, then requests member info (112). If an encryption key
	 * is stored, the password is decrypted with it and the stored value is used as is when
	 * decryption fails or returns empty. Without a key, the stored value is treated as plain text,
	 * encrypted and written back with a new key.
	 */
	private void requestSuccessWork() {
		SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String account_email = mPreferences.getString("account_email", "");
		String account_password = "";
		String encryption_pw = mPreferences.getString("account_password", "");
		String encryption_key = mPreferences.getString("enc_key", "");

		if (encryption_key != null && !encryption_key.equals("")) {
			try {
				account_password = GuardWatcherUtil.DecryptionPW(encryption_pw, encryption_key);

				// Empty or null decryption output falls back to the stored string, so a request is
				// still sent with some password.
				if (account_password == null || account_password.equals("")) {
					account_password = mPreferences.getString("account_password", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				account_password = mPreferences.getString("account_password", "");
			} finally {
				if (account_password == null || account_password.equals("")) {
					account_password = mPreferences.getString("account_password", "");
				}
			}
		} else {
			// No key means the stored password is plain text; it is sent as is and stored
			// encrypted for next time.
			account_password = mPreferences.getString("account_password", "");

			SharedPreferences.Editor ed = mPreferences.edit();
			try {
				encryption_pw = GuardWatcherUtil.EncryptionPW(account_password);
				if (encryption_pw != null && !encryption_pw.equals("")) {
					encryption_key = GuardWatcherUtil.getSecretKey();
					ed.putString("account_password", encryption_pw);
					ed.putString("enc_key", encryption_key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If encryption produced nothing, the plain password is kept and the key is
				// cleared, so the next start takes the plain-text branch again.
				if (encryption_pw == null || encryption_pw.equals("")) {
					ed.putString("account_password", account_password);
					ed.putString("enc_key", "");
				}
				ed.commit();
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString("email", account_email);
		bundle.putString("pass", account_password);
		bundle.putInt("event", 112);

		// The status is set before the request so the reply, even if it arrives at once, passes
		// the check in workResult.
		mIntroStatus = 112;
		mManager.requestEvent(this, bundle);
	}

	/**
	 * Shared failure path for the version check and for failures that carry no detail code: a
	 * login-failure dialog that finishes the activity, plus a sign-out request.
	 */
	private void requestFailWork() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.fail_login))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();


						IntroActivity.this.finish();
					}
				}).setCancelable(false).create().show();

		sendSignOut_cmd();
	}

	/**
	 * data[0] is the server detail code; "0310" selects the server-error text and any other
	 * non-null code the generic login failure.
	 */
	private void requestFailWork(String[] data) {
		String detailcode = data[0];
		if (detailcode == null) {
			Log.e(TAG, "OAUTH_SETUP: Fail : detail code = null");
			requestFailWork();
		} else {
			String msg;
			if (detailcode.equals("0310")) {
				msg = getResources().getString(R.string.fail_login_server_error);
			} else {
				msg = getResources().getString(R.string.fail_login);
			}

			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.notice_message))
					.setMessage(msg)
					.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();


							IntroActivity.this.finish();
						}
					}).setCancelable(false).create().show();

			sendSignOut_cmd();
		}
	}
	/**
	 * Sends the device number and country code with the fixed code "0000" as a member-info update
	 * (151); the reply is handled by requestSuccessChangePhoneNumber or
	 * requestFailChangePhoneNumber.
	 */
	private void SimpleChangePhoneNumber() {
		Bundle bundle = new Bundle();
		// Reloaded here because the dialog that calls this method may run after other methods have
		// replaced mPreferences.
		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String account_email = mPreferences.getString("account_email", "");

		bundle.putString("email", account_email);
		bundle.putString("code", "0000");
		bundle.putString("phoneNumber", devicePhoneNumber);
		bundle.putString("countrycode", mCountryPhoneNumber);

		Log.e(TAG, "Send_Random Code: email[" + account_email + "], phoneNumber["+ devicePhoneNumber + "], countrycode["+ mCountryPhoneNumber + "]");

		bundle.putInt("event", 151);

		mIntroStatus = 151;
		mManager.requestEvent(this, bundle);
	}

	/**
	 * Saves the number just accepted by the server so the next start sees no difference, then
	 * continues with the data sync.
	 */
	private void requestSuccessChangePhoneNumber() {
		SharedPreferences.Editor ed = mPreferences.edit();

		ed.putString("myphonenumber", devicePhoneNumber);
		ed.putString("mycountrycode", mCountryPhoneNumber);

		Log.e(TAG, "requestSuccessChangePhoneNumber:phoneNumber["+ devicePhoneNumber + "], countrycode["+ mCountryPhoneNumber + "]");
		ed.commit();

		request_Data_Request();
	}

	/**
	 * On failure the credentials are cleared both immediately and again on OK, the user is signed
	 * out and sent to the main screen rather than simply closed.
	 */
	private void requestFailChangePhoneNumber() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.noti_fail_phonenumber_success))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						clear_email_password();

						sendSignOut_cmd();
						Intent intent = new Intent(IntroActivity.this, ViewPagerMainActivity.class);
						startActivity(intent);

						IntroActivity.this.finish();
					}
				}).setCancelable(false).create().show();

		clear_email_password();
	}

	/**
	 * Stores the member's name, number and country code from the server (data[0], data[1],
	 * data[2]), then compares the stored number with the SIM number to decide whether the number
	 * must be updated before the data sync.
	 */
	private void requestSuccessWork2(String[] data) {
		SharedPreferences.Editor ed = mPreferences.edit();
		String tmp_phoneNumber;
		tmp_phoneNumber = data[1];
		// Spaces are removed so the stored number compares equal to the normalised SIM number.
		if (tmp_phoneNumber != null)
			tmp_phoneNumber = tmp_phoneNumber.replaceAll(" ", "");
		else
			tmp_phoneNumber = "";

		ed.putString("myname", data[0]);
		ed.putString("myphonenumber", tmp_phoneNumber);
		ed.putString("mycountrycode", data[2]);

		Log.e(TAG, "requestSuccessWork2: myname["+ data[0] + "], phoneNumber["+ data[1] + "], countrycode["+ data[2] + "]");
		ed.commit();

		devicePhoneNumber = null;
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String tmp_number = null;

		// getLine1Number can be null or blank on devices without a readable number, in which case
		// devicePhoneNumber stays null.
		tmp_number = mTelephonyMgr.getLine1Number();
		mCountryIso = mTelephonyMgr.getNetworkCountryIso();
		mCountryPhoneNumber = CountryCodeHeadNumberUtil.getContryPhoneNumber(mCountryIso);
		Log.e(TAG, "TELEPHONY : getLine1Number()[" + tmp_number + "]"	+ ",ISO[" + mCountryIso + "],mCountryPhoneNumber["+ mCountryPhoneNumber + "]");

		if (tmp_number != null && !tmp_number.trim().equals("")) {
			// Numbers in country code 82 get the international prefix replaced by a leading zero,
			// e.g. "+821012345678" becomes "01012345678"; other numbers lose spaces, dashes, plus
			// signs and parentheses, e.g. "+1 (555) 123-4567" becomes "15551234567".
			if (mCountryPhoneNumber.equals("82") && tmp_number.contains("+82")) {
				tmp_number = tmp_number.replace("+82", "0");
			} else {
				tmp_number = tmp_number.replaceAll(" ", "").replaceAll("[-+\\(\\)]", "");
				Log.e(TAG, "TELEPHONY(After replace : [" + tmp_number + "]");
			}
			devicePhoneNumber = tmp_number;
		}
		
		String phonenumber = mPreferences.getString("myphonenumber", "");
		CheckServiceableUtil checkUtil = new CheckServiceableUtil(mContext);

		Log.e(TAG, "requestSuccessWork2 : number[" + phonenumber+ "],devicenum[" + devicePhoneNumber + "]");
		// No SIM number means nothing to compare, so the data sync starts directly; equal numbers
		// do the same.
		if (devicePhoneNumber == null) {
			request_Data_Request();
		} else if (!devicePhoneNumber.equals(phonenumber)) {
			// On a Wi-Fi phone whose stored number is the all-zero placeholder, the SIM number is
			// ignored and the sync goes ahead.
			if(checkUtil.isWifiPhone()
					&& phonenumber.equals("00000000000")){
				Log.e("devlog", "requestSuccessWork2() : USIM 번호 무시... number[" + phonenumber+ "],devicenum[" + devicePhoneNumber + "]");
				request_Data_Request();
			}
			else{
				Bundle bundle = new Bundle();
				Log.e(TAG, "requestSuccessWork2 : number change gogo~~~");

				// OK sends the update (151); Cancel clears the credentials, signs out and opens
				// the main screen without logging in.
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(	String.format(getResources().getString(R.string.phonenumber_diff_noti),	phonenumber, devicePhoneNumber))
						.setNeutralButton(getResources().getString(R.string.OK),	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
								SimpleChangePhoneNumber();
							}
						})
						.setNegativeButton(getResources().getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();
										clear_email_password();

										sendSignOut_cmd();
										Intent intent = new Intent(IntroActivity.this, ViewPagerMainActivity.class);
										startActivity(intent);

										IntroActivity.this.finish();
									}
								}).setCancelable(false).create().show();
			}
		} else {
			request_Data_Request();
		}
	}

	/**
	 * Marks that a data sync is needed, sets the status to 80 and sends the sync request (event
	 * 5); returns whether requestEvent accepted it, which the callers here do not check.
	 */
	private boolean request_Data_Request() {
		boolean req_result = false;

		mIntroStatus = 80;

		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		Editor ed = mPreferences.edit();
		ed.putString("data_sync_need", "data_sync_need");
		ed.commit();

		// The data sync (5) answers in requestSuccessWork5(data): the essential notice, then the main screen.
		Bundle bundle = new Bundle();
		bundle.putInt("event", 5);
		req_result = mManager.requestEvent(this, bundle);
		return req_result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "[onActivityResult] requestCode [" + requestCode	+ "], resultCode [" + resultCode + "]");

		// Only the phone-number change screen is handled: success continues with the data sync,
		// anything else shows a dialog, finishes and signs out.
		if (requestCode == PHONENUMBER_CHANGE) {
			if (resultCode == PHONENUMBER_CHANGE_SUCCESS) {
				request_Data_Request();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(getResources().getString(R.string.fail_login_number_diff))
						.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								IntroActivity.this.finish();
							}
						}).setCancelable(false).create().show();

				sendSignOut_cmd();

			}
		}
	}

	/**
	 * Member-info failure without a detail code: on OK all GuardianPrefs entries are cleared and
	 * the observer preferences re-initialised before finishing.
	 */
	private void requestFailWork2() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.fail_login_member))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.e(TAG, "::Delete Prefrence()");

						Editor ed = mPreferences.edit();
						ed.clear();
						ed.commit();
						GuardWatcherUtil.initObserverPref(IntroActivity.this);

						dialog.dismiss();


						IntroActivity.this.finish();
					}
				}).setCancelable(false).create().show();

		sendSignOut_cmd();
	}

	/**
	 * data[0] picks the message text; the code then decides the cleanup. "0306" and "0307" wipe
	 * preferences and the local safezone, alarm and member data, "0310" only finishes, and other
	 * codes clear the credentials and open the main screen.
	 */
	private void requestFailWork2(String[] data) {
		String detailcode = data[0];

		if (detailcode == null) {
			Log.e(TAG, "OAUTH_SIGNIN: Fail : detail code = null");
			requestFailWork2();
		} else {
			String msg;

			if (detailcode.equals("0310")) {
				msg = getResources().getString(R.string.fail_login_server_error);
			} else if (detailcode.equals("0307")) {
				msg = getResources().getString(R.string.fail_login_no_member);
			} else if (detailcode.equals("0306")) {
				msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);
			} else if (detailcode.equals("0309")) {
				msg = getResources().getString(R.string.fail_login_info_error);
			} else {
				msg = getResources().getString(R.string.fail_login_member);
			}

			// For these two codes the local wipe happens at once, before the user presses OK.
			if (detailcode.equals("0306") || detailcode.equals("0307")) {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(msg)
						.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								IntroActivity.this.finish();
							}
						}).setCancelable(false).create().show();

				Log.e(TAG, "::Delete Prefrence()");

				Editor ed = mPreferences.edit();
				ed.clear();
				ed.commit();
				GuardWatcherUtil.initObserverPref(IntroActivity.this);

				// Local databases are removed together with the preferences so no data of the old
				// account remains.
				SafezoneManager mSafezoneManager = new SafezoneManager(mContext);
				mSafezoneManager.deleteSafezoneDB();

				AlarmMainManager mAlarmManager = new AlarmMainManager(mContext);
				mAlarmManager.deleteAlarmMainDB();

				GuardianMemberManager.getInstance(mContext).deleteAll(mContext);

			} else if (detailcode.equals("0310")) {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(msg)
						.setNeutralButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();


										IntroActivity.this.finish();
									}
								}).setCancelable(false).create().show();

			} else {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(msg)
						.setNeutralButton(getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();

										Intent intent = new Intent(IntroActivity.this,	ViewPagerMainActivity.class);
										startActivity(intent);

										IntroActivity.this.finish();
									}
								}).setCancelable(false).create().show();

				clear_email_password();
			}
			// A sign-out is sent on every branch that has a detail code.
			sendSignOut_cmd();
		}
	}

	/**
	 * Last step of the chain on success: opens the main screen and closes the intro.
	 */
	private void requestSuccessWork5() {
		Log.e(TAG, "requestSuccessWork5 : Call : ViewPagerMainActivity~~~");
		Intent intent = new Intent(this, ViewPagerMainActivity.class);
		startActivity(intent);
		IntroActivity.this.finish();
	}

	/**
	 * Handles the data-sync reply, whose array holds the server-check flag (0), essential and
	 * current versions (1, 2), a notice text (3), an update URL (4) and an essential notice id
	 * (6). A null data[0] goes straight to the main screen; otherwise maintenance, a forced update
	 * or an essential notice can stop or redirect the chain.
	 */
	private void requestSuccessWork5(String[] data) {
		boolean mGoNext = true;
		

		if (data[0] == null) {
			mGoNext = true;
		} else {

			String essential_version = null;
			String current_version = null;
			String server_check = null;
			String notice_msg = null;
			String update_url = null;
			String msg;
			int dev_ver_int[] = new int[4];
			int ess_ver_int[] = new int[4];
			int cur_ver_int[] = new int[4];
			String dev_ver = GuardWatcherUtil.getVersionName(this);

			SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			if (data[0] != null && !data[0].equals("")) {
				server_check = data[0];

				if (data[3] != null && !data[3].equals("")) {
					notice_msg = data[3];
					Log.e(TAG, "notice_msg [" + notice_msg + "]");
				}

				if (notice_msg == null) {
					msg = getResources().getString(R.string.server_check_noti);
				} else {
					msg = notice_msg;
				}

				// Server check "yes" means maintenance: the dialog shows the server's notice, or a
				// default text when none came, and the chain stops.
				if (server_check.equals("yes")) {
					Log.e(TAG, "server_check [" + server_check + "]");
					new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.notice))
							.setMessage(msg)
							.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();

									IntroActivity.this.finish();
								}
							}).setCancelable(false).create()
							.show();

					return;
				}
			}

			// Version strings are split on dots into four-slot arrays, with missing parts left 0,
			// e.g. "1.2.3" becomes {1, 2, 3, 0}; an empty essential or current version leaves its
			// array all zero.
			String[] tempstr = dev_ver.split("\\.");
			for (int i = 0; i < tempstr.length; i++) {
				dev_ver_int[i] = Integer.parseInt(tempstr[i]);
			}

			if (data[1] != null && !data[1].equals("")) {
				essential_version = data[1];
				tempstr = essential_version.split("\\.");
				for (int i = 0; i < tempstr.length; i++) {
					ess_ver_int[i] = Integer.parseInt(tempstr[i]);
				}
			}

			if (data[2] != null && !data[2].equals("")) {
				current_version = data[2];
				tempstr = current_version.split("\\.");
				for (int i = 0; i < tempstr.length; i++) {
					cur_ver_int[i] = Integer.parseInt(tempstr[i]);
				}
			}
			Log.e(TAG, "Dev_Ver [" + dev_ver + "], Ess_Ver[" + essential_version+ "], Curr_Ver[" + current_version + "]");

			int check_upgrade = GuardWatcherUtil.check_version_upgrade(
					dev_ver_int, ess_ver_int, cur_ver_int);

			// A required update is only acted on when the server sent an update URL; the OK button
			// opens that URL and finishes.
			if (data[4] != null && !data[4].equals("")) {
				update_url = data[4];

				if (update_url != null) {
					// 2: essential upgrade needed
					if (check_upgrade == 2) {
						msg = getResources().getString(R.string.essential_update_noti);
						connect_url = update_url;

						new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.update_title))
								.setMessage(msg)
								.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int whichButton) {
										Intent intent = new Intent("android.intent.action.VIEW",	Uri.parse(connect_url));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										IntroActivity.this.finish();
									}
								}).setCancelable(false).create().show();

						return;
					}
				}
			}

			// A non-empty notice id sends the essential-notice request (32) and suppresses the
			// direct move to the main screen; the reply continues in requestSuccessWork6.
			String essential_notice_id = data[6];

			if (essential_notice_id != null && !essential_notice_id.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putInt("event", 32);
				bundle.putString("type", "notice_essential");
				bundle.putString("essential_notice_id", essential_notice_id);

				mIntroStatus = 32;
				mManager.requestEvent(this, bundle);
				mGoNext = false;
			}
		}
		Log.e(TAG, "requestSuccessWork5 : mGoNext : " + mGoNext);
		// The guardian preferences are copied to the observer side on every path that reaches
		// here, whether or not a notice follows.
		GuardWatcherUtil.copyGuardiaPrefToObserverPref(this);

		if (mGoNext) {
			// The sign-out request is sent before leaving the intro when no notice is pending.
			sendSignOut_cmd();
			requestSuccessWork5();
		}
	}

	/**
	 * Failure without a detail code: signs out first, then shows the login-failure dialog that
	 * finishes the activity.
	 */
	private void requestFailWork5() {
		sendSignOut_cmd();
		Log.e(TAG, "requestFailWork5 : SYNC Fail");
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.fail_login))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();


						IntroActivity.this.finish();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Like the member-info failure handler but without local data wipes; codes "0307", "0309" and
	 * "0101" also clear the stored credentials, and every coded failure signs out and finishes.
	 */
	private void requestFailWork5(String[] data) {
		String detailcode = data[0];
		String msg;

		if (detailcode == null) {
			Log.e(TAG, "DATA_SYNC Fail : detail code = null");
			requestFailWork5();
		} else {
			if (detailcode.equals("0310")) {
				msg = getResources().getString(R.string.fail_login_server_error);
			} else if (detailcode.equals("0307")) {
				msg = getResources().getString(R.string.fail_login_no_member);
				clear_email_password();
			} else if (detailcode.equals("0306")) {
				msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);
			} else if (detailcode.equals("0309")) {
				msg = getResources().getString(R.string.fail_login_info_error);
				clear_email_password();
			} else if (detailcode.equals("0101")) {
				msg = getResources().getString(R.string.fail_login_no_member);
				clear_email_password();
			} else {
				msg = getResources().getString(R.string.fail_login_member);
			}

			sendSignOut_cmd();

			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.notice_message))
					.setMessage(msg)
					.setNeutralButton(getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int whichButton) {
									dialog.dismiss();

									IntroActivity.this.finish();
								}
							}).setCancelable(false).create().show();
		}
	}

	/**
	 * Shows the essential notice unless the user has already ticked "don't show" for this same
	 * notice id; in both cases the chain ends in the main screen.
	 */
	private void requestSuccessWork6(String[] data) {
		boolean mGoNext = true;
		String essential_notice;
		String essential_notice_id;

		if (data[0] != null && data[1] != null) {
			essential_notice = data[0];
			essential_notice_id = data[1];

			// The server sends line breaks as a backslash followed by n; they are turned into real
			// newlines for display.
			essential_notice = essential_notice.replace("\\n", "\n");

			if (essential_notice != null && !essential_notice.equals("")) {

				// A new id resets the "don't show" flag, e.g. stored -1 and received "7" stores 7
				// and clears the flag, so a new notice is shown even if the previous one was
				// dismissed for good.
				if (mPreferences.getInt("essential_notice_id", -1) != Integer.parseInt(essential_notice_id)) {
					Editor ed = mPreferences.edit();
					ed.putBoolean("essential_notice_check", false);
					ed.putInt("essential_notice_id",	Integer.parseInt(essential_notice_id));
					ed.commit();
				}

				// Shared with the checkbox listener, which commits the flag on every toggle rather
				// than when the dialog closes.
				final Editor ed = mPreferences.edit();

				View linear = View.inflate(this, R.layout.notice_popup_window, null);
				final CheckBox essential_check = (CheckBox) linear.findViewById(R.id.essential_notice_check);
				essential_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						ed.putBoolean("essential_notice_check", isChecked);
						ed.commit();
					}
				});
				TextView textprompt = (TextView) linear.findViewById(R.id.textNotice);

				textprompt.setText(essential_notice);

				// When the flag is already set the dialog is built but not shown, and mGoNext
				// stays true so the main screen opens below.
				if (!mPreferences.getBoolean("essential_notice_check", false)) {
					mGoNext = false;

					final android.app.AlertDialog dlg = new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.notice))
							.setView(linear).setCancelable(false).create();
					dlg.show();
					final android.app.AlertDialog fdlg = dlg;

					Button buttonok = (Button) linear.findViewById(R.id.btnOK);
					// OK opens the main screen, closes the dialog and, unless "advice_enable" is
					// false (it defaults to true), also starts AdviceActivity.
					buttonok.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							requestSuccessWork5();

							if (fdlg != null) {
								fdlg.dismiss();
							}
							SharedPreferences pref = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
							boolean advice_enable = pref.getBoolean("advice_enable",true );
							if(advice_enable)
							{
								startActivity(new Intent (mContext, AdviceActivity.class));
							}
						}
					});
				}
			}
		}
		Log.e(TAG, "requestSuccessWork6 : mGoNext : " + mGoNext);
		if (mGoNext) {
			requestSuccessWork5();
		}
	}

	/**
	 * Handles the version-check reply with the same data layout and parsing as the data-sync
	 * handler, but also offers an optional upgrade. Maintenance and a required update stop the
	 * chain; an optional upgrade lets the user update now or continue; otherwise initIntro runs.
	 */
	private void requestSuccessWorkVersion(String[] data) {
		boolean mGoNext = true;


		if (data[0] == null) {
			mGoNext = true;
		} else {
			String essential_version = null;
			String current_version = null;
			String server_check = null;
			String notice_msg = null;
			String update_url = null;
			String msg;
			int dev_ver_int[] = new int[4];
			int ess_ver_int[] = new int[4];
			int cur_ver_int[] = new int[4];
			String dev_ver = GuardWatcherUtil.getVersionName(this);

			SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
			if (data[0] != null && !data[0].equals("")) {
				server_check = data[0];

				if (data[3] != null && !data[3].equals("")) {
					notice_msg = data[3];
					Log.e(TAG, "notice_msg [" + notice_msg + "]");
				}

				if (notice_msg == null) {
					msg = getResources().getString(R.string.server_check_noti);
				} else {
					msg = notice_msg;
				}

				if (server_check.equals("yes")) {
					Log.e(TAG, "server_check [" + server_check + "]");

					new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.notice))
							.setMessage(msg)
							.setNeutralButton(getResources().getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int whichButton) {
									dialog.dismiss();
									IntroActivity.this.finish();
								}
							}).setCancelable(false).create().show();

					return;
				}
			}

			String[] tempstr = dev_ver.split("\\.");
			for (int i = 0; i < tempstr.length; i++) {
				dev_ver_int[i] = Integer.parseInt(tempstr[i]);
			}

			if (data[1] != null && !data[1].equals("")) {
				essential_version = data[1];
				tempstr = essential_version.split("\\.");
				for (int i = 0; i < tempstr.length; i++) {
					ess_ver_int[i] = Integer.parseInt(tempstr[i]);
				}
			}

			if (data[2] != null && !data[2].equals("")) {
				current_version = data[2];
				tempstr = current_version.split("\\.");
				for (int i = 0; i < tempstr.length; i++) {
					cur_ver_int[i] = Integer.parseInt(tempstr[i]);
				}
			}
			Log.e(TAG, "Dev_Ver [" + dev_ver + "], Ess_Ver[" + essential_version
					+ "], Curr_Ver[" + current_version + "]");

			int check_upgrade = GuardWatcherUtil.check_version_upgrade(
					dev_ver_int, ess_ver_int, cur_ver_int);
			Log.e(TAG, "check_upgrade [" + check_upgrade + "]");

			if (data[4] != null && !data[4].equals("")) {
				update_url = data[4];

				if (update_url != null) {
					// 2: essential upgrade needed, 1: optional upgrade available
					if (check_upgrade == 2) {
						

						msg = getResources().getString(R.string.essential_update_noti);
						essential_version = data[1];
						current_version = data[2];
						connect_url = update_url;

						new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.update_title))
								.setMessage(msg)
								.setNeutralButton(getResources().getString(R.string.OK),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(connect_url));
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												IntroActivity.this.finish();
											}
										}).setCancelable(false).create().show();

						return;

					} else if (check_upgrade == 1) {

						connect_url = update_url;
						Log.e(TAG, "VERSION_UPGRADE_NEED. url[" + connect_url+ ",update_url [" + update_url + "]");

						msg = getResources().getString(R.string.normal_update_noti);
						// The chain continues only through the "later" button, which calls
						// initIntro; "update now" opens the URL and finishes.
						mGoNext = false;

						new AlertDialog.Builder(this)
								.setTitle(getResources().getString(R.string.update_title))
								.setMessage(msg)
								.setPositiveButton(getResources().getString(R.string.update_now),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,	int whichButton) {

												Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(connect_url));
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												IntroActivity.this.finish();
											}
										})
								.setNegativeButton(getResources().getString(R.string.update_next),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												initIntro();
											}
										})
								.setCancelable(false).create().show();

					} else {
						mGoNext = true;
					}
				}
			}

		}
		Log.e(TAG, "requestSuccessWorkVersion : mGoNext : " + mGoNext);
		if (mGoNext) {
			initIntro();
		}
	}

	/**
	 * First server request of the chain, started from the handler once a network connection is
	 * present.
	 */
	private void requestSyncVersionCheck() {

		Log.e(TAG, "Intro : Start : EVENT_SYNC_VERSION_INFO_REQUEST");
		Bundle bundle = new Bundle();
		bundle.putInt("event", 259);

		mIntroStatus = 259;
		mManager.requestEvent(IntroActivity.this, bundle);
	}

	/**
	 * Decides how to log in. A stored account email means the app was used before: if the app-lock
	 * mode is on, a password dialog guards the OAuth setup (105), otherwise the request goes out
	 * at once. Without an email the main screen opens directly when the network is up.
	 */
	private void initIntro() {
		SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String account_email = mPreferences.getString("account_email", "");
		String phoneNumber = mPreferences.getString("myphonenumber", "");
		String passwordselect = mPreferences.getString("passwordmode_select", "");
		String passwordtype = mPreferences.getString("passwordmode_type", "");

		Log.e(TAG, "initIntro : account_email[" + account_email + "], phoneNumber["+ phoneNumber + "]");
		Log.e(TAG, "initIntro : passwordselect[" + passwordselect + "], passwordtype["+ passwordtype + "]");


		if (!account_email.isEmpty())
		{
			Log.e(TAG, "initIntro() -> #01 account_email.isEmpty() is false -> used app");
			// Both preference values must match for the lock dialog; any other combination skips
			// it.
			if (passwordselect.equals("passwordon")	&& passwordtype.equals("appmode")) {
				View linear = View.inflate(this, R.layout.passwordmode_settingpopup, null);

				TextView passwordmode_title = (TextView) linear.findViewById(R.id.passwordmode_title);
				TextView passwordmode_infotxt = (TextView) linear.findViewById(R.id.passwordmode_infotxt);

				final EditText passwordmodetxt1 = (EditText) linear.findViewById(R.id.passwordmode_txt1);
				final EditText passwordmodetxt2 = (EditText) linear.findViewById(R.id.passwordmode_txt2);

				final String passwordvalue = mPreferences.getString( "passwordmode_value","");

				Button passwordmode_ok = (Button) linear.findViewById(R.id.pwmodeok_btn);
				Button passwordmode_cancle = (Button) linear.findViewById(R.id.pwmodecancle_btn);

				passwordmode_title.setText(getResources().getString( R.string.passwordmode_setting2));
				passwordmode_cancle.setText(getResources().getString(R.string.txt_exit));
				passwordmode_infotxt.setVisibility(View.VISIBLE);
				// The dialog layout is shared with password setup, so the confirmation field is
				// hidden and the cancel button relabelled as exit.
				passwordmodetxt2.setVisibility(View.GONE);

				final android.app.AlertDialog dlg = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.passwordmode_setting2))
						.setView(linear).setCancelable(false).create();
				dlg.show();
				final android.app.AlertDialog fdlg = dlg;

				passwordmode_ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						// Input is checked in order: empty, shorter than 4 characters after
						// trimming (e.g. "12 " has length 2 and is rejected), then exact match
						// with the stored value, untrimmed.
						if (passwordmodetxt1.getText().toString().isEmpty())
						{
							Toast.makeText(IntroActivity.this,getResources().getString(R.string.no_pw),Toast.LENGTH_LONG).show();
						} else if (passwordmodetxt1.getText().toString().trim().length() < 4) {
							passwordmodetxt1.setText("");
							Toast.makeText(IntroActivity.this,getResources().getString(R.string.reject_pw_count4),Toast.LENGTH_LONG).show();
						} else if (passwordmodetxt1.getText().toString().equals(passwordvalue))
						{
							Bundle bundle = new Bundle();
							bundle.putInt("event", 105);

							mIntroStatus = 105;
							Log.e(TAG, "EVENT_OAUTH_SETUP_REQUEST #01");
							// A refused request is only logged; the dialog still closes and the
							// status stays 105.
							if (!mManager.requestEvent(IntroActivity.this, bundle)) {
								Log.e(TAG, "handleMessage : !mManager.requestEvent");
							}
							fdlg.dismiss();
						} else {
							Toast.makeText(IntroActivity.this,getResources().getString(R.string.reject_pw),Toast.LENGTH_LONG).show();
						}
					}
				});

				passwordmode_cancle.setOnClickListener(new OnClickListener()
								{
									public void onClick(View v) {
										// Cancel ends the app from here with a toast instead of
										// continuing to the main screen.
										if (fdlg != null) {
											Toast.makeText( IntroActivity.this,	getResources().getString(R.string.app_finish),	Toast.LENGTH_LONG).show();
											fdlg.dismiss();
											IntroActivity.this.finish();
										}
									}
								});
			} else {
				Bundle bundle1 = new Bundle();
				bundle1.putInt("event", 105);

				mIntroStatus = 105;
				Log.e(TAG, "EVENT_OAUTH_SETUP_REQUEST");
				if (!mManager.requestEvent(this, bundle1)) {
					Log.e(TAG, "handleMessage : !mManager.requestEvent");
				}
			}
		} else {
			// The network is checked again here because the version check may have been passed
			// without a new connection test.
			if (mManager.isConnectNetwork()) {
				Log.e(TAG, "Call ViewPagerMainActivity11~~");
				Intent intent = new Intent(this, ViewPagerMainActivity.class);
				startActivity(intent);
				IntroActivity.this.finish();
			} else {
				Log.e(TAG, "No Network connection ~~");

				new AlertDialog.Builder(IntroActivity.this)
						.setTitle(getResources().getString(R.string.notice_message))
						.setMessage(getResources().getString(R.string.nonetwork_noti))
						.setCancelable(false)
						.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
								IntroActivity.this.finish();
							}
						}).create().show();
			}
		}
	}

	/**
	 * Reached for a -255 reply while any step is pending; the dialog finishes the activity.
	 */
	private void netWorkError() {
		Log.d(TAG, "::netWorkError()");

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(getResources().getString(R.string.nonetwork_noti))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						IntroActivity.this.finish();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Clears email, password and key together so the next start sees no account and the password
	 * branch cannot use a key without its password.
	 */
	private void clear_email_password() {
		mPreferences = getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("account_email", "");
		ed.putString("account_password", "");
		ed.putString("enc_key", "");
		ed.commit();
	}

	/**
	 * Skipped without a network. Setting the status to 115 means late replies from any earlier
	 * step no longer match and are ignored.
	 */
	private void sendSignOut_cmd() {
		if (mManager.isConnectNetwork()) {
			Bundle bundle = new Bundle();
			bundle.putInt("event", 115);

			mIntroStatus = 115;
			mManager.requestEvent(this, bundle);
		}
	}

	/**
	 * Returns true once the current date is past EXPIRE_DATE. Both dates are compared at midnight,
	 * so on the expiry day itself the difference is 0 and the result is false, and from the next
	 * day it is negative and the result is true.
	 */
	private boolean checkExpireData() {

		boolean result = false;

		Calendar cal =Calendar.getInstance(); 
		cal.setTime(new Date(System.currentTimeMillis())); 
		// Today is formatted and parsed back so the time of day is dropped before the comparison.
		String toDay = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()); 

		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		java.util.Date expireDate = null;
		java.util.Date currentDay = null;

		try {

			expireDate = formatter.parse(EXPIRE_DATE);
			currentDay = formatter.parse(toDay);

		} catch (ParseException e) {
			e.printStackTrace();
		} 

		long expire = expireDate.getTime(); 
		long today = currentDay.getTime(); 
		if((expire - today) < 0)
			result = true;

		return result;
	} 

}
