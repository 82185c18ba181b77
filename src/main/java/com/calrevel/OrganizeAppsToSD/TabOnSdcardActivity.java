/*
 * Lists the apps recorded as installed on the SD card and lets the user sort them, uninstall them
 * or open their settings screens to move them. Each onResume starts a worker pass. The pass first
 * re-checks any packages the user just acted on and writes their new type and size to the
 * database. It then reads the SD card rows from MainStore, keeps only the packages the
 * PackageManager still finds, and posts the results to a UI-thread handler. The handler fills the
 * grid, the count and the memory bar. The menu and the dialogs work from the arrays the last pass
 * produced.
 */
package com.calrevel.OrganizeAppsToSD;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

public class TabOnSdcardActivity extends Activity {
	
	//メインDB
	private MainStore mainStore;
	
	//メイン画面用変数初期化
	private GridView mGridView;
	/**
	 * Rebuilt for each selection dialog; its rows follow the index order of
	 * mInstallAppPackageList.
	 */
	private SelectAdapter mSelectAdapter;
	private Dialog mSelectMenuDialog;
	private ListView mSelectListView;
	private Button mMenuPositive,mMenuNegative;
	private LinearLayout MultiSelectLayout;
	private TextView mAppTypeNumber,mNotApplication,mMenuTitle;
	private Drawable mAppIcon;
	/**
	 * mInstallAppNameList and mInstallAppPackageList are set only by the handler and pair by
	 * index. mWorkPackageName holds packages to re-check on the next pass, with null meaning skip.
	 */
	private String[] mAppNameList,mPackageNameList,mInstallAppNameList,mInstallAppPackageList,mWorkPackageName
					=null;
	/**
	 * Parallel to mAppNameList and mPackageNameList; the filtering loop pairs all three by index.
	 */
	private Long[] mAppSizeList;
	private List<Object> mList = new ArrayList<Object>();
	private List<Object> mSelectList = new ArrayList<Object>();
	/**
	 * Bar units from AppMemoryHelper; the bar shows used space as total minus available.
	 */
	private int mProgressMemoryTotal,mProgressMemoryAvailable;
	private ProgressBar mProgressMemoryBar;
	private String mSelectOrderBy = "",mMemoryAvailableSize = "",mMemoryTotalSize = "";
	private TextView mMemoryAvailable,mMemoryTotal;
	private AppInformationHelper appHelper;
	private AppMemoryHelper appMemoryHelper;
	private AppSizeHelper appSizeHelper;
	/**
	 * Installed SD card apps from the latest pass; zero until the first handler message arrives,
	 * which keeps the selection menu items disabled.
	 */
	private int mInstallAppCnt = 0;
	/**
	 * mAppReloadFlg makes the next pass re-check every listed app; mLoadProgressFlg tells the pass
	 * to dismiss the spinner it ends.
	 */
	private boolean mAppReloadFlg = false,mLoadProgressFlg = false,mAppDeletedFlg=false;
	private ProgressDialog progressDialog;
	
	//ADLIBS
	private AdMob adMob;
	
	//menu用定数
	private final int MENU_APP_SELECT_DELETE = 0,
					  MENU_APP_SELECT_MOVE = 1,
	                  MENU_APP_RELOAD = 2,
	                  MENU_APP_SORT_SIZE = 3,
	                  MENU_APP_SORT_NAME = 4;
	
	//Activity生成時のコール処理
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    //admob設定
  		adMob = new AdMob(this);
	    adMob.set(AdcApplication.adMobKey);
	    adMob.buildAd();
		adMob.start((LinearLayout) this.findViewById(R.id.openxad));
	    
	    //クラス初期化
		mainStore = new MainStore(this);
		appHelper = new AppInformationHelper(this);
		appMemoryHelper = new AppMemoryHelper(this);
		appSizeHelper = new AppSizeHelper(this);
	    
	    //mWorkPackageNameを初期化
	    if(mInstallAppCnt == 0){
	    	// At this point mInstallAppCnt is always 0, so the array is empty. The first pass from
	    	// onResume then loops over nothing instead of reading a null array.
	    	mWorkPackageName = new String[mInstallAppCnt];
	    }
	    // Name order is the default. onPrepareOptionsMenu and the sort toggle compare
	    // mSelectOrderBy against these two exact strings.
	    mSelectOrderBy = getString(R.string.db_orderby_app_name_asc);
	    
	    //タイトル
        final TextView mAppTypeView = (TextView) findViewById(R.id.appTypeView);
        mAppTypeView.setText(getString(R.string.main_to_devide));
        
        //数
		mAppTypeNumber = (TextView) findViewById(R.id.appTypeNumberView);
			
		//メモリ利用状況
		mMemoryAvailable = (TextView) findViewById(R.id.exteranlMemory);
		mMemoryTotal = (TextView) findViewById(R.id.exteranlMemoryTotal);
		// The same figures are read again in the handler after each pass, so the display follows
		// installs and removals.
		mMemoryAvailableSize = appMemoryHelper.getExternalMemoryAvailableSize();
        mMemoryTotalSize = appMemoryHelper.getExternalMemoryTotalSize();
        mMemoryAvailable.setText(String.valueOf(mMemoryAvailableSize));
        mMemoryTotal.setText(String.valueOf(mMemoryTotalSize));
        mProgressMemoryTotal = appMemoryHelper.getExternalMemoryTotalProgress();
        mProgressMemoryAvailable = appMemoryHelper.getExternalMemoryAvailableProgress();
        mProgressMemoryBar = (ProgressBar) findViewById(R.id.progressBar);
        // Used space is drawn as progress. For example, total 100 and available 30 give a bar at
        // 70 of 100.
        mProgressMemoryBar.setMax(mProgressMemoryTotal);
        mProgressMemoryBar.setProgress(mProgressMemoryTotal - mProgressMemoryAvailable);
        
        //メイン画面のViewを再生成
        mNotApplication = (TextView) findViewById(R.id.notApplication);		
        mGridView = (GridView) findViewById(R.id.gridView);
		
        //操作ボタン
        final Button btnOption = (Button) findViewById(R.id.settingButton);
        btnOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
              // The on-screen button opens the same options menu as the hardware menu key.
              openOptionsMenu();
            }
        });
	}
	
	//メニュー生成時のコールバック処理
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    
	    // Both sort items are added here. onPrepareOptionsMenu hides whichever one names the order
	    // already in use.
	    menu.add(0, MENU_APP_SELECT_DELETE, 0, R.string.menu_select_delete).setIcon(
	    		android.R.drawable.ic_menu_delete);
        menu.add(0, MENU_APP_SELECT_MOVE, 0, R.string.menu_select_move).setIcon(
        		android.R.drawable.ic_menu_agenda);
        menu.add(0, MENU_APP_RELOAD, 0, R.string.menu_reload).setIcon(
        		android.R.drawable.ic_menu_rotate);
        menu.add(0, MENU_APP_SORT_NAME, 0, R.string.menu_sort_app_name).setIcon(
        		android.R.drawable.ic_menu_sort_alphabetically);
        menu.add(0, MENU_APP_SORT_SIZE, 0, R.string.menu_sort_app_size).setIcon(
        		android.R.drawable.ic_menu_sort_by_size);

	    return true;
	}
	
	//メニュー表示時のコールバック処理
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The delete and move dialogs index mInstallAppPackageList, which stays unset until a pass
		// has finished. Disabling them while the count is zero also covers an empty list.
		if(mInstallAppCnt == 0){
			//選択機能・選択移行を選択不可に設定
			menu.findItem(MENU_APP_SELECT_DELETE).setEnabled(false);
			menu.findItem(MENU_APP_SELECT_MOVE).setEnabled(false);
		} else {
		    //選択機能・選択移行を選択可に設定
			menu.findItem(MENU_APP_SELECT_DELETE).setEnabled(true);
			menu.findItem(MENU_APP_SELECT_MOVE).setEnabled(true);
		}
		    
		//表示切り替え処理
		if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_name_asc))){
			//名前順が表示されていたらアプリサイズ順を表示する
			menu.findItem(MENU_APP_SORT_NAME).setVisible(false);
			menu.findItem(MENU_APP_SORT_SIZE).setVisible(true);
		} else if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_sdcard_size_asc))){
			//アプリサイズ順が表示されていたら名前順を表示する
			menu.findItem(MENU_APP_SORT_SIZE).setVisible(false);
			menu.findItem(MENU_APP_SORT_NAME).setVisible(true);
		}
		    
		return true;
	}

	//メニュー選択時のコールバック処理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch(item.getItemId()){
			case MENU_APP_RELOAD:
				//アプリ再読み込み処理
				//アプリ一覧を最新化するためのフラグ
				mAppReloadFlg = true;
				//プログレスバーの表示(スレッド)
				mLoadProgressFlg = true;
				// The spinner is shown before the thread starts and cannot be cancelled by the
				// user. The pass started below dismisses it because mLoadProgressFlg is set.
				setProgress();
				
				//パッケージ一覧を更新し直す処理(スレッド使用)
		        new Thread(runnable_onSdcard).start();
		        break;
		        
		    case MENU_APP_SORT_SIZE:
		    case MENU_APP_SORT_NAME:
		    	//順番変更
		    	//表示している状態をみて切替を行う。
		    	if(mSelectOrderBy.equals(getString(R.string.db_orderby_app_name_asc))){
		    		// Both sort ids reach this toggle, so the selected id is not checked. The
		    		// current order alone decides the new one: name becomes size, size becomes
		    		// name.
		    		mSelectOrderBy = getString(R.string.db_orderby_app_sdcard_size_asc);
		    		
		    	} else if (mSelectOrderBy.equals(getString(R.string.db_orderby_app_sdcard_size_asc))){
		    		mSelectOrderBy = getString(R.string.db_orderby_app_name_asc);
		    	}
		    	//リスト再作成
		    	new Thread(runnable_onSdcard).start();
		        break;
		        
			case MENU_APP_SELECT_DELETE:
				//選択削除処理
				final PackageManager select_delete_pm = getPackageManager();
				
				//ダイアログの表示
				mSelectMenuDialog = new Dialog(TabOnSdcardActivity.this,R.style.Theme_SelectMultiMenu);
				MultiSelectLayout = (LinearLayout) LayoutInflater.from(TabOnSdcardActivity.this).inflate(
	        			R.layout.multi_select_main, null);
				mSelectMenuDialog.setContentView(MultiSelectLayout);
				mMenuTitle = (TextView) mSelectMenuDialog.findViewById(R.id.menueTitle);
				mMenuTitle.setText(getString(R.string.select_delete_title));
				mMenuPositive = (Button) mSelectMenuDialog.findViewById(R.id.menuePositive);
	    		mMenuNegative = (Button) mSelectMenuDialog.findViewById(R.id.menueNegative);
	    		mSelectList = new ArrayList<Object>();
	    		mSelectList.clear();
	    		mSelectListView = (ListView) mSelectMenuDialog.findViewById(R.id.selectListview);
	    		
	    		//アプリ一覧の生成
	    		for(int i = 0 ; i < mInstallAppPackageList.length ; i++){
	    			// Name and icon come from the same index of the two parallel installed arrays.
	    			SelectData select_data = new SelectData();
	    			select_data.setAppName(mInstallAppNameList[i]);
	    			try {
	    				// If the package is gone, the row shows no icon.
	    				mAppIcon = select_delete_pm.getApplicationIcon(mInstallAppPackageList[i]);
	    			} catch (PackageManager.NameNotFoundException e) {
	    				mAppIcon = null;
	    			}
	    			select_data.setAppIcon(mAppIcon);
	    			mSelectList.add(select_data);
	    		}
	    		mSelectAdapter = new SelectAdapter(TabOnSdcardActivity.this, 0, mSelectList);
	    		mSelectListView.setAdapter(mSelectAdapter);
	    		// A tap changes the row's checked state; drawing the rows again shows it in its box.
	    		mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    				mSelectAdapter.notifyDataSetChanged();
	    			}
	    		});
	    		
	    		//確定機能
	    		mMenuPositive.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						//チェックされた値のポジションを取得(複数)
						final SparseBooleanArray checked = mSelectListView.getCheckedItemPositions();
						
						// Sized to the whole list so checked positions map to the same index.
						// Unchecked slots stay null, so the next pass re-checks only the apps
						// chosen here.
						mWorkPackageName = new String[mInstallAppPackageList.length];
						
						//アンインストール処理
						for(int i = 0 ; i < mInstallAppPackageList.length ; i++){
							if(checked.get(i)){
								Uri uri = Uri.fromParts("package", mInstallAppPackageList[i], null);
			             		Intent intent =  new Intent(Intent.ACTION_DELETE,uri);
			             		// An uninstall screen is started for each checked app, one after
			             		// another. When they close, onResume runs a pass that finds the
			             		// removed packages missing and leaves them out of the grid.
			             		startActivity(intent);
			             		mWorkPackageName[i] = mInstallAppPackageList[i];
							}
						}
						//操作が終わったダイアログは消す
						mSelectMenuDialog.cancel();
					}
					
				});
	    		
	    		//キャンセル機能
	    		mMenuNegative.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						
						//操作が終わったダイアログは消す
						mSelectMenuDialog.cancel();
						
					}
					
				});
	    		mSelectMenuDialog.show();
	    		break;
		    	
			// Builds the same dialog as the delete case. Confirming opens each checked app's
			// system details screen, where the app can be moved off the SD card.
			case MENU_APP_SELECT_MOVE:
		        //選択移行処理=>該当アプリの設定画面に遷移
				final PackageManager select_move_pm = getPackageManager();
				
				//ダイアログの表示
				mSelectMenuDialog = new Dialog(TabOnSdcardActivity.this,R.style.Theme_SelectMultiMenu);
				MultiSelectLayout = (LinearLayout) LayoutInflater.from(TabOnSdcardActivity.this).inflate(
	        			R.layout.multi_select_main, null);
				mSelectMenuDialog.setContentView(MultiSelectLayout);
				mMenuTitle = (TextView) mSelectMenuDialog.findViewById(R.id.menueTitle);
				mMenuTitle.setText(getString(R.string.select_move_title));
				mMenuPositive = (Button) mSelectMenuDialog.findViewById(R.id.menuePositive);
	    		mMenuNegative = (Button) mSelectMenuDialog.findViewById(R.id.menueNegative);
	    		mSelectList = new ArrayList<Object>();
	    		mSelectList.clear();
	    		mSelectListView = (ListView) mSelectMenuDialog.findViewById(R.id.selectListview);
	    		
	    		//アプリ一覧の生成
	    		for(int i = 0 ; i < mInstallAppPackageList.length ; i++){
	    			SelectData select_data = new SelectData();
	    			select_data.setAppName(mInstallAppNameList[i]);
	    			try {
	    				mAppIcon = select_move_pm.getApplicationIcon(mInstallAppPackageList[i]);
	    			} catch (PackageManager.NameNotFoundException e) {
	    				mAppIcon = null;
	    			}
	    			select_data.setAppIcon(mAppIcon);
	    			mSelectList.add(select_data);
	    		}
	    		mSelectAdapter = new SelectAdapter(TabOnSdcardActivity.this, 0, mSelectList);
	    		mSelectListView.setAdapter(mSelectAdapter);
	    		// A tap changes the row's checked state; drawing the rows again shows it in its box.
	    		mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    				mSelectAdapter.notifyDataSetChanged();
	    			}
	    		});
	    		
	    		//確定機能
	    		mMenuPositive.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						//チェックされた値のポジションを取得(複数)
						final SparseBooleanArray checked = mSelectListView.getCheckedItemPositions();
						
						mWorkPackageName = new String[mInstallAppPackageList.length];
						
						//アプリ設定画面へ遷移
						for(int i = 0 ; i < mInstallAppPackageList.length ; i++){
							if(checked.get(i)){
								mWorkPackageName[i] = null;
								// On Android 2.2 the details screen is reached by class name with
								// the package in a "pkg" extra. Other versions pass the package as
								// a package: URI to the applications details component.
								if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO){	//2.2の場合
									//アプリ設定画面へ遷移
						   			Intent intent = new Intent(Intent.ACTION_VIEW);
						       		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						       		intent.putExtra("pkg", mInstallAppPackageList[i]);
						       		startActivity(intent);
                               	} else {  //2.2以外
	                   				Uri uri = Uri.fromParts("package", mInstallAppPackageList[i], null);
			                		Intent intent = new Intent();
			                		intent.setData(uri);
			                		//IntentのnameSpace指定
			                		ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetails");
     			                	intent.setComponent(cn);
			                		//設定の起動
			                		startActivity(intent);
                               	}
			        			// Recording the package makes the pass run on return re-read its
			        			// storage flag, so an app moved to the device changes type and
			        			// leaves this list.
			        			mWorkPackageName[i] = mInstallAppPackageList[i];
							}
						}
						//操作が終わったダイアログは消す
						mSelectMenuDialog.cancel();
					}
					
				});
	    		
	    		//キャンセル機能
	    		mMenuNegative.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						
						//操作が終わったダイアログは消す
						mSelectMenuDialog.cancel();
						
					}
					
				});
	    		mSelectMenuDialog.show();
		        break;
		    default:
		    	//それ以外
		    	result = super.onOptionsItemSelected(item);
		    	break;
		    }

	    // true for every item handled above; other ids go to the default handling.
	    return result;
	}
	
	//プログレスバー表示処理
    public void setProgress(){
    	//プログレスバーの表示
    	progressDialog = new ProgressDialog(this);
    	// The spinner has no determinate progress and stays up until the worker pass dismisses it.
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setMessage(getString(R.string.app_loading_msg));
    	progressDialog.setCancelable(false);
    	
    	//表示
    	progressDialog.show();
    }
	
	//androidライフサイクルで開始時に呼ばれる
	@Override
	public void onStart() {
	    super.onStart();
	}

	//androidライフサイクルで停止時に呼ばれる
	@Override
	public void onStop() {
	    super.onStop();
	}
	
	//広告の一時停止
	@Override
    protected void onPause() {
    	super.onPause();
    	// Ads are paused here and resumed in onResume, so they run only while the activity is in
    	// the foreground.
    	adMob.pause();
 	}
	
	@Override
    protected void onRestart() {
        super.onRestart();
    }
	
    @Override
    protected void onResume() {
    	// Every resume starts a pass, including the first display and each return from the
    	// uninstall or settings screens. This is how actions taken there show up in the list.
    	super.onResume();
    	
    	//パッケージ一覧を更新し直す処理(スレッド使用)
        new Thread(runnable_onSdcard).start();
        adMob.resume();
    }
    
	@Override
	protected void onDestroy() {
		// The ad is released before the activity's own teardown.
		adMob.destroy();
		super.onDestroy();
	}

	//一覧更新用スレッドの作成
    private Runnable runnable_onSdcard = new Runnable() {
        // Refresh pass, run off the UI thread. First, every non-null entry of mWorkPackageName is
        // re-checked against the package manager and its type and size are written to the DB. Then
        // the SD card list is rebuilt from the DB. Null entries are never re-checked, so the array
        // works as a list of packages the user just acted on. synchronized: a pass that starts while
        // another runs waits for it.
        public synchronized void run() {
			//mWorkPackageNameを最新化する
        	if(mAppReloadFlg){
        		// Reload re-checks every app in the current list by copying all installed package
        		// names into the work list. This relies on mInstallAppPackageList holding at least
        		// mInstallAppCnt entries from the previous pass.
        		mWorkPackageName = new String[mInstallAppCnt];
        		for(int i = 0 ; i < mWorkPackageName.length ; i++){
        			mWorkPackageName[i] = mInstallAppPackageList[i];
        		}
        		// Cleared so that later passes started by resume or sorting re-check only what the
        		// user acted on, not the whole list.
        		mAppReloadFlg = false;
        	}
        	//DBを最新化する
			for(int i = 0; i < mWorkPackageName.length ; i++){
        		// An entry names a package to re-check. Its new type and size are written to the
        		// database before the list is read back.
        		if(mWorkPackageName[i] != null){
        			ApplicationInfo info = null;
        			String mAppType = "";
        			// Reset for each package, so one missing app does not mark the next as
        			// missing.
        			mAppDeletedFlg = false;
        		    final PackageManager pm = getPackageManager();
        		    
        			//パッケージの情報がとれるかどうかチェック=>ここでとれなかったデータとして検知
        			try {
					    info = pm.getApplicationInfo(mWorkPackageName[i], 0);
					} catch (PackageManager.NameNotFoundException e) {
					    mAppDeletedFlg = true;
					}
        			// A package the manager cannot find keeps its old database row. The install
        			// check in the list-building loop below then drops it from the grid.
        			if(mAppDeletedFlg){
        				//続けると同じチェックが走るので何もさせない
        			} else {
        				// true means the app ends up as device-only, outside this app's
        				// management. Example: an app in internal memory that toSdCardCheck
        				// accepts gets the on-device type with the flag false. One it rejects is
        				// stored as device-only.
        				boolean mAppTypeFlg = true;
        				boolean AppInstallFlg = (pm == null);
        				//情報が取れたら以下の処理を行う(PackageNameをもとにApp情報取得)
        				if(AppInstallFlg){
        					//端末になし
        					mAppType=getString(R.string.app_type_device_only);
        				} else {
        					//端末にある
        					if( (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
	    						//SDカードに存在
            					mAppType=getString(R.string.app_type_on_sdcard);
	    						// FLAG_EXTERNAL_STORAGE set means the app currently sits on the SD
	    						// card, so it keeps the SD card type and shows in this grid.
	    						mAppTypeFlg = false;
	    					} else {
	    						//端末に存在
	    						mAppType=getString(R.string.app_type_on_device);
		    					//SDカード移行可能かどうかをチェック
		    					if (appHelper.toSdCardCheck(info, pm)) {
		    						//SDカード移行可能
		    						mAppTypeFlg = false;
		    					} else {
		    						//SDカード移行不可
		    						mAppTypeFlg = true;
		    					}
	    					}
        				}
        				
        				//端末に存在するがSD移行ができない場合は管理対象外とする
		    			if(mAppTypeFlg){
		    				// Overrides whatever type was chosen above, so a device app that
		    				// cannot move is recorded as device-only.
		    				mAppType=getString(R.string.app_type_device_only);
		    			}
		    			//DBへAppType登録&AppType更新
		    			mainStore.updateFromColumn(mWorkPackageName[i],getString(R.string.db_app_type),mAppType);
		    			//DBへAppSize登録&AppSize更新
		    			appSizeHelper.invokeGetPkgSize(1,info.packageName,pm,mAppType,getString(R.string.app_db_update));	 
        			}
        		}
        	}
    		
        	// The work list is emptied to all nulls after use, so a pass re-checks a package only
        	// once per user action.
        	mWorkPackageName = new String[mInstallAppCnt];
    		//アプリ情報を取得
            mAppNameList = mainStore.getWhereFromType(getString(R.string.app_type_on_sdcard),
            		getString(R.string.db_app_name),mSelectOrderBy);
        	// The three queries use the same type filter and order. The loop below assumes row i
        	// of each array describes the same app.
        	mPackageNameList = mainStore.getWhereFromType(getString(R.string.app_type_on_sdcard),
            		getString(R.string.db_app_package_name),mSelectOrderBy);
        	mAppSizeList = mainStore.getSizeFromWhere(getString(R.string.app_type_on_sdcard),
        			getString(R.string.db_app_size_sdcard),mSelectOrderBy);
         	
            // The pass fills a list and arrays of its own; the handler hands them on to the grid,
            // the menu and the dialogs on the UI thread.
            final List<Object> list = new ArrayList<Object>();
			
            //SDカード上のアプリのうちインストール済みのものを検出
            final PackageManager pm = getPackageManager();
            //packageNameListの個数だけ格納領域を開ける
            int installAppCnt = 0 ;
            // The DB row count is an upper bound. installAppCnt counts the rows that pass the
            // install check, and only that prefix is filled.
            String[] mCheckAppNameList = new String[mPackageNameList.length];
    		String[] mCheckAppPackageList = new String[mPackageNameList.length];
    		String[] mCheckAppSizeList = new String[mPackageNameList.length];
    		// Empty defaults keep the message's arrays non-null when the database has no SD card
    		// rows.
    		String[] installAppNameList = new String[0],installAppPackageList = new String[0];
			if(mPackageNameList.length != 0){
				for(int i = 0 ; i < mPackageNameList.length ; i++){
					boolean mInstallApp = false;
					try {
						pm.getApplicationInfo(mPackageNameList[i], 0);
						mInstallApp = true;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// Only packages the manager still resolves are kept, compacted to the front.
					// Example: rows A, B, C with B uninstalled give installAppCnt 2 and entries A,
					// C at indexes 0 and 1.
					if(mInstallApp){
						//対象アプリをセット
						mCheckAppNameList[installAppCnt] = mAppNameList[i];
						mCheckAppPackageList[installAppCnt] = mPackageNameList[i];
						mCheckAppSizeList[installAppCnt] = String.valueOf(mAppSizeList[i]);
						installAppCnt ++;
					}
            	}
            	
            
            	//アプリ一覧最終確定作成
            	installAppNameList = new String[installAppCnt];
        		// Copying the filled prefix into exact-size arrays makes their length the
        		// installed count, which the handler uses as mInstallAppCnt.
        		installAppPackageList = new String[installAppCnt];
            	for(int i = 0 ; i < installAppCnt ; i++){
            		//最終確定領域のセット
            		installAppNameList[i] = mCheckAppNameList[i];
            		installAppPackageList[i] = mCheckAppPackageList[i];
            		//表示用
    				CustomData data = new CustomData();
    				data.setAppName(installAppNameList[i]);
    				// The stored size is turned into text through String.valueOf, then formatted
    				// by the helper for display.
    				data.setAppSize(appHelper.appSizeFormat(mCheckAppSizeList[i]));
    				try {
						// As in the dialogs: a failed lookup leaves the item without an icon.
						mAppIcon = pm.getApplicationIcon(installAppPackageList[i]);
					} catch (PackageManager.NameNotFoundException e) {
						mAppIcon = null;
					}
    				data.setAppIcon(mAppIcon);
    				list.add(data);
				}
            } else {
            	//対象なし
            	installAppCnt = 0;
            	
            }
            // The list and the arrays were built on the worker thread and travel in the message. The
            // handler was created on the UI thread with the activity, so the views are updated there.
            Message message = new Message();
            // Grid items, names and packages travel together in one array so the handler replaces
            // them as a set.
            message.obj = new Object[] { list, installAppNameList, installAppPackageList };
            // Carries the database row count, not the installed count. With rows present but none
            // installed, the handler shows an empty grid without the "none" text.
            message.arg1 = mPackageNameList.length;
            handler_OnSdCard.sendMessage(message);
            // The spinner exists only for reload passes. Resume and sort passes leave this flag
            // false and skip the dismiss.
            if(mLoadProgressFlg){
            	progressDialog.dismiss();
            	mLoadProgressFlg = false;
            }
        }
    };
    
    //スレッドの結果をUIに表示する処理
    private final Handler handler_OnSdCard = new Handler(){
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
        	// The pass's list and arrays take over here, together with the grid they fill.
        	Object[] result = (Object[]) msg.obj;
        	// The handler takes the list and arrays from this pass's message in place of the
        	// previous pass's ones.
        	mList = (List<Object>) result[0];
        	mInstallAppNameList = (String[]) result[1];
        	mInstallAppPackageList = (String[]) result[2];
        	// This count drives menu enabling, the number shown and the length of later work
        	// arrays.
        	mInstallAppCnt = mInstallAppPackageList.length;
        	// From API 11 a prepared menu is kept until invalidated; the count and order may have changed.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		// Before API 11, onPrepareOptionsMenu runs each time the menu opens, so no call is
        		// needed there.
        		invalidateOptionsMenu();
        	}
		    //UIに表示する
			mMemoryAvailableSize = appMemoryHelper.getExternalMemoryAvailableSize();
			mMemoryTotalSize = appMemoryHelper.getExternalMemoryTotalSize();
		    mMemoryAvailable.setText(String.valueOf(mMemoryAvailableSize));
		    mMemoryTotal.setText(String.valueOf(mMemoryTotalSize));
		    mProgressMemoryTotal = appMemoryHelper.getExternalMemoryTotalProgress();
	        mProgressMemoryAvailable = appMemoryHelper.getExternalMemoryAvailableProgress();
	        // The bar is looked up again and set from the fresh readings, in the same way as in
	        // onCreate.
	        mProgressMemoryBar = (ProgressBar) findViewById(R.id.progressBar);
	        mProgressMemoryBar.setMax(mProgressMemoryTotal);
	        mProgressMemoryBar.setProgress(mProgressMemoryTotal - mProgressMemoryAvailable);
		    
	        // Shows the installed count followed by the unit string, for example 3 followed by the
	        // main_number text.
	        mAppTypeNumber.setText(mInstallAppCnt + getString(R.string.main_number));
	    	CustomAdapter customAdapter = new CustomAdapter(TabOnSdcardActivity.this, 0, mList);
	    	// A new adapter is attached on every pass, so the grid always shows the latest list.
	    	mGridView.setAdapter(customAdapter);
			customAdapter.notifyDataSetChanged();
            // The "none" message appears only when the database held no SD card rows at all.
            if(msg.arg1 == 0){
            	mNotApplication.setText(R.string.main_not_to_device);
			} else {
			    mNotApplication.setText("");
			}
            
            //リスナー登録=>リストをクリックしたときに反応するようにする
        	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		// The listener is set again on every pass. Positions index the package array this
        		// message installed.
        		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			//mWorkPackageNameの更新
        			mWorkPackageName = new String[mInstallAppCnt];
        			// Only slot 0 is filled, with the tapped package. Returning from its settings
        			// screen triggers onResume, whose pass re-checks that one app. Because the
        			// grid was tapped, mInstallAppCnt is at least 1, so slot 0 exists.
        			mWorkPackageName[0] = mInstallAppPackageList[position];
        			Log.d("check package", ":" + mWorkPackageName[0]);
        			// Same version split as the move dialog: class name with a "pkg" extra on
        			// Android 2.2, package URI with the details component elsewhere.
        			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO){	//2.2の場合
        				//アプリ設定画面へ遷移
						Intent intent = new Intent(Intent.ACTION_VIEW);
                		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                		intent.putExtra("pkg", mInstallAppPackageList[position]);
                		startActivity(intent);
        			} else {  //2.2以外
        				//アプリ設定画面へ遷移
        				Uri uri = Uri.fromParts("package", mInstallAppPackageList[position], null);
        				Intent intent = new Intent();
        				intent.setData(uri);
	                    //IntentのnameSpace指定
	                    ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.applications.InstalledAppDetails");
	                    intent.setComponent(cn);
	                    //設定の起動
	        			startActivity(intent);
        			}
                }
        	});
		}
	};
}
