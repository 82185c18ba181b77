/*
 * Stand-in for the ad library's application class (the ad service is not rebuilt here).
 * It is a plain Application, so that AdcApplication can extend it; it sets up no ads.
 */
package com.menue.adlibs.admob;

import android.app.Application;

public class AdmobApplication extends Application {
}
