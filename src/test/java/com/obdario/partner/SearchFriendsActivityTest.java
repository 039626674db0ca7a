/*
 * Checks that typing in the friend search filters the local FriendTable down to actual friends and
 * that tapping a result opens that user's profile. Both saved users have names starting with the
 * search text. Because only one is saved as a friend, the single result shows that the friend flag
 * is filtered on as well as the name.
 */
package com.obdario.partner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdario.database.table.FriendTable;
import com.obdario.mine.NewUserMessageActivity;
import com.obdario.partner.model.PartnerInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {
	@Test
	public void typingFindsMyFriendAndOpensTheProfile() {
		FriendTable table = new FriendTable(RuntimeEnvironment.getApplication());
		PartnerInfo friend = new PartnerInfo();
		friend.setId("9041");
		friend.setUsername("欧阳摄影");
		friend.setPhone("13800009041");
		// The second argument is saved as the friend flag; 1 makes this user a friend.
		table.saveFriend(friend, 1);
		PartnerInfo notAFriend = new PartnerInfo();
		notAFriend.setId("9042");
		notAFriend.setUsername("欧阳主持");
		// Saved with flag 0, this user matches the search text but must not be listed.
		table.saveFriend(notAFriend, 0);

		SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.editText_searchInput)).setText("欧阳");
		ListView list = (ListView) screen.findViewById(R.id.scrollView_friend88);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("欧阳摄影", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_name))
				.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewUserMessageActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the friend's id "9041" as a string extra.
		assertEquals("9041", profile.getStringExtra("userId"));
	}
}
