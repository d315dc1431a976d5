// Stand-in for the Xposed framework's API (de.robv.android.xposed:api is not served by Maven Central),
// done by reflection. A method hooked through findAndHookMethod runs its callbacks around the real
// method when the host calls it through callMethod, as the framework runs them around every call.
package de.robv.android.xposed;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XposedHelpers {
	private static final Map<Method, List<XC_MethodHook>> hooks = new HashMap<>();

	public static Class<?> findClass(String className, ClassLoader classLoader) {
		try {
			return Class.forName(className, false, classLoader);
		} catch (ClassNotFoundException e) {
			// Throws NoClassDefFoundError here, whereas the Xposed API throws its own
			// XposedHelpers.ClassNotFoundError.
			throw new NoClassDefFoundError(className);
		}
	}

	/**
	 * Only records the callback and returns nothing, whereas the Xposed API returns an
	 * XC_MethodHook.Unhook that can remove the hook.
	 */
	public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
		Class<?>[] types = new Class<?>[parameterTypesAndCallback.length - 1];
		for (int i = 0; i < types.length; i++) {
			Object type = parameterTypesAndCallback[i];
			types[i] = type instanceof String ? findClass((String) type, clazz.getClassLoader()) : (Class<?>) type;
		}
		try {
			Method method = clazz.getDeclaredMethod(methodName, types);
			hooks.computeIfAbsent(method, m -> new ArrayList<>()).add((XC_MethodHook) parameterTypesAndCallback[types.length]);
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
		}
	}

	public static Object getObjectField(Object obj, String fieldName) {
		try {
			return findField(obj.getClass(), fieldName).get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	public static void setObjectField(Object obj, String fieldName, Object value) {
		try {
			findField(obj.getClass(), fieldName).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	private static Field findField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldError(clazz.getName() + "#" + fieldName);
	}

	public static Object callMethod(Object obj, String methodName, Object... args) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(methodName) && matches(method.getParameterTypes(), args)) {
					method.setAccessible(true);
					return invoke(method, obj, args);
				}
			}
		}
		throw new NoSuchMethodError(obj.getClass().getName() + "#" + methodName);
	}

	public static Object newInstance(Class<?> clazz, Object... args) {
		for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
			if (matches(constructor.getParameterTypes(), args)) {
				try {
					constructor.setAccessible(true);
					return constructor.newInstance(args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new NoSuchMethodError(clazz.getName() + "#<init>");
	}

	// Boxed arguments match primitive parameters; null matches any other.
	private static boolean matches(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static Object invoke(Method method, Object obj, Object[] args) {
		XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
		param.thisObject = obj;
		param.args = args;
		List<XC_MethodHook> callbacks = hooks.getOrDefault(method, new ArrayList<>());
		// An exception from a callback ends the call here, wrapped in IllegalStateException,
		// whereas the Xposed framework logs a callback's exception and goes on with the call.
		try {
			for (XC_MethodHook callback : callbacks)
				callback.beforeHookedMethod(param);
			Object result = method.invoke(obj, param.args);
			for (XC_MethodHook callback : callbacks)
				callback.afterHookedMethod(param);
			return result;
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
	}
}
