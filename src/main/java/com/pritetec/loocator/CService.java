/*
 * A background service that polls the server for incoming messages and turns them into
 * notifications. init() starts a CTimer, and each tick comes back through onTimerTick. That method
 * re-arms the timer and, for a user id above zero, calls loadIncomings and reloads settings when
 * their action gates allow it. loadIncomings sends a GET request through CTaskMng. The
 * asynchronous result reaches onLoadIncoming, which completes the actions, fires an INCOMING event
 * and, unless push is locked, posts a message notification. Where the avatar allows it, that
 * notification carries an avatar fetched with Universal Image Loader. A separate foreground
 * notification is shown once the app connects while logged in.
 */
package com.pritetec.loocator;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

//-----------------------------------------------------------------------------
// CService
//-----------------------------------------------------------------------------
public class CService extends Service implements ITimerListener
{
  /**
   * Created on the first bind by getBinder and then returned for every later bind.
   */
  private IBinder mBinder;
  private int mUserMessageID = 0;
  /**
   * Set by the first init() call, so the timer and the App().connect call happen once per service
   * instance, whether the service is started or bound first.
   */
  private boolean mInit;
  private CTimer mTimer;

  private CApp App()
  {
    return (CApp)getApplicationContext();
  }
  private CTaskMng TaskMng()
  {
    return App().TaskMng();
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    Log.v(T.LOG_VER, "Service onCreate");
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // mTimer is still null if the service is destroyed before init() ran; stopping it removes the
    // pending tick so no callback reaches a destroyed service.
    if ( mTimer != null )
      mTimer.stop();
    Log.v(T.LOG_VER, "Service onStop");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // init() runs on every start command but only does work the first time; when logged in, a load
    // is scheduled one second later on a Handler bound to the calling thread.
    try
    {
      init();
      if ( App().isLoggined() )
      {
        Handler h = new Handler();
        h.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            loadIncomings();
          }
        }, 1000);
      }
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
    // START_STICKY asks the system to recreate the service after it is killed.
    return Service.START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding also initialises, so a client that only binds still gets the polling timer.
    init();
    return getBinder();
  }

  private IBinder getBinder()
  {
    if (mBinder == null)
    {
      mBinder = new CBinder();
    }
    return mBinder;
  }

  private void init()
  {
    if (!mInit)
    {
      // The tick period is half the incoming interval minus one, never below 3, then multiplied by
      // 1000 for postDelayed milliseconds: interval 20 gives 20/2-1 = 9, so 9000 ms; interval 7
      // gives 7/2-1 = 2, raised to 3, so 3000 ms.
      mTimer = new CTimer(this, Math.max(3, App().getActionIncoming().getInterval() / 2 - 1) * 1000);
      mTimer.start();

      // The flag is set before connect() so the one-time setup is not repeated whatever connect()
      // triggers.
      mInit = true;

      App().connect(this, new Runnable()
      {
        @Override
        public void run()
        {
          if ( App().isLoggined() )
          {
            showNotifyApp();
          }
        }
      });
    }
  }

  //-----------------------------------------------------------------------------
  // CBinder
  //-----------------------------------------------------------------------------
  public class CBinder extends Binder
  {
    public CService getService()
    {
      return CService.this;
    }
  }

  @Override
  public void onTimerTick(CTimer rTimer)
  {
    // CTimer fires once per start(), so it is re-armed first; the next tick stays scheduled even
    // if the work below throws.
    rTimer.start();
    if( App().UserID() > 0 )
    {
      // isNeedRun only checks the gate; run() inside loadIncomings decides whether the request is
      // actually sent.
      if ( App().getActionIncoming().isNeedRun() )
      {
        loadIncomings();
      }

      if ( App().getActionSettings().runIfNeed() )
      {
        App().loadSettings(this, null);
      }
    }
  }

  //-----------------------------------------------------------------------------
  // loadIncomings
  //-----------------------------------------------------------------------------
  private void loadIncomings()
  {
    try
    {
      // When run() returns false no request goes out; a successful response later calls complete()
      // on the same action in onLoadIncoming.
      if ( App().getActionIncoming().run() )
      {
        CReqResult req = new CReqResult(ReqID.load_incoming);
        req.setRequestType(ERequestType.GET);
        // loadInt yields 0 when no id has been saved yet.
        req.addParam("last_user_msg_id", App().Pref().loadInt("last_user_msg_id"));

        // The activity update rides on the same request as upact=1 and is completed only when the
        // response is handled; the flag is final so the callback can read it.
        final boolean bUpdateActivity = App().getActionActivity().runIfNeed();
        if ( bUpdateActivity )
          req.addParam("upact", 1);

        TaskMng().Exec(req, new ICallRes<CRespResult>()
        {
          @Override
          public void run(CRespResult result)
          {
            // CTaskMng delivers this callback from onPostExecute, on the UI thread.
            onLoadIncoming(CIncoming.create(result), bUpdateActivity);
          }
        });
      }
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  //-----------------------------------------------------------------------------
  // onLoadIncoming
  //-----------------------------------------------------------------------------
  private void onLoadIncoming(final CIncoming rIncoming, boolean rUpdateActivity)
  {
    try
    {
      // The incoming action is completed and its interval raised on every response, whether or not
      // the parsed data is correct.
      App().getActionIncoming().complete();
      App().increaseIntervalIncoming();

      if ( rUpdateActivity )
        App().getActionActivity().complete();

      if ( rIncoming.isCorrect() )
      {
        App().fireEvent(CEvent.create(EEventType.INCOMING, rIncoming));
        // The INCOMING event fires for every correct response; a notification follows only when
        // push is not locked and a message is present.
        if ( !rIncoming.isPushLocked() )
        {
          final CIncomingMsg msg = rIncoming.getMsg();
          if (msg != null)
          {
            final Intent intent = new Intent(this, CActDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("user_id", msg.getUserID());
            intent.putExtra("user_nick", msg.getNickname());
            intent.putExtra("user_avatar", msg.getUserAvatar().toString());
            intent.putExtra("user_sex_opened", msg.isUserSexPhotosOpened());

            // Three outcomes: a sex avatar the user has not opened gets the sex placeholder; any
            // other correct, moderated avatar is downloaded as a 128x128 preview with disc
            // caching; everything else gets the empty placeholder.
            if ( msg.getUserAvatar().isCorrect() && msg.getUserAvatar().isModerated() )
            {
              if ( msg.getUserAvatar().isSex() && !msg.isUserSexPhotosOpened() )
              {
                sendNotifMsg(intent, msg, rIncoming.getMessageCount(), null, R.drawable.photo_sex_small);
              }
              else
              {
                ImageSize targetSize = new ImageSize(128, 128);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true).build();
                // The download is asynchronous, so the intent, message and incoming are final to
                // be captured; a failed download falls back to the empty placeholder.
                ImageLoader.getInstance().loadImage(msg.getUserAvatar().getFullPath(App(), EAttachType.PREV), targetSize, options, new SimpleImageLoadingListener()
                {
                  @Override
                  public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                  {
                    sendNotifMsg(intent, msg, rIncoming.getMessageCount(), null, R.drawable.photo_empty_small);
                  }

                  @Override
                  public void onLoadingComplete(String imageUri, View view, Bitmap bmp)
                  {
                    sendNotifMsg(intent, msg, rIncoming.getMessageCount(), bmp, R.drawable.photo_empty_small);
                  }
                });
              }
            }
            else
            {
              sendNotifMsg(intent, msg, rIncoming.getMessageCount(), null, R.drawable.photo_empty_small);
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  //-----------------------------------------------------------------------------
  // sendNotifMsg
  //-----------------------------------------------------------------------------
  private void sendNotifMsg(Intent intent, CIncomingMsg msg, int rMsgCount, Bitmap bmp, int rResEmpty)
  {
    try
    {
      // The placeholder resource is decoded only when no bitmap arrived and the resource id is
      // positive; whichever bitmap results is scaled to 96x96.
      if (bmp == null && rResEmpty > 0)
      {
        bmp = BitmapFactory.decodeResource(getResources(), rResEmpty);
      }
      // Tag "msg" with id 0 makes each new message notification replace the previous one; the
      // message count is shown as content info.
      sendNotif(intent, "msg", (bmp != null) ? Bitmap.createScaledBitmap(bmp, 96, 96, true) : bmp, R.drawable.push_message, msg.getNickname(), msg.getText(), Integer.toString(rMsgCount));
      // The sender's user id is stored under PUSH_MSG after the notification is posted.
      App().Pref().save("PUSH_MSG", msg.getUserID());
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  //-----------------------------------------------------------------------------
  // showNotifyApp
  //-----------------------------------------------------------------------------
  public void showNotifyApp()
  {
    try
    {
      NotificationCompat.Builder b = new NotificationCompat.Builder(this);
      b.setContentTitle("Loocator");
      b.setContentText(getString(R.string.title_online));
      b.setSmallIcon(R.drawable.notify_app);

      Intent intent = new Intent(this, CActMain.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

      // Request code 0 with no flags, for the main-activity intent.
      PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
      b.setContentIntent(pIntent);
      Notification notification = b.build();
      notification.flags |= Notification.FLAG_AUTO_CANCEL;

      // Id 1 keeps the service in the foreground with this notification; calling it again replaces
      // the same notification.
      startForeground(1, notification);
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
  }

  //-----------------------------------------------------------------------------
  // sendNotif
  //-----------------------------------------------------------------------------
  void sendNotif(Intent rIntent, String rTag, Bitmap rLargeIcon, int rSmallIcon, String rTitle, String rText, String rContentInfo)
  {
    // FLAG_CANCEL_CURRENT drops an earlier pending intent, so the extras of the new intent are the
    // ones delivered.
    PendingIntent pIntent = PendingIntent.getActivity(this, 0, rIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    NotificationCompat.Builder b = new NotificationCompat.Builder(this);
    if ( rLargeIcon != null )
      b.setLargeIcon(rLargeIcon);
    // A small icon of 0 is skipped, leaving the builder's own setting.
    if ( rSmallIcon != 0 )
      b.setSmallIcon(rSmallIcon);
    b.setContentTitle(rTitle);
    b.setContentText(rText);
    b.setContentInfo(rContentInfo);
    b.setContentIntent(pIntent);

    Notification n = b.build();
    n.flags |= Notification.FLAG_AUTO_CANCEL; // Убираем уведомление при нажатии

    // Defaults start empty; sound and vibration are added unless their OFF preference is true, and
    // loadBool returns false for unset keys, so both are on by default.
    n.defaults = 0;
    if ( !App().Pref().loadBool(CPrefApp.OFF_SOUND) )
      n.defaults |= Notification.DEFAULT_SOUND;
    if ( !App().Pref().loadBool(CPrefApp.OFF_VIBRO) )
      n.defaults |= Notification.DEFAULT_VIBRATE;

    App().getNotifMng().notify(rTag, 0 , n);
  }
}
//-----------------------------------------------------------------------------
