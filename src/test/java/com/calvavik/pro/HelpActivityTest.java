/*
 * Walks HelpActivity's five-page tutorial: the radio buttons and the ViewPager move each other,
 * the tip image and the Get Started button follow the page, and Skip asks for confirmation before
 * the activity finishes.
 */
package com.calvavik.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void walksTheTutorial() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
		View getStarted = help.findViewById(R.id.buttonGetStarted);
		ImageView tip = (ImageView) help.findViewById(R.id.textTip);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(View.GONE, getStarted.getVisibility());

		((RadioButton) help.findViewById(R.id.page2)).setChecked(true);
		// Radio page2 selects pager item 2, so the button names match zero-based items.
		assertEquals(2, pager.getCurrentItem());
		// The tip resource ids do not follow the page number: item 2 shows bottom_5 and item 4
		// shows bottom_04.
		assertEquals(R.drawable.bottom_5, shadowOf(tip.getDrawable()).getCreatedFromResId());

		pager.setCurrentItem(4);
		assertTrue(((RadioButton) help.findViewById(R.id.page4)).isChecked());
		// Get Started appears only on the last page, item 4.
		assertEquals(View.VISIBLE, getStarted.getVisibility());
		assertEquals(R.drawable.bottom_04, shadowOf(tip.getDrawable()).getCreatedFromResId());
		View skip = help.findViewById(R.id.buttonSkip);
		// Skip is hidden on the last page and shows again on item 3.
		assertFalse(skip.isShown());
		pager.setCurrentItem(3);
		assertTrue(skip.isShown());

		skip.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// The negative answer keeps the tutorial open; the positive one finishes it once the
		// looper runs.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(help.isFinishing());
		skip.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(help.isFinishing());
	}
}
