/*
 * Tests the settings list of MainActivity and the more-apps screen. Each of the eight rows is
 * tapped, and the intent it starts is reduced by describe to action, target and subject and
 * compared in row order. The more-apps row opens MoreAppsActivity, which lists the two stored apps
 * and loads their icons before opening an app's store page.
 */
package com.calvavik.pro;

import static com.calvavik.pro.UserSteps.launchMain;
import static com.calvavik.pro.UserSteps.menu;
import static com.calvavik.pro.UserSteps.tap;
import static com.calvavik.pro.UserSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The intent a settings row starts, in short: what it does, to what, and its subject. */
	private static String describe(Intent intent) {
		// Share rows wrap the real intent in a chooser, so the inner one is described instead.
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// An explicit intent is shown by its short class name, e.g. .HelpActivity; an implicit one
		// by its data string, or null.
		String target = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
		return intent.getAction() + " " + target + " " + intent.getStringExtra(Intent.EXTRA_SUBJECT);
	}

	@Test
	public void eachSettingsRowStartsItsIntent() throws Exception {
		MainActivity main = launchMain();
		menu(main, 4);
		ListView rows = (ListView) main.findViewById(R.id.settings);
		assertEquals(8, rows.getCount());
		assertEquals("Facebook", ((TextView) rows.getChildAt(0).findViewById(R.id.textSetting)).getText().toString());
		ImageView helpIcon = (ImageView) rows.getChildAt(7).findViewById(R.id.imageSetting);
		assertEquals(R.drawable.help_list_icon, shadowOf(helpIcon.getDrawable()).getCreatedFromResId());

		List<String> started = new ArrayList<String>();
		Intent mail = null;
		for (int row = 0; row < 8; row++) {
			tap(rows, row);
			// Each tap starts exactly one intent, read back from the shadow.
			Intent intent = shadowOf(main).getNextStartedActivity();
			started.add(describe(intent));
			// Row 4's chooser wraps the support mail, which is kept so its address and body can be
			// checked after the loop.
			mail = row == 4 ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
		}
		assertEquals(Arrays.asList(
				"android.intent.action.VIEW https://www.facebook.com/SampleAppsStudio null",
				"android.intent.action.VIEW https://twitter.com/SampleAppsStudio null",
				"android.intent.action.VIEW https://instagram.com/sampleappsstudio null",
				"android.intent.action.VIEW market://details?id=com.calvavik.pro null",
				"android.intent.action.SEND null Calvavik Support",
				"null .MoreAppsActivity null",
				"android.intent.action.SEND null Check out Calvavik app",
				"null .HelpActivity null"), started);
		assertEquals("support@sampleapps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body opens with the app name and version lines.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App Name: Calvavik\nApp Version: 1.0\n"));
	}

	@Test
	public void moreAppsListsTheStoredAppsWithTheirIcons() throws Exception {
		MainActivity main = launchMain();
		menu(main, 4);
		tap((ListView) main.findViewById(R.id.settings), 5);
		MoreAppsActivity moreApps = (MoreAppsActivity) AppStart.start(shadowOf(main).getNextStartedActivity());
		ListView apps = (ListView) moreApps.findViewById(R.id.moreAppsList);
		assertEquals(2, apps.getCount());
		View first = apps.getChildAt(0), second = apps.getChildAt(1);
		// apps_text is visible on the first row only.
		assertEquals(View.VISIBLE, first.findViewById(R.id.apps_text).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.apps_text).getVisibility());
		assertEquals("Loop Maker", ((TextView) second.findViewById(R.id.textSetting)).getText().toString());

		ImageView icon = (ImageView) second.findViewById(R.id.imageSetting);
		// The icon arrives in the background, so until waits for it; its bitmap must then be 150
		// px wide.
		until(() -> icon.getDrawable() != null);
		assertEquals(150, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// Tapping get_insta_layout opens the store page of that row's app.
		second.findViewById(R.id.get_insta_layout).performClick();
		assertEquals("market://details?id=com.example.loopmaker", shadowOf(moreApps).getNextStartedActivity().getDataString());
	}
}
