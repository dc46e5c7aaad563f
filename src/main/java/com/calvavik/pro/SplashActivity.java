/*
 * On launch, a background task copies an ffmpeg binary chosen for the device's CPU ABI, plus a
 * font, from the app's assets into the app's data directory. It then downloads a plist of other
 * apps, filters it and stores it as JSON. The task's integer result decides what the main thread
 * does next: 0 waits two seconds and opens the main screen, 1 shows an out-of-space dialog, and 2
 * means app data was wiped after a missing asset, so the task runs again. The dataCleared flag
 * persists across runs and limits that retry to one. Analytics sessions are opened in onStart and
 * closed in onStop.
 */
package com.calvavik.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvavik.pro.plistparser.Array;
import com.calvavik.pro.plistparser.Dict;
import com.calvavik.pro.plistparser.PList;
import com.calvavik.pro.plistparser.PListObjectType;
import com.calvavik.pro.plistparser.PListXMLHandler;
import com.calvavik.pro.plistparser.PListXMLParser;
import com.calvavik.pro.utils.Constants;
import com.calvavik.pro.utils.FileMover;
import com.calvavik.pro.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	Handler handler = new Handler();
	/**
	 * Set before the first wipe, so a second FileNotFoundException makes the task return 1 instead
	 * of retrying forever.
	 */
	private boolean dataCleared = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		new Splash().execute();
	}

	/**
	 * Picks the plist for Constants.STORE; any value other than 0 or 1 leaves the string empty and
	 * stores nothing. Only entries whose "menu" is boolean true are kept, each copied as name,
	 * url, icon and subtitle.
	 */
	private void readMoreApps() {
		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		String more_apps_plist = "";
		Array apps_array;
		JSONArray apps = new JSONArray();
		if (Constants.STORE == 0)
			more_apps_plist = readFile("http://apps.example/config/MoreAppsList_Android.plist");
		else if (Constants.STORE == 1)
			more_apps_plist = readFile("http://apps.example/config/MoreAppsList_Amazon.plist");
		// Because setMoreAppsData runs after the catch, a parse failure part way through still
		// stores the apps gathered before it.
		if (!more_apps_plist.equals("")) {
			try {
				parser.parse(more_apps_plist);
				PList actualPList = handler.getPlist();
				apps_array = ((Dict) actualPList.getRootElement())
						.getConfigurationArray("apps");
				for (int i = 0; i < apps_array.size(); i++) {
					if (((Dict) apps_array.get(i))
							.getConfigurationObject("menu").getType() == PListObjectType.TRUE) {
						JSONObject app = new JSONObject();
						app.put("name", ((Dict) apps_array.get(i))
								.getConfiguration("name").getValue());
						app.put("url", ((Dict) apps_array.get(i))
								.getConfiguration("url").getValue());
						app.put("icon", ((Dict) apps_array.get(i))
								.getConfiguration("icon").getValue());
						app.put("subtitle", ((Dict) apps_array.get(i))
								.getConfiguration("subtitle").getValue());
						apps.put(app);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Utils.setMoreAppsData(getBaseContext(), apps);
		}
	}

	/**
	 * Concatenates lines without separators, so line breaks are dropped. On any failure it returns
	 * whatever was read so far, which may be empty.
	 */
	private String readFile(String url_path) {
		String more_apps_plist = "";
		BufferedReader in = null;
		try {

			URL url = new URL(url_path);
			in = new BufferedReader(new InputStreamReader(
					url.openStream()));

			String inputLine;
			while ((inputLine = in.readLine()) != null)

				more_apps_plist += inputLine;

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return more_apps_plist;
	}

	/**
	 * Deletes every entry in the parent of the cache directory except "lib".
	 */
	public void clearApplicationData() {
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Works depth-first: children are removed before their directory, and it stops at the first
	 * child that fails to delete. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it

		return dir.delete();
	}

	private class Splash extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			String cpu = Build.CPU_ABI;
			// Any ABI outside these three falls back to the armeabi-v7a asset folder.
			if (cpu.equals("armeabi-v7a") || cpu.equals("armeabi-v7a-neon")
					|| cpu.equals("x86")) {

			} else {
				cpu = "armeabi-v7a";
			}

			// The target drops everything up to the first slash. For example, "x86/ffmpeg" becomes
			// "/data/data/com.calvavik.pro/ffmpeg". The font name has no slash, so indexOf gives
			// -1, the substring starts at 0, and the whole name is kept.
			String[] files_to_open = {
					Build.CPU_ABI.equals("armeabi-v7a") ? Build.CPU_ABI
							+ "/ffmpeg" : cpu + "/ffmpeg", "Cicle Fina.ttf" };
			try {
				for (int i = 0; i < files_to_open.length; i++) {
					Log.d("cpu", files_to_open[i]);
					InputStream inputStream = getAssets()
							.open(files_to_open[i]);
					Log.d("file",
							"/data/data/com.calvavik.pro/"
									+ files_to_open[i].substring(files_to_open[i]
											.indexOf("/") + 1));
					FileMover fm = new FileMover(
							inputStream,
							"/data/data/com.calvavik.pro/"
									+ files_to_open[i].substring(files_to_open[i]
											.indexOf("/") + 1));
					fm.moveIt();

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// after clearing the data the task runs once more; a second failure shows the error
				if (dataCleared)
					return 1;
				dataCleared = true;
				clearApplicationData();
				return 2;
			} catch (IOException e) {
				e.printStackTrace();
				return 1;
			}
			// Runs only after both files were copied.
			readMoreApps();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (Utils.getFirstUse(getBaseContext())) {
							try {
								// Main is stacked under Help, so leaving Help lands on Main. If
								// this throws, only Main is opened. The first-use flag is cleared
								// either way.
								startActivities(new Intent[] {
										new Intent(getBaseContext(),
												MainActivity.class),
										new Intent(getBaseContext(),
												HelpActivity.class) });
							} catch (Throwable e) {
								e.printStackTrace();
								startActivity(new Intent(getBaseContext(),
										MainActivity.class));
							}
							Utils.setFirstUse(getApplicationContext(), false);
							finish();
						} else {
							startActivity(new Intent(getBaseContext(),
									MainActivity.class));
							finish();
						}
					}
				}, 2000);
			} else if (result == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SplashActivity.this);
				builder.setTitle("ERROR!")
						.setMessage(
								"You don't have enough free space on your device!")
						.setCancelable(true)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										SplashActivity.this.finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Result 2 starts a fresh task, because an AsyncTask instance can execute only
				// once.
				new Splash().execute();
			}
			super.onPostExecute(result);
		}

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
