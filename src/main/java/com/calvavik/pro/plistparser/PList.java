/*
 * Holds the root value of a parsed property list.
 */
package com.calvavik.pro.plistparser;

/** A parsed property list. */
public class PList {

	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	/**
	 * Set by the handler when the first value element starts.
	 */
	void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
