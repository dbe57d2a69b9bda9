package com.google.android.gms.ads;

/** Stand-in for the ad service's listener; the stand-in AdView never calls it. */
public abstract class AdListener {
	/**
	 * This is the only callback; the library's AdListener also has onAdFailedToLoad, onAdOpened
	 * and onAdClosed.
	 */
	public void onAdLoaded() {
	}
}
