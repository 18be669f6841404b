package com.raldero.guardwatcherguardian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.guardwatcherguardian.guardian.IntroActivity;
import com.raldero.guardwatcherguardian.guardian.SimpleLoginActivity;
import com.raldero.guardwatcherguardian.guardian.ViewPagerMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app: the server stand-in on 127.0.0.1 and IntroActivity under Robolectric on a device
 * with a Google account, a SIM and a network (AppTest), guardwatcher.server pointing at the
 * stand-in. Prints each screen it reaches (the activity, its visible texts and the dialog on top)
 * and writes a PNG of it under target/screens/. The way: the first start (logged out) to the main
 * screen, sign up there, then a second start that logs in by itself, shows the essential notice
 * and reaches the main screen.
 *
 * Not a test (surefire's default names leave it out): mvn -B test -Dtest=RunApp
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

	private static final File SCREENS = new File("target/screens");

	private int shot = 0;

	@Test
	public void run() throws IOException {
		SCREENS.mkdirs();
		System.out.println("server stand-in at " + server.base());

		// First start: nobody logged in.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		show(intro);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewPagerMainActivity main = next(intro, ViewPagerMainActivity.class);
		show(main);

		// The logged-out main screen: the "me" slot offers sign-up and log-in.
		main.findViewById(R.id.famlist_me).performClick();
		show(main);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SimpleLoginActivity join = next(main, SimpleLoginActivity.class);
		((EditText) join.findViewById(R.id.txtname)).setText("Guardian");
		show(join);
		join.findViewById(R.id.btnjoin).performClick();
		waitUntil(join::isFinishing);
		System.out.println("signed up and logged in: " + guardianPrefs().getString("account_email", ""));

		// Second start: the stored account logs in; the service has an essential notice.
		server.settings.setProperty("essential_notice_id", "12");
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
		show(intro);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// OK opens the main screen and the tutorial (AdviceActivity) over it.
		Activity first = next(intro, Activity.class);
		Activity second = next(intro, Activity.class);
		show(first instanceof ViewPagerMainActivity ? first : second);
		show(first instanceof ViewPagerMainActivity ? second : first);
	}

	/** Waits until from started an activity, and runs it. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<T> started = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(started, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Prints the screen (activity, texts, the dialog showing) and saves it as a PNG. */
	private void show(Activity activity) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + (shot + 1) + ": " + name);
		System.out.println("   " + texts(root));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View top = null;
		if (dialog != null && dialog.isShowing()) {
			top = dialog.getWindow().getDecorView();
			System.out.println("   dialog: " + texts(top));
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (top != null && top.getWidth() > 0) {
			canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File png = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   " + png.getPath());
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
