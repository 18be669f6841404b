/*
 * Runs a two-step email verification screen: the user enters an email to request a code, then
 * submits that code. Each button checks its input, puts the email (and code) with event number 257
 * or 258 into a Bundle and hands it to the shared GuardianManager. Results come back through
 * ResultGate, which matches the same numbers and calls the success or failure handlers; these
 * re-enable fields or show dialogs. The overlap flag and a two-second timer ignore repeat clicks
 * while a request is pending. A confirmed code ends the screen with result code 1 and the email
 * under "join_email", while Back or a network error end it with RESULT_CANCELED.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberEmailInputActivity extends Activity {

	public static final String TAG = "MemberEmailInputActivity";

	EditText mtxtInputEmail;
	EditText mtxtRandomCode;
	Button mbtnReqCode;
	Button mbtnSendRandomCode;
	TextView mNoti;
	/**
	 * True while clicks are throttled; set by each accepted click and each timer tick, and cleared
	 * by onFinish, by both success handlers and by onDestroy.
	 */
	private boolean overlap =  false;
	private String mEmail, mCode;
	private ResultGate gate;
	private GuardianManager mManager;
	/**
	 * Runs 2000 ms with 1000 ms ticks, so unless cancelled, onFinish clears overlap about two
	 * seconds after start; the failure handlers do not cancel it and rely on this expiry.
	 */
	private CountDownTimer timer = new CountDownTimer(2000, 1000) {
		@Override public void onTick(long millisUntilFinished) {
			overlap = true;
		}

		@Override public void onFinish() {
			overlap = false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		new WindowManager.LayoutParams();
		setContentView(R.layout.guardian_memberemailinput);

		mManager = GuardianManager.getInstance(this);
		gate = new ResultGate();
		// Registers the gate so the manager's workResult calls reach this screen; onResume
		// registers it again.
		mManager.setResultGate(gate);

		mtxtInputEmail = (EditText)findViewById(R.id.editUserEmail);
		mbtnReqCode = (Button)findViewById(R.id.btnReqEmailCerti);
		mtxtRandomCode = (EditText)findViewById(R.id.editCode);
		mbtnSendRandomCode = (Button)findViewById(R.id.btnSendCode);
		mNoti = (TextView)findViewById(R.id.textNoti);

		// Starts at step one: only the email field and request button are enabled, and the code
		// field is empty and disabled with the notice hidden.
		init_email_random_code();

		mbtnReqCode.setOnClickListener(new Button.OnClickListener() {
			@Override public void onClick(View v) {
				// Checks run in order: empty, then pattern, then throttle; a valid click inside
				// the two-second window does nothing at all.
				if(mtxtInputEmail.getText().toString().isEmpty()) {
					Toast.makeText(MemberEmailInputActivity.this, getResources().getString(R.string.no_email) , Toast.LENGTH_SHORT).show();
				} else if(!checkEmailType(mtxtInputEmail.getText().toString())) {
					Toast.makeText(MemberEmailInputActivity.this, getResources().getString(R.string.login_violation_email) , Toast.LENGTH_SHORT).show();					
				} else if(!overlap) {
					overlap = true;
					timer.start();

					mEmail = mtxtInputEmail.getText().toString();

					Bundle bundle = new Bundle();
					bundle.putString("email", mEmail);
					// 257 marks a code request; ResultGate dispatches on the same value as order.
					bundle.putInt("event", 257);
					mManager.requestEvent(MemberEmailInputActivity.this, bundle);
					// Both stay disabled until requestSuccessWork or requestFailWork enables them
					// again.
					mtxtInputEmail.setEnabled(false);
					mbtnReqCode.setEnabled(false);
				}
			}
		});

		mbtnSendRandomCode.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mtxtRandomCode.getText().toString().isEmpty()) {
					Toast.makeText(MemberEmailInputActivity.this, getResources().getString(R.string.no_code) , Toast.LENGTH_SHORT).show();				
				} else if(!overlap) {
					overlap = true;
					timer.start();

					// Re-read from the field, which requestSuccessWork enables again, so the value
					// sent is whatever the field holds at this click.
					mEmail = mtxtInputEmail.getText().toString();
					mCode = mtxtRandomCode.getText().toString();

					Bundle bundle = new Bundle();
					bundle.putString("email", mEmail);
					bundle.putString("code", mCode);
					// 258 submits email and code together for checking.
					bundle.putInt("event", 258);
					mManager.requestEvent(MemberEmailInputActivity.this, bundle);
					mtxtRandomCode.setEnabled(false);
					mbtnSendRandomCode.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "::onResume");
		if(mManager != null)
			mManager.setResultGate(gate);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "::onDestroy");
		// Cancelling stops a pending onFinish from running after the screen is gone.
		timer.cancel();
		overlap = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "::onBackPressed");
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	private boolean checkEmailType(String data) {
		boolean result = true;	//e-mail 형식이 아닌 경우 false 리턴
		Pattern p = Pattern.compile ("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		Matcher m = p.matcher(data);
		if (!m.matches()) {
			result = false;
		}
		return result;
	}

	
	/**
	 * Resets to step one; also called after the "0402" and "0403" dialogs, so a new code must be
	 * requested.
	 */
	private void init_email_random_code() {
		mtxtInputEmail.setEnabled(true);
		mbtnReqCode.setEnabled(true);
		mNoti.setVisibility(View.GONE);
		mtxtRandomCode.setText("");
		mtxtRandomCode.setEnabled(false);
		mbtnSendRandomCode.setEnabled(false);		
	}

	/**
	 * Result of 257 succeeded: stops the throttle early, shows the notice and opens code entry
	 * while leaving email entry enabled for another request.
	 */
	private void requestSuccessWork() {
		timer.cancel();
		overlap = false;
		mtxtInputEmail.setEnabled(true);
		mbtnReqCode.setEnabled(true);
		mNoti.setVisibility(View.VISIBLE);
		mtxtRandomCode.setEnabled(true);
		mbtnSendRandomCode.setEnabled(true);
	}
	
	/**
	 * Expects data[0] to hold the message shown after the email; an empty array would throw here.
	 */
	private void requestFailWork(String[] data) {
		mtxtInputEmail.setEnabled(true);
		mbtnReqCode.setEnabled(true);
		new AlertDialog.Builder(MemberEmailInputActivity.this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(mEmail + "님은 " + data[0])
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false)
		.create()
		.show();
	}

	/**
	 * Result of 258 succeeded: pressing OK returns result code 1 with the field's current email as
	 * "join_email" and closes the screen.
	 */
	private void requestSuccessWork2() {
		timer.cancel();
		overlap = false;
		getResources().getString(R.string.success_email_cert);
		String Msg = getResources().getString(R.string.success_email_cert2);
		new AlertDialog.Builder(MemberEmailInputActivity.this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(Msg)
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent email_intent = new Intent();
				String email = mtxtInputEmail.getText().toString();
				email_intent.putExtra("join_email", email);
				setResult(1, email_intent);
				finish();
			}
		})
		.setCancelable(false)
		.create()
		.show();
	}

	/**
	 * Used when no error code arrives: reopens code entry and shows the mismatch message.
	 */
	private void requestFailWork2() {
		mtxtRandomCode.setEnabled(true);
		mbtnSendRandomCode.setEnabled(true);
		new AlertDialog.Builder(MemberEmailInputActivity.this)
		.setTitle(getResources().getString(R.string.error))
		.setMessage(getResources().getString(R.string.no_match_code2))
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false)
		.create()
		.show();
	}

	/**
	 * 본인확인번호 확인 요청 결과가 fail로 온 경우
	 * 에러메시지를 띄워준다.
	 * 
	 * @param errCode 본인확인번호 확인 실패 시 error code
	 */
	private void requestFailWork2(String[] errCode) {
		// A null first element falls back to the generic mismatch dialog.
		String str = errCode[0];
		if(str == null) {
			requestFailWork2();
		} else {
			AlertDialog.Builder alt = new AlertDialog.Builder(MemberEmailInputActivity.this);
			alt.setTitle(getResources().getString(R.string.error))
			.setCancelable(false);
			// "0402" and "0403" both return to step one when OK is pressed; any other code keeps
			// the code step open for another try.
			if(str.equals("0402")) {
				alt.setMessage(getResources().getString(R.string.already_match_code2))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						init_email_random_code();
					}
				});
			} else if(str.equals("0403")) {
				alt.setMessage(getResources().getString(R.string.match_code_timeout2))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						init_email_random_code();
					}
				});
			} else {
				alt.setMessage(getResources().getString(R.string.no_match_code2))
				.setNeutralButton(getResources().getString(R.string.OK), null);
				// Enabled right away, before the dialog is dismissed.
				mtxtRandomCode.setEnabled(true);
				mbtnSendRandomCode.setEnabled(true);
			}
			android.app.AlertDialog alert = alt.create();
			alert.show();
		}
	}
	
	
	/**
	 * 인터넷 통신이 되지 않을 때 오는 경우.
	 * 
	 */
	private void netWorkError() {
		// The dialog cannot be cancelled, so OK is the only way out, and it finishes with
		// RESULT_CANCELED.
		new AlertDialog.Builder(MemberEmailInputActivity.this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(getResources().getString(R.string.nonetwork_noti))
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		}).setCancelable(false).create().show();
	}
	

	/**
	 * Receives results from the manager: order 257 or 258 picks a handler by the result flag, -255
	 * shows the network dialog, and any other order is ignored.
	 */
	class ResultGate implements ResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {	    	
			Log.e(TAG, "[workResult] order ["+order +"], result ["+result+"]"	);
			if(order == 257) {
				if(result) requestSuccessWork();
				else requestFailWork(data);
			} else if(order == 258) {
				if(result) requestSuccessWork2();
				else requestFailWork2(data);
			} else if(order == -255) {
				netWorkError();
			}

		}
	}
}
