package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the banner ad view of the ad SDK, which can't be had here. The ad service is not
 * rebuilt: the view shows a plain grey box where the banner goes, and loadAd fetches nothing.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF9E9E9E);
	}

	public void loadAd(AdRequest request) {
	}
}
