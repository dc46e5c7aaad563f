/*
 * Provides static helpers that take a frame out of a video and write a bitmap out as a JPEG file.
 */
package com.calvavik.pro.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {

	/** The video's frame at that time, in microseconds, or null if there is none. */
	public static Bitmap videoFrame(String path, long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime(time);
		} finally {
			try {
				// Released in finally, so the retriever is freed even when reading fails.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Writes the bitmap to the file as a JPEG, creating its folder. */
	public static void writeFileJPG(Bitmap bitmap, File file) throws IOException {
		// The parent folders are made first, so a new folder path can be written.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// Quality is 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			// Closed even when compression throws.
			out.close();
		}
	}
}
