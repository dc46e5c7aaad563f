/*
 * Shows the stored more-apps list through the same adapter as the main menu, with no menu rows
 * before it.
 */
package com.calvavik.pro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.calvavik.pro.adapter.SettingsAdapter;

/**
 * The more-apps screen: the apps that the launch stored, each with its icon; a tap opens the app's
 * page.
 */
public class MoreAppsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps_layout);
		// No settings rows, so the app rows start at the top, the heading on the first.
		ListView moreApps = (ListView) findViewById(R.id.moreAppsList);
		// An empty attribute list yields an empty typed array, matching the empty row names.
		moreApps.setAdapter(new SettingsAdapter(this, new String[0], obtainStyledAttributes(new int[0]), true));
	}
}
