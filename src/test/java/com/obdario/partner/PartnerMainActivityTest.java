/*
 * Checks that opening the friends tab pulls my friend list from the test server into the local
 * FriendTable and shows it. The Store holds the friendship in both directions, and the version and
 * refresh flag are set before the tab is built so that its first load sees them. The test waits
 * first for the database row and then for the list. Because the database persists between tests,
 * it looks for the friend by name among all rows instead of asserting a count.
 */
package com.obdario.partner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.database.table.FriendTable;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PartnerMainActivityTest {
	@Test
	public void theFriendsTabSyncsMyFriends() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000021", "小周");
		Store store = TestServer.get().getStore();
		Store.User friend = store.addUser("13800000022");
		friend.username = "小吴";
		store.friends.add(me.id + ">" + friend.id);
		// The friendship is stored in both directions.
		store.friends.add(friend.id + ">" + me.id);
		me.friendVersion = 1;
		// needRefreshFriends is a static flag, so it has to be set before the tab is set up for
		// its first load to see it.
		AppConstants.needRefreshFriends = true;

		// Robolectric's TabActivity hosts no tab screens, so the friends tab starts as MainFriendsActivity's child would.
		ActivityController<PartnerMainActivity> tab = Robolectric.buildActivity(PartnerMainActivity.class);
		// The parent has to be set before setup, because the tab activity looks up its parent
		// while it is being created.
		shadowOf(tab.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
		PartnerMainActivity list = tab.setup().get();
		final FriendTable table = new FriendTable(context);
		TestServer.runUntil(() -> table.getFriend(friend.id + "") != null);

		// The list shows the friend (the database outlives tests, so other rows may be there too).
		ListView rows = (ListView) list.findViewById(R.id.scrollView_friend);
		// More than one row is required because the adapter's count includes the list's footer
		// views.
		TestServer.runUntil(() -> rows.getAdapter().getCount() > 1);
		boolean listed = false;
		// Footer rows come after the data rows, so the loop stops early enough to skip them and
		// calls getView only on friend rows.
		for (int i = 0; i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
			TextView name = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.textView_name);
			// The |= keeps listed true once any row has matched.
			listed |= "小吴".equals(name.getText().toString());
		}
		assertTrue(listed);
		assertFalse(list.findViewById(R.id.textView_notify).isShown());
	}
}
