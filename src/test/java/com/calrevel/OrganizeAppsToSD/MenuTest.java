/*
 * Drives a tab's options menu on a TabMainActivity opened by Device.firstLaunch. It checks what
 * the menu offers for the tab's contents and sort order, how the size and name sorts reorder the
 * grid, and how reload rereads the device and moves an app to another tab. Every menu action is
 * followed by a wait for the grid to get a new adapter, since the tab's pass finishes through
 * worker threads.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calrevel.OrganizeAppsToSD.gridview.CustomData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7 to 9: the options menu's items, sort and reload. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Item ids as the tests use them; item 2 is reload, which is selected by number in the reload
	 * test.
	 */
	private static final int DELETE = 0, MOVE = 1, SORT_SIZE = 3, SORT_NAME = 4;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		Device.installAtlas();
	}

	@Test
	public void settingButtonOpensTheMenuWithItemsForCountAndOrder() {
		TabMainActivity host = Device.firstLaunch();
		// The store answers the tab's first pass only after the menu was first prepared.
		SQLiteDatabase db = Device.holdStore();
		// startTab doesn't wait, so the tab is built and its menu is first prepared while the
		// worker is held.
		Activity tab = Device.startTab(host, 0).get();
		db.endTransaction();
		Device.awaitNewGrid(tab, null);
		tab.findViewById(R.id.settingButton).performClick();
		Menu menu = shadowOf(tab).getOptionsMenu();
		assertTrue(menu.findItem(DELETE).isEnabled());
		assertTrue(menu.findItem(MOVE).isEnabled());
		assertTrue(menu.findItem(SORT_SIZE).isVisible());
		// The grid starts in name order, so only the size sort is offered.
		assertFalse(menu.findItem(SORT_NAME).isVisible());

		select(tab, SORT_SIZE);
		menu = prepared(tab);
		assertFalse(menu.findItem(SORT_SIZE).isVisible());
		assertTrue(menu.findItem(SORT_NAME).isVisible());

		// Removing the only card app leaves the card tab empty, so delete and move are disabled
		// there.
		Device.uninstall(Device.SD_GAME);
		Activity empty = Device.openTab(host, 1).get();
		menu = prepared(empty);
		assertFalse(menu.findItem(DELETE).isEnabled());
		assertFalse(menu.findItem(MOVE).isEnabled());
	}

	@Test
	public void sortTogglesBetweenNameAndSizeOrder() {
		Activity tab = Device.openTab(Device.firstLaunch(), 0).get();
		// The device tab holds Atlas and Notes; Clock is a system app and SD_GAME is on the card.
		// Size order is ascending, so Notes (716800 bytes) comes before Atlas (3145728).
		assertEquals("Atlas", name(tab, 0));
		assertEquals("Notes", name(tab, 1));
		select(tab, SORT_SIZE);
		assertEquals("Notes", name(tab, 0));
		assertEquals("Atlas", name(tab, 1));
		select(tab, SORT_NAME);
		assertEquals("Atlas", name(tab, 0));
	}

	@Test
	public void reloadWritesTheNewTypeAndSizeAndMovesTheAppToItsTab() throws Exception {
		TabMainActivity host = Device.firstLaunch();
		Activity tab = Device.openTab(host, 0).get();
		Device.setOnSdcard(Device.NOTES, true);

		ListAdapter before = Device.grid(tab).getAdapter();
		// Reload shows the loading spinner before the grid changes. The test also waits for the
		// spinner to close and for Notes' new card size, 5 * 1048576, to be stored.
		tab.onOptionsItemSelected(prepared(tab).findItem(2));
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(tab.getString(R.string.app_loading_msg), shadowOf(spinner).getMessage());
		Device.awaitNewGrid(tab, before);
		Device.await(() -> !spinner.isShowing() && "5242880".equals(Device.stored(Device.NOTES, "appSize_sdcard")));

		assertEquals(1, Device.grid(tab).getAdapter().getCount());
		assertEquals("Atlas", name(tab, 0));
		assertEquals("sdcard", Device.stored(Device.NOTES, "appType"));
		Activity sdcard = Device.openTab(host, 1).get();
		// The card tab now counts both SD_GAME and Notes.
		assertEquals("2 apps", Device.text(sdcard, R.id.appTypeNumberView));
	}

	/**
	 * A fresh menu through create and prepare, as the framework does before showing it, so the
	 * items reflect the tab's current state.
	 */
	static RoboMenu prepared(Activity tab) {
		RoboMenu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		tab.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void select(Activity tab, int item) {
		// The adapter from before the action, so the wait can tell the new pass from the old one.
		ListAdapter before = Device.grid(tab).getAdapter();
		tab.onOptionsItemSelected(prepared(tab).findItem(item));
		Device.awaitNewGrid(tab, before);
	}

	static String name(Activity tab, int position) {
		GridView grid = Device.grid(tab);
		return ((CustomData) grid.getAdapter().getItem(position)).getAppName();
	}
}
