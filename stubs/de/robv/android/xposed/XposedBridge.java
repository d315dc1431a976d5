// Stand-in for the Xposed framework's API (de.robv.android.xposed:api is not served by Maven Central):
// the framework's log, written to logcat.
package de.robv.android.xposed;

import android.util.Log;

public class XposedBridge {
	public static void log(String text) {
		Log.i("Xposed", text);
	}

	public static void log(Throwable t) {
		Log.e("Xposed", Log.getStackTraceString(t));
	}
}
