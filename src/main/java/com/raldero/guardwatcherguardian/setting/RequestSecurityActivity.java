/*
 * Lets the user set a password of at least four characters, typed twice, and stores it in the
 * "GuardianPrefs" preferences under "forceReq_pw". IsRegister loads the preferences and any stored
 * value in onCreate. That has to happen before the confirm dialog's "yes" reaches
 * ChangeSecurityPWQuery, because that method writes through mPreferences. The result code tells
 * the caller the outcome: RESULT_OK after a save, RESULT_CANCELED on back press.
 */
package com.raldero.guardwatcherguardian.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.util.GuardianDialog;

public class RequestSecurityActivity extends Activity {
	SharedPreferences mPreferences;
	EditText regitPwd;
	EditText checkPwd;
	String forceReq_pw;	
	boolean regist;
	AlertDialog dlg;
	ActionBar bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); //레이아웃 설정을 위한 객체 생성
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; //레이아웃의 FLAG 설정. 배경이 어두어진다.
        layoutParams.dimAmount = 0.7f; //명암의 정도 0.0f ~ 1.0f
        getWindow().setAttributes(layoutParams); //레이아웃 설정을 적용.
		setContentView(R.layout.setting_requestsecurity);
        
        bar = getActionBar() ;
		View v = getLayoutInflater().inflate(R.layout.guardian_general_line, null);
		// The inflated line layout fills the action bar, and DISPLAY_SHOW_CUSTOM makes the bar
		// show this custom view in place of the standard title.
		bar.setCustomView(v , new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)) ;
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM) ;
		bar.setDisplayHomeAsUpEnabled(true);		
		
		regitPwd = (EditText) findViewById(R.id.txtRegiPwd);
		checkPwd = (EditText) findViewById(R.id.txtCheckPwd);

		// regist is true when a non-empty password is already stored.
		regist = IsRegister();
		
		if (regist) {
			regitPwd.setText("");
			checkPwd.setText("");
		}

		Button setPW = (Button) findViewById(R.id.request_pw);
		setPW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View currentView) {
				
				dlg = new com.raldero.guardwatcherguardian.util.AlertDialog.Builder(RequestSecurityActivity.this)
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

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Checks run in order: the two entries must match, then be non-empty, then reach four
	 * characters. For example, "abc"/"abd" gets the mismatch toast, "12"/"12" the too-short toast,
	 * and "1234"/"1234" is saved. Each failure clears both fields and closes the dialog.
	 */
	private void ChangeSecurityPWQuery() {
		String regit = regitPwd.getText().toString().trim();
		String check = checkPwd.getText().toString().trim();

		if (regit.equals(check)) {
			if(regit.equals("")){
				regitPwd.setText("");
				checkPwd.setText("");
				GuardianDialog.showToast(RequestSecurityActivity.this,
				getResources().getString(R.string.no_pw));
				dlg.dismiss();
			}else if (regit.length() < 4) {
				regitPwd.setText("");
				checkPwd.setText("");
				GuardianDialog.showToast(RequestSecurityActivity.this,
				getResources().getString(R.string.reject_pw_count));
				dlg.dismiss();
			} else {
				SharedPreferences.Editor ed = mPreferences.edit();
				ed.putString("forceReq_pw", regit);
				// commit writes synchronously, so the new value is stored before RESULT_OK is set
				// and the activity finishes.
				ed.commit();
				GuardianDialog.showToast(RequestSecurityActivity.this,
						getResources().getString(R.string.change_pw_ok));				
				setResult(RESULT_OK);
				finish();
			}
		} else {
			regitPwd.setText("");
			checkPwd.setText("");
			GuardianDialog.showToast(RequestSecurityActivity.this,
				getResources().getString(R.string.reject_pw));
			dlg.dismiss();
		}
	}

	/**
	 * Returns true when a non-empty password is stored. It also initialises mPreferences and
	 * forceReq_pw, which ChangeSecurityPWQuery relies on.
	 */
	private boolean IsRegister() {
		mPreferences = getSharedPreferences("GuardianPrefs",
				Context.MODE_PRIVATE);
		forceReq_pw = mPreferences.getString("forceReq_pw", "");

		if (forceReq_pw.equals(""))
			return false;
		else
			return true;
	}
}
