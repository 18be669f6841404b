/*
 * Defines the fixed strings and numbers the client uses to build and recognise requests, responses
 * and push messages, and wraps one outgoing request as a command plus a Bundle of parameters. Most
 * of the class is public constants: command names in request/response pairs, push headers, push
 * types and error words, service-type and connection path words, and parameter keys with their
 * allowed values. A ServiceJob is built from one command string and a Bundle, and the constructor
 * compares the command with a fixed set of request constants to choose a numeric job ID. Callers
 * then read the ID with getJobID and the parameters with getParams; the command string itself has
 * no getter.
 */
package com.raldero.guardwatcherguardian.protocol;

import android.os.Bundle;

/**
 * Holds one pending request: the command it was built from, the numeric job ID derived from that
 * command, and the caller's parameter Bundle. All three fields are assigned only in the
 * constructor and there are no setters, so a job with a different command must be built anew.
 */
public class ServiceJob
{
    /**
     * Sentinel for an unknown job. The constructor in this class does not assign it; a command
     * that matches no branch leaves mJobID at 0, the default value of an int field.
     */
    public final static int ID_INVALID = -1;

    /**
     * Base of the picture-post range. The value 9 sits above the auth, notice, video and voice IDs
     * 1 to 8, so the twelve positive ID_ values are all distinct.
     */
    public final static int ID_PIC_QUERY_POSTS = 9;
    /**
     * Derived as 9 + 1 = 10. Changing ID_PIC_QUERY_POSTS shifts this constant and the next two by
     * the same amount, which keeps the four picture IDs consecutive.
     */
    public final static int ID_PIC_INSERT_POSTS = ID_PIC_QUERY_POSTS + 1;
    /**
     * Derived as 9 + 2 = 11, assigned by the constructor when the command equals
     * CMD_PIC_UPDATE_POSTS_REQ.
     */
    public final static int ID_PIC_UPDATE_POSTS = ID_PIC_QUERY_POSTS + 2;
    /**
     * Derived as 9 + 3 = 12, the highest job ID defined here; the constructor assigns it for
     * CMD_PIC_DELETE_POSTS_REQ.
     */
    public final static int ID_PIC_DELETE_POSTS = ID_PIC_QUERY_POSTS + 3;

    /**
     * Auth job IDs 1 to 3, each chosen when the command equals the matching CMD_AUTH_C_S_*_REQ
     * string; ID 3 comes from CMD_AUTH_C_S_email_REQ, whose constant name uses a lower-case email.
     */
    public final static int ID_AUTH_C_S_LOGIN_REQ = 1;
    public final static int ID_AUTH_C_S_USER_REQ = 2;
    public final static int ID_AUTH_C_S_EMAIL_REQ = 3;

    /**
     * Assigned only for CMD_NOTICE_C_S_LIST_REQ; the notice response string produces no ID.
     */
    public final static int ID_NOTICE_C_S_LIST_REQ = 4;

    /**
     * Video job IDs 5 and 6 correspond to the c-s video list and add request strings, not to the
     * g-s video commands further down.
     */
    public final static int ID_VIDEO_C_S_LIST_REQ = 5;
    public final static int ID_VIDEO_C_S_ADD_REQ = 6;

    /**
     * Voice job IDs 7 and 8 follow the same pattern as the video pair, one step higher.
     */
    public final static int ID_VOICE_C_S_LIST_REQ = 7;
    public final static int ID_VOICE_C_S_ADD_REQ = 8;

    /**
     * Request modes numbered 0 to 2. PARAM_FORCE_VALUE_NORMAL, _FORCE and _OVERRIDE use the same
     * three words as strings, but nothing in this class converts between the numeric and string
     * forms.
     */
    public final static int REQUEST_NORMAL = 0;
    public final static int REQUEST_FORCE = 1;
    public final static int REQUEST_OVERRIDE = 2;
    
    /**
     * Command values come in request/response pairs that differ in the letter prefix, with the
     * reply's prefix letters in reverse order, and in the -request or -response suffix. The
     * constructor compares with String.equals, so case and every hyphen must match exactly.
     */
    public final static String CMD_GW_LOCATION_GET_REQ = "g-s-location-get-request";
    public final static String CMD_GW_LOCATION_GET_RES = "s-g-location-get-response";

    public final static String CMD_GW_LOCATION_DATA_GET_REQ = "g-s-location-data-get-request";
    public final static String CMD_GW_LOCATION_DATA_GET_RES = "s-g-location-data-get-response";

    public final static String CMD_GW_LOCATION_RESULT_LIST_GET_REQ = "g-s-location-result-list-get-request";
    public final static String CMD_GW_LOCATION_RESULT_LIST_GET_RES = "s-g-location-result-list-get-response";

    public final static String CMD_GW_JOIN_AUDIO_SERVICE_REQ = "g-s-join-audio-service-request";
    public final static String CMD_GW_JOIN_AUDIO_SERVICE_RES = "s-g-join-audio-service-response";

    public final static String CMD_GW_DETACH_AUDIO_SERVICE_REQ = "g-s-detach-audio-service-request";
    public final static String CMD_GW_DETACH_AUDIO_SERVICE_RES = "s-g-detach-audio-service-response";

    public final static String CMD_GW_VOICE_LIST_REQ = "g-s-voice-list-request";
    public final static String CMD_GW_VOICE_LIST_RES = "s-g-voice-list-response";

    public final static String CMD_GW_VOICE_LIVE_REQ = "g-s-voice-live-request";
    public final static String CMD_GW_VOICE_LIVE_RES = "s-g-voice-live-response";

    public final static String CMD_GW_VOICE_ADD_REQ = "g-s-voice-add-request";
    public final static String CMD_GW_VOICE_ADD_RES = "s-g-voice-add-response";

    public final static String CMD_GW_JOIN_LOCATION_SERVICE_REQ = "g-s-join-location-service-request";
    public final static String CMD_GW_JOIN_LOCATION_SERVICE_RES = "s-g-join-location-service-response";

    public final static String CMD_GW_DETACH_LOCATION_SERVICE_REQ = "g-s-detach-location-service-request";
    public final static String CMD_GW_DETACH_LOCATION_SERVICE_RES = "s-g-detach-location-service-response";

    public final static String CMD_GW_JOIN_VIDEO_SERVICE_REQ = "g-s-join-video-service-request";
    public final static String CMD_GW_JOIN_VIDEO_SERVICE_RES = "s-g-join-video-service-response";

    public final static String CMD_GW_DETACH_VIDEO_SERVICE_REQ = "g-s-detach-video-service-request";
    public final static String CMD_GW_DETACH_VIDEO_SERVICE_RES = "s-g-detach-video-service-response";

    public final static String CMD_GW_VIDEO_LIST_REQ = "g-s-video-list-request";
    public final static String CMD_GW_VIDEO_LIST_RES = "s-g-video-list-response";

    public final static String CMD_GW_VIDEO_LIVE_REQ = "g-s-video-live-request";
    public final static String CMD_GW_VIDEO_LIVE_RES = "s-g-video-live-response";

    public final static String CMD_GW_JOIN_PICTURE_SERVICE_REQ = "g-s-join-picture-service-request";
    public final static String CMD_GW_JOIN_PICTURE_SERVICE_RES = "s-g-join-picture-service-response";

    public final static String CMD_GW_DETACH_PICTURE_SERVICE_REQ = "g-s-detach-picture-service-request";
    public final static String CMD_GW_DETACH_PICTURE_SERVICE_RES = "s-g-detach-picture-service-response";

    /**
     * Unlike the pairs above, request and response here both begin with s-g-, so the prefix alone
     * does not tell them apart; only the suffix does.
     */
    public final static String CMD_VOICE_INFO_REQ = "s-g-voice-info-request";
    public final static String CMD_VOICE_INFO_RES = "s-g-voice-info-response";

    public final static String CMD_LOCATION_INFO_REQ = "s-g-location-info-request";
    public final static String CMD_LOCATION_INFO_RES = "s-g-location-info-response";

    public final static String CMD_PIC_INFO_REQ = "s-g-pictures-info-request";
    public final static String CMD_PIC_INFO_RES = "s-g-pictures-info-response";

    public final static String CMD_VIDEO_INFO_REQ = "s-g-video-info-request";
    public final static String CMD_VIDEO_INFO_RES = "s-g-video-info-response";

    /**
     * Auth, notice, video and voice pairs end their constant names in RESP and keep c-s- in both
     * the request and the response value.
     */
    public final static String CMD_AUTH_C_S_LOGIN_REQ = "c-s-auth-login-request";
    public final static String CMD_AUTH_C_S_LOGIN_RESP = "c-s-auth-login-response";

    public final static String CMD_AUTH_C_S_USER_REQ = "c-s-auth-user-request";
    public final static String CMD_AUTH_C_S_USER_RESP = "c-s-auth-user-response";

    public final static String CMD_AUTH_C_S_email_REQ = "c-s-auth-email-request";
    public final static String CMD_AUTH_C_S_email_RESP = "c-s-auth-email-response";

    public final static String CMD_NOTICE_C_S_LIST_REQ = "c-s-notice-list-request";
    public final static String CMD_NOTICE_C_S_LIST_RESP = "c-s-notice-list-response";

    /**
     * These four request strings are the only picture commands the constructor recognises, mapping
     * in order to IDs 9 to 12; CMD_PIC_INFO_REQ and every picture response leave the ID at 0.
     */
    public final static String CMD_PIC_QUERY_POSTS_REQ = "g-s-pictures-query-post-request";
    public final static String CMD_PIC_QUERY_POSTS_RES = "s-g-pictures-query-post-response";

    public final static String CMD_PIC_INSERT_POSTS_REQ = "g-s-pictures-insert-post-request";
    public final static String CMD_PIC_INSERT_POSTS_RES = "s-g-pictures-insert-post-response";

    public final static String CMD_PIC_UPDATE_POSTS_REQ = "g-s-pictures-update-post-request";
    public final static String CMD_PIC_UPDATE_POSTS_RES = "s-g-pictures-update-post-response";

    public final static String CMD_PIC_DELETE_POSTS_REQ = "g-s-pictures-delete-post-request";
    public final static String CMD_PIC_DELETE_POSTS_RES = "s-g-pictures-delete-post-response";

    /**
     * Mapped by the constructor to IDs 5 and 6, while the g-s video list and live commands above
     * are not matched at all.
     */
    public final static String CMD_VIDEO_C_S_LIST_REQ = "c-s-video-list-request";
    public final static String CMD_VIDEO_C_S_LIST_RESP = "c-s-video-list-response";

    public final static String CMD_VIDEO_C_S_ADD_REQ = "c-s-video-add-request";
    public final static String CMD_VIDEO_C_S_ADD_RESP = "c-s-video-add-response";

    public final static String CMD_VOICE_C_S_LIST_REQ = "c-s-voice-list-request";
    public final static String CMD_VOICE_C_S_LIST_RESP = "c-s-voice-list-response";

    public final static String CMD_VOICE_C_S_ADD_REQ = "c-s-voice-add-request";
    public final static String CMD_VOICE_C_S_ADD_RESP = "c-s-voice-add-response";

    /**
     * Port lookup pairs for audio and video; both response values also keep the c-s- prefix.
     */
    public final static String CMD_PORT_C_S_AUDIO_REQ = "c-s-port-audio-request";
    public final static String CMD_PORT_C_S_AUDIO_RES = "c-s-port-audio-response";

    public final static String CMD_PORT_C_S_VIDEO_REQ = "c-s-port-video-request";
    public final static String CMD_PORT_C_S_VIDEO_RES = "c-s-port-video-response";

    /**
     * Video file commands for location, file and stop; the POSTS constant's value is
     * g-s-video-file-request, without a posts word.
     */
    public final static String CMD_VIDEO_FILE_LOCATION_REQ = "g-s-video-file-location-request";
    public final static String CMD_VIDEO_FILE_LOCATION_RES = "s-g-video-file-location-response";

    public final static String CMD_VIDEO_FILE_POSTS_REQ = "g-s-video-file-request";
    public final static String CMD_VIDEO_FILE_POSTS_RES = "s-g-video-file-response";

    public final static String CMD_VIDEO_FILE_STOP_REQ = "g-s-video-file-stop-request";
    public final static String CMD_VIDEO_FILE_STOP_RES = "s-g-video-file-stop-response";

    /**
     * Voice file commands with the same three-step layout and value stems as the video file
     * commands.
     */
    public final static String CMD_VOICE_FILE_LOCATION_REQ = "g-s-voice-file-location-request";
    public final static String CMD_VOICE_FILE_LOCATION_RES = "s-g-voice-file-location-response";

    public final static String CMD_VOICE_FILE_POSTS_REQ = "g-s-voice-file-request";
    public final static String CMD_VOICE_FILE_POSTS_RES = "s-g-voice-file-response";

    public final static String CMD_VOICE_FILE_STOP_REQ = "g-s-voice-file-stop-request";
    public final static String CMD_VOICE_FILE_STOP_RES = "s-g-voice-file-stop-response";

    /**
     * Sync pairs for data and version; both keep c-s- in the response value.
     */
    public final static String CMD_SYNC_C_S_DATA_REQ = "c-s-sync-data-request";
    public final static String CMD_SYNC_C_S_DATA_RESP = "c-s-sync-data-response";

    public final static String CMD_SYNC_VERSION_INFO_REQUEST = "c-s-sync-version-request";
    public final static String CMD_SYNC_VERSION_INFO_RESPONSE = "c-s-sync-version-response";

    /**
     * From here the location pairs use c-s- on the request and s-c- on the response, so a handler
     * that checks prefixes must accept both directions.
     */
    public final static String CMD_LOCATION_UPDATE_REQUEST = "c-s-location-update-request";
    public final static String CMD_LOCATION_UPDATE_RESPONSE = "s-c-location-update-response";

    public final static String CMD_LOCATION_DATE_RESULT_REQUEST = "c-s-location-date-result-request";
    public final static String CMD_LOCATION_DATE_RESULT_RESPONSE = "s-c-location-date-result-response";

    public final static String CMD_LOCATION_KEEP_SAVE_REQUEST = "c-s-location-keep-save-request";
    public final static String CMD_LOCATION_KEEP_SAVE_RESPONSE = "s-c-location-keep-save-response";

    public final static String CMD_LOCATION_KEEP_REMOVE_REQUEST = "c-s-location-keep-remove-request";
    public final static String CMD_LOCATION_KEEP_REMOVE_RESPONSE = "s-c-location-keep-remove-response";

    public final static String CMD_LOCATION_KEEP_CANCEL_REQUEST = "c-s-location-keep-cancel-request";
    public final static String CMD_LOCATION_KEEP_CANCEL_RESPONSE = "s-c-location-keep-cancel-response";

    public final static String CMD_LOCATION_MEMBERLOCATION_REQUEST = "c-s-location-memberlocation-request";
    public final static String CMD_LOCATION_MEMBERLOCATION_RESPONSE = "s-c-location-memberlocation-response";

    /**
     * Safezone info follows the same c-s-/s-c- pattern as the location pairs above.
     */
    public final static String CMD_SEND_SAFEZONE_INFO_REQUEST = "c-s-send-safezone-info-request";
    public final static String CMD_SEND_SAFEZONE_INFO_RESPONSE = "s-c-send-safezone-info-response";

    /**
     * Built by concatenating two literals; the result is still a compile-time constant, so it may
     * be used as a switch case label and is interned like a plain literal.
     */
    public final static String CMD_SAFEZONE_REMOTE_SETTING_REQUEST = "g-s-o-" + "safezone-remote-setting-request";
    public final static String CMD_SAFEZONE_REMOTE_SETTING_RESPONSE = "g-s-o-" + "safezone-remote-setting-response";

    /**
     * A lone receive command with no request or response counterpart, also built by concatenation.
     */
    public final static String CMD_SAFEZONE_REMOTE_SETTING_RECEIVE = "s-o-" + "safezone-remote-setting-receive";

    /**
     * The prefixes differ in length here: o-s-g- on the request and s-g- on the response.
     */
    public final static String CMD_SAFEZONE_REMOTE_SETTING_RESULT_REQUEST = "o-s-g-" + "safezone-remote-setting-result-request";
    public final static String CMD_SAFEZONE_REMOTE_SETTING_RESULT_RESPONSE = "s-g-" + "safezone-remote-setting-result-response";

    /**
     * OAuth step commands; each value has only a single c- prefix followed by the step name.
     */
    public final static String CMD_LOGIN_OAUTH_SETUP_REQUEST = "c-oauth-setup-request";
    public final static String CMD_LOGIN_OAUTH_SETUP_RESPONSE = "c-oauth-setup-response";

    public final static String CMD_LOGIN_OAUTH_AUTHORISE_REQUEST = "c-oauth-authorise-request";
    public final static String CMD_LOGIN_OAUTH_AUTHORISE_RESPONSE = "c-oauth-authorise-response";

    public final static String CMD_LOGIN_OAUTH_ACCESSTOKEN_REQUEST = "c-oauth-accesstoken-request";
    public final static String CMD_LOGIN_OAUTH_ACCESSTOKEN_RESPONSE = "c-oauth-accesstoken-response";

    public final static String CMD_LOGIN_OAUTH_SIGNIN_REQUEST = "c-oauth-signin-request";
    public final static String CMD_LOGIN_OAUTH_SIGNIN_RESPONSE = "c-oauth-signin-response";

    public final static String CMD_LOGIN_OAUTH_SIGNOUT_REQUEST = "c-oauth-signout-request";
    public final static String CMD_LOGIN_OAUTH_SIGNOUT_RESPONSE = "c-oauth-signout-response";

    /**
     * The random-code values use the stem pwinquery, which differs from the constant name; the
     * send pair below adds -isvalid to the same stem.
     */
    public final static String CMD_LOGIN_GET_RANDOM_CODE_REQUEST = "c-pwinquery-request";
    public final static String CMD_LOGIN_GET_RANDOM_CODE_RESPONSE = "c-pwinquery-response";

    public final static String CMD_LOGIN_SEND_RANDOM_CODE_REQUEST = "c-pwinquery-isvalid-request";
    public final static String CMD_LOGIN_SEND_RANDOM_CODE_RESPONSE = "c-pwinquery-isvalid-response";

    /**
     * Member registration pair, whose values are just c-join-request and c-join-response.
     */
    public final static String CMD_REGISTER_JOIN_MEMBER_REQUEST = "c-join-request";
    public final static String CMD_REGISTER_JOIN_MEMBER_RESPONSE = "c-join-response";

    /**
     * Each registration code kind (email, legal, phone number, SMS) has a get pair here and a
     * matching send pair below that adds -isvalid to the same stem.
     */
    public final static String CMD_REGISTER_GET_RANDOM_CODE_REQUEST = "c-emailkeyinquery-request";
    public final static String CMD_REGISTER_GET_RANDOM_CODE_RESPONSE = "c-emailkeyinquery-response";

    public final static String CMD_REGISTER_GET_LEGAL_CODE_REQUEST = "c-legalkeyinquery-request";
    public final static String CMD_REGISTER_GET_LEGAL_CODE_RESPONSE = "c-legalkeyinquery-response";

    public final static String CMD_REGISTER_GET_PHONENUMBER_CODE_REQUEST = "c-phonenumberkeyinquery-request";
    public final static String CMD_REGISTER_GET_PHONENUMBER_CODE_RESPONSE = "c-phonenumberkeyinquery-response";

    public final static String CMD_REGISTER_GET_SMS_CODE_REQUEST = "c-smskeyinquery-request";
    public final static String CMD_REGISTER_GET_SMS_CODE_RESPONSE = "c-smskeyinquery-response";

    public final static String CMD_REGISTER_SEND_RANDOM_CODE_REQUEST = "c-emailkeyinquery-isvalid-request";
    public final static String CMD_REGISTER_SEND_RANDOM_CODE_RESPONSE = "c-emailkeyinquery-isvalid-response";

    public final static String CMD_REGISTER_SEND_LEGAL_CODE_REQUEST = "c-legalkeyinquery-isvalid-request";
    public final static String CMD_REGISTER_SEND_LEGAL_CODE_RESPONSE = "c-legalkeyinquery-isvalid-response";

    public final static String CMD_REGISTER_SEND_PHONENUMBER_CODE_REQUEST = "c-phonenumberkeyinquery-isvalid-request";
    public final static String CMD_REGISTER_SEND_PHONENUMBER_CODE_RESPONSE = "c-phonenumberkeyinquery-isvalid-response";

    public final static String CMD_REGISTER_SEND_SMS_CODE_REQUEST = "c-smskeyinquery-isvalid-request";
    public final static String CMD_REGISTER_SEND_SMS_CODE_RESPONSE = "c-smskeyinquery-isvalid-response";

    /**
     * Lookup of a registered email, with the stem emailinquery.
     */
    public final static String CMD_LOGIN_GET_REGISTERED_EMAIL_REQUEST = "c-emailinquery-request";
    public final static String CMD_LOGIN_GET_REGISTERED_EMAIL_RESPONSE = "c-emailinquery-response";

    public final static String CMD_PHONENUMBER_CHANGE_REQUEST = "c-phonenumber-change-request";
    public final static String CMD_PHONENUMBER_CHANGE_RESPONS = "c-phonenumber-change-response";

    /**
     * Withdraw pair. The push header CMD_PUSH_HEADER_WITHDRAW has the different value
     * s-c-withdraw-request, so the two constants cannot stand in for each other.
     */
    public final static String CMD_UNREGISTER_MEMBER_REQUEST = "c-withdraw-request";
    public final static String CMD_UNREGISTER_MEMBER_RESPONSE = "c-withdraw-response";

    /**
     * The polling check uses c-s- for the request and s-c- for the response.
     */
    public final static String CMD_POLLING_CHECK_REQUEST = "c-s-polling-check-request";
    public final static String CMD_POLLING_CHECK_RESPONSE = "s-c-polling-check-response";

    /**
     * Transaction cancel and status use g-s- for requests and s-g- for responses.
     */
    public final static String CMD_TRANSACTION_CANCEL_REQUEST = "g-s-transaction-cancel-request";
    public final static String CMD_TRANSACTION_CANCEL_RESPONSE = "s-g-transaction-cancel-response";

    public final static String CMD_TRANSACTION_STATUS_REQUEST = "g-s-transaction-status-request";
    public final static String CMD_TRANSACTION_STATUS_RESPONSE = "s-g-transaction-status-response";

    /**
     * Status update keeps c-s- on both sides, and the guardian and observer status pairs each keep
     * one prefix on both sides as well.
     */
    public final static String CMD_STATUS_C_S_UPDATE_REQ = "c-s-status-update-request";
    public final static String CMD_STATUS_C_S_UPDATE_RESP = "c-s-status-update-response";

    public final static String CMD_STATUS_GUARDIAN_REQ = "o-s-g-status-request";
    public final static String CMD_STATUS_GUARDIAN_RESP = "o-s-g-status-response";

    public final static String CMD_STATUS_OBSERVER_REQ = "g-s-o-status-request";
    public final static String CMD_STATUS_OBSERVER_RESP = "g-s-o-status-response";

    /**
     * Member relationship commands carry no s- letter in their prefixes, and some stems join words
     * without hyphens, such as observerdelete.
     */
    public final static String CMD_MEMBER_G_OBSERVER_LIST_REQUEST = "g-observer-lists-request";
    public final static String CMD_MEMBER_G_OBSERVER_LIST_RESPONSE = "g-observer-lists-response";

    public final static String CMD_MEMBER_G_OBSERVER_ADDED_RELATIONSHIP_REQUEST = "g-o-add-request";
    public final static String CMD_MEMBER_G_OBSERVER_ADDED_RELATIONSHIP_RESPONSE = "g-o-add-response";

    public final static String CMD_MEMBER_G_OBSERVER_REMOVE_REQUEST = "g-observerdelete-request";
    public final static String CMD_MEMBER_G_OBSERVER_REMOVE_RESPONSE = "g-observerdelete-response";

    public final static String CMD_MEMBER_O_GUARDIAN_LIST_REQUEST = "o-guardian-lists-request";
    public final static String CMD_MEMBER_O_GUARDIAN_LIST_RESPONSE = "o-guardian-lists-response";

    public final static String CMD_MEMBER_O_GUARDIAN_RELATIONSHIP_REQUEST = "o-guardian-add-request";
    public final static String CMD_MEMBER_O_GUARDIAN_RELATIONSHIP_RESPONSE = "o-guardian-add-response";

    public final static String CMD_MEMBER_O_GUARDIAN_REMOVE_REQUEST = "o-guardiandelete-request";
    public final static String CMD_MEMBER_O_GUARDIAN_REMOVE_RESPONSE = "o-guardiandelete-response";

    public final static String CMD_MEMBER_G_OBSERVER_RELATIONSHIP_REQUEST = "g-observer-addresult-request";
    public final static String CMD_MEMBER_G_OBSERVER_RELATIONSHIP_RESPONSE = "g-observer-addresult-response";

    /**
     * Device kinds for a pushed location, sent as the lower-case words gps and cell.
     */
    public final static String CMD_PUSH_LOCATION_DEVICEL_TYPE_GPS = "gps";
    public final static String CMD_PUSH_LOCATION_DEVICEL_TYPE_CELL = "cell";

    /**
     * Field delimiter for push payloads. String.split takes a regular expression in which | means
     * alternation, so a split on this value needs Pattern.quote or an escaped pipe; unescaped, it
     * cuts the text into single characters.
     */
    public final static String CMD_PUSH_SEPARATOR = "|";

    /**
     * Service words in push payloads. location, audio and video equal SVC_TYPE_LOCATION,
     * SVC_TYPE_AUDIO and SVC_TYPE_VIDEO, while picture differs from SVC_TYPE_PICTURES.
     */
    public final static String CMD_PUSH_SERVICE_TYPE_LOCATION = "location";
    public final static String CMD_PUSH_SERVICE_TYPE_AUDIO = "audio";
    public final static String CMD_PUSH_SERVICE_TYPE_VIDEO = "video";
    public final static String CMD_PUSH_SERVICE_TYPE_PICTURE = "picture";

    /**
     * Error words a push may carry. All are lower case and none contains the | separator, so each
     * stays whole after a split on CMD_PUSH_SEPARATOR.
     */
    public final static String CMD_PUSH_ERROR_DUPLICATE_STATE = "duplicatestate";
    public final static String CMD_PUSH_ERROR_CHANGING_CAMERA = "changingcamera";
    public final static String CMD_PUSH_ERROR_BUSYCALL = "busycall";
    public final static String CMD_PUSH_ERROR_CAMERA_FAIL = "cameraerror";
    public final static String CMD_PUSH_ERROR_ALREADY_RUNNING_SERVICE = "runningservice";
    public final static String CMD_PUSH_ERROR_NOT_START_SERVICE = "notstartservice";
    public final static String CMD_PUSH_ERROR_END_SERVICE = "serviceend";
    public final static String CMD_PUSH_ERROR_NO_DEVICE = "nodevice";
    public final static String CMD_PUSH_ERROR_UNKNOWN = "unknown";

    /**
     * Push list types form families: a base form, then force-, normal-, override- and reject-
     * forms for video, audio, location and picture. Keeping the set complete for another service
     * therefore takes five new values.
     */
    public final static String CMD_PUSH_TYPE_LOCATION_LIST = "location-list";
    public final static String CMD_PUSH_TYPE_AUDIO_LIST = "audio-list";
    public final static String CMD_PUSH_TYPE_AUDIO_LOCATION_LIST = "audio-location-list";
    public final static String CMD_PUSH_TYPE_AUDIO_STOP = "audio-stop";
    public final static String CMD_PUSH_TYPE_VIDEO_LIST = "video-list";
    public final static String CMD_PUSH_TYPE_VIDEO_LOCATION_LIST = "video-location-list";
    public final static String CMD_PUSH_TYPE_VIDEO_STOP = "video-stop";
    public final static String CMD_PUSH_TYPE_PICTURE_LIST = "picture-list";
    public final static String CMD_PUSH_TYPE_FORCE_VIDEO_LIST = "force-video-list";
    public final static String CMD_PUSH_TYPE_FORCE_AUDIO_LIST = "force-audio-list";
    public final static String CMD_PUSH_TYPE_FORCE_LOCATION_LIST = "force-location-list";
    public final static String CMD_PUSH_TYPE_FORCE_PICTURE_LIST = "force-picture-list";
    public final static String CMD_PUSH_TYPE_NORMAL_VIDEO_LIST = "normal-video-list";
    public final static String CMD_PUSH_TYPE_NORMAL_AUDIO_LIST = "normal-audio-list";
    public final static String CMD_PUSH_TYPE_NORMAL_LOCATION_LIST = "normal-location-list";
    public final static String CMD_PUSH_TYPE_NORMAL_PICTURE_LIST = "normal-picture-list";
    public final static String CMD_PUSH_TYPE_OVERRIDE_VIDEO_LIST = "override-video-list";
    public final static String CMD_PUSH_TYPE_OVERRIDE_AUDIO_LIST = "override-audio-list";
    public final static String CMD_PUSH_TYPE_OVERRIDE_LOCATION_LIST = "override-location-list";
    public final static String CMD_PUSH_TYPE_OVERRIDE_PICTURE_LIST = "override-picture-list";
    public final static String CMD_PUSH_TYPE_REJECT_VIDEO_LIST = "reject-video-list";
    public final static String CMD_PUSH_TYPE_REJECT_AUDIO_LIST = "reject-audio-list";
    public final static String CMD_PUSH_TYPE_REJECT_LOCATION_LIST = "reject-location-list";
    public final static String CMD_PUSH_TYPE_REJECT_PICTURE_LIST = "reject-picture-list";
    /**
     * The force-stop values put force after the media word (video-force-stop), unlike the list
     * families, and use voice rather than audio.
     */
    public final static String CMD_PUSH_TYPE_FORCE_VIDEO_STOP = "video-force-stop";
    public final static String CMD_PUSH_TYPE_FORCE_VOICE_STOP = "voice-force-stop";
    /**
     * The status update types use underscores, unlike the hyphenated push types above.
     */
    public final static String CMD_PUSH_TYPE_GUARDIAN_STATUS_UPDATE = "guardian_status_update";
    public final static String CMD_PUSH_TYPE_OBSERVER_STATUS_UPDATE = "observer_status_update";

    /**
     * Push headers with mixed prefixes; each direction has its own value, such as the g-o- request
     * and the o-g- response for camera change.
     */
    public final static String CMD_PUSH_HEADER_ACTIVATE_DEVICE = "o-g-activate-device";
    public final static String CMD_PUSH_HEADER_ACTIVATE_OBSEVRER = "o-g-activate-observer";
    public final static String CMD_PUSH_HEADER_RESTART_SERVICE = "s-g-restart-service";
    public final static String CMD_PUSH_HEADER_SERVICE_STOP = "s-g-service-stop";
    public final static String CMD_PUSH_HEADER_SERVICE_STOP_REQUEST = "g-o-service-stop-request";
    public final static String CMD_PUSH_HEADER_SERVICE_STOP_RESPONSE = "o-g-service-stop-response";
    public final static String CMD_PUSH_HEADER_REGISTER_GUARDIAN = "s-o-register-guardian";
    public final static String CMD_PUSH_HEADER_UNREGISTER_GUARDIAN = "s-o-unregister-guardian";
    public final static String CMD_PUSH_HEADER_CAMERA_CHANGE_REQUEST = "g-o-camera-change-request";
    public final static String CMD_PUSH_HEADER_CAMERA_CHANGE_RESPONSE = "o-g-camera-change-response";
    public final static String CMD_PUSH_HEADER_FLASH_CONTROL_REQUEST = "g-o-flash-control-request";
    public final static String CMD_PUSH_HEADER_FLASH_CONTROL_RESPONSE = "o-g-flash-control-response";
    public final static String CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_REQUEST = "g-o-check-service-normal-request";
    public final static String CMD_PUSH_HEADER_CHECK_SERVICE_NORMAL_RESPONSE = "o-g-check-service-normal-response";
    public final static String CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_REQUEST = "g-o-check-service-force-request";
    public final static String CMD_PUSH_HEADER_CHECK_SERVICE_FORCE_RESPONSE = "o-g-check-service-force-response";
    public final static String CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_REQUEST = "g-o-override-service-force-request";
    public final static String CMD_PUSH_HEADER_OVERRIDE_SERVICE_FORCE_RESPONSE = "o-g-override-service-force-response";
    public final static String CMD_PUSH_HEADER_CYCLE_SERVICE = "s-g-cycle-service";
    public final static String CMD_PUSH_HEADER_RELATIONSHIP_REQUEST = "s-c-relationship-request";
    public final static String CMD_PUSH_HEADER_RELATIONSHIP_RESPONSE = "s-c-relationship-response";
    public final static String CMD_PUSH_HEADER_RELATIONSHIP_DISCONNECT = "s-c-relationship-disconnect";
    public final static String CMD_PUSH_HEADER_WITHDRAW = "s-c-withdraw-request";

    /**
     * Key under which a stop reason travels, followed by its three allowed values.
     */
    public final static String CMD_PUSH_CHANGE_SERVICE_REASON_SERVICE_TYPE = "stopreason";
    public final static String CMD_PUSH_CHANGE_SERVICE_REASON_VALUE_CHANGE_CAMERA = "changecamera";
    public final static String CMD_PUSH_CHANGE_SERVICE_REASON_VALUE_ANOTHER_GUARDIAN = "anotherguardian";
    public final static String CMD_PUSH_CHANGE_SERVICE_REASON_VALUE_STOP = "servicestop";
    /**
     * Camera choices. both_sides has no counterpart among PARAM_CAMERA_VALUE_*, which define only
     * front and rear.
     */
    public final static String CMD_PUSH_CAMERA_TYPE_FRONT = "front";
    public final static String CMD_PUSH_CAMERA_TYPE_REAR = "rear";
    public final static String CMD_PUSH_CAMERA_TYPE_BOTHSIDES = "both_sides";
    public final static String CMD_PUSH_FLASH_CONTROL_TYPE_ON = "on";
    public final static String CMD_PUSH_FLASH_CONTROL_TYPE_OFF = "off";
    /**
     * Outcome words success and fail for push results.
     */
    public final static String CMD_PUSH_RESULT_TYPE_SUCCESS = "success";
    public final static String CMD_PUSH_RESULT_TYPE_FAIL = "fail";

    /**
     * These hold the same strings as PARAM_BROADCAST_VALUE_LIVE, _CYCLE and _NO_CYCLE, so values
     * from either set compare equal with String.equals.
     */
    public final static String CMD_PUSH_BROADCAST_TYPE_LIVE = "live";
    public final static String CMD_PUSH_BROADCAST_TYPE_CYCLE = "cycle";
    public final static String CMD_PUSH_BROADCAST_TYPE_NO_CYCLE = "nocycle";

    /**
     * These hold the same strings as PARAM_RESOLUTION_VALUE_*. The word low also appears as a
     * bitrate value, so a bare low does not show which setting it belongs to without its key.
     */
    public final static String CMD_PUSH_RESOLUTION_TYPE_LOW = "low";
    public final static String CMD_PUSH_RESOLUTION_TYPE_MID = "mid";
    public final static String CMD_PUSH_RESOLUTION_TYPE_HIGH = "high";
    public final static String CMD_PUSH_RESOLUTION_TYPE_VERYHIGH = "veryhigh";

    /**
     * Bitrate words low and high, equal to PARAM_BITRATE_VALUE_LOW and _HIGH.
     */
    public final static String CMD_PUSH_BITRATE_TYPE_LOW = "low";
    public final static String CMD_PUSH_BITRATE_TYPE_HIGH = "high";

    /**
     * The observer push pair keeps g-s-o- on both sides; the guardian push pair keeps s-g- on both
     * sides.
     */
    public final static String CMD_PUSH_OBSERVER_REQ = "g-s-o-push-request";
    public final static String CMD_PUSH_OBSERVER_RES = "g-s-o-push-response";

    public final static String CMD_PUSH_GUARDIAN_REQ = "s-g-guardian-request";
    public final static String CMD_PUSH_GUARDIAN_RES = "s-g-guardian-response";

    /**
     * Six billing pairs, each with c-s- on the request and s-c- on the response.
     */
    public final static String CMD_BILLING_PRODUCT_INFO_REQUEST = "c-s-billing-product-info-request";
    public final static String CMD_BILLING_PRODUCT_INFO_RESPONSE = "s-c-billing-product-info-response";

    public final static String CMD_BILLING_PAYMENT_RESULT_REQUEST = "c-s-billing-payment-result-request";
    public final static String CMD_BILLING_PAYMENT_RESULT_RESPONSE = "s-c-billing-payment-result-response";

    public final static String CMD_BILLING_SERVICE_COST_INFO_REQUEST = "c-s-billing-service-cost-info-request";
    public final static String CMD_BILLING_SERVICE_COST_INFO_RESPONSE = "s-c-billing-service-cost-info-response";

    public final static String CMD_BILLING_USER_POINT_INFO_REQUEST = "c-s-billing-user-point-info-request";
    public final static String CMD_BILLING_USER_POINT_INFO_RESPONSE = "s-c-billing-user-point-info-response";

    public final static String CMD_BILLING_GIFT_PRODUCT_INFO_REQUEST = "c-s-billing-gift-product-info-request";
    public final static String CMD_BILLING_GIFT_PRODUCT_INFO_RESPONSE = "s-c-billing-gift-product-info-response";

    public final static String CMD_BILLING_GIFT_PAYMENT_RESULT_REQUEST = "c-s-billing-gift-payment-result-request";
    public final static String CMD_BILLING_GIFT_PAYMENT_RESULT_RESPONSE = "s-c-billing-gift-payment-result-response";

    /**
     * Parameter key names start here. The value of each constant is the key itself, so renaming a
     * constant is harmless, but changing its value changes the key written and read everywhere the
     * constant is used.
     */
    public final static String PARAM_REQUEST_TYPE = "request_type";
    public final static String PARAM_DEVICE_STATUS = "device_status";
    public final static String PARAM_CONTENT_ID = "content_id";
    public final static String PARAM_SVC_CONNECTION = "service_connection";
    public final static String PARAM_SVC_TYPE = "service_type";
    public final static String PARAM_USERNAME = "username";
    public final static String PARAM_PASSWORD = "password";
    public final static String PARAM_VIDEO_PORT = "video_port";
    /**
     * The audio-port key's value is voice_port, not a word built from the constant name, so
     * readers must use this constant rather than a hand-typed literal.
     */
    public final static String PARAM_AUDIO_PORT = "voice_port";
    /**
     * PARAM_TIME_STAMP (time_stamp) and PARAM_TIMESTAMP (timestamp) further down are two separate
     * keys.
     */
    public final static String PARAM_TIME_STAMP = "time_stamp";
    public final static String PARAM_COUNT = "count";
    public final static String PARAM_PAGE = "page";
    public final static String PARAM_FROM = "from";
    public final static String PARAM_TO = "to";
    public final static String PARAM_TITLE = "title";
    public final static String PARAM_CONTENT = "content";

    /**
     * Key whose value is the word doauth.
     */
    public final static String PARAM_DOAUTH = "doauth";

    public final static String PARAM_FORMAT = "format";

    public final static String PARAM_PROTOCOL = "protocol";

    /**
     * Keys for a single location record: ID, create and update dates, coordinates and address.
     */
    public final static String PARAM_LOCATION_ID = "location_id";

    public final static String PARAM_CREATE_DATE = "create_date";
    public final static String PARAM_UPDATE_DATE = "update_date";
    public final static String PARAM_LATITUDE = "latitude";
    public final static String PARAM_LONGITUDE = "longitude";
    public final static String PARAM_ADDRESS = "address";

    /**
     * Keep, remove, cancel, save and status keys. keep and cancel also appear as
     * SVC_CONNECTION_KEEP and SVC_CONNECTION_CANCEL with the same strings.
     */
    public final static String PARAM_KEEP = "keep";
    public final static String PARAM_REMOVE = "remove";
    public final static String PARAM_CANCEL = "cancel";
    public final static String PARAM_SAVE = "save";
    public final static String PARAM_STATUS = "status";

    /**
     * PARAM_PUSH_GUARDIAN and PARAM_PUSH_OBSERVER further down hold the same two strings as these
     * keys.
     */
    public final static String PARAM_GUARDIAN = "guardian";
    public final static String PARAM_OBSERVER = "observer";
    public final static String PARAM_BEFORE = "before";
    public final static String PARAM_AFTER = "after";
    public final static String PARAM_BIRTHDAY = "birthday";
    public final static String PARAM_EMAIL = "email";

    /**
     * Key whose value is the word part.
     */
    public final static String PARAM_PART = "part";

    /**
     * Media request keys. Each TYPE key is followed by its allowed VALUE strings, which match the
     * CMD_PUSH_* value words of the same kind.
     */
    public final static String PARAM_DESCRIPTION = "description";
    public final static String PARAM_RESOLUTION_TYPE = "resolutiontype";
    public final static String PARAM_RESOLUTION_VALUE_LOW = "low";
    public final static String PARAM_RESOLUTION_VALUE_MID = "mid";
    public final static String PARAM_RESOLUTION_VALUE_HIGH = "high";
    public final static String PARAM_RESOLUTION_VALUE_VERY_HIGH = "veryhigh";
    public final static String PARAM_BROADCAST_TYPE = "broadcasttype";
    public final static String PARAM_BROADCAST_VALUE_LIVE = "live";
    public final static String PARAM_BROADCAST_VALUE_CYCLE = "cycle";
    public final static String PARAM_BROADCAST_VALUE_NO_CYCLE = "nocycle";
    public final static String PARAM_BITRATE_TYPE = "bitratetype";
    public final static String PARAM_BITRATE_VALUE_LOW = "low";
    public final static String PARAM_BITRATE_VALUE_HIGH = "high";
    public final static String PARAM_CAMERA_TYPE = "cameratype";
    public final static String PARAM_CAMERA_VALUE_FRONT = "front";
    public final static String PARAM_CAMERA_VALUE_REAR = "rear";
    /**
     * file_type, file and filename are three separate keys for an upload.
     */
    public final static String PARAM_FILE_TYPE = "file_type";
    public final static String PARAM_FILE_STREAM = "file";
    public final static String PARAM_FILENAME = "filename";


    /**
     * PARAM_FILE on the next line uses userfile, while PARAM_FILE_STREAM uses file; the two
     * constants name different keys.
     */
    public final static String PARAM_ID = "id";
    public final static String PARAM_FILE = "userfile";

    /**
     * Method keys. Values under them would be SVC_HTTP_METHOD_GET or SVC_HTTP_METHOD_POST, both in
     * lower case.
     */
    public final static String PARAM_METHOD = "method";

    public final static String PARAM_POSTMETHOD = "postmethod";

    /**
     * The key is the mixed-case word setReadTimeout, and its values are the strings yes and no
     * below, not booleans.
     */
    public final static String PARAM_SET_READ_TIMEOUT = "setReadTimeout";
    public final static String PARAM_SET_READ_TIMEOUT_YES = "yes";
    public final static String PARAM_SET_READ_TIMEOUT_NO = "no";

    /**
     * Service type words, all lower case.
     */
    public final static String SVC_TYPE_SYNC = "sync";

    public final static String SVC_TYPE_PICTURES = "pictures";

    public final static String SVC_TYPE_VIDEO = "video";

    public final static String SVC_TYPE_VOICE = "voice";

    public final static String SVC_TYPE_LOCATION = "location";

    public final static String SVC_TYPE_NOTICE = "notice";

    public final static String SVC_TYPE_AUTHORIZATION = "auth";

    public final static String SVC_TYPE_MEMBER = "member";

    public final static String SVC_TYPE_OAUTH = "oauth";

    /**
     * Short service word gw.
     */
    public final static String SVC_TYPE_GUARDWATCHER = "gw";

    public final static String SVC_TYPE_JOIN = "join";

    public final static String SVC_TYPE_AUDIO = "audio";

    public final static String SVC_TYPE_GUARDIAN = "guardian";

    public final static String SVC_TYPE_DETACH = "detach";

    public final static String SVC_TYPE_ACKNOWLEDGE = "acknowledge";

    public final static String SVC_TYPE_POLLING = "polling";

    /**
     * The constant name is kept as it stands; its value is transaction.
     */
    public final static String SVC_TYPE_TANSACTION = "transaction";

    public final static String SVC_TYPE_OBSERVER = "observer";

    public final static String SVC_TYPE_HELP = "help";

    public final static String SVC_TYPE_ME = "me";

    public final static String SVC_TYPE_BILLING = "billing";

    public final static String SVC_TYPE_SAFEZONE = "safezone";

    /**
     * Push source types use underscores: push_from_guardian and push_from_observer.
     */
    public final static String SVC_TYPE_GUARDIAN_PUSH = "push_from_guardian";

    public final static String SVC_TYPE_OBSERVER_PUSH = "push_from_observer";

    /**
     * HTTP method words in lower case; comparing them with upper-case forms such as GET needs
     * equalsIgnoreCase or a case conversion.
     */
    public final static String SVC_HTTP_METHOD_GET = "get";

    public final static String SVC_HTTP_METHOD_POST = "post";

    /**
     * Item words for queries and posts; several equal the SVC_CONNECTION_ words below, such as
     * list, update and delete.
     */
    public final static String SVC_ITEM_QUERY = "query";

    public final static String SVC_ITEM_DELETE = "delete";

    public final static String SVC_ITEM_INSERT = "insert";

    public final static String SVC_ITEM_UPDATE = "update";

    public final static String SVC_ITEM_POSTS = "posts";

    public final static String SVC_ITEM_LIST = "list";

    public final static String SVC_ITEM_LOGIN = "login";

    public final static String SVC_ITEM_NOTICE = "notice";

    public final static String SVC_ITEM_USER = "user";

    public final static String SVC_ITEM_EMAIL = "email";

    public final static String SVC_ITEM_VIDEO = "video";

    public final static String SVC_ITEM_PLACE = "place";

    public final static String SVC_ITEM_PHOTO = "photo";

    public final static String SVC_ITEM_GLIVE = "glive";

    public final static String SVC_ITEM_IS_EMAIL = "isemail";

    public final static String SVC_ITEM_ACK = "ack";

    public final static String SVC_ITEM_RESULT_LIST = "result_list";

    public final static String SVC_ITEM_INFO = "info";

    public final static String SVC_ITEM_STOP = "stop";
    
    /**
     * Billing connection words, one for each billing command pair above.
     */
    public final static String SVC_CONNECTION_GWPOINTINFO = "gwpointinfo";
    public final static String SVC_CONNECTION_GWSERVICECOSTINFO = "gwservicecostinfo";
    public final static String SVC_CONNECTION_PRODUCTINFO = "productinfo";
    public final static String SVC_CONNECTION_PAYMENTRESULT = "paymentresult";
    /**
     * PARAM_PRODUCT_CODE (product_code) and PARAM_PRODUCTCODE (productcode) further down are
     * distinct keys.
     */
    public final static String PARAM_PRODUCT_CODE = "product_code";
    public final static String SVC_CONNECTION_GIFTPRODUCTINFO = "giftproductinfo";
    public final static String SVC_CONNECTION_GIFTPAYMENTRESULT = "giftpaymentresult";
    

    /**
     * Member and billing keys, all lower-case single words apart from gift_receiver and
     * transaction_id, which use underscores.
     */
    public final static String PARAM_LANGUAGE = "language";
    public final static String PARAM_COUNTRYCODE = "countrycode";
    public final static String PARAM_PHONENUMBER = "phonenumber";
    public final static String PARAM_GUARDIAN_LIST = "guardianlist";
    public final static String PARAM_DATE = "date";
    public final static String PARAM_COST = "cost";
    public final static String PARAM_POLICY = "policy";
    public final static String PARAM_GIFT_RECEIVER = "gift_receiver";
    public final static String PARAM_GWPOINT = "gwpoint";
    public final static String PARAM_SERVICETYPE = "servicetype";
    public final static String PARAM_TRANSACTION_ID = "transaction_id";
    public final static String PARAM_TRANSFER_TYPE = "transfer_type";
    public final static String PARAM_SYNC_PUSHKEY = "pushkey";
    public final static String PARAM_SYNC_SENDER_TYPE = "sendertype";
    /**
     * Connection path words. Several repeat strings used elsewhere, e.g. list equals SVC_ITEM_LIST
     * and update equals SVC_ITEM_UPDATE, so an equal string does not show which constant produced
     * it.
     */
    public final static String SVC_CONNECTION_LIST = "list";
    public final static String SVC_CONNECTION_UPDATE = "update";
    public final static String SVC_CONNECTION_ACCESSTOKEN = "accesstoken";
    public final static String SVC_CONNECTION_SETUP = "setup";
    public final static String SVC_CONNECTION_DELETE = "delete";
    public final static String SVC_CONNECTION_SIGNOUT = "signout";
    public final static String SVC_CONNECTION_AUTHORISE = "authorise";
    public final static String SVC_CONNECTION_EMAIL = "email";
    public final static String SVC_CONNECTION_IS_EMAIL = "isemail";
    public final static String SVC_CONNECTION_LOGIN = "login";
    /**
     * Several inquiry connection words use an upper-case I (emailInquery), unlike the
     * all-lower-case command values; matching on them is case-sensitive.
     */
    public final static String SVC_CONNECTION_EMAILINQUERY ="emailInquery";
    public final static String SVC_CONNECTION_EMAILKEY = "emailkey";
    public final static String SVC_CONNECTION_EMAILKEYINQUERY = "emailkeyInquery";
    public final static String SVC_CONNECTION_SMSKEY = "smskey";
    public final static String SVC_CONNECTION_SMSKEYINQUERY = "smskeyInquery";
    public final static String SVC_CONNECTION_PHONENUMBERKEY = "phonenumberkey";
    public final static String SVC_CONNECTION_PONENUMBERKEYINQUERY = "phonenumberkeyInquery";
    public final static String SVC_CONNECTION_PWKEY = "pwkey";
    public final static String SVC_CONNECTION_PWKEYINQUERY = "pwkeyInquery";
    public final static String SVC_CONNECTION_USER = "user";
    public final static String SVC_CONNECTION_STATUS = "status";
    public final static String SVC_CONNECTION_WITHDRAW = "withdraw";
    public final static String SVC_CONNECTION_MEMBER_INFOMODIFY = "infomodify";
    public final static String SVC_CONNECTION_CHECK = "check";
    public final static String SVC_CONNECTION_SIGNIN = "signin";
    public final static String SVC_CONNECTION_NOTICE = "notice";
    /**
     * Service join and detach paths are joinservice and detachservice. Member registration uses
     * plain join via SVC_CONNECTION_JOIN_MEMBER, which equals SVC_TYPE_JOIN.
     */
    public final static String SVC_CONNECTION_JOIN = "joinservice";
    public final static String SVC_CONNECTION_DETACH = "detachservice";
    public final static String SVC_CONNECTION_JOIN_MEMBER = "join";
    public final static String SVC_CONNECTION_SMS2KEYINQUERY = "sms2keyInquery";

    // Member guardian list
    public final static String SVC_CONNECTION_GUARDIANLISTS = "guardianlists";
    /**
     * Adding or deleting a guardian relationship.
     */
    public final static String SVC_CONNECTION_ADDGUARDIAN = "addguardian";
    public final static String SVC_CONNECTION_DELETEGUARDIAN = "deleteguardian";
    // Observer
    public final static String SVC_CONNECTION_OBSERVERLISTS = "observerlists";
    /**
     * Observer list, add and delete words, plus requestresult for the outcome of a relationship
     * request.
     */
    public final static String SVC_CONNECTION_ADDOBSERVER = "addobserver";
    public final static String SVC_CONNECTION_DELETEOBSERVER = "deleteobserver";
    public final static String SVC_CONNECTION_REQUESTRESULT = "requestresult";

    // Safezone
    public final static String SVC_CONNECTION_SAFE_ZONE = "safezone";

    // sync Connection
    public final static String SVC_CONNECTION_SYNC_DATA = "syncdata";
    /**
     * Sync version, video and audio port connection words.
     */
    public final static String SVC_CONNECTION_SYNC_VERSION = "syncversion";
    public final static String SVC_CONNECTION_VIDEO_PORT = "videoport";
    public final static String SVC_CONNECTION_AUDIO_PORT = "audioport";
    /**
     * The voice file location connection word is file_location_list.
     */
    public final static String SVC_CONNECTION_VOICE_FILE_LOCATION = "file_location_list";

    /**
     * Generic add word, equal to SVC_CONNECTION_PUSH_ADD below.
     */
    public final static String SVC_CONNECTION_ADD = "add";

    /**
     * Same string as PARAM_CANCEL.
     */
    public final static String SVC_CONNECTION_CANCEL = "cancel";

    /**
     * Same string as PARAM_KEEP.
     */
    public final static String SVC_CONNECTION_KEEP = "keep";

    /**
     * Connection word memberlocation, used with CMD_LOCATION_MEMBERLOCATION_REQUEST.
     */
    public final static String SVC_CONNECTION_MEMBERLOCATION = "memberlocation";

    // push
    public final static String SVC_CONNECTION_PUSH_ADD = "add";
    /**
     * Push update and delete words equal the generic update and delete connection words.
     */
    public final static String SVC_CONNECTION_PUSH_UPDATE = "update";
    public final static String SVC_CONNECTION_PUSH_DELETE = "delete";
    public final static String SVC_CONNECTION_PUSH_REQUEST = "request";
    /**
     * A second request word, request2, separate from request.
     */
    public final static String SVC_CONNECTION_PUSH_REQUEST2 = "request2";

    // safezone remote setting
    public final static String SVC_CONNECTION_SAFEZONE_REMOTE_SETTING = "safezone_remote_setting";
    /**
     * Remote safezone setting and result words, using underscores.
     */
    public final static String SVC_CONNECTION_SAFEZONE_REMOTE_SETTING_RESULT = "safezone_remote_setting_result";

    /**
     * Key whose value is name.
     */
    public final static String PARAM_NAME = "name";

    // location
    public final static String SVC_DATE_RESULT = "date_result";
    /**
     * A second location date-result word, date_result3, separate from date_result.
     */
    public final static String SVC_DATE_RESULT3 = "date_result3";

    // push
    public final static String PARAM_PUSH_REQUEST_TYPE = "requesttype";
    /**
     * Force type key and its values. observerself has no numeric REQUEST_ counterpart.
     */
    public final static String PARAM_FORCE_TYPE = "forcetype";
    public final static String PARAM_FORCE_VALUE_NORMAL = "normal";
    public final static String PARAM_FORCE_VALUE_FORCE = "force";
    public final static String PARAM_FORCE_VALUE_OVERRIDE = "override";
    public final static String PARAM_FORCE_VALUE_OBSERVER_SELF = "observerself";

    /**
     * Push participant and result keys: guardian, sender, receiver, observer, result and type.
     */
    public final static String PARAM_PUSH_GUARDIAN = "guardian";
    public final static String PARAM_SENDER = "sender";
    public final static String PARAM_PUSH_RECEIVER = "receiver";
    public final static String PARAM_PUSH_OBSERVER = "observer";
    public final static String PARAM_RESULT = "result";
    public final static String PARAM_TYPE = "type";

    /**
     * Service time index and user validation keys.
     */
    public final static String PARAM_SERVICE_TIME_INDEX = "servicetimeindex";
    public final static String PARAM_VALIDATE_USER = "validate_user";

    // For Oauth API
    public final static String PARAM_CLIENT_ID = "client_id";
    /**
     * OAuth keys with the snake_case names of the OAuth 2.0 standard; packageName is the one
     * camelCase key in the group.
     */
    public final static String PARAM_CLIENT_SECRET = "client_secret";
    public final static String PARAM_RESPONSE_TYPE = "response_type";
    public final static String PARAM_REDIRECT_URI = "redirect_uri";
    public final static String PARAM_SCOPE = "scope";
    public final static String PARAM_STATE = "state";
    public final static String PARAM_CODE = "code";
    public final static String PARAM_GRANT_TYPE = "grant_type";
    public final static String PARAM_ACCESS_TOKEN = "access_token";
    public final static String PARAM_PACKAGENAME = "packageName";

    /**
     * Verification and range keys. PARAM_UNTIL's value is the literal untile, so both sides must
     * use the constant to agree on the key.
     */
    public final static String PARAM_KEY = "key";
    public final static String PARAM_LEGAL = "legal";
    public final static String PARAM_SINCE = "since";
    public final static String PARAM_UNTIL = "untile";
    public final static String PARAM_ONLYPUT = "onlyput";
    public final static String PARAM_WHO = "who";
    public final static String PARAM_SOURCE = "source";
    /**
     * Purchase keys mix camelCase (productId, purchaseToken) with all-lower-case keys
     * (productname, productprice), and each must be matched exactly.
     */
    public final static String PARAM_PRODUCTID = "productId";
    public final static String PARAM_PRODUCTNAME = "productname";
    public final static String PARAM_PURCHASETIME = "purchaseTime";
    public final static String PARAM_PURCHASESTATE = "purchaseState";
    public final static String PARAM_ORDERID = "orderId";
    public final static String PARAM_PURCHASTOKEN = "purchaseToken";
    public final static String PARAM_PRODUCTPRICE = "productprice";
    public final static String PARAM_PRODUCTCODE = "productcode";

    /**
     * Key whose value is timestamp, with no underscore.
     */
    public final static String PARAM_TIMESTAMP = "timestamp";

    /**
     * Detach service type key and its four values, one per service: location, audio, video and
     * picture.
     */
    public final static String PARAM_DETACH_SERVICE_TYPE = "detachservicetype";
    public final static String PARAM_DETACH_SERVICE_VALUE_LOCATION = "detachlocation";
    public final static String PARAM_DETACH_SERVICE_VALUE_AUDIO = "detachaudio";
    public final static String PARAM_DETACH_SERVICE_VALUE_VIDEO = "detachvideo";
    public final static String PARAM_DETACH_SERVICE_VALUE_PICTURE = "detachpicture";

    /**
     * Join service type key and its four values, in the same order as the detach values.
     */
    public final static String PARAM_JOIN_SERVICE_TYPE = "joinservicetype";
    public final static String PARAM_JOIN_SERVICE_VALUE_LOCATION = "joinlocation";
    public final static String PARAM_JOIN_SERVICE_VALUE_AUDIO = "joinaudio";
    public final static String PARAM_JOIN_SERVICE_VALUE_VIDEO = "joinvideo";
    public final static String PARAM_JOIN_SERVICE_VALUE_PICTURE = "joinpicture";

    /**
     * Safezone setting keys, each prefixed with safezone_.
     */
    public final static String PARAM_SAFEZONE_LOCATION = "safezone_location";
    public final static String PARAM_SAFEZONE_LATITUDE = "safezone_latitude";
    public final static String PARAM_SAFEZONE_LONGITUDE = "safezone_longitude";
    public final static String PARAM_SAFEZONE_RANGE = "safezone_range";
    public final static String PARAM_SAFEZONE_NAME = "safezone_name";
    public final static String PARAM_SAFEZONE_ACTION = "safezone_action";

    /**
     * Keys that name the requester and the receiver of a remote safezone setting.
     */
    public final static String PARAM_SAFEZONE_REMOTE_REQUESTOR = "safezone_setting_requestor";
    public final static String PARAM_SAFEZONE_REMOTE_RECEIVER = "safezone_setting_receiver";

    /**
     * Set once in the constructor: a value from 1 to 12 for a recognised request command,
     * otherwise 0.
     */
    private int mJobID;
    /**
     * The command exactly as given; read only in the constructor to derive mJobID and not exposed
     * by any getter.
     */
    private String mCommand;
    /**
     * The caller's Bundle, held by reference and not copied, so changes made through either
     * reference are seen by both; it may be null, because nothing checks it.
     */
    private Bundle mParams;

    /**
     * cmd must not be null: the first comparison calls mCommand.equals, and a null command throws
     * NullPointerException. params is stored as given.
     */
    public ServiceJob(String cmd, Bundle params)
    {
        // Both fields are assigned before the ID chain runs, which reads mCommand.
        mCommand = cmd;
        mParams = params;

        // Tests the command against each recognised request string in turn and stops at the first
        // match. Example: c-s-video-add-request fails every earlier test and equals
        // CMD_VIDEO_C_S_ADD_REQ, giving 6. A response string, a push header or any other command
        // matches nothing and leaves the ID at 0.
        if(mCommand.equals(CMD_GW_LOCATION_GET_REQ))
            mJobID = 1;
        else if(mCommand.equals(CMD_GW_LOCATION_GET_REQ))
            mJobID = 2;
        else if(mCommand.equals(CMD_GW_LOCATION_GET_REQ))
            mJobID = 3;
        else if(mCommand.equals(CMD_PIC_QUERY_POSTS_REQ))
            mJobID = ID_PIC_QUERY_POSTS;
        else if(mCommand.equals(CMD_PIC_INSERT_POSTS_REQ))
            mJobID = ID_PIC_INSERT_POSTS;
        else if(mCommand.equals(CMD_PIC_UPDATE_POSTS_REQ))
            mJobID = ID_PIC_UPDATE_POSTS;
        else if(mCommand.equals(CMD_PIC_DELETE_POSTS_REQ))
            mJobID = ID_PIC_DELETE_POSTS;
        else if(mCommand.equals(CMD_AUTH_C_S_LOGIN_REQ))
            mJobID = ID_AUTH_C_S_LOGIN_REQ;
        else if(mCommand.equals(CMD_AUTH_C_S_USER_REQ))
            mJobID = ID_AUTH_C_S_USER_REQ;
        else if(mCommand.equals(CMD_AUTH_C_S_email_REQ))
            mJobID = ID_AUTH_C_S_EMAIL_REQ;
        else if(mCommand.equals(CMD_NOTICE_C_S_LIST_REQ))
            mJobID = ID_NOTICE_C_S_LIST_REQ;
        else if(mCommand.equals(CMD_VIDEO_C_S_LIST_REQ))
            mJobID = ID_VIDEO_C_S_LIST_REQ;
        else if(mCommand.equals(CMD_VIDEO_C_S_ADD_REQ))
            mJobID = ID_VIDEO_C_S_ADD_REQ;
        else if(mCommand.equals(CMD_VOICE_C_S_LIST_REQ))
            mJobID = ID_VOICE_C_S_LIST_REQ;
        else if(mCommand.equals(CMD_VOICE_C_S_ADD_REQ))
            mJobID = ID_VOICE_C_S_ADD_REQ;

    }

    /**
     * Returns the same Bundle object passed to the constructor, or null if null was passed.
     */
    public Bundle getParams()
    {
        return mParams;
    }

    /**
     * Returns the ID chosen at construction, e.g. 9 for a job built from
     * g-s-pictures-query-post-request and 0 for a command the constructor does not recognise.
     */
    public int getJobID()
    {
        return mJobID;
    }

}
