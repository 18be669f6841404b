/*
 * Collects string keys for tag and field names, so callers share one spelling instead of repeating
 * literals. Several constants hold the same value under different names, such as CODE and
 * ERROR_CODE, or ITEM_ID and FILE_ID, and they are interchangeable wherever only the string is
 * compared. getInstance() lazily creates one shared object, but the class holds no other state, so
 * every key can also be read statically.
 */
package com.raldero.guardwatcherguardian.util;

public class XMLParcer {
	private static XMLParcer mManager = null;

	/**
	 * Creates the instance on the first call; later calls return that same object while mManager
	 * stays non-null.
	 */
	public static XMLParcer getInstance() {
		if (mManager == null) {
			mManager = new XMLParcer();
		}
		return mManager;
	}

	/**
	 * The ERROR_ keys hold the same values as CODE, MESSAGE and DETAIL below, so either name gives
	 * the same string.
	 */
	public static final String ERROR_CODE = "code";
	public static final String ERROR_SUCCESS = "success";
	public static final String ERROR_MESSAGE = "message";
	public static final String ERROR_DETAIL = "detail";

	// Main Tag
	public static final String LIST = "list";
	/**
	 * Values in this group are lowercase and use underscores between words.
	 */
	public static final String REQUEST_LIST = "request_list";
	public static final String ITEM = "item";
	public static final String FILE = "file";
	public static final String ACCOUNT = "account";
	public static final String GWPOINT = "gwpoint";
	public static final String POLICY = "policy";

	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	public static final String DETAIL = "detail";
	public static final String ITEM_TYPE = "type";

	public static final String ITEM_GUARDIAN = "guardian";
	public static final String ITEM_MASTER = "master";
	public static final String ITEM_OBSERVER = "observer";

	/**
	 * TIMESTAMP is "timestamp" while TIME_STAMP further down is "time_stamp", so these are two
	 * distinct keys and cannot be swapped.
	 */
	public static final String TOTAL_COUNT = "total_count";
	public static final String TIMESTAMP = "timestamp";
	public static final String LIMIT = "limit";

	// account
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String OAUTH_CODE = "oauth_code";
	public static final String ACCOUNT_ACCESS_TOKEN = "access_token";

	public static final String ITEM_USERNAME = "username";
	public static final String ITEM_AUTH_CODE = "auth_code";
	public static final String ITEM_EMAIL = "email";
	public static final String ITEM_REQUESTTYPE = "requesttype";

	// geofence
	public static final String ITEM_LOCATION_ID = "location_id";
	public static final String ITEM_ADDRESS = "address";

	// Device
	public static final String ITEM_NAME = "name";
	public static final String ITEM_ESSENTAIL_NOTICE = "essential_notice";
	public static final String ITEM_ESSENTAIL_NOTICE_ID = "essential_notice_id";
	/**
	 * ITEM_ID and FILE_ID both hold "id", and ITEM_NAME and FILE_NAME both hold "name", so the
	 * string alone cannot tell a device field from a file field.
	 */
	public static final String ITEM_ID = "id";
	public static final String ITEM_UPDATE_URL = "update_url";
	public static final String ITEM_CURRENT_VERSION = "current_version";
	public static final String ITEM_UPDATE_ESSENTIAL_VERSION = "update_essential_version";

	public static final String ITEM_FILE_TYPE = "file_type";
	public static final String ITEM_KEEP = "keep";
	public static final String ITEM_NOTICE_MESSAGE = "notice_message";
	public static final String ITEM_SENDER = "sender";
	/**
	 * Holds the same value as TRANSACTION_ID in the account group, so both constants name one key.
	 */
	public static final String ITEM_TRANSACTION_ID = "transaction_id";

	/**
	 * File fields; FILE_DESCRIPTION holds the same value as ITEM_DESCRIPTION.
	 */
	public static final String FILE_PATH = "path";
	public static final String FILE_SOURCE = "source";
	public static final String FILE_NAME = "name";
	public static final String FILE_PICTURE = "picture";
	public static final String FILE_FROM = "from";
	public static final String FILE_PLACE = "place";
	public static final String FILE_DESCRIPTION = "description";
	public static final String FILE_ICON = "icon";
	public static final String FILE_WIDTH = "width";
	public static final String FILE_HEIGHT = "height";
	public static final String FILE_ID = "id";
	public static final String FILE_CREATE_TIME = "create_time";
	public static final String FILE_UPDATE_TIME = "update_time";

	// protocol
	public static final String PROTOCOL = "protocol";
	public static final String COST = "cost";
	public static final String COUNTRYCODE_LIST = "countrycode_list";
	public static final String COUNTRYCODE_REQUEST_LIST = "countrycode_request_list";
	public static final String TIME_STAMP = "time_stamp";

	public static final String ITEM_COUNTRYCODE = "countrycode";
	public static final String ITEM_PHONENUMBER = "phonenumber";

	public static final String ITEM_MYPROFILE = "myprofile";
	public static final String ITEM_UPDATE_DATE = "update_date";
	public static final String ITEM_UPDATED_TIME = "updated_time";
	public static final String ITEM_CREATE_DATE = "create_date";
	public static final String ITEM_CREATED_TIME = "created_time";

	public static final String ITEM_TITLE = "title";
	public static final String ITEM_DESCRIPTION = "description";
	public static final String STREAMING_TYPE = "streaming_type";
	public static final String CAMERATYPE = "cameratype";
	public static final String PROVIDER = "provider";
	public static final String ONLYPUT = "onlyput";
	/**
	 * ITEM_ACCURACY and ACCURACY further down both hold "accuracy".
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ITEM_ACCURACY = "accuracy";

	public static final String ITEM_SERVER_CHECK = "server_check";

	/**
	 * Holds the same value as ITEM_EMAIL.
	 */
	public static final String EMAIL = "email";

	// CONTENT
	public static final String CONTENT = "content";
	public static final String CONTENT_ID = "content_id";

	public static final String DEVICE_STATUS = "device_status";
	public static final String ACCURACY = "accuracy";

	// in_app 결재 관련 xml
	public static final String PACKAGENAME = "packageName";
	/**
	 * Unlike most keys here, this group is camelCase, for example "productId" and "purchaseToken",
	 * so its exact casing matters.
	 */
	public static final String PRODUCTID = "productId";
	public static final String PURCHASETIME = "purchaseTime";
	public static final String PURCHASESTATE = "purchaseState";
	public static final String PURCHASETOKEN = "purchaseToken";
	public static final String PRODUCTCODE = "productcode";
	
	public static final String PRODUCTPRICE = "productprice";
	public static final String SERVICETYPE = "servicetype";
	/**
	 * The constant name and the value differ: the string is "bonus_gpoint", not
	 * "productbonuspoint".
	 */
	public static final String PRODUCTBONUSPOINT = "bonus_gpoint";
	public static final String PRODUCTPOINT = "productpoint";
	public static final String PRODUCTNAME = "productname";
	
	/**
	 * Also camelCase, like the purchase keys at the top of this section and unlike the lowercase
	 * product keys just above.
	 */
	public static final String ORDERID = "orderId";
	
}
