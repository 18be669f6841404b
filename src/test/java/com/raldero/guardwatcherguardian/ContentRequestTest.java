package com.raldero.guardwatcherguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.standin.StandInServer;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.viewer.MapViewer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Asking an observer for content (J6): the request from the main screen reaches the observer's
 * queue, the observer's answer comes back by polling through the push classes.
 */
public class ContentRequestTest extends AppTest {

	private static final String GUARDIAN = "guardian@example.com";
	private static final String KID = "kid@example.com";

	/** Activities the app started while services ran. */
	private final List<Intent> started = new ArrayList<Intent>();

	@Before
	public void guardianWithAnObserver() {
		GCMStackManager.stack_instance = null;
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherApp.nowProgressing = false;
		GuardWatcherApp.nowProgressing_transaction_id = 0;
		if (GCMConvertFromPollingService_G.stackTimer != null)
			GCMConvertFromPollingService_G.stackTimer.cancel();
		GCMConvertFromPollingService_G.stackTimer = null;
		GCMConvertFromPollingService_G.isGcmStack = false;
		member(GUARDIAN);
		member(KID);
		guardianPrefs().edit().putString("account_email", GUARDIAN).putString("access_token", "token-" + GUARDIAN)
				.putString("observer_list", KID + ",01011112222,Kid;").putString("request_to_observer", KID).commit();
		// The main screen is the top task while the answers arrive.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, ViewPagerMainActivity.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void locationAnswerComesByPollingAndOpensTheMap() throws Exception {
		int tid = askForLocation();
		post("location/list", "access_token", "token-" + KID, "latitude", "37.5", "longitude", "127.0",
				"guardian", GUARDIAN, "transaction_id", String.valueOf(tid), "broadcasttype", "nocycle");

		runServicesUntil(() -> startedActivity(MapViewer.class) != null);
		Intent map = startedActivity(MapViewer.class);
		assertEquals(KID, map.getStringExtra("observer_list"));
		assertEquals(71, map.getIntExtra("event", 0));
		assertFalse(GuardWatcherApp.nowProgressing);
	}

	@Test
	public void anAnswerArrivingWhileLockedIsKeptOnTheStack() throws Exception {
		int tid = askForLocation();
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		post("location/list", "access_token", "token-" + KID, "latitude", "37.5", "longitude", "127.0",
				"guardian", GUARDIAN, "transaction_id", String.valueOf(tid), "broadcasttype", "nocycle");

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
		post("push_from_observer/request", "access_token", "token-" + KID, "observer", KID, "receiver", GUARDIAN,
				"transaction_id", String.valueOf(tid),
				"requesttype", "o-g-check-service-force-response|fail|location|null|notstartservice");

		runServicesUntil(() -> !GuardWatcherApp.nowProgressing);
		assertEquals("Kid could not start the Location service.", ShadowToast.getTextOfLatestToast());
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
		assertTrue(GuardWatcherApp.nowProgressing);

		waitUntil(() -> GuardWatcherApp.nowProgressing_transaction_id != 0);
		List<Map<String, String>> queued = server.queues.get(KID);
		assertEquals("g-o-check-service-force-request|location|nocycle", queued.get(0).get("msg2"));
		assertEquals(GUARDIAN, queued.get(0).get("msg1"));
		return GuardWatcherApp.nowProgressing_transaction_id;
	}

	/** Runs the app's push and polling services as they are started, until done. */
	@SuppressWarnings("unchecked")
	private void runServicesUntil(BooleanSupplier done) {
		waitUntil(() -> {
			Intent activity;
			while ((activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				started.add(activity);
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent().getClassName().startsWith(getClass().getPackage().getName() + ".GCM")) {
				try {
					Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
					Robolectric.buildIntentService(type, service).create().handleIntent();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			return done.getAsBoolean();
		});
	}

	private Intent startedActivity(Class<?> type) {
		for (Intent i : started) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		}
		return null;
	}

	/** A request to the stand-in as the observer's app sends it (form fields). */
	private void post(String path, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("<code>success</code>"));
	}

	private void member(String email) {
		StandInServer.Member m = new StandInServer.Member();
		m.email = email;
		m.name = email.equals(KID) ? "Kid" : "Guardian";
		m.phone = "01011112222";
		server.members.put(email, m);
		server.tokens.put("token-" + email, email);
	}
}
