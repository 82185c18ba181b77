/*
 * Measures an app's data, cache and code size through PackageManager's getPackageSizeInfo, which
 * is looked up by reflection once when the class loads, and writes the total into the app table
 * through MainStore. The call returns at once; the total arrives later in
 * PkgSizeObserver.onGetStatsCompleted, which picks the column from the app type and the write
 * mode.
 */
package com.calrevel.OrganizeAppsToSD.helper;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.calrevel.OrganizeAppsToSD.R;
import com.calrevel.OrganizeAppsToSD.database.MainStore;

import java.lang.reflect.Method;

public class AppSizeHelper {
	
	private static Method mdGetPackageSizeInfo;
	private MainStore mainStore;
	private Context c;

	static {

		// If the lookup fails, the exception is ignored and the field stays null, so
		// invokeGetPkgSize then does nothing.
		try {
			mdGetPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo",
					new Class[] { String.class, IPackageStatsObserver.class });
		} catch (Exception e) {
		}
	}

	/**
	 * Helperクラスの初期化
	 * 
	 * @param context
	 */
	public AppSizeHelper(Context context) {
		c = context;
		mainStore = new MainStore(c);
	}
		
	/**
	 * アプリのアプリサイズを計測する
	 * 
	 * @param idx
	 * @param pkgName
	 * @param pm
	 * @param appType
	 * @param dbType
	 */
	public void invokeGetPkgSize(int idx, String pkgName,
			PackageManager pm, String appType, String dbType) {

		if (mdGetPackageSizeInfo != null) {
			try {
				// Any error from the reflective call is swallowed, so no size is written for that
				// package.
				mdGetPackageSizeInfo.invoke(pm, new Object[] { pkgName, new PkgSizeObserver(idx, appType, dbType) });

			} catch (Exception e) {

			}
		}
	}

	/**
	 * アプリサイズ取得結果の通知を担当する
	 */
	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		int mIdx;
		String mAppType;
		String mDbType;

		PkgSizeObserver(int idx, String appType, String dbType) {
			mIdx = idx;
			mAppType = appType;
			mDbType = dbType;
		}

		@Override
		public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded)
				throws RemoteException {

			// Total = data + cache + code bytes, e.g. 1000 + 200 + 3000 = 4200. Each value is a
			// long, so sizes over 2 GB are kept whole.
			long size_data = pStats.dataSize + pStats.cacheSize + pStats.codeSize;

			// AppSizeをアップデート
			if (mDbType.equals(c.getString(R.string.app_db_insert))) {
				// On first insert, addSize sets both columns. Apps on the card get the total in
				// the SD card column and 0 in the device column, and other apps the reverse.
				if (mAppType.equals(c.getString(R.string.app_type_on_sdcard))) {
					mainStore.addSize(pStats.packageName, 0, size_data);
				}
				else {
					mainStore.addSize(pStats.packageName, size_data, 0);
				}
			}
			else{
				// Later updates rewrite only the one column named by a string resource and leave
				// the other column as it was.
				if (mAppType.equals(c.getString(R.string.app_type_on_sdcard))) {
					mainStore.updateSize(pStats.packageName, c.getString(R.string.db_app_size_sdcard),size_data);
				}
				else{
					mainStore.updateSize(pStats.packageName, c.getString(R.string.db_app_size_device),size_data);
				}
			}

		}
	};

}
