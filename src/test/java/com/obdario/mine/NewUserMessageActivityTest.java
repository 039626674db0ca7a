/*
 * Opens NewUserMessageActivity for a user who is already my friend. It checks the name, job and
 * phone shown, then marks that user as often-used. setUp logs in me and adds the friendship to the
 * Store in both directions, as "from>to" strings.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A friend's profile, opened from an entry's participant list. */
@RunWith(RobolectricTestRunner.class)
public class NewUserMessageActivityTest {
	private Store store;
	private Store.User me;
	private Store.User friend;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		me = TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
		friend = store.addUser("13800000002");
		friend.username = "王摄影";
		friend.jobid = 2;
		// Friendship is stored as two directed entries, one for each side.
		store.friends.add(me.id + ">" + friend.id);
		store.friends.add(friend.id + ">" + me.id);
	}

	@Test
	public void friendIsShownAndMarkedOften() throws Exception {
		final NewUserMessageActivity profile = Robolectric.buildActivity(NewUserMessageActivity.class,
				new Intent().putExtra("userId", friend.id + "")).setup().get();
		final TextView name = (TextView) profile.findViewById(R.id.textView_name);
		// The profile fills in asynchronously from the server, so the name is awaited before the
		// other fields are read.
		TestServer.runUntil(() -> "王摄影".equals(name.getText().toString()));
		// Expects jobid 2 to be shown as 摄影师.
		assertEquals("摄影师", ((TextView) profile.findViewById(R.id.textView_job)).getText().toString());
		assertEquals("13800000002", ((TextView) profile.findViewById(R.id.textView_cell)).getText().toString());

		profile.findViewById(R.id.layout_isOften).performClick();
		TestServer.runUntil(() -> "已设为常用".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("常用", ((TextView) profile.findViewById(R.id.textView_isOften)).getText().toString());
		// The often-used mark is stored in the Store's often set as a single entry from me to the
		// friend.
		assertTrue(store.often.contains(me.id + ">" + friend.id));
	}
}
