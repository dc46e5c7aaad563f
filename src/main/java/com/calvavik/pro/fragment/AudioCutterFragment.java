/*
 * Lets the user choose a start and end second within an audio file and preview that span. onCreate
 * reads the path and any earlier selection from the arguments, reads artist, title and duration,
 * and creates a MediaPlayer. onCreateView binds the labels and a RangeSeekBar whose listener keeps
 * startTime and endTime in step with the user's choice. A preview plays from startTime while a
 * Timer advances a marker once a second, and a Handler stops playback after the span's length.
 * Cancel returns -1 and -1 to MainActivity, and OK returns the chosen range.
 */
package com.calvavik.pro.fragment;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvavik.pro.MainActivity;
import com.calvavik.pro.R;
import com.calvavik.pro.utils.RangeSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class AudioCutterFragment extends Fragment {

	private LinearLayout cancel, ok;
	private RangeSeekBar<Long> seekbar;
	/**
	 * Once onCreate ends, duration, startTime and endTime are all whole seconds.
	 */
	private long duration, startTime, endTime;
	private String audioPath, artistText, titleText;
	
	private TextView artist, title, startTimeTw, endTimeTw;
	private TextView startTw, endTw;
	private LinearLayout preview;
	private ImageView playBtn;
	private MediaPlayer player;
	private Timer playTimer;
	/**
	 * sec counts the seconds shown during the current preview, and stopPlayBack puts it back to 0.
	 */
	private int sec  = 0;
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = this.getArguments();
		this.audioPath = b.getString("audioPath");
		
		if(this.audioPath != null) {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			// The player is created before the metadata is read so that its duration can serve as
			// a fallback if the retriever fails.
			player = MediaPlayer.create(getActivity(), Uri.parse(this.audioPath));
			
	        try {
		        metaRetriever.setDataSource(this.audioPath);
		        this.artistText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		        this.titleText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		        // The duration key is in milliseconds, and if it is missing the parse throws, so
		        // control goes to the fallback below.
		        this.duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} catch (Throwable e) {
				e.printStackTrace();
				if(this.player != null) {
					// getDuration is also in milliseconds, so both paths reach the same division.
					this.duration = this.player.getDuration(); 
				}
			} finally {
				try {
					metaRetriever.release();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		
			// Integer division truncates, so 185400 ms becomes 185 s.
			this.duration = this.duration/1000;
			long startTime = b.getLong("start");
			long endTime   = b.getLong("end");

			// A -1 in either bound means no earlier selection, so the whole track is selected.
			if(startTime == -1 || endTime == -1) {
				this.startTime = 0;
				this.endTime = this.duration;
				Log.d("duration", "" + this.duration);
			} else {
				this.startTime = startTime;
				this.endTime = endTime;
			}
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.audio_cut_layout, container, false);
		
		this.artist = (TextView)view.findViewById(R.id.textArtist);
		this.artist.setText(this.artistText == null ? "Artist" : this.artistText);
		
		this.title = (TextView)view.findViewById(R.id.textTitle);
		this.title.setText(this.titleText == null ? "Title" : this.titleText);
		
		this.startTimeTw = (TextView)view.findViewById(R.id.textStart);
		this.startTimeTw.setText(formatTime(this.startTime));
		
		this.endTimeTw = (TextView)view.findViewById(R.id.textEnd);
		this.endTimeTw.setText(formatTime(this.endTime));
		
		this.startTw = (TextView)view.findViewById(R.id.textS);
		this.startTw.setText(formatTime(this.startTime));
		
		this.endTw = (TextView)view.findViewById(R.id.textE);
		this.endTw.setText(formatTime(this.endTime));
		
		this.playBtn = (ImageView)view.findViewById(R.id.button_play);
		this.preview = (LinearLayout)view.findViewById(R.id.preview);
		this.preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The span sets when playback stops automatically; a range of 30 to 45 plays for
				// 15 seconds.
				playSoundForXSeconds((int) (endTime - startTime));
			}
		});
		
		this.cancel = (LinearLayout)view.findViewById(R.id.cancel);
		// Passing -1 for both bounds uses the same "nothing chosen" sentinel that onCreate checks
		// for.
		this.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).hideAudioCutterFragment(-1L, -1L);
			}
		});
		
		this.ok = (LinearLayout)view.findViewById(R.id.ok);
		this.ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).hideAudioCutterFragment(startTime, endTime);
			}
		});
		
		seekbar = (RangeSeekBar<Long>)view.findViewById(R.id.rangeSeekBar1);
		seekbar.setNewRanges(0L, this.duration);
		seekbar.setSelectedMinValue(this.startTime);
		seekbar.setSelectedMaxValue(this.endTime);
		seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long minValue, Long maxValue) {
				startTime = minValue;
				endTime   = maxValue;
				startTimeTw.setText(formatTime(startTime));
				endTimeTw.setText(formatTime(endTime));
				startTw.setText(formatTime(startTime));
				endTw.setText(formatTime(endTime));
			}
			
		});
		
		return view;
	}
	
	/**
	 * Formats seconds as mm:ss. For example, 185 gives 3 minutes and 5 seconds, shown as "03:05".
	 * At 100 minutes or more, minutes_left has two digits, so 6000 gives "100:00".
	 */
	public String formatTime(long value) {
		
		long seconds = value % 60;
		long right = seconds % 10;
		long left  = seconds / 10;
		long minutes = value /  60;
		long minutes_right = minutes % 10;
		long minutes_left  = minutes / 10;

		return "" + minutes_left + minutes_right + ":" + left + right;
	}
	
	private void playSoundForXSeconds( int seconds) {
		if (this.player != null) {
			// A click during playback stops it instead, so the preview control toggles.
			if (!this.player.isPlaying()) {
				// Pending callbacks are cleared before a new stop is scheduled, so a delayed stop
				// left by an earlier preview cannot end this one early.
				this.startPlayBack();
				// Stops playback the given seconds after this click.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopPlayBack();
					}
				}, seconds*1000);
				
			} else {
				stopPlayBack();
			}
		}
	}

	private void stopPlayBack() {
		if (this.player != null && this.player.isPlaying()) {
			try {
				// The tick timer is cancelled before pausing so that no later tick moves the
				// marker; any error here is only logged.
				this.playTimer.cancel();
				this.player.pause();
				this.seekbar.setEnabled(true);
				this.playBtn.setImageResource(R.drawable.play_preview_btn);
				sec = 0;
				this.seekbar.setPreview(false);
				// The start label is put back to startTime because the ticks had overwritten it
				// with the playing position.
				this.startTw.setText(this.formatTime(startTime));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void startPlayBack() {
		try {
			this.player.start();
			// seekTo takes milliseconds, hence the factor of 1000.
			this.player.seekTo((int) (this.startTime*1000));
			// The seek bar is disabled during a preview so that startTime cannot change while the
			// ticks add to it.
			this.seekbar.setEnabled(false);
			this.playBtn.setImageResource(R.drawable.pause_preview_btn);
			this.seekbar.setPreviewValue(this.startTime);
			this.seekbar.setPreview(true);
			// The timer fires at once and then every 1000 ms, and because sec starts at 1, the
			// first tick shows startTime + 1.
			this.sec = 1;
			playTimer = new Timer();
	        playTimer.schedule(new TimerTask() {
	            public void run() {
	            	// Timer tasks run off the UI thread, so the marker and label updates are
	            	// posted to the seek bar's thread.
	            	seekbar.post(new Runnable() {
                        public void run() {
        					seekbar.setPreviewValue(startTime + sec);
        					startTw.setText(formatTime(startTime + sec));
        					sec++;
        				}
					});
	            }
	        }, 0, 1000);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The timer and player are shut down with every error swallowed, so super.onDestroy always
		// runs. The player is set to null, so the null checks in the playback methods skip it
		// afterward.
		try {
			if(this.playTimer != null) {
				this.playTimer.cancel();
			}
			if(this.player != null) {
				this.player.stop();
				this.player.release();
				this.player = null;
			}
		} catch(Throwable e) {
			
		}
		super.onDestroy();
	}
}
