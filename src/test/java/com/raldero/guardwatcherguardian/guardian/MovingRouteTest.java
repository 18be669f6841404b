package com.raldero.guardwatcherguardian.guardian;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.raldero.guardwatcherguardian.AppTest;
import com.raldero.guardwatcherguardian.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The moving route: the points an observer posted today, grouped within 100 m. */
public class MovingRouteTest extends AppTest {

	@Before
	public void guardianWithObserver() {
		member("kid@example.com", null, null);
		guardianPrefs().edit().putString("account_email", "guardian@example.com").putString("access_token", "g-token").commit();
	}

	private MovingRouteActivity openRoute() {
		Intent intent = new Intent(context, MovingRouteActivity.class).putExtra("email", "kid@example.com").putExtra("name", "Kid");
		return Robolectric.buildActivity(MovingRouteActivity.class, intent).setup().get();
	}

	@Test
	public void postedPointsAreGroupedOnTheRoute() throws Exception {
		postLocation("token-kid@example.com", "37.5000", "127.0000", "school");
		postLocation("token-kid@example.com", "37.5003", "127.0003", "school gate"); // about 40 m away
		postLocation("token-kid@example.com", "37.5100", "127.0100", "home");
		MovingRouteActivity route = openRoute();
		Fragment fragment = route.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		List<Marker> markers = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.mainMapView))
				.getMap().getMarkers();
		waitUntil(() -> markers.size() == 2);
		assertEquals(37.5100, markers.get(1).getPosition().latitude, 1e-9);
	}

	@Test
	public void dayWithoutPointsSaysSo() {
		openRoute();
		String none = context.getString(R.string.txt_movingroute_a00003);
		waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast())); // 0803
	}
}
