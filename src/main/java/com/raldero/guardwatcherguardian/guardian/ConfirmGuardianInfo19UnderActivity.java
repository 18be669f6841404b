/*
 * Drives a two-step SMS verification with a single consent checkbox. Phone number and name go out
 * as event 0x92, then the received code goes out as event 0x93, both through
 * GuardianManager.requestEvent. Outcomes arrive in ResultGate.workResult, which the manager holds
 * from onCreate and each onResume until onPause removes it. The overlap flag and its two-second
 * timer are shared by both buttons to drop rapid repeat sends.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.Log;

/*
 * 피보호자 19세 미만 대상 info confirm
 */
public class ConfirmGuardianInfo19UnderActivity extends Activity
{
	public static final String TAG = "ConfirmGuardianInfo19UnderActivity";

	// 매니저
	private GuardianManager mManager;
	/**
	 * Held as a field so the same instance can be handed back to the manager after each pause.
	 */
	private ResultGate gate;

	private CountDownTimer timer;
	/**
	 * True for about two seconds after either send; during that time valid clicks are dropped
	 * silently.
	 */
	private boolean overlap;
	EditText txtPhoneNumber;
	EditText txtName;
	EditText txtRandomCode;
	Button btnSendSMS;
	Button btnSendRandomCode;
	/**
	 * Only the cb2 consent box is read here; no second checkbox is looked up.
	 */
	CheckBox cb2;
	private String mphone_number, mname, mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//타이틀바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		@SuppressWarnings("unused")
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

		setContentView(R.layout.guardian_confirm_guardian_info_19_under);
		Log.e(TAG,"::onCreate()~~~");
		// onFinish resets overlap after 2000 ms; the one-second onTick only keeps it true
		// meanwhile.
		timer = new CountDownTimer(2*1000, 1*1000)
        {
			@Override
			public void onTick(long millisUntilFinished)
			{
				overlap = true;
			}

			@Override
			public void onFinish()
			{
				overlap = false;
			}

        };
		overlap = false;

		mManager = GuardianManager.getInstance(this);
		gate = new ResultGate();
		mManager.setResultGate(gate);

		txtPhoneNumber = (EditText) findViewById(R.id.txtGuardianPhoneNumber);
		txtName = (EditText) findViewById(R.id.txtGuardianName);
		btnSendSMS = (Button)findViewById(R.id.btnsendsmsReq);
		btnSendRandomCode = (Button)findViewById(R.id.btnsendConfirmcode);
		txtRandomCode = (EditText)findViewById(R.id.txtSMScode);
		cb2 = (CheckBox)findViewById(R.id.checkBox_point);

		btnSendSMS.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				boolean b = true;

				// Without cb2 ticked, the warning2 toast is shown and the phone and name are not
				// even checked.
				if(!cb2.isChecked())
				{
					Toast toast = Toast.makeText(ConfirmGuardianInfo19UnderActivity.this, getResources().getString(R.string.guardianconfirm_warning2), Toast.LENGTH_SHORT);

					toast.show();
				}
				else
				{
					// The checks short-circuit through b, so an empty phone number hides the
					// empty-name toast.
					if(b && txtPhoneNumber.getText().toString().isEmpty()){
						Toast.makeText(ConfirmGuardianInfo19UnderActivity.this, getResources().getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
						b = false;
					}
					if(b && txtName.getText().toString().isEmpty()){
						Toast.makeText(ConfirmGuardianInfo19UnderActivity.this, getResources().getString(R.string.no_name), Toast.LENGTH_LONG).show();
						b = false;
					}

					if(b)
					{
						// If overlap is still true from a send in the last two seconds, this click
						// does nothing.
						if (!overlap)
						{
							overlap = true;
							timer.start();

							mphone_number = txtPhoneNumber.getText().toString();
							mname = txtName.getText().toString();

							Bundle extras = new Bundle();
							extras.putString("phoneNumber", mphone_number);
							extras.putString("name", mname);
							// Answered in workResult under order 0x92.
							extras.putInt("event", 0x92);
							mManager.requestEvent(ConfirmGuardianInfo19UnderActivity.this, extras);

							// Step one stays locked unless requestFailWork unlocks it.
							btnSendSMS.setEnabled(false);
							txtPhoneNumber.setEnabled(false);
							txtName.setEnabled(false);
						}
					}
				}
			}
		});

		btnSendRandomCode.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// An empty code shows a toast and sends nothing.
				if(txtRandomCode.getText().toString().isEmpty()){
					Toast.makeText(ConfirmGuardianInfo19UnderActivity.this, getResources().getString(R.string.no_code), Toast.LENGTH_LONG).show();
				}
				else
				{

					if(!overlap)
					{
						overlap = true;
						timer.start();

						mphone_number = txtPhoneNumber.getText().toString();
						mname = txtName.getText().toString();
						mCode = txtRandomCode.getText().toString();

						Bundle extras = new Bundle();
						extras.putString("code", mCode);
						extras.putString("phoneNumber", mphone_number);
						extras.putString("name", mname);
						// Answered in workResult under order 0x93; success finishes the screen.
						extras.putInt("event", 0x93);
						mManager.requestEvent(ConfirmGuardianInfo19UnderActivity.this, extras);

						// Locked until requestFailWork2 lets the user try again.
						txtRandomCode.setEnabled(false);
						btnSendRandomCode.setEnabled(false);
					}
				}
			}
		});
	}

	// android back key 처리
	public void onBackPressed()
	{
		// Leaving with the back key reports RESULT_CANCELED to the caller.
		this.setResult(RESULT_CANCELED);

		// 액티비티 종료
		finish();
	}

	@Override
	protected void onResume()
	{
		Log.e(TAG,"::onResume()");

		if ( mManager != null )
		{
			// Re-registers the gate that onPause took away.
			mManager.setResultGate(gate);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "::onDestroy");

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.e(TAG,"::onPause()");

		if ( mManager != null )
		{
			mManager.removeResultGate();
		}

		super.onPause();
	}

	/**
	 * After a successful SMS request, swaps the enabled fields from step one to step two and shows
	 * a dialog addressed to the entered name.
	 */
	private void requestSuccessWork()
	{
		mname = txtName.getText().toString();

		btnSendSMS.setEnabled(false);
		txtPhoneNumber.setEnabled(false);
		txtName.setEnabled(false);
		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);

		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.notice_message)).setMessage(mname+"님의 휴대폰으로 인증 SMS를 발송했습니다. SMS의 인증코드를 입력하신 후 인증 확인을 눌러주세요.").setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * After a failed SMS request, unlocks the phone, name and send button, and shows the message
	 * from data.
	 */
	private void requestFailWork(String... data)
	{
		btnSendSMS.setEnabled(true);
		txtPhoneNumber.setEnabled(true);
		txtName.setEnabled(true);

		mname = txtName.getText().toString();

		// An order 0x92 failure must pass at least one string, shown from data[0].
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.notice_message)).setMessage(" "+data[0]).setNeutralButton(getResources().getString(R.string.OK), null).setCancelable(false).create().show();
	}

	/**
	 * A matched code ends the screen with RESULT_FIRST_USER.
	 */
	private void requestSuccessWork2()
	{
		setResult(RESULT_FIRST_USER);
		finish();
	}

	/**
	 * A mismatched code reopens only the code input and shows the no_match_code error.
	 */
	private void requestFailWork2()
	{
		txtRandomCode.setEnabled(true);
		btnSendRandomCode.setEnabled(true);
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.no_match_code)).setNeutralButton(getResources().getString(R.string.OK), null).setCancelable(false).create().show();
	}

	/**
	 * OK is the only button and the dialog is not cancelable; pressing OK sets RESULT_CANCELED and
	 * finishes.
	 */
	private void netWorkError()
	{
		new AlertDialog.Builder(this).setTitle(R.string.notice_message).setMessage(getResources().getString(R.string.nonetwork_noti)).setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConfirmGuardianInfo19UnderActivity.this.setResult(RESULT_CANCELED);
				finish();
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Inner class, so workResult can call the private handlers directly.
	 */
	class ResultGate implements ResultGateInterface {

		@Override
		public void workResult(int order, boolean success, String... data) {
			Log.e(TAG, "[workResult] order ["+order+"], result ["+success+"]");
			// order 0x92 drives the SMS-request handlers, 0x93 the code-check handlers, and -255 the
			// network error dialog. Other values are ignored.
			switch (order)
			{
				case 0x92:
					if(success)
					{
						requestSuccessWork();
					}
					else
					{
						requestFailWork(data);
					}
					break;

				case 0x93:
					if(success)
					{
						requestSuccessWork2();
					}
					else
					{
						requestFailWork2();
					}
					break;

				case GuardianManager.ORDER_NETWORK_ERROR:
				{
					netWorkError();
				}
				break;
				default:
					break;
			}
		}
	}

}
