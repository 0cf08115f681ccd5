/*
 * Stand-in for AdMob's old SDK (com.google.ads), an ad service that is not rebuilt: a plain
 * labelled banner placeholder. loadAd and destroy leave it as it is.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView in this stub, while the SDK's AdView is a RelativeLayout that fetches and shows ads.
 */
public class AdView extends TextView {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.getWidth() * density));
		setMinimumHeight((int) (adSize.getHeight() * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setText("Ad banner");
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
