package com.brireria.settingseditor;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ResolveInfoAdapter extends ArrayAdapter<ResolveInfo> {
	Context c;
	public ResolveInfoAdapter(Context context, List<ResolveInfo> resolveInfos) {
		super(context, 0, resolveInfos);
		c = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ResolveInfo ri = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.resolve_info_list_item, parent, false);
		}
		// Lookup view for data population
		ImageView icon = convertView.findViewById(R.id.adapterIcon);
		TextView title = convertView.findViewById(R.id.adapterTitle);
		// Populate the data into the template view using the data object
		icon.setImageDrawable(ri.activityInfo.loadIcon(c.getPackageManager()));
		title.setText(ri.activityInfo.loadLabel(c.getPackageManager()).toString());
		// Return the completed view to render on screen
		return convertView;
	}
}
