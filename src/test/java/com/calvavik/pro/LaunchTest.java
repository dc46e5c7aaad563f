/*
 * Tests the launch path through AppStart.launch. A first start installs an executable ffmpeg and a
 * font into the app's data directory, stores the more-apps list fetched from the feed server, and
 * shows the tutorial only that once. Other tests break one input, the proxy port or the CPU ABI,
 * and check what the app keeps or shows.
 */
package com.calvavik.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Build;

import com.calvavik.pro.utils.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void standIns() throws Exception {
		// Every test needs the servers running before the app starts.
		AppStart.standIns();
	}

	private static List<Class<?>> screens(List<Activity> started) {
		List<Class<?>> types = new ArrayList<Class<?>>();
		for (Activity activity : started) {
			types.add(activity.getClass());
		}
		return types;
	}

	@Test
	public void firstLaunchInstallsStoresAppsAndShowsTheTutorialOnce() throws Exception {
		File ffmpeg = new File("/data/data/com.calvavik.pro/ffmpeg");
		// Deleting ffmpeg forces the install, and the installed file is then run with -version to
		// show that it executes.
		ffmpeg.delete();
		assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class, HelpActivity.class), screens(AppStart.launch()));
		assertTrue(ffmpeg.canExecute());
		assertEquals(0, new ProcessBuilder(ffmpeg.getPath(), "-version").start().waitFor());
		assertTrue(new File("/data/data/com.calvavik.pro/Cicle Fina.ttf").length() > 0);
		JSONArray apps = Utils.getMoreAppsData(app);
		assertEquals(2, apps.length());
		assertEquals("Snap Grid", apps.getJSONObject(0).getString("name"));
		assertEquals("Loop Maker", apps.getJSONObject(1).getString("name"));
		assertEquals("http://apps.example/config/icons/loopmaker.png", apps.getJSONObject(1).getString("icon"));

		// The second launch in the same test skips HelpActivity.
		assertEquals(Arrays.asList(SplashActivity.class, MainActivity.class), screens(AppStart.launch()));
	}

	@Test
	public void aMissingFeedLeavesTheStoredList() throws Exception {
		JSONArray stored = new JSONArray("[{\"name\":\"Kept\"}]");
		Utils.setMoreAppsData(app, stored);
		String feedPort = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket yields a port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Java's HTTP connections use this proxy port, so the app's fetch of the feed fails.
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			AppStart.launch();
		} finally {
			// Put back in finally so later tests reach the feed again.
			System.setProperty("http.proxyPort", feedPort);
		}
		assertEquals(stored.toString(), Utils.getMoreAppsData(app).toString());
	}

	@Test
	public void noFfmpegForThisCpuEndsInTheErrorDialog() throws Exception {
		String abi = Build.CPU_ABI;
		// Setting Build.CPU_ABI to x86 by reflection gives the splash a CPU with no ffmpeg;
		// finally restores the real value.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			UserSteps.until(() -> ShadowDialog.getLatestDialog() != null);
			UserSteps.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(splash.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		}
	}
}
