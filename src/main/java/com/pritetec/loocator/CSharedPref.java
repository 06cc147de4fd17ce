/*
 * Wraps SharedPreferences with typed loads that fall back to 0, false or an empty string, and with
 * saves that commit each value on its own at once.
 */
package com.pritetec.loocator;

import android.content.SharedPreferences;
import android.widget.EditText;

//-----------------------------------------------------------------------------
// CSharedPref
//-----------------------------------------------------------------------------
public class CSharedPref
{
  private SharedPreferences mPreferences;

  public CSharedPref(SharedPreferences rPreferences)
  {
    mPreferences = rPreferences;
  }

  private SharedPreferences.Editor getEditor()
  {
    // Every save gets a fresh editor and commits synchronously; the result of commit is ignored.
    return mPreferences.edit();
  }

  public void clear()
  {
    SharedPreferences.Editor ed = getEditor();
    ed.clear();
    ed.commit();
  }
  /**
   * Because absent keys return 0, an unsaved key cannot be told apart from a stored zero; the same
   * holds for false and "".
   */
  public int loadInt(String key)
  {
    return mPreferences.getInt(key, 0);
  }
  public long loadLong(String key)
  {
    return mPreferences.getLong(key, 0);
  }
  public boolean loadBool(String key)
  {
    return mPreferences.getBoolean(key, false);
  }
  public String loadIntAsStr(String key)
  {
    return Integer.toString(loadInt(key));
  }
  public float loadFloat(String key)
  {
    return mPreferences.getFloat(key, 0);
  }
  public String loadStr(String key)
  {
    return mPreferences.getString(key, "");
  }
  public void save(String key, int value)
  {
    SharedPreferences.Editor ed = getEditor();
    ed.putInt(key, value);
    ed.commit();
  }
  public void save(String key, float value)
  {
    SharedPreferences.Editor ed = getEditor();
    ed.putFloat(key, value);
    ed.commit();
  }
  public void save(String key, long value)
  {
    SharedPreferences.Editor ed = getEditor();
    ed.putLong(key, value);
    ed.commit();
  }
  public void save(String key, String value)
  {
    SharedPreferences.Editor ed = getEditor();
    ed.putString(key, value);
    ed.commit();
  }
  public void save(String key, boolean value)
  {
    SharedPreferences.Editor ed = getEditor();
    ed.putBoolean(key, value);
    ed.commit();
  }
  /**
   * Stores the field's current text as a string.
   */
  public void save(String key, EditText value)
  {
    save(key, value.getText().toString());
  }
}
//-----------------------------------------------------------------------------
