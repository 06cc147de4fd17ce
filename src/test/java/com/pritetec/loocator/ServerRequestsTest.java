/*
 * Sends each server request group through the app's own request classes and parses every reply
 * with the app's own parsers, with no activity involved. exec fills a request from alternating
 * name and value arguments, runs onPreExecute with the app and then exec on its task manager, and
 * returns the parsed reply; post, get and table wrap it for result and table replies. register and
 * login clear the cookie store first, so the app's single session moves to that user. setUp resets
 * the server before every test, and most tests then build Ann and Bob with couple.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Each request group sent through the app's own request classes to the server stand-in, and the
 * reply read by the app's own parsers. The app holds one session at a time, so acting as another
 * user means logging in again.
 */
@RunWith(TestEnv.Runner.class)
public class ServerRequestsTest
{
	/**
	 * The Robolectric application; its HTTP client and cookie store carry the session across every
	 * request within a test.
	 */
	private CApp app;

	@Before
	public void setUp()
	{
		// Starts the server if needed and clears its data, so each test registers its users from
		// nothing.
		StandInServer.ensureRunning();
		StandInServer.reset();
		app = (CApp) RuntimeEnvironment.getApplication();
	}

	// ----------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------
	private Object exec(CReq req, boolean get, Object... params)
	{
		if (get)
			req.setRequestType(ERequestType.GET);
		for (int i = 0; i < params.length; i += 2)
			req.addParam((String) params[i], params[i + 1]);
		// onPreExecute gets the app before exec, matching the usual order, and the reply is
		// returned on the calling thread for immediate asserts.
		req.onPreExecute(app);
		return req.exec(app.TaskMng());
	}

	private CRespResult post(ReqID id, Object... params)
	{
		return (CRespResult) exec(new CReqResult(id), false, params);
	}

	private CRespResult get(ReqID id, Object... params)
	{
		return (CRespResult) exec(new CReqResult(id), true, params);
	}

	private CDataTable table(ReqID id, boolean get, Object... params)
	{
		return (CDataTable) exec(new CReqDataTable(id), get, params);
	}

	private static void ok(CRespResult r)
	{
		// The failure message carries the reply's code and message, so a rejected request shows
		// the server's reason.
		assertTrue(r.getCode() + " " + r.getMessage(), r.isOk());
	}

	/** Registers a user in Kyiv (password "secret"); the app's session becomes that user's. */
	private CUserProfile register(String nick, String email, ESex sex, ESex like, double lat, double lng, byte[] photo)
	{
		app.getHttpClient();
		// Dropping the cookies ends the previous user's session, so the register that follows
		// opens a new one for this user.
		app.getCookieStore().clear();
		CReqResult req = new CReqResult(ReqID.register);
		// A null photo registers the user without an avatar, as couple does for Bob.
		if (photo != null)
			req.addParam("uploaded_photo", new ByteArrayBody(photo, "image"));
		CRespResult r = (CRespResult) exec(req, false, "sex", sex.toInt(), "sex_like", like.toInt(),
			"year", 1994, "nickname", nick, "country", 11, "city", "Kyiv", "email", email, "pwd", "secret",
			"appver", 1, "sdkver", 35, "lang", "en", "latitude", lat, "longitude", lng);
		ok(r);
		return CUserProfile.create(r.getTable(0));
	}

	/** Logs the app in as another user, as CApp.login sends it. */
	private CUserProfile login(String email, String pwd)
	{
		app.getHttpClient();
		app.getCookieStore().clear();
		// An empty gcm is sent as the app would send it. Any rejected login returns null, which
		// lets tests assertNull a wrong or changed password.
		CRespResult r = post(ReqID.login, "email", email, "pwd", pwd, "appver", 1, "sdkver", 35, "lang", "en", "gcm", "");
		return r.isOk() ? CUserProfile.create(r.getTable(0)) : null;
	}

	private static byte[] jpeg(int w, int h) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Asserts HTTP 200 with the URL as the failure message, then returns the body bytes.
	 */
	private byte[] fetch(String url) throws Exception
	{
		HttpResponse resp = app.getHttpClient().execute(new HttpGet(url));
		assertEquals(url, 200, resp.getStatusLine().getStatusCode());
		return EntityUtils.toByteArray(resp.getEntity());
	}

	/** A woman at the centre of Kyiv, with a photo, and a man who looks for women 1.6 km from her. */
	private int[] couple() throws Exception
	{
		int ann = register("Ann", "ann@mail.example", ESex.Female, ESex.Male, 50.4501, 30.5234, jpeg(640, 480)).getID();
		int bob = register("Bob", "bob@mail.example", ESex.Male, ESex.Female, 50.4600, 30.5400, null).getID();
		return new int[] { ann, bob };
	}

	// ----------------------------------------------------------------------
	// Tests
	// ----------------------------------------------------------------------
	@Test
	public void settings()
	{
		CXml xml = (CXml) exec(new CReqXml(ReqID.load_settings), true);
		assertNotNull(xml);
		// Counts the five expected element names; one left out or repeated moves the count off 5.
		int found = 0;
		for (CElement e : xml.Root().Elements())
		{
			if (e.is("apkver"))
				assertEquals(1, e.getValueInt());
			if (e.is("ps1"))
				assertEquals("app-server.example", e.getValue());
			if (e.is("apkver") || e.is("ps1") || e.is("updsettings") || e.is("incomingmin") || e.is("showupgrade"))
				found++;
		}
		assertEquals(5, found);
	}

	@Test
	public void registerLoginAutologinLogout()
	{
		// Validation replies come before any account exists: an empty city, then an email without
		// @.
		CRespResult r = post(ReqID.register, "nickname", "Ann", "city", "", "email", "ann@mail.example", "pwd", "secret");
		assertEquals("err_empty_city", r.getMessage());
		r = post(ReqID.register, "nickname", "Ann", "city", "Kyiv", "email", "ann.mail", "pwd", "secret");
		assertEquals("err_incorrect_email", r.getMessage());

		CUserProfile ann = register("Ann", "ann@mail.example", ESex.Female, ESex.Male, 50.45, 30.52, null);
		assertEquals("Ann", ann.getNickname());
		assertEquals(ESex.Female, ann.getSex());
		assertTrue(ann.isLocationExist());
		assertTrue(ann.isOnline());
		String token = null;
		for (Cookie c : app.getCookieStore().getCookies())
			if (c.getName().equals("authautologin"))
				token = c.getValue();
		assertNotNull(token);
		// The email differs from Ann's only in case and is still refused, so the server compares
		// emails without regard to case.
		assertEquals("err_user_exist", post(ReqID.register, "nickname", "A", "city", "Kyiv",
			"email", "ANN@mail.example", "pwd", "x").getMessage());

		// With the cookies cleared the authautologin token is gone, so autologin by email alone
		// fails. A login with the right password restores it, and logins reaches 2: registration
		// plus this login.
		app.getCookieStore().clear();
		r = post(ReqID.autologin, "email", "ann@mail.example");
		assertEquals("login_incorrect", r.getMessage());
		assertNull(login("ann@mail.example", "wrong"));
		assertEquals("login_incorrect", post(ReqID.login, "email", "ann@mail.example", "pwd", "wrong").getMessage());
		CUserProfile again = login("ann@mail.example", "secret");
		assertEquals(ann.getID(), again.getID());
		assertEquals(2, again.getLogins());

		r = post(ReqID.autologin, "email", "ann@mail.example", "appver", 1);
		ok(r);
		assertEquals(ann.getID(), CUserProfile.create(r.getTable(0)).getID());
		// The cookie belongs to Ann, so autologin naming Bob's email is refused.
		assertEquals("login_incorrect", post(ReqID.autologin, "email", "bob@mail.example").getMessage());

		// destroy 1 ends the session: autologin and any request needing a login fail afterwards.
		exec(new CReq(ReqID.logout), false, "destroy", 1);
		assertEquals("login_incorrect", post(ReqID.autologin, "email", "ann@mail.example").getMessage());
		assertFalse(post(ReqID.load_favour_set).isOk());
	}

	@Test
	public void profileAndPhotos() throws Exception
	{
		CUserProfile ann = register("Ann", "ann@mail.example", ESex.Female, ESex.Male, 50.45, 30.52, jpeg(1000, 800));
		CAttachment avatar = ann.getAvatar();
		assertTrue(avatar.isCorrect());
		BufferedImage small = ImageIO.read(new ByteArrayInputStream(fetch(avatar.getFullPath(app, EAttachType.SMALL))));
		// The 1000 by 800 upload gives a SMALL copy whose longer side is 200 while ORIG keeps the
		// width of 1000.
		assertEquals(200, Math.max(small.getWidth(), small.getHeight()));
		assertEquals(1000, ImageIO.read(new ByteArrayInputStream(fetch(avatar.getFullPath(app, EAttachType.ORIG)))).getWidth());

		CReqResult up = new CReqResult(ReqID.upload_photo);
		// attachment_id 0 adds a new photo instead of replacing an attachment.
		up.addParam("attachment_id", 0);
		up.addParam("uploaded_photo", new ByteArrayBody(jpeg(300, 300), "image"));
		CRespResult r = (CRespResult) exec(up, false);
		ok(r);
		CPhoto photo = CPhoto.create(r.getTable(0));
		assertTrue(photo.getID() > 0 && photo.getAttachment().isCorrect());
		fetch(photo.getAttachment().getFullPath(app, EAttachType.PREV));

		CPhotoList photos = CPhotoList.create(get(ReqID.load_photos, "user_id_photos", ann.getID()).getTable(0));
		assertEquals(2, photos.size());
		ok(post(ReqID.set_avatar, "photo_id", photo.getID()));
		ok(post(ReqID.set_attachment_eight, "id", photo.getAttachment().getID(), "status", EAttachStatus.Sex.toInt()));
		CUserProfile me = CUserProfile.create(get(ReqID.load_user_profile, "user_id_load", ann.getID()).getTable(0));
		assertEquals(photo.getID(), me.getAvatar().getID());
		assertTrue(me.getAvatar().isSex());

		r = post(ReqID.remove_photo, "photo_id", photo.getID());
		ok(r);
		// Removing the photo that is the avatar replies with the attachment that becomes the
		// avatar again, the one from registration.
		assertEquals(avatar.getID(), CAttachment.create(r.getMessage()).getID());

		// sexpref "3,1" comes back as "1,3", so the server sorts it. The about text with < and &
		// comes back unchanged. sex_like changes from Male to Female, which isChangedSexLike
		// reports.
		r = post(ReqID.save_profile, "weight", 55, "height", 170, "boob_size", 2, "sexpref", "3,1",
			"sex", ESex.Female.toInt(), "sex_like", ESex.Female.toInt(), "nickname", "Anna", "about", "Hi <there> & all");
		ok(r);
		me = CUserProfile.create(r.getTable(0));
		assertEquals("Anna", me.getNickname());
		assertEquals("Hi <there> & all", me.getAbout());
		assertEquals(ESex.Female, me.getSexLike());
		assertTrue(me.isChangedSexLike());
		assertEquals("1,3", me.getSexPref().toString());

		// Another user sees the profile with its photos, but not the closed preferences.
		register("Bob", "bob@mail.example", ESex.Male, ESex.Female, 50.46, 30.54, null);
		// Bob is now logged in. Ann's id goes as a long, and the profile still loads with its
		// photos in table 1.
		r = get(ReqID.load_user_profile, "user_id_load", (long) ann.getID(), "load_photos", 1, "moderated", 1);
		ok(r);
		CUserProfile seen = CUserProfile.create(r.getTable(0));
		assertEquals(55, seen.getWeight());
		// Bob sees Ann's weight but an empty sex preference list, since she has not opened it to
		// him.
		assertEquals(0, seen.getSexPref().size());
		// Ann at 50.45, 30.52 and Bob at 50.46, 30.54 are about 1.1 km apart by latitude and 1.4
		// km by longitude, roughly 1.8 km.
		assertTrue(seen.getDistance() > 1000 && seen.getDistance() < 3000);
		// One photo remains after the removal above, the registration avatar.
		assertEquals(1, CPhotoList.create(r.getTable(1)).size());
		assertEquals("user_not_found", get(ReqID.load_user_profile, "user_id_load", 999).getMessage());
	}

	@Test
	public void mapSearchAndGrid() throws Exception
	{
		int[] ids = couple();
		// Bob moves to about 0.5 km north and 0.5 km east of Ann, roughly 0.7 km, which the grid
		// distance check below brackets between 300 and 1000.
		ok(post(ReqID.update_user_location, "latitude", 50.4550, "longitude", 30.5300));
		CDataTable dt = table(ReqID.load_users_on_map, true, "online", 1);
		assertEquals(1, dt.getRowCount());
		CUserOnMap onMap = CUserOnMap.create(dt.getRow(0));
		assertEquals(ids[0], onMap.getID());
		assertEquals(50.4501, onMap.getPoint().latitude, 1e-6);

		CUserGridList grid = CUserGridList.create(table(ReqID.load_users_grid, false, "online", 0));
		assertEquals(1, grid.size());
		assertTrue(grid.get(0).getAvatar().isCorrect());
		assertTrue(grid.get(0).getDistance() > 300 && grid.get(0).getDistance() < 1000);

		CDataSet ds = (CDataSet) exec(new CReqDataSet(ReqID.search_users), false, "radius", 5.0, "online", 0,
			"age1", 20, "age2", 40, "city", "kyiv", "country", 11);
		CUserSearchList found = CUserSearchList.create(ds.getTable(0));
		assertEquals(1, found.size());
		assertEquals("Ann", found.get(0).getNickname());
		// A 0.3 km radius is shorter than the 0.7 km to Ann, so nobody is found.
		ds = (CDataSet) exec(new CReqDataSet(ReqID.search_users), false, "radius", 0.3, "online", 0);
		assertEquals(0, CUserSearchList.create(ds.getTable(0)).size());
		// An age range of 18 to 20 excludes Ann, born in 1994.
		ds = (CDataSet) exec(new CReqDataSet(ReqID.search_users), false, "radius", 0.0, "age1", 18, "age2", 20, "online", 0);
		assertEquals(0, CUserSearchList.create(ds.getTable(0)).size());

		// Ann looks for men: she finds Bob, who is not on a map of women.
		login("ann@mail.example", "secret");
		grid = CUserGridList.create(table(ReqID.load_users_grid, false, "online", 0));
		assertEquals(ids[1], grid.get(0).getID());
	}

	@Test
	public void favouritesIgnoresLikes() throws Exception
	{
		int[] ids = couple();
		CRespResult r = post(ReqID.switch_fav, "user_id_fav", ids[0]);
		// switch_fav toggles, and code 1 marks the user as added. The reply of load_favour_set
		// goes straight into the user manager, as the app does on load.
		assertEquals(1, r.getCode());
		CUserMng mng = app.UserMng();
		mng.onFavourSetLoaded(get(ReqID.load_favour_set));
		assertTrue(mng.isFavour(ids[0]));
		assertEquals(ids[0], CUserSearchList.create(table(ReqID.load_users_favour, true)).get(0).getID());

		// Ignoring replaces the favourite and hides Ann from Bob's map. A second switch_ignore
		// returns 2, which removes the ignore and brings her back on the map.
		assertEquals(1, post(ReqID.switch_ignore, "user_id_ignore", ids[0]).getCode());
		mng.onFavourSetLoaded(get(ReqID.load_favour_set));
		assertFalse(mng.isFavour(ids[0]));
		assertTrue(mng.isIgnore(ids[0]));
		assertEquals(1, CUserSearchList.create(table(ReqID.load_users_ignore, true)).size());
		assertEquals(0, table(ReqID.load_users_on_map, true, "online", 0).getRowCount());
		assertEquals(2, post(ReqID.switch_ignore, "user_id_ignore", ids[0]).getCode());
		assertEquals(0, CUserSearchList.create(table(ReqID.load_users_ignore, true)).size());
		assertEquals(1, table(ReqID.load_users_on_map, true, "online", 0).getRowCount());

		CAttachment photo = CUserProfile.create(get(ReqID.load_user_profile, "user_id_load", ids[0]).getTable(0)).getAvatar();
		r = post(ReqID.switch_like, "attachment_id", photo.getID());
		// switch_like replies with the attachment id as code and "1" for liked, while a second
		// call replies "0" and clears Bob's like. load_likes_and_users lists the liker ids in the
		// message and their users in table 0, keyed by id.
		assertEquals(photo.getID(), r.getCode());
		assertEquals("1", r.getMessage());
		assertTrue(CIntSet.create(get(ReqID.load_likes, "user_id", ids[0]).getMessage()).contains(photo.getID()));
		r = get(ReqID.load_likes_and_users, "attachment_id", photo.getID());
		assertEquals(ids[1], (int) CIntList.create(r.getMessage()).get(0));
		assertEquals("Bob", CUserArray.create(r.getTable(0)).get(ids[1]).getNickname());
		CPhotoList photos = CPhotoList.create(get(ReqID.load_photos, "user_id_photos", ids[0]).getTable(0));
		assertEquals(1, photos.get(0).getAttachment().getLikes());
		assertEquals("0", post(ReqID.switch_like, "attachment_id", photo.getID()).getMessage());
		assertTrue(CIntSet.create(get(ReqID.load_likes, "user_id", ids[0]).getMessage()).isEmpty());
	}

	@Test
	public void messagesDialogsIncoming() throws Exception
	{
		int[] ids = couple();
		CRespResult r = post(ReqID.send_message, "user_id_2", ids[0], "text", "Hello, Ann", "attachment_id", 0);
		ok(r);
		CMsg first = CMsg.create(r.getTable(0).getRow(0));
		assertEquals("Hello, Ann", first.getText());
		// A message is not new for its own sender.
		assertFalse(first.isNew());

		CReqResult up = new CReqResult(ReqID.upload_attachment);
		up.addParam("uploaded_photo", new ByteArrayBody(jpeg(200, 100), "image"));
		r = (CRespResult) exec(up, false);
		ok(r);
		// upload_attachment returns the attachment in the message text, so a message with empty
		// text can carry just the attachment.
		CAttachment attach = CAttachment.create(r.getMessage());
		ok(post(ReqID.send_message, "user_id_2", ids[0], "text", "", "attachment_id", attach.getID()));
		assertEquals("user_not_found", post(ReqID.send_message, "user_id_2", 999, "text", "x", "attachment_id", 0).getMessage());
		ok(post(ReqID.send_message, "user_id_2", 1, "text", "Help", "attachment_id", 0));
		// After Bob writes to user 1, load_support_status answers 2.
		assertEquals(2, get(ReqID.load_support_status).getCode());

		login("ann@mail.example", "secret");
		CIncoming inc = CIncoming.create(get(ReqID.load_incoming, "last_user_msg_id", 0));
		assertTrue(inc.isCorrect());
		// Ann has the two messages addressed to her; the one to user 1 is not counted. Asking
		// again from the newest message id returns no message.
		assertEquals(2, inc.getMessageCount());
		assertEquals(ids[1], inc.getMsg().getUserID());
		assertTrue(inc.getUserMsgID() > first.getID());
		assertNull(CIncoming.create(get(ReqID.load_incoming, "last_user_msg_id", inc.getUserMsgID())).getMsg());

		CDialogList dialogs = CDialogList.create(table(ReqID.load_dialogs, true));
		assertEquals(1, dialogs.size());
		assertEquals(ids[1], dialogs.get(0).getUserID());
		assertEquals(2, dialogs.get(0).getCount());
		assertTrue(dialogs.get(0).isNew());
		assertEquals(attach.getID(), dialogs.get(0).getAttachmentID());

		CMsgList msgs = CMsgList.create(table(ReqID.load_messages, true, "user_id_dlg", ids[1]));
		assertEquals(2, msgs.size());
		assertTrue(msgs.get(0).isNew() && msgs.get(1).isNew());
		assertEquals(ids[1], msgs.get(1).getUserID1());
		fetch(msgs.get(1).getAttachment().getFullPath(app, EAttachType.PREV));
		// view_messages takes a comma-joined id list and marks those messages read, clearing the
		// incoming count and the new-only list.
		exec(new CReq(ReqID.view_messages), false, "messages_id_str", msgs.get(0).getID() + "," + msgs.get(1).getID());
		assertEquals(0, CIncoming.create(get(ReqID.load_incoming, "last_user_msg_id", 0)).getMessageCount());
		assertEquals(0, table(ReqID.load_messages, true, "user_id_dlg", ids[1], "new", 1).getRowCount());

		ok(post(ReqID.send_message, "user_id_2", ids[1], "text", "Hi Bob", "attachment_id", 0));
		exec(new CReq(ReqID.delete_messages), false, "messages_id_str", Integer.toString(msgs.get(0).getID()));
		// Ann's reply makes three messages, and deleting one leaves two on her side. Bob still
		// reads three, so deletion affects only the deleting user.
		assertEquals(2, CMsgList.create(table(ReqID.load_messages, true, "user_id_dlg", ids[1])).size());

		post(ReqID.switch_ignore, "user_id_ignore", ids[1]);
		login("bob@mail.example", "secret");
		assertEquals(3, CMsgList.create(table(ReqID.load_messages, true, "user_id_dlg", ids[0])).size());
		// Ann ignored Bob, so his message to her is refused with user_ignore. His two dialogs are
		// with Ann and with user 1.
		assertEquals("user_ignore", post(ReqID.send_message, "user_id_2", ids[0], "text", "?", "attachment_id", 0).getMessage());
		assertEquals(2, CDialogList.create(table(ReqID.load_dialogs, true)).size());
	}

	@Test
	public void invitesAsksGifts() throws Exception
	{
		int[] ids = couple();
		ok(post(ReqID.send_invite, "user_id_to", ids[0], "place", 0, "place_other", "Park", "message", "Walk?"));
		exec(new CReq(ReqID.ask_sex_pref), false, "user_id_ask", ids[0]);
		exec(new CReq(ReqID.ask_photos), false, "user_id_ask", ids[0]);
		CGiftList gifts = CGiftList.create(table(ReqID.load_gifts, true, "user_sex_to", ESex.Female.toInt()));
		assertFalse(gifts.isEmpty());
		for (CGift g : gifts)
			assertTrue(g.getCategoryID() != ESex.Male.toInt());
		assertTrue(fetch(gifts.get(0).getFullPath()).length > 0);
		ok(post(ReqID.send_gift, "user_id_to", ids[0], "gift_id", gifts.get(0).getID(), "message", "For you"));
		assertEquals("user_not_found", post(ReqID.send_gift, "user_id_to", 999, "gift_id", gifts.get(0).getID(), "message", "").getMessage());

		login("ann@mail.example", "secret");
		// Ann sets her sex preferences before answering, so Bob can check later that answering
		// opened exactly these.
		post(ReqID.save_profile, "sexpref", "2,5", "nickname", "Ann", "about", "");
		CIncoming inc = CIncoming.create(get(ReqID.load_incoming, "last_user_msg_id", 0));
		assertEquals(1, inc.getInviteCount());
		assertEquals(1, inc.getAskSexCount());
		assertEquals(1, inc.getAskPhotos());
		assertEquals(1, inc.getGiftCount());

		CRespResult r = post(ReqID.load_invites_and_users);
		CInviteList invites = CInviteList.create(r.getTable(0));
		assertEquals(1, invites.size());
		assertEquals("Park", invites.get(0).getPlaceOther());
		assertEquals(EInviteState.Inviting, invites.get(0).getInviteState());
		assertEquals("Bob", CUserAskArray.create(r.getTable(1)).get(ids[1]).getNickname());
		// Answering Accepted changes the invite's state and sets its answer date, both read back
		// through the all-invites request.
		exec(new CReq(ReqID.answer_to_invite), false, "user_id_answer", ids[1], "state", EInviteState.Accepted.toInt());
		r = post(ReqID.load_all_invites_and_users);
		assertEquals(EInviteState.Accepted, CInviteList.create(r.getTable(0)).get(0).getInviteState());
		assertNotNull(CInviteList.create(r.getTable(0)).get(0).getDateAnswer());
		assertNotNull(CUserArray.create(r.getTable(1)).get(ids[1]));

		CUserAskList asks = CUserAskList.create(table(ReqID.load_users_asks, false));
		assertEquals(ids[1], asks.get(0).getID());
		exec(new CReq(ReqID.answer_to_ask_sex), false, "user_id_answer", ids[1], "state", 2, "all", 0);
		assertEquals(1, CUserAskList.create(table(ReqID.load_users_askphotos, false)).size());
		// Answers to the photo ask here use user 0 together with all 1 rather than naming Bob.
		exec(new CReq(ReqID.answer_to_askphotos), false, "user_id_answer", 0, "state", 2, "all", 1);

		r = get(ReqID.load_usergifts_and_users);
		CUserGiftList received = CUserGiftList.create(r.getTable(0));
		assertEquals("For you", received.get(0).getMessage());
		assertEquals(ids[1], received.get(0).getUserID());
		assertNotNull(CUserArray.create(r.getTable(1)).get(ids[1]));
		// view_gifts clears the gift count, and the answers above cleared the other counts, so all
		// four add up to 0.
		exec(new CReq(ReqID.view_gifts), false);
		inc = CIncoming.create(get(ReqID.load_incoming, "last_user_msg_id", 0));
		assertEquals(0, inc.getInviteCount() + inc.getAskSexCount() + inc.getAskPhotos() + inc.getGiftCount());

		login("bob@mail.example", "secret");
		CUserProfile ann = CUserProfile.create(get(ReqID.load_user_profile, "user_id_load", ids[0]).getTable(0));
		// After Ann answered both asks, Bob sees her sex preferences and sex photos opened, with
		// the preferences she saved.
		assertTrue(ann.isSexPrefOpened());
		assertTrue(ann.isSexPhotosOpened());
		assertEquals("2,5", ann.getSexPref().toString());
	}

	@Test
	public void passwordChangeRestoreDelete() throws Exception
	{
		int[] ids = couple();
		// activate_user, update_gcm_id and rate_app run in Bob's session, and his own profile
		// shows desire 2, level 3 and the app rated.
		exec(new CReq(ReqID.activate_user), false, "desire", 2, "desire_lvl", 3);
		ok(post(ReqID.update_gcm_id, "gcm_id", "gcm-1"));
		exec(new CReq(ReqID.rate_app), false);
		CUserProfile bob = CUserProfile.create(get(ReqID.load_user_profile, "user_id_load", ids[1]).getTable(0));
		assertEquals(2, bob.getDesire());
		assertEquals(3, bob.getDesireLvl());
		assertTrue(bob.isAppRated());

		assertEquals("err_pwd_differ", post(ReqID.changepwd, "password", "new1", "password_confirm", "new2").getMessage());
		ok(post(ReqID.changepwd, "password", "new1", "password_confirm", "new1"));
		assertNull(login("bob@mail.example", "secret"));
		assertNotNull(login("bob@mail.example", "new1"));

		assertEquals("err_email", post(ReqID.restorepwd, "email", "nobody@mail.example").getMessage());
		// restorepwd for a known email changes the password again, so new1 stops working as well.
		ok(post(ReqID.restorepwd, "email", "bob@mail.example"));
		assertNull(login("bob@mail.example", "new1"));

		login("ann@mail.example", "secret");
		ok(post(ReqID.delete_profile));
		// After delete_profile the session no longer works and Ann cannot log in. A new user then
		// gets user_not_found for her id, and his map of women is empty.
		assertFalse(post(ReqID.load_favour_set).isOk());
		assertNull(login("ann@mail.example", "secret"));
		register("Bob2", "bob2@mail.example", ESex.Male, ESex.Female, 50.45, 30.52, null);
		assertEquals("user_not_found", get(ReqID.load_user_profile, "user_id_load", ids[0]).getMessage());
		assertEquals(0, table(ReqID.load_users_on_map, true, "online", 0).getRowCount());
	}
}
