package com.raldero.guardwatcherguardian.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceThread;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * The guardian side's request builder. Each request method builds a Bundle of string parameters
 * (service_type and service_connection, method and postmethod, the request's fields, protocol
 * and format), wraps it in a ServiceJob named by its command (the guardian commands of
 * protocol.ServiceJob) and queues it on one ServiceThread, which sends it through
 * GuardwatcherAPI and hands the answer to the callback handler. Null fields are left out.
 */
public class GuardwatcherService {

	public static final String TAG = "GuardwatcherService(G)";

	public Context mContext = null;
	public ServiceCallbackHandler mServiceCallbackHandler;

	private ServiceThread mThreadInstance = null;

	/**
	 * The thread sends an empty message here after each job (nothing reads it). Bound to the main
	 * looper, so a service built on any thread works.
	 */
	private final Handler mThreadHandler = new Handler(Looper.getMainLooper());

	public GuardwatcherService(Context context, ServiceCallbackHandler callback) {
		Log.d(TAG, "GuardwatcherService");
		mContext = context;
		mServiceCallbackHandler = callback;
	}

	/**
	 * Queues one job on the service thread, starting a new thread when none runs.
	 */
	private synchronized void usePool(ServiceJob job) {
		if (mThreadInstance == null || mThreadInstance.getState() == Thread.State.TERMINATED) {
			mThreadInstance = new ServiceThread(mContext, mThreadHandler, mServiceCallbackHandler);
			mThreadInstance.start();
		}
		mThreadInstance.put(job);
	}

	/**
	 * Sends a request whose Bundle is already complete (service_type, service_connection, method,
	 * the fields and, from GuardianManager, servicetimeindex). The command key names the job.
	 * format is added when absent.
	 */
	public void sendRequest(String key, Bundle param) {
		if (param.getString("format") == null)
			param.putString("format", "xml");
		Log.d(TAG, "request " + key + " [" + param.getString("service_type") + "/"
				+ param.getString("service_connection") + "]");
		usePool(new ServiceJob(key, param));
	}

	/**
	 * Sends request key (also its protocol field) to service_type/service_connection, method POST
	 * and postmethod GET, with the fields given as name, value pairs (null values left out).
	 */
	private void request(String key, String service_type, String service_connection, String... fields) {
		Bundle param = new Bundle();
		param.putString("service_type", service_type);
		param.putString("service_connection", service_connection);
		param.putString("method", "POST");
		param.putString("postmethod", "GET");
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] != null)
				param.putString(fields[i], fields[i + 1]);
		}
		param.putString("protocol", key);
		sendRequest(key, param);
	}

	//=============================================
	//request
	//=============================================

	/**
	 * Asks for the observer's live stream: video (service_type "video") or voice (any other).
	 */
	public void requestLiveStream(String service_type, String service_connection,
			String access_token, String observer) {
		request("video".equals(service_type)
				? com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_VIDEO_LIVE_REQ
				: com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_VOICE_LIVE_REQ,
				service_type, service_connection, "access_token", access_token, "observer", observer);
	}

	/**
	 * Asks for the observer's locations between from and to (14-digit times).
	 */
	public void requestLocationGet(String service_type, String service_connection,
			String access_token, String observer, String from, String to, String format) {
		request(com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_LOCATION_GET_REQ, service_type,
				service_connection, "access_token", access_token, "observer", observer, "from", from, "to", to,
				"format", format);
	}

	/**
	 * Asks for the observer's video list between from and to.
	 */
	public void videoList(String service_type, String service_connection, String access_token,
			String observer, String from, String to) {
		request(com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_GW_VIDEO_LIST_REQ, service_type,
				service_connection, "access_token", access_token, "observer", observer, "from", from, "to", to);
	}

	/**
	 * Asks for the stored video file content_id to be played.
	 */
	public void videoFileStart(String service_type, String service_connection,
			String access_token, String content_id) {
		request(com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_VIDEO_FILE_POSTS_REQ, service_type,
				service_connection, "access_token", access_token, "content_id", content_id);
	}

	/**
	 * Stops the playing of the stored video file content_id.
	 */
	public void videoFileStop(String service_type, String service_connection,
			String access_token, String content_id) {
		request(com.raldero.guardwatcherguardian.protocol.ServiceJob.CMD_VIDEO_FILE_STOP_REQ, service_type,
				service_connection, "access_token", access_token, "content_id", content_id, "type", "file");
	}
}
