package com.brireria.settingseditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DashboardTileDataAdapter extends ArrayAdapter<DashboardTileData> {
	public DashboardTileDataAdapter(Context context, List<DashboardTileData> dashboardTiles) {
		super(context, 0, dashboardTiles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		DashboardTileData dashboardTile = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_tile_data_list_item, parent, false);
		}
		// Lookup view for data population
		ImageView icon = convertView.findViewById(R.id.listViewIcon);
		TextView title = convertView.findViewById(R.id.listViewTitle);
		TextView text = convertView.findViewById(R.id.listViewText);
		// Populate the data into the template view using the data object
		icon.setImageDrawable(Drawable.createFromPath(dashboardTile.iconPath));
		title.setText(dashboardTile.title);
		String textStr = "";
		if (dashboardTile.category != null && !dashboardTile.category.equals(""))
			textStr = textStr + "\n" + dashboardTile.category;
		if (dashboardTile.intentPkg != null && !dashboardTile.intentPkg.equals(""))
			textStr = textStr + "\n" + dashboardTile.intentPkg;
		if (dashboardTile.fragment != null && !dashboardTile.fragment.equals(""))
			textStr = textStr + "\n" + dashboardTile.fragment;
		text.setText(textStr.replaceFirst("\\n", ""));
		// Return the completed view to render on screen
		return convertView;
	}
}
