/*
 * Turns the SAX events of an XML document into CDataSet tables. A table is opened only inside
 * DATASET, a row only inside a current table, and an item's text is buffered only inside a current
 * row. Tags are matched ignoring case, so <dataset><t><r><i>5</i><i>Ann</i></r></t></dataset>
 * gives one table with one row holding "5" and "Ann".
 */
package com.pritetec.loocator;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CDataSetHandler extends DefaultHandler
{
	private CDataSet mDataSet;
	/**
	 * True between the start and end of DATASET, and it gates the creation of tables.
	 */
	private boolean mProcDataSet = false;
	private CDataTable mTable = null;
	private CDataRow mRow = null;

	private boolean mProcItem = false;
	/**
	 * Collects an item's text, because the parser may deliver one text node across several
	 * characters calls.
	 */
	private StringBuilder mBuffer = new StringBuilder();
	
	public CDataSetHandler(CDataSet rDataSet)
	{
		mDataSet = rDataSet;
	}

	// External entities are never resolved
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		try
		{
			if(isItem(qName))
			{
				if(mRow != null)
				{
					// Clears the previous item's text so the cells do not run together.
					mBuffer.setLength(0);
					mProcItem = true;
				}
			}
			else if(isRow(qName))
			{
				if(mTable != null)
				{
					mRow = mTable.addRow();
				}
			}
			else if(isTable(qName))
			{
				if(mProcDataSet)
				{
					mTable = mDataSet.addTable();
				}
			}
			
			// Checked apart from the chain above, so a DATASET tag is seen whatever the other
			// branches did.
			if (isDataSet(qName))
			{
				if(mDataSet != null)				
				{
					mProcDataSet = true;
				}
			}
		} 
		catch (Exception ex) 
		{
			T.err(ex);
		}
		
	}
	
	private static boolean isDataSet(String rTag)
	{
		return rTag.equalsIgnoreCase("DATASET");
	}
	
	private static boolean isTable(String rTag)
	{
		return rTag.equalsIgnoreCase("T");
	}

	private static boolean isRow(String rTag)
	{
		return rTag.equalsIgnoreCase("R");
	}
	
	private static boolean isItem(String rTag)
	{
		return rTag.equalsIgnoreCase("I");
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		try
		{		
			if(isItem(qName))
			{
				// Every closed item adds a cell, and an empty item gives an empty string.
				mRow.addItem(mBuffer.toString());
				mProcItem = false;
			}
			else if(isRow(qName))
			{
				// Clearing the current row and table makes any stray child after the close tag be
				// ignored by startElement.
				mRow = null;
			}
			else if(isTable(qName))
			{
				mTable = null;
			}
			
			if(isDataSet(qName))
			{
				mProcDataSet = false;
			}
		} 
		catch (Exception ex) 
		{
			T.err(ex);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException 
	{
		// Text outside an item, such as whitespace between tags, is dropped.
		if(mProcItem)
		{
			mBuffer.append(ch, start, length);
		}
	}
}
