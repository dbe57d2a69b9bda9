/*
 * Puts scene and timer data onto screen widgets. For a scene it sets the name text, the
 * ringer-mode icon and six volume bars, either in a live view tree or in a RemoteViews. For a
 * timer it unpacks a weeks/days int into day-of-week and week-of-month check boxes. The LayoutDef
 * id arrays are positional: index i of PB_VOLUMES must match index i of each Scenes volume array,
 * and those arrays take their size from PB_VOLUMES.length. indexOfDays and indexOfWeeks turn a
 * check box id back into its position.
 */
package com.privaren.volume.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.privaren.scenetimer.R;

public class Layouts {
	public static class LayoutDef {
		/**
		 * Order is alarm, music, notify, ring, system, voice call, the same order as
		 * Scenes.VolumeDef.AM_MAPPING and the volume columns; this length sets the size of every
		 * VolumeInfo array.
		 */
		public static final int[] PB_VOLUMES = new int[] {
			R.id.pb_alarm, R.id.pb_music,
			R.id.pb_notify, R.id.pb_ring,
			R.id.pb_system, R.id.pb_voicec };
		/**
		 * Indexed directly by a scene's ring mode, so the mode must lie in 0..10 or the lookup
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public static final int[] IC_RINGERMODES = new int[] {
				R.drawable.ic_md_0, R.drawable.ic_md_1, R.drawable.ic_md_2,
				R.drawable.ic_md_3, R.drawable.ic_md_4, R.drawable.ic_md_5,
				R.drawable.ic_md_6, R.drawable.ic_md_7, R.drawable.ic_md_8,
				R.drawable.ic_md_9,
				R.drawable.ic_md_10, };
		/**
		 * Monday first; position i is paired with entry i of WeeksDays.getDaysArray().
		 */
		public static final int[] CB_DAYS = new int[] {
			R.id.cb_day_mon,R.id.cb_day_tue,R.id.cb_day_wed,R.id.cb_day_thu,
			R.id.cb_day_fri,R.id.cb_day_sat,R.id.cb_day_sun, };
		public static final int[] CB_WEEKS = new int[] {
			R.id.cb_week_1st,R.id.cb_week_2nd,R.id.cb_week_3rd,R.id.cb_week_4th,R.id.cb_week_5th, };
	}

	/**
	 * Each bar's maximum comes from the shared cached stream maximums, so a stored volume of 7
	 * against a maximum of 15 fills the bar 7/15 of the way.
	 */
	public static void exportToView(Context context, Scenes.SceneInfo si, View vwParent) {
		final TextView tvName = (TextView) vwParent.findViewById(R.id.tv_name);
		tvName.setText(si.mName);
		final ImageView ivRingmode = (ImageView) vwParent.findViewById(R.id.iv_ringmode);
		ivRingmode.setImageResource(LayoutDef.IC_RINGERMODES[si.mRingMode]);
		Scenes.VolumeInfo viMax = Scenes.getMaxVolumeInfo(context);
		for (int i = 0; i < LayoutDef.PB_VOLUMES.length; i++) {
			ProgressBar pbTmp = (ProgressBar) vwParent.findViewById(LayoutDef.PB_VOLUMES[i]);
			pbTmp.setMax(viMax.mVolumes[i]);
			pbTmp.setProgress(si.mVI.mVolumes[i]);
		}
	}
	
	/**
	 * Same content as the View overload, but recorded as RemoteViews operations that run only when
	 * the RemoteViews is applied; false keeps each bar determinate.
	 */
	public static void exportToViews(Context context, Scenes.SceneInfo si, RemoteViews views) {
		final String strName = si.mName;
		views.setImageViewResource(R.id.iv_ringmode, LayoutDef.IC_RINGERMODES[si.mRingMode]);
		Scenes.VolumeInfo viMax = Scenes.getMaxVolumeInfo(context);
		views.setTextViewText(R.id.tv_name, strName);
		for (int i = 0; i < LayoutDef.PB_VOLUMES.length; i++) {
			views.setProgressBar(LayoutDef.PB_VOLUMES[i], viMax.mVolumes[i], si.mVI.mVolumes[i], false);
		}
	}
	
	/**
	 * Export information into an view
	 * @param actParent
	 * @param weeksdays
	 */
	public static void exportToView(Activity actParent, int weeksdays) {
		// Decodes the packed int; the loops below assume getDaysArray has at most 7 entries and
		// getWeeksArray at most 5, the sizes of CB_DAYS and CB_WEEKS.
		final Timers.WeeksDays wnd = new Timers.WeeksDays(weeksdays);
		final boolean[] arrDOW = wnd.getDaysArray();
		for (int i = 0; i < arrDOW.length; i++) {
			final CheckBox cb = (CheckBox) actParent.findViewById(LayoutDef.CB_DAYS[i]);
			cb.setChecked(arrDOW[i]);
			// The cast throws ClassCastException unless the activity implements
			// OnCheckedChangeListener; on a first call, setting the state before attaching the
			// listener keeps this fill from firing it.
			cb.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) actParent);
		}
		final boolean[] arrWOM = wnd.getWeeksArray();
		for (int i = 0; i < arrWOM.length; i++) {
			final CheckBox cb = (CheckBox) actParent.findViewById(LayoutDef.CB_WEEKS[i]);
			cb.setChecked(arrWOM[i]);
			cb.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) actParent);
		}
	}
	
	/**
	 * Linear search that returns the position of a day check box id, or -1 for any other id; for
	 * example, R.id.cb_day_wed gives 2.
	 */
	public static int indexOfDays(int nID) {
		int nHR = -1;
		for (int i = 0; i < LayoutDef.CB_DAYS.length; i++) {
			if (nID == LayoutDef.CB_DAYS[i]) {
				nHR = i;
				break;
			}
		}
		return nHR;
	}

	/**
	 * Returns 0..4 for the five week check boxes, or -1 when the id is not one of them.
	 */
	public static int indexOfWeeks(int nID) {
		int nHR = -1;
		for (int i = 0; i < LayoutDef.CB_WEEKS.length; i++) {
			if (nID == LayoutDef.CB_WEEKS[i]) {
				nHR = i;
				break;
			}
		}
		return nHR;
	}
}
