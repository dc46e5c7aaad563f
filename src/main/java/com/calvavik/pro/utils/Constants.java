/*
 * Keeps values that depend on the store the build is made for.
 */
package com.calvavik.pro.utils;

public class Constants {
	/** The store this build is for: 0 for the Play store, 1 for Amazon. */
	public static final int STORE = 0;
	/** Store address prefixes, indexed by STORE; the app's package name follows. */
	public static final String[] store_url = { "market://details?id=", "amzn://apps/android?p=" };
}
