/*
 * Builds a settings list from string and icon array resources and maps each tapped row to an
 * action. The actions open three social pages or the store page, start a support email, open the
 * more-apps or help screen, or share a link. Outside intents are launched with the fragment's
 * startActivity, and no result is expected.
 */
package com.calvavik.pro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvavik.pro.HelpActivity;
import com.calvavik.pro.MoreAppsActivity;
import com.calvavik.pro.R;
import com.calvavik.pro.adapter.SettingsAdapter;
import com.calvavik.pro.utils.Constants;

public class SettingsFragment extends Fragment {
	private ListView settings;

	/**
	 * The TypedArray is handed to the adapter instead of being recycled here, which is why the
	 * Recycle lint check is suppressed.
	 */
	@SuppressLint("Recycle")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		settings = (ListView) view.findViewById(R.id.settings);
		settings.setAdapter(new SettingsAdapter(getActivity().getBaseContext(), getResources().getStringArray(R.array.settings),
				getResources().obtainTypedArray(R.array.settings_icons), false));
			return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Actions are keyed only by row position, so reordering the settings array means
				// reordering these cases; positions past 7 do nothing.
				switch (position) {
				case 0:
					String facebook = "https://www.facebook.com/SampleAppsStudio";
					Intent iFacebook = new Intent(Intent.ACTION_VIEW);
					iFacebook.setData(Uri.parse(facebook));
					startActivity(iFacebook);
					break;
				case 1:
					String twitter = "https://twitter.com/SampleAppsStudio";
					Intent iTwitter = new Intent(Intent.ACTION_VIEW);
					iTwitter.setData(Uri.parse(twitter));
					startActivity(iTwitter);
					break;
				case 2:
					String instagram = "https://instagram.com/sampleappsstudio";
					Intent iInstagram = new Intent(Intent.ACTION_VIEW);
					iInstagram.setData(Uri.parse(instagram));
					startActivity(iInstagram);
					break;

				case 3:
					try {
						// The store address is the prefix at Constants.store_url[Constants.STORE]
						// followed by the package name, and the share case below builds it the
						// same way.
						String rate = new StringBuilder(Constants.store_url[Constants.STORE]).append(getActivity().getPackageName()).toString();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(rate));
						startActivity(i);
					} catch (Throwable ignored) {
						Toast.makeText(getActivity().getBaseContext(), "No activity was find to handle this event!",Toast.LENGTH_LONG).show();
					}
					break;
				case 4:
					PackageInfo pinfo = null;
					try {
						// Flags 0 requests only basic package info, and versionName is read from
						// it for the email body.
						pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					Intent intentEmail = new Intent(Intent.ACTION_SEND);
					intentEmail.setType("plain/text");
					intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Calvavik Support");
					// EXTRA_EMAIL takes an array of recipients. The body lists the app name,
					// version, device model and manufacturer, and the Android release.
					intentEmail.putExtra(Intent.EXTRA_EMAIL,new String[] { "support@sampleapps.example" });
					intentEmail.putExtra(Intent.EXTRA_TEXT,
							"App Name: "+ getResources().getString(R.string.app_name) +
							"\nApp Version: "+ pinfo.versionName +
							"\nDevice Model: "+ Build.MODEL + " "+ Build.MANUFACTURER + 
							"\nOS Version: Android "+ Build.VERSION.RELEASE);
					startActivity(Intent.createChooser(intentEmail,"Select application."));
					break;
				case 5:
					startActivity(new Intent(getActivity().getBaseContext(), MoreAppsActivity.class));
					break;
				case 6:
					Intent intentShare = new Intent(Intent.ACTION_SEND);
					intentShare.setType("text/html");
					String rate = new StringBuilder(Constants.store_url[Constants.STORE]).append(getActivity().getPackageName()).toString();
					intentShare.putExtra(Intent.EXTRA_SUBJECT,
							"Check out Calvavik app");
					intentShare.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml(new StringBuilder().append("Check out  <a href=\"").append(rate)
									.append("\"> Calvavik </a>").append("app, it's great for making video and photo collages!").toString()));
					startActivity(Intent.createChooser(intentShare,"Select application."));
					break;
				case 7:
					startActivity(new Intent(getActivity().getBaseContext(),HelpActivity.class));
					break;
				}
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
}
