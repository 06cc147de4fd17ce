/*
 * Drives the invite, ask and gift screens end to end under Robolectric against the server that
 * TestEnv starts. The logged-in app user acts through activities and dialog fragments, while the
 * other users, made with TestEnv.User, send requests directly and read back what the server
 * stored. Helpers start activities fully set up, build intents carrying a target "user_id" and
 * "user_sex", show dialogs in a bare FragmentActivity and wait for their pager, and click list
 * rows through views the adapter builds. Each test calls TestEnv.start() and then loginNew before
 * opening any screen, and server replies are awaited with TestEnv.waitFor.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestEnv.Runner.class)
public class InvitesAsksGiftsTest
{
	private static <A extends Activity> A start(Class<A> cls, Intent intent)
	{
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent to(Class<?> cls, int userId, ESex sex)
	{
		// The sex travels as its int code from ESex.toInt(), and both send screens are opened with
		// these same two extras.
		return new Intent(TestEnv.app(), cls).putExtra("user_id", userId).putExtra("user_sex", sex.toInt());
	}

	/** Shows a view dialog as CActMain does, from a plain FragmentActivity, and waits for its list. */
	private static ViewPager show(DialogFragment dlg)
	{
		// A fresh host activity on each call keeps every dialog in its own fragment manager.
		FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		dlg.show(act.getSupportFragmentManager(), "dlg");
		// getView() stays null until the show transaction has run, so it is checked before
		// R.id.pager is looked up.
		TestEnv.waitFor(() -> dlg.getView() != null && dlg.getView().findViewById(R.id.pager).getVisibility() == View.VISIBLE);
		return (ViewPager) dlg.getView().findViewById(R.id.pager);
	}

	private static void click(DialogFragment dlg, int id)
	{
		// performClick returns true only when the view has a click listener, so an unwired button
		// fails here.
		assertTrue(dlg.getView().findViewById(id).performClick());
	}

	/** Clicks a row of an adapter view through the view its adapter makes for it. */
	private static void clickItem(AdapterView<?> lst, int pos)
	{
		// getView with a null convertView builds a new row, and the row's adapter id is passed as
		// a real tap would pass it.
		lst.performItemClick(lst.getAdapter().getView(pos, null, lst), pos, lst.getAdapter().getItemId(pos));
	}

	private static CInvite inviteFrom(CRespResult r, int from)
	{
		// Reads table 0 of the response as an invite list and returns the first invite whose
		// sender id matches; with no match it gives null, so a caller that chains a getter throws
		// instead of failing an assert.
		for (CInvite inv : CInviteList.create(r.getTable(0)))
			if (inv.getUserID() == from)
				return inv;
		return null;
	}

	@Test
	public void inviteIsSentListedAndOpensTheUser()
	{
		TestEnv.start();
		// loginNew gives the id of the user the app is now logged in as; the other users act only
		// through their own calls.
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		// An empty list says so until its 30-second reload brings invites.
		CActInvites list = start(CActInvites.class, new Intent());
		View info = list.findViewById(R.id.txt_info);
		// The first load comes back empty, so the info text turns visible before any invite
		// exists.
		TestEnv.waitFor(() -> info.getVisibility() == View.VISIBLE);

		CActSendInvite send = start(CActSendInvite.class, to(CActSendInvite.class, bob.id, ESex.Male));
		// The intent says the target is Male, so the title is the boy variant.
		assertEquals(send.getString(R.string.title_invite_boy), ((TextView) send.findViewById(R.id.txt_title)).getText().toString());
		// Choosing the cafe is what the stored invite later reports as place code 2.
		send.findViewById(R.id.txt_cafe).performClick();
		((EditText) send.findViewById(R.id.txt_attach)).setText(" See you ");
		send.findViewById(R.id.txt_invite).performClick();
		// The screen finishes only once the invite has gone through.
		TestEnv.waitFor(send::isFinishing);

		CInvite sent = inviteFrom(bob.call(ReqID.load_all_invites_and_users), me);
		// getUserIDInvite is the invite's recipient, while getUserID is its sender.
		assertEquals(bob.id, sent.getUserIDInvite());
		assertEquals(2, sent.getPlace());
		// The message typed with surrounding spaces is stored trimmed.
		assertEquals("See you", sent.getMessage());
		assertEquals(EInviteState.Inviting, sent.getInviteState());

		// Place 0 together with place_other stores a free-text place, which the list later shows
		// as typed.
		assertTrue(bob.call(ReqID.send_invite, "user_id_to", me, "place", 0, "place_other", "Park", "message", "Hi").isOk());
		// idleFor moves the main looper's clock on by 30 seconds, which runs the list's delayed
		// reload without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AdapterView<?> lst = (AdapterView<?>) list.findViewById(R.id.lst);
		TestEnv.waitFor(() -> lst.getAdapter().getCount() == 2);
		// With rows present the empty-list text hides again.
		assertEquals(View.GONE, info.getVisibility());
		// Newest first: Bob's invite to Ann, shown as incoming, then Ann's to Bob.
		View in = lst.getAdapter().getView(0, null, lst);
		// An incoming row's tag is the other user's id negated: a sender id of 7 gives a tag of
		// -7.
		assertEquals(-bob.id, in.getTag());
		assertEquals("Park", ((TextView) in.findViewById(R.id.txt_place)).getText().toString());
		// nick1 holds the sender and nick2 the recipient.
		assertEquals("Bob", ((TextView) in.findViewById(R.id.txt_grid_nick1)).getText().toString());
		assertEquals("Ann", ((TextView) in.findViewById(R.id.txt_grid_nick2)).getText().toString());
		View out = lst.getAdapter().getView(1, null, lst);
		// Place code 2 renders as the invite_cafe string, tying the stored code back to the cafe
		// button.
		assertEquals(list.getString(R.string.invite_cafe), ((TextView) out.findViewById(R.id.txt_place)).getText().toString());
		assertEquals("Bob", ((TextView) out.findViewById(R.id.txt_grid_nick2)).getText().toString());

		clickItem(lst, 0);
		// getNextStartedActivity removes and returns the recorded intent, or null if nothing was
		// started.
		Intent user = shadowOf(list).getNextStartedActivity();
		assertEquals(CActUser.class.getName(), user.getComponent().getClassName());
		assertEquals(bob.id, user.getIntExtra("user_id", 0));
	}

	@Test
	public void newInvitesArePagedAndAnswered()
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		TestEnv.User cid = new TestEnv.User("Cid", "cid@x.example", ESex.Male, ESex.Female);
		TestEnv.User dan = new TestEnv.User("Dan", "dan@x.example", ESex.Male, ESex.Female);
		// Sent in the order Dan, Bob, Cid, so the pager, newest first, shows Cid, then Bob, then
		// Dan.
		dan.call(ReqID.send_invite, "user_id_to", me, "place", 1, "message", "");
		bob.call(ReqID.send_invite, "user_id_to", me, "place", 4, "message", "Film?");
		cid.call(ReqID.send_invite, "user_id_to", me, "place", 0, "place_other", "Zoo", "message", "");

		CDlgViewInvites dlg = new CDlgViewInvites();
		ViewPager pager = show(dlg);
		// One page for each pending invite.
		assertEquals(3, pager.getAdapter().getCount());
		// Pages are made on layout, so a child view means the first page exists.
		TestEnv.waitFor(() -> pager.getChildCount() > 0);
		TextView info = (TextView) pager.findViewById(R.id.txt_user_info);
		// The info text begins with the sender's nickname and a newline.
		assertTrue(info.getText().toString().startsWith("Cid\n"));

		// Accepts Cid's invite.
		click(dlg, R.id.txt_yes);
		// Robolectric draws no frames, so the pager's scroll is stepped as drawing would; the answered page then goes.
		TestEnv.waitFor(() -> { pager.computeScroll(); return pager.getAdapter().getCount() == 2; });
		// After the answered page has gone, Bob's page is current.
		assertTrue(((TextView) pager.findViewById(R.id.txt_user_info)).getText().toString().startsWith("Bob\n"));
		// the second answer comes before the page has moved on
		click(dlg, R.id.txt_no);
		click(dlg, R.id.txt_yes);
		TestEnv.waitFor(() -> !dlg.isAdded());

		// the answers go without a reply that the dialog waits for, the last one last
		TestEnv.waitFor(() -> inviteFrom(dan.call(ReqID.load_all_invites_and_users), dan.id).getInviteState() == EInviteState.Accepted);
		// A refusal is stored as Cancelled.
		assertEquals(EInviteState.Cancelled, inviteFrom(bob.call(ReqID.load_all_invites_and_users), bob.id).getInviteState());
		assertEquals(EInviteState.Accepted, inviteFrom(cid.call(ReqID.load_all_invites_and_users), cid.id).getInviteState());
	}

	@Test
	public void asksAreAnsweredAndTheAskersSeeThem()
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		TestEnv.User cid = new TestEnv.User("Cid", "cid@x.example", ESex.Male, ESex.Female);
		TestEnv.User dan = new TestEnv.User("Dan", "dan@x.example", ESex.Male, ESex.Female);
		// Bob and Dan ask both things and Cid asks only for photos, so the sex dialog has two
		// pages and the photos dialog has three.
		bob.call(ReqID.ask_sex_pref, "user_id_ask", me);
		bob.call(ReqID.ask_photos, "user_id_ask", me);
		cid.call(ReqID.ask_photos, "user_id_ask", me);
		dan.call(ReqID.ask_sex_pref, "user_id_ask", me);
		dan.call(ReqID.ask_photos, "user_id_ask", me);

		CDlgViewAskSex sex = new CDlgViewAskSex();
		ViewPager pager = show(sex);
		assertEquals(2, pager.getAdapter().getCount());
		TestEnv.waitFor(() -> pager.getChildCount() > 0);
		assertTrue(((TextView) pager.findViewById(R.id.txt_user_info)).getText().toString().startsWith("Bob\n"));
		// the second answer comes before the page has moved on
		click(sex, R.id.txt_yes);
		click(sex, R.id.txt_yes);
		TestEnv.waitFor(() -> !sex.isAdded());

		CDlgViewAskPhotos photos = new CDlgViewAskPhotos();
		ViewPager askers = show(photos);
		assertEquals(3, askers.getAdapter().getCount());
		// Two yes answers leave only Dan, so the count falls from 3 to 1 once the scrolls settle.
		click(photos, R.id.txt_yes);
		click(photos, R.id.txt_yes);
		TestEnv.waitFor(() -> { askers.computeScroll(); return askers.getAdapter().getCount() == 1; });
		// yes_all answers the rest and closes the dialog.
		click(photos, R.id.txt_yes_all);
		TestEnv.waitFor(() -> !photos.isAdded());

		// the answers go without a reply that the dialogs wait for
		TestEnv.waitFor(() -> CUserProfile.create(bob.call(ReqID.load_user_profile, "user_id_load", me).getTable(0)).isSexPhotosOpened());
		CUserProfile seenByBob = CUserProfile.create(bob.call(ReqID.load_user_profile, "user_id_load", me).getTable(0));
		assertTrue(seenByBob.isSexPrefOpened());
		assertTrue(seenByBob.isSexPhotosOpened());
		CUserProfile seenByCid = CUserProfile.create(cid.call(ReqID.load_user_profile, "user_id_load", me).getTable(0));
		// Cid asked only for photos, so the sex preference stays closed to him.
		assertFalse(seenByCid.isSexPrefOpened());
		assertTrue(seenByCid.isSexPhotosOpened());
	}

	@Test
	public void giftIsSentThenReceivedAndViewed() throws Exception
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);

		CActSendGift send = start(CActSendGift.class, to(CActSendGift.class, bob.id, ESex.Male));
		AdapterView<?> grd = (AdapterView<?>) send.findViewById(R.id.grd);
		// The adapter is set only once the gift list has loaded.
		TestEnv.waitFor(() -> grd.getAdapter() != null);
		// Gifts for anyone and for men only: the women's gift is left out.
		int n = grd.getAdapter().getCount();
		assertTrue(n > 0);
		for (int i = 0; i < n; i++)
		{
			CGift g = (CGift) grd.getAdapter().getItem(i);
			// A category equal to Female's int code is the women-only gift that a male target must
			// not be offered.
			assertTrue(g.getCategoryID() != ESex.Female.toInt());
			// Each gift's full path must open as a URL and give at least one byte; read() returns
			// -1 on an empty stream.
			try (InputStream img = new URL(g.getFullPath()).openStream())
			{
				assertTrue(img.read() >= 0);
			}
		}
		// The last gift of the grid is the one sent.
		CGift gift = (CGift) grd.getAdapter().getItem(n - 1);
		clickItem(grd, n - 1);
		((EditText) send.findViewById(R.id.txt_msg)).setText("For you");
		send.findViewById(R.id.txt_send).performClick();
		TestEnv.waitFor(send::isFinishing);
		// Bob has received only this gift, so row 0 is it.
		CUserGift got = CUserGiftList.create(bob.call(ReqID.load_usergifts_and_users).getTable(0)).get(0);
		assertEquals(gift.getID(), got.getGiftID());
		// getUserID on a received gift is its sender.
		assertEquals(me, got.getUserID());
		assertEquals("For you", got.getMessage());

		assertTrue(bob.call(ReqID.send_gift, "user_id_to", me, "gift_id", gift.getID(), "message", "Thanks").isOk());
		// Column 3 of the first incoming row is 1 while the gift from Bob is unseen and falls to 0
		// once the gifts list has shown it.
		assertEquals(1, TestEnv.appCall(ReqID.load_incoming).getTable(0).getRow(0).getInt(3));
		CActUserGifts list = start(CActUserGifts.class, new Intent());
		TestEnv.waitFor(() -> ((AdapterView<?>) list.findViewById(R.id.lst)).getAdapter() != null);
		AdapterView<?> lst = (AdapterView<?>) list.findViewById(R.id.lst);
		// Only the one gift from Bob is listed.
		assertEquals(1, lst.getAdapter().getCount());
		View row = lst.getAdapter().getView(0, null, lst);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.txt_grid_nick)).getText().toString());
		assertEquals("Thanks", ((TextView) row.findViewById(R.id.txt_message)).getText().toString());
		// Opening the list clears the counter on the server, but not at once, hence the wait.
		TestEnv.waitFor(() -> TestEnv.appCall(ReqID.load_incoming).getTable(0).getRow(0).getInt(3) == 0);
		clickItem(lst, 0);
		assertEquals(bob.id, shadowOf(list).getNextStartedActivity().getIntExtra("user_id", 0));
	}

	@Test
	public void refusalsAndEmptyLists()
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);

		// No place chosen and no other place: only a hint. No gift chosen: nothing is sent.
		CActSendInvite send = start(CActSendInvite.class, to(CActSendInvite.class, bob.id, ESex.Male));
		send.findViewById(R.id.txt_invite).performClick();
		// The hint is shown at once, with no server round trip.
		assertEquals(send.getString(R.string.select_place), ShadowToast.getTextOfLatestToast());
		CActSendGift gift = start(CActSendGift.class, to(CActSendGift.class, bob.id, ESex.Male));
		AdapterView<?> grd = (AdapterView<?>) gift.findViewById(R.id.grd);
		TestEnv.waitFor(() -> grd.getAdapter() != null);
		// No gift is selected, so the click must send nothing.
		gift.findViewById(R.id.txt_send).performClick();
		TestEnv.appCall(ReqID.load_incoming); // after anything the clicks sent
		// Neither the invite nor the gift reached Bob.
		assertEquals(0, bob.call(ReqID.load_all_invites_and_users).getTable(0).getRowCount());
		assertEquals(0, bob.call(ReqID.load_usergifts_and_users).getTable(0).getRowCount());

		// A user who ignores Ann refuses her invite and her gift, and both screens stay open.
		bob.call(ReqID.switch_ignore, "user_id_ignore", me);
		((EditText) send.findViewById(R.id.txt_other)).setText("Park");
		send.findViewById(R.id.txt_invite).performClick();
		String ignored = send.getString(R.string.msg_user_ignore);
		TestEnv.waitFor(() -> ignored.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the recorded toasts keeps the next wait from matching the earlier refusal.
		ShadowToast.reset();
		// Selects a gift so the send reaches the server.
		clickItem(grd, 0);
		gift.findViewById(R.id.txt_send).performClick();
		TestEnv.waitFor(() -> ignored.equals(ShadowToast.getTextOfLatestToast()));
		// A refusal leaves both send screens open.
		assertFalse(send.isFinishing() || gift.isFinishing());

		CActUserGifts gifts = start(CActUserGifts.class, new Intent());
		TextView info = (TextView) gifts.findViewById(R.id.txt_info);
		TestEnv.waitFor(() -> info.getVisibility() == View.VISIBLE);
		// No gift reached Ann, so the gifts list shows its empty text.
		assertEquals(gifts.getString(R.string.no_gifts), info.getText().toString());
		CActInvites invites = start(CActInvites.class, new Intent());
		TextView none = (TextView) invites.findViewById(R.id.txt_info);
		TestEnv.waitFor(() -> none.getVisibility() == View.VISIBLE);
		// No invite was stored for Ann, so the invites list shows its empty text too.
		assertEquals(invites.getString(R.string.no_invites), none.getText().toString());
	}
}
