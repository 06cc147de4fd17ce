/*
 * Holds search criteria and tracks through mInit whether any value was ever accepted. Each setter
 * rejects out-of-range input silently and keeps the old value: country must be 1–237, each age
 * 18–60, and size 1–3, while radius takes any value.
 */
package com.pritetec.loocator;

public class CSearchFilter {

	private boolean mInit = false;
	private int mCountry;
	private String mCity;
	private int mAge1;
	private int mAge2;
	private int mRadius;
	private int mBoobSize;
	private boolean mOnline;
	
	public boolean isInit() {
		return mInit;
	}
	
	private void init() {
		mInit = true;
	}
	
	public int getCountry() {
		return mCountry;
	}
	
	public void setCountry(int value) {		
		if (value < 1 || value > 237) return;
		mCountry = value;
		init();
	}
	
	public String getCity() {
		return mCity;
	}
	
	public void setCity(String value) {		
		// The value must not be null; a blank city is stored as empty but does not mark the filter
		// as initialised.
		mCity = value.trim();
		if (mCity.length() > 0) init();
	}
	
	public int getAge1() {
		return mAge1;
	}
	
	public void setAge1(int value) {
		if (value < 18 || value > 60) return;
		mAge1 = value;
		init();
	}
	
	public int getAge2() {
		return mAge2;
	}
	
	public void setAge2(int value) {
		if (value < 18 || value > 60) return;
		mAge2 = value;
		init();
	}
	
	public int getRadius() {
		return mRadius;
	}
	
	public void setRadius(int value) {
		mRadius = value;
		init();
	}
	
	public int getBoobSize() {
		return mBoobSize;
	}

	public void setBoobSize(int value) {
		switch (value){
		case 1:
		case 2:
		case 3:
			break;
		default:
			return;
		}
		mBoobSize = value;
		init();
	}
	
	public boolean isOnline() {
		return mOnline;
	}

	public void setOnline(boolean value) {
		// Unlike the other setters, this one never marks the filter as initialised.
		mOnline = value;
	}
	
	public static CSearchFilter create() {
		return new CSearchFilter();
	}
	
}
