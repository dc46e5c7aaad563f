package com.calvavik.pro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvavik.pro.adapter.SettingsAdapter;

/**
 * The main screen: the menu list, the content area where the chosen screen shows, and the audio
 * cutter's place over it.
 */
public class MainActivity extends FragmentActivity {

	private ListView menu;

	/**
	 * The typed array is handed to the adapter, which recycles it.
	 */
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		menu = (ListView) findViewById(R.id.left_drawer);
		menu.setAdapter(new SettingsAdapter(this, getResources().getStringArray(R.array.menus),
				getResources().obtainTypedArray(R.array.menu_icons), false));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
