package com.pritetec.loocator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Test helpers: the server stand-in started clean, waiting for the app's requests, and other users
 * who act through their own HTTP session.
 */
public final class TestEnv
{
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
			CRespResult r = call(ReqID.register, "nickname", nick, "email", email, "pwd", "secret",
				"sex", sex.toInt(), "sex_like", sexLike.toInt(), "year", 1990, "country", 1, "city", "Kyiv",
				"latitude", 50.45, "longitude", 30.52);
			assertTrue(r.getMessage(), r.isOk());
			id = CUserProfile.create(r.getTable(0)).getID();
		}

		/** Sends a request as the app does (multipart POST of name/value pairs) and reads the reply. */
		public CRespResult call(ReqID id, Object... params)
		{
			try
			{
				HttpPost post = new HttpPost("http://service.example/v74/" + id.name());
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int i = 0; i < params.length; i += 2)
					entity.addPart(params[i].toString(), new StringBody(params[i + 1].toString(), T.UTF8));
				post.setEntity(entity);
				return CRespResult.create(CDataSet.create(mClient.execute(post, new BasicResponseHandler())));
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		}
	}
}
