package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: a layout can inflate it, and it never loads an ad,
 * so its listener is never called and the banner stays hidden.
 */
public class AdView extends View {
	/**
	 * Extends View rather than the ViewGroup that the library's AdView is, and reads no ad size or
	 * ad unit id.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		// no ad service here: nothing is loaded
	}

	public void setAdListener(AdListener adListener) {
		// no ad ever loads, so the listener is never called
	}

	public void destroy() {
		// no ad service here: nothing to release
	}
}
