/*
 * Robolectric tests of the dialog screens: the dialogs list, one dialog's messages, photo and
 * voice attachments, and the support chat. A second user's own calls set up server state, then the
 * tests drive CActDialogs, CActDialog, CActPhotos and CActUser by clicks. They check rows by text
 * and by the resource ids their drawables came from, and count started AsyncTasks to prove when
 * nothing was sent. The helpers wait for lists and loading indicators before reading views.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(TestEnv.Runner.class)
public class DialogsTest
{
	private static int unread(TestEnv.User u)
	{
		// The first cell of the first row of load_incoming is read as that user's unread message
		// count.
		return u.call(ReqID.load_incoming).getTable(0).getRow(0).getInt(0);
	}

	private static View row(ListView lst, int pos)
	{
		// Rows appear only after the adapter loads, so this waits until the list has made enough
		// children; pos is a child index, not an adapter position.
		TestEnv.waitFor(() -> lst.getChildCount() > pos);
		return lst.getChildAt(pos);
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int bg(View v)
	{
		// Drawables are compared by the resource id Robolectric's shadow records for them, because
		// a new drawable object is made each time one is inflated.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int src(View v, int id)
	{
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the dialog with the user as CActUser does, and waits for the messages to load. */
	private static CActDialog openDialog(int userId)
	{
		Intent intent = new Intent(TestEnv.app(), CActDialog.class).putExtra("user_id", userId);
		CActDialog act = Robolectric.buildActivity(CActDialog.class, intent).setup().get();
		TestEnv.waitFor(() -> act.findViewById(R.id.prg_loading).getVisibility() == View.GONE);
		return act;
	}

	private static int count(Activity act)
	{
		return ((ListView) act.findViewById(R.id.lst)).getAdapter().getCount();
	}

	/** Types the text into the message field and taps send; gives the field. */
	private static EditText send(Activity act, String text)
	{
		// The message field is looked up through the send button's parent, so it is the field in
		// the same container as the button.
		EditText txt = ((View) act.findViewById(R.id.txt_send).getParent()).findViewById(R.id.txt_msg);
		txt.setText(text);
		act.findViewById(R.id.txt_send).performClick();
		return txt;
	}

	/** Answers the question the screen asked with yes. */
	private static void yes()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted before the test checks
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Counts the requests the app starts: each goes out as an AsyncTask. */
	private static AtomicInteger countTasks()
	{
		AtomicInteger n = new AtomicInteger();
		// Each task is still run, on AsyncTask's serial executor, after it is counted; only tasks
		// started after this call are counted.
		ShadowPausedAsyncTask.overrideExecutor(r -> { n.incrementAndGet(); AsyncTask.SERIAL_EXECUTOR.execute(r); });
		return n;
	}

	/** A real small JPEG file, as the camera or the gallery leaves it. */
	private static File jpeg(File f) throws Exception
	{
		f.getParentFile().mkdirs();
		// A 24 by 16 image; the gallery test reads the width 24 back from the drawable CActPhotos
		// shows.
		BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xff0000);
		// ImageIO.write returns false when no JPEG writer fits, and the assert turns that into a
		// failure.
		assertTrue(ImageIO.write(img, "jpg", f));
		return f;
	}

	/** Taps the attach button and picks camera or gallery in CDlgTakePhoto; gives the started intent. */
	private static Intent pickPhoto(CActDialog act, int button)
	{
		TestEnv.MediaStoreStandIn.install();
		act.findViewById(R.id.cnt_attach).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog that the attach tap showed is found under the empty tag and cast to
		// DialogFragment so its buttons can be reached.
		DialogFragment dlg = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("");
		dlg.getView().findViewById(button).performClick();
		// The chosen source starts an activity for a result; the test returns that intent so it
		// can answer it with receiveResult.
		return shadowOf(act).getNextStartedActivityForResult().intent;
	}

	@Test
	public void dialogsListOpensDialogThatLoadsAndMarksViewed()
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		// The second user's session sends two messages straight to the server, so the list shows
		// one dialog with two unread messages and the latest text.
		bob.call(ReqID.send_message, "user_id_2", me, "text", "Hi Ann", "attachment_id", 0);
		bob.call(ReqID.send_message, "user_id_2", me, "text", "Are you there?", "attachment_id", 0);

		ActivityController<CActDialogs> list = Robolectric.buildActivity(CActDialogs.class).setup();
		ListView lst = list.get().findViewById(R.id.lst);
		View r = row(lst, 0);
		assertEquals("Bob", text(r, R.id.txt_grid_nick));
		assertEquals("Are you there?", text(r, R.id.txt_msg));
		// The count label begins with the number of messages, 2 here, and then a space.
		assertTrue(text(r, R.id.txt_count).startsWith("2 "));
		assertEquals(R.drawable.back_list_item_dialog_new, bg(r));

		lst.performItemClick(r, 0, lst.getItemIdAtPosition(0));
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(bob.id, intent.getIntExtra("user_id", 0));
		// The list is paused first so that its resume later reloads it, as it does when the user
		// comes back from a dialog.
		list.pause();
		CActDialog dlg = Robolectric.buildActivity(CActDialog.class, intent).setup().get();
		ListView msgs = dlg.findViewById(R.id.lst);
		View m = row(msgs, 1);
		assertEquals("Are you there?", text(m, R.id.txt_msg));
		assertEquals("Bob", ((TextView) dlg.findViewById(R.id.txt_nick2)).getText().toString());
		// Row 1 is the second message from the other user, and its quote image follows that
		// sender's sex.
		assertEquals(R.drawable.img_quote2_boy, src(m, R.id.img_quote));

		// Viewing marks them read, and the list, resumed, reloads without the unread mark.
		list.resume();
		// row and bg are both called on every check, because the reload can replace the row views.
		TestEnv.waitFor(() -> bg(row(lst, 0)) == R.drawable.back_list_item_dialog);

		dlg.findViewById(R.id.img2).performClick();
		intent = shadowOf(dlg).getNextStartedActivity();
		assertEquals(CActUser.class.getName(), intent.getComponent().getClassName());
		assertEquals(bob.id, intent.getIntExtra("user_id", 0));
		// parent_dialog tells the user screen it was opened from a dialog.
		assertTrue(intent.getBooleanExtra("parent_dialog", false));
		CActUser user = Robolectric.buildActivity(CActUser.class, intent).setup().get();
		TestEnv.waitFor(() -> "Bob".equals(((TextView) user.findViewById(R.id.lbl_user_nickname)).getText().toString()));
	}

	@Test
	public void sendsTextAndDeletesMessages()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		bob.call(ReqID.send_message, "user_id_2", TestEnv.app().UserID(), "text", "Hi", "attachment_id", 0);
		CActDialog act = openDialog(bob.id);
		ListView lst = act.findViewById(R.id.lst);
		// Leading and trailing spaces are trimmed before sending, so the row shows the bare text.
		send(act, " Hello Bob ");
		View mine = row(lst, 1);
		assertEquals("Hello Bob", text(mine, R.id.txt_msg));
		assertEquals(R.drawable.img_quote1_girl, src(mine, R.id.img_quote));
		// The sent message is row 1, after the received one, and it raises the other user's unread
		// count to 1.
		assertEquals(1, unread(bob));

		// Neither text nor a photo: nothing goes out.
		AtomicInteger tasks = countTasks();
		// A blank text trims to empty: the field is cleared and, as the counter shows, no request
		// starts.
		assertEquals("", send(act, "   ").getText().toString());
		assertEquals(0, tasks.get());

		// Deleting row 0, the received message, leaves only the sent one; delete-all then asks a
		// question that yes answers.
		row(lst, 0).findViewById(R.id.img_delete).performClick();
		assertEquals(1, count(act));
		act.findViewById(R.id.txt_delete_all).performClick();
		yes();
		assertEquals(0, count(act));
		// Two requests were started in all, one for the single delete and one for delete-all.
		assertEquals(2, tasks.get());
		// Reopening the dialog reloads it from the server, which shows the deletes reached the
		// server and not just the adapter.
		assertEquals(0, count(openDialog(bob.id)));
	}

	@Test
	public void cameraPhotoIsUploadedAndCanBeRemoved() throws Exception
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		CActDialog act = openDialog(bob.id);

		Intent camera = pickPhoto(act, R.id.btn_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data, so the JPEG is written to that file in external
		// storage before the result is delivered.
		jpeg(new File(Environment.getExternalStorageDirectory(), "Pic.jpg"));
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		View attach = act.findViewById(R.id.img_attach);
		TestEnv.waitFor(() -> attach.getVisibility() == View.VISIBLE);

		// A second tap asks to remove the photo; then a send with no text sends nothing.
		act.findViewById(R.id.cnt_attach).performClick();
		// The second attach tap asks whether to remove the photo, and yes removes it: the preview
		// hides and the select icon shows again.
		yes();
		assertEquals(View.GONE, attach.getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.img_attach_select).getVisibility());
		AtomicInteger tasks = countTasks();
		send(act, "");
		assertEquals(0, tasks.get());
	}

	@Test
	public void incomingMessageRefreshesDialogAndList()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		CActDialogs list = Robolectric.buildActivity(CActDialogs.class).setup().get();
		// The list's info text becomes visible once the empty list has loaded.
		TestEnv.waitFor(() -> list.findViewById(R.id.txt_info).getVisibility() == View.VISIBLE);
		CActDialog act = openDialog(bob.id);
		assertEquals(0, count(act));

		bob.call(ReqID.send_message, "user_id_2", TestEnv.app().UserID(), "text", "Ping", "attachment_id", 0);
		// Running a start command of CService is what makes the app pick up the new message here;
		// both open screens must then show it.
		Robolectric.buildService(CService.class).create().startCommand(0, 1);
		TestEnv.waitFor(() -> count(act) == 1 && count(list) == 1);
		assertEquals("Ping", text(row(act.findViewById(R.id.lst), 0), R.id.txt_msg));
		// The open dialog holds back the message's notification.
		assertEquals(0, TestEnv.app().Pref().loadInt("PUSH_MSG"));
	}

	@Test
	public void voiceMessageFromAnotherClientPlaysAndStopsOnTap() throws Exception
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		// The message has empty text and these bytes as its audio, so it is voice only.
		byte[] voice = { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' };
		bob.call(ReqID.send_message, "user_id_2", TestEnv.app().UserID(), "text", "", "audio", voice);
		// Every source reports a 60000 ms duration, so the shadow player can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(src -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The create listener keeps the shadow of the player the app makes, so its state and
		// source can be checked.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);

		CActDialog act = openDialog(bob.id);
		ListView lst = act.findViewById(R.id.lst);
		assertEquals(R.drawable.audio_play, src(row(lst, 0), R.id.img));
		row(lst, 0).findViewById(R.id.img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(R.drawable.audio_stop, src(row(lst, 0), R.id.img));
		// The player's source is the voice message as the server serves it.
		String url = ((CMsg) lst.getAdapter().getItem(0)).getAudio().getFullPath(TestEnv.app());
		assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
		// Opening the URL must give back exactly the bytes that were sent.
		try (InputStream in = new URL(url).openStream())
		{
			assertArrayEquals(voice, in.readAllBytes());
		}

		row(lst, 0).findViewById(R.id.img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
		assertEquals(R.drawable.audio_play, src(row(lst, 0), R.id.img));
	}

	@Test
	public void photoLikedEarlierOpensFromDialogAsLiked() throws Exception
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		byte[] jpg = Files.readAllBytes(jpeg(new File(TestEnv.app().getCacheDir(), "bob.jpg")).toPath());
		// The other user uploads the JPEG bytes; the upload's message is parsed as a CAttachment,
		// and its id is attached to the message.
		int photo = CAttachment.create(bob.call(ReqID.upload_attachment, "uploaded_photo", jpg).getMessage()).getID();
		bob.call(ReqID.send_message, "user_id_2", TestEnv.app().UserID(), "text", "Me", "attachment_id", photo);
		// The app user likes the photo before the dialog opens, so CActPhotos must take the liked
		// state from the server.
		assertTrue(TestEnv.appCall(ReqID.switch_like, "attachment_id", photo).isOk());

		CActDialog act = openDialog(bob.id);
		row(act.findViewById(R.id.lst), 0).findViewById(R.id.img).performClick();
		CActPhotos photos = Robolectric.buildActivity(CActPhotos.class, shadowOf(act).getNextStartedActivity()).setup().get();
		// The like panel gets its click listener only once loading is done, so the icon is checked
		// after that.
		TestEnv.waitFor(() -> photos.findViewById(R.id.pnl_like).hasOnClickListeners());
		assertEquals(R.drawable.like_sel, src(photos.getWindow().getDecorView(), R.id.img_like));
	}

	@Test
	public void galleryPhotoIsSentAndOpensInPhotos() throws Exception
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		CActDialog act = openDialog(bob.id);

		Intent pick = pickPhoto(act, R.id.btn_gallery);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = TestEnv.MediaStoreStandIn.media(jpeg(new File(TestEnv.app().getCacheDir(), "DCIM/p1.jpg")));
		// The result's data carries a content Uri for the JPEG file, the way a gallery pick
		// returns one.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		TestEnv.waitFor(() -> act.findViewById(R.id.img_attach).getVisibility() == View.VISIBLE);
		// A send with empty text still goes out because a photo is attached.
		send(act, "");
		ImageView img = row(act.findViewById(R.id.lst), 0).findViewById(R.id.img);
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(1, unread(bob));

		img.performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(CActPhotos.class.getName(), intent.getComponent().getClassName());
		// The photo screen opens with the sender's id, here the app user's own, one photo, index 0
		// selected, and the attachment as text under attachment_0 that CAttachment must parse.
		assertEquals(me, intent.getIntExtra("user_id", 0));
		assertEquals(1, intent.getIntExtra("photos_count", 0));
		assertEquals(0, intent.getIntExtra("photo_sel", -1));
		assertTrue(CAttachment.create(intent.getStringExtra("attachment_0")).isCorrect());

		// CActPhotos shows it through CFrgAttachment, loaded from the server.
		CActPhotos photos = Robolectric.buildActivity(CActPhotos.class, intent).setup().get();
		// The progress view may not exist until the fragment is attached, so the null check comes
		// first.
		TestEnv.waitFor(() -> photos.findViewById(R.id.prg) != null && photos.findViewById(R.id.prg).getVisibility() == View.GONE);
		Drawable shown = ((ImageView) photos.findViewById(R.id.root_attachment).findViewById(R.id.img)).getDrawable();
		// Width 24 matches the JPEG written earlier, so the shown image is the uploaded one,
		// loaded back.
		assertEquals(24, shown.getIntrinsicWidth());
	}

	@Test
	public void sendToUserWhoIgnoresShowsWhy()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		// The other user ignores the app user before anything is sent.
		bob.call(ReqID.switch_ignore, "user_id_ignore", TestEnv.app().UserID());
		CActDialog act = openDialog(bob.id);
		send(act, "Hello");
		TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(TestEnv.app().getString(R.string.msg_user_ignore), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(act));
		// The refused message neither appears in the dialog nor raises the other user's unread
		// count.
		assertEquals(0, unread(bob));
	}

	@Test
	public void supportChatOpensFromSettings()
	{
		TestEnv.start();
		TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		CActSettings settings = Robolectric.buildActivity(CActSettings.class).setup().get();
		settings.findViewById(R.id.btn_support).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// User id 1 is the support chat that the settings button opens.
		assertEquals(1, intent.getIntExtra("user_id", 0));

		CActDialog act = Robolectric.buildActivity(CActDialog.class, intent).setup().get();
		TestEnv.waitFor(() -> act.findViewById(R.id.prg_loading).getVisibility() == View.GONE);
		assertEquals(act.getString(R.string.title_support), act.getTitle().toString());
		View v = act.getWindow().getDecorView();
		assertEquals("Loocator", text(v, R.id.txt_nick2));
		assertEquals(R.drawable.avatar_loocator, src(v, R.id.img2));
		// The support chat uses a fixed nickname and avatar and shows the offline status icon.
		assertEquals(R.drawable.img_stat_off, src(v, R.id.img_online2));
		send(act, "Help");
		assertEquals("Help", text(row(act.findViewById(R.id.lst), 0), R.id.txt_msg));
	}
}
