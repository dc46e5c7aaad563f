/*
 * Runs the app's start under Robolectric from a JUnit test. standIns starts FeedServer and
 * VineApiServer, skipping each one whose system property is already set. launch resolves the
 * launcher activity through the package manager, builds it, then keeps idling the main looper and
 * building every activity the app starts, until the first screen finishes or 30 seconds pass.
 * start() launches twice and prints each screen with its visible texts, which describe gathers by
 * walking the view tree.
 */
package com.calvavik.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FeedServer;
import standin.VineApiServer;

/**
 * The app's start on this machine, where Robolectric is the phone: starts the stand-in servers of
 * stubs/ and points the app at them, launches the activity of the manifest's launcher intent, runs
 * the main looper and starts each activity that the app starts in turn, printing each screen
 * reached. The README's start command runs it; the tests launch the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		standIns();
		// The second launch runs in the same test, so it sees whatever state the first launch left
		// behind.
		for (int launch = 1; launch <= 2; launch++) {
			System.out.println("Launch " + launch + ":");
			for (Activity screen : launch()) {
				System.out.println("  " + describe(screen));
			}
		}
	}

	/** The one account that the Vine stand-in signs in. */
	public static final String VINE_USER = "demo@example.com", VINE_PASSWORD = "vine-demo";

	/** Starts the stand-in servers, once for the JVM. */
	public static void standIns() throws IOException {
		// Each server starts only while its property is unset.
		if (System.getProperty("http.proxyPort") == null) {
			FeedServer.start(new File("stubs/feed"));
		}
		if (System.getProperty("vine.api") == null) {
			VineApiServer.start(VINE_USER, VINE_PASSWORD);
		}
	}

	/** Launches the app and returns the screens started, the launcher first. */
	public static List<Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The launcher is resolved from the manifest; resolveActivity gives null when nothing
		// matches, which fails here with a NullPointerException.
		ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(launcher.packageName, launcher.name);
		List<Activity> screens = new ArrayList<Activity>();
		screens.add(start(intent));
		// A 30-second wall-clock deadline; the loop also ends as soon as the first screen is
		// finishing, e.g. a splash that hands over and closes.
		long end = System.currentTimeMillis() + 30000;
		while (!screens.get(0).isFinishing() && System.currentTimeMillis() < end) {
			// The short real sleep lets background threads progress, while idleFor moves the
			// looper's clock on by 100 ms so delayed posts fire.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The shadow hands the started intents back newest first. Other apps' screens are not
			// on this phone.
			List<Intent> started = new ArrayList<Intent>();
			// Drains every intent started since the last pass; inserting each at index 0 turns the
			// newest-first order into oldest-first. Intents with no component are dropped.
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null) {
					started.add(0, next);
				}
			}
			for (Intent next : started) {
				screens.add(start(next));
			}
		}
		return screens;
	}

	/**
	 * setup takes the activity through create, start, resume and visible; a component class that
	 * is not an Activity fails in asSubclass with ClassCastException.
	 */
	static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen's activity class and its visible texts. */
	static String describe(Activity screen) {
		StringBuilder text = new StringBuilder(screen.getClass().getSimpleName());
		collectTexts(screen.getWindow().getDecorView(), text);
		return text.toString();
	}

	/**
	 * Depth-first walk that skips a hidden view together with all its children and appends
	 * non-empty texts in child order, e.g. "MainActivity | Title | OK".
	 */
	private static void collectTexts(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
