package com.raldero.guardwatcherguardian.guardian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.database.GuardianMemberManager;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.ArrayList;

/**
 * Page 0 of the main pager in mode 1 (UX2): a map showing the chosen observer, the observers list
 * with the request buttons (the mode-2 page, MainActivity, as a child: ObserverlistAdapter reaches
 * its requests through the pager's MainFragmentInstance), the family strip (one
 * guardwatcher_member_scroll_item per observer), and the entries to safe zones, the moving route,
 * settings and user management. ViewPagerMainActivity hands Back to onBackPressed().
 */
public class MainMapFragment extends Fragment {
	private static final String TAG = "MainMapFragment";

	private static final float MAP_ZOOM = 15f;

	private GoogleMap mMap;
	/** the family strip's scroll view's only child, holding the member items */
	private LinearLayout mFamScrollLayout;

	/**
	 * position is the pager position; it is kept in the arguments only.
	 */
	static MainMapFragment newInstance(int position) {
		MainMapFragment f = new MainMapFragment();
		Bundle args = new Bundle();
		args.putInt("num", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.guardwatcher_main_ux2, container, false);

		ImageButton safeZone = (ImageButton) v.findViewById(R.id.safe_zone);
		ImageButton movingRoute = (ImageButton) v.findViewById(R.id.moving_route);
		ImageButton mapType = (ImageButton) v.findViewById(R.id.map_type);
		ImageView famListMe = (ImageView) v.findViewById(R.id.famlist_me);
		HorizontalScrollView famScrollView = (HorizontalScrollView) v.findViewById(R.id.famlist_scroll_view);
		mFamScrollLayout = (LinearLayout) famScrollView.getChildAt(0);
		ImageView famListAddUser = (ImageView) v.findViewById(R.id.famlist_add_user);

		safeZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), SafeZoneSetting.class));
			}
		});

		// The chosen observer's route (MovingRouteActivity reads the extras email and name).
		movingRoute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Observer reqObs = GuardWatcherUtil.getInstance_reqObserver(getActivity());
				if (reqObs == null) {
					GuardianDialog.showToast(getActivity(), getString(R.string.txt_no_family_to_service));
					return;
				}
				Intent route = new Intent(getActivity(), MovingRouteActivity.class);
				route.putExtra("email", reqObs.getmEmail());
				route.putExtra("name", reqObs.getmName());
				startActivity(route);
			}
		});

		mapType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mMap == null) return;
				if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});

		// The "me" slot of the family strip leads to this guardian's own settings.
		famListMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// start and account: logged out, the slot signs up (SimpleLoginActivity) or logs in (LoginActivity).
				if (getActivity().getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("account_email", "").equals("")) {
					new android.app.AlertDialog.Builder(getActivity()).setItems(new CharSequence[] { getString(R.string.txt_join_start),
							getString(R.string.common_signin_button_text) }, new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							startActivity(new Intent(getActivity(), which == 0 ? SimpleLoginActivity.class : LoginActivity.class));
						}
					}).show();
					return;
				}
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});

		famListAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), UserManagementActivity.class));
			}
		});

		if (savedInstanceState == null) {
			MainActivity main = MainActivity.newInstance(0);
			getChildFragmentManager().beginTransaction().replace(R.id.observer_register_layout, main).commit();
			((ViewPagerMainActivity) getActivity()).mPagerAdt.MainFragmentInstance = main;
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map sits in this fragment's own layout, so it belongs to the child manager.
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mainMapView);
		if (mapFragment != null) {
			mMap = mapFragment.getMap();
		}
		if (mMap != null) {
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		IntentFilter ifilter = new IntentFilter("com.raldero.guardwatcherguardian.SET_OBSERVER_LIST");
		ifilter.addAction("com.raldero.guardwatcherguardian.SET_TARGET_OBSERVER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mObserverChange, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mObserverChange, ifilter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFamilyList();
		showReqObserver();
	}

	@Override
	public void onDestroyView() {
		try {
			getActivity().unregisterReceiver(mObserverChange);
		} catch (Exception e) {
			Log.e(TAG, "unregisterReceiver : " + e);
		}
		super.onDestroyView();
	}

	/**
	 * Called by ViewPagerMainActivity when Back is pressed in mode 1 with no master running.
	 * The screen closes.
	 */
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	private BroadcastReceiver mObserverChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive : " + intent.getAction());
			refreshFamilyList();
			showReqObserver();
		}
	};

	/**
	 * Rebuilds the family strip: one item per observer, the chosen one marked.
	 */
	private void refreshFamilyList() {
		if (mFamScrollLayout == null || getActivity() == null) return;
		mFamScrollLayout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		Observer reqObs = GuardWatcherUtil.getInstance_reqObserver(getActivity());
		ArrayList<Observer> observers = GuardWatcherUtil.getObserversArrlist();
		for (int i = 0; i < observers.size(); i++) {
			final Observer obs = observers.get(i);
			if (obs == null) continue;

			View item = inflater.inflate(R.layout.guardwatcher_member_scroll_item, mFamScrollLayout, false);
			ImageView image = (ImageView) item.findViewById(R.id.image_data);
			ImageView selectMark = (ImageView) item.findViewById(R.id.select_mark);
			ImageView newIcon = (ImageView) item.findViewById(R.id.new_icon);
			TextView name = (TextView) item.findViewById(R.id.member_name);

			name.setText(obs.getmName());
			Bitmap picture = GuardianMemberManager.getInstance(getActivity()).getMember_picture(getActivity(), obs.getmEmail());
			if (picture != null) {
				image.setImageBitmap(picture);
			}
			boolean chosen = reqObs != null && obs.getmEmail() != null && obs.getmEmail().equals(reqObs.getmEmail());
			selectMark.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
			newIcon.setVisibility(obs.getObserverTotalEventCount() > 0 ? View.VISIBLE : View.GONE);

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GuardWatcherUtil.setInstance_reqObserver(getActivity(), obs);
					getActivity().sendBroadcast(new Intent(GuardWatcherUtil.SET_OBSERVER_LIST));
				}
			});
			mFamScrollLayout.addView(item);
		}
	}

	/**
	 * Puts a marker on the chosen observer's last known location ("lat,lon" in the member table)
	 * and moves the camera there. Without a location the map is only cleared.
	 */
	private void showReqObserver() {
		if (mMap == null || getActivity() == null) return;
		mMap.clear();

		Observer reqObs = GuardWatcherUtil.getInstance_reqObserver(getActivity());
		if (reqObs == null || reqObs.getmEmail() == null) return;

		String location = GuardianMemberManager.getInstance(getActivity()).getMember_location(getActivity(), reqObs.getmEmail());
		Log.d(TAG, "showReqObserver [" + reqObs.getmEmail() + "] location[" + location + "]");
		if (location == null || location.indexOf(",") == -1) return;

		String[] arrLocation = location.split(",");
		try {
			LatLng pos = new LatLng(Double.parseDouble(arrLocation[0]), Double.parseDouble(arrLocation[1]));
			if (pos.latitude == 0 && pos.longitude == 0) return;
			mMap.addMarker(new MarkerOptions().position(pos).title(reqObs.getmName()));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, MAP_ZOOM));
		} catch (Exception e) {
			Log.e(TAG, "showReqObserver : " + e);
		}
	}
}
