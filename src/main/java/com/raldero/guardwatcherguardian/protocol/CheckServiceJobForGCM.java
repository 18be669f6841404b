package com.raldero.guardwatcherguardian.protocol;

/**
 * Tells whether a push (GCM or polled) content string is a command this app handles. A command is
 * either one of the bare push types (ServiceJob.CMD_PUSH_TYPE_*, such as "picture-list",
 * "force-video-list", "reject-audio-list", "video-stop"), or a '|'-separated message whose first
 * field is one of the push headers (ServiceJob.CMD_PUSH_HEADER_*, such as
 * "s-g-cycle-service|location|force" or "s-c-relationship-request|email|name|phone").
 */
public class CheckServiceJobForGCM {

	private static final String[] PUSH_TYPES = {
		ServiceJob.CMD_PUSH_TYPE_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_AUDIO_LIST,
		ServiceJob.CMD_PUSH_TYPE_AUDIO_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_AUDIO_STOP,
		ServiceJob.CMD_PUSH_TYPE_VIDEO_LIST,
		ServiceJob.CMD_PUSH_TYPE_VIDEO_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_VIDEO_STOP,
		ServiceJob.CMD_PUSH_TYPE_PICTURE_LIST,
		ServiceJob.CMD_PUSH_TYPE_FORCE_VIDEO_LIST,
		ServiceJob.CMD_PUSH_TYPE_FORCE_AUDIO_LIST,
		ServiceJob.CMD_PUSH_TYPE_FORCE_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_FORCE_PICTURE_LIST,
		ServiceJob.CMD_PUSH_TYPE_NORMAL_VIDEO_LIST,
		ServiceJob.CMD_PUSH_TYPE_NORMAL_AUDIO_LIST,
		ServiceJob.CMD_PUSH_TYPE_NORMAL_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_NORMAL_PICTURE_LIST,
		ServiceJob.CMD_PUSH_TYPE_OVERRIDE_VIDEO_LIST,
		ServiceJob.CMD_PUSH_TYPE_OVERRIDE_AUDIO_LIST,
		ServiceJob.CMD_PUSH_TYPE_OVERRIDE_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_OVERRIDE_PICTURE_LIST,
		ServiceJob.CMD_PUSH_TYPE_REJECT_VIDEO_LIST,
		ServiceJob.CMD_PUSH_TYPE_REJECT_AUDIO_LIST,
		ServiceJob.CMD_PUSH_TYPE_REJECT_LOCATION_LIST,
		ServiceJob.CMD_PUSH_TYPE_REJECT_PICTURE_LIST,
		ServiceJob.CMD_PUSH_TYPE_FORCE_VIDEO_STOP,
		ServiceJob.CMD_PUSH_TYPE_FORCE_VOICE_STOP,
		ServiceJob.CMD_PUSH_TYPE_GUARDIAN_STATUS_UPDATE,
		ServiceJob.CMD_PUSH_TYPE_OBSERVER_STATUS_UPDATE,
	};

	private static final String[] PUSH_HEADERS = {
		ServiceJob.CMD_PUSH_HEADER_ACTIVATE_DEVICE,
		ServiceJob.CMD_PUSH_HEADER_ACTIVATE_OBSEVRER,
		ServiceJob.CMD_PUSH_HEADER_RESTART_SERVICE,
		ServiceJob.CMD_PUSH_HEADER_SERVICE_STOP,
		ServiceJob.CMD_PUSH_HEADER_SERVICE_STOP_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_SERVICE_STOP_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_REGISTER_GUARDIAN,
		ServiceJob.CMD_PUSH_HEADER_UNREGISTER_GUARDIAN,
		ServiceJob.CMD_PUSH_HEADER_CAMERA_CHANGE_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_CAMERA_CHANGE_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_FLASH_CONTROL_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_FLASH_CONTROL_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_CYCLE_SERVICE,
		ServiceJob.CMD_PUSH_HEADER_RELATIONSHIP_REQUEST,
		ServiceJob.CMD_PUSH_HEADER_RELATIONSHIP_RESPONSE,
		ServiceJob.CMD_PUSH_HEADER_RELATIONSHIP_DISCONNECT,
		ServiceJob.CMD_PUSH_HEADER_WITHDRAW,
	};

	/**
	 * True when cmd is a bare push type, or when its first '|' field is a push header. A null or
	 * empty command is not valid.
	 */
	public static boolean isValid_GCM_CMD(String cmd) {
		if (cmd == null || cmd.length() == 0)
			return false;

		for (String type : PUSH_TYPES) {
			if (type.equals(cmd))
				return true;
		}

		int sep = cmd.indexOf(ServiceJob.CMD_PUSH_SEPARATOR);
		String header = (sep < 0) ? cmd : cmd.substring(0, sep);
		for (String h : PUSH_HEADERS) {
			if (h.equals(header))
				return true;
		}
		return false;
	}
}
