/*
 * Parses an XML string with SAX into a tree of CElement nodes whose top element Root returns. The
 * callbacks share a stack of open elements and a text buffer. Pending text is flushed into the
 * element on top of the stack at each start or end tag. create logs any failure through T.err and
 * returns null.
 */
package com.pritetec.loocator;

import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CXml extends DefaultHandler {
	private CElement mRoot;
	private Stack<CElement> mStack = new Stack<CElement>();
	private StringBuilder mBuffer = new StringBuilder();

	public CElement Root() {
		return mRoot;
	}

	private static SAXParserFactory mSaxFactory;
	private static SAXParser mSaxParser;

	public static CXml create(String rXML) {
		CXml handler = null;
		try {
			// The factory and parser are built on the first call and then reused by every later
			// call, together with the entity settings made on their reader.
			if (mSaxParser == null) {
				mSaxFactory = SAXParserFactory.newInstance();
				mSaxParser = mSaxFactory.newSAXParser();
				try {
					// external entities are never loaded
					XMLReader reader = mSaxParser.getXMLReader();
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// parser does not support these features
				}
			}

			// Each call gets a new handler, so the stack, buffer and root start empty.
			handler = new CXml();

			InputSource src = new InputSource(new StringReader(rXML));
			mSaxParser.parse(src, handler);
		} catch (Exception ex) {
			T.err(ex);
			handler = null;
		}

		return handler;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Text gathered since the previous tag goes to the element still open. Text before a child
		// tag is therefore stored on the parent.
		endValue();

		CElement element = new CElement(name, getAttributes(attributes));
		// The first element becomes the root. Each later element is pushed as the object
		// addElement returns on the current top.
		if (mStack.isEmpty()) {
			mRoot = element;
			mStack.push(element);
		} else
			mStack.push(mStack.peek().addElement(element));
	}

	private CAttributes getAttributes(Attributes attributes) {
		CAttributes result = null;
		if (attributes != null && attributes.getLength() > 0) {
			result = new CAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				// Attributes are keyed by name, and an element with none gets null rather than an
				// empty map.
				result.put(attributes.getQName(i), attributes.getValue(i));
			}
		}
		return result;
	}

	private void endValue() {
		if (mBuffer.length() > 0) {
			mStack.peek().setValue(mBuffer.toString());
			mBuffer.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		endValue();

		// Pops up to and including the first element whose name matches, ignoring case, but never
		// the root, which stays at the bottom.
		while (mStack.size() > 1) {
			if (mStack.pop().getName().equalsIgnoreCase(name))
				break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text run in several chunks, so they are collected here until the
		// next tag.
		mBuffer.append(ch, start, length);
	}
}
