// Stand-in for the app's server, which can't be had here: the requests of ReqID, each doing its work
// on the in-memory Store with the parameters the app sent, and answering in the columns the app's
// parsers read.
package server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import server.StandInServer.Req;
import server.Store.Ask;
import server.Store.Gift;
import server.Store.Invite;
import server.Store.Msg;
import server.Store.Photo;
import server.Store.User;
import server.Store.UserGift;

final class Api {

	private static final long ONLINE_MS = 15 * 60 * 1000;
	/** Requests whose reply is read as a bare data table (CReqDataTable, CReqDataSet). */
	private static final Set<String> DATA_ONLY = new HashSet<String>(Arrays.asList(
			"load_users_on_map", "load_users_grid", "search_users", "load_users_favour", "load_users_ignore",
			"load_dialogs", "load_messages", "load_users_asks", "load_users_askphotos", "load_gifts"));
	private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList(
			"register", "login", "autologin", "logout", "restorepwd", "load_support_status"));

	private final SecureRandom mRandom = new SecureRandom();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Store s = new Store();

	Api() {
		// The app reads dates as wall-clock time in this zone (T.parseDate).
		mDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));
	}

	synchronized void reset() {
		s = new Store();
	}

	synchronized byte[] attachment(String path, int id, char type) {
		Photo p = s.photos.get(id);
		return p != null && p.path.equals(path) ? Store.sized(p, type) : null;
	}

	synchronized byte[] media(String name) {
		return s.media.get(name);
	}

	synchronized String handle(String name, Req q) {
		Integer sessionUser = q.token == null ? null : s.sessions.get(q.token);
		User me = sessionUser == null ? null : s.user(sessionUser);
		if (me != null) {
			me.lastActivity = System.currentTimeMillis();
			me.online = true;
		}
		if (me == null && !PUBLIC.contains(name))
			return (DATA_ONLY.contains(name) ? new Reply().table() : Reply.err("not_logged_in")).toXml();
		return dispatch(name, q, me).toXml();
	}

	private Reply dispatch(String name, Req q, User me) {
		switch (name) {
		case "register": return register(q);
		case "login": return login(q);
		case "autologin": return autologin(q, me);
		case "logout": return logout(q, me);
		case "load_user_profile": return loadUserProfile(q, me);
		case "save_profile": return saveProfile(q, me);
		case "upload_photo": return uploadPhoto(q, me);
		case "upload_attachment": return uploadAttachment(q, me);
		case "set_avatar": return setAvatar(q, me);
		case "set_attachment_eight": return setAttachmentEight(q, me);
		case "load_photos": return loadPhotos(q, me);
		case "remove_photo": return removePhoto(q, me);
		case "update_user_location": return updateLocation(q, me);
		case "activate_user": return activateUser(q, me);
		case "load_users_on_map": return loadUsersOnMap(q, me);
		case "load_users_grid": return loadUsersGrid(q, me);
		case "search_users": return searchUsers(q, me);
		case "switch_fav": return switchFav(q, me);
		case "switch_ignore": return switchIgnore(q, me);
		case "load_favour_set": return Reply.ok().table().row(csv(me.favour), csv(me.ignore));
		case "load_users_favour": return userList(me, me.favour);
		case "load_users_ignore": return userList(me, me.ignore);
		case "switch_like": return switchLike(q, me);
		case "load_likes": return loadLikes(q, me);
		case "load_likes_and_users": return loadLikesAndUsers(q, me);
		case "load_dialogs": return loadDialogs(me);
		case "load_messages": return loadMessages(q, me);
		case "view_messages": return viewMessages(q, me);
		case "send_message": return sendMessage(q, me);
		case "delete_messages": return deleteMessages(q, me);
		case "load_support_status": return supportStatus();
		case "ask_sex_pref": return ask(q, me, Store.ASK_SEX);
		case "ask_photos": return ask(q, me, Store.ASK_PHOTOS);
		case "load_users_asks": return loadAsks(me, Store.ASK_SEX);
		case "load_users_askphotos": return loadAsks(me, Store.ASK_PHOTOS);
		case "answer_to_ask_sex": return answerAsk(q, me, Store.ASK_SEX);
		case "answer_to_askphotos": return answerAsk(q, me, Store.ASK_PHOTOS);
		case "send_invite": return sendInvite(q, me);
		case "answer_to_invite": return answerInvite(q, me);
		case "load_invites_and_users": return loadInvites(me, false);
		case "load_all_invites_and_users": return loadInvites(me, true);
		case "load_gifts": return loadGifts(q);
		case "send_gift": return sendGift(q, me);
		case "load_usergifts_and_users": return loadUserGifts(me);
		case "view_gifts": return viewGifts(me);
		case "load_incoming": return loadIncoming(q, me);
		case "changepwd": return changePwd(q, me);
		case "restorepwd": return restorePwd(q);
		case "delete_profile": return deleteProfile(me);
		case "update_gcm_id":
			me.gcm = q.str("gcm_id");
			return Reply.ok();
		case "rate_app":
			me.rated = true;
			return Reply.ok();
		case "upgrade_app":
			me.upgraded = true;
			return Reply.ok();
		case "upd":
			// Only marks the user active, which every signed-in request does.
			return Reply.ok();
		default:
			return Reply.err("unknown_request");
		}
	}

	// ----------------------------------------------------------------------
	// Account
	// ----------------------------------------------------------------------
	private Reply register(Req q) {
		String nick = q.str("nickname"), city = q.str("city"), email = q.str("email"), pwd = q.str("pwd");
		if (nick.isEmpty())
			return Reply.err("err_empty_nick");
		if (city.isEmpty())
			return Reply.err("err_empty_city");
		if (email.isEmpty())
			return Reply.err("err_empty_email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return Reply.err("err_incorrect_email");
		if (pwd.isEmpty())
			return Reply.err("err_empty_pwd");
		if (s.userByEmail(email) != null)
			return Reply.err("err_user_exist");
		User u = new User();
		u.id = s.nextId("user");
		u.email = email;
		u.pwd = pwd;
		u.nick = nick;
		u.city = city;
		u.country = q.str("country");
		u.sex = q.num("sex");
		u.sexLike = q.num("sex_like");
		u.year = q.num("year");
		u.lat = q.dbl("latitude");
		u.lng = q.dbl("longitude");
		s.users.put(u.id, u);
		byte[] photo = q.files.get("uploaded_photo");
		if (photo != null && photo.length > 0)
			u.avatar = newPhoto(u, photo, true).id;
		startSession(u, q);
		return profile(Reply.ok(), u, u);
	}

	private Reply login(Req q) {
		User u = s.userByEmail(q.str("email"));
		if (u == null || u.id == Store.SUPPORT_ID || !u.pwd.equals(q.str("pwd")))
			return Reply.err("login_incorrect");
		startSession(u, q);
		return profile(Reply.ok(), u, u);
	}

	/** Signs in by the authautologin cookie; an email sent with it must be that user's. */
	private Reply autologin(Req q, User me) {
		if (me == null || (!q.str("email").isEmpty() && !q.str("email").equalsIgnoreCase(me.email)))
			return Reply.err("login_incorrect");
		me.logins++;
		if (!q.str("gcm").isEmpty())
			me.gcm = q.str("gcm");
		q.newToken = q.token;
		return profile(Reply.ok(), me, me);
	}

	private void startSession(User u, Req q) {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		s.sessions.put(token.toString(), u.id);
		q.newToken = token.toString();
		u.logins++;
		u.online = true;
		u.lastActivity = System.currentTimeMillis();
		if (!q.str("gcm").isEmpty())
			u.gcm = q.str("gcm");
	}

	/** Without destroy=1 the token stays good for autologin. */
	private Reply logout(Req q, User me) {
		if (me != null)
			me.online = false;
		if (q.num("destroy") == 1 && q.token != null)
			s.sessions.remove(q.token);
		return Reply.ok();
	}

	private Reply changePwd(Req q, User me) {
		String pwd = q.str("password");
		if (pwd.isEmpty())
			return Reply.err("err_empty_pwd");
		if (!pwd.equals(q.str("password_confirm")))
			return Reply.err("err_pwd_differ");
		me.pwd = pwd;
		// Other sessions of the user end; the one that changed it goes on.
		s.sessions.entrySet().removeIf(e -> e.getValue() == me.id && !e.getKey().equals(q.token));
		return Reply.ok();
	}

	/** A new password, "mailed" to the server's log since no mail can be sent from here. */
	private Reply restorePwd(Req q) {
		User u = s.userByEmail(q.str("email"));
		if (u == null || u.id == Store.SUPPORT_ID)
			return Reply.err("err_email");
		u.pwd = Long.toString(Math.abs(mRandom.nextLong()), 36).substring(0, 8);
		System.out.println("stand-in server: mail to " + u.email + ": your new password is " + u.pwd);
		return Reply.ok();
	}

	private Reply deleteProfile(User me) {
		me.deleted = true;
		me.online = false;
		s.sessions.values().removeIf(id -> id == me.id);
		return Reply.ok();
	}

	// ----------------------------------------------------------------------
	// Profile and photos
	// ----------------------------------------------------------------------
	private Reply loadUserProfile(Req q, User me) {
		User u = s.user(q.num("user_id_load"));
		if (u == null)
			return Reply.err("user_not_found");
		Reply r = profile(Reply.ok(), me, u);
		if (q.num("load_photos") == 1)
			photos(r.table(), u, q.num("moderated") == 1);
		return r;
	}

	private Reply saveProfile(Req q, User me) {
		String nick = q.str("nickname");
		if (nick.isEmpty())
			return Reply.err("err_empty_nick");
		me.nick = nick;
		me.about = q.str("about");
		me.weight = q.num("weight");
		me.height = q.num("height");
		me.boobSize = q.num("boob_size");
		TreeSet<Integer> pref = new TreeSet<Integer>();
		for (String v : q.str("sexpref").split(","))
			if (toInt(v) >= 1 && toInt(v) <= 10)
				pref.add(toInt(v));
		me.sexPref = csv(pref);
		// Each of the two may be changed once.
		int sex = q.num("sex"), sexLike = q.num("sex_like");
		if (sex > 0 && sex != me.sex && !me.changedSex) {
			me.sex = sex;
			me.changedSex = true;
		}
		if (sexLike > 0 && sexLike != me.sexLike && !me.changedSexLike) {
			me.sexLike = sexLike;
			me.changedSexLike = true;
		}
		return profile(Reply.ok(), me, me);
	}

	/** A new media path of the user's: "<id>/<random hex>". */
	private String newPath(User owner) {
		return owner.id + "/" + Long.toHexString(mRandom.nextLong() & 0xffffffffL);
	}

	private Photo newPhoto(User owner, byte[] data, boolean gallery) {
		Photo p = new Photo();
		p.id = s.nextId("photo");
		p.userId = owner.id;
		p.gallery = gallery;
		p.path = newPath(owner);
		p.data = data;
		s.photos.put(p.id, p);
		return p;
	}

	/** A new photo, or with attachment_id one of the user's photos replaced; the first becomes the avatar. */
	private Reply uploadPhoto(Req q, User me) {
		byte[] data = q.files.get("uploaded_photo");
		if (data == null || data.length == 0)
			return Reply.err("err_no_photo");
		Photo p = ownPhoto(q.num("attachment_id"), me);
		if (p == null)
			p = newPhoto(me, data, true);
		else {
			p.data = data;
			p.sizes.clear();
			p.path = newPath(me);
		}
		if (ownPhoto(me.avatar, me) == null)
			me.avatar = p.id;
		return Reply.ok().table().row(p.id, att(p));
	}

	/** A photo for a message; the message of the reply is the attachment. */
	private Reply uploadAttachment(Req q, User me) {
		byte[] data = q.files.get("uploaded_photo");
		if (data == null || data.length == 0)
			return Reply.err("err_no_photo");
		return Reply.result(1, att(newPhoto(me, data, false)));
	}

	private Photo ownPhoto(int id, User me) {
		Photo p = s.photos.get(id);
		return p != null && p.userId == me.id && p.gallery ? p : null;
	}

	private Reply setAvatar(Req q, User me) {
		Photo p = ownPhoto(q.num("photo_id"), me);
		if (p == null)
			return Reply.err("photo_not_found");
		me.avatar = p.id;
		return Reply.result(1, att(p));
	}

	private Reply setAttachmentEight(Req q, User me) {
		Photo p = ownPhoto(q.num("id"), me);
		if (p == null)
			return Reply.err("photo_not_found");
		p.status = q.num("status") == 2 ? 2 : 1;
		return Reply.result(1, att(p));
	}

	private Reply loadPhotos(Req q, User me) {
		User u = s.user(q.num("user_id_photos"));
		if (u == null)
			return Reply.err("user_not_found");
		return photos(Reply.ok().table(), u, u != me);
	}

	/** The message of the reply is the avatar after the removal. */
	private Reply removePhoto(Req q, User me) {
		Photo p = ownPhoto(q.num("photo_id"), me);
		if (p == null)
			return Reply.err("photo_not_found");
		s.photos.remove(p.id);
		if (me.avatar == p.id) {
			me.avatar = 0;
			for (Photo o : s.photos.values())
				if (o.userId == me.id && o.gallery) {
					me.avatar = o.id;
					break;
				}
		}
		return Reply.result(1, avatar(me));
	}

	private Reply photos(Reply r, User u, boolean moderated) {
		for (Photo p : s.photos.values())
			if (p.userId == u.id && p.gallery && (!moderated || p.status > 0))
				r.row(p.id, att(p));
		return r;
	}

	private Reply updateLocation(Req q, User me) {
		double lat = q.dbl("latitude"), lng = q.dbl("longitude");
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180)
			return Reply.err("err_location");
		me.lat = lat;
		me.lng = lng;
		return Reply.ok();
	}

	private Reply activateUser(Req q, User me) {
		int desire = q.num("desire"), lvl = q.num("desire_lvl");
		if (desire < 1 || desire > 3 || lvl < 1 || lvl > 3)
			return Reply.err("err_desire");
		me.desire = desire;
		me.desireLvl = lvl;
		return Reply.ok();
	}

	// ----------------------------------------------------------------------
	// Finding users
	// ----------------------------------------------------------------------
	/** Others of the sex the user looks for, neither ignoring the other. */
	private List<User> others(User me, boolean onlineOnly) {
		List<User> out = new ArrayList<User>();
		for (User u : s.users.values())
			if (!u.deleted && u.id != me.id && u.id != Store.SUPPORT_ID
					&& (me.sexLike == 0 || u.sex == me.sexLike)
					&& !me.ignore.contains(u.id) && !u.ignore.contains(me.id)
					&& (!onlineOnly || online(u)))
				out.add(u);
		out.sort(Comparator.comparingDouble(u -> located(u) ? dist(me, u) : Double.MAX_VALUE));
		return out;
	}

	private Reply loadUsersOnMap(Req q, User me) {
		Reply r = new Reply().table();
		for (User u : others(me, q.num("online") == 1))
			if (located(u))
				r.row(u.id, u.nick, u.lat, u.lng, u.desire, online(u));
		return r;
	}

	private Reply loadUsersGrid(Req q, User me) {
		Reply r = new Reply().table();
		for (User u : others(me, q.num("online") == 1))
			r.row(u.id, u.nick, dist(me, u), avatar(u), online(u), u.desire, u.desireLvl,
					askState(Store.ASK_PHOTOS, me, u));
		return r;
	}

	/** Filters as CUserMng.searchUsers sends them; radius is in km, 0 for any distance. */
	private Reply searchUsers(Req q, User me) {
		Reply r = new Reply().table();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int age1 = q.num("age1"), age2 = q.num("age2"), boob = q.num("boob_size");
		double radius = q.dbl("radius");
		for (User u : others(me, q.num("online") == 1)) {
			if (!q.str("country").isEmpty() && !q.str("country").equals(u.country))
				continue;
			if (!q.str("city").isEmpty() && !q.str("city").equalsIgnoreCase(u.city.trim()))
				continue;
			if ((age1 > 0 && year - u.year < age1) || (age2 > 0 && year - u.year > age2))
				continue;
			if (boob > 0 && u.boobSize != boob)
				continue;
			if (radius > 0 && (!located(me) || !located(u) || dist(me, u) > radius))
				continue;
			searchRow(r, me, u);
		}
		return r;
	}

	/** The favourites or ignores, in CUserSearch columns. */
	private Reply userList(User me, Set<Integer> ids) {
		Reply r = new Reply().table();
		for (int id : new TreeSet<Integer>(ids)) {
			User u = s.user(id);
			if (u != null)
				searchRow(r, me, u);
		}
		return r;
	}

	/** Code 1: now a favourite (and no longer ignored); code 2: no longer a favourite. */
	private Reply switchFav(Req q, User me) {
		return switchIn(me.favour, me.ignore, s.user(q.num("user_id_fav")), me);
	}

	/** Code 1: now ignored (and no longer a favourite); code 2: no longer ignored. */
	private Reply switchIgnore(Req q, User me) {
		return switchIn(me.ignore, me.favour, s.user(q.num("user_id_ignore")), me);
	}

	/** Takes the user out of the list, or puts him in it and out of the other one. */
	private static Reply switchIn(Set<Integer> list, Set<Integer> other, User u, User me) {
		if (u == null || u == me)
			return Reply.err("user_not_found");
		if (list.remove(u.id))
			return Reply.result(2, "removed");
		list.add(u.id);
		other.remove(u.id);
		return Reply.result(1, "added");
	}

	// ----------------------------------------------------------------------
	// Likes
	// ----------------------------------------------------------------------
	/** The code is the attachment id, the message 1 when it is liked after the switch, else 0. */
	private Reply switchLike(Req q, User me) {
		Photo p = s.photos.get(q.num("attachment_id"));
		if (p == null || s.user(p.userId) == null)
			return Reply.err("photo_not_found");
		if (p.userId == me.id)
			return Reply.err("err_own_photo");
		boolean liked = !p.likers.remove(me.id);
		if (liked)
			p.likers.add(me.id);
		return Reply.result(p.id, liked ? "1" : "0");
	}

	/** The message lists the ids of every photo that the caller likes, whoever user_id is. */
	private Reply loadLikes(Req q, User me) {
		if (s.user(q.num("user_id")) == null)
			return Reply.err("user_not_found");
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Photo p : s.photos.values())
			if (p.likers.contains(me.id))
				ids.add(p.id);
		return Reply.result(1, csv(ids));
	}

	/** The message lists the likers' ids; the table holds them as CUser rows. */
	private Reply loadLikesAndUsers(Req q, User me) {
		Photo p = s.photos.get(q.num("attachment_id"));
		if (p == null)
			return Reply.err("photo_not_found");
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (int id : p.likers)
			if (s.user(id) != null)
				ids.add(id);
		Reply r = Reply.result(1, csv(ids)).table();
		for (int id : ids)
			userRow(r, me, s.user(id));
		return r;
	}

	// ----------------------------------------------------------------------
	// Messages
	// ----------------------------------------------------------------------
	/** The other user of a message the caller still has, else 0. */
	private int partner(Msg m, User me) {
		if (m.from == me.id && !m.deletedByFrom)
			return m.to;
		if (m.to == me.id && !m.deletedByTo)
			return m.from;
		return 0;
	}

	private Reply loadDialogs(User me) {
		Map<Integer, List<Msg>> dialogs = new LinkedHashMap<Integer, List<Msg>>();
		for (int i = s.msgs.size() - 1; i >= 0; i--) {
			Msg m = s.msgs.get(i);
			int other = partner(m, me);
			if (other > 0 && s.user(other) != null)
				dialogs.computeIfAbsent(other, k -> new ArrayList<Msg>()).add(m);
		}
		Reply r = new Reply().table();
		for (Map.Entry<Integer, List<Msg>> d : dialogs.entrySet()) {
			User u = s.user(d.getKey());
			Msg last = d.getValue().get(0);
			boolean unread = false;
			for (Msg m : d.getValue())
				unread |= m.to == me.id && m.unread;
			r.row(u.id, u.nick, avatar(u), askState(Store.ASK_PHOTOS, me, u), online(u), last.text,
					att(s.photos.get(last.attachment)), last.audio, date(last.date), d.getValue().size(), unread);
		}
		return r;
	}

	/** The dialog with user_id_dlg, oldest first; with new=1 only the unread ones sent to the caller. */
	private Reply loadMessages(Req q, User me) {
		int other = q.num("user_id_dlg");
		boolean onlyNew = q.num("new") == 1;
		Reply r = new Reply().table();
		for (Msg m : s.msgs)
			if (other > 0 && partner(m, me) == other && (!onlyNew || (m.to == me.id && m.unread)))
				msgRow(r, me, m);
		return r;
	}

	private Reply viewMessages(Req q, User me) {
		Set<Integer> ids = ids(q.str("messages_id_str"));
		for (Msg m : s.msgs)
			if (m.to == me.id && ids.contains(m.id))
				m.unread = false;
		return Reply.ok();
	}

	private Reply sendMessage(Req q, User me) {
		User to = s.user(q.num("user_id_2"));
		if (to == null || to == me)
			return Reply.err("user_not_found");
		if (to.ignore.contains(me.id))
			return Reply.err("user_ignore");
		Photo p = s.photos.get(q.num("attachment_id"));
		Msg m = new Msg();
		m.from = me.id;
		m.to = to.id;
		m.text = q.str("text");
		m.attachment = p != null && p.userId == me.id ? p.id : 0;
		// A voice message from another client: kept like a photo, its column "id|0|path" (CAudio).
		byte[] voice = q.files.get("audio");
		if (voice != null && voice.length > 0) {
			String path = newPath(me);
			s.media.put("audios/" + path + ".3gp", voice);
			m.audio = s.nextId("audio") + "|0|" + path;
		}
		if (m.text.isEmpty() && m.attachment == 0 && m.audio.isEmpty())
			return Reply.err("err_empty_message");
		m.id = s.nextId("msg");
		s.msgs.add(m);
		return msgRow(Reply.ok().table(), me, m);
	}

	/** Removes the messages from the caller's side of the dialog only. */
	private Reply deleteMessages(Req q, User me) {
		Set<Integer> ids = ids(q.str("messages_id_str"));
		for (Msg m : s.msgs)
			if (ids.contains(m.id)) {
				if (m.from == me.id)
					m.deletedByFrom = true;
				if (m.to == me.id) {
					m.deletedByTo = true;
					m.unread = false;
				}
			}
		return Reply.ok();
	}

	/** Code 1 when the support user (id 1) is online, 2 when not. */
	private Reply supportStatus() {
		return online(s.user(Store.SUPPORT_ID)) ? Reply.result(1, "online") : Reply.result(2, "offline");
	}

	// ----------------------------------------------------------------------
	// Asks, invites and gifts
	// ----------------------------------------------------------------------
	private Reply ask(Req q, User me, int kind) {
		User u = s.user(q.num("user_id_ask"));
		if (u == null || u == me)
			return Reply.err("user_not_found");
		if (u.ignore.contains(me.id))
			return Reply.err("user_ignore");
		if (s.ask(kind, me.id, u.id) == 0) {
			Ask a = new Ask();
			a.kind = kind;
			a.from = me.id;
			a.to = u.id;
			s.asks.add(a);
		}
		return Reply.ok();
	}

	/** The users still waiting for the caller's answer, in CUserAsk columns. */
	private Reply loadAsks(User me, int kind) {
		Reply r = new Reply().table();
		for (Ask a : s.asks)
			if (a.kind == kind && a.to == me.id && a.state == Store.ASKING && s.user(a.from) != null)
				userRow(r, me, s.user(a.from));
		return r;
	}

	/** state 2 opens, 3 closes; all=1 answers every user still asking. */
	private Reply answerAsk(Req q, User me, int kind) {
		int from = q.num("user_id_answer");
		int state = q.num("state") == Store.OPENED ? Store.OPENED : Store.CLOSED;
		boolean all = q.num("all") == 1;
		for (Ask a : s.asks)
			if (a.kind == kind && a.to == me.id && a.state == Store.ASKING && (all || a.from == from))
				a.state = state;
		return Reply.ok();
	}

	private Reply sendInvite(Req q, User me) {
		User to = s.user(q.num("user_id_to"));
		if (to == null || to == me)
			return Reply.err("user_not_found");
		if (to.ignore.contains(me.id))
			return Reply.err("user_ignore");
		Invite inv = new Invite();
		inv.from = me.id;
		inv.to = to.id;
		inv.place = q.num("place");
		inv.placeOther = inv.place == 0 ? q.str("place_other") : "";
		if (inv.place == 0 && inv.placeOther.isEmpty())
			return Reply.err("err_empty_place");
		inv.message = q.str("message");
		inv.id = s.nextId("invite");
		s.invites.add(inv);
		return Reply.ok();
	}

	/** Answers the invites still open from user_id_answer to the caller: state 2 accepts, 3 declines. */
	private Reply answerInvite(Req q, User me) {
		int from = q.num("user_id_answer");
		int state = q.num("state") == Store.OPENED ? Store.OPENED : Store.CLOSED;
		for (Invite inv : s.invites)
			if (inv.from == from && inv.to == me.id && inv.state == Store.ASKING) {
				inv.state = state;
				inv.date = System.currentTimeMillis();
			}
		return Reply.ok();
	}

	/** The open invites to the caller, or with all every invite from or to the caller, newest first; then their users. */
	private Reply loadInvites(User me, boolean all) {
		Reply r = Reply.ok().table();
		Set<Integer> users = new LinkedHashSet<Integer>();
		for (int i = s.invites.size() - 1; i >= 0; i--) {
			Invite inv = s.invites.get(i);
			boolean mine = all ? inv.from == me.id || inv.to == me.id : inv.to == me.id && inv.state == Store.ASKING;
			int other = inv.from == me.id ? inv.to : inv.from;
			if (mine && s.user(other) != null) {
				r.row(inv.id, inv.from, inv.place, inv.placeOther, inv.message, inv.to, inv.state, date(inv.date));
				users.add(other);
			}
		}
		r.table();
		for (int id : users)
			userRow(r, me, s.user(id));
		return r;
	}

	/** Gifts for anyone (category 0) and those for the recipient's sex. */
	private Reply loadGifts(Req q) {
		int sex = q.num("user_sex_to");
		Reply r = new Reply().table();
		for (Gift g : s.gifts.values())
			if (g.category == 0 || sex == 0 || g.category == sex)
				r.row(g.id, g.category, g.file);
		return r;
	}

	private Reply sendGift(Req q, User me) {
		User to = s.user(q.num("user_id_to"));
		if (to == null || to == me)
			return Reply.err("user_not_found");
		if (to.ignore.contains(me.id))
			return Reply.err("user_ignore");
		Gift g = s.gifts.get(q.num("gift_id"));
		if (g == null)
			return Reply.err("gift_not_found");
		UserGift ug = new UserGift();
		ug.id = s.nextId("usergift");
		ug.giftId = g.id;
		ug.from = me.id;
		ug.to = to.id;
		ug.message = q.str("message");
		s.userGifts.add(ug);
		return Reply.ok();
	}

	/** Gifts received, newest first, then their senders. */
	private Reply loadUserGifts(User me) {
		Reply r = Reply.ok().table();
		Set<Integer> users = new LinkedHashSet<Integer>();
		for (int i = s.userGifts.size() - 1; i >= 0; i--) {
			UserGift ug = s.userGifts.get(i);
			if (ug.to == me.id && s.user(ug.from) != null) {
				r.row(ug.id, ug.giftId, ug.from, date(ug.date), s.gifts.get(ug.giftId).file, ug.message);
				users.add(ug.from);
			}
		}
		r.table();
		for (int id : users)
			userRow(r, me, s.user(id));
		return r;
	}

	private Reply viewGifts(User me) {
		for (UserGift ug : s.userGifts)
			if (ug.to == me.id)
				ug.unread = false;
		return Reply.ok();
	}

	/**
	 * Counts of unread messages, open invites, sex asks, unread gifts and photo asks; then the
	 * newest unread message above last_user_msg_id, if any.
	 */
	private Reply loadIncoming(Req q, User me) {
		int msgs = 0, invites = 0, askSex = 0, gifts = 0, askPhotos = 0;
		Msg last = null;
		for (Msg m : s.msgs)
			if (m.to == me.id && m.unread && !m.deletedByTo && s.user(m.from) != null) {
				msgs++;
				if (m.id > q.num("last_user_msg_id") && (last == null || m.id > last.id))
					last = m;
			}
		for (Invite inv : s.invites)
			if (inv.to == me.id && inv.state == Store.ASKING && s.user(inv.from) != null)
				invites++;
		for (Ask a : s.asks)
			if (a.to == me.id && a.state == Store.ASKING && s.user(a.from) != null) {
				if (a.kind == Store.ASK_SEX)
					askSex++;
				else
					askPhotos++;
			}
		for (UserGift ug : s.userGifts)
			if (ug.to == me.id && ug.unread && s.user(ug.from) != null)
				gifts++;
		Reply r = Reply.ok().table().row(msgs, invites, askSex, gifts, askPhotos).table();
		if (last != null) {
			User from = s.user(last.from);
			r.row(last.id, from.id, from.nick, avatar(from), askState(Store.ASK_PHOTOS, me, from), last.text);
		}
		return r;
	}

	// ----------------------------------------------------------------------
	// Rows
	// ----------------------------------------------------------------------
	/** CUserProfile columns, as the viewer may see them. */
	private Reply profile(Reply r, User viewer, User u) {
		return r.table().row(u.id, u.nick, u.sex, u.sexLike, u.year, u.height, u.weight, u.boobSize,
				askState(Store.ASK_SEX, viewer, u), askState(Store.ASK_PHOTOS, viewer, u), sexPref(viewer, u),
				u.country, u.city, u.lat, u.lng, u.desire, u.desireLvl, avatar(u), online(u),
				date(u.lastActivity), u.changedSex, u.changedSexLike, u.about, dist(viewer, u), u.logins,
				u.rated, u.upgraded);
	}

	/** CUserSearch columns. */
	private void searchRow(Reply r, User viewer, User u) {
		r.row(u.id, u.nick, dist(viewer, u), avatar(u), online(u), u.year, u.height, u.weight,
				askState(Store.ASK_SEX, viewer, u), sexPref(viewer, u), askState(Store.ASK_PHOTOS, viewer, u));
	}

	/** CUserAsk columns, whose first four are CUser's. */
	private void userRow(Reply r, User viewer, User u) {
		r.row(u.id, u.nick, avatar(u), askState(Store.ASK_PHOTOS, viewer, u), u.year, u.city);
	}

	/** CMsg columns; new only for an unread message to the viewer. */
	private Reply msgRow(Reply r, User viewer, Msg m) {
		return r.row(m.id, m.text, att(s.photos.get(m.attachment)), m.audio, date(m.date), m.from, m.to,
				m.to == viewer.id && m.unread);
	}

	/** CAttachment.toString's form: id|status|server|path|likes (server 0 is app-server.example). */
	private static String att(Photo p) {
		return p == null ? "" : p.id + "|" + p.status + "|0|" + p.path + "|" + p.likers.size();
	}

	private String avatar(User u) {
		return att(s.photos.get(u.avatar));
	}

	/** What the viewer has asked of the user; the user's own things are open to the user. */
	private int askState(int kind, User viewer, User u) {
		return viewer.id == u.id ? Store.OPENED : s.ask(kind, viewer.id, u.id);
	}

	private String sexPref(User viewer, User u) {
		return askState(Store.ASK_SEX, viewer, u) == Store.OPENED ? u.sexPref : "";
	}

	private static boolean online(User u) {
		return u != null && u.online && System.currentTimeMillis() - u.lastActivity < ONLINE_MS;
	}

	private static boolean located(User u) {
		return Math.abs(u.lat) > 0.00001 || Math.abs(u.lng) > 0.00001;
	}

	/** Great-circle distance in km, 0 when either has no location. */
	private static double dist(User a, User b) {
		if (a == b || !located(a) || !located(b))
			return 0;
		double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(h)) * 1000) / 1000.0;
	}

	private String date(long millis) {
		return mDateFormat.format(new Date(millis));
	}

	/** Ids in ascending order, comma separated. */
	private static String csv(Collection<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : new TreeSet<Integer>(ids))
			sb.append(sb.length() > 0 ? "," : "").append(id);
		return sb.toString();
	}

	private static Set<Integer> ids(String csv) {
		Set<Integer> out = new HashSet<Integer>();
		for (String v : csv.split(","))
			if (toInt(v) > 0)
				out.add(toInt(v));
		return out;
	}

	private static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
