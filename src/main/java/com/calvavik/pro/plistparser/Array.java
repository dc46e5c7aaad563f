/*
 * Holds a property list array's values in the order they are added.
 */
package com.calvavik.pro.plistparser;

import java.util.ArrayList;
import java.util.List;

/** A property list array: values in order. */
public class Array extends PListObject {

	private List<PListObject> items = new ArrayList<PListObject>();

	public Array() {
		super(PListObjectType.ARRAY);
	}

	/**
	 * Package-private, so only the parser's handler fills it.
	 */
	void add(PListObject item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	public PListObject get(int index) {
		return items.get(index);
	}
}
