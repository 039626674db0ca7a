/*
 * Exercises the contacts-based friend screen under Robolectric against the in-process test server.
 * It logs in through LoginFixture, adds a second user to the server's Store and fills the static
 * contact list the screen reads. It then opens AddContactsFriendActivity and checks the two kinds
 * of row. A contact whose phone number belongs to a registered user shows that user's server
 * nickname. Tapping that row's add button records a friend request in the Store, and tearDown
 * empties the static contact list after each test.
 */
package com.obdario.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.database.table.FriendTable;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.utils.contacts.ContactsCursor;
import com.obdario.utils.contacts.ContactsData;
import com.viewgroup.zongdongyuan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My contacts matched against registered users: a registered one is asked to be my friend. */
@RunWith(RobolectricTestRunner.class)
public class AddContactsFriendActivityTest {

	/**
	 * Builds one contact-book entry by setting its public fields directly, with no checks; the
	 * phone number is what gets matched against registered users.
	 */
	private static ContactsCursor.SortEntry contact(int order, String name, String py, String phone) {
		ContactsCursor.SortEntry e = new ContactsCursor.SortEntry();
		e.mOrder = order;
		e.mName = name;
		e.mPY = py;
		e.mNum = phone;
		return e;
	}

	@After
	public void tearDown() {
		// contactList is static, so entries added here would still be there in the next test
		// unless they are cleared.
		ContactsData.contactList.clear();
	}

	@Test
	public void aRegisteredContactIsAskedToBeMyFriend() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Store.User me = LoginFixture.login(context, "13800000001", "李四");
		Store store = TestServer.get().getStore();
		Store.User wang = store.addUser("13800000002");
		wang.username = "小王";
		// The phone's contact book, as ContactsLoaderListener leaves it.
		ContactsData.contactList.add(contact(0, "王五", "wangwu", "13800000002"));
		ContactsData.contactList.add(contact(1, "赵六", "zhaoliu", "13800000003"));

		AddContactsFriendActivity screen = Robolectric.buildActivity(AddContactsFriendActivity.class,
				new Intent(context, AddContactsFriendActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.pb_listvew);
		// The adapter is filled once the server answers, so runUntil keeps the test server and
		// main loop running until both contacts are listed.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 2);

		ListAdapter adapter = list.getAdapter();
		View registered = adapter.getView(0, null, list);
		View unregistered = adapter.getView(1, null, list);
		assertEquals("王五", ((TextView) registered.findViewById(R.id.contacts_name)).getText().toString());
		// The registered row shows the server-side username 小王 rather than the contact-book name,
		// after the 昵称 prefix and two spaces.
		assertEquals("昵称:  小王", ((TextView) registered.findViewById(R.id.contacts_number)).getText().toString());
		// Unregistered rows use a different name view (contacts_name2), but their add button is
		// enabled as well.
		assertEquals("赵六", ((TextView) unregistered.findViewById(R.id.contacts_name2)).getText().toString());
		assertTrue(unregistered.findViewById(R.id.imageView_add).isEnabled());
		// Registered contacts who are not my friends stay out of my friend list.
		for (PartnerInfo friend : new FriendTable(context).getAllFriends()) {
			// Friend ids are strings, so the numeric Store id is turned into a string with + ""
			// before comparing.
			assertFalse(friend.getId().equals(wang.id + ""));
		}

		View add = registered.findViewById(R.id.imageView_add);
		add.performClick();
		// The button is disabled at once on click, before the server has replied.
		assertFalse(add.isEnabled());
		TestServer.runUntil(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The Store records a friend request as the text "senderId>receiverId", here from me to
		// wang.
		assertTrue(store.friendRequests.contains(me.id + ">" + wang.id));
	}
}
