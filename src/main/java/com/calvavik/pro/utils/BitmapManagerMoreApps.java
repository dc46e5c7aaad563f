/*
 * Loads images from their URLs on a small thread pool and caches each one on the UI thread.
 * displayImage serves a cached image at once; otherwise it downloads, scales and decodes in the
 * background, then posts back to the main looper. There, the image is cached and set on the view
 * only if the view's tag still equals the URL.
 */
package com.calvavik.pro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their addresses off the UI thread, scaled to the size asked, and keeps each
 * loaded image for reuse. A view gets its image only if its tag still names that address, since
 * list rows are reused.
 */
public class BitmapManagerMoreApps {

	// Read and written on the UI thread only.
	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * At most three downloads run at the same time.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler handler;

	public BitmapManagerMoreApps(Context context) {
		// Posts through this handler run on the main thread.
		handler = new Handler(context.getMainLooper());
	}

	public void displayImage(final String url, final ImageView imageView, final int width, final int height) {
		Bitmap cached = cache.get(url);
		// A cached image is set without checking the tag, since it belongs to the request just
		// made.
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Two requests for the same uncached URL each download it; the later one replaces the
		// earlier cache entry.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						// Scaled to exactly width by height, whatever the source's shape.
						bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
					} finally {
						in.close();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							cache.put(url, bitmap);
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
