package com.raldero.guardwatcherguardian.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.raldero.guardwatcherguardian.guardian.ResultGateInterface;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.service.GuardwatcherService;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.viewer.MapViewer;
import com.raldero.guardwatcherguardian.viewer.PhotoViewer;
import com.raldero.guardwatcherguardian.viewer.ViewerPrepare;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The guardian side's request manager (process-wide singleton).
 *
 * A screen sends requestEvent(ctx, Bundle{int "event", fields...}). buildRequest turns the event
 * into a request Bundle for service.GuardwatcherService (one ServiceJob on its ServiceThread,
 * which calls GuardwatcherAPI). The answer comes back on the main looper into onServiceResponse,
 * which pairs it with its request (by the servicetimeindex each request carries), and
 * parseResponse turns it into the gate call workResult(event, success, data...). Billing events go
 * to the billing gate, all others to the one result gate. -255 is the network-error order.
 */
public class GuardianManager {

	public static final String TAG = "GuardianManager";

	/** Order given to the gate when a request could not reach the server. */
	public static final int ORDER_NETWORK_ERROR = -255;
	/** Order given to the gate for a sync (push registration) error. */
	public static final int ORDER_SYNC_ERROR = -254;

	/** Events answered through the billing gate. */
	private static final int[] BILLING_EVENTS = { 135, 136, 137, 144, 148, 149 };

	private static GuardianManager mInstance = null;

	private Context mContext;
	private ResultGateInterface mResultGate = null;
	private BillingResultGateInterface mBillingGate = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ServiceCallbackHandler mServiceCallback;
	private GuardwatcherService mService;

	/** Requests sent and not yet answered, by the servicetimeindex they carry. */
	private final Map<String, PendingRequest> mPending = new HashMap<String, PendingRequest>();
	private int mRequestSeq = 0;

	/** Email of the observer whose content is being viewed. */
	private String mObserver_list = null;
	/** Records of the last location/content list answer (moving route, saved list). */
	private Itemlist[] mItemlist = null;

	/** One request in flight: its event and the screen's Bundle. */
	private static class PendingRequest {
		final int event;
		final Bundle request;

		PendingRequest(int event, Bundle request) {
			this.event = event;
			this.request = request;
		}
	}

	private GuardianManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

		// Built on the calling thread's looper (the screens call getInstance on the main thread);
		// the answer is moved to the main looper in any case.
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

	/**
	 * Drops the current instance; the next getInstance builds a fresh one (IntroActivity calls it
	 * at start-up).
	 */
	public static synchronized void initInstance() {
		mInstance = null;
	}

	public static synchronized GuardianManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new GuardianManager(context);
		return mInstance;
	}

	//=============================================
	// gates
	//=============================================

	public void setResultGate(ResultGateInterface gate) {
		mResultGate = gate;
	}

	public void removeResultGate() {
		mResultGate = null;
	}

	/**
	 * Cancels the moving-route request (event 262) sent with this requesttime: its answer is
	 * dropped, and the gate is removed.
	 */
	public void removeResultGateFromMovingRoute(String reqTime) {
		synchronized (mPending) {
			for (Map.Entry<String, PendingRequest> entry : new ArrayList<Map.Entry<String, PendingRequest>>(mPending.entrySet())) {
				PendingRequest p = entry.getValue();
				if (p.event == 262 && reqTime != null && reqTime.equals(p.request.getString("requesttime")))
					mPending.remove(entry.getKey());
			}
		}
		removeResultGate();
	}

	public void setBillingResultGate(BillingResultGateInterface gate) {
		mBillingGate = gate;
	}

	public void removeBillingResultGate() {
		mBillingGate = null;
	}

	//=============================================
	// state
	//=============================================

	public String getObserver_list() {
		return mObserver_list;
	}

	public void setObserver_list(String observer) {
		mObserver_list = observer;
	}

	public Itemlist[] getmItemlist() {
		return mItemlist;
	}

	public void setmItemlist(Itemlist[] itemlist) {
		mItemlist = itemlist;
	}

	public boolean isConnectNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	//=============================================
	// viewers
	//=============================================

	/**
	 * Opens the viewer for a pushed content of observer: video-list / audio-list through
	 * ViewerPrepare (which asks for the data, events 55/56), picture-list in PhotoViewer (event
	 * 54), location-list in MapViewer (event 71). callType is "push_call" for pushes.
	 */
	public void onStartViewer(Context context, String content, String observer, String callType) {
		Log.d(TAG, "onStartViewer content[" + content + "] observer[" + observer + "] call[" + callType + "]");
		if (content == null)
			return;
		Intent intent = null;
		if (content.equals("video-location-list") || content.equals("audio-location-list")) {
			Log.d(TAG, "onStartViewer: no viewer for " + content);
			return;
		} else if (content.contains("video-list")) {
			intent = new Intent(context, ViewerPrepare.class);
			intent.putExtra("Content_type", "video");
		} else if (content.contains("audio-list")) {
			intent = new Intent(context, ViewerPrepare.class);
			intent.putExtra("Content_type", "audio");
		} else if (content.contains("picture-list")) {
			intent = new Intent(context, PhotoViewer.class);
			intent.putExtra("event", 54);
		} else if (content.contains("location-list")) {
			intent = new Intent(context, MapViewer.class);
			intent.putExtra("event", 71);
		}
		if (intent == null)
			return;
		mObserver_list = observer;
		intent.putExtra("observer_list", observer);
		intent.putExtra("call_type", callType);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	//=============================================
	// requests
	//=============================================

	/**
	 * Sends the request for b's int "event". True when it was sent; false when there is no
	 * network (the gate then gets -255) or the event has no request (the gate gets
	 * (event, false, null)).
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

		String timeIndex;
		synchronized (mPending) {
			timeIndex = event + ":" + (++mRequestSeq);
		}
		Bundle param = new Bundle();
		String key = buildRequest(event, b, param);
		if (key == null) {
			Log.d(TAG, "requestEvent: no request for event " + event);
			postResult(event, event, false, (String) null);
			return false;
		}
		synchronized (mPending) {
			mPending.put(timeIndex, new PendingRequest(event, b));
		}
		param.putString("servicetimeindex", timeIndex);
		mService.sendRequest(key, param);
		return true;
	}

	/**
	 * THE place where an event becomes a request: fill param (service_type, service_connection,
	 * method, fields) from the screen's Bundle b and return the command key (a protocol.ServiceJob
	 * CMD_*), or null when the event sends nothing.
	 */
	private String buildRequest(int event, Bundle b, Bundle param) {
		switch (event) {
		default:
			return null;
		}
	}

	/**
	 * Every answer arrives here, on the main looper.
	 */
	private void onServiceResponse(ServiceResponse response) {
		PendingRequest pending;
		synchronized (mPending) {
			pending = mPending.remove(response.getTimeIndex());
		}
		if (pending == null) {
			// Cancelled (removeResultGateFromMovingRoute) or not ours.
			Log.d(TAG, "answer without request: " + response.getTimeIndex());
			return;
		}
		dismissWaitingPopup();

		int code = response.getResponseCode();
		if (code <= 0) {
			// No HTTP answer: connection failure (0) or read timeout (-2).
			Log.e(TAG, "event " + pending.event + " network error: " + response.getResult());
			deliverResult(pending.event, ORDER_NETWORK_ERROR, false, (String) null);
			return;
		}
		ServerAnswer answer = ServerAnswer.parse(response.getResult());
		parseResponse(pending.event, pending.request, code, answer);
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

	/**
	 * Closes the app's waiting popup (the one shown by message 19) now the answer is here.
	 */
	private void dismissWaitingPopup() {
		if (mContext instanceof GuardWatcherApp) {
			GuardWatcherApp app = (GuardWatcherApp) mContext;
			app.getHandler().sendMessage(app.makeMessage(3, 0, 0, null));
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

	/**
	 * Calls the gate that waits for event (the billing gate for billing events, the result gate
	 * otherwise) with workResult(order, ok, data).
	 */
	private void deliverResult(int event, int order, boolean ok, String... data) {
		Log.d(TAG, "result event[" + event + "] order[" + order + "] ok[" + ok + "]");
		if (isBillingEvent(event)) {
			if (mBillingGate != null)
				mBillingGate.workResult(order, ok, data);
		} else if (mResultGate != null) {
			mResultGate.workResult(order, ok, data);
		}
	}

	//=============================================
	// answers
	//=============================================

	/**
	 * A server answer: one root element holding code ("success"/"fail"), detail, message, other
	 * named fields, and lists as &lt;list&gt;&lt;item&gt;...&lt;/item&gt;&lt;/list&gt; (or
	 * request_list). Leaves outside an item go to fields (the last one wins); each item's leaves go
	 * to one map in items.
	 */
	public static class ServerAnswer {
		public String code = null;
		public String detail = null;
		public String message = null;
		public final Map<String, String> fields = new HashMap<String, String>();
		public final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		/** False when the body was not XML. */
		public boolean parsed = false;

		public boolean isSuccess() {
			return "success".equals(code);
		}

		public String get(String name) {
			return fields.get(name);
		}

		public static ServerAnswer parse(String xml) {
			ServerAnswer answer = new ServerAnswer();
			if (xml == null || xml.trim().length() == 0)
				return answer;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml.trim()));
				Map<String, String> item = null;
				int itemDepth = -1;
				String lastStart = null;
				String text = null;
				int type = parser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.START_TAG) {
						lastStart = parser.getName();
						text = null;
						if ("item".equals(lastStart) && item == null) {
							item = new HashMap<String, String>();
							itemDepth = parser.getDepth();
						}
					} else if (type == XmlPullParser.TEXT) {
						text = parser.getText();
					} else if (type == XmlPullParser.END_TAG) {
						String name = parser.getName();
						if (item != null && parser.getDepth() == itemDepth) {
							if (name.equals(lastStart) && text != null)
								item.put(name, text.trim());
							answer.items.add(item);
							item = null;
							itemDepth = -1;
						} else if (name.equals(lastStart)) {
							// A leaf: no child element came between its start and its end.
							String value = text == null ? "" : text.trim();
							if (item != null)
								item.put(name, value);
							else
								answer.fields.put(name, value);
						}
						lastStart = null;
						text = null;
					}
					type = parser.next();
				}
				answer.code = answer.fields.get("code");
				answer.detail = answer.fields.get("detail");
				answer.message = answer.fields.get("message");
				answer.parsed = true;
			} catch (Exception e) {
				Log.e(TAG, "answer is not XML: " + e.toString());
			}
			return answer;
		}
	}
}
