/*
 * Decides whether an installed app could be moved to the SD card, and turns byte counts into
 * display strings whose units come from string resources. toSdCardCheck reads the app's install
 * location by reflection, from ApplicationInfo when that field exists and otherwise from the
 * package's PackageInfo, and then checks the app's flags. The location and the fallback flag live
 * in fields, so each call overwrites what the previous call left there.
 */
package com.calrevel.OrganizeAppsToSD.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calrevel.OrganizeAppsToSD.R;

import java.math.BigDecimal;

public class AppInformationHelper {
	private PackageInfo pkg;
	private boolean mLocationFLG = false;
	private int mInsLocation = -1;
	
	private Context c;
	
	/**
	 * AppInforamitonHelperクラスの初期化
	 * @param context Activityから渡して貰う
	 */
	public AppInformationHelper (Context context) {
		c = context;
	}
	
	/**
	 * アプリがSDカードに保存できるかチェックする
	 * 
	 * @param info
	 * @param pm
	 * @return true：保存可能　false：保存不可
	 */
	public boolean toSdCardCheck(ApplicationInfo info, PackageManager pm){
		boolean canBe = false;
		try {
			mInsLocation = ApplicationInfo.class.getField("installLocation")
					.getInt(info);
			mLocationFLG = true;
		} catch (Exception e) {
			mLocationFLG = false;
		}

		// This is the fallback to PackageInfo. If the package is not found, or PackageInfo lacks
		// the field too, the method returns false.
		if (mLocationFLG == false) {
			try {
				pkg = pm.getPackageInfo(info.packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES
								| PackageManager.GET_DISABLED_COMPONENTS
								| PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				return canBe;
			}
			try {
				mInsLocation = PackageInfo.class.getField("installLocation")
						.getInt(pkg);
			} catch (Exception e) {
				return canBe;
			}
		}

		// An app that is already on external storage counts as movable. Otherwise canBe stays
		// false when the 0x20000000 bit is set, and also for system apps. Other apps are movable
		// only with an install location of PREFER_EXTERNAL or AUTO.
		if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			canBe = true;
		} else {
			switch (info.flags & 0x20000000) {
			case 0:
				switch (info.flags & ApplicationInfo.FLAG_SYSTEM) {
				case 0:
					if (mInsLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL || mInsLocation == PackageInfo.INSTALL_LOCATION_AUTO) { // 2or0がSDカードに書き込み可能
						canBe = true;
					}
					break;
				default:
					canBe = false;
				}
				break;
			default:
				break;
			}
		}
		return canBe;
	}
	
	/**
	 * AppSizeを整形 1000未満はkbへ 1000〜Mbへ 変換
	 * @param mCheckAppSizeList
	 * @return
	 */
	public String appSizeFormat(String mCheckAppSizeList) {
		// The input must parse as a long. Example: "2048000" bytes / 1024 = 2000, which is at
		// least 1000, so / 1024 = 1.953125, rounded to 1.95 with the MB unit. "1536" gives 1.5 KB
		// unrounded. "0" shows the unknown-size string.
		double appSize_double = Long.valueOf(mCheckAppSizeList);
		appSize_double = appSize_double / 1024;
		String appSize;

		if (appSize_double == 0) {
			appSize = c.getString(R.string.app_size_unknown);
		} else if (appSize_double < 1000) {
			appSize = String.valueOf(appSize_double) + c.getString(R.string.app_size_kb);
		} else {
			appSize_double = appSize_double / 1024;
			String s = String.valueOf(appSize_double);
			// The BigDecimal is built from the string form, so HALF_UP rounds the printed decimal
			// digits rather than the binary value of the double.
			BigDecimal bdf = new BigDecimal(s);
			appSize_double = bdf.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			appSize = String.valueOf(appSize_double) + c.getString(R.string.app_size_mb);
		}
		return appSize;
	}

}
