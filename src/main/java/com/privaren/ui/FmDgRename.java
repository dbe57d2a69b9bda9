/*
 * Rename dialog fragment. It shows an image and the current name taken from its arguments and lets
 * the user edit the name. On save it hands the edited text to the callback registered through
 * SetCallBack. Both buttons then close the dialog by popping the fragment manager's back stack.
 */
package com.privaren.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaren.Keys;
import com.privaren.R;

public class FmDgRename extends DialogFragment
implements View.OnClickListener {

	public interface FmDgRename_Callback {
		public void FmDgRename_onChanged(String strName);
	}

	/**
	 * Kept so onClick can read the edited text from the same inflated layout.
	 */
	private View mView = null;
	private FmDgRename_Callback mCallback = null;

	public void SetCallBack(FmDgRename_Callback Callback)
	{
		mCallback = Callback;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.dg_rename, container, false);
		
		Bundle args = getArguments(); 
		// Reads -1 when Keys.KEY_IMAGE_ID is absent.
		int nImageId = args.getInt(Keys.KEY_IMAGE_ID, -1);
		// The same name fills both the label and the edit field, so the field starts with the
		// current text.
		String strName = args.getString(Keys.KEY_NAME);
		((ImageView)mView.findViewById(R.id.iv_ringmode)).setImageResource(nImageId);
		((TextView)mView.findViewById(R.id.tv_name)).setText(strName);
		((EditText)mView.findViewById(R.id.et_name)).setText(strName);

		mView.findViewById(R.id.btn_save)		.setOnClickListener(this);
		mView.findViewById(R.id.btn_cancel)		.setOnClickListener(this);
		return mView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog	dgThis = super.onCreateDialog(savedInstanceState);
		Window	winContainer = dgThis.getWindow();
		winContainer.requestFeature(Window.FEATURE_NO_TITLE);
		
		return dgThis;
	}

	@Override
	public void onClick(View v) {
		// Without a callback neither button reacts, so SetCallBack must be called before the
		// dialog is used.
		if(mCallback ==null)
			return ;
		if(v.getId() == R.id.btn_save) {
			String name = ((EditText)mView.findViewById(R.id.et_name)).getText().toString();
			mCallback.FmDgRename_onChanged(name);
			// Closes by popping the top back-stack entry instead of calling dismiss().
			getFragmentManager().popBackStack();
		} else if(v.getId() == R.id.btn_cancel) {
			getFragmentManager().popBackStack();
		}
	}
}
