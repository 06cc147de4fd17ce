/*
 * Acts as the application-wide hub: it starts push registration and the image loader, holds the
 * logged-in user, the shared preferences and the lazily built managers, and routes events to
 * registered listeners after updating its own state. Login and autologin send requests through the
 * task manager and, on success, store the user, persist the auth cookie as a token and push the
 * device's registration id to the server. Settings fetched from the server tune the polling
 * intervals, push delay, rating thresholds and a second media host. Photo upload retries with ever
 * smaller images until the server accepts one or four attempts have been made.
 */
package com.pritetec.loocator;

import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * The application object also serves as a location listener, so it can receive a single fix and
 * then unregister itself in onLocationChanged.
 */
public class CApp extends Application implements LocationListener {

    /**
     * Constant flag; no shown code reads it.
     */
    public final static boolean DEVELOP = false;
    public final static String HOST = "app-server.example";
    public final static String PATH_ATTACH = "media/attachments/";
    public final static String PATH_AUDIO = "media/audios/";
    public final static String PATH_GIFT = "media/gifts/";

    /**
     * Host used by getPathAttach and getPathAudio when server 1 is asked for; it stays null until
     * the settings reply carries a ps1 element.
     */
    private String mServer1;

    /**
     * Receivers of fireEvent, called in the order they were added; the same listener added twice
     * is called twice, and remove drops only one of the entries.
     */
    private ArrayList<IEventListener> mEventListeners = new ArrayList<IEventListener>();
    /**
     * True while a delayed service start is pending, so that a burst of push events within the
     * delay starts the service only once.
     */
    private boolean mIncomingQueued = false;
    /**
     * Push registration id; empty until one is read back from preferences or obtained by
     * registerInBackground, and sent with login, autologin and update_gcm_id.
     */
    private String mGcmID = "";
    /**
     * Set only after the server accepts update_gcm_id, so sendGcmIdToServer keeps trying on later
     * calls until one succeeds.
     */
    private boolean mGcmSended;

    private Resources mResources;
    private LayoutInflater mInflater;
    private CTaskMng mTaskMng;
    private CUserMng mUserMng;
    private CUserProfile mUser = new CUserProfile();
    private CSharedPref mPrefApp;
    /**
     * The single loading dialog shared by showLoading and hideLoading; null whenever no dialog is
     * on screen.
     */
    private ProgressDialog mDlgLoading;

    private CIncoming mLastIncoming;
    /**
     * The favourite and ignore flags are kept linked: setting either one to true also raises the
     * other, see the setters.
     */
    private boolean mFavourInvalidated;
    private boolean mIgnoreInvalidated;
    public boolean CloseProfile = false;
    public CUserProfile UserShowOnMap = null;

    /**
     * Schedules for settings reload, incoming-message polling, activity updates, the dialog list
     * and a single dialog; onLoadSettings can replace their intervals with server values.
     */
    private CActionInterval mActionSettings = CActionInterval.create(5 * 60);
    private CActionInterval mActionIncoming = CActionInterval.create(10);
    private CActionInterval mActionActivity = CActionInterval.create(2 * 60);
    private CActionInterval mActionDialogs = CActionInterval.create(60);
    private CActionInterval mActionDialog = CActionInterval.create(15);

    private boolean mSettingsLoaded;
    private int mVersionServer;
    /**
     * Delay before a push-triggered service start, multiplied by 1000 in queueIncoming to get
     * milliseconds; settings keep it at 1 or more.
     */
    private int mPushDelay = 1;
    /**
     * Raised by checkNeedUpdate when the server reports a higher version code than the installed
     * one; never cleared in this class.
     */
    private boolean mNeedUpdate;
    /**
     * Set by exit so screens asking isNeedClose can shut themselves after logout.
     */
    private boolean mNeedClose = false;
    private CookieStore mCookieStore;
    private BasicHttpContext mHttpContext;

    public boolean SexChanged = false;
    public boolean mDesireChoosed;
    /**
     * Defaults for isNeedAppRate: ask first at 20 logins and then on every login count divisible
     * by 7; settings may override both, never below 3.
     */
    private int mRateLoginFirst = 20;
    private int mRateLoginStep = 7;
    private CService mService;
    private LocationManager mLocationMng;
    private int mIntervalLoadMap = 60;
    /**
     * Cached version code; 0 means not yet read or the lookup failed.
     */
    private int mAppVer = 0;
    /**
     * Server switch for push delivery from the settings element gcmenabled, where only the value 1
     * enables it.
     */
    private boolean mGcmServerEnabled;
    private boolean mShowUpgrade;

    /**
     * Runs once per process before any activity; push setup comes before the image loader, and
     * each init catches its own errors so one failure does not stop the other.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        initTapForTap();
        initGcm();
        initUIL();
    }

    /**
     * Intentionally left with no body.
     */
    private void initTapForTap() {
    }

    /**
     * Reuses a stored registration id when it belongs to the current app version; otherwise a new
     * one is requested off the main thread, so mGcmID can still be empty when the first login is
     * sent.
     */
    private void initGcm() {
        try {
            mGcmID = getRegistrationId();
            if (mGcmID.isEmpty()) {
                registerInBackground();
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * The image loader must be initialised before LoadImage calls displayImage; this config keeps
     * a 2 MB frequency-limited memory cache, at most 500 files on disc, one cached size per image
     * in memory, a 10 s connect timeout and a 30 s read timeout.
     */
    private void initUIL() {
        try {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .discCacheFileCount(500)
                    .imageDownloader(new BaseImageDownloader(this, 10000, 30000))
                    .build();
            ImageLoader.getInstance().init(config);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public void addEventListener(IEventListener r) {
        mEventListeners.add(r);
    }

    public void removeEventListener(IEventListener r) {
        mEventListeners.remove(r);
    }

    /**
     * The app updates its own state first, so listeners already see the new last incoming data and
     * intervals. Dispatch runs over an array snapshot, so a listener may add or remove listeners
     * during the call without breaking the loop; an exception from one listener skips the rest.
     */
    public void fireEvent(CEvent e) {
        try {
            procEvent(e);

            Object[] listeners = mEventListeners.toArray();
            for (int i = 0; i < listeners.length; i++) {
                IEventListener l = (IEventListener) listeners[i];
                l.onEvent(e);
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Only the two incoming event types change app state here; every other type is passed on to
     * listeners untouched.
     */
    private void procEvent(CEvent e) {
        try {
            switch (e.getType()) {

                case INCOMING:
                    procEventIncoming(e);
                    break;

                case INCOMING_GCM:
                    procEventIncomingGcm(e);
                    break;
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Records that at least one push has arrived, which makes isGcmAvailable true while the server
     * also enables pushes, then schedules a fetch only while the app is marked running.
     */
    private void procEventIncomingGcm(final CEvent e) {
        try {
            Pref().save(CPrefApp.GCM_RECIEVED, true);

            if (isGcmServerEnabled() && Pref().loadBool(CPrefApp.APP_RUNNING)) {
                queueIncoming();
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Coalesces pushes: the first one posts a start after mPushDelay seconds, later ones are
     * ignored until that runnable clears the flag. Example: with a delay of 1, three pushes within
     * 1000 ms give one service start. The Handler binds to the calling thread's looper, so this
     * must run on a thread that has one.
     */
    private void queueIncoming() {
        try {
            if (mIncomingQueued) return;
            mIncomingQueued = true;

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIncomingQueued = false;

                    startService();
                }
            }, mPushDelay * 1000);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    private void procEventIncoming(CEvent e) {
        try {
            mLastIncoming = (CIncoming) e.getData();
            // The newness test must come before saving the id below, because it compares against
            // the stored last id; saving first would make every message look old.
            if (isIncomingNew(mLastIncoming)) {         ////////////////// LAST_INCOMING_CHANGED
                // A new message resets polling to its shortest interval and marks the dialog list
                // for reload.
                clearIntervalIncoming();
                invalidateDialogs();
            }
            // Only positive ids are stored, so an empty reply never lowers the saved last id.
            if (mLastIncoming.getUserMsgID() > 0) {
                Pref().save("last_user_msg_id", mLastIncoming.getUserMsgID());
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public CIncoming getLastIncoming() {
        return mLastIncoming;
    }

    /**
     * Returns true only when the message id is above the last id stored in preferences; equal,
     * lower or unreadable values count as not new.
     */
    public boolean isIncomingNew(CIncoming rIncoming) {
        try {
            if (rIncoming.getUserMsgID() > Pref().loadInt("last_user_msg_id")) {
                return true;
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        return false;
    }

    public NotificationManager getNotifMng() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Server number 1 selects the host from settings; every other number, including 0, falls back
     * to the fixed host.
     */
    public String getPathAttach(int rServer) {
        String host;
        switch (rServer) {
            case 1:
                host = mServer1;
                break;
            default:
                host = HOST;
                break;
        }

        return "http://" + host + "/" + PATH_ATTACH;
    }

    public static String getPathGift() {
        return "http://" + HOST + "/" + PATH_GIFT;
    }

    /**
     * Same host choice as getPathAttach, but ends with the audio path.
     */
    public String getPathAudio(int rServer) {
        String host;
        switch (rServer) {
            case 1:
                host = mServer1;
                break;
            default:
                host = HOST;
                break;
        }

        return "http://" + host + "/" + PATH_AUDIO;
    }

    /**
     * The callback always runs exactly once on each path: at once when already logged in or when
     * no saved token can be used, or after settings load and autologin finish; autologin failure
     * still runs it, so callers must check isLoggined themselves.
     */
    public void connect(final Context rContext, final Runnable rCallback) {
        if (isLoggined()) {
            T.run(rCallback);
        } else if (isAutoLogin() && isUserRemembered()) {
            loadSettings(rContext, new Runnable() {
                @Override
                public void run() {
                    autologin(rContext, new ICallRes<CResult>() {
                        @Override
                        public void run(CResult result) {
                            T.run(rCallback);
                        }
                    });
                }
            });
        } else {
            T.run(rCallback);
        }
    }

    public CActionInterval getActionSettings() {
        return mActionSettings;
    }

    public CActionInterval getActionIncoming() {
        return mActionIncoming;
    }

    public CActionInterval getActionActivity() {
        return mActionActivity;
    }

    public CActionInterval getActionDialogs() {
        return mActionDialogs;
    }

    public CActionInterval getActionDialog() {
        return mActionDialog;
    }

    public void showLoading(Context rContext, int rResId) {
        showLoading(rContext, getString(rResId));
    }

    /**
     * A second call while a dialog is showing only changes its text instead of stacking dialogs.
     * The context must be able to show a window, so an activity is needed rather than the
     * application.
     */
    public void showLoading(Context rContext, String rText) {
        try {
            if (mDlgLoading == null) {
                mDlgLoading = ProgressDialog.show(rContext, "", rText, true);
            } else {
                mDlgLoading.setMessage(rText);
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Clears the field after cancelling so the next showLoading creates a new dialog.
     */
    public void hideLoading() {
        try {
            if (mDlgLoading != null) {
                mDlgLoading.cancel();
                mDlgLoading = null;
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Stored as an off flag, so a missing preference reads as false and autologin defaults to on;
     * setAutoLogin inverts its argument for the same reason.
     */
    public boolean isAutoLogin() {
        return !Pref().loadBool(CPrefApp.OFF_AUTOLOGIN);
    }

    public void setAutoLogin(boolean r) {
        Pref().save(CPrefApp.OFF_AUTOLOGIN, !r);
    }

    /**
     * A user counts as remembered only when a non-empty login token was saved by login.
     */
    public boolean isUserRemembered() {
        return T.chkStr(Pref().loadStr(CPrefApp.LOGIN_TOKEN));
    }

    /**
     * Logged in means the profile has a positive id; exit replaces the profile with a new empty
     * one.
     */
    public boolean isLoggined() {
        return UserID() > 0;
    }

    public boolean isNeedClose() {
        return mNeedClose;
    }

    public boolean isFavourInvalidated() {
        return mFavourInvalidated;
    }

    /**
     * True also sets the ignore flag through OR; false clears only this flag and leaves the other
     * one as it was. setIgnoreInvalidated mirrors this.
     */
    public void setFavourInvalidated(boolean r) {
        mFavourInvalidated = r;
        mIgnoreInvalidated |= r;
    }

    public boolean isIgnoreInvalidated() {
        return mIgnoreInvalidated;
    }

    public void setIgnoreInvalidated(boolean r) {
        mIgnoreInvalidated = r;
        mFavourInvalidated |= r;
    }

    public CookieStore getCookieStore() {
        return mCookieStore;
    }

    /**
     * Cookie store and HTTP context are built once and shared; a fresh client with 30 s connect
     * and read timeouts is made on every call. A saved token is placed in the new store as the
     * auto-login cookie, so a restarted app sends it on its first request. The returned client is
     * not handed the store; it is bound only to the context from getHttpContext.
     */
    public DefaultHttpClient getHttpClient() {
        if (mCookieStore == null) {
            mCookieStore = new BasicCookieStore();

            // Add Token.
            String token = Pref().loadStr(CPrefApp.LOGIN_TOKEN);
            if (T.chkStr(token)) {
                BasicClientCookie cookie = new BasicClientCookie("authautologin", token);
                cookie.setDomain("service.example");
                mCookieStore.addCookie(cookie);
            }
        }
        if (mHttpContext == null) {
            // Create local HTTP context
            mHttpContext = new BasicHttpContext();
            // Bind custom cookie store to the local context
            mHttpContext.setAttribute(ClientContext.COOKIE_STORE, mCookieStore);
        }

        int timeoutConnection = 30000;
        int timeoutSocket = 30000;

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        return httpClient;
    }

    public BasicHttpContext getHttpContext() {
        return mHttpContext;
    }

    public CService Service() {
        return mService;
    }

    public boolean isDesireChoosed() {
        return mDesireChoosed;
    }

    public void setDesireChoosed(boolean r) {
        mDesireChoosed = r;
    }

    public void startService() {
        Intent intent = new Intent(this, CService.class);
        startService(intent);
    }

    /**
     * Lazily opens the private preferences file named APP; every preference read and write in this
     * class goes through this one wrapper.
     */
    protected CSharedPref Pref() {
        if (mPrefApp == null) {
            mPrefApp = new CSharedPref(getSharedPreferences("APP", MODE_PRIVATE));
        }

        return mPrefApp;
    }

    public CUserProfile User() {
        return mUser;
    }

    /**
     * Returns 0 when the profile is null or has no id, which is what isLoggined tests.
     */
    public int UserID() {
        return mUser != null ? mUser.getID() : 0;
    }

    /**
     * The auth cookie received during the login request is copied into preferences as the token
     * that isUserRemembered and getHttpClient later use. The registration id is sent and
     * favourites are loaded only after mUser is set, because sendGcmIdToServer checks isLoggined.
     */
    public void login(CUserProfile rUser) {
        try {
            mUser = rUser;
            for (Cookie cookie : getCookieStore().getCookies()) {
                if (cookie.getName().equalsIgnoreCase("authautologin")) {
                    Pref().save(CPrefApp.LOGIN_TOKEN, cookie.getValue());
                }
            }
            sendGcmIdToServer();
            UserMng().loadFavourSet();
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * The logout request is queued first, while the session cookies still exist; destroy=1 is
     * added only when autologin is off. Then the stored last message id is reset, the running flag
     * is cleared, the profile is emptied, screens are told to close, notifications are removed and
     * the background service is stopped.
     */
    public void exit() {
        try {
            CReq req = new CReq(ReqID.logout);
            if (!isAutoLogin()) {
                req.addParam("destroy", 1);
            }
            TaskMng().Exec(req);

            clearPref();
            Pref().save(CPrefApp.APP_RUNNING, false);
            mUser = new CUserProfile();
            mNeedClose = true;

            getNotifMng().cancelAll();
            stopService(new Intent(this, CService.class));
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Resetting the last id to 0 makes the next incoming message with any positive id count as
     * new.
     */
    public void clearPref() {
        try {
            Pref().save("last_user_msg_id", 0);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Cached so repeated calls reuse one inflater from the application context.
     */
    public LayoutInflater getInflater() {
        if (mInflater == null) {
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        return mInflater;
    }

    /**
     * The int overloads resolve a string resource and the string overloads use the text as is; all
     * end in showMsg with the chosen toast length.
     */
    protected void showMsg(int resId) {
        showMsg(getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showMsgLong(int resId) {
        showMsg(getString(resId), Toast.LENGTH_LONG);
    }

    protected void showMsgShort(int resId) {
        showMsg(getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showMsg(String rMsg) {
        showMsg(rMsg, Toast.LENGTH_SHORT);
    }

    protected void showMsgLong(String rMsg) {
        showMsg(rMsg, Toast.LENGTH_LONG);
    }

    protected void showMsg(String rMsg, int rLength) {
        Toast toast = Toast.makeText(this, rMsg, rLength);
        toast.show();
    }

    /**
     * Caches the resources object on first use.
     */
    public Resources Res() {
        if (mResources == null) {
            mResources = getResources();
        }

        return mResources;
    }

    /**
     * Created on first use with this application as owner, so every request in the app shares one
     * task manager.
     */
    public CTaskMng TaskMng() {
        if (mTaskMng == null) {
            mTaskMng = new CTaskMng(this);
        }

        return mTaskMng;
    }

    public CUserMng UserMng() {
        if (mUserMng == null) {
            mUserMng = new CUserMng(this);
        }

        return mUserMng;
    }

    private LocationManager LocationMng() {
        if (mLocationMng == null) {
            mLocationMng = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }

        return mLocationMng;
    }

    /**
     * Scans every provider, enabled or not, and keeps the fix with the newest timestamp. Returns
     * null when no provider has a stored fix or the lookup throws.
     */
    public Location getLastBestLocation() {
        Location bestResult = null;
        long bestTime = 0;
        try {
            List<String> providers = LocationMng().getAllProviders();
            for (String provider : providers) {
                Location location = LocationMng().getLastKnownLocation(provider);
                if (location != null) {
                    long time = location.getTime();

                    if (time > bestTime) {
                        bestResult = location;
                        bestTime = time;
                    }
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        return bestResult;
    }

    /**
     * Removing updates on the first fix turns any request registered with this listener into a
     * one-shot lookup.
     */
    public void onLocationChanged(Location location) {
        LocationMng().removeUpdates(this);
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public String getDistStrShort(int rDist) {
        return getDistStr(rDist, true);
    }

    public String getDistStrLong(int rDist) {
        return getDistStr(rDist, false);
    }

    /**
     * Integer division truncates, so distances below 1000 are shown in tens of metres with a floor
     * of 50: 37 gives n 3 and "50", 456 gives n 45 and "450". From 1000 on it shows kilometres
     * with one decimal: 1234 gives n 12, km 1, m 2, "1.2". The decimal is dropped when it is 0 and
     * from 10 km upwards: 12345 gives n 123, km 12 and "12".
     */
    public String getDistStr(int rDist, boolean rShort) {
        String s;

        int n = Math.round(rDist / 10);
        if (n < 100) {
            int d = Math.max(5, n) * 10;
            s = d + " " + getString(rShort ? R.string.metres : R.string.metres_long);
        } else {
            n = Math.round(rDist / 100);
            int km = n / 10;
            int m = n - km * 10;
            if (km >= 10) {
                m = 0;
            }
            s = km + (m > 0 ? "." + m : "") + " " + getString(rShort ? R.string.kmetres : R.string.kmetres_long);
        }

        return s;
    }

    /**
     * Picks one of four plural labels from the last two digits. Two-digit tails from 10 to 19 use
     * one form: 112 has tail 12. Otherwise the last digit decides: 21 uses the 1 form, 23 the 2 to
     * 4 form, 25 and 30 the remaining form.
     */
    public String getCountMessages(int rCount) {
        String s1;
        String s = Integer.toString(rCount);
        // the plural form depends on the last two digits
        String tail = s.length() > 2 ? s.substring(s.length() - 2) : s;
        if (tail.length() == 2 && tail.charAt(0) == '1') {
            s1 = rCount + " " + getString(R.string.messages_11_19);
        } else {
            // The char is widened to its code, which the case labels below also compare as
            // character codes.
            int c = s.charAt(s.length() - 1);
            switch (c) {

                case '1':
                    s1 = rCount + " " + getString(R.string.messages_1);
                    break;

                case '2':
                case '3':
                case '4':
                    s1 = rCount + " " + getString(R.string.messages_2_4);
                    break;

                default:
                    s1 = rCount + " " + getString(R.string.messages_5_0);
                    break;
            }
        }

        return s1;
    }

    public int getVersionServer() {
        return mVersionServer;
    }

    public boolean isSettingsLoaded() {
        return mSettingsLoaded;
    }

    public boolean isNeedUpdate() {
        return mNeedUpdate;
    }

    /**
     * With pushes working polling jumps straight to its maximum; without them the interval doubles
     * up to the maximum. Example: 10 becomes 20, then 40, until capped.
     */
    public void increaseIntervalIncoming() {
        if (isGcmAvailable()) {
            mActionIncoming.setInterval(mActionIncoming.getIntervalMax());
        } else {
            mActionIncoming.setInterval(Math.min(
                    mActionIncoming.getInterval() * 2,
                    mActionIncoming.getIntervalMax()));
        }
    }

    /**
     * Only affects polling mode; with pushes available the long interval is kept. The floor of 5
     * matches the minimum applied in onLoadSettings.
     */
    public void clearIntervalIncoming() {
        if (!isGcmAvailable()) {
            mActionIncoming.setInterval(
                    Math.max(5, mActionIncoming.getIntervalMin()));
        }
    }

    public int getIntervalLoadMap() {
        return mIntervalLoadMap;
    }

    /**
     * The loading dialog appears only when a context is given, so background callers can pass
     * null. The callback is not run here; onLoadSettings runs it after the reply is applied.
     */
    public void loadSettings(final Context rContext, final Runnable rCallback) {
        try {
            CReqXml task = new CReqXml(ReqID.load_settings);
            task.setRequestType(ERequestType.GET);

            if (rContext != null) {
                showLoading(rContext, getString(R.string.msg_connecting));
            }
            TaskMng().Exec(task, new ICallRes<CXml>() {
                public void run(CXml xml) {
                    hideLoading();
                    onLoadSettings(xml, rCallback);
                }
            });
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * The settings schedule is completed and the loaded flag set before parsing. Element names are
     * matched without case and unknown names are ignored. Several values are clamped: incomingmin
     * at least 5, pushdelay at least 1 and both rating values at least 3; only the value 1 turns
     * gcmenabled or showupgrade on.
     */
    private void onLoadSettings(CXml xml, Runnable rCallback) {
        try {
            getActionSettings().complete();
            mSettingsLoaded = true;

            String name;
            for (CElement e : xml.Root().Elements()) {
                name = e.getName();

                if (name.equalsIgnoreCase("updsettings")) {
                    mActionSettings.setInterval(e.getValueInt());
                } else if (name.equalsIgnoreCase("apkver")) {
                    mVersionServer = e.getValueInt();
                    // The comparison runs as soon as the server version is read, so mNeedUpdate is
                    // ready before the callback fires.
                    checkNeedUpdate();
                } else if (name.equalsIgnoreCase("incomingmin")) {
                    mActionIncoming.setIntervalMin(Math.max(5, e.getValueInt()));
                } else if (name.equalsIgnoreCase("incomingmax")) {
                    mActionIncoming.setIntervalMax(e.getValueInt());
                } else if (name.equalsIgnoreCase("updact")) {
                    mActionActivity.setInterval(e.getValueInt());
                } else if (name.equalsIgnoreCase("updmap")) {
                    mIntervalLoadMap = e.getValueInt();
                } else if (name.equalsIgnoreCase("upddialogs")) {
                    mActionDialogs.setInterval(e.getValueInt());
                } else if (name.equalsIgnoreCase("upddialog")) {
                    mActionDialog.setInterval(e.getValueInt());
                } else if (name.equalsIgnoreCase("gcmenabled")) {
                    mGcmServerEnabled = (e.getValueInt() == 1);
                } else if (name.equalsIgnoreCase("pushdelay")) {
                    mPushDelay = Math.max(1, e.getValueInt());
                } else if (name.equalsIgnoreCase("rateloginfirst")) {
                    mRateLoginFirst = Math.max(3, e.getValueInt());
                } else if (name.equalsIgnoreCase("rateloginstep")) {
                    mRateLoginStep = Math.max(3, e.getValueInt());
                } else if (name.equalsIgnoreCase("ps1")) {
                    mServer1 = e.getValue();
                } else if (name.equalsIgnoreCase("showupgrade")) {
                    mShowUpgrade = (e.getValueInt() == 1);
                }
            }

            // Runs only after every element is applied; an exception while parsing lands in the
            // catch and the callback is not called.
            T.run(rCallback);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public boolean isGcmServerEnabled() {
        return mGcmServerEnabled;
    }

    /**
     * Pushes count as available only when the server enables them and this device has received at
     * least one; until then polling keeps its fast interval.
     */
    public boolean isGcmAvailable() {
        return isGcmServerEnabled() && Pref().loadBool(CPrefApp.GCM_RECIEVED);
    }

    /**
     * Looks up the version code once and caches it; if the lookup fails the value stays 0 and is
     * looked up again on the next call.
     */
    public int getAppVer() {
        if (mAppVer == 0) {
            try {
                mAppVer = getPackageManager().
                        getPackageInfo("com.pritetec.loocator", 0).versionCode;
            } catch (Exception ex) {
                T.err(ex);
            }
        }

        return mAppVer;
    }

    public int getSdkVer() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Asks for a rating only when neither the profile nor local preferences mark the app as rated.
     * Example with first 20 and step 7: 20 logins gives false, 21 and 28 give true.
     */
    public boolean isNeedAppRate() {
        boolean result = false;
        try {
            if (!User().isAppRated() && !Pref().loadBool(CPrefApp.APP_RATED)) {
                if (User().getLogins() >= mRateLoginFirst) {
                    if (User().getLogins() % mRateLoginStep == 0) {
                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        return result;
    }

    /**
     * The local flag is saved before the request, so the prompt stops even if the request fails.
     */
    public void doRate() {
        try {
            Pref().save(CPrefApp.APP_RATED, true);
            CReq req = new CReq(ReqID.rate_app);
            TaskMng().Exec(req);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public boolean isShowUpgrade() {
        return mShowUpgrade;
    }

    /**
     * True only when the language resource is ru, the server enables the prompt and neither the
     * profile nor preferences mark the upgrade as done.
     */
    public boolean isNeedAppUpgrade() {
        try {
            if (getString(R.string.language).equalsIgnoreCase("ru")) {
                if (isShowUpgrade()) {
                    if (!User().isAppUpgraded() && !Pref().loadBool(CPrefApp.APP_UPGRADED)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        return false;
    }

    public void doUpgrade() {
        try {
            Pref().save(CPrefApp.APP_UPGRADED, true);
            CReq req = new CReq(ReqID.upgrade_app);
            TaskMng().Exec(req);
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Skipped while the local version is unknown, so a failed lookup never flags an update; the
     * flag is only ever raised here.
     */
    private void checkNeedUpdate() {
        try {
            if (getAppVer() > 0) {
                if (mVersionServer > getAppVer()) {
                    mNeedUpdate = true;
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    public String getCountryCode() {
        return getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Sends the credentials with app version, platform level, language and registration id;
     * onLogin runs when the reply arrives.
     */
    public void login(final String email, final String pwd, final ICallRes<CResult> rCallback) {
        try {
            CReqResult req = new CReqResult(ReqID.login);
            req.addParam("email", email);
            req.addParam("pwd", pwd);
            req.addParam("appver", getAppVer());
            req.addParam("sdkver", getSdkVer());
            req.addParam("lang", getString(R.string.language));
            req.addParam("gcm", mGcmID);

            TaskMng().Exec(req, new ICallRes<CRespResult>() {
                public void run(CRespResult result) {
                    onLogin(email, pwd, result, rCallback);
                }
            });
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * The email is stored only on success, for later autologin. Any other outcome, including a
     * good reply with no usable profile, reports failure with the server message or the default
     * text.
     */
    private Object onLogin(final String email, final String pwd, CRespResult result, ICallRes<CResult> rCallback) {
        String msgErr = "Login error";
        try {
            if (result.isOk()) {
                CUserProfile user = CUserProfile.create(result.getTable(0));
                if (user != null) {
                    login(user);
                    Pref().save(CPrefApp.LOGIN_EMAIL, email);
                    return T.runResult(rCallback, true);
                }
            } else {
                msgErr = result.getMessage();
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        return T.runResult(rCallback, false, msgErr);
    }

    /**
     * Identifies the user by the saved email; the saved token cookie travels through the shared
     * cookie store rather than as a parameter.
     */
    public void autologin(Context rContext, final ICallRes<CResult> rCallback) {
        try {
            CReqResult req = new CReqResult(ReqID.autologin);
            req.addParam("email", Pref().loadStr(CPrefApp.LOGIN_EMAIL));
            req.addParam("appver", getAppVer());
            req.addParam("sdkver", getSdkVer());
            req.addParam("lang", getString(R.string.language));
            req.addParam("gcm", mGcmID);

            if (rContext != null) {
                showLoading(rContext, getString(R.string.msg_login));
            }
            TaskMng().Exec(req, new ICallRes<CRespResult>() {
                public void run(CRespResult result) {
                    hideLoading();
                    onAutologin(result, rCallback);
                }
            });
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Same success rule as onLogin, except that the stored email is left unchanged.
     */
    private Object onAutologin(CRespResult result, ICallRes<CResult> rCallback) {
        String msgErr = "Login error";
        try {
            if (result.isOk()) {
                CUserProfile user = CUserProfile.create(result.getTable(0));
                if (user != null) {
                    login(user);
                    return T.runResult(rCallback, true);
                }
            } else {
                msgErr = result.getMessage();
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        return T.runResult(rCallback, false, msgErr);
    }

    /**
     * Reads the file path column of the first row for the given content URI; returns null when the
     * query has no rows. The cursor is closed in finally whether or not a row was read.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } finally {
            cursor.close();
        }

        return res;
    }

    /**
     * Uses the device's own date and time formats, joined by a single space.
     */
    public String formatDateTime(Date rDate) {
        String res;

        DateFormat format_date = android.text.format.DateFormat.getDateFormat(this);
        DateFormat format_time = android.text.format.DateFormat.getTimeFormat(this);

        res = format_date.format(rDate) + " " + format_time.format(rDate);

        return res;
    }

    public String formatDate(Date rDate) {
        String res;

        DateFormat format_date = android.text.format.DateFormat.getDateFormat(this);

        res = format_date.format(rDate);

        return res;
    }

    public String formatTime(Date rDate) {
        String res;

        DateFormat format_time = android.text.format.DateFormat.getTimeFormat(this);

        res = format_time.format(rDate);

        return res;
    }

    /**
     * Returns an empty id when none is stored or when it was saved under a different app version
     * code, which forces a new registration after an upgrade.
     */
    private String getRegistrationId() {
        String registrationId = Pref().loadStr(CPrefApp.GCM_ID);
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            int registeredVersion = Pref().loadInt(CPrefApp.GCM_ID_APPVER);
            int currentVersion = getAppVer();
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Registration blocks, so it runs on a background thread. The id is sent to the server before
     * it is saved, and sending only happens if a user is already logged in; otherwise login sends
     * it later. The result message is not used.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(CApp.this);
                    mGcmID = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + mGcmID;
                    sendGcmIdToServer();

                    Pref().save(CPrefApp.GCM_ID, mGcmID);
                    Pref().save(CPrefApp.GCM_ID_APPVER, getAppVer());
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * At most one successful send per process; until a success arrives, each call while logged in
     * with a non-empty id sends again.
     */
    public void sendGcmIdToServer() {
        if (!mGcmSended) {
            if (isLoggined() && !mGcmID.isEmpty()) {
                CReqResult post = new CReqResult(ReqID.update_gcm_id);
                post.addParam("gcm_id", mGcmID);

                TaskMng().Exec(post, new ICallRes<CRespResult>() {
                    public void run(CRespResult result) {
                        if (result.isOk()) {
                            mGcmSended = true;
                        }
                    }
                });
            }
        }
    }

    public String getGcmID() {
        return mGcmID;
    }

    /**
     * When requested, the avatar is replaced only after a photo object comes back; the caller's
     * callback always runs, with null when every attempt failed.
     */
    public void uploadPhoto(final int rAttachmentID, final String rPath,
                            final boolean rSetAvatar, final ICallRes<CPhoto> rCallback) {
        try {
            doUploadPhoto(rAttachmentID, rPath, 0, new ICallRes<CPhoto>() {
                public void run(CPhoto photo) {
                    try {
                        if (rSetAvatar && photo != null && User() != null) {
                            User().setAvatar(photo.getAttachment());
                        }
                    } catch (Exception ex) {
                        T.err(ex);
                    }

                    T.run(rCallback, photo);
                }
            });
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Attempt 0 sends the original file if it is under 3,500,000 bytes; attempts 1 to 3 send
     * re-decoded images fitted to 1024, 512 and 256 pixels. If no body can be built the next
     * attempt starts at once, and after attempt 3 the callback gets null.
     */
    private void doUploadPhoto(final int rAttachmentID, final String rPath,
                               final int rAttempt, final ICallRes<CPhoto> rCallback) {
        try {
            AbstractContentBody body = null;
            CReqResult post = new CReqResult(ReqID.upload_photo);

            switch (rAttempt) {
                case 0:
                    try {
                        File f = new File(rPath);
                        if (f.length() < 3500000) {
                            body = T.getFileBody(rPath);
                        }
                    } catch (Exception ex) {
                        T.err(ex);
                    }
                    break;

                case 1:
                    body = T.getByteArrayBody(LoadBitmap(rPath, 1024));
                    break;

                case 2:
                    body = T.getByteArrayBody(LoadBitmap(rPath, 512));
                    break;

                case 3:
                    body = T.getByteArrayBody(LoadBitmap(rPath, 256));
                    break;
            }

            if (body == null) {
                if (rAttempt < 3) {
                    doUploadPhoto(rAttachmentID, rPath, rAttempt + 1, rCallback);
                } else {
                    T.run(rCallback, null);
                }
            } else {
                post.addParam("attachment_id", rAttachmentID);
                post.addParam("uploaded_photo", body);
                TaskMng().Exec(post, new ICallRes<CRespResult>() {
                    public void run(CRespResult result) {
                        onPhotoUploaded(rAttachmentID, rPath, rAttempt, result, rCallback);
                    }
                });
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * A successful reply with a photo ends the chain. Any other reply moves on: attempts 0 to 2
     * try the next smaller size, and attempt 3 ends with a null photo.
     */
    private void onPhotoUploaded(final int rAttachmentID, final String rPath,
                                 final int rAttempt, CRespResult result,
                                 final ICallRes<CPhoto> rCallback) {
        CPhoto photo = null;
        try {
            if (result.isOk()) {
                photo = CPhoto.create(result.getTable(0));
                if (photo != null) {
                    Log.d(T.LOG_VER, "Attempt " + rAttempt + " SUCCESS!");
                    T.run(rCallback, photo);
                    return;
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }

        try {
            Log.d(T.LOG_VER, "Attempt " + rAttempt + " ERROR!");
            if (rAttempt <= 2) {
                doUploadPhoto(rAttachmentID, rPath, rAttempt + 1, rCallback);
            } else {
                T.run(rCallback, photo);
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, then a sample size is chosen
     * for the requested width and height and the second pass decodes the shrunk image. Returns
     * null if either pass throws.
     */
    public Bitmap LoadBitmap(final String rPath, final int rSize) {
        Bitmap bitmap = null;
        try {
            InputStream stream = null;
            Uri uri = Uri.fromFile(new File(rPath));
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            stream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            options.inSampleSize = T.calculateInSampleSize(options, rSize, rSize);
            options.inJustDecodeBounds = false;
            stream = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (Exception ex) {
            T.err(ex);
        }

        return bitmap;
    }

    /**
     * Only marks the dialog-list schedule to run; the reload itself is done by whoever checks that
     * schedule.
     */
    public void invalidateDialogs() {
        mActionDialogs.needRun();
    }

    /**
     * Three outcomes: a valid, moderated attachment is loaded with the given cache and fade
     * options; a sex-marked one that is not opened shows the placeholder for that case; anything
     * else shows the empty image only when a positive resource id is given.
     */
    public void LoadImage(
            final ImageView rImg, final CAttachment rAttachment, boolean rSexOpened, EAttachType rType,
            int rResIdEmpty, int rResIdSex, boolean rCacheOnDisc, boolean rCacheInMemory, boolean rFade) {
        try {
            if (rAttachment != null && rAttachment.isCorrect() && rAttachment.isModerated()) {
                if (!rAttachment.isSex() || rSexOpened) {
                    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                            .cacheOnDisc(rCacheOnDisc)
                            .cacheInMemory(rCacheInMemory);
                    if (rResIdEmpty > 0) {
                        builder.showImageOnLoading(rResIdEmpty);
                    }
                    if (rFade) {
                        builder.displayer(T.createFadeDisplayer());
                    }

                    ImageLoader.getInstance().displayImage(
                            rAttachment.getFullPath(this, rType),
                            rImg, builder.build());
                } else {
                    rImg.setImageResource(rResIdSex);
                }
            } else {
                if (rResIdEmpty > 0) {
                    rImg.setImageResource(rResIdEmpty);
                }
            }
        } catch (Exception ex) {
            T.err(ex);
        }
    }

}
