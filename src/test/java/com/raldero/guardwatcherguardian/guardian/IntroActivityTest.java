package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The start from IntroActivity against the stand-in (version check, auto-login, main screen). */
public class IntroActivityTest extends AppTest {

	/** A member of the stand-in, and the device holding his account and token as a log-in left them. */
	private void storedAccount(String phone, String token) {
		StandInServer.Member m = member("guardian@example.com", "Guardian", phone);
		m.countrycode = "82";
		m.password = "passwordnone";
		guardianPrefs().edit().putString("account_email", m.email).putString("account_password", "passwordnone")
				.putString("access_token", token).commit();
	}

	/** Starts the intro and lets its 500 ms pass before the version check. */
	private IntroActivity start() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return intro;
	}

	private void waitForMain(IntroActivity intro) {
		waitUntil(intro::isFinishing);
		assertEquals(ViewPagerMainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	/** Waits for the intro's dialog showing message, and presses its OK. */
	private void answerDialog(int message) {
		String text = context.getString(message);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutStartOpensTheMainScreen() {
		waitForMain(start());
	}

	@Test
	public void storedAccountSignsInChangesTheNumberAndOpensTheMainScreen() {
		storedAccount("01099998888", "token-guardian@example.com");
		IntroActivity intro = start();
		// 105 → 112: the stored number differs from the SIM's (01012345678); OK sends 151.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog differs = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.phonenumber_diff_noti, "01099998888", "01012345678"),
				((TextView) differs.findViewById(R.id.message)).getText().toString());
		differs.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForMain(intro);
		assertEquals("01012345678", server.members.get("guardian@example.com").phone);
		assertEquals("Guardian", guardianPrefs().getString("myname", null));
		assertEquals("01012345678", guardianPrefs().getString("myphonenumber", null));
	}

	@Test
	public void signInFailuresEndTheStart() {
		// 0307: the stored account is no member of the service; the device forgets it.
		guardianPrefs().edit().putString("account_email", "gone@example.com").commit();
		IntroActivity intro = start();
		answerDialog(R.string.fail_login_no_member);
		assertTrue(intro.isFinishing());
		assertFalse(guardianPrefs().contains("account_email"));

		// 0306: the token held is not the member's any more (he logged in elsewhere).
		storedAccount("01012345678", "token-old");
		start();
		answerDialog(R.string.fail_login_access_token_mismatch_error);
		assertFalse(guardianPrefs().contains("access_token"));

		// 0310: the service does not know the app's OAuth client.
		storedAccount("01012345678", "token-guardian@example.com");
		server.settings.setProperty("client_id", "another-client");
		start();
		answerDialog(R.string.fail_login_server_error);
		assertEquals("guardian@example.com", guardianPrefs().getString("account_email", null));
	}

	@Test
	public void networkErrorEndsTheStart() {
		server.stop();
		IntroActivity intro = start();
		answerDialog(R.string.nonetwork_noti);
		assertTrue(intro.isFinishing());
	}
}
