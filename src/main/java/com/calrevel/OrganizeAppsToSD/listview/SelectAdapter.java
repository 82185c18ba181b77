/*
 * Builds each row of a multi-select ListView from SelectData items, showing the app icon and name.
 * It reuses recycled rows and sets each row's CheckBox from the list's checked positions on every
 * call, so the box follows the list rather than taps on the box itself.
 */
package com.calrevel.OrganizeAppsToSD.listview;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.OrganizeAppsToSD.R;

import java.util.List;

public class SelectAdapter extends ArrayAdapter<Object> {

	ListView listView;
	private LayoutInflater layoutInflater_;

	public SelectAdapter(Context context, int textViewResourceId,
			List<Object> objects) {
		super(context, textViewResourceId, objects);

		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every list item must be a SelectData, or this cast throws.
		final SelectData item = (SelectData) this.getItem(position);

		// The parent is cast, so this adapter works only inside a ListView.
		ListView listView = (ListView) parent;
		if (convertView == null) {
			convertView = layoutInflater_.inflate(
					R.layout.multi_select_list_data, null);
		}

		final ImageView mAppIcon = (ImageView) convertView
				.findViewById(R.id.appIcon);
		mAppIcon.setImageDrawable(item.getAppIcon());

		final TextView mAppName = (TextView) convertView
				.findViewById(R.id.appName);
		mAppName.setText(item.getAppName());

		final CheckBox chkbox = (CheckBox) convertView
				.findViewById(R.id.AppCheck);

		// Positions never recorded in this array read as false.
		SparseBooleanArray checked = listView.getCheckedItemPositions();

		// Position 0 needs its own branch because the loop below runs zero times for it; for
		// position 3 the loop reads keys 1, 2 and 3 and keeps key 3's value.
		if (position == 0)
			if (checked.get(0))
				chkbox.setChecked(true);
			else
				chkbox.setChecked(false);

		// The last pass leaves the box matching the checked state of this position
		for (int i = 0; i < position; i++)
			if (checked.get(i + 1) == true)
				chkbox.setChecked(true);
			else
				chkbox.setChecked(false);

		chkbox.setOnClickListener(new View.OnClickListener() {
			// Reverts the toggle the click just made on the box
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked())
					checkBox.setChecked(false);
				else
					checkBox.setChecked(true);
			}
		});

		return convertView;
	}

}
