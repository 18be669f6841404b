/*
 * Runs a two-step password reset screen. Step one collects an email, phone number, name and
 * birthday and sends them through GuardianManager.requestEvent with event code 117; step two sends
 * the received code and a new password with event code 118. Results return through
 * ResultGate.workResult, which dispatches on the order number to handlers that lock or unlock each
 * step's fields and show dialogs. A shared overlap flag, kept up by a two-second CountDownTimer,
 * blocks duplicate sends. mSMSrequestStatus lets the broadcast receiver fill the code field only
 * after step one has succeeded.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputType;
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
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassActivity extends Activity {
	public static final String TAG = "ForgetPassActivity";
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the birthday
	 * DatePickerDialog.
	 */
	private static final int BIRTHDAY_DATE_DIALOG = 1;
	
	Button btnSendEmail;
	Button btnSendNewPass;
	
	EditText txtUserEmail;
	EditText txtName;
	TextView txtBirthday;
	EditText txtSms;
	
	EditText txtCode;
	EditText txtPassword;
	EditText txtPassword2;
	

	/**
	 * Holds the last text typed into the manual email dialog and refills that dialog when it
	 * reopens after a bad format; the send handlers use local variables of the same name, not this
	 * field.
	 */
	public String email;
	private GuardianManager mManager;
	private ResultGate gate;
	
	SharedPreferences mPreferences;
	
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate,
	 * requestFailWork, init_password_random_code and onDestroy set it false, and only
	 * requestSuccessWork sets it true.
	 */
	private static boolean mSMSrequestStatus = false;
	private Dialog notiDialog;
	private int user_input_email_index = 0;
	
	/**
	 * Shapes the birthday label; for example, 5 March 1990 is written as 1990-03-05.
	 */
	SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the picked birthday and seeds the date picker; it starts at the time this activity
	 * object is created.
	 */
	Calendar dateAndTime = Calendar.getInstance();
	
	DatePickerDialog.OnDateSetListener DDate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, as Calendar.MONTH also is, so it is stored unchanged; 2
			// means March.
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel();
		}
	}; 
	
	public BroadcastReceiver pwsmsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SMS_AUTH")) {
                Log.e(TAG, "[ACTION_GUARDIAN_SMS_AUTH] mSMSrequestStatus [" + mSMSrequestStatus + "]");
                
                // Auth numbers that arrive before step one has succeeded are ignored, so the code
                // field stays empty until requestSuccessWork has run.
                if (mSMSrequestStatus) {
                    txtCode.setText(intent.getStringExtra("auth_num"));
                }
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guardian_forgetpass);
		mManager = GuardianManager.getInstance(this);
		// The gate is handed to the manager before any request can be sent, so results of 117 and
		// 118 requests reach workResult.
		gate = new ResultGate();
		mManager.setResultGate(gate);
		
		String memail = getIntent().getStringExtra("memail");
		txtUserEmail = (EditText)findViewById(R.id.txtEmail);
		Log.e(TAG, "onCreate : memail[" + memail + "]");
		
		// An email passed in by the caller is fixed; otherwise the field becomes a picker over
		// device accounts.
		if ((memail != null) && (!memail.equals(""))) {
			txtUserEmail.setText(memail);
			txtUserEmail.setEnabled(false);
		} else {
			AccountManager mgr = AccountManager.get(this);			
			Account[] member = mgr.getAccounts();
			Vector<String> memberTemp = new Vector<String>();
					
	        for (int i = 0; i < member.length; i++) {
	        	if (checkEmailType(member[i].name.trim())) {
	        		if (!memberTemp.contains(member[i].name.trim())) {
	        			memberTemp.add(member[i].name.trim());
					}
				}
	        }
	        // Copied into a final array so the click listener below can capture it; the Vector is
	        // then emptied.
	        final CharSequence[] membername = new CharSequence[memberTemp.size()];
	        for (int i = 0; i < membername.length; i++) {
	        	membername[i] = memberTemp.get(i);
	        }
	        memberTemp.removeAllElements();

	        // TYPE_NULL keeps the keyboard away, so a tap opens the account picker, or the manual
	        // entry dialog when no account matches, instead of editing.
	        txtUserEmail.setInputType(InputType.TYPE_NULL);
	        txtUserEmail.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if (membername.length == 0) {
							ExeNotiDialog(getResources().getString(R.string.input_user_email), false);
							return;
						}
						// The picker preselects the first entry, and a tap on an entry writes it
						// into the field at once.
						new AlertDialog.Builder(ForgetPassActivity.this)
								.setTitle(R.string.joinmember_dialog_title)
								.setSingleChoiceItems(membername, 0,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													txtUserEmail.setText(membername[which]);
													dialog.dismiss();
											}
								})
								.setNeutralButton(R.string.Cancel, null).create().show();
					}
	                    	
	        });
		}
			
		txtSms = (EditText)findViewById(R.id.txtSmsNumber);
		txtSms.setEnabled(false);
		// Resets the shared static flag, since an earlier instance may have left it true.
		mSMSrequestStatus = false;
		
		final TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = mTelephony.getLine1Number();
		 
		new CountryCodeHeadNumberUtil();
		String header = CountryCodeHeadNumberUtil.getContryPhoneNumber(mTelephony.getNetworkCountryIso());
		
		// A SIM number that starts with the country prefix is rewritten into a domestic form; if
		// header were "82", then "+821012345678" would become "01012345678". With no number, the
		// field stays editable for manual entry.
		if ((phoneNumber != null) && (!phoneNumber.isEmpty())) {           		
			if (phoneNumber.contains("+" + header)) {
				phoneNumber = phoneNumber.replace("+" + header, "0");
			}
			txtSms.setText(phoneNumber);
		} else {
			txtSms.setEnabled(true);
		}
		
		txtPassword = (EditText)findViewById(R.id.txtPwd);
		txtPassword2 = (EditText)findViewById(R.id.txtPwd2);
		
		txtName = (EditText)findViewById(R.id.txtname);
		txtBirthday = (TextView)findViewById(R.id.txtbirthday);
		txtBirthday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(BIRTHDAY_DATE_DIALOG);
			}
		});
		
		txtCode = (EditText)findViewById(R.id.txtcode);
		
		btnSendEmail = (Button)findViewById(R.id.btnsendemail);
		btnSendNewPass = (Button)findViewById(R.id.btnsendcode);
		
		// 이메일 주소, 핸드폰번호, 이름 생년월일 체크
		btnSendEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checkText = true;
				
				// Each check runs only when the earlier ones passed, so the first missing field of
				// email, phone and name gives the only toast; the birthday block also runs
				// checkInputData on dateAndTime and fails the send when that returns true.
				if (checkText) {
					if(txtUserEmail.getText().toString().isEmpty()){
						Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.no_email), Toast.LENGTH_LONG).show();
						checkText = false;
					}	
				}
				
				if (checkText) {
					if (txtSms.getText().toString().isEmpty()) {
						Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();							
						checkText = false;
					}	
					
				}
				
				if (checkText) {
					if(txtName.getText().toString().isEmpty()){
						Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.no_name), Toast.LENGTH_LONG).show();	
						checkText = false;
					}
				}
				
				if (checkText) { 
					if(txtBirthday.getText().toString().isEmpty()){
						Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.no_birthday), Toast.LENGTH_LONG).show();	
						checkText = false;
					} 
					
					if (GuardWatcherUtil.checkInputData(dateAndTime)){
						checkText = false;	
						Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.fail_check_birthday), Toast.LENGTH_LONG).show();	
					} 
				}	
					
				// overlap stays true until a result handler or the timer's onFinish clears it, so
				// repeated taps within that window send nothing.
				if (checkText && !overlap) {
					overlap = true;
					timer.start();
					String email = txtUserEmail.getText().toString();
					String name = txtName.getText().toString();
					String birthday = txtBirthday.getText().toString();
					String smsPhone = txtSms.getText().toString();
						
					Bundle bundle = new Bundle();
					bundle.putString("email", email);
					bundle.putString("sms", smsPhone);
					bundle.putString("name", name);
					bundle.putString("birthday", birthday);
					bundle.putInt("event", 117);
					
					mManager.requestEvent(ForgetPassActivity.this, bundle);	
					
					// Step one's inputs stay locked while the request is pending;
					// requestSuccessWork keeps them locked and requestFailWork unlocks them.
					txtUserEmail.setEnabled(false);
					txtName.setEnabled(false);
					txtBirthday.setEnabled(false);
					btnSendEmail.setEnabled(false);
					txtSms.setEnabled(false);
				} 
			}
			
		});
		
		// 인증번호, 새로운 비밀번호 체크
		btnSendNewPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts false, so the code check below runs only after the password checks have
				// all passed.
				boolean checkText = false;
				
				
				if ((txtPassword.getText().toString().isEmpty()) || (txtPassword2.getText().toString().isEmpty())) {
					Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.no_pw), Toast.LENGTH_LONG).show();
				} else if (!txtPassword2.getText().toString().equals(txtPassword.getText().toString())) {
					Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.reject_same_pw), Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().length()<8) {
					txtPassword.setText("");
					txtPassword2.setText("");
					
					Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.reject_pw_count), Toast.LENGTH_LONG).show();
				} else {
					checkText = true;
				}
				
				if (checkText) {
					if (txtCode.getText().toString().isEmpty()) {
						Toast.makeText(ForgetPassActivity.this, ForgetPassActivity.this.getResources().getString(R.string.no_code), Toast.LENGTH_LONG).show();
						checkText = false;
					}
				}
				
				// Same duplicate guard as step one; the step-two inputs stay disabled until
				// requestFailWork2 re-enables them or requestSuccessWork2 finishes the activity.
				if (checkText && !overlap) {
					overlap = true;
					timer.start();
					
					String email = txtUserEmail.getText().toString();
					String code = txtCode.getText().toString();
					String pass = txtPassword.getText().toString();
					String smsPhone = txtSms.getText().toString();
					
					Bundle bundle = new Bundle();
					bundle.putString("email", email);
					bundle.putString("sms", smsPhone);
					bundle.putString("code", code);
					bundle.putString("pass", pass);
					
					bundle.putInt("event", 118);
					
					mManager.requestEvent(ForgetPassActivity.this, bundle);	
					
					txtCode.setEnabled(false);
					txtPassword.setEnabled(false);
					txtPassword2.setEnabled(false);
		            
					btnSendNewPass.setEnabled(false);
				} 
			}
			
		});
		
		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SMS_AUTH");
		// On API 33 and above a receiver registered at runtime must state its export flag;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pwsmsBroadcastReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pwsmsBroadcastReceiver, ifilter);
		}
	}   
	
	/**
	 * Shows the manual email entry dialog; with reset true the edit box is refilled from the email
	 * field. The dialog cannot be cancelled, so only its buttons close it.
	 */
	private void ExeNotiDialog(String msg, boolean reset) {
		View linear = View.inflate(this, R.layout.email_direct_input_dlg, null);

		
		if (notiDialog != null) {
			notiDialog = null;
		}
		
		Log.e(TAG, "[ExeNotiDialog] [" + email+ "]");

		notiDialog = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(this)
			.setCustomView(linear)
			.setVisibilityContentPanel(View.GONE)  
			.setTitle(msg) 
			.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					email = "";
					// Reads the typed text into the shared field so a reopened dialog can show it
					// again.
					email = ((EditText)linear.findViewById(R.id.editDirectEmail)).getText().toString();
					Log.e(TAG, "[ExeNotiDialog] Edit~~ [" + email + "]");

					if((email != null) && (!email.equals(""))) {
						// A well-formed address fills the main field and closes the dialog; a
						// badly formed one reopens it with the text kept, and empty input reopens
						// it blank.
						if (checkEmailType(email)) {
							txtUserEmail.setText(email);
							notiDialog.dismiss();
							notiDialog = null;
						} else {
							Toast.makeText(ForgetPassActivity.this, getResources().getString(R.string.login_violation_email), Toast.LENGTH_SHORT).show();

							ExeNotiDialog(getResources().getString(R.string.input_user_email), true);
						}
					} else {
						Toast.makeText(ForgetPassActivity.this, getResources().getString(R.string.no_email), Toast.LENGTH_SHORT).show();
						ExeNotiDialog(getResources().getString(R.string.input_user_email), false);
					}
				}
			}).setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					notiDialog.dismiss();
					notiDialog = null;
				}
			}).create();
		
			if (reset) {
				((EditText)linear.findViewById(R.id.editDirectEmail)).setText(email);
			}
			
			notiDialog.setCancelable(false);
			notiDialog.show();
	}
	
	private boolean checkEmailType(String data) {
		boolean result = true;
		Pattern p = Pattern
				.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
						+ "\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\."
						+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
		Matcher m = p.matcher(data);

		if (!m.matches()) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * data must hold at least one element. The first element picks the notice text: "200" shows
	 * forget_send_sms, "1018" shows forget_send_email, and any other value, null included, leaves
	 * the layout's text as it is.
	 */
	private void requestSuccessWork(String[] data) {
		String detail = data[0];
		
		if ( detail == null) detail = "";

		// Cancelling the timer and clearing overlap lets step two be sent at once.
		timer.cancel();
		overlap = false;
		
		txtUserEmail.setEnabled(false);
		txtName.setEnabled(false);
		txtBirthday.setEnabled(false);
		btnSendEmail.setEnabled(false);
		txtSms.setEnabled(false);
		
			
		// From here on, auth broadcasts are written into the code field.
		mSMSrequestStatus = true;
		
		TextView noti = (TextView)findViewById(R.id.TextView2);
			
		noti.setVisibility(View.VISIBLE);
		
		if (detail.equals("200")) {
			noti.setText(R.string.forget_send_sms);
			
		} else if (detail.equals("1018")) {
			noti.setText(R.string.forget_send_email);
		} 

		txtCode.setEnabled(true);
		txtPassword.setEnabled(true);
		txtPassword2.setEnabled(true);
	   
		btnSendNewPass.setEnabled(true);
	}
	
	/**
	 * Unlocks step one for another try and stops broadcast autofill before telling the user the
	 * details did not match.
	 */
	private void requestFailWork() {
		timer.cancel();
		overlap = false;
		
		txtUserEmail.setEnabled(true);
		txtName.setEnabled(true);
		txtBirthday.setEnabled(true);
		btnSendEmail.setEnabled(true);
		txtSms.setEnabled(true);
		
		mSMSrequestStatus = false;
		
		com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ForgetPassActivity.this);
		alt.setMessage(this.getResources().getString(R.string.no_match_info))
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false);
		
		alt.create().show();
	}
	
	/**
	 * A successful password change ends the activity once the user presses OK.
	 */
	private void requestSuccessWork2() {
		
		timer.cancel();
		overlap = false;
		
		com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ForgetPassActivity.this);
		alt.setMessage(this.getResources().getString(R.string.change_pw_ok))
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		})
		.setCancelable(false);
		
		alt.create().show();
	   				
	}
	
	/**
	 * Reopens step two for another attempt without touching step one.
	 */
	private void requestFailWork2() {

		timer.cancel();
		overlap = false;
		
		txtCode.setEnabled(true);
		txtPassword.setEnabled(true);
		txtPassword2.setEnabled(true);
		
		btnSendNewPass.setEnabled(true);
		
		com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ForgetPassActivity.this);
		alt.setMessage(this.getResources().getString(R.string.no_match_code))
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false);
		
		alt.create().show();
	}
	
	/**
	 * Returns the screen to its starting state: step one editable, step two locked, notice hidden,
	 * code cleared and autofill off, so a new code must be requested.
	 */
	private void init_password_random_code() {
		txtUserEmail.setEnabled(true);
		txtName.setEnabled(true);
		txtBirthday.setEnabled(true);
		btnSendEmail.setEnabled(true);
		txtSms.setEnabled(true);
		
		txtCode.setEnabled(false);
		txtPassword.setEnabled(false);
		txtPassword2.setEnabled(false);	   
		btnSendNewPass.setEnabled(false);
		
		TextView tx = (TextView)findViewById(R.id.TextView2);
		tx.setVisibility(View.GONE);
		
		txtCode.setText("");
		
		mSMSrequestStatus = false;
	}
	

	/**
	 * data must hold at least one element. A null first element falls back to the plain failure
	 * path; "0402" and "0403" show an error whose OK sends the user back to step one; any other
	 * value reopens step two with the no_match_code message.
	 */
	private void requestFailWork2(String[] data) {
		String detail = data[0];
		
		if (detail == null) {
			requestFailWork2();
		} else {
			com.raldero.guardwatcherguardian.util.AlertDialog.Builder alt = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ForgetPassActivity.this);
			alt.setTitle(this.getResources().getString(R.string.error))
			.setCancelable(false);
			
			if (detail.equals("0402")) {
				alt.setMessage(this.getResources().getString(R.string.already_match_code))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						init_password_random_code();
					}
				});
			} else if (detail.equals("0403")) {
				alt.setMessage(this.getResources().getString(R.string.match_code_timeout))
				.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						init_password_random_code();
					}
				});
				
			} else {
			
				// Only this branch re-enables step two before the dialog; the other two leave it
				// locked until init_password_random_code runs.
				txtCode.setEnabled(true);
				txtPassword.setEnabled(true);
				txtPassword2.setEnabled(true);

				btnSendNewPass.setEnabled(true);
				
				alt.setMessage(this.getResources().getString(R.string.no_match_code))
				.setNeutralButton(getResources().getString(R.string.OK), null);
			}
			
			AlertDialog alert = alt.create();
			alert.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "::onResume()");
		// Sets the gate again on each resume, after onCreate set it first.
		if (mManager != null) mManager.setResultGate(gate);
		
		super.onResume();
	}
	
    @Override
    protected void onDestroy() {
    	Log.d(TAG, "::onDestroy");

		mSMSrequestStatus = false;
        
    	// Any exception from unregistering is ignored, and the reference is cleared either way, so
    	// a later call skips the unregister.
    	try {
        	if (pwsmsBroadcastReceiver != null) {
        		unregisterReceiver(pwsmsBroadcastReceiver);
        		pwsmsBroadcastReceiver = null;
        	}
        } catch (Exception ignore) {
        	pwsmsBroadcastReceiver = null;
        }
    	
        super.onDestroy();
    }

    // Blocks repeated requests for two seconds after a send
    private CountDownTimer timer = new CountDownTimer(2000L, 1000L)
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
    
    /**
     * Shared by both send buttons, so a pending request from either step blocks the other.
     */
    private boolean overlap = false;

	class ResultGate implements ResultGateInterface {
		
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.e(TAG, "[workResult] order ["+order+"], result ["+result+"]");			
			if (order == 117) {
				if (result) {
					requestSuccessWork(data);
				} else {
					requestFailWork();
				}
			} else if (order == 118) {
				if (result) {
					requestSuccessWork2();
				} else {
					requestFailWork2(data);
				}
			} else if (order == -255) {
				netWorkError();
			}
			
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case BIRTHDAY_DATE_DIALOG:
                dialog = new DatePickerDialog(ForgetPassActivity.this, 
                            DDate, 
                            dateAndTime.get(Calendar.YEAR), 
                            dateAndTime.get(Calendar.MONTH), 
                            dateAndTime.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    /**
     * Writes the picked date into the label through formater, so the label always matches
     * dateAndTime.
     */
    private void updateLabel() {
		txtBirthday.setText(formater.format(dateAndTime.getTime()));
	}
    
    /**
     * Shows a non-cancellable notice, and its OK closes the activity.
     */
    private void netWorkError() {
    	com.raldero.guardwatcherguardian.util.AlertDialog.Builder dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(ForgetPassActivity.this);

		dlg.setTitle(R.string.notice_message)
			.setMessage(this.getResources().getString(R.string.nonetwork_noti))
			.setNeutralButton(this.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();	
				
				}
			})
			.setCancelable(false)
			.create().show();
    }
}
