package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The launcher screen opens and runs its start checks. */
public class IntroActivityTest extends AppTest {

	@Test
	public void introShowsItsScreen() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertNotNull((ImageView) intro.findViewById(R.id.main_intro_loading));
	}
}
