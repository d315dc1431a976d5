/*
 * Tells whether a string has at least one character, treating null as empty.
 */
package com.brireria.settingseditor;

public class Utils {
	public static boolean notEmpty(String s){
		return s != null && !s.equals("");
	}
}
