/*
 * Holds a source stream and a target path until moveIt writes the one into the other. Because
 * moveIt closes the stream, each instance is good for one move.
 */
package com.calvavik.pro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to a file, creating its folder. The file is left runnable, since the bundled
 * ffmpeg is run from where it is copied.
 */
public class FileMover {

	private InputStream inputStream;
	private String path;

	public FileMover(InputStream inputStream, String path) {
		this.inputStream = inputStream;
		this.path = path;
	}

	public void moveIt() throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Copies until read returns -1 or 0.
			while ((count = inputStream.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
			inputStream.close();
		}
		// Reached only after a full copy, since a failure throws before this.
		file.setExecutable(true);
	}
}
