/*
 * Builds a SelectAdapter over four rows inside a multiple-choice ListView with positions 0 and 2
 * checked. It then checks that each view the adapter makes shows its row's name and a check box
 * matching the list's checked state.
 */
package com.calrevel.OrganizeAppsToSD;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.OrganizeAppsToSD.listview.SelectAdapter;
import com.calrevel.OrganizeAppsToSD.listview.SelectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SelectAdapter: each row's check box shows the list's checked state for that row. */
@RunWith(RobolectricTestRunner.class)
public class SelectAdapterTest {

	@Test
	public void eachRowShowsItsOwnCheckedState() {
		String[] names = { "A", "B", "C", "D" };
		List<Object> rows = new ArrayList<Object>();
		for (String name : names) {
			SelectData row = new SelectData();
			row.setAppName(name);
			rows.add(row);
		}
		ListView list = new ListView(Device.context());
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		SelectAdapter adapter = new SelectAdapter(Device.context(), 0, rows);
		list.setAdapter(adapter);
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);

		boolean[] expected = { true, false, true, false };
		for (int i = 0; i < expected.length; i++) {
			// A null convertView makes the adapter build a fresh view for each row, so no checked
			// state carries over from a reused view.
			View view = adapter.getView(i, null, list);
			assertEquals(names[i], ((TextView) view.findViewById(R.id.appName)).getText().toString());
			assertEquals("row " + i, expected[i], ((CheckBox) view.findViewById(R.id.AppCheck)).isChecked());
		}
	}
}
