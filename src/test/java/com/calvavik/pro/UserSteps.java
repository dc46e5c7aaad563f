/*
 * Acts for a user in Robolectric tests. Each helper clicks a view or dialog and then idles the
 * main looper, so work posted by the click has run before the caller asserts. launchMain gives the
 * MainActivity that the other helpers act on, and until polls for work that finishes later.
 */
package com.calvavik.pro;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on the phone, for the tests. */
class UserSteps {

	/** Launches the app and returns its main screen. */
	static MainActivity launchMain() throws Exception {
		AppStart.standIns();
		MainActivity main = (MainActivity) AppStart.launch().get(1);
		ShadowLooper.idleMainLooper();
		return main;
	}

	static void tap(AdapterView<?> list, int position) {
		// The child at the same index is clicked, which matches the adapter position only while
		// the list shows from its first item; the position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the closed menu with the action bar's home button and taps an entry, which closes it. */
	static void menu(MainActivity main, int position) {
		AdapterView<?> menu = (AdapterView<?>) main.findViewById(R.id.left_drawer);
		Assert.assertFalse(menu.isShown());
		ArrayList<View> home = new ArrayList<View>();
		// The home button is found by its English content description, and get(0) throws if no
		// view has it.
		main.getWindow().getDecorView().findViewsWithText(home, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		home.get(0).performClick();
		ShadowLooper.idleMainLooper();
		Assert.assertTrue(menu.isShown());
		tap(menu, position);
		Assert.assertFalse(menu.isShown());
	}

	static GridView framesPage(MainActivity main, int number) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		pager.setCurrentItem(number);
		ShadowLooper.idleMainLooper();
		return (GridView) pager.findViewWithTag(number);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
			// Fails the test after 60000 ms instead of hanging. The looper is idled after each 20
			// ms sleep, so results posted to it are seen.
			Assert.assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Presses a button of the dialog shown last. */
	static AlertDialog press(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}
}
