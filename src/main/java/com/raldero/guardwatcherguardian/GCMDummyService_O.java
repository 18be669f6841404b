package com.raldero.guardwatcherguardian;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.raldero.guardwatcherguardian.common.ContentsRunnigManager;
import com.raldero.guardwatcherguardian.observer.common.ObserverManager;
import com.raldero.guardwatcherguardian.observer.location.LocationActivity;
import com.raldero.guardwatcherguardian.observer.observer.requestFromGuardian;
import com.raldero.guardwatcherguardian.observer.protocol.ServiceJob;
import com.raldero.guardwatcherguardian.observer.service.GuardwatcherBroadcastService;
import com.raldero.guardwatcherguardian.observer.service.GuardwatcherPictureService;
import com.raldero.guardwatcherguardian.observer.util.GuardWatcherUtil;
import com.raldero.guardwatcherguardian.util.Log;

/**
 * Observer-side twin of GCMDummyService_G: handles one guardian push at a time on its worker
 * thread. GCMConvertFromPollingService_O starts it (after setIsGCMDummyService(true)) with the
 * extras guardian (sender email), contents (the '|'-separated push), relationship_disconnect_receiver
 * and transaction_id.
 *
 * A request for a service starts it when the device is free: location opens LocationActivity as
 * a guardian request; video and audio start the live uplink (startLive); picture has
 * GuardwatcherPictureService take the picture and post it (startPicture). A service this side
 * cannot run, a busy device, or a stop/camera/flash command for a service that is not running
 * is answered with the matching fail reply, sent through ObserverManager (events 301-304, 306;
 * see the EVENT_* constants for the keys). A camera or flash command for a running live video
 * is carried out, and answered, by GuardwatcherBroadcastService.
 * Guardian (un)registration updates the running service's guardian list, and relationship
 * pushes update ObserverPrefs.
 */
public class GCMDummyService_O extends IntentService {
	public static final String TAG = "GCMDummyService_O";

	/**
	 * o-g-check-service-{normal|force}-response|fail|service|guardian_list|reason.
	 * Keys: force_type ("normal"/"force"), service, receiver, guardian_list, reason, transaction_id.
	 */
	public static final int EVENT_CHECK_SERVICE_FAIL = 301;
	/** o-g-override-service-force-response|fail|service|reason. Keys: service, receiver, reason. */
	public static final int EVENT_OVERRIDE_SERVICE_FAIL = 302;
	/** o-g-service-stop-response|fail|reason. Keys: receiver, reason. */
	public static final int EVENT_SERVICE_STOP_FAIL = 303;
	/** o-g-camera-change-response. Keys: service, receiver, result ("success"/"fail"), camera or reason. */
	public static final int EVENT_CAMERA_CHANGE_RESPONSE = 304;
	/** o-g-flash-control-response. Keys: receiver, result ("success"/"fail"), flash or reason. */
	public static final int EVENT_FLASH_CONTROL_RESPONSE = 306;

	private static final String HEADER_RELATIONSHIP_DISCONNECT = "s-c-relationship-disconnect";

	String request_guardian = null;
	String request_contents = null;
	String relationship_disconnect_receiver = null;
	String transaction_id = null;

	private SharedPreferences mPreferences;
	private ContentsRunnigManager runManager;

	public GCMDummyService_O() {
		super("GCMDummyService_O");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			if (extras == null)
				return;
			request_guardian = extras.getString("guardian");
			request_contents = extras.getString("contents");
			relationship_disconnect_receiver = extras.getString("relationship_disconnect_receiver");
			transaction_id = extras.getString("transaction_id");
			Log.d(TAG, "guardian : " + request_guardian + "  contents : " + request_contents
					+ "  transaction_id : " + transaction_id + "  receiver : " + relationship_disconnect_receiver);

			if (request_guardian == null || request_contents == null)
				return;

			mPreferences = getSharedPreferences("ObserverPrefs", Context.MODE_PRIVATE);
			runManager = ContentsRunnigManager.getInstance(getApplicationContext());

			String[] parts = request_contents.split("\\|");
			String header = parts[0];

			if (header.equals(ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_REQUEST)) {
				checkService(parts, ServiceJob.PARAM_FORCE_VALUE_NORMAL);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_REQUEST)) {
				checkService(parts, ServiceJob.PARAM_FORCE_VALUE_FORCE);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_REQUEST)) {
				overrideService(parts);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_SERVICE_STOP_REQUEST)) {
				serviceStop(parts);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_CAMERA_CHANGE_REQUEST)) {
				Bundle bundle = newBundle(EVENT_CAMERA_CHANGE_RESPONSE);
				bundle.putString("service", part(parts, 1));
				bundle.putString("camera", part(parts, 2));
				controlVideo(GuardwatcherBroadcastService.MSG_CAMERA_CHANGE, bundle);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_FLASH_CONTROL_REQUEST)) {
				Bundle bundle = newBundle(EVENT_FLASH_CONTROL_RESPONSE);
				bundle.putString("flash", part(parts, 1));
				controlVideo(GuardwatcherBroadcastService.MSG_FLASH_CONTROL, bundle);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_REGISTER_GUARDIAN)) {
				registerGuardian(part(parts, 1), part(parts, 2), true);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_UNREGISTER_GUARDIAN)) {
				registerGuardian(part(parts, 1), part(parts, 2), false);
			} else if (header.equals(ServiceJob.CMD_PUSH_HEADER_RELATIONSHIP_REQUEST)) {
				relationshipRequest(parts);
			} else if (header.equals(HEADER_RELATIONSHIP_DISCONNECT)) {
				relationshipDisconnect(parts);
			} else {
				Log.i(TAG, "push not handled on the observer side : " + request_contents);
			}
		} finally {
			GuardWatcherUtil.setIsGCMDummyService(false);
		}
	}

	/**
	 * g-o-check-service-{normal|force}-request|service|... : starts the service when nothing
	 * runs; location, video, audio and picture are the services this side can run.
	 */
	private void checkService(String[] parts, String forceType) {
		String service = part(parts, 1);
		if (service == null)
			return;
		if (isServiceRunning()) {
			replyCheckFail(forceType, service, getRunningGuardianList(), ServiceJob.CMD_PUSH_ERROR_ALREADY_RUNNING_SERVICE);
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_LOCATION)) {
			startLocation(part(parts, 2), forceType);
		} else if (isLive(service)) {
			startLive(service, part(parts, 2), forceType);
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_PICTURE)) {
			startPicture(part(parts, 2), forceType);
		} else {
			replyCheckFail(forceType, service, null, ServiceJob.CMD_PUSH_ERROR_NOT_START_SERVICE);
		}
	}

	/**
	 * g-o-override-service-force-request|service|... without a transaction (one with a
	 * transaction goes through transactionGCMDummyService): runs as a forced request when the
	 * device is free.
	 */
	private void overrideService(String[] parts) {
		String service = part(parts, 1);
		if (service == null)
			return;
		boolean busy = isServiceRunning();
		if (!busy && service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_LOCATION)) {
			startLocation(part(parts, 2), ServiceJob.PARAM_FORCE_VALUE_OVERRIDE);
		} else if (!busy && isLive(service)) {
			startLive(service, part(parts, 2), ServiceJob.PARAM_FORCE_VALUE_OVERRIDE);
		} else {
			Bundle bundle = newBundle(EVENT_OVERRIDE_SERVICE_FAIL);
			bundle.putString("service", service);
			bundle.putString("reason", busy ? ServiceJob.CMD_PUSH_ERROR_ALREADY_RUNNING_SERVICE
					: ServiceJob.CMD_PUSH_ERROR_NOT_START_SERVICE);
			requestEvent(bundle);
		}
	}

	/**
	 * g-o-service-stop-request|service|guardian : a running location ends through the
	 * activity's own stop (servicestop broadcast, which sends event 265), a picture being taken
	 * ends without one; otherwise the service has already ended.
	 */
	private void serviceStop(String[] parts) {
		String service = part(parts, 1);
		if (GuardWatcherUtil.LocationActivity != null
				&& (service == null || service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_LOCATION))) {
			Intent stop = new Intent("com.raldero.guardwatcherguardian.servicestop");
			stop.putExtra("service_type", "location");
			sendBroadcast(stop);
		} else if (GuardwatcherBroadcastService.getHandler() != null && (service == null || isLive(service))) {
			// live uplink: the broadcast ends, and tells the server, as its service stops
			stopService(new Intent(this, GuardwatcherBroadcastService.class));
		} else if (GuardwatcherPictureService.isRunning()
				&& (service == null || service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_PICTURE))) {
			stopService(new Intent(this, GuardwatcherPictureService.class));
		} else {
			Bundle bundle = newBundle(EVENT_SERVICE_STOP_FAIL);
			bundle.putString("reason", ServiceJob.CMD_PUSH_ERROR_END_SERVICE);
			requestEvent(bundle);
		}
	}

	/**
	 * Sets up the guardian's location request in GuardWatcherUtil (list, cycle, force, name,
	 * transaction) and opens LocationActivity as a guardian request; its LocationService sends
	 * the location once ("nocycle") or periodically ("cycle").
	 */
	private void startLocation(String broadcastType, String forceType) {
		String cycle = ServiceJob.CMD_PUSH_BROADCAST_TYPE_CYCLE.equals(broadcastType)
				? ServiceJob.CMD_PUSH_BROADCAST_TYPE_CYCLE : ServiceJob.CMD_PUSH_BROADCAST_TYPE_NO_CYCLE;

		String name = GuardWatcherUtil.getFindGuardianName(mPreferences.getString("guardian_list", ""), request_guardian, ";");
		if (name.equals("NOT_NAME"))
			name = request_guardian;

		GuardWatcherUtil.setLocationGuardianList(null);
		GuardWatcherUtil.setLocationGuardianList(request_guardian);
		GuardWatcherUtil.setLocationCycle(cycle);
		GuardWatcherUtil.setLocationForce(forceType);
		GuardWatcherUtil.setRequestName(name);
		GuardWatcherUtil.setReGuardian_location(request_guardian);
		GuardWatcherUtil.setReContent_location(request_contents);
		if (hasTransaction())
			GuardWatcherUtil.setMainTrID(transaction_id);

		Log.d(TAG, "start location for " + request_guardian + " cycle=" + cycle + " force=" + forceType);
		Intent intent = new Intent(this, LocationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("guaurdianReqeust", "start");
		startActivity(intent);
	}

	// live uplink
	private static boolean isLive(String service) {
		return service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_VIDEO) || service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_AUDIO);
	}

	/**
	 * A guardian's live video (camera "front"/"rear") or voice request: the guardian is the one the
	 * session description names, and the start request (ObserverManager) gets the server's ports,
	 * with which GuardwatcherBroadcastService runs the RtpServer.
	 */
	private void startLive(String service, String camera, String forceType) {
		if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_VIDEO)) {
			GuardWatcherUtil.setVideoGuardianList(null);
			GuardWatcherUtil.setVideoGuardianList(request_guardian);
		} else {
			GuardWatcherUtil.setVoiceGuardianList(null);
			GuardWatcherUtil.setVoiceGuardianList(request_guardian);
		}
		Bundle bundle = newBundle(ObserverManager.EVENT_LIVE_START);
		bundle.putString("service", service);
		bundle.putString("camera", camera);
		bundle.putString("force_type", forceType);
		bundle.putString("transaction_id", transaction_id);
		requestEvent(bundle);
	}

	/**
	 * A guardian's picture request (camera "front"/"rear", else the settings'):
	 * GuardwatcherPictureService takes it and posts it to the guardian (ObserverManager.EVENT_PICTURE_START).
	 */
	private void startPicture(String camera, String forceType) {
		Bundle bundle = newBundle(ObserverManager.EVENT_PICTURE_START);
		bundle.putString("service", ServiceJob.CMD_PUSH_SERVICE_TYPE_PICTURE);
		bundle.putString("camera", camera);
		bundle.putString("force_type", forceType);
		bundle.putString("transaction_id", transaction_id);
		startService(new Intent(this, GuardwatcherPictureService.class).putExtras(bundle));
	}

	/** s-o-(un)register-guardian|service|guardian : the guardian joins or leaves a running service. */
	private void registerGuardian(String service, String guardian, boolean register) {
		if (service == null || guardian == null)
			return;
		if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_LOCATION)) {
			if (register) {
				GuardWatcherUtil.setLocationGuardianList(guardian);
			} else {
				String rest = removeFromList(GuardWatcherUtil.getLocationGuardianList(), guardian);
				GuardWatcherUtil.setLocationGuardianList(null);
				GuardWatcherUtil.setLocationGuardianList(rest);
			}
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_PICTURE)) {
			if (register) {
				GuardWatcherUtil.setPhotoGuardianList(guardian);
			} else {
				String rest = removeFromList(GuardWatcherUtil.getPhotoGuardianList(), guardian);
				GuardWatcherUtil.setPhotoGuardianList(null);
				GuardWatcherUtil.setPhotoGuardianList(rest);
			}
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_VIDEO)) {
			if (register) {
				GuardWatcherUtil.setVideoGuardianList(guardian);
			} else {
				String rest = removeFromList(GuardWatcherUtil.getVideoGuardianList(), guardian);
				GuardWatcherUtil.setVideoGuardianList(null);
				GuardWatcherUtil.setVideoGuardianList(rest);
			}
		} else if (service.equals(ServiceJob.CMD_PUSH_SERVICE_TYPE_AUDIO)) {
			if (register) {
				GuardWatcherUtil.setVoiceGuardianList(guardian);
			} else {
				String rest = removeFromList(GuardWatcherUtil.getVoiceGuardianList(), guardian);
				GuardWatcherUtil.setVoiceGuardianList(null);
				GuardWatcherUtil.setVoiceGuardianList(rest);
			}
		}
	}

	/**
	 * s-c-relationship-request|email|name|phone : a guardian asks to watch this device. The
	 * request is kept in ObserverPrefs request_of_guardian ("email,phone,name;...") and the
	 * request list opens; the answer is event 356 from there.
	 */
	private void relationshipRequest(String[] parts) {
		String email = part(parts, 1);
		String name = part(parts, 2);
		String phone = part(parts, 3);
		if (email == null || !isForMe())
			return;
		if (name == null)
			name = email;
		if (phone == null)
			phone = "";

		String requests = mPreferences.getString("request_of_guardian", "");
		if (requests.equals("not_request"))
			requests = "";
		if (!(";" + requests).contains(";" + email + ",")) {
			requests = requests + email + "," + phone + "," + name + ";";
			mPreferences.edit().putString("request_of_guardian", requests).commit();
		}

		Intent intent = new Intent(this, requestFromGuardian.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/** s-c-relationship-disconnect|email|... : the guardian is taken off guardian_list. */
	private void relationshipDisconnect(String[] parts) {
		String email = part(parts, 1);
		if (email == null || !isForMe())
			return;
		String list = mPreferences.getString("guardian_list", "");
		if (list.equals(""))
			return;
		String rest = GuardWatcherUtil.deleteGuardianName(list, email, ";");
		SharedPreferences.Editor ed = mPreferences.edit();
		if (rest == null)
			ed.remove("guardian_list");
		else
			ed.putString("guardian_list", rest);
		ed.commit();
	}

	/** A camera change or flash control goes to the running live broadcast, which answers it; without one it fails. */
	private void controlVideo(int what, Bundle bundle) {
		Handler live = GuardwatcherBroadcastService.getHandler();
		if (live != null) {
			live.obtainMessage(what, bundle).sendToTarget();
		} else {
			bundle.putString("result", "fail");
			bundle.putString("reason", ServiceJob.CMD_PUSH_ERROR_NOT_START_SERVICE);
			requestEvent(bundle);
		}
	}

	private void replyCheckFail(String forceType, String service, String guardianList, String reason) {
		Bundle bundle = newBundle(EVENT_CHECK_SERVICE_FAIL);
		bundle.putString("force_type", forceType);
		bundle.putString("service", service);
		bundle.putString("guardian_list", guardianList);
		bundle.putString("reason", reason);
		bundle.putString("transaction_id", transaction_id);
		requestEvent(bundle);
	}

	private Bundle newBundle(int event) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putString("receiver", request_guardian);
		return bundle;
	}

	/** ObserverManager works on the main looper; this worker thread ends with the intent. */
	private void requestEvent(final Bundle bundle) {
		final Context ctx = getApplicationContext();
		new Handler(getMainLooper()).post(new Runnable() {
			public void run() {
				ObserverManager.getInstance(ctx).requestEvent(ctx, bundle);
			}
		});
	}

	/** A service runs, a guardian's location request is under way, a live broadcast runs or a picture is taken. */
	private boolean isServiceRunning() {
		return runManager.getAppRunService() != runManager.NOT_SERVICE_RUNNING
				|| GuardWatcherUtil.isRequestStart || GuardwatcherBroadcastService.getHandler() != null
				|| GuardwatcherPictureService.isRunning();
	}

	/** Guardians of the running service ("a;b;"), or null when unknown. */
	private String getRunningGuardianList() {
		if (GuardWatcherUtil.isRequestStart)
			return GuardWatcherUtil.getLocationGuardianList();
		return null;
	}

	private boolean hasTransaction() {
		return transaction_id != null && !transaction_id.equals("0") && !transaction_id.equals("null");
	}

	/** A relationship push applies when it names no receiver or names this account. */
	private boolean isForMe() {
		String me = mPreferences.getString("account_email", "");
		return relationship_disconnect_receiver == null || relationship_disconnect_receiver.equals(me);
	}

	private static String part(String[] parts, int index) {
		return (parts.length > index && parts[index].length() > 0) ? parts[index] : null;
	}

	/** "a;b;c;" without b; null when nothing is left. */
	private static String removeFromList(String list, String guardian) {
		if (list == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String entry : list.split(";")) {
			if (entry.length() > 0 && !entry.equals(guardian)) {
				if (sb.length() > 0)
					sb.append(";");
				sb.append(entry);
			}
		}
		return (sb.length() > 0) ? sb.toString() : null;
	}
}
