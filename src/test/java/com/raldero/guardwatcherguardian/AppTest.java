package com.raldero.guardwatcherguardian;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.raldero.guardwatcherguardian.common.ContentsRunnigManager;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.GuardwatcherAPI;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.location.LocManager;
import com.raldero.guardwatcherguardian.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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
}
