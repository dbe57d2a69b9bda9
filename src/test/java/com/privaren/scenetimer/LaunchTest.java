/*
 * Drives the launcher activity VolumeTimer under Robolectric in three cases. With the scene
 * provider registered, it forwards to SceneTimer and finishes. With only the preference caches
 * reset, it stays open behind a warning whose OK starts a web view intent and finishes. Its menu
 * opens the about dialog, whose report button starts a mail chooser, whose more button starts a
 * page view and whose OK closes it. Each test builds its own launcher after clearing the static
 * TimerPrefs caches, so state from earlier tests in the process does not carry over.
 */
package com.privaren.scenetimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.privaren.ui.AboutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, and the about dialog that its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void withSceneAppOpensTimerListAndCloses() throws Exception {
		// Registering the provider is what separates this case from the next one, which skips
		// install and gets the warning instead.
		SceneApp.install();
		VolumeTimer launcher = Robolectric.buildActivity(VolumeTimer.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SceneTimer.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withoutSceneAppWarnsAndOkOpensWebPage() throws Exception {
		// Only the caches are cleared here and no provider is registered, so the launcher does not
		// finish until the warning is answered.
		SceneApp.resetPrefs();
		VolumeTimer launcher = Robolectric.buildActivity(VolumeTimer.class).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(launcher.getString(R.string.warning_no_volume_toggle),
				shadowOf(warning).getMessage().toString());
		assertFalse(launcher.isFinishing());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the started activity is
		// read.
		shadowOf(getMainLooper()).idle();
		Intent web = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://apps.example/2010/09/application-list.html", web.getDataString());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aboutShowsAppAndReportsMailsLogWithDeviceHead() throws Exception {
		SceneApp.resetPrefs();
		VolumeTimer launcher = Robolectric.buildActivity(VolumeTimer.class).setup().get();
		assertTrue(shadowOf(launcher).clickMenuItem(R.string.menu_about_caption));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		View view = about.getWindow().getDecorView();
		assertEquals("Scene Timer\nv1.0", SceneApp.text(view, R.id.tv_app_name));
		assertEquals(launcher.getString(R.string.thanks_caption), SceneApp.text(view, R.id.tv_thanks));
		assertEquals(launcher.getString(R.string.history_caption), SceneApp.text(view, R.id.tv_history));
		assertEquals(R.drawable.icon, shadowOf(((ImageView) about.findViewById(R.id.iv_app_icon))
				.getDrawable()).getCreatedFromResId());

		// Any AsyncTask that the report button starts now runs inline on the calling thread, so
		// the chooser has been started by the time the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		about.findViewById(R.id.btn_report).performClick();
		shadowOf(getMainLooper()).idle();
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Scene Timer (1.0) Bugreport", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "bugreport@apps.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body begins with the bug text, then blank lines, a separator, the app version line
		// and a Device header. Only that fixed head is compared, because what follows comes from
		// the host.
		assertTrue(body, body.startsWith(launcher.getString(R.string.bug_content)
				+ "\n\n\n============\nScene Timer: 1.0\nDevice:"));
		// this host has no logcat: that is logged and the report goes out all the same
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("EasyBugreport").get(0).type);

		about.findViewById(R.id.btn_more).performClick();
		assertEquals("http://apps.example/application-list.html",
				shadowOf(launcher).getNextStartedActivity().getDataString());
		// OK dismisses the dialog without starting anything.
		about.findViewById(R.id.btn_ok).performClick();
		assertFalse(about.isShowing());

		// with no name id the report goes under the application's label
		AboutDialog bare = new AboutDialog(launcher, 0, 0, 0, 0);
		// With all four ids at 0, the dialog still shows and reports. The subject equals the one
		// above because the label fallback gives the same name.
		bare.show();
		bare.findViewById(R.id.btn_report).performClick();
		shadowOf(getMainLooper()).idle();
		mail = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Scene Timer (1.0) Bugreport", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
