/*
 * Keeps scheduled volume timers in a content provider and turns each stored row into a TimerInfo,
 * whose WeeksDays mask gives the next firing time. Rows are read through getTimersCursor or
 * getTimerCursor and filled with importFromCursor; they are written back with exportToValues,
 * exportToResolver or addTimer. getNextAlarm scans all rows for the earliest enabled firing time,
 * and setNextAlarm records that choice in the TimerPrefs status pref and arms a single alert
 * through VolumeIntent. beginVolumeGlass and endVolumeGlass run a separate countdown whose end
 * time lives in the same status pref.
 */
package com.privaren.volume.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.privaren.scenetimer.R;
import com.privaren.scenetimer.TimerPrefs;

import java.util.Calendar;
import java.util.List;

public class Timers {
	
	/**
	 * Each IND_ constant is the position of its column in QUERY_COLUMNS, so any reordering of that
	 * array must be mirrored here and in TimerInfo.importFromCursor.
	 */
	public static class TimerColumns implements BaseColumns {
		public static final String COL_NAME = "name";
		public static final String COL_SCENE_ID = "scene_id";
		public static final String COL_HOUR = "hour";
		public static final String COL_MINUTES = "minutes";
		public static final String COL_DAYS_OF_WEEK = "daysofweek";
		/**
		 * The "enabled" column holds the whole TimerDef bit set, not just the enabled flag.
		 */
		public static final String COL_CONFIG = "enabled";
		public static final String COL_REV_STR1 = "rev_str1";
		public static final String COL_REV_STR2 = "rev_str2";
		public static final String COL_REV_STR3 = "rev_str3";
		public static final String COL_REV_INT1 = "rev_int1";
		public static final String COL_REV_INT2 = "rev_int2";
		public static final String COL_REV_INT3 = "rev_int3";
		public static final String DEFAULT_SORT_ORDER = _ID+" ASC";
		
		public static final int IND_ID = 0;
		public static final int IND_NAME = 1;
		public static final int IND_SCENE_ID = 2;
		public static final int IND_HOUR = 3;
		public static final int IND_MINUTES = 4;
		public static final int IND_DAYS_OF_WEEK = 5;
		public static final int IND_CONFIG = 6;

		public static final String URI_AUTHORITY = "com.privaren.scenetimer";
		public static final String URI_PATH_DEFAULT = "timer";
		/**
		 * The trailing "/#" is the usual UriMatcher wildcard for a numeric row ID.
		 */
		public static final String URI_PATH_ID = URI_PATH_DEFAULT+"/#";
		public static final Uri CONTENT_URI = 
				Uri.parse("content://"+URI_AUTHORITY+"/"+URI_PATH_DEFAULT);
		public static final String TABLE_NAME = "scenes";
		
		static final String[] QUERY_COLUMNS = {
			_ID, COL_NAME, COL_SCENE_ID, COL_HOUR, COL_MINUTES,
			COL_DAYS_OF_WEEK, COL_CONFIG,
			COL_REV_STR1, COL_REV_STR2, COL_REV_STR3,
			COL_REV_INT1, COL_REV_INT2, COL_REV_INT3
		};
	}
	
	/**
	 * Bit masks for TimerInfo.mConfig, tested and changed through getConfig and setConfig.
	 */
	public static class TimerDef {
		public static final int BIT_ENABLED = 0x01;
		public static final int BIT_VIBRATE = 0x02;
	}
	
	/**
	 * An inner, non-static class, so every instance needs an enclosing Timers; the static
	 * factories supply the shared mThis for that.
	 */
	public class TimerInfo {
		public int mID;
		public String mName;
		public int mSceneID;
		public int mHour;
		public int mMinutes;
		public int mDaysOfWeek;

		/**
		 * The three rev arrays always hold exactly three entries, matching the three rev string
		 * and three rev int columns.
		 */
		protected int mConfig;
		protected String[] mRevStrs;
		protected int[] mRevInts;
		
		TimerInfo(String name) {
			mID = 0;
			mName = name;
			// Defaults give scene 1, time 00:00, no days and no config bits, so the timer counts
			// as never running until days are set.
			mSceneID = 1;
			mHour = 0;
			mMinutes = 0;
			mDaysOfWeek = 0;
			mConfig = 0;
			
			mRevStrs = new String[]{"", "", ""};
			mRevInts = new int[3];

			// -1 marks the firing time as not yet computed, which forces getAlarmLong to calculate
			// it on first use.
			mAlarmLong = -1;
		}
		
		TimerInfo(String name, int scene_id, int hour, int minutes,
				int daysofweek, boolean enabled, boolean vibrate) {
			mID = 0;
			mName = name;
			mSceneID = scene_id;
			mHour = hour;
			mMinutes = minutes;
			mDaysOfWeek = daysofweek;

			// Config starts at zero so that only the bits passed in end up set.
			mConfig = 0;
			setConfig(TimerDef.BIT_ENABLED, enabled);
			setConfig(TimerDef.BIT_VIBRATE, vibrate);
			
			mRevStrs = new String[]{"", "", ""};
			mRevInts = new int[3];
			
			mAlarmLong = -1;
		}
		
		@Override
		public TimerInfo clone() {
			// The name goes through the constructor, so copyTo can skip it; the rev arrays keep
			// their defaults and mAlarmLong starts at -1, so the clone recomputes its firing time.
			TimerInfo tiHR = new TimerInfo(mName);
			copyTo(tiHR, false);
			return tiHR;
		}
		
		/**
		 * Copies the ID, scheduling fields and config bits only; the rev arrays and the cached
		 * firing time stay as they are on the target.
		 */
		void copyTo(TimerInfo ti, boolean bIncludeName) {
			ti.mID = mID;
			if(bIncludeName)
				ti.mName = mName;
			ti.mSceneID = mSceneID;
			ti.mHour = mHour;
			ti.mMinutes = mMinutes;
			ti.mDaysOfWeek = mDaysOfWeek;
			ti.mConfig = mConfig;
		}
		
		public boolean getConfig(int bitConfig) {
			return (mConfig & bitConfig) != 0;
		}
		
		/**
		 * Only the bits in the mask change; other config bits are kept.
		 */
		public void setConfig(int bitConfig, boolean bEnable) {
			if(bEnable)
				mConfig |= bitConfig;
			else
				mConfig &= ~bitConfig;
		}
		
		/**
		 * _ID is left out of the column list so the database assigns it, and the values follow the
		 * column order of QUERY_COLUMNS from the name onward. With default values the result ends
		 * "...VALUES (<quoted name>,1,0,0,0,0,<three quoted strings>,0,0,0);". String values go
		 * through Scenes.quoteSql.
		 */
		public String toSqlInsertString() {
			String sep = ",";
			String insertMe = "INSERT INTO "+TimerColumns.TABLE_NAME+" (";
			insertMe += TimerColumns.QUERY_COLUMNS[TimerColumns.IND_NAME];
			for(int x=TimerColumns.IND_SCENE_ID; x<TimerColumns.QUERY_COLUMNS.length; x++) {
				insertMe += sep+TimerColumns.QUERY_COLUMNS[x];
			}
			insertMe += ") VALUES ";
			insertMe += "(";
			insertMe += Scenes.quoteSql(mName);
			insertMe += sep+String.valueOf(mSceneID);
			insertMe += sep+String.valueOf(mHour);
			insertMe += sep+String.valueOf(mMinutes);
			insertMe += sep+String.valueOf(mDaysOfWeek);
			insertMe += sep+String.valueOf(mConfig);
			for(int x=0; x<mRevStrs.length; x++) {
				insertMe += sep+Scenes.quoteSql(mRevStrs[x]);
			}
			for(int x=0; x<mRevStrs.length; x++) {
				insertMe += sep+String.valueOf(mRevInts[x]);
			}
			insertMe += ");";
			return insertMe;
		}
		
		/**
		 * Fills only the columns the caller left out, using this object's current values; existing
		 * keys are never overwritten.
		 */
		void adjustValues(ContentValues values) {
			if(!values.containsKey(TimerColumns.COL_NAME))
				values.put(TimerColumns.COL_NAME, mName);
			if(!values.containsKey(TimerColumns.COL_SCENE_ID))
				values.put(TimerColumns.COL_SCENE_ID, mSceneID);
			if(!values.containsKey(TimerColumns.COL_HOUR))
				values.put(TimerColumns.COL_HOUR, mHour);
			if(!values.containsKey(TimerColumns.COL_MINUTES))
				values.put(TimerColumns.COL_MINUTES, mMinutes);
			if(!values.containsKey(TimerColumns.COL_DAYS_OF_WEEK))
				values.put(TimerColumns.COL_DAYS_OF_WEEK, mDaysOfWeek);
			if(!values.containsKey(TimerColumns.COL_CONFIG))
				values.put(TimerColumns.COL_CONFIG, mConfig);
			if(!values.containsKey(TimerColumns.COL_REV_STR1))
				values.put(TimerColumns.COL_REV_STR1, mRevStrs[0]);
			if(!values.containsKey(TimerColumns.COL_REV_STR2))
				values.put(TimerColumns.COL_REV_STR2, mRevStrs[1]);
			if(!values.containsKey(TimerColumns.COL_REV_STR3))
				values.put(TimerColumns.COL_REV_STR3, mRevStrs[2]);
			if(!values.containsKey(TimerColumns.COL_REV_INT1))
				values.put(TimerColumns.COL_REV_INT1, mRevInts[0]);
			if(!values.containsKey(TimerColumns.COL_REV_INT2))
				values.put(TimerColumns.COL_REV_INT2, mRevInts[1]);
			if(!values.containsKey(TimerColumns.COL_REV_INT3))
				values.put(TimerColumns.COL_REV_INT3, mRevInts[2]);
		}

		/**
		 * Reads by fixed position, so the cursor must have been queried with QUERY_COLUMNS. The
		 * rev columns are not read, so the rev arrays keep their constructor defaults.
		 */
		void importFromCursor(Cursor cursor, int dbVersion) {
			mID = cursor.getInt(TimerColumns.IND_ID);
			mName = cursor.getString(TimerColumns.IND_NAME);
			mSceneID = cursor.getInt(TimerColumns.IND_SCENE_ID);
			mHour = cursor.getInt(TimerColumns.IND_HOUR);
			mMinutes = cursor.getInt(TimerColumns.IND_MINUTES);
			mDaysOfWeek = cursor.getInt(TimerColumns.IND_DAYS_OF_WEEK);
			mConfig = cursor.getInt(TimerColumns.IND_CONFIG);
		}
		
		/**
		 * Writes only the name, scene, time, days and config columns; _ID and the rev columns are
		 * not included.
		 */
		void exportToValues(ContentValues values) {
			values.put(TimerColumns.COL_NAME, mName);
			values.put(TimerColumns.COL_SCENE_ID, mSceneID);
			values.put(TimerColumns.COL_HOUR, mHour);
			values.put(TimerColumns.COL_MINUTES, mMinutes);
			values.put(TimerColumns.COL_DAYS_OF_WEEK, mDaysOfWeek);
			values.put(TimerColumns.COL_CONFIG, mConfig);
		}

		/**
		 * The cached firing time in epoch milliseconds, or -1 when not yet computed or when the
		 * timer never fires.
		 */
		protected long mAlarmLong;

		/**
		 * Get the first occurrence of this scene's time in milliseconds
		 * @param bForce Force recalculation?
		 * @return Milliseconds, or -1
		 */
		public synchronized long getAlarmLong(boolean bForce) {
			// Recalculates when forced, when nothing is cached, or when the cached moment has
			// already passed. A never-firing timer stays at -1 and is therefore recalculated on
			// every call.
			if(bForce || -1L==mAlarmLong || System.currentTimeMillis()>mAlarmLong) {
				Calendar c = calculateAlarm(mHour, mMinutes, mDaysOfWeek);
				mAlarmLong = c!=null ? c.getTimeInMillis() : -1L;
			}
			return mAlarmLong;
		}
	}
	
	/**
	 * Packs the weekdays into bits 0 to 6, Monday first, and the weeks of the month into bits 8 to
	 * 12, where a set bit excludes that week. Example: 0x0105 sets Monday and Wednesday and
	 * excludes the first week.
	 */
	public static class WeeksDays {
		
		int mWeeksDays;
		
		public WeeksDays(int weeksdays) {
			mWeeksDays = weeksdays;
		}
		
		public WeeksDays() {
			this(0);
		}
		
		/**
		 * String representation of the set days
		 * @param context A context
		 * @return String representation
		 */
		public String toString(Context context) {
			// Wording priority: "never" wins over "every day", and anything else is listed as day
			// names.
			StringBuilder ret = new StringBuilder();

			if (isNever()) {
			    return context.getText(R.string.never).toString();
			}

			if (isEveryDay()) {
				return context.getText(R.string.every_day).toString();
			}

			int nbrDays = 0;
			
	        // Counts the set day bits so that the separator is left off after the last name.
	        // Example: Monday and Wednesday give 2, so one separator is written, after Monday.
	        for (int days=getDays(); days>0; days>>=1) {
	            if ((days & 1) == 1) nbrDays++;
	        }

	        CharSequence[] daysOfWeekArray =
			    context.getResources().getTextArray(R.array.days_of_week);
	        for (int i = 0; i < 7; i++) {
	            if (isDaySet(i)) {
	                ret.append(daysOfWeekArray[i]);
	                nbrDays--;
	                if (nbrDays > 0)
	                    ret.append(context.getText(R.string.day_concat));
	            }
	        }
	        
			return ret.toString();
		}
		
		/**
		 * Is this day set for the scene
		 * @param day Days from 0 (MONDAY) to 6 (SUNDAY)
		 * @return True if set
		 */
		public boolean isDaySet(int day) {
			return (mWeeksDays&(1<<day))>0;
		}
		
		/**
		 * Is this week is set for the scene
		 * @param week Week from 0..4
		 * @return True if set
		 */
		public boolean isWeekSet(int week) {
			// The complement turns an excluding bit into "not set", so a week counts as set while
			// its bit is clear.
			return (~mWeeksDays&(1<<(week+8)))>0;
		}
		
		/**
		 * Set a day for this scene's alarm.
		 * @param day Days from 0 (MONDAY) to 6 (SUNDAY)
		 * @param set Set / unset
		 */
		public void setDay(int day, boolean set) {
			if(set)
				mWeeksDays |= (1<<day);
			else
				mWeeksDays &= ~(1<<day);
		}
		
		/**
		 * Set a week for this scene's alarm. Week bits are stored inverted:
		 * a cleared bit means the week is set.
		 * @param week Week of the month from 0..4
		 * @param set Set / unset
		 */
		public void setWeek(int week, boolean set) {
			if(set)
				mWeeksDays &= ~(1<<(week+8));
			else
				mWeeksDays |= (1<<(week+8));
		}
		
		/**
		 * Copies the whole coded value, week bits included.
		 */
		public void set(WeeksDays dow) {
			mWeeksDays = dow.getCoded();
		}
		
		public int getCoded() {
			return mWeeksDays;
		}
		
		/**
		 * Compares the full coded int, so two masks with the same days but different week bits are
		 * unequal.
		 */
		public boolean equals(WeeksDays wnd) {
			return mWeeksDays == wnd.mWeeksDays;
		}
		
		public boolean[] getDaysArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isDaySet(i);
			}
			return ret;
		}
		
		/**
		 * True entries are the weeks allowed to run, following the inverted storage of the week
		 * bits.
		 */
		public boolean[] getWeeksArray() {
			boolean[] ret = new boolean[5];
			for (int i = 0; i < 5; i++) {
				ret[i] = isWeekSet(i);
			}
			return ret;
		}
		
		public void setCoded(int weeksdays) {
			mWeeksDays = weeksdays;
		}
		
		/**
		 * Get the nearest days in the future.
		 * @param c The starting time
		 * @return Number of days to add, or -1 if never
		 */
		public int getNextDays(Calendar c) {
			// Stays -1 only when isNever holds; otherwise the result counts days from c's date.
			int nHR = -1;

			if(!isNever()) {
				nHR = 0;
								
				// days
				int day = (5+ c.get(Calendar.DAY_OF_WEEK))%7;
				// Walks forward from today until a set weekday is found. Example: from Wednesday
				// (2) with only Friday (bit 4) set, it stops at nHR = 2.
				for(nHR=0; nHR<7; nHR++) {
					int walk = (day+nHR)%7;
					if(isDaySet(walk)) {
						break;
					}
				}
				
				// weeks
				int nMaxWeek = c.getActualMaximum(Calendar.WEEK_OF_MONTH);
				// A clone is used so that the caller's Calendar is not moved.
				Calendar cDay = (Calendar) c.clone();
				cDay.add(Calendar.DAY_OF_YEAR, nHR);
				// Each week excluded by the week bits pushes the result back by 7 days. The week
				// checked is the one the day reached falls in, in its own month.
				for(int nExtraWeek=0; nExtraWeek<nMaxWeek; nExtraWeek++) {
					// WEEK_OF_MONTH is 1-based, while the week bits are 0-based.
					int walk = cDay.get(Calendar.WEEK_OF_MONTH)-1;
					
					if(isWeekSet(walk)) {
						break;
					}
					nHR += 7;
					cDay.add(Calendar.DAY_OF_YEAR, 7);
				}				
			}
			return nHR;
		}
		
		public int getDays() {
			// The 0xff mask also takes in bit 7, which isDaySet never looks at.
			return mWeeksDays&0xff;
		}
		
		public int getWeeks() {
			return (mWeeksDays>>8)&0xff;
		}
		
		public boolean isNever() {
			// Never runs when no day is set or when all five weeks are excluded (0x1f).
			return getDays()==0 || getWeeks()==0x1f;
		}
		
		/**
		 * Every day means all seven day bits are set and no week is excluded.
		 */
		public boolean isEveryDay() {
			return getDays()==0x7f && getWeeks()==0;
		}
	}

	private static final String M12 = "hh:mm";
	private static final String M24 = "kk:mm";
	
	/**
	 * The single enclosing instance that all TimerInfo objects made by the static methods belong
	 * to.
	 */
	private static final Timers mThis = new Timers();
	
    public static TimerInfo createTimerInfo(String name) {
    	return mThis.new TimerInfo(name);
    }
    
    public static TimerInfo createTimerInfo(String name, int scene_id, int hour,
    		int minutes, int daysofweek, boolean enabled, boolean vibrate) {
    	return mThis.new TimerInfo(name, scene_id, hour, minutes,
    			daysofweek, enabled, vibrate);
    }
    
	/**
	 * Returns null when the ID is -1 or no row matches; otherwise the cursor is closed whether or
	 * not the import throws.
	 */
	public static TimerInfo createTimerInfo(Context context, int timerID) {
		TimerInfo tiHR = null;
		Cursor cursor = getTimerCursor(context.getContentResolver(), timerID);
		if(null != cursor) {
			try {
				tiHR = importFromCursor(cursor, 0);
			} finally {
				cursor.close();
			}
		}
		return tiHR;
	}

	/**
	 * Builds a default TimerInfo so that any missing column gets the constructor defaults: an
	 * empty name, scene 1, time 00:00 and so on.
	 */
	public static void adjustValues(ContentValues values) {
		TimerInfo ti = mThis.new TimerInfo("");
		ti.adjustValues(values);
	}
    
    /**
     * Rows come back in ascending _ID order. The caller owns the cursor and must close it.
     */
    public static synchronized Cursor getTimersCursor(ContentResolver contentResolver) {
    	Cursor cursor = contentResolver.query(
    			TimerColumns.CONTENT_URI,
    			TimerColumns.QUERY_COLUMNS, null, null,
    			TimerColumns.DEFAULT_SORT_ORDER);
        return cursor;
    }

    /**
     * Returns a cursor already placed on the first row, or null for the ID -1 or an empty result.
     * The caller must close a non-null cursor.
     */
    public static synchronized Cursor getTimerCursor(ContentResolver cr, int timerID) {
    	Cursor crHR = null;
    	if(-1 != timerID) {
    		Uri uri = ContentUris.withAppendedId(TimerColumns.CONTENT_URI, timerID);
    		crHR = cr.query(
    				uri, TimerColumns.QUERY_COLUMNS, null, null,
        			TimerColumns.DEFAULT_SORT_ORDER);
    		if(!crHR.moveToFirst()) {
    			crHR.close();
    			crHR = null;
    		}
    	}
        return crHR;
    }

    /**
     * Inserts a row holding the constructor defaults plus the given name, so the new timer has no
     * days and is not enabled.
     */
    public static synchronized int addTimer(ContentResolver contentResolver, String strName) {
		ContentValues values = new ContentValues();
        TimerInfo ti = Timers.createTimerInfo(strName);
        ti.exportToValues(values);
        Uri uri = contentResolver.insert(TimerColumns.CONTENT_URI, values);
        
		List<String> path = uri.getPathSegments();
		String strID = path.get(1);
		int newID = Integer.parseInt(strID);
		return newID;
    }

    public static synchronized void deleteTimer(Context context, int timerID) {
    	ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(TimerColumns.CONTENT_URI, timerID);
        contentResolver.delete(uri, "", null);
    }
    
    /**
     * Reads only the cursor's current row and does not move or close the cursor.
     */
    public static TimerInfo importFromCursor(Cursor cursor, int dbVersion) {
    	TimerInfo ti;
    	if(null == cursor)
    		ti = null;
    	else {
    		ti = mThis.new TimerInfo("");
    		ti.importFromCursor(cursor, dbVersion);
    	}
		return ti;
    }
    
    /**
     * Updates the row that matches ti.mID, so the TimerInfo must have been loaded from or inserted
     * into the provider first.
     */
    public static void exportToResolver(ContentResolver cr, TimerInfo ti) {
        ContentValues values = new ContentValues();
        ti.exportToValues(values);
        
    	Uri cursorUri = ContentUris.withAppendedId(TimerColumns.CONTENT_URI, ti.mID);
        cr.update(cursorUri, values, null, null);
    }
    
    /**
     * In 12-hour mode the AM/PM label goes before the time. Example: hour 15, minute 5 gives the
     * PM text, a space, then "03:05".
     */
    public static String getTimeString(Context context, int Hour, int Minutes, boolean Is24HR) {
		String strHR = "";
		
	    Calendar c = Calendar.getInstance();
	    c.set(Calendar.HOUR_OF_DAY, Hour);
	    c.set(Calendar.MINUTE, Minutes);

	    String format = Is24HR ? M24 : M12;
		
	    if(!Is24HR) {
	    	strHR += context.getString(c.get(Calendar.AM_PM)==0 ? R.string.am : R.string.pm);
	    	strHR += " ";
	    }
	    strHR += (String) DateFormat.format(format, c);

	    return strHR;
	}
    
    /**
     * Returns null when the day mask never fires; otherwise the result is the first matching day
     * at the given time with zeroed seconds.
     */
    static Calendar calculateAlarm(int hour, int minute, int days) {
    	WeeksDays daysOfWeek = new WeeksDays(days);
        // start with now
        Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(System.currentTimeMillis());
    	
    	//check if this alarm must be scheduled in the future
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
        
    	// A time equal to the current minute also counts as passed. Example: at 14:30, a timer for
    	// 14:30 starts looking from tomorrow.
    	if((hour<nowHour) || (hour==nowHour && minute<=nowMinute)) {
    		// the time has already passed today, start from tomorrow
    		c.add(Calendar.DAY_OF_YEAR, 1);
    	}
    	
        // set the alarm time
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int addDays = daysOfWeek.getNextDays(c);
        if(-1 == addDays) {
        	c = null;	// never run
        } else if(0 != addDays) {
            c.add(Calendar.DAY_OF_YEAR, addDays);	// next run
        }	// else run this alarm on the starting day
        
        return c;
    }
    
    /**
     * Add hours and minutes and return Calendar to fire that intent
     * @param hours Increment hours from now
     * @param minutes Increment minutes from now
     * @return A calendar object for the intent
     */
    public static Calendar plusAlarm(int hours, int minutes) {
    	// The hours are added on top of the minute shift; Calendar.add carries any overflow into
    	// the next day.
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(System.currentTimeMillis());
    	c.add(Calendar.MINUTE, minutes);
    	c.add(Calendar.HOUR_OF_DAY, hours);
        return c;
    }

    /**
     * A scene was added/modified. See if this changes the user's next alarm.
     * @param context The context
     * @param ti TimerInfo
     */
	public static synchronized void onAlarmChanged(Context context, TimerInfo ti) {
		// A reschedule happens when this timer is the one now armed, since its change may move or
		// cancel the alert, or when it is enabled and would fire sooner.
		TimerPrefs.StatusPref sp = TimerPrefs.getStatusPref(context);
		boolean bModifyNextAlarm = false;
		if(ti.mID == sp.mAlarmTimer) {
			// this is the scheduled alarm's timer
			bModifyNextAlarm = true;
		} else if(ti.getConfig(TimerDef.BIT_ENABLED)) {
			long thisLong = ti.getAlarmLong(true); 
			// A stored value of -1 means no alert is armed, so any enabled timer triggers a
			// reschedule.
			if(-1L==sp.mAlarmLong || thisLong<sp.mAlarmLong) {
				// this timer will fire before the main timer
				bModifyNextAlarm = true;
			}
		}
		if(bModifyNextAlarm) {
			setNextAlarm(context);
		}
	}
	
    /** See if any other volume scene is to be scheduled **/
    public static void setNextAlarm(Context context) {
		TimerPrefs.StatusPref sp = TimerPrefs.getStatusPref(context);

		// The existing alert is cancelled first, so at most one timer alert is armed after this
		// call.
		VolumeIntent.disableIntent(context, VolumeIntent.AlarmIntent.ALERT_ACTION);
		
		TimerInfo tiNext = getNextAlarm(context); 
		// With nothing to schedule, the pref is reset to -1 for both the timer and the time, the
		// values the other methods treat as "none armed".
		if(null==tiNext) {
			sp.mAlarmTimer = -1;
			sp.mAlarmLong = -1L;
		} else {
			sp.mAlarmTimer = tiNext.mID;
			sp.mAlarmLong = tiNext.getAlarmLong(false);
			VolumeIntent.enableAlert(
					context, sp.mAlarmTimer, tiNext.mSceneID,
					tiNext.getConfig(TimerDef.BIT_VIBRATE), sp. mAlarmLong);
		}
		// The pref is saved on both paths, so the stored choice always matches the alert state.
		sp.savePref(context);
    }
    
    /**
     * Get the next alarm intent
     * @param context The context
     * @return A TimerInfo or null
     */
    public static TimerInfo getNextAlarm(Context context) {
    	TimerInfo tiHR = null;
    	
    	Cursor cursor = getTimersCursor(context.getContentResolver());
		if(null!=cursor) {
			try {
				if (cursor.moveToFirst()) {
					do {
						TimerInfo ti = importFromCursor(cursor, 0);
						// Only enabled timers with a positive scene ID and a real firing time are
						// candidates.
						if(ti.getConfig(TimerDef.BIT_ENABLED) && ti.mSceneID>0) {
							long lThis = ti.getAlarmLong(false);
							if(-1L != lThis)
								if(null == tiHR || tiHR.getAlarmLong(false)>lThis) {	// !null, next alarm
									tiHR = ti;
								}
						}
					} while (cursor.moveToNext());
			    }
			} finally {
				cursor.close();
			}
		}
		return tiHR;
    }
	
    public static void beginVolumeGlass(Context context) {
    	TimerPrefs.StatusPref statusPref = TimerPrefs.getStatusPref(context);
    	TimerPrefs.GlassPref glassPref = TimerPrefs.getGlassPref(context);
    	
    	// The end time is now plus the stored countdown length; it is saved before the intents
    	// that use it are armed.
    	statusPref.mGlassLong = plusAlarm(
    			glassPref.mGlassHour, glassPref.mGlassMinute).getTimeInMillis(); 
    	statusPref.savePref(context);

    	// Any earlier tick and end intents are cleared, so that restarting the countdown does not
    	// leave duplicates behind.
    	VolumeIntent.disableIntent(context, VolumeIntent.GlassTickIntent.GLASS_TICK_ACTION);
		VolumeIntent.disableIntent(context, VolumeIntent.GlassEndIntent.GLASS_END_ACTION);
    	// The tick intent repeats every minute from the saved end time through
    	// VolumeIntent.enableGlassTick.
    	VolumeIntent.enableGlassTick(context, statusPref.mGlassLong, DateUtils.MINUTE_IN_MILLIS);
    	VolumeIntent.enableGlassEnd(context, glassPref.mGlassVibrate, statusPref.mGlassLong);
    	
    	// The broadcast switches to the countdown's scene under the SI_VOLUME_GLASS name with
    	// mSaveSIP set; the feedback value is 1 when vibration is on.
    	VolumeIntent.SwitchIntent siIntent = VolumeIntent.newSwitchIntent();
    	siIntent.mSceneID = glassPref.mGlassScene;
    	siIntent.mFeedback = glassPref.mGlassVibrate ? 1 : 0;
    	siIntent.mSaveSIP = true;
    	siIntent.mSipName = TimerPrefs.SI_VOLUME_GLASS;
    	siIntent.broadcast(context);
    }
    
    public static void endVolumeGlass(Context context) {
    	TimerPrefs.StatusPref statusPref = TimerPrefs.getStatusPref(context);
    	// -1 in mGlassLong marks that no countdown is running.
    	statusPref.mGlassLong = -1L;
    	statusPref.savePref(context);

    	VolumeIntent.disableIntent(context, VolumeIntent.GlassTickIntent.GLASS_TICK_ACTION);
        VolumeIntent.disableIntent(context, VolumeIntent.GlassEndIntent.GLASS_END_ACTION);

    	TimerPrefs.GlassPref glassPref = TimerPrefs.getGlassPref(context);
    	VolumeIntent.SwitchIntent siIntent = VolumeIntent.newSwitchIntent();
    	// The closing broadcast sends scene ID 0 under the same SI_VOLUME_GLASS name and does not
    	// set mSaveSIP.
    	siIntent.mSceneID = 0;
    	siIntent.mFeedback = glassPref.mGlassVibrate ? 1 : 0;
    	siIntent.mSipName = TimerPrefs.SI_VOLUME_GLASS;
    	siIntent.broadcast(context);
    }
}
