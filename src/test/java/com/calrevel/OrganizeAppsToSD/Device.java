package com.calrevel.OrganizeAppsToSD;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrevel.OrganizeAppsToSD.database.DBOpenHelper;
import com.calrevel.OrganizeAppsToSD.database.MainStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the start and the tests: installed launcher apps with APK files,
 * sizes and install flags, storage figures and a mounted SD card. The app's own classes do the rest.
 */
final class Device {
	static final String SD_GAME = "com.example.sdgame";
	static final String NOTES = "com.example.notes";
	static final String CLOCK = "com.example.clock";
	/** A second app that can move, for the tests that need two in one tab. */
	static final String ATLAS = "com.example.atlas";
	/** A launcher entry whose app is removed before the app reads it. */
	static final String GONE = "com.example.gone";
	/** The app whose package info can't be read, under NoPackageInfo; none unless a test sets it. */
	static String noPackageInfo;

	/** Internal storage: 1,048,576 blocks of 4096 bytes = 4 GiB, 786,432 free (3 GiB). */
	static final int DATA_BLOCKS = 1048576, DATA_FREE = 786432;
	/** SD card: 262,144 blocks = 1 GiB, 131,072 free (512 MiB). */
	static final int SD_BLOCKS = 262144, SD_FREE = 131072;

	private Device() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowPackageManager packages() {
		return shadowOf(context().getPackageManager());
	}

	/** Three sample apps, one for each tab, and the storage of a device with a mounted SD card. */
	static void setUp() throws Exception {
		// The app keeps one DBOpenHelper per process; each test is a new process for it.
		Field helper = DBOpenHelper.class.getDeclaredField("m_instance");
		helper.setAccessible(true);
		if (helper.get(null) != null) {
			((DBOpenHelper) helper.get(null)).close();
		}
		helper.set(null, null);
		noPackageInfo = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), DATA_BLOCKS, DATA_FREE, DATA_FREE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), SD_BLOCKS, SD_FREE, SD_FREE);
		install(SD_GAME, "Space Game", 3, ApplicationInfo.FLAG_EXTERNAL_STORAGE, 0, date(2023, 3, 7), 5 * 1048576);
		install(NOTES, "Notes", 12, 0, 2, date(2024, 11, 20), 700 * 1024);
		install(CLOCK, "Clock", 1, ApplicationInfo.FLAG_SYSTEM, 1, date(2022, 1, 2), 2048000);
	}

	static void installAtlas() {
		install(ATLAS, "Atlas", 1, 0, 0, date(2025, 6, 1), 3 * 1048576);
	}

	static long date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, 12, 0);
		return cal.getTimeInMillis();
	}

	/** Installs (or replaces) an app with a launcher activity, its APK file and its size. */
	static void install(String pkg, String label, int versionCode, int flags, int installLocation,
			long apkTime, long size) {
		File apk;
		try {
			apk = File.createTempFile(pkg, ".apk");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		apk.setLastModified(apkTime);
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		ai.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		ai.installLocation = installLocation;
		ai.sourceDir = ai.publicSourceDir = apk.getPath();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.versionName = "1." + versionCode;
		pi.installLocation = installLocation;
		pi.applicationInfo = ai;
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = size;
		packages().addPackage(pi, stats);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		packages().addActivityIfNotPresent(main);
		packages().setApplicationIcon(pkg, new ColorDrawable(Color.GRAY));
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages().addIntentFilterForActivity(main, launcher);
	}

	/** Plays a device on which noPackageInfo's package info can't be read. */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class NoPackageInfo extends ShadowApplicationPackageManager {
		@Implementation
		protected PackageInfo getPackageInfo(String pkg, int flags) throws NameNotFoundException {
			// Robolectric's getApplicationInfo reads package info too; the app asks with GET_SIGNATURES.
			if (pkg.equals(noPackageInfo) && (flags & PackageManager.GET_SIGNATURES) != 0) {
				throw new NameNotFoundException(pkg);
			}
			return super.getPackageInfo(pkg, flags);
		}
	}

	/** Lists GONE as a launcher entry, as when its app is removed while the list is read. */
	static void listGone() {
		ResolveInfo gone = new ResolveInfo();
		gone.activityInfo = new ActivityInfo();
		gone.activityInfo.packageName = GONE;
		gone.activityInfo.name = GONE + ".Main";
		packages().addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), gone);
	}

	/** Uninstalls an app, as the system's uninstaller would. */
	static void uninstall(String pkg) {
		packages().removeActivity(new ComponentName(pkg, pkg + ".Main"));
		packages().removePackage(pkg);
	}

	/** Moves an installed app to the SD card or back, as the app details screen would. */
	static void setOnSdcard(String pkg, boolean onSdcard) throws Exception {
		ApplicationInfo ai = context().getPackageManager().getApplicationInfo(pkg, 0);
		PackageInfo pi = context().getPackageManager().getPackageInfo(pkg, 0);
		install(pkg, ai.nonLocalizedLabel.toString(), pi.versionCode,
				onSdcard ? ai.flags | ApplicationInfo.FLAG_EXTERNAL_STORAGE : ai.flags & ~ApplicationInfo.FLAG_EXTERNAL_STORAGE,
				ai.installLocation, new File(ai.publicSourceDir).lastModified(), 5 * 1048576);
	}

	/** Lets the app's worker threads and the main looper run until the condition holds (bounded). */
	static void await(BooleanSupplier done) {
		await(done, true);
	}

	/** Waits until a worker has posted its result to the main thread, and runs none of it. */
	static void awaitPosted() {
		await(() -> !shadowOf(Looper.getMainLooper()).isIdle(), false);
	}

	private static void await(BooleanSupplier done, boolean runMainLooper) {
		for (int i = 0; i < 500; i++) {
			if (runMainLooper) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("the app did not finish its work in time");
	}

	/**
	 * Holds the store in a transaction on this thread: the app's worker threads wait at their next
	 * store access until endTransaction.
	 */
	static SQLiteDatabase holdStore() {
		SQLiteDatabase db = DBOpenHelper.getInstance(context()).getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	/** Launches MainActivity as the launcher does. */
	static ActivityController<MainActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/** Waits for the activity that an activity starts, and returns its intent. */
	static Intent started(Activity activity) {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** First launch on a new device: fills the store and returns the TabMainActivity it opens. */
	static TabMainActivity firstLaunch() {
		return tabs(started(launch().get())).get();
	}

	/** A stored column of a package's row, or null when the store has no row for it. */
	static String stored(String pkg, String column) {
		String[] values = new MainStore(context()).getWhereFromPkg(pkg, column);
		return values.length == 0 ? null : values[0];
	}

	/** Builds TabMainActivity from the intent that MainActivity started. */
	static ActivityController<TabMainActivity> tabs(Intent started) {
		return Robolectric.buildActivity(TabMainActivity.class, started).setup();
	}

	/** Starts a tab's activity as TabHost would, and waits for its first pass to show. */
	static <T extends Activity> ActivityController<T> openTab(TabMainActivity host, int index) {
		ActivityController<T> tab = startTab(host, index);
		awaitNewGrid(tab.get(), null);
		return tab;
	}

	/** Starts a tab's activity from its TabSpec's content intent, as TabHost would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> startTab(TabMainActivity host, int index) {
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag(host, index));
		Intent content = shadowOf(spec).getContentAsIntent();
		Class<T> type;
		try {
			type = (Class<T>) Class.forName(content.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		return Robolectric.buildActivity(type, content).setup();
	}

	static String tag(TabMainActivity host, int index) {
		int[] labels = { R.string.tab_name_left, R.string.tab_name_center, R.string.tab_name_right };
		return host.getString(labels[index]);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static GridView grid(Activity tab) {
		return (GridView) tab.findViewById(R.id.gridView);
	}

	/** Waits until the tab's pass has set a grid adapter other than the one given. */
	static void awaitNewGrid(Activity tab, ListAdapter before) {
		await(() -> grid(tab).getAdapter() != null && grid(tab).getAdapter() != before);
	}
}
