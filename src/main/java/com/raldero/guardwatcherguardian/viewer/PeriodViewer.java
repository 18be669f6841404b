package com.raldero.guardwatcherguardian.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.guardian.ObserverlistAdapter;
import com.raldero.guardwatcherguardian.guardian.ResultGateInterface;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Base of the screens that show what an observer sends: MapViewer, PhotoViewer, VideoViewer and
 * AudioViewer. It keeps the state they share (the observer shown, the start type, the stop and
 * reload buttons, the slide-to-unlock checkpoints), turns GuardianManager's results into the
 * request hooks through {@link #gate}, and offers the helpers the viewers call: stopping a master
 * service, the back-key question, the address text and the header.
 *
 * onCreate never sets a layout: each viewer sets mContext before super.onCreate, then requests its
 * window features and sets its own layout.
 */
public abstract class PeriodViewer extends MapActivity {
	private static final String TAG = "PeriodViewer";

	protected Context mContext = null;
	protected GuardianManager mManager = null;
	/**
	 * Installed by the viewers with mManager.setResultGate(gate) and removed in their onPause.
	 * Order 0 reports a stop without data, order 1 (or the event number 99 itself) the removal of
	 * a master (data[0] = the observer's email), -255 a network error.
	 */
	protected ResultGateInterface gate = new ViewerResultGate();

	/** E-mail of the observer whose content is shown. */
	protected String observer_list = null;
	protected String start_type = null;
	/** Set when the user asked for the stop; a successful stop then closes the viewer. */
	protected boolean isClick = false;
	protected android.app.AlertDialog dlg = null;
	protected TextView myLocationText = null;

	protected ImageView mservice_stop = null;
	protected ImageView mservice_reload = null;
	protected ImageView mservice_reload_onview = null;
	protected ImageView mFlashControl = null;

	/** True from onCreate until the viewer is destroyed or terminated. */
	protected boolean mRunning = false;
	/** Slide-to-unlock checkpoints passed so far. */
	protected boolean mPoint1 = false;
	protected boolean mPoint2 = false;
	protected boolean mPoint3 = false;
	/** True while the network-change question is open. */
	protected boolean networkChanged = false;
	/** The observers tab's list, refreshed when a live stream ends; null when none is attached. */
	protected ObserverlistAdapter obsTabAdt = null;

	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate " + getClass().getSimpleName());
		if (mContext == null) {
			mContext = this;
		}
		mRunning = true;
		mDestroyed = false;
	}

	/* Hooks each viewer fills in. */

	/** Finds the views and sets their listeners; runs after setContentView. */
	protected abstract void initComponent();

	/** Asks GuardianManager for the content to show. */
	protected abstract void requestViewerData();

	/** A stop (order 0) succeeded. */
	protected abstract void requestSuccessWork();

	/** A master was removed (order 1 or 99); data[0] is the observer's e-mail. */
	protected abstract void requestSuccessWork2(String... data);

	protected abstract void requestFailWork();

	protected abstract void requestFailWork2();

	/** Shows the stop button when this guardian is master of the viewer's service; returns that. */
	protected abstract boolean statusChangeImg();

	/**
	 * Routes GuardianManager's answers to the hooks. Answers that arrive after the viewer is gone
	 * are dropped.
	 */
	class ViewerResultGate implements ResultGateInterface {
		@Override
		public void workResult(int order, boolean result, String... data) {
			Log.d(TAG, "[workResult] order[" + order + "], result[" + result + "]");
			if (mDestroyed) {
				return;
			}
			if (order == 0) {
				if (result) {
					requestSuccessWork();
				} else {
					requestFailWork();
				}
			} else if (order == 1 || order == 99) {
				if (result) {
					requestSuccessWork2(data);
				} else {
					GuardianDialog.removeMaster_dismissLoading();
					requestFailWork2();
				}
			} else if (order == -255) {
				GuardianDialog.removeMaster_dismissLoading();
				GuardianDialog.showToast(PeriodViewer.this, getString(R.string.nonetwork_noti));
			}
		}
	}

	/**
	 * The user's stop (isClick): asks the server to stop the master service of the observer (event 99), with a loading
	 * dialog that times out after 10 s. Offline nothing is sent and the dialog lasts 1 s; its
	 * timeout reports the failure as the main screen's remove-master broadcast.
	 */
	protected void commandStopMaster(Context context, String email) {
		Log.d(TAG, "commandStopMaster [" + email + "]");
		isClick = true;
		if (context == null) {
			context = this;
		}
		if (mManager == null) {
			mManager = GuardianManager.getInstance(this);
		}
		if (mManager.isConnectNetwork()) {
			Bundle bundle = new Bundle();
			bundle.putInt("event", 99);
			bundle.putString("observer_list", email);
			mManager.requestEvent(context, bundle);

			GuardianDialog.showLoading_removeMaster(context, email,
					getString(R.string.txt_periodviewer_a00001), 10000L);
		} else {
			GuardianDialog.showLoading_removeMaster(context, email,
					getString(R.string.txt_periodviewer_a00001), 1000L);
		}
	}

	/**
	 * The question shown when leaving a live viewer. Yes stops the master service first when
	 * there is one (the viewer closes when the stop succeeds), otherwise it closes the viewer.
	 * No keeps the viewer open.
	 */
	protected void onBackkeyMsgPopup(String title, String msg, final boolean isMaster,
			final Context context, final String masterMail) {
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		final Context ctx = (context != null) ? context : this;
		dlg = new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlg = null;
						if (isMaster && masterMail != null) {
							commandStopMaster(ctx, masterMail);
						} else {
							onFinish(ctx);
						}
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlg = null;
					}
				}).create();
		dlg.setCancelable(false);
		dlg.show();
	}

	/** Closes the viewer (the given activity, or this one). */
	protected void onFinish(Context context) {
		Log.d(TAG, "onFinish " + getClass().getSimpleName());
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		} else {
			finish();
		}
	}

	/** True when a network is connected or connecting. */
	protected boolean isNetWork() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}

	/** Shows the text in the address line; null shows the last location LocationInfoManager holds. */
	protected void setInfoTextView(String text) {
		if (myLocationText == null) {
			return;
		}
		if (text == null) {
			String lat = com.raldero.guardwatcherguardian.common.LocationInfoManager.getCurrentLocation_latitude();
			String lon = com.raldero.guardwatcherguardian.common.LocationInfoManager.getCurrentLocation_longitude();
			try {
				text = remakeAddressText(Double.parseDouble(lat), Double.parseDouble(lon), null);
			} catch (Exception e) {
				text = getString(R.string.loading_getlocation);
			}
		}
		myLocationText.setText(text);
	}

	/** The address to show: the given one when it is usable, else the coordinates. */
	protected String remakeAddressText(double lat, double lon, String address) {
		if (isUsableAddress(address)) {
			return address.trim();
		}
		return String.format(getString(R.string.lat_long_position), lat, lon);
	}

	/**
	 * Like remakeAddressText, but a missing address is first looked up with the Geocoder; the
	 * coordinates are the last fallback.
	 */
	protected String getAddress(double lat, double lon, String address) {
		if (isUsableAddress(address)) {
			return address.trim();
		}
		if (!(lat == 0 && lon == 0)) {
			try {
				List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lon, 1);
				StringBuilder sb = new StringBuilder();
				if (addresses != null) {
					for (Address addr : addresses) {
						for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
							sb.append(addr.getAddressLine(i)).append(" ");
						}
					}
				}
				if (sb.toString().trim().length() > 0) {
					return sb.toString().trim();
				}
			} catch (Exception e) {
				Log.e(TAG, "getAddress failed lat:" + lat + ",lon:" + lon);
			}
		}
		return String.format(getString(R.string.lat_long_position), lat, lon);
	}

	private boolean isUsableAddress(String address) {
		if (address == null) {
			return false;
		}
		String a = address.trim();
		return !(a.equals("") || a.equals("null") || a.equals("0")
				|| a.equals(getString(R.string.address_get_failed))
				|| a.contains(getString(R.string.txt_mapviewer_a00006))
				|| a.contains(getString(R.string.txt_mapviewer_a00007)));
	}

	/**
	 * Header icon: online while the requested observer is sending (live, or a service this
	 * guardian is master of), busy otherwise.
	 */
	protected void getObserverResHeader() {
		Observer obs = GuardWatcherUtil.getInstance_reqObserver(this);
		boolean sending = false;
		try {
			sending = obs != null && (obs.isLive() || obs.ismIsMaster(this));
		} catch (Exception e) {
			Log.e(TAG, "getObserverResHeader: " + e);
		}
		setHeaderIcon(sending ? R.drawable.status_online : R.drawable.status_busy);
	}

	/**
	 * Content opened from a saved list (list_*, photo_map, video_file, map_video) was recorded
	 * earlier, so the header shows the observer as not sending.
	 */
	protected void setObserverHeader_savelist(String type) {
		if (type != null && (type.startsWith("list_") || type.equals("photo_map") || type.equals("video_file")
				|| type.equals("map_video"))) {
			setHeaderIcon(R.drawable.status_busy);
		}
	}

	private void setHeaderIcon(int resId) {
		ImageView header = (ImageView) findViewById(R.id.guardian_status);
		if (header != null) {
			header.setImageResource(resId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.viewer_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		mRunning = false;
		if (dlg != null) {
			try {
				dlg.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "dlg dismiss: " + e);
			}
			dlg = null;
		}
	}
}
