/*
 * Exercises the Scenes calls of com.privaren.volume.util. It covers reading scenes from the
 * provider after SceneApp.install, importing the version-5 table, writing a scene to the resolver
 * and to AudioManager, filling RemoteViews, and broadcasting an update. Most tests install the
 * scene data first; the first test checks what happens without it. Round trips are checked by
 * reading back through the same library: createSceneInfo reads from the resolver and importFromAM
 * reads from the audio service.
 */
package com.privaren.volume.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.privaren.scenetimer.R;
import com.privaren.scenetimer.SceneApp;
import com.privaren.ui.VolumeModeButtonH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scene calls of the library, against the scene-mode stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Test
	public void nextSceneWrapsAndStartsOverForUnknownIds() throws Exception {
		// Before install no scene exists, so there is no next scene either.
		assertNull(Scenes.createNextSceneInfo(mApp, 1));
		SceneApp.install();
		assertEquals("Meeting", Scenes.createNextSceneInfo(mApp, 2).mName);
		// After 4 the next scene is 1, and ids that are not scenes, such as 9 and -1, also start
		// again at 1.
		assertEquals(1, Scenes.createNextSceneInfo(mApp, 4).mID);
		assertEquals(1, Scenes.createNextSceneInfo(mApp, 9).mID);
		assertEquals(1, Scenes.createNextSceneInfo(mApp, -1).mID);
	}

	@Test
	public void version5ImportTakesRingModeFromRowAndVibrateFromOldRingMode() {
		// An in-memory database with the version-5 columns, which importScenesFromDB5 reads
		// directly.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE scenes (_id INTEGER PRIMARY KEY, name TEXT, ringmode INTEGER, alarm_volume INTEGER,"
				+ " music_volume INTEGER, notify_volume INTEGER, ring_volume INTEGER, system_volume INTEGER,"
				+ " voicec_volume INTEGER)");
		db.execSQL("INSERT INTO scenes VALUES (7, 'Loud', 0, 7, 15, 7, 7, 7, 5)");
		db.execSQL("INSERT INTO scenes VALUES (9, 'Buzz', 2, 1, 0, 1, 1, 0, 1)");
		List<Scenes.SceneInfo> scenes = Scenes.importScenesFromDB5(db);
		assertEquals(2, scenes.size());
		assertEquals("Loud", scenes.get(0).mName);
		// 'Loud' has ringmode 0 and comes in as ring mode 1 with no vibrate.
		assertEquals(1, scenes.get(0).mRingMode);
		assertEquals(0, scenes.get(0).mVibrate);
		// The volumes keep the column order: alarm, music, notify, ring, system, voicec.
		assertArrayEquals(new int[] { 7, 15, 7, 7, 7, 5 }, scenes.get(0).mVI.mVolumes);
		assertEquals(2, scenes.get(1).mRingMode);
		// 'Buzz' keeps ring mode 2 and gets vibrate 3 from that old ring mode.
		assertEquals(3, scenes.get(1).mVibrate);
		// Imported scenes carry id 0, not the row's _id of 9.
		assertEquals(0, scenes.get(1).mID);
		// A null database gives an empty list, not an exception.
		assertEquals(0, Scenes.importScenesFromDB5(null).size());
	}

	@Test
	public void exportToResolverAndAudioManagerAndImportBack() throws Exception {
		SceneApp.install();
		Scenes.SceneInfo si = Scenes.createSceneInfo(mApp, 2);
		si.mName = "Quiet";
		si.mVI.mVolumes[5] = 4;
		Scenes.exportToResolver(mApp.getContentResolver(), si);
		Scenes.SceneInfo stored = Scenes.createSceneInfo(mApp, 2);
		assertEquals("Quiet", stored.mName);
		// Scene 2's other volumes read back as 0, so only index 5, changed to 4, differs.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 4 }, stored.mVI.mVolumes);

		// music 0 and a vibrate bit: the feedback vibrates
		stored.exportToAM(mApp, true);
		AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		// After exporting with true, the ringer mode is normal and the vibrator runs for 300 ms.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		assertEquals(300L, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Scenes.SceneInfo current = Scenes.createSceneInfo("current");
		current.importFromAM(mApp);
		// Reading the streams back gives the volumes that were just exported.
		assertArrayEquals(stored.mVI.mVolumes, current.mVI.mVolumes);
	}

	@Test
	public void remoteViewsShowNameIconAndBars() throws Exception {
		SceneApp.install();
		Scenes.SceneInfo night = Scenes.createSceneInfo(mApp, 4);
		RemoteViews views = new RemoteViews(mApp.getPackageName(), R.layout.mode_item);
		Layouts.exportToViews(mApp, night, views);
		VolumeModeButtonH target = new VolumeModeButtonH(mApp);
		// Reapplying runs the actions that exportToViews recorded onto a real view, so the results
		// can be checked.
		views.reapply(mApp, target);
		assertEquals("Night", SceneApp.text(target, R.id.tv_name));
		assertEquals(R.drawable.ic_md_9, shadowOf(((ImageView) target.findViewById(R.id.iv_ringmode))
				.getDrawable()).getCreatedFromResId());
		ProgressBar music = (ProgressBar) target.findViewById(R.id.pb_music);
		assertEquals(15, music.getMax());
		// Scene 4's music bar has max 15 and progress 2.
		assertEquals(2, music.getProgress());
	}

	@Test
	public void updateBroadcastReachesListeners() {
		final List<String> got = new ArrayList<String>();
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter(VolumeIntent.UpdateIntent.UPDATE_ACTION));
		VolumeIntent.broadcastUpdateScene(mApp);
		// Registered receivers get the broadcast only once the main looper runs.
		shadowOf(getMainLooper()).idle();
		assertEquals("[com.privaren.scenemodepro.UPDATE_SCENE]", got.toString());
	}
}
