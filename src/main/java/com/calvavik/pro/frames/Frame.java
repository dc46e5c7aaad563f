/*
 * Holds one collage frame's layout: an id, width and height, an ordered list of FramePart pieces,
 * and whether the frame is locked behind a rate action. RATE_REVIEW and RATE_GET_INSTALIKES are
 * the rate types that the grid's tap handler tells apart.
 */
package com.calvavik.pro.frames;

import java.util.ArrayList;

public class Frame {
	public static final int RATE_REVIEW = 0;
	public static final int RATE_GET_INSTALIKES = 1;
	private int frame_id;
	private int width, height;
	/**
	 * Starts empty so that addPart works after the no-arg constructor. The constructor and
	 * setParts keep the given list itself, so a null list makes addPart throw.
	 */
	private ArrayList<FramePart> parts = new ArrayList<FramePart>();
	private boolean isWithRate = false;
	/**
	 * Defaults to 0, which equals RATE_REVIEW, so an unset type reads as a review unlock.
	 */
	private int rateType;
	
	
	public Frame() {}
	public Frame(int frame_id, int width, int height,	ArrayList<FramePart> parts, boolean isWithRate, int rateType) {
		super();
		this.frame_id = frame_id;
		this.width = width;
		this.height = height;
		this.parts = parts;
		this.setWithRate(isWithRate);
		this.setRateType(rateType);
	}
		
	public int getFrame_id() {
		return frame_id;
	}
	public void setFrame_id(int frame_id) {
		this.frame_id = frame_id;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	public ArrayList<FramePart> getParts() {
		return parts;
	}
	public void setParts(ArrayList<FramePart> parts) {
		this.parts = parts;
	}
public void addPart(FramePart part){
	this.parts.add(part);
}
		
	public boolean isWithRate() {
		return isWithRate;
	}
	public void setWithRate(boolean isWithRate) {
		this.isWithRate = isWithRate;
	}
	public int getRateType() {
		return rateType;
	}
	public void setRateType(int rateType) {
		this.rateType = rateType;
	}
	
}
