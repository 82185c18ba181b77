/*
 * Stand-in for the ad library's banner (the ad service is not rebuilt here).
 * It keeps the ad unit id and the container it is started in, follows the
 * pause / resume / destroy calls of its activity, shows no ad and calls no network.
 */
package com.menue.adlibs.admob;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdMob {
	private final Activity activity;
	private String adUnitId;
	private boolean built;
	private LinearLayout container;
	private boolean paused;
	private boolean destroyed;

	public AdMob(Activity activity) {
		this.activity = activity;
	}

	public void set(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void buildAd() {
		built = adUnitId != null;
	}

	public void start(LinearLayout container) {
		if (built && !destroyed) {
			this.container = container;
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
		container = null;
	}
}
