package com.pritetec.loocator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.StandInServer;

/**
 * Test helpers: the server stand-in started clean, waiting for the app's requests, and other users
 * who act through their own HTTP session.
 */
public final class TestEnv
{
	/**
	 * Robolectric's runner, with org.apache.http left to the class path: android-all holds a few of
	 * its classes (among them the https socket factory) in a form that the client there can't use.
	 */
	public static final class Runner extends RobolectricTestRunner
	{
		public Runner(Class<?> testClass) throws InitializationError
		{
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/** Starts the server stand-in once and clears its data. */
	public static void start()
	{
		StandInServer.ensureRunning();
		StandInServer.reset();
	}

	public static CApp app()
	{
		return (CApp) RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds (the app's
	 * requests finish on it), or fails.
	 */
	public static void waitFor(Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 15000;
		try
		{
			while (!condition.call())
			{
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/** Waits for the activity to start another one and gives its intent. */
	public static Intent next(Activity act)
	{
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}

	/** A request through the app's own session (CReqResult on its task manager), waited for. */
	public static CRespResult appCall(ReqID id, Object... params)
	{
		CReqResult req = new CReqResult(id);
		for (int i = 0; i < params.length; i += 2)
			req.addParam(params[i].toString(), params[i + 1]);
		final CRespResult[] res = new CRespResult[1];
		app().TaskMng().Exec(req, new ICallRes<CRespResult>() {
			@Override
			public void run(CRespResult r) { res[0] = r; }
		});
		waitFor(() -> res[0] != null);
		return res[0];
	}

	/** Registers a user and logs the app in as that user, as CActLogin does; gives the user's id. */
	public static int loginNew(String nick, String email, ESex sex, ESex sexLike)
	{
		new User(nick, email, sex, sexLike);
		final CResult[] res = new CResult[1];
		app().login(email, "secret", new ICallRes<CResult>() {
			@Override
			public void run(CResult r) { res[0] = r; }
		});
		waitFor(() -> res[0] != null);
		assertTrue(res[0].getMsg(), res[0].isOk());
		return app().UserID();
	}

	/** Another user, registered with password "secret", with a session of its own. */
	public static class User
	{
		private final DefaultHttpClient mClient = new DefaultHttpClient();
		public final int id;

		public User(String nick, String email, ESex sex, ESex sexLike)
		{
			this("nickname", nick, "email", email, "pwd", "secret",
				"sex", sex.toInt(), "sex_like", sexLike.toInt(), "year", 1990, "country", 1, "city", "Kyiv",
				"latitude", 50.45, "longitude", 30.52);
		}

		/** Registers with these parameters. */
		public User(Object... register)
		{
			CRespResult r = call(ReqID.register, register);
			assertTrue(r.getMessage(), r.isOk());
			id = CUserProfile.create(r.getTable(0)).getID();
		}

		public CRespResult call(ReqID id, Object... params)
		{
			return CRespResult.create(dataSet(id, params));
		}

		/** Sends a request as the app does (multipart POST of name/value pairs, byte[] as files) and reads the reply. */
		public CDataSet dataSet(ReqID id, Object... params)
		{
			try
			{
				HttpPost post = new HttpPost("https://service.example/v74/" + id.name());
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int i = 0; i < params.length; i += 2)
					entity.addPart(params[i].toString(), params[i + 1] instanceof byte[]
						? new ByteArrayBody((byte[]) params[i + 1], "file")
						: new StringBody(params[i + 1].toString(), T.UTF8));
				post.setEntity(entity);
				return CDataSet.create(mClient.execute(post, new BasicResponseHandler()));
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * The device's media store, which the camera and the gallery go through: a file is scanned into
	 * a content Uri that names it (the platform does so with a capture intent's file:// output), and
	 * a content Uri's DATA column is its file.
	 */
	public static class MediaStoreStandIn extends ContentProvider
	{
		/** Registers it for the media authority. */
		public static void install()
		{
			Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		}

		public static Uri media(File f)
		{
			return Uri.parse("content://media/external/images/media/1?path=" + Uri.encode(f.getPath()));
		}

		@Override public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order)
		{
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, media(new File(arg)));
			return out;
		}

		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
