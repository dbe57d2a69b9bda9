/*
 * Tests VolumeGlass, the countdown screen reached from the hourglass on the timer list. It
 * switches the streams to a chosen scene for a set time and then switches them back. setUp sets
 * every stream to QUIET before launching, so the switch back can be checked against QUIET. Run
 * schedules an end alarm and a repeating tick alarm and stores the end time in the status
 * preference. The tests fire those alarms through ShadowAlarmManager and rewrite mGlassLong to
 * simulate time passing.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.privaren.ui.NumberSpin;
import com.privaren.volume.util.Scenes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hourglass, opened from the timer list. */
@RunWith(RobolectricTestRunner.class)
public class VolumeGlassTest {
	/**
	 * One volume per stream, in Scenes.VolumeDef.AM_MAPPING order. It differs from every VOLUMES
	 * row, so a switch in either direction is visible.
	 */
	private static final int[] QUIET = { 1, 2, 3, 4, 5, 1 };
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final AudioManager mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
	private final ShadowAlarmManager mAlarms =
			shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	private VolumeGlass mGlass;

	@Before
	public void setUp() throws Exception {
		SceneApp.install();
		for (int i = 0; i < QUIET.length; i++) {
			mAudio.setStreamVolume(Scenes.VolumeDef.AM_MAPPING[i], QUIET[i], 0);
		}
		Activity screen = SceneApp.launch();
		screen.findViewById(R.id.iv_hourglass).performClick();
		// The hourglass click starts VolumeGlass and finishes the list screen.
		assertTrue(screen.isFinishing());
		mGlass = Robolectric.buildActivity(VolumeGlass.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private int[] volumes() {
		int[] ret = new int[QUIET.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = mAudio.getStreamVolume(Scenes.VolumeDef.AM_MAPPING[i]);
		}
		return ret;
	}

	private void click(int id) {
		mGlass.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private NumberSpin spin(int id) {
		return (NumberSpin) mGlass.findViewById(id);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		// Both alarms share one scheduled list, so they are told apart by the saved intent's
		// action; null is returned when no alarm has it.
		for (ShadowAlarmManager.ScheduledAlarm a : mAlarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void runSwitchesChosenSceneTicksMinutesLeftAndSwitchesBackAtEnd() {
		click(R.id.vmb_scene);
		ShadowActivity.IntentForResult chooser = shadowOf(mGlass).getNextStartedActivityForResult();
		assertEquals(ModeSelector.class.getName(), chooser.intent.getComponent().getClassName());
		// The result is handed back directly without building ModeSelector; id 4 is Night.
		shadowOf(mGlass).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("_id", 4));
		assertEquals("Night", SceneApp.text(mGlass.findViewById(R.id.vmb_scene), R.id.tv_name));
		// From 1 minute and 0 hours, one plus on each spin gives 2 and 1, and the glass preference
		// holds the new values at once.
		spin(R.id.ns_minute).findViewById(R.id.btn_plus).performClick();
		spin(R.id.ns_hour).findViewById(R.id.btn_plus).performClick();
		assertEquals(2, TimerPrefs.getGlassPref(mApp).mGlassMinute);
		assertEquals(1, TimerPrefs.getGlassPref(mApp).mGlassHour);

		click(R.id.btn_run);
		// Run switches the streams to Night's volumes, VOLUMES[3].
		assertArrayEquals(SceneApp.VOLUMES[3], volumes());
		assertEquals(mGlass.getString(R.string.stop_caption), SceneApp.text(mGlass, R.id.btn_run));
		assertFalse(spin(R.id.ns_hour).isEnabled());
		long end = TimerPrefs.getStatusPref(mApp).mGlassLong;
		// The end alarm fires at the stored end time and asks for vibration.
		assertEquals(end, alarm("com.privaren.scenetimer.GLASS_END_ACTION").triggerAtTime);
		assertTrue(shadowOf(alarm("com.privaren.scenetimer.GLASS_END_ACTION").operation).getSavedIntent()
				.getBooleanExtra("vibrate", false));
		ShadowAlarmManager.ScheduledAlarm tick = alarm("com.privaren.scenetimer.GLASS_TICK_ACTION");
		// The tick repeats every 60000 ms, which is one minute.
		assertEquals(60000L, tick.interval);

		// 90 s left: the tick shows 2 minutes
		TimerPrefs.getStatusPref(mApp).mGlassLong = System.currentTimeMillis() + 90000L;
		mAlarms.fireAlarm(tick);
		shadowOf(getMainLooper()).idle();
		// Minutes left round up, so the 1.5 minutes left count as 2.
		assertEquals(0, spin(R.id.ns_hour).getValue());
		assertEquals(2, spin(R.id.ns_minute).getValue());
		// past the end the minutes left stay at 0
		TimerPrefs.getStatusPref(mApp).mGlassLong = System.currentTimeMillis() - 150000L;
		// The tick is looked up again from the scheduled list rather than reusing the earlier
		// handle.
		mAlarms.fireAlarm(alarm("com.privaren.scenetimer.GLASS_TICK_ACTION"));
		shadowOf(getMainLooper()).idle();
		assertEquals(0, spin(R.id.ns_minute).getValue());

		// Firing the end alarm restores QUIET, sets mGlassLong to -1 and shows the preset 1 h 2
		// min again, with the spins enabled.
		mAlarms.fireAlarm(alarm("com.privaren.scenetimer.GLASS_END_ACTION"));
		shadowOf(getMainLooper()).idle();
		assertArrayEquals(QUIET, volumes());
		assertEquals(-1L, TimerPrefs.getStatusPref(mApp).mGlassLong);
		assertEquals(mGlass.getString(R.string.start_caption), SceneApp.text(mGlass, R.id.btn_run));
		assertEquals(1, spin(R.id.ns_hour).getValue());
		assertEquals(2, spin(R.id.ns_minute).getValue());
		assertTrue(spin(R.id.ns_minute).isEnabled());
	}

	@Test
	public void stopEndsEarlyAndSwitchesBack() {
		click(R.id.btn_run);
		// No scene was chosen, and the volumes the run switches to equal VOLUMES[0], the first
		// scene's.
		assertArrayEquals(SceneApp.VOLUMES[0], volumes());
		// A second click on the run button stops early: volumes go back, both alarms are cancelled
		// and the end time returns to -1.
		click(R.id.btn_run);
		assertArrayEquals(QUIET, volumes());
		assertEquals(-1L, TimerPrefs.getStatusPref(mApp).mGlassLong);
		assertNull(alarm("com.privaren.scenetimer.GLASS_END_ACTION"));
		assertNull(alarm("com.privaren.scenetimer.GLASS_TICK_ACTION"));
		assertEquals(mGlass.getString(R.string.start_caption), SceneApp.text(mGlass, R.id.btn_run));
	}
}
