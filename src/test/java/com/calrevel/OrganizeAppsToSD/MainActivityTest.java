/*
 * Runs MainActivity on the device that Device.setUp builds. On the first launch, a spinner shows
 * while a worker reads every launcher app into the store, and then TabMainActivity starts. A later
 * launch starts TabMainActivity at once, and the sync with the device runs after the tabs are
 * built. Results are read back one column at a time through Device.stored.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.calrevel.OrganizeAppsToSD.database.MainStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the first launch fills the store, a later launch opens the tabs and syncs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void firstLaunchStoresEachLauncherAppWithTypeDateVersionAndSize() {
		// An app of 3L << 30 = 3221225472 bytes, beyond the int range, shows that sizes are kept
		// as full longs.
		Device.install("com.example.maps", "Maps", 1, 0, 0, Device.date(2025, 1, 1), 3L << 30);
		MainActivity main = Device.launch().get();
		// The spinner is the dialog that launch's setup leaves showing, before any worker result
		// has run.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_first_data_insert), shadowOf(spinner).getMessage());

		// started lets the worker and the main looper run until the start of the tabs is posted;
		// by then the spinner must be closed.
		Intent started = Device.started(main);
		assertEquals(TabMainActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(spinner.isShowing());

		// The card flag gives "sdcard", a plain app gives "device", and the system Clock gives
		// "device_only". The update date comes from the APK file's time, with month and day
		// unpadded. The card app's 5242880 bytes land in appSize_sdcard with 0 in the device
		// column, while Notes stores 700 * 1024 = 716800.
		assertEquals("sdcard", Device.stored(Device.SD_GAME, "appType"));
		assertEquals("device", Device.stored(Device.NOTES, "appType"));
		assertEquals("device_only", Device.stored(Device.CLOCK, "appType"));
		assertEquals("Space Game", Device.stored(Device.SD_GAME, "appName"));
		assertEquals("12", Device.stored(Device.NOTES, "appVersionCode"));
		assertEquals("1.12", Device.stored(Device.NOTES, "appVersionName"));
		assertEquals("2023-3-7", Device.stored(Device.SD_GAME, "appUpdatedAt"));
		assertEquals("5242880", Device.stored(Device.SD_GAME, "appSize_sdcard"));
		assertEquals("0", Device.stored(Device.SD_GAME, "appSize_device"));
		assertEquals("716800", Device.stored(Device.NOTES, "appSize_device"));
		assertEquals("2048000", Device.stored(Device.CLOCK, "appSize_device"));
		assertEquals("over 2 GB", "3221225472", Device.stored("com.example.maps", "appSize_device"));
		assertNull("the app leaves itself out", Device.stored(main.getPackageName(), "appType"));
	}

	@Test
	@Config(shadows = Device.NoPackageInfo.class)
	public void firstLaunchSkipsAVanishedAppAndStoresOneWithoutPackageInfoAsDeviceOnly() {
		// GONE resolves as a launcher entry but has no package. Under the NoPackageInfo shadow,
		// Notes' package info throws when it is asked for with GET_SIGNATURES.
		Device.listGone();
		Device.noPackageInfo = Device.NOTES;
		Device.started(Device.launch().get());
		assertNull(Device.stored(Device.GONE, "appType"));
		assertEquals("device_only", Device.stored(Device.NOTES, "appType"));
		// A failed read leaves both version columns empty rather than holding values from the app
		// handled before it.
		assertEquals("no other app's version", "", Device.stored(Device.NOTES, "appVersionCode"));
		assertEquals("", Device.stored(Device.NOTES, "appVersionName"));
		assertEquals("sdcard", Device.stored(Device.SD_GAME, "appType"));
	}

	@Test
	public void leavingDuringTheFirstLoadClosesTheSpinnerWithTheScreen() {
		// Holds the load at its first store access until the screen is gone.
		SQLiteDatabase db = Device.holdStore();
		ActivityController<MainActivity> main = Device.launch();
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Destroying the screen while the worker waits must dismiss the spinner. Ending the
		// transaction afterwards lets the worker finish and still post its start of the tabs.
		main.pause().stop().destroy();
		assertFalse(spinner.isShowing());
		db.endTransaction();
		Device.started(main.get());
	}

	@Test
	@Config(shadows = Device.NoPackageInfo.class)
	public void laterLaunchOpensTheTabsAtOnceAndSyncsNewAndUpdatedApps() {
		// The first launch fills the store. Then the device changes: a new app, a newer Notes, a
		// vanished launcher entry, and the card game losing its package info.
		Device.started(Device.launch().get());
		Device.installAtlas();
		Device.install(Device.NOTES, "Notes", 13, 0, 2, Device.date(2025, 7, 9), 800 * 1024);
		Device.listGone();
		Device.noPackageInfo = Device.SD_GAME;

		// There is no wait here: the intent must be present straight after setup.
		Intent started = shadowOf(Device.launch().get()).getNextStartedActivity();
		assertNotNull("opened without waiting for a pass", started);
		assertEquals(TabMainActivity.class.getName(), started.getComponent().getClassName());

		Device.tabs(started);
		// The sync runs only once the tabs are built, so the test polls until three values are
		// stored: Atlas's 3 * 1048576, Notes' 800 * 1024 and the game's empty version.
		Device.await(() -> "3145728".equals(Device.stored(Device.ATLAS, "appSize_device"))
				&& "819200".equals(Device.stored(Device.NOTES, "appSize_device"))
				&& "".equals(Device.stored(Device.SD_GAME, "appVersionCode")));
		assertEquals("no package info: device only", "device_only", Device.stored(Device.SD_GAME, "appType"));
		assertNull(Device.stored(Device.GONE, "appType"));
		assertEquals("device", Device.stored(Device.ATLAS, "appType"));
		assertEquals("13", Device.stored(Device.NOTES, "appVersionCode"));
		assertEquals("2025-7-9", Device.stored(Device.NOTES, "appUpdatedAt"));
		// Notes is updated in its existing row, not added as a second one.
		assertEquals(1, new MainStore(Device.context()).getPackage(Device.NOTES).length);
	}
}
