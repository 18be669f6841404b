package com.raldero.guardwatcherguardian.observer.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.observer.database.ObserverDB;
import com.raldero.guardwatcherguardian.observer.location.LocationActivity;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Reservation alarms: saved, set with the AlarmManager, switched off and on, and run when due. */
public class AlarmTest extends AppTest {

	@Test
	public void alarmSavedScheduledSwitchedOffAndRun() throws Exception {
		context.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE).edit()
				.putString("guardian_list", "mom@example.com,01011112222,Mom;").commit();
		AlarmMainActivity main = Robolectric.buildActivity(AlarmMainActivity.class).setup().get();
		main.findViewById(R.id.alarm_addbutton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		AlarmSettingActivity setting = Robolectric.buildActivity(AlarmSettingActivity.class, started.intent).setup().get();

		((CheckBox) setting.findViewById(R.id.alarm_setting_onoff_check)).setChecked(true);
		setting.findViewById(R.id.alarm_setting_time_picker).performClick();
		setting.alarm_setting_time_picker.setHour(7);
		setting.alarm_setting_time_picker.setMinute(5);
		clickOk();
		setting.findViewById(R.id.alarm_setting_time_guardianlist_button).performClick();
		ListView guardians = ShadowDialog.getLatestDialog().findViewById(R.id.observer_self_list);
		guardians.performItemClick(guardians.getAdapter().getView(0, null, guardians), 0, 0);
		clickOk();
		setting.findViewById(R.id.alarm_setting_time_savelayout_ok).performClick();
		assertTrue(setting.isFinishing());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = context.getContentResolver().query(ObserverDB.ALARM_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("on", c.getString(1));
		assertEquals("LOCATION", c.getString(4));
		assertEquals("mom@example.com;", c.getString(6));
		assertEquals("7", c.getString(7));
		assertEquals("05", c.getString(8));
		c.close();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());

		// The row's icon switches the alarm off (cancelled) and on again (set again).
		ListView list = main.findViewById(R.id.alarm_baselist);
		list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_icon).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_icon).performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Due: the location is sent through LocationActivity's reservation path; with no repeat
		// day the alarm has run once and is off.
		GuardWatcherUtil.setLocationGuardianList("earlier@example.com"); // left from an earlier location service
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mom@example.com;", GuardWatcherUtil.getLocationGuardianList()); // the alarm's receivers alone
		Intent location = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
		assertTrue(location.getBooleanExtra("isReservationWork", false));
		assertEquals("nocycle", location.getStringExtra("alarm_contents_cycle"));
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	private static void clickOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
