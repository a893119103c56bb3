/*
 * ContentProvider over one SQLite table, opened lazily through the helper. The URI matcher
 * separates the whole-table URI from a single-row URI. where and args turn a single-row URI into
 * an "_id=?" condition plus its argument, ahead of any caller selection. query, update and delete
 * share those helpers. insert only accepts the table URI. Every write notifies the content
 * resolver, and query cursors are registered for those notifications.
 */
package com.cn.daming.deskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores the alarms in the table "alarms" of alarms.db: content://AUTHORITY/alarm for all of them,
 * content://AUTHORITY/alarm/ID for one.
 */
public class AlarmProvider extends ContentProvider {
    public static final String AUTHORITY = "com.jaldelix.bbt.deskclock";
    private static final String TABLE = "alarms";
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI(AUTHORITY, "alarm", ALARMS);
        // "#" matches only a numeric last segment, so "alarm/abc" is rejected as unknown.
        sURLMatcher.addURI(AUTHORITY, "alarm/#", ALARMS_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + Alarm.Columns._ID + " INTEGER PRIMARY KEY, "
                    + Alarm.Columns.HOUR + " INTEGER, " + Alarm.Columns.MINUTES + " INTEGER, "
                    + Alarm.Columns.DAYS_OF_WEEK + " INTEGER, " + Alarm.Columns.ENABLED + " INTEGER, "
                    + Alarm.Columns.VIBRATE + " INTEGER, " + Alarm.Columns.MESSAGE + " TEXT, "
                    + Alarm.Columns.ALERT + " TEXT, " + Alarm.Columns.PID + " INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /** The selection narrowed to the row of an alarm/ID uri. */
    private static String where(Uri url, String selection) {
        switch (sURLMatcher.match(url)) {
        case ALARMS:
            return selection;
        case ALARMS_ID:
            String byId = Alarm.Columns._ID + "=?";
            // For "alarm/5" with selection "enabled=1", this gives "_id=? AND (enabled=1)". The
            // parentheses keep an OR inside the caller's selection from escaping the id check.
            return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
        default:
            // Both query, update and delete reach this, so any unmatched URI throws before
            // touching the database.
            throw new IllegalArgumentException("Unknown URL " + url);
        }
    }

    /** The selection arguments, led by the id of an alarm/ID uri. */
    private static String[] args(Uri url, String[] selectionArgs) {
        if (sURLMatcher.match(url) != ALARMS_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[count + 1];
        // The id goes first because "_id=?" is the first placeholder. For "alarm/5" and args
        // {"1"}, the result is {"5", "1"}.
        all[0] = String.valueOf(ContentUris.parseId(url));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, count);
        }
        return all;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(url, selection),
                args(url, selectionArgs), null, null, sort);
        // Cursors watch the queried URI, so notifyChange from a later write lets observers
        // refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), url);
        return cursor;
    }

    @Override
    public String getType(Uri url) {
        return sURLMatcher.match(url) == ALARMS_ID ? "vnd.android.cursor.item/alarms" : "vnd.android.cursor.dir/alarms";
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        if (sURLMatcher.match(url) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        // MESSAGE is the null-column hack. Empty ContentValues still insert a row with message set
        // to null.
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, Alarm.Columns.MESSAGE, values);
        if (rowId < 0) {
            throw new IllegalStateException("Failed to insert row into " + url);
        }
        // The returned URI is the single-row form, which where and args can address later.
        Uri newUrl = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(newUrl, null);
        return newUrl;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        // A single-row URI restricts the update to that id, even when the caller passes its own
        // where clause.
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(url, where), args(url, whereArgs));
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(url, where), args(url, whereArgs));
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
