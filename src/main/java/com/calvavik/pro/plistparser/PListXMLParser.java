/*
 * Runs a SAX parse of XML text, delivering its events to the stored handler, which holds the
 * result afterwards.
 */
package com.calvavik.pro.plistparser;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Parses a property list's XML text into the handler that setHandler gives it. */
public class PListXMLParser {

	/**
	 * Must be set before parse is called.
	 */
	private DefaultHandler handler;

	public void setHandler(DefaultHandler handler) {
		this.handler = handler;
	}

	public DefaultHandler getHandler() {
		return handler;
	}

	public void parse(String xml) throws ParserConfigurationException, SAXException, IOException {
		// A new parser is made on every call; the parsed result is read from the handler, for
		// example PListXMLHandler.getPlist.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}
}
