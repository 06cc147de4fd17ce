/*
 * Defines public static final string constants, each holding the same text as its own name, so
 * callers can use these keys by symbol instead of repeating literals. As compile-time constants,
 * their values are inlined into any code that uses them, so changing a value only takes effect in
 * code that is recompiled.
 */
package com.pritetec.loocator;

public class CPrefApp {
	public static final String GCM_ID = "GCM_ID";
	public static final String GCM_ID_APPVER = "GCM_ID_APPVER";
	public static final String OFF_SOUND = "OFF_SOUND";
	public static final String OFF_VIBRO = "OFF_VIBRO";
	public static final String OFF_AUTOLOGIN = "OFF_AUTOLOGIN";
	public static final String DESIRE_CHOOSED = "DESIRE_CHOOSED";
	public static final String APP_RUNNING = "APP_RUNNING";
	public static final String APP_UPGRADED = "APP_UPGRADED";
	public static final String APP_RATED = "APP_RATED";
	public static final String LOGIN_EMAIL = "LOGIN_EMAIL";
	public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
	public static final String SEARCH_CITY = "SEARCH_CITY";
	public static final String SEARCH_COUNTRY = "SEARCH_COUNTRY";
	public static final String SEARCH_AGE1 = "SEARCH_AGE1";
	public static final String SEARCH_AGE2 = "SEARCH_AGE2";
	public static final String SEARCH_ONLINE = "SEARCH_ONLINE";
	public static final String SEARCH_RADIUS = "SEARCH_RADIUS";
	public static final String SEARCH_BOOBS = "SEARCH_BOOBS";
	public static final String SEARCH_SAVED = "SEARCH_SAVED";
	public static final String SHOW_ONLINE = "SHOW_ONLINE";
	/**
	 * The value keeps the spelling RECIEVED, so any code reading or writing under this key must
	 * use that exact text.
	 */
	public static final String GCM_RECIEVED = "GCM_RECIEVED";
}
