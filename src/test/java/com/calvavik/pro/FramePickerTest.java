/*
 * Tests the frame pages of MainActivity. A free frame on page 1 opens the border editor with that
 * frame built, and each locked frame's dialog starts a store page for result whose return unlocks
 * that frame's group. unlocks is shared by the two unlock tests, each giving the cell to tap and a
 * cell that must stay locked.
 */
package com.calvavik.pro;

import static com.calvavik.pro.UserSteps.framesPage;
import static com.calvavik.pro.UserSteps.launchMain;
import static com.calvavik.pro.UserSteps.press;
import static com.calvavik.pro.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.calvavik.pro.fragment.BorderFragment;
import com.calvavik.pro.fragment.GridFragment;
import com.calvavik.pro.frames.FramesLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FramePickerTest {

	@Test
	public void aFreeFrameOnTheSecondPageOpensInTheBorderEditor() throws Exception {
		MainActivity main = launchMain();
		// Page 0 holds six frames; cells 4 and 5 are the locked ones used below.
		assertEquals(6, framesPage(main, 0).getCount());
		tap(framesPage(main, 1), 1);
		// The fragment is checked at once, but the frame is read only after the looper has run.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BorderFragment);
		ShadowLooper.idleMainLooper();
		FramesLayout frame = (FramesLayout) ((ViewGroup) main.findViewById(R.id.frameHolder)).getChildAt(0);
		assertEquals(3, frame.getChildCount());
	}

	/** A locked frame's dialog opens the address; on return its frames are free, also on a new launch. */
	private void unlocks(int locked, int requestCode, String address, int stillLocked) throws Exception {
		MainActivity main = launchMain();
		tap(framesPage(main, 0), locked);
		// The lock dialog's positive button starts the store page for result.
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, opened.requestCode);
		assertEquals(address, opened.intent.getDataString());

		// A cancelled result with no data still unlocks, so returning from the page is enough.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertFalse(((FramesLayout) framesPage(main, 0).getChildAt(locked)).isWithRate());
		assertTrue(((FramesLayout) framesPage(main, 0).getChildAt(stillLocked)).isWithRate());
		// A fresh launchMain shows that the unlock outlives this activity.
		assertFalse(((FramesLayout) framesPage(launchMain(), 0).getChildAt(locked)).isWithRate());
	}

	@Test
	public void ratingUnlocksTheRateFrames() throws Exception {
		// Cell 4 unlocks through the rating request while cell 5 stays locked; the next test is
		// the reverse.
		unlocks(4, GridFragment.RATE_UNLOCK, "market://details?id=com.calvavik.pro", 5);
	}

	@Test
	public void gettingTheAppUnlocksItsFrames() throws Exception {
		unlocks(5, GridFragment.GET_INSTA_UNLOCK, "market://details?id=com.example.snapgrid", 4);
	}
}
