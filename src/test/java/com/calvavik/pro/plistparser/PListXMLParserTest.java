/*
 * Checks that the plist parser, with a PListXMLHandler set, builds a Dict tree from an XML string.
 * True and false elements become typed objects, entities in strings are decoded, and an array
 * holding a string and a nested dict is read.
 */
package com.calvavik.pro.plistparser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PListXMLParserTest {

	@Test
	public void parsesTrueFalseStringAndArrayValues() throws Exception {
		PListXMLParser parser = new PListXMLParser();
		parser.setHandler(new PListXMLHandler());
		parser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>on</key><true/><key>off</key><false/><key>name</key><string>A &amp; B</string>"
				+ "<key>list</key><array><string>first</string><dict><key>inner</key><string>x</string></dict></array>"
				+ "<key>after</key><string>last</string></dict></plist>");
		Dict root = (Dict) ((PListXMLHandler) parser.getHandler()).getPlist().getRootElement();

		assertEquals(PListObjectType.TRUE, root.getConfigurationObject("on").getType());
		assertEquals(PListObjectType.FALSE, root.getConfigurationObject("off").getType());
		assertEquals("A & B", root.getConfiguration("name").getValue());
		Array list = root.getConfigurationArray("list");
		assertEquals(2, list.size());
		assertEquals("first", list.get(0).getValue());
		assertEquals("x", ((Dict) list.get(1)).getConfiguration("inner").getValue());
		// A key placed after the nested dict inside the array checks that parsing returns to the
		// outer dict once both close.
		assertEquals("last", root.getConfiguration("after").getValue());
	}
}
