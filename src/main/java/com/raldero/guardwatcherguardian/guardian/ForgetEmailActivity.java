package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.CountryCodeHeadNumberUtil;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Finds the e-mail a member joined with from the phone number, name and birthday
 * (c-emailinquery-request). Started by LoginActivity with no extras.
 */
public class ForgetEmailActivity extends Activity {
	public static final String TAG = "ForgetEmailActivity";

	/** Event number of the registered-e-mail inquiry (c-emailinquery-request). */
	public static final int EVENT_EMAIL_INQUIRY = 116;

	private EditText txtPhoneNumber;
	private EditText txtName;
	private TextView txtBirthday;
	private Button btnFindEmail;

	private GuardianManager mManager;
	private ResultGate gate;

	private SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar dateAndTime = Calendar.getInstance();
	private boolean birthdaySet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guardian_forgetemail);
		mManager = GuardianManager.getInstance(this);
		gate = new ResultGate();
		mManager.setResultGate(gate);

		txtPhoneNumber = (EditText) findViewById(R.id.txtphonenumber);
		txtName = (EditText) findViewById(R.id.txtname);
		txtBirthday = (TextView) findViewById(R.id.txtbirthday);
		btnFindEmail = (Button) findViewById(R.id.btnfindemail);

		// The device's own number is offered in local form, as ForgetPassActivity does.
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String phoneNumber = mTelephony.getLine1Number();
			String header = CountryCodeHeadNumberUtil.getContryPhoneNumber(mTelephony.getNetworkCountryIso());
			if (phoneNumber != null) {
				if (phoneNumber.contains("+" + header)) {
					phoneNumber = phoneNumber.replace("+" + header, "0");
				}
				txtPhoneNumber.setText(phoneNumber);
			}
		} catch (Exception e) {
			Log.e(TAG, "getLine1Number : " + e);
		}

		txtBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(ForgetEmailActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateAndTime.set(Calendar.YEAR, year);
						dateAndTime.set(Calendar.MONTH, monthOfYear);
						dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						birthdaySet = true;
						txtBirthday.setText(formater.format(dateAndTime.getTime()));
					}
				}, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
						dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		btnFindEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = txtPhoneNumber.getText().toString().trim();
				String name = txtName.getText().toString().trim();
				String birthday = txtBirthday.getText().toString();

				if (phone.isEmpty()) {
					Toast.makeText(ForgetEmailActivity.this, getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
					return;
				}
				if (name.isEmpty()) {
					Toast.makeText(ForgetEmailActivity.this, getString(R.string.no_name), Toast.LENGTH_LONG).show();
					return;
				}
				if (!birthdaySet || birthday.isEmpty()) {
					Toast.makeText(ForgetEmailActivity.this, getString(R.string.no_birthday), Toast.LENGTH_LONG).show();
					return;
				}
				// A true result from checkInputData rejects the chosen date.
				if (GuardWatcherUtil.checkInputData(dateAndTime)) {
					Toast.makeText(ForgetEmailActivity.this, getString(R.string.fail_check_birthday), Toast.LENGTH_LONG).show();
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putInt("event", EVENT_EMAIL_INQUIRY);
				bundle.putString("phonenumber", phone);
				bundle.putString("name", name);
				bundle.putString("birthday", birthday);
				mManager.requestEvent(ForgetEmailActivity.this, bundle);

				btnFindEmail.setEnabled(false);
			}
		});
	}

	@Override
	protected void onResume() {
		// The manager holds one result gate, so it is set again in case another screen took it.
		if (mManager != null) mManager.setResultGate(gate);
		super.onResume();
	}

	/**
	 * data[0] is the e-mail found.
	 */
	private void requestSuccessWork(String[] data) {
		btnFindEmail.setEnabled(true);
		String email = (data != null && data.length > 0) ? data[0] : null;
		if (email == null || email.equals("")) {
			requestFailWork();
			return;
		}
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_find_email))
				.setMessage(String.format(getString(R.string.match_email), email))
				.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setCancelable(false).create().show();
	}

	private void requestFailWork() {
		btnFindEmail.setEnabled(true);
		new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_find_email))
				.setMessage(getString(R.string.no_match_email))
				.setNeutralButton(getString(R.string.OK), null)
				.setCancelable(false).create().show();
	}

	private void netWorkError() {
		btnFindEmail.setEnabled(true);
		Toast.makeText(this, getString(R.string.nonetwork_noti), Toast.LENGTH_LONG).show();
	}

	/**
	 * Order 116 is the inquiry; -255 is the network error.
	 */
	class ResultGate implements ResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.d(TAG, "[workResult] order [" + order + "], result [" + result + "]");
			if (order == EVENT_EMAIL_INQUIRY) {
				if (result) {
					requestSuccessWork(data);
				} else {
					requestFailWork();
				}
			} else if (order == GuardianManager.ORDER_NETWORK_ERROR) {
				netWorkError();
			}
		}
	}
}
