/*
 * Serves a SQLite database of four tables (Notice, Gcm, Error, Member) through an Android content
 * provider. Every query, insert, update and delete passes its URI through the static UriMatcher to
 * get a table code, turns that code into a table name, and runs the operation on the database held
 * by the openHelper that onCreate builds. The framework calls onCreate before the other methods,
 * and they rely on mOpenHelper and mContext being set by then. Insert, update and delete each call
 * notifyChange, and query cursors get a notification URI. The projection arrays and index
 * constants let callers read cursor columns by position.
 */
package com.raldero.guardwatcherguardian.database;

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

public class GuardianDB extends ContentProvider {
	/**
	 * Stays null until onCreate runs; all database access goes through this helper.
	 */
	private SQLiteOpenHelper mOpenHelper = null;
    public static final String DB_NAME ="GuardWatcher_Guardian.db";
    public static final String DB_TABLE ="GuardWatcher_Guardian_table";
    public static final String DB_SORT_ASCEND = " asc";
    public static final String DB_SORT_DESCEND =" desc";
    
    public static final String DB_APP_NAME ="GuardWatcher_Guardian";
    
    public static final boolean DEBUG = true;
    
    public static final String NOTICE_TABLE ="Notice";
    public static final String GCM_TABLE ="Gcm";
    public static final String ERROR_TABLE ="Error";
    public static final String MEMBER_TABLE ="Member";
    
    public static final String TAG = "GuardianDB";
    
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which drops and
     * recreates every table.
     */
    public static final int DB_VERSION = 2;
    public static final int DB_NOTICE= 10;
    public static final int DB_GCM= 11;
    public static final int DB_ERROR= 12;
    public static final int DB_MEMBER= 13;
    
    public static final String DB_AUTHORITY="com.raldero.guardwatcherguardian.guardian.db";
    public static final Uri DB_CONTENT_URI =Uri.parse("content://" + DB_AUTHORITY + "/" + DB_APP_NAME );
    public static final Uri NOTICE_URI =Uri.parse("content://" + DB_AUTHORITY + "/" + NOTICE_TABLE );
    public static final Uri GCM_URI =Uri.parse("content://" + DB_AUTHORITY + "/" + GCM_TABLE );
    public static final Uri ERROR_URI =Uri.parse("content://" + DB_AUTHORITY + "/" + ERROR_TABLE );
    public static final Uri MEMBER_URI =Uri.parse("content://" + DB_AUTHORITY + "/" + MEMBER_TABLE );
    private Context mContext;
    
  /**
   * The order of this array defines the NOTICE_PROJECTION_*_INDEX constants below, so a change to
   * one must be matched in the other.
   */
  public static final String[] NOTICE_PROJECTION =	{
      NoticeColumns.INDEX,
      NoticeColumns.TITLE,
      NoticeColumns.DESCRIPTION,
      NoticeColumns.CREATED_TIME,
      NoticeColumns.UPDATED_TIME,
  };
  
  /**
   * Column positions in a cursor queried with NOTICE_PROJECTION, not positions in the table
   * itself.
   */
  public static final int NOTICE_PROJECTION_INDEX_INDEX = 0;
  public static final int NOTICE_PROJECTION_TITLE_INDEX = 1;
  public static final int NOTICE_PROJECTION_DESCRIPTION_INDEX = 2;
  public static final int NOTICE_PROJECTION_CREATED_TIME_INDEX = 3;
  public static final int NOTICE_PROJECTION_UPDATED_TIME_INDEX = 4;

  /**
   * Column names for the Notice table. BaseColumns adds _ID, which the table creates as its
   * autoincrement key.
   */
  public static final class NoticeColumns implements BaseColumns {
      public static final String INDEX = "_index";
      public static final String TITLE = "title";
      public static final String DESCRIPTION = "description";
      public static final String CREATED_TIME = "created_time";
      public static final String UPDATED_TIME = "updated_time";
  }
  
  
  /**
   * The constants below give each column's position in this array.
   */
  public static final String[] GCM_PROJECTION = {
      GcmColumns.OBSERVER,
      GcmColumns.VIDEO_LIST,
      GcmColumns.AUDIO_LIST,
      GcmColumns.PICTURE_LIST,
      GcmColumns.LOCATION_LIST,
      GcmColumns.RECENT_LIST,
      GcmColumns.LAST_VIEW_LIST,
  };
  public static final int GCM_PROJECTION_OBSERVER_INDEX = 0;
  public static final int GCM_PROJECTION_VIDEO_LIST_INDEX = 1;
  public static final int GCM_PROJECTION_AUDIO_LIST_INDEX = 2;
  public static final int GCM_PROJECTION_PICTURE_LIST_INDEX = 3;
  public static final int GCM_PROJECTION_LOCATION_LIST_INDEX = 4;
  public static final int GCM_PROJECTION_RECENT_LIST_INDEX = 5;
  public static final int GCM_PROJECTION_LAST_VIEW_LIST_INDEX = 6;

  public static final class GcmColumns implements BaseColumns {
      public static final String OBSERVER = "observer";
      public static final String VIDEO_LIST = "video_list";
      public static final String AUDIO_LIST = "audio_list";
      public static final String PICTURE_LIST = "picture_list";
      public static final String LOCATION_LIST = "location_list";
      public static final String RECENT_LIST = "recent_list";
      public static final String LAST_VIEW_LIST = "last_view_list";
  }

  /**
   * The constants below give each column's position in this array.
   */
  public static final String[] ERROR_PROJECTION =	{
      ErrorColumns.EMAIL,
      ErrorColumns.TIME_STAMP,
      ErrorColumns.ERROR_TEXT,
  };

  public static final int ERROR_PROJECTION_EMAIL_INDEX = 0;
  public static final int ERROR_PROJECTION_TIME_STAMP_INDEX = 1;
  public static final int ERROR_PROJECTION_ERROR_TEXT_INDEX = 2;

  public static final class ErrorColumns implements BaseColumns {
      public static final String EMAIL = "email";
      public static final String TIME_STAMP = "time_stamp";
      public static final String ERROR_TEXT = "error_text";
  }
  /**
   * The constants below are listed out of order, but their values still match the array: email 0,
   * time stamp 1, recent location 2, and so on up to accuracy 7.
   */
  public static final String[] MEMBER_PROJECTION = {
      MemberColumns.EMAIL,
      MemberColumns.TIME_STAMP,
      MemberColumns.RECENT_LOCATION,
      MemberColumns.PROFILE_PICTURE,
      MemberColumns.PROFILE_PICTURE_NAME,
      MemberColumns.POPULATION_RATE,
      MemberColumns.LOCATION_ADDRESS,
      MemberColumns.ACCURACY,
  };
  public static final int MEMBER_PROJECTION_EMAIL_INDEX = 0;
  public static final int MEMBER_PROJECTION_RECENT_LOATION = 2;
  public static final int MEMBER_PROJECTION_TIME_STAMP_INDEX = 1;
  public static final int MEMBER_PROJECTION_PROFILE_PICTURE = 3;
  public static final int MEMBER_PROJECTION_PROFILE_PICTURE_NAME = 4;
  public static final int MEMBER_PROJECTION_POPULATION_RATE = 5;
  public static final int MEMBER_PROJECTION_LOCATION_ADDRESS = 6;
  public static final int MEMBER_PROJECTION_ACCURACY = 7;

  public static final class MemberColumns implements BaseColumns {
      public static final String EMAIL = "email";
      public static final String TIME_STAMP = "time_stamp";
      public static final String RECENT_LOCATION = "recent_location";
      public static final String PROFILE_PICTURE = "profile_picture";
      public static final String PROFILE_PICTURE_NAME = "profile_picture_name";
      public static final String POPULATION_RATE = "population_rate";
      public static final String LOCATION_ADDRESS = "location_address";
      /**
       * The Member table is created with recent_location before time_stamp. The constants above
       * therefore hold only for cursors queried with MEMBER_PROJECTION.
       */
      public static final String ACCURACY = "accuracy";
  }
  
    /**
     * Only the bare table paths are added here. A URI with an extra segment, such as an appended
     * row id, matches none of them and yields NO_MATCH.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static
    {
    	mUriMatcher.addURI(DB_AUTHORITY, NOTICE_TABLE, DB_NOTICE);
    	mUriMatcher.addURI(DB_AUTHORITY, GCM_TABLE, DB_GCM);
    	mUriMatcher.addURI(DB_AUTHORITY, ERROR_TABLE, DB_ERROR);
    	mUriMatcher.addURI(DB_AUTHORITY, MEMBER_TABLE, DB_MEMBER);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        // getWritableDatabase opens the file, or creates it through openHelper.onCreate the first
        // time. The provider reports success only if a database came back.
        mOpenHelper = new openHelper(mContext);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        return (db == null)?false:true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int table_type = mUriMatcher.match(url);
        LogMessage("query "+table_type);
        switch (table_type) {
        case DB_NOTICE:
        	qb.setTables(NOTICE_TABLE);
        	break;
        case DB_GCM:
        	qb.setTables(GCM_TABLE);
        	break;
        case DB_ERROR:
        	qb.setTables(ERROR_TABLE);
        	break;
        case DB_MEMBER:
        	qb.setTables(MEMBER_TABLE);
        	break;
        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sort);

        // Registering the request URI lets the cursor be told when notifyChange is later called
        // for that URI.
        if (ret != null) {
            ret.setNotificationUri(mContext.getContentResolver(), url);
        }
        return ret;
    }

    @Override
    public String getType(Uri url)
    {
    	int table_type = mUriMatcher.match(url);
   
    	switch (table_type) {
            case DB_NOTICE:
            case DB_GCM:
            case DB_ERROR:
            case DB_MEMBER:
                return "vnd.android.cursor.dir/" + DB_AUTHORITY;

            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues)
    {
    	int table_type = mUriMatcher.match(url);
        long rowID = 0;
        ContentValues values;
        // Copies the caller's values, or uses an empty set when none are given, so a null argument
        // still reaches db.insert.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch(table_type)
        {
	        case DB_NOTICE:
	        	rowID = db.insert(NOTICE_TABLE, null, values);
	        	break;
	        case DB_GCM:
	        	rowID = db.insert(GCM_TABLE, null, values);
	        	break;
	        case DB_ERROR:
	        	rowID = db.insert(ERROR_TABLE, null, values);
	        	break;
	        case DB_MEMBER:
	        	rowID = db.insert(MEMBER_TABLE, null, values);
	        	break;
	        default:
	            throw new IllegalArgumentException("Unknown URL " + url);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that case is turned
        // into an SQLException.
        if (rowID < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        Uri newUri = ContentUris.withAppendedId(url, rowID);
        // Observers are notified with the new row's URI, not the bare table URI.
        mContext.getContentResolver().notifyChange(newUri, null);

        return newUri;
    }

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs ) 
	{
		int count;
		int table_type = mUriMatcher.match(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		 switch (table_type) {
		 	case DB_NOTICE:
		 		count = db.update(NOTICE_TABLE, values, where, whereArgs);
		 		break;
		     case DB_GCM:
		    	 count = db.update(GCM_TABLE, values, where, whereArgs);
		     	break;
		     case DB_ERROR:
		    	 count = db.update(ERROR_TABLE, values, where, whereArgs);
		     	break;
		     case DB_MEMBER:
		    	 count = db.update(MEMBER_TABLE, values, where, whereArgs);
		     	break;
		     	
		     	
		     default:
		         throw new UnsupportedOperationException("Cannot update URL: " + uri);
		 }
			 
		 mContext.getContentResolver().notifyChange(uri, null);
		 return count;
	}

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String TableName= "";
        int table_type = mUriMatcher.match(url);
        switch (table_type) {
        case DB_NOTICE:
        	TableName = NOTICE_TABLE;
        	break;
        case DB_GCM:
        	TableName = GCM_TABLE;
        	break;
        case DB_ERROR:
        	TableName = ERROR_TABLE;
        	break;
        case DB_MEMBER:
        	TableName = MEMBER_TABLE;
        	break;
        
        default:
        	break;
        }
        count = db.delete(TableName, where, whereArgs);

        mContext.getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Creates the schema on first open and rebuilds it on a version change. The table names in the
     * SQL are literals and must stay equal to the *_TABLE constants.
     */
    private static class openHelper extends SQLiteOpenHelper {
        public openHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
           	db.execSQL("CREATE TABLE " + "Notice" + "( "
	 				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	 				+ "_index INTEGER," 
	 				+ "title TEXT," 
	 				+ "description TEXT,"
	 				+ NoticeColumns.CREATED_TIME + " TEXT," 
	 				+ NoticeColumns.UPDATED_TIME + " TEXT"
	 				+ ");");
            // The four list counters are NOT NULL with default 0, so an insert that leaves them
            // out stores 0.
            db.execSQL("CREATE TABLE " + "Gcm" + "( "
	 				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	 				+ GcmColumns.OBSERVER + " TEXT," 
	 				+ GcmColumns.VIDEO_LIST + " INTEGER NOT NULL DEFAULT 0,"
	 				+ GcmColumns.AUDIO_LIST + " INTEGER NOT NULL DEFAULT 0," 
	 				+ GcmColumns.PICTURE_LIST + " INTEGER NOT NULL DEFAULT 0," 
	 				+ GcmColumns.LOCATION_LIST + " INTEGER NOT NULL DEFAULT 0,"
	 				+ GcmColumns.RECENT_LIST + " TEXT," 
	 				+ GcmColumns.LAST_VIEW_LIST + " TEXT"
	 				+ ");");
            db.execSQL("CREATE TABLE " + "Error" + "( "
	 				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	 				+ ErrorColumns.EMAIL + " TEXT," 
	 				+ ErrorColumns.TIME_STAMP + " TEXT,"
	 				+ ErrorColumns.ERROR_TEXT + " TEXT"
	 				+ ");");
            // The profile picture is stored as a BLOB. population_rate defaults to 0 when an
            // insert leaves it out.
            db.execSQL("CREATE TABLE " + "Member" + "( "
	 				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	 				+ MemberColumns.EMAIL + " TEXT," 
	 				+ MemberColumns.RECENT_LOCATION + " TEXT,"
	 				+ MemberColumns.TIME_STAMP + " TEXT," 
	 				+ MemberColumns.PROFILE_PICTURE + " BLOB,"
	 				+ MemberColumns.PROFILE_PICTURE_NAME + " TEXT," 
	 				+ MemberColumns.POPULATION_RATE + " INTEGER NOT NULL DEFAULT 0,"
	 				+ MemberColumns.LOCATION_ADDRESS + " TEXT," 
	 				+ MemberColumns.ACCURACY + " TEXT"
	 				+ ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        	db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);
        	db.execSQL("DROP TABLE IF EXISTS "+NOTICE_TABLE);
        	db.execSQL("DROP TABLE IF EXISTS "+GCM_TABLE);
        	db.execSQL("DROP TABLE IF EXISTS "+ERROR_TABLE);
        	db.execSQL("DROP TABLE IF EXISTS "+MEMBER_TABLE);
            onCreate(db);
        }
    }

    /**
     * Logs only while DEBUG is true, which it is as declared.
     */
    private void LogMessage(String string) {
    	if(DEBUG)Log.d(TAG, string);
    		
	}

}
