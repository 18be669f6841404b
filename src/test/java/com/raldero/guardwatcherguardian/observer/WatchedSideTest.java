package com.raldero.guardwatcherguardian.observer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_O;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.location.BG_LocationService;
import com.raldero.guardwatcherguardian.observer.location.LocationActivity;
import com.raldero.guardwatcherguardian.observer.location.LocationService;
import com.raldero.guardwatcherguardian.observer.observer.requestFromGuardian;
import com.raldero.guardwatcherguardian.observer.service.GuardwatcherPictureService;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.standin.ContentApi;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.viewer.PhotoImageTouchView;
import com.raldero.guardwatcherguardian.viewer.PhotoViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The watched side: this member's guardians reach him by the polling the main
 * screen starts; a location request opens LocationActivity, which sends the device's fix; a
 * photo request, or a due PICTURES alarm, has the camera take a picture that reaches the
 * guardians; a request to watch him is accepted or rejected in requestFromGuardian.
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
	public void theBackDialogWaitsForItsOwnAnswer() {
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		GuardWatcherUtil.backPopUp(screen, "LOCATION");
		answer(AlertDialog.BUTTON_POSITIVE); // the sending ends
		assertFalse(GuardWatcherUtil.backPopUp(screen, "LOCATION")); // asked again: no answer yet
		com.raldero.guardwatcherguardian.util.GuardWatcherUtil.backPopUp(screen, "LOCATION"); // the guardian side's
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(com.raldero.guardwatcherguardian.util.GuardWatcherUtil.backPopUp(screen, "LOCATION"));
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
	@Config(shadows = ShadowPictureCamera.class)
	public void aGuardiansPhotoRequestIsAnsweredWithThePictureTaken() throws Exception {
		watchedByMom();
		post("push_from_guardian/request", "access_token", "token-" + MOM, "guardian", MOM, "receiver", ME,
				"requesttype", "g-o-check-service-normal-request|picture|front|nocycle");
		observerPrefs().edit().putString("photo_resolution_spinner", "640X480").commit();
		startMainScreenPolling();

		runServicesUntil(() -> startedActivity(GuardwatcherPictureService.class) != null);
		byte[] jpeg = takePicture(startedActivity(GuardwatcherPictureService.class));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the front one she asked for
		assertEquals("640X480", ShadowPictureCamera.size);
		waitUntil(() -> queued(MOM, "picture-list") != null);
		assertEquals("1", queued(MOM, "picture-list").get("transaction_id")); // her request's
		ContentApi.Record picture = server.content.records.get(0);
		assertArrayEquals(jpeg, picture.file);

		// her app, answered, opens PhotoViewer with that picture
		guardianPrefs().edit().putString("account_email", MOM).putString("access_token", "token-" + MOM)
				.putString("observer_list", ME + ",01011112222,Kid;").putString("request_to_observer", ME).commit();
		com.raldero.guardwatcherguardian.util.GuardWatcherUtil.initObserverArrlist();
		com.raldero.guardwatcherguardian.util.GuardWatcherUtil.makeObserverList(context);
		GuardianManager.getInstance(context).onStartViewer(context, "picture-list", ME, "push_call");
		Intent viewer = shadowOf(app()).getNextStartedActivity();
		assertEquals(PhotoViewer.class.getName(), viewer.getComponent().getClassName());
		PhotoViewer photo = Robolectric.buildActivity(PhotoViewer.class, viewer).setup().get();
		PhotoImageTouchView view = (PhotoImageTouchView) photo.findViewById(R.id.photoview);
		waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(8 / 2, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth()); // shown at half size
	}

	@Test
	public void aDueLocationAlarmWithNoReceiversOpensTheLocationScreen() throws Exception {
		runDueAlarm("LOCATION", ""); // saved with no receiver checked
		openStartedLocationActivity();
	}

	@Test
	@Config(shadows = ShadowPictureCamera.class)
	public void aDuePicturesAlarmSendsThePictureTakenToItsGuardians() throws Exception {
		observerPrefs().edit().putString("photo_camera_select", "front").putString("photo_resolution_spinner", "480X320").commit();
		runDueAlarm("PICTURES", MOM + ";" + DAD + ";");
		byte[] jpeg = takePicture(shadowOf(app()).getNextStartedService());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId()); // the settings' camera and size
		assertEquals("480X320", ShadowPictureCamera.size);
		waitUntil(() -> queued(MOM, "picture-list") != null && queued(DAD, "picture-list") != null);
		ContentApi.Record picture = server.content.records.get(0);
		assertEquals(MOM + ";" + DAD + ";", picture.guardian);
		assertArrayEquals(jpeg, picture.file);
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

		post("guardian/deleteobserver", "access_token", "token-" + MOM, "email", ME); // she lets him go
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next polling step
		runServicesUntil(() -> observerPrefs().getString("guardian_list", "").isEmpty());
	}

	@Test
	public void theRequestListOpensEmptyOnceEveryRequestIsAnswered() {
		observerPrefs().edit().putString("request_of_guardian", "not_request").commit(); // as the last answer leaves it
		requestFromGuardian screen = Robolectric.buildActivity(requestFromGuardian.class).setup().get();
		ListView list = screen.findViewById(R.id.guardinalistView);
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Runs GuardwatcherPictureService as started, and hands the picture callback of the camera it
	 * opened an 8x6 JPEG: Robolectric's camera gives it no image data (ShadowPictureCamera keeps
	 * the callback instead). The JPEG.
	 */
	/** Saves an alarm due at 7:05 for these guardians, sets it with the AlarmManager and lets it go off. */
	private void runDueAlarm(String contents, String guardians) throws Exception {
		ContentValues row = new ContentValues();
		row.put("alarm_onoff", "on");
		row.put("alarm_repeat", "");
		row.put("alarm_contents", contents);
		row.put("alarm_contents_cycle", "nocycle");
		row.put("alarm_guardian_list", guardians);
		row.put("alarm_time_hour", "7");
		row.put("alarm_time_minutes", "05");
		String id = String.valueOf(ContentUris.parseId(context.getContentResolver().insert(ObserverDB.ALARM_URI, row)));
		((GuardWatcherApp) context).scheduleReservationAlarms(id);
		// the alarm finds a receiver that the manifest declares, as an ended process has none of its own
		Intent due = new Intent(GuardWatcherApp.ACTION_ALARM_WORK_ON_MAIN).setPackage(context.getPackageName());
		assertFalse(context.getPackageManager().queryBroadcastReceivers(due, 0).isEmpty());

		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] takePicture(Intent started) {
		assertEquals(GuardwatcherPictureService.class.getName(), started.getComponent().getClassName());
		ServiceController<GuardwatcherPictureService> service = Robolectric.buildService(GuardwatcherPictureService.class, started)
				.create().startCommand(0, 1);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ShadowPictureCamera.jpeg.onPictureTaken(jpeg.toByteArray(), null);
		service.destroy();
		return jpeg.toByteArray();
	}

	/** Robolectric's camera, which keeps the JPEG callback of takePicture and the picture size set. */
	@Implements(Camera.class)
	public static class ShadowPictureCamera extends ShadowCamera {
		static Camera.PictureCallback jpeg;
		static String size;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ShadowCamera.ShadowParameters parameters = Shadow.extract(getParameters());
			size = parameters.getPictureWidth() + "X" + parameters.getPictureHeight();
			ShadowPictureCamera.jpeg = jpeg;
		}
	}

	/** MOM watches this member, and the messages of their relationship are taken. */
	private void watchedByMom() throws Exception {
		post("guardian/addobserver", "access_token", "token-" + MOM, "email", ME);
		post("observer/addguardianresult", "access_token", "token-" + ME, "email", MOM, "result", "true");
		server.take(ME);
		server.take(MOM);
	}

	/**
	 * MOM watches this member; she asks for his location (broadcast once or cycle) and the request
	 * reaches him by the polling of the main screen and opens LocationActivity, bound to its
	 * LocationService.
	 */
	private void openLocationRequest(String broadcast) throws Exception {
		watchedByMom();
		post("push_from_guardian/request", "access_token", "token-" + MOM, "guardian", MOM, "receiver", ME,
				"requesttype", "g-o-check-service-normal-request|location|" + broadcast);
		startMainScreenPolling();

		runServicesUntil(() -> startedActivity(LocationActivity.class) != null);
		assertEquals(MOM + ",01011112222,Mom;", observerPrefs().getString("guardian_list", ""));
		openStartedLocationActivity();
	}

	/** Opens the LocationActivity that was started, bound to its LocationService. */
	private void openStartedLocationActivity() {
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
