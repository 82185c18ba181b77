/*
 * Holds one grid cell's size text, app name and icon; CustomAdapter reads them back through the
 * getters when it draws a cell.
 */
package com.calrevel.OrganizeAppsToSD.gridview;

import android.graphics.drawable.Drawable;

public class CustomData {

	private String mAppSize;
	private String mAppName;
	private Drawable mAppIcon;

	public void setAppSize(String text) {
		mAppSize = text;

	}
	public String getAppSize() {
		return mAppSize;
	}

	public void setAppName(String text) {
		mAppName = text;

	}
	public String getAppName() {
		return mAppName;
	}
	
	public void setAppIcon(Drawable draw) {
		mAppIcon = draw;

	}
	public Drawable getAppIcon() {
		return mAppIcon;
	}
	
	

}
