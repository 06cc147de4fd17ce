/*
 * Drives the search form, the users grid and another user's profile screen under Robolectric. The
 * app is logged in as Max, and women registered through their own TestEnv.User sessions are the
 * people he finds. Each test starts TestEnv, logs Max in, creates the women, opens an activity
 * with open, then clicks views and checks adapter contents or the Intent the click started, read
 * back with next. Some tests open a second instance of the same activity to prove that a choice
 * outlived the first screen, through the app preferences or through the server.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Jobs 8-10: search, the users grid and another user's profile with its actions. */
@RunWith(TestEnv.Runner.class)
public class SearchUserTest
{
	/** A woman with a photo (the avatar), registered through a session of her own. */
	private static final class Woman extends TestEnv.User
	{
		/**
		 * Age becomes a birth year taken from the current calendar year, so an age of 30 sends the
		 * current year minus 30. Longitude is fixed at 30.52, so callers set how far apart the
		 * women are by latitude alone.
		 */
		Woman(String nick, int age, int country, String city, double lat, int boobSize) throws Exception
		{
			super("nickname", nick, "email", nick + "@mail.example",
				"pwd", "secret", "sex", ESex.Female.toInt(), "sex_like", ESex.Male.toInt(),
				"year", Calendar.getInstance().get(Calendar.YEAR) - age, "country", country, "city", city, "latitude", lat, "longitude", 30.52,
				"uploaded_photo", jpeg());
			// Registration does not carry boob_size, so a second save_profile call in the woman's
			// own session sets it, sending her nickname again with it.
			call(ReqID.save_profile, "nickname", nick, "boob_size", boobSize);
		}
	}

	/**
	 * A blank 64 by 64 RGB image encoded as JPEG, enough bytes to register or upload as a photo.
	 */
	private static byte[] jpeg() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Returns the id of the new user the app is now logged in as: a man looking for women, which
	 * is why every user the tests create is a woman.
	 */
	private static int maxLogin()
	{
		return TestEnv.loginNew("Max", "max@mail.example", ESex.Male, ESex.Female);
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist before the
	 * test touches them.
	 */
	private static <A extends Activity> A open(Class<A> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * getNextStartedActivity removes the Intent from the shadow's queue. Each click that starts an
	 * activity therefore needs exactly one next call, in click order, or later checks read the
	 * wrong Intent.
	 */
	private static Intent next(Activity a, Class<?> expected)
	{
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Works only for an ImageView whose drawable was built from a resource. The returned resource
	 * id is compared with R.drawable constants to tell selected from plain states.
	 */
	private static int res(View img)
	{
		return shadowOf(((ImageView) img).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits both for the result list to be added and for the loading container to be gone, so the
	 * returned list holds finished results rather than an empty one still loading.
	 */
	private static ListView search(Activity a)
	{
		a.findViewById(R.id.txt_search).performClick();
		TestEnv.waitFor(() -> a.findViewById(R.id.lst) != null
			&& a.findViewById(R.id.cnt_loading).getVisibility() == View.GONE);
		return (ListView) a.findViewById(R.id.lst);
	}

	@Test
	public void searchSavesFilterFindsUsersAndOpensProfile() throws Exception
	{
		TestEnv.start();
		maxLogin();
		Woman ann = new Woman("Ann", 30, 1, "Kyiv", 50.46, 2);
		new Woman("Eva", 30, 1, "Lviv", 50.46, 2);
		new Woman("Kim", 30, 1, "Kyiv", 50.46, 3);

		CActSearch act = open(CActSearch.class, new Intent());
		((EditText) act.findViewById(R.id.txt_city)).setText("Kyiv");
		// Ann and Kim share the city, but Kim has size 3. Eva is in Lviv. The city text plus the
		// size-2 choice should therefore leave only Ann.
		act.findViewById(R.id.cnt_size2).performClick();
		act.findViewById(R.id.btn_online).performClick();
		ListView lst = search(act);
		assertEquals(1, lst.getAdapter().getCount());
		assertEquals("Ann", ((CUserSearch) lst.getAdapter().getItem(0)).getNickname());
		shadowOf(lst).performItemClick(0);
		assertEquals(ann.id, next(act, CActUser.class).getIntExtra("user_id", 0));

		// A new form reads the saved filter back.
		CActSearch again = open(CActSearch.class, new Intent());
		assertEquals("Kyiv", text(again, R.id.txt_city));
		assertEquals(R.drawable.boobs_sel, res(again.findViewById(R.id.cnt_size2).findViewWithTag("img")));
		assertEquals(R.drawable.back_check_sel, res(again.findViewById(R.id.img_online)));
		// The radius was never touched in the first form, so this checks the value the form saved
		// for the untouched control, shown as 10 km.
		assertEquals("10 " + again.getString(R.string.kmetres), text(again, R.id.txt_radius));
	}

	@Test
	public void savedAgesRadiusAndCountryFilterAndNewSearchReusesResults() throws Exception
	{
		TestEnv.start();
		maxLogin();
		new Woman("Ann", 26, 1, "Kyiv", 50.455, 1);
		new Woman("Old", 45, 1, "Kyiv", 50.455, 1);
		new Woman("Far", 26, 1, "Kyiv", 50.60, 1);
		new Woman("Ida", 26, 2, "Kyiv", 50.455, 1);
		CSharedPref pref = TestEnv.app().Pref();
		// The saved preferences are written before the form opens, so it starts from them. The
		// fractions come back as ages 18 - 39 and a radius of 1 km. That excludes Old at 45, Far
		// 0.145 degrees of latitude (about 16 km) north of the others, and Ida, who is in country
		// 2.
		pref.save("SEARCH_SAVED", 1);
		pref.save("SEARCH_AGE1", 0f);
		pref.save("SEARCH_AGE2", 0.5f);
		pref.save("SEARCH_RADIUS", 0.25f);
		pref.save("SEARCH_COUNTRY", 1);

		CActSearch act = open(CActSearch.class, new Intent());
		assertEquals("18 - 39", text(act, R.id.txt_age));
		assertEquals("1 " + act.getString(R.string.kmetres), text(act, R.id.txt_radius));
		assertEquals(1, ((Spinner) act.findViewById(R.id.cbo_country)).getSelectedItemPosition());
		ListView lst = search(act);
		assertEquals(1, lst.getAdapter().getCount());
		assertEquals("Ann", ((CUserSearch) lst.getAdapter().getItem(0)).getNickname());

		((EditText) act.findViewById(R.id.txt_city)).setText("Lviv");
		// The same ListView from the first search is checked again. After the city changes to Lviv
		// it drops to zero rows, so a new search refills the existing list rather than adding
		// another. The wait is on txt_info, because that shows the no-users message.
		act.findViewById(R.id.txt_search).performClick();
		TestEnv.waitFor(() -> act.findViewById(R.id.txt_info).getVisibility() == View.VISIBLE);
		assertEquals(0, lst.getAdapter().getCount());
		assertEquals(act.getString(R.string.no_users_found), text(act, R.id.txt_info));
	}

	@Test
	public void searchByLastCountryOfTheListFindsOnlyItsUsers() throws Exception
	{
		TestEnv.start();
		maxLogin();
		// The last index of the countries array is also the spinner's final entry; Zoe is
		// registered under that index so the spinner's edge is covered.
		int last = TestEnv.app().getResources().getStringArray(R.array.countries).length - 1;
		new Woman("Zoe", 30, last, "Kyiv", 50.46, 2);
		new Woman("Ann", 30, 1, "Kyiv", 50.46, 2);

		CActSearch act = open(CActSearch.class, new Intent());
		((Spinner) act.findViewById(R.id.cbo_country)).setSelection(last);
		ListView lst = search(act);
		assertEquals(1, lst.getAdapter().getCount());
		assertEquals("Zoe", ((CUserSearch) lst.getAdapter().getItem(0)).getNickname());
	}

	@Test
	public void gridShowsUsersOnlineFilterAndOpensProfile() throws Exception
	{
		TestEnv.start();
		maxLogin();
		Woman ann = new Woman("Ann", 30, 1, "Kyiv", 50.46, 2);
		// Eva logs out right after registering, so she exists but is offline. That is what lets
		// the later online-only grid differ from the full one.
		new Woman("Eva", 30, 1, "Kyiv", 50.47, 2).call(ReqID.logout);

		CActGrid grid = open(CActGrid.class, new Intent());
		GridView grd = (GridView) grid.findViewById(R.id.grd);
		TestEnv.waitFor(() -> grd.getAdapter() != null);
		assertEquals(2, grd.getAdapter().getCount());
		assertEquals("Ann", ((CUserGrid) grd.getAdapter().getItem(0)).getNickname());
		// GridView.performItemClick needs the item's view, so one is built from the adapter for
		// position 0.
		grd.performItemClick(grd.getAdapter().getView(0, null, grd), 0, grd.getAdapter().getItemId(0));
		assertEquals(ann.id, next(grid, CActUser.class).getIntExtra("user_id", 0));

		// SHOW_ONLINE is stored before a fresh grid opens, and the new grid reads it and leaves
		// out the logged-out Eva.
		TestEnv.app().Pref().save("SHOW_ONLINE", true);
		GridView online = (GridView) open(CActGrid.class, new Intent()).findViewById(R.id.grd);
		TestEnv.waitFor(() -> online.getAdapter() != null);
		assertEquals(1, online.getAdapter().getCount());
	}

	@Test
	public void profileShowsPhotosAndEachActionWorks() throws Exception
	{
		TestEnv.start();
		int max = maxLogin();
		Woman ann = new Woman("Ann", 30, 1, "Kyiv", 50.46, 2);
		// Ann gets a second photo next to her registration avatar, and the id from its upload
		// reply is marked with the Sex status. The screen should then count two photos and offer
		// the photo ask.
		int sexPhoto = CPhoto.create(ann.call(ReqID.upload_photo, "uploaded_photo", jpeg()).getTable(0)).getID();
		ann.call(ReqID.set_attachment_eight, "id", sexPhoto, "status", EAttachStatus.Sex.toInt());

		Intent intent = new Intent().putExtra("user_id", ann.id);
		CActUser act = open(CActUser.class, intent);
		TestEnv.waitFor(() -> text(act, R.id.lbl_user_nickname).equals("Ann"));
		assertEquals(act.getString(R.string.photos) + " - 2", text(act, R.id.txt_photos));
		assertEquals("1 / 2", text(act, R.id.txt_photo_idx));
		act.findViewById(R.id.page_next).performClick();
		assertEquals("2 / 2", text(act, R.id.txt_photo_idx));
		// After paging to the second photo, clicking the main attachment opens the photo viewer at
		// index 1, the page currently shown.
		act.findViewById(R.id.root_attachment).performClick();
		assertEquals(1, next(act, CActPhotos.class).getIntExtra("photo_sel", 0));

		CHorizontalListView strip = (CHorizontalListView) act.findViewById(R.id.lst_photos);
		assertEquals(2, strip.getChildCount());
		strip.performItemClick(strip.getChildAt(1), 1, strip.getAdapter().getItemId(1));
		Intent photos = next(act, CActPhotos.class);
		assertEquals(2, photos.getIntExtra("photos_count", 0));
		assertEquals(1, photos.getIntExtra("photo_sel", 0));
		// The chosen photo's attachment travels as a string extra, and parsing it back must give
		// the id that was marked as the sex photo.
		assertEquals(sexPhoto, CAttachment.create(photos.getStringExtra("attachment_1")).getID());

		// Favourite, then ignore, which drops the favourite.
		act.findViewById(R.id.cnt_add_to_fav).performClick();
		TestEnv.waitFor(() -> TestEnv.app().UserMng().isFavour(ann.id));
		assertEquals(R.drawable.add_to_favour_sel, res(act.findViewById(R.id.img_add_to_fav)));
		act.findViewById(R.id.cnt_ignore).performClick();
		TestEnv.waitFor(() -> TestEnv.app().UserMng().isIgnore(ann.id));
		assertFalse(TestEnv.app().UserMng().isFavour(ann.id));
		assertEquals(R.drawable.btn_ignore_pressed, res(act.findViewById(R.id.img_ignore)));
		assertEquals(R.drawable.add_to_favour, res(act.findViewById(R.id.img_add_to_fav)));

		// Asks: sex preferences, and the photos since one is a sex photo.
		act.findViewById(R.id.view_ask_sex_pref).performClick();
		// The photos ask container shows only once the sex-preference ask has been clicked.
		assertEquals(View.VISIBLE, act.findViewById(R.id.cnt_askphotos).getVisibility());
		act.findViewById(R.id.cnt_askphotos).performClick();
		assertEquals(act.getString(R.string.asked), text(act, R.id.txt_ask));
		assertEquals(act.getString(R.string.asked), text(act, R.id.txt_askphotos));

		act.findViewById(R.id.cnt_map).performClick();
		next(act, CActShowMap.class);
		// The map screen gets its user through the app field UserShowOnMap rather than an extra,
		// so the field is checked instead.
		assertEquals(ann.id, TestEnv.app().UserShowOnMap.getID());
		act.findViewById(R.id.cnt_inv).performClick();
		assertEquals(ESex.Female.toInt(), next(act, CActSendInvite.class).getIntExtra("user_sex", 0));
		act.findViewById(R.id.cnt_gift).performClick();
		assertEquals(ann.id, next(act, CActSendGift.class).getIntExtra("user_id", 0));
		act.findViewById(R.id.cnt_msg).performClick();
		Intent dialog = next(act, CActDialog.class);
		assertEquals("Ann", dialog.getStringExtra("user_nick"));
		assertEquals(ann.id, dialog.getIntExtra("user_id", 0));

		// Ann has both asks; a new profile screen shows the states the server keeps.
		TestEnv.waitFor(() -> CDataSet.getFirstTable(ann.dataSet(ReqID.load_users_askphotos)).getRowCount() == 1);
		assertEquals(max, CDataSet.getFirstTable(ann.dataSet(ReqID.load_users_asks)).getRow(0).getInt(0));
		// The favour set is reloaded from the server so the second screen reflects what the server
		// stored, not the first screen's local changes.
		TestEnv.app().UserMng().loadFavourSet();
		CActUser again = open(CActUser.class, intent);
		TestEnv.waitFor(() -> text(again, R.id.lbl_user_nickname).equals("Ann"));
		assertEquals(again.getString(R.string.asked), text(again, R.id.txt_ask));
		assertEquals(again.getString(R.string.asked), text(again, R.id.txt_askphotos));
		assertEquals(R.drawable.btn_ignore_pressed, res(again.findViewById(R.id.img_ignore)));
	}
}
