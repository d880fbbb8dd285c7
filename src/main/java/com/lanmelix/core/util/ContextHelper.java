/*
 * Wraps an Android Context. The constructor keeps a ContextWrapper around the application context.
 * It also gets an ActivityManager by reflectively invoking, on the given context, a one-String
 * method; the class name, method name and argument are all decoded strings. The getters return
 * these two objects, and the PackageManager comes from the wrapper.
 */
package com.lanmelix.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public final class ContextHelper implements IContext {
	private ContextWrapper wrapper;
	private ActivityManager activityManager;
	
	public ContextHelper(Context context) {
		try {			
			wrapper = new ContextWrapper(context.getApplicationContext());
			String service = decodeText("").intern();
			Object manager;
			try {
				manager = Class.forName(decodeText("").intern())
						.getMethod(decodeText("").intern(), String.class).invoke(context, service);
			} catch (Throwable e) {
				// Report the underlying failure of the reflective call
				Throwable cause = e.getCause();
				// Reflection wraps errors from the invoked method in InvocationTargetException, so
				// the cause is rethrown when present.
				if (cause != null)
					throw cause;
				throw e;
			}
			// A ClassCastException here means the reflective call returned something other than an
			// ActivityManager.
			activityManager = (ActivityManager) manager;
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	@Override
	public final ActivityManager getActivityManager() {
		return activityManager;
	}
	
	@Override
	public final ContextWrapper getContext() {
		return wrapper;
	}

	@Override
	public final PackageManager getPackageManager() {
		return wrapper.getPackageManager();
	}
	
	// The first character is the seed used to decode the rest
	private static String decodeText(String textStr) {
		char[] txt = textStr.toCharArray();
		char init = txt[0];
		char[] fin = new char[txt.length - 1];	
		for (int i = 1; i < txt.length; i++)
			fin[i - 1] = (char) ((txt[i] ^ i * init) ^ key);
		return new String(fin);
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	private static long key = Long.valueOf("2562824883379153246").longValue();
}
