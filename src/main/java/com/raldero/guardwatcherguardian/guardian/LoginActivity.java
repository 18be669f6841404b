/*
 * Runs the guardian login screen: a dimmed dialog-style form that pre-fills the email, registers
 * for GCM, and on login sends GuardianManager events 105, 112, 113 and 114 in turn through
 * requestEvent. Each answer comes back through the inner ResultGate's workResult, which acts only
 * when the answer's order equals mLoginStatus, the event currently awaited. Successful steps save
 * the account, name, phone and access token in GuardianPrefs, start the location service and
 * finish with RESULT_OK. Failed steps show a dialog, send sign-out event 115 and close the
 * progress dialog, which also cancels the 60-second timeout.
 */
package com.raldero.guardwatcherguardian.guardian;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.BackKeyController;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * Join flows return here through onActivityResult, which puts the new account's email into the
 * form so the next login starts pre-filled.
 */
public class LoginActivity extends Activity {
    public static final String TAG = "LoginActivity";
    
	/**
	 * Request codes for startActivityForResult pair with result codes the child activities must
	 * return: success is 1 and failure 0. Failure 0 equals Activity.RESULT_CANCELED, so a child
	 * closed with back counts as failure. Success is not RESULT_OK (-1), so a child returning
	 * RESULT_OK matches none of the success checks for these codes.
	 */
	public static final int EMAIL_REGISTER_CHECK = 1000;
	public static final int EMAIL_REGISTER_CHECK_SUCCESS = 1;
	public static final int EMAIL_REGISTER_CHECK_FAIL = 0;
	public static final int MEMBER_REGISTER = 3000;
	public static final int MEMBER_REGISTER_SUCCESS = 1;
	public static final int MEMBER_REGISTER_FAIL = 0;
	private static final int PHONENUMBER_CHANGE = 2000;
	/** The terms (ClauseActivity) come before the join form. */
	private static final int CLAUSE_AGREE = 4000;
	/**
	 * When true, a server phone number that differs from the device's line number opens the change
	 * dialog in requestSuccessWork2; when false the mismatch is passed over and login continues at
	 * event 113.
	 */
	private static final boolean PHONENUMBER_CHANGE_ENABLE = true;
	public static final int PHONENUMBER_CHANGE_SUCCESS = 1;
	public static final int PHONENUMBER_CHANGE_FAIL = 0;
    /**
     * Event number whose result is awaited; 0 means none. It is set before each requestEvent,
     * reset by onPause, onDestroy, the timer and final success, and overwritten with 115 by
     * sendSignOut_cmd, so any later result for the step that failed is dropped by workResult.
     */
    private int mLoginStatus = 0;
    private ProgressDialog mWatiProgress;
    private BackKeyController mBackKeyController;
    /**
     * Holds the update URL outside requestSuccessWork5 so the forced-update dialog's click
     * listener can open it after that method has returned.
     */
    private String connect_url = null;
    /**
     * Login timeout of 60 000 ms with a tick every 10 000 ms, so onTick logs about six times. The
     * login button starts it and every setDismiss call cancels it; if it runs out, onFinish resets
     * the awaited event to 0 so a late result is ignored, then re-enables the buttons and shows a
     * server error toast.
     */
    private CountDownTimer login_timer = new CountDownTimer(60000, 10000){ //60sec, 10sec Tick
    	 @Override
    	 public void onFinish() {
    		 Log.e(TAG, "[login_timer] onFinish ");
			 mLoginStatus = 0;
			 setDismiss(mWatiProgress);
			 setButtonEnable(true);
			 Toast.makeText(LoginActivity.this, getResources().getString(R.string.fail_login_server_error),
					 Toast.LENGTH_SHORT).show();
    	 }
    	 @Override
    	 public void onTick(long millisUntilFinished) {
    		Log.e(TAG, "[login_timer] onTick ["+millisUntilFinished+"]");
    	 }
    };
    
	EditText txtUserEmail;
    EditText txtPassword;
    
    public Context mContext;
    ImageView btnLogin;
    Button btnJoinMember;

    ImageView btnJoinMember2;

    Button btnFindEmail;
    Button btnFindPass;
    
    EditText txtPassword2;
    Button btnAuth;
    
    /**
     * Handle to the GuardianPrefs file; clear_email_password reassigns it to the same file.
     */
    SharedPreferences mPreferences;

	private GuardianManager mManager;
	/**
	 * Callback object registered with GuardianManager; it is registered again in onResume and
	 * after each login request, and removed in onDestroy.
	 */
	private ResultGate gate;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 다이얼로그 모드 액티비티이므로 타이틀바를 제거한다.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// 다이얼로그 모드 액티비티의 배경을 어둡게 만든다.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 0x00000002
		lpWindow.dimAmount = 0.7f;	// 배경을 70%만큼 어둡게 한다.

		getWindow().setAttributes( lpWindow );
        
        setContentView(R.layout.guardian_login);
        mContext = this;
        mLoginStatus = 0;
        // The gate is registered here so GuardianManager results reach workResult.
        mManager = GuardianManager.getInstance(this);
        gate = new ResultGate();
        mManager.setResultGate(gate);
        mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
        Account[] accts = AccountManager.get(this).getAccounts();
		for (Account acct : accts) {
			Log.e(TAG, "onCreate() : Account - name=" + acct.name + ", type=" + acct.type);
		}
		// mAcct is the first device account, or null when the account array is empty.
		Account mAcct = accts.length > 0 ? accts[0] : null;
		String saved_pref_email = mPreferences.getString("account_email", "");
		Log.e(TAG, "onCreate() : saved_pref_email =[" + saved_pref_email+"]");
        
        txtUserEmail = (EditText) findViewById(R.id.txtEmail);
        String ShareLoginId = "";
        // The shared login ID is read only when no account_email is saved; with a saved email,
        // ShareLoginId stays empty and the field is left as inflated.
        if(saved_pref_email == null || saved_pref_email.isEmpty()) {
        	ShareLoginId = GuardWatcherUtil.getSharingLoginID();
        }
        Log.e(TAG, "[onCreate] LoginId Read ["+ShareLoginId+"]");
        if(ShareLoginId != null && !ShareLoginId.isEmpty()) {
        	txtUserEmail.setText(ShareLoginId);
        }
        mPreferences.getString("account", mAcct != null ? mAcct.name : "");
        
        txtPassword = (EditText) findViewById(R.id.txtPwd);
        btnLogin = (ImageView) findViewById(R.id.btnLogin);
        btnJoinMember = (Button) findViewById(R.id.btnjoin);

        btnJoinMember2 = (ImageView) findViewById(R.id.btnjoin2);

        btnFindEmail = (Button) findViewById(R.id.btnfindemail);
        btnFindPass = (Button) findViewById(R.id.btnchangepass);
        
        
        // When the launching intent carries a 'code' extra, its message is logged and a toast asks
        // the user to check email and password.
        Intent intent = getIntent();
        String mSrtcode = intent.getStringExtra("code");
        String mSrtmessage = intent.getStringExtra("message");
        Log.e(TAG,"onCreate : mStrCode["+mSrtcode+"], strmsg["+mSrtmessage+"]");
        // Non-cancelable progress dialog shown during login; setDismiss closes it and also cancels
        // login_timer.
        mWatiProgress = new ProgressDialog(this);
        mWatiProgress.setMessage(getResources().getString(R.string.login_message));
        mWatiProgress.setCancelable(false);
        
        if(mSrtcode != null) {
        	Log.e(TAG, mSrtmessage);
        	Toast.makeText(this, getResources().getString(R.string.txt_check_email_password),
        			Toast.LENGTH_LONG).show();
        }
        
        /* GCM Setting */
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An existing registration ID is stored as gcm_key right away. An empty one starts
		// registration instead, so gcm_key is not written here in that case.
		String regId = GCMRegistrar.getRegistrationId(this);
		if(regId.equals("") == false) {
			Log.e(TAG, "[onCreate] GCM Already registered "+regId);
			SharedPreferences.Editor ed = mPreferences.edit();
			ed.putString("gcm_key", regId);
			ed.commit();
		} else {
			Log.e(TAG, "[onCreate] GCM Registrar.register is null");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// An empty email stops the click before any button is disabled or any request is
            	// sent. The password field is not checked because later steps send a fixed
            	// password string.
            	if(txtUserEmail.getText().toString().isEmpty()) {
            		Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_email),
            				Toast.LENGTH_LONG).show();
            		return;
            	}
            	setButtonEnable(false);
            	// - 키패드 내리기
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(txtUserEmail.getWindowToken(), 0);
                // 실제 로그인 처리
        		Bundle bundle = new Bundle();
        		// First step of the chain: mLoginStatus is set to 105 so workResult accepts the
        		// answer. After requestEvent returns, the gate is re-registered, the progress
        		// dialog shown and the timer started.
        		bundle.putInt("event", 105);
        		mLoginStatus = 105;
        		mManager.requestEvent(LoginActivity.this, bundle);
        		
    			mManager.setResultGate(gate);
        		mWatiProgress.show();
        		login_timer.start();	// 60 sec timeout
            }
        });
        
        // Only a RESULT_OK from ClauseActivity leads on to MemberJoinActivity under
        // MEMBER_REGISTER; the buttons stay disabled until onResume.
        btnJoinMember.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setButtonEnable(false);
        		Intent intent = new Intent(LoginActivity.this, ClauseActivity.class);
        		startActivityForResult(intent, CLAUSE_AGREE);
        	}
        });

        // Second join entry goes straight to MemberEmailCodeActivity; a success result with a
        // join_email fills the form in onActivityResult.
        btnJoinMember2.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setButtonEnable(false);
        		Intent intent = new Intent(LoginActivity.this, MemberEmailCodeActivity.class);
        		startActivityForResult(intent, EMAIL_REGISTER_CHECK);
        	}
        });

        // Started without a result, so nothing returns here; the buttons come back on in onResume.
        btnFindEmail.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setButtonEnable(false);
        		Intent intent = new Intent(LoginActivity.this, ForgetEmailActivity.class);
        		startActivity(intent);
        	}
        });
        
        // Passes an empty 'memail' extra and, like find email, relies on onResume to re-enable the
        // buttons.
        btnFindPass.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setButtonEnable(false);
        		Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
        		intent.putExtra("memail", "");
        		startActivity(intent);
        	}
        });
        
        mBackKeyController = new BackKeyController(this);
    }
    
    /**
     * Saves the typed email and a password entry to GuardianPrefs, then shares the email through
     * saveSharingLoginID. The password stored is the fixed string 'passwordnone', not the password
     * field. When EncryptionPW succeeds, its result and the key from getSecretKey are stored. When
     * it throws or returns null, the finally block stores the plain string with an empty enc_key.
     * transfer_type is always set to 'gcm', and everything is committed in one write.
     */
    private void saveAccount(){
    	String account_email = txtUserEmail.getText().toString();
		SharedPreferences.Editor ed = mPreferences.edit();
		String account_password = "passwordnone";
		Log.e(TAG, "[saveAccount] email ["+account_email+"]");
		ed.putString("account_email", account_email);
		String encryption_pw = "";
		try {
			encryption_pw = GuardWatcherUtil.EncryptionPW(account_password);
			if(encryption_pw != null && encryption_pw != "") {
				String encryption_key = GuardWatcherUtil.getSecretKey();
				ed.putString("account_password", encryption_pw);
				ed.putString("enc_key" , encryption_key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(encryption_pw == null || encryption_pw == "") {	// 암호화하지 않음
				ed.putString("account_password", account_password);
				ed.putString("enc_key" , "");
			}
		}
		ed.putString("transfer_type","gcm");
		ed.commit();
		
		GuardWatcherUtil.saveSharingLoginID(account_email);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Email check and member registration end the same way: a success result carrying
    	// join_email puts that email in the form and shares it. A missing extra or any other
    	// result code changes nothing.
    	Log.e(TAG, "[onActivityResult] requestCode ["+requestCode+"], resultCode ["+resultCode+"]");
    	if(requestCode == EMAIL_REGISTER_CHECK) {
    		if(resultCode == EMAIL_REGISTER_CHECK_SUCCESS) {
    			if(data != null) {
	    			String join_email = data.getStringExtra("join_email");
	    			Log.e(TAG, "[onActivityResult] EMAIL_REGISTER_CHECK_SUCCESS, email ["+join_email+"]");
	    			if(join_email != null) {
	    				GuardWatcherUtil.saveSharingLoginID(join_email);
	    				txtUserEmail.setText(join_email);
	    			}
    			}
    		}
    	} else if(requestCode == MEMBER_REGISTER) {
    		if(resultCode == MEMBER_REGISTER_SUCCESS) {
    			if(data != null) {
	    			String join_email = data.getStringExtra("join_email");
	    			Log.e(TAG, "[onActivityResult] MEMBER_REGISTER_SUCCESS, email ["+join_email+"]");
	    			if(join_email != null) {
	    				GuardWatcherUtil.saveSharingLoginID(join_email);
	    				txtUserEmail.setText(join_email);
	    			}
    			}
    		}
    	} else if(requestCode == CLAUSE_AGREE) {
    		// The terms screen must return RESULT_OK (-1), unlike the other children, whose
    		// success code is 1.
    		if(resultCode == RESULT_OK) {
    			startActivityForResult(new Intent(this, MemberJoinActivity.class), MEMBER_REGISTER);
    		}
    	} else if(requestCode == PHONENUMBER_CHANGE) {	// 폰번호를 변경 할 수 있는 경우
	    		// A successful number change resumes the chain at event 113. Any other result
	    		// clears the saved credentials and finishes this activity once the user presses
	    		// OK.
	    		if(resultCode == PHONENUMBER_CHANGE_SUCCESS) {
	    			request_Data_Request();
	    		} else {
	    			new AlertDialog.Builder(this)
	    			.setTitle(getResources().getString(R.string.notice_message))
	    			.setMessage(getResources().getString(R.string.fail_login_number_diff))
	    			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clear_email_password();
							dialog.dismiss();
							LoginActivity.this.finish();
						}
					})
	    			.setCancelable(false)
	            	.create().show();
	    		}
		}
    }

    /**
     * Re-registers the gate each time the screen returns and re-enables every button a click
     * disabled.
     */
    protected void onResume() {
    	Log.e(TAG, "::onResume()");
		if(mManager != null) {
			mManager.setResultGate(gate);
		}
    	super.onResume();
    	setButtonEnable(true);
	};
	
    @Override
    public void onBackPressed() {
    	if(mBackKeyController != null)
    		mBackKeyController.back();
    	else 
    		super.onBackPressed();
    }
    
    /**
     * Clears the awaited event and unregisters the gate from the manager. Through setDismiss it
     * closes the progress dialog and cancels the timer, so onFinish cannot run after destruction.
     */
    protected void onDestroy() {
    	Log.e(TAG, "::onDestroy()");
    	mLoginStatus = 0;
    	if(mManager != null) {
    		mManager.removeResultGate();
    	}
    	setDismiss(mWatiProgress);
    	super.onDestroy();
    };
    
    /**
     * Resetting mLoginStatus to 0 means any result that arrives while paused is ignored, including
     * the -255 and -254 network errors, and nothing here sends the step again on return.
     */
    protected void onPause() {
		mLoginStatus = 0;
    	Log.e(TAG, "::onPause()");
    	super.onPause();
    }; 
    
    /**
     * Routes each result by its order and the awaited mLoginStatus. Orders 105, 112, 113, 114 and
     * 32 must equal the status; order 5 is accepted only while the status is 80. Order -255 calls
     * netWorkError, and order -254 with a false result calls SyncNetWorkError, whenever any event
     * is awaited. For 105 to 114 a failure re-enables the buttons before its handler runs. data
     * carries step values on success and a detail code in data[0] on failure.
     */
    class ResultGate implements ResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.e(TAG, "[workResult] order ["+order+"], result ["+result+"], mLoginStatus["+mLoginStatus+"]");
			if(order == 105 && mLoginStatus == 105) { 
				if(result) {
					requestSuccessWork();
				} else {
					setButtonEnable(true);
					requestFailWork(data);
				}
			} else if(order == 112 && mLoginStatus == 112) {
				if(result) {
					requestSuccessWork2(data);
				} else {
					setButtonEnable(true);
					requestFailWork2(data);
				}
			} else if(order == 113 && mLoginStatus == 113) {
				if(result) {
					requestSuccessWork3(data);
				} else {
					setButtonEnable(true);
					requestFailWork3(data);
				}
			} else if(order == 114 && mLoginStatus == 114) {
				if(result) {
					requestSuccessWork4(data);
				} else {
					setButtonEnable(true);
					requestFailWork4(data);
				}
			} else if(order == 5 && mLoginStatus == 80) {
				if(result) {
					requestSuccessWork5(data);
				} else {
					requestFailWork5(data);
				}
			} else if(order == 32 && mLoginStatus == 32) {
				if(result) {
					requestSuccessWork6(data);
				} else {
					requestSuccessWork5();	// 무조건 성공처리
				}
			}
			else if(order == -255 && mLoginStatus != 0) {
				netWorkError();
			} else if(order == -254 && mLoginStatus != 0){
				if(!result) {
					SyncNetWorkError();
				}
			}
		}
	}
    
    /**
     * Closes the dialog only when it exists and is showing, then cancels login_timer whether or
     * not a dialog was passed. This is the only place the timeout is stopped.
     */
    private void setDismiss(Dialog dialog) {
		if( dialog != null ) {          // 다이얼로그가 없으면 죽는것을 방지
			if( dialog.isShowing()) {    // 현재화면에 떠 있다면
				dialog.dismiss();
			}
		} if(login_timer != null) {
			login_timer.cancel();
		}
	}
    
	 // - 로그인 계속 진행함.
    private void requestSuccessWork() {
		// Runs after event 105 succeeds: sends event 112 with the typed email and the fixed
		// password 'passwordnone', the same string saveAccount stores.
		String account_email = txtUserEmail.getText().toString();
		String account_password = "passwordnone";
		
		Bundle bundle = new Bundle();
		bundle.putString("email", account_email);
		bundle.putString("pass", account_password);
		bundle.putInt("event", 112);
		mLoginStatus = 112;
		mManager.requestEvent(LoginActivity.this, bundle);
	}
    
    /**
     * Generic failure for the first step. It is also the fallback when a failure of event 105, 113
     * or 114 carries no detail code. It shows a plain notice, signs out and closes the progress
     * dialog.
     */
    private void requestFailWork() {
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.notice_message))
    	.setMessage(getResources().getString(R.string.fail_login))
    	.setNeutralButton(getResources().getString(R.string.OK), null)
    	.setCancelable(false)
    	.create().show();
    	sendSignOut_cmd();
    	setDismiss(mWatiProgress);
	}
    
    /**
     * Picks the message from data[0]: '0310' shows the server error text, and any other code shows
     * the generic failure text. The dialog has no button handler, so the screen stays open for
     * another try, with the buttons already re-enabled by workResult.
     */
    private void requestFailWork(String[] data) {
		String detailcode = data[0];
		if(detailcode == null) {
    		Log.e(TAG, "OAUTH_SETUP: Fail : detail code = null");
    		requestFailWork();
    		return;
    	}
		String resource_msg;
		if(detailcode.equals("0310")) {	//OAuth:server error
			resource_msg = getResources().getString(R.string.fail_login_server_error);					
		} else {
			resource_msg = getResources().getString(R.string.fail_login);
		}
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(resource_msg)
		.setNeutralButton(getResources().getString(R.string.OK), null)
		.setCancelable(false)
		.create().show();
    	sendSignOut_cmd();
		setDismiss(mWatiProgress);
	}
    // - 로그인 계속 진행함.
    private void requestSuccessWork2(String[] data) {
    	// Event 112 returned the member name in data[0] and phone number in data[1]; both are
    	// saved, then saveAccount stores the email. The device number from getLine1Number, with
    	// each '+82' replaced by '0', is compared with the saved number. For example,
    	// '+821012345678' becomes '01012345678' and must equal the stored string exactly. No
    	// device number, or an equal one, continues at event 113.
    	SharedPreferences.Editor ed = mPreferences.edit();
    	ed.putString("myname", data[0]);
		ed.putString("myphonenumber", data[1]);
		ed.commit();
		Log.e(TAG, "requestSuccessWork2: myname["+data[0]+"], phoneNumber["+data[1]+"]");
		saveAccount();
		
		String devicePhoneNumber = null;
		String s = data[1];
		TelephonyManager mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if(mTelephonyMgr.getLine1Number() != null && !mTelephonyMgr.getLine1Number().isEmpty()) {
		 	devicePhoneNumber = mTelephonyMgr.getLine1Number().replace("+82", "0");
		}
		String phonenumber = mPreferences.getString("myphonenumber", "");
		Log.e(TAG, "requestSuccessWork2 : number["+phonenumber+"],devicenum["+devicePhoneNumber+"]");
			if(devicePhoneNumber == null) {
				request_Data_Request();
			} else if(devicePhoneNumber.equals(phonenumber) == false && PHONENUMBER_CHANGE_ENABLE) {
				Bundle bundle = new Bundle();
				Log.e(TAG, "requestSuccessWork2 : number change gogo~~~");
				// The progress dialog and timer are stopped while the user decides. OK opens
				// ChangePhoneNumberActivity under PHONENUMBER_CHANGE; Cancel signs out, clears the
				// credentials and re-enables the buttons.
				new AlertDialog.Builder(this)
		    	.setTitle(getResources().getString(R.string.notice_message))
		    	.setMessage(String.format(getResources().getString(R.string.phonenumber_diff_noti), phonenumber, devicePhoneNumber))
		    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(LoginActivity.this, ChangePhoneNumberActivity.class);
						startActivityForResult(intent, PHONENUMBER_CHANGE);
					}
				})
				.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setButtonEnable(true);
						sendSignOut_cmd();
						clear_email_password();
					}
				})
		    	.setCancelable(false)
		    	.create().show();
				setDismiss(mWatiProgress);
			} else {
				request_Data_Request();
			}
	}
    
    /**
     * Sends event 113 with no payload; reached from requestSuccessWork2 or after a successful
     * phone number change.
     */
    private void request_Data_Request() {
		Bundle bundle = new Bundle();
		bundle.putInt("event", 113);
		mLoginStatus = 113;
		mManager.requestEvent(LoginActivity.this, bundle);
	}

	/**
	 * Fallback for a failed event 112 with no detail code: blanks the saved email, password and
	 * key, then shows the member failure message, signs out and closes the progress dialog.
	 */
	private void requestFailWork2() {
    	SharedPreferences.Editor ed = mPreferences.edit();
    	ed.putString("account_email", "");
    	ed.putString("account_password", "");
    	ed.putString("enc_key", "");
		ed.commit();
		new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(getResources().getString(R.string.fail_login_member))
    	.setNeutralButton(getResources().getString(R.string.OK), null)
    	.setCancelable(false)
    	.create().show();
    	sendSignOut_cmd();
		setDismiss(mWatiProgress);
	}
    
    /**
     * Maps the detail code to a message: '0310' server error, '0306' token mismatch, '0309' wrong
     * account info, anything else member failure. Only '0306' wipes all of GuardianPrefs,
     * re-initialises the observer preferences and repeats the GCM step. Other codes clear just the
     * saved email, password and key. Every case then signs out and closes the progress dialog.
     */
    private void requestFailWork2(String[] data) {
		String detailcode = data[0];
		if(detailcode == null) {
    		Log.e(TAG, "OAUTH_SIGNIN: Fail : detail code = null");
    		requestFailWork2();
    		return;
    	}
		String resource_msg;
		if(detailcode.equals("0310")) {	//OAuth:server error
			resource_msg = getResources().getString(R.string.fail_login_server_error);
		} else if(detailcode.equals("0306")) {// token mismatch error
			resource_msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);						
		} else if(detailcode.equals("0309")) {// Invalid parameter에러, account password가 틀린 경우
			resource_msg = getResources().getString(R.string.fail_login_info_error);						
		} else {
			resource_msg = getResources().getString(R.string.fail_login_member);
		}
		if(detailcode.equals("0306")) {// token mismatch error
			new AlertDialog.Builder(this)
	    	.setTitle(getResources().getString(R.string.error))
	    	.setMessage(resource_msg)
	    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
		        	Log.e(TAG, "::Delete Prefrence()");
					dialog.dismiss();
				}
			})
	    	.setCancelable(false)
	    	.create().show();
			Log.e(TAG, "::Delete Prefrence()");
		    SharedPreferences.Editor ed = mPreferences.edit();
		    ed.clear();
			ed.commit();
			
			GuardWatcherUtil.initObserverPref(this);
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			// ed was already committed after clear(), so this second commit adds only gcm_key to
			// the emptied preferences.
			if(regId.equals("") == false) {
				Log.e(TAG, "[requestFailWork2] GCM Already registered "+regId);
				ed.putString("gcm_key", regId);
				ed.commit();
			} else {
				Log.e(TAG, "[requestFailWork2] GCM Registrar.register is null");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		} else {
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(resource_msg)
			.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.setCancelable(false)
			.create().show();
	        clear_email_password();
		}
    	sendSignOut_cmd();
    	setDismiss(mWatiProgress);
	}
	
    // - 로그인 계속 진행함.
    private void requestSuccessWork3(String[] data) {
    	// Event 113 returned a code in data[0], which is forwarded as 'code' in event 114.
    	Bundle bundle = new Bundle();
    	bundle.putString("code", data[0]);
    	bundle.putInt("event", 114);
    	mLoginStatus = 114;
    	mManager.requestEvent(LoginActivity.this, bundle);
	}

	private void requestFailWork3() {
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(getResources().getString(R.string.fail_login))
    	.setNeutralButton(getResources().getString(R.string.OK), null)
    	.setCancelable(false)
    	.create().show();
    	setDismiss(mWatiProgress);
    	sendSignOut_cmd();
	}
	
	/**
	 * Event 113 failures: '0310' shows the server error text, and any other code shows the
	 * authorise error text. Saved credentials are cleared before signing out.
	 */
	private void requestFailWork3(String[] data) {
    	String detailcode = data[0];
    	if(detailcode == null) {
    		Log.e(TAG, "OAUTH_AUTHORISE: Fail : detail code = null");
    		requestFailWork();
    		return;
    	}
    	String resource_msg;
		if(detailcode.equals("0310")) {	//OAuth:server error
			resource_msg = getResources().getString(R.string.fail_login_server_error);					
		} else {
			resource_msg = getResources().getString(R.string.fail_login_authorize_error);
		}
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(resource_msg)
    	.setNeutralButton(getResources().getString(R.string.OK), null)
    	.setCancelable(false)
    	.create().show();
    	clear_email_password();
    	sendSignOut_cmd();
    	setDismiss(mWatiProgress);
	}
	
 // - 로그인 계속 진행함.
    private void requestSuccessWork4(String[] data) {
    	// Final step after event 114: stores data[0] as access_token when present and copies the
    	// guardian preferences into the observer preferences. It then starts BG_LocationService,
    	// clears the awaited event and finishes with RESULT_OK.
    	SharedPreferences.Editor ed = mPreferences.edit();
    	if(data[0] != null) {
    		ed.putString("access_token", data[0]);
    	}
    	ed.commit();
    	GuardWatcherUtil.copyGuardiaPrefToObserverPref(this);
    	startService(new Intent(this, com.raldero.guardwatcherguardian.observer.location.BG_LocationService.class));
    	mLoginStatus = 0;
    	setResult(RESULT_OK);
		setDismiss(mWatiProgress);
    	finish();
	}

	private void requestFailWork4() {
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(getResources().getString(R.string.fail_login))
    	.setNeutralButton(getResources().getString(R.string.OK), null)
    	.setCancelable(false)
    	.create().show();
    	setDismiss(mWatiProgress);
    	sendSignOut_cmd();
	}
	
	/**
	 * Same message choice and clean-up as requestFailWork3, applied to event 114.
	 */
	private void requestFailWork4(String[] data) {
    	String detailcode = data[0];
    	if(detailcode == null) {
    		Log.e(TAG, "OAUTH_ACCESS_TOKEN: Fail : detail code = null");
    		requestFailWork();
    		return;
    	}
    	String resource_msg;
		if(detailcode.equals("0310")) {	//OAuth:server error
			resource_msg = getResources().getString(R.string.fail_login_server_error);					
		} else {
			resource_msg = getResources().getString(R.string.fail_login_authorize_error);
		}
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(resource_msg)
    	.setNeutralButton(getResources().getString(R.string.OK), null)
    	.setCancelable(false)
    	.create().show();
    	clear_email_password();
    	sendSignOut_cmd();
    	setDismiss(mWatiProgress);
	}
    
	 // - 로그인 계속 진행함.
    private void requestSuccessWork5() {
    	// Common end of the notice path: returns RESULT_OK, stops the progress dialog and timer
    	// and closes the screen.
    	setResult(RESULT_OK);
		setDismiss(mWatiProgress);
    	finish();
	}
    
    /**
     * Handles the order 5 result, an array of at least seven entries: data[0] a server check flag,
     * data[1] the essential version, data[2] the current version, data[3] a notice text, data[4]
     * an update URL and data[6] an essential notice id. A null data[0] skips every check and
     * finishes with RESULT_OK. A 'yes' flag or a forced update ends with RESULT_CANCELED.
     * Otherwise the preferences are copied; the screen finishes at once only when there is no
     * notice id.
     */
    private void requestSuccessWork5(String[] data) {
	    boolean mGoNext = true;
    	setDismiss(mWatiProgress);
    	
    	if(data[0] != null) {
	    	String current_version = null;
	    	String update_essential_version = null;
	    	String update_url = null;
	    	String notice_msg = null;
	    	String gwVersionName = GuardWatcherUtil.getVersionName(this);
	    	int[] dev_ver_int = new int[4];
	    	int[] ess_ver_int = new int[4];
	    	int[] cur_ver_int = new int[4];
	    	int check_upgrade;
			SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
		    String pref_ess_ver = mPreferences.getString("essential_version", "");
		    String pref_curr_ver = mPreferences.getString("curr_version", "");
		    
	    	Log.e(TAG, "Version : Preference ["+pref_ess_ver+"], ["+pref_curr_ver+"]");
	    	// Signing out sets mLoginStatus to 115 when the network is up, so workResult accepts
	    	// another result only after a later assignment, such as the 32 below.
	    	sendSignOut_cmd();
	    	
	    	if(data[0] != null && !data[0].equals("")) {
		    	String server_check = data[0];
		    	if(data[3] != null && !data[3].equals("")) {
		    		notice_msg = data[3];
		    		Log.e(TAG, "notice_msg ["+notice_msg+"]");
		    	}
		    	String msg;
		    	if(notice_msg == null) {
					msg = getResources().getString(R.string.server_check_noti);
		    	} else {
		    		msg = notice_msg;
		    	}
				// A 'yes' flag shows data[3], or the stock server check notice when data[3] is
				// empty, and finishes when the user presses OK, before any version is parsed.
				if(server_check.equals("yes")) {
					setResult(RESULT_CANCELED);
					Log.e(TAG, "server_check ["+server_check+"]");
			    	new AlertDialog.Builder(this)
			    	.setTitle(getResources().getString(R.string.notice))
			    	.setMessage(msg)
			    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					})
			    	.setCancelable(false)
			    	.create().show();
			    	return;
				}
	    	}
		
	    	// Each version is split on dots into a four-slot int array, and missing parts stay 0,
	    	// so '2.1' becomes {2,1,0,0}. Every part must parse as an integer, and a version may
	    	// have at most four parts. An empty essential or current version leaves its array all
	    	// zeros.
	    	String dev_ver_str[] = gwVersionName.split("\\.");
		    for(int i=0; i<dev_ver_str.length; i++) {
		    	dev_ver_int[i] = Integer.parseInt(dev_ver_str[i]);
		    }
		    
			if(data[1] != null && !data[1].equals("")) {
				update_essential_version = data[1];
			    String ess_ver_str[] = update_essential_version.split("\\.");
			    for(int i=0; i<ess_ver_str.length; i++) {
			    	ess_ver_int[i] = Integer.parseInt(ess_ver_str[i]);
			    }
		    }
			
			if(data[2] != null && !data[2].equals("")) {
				current_version = data[2];
			    String cur_ver_str[] = current_version.split("\\.");
			    for(int i=0; i<cur_ver_str.length; i++) {
			    	cur_ver_int[i] = Integer.parseInt(cur_ver_str[i]);
			    }
			}
			
			Log.e(TAG, "Dev_Ver ["+gwVersionName+"], Ess_Ver["+update_essential_version+"], Curr_Ver["+current_version+"]");
		    
			// Only a result of 2 together with a non-empty data[4] forces the update dialog; other
			// results fall through to the notice check.
			check_upgrade = GuardWatcherUtil.check_version_upgrade(dev_ver_int, ess_ver_int, cur_ver_int);

			Log.e(TAG, "check_upgrade ["+check_upgrade+"]");
			
			if(data[4] != null && !data[4].equals("")) {
				update_url = data[4];
			}
			
			if(update_url != null ) {
				if(check_upgrade == 2) {
					// The click listener reads connect_url, opens the URL in a new task and closes
					// this screen.
					connect_url = update_url;
					setResult(RESULT_CANCELED);
					new AlertDialog.Builder(this)
			    	.setTitle(getResources().getString(R.string.update_title))
			    	.setMessage(getResources().getString(R.string.essential_update_noti))
			    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(connect_url));
					        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							finish();
						}
					})
			    	.setCancelable(false)
			    	.create().show();
			    	return;
				}
			}
			
			// A non-empty notice id sends event 32 and sets mLoginStatus to 32. The finish is then
			// left to requestSuccessWork6 or the order 32 failure branch.
			String essential_notice_id = data[6];
			if(essential_notice_id != null && !essential_notice_id.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putInt("event", 32);
				bundle.putString("type", "notice_essential");
				bundle.putString("essential_notice_id", essential_notice_id);
				mLoginStatus = 32;
				mManager.requestEvent(LoginActivity.this, bundle);
				mGoNext = false;
			}
    	}
		Log.e(TAG, "requestSuccessWork5 : mGoNext : "+mGoNext);
		GuardWatcherUtil.copyGuardiaPrefToObserverPref(this);
		if(mGoNext) {
			requestSuccessWork5();
		}
	}
	
	 // - 로그인 계속 진행함.
    private void requestFailWork5() {
    	// Fallback for a failed order 5 result with no detail code: signs out and shows the
    	// generic failure, then closes the screen when OK is pressed.
    	sendSignOut_cmd();
    	Log.e(TAG, "requestFailWork5 : SYNC Fail");
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.notice_message))
    	.setMessage(getResources().getString(R.string.fail_login))
    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		})
    	.setCancelable(false)
    	.create().show();
	}
	
	/**
	 * Detail codes '0307' and '0101' show the no-member text, and '0309' shows the wrong-info
	 * text. These three also clear the saved credentials, while '0310', '0306' and unknown codes
	 * keep them. Every case signs out and finishes the screen when OK is pressed.
	 */
	private void requestFailWork5(String[] data) {
		String detailcode = data[0];
		if(detailcode == null) {
    		Log.e(TAG, "DATA_SYNC Fail : detail code = null");
    		requestFailWork5();
    		return;
    	}
    	String resource_msg;
		if(detailcode.equals("0310")) {	//OAuth:server error
			resource_msg = getResources().getString(R.string.fail_login_server_error);					
		} else if(detailcode.equals("0307")) {//no member
			resource_msg = getResources().getString(R.string.fail_login_no_member);
			clear_email_password();
		} else if(detailcode.equals("0306")) {// token mismatch error
			resource_msg = getResources().getString(R.string.fail_login_access_token_mismatch_error);						
		} else if(detailcode.equals("0309")) {// Invalid parameter에러, account password가 틀린 경우
			resource_msg = getResources().getString(R.string.fail_login_info_error);
			clear_email_password();
		} else if(detailcode.equals("0101")) {//no member
			resource_msg = getResources().getString(R.string.fail_login_no_member);
			clear_email_password();
		} else {
			resource_msg = getResources().getString(R.string.fail_login_member);
		}
		sendSignOut_cmd();
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.notice_message))
		.setMessage(resource_msg)
		.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		})
		.setCancelable(false)
		.create().show();
    }
	
	// - 로그인 계속 진행함.
    private void requestSuccessWork6(String[] data) {
    	// Shows the essential notice unless the user has ticked its check box for this same notice
    	// id. Each two-character sequence backslash-n in the text becomes a real newline. A new
    	// id, compared with the stored int (default -1), resets essential_notice_check to false,
    	// so a changed notice shows again even if an older one was ticked. data[1] must parse as
    	// an int. With null data, empty text or a ticked box, the screen finishes at once through
    	// requestSuccessWork5().
    	String essential_notice, essential_notice_id;
    	boolean mGoNext = true;
    	if(data[0] != null && data[1] != null) {
    		essential_notice = data[0];
    		essential_notice_id = data[1];
    		essential_notice = essential_notice.replace("\\n", "\n");
    		Log.e(TAG,"essential_notice_id : "+essential_notice_id);
    		if(essential_notice != null && !essential_notice.equals("")) {
    			if(mPreferences.getInt("essential_notice_id", -1) !=
    			  Integer.parseInt(essential_notice_id)) {
	    			SharedPreferences.Editor ed1 = mPreferences.edit();
	    			ed1.putBoolean("essential_notice_check", false);
	            	ed1.putInt("essential_notice_id", Integer.parseInt(essential_notice_id));
	            	ed1.commit();
    			}
    			final SharedPreferences.Editor ed = mPreferences.edit();
    			View linear = View.inflate(this, R.layout.notice_popup_window, null);
            	CheckBox essential_check = (CheckBox) linear.findViewById(R.id.essential_notice_check);
            	// The check box writes essential_notice_check on every change, so the choice is
            	// saved as soon as it is made.
            	essential_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
						ed.putBoolean("essential_notice_check", isChecked);
    					ed.commit();
					}
            	});
            	TextView msg_text = (TextView) linear.findViewById(R.id.textNotice);
            	msg_text.setText(essential_notice);
            	
            	if(mPreferences.getBoolean("essential_notice_check", false) == false) {
	            	mGoNext = false;
	            	final android.app.AlertDialog dlg = new AlertDialog.Builder(this)
			    	.setTitle(getResources().getString(R.string.notice))
			    	.setView(linear)
			    	.setCancelable(false)
			    	.create();
	            	dlg.show();
	            	final android.app.AlertDialog fdlg = dlg;
	    	    	Button btnOK = (Button)linear.findViewById(R.id.btnOK);
	    	    	// OK finishes with RESULT_OK and dismisses the dialog. It then opens
	    	    	// AdviceActivity unless advice_enable is stored as false. The dialog is not
	    	    	// cancelable, so back does not close it.
	    	    	btnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestSuccessWork5();
							if(fdlg != null) {
								fdlg.dismiss();
							}
							SharedPreferences mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
				    		if(mPreferences.getBoolean("advice_enable", true)) {
				    			startActivity(new Intent(mContext, AdviceActivity.class));
				    		}
						}
	    	    	});
            	}
    		}
    	}
    	Log.e(TAG, "requestSuccessWork6 : mGoNext : "+mGoNext);
		if(mGoNext) {
			requestSuccessWork5();
		}
	}
    
    /**
     * Handles order -255 while any event is awaited: clears the saved credentials, stops the
     * progress dialog and timer, and finishes the screen when the user presses OK. Unlike step
     * failures, it sends no sign-out.
     */
    private void netWorkError() {
		new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(getResources().getString(R.string.network_login_fail))
    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		})
    	.setCancelable(false)
    	.create().show();
    	clear_email_password();
    	setDismiss(mWatiProgress);
	}
    
    /**
     * Handles a failed order -254 result like netWorkError, but with the GCM error message.
     */
    private void SyncNetWorkError() {
		setDismiss(mWatiProgress);
		Log.d(TAG,  "::SyncNetWorkError()");
		
		new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.error))
    	.setMessage(getResources().getString(R.string.login_gcm_error))
    	.setNeutralButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		})
    	.setCancelable(false)
    	.create().show();
    	clear_email_password();
    }
    
    /**
     * Blanks the saved email, password and key but leaves name, phone, token and gcm_key in place.
     * It reopens GuardianPrefs into the field first.
     */
    private void clear_email_password() {
    	mPreferences = getSharedPreferences("GuardianPrefs", MODE_PRIVATE);
    	SharedPreferences.Editor ed = mPreferences.edit();
    	ed.putString("account_email", "");
    	ed.putString("account_password", "");
    	ed.putString("enc_key", "");
    	ed.commit();
    }
    
    /**
     * Sends event 115 only when GuardianManager reports a network connection. Without one, nothing
     * is sent and mLoginStatus keeps its value, so a later result for the current step can still
     * be accepted.
     */
    private void sendSignOut_cmd() {
    	if(mManager.isConnectNetwork()){
		Bundle bundle = new Bundle();
		bundle.putInt("event", 115);
		mLoginStatus = 115;
		mManager.requestEvent(this, bundle);
    	}
	}
    
    /**
     * Enables or disables all five buttons together. Every click handler disables them; onResume,
     * the timeout and step failures in workResult turn them back on.
     */
    private void setButtonEnable(boolean enabled) {
    	Log.e(TAG,"setButtonEnabler() : "+enabled);
    	btnLogin.setEnabled(enabled);
    	btnJoinMember.setEnabled(enabled);
    	btnFindEmail.setEnabled(enabled);
    	btnFindPass.setEnabled(enabled);
    	btnJoinMember2.setEnabled(enabled);
    }
}
