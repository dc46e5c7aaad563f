/*
 * Lets the user choose a six-second window of a video passed as intent data, preview that window,
 * and cut it with the ffmpeg binary into a 480x480 file. All times are whole seconds. startTime
 * and endTime are shared by the range bar listener, the preview playback, the labels and the
 * ffmpeg arguments. The preview stops after the window length via a Handler, while a Timer ticks
 * once a second to move the bar's preview marker. OK runs the cut in the background and returns
 * the new file path as result data, or RESULT_CANCELED if the cut fails.
 */
package com.calvavik.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvavik.pro.utils.RangeSeekBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCutActivity extends Activity {

	private String videoPath;
	private long duration;
	private ImageView playBtn;
	private Timer playTimer;
	private VideoView player;
	private long startTime;
	private long endTime;
	private RangeSeekBar<Long> seekbar;
	private int sec = 0;
	private TextView startTimeTw;
	private TextView endTimeTw;
	private TextView startTw;
	private TextView endTw;
	private LinearLayout preview;
	private LinearLayout cancel;
	private LinearLayout ok;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_cut);
		videoPath = getIntent().getDataString();
		// Without intent data, duration and both times stay 0 and player stays null, so preview
		// does nothing.
		if (videoPath != null) {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			player = (VideoView) findViewById(R.id.videoView);
			player.setVideoPath(videoPath);
			player.seekTo(1);
			try {
				metaRetriever.setDataSource(videoPath);
				duration = Long
						.parseLong(metaRetriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

			} catch (Throwable e) {
				e.printStackTrace();
				duration = player.getDuration();
			} finally {
				try {
					metaRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Converts milliseconds to seconds, truncating, e.g. 8750 ms becomes 8 s.
			duration /= 1000;
			startTime = 0;
			endTime = startTime + 6;
			// Clips the window to short videos: a 4 s video gives a 0 to 4 window.
			if (startTime + 6 > duration)
				endTime = duration;
			Log.d("duration", duration + "");
		}

		startTimeTw = (TextView) findViewById(R.id.textStart);
		startTimeTw.setText(formatTime(startTime));
		endTimeTw = (TextView) findViewById(R.id.textEnd);
		endTimeTw.setText(formatTime(endTime));
		startTw = (TextView) findViewById(R.id.textS);
		startTw.setText(formatTime(startTime));
		endTw = (TextView) findViewById(R.id.textE);
		endTw.setText(formatTime(endTime));

		playBtn = (ImageView) findViewById(R.id.button_play);
		preview = (LinearLayout) findViewById(R.id.preview);
		preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview length equals the window width, normally 6 s.
				playVideoForXSeconds((int) (endTime - startTime));

			}
		});
		cancel = (LinearLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		ok = (LinearLayout) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new VideoCut().execute();
			}
		});
		seekbar = ((RangeSeekBar) findViewById(R.id.rangeSeekBar1));

		seekbar.setNewRanges(0L, duration);
		seekbar.setSelectedMinValue(startTime);
		seekbar.setSelectedMaxValue(endTime);
		seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Long minValue, Long maxValue) {
				// If the min thumb moved, the max thumb follows at start + 6. When that passes the
				// end, the window shifts left. For example, with duration 20, dragging min to 17
				// gives end 23, so start becomes 14 and end becomes 20.
				if (startTime != minValue) {
					startTime = minValue;
					endTime = startTime + 6;
					if (endTime > duration) {
						startTime = startTime - (endTime - duration);
						endTime = duration;
						if (startTime < 0)
							startTime = 0;
						seekbar.setSelectedMinValue(startTime);
					}
					seekbar.setSelectedMaxValue(endTime);
				} else {
					// Otherwise the max thumb moved, and start is pulled to max − 6. If that is
					// negative, the end is pushed right by the deficit and clipped to duration.
					// For example, max 4 gives start −2, so end becomes 6 and start becomes 0.
					endTime = maxValue;
					startTime = maxValue - 6;
					if (startTime < 0) {
						endTime = endTime + Math.abs(startTime);
						if (endTime > duration) {
							endTime = duration;
						}
						seekbar.setSelectedMaxValue(endTime);
						startTime = 0;
					}
					seekbar.setSelectedMinValue(startTime);

				}

				startTimeTw.setText(formatTime(startTime));
				endTimeTw.setText(formatTime(endTime));
				startTw.setText(formatTime(startTime));
				endTw.setText(formatTime(endTime));
			}
		});

	}

	// Formats a number of seconds as "MM:SS".
	public String formatTime(long value) {

		// Splits the value into digits, e.g. 125 gives "02:05". Minutes are not capped, so 6000
		// gives "100:00".
		long seconds = value % 60;
		long right = seconds % 10;
		long left = seconds / 10;
		long minutes = value / 60;
		long minutes_right = minutes % 10;
		long minutes_left = minutes / 10;
		return "" + minutes_left + minutes_right + ":" + left + right;
	}

	private void playVideoForXSeconds(int seconds) {

		if (player != null) {
			// Acts as a toggle: tapping while playing stops the preview early.
			if (player.isPlaying() == false) {
				startPlayBack();

				// Drops any stop still pending from an earlier preview, so it cannot cut the new
				// one short.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {

					public void run() {
						stopPlayBack();
					}
				}, seconds * 1000);
			} else {
				stopPlayBack();
			}
		}
	}

	private void stopPlayBack() {
		if (player != null) {
			try {
				playTimer.cancel();
				if (player.isPlaying()) {
					player.pause();
				}
				seekbar.setEnabled(true);
				playBtn.setImageResource(R.drawable.play_preview_btn);
				// Resets the tick counter used by the next preview.
				sec = 0;
				seekbar.setPreview(false);

				startTw.setText(formatTime(startTime));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void startPlayBack() {
		try {
			player.start();
			// Starts the player, then seeks to the window start in milliseconds.
			player.seekTo((int) (startTime * 1000));
			seekbar.setEnabled(false);

			playBtn.setImageResource(R.drawable.pause_preview_btn);
			seekbar.setPreviewValue(startTime);
			seekbar.setPreview(true);
			sec = 1;
			playTimer = new Timer();

			// The first tick fires at once and shows start + 1, so sec begins at 1. Each later
			// tick advances the label and marker by one more second.
			playTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so view updates are posted to the
					// UI thread.
					seekbar.post(new Runnable() {
						public void run() {
							seekbar.setPreviewValue(startTime + sec);
							startTw.setText(formatTime(startTime + sec));
							sec++;
						}
					});
				}
			}, 0, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The player is stopped here only if a preview timer was ever created.
		if (playTimer != null) {
			player.stopPlayback();
			player = null;
			playTimer.cancel();
		}
		super.onDestroy();
	}

	private String cutAndResizeVideo(String videoPath) {
		// Replaces the last extension, if any, with "_vine.mp4". For example, "my.clip.3gp"
		// becomes "my.clip_vine.mp4" and "clip" becomes "clip_vine.mp4".
		String vineVideoPath = new File(videoPath).getParent() + File.separator
				+ new File(videoPath).getName().replaceFirst("(\\.[^.]*)?$", "_vine.mp4");

		File file = new File(vineVideoPath);
		if (file.exists())
			file.delete();
		// Prefixing "00:" to the MM:SS text gives the HH:MM:SS form for -ss. Length is fixed at
		// six seconds, and the output is scaled to 480x480 H.264.
		String args[] = { "/data/data/com.calvavik.pro/ffmpeg", "-i",
				videoPath, "-ss", "00:" + formatTime(startTime), "-t", "00:00:06",
				"-async", "1", "-vf", "scale=480:480", "-vcodec", "libx264",
				"-profile:v", "main", "-pix_fmt", "yuv420p", "-strict",
				"experimental", "-y", vineVideoPath };

		Process process = null;
		try {
			// Merging stderr into stdout lets one reader drain all output, so the process does not
			// stall on a full pipe.
			process = new ProcessBuilder(args)
					.redirectErrorStream(true).start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			// write the log
			String line;
			Log.v("LOGTAG", "***Starting FFMPEG***");
			for (;;) {
				line = reader.readLine();
				if (line == null)
					break;
				Log.w("LOGTAG", "***" + line + "***");
			}
			Log.v("LOGTAG", "***Ending FFMPEG***");
			// A non-zero exit code is reported as failure by returning null.
			if (process.waitFor() != 0)
				return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (process != null)
				process.destroy();
		}
		return vineVideoPath;
	}

	private class VideoCut extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(VideoCutActivity.this,
					"Please wait", "Cutting video...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			return cutAndResizeVideo(videoPath);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the activity finishes.
			dialog.dismiss();
			if (result == null) {
				// the cut failed: nothing is handed back
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Intent returnIntent = new Intent();
			// The result is a plain file path parsed as a Uri.
			returnIntent.setData(Uri.parse(result));
			setResult(RESULT_OK, returnIntent);
			finish();

			super.onPostExecute(result);
		}

	}

}
