package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.raldero.guardwatcherguardian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen opens, and without a Google account on the device it says so. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void introShowsItsScreenAndAsksForAGoogleAccount() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertNotNull((ImageView) intro.findViewById(R.id.main_intro_loading));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
	}
}
