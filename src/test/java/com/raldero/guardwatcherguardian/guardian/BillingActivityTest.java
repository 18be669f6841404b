package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.billing.GWBillingManager;
import com.raldero.guardwatcherguardian.setting.MyInfoActivity;
import com.raldero.guardwatcherguardian.standin.Answer;
import com.raldero.guardwatcherguardian.standin.StandInServer;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Points and billing: the points and products from the stand-in, and buying points. */
public class BillingActivityTest extends AppTest {

	private StandInServer.Member member;

	@Before
	public void signedInWith300Points() {
		member = member("guardian@example.com", null, null);
		member.values.put("gwpoint", "300");
		guardianPrefs().edit().putString("account_email", member.email).putString("access_token", "token-" + member.email).commit();
	}

	@After
	public void storeUnpaid() {
		IInAppBillingService.Stub.paid = false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The points screen with its products loaded (135). */
	private BillingActivity billing(Intent intent) {
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
		ListView list = (ListView) billing.findViewById(R.id.billing_listview);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle(); // the billing service connects
		return billing;
	}

	private static void buy(BillingActivity billing, int row) {
		ListView list = (ListView) billing.findViewById(R.id.billing_listview);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void myInfoShowsThePointsAndOpensTheProducts() {
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		waitUntil(() -> text(info, R.id.info_shieldpoint).equals("300 points"));

		info.findViewById(R.id.shieldpointbtn).performClick();
		BillingActivity billing = billing(shadowOf(info).getNextStartedActivity());
		assertEquals("300 points", text(billing, R.id.billing_mypoint));
		ListView list = (ListView) billing.findViewById(R.id.billing_listview);
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_number);
		assertEquals("500 points (+50)", row.getText().toString());
	}

	@Test
	public void anUnpaidPurchaseSendsNoPaymentResult() {
		int[] payments = { 0 };
		server.register("billing/paymentresult", r -> {
			payments[0]++;
			return Answer.fail("0701", "not expected");
		});
		BillingActivity billing = billing(null);

		buy(billing, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(billing.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(billing).getLastIntentSenderRequest());
		assertEquals(0, payments[0]);
		assertEquals("300 points", text(billing, R.id.billing_mypoint));
	}

	@Test
	public void aPaidPurchaseReachesTheServerAndChangesThePoints() {
		IInAppBillingService.Stub.paid = true;
		BillingActivity billing = billing(null);

		buy(billing, 1);
		// The store's buy screen answers with the purchase it made.
		ShadowActivity.IntentSenderRequest buyScreen = shadowOf(billing).getLastIntentSenderRequest();
		Intent paid = shadowOf(billing.getApplication()).getNextStartedActivity();
		shadowOf(billing).callOnActivityResult(buyScreen.requestCode, Activity.RESULT_OK, paid);

		waitUntil(() -> text(billing, R.id.billing_mypoint).equals("850 points"));
		assertEquals("850", member.values.get("gwpoint"));
	}

	@Test
	public void tooFewPointsSendNoRequestAndOfferThePointsScreen() {
		GuardWatcherUtil.initObserverArrlist();
		GuardWatcherApp.nowProgressing = false;
		member.values.put("gwpoint", "30"); // a video request costs 50
		member("kid@example.com", "Kid", "01011112222");
		guardianPrefs().edit().putString("observer_list", "kid@example.com,01011112222,Kid;").commit();
		ViewPagerMainActivity main = Robolectric.buildActivity(ViewPagerMainActivity.class).setup().get();

		main.findViewById(R.id.request_video).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(GWBillingManager.getManager(main).getServiceDocument(), ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());
		assertFalse(GuardWatcherApp.nowProgressing);
		assertNull(server.queues.get("kid@example.com"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
