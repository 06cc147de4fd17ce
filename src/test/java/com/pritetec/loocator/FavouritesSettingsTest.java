/*
 * Robolectric tests of the favourites and ignore lists and of the settings screen and the screens
 * it opens. Server state is set up through the app's calls and through Session, which logs in over
 * plain HTTP GETs as another device would. Each test starts the environment and registers the app
 * user, then checks started intents, saved preferences, switch icons, toasts and the server's
 * answers. The helpers wait until lists finish loading, and nextStart restarts the app from
 * CActLogo to see which screen it routes to.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestEnv.Runner.class)
public class FavouritesSettingsTest
{
	// ---- favourites and ignores ------------------------------------------------------------

	@Test
	public void favouritesListOpensUserAndDialog()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@mail.com", ESex.Male, ESex.Female);
		TestEnv.User tom = new TestEnv.User("Tom", "tom@mail.com", ESex.Male, ESex.Female);
		// Both users become favourites on the server before the list opens, so the list must load
		// them from there.
		assertTrue(TestEnv.appCall(ReqID.switch_fav, "user_id_fav", bob.id).isOk());
		assertTrue(TestEnv.appCall(ReqID.switch_fav, "user_id_fav", tom.id).isOk());

		CActFavourites act = Robolectric.buildActivity(CActFavourites.class).setup().get();
		// loaded waits for the adapter to hold exactly this many rows; loading also records the
		// favourites in UserMng, as the next asserts check.
		ListView lst = loaded(act, 2);
		assertTrue(TestEnv.app().UserMng().isFavour(bob.id));
		assertTrue(TestEnv.app().UserMng().isFavour(tom.id));

		clickRow(lst, 0);
		Intent user = TestEnv.next(act);
		assertEquals(CActUser.class.getName(), user.getComponent().getClassName());
		assertEquals(bob.id, user.getIntExtra("user_id", 0));

		// A fresh row is built for item 1, so its message icon can be tapped even if the list has
		// not drawn that row.
		lst.getAdapter().getView(1, null, lst).findViewById(R.id.img_msg).performClick();
		Intent dlg = TestEnv.next(act);
		assertEquals(CActDialog.class.getName(), dlg.getComponent().getClassName());
		assertEquals(tom.id, dlg.getIntExtra("user_id", 0));
		assertEquals("Tom", dlg.getStringExtra("user_nick"));
	}

	@Test
	public void ignoresListFromSettingsOpensUser()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@mail.com", ESex.Male, ESex.Female);
		assertTrue(TestEnv.appCall(ReqID.switch_ignore, "user_id_ignore", bob.id).isOk());
		// 999 is added only locally; after the list loads it is no longer in the ignore set, which
		// the assert below checks.
		TestEnv.app().UserMng().addIgnore(999);

		CActSettings s = settings();
		s.findViewById(R.id.btn_ignore_list).performClick();
		CActIgnores act = Robolectric.buildActivity(CActIgnores.class, TestEnv.next(s)).setup().get();
		ListView lst = loaded(act, 1);
		assertTrue(TestEnv.app().UserMng().isIgnore(bob.id));
		assertFalse(TestEnv.app().UserMng().isIgnore(999));

		clickRow(lst, 0);
		Intent user = TestEnv.next(act);
		assertEquals(CActUser.class.getName(), user.getComponent().getClassName());
		assertEquals(bob.id, user.getIntExtra("user_id", 0));
	}

	/** A switch marks both lists stale; one list reloading must not clear the other's mark. */
	@Test
	public void bothOpenListsReloadAfterASwitch()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@mail.com", ESex.Male, ESex.Female);
		assertTrue(TestEnv.appCall(ReqID.switch_fav, "user_id_fav", bob.id).isOk());
		ActivityController<CActFavourites> fav = Robolectric.buildActivity(CActFavourites.class).setup();
		loaded(fav.get(), 1);
		ActivityController<CActIgnores> ign = Robolectric.buildActivity(CActIgnores.class).setup();
		loaded(ign.get(), 0);

		// as CActUser does when a favourite gets ignored
		TestEnv.app().setIgnoreInvalidated(true);
		// Ignoring a favourite moves that user from one list to the other on the server.
		assertTrue(TestEnv.appCall(ReqID.switch_ignore, "user_id_ignore", bob.id).isOk());

		// Pause then resume lets each list see its stale mark and reload; the second list must
		// still reload after the first one has.
		fav.pause().resume();
		loaded(fav.get(), 0);
		ign.pause().resume();
		loaded(ign.get(), 1);
		assertTrue(TestEnv.app().UserMng().isIgnore(bob.id));
		assertFalse(TestEnv.app().UserMng().isFavour(bob.id));
	}

	// ---- settings --------------------------------------------------------------------------

	@Test
	public void soundAndVibrationSwitchesAreKeptAndRuleNotifications()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActSettings s = settings();
		assertEquals(R.drawable.back_check_sel, imgRes(s, R.id.img_sound));
		// Sound starts on; one tap turns it off, and a newly built screen reads the saved switch
		// back.
		s.findViewById(R.id.btn_sound).performClick();

		s = settings();
		assertEquals(R.drawable.back_check, imgRes(s, R.id.img_sound));
		assertEquals(R.drawable.back_check_sel, imgRes(s, R.id.img_vibro));
		// With sound off and vibration on, a posted notification's defaults hold only the vibrate
		// flag.
		assertEquals(Notification.DEFAULT_VIBRATE, notifDefaults());

		s.findViewById(R.id.btn_sound).performClick();
		s.findViewById(R.id.btn_vibro).performClick();
		s = settings();
		assertEquals(R.drawable.back_check_sel, imgRes(s, R.id.img_sound));
		assertEquals(R.drawable.back_check, imgRes(s, R.id.img_vibro));
		// After toggling both, only the sound flag remains.
		assertEquals(Notification.DEFAULT_SOUND, notifDefaults());
	}

	@Test
	public void exitLogsOutAndNextStartFollowsAutologinSwitch()
	{
		TestEnv.start();
		int id = TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActSettings s = settings();
		s.findViewById(R.id.btn_account_exit).performClick();
		Intent main = TestEnv.next(s);
		assertEquals(CActMain.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP takes the user back to the CActMain already on the stack.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(TestEnv.app().isLoggined());
		// With autologin on, the next start goes past login to CActDesire and keeps the user id.
		assertEquals(CActDesire.class.getName(), nextStart());
		assertEquals(id, TestEnv.app().UserID());

		s = settings();
		s.findViewById(R.id.btn_autologin).performClick();
		assertEquals(R.drawable.back_check, imgRes(s, R.id.img_autologin));
		assertFalse(TestEnv.app().isAutoLogin());
		// A newly built screen also shows the switch off, so the change was saved and not only
		// drawn.
		assertEquals(R.drawable.back_check, imgRes(settings(), R.id.img_autologin));
		s.findViewById(R.id.btn_account_exit).performClick();
		TestEnv.next(s);
		// With autologin off, the next start stops at the login screen.
		assertEquals(CActLogin.class.getName(), nextStart());
		// the token no longer signs in: logout destroyed it
		assertFalse(appAutologin());
	}

	@Test
	public void exitOffersRatingWhenDue()
	{
		TestEnv.start();
		int id = TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		// The 18 logins from other sessions and one more app login bring the count the profile
		// reports to 21, and exit then offers a rating.
		for (int i = 0; i < 18; i++)
			assertTrue(new Session("ann@mail.com", "secret").ok);
		assertTrue(appLogin("ann@mail.com", "secret"));
		assertEquals(21, TestEnv.app().User().getLogins());

		ActivityController<CActSettings> ctrl = Robolectric.buildActivity(CActSettings.class).setup();
		ctrl.get().findViewById(R.id.btn_account_exit).performClick();
		// Yes opens the store page for the app; the user stays logged in until the settings screen
		// comes back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.pritetec.loocator", TestEnv.next(ctrl.get()).getDataString());
		assertTrue(TestEnv.app().isLoggined());

		// Returning to settings completes the exit: it moves to CActMain, logs out and saves
		// APP_RATED.
		ctrl.pause().resume();
		assertEquals(CActMain.class.getName(), TestEnv.next(ctrl.get()).getComponent().getClassName());
		assertFalse(TestEnv.app().isLoggined());
		assertTrue(TestEnv.app().Pref().loadBool("APP_RATED"));
		TestEnv.User bob = new TestEnv.User("Bob", "bob@mail.com", ESex.Male, ESex.Female);
		// The other user's profile load sees the rated flag once the app has reported it to the
		// server.
		TestEnv.waitFor(() -> CUserProfile.create(bob.call(ReqID.load_user_profile, "user_id_load", id)
			.getTable(0)).isAppRated());
	}

	@Test
	public void settingsButtonsOpenLocationSupportAndShare()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActSettings s = settings();

		s.findViewById(R.id.btn_location).performClick();
		Intent loc = TestEnv.next(s);
		assertEquals(CActLocation.class.getName(), loc.getComponent().getClassName());
		// The location screen is opened in update mode.
		assertTrue(loc.getBooleanExtra("update", false));

		s.findViewById(R.id.btn_support).performClick();
		Intent chat = TestEnv.next(s);
		assertEquals(CActDialog.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("user_id", 0));

		s.findViewById(R.id.btn_share).performClick();
		Intent share = TestEnv.next(s);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text carries the app's store id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.pritetec.loocator"));
	}

	@Test
	public void changePasswordChecksFieldsThenSaves()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActSettings s = settings();
		s.findViewById(R.id.btn_changepwd).performClick();
		CActChangePwd act = Robolectric.buildActivity(CActChangePwd.class, TestEnv.next(s)).setup().get();

		// Save checks the fields in order, first an empty new password and then a blank
		// confirmation, each with its own toast.
		save(act, "", "");
		assertToast(act.getString(R.string.msg_enter_new_pwd));
		save(act, "newpwd", " ");
		assertToast(act.getString(R.string.msg_enter_new_pwd_confirm));
		// The passwords differ only in case, so the comparison is case-sensitive, and the screen
		// stays open.
		save(act, "newpwd", "newPwd");
		assertToast(act.getString(R.string.msg_pwd_differ));
		assertFalse(act.isFinishing());

		// The confirmation is trimmed before comparing, so this pair matches. Saving finishes the
		// screen, clears LOGIN_TOKEN, and only the new password logs in.
		save(act, "newpwd", " newpwd ");
		TestEnv.waitFor(act::isFinishing);
		assertEquals("", TestEnv.app().Pref().loadStr("LOGIN_TOKEN"));
		assertTrue(new Session("ann@mail.com", "newpwd").ok);
		assertFalse(new Session("ann@mail.com", "secret").ok);
	}

	/** A refused change (here the session ended when the password was changed elsewhere) shows the server's message. */
	@Test
	public void changePasswordShowsServerMessage()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		Session elsewhere = new Session("ann@mail.com", "secret");
		// Changing the password through another session ends the app's session on the server.
		assertTrue(elsewhere.call(ReqID.changepwd, "password", "p2", "password_confirm", "p2").isOk());

		CActChangePwd act = Robolectric.buildActivity(CActChangePwd.class).setup().get();
		save(act, "p3", "p3");
		// The toast shows the server's own message text, and the screen stays open.
		TestEnv.waitFor(() -> "not_logged_in".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
		// The refusal does not make the app forget the user.
		assertTrue(TestEnv.app().isUserRemembered());
	}

	@Test
	public void deleteProfileAsksThenDeletesAndExits()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActSettings s = settings();

		s.findViewById(R.id.btn_delete_profile).performClick();
		// No keeps everything: the user is still logged in and the password still works.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(TestEnv.app().isLoggined());
		assertTrue(new Session("ann@mail.com", "secret").ok);

		s.findViewById(R.id.btn_delete_profile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(CActMain.class.getName(), TestEnv.next(s).getComponent().getClassName());
		assertFalse(TestEnv.app().isLoggined());
		// Yes deletes the account, clears the saved email and the remembered user, and the next
		// start lands on login.
		assertEquals("", TestEnv.app().Pref().loadStr("LOGIN_EMAIL"));
		assertFalse(TestEnv.app().isUserRemembered());
		assertFalse(new Session("ann@mail.com", "secret").ok);
		assertEquals(CActLogin.class.getName(), nextStart());
	}

	// ---- helpers ---------------------------------------------------------------------------

	private static CActSettings settings()
	{
		return Robolectric.buildActivity(CActSettings.class).setup().get();
	}

	/** Starts the app again from its launcher and gives the screen it moves on to. */
	private static String nextStart()
	{
		// CActLogo is built anew on each call, so this is the routing of a fresh start.
		return TestEnv.next(Robolectric.buildActivity(CActLogo.class).setup().get()).getComponent().getClassName();
	}

	private static ListView loaded(Activity act, int count)
	{
		ListView lst = act.findViewById(R.id.lst);
		// Both conditions are needed: the loading view hides, and the adapter holds the exact
		// count, since the adapter can exist before its rows arrive.
		TestEnv.waitFor(() -> act.findViewById(R.id.cnt_loading).getVisibility() == View.GONE
			&& lst.getAdapter() != null && lst.getAdapter().getCount() == count);
		return lst;
	}

	private static void clickRow(ListView lst, int pos)
	{
		ListAdapter a = lst.getAdapter();
		// The row view comes from the adapter rather than from the list, so the click works before
		// the list has laid out.
		lst.performItemClick(a.getView(pos, null, lst), pos, a.getItemId(pos));
	}

	private static int imgRes(Activity act, int id)
	{
		return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The defaults of a message notification that CService posts now. */
	private static int notifDefaults()
	{
		CService svc = Robolectric.buildService(CService.class).create().get();
		svc.sendNotif(new Intent(svc, CActDialog.class), "msg", null, R.drawable.push_message, "Bob", "Hi", "1");
		// The posted notification is read back under tag msg and id 0.
		return shadowOf(TestEnv.app().getNotifMng()).getNotification("msg", 0).defaults;
	}

	private static void save(CActChangePwd act, String pwd1, String pwd2)
	{
		((EditText) act.findViewById(R.id.txt_pwd1)).setText(pwd1);
		((EditText) act.findViewById(R.id.txt_pwd2)).setText(pwd2);
		act.findViewById(R.id.txt_save).performClick();
	}

	private static void assertToast(String text)
	{
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static boolean appLogin(String email, String pwd)
	{
		final CResult[] res = new CResult[1];
		// login reports through a callback, so the result goes into a one-element array the lambda
		// can write to, and waitFor waits for it.
		TestEnv.app().login(email, pwd, r -> res[0] = r);
		TestEnv.waitFor(() -> res[0] != null);
		return res[0].isOk();
	}

	private static boolean appAutologin()
	{
		final CResult[] res = new CResult[1];
		TestEnv.app().autologin(null, r -> res[0] = r);
		TestEnv.waitFor(() -> res[0] != null);
		return res[0].isOk();
	}

	/** Another session of a registered user (GET requests), as another device would have. */
	private static final class Session
	{
		/**
		 * Each Session has its own HTTP client and cookie store, so its login stays apart from the
		 * app and from other sessions.
		 */
		private final DefaultHttpClient mClient = new DefaultHttpClient();
		final boolean ok;

		Session(String email, String pwd)
		{
			// ok holds the login's result; a refused login still gives a Session, with ok false.
			ok = call(ReqID.login, "email", email, "pwd", pwd).isOk();
		}

		CRespResult call(ReqID id, Object... params)
		{
			try
			{
				StringBuilder url = new StringBuilder("https://service.example/v74/" + id.name() + "?");
				// params alternate between name and value; each value is sent as its toString,
				// URL-encoded as UTF-8, and a trailing & is left on the URL.
				for (int i = 0; i < params.length; i += 2)
					url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1].toString(), "UTF-8")).append('&');
				// BasicResponseHandler returns the body as a string for a success status and
				// throws otherwise; the body is parsed as a data set and then as a result.
				return CRespResult.create(CDataSet.create(mClient.execute(new HttpGet(url.toString()),
					new BasicResponseHandler())));
			}
			catch (Exception ex)
			{
				// Any network or parse failure becomes an unchecked exception and fails the test
				// that made the call.
				throw new RuntimeException(ex);
			}
		}
	}
}
