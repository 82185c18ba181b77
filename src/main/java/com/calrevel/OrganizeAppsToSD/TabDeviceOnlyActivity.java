/*
 * Shows the installed apps that a background pass classes as device-only in a grid, with internal
 * memory usage and an options menu to uninstall several apps, reload or change the sort order.
 * onResume, Reload and the sort items each run the shared Runnable on a new thread. The pass
 * rechecks the packages in mWorkPackageName and writes their type to MainStore. It then reads the
 * device-only rows in mSelectOrderBy order, keeps those still installed, and posts a list and two
 * arrays to the Handler. The Handler runs on the main thread and stores them in fields, refreshes
 * the memory figures and the counter, and rebuilds the grid. The uninstall dialog and grid taps
 * fill mWorkPackageName, so the next pass rechecks just those packages.
 */
package com.calrevel.OrganizeAppsToSD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrevel.OrganizeAppsToSD.database.MainStore;
import com.calrevel.OrganizeAppsToSD.gridview.CustomAdapter;
import com.calrevel.OrganizeAppsToSD.gridview.CustomData;
import com.calrevel.OrganizeAppsToSD.helper.AppInformationHelper;
import com.calrevel.OrganizeAppsToSD.helper.AppMemoryHelper;
import com.calrevel.OrganizeAppsToSD.listview.SelectAdapter;
import com.calrevel.OrganizeAppsToSD.listview.SelectData;
import com.menue.adlibs.admob.AdMob;

import java.util.ArrayList;
import java.util.List;

public class TabDeviceOnlyActivity extends Activity {

	private MainStore mainStore;
	private AppInformationHelper appHelper;
	private AppMemoryHelper appMemoryHelper;
	private ProgressDialog progressDialog;
	
	private GridView mGridView;
	/**
	 * CustomData rows behind the grid; the Handler replaces the list on each load.
	 */
	private List<Object> mList = new ArrayList<Object>();
	/**
	 * SelectData rows for the uninstall dialog, rebuilt each time the dialog opens; row i matches
	 * mInstallAppPackageList[i].
	 */
	private List<Object> mSelectList = new ArrayList<Object>();
	
	private Dialog mSelectMenuDialog;
	private LinearLayout MultiSelectLayout;
	private TextView mMenuTitle;
	private Button mMenuPositive;
	private Button mMenuNegative;
	private ListView mSelectListView;
	private SelectAdapter mSelectAdapter;
	
	private TextView mMemoryAvailable;
	private TextView mMemoryTotal;
	
	private ProgressBar mProgressMemoryBar;
	/**
	 * Progress units from AppMemoryHelper; the bar shows used space as total minus available.
	 */
	private int mProgressMemoryTotal;
	private int mProgressMemoryAvailable;
	
	private String[] mAppNameList;
	/**
	 * Name and package arrays are parallel, and index i is grid position i; only the Handler sets
	 * them, so they are null until the first pass finishes.
	 */
	private String[] mInstallAppNameList;
	private String[] mInstallAppPackageList;
	private String[] mPackageNameList;
	/**
	 * Packages for the next pass to recheck. Null entries are skipped, so an index only marks
	 * which packages are set.
	 */
	private String[] mWorkPackageName = null;
    private Long[] mAppSizeList;
	
	private TextView mAppTypeNumber;
	
	/**
	 * Holds one of two order-by string resources passed to MainStore, app name ascending or device
	 * size ascending.
	 */
	private String mSelectOrderBy = "";
	
	private Drawable mAppIcon;
	
	private String mMemoryAvailableSize = "";
	private String mMemoryTotalSize = "";
	
	/**
	 * Installed device-only apps from the last pass; 0 until the Handler first runs. It sizes
	 * mWorkPackageName and enables the delete item.
	 */
	private int mInstallAppCnt = 0;
	/**
	 * Tells the next pass to recheck every listed package; the pass clears it after copying them.
	 */
	private boolean mAppReloadFlg = false;
	/**
	 * Set only by Reload, which is the only action that shows the progress dialog; tells the pass
	 * to dismiss it.
	 */
	private boolean mLoadProgressFlg = false;
	private boolean mAppDeletedFlg = false;
	
	private AdMob adMob;
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        adMob = new AdMob(this);
        adMob.set(AdcApplication.adMobKey);
        adMob.buildAd();
        adMob.start((LinearLayout)findViewById(R.id.openxad));
        
		mainStore = new MainStore(this);
		appHelper = new AppInformationHelper(this);
        appMemoryHelper = new AppMemoryHelper(this);
        
        //cnt=0の場合、nullでエラーになるのでとりあえず作成
        if (mInstallAppCnt == 0) {
        	// The first pass, started from onResume, therefore loops zero times over
        	// mWorkPackageName and only reads the store.
        	mWorkPackageName = new String[mInstallAppCnt];
        }
        
    	//sort by
    	mSelectOrderBy = getString(R.string.db_orderby_app_name_asc);
    	
        //for app type
        TextView mAppTypeView = (TextView)findViewById(R.id.appTypeView);
    	mAppTypeView.setText(getString(R.string.main_to_device_only));
    	mAppTypeNumber = (TextView)findViewById(R.id.appTypeNumberView);
    	  //for internal data area size
        mMemoryAvailable = (TextView)findViewById(R.id.exteranlMemory);
        mMemoryTotal = (TextView)findViewById(R.id.exteranlMemoryTotal);
        
        // The helper supplies the text labels as strings and the bar values as separate ints.
        mMemoryAvailableSize = appMemoryHelper.getInternalMemoryAvailableSize();
        mMemoryTotalSize = appMemoryHelper.getInternalMemoryTotalSize();
        mMemoryAvailable.setText(String.valueOf(mMemoryAvailableSize));
        mMemoryTotal.setText(String.valueOf(mMemoryTotalSize));
        
        mProgressMemoryTotal = appMemoryHelper.getInternalMemoryTotalProgress();
        mProgressMemoryAvailable = appMemoryHelper.getInternalMemoryAvailableProgress();
        
        mProgressMemoryBar = (ProgressBar)findViewById(R.id.progressBar);
        mProgressMemoryBar.setMax(mProgressMemoryTotal);
        // For example, a total of 100 with 30 available sets the progress to 70.
        mProgressMemoryBar.setProgress(mProgressMemoryTotal - mProgressMemoryAvailable);

        //リスト作成
        mGridView =(GridView)findViewById(R.id.gridView);
        
        //options menu
        Button btn = (Button)findViewById(R.id.settingButton);
        btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The settings button opens the same options menu as the menu key.
				openOptionsMenu();
			}
        });
        
    }

    //オプションメニュー
    private final int MENU_APP_SELECT_DELETE = 0;
    /**
     * Item ids; onPrepareOptionsMenu looks the items up by these ids to toggle them.
     */
    private final int MENU_APP_RELOAD = 1;
    private final int MENU_APP_SORT_SIZE = 2;
    private final int MENU_APP_SORT_NAME = 3;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
      	menu.add(0, MENU_APP_SELECT_DELETE, 0, R.string.menu_select_delete).setIcon(android.R.drawable.ic_menu_delete);
      	menu.add(0, MENU_APP_RELOAD, 0, R.string.menu_reload).setIcon(android.R.drawable.ic_menu_rotate);
      	menu.add(0, MENU_APP_SORT_NAME, 0, R.string.menu_sort_app_name).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
      	menu.add(0, MENU_APP_SORT_SIZE, 0, R.string.menu_sort_app_size).setIcon(android.R.drawable.ic_menu_sort_by_size);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      // Delete stays disabled while no device-only app is loaded, which includes the time before
      // the first pass finishes.
      if (mInstallAppCnt == 0) {
    	  menu.findItem(MENU_APP_SELECT_DELETE).setEnabled(false);
      } else {
    	  menu.findItem(MENU_APP_SELECT_DELETE).setEnabled(true);
      }
      // Only the sort item that would change the current order is shown; if mSelectOrderBy matches
      // neither value, visibility is left as it was.
      if (mSelectOrderBy.equals(getString(R.string.db_orderby_app_name_asc))) {
    	  menu.findItem(MENU_APP_SORT_NAME).setVisible(false);
    	  menu.findItem(MENU_APP_SORT_SIZE).setVisible(true);
      } else if (mSelectOrderBy.equals(getString(R.string.db_orderby_app_device_size_asc))) {
    	  menu.findItem(MENU_APP_SORT_SIZE).setVisible(false);
    	  menu.findItem(MENU_APP_SORT_NAME).setVisible(true);
      }
      return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
        
        // App Delete
        case MENU_APP_SELECT_DELETE:
        	
        	PackageManager select_delete_pm = getPackageManager();
            mSelectMenuDialog = new Dialog(this, R.style.Theme_SelectMultiMenu);
            MultiSelectLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.multi_select_main, null);
            mSelectMenuDialog.setContentView(MultiSelectLayout);
            mMenuTitle = (TextView)mSelectMenuDialog.findViewById(R.id.menueTitle);
            mMenuTitle.setText(getString(R.string.select_delete_title));
            
            mMenuPositive = (Button)mSelectMenuDialog.findViewById(R.id.menuePositive);
            mMenuNegative = (Button)mSelectMenuDialog.findViewById(R.id.menueNegative);
            
		    // One row per loaded package in the same order, so a checked position in the dialog is
		    // an index into mInstallAppPackageList.
		    mSelectList = new ArrayList<Object>();
		    mSelectList.clear();
		    mSelectListView = (ListView)mSelectMenuDialog.findViewById(R.id.selectListview);
		    SelectData select_data = null;
		    for (int i=0 ; i < mInstallAppPackageList.length; i++){
			    select_data = new SelectData();
			    select_data.setAppName(mInstallAppNameList[i]);
		    	try {
					// If the lookup fails (the app is gone), the row shows no icon.
					mAppIcon = select_delete_pm.getApplicationIcon(mInstallAppPackageList[i]);
				} catch (NameNotFoundException e) {
					mAppIcon = null;
				}
			    select_data.setAppIcon(mAppIcon);
			    mSelectList.add(select_data);
		    }
		    mSelectAdapter = new SelectAdapter(this,0, mSelectList);
	        mSelectListView.setAdapter(mSelectAdapter);
	        // A tap changes the row's checked state; drawing the rows again shows it in its box.
	        mSelectListView.setOnItemClickListener(new OnItemClickListener() {
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		mSelectAdapter.notifyDataSetChanged();
	        	}
	        });
            
            mMenuPositive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SparseBooleanArray checked = mSelectListView.getCheckedItemPositions();
					// A fresh array as long as the package list; only checked indexes get a
					// package and the rest stay null.
					mWorkPackageName = new String[mInstallAppPackageList.length];
					for (int i=0 ; i < mInstallAppPackageList.length; i++){
						if (checked.get(i)) {
					    	Uri packages = Uri.fromParts("package", mInstallAppPackageList[i], null);
					    	Intent intent = new Intent(Intent.ACTION_DELETE, packages);
					    	// Each checked app gets its own uninstall request. For example,
					    	// checking rows 0 and 2 opens two delete screens and leaves [pkg0,
					    	// null, pkg2]. The next pass, such as the one onResume starts on
					    	// return, rechecks those two.
					    	startActivity(intent);
					    	mWorkPackageName[i] = mInstallAppPackageList[i];
					    }
				    }
					mSelectMenuDialog.cancel();
				}
        	
            });
        
            mMenuNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectMenuDialog.cancel();
			}
        	
            });
            
            mSelectMenuDialog.show();
            result = true;
            break;
            
        case MENU_APP_RELOAD:
    		// The flag makes the pass recheck every loaded package; the spinner is shown before
    		// the thread starts and is dismissed by the pass.
    		mAppReloadFlg = true;
    		mLoadProgressFlg = true;
    		setProgress();
            //スレッドの起動
            new Thread(runnable_DeviceOnly).start();
        	result = true;
        	break;

        case MENU_APP_SORT_NAME:
        case MENU_APP_SORT_SIZE:
        	
        	// Both sort ids toggle the same way, since only one of them is visible at a time; a
        	// new pass then reloads the rows in the new order.
        	if (mSelectOrderBy.equals(getString(R.string.db_orderby_app_name_asc))) {
        		mSelectOrderBy = getString(R.string.db_orderby_app_device_size_asc);
        	} else if (mSelectOrderBy.equals(getString(R.string.db_orderby_app_device_size_asc))) {
        		mSelectOrderBy = getString(R.string.db_orderby_app_name_asc);
        	}
        	
            //スレッドの起動
            new Thread(runnable_DeviceOnly).start();
        	
        	result = true;
    		break;
    		
        default:
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    //プログレスダイアログ
    public void setProgress() {
    	// A new dialog is created on each call and replaces the field, and the pass dismisses
    	// whichever dialog the field holds.
    	progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.app_loading_msg));
		progressDialog.setCancelable(false);
		progressDialog.show();
    }
    
    //スレッドの開始
    private Runnable runnable_DeviceOnly = new Runnable() {
    	// Rechecks the packages named in mWorkPackageName, writes their type to MainStore, then
    	// rebuilds the device-only list from the store. synchronized: a pass that starts while
    	// another runs waits for it.
    	@Override
    	public synchronized void run() {
  			
  			// Copies the first mInstallAppCnt packages, which is the whole list from the last
  			// load.
  			if (mAppReloadFlg == true) {
	  			mWorkPackageName = new String[mInstallAppCnt];
	  			for (int i=0 ; i < mWorkPackageName.length; i++){
	  				mWorkPackageName[i] = mInstallAppPackageList[i];
	  			}
  				mAppReloadFlg = false;
  			}
  				
  			//check for app type
	  		for (int i=0 ; i < mWorkPackageName.length; i++){
	  			if (mWorkPackageName[i] != null) {
		    		PackageManager pm;
		    		ApplicationInfo appData = null;
		    		mAppDeletedFlg = false;
					String mAppTypeTmp = null;
		    		
		        	pm = getPackageManager();
		        	try {
	        			// A package that is no longer installed sets the deleted flag and gets no
	        			// store update; the install check below drops it from the grid.
	        			appData = pm.getApplicationInfo(mWorkPackageName[i], 0);
	        		} catch (NameNotFoundException e) {
	        			mAppDeletedFlg = true;
	        		}
	        		
	        		if (mAppDeletedFlg == false) {
		        		
		        		//for disable app
		        		boolean mAppFlg = true; //true=disable, false=enable
		        		boolean mAppPackageFlgTmp = true; //true=disable, false=enable
		        		if (pm == null) {
		        			mAppPackageFlgTmp = true;
		        		} else {
		        			mAppPackageFlgTmp = false;
		        		}
		        		if (mAppPackageFlgTmp == true) {
		        			mAppTypeTmp = getString(R.string.app_type_device_only);
		        		}else if((appData.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) { //SDカードにあるアプリ
		    				mAppTypeTmp = getString(R.string.app_type_on_sdcard);
		    				mAppFlg = false;
		    			} else {
		    				mAppTypeTmp = getString(R.string.app_type_on_device);
		    				mAppFlg = !appHelper.toSdCardCheck(appData, pm);
		    			}
		        		if (mAppFlg == true) {
		        			mAppTypeTmp = getString(R.string.app_type_device_only);
		        		}
		        		// Writes the type column of the row keyed by this package name.
		        		mainStore.updateFromColumn(mWorkPackageName[i],getString(R.string.db_app_type), mAppTypeTmp);
	        		}
	  			}
	  		}
  			
  		//get from database
  		mWorkPackageName = new String[mInstallAppCnt];
        // All three queries use the same type filter and order; the loop below reads them as
        // parallel arrays by index.
        mAppNameList = mainStore.getWhereFromType(getString(R.string.app_type_device_only), getString(R.string.db_app_name), mSelectOrderBy);
        mPackageNameList = mainStore.getWhereFromType(getString(R.string.app_type_device_only), getString(R.string.db_app_package_name), mSelectOrderBy);
        mAppSizeList = mainStore.getSizeFromWhere(getString(R.string.app_type_device_only), getString(R.string.db_app_size_device), mSelectOrderBy);
  		// The pass fills a list and arrays of its own; the handler hands them on to the grid, the
  		// menu and the dialog on the main thread.
  		final List<Object> list = new ArrayList<Object>();
  		
        PackageManager pm = getPackageManager();
        int installAppCnt = 0;
        // The arrays are sized to every stored row, but only the first installAppCnt entries are
        // filled. For example, 5 rows with 2 uninstalled gives a count of 3.
        String[] mCheckAppNameList = new String[mPackageNameList.length];
        String[] mCheckAppPackageList = new String[mPackageNameList.length];
        String[] mCheckAppSizeList = new String[mPackageNameList.length];
		
        // getApplicationInfo throws for packages that are no longer installed, and those rows are
        // left out.
        for (int i=0 ; i < mPackageNameList.length; i++){
            boolean canCallApp = false ;
            try {
                pm.getApplicationInfo(mPackageNameList[i],0);
                canCallApp = true;
            } catch(NameNotFoundException e){
            }
            if (canCallApp == true) {
            	mCheckAppNameList[installAppCnt] = mAppNameList[i];
            	mCheckAppPackageList[installAppCnt] = mPackageNameList[i];
            	mCheckAppSizeList[installAppCnt] = String.valueOf(mAppSizeList[i]);
            	installAppCnt++;
            }
        }
		String[] installAppNameList = new String[installAppCnt];
		String[] installAppPackageList = new String[installAppCnt];
		
        CustomData list_data = null;
        for (int i=0 ; i < installAppCnt; i++){
        	installAppNameList[i] = mCheckAppNameList[i];
        	installAppPackageList[i] = mCheckAppPackageList[i];
            list_data = new CustomData();
            list_data.setAppName(installAppNameList[i]);
            // The raw size string goes through the helper's formatter for display.
            list_data.setAppSize(appHelper.appSizeFormat(mCheckAppSizeList[i]));
        	try {
				mAppIcon = pm.getApplicationIcon(installAppPackageList[i]);
			} catch (NameNotFoundException e1) {
				mAppIcon = null;
			}
            list_data.setAppIcon(mAppIcon);
        	list.add(list_data);
        }
    	Message message = new Message();
    	// The array order must match the casts in handleMessage: the list, then names, then
    	// packages.
    	message.obj = new Object[] { list, installAppNameList, installAppPackageList };
    	handler_DeviceOnly.sendMessage(message);
		// Only a Reload pass showed a dialog, so only that pass dismisses it and clears the flag.
		if (mLoadProgressFlg == true) {
			progressDialog.dismiss();
			mLoadProgressFlg =false;
		}
    	}
    };
    
    //ハンドラ
    @SuppressWarnings("unchecked")
	private final Handler handler_DeviceOnly = new Handler() {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// The pass's list and arrays take over here, together with the grid they fill.
    		Object[] result = (Object[]) msg.obj;
    		mList = (List<Object>) result[0];
    		mInstallAppNameList = (String[]) result[1];
    		mInstallAppPackageList = (String[]) result[2];
    		// The new count enables the delete item, sizes mWorkPackageName and feeds the counter
    		// text.
    		mInstallAppCnt = mInstallAppPackageList.length;
    		// From API 11 a prepared menu is kept until invalidated; the count and order may have changed.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			invalidateOptionsMenu();
    		}
    		//for internal data area size
            mMemoryAvailableSize = appMemoryHelper.getInternalMemoryAvailableSize();
            mMemoryTotalSize = appMemoryHelper.getInternalMemoryTotalSize();
            mMemoryAvailable.setText(String.valueOf(mMemoryAvailableSize));
            mMemoryTotal.setText(String.valueOf(mMemoryTotalSize));
            
            mProgressMemoryTotal = appMemoryHelper.getInternalMemoryTotalProgress();
            mProgressMemoryAvailable = appMemoryHelper.getInternalMemoryAvailableProgress();
            
            mProgressMemoryBar = (ProgressBar)findViewById(R.id.progressBar);
            mProgressMemoryBar.setMax(mProgressMemoryTotal);
            mProgressMemoryBar.setProgress(mProgressMemoryTotal - mProgressMemoryAvailable);
            
            // For example, 3 installed apps show as "3" followed by the main_number string.
            mAppTypeNumber.setText(String.valueOf(mInstallAppCnt)+getString(R.string.main_number));
            // A new adapter is built on each load over the list that the worker has just filled.
            CustomAdapter customAdapter = new CustomAdapter(TabDeviceOnlyActivity.this,0, mList);
            
            mGridView.setAdapter(customAdapter);
            customAdapter.notifyDataSetChanged();
            
            // The listener reads the fields when tapped, so a later load's arrays apply to later
            // taps.
            mGridView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only index 0 is set, so the next pass (on returning to this screen) rechecks
					// just the tapped app. A grid cell exists only when the count is at least 1.
					mWorkPackageName = new String[mInstallAppCnt];
					mWorkPackageName[0] = mInstallAppPackageList[position];
			    	Log.d("check package", ":"+mWorkPackageName[0]);
				    // On API 8 the settings details screen is opened by class name with a "pkg"
				    // extra; on other versions it is opened by component with a package URI.
				    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO){
				    	Intent i = new Intent(Intent.ACTION_VIEW);
				    	i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				    	i.putExtra("pkg", mInstallAppPackageList[position]);
				    	startActivity(i);
				    } else {
				    	Uri packageURI = Uri.fromParts("package", mInstallAppPackageList[position], null);
				    	Intent i = new Intent();
				    	i.setData(packageURI);
				    	ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetails");
				    	i.setComponent(cn);
				    	startActivity(i);
				    }
				}
			});
    	}
    };
    
   
    @Override
    public void onStart(){
    	super.onStart();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    }
    
    @Override
    protected void onPause() {
    	// The ad helper is paused before the activity pauses and resumed after the pass starts in
    	// onResume.
    	adMob.pause();
    	super.onPause();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
        // Each resume starts a pass, and the resume after onCreate gives the first load.
        super.onResume();
        //スレッドの起動
        new Thread(runnable_DeviceOnly).start();
        adMob.resume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	 // Ad resources are released after the activity's own teardown.
    	 adMob.destroy();
    }
}
