package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner (not served in any registry): an empty layout that never
 * loads an ad, so it takes no room.
 */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing, unlike the real banner, which fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
