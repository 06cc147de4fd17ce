/*
 * A string-to-string map, with no behavior added beyond HashMap.
 */
package com.pritetec.loocator;

import java.util.HashMap;

public class CAttributes extends HashMap<String, String>
{
}
