/*
 * Application class extending AdmobApplication that also exposes a static ad key constant.
 */
package com.calrevel.OrganizeAppsToSD;

import com.menue.adlibs.admob.AdmobApplication;

public class AdcApplication extends AdmobApplication  {
	public static final String adMobKey = "ca-app-pub-0000000000000000/0000000000";
}
