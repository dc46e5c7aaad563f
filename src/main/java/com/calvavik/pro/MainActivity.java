/*
 * Runs the app's main screen: a menu drawer over a content area that shows the frame picker or one
 * other screen, with the audio cutter laid over both. The menu's rows either swap the content
 * screen through showScreen or start a picker whose result comes back to onActivityResult. A
 * picked track opens the audio cutter, and the span it returns is kept in audioPath, audioStart
 * and audioEnd until the same track is opened again. A picked video goes to VineHelper to be cut,
 * and the cut comes back here to be posted. The chosen frame is kept in selectedFrame for the
 * border editor.
 */
package com.calvavik.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvavik.pro.adapter.SettingsAdapter;
import com.calvavik.pro.fragment.AudioCutterFragment;
import com.calvavik.pro.fragment.BorderFragment;
import com.calvavik.pro.fragment.GridFragment;
import com.calvavik.pro.fragment.SettingsFragment;
import com.calvavik.pro.frames.Frame;
import com.calvavik.pro.frames.Frames;
import com.calvavik.pro.utils.BitmapManagerMoreApps;
import com.calvavik.pro.utils.Utils;
import com.calvavik.pro.utils.VineHelper;

/**
 * The main screen: the content area where the chosen screen shows, the audio cutter's place over
 * it, and the menu, a drawer over both that the action bar's home button opens.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Sets both the page count and each page's slice of frames in showFrames.
	 */
	private static final int FRAMES_PER_PAGE = 6;
	/**
	 * Request codes are matched in onActivityResult after the unlock codes, so they must differ
	 * from GridFragment's unlock codes and from VineHelper.VIDEO_CUT; an equal code would take the
	 * earlier branch.
	 */
	private static final int PICK_AUDIO = 1;
	private static final int PICK_VIDEO = 2;
	private ListView menu;
	private ViewPager framesPager;
	/**
	 * Stays -1 until SelectedFramePage is called; the border editor is handed -1 until then.
	 */
	private int selectedFrame = -1;
	private BitmapManagerMoreApps manager;
	private VineHelper vineHelper;
	/**
	 * The track whose span was last confirmed in the cutter; a start and end of -1 mean no span is
	 * kept.
	 */
	private String audioPath;
	private long audioStart = -1, audioEnd = -1;

	/**
	 * The typed array is handed to the adapter, which recycles it.
	 */
	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		manager = new BitmapManagerMoreApps(this);
		vineHelper = new VineHelper(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The home button shows the drawer icon and, in onOptionsItemSelected, toggles the menu.
		getActionBar().setHomeAsUpIndicator(R.drawable.nav_bar_drawer_normal);

		menu = (ListView) findViewById(R.id.left_drawer);
		menu.setAdapter(new SettingsAdapter(this, getResources().getStringArray(R.array.menus),
				getResources().obtainTypedArray(R.array.menu_icons), false));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu is hidden before any action, so it never stays over the chosen screen
				// or picker.
				menu.setVisibility(View.GONE);
				// Positions past 4 do nothing.
				switch (position) {
				case 0:
					showFrames();
					break;
				case 1:
					showBorders();
					break;
				case 2:
					pick("audio/*", PICK_AUDIO);
					break;
				case 3:
					pick("video/*", PICK_VIDEO);
					break;
				case 4:
					showScreen(new SettingsFragment());
					break;
				default:
					break;
				}
			}
		});
		framesPager = (ViewPager) findViewById(R.id.viewPager);
		// The activity always opens on the frame picker.
		showFrames();
	}

	/** The home button opens the menu, and closes it again. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Each press flips the menu between shown and gone.
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a screen in the content area, or the frame picker for null. The picker's pages stay
	 * in the pager under the screen.
	 */
	private void showScreen(Fragment screen) {
		// The pager shows only when no screen is given, so a screen always covers the frame pages.
		framesPager.setVisibility(screen == null ? View.VISIBLE : View.GONE);
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (screen != null) {
			transaction.replace(R.id.content_frame, screen);
		} else if (current != null) {
			transaction.remove(current);
		}
		transaction.commit();
	}

	/** The frame picker: pages of FRAMES_PER_PAGE frames, three to a row. */
	private void showFrames() {
		final Frames frames = Frames.newInstance(this);
		// Each grid item is a third of the screen width, which gives three frames to a row.
		final int itemSize = getResources().getDisplayMetrics().widthPixels / 3;
		framesPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// Rounds up so a part-filled last page is counted: 13 frames give (13 + 5) / 6 = 3
				// pages.
				return (frames.getCount() + FRAMES_PER_PAGE - 1) / FRAMES_PER_PAGE;
			}

			@Override
			public Fragment getItem(int position) {
				Bundle arguments = new Bundle();
				arguments.putInt("number", position);
				arguments.putInt("firstImage", position * FRAMES_PER_PAGE);
				// The last page gets only the rest: with 13 frames, page 2 starts at 12 and holds
				// min(6, 13 - 12) = 1.
				arguments.putInt("imageCount", Math.min(FRAMES_PER_PAGE, frames.getCount() - position * FRAMES_PER_PAGE));
				arguments.putInt("itemSize", itemSize);
				GridFragment page = new GridFragment();
				page.setArguments(arguments);
				// The frames go to the page directly rather than through the bundle.
				page.setFrames(frames);
				return page;
			}
		});
		// Shows the pager by clearing any screen over it.
		showScreen(null);
	}

	/** The border editor for the chosen frame, -1 before any is chosen. */
	private void showBorders() {
		Bundle arguments = new Bundle();
		arguments.putInt("frameID", selectedFrame);
		BorderFragment borders = new BorderFragment();
		borders.setArguments(arguments);
		showScreen(borders);
	}

	/** Keeps the chosen frame and opens it in the border editor. */
	public void SelectedFramePage(int frameId) {
		// Kept so that the menu's border item reopens the same frame later.
		selectedFrame = frameId;
		showBorders();
	}

	private void pick(String type, int requestCode) {
		// Asks any app that can supply content of that MIME type; the result returns to
		// onActivityResult under requestCode.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType(type);
		startActivityForResult(pick, requestCode);
	}

	/** The file path of a picked item; a content address is looked up in the media store. */
	private String pathOf(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// With no cursor, the path part of the address is used as it stands.
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			// Reads the DATA column of the first row.
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/** The audio cutter over the screen, with the span kept for that track if there is one. */
	private void showAudioCutter(String path) {
		// The kept span is handed on only when the same path is picked again; any other track
		// starts at -1, -1.
		boolean earlier = path.equals(audioPath);
		Bundle arguments = new Bundle();
		arguments.putString("audioPath", path);
		arguments.putLong("start", earlier ? audioStart : -1);
		arguments.putLong("end", earlier ? audioEnd : -1);
		AudioCutterFragment cutter = new AudioCutterFragment();
		cutter.setArguments(arguments);
		// Replace keeps at most one cutter in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.audio_cutter, cutter).commit();
	}

	/** Closes the audio cutter; OK keeps its track and span, cancel (-1, -1) the earlier ones. */
	public void hideAudioCutterFragment(long start, long end) {
		Fragment cutter = getSupportFragmentManager().findFragmentById(R.id.audio_cutter);
		getSupportFragmentManager().beginTransaction().remove(cutter).commit();
		// A cancel (start -1) leaves the earlier track and span as they were; on OK the track is
		// read back from the cutter's own arguments.
		if (start != -1) {
			audioPath = cutter.getArguments().getString("audioPath");
			audioStart = start;
			audioEnd = end;
		}
	}

	public BitmapManagerMoreApps getManager() {
		return manager;
	}

	/**
	 * A locked frame's unlock flow returned: its frames come free, now and on later launches. A
	 * picked track opens in the audio cutter; a picked video is cut to Vine's format, then posted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The unlock is stored whatever the result code is.
		if (requestCode == GridFragment.RATE_UNLOCK || requestCode == GridFragment.GET_INSTA_UNLOCK) {
			Utils.setUnlocked(this, requestCode == GridFragment.RATE_UNLOCK ? Frame.RATE_REVIEW : Frame.RATE_GET_INSTALIKES);
			// The picker is rebuilt so the frames read their locks again from the stored unlocks.
			showFrames();
		} else if (requestCode == PICK_AUDIO && resultCode == RESULT_OK) {
			showAudioCutter(pathOf(data.getData()));
		} else if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
			// The cut video comes back under VineHelper.VIDEO_CUT, and that result's data string
			// is what gets posted.
			vineHelper.startVideoCut(pathOf(data.getData()));
		} else if (requestCode == VineHelper.VIDEO_CUT && resultCode == RESULT_OK) {
			vineHelper.postVideoToVine(data.getDataString());
		}
	}
}
