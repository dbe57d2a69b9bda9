/*
 * Serves timer rows from a single SQLite table through a content provider. A static UriMatcher
 * maps the collection URI and the single-row URI to two codes, and each operation branches on that
 * code. The single-row form takes the row id from the second path segment. A private
 * SQLiteOpenHelper, created in onCreate, owns the database, creates the table and seeds six
 * default timers when the database is first created. Every write path calls notifyChange, and
 * query registers its cursor on the requested URI, so observers of those URIs learn of changes.
 */
package com.privaren.scenetimer;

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
import android.text.TextUtils;

import com.privaren.volume.util.Timers;

//------------------------------------
// TimerProvider
//------------------------------------
public class TimerProvider extends ContentProvider {

    // constants..........................................................................
    private static final String LOG_TAG = "SceneProvider";

    /**
     * Match code for the collection URI: query and delete accept it, insert requires it, and
     * update rejects it.
     */
    private static final int URI_CODE_DEFAULT = 1;
    /**
     * Match code for the single-row URI, whose second path segment is the row id: query, update
     * and delete accept it, and insert rejects it.
     */
    private static final int URI_CODE_ID = 2;

    // member variables...................................................................
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Created in onCreate and shared by every operation; the helper opens the database lazily, on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper mOpenHelper;

    // constructors.......................................................................
    static {
        // Registered once at class load, so every provider instance shares these two patterns; any
        // other URI yields NO_MATCH, which every operation rejects with an exception.
        sURLMatcher.addURI(Timers.TimerColumns.URI_AUTHORITY, Timers.TimerColumns.URI_PATH_DEFAULT, URI_CODE_DEFAULT);
        sURLMatcher.addURI(Timers.TimerColumns.URI_AUTHORITY, Timers.TimerColumns.URI_PATH_ID, URI_CODE_ID);

    }

    // public methods.....................................................................
    @Override
    public boolean onCreate() {
        // Only constructs the helper, so no database file is opened or created while the provider
        // starts.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    //------------------------------------

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int match = sURLMatcher.match(url);
        switch (match) {
            case URI_CODE_DEFAULT:
                qb.setTables(Timers.TimerColumns.TABLE_NAME);

                break;

            case URI_CODE_ID:
                qb.setTables(Timers.TimerColumns.TABLE_NAME);
                // The id restriction goes through appendWhere, which the builder joins to the
                // caller's selection with AND; a second path segment of 5 with selection enabled=1
                // reads rows where _id=5 and enabled=1.
                qb.appendWhere("_id=");
                qb.appendWhere(url.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy and having are always null, and the caller's sort order is passed through
        // unchanged.
        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null,
                null, sort);

        if (ret != null) {
            // Registers the cursor on the requested URI so the notifyChange calls in the write
            // methods reach its observers.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    //------------------------------------

    @Override
    public String getType(Uri url) {
        // The collection URI gets a dir MIME type and the single-row URI an item type; anything
        // else throws.
        int match = sURLMatcher.match(url);
        switch (match) {
            case URI_CODE_DEFAULT:
                return "vnd.android.cursor.dir/scenes";
            case URI_CODE_ID:
                return "vnd.android.cursor.item/scenes";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    //------------------------------------

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = sURLMatcher.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (match) {
            // Only single-row updates are supported; the caller's where and whereArgs are ignored
            // and the row is chosen by id alone.
            case URI_CODE_ID:
                String segment = url.getPathSegments().get(1);
                // Parsing to long makes a non-numeric segment fail with NumberFormatException
                // before any SQL runs, and the id then goes into the clause as a number.
                long rowId = Long.parseLong(segment);
                count = db.update(Timers.TimerColumns.TABLE_NAME, values, "_id=" + rowId, null);

                // Observers are notified even when no row matched and count is 0.
                getContext().getContentResolver().notifyChange(url, null);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        return count;

    }

    //------------------------------------

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Rows can only be added through the collection URI; a single-row URI is refused.
        if (sURLMatcher.match(url) != URI_CODE_DEFAULT) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        ContentValues values;
        if (initialValues != null) {
            // Works on a copy so that adjustValues leaves the caller's ContentValues alone; a null
            // argument becomes an empty set.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        Timers.adjustValues(values);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // COL_NAME is the null-column hack, which lets SQLite insert a row even when values ends
        // up empty.
        long rowId = db.insert(Timers.TimerColumns.TABLE_NAME, Timers.TimerColumns.COL_NAME, values);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a negative id is
        // turned into an SQLException here.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }
        // The returned URI is CONTENT_URI with the new id appended, so id 7 gives CONTENT_URI/7,
        // and that row URI is the one notified.
        Uri newUrl = ContentUris.withAppendedId(Timers.TimerColumns.CONTENT_URI, rowId);

        getContext().getContentResolver().notifyChange(newUrl, null);
        return newUrl;

    }

    //------------------------------------

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sURLMatcher.match(url)) {
            case URI_CODE_DEFAULT:
                // On the collection URI the caller's where is used as given, and a null where
                // deletes every row in the table.
                count = db.delete(Timers.TimerColumns.TABLE_NAME, where, whereArgs);
                break;
            case URI_CODE_ID:
                String segment = url.getPathSegments().get(1);
                // The parsed value is discarded; the call only makes a non-numeric segment throw
                // NumberFormatException before the segment is pasted into the SQL.
                Long.parseLong(segment);
                // The caller's clause is wrapped in parentheses so an OR inside it cannot widen
                // the match; segment 7 with where enabled=1 becomes _id=7 AND (enabled=1).
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND ("
                            + where + ")";
                }
                count = db.delete(Timers.TimerColumns.TABLE_NAME, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        // Notifies the URI that was passed in, even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;

    }

    // inner classes......................................................................
    private static class DatabaseHelper extends SQLiteOpenHelper {
        // constants..........................................................................
        private static final String LOG_TAG = "SceneProvider";
        private static final String DATABASE_NAME = "sceneinfo.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with the
         * older number.
         */
        private static final int DATABASE_VERSION = 1;

        // member variable....................................................................
        Context mContext = null;

        // constructor........................................................................
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        // public methods.....................................................................
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database is first created; the table must exist before the
            // default rows are inserted.
            _createTable(db);
            _insertDefaultTimers(db);
        }

        /**
         * On an upgrade the scenes table is dropped and rebuilt, so every existing row is replaced
         * by the six defaults.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            String strSQL = "DROP TABLE IF EXISTS scenes";
            db.execSQL(strSQL);
            _createTable(db);
            _insertDefaultTimers(db);
        }

        // protected methods..................................................................
        protected void _createTable(SQLiteDatabase db) {
            // The table name here is the literal scenes, while the provider methods use
            // TimerColumns.TABLE_NAME, so the two must name the same table.
            db.execSQL("CREATE TABLE scenes (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "scene_id INTEGER, " +
                    "hour INTEGER, " +
                    "minutes INTEGER, " +
                    "daysofweek INTEGER, " +
                    "enabled INTEGER, " +
                    "rev_str1 TEXT, " +
                    "rev_str2 TEXT, " +
                    "rev_str3 TEXT, " +
                    "rev_int1 INTEGER, " +
                    "rev_int2 INTEGER, " +
                    "rev_int3 INTEGER " +
                    ");");
        }

        protected void _insertDefaultTimers(SQLiteDatabase db) {
            // sceneID is pre-incremented from the fourth row on, so the first three defaults use
            // scene 1 and the last three use scenes 2, 3 and 4.
            int sceneID = 1;
            Timers.TimerInfo ti = Timers.createTimerInfo(mContext.getString(R.string.tm_week_morning), sceneID, 8, 0,
                    31, false, true);
            // Each row is written as a complete SQL statement built by the TimerInfo; the names
            // come from string resources through mContext, so they follow the locale active when
            // the database is created.
            db.execSQL(ti.toSqlInsertString());
            ti = Timers.createTimerInfo(mContext.getString(R.string.tm_week_evening), sceneID, 14, 0,
                    31, false, true);
            db.execSQL(ti.toSqlInsertString());

            ti = Timers.createTimerInfo(mContext.getString(R.string.tm_weekend_day), sceneID, 8, 0,
                    96, false, true);
            db.execSQL(ti.toSqlInsertString());

            ti = Timers.createTimerInfo(mContext.getString(R.string.tm_week_home), ++sceneID, 18, 0,
                    31, false, true);
            db.execSQL(ti.toSqlInsertString());

            ti = Timers.createTimerInfo(mContext.getString(R.string.tm_sleep), ++sceneID, 22, 0,
                    127, false, true);
            db.execSQL(ti.toSqlInsertString());

            ti = Timers.createTimerInfo(mContext.getString(R.string.tm_week_noon), ++sceneID, 12, 0,
                    31, false, true);
            db.execSQL(ti.toSqlInsertString());
        }
    }

}
