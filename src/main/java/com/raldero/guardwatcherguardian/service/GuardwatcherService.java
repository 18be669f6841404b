package com.raldero.guardwatcherguardian.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceThread;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * The guardian side's request builder. Each request method builds a Bundle of string parameters
 * (service_type and service_connection, method and postmethod, the request's fields, protocol,
 * servicetimeindex and format), wraps it in a ServiceJob named by its command (the guardian
 * commands of protocol.ServiceJob) and queues it on one ServiceThread, which sends it through
 * GuardwatcherAPI and hands the answer to the callback handler. Null fields are left out.
 */
public class GuardwatcherService {

	public static final String TAG = "GuardwatcherService(G)";

	public Context mContext = null;
	public ServiceCallbackHandler mServiceCallbackHandler;

	/** Sent with every request built by the request methods, unless the request sets its own. */
	private String serviceTimeIndex = null;

	private ServiceThread mThreadInstance = null;
	/** Jobs queued and not yet reported done by the thread. */
	private int mThreadCount = 0;

	/**
	 * The thread sends an empty message here after each job. Bound to the main looper, so a
	 * service built on any thread works.
	 */
	private final Handler mThreadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			releaseJob();
		}
	};

	public GuardwatcherService(Context context, ServiceCallbackHandler callback) {
		Log.d(TAG, "GuardwatcherService");
		mContext = context;
		mServiceCallbackHandler = callback;
	}

	public void setServiceTimeIndex(String timeIndex) {
		serviceTimeIndex = timeIndex;
	}

	/** Number of jobs queued and not yet finished. */
	public synchronized int getPendingCount() {
		return mThreadCount;
	}

	private synchronized void releaseJob() {
		if (mThreadCount > 0)
			mThreadCount -= 1;
	}

	/**
	 * Queues one job on the service thread, starting a new thread when none runs.
	 */
	private synchronized void usePool(ServiceJob job) {
		mThreadCount += 1;
		if (mThreadInstance == null || mThreadInstance.getState() == Thread.State.TERMINATED) {
			mThreadInstance = new ServiceThread(mContext, mThreadHandler, mServiceCallbackHandler);
			mThreadInstance.start();
		}
		mThreadInstance.setServiceCallbackHandler(mServiceCallbackHandler);
		mThreadInstance.put(job);
	}

	/**
	 * Sends a request whose Bundle is already complete (service_type, service_connection, method
	 * and the fields). The command key names the job. servicetimeindex and format are added when
	 * absent.
	 */
	public void sendRequest(String key, Bundle param) {
		if (!param.containsKey("servicetimeindex"))
			param.putString("servicetimeindex", serviceTimeIndex);
		if (param.getString("format") == null)
			param.putString("format", "xml");
		Log.d(TAG, "request " + key + " [" + param.getString("service_type") + "/"
				+ param.getString("service_connection") + "]");
		usePool(new ServiceJob(key, param));
	}

	private static Bundle newParam(String service_type, String service_connection, String method,
			String post_method) {
		Bundle param = new Bundle();
		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", method);
		if (post_method != null)
			param.putString("postmethod", post_method);
		return param;
	}

	private static void putIfNotNull(Bundle param, String key, String value) {
		if (value != null)
			param.putString(key, value);
	}

	//=============================================
	//request
	//=============================================

	/**
	 * Asks for the observer's live stream: video (service_type "video") or voice (any other).
	 */
	public void requestLiveStream(String service_type, String service_connection,
			String access_token, String observer) {
		String key = "video".equals(service_type)
				? com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_VIDEO_LIVE_REQ
				: com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_VOICE_LIVE_REQ;
		Bundle param = newParam(service_type, service_connection, "POST", "GET");
		putIfNotNull(param, "access_token", access_token);
		putIfNotNull(param, "observer", observer);
		param.putString("protocol", key);
		sendRequest(key, param);
	}

	/**
	 * Asks for the observer's locations between from and to (14-digit times).
	 */
	public void requestLocationGet(String service_type, String service_connection,
			String access_token, String observer, String from, String to, String format) {
		String key = com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_LOCATION_GET_REQ;
		Bundle param = newParam(service_type, service_connection, "POST", "GET");
		putIfNotNull(param, "access_token", access_token);
		putIfNotNull(param, "observer", observer);
		putIfNotNull(param, "from", from);
		putIfNotNull(param, "to", to);
		putIfNotNull(param, "format", format);
		param.putString("protocol", key);
		sendRequest(key, param);
	}

	/**
	 * Asks for the observer's video list between from and to.
	 */
	public void videoList(String service_type, String service_connection, String access_token,
			String observer, String from, String to) {
		String key = com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_VIDEO_LIST_REQ;
		Bundle param = newParam(service_type, service_connection, "POST", "GET");
		putIfNotNull(param, "access_token", access_token);
		putIfNotNull(param, "observer", observer);
		putIfNotNull(param, "from", from);
		putIfNotNull(param, "to", to);
		param.putString("protocol", key);
		sendRequest(key, param);
	}

	/**
	 * Asks for the stored video file content_id to be played.
	 */
	public void videoFileStart(String service_type, String service_connection,
			String access_token, String content_id) {
		String key = com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_VIDEO_FILE_POSTS_REQ;
		Bundle param = newParam(service_type, service_connection, "POST", "GET");
		putIfNotNull(param, "access_token", access_token);
		putIfNotNull(param, "content_id", content_id);
		param.putString("protocol", key);
		sendRequest(key, param);
	}

	/**
	 * Stops the playing of the stored video file content_id.
	 */
	public void videoFileStop(String service_type, String service_connection,
			String access_token, String content_id) {
		String key = com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_VIDEO_FILE_STOP_REQ;
		Bundle param = newParam(service_type, service_connection, "POST", "GET");
		putIfNotNull(param, "access_token", access_token);
		putIfNotNull(param, "content_id", content_id);
		param.putString("type", "file");
		param.putString("protocol", key);
		sendRequest(key, param);
	}
}
