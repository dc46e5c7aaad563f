package com.calvavik.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvavik.pro.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's saved data, kept in the preferences named by R.string.PREFS.
 */
public class Utils {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
	}

	/** True until setFirstUse(context, false) is called. */
	public static boolean getFirstUse(Context context) {
		return getPrefs(context).getBoolean("first-use", true);
	}

	public static void setFirstUse(Context context, boolean firstUse) {
		getPrefs(context).edit().putBoolean("first-use", firstUse).commit();
	}

	public static void setMoreAppsData(Context context, JSONArray apps) {
		getPrefs(context).edit().putString("more-apps", apps.toString()).commit();
	}

	/** The more-apps list the launch stored; empty before any. */
	public static JSONArray getMoreAppsData(Context context) throws JSONException {
		return new JSONArray(getPrefs(context).getString("more-apps", "[]"));
	}
}
