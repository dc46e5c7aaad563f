/*
 * Passes messages on to Android's debug-level log under the given tag.
 */
package com.calvavik.pro.utils;

import android.util.Log;

/** The app's debug log. */
public class LogService {

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
