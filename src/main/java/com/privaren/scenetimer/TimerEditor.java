/*
 * Edits one timer, loaded into mTi by the "_id" extra, and keeps every change in that object until
 * Save writes it through Timers and finishes; Cancel finishes without writing. Name and scene are
 * changed in child activities whose results arrive in onActivityResult. The time is set through a
 * TimePickerDialog, and vibrate and days are changed in place. Whenever the scene changes, the
 * scene button and ring-mode icon are updated together.
 */
package com.privaren.scenetimer;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privaren.Keys;
import com.privaren.actionbar.ActionBarActivity;
import com.privaren.ui.RenameDialog;
import com.privaren.ui.VolumeModeButtonH;
import com.privaren.volume.util.Layouts;
import com.privaren.volume.util.Scenes;
import com.privaren.volume.util.Timers;

public class TimerEditor extends ActionBarActivity 
	implements View.OnClickListener, 
	TimePickerDialog.OnTimeSetListener, 
	CompoundButton.OnCheckedChangeListener {
	//---------------------------------------------------------------
	// TRACE
	private static final String LOG_TAG = "TimerEditor";
	// REQUEST ID WHEN RECEIVE CALL BACK
	public static final int ACT_REQUEST_RENAME = Activity.RESULT_FIRST_USER;
	/**
	 * Request codes start at RESULT_FIRST_USER; SceneTimer also uses the rename code when it opens
	 * this editor.
	 */
	public static final int ACT_REQUEST_SCENE = ACT_REQUEST_RENAME + 1;
	//---------------------------------------------------------------
	// STATE DATA
	protected Timers.TimerInfo mTi = null;
	/**
	 * False after onCreate so the first resume skips the refresh, then true so every later resume
	 * refetches the scene button's info.
	 */
	private boolean mNeedUpdateUI = false; 
	private AdView mAdView = null;
	//=========================================================================
	// ACTIVITY INTERNAL LIFE-CYCLE CALL MEATHODS
	//	FOLLOW ACTIVITY LIFE-CYCLE CALL METHOD ORDERED
	//=========================================================================
	//---------------------------------------------------------------
	// ON CREATE
	// - UI REFRESH
	//---------------------------------------------------------------
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.timer_editor);
		//-------------------------------------------------------------
		// ANDROID AD
		// Set the AdView
		mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		// Load the banner with the AdRequest.
		mAdView.loadAd(adRequest);
		// Set an AdListener.
		mAdView.setAdListener(new AdListener() {
			@Override public void onAdLoaded() {
				// show the banner once an ad has been loaded
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		//-------------------------------------------------------------
		Intent intent = getIntent();
		// parse the data
		int nID = intent.getIntExtra("_id", -1);
		// A missing extra gives -1. The cursor is closed in finally even if the import throws.
		Cursor cursor = Timers.getTimerCursor(
				getContentResolver(), nID);
		if (cursor != null) {
			try {
				mTi = Timers.importFromCursor(cursor, 0);
			} finally {
				cursor.close();
			}
		}
		// assign scene id
		VolumeModeButtonH vmb = (VolumeModeButtonH)findViewById(R.id.vmb_scene);
		vmb.setValue(mTi.mSceneID);
		vmb.setOnClickListener(this);
		// assign ring mode icon
		Scenes.SceneInfo si = vmb.getSceneInfo();
		((ImageView)findViewById(R.id.iv_ringmode))
			.setImageResource(
					Layouts.LayoutDef.IC_RINGERMODES[si.mRingMode]);
		// assign name
		((TextView)findViewById(R.id.tv_name))
			.setText(mTi.mName);
		// assign time
		boolean bIs24HR = DateFormat.is24HourFormat(this);
		Button btn = (Button)findViewById(R.id.btn_time);
		btn.setText(Timers.getTimeString(this,
				mTi.mHour, mTi.mMinutes, bIs24HR));
		btn.setOnClickListener(this);
		// assign vibrate; the icon mirrors the flag
		ImageButton imgBtn = (ImageButton)findViewById(
				R.id.btn_vibrate);
		imgBtn.setImageResource(mTi.getConfig(Timers.TimerDef.BIT_VIBRATE) ? 
				R.drawable.ic_vibration : 
				R.drawable.ic_non_vibration);
		imgBtn.setOnClickListener(this);
		// assign daysofweek
		Layouts.exportToView(this, mTi.mDaysOfWeek);
		// assign some buttons
		findViewById(R.id.btn_save)
			.setOnClickListener(this);
		findViewById(R.id.btn_cancel)
			.setOnClickListener(this);
		mNeedUpdateUI = false;
	}
	//---------------------------------------------------------------
	// ON RESUME
	//---------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// If come back from scene-selector?
		if (mNeedUpdateUI) {
			VolumeModeButtonH vmb = (VolumeModeButtonH)
				findViewById(R.id.vmb_scene);
			// Refetches the shown scene's info so the button reflects changes made while this
			// screen was hidden.
			vmb.refreshSceneInfo();
		}
		mNeedUpdateUI = true;
	}
	//---------------------------------------------------------------
	// ON DESTROY
	//---------------------------------------------------------------
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}
	//=========================================================================
	// ACTIVITY CALL BACK
	//=========================================================================
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		if (ACT_REQUEST_SCENE == requestCode) { // mode selector
			if (Activity.RESULT_OK == resultCode) {
				if (data != null) {
					// A missing extra falls back to the current scene, which the equality check
					// treats as no change; e.g. current 2 and returned 4 updates mTi, the button
					// and the ring icon, while returned 2 does nothing.
					int sceneID = data.getIntExtra(
							"_id", mTi.mSceneID);
					// assign to global data
					if (mTi.mSceneID != sceneID) {
						// change TimerInfo data
						mTi.mSceneID = sceneID;
						// update view
						VolumeModeButtonH vmb = (VolumeModeButtonH)
							findViewById(R.id.vmb_scene);
						vmb.setValue(sceneID);
						((ImageView)findViewById(R.id.iv_ringmode))
							.setImageResource(
									Layouts.LayoutDef.IC_RINGERMODES[vmb.getSceneInfo().mRingMode]);
					}
				}
			}
		} else if (ACT_REQUEST_RENAME == requestCode) { // name renamer
			// check result
			if (Activity.RESULT_OK == resultCode) {
				// The new name lives only in mTi and the label until Save stores it.
				String strName = data
					.getStringExtra(Keys.KEY_NAME);
				// update global data
				mTi.mName = strName;
				// update view
				((TextView)findViewById(R.id.tv_name))
					.setText(mTi.mName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//=========================================================================
	// EVENT HANDLER
	//=========================================================================
	//---------------------------------------------------------------
	// COMMANDS
	//---------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// take back
			Timers.exportToResolver(getContentResolver(),
					mTi);
			// The timer is stored before Timers is told of the change, and the editor closes only
			// after both.
			Timers.onAlarmChanged(v.getContext(), mTi);
			finish();
			break;
		case R.id.btn_cancel: // leave directly
			// Nothing is stored before Save, so finishing here drops every change made on this
			// screen.
			finish();
			break;
		case R.id.vmb_scene: // scene selector
			// info the scene selector
			Intent intent = new Intent(v.getContext(), 
					ModeSelector.class);
			startActivityForResult(intent, 
					ACT_REQUEST_SCENE);
			break;
		case R.id.btn_time:
			// The picker opens on the timer's current time, follows the device's 12/24-hour
			// setting and reports the choice to onTimeSet.
			new TimePickerDialog(
					this, this,
					mTi.mHour, mTi.mMinutes, 
					DateFormat.is24HourFormat(this))
					.show();
			break;
		case R.id.btn_vibrate:
			// toggle the vibrate flag
			boolean bVib = !mTi.getConfig(Timers.TimerDef.BIT_VIBRATE);
			mTi.setConfig(Timers.TimerDef.BIT_VIBRATE, 
					bVib);
			int resID = bVib ? R.drawable.ic_vibration : 
				R.drawable.ic_non_vibration;
			((ImageButton)findViewById(
					R.id.btn_vibrate))
					.setImageResource(resID);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked) {
		Timers.WeeksDays wnd = null;
		// check the button is days?
		int nPos = Layouts.indexOfDays(buttonView.getId());
		if (-1 != nPos) {
			// create new WeeksNdays and assign it
			wnd = new Timers.WeeksDays(mTi.mDaysOfWeek);
			wnd.setDay(nPos, isChecked);
			mTi.mDaysOfWeek = wnd.getCoded();
		} else if (-1 != (nPos = Layouts.indexOfWeeks(buttonView
				.getId()))) {
			// create new WeeksNdays and assign it
			wnd = new Timers.WeeksDays(mTi.mDaysOfWeek);
			wnd.setWeek(nPos, isChecked);
			mTi.mDaysOfWeek = wnd.getCoded();
		}
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay,
			int minute) {
		// Only mTi and the button text change here; storage waits for Save.
		mTi.mHour = hourOfDay;
		mTi.mMinutes = minute;
		boolean bIs24HR = DateFormat
			.is24HourFormat(this);
		Button btn = (Button)findViewById(R.id.btn_time);
		btn.setText(Timers.getTimeString(this,
				mTi.mHour, mTi.mMinutes,
				bIs24HR));
	}
	//=========================================================================
	// OPTION MENU SUPPORT
	//=========================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.menu.timer_editor_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case R.id.menu_rename:
			Intent intent = new Intent(this, 
					RenameDialog.class);
			// The rename screen gets the current ring-mode icon and name, and its result comes
			// back under KEY_NAME with ACT_REQUEST_RENAME.
			intent.putExtra(Keys.KEY_IMAGE_ID, 
					Layouts.LayoutDef.IC_RINGERMODES[((VolumeModeButtonH)findViewById(R.id.vmb_scene)).getSceneInfo().mRingMode]);
			intent.putExtra(Keys.KEY_NAME, mTi.mName);
			startActivityForResult(intent, 
					ACT_REQUEST_RENAME);
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
}
