package com.raldero.guardwatcherguardian.guardian;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.raldero.guardwatcherguardian.R;

/**
 * Host of MovingRouteFragement (layout moving_mainview), started from the main screen with the
 * extras email and name of the observer whose route is shown; the fragment reads them from this
 * intent. Back first closes the fragment's content strip.
 */
public class MovingRouteActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moving_mainview);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_fragment, new MovingRouteFragement()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		MovingRouteFragement route = (MovingRouteFragement) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		if (route == null || !route.backKeyPressed())
			super.onBackPressed();
	}
}
