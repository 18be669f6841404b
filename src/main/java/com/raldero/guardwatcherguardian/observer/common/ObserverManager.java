package com.raldero.guardwatcherguardian.observer.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.raldero.guardwatcherguardian.common.GuardianManager.ServerAnswer;
import com.raldero.guardwatcherguardian.common.GuardwatcherAPI;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.observer.observer.ResultGateInterface;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.observer.service.GuardwatcherService;
import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The observer (watched) side's request manager (process-wide singleton), over the observer
 * request builder observer.service.GuardwatcherService.
 *
 * requestEvent(ctx, Bundle{int "event", fields...}) calls one builder method in buildRequest
 * (the builder tags the request with a servicetimeindex, so that the answer can be paired with
 * its event); the answer comes back on the main looper into onServiceResponse and parseResponse
 * hands it to the gate (billing events to the billing gate). -255 is the network-error order.
 */
public class ObserverManager {

	public static final String TAG = "ObserverManager";

	/** Broadcast of LocationService with each location fix (LocationActivity listens to it). */
	public static final String ACTION_LOCATION_SENDER = "com.raldero.guardwatcherguardian.location.sender";

	public static final int ORDER_NETWORK_ERROR = -255;

	/** Events answered through the billing gate. */
	private static final int[] BILLING_EVENTS = { 311, 312, 313, 320 };

	private static ObserverManager mInstance = null;

	private Context mContext;
	private ResultGateInterface mResultGate = null;
	private BillingResultGateInterface mBillingGate = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ServiceCallbackHandler mServiceCallback;
	private GuardwatcherService mService;

	/** Events of the requests sent and not yet answered, by servicetimeindex. */
	private final Map<String, Integer> mPendingEvents = new HashMap<String, Integer>();
	private final Map<String, Bundle> mPendingRequests = new HashMap<String, Bundle>();
	private int mRequestSeq = 0;

	private ObserverManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mServiceCallback = new ServiceCallbackHandler() {
			@Override
			public void processServiceCompletedMessage(final ServiceResponse response) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					onServiceResponse(response);
				} else {
					mMainHandler.post(new Runnable() {
						public void run() {
							onServiceResponse(response);
						}
					});
				}
			}

			@Override
			public void processServiceConnectedMessage() {
				Log.d(TAG, "processServiceConnectedMessage");
			}

			@Override
			public void processServiceDisconnectedMessage() {
				Log.d(TAG, "processServiceDisconnectedMessage");
			}
		};
		mService = new GuardwatcherService(mContext, mServiceCallback);
	}

	public static synchronized ObserverManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ObserverManager(context);
		return mInstance;
	}

	/**
	 * True when the server is reached over plain HTTP (a local or test server, see
	 * GuardwatcherAPI.getServerBase), false for the HTTPS service.
	 */
	public static boolean getServerMode() {
		return GuardwatcherAPI.getServerBase().toLowerCase().startsWith("http:");
	}

	public void setResultGate(ResultGateInterface gate) {
		mResultGate = gate;
	}

	public void removeResultGate() {
		mResultGate = null;
	}

	public void setBillingResultGate(BillingResultGateInterface gate) {
		mBillingGate = gate;
	}

	public void removeBillingResultGate() {
		mBillingGate = null;
	}

	public boolean isConnectNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends the request for b's int "event". True when it was sent; false when there is no
	 * network (the gate gets -255) or the event sends nothing (the gate gets (event, false, null)).
	 */
	public boolean requestEvent(Context context, Bundle b) {
		if (b == null)
			return false;
		final int event = b.getInt("event");
		Log.d(TAG, "requestEvent " + event);

		if (!isConnectNetwork()) {
			postResult(event, ORDER_NETWORK_ERROR, false, (String) null);
			return false;
		}

		boolean sent;
		String timeIndex;
		synchronized (this) {
			timeIndex = "o" + event + ":" + (++mRequestSeq);
			synchronized (mPendingEvents) {
				mPendingEvents.put(timeIndex, event);
				mPendingRequests.put(timeIndex, b);
			}
			// The builder copies the time index into the request it builds now.
			mService.setServiceTimeIndex(timeIndex);
			sent = buildRequest(event, b);
			mService.setServiceTimeIndex(null);
		}
		if (!sent) {
			synchronized (mPendingEvents) {
				mPendingEvents.remove(timeIndex);
				mPendingRequests.remove(timeIndex);
			}
			Log.d(TAG, "requestEvent: no request for event " + event);
			postResult(event, event, false, (String) null);
		}
		return sent;
	}

	/**
	 * THE place where an event becomes a request: call the builder method for event with the
	 * fields of b (and the ObserverPrefs values it needs) and return true, or return false when the
	 * event sends nothing.
	 */
	private boolean buildRequest(int event, Bundle b) {
		switch (event) {
		default:
			return false;
		}
	}

	/**
	 * Every answer arrives here, on the main looper.
	 */
	private void onServiceResponse(ServiceResponse response) {
		Integer event;
		Bundle request;
		synchronized (mPendingEvents) {
			event = mPendingEvents.remove(response.getTimeIndex());
			request = mPendingRequests.remove(response.getTimeIndex());
		}
		if (event == null) {
			Log.d(TAG, "answer without request: " + response.getTimeIndex());
			return;
		}
		if (response.getResponseCode() <= 0) {
			Log.e(TAG, "event " + event + " network error: " + response.getResult());
			deliverResult(event, ORDER_NETWORK_ERROR, false, (String) null);
			return;
		}
		parseResponse(event, request, response.getResponseCode(), ServerAnswer.parse(response.getResult()));
	}

	/**
	 * THE place where an answer becomes the gate call (and broadcasts) for its event.
	 */
	private void parseResponse(int event, Bundle request, int httpCode, ServerAnswer answer) {
		switch (event) {
		default:
			deliverResult(event, event, false, (String) null);
			break;
		}
	}

	private void postResult(final int event, final int order, final boolean ok, final String... data) {
		mMainHandler.post(new Runnable() {
			public void run() {
				deliverResult(event, order, ok, data);
			}
		});
	}

	private static boolean isBillingEvent(int event) {
		for (int e : BILLING_EVENTS) {
			if (e == event)
				return true;
		}
		return false;
	}

	private void deliverResult(int event, int order, boolean ok, String... data) {
		Log.d(TAG, "result event[" + event + "] order[" + order + "] ok[" + ok + "]");
		if (isBillingEvent(event)) {
			if (mBillingGate != null)
				mBillingGate.workResult(order, ok, data);
		} else if (mResultGate != null) {
			mResultGate.workResult(order, ok, data);
		}
	}
}
