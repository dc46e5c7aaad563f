/*
 * Feeds a settings list made of the fixed settings rows followed, when showGetInsta is set, by one
 * row per entry in the more-apps JSON array. The constructor copies the icon resource ids out of
 * the TypedArray and recycles it. Only in that mode does it load the app list and the image
 * manager. getView compares the position with settings.length to choose between a plain setting
 * row and an app row. An app row shows the app's name and icon and opens its url when tapped.
 */
package com.calvavik.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calvavik.pro.R;
import com.calvavik.pro.utils.BitmapManagerMoreApps;
import com.calvavik.pro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String[] settings;
	private int[] icons;
	private boolean showGetInsta;
	private JSONArray moreApps;
	private BitmapManagerMoreApps manager;
	
	public SettingsAdapter(Context context, String[] settings, TypedArray icons, boolean showGetInsta) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.settings = settings;
		// The ids are copied before recycle() because a recycled TypedArray can no longer be read,
		// and a missing entry becomes 0.
		this.icons = new int[icons.length()];
		for(int i = 0; i < icons.length(); i++) {
			this.icons[i] = icons.getResourceId(i, 0);
		}
		icons.recycle();
		this.context = context;
		this.showGetInsta = showGetInsta;
		if(this.showGetInsta) {
			try {
				// If the data fails to parse, moreApps stays null and getCount adds no app rows.
				moreApps = Utils.getMoreAppsData(context);
				manager = new BitmapManagerMoreApps(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(showGetInsta) {
			// For example, 5 settings and 3 apps give 8 rows, and positions 5 to 7 are the app
			// rows.
			count = settings.length +  ((moreApps != null) ? moreApps.length() : 0);
		} else {
			count = settings.length;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return this.settings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(position < this.settings.length) {
			v = inflater.inflate(R.layout.setting_item, parent, false);
			
			TextView settingText = (TextView)v.findViewById(R.id.textSetting);
			ImageView icon       = (ImageView)v.findViewById(R.id.imageSetting);

			icon.setImageResource(icons[position]);
			settingText.setText(settings[position]);
			
		} else {
			v = inflater.inflate(R.layout.get_insta_layout, parent, false);
			
			// Only the first app row, where position equals settings.length, shows the apps_text
			// header, so the block of app rows carries one heading.
			if(position != settings.length) {
				View appText = v.findViewById(R.id.apps_text);
				appText.setVisibility(View.GONE);
			} else {
				View appText = v.findViewById(R.id.apps_text);
				appText.setVisibility(View.VISIBLE);
			}
			
	        try {
	        	// The index is relative to the app list, so with 5 settings, position 5 reads app
	        	// 0.
	        	final JSONObject app = moreApps.getJSONObject(position - settings.length);
		        LinearLayout getInstaLikes = (LinearLayout) v.findViewById(R.id.get_insta_layout);
	        	TextView settingText = (TextView)v.findViewById(R.id.textSetting);
	            ImageView icon       = (ImageView)v.findViewById(R.id.imageSetting);
	            
	            settingText.setText(app.getString("name"));
	            icon.setTag(app.getString("icon"));
	            // The icon URL is set as the view's tag and is also passed to
	            // BitmapManagerMoreApps, which is asked for a 150 by 150 image.
	            manager.displayImage(app.getString("icon"), icon, 150, 150);
	            
	            getInstaLikes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Throwable is caught so that a bad url, or no activity able to handle the
						// VIEW intent, shows a toast instead of crashing. The Flurry event is
						// named after the app.
						try {
							String url = app.getString("url");
							Intent iApp = new Intent(Intent.ACTION_VIEW);
							iApp.setData(Uri.parse(url ));
							FlurryAgent.logEvent(app.getString("name") + " BUTTON CLICK");
							context.startActivity(iApp);
						}catch(Throwable e) {
							e.printStackTrace();
							Toast.makeText(context, "No activity was find to handle this event!", Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}			
		}
		
		return v;
	}
}
