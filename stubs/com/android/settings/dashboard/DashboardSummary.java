// Stand-in for the Settings app's DashboardSummary: the method that DashboardHook hooks, in its 7-argument form.
package com.android.settings.dashboard;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

public class DashboardSummary {
	// Settings binds the tile to its views here; the module draws after it.
	void updateTileView(Context context, Resources res, DashboardTile tile, ImageView tileIcon,
			TextView tileTextView, TextView statusTextView, Switch switchBar) {}
}
