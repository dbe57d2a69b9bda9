/*
 * Main screen that lists every stored timer from a cursor opened in onCreate. Each row shows an
 * enabled checkbox, name, time, days and scene, and a label shows the next scheduled alarm.
 * Tapping a row, or adding a timer from the options menu, opens TimerEditor. A long press offers
 * removal, and the row checkbox writes the enabled flag straight back. The cursor and ad banner
 * live as long as the activity and are released in onDestroy. The next-alarm label reads the alarm
 * timer id and time from the TimerPrefs status and is redrawn after deletes, checkbox taps and
 * every resume after the first.
 */
package com.privaren.scenetimer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privaren.actionbar.ActionBarActivity;
import com.privaren.ui.AboutDialog;
import com.privaren.ui.VolumeModeButtonV;
import com.privaren.util.EasyBugreport;
import com.privaren.volume.util.Scenes;
import com.privaren.volume.util.Timers;

import java.text.DateFormat;
import java.util.Calendar;

public class SceneTimer extends ActionBarActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	//-------------------------------------------------------------------------
	// TRACE
	private static final String TAG = "SceneTimer";
	// CONTEXT MENU GROUP ID OF THE REMOVE ITEM
	private static final int ITEM_ID_MENU_REMOVE = Menu.FIRST + 1;
	// DIALOG ID
	private static final int DIALOG_ABOUT = 1;
	//-------------------------------------------------------------------------
	// LOCAL
	private LayoutInflater mFactory = null;
	/**
	 * Cursor over all timers, shared with the adapter; this activity owns it and closes it only in
	 * onDestroy.
	 */
	private Cursor mCursor = null;
	private TextView mtvNextAlarm = null;
	private ListView mTimersList = null;
	private TimerAdapter mTimerAdapter = null;
	/**
	 * False after onCreate so the first onResume skips refreshing views that onCreate has just
	 * filled; set true afterwards so later resumes, such as coming back from TimerEditor, rebind
	 * the list and redraw the next-alarm label.
	 */
	private boolean mNeedUpdateUI = false;
	private AdView mAdView = null;
	//=========================================================================
	// ACTIVITY INTERNAL LIFE-CYCLE CALL MEATHODS
	//	FOLLOW ACTIVITY LIFE-CYCLE CALL METHOD ORDERED
	//=========================================================================
	//---------------------------------------------------------------
	// ON CREATE
	//---------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// YOU SHOULD CALL THE SUPERCLASSES onCreate(Bundle) METHOD,
		// BEFORE YOU DO ANYTHING IN YOUR CODE.
		super.onCreate(savedInstanceState);
		// You MUST call this method from within the onCreate(Bundle)
		// method for the result to be displayed to the user.
		setContentView(R.layout.scene_timer);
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
			// The banner is made visible only from this callback, so if no ad ever loads its
			// visibility stays whatever the layout gave it.
			@Override public void onAdLoaded() {
				// show the banner once an ad has been loaded
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		//-------------------------------------------------------------
		// Prepare objects
		mFactory = LayoutInflater.from(this);
		mCursor = Timers.getTimersCursor(
				getContentResolver());
		// Create adapter
		mTimerAdapter = new TimerAdapter(this, mCursor);
		// Initial list view
		mTimersList = (ListView)findViewById(R.id.lv_scenetimer);
		mTimersList.setAdapter(mTimerAdapter);
		mTimersList.setVerticalScrollBarEnabled(true);
		mTimersList.setOnItemClickListener(this);
		// Registering the activity routes long presses on rows to onCreateContextMenu, which
		// builds the remove menu.
		mTimersList.setOnCreateContextMenuListener(this);
		// Lets focusable children in a row, such as the checkbox and scene button, take their own
		// clicks apart from the row click.
		mTimersList.setItemsCanFocus(true);
		// Next alarm status
		mtvNextAlarm = (TextView)findViewById(R.id.tv_next_alarm);
		_updateNextAlarmUI();
		// Buttons
		findViewById(R.id.iv_hourglass).setOnClickListener(this);
		findViewById(R.id.iv_go_web).setOnClickListener(this);
		// update of the version infomation
		TimerPrefs.StatusPref sp = TimerPrefs.getStatusPref(this);
		String strVer = EasyBugreport.getVersionNumber(this);
		if (!strVer.equals(sp.mVersion)) {
			showDialog(DIALOG_ABOUT);
			sp.mVersion = strVer;
			sp.savePref(this);
		}
		mNeedUpdateUI = false;
	}
	//---------------------------------------------------------------
	// ON RESUME
	//---------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		if (mNeedUpdateUI) {
			mTimerAdapter.notifyDataSetChanged();
			_updateNextAlarmUI();
		}
		mNeedUpdateUI = true;
	}
	//---------------------------------------------------------------
	// ON DESTROY
	//---------------------------------------------------------------
	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		// Releases the banner along with the activity; mAdView is always assigned in onCreate.
		mAdView.destroy();
		// The activity is about to be destroyed.
		super.onDestroy();
	}
	//=========================================================================
	// DIALOG SUPPORT
	//=========================================================================
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// About dialog
		switch (id) {
		case DIALOG_ABOUT:
			dlg = new AboutDialog(
					this,
					R.drawable.icon, 
					R.string.app_name, 
					R.string.thanks_caption,
					R.string.history_caption);
			break;
		default: 
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}
	//=========================================================================
	// CONTEXT MENU SUPPORT
	//=========================================================================
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo amInfo = 
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		// The long-pressed position indexes the adapter, whose item is the cursor moved to that
		// row, so importFromCursor reads that timer. The menu group id names the action and the
		// item id carries the timer's id for onContextItemSelected.
		Cursor cursor = (Cursor)mTimersList
			.getAdapter().getItem(amInfo.position);
		Timers.TimerInfo ti = Timers.importFromCursor(cursor, 0);
		// SET TILE
		menu.setHeaderTitle(ti.mName);
		// SET MENU ITEM
		menu.add(ITEM_ID_MENU_REMOVE, // group id,
				ti.mID, 0, 
				R.string.menu_remove_caption);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bRet = false;
		// Dispatch is on the group id because the item id holds a timer id rather than a fixed
		// menu id.
		switch (item.getGroupId()) {
		case ITEM_ID_MENU_REMOVE:
			// remove the timer
			Timers.deleteTimer(this, 
					item.getItemId());
			// check the next timer alarm
			TimerPrefs.StatusPref sp = 
				TimerPrefs.getStatusPref(this);
			// Rescheduling is needed only when the deleted timer was the next one to fire; e.g.
			// deleting timer 5 while mAlarmTimer is 5 calls setNextAlarm and redraws the label,
			// while deleting timer 3 leaves both alone.
			if (item.getItemId() == 
				sp.mAlarmTimer) {
				Timers.setNextAlarm(this);
				_updateNextAlarmUI();
			}
			bRet = true;
			break;
		default:
			bRet = super.onContextItemSelected(item);
			break;
		}
		return bRet;
	}
	//=========================================================================
	// OPTIONS MENU SUPPORT
	//=========================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.menu.scene_timer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case R.id.menu_add:
			// The new timer is named from the default caption plus the list count plus one, e.g.
			// with 3 rows listed it becomes "<caption> 4". The editor is then opened on the
			// returned id, and onResume calls notifyDataSetChanged when the user comes back.
			int nID = Timers.addTimer(getContentResolver(),
					new StringBuilder(
							getString(R.string.tm_default))
							.append(" ")
							.append(mTimersList.getCount() + 1)
							.toString());
			// start the editor
			Intent intent = new Intent(this, 
					TimerEditor.class);
			intent.putExtra("_id", nID);
			startActivityForResult(intent, 
					TimerEditor.ACT_REQUEST_RENAME);
			break;
		case R.id.menu_about:
			showDialog(DIALOG_ABOUT);
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}
	//=========================================================================
	// UI ELEMENT CALL BACK METHOD
	//=========================================================================
	//---------------------------------------------------------------
	// ON CLICK
	//---------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_web:
			Uri uri = Uri.parse("http://apps.example/2010/09/application-list.html");
			Intent launchIntent = new Intent(
					Intent.ACTION_VIEW, uri);
			startActivity(launchIntent);
			// Both launches finish this activity, so it is removed from the back stack.
			finish();
			break;
		case R.id.iv_hourglass:
			Intent intent = new Intent(this, 
					VolumeGlass.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent,
			View v, int pos, long id) {
		// start the editor
		Timers.TimerInfo ti = Timers.createTimerInfo(this, 
				(int)id);
		Intent intent = new Intent(v.getContext(), 
				TimerEditor.class);
		intent.putExtra("_id", ti.mID);
		startActivityForResult(intent, 
				TimerEditor.ACT_REQUEST_RENAME);
	}
	//=========================================================================
	// INTERNAL APPROACHES
	//=========================================================================
	// - UPDATE NEXT ALARM TEXT VIEW
	//---------------------------------------------------------------
	protected void _updateNextAlarmUI() {
		TimerPrefs.StatusPref sp = 
			TimerPrefs.getStatusPref(this);
		// -1 is the stored default for no scheduled alarm, and it hides the label.
		if (-1 == sp.mAlarmTimer) {
			mtvNextAlarm.setVisibility(View.GONE);
		} else {
			mtvNextAlarm.setVisibility(View.VISIBLE);
			Timers.TimerInfo tiNext = 
				Timers.createTimerInfo(this,
						sp.mAlarmTimer);
			Calendar calendar = Calendar
				.getInstance();
			// mAlarmLong holds the next firing time in epoch milliseconds.
			calendar.setTimeInMillis(sp.mAlarmLong);
			// animate the calling effect
			AlphaAnimation aaTmp = new AlphaAnimation(
					0.3f, 1.0f);
			// Each redraw fades the label in from 30% to full opacity over 2.5 seconds.
			aaTmp.setDuration(2500L);
			mtvNextAlarm.startAnimation(aaTmp);
			// Produces "(caption) Name@date time", with a medium date and a short time in the
			// device locale.
			mtvNextAlarm.setText(String.format(
					"(%s) %s@%s",
					getString(R.string.next_caption),
					tiNext.mName,
					DateFormat.getDateTimeInstance(
							DateFormat.MEDIUM, 
							DateFormat.SHORT)
					.format(calendar.getTime())));
		}
	}
	//=========================================================================
	// ADAPTER AND VIEW HOLDER FOR TIMER RECORDS
	//=========================================================================
	private class TimerAdapter extends CursorAdapter {
		/**
		 * The two-argument CursorAdapter constructor turns on automatic requery when the cursor's
		 * content changes.
		 */
		public TimerAdapter(Context context, Cursor c) {
			super(context, c);
		}
		@Override
		public View newView(Context context, Cursor cursor,
				ViewGroup parent) {
			// Rows are inflated without being attached to the parent; bindView fills them, and the
			// list recycles them for other timers.
			View ret = mFactory.inflate(
					R.layout.timer_item,
					parent, false);
			return ret;
		}
		@Override
		public void bindView(View view, Context context,
				Cursor cursor) {
			// ti is final so the listener below captures the timer of this bind. The listener is
			// replaced on every bind, so a recycled row never toggles the timer it showed before.
			final Timers.TimerInfo ti = 
				Timers.importFromCursor(cursor, 0);
			// enabled check box
			CheckBox cb = (CheckBox)view.findViewById(
				R.id.cb_enabled);
			// setChecked does not fire an OnClickListener, so binding never writes back; only a
			// user tap does.
			cb.setChecked(ti.getConfig(Timers.TimerDef.BIT_ENABLED));
			// toggle the timer on click
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ti.setConfig(Timers.TimerDef.BIT_ENABLED, 
							((CheckBox)v).isChecked());
					// The timer is stored first, then Timers is told of the change, then the label
					// is redrawn from the alarm state held in TimerPrefs.
					Timers.exportToResolver(
							v.getContext().getContentResolver(), ti);
					Timers.onAlarmChanged(v.getContext(), ti);
					// notified the current timer has been changed
					_updateNextAlarmUI();
				}});
			// name
			TextView tv = (TextView)view.findViewById(
					R.id.tv_name);
			tv.setText(ti.mName);
			// time
			boolean bIs24HR = android.text.format.DateFormat
				.is24HourFormat(context);
			TextView tvTime = (TextView)view.findViewById(
					R.id.tv_time);
			tvTime.setText(Timers.getTimeString(
					context, ti.mHour, ti.mMinutes, bIs24HR));
			// days of week
			TextView tvDaysOfWeek = (TextView)view
				.findViewById(R.id.tv_daysofweek);
			Timers.WeeksDays daysOfWeek = 
				new Timers.WeeksDays(ti.mDaysOfWeek);
			tvDaysOfWeek.setText(daysOfWeek
					.toString(context));
			// scene button
			VolumeModeButtonV vmb = (VolumeModeButtonV)
				view.findViewById(R.id.vmb_scene);
			vmb.setValue(ti.mSceneID);
			Scenes.SceneInfo si = vmb.getSceneInfo();
			// make the no-sound timer (scene id 0) impossible
			if (si.mID == 0) {
				// Both branches set the state explicitly because a recycled row keeps the enabled
				// state and visibility of the row it last showed.
				cb.setEnabled(false);
				vmb.setVisibility(View.GONE);
			} else {
				cb.setEnabled(true);
				vmb.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
