/*
 * Abstract unit of work for CTaskMng: exec runs on the AsyncTask background thread and its return
 * value goes to the callback; onPreExecute runs first on the UI thread and does nothing by
 * default.
 */
package com.pritetec.loocator;

//-----------------------------------------------------------------------------
// CTask
//-----------------------------------------------------------------------------
abstract public class CTask<V>
{
  abstract public V exec(CTaskMng rTaskMng);

  public void onPreExecute(CApp rApp)
  {
  }
}
//-----------------------------------------------------------------------------
