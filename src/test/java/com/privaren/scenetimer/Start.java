/*
 * Prints one line per timer, from SceneApp.describeRow, and then either the next-alarm text or a
 * none-scheduled note when that view is not visible. It asserts nothing, so it fails only when a
 * step throws.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: installs the scene-mode stand-in with four scenes, launches
 * VolumeTimer, follows the activity that it starts and prints what that screen shows. The test
 * suite skips it (its name matches no test pattern); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		SceneApp.install();
		Activity screen = SceneApp.launch();
		System.out.println("Activity: " + screen.getClass().getName());
		ListView list = (ListView) screen.findViewById(R.id.lv_scenetimer);
		// getCount counts every adapter row and row() draws each one directly, so rows off screen
		// print too.
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + SceneApp.describeRow(SceneApp.row(screen, i)));
		}
		View next = screen.findViewById(R.id.tv_next_alarm);
		System.out.println("Next alarm: " + (next.getVisibility() == View.VISIBLE
				? SceneApp.text(screen, R.id.tv_next_alarm) : "(none scheduled)"));
	}
}
