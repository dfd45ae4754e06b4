/*
 * Stand-in for Google AdMob's AdView (an ad service, not rebuilt here): an empty view that takes
 * the calls A_ShowFavorites makes and loads no ad, so like an ad view with no ad it takes no room.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Does nothing here, unlike the SDK, which fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
