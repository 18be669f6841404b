package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_G;
import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_O;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.location.BG_LocationService;
import com.raldero.guardwatcherguardian.standin.Answer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Safe zones: add, edit and delete through the screens, asking a member (and his answer), the arrival reported from the background, the limit of ten. */
public class SafeZoneTest extends AppTest {

	private SafeZoneSetting setting;

	@Before
	public void members() {
		context.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).edit()
				.putString("guardian_list", "mom@example.com,01011112222,Mom;").commit();
		guardianPrefs().edit().putString("account_email", "me@example.com").putString("access_token", "token-me@example.com").commit();
		member("me@example.com", null, null);
		member("mom@example.com", null, null);
	}

	@Test
	public void zoneAddedEditedAndDeleted() {
		setting = Robolectric.buildActivity(SafeZoneSetting.class).setup().get();
		setting.findViewById(R.id.safezone_addbtn).performClick();
		Intent add = pickArea(SafeZoneSetting.SAFEZONE_ADD, new LatLng(37.5, 127.0), 3);
		// A plain add asks for the members before it returns.
		pickFirst((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.safezone_memberlist_set));
		ShadowDialog.getLatestDialog().findViewById(R.id.safezonememberok_btn).performClick();
		resultOf(add);
		Cursor c = zones();
		assertTrue(c.moveToFirst());
		assertEquals(context.getString(R.string.txt_safezone_title_temp, 1), c.getString(2));
		assertEquals("37.5", c.getString(4));
		assertEquals("200", c.getString(5));
		assertEquals("mom@example.com;", c.getString(7));
		c.close();

		ListView list = setting.findViewById(R.id.safezone_list);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.safezone_settingbtn).performClick();
		resultOf(pickArea(SafeZoneSetting.SAFEZONE_EDIT, new LatLng(37.6, 127.1), 1));
		c = zones();
		assertTrue(c.moveToFirst());
		assertEquals("37.6", c.getString(4));
		assertEquals("100", c.getString(5));
		c.close();

		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.safezone_savebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.safezondeleterok_btn).performClick();
		c = zones();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void memberAskedToSetAZone() {
		setting = Robolectric.buildActivity(SafeZoneSetting.class).setup().get();
		setting.findViewById(R.id.safezone_memberaddbtn).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		pickFirst((ListView) picker.findViewById(R.id.safezone_memberlist_set));
		picker.findViewById(R.id.safezonememberok_btn).performClick();
		resultOf(pickArea(SafeZoneSetting.SAFEZONE_REQUEST, new LatLng(37.5, 127.0), 9));

		String done = context.getString(R.string.safezone_remote_setting_success);
		waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> push = server.take("mom@example.com").get(0);
		assertEquals("s-o-safezone-remote-setting-receive", push.get("msg2"));
		assertEquals("me@example.com", push.get("safezone_requester_email"));
		assertEquals("500", push.get("safezone_range"));
		Cursor c = zones();
		assertEquals(0, c.getCount());
		c.close();

		// Mom's device (this one, logged in as her) polls: the zone is added off from the main screen,
		// and confirming it in the list answers me (266), whose polling then tells me.
		server.push("mom@example.com", push);
		logIn("mom@example.com");
		poll(() -> shadowOf((Application) context).peekNextStartedActivity() != null && ViewPagerMainActivity.class.getName()
				.equals(shadowOf((Application) context).peekNextStartedActivity().getComponent().getClassName()));
		Intent main = shadowOf((Application) context).getNextStartedActivity();
		assertTrue(main.getBooleanExtra("isSafezoneSetting", false));
		Robolectric.buildActivity(ViewPagerMainActivity.class, main).setup();
		setting = Robolectric.buildActivity(SafeZoneSetting.class, shadowOf((Application) context).getNextStartedActivity()).setup().get();
		c = zones();
		assertTrue(c.moveToFirst());
		assertEquals("|Remote Setting|me@example.com", c.getString(6));
		c.close();
		ListView list = setting.findViewById(R.id.safezone_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.safezone_settingbtn).performClick();
		waitUntil(() -> { synchronized (server) { return server.queues.containsKey("me@example.com"); } });
		logIn("me@example.com");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		poll(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(context.getString(R.string.safezone_remote_setting_success),
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void memberPickerTakesANameWithAPercentSign() {
		guardianPrefs().edit().putString("myname", "Dad 100%").commit();
		setting = Robolectric.buildActivity(SafeZoneSetting.class).setup().get();
		setting.findViewById(R.id.safezone_memberaddbtn).performClick();
		assertEquals(context.getString(R.string.txt_safezone_title_temp_request, "Dad 100%"),
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.safezone_title_set2)).getText().toString());
	}

	@Test
	public void radiusTooLongForANumberIsRefused() {
		setting = Robolectric.buildActivity(SafeZoneSetting.class).setup().get();
		setting.findViewById(R.id.safezone_addbtn).performClick();
		radius = Robolectric.buildActivity(SafeZoneRadius.class, shadowOf(setting).getNextStartedActivityForResult().intent).setup().get();
		radius.findViewById(R.id.safezoen_radiusvalue).performClick();
		Dialog typed = ShadowDialog.getLatestDialog();
		((EditText) typed.findViewById(R.id.safezone_radius_set)).setText("99999999999");
		typed.findViewById(R.id.safezonradius_ok).performClick();
		assertEquals(context.getString(R.string.txt_safezone_radius_value_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void arrivalReportedFromTheBackground() {
		List<String> reports = new ArrayList<String>();
		server.register("safezone/safezone", r -> {
			synchronized (reports) {
				reports.add(r.text("safezone_name") + " " + r.text("safezone_action") + " " + r.text("receiver"));
			}
			return Answer.success();
		});
		ContentValues zone = new ContentValues();
		zone.put("safezone_onoff", "on");
		zone.put("safezone_title", "home");
		zone.put("safezone_longitude", "127.0");
		zone.put("safezone_latitude", "37.5");
		zone.put("safezone_radius", "200");
		zone.put("safezone_member_emaillist", "mom@example.com;");
		context.getContentResolver().insert(ObserverDB.SAFEZONE_URI, zone);

		Robolectric.buildService(BG_LocationService.class).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5005);
		fix.setLongitude(127.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the report goes 100 ms later
		waitUntil(() -> { synchronized (reports) { return reports.contains("home arrive mom@example.com;"); } });
	}

	@Test
	public void noMoreThanTenZones() {
		for (int i = 0; i < SafeZoneSetting.SAFEZONE_LIST_MAX_COUNT; i++) {
			ContentValues zone = new ContentValues();
			zone.put("safezone_onoff", "on");
			zone.put("safezone_title", "zone" + i);
			zone.put("safezone_member_list", "");
			zone.put("safezone_member_emaillist", "mom@example.com;");
			context.getContentResolver().insert(ObserverDB.SAFEZONE_URI, zone);
		}
		setting = Robolectric.buildActivity(SafeZoneSetting.class).setup().get();
		setting.findViewById(R.id.safezone_addbtn).performClick();
		assertNull(shadowOf(setting).getNextStartedActivityForResult());
		assertEquals(context.getString(R.string.txt_safezone_maxcount_info), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the SafeZoneRadius that setting started with requestCode, long-presses centre, sets the
	 * seek bar to progress and saves. Returns the screen's started intent.
	 */
	private Intent pickArea(int requestCode, LatLng centre, int progress) {
		ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		radius = Robolectric.buildActivity(SafeZoneRadius.class, started.intent).setup().get();
		((SupportMapFragment) radius.getSupportFragmentManager().findFragmentById(R.id.safezone_mainmap))
				.getMap().getOnMapLongClickListener().onMapLongClick(centre);
		((android.widget.SeekBar) radius.findViewById(R.id.safezone_seekbar)).setProgress(progress);
		radius.findViewById(R.id.safezone_radiussavebtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return started.intent;
	}

	private SafeZoneRadius radius;

	/** Hands SafeZoneRadius's result back to setting, as its finish does. */
	private void resultOf(Intent started) {
		assertTrue(radius.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(radius).getResultCode());
		Intent data = shadowOf(radius).getResultIntent();
		shadowOf(setting).receiveResult(started, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickFirst(ListView list) {
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** This device's account becomes member's (as both sides read it). */
	private void logIn(String member) {
		guardianPrefs().edit().putString("account_email", member).putString("access_token", "token-" + member).commit();
		context.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).edit().putString("account_email", member).commit();
	}

	/** Polls (321) as the app does and runs the push services the answer starts, until done. */
	private void poll(BooleanSupplier done) {
		Bundle b = new Bundle();
		b.putInt("event", 321);
		ObserverManager.getInstance(context).requestEvent(context, b);
		waitUntil(() -> {
			Intent s = shadowOf((Application) context).getNextStartedService();
			if (s != null && s.getComponent().getClassName().equals(GCMConvertFromPollingService_O.class.getName()))
				Robolectric.buildIntentService(GCMConvertFromPollingService_O.class, s).create().handleIntent();
			else if (s != null && s.getComponent().getClassName().equals(GCMConvertFromPollingService_G.class.getName()))
				Robolectric.buildIntentService(GCMConvertFromPollingService_G.class, s).create().handleIntent();
			return done.getAsBoolean();
		});
	}

	private Cursor zones() {
		return context.getContentResolver().query(ObserverDB.SAFEZONE_URI, null, null, null, null);
	}
}
