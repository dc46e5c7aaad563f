/*
 * Shows square previews of a run of frames in a list or grid. Each row's frame id is its position
 * plus firstFramePosition, and that frame is looked up in the shared Frames collection. getView
 * builds a FramesLayout for it that is itemHeight pixels on each side. Rows carry no data beyond
 * their position.
 */
package com.calvavik.pro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calvavik.pro.frames.Frame;
import com.calvavik.pro.frames.Frames;
import com.calvavik.pro.frames.FramesLayout;

public class FramesAdapter extends BaseAdapter {

	private Context context;
	private int frameCount, itemHeight, firstFramePosition;
	private Frames frames;

	public FramesAdapter(Context ctx, int frameCount, int firstPosition, int itemHeight, Frames frames) {
		context         = ctx;
		this.frameCount = frameCount;
		this.itemHeight = itemHeight;
		firstFramePosition = firstPosition;
		this.frames     = frames;
	}

	@Override
	public int getCount() {
		return this.frameCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are offset into the frame ids, so with firstFramePosition 3, position 0 shows frame
		// 3 and position 2 shows frame 5.
		int frameID = position + firstFramePosition;
		Frame frame = this.frames.getFrameWithId(frameID);
		// Each call builds a new layout instead of recycling convertView, so every row is rendered
		// from the frame's current state.
		FramesLayout fL = new FramesLayout(context, frame, false, frameID, false, itemHeight, itemHeight, null, true, null);
		fL.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		// AbsListView params are used because the parent is an AbsListView-based list or grid, and
		// the same size is given in both directions to keep each cell square.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemHeight, itemHeight);
		fL.setLayoutParams(lp);
		
		return fL;
	}
}
