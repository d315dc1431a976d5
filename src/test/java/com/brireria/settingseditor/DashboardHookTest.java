/*
 * Drives the dashboard hooks end to end. Each test writes the three configuration lists, loads the
 * module for a package name, builds the two-category dashboard, runs the Settings calls, and then
 * reads tiles by category and position. run must come before titles or tile, because those read
 * the dashboard field it sets; icons maps each tile to the ImageView its updateTileView call drew
 * into. Category 0 is Wireless & networks and 1 is System; an index 2 exists only once an added
 * tile names a category that is not there.
 */
package com.brireria.settingseditor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.robv.android.xposed.XposedHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The module as xposed_init names it, loaded into the Settings stand-in's dashboard
// (Wireless & networks: Wi-Fi, Bluetooth; System: Search (titleRes), About phone).
@RunWith(RobolectricTestRunner.class)
public class DashboardHookTest {
	/**
	 * Empty list, written where a test needs no adds or no edits.
	 */
	static final DashboardTileData[] NONE = new DashboardTileData[0];
	List<Object> dashboard;
	Map<Object, ImageView> icons;

	void run(String packageName) throws Throwable {
		ClassLoader settings = SettingsExample.loadModule(packageName);
		dashboard = SettingsExample.dashboard(settings);
		icons = SettingsExample.runSettings(settings, dashboard);
	}

	/**
	 * Goes through SettingsExample.title, so the tile titled by titleRes is read from resources
	 * like the others.
	 */
	List<String> titles(int category) {
		List<String> titles = new ArrayList<>();
		for (Object tile : SettingsExample.tiles(dashboard.get(category)))
			titles.add(SettingsExample.title(tile));
		return titles;
	}

	Object tile(int category, int n) {
		return SettingsExample.tiles(dashboard.get(category)).get(n);
	}

	@Test
	public void loadsIntoSettingsOnlyAndTakesUnreadableListsAsEmpty() throws Throwable {
		SettingsExample.saveConfiguration(NONE, NONE, new String[]{"Wi-Fi"});
		// Outside the com.android.settings package the saved removal of Wi-Fi has no effect, so
		// both tiles stay.
		run("com.android.phone");
		assertEquals(Arrays.asList("Wi-Fi", "Bluetooth"), titles(0));
		// The same saved lists in the Settings process remove Wi-Fi.
		run("com.android.settings");
		assertEquals(Arrays.asList("Bluetooth"), titles(0));

		// With the add list deleted and an Integer written where a String array is expected, both
		// lists are unreadable and the edit list is still the empty one saved above, so nothing is
		// added or removed and no category is created.
		new File(IOManager.FILEPATH + IOManager.TILES_TO_ADD).delete();
		IOManager.writeObject(1, IOManager.FILEPATH, IOManager.TILES_TO_REMOVE);
		run("com.android.settings");
		assertEquals(Arrays.asList("Wi-Fi", "Bluetooth"), titles(0));
		assertEquals(2, dashboard.size());
	}

	@Test
	public void addsTilesCreatingAMissingCategory() throws Throwable {
		SettingsExample.installLauncherApp("com.example.notes", "Notes");
		SettingsExample.saveConfiguration(new DashboardTileData[]{
				new DashboardTileData("Notes", "com.example.notes", "", "", SettingsExample.WIRELESS),
				new DashboardTileData("Developer tools", "", "com.example.DevelopmentSettings", "", "Extras")}, NONE, new String[0]);
		run("com.android.settings");
		// Notes is appended to the end of the existing category it names, after Wi-Fi and
		// Bluetooth, at index 2.
		assertEquals(Arrays.asList("Wi-Fi", "Bluetooth", "Notes"), titles(0));
		// An added tile that names a package gets an Intent whose package is that package.
		assertEquals("com.example.notes", ((Intent) XposedHelpers.getObjectField(tile(0, 2), "intent")).getPackage());
		// Extras matches no existing category, so a new category with that title is appended as
		// index 2.
		assertEquals("Extras", XposedHelpers.getObjectField(dashboard.get(2), "title"));
		// A tile with only a fragment keeps that fragment class name.
		assertEquals("com.example.DevelopmentSettings", XposedHelpers.getObjectField(tile(2, 0), "fragment"));
	}

	@Test
	public void editsByFragmentOrElseByIntentPackage() throws Throwable {
		SettingsExample.installLauncherApp("com.example.notes", "Notes");
		SettingsExample.saveConfiguration(NONE, new DashboardTileData[]{
				new DashboardTileData("Wi-Fi", "com.example.notes", "com.example.WifiPicker", ""),
				new DashboardTileData("Search", "com.example.notes", "", "")}, new String[0]);
		run("com.android.settings");
		assertEquals("com.example.WifiPicker", XposedHelpers.getObjectField(tile(0, 0), "fragment"));
		assertNull(XposedHelpers.getObjectField(tile(0, 0), "intent"));
		assertNull(XposedHelpers.getObjectField(tile(1, 0), "fragment"));
		assertEquals("com.example.notes", ((Intent) XposedHelpers.getObjectField(tile(1, 0), "intent")).getPackage());
	}

	@Test
	public void removesTilesByTitle() throws Throwable {
		SettingsExample.saveConfiguration(NONE, NONE, new String[]{"Wi-Fi", "Bluetooth", "Search"});
		run("com.android.settings");
		// Removing all of the first category's tiles leaves the category in place but empty.
		assertEquals(Arrays.asList(), titles(0));
		assertEquals(Arrays.asList("About phone"), titles(1));
	}

	@Test
	public void drawsIconsOfAddedAndEditedTiles() throws Throwable {
		String icon = SettingsExample.saveIcon();
		SettingsExample.saveConfiguration(new DashboardTileData[]{new DashboardTileData("Notes", "", "", icon, "System")},
				new DashboardTileData[]{new DashboardTileData("Wi-Fi", "", "", icon),
						new DashboardTileData("Bluetooth", "", "com.example.BluetoothPicker", "")}, new String[0]);
		run("com.android.settings");
		// Notes goes to the end of System, after Search and About phone, so it is tile 2 of
		// category 1.
		ImageView added = icons.get(tile(1, 2));
		assertTrue(added.getDrawable() instanceof BitmapDrawable);
		// The icon view of an added tile is set to stretch with FIT_XY.
		assertEquals(ImageView.ScaleType.FIT_XY, added.getScaleType());
		// Wi-Fi's edit carries the icon path, so its view gets a bitmap.
		assertTrue(icons.get(tile(0, 0)).getDrawable() instanceof BitmapDrawable);
		// Bluetooth's edit has an empty icon, so the gray ColorDrawable placed before
		// updateTileView stays.
		assertTrue(icons.get(tile(0, 1)).getDrawable() instanceof ColorDrawable);
		// About phone is neither added nor edited, so its scale type is not set to FIT_XY.
		assertNotEquals(ImageView.ScaleType.FIT_XY, icons.get(tile(1, 1)).getScaleType());
	}
}
