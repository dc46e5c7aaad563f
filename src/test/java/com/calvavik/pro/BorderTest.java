/*
 * Robolectric tests of MainActivity's border editor. A frame is chosen by tapping frames page 0,
 * then the width seek bar and the colour dialog are driven as a user would, and the results are
 * checked against the FramesLayout in frameHolder and against the JSON that Utils saves. The
 * helpers idle the main looper after a tap, so that work posted by the tap has run before the test
 * looks.
 */
package com.calvavik.pro;

import static com.calvavik.pro.UserSteps.framesPage;
import static com.calvavik.pro.UserSteps.launchMain;
import static com.calvavik.pro.UserSteps.menu;
import static com.calvavik.pro.UserSteps.press;
import static com.calvavik.pro.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvavik.pro.frames.FramesLayout;
import com.calvavik.pro.utils.Utils;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BorderTest {

	/**
	 * Returns frameHolder's first child, which the tests take to be the frame just built by the
	 * tap.
	 */
	private static FramesLayout chooseFrame(MainActivity main, int position) {
		tap(framesPage(main, 0), position);
		ShadowLooper.idleMainLooper();
		return (FramesLayout) ((ViewGroup) main.findViewById(R.id.frameHolder)).getChildAt(0);
	}

	/** The user drags the width to that value. */
	private static void dragWidth(MainActivity main, int width) {
		SeekBar bar = (SeekBar) main.findViewById(R.id.seekBarWidth);
		// setProgress reports fromUser false; calling the listener again with true makes the app
		// handle the change as a drag.
		bar.setProgress(width);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, width, true);
	}

	/**
	 * Returns the colour the picker ended on, so callers compare the background with that rather
	 * than with the colour they asked for.
	 */
	private static int pickColour(MainActivity main, int colour, int button) {
		main.findViewById(R.id.colorPicker).performClick();
		ShadowLooper.idleMainLooper();
		ColorPicker picker = (ColorPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker);
		picker.setColor(colour);
		press(button);
		return picker.getColor();
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xxhdpi")
	public void editsTheWidthAndColourOfTheChosenFramesBorder() throws Exception {
		MainActivity main = launchMain();
		FramesLayout frame = chooseFrame(main, 3);
		// The whole frame shows, square, inside the screen.
		int[] at = new int[2];
		// getLocationOnScreen fills x then y; only the horizontal fit is checked against the
		// display width.
		frame.getLocationOnScreen(at);
		assertEquals(frame.getWidth(), frame.getHeight());
		assertTrue(at[0] >= 0 && at[0] + frame.getWidth() <= main.getResources().getDisplayMetrics().widthPixels);
		SeekBar width = (SeekBar) main.findViewById(R.id.seekBarWidth);
		assertTrue(width.isEnabled());
		// A maximum of 15 caps the width the user can pick.
		assertEquals(15, width.getMax());

		dragWidth(main, 9);
		assertEquals(9, ((FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams()).leftMargin);
		// Width 9 shows both as child 0's left margin and as the gap between cells: child 3's top
		// margin must equal child 0's height + 18, i.e. child 0's own 9 offset plus a 9 gap.
		assertEquals(9, ((FrameLayout.LayoutParams) frame.getChildAt(3).getLayoutParams()).topMargin
				- ((FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams()).height - 9);

		int used = pickColour(main, Color.RED, DialogInterface.BUTTON_POSITIVE);
		assertEquals(used, ((ColorDrawable) frame.getBackground()).getColor());
		// The negative button must leave the background at the colour kept from the positive
		// press.
		pickColour(main, Color.BLUE, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(used, ((ColorDrawable) frame.getBackground()).getColor());
	}

	@Test
	public void leavingSavesTheFrameAndReopeningRestoresTheWidthByItsRules() throws Exception {
		MainActivity main = launchMain();
		chooseFrame(main, 1);
		dragWidth(main, 9);
		// Menu item 0 leaves the editor, and that is what writes the JSON read here.
		menu(main, 0);
		JSONObject saved = new JSONObject(Utils.getDatas(main));
		assertEquals(1, saved.getInt("frameID"));
		assertFalse(saved.getBoolean("isSequentially"));
		JSONArray cells = saved.getJSONArray("datas");
		// Frame 1 has two cells; cell 1 carries the dragged width and an empty image URI.
		assertEquals(2, cells.length());
		assertEquals(9, cells.getJSONObject(1).getInt("border_width"));
		assertEquals("", cells.getJSONObject(1).getString("bitmap_uri"));

		// Cells with no image restore the default width; another frame's data restores nothing.
		chooseFrame(main, 1);
		// Progress 2 is the default width; the saved 9 is not applied.
		assertEquals(2, ((SeekBar) main.findViewById(R.id.seekBarWidth)).getProgress());
		menu(main, 0);
		chooseFrame(main, 2);
		// Frame 2 finds frame 1's data and stays at 0, the bar's value when nothing is restored.
		assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBarWidth)).getProgress());
	}

	@Test
	public void bordersWithNoFrameChosenSaysSoAndDisablesTheControls() throws Exception {
		MainActivity main = launchMain();
		menu(main, 1);
		// With no frame chosen, frameHolder's first child is the message text rather than a
		// FramesLayout.
		TextView message = (TextView) ((ViewGroup) main.findViewById(R.id.frameHolder)).getChildAt(0);
		assertEquals(main.getString(R.string.no_frame_selected), message.getText().toString());
		assertFalse(main.findViewById(R.id.seekBarWidth).isEnabled());
		assertFalse(main.findViewById(R.id.colorPicker).isEnabled());
	}
}
