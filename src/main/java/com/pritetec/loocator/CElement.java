/*
 * Holds one named node of a tree: a name, an optional text value, attributes and child nodes, with
 * children attached through addElement.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CElement {

	// ----------------------------------------------------------------------
	// Properties
	// ----------------------------------------------------------------------
	private String mName;
	private String mValue;
	private CAttributes mAttributes;
	/**
	 * Null until the first addElement, so Elements() returns null for a node without children.
	 */
	private ArrayList<CElement> mElements;
	
	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
	public CElement(String rName, CAttributes rAttributes) {
		mName = rName;
		mAttributes = rAttributes;
	}
	
	// ----------------------------------------------------------------------
	// Getters
	// ----------------------------------------------------------------------
	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
	
	public int getValueInt() {
		return T.toInt(getValue());
	}
	
	/**
	 * The value is not part of construction and stays null until assigned.
	 */
	public void setValue(String rValue) {
		mValue = rValue;
	}
	
	public CAttributes getAttributes() {
		return mAttributes;
	}
	
	public ArrayList<CElement> Elements() {
		return mElements;
	}
	
	// ----------------------------------------------------------------------
	// Add Element
	// ----------------------------------------------------------------------
	public CElement addElement(CElement rElement) {
		// The child list is created lazily on the first add.
		if (mElements==null)
			mElements = new ArrayList<CElement>();
		mElements.add(rElement);
		// Returns the added child so a caller can build and fill it in one expression.
		return rElement;
	}
	
	// ----------------------------------------------------------------------
	// Override
	// ----------------------------------------------------------------------
	@Override
	public String toString() {
		return mName;
	}
	
	public boolean is(String name) {
		// The name comparison ignores case, so is("Item") and is("item") give the same result.
		return getName().equalsIgnoreCase(name);
	}
	
}
