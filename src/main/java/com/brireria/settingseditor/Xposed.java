/*
 * Module entry point that acts only when the Settings package loads. It reads the three
 * configuration files, turns missing or unreadable data into empty arrays, and passes them to
 * DashboardHook, which installs the hooks.
 */
package com.brireria.settingseditor;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

public class Xposed implements IXposedHookLoadPackage {

	@Override
	public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		if (lpparam.packageName.equals("com.android.settings")){
			XposedBridge.log("IOManager.FILEPATH: " + IOManager.FILEPATH);

			DashboardTileData[] tilesToAdd = null;
			DashboardTileData[] tilesToEdit = null;
			String[] tilesToRemove = null;

			// On a missing file or a read error, readObject returns a plain Object; the cast then
			// throws ClassCastException, which is ignored, leaving null.
			try {
				tilesToAdd = (DashboardTileData[]) IOManager.readObject(IOManager.FILEPATH, IOManager.TILES_TO_ADD);
			} catch (ClassCastException e){}
			try {
				tilesToEdit = (DashboardTileData[]) IOManager.readObject(IOManager.FILEPATH, IOManager.TILES_TO_EDIT);
			} catch (ClassCastException e){}
			try {
				tilesToRemove = (String[]) IOManager.readObject(IOManager.FILEPATH, IOManager.TILES_TO_REMOVE);
			} catch (ClassCastException e){}

			// Empty arrays let DashboardHook loop over length without null checks.
			if (tilesToAdd == null)
				tilesToAdd = new DashboardTileData[0];
			if (tilesToEdit == null)
				tilesToEdit = new DashboardTileData[0];
			if (tilesToRemove == null)
				tilesToRemove = new String[0];

			XposedBridge.log("Tiles to add:");
			for (DashboardTileData d : tilesToAdd){
				XposedBridge.log(d.toString());
			}

			DashboardHook dashboardHook = new DashboardHook(tilesToAdd, tilesToEdit, tilesToRemove);
			dashboardHook.handleLoadPackage(lpparam);
		}
	}
}
