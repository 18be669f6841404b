/*
 * Static helpers that send queries, inserts, updates and deletes for GuardianDB through the
 * caller's ContentResolver. They hold no state, and each one gets the resolver from the given
 * Context. Apart from the query, none of them return the provider's result.
 */
package com.raldero.guardwatcherguardian.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.raldero.guardwatcherguardian.util.Log;

public class GuardianDBManager 
{
	public static final String TAG = "GuardianDBManager";
	public static final boolean DEBUG = true;

    /**
     * Passes its arguments straight to ContentResolver.query and returns its cursor. The cursor
     * can be null, and the caller must close it.
     */
    public static Cursor dbCurosr(Context context, Uri Muri, String [] projection,
            String selection,String [] where, String shorOrder)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Muri,
                projection,         // 칼럼이름 넣어주기.  null하면 전체다 가져옴
                selection,
                where,           // 셀렉션에 들어가는 조건 스트링
                shorOrder
                );
        return cursor;
    }

    public static void dbInsert(Context context ,ContentValues values )
    {
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(GuardianDB.DB_CONTENT_URI, values);
    }
    
    /**
     * Inserts into whichever table the URI names, such as GuardianDB.NOTICE_URI. The URI of the
     * new row is not returned.
     */
    public static void dbInsert(Context context ,ContentValues values, Uri uri )
    {
    	ContentResolver resolver = context.getContentResolver();
        resolver.insert(uri, values);
    }

    public static void dbUpdate(Context context ,String CID,ContentValues values )
    {
        ContentResolver resolver = context.getContentResolver();
        resolver.update(Uri.withAppendedPath(GuardianDB.DB_CONTENT_URI,
                "/"+CID), values, null, null); 
    }
    /**
     * Runs a conditional update on the given URI. The count of changed rows is not returned.
     */
    public static void dbUpdate(Context context ,Uri uri,ContentValues values, String where, String[] whereArgs)
    {
        ContentResolver resolver = context.getContentResolver();
        resolver.update(uri, values, where, whereArgs); 
    }

    public static void dbDelete(Context context ,String RID)
    {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(Uri.withAppendedPath(GuardianDB.DB_CONTENT_URI,
                "/"+RID), null, null); 
    }
    
    /**
     * Deletes the rows meeting where/whereArgs on the given URI. A null where clears the whole
     * table.
     */
    public static void dbDelete(Context context ,Uri uri, String where, String[] whereArgs)
    {
    	ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, where, whereArgs);
    }
    public static void dbDeleteAll(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(GuardianDB.DB_CONTENT_URI, null, null); 
    }

    private static void LogMessage(String string) {
    	if(DEBUG)Log.d(TAG, string);
    		
	}
}
