/*
 * Fills grid cells from a list of CustomData items: each cell is a main_grid_data layout whose
 * size text, name text and icon come from the item at its position. getItem is cast to CustomData,
 * so the list given to the constructor may hold only CustomData objects.
 */
package com.calrevel.OrganizeAppsToSD.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.OrganizeAppsToSD.R;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<Object> {

	ListView listView;
	private LayoutInflater layoutInflater_;

	public CustomAdapter(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Viewの生成
		CustomData item = (CustomData) getItem(position);
		// A recycled cell is reused and only its three widgets are overwritten, so every widget
		// must be set below or values from an earlier item would still show.
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.main_grid_data, null);
		}

		// CustomDataのデータをViewの各Widgetにセット
		TextView mAppSize = (TextView)convertView.findViewById(R.id.appSize);
		mAppSize.setText(item.getAppSize());
		
		TextView mAppName = (TextView)convertView.findViewById(R.id.appName);
		mAppName.setText(item.getAppName());
		
		ImageView mAppIcon = (ImageView)convertView.findViewById(R.id.appIcon);
		mAppIcon.setImageDrawable(item.getAppIcon());
		
		return convertView;
		
	}
}
