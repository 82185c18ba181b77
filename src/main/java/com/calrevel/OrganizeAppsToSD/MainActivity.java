/*
 * This is the launch screen: it fills the local app store on the first run, then hands off to
 * TabMainActivity. onCreate checks whether MainStore holds any row for the three app-type strings.
 * If none exist, it shows a spinner that cannot be cancelled and starts first_loading_run on a new
 * thread. That runnable reads every launcher app, sorts each one into on sdcard, on device or
 * device only, and adds new packages to the store. It then messages handler, which closes the
 * spinner and opens TabMainActivity. If rows already exist, TabMainActivity opens at once. The
 * m-prefixed fields are scratch values that the background loop overwrites for each package.
 */
package com.calrevel.OrganizeAppsToSD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calrevel.OrganizeAppsToSD.database.MainStore;
import com.calrevel.OrganizeAppsToSD.helper.AppInformationHelper;
import com.calrevel.OrganizeAppsToSD.helper.AppSizeHelper;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity {
	
	// Application's Info

	private String mAppName = "";
	private String mPackageName = "";
	private String mAppType = "";
	private String mAppVersionName = "";
	private String mAppVersionCode = "";
	private String mAppUpdatedAt = "";
	
	/**
	 * Reset to null for each package; it stays null when getPackageInfo throws, and that null
	 * marks the package as device only.
	 */
	private PackageInfo mPackageInfo;
	
	
	// resource
	private List<ResolveInfo> list; // app list
	private Intent intent;
    private PackageManager pm;
    
    // others
    private AdcApplication adcApp;

	private MainStore mainStore;
	private AppInformationHelper appHelper;
	private AppSizeHelper appSizeHelper;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize the database handler
		mainStore = new MainStore(MainActivity.this);
		// Initialize the new AppInformationHelper
		appHelper = new AppInformationHelper(MainActivity.this);
		// App size's helper
		appSizeHelper = new AppSizeHelper(MainActivity.this);
		
		// The query matches ACTION_MAIN with CATEGORY_LAUNCHER, so only apps with a launcher entry
		// are ever collected.
		this.intent = new Intent();
		this.intent.setAction(Intent.ACTION_MAIN);
		this.intent.addCategory(Intent.CATEGORY_LAUNCHER);
		this.pm = getPackageManager();
		
		// check applications data num
		if (mainStore.getFirstInsertData(getString(R.string.app_type_on_sdcard)).length == 0 &&
			mainStore.getFirstInsertData(getString(R.string.app_type_on_device)).length == 0 &&
			mainStore.getFirstInsertData(getString(R.string.app_type_device_only)).length == 0) {
			
			/* first run: collect the launcher applications' infos,
			 * check whether they can be moved, get their sizes
			 * and insert them into sqlite in a background thread
			 */
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.app_first_data_insert));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(first_loading_run).start();
        } else {
	        // Data already exists, so the tab screen opens directly with no spinner or background
	        // work.
	        Intent intent_start = new Intent(getApplicationContext(), TabMainActivity.class);
	        startActivity(intent_start);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause takes this screen off the back stack once TabMainActivity
		// covers it, so Back never returns here.
		finish();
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
		// onPause finishes this screen even while the first load's spinner shows; close it with the screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	private Runnable first_loading_run = new Runnable() {
        public void run() {
        	int mLoopCnt = 0;
    		ApplicationInfo info = null;
    		// The query runs on the background thread, and its result is kept in the list field.
    		list = pm.queryIntentActivities(intent, 0);
    		for (ResolveInfo mAInfo : list) {
	    		boolean moveDisable = true;
	    		info = null;
	    		mPackageInfo = null;
	    		
	    		try {
	    			info = pm.getApplicationInfo(mAInfo.activityInfo.packageName, 0);
	    		} catch (PackageManager.NameNotFoundException e) {
	    			// removed since the list was read: nothing to store
	    			continue;
				}
	    		
	    		try {
					mPackageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_SIGNATURES);
				} catch (PackageManager.NameNotFoundException e) {
					// ignored
				}
	    		
	    		// When there is no package info, no version can be read, so this case skips both
	    		// version reads below.
	    		boolean deviceOnlyChecker = mPackageInfo == null;
	    		
	    		if (deviceOnlyChecker) {
	    			mAppName = info.loadLabel(pm).toString();
	    			mPackageName = info.packageName;
	    			// no package info: no version is known
	    			mAppVersionName = "";
	    			mAppVersionCode = "";
	    			mAppType = getString(R.string.app_type_device_only);
	    			
	    		} else  if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
	    			// app is sdcard
	    			mAppName = info.loadLabel(pm).toString();
	    			mPackageName = info.packageName;
	    			mAppVersionName = mPackageInfo.versionName;
	    			mAppVersionCode = String.valueOf(mPackageInfo.versionCode);
	    			mAppType = getString(R.string.app_type_on_sdcard);
	    			moveDisable = false;
	    			
	    		} else {
	    			mAppName = info.loadLabel(pm).toString();
	    			mPackageName = info.packageName;
	    			mAppVersionName = mPackageInfo.versionName;
	    			mAppVersionCode = String.valueOf(mPackageInfo.versionCode);
	    			mAppType = getString(R.string.app_type_on_device);
	    			// Only packages already on external storage start movable. For on-device apps,
	    			// movability depends on toSdCardCheck, and device-only apps stay not movable.
	    			moveDisable = !appHelper.toSdCardCheck(info, pm);
	    		}
	    		
	    		// if moveDisable is true change to app_type_device_only
	    		mAppType = (moveDisable) ? getString(R.string.app_type_device_only) : mAppType;
				// The updated date comes from the apk file's last-modified time, formatted as
				// year-month-day with no zero padding, so January 5 ends in "-1-5".
				// File.lastModified returns 0 for a missing file, which would give the epoch date.
				String path = info.publicSourceDir;
				File apk = new File(path);
				long lastModified = apk.lastModified();
				Calendar cal = Calendar.getInstance(); 
				cal.setTimeInMillis(lastModified);
				int mYear = cal.get(Calendar.YEAR);
				int mMonth = cal.get(Calendar.MONTH) + 1; // 월은 +1 
				int mDay = cal.get(Calendar.DAY_OF_MONTH);
	    		mAppUpdatedAt = mYear + "-" + mMonth + "-" + mDay;
	    		// Packages that match the app_db_my_app_pacakge string, or that the store already
	    		// holds, are skipped. mLoopCnt counts only the packages actually inserted, and
	    		// that count is handed to the size request.
	    		if (!mPackageName.equals(getString(R.string.app_db_my_app_pacakge)) && mainStore.getPackage(mPackageName).length == 0) {
		    		appSizeHelper.invokeGetPkgSize(mLoopCnt, info.packageName, pm, mAppType, getString(R.string.app_db_insert));
		    		mainStore.add(mPackageName, mAppName, mAppVersionName, mAppVersionCode, mAppUpdatedAt, mAppType);
		    		mLoopCnt++;
	    		}
    		}
    		
    		// notify the handler that the first loading has finished
    		Message message = new Message();
    		handler.sendMessage(message);
        }
    };
    
    /**
     * This handler is built when the activity is created on the main thread, so handleMessage runs
     * there. That is where the dialog is dismissed and the next screen is started.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	progressDialog.dismiss();
        	Intent intent_start = new Intent(getApplicationContext(), TabMainActivity.class);
	        startActivity(intent_start);
        }
    };
}
