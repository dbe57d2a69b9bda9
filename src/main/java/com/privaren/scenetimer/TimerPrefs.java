/*
 * Holds two process-wide preference objects, each backed by its own private SharedPreferences
 * file. One holds timer status: the app version seen, the next alarm's timer id and time, and a
 * glass time. The other holds hourglass settings. Each object is read from storage on its first
 * request and then cached in a static field. Callers change its public fields and call savePref to
 * persist them, and fields are reread only by the constructor or an explicit loadPref.
 */
package com.privaren.scenetimer;

import android.content.Context;
import android.content.SharedPreferences;

public class TimerPrefs {
	public static final String SI_VOLUME_GLASS = "volume_glass_scene";
	/**
	 * The outer instance is needed to create StatusPref and GlassPref, which are non-static inner
	 * classes.
	 */
	private static final TimerPrefs mThis = new TimerPrefs();
	private static StatusPref mStatusPref = null;
	private static GlassPref mGlassPref = null;
	/**
	 * Created on the first call with that call's context; later calls return the same object
	 * whatever context they pass.
	 */
	public static StatusPref getStatusPref(Context context) {
		// no link? instantiate the instance
		if (mStatusPref == null) {
			mStatusPref = mThis.new StatusPref(context);
		}
		return mStatusPref;
	}
	public static GlassPref getGlassPref(Context context) {
		if (mGlassPref == null) {
			mGlassPref = mThis.new GlassPref(context);
		}
		return mGlassPref;
	}
	//=========================================================================
	// INNER CLASS STATUS PREFERENCE
	public class StatusPref {
		public static final String NAME = "timer_status";
		public static final String KEY_VERSION = "version";
		public static final String KEY_ALARM_TIMER = "alarm_timer";
		public static final String KEY_ALARM_LONG = "alarm_long";
		public static final String KEY_GLASS_LONG = "glass_long";
		public String mVersion = "?";
		/**
		 * -1 means no timer is scheduled, and SceneTimer hides its next-alarm label on that value.
		 */
		public int mAlarmTimer = -1;
		public long mAlarmLong = -1L;
		public long mGlassLong = -1L;
		StatusPref(Context context) {
			loadPref(context);
		}
		/**
		 * Each key falls back to the field's current value, so absent keys keep the defaults
		 * above.
		 */
		public void loadPref(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(
					NAME, Context.MODE_PRIVATE);
			mVersion = prefs.getString(KEY_VERSION, 
					mVersion);
			mAlarmTimer = prefs.getInt(KEY_ALARM_TIMER, 
					mAlarmTimer);
			mAlarmLong = prefs.getLong(KEY_ALARM_LONG,
					mAlarmLong);
			mGlassLong = prefs.getLong(KEY_GLASS_LONG,
					mGlassLong);
		}
		public void savePref(Context context) {
			SharedPreferences.Editor prefs = context.getSharedPreferences(
					NAME, Context.MODE_PRIVATE).edit();
			prefs.putString(KEY_VERSION, mVersion);
			prefs.putInt(KEY_ALARM_TIMER, 
					mAlarmTimer);
			prefs.putLong(KEY_ALARM_LONG, 
					mAlarmLong);
			prefs.putLong(KEY_GLASS_LONG, 
					mGlassLong);
			// All four fields are written in one edit, and commit stores them synchronously.
			prefs.commit();
		}
	}
	//=========================================================================
	// INNER CLASS HOURGLASS PREFERENCE
	public class GlassPref {
		public static final String NAME = "volume_glass";
		public static final String KEY_GLASS_SCENE = "glass_scene";
		public static final String KEY_GLASS_HOUR = "glass_hour";
		public static final String KEY_GLASS_MINUTE = "glass_minute";
		public static final String KEY_GLASS_VIBRATE = "glass_vibrate";
		/**
		 * Defaults until saved are scene 1, zero hours and one minute, with vibrate on; loadPref
		 * keeps them for absent keys.
		 */
		public int mGlassScene = 1;
		public int mGlassHour = 0;
		public int mGlassMinute = 1;
		public boolean mGlassVibrate = true;
		GlassPref(Context context) {
			loadPref(context);
		}
		public void loadPref(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(
					NAME, Context.MODE_PRIVATE);
			mGlassScene = prefs.getInt(KEY_GLASS_SCENE,
					mGlassScene);
			mGlassHour = prefs.getInt(KEY_GLASS_HOUR,
					mGlassHour);
			mGlassMinute = prefs.getInt(KEY_GLASS_MINUTE,
					mGlassMinute);
			mGlassVibrate = prefs.getBoolean(KEY_GLASS_VIBRATE,
					mGlassVibrate);
		}
		public void savePref(Context context) {
			SharedPreferences.Editor prefs = context.getSharedPreferences(
					NAME, Context.MODE_PRIVATE).edit();
			prefs.putInt(KEY_GLASS_SCENE,
					mGlassScene);
			prefs.putInt(KEY_GLASS_HOUR,
					mGlassHour);
			prefs.putInt(KEY_GLASS_MINUTE,
					mGlassMinute);
			prefs.putBoolean(KEY_GLASS_VIBRATE,
					mGlassVibrate);
			prefs.commit();
		}
	}
}
