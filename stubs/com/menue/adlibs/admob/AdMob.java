/*
 * Stand-in for the ad library's banner (the ad service is not rebuilt here).
 * It takes the calls a tab makes over its lifecycle, shows no ad and calls no network.
 */
package com.menue.adlibs.admob;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdMob {

	public AdMob(Activity activity) {
	}

	public void set(String adUnitId) {
	}

	public void buildAd() {
	}

	public void start(LinearLayout container) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
