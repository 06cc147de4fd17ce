/*
 * Runs each CTask in its own AsyncTask. The order is task.onPreExecute on the UI thread, then exec
 * in the background, then TaskExecuted from onPostExecute, which passes the result to the optional
 * callback through T.run. Exceptions at every step are logged through T.err and not rethrown. If
 * exec throws, the callback still runs, with a null result.
 */
package com.pritetec.loocator;

import android.os.AsyncTask;

import java.util.LinkedList;

//-----------------------------------------------------------------------------
// CTaskMng
//-----------------------------------------------------------------------------
public class CTaskMng
{
  private LinkedList<CTaskExecutor> mTasks = new LinkedList<CTaskExecutor>();
  private CApp mApp;

  @SuppressWarnings("unused")
  public CTaskMng(CApp rApp)
  {
    mApp = rApp;
  }

  @SuppressWarnings("unused")
  protected CApp App()
  {
    return mApp;
  }

  @SuppressWarnings("unused")
  public void Exec(CTask rTask)
  {
    // Runs the task with no callback.
    Exec(rTask, null);
  }

  @SuppressWarnings("unchecked")
  public void Exec(CTask rTask, ICallRes rCallback)
  {
    DoExec(rTask, rCallback);
  }

  @SuppressWarnings("unchecked")
  private void DoExec(CTask rTask, ICallRes rCallback)
  {
    try
    {
      CTaskExecutor executor = new CTaskExecutor(this, rTask, rCallback);
      // An AsyncTask can execute only once, so each call builds a new executor; execute() is
      // expected to be called on the UI thread.
      executor.execute();
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  //---------------------------------------------------------------------------
  // AsyncTask
  //---------------------------------------------------------------------------
  private class CTaskExecutor extends AsyncTask<Void, Void, Object>
  {
    private CTaskMng mTaskMng;
    private CTask mTask;
    private ICallRes mCallback;

    @SuppressWarnings("unchecked")
    public CTaskExecutor(CTaskMng rTaskMng, CTask rTask, ICallRes rCallback)
    {
      mTaskMng = rTaskMng;
      mTask = rTask;
      mCallback = rCallback;
    }

    @SuppressWarnings("unused")
    public CTask getTask()
    {
      return mTask;
    }

    @SuppressWarnings("unused")
    public ICallRes<Object> getCallback()
    {
      return mCallback;
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      mTask.onPreExecute(mTaskMng.App());
    }

    @Override
    protected Object doInBackground(Void... voids)
    {
      Object result = null;
      try
      {
        // Failures are caught so that a null result still reaches onPostExecute and the callback.
        result = mTask.exec(mTaskMng);
      }
      catch(Exception ex)
      {
        T.err(ex);
      }
      return result;
    }

    @Override
    protected void onPostExecute(Object result)
    {
      try
      {
        mTaskMng.TaskExecuted(this, result);
      }
      catch(Exception ex)
      {
        T.err(ex);
      }
    }
  }

  private void TaskExecuted(CTaskExecutor rExecutor, Object rResult)
  {
    try
    {
      fireTaskExecuted(rExecutor.getTask());

      // A null callback is skipped; a non-null one is called even when the result is null.
      if ( rExecutor.getCallback() != null )
        T.run(rExecutor.getCallback(), rResult);
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  private void fireTaskExecuted(CTask rTask)
  {
  }
}
//-----------------------------------------------------------------------------
