package com.raldero.guardwatcherguardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.raldero.guardwatcherguardian.common.ContentsRunnigManager;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.GuardwatcherAPI;
import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.location.LocManager;
import com.raldero.guardwatcherguardian.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the server stand-in: starts the stand-in on this
 * machine, points the app at it (guardwatcher.server), and gives the device a Google account, a
 * SIM and a mobile network, as IntroActivity's checks ask.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;
	protected Context context;
	/** Activities, and services other than IntentServices, the app started while runServicesUntil ran its services. */
	protected final List<Intent> started = new ArrayList<Intent>();

	@Before
	public void startServerAndDevice() throws Exception {
		server = StandInServer.start(0);
		System.setProperty(GuardwatcherAPI.SERVER_PROPERTY, server.base());
		context = RuntimeEnvironment.getApplication();
		// The app's singletons outlive a test: each test gets them anew, bound to its own application.
		GuardianManager.initInstance();
		ReflectionHelpers.setStaticField(ObserverManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ContentsRunnigManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(LocManager.class, "mManager", null);

		shadowOf(AccountManager.get(context)).addAccount(new Account("guardian@example.com", "com.google"));
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setLine1Number("01012345678");
		shadowOf(tm).setNetworkCountryIso("kr");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(GuardwatcherAPI.SERVER_PROPERTY);
	}

	protected SharedPreferences guardianPrefs() {
		return context.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (answers come back from the server's threads). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A member of the stand-in (name and phone may be null), signed in with the token "token-" + email. */
	protected StandInServer.Member member(String email, String name, String phone) {
		StandInServer.Member m = new StandInServer.Member();
		m.email = email;
		m.name = name;
		m.phone = phone;
		server.members.put(email, m);
		server.tokens.put("token-" + email, email);
		return m;
	}

	/** A request to the stand-in as a member's app sends it (form fields: name, value, …); its answer. */
	protected String send(String path, String... fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A request to the stand-in (see send) that must succeed. */
	protected void post(String path, String... fields) throws IOException {
		String answer = send(path, fields);
		assertTrue(answer, answer.contains("<code>success</code>"));
	}

	/** A location posted with the member's token, as his LocationService does (location/list). */
	protected static void postLocation(String token, String lat, String lon, String address) throws Exception {
		Bundle post = new Bundle();
		post.putString("service_type", "location");
		post.putString("service_connection", "list");
		post.putString("access_token", token);
		post.putString("latitude", lat);
		post.putString("longitude", lon);
		post.putString("provider", "GPS_PROVIDER");
		post.putString("location_address", address);
		assertEquals(200, GuardwatcherAPI.openUrl(post).getResponseCode());
	}

	/** The main screen is the top task (while pushes and answers arrive). */
	protected void mainScreenOnTop() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, ViewPagerMainActivity.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/** The guardian side's push stack from an earlier test: its timer stopped, and off. */
	protected static void clearGuardianPushStack() {
		if (GCMConvertFromPollingService_G.stackTimer != null)
			GCMConvertFromPollingService_G.stackTimer.cancel();
		GCMConvertFromPollingService_G.stackTimer = null;
		GCMConvertFromPollingService_G.isGcmStack = false;
	}

	/**
	 * Runs the app's push and polling services (IntentServices) as they are started, and keeps the
	 * activities and other services it starts in started, until done.
	 */
	@SuppressWarnings("unchecked")
	protected void runServicesUntil(BooleanSupplier done) {
		Application app = (Application) context;
		waitUntil(() -> {
			Intent activity;
			while ((activity = shadowOf(app).getNextStartedActivity()) != null)
				started.add(activity);
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null && service.getComponent() != null) {
				try {
					Class<?> type = Class.forName(service.getComponent().getClassName());
					if (IntentService.class.isAssignableFrom(type))
						Robolectric.buildIntentService((Class<? extends IntentService>) type, service).create().handleIntent();
					else
						started.add(service);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			return done.getAsBoolean();
		});
	}

	/** The activity (or service) of type the app started while runServicesUntil ran, or null. */
	protected Intent startedActivity(Class<?> type) {
		for (Intent i : started) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
				return i;
		}
		return null;
	}

	protected void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses button of the dialog on top. */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
