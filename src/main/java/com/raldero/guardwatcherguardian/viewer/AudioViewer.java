package com.raldero.guardwatcherguardian.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raldero.guardwatcherguardian.GCMStackManager;
import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.LocationInfoManager;
import com.raldero.guardwatcherguardian.common.Observer;
import com.raldero.guardwatcherguardian.util.AlertDialog;
import com.raldero.guardwatcherguardian.util.DownLoadThread;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * Plays an observer's voice: a live stream (start_type ending in "_live") or a recorded file
 * (list_voice from the saved list and the moving route, or a file the observer sent). GuardianManager
 * starts it with the extras observer_list, filepath (what to play), downpath (for the download
 * menu), start_type, content_id, timestamp, latitude, longitude, address and first_start.
 * The map shows where the voice was sent from; files get the player controls (PlayerSkinControl),
 * a live stream the reload button. Stopping works as in the other viewers (master of "audio-list").
 */
public class AudioViewer extends PeriodViewer {
	public static final String LOGTAG = "AudioViewer";

	MediaPlayer mMediaPlayer = null;
	private PlayerSkinControl m_SkinControl = null;
	private GoogleMap mMap = null;
	/** True once the player is prepared, until it is released. */
	private boolean mPrepared = false;
	/** The observer's stop was handled once already. */
	private boolean aleadyStopStatus = false;

	String content_id = null;
	String filepath = null;
	String downpath = null;
	String file_timestamp = null;
	String address = null;
	String mlatitude = "0";
	String mlongitude = "0";
	Observer mobserver = null;

	TextView mstatus_text;
	/** State line: receiving, playing with the elapsed time, or complete. */
	TextView mUpdateTimeView;
	ImageView mVisualizer;
	ImageView map_btn;
	RelativeLayout layout_Controller;
	private android.app.AlertDialog endStreaming = null;

	private final Handler mTimeHandler = new Handler();
	private final Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying() && mUpdateTimeView != null) {
					int sec = mMediaPlayer.getCurrentPosition() / 1000;
					mUpdateTimeView.setText(getString(R.string.playing) + "  "
							+ String.format("%02d:%02d", sec / 60, sec % 60));
				}
			} catch (IllegalStateException e) {
				Log.d(LOGTAG, "time update: player not ready");
			}
			mTimeHandler.postDelayed(this, 1000);
		}
	};

	BroadcastReceiver audioBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (LocationInfoManager.GET_LOCATION.equals(action)) {
				// Only a live stream follows the observer; a file keeps the place it was sent from.
				String obs = intent.getStringExtra("sender_observer");
				if (isLiveType() && observer_list != null && observer_list.equals(obs)) {
					mlatitude = LocationInfoManager.getCurrentLocation_latitude();
					mlongitude = LocationInfoManager.getCurrentLocation_longitude();
					address = intent.getStringExtra("address");
					showLocation();
				}
			} else if ("com.raldero.guardwatcherguardian.AUDIO_STOP".equals(action)) {
				String obsEmail = intent.getStringExtra("observer_list");
				if (obsEmail != null && obsEmail.equals(observer_list)) {
					onObserverStopped(obsEmail);
				}
			} else if ("com.raldero.guardwatcherguardian.AUDIO_LOCATION_LIST".equals(action)) {
				String sender = intent.getStringExtra("sender_observer");
				if (sender != null && mManager != null && sender.equals(mManager.getObserver_list())) {
					mManager.onStartViewer(mContext, "audio-location-list", sender, "push_call");
				}
			} else if ("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL".equals(action)) {
				setErrorDisplayAndFinish(getString(R.string.fail_audioplay));
			} else if (Intent.ACTION_SHUTDOWN.equals(action)) {
				Observer master = GuardWatcherUtil.existIsMaster(AudioViewer.this);
				if (master != null) {
					commandStopMaster(mContext, master.getmEmail());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(LOGTAG, "AudioViewer::onCreate()");
		mContext = this;
		super.onCreate(savedInstanceState);

		// A recreated instance is not restored; the app restarts instead, as in the other viewers.
		if (savedInstanceState != null) {
			Log.v(LOGTAG, "AudioViewer:: onEmergencyFinish() / savedInstanceState!=null");
			GuardWatcherUtil.onEmergencyFinish(this);
			audioBR = null;
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GuardWatcherUtil.setAudioContext(this);
		setContentView(R.layout.viewer_audio);

		initComponent();
		readIntent(getIntent());

		IntentFilter ifilter = new IntentFilter(LocationInfoManager.GET_LOCATION);
		ifilter.addAction("com.raldero.guardwatcherguardian.AUDIO_STOP");
		ifilter.addAction("com.raldero.guardwatcherguardian.AUDIO_LOCATION_LIST");
		ifilter.addAction("com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL");
		ifilter.addAction(Intent.ACTION_SHUTDOWN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(audioBR, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(audioBR, ifilter);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		startPlayback();
	}

	@Override
	protected void initComponent() {
		mManager = GuardianManager.getInstance(this);
		mManager.setResultGate(gate);

		mstatus_text = (TextView) findViewById(R.id.status_text);
		mstatus_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mstatus_text.setSelected(true);
		myLocationText = (TextView) findViewById(R.id.textAddress);
		layout_Controller = (RelativeLayout) findViewById(R.id.controllerlayer);

		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.audioMapView);
		if (mapFragment != null) {
			mMap = mapFragment.getMap();
		}

		mservice_stop = (ImageView) findViewById(R.id.service_stop);
		mservice_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.txt_audioview_a00001))
						.setMessage(getString(R.string.txt_audioview_a00002))
						.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mobserver != null) {
									commandStopMaster(mContext, mobserver.getmEmail());
								}
							}
						})
						.setNegativeButton(getString(R.string.Cancel), null)
						.create().show();
			}
		});

		mVisualizer = (ImageView) findViewById(R.id.visualizer);
		mVisualizer.setVisibility(View.INVISIBLE);

		// Reload plays the same source again from the start.
		View.OnClickListener reload = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dlg != null) {
					dlg.dismiss();
					dlg = null;
				}
				dlg = new AlertDialog.Builder(mContext)
						.setTitle(getString(R.string.confirm_message))
						.setMessage(getString(R.string.service_reload_noti))
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								dlg = null;
							}
						})
						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								dlg = null;
								if (isNetWork()) {
									startPlayback();
								} else {
									GuardianDialog.showToast(AudioViewer.this, getString(R.string.nonetwork_noti));
								}
							}
						}).create();
				dlg.setCancelable(false);
				dlg.show();
			}
		};
		mservice_reload_onview = (ImageView) findViewById(R.id.service_reload_onview);
		mservice_reload_onview.setOnClickListener(reload);
		mservice_reload = (ImageView) findViewById(R.id.service_reload);
		mservice_reload.setOnClickListener(reload);

		// The map is already on screen, so the controller's map button is not used here.
		map_btn = (ImageView) findViewById(R.id.map_btn);
		map_btn.setVisibility(View.GONE);

		mUpdateTimeView = (TextView) findViewById(R.id.update_timeview);

		getObserverResHeader();
	}

	private void readIntent(Intent intent) {
		isClick = false;
		if (intent == null) {
			return;
		}
		observer_list = intent.getStringExtra("observer_list");
		filepath = intent.getStringExtra("filepath");
		downpath = intent.getStringExtra("downpath");
		start_type = intent.getStringExtra("start_type");
		content_id = intent.getStringExtra("content_id");
		file_timestamp = intent.getStringExtra("timestamp");
		address = intent.getStringExtra("address");
		if (intent.getStringExtra("latitude") != null && intent.getStringExtra("longitude") != null) {
			mlatitude = intent.getStringExtra("latitude");
			mlongitude = intent.getStringExtra("longitude");
		} else {
			mlatitude = LocationInfoManager.getCurrentLocation_latitude();
			mlongitude = LocationInfoManager.getCurrentLocation_longitude();
		}
		Log.d(LOGTAG, "readIntent observer_list[" + observer_list + "] start_type[" + start_type
				+ "] content_id[" + content_id + "]");

		mobserver = (observer_list != null) ? GuardWatcherUtil.getObserverItem(this, observer_list) : null;

		if (intent.getBooleanExtra("first_start", false) && mobserver != null) {
			mobserver.setLive(true, Observer.LIVE_AUDIO_EVENT);
			if (obsTabAdt != null) {
				obsTabAdt.notifyDataSetChanged();
			}
		}

		if (isLiveType()) {
			layout_Controller.setVisibility(View.GONE);
			mservice_reload_onview.setVisibility(View.VISIBLE);
			mstatus_text.setText(String.format(getString(R.string.status2), observerName(false),
					getString(R.string.voice)));
		} else {
			mservice_reload_onview.setVisibility(View.GONE);
			layout_Controller.setVisibility(View.VISIBLE);
			m_SkinControl = new PlayerSkinControl(layout_Controller, this, false);
			mstatus_text.setText(String.format(getString(R.string.status1), observerName(true),
					file_timestamp, getString(R.string.voice)));
			// A file opened from a push ends this guardian's part in the running service.
			if (start_type != null && start_type.endsWith("_fileview") && mobserver != null) {
				mobserver.setmIsMaster(this, false, 0, "audio-list");
			}
		}
		statusChangeImg();
		setObserverHeader_savelist(start_type);
		showLocation();
	}

	private boolean isLiveType() {
		return start_type != null && start_type.endsWith("_live");
	}

	/** The name for the status line: the guardian's own for his saved list, else the observer's. */
	private String observerName(boolean fromList) {
		if (fromList && GuardWatcherUtil.getIsMain_clicked()) {
			return getSharedPreferences("GuardianPrefs", MODE_PRIVATE).getString("myname", "");
		}
		if (mobserver != null) {
			return mobserver.getmName();
		}
		Observer req = GuardWatcherUtil.getInstance_reqObserver(this);
		return req != null ? req.getmName() : "";
	}

	/** Puts the place the voice comes from on the map and in the address line. */
	private void showLocation() {
		double lat = 0, lon = 0;
		try {
			lat = Double.parseDouble(mlatitude);
			lon = Double.parseDouble(mlongitude);
		} catch (Exception e) {
			Log.d(LOGTAG, "showLocation: no coordinates");
		}
		if (lat == 0 && lon == 0) {
			setInfoTextView(address != null ? address : getString(R.string.loading_getlocation));
			return;
		}
		String text = getAddress(lat, lon, address);
		setInfoTextView(text);
		if (mMap != null) {
			LatLng position = new LatLng(lat, lon);
			mMap.clear();
			mMap.addMarker(new MarkerOptions().position(position).title(text).draggable(false)).showInfoWindow();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17f));
		}
	}

	/** Starts (or restarts) playing filepath. */
	private void startPlayback() {
		releaseMediaPlayer();
		aleadyStopStatus = false;
		if (filepath == null) {
			setErrorDisplayAndFinish(getString(R.string.fail_audioplay));
			return;
		}
		setStateText(getString(R.string.audio_info_receving));
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.v(LOGTAG, "ready to play");
					mPrepared = true;
					mp.start();
					mVisualizer.setVisibility(View.VISIBLE);
					setStateText(getString(R.string.playing));
					if (m_SkinControl != null) {
						m_SkinControl.setReleaseFlag(false);
						m_SkinControl.setMediaPlayer(mp);
						m_SkinControl.setShowControlPanel();
						m_SkinControl.setPauseBtnVisible();
					}
					mTimeHandler.removeCallbacks(mTimeRunnable);
					mTimeHandler.post(mTimeRunnable);
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.v(LOGTAG, "onCompletion()");
					mTimeHandler.removeCallbacks(mTimeRunnable);
					if (mVisualizer != null) {
						mVisualizer.setVisibility(View.INVISIBLE);
					}
					setStateText(getString(R.string.Complete_noti));
					if (m_SkinControl != null) {
						m_SkinControl.setPlayBtnVisible();
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.v(LOGTAG, "Error : " + what + ", extra : " + extra);
					setErrorDisplayAndFinish(getString(R.string.fail_audioplay));
					return true;
				}
			});
			mMediaPlayer.setDataSource(this, Uri.parse(filepath));
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(LOGTAG, "startPlayback: " + e);
			setErrorDisplayAndFinish(getString(R.string.fail_audioplay));
		}
	}

	private void setStateText(String text) {
		if (mUpdateTimeView != null) {
			mUpdateTimeView.setText(text);
		}
	}

	/** Starts or resumes the prepared player (the controller's play button). */
	public void mediaplayer_start() {
		try {
			if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
				Log.v(LOGTAG, "mediaplayer_start()");
				mMediaPlayer.start();
				mVisualizer.setVisibility(View.VISIBLE);
				mTimeHandler.removeCallbacks(mTimeRunnable);
				mTimeHandler.post(mTimeRunnable);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "mediaplayer_start() Exception : sendBroadcast ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL");
			getApplicationContext().sendBroadcast(new Intent(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
		}
	}

	/** Pauses the player (the controller's pause button). */
	public void mediaplayer_pause() {
		try {
			if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
				Log.v(LOGTAG, "mediaplayer_pause()");
				mMediaPlayer.pause();
				mVisualizer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "mediaplayer_pause() Exception : sendBroadcast ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL");
			getApplicationContext().sendBroadcast(new Intent(
					"com.raldero.guardwatcherguardian.ACTION_RECEIVE_NETWORK_ERROR_FAIL_SKINCONTROL"));
		}
	}

	private void releaseMediaPlayer() {
		mTimeHandler.removeCallbacks(mTimeRunnable);
		if (m_SkinControl != null) {
			// The controller's timer must stop touching the player before it is released.
			m_SkinControl.setReleaseFlag(true);
			m_SkinControl.releaseResource();
		}
		mPrepared = false;
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				Log.d(LOGTAG, "releaseMediaPlayer: " + e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mVisualizer != null) {
			mVisualizer.setVisibility(View.INVISIBLE);
		}
	}

	/** The observer ended the voice (AUDIO_STOP): playback stops, a live stream tells so and closes. */
	private void onObserverStopped(String obsEmail) {
		GCMStackManager.getInstance(this).deleteGCM(this, obsEmail, "audio-list");
		if (obsTabAdt != null) {
			obsTabAdt.notifyDataSetChanged();
		}
		if (aleadyStopStatus || !isLiveType()) {
			return;
		}
		aleadyStopStatus = true;
		releaseMediaPlayer();
		setStateText(getString(R.string.Complete_noti));
		mservice_stop.setVisibility(View.GONE);
		String name = (mobserver != null) ? mobserver.getmName() : "";
		endStreaming = new AlertDialog.Builder(this)
				.setTitle(R.string.notice_message)
				.setMessage(name + getString(R.string.stop_reponse_noti_audio))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onFinish(AudioViewer.this);
					}
				}).create();
		endStreaming.show();
	}

	/** Shows the message (a generic one when null), stops playing and closes the viewer. */
	public void setErrorDisplayAndFinish(String errString) {
		Log.v(LOGTAG, "setErrorDisplayAndFinish...:(" + errString + ")");
		GuardianDialog.showToast(this, errString != null ? errString : getString(R.string.fail_audioplay));
		releaseMediaPlayer();
		onFinish(AudioViewer.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.removeItem(R.id.view_map);
		if (isLiveType()) {
			menu.removeItem(R.id.view_download);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.view_download && downpath != null) {
			DownLoadThread mythread = new DownLoadThread(AudioViewer.this, downpath, "voice/", content_id);
			mythread.start();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void requestViewerData() {
		// The voice arrives with the intent (GuardianManager answered 56/65 before starting this
		// viewer); there is nothing more to ask for.
	}

	@Override
	protected void requestSuccessWork() {
		Log.d(LOGTAG, "AudioViewer::requestSuccessWork isClick=" + isClick);
		if (isClick) {
			if (mobserver != null && mobserver.ismIsMaster(this, "audio-list")) {
				mobserver.setmIsMaster(this, false, -1, "");
			}
			GCMStackManager.getInstance(this).deleteGCM(mContext, observer_list, "audio-list");
			releaseMediaPlayer();
			onFinish(this);
		} else if (mobserver != null && mobserver.ismIsMaster(this, "audio-list")) {
			mobserver.setmIsMaster(this, false, -1, "");
			mobserver.setmLastEvent("audio-stop");
			mobserver.setLive(false, "");
			sendStopBroadcasts(observer_list);
		}
	}

	@Override
	protected void requestSuccessWork2(String... data) {
		Log.d(LOGTAG, "AudioViewer::requestSuccessWork2 isClick=" + isClick);
		GuardianDialog.removeMaster_dismissLoading();
		String email = (data != null && data.length > 0) ? data[0] : null;
		if (isClick) {
			if (email != null) {
				Observer master = GuardWatcherUtil.existIsMaster(this);
				if (master != null) {
					String deleteServiceName = master.getMguardianServiceName(this);
					master.setmIsMaster(this, false, -1, "");
					GCMStackManager.getInstance(this).deleteGCM(this, email, deleteServiceName);
					master.setmLastEvent(deleteServiceName);
					master.setLive(false, "");
				} else {
					GCMStackManager.getInstance(this).deleteGCM(this, email, "audio-list");
				}
			}
			releaseMediaPlayer();
			onFinish(this);
		} else if (email != null) {
			Observer master = GuardWatcherUtil.existIsMaster(this);
			if (master != null) {
				master.setmIsMaster(this, false, -1, "");
			}
			Observer obs = GuardWatcherUtil.getObserverItem(this, email);
			if (obs != null) {
				obs.setmLastEvent("audio-stop");
				obs.setLive(false, "");
			}
			sendStopBroadcasts(email);
		}
	}

	private void sendStopBroadcasts(String email) {
		Intent stop = new Intent("com.raldero.guardwatcherguardian.AUDIO_STOP");
		stop.putExtra("observer_list", email);
		getApplicationContext().sendBroadcast(stop);
		getApplicationContext().sendBroadcast(new Intent("com.raldero.guardwatcherguardian.OBSERVERTAB_INFO_CHANGE"));
	}

	@Override
	protected void requestFailWork() {
		GuardianDialog.showToast(this, getString(R.string.txt_audioview_a00004));
	}

	@Override
	protected void requestFailWork2() {
		GuardianDialog.showToast(this, getString(R.string.txt_audioview_a00004));
	}

	@Override
	protected boolean statusChangeImg() {
		boolean master = mobserver != null && mobserver.ismIsMaster(this, "audio-list");
		if (mservice_stop != null) {
			mservice_stop.setVisibility(master ? View.VISIBLE : View.GONE);
		}
		return master;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** A live stream or a pushed file asks before leaving, and offers to stop a master service. */
	@Override
	public void onBackPressed() {
		if (dlg != null) {
			dlg.dismiss();
			dlg = null;
		}
		if (isLiveType() || (start_type != null && start_type.endsWith("_fileview"))) {
			Observer master = GuardWatcherUtil.existIsMaster(this);
			boolean isMaster = master != null;
			String masterMail = isMaster ? master.getmEmail() : null;
			onBackkeyMsgPopup(getString(R.string.confirm_message),
					isMaster ? String.format(getString(R.string.end_of_master_message),
							GuardWatcherUtil.getObserverName(masterMail)) : getString(R.string.out_message),
					isMaster, this, masterMail);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mManager != null) {
			mManager.setResultGate(gate);
		}
	}

	/** A file pauses while the screen is away; a live voice keeps playing. */
	@Override
	protected void onPause() {
		super.onPause();
		if (!isLiveType() && !isFinishing() && m_SkinControl != null) {
			mediaplayer_pause();
			m_SkinControl.setPlayBtnVisible();
		}
		if (mManager != null) {
			mManager.removeResultGate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(LOGTAG, "AudioViewer :: onDestroy()");
		releaseMediaPlayer();
		try {
			if (audioBR != null) {
				unregisterReceiver(audioBR);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "receiver was not registered");
		}
		audioBR = null;
		if (endStreaming != null && endStreaming.isShowing()) {
			endStreaming.dismiss();
		}
		endStreaming = null;
		if (GuardWatcherUtil.getAudioContext() == this) {
			GuardWatcherUtil.setAudioContext(null);
		}
		m_SkinControl = null;
		mMap = null;
		mobserver = null;
		mstatus_text = null;
		mUpdateTimeView = null;
		mVisualizer = null;
		map_btn = null;
		layout_Controller = null;
		myLocationText = null;
		mContext = null;
	}
}
