package com.raldero.guardwatcherguardian.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_O;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.location.BG_LocationService;
import com.raldero.guardwatcherguardian.observer.location.LocationActivity;
import com.raldero.guardwatcherguardian.observer.location.LocationService;
import com.raldero.guardwatcherguardian.observer.observer.requestFromGuardian;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.standin.ContentApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The watched side (J17, J18, J19): this member's guardians reach him by the polling the main
 * screen starts; a location request opens LocationActivity, which sends the device's fix; a
 * request to watch him is accepted or rejected in requestFromGuardian.
 */
public class WatchedSideTest extends AppTest {

	private static final String ME = "kid@example.com";
	private static final String MOM = "mom@example.com";
	private static final String DAD = "dad@example.com";

	private ActivityController<LocationActivity> location;

	@Before
	public void memberWithGuardians() throws Exception {
		GCMConvertFromPollingService_O.isGcmStack = false;
		GuardWatcherUtil.isRequestStart = false;
		member(ME, "Kid", "01011112222");
		member(MOM, "Mom", "01011112222");
		member(DAD, "Dad", "01011112222");
		context.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).edit().putString("account_email", ME)
				.putString("access_token", "token-" + ME).commit();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		mainScreenOnTop();
	}

	@After
	public void closeLocationScreen() {
		if (location != null)
			location.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	@Test
	public void aGuardiansLocationRequestIsAnsweredWithTheDevicesFix() throws Exception {
		openLocationRequest("nocycle");

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		fix.setAccuracy(8f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);

		ContentApi content = server.content;
		waitUntil(() -> !content.records.isEmpty());
		ContentApi.Record posted = content.records.get(0);
		assertEquals(ME, posted.observer);
		assertEquals("37.5665", posted.latitude);
		assertEquals("126.978", posted.longitude);
		assertEquals("GPS_PROVIDER", posted.provider);
		waitUntil(() -> queued(MOM, "location-list") != null);
		assertEquals(ME, queued(MOM, "location-list").get("msg1"));
	}

	@Test
	public void theGuardiansStopEndsAPeriodicLocationService() throws Exception {
		openLocationRequest("cycle");
		post("push_from_guardian/request", "access_token", "token-" + MOM, "guardian", MOM, "receiver", ME,
				"requesttype", "g-o-service-stop-request|location|" + MOM);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next polling step

		runServicesUntil(() -> queued(MOM, "s-g-service-stop|location") != null);
		assertTrue(location.get().isFinishing());
	}

	@Test
	public void requestsToWatchAreAcceptedAndRejected() throws Exception {
		post("guardian/addobserver", "access_token", "token-" + MOM, "email", ME);
		post("guardian/addobserver", "access_token", "token-" + DAD, "email", ME);
		startMainScreenPolling();

		runServicesUntil(() -> startedActivity(requestFromGuardian.class) != null
				&& observerPrefs().getString("request_of_guardian", "").contains(DAD));
		requestFromGuardian screen = Robolectric.buildActivity(requestFromGuardian.class,
				startedActivity(requestFromGuardian.class)).setup().get();
		ListView list = screen.findViewById(R.id.guardinalistView);
		assertEquals(2, list.getAdapter().getCount());

		row(list).findViewById(R.id.observerlist_ok_request).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> queued(MOM, "s-c-relationship-response") != null);
		assertTrue(queued(MOM, "s-c-relationship-response").get("msg2").endsWith("|true"));
		waitUntil(() -> observerPrefs().getString("guardian_list", "").contains(MOM));

		assertEquals(1, list.getAdapter().getCount());
		row(list).findViewById(R.id.observerlist_cancel_request).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> queued(DAD, "s-c-relationship-response") != null);
		assertTrue(queued(DAD, "s-c-relationship-response").get("msg2").endsWith("|false"));
		waitUntil(screen::isFinishing);
		assertEquals(MOM + ",01011112222,Mom;", observerPrefs().getString("guardian_list", ""));

		post("guardian/deleteobserver", "access_token", "token-" + MOM, "email", ME); // J19: she lets him go
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next polling step
		runServicesUntil(() -> observerPrefs().getString("guardian_list", "").isEmpty());
	}

	/**
	 * MOM watches this member; she asks for his location (broadcast once or cycle) and the request
	 * reaches him by the polling of the main screen and opens LocationActivity, bound to its
	 * LocationService.
	 */
	private void openLocationRequest(String broadcast) throws Exception {
		post("guardian/addobserver", "access_token", "token-" + MOM, "email", ME);
		post("observer/addguardianresult", "access_token", "token-" + ME, "email", MOM, "result", "true");
		server.take(ME);
		server.take(MOM);
		post("push_from_guardian/request", "access_token", "token-" + MOM, "guardian", MOM, "receiver", ME,
				"requesttype", "g-o-check-service-normal-request|location|" + broadcast);
		startMainScreenPolling();

		runServicesUntil(() -> startedActivity(LocationActivity.class) != null);
		assertEquals(MOM + ",01011112222,Mom;", observerPrefs().getString("guardian_list", ""));
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(context, LocationService.class), service.onBind(null));
		location = Robolectric.buildActivity(LocationActivity.class, startedActivity(LocationActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(GuardWatcherUtil.LocationActivity);
	}

	/** What the main screen starts: BG_LocationService, which polls for this member. */
	private void startMainScreenPolling() {
		Robolectric.buildService(BG_LocationService.class).create().startCommand(0, 1);
	}

	/** The first row the list shows now. */
	private View row(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(0);
	}

	/** The first message queued for member whose command starts with command, or null. */
	private Map<String, String> queued(String member, String command) {
		synchronized (server) {
			List<Map<String, String>> queue = server.queues.get(member);
			for (int i = 0; queue != null && i < queue.size(); i++) {
				if (queue.get(i).get("msg2").startsWith(command))
					return queue.get(i);
			}
			return null;
		}
	}

	private SharedPreferences observerPrefs() {
		return context.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
	}

	private Application app() {
		return (Application) context;
	}
}
