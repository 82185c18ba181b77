/*
 * Checks the app's helper rules without starting any screen. AppInformationHelper decides from an
 * ApplicationInfo's flags and install location whether an app can go to the SD card, and turns a
 * stored byte count into a size label. AppMemoryHelper turns the StatFs figures registered for the
 * data directory and for external storage into size labels and whole-number bar values. The
 * storage test registers its own figures, so its results don't depend on Device.setUp.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.calrevel.OrganizeAppsToSD.helper.AppInformationHelper;
import com.calrevel.OrganizeAppsToSD.helper.AppMemoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The rules the jobs rest on: which app can move, and job 13's size and storage figures. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final AppInformationHelper info = new AppInformationHelper(Device.context());
	private final AppMemoryHelper memory = new AppMemoryHelper(Device.context());

	@Test
	public void toSdCardCheckFollowsFlagsAndInstallLocation() {
		// Install locations 0, 1 and 2 are Android's auto, internal-only and prefer-external, and
		// -1 is unspecified. The card flag wins over internal-only. The system flag or bit
		// 0x20000000 rules a move out even when the location is prefer-external.
		assertTrue("already on the card", movable(ApplicationInfo.FLAG_EXTERNAL_STORAGE, 1));
		assertTrue("auto", movable(0, 0));
		assertTrue("prefer external", movable(0, 2));
		assertFalse("internal only", movable(0, 1));
		assertFalse("unspecified", movable(0, -1));
		assertFalse("system app", movable(ApplicationInfo.FLAG_SYSTEM, 2));
		assertFalse("flag 0x20000000", movable(0x20000000, 2));
	}

	@Test
	public void appSizesShowAsKbOrMbWithTwoDecimalsOrUnknown() {
		// Sizes arrive as byte counts in strings. 1536 / 1024 = 1.5 KB, and 1022976 / 1024 = 999
		// KB still shows in KB. 1024000 bytes (1000 KB) switches to MB, as 1024000 / 1048576 ≈
		// 0.98. 3221225472 bytes is 3 GiB, past the int range, and shows as 3072 MB.
		assertEquals("Unknown", info.appSizeFormat("0"));
		assertEquals("1.5KB", info.appSizeFormat("1536"));
		assertEquals("999.0KB", info.appSizeFormat("1022976"));
		assertEquals("0.98MB", info.appSizeFormat("1024000"));
		assertEquals("1.95MB", info.appSizeFormat("2048000"));
		assertEquals("over 2 GB", "3072.0MB", info.appSizeFormat("3221225472"));
	}

	@Test
	public void storageShowsInItsLargestUnitAndTheBarInTheSameScale() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's StatFs shadow counts in 4096-byte blocks. 100 blocks are 409600 bytes =
		// 400 KB, and 10 free blocks are 40 KB. The bar values are the shown numbers in the same
		// unit: 400 and 40.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2560, 1536, 1536);
		assertEquals("400.00KB", memory.getInternalMemoryTotalSize());
		assertEquals("40.00KB", memory.getInternalMemoryAvailableSize());
		assertEquals(400, memory.getInternalMemoryTotalProgress());
		assertEquals(40, memory.getInternalMemoryAvailableProgress());
		// 2560 blocks are 10 MiB and 1536 blocks are 6 MiB, so the external figures move up to MB
		// and the bars read 10 and 6.
		assertEquals("10.00MB", memory.getExternalMemoryTotalSize());
		assertEquals("6.00MB", memory.getExternalMemoryAvailableSize());
		assertEquals(10, memory.getExternalMemoryTotalProgress());
		assertEquals(6, memory.getExternalMemoryAvailableProgress());

		// 786432 blocks are exactly 3 GiB and 524288 blocks are 2 GiB, so both bars count in GB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 786432, 524288, 524288);
		assertEquals("3.00GB", memory.getInternalMemoryTotalSize());
		assertEquals(3, memory.getInternalMemoryTotalProgress());
		assertEquals(2, memory.getInternalMemoryAvailableProgress());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 786432, 524288, 524288);
		assertEquals(3, memory.getExternalMemoryTotalProgress());
		assertEquals(2, memory.getExternalMemoryAvailableProgress());

		// Free under 2 GB, total over: free takes the total's unit, so the bar shows 6 of 7.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 500000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 500000, 500000);
		// 2,000,000 blocks are 8,192,000,000 bytes ≈ 7.63 GiB, and 500,000 blocks are ≈ 1.91 GiB.
		// The bars keep only the whole part, 7 and 1.
		assertEquals("7.63GB", memory.getInternalMemoryTotalSize());
		assertEquals("1.91GB", memory.getInternalMemoryAvailableSize());
		assertEquals(7, memory.getInternalMemoryTotalProgress());
		assertEquals(1, memory.getInternalMemoryAvailableProgress());
		assertEquals(7, memory.getExternalMemoryTotalProgress());
		assertEquals(1, memory.getExternalMemoryAvailableProgress());
	}

	@Test
	public void unmountedCardGivesMinusOne() {
		// With the card unmounted, every external figure is the -1 marker, both as text and as a
		// bar value.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(memory.canUseExternalMemory());
		assertEquals("-1.00", memory.getExternalMemoryTotalSize());
		assertEquals("-1.00", memory.getExternalMemoryAvailableSize());
		assertEquals(-1, memory.getExternalMemoryTotalProgress());
		assertEquals(-1, memory.getExternalMemoryAvailableProgress());
	}

	/**
	 * Builds a bare ApplicationInfo for a package the package manager was never given, so the
	 * answer comes from the flags and install location passed in.
	 */
	private boolean movable(int flags, int installLocation) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = "com.example.any";
		app.flags = flags;
		app.installLocation = installLocation;
		return info.toSdCardCheck(app, Device.context().getPackageManager());
	}
}
