/*
 * Serializable record of one dashboard tile's settings (title, package to launch, fragment, icon
 * path, category), written to files and read back by the Settings hook.
 */
package com.brireria.settingseditor;

import java.io.Serializable;

public class DashboardTileData implements Serializable{
	public String title;
	public String intentPkg;
	public String fragment;
	public String iconPath;
	public String category;
	public DashboardTileData(String title, String intentPkg, String fragment, String iconPath, String category) {
		this.title = title;
		this.intentPkg = intentPkg;
		this.fragment = fragment;
		this.iconPath = iconPath;
		this.category = category;
	}
	/**
	 * Leaves category null; for edit entries DashboardHook fills it from the live dashboard when
	 * the title matches.
	 */
	public DashboardTileData(String title, String intentPkg, String fragment, String iconPath) {
		this.title = title;
		this.intentPkg = intentPkg;
		this.fragment = fragment;
		this.iconPath = iconPath;
	}

	public String toString(){
		return "Title: " + title + " Intent Package: " + intentPkg + " Fragment: " + fragment + " Icon Path: " + iconPath + " Category: " + category;
	}

}
