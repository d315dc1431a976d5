/*
 * Settings classes are reached only through XposedHelpers reflection, because they are defined by
 * the class loader that loadModule builds and not by the test's own. The helpers must run in
 * order: saveIcon, installLauncherApp and saveConfiguration before loadModule, whose returned
 * loader then feeds dashboard and runSettings. runSettings returns the icon view of each tile,
 * which run and DashboardHookTest look up by the tile objects that tiles() gives back.
 */
package com.brireria.settingseditor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part under Robolectric (the Android host). It saves a configuration, loads the
 * module as the Xposed framework does, runs the Settings stand-in through the hooks and prints the dashboard,
 * then shows the saved tiles and the launcher apps through the two adapters.
 * Run: mvn -B test -Dtest=SettingsExample
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {
	/**
	 * Title of the first category; callers pass it as an added tile's category to place the tile
	 * there.
	 */
	static final String WIRELESS = "Wireless & networks";

	@Test
	public void run() throws Throwable {
		Context c = RuntimeEnvironment.getApplication();
		// One icon path, used by both the added Notes tile and the Bluetooth edit.
		String icon = saveIcon();
		installLauncherApp("com.example.notes", "Notes");
		installLauncherApp("com.example.camera", "Camera");
		// Expected result: Notes at the end of Wireless & networks, a new Extras category holding
		// Developer tools, Bluetooth pointed at the camera app with the saved icon, and About
		// phone gone from System.
		saveConfiguration(new DashboardTileData[]{
				new DashboardTileData("Notes", "com.example.notes", "", icon, WIRELESS),
				new DashboardTileData("Developer tools", "", "com.android.settings.DevelopmentSettings", "", "Extras")},
				new DashboardTileData[]{new DashboardTileData("Bluetooth", "com.example.camera", "", icon)},
				new String[]{"About phone"});

		ClassLoader settings = loadModule("com.android.settings");
		List<Object> dashboard = dashboard(settings);
		Map<Object, ImageView> icons = runSettings(settings, dashboard);
		for (Object category : dashboard) {
			System.out.println(XposedHelpers.getObjectField(category, "title"));
			for (Object tile : tiles(category)) {
				Intent intent = (Intent) XposedHelpers.getObjectField(tile, "intent");
				Drawable drawable = icons.get(tile).getDrawable();
				// The intent is null for tiles Settings left alone. The icon column prints the
				// path for a bitmap and "Settings' own" for the gray placeholder set in
				// runSettings.
				System.out.println("  " + title(tile) + ", fragment " + XposedHelpers.getObjectField(tile, "fragment")
						+ ", intent " + (intent == null ? null : intent.getComponent().getPackageName()) + ", icon "
						+ (drawable instanceof BitmapDrawable ? icon : drawable instanceof ColorDrawable ? "Settings' own" : null));
			}
		}

		System.out.println("Saved tiles:");
		// Reads back what saveConfiguration wrote; if the add list were unreadable, readObject
		// would give a plain Object and this cast would throw.
		DashboardTileDataAdapter tilesAdapter = new DashboardTileDataAdapter(c, Arrays.asList((DashboardTileData[])
				IOManager.readObject(IOManager.FILEPATH, IOManager.TILES_TO_ADD)));
		for (int i = 0; i < tilesAdapter.getCount(); i++)
			printRow(tilesAdapter.getView(i, null, new FrameLayout(c)));
		System.out.println("Launcher apps:");
		List<ResolveInfo> apps = c.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		ResolveInfoAdapter appsAdapter = new ResolveInfoAdapter(c, apps);
		for (int i = 0; i < appsAdapter.getCount(); i++)
			printRow(appsAdapter.getView(i, null, new FrameLayout(c)));
	}

	static void printRow(View row) {
		// Tries the tile adapter's title and text ids and the app adapter's title id, and prints
		// only those present in this row, with newlines shown as " | ".
		for (int id : new int[]{R.id.listViewTitle, R.id.listViewText, R.id.adapterTitle}) {
			if (row.findViewById(id) != null)
				System.out.println("  " + ((TextView) row.findViewById(id)).getText().toString().replace("\n", " | "));
		}
	}

	/**
	 * All three lists go to IOManager.FILEPATH and replace any earlier save, so each caller starts
	 * from its own configuration.
	 */
	static void saveConfiguration(DashboardTileData[] tilesToAdd, DashboardTileData[] tilesToEdit, String[] tilesToRemove) {
		IOManager.writeObject(tilesToAdd, IOManager.FILEPATH, IOManager.TILES_TO_ADD);
		IOManager.writeObject(tilesToEdit, IOManager.FILEPATH, IOManager.TILES_TO_EDIT);
		IOManager.writeObject(tilesToRemove, IOManager.FILEPATH, IOManager.TILES_TO_REMOVE);
	}

	static String saveIcon() throws Exception {
		// Saved next to the configuration files; the folder is created first because
		// FileOutputStream does not create parent directories.
		String path = IOManager.FILEPATH + "icon.png";
		new File(IOManager.FILEPATH).mkdirs();
		// A 16x16 solid blue PNG, enough to decode into a BitmapDrawable.
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	// The device's part: an installed app with a launcher activity.
	static void installLauncherApp(String packageName, String label) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The activity is named package + ".MainActivity"; addActivityIfNotPresent keeps an entry
		// that is already there, and its label is set again here.
		ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
		pm.addActivityIfNotPresent(activity).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Without the MAIN/LAUNCHER filter, the launcher queries in run and AdaptersTest would not
		// return this activity.
		pm.addIntentFilterForActivity(activity, filter);
	}

	/**
	 * The framework's part: a new process of the app, whose own class loader loads its classes (here the
	 * Settings stand-ins), and the module named by assets/xposed_init created and called for it.
	 */
	static ClassLoader loadModule(String packageName) throws Throwable {
		XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
		lpparam.packageName = packageName;
		// Delegates to the parent first for every class except com.android.settings.*, which this
		// loader defines itself from the parent's .class bytes. Those classes therefore belong to
		// this loader, apart from the test's copies.
		lpparam.classLoader = new ClassLoader(SettingsExample.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.android.settings."))
					return super.loadClass(name, resolve);
				// Reuses a class this loader already defined, because defining the same name twice
				// throws LinkageError.
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null)
					return loaded;
				// A missing resource makes in null, so readAllBytes throws NullPointerException,
				// which is reported as ClassNotFoundException.
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		// The first line of the xposed_init asset holds the module class name; trim drops
		// surrounding whitespace.
		BufferedReader init = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open("xposed_init")));
		// The module class itself comes from the test's loader; only the Settings classes it looks
		// up go through lpparam.classLoader.
		Object module = Class.forName(init.readLine().trim()).getDeclaredConstructor().newInstance();
		((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);
		// Callers must find the Settings classes in this same loader. Hooks are stored per Method
		// object, and the same class from another loader has different Method objects, so its
		// calls would run no hooks.
		return lpparam.classLoader;
	}

	// A small dashboard: two categories, four tiles, one titled by titleRes ("Search").
	static List<Object> dashboard(ClassLoader settings) {
		// Tests index categories as 0 and 1 and tiles by position, so this order must stay.
		List<Object> dashboard = new ArrayList<>();
		dashboard.add(category(settings, WIRELESS,
				tile(settings, 0, "Wi-Fi", "com.android.settings.wifi.WifiSettings"),
				tile(settings, 0, "Bluetooth", "com.android.settings.bluetooth.BluetoothSettings")));
		dashboard.add(category(settings, "System",
				tile(settings, android.R.string.search_go, null, "com.android.settings.SearchSettings"),
				tile(settings, 0, "About phone", "com.android.settings.DeviceInfoSettings")));
		return dashboard;
	}

	static Object category(ClassLoader settings, String title, Object... tiles) {
		Object category = XposedHelpers.newInstance(
				XposedHelpers.findClass("com.android.settings.dashboard.DashboardCategory", settings));
		XposedHelpers.setObjectField(category, "title", title);
		// Tiles are added through the category's addTile in the order given, which sets their
		// positions.
		for (Object tile : tiles)
			XposedHelpers.callMethod(category, "addTile", tile);
		return category;
	}

	static Object tile(ClassLoader settings, int titleRes, String title, String fragment) {
		Object tile = XposedHelpers.newInstance(
				XposedHelpers.findClass("com.android.settings.dashboard.DashboardTile", settings));
		// Field.set unboxes the boxed Integer into the int field.
		XposedHelpers.setObjectField(tile, "titleRes", titleRes);
		XposedHelpers.setObjectField(tile, "title", title);
		XposedHelpers.setObjectField(tile, "fragment", fragment);
		return tile;
	}

	static List<Object> tiles(Object category) {
		List<Object> tiles = new ArrayList<>();
		// Copies the tiles into a new list, so later removals from the category do not change a
		// list already returned.
		for (int i = 0; i < (Integer) XposedHelpers.callMethod(category, "getTilesCount"); i++)
			tiles.add(XposedHelpers.callMethod(category, "getTile", i));
		return tiles;
	}

	static String title(Object tile) {
		// A non-zero titleRes wins over title; with 0 the title field is used, and it must not be
		// null or toString throws.
		int titleRes = (Integer) XposedHelpers.getObjectField(tile, "titleRes");
		return titleRes != 0 ? RuntimeEnvironment.getApplication().getString(titleRes)
				: XposedHelpers.getObjectField(tile, "title").toString();
	}

	/**
	 * Settings at work, each call through the framework: SettingsActivity.onCreate, loadCategoriesFromResource
	 * on the dashboard, then updateTileView for each tile, whose icon view holds Settings' own icon before.
	 */
	static Map<Object, ImageView> runSettings(ClassLoader settings, List<Object> dashboard) {
		// get() only constructs the activity without running its lifecycle; onCreate is called
		// below through callMethod so that hooks on it run.
		Object activity = Robolectric.buildActivity(
				XposedHelpers.findClass("com.android.settings.SettingsActivity", settings).asSubclass(android.app.Activity.class)).get();
		// The cast makes null a single Bundle argument rather than a null varargs array.
		XposedHelpers.callMethod(activity, "onCreate", (Object) null);
		// resid 0 with the filled dashboard as target; the method itself leaves the list as it is,
		// so any change to it comes from the hooks.
		XposedHelpers.callMethod(activity, "loadCategoriesFromResource", 0, dashboard, activity);
		// A fresh DashboardSummary not tied to the activity; only its updateTileView is called.
		Object summary = XposedHelpers.newInstance(
				XposedHelpers.findClass("com.android.settings.dashboard.DashboardSummary", settings));
		Context c = (Context) activity;
		Map<Object, ImageView> icons = new LinkedHashMap<>();
		for (Object category : dashboard) {
			for (Object tile : tiles(category)) {
				ImageView icon = new ImageView(c);
				// The gray placeholder goes in before the call, so a view the hooks leave alone
				// can be told apart from one given a bitmap.
				icon.setImageDrawable(new ColorDrawable(Color.GRAY));
				// The argument count must equal the method's seven parameters for callMethod to
				// match; the two text views and the switch are not read afterwards.
				XposedHelpers.callMethod(summary, "updateTileView", c, c.getResources(), tile, icon,
						new TextView(c), new TextView(c), new Switch(c));
				// Keyed by the tile objects themselves, which callers fetch again through tiles()
				// to look up the views.
				icons.put(tile, icon);
			}
		}
		return icons;
	}
}
