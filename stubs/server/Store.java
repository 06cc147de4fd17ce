// Stand-in for the app's server, which can't be had here: the in-memory users and everything they
// write, which later requests read back.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Store {

	static final int SUPPORT_ID = 1;
	static final int ASK_SEX = 0, ASK_PHOTOS = 1;
	/** EAskState and EInviteState codes. */
	static final int ASKING = 1, OPENED = 2, CLOSED = 3;

	static final class User {
		int id;
		String email = "", pwd = "", nick = "", sexPref = "", country = "", city = "", about = "", gcm = "";
		int sex, sexLike, year, height, weight, boobSize, desire, desireLvl, avatar, logins;
		double lat, lng;
		boolean online, changedSex, changedSexLike, rated, upgraded, deleted;
		long registered = System.currentTimeMillis(), lastActivity = registered;
		final Set<Integer> favour = new HashSet<Integer>(), ignore = new HashSet<Integer>();
	}

	/** A photo of the profile (gallery) or one attached to a message; its id is also its attachment id. */
	static final class Photo {
		int id, userId, status = 1;
		boolean gallery;
		String path;
		byte[] data;
		final Map<Character, byte[]> sizes = new HashMap<Character, byte[]>();
		final Set<Integer> likers = new HashSet<Integer>();
	}

	static final class Msg {
		int id, from, to, attachment;
		String text, audio = "";
		long date = System.currentTimeMillis();
		boolean unread = true, deletedByFrom, deletedByTo;
	}

	static final class Invite {
		int id, from, to, place, state = ASKING;
		String placeOther, message;
		long date = System.currentTimeMillis();
	}

	static final class Ask {
		int kind, from, to, state = ASKING;
	}

	static final class Gift {
		int id, category;
		String file;
	}

	static final class UserGift {
		int id, giftId, from, to;
		String message;
		long date = System.currentTimeMillis();
		boolean unread = true;
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Invite> invites = new ArrayList<Invite>();
	final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();
	final List<UserGift> userGifts = new ArrayList<UserGift>();
	final List<Ask> asks = new ArrayList<Ask>();
	/** Files under media/ other than attachments, such as "gifts/gift35.png" and "audios/<path>.3gp". */
	final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final Map<String, Integer> mLastIds = new HashMap<String, Integer>();

	Store() {
		User support = new User();
		support.id = nextId("user");
		support.email = "support@service.example";
		support.pwd = Long.toHexString(new java.security.SecureRandom().nextLong());
		support.nick = "Support";
		support.online = false;
		users.put(support.id, support);

		// Ids that the app also has drawables for (CGiftImages). Category 0 suits anyone, 1 men
		// and 2 women, as load_gifts filters by the recipient's sex.
		int[][] list = { { 35, 0 }, { 36, 0 }, { 37, 1 }, { 38, 2 }, { 39, 0 } };
		Color[] colors = { Color.RED, Color.ORANGE, Color.BLUE, Color.PINK, Color.GREEN };
		for (int i = 0; i < list.length; i++) {
			Gift g = new Gift();
			g.id = list[i][0];
			g.category = list[i][1];
			g.file = "gift" + g.id + ".png";
			gifts.put(g.id, g);
			byte[] png = giftImage(colors[i]);
			if (png != null)
				media.put("gifts/" + g.file, png);
		}
	}

	int nextId(String kind) {
		Integer last = mLastIds.get(kind);
		int id = last == null ? 1 : last + 1;
		mLastIds.put(kind, id);
		return id;
	}

	/** Null for unknown or deleted users. */
	User user(int id) {
		User u = users.get(id);
		return u == null || u.deleted ? null : u;
	}

	User userByEmail(String email) {
		for (User u : users.values())
			if (!u.deleted && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	/** The state of the ask of one kind from one user to another, 0 if there is none. */
	int ask(int kind, int from, int to) {
		for (Ask a : asks)
			if (a.kind == kind && a.from == from && a.to == to)
				return a.state;
		return 0;
	}

	/**
	 * The image of one size the app asks for: o original, w work, m middle, s small, p preview.
	 * Images ImageIO cannot read are served as they were sent.
	 */
	static byte[] sized(Photo p, char type) {
		int max;
		switch (type) {
		case 'w': max = 800; break;
		case 'm': max = 480; break;
		case 's': max = 200; break;
		case 'p': max = 100; break;
		default: return p.data;
		}
		byte[] out = p.sizes.get(type);
		if (out == null) {
			out = p.data;
			try {
				BufferedImage src = ImageIO.read(new ByteArrayInputStream(p.data));
				if (src != null && Math.max(src.getWidth(), src.getHeight()) > max) {
					double k = (double) max / Math.max(src.getWidth(), src.getHeight());
					int w = Math.max(1, (int) Math.round(src.getWidth() * k));
					int h = Math.max(1, (int) Math.round(src.getHeight() * k));
					BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = dst.createGraphics();
					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g.drawImage(src, 0, 0, w, h, null);
					g.dispose();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (ImageIO.write(dst, "jpg", bos))
						out = bos.toByteArray();
				}
			} catch (Exception | LinkageError ex) {
				System.err.println("stand-in server: cannot resize photo " + p.id + ": " + ex);
			}
			p.sizes.put(type, out);
		}
		return out;
	}

	private static byte[] giftImage(Color color) {
		try {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(color);
			g.fillOval(8, 8, 80, 80);
			g.setColor(Color.WHITE);
			g.fillRect(44, 8, 8, 80);
			g.fillRect(8, 44, 80, 8);
			g.dispose();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bos);
			return bos.toByteArray();
		} catch (Exception | LinkageError ex) {
			System.err.println("stand-in server: cannot draw a gift image: " + ex);
			return null;
		}
	}
}
