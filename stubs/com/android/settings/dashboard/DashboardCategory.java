// Stand-in for the Settings app's DashboardCategory: the members that DashboardHook uses.
package com.android.settings.dashboard;

import java.util.ArrayList;
import java.util.List;

public class DashboardCategory {
	public int titleRes;
	public CharSequence title;
	private final List<DashboardTile> tiles = new ArrayList<>();

	public int getTilesCount() {
		return tiles.size();
	}

	public DashboardTile getTile(int n) {
		return tiles.get(n);
	}

	public void addTile(DashboardTile tile) {
		tiles.add(tile);
	}

	public void removeTile(int n) {
		tiles.remove(n);
	}
}
