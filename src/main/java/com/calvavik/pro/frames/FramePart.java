/*
 * Holds one rectangle of a frame's layout, fixed once it is built.
 */
package com.calvavik.pro.frames;

/**
 * One cell of a frame: its place and size within the frame, in the frame's units.
 */
public class FramePart {
	/**
	 * Set only by the constructor; no method changes them.
	 */
	private int x, y, width, height;

	public FramePart(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
