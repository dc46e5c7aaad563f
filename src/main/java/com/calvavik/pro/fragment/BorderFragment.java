/*
 * Edits the border width and color of one frame chosen by frameID. onCreateView loads the frame
 * from Frames and waits for the holder's first layout to size a square FramesLayout. It then
 * connects a width slider running from 0 to 15, and a color picker dialog, to that layout. With
 * frameID -1 it shows a message instead and disables both controls. onActivityCreated restores the
 * slider from saved JSON when that JSON belongs to the same frame, and onStop writes the frame's
 * current state back through Utils.setDatas.
 */
package com.calvavik.pro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.calvavik.pro.MainActivity;
import com.calvavik.pro.R;
import com.calvavik.pro.frames.Frame;
import com.calvavik.pro.frames.Frames;
import com.calvavik.pro.frames.FramesLayout;
import com.calvavik.pro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorderFragment extends Fragment {

	private FramesLayout frameLayout;
	/**
	 * width starts at 85% of the screen width and is replaced by the stored frame width when one
	 * exists.
	 */
	private int frameID, width = 0;
	private Frame frame;
	private SeekBar bordersWidth;
	private ImageView colorPicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		this.frameID = b.getInt("frameID");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.borders_fragment, null);
		
		// The frame is looked up only for a real id, since -1 marks no selection.
		if (frameID > -1) {
			Frames frames = Frames.newInstance(getActivity());
			this.frame = frames.getFrameWithId(this.frameID);
		}
		
		final LinearLayout frameHolder = (LinearLayout) view.findViewById(R.id.frameHolder);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = (int) (dm.widthPixels * 0.85);
		
		if (frameID == -1) {
			// If no frame is selected, display a text view saying so
			TextView text = new TextView(getActivity());
			text.setText(R.string.no_frame_selected);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(dm.heightPixels*0.02f);
			frameHolder.addView(text);
		} else {
			// Otherwise, show the frame once the holder has been laid out
			ViewTreeObserver observer =  frameHolder.getViewTreeObserver(); 
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// The listener removes itself at once, so the frame is built on the first
					// layout pass only, not on every later one.
					frameHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
					
					// The square's side is the holder's height when that is below 85% of the
					// screen width, and otherwise that width. A stored width from getFrameWidth
					// other than -1 wins in either case. For example, a 900-pixel holder on a
					// 1080-pixel screen, where the limit is 918, uses 900.
					if (frameHolder.getHeight() < width) {
						int size = frameHolder.getHeight();
						int w = Utils.getFrameWidth(getActivity().getBaseContext());
						if(w != -1) {
							size = w;
						}
						
						frameLayout = new FramesLayout(getActivity(), frame, false, frameID, true,
								size, size, 
								((MainActivity)getActivity()).getManager(),
								true, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
						frameHolder.removeAllViews();
						frameHolder.addView(frameLayout, params);
						
					} else {
						int w = Utils.getFrameWidth(getActivity().getBaseContext());
						if(w != -1) {
							width = w;
						}
						frameLayout = new FramesLayout(getActivity(),
								frame, false, frameID, true,
								width, width, ((MainActivity)getActivity()).getManager(),
								true, null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						frameHolder.removeAllViews();
						frameHolder.addView(frameLayout, params);
					}
				}
			});
		}
		
		bordersWidth = (SeekBar)view.findViewById(R.id.seekBarWidth);
		// Progress values 0 to 15 are passed straight to setBorderWidth.
		bordersWidth.setMax(15);
		bordersWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves are forwarded. The setProgress calls in onActivityCreated run
				// before the first layout pass, when frameLayout has not been built yet.
				if(fromUser) {
					frameLayout.setBorderWidth(progress);
				}
			}
		});
		
		colorPicker = (ImageView)view.findViewById(R.id.colorPicker);
		colorPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPickerDialog();
			}
		});
		
		if(frameID == -1) {
			bordersWidth.setEnabled(false);
			colorPicker.setEnabled(false);
		} else {
			bordersWidth.setEnabled(true);
			colorPicker.setEnabled(true);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		String savedDatas = Utils.getDatas(getActivity().getApplicationContext());
		// An empty string means nothing was saved, so the slider defaults to 2.
		if(!savedDatas.equals("")) {
			JSONObject data;
			try {
				data = new JSONObject(savedDatas);
				int savedId = data.getInt("frameID");
				// Saved state applies only if it was saved for this frame; otherwise the slider is
				// left unchanged.
				if(savedId == this.frameID) {
					JSONArray array = data.getJSONArray("datas");
					// Each entry overwrites the progress, so the last entry decides: its
					// border_width if its bitmap_uri is non-empty, and 2 otherwise.
					for(int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						if(!obj.getString("bitmap_uri").equals("")) {
							this.bordersWidth.setProgress(obj.getInt("border_width"));
						} else {
							this.bordersWidth.setProgress(2);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			this.bordersWidth.setProgress(2);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		if(this.frameLayout != null) {
			// Saving happens only once the layout was built. The JSON holds the frame id, audio
			// path, sequential flag and the per-item data from saveDatas, which is the shape
			// onActivityCreated reads back.
			JSONObject data = new JSONObject();
			try {
				data.put("frameID", this.frameID);
				data.put("audioPath", this.frameLayout.getAudioPath());
				data.put("isSequentially", this.frameLayout.isSequentially());
				data.put("datas", this.frameLayout.saveDatas());
				Utils.setDatas(getActivity().getApplicationContext(), data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}
	
	private void showColorPickerDialog() {
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View colorDialog = inflater.inflate(R.layout.color_picker_dialog, null);

		final ColorPicker picker = (ColorPicker) colorDialog.findViewById(R.id.picker);
		SVBar svBar = (SVBar) colorDialog.findViewById(R.id.svbar);
		SaturationBar saturationBar = (SaturationBar) colorDialog.findViewById(R.id.saturationbar);

		picker.addSVBar(svBar);
		picker.addSaturationBar(saturationBar);
		// The current border color is set as the picker's old center color, so the existing border
		// color is shown next to the new choice.
		picker.setOldCenterColor(this.frameLayout.getBorderColor());
		// Use a ContextThemeWrapper to give the dialog the Holo light theme
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));

		builder.setTitle(R.string.color_picker)
		.setPositiveButton("Use", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// The chosen color is applied only on "Use"; "Cancel" leaves the border as it was.
				BorderFragment.this.frameLayout.setBorderColor(picker.getColor());
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Do nothing
			}
		});
		builder.setView(colorDialog);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
