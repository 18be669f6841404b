package com.raldero.guardwatcherguardian.observer.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_G;
import com.raldero.guardwatcherguardian.GCMConvertFromPollingService_O;
import com.raldero.guardwatcherguardian.GCMDummyService_O;
import com.raldero.guardwatcherguardian.common.GuardianManager;
import com.raldero.guardwatcherguardian.common.GuardianManager.PendingRequest;
import com.raldero.guardwatcherguardian.common.GuardianManager.ServerAnswer;
import com.raldero.guardwatcherguardian.common.GuardwatcherAPI;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.observer.observer.ResultGateInterface;
import com.raldero.guardwatcherguardian.observer.service.GuardwatcherService;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.util.Log;

import java.util.HashMap;
import java.util.List;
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

	public static final int ORDER_NETWORK_ERROR = -255;

	/** Events answered through the billing gate. */
	private static final int[] BILLING_EVENTS = { 311, 312, 313, 320 };

	/** Event: the member's guardians (o-guardian-lists-request) into ObserverPrefs guardian_list. */
	public static final int EVENT_GUARDIAN_LISTS = 323;

	/**
	 * Event of a due reservation alarm (GuardWatcherApp): starts the service of "contents" (VIDEO,
	 * VOICE or PICTURES) as a self-send, with "guardian_list" and "alarm_contents_cycle"; PICTURES
	 * with the "filename" GuardwatcherPictureService took.
	 */
	public static final int EVENT_RESERVATION_START = 324;

	// live uplink
	/**
	 * Event of a guardian's live request (GCMDummyService_O): service ("video"/"audio"), camera,
	 * force_type, transaction_id, receiver. The server's answer gives ip, vport and aport, which
	 * start GuardwatcherBroadcastService; a refusal answers the guardian as event 301.
	 */
	public static final int EVENT_LIVE_START = 325;
	/** Event of the live broadcast's end (GuardwatcherBroadcastService): service, guardian_list, transaction_id. */
	public static final int EVENT_LIVE_STOP = 326;

	/**
	 * Event of a guardian's picture request (GCMDummyService_O) once GuardwatcherPictureService
	 * has taken it: filename, camera, force_type, transaction_id, receiver.
	 */
	public static final int EVENT_PICTURE_START = 327;

	private static ObserverManager mInstance = null;

	private Context mContext;
	private ResultGateInterface mResultGate = null;
	private BillingResultGateInterface mBillingGate = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private GuardwatcherService mService;

	/** Requests sent and not yet answered, by servicetimeindex. */
	private final Map<String, PendingRequest> mPending = new HashMap<String, PendingRequest>();
	private int mRequestSeq = 0;

	private ObserverManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mService = new GuardwatcherService(mContext, new GuardianManager.MainLooperCallback() {
			@Override
			public void onAnswer(ServiceResponse response) {
				onServiceResponse(response);
			}
		});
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
			synchronized (mPending) {
				mPending.put(timeIndex, new PendingRequest(event, b));
			}
			// The builder copies the time index into the request it builds now.
			mService.setServiceTimeIndex(timeIndex);
			sent = buildRequest(event, b);
			mService.setServiceTimeIndex(null);
		}
		if (!sent) {
			synchronized (mPending) {
				mPending.remove(timeIndex);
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
		// points and billing, as GWBillingManager sends them
		case 311:
			mService.requestGetProductInfo(observerToken());
			return true;
		case 312:
			mService.requestSendPaymentResult(observerToken(), b.getString("product_code"), b.getString("orderid"),
					b.getString("packagename"), b.getString("productid"), b.getString("purchasetime"),
					b.getString("purchasetime2"), b.getString("token"));
			return true;
		case 313:
			mService.requestGetGWPointInfo(observerToken());
			return true;
		case 320:
			mService.requestGetGWServiceCostInfo(observerToken(), b.getString("force"), b.getString("service"));
			return true;
		// watched side: own location, guardians' requests and pushes, polling, profile
		case 41:
			mService.requestStartLocationService(observerToken(), b.getString("latitude"), b.getString("longitude"),
					b.getString("type"), b.getString("guardian_list"), b.getString("provider"),
					b.getString("isbBroadcast_req"), b.getString("isbForce_req"), GuardWatcherUtil.getMainTrID(),
					b.getString("serToAdd"), transferType(), b.getString("accuracy"));
			return true;
		case 265:
			mService.requestStopLocationService(observerToken(), GuardWatcherUtil.getLocationGuardianList(), null,
					transferType(), GuardWatcherUtil.getMainTrID());
			return true;
		case 301: {
			String svc = b.getString("service");
			String[] a = { observerToken(), myEmail(), b.getString("receiver"), b.getString("guardian_list"),
					b.getString("reason"), b.getString("transaction_id"), transferType() };
			boolean force = "force".equals(b.getString("force_type"));
			if ("video".equals(svc) && force)
				mService.responsePushForceServiceVideoFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else if ("video".equals(svc))
				mService.responsePushNormalServiceVideoFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else if ("audio".equals(svc) && force)
				mService.responsePushForceServiceAudioFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else if ("audio".equals(svc))
				mService.responsePushNormalServiceAudioFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else if ("picture".equals(svc) && force)
				mService.responsePushForceServicePictureFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else if ("picture".equals(svc))
				mService.responsePushNormalServicePictureFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else if (force)
				mService.responsePushForceServiceLocationFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			else
				mService.responsePushNormalServiceLocationFail(a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
			return true;
		}
		case 302: {
			String svc = b.getString("service");
			if ("video".equals(svc))
				mService.responsePushForceOverrideServiceVideoFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"), transferType());
			else if ("audio".equals(svc))
				mService.responsePushForceOverrideServiceAudioFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"), transferType());
			else if ("picture".equals(svc))
				mService.responsePushForceOverrideServicePictureFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"), transferType());
			else
				mService.responsePushForceOverrideServiceLocationFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"), transferType());
			return true;
		}
		case 303:
			mService.responsePushStopServiceFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"), transferType());
			return true;
		case 304: {
			boolean success = "success".equals(b.getString("result"));
			boolean video = "video".equals(b.getString("service"));
			if (success && video)
				mService.responsePushServiceChangeVideoCameraSuccess(observerToken(), myEmail(), b.getString("receiver"), b.getString("camera"));
			else if (success)
				mService.responsePushServiceChangePictureCameraSuccess(observerToken(), myEmail(), b.getString("receiver"), b.getString("camera"));
			else if (video)
				mService.responsePushServiceChangeVideoCameraFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"));
			else
				mService.responsePushServiceChangePictureCameraFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"));
			return true;
		}
		case 305:
			mService.requestTransactionStatus(observerToken(), b.getString("transaction_id"));
			return true;
		case 306:
			if ("success".equals(b.getString("result")))
				mService.responsePushServiceControlFlashSuccess(observerToken(), myEmail(), b.getString("receiver"), b.getString("flash"));
			else
				mService.responsePushServiceControlFlashFail(observerToken(), myEmail(), b.getString("receiver"), b.getString("reason"));
			return true;
		case 321:
			mService.requestPolling(observerToken(), b.getString("receiver"));
			return true;
		case 322:
			mService.requestStartBackgroundService(observerToken(), b.getString("latitude"), b.getString("longitude"),
					b.getString("type"), b.getString("provider"), null, b.getString("accuracy"));
			return true;
		case EVENT_GUARDIAN_LISTS:
			mService.requestGetRegistedGuardianMemberList(myEmail(), null, null, observerToken());
			return true;
		case 356:
			mService.acceptingRequest(b.getString("RequestGuardian_list"), b.getBoolean("request"), observerToken());
			return true;
		case 357:
			mService.requestProfileService(observerToken(), b.getString("filename"));
			return true;
		// reservation alarms: they go at the last fix this side has (lastFix)
		case EVENT_RESERVATION_START: {
			SharedPreferences op = observerPrefs();
			String contents = b.getString("contents");
			if ("VIDEO".equals(contents))
				mService.requestStartVideoLiveService(observerToken(), op.getString("video_camera_select", "rear"),
						op.getString("video_resolution_spinner", "320X240"), op.getString("bitrate_select", "500k"),
						lastFix(0), lastFix(1), "observerself", null, null, transferType(), "0");
			else if ("VOICE".equals(contents))
				mService.requestStartAudioLiveService(observerToken(), lastFix(0), lastFix(1), "observerself", null, null, transferType(), "0");
			else
				mService.requestStartPictureService(observerToken(), b.getString("filename"), lastFix(0), lastFix(1), b.getString("guardian_list"), "xml", "DEFAULT",
						op.getString("photo_camera_select", "rear"), op.getString("photo_resolution_spinner", "1280X960"),
						b.getString("alarm_contents_cycle"), "observerself", null, null, transferType(), "0");
			return true;
		}
		// live uplink: the ports come in the answer; it goes at the last fix this side has (lastFix)
		case EVENT_LIVE_START:
			if ("video".equals(b.getString("service")))
				mService.requestStartVideoLiveService(observerToken(), b.getString("camera", "rear"),
						observerPrefs().getString("video_resolution_spinner", "320X240"), observerPrefs().getString("bitrate_select", "500k"),
						lastFix(0), lastFix(1), b.getString("force_type"), b.getString("transaction_id"), null, transferType(), "0");
			else
				mService.requestStartAudioLiveService(observerToken(), lastFix(0), lastFix(1), b.getString("force_type"),
						b.getString("transaction_id"), null, transferType(), "0");
			return true;
		case EVENT_LIVE_STOP:
			if ("video".equals(b.getString("service")))
				mService.requestStopVideoLiveService(observerToken(), b.getString("guardian_list"), null, b.getString("transaction_id"), transferType());
			else
				mService.requestStopAudioLiveService(observerToken(), b.getString("guardian_list"), null, b.getString("transaction_id"), transferType());
			return true;
		// a guardian's picture request: the picture taken, at the last fix this side has
		case EVENT_PICTURE_START:
			mService.requestStartPictureService(observerToken(), b.getString("filename"), lastFix(0), lastFix(1), b.getString("receiver"), "xml", "DEFAULT",
					b.getString("camera", observerPrefs().getString("photo_camera_select", "rear")), observerPrefs().getString("photo_resolution_spinner", "1280X960"),
					com.raldero.guardwatcherguardian.observer.protocol.ServiceJob.CMD_PUSH_BROADCAST_TYPE_NO_CYCLE, b.getString("force_type"),
					b.getString("transaction_id"), null, transferType(), "0");
			return true;
		default:
			return false;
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
			Log.d(TAG, "answer without request: " + response.getTimeIndex());
			return;
		}
		if (response.getResponseCode() <= 0) {
			Log.e(TAG, "event " + pending.event + " network error: " + response.getResult());
			deliverResult(pending.event, ORDER_NETWORK_ERROR, false, (String) null);
			return;
		}
		parseResponse(pending.event, pending.request, ServerAnswer.parse(response.getResult()));
	}

	/**
	 * THE place where an answer becomes the gate call (and broadcasts) for its event.
	 */
	private void parseResponse(int event, Bundle request, ServerAnswer answer) {
		switch (event) {
		// points and billing: the data GWBillingManager reads
		case 311: case 312: case 313: case 320:
			if (answer.isSuccess())
				deliverResult(event, event, true, GuardianManager.billingData(event == 311 ? "productinfo"
						: event == 320 ? "gwservicecostinfo" : "gwpointinfo", answer));
			else
				deliverResult(event, event, false, (String) null);
			break;
		// watched side
		case 305:
			// The guardian's request is still open: handle the push as GCMDummyService_O does.
			if (answer.isSuccess() && !"cancel".equals(answer.get("status"))) {
				GuardWatcherUtil.setIsGCMDummyService(true);
				Intent dummy = new Intent(mContext, GCMDummyService_O.class);
				dummy.putExtra("guardian", request.getString("transaction_guardian"));
				dummy.putExtra("contents", request.getString("transaction_content"));
				dummy.putExtra("transaction_id", request.getString("transaction_id"));
				mContext.startService(dummy);
			} else {
				Log.d(TAG, "transaction " + request.getString("transaction_id") + " is over: " + answer.detail);
			}
			deliverResult(event, event, answer.isSuccess());
			break;
		case 321:
			startPolledPushes(mContext, answer.items, true);
			deliverResult(event, event, answer.isSuccess());
			break;
		case EVENT_GUARDIAN_LISTS:
			if (answer.isSuccess()) {
				StringBuilder list = new StringBuilder();
				for (Map<String, String> item : answer.items)
					list.append(item.get("email")).append(',').append(item.get("phonenumber")).append(',').append(item.get("name")).append(';');
				observerPrefs().edit().putString("guardian_list", list.toString()).commit();
			}
			deliverResult(event, event, answer.isSuccess());
			break;
		case 356: {
			String email = request.getString("RequestGuardian_list");
			if (answer.isSuccess()) {
				SharedPreferences prefs = observerPrefs();
				String rest = GuardWatcherUtil.deleteGuardianName(prefs.getString("request_of_guardian", ""), email, ";");
				prefs.edit().putString("request_of_guardian", rest == null ? "not_request" : rest).commit();
				Intent added = new Intent("com.raldero.guardwatcherguardian.ADD_GUARDIAN");
				added.putExtra("deleteGuardian", email);
				mContext.sendBroadcast(added);
				if (request.getBoolean("request"))
					requestGuardianList();
			}
			deliverResult(event, event, answer.isSuccess());
			break;
		}
		case 357: {
			Intent profile = new Intent("com.raldero.guardwatcherguardian.PROFILEIMAGE_REP");
			profile.putExtra("result", answer.isSuccess() ? "success" : "fail");
			mContext.sendBroadcast(profile);
			deliverResult(event, event, answer.isSuccess());
			break;
		}
		case 41:
		case 265:
		case 301:
		case 302:
		case 303:
		case 304:
		case 306:
		case 322:
		case EVENT_PICTURE_START:
			Log.d(TAG, "event " + event + " answered " + answer.code + " " + answer.detail);
			deliverResult(event, event, answer.isSuccess());
			break;
		// reservation alarms: the ports of a VIDEO or VOICE start go on as a live request's (325),
		// for the alarm's guardians
		case EVENT_RESERVATION_START: {
			Log.d(TAG, "reservation " + request.getString("contents") + " answered " + answer.code + " " + answer.detail);
			boolean video = "VIDEO".equals(request.getString("contents"));
			if (!answer.isSuccess() || !video && !"VOICE".equals(request.getString("contents")))
				break;
			request.putString("service", video ? "video" : "audio");
			request.putString("camera", observerPrefs().getString("video_camera_select", "rear"));
			request.putString("force_type", "observerself");
			if (video)
				GuardWatcherUtil.setVideoGuardianList(null);
			else
				GuardWatcherUtil.setVoiceGuardianList(null);
			for (String guardian : request.getString("guardian_list", "").split(";")) {
				if (video)
					GuardWatcherUtil.setVideoGuardianList(guardian);
				else
					GuardWatcherUtil.setVoiceGuardianList(guardian);
			}
		}
		// falls through
		// live uplink: the server's ports start the broadcast
		case EVENT_LIVE_START:
			if (answer.isSuccess()) {
				Intent live = new Intent(mContext, com.raldero.guardwatcherguardian.observer.service.GuardwatcherBroadcastService.class);
				live.putExtras(request);
				live.putExtra("access_token", observerToken());
				live.putExtra("ip", answer.get("ip"));
				live.putExtra("vport", answer.get("vport"));
				live.putExtra("aport", answer.get("aport"));
				mContext.startService(live);
			} else {
				request.putInt("event", 301);
				request.putString("reason", com.raldero.guardwatcherguardian.observer.protocol.ServiceJob.CMD_PUSH_ERROR_NOT_START_SERVICE);
				requestEvent(mContext, request);
			}
			deliverResult(event, event, answer.isSuccess());
			break;
		case EVENT_LIVE_STOP:
			Log.d(TAG, "live stop answered " + answer.code + " " + answer.detail);
			deliverResult(event, event, answer.isSuccess());
			break;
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
		if (event == 357 && order == ORDER_NETWORK_ERROR) {
			// MyInfoActivity waits for the profile answer; a network error is its fail answer.
			Intent profile = new Intent("com.raldero.guardwatcherguardian.PROFILEIMAGE_REP");
			profile.putExtra("result", "fail");
			mContext.sendBroadcast(profile);
		}
		if (isBillingEvent(event)) {
			if (mBillingGate != null)
				mBillingGate.workResult(order, ok, data);
		} else if (mResultGate != null) {
			mResultGate.workResult(order, ok, data);
		}
	}

	//=============================================
	// watched side
	//=============================================

	/** Fills ObserverPrefs guardian_list ("email,phone,name;...") from the member's guardians. */
	public void requestGuardianList() {
		Bundle b = new Bundle();
		b.putInt("event", EVENT_GUARDIAN_LISTS);
		requestEvent(mContext, b);
	}

	/**
	 * True for a push the watched side handles (a guardian's g-o-* request, the server's s-o-*
	 * ones, transaction-cancel, a guardian asking to watch); the others are the guardian side's.
	 */
	private static boolean isObserverPush(String command) {
		return command != null && (command.startsWith("g-o-") || command.startsWith("s-o-")
				|| command.equals("transaction-cancel") || command.startsWith("s-c-relationship-request"));
	}

	/**
	 * Each message polled for this member (321 here, 145 on the guardian side: the member has one
	 * queue) enters as a push does, on the side it is for; a relationship push the server marks
	 * with its side goes there, an unmarked relationship request stays on the side that polled.
	 */
	public static void startPolledPushes(Context context, List<Map<String, String>> items, boolean observerSide) {
		for (Map<String, String> item : items) {
			String command = item.get("msg2");
			String side = item.get("side");
			boolean toObserver = side != null ? side.equals("observer")
					: isObserverPush(command) && (observerSide || !command.startsWith("s-c-relationship-request"));
			Intent push = new Intent(context, toObserver ? GCMConvertFromPollingService_O.class : GCMConvertFromPollingService_G.class);
			for (Map.Entry<String, String> e : item.entrySet())
				push.putExtra(e.getKey(), e.getValue() == null || e.getValue().length() == 0 ? null : e.getValue());
			context.startService(push);
		}
	}

	/**
	 * Latitude (0) or longitude (1) of the last fix this side has: LocationService's, else
	 * BG_LocationService's; 0 without one.
	 */
	private static double lastFix(int i) {
		if (GuardWatcherUtil.getLat() != 0 || GuardWatcherUtil.getlon() != 0)
			return i == 0 ? GuardWatcherUtil.getLat() : GuardWatcherUtil.getlon();
		String s = i == 0 ? GuardWatcherUtil.getMainActivityLocationLat() : GuardWatcherUtil.getMainActivityLocationLon();
		return s == null ? 0 : Double.parseDouble(s);
	}

	private SharedPreferences observerPrefs() {
		return mContext.getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
	}

	/** ObserverPrefs' copy of the member's value (made at log-in), else GuardianPrefs' own. */
	private String memberValue(String key) {
		String value = observerPrefs().getString(key, "");
		return value.length() > 0 ? value : mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString(key, "");
	}

	private String observerToken() {
		return memberValue("access_token");
	}

	private String myEmail() {
		return memberValue("account_email");
	}

	private String transferType() {
		return observerPrefs().getString("transfer_type", "gcm");
	}
}
