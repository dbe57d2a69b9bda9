/*
 * A LinearLayout-based button that shows one scene chosen by an integer id. In the constructor,
 * the subclass's _getType() picks whether the horizontal or the vertical layout is inflated.
 * setValue, setSceneInfo and refreshSceneInfo all lead to _updateView. _updateView turns mCurrent
 * into the cached mSi and pushes it into the inflated children through Layouts.exportToView.
 */
package com.privaren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.privaren.R;
import com.privaren.volume.util.Layouts;
import com.privaren.volume.util.Scenes;

public abstract class VolumeModeButtonBase extends LinearLayout
{
	//=========================================
	// constant
	//=========================================
	private static final String TAG = "VolumeModeButtonBase";
	
	//=========================================
	// data
	//=========================================
	protected int mCurrent = 0;
	/**
	 * Cached scene for mCurrent. Null means the next _updateView must look it up again, and
	 * setValue treats null as a reason to refresh even when the id is unchanged.
	 */
	protected Scenes.SceneInfo mSi = null;

	//=========================================
	// base routine
	//=========================================
	public VolumeModeButtonBase(Context context) {
		this(context, null);
	}
	
	public VolumeModeButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// set as button
		setBackgroundResource(R.drawable.bk_btn);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 0: horizontal layout, otherwise vertical
		if (_getType() == 0) {
			this.setOrientation(LinearLayout.HORIZONTAL);
			inflater.inflate(com.privaren.scenetimer.R.layout.ctrl_volumemode_buttonh, this, true);
		} else {
			this.setOrientation(LinearLayout.VERTICAL);
			inflater.inflate(com.privaren.scenetimer.R.layout.ctrl_volumemode_buttonv, this, true);
		}
		
		// super applied the enabled attribute before the children were inflated. Calling
		// setEnabled(false) here passes a disabled state down to them.
		if (!isEnabled())
			setEnabled(false);
	}
	
	public void setEnabled(boolean cbEnable) {
		super.setEnabled(cbEnable);
		
		// Only direct children are updated, and each gets the same state as this view.
		for (int i = 0; i < getChildCount(); ++ i) {
			getChildAt(i).setEnabled(cbEnable);
		}
	}
	
	private void _updateView() {
		if (mSi == null) {
			// If no scene exists for the id, a scene built from the localized unknown string is
			// used, so the view still shows something.
			mSi = Scenes.createSceneInfo(getContext(), mCurrent);
			if (mSi == null) {
				mSi = Scenes.createSceneInfo(getContext().getString(com.privaren.scenetimer.R.string.unknown));
			}
		}
		Layouts.exportToView(getContext(), mSi, this);
	}
	
	public void setValue(int nValue) {
		// Setting the value already shown again does nothing and does not refresh.
		if (mCurrent != nValue || mSi == null) {
			mCurrent = nValue;
			refreshSceneInfo();
		}
	}
	
	public int getValue() {
		return mCurrent;
	}
	
	public Scenes.SceneInfo getSceneInfo() {
		// Returns the held object itself, which is null until a value or scene has been set.
		return mSi;
	}
	
	public void setSceneInfo(Scenes.SceneInfo si) {
		// Stores the result of si.clone() rather than si, and takes the id from it; a null si
		// throws NullPointerException. No lookup follows because mSi is already non-null.
		mSi = si.clone();
		mCurrent = mSi.mID;
		_updateView();
	}
	
	public void refreshSceneInfo() {
		// Clearing mSi makes _updateView look up the scene again for mCurrent.
		mSi = null;
		_updateView();
	}
	
	protected abstract int _getType();
}
