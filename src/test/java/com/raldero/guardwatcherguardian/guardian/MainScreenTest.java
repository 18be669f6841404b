package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its observers list and the relationships between members. */
public class MainScreenTest extends AppTest {

	private static final String GUARDIAN = "guardian@example.com";
	private static final String KID = "kid@example.com";

	@Before
	public void loggedInGuardian() {
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherUtil.initRequestorArrlist();
		clearGuardianPushStack();
		member(GUARDIAN, "Guardian", "01012345678").countrycode = "82";
		member(KID, "Kid", "01055556666").countrycode = "82";
		guardianPrefs().edit().putString("account_email", GUARDIAN).putString("access_token", "token-" + GUARDIAN).commit();
		mainScreenOnTop();
	}

	@Test
	public void mainScreenShowsTheStoredObservers() {
		guardianPrefs().edit().putString("observer_list", "mom@example.com,01011112222,Mom;dad@example.com,01033334444,Dad;")
				.putString("requestmode_type", "normal").commit();
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();

		assertEquals(2, list(main).getChildrenCount(1));
		assertEquals("Mom", ((TextView) main.findViewById(R.id.target)).getText().toString());
		assertEquals("mom@example.com", guardianPrefs().getString("request_to_observer", ""));
		assertFalse(((CheckBox) main.findViewById(R.id.target_check)).isChecked()); // requests start as Settings' request mode says

		((LinearLayout) ((HorizontalScrollView) main.findViewById(R.id.famlist_scroll_view)).getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dad", ((TextView) main.findViewById(R.id.target)).getText().toString()); // the family strip's pick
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

		post("observer/addguardianresult", "access_token", "token-" + KID, "email", GUARDIAN, "result", "true"); // the kid accepts
		users.pause().stop().destroy();
		main.pause().resume(); // back on the main screen, the answer comes by polling
		runServicesUntil(() -> list(main.get()).getChildrenCount(1) == 1);
		assertEquals("Kid accepted your request.", ShadowToast.getTextOfLatestToast());
		assertTrue(guardianPrefs().getString("observer_list", "").startsWith(KID + ",01055556666,Kid"));
	}

	@Test
	public void anAcceptedRequestorBecomesAnObserver() throws Exception {
		post("observer/addguardian", "access_token", "token-" + KID, "email", GUARDIAN); // the kid asks the guardian to watch her
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
		runServicesUntil(() -> list(main).getChildrenCount(0) == 1);

		waitUntil(() -> main.findViewById(R.id.observerlist_ok) != null);
		main.findViewById(R.id.observerlist_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list(main).getChildrenCount(1) == 1 && list(main).getChildrenCount(0) == 0);
		assertEquals(KID + ",01055556666,Kid;", guardianPrefs().getString("observer_list", ""));
		assertEquals("s-c-relationship-response|" + GUARDIAN + "|Guardian|01012345678|true", server.queues.get(KID).get(0).get("msg2"));
	}

	@Test
	public void aRequestorsProfileAndPlaceComeWithTheRequest() {
		server.push(GUARDIAN, KID, "s-c-relationship-request|" + KID + "|Kid|01055556666|guardian|kid.png|37.5|127.0|1450000000000|12", null, null);
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();
		runServicesUntil(() -> list(main).getChildrenCount(0) == 1);
		assertEquals("kid.png", GuardWatcherUtil.getRequestorItem(KID).profile_path);
		assertEquals("37.5", GuardWatcherUtil.getRequestorItem(KID).latitude);
	}

	// Adding an observer fails with the codes UserManagementActivity branches on.

	@Test
	public void addingAnObserverFailsWithTheCodesTheScreenBranchesOn() {
		member("twin1@example.com", "Twin", "01077778888").countrycode = "82";
		member("twin2@example.com", "Twin", "01077778888").countrycode = "82";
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

	@Test
	public void unblockingAGuardianKeepsTheOthersBlocked() {
		guardianPrefs().edit().putString("observer_list", "ab@example.com,01011112222,Ab;b@example.com,01033334444,B;").commit();
		context.getSharedPreferences("ObserverPrefs", 0).edit().putString("block_guardian_list", "ab@example.com;b@example.com;").commit();
		UserManagementActivity users = Robolectric.buildActivity(UserManagementActivity.class).setup().get();
		shadowOf(users.getListView()).performItemClick(1); // who may send force requests
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(users.getListView()).performItemClick(1); // B may again
		assertEquals("ab@example.com;", context.getSharedPreferences("ObserverPrefs", 0).getString("block_guardian_list", null));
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

	private static ExpandableListAdapter list(ViewPagerMainActivity main) {
		return ((ExpandableListView) main.findViewById(R.id.observerlist)).getExpandableListAdapter();
	}
}
