/*
 * Shows one page of frame thumbnails in a grid and sends each tap either to frame selection in the
 * host activity or to an unlock prompt. onCreate reads the page number, first absolute frame
 * index, item count and item size from the fragment arguments. When the view is built, these
 * values and the Frames given to setFrames go to a FramesAdapter. For a locked frame, a dialog
 * opens; on confirm it launches a view intent through the activity with request code RATE_UNLOCK
 * or GET_INSTA_UNLOCK.
 */
package com.calvavik.pro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvavik.pro.MainActivity;
import com.calvavik.pro.R;
import com.calvavik.pro.adapter.FramesAdapter;
import com.calvavik.pro.frames.Frame;
import com.calvavik.pro.frames.Frames;
import com.calvavik.pro.frames.FramesLayout;
import com.calvavik.pro.utils.Constants;
import com.calvavik.pro.utils.LogService;
import com.calvavik.pro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends Fragment {
	private GridView gridView;
	private int pageNr;
	/**
	 * The intents are started through the activity, so results that carry these codes reach the
	 * activity's onActivityResult, not this fragment.
	 */
	public static final int RATE_UNLOCK = 12;
	public static final int GET_INSTA_UNLOCK = 13;
	private int imageCount, firstImagePos, itemSize;
	private Frames frames;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		pageNr = arguments.getInt("number");
		firstImagePos = arguments.getInt("firstImage"); 
		imageCount = arguments.getInt("imageCount"); 
		itemSize = arguments.getInt("itemSize");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.grid_view, container, false);
		gridView = (GridView) view.findViewById(R.id.gridFrames);
		// The adapter gets the frames reference as it is at this moment, so setFrames must run
		// before the view is created; a later call changes only this field.
		FramesAdapter fAdapter = new FramesAdapter(getActivity(), imageCount, firstImagePos, itemSize, frames);
		gridView.setAdapter(fAdapter);
		// The grid is tagged with its page number so that code holding only the view can tell
		// which page it shows.
		gridView.setTag(pageNr);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each item view must be a FramesLayout or this cast throws; its own rate flag
				// decides whether the tap unlocks or selects.
				FramesLayout frame = (FramesLayout) view;
				if (frame.isWithRate()) {
					switch (frame.getRateType()) {
					case Frame.RATE_REVIEW:
						rateUnlock();
						break;
					case Frame.RATE_GET_INSTALIKES:
						getInstaUnlock();
						break;
					default:
						break;
					}
				} else {
					((MainActivity) getActivity()).SelectedFramePage(firstImagePos + position);
				}

			}
		});

		super.onActivityCreated(savedInstanceState);

	}

	public Frames getFrames() {
		return frames;
	}

	public void setFrames(Frames frames) {
		this.frames = frames;
	}

	private void rateUnlock() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("\u2605\u2605\u2605\u2605\u2605");
		builder.setMessage("Please rate us to unlock these extra frames for free! Every bit helps us bring you more free updates.");
		builder.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					String rate = new StringBuilder(Constants.store_url[Constants.STORE]).append(getActivity().getPackageName()).toString();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(rate));
					getActivity().startActivityForResult(i, RATE_UNLOCK);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}

			}
		});
		builder.setNegativeButton("No Thanks", null);
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	private void getInstaUnlock(){
		try {
			JSONArray moreApps = Utils.getMoreAppsData(getActivity());
				LogService.log(getClass().getSimpleName(), "moreApps : "+ moreApps.toString());
				// Only the first more-apps entry is offered; an empty array or a missing name
				// throws JSONException, which is caught below, so no dialog appears.
				final JSONObject app = moreApps.getJSONObject(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(new StringBuilder(getString(R.string.download)).append(" ").append(app.getString("name")).append(" ").append(getString(R.string.to_unlock_text)).toString());
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The url is read at click time, and a missing one ends in the
							// Throwable handler with nothing opened.
							String url = app.getString("url");
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							getActivity().startActivityForResult(i, GET_INSTA_UNLOCK);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
						
					}
				});
				builder.setNegativeButton("No Thanks", null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
