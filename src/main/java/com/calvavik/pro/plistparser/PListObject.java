/*
 * Holds one property list value's kind and its text.
 */
package com.calvavik.pro.plistparser;

/** One value of a property list: its type and, for a leaf, its text. */
public class PListObject {

	private PListObjectType type;
	/**
	 * Starts empty, so a value never set reads as "".
	 */
	private String value = "";

	public PListObject(PListObjectType type) {
		this.type = type;
	}

	public PListObjectType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}
}
