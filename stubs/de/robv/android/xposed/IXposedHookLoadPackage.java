// Stand-in for the Xposed framework's API (de.robv.android.xposed:api is not served by Maven Central).
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
	void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
