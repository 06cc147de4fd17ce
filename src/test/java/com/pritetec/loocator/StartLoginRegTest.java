package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * TestEnv.Runner leaves org.apache.http to the class path, which token() and TestEnv.User need for
 * their HTTP clients.
 */
@RunWith(TestEnv.Runner.class)
public class StartLoginRegTest
{
	// ---- start -----------------------------------------------------------------------------

	/** The token kept by an earlier run logs the user in on the next start (cookie domain). */
	@Test
	public void launcherLogsRememberedUserInByToken() throws Exception
	{
		TestEnv.start();
		TestEnv.User ann = new TestEnv.User("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		// The token comes from a separate session before the app starts, so only the two saved
		// prefs can log the app in on launch.
		String token = token("ann@mail.com");
		TestEnv.app().Pref().save("LOGIN_EMAIL", "ann@mail.com");
		TestEnv.app().Pref().save("LOGIN_TOKEN", token);

		// setup() runs the activity up to resumed, and next() waits for the login request; a
		// remembered user lands on CActDesire with the registered id.
		CActLogo logo = Robolectric.buildActivity(CActLogo.class).setup().get();
		assertEquals(CActDesire.class.getName(), TestEnv.next(logo).getComponent().getClassName());
		assertEquals(ann.id, TestEnv.app().UserID());
	}

	/** A server version above the app's offers the update first; declining it closes the start. */
	@Test
	public void launcherOffersUpdateWhenServerVersionIsNewer() throws Exception
	{
		TestEnv.start();
		// Copies the stubbed settings into a temp dir with apkver raised from 1 to 2, so the
		// served version is above the app's.
		File dir = Files.createTempDirectory("settings").toFile();
		String xml = new String(Files.readAllBytes(new File("stubs/server/settings60.xml").toPath()), "UTF-8");
		Files.write(new File(dir, "settings60.xml").toPath(), xml.replace("<apkver>1<", "<apkver>2<").getBytes("UTF-8"));
		System.setProperty("standin.dir", dir.getPath());
		try
		{
			CActLogo logo = Robolectric.buildActivity(CActLogo.class).setup().get();
			// the loading dialog shows first
			TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(logo.getString(R.string.update_available), shadowOf(dlg).getMessage().toString());
			// While the question is open, no other activity has been started.
			assertNull(shadowOf(logo).getNextStartedActivity());
			// The negative button declines the update.
			dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestEnv.waitFor(logo::isFinishing);
		}
		finally
		{
			// Runs even when an assertion fails, so later tests in the same JVM do not see the
			// raised version.
			System.clearProperty("standin.dir");
		}
	}

	// ---- login -----------------------------------------------------------------------------

	@Test
	public void loginOpensMainWhichAsksForDesire()
	{
		TestEnv.start();
		TestEnv.User ann = new TestEnv.User("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActLogin login = Robolectric.buildActivity(CActLogin.class).setup().get();
		text(login, R.id.txt_login_email, "ann@mail.com");
		text(login, R.id.txt_login_pwd, "secret");
		login.findViewById(R.id.btn_login_login).performClick();

		// next() blocks until the login reply has arrived and CActLogin has started the next
		// screen.
		Intent main = TestEnv.next(login);
		assertEquals(CActMain.class.getName(), main.getComponent().getClassName());
		assertEquals(ann.id, TestEnv.app().UserID());
		assertEquals("ann@mail.com", TestEnv.app().Pref().loadStr("LOGIN_EMAIL"));
		// create() alone is enough for CActMain to redirect Ann, who has no desire yet, to
		// CActDesire.
		CActMain act = Robolectric.buildActivity(CActMain.class, main).create().get();
		assertEquals(CActDesire.class.getName(), TestEnv.next(act).getComponent().getClassName());
	}

	/**
	 * The empty-email and empty-password toasts appear at once, so they need no wait; only the
	 * wrong password goes to the server.
	 */
	@Test
	public void loginMessagesAndForgottenPassword()
	{
		TestEnv.start();
		new TestEnv.User("Ann", "ann@mail.com", ESex.Female, ESex.Male);
		CActLogin login = Robolectric.buildActivity(CActLogin.class).setup().get();
		View btn = login.findViewById(R.id.btn_login_login);

		btn.performClick();
		assertToast(R.string.msg_login_emty_login);
		text(login, R.id.txt_login_email, "ann@mail.com");
		btn.performClick();
		assertToast(R.string.msg_login_emty_pwd);
		text(login, R.id.txt_login_pwd, "wrong");
		btn.performClick();
		// The test waits for the login button to be enabled again before reading the toast for the
		// server's answer.
		TestEnv.waitFor(() -> btn.isEnabled());
		assertToast(R.string.msg_login_incorrect);
		assertFalse(TestEnv.app().isLoggined());

		// Forgot password: an unknown email, then the real one gets a new password.
		text(login, R.id.txt_login_email, "nobody@mail.com");
		// The unknown email must give msg_email_incorrect, and forgot() resets toasts so an older
		// toast can't match.
		forgot(login);
		TestEnv.waitFor(() -> toastIs(R.string.msg_email_incorrect));
		text(login, R.id.txt_login_email, "ann@mail.com");
		forgot(login);
		TestEnv.waitFor(() -> toastIs(R.string.msg_pwd_sent));
		text(login, R.id.txt_login_pwd, "secret");
		btn.performClick();
		TestEnv.waitFor(() -> btn.isEnabled());
		// After a new password is sent, the old "secret" no longer logs Ann in.
		assertToast(R.string.msg_login_incorrect);
	}

	// ---- registration ----------------------------------------------------------------------

	@Test
	public void registrationLogsInThenMainUploadsAvatar() throws Exception
	{
		TestEnv.start();
		// This GPS fix is the point that registration stores, checked as latitude 50.45 further
		// down.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.45);
		here.setLongitude(30.52);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) TestEnv.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		CActLogin login = Robolectric.buildActivity(CActLogin.class).setup().get();
		login.findViewById(R.id.btn_login_registration).performClick();
		// The controller is kept so the screen can be recreated later, as on a rotation.
		ActivityController<CActReg> regTurning = Robolectric.buildActivity(CActReg.class, TestEnv.next(login)).setup();
		CActReg reg = regTurning.get();
		ViewPager pager = (ViewPager) reg.findViewById(R.id.pager);

		// Page 1: sex, sex liked, year on the circular slider.
		reg.findViewById(R.id.btn_next).performClick();
		// Next without a sex chosen only warns and keeps the pager on page 0.
		assertToast(R.string.warning_choose_your_sex);
		reg.findViewById(R.id.cnt_sex_female).performClick();
		reg.findViewById(R.id.cnt_like_male).performClick();
		CViewSliderYear year = (CViewSliderYear) reg.findViewById(R.id.viewYear);
		// Waits for layout, so the slider has a size to touch.
		TestEnv.waitFor(() -> year.getWidth() > 0);
		// A tap at the left edge, half height, picks some year; the test reads the year back
		// instead of computing it.
		touch(year, MotionEvent.ACTION_DOWN, 0, year.getHeight() / 2);
		touch(year, MotionEvent.ACTION_UP, 0, year.getHeight() / 2);
		int born = year.getYear();
		assertEquals(Integer.toString(born), ((TextView) reg.findViewById(R.id.lblYearBirth)).getText());
		reg.findViewById(R.id.btn_next).performClick();
		// The page change may be animated, so the test waits until the pager reaches page 1.
		TestEnv.waitFor(() -> pager.getCurrentItem() == 1);

		// Page 2: a photo from the camera, a nickname.
		TestEnv.MediaStoreStandIn.install();
		reg.findViewById(R.id.btn_photo_camera).performClick();
		Intent camera = shadowOf(reg).getNextStartedActivity();
		// The output Uri carries the file path as its "path" parameter; a 64x48 PNG written there
		// plays the camera's shot.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path"));
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		text(reg, R.id.txt_reg_nickname, "Eve");
		// Then a gallery photo, and a camera closed without one: turned, the page keeps the gallery photo.
		File picked = new File(TestEnv.app().getFilesDir(), "picked.png");
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", picked);
		reg.findViewById(R.id.btn_photo_gallery).performClick();
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK,
			new Intent().setData(TestEnv.MediaStoreStandIn.media(picked)));
		reg.findViewById(R.id.btn_photo_camera).performClick();
		// A cancelled camera must not replace the gallery photo.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// After recreation the AVATAR pref still holds the gallery file, not the camera's.
		CActReg turned = regTurning.recreate().get();
		ViewPager turnedPager = (ViewPager) turned.findViewById(R.id.pager);
		assertEquals(picked.getAbsolutePath(), TestEnv.app().Pref().loadStr(CPrefReg.AVATAR));
		turned.findViewById(R.id.btn_next).performClick();
		TestEnv.waitFor(() -> turnedPager.getCurrentItem() == 2);

		// Page 3: country from the countries arrays, city, email, password.
		String[] names = turned.getResources().getStringArray(R.array.countries);
		Spinner country = (Spinner) turned.findViewById(R.id.cbo_country);
		// Picks "Ukraine" by its label; if no item matches, the spinner keeps its current
		// selection.
		for (int i = 0; i < country.getCount(); i++)
			if (country.getItemAtPosition(i).toString().equals("Ukraine"))
				country.setSelection(i);
		text(turned, R.id.txt_reg_city, "Kyiv");
		text(turned, R.id.txt_reg_email, "eve@mail.com");
		text(turned, R.id.txt_reg_pwd, "pass1");
		turned.findViewById(R.id.btn_reg_finish).performClick();

		// Finishing registers the user and logs in before CActMain is started.
		Intent main = TestEnv.next(turned);
		assertEquals(CActMain.class.getName(), main.getComponent().getClassName());
		CUserProfile me = TestEnv.app().User();
		assertTrue(TestEnv.app().isLoggined());
		assertEquals("Eve", me.getNickname());
		assertEquals(ESex.Female, me.getSex());
		assertEquals(ESex.Male, me.getSexLike());
		assertEquals(born, me.getYear());
		// The country is stored as the index of its name in R.array.countries, in string form.
		assertEquals(Integer.toString(Arrays.asList(names).indexOf("Ukraine")), me.getCountry());
		// The server has already allotted an avatar record, while REGISTERED stays true until the
		// upload in CActMain.
		assertTrue(me.getAvatar().getID() > 0);
		assertTrue(TestEnv.app().Pref().loadBool(CPrefReg.REGISTERED));
		assertEquals(picked.getAbsolutePath(), TestEnv.app().Pref().loadStr(CPrefReg.AVATAR));
		assertEquals(50.45, me.getPoint().latitude, 1e-6);

		// Main sends the new user to the desire first; once back, it uploads the photo as the avatar.
		CActMain first = Robolectric.buildActivity(CActMain.class, main).create().get();
		CActDesire des = Robolectric.buildActivity(CActDesire.class, TestEnv.next(first)).setup().get();
		// Desire 1 and level 1 are chosen with a bare ACTION_DOWN each, with no ACTION_UP.
		touch(des.findViewById(R.id.btn_des_1), MotionEvent.ACTION_DOWN, 1, 1);
		touch(des.findViewById(R.id.des_lvl1), MotionEvent.ACTION_DOWN, 1, 1);
		des.findViewById(R.id.btn_des_activate).performClick();
		// The path and id are read before CActMain uploads, so the change can be detected.
		String sent = me.getAvatar().getPath();
		int avatar = me.getAvatar().getID();
		Robolectric.buildActivity(CActMain.class, TestEnv.next(des)).setup();
		// The path changing while the id stays the same shows the photo replaced the existing
		// avatar, and REGISTERED is cleared afterwards.
		TestEnv.waitFor(() -> !TestEnv.app().User().getAvatar().getPath().equals(sent));
		assertEquals(avatar, TestEnv.app().User().getAvatar().getID());
		assertFalse(TestEnv.app().Pref().loadBool(CPrefReg.REGISTERED));
	}

	// ---- desire ----------------------------------------------------------------------------

	@Test
	public void desireIsActivatedThenMain()
	{
		TestEnv.start();
		int id = TestEnv.loginNew("Bob", "bob@mail.com", ESex.Male, ESex.Female);
		CActDesire des = Robolectric.buildActivity(CActDesire.class).setup().get();
		// Bob is male and likes females, so desire 2 shows the "girls" label.
		assertEquals(des.getString(R.string.lbl_des_2_girls),
			((TextView) des.findViewById(R.id.txt_des2)).getText().toString());
		View go = des.findViewById(R.id.btn_des_activate);
		go.performClick();
		// Activation is checked for a desire first, then for its level.
		assertToast(R.string.msg_choose_desire);
		touch(des.findViewById(R.id.btn_des_2), MotionEvent.ACTION_DOWN, 1, 1);
		go.performClick();
		assertToast(R.string.msg_choose_desire_level);
		touch(des.findViewById(R.id.des_lvl3), MotionEvent.ACTION_DOWN, 1, 1);
		go.performClick();

		assertEquals(CActMain.class.getName(), TestEnv.next(des).getComponent().getClassName());
		assertTrue(TestEnv.app().isDesireChoosed());
		// The desire and level come from the server, as another user loads Bob's profile.
		CUserProfile seen = seenByOther(id);
		assertEquals(2, seen.getDesire());
		assertEquals(3, seen.getDesireLvl());
	}

	// ---- location --------------------------------------------------------------------------

	@Test
	public void userWithoutLocationPicksItOnMap()
	{
		TestEnv.start();
		TestEnv.User cat = new TestEnv.User("Cat", "cat@mail.com", ESex.Female, ESex.Male);
		// Cat sets her location to 0,0 through her own session before the app logs in.
		cat.call(ReqID.update_user_location, "latitude", 0, "longitude", 0);
		loginApp("cat@mail.com");
		CActDesire des = Robolectric.buildActivity(CActDesire.class).setup().get();
		CActLocation loc = Robolectric.buildActivity(CActLocation.class, TestEnv.next(des)).setup().get();
		// CActDesire sends Cat on to CActLocation, whose cancel button is hidden here.
		assertEquals(View.GONE, loc.findViewById(R.id.btn_cancel).getVisibility());

		GoogleMap map = ((SupportMapFragment) loc.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The test expects OK to take the camera target as the new point, stored locally and on
		// the server.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 11));
		loc.findViewById(R.id.btn_ok).performClick();

		assertEquals(CActMain.class.getName(), TestEnv.next(loc).getComponent().getClassName());
		assertEquals(1, map.getMarkers().size());
		assertEquals(48.85, TestEnv.app().User().getPoint().latitude, 1e-6);
		CUserProfile seen = seenByOther(cat.id);
		assertEquals(48.85, seen.getPoint().latitude, 1e-6);
		assertEquals(2.35, seen.getPoint().longitude, 1e-6);
	}

	// ---- helpers ---------------------------------------------------------------------------

	private static void text(Activity act, int id, String value)
	{
		((EditText) act.findViewById(id)).setText(value);
	}

	/**
	 * Both the down time and the event time are now, and the meta state is 0.
	 */
	private static void touch(View v, int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * Returns false instead of failing, for use inside waitFor.
	 */
	private static boolean toastIs(int resId)
	{
		return TestEnv.app().getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	private static void assertToast(int resId)
	{
		assertEquals(TestEnv.app().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Resets the toast shadow first, then confirms the dialog with the positive button; the dialog
	 * must exist.
	 */
	private static void forgot(CActLogin login)
	{
		ShadowToast.reset();
		login.findViewById(R.id.btn_forgot_pwd).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The one-slot array holds the callback's result, because a lambda can't assign a local
	 * variable.
	 */
	private static void loginApp(String email)
	{
		final CResult[] res = new CResult[1];
		TestEnv.app().login(email, "secret", r -> res[0] = r);
		TestEnv.waitFor(() -> res[0] != null);
		assertTrue(res[0].isOk());
	}

	/** Logs in with a session of the test's own and gives its authautologin token. */
	private static String token(String email) throws Exception
	{
		// A client of its own keeps this login's cookie apart from the app's session.
		DefaultHttpClient client = new DefaultHttpClient();
		client.execute(new HttpGet("https://service.example/v74/login?pwd=secret&email="
			+ URLEncoder.encode(email, "UTF-8")), new BasicResponseHandler());
		// Returns the first cookie named authautologin, and fails the test if the login set none.
		for (Cookie c : client.getCookieStore().getCookies())
			if (c.getName().equals("authautologin"))
				return c.getValue();
		throw new AssertionError("no token");
	}

	private static CUserProfile seenByOther(int id)
	{
		// Registers a new observer on each call and builds the profile from the first table of the
		// load_user_profile reply.
		TestEnv.User other = new TestEnv.User("Obs", "obs@mail.com", ESex.Male, ESex.Female);
		return CUserProfile.create(other.call(ReqID.load_user_profile, "user_id_load", id).getTable(0));
	}
}
