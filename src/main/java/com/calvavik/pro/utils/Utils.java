/*
 * Reads and writes the app's lasting state (first use, the more-apps list, the saved frame data
 * and the unlocked rate types) as keyed values in one private preferences file. Every setter
 * commits at once, so the value is stored before it returns.
 */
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

	/**
	 * Private mode keeps the file to this app.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
	}

	/** True until setFirstUse(context, false) is called. */
	public static boolean getFirstUse(Context context) {
		return getPrefs(context).getBoolean("first-use", true);
	}

	public static void setFirstUse(Context context, boolean firstUse) {
		// commit writes synchronously, so a reader right after sees the new value.
		getPrefs(context).edit().putBoolean("first-use", firstUse).commit();
	}

	public static void setMoreAppsData(Context context, JSONArray apps) {
		getPrefs(context).edit().putString("more-apps", apps.toString()).commit();
	}

	/** The more-apps list the launch stored; empty before any. */
	public static JSONArray getMoreAppsData(Context context) throws JSONException {
		// "[]" stands in when nothing is stored, so this parses to an empty array.
		return new JSONArray(getPrefs(context).getString("more-apps", "[]"));
	}

	/** The frame's data that the borders screen saved, as JSON; "" when nothing is saved. */
	public static String getDatas(Context context) {
		return getPrefs(context).getString("datas", "");
	}

	public static void setDatas(Context context, String datas) {
		getPrefs(context).edit().putString("datas", datas).commit();
	}

	/** The width stored for the edited frame, or -1 when none is stored. */
	public static int getFrameWidth(Context context) {
		return getPrefs(context).getInt("frame-width", -1);
	}

	/** Whether the frames of that rate type were unlocked; kept across launches. */
	public static boolean isUnlocked(Context context, int rateType) {
		// One key per rate type, so unlocking one type leaves the others locked.
		return getPrefs(context).getBoolean("unlocked-" + rateType, false);
	}

	public static void setUnlocked(Context context, int rateType) {
		// Only ever stores true; nothing here locks a type again.
		getPrefs(context).edit().putBoolean("unlocked-" + rateType, true).commit();
	}
}
