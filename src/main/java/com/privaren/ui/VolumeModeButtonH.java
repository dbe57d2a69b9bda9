/*
 * Horizontal variant: _getType() returns 0, so the base sets horizontal orientation and inflates
 * the horizontal layout.
 */
package com.privaren.ui;

import android.content.Context;
import android.util.AttributeSet;

public class VolumeModeButtonH extends VolumeModeButtonBase
{
	public VolumeModeButtonH(Context context)
	{
		super(context);
	}
	
	public VolumeModeButtonH(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int _getType() {
		return 0;
	}
}
