/*
 * Tests three EasyUtility helpers under Robolectric. EULog's methods are checked against
 * ShadowLog, which records each call with its level, in order. The check-box helper is checked
 * against preference screens held by a PreferenceActivity and by a support PreferenceFragment. The
 * wake-lock helper is checked against ShadowPowerManager, which exposes the last lock created.
 */
package com.privaren.util;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The logging switch, the check-box preference helpers and the wake lock. */
@RunWith(RobolectricTestRunner.class)
public class EasyUtilityTest {
	@Test
	public void logsAtEveryLevelWhileSwitchedOn() {
		EasyUtility.EULog.d("EU", "d");
		EasyUtility.EULog.e("EU", "e");
		EasyUtility.EULog.i("EU", "i");
		EasyUtility.EULog.v("EU", "v");
		EasyUtility.EULog.w("EU", "w");
		// The levels are in the same order as the calls above, so entry i of the tag's log must
		// have level i.
		int[] levels = { Log.DEBUG, Log.ERROR, Log.INFO, Log.VERBOSE, Log.WARN };
		assertEquals(levels.length, ShadowLog.getLogsForTag("EU").size());
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], ShadowLog.getLogsForTag("EU").get(i).type);
		}
	}

	/**
	 * PreferenceActivity is abstract, so Robolectric needs this concrete subclass to build one.
	 */
	public static class Prefs extends PreferenceActivity {
	}

	/** A screen of the manager's with one check box under "key". */
	private static CheckBoxPreference checkBoxOn(PreferenceManager manager, Context context) {
		// The screen comes from the same manager that the activity or fragment uses, so lookups by
		// key through them reach the box.
		PreferenceScreen screen = manager.createPreferenceScreen(context);
		CheckBoxPreference cb = new CheckBoxPreference(context);
		cb.setKey("key");
		screen.addPreference(cb);
		return cb;
	}

	@SuppressWarnings("deprecation")
	@Test
	public void checkBoxPreferenceHelpersSetTheKeyedBoxAndIgnoreOthers() {
		PreferenceActivity pa = Robolectric.buildActivity(Prefs.class).setup().get();
		CheckBoxPreference inActivity = checkBoxOn(pa.getPreferenceManager(), pa);
		// getParent gives back the screen the box was added to, which then becomes the activity's
		// screen.
		pa.setPreferenceScreen((PreferenceScreen) inActivity.getParent());
		EasyUtility.EUTool.checkCheckBoxPreference(pa, "key", true);
		// An unknown key must neither throw nor change the keyed box.
		EasyUtility.EUTool.checkCheckBoxPreference(pa, "missing", false);
		assertTrue(inActivity.isChecked());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PreferenceFragment fragment = new PreferenceFragment();
		// commitNow attaches the fragment at once, so its PreferenceManager exists when the next
		// line asks for it.
		host.getFragmentManager().beginTransaction().add(fragment, "prefs").commitNow();
		CheckBoxPreference inFragment = checkBoxOn(fragment.getPreferenceManager(), host);
		fragment.setPreferenceScreen((PreferenceScreen) inFragment.getParent());
		// The box is checked first, so a later false shows that the helper clears it.
		inFragment.setChecked(true);
		EasyUtility.EUTool.checkCheckBoxPreference(fragment, "key", false);
		assertFalse(inFragment.isChecked());
	}

	@Test
	public void wakeLockOfEachKindIsHeldOnceUntilReleased() {
		Context context = RuntimeEnvironment.getApplication();
		EasyUtility.WakeLock.acquire(context, false);
		PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
		EasyUtility.WakeLock.acquire(context, false);
		// A second partial acquire creates no new lock.
		assertSame(partial, ShadowPowerManager.getLatestWakeLock());
		EasyUtility.WakeLock.acquire(context, true);
		PowerManager.WakeLock full = ShadowPowerManager.getLatestWakeLock();
		assertNotSame(partial, full);
		EasyUtility.WakeLock.release(false);
		// Each kind is released on its own: releasing the partial lock leaves the full one held.
		assertFalse(partial.isHeld());
		assertTrue(full.isHeld());
		EasyUtility.WakeLock.release(true);
		assertFalse(full.isHeld());
	}
}
