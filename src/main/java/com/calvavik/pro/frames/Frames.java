/*
 * Builds the frame list once per newInstance call from the JSON asset, deciding each frame's lock
 * as it reads. Callers look frames up by id or count them. Because locks are decided at load time,
 * a later unlock shows only in a fresh instance.
 */
package com.calvavik.pro.frames;

import android.content.Context;

import com.calvavik.pro.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's frames, read from assets/frames.json: each an id, a width and height, its parts as
 * [x, y, width, height], and for a locked frame its rate type under "rate". Frames of a rate type
 * that the user has unlocked come free.
 */
public class Frames {
	private ArrayList<Frame> frames = new ArrayList<Frame>();

	public static Frames newInstance(Context context) {
		Frames result = new Frames();
		try {
			InputStream in = context.getAssets().open("frames.json");
			// The "\\A" delimiter makes next() return the whole stream as one token.
			JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				JSONArray cells = item.getJSONArray("parts");
				ArrayList<FramePart> parts = new ArrayList<FramePart>();
				for (int j = 0; j < cells.length(); j++) {
					JSONArray cell = cells.getJSONArray(j);
					parts.add(new FramePart(cell.getInt(0), cell.getInt(1), cell.getInt(2), cell.getInt(3)));
				}
				// A missing "rate" gives -1, which marks a frame that is never locked.
				int rateType = item.optInt("rate", -1);
				// A rated frame is locked until its rate type is stored as unlocked in Utils.
				boolean locked = rateType != -1 && !Utils.isUnlocked(context, rateType);
				result.frames.add(new Frame(item.getInt("id"), item.getInt("width"), item.getInt("height"), parts, locked, rateType));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getCount() {
		return frames.size();
	}

	/** The frame with that id, or null if there is none. */
	public Frame getFrameWithId(int id) {
		// A linear search; with duplicate ids the first one read wins.
		for (Frame frame : frames) {
			if (frame.getFrame_id() == id) {
				return frame;
			}
		}
		return null;
	}
}
