package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_G;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.standin.StandInServer;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The main screen, its observers list and the relationships between members (J5, J7). */
public class MainScreenTest extends AppTest {

	private static final String GUARDIAN = "guardian@example.com";
	private static final String KID = "kid@example.com";

	@Before
	public void loggedInGuardian() {
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherUtil.initRequestorArrlist();
		if (GCMConvertFromPollingService_G.stackTimer != null)
			GCMConvertFromPollingService_G.stackTimer.cancel();
		GCMConvertFromPollingService_G.stackTimer = null;
		GCMConvertFromPollingService_G.isGcmStack = false;
		member(GUARDIAN, "Guardian", "01012345678");
		member(KID, "Kid", "01055556666");
		guardianPrefs().edit().putString("account_email", GUARDIAN).putString("access_token", "token-" + GUARDIAN).commit();
		// The main screen is the top task while pushes arrive.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, ViewPagerMainActivity.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void mainScreenShowsTheStoredObservers() {
		guardianPrefs().edit().putString("observer_list", "mom@example.com,01011112222,Mom;dad@example.com,01033334444,Dad;").commit();
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();

		assertEquals(2, list(main).getChildrenCount(1));
		assertEquals("Mom", ((TextView) main.findViewById(R.id.target)).getText().toString());
		assertEquals("mom@example.com", guardianPrefs().getString("request_to_observer", ""));
	}

	@Test
	public void anObserverAddedByEmailReachesTheStandInAndTheList() throws Exception {
		ActivityController<ViewPagerMainActivity> main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup();
		main.get().findViewById(R.id.member_mng).performClick();
		ActivityController<UserManagementActivity> users = Robolectric.buildActivity(UserManagementActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		addObserver(users.get(), KID, null);
		waitForToast(context.getString(R.string.observer_add_success));
		assertEquals("s-c-relationship-request|" + GUARDIAN + "|Guardian|01012345678", server.queues.get(KID).get(0).get("msg2"));

		post("observer/addguardianresult", KID, "email", GUARDIAN, "result", "true"); // the kid accepts
		users.pause().stop().destroy();
		main.pause().resume(); // back on the main screen, the answer comes by polling
		runServicesUntil(() -> list(main.get()).getChildrenCount(1) == 1);
		assertEquals("Kid accepted your request.", ShadowToast.getTextOfLatestToast());
		assertTrue(guardianPrefs().getString("observer_list", "").startsWith(KID + ",01055556666,Kid"));
	}

	@Test
	public void anAcceptedRequestorBecomesAnObserver() throws Exception {
		post("observer/addguardian", KID, "email", GUARDIAN); // the kid asks the guardian to watch her
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
		runServicesUntil(() -> list(main).getChildrenCount(0) == 1);

		waitUntil(() -> main.findViewById(R.id.observerlist_ok) != null);
		main.findViewById(R.id.observerlist_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list(main).getChildrenCount(1) == 1 && list(main).getChildrenCount(0) == 0);
		assertEquals(KID + ",01055556666,Kid;", guardianPrefs().getString("observer_list", ""));
		assertEquals("s-c-relationship-response|" + GUARDIAN + "|Guardian|01012345678|true", server.queues.get(KID).get(0).get("msg2"));
	}

	// Adding an observer fails with the codes UserManagementActivity branches on.

	@Test
	public void addingAnObserverFailsWithTheCodesTheScreenBranchesOn() {
		member("twin1@example.com", "Twin", "01077778888");
		member("twin2@example.com", "Twin", "01077778888");
		UserManagementActivity users = Robolectric.buildActivity(UserManagementActivity.class).setup().get();
		addObserver(users, KID, null);
		waitForToast(context.getString(R.string.observer_add_success));
		addObserver(users, KID, null); // 0504: already asked
		waitForToast(context.getString(R.string.observer_add_failed2));
		addObserver(users, GUARDIAN, null); // 0506: himself
		waitForToast(context.getString(R.string.observer_add_failed3));
		addObserver(users, null, "01077778888"); // 0507: the members with that number to choose from
		String choose = context.getString(R.string.sel_for_add_new_guardian, 2);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& choose.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	/** User management's "add observer": by e-mail (the dialog's input switched) or by phone number. */
	private static void addObserver(UserManagementActivity users, String email, String phone) {
		shadowOf(users.getListView()).performItemClick(2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (email != null)
			dialog.findViewById(R.id.toggle_input_method).performClick();
		((EditText) dialog.findViewById(R.id.add_guardian_edittext)).setText(email != null ? email : phone);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ExpandableListAdapter list(ViewPagerMainActivity main) {
		return ((ExpandableListView) main.findViewById(R.id.observerlist)).getExpandableListAdapter();
	}

	/** A member of the stand-in, signed in with the token "token-" + email. */
	private void member(String email, String name, String phone) {
		StandInServer.Member m = new StandInServer.Member();
		m.email = email;
		m.name = name;
		m.phone = phone;
		m.countrycode = "82";
		server.members.put(email, m);
		server.tokens.put("token-" + email, email);
	}

	/** A request to the stand-in as that member's app sends it (form fields). */
	private void post(String path, String member, String... fields) throws Exception {
		StringBuilder form = new StringBuilder("access_token=token-" + member);
		for (int i = 0; i < fields.length; i += 2)
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("<code>success</code>"));
	}

	/** Runs the push services the app starts (they are IntentServices), until done. */
	@SuppressWarnings("unchecked")
	private void runServicesUntil(BooleanSupplier done) {
		waitUntil(() -> {
			Intent service = shadowOf((Application) context).getNextStartedService();
			if (service != null && service.getComponent().getClassName().contains(".GCM")) {
				try {
					Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(
							service.getComponent().getClassName()), service).create().handleIntent();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
			}
			return done.getAsBoolean();
		});
	}
}
