/*
 * Vertical variant: _getType() returns 1, so the base sets vertical orientation and inflates the
 * vertical layout.
 */
package com.privaren.ui;

import android.content.Context;
import android.util.AttributeSet;

public class VolumeModeButtonV extends VolumeModeButtonBase
{
	public VolumeModeButtonV(Context context)
	{
		super(context);
	}
	
	public VolumeModeButtonV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int _getType() {
		return 1;
	}
}
