/*
 * Changes the system Settings dashboard at runtime by hooking the Settings app's own classes
 * through Xposed. handleLoadPackage resolves the Settings classes, keeps the first
 * SettingsActivity as a Context, and hooks category loading and tile view binding, trying two
 * method signatures for each. After categories load, one hook appends new tiles (creating
 * categories they name if missing), retargets edited tiles to a fragment or launch intent, and
 * removes tiles by title. After each tile view is bound, the other hook swaps in icons from file
 * paths. Both hooks identify categories and tiles by displayed title, taken from titleRes when
 * nonzero, else from title.
 */
package com.brireria.settingseditor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardHook {
	DashboardTileData[] tilesToAdd;
	String[] tilesToRemove;
	DashboardTileData[] tilesToEdit;
	/**
	 * Set by the onCreate hook and read by loadCategoriesFromResourceHook, which calls
	 * getPackageManager on it, so SettingsActivity.onCreate must have run before categories load.
	 */
	Context settingsActivityContext;
	/**
	 * Both classes are resolved in handleLoadPackage; createTile and the new-category step need
	 * them set first.
	 */
	Class<?> DashboardCategory;
	Class<?> DashboardTile;

	public DashboardHook(DashboardTileData[] tilesToAdd, DashboardTileData[] tilesToEdit, String[] tilesToRemove){
		this.tilesToAdd = tilesToAdd;
		this.tilesToRemove = tilesToRemove;
		this.tilesToEdit = tilesToEdit;
	}

	public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) {
		Class<?> SettingsActivity = XposedHelpers.findClass(
				"com.android.settings.SettingsActivity", lpparam.classLoader);
		Class<?> DashboardSummary = XposedHelpers.findClass(
				"com.android.settings.dashboard.DashboardSummary", lpparam.classLoader);
		DashboardTile = XposedHelpers.findClass(
				"com.android.settings.dashboard.DashboardTile", lpparam.classLoader);
		DashboardCategory = XposedHelpers.findClass(
				"com.android.settings.dashboard.DashboardCategory", lpparam.classLoader);

		XposedHelpers.findAndHookMethod(SettingsActivity, "onCreate", Bundle.class, new XC_MethodHook() {
			@Override
			protected void afterHookedMethod(MethodHookParam param) throws Throwable {
				// Only the first activity instance is kept; later onCreate calls leave the stored
				// context unchanged.
				if (settingsActivityContext == null){
					settingsActivityContext = (Activity) param.thisObject;
				}
			}
		});

		try {
			// The three-argument signature is tried first and the two-argument one second; if both
			// fail, the error is logged and categories load unmodified.
			XposedHelpers.findAndHookMethod(SettingsActivity, "loadCategoriesFromResource", int.class, List.class, Context.class, loadCategoriesFromResourceHook);
		}
		catch (Throwable e) {
			try {
				XposedHelpers.findAndHookMethod(SettingsActivity, "loadCategoriesFromResource", int.class, List.class, loadCategoriesFromResourceHook);
			} catch (Throwable t2) {
				XposedBridge.log("[Settings Editor] Error hooking loadCategoriesFromResource");
				XposedBridge.log(t2);
			}
		}

		try {
			// Same fallback as above: first without and then with a trailing Switch parameter.
			XposedHelpers.findAndHookMethod(DashboardSummary, "updateTileView", Context.class, Resources.class, "com.android.settings.dashboard.DashboardTile", ImageView.class,
					TextView.class, TextView.class, updateTileViewHook);
		} catch (Throwable e){
			try {
				XposedHelpers.findAndHookMethod(DashboardSummary, "updateTileView", Context.class, Resources.class, "com.android.settings.dashboard.DashboardTile", ImageView.class,
						TextView.class, TextView.class, Switch.class, updateTileViewHook);
			} catch (Throwable t2) {
				XposedBridge.log("[Settings Editor] Error hooking updateTileView");
				XposedBridge.log(t2);

			}
		}

	}

	private XC_MethodHook updateTileViewHook = new XC_MethodHook() {

		@Override
		protected void afterHookedMethod(MethodHookParam param) throws Throwable {
			Context c = (Context) param.args[0];
			Object dashboardTile = param.args[2];
			String tileName = "";
			// A titleRes of 0 means no string resource, so the plain title is used; with neither,
			// tileName stays "" and matches no entry.
			if ((Integer) XposedHelpers.getObjectField(dashboardTile, "titleRes") != 0){
				tileName = c.getResources().getString((Integer) XposedHelpers.getObjectField(dashboardTile, "titleRes"));
			}
			else {
				if (XposedHelpers.getObjectField(dashboardTile, "title") != null){
					tileName = ((CharSequence) XposedHelpers.getObjectField(dashboardTile, "title")).toString();
				}
			}

			ImageView imageView = (ImageView) param.args[3];

			// Every matching entry applies in turn, so with duplicate titles the last entry's icon
			// wins; matching ignores case.
			for (int i = 0; i < tilesToAdd.length; i++){
				if (tileName.equalsIgnoreCase(tilesToAdd[i].title)){
					imageView.setImageDrawable(Drawable.createFromPath(tilesToAdd[i].iconPath));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

			for (int i = 0; i < tilesToEdit.length; i++){
				if (tileName.equalsIgnoreCase(tilesToEdit[i].title)){
					// Edited tiles get a new icon only when a path is given, but FIT_XY scaling is
					// applied either way.
					if (Utils.notEmpty(tilesToEdit[i].iconPath))
						imageView.setImageDrawable(Drawable.createFromPath(tilesToEdit[i].iconPath));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}

		}

	};

	private XC_MethodHook loadCategoriesFromResourceHook = new XC_MethodHook() {

		@SuppressWarnings("unchecked")
		@Override
		protected void afterHookedMethod(MethodHookParam param) throws Throwable {
			Context c = settingsActivityContext;
			PackageManager pm = c.getPackageManager();
			// tiles[i] is built from tilesToAdd[i], so the add pass below can use the same index
			// for both arrays.
			Object[] tiles = new Object[tilesToAdd.length];
			for (int i = 0; i < tilesToAdd.length; i++){
				tiles[i] = createTile(tilesToAdd[i].title, tilesToAdd[i].intentPkg, tilesToAdd[i].fragment, pm);
			}

			List<String> categoryNames = new ArrayList<String>();
			List<String> tileNames = new ArrayList<String>();
			List<String> tileCategoryNames = new ArrayList<String>();

			// These carry over between iterations: a category or tile with neither titleRes nor
			// title reuses the previous name instead of "".
			String categoryName = "";
			String tileName = "";

			// First pass builds parallel lists: tileNames[k] and tileCategoryNames[k] describe the
			// k-th tile in traversal order.
			for (Object dashboardCategory : (List<?>) param.args[1]){
				if ((Integer) XposedHelpers.getObjectField(dashboardCategory, "titleRes") != 0){
					categoryName = c.getResources().getString((Integer) XposedHelpers.getObjectField(dashboardCategory, "titleRes"));
				}
				else if (XposedHelpers.getObjectField(dashboardCategory, "title") != null){
					categoryName = ((CharSequence) XposedHelpers.getObjectField(dashboardCategory, "title")).toString();
				}
				categoryNames.add(categoryName);
				for (int i = 0; i < (Integer) XposedHelpers.callMethod(dashboardCategory, "getTilesCount"); i++){
					Object dashboardTile = XposedHelpers.callMethod(dashboardCategory, "getTile", i);
					if ((Integer) XposedHelpers.getObjectField(dashboardTile, "titleRes") != 0){
						tileName = c.getResources().getString((Integer) XposedHelpers.getObjectField(dashboardTile, "titleRes"));
					}
					else if (XposedHelpers.getObjectField(dashboardTile, "title") != null){
						tileName = ((CharSequence) XposedHelpers.getObjectField(dashboardTile, "title")).toString();
					}
					tileNames.add(tileName);
					tileCategoryNames.add(categoryName);
				}
			}

			List<Object> categories = (List<Object>) param.args[1];

			// Add new category if required
			for (int i = 0; i < tilesToAdd.length; i++){
				// Exact string match; the new name is recorded at once, so two entries naming the
				// same missing category create only one.
				if (!categoryNames.contains(tilesToAdd[i].category)){
					Object dashboardCategory = DashboardCategory.newInstance();
					XposedHelpers.setObjectField(dashboardCategory, "title", tilesToAdd[i].category);
					categoryNames.add(tilesToAdd[i].category);
					// categories is the same list the loops below walk, so a new category also
					// receives its tiles in the add pass.
					categories.add(dashboardCategory);
				}
			}

			// An edit entry's category is overwritten with the category of the first tile whose
			// title matches exactly, e.g. a tile "Wi-Fi" found under "Wireless & networks";
			// entries with no match keep their stored category. This mutates the shared array.
			for (int i = 0; i < tilesToEdit.length; i++){
				if (tileNames.contains(tilesToEdit[i].title)){
					tilesToEdit[i].category = tileCategoryNames.get(tileNames.indexOf(tilesToEdit[i].title));
				}
			}

			for (Object dashboardCategory : (List<?>) param.args[1]){
				// Add tile
				for (int i = 0; i < tilesToAdd.length; i++){
					if ((Integer) XposedHelpers.getObjectField(dashboardCategory, "titleRes") != 0){
						categoryName = c.getResources().getString((Integer) XposedHelpers.getObjectField(dashboardCategory, "titleRes"));
					}
					else if (XposedHelpers.getObjectField(dashboardCategory, "title") != null){
						categoryName = ((CharSequence) XposedHelpers.getObjectField(dashboardCategory, "title")).toString();
					}
					// The prebuilt tile is added to each category whose name matches ignoring
					// case.
					if (categoryName.equalsIgnoreCase(tilesToAdd[i].category))
						XposedHelpers.callMethod(dashboardCategory, "addTile", tiles[i]);
				}

				// Edit tile
				for (int i = 0; i < tilesToEdit.length; i++){
					if ((Integer) XposedHelpers.getObjectField(dashboardCategory, "titleRes") != 0){
						categoryName = c.getResources().getString((Integer) XposedHelpers.getObjectField(dashboardCategory, "titleRes"));
					}
					else if (XposedHelpers.getObjectField(dashboardCategory, "title") != null){
						categoryName = ((CharSequence) XposedHelpers.getObjectField(dashboardCategory, "title")).toString();
					}
					if (categoryName.equalsIgnoreCase(tilesToEdit[i].category)){
						// getTilesCount is re-read on each pass of the loop.
						for (int j = 0; j < (Integer) XposedHelpers.callMethod(dashboardCategory, "getTilesCount"); j++){
							Object dashboardTile = XposedHelpers.callMethod(dashboardCategory, "getTile", j);
							if ((Integer) XposedHelpers.getObjectField(dashboardTile, "titleRes") != 0){
								tileName = c.getResources().getString((Integer) XposedHelpers.getObjectField(dashboardTile, "titleRes"));
							}
							else if (XposedHelpers.getObjectField(dashboardTile, "title") != null){
								tileName = ((CharSequence) XposedHelpers.getObjectField(dashboardTile, "title")).toString();
							}
							if (tilesToEdit[i].title.equalsIgnoreCase(tileName)){
								System.out.println("Tile to edit: " + tileName);
								System.out.println("Fragment: " + tilesToEdit[i].fragment);
								// A fragment takes precedence: the intent is cleared and the
								// fragment set. Otherwise, with a package, the fragment is cleared
								// and the package's launch intent is set. With neither, the tile
								// keeps its target.
								if (Utils.notEmpty(tilesToEdit[i].fragment)){
									XposedHelpers.setObjectField(dashboardTile, "intent", null);
									XposedHelpers.setObjectField(dashboardTile, "fragment", tilesToEdit[i].fragment);
								}
								else if (Utils.notEmpty(tilesToEdit[i].intentPkg)){
									XposedHelpers.setObjectField(dashboardTile, "fragment", null);
									XposedHelpers.setObjectField(dashboardTile, "intent", pm.getLaunchIntentForPackage(tilesToEdit[i].intentPkg));
								}
							}
						}
					}
				}
			}

			// Removal matches titles exactly, including case.
			List<String> tilesToRemoveList = Arrays.asList(tilesToRemove);
			// Remove tile
			for (Object dashboardCategory : (List<?>) param.args[1]){
				// The count is re-read on each pass; after removeTile(i), i-- rechecks the tile
				// that shifted into slot i. Example: with A, B, C, removing B at 1 sets i to 0,
				// then 1 checks C.
				for (int i = 0; i < (Integer) XposedHelpers.callMethod(dashboardCategory, "getTilesCount"); i++){
					Object tile = XposedHelpers.callMethod(dashboardCategory, "getTile", i);
					// Reset per tile, so an untitled tile gets "" here rather than the previous
					// tile's name.
					String dashboardTileTitle = "";
					if ((Integer) XposedHelpers.getObjectField(tile, "titleRes") != 0){
						dashboardTileTitle = c.getResources().getString((Integer) XposedHelpers.getObjectField(tile, "titleRes"));
					}
					else if (XposedHelpers.getObjectField(tile, "title") != null){
						dashboardTileTitle = ((CharSequence) XposedHelpers.getObjectField(tile, "title")).toString();
					}
					if (tilesToRemoveList.contains(dashboardTileTitle)){
						XposedHelpers.callMethod(dashboardCategory, "removeTile", i);
						i--;
					}
				}
			}
		}
	};

	/**
	 * The tile is built with DashboardTile's no-argument constructor and given a title. The intent
	 * is set only for a non-empty package and the fragment only when non-empty; both may be set.
	 * DashboardTile must already be resolved.
	 */
	public Object createTile(String title, String intentPkg, String fragment, PackageManager pm){
		Object tile = XposedHelpers.newInstance(DashboardTile);
		XposedHelpers.setObjectField(tile, "title", title);
		if (Utils.notEmpty(intentPkg)){
			XposedHelpers.setObjectField(tile, "intent", pm.getLaunchIntentForPackage(intentPkg));
		}
		if (Utils.notEmpty(fragment)){
			XposedHelpers.setObjectField(tile, "fragment", fragment);
		}
		return tile;
	}


}
