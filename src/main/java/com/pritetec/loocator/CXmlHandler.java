/*
 * Builds a CElement tree from SAX callbacks in the same way as CXml, with a stack of open elements
 * and a text buffer. Unlike CXml, it keeps no root reference and has no method of its own to run a
 * parse.
 */
package com.pritetec.loocator;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CXmlHandler extends DefaultHandler {

	private Stack<CElement> mStack = new Stack<CElement>();
	private StringBuilder mBuffer = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		endValue();

		CElement element = new CElement(name, getAttributes(attributes));
		// The first element stays at the bottom of the stack, and each later one is attached to
		// the current top.
		if (mStack.isEmpty())
			mStack.push(element);
		else
			mStack.push(mStack.peek().addElement(element));
	}

	private CAttributes getAttributes(Attributes attributes) {
		CAttributes result = null;
		if (attributes != null && attributes.getLength() > 0) {
			result = new CAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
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

		// Closing pops down to the first element with a matching name, ignoring case, but never
		// the bottom one.
		while (mStack.size() > 1) {
			if (mStack.pop().getName().equalsIgnoreCase(name))
				break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		mBuffer.append(ch, start, length);
	}
}
