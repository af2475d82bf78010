package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (not served in any registry). The stand-in ads never load,
 * so none of these is called.
 */
public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
