/*
 * Drives the app through Robolectric the way a launcher would and prints what it sees, asserting
 * nothing. The first launch of MainActivity is read for its progress dialog's message and for the
 * activity it starts. That intent is handed to Device.tabs to build the tab host, and each of the
 * three tabs is then opened and printed in turn. A second launch reports which activity
 * MainActivity starts next. Device.setUp is called before the first launch.
 */
package com.calrevel.OrganizeAppsToSD;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.calrevel.OrganizeAppsToSD.gridview.CustomData;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as Android's launcher does, on Robolectric, and prints what each tab
 * shows. It asserts nothing and is not one of the tests (README names the command that runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Device.setUp();
		MainActivity main = Device.launch().get();
		// The latest dialog is cast to ProgressDialog, so a first launch that shows a dialog of
		// another type throws ClassCastException here instead of printing.
		System.out.println("First launch shows the spinner \""
				+ shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage() + "\"");
		Intent first = Device.started(main);
		System.out.println("then opens " + first.getComponent().getShortClassName());
		TabMainActivity host = Device.tabs(first).get();
		for (int i = 0; i < 3; i++) {
			print(Device.tag(host, i), Device.openTab(host, i).get());
		}
		// Only the intent this second launch starts is read; the second MainActivity itself is not
		// kept.
		Intent second = shadowOf(Device.launch().get()).getNextStartedActivity();
		System.out.println("Second launch opens " + second.getComponent().getShortClassName() + " at once");
	}

	private static void print(String tab, Activity activity) {
		System.out.println("== Tab: " + tab);
		System.out.println(Device.text(activity, R.id.appTypeView) + "  " + Device.text(activity, R.id.appTypeNumberView));
		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
		System.out.println("storage free " + Device.text(activity, R.id.exteranlMemory) + " of "
				+ Device.text(activity, R.id.exteranlMemoryTotal) + ", bar " + bar.getProgress() + "/" + bar.getMax());
		System.out.println("empty message: \"" + Device.text(activity, R.id.notApplication) + "\"");
		GridView grid = Device.grid(activity);
		// Items come from the adapter's getItem cast to CustomData, not from rendered cells, so
		// the printout shows the data the grid holds.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CustomData item = (CustomData) grid.getAdapter().getItem(i);
			System.out.println("  " + item.getAppName() + "  " + item.getAppSize());
		}
	}
}
