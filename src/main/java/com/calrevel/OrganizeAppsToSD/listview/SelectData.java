/*
 * Holds one row's app name and icon; both stay null until their setters run, and the adapter reads
 * them through the getters.
 */
package com.calrevel.OrganizeAppsToSD.listview;

import android.graphics.drawable.Drawable;

public class SelectData {

	private String mAppName;
	private Drawable mAppIcon;
	
	public void setAppName(String str)
	{
		mAppName = str;
	}
	
	public String getAppName()
	{
		return mAppName;	
	}
	
	public void setAppIcon(Drawable draw)
	{
		mAppIcon = draw;	
	}
	
	public Drawable getAppIcon()
	{
		return mAppIcon;
	}
}
