/*
 * Checks the schedule rules of Timers: the WeeksDays bit set of days and weeks, calculateAlarm and
 * getTimeString. It then checks onAlarmChanged against the shadow AlarmManager and the status
 * preference. WeeksDays keeps the weekdays in bits 0 to 6, Monday first, and the excluded weeks of
 * the month from bit 8 up, so a clear week bit means the week is included. The enable helper
 * stores daily timers some hours ahead through the resolver.
 */
package com.privaren.volume.util;

import android.app.AlarmManager;
import android.content.Context;

import com.privaren.scenetimer.SceneApp;
import com.privaren.scenetimer.TimerPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The schedule rules that the timers rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Test
	public void weekBitsAreInvertedAndNeverAndEveryDayAreTold() {
		Timers.WeeksDays wd = new Timers.WeeksDays(0x7f);
		// With no week bit set, every week counts.
		assertTrue(wd.isWeekSet(0) && wd.isWeekSet(4));
		assertEquals("Every day", wd.toString(mApp));
		wd.setWeek(1, false);
		// Excluding week 1 sets bit 9, which is 8 plus the week index.
		assertEquals(0x7f | 1 << 9, wd.getCoded());
		assertFalse(wd.isWeekSet(1));
		// With a week excluded, the days are listed one by one instead of 'Every day'.
		assertEquals("Mon, Tue, Wed, Thu, Fri, Sat, Sun", wd.toString(mApp));
		wd.setWeek(1, true);
		assertEquals(0x7f, wd.getCoded());
		assertEquals("Never", new Timers.WeeksDays(0).toString(mApp));
		// 0x1f00 excludes weeks 0 to 4, so even a timer set for every day gives 'Never'.
		assertEquals("Never", new Timers.WeeksDays(0x1f00 | 0x7f).toString(mApp));
		// 0x41 is bits 0 and 6, Monday and Sunday.
		assertEquals("Mon, Sun", new Timers.WeeksDays(0x41).toString(mApp));
	}

	@Test
	public void nextDaysSkipExcludedWeeksOfTheDayReached() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// Weeks start on Sunday and a first week may be one day long, which fixes the week of its
		// month each day falls in whatever the locale.
		c.setMinimalDaysInFirstWeek(1);
		c.set(2026, Calendar.DECEMBER, 16); // a Wednesday of the third week
		Timers.WeeksDays mondays = new Timers.WeeksDays(0x01);
		// From a Wednesday, the next Monday is 5 days on.
		assertEquals(5, mondays.getNextDays(c));
		mondays.setWeek(2, false); // this week only: Monday the 21st is in the fourth
		assertEquals(5, mondays.getNextDays(c));
		mondays.setWeek(3, false);
		// Excluding the fourth week as well pushes the result to the Monday 12 days on.
		assertEquals(12, mondays.getNextDays(c));
		mondays.setWeek(4, false);
		mondays.setWeek(1, false); // January the 4th is in January's second week
		mondays.setWeek(2, true);
		// With weeks 1, 3 and 4 excluded, the Mondays 12 and 19 days on fall in excluded weeks, so
		// the one 26 days on, in the next month's third week, is taken.
		assertEquals(26, mondays.getNextDays(c));
		// 0x04 is Wednesday, the current day, so the result is 0.
		assertEquals(0, new Timers.WeeksDays(0x04).getNextDays(c));
		// The same day with every week excluded gives -1, no day at all.
		assertEquals(-1, new Timers.WeeksDays(0x1f04).getNextDays(c));
	}

	@Test
	public void alarmAtThisMinuteMovesToTheNextDayAndNeverGivesNone() {
		Calendar now = Calendar.getInstance();
		Calendar alarm = Timers.calculateAlarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0x7f);
		long ahead = alarm.getTimeInMillis() - now.getTimeInMillis();
		// Zeroed seconds put the alarm at the start of this minute tomorrow; for example, at
		// 10:30:45 now it is 23 h 59 min 15 s ahead.
		assertTrue(ahead > 23 * 3600000L && ahead <= 24 * 3600000L);
		assertEquals(0, alarm.get(Calendar.SECOND));
		assertNull(Timers.calculateAlarm(12, 0, 0));
		// No day, or every week excluded, gives no alarm.
		assertNull(Timers.calculateAlarm(12, 0, 0x1f7f));
	}

	@Test
	public void timeStringIn12And24Hours() {
		assertEquals("PM 02:05", Timers.getTimeString(mApp, 14, 5, false));
		// Hour 0 is shown as 12 in 12-hour form.
		assertEquals("AM 12:05", Timers.getTimeString(mApp, 0, 5, false));
		assertEquals("14:05", Timers.getTimeString(mApp, 14, 5, true));
	}

	/** A daily timer whose next alarm is hoursAhead hours from now. */
	private Timers.TimerInfo enable(int id, int hoursAhead, boolean enabled) {
		Timers.TimerInfo ti = Timers.createTimerInfo(mApp, id);
		Calendar at = Calendar.getInstance();
		// Adding hours may pass midnight, but with every day set the timer still comes about
		// hoursAhead hours from now.
		at.add(Calendar.HOUR_OF_DAY, hoursAhead);
		ti.mHour = at.get(Calendar.HOUR_OF_DAY);
		ti.mMinutes = at.get(Calendar.MINUTE);
		ti.mDaysOfWeek = 0x7f;
		ti.setConfig(Timers.TimerDef.BIT_ENABLED, enabled);
		Timers.exportToResolver(mApp.getContentResolver(), ti);
		return ti;
	}

	@Test
	public void editReschedulesOnlyWhenItCanMoveTheNextAlarm() throws Exception {
		SceneApp.install();
		AlarmManager am = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(am);
		Timers.onAlarmChanged(mApp, enable(2, 2, true));
		assertEquals(2, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
		// Cancelled so that a later peek shows only the alarms that the next calls schedule.
		am.cancel(alarms.peekNextScheduledAlarm().operation);

		Timers.onAlarmChanged(mApp, enable(3, 3, true)); // later: no change
		Timers.onAlarmChanged(mApp, enable(4, 1, false)); // disabled: no change
		// A later timer and a disabled one schedule nothing new and leave the status on timer 2.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(2, TimerPrefs.getStatusPref(mApp).mAlarmTimer);

		Timers.onAlarmChanged(mApp, enable(5, 1, true)); // earlier
		// One hour ahead comes before timer 2's two hours.
		assertEquals(5, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
		Timers.onAlarmChanged(mApp, enable(5, 1, false)); // the scheduled one itself
		// Disabling the scheduled timer itself makes it pick again, and timer 2, two hours ahead,
		// comes before timer 3.
		assertEquals(2, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
		assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
				.getIntExtra("timer_id", -1));
	}
}
