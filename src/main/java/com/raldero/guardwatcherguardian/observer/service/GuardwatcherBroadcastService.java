package com.raldero.guardwatcherguardian.observer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.raldero.guardwatcherguardian.util.Log;

/**
 * Service that lives while a live broadcast (video or voice uplink) runs. Its handler, reached
 * through getHandler(), receives the transport's reports from novalive/rtp:
 * <ul>
 * <li>101 bytes were sent (at most every 500 ms, TcpRtpSocket);</li>
 * <li>102 the media server cannot be reached (TcpRtpSocket);</li>
 * <li>103 the uplink is too slow and the video packetizer stopped (H264Packetizer2).</li>
 * </ul>
 * 102 and 103 end the broadcast: they are passed on as the RECORDING_FAIL broadcast that
 * RtpServer also sends when the session cannot be set up. getHandler() is null while the service
 * is not running.
 */
public class GuardwatcherBroadcastService extends Service {
	private static final String TAG = "GuardwatcherBroadcastService";

	public static final int MSG_SEND_PROGRESS = 101;
	public static final int MSG_SERVER_UNREACHABLE = 102;
	public static final int MSG_UPLINK_TOO_SLOW = 103;

	public static final String ACTION_RECORDING_FAIL = "RECORDING_FAIL";

	private static Handler mHandler = null;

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
					// A sign of life only; the uplink keeps going.
					break;
				case MSG_SERVER_UNREACHABLE:
				case MSG_UPLINK_TOO_SLOW:
					Log.e(TAG, "live transport failed : " + msg.what);
					Intent intent = new Intent(ACTION_RECORDING_FAIL);
					intent.putExtra("reason", msg.what);
					sendBroadcast(intent);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mHandler = null;
		super.onDestroy();
	}
}
