/*
 * Shared setup for the Robolectric tests. install clears the TimerPrefs caches, registers
 * SceneProvider under the scene authority and a SwitchReceiver for the switch action, then inserts
 * one scene row per NAMES entry. launch builds VolumeTimer, then builds whichever activity it
 * started, using that same intent. The row, text and describeRow helpers read list rows and text
 * views, so a test can compare a whole row against one string. Call install before launch in a
 * test, or the launcher takes its no-provider warning path.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.privaren.scenemodepro.SceneProvider;
import com.privaren.scenemodepro.SwitchReceiver;
import com.privaren.volume.util.Scenes.SceneColumns;
import com.privaren.volume.util.VolumeIntent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the scene-mode app's stand-in as its host does, with four scenes (ids 1 to 4), and
 * starts the app from its launcher activity.
 */
public final class SceneApp {
	/**
	 * install reads NAMES, RING_MODES and VOLUMES in parallel: entry i of each array describes the
	 * scene inserted i-th.
	 */
	public static final String[] NAMES = { "Normal", "Silent", "Meeting", "Night" };
	public static final int[] RING_MODES = { 2, 0, 5, 9 };
	/** alarm, music, notify, ring, system, voice call per scene */
	public static final int[][] VOLUMES = { { 6, 10, 5, 6, 4, 4 }, { 0, 0, 0, 0, 0, 1 },
			{ 3, 0, 1, 1, 0, 3 }, { 7, 2, 0, 0, 0, 2 } };

	private SceneApp() {
	}

	/** Forgets the preference objects that TimerPrefs caches across tests in one process. */
	public static void resetPrefs() throws Exception {
		// Both fields are static, so without nulling them a preference object made in one test
		// would be reused by the next. setAccessible lets the write through whatever access the
		// fields declare.
		for (String name : new String[] { "mStatusPref", "mGlassPref" }) {
			Field f = TimerPrefs.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static void install() throws Exception {
		resetPrefs();
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(SceneProvider.class, SceneColumns.URI_AUTHORITY);
		app.registerReceiver(new SwitchReceiver(),
				new IntentFilter(VolumeIntent.SwitchIntent.SWITCH_ACTION));
		String[] volumeColumns = { SceneColumns.COL_ALARM_VOLUME, SceneColumns.COL_MUSIC_VOLUME,
				SceneColumns.COL_NOTIFY_VOLUME, SceneColumns.COL_RING_VOLUME,
				SceneColumns.COL_SYSTEM_VOLUME, SceneColumns.COL_VOICEC_VOLUME };
		for (int i = 0; i < NAMES.length; i++) {
			ContentValues values = new ContentValues();
			values.put(SceneColumns.COL_NAME, NAMES[i]);
			values.put(SceneColumns.COL_RING_MODE, RING_MODES[i]);
			// Vibrate alternates 0, 1, 0, 1, so the second and fourth scenes vibrate.
			values.put(SceneColumns.COL_VIBRATE, i % 2);
			for (int v = 0; v < volumeColumns.length; v++) {
				// volumeColumns follows the same stream order as each VOLUMES row, so column v
				// gets VOLUMES[i][v].
				values.put(volumeColumns[v], VOLUMES[i][v]);
			}
			app.getContentResolver().insert(SceneColumns.CONTENT_URI, values);
		}
	}

	/** Starts VolumeTimer and follows the activity that it starts. */
	public static Activity launch() throws Exception {
		Activity launcher = Robolectric.buildActivity(VolumeTimer.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// The next screen is built from the class named in the started intent and with that
		// intent, as a real start would build it. The caller gets that activity, not the launcher.
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** Row i of a timer list as the adapter draws it. */
	public static View row(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.lv_scenetimer);
		// getView with a null convertView inflates a fresh row, so this works for rows that are
		// not laid out on screen.
		return list.getAdapter().getView(i, null, list);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String describeRow(View row) {
		CheckBox cb = (CheckBox) row.findViewById(R.id.cb_enabled);
		return String.format("%s | %s | %s | scene %s | %s", text(row, R.id.tv_name),
				text(row, R.id.tv_time), text(row, R.id.tv_daysofweek),
				text(row.findViewById(R.id.vmb_scene), R.id.tv_name),
				cb.isChecked() ? "enabled" : (cb.isEnabled() ? "disabled" : "can't be enabled"));
	}
}
