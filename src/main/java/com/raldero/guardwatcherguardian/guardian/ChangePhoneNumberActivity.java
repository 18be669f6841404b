/*
 * Lets the user replace the stored phone number through a two-step SMS check. The first button
 * sends the number with event 150 to the shared GuardianManager; a successful reply unlocks the
 * code field. The second button sends the code with event 151; a successful reply saves the number
 * under "myphonenumber", sets result 1 and finishes. Replies arrive in ResultGate.workResult,
 * which is registered on the manager in onCreate and again in onResume. A broadcast receiver fills
 * in the code only while mSMSrequestStatus is true, and a two-second timer keeps the overlap flag
 * set so repeated taps are ignored.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.Log;

public class ChangePhoneNumberActivity extends Activity {

	public static final String TAG = "ChangePhoneNumberActivity";

	/**
	 * Result codes for the caller: a back press returns 0 and a verified change returns 1.
	 */
	public static final int PHONENUMBER_CHANGE_FAIL = 0;
	public static final int PHONENUMBER_CHANGE_SUCCESS = 1;

	/**
	 * Static, so a value left by an earlier instance would otherwise persist; onCreate,
	 * init_random_code and onDestroy reset it. It is true only between a successful 150 reply and
	 * the next reset, and it gates the SMS receiver.
	 */
	private static boolean mSMSrequestStatus = false;

	private GuardianManager mManager = null;
	private ResultGate gate;
	EditText newNumber = null;
	EditText phoneNumber = null;
	EditText txtRandomCode = null;
	Button btnSendSMSreq = null;
	Button btnSendRandomCode = null;
	private SharedPreferences mPreferences;
	private String account_email = null;

	/**
	 * Captured when the SMS is requested and reused in the 151 bundle and on save, so later edits
	 * to the field do not change the number being verified.
	 */
	private String mNewNumber;
	private String mCode;
	private String mEmail;

	/**
	 * Routes replies by order: 150 is the SMS request, 151 is code verification, and the
	 * network-error order closes the screen; any other order is ignored.
	 */
	class ResultGate implements ResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.e(TAG, "[workResult] order [" + order + "], result [" + result + "]");
			if (order == 150) {
				if (result) {
					requestSuccessWork();
				} else {
					requestFailWork(data);
				}
			} else if (order == 151) {
				if (result) {
					requestSuccessWork2();
				} else {
					requestFailWork2(data);
				}
			} else if (order == GuardianManager.ORDER_NETWORK_ERROR) {
				netWorkError();
			}
		}
	}

	/**
	 * Moves to the code step: the request button stays locked while the code field, its label and
	 * its button open.
	 */
	private void requestSuccessWork() {

		btnSendSMSreq.setEnabled(false);
		mSMSrequestStatus = true;
		findViewById(R.id.TextView2).setVisibility(View.VISIBLE);
		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);
	}

	/**
	 * Re-enables the request button and shows data[0] after the number, so the reply must carry at
	 * least one element.
	 */
	private void requestFailWork(String[] data) {

		btnSendSMSreq.setEnabled(true);
		mSMSrequestStatus = false;
		new AlertDialog.Builder(ChangePhoneNumberActivity.this)
				.setTitle(getResources().getString(R.string.notice_message))
				.setMessage(
						mNewNumber + "님은 " + data[0])
				.setNeutralButton(
						getResources().getString(R.string.OK), null).setCancelable(false).create().show();
	}

	/**
	 * phonenumber change
	 */
	private void requestSuccessWork2() {
		// commit() writes synchronously before finish(), so the caller sees the new number once it
		// regains control.
		mSMSrequestStatus = false;
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putString("myphonenumber", mNewNumber);
		Log.e(TAG, "requestSuccessWork2: email[" + account_email + "], phoneNumber[" + mNewNumber + "]");
		ed.commit();
		setResult(PHONENUMBER_CHANGE_SUCCESS);
		finish();
	}

	/**
	 * Generic mismatch: re-opens code entry so the user can retry without requesting another SMS.
	 */
	private void requestFailWork2() {
		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);

		new AlertDialog.Builder(ChangePhoneNumberActivity.this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.no_match_code))
				.setNeutralButton(getResources().getString(R.string.OK), null).setCancelable(false).create().show();
	}

	/**
	 * "0402" and "0403" show their own messages and, after OK, reset the whole flow through
	 * init_random_code. Any other detail keeps the code step open, and a null detail falls back to
	 * the generic mismatch path.
	 */
	private void requestFailWork2(String[] data) {
		String detail = data[0];

		if (detail == null ) {
			requestFailWork2();
		} else {
			AlertDialog.Builder alt = new AlertDialog.Builder(this);
			alt.setTitle(getResources().getString(R.string.error)).setCancelable(false);
			
			Log.e(TAG, "requestFailWork2: detail[" + detail + "]");
			if (detail.equals("0402")) {
				alt.setMessage(getResources().getString(R.string.already_match_code))
						.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								init_random_code();
							}
						});
			} else if (detail.equals("0403")) {
				alt.setMessage(getResources().getString(R.string.match_code_timeout))
						.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								init_random_code();
							}
						});
			} else {
				alt.setMessage(getResources().getString(R.string.no_match_code))
						.setNeutralButton(getResources().getString(R.string.OK), null);
				
				txtRandomCode.setEnabled(true);
				btnSendRandomCode.setEnabled(true);
			}
			
			android.app.AlertDialog alert = alt.create();
			alert.show();
		}
	}

	/**
	 * Returns the screen to its state before an SMS request: request button enabled, code field
	 * cleared and locked, and its label hidden.
	 */
	private void init_random_code() {
		btnSendSMSreq.setEnabled(true);
		mSMSrequestStatus = false;
		findViewById(R.id.TextView2).setVisibility(View.GONE);
		txtRandomCode.setText("");
		txtRandomCode.setEnabled(false);
		btnSendRandomCode.setEnabled(false);
	}

	/**
	 * Ignores the broadcast unless a request is pending, so an SMS arriving before or after the
	 * code step does not touch the field.
	 */
	public BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SMS_AUTH")) {
				Log.e(TAG, "[ACTION_GUARDIAN_SMS_AUTH] mSMSrequestStatus [" + mSMSrequestStatus + "]");
				
				if (mSMSrequestStatus)
					txtRandomCode.setText(intent.getStringExtra("auth_num"));
			}
		}
	};

	/**
	 * blocks repeated button requests for two seconds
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
	private boolean overlap = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		setContentView(R.layout.guardian_changephonenumber);

		Log.e(TAG, "::onCreate()~~~");

		mManager = GuardianManager.getInstance(this);
		this.gate = new ResultGate();

		mManager.setResultGate(this.gate);

		newNumber = (EditText) findViewById(R.id.txtChangePhone);

		// Locked by default; the field becomes editable only when the device reports no line
		// number.
		newNumber.setEnabled(false);

		TelephonyManager mTelephony = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = mTelephony.getLine1Number();

		CountryCodeHeadNumberUtil codeHeadNumber = new CountryCodeHeadNumberUtil();
		String header = codeHeadNumber
				.getContryPhoneNumber(mTelephony.getNetworkCountryIso());

		// The country prefix is swapped for a leading 0. For example, with a header of 82,
		// "+821012345678" becomes "01012345678".
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			if (phoneNumber.contains("+" + header)) {
				phoneNumber = phoneNumber.replace("+" + header, "0");
			}
			newNumber.setText(phoneNumber);
		} else {
			newNumber.setEnabled(true);
		}

		mSMSrequestStatus = false;

		mPreferences = this.getSharedPreferences("GuardianPrefs",
				Context.MODE_PRIVATE);
		// Defaults to "" when no account is stored; this email is sent with both requests.
		account_email = mPreferences.getString("account_email", "");

		txtRandomCode = (EditText) findViewById(R.id.txtcode);
		btnSendSMSreq = (Button) findViewById(R.id.btnsendSMSreq);
		btnSendRandomCode = (Button) findViewById(R.id.btnsendcode);

		btnSendSMSreq.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (newNumber.getText().toString().isEmpty()) {
					Toast.makeText(ChangePhoneNumberActivity.this,
							getResources().getString(R.string.no_phonenumber),
							Toast.LENGTH_LONG).show();
				} else {

					// Requests made within two seconds of the previous one are dropped.
					if (!overlap) {
						overlap = true;
						timer.start();
						mNewNumber = newNumber.getText().toString();
						Bundle bundle = new Bundle();
						
						Log.e(TAG, "SMS req : email[" + account_email + "], number[" + mNewNumber + "]");

						bundle.putString("email", account_email);
						bundle.putString("phoneNumber", mNewNumber);
						bundle.putInt("event", 150);
						mManager.requestEvent(ChangePhoneNumberActivity.this, bundle);
						// Stays disabled until a failed 150 reply or init_random_code re-enables
						// it.
						btnSendSMSreq.setEnabled(false);
					}
				}
			}
		});

		btnSendRandomCode.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (txtRandomCode.getText().toString().isEmpty()) {
					Toast.makeText(ChangePhoneNumberActivity.this,
							getResources().getString(R.string.no_code),
							Toast.LENGTH_LONG).show();
				} else {
					if (!overlap) {
						overlap = true;
						timer.start();
						mCode = txtRandomCode.getText().toString();					
					
						Bundle bundle = new Bundle();
						bundle.putString("email", account_email);
						bundle.putString("code", mCode);
						bundle.putString("phoneNumber", mNewNumber);
						Log.e(TAG, "Send_Random Code: email[" + account_email + "], phoneNumber[" + mNewNumber + "]");
						
						bundle.putInt("event", 151);
						mManager.requestEvent(ChangePhoneNumberActivity.this, bundle);
						
						// Locked until a failed 151 reply re-opens code entry; a success closes
						// the screen.
						txtRandomCode.setEnabled(false);
						btnSendRandomCode.setEnabled(false);
					}
				
				}
			}
		});

		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SMS_AUTH");
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(smsBroadcastReceiver, ifilter);
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "::onBackPressed()");
		setResult(PHONENUMBER_CHANGE_FAIL);
		finish();
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "::onResume()");
		// The manager comes from getInstance and its gate can be replaced, so the gate is
		// reinstalled each time this screen returns to the front.
		if (mManager != null) {
			mManager.setResultGate(this.gate);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mSMSrequestStatus = false;
		// Unregistration is wrapped so a failure does not stop teardown, and the receiver is
		// cleared in either case.
		try {
			if (smsBroadcastReceiver != null) {
				unregisterReceiver(smsBroadcastReceiver);
				smsBroadcastReceiver = null;
			}
		} catch (Exception e) {
			smsBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Finishes without calling setResult, so unless a result was already set the caller gets the
	 * default RESULT_CANCELED (0), the same value as PHONENUMBER_CHANGE_FAIL.
	 */
	private void netWorkError() {
		new AlertDialog.Builder(ChangePhoneNumberActivity.this)
				.setTitle(getResources().getString(R.string.error))
				.setMessage(getResources().getString(R.string.nonetwork_noti))
				.setNeutralButton(getResources().getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ChangePhoneNumberActivity.this.finish();
							}
						}).setCancelable(false).create().show();
	}
}
