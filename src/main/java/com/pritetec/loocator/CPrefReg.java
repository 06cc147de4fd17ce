/*
 * Defines string keys, mostly lowercase, for registration fields; unlike CPrefApp these statics
 * are not final, so they are not inlined and can be reassigned at run time.
 */
package com.pritetec.loocator;

public class CPrefReg {
	public static String REGISTERED = "REGISTERED";
	public static String CITY = "city";
	public static String NICK = "nick";
	public static String EMAIL = "email";
	public static String PWD = "pwd";
	public static String COUNTRY = "country";
	public static String SEX = "sex";
	public static String LIKE = "like";
	public static String YEAR = "year";
	public static String SEXPREF = "sexpref";
	public static String AVATAR = "avatar";
}
