package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.location.BG_LocationService;
import com.raldero.guardwatcherguardian.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** Sign up, log in, join with the SMS check, password reset and phone change, against the stand-in. */
public class AccountScreensTest extends AppTest {

	private static final String EMAIL = "guardian@example.com";

	/** The member, as the join screens leave him (no birthday asked). */
	private void member(String phone) {
		StandInServer.Member m = member(EMAIL, "Guardian", phone);
		m.countrycode = "82";
		m.password = "passwordnone";
		m.birthday = "1900-01-01";
	}

	/** Lets the screens' two-second guard against repeated taps run out. */
	private static void passTime() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a dialog showing message (in the app's dialog view) and presses button. */
	private void answerDialog(String message, int button) {
		waitUntil(() -> {
			android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
			return text != null && message.equals(text.getText().toString());
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertLoggedIn(Activity screen) {
		waitUntil(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(EMAIL, guardianPrefs().getString("account_email", null));
		assertEquals(EMAIL, server.tokens.get(guardianPrefs().getString("access_token", null)));
		// the watched side has the account and its background service (polling) starts
		assertEquals(EMAIL, context.getSharedPreferences("ObserverPrefs", 0).getString("account_email", null));
		assertEquals(BG_LocationService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void signUpJoinsAndLogsIn() {
		SimpleLoginActivity simple = Robolectric.buildActivity(SimpleLoginActivity.class).setup().get();
		assertEquals(EMAIL, ((TextView) simple.findViewById(R.id.txtEmail)).getText().toString());
		type(simple, R.id.txtname, "Guardian");
		simple.findViewById(R.id.btnjoin).performClick();
		// 121 → 105 → 112 → 113 → 114
		assertLoggedIn(simple);
		StandInServer.Member m = server.members.get(EMAIL);
		assertEquals("01012345678", m.phone);
		assertEquals("82", m.countrycode);
		assertEquals("Guardian", guardianPrefs().getString("myname", null));
	}

	@Test
	public void logInWithEmail() {
		member("01012345678");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.txtEmail, EMAIL);
		login.findViewById(R.id.btnLogin).performClick();
		assertLoggedIn(login);
	}

	@Test
	public void joinWithSmsCheck() {
		MemberEmailCodeActivity code = Robolectric.buildActivity(MemberEmailCodeActivity.class).setup().get();
		type(code, R.id.txtEmail, EMAIL);
		code.findViewById(R.id.btnsendemail).performClick();
		EditText codeField = (EditText) code.findViewById(R.id.txtcode);
		waitUntil(() -> codeField.getText().length() > 0); // 119 answers the code the SMS carries
		assertEquals(server.outbox.get("01012345678"), codeField.getText().toString());
		code.findViewById(R.id.btnsendcode).performClick();
		waitUntil(() -> shadowOf(code).peekNextStartedActivityForResult() != null); // 120 → the join form
		ShadowActivity.IntentForResult form = shadowOf(code).getNextStartedActivityForResult();

		MemberJoinActivity join = Robolectric.buildActivity(MemberJoinActivity.class, form.intent).setup().get();
		assertEquals(EMAIL, ((TextView) join.findViewById(R.id.txtEmail)).getText().toString());
		type(join, R.id.txtname, "Guardian");
		join.findViewById(R.id.btnjoin).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answerDialog(context.getString(R.string.success_reg_member, "Guardian", EMAIL), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("01012345678", server.members.get(EMAIL).phone);

		shadowOf(code).receiveResult(form.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		assertEquals(MemberEmailCodeActivity.MEMBER_REGISTER_SUCCESS, shadowOf(code).getResultCode());
		assertEquals(EMAIL, shadowOf(code).getResultIntent().getStringExtra("join_email"));
	}

	@Test
	public void aMinorsJoinAsksForConsentFirst() {
		MemberJoinActivity join = Robolectric.buildActivity(MemberJoinActivity.class,
				new Intent().putExtra("email", EMAIL).putExtra("sms", "01012345678")).setup().get();
		type(join, R.id.txtname, "Child");
		join.findViewById(R.id.txtbirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		join.findViewById(R.id.btnjoin).performClick();
		ShadowActivity.IntentForResult consent = shadowOf(join).getNextStartedActivityForResult();
		assertEquals(ConfirmGuardianInfo14UnderActivity.class.getName(), consent.intent.getComponent().getClassName());
		// The consent screen's success (RESULT_FIRST_USER) goes on to the join's confirmation.
		shadowOf(join).receiveResult(consent.intent, Activity.RESULT_FIRST_USER, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answerDialog(context.getString(R.string.success_reg_member, "Child", EMAIL), DialogInterface.BUTTON_NEUTRAL);
	}

	@Test
	public void passwordReset() {
		member("01012345678");
		Intent start = new Intent(context, ForgetPassActivity.class).putExtra("memail", "");
		ForgetPassActivity reset = Robolectric.buildActivity(ForgetPassActivity.class, start).setup().get();
		type(reset, R.id.txtEmail, EMAIL);
		type(reset, R.id.txtname, "Guardian");
		((TextView) reset.findViewById(R.id.txtbirthday)).setText("1980-05-05");
		reset.findViewById(R.id.btnsendemail).performClick();
		TextView noti = (TextView) reset.findViewById(R.id.TextView2);
		waitUntil(() -> noti.getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.forget_send_sms), noti.getText().toString()); // 117: "200", by SMS
		type(reset, R.id.txtcode, server.outbox.get("01012345678"));
		type(reset, R.id.txtPwd, "newpassword");
		type(reset, R.id.txtPwd2, "newpassword");
		reset.findViewById(R.id.btnsendcode).performClick();
		answerDialog(context.getString(R.string.change_pw_ok), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("newpassword", server.members.get(EMAIL).password);
		assertTrue(reset.isFinishing());
	}

	@Test
	public void passwordResetOnASimWithoutItsNumber() {
		member("01012345678");
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("");
		Intent start = new Intent(context, ForgetPassActivity.class).putExtra("memail", EMAIL);
		ForgetPassActivity reset = Robolectric.buildActivity(ForgetPassActivity.class, start).setup().get();
		assertTrue(reset.findViewById(R.id.txtSmsNumber).isEnabled()); // the user types the number
		type(reset, R.id.txtSmsNumber, "01012345678");
		type(reset, R.id.txtname, "Guardian");
		((TextView) reset.findViewById(R.id.txtbirthday)).setText("1980-05-05");
		reset.findViewById(R.id.btnsendemail).performClick();
		TextView noti = (TextView) reset.findViewById(R.id.TextView2);
		waitUntil(() -> noti.getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.forget_send_sms), noti.getText().toString());
	}

	@Test
	public void logInWithAChangedPhoneNumber() {
		member("01099998888");
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		type(login, R.id.txtEmail, EMAIL);
		login.findViewById(R.id.btnLogin).performClick();
		answerDialog(context.getString(R.string.phonenumber_diff_noti, "01099998888", "01012345678"), DialogInterface.BUTTON_NEUTRAL);
		ShadowActivity.IntentForResult change = shadowOf(login).getNextStartedActivityForResult();
		screen.pause();

		ChangePhoneNumberActivity phone = Robolectric.buildActivity(ChangePhoneNumberActivity.class, change.intent).setup().get();
		phone.findViewById(R.id.btnsendSMSreq).performClick(); // 150: the code goes to the SIM's number
		waitUntil(() -> server.outbox.containsKey("01012345678"));
		type(phone, R.id.txtcode, server.outbox.get("01012345678"));
		passTime();
		phone.findViewById(R.id.btnsendcode).performClick(); // 151
		waitUntil(phone::isFinishing);
		assertEquals("01012345678", server.members.get(EMAIL).phone);

		shadowOf(login).receiveResult(change.intent, shadowOf(phone).getResultCode(), null);
		screen.resume();
		assertLoggedIn(login); // 113 → 114
		assertEquals("01012345678", guardianPrefs().getString("myphonenumber", null));
	}

	@Test
	public void codeMismatchTimeoutAndUnknownMember() {
		MemberEmailInputActivity mail = Robolectric.buildActivity(MemberEmailInputActivity.class).setup().get();
		type(mail, R.id.editUserEmail, EMAIL);
		mail.findViewById(R.id.btnReqEmailCerti).performClick(); // 257: the code goes by e-mail
		waitUntil(() -> mail.findViewById(R.id.btnSendCode).isEnabled());
		String sent = server.outbox.get(EMAIL);

		type(mail, R.id.editCode, "000000".equals(sent) ? "111111" : "000000");
		mail.findViewById(R.id.btnSendCode).performClick();
		answerDialog(context.getString(R.string.no_match_code2), DialogInterface.BUTTON_NEUTRAL); // 0401

		server.clockOffset = 4 * 60 * 1000; // past the code's 3 minutes
		type(mail, R.id.editCode, sent);
		passTime();
		mail.findViewById(R.id.btnSendCode).performClick();
		answerDialog(context.getString(R.string.match_code_timeout2), DialogInterface.BUTTON_NEUTRAL); // 0403
		assertTrue(mail.findViewById(R.id.btnReqEmailCerti).isEnabled());

		Intent start = new Intent(context, ForgetPassActivity.class).putExtra("memail", "nobody@example.com");
		ForgetPassActivity reset = Robolectric.buildActivity(ForgetPassActivity.class, start).setup().get();
		type(reset, R.id.txtname, "Nobody");
		((TextView) reset.findViewById(R.id.txtbirthday)).setText("1980-05-05");
		reset.findViewById(R.id.btnsendemail).performClick(); // 117 for no member
		answerDialog(context.getString(R.string.no_match_info), DialogInterface.BUTTON_NEUTRAL);
	}
}
