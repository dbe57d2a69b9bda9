/*
 * Hosts the rename dialog fragment in its own activity and turns the dialog's outcome into the
 * activity's result. onCreate creates and shows a new FmDgRename only when none is restored under
 * the dialog tag. It then always registers this activity as the fragment's callback and as a
 * back-stack listener. The callback finishes with the name, and the listener finishes as cancelled
 * once the back stack empties.
 */
package com.privaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.privaren.Keys;
import com.privaren.util.FragmentUtil;

/**
 * Shows FmDgRename with the intent's extras ("image_id", "name") as its arguments. Save returns
 * RESULT_OK with the new name under Keys.KEY_NAME; once the dialog is gone otherwise (Cancel,
 * back) the activity finishes with RESULT_CANCELED.
 */
public class RenameDialog extends FragmentActivity
implements FmDgRename.FmDgRename_Callback, FragmentManager.OnBackStackChangedListener {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		FragmentManager fm = getSupportFragmentManager();
		// A recreated activity gets its dialog back from the fragment manager.
		FmDgRename dlg = (FmDgRename)fm.findFragmentByTag(Keys.TAG_DIALOG);
		if (dlg == null) {
			dlg = new FmDgRename();
			dlg.setArguments(getIntent().getExtras());
			FragmentUtil.ShowDialog(fm, dlg, Keys.TAG_DIALOG);
		}
		// This runs for a restored dialog as well as a new one, so the callback always points at
		// this activity instance.
		dlg.SetCallBack(this);
		fm.addOnBackStackChangedListener(this);
	}

	@Override
	public void FmDgRename_onChanged(String strName) {
		Intent data = new Intent();
		data.putExtra(Keys.KEY_NAME, strName);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackStackChanged() {
		// The dialog's back stack entry is popped at Save, Cancel and back alike.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !isFinishing()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
