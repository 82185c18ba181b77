/*
 * Shows the apps stored with the on-device type as a grid of names, sizes and icons beside the
 * internal memory figures, and lets the user uninstall them or open their settings details screen,
 * one at a time or several at once. Each pass of runnable_OnDevice runs on a worker thread. It
 * rechecks the packages recorded in mWorkPackageName, writes each one's storage type to MainStore,
 * then reads the on-device rows back and drops packages that are no longer installed.
 * handler_OnDevice then applies the result on the main thread, replacing the grid and the arrays
 * and count that the menu and the dialogs read. A pass starts on every resume, on reload and on a
 * sort change.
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
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.calrevel.OrganizeAppsToSD.helper.AppSizeHelper;
import com.calrevel.OrganizeAppsToSD.listview.SelectAdapter;
import com.calrevel.OrganizeAppsToSD.listview.SelectData;
import com.menue.adlibs.admob.AdMob;

import java.util.ArrayList;
import java.util.List;

public class TabOnDeviceAppActivity extends Activity {

	/**
	 * Names and packages of the installed rows from the last pass the handler applied; index i of
	 * each matches position i in the grid and in the select dialogs.
	 */
	private String[] mInstallAppNameList;
	private String[] mInstallAppPackageList;
	/**
	 * Packages for the next pass to recheck; null entries are skipped. The delete and move dialogs
	 * fill the checked positions, a grid tap fills index 0, and a reload copies in every installed
	 * package.
	 */
	private String[] mWorkPackageName = null;

	private ProgressBar			mProgressMemoryBar;
	private int					mProgressMemoryTotal;
	private int					mProgressMemoryAvailable;

	private AppMemoryHelper 	appMemoryHelper;
	private AppSizeHelper 		appSizeHelper;

	private Button 	mMenuPositive;
	private Button 	mMenuNegative;
	
	private Dialog 	mSelectMenuDialog;
	private TextView mMenuTitle;
	private LinearLayout MultiSelectLayout;
	
	private ProgressDialog progressDialog;
    
	private GridView	mGridView;
	private TextView	mAppTypeNumber;
	private TextView	mMemoryAvailable;
	private TextView	mMemoryTotal;
	private TextView	mNotApplication;

	private String		mMemoryAvailableSize 		= "";
	private String	 	mMemoryTotalSize = "";
	
	private List<Object> mList = new ArrayList<Object>();
	private Drawable mAppIcon;
	private AppInformationHelper appHelper;
	private MainStore mainStore;
	/**
	 * Installed row count from the last applied pass; zero disables select delete and select move,
	 * and the pass sizes mWorkPackageName with it.
	 */
	private int mInstallAppCnt=0;
	
	private ListView 	mSelectListView;
	private SelectAdapter mSelectAdapter;
	private List<Object> mSelectList = new ArrayList<Object>();

	/**
	 * Set by reload so that the next pass rechecks every listed package; that pass clears it.
	 */
	private boolean	mAppReloadFlg 		;
	/**
	 * Set while the reload spinner is shown; the first pass to finish afterwards dismisses the
	 * spinner and clears the flag.
	 */
	private boolean	mLoadProgressFlg 	;
	private boolean mAppDeletedFlg = false;

	private AdMob adMob;

	private String[] mAppNameList;
	private String[] mPackageNameList;
	private Long[] mAppSizeList;

	/**
	 * Ordering passed to the MainStore queries; it switches between the name-ascending and the
	 * device-size-ascending resource values.
	 */
	private String mSelectOrderBy="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The ad is configured with the application key, built, and then started inside the
		// openxad layout.
		adMob = new AdMob(this);				                
		adMob.set(AdcApplication.adMobKey);				
		adMob.buildAd();						
		adMob.start((LinearLayout)findViewById(R.id.openxad));

		mainStore = new MainStore(TabOnDeviceAppActivity.this);
		appHelper = new AppInformationHelper(TabOnDeviceAppActivity.this);
		appMemoryHelper = new AppMemoryHelper(TabOnDeviceAppActivity.this);
		appSizeHelper = new AppSizeHelper(TabOnDeviceAppActivity.this);

		mAppReloadFlg 		 = false;
		mLoadProgressFlg	 = false;
		mAppDeletedFlg = false;

		// mInstallAppCnt is still 0 here, so this makes an empty array and the first pass rechecks
		// nothing before it reads the stored rows.
		if(mInstallAppCnt==0){
			mWorkPackageName = new String[mInstallAppCnt];
		}
		// Name order is the starting sort, so onPrepareOptionsMenu offers the size sort first.
		mSelectOrderBy = getString(R.string.db_orderby_app_name_asc);

		TextView mAppTypeView = (TextView)findViewById(R.id.appTypeView);
		mAppTypeView.setText(getString(R.string.main_to_sdcard));

		mAppTypeNumber = (TextView)findViewById(R.id.appTypeNumberView);

		mMemoryAvailable = (TextView)findViewById(R.id.exteranlMemory);
		mMemoryTotal = (TextView)findViewById(R.id.exteranlMemoryTotal);

        mMemoryAvailableSize 		= appMemoryHelper.getInternalMemoryAvailableSize();
        mMemoryTotalSize = appMemoryHelper.getInternalMemoryTotalSize();
        mMemoryAvailable.setText	 (String.valueOf(mMemoryAvailableSize));
        mMemoryTotal.setText(String.valueOf(mMemoryTotalSize));

        mProgressMemoryTotal 	  = appMemoryHelper.getInternalMemoryTotalProgress();
        mProgressMemoryAvailable = appMemoryHelper.getInternalMemoryAvailableProgress();

        mProgressMemoryBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar shows used space: with a total of 100 and 30 available, max is 100 and progress
        // is 70.
        mProgressMemoryBar.setMax(mProgressMemoryTotal);
        mProgressMemoryBar.setProgress(mProgressMemoryTotal-mProgressMemoryAvailable);

        mNotApplication = (TextView)findViewById(R.id.notApplication);

        mGridView = (GridView)findViewById(R.id.gridView);

        Button mSettingButton = (Button)findViewById(R.id.settingButton);
        // The on-screen settings button opens the same options menu as the menu key.
        mSettingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}
	/**
	 * Item ids shared by menu creation, the findItem lookups in onPrepareOptionsMenu and the
	 * switch in onOptionsItemSelected.
	 */
	final private int MENU_APP_SELECT_DELETE = 0;
	final private int MENU_APP_SELECT_MOVE = 1;
	final private int MENU_APP_RELOAD = 2;
	final private int MENU_APP_SORT_SIZE = 3;
	final private int MENU_APP_SORT_NAME = 4;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_APP_SELECT_DELETE, 0, R.string.menu_select_delete)
		.setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, MENU_APP_SELECT_MOVE, 0, R.string.menu_select_move)
		.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, MENU_APP_RELOAD, 0, R.string.menu_reload)
		.setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, MENU_APP_SORT_NAME, 0, R.string.menu_sort_app_name)
		.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, MENU_APP_SORT_SIZE, 0, R.string.menu_sort_app_size)
		.setIcon(android.R.drawable.ic_menu_sort_by_size);
		return true;
	}
	/**
	 * With no installed rows, both select actions are disabled. Only the sort that is not current
	 * is visible; if mSelectOrderBy matches neither value, visibility is left as it was.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(mInstallAppCnt == 0){
			menu.findItem(MENU_APP_SELECT_DELETE).setEnabled(false);
			menu.findItem(MENU_APP_SELECT_MOVE).setEnabled(false);
		}else{
			menu.findItem(MENU_APP_SELECT_DELETE).setEnabled(true);
			menu.findItem(MENU_APP_SELECT_MOVE).setEnabled(true);
		}
		if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_name_asc))){
			menu.findItem(MENU_APP_SORT_NAME).setVisible(false);
			menu.findItem(MENU_APP_SORT_SIZE).setVisible(true);
		}else if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_device_size_asc))){
			menu.findItem(MENU_APP_SORT_SIZE).setVisible(false);
			menu.findItem(MENU_APP_SORT_NAME).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the items handled here; any other id goes to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_APP_SELECT_DELETE:
			final PackageManager select_delete_pm = this.getPackageManager();

			mSelectMenuDialog = new Dialog(TabOnDeviceAppActivity.this, R.style.Theme_SelectMultiMenu);
			MultiSelectLayout = (LinearLayout) LayoutInflater.from(TabOnDeviceAppActivity.this)
									.inflate(R.layout.multi_select_main, null);

			mSelectMenuDialog.setContentView(MultiSelectLayout);

			mMenuTitle 		= (TextView)mSelectMenuDialog.findViewById(R.id.menueTitle);
			mMenuTitle.setText(getString(R.string.select_delete_title));
			mMenuPositive	= (Button)mSelectMenuDialog.findViewById(R.id.menuePositive);
			mMenuNegative 	= (Button)mSelectMenuDialog.findViewById(R.id.menueNegative);

			// A new list for each dialog, so rows from an earlier dialog never show up.
			mSelectList = new ArrayList<Object>();
			mSelectList.clear();

			mSelectListView = (ListView)mSelectMenuDialog.findViewById(R.id.selectListview);
			// Rows follow mInstallAppPackageList order, so list position i is package i when the
			// checks are read back.
			for(int i=0;i < mInstallAppPackageList.length;i++)
			{
				SelectData select_data = new SelectData();
				select_data.setAppName(mInstallAppNameList[i]);
				// A failed icon lookup (the app is gone) leaves the row without an icon.
				try {
					mAppIcon = select_delete_pm.getApplicationIcon(mInstallAppPackageList[i]);
				} catch (NameNotFoundException e) {
					mAppIcon = null;
				}
				select_data.setAppIcon(mAppIcon);
				mSelectList.add(select_data);
			}
			mSelectAdapter = new SelectAdapter(TabOnDeviceAppActivity.this,0,mSelectList);
			mSelectListView.setAdapter(mSelectAdapter);
			// A tap changes the row's checked state; drawing the rows again shows it in its box.
			mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mSelectAdapter.notifyDataSetChanged();
				}
			});

			mMenuPositive.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {

					// A position that has no entry in the choice state reads as unchecked.
					SparseBooleanArray checked = mSelectListView.getCheckedItemPositions();
					// A fresh array as long as the package list. Each checked package goes to its
					// own index and the rest stay null, so the pass on resume rechecks only those.
					// With 4 apps and positions 1 and 3 checked, it holds {null, p1, null, p3}.
					mWorkPackageName = new String[mInstallAppPackageList.length];
	            	for(int i = 0;i < mInstallAppPackageList.length;i++){
		    	    	if(checked.get(i)){
		    	    		// One uninstall request is started for each checked app, in list
		    	    		// order.
		    	    		Uri uri = Uri.fromParts("package", mInstallAppPackageList[i], null);
		    	    		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		    	    		startActivity(intent);
		    	    		mWorkPackageName[i] = mInstallAppPackageList[i];
						}
					}
	            	// Cancelling leaves the recorded packages in place for the next pass.
	            	mSelectMenuDialog.cancel();
				}
			});

			mMenuNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSelectMenuDialog.cancel();
				}
			});
			mSelectMenuDialog.show();
			break;

		case MENU_APP_SELECT_MOVE:
			// The same dialog as select delete, but the confirm button opens each checked app's
			// details screen instead of uninstalling it.
			final PackageManager select_move_pm = this.getPackageManager();
			
			mSelectMenuDialog = new Dialog(TabOnDeviceAppActivity.this, R.style.Theme_SelectMultiMenu);
			MultiSelectLayout = (LinearLayout) LayoutInflater.from(TabOnDeviceAppActivity.this)
									.inflate(R.layout.multi_select_main, null);

			mSelectMenuDialog.setContentView(MultiSelectLayout);

			mMenuTitle 		= (TextView)mSelectMenuDialog.findViewById(R.id.menueTitle);
			mMenuTitle.setText(getString(R.string.select_move_title));
			mMenuPositive	= (Button)mSelectMenuDialog.findViewById(R.id.menuePositive);
			mMenuNegative 	= (Button)mSelectMenuDialog.findViewById(R.id.menueNegative);

			mSelectList = new ArrayList<Object>();
			mSelectList.clear();

			mSelectListView = (ListView)mSelectMenuDialog.findViewById(R.id.selectListview);
			for(int i=0;i < mInstallAppPackageList.length;i++)
			{
				SelectData select_data = new SelectData();
				select_data.setAppName(mInstallAppNameList[i]);
				try {
					mAppIcon = select_move_pm.getApplicationIcon(mInstallAppPackageList[i]);
				} catch (NameNotFoundException e) {
					mAppIcon = null;
				}
				select_data.setAppIcon(mAppIcon);
				mSelectList.add(select_data);
			}
			mSelectAdapter = new SelectAdapter(TabOnDeviceAppActivity.this,0,mSelectList);
			mSelectListView.setAdapter(mSelectAdapter);
			// A tap changes the row's checked state; drawing the rows again shows it in its box.
			mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mSelectAdapter.notifyDataSetChanged();
				}
			});

			mMenuPositive.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {

					SparseBooleanArray checked = mSelectListView.getCheckedItemPositions();
					// Same recording as the delete dialog: checked packages at their own indices,
					// nulls elsewhere.
					mWorkPackageName = new String[mInstallAppPackageList.length];
	            	for(int i = 0;i < mInstallAppPackageList.length;i++){
		    	    	if(checked.get(i)){
		    	    		mWorkPackageName[i] = null;
		    	            // On API 8 the details screen is opened by class name with a pkg
		    	            // extra. Every other level passes the package as a package URI to the
		    	            // settings details component.
		    	            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO){
		    	        		Intent intent = new Intent(Intent.ACTION_VIEW);
		    	        		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		    	        		intent.putExtra("pkg", mInstallAppPackageList[i]);
		    	        		startActivity(intent);
		    	        	}else{
		    	        		Uri uri = Uri.fromParts("package", mInstallAppPackageList[i], null);
		    	        		final Intent intent = new Intent();
		    	        		intent.setData(uri);
		    	        		final ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetails");
		    	        		intent.setComponent(cn);
		    	        		startActivity(intent);
		    	        	}
		    	    		mWorkPackageName[i] = mInstallAppPackageList[i];
						}
					}
	            	mSelectMenuDialog.cancel();
				}
			});
			
			mMenuNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSelectMenuDialog.cancel();
				}
			});
			mSelectMenuDialog.show();
			break;

		case MENU_APP_RELOAD:
			// Reload marks every listed package for recheck and shows a non-cancelable spinner
			// until the pass ends.
			mAppReloadFlg = true;

			mLoadProgressFlg = true;
			setProgress();
		    new Thread(runnable_OnDevice).start();
		    break;

		case MENU_APP_SORT_NAME:
		case MENU_APP_SORT_SIZE:
			// Both sort items toggle between the two orders, and a value matching neither is left
			// unchanged. The new pass reruns the queries without the spinner.
			if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_name_asc))){
				mSelectOrderBy = getString(R.string.db_orderby_app_device_size_asc);
			}else if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_device_size_asc))){
				mSelectOrderBy = getString(R.string.db_orderby_app_name_asc);
			}
		    new Thread(runnable_OnDevice).start();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void setProgress(){
        // Each call makes a new spinner; the field keeps only the latest one, which is the one the
        // pass dismisses.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.app_loading_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
	}
	
    /**
     * Runs on the looper of the thread that created it, the main thread for this activity field,
     * so all view updates from a pass happen here.
     */
    final private Handler handler_OnDevice = new Handler() {
         @Override
         @SuppressWarnings("unchecked")
        public void	handleMessage(Message msg) {
        	// The pass's list and arrays take over here, together with the grid they fill.
        	Object[] result = (Object[]) msg.obj;
        	mList = (List<Object>) result[0];
        	mInstallAppNameList = (String[]) result[1];
        	mInstallAppPackageList = (String[]) result[2];
        	mInstallAppCnt = mInstallAppPackageList.length;
        	// From API 11 a prepared menu is kept until invalidated; the count and order may have changed.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		invalidateOptionsMenu();
        	}

        	// Memory figures are read again, since uninstalls and moves change them.
        	mMemoryAvailableSize 		= appMemoryHelper.getInternalMemoryAvailableSize();
       		mMemoryTotalSize = appMemoryHelper.getInternalMemoryTotalSize();
        	mMemoryAvailable.setText	 (String.valueOf(mMemoryAvailableSize));
        	mMemoryTotal.setText(String.valueOf(mMemoryTotalSize));

            mProgressMemoryTotal 	 = appMemoryHelper.getInternalMemoryTotalProgress();
            mProgressMemoryAvailable = appMemoryHelper.getInternalMemoryAvailableProgress();

            // Same used-space bar as in onCreate, recomputed from the fresh totals.
            mProgressMemoryBar = (ProgressBar)findViewById(R.id.progressBar);
            mProgressMemoryBar.setMax(mProgressMemoryTotal);
            mProgressMemoryBar.setProgress(mProgressMemoryTotal-mProgressMemoryAvailable);

            // A new adapter over the new list replaces the grid contents; tile positions match
            // mInstallAppPackageList.
            CustomAdapter customAdapter = new CustomAdapter(TabOnDeviceAppActivity.this, 0, mList);
        	mGridView.setAdapter(customAdapter);
        	customAdapter.notifyDataSetChanged();

            mAppTypeNumber.setText(	String.valueOf(mInstallAppCnt)+ getString(R.string.main_number));

            // arg1 counts the stored on-device rows before uninstalled ones are dropped. The empty
            // message shows only when the store has none; if every stored row is uninstalled, the
            // grid is empty and the message is still cleared.
            if(msg.arg1==0){
            	mNotApplication.setText(R.string.main_not_to_device);
            }else{
            	mNotApplication.setText("");
            }
       	    // A tap records the tile's package at index 0 of a fresh array, so the pass on resume
       	    // rechecks only that app. It then opens the app's details screen in the same way as
       	    // the move dialog.
       	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    	public void onItemClick(AdapterView<?> parent, 
    	    	                        View view, 
    	    	                        int position, 
    	    	                        long id) 
    	    	{
    	    		mWorkPackageName = new String[mInstallAppCnt];
    		     	mWorkPackageName[0] = mInstallAppPackageList[position];
    	    		
    	            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO){
    	        		Intent intent = new Intent(Intent.ACTION_VIEW);
    	        		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
    	        		intent.putExtra("pkg", mInstallAppPackageList[position]);
    	        		startActivity(intent);
    	        	}else{
    	        		Uri uri = Uri.fromParts("package", mInstallAppPackageList[position], null);
    	        		final Intent intent = new Intent();
    	        		intent.setData(uri);
    	        		final ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetails");
    	        		intent.setComponent(cn);
    	        		startActivity(intent);
    	        	}
    	      	}
    		});
        }
    };
	final private Runnable runnable_OnDevice = new Runnable() {
	    // synchronized: a pass that starts while another runs waits for it.
	    public synchronized void run() {
	    	
	                // Reload: copy every package of the last applied list so each one gets
	                // rechecked.
	                if(mAppReloadFlg){
	                	mWorkPackageName = new String[mInstallAppCnt];
	                	for(int i = 0;i < mWorkPackageName.length;i++){
	                		mWorkPackageName[i] = mInstallAppPackageList[i];
	                	}
	    	    		mAppReloadFlg = false;
	                }
	            	// Only recorded entries are rechecked; null slots are left alone.
	            	for(int i = 0;i < mWorkPackageName.length;i++){
	            		if(mWorkPackageName[i] != null){
			            	ApplicationInfo info = null;
			            	mAppDeletedFlg = false;
			            	PackageManager pm = TabOnDeviceAppActivity.this.getPackageManager();
			            	try {
			            		// A package that is no longer installed throws here and is
			            		// skipped, leaving its stored row as it was.
			            		info = pm.getApplicationInfo(mWorkPackageName[i], 0);
			            	} catch (NameNotFoundException e) {
			            		mAppDeletedFlg = true;
			            	}
			            	if(!mAppDeletedFlg){
			            		String mAppType = "";
			            		boolean mMoveFlag = true;
					        	// isDevice is true only when pm is null, and then the device-only
					        	// type is stored.
					        	boolean isDevice = pm == null;
					        	if(isDevice){
					        		mAppType = getString(R.string.app_type_device_only);
					        	}else{
						        		// With FLAG_EXTERNAL_STORAGE set, the app already lives on
						        		// external storage and is stored as on-sdcard. Otherwise
						        		// it is on-device, and that type is kept only if
						        		// appHelper.toSdCardCheck returns true; false turns it
						        		// into device-only, which takes it out of the grid's
						        		// query.
						        		if((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) !=0){
						        			mAppType = getString(R.string.app_type_on_sdcard);
						        			mMoveFlag = false;
						        		}else{
						        			mAppType = getString(R.string.app_type_on_device);
						    	    		if(appHelper.toSdCardCheck(info, pm)){
											    mMoveFlag = false;
						    				}else{
											    mMoveFlag = true;
						    				}
						        		}
					        	}
					    		if(mMoveFlag){
					    			mAppType = getString(R.string.app_type_device_only);
					    		}
					    		// Writes the chosen type for this package, then asks appSizeHelper
					    		// to fetch its size with the same type and the update mode string.
					    		mainStore.updateFromColumn(mWorkPackageName[i],
					    				getString(R.string.db_app_type),mAppType);
					    		appSizeHelper.invokeGetPkgSize(
					    			1, 
			                        info.packageName,
			                        pm,
			                        mAppType,
			                        getString(R.string.app_db_update));
			            	}
	            		}
	            	}

	                // Clears the recorded packages so each one is rechecked only once. It is sized
	                // with the count of the last pass that the handler took on.
	                mWorkPackageName = new String[mInstallAppCnt];
	            	// Three queries with the same type filter and order, so index i of names,
	            	// packages and sizes refers to the same stored row.
	            	mAppNameList = mainStore.getWhereFromType(
							    								   getString(R.string.app_type_on_device),
																   getString(R.string.db_app_name),
																   mSelectOrderBy);
	            	mPackageNameList = mainStore.getWhereFromType(
					    									   getString(R.string.app_type_on_device),
																   getString(R.string.db_app_package_name),
																   mSelectOrderBy);
	            	mAppSizeList = mainStore.getSizeFromWhere(
																   getString(R.string.app_type_on_device),
																   getString(R.string.db_app_size_device),
																   mSelectOrderBy);
	            	// The pass fills a list and arrays of its own; the handler hands them on to the
	            	// grid, the menu and the dialogs on the main thread.
	            	final List<Object> list = new ArrayList<Object>();
	    			PackageManager pm = TabOnDeviceAppActivity.this.getPackageManager();
	                // Rows whose package is no longer installed are skipped. The rest are packed
	                // to the front: with 5 stored rows of which 2 are gone, 3 are kept at indices
	                // 0 to 2 and installAppCnt becomes 3.
	                int installAppCnt = 0;
	            	// The buffers are sized to all stored rows, the most that can be kept.
	            	String[] mCheckAppNameList = new String[mPackageNameList.length];
	            	String[] mCheckAppPackageList = new String[mPackageNameList.length];
	            	String[] mCheckAppSizeList = new String[mPackageNameList.length];
	            	String[] installAppNameList = new String[0];
	            	String[] installAppPackageList = new String[0];
	            	if(mPackageNameList.length!=0){
			            for(int i=0;i < mPackageNameList.length;i++)
			            {
			            	boolean mInstallApp=false;
			            	try {
			            		pm.getApplicationInfo(mPackageNameList[i], 0);
			            		mInstallApp=true;
			            	} catch (NameNotFoundException e) {
			            	}
			            	if(mInstallApp){
				            	mCheckAppNameList[installAppCnt] = mAppNameList[i];
				            	mCheckAppPackageList[installAppCnt] = mPackageNameList[i];
				            	// The size is turned into a string for appHelper.appSizeFormat; a
				            	// null entry becomes the text "null".
				            	mCheckAppSizeList[installAppCnt] = String.valueOf(mAppSizeList[i]);
				   	            installAppCnt++;
					    	}
			            }
		   	            // Sized to the count of kept rows, so the delete, move and grid positions
		   	            // match this pass's list one to one.
		   	            installAppNameList = new String[installAppCnt];
		   	            installAppPackageList = new String[installAppCnt];

		   	            for(int i=0;i < installAppCnt;i++)
			            {
			            	installAppNameList[i] = mCheckAppNameList[i];
			           	 	installAppPackageList[i] = mCheckAppPackageList[i];
			    	    	CustomData data = new CustomData();
			    	    	data.setAppName(installAppNameList[i]);
			    	    	data.setAppSize(appHelper.appSizeFormat(mCheckAppSizeList[i]));
			    	    	
							try {
								// The icon is looked up again, because the app can be uninstalled
								// between the check above and this loop.
								mAppIcon = pm.getApplicationIcon(installAppPackageList[i]);
							} catch (NameNotFoundException e) {
								mAppIcon = null;
							}
			                data.setAppIcon(mAppIcon);
			                list.add(data);
			            }
		   	            
	            	}else{
	            		// With no stored rows, both arrays stay empty, so the handler sets the
	            		// count to 0 and shows the empty message.
	            		installAppCnt = 0;
	            	}
	            	// The UI update runs on the main thread through the handler. The list and
	            	// arrays above are built on this worker thread and travel in the message.
	            	final Message message = new Message();
	            	message.obj = new Object[] { list, installAppNameList, installAppPackageList };
	            	// The stored count, not installAppCnt, drives the handler's empty message.
	            	message.arg1 = mPackageNameList.length;
	            	handler_OnDevice.sendMessage(message);
	            	
	            	// Dismissed after the message is sent, so the spinner closes once the result
	            	// is queued for the main thread.
	            	if(mLoadProgressFlg){
		            	progressDialog.dismiss();
		            	mLoadProgressFlg = false;
	            	}
	    }
	};

	public void onStart(){
		super.onStart();		
	}

	public void onStop(){
		super.onStop();	 		
	}

	@Override
	 protected void onPause() {
	  // Ads are paused before the activity itself pauses.
	  adMob.pause();
      super.onPause();
	 }

	 @Override
	 protected void onRestart() {
	  super.onRestart();
	 }

	 @Override
	 protected void onResume() {
	  super.onResume();
	  // Every resume starts a pass: the first one after onCreate, and one on return from the
	  // uninstall or details screens, so the recorded packages are rechecked and the grid is
	  // rebuilt.
	  new Thread(runnable_OnDevice).start();
	  adMob.resume();
	 }

	 @Override
	 protected void onDestroy() {
	  super.onDestroy();
	  // Releases the ad after the activity is torn down.
	  adMob.destroy();							
	 }
}
