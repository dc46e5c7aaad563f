/*
 * Turns SAX events into a tree of PListObjects. Containers and leaves are pushed on a stack as
 * they start and popped as they end, so the top is always the current parent. A key element's text
 * is held in key and used by the next value placed into a dict. Text is gathered into a buffer
 * that each starting element clears.
 */
package com.calvavik.pro.plistparser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a PList from the SAX events of Apple's XML property list format: dict, array and the
 * leaf elements, each under the key before it when its parent is a dict.
 */
public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	/**
	 * The elements started but not yet ended, innermost on top.
	 */
	private Deque<PListObject> open = new ArrayDeque<PListObject>();
	private String key;
	private StringBuilder text = new StringBuilder();

	public PList getPlist() {
		return plist;
	}

	@Override
	public void startDocument() {
		plist = new PList();
		open.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start, so a leaf's text is only its own content.
		text.setLength(0);
		// The plist wrapper and key elements start no value.
		if (qName.equals("plist") || qName.equals("key")) {
			return;
		}
		// An element outside the enum throws IllegalArgumentException and stops the parse.
		PListObjectType type = PListObjectType.valueOf(qName.toUpperCase(Locale.US));
		PListObject object;
		if (type == PListObjectType.DICT) {
			object = new Dict();
		} else if (type == PListObjectType.ARRAY) {
			object = new Array();
		} else {
			object = new PListObject(type);
		}
		// The first value, found with an empty stack, becomes the root.
		PListObject parent = open.peek();
		if (parent == null) {
			plist.setRootElement(object);
		} else if (parent instanceof Dict) {
			((Dict) parent).put(key, object);
		} else {
			((Array) parent).add(object);
		}
		// Pushed so that its children attach to it until its end pops it.
		open.push(object);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("key")) {
			// The key is held until the next value lands in a dict.
			key = text.toString();
		} else if (!qName.equals("plist")) {
			// A container also gets the text gathered since the last element started, so only
			// leaves' values carry meaning.
			open.pop().setValue(text.toString());
		}
	}
}
