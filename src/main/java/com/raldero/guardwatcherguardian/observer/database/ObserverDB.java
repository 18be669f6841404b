/*
 * Exposes a local SQLite database of four tables (Notice, Error, Alarm, Safezone) through an
 * Android content provider. Each table's URI is the authority plus the table name. The static
 * UriMatcher turns that path into a code, and query, insert, update and delete each switch on the
 * code to pick the table they touch. The nested helper builds the schema on first open and
 * rebuilds it empty whenever the stored version is below DB_VERSION. Writes call notifyChange so
 * that cursors returned by query, which are registered on their URI, are told to reload, and a
 * Safezone insert also records its new row id in a static field.
 */
package com.raldero.guardwatcherguardian.observer.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.raldero.guardwatcherguardian.util.Log;

public class ObserverDB extends ContentProvider  {
	public final static String TAG = "ObserverDB";
	/**
	 * DEBUG is a compile-time true, so query always logs the match code, including -1 for an
	 * unknown URI just before it throws.
	 */
	public final static boolean DEBUG = true;
	
	public static final String DB_AUTHORITY = "com.raldero.guardwatcherguardian.observer.db";
	public static final String DB_APP_NAME = "GuardWatcher_Observer";
	public static final String DB_NAME = DB_APP_NAME + ".db";
	public static final String DB_TABLE = DB_APP_NAME + "_table";
	/**
	 * The path of this URI is DB_APP_NAME, which is not registered with mUriMatcher, so query,
	 * insert, update and getType reject it as an unknown URL.
	 */
	public static final Uri DB_CONTENT_URI = Uri.parse("content://" + DB_AUTHORITY + "/" + DB_APP_NAME);
	/**
	 * Raising this number makes openHelper.onUpgrade run on the next open, which drops every table
	 * and recreates them empty.
	 */
	public static final int DB_VERSION = 3;

	//SORT
	public static final String DB_SORT_ASCEND = " asc";
	/**
	 * Both sort suffixes start with a space so they can be appended straight to a column name,
	 * e.g. NoticeColumns.CREATED_TIME + DB_SORT_DESCEND gives "created_time desc" for the sort
	 * argument of query.
	 */
	public static final String DB_SORT_DESCEND = " desc";
	/**
	 * Static, so it holds the row id of the most recent Safezone insert made through any instance
	 * in this process; it stays -1 until such an insert happens.
	 */
	public static long mSAFEZONE_ID = -1;
	
	//TABLE
	public static final String NOTICE_TABLE = "Notice";
	/**
	 * Each table name doubles as the SQL table name and the single path segment of its content
	 * URI.
	 */
	public static final String ERROR_TABLE = "Error";
	public static final String ALARM_TABLE = "Alarm";
	public static final String SAFEZONE_TABLE = "Safezone";

	//CONTENT_URI
	public static final Uri NOTICE_URI = Uri.parse("content://" + DB_AUTHORITY + "/" + NOTICE_TABLE);
	/**
	 * Only these bare table URIs are registered below; a URI with an id appended, such as
	 * ERROR_URI followed by /5, does not match any code.
	 */
	public static final Uri ERROR_URI = Uri.parse("content://" + DB_AUTHORITY + "/" + ERROR_TABLE);
	public static final Uri ALARM_URI = Uri.parse("content://" + DB_AUTHORITY + "/" + ALARM_TABLE);
	public static final Uri SAFEZONE_URI = Uri.parse("content://" + DB_AUTHORITY + "/" + SAFEZONE_TABLE);
		
	//DB_URIMATCHER
	public static final int DB_NOTICE = 10;
	/**
	 * Codes returned by mUriMatcher.match for the four registered paths; any other URI yields
	 * UriMatcher.NO_MATCH, which is -1.
	 */
	public static final int DB_ERROR = 12;
	public static final int DB_ALARM = 14;
	public static final int DB_SAFEZONE = 15;

	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		mUriMatcher.addURI(DB_AUTHORITY, NOTICE_TABLE, DB_NOTICE);
		mUriMatcher.addURI(DB_AUTHORITY, ERROR_TABLE, DB_ERROR);
		mUriMatcher.addURI(DB_AUTHORITY, ALARM_TABLE, DB_ALARM);
		mUriMatcher.addURI(DB_AUTHORITY, SAFEZONE_TABLE, DB_SAFEZONE);
	}
	
	//NoticeColumns
	public static final class NoticeColumns implements BaseColumns {
		/**
		 * Besides these names, each column class inherits _ID from BaseColumns, which the helper's
		 * onCreate makes the autoincrement primary key; INDEX is a separate plain integer column,
		 * not the key.
		 */
		public static final String INDEX = "_index";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String CREATED_TIME = "created_time";
		public static final String UPDATED_TIME = "updated_time";
	}
	/**
	 * Leaves out _ID, so cursors queried with this projection carry only these five columns.
	 */
	public static final String[] NOTICE_PROJECTION = new String[] {
		NoticeColumns.INDEX,
		NoticeColumns.TITLE,
		NoticeColumns.DESCRIPTION,
		NoticeColumns.CREATED_TIME,
		NoticeColumns.UPDATED_TIME
	};
	/**
	 * These positions follow NOTICE_PROJECTION's order, so they are valid column indexes for a
	 * cursor queried with that projection.
	 */
	public static final int NOTICE_PROJECTION_INDEX_INDEX = 0;
	public static final int NOTICE_PROJECTION_TITLE_INDEX = 1;
	public static final int NOTICE_PROJECTION_DESCRIPTION_INDEX = 2;
	public static final int NOTICE_PROJECTION_CREATED_TIME_INDEX = 3;
	public static final int NOTICE_PROJECTION_UPDATED_TIME_INDEX = 4;

	//ErrorColumns
	public static final class ErrorColumns implements BaseColumns {
		public static final String EMAIL = "email";
		public static final String TIME_STAMP = "time_stamp";
		public static final String ERROR_TEXT = "error_text";
	}
	public static final String[] ERROR_PROJECTION = new String[] {
		ErrorColumns.EMAIL,
		ErrorColumns.TIME_STAMP,
		ErrorColumns.ERROR_TEXT
	};
	/**
	 * These positions follow ERROR_PROJECTION's order, which also omits _ID.
	 */
	public static final int ERROR_PROJECTION_EMAIL_INDEX = 0;
	public static final int ERROR_PROJECTION_TIME_STAMP_INDEX = 1;
	public static final int ERROR_PROJECTION_ERROR_TEXT_INDEX = 2;

	//AlarmColumns
	public static final class AlarmColumns implements BaseColumns {
		/**
		 * Every alarm field, hour and minutes included, is declared TEXT in the schema, so SQLite
		 * stores numeric values put here as text.
		 */
		public static final String ALARM_ONOFF = "alarm_onoff";
		public static final String ALARM_TIME = "alarm_time";
		public static final String ALARM_REPEAT = "alarm_repeat";
		public static final String ALARM_CONTENTS = "alarm_contents";
		public static final String ALARM_CONTENTS_CYCLE = "alarm_contents_cycle";
		public static final String ALARM_GUARDIAN_LIST = "alarm_guardian_list";
		public static final String ALARM_TIME_HOUR = "alarm_time_hour";
		public static final String ALARM_TIME_MINUTES = "alarm_time_minutes";
		public static final String ALARM_TIME_APM = "alarm_time_apm";
	}
	public static final String[] ALARM_PROJECTION = new String[] {
		AlarmColumns.ALARM_ONOFF,
		AlarmColumns.ALARM_TIME,
		AlarmColumns.ALARM_REPEAT,
		AlarmColumns.ALARM_CONTENTS,
		AlarmColumns.ALARM_CONTENTS_CYCLE,
		AlarmColumns.ALARM_GUARDIAN_LIST,
		AlarmColumns.ALARM_TIME_HOUR,
		AlarmColumns.ALARM_TIME_MINUTES,
		AlarmColumns.ALARM_TIME_APM,
	};
	public static final int ALARM_PROJECTION_ALARM_INDEX = 0;
	public static final int ALARM_PROJECTION_ALARM_ONOFF_INDEX = 1;
	public static final int ALARM_PROJECTION_ALARM_TIME_INDEX = 2;
	public static final int ALARM_PROJECTION_ALARM_REPEAT_INDEX = 3;
	public static final int ALARM_PROJECTION_ALARM_CONTENTS_INDEX = 4;
	public static final int ALARM_PROJECTION_ALARM_CONTENTS_CYCLE_INDEX = 5;
	public static final int ALARM_PROJECTION_ALARM_GUARDIAN_LIST_INDEX = 6;
	public static final int ALARM_PROJECTION_ALARM_TIME_HOUR_INDEX = 7;
	public static final int ALARM_PROJECTION_ALARM_TIME_MINUTES_INDEX = 8;
	public static final int ALARM_PROJECTION_ALARM_TIME_APM_INDEX = 9;
	
	//SafezoneColumns
	public static final class SafezoneColumns implements BaseColumns {
		public static final String SAFEZONE_ONOFF = "safezone_onoff";
		public static final String SAFEZONE_TITLE = "safezone_title";
		/**
		 * Longitude, latitude and radius are TEXT columns as well, so coordinates are stored as
		 * text rather than as numbers.
		 */
		public static final String SAFEZONE_LONGITUDE = "safezone_longitude";
		public static final String SAFEZONE_LATITUDE = "safezone_latitude";
		public static final String SAFEZONE_RADIUS = "safezone_radius";
		public static final String SAFEZONE_MEMBER_LIST = "safezone_member_list";
		public static final String SAFEZONE_MEMBER_EMAILLIST = "safezone_member_emaillist";
	}
	public static final String[] SAFEZONE_PROJECTION = new String[] {
		SafezoneColumns.SAFEZONE_ONOFF,
		SafezoneColumns.SAFEZONE_TITLE,
		SafezoneColumns.SAFEZONE_LONGITUDE,
		SafezoneColumns.SAFEZONE_LATITUDE,
		SafezoneColumns.SAFEZONE_RADIUS,
		SafezoneColumns.SAFEZONE_MEMBER_LIST,
		SafezoneColumns.SAFEZONE_MEMBER_EMAILLIST
	};
	public static final int SAFEZONE_PROJECTION_SAFEZONE_INDEX = 0;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_ONOFF = 1;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_TITLE = 2;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_LONGITUDE = 3;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_LATITUDE = 4;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_RADIUS = 5;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_MEMBER_LIST = 6;
	public static final int SAFEZONE_PROJECTION_SAFEZONE_MEMBER_EMAILLIST = 7;
	
	/**********************************************************************************************************************/
	//START SQLITE DB SECTION
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Taken from getContext() in onCreate and used for the ContentResolver in every notify call,
	 * so it is null until the provider has been created.
	 */
	private Context mContext;

	/**
	 * Owns the schema: SQLiteOpenHelper calls onCreate when the file named DB_NAME does not yet
	 * exist and onUpgrade when its stored version is below DB_VERSION.
	 */
	private static class openHelper extends SQLiteOpenHelper {
		public openHelper(Context context) {
			super(context, ObserverDB.DB_NAME, null, ObserverDB.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Each table gets an AUTOINCREMENT _ID, so SQLite never reuses the id of a deleted
			// row, and insert can hand these ids back as the appended URI segment.
			db.execSQL("CREATE TABLE " + NOTICE_TABLE + "( " + 
					NoticeColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					NoticeColumns.INDEX + " INTEGER," + 
					NoticeColumns.TITLE + " TEXT," + 
					NoticeColumns.DESCRIPTION + " TEXT," +
					NoticeColumns.CREATED_TIME + " TEXT," +
					NoticeColumns.UPDATED_TIME + " TEXT" +
					");");

			db.execSQL("CREATE TABLE " + ERROR_TABLE + "( " + 
					ErrorColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					ErrorColumns.EMAIL + " TEXT," + 
					ErrorColumns.TIME_STAMP + " TEXT," + 
					ErrorColumns.ERROR_TEXT + " TEXT" +
					");");

			db.execSQL("CREATE TABLE " + ALARM_TABLE + "( " + 
					AlarmColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					AlarmColumns.ALARM_ONOFF + " TEXT," + 
					AlarmColumns.ALARM_TIME + " TEXT," + 
					AlarmColumns.ALARM_REPEAT + " TEXT," +
					AlarmColumns.ALARM_CONTENTS + " TEXT," +
					AlarmColumns.ALARM_CONTENTS_CYCLE + " TEXT," +
					AlarmColumns.ALARM_GUARDIAN_LIST + " TEXT," +
					AlarmColumns.ALARM_TIME_HOUR + " TEXT," +
					AlarmColumns.ALARM_TIME_MINUTES + " TEXT," +
					AlarmColumns.ALARM_TIME_APM + " TEXT" +
					");");

			db.execSQL("CREATE TABLE " + SAFEZONE_TABLE + "( " + 
					SafezoneColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					SafezoneColumns.SAFEZONE_ONOFF + " TEXT," + 
					SafezoneColumns.SAFEZONE_TITLE + " TEXT," + 
					SafezoneColumns.SAFEZONE_LONGITUDE + " TEXT," +
					SafezoneColumns.SAFEZONE_LATITUDE + " TEXT," +
					SafezoneColumns.SAFEZONE_RADIUS + " TEXT," +
					SafezoneColumns.SAFEZONE_MEMBER_LIST + " TEXT," +
					SafezoneColumns.SAFEZONE_MEMBER_EMAILLIST + " TEXT" +
					");");

		}

		/**
		 * Ignores both version numbers: every upgrade path drops all tables, stored rows included,
		 * and recreates the current schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int currentVersion) {
			// DB_TABLE is not created by onCreate; IF EXISTS makes this and the other drops no-ops
			// when a table is absent, so the upgrade does not fail on a missing table.
			db.execSQL("DROP TABLE IF EXISTS " + ObserverDB.DB_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ObserverDB.NOTICE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ObserverDB.ERROR_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ObserverDB.ALARM_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ObserverDB.SAFEZONE_TABLE);
			// Reusing onCreate keeps the rebuilt schema identical to a fresh install.
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		mOpenHelper = new openHelper(mContext);
		// Opening a writable database here forces the helper's onCreate or onUpgrade to run at
		// provider start rather than on the first query; the boolean reports whether that open
		// produced a database.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		return (db == null) ? false : true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sort) {

		// The builder only gets its table set; selection, arguments and sort order from the caller
		// pass through unchanged, and grouping and having are always null.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		int match = mUriMatcher.match(url);

		if (DEBUG) {
			LogMessage("query " + match);
		}

		switch (match) {
		case DB_NOTICE:
			qb.setTables(NOTICE_TABLE);
			break;
		case DB_ERROR:
			qb.setTables(ERROR_TABLE);
			break;
		case DB_ALARM:
			qb.setTables(ALARM_TABLE);
			break;
		case DB_SAFEZONE:
			qb.setTables(SAFEZONE_TABLE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// A null projectionIn returns every column including _ID; a null sort leaves the order to
		// SQLite.
		Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);
		if (ret != null) {
			// Registering the request URI lets notifyChange from insert, update and delete reach
			// this cursor; insert notifies the URI with the row id appended, which still arrives
			// because observers of a cursor's notification URI also hear its descendants.
			ret.setNotificationUri(mContext.getContentResolver(), url);
		}
		return ret;

	}

	@Override
	public String getType(Uri url) {

		int match = mUriMatcher.match(url);
		switch (match) {
		case DB_NOTICE:
		case DB_ERROR:
		case DB_ALARM:
		case DB_SAFEZONE:
			// All four tables report the same directory type, which is built from the authority.
			return "vnd.android.cursor.dir/" + DB_AUTHORITY;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		int match = mUriMatcher.match(url);
		long rowID = 0;
		ContentValues values;

		if (initialValues != null) {
			// Copying into a new ContentValues leaves the caller's object untouched; a null
			// argument becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		Uri ret = null;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (match) {
		case DB_NOTICE:
			// With a null column hack, an empty values set cannot form a valid insert, so
			// db.insert returns -1 and the check below throws SQLException.
			rowID = db.insert(NOTICE_TABLE, null, values);
			break;
		case DB_ERROR:
			rowID = db.insert(ERROR_TABLE, null, values);
			break;
		case DB_ALARM:
			rowID = db.insert(ALARM_TABLE, null, values);
			break;
		case DB_SAFEZONE:
			rowID = db.insert(SAFEZONE_TABLE, null, values);
			// This runs before the rowID check, so mSAFEZONE_ID is overwritten by this attempt's
			// result, -1 if the insert failed.
			setRecentSafeZoneSave_Id(rowID);
			LogMessage("SAFEZONE insert, rowID[" + rowID + "]");
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// SQLiteDatabase.insert returns -1 on failure, and any negative id is turned into an
		// SQLException for the caller.
		if (rowID < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}

		// Example: a successful Notice insert with rowID 7 returns, and notifies observers of,
		// NOTICE_URI followed by /7.
		ret = ContentUris.withAppendedId(url, rowID);
		mContext.getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		int match = mUriMatcher.match(url);

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (match) {
		case DB_NOTICE:
			// A null where updates every row of the table; the returned count is the number of
			// rows changed.
			count = db.update(NOTICE_TABLE, values, where, whereArgs);
			break;
		case DB_ERROR:
			count = db.update(ERROR_TABLE, values, where, whereArgs);
			break;
		case DB_ALARM:
			count = db.update(ALARM_TABLE, values, where, whereArgs);
			break;
		case DB_SAFEZONE:
			count = db.update(SAFEZONE_TABLE, values, where, whereArgs);
			break;
		default:
			// Unknown URIs throw UnsupportedOperationException here, while query, getType and
			// insert throw IllegalArgumentException.
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		// Notifies even when count is 0, so observers may reload when nothing changed.
		mContext.getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int match = mUriMatcher.match(url);
		int count = 0;
		String table = "";
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (match) {
		case DB_NOTICE:
			table = NOTICE_TABLE;
			break;
		case DB_ERROR:
			table = ERROR_TABLE;
			break;
		case DB_ALARM:
			table = ALARM_TABLE;
			break;
		case DB_SAFEZONE:
			table = SAFEZONE_TABLE;
			break;
		}

		// A null where deletes every row of the chosen table.
		count = db.delete(table, where, whereArgs);

		mContext.getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * All logging in this provider goes through this wrapper, so every message carries TAG.
	 */
	private void LogMessage(String message) {
		Log.d(TAG, message);
	}
	
	/**
	 * An instance method writing a static field, so the last Safezone insert through any instance
	 * determines the value read from mSAFEZONE_ID.
	 */
	private void setRecentSafeZoneSave_Id(long saveId) {
		this.mSAFEZONE_ID = saveId;
	}
}
