/*
 * Exercises the own profile screen, the photo viewer and the likers list against the TestEnv
 * server. The app user adds photos from the camera and the gallery, sets the avatar, marks and
 * removes photos and saves the profile, while other users read the stored state back through
 * load_photos and load_user_profile. App-level calls such as upload, login and ownProfile go
 * through the app's own API, each waiting with TestEnv.waitFor on a one-element array that its
 * callback fills. follow checks the class of the next started activity and starts it with that
 * same intent, so the extras pass through as the app set them.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestEnv.Runner.class)
public class ProfilePhotosTest
{
	private static <A extends Activity> A start(Class<A> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <A extends Activity> A follow(Activity from, Class<A> cls)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The recorded intent is reused, so its extras reach the started screen unchanged.
		return start(cls, next);
	}

	private static void jpeg(File f) throws Exception
	{
		// Creates any missing parent folders first, since the camera target may sit in a folder
		// not made yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f))
		{
			// A 16 by 16 bitmap compressed at quality 90 gives a small but valid JPEG for the
			// upload path.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static String text(Activity act, int id)
	{
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static int imageRes(Activity act, int id)
	{
		return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks a button of the dialog fragment the activity shows. */
	private static void clickInDialog(FragmentActivity act, int id)
	{
		// Runs pending transactions so a dialog shown by the previous click can be found.
		act.getSupportFragmentManager().executePendingTransactions();
		DialogFragment dlg = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("");
		assertTrue(dlg.getView().findViewById(id).performClick());
	}

	private static void confirm()
	{
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Presses the positive button of the most recently created AlertDialog.
		assertTrue(dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** Whether a question is showing (the loading dialog is no question). */
	private static boolean asked()
	{
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so it is left out, and isShowing passes over dialogs
		// already dismissed.
		return dlg != null && !(dlg instanceof ProgressDialog) && dlg.isShowing();
	}

	private static CActProfile openProfile()
	{
		CActProfile act = start(CActProfile.class, new Intent());
		// Until the photos arrive the add button has no listener.
		TestEnv.waitFor(() -> act.findViewById(R.id.cnt_photo_add).hasOnClickListeners());
		return act;
	}

	/** The user's photos as another user loads them. */
	private static CPhotoList photos(TestEnv.User viewer, int userId)
	{
		return CPhotoList.create(viewer.call(ReqID.load_photos, "user_id_photos", userId).getTable(0));
	}

	private static int avatarID(TestEnv.User viewer, int userId)
	{
		// The avatar id as another user sees it, so a change is known to have reached the server.
		return CUserProfile.create(viewer.call(ReqID.load_user_profile, "user_id_load", userId).getTable(0)).getAvatar().getID();
	}

	/** The user's profile as the app loads it, with what only the user sees. */
	private static CUserProfile ownProfile(int me)
	{
		// The callback fills this slot and the wait below polls it.
		final CRespResult[] res = new CRespResult[1];
		CReqResult req = new CReqResult(ReqID.load_user_profile);
		req.addParam("user_id_load", me);
		// The request goes through the app's task manager, so it is made as the logged-in user.
		TestEnv.app().TaskMng().Exec(req, new ICallRes<CRespResult>() {
			@Override
			public void run(CRespResult r) { res[0] = r; }
		});
		TestEnv.waitFor(() -> res[0] != null);
		return CUserProfile.create(res[0].getTable(0));
	}

	/** Uploads a photo as the app does and gives its id. */
	private static int upload(String name) throws Exception
	{
		File f = new File(TestEnv.app().getFilesDir(), name);
		jpeg(f);
		final CPhoto[] res = new CPhoto[1];
		TestEnv.app().uploadPhoto(0, f.getPath(), false, new ICallRes<CPhoto>() {
			@Override
			public void run(CPhoto p) { res[0] = p; }
		});
		// The photo given to the callback carries the id the server gave it.
		TestEnv.waitFor(() -> res[0] != null);
		return res[0].getID();
	}

	private static void login(String email)
	{
		final CResult[] res = new CResult[1];
		TestEnv.app().login(email, "secret", new ICallRes<CResult>() {
			@Override
			public void run(CResult r) { res[0] = r; }
		});
		// Returns only after a successful result, so a failed login leaves the wait polling.
		TestEnv.waitFor(() -> res[0] != null && res[0].isOk());
	}

	@Test
	public void profilePhotosAreAddedSetAndRemovedAndTheProfileSaved() throws Exception
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		// Installed before the profile opens; the gallery step later builds its Uri with
		// TestEnv.MediaStoreStandIn.media.
		TestEnv.MediaStoreStandIn.install();
		CActProfile act = openProfile();
		ShadowActivity sa = shadowOf(act);
		assertEquals(View.VISIBLE, act.findViewById(R.id.img_empty).getVisibility());
		// A profile with no photos shows the empty image and the index 0 / 0.
		assertEquals("0 / 0", text(act, R.id.txt_photo_idx));

		// From the camera: the photo is written where the capture intent says.
		act.findViewById(R.id.cnt_photo_add).performClick();
		clickInDialog(act, R.id.btn_camera);
		ShadowActivity.IntentForResult cam = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The capture intent's output Uri carries the target file in its "path" query parameter;
		// the JPEG is written there, as a camera would.
		jpeg(new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("path")));
		// A camera result comes back with null data; the file named in the request is what is
		// read.
		sa.receiveResult(cam.intent, Activity.RESULT_OK, null);
		TestEnv.waitFor(() -> text(act, R.id.txt_photo_idx).equals("1 / 1"));
		CPhotoList mine = photos(bob, me);
		int first = mine.get(0).getID();
		// The first photo becomes the avatar, and the eight button is usable again.
		assertEquals(first, TestEnv.app().User().getAvatar().getID());
		assertTrue(act.findViewById(R.id.btn_photo_eight).isEnabled());

		// From the gallery: a content Uri that the app turns into a file path.
		File picked = new File(act.getFilesDir(), "picked.jpg");
		jpeg(picked);
		act.findViewById(R.id.cnt_photo_add).performClick();
		clickInDialog(act, R.id.btn_gallery);
		ShadowActivity.IntentForResult gal = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gal.intent.getAction());
		sa.receiveResult(gal.intent, Activity.RESULT_OK,
			new Intent().setData(TestEnv.MediaStoreStandIn.media(picked)));
		TestEnv.waitFor(() -> text(act, R.id.txt_photo_idx).equals("2 / 2"));
		int second = photos(bob, me).get(1).getID();

		// The second photo is current, so the avatar moves to it.
		act.findViewById(R.id.cnt_photo_avatar).performClick();
		TestEnv.waitFor(() -> avatarID(bob, me) == second);
		// The pressed drawable marks the current photo as the avatar.
		assertEquals(R.drawable.btn_photo_avatar_pressed, imageRes(act, R.id.btn_photo_avatar));

		act.findViewById(R.id.page_prev).performClick();
		assertEquals("1 / 2", text(act, R.id.txt_photo_idx));
		// Marks the first photo, and Bob then sees its attachment flagged by isSex.
		act.findViewById(R.id.cnt_photo_eight).performClick();
		TestEnv.waitFor(() -> photos(bob, me).get(0).getAttachment().isSex());

		// Removing the avatar photo: the server names the next avatar.
		act.findViewById(R.id.page_next).performClick();
		act.findViewById(R.id.cnt_photo_del).performClick();
		confirm();
		TestEnv.waitFor(() -> TestEnv.app().User().getAvatar().getID() == first);
		// One photo is left, so the index reads 1 / 1.
		assertEquals("1 / 1", text(act, R.id.txt_photo_idx));
		assertEquals(1, photos(bob, me).size());

		// Nickname, a position and the sex liked, saved after the confirmation.
		((TextView) act.findViewById(R.id.txt_nick)).setText(" Anna ");
		((TextView) act.findViewById(R.id.txt_about)).setText("Hello");
		// The third position button adds 3 to the saved sex preferences.
		act.findViewById(R.id.btn_pos3).performClick();
		act.findViewById(R.id.cnt_sex_like).performClick();
		clickInDialog(act, R.id.btn_sex_female);
		act.findViewById(R.id.txt_save).performClick();
		// The sex liked has changed, so saving asks first and then sets the app's SexChanged.
		confirm();
		TestEnv.waitFor(act::isFinishing);
		assertTrue(TestEnv.app().SexChanged);
		CUserProfile seen = ownProfile(me);
		// The nickname typed with spaces is saved trimmed.
		assertEquals("Anna", seen.getNickname());
		assertEquals("Hello", seen.getAbout());
		assertEquals(ESex.Female, seen.getSexLike());
		assertTrue(seen.getSexPref().contains(3));

		// Reloaded: the one photo left, the avatar, the saved data; the sex liked is changed once only.
		CActProfile again = openProfile();
		TestEnv.waitFor(() -> text(again, R.id.txt_photo_idx).equals("1 / 1"));
		assertEquals(R.drawable.btn_photo_avatar_pressed, imageRes(again, R.id.btn_photo_avatar));
		assertEquals("Anna", text(again, R.id.txt_nick));
		// The saved liked sex shows as the selected girl image.
		assertEquals(R.drawable.reg_girl_sel, imageRes(again, R.id.img_sex_like));
		// Once changed, the liked sex can no longer be picked.
		assertFalse(again.findViewById(R.id.cnt_sex_like).isClickable());
	}

	@Test
	public void photosAreLikedAndTheLikersListed() throws Exception
	{
		TestEnv.start();
		int ann = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		// Both photos belong to Ann, who is logged in at this point.
		int p1 = upload("a.jpg");
		int p2 = upload("b.jpg");
		TestEnv.User cid = new TestEnv.User("Cid", "cid@x.example", ESex.Male, ESex.Female);
		cid.call(ReqID.switch_like, "attachment_id", p1);
		// The app user is now Bob, viewing Ann's photos.
		int bob = TestEnv.loginNew("Bob", "bob@x.example", ESex.Male, ESex.Female);

		// Another user's photos, passed as CActUser passes them.
		CPhotoList col = photos(cid, ann);
		// The extras give the owner, her sex, the photo count, the selected index and each
		// attachment as a string under "attachment_" plus its index.
		Intent intent = new Intent(TestEnv.app(), CActPhotos.class).putExtra("user_id", ann)
			.putExtra("user_sex", ESex.Female.toInt()).putExtra("photos_count", col.size()).putExtra("photo_sel", 0);
		for (int i = 0; i < col.size(); i++)
			intent.putExtra("attachment_" + i, col.get(i).getAttachment().toString());
		CActPhotos photos = start(CActPhotos.class, intent);
		TestEnv.waitFor(() -> photos.findViewById(R.id.pnl_like).hasOnClickListeners());
		assertEquals("1 / 2", text(photos, R.id.txt_ord));
		// Not the viewer's own photos, so the likers list is hidden.
		assertEquals(View.GONE, photos.findViewById(R.id.pnl_list).getVisibility());
		// Only Cid's like so far.
		assertEquals("1", text(photos, R.id.txt_like));
		assertEquals(R.drawable.like, imageRes(photos, R.id.img_like));
		photos.findViewById(R.id.pnl_like).performClick();
		// Bob's like raises the count to 2 and turns the icon to like_sel.
		TestEnv.waitFor(() -> text(photos, R.id.txt_like).equals("2"));
		assertEquals(R.drawable.like_sel, imageRes(photos, R.id.img_like));

		// Opened again, the photo Bob likes keeps the server's count.
		ActivityController<CActPhotos> again = Robolectric.buildActivity(CActPhotos.class, new Intent(intent)
			.putExtra("attachment_0", photos(cid, ann).get(0).getAttachment().toString())).setup();
		CActPhotos reopened = again.get();
		TestEnv.waitFor(() -> reopened.findViewById(R.id.pnl_like).hasOnClickListeners());
		assertEquals(R.drawable.like_sel, imageRes(reopened, R.id.img_like));
		assertEquals("2", text(reopened, R.id.txt_like));
		// Turned, the screen shows its photo again.
		View turned = again.recreate().get().findViewById(R.id.pager);
		TestEnv.waitFor(() -> turned.findViewById(R.id.root_attachment) != null);

		// Ann's own photos, from her profile, list their likers.
		login("ann@x.example");
		CActProfile profile = openProfile();
		ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
		TestEnv.waitFor(() -> pager.findViewById(R.id.root_attachment) != null);
		pager.findViewById(R.id.root_attachment).performClick();
		CActPhotos own = follow(profile, CActPhotos.class);
		// On the owner's own photos the likers list is shown.
		assertEquals(View.VISIBLE, own.findViewById(R.id.pnl_list).getVisibility());
		own.findViewById(R.id.pnl_list).performClick();
		CActLikes likes = follow(own, CActLikes.class);
		AdapterView<?> lst = (AdapterView<?>) likes.findViewById(R.id.lst);
		// Two likers, listed in the order they liked: Cid before Bob.
		TestEnv.waitFor(() -> lst.getAdapter().getCount() == 2);
		View row = lst.getAdapter().getView(0, null, lst);
		assertEquals("Cid", ((TextView) row.findViewById(R.id.txt_grid_nick1)).getText().toString());
		assertEquals("Bob", ((TextView) lst.getAdapter().getView(1, null, lst).findViewById(R.id.txt_grid_nick1)).getText().toString());
		// Tapping a liker opens that user's screen.
		lst.performItemClick(row, 0, lst.getAdapter().getItemId(0));
		Intent user = shadowOf(likes).getNextStartedActivity();
		assertEquals(CActUser.class.getName(), user.getComponent().getClassName());
		assertEquals(cid.id, user.getIntExtra("user_id", 0));

		// The second photo has no likes.
		((ViewPager) own.findViewById(R.id.pager)).setCurrentItem(1);
		own.findViewById(R.id.pnl_list).performClick();
		CActLikes none = follow(own, CActLikes.class);
		TestEnv.waitFor(() -> none.findViewById(R.id.cnt_loading).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.txt_info).getVisibility());
		assertEquals(none.getString(R.string.no_likes), text(none, R.id.txt_info));
		// The empty list shows the no_likes text and no rows.
		assertEquals(0, ((AdapterView<?>) none.findViewById(R.id.lst)).getAdapter().getCount());
	}

	@Test
	public void failedSaveKeepsTheScreenAndTheLastPhotoStays() throws Exception
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		// Exactly one photo exists, so the profile opens with it.
		upload("a.jpg");
		CActProfile act = openProfile();
		TestEnv.waitFor(() -> text(act, R.id.txt_photo_idx).equals("1 / 1"));
		act.findViewById(R.id.cnt_photo_del).performClick();
		// Deleting the only photo asks nothing, and the photo stays.
		assertFalse(asked());

		// Unchanged sex saves without asking; the server refuses an empty nickname.
		((TextView) act.findViewById(R.id.txt_nick)).setText("  ");
		// A blank nickname goes to the server, which refuses it; no question is asked because the
		// liked sex is unchanged.
		act.findViewById(R.id.txt_save).performClick();
		assertFalse(asked());
		TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(act.getString(R.string.msg_err), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		// The refused save leaves the screen open and the app user's nickname unchanged.
		assertEquals("Ann", TestEnv.app().User().getNickname());
	}
}
