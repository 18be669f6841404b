package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.setting.NoticeActivity;
import com.raldero.guardwatcherguardian.setting.RequestSecurityActivity;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.viewer.SaveListViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the notices it opens, against the server stand-in. */
public class SettingActivityTest extends AppTest {

	@Test
	public void settingsAreSavedGuardedAndCleared() {
		guardianPrefs().edit().putString("account_email", "guardian@example.com").putBoolean("password_select", false).commit();
		context.getSharedPreferences("ObserverPrefs", 0).edit().putString("video_resolution_spinner", "320X240").commit();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitUntil(() -> s.findViewById(R.id.new_notice).getVisibility() == View.VISIBLE); // 83: notices since 2013-02-01
		assertEquals(1, ((Spinner) s.findViewById(R.id.video_resolution_spinner)).getSelectedItemPosition());
		s.findViewById(R.id.observer_resp_period_3).performClick();
		assertEquals(180, guardianPrefs().getInt("observer_resp_period_select", 0));

		// No request password yet: the button sets the first one.
		s.findViewById(R.id.pwsettingbtn).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(RequestSecurityActivity.class.getName(), next.getComponent().getClassName());
		RequestSecurityActivity pw = Robolectric.buildActivity(RequestSecurityActivity.class, next).setup().get();
		((EditText) pw.findViewById(R.id.txtRegiPwd)).setText("1234");
		((EditText) pw.findViewById(R.id.txtCheckPwd)).setText("1234");
		pw.findViewById(R.id.request_pw).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1234", guardianPrefs().getString("forceReq_pw", null));

		// Turning the request guard on asks for it: a wrong one puts the radio back, the right one saves.
		RadioGroup guard = (RadioGroup) s.findViewById(R.id.pw_radiogroup);
		s.findViewById(R.id.pw_on).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_pw)).setText("9999");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.id.pw_off, guard.getCheckedRadioButtonId());
		s.findViewById(R.id.pw_on).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_pw)).setText("1234");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(guardianPrefs().getBoolean("password_select", false));

		// Clear data wipes the preferences, tells the screens and closes.
		s.findViewById(R.id.cleardata_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cleardata_ok).performClick();
		assertFalse(guardianPrefs().contains("account_email"));
		assertTrue(s.isFinishing());
		assertTrue(shadowOf((Application) context).getBroadcastIntents().stream().anyMatch(i -> "com.raldero.guardwatcherguardian.ACTION_RECEIVE_DATA_INITIALIZATION".equals(i.getAction())));
	}

	@Test
	public void mainScreenAsksTheSavedListLockAndTheRequestPassword() {
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherApp.nowProgressing = false;
		member("guardian@example.com", "Dad", "01012345678").values.put("gwpoint", "1000");
		member("kid@example.com", "Kid", "01011112222");
		guardianPrefs().edit().putString("account_email", "guardian@example.com").putString("access_token", "token-guardian@example.com")
				.putString("observer_list", "kid@example.com,01011112222,Kid;")
				.putString("passwordmode_select", "passwordon").putString("passwordmode_type", "savelistmode")
				.putString("passwordmode_value", "5678").putString("forceReq_pw", "1234").commit();
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();

		// The saved list (the member's own, where Delete is offered) opens only with the lock's password.
		main.findViewById(R.id.goto_save).performClick();
		AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) lock.findViewById(R.id.passwordmode_txt1)).setText("0000");
		lock.findViewById(R.id.pwmodeok_btn).performClick();
		assertEquals(main.getString(R.string.reject_pw), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		((EditText) lock.findViewById(R.id.passwordmode_txt1)).setText("5678");
		lock.findViewById(R.id.pwmodeok_btn).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(SaveListViewer.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("main_click", false));

		// A force request goes out only with the request password.
		((CheckBox) main.findViewById(R.id.target_check)).setChecked(true);
		main.findViewById(R.id.request_gps).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != lock); // after the stand-in said the points cover it
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_pw)).setText("9999");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.reject_pw), ShadowToast.getTextOfLatestToast());
		assertFalse(GuardWatcherApp.nowProgressing);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.request_gps).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.check_pw)).setText("1234");
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> server.queues.containsKey("kid@example.com")); // the stand-in queued it for the kid
		GuardWatcherApp.nowProgressing = false;
	}

	@Test
	public void helpErrorReportAndTestScreen() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.btnhelp).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(s).getNextStartedActivity().getAction());

		s.findViewById(R.id.btnhelp).performLongClick();
		AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) pass.findViewById(R.id.debug_pass)).setText("open sesame!!?");
		answer(DialogInterface.BUTTON_POSITIVE);
		s.findViewById(R.id.get_error_log).performClick();
		Intent report = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) report.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		s.findViewById(R.id.btnTest).performClick();
		TestActivity test = Robolectric.buildActivity(TestActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		test.findViewById(R.id.btnnotice).performClick();
		TextView log = (TextView) test.findViewById(R.id.serverlog);
		waitUntil(() -> log.getText().toString().contains("<code>"));
	}

	@Test
	public void noticesNewestFirstPageByPage() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.btnNotice).performClick();
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		waitUntil(() -> GuardWatcherUtil.getNoticeArrlist().size() == 10);
		assertEquals("Version 1.1", GuardWatcherUtil.getNoticeItem(0).title);
		assertEquals("Video requests now start faster.\nThe app lock can protect the saved list only.",
				GuardWatcherUtil.getNoticeItem(0).description);
		assertFalse(guardianPrefs().getBoolean("init_notice_db", true)); // seen: no badge
		notices.findViewById(R.id.morelist).performClick();
		waitUntil(() -> GuardWatcherUtil.getNoticeArrlist().size() == 12);
		assertEquals("Welcome", GuardWatcherUtil.getNoticeItem(11).title);
	}

	// The failure the notices screen branches on.

	@Test
	public void noMoreNotices() {
		guardianPrefs().edit().putInt("notice_last_id", 1).commit(); // the oldest notice is shown already
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		notices.findViewById(R.id.morelist).performClick();
		waitUntil(() -> notices.findViewById(R.id.morelist).getVisibility() == View.GONE);
		assertEquals(notices.getString(R.string.txt_no_more_notice), ShadowToast.getTextOfLatestToast());
	}
}
