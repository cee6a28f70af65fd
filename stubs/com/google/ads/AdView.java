// Stand-in for the AdMob SDK's banner view, which no registry serves: an empty frame that takes
// no room, shows no ad and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
