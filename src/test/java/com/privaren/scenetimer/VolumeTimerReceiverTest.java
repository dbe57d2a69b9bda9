/*
 * Drives the app's manifest receivers with broadcasts and checks the AlarmManager through
 * Robolectric's shadow. setUp installs the scene data and enables timer 5 through the content
 * resolver. Each test then sends a broadcast, runs the main looper so the receiver finishes, and
 * reads the alarm it left. The shadow keeps every scheduled alarm, so a test cancels one before it
 * expects the next alarm to come from its own broadcast.
 */
package com.privaren.scenetimer;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.privaren.volume.util.Scenes;
import com.privaren.volume.util.Timers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The alarm and system broadcasts that the manifest's receivers take. */
@RunWith(RobolectricTestRunner.class)
public class VolumeTimerReceiverTest {
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final AlarmManager mAlarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
	/**
	 * Shadow of the same AlarmManager instance, so both the alarms the app sets and the cancels
	 * made through mAlarmManager show in it.
	 */
	private final ShadowAlarmManager mAlarms = shadowOf(mAlarmManager);

	/** Enables timer 5, "Sleep": every day at 22:00, scene 3, vibrate. */
	@Before
	public void setUp() throws Exception {
		SceneApp.install();
		// Only the enabled bit is changed here; the timer's other settings come from
		// createTimerInfo, and the exported row is what the receivers later read.
		Timers.TimerInfo ti = Timers.createTimerInfo(mApp, 5);
		ti.setConfig(Timers.TimerDef.BIT_ENABLED, true);
		Timers.exportToResolver(mApp.getContentResolver(), ti);
	}

	private ShadowAlarmManager.ScheduledAlarm send(Intent intent) {
		mApp.sendBroadcast(intent);
		// Receivers run on the paused main looper; without idling, no alarm would be set yet and
		// the peek would give null.
		shadowOf(getMainLooper()).idle();
		return mAlarms.peekNextScheduledAlarm();
	}

	/** Robolectric registers manifest receivers by action only, so the package intent has no data. */
	@Test
	public void systemBroadcastsRescheduleNextAlarm() {
		Intent[] intents = { new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_TIME_CHANGED),
				new Intent(Intent.ACTION_TIMEZONE_CHANGED), new Intent(Intent.ACTION_PACKAGE_REPLACED) };
		for (Intent intent : intents) {
			ShadowAlarmManager.ScheduledAlarm alarm = send(intent);
			Intent alert = shadowOf(alarm.operation).getSavedIntent();
			// The action is the failure message, so a miss names the broadcast that scheduled
			// nothing or the wrong timer.
			assertEquals(intent.getAction(), 5, alert.getIntExtra("timer_id", -1));
			assertEquals(3, alert.getIntExtra("scene_id", -1));
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, at.get(Calendar.MINUTE));
			// Cancelling and then checking that the queue is empty makes sure the next action's
			// alarm cannot be the one this action left.
			mAlarmManager.cancel(alarm.operation);
			assertNull(mAlarms.peekNextScheduledAlarm());
		}
	}

	@Test
	public void alarmAlertSwitchesSceneAndSchedulesNext() {
		ShadowAlarmManager.ScheduledAlarm alarm = send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Firing sends the alarm's PendingIntent; idling lets the alert receiver switch the
		// volumes and set the next alarm.
		mAlarms.fireAlarm(alarm);
		shadowOf(getMainLooper()).idle();
		AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		for (int i = 0; i < Scenes.VolumeDef.AM_MAPPING.length; i++) {
			// The alarm carries scene 3, and each mapped stream must hold its value from row 2 of
			// VOLUMES.
			assertEquals(SceneApp.VOLUMES[2][i], audio.getStreamVolume(Scenes.VolumeDef.AM_MAPPING[i]));
		}
		Intent next = shadowOf(mAlarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(5, next.getIntExtra("timer_id", -1));
		// A daily timer is scheduled again after it fires, and the status preference records it as
		// the alarm timer.
		assertEquals(5, TimerPrefs.getStatusPref(mApp).mAlarmTimer);
	}
}
