/*
 * The names match the upper-cased element names that the handler looks up with valueOf.
 */
package com.calvavik.pro.plistparser;

/** The kinds of value in a property list, each named as its XML element. */
public enum PListObjectType {
	DICT, ARRAY, STRING, INTEGER, REAL, DATE, DATA, TRUE, FALSE
}
