/*
 * Holds a property list dict's values by key.
 */
package com.calvavik.pro.plistparser;

import java.util.HashMap;
import java.util.Map;

/** A property list dict: values by key. */
public class Dict extends PListObject {

	private Map<String, PListObject> configuration = new HashMap<String, PListObject>();

	public Dict() {
		super(PListObjectType.DICT);
	}

	/**
	 * Package-private, so only the handler fills it; a repeated key replaces the earlier value.
	 */
	void put(String key, PListObject value) {
		configuration.put(key, value);
	}

	public PListObject getConfigurationObject(String key) {
		return configuration.get(key);
	}

	/** The value under key; a leaf's text is its getValue(). */
	public PListObject getConfiguration(String key) {
		// Returns the same object as getConfigurationObject, or null for an absent key.
		return getConfigurationObject(key);
	}

	public Array getConfigurationArray(String key) {
		// An absent key gives null, and a value of any other kind throws ClassCastException.
		return (Array) configuration.get(key);
	}
}
