package com.google.android.gms.ads;

/** Stand-in for the ad service's request: built and handed to AdView.loadAd, which ignores it. */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		/**
		 * There are no setters, so every request is empty, unlike the library Builder with
		 * addKeyword and similar methods.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
