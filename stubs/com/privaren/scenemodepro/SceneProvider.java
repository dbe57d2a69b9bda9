/*
 * Backs the scene URIs with one SQLite table, created at version 1 when the database is first
 * made, and routes each call through _match, which throws IllegalArgumentException for a URI the
 * matcher does not know. For an item URI, query adds an _ID filter from the last path segment to
 * any caller selection, and update uses only that filter. Insert takes only the collection URI,
 * delete always throws, and each write notifies the resolver.
 */
package com.privaren.scenemodepro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.privaren.volume.util.Scenes;
import com.privaren.volume.util.Scenes.SceneColumns;

/**
 * Stand-in for the scene-mode app's scene store (content://com.privaren.scenemodepro/scene): the
 * scenes table on SQLite, queried whole or as scene/<id>, inserted into and updated by id. The
 * host installs it; the app's manifest does not name it.
 */
public class SceneProvider extends ContentProvider {
	private static final int URI_CODE_DEFAULT = 1;
	private static final int URI_CODE_ID = 2;
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURLMatcher.addURI(SceneColumns.URI_AUTHORITY, SceneColumns.URI_PATH_DEFAULT, URI_CODE_DEFAULT);
		sURLMatcher.addURI(SceneColumns.URI_AUTHORITY, SceneColumns.URI_PATH_ID, URI_CODE_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "scenes.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + SceneColumns.TABLE_NAME + " ("
						+ SceneColumns._ID + " INTEGER PRIMARY KEY, "
						+ SceneColumns.COL_NAME + " TEXT, "
						+ SceneColumns.COL_RING_MODE + " INTEGER, "
						+ SceneColumns.COL_ALARM_VOLUME + " INTEGER, "
						+ SceneColumns.COL_MUSIC_VOLUME + " INTEGER, "
						+ SceneColumns.COL_NOTIFY_VOLUME + " INTEGER, "
						+ SceneColumns.COL_RING_VOLUME + " INTEGER, "
						+ SceneColumns.COL_SYSTEM_VOLUME + " INTEGER, "
						+ SceneColumns.COL_VOICEC_VOLUME + " INTEGER, "
						+ SceneColumns.COL_VIBRATE + " INTEGER DEFAULT 0, "
						+ SceneColumns.COL_RINGER_TONE + " TEXT DEFAULT '', "
						+ SceneColumns.COL_NOTIFY_TONE + " TEXT DEFAULT '', "
						+ SceneColumns.COL_REV_STR1 + " TEXT DEFAULT '', "
						+ SceneColumns.COL_REV_STR2 + " TEXT DEFAULT '', "
						+ SceneColumns.COL_REV_STR3 + " TEXT DEFAULT '', "
						+ SceneColumns.COL_REV_INT1 + " INTEGER DEFAULT 0, "
						+ SceneColumns.COL_REV_INT2 + " INTEGER DEFAULT 0, "
						+ SceneColumns.COL_REV_INT3 + " INTEGER DEFAULT 0);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (URI_CODE_ID == _match(uri)) {
			selection = DatabaseUtils.concatenateWhere(selection, SceneColumns._ID + "=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(
					selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		Cursor cursor = mOpenHelper.getReadableDatabase().query(SceneColumns.TABLE_NAME, projection,
				selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (URI_CODE_DEFAULT != _match(uri)) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		ContentValues values = new ContentValues(initialValues);
		Scenes.adjustValues(values);
		long rowId = mOpenHelper.getWritableDatabase().insertOrThrow(SceneColumns.TABLE_NAME, null, values);
		Uri newUri = ContentUris.withAppendedId(SceneColumns.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (URI_CODE_ID != _match(uri)) {
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		int count = mOpenHelper.getWritableDatabase().update(SceneColumns.TABLE_NAME, values,
				SceneColumns._ID + "=?", new String[] { uri.getLastPathSegment() });
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Cannot delete from URL: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return URI_CODE_ID == _match(uri) ? "vnd.android.cursor.item/scenes" : "vnd.android.cursor.dir/scenes";
	}

	private static int _match(Uri uri) {
		int match = sURLMatcher.match(uri);
		if (UriMatcher.NO_MATCH == match) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return match;
	}
}
