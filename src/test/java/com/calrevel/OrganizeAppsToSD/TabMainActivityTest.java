/*
 * Checks the tab bar that TabMainActivity builds on a first launch. Each of the three indicators
 * must have the expected label text and an icon background, and only the current tab's label is
 * white. The test switches to the third tab and then to the second, rechecking colours after each
 * switch, and finally confirms that the current tab's content intent targets TabOnSdcardActivity.
 * Indicators are found through the shadow TabHost by the tag Device.tag gives for each index.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: three tabs with icon and label; the chosen tab's label is white, the others black. */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

	@Test
	public void chosenTabLabelIsWhiteAndSwitchingRecolours() throws Exception {
		Device.setUp();
		TabMainActivity host = Device.firstLaunch();
		TabHost tabs = host.getTabHost();
		String[] labels = { "On device", "On SD card", "Device only" };
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], label(host, i).getText().toString());
			assertNotNull(indicator(host, i).findViewById(R.id.tab_item_icon).getBackground());
		}
		// Tab 0 is current right after launch, so only its label is white.
		assertColours(host, Color.WHITE, Color.BLACK, Color.BLACK);

		tabs.setCurrentTab(2);
		assertColours(host, Color.BLACK, Color.BLACK, Color.WHITE);
		tabs.setCurrentTab(1);
		assertColours(host, Color.BLACK, Color.WHITE, Color.BLACK);
		assertEquals(TabOnSdcardActivity.class.getName(),
				shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	private static View indicator(TabMainActivity host, int index) {
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(Device.tag(host, index))).getIndicatorAsView();
	}

	private static TextView label(TabMainActivity host, int index) {
		return (TextView) indicator(host, index).findViewById(R.id.tab_item_text);
	}

	/**
	 * The three expected colours are for tabs 0, 1 and 2, in that order.
	 */
	private static void assertColours(TabMainActivity host, int left, int center, int right) {
		assertEquals(left, label(host, 0).getCurrentTextColor());
		assertEquals(center, label(host, 1).getCurrentTextColor());
		assertEquals(right, label(host, 2).getCurrentTextColor());
	}
}
