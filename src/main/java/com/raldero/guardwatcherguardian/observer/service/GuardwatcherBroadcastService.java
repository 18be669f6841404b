package com.raldero.guardwatcherguardian.observer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.novalive.RtpStreamInfo;
import com.raldero.guardwatcherguardian.observer.novalive.networking.RtpServer;
import com.raldero.guardwatcherguardian.observer.novalive.streaming.video.VideoQuality;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * Service that lives while a live broadcast (video or voice uplink) runs: ObserverManager starts
 * it once the server has given the ports of a guardian's live request, with the extras service
 * ("video" or "audio"), ip, vport, aport, camera ("front"/"rear"), force_type and access_token;
 * it runs the RtpServer (video with sound, or voice) and ends it in onDestroy, telling the server
 * (ObserverManager.EVENT_LIVE_STOP). stopService ends the broadcast (the guardian's stop).
 *
 * Its handler, reached through getHandler(), receives the transport's reports from novalive/rtp:
 * <ul>
 * <li>101 bytes were sent (at most every 500 ms, TcpRtpSocket): kept in RtpStreamInfo;</li>
 * <li>102 the media server cannot be reached (TcpRtpSocket);</li>
 * <li>103 the uplink is too slow and the video packetizer stopped (H264Packetizer2).</li>
 * </ul>
 * and a guardian's orders for the running video from GCMDummyService_O (obj: the bundle of the
 * answer to send, events 304 and 306): 104 camera change (camera "front"/"rear"), 105 flash
 * control (flash "on"/"off").
 * 102 and 103 end the broadcast: they are passed on as the RECORDING_FAIL broadcast that
 * RtpServer also sends when the session cannot be set up, and which stops this service.
 * getHandler() is null while the service is not running.
 */
public class GuardwatcherBroadcastService extends Service {
	private static final String TAG = "GuardwatcherBroadcastService";

	public static final int MSG_SEND_PROGRESS = 101;
	public static final int MSG_SERVER_UNREACHABLE = 102;
	public static final int MSG_UPLINK_TOO_SLOW = 103;
	public static final int MSG_CAMERA_CHANGE = 104;
	public static final int MSG_FLASH_CONTROL = 105;

	public static final String ACTION_RECORDING_FAIL = "RECORDING_FAIL";

	private static Handler mHandler = null;

	private RtpServer mRtpServer = null;
	private String mService = null;
	private String mTransactionId = null;
	/** The camera preview the recorder needs: a 1x1 overlay, as no screen shows the broadcast. */
	private SurfaceView mPreview = null;

	private final BroadcastReceiver mFailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "broadcast failed");
			stopSelf();
		}
	};

	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEND_PROGRESS:
					if (mRtpServer != null) {
						RtpStreamInfo.getInstance().setSendSize(mRtpServer.getSendSize());
						RtpStreamInfo.getInstance().setElepsedTime(mRtpServer.getElapsedTime());
					}
					break;
				case MSG_SERVER_UNREACHABLE:
				case MSG_UPLINK_TOO_SLOW:
					Log.e(TAG, "live transport failed : " + msg.what);
					Intent intent = new Intent(ACTION_RECORDING_FAIL);
					intent.putExtra("reason", msg.what);
					sendBroadcast(intent);
					break;
				case MSG_CAMERA_CHANGE:
				case MSG_FLASH_CONTROL:
					controlVideo(msg.what, (Bundle) msg.obj);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
		registerReceiver(mFailReceiver, new IntentFilter(ACTION_RECORDING_FAIL));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mRtpServer == null && intent != null) {
			startBroadcast(intent);
		}
		return START_NOT_STICKY;
	}

	private void startBroadcast(Intent intent) {
		mService = intent.getStringExtra("service");
		mTransactionId = intent.getStringExtra("transaction_id");
		String force = intent.getStringExtra("force_type");
		boolean video = "video".equals(mService);
		mRtpServer = new RtpServer(this, intent.getStringExtra("access_token"), intent.getStringExtra("ip"), mService,
				port(intent, "vport"), port(intent, "aport"), true, "front".equals(intent.getStringExtra("camera")) ? 1 : 0,
				!"normal".equals(force), force, true);
		if (video) {
			mRtpServer.setVideoQuality(videoQuality());
			mPreview = new SurfaceView(this);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mPreview, lp);
			mRtpServer.setSurfaceHolder(mPreview.getHolder());
		}
		Log.d(TAG, "live " + mService + " to " + intent.getStringExtra("ip"));
		mRtpServer.start();
	}

	/**
	 * Switches the running video's camera or flash and answers the guardian: success with the
	 * camera or flash, else fail (not-start-service) when no video runs or the camera cannot
	 * switch.
	 */
	private void controlVideo(int what, Bundle b) {
		boolean done = mRtpServer != null && "video".equals(mService);
		if (done && what == MSG_CAMERA_CHANGE)
			done = "video".equals(b.getString("service")) && mRtpServer.changeCamera("front".equals(b.getString("camera")) ? 1 : 0);
		else if (done)
			mRtpServer.setFlashMode("on".equals(b.getString("flash")));
		b.putString("result", done ? "success" : "fail");
		if (!done)
			b.putString("reason", ServiceJob.CMD_PUSH_ERROR_NOT_START_SERVICE);
		ObserverManager.getInstance(this).requestEvent(this, b);
	}

	/** The observer's video settings (SettingActivity): "320X240" and "500k". */
	private VideoQuality videoQuality() {
		SharedPreferences op = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
		VideoQuality quality = new VideoQuality();
		try {
			String[] size = op.getString("video_resolution_spinner", "320X240").split("X");
			quality.resX = Integer.parseInt(size[0].trim());
			quality.resY = Integer.parseInt(size[1].trim());
			quality.bitrate = Integer.parseInt(op.getString("bitrate_select", "500k").replace("k", "").trim()) * 1000;
		} catch (RuntimeException e) {
			Log.e(TAG, "video settings unreadable, default quality");
		}
		return quality;
	}

	private static int port(Intent intent, String key) {
		try {
			return Integer.parseInt(intent.getStringExtra(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mFailReceiver);
		if (mRtpServer != null) {
			mRtpServer.stop();
			mRtpServer = null;
			Bundle b = new Bundle();
			b.putInt("event", ObserverManager.EVENT_LIVE_STOP);
			b.putString("service", mService);
			b.putString("transaction_id", mTransactionId);
			b.putString("guardian_list", "video".equals(mService) ? GuardWatcherUtil.getVideoGuardianList()
					: GuardWatcherUtil.getVoiceGuardianList());
			ObserverManager.getInstance(this).requestEvent(this, b);
			if ("video".equals(mService))
				GuardWatcherUtil.setVideoGuardianList(null);
			else
				GuardWatcherUtil.setVoiceGuardianList(null);
		}
		if (mPreview != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mPreview);
			mPreview = null;
		}
		mHandler = null;
		super.onDestroy();
	}
}
