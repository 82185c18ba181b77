/*
 * Opens each tab of a first launch and checks its header, app count, storage text, progress bar
 * and grid cell, with exactly one app expected per tab. Device.setUp runs before every test. The
 * last test checks that a tab's visible grid keeps its old list until a sort pass hands over a new
 * adapter, and that tapping meanwhile still opens the old app.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 to 6: each tab lists its type's installed apps with count, sizes and storage figures. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void onDeviceTabListsMovableAppsWithInternalStorage() {
		Activity tab = Device.openTab(Device.firstLaunch(), 0).get();
		// Worked numbers: 3.00GB free of 4.00GB gives a bar with max 4 and progress 1, so max is
		// the total and progress is total minus free. The SD tab's 512.00MB free of 1.00GB gives
		// 1024 and 512 in the same way.
		assertTab(tab, "Apps that can move to the SD card", "3.00GB", "4.00GB", 4, 1);
		assertItems(tab, "Notes", "700.0KB");
		assertEquals("", Device.text(tab, R.id.notApplication));
	}

	@Test
	public void sdcardTabListsAppsOnTheCardWithExternalStorage() {
		Activity tab = Device.openTab(Device.firstLaunch(), 1).get();
		assertTab(tab, "Apps on the SD card", "512.00MB", "1.00GB", 1024, 512);
		assertItems(tab, "Space Game", "5.0MB");
	}

	@Test
	public void deviceOnlyTabListsAppsThatCannotMove() {
		Activity tab = Device.openTab(Device.firstLaunch(), 2).get();
		assertTab(tab, "Apps that stay on the device", "3.00GB", "4.00GB", 4, 1);
		assertItems(tab, "Clock", "1.95MB");
	}

	@Test
	public void tabWithNoStoredAppShowsTheEmptyMessage() {
		// Removing the only app expected on tab 0 before launch leaves that tab empty, so the
		// count reads 0 and the empty message appears.
		Device.uninstall(Device.NOTES);
		Activity tab = Device.openTab(Device.firstLaunch(), 0).get();
		assertEquals("0 apps", Device.text(tab, R.id.appTypeNumberView));
		assertEquals(0, Device.grid(tab).getAdapter().getCount());
		assertEquals("No apps here", Device.text(tab, R.id.notApplication));
	}

	@Test
	public void aTabsGridAndTapsKeepToWhatIsShownUntilItsPassHandsOn() {
		TabMainActivity host = Device.firstLaunch();
		String[] apps = { Device.NOTES, Device.SD_GAME, Device.CLOCK };
		for (int i = 0; i < 3; i++) {
			Activity tab = Device.openTab(host, i).get();
			ListAdapter shown = Device.grid(tab).getAdapter();
			Device.uninstall(apps[i]);
			// Drains queued main-thread work before the sort is requested.
			shadowOf(Looper.getMainLooper()).idle();
			// A sort pass runs on its worker; its result waits on the main thread.
			tab.onOptionsItemSelected(MenuTest.prepared(tab).findItem(3));
			// The grid and the tap are checked after the worker finishes but before its held
			// result is applied, so both still reflect the uninstalled app.
			Device.awaitPosted();
			assertEquals("the shown grid's list is unchanged", 1, shown.getCount());
			Device.grid(tab).performItemClick(null, 0, 0);
			assertEquals(Uri.parse("package:" + apps[i]), shadowOf(tab).getNextStartedActivity().getData());

			// Once the held result reaches the main thread, the grid gets a new adapter that
			// reflects the uninstall and is therefore empty.
			Device.awaitNewGrid(tab, shown);
			assertEquals(0, Device.grid(tab).getAdapter().getCount());
		}
	}

	private static void assertTab(Activity tab, String header, String free, String total, int max, int used) {
		assertEquals(header, Device.text(tab, R.id.appTypeView));
		assertEquals("1 apps", Device.text(tab, R.id.appTypeNumberView));
		assertEquals(free, Device.text(tab, R.id.exteranlMemory));
		assertEquals(total, Device.text(tab, R.id.exteranlMemoryTotal));
		ProgressBar bar = (ProgressBar) tab.findViewById(R.id.progressBar);
		assertEquals(max, bar.getMax());
		assertEquals(used, bar.getProgress());
	}

	private static void assertItems(Activity tab, String name, String size) {
		GridView grid = Device.grid(tab);
		assertEquals(1, grid.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh cell, so its texts and icon come
		// straight from item 0.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(name, ((TextView) cell.findViewById(R.id.appName)).getText().toString());
		assertEquals(size, ((TextView) cell.findViewById(R.id.appSize)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.appIcon)).getDrawable());
	}
}
