/*
 * Tests the audio cutter fragment in MainActivity and VideoCutActivity against real media made
 * with the machine's ffmpeg. The Robolectric shadows are told each file's duration and tags,
 * because they parse no real files. Drags on the RangeSeekBar are sent as touch events at computed
 * x positions, and the four time labels are checked after each move. The video tests then run
 * ffprobe and ffmpeg on the cut file to check its size, length and colours.
 */
package com.calvavik.pro;

import static com.calvavik.pro.UserSteps.launchMain;
import static com.calvavik.pro.UserSteps.menu;
import static com.calvavik.pro.UserSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvavik.pro.utils.RangeSeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {

	/** Runs a program of this machine and returns what it printed. */
	static String run(String... command) throws Exception {
		// stderr is discarded so no unread pipe can block the tool; stdout is read to the end
		// before waitFor, and a non-zero exit fails the test.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// ISO-8859-1 maps each byte to a char of the same value, so raw pixel bytes survive, e.g.
		// byte 0xFF reads as char 255.
		String out = new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
		assertEquals(0, process.waitFor());
		return out;
	}

	/** A real video made with ffmpeg: red for 5 seconds, then blue for 5, with the shadow's metadata. */
	static File redThenBlueVideo() throws Exception {
		File video = File.createTempFile("clip", ".mp4");
		// Two 5-second clips at 10 frames per second are joined, giving 10 seconds whose colour
		// changes at 5 s.
		run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=red:s=320x240:d=5:r=10", "-f", "lavfi", "-i",
				"color=blue:s=320x240:d=5:r=10", "-filter_complex", "[0][1]concat=n=2", "-pix_fmt", "yuv420p", video.getPath());
		// The shadow retriever knows only the duration registered here, in milliseconds, keyed by
		// the file's path.
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
		return video;
	}

	/** The user drags a thumb between two values of the bar, given as fractions of its range. */
	private static void drag(Activity screen, float from, float to) {
		RangeSeekBar<?> bar = (RangeSeekBar<?>) screen.findViewById(R.id.rangeSeekBar1);
		// The thumbs are inset by half the handle drawable's width on each side, so x = padding +
		// fraction * (width - 2 * padding); e.g. a 600 px bar with a 40 px handle puts 0.5 at 20 +
		// 0.5 * 560 = 300.
		float padding = screen.getResources().getDrawable(R.drawable.start_handle).getIntrinsicWidth() / 2f;
		float width = bar.getWidth() - 2 * padding;
		// The down at from takes hold of the thumb there, and the move and up drop it at to; y 1
		// keeps the touch inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, padding + from * width, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, padding + to * width, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, padding + to * width, 1, 0));
	}

	/** The four times shown: the span's start and end above the bar and below it. */
	private static void assertTimes(Activity screen, String start, String end) {
		String[] shown = new String[4];
		int[] ids = { R.id.textStart, R.id.textS, R.id.textEnd, R.id.textE };
		for (int i = 0; i < 4; i++) {
			shown[i] = ((TextView) screen.findViewById(ids[i])).getText().toString();
		}
		// Joining all four labels into one string makes a failure show every label at once.
		assertEquals(start + " " + start + " " + end + " " + end, String.join(" ", shown));
	}

	private static void pickTrack(MainActivity main, File track) {
		menu(main, 2);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("audio/*", pick.intent.getType());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
		// Idling lets the app act on the result and show the cutter.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void audioCutterPreviewsAndKeepsTheSpanOnOkNotOnCancel() throws Exception {
		File track = File.createTempFile("tone", ".mp3");
		// A 20-second 440 Hz tone tagged with an artist; the shadows then get its duration, its
		// artist and a player duration.
		run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=20", "-metadata", "artist=Test Artist", track.getPath());
		ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
		ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));

		MainActivity main = launchMain();
		pickTrack(main, track);
		assertEquals("Test Artist", ((TextView) main.findViewById(R.id.textArtist)).getText().toString());
		// With no title tagged, the label shows the literal text Title.
		assertEquals("Title", ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
		assertTimes(main, "00:00", "00:20");
		// Dragging the start thumb from 0 to half of 20 s moves the start to 00:10, and the end
		// stays at 00:20.
		drag(main, 0, 0.5f);
		assertTimes(main, "00:10", "00:20");

		// The first click starts the preview, showing the pause icon and disabling the bar; the
		// second click stops it.
		main.findViewById(R.id.preview).performClick();
		ImageView play = (ImageView) main.findViewById(R.id.button_play);
		assertEquals(R.drawable.pause_preview_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertFalse(main.findViewById(R.id.rangeSeekBar1).isEnabled());
		main.findViewById(R.id.preview).performClick();
		assertEquals(R.drawable.play_preview_btn, shadowOf(play.getDrawable()).getCreatedFromResId());

		// OK removes the cutter fragment and keeps 10 to 20 s for the next pick of the same track.
		main.findViewById(R.id.ok).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.audio_cutter));
		pickTrack(main, track);
		assertTimes(main, "00:10", "00:20");
		// Starting at 1 moves the end thumb: 0.75 * 20 s = 15 s; Cancel then discards this change.
		drag(main, 1, 0.75f);
		assertTimes(main, "00:10", "00:15");
		main.findViewById(R.id.cancel).performClick();
		ShadowLooper.idleMainLooper();
		pickTrack(main, track);
		assertTimes(main, "00:10", "00:20");
	}

	private static VideoCutActivity openVideoCutter(File video) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).setData(Uri.parse(video.getPath()));
		VideoCutActivity cutter = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return cutter;
	}

	@Test
	public void videoCutterCutsTheChosenSixSecondsTo480Square() throws Exception {
		launchMain();
		File video = redThenBlueVideo();
		VideoCutActivity cutter = openVideoCutter(video);
		// The window opens six seconds wide at the start of the 10-second source.
		assertTimes(cutter, "00:00", "00:06");
		// 0.3 * 10 s = 3 s moves the start to 00:03, and the window, kept 6 s wide, moves its end
		// to 00:09.
		drag(cutter, 0, 0.3f);
		assertTimes(cutter, "00:03", "00:09");

		cutter.findViewById(R.id.ok).performClick();
		// The cut runs until the activity finishes itself, so the test waits for that before
		// reading the result.
		until(cutter::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
		String cut = shadowOf(cutter).getResultIntent().getDataString();
		// The output sits next to the source, with _vine before the extension.
		assertEquals(video.getPath().replace(".mp4", "_vine.mp4"), cut);
		// ffprobe prints width,height for the stream and then the format's duration, so splitting
		// on whitespace gives probe[0] and probe[1].
		String[] probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "csv=p=0", cut).trim().split("\\s+");
		assertEquals("480,480", probe[0]);
		assertEquals(6.0, Double.parseDouble(probe[1]), 0.5);
		// Seconds 3 and 4 of the source are red, 5 on are blue.
		assertTrue(run("ffmpeg", "-v", "error", "-ss", "1", "-i", cut, "-frames:v", "1", "-s", "1x1", "-f", "rawvideo",
				"-pix_fmt", "rgb24", "-").charAt(0) > 200);
		// Each probe scales one frame to a single RGB pixel: 1 s into the cut is source second 4,
		// so byte 0 (red) must exceed 200; 3 s in is source second 6, so byte 2 (blue) must.
		assertTrue(run("ffmpeg", "-v", "error", "-ss", "3", "-i", cut, "-frames:v", "1", "-s", "1x1", "-f", "rawvideo",
				"-pix_fmt", "rgb24", "-").charAt(2) > 200);
	}

	@Test
	public void theVideoWindowKeepsSixSecondsAtTheTracksEnds() throws Exception {
		VideoCutActivity cutter = openVideoCutter(redThenBlueVideo());
		// Dragging the start to 0.9 (9 s) cannot leave 6 s before the 10 s end, so the window
		// stops at 4 to 10.
		drag(cutter, 0, 0.9f);
		assertTimes(cutter, "00:04", "00:10");
		// Dragging the end to 0.2 (2 s) pulls the whole window back to 0 to 6.
		drag(cutter, 1, 0.2f);
		assertTimes(cutter, "00:00", "00:06");
		cutter.findViewById(R.id.cancel).performClick();
		// Cancel sets RESULT_CANCELED with no looper idle in between.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cutter).getResultCode());
	}

	@Test
	public void anUpperCaseSourceStaysAndAFailedCutIsNoSuccess() throws Exception {
		launchMain();
		File video = redThenBlueVideo();
		// An upper-case extension must still cut, and the source must keep its content.
		File upper = new File(video.getPath().replace(".mp4", ".MP4"));
		assertTrue(video.renameTo(upper));
		// Metadata is keyed by path, so the renamed file needs its own entry.
		ShadowMediaMetadataRetriever.addMetadata(upper.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
		VideoCutActivity cutter = openVideoCutter(upper);
		cutter.findViewById(R.id.ok).performClick();
		until(cutter::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
		assertTrue(upper.length() > 0);
		assertTrue(new File(shadowOf(cutter).getResultIntent().getDataString()).length() > 0);

		File ffmpeg = new File("/data/data/com.calvavik.pro/ffmpeg");
		// Clearing the execute bit on the app's ffmpeg for all users makes the cut fail; finally
		// sets it back for the tests that follow.
		assertTrue(ffmpeg.setExecutable(false, false));
		try {
			cutter = openVideoCutter(upper);
			cutter.findViewById(R.id.ok).performClick();
			until(cutter::isFinishing);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(cutter).getResultCode());
		} finally {
			ffmpeg.setExecutable(true);
		}
	}
}
