/*
 * Defines the string vocabulary of a request/response protocol and wraps one request as a command
 * string plus an Android Bundle of parameters. Most of the class is constants: paired request and
 * response command names, service type and connection values, item values, and parameter key
 * strings with their allowed values. The constructor holds the only logic. It stores both
 * arguments, then runs a chain of case-sensitive string comparisons that gives a fixed set of
 * request commands an integer job ID. Callers read that ID back with getJobID, and the Bundle with
 * getParams.
 */
package com.raldero.guardwatcherguardian.observer.protocol;

import android.os.Bundle;

/**
 * Each instance's three fields are assigned only in the constructor, and no method in this class
 * reassigns them, so a job's command reference, Bundle reference and ID stay fixed for its
 * lifetime.
 */
public class ServiceJob {
	/**
	 * Decides the job ID. It must be non-null, because the constructor calls equals on it directly
	 * and a null would throw NullPointerException from the constructor.
	 */
	private String mCommand;
	/**
	 * Holds the caller's Bundle by reference, not a copy. Any later put on that Bundle by the
	 * caller is seen through getParams, and a null Bundle is stored as is with no check.
	 */
	private Bundle mParams;
	/**
	 * After construction this holds a value from 0 to 12. The constructor never assigns
	 * ID_INVALID, so it never holds -1.
	 */
	private int mJobID;
	
	//Job IDs
	public static final int ID_INVALID = -1;
	/**
	 * Each named ID is assigned by name in the constructor for its matching request command.
	 * Renumbering one here changes what getJobID returns for that command without touching the
	 * constructor.
	 */
	public static final int ID_AUTH_C_S_LOGIN_REQ = 1;
	public static final int ID_AUTH_C_S_USER_REQ = 2;
	public static final int ID_AUTH_C_S_EMAIL_REQ = 3;

	/**
	 * Assigned when the command is CMD_NOTICE_C_S_LIST_REQ, and for no other string.
	 */
	public static final int ID_NOTICE_C_S_LIST_REQ = 4;

	/**
	 * IDs 5 and 6 belong to the video list and add requests; 7 and 8 below belong to the matching
	 * voice requests.
	 */
	public static final int ID_VIDEO_C_S_LIST_REQ = 5;
	public static final int ID_VIDEO_C_S_ADD_REQ = 6;

	public static final int ID_VOICE_C_S_LIST_REQ = 7;
	public static final int ID_VOICE_C_S_ADD_REQ = 8;

	/**
	 * IDs 9 to 12 pair with the four pictures post request commands. For example, constructing
	 * with CMD_PIC_DELETE_POSTS_REQ makes getJobID return 12.
	 */
	public static final int ID_PIC_QUERY_POSTS = 9;
	public static final int ID_PIC_INSERT_POSTS = 10;
	public static final int ID_PIC_UPDATE_POSTS = 11;
	public static final int ID_PIC_DELETE_POSTS = 12;
	
	//Login
	public static final String CMD_LOGIN_OAUTH_SIGNIN_REQUEST = "c-oauth-signin-request";
	/**
	 * Each request value ends in -request, and its partner ends in -response with the same stem,
	 * so a response can be matched to its request by swapping that suffix. Every login OAuth pair
	 * starts with c-oauth-.
	 */
	public static final String CMD_LOGIN_OAUTH_SIGNIN_RESPONSE = "c-oauth-signin-response";
	public static final String CMD_LOGIN_OAUTH_ACCESSTOKEN_REQUEST = "c-oauth-accesstoken-request";
	public static final String CMD_LOGIN_OAUTH_ACCESSTOKEN_RESPONSE = "c-oauth-accesstoken-response";
	public static final String CMD_LOGIN_OAUTH_SIGNOUT_REQUEST = "c-oauth-signout-request";
	public static final String CMD_LOGIN_OAUTH_SIGNOUT_RESPONSE = "c-oauth-signout-response";	
	public static final String CMD_LOGIN_OAUTH_SETUP_REQUEST = "c-oauth-setup-request";
	public static final String CMD_LOGIN_OAUTH_SETUP_RESPONSE = "c-oauth-setup-response";
	public static final String CMD_LOGIN_OAUTH_AUTHORISE_REQUEST = "c-oauth-authorise-request";
	public static final String CMD_LOGIN_OAUTH_AUTHORISE_RESPONSE = "c-oauth-authorise-response";
	
	/**
	 * Go by the value, not the constant name. SEND_RANDOM_CODE carries the pwinquery-isvalid
	 * strings and GET_RANDOM_CODE carries plain pwinquery, so code that compares values must use
	 * these exact strings.
	 */
	public static final String CMD_LOGIN_SEND_RANDOM_CODE_REQUEST = "c-pwinquery-isvalid-request";
	public static final String CMD_LOGIN_SEND_RANDOM_CODE_RESPONSE = "c-pwinquery-isvalid-response";
	public static final String CMD_LOGIN_GET_RANDOM_CODE_REQUEST = "c-pwinquery-request";
	public static final String CMD_LOGIN_GET_RANDOM_CODE_RESPONSE = "c-pwinquery-response";
	public static final String CMD_LOGIN_GET_REGISTERED_EMAIL_REQUEST = "c-emailinquery-request";
	public static final String CMD_LOGIN_GET_REGISTERED_EMAIL_RESPONSE = "c-emailinquery-response";
	
	//Register

	public static final String CMD_REGISTER_JOIN_MEMBER_REQUEST = "c-join-request";
	/**
	 * The join pair keeps the single-letter c- prefix on both sides, with no second prefix letter.
	 */
	public static final String CMD_REGISTER_JOIN_MEMBER_RESPONSE = "c-join-response";
	
	/**
	 * Register pairs follow one pattern per stem. The GET constant carries the bare ...keyinquery
	 * value, and the SEND constant adds -isvalid before the suffix, as in c-smskeyinquery-request
	 * versus c-smskeyinquery-isvalid-request. The email, legal and phone number groups below
	 * repeat this pattern.
	 */
	public static final String CMD_REGISTER_GET_SMS_CODE_REQUEST = "c-smskeyinquery-request";
	public static final String CMD_REGISTER_GET_SMS_CODE_RESPONSE = "c-smskeyinquery-response";
	public static final String CMD_REGISTER_SEND_SMS_CODE_REQUEST = "c-smskeyinquery-isvalid-request";
	public static final String CMD_REGISTER_SEND_SMS_CODE_RESPONSE = "c-smskeyinquery-isvalid-response";
	
	public static final String CMD_REGISTER_GET_RANDOM_CODE_REQUEST = "c-emailkeyinquery-request";
	public static final String CMD_REGISTER_GET_RANDOM_CODE_RESPONSE = "c-emailkeyinquery-response";
	public static final String CMD_REGISTER_SEND_RANDOM_CODE_REQUEST = "c-emailkeyinquery-isvalid-request";
	public static final String CMD_REGISTER_SEND_RANDOM_CODE_RESPONSE = "c-emailkeyinquery-isvalid-response";
	
	public static final String CMD_REGISTER_GET_LEGAL_CODE_REQUEST = "c-legalkeyinquery-request";
	public static final String CMD_REGISTER_GET_LEGAL_CODE_RESPONSE = "c-legalkeyinquery-response";
	public static final String CMD_REGISTER_SEND_LEGAL_CODE_REQUEST = "c-legalkeyinquery-isvalid-request";
	public static final String CMD_REGISTER_SEND_LEGAL_CODE_RESPONSE = "c-legalkeyinquery-isvalid-response";
	
	public static final String CMD_REGISTER_GET_PHONENUMBER_CODE_REQUEST = "c-phonenumberkeyinquery-request";
	public static final String CMD_REGISTER_GET_PHONENUMBER_CODE_RESPONSE = "c-phonenumberkeyinquery-response";
	public static final String CMD_REGISTER_SEND_PHONENUMBER_CODE_REQUEST = "c-phonenumberkeyinquery-isvalid-request";
	public static final String CMD_REGISTER_SEND_PHONENUMBER_CODE_RESPONSE = "c-phonenumberkeyinquery-isvalid-response";
	
	//Unregister
	public static final String CMD_UNREGISTER_MEMBER_REQUEST = "c-withdraw-request";
	/**
	 * The withdraw pair has the same c- prefix shape as join.
	 */
	public static final String CMD_UNREGISTER_MEMBER_RESPONSE = "c-withdraw-response";
	
	// Phone Number Change
	public static final String CMD_PHONENUMBER_CHANGE_REQUEST = "c-phonenumber-change-request";
	public static final String CMD_PHONENUMBER_CHANGE_RESPONS = "c-phonenumber-change-response";
	
	//Billing
	public static final String CMD_BILLING_SERVICE_COST_INFO_REQUEST = "c-s-billing-service-cost-info-request";
	/**
	 * Billing pairs reverse the leading prefix between request and response. A request starting
	 * c-s- is answered by a value starting s-c-, so only the stem after the prefix is shared. For
	 * example, c-s-billing-product-info-request pairs with s-c-billing-product-info-response.
	 */
	public static final String CMD_BILLING_SERVICE_COST_INFO_RESPONSE = "s-c-billing-service-cost-info-response";
	public static final String CMD_BILLING_PRODUCT_INFO_REQUEST = "c-s-billing-product-info-request";
	public static final String CMD_BILLING_PRODUCT_INFO_RESPONSE = "s-c-billing-product-info-response";
	public static final String CMD_BILLING_PAYMENT_RESULT_REQUEST = "c-s-billing-payment-result-request";
	public static final String CMD_BILLING_PAYMENT_RESULT_RESPONSE = "s-c-billing-payment-result-response";
	public static final String CMD_BILLING_USER_POINT_INFO_REQUEST = "c-s-billing-user-point-info-request";
	public static final String CMD_BILLING_USER_POINT_INFO_RESPONSE = "s-c-billing-user-point-info-response";
	
	//Transaction
	public static final String CMD_TRANSACTION_STATUS_REQUEST = "o-s-transaction-status-request";
	/**
	 * Transaction pairs reverse the prefix the same way, but with o-s- on the request and s-o- on
	 * the response.
	 */
	public static final String CMD_TRANSACTION_STATUS_RESPONSE = "s-o-transaction-status-response";
	public static final String CMD_TRANSACTION_CANCEL_REQUEST = "o-s-transaction-cancel-request";
	public static final String CMD_TRANSACTION_CANCEL_RESPONSE = "s-o-transaction-cancel-response";
	
	
	//Location
	public static final String CMD_LOCATION_UPDATE_REQUEST = "c-s-location-update-request";
	/**
	 * Location update and keep pairs use the c-s- to s-c- reversal. The keep group covers save,
	 * cancel and remove, each with its own request and response.
	 */
	public static final String CMD_LOCATION_UPDATE_RESPONSE = "s-c-location-update-response";
	public static final String CMD_LOCATION_KEEP_SAVE_REQUEST = "c-s-location-keep-save-request";
	public static final String CMD_LOCATION_KEEP_SAVE_RESPONSE = "s-c-location-keep-save-response";
	public static final String CMD_LOCATION_KEEP_CANCEL_REQUEST = "c-s-location-keep-cancel-request";
	public static final String CMD_LOCATION_KEEP_CANCEL_RESPONSE = "s-c-location-keep-cancel-response";
	public static final String CMD_LOCATION_KEEP_REMOVE_REQUEST = "c-s-location-keep-remove-request";
	public static final String CMD_LOCATION_KEEP_REMOVE_RESPONSE = "s-c-location-keep-remove-response";

	/**
	 * The polling pair also reverses c-s- to s-c-, and it shares no stem with the sync values
	 * further down.
	 */
	public static final String CMD_POLLING_CHECK_REQUEST = "c-s-polling-check-request";
	public static final String CMD_POLLING_CHECK_RESPONSE = "s-c-polling-check-response";
	
	//Files
	public static final String CMD_PORT_C_S_AUDIO_REQ = "c-s-port-audio-request";
	/**
	 * Unlike billing, these file port pairs keep c-s- on both the request and the response, so
	 * swapping the prefix would produce a string no constant holds.
	 */
	public static final String CMD_PORT_C_S_AUDIO_RES = "c-s-port-audio-response";
	public static final String CMD_PORT_C_S_VIDEO_REQ = "c-s-port-video-request";
	public static final String CMD_PORT_C_S_VIDEO_RES = "c-s-port-video-response";
	
	/**
	 * The four request values here are ones the constructor maps to IDs 7, 8, 5 and 6. Their RESP
	 * partners map to nothing and would give job ID 0.
	 */
	public static final String CMD_VOICE_C_S_LIST_REQ = "c-s-voice-list-request";
	public static final String CMD_VOICE_C_S_LIST_RESP = "c-s-voice-list-response";
	public static final String CMD_VOICE_C_S_ADD_REQ = "c-s-voice-add-request";
	public static final String CMD_VOICE_C_S_ADD_RESP = "c-s-voice-add-response";
	public static final String CMD_VIDEO_C_S_LIST_REQ = "c-s-video-list-request";
	public static final String CMD_VIDEO_C_S_LIST_RESP = "c-s-video-list-response";
	public static final String CMD_VIDEO_C_S_ADD_REQ = "c-s-video-add-request";
	public static final String CMD_VIDEO_C_S_ADD_RESP = "c-s-video-add-response";

	/**
	 * The notice and auth requests map to IDs 4, 1, 2 and 3 in the constructor. The email constant
	 * is spelled CMD_AUTH_C_S_email_REQ, with a lowercase word, and must be referenced that way.
	 */
	public static final String CMD_NOTICE_C_S_LIST_REQ = "c-s-notice-list-request";
	public static final String CMD_NOTICE_C_S_LIST_RESP = "c-s-notice-list-response";
	public static final String CMD_AUTH_C_S_USER_REQ = "c-s-auth-user-request";
	public static final String CMD_AUTH_C_S_USER_RESP = "c-s-auth-user-response";
	public static final String CMD_AUTH_C_S_email_REQ = "c-s-auth-email-request";
	public static final String CMD_AUTH_C_S_email_RESP = "c-s-auth-email-response";
	public static final String CMD_AUTH_C_S_LOGIN_REQ = "c-s-auth-login-request";
	public static final String CMD_AUTH_C_S_LOGIN_RESP = "c-s-auth-login-response";
	
	/**
	 * Sync data and sync version keep c-s- on both sides. They are distinct from the SVC_TYPE_SYNC
	 * value "sync" used as a service type.
	 */
	public static final String CMD_SYNC_C_S_DATA_REQ = "c-s-sync-data-request";
	public static final String CMD_SYNC_C_S_DATA_RESP = "c-s-sync-data-response";

	public static final String CMD_SYNC_VERSION_INFO_REQUEST = "c-s-sync-version-request";
	public static final String CMD_SYNC_VERSION_INFO_RESPONSE = "c-s-sync-version-response";

	
	/**
	 * Video live and file pairs use o-s- for requests and s-o- for responses. The live start
	 * request value has no "start" word in it.
	 */
	public static final String CMD_VIDEO_LIVE_START_REQ = "o-s-video-live-request";
	public static final String CMD_VIDEO_LIVE_START_RES = "s-o-video-live-response";
	public static final String CMD_VIDEO_LIVE_STOP_REQ = "o-s-video-live-stop-request";
	public static final String CMD_VIDEO_LIVE_STOP_RES = "s-o-video-live-stop-response";
	public static final String CMD_VIDEO_FILE_POSTS_REQ = "o-s-video-file-request";
	public static final String CMD_VIDEO_FILE_POSTS_RES = "s-o-video-file-response";
	public static final String CMD_VIDEO_FILE_LOCATION_REQ = "o-s-video-file-location-request";
	public static final String CMD_VIDEO_FILE_LOCATION_RES = "s-o-video-file-location-response";
	public static final String CMD_VIDEO_FILE_STOP_REQ = "o-s-video-file-stop-request";
	public static final String CMD_VIDEO_FILE_STOP_RES = "s-o-video-file-stop-response";
	
	/**
	 * Voice pairs mirror the video block one for one, with voice in place of video in each value.
	 */
	public static final String CMD_VOICE_LIVE_START_REQ = "o-s-voice-live-request";
	public static final String CMD_VOICE_LIVE_START_RES = "s-o-voice-live-response";
	public static final String CMD_VOICE_LIVE_STOP_REQ = "o-s-voice-live-stop-request";
	public static final String CMD_VOICE_LIVE_STOP_RES = "s-o-voice-live-stop-response";
	public static final String CMD_VOICE_FILE_POSTS_REQ = "o-s-voice-file-request";
	public static final String CMD_VOICE_FILE_POSTS_RES = "s-o-voice-file-response";
	public static final String CMD_VOICE_FILE_LOCATION_REQ = "o-s-voice-file-location-request";
	public static final String CMD_VOICE_FILE_LOCATION_RES = "s-o-voice-file-location-response";
	public static final String CMD_VOICE_FILE_STOP_REQ = "o-s-voice-file-stop-request";
	public static final String CMD_VOICE_FILE_STOP_RES = "s-o-voice-file-stop-response";
	
	/**
	 * The picture stop pair is separate from the pictures post group below; its values use
	 * "picture" in the singular.
	 */
	public static final String CMD_PICTURE_STOP_REQ = "o-s-picture-stop-request";
	public static final String CMD_PICTURE_STOP_RES = "s-o-picture-stop-response";
	
	/**
	 * Only these four REQ values are checked by the constructor, giving IDs 9 to 12. The RES
	 * values are not mapped.
	 */
	public static final String CMD_PIC_QUERY_POSTS_REQ = "o-s-pictures-query-post-request";
	public static final String CMD_PIC_QUERY_POSTS_RES = "s-o-pictures-query-post-response";
	public static final String CMD_PIC_INSERT_POSTS_REQ = "o-s-pictures-insert-post-request";
	public static final String CMD_PIC_INSERT_POSTS_RES = "s-o-pictures-insert-post-response";
	public static final String CMD_PIC_UPDATE_POSTS_REQ = "o-s-pictures-update-post-request";
	public static final String CMD_PIC_UPDATE_POSTS_RES = "s-o-pictures-update-post-response";
	public static final String CMD_PIC_DELETE_POSTS_REQ = "o-s-pictures-delete-post-request";
	public static final String CMD_PIC_DELETE_POSTS_RES = "s-o-pictures-delete-post-response";
	
	/**
	 * The constructor gives the location post, location get and ack get requests the literal job
	 * IDs 1, 2 and 3, not ID constants. The stop and transaction status pairs further down are not
	 * mapped.
	 */
	public static final String CMD_GW_LOCATION_POSTS_REQ = "o-s-location-post-request";
	public static final String CMD_GW_LOCATION_POSTS_RES = "s-o-location-post-response";
	public static final String CMD_GW_LOCATION_GET_REQ = "o-s-location-get-request";
	public static final String CMD_GW_LOCATION_GET_RES = "s-o-location-get-response";
	public static final String CMD_GW_ACK_GET_REQ = "o-s-ack-get-request";
	public static final String CMD_GW_ACK_GET_RES = "s-o-ack-get-response";
	public static final String CMD_LOCATION_STOP_REQ = "o-s-location-stop-request";
	public static final String CMD_LOCATION_STOP_RES = "s-o-location-stop-response";
	public static final String CMD_LOCATION_TRANSACTION_STATUS_REQUEST = "o-s-location-transaction-status-request";
	public static final String CMD_LOCATION_TRANSACTION_STATUS_RESPONSE = "s-o-location-transaction-status-response";
	
	/**
	 * This pair uses the g-s- prefix on the request and s-g- on the response.
	 */
	public static final String CMD_GW_LOCATION_RESULT_LIST_GET_REQ = "g-s-location-result-list-get-request";
	public static final String CMD_GW_LOCATION_RESULT_LIST_GET_RES = "s-g-location-result-list-get-response";
	
	//Setting - Folder View
	public static final String CMD_MEMBER_O_GUARDIAN_LIST_REQUEST = "o-guardian-lists-request";
	/**
	 * Member list pairs carry one leading letter, o- or g-, that stays the same on request and
	 * response.
	 */
	public static final String CMD_MEMBER_O_GUARDIAN_LIST_RESPONSE = "o-guardian-lists-response";
	
	public static final String CMD_MEMBER_G_OBSERVER_LIST_REQUEST = "g-observer-lists-request";
	public static final String CMD_MEMBER_G_OBSERVER_LIST_RESPONSE = "g-observer-lists-response";
	
	//Setting - Relationship
	public static final String CMD_MEMBER_O_GUARDIAN_RELATIONSHIP_REQUEST = "o-guardian-add-request";
	/**
	 * The guardian add values use the stem guardian-add, while the observer relationship pair
	 * below uses observer-addresult.
	 */
	public static final String CMD_MEMBER_O_GUARDIAN_RELATIONSHIP_RESPONSE = "o-guardian-add-response";
	
	public static final String CMD_MEMBER_G_OBSERVER_RELATIONSHIP_REQUEST = "g-observer-addresult-request";
	public static final String CMD_MEMBER_G_OBSERVER_RELATIONSHIP_RESPONSE = "g-observer-addresult-response";
	
	/**
	 * The profile photo pair reverses c-s- to s-c-, like billing.
	 */
	public static final String CMD_PROFILE_PHOTO_REQUEST = "c-s-profile-request";
	public static final String CMD_PROFILE_PHOTO_RESPONSE = "s-c-profile-response";
	//My Location Background Service
	public static final String CMD_MYLOCATION_BACKGROUND_SERVICE_POST_REQUEST = "c-s-background-location-post-request";
	/**
	 * The background location post pair also reverses c-s- to s-c-.
	 */
	public static final String CMD_MYLOCATION_BACKGROUND_SERVICE_POST_RESPONSE = "s-c-background-location-post-response";
	
	//Remove Folder
	public static final String CMD_MEMBER_O_GUARDIAN_REMOVE_REQUEST = "o-guardiandelete-request";
	/**
	 * Delete values join the words as guardiandelete and observerdelete, with no hyphen, and keep
	 * one leading letter on both sides.
	 */
	public static final String CMD_MEMBER_O_GUARDIAN_REMOVE_RESPONSE = "o-guardiandelete-response";
	
	public static final String CMD_MEMBER_G_OBSERVER_REMOVE_REQUEST = "g-observerdelete-request";
	public static final String CMD_MEMBER_G_OBSERVER_REMOVE_RESPONSE = "g-observerdelete-response";
	
	//Relationship Push
	public static final String CMD_STATUS_OBSERVER_REQ = "g-s-o-status-request";
	/**
	 * Status pairs use a three-letter prefix such as g-s-o- that is the same on request and
	 * response. Only the final word changes.
	 */
	public static final String CMD_STATUS_OBSERVER_RESP = "g-s-o-status-response";
	public static final String CMD_STATUS_GUARDIAN_REQ = "o-s-g-status-request";
	public static final String CMD_STATUS_GUARDIAN_RESP = "o-s-g-status-response";
	public static final String  CMD_STATUS_C_S_UPDATE_REQ = "c-s-status-update-request";
	public static final String CMD_STATUS_C_S_UPDATE_RESP = "c-s-status-update-response";
	
	//Push Protocol for Gateway
	public static final String CMD_REQUEST_GUARDIAN_ADD_REQ = "o-g-addresult-request";
	/**
	 * The gateway add pair reuses the addresult stem, with an o-g- prefix on both sides.
	 */
	public static final String CMD_REQUEST_GUARDIAN_ADD_RES = "o-g-addresult-response";
	
	
	/**
	 * String.split reads its argument as a regular expression, and a lone "|" there matches the
	 * empty string. Splitting on this separator needs Pattern.quote or an escaped form.
	 */
	public static final String CMD_PUSH_SEPARATOR = "|";
	/**
	 * Several values below are equal strings; for example, "high" appears for both resolution and
	 * bitrate, and "low" likewise. Comparing a value alone cannot tell which field it came from,
	 * so the key it was read under has to decide.
	 */
	public static final String CMD_PUSH_RESULT_TYPE_SUCCESS = "success";
	public static final String CMD_PUSH_RESULT_TYPE_FAIL = "fail";
	public static final String CMD_PUSH_RESOLUTION_TYPE_VERYHIGH = "veryhigh";
	public static final String CMD_PUSH_RESOLUTION_TYPE_HIGH = "high";
	public static final String CMD_PUSH_RESOLUTION_TYPE_MID = "mid";
	public static final String CMD_PUSH_RESOLUTION_TYPE_LOW = "low";
	public static final String CMD_PUSH_BITRATE_TYPE_HIGH = "high";
	public static final String CMD_PUSH_BITRATE_TYPE_LOW = "low";
	/**
	 * The both-sides camera value uses an underscore, both_sides, unlike the hyphenated command
	 * values, so it must be matched exactly.
	 */
	public static final String CMD_PUSH_CAMERA_TYPE_FRONT = "front";
	public static final String CMD_PUSH_CAMERA_TYPE_REAR = "rear";
	public static final String CMD_PUSH_CAMERA_TYPE_BOTHSIDES= "both_sides";
	/**
	 * Broadcast values are live, cycle and nocycle. These are the same strings as the
	 * PARAM_BROADCAST_VALUE_* constants.
	 */
	public static final String CMD_PUSH_BROADCAST_TYPE_LIVE = "live";
	public static final String CMD_PUSH_BROADCAST_TYPE_CYCLE = "cycle";
	public static final String CMD_PUSH_BROADCAST_TYPE_NO_CYCLE = "nocycle";
	public static final String CMD_PUSH_FLASH_CONTROL_TYPE_ON = "on";
	public static final String CMD_PUSH_FLASH_CONTROL_TYPE_OFF = "off";
	/**
	 * These four service type values equal SVC_TYPE_LOCATION, SVC_TYPE_PICTURES is not among them
	 * ("pictures" differs from "picture"), SVC_TYPE_VIDEO and SVC_TYPE_AUDIO.
	 */
	public static final String CMD_PUSH_SERVICE_TYPE_LOCATION = "location";
	public static final String CMD_PUSH_SERVICE_TYPE_PICTURE = "picture";
	public static final String CMD_PUSH_SERVICE_TYPE_VIDEO = "video";
	public static final String CMD_PUSH_SERVICE_TYPE_AUDIO = "audio";
	/**
	 * Each of the four media kinds has three list type values: a plain one, one prefixed force-,
	 * and one prefixed reject-. For example, audio-list, force-audio-list and reject-audio-list.
	 */
	public static final String CMD_PUSH_TYPE_LOCATION_LIST = "location-list";
	public static final String CMD_PUSH_TYPE_FORCE_LOCATION_LIST = "force-location-list";
	public static final String CMD_PUSH_TYPE_REJECT_LOCATION_LIST = "reject-location-list";
	public static final String CMD_PUSH_TYPE_PICTURE_LIST = "picture-list";
	public static final String CMD_PUSH_TYPE_FORCE_PICTURE_LIST = "force-picture-list";
	public static final String CMD_PUSH_TYPE_REJECT_PICTURE_LIST = "reject-picture-list";
	public static final String CMD_PUSH_TYPE_VIDEO_LIST = "video-list";
	public static final String CMD_PUSH_TYPE_FORCE_VIDEO_LIST = "force-video-list";
	public static final String CMD_PUSH_TYPE_REJECT_VIDEO_LIST = "reject-video-list";
	public static final String CMD_PUSH_TYPE_AUDIO_LIST = "audio-list";
	public static final String CMD_PUSH_TYPE_FORCE_AUDIO_LIST = "force-audio-list";
	public static final String CMD_PUSH_TYPE_REJECT_AUDIO_LIST = "reject-audio-list";
	/**
	 * Error values are single lowercase words without separators, such as busycall. A
	 * case-sensitive match fails on any other spelling or case.
	 */
	public static final String CMD_PUSH_ERROR_ALREADY_CALL_SERVICE = "busycall";
	public static final String CMD_PUSH_ERROR_ALREADY_RUNNING_SERVICE = "runningservice";
	public static final String CMD_PUSH_ERROR_NOT_START_SERVICE = "notstartservice";
	public static final String CMD_PUSH_ERROR_RECORDING_FAIL = "recordingfail";
	public static final String CMD_PUSH_ERROR_CAMERA_FAIL = "cameraerror";
	public static final String CMD_PUSH_ERROR_CHANGING_CAMERA = "changingcamera";
	public static final String CMD_PUSH_ERROR_DUPLICATE_STATE = "duplicatestate";
	public static final String CMD_PUSH_ERROR_UNKNOWN = "unknown";
	public static final String CMD_PUSH_ERROR_NO_DEVICE = "nodevice";
	public static final String CMD_PUSH_ERROR_END_SERVICE = "serviceend";
	/**
	 * The location device values are gps and cell.
	 */
	public static final String CMD_PUSH_LOCATION_DEVICEL_TYPE_GPS = "gps";
	public static final String CMD_PUSH_LOCATION_DEVICEL_TYPE_CELL = "cell";
	
	/**
	 * The SERVICE_TYPE constant holds the key "stopreason". The three constants after it are the
	 * values that can go under that key.
	 */
	public static final String CMD_PUSH_CHANGE_SERVICE_REASON_SERVICE_TYPE = "stopreason";
	public static final String CMD_PUSH_CHANGE_SERVICE_REASON_VALUE_CHANGE_CAMERA = "changecamera";
	public static final String CMD_PUSH_CHANGE_SERVICE_REASON_VALUE_ANOTHER_GUARDIAN = "anotherguardian";
	public static final String CMD_PUSH_CHANGE_SERVICE_REASON_VALUE_STOP = "servicestop";
	
	/**
	 * Push headers mix prefixes such as s-o-, o-g-, s-g- and g-o-. Each request/response pair
	 * reverses its prefix, as in g-o-service-stop-request paired with o-g-service-stop-response.
	 */
	public static final String CMD_PUSH_HEADER_REGISTER_GUARDIAN= "s-o-register-guardian";
	public static final String CMD_PUSH_HEADER_UNREGISTER_GUARDIAN= "s-o-unregister-guardian";
	public static final String CMD_PUSH_HEADER_ACTIVATE_DEVICE= "o-g-activate-device";
	public static final String CMD_PUSH_HEADER_ACTIVATE_OBSEVRER= "o-g-activate-observer";
	public static final String CMD_PUSH_HEADER_RESTART_SERVICE= "s-g-restart-service";
	public static final String CMD_PUSH_HEADER_SERVICE_STOP_REQUEST= "g-o-service-stop-request";
	public static final String CMD_PUSH_HEADER_SERVICE_STOP_RESPONSE= "o-g-service-stop-response";
	public static final String CMD_PUSH_HEADER_CAMERA_CHANGE_REQUEST= "g-o-camera-change-request";
	public static final String CMD_PUSH_HEADER_CAMERA_CHANGE_RESPONSE= "o-g-camera-change-response";
	public static final String CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_REQUEST= "g-o-check-service-normal-request";	
	public static final String CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_RESPONSE= "o-g-check-service-normal-response";
	public static final String CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_REQUEST= "g-o-check-service-force-request";
	public static final String CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_RESPONSE= "o-g-check-service-force-response";
	public static final String CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_REQUEST= "g-o-override-service-force-request";
	public static final String CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_RESPONSE= "o-g-override-service-force-response";
	public static final String CMD_PUSH_HEADER_FLASH_CONTROL_REQUEST= "g-o-flash-control-request";
	public static final String CMD_PUSH_HEADER_FLASH_CONTROL_RESPONSE= "o-g-flash-control-response";
	
	
	/**
	 * These two push type values use underscores, not hyphens.
	 */
	public static final String CMD_PUSH_TYPE_OBSERVER_STATUS_UPDATE = "observer_status_update";
	public static final String CMD_PUSH_TYPE_GUARDIAN_STATUS_UPDATE = "guardian_status_update";
	/**
	 * The observer push pair keeps g-s-o- on both sides. The guardian pair keeps s-g- on both
	 * sides.
	 */
	public static final String CMD_PUSH_OBSERVER_REQ = "g-s-o-push-request";
	public static final String CMD_PUSH_OBSERVER_RES = "g-s-o-push-response";
	public static final String CMD_PUSH_GUARDIAN_REQ = "s-g-guardian-request";
	public static final String CMD_PUSH_GUARDIAN_RES = "s-g-guardian-response";	
	
	
	//Gateway to Server Relationship Push
	public static final String CMD_PUSH_HEADER_RELATIONSHIP_RESPONSE = "s-c-relationship-response";
	/**
	 * All four relationship push headers share the s-c- prefix. Only the trailing words tell them
	 * apart.
	 */
	public static final String CMD_PUSH_HEADER_RELATIONSHIP_REQUEST = "s-c-relationship-request";
	public static final String CMD_PUSH_HEADER_RELATIONSHIP_DISCONNECT = "s-c-relationship-disconnect";
	public static final String CMD_PUSH_HEADER_WITHDRAW = "s-c-withdraw-request";
	
	
	//For Polling
	public static final String SVC_TYPE_SYNC = "sync";
	/**
	 * The polling value "polling" differs from the polling-check command strings. It is a
	 * separate, shorter value.
	 */
	public static final String SVC_TYPE_POLLING = "polling";
	
	//Service Protocol: Type Param
	public static final String SVC_TYPE_AUTHORIZATION = "auth";
	/**
	 * Some type values equal values in other groups. "location", "video" and "audio" match the
	 * CMD_PUSH_SERVICE_TYPE_* strings, so only the key they are read under separates them.
	 * SVC_TYPE_TANSACTION must be referenced by that spelling.
	 */
	public static final String SVC_TYPE_NOTICE = "notice";
	public static final String SVC_TYPE_LOCATION = "location";
	public static final String SVC_TYPE_PICTURES = "pictures";
	public static final String SVC_TYPE_VIDEO = "video";
	public static final String SVC_TYPE_VOICE = "voice";
	public static final String SVC_TYPE_AUDIO = "audio";
	public static final String SVC_TYPE_ACKNOWLEDGE = "acknowledge";
	public static final String SVC_TYPE_BILLING = "billing";
	public static final String SVC_TYPE_OAUTH = "oauth";
	public static final String SVC_TYPE_ME = "me";
	public static final String SVC_TYPE_MEMBER = "member";
	public static final String SVC_TYPE_OBSERVER = "observer";
	public static final String SVC_TYPE_TANSACTION = "transaction";
	public static final String SVC_TYPE_GUARDIAN = "guardian";
	
	/**
	 * The push type values contain underscores. SVC_TYPE_GUARDWATCHER is the short value "gw".
	 */
	public static final String SVC_TYPE_OBSERVER_PUSH = "push_from_observer";
	public static final String SVC_TYPE_GUARDIAN_PUSH = "push_from_guardian";
	public static final String SVC_TYPE_GUARDWATCHER= "gw";
	
	public static final String SVC_TYPE_HELP= "help";
	
	
	//Service Protocol: Connection Param
	public static final String SVC_CONNECTION_ADD = "add";
	/**
	 * Connection values are lowercase words. Several, such as "add", "delete" and "update", also
	 * appear as item values and push connection values.
	 */
	public static final String SVC_CONNECTION_LIST = "list";
	public static final String SVC_CONNECTION_CHECK = "check";
	public static final String SVC_CONNECTION_CANCEL = "cancel";
	public static final String SVC_CONNECTION_DELETE = "delete";
	public static final String SVC_CONNECTION_UPDATE = "update";
	public static final String SVC_CONNECTION_KEEP = "keep";
	public static final String SVC_CONNECTION_STATUS = "status";
	public static final String SVC_CONNECTION_USER = "user";
	public static final String SVC_CONNECTION_EMAIL = "email";
	public static final String SVC_CONNECTION_NOTICE = "notice";
	public static final String SVC_CONNECTION_SYNC_DATA = "syncdata";
	public static final String SVC_CONNECTION_SYNC_VERSION = "syncversion";
	public static final String SVC_CONNECTION_PRODUCTINFO = "productinfo";
	public static final String SVC_CONNECTION_PAYMENTRESULT = "paymentresult";
	public static final String SVC_CONNECTION_GWPOINTINFO = "gwpointinfo";
	public static final String SVC_CONNECTION_GWSERVICECOSTINFO = "gwservicecostinfo";
	public static final String SVC_CONNECTION_REQUESTRESULT = "requestresult";
	
	/**
	 * These four push connection constants hold the same strings as SVC_CONNECTION_ADD,
	 * SVC_CONNECTION_DELETE and SVC_CONNECTION_UPDATE, plus "request". By value they cannot be
	 * told apart from those.
	 */
	public static final String SVC_CONNECTION_PUSH_ADD = "add";
	public static final String SVC_CONNECTION_PUSH_DELETE = "delete";
	public static final String SVC_CONNECTION_PUSH_REQUEST = "request";
	public static final String SVC_CONNECTION_PUSH_UPDATE = "update";
	

	/**
	 * The OAuth connection values carry only the step word. The full command names for those steps
	 * are the CMD_LOGIN_OAUTH_* strings above.
	 */
	public static final String SVC_CONNECTION_SETUP = "setup";
	public static final String SVC_CONNECTION_SIGNIN = "signin";
	public static final String SVC_CONNECTION_AUTHORISE = "authorise";
	public static final String SVC_CONNECTION_ACCESSTOKEN = "accesstoken";
	public static final String SVC_CONNECTION_SIGNOUT = "signout";
	
	/**
	 * Values such as "smskeyInquery" are mixed-case. Because equals is case-sensitive,
	 * "smskeyinquery" would not match. SVC_CONNECTION_PONENUMBERKEYINQUERY must be referenced by
	 * that exact name.
	 */
	public static final String SVC_CONNECTION_MEMBER_INFOMODIFY = "infomodify";
	public static final String SVC_CONNECTION_JOIN_MEMBER = "join";
	public static final String SVC_CONNECTION_SMSKEY = "smskey";
	public static final String SVC_CONNECTION_SMSKEYINQUERY = "smskeyInquery";
	public static final String SVC_CONNECTION_EMAILKEY = "emailkey";
	public static final String SVC_CONNECTION_EMAILKEYINQUERY = "emailkeyInquery";
	public static final String SVC_CONNECTION_PHONENUMBERKEY = "phonenumberkey";
	public static final String SVC_CONNECTION_PONENUMBERKEYINQUERY = "phonenumberkeyInquery";
	public static final String SVC_CONNECTION_SMS2KEYINQUERY = "sms2keyInquery";
	public static final String SVC_CONNECTION_WITHDRAW = "withdraw";
	
	/**
	 * The login connection values include pwkeyInquery and emailInquery, which are also
	 * mixed-case.
	 */
	public static final String SVC_CONNECTION_LOGIN = "login";
	public static final String SVC_CONNECTION_PWKEY = "pwkey";
	public static final String SVC_CONNECTION_PWKEYINQUERY = "pwkeyInquery";
	public static final String SVC_CONNECTION_EMAILINQUERY = "emailInquery";
	
	/**
	 * "isemail" also appears as SVC_ITEM_IS_EMAIL.
	 */
	public static final String SVC_CONNECTION_IS_EMAIL = "isemail";
	
	//Service Protocol: Item Param
	public static final String SVC_ITEM_LOGIN = "login";
	/**
	 * Item values are lowercase single words. Several repeat connection values, such as "login",
	 * "email", "list" and "add".
	 */
	public static final String SVC_ITEM_EMAIL = "email";
	public static final String SVC_ITEM_IS_EMAIL = "isemail";
	public static final String SVC_ITEM_USER = "user";
	public static final String SVC_ITEM_LIST = "list";
	public static final String SVC_ITEM_ADD = "add";
	public static final String SVC_ITEM_DELETE = "delete";
	public static final String SVC_ITEM_PLACE = "place";
	public static final String SVC_ITEM_FILE = "file";
	public static final String SVC_ITEM_LIVE = "live";
	public static final String SVC_ITEM_NOTICE = "notice";
	public static final String SVC_ITEM_UPDATE = "update";
	public static final String SVC_ITEM_ACK = "ack";
	public static final String SVC_ITEM_PHOTO = "photo";
	public static final String SVC_ITEM_VIDEO = "video";
	public static final String SVC_ITEM_POSTS = "posts";
	public static final String SVC_ITEM_QUERY = "query";
	public static final String SVC_ITEM_INSERT = "insert";
	
	//Service Protocol: Method Param
	public static final String SVC_HTTP_METHOD_POST = "post";
	/**
	 * The method values are lowercase "post" and "get" and are compared as written.
	 */
	public static final String SVC_HTTP_METHOD_GET = "get";
	
	
	//Service Protocol: Param Key
	public static final String PARAM_CLIENT_ID = "client_id";
	/**
	 * The first several keys are spelled as the standard OAuth 2.0 parameter names: client_id,
	 * client_secret, grant_type, redirect_uri, state, code, response_type and access_token.
	 */
	public static final String PARAM_CLIENT_SECRET = "client_secret";
	public static final String PARAM_GRANT_TYPE = "grant_type";
	public static final String PARAM_REDIRECT_URI = "redirect_uri";
	public static final String PARAM_STATE = "state";
	public static final String PARAM_CODE = "code";
	public static final String PARAM_REQUEST_TYPE = "request_type";
	public static final String PARAM_RESPONSE_TYPE = "response_type";
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_DESCRIPTION = "description";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_CREATE_DATE = "create_date";
	public static final String PARAM_UPDATE_DATE = "update_date";
	public static final String PARAM_ID = "id";
	public static final String PARAM_UNTIL = "untile";
	public static final String PARAM_SINCE = "since";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_RESULT = "result";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_METHOD = "method";
	/**
	 * "timestamp" here and PARAM_TIME_STAMP "time_stamp" below are different keys. A value put
	 * under one is not found under the other.
	 */
	public static final String PARAM_TIMESTAMP = "timestamp";
	public static final String PARAM_DEVICE_STATUS = "device_status";
	public static final String PARAM_VALIDATE_USER = "validate_user";
	
	/**
	 * PARAM_SVC_TYPE "service_type" and PARAM_SERVICETYPE "servicetype" are different keys, so the
	 * underscore matters when reading a Bundle.
	 */
	public static final String PARAM_SVC_TYPE = "service_type";
	public static final String PARAM_SVC_CONNECTION = "service_connection";
	public static final String PARAM_SERVICETYPE = "servicetype";
	
	/**
	 * These four keys hold the same words as some connection values, such as "cancel" and "keep".
	 * Their role depends on whether they are used as a key or a value.
	 */
	public static final String PARAM_CANCEL = "cancel";
	public static final String PARAM_COUNT = "count";
	public static final String PARAM_KEEP = "keep";
	public static final String PARAM_SAVE = "save";
	
	public static final String PARAM_FROM = "from";
	public static final String PARAM_TO = "to";
	
	public static final String PARAM_SOURCE= "source";
	/**
	 * The four keys source, sender, who and status are plain lowercase words.
	 */
	public static final String PARAM_SENDER= "sender";
	public static final String PARAM_WHO= "who";
	public static final String PARAM_STATUS= "status";
	
	//BILLING
	public static final String PARAM_TRANSACTION_ID = "transaction_id";
	/**
	 * PARAM_PRODUCT_CODE is "product_code", while PARAM_PRODUCTCODE further down is "productcode".
	 * They are separate keys.
	 */
	public static final String PARAM_PRODUCT_CODE = "product_code";
	public static final String PARAM_COST = "cost";
	
	public static final String PARAM_TRANSFER_TYPE = "transfer_type";
	/**
	 * PARAM_FILE_STREAM holds "file", while PARAM_FILE below holds "userfile". The names do not
	 * predict which string is used.
	 */
	public static final String PARAM_FILE_STREAM = "file";
	
	/**
	 * The audio port key is "voice_port", not an audio-named string.
	 */
	public static final String PARAM_AUDIO_PORT = "voice_port";
	public static final String PARAM_VIDEO_PORT = "video_port";
	

	public static final String PARAM_PROTOCOL = "protocol";
	public static final String PARAM_TIME_STAMP = "time_stamp";
	
	public static final String PARAM_REMOVE= "remove";
	public static final String PARAM_BIRTHDAY= "birthday";
	/**
	 * These keys mix styles: most are lowercase words, but "packageName" and "orderId" are
	 * camelCase, so the exact case must be used.
	 */
	public static final String PARAM_ACCURACY = "accuracy";
	public static final String PARAM_ADDRESS = "address";
	public static final String PARAM_KEY = "key";
	public static final String PARAM_PHONENUMBER = "phonenumber";
	public static final String PARAM_PROVIDER = "provider";
	public static final String PARAM_SCOPE = "scope";
	public static final String PARAM_PACKAGENAME = "packageName";
	public static final String PARAM_GWPOINT = "gwpoint";
	public static final String PARAM_PRODUCTNAME = "productname";
	public static final String PARAM_PRODUCTPRICE = "productprice";
	public static final String PARAM_ORDERID = "orderId";
	public static final String PARAM_PRODUCTCODE = "productcode";
	
	
	/**
	 * The latitude and longitude keys are plain words. The guardian list key is "guardianlist",
	 * without separators.
	 */
	public static final String PARAM_LATITUDE= "latitude";
	public static final String PARAM_LONGITUDE= "longitude";	
	public static final String PARAM_GUARDIAN_LIST = "guardianlist";
	public static final String PARAM_POSTMETHOD = "postmethod";
	
	/**
	 * The purchase keys are camelCase: purchaseTime, purchaseToken, productId and purchaseState.
	 */
	public static final String PARAM_PURCHASETIME = "purchaseTime";
	public static final String PARAM_PURCHASTOKEN = "purchaseToken";
	public static final String PARAM_PRODUCTID = "productId";
	public static final String PARAM_PURCHASESTATE = "purchaseState";
	
	//LOCATION_KEEP_SAVE_REQUEST
	public static final String PARAM_LOCATION_ADDRESS = "location_address";
	/**
	 * The location keep keys use underscores: location_address and location_id.
	 */
	public static final String PARAM_LOCATION_ID = "location_id";
	
	//Video, audio, pictures, file, Id, and etc
	public static final String PARAM_PART = "part";
	/**
	 * The before, after and content_id keys sit beside file keys such as filename and file_type.
	 */
	public static final String PARAM_BEFORE = "before";
	public static final String PARAM_AFTER = "after";
	public static final String PARAM_CONTENT_ID = "content_id";
	public static final String PARAM_FORMAT = "format";
	public static final String PARAM_FILENAME = "filename";
	public static final String PARAM_FILE_TYPE = "file_type";
	/**
	 * "guardian" and "observer" here are the same strings as PARAM_PUSH_GUARDIAN and
	 * PARAM_PUSH_OBSERVER below.
	 */
	public static final String PARAM_GUARDIAN = "guardian";
	public static final String PARAM_OBSERVER = "observer";
	public static final String PARAM_LEGAL = "legal";
	public static final String PARAM_DOAUTH = "doauth";
	
	public static final String PARAM_FILE = "userfile";
	/**
	 * The read timeout setting is the string "yes" or "no" under the "setReadTimeout" key, not a
	 * boolean. Only those exact lowercase strings match the two value constants.
	 */
	public static final String PARAM_SET_READ_TIMEOUT = "setReadTimeout";
	public static final String PARAM_SET_READ_TIMEOUT_YES = "yes";
	public static final String PARAM_SET_READ_TIMEOUT_NO = "no";
	
	/**
	 * The sync keys are pushkey and sendertype, both lowercase without separators.
	 */
	public static final String PARAM_SYNC_PUSHKEY = "pushkey";
	public static final String PARAM_SYNC_SENDER_TYPE = "sendertype";
	

	//PUSH
	public static final String PARAM_PUSH_RECEIVER = "receiver";
	/**
	 * The push receiver key is "receiver"; the guardian and observer keys repeat PARAM_GUARDIAN
	 * and PARAM_OBSERVER.
	 */
	public static final String PARAM_PUSH_GUARDIAN = "guardian";
	public static final String PARAM_PUSH_OBSERVER = "observer";
	public static final String PARAM_PUSH_REQUEST_TYPE = "requesttype";
	
	
	//Push GW to Service
	public static final String PARAM_RESOLUTION_TYPE = "resolutiontype";
	/**
	 * The resolution and bitrate values equal the CMD_PUSH_RESOLUTION_TYPE_* and
	 * CMD_PUSH_BITRATE_TYPE_* strings. Both groups can be compared against the same stored value.
	 */
	public static final String PARAM_RESOLUTION_VALUE_VERY_HIGH = "veryhigh";
	public static final String PARAM_RESOLUTION_VALUE_HIGH = "high";
	public static final String PARAM_RESOLUTION_VALUE_MID = "mid";
	public static final String PARAM_RESOLUTION_VALUE_LOW = "low";
	public static final String PARAM_BITRATE_TYPE = "bitratetype";
	public static final String PARAM_BITRATE_VALUE_HIGH = "high";
	public static final String PARAM_BITRATE_VALUE_LOW = "low";
	public static final String PARAM_CAMERA_TYPE= "cameratype";
	public static final String PARAM_CAMERA_VALUE_FRONT = "front";
	public static final String PARAM_CAMERA_VALUE_REAR = "rear";
	public static final String PARAM_BROADCAST_TYPE = "broadcasttype";
	public static final String PARAM_BROADCAST_VALUE_LIVE = "live";
	public static final String PARAM_BROADCAST_VALUE_CYCLE = "cycle";
	public static final String PARAM_BROADCAST_VALUE_NO_CYCLE = "nocycle";
	/**
	 * The force type key has four allowed values: force, override, normal and observerself.
	 */
	public static final String PARAM_FORCE_TYPE = "forcetype";
	public static final String PARAM_FORCE_VALUE_FORCE = "force";
	public static final String PARAM_FORCE_VALUE_OVERRIDE = "override";
	public static final String PARAM_FORCE_VALUE_NORMAL = "normal";
	public static final String PARAM_FORCE_VALUE_OBSERVER_SELF = "observerself";
	public static final String PARAM_POLICY= "policy";
	
	/**
	 * The service time index key is the single word "servicetimeindex".
	 */
	public static final String PARAM_SERVICE_TIME_INDEX = "servicetimeindex";
	
	
	
	//Connection Protocol: Param Value
	public static final String SVC_CONNECTION_GUARDIANLISTS = "guardianlists";
	/**
	 * These connection values join words without separators, such as guardianlists and
	 * addguardian. The voice file location value instead uses underscores, file_location_list.
	 */
	public static final String SVC_CONNECTION_OBSERVERLISTS = "observerlists";
	public static final String SVC_CONNECTION_ADDGUARDIAN = "addguardian";
	public static final String SVC_CONNECTION_ADDOBSERVER = "addobserver";	
	public static final String SVC_CONNECTION_DELETEGUARDIAN = "deleteguardian";
	public static final String SVC_CONNECTION_DELETEOBSERVER = "deleteobserver";	
	public static final String SVC_CONNECTION_AUDIO_PORT = "audioport";
	public static final String SVC_CONNECTION_VIDEO_PORT = "videoport";
	public static final String SVC_CONNECTION_VOICE_FILE_LOCATION = "file_location_list";
	
	
	//Voice
	public static final String SVC_ITEM_STOP = "stop";
	/**
	 * "result_list" uses an underscore, while the other item values are single words.
	 */
	public static final String SVC_ITEM_RESULT_LIST = "result_list";
	
	// Commands without a mapping keep job ID 0
	public ServiceJob(String cmd, Bundle params) {
		// Both arguments are stored before the lookup. The command must be non-null, while the
		// Bundle may be null.
		mCommand = cmd;
		mParams = params;
		// A case-sensitive equals chain. Every branch tests a different string, so at most one
		// matches, and order only changes how many comparisons run. Trace:
		// "o-s-pictures-query-post-request" fails the first three tests and sets 9.
		// "c-s-location-update-request" passes none and leaves the default.
		if (mCommand.equals(CMD_GW_LOCATION_POSTS_REQ)) {
			// A literal 1, not a named ID. The next two branches likewise use the literals 2 and
			// 3.
			mJobID = 1;
		} else if (mCommand.equals(CMD_GW_LOCATION_GET_REQ)) {
			mJobID = 2;
		} else if (mCommand.equals(CMD_GW_ACK_GET_REQ)) {
			mJobID = 3;
		} else if (mCommand.equals(CMD_PIC_QUERY_POSTS_REQ)) {
			mJobID = ID_PIC_QUERY_POSTS;
		} else if (mCommand.equals(CMD_PIC_INSERT_POSTS_REQ)) {
			mJobID = ID_PIC_INSERT_POSTS;
		} else if (mCommand.equals(CMD_PIC_UPDATE_POSTS_REQ)) {
			mJobID = ID_PIC_UPDATE_POSTS;
		} else if (mCommand.equals(CMD_PIC_DELETE_POSTS_REQ)) {
			mJobID = ID_PIC_DELETE_POSTS;
		} else if (mCommand.equals(CMD_AUTH_C_S_LOGIN_REQ)) {
			mJobID = ID_AUTH_C_S_LOGIN_REQ;
		} else if (mCommand.equals(CMD_AUTH_C_S_USER_REQ)) {
			mJobID = ID_AUTH_C_S_USER_REQ;
		} else if (mCommand.equals(CMD_AUTH_C_S_email_REQ)) {
			mJobID = ID_AUTH_C_S_EMAIL_REQ;
		} else if (mCommand.equals(CMD_NOTICE_C_S_LIST_REQ)) {
			mJobID = ID_NOTICE_C_S_LIST_REQ;
		} else if (mCommand.equals(CMD_VIDEO_C_S_LIST_REQ)) {
			mJobID = ID_VIDEO_C_S_LIST_REQ;
		} else if (mCommand.equals(CMD_VIDEO_C_S_ADD_REQ)) {
			mJobID = ID_VIDEO_C_S_ADD_REQ;
		} else if (mCommand.equals(CMD_VOICE_C_S_LIST_REQ)) {
			mJobID = ID_VOICE_C_S_LIST_REQ;
		} else if (mCommand.equals(CMD_VOICE_C_S_ADD_REQ)) {
			mJobID = ID_VOICE_C_S_ADD_REQ;
		}
	}

	/**
	 * Returns the stored reference itself. A caller that modifies the returned Bundle changes this
	 * job's parameters for everyone holding the job.
	 */
	public Bundle getParams() {
		return mParams;
	}

	/**
	 * Returns the value fixed in the constructor, from 0 to 12.
	 */
	public int getJobID() {
		return mJobID;
	}
	
}
