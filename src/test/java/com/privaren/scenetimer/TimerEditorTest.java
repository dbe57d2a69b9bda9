/*
 * Tests TimerEditor as opened from the timer list. setUp clicks the list's second row, checks that
 * the started intent names timer 2 and builds the editor from that intent. Edits stay in the
 * editor until Save writes them to the store, which the tests read back through
 * Timers.createTimerInfo; Cancel writes nothing. The scene chooser and RenameDialog are separate
 * activities started for a result, so each test builds them from the recorded intent and hands
 * their result back with receiveResult.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.privaren.Keys;
import com.privaren.ui.FmDgRename;
import com.privaren.ui.RenameDialog;
import com.privaren.volume.util.Timers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor of a timer, its scene chooser and its rename dialog. */
@RunWith(RobolectricTestRunner.class)
public class TimerEditorTest {
	private final Context mApp = RuntimeEnvironment.getApplication();
	private TimerEditor mEditor;

	/** Opens the editor on the list's second row, timer 2 ("Weekday afternoon", 14:00, scene 1). */
	@Before
	public void setUp() throws Exception {
		SceneApp.install();
		Activity screen = SceneApp.launch();
		shadowOf(getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.lv_scenetimer);
		// performItemClick takes the row view, its position and its id, and the editor intent
		// carries that id under "_id".
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(2, edit.getIntExtra("_id", -1));
		mEditor = Robolectric.buildActivity(TimerEditor.class, edit).setup().get();
	}

	private void click(int id) {
		mEditor.findViewById(id).performClick();
		// Idling after each click lets posted work, such as dialogs, run before the next check.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void saveStoresTimeVibrateDaysAndWeeksAndCancelDropsThem() {
		assertEquals("Weekday afternoon", SceneApp.text(mEditor, R.id.tv_name));
		assertTrue(((CheckBox) mEditor.findViewById(R.id.cb_day_fri)).isChecked());
		assertFalse(((CheckBox) mEditor.findViewById(R.id.cb_day_sat)).isChecked());
		assertTrue(((CheckBox) mEditor.findViewById(R.id.cb_week_2nd)).isChecked());
		click(R.id.btn_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime followed by the positive button picks 21:30, which the button shows in
		// 12-hour form as PM 09:30.
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("PM 09:30", SceneApp.text(mEditor, R.id.btn_time));
		click(R.id.btn_vibrate);
		assertEquals(R.drawable.ic_non_vibration, shadowOf(((ImageView) mEditor
				.findViewById(R.id.btn_vibrate)).getDrawable()).getCreatedFromResId());
		// These clicks turn Saturday on and Monday off from the state checked above, and clear the
		// second-week box.
		click(R.id.cb_day_sat);
		click(R.id.cb_day_mon);
		click(R.id.cb_week_2nd);
		click(R.id.btn_save);
		assertTrue(mEditor.isFinishing());
		Timers.TimerInfo ti = Timers.createTimerInfo(mApp, 2);
		assertEquals(21, ti.mHour);
		assertEquals(30, ti.mMinutes);
		assertFalse(ti.getConfig(Timers.TimerDef.BIT_VIBRATE));
		Timers.WeeksDays wd = new Timers.WeeksDays(ti.mDaysOfWeek);
		// getDays reads the day part of mDaysOfWeek. Week indices start at 0, so the cleared
		// second-week box shows as isWeekSet(1) false, while week 0 stays set.
		assertEquals(0x3e, wd.getDays());
		assertFalse(wd.isWeekSet(1));
		assertTrue(wd.isWeekSet(0));

		// A second editor is built directly on timer 3. It toggles vibrate and Monday, then
		// cancels, and the stored values must be unchanged.
		TimerEditor other = Robolectric.buildActivity(TimerEditor.class,
				new Intent(mApp, TimerEditor.class).putExtra("_id", 3)).setup().get();
		other.findViewById(R.id.btn_vibrate).performClick();
		other.findViewById(R.id.cb_day_mon).performClick();
		other.findViewById(R.id.btn_cancel).performClick();
		assertTrue(other.isFinishing());
		Timers.TimerInfo kept = Timers.createTimerInfo(mApp, 3);
		assertTrue(kept.getConfig(Timers.TimerDef.BIT_VIBRATE));
		assertEquals(96, kept.mDaysOfWeek);
	}

	@Test
	public void sceneChosenInModeSelectorIsShownAndSaved() {
		// The scene button starts ModeSelector for a result instead of choosing in place.
		click(R.id.vmb_scene);
		ShadowActivity.IntentForResult chooser = shadowOf(mEditor).getNextStartedActivityForResult();
		assertEquals(ModeSelector.class.getName(), chooser.intent.getComponent().getClassName());
		ModeSelector selector = Robolectric.buildActivity(ModeSelector.class, chooser.intent).setup().get();
		shadowOf(getMainLooper()).idle();
		ListView scenes = (ListView) selector.findViewById(R.id.lv_scenemode);
		assertEquals(4, scenes.getCount());
		// Child 2 is the third inserted scene, Meeting, whose id 3 comes back as "_id" in the
		// result.
		View meeting = scenes.getChildAt(2);
		assertEquals("Meeting", SceneApp.text(meeting, R.id.tv_name));
		meeting.performClick();
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		Intent result = shadowOf(selector).getResultIntent();
		assertEquals(3, result.getIntExtra("_id", -1));
		// The selector's result is handed to the editor together with the request intent, as the
		// system would do after the selector finished.
		shadowOf(mEditor).receiveResult(chooser.intent, Activity.RESULT_OK, result);
		assertEquals("Meeting", SceneApp.text(mEditor.findViewById(R.id.vmb_scene), R.id.tv_name));
		// The ring-mode icon follows the scene's RING_MODES entry, which is 5 for Meeting.
		assertEquals(R.drawable.ic_md_5, shadowOf(((ImageView) mEditor.findViewById(R.id.iv_ringmode))
				.getDrawable()).getCreatedFromResId());
		click(R.id.btn_save);
		// The chosen scene is stored only when Save is clicked.
		assertEquals(3, Timers.createTimerInfo(mApp, 2).mSceneID);
	}

	private RenameDialog openRename(ShadowActivity.IntentForResult request) {
		assertEquals(RenameDialog.class.getName(), request.intent.getComponent().getClassName());
		RenameDialog rename = Robolectric.buildActivity(RenameDialog.class, request.intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return rename;
	}

	@Test
	public void renameDialogReturnsNewNameThatSaveStores() {
		shadowOf(mEditor).clickMenuItem(R.id.menu_rename);
		ShadowActivity.IntentForResult request = shadowOf(mEditor).getNextStartedActivityForResult();
		// scene 1's ring mode is 2
		assertEquals(R.drawable.ic_md_2, request.intent.getIntExtra(Keys.KEY_IMAGE_ID, -1));
		RenameDialog rename = openRename(request);
		// The dialog's views belong to the FmDgRename fragment that RenameDialog adds under
		// Keys.TAG_DIALOG.
		View dialog = ((FmDgRename) rename.getSupportFragmentManager()
				.findFragmentByTag(Keys.TAG_DIALOG)).getView();
		assertEquals(R.drawable.ic_md_2, shadowOf(((ImageView) dialog.findViewById(R.id.iv_ringmode))
				.getDrawable()).getCreatedFromResId());
		assertEquals("Weekday afternoon", SceneApp.text(dialog, R.id.tv_name));
		((EditText) dialog.findViewById(R.id.et_name)).setText("Tea time");
		// Save makes RenameDialog put the typed name under Keys.KEY_NAME and finish with
		// RESULT_OK.
		dialog.findViewById(R.id.btn_save).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(rename.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
		shadowOf(mEditor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
		assertEquals("Tea time", SceneApp.text(mEditor, R.id.tv_name));
		click(R.id.btn_save);
		// The new name reaches the store only through the editor's own Save.
		assertEquals("Tea time", Timers.createTimerInfo(mApp, 2).mName);
	}

	@Test
	public void renameCancelledLeavesName() {
		shadowOf(mEditor).clickMenuItem(R.id.menu_rename);
		ShadowActivity.IntentForResult request = shadowOf(mEditor).getNextStartedActivityForResult();
		RenameDialog rename = openRename(request);
		View dialog = ((FmDgRename) rename.getSupportFragmentManager()
				.findFragmentByTag(Keys.TAG_DIALOG)).getView();
		((EditText) dialog.findViewById(R.id.et_name)).setText("Tea time");
		// Cancel pops the dialog. RenameDialog then sees an empty back stack and finishes with
		// RESULT_CANCELED, so the typed name is dropped.
		dialog.findViewById(R.id.btn_cancel).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(rename.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());
		// A cancelled result carries no data, so null is passed in.
		shadowOf(mEditor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Weekday afternoon", SceneApp.text(mEditor, R.id.tv_name));
	}
}
