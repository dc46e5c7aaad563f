/*
 * Draws a frame as plain coloured cells over a background in the border colour, so the gaps left
 * between cells read as the border. layoutCells places the cells from the frame's parts and runs
 * again whenever the border width changes. The lock badge is added after the cells, so child index
 * i is always part i. saveDatas reports one entry per cell for the frame's saved state.
 */
package com.calvavik.pro.frames;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvavik.pro.R;
import com.calvavik.pro.utils.BitmapManagerMoreApps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view of a frame, width by height pixels: its cells scaled from the frame's units, with a
 * border of borderWidth pixels in the border colour between and around them. A locked frame shows
 * its lock over the cells.
 */
public class FramesLayout extends FrameLayout {
	/**
	 * The fill of every cell.
	 */
	private static final int CELL_COLOR = 0xFF90A4AE;
	private Frame frame;
	private boolean isSequentially;
	private int width, height;
	private String audioPath;
	/**
	 * Two pixels until setBorderWidth is called.
	 */
	private int borderWidth = 2;
	private int borderColor = Color.WHITE;

	/**
	 * The frame comes with its id, and no cell shows an image yet, so frameID, editable and manager
	 * are not kept; every frame is drawn with its border.
	 */
	public FramesLayout(Context context, Frame frame, boolean isSequentially, int frameID, boolean editable,
			int width, int height, BitmapManagerMoreApps manager, boolean withBorder, String audioPath) {
		super(context);
		this.frame = frame;
		this.isSequentially = isSequentially;
		this.width = width;
		this.height = height;
		this.audioPath = audioPath;
		// The background shows through the gaps between cells, and that is what draws the border.
		setBackgroundColor(borderColor);
		for (int i = 0; i < frame.getParts().size(); i++) {
			View cell = new View(context);
			cell.setBackgroundColor(CELL_COLOR);
			// One child per part, in the parts' order, which layoutCells relies on when it pairs
			// getChildAt(i) with part i.
			addView(cell);
		}
		layoutCells();
		if (frame.isWithRate()) {
			ImageView lock = new ImageView(context);
			lock.setImageResource(frame.getRateType() == Frame.RATE_REVIEW ? R.drawable.star : R.drawable.insta_ribon);
			// The badge sits at the top right, over the cells, and after them in child order.
			addView(lock, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
	}

	/**
	 * The cells share width - borderWidth, each starting borderWidth after its scaled place, which
	 * leaves borderWidth between neighbours and at the edges.
	 */
	private void layoutCells() {
		// For example, with width 302, borderWidth 2 and a frame 100 units wide, the scale is 3: a
		// part at x 0 that is 50 wide spans 2 to 150, the next at x 50 spans 152 to 300, which
		// leaves 2 pixels between them and at each edge.
		float scaleX = (float) (width - borderWidth) / frame.getWidth();
		float scaleY = (float) (height - borderWidth) / frame.getHeight();
		for (int i = 0; i < frame.getParts().size(); i++) {
			FramePart part = frame.getParts().get(i);
			int left = Math.round(part.getX() * scaleX) + borderWidth;
			int top = Math.round(part.getY() * scaleY) + borderWidth;
			// Each cell's size runs from its offset start to its scaled far edge, so rounding
			// never opens or overlaps gaps between neighbours.
			LayoutParams params = new LayoutParams(Math.round((part.getX() + part.getWidth()) * scaleX) - left,
					Math.round((part.getY() + part.getHeight()) * scaleY) - top);
			params.leftMargin = left;
			params.topMargin = top;
			getChildAt(i).setLayoutParams(params);
		}
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		// The cells are placed again so the new gaps show at once.
		layoutCells();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		// The border colour is the background, so changing it recolours every gap.
		setBackgroundColor(borderColor);
	}

	public String getAudioPath() {
		return audioPath;
	}

	public boolean isSequentially() {
		return isSequentially;
	}

	/** One object per cell: the image it shows ("" for none) and its border width. */
	public JSONArray saveDatas() throws JSONException {
		JSONArray datas = new JSONArray();
		for (int i = 0; i < frame.getParts().size(); i++) {
			// Every cell gets the same border width and no image.
			datas.put(new JSONObject().put("bitmap_uri", "").put("border_width", borderWidth));
		}
		return datas;
	}

	public boolean isWithRate() {
		return frame.isWithRate();
	}

	public int getRateType() {
		return frame.getRateType();
	}
}
