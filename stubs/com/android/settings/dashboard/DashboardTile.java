// Stand-in for the Settings app's DashboardTile: the fields that DashboardHook uses.
package com.android.settings.dashboard;

import android.content.Intent;

public class DashboardTile {
	public int titleRes;
	public CharSequence title;
	public Intent intent;
	public String fragment;
}
