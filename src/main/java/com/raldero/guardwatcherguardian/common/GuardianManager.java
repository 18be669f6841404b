package com.raldero.guardwatcherguardian.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.raldero.guardwatcherguardian.R;
import com.raldero.guardwatcherguardian.guardian.ResultGateInterface;
import com.raldero.guardwatcherguardian.guardian.SettingActivity;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.observer.BillingResultGateInterface;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceCallbackHandler;
import com.raldero.guardwatcherguardian.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.protocol.ServiceResponse;
import com.raldero.guardwatcherguardian.service.GuardwatcherService;
import com.raldero.guardwatcherguardian.util.GuardWatcherApp;
import com.raldero.guardwatcherguardian.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.GuardianDialog;
import com.raldero.guardwatcherguardian.util.Log;
import com.raldero.guardwatcherguardian.util.XMLParcer;
import com.raldero.guardwatcherguardian.viewer.AudioViewer;
import com.raldero.guardwatcherguardian.viewer.MapViewer;
import com.raldero.guardwatcherguardian.viewer.PhotoViewer;
import com.raldero.guardwatcherguardian.viewer.SaveListViewer;
import com.raldero.guardwatcherguardian.viewer.VideoViewer;
import com.raldero.guardwatcherguardian.viewer.ViewerPrepare;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

	/** Events answered through the billing gate. */
	private static final int[] BILLING_EVENTS = { 135, 136, 137, 144, 148, 149 };

	private static GuardianManager mInstance = null;

	private Context mContext;
	private ResultGateInterface mResultGate = null;
	private BillingResultGateInterface mBillingGate = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private GuardwatcherService mService;

	/** Requests sent and not yet answered, by the servicetimeindex they carry. */
	private final Map<String, PendingRequest> mPending = new HashMap<String, PendingRequest>();
	private int mRequestSeq = 0;

	/** Email of the observer whose content is being viewed. */
	private String mObserver_list = null;
	/** Records of the last location/content list answer (moving route, saved list). */
	private Itemlist[] mItemlist = null;

	/** One request in flight: its event and the screen's Bundle (ObserverManager's too). */
	public static class PendingRequest {
		public final int event;
		public final Bundle request;

		public PendingRequest(int event, Bundle request) {
			this.event = event;
			this.request = request;
		}
	}

	/**
	 * The service callback of both managers: each answer goes to onAnswer on the main looper.
	 * Built on the calling thread's looper (the screens call getInstance on the main thread); the
	 * answer is moved to the main looper in any case.
	 */
	public abstract static class MainLooperCallback extends ServiceCallbackHandler {
		private final Handler mMain = new Handler(Looper.getMainLooper());

		public abstract void onAnswer(ServiceResponse response);

		@Override
		public void processServiceCompletedMessage(final ServiceResponse response) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				onAnswer(response);
			} else {
				mMain.post(new Runnable() {
					public void run() {
						onAnswer(response);
					}
				});
			}
		}

		@Override
		public void processServiceConnectedMessage() {
		}

		@Override
		public void processServiceDisconnectedMessage() {
		}
	}

	private GuardianManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mService = new GuardwatcherService(mContext, new MainLooperCallback() {
			@Override
			public void onAnswer(ServiceResponse response) {
				onServiceResponse(response);
			}
		});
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
			for (Iterator<PendingRequest> it = mPending.values().iterator(); it.hasNext();) {
				PendingRequest p = it.next();
				if (p.event == 262 && reqTime != null && reqTime.equals(p.request.getString("requesttime")))
					it.remove();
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
			intent.putExtra("start_type", "live_picture");
		} else if (content.contains("location-list")) {
			intent = new Intent(context, MapViewer.class);
			intent.putExtra("event", 71);
			intent.putExtra("start_type", "live_map");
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
		// settings, notices and my info
		case 83: case 32: case 102: case 101:
			return buildSettingRequest(event, b, param);
		case 121: // also the join: the signed-in member's own e-mail is MyInfoActivity's nickname change
			return isNicknameChange(b) ? buildSettingRequest(event, b, param) : buildAccountRequest(event, b, param);
		// points and billing
		case 135: case 136: case 137: case 144: case 148: case 149:
			return buildBillingRequest(event, b, param);
		// main screen: observers and relationships
		case 260: case 100: case 103: case 99:
			return buildRelationRequest(event, b, param);
		// safe zones
		case 263: case 265: case 266:
			return buildSafezoneRequest(event, b, param);
		// viewers, saved list and moving route
		case 54: case 64: case 55: case 56: case 65: case 66: case 67: case 71: case 72: case 264:
		case 38: case 131: case 132: case 133: case 134: case 262:
			return buildViewerRequest(event, b, param);
		// asking an observer for content
		case EVENT_CHECK_SERVICE: case EVENT_TRANSACTION_CANCEL: case EVENT_POLLING:
			return buildObserverRequest(event, b, param);
		// start and account
		case 259: case 5: case 105: case 112: case 113: case 114: case 115: case 116:
		case 119: case 120: case 257: case 258: case 117: case 118: case 150: case 151: case 0x92: case 0x93:
			return buildAccountRequest(event, b, param);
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

		if (response.getResponseCode() <= 0) {
			// No HTTP answer: connection failure (0) or read timeout (-2).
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
		// settings, notices and my info
		case 83: case 32: case 102: case 101:
			parseSettingResponse(event, request, answer);
			break;
		case 121: // also the join
			if (isNicknameChange(request))
				parseSettingResponse(event, request, answer);
			else
				parseAccountResponse(event, answer);
			break;
		// points and billing: the data GWBillingManager reads
		case 135: case 136: case 137: case 144: case 148: case 149:
			if (answer.isSuccess())
				deliverResult(event, event, true, billingData(event == 135 ? "productinfo"
						: event == 148 ? "giftproductinfo" : event == 144 ? "gwservicecostinfo" : "gwpointinfo", answer));
			else
				deliverResult(event, event, false, (String) null);
			break;
		// main screen: observers and relationships
		case 260: case 100: case 103: case 99:
			parseRelationResponse(event, request, answer);
			break;
		// safe zones
		case 263: case 265: case 266:
			parseSafezoneResponse(event, answer);
			break;
		// viewers, saved list and moving route
		case 54: case 64: case 55: case 56: case 65: case 66: case 67: case 71: case 72: case 264:
		case 38: case 131: case 132: case 133: case 134: case 262:
			parseViewerResponse(event, request, answer);
			break;
		// asking an observer for content
		case EVENT_CHECK_SERVICE: case EVENT_TRANSACTION_CANCEL: case EVENT_POLLING:
			parseObserverResponse(event, request, answer);
			break;
		// start and account
		case 259: case 5: case 105: case 112: case 113: case 114: case 115: case 116:
		case 119: case 120: case 257: case 258: case 117: case 118: case 150: case 151: case 0x92: case 0x93:
			parseAccountResponse(event, answer);
			break;
		default:
			deliverResult(event, event, false, (String) null);
			break;
		}
	}

	//=============================================
	// settings, notices and my info
	//=============================================

	/**
	 * 121 is the join event too (SimpleLoginActivity sends the same keys); sent for the e-mail of
	 * the member signed in here, it is MyInfoActivity's nickname change.
	 */
	private boolean isNicknameChange(Bundle b) {
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		return gp.getString("access_token", "").length() > 0 && gp.getString("account_email", "").equals(b.getString("email"));
	}

	/**
	 * 83 asks for a notice newer than the newest one the list showed (last_timestamp); 32 for the
	 * notices, newest first, ten a page (type notice_list: the first page; notice_add_list: those
	 * before notice_last_id), or the essential one (notice_essential, essential_notice_id). 102
	 * withdraws the member; 101 (phone number) and 121 (nickname) change his info.
	 */
	private String buildSettingRequest(int event, Bundle b, Bundle param) {
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		param.putString("access_token", gp.getString("access_token", ""));
		param.putString("method", event == 83 || event == 32 ? "GET" : "POST");
		if (event == 102) {
			param.putString("service_type", "member");
			param.putString("service_connection", "withdraw");
			param.putString("email", b.getString("email"));
			param.putString("password", b.getString("password"));
			return ServiceJob.CMD_UNREGISTER_MEMBER_REQUEST;
		} else if (event == 101 || event == 121) {
			param.putString("service_type", "member");
			param.putString("service_connection", "infomodify");
			if (event == 101)
				param.putString("phonenumber", b.getString("phonenum"));
			else
				param.putString("name", b.getString("name"));
			return ServiceJob.CMD_PHONENUMBER_CHANGE_REQUEST;
		}
		param.putString("service_type", "notice");
		param.putString("service_connection", "list");
		if (event == 83) {
			param.putString("count", "1");
			param.putString("from", gp.getString("last_timestamp", "2013-02-01 00:00:00"));
		} else if ("notice_essential".equals(b.getString("type"))) {
			param.putString("id", b.getString("essential_notice_id"));
		} else {
			param.putString("count", "10");
			if (SettingActivity.NOTICE_ADD_LIST.equals(b.getString("type")))
				param.putString("before", Integer.toString(gp.getInt("notice_last_id", 0)));
		}
		return ServiceJob.CMD_NOTICE_C_S_LIST_REQ;
	}

	/**
	 * 83 sets init_notice_db (the settings badge) and sends NEW_NOTICE_REFRESH. 32 adds the page to
	 * GuardWatcherUtil's notice list (the first page starts it again and is no longer new) and
	 * sends NOTICE_LIST_REFRESH, or NOTICE_NO_LIST for an empty page; the essential notice goes
	 * to the gate (text, id). 102, 101 and 121 send WITHDRAW_REP, PASSWORD_CHANGED_SUCCESS and
	 * ACTION_RECEIVE_CHANGENICKNAME_RESP with result success or fail; a withdrawn account is
	 * forgotten as a log-out does.
	 */
	private void parseSettingResponse(int event, Bundle request, ServerAnswer answer) {
		SharedPreferences.Editor ed = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).edit();
		String result = answer.isSuccess() ? "success" : "fail";
		if (event == 83 && answer.isSuccess()) {
			ed.putBoolean("init_notice_db", !answer.items.isEmpty()).commit();
			mContext.sendBroadcast(new Intent(SettingActivity.NEW_NOTICE_REFRESH));
		} else if (event == 32 && "notice_essential".equals(request.getString("type"))) {
			Map<String, String> n = answer.items.isEmpty() ? new HashMap<String, String>() : answer.items.get(0);
			deliverResult(event, event, !answer.items.isEmpty(), n.get(XMLParcer.ITEM_ESSENTAIL_NOTICE), n.get("id"));
		} else if (event == 32 && answer.isSuccess()) {
			if (SettingActivity.NOTICE_LIST.equals(request.getString("type"))) {
				GuardWatcherUtil.cleanNoticeArr();
				ed.putBoolean("init_notice_db", false);
				if (!answer.items.isEmpty())
					ed.putString("last_timestamp", answer.items.get(0).get("create_date"));
			}
			for (Map<String, String> item : answer.items) {
				GuardWatcherUtil.setNoticeItem(item.get("title"), GuardWatcherUtil.remakeNoticeStr(item.get("description")));
				ed.putInt("notice_last_id", Integer.parseInt(item.get("id")));
			}
			ed.commit();
			mContext.sendBroadcast(new Intent(answer.items.isEmpty() ? "com.raldero.guardwatcherguardian.NOTICE_NO_LIST"
					: "com.raldero.guardwatcherguardian.NOTICE_LIST_REFRESH"));
		} else if (event == 102) {
			if (answer.isSuccess())
				ed.putString("account_email", "").putString("account_password", "").putString("enc_key", "")
						.putString("access_token", "").commit();
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.WITHDRAW_REP").putExtra("result", result));
		} else if (event == 101) {
			if (answer.isSuccess())
				ed.putString("myphonenumber", request.getString("phonenum")).commit();
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.PASSWORD_CHANGED_SUCCESS").putExtra("result", result));
		} else if (event == 121) {
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_CHANGENICKNAME_RESP").putExtra("result", result));
		}
	}

	//=============================================
	// start and account
	//=============================================

	/**
	 * The start path's and the account screens' requests, with the paths and fields of the
	 * observer builder's methods of the same names (who / sendertype guardian): 259 version check,
	 * 5 data sync, 105/112/113/114/115 OAuth setup, sign-in, authorise, access token, sign-out
	 * (the member is the account_email stored by then), 121 join, 116 e-mail inquiry, 119/120 SMS
	 * code at join, 257/258 e-mail code, 117/118 password reset code and new password, 150/151
	 * phone number code and change, 0x92/0x93 guardian consent code (email carries the name).
	 */
	private String buildAccountRequest(int event, Bundle b, Bundle param) {
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		param.putString("method", "POST");
		param.putString("who", "guardian");
		switch (event) {
		case 259:
		case 5:
			param.putString("service_type", "sync");
			param.putString("sendertype", "guardian");
			if (event == 259) {
				param.putString("service_connection", "syncversion");
				return ServiceJob.CMD_SYNC_VERSION_INFO_REQUEST;
			}
			param.putString("service_connection", "syncdata");
			param.putString("pushkey", gp.getString("gcm_key", ""));
			param.putString("access_token", gp.getString("access_token", ""));
			return ServiceJob.CMD_SYNC_C_S_DATA_REQ;
		case 105:
			param.putString("service_type", "oauth");
			param.putString("service_connection", "setup");
			param.putString("client_id", "YOUR_CLIENT_ID");
			return ServiceJob.CMD_LOGIN_OAUTH_SETUP_REQUEST;
		case 112:
			// The access token held, if any, goes along: the server answers 0306 when it is not
			// this member's.
			param.putString("service_type", "oauth");
			param.putString("service_connection", "signin");
			param.putString("username", b.getString("email"));
			param.putString("password", b.getString("pass"));
			param.putString("access_token", gp.getString("access_token", ""));
			return ServiceJob.CMD_LOGIN_OAUTH_SIGNIN_REQUEST;
		case 113:
		case 115:
			param.putString("service_type", "oauth");
			param.putString("service_connection", event == 113 ? "authorise" : "signout");
			param.putString("username", gp.getString("account_email", ""));
			return event == 113 ? ServiceJob.CMD_LOGIN_OAUTH_AUTHORISE_REQUEST : ServiceJob.CMD_LOGIN_OAUTH_SIGNOUT_REQUEST;
		case 114:
			param.putString("service_type", "oauth");
			param.putString("service_connection", "accesstoken");
			param.putString("client_id", "YOUR_CLIENT_ID");
			param.putString("client_secret", "YOUR_CLIENT_SECRET");
			param.putString("code", b.getString("code"));
			return ServiceJob.CMD_LOGIN_OAUTH_ACCESSTOKEN_REQUEST;
		case 121:
			param.putString("service_type", "member");
			param.putString("service_connection", "join");
			param.putString("email", b.getString("email"));
			param.putString("password", b.getString("pass"));
			param.putString("name", b.getString("name"));
			param.putString("phonenumber", b.getString("phone"));
			param.putString("birthday", b.getString("birthday"));
			if (b.getString("countrycode") != null)
				param.putString("countrycode", b.getString("countrycode"));
			return ServiceJob.CMD_REGISTER_JOIN_MEMBER_REQUEST;
		case 116:
			param.putString("service_type", "help");
			param.putString("service_connection", "emailInquery");
			param.putString("phonenumber", b.getString("phonenumber"));
			param.putString("name", b.getString("name"));
			param.putString("birthday", b.getString("birthday"));
			return ServiceJob.CMD_LOGIN_GET_REGISTERED_EMAIL_REQUEST;
		case 119:
		case 0x92:
			// 119 asks for the join code (sms2keyInquery answers it too), 0x92 for the consent code.
			param.putString("service_type", "help");
			param.putString("service_connection", event == 119 ? "sms2keyInquery" : "smskeyInquery");
			param.putString("phonenumber", b.getString(event == 119 ? "sms" : "phoneNumber"));
			param.putString("email", b.getString(event == 119 ? "email" : "name"));
			if (event == 0x92)
				param.putString("legal", "legal");
			return event == 119 ? ServiceJob.CMD_REGISTER_GET_SMS_CODE_REQUEST : ServiceJob.CMD_REGISTER_GET_LEGAL_CODE_REQUEST;
		case 120:
		case 0x93:
			param.putString("service_type", "auth");
			param.putString("service_connection", "smskey");
			param.putString("phonenumber", b.getString(event == 120 ? "sms" : "phoneNumber"));
			param.putString("email", b.getString(event == 120 ? "email" : "name"));
			param.putString("key", b.getString("code"));
			if (event == 0x93)
				param.putString("legal", "legal");
			return event == 120 ? ServiceJob.CMD_REGISTER_SEND_SMS_CODE_REQUEST : ServiceJob.CMD_REGISTER_SEND_LEGAL_CODE_REQUEST;
		case 257:
		case 258:
			param.putString("service_type", event == 257 ? "help" : "auth");
			param.putString("service_connection", event == 257 ? "emailkeyInquery" : "emailkey");
			param.putString("email", b.getString("email"));
			if (event == 258)
				param.putString("key", b.getString("code"));
			return event == 257 ? ServiceJob.CMD_REGISTER_GET_RANDOM_CODE_REQUEST : ServiceJob.CMD_REGISTER_SEND_RANDOM_CODE_REQUEST;
		case 117:
			param.putString("service_type", "help");
			param.putString("service_connection", "pwkeyInquery");
			param.putString("email", b.getString("email"));
			param.putString("birthday", b.getString("birthday"));
			param.putString("name", b.getString("name"));
			param.putString("phonenumber", b.getString("sms"));
			return "c-pwinquery-request";
		case 118:
			param.putString("service_type", "auth");
			param.putString("service_connection", "pwkey");
			param.putString("email", b.getString("email"));
			param.putString("key", b.getString("code"));
			param.putString("password", b.getString("pass"));
			param.putString("phonenumber", b.getString("sms"));
			return "c-pwinquery-isvalid-request";
		default: // 150, 151
			param.putString("service_type", event == 150 ? "help" : "auth");
			param.putString("service_connection", event == 150 ? "phonenumberkeyInquery" : "phonenumberkey");
			param.putString("phonenumber", b.getString("phoneNumber"));
			param.putString("email", b.getString("email"));
			if (event == 150)
				return ServiceJob.CMD_REGISTER_GET_PHONENUMBER_CODE_REQUEST;
			param.putString("key", b.getString("code"));
			if (b.getString("countrycode") != null)
				param.putString("countrycode", b.getString("countrycode"));
			return ServiceJob.CMD_REGISTER_SEND_PHONENUMBER_CODE_REQUEST;
		}
	}

	/**
	 * The data the screens read. A failure gives its detail code, except to
	 * the screens that show it after the e-mail or number (121, 119, 257, 150, 0x92): those get
	 * the server's message.
	 */
	private void parseAccountResponse(int event, ServerAnswer answer) {
		if (!answer.isSuccess()) {
			boolean shown = event == 121 || event == 119 || event == 257 || event == 150 || event == 0x92;
			deliverResult(event, event, false, shown ? answer.message : answer.detail);
			return;
		}
		switch (event) {
		case 259:
		case 5:
			deliverResult(event, event, true, answer.get(XMLParcer.ITEM_SERVER_CHECK),
					answer.get(XMLParcer.ITEM_UPDATE_ESSENTIAL_VERSION), answer.get(XMLParcer.ITEM_CURRENT_VERSION),
					answer.get(XMLParcer.ITEM_NOTICE_MESSAGE), answer.get(XMLParcer.ITEM_UPDATE_URL),
					answer.get(XMLParcer.ITEM_ESSENTAIL_NOTICE), answer.get(XMLParcer.ITEM_ESSENTAIL_NOTICE_ID));
			break;
		case 112:
			deliverResult(event, event, true, answer.get(XMLParcer.ITEM_NAME), answer.get(XMLParcer.ITEM_PHONENUMBER),
					answer.get(XMLParcer.ITEM_COUNTRYCODE));
			break;
		case 113:
			deliverResult(event, event, true, answer.get(XMLParcer.OAUTH_CODE));
			break;
		case 114:
			deliverResult(event, event, true, answer.get(XMLParcer.ACCOUNT_ACCESS_TOKEN));
			break;
		case 116:
			deliverResult(event, event, true, answer.get(XMLParcer.EMAIL));
			break;
		case 119:
			deliverResult(event, event, true, answer.get(XMLParcer.ITEM_AUTH_CODE));
			break;
		case 117:
			deliverResult(event, event, true, answer.detail);
			break;
		default:
			deliverResult(event, event, true, (String) null);
			break;
		}
	}

	//=============================================
	// asking an observer for content
	//=============================================

	/** MainActivity.contents_requestWork: ask observer_list for service ("normal"/"force" forcetype). */
	public static final int EVENT_CHECK_SERVICE = 57;
	/** Cancel transaction_id (the wait for it ended without an answer). */
	public static final int EVENT_TRANSACTION_CANCEL = 58;
	/** One polling step (GCMPollingIntentService_G): the messages queued for this member. */
	public static final int EVENT_POLLING = 145;

	/**
	 * 57 sends the check-service request to the observer through the server
	 * (push_from_guardian/request, as the observer builder's s-g-guardian-request), 58 cancels a
	 * transaction, 145 polls (c-s-polling-check-request).
	 */
	private String buildObserverRequest(int event, Bundle b, Bundle param) {
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		param.putString("method", "POST");
		param.putString("access_token", gp.getString("access_token", ""));
		if (event == EVENT_CHECK_SERVICE) {
			param.putString("service_type", "push_from_guardian");
			param.putString("service_connection", "request");
			param.putString("postmethod", "GET");
			param.putString("guardian", gp.getString("account_email", ""));
			param.putString("receiver", b.getString("observer_list"));
			param.putString("transfer_type", gp.getString("transfer_type", "gcm"));
			param.putString("requesttype", checkServiceRequest(gp, b.getString("service"),
					ServiceJob.PARAM_FORCE_VALUE_FORCE.equals(b.getString("forcetype"))));
			return ServiceJob.CMD_PUSH_GUARDIAN_REQ;
		} else if (event == EVENT_TRANSACTION_CANCEL) {
			param.putString("service_type", "transaction");
			param.putString("service_connection", "cancel");
			param.putString("transaction_id", b.getString("transaction_id"));
			param.putString("protocol", ServiceJob.CMD_TRANSACTION_CANCEL_REQUEST);
			return ServiceJob.CMD_TRANSACTION_CANCEL_REQUEST;
		}
		param.putString("service_type", "polling");
		param.putString("service_connection", "check");
		param.putString("sender", gp.getString("account_email", ""));
		param.putString("receiver", b.getString("receiver"));
		param.putString("setReadTimeout", "yes");
		return ServiceJob.CMD_POLLING_CHECK_REQUEST;
	}

	/**
	 * g-o-check-service-{normal|force}-request|service|... in the forms the observer side parses:
	 * video|camera (force: |camera|resolution|bitrate), audio, picture|camera|broadcast (force:
	 * |camera|resolution|broadcast), location|broadcast. A request from the buttons is sent once
	 * (nocycle); the cameras are the settings' (video_camera_select, photo_camera_select).
	 */
	private static String checkServiceRequest(SharedPreferences gp, String service, boolean force) {
		StringBuilder sb = new StringBuilder(force ? ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_REQUEST
				: ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_REQUEST);
		sb.append('|').append(service);
		if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_VIDEO)) {
			sb.append('|').append(gp.getString("video_camera_select", "rear"));
			if (force)
				sb.append('|').append(ServiceJob.PARAM_RESOLUTION_VALUE_MID).append('|').append(ServiceJob.PARAM_BITRATE_VALUE_HIGH);
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_PICTURE)) {
			sb.append('|').append(gp.getString("photo_camera_select", "rear"));
			if (force)
				sb.append('|').append(ServiceJob.PARAM_RESOLUTION_VALUE_MID);
			sb.append('|').append(ServiceJob.CMD_PUSH_BROADCAST_TYPE_NO_CYCLE);
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_LOCATION)) {
			sb.append('|').append(ServiceJob.CMD_PUSH_BROADCAST_TYPE_NO_CYCLE);
		}
		return sb.toString();
	}

	/**
	 * 57: the server took the request and gave its transaction id, which becomes the observer's
	 * main transaction (its sub while another one is kept) and the one in progress, and polling
	 * for the observer starts; a refusal ends the wait with message 11. 145: each queued message
	 * enters as a push does, on the side it is for (ObserverManager.startPolledPushes, as for 321).
	 */
	private void parseObserverResponse(int event, Bundle request, ServerAnswer answer) {
		GuardWatcherApp app = (GuardWatcherApp) mContext;
		if (event == EVENT_CHECK_SERVICE) {
			String observer = request.getString("observer_list");
			int tid = 0;
			try {
				tid = Integer.parseInt(answer.get("transaction_id"));
			} catch (NumberFormatException e) {
				Log.e(TAG, "no transaction id");
			}
			if (!answer.isSuccess() || tid == 0) {
				app.getHandler().sendMessage(app.makeMessage(GuardWatcherApp.MSG_ERROR_TEXT, 0, 0, mContext.getString(R.string.request_failed)));
				return;
			}
			Observer obs = GuardWatcherUtil.getObserverItem(mContext, observer);
			if (obs != null && obs.getMainTransactionID(mContext) == 0)
				obs.setMainTransactionID(mContext, tid);
			else if (obs != null)
				obs.setSubTransactionID(mContext, tid);
			GuardWatcherApp.nowProgressing_transaction_id = tid;
			String service = request.getString("service");
			app.startPolling(observer, tid, service.equals("video") ? 1 : service.equals("audio") ? 2
					: service.equals("picture") ? 3 : 4, ServiceJob.CMD_PUSH_BROADCAST_TYPE_NO_CYCLE);
		} else if (event == EVENT_POLLING && answer.isSuccess()) {
			ObserverManager.startPolledPushes(mContext, answer.items, false);
		}
	}

	//=============================================
	// points and billing
	//=============================================

	/**
	 * GWBillingManager's requests, with the fields of the observer builder's billing requests
	 * (sendertype guardian): 135 products, 136 payment result, 137 held points, 144 service cost,
	 * 148 gift products, 149 gift payment result.
	 */
	private String buildBillingRequest(int event, Bundle b, Bundle param) {
		param.putString("service_type", "billing");
		param.putString("method", "POST");
		param.putString("access_token", mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE)
				.getString("access_token", ""));
		param.putString("sendertype", "guardian");
		if (event == 136 || event == 149) {
			param.putString("product_code", b.getString("product_code"));
			param.putString("orderId", b.getString("orderid"));
			param.putString("packageName", b.getString("packagename"));
			param.putString("productId", b.getString("productid"));
			param.putString("purchaseTime", b.getString("purchasetime"));
			param.putString("purchaseState", b.getString("purchasetime2"));
			param.putString("purchaseToken", b.getString("token"));
		}
		if (event == 148 || event == 149)
			param.putString("gift_receiver", b.getString("gift_receiver"));
		switch (event) {
		case 135:
			param.putString("service_connection", "productinfo");
			return ServiceJob.CMD_BILLING_PRODUCT_INFO_REQUEST;
		case 136:
			param.putString("service_connection", "paymentresult");
			return ServiceJob.CMD_BILLING_PAYMENT_RESULT_REQUEST;
		case 137:
			param.putString("service_connection", "gwpointinfo");
			param.putString("setReadTimeout", "yes");
			return ServiceJob.CMD_BILLING_USER_POINT_INFO_REQUEST;
		case 144:
			param.putString("service_connection", "gwservicecostinfo");
			param.putString("forcetype", b.getString("force"));
			param.putString("servicetype", b.getString("service"));
			param.putString("setReadTimeout", "yes");
			return ServiceJob.CMD_BILLING_SERVICE_COST_INFO_REQUEST;
		case 148:
			param.putString("service_connection", "giftproductinfo");
			return ServiceJob.CMD_BILLING_GIFT_PRODUCT_INFO_REQUEST;
		default:
			param.putString("service_connection", "giftpaymentresult");
			return ServiceJob.CMD_BILLING_GIFT_PAYMENT_RESULT_REQUEST;
		}
	}

	/**
	 * The data GWBillingManager reads from the billing answer of a connection (ObserverManager's
	 * billing answers too): productinfo gives code, name, price, points and bonus of each product,
	 * then the held points; giftproductinfo the products alone; gwservicecostinfo the service,
	 * policy, needed points and held points; the others the held points (of the gift's receiver
	 * for giftpaymentresult).
	 */
	public static String[] billingData(String connection, ServerAnswer answer) {
		List<String> data = new ArrayList<String>();
		if (connection.endsWith("productinfo")) {
			for (Map<String, String> item : answer.items) {
				data.add(item.get(XMLParcer.PRODUCTCODE));
				data.add(item.get(XMLParcer.PRODUCTNAME));
				data.add(item.get(XMLParcer.PRODUCTPRICE));
				data.add(item.get(XMLParcer.PRODUCTPOINT));
				data.add(item.get(XMLParcer.PRODUCTBONUSPOINT));
			}
			if (connection.equals("giftproductinfo"))
				return data.toArray(new String[0]);
		} else if (connection.equals("gwservicecostinfo")) {
			data.add(answer.get(XMLParcer.SERVICETYPE));
			data.add(answer.get(XMLParcer.POLICY));
			data.add(answer.get(XMLParcer.COST));
		}
		data.add(answer.get(XMLParcer.GWPOINT));
		return data.toArray(new String[0]);
	}

	//=============================================
	// viewers, saved list and moving route
	//=============================================

	/**
	 * The viewers' requests: 54/64 a picture (the observer's newest, or content_id), 55/56 the
	 * observer's video/voice, 65/66 a voice/video file, 67 where a video was sent from, 71 the
	 * observer's locations, 72 stop playing a video file, 264 the observer's flash, 38 a page of
	 * the saved list (the page SaveListViewer shows), 131 an address found for a record, 132/133/134
	 * keep, delete, unkeep a record, 262 the records of a day (moving route).
	 */
	private String buildViewerRequest(int event, Bundle b, Bundle param) {
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		param.putString("method", "POST");
		param.putString("access_token", gp.getString("access_token", ""));
		param.putString("observer", event == 262 ? b.getString("email") : b.getString("observer_list"));
		param.putString("content_id", b.getString("content_id"));
		param.putString("location_id", b.getString("location_id"));
		String[] path;
		switch (event) {
		case 54: case 64:
			param.putString("id", b.getString("content_id"));
			path = new String[] { "pictures", "query", ServiceJob.CMD_PIC_QUERY_POSTS_REQ };
			break;
		case 55: case 56:
			path = new String[] { event == 55 ? "video" : "voice", "glive",
					event == 55 ? ServiceJob.CMD_GW_VIDEO_LIVE_REQ : ServiceJob.CMD_GW_VOICE_LIVE_REQ };
			break;
		case 65: case 66:
			path = new String[] { event == 66 ? "video" : "voice", "file",
					event == 66 ? ServiceJob.CMD_VIDEO_FILE_POSTS_REQ : ServiceJob.CMD_VOICE_FILE_POSTS_REQ };
			break;
		case 67:
			param.putString("type", "VIDEO");
			path = new String[] { "video", "file_location_list", ServiceJob.CMD_VIDEO_FILE_LOCATION_REQ };
			break;
		case 71:
			path = new String[] { "location", "list", ServiceJob.CMD_GW_LOCATION_GET_REQ };
			break;
		case 72:
			param.putString("type", "file");
			path = new String[] { "video", "stop", ServiceJob.CMD_VIDEO_FILE_STOP_REQ };
			break;
		case 264:
			param.putString("guardian", gp.getString("account_email", ""));
			param.putString("receiver", b.getString("observer_list"));
			param.putString("requesttype", ServiceJob.CMD_PUSH_HEADER_FLASH_CONTROL_REQUEST + "|" + b.getString("flashmode"));
			path = new String[] { "push_from_guardian", "request", ServiceJob.CMD_PUSH_GUARDIAN_REQ };
			break;
		case 38:
			param.putString("page", String.valueOf(((SaveListViewer) GuardWatcherUtil.getSavelistContext()).getMpage()));
			path = new String[] { "location", "result_list", ServiceJob.CMD_GW_LOCATION_RESULT_LIST_GET_REQ };
			break;
		case 131:
			param.putString("address", b.getString("update_address"));
			path = new String[] { "location", "update", ServiceJob.CMD_LOCATION_UPDATE_REQUEST };
			break;
		case 262:
			param.putString("date", b.getString("date"));
			path = new String[] { "location", "date_result", ServiceJob.CMD_LOCATION_DATE_RESULT_REQUEST };
			break;
		default: // 132 keep, 133 delete, 134 unkeep
			param.putString("keep", event == 132 ? "save" : event == 133 ? "remove" : "cancel");
			path = new String[] { "location", "keep", event == 132 ? ServiceJob.CMD_LOCATION_KEEP_SAVE_REQUEST
					: event == 133 ? ServiceJob.CMD_LOCATION_KEEP_REMOVE_REQUEST : ServiceJob.CMD_LOCATION_KEEP_CANCEL_REQUEST };
		}
		param.putString("service_type", path[0]);
		param.putString("service_connection", path[1]);
		param.putString("protocol", path[2]);
		return path[2];
	}

	/**
	 * The answers go to the screen that asked: the picture and its place to PhotoViewer, the
	 * locations to MapViewer, a voice or video to a new AudioViewer or VideoViewer (with the extras
	 * they read; the lists' list_* keys become latitude and longitude), a saved-list page to
	 * SaveListViewer (SAVELIST_GET_PASS, or SAVELIST_GET_FAIL with the detail code), a keep or
	 * delete as SAVELIST_REFRESH, a day's records to the moving route's gate (262, data[0] the
	 * detail code on failure). getmItemlist() holds the last list.
	 */
	private void parseViewerResponse(int event, Bundle request, ServerAnswer answer) {
		boolean ok = answer.isSuccess();
		String observer = request.getString("observer_list");
		if (ok && (event == 54 || event == 64) && GuardWatcherUtil.getPhotoContext() instanceof PhotoViewer) {
			PhotoViewer photo = (PhotoViewer) GuardWatcherUtil.getPhotoContext();
			photo.setPicture(answer.get("path"));
			photo.setMarkerLocation(number(answer.get("latitude")), number(answer.get("longitude")),
					answer.get("timestamp"), answer.get("provider"), answer.get("address"));
			LocationInfoManager.setCurrentLocation(mContext, answer.get("latitude"), answer.get("longitude"),
					answer.get("accuracy"), answer.get("timestamp"), answer.get("provider"));
			Intent location = new Intent(LocationInfoManager.GET_LOCATION);
			location.putExtra("sender_observer", observer);
			location.putExtra("address", answer.get("address"));
			mContext.sendBroadcast(location);
		} else if (ok && (event == 55 || event == 56 || event == 65 || event == 66)) {
			boolean video = event == 55 || event == 66;
			Intent viewer = new Intent(mContext, video ? VideoViewer.class : AudioViewer.class);
			viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewer.putExtra("observer_list", observer);
			viewer.putExtra("filepath", answer.get("path"));
			viewer.putExtra("downpath", answer.get("path"));
			viewer.putExtra("content_id", answer.get("content_id"));
			viewer.putExtra("cameratype", answer.get("cameratype"));
			viewer.putExtra("start_type", event == 55 ? "video_live" : event == 56 ? "voice_live" : request.getString("start_type"));
			viewer.putExtra("first_start", event == 55 || event == 56);
			for (String key : new String[] { "latitude", "longitude", "timestamp", "address" }) {
				String value = request.getString(key) != null ? request.getString(key) : request.getString("list_" + key);
				viewer.putExtra(key, value != null ? value : answer.get(key));
			}
			mContext.startActivity(viewer);
		} else if (ok && (event == 67 || event == 71) && GuardWatcherUtil.getMapContext() instanceof MapViewer) {
			MapViewer map = (MapViewer) GuardWatcherUtil.getMapContext();
			Itemlist[] items = toItemlist(answer);
			Itemlist last = items.length == 0 ? null : items[items.length - 1];
			if (event == 67)
				map.setdisplayLocation(items);
			else if (last != null) // the newest fix
				map.setMarkerLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy(),
						last.getTimestamp(), last.getProvider(), last.getAddress());
		} else if (event == 38) {
			Intent result = new Intent(ok ? "com.raldero.guardwatcherguardian.SAVELIST_GET_PASS"
					: "com.raldero.guardwatcherguardian.SAVELIST_GET_FAIL");
			result.putExtra("detail_code", answer.detail == null ? "" : answer.detail);
			if (ok && GuardWatcherUtil.getSavelistContext() instanceof SaveListViewer) {
				SaveListViewer savelist = (SaveListViewer) GuardWatcherUtil.getSavelistContext();
				mItemlist = toItemlist(answer);
				savelist.setTotalcount((int) number(answer.get("total_count")));
				savelist.setUIWorksOnSaveList(mItemlist);
			}
			mContext.sendBroadcast(result);
		} else if (ok && event >= 132 && event <= 134) {
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.SAVELIST_REFRESH"));
		} else if (ok && event == 262) {
			mItemlist = toItemlist(answer);
		}
		deliverResult(event, event, ok, answer.detail);
	}

	/** The records of a list answer, as the saved list, map viewer and moving route read them. */
	private static Itemlist[] toItemlist(ServerAnswer answer) {
		Itemlist[] list = new Itemlist[answer.items.size()];
		for (int i = 0; i < list.length; i++) {
			Map<String, String> item = answer.items.get(i);
			list[i] = new Itemlist();
			list[i].setId(item.get("location_id"));
			list[i].setLatitude(number(item.get("latitude")));
			list[i].setLongitude(number(item.get("longitude")));
			list[i].setAccuracy((float) number(item.get("accuracy")));
			list[i].setTimestamp(item.get("timestamp"));
			list[i].setType(item.get("type"));
			list[i].setContent_id(item.get("content_id"));
			list[i].setProvider(item.get("provider"));
			list[i].setAddress(item.get("address"));
			list[i].setKeep(item.get("keep"));
			list[i].setGuardian(item.get("guardian"));
		}
		return list;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			return 0;
		}
	}

	//=============================================
	// main screen: observers and relationships
	//=============================================

	/**
	 * 260 asks a member to become an observer (by e-mail, or by phone number and country code),
	 * 100 answers a requestor (result true accepts), 103 cuts an observer off, 99 asks the
	 * observer to stop the service this guardian is master of (g-o-service-stop-request).
	 */
	private String buildRelationRequest(int event, Bundle b, Bundle param) {
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		param.putString("method", "POST");
		param.putString("access_token", gp.getString("access_token", ""));
		if (event == 99) {
			String email = b.getString("observer_list");
			String me = gp.getString("account_email", "");
			Observer obs = GuardWatcherUtil.getObserverItem(mContext, email);
			String svc = (obs == null) ? null : obs.getMguardianServiceName(mContext);
			param.putString("service_type", "push_from_guardian");
			param.putString("service_connection", "request");
			param.putString("guardian", me);
			param.putString("receiver", email);
			param.putString("requesttype", ServiceJob.CMD_PUSH_HEADER_SERVICE_STOP_REQUEST + "|"
					+ (svc == null ? "" : svc.replace("-list", "")) + "|" + me);
			if (svc != null)
				param.putString("transaction_id", String.valueOf(obs.getMguardianEvent(mContext, svc)));
			return ServiceJob.CMD_PUSH_HEADER_SERVICE_STOP_REQUEST;
		}
		param.putString("service_type", "guardian");
		param.putString("email", b.getString("email"));
		if (event == 260) {
			param.putString("service_connection", "addobserver");
			param.putString("name", b.getString("name"));
			param.putString("phonenumber", b.getString("phone"));
			param.putString("countrycode", b.getString("countrycode"));
			return ServiceJob.CMD_MEMBER_G_OBSERVER_ADDED_RELATIONSHIP_REQUEST;
		} else if (event == 100) {
			param.putString("service_connection", "requestresult");
			param.putString("result", String.valueOf(b.getBoolean("result")));
			return ServiceJob.CMD_MEMBER_G_OBSERVER_RELATIONSHIP_REQUEST;
		}
		param.putString("service_connection", "deleteobserver");
		param.putString("name", b.getString("name"));
		param.putString("phonenumber", b.getString("phonenum"));
		return ServiceJob.CMD_MEMBER_G_OBSERVER_REMOVE_REQUEST;
	}

	/**
	 * 260: MEMBER_G_OBSERVER_RELATIONSHIP_RES {result, detail_code, email[] (0507: the members
	 * with that phone number)}. 100: an accepted requestor becomes an observer; the requestor
	 * leaves the list (also when the server no longer knows the request, 0508). 103: the observer
	 * leaves the list, OBSERVER_DELETE_REP {result}. The gate gets (event, ok, email); 99 as order
	 * 1, as ViewPagerMainActivity and the viewers read it.
	 */
	private void parseRelationResponse(int event, Bundle request, ServerAnswer answer) {
		String email = request.getString(event == 99 ? "observer_list" : "email");
		if (event == 260) {
			String[] emails = new String[answer.items.size()];
			for (int i = 0; i < emails.length; i++)
				emails[i] = answer.items.get(i).get("email");
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_RECEIVE_MEMBER_G_OBSERVER_RELATIONSHIP_RES")
					.putExtra("result", answer.isSuccess() ? "success" : "fail")
					.putExtra("detail_code", answer.detail).putExtra("email", emails.length > 0 ? emails : null));
		} else if (event == 100 && (answer.isSuccess() || "0508".equals(answer.detail))) {
			if (answer.isSuccess() && "true".equals(answer.get("result")))
				addObserver(email, answer.get("phonenumber"), answer.get("name"), answer.get("countrycode"));
			GuardWatcherUtil.deleteRequestorItem(email);
			GuardWatcherUtil.makeRequestorList_ArraytoPref(mContext); // broadcasts SET_OBSERVER_LIST
		} else if (event == 103) {
			GuardianDialog.dismissLoading();
			if (answer.isSuccess()) {
				GuardWatcherUtil.ObserverDelete(email, mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE), mContext);
				mContext.sendBroadcast(new Intent(GuardWatcherUtil.SET_OBSERVER_LIST));
			}
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.OBSERVER_DELETE_REP")
					.putExtra("result", answer.isSuccess() ? "success" : "fail"));
		}
		deliverResult(event, event == 99 ? 1 : event, answer.isSuccess(), email);
	}

	/**
	 * Adds the member to GuardianPrefs observer_list ("email,phone,name;") and to the observer
	 * list; the first observer becomes the one requests go to.
	 */
	private void addObserver(String email, String phone, String name, String countrycode) {
		if (GuardWatcherUtil.getObserverItem(null, email) != null)
			return;
		if (phone == null || phone.length() == 0)
			phone = "00000000000";
		SharedPreferences gp = mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE);
		String list = gp.getString("observer_list", "");
		if (list.length() > 0 && !list.endsWith(";"))
			list += ";";
		gp.edit().putString("observer_list", list + email + "," + phone + "," + name + ";").commit();
		Observer obs = new Observer(name, email, phone);
		obs.setCutoffVisible(gp.getBoolean("relationship_cutoff", false));
		obs.setmCountrycode(countrycode == null || countrycode.length() == 0 ? "82" : countrycode);
		obs.setmNationalPNumber(obs.changemPNumbertomNationalPNumber(phone, obs.getmCountrycode()));
		GuardWatcherUtil.setObserverAddArrlist(obs);
		if (list.length() == 0)
			GuardWatcherUtil.setInstance_reqObserver(mContext, obs);
	}

	/**
	 * Closes the app's waiting popup (the one shown by message 19) now the answer is here.
	 */
	private void dismissWaitingPopup() {
		if (mContext instanceof GuardWatcherApp) {
			GuardWatcherApp app = (GuardWatcherApp) mContext;
			app.getHandler().sendMessage(app.makeMessage(GuardWatcherApp.MSG_DISMISS_WAITING, 0, 0, null));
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
	// safe zones
	//=============================================

	/**
	 * SafezoneManager's and SafeZoneSetting's requests: 265 asks members to set a zone, 266
	 * answers such a request (true: set, false: refused), 263 reports an arrival or a leave to the
	 * zone's members.
	 */
	private String buildSafezoneRequest(int event, Bundle b, Bundle param) {
		param.putString("service_type", ServiceJob.SVC_TYPE_SAFEZONE);
		param.putString("method", "POST");
		param.putString("access_token", mContext.getSharedPreferences("GuardianPrefs", Context.MODE_PRIVATE).getString("access_token", ""));
		param.putString(ServiceJob.PARAM_SAFEZONE_NAME, b.getString("safezone_name"));
		if (event == 265) {
			param.putString("service_connection", ServiceJob.SVC_CONNECTION_SAFEZONE_REMOTE_SETTING);
			param.putString(ServiceJob.PARAM_SAFEZONE_LATITUDE, b.getString("safezone_latitude"));
			param.putString(ServiceJob.PARAM_SAFEZONE_LONGITUDE, b.getString("safezone_longitude"));
			param.putString(ServiceJob.PARAM_SAFEZONE_RANGE, b.getString("safezone_range"));
			param.putString(ServiceJob.PARAM_SAFEZONE_REMOTE_RECEIVER, b.getString("safezone_setting_receiver"));
			return ServiceJob.CMD_SAFEZONE_REMOTE_SETTING_REQUEST;
		} else if (event == 266) {
			param.putString("service_connection", ServiceJob.SVC_CONNECTION_SAFEZONE_REMOTE_SETTING_RESULT);
			param.putString(ServiceJob.PARAM_SAFEZONE_REMOTE_REQUESTOR, b.getString("requester_email"));
			param.putString("result", b.getBoolean("result") ? "success" : "fail");
			return ServiceJob.CMD_SAFEZONE_REMOTE_SETTING_RESULT_REQUEST;
		}
		param.putString("service_connection", ServiceJob.SVC_CONNECTION_SAFE_ZONE);
		param.putString("latitude", b.getString("latitude"));
		param.putString("longitude", b.getString("longitude"));
		if (b.getString("safezone_location") != null)
			param.putString(ServiceJob.PARAM_SAFEZONE_LOCATION, b.getString("safezone_location"));
		param.putString(ServiceJob.PARAM_SAFEZONE_RANGE, b.getString("safezone_range"));
		param.putString(ServiceJob.PARAM_SAFEZONE_ACTION, b.getString("safezone_action"));
		param.putString(ServiceJob.PARAM_TIMESTAMP, b.getString("time_stamp"));
		param.putString("receiver", b.getString("receiverEmail_list"));
		return ServiceJob.CMD_SEND_SAFEZONE_INFO_REQUEST;
	}

	/**
	 * Only the members' request (265) is answered to the screen: SafeZoneSetting's receiver shows
	 * result "success", or a failure chosen by detail_code.
	 */
	private void parseSafezoneResponse(int event, ServerAnswer answer) {
		Log.d(TAG, "safezone event " + event + " answered " + answer.code + " " + answer.detail);
		if (event == 265)
			mContext.sendBroadcast(new Intent("com.raldero.guardwatcherguardian.ACTION_GUARDIAN_SAFEZONE_REMOTE_SETTING_RESPONSE")
					.putExtra("result", answer.isSuccess() ? "success" : "fail")
					.putExtra("detail_code", answer.detail == null ? "" : answer.detail));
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
			} catch (Exception e) {
				Log.e(TAG, "answer is not XML: " + e.toString());
			}
			return answer;
		}
	}
}
