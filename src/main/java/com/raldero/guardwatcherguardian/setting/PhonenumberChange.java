/*
 * Collects a new phone number in a dimmed, title-less window and asks for confirmation before
 * acting on it. On "yes", ChangeSecurityPWQuery checks that the entry is all digits and at least
 * 11 long. It then hands an event bundle to GuardianManager and posts a waiting message to the
 * application's handler. The outcome arrives later as a broadcast, which PWchandge turns into a
 * toast, closing the screen on success. The receiver is registered in onCreate and released in
 * onDestroy, so it listens for the activity's lifetime.
 */
package com.raldero.guardwatcherguardian.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.ProgressDialog;

public class PhonenumberChange extends Activity {
	public static final String LOGTAG = "PasswordChange";
	Context mContext = null;
	
	SharedPreferences mPreferences;
	GuardianManager mManager;
	EditText regitPwd;
	String forceReq_pw;	
	AlertDialog dlg;
	
    private static ProgressDialog m_ProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;

		mManager = GuardianManager.getInstance(mContext);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); //레이아웃 설정을 위한 객체 생성
	    layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; //레이아웃의 FLAG 설정. 배경이 어두어진다.
	    layoutParams.dimAmount = 0.7f; //명암의 정도 0.0f ~ 1.0f
	    getWindow().setAttributes(layoutParams); //레이아웃 설정을 적용.
	    // requestWindowFeature has to run before setContentView; Android throws if a window
	    // feature is requested after content has been added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_passwordchange);
		
		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.PASSWORD_CHANGED_SUCCESS");
		// Registered here so the result broadcast is caught while the request is pending;
		// onDestroy unregisters it.
		this.registerReceiver(PWchandge, ifilter);

		regitPwd = (EditText) findViewById(R.id.txtRegiPwd);
		regitPwd.setText("");

		Button setPW = (Button) findViewById(R.id.request_pw);
		setPW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View currentView) {
				
				// dlg is kept in a field because both the "no" handler and ChangeSecurityPWQuery
				// close the dialog through this reference.
				dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(PhonenumberChange.this)
					.setTitle(getResources().getString(R.string.OK))
					.setMessage("설정 하시겠습니까?")
					.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dlg.cancel();
						}
					})
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ChangeSecurityPWQuery();
						}
					}).create();
				dlg.show();
			}
		});
	}
	
	/**
	 * Runs from the dialog's "yes" button. For example, "010-1234-5678" fails NumberChk at the
	 * first '-', so the field is cleared and the rule toast shown, while "01012345678" passes with
	 * exactly 11 digits and is sent.
	 */
	private void ChangeSecurityPWQuery() {
		String regit = regitPwd.getText().toString().trim();

		Log.i(LOGTAG, "NumberChk :: "+NumberChk(regit)+" 길이 :: "+regit.length());
		if (NumberChk(regit) && regit.length() >= 11) { 
			
			Bundle bundle = new Bundle();
			
			bundle.putInt("event", 101);	 
			bundle.putString("phonenum", regit);
			Log.e(LOGTAG, "EVENT_PHONENUMBER_CHANGE");			
			mManager.requestEvent(this,bundle);

			/*서버 통신*/
			
			Message msg = ((GuardWatcherApp)mContext.getApplicationContext()).makeMessage(GuardWatcherApp.MSG_WAITING, 0, 0, ((GuardWatcherApp)mContext.getApplicationContext()).getRequestStruct(mContext, getResources().getString(R.string.phonenumchange_req)));
			((GuardWatcherApp)mContext.getApplicationContext()).getHandler().sendMessage(msg);
			
		} else {
			regitPwd.setText("");
			GuardianDialog.showToast(PhonenumberChange.this,getResources().getString(R.string.password_rule));
			dlg.dismiss();
		}
	}
	
	/**
	 * Returns true only for a non-empty string made entirely of ASCII digits. 48 and 57 are the
	 * codes of '0' and '9', so any other character, such as a space or '+', returns false at once.
	 */
	private boolean NumberChk(String str){
		Log.i(LOGTAG, "NumberChk :: "+str);
		boolean result = false;
    	if(!str.equals("")){ //입력된 내용이 없으면 false
	    	for(int i = 0; i<str.length();i++) {
			    char charVal = str.charAt(i);
			    if(charVal<48||charVal>57) {
	    		return result;
	    		}
	    	}
	    	return true;
    	}   
    	
    	return result;
	}
			
	BroadcastReceiver PWchandge = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "result" extra decides the outcome: "success" shows a completion toast and
			// finishes, and any other value shows a retry toast and leaves the screen open for
			// another attempt.
			if(intent.getAction().equals("com.raldero.guardwatcherguardian.PASSWORD_CHANGED_SUCCESS")) {
				String scan_result = intent.getStringExtra("result");
				
				if(scan_result.equals("success")) {
					GuardianDialog.showToast(getApplicationContext(), "전화번호 변경이 정상적으로 완료 되었습니다.");
					finish();										
				}
				else {
					GuardianDialog.showToast(getApplicationContext(), "전화번호 변경에 오류가 발생했습니다. 다시 시도해 주세요.");
				}
		}				

	   }
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering makes a repeated call skip the unregister. If
		// unregisterReceiver throws, for instance because the receiver is no longer registered,
		// the exception is swallowed and the field is nulled anyway.
		try{
			if(PWchandge!=null) {
				this.unregisterReceiver(PWchandge);
				PWchandge=null;
			}
		}catch(Exception e) {
			PWchandge=null;
		}
		
	}
	

}
