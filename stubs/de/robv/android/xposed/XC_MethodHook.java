// Stand-in for the Xposed framework's API (de.robv.android.xposed:api is not served by Maven Central).
package de.robv.android.xposed;

public abstract class XC_MethodHook {
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

	protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

	public static class MethodHookParam {
		public Object thisObject;
		public Object[] args;
	}
}
