/*
 * Drives MainStore directly on the database that Device.setUp resets. Rows are added, read back by
 * type or package in a given SQL order, and then have their sizes and columns updated. The last
 * step shows that closing one MainStore leaves the shared database usable through another.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calrevel.OrganizeAppsToSD.database.MainStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainStore's reads and writes, as the activities and AppSizeHelper use them. */
@RunWith(RobolectricTestRunner.class)
public class MainStoreTest {

	@Test
	public void rowsAreReadByTypeInTheGivenOrderAndSizesGoToTheirColumns() throws Exception {
		Device.setUp();
		MainStore store = new MainStore(Device.context());
		assertEquals(0, store.getFirstInsertData("device").length);
		store.add("p.b", "Beta", "1.0", "1", "2024-1-2", "device");
		store.add("p.a", "Alpha", "1.0", "1", "2024-1-2", "device");
		store.add("p.c", "Card", "1.0", "1", "2024-1-2", "sdcard");
		// addSize's second argument fills appSize_device, as the reads below show; p.c gets no
		// size.
		store.addSize("p.b", 100, 0);
		store.addSize("p.a", 300, 0);

		// getFirstInsertData returns rows in insertion order, while the other reads follow the
		// order clause passed in.
		assertArrayEquals(new String[] { "p.b", "p.a" }, store.getFirstInsertData("device"));
		assertArrayEquals(new String[] { "Alpha", "Beta" }, store.getWhereFromType("device", "appName", "appName ASC"));
		assertArrayEquals(new String[] { "p.b", "p.a" },
				store.getWhereFromType("device", "appPackageName", "appSize_device ASC"));
		assertArrayEquals(new Long[] { 100L, 300L }, store.getSizeFromWhere("device", "appSize_device", "appSize_device ASC"));

		// 3221225472 exceeds the int range. Moving p.b to "sdcard" gives two card rows, read in
		// name order: Beta with 0 and Card with the large size.
		store.updateSize("p.c", "appSize_sdcard", 3221225472L);
		store.updateFromColumn("p.b", "appType", "sdcard");
		assertArrayEquals("over 2 GB", new Long[] { 0L, 3221225472L },
				store.getSizeFromWhere("sdcard", "appSize_sdcard", "appName ASC"));

		store.update("p.a", "Alpha 2", "2.0", "2", "2025-5-6", "device");
		assertArrayEquals(new String[] { "2" }, store.getWhereFromPkg("p.a", "appVersionCode"));
		// update rewrites the row and leaves appSize_device at 0 where it had been 300.
		assertArrayEquals(new String[] { "0" }, store.getWhereFromPkg("p.a", "appSize_device"));
		assertEquals(0, store.getPackage("p.gone").length);

		new MainStore(Device.context()).close();
		assertEquals("a closed store leaves the shared database open", 1, store.getPackage("p.a").length);
	}
}
