/*
 * Holds sound profiles (scenes: name, ringer mode, vibrate bits and six stream volumes) and moves
 * them between a content provider, an older SQLite schema, ContentValues, SQL insert text and the
 * system AudioManager. Static helpers open cursors and create SceneInfo and VolumeInfo objects
 * through the private outer instance mThis. Column mapping is left to SceneInfo, which passes the
 * volume part to VolumeInfo. Volume position i ties together PB_VOLUMES, AM_MAPPING and the
 * projection column IND_ALARM_VOLUME + i. Stream maximums are read once and cached; applying a
 * scene writes the vibrate settings first, then forces normal ringer mode, then sets each stream.
 */
package com.privaren.volume.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.provider.Settings;

import java.util.ArrayList;

public class Scenes {
	public static class VolumeDef {
		/**
		 * Bits of SceneInfo.mVibrate; with both set the value is 3.
		 */
		public final static int BIT_NOTIFY_VIBRATE = 0x01;
		public final static int BIT_RINGER_VIBRATE = (0x01 << 1);
		/**
		 * Position i maps VolumeInfo.mVolumes[i] to a stream, in the same order as
		 * Layouts.LayoutDef.PB_VOLUMES.
		 */
		public final static int[] AM_MAPPING =
			new int[] { AudioManager.STREAM_ALARM,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION,
			AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
			AudioManager.STREAM_VOICE_CALL };
	}
	
	/**
	 * The IND_* constants are positions in the projection arrays below, not in the table;
	 * QUERY_COLUMNS_5 and QUERY_COLUMNS share their first nine entries, so IND_ID through
	 * IND_VOICEC_VOLUME fit both, while IND_VIBRATE fits only QUERY_COLUMNS.
	 */
	public static class SceneColumns implements BaseColumns {
		public static final String URI_AUTHORITY = "com.privaren.scenemodepro";
		public static final String URI_PATH_DEFAULT = "scene";
		public static final String URI_PATH_ID = "scene/#";
		public static final Uri CONTENT_URI = Uri.parse("content://" + URI_AUTHORITY + "/" + URI_PATH_DEFAULT);
		public static final String TABLE_NAME = "scenes";
		public static final String _ID = BaseColumns._ID;
		public static final String COL_NAME = "name";
		public static final String COL_RING_MODE = "ringmode";
		public static final String COL_ALARM_VOLUME = "alarm_volume";
		public static final String COL_MUSIC_VOLUME = "music_volume";
		public static final String COL_NOTIFY_VOLUME = "notify_volume";
		public static final String COL_RING_VOLUME = "ring_volume";
		public static final String COL_SYSTEM_VOLUME = "system_volume";
		public static final String COL_VOICEC_VOLUME = "voicec_volume";
		public static final String COL_VIBRATE = "vibrate";
		public static final String COL_RINGER_TONE = "ringer_tone";
		public static final String COL_NOTIFY_TONE = "notify_tone";
		public static final String COL_REV_STR1 = "rev_str1";
		public static final String COL_REV_STR2 = "rev_str2";
		public static final String COL_REV_STR3 = "rev_str3";
		public static final String COL_REV_INT1 = "rev_int1";
		public static final String COL_REV_INT2 = "rev_int2";
		public static final String COL_REV_INT3 = "rev_int3";
		public static final int IND_ID = 0;
		public static final int IND_NAME = 1;
		public static final int IND_RING_MODE = 2;
		public static final int IND_ALARM_VOLUME = 3;
		public static final int IND_MUSIC_VOLUME = 4;
		public static final int IND_NOTIFY_VOLUME = 5;
		public static final int IND_RING_VOLUME = 6;
		public static final int IND_SYSTEM_VOLUME = 7;
		public static final int IND_VOICEC_VOLUME = 8;
		public static final int IND_VIBRATE = 9;
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
		/**
		 * Projection for the older schema, which has no vibrate, tone or rev columns; only
		 * importScenesFromDB5 uses it.
		 */
		final static String[] QUERY_COLUMNS_5 = new String[] {
			_ID, COL_NAME, COL_RING_MODE,
			COL_ALARM_VOLUME, COL_MUSIC_VOLUME, COL_NOTIFY_VOLUME,
			COL_RING_VOLUME, COL_SYSTEM_VOLUME,COL_VOICEC_VOLUME,
		};
		final static String[] QUERY_COLUMNS = new String[] {
			_ID, COL_NAME, COL_RING_MODE,
			COL_ALARM_VOLUME, COL_MUSIC_VOLUME, COL_NOTIFY_VOLUME,
			COL_RING_VOLUME, COL_SYSTEM_VOLUME, COL_VOICEC_VOLUME,
			COL_VIBRATE, COL_RINGER_TONE, COL_NOTIFY_TONE,
			COL_REV_STR1, COL_REV_STR2, COL_REV_STR3,
			COL_REV_INT1, COL_REV_INT2, COL_REV_INT3,
		};
	}
	public static final String NOTIFICATIONS_USE_RING_VOLUME =
		"notifications_use_ring_volume";

	/**
	 * Lazily filled by getMaxVolumeInfo and never reassigned afterwards, so maximums are read from
	 * AudioManager once per process.
	 */
	private static VolumeInfo mMaxVolume = null;

	/**
	 * Both accessors synchronize on the Scenes class, so reads see the latest write.
	 */
	private static boolean mSceneModeEditing = false;
	public synchronized static boolean isSceneModeEditing() { return mSceneModeEditing; }
	public synchronized static void setSceneModeEditing(boolean bSceneModeEditing) { mSceneModeEditing = bSceneModeEditing; }

	/**
	 * SceneInfo and VolumeInfo are inner classes and need an enclosing instance, which mThis
	 * supplies.
	 */
	public static SceneInfo createSceneInfo(String name) { return mThis.new SceneInfo(name); }
	public static SceneInfo createSceneInfo(String name, int ring_mode, int[] volumes, int vibrate) {
		return mThis.new SceneInfo(name, ring_mode, volumes, vibrate);
	}
	/**
	 * Returns null when sceneID is -1 or no row matches; getSceneCursor has already moved to the
	 * first row, so the import reads that row, and the finally block closes the cursor.
	 */
	public static SceneInfo createSceneInfo(Context context, int sceneID) {
		SceneInfo siHR = null;
		final Cursor cursor = getSceneCursor(context.getContentResolver(), sceneID);
		if (null != cursor) {
			try {
				siHR = importFromCursor(cursor, 0);
			} finally {
				cursor.close();
			}
		}
		return siHR;
	}
	/**
	 * Walks scenes in ascending id order and returns the one after thisSceneID, wrapping around.
	 * For ids 1, 4, 7: 4 gives 7, 7 wraps to 1, and -1 or an unknown id gives 1. An empty table
	 * gives null.
	 */
	public static SceneInfo createNextSceneInfo(Context context, int thisSceneID) {
		SceneInfo siHR = null;
		final ContentResolver cr = context.getContentResolver();
		final Cursor cursor = getScenesCursor(cr);
		if (null != cursor) {
			try {
				if (cursor.moveToFirst()) {
					if (-1 != thisSceneID) {
						boolean bFound = false;
						do {
							int id = cursor.getInt(SceneColumns.IND_ID);
							if (id == thisSceneID) {
								bFound = true;
								break;
							}
						} while (cursor.moveToNext());
						if (bFound) {
							// When the match is the last row, moveToNext fails and the cursor
							// wraps back to the first scene.
							if (!cursor.moveToNext()) {
								cursor.moveToFirst();
							}
						} else {
							// A failed search leaves the cursor past the last row, so it must be
							// rewound before reading.
							cursor.moveToFirst();
						}
					}
					siHR =importFromCursor(cursor, 0);
				}
			} finally {
				cursor.close();
			}
		}
		return siHR;
	}
	/**
	 * Each call returns the same cached instance, so writing to its mVolumes changes the maximums
	 * seen by every caller.
	 */
	public static synchronized VolumeInfo getMaxVolumeInfo(Context context) {
		// Synchronized, so a concurrent first call waits until the info is filled.
		if (null == mMaxVolume) {
			mMaxVolume = mThis.new VolumeInfo();
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			mMaxVolume.importMaxFromAM(am);
		}
		return mMaxVolume;
	}

	/**
	 * Reads old-schema rows in id order; the result is empty but non-null when db is null or the
	 * table has no rows.
	 */
	public static ArrayList<SceneInfo> importScenesFromDB5(SQLiteDatabase db) {
		ArrayList<SceneInfo> arrHR = new ArrayList<SceneInfo>();
		if (null != db) {
			Cursor cursor = db.query(
					SceneColumns.TABLE_NAME, SceneColumns.QUERY_COLUMNS_5, null, null, null,
					null, SceneColumns.DEFAULT_SORT_ORDER);
			if (null != cursor) {
				try {
					if (cursor.moveToFirst()) {
						do {
							// Row order matters here because the version 5 import takes each
							// scene's ring mode from the cursor position.
							final SceneInfo si = importFromCursor(cursor, 5);
							arrHR.add(si);
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}
		return arrHR;
	}
	
	/**
	 * Fills only missing keys, using a fresh SceneInfo: an empty name, ring mode 0 and zero
	 * volumes; keys already present are kept.
	 */
	public static void adjustValues(ContentValues values) {
		SceneInfo si = mThis.new SceneInfo("");
		si.adjustValues(values);
	}
	/**
	 * Ascending id order is what createNextSceneInfo uses to decide which scene comes next.
	 */
	public synchronized static Cursor getScenesCursor(ContentResolver contentResolver) {
		return contentResolver.query(
				SceneColumns.CONTENT_URI, SceneColumns.QUERY_COLUMNS, null, null, SceneColumns.DEFAULT_SORT_ORDER);
	}
	/**
	 * Returns a cursor already on its only row, or null for -1 or no match; the caller must close
	 * a non-null result.
	 */
	public synchronized static Cursor getSceneCursor(ContentResolver cr, int sceneID) {
		Cursor crHR = null;
		if (-1 != sceneID) {
			crHR = cr.query(
					ContentUris.withAppendedId(SceneColumns.CONTENT_URI, sceneID),
					SceneColumns.QUERY_COLUMNS, null, null, SceneColumns.DEFAULT_SORT_ORDER);
			if (!crHR.moveToFirst()) {
				crHR.close();
				crHR = null;
			}
		}
		return crHR;
	}
	/**
	 * Returns null for a null cursor; dbVersion 5 selects the old column layout, and any other
	 * value the current one.
	 */
	public static SceneInfo importFromCursor(Cursor cursor, int dbVersion) {
		SceneInfo siHR = null;
		if (null != cursor) {
			siHR = mThis.new SceneInfo("");
			siHR.importFromCursor(cursor, dbVersion);
		}
		return siHR;
	}
	/**
	 * Updates the row whose id is si.mID; only name, ring mode, vibrate and the six volumes are
	 * written, and tones and rev fields are left untouched.
	 */
	public static void exportToResolver(ContentResolver cr, SceneInfo si) {
		final ContentValues values = new ContentValues();
		si.exportToValues(values);
		cr.update(
				ContentUris.withAppendedId(SceneColumns.CONTENT_URI, si.mID),
				values, null, null);
	}
	
	/**
	 * Stores 1 or 0 in the system settings table under NOTIFICATIONS_USE_RING_VOLUME.
	 */
	public static void setNotifyUseRing(ContentResolver cr, boolean bEnable) {
		Settings.System.putInt(cr, NOTIFICATIONS_USE_RING_VOLUME,
				(bEnable ? 1 : 0));
	}

	// Wraps a value in double quotes for SQL, doubling any embedded quotes
	static String quoteSql(String str) {
		// For example, ab"c becomes "ab""c"; String.valueOf turns a null into the text "null",
		// which is then quoted.
		return "\"" + String.valueOf(str).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Six stream levels indexed in AM_MAPPING order; the array length is fixed at construction.
	 */
	public class VolumeInfo {
		public int[] mVolumes = new int[Layouts.LayoutDef.PB_VOLUMES.length];
		VolumeInfo() {}
		/**
		 * Copies up to six entries: a shorter input leaves the remaining volumes 0, and extra
		 * input entries are ignored.
		 */
		VolumeInfo(int[] volumes) {
			for (int i = 0; i < volumes.length; i++) {
				if (i >= mVolumes.length) {
					break;
				}
				mVolumes[i] = volumes[i];
			}
		}
		@Override
		protected VolumeInfo clone() {
			VolumeInfo viHR = new VolumeInfo();
			copyTo(viHR);
			return viHR;
		}
		void copyTo(VolumeInfo vi) {
			for (int i = 0; i < mVolumes.length; i++) {
				vi.mVolumes[i] = mVolumes[i];
			}
		}
		/**
		 * Takes a VolumeInfo, so it overloads rather than overrides Object.equals; code that calls
		 * equals(Object) will not reach this comparison.
		 */
		boolean equals(VolumeInfo vi) {
			boolean bHR = true;
			for (int i = 0; i < mVolumes.length; i++) {
				if (vi.mVolumes[i] != mVolumes[i]) {
					bHR = false;
					break;
				}
			}
			return bHR;
		}
		/**
		 * For volumes 7,5,5,7,7,4 and ",", returns "7,5,5,7,7,4".
		 */
		String joinString(String sep) {
			String strHR = String.valueOf(mVolumes[0]);
			for (int i = 1; i < mVolumes.length; i++) {
				strHR = strHR + sep + mVolumes[i];
			}
			return strHR;
		}
		/**
		 * QUERY_COLUMNS[IND_ALARM_VOLUME + i] names the column, so i = 0 gives alarm_volume and i
		 * = 5 gives voicec_volume.
		 */
		void adjustValues(ContentValues values) {
			int nColBase = SceneColumns.IND_ALARM_VOLUME;
			for (int i = 0; i < mVolumes.length; i++) {
				if (!values.containsKey(SceneColumns.QUERY_COLUMNS[nColBase + i])) {
					values.put(SceneColumns.QUERY_COLUMNS[nColBase + i],
							mVolumes[i]);
				}
			}
		}
		/**
		 * Both layouts keep the volumes at projection positions 3..8, so both branches read the
		 * same columns.
		 */
		void importFromCursor(Cursor cursor, int dbVersion) {
			if (5 == dbVersion) {
				int nColBase = SceneColumns.IND_ALARM_VOLUME;
				for (int i = 0; i < mVolumes.length; i++) {
					mVolumes[i] = cursor.getInt(nColBase + i);
				}
			} else {
				int nColBase = SceneColumns.IND_ALARM_VOLUME;
				for (int i = 0; i < mVolumes.length; i++) {
					mVolumes[i] = cursor.getInt(nColBase + i);
				}
			}
		}
		void exportToValues(ContentValues values) {
			int nColBase = SceneColumns.IND_ALARM_VOLUME;
			for (int i = 0; i < mVolumes.length; i++) {
				values.put(SceneColumns.QUERY_COLUMNS[nColBase + i],
						mVolumes[i]);
			}
		}
		/**
		 * Reads the current level of each mapped stream.
		 */
		void importFromAM(AudioManager am) {
			for (int i = 0; i < mVolumes.length; i++) {
				mVolumes[i] = am.getStreamVolume(VolumeDef.AM_MAPPING[i]);
			}
		}
		void importMaxFromAM(AudioManager am) {
			for (int i = 0; i < mVolumes.length; i++) {
				mVolumes[i] = am.getStreamMaxVolume(VolumeDef.AM_MAPPING[i]);
			}
		}
		/**
		 * The order matters: normal mode comes first, then each stream is set with flags 0, which
		 * asks for no volume UI and no sound.
		 */
		void exportToAM(AudioManager am) {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);	// Set to normal mode, prepare to fix volumes of all streams
			for (int i = 0; i < mVolumes.length; i++) {
				am.setStreamVolume(VolumeDef.AM_MAPPING[i], mVolumes[i], 0);
			}
		}
	}
	/**
	 * A mutable scene record; mVI is created in both constructors and never null after
	 * construction.
	 */
	public class SceneInfo {
		public int mID = 0;
		public String mName = "";
		public int mRingMode = 0;
		public VolumeInfo mVI = null;
		protected int mVibrate = 0;
		protected String mRingerTone = "";
		protected String mNotifyTone = "";
		/**
		 * Tones and rev fields are neither read from cursors nor written to ContentValues; only
		 * toSqlInsertString uses them.
		 */
		protected String[] mRevStrs = new String[] { "", "", "", };
		protected int[] mRevInts = new int[] { 0, 0, 0, };
		/**
		 * Length in milliseconds of the feedback vibration in exportToAM.
		 */
		private static final int VIBRATE_DURATION = 300;

		SceneInfo(String name) {
			mName = name;
			mVI = new VolumeInfo();
		}
		SceneInfo(String name, int ring_mode, int[] volumes, int vibrate) {
			mName = name;
			mRingMode = ring_mode;
			mVI = new VolumeInfo(volumes);
			mVibrate = vibrate;
		}
		/**
		 * The name comes through the constructor, so copyTo runs with false; tones and rev fields
		 * are not copied and keep their defaults.
		 */
		@Override
		public SceneInfo clone() {
			SceneInfo siHR = new SceneInfo(mName);
			copyTo(siHR, false);
			return siHR;
		}
		void copyTo(SceneInfo si, boolean bIncludeName) {
			si.mID = mID;
			if (bIncludeName) {
				si.mName = mName;
			}
			si.mRingMode = mRingMode;
			si.mVibrate = mVibrate;
			mVI.copyTo(si.mVI);
		};
		/**
		 * Compares only vibrate bits and volumes, not name, id or ring mode.
		 */
		public boolean volumeEquals(SceneInfo si) {
			return (si.mVibrate == mVibrate) && si.mVI.equals(mVI);
		}
		public boolean getVibrate(int bitVibrate) {
			return (mVibrate & bitVibrate) != 0;
		}
		public void setVibrate(int bitVibrate, boolean bEnable) {
			if (bEnable) {
				mVibrate |= bitVibrate;
			} else {
				mVibrate &= ~bitVibrate;
			}
		}
		/**
		 * True when any vibrate bit is set.
		 */
		boolean containVibrate() {
			return mVibrate > 0;
		}
		/**
		 * Leaves out _ID so the database assigns one; the value order follows QUERY_COLUMNS from
		 * IND_NAME on: name, ring mode, six volumes, vibrate, two tones, three rev strings and
		 * three rev ints. The result starts like INSERT INTO scenes
		 * (name,ringmode,alarm_volume,...) VALUES ("Quiet",1,...);
		 */
		String toSqlInsertString() {
			final String sep = ",";
			String insertMe = "INSERT INTO " + SceneColumns.TABLE_NAME + " (";
			insertMe += SceneColumns.QUERY_COLUMNS[SceneColumns.IND_NAME];
			for (int i = SceneColumns.IND_RING_MODE; i < SceneColumns.QUERY_COLUMNS.length; i++) {
				insertMe += (sep + SceneColumns.QUERY_COLUMNS[i]);
			}
			insertMe += ") VALUES ";
			insertMe += "(";
			insertMe += quoteSql(mName) + sep;
			insertMe += mRingMode + sep;
			insertMe += mVI.joinString(sep);
			insertMe += sep + mVibrate;
			insertMe += sep + quoteSql(mRingerTone);
			insertMe += sep + quoteSql(mNotifyTone);
			for (int i = 0; i < mRevStrs.length; i++) {
				insertMe += sep + quoteSql(mRevStrs[i]);
			}
			for (int i = 0; i < mRevStrs.length; i++) {
				insertMe += sep + mRevInts[i];
			}
			insertMe += ");";
			return insertMe;
		}
		/**
		 * Adds name, ring mode and volume keys only where they are absent.
		 */
		void adjustValues(ContentValues values) {
			if (!values.containsKey(SceneColumns.COL_NAME)) {
				values.put(SceneColumns.COL_NAME, mName);
			}
			if (!values.containsKey(SceneColumns.COL_RING_MODE)) {
				values.put(SceneColumns.COL_RING_MODE, mRingMode);
			}
			mVI.adjustValues(values);
		}
		/**
		 * In the old layout the ring mode is the row position plus one (first row gives 1), and
		 * the value at the ring-mode position is treated as an on/off vibrate flag, where nonzero
		 * sets both bits (3). mID stays 0 in that case.
		 */
		public void importFromCursor(Cursor cursor, int dbVersion) {
			if (5 == dbVersion) {
				mName = cursor.getString(SceneColumns.IND_NAME);
				mRingMode = cursor.getPosition() + 1;
				final int nVibrateOld = cursor.getInt(SceneColumns.IND_RING_MODE);
				mVibrate = (0 == nVibrateOld ? 0 : 3);
			} else {
				mID = cursor.getInt(SceneColumns.IND_ID);
				mName = cursor.getString(SceneColumns.IND_NAME);
				mRingMode = cursor.getInt(SceneColumns.IND_RING_MODE);
				mVibrate = cursor.getInt(SceneColumns.IND_VIBRATE);
			}
			mVI.importFromCursor(cursor, dbVersion);
		}
		void exportToValues(ContentValues values) {
			values.put(SceneColumns.COL_NAME, mName);
			values.put(SceneColumns.COL_RING_MODE, mRingMode);
			values.put(SceneColumns.COL_VIBRATE, mVibrate);
			mVI.exportToValues(values);
		}
		/**
		 * Sets each vibrate bit only when its setting is exactly VIBRATE_SETTING_ON.
		 */
		public void importFromAM(Context context) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			setVibrate(VolumeDef.BIT_NOTIFY_VIBRATE,
					(AudioManager.VIBRATE_SETTING_ON == am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION)));
			setVibrate(VolumeDef.BIT_RINGER_VIBRATE,
					(AudioManager.VIBRATE_SETTING_ON == am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)));
			mVI.importFromAM(am);
		}
		/**
		 * When bFeedback is true, a nonzero music volume plays a key click at that volume;
		 * otherwise a scene with any vibrate bit vibrates for VIBRATE_DURATION.
		 */
		public void exportToAM(Context context, boolean bFeedback) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
					(getVibrate(VolumeDef.BIT_NOTIFY_VIBRATE) ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF));
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					(getVibrate(VolumeDef.BIT_RINGER_VIBRATE) ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF));
			// Export volume infomations
			mVI.exportToAM(am);
			// Do some feedback
			if (bFeedback) {
				// IND_MUSIC_VOLUME - IND_ALARM_VOLUME is 4 - 3 = 1, the music entry in mVolumes.
				if (0 != mVI.mVolumes[SceneColumns.IND_MUSIC_VOLUME - SceneColumns.IND_ALARM_VOLUME]) {
					am.playSoundEffect(AudioManager.FX_KEY_CLICK, mVI.mVolumes[SceneColumns.IND_MUSIC_VOLUME - SceneColumns.IND_ALARM_VOLUME]);
				} else if (containVibrate()) {
					Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(VIBRATE_DURATION);
				}
			}
		}
	}
	/**
	 * The only enclosing instance, used by the static factories to build inner-class objects.
	 */
	private static final Scenes mThis = new Scenes();
}
