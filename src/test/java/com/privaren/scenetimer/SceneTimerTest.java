/*
 * Tests the timer list screen reached by SceneApp.launch, starting from the six timers the list
 * shows at first. A row's check box writes the timer's enabled bit to the store and schedules or
 * cancels an AlarmManager alarm. The status preference records which timer and which trigger time
 * the next alarm belongs to, and the next-alarm line shows it. Alarms are read through
 * ShadowAlarmManager, and the main looper is idled after store changes so the list reloads before
 * it is read.
 */
package com.privaren.scenetimer;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privaren.ui.AboutDialog;
import com.privaren.volume.util.Timers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timer list, its check boxes, Add and Remove. */
@RunWith(RobolectricTestRunner.class)
public class SceneTimerTest {
	private final Context mApp = RuntimeEnvironment.getApplication();
	private SceneTimer mScreen;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		SceneApp.install();
		mScreen = (SceneTimer) SceneApp.launch();
		// Queued main-thread work, including the list's load, has to run before mList and its
		// children are used.
		shadowOf(getMainLooper()).idle();
		mList = (ListView) mScreen.findViewById(R.id.lv_scenetimer);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void listShowsSeededTimersAndAboutOncePerVersion() {
		assertEquals(6, mList.getCount());
		assertEquals("Weekday morning | AM 08:00 | Mon, Tue, Wed, Thu, Fri | scene Normal | disabled",
				SceneApp.describeRow(SceneApp.row(mScreen, 0)));
		assertEquals("Weekend | AM 08:00 | Sat, Sun | scene Normal | disabled",
				SceneApp.describeRow(SceneApp.row(mScreen, 2)));
		assertEquals("Sleep | PM 10:00 | Every day | scene Meeting | disabled",
				SceneApp.describeRow(SceneApp.row(mScreen, 4)));
		assertEquals(View.GONE, mScreen.findViewById(R.id.tv_next_alarm).getVisibility());
		// The about dialog shows on this first launch. A second SceneTimer built below shows no
		// new one, so the latest dialog is still the dismissed one.
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		about.dismiss();
		Robolectric.buildActivity(SceneTimer.class).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void checkBoxEnablesTimerAndSchedulesItsAlarm() {
		// Child 1 is the second row, timer id 2; the alarm extras show that its scene is 1.
		mList.getChildAt(1).findViewById(R.id.cb_enabled).performClick();
		assertTrue(Timers.createTimerInfo(mApp, 2).getConfig(Timers.TimerDef.BIT_ENABLED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Intent alert = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.privaren.scenetimer.ALARM_ALERT", alert.getAction());
		assertEquals(2, alert.getIntExtra("timer_id", -1));
		assertEquals(1, alert.getIntExtra("scene_id", -1));
		assertEquals(2, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
		// The trigger time stored in the preference is the same instant handed to AlarmManager.
		assertEquals(alarm.triggerAtTime, TimerPrefs.getStatusPref(mApp).mAlarmLong);
		String line = SceneApp.text(mScreen, R.id.tv_next_alarm);
		assertTrue(line, line.startsWith("(Next) Weekday afternoon@"));
		// unchecking the only enabled timer leaves no alarm
		mList.getChildAt(1).findViewById(R.id.cb_enabled).performClick();
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(View.GONE, mScreen.findViewById(R.id.tv_next_alarm).getVisibility());
	}

	@Test
	public void rowWhoseSceneIsMissingCannotBeEnabled() {
		// Scene id 9 matches none of the four inserted scenes, and the new row is appended at
		// position 6 after the six starting timers.
		ContentValues values = new ContentValues();
		values.put(Timers.TimerColumns.COL_NAME, "Lost");
		values.put(Timers.TimerColumns.COL_SCENE_ID, 9);
		mApp.getContentResolver().insert(Timers.TimerColumns.CONTENT_URI, values);
		shadowOf(getMainLooper()).idle();
		View row = SceneApp.row(mScreen, 6);
		assertEquals("Lost | AM 12:00 | Never | scene Unknown | can't be enabled",
				SceneApp.describeRow(row));
		assertEquals(View.GONE, row.findViewById(R.id.vmb_scene).getVisibility());
		// the no-sound scene 0 likewise
		values.put(Timers.TimerColumns.COL_SCENE_ID, 0);
		mApp.getContentResolver().insert(Timers.TimerColumns.CONTENT_URI, values);
		shadowOf(getMainLooper()).idle();
		assertEquals("Lost | AM 12:00 | Never | scene Unknown | can't be enabled",
				SceneApp.describeRow(SceneApp.row(mScreen, 7)));
	}

	@Test
	public void menuAddInsertsDefaultNamedTimerAndOpensEditor() {
		// Add inserts the row and starts the editor on its id. The list shows the seventh row only
		// after the looper runs the reload.
		shadowOf(mScreen).clickMenuItem(R.id.menu_add);
		Intent edit = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(TimerEditor.class.getName(), edit.getComponent().getClassName());
		assertEquals(7, edit.getIntExtra("_id", -1));
		shadowOf(getMainLooper()).idle();
		assertEquals(7, mList.getCount());
		// The default name is "Timer" plus the new id, 7 here.
		assertEquals("Timer 7", SceneApp.text(SceneApp.row(mScreen, 6), R.id.tv_name));
	}

	@Test
	public void removeFromContextMenuDropsRowAndReschedules() {
		mList.getChildAt(0).findViewById(R.id.cb_enabled).performClick();
		assertEquals(1, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
		// A long click opens the context menu as an alert dialog, and item 0 removes the timer.
		mList.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(getMainLooper()).idle();
		assertNull(Timers.createTimerInfo(mApp, 1));
		assertEquals(5, mList.getCount());
		// -1 in mAlarmTimer means that no timer holds the next alarm. Removing the only enabled
		// timer also cancels its alarm.
		assertEquals(-1, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
		assertNull(alarms().peekNextScheduledAlarm());
		assertEquals(View.GONE, mScreen.findViewById(R.id.tv_next_alarm).getVisibility());
	}
}
