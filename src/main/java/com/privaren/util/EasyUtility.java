/*
 * Small static helpers. EULog forwards to android.util.Log behind a version check, and EUTool sets
 * checkbox preferences by key. WakeLock keeps at most one full and one partial system wake lock in
 * static fields, created on acquire and dropped on release.
 */
package com.privaren.util;

import android.content.Context;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;

/* @brief
 *  general utility collection
 */
public class EasyUtility
{
	//------------------------------------------
	// EULog
	//	- just like the Android Log, but it can
	//	 be suppressed by control switch
	//------------------------------------------
	public static class EULog {
		public static void d(String tag, String msg) {
			// nVersion is the constant 0, so the check 0 >= 0 holds and every message reaches Log.
			// The other levels below use the same check.
			if (EasyCheck.GlocalCheck.nVersion >= 0) Log.d(tag, msg);
		}
		
	    public static void e(String tag, String msg) {
	    	if (EasyCheck.GlocalCheck.nVersion >= 0) Log.e(tag, msg);
	    }

	    public static void i(String tag, String msg) {
	    	if (EasyCheck.GlocalCheck.nVersion >= 0) Log.i(tag, msg);
	    }
	    
	    public static void v(String tag, String msg) {
	    	if (EasyCheck.GlocalCheck.nVersion >= 0) Log.v(tag, msg);
	    }
	    
	    public static void w(String tag, String msg) {
	    	if (EasyCheck.GlocalCheck.nVersion >= 0) Log.w(tag, msg);
	    }
	}

	//---------------------------------------------------------------
	// EUTool
	//	- general tools
	//---------------------------------------------------------------
	public static class EUTool {
		/**
		 * Swallows the exception: nothing is logged or rethrown.
		 */
		public static void handleException(Exception e) {
			// do nothing
		}
		
		public static void checkCheckBoxPreference(PreferenceActivity pa, String strKey, boolean bChecked) {
			// The key must name a CheckBoxPreference or nothing. Another preference type throws
			// ClassCastException, and a missing key is ignored.
			CheckBoxPreference prefTmp = (CheckBoxPreference)pa.findPreference(strKey);
			 if (prefTmp != null) prefTmp.setChecked(bChecked);
		}
		
		/**
		 * Same as the PreferenceActivity overload, but for a support-library PreferenceFragment.
		 */
		public static void checkCheckBoxPreference(PreferenceFragment pa, String strKey, boolean bChecked) {
			CheckBoxPreference prefTmp = (CheckBoxPreference)pa.findPreference(strKey);
			 if (prefTmp != null) prefTmp.setChecked(bChecked);
		}
	}
	
	//=========================================================
	// WakeLock
	//	- encapulated system wake lock
	//	- bFullAndPartial selects the full or the partial lock
	//=========================================================
	public static class WakeLock {
		//=========================================
		// constant
		//=========================================
		public static final String TAG = "EasyUtility.WakeLock";
		/**
		 * Tags passed to newWakeLock to name each lock.
		 */
		public static final String TAG_PWL = "com.privaren.util.WakeLock.part_wake";
		public static final String TAG_FWL = "com.privaren.util.WakeLock.full_wake";

		//=========================================
		// data
		//=========================================
		private static PowerManager.WakeLock mFullWakeLock = null;
		/**
		 * Each kind is held at most once, and null means that kind is not held.
		 */
		private static PowerManager.WakeLock mPartWakeLock = null;
		
		//=========================================
		// acquire
		//=========================================
		public static void acquire(Context context, boolean bFullAndPartial) {
			if (bFullAndPartial == true) {
				// A second acquire of the same kind while it is held does nothing. One release
				// therefore frees it, however many times acquire was called.
				if (mFullWakeLock == null) {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// The full lock keeps the screen on and turns it on when acquired.
					// ON_AFTER_RELEASE leaves the screen on for a short time after release.
					mFullWakeLock = pm.newWakeLock(
								PowerManager.FULL_WAKE_LOCK | 
								PowerManager.ACQUIRE_CAUSES_WAKEUP | 
								PowerManager.ON_AFTER_RELEASE, 
								TAG_FWL);
				    mFullWakeLock.acquire();
				}
			}
			else {
				if (mPartWakeLock == null) {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					// The partial lock keeps only the CPU running, so the screen may still turn
					// off.
					mPartWakeLock = pm.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK, 
								TAG_PWL);
				    mPartWakeLock.acquire();
				}
			}
		}
		
		//=========================================
		// release
		//=========================================
		public static void release(boolean bFullAndPartial) {
			if (bFullAndPartial == true) {
				// Release does nothing when that kind is not held. Clearing the field lets the
				// next acquire create a new lock.
				if (mFullWakeLock != null) {
					mFullWakeLock.release();			
			        mFullWakeLock = null;
				}
			}
			else {
				if (mPartWakeLock != null) {
					mPartWakeLock.release();			
					mPartWakeLock = null;
				}
			}
		}
	}
}
