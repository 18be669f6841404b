package com.raldero.guardwatcherguardian.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.guardian.BillingGiftActivity;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My info and the phone-number change, against the server stand-in. */
public class MyInfoActivityTest extends AppTest {

	private static final String ME = "guardian@example.com";
	private static final String KID = "kid@example.com";

	/** A guardian signed in (as the log-in leaves him) with his observer Kid. */
	@Before
	public void signedInGuardian() throws Exception {
		GuardWatcherUtil.initObserverArrlist();
		member(ME, "Dad", "01032076494").password = "passwordnone";
		member(KID, "Kid", "01097977725").password = "passwordnone";
		send("guardian/addobserver", "access_token", "token-" + ME, "email", KID);
		send("observer/addguardianresult", "access_token", "token-" + KID, "email", ME, "result", "true");
		guardianPrefs().edit().putString("account_email", ME).putString("access_token", "token-" + ME).putString("myname", "Dad")
				.putString("myphonenumber", "01012345678")
				.putString("mycountrycode", "82").putString("observer_list", KID + ",01055556666,Kid;").commit();
		GuardWatcherUtil.makeObserverList(context);
		savePassword("passwordnone");
	}

	/** The password as the log-in screens keep it: encrypted, with its key. */
	private void savePassword(String password) throws Exception {
		String encrypted = GuardWatcherUtil.EncryptionPW(password);
		guardianPrefs().edit().putString("account_password", encrypted).putString("enc_key", GuardWatcherUtil.getSecretKey()).commit();
	}

	private void changeNickname(MyInfoActivity my, String name) {
		my.findViewById(R.id.btneditNickname).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editNickName)).setText(name);
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void nicknamePhotoAndWithdraw() {
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		changeNickname(my, "Papa");
		waitUntil(() -> "Papa".equals(guardianPrefs().getString("myname", "")));
		assertEquals("Papa", server.members.get(ME).name);
		assertEquals("Papa", ((TextView) my.findViewById(R.id.name_text)).getText().toString());

		// An avatar as the profile photo: the stand-in stores it, then this device.
		my.findViewById(R.id.myprofile_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.profileavata_btn).performClick();
		GridView avatars = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.profileavata_gridview);
		avatars.performItemClick(null, 2, 2);
		waitUntil(() -> GuardianMemberManager.getInstance(context).getMember_picture(context, ME) != null);
		assertTrue(server.members.get(ME).values.get("myprofile").startsWith("gwavata[3]_"));

		my.findViewById(R.id.withdrawbtn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(my::isFinishing);
		assertFalse(server.members.containsKey(ME));
		assertEquals("", guardianPrefs().getString("account_email", null));
	}

	@Test
	public void photoDeletedWhenThisDeviceKeepsNone() {
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		my.findViewById(R.id.myprofile_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.profiledelete_btn).performClick();
		waitUntil(() -> !my.isProfileDelete); // the stand-in answered and the screen went on
		assertNull(GuardianMemberManager.getInstance(context).getMember_picture(context, ME));
		assertFalse(my.isFinishing());
	}

	@Test
	public void observerRowsReleaseBlockGiftAndRecommend() {
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		((ExpandableListView) my.findViewById(R.id.observer_infolist)).expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		my.findViewById(R.id.member_block).performClick();
		assertEquals(KID + ";", context.getSharedPreferences("ObserverPrefs", 0).getString("block_guardian_list", null));
		my.findViewById(R.id.shieldpointbtn_gift).performClick();
		Intent gift = shadowOf(my).getNextStartedActivity();
		assertEquals(BillingGiftActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals(KID, gift.getStringExtra("gift_receiver_email"));
		BillingGiftActivity left = Robolectric.buildActivity(BillingGiftActivity.class, // a receiver who has left: nothing to buy
				gift.putExtra("gift_receiver_email", "left@example.com")).setup().get();
		waitUntil(left::isFinishing);

		// No KakaoTalk on this device: the code's own message.
		my.findViewById(R.id.recommendbutton).performClick();
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(my.getString(R.string.fail_recommend_kakaotalk), ShadowToast.getTextOfLatestToast());

		my.findViewById(R.id.delete_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForToast(my.getString(R.string.txt_relation_release_success));
		assertEquals(0, ((ExpandableListView) my.findViewById(R.id.observer_infolist)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void unblockKeepsAnAddressEndingAlike() {
		context.getSharedPreferences("ObserverPrefs", 0).edit().putString("block_guardian_list", "bigkid@example.com;" + KID + ";").commit();
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		((ExpandableListView) my.findViewById(R.id.observer_infolist)).expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		my.findViewById(R.id.member_block).performClick();
		assertEquals("bigkid@example.com;", context.getSharedPreferences("ObserverPrefs", 0).getString("block_guardian_list", null));
	}

	@Test
	public void phoneNumberChange() {
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		my.findViewById(R.id.phonenumber_text).performClick();
		PhonenumberChange change = Robolectric.buildActivity(PhonenumberChange.class, shadowOf(my).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.txtRegiPwd)).setText("01099998888");
		change.findViewById(R.id.request_pw).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(change::isFinishing);
		assertEquals("01099998888", server.members.get(ME).phone);
		assertEquals("01099998888", guardianPrefs().getString("myphonenumber", ""));
	}

	// The failures the screen branches on.

	@Test
	public void withdrawRefusedKeepsTheAccount() throws Exception {
		savePassword("not-mine");
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		my.findViewById(R.id.withdrawbtn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForToast(my.getString(R.string.txt_withdraw_fail));
		assertFalse(my.isFinishing());
		assertNotNull(server.members.get(ME));
		assertEquals(ME, guardianPrefs().getString("account_email", ""));
	}

	@Test
	public void nicknameRefusedKeepsTheName() {
		server.tokens.remove("token-" + ME); // signed in elsewhere since: this token is no longer his
		MyInfoActivity my = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		changeNickname(my, "Papa");
		waitForToast(my.getString(R.string.txt_change_nickname_fail));
		assertEquals("Dad", guardianPrefs().getString("myname", ""));
		assertEquals("Dad", server.members.get(ME).name);
	}
}
