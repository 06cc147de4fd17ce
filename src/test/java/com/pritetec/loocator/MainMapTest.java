/*
 * Checks the main map, the service that polls for incoming items, GCM pushes and the map of one
 * user, each test starting with TestEnv.start() and a logged-in app user. startMain marks the
 * desire step done before building CActMain, and the map fragment is found by its layout id.
 * Markers are matched by the first line of their view's content description, and their icons by
 * the resource the drawable was made from. startService takes the service intent that CActMain
 * recorded on the app's shadow, so it must follow startMain. Polls are forced by calling needRun
 * on the app's incoming action instead of waiting out its interval.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(TestEnv.Runner.class)
public class MainMapTest
{
	private static ActivityController<CActMain> startMain()
	{
		// CActDesire sets this after activate_user; the user's location comes from registration.
		TestEnv.app().setDesireChoosed(true);
		// setup() resumes the activity; the controller is returned so a test can pause it later.
		return Robolectric.buildActivity(CActMain.class).setup();
	}

	private static GoogleMap map(FragmentActivity act)
	{
		// The map fragment is found by its layout id and its map is read from it.
		return ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Marker marker(GoogleMap map, String nick)
	{
		// Only the text before the first newline is compared; a description with no newline is
		// compared whole.
		for (Marker m : map.getMarkers())
			if (m.getView().getContentDescription().toString().split("\n")[0].equals(nick))
				return m;
		return null;
	}

	private static int icon(Marker m)
	{
		// getCreatedFromResId gives the resource id the marker's drawable was created from, which
		// is how icons are told apart.
		return shadowOf(((ImageView) m.getView()).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainMapShowsUsersFiltersAndOpensScreens() throws Exception
	{
		TestEnv.start();
		TestEnv.User ann = new TestEnv.User("Ann", "ann@example.com", ESex.Female, ESex.Male);
		TestEnv.User kate = new TestEnv.User("Kate", "kate@example.com", ESex.Female, ESex.Male);
		// Kate logs out so that she is listed as offline.
		kate.call(ReqID.logout);
		// The app user is a man looking for women, so Ann, who is online, carries the woman icon
		// and Kate the offline one.
		TestEnv.loginNew("Max", "max@example.com", ESex.Male, ESex.Female);
		CActMain act = startMain().get();
		final GoogleMap map = map(act);

		// own marker plus both women, the online one with the icon of the sex looked for
		TestEnv.waitFor(() -> map.getMarkers().size() == 3);
		assertEquals(R.drawable.icon_woman, icon(marker(map, "Ann")));
		assertEquals(R.drawable.icon_offline, icon(marker(map, "Kate")));
		LatLng me = TestEnv.app().User().getPoint();
		// The own marker's description starts with the text null, so it is found by that string.
		assertEquals(me, marker(map, "null").getPosition());

		CheckBox online = (CheckBox) act.findViewById(R.id.chk_online);
		// The online filter drops Kate at once: three markers become two.
		online.performClick();
		assertEquals(2, map.getMarkers().size());
		assertTrue(map.getMarkers().contains(marker(map, "Ann")));
		online.performClick();
		// Clearing the filter brings Kate back only after a reload, hence the wait.
		TestEnv.waitFor(() -> map.getMarkers().size() == 3);

		act.findViewById(R.id.btn_my_location).performClick();
		assertEquals(me, map.getCameraPosition().target);
		// A delta of 0 requires the zoom to be exactly 11.
		assertEquals(11f, map.getCameraPosition().zoom, 0);

		marker(map, "Ann").getView().performClick();
		Intent user = shadowOf(act).getNextStartedActivity();
		assertEquals(CActUser.class.getName(), user.getComponent().getClassName());
		assertEquals(ann.id, user.getIntExtra("user_id", 0));

		// The menu ids and the screen classes pair up by index; each intent is removed as it is
		// checked, so every pass sees only its own.
		int[] menu = { R.id.mnu_profile, R.id.mnu_search, R.id.mnu_msg, R.id.mnu_invites, R.id.mnu_favour,
			R.id.mnu_list, R.id.mnu_gifts, R.id.mnu_settings };
		Class<?>[] screens = { CActProfile.class, CActSearch.class, CActDialogs.class, CActInvites.class,
			CActFavourites.class, CActGrid.class, CActUserGifts.class, CActSettings.class };
		for (int i = 0; i < menu.length; i++)
		{
			act.findViewById(menu[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Builds the service CActMain asked for, as the system would, and starts it. */
	private static CService startService()
	{
		// The intent is removed from the shadow's record; if main started no service this throws.
		Intent i = shadowOf(TestEnv.app()).getNextStartedService();
		assertEquals(CService.class.getName(), i.getComponent().getClassName());
		// One startCommand with flags 0 and start id 1 runs the service as a single system start
		// would.
		return Robolectric.buildService(CService.class, i).create().startCommand(0, 1).get();
	}

	private static View dialogView(CActMain act, String tag)
	{
		Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
		// Gives null while no fragment has the tag, so the waits below can poll it.
		return f == null ? null : f.getView();
	}

	@Test
	public void incomingCountersOpenTheirScreensAndDialogs() throws Exception
	{
		TestEnv.start();
		TestEnv.User ann = new TestEnv.User("Ann", "ann@example.com", ESex.Female, ESex.Male);
		int me = TestEnv.loginNew("Max", "max@example.com", ESex.Male, ESex.Female);
		// Two messages and one each of invite, sex ask, photo ask and gift give the counters +2,
		// +1, +1, +1 and +1.
		ann.call(ReqID.send_message, "user_id_2", me, "text", "Hi");
		ann.call(ReqID.send_message, "user_id_2", me, "text", "Hello?");
		ann.call(ReqID.send_invite, "user_id_to", me, "place", 1, "message", "Coffee");
		ann.call(ReqID.ask_sex_pref, "user_id_ask", me);
		ann.call(ReqID.ask_photos, "user_id_ask", me);
		ann.call(ReqID.send_gift, "user_id_to", me, "gift_id", 35, "message", "For you");
		final CActMain act = startMain().get();
		startService();

		// The message button turning visible shows that the first incoming result has reached
		// main.
		TestEnv.waitFor(() -> act.findViewById(R.id.img_new_msg).getVisibility() == View.VISIBLE);
		int[] counters = { R.id.txt_new_msg, R.id.txt_new_invite, R.id.txt_new_asksex, R.id.txt_new_askphotos,
			R.id.txt_new_gift };
		String[] counts = { "+2", "+1", "+1", "+1", "+1" };
		for (int i = 0; i < counters.length; i++)
			assertEquals(counts[i], ((CTextViewCounter) act.findViewById(counters[i])).getText().toString());

		act.findViewById(R.id.img_new_msg).performClick();
		assertEquals(CActDialogs.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.img_new_gift).performClick();
		assertEquals(CActUserGifts.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// Opening the gifts screen hides the gift button at once.
		assertEquals(View.GONE, act.findViewById(R.id.img_new_gift).getVisibility());

		int[] buttons = { R.id.img_new_invite, R.id.img_new_askphotos, R.id.img_new_asksex };
		final String[] tags = { "dlgViewInvites", "dlgViewAskPhotos", "dlgViewSexAsk" };
		// The three dialogs open by their tags; the first two are closed with img_close and the
		// last is left open to be answered.
		for (int i = 0; i < buttons.length; i++)
		{
			act.findViewById(buttons[i]).performClick();
			final String tag = tags[i];
			TestEnv.waitFor(() -> dialogView(act, tag) != null
				&& dialogView(act, tag).findViewById(R.id.pager).getVisibility() == View.VISIBLE);
			if (i < buttons.length - 1)
				dialogView(act, tag).findViewById(R.id.img_close).performClick();
		}
		// the one ask answered in its dialog hides main's button
		dialogView(act, "dlgViewSexAsk").findViewById(R.id.txt_yes).performClick();
		// The button hides at once, without waiting for the server.
		assertEquals(View.GONE, act.findViewById(R.id.img_new_asksex).getVisibility());
	}

	@Test
	public void serviceNotifiesAndPollsIncoming() throws Exception
	{
		TestEnv.start();
		final TestEnv.User ann = new TestEnv.User("Ann", "ann@example.com", ESex.Female, ESex.Male);
		int me = TestEnv.loginNew("Max", "max@example.com", ESex.Male, ESex.Female);
		ann.call(ReqID.send_message, "user_id_2", me, "text", "Hi");
		ActivityController<CActMain> main = startMain();
		final CActMain act = main.get();
		CService service = startService();

		// The service runs in the foreground, and its notification opens CActMain.
		Notification app = shadowOf(service).getLastForegroundNotification();
		assertNotNull(app);
		assertEquals(CActMain.class.getName(),
			shadowOf(app.contentIntent).getSavedIntent().getComponent().getClassName());

		// the first incoming reaches main, which holds back its push
		TestEnv.waitFor(() -> act.findViewById(R.id.img_new_msg).getVisibility() == View.VISIBLE);
		final NotificationManager nm = TestEnv.app().getNotifMng();
		// No message notification exists while main is showing.
		assertNull(shadowOf(nm).getNotification("msg", 0));
		// The last incoming result is kept on the app with a message id above 0.
		assertTrue(TestEnv.app().getLastIncoming().getUserMsgID() > 0);

		// in the background the timer's poll posts the new message
		main.pause();
		ann.call(ReqID.send_message, "user_id_2", me, "text", "Are you there?");
		// stands for the incoming interval (10 s of wall clock) having passed
		TestEnv.app().getActionIncoming().needRun();
		TestEnv.waitFor(() -> shadowOf(nm).getNotification("msg", 0) != null);
		Notification n = shadowOf(nm).getNotification("msg", 0);
		// The title is the sender's nickname and the text is the newest message.
		assertEquals("Ann", shadowOf(n).getContentTitle().toString());
		assertEquals("Are you there?", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the dialog with Ann, carrying her id and nickname.
		assertEquals(CActDialog.class.getName(), open.getComponent().getClassName());
		assertEquals(ann.id, open.getIntExtra("user_id", 0));
		assertEquals("Ann", open.getStringExtra("user_nick"));

		// the next poll sends the last message id, so the same message is not posted again
		nm.cancelAll();
		final CIncoming last = TestEnv.app().getLastIncoming();
		TestEnv.app().getActionIncoming().needRun();
		// Each poll stores a new result object, so a change of reference means the poll has
		// finished.
		TestEnv.waitFor(() -> TestEnv.app().getLastIncoming() != last);
		// The count still covers both messages, yet no notification is posted again.
		assertEquals(2, TestEnv.app().getLastIncoming().getMessageCount());
		assertNull(shadowOf(nm).getNotification("msg", 0));

		// a destroyed service polls no more
		service.onDestroy();
		TestEnv.app().getActionIncoming().needRun();
		// A minute of looper time passes with no poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The flag is still set, so nothing ran the poll after the service was destroyed.
		assertTrue(TestEnv.app().getActionIncoming().isNeedRun());
	}

	/** A GCM push as Google Play services would deliver it to the app. */
	private static void push()
	{
		// The action, category and package are those of a GCM receive broadcast; the "type" extra
		// marks it as incoming.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.pritetec.loocator")
			.setPackage("com.pritetec.loocator").putExtra("type", "incoming");
		TestEnv.app().sendBroadcast(i);
		// Moves the main looper on by 1.5 seconds so work the receiver posted within that time
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	@Test
	public void pushStartsServiceOnlyWhileAppRuns() throws Exception
	{
		TestEnv.start();
		TestEnv.User ann = new TestEnv.User("Ann", "ann@example.com", ESex.Female, ESex.Male);
		int me = TestEnv.loginNew("Max", "max@example.com", ESex.Male, ESex.Female);
		// A one-element array lets the callback set a flag that the wait can read.
		final boolean[] settings = { false };
		TestEnv.app().loadSettings(null, () -> settings[0] = true);
		TestEnv.waitFor(() -> settings[0]);

		// not running yet: the push is noted, nothing is started
		push();
		// The push is only noted in the preferences, under the key GCM_RECIEVED.
		assertTrue(TestEnv.app().Pref().loadBool("GCM_RECIEVED"));
		// peekNextStartedService looks without removing, so nothing has been started at all.
		assertNull(shadowOf(TestEnv.app()).peekNextStartedService());

		final CActMain act = startMain().get();
		// Removes every service start made by main, so the one taken next comes from the push.
		while (shadowOf(TestEnv.app()).getNextStartedService() != null)
			;
		ann.call(ReqID.send_message, "user_id_2", me, "text", "Hi");
		push();
		startService();
		TestEnv.waitFor(() -> act.findViewById(R.id.img_new_msg).getVisibility() == View.VISIBLE);
		// with pushes coming, polling slows to the longest interval
		assertEquals(TestEnv.app().getActionIncoming().getIntervalMax(), TestEnv.app().getActionIncoming().getInterval());
	}

	@Test
	public void userProfileShowsBothUsersOnMap() throws Exception
	{
		TestEnv.start();
		TestEnv.User ann = new TestEnv.User("Ann", "ann@example.com", ESex.Female, ESex.Male);
		// Ann's location is set apart from where the app user is.
		ann.call(ReqID.update_user_location, "latitude", 50.40, "longitude", 30.60);
		TestEnv.loginNew("Max", "max@example.com", ESex.Male, ESex.Female);
		final CActUser user = Robolectric.buildActivity(CActUser.class,
			new Intent(TestEnv.app(), CActUser.class).putExtra("user_id", ann.id)).setup().get();
		// The profile has loaded once the nickname shows.
		TestEnv.waitFor(() -> ((TextView) user.findViewById(R.id.lbl_user_nickname)).getText().toString().equals("Ann"));
		user.findViewById(R.id.cnt_map).performClick();
		Intent i = shadowOf(user).getNextStartedActivity();
		assertEquals(CActShowMap.class.getName(), i.getComponent().getClassName());

		CActShowMap show = Robolectric.buildActivity(CActShowMap.class, i).setup().get();
		GoogleMap map = map(show);
		// One marker for the user shown and one for the app user.
		assertEquals(2, map.getMarkers().size());
		LatLng annAt = new LatLng(50.40, 30.60);
		assertEquals(annAt, marker(map, "Ann").getPosition());
		assertEquals(R.drawable.icon_woman, icon(marker(map, "Ann")));
		assertEquals(TestEnv.app().User().getPoint(), marker(map, "Max").getPosition());
		// The camera centres on the user shown, not on the app user.
		assertEquals(annAt, map.getCameraPosition().target);
		show.findViewById(R.id.img_close).performClick();
		// img_close finishes the map screen.
		assertTrue(show.isFinishing());
	}
}
