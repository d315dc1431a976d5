// Stand-in for the Settings app's SettingsActivity: the members that DashboardHook hooks.
package com.android.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.settings.dashboard.DashboardCategory;

import java.util.List;

public class SettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Settings fills the categories from the dashboard's XML resource; here the host hands them in filled.
	void loadCategoriesFromResource(int resid, List<DashboardCategory> target, Context context) {}
}
