/*
 * Covers the select dialogs and a tap on the grid, on tabs opened by Device.firstLaunch. Menu item
 * 0 opens the delete dialog and item 1 the move dialog; each lists the tab's apps with check
 * boxes, and confirming starts one system screen per checked app. After the test changes the
 * device, returnTo pauses and resumes the tab and waits for a new grid, which then reflects the
 * changed store.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 to 12: select delete, select move and a tap on an app, with the return to the tab. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {
	/**
	 * The settings screen that shows one installed app's details, matched by class name.
	 */
	private static final String DETAILS = "com.android.settings.applications.InstalledAppDetails";

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		Device.installAtlas();
	}

	@Test
	public void selectDeleteAsksToUninstallEachCheckedAppAndCancelSendsNothing() {
		ActivityController<Activity> tab = Device.openTab(Device.firstLaunch(), 0);
		Dialog dialog = open(tab.get(), 0, R.string.select_delete_title);
		// Cancel closes the dialog and starts nothing.
		dialog.findViewById(R.id.menueNegative).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(tab.get()).getNextStartedActivity());

		dialog = open(tab.get(), 0, R.string.select_delete_title);
		// Rows are in name order, so row 1 is Notes. After three taps it is left ticked.
		check(dialog, 1);
		assertTrue("a tapped row shows its tick", ticked(dialog, 1));
		check(dialog, 1);
		assertFalse("a second tap unticks it", ticked(dialog, 1));
		check(dialog, 1);
		dialog.findViewById(R.id.menuePositive).performClick();
		// Exactly one uninstall request follows, for the one checked app, with a package URI for
		// Notes.
		Intent uninstall = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:" + Device.NOTES), uninstall.getData());
		assertNull(shadowOf(tab.get()).getNextStartedActivity());

		// The test removes the app itself, as the system would after the request.
		Device.uninstall(Device.NOTES);
		returnTo(tab);
		assertEquals(1, Device.grid(tab.get()).getAdapter().getCount());
		assertEquals("Atlas", MenuTest.name(tab.get(), 0));
		assertEquals("1 apps", Device.text(tab.get(), R.id.appTypeNumberView));
	}

	@Test
	public void selectMoveOpensDetailsPerCheckedAppAndTheMovedAppLeavesTheTab() throws Exception {
		ActivityController<Activity> tab = Device.openTab(Device.firstLaunch(), 0);
		Dialog dialog = open(tab.get(), 1, R.string.select_move_title);
		check(dialog, 0);
		check(dialog, 1);
		dialog.findViewById(R.id.menuePositive).performClick();
		// The two details screens come for Notes first and then Atlas.
		assertDetails(shadowOf(tab.get()).getNextStartedActivity(), Device.NOTES);
		assertDetails(shadowOf(tab.get()).getNextStartedActivity(), Device.ATLAS);

		Device.setOnSdcard(Device.NOTES, true);
		returnTo(tab);
		assertEquals("Atlas", MenuTest.name(tab.get(), 0));
		assertEquals(1, Device.grid(tab.get()).getAdapter().getCount());
		assertEquals("sdcard", Device.stored(Device.NOTES, "appType"));
		assertEquals("device", Device.stored(Device.ATLAS, "appType"));
	}

	@Test
	public void tapOpensTheAppsDetailsAndChecksItAgainOnReturn() throws Exception {
		// Tab 1 is the card tab, whose only app is SD_GAME.
		ActivityController<Activity> tab = Device.openTab(Device.firstLaunch(), 1);
		GridView grid = Device.grid(tab.get());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertDetails(shadowOf(tab.get()).getNextStartedActivity(), Device.SD_GAME);

		// Moving the app back to internal storage empties the card tab on return and changes its
		// stored type.
		Device.setOnSdcard(Device.SD_GAME, false);
		returnTo(tab);
		assertEquals(0, Device.grid(tab.get()).getAdapter().getCount());
		assertEquals("device", Device.stored(Device.SD_GAME, "appType"));
	}

	private static Dialog open(Activity tab, int item, int title) {
		tab.onOptionsItemSelected(MenuTest.prepared(tab).findItem(item));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(tab.getString(title), ((TextView) dialog.findViewById(R.id.menueTitle)).getText().toString());
		ListView rows = (ListView) dialog.findViewById(R.id.selectListview);
		// Two rows: the device tab's Atlas and Notes.
		assertEquals(2, rows.getAdapter().getCount());
		// Running the main looper lets the list lay out its rows, which ticked reads through
		// getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Taps a row of the shown dialog's list and lets it draw again. */
	private static void check(Dialog dialog, int row) {
		shadowOf((ListView) dialog.findViewById(R.id.selectListview)).performItemClick(row);
		// Idling after the tap lets the row draw again with its new checked state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean ticked(Dialog dialog, int row) {
		ListView rows = (ListView) dialog.findViewById(R.id.selectListview);
		return ((CheckBox) rows.getChildAt(row).findViewById(R.id.AppCheck)).isChecked();
	}

	private static void assertDetails(Intent details, String pkg) {
		assertEquals(DETAILS, details.getComponent().getClassName());
		assertEquals(Uri.parse("package:" + pkg), details.getData());
	}

	/** Back from the system's screen: the tab pauses and resumes, and its pass runs. */
	private static void returnTo(ActivityController<Activity> tab) {
		// Pausing and resuming stands in for the return from the system's screen; the old adapter
		// tells the wait when the new pass has shown.
		ListAdapter before = Device.grid(tab.get()).getAdapter();
		tab.pause().resume();
		Device.awaitNewGrid(tab.get(), before);
	}
}
