package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	private static int unread(TestEnv.User u)
	{
		return u.call(ReqID.load_incoming).getTable(0).getRow(0).getInt(0);
	}

	private static View row(ListView lst, int pos)
	{
		TestEnv.waitFor(() -> lst.getChildCount() > pos);
		return lst.getChildAt(pos);
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int bg(View v)
	{
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int src(View v, int id)
	{
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dialogsListOpensDialogThatLoadsAndMarksViewed()
	{
		TestEnv.start();
		int me = TestEnv.loginNew("Ann", "ann@x.example", ESex.Female, ESex.Male);
		TestEnv.User bob = new TestEnv.User("Bob", "bob@x.example", ESex.Male, ESex.Female);
		bob.call(ReqID.send_message, "user_id_2", me, "text", "Hi Ann", "attachment_id", 0);
		bob.call(ReqID.send_message, "user_id_2", me, "text", "Are you there?", "attachment_id", 0);

		ActivityController<CActDialogs> list = Robolectric.buildActivity(CActDialogs.class).setup();
		ListView lst = list.get().findViewById(R.id.lst);
		View r = row(lst, 0);
		assertEquals("Bob", text(r, R.id.txt_grid_nick));
		assertEquals("Are you there?", text(r, R.id.txt_msg));
		assertTrue(text(r, R.id.txt_count).startsWith("2 "));
		assertEquals(R.drawable.back_list_item_dialog_new, bg(r));

		lst.performItemClick(r, 0, lst.getItemIdAtPosition(0));
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(bob.id, intent.getIntExtra("user_id", 0));
		list.pause();
		CActDialog dlg = Robolectric.buildActivity(CActDialog.class, intent).setup().get();
		ListView msgs = dlg.findViewById(R.id.lst);
		View m = row(msgs, 1);
		assertEquals("Are you there?", text(m, R.id.txt_msg));
		assertEquals("Bob", ((TextView) dlg.findViewById(R.id.txt_nick2)).getText().toString());
		assertEquals(R.drawable.img_quote2_boy, src(m, R.id.img_quote));

		// Viewing marks them read, and the list, resumed, reloads without the unread mark.
		list.resume();
		TestEnv.waitFor(() -> bg(row(lst, 0)) == R.drawable.back_list_item_dialog);

		dlg.findViewById(R.id.img2).performClick();
		intent = shadowOf(dlg).getNextStartedActivity();
		assertEquals(CActUser.class.getName(), intent.getComponent().getClassName());
		assertEquals(bob.id, intent.getIntExtra("user_id", 0));
		assertTrue(intent.getBooleanExtra("parent_dialog", false));
	}
}
