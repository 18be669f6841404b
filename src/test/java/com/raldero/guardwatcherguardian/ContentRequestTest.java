package com.raldero.guardwatcherguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.viewer.MapViewer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Asking an observer for content: the request from the main screen reaches the observer's
 * queue, the observer's answer comes back by polling through the push classes.
 */
public class ContentRequestTest extends AppTest {

	private static final String GUARDIAN = "guardian@example.com";
	private static final String KID = "kid@example.com";

	@Before
	public void guardianWithAnObserver() {
		GCMStackManager.stack_instance = null;
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherApp.nowProgressing = false;
		GuardWatcherApp.nowProgressing_transaction_id = 0;
		clearGuardianPushStack();
		member(GUARDIAN, "Guardian", "01011112222").values.put("gwpoint", "1000");
		member(KID, "Kid", "01011112222");
		guardianPrefs().edit().putString("account_email", GUARDIAN).putString("access_token", "token-" + GUARDIAN)
				.putString("observer_list", KID + ",01011112222,Kid;").putString("request_to_observer", KID).commit();
		mainScreenOnTop();
	}

	@Test
	public void locationAnswerComesByPollingAndOpensTheMap() throws Exception {
		int tid = askForLocation();
		kidSendsLocation(tid);

		runServicesUntil(() -> startedActivity(MapViewer.class) != null);
		Intent map = startedActivity(MapViewer.class);
		assertEquals(KID, map.getStringExtra("observer_list"));
		assertEquals(71, map.getIntExtra("event", 0));
		assertFalse(GuardWatcherApp.nowProgressing);
	}

	@Test
	public void anAnswerArrivingWhileTheAppHasNoTaskStillOpensTheMap() throws Exception {
		int tid = askForLocation();
		// The platform lists only the app's own tasks, and it has none just now.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		kidSendsLocation(tid);

		runServicesUntil(() -> startedActivity(MapViewer.class) != null);
		assertEquals(KID, startedActivity(MapViewer.class).getStringExtra("observer_list"));
	}

	@Test
	public void anAnswerArrivingWhileLockedIsKeptOnTheStack() throws Exception {
		int tid = askForLocation();
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		kidSendsLocation(tid);

		runServicesUntil(() -> startedActivity(GCMKeyguardDialogActivity.class) != null);
		Robolectric.buildActivity(GCMKeyguardDialogActivity.class, startedActivity(GCMKeyguardDialogActivity.class)).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // view later

		runServicesUntil(() -> !GuardWatcherApp.nowProgressing);
		assertEquals(KID + ";location-list;", GCMStackManager.getInstance(context).getGCM(context)[0]);
		assertNull(startedActivity(MapViewer.class));
	}

	// The observer refuses or cannot serve the request: the wait ends with the code's message.

	@Test
	public void aRejectedRequestSaysSo() throws Exception {
		int tid = askForLocation();
		post("transaction/cancel", "access_token", "token-" + KID, "transaction_id", String.valueOf(tid));

		runServicesUntil(() -> !GuardWatcherApp.nowProgressing);
		assertEquals("Kid rejected the Location request.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestSaysSo() throws Exception {
		int tid = askForLocation();
		kidAnswersTheCheck(tid, "fail|location|null|notstartservice");

		runServicesUntil(() -> !GuardWatcherApp.nowProgressing);
		assertEquals("Kid could not start the Location service.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSuccessfulCheckResponseLeavesTheRequestWaitingForItsAnswer() throws Exception {
		int tid = askForLocation();
		kidAnswersTheCheck(tid, "success|location|null|none");
		kidSendsLocation(tid);

		runServicesUntil(() -> startedActivity(MapViewer.class) != null);
	}

	// The dialog a push opens over the locked screen.

	@Test
	public void aPushFromSomeoneNotInTheListStillShowsItsDialog() {
		Intent push = locationPushFrom("stranger@example.com");
		Robolectric.buildActivity(GCMKeyguardDialogActivity.class, push).setup().pause().stop().destroy();
		assertEquals("stranger@example.com", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void aNewDialogCountsDownTheWholeMinute() throws Exception {
		GCMKeyguardDialogActivity.timeCount = 1; // as a dialog answered in its last second leaves it
		Intent push = locationPushFrom(KID);
		ActivityController<GCMKeyguardDialogActivity> dialog = Robolectric.buildActivity(GCMKeyguardDialogActivity.class, push).setup();
		Thread.sleep(1500); // the countdown ticks on its own timer
		assertFalse(dialog.get().isFinishing());
		dialog.pause().stop().destroy();
	}

	@Test
	public void aSecondInvitationReplacesTheFirstDialog() {
		Intent first = new Intent(context, GCMKeyguardDialogActivity.class).putExtra("start_type", "requestor")
				.putExtra("observer", "mom@example.com").putExtra("observer_name", "Mom").putExtra("type", "s-c-relationship-request|mom");
		ActivityController<GCMKeyguardDialogActivity> dialog = Robolectric.buildActivity(GCMKeyguardDialogActivity.class, first).setup();
		AlertDialog mom = ShadowAlertDialog.getLatestAlertDialog();
		dialog.newIntent(new Intent(first).putExtra("observer", "dad@example.com").putExtra("observer_name", "Dad")
				.putExtra("type", "s-c-relationship-request|dad"));

		AlertDialog dad = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(mom.isShowing());
		assertTrue(dad.isShowing());
		assertEquals("dad@example.com", title(dad));
		dad.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // view later
		shadowOf(Looper.getMainLooper()).idle();
		Intent service, later = null;
		while ((service = shadowOf((Application) context).getNextStartedService()) != null)
			later = service;
		assertEquals("s-c-relationship-request|dad", later.getStringExtra("type"));
	}

	/** The lock-screen dialog's intent for a location answer from observer. */
	private Intent locationPushFrom(String observer) {
		return new Intent(context, GCMKeyguardDialogActivity.class).putExtra("observer", observer)
				.putExtra("type", "location-list").putExtra("transaction_id", "0");
	}

	private static String title(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
	}

	/** The observer's LocationService posts its fix for the request tid. */
	private void kidSendsLocation(int tid) throws Exception {
		post("location/list", "access_token", "token-" + KID, "latitude", "37.5", "longitude", "127.0",
				"guardian", GUARDIAN, "transaction_id", String.valueOf(tid), "broadcasttype", "nocycle");
	}

	/** The observer's answer to the forced location check of the request tid ("result|service|guardians|reason"). */
	private void kidAnswersTheCheck(int tid, String answer) throws Exception {
		post("push_from_observer/request", "access_token", "token-" + KID, "observer", KID, "receiver", GUARDIAN,
				"transaction_id", String.valueOf(tid), "requesttype", "o-g-check-service-force-response|" + answer);
	}

	/**
	 * On the main screen (the basic page), the location button sends the request; the stand-in
	 * queues it for the observer with a new transaction, which the app then waits on.
	 */
	private int askForLocation() {
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class,
				new Intent(context, ViewPagerMainActivity.class).putExtra("request_contents", "location")).setup().get();
		waitUntil(() -> main.findViewById(R.id.request_gps) != null);
		main.findViewById(R.id.request_gps).performClick();
		waitUntil(() -> GuardWatcherApp.nowProgressing); // after the stand-in said the points cover it

		waitUntil(() -> GuardWatcherApp.nowProgressing_transaction_id != 0);
		List<Map<String, String>> queued = server.queues.get(KID);
		assertEquals("g-o-check-service-force-request|location|nocycle", queued.get(0).get("msg2"));
		assertEquals(GUARDIAN, queued.get(0).get("msg1"));
		assertEquals("980", server.members.get(GUARDIAN).values.get("gwpoint")); // a forced location request costs 20
		return GuardWatcherApp.nowProgressing_transaction_id;
	}
}
