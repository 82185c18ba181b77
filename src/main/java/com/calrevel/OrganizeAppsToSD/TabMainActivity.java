/*
 * Builds a three-tab screen whose tabs host the on-device, on-SD-card and device-only app lists,
 * and starts a background thread that syncs the launcher apps into the MainStore database.
 * onCreate sets up the launcher query intent and the PackageManager before starting loading_run,
 * which reads both. Each createTabSpec method stores one label TextView, and the tab-change
 * listener recolors those three labels, so the tabs must be added before the labels are first
 * colored. For each app the background loop picks a storage type, adds or updates its row, and
 * asks AppSizeHelper for its size, passing the entry's position in the list.
 */
package com.calrevel.OrganizeAppsToSD;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.calrevel.OrganizeAppsToSD.database.MainStore;
import com.calrevel.OrganizeAppsToSD.helper.AppInformationHelper;
import com.calrevel.OrganizeAppsToSD.helper.AppSizeHelper;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class TabMainActivity extends TabActivity {
	private AppInformationHelper appHelper;
	private AppSizeHelper appSizeHelper;
	private Intent intent;
	/**
	 * Launcher activities found by loading_run; written on the background thread only.
	 */
	private List<ResolveInfo> mList;
	private PackageManager pm;
	/**
	 * Reset to null at the start of each loop pass, so a failed lookup shows up as null instead of
	 * the previous app's info.
	 */
	private PackageInfo mPackageInfo;
	private MainStore mainStore;

	private TabHost host;

	/**
	 * Indicator layout resource shared by all three tabs.
	 */
	private int layout;
	/**
	 * Label views assigned by the createTabSpec methods; they stay null until those run.
	 */
	private TextView mLeftText;
	private TextView mCenterText;
	private TextView mRightText;

	/**
	 * Per-app values that each loop pass overwrites before use; after the loop they hold the last
	 * app processed.
	 */
	private String mAppName = "";
	private String mPackageName = "";
	private String mAppType = "";
	private String mAppVersionName = "";
	private String mAppVersionCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 타이틀 바 없애기
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mainStore = new MainStore(TabMainActivity.this);
		appHelper = new AppInformationHelper(this);
		appSizeHelper = new AppSizeHelper(this);

		// MAIN plus LAUNCHER makes the query return only activities that show in the launcher.
		intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// pm and intent must be set before the thread starts, because loading_run reads both.
		pm = getPackageManager();

		// 앱 정보 수집은 별도 스레드에서 수행
		new Thread(loading_run).start();

		layout = R.layout.tab;

		host = getTabHost();
		Resources r = getResources();

		// Each tab's tag is its label string, which the listener later compares with tabId; the
		// boolean argument is not read by any of the creators.
		host.addTab(createTabSpec1(host, R.drawable.on_device, r.getString(R.string.tab_name_left), layout, true));
		host.addTab(createTabSpec2(host, R.drawable.on_sdcard, r.getString(R.string.tab_name_center), layout, false));
		host.addTab(createTabSpec3(host, R.drawable.device_only, r.getString(R.string.tab_name_right), layout, false));

		host.setCurrentTab(0);

		// The listener is registered after setCurrentTab, so the first tab's colors are set here
		// by hand: white for the selected label, black for the rest.
		mLeftText.setTextColor(Color.WHITE);
		mCenterText.setTextColor(Color.BLACK);
		mRightText.setTextColor(Color.BLACK);

		// tab의 focus가 변경되었을 때 설정 변경 부분
		host.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				Resources r = getResources();
				// Tags equal the label strings, so matching tabId against them finds the selected
				// tab; an unknown tag changes no colors.
				if (r.getString(R.string.tab_name_left).equals(tabId)) {
					mLeftText.setTextColor(Color.WHITE);
					mCenterText.setTextColor(Color.BLACK);
					mRightText.setTextColor(Color.BLACK);
					try {
						// Pauses 100 ms after recoloring; an interruption is ignored.
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				} else if (r.getString(R.string.tab_name_center).equals(tabId)) {
					mLeftText.setTextColor(Color.BLACK);
					mCenterText.setTextColor(Color.WHITE);
					mRightText.setTextColor(Color.BLACK);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				} else if (r.getString(R.string.tab_name_right).equals(tabId)) {
					mLeftText.setTextColor(Color.BLACK);
					mCenterText.setTextColor(Color.BLACK);
					mRightText.setTextColor(Color.WHITE);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		});
	}

	// 첫번째 탭의 속성 설정부분
	private TabSpec createTabSpec1(TabHost tabhost, int resId, String label, int layout, boolean isRightTab) {
		// Inflated with no parent so the view can serve as the tab indicator.
		View v = LayoutInflater.from(TabMainActivity.this).inflate(layout, null);
		ImageView icon = (ImageView) v.findViewById(R.id.tab_item_icon);
		icon.setBackgroundResource(resId);

		// Kept in a field so the listener can recolor this label later.
		mLeftText = (TextView) v.findViewById(R.id.tab_item_text);
		mLeftText.setText(label);

		v.findViewById(R.id.tab_item_background).setBackgroundResource(R.drawable.tabmain_layout1);

		TabSpec ts = tabhost.newTabSpec(label);
		ts.setIndicator(v);
		Intent it = new Intent();
		// Explicit intent, so the tab body runs TabOnDeviceAppActivity inside this TabHost.
		it.setClass(TabMainActivity.this, TabOnDeviceAppActivity.class);
		ts.setContent(it);
		return ts;
	}

	// 두번째 탭의 속성 설정부분
	private TabSpec createTabSpec2(TabHost tabhost, int resId, String label, int layout, boolean isRightTab) {
		View v = LayoutInflater.from(TabMainActivity.this).inflate(layout, null);
		ImageView icon = (ImageView) v.findViewById(R.id.tab_item_icon);
		icon.setBackgroundResource(resId);

		mCenterText = (TextView) v.findViewById(R.id.tab_item_text);
		mCenterText.setText(label);

		v.findViewById(R.id.tab_item_background).setBackgroundResource(R.drawable.tabmain_layout2);

		TabSpec ts = tabhost.newTabSpec(label);
		ts.setIndicator(v);
		Intent it = new Intent();
		// The second tab's body runs TabOnSdcardActivity.
		it.setClass(TabMainActivity.this, TabOnSdcardActivity.class);
		ts.setContent(it);
		return ts;
	}

	// 3번째 탭의 속성 설정부분
	private TabSpec createTabSpec3(TabHost tabhost, int resId, String label, int layout, boolean isRightTab) {
		View v = LayoutInflater.from(TabMainActivity.this).inflate(layout, null);
		ImageView icon = (ImageView) v.findViewById(R.id.tab_item_icon);
		icon.setBackgroundResource(resId);

		mRightText = (TextView) v.findViewById(R.id.tab_item_text);
		mRightText.setText(label);

		v.findViewById(R.id.tab_item_background).setBackgroundResource(R.drawable.tabmain_layout3);

		TabSpec ts = tabhost.newTabSpec(label);
		ts.setIndicator(v);
		Intent it = new Intent();
		// The third tab's body runs TabDeviceOnlyActivity.
		it.setClass(TabMainActivity.this, TabDeviceOnlyActivity.class);
		ts.setContent(it);
		return ts;
	}

	// 런처 앱 목록을 읽어 DB에 추가/갱신하고 크기 계산을 요청
	private Runnable loading_run = new Runnable() {
		public void run() {
			mList = pm.queryIntentActivities(intent, 0);

			// Counts every entry in mList, skipped ones included, so the value sent to
			// invokeGetPkgSize is the entry's index; if entry 0 is skipped, the next entry still
			// gets 1.
			int mLoopCnt = 0;

			for (ResolveInfo i : mList) {
				boolean errOpt = true;
				ApplicationInfo appInfo = null;
				mPackageInfo = null;

				try {
					appInfo = pm.getApplicationInfo(i.activityInfo.packageName, 0);
				} catch (NameNotFoundException e) {
					// removed since the list was read: nothing to sync
					mLoopCnt += 1;
					continue;
				}

				try {
					// These flags also cover uninstalled and disabled packages; a failed lookup
					// leaves mPackageInfo null.
					mPackageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES
							| PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_SIGNATURES);
				} catch (NameNotFoundException e) {
				}

				if (mPackageInfo == null) {
					errOpt = true;
				} else {
					errOpt = false;
				}

				// No package info gives device-only with empty versions. The external-storage flag
				// gives on-SD-card. Otherwise the app is on-device, and it becomes device-only
				// below unless toSdCardCheck approves it.
				if (errOpt) {
					mAppName = appInfo.loadLabel(pm).toString();
					mPackageName = appInfo.packageName;
					// no package info: no version is known
					mAppVersionName = "";
					mAppVersionCode = "";
					mAppType = getString(R.string.app_type_device_only);
				} else {
					if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						mAppName = appInfo.loadLabel(pm).toString();
						mPackageName = appInfo.packageName;
						mAppVersionName = mPackageInfo.versionName;
						mAppVersionCode = String.valueOf(mPackageInfo.versionCode);
						mAppType = getString(R.string.app_type_on_sdcard);
						errOpt = false;
					} else {
						mAppName = appInfo.loadLabel(pm).toString();
						mPackageName = appInfo.packageName;
						mAppVersionName = mPackageInfo.versionName;
						mAppVersionCode = String.valueOf(mPackageInfo.versionCode);
						mAppType = getString(R.string.app_type_on_device);
						if (appHelper.toSdCardCheck(appInfo, pm)) {
							errOpt = false;
						} else {
							errOpt = true;
						}
					}
				}

				// Any case still marked as an error is stored as device-only, overriding the type
				// chosen above.
				if (errOpt) {
					mAppType = getString(R.string.app_type_device_only);
				}

				// A non-empty result from the package-name lookup means the app already has a row.
				if (mainStore.getWhereFromPkg(mPackageName, getString(R.string.db_app_package_name)).length != 0) {
					// 기존 DB에 app 정보가 있는경우
					if (mAppVersionName != null) {
						// Only reached when versionName is non-null; otherwise an existing row is
						// neither updated nor sized. row[0] and app_name[0] are the stored version
						// code and name.
						String[] row = mainStore.getWhereFromPkg(mPackageName, getString(R.string.db_app_version_code));
						String[] app_name = mainStore.getWhereFromPkg(mPackageName, getString(R.string.db_app_name));

						// The update date comes from the APK file's last-modified time. Calendar
						// months start at zero, hence the +1, and the parts are not zero-padded,
						// so the fifth day of the second month of year Y gives "Y-2-5".
						String dir = appInfo.publicSourceDir;
						File f = new File(dir);
						long lastModTime = f.lastModified();

						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(lastModTime);

						int mYear = cal.get(Calendar.YEAR);
						int mMonth = cal.get(Calendar.MONTH) + 1;
						int mDay = cal.get(Calendar.DAY_OF_MONTH);
						String mAppUpdatedAt = String.valueOf(mYear) + "-" + mMonth + "-" + mDay;
						// Version codes are compared as strings. A changed version requests the
						// size with the insert type, while a changed name or an unchanged app uses
						// the update type.
						if (!mAppVersionCode.equals(row[0])) {
							// 버전이 바뀐 경우
							mainStore.update(mPackageName, mAppName, mAppVersionName, mAppVersionCode, mAppUpdatedAt, mAppType);
							String type = getString(R.string.app_db_insert);
							appSizeHelper.invokeGetPkgSize(mLoopCnt, mPackageName, pm, mAppType, type);
						} else if (!mAppName.equals(app_name[0])) {
							// 어플리케이션의 이름이 바뀌었을 경우에 대한 내용 수정
							mainStore.update(mPackageName, mAppName, mAppVersionName, mAppVersionCode, mAppUpdatedAt, mAppType);
							if (mAppType.equals(R.string.app_type_on_sdcard)) {
								String type = getString(R.string.app_db_update);
								appSizeHelper.invokeGetPkgSize(mLoopCnt, mPackageName, pm, mAppType, type);
							} else {
								String type = getString(R.string.app_db_update);
								appSizeHelper.invokeGetPkgSize(mLoopCnt, mPackageName, pm, mAppType, type);
							}
						} else {
							// 버전과 이름이 같으면 size만 갱신
							if (mAppType.equals(R.string.app_type_on_sdcard)) {
								String type = getString(R.string.app_db_update);
								appSizeHelper.invokeGetPkgSize(mLoopCnt, mPackageName, pm, mAppType, type);
							} else {
								String type = getString(R.string.app_db_update);
								appSizeHelper.invokeGetPkgSize(mLoopCnt, mPackageName, pm, mAppType, type);
							}
						}
					}
				} else {
					// 기존 DB에 app 정보가 없는경우
					String dir = appInfo.publicSourceDir;
					File f = new File(dir);
					long lastModTime = f.lastModified();

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(lastModTime);

					int mYear = cal.get(Calendar.YEAR);
					int mMonth = cal.get(Calendar.MONTH) + 1;
					int mDay = cal.get(Calendar.DAY_OF_MONTH);
					String mAppUpdatedAt = String.valueOf(mYear) + "-" + mMonth + "-" + mDay;
					// Rows are never added for the package named by app_db_my_app_pacakge; the
					// existing-row branch does not check that name.
					if (!mPackageName.equals(getString(R.string.app_db_my_app_pacakge))) {
						mainStore.add(mPackageName, mAppName, mAppVersionName, mAppVersionCode, mAppUpdatedAt, mAppType);
						String type = getString(R.string.app_db_insert);
						appSizeHelper.invokeGetPkgSize(mLoopCnt, mPackageName, pm, mAppType, type);
					}
				}

				// Advanced after every entry that was not skipped earlier, keeping the count equal
				// to the list position.
				mLoopCnt += 1;
			}
		}
	};

	/**
	 * The lifecycle overrides only call the superclass and do not touch the loading thread.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
