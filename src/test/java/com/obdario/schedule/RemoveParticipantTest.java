/*
 * Runs the participant removal flow against the test server's store. It seeds an entry owned by
 * the logged-in user, with one extra member on the server, and mirrors that entry in the local
 * schedule table. It then opens the detail screen, long-presses the member's row and confirms the
 * delete in the dialog. Finally it checks that the removal reached the server's member map, the
 * on-screen list and the local member table.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleMemberTable;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.schedule.model.ScheduleItem;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** C10: the owner long-presses a participant on the detail screen and removes them. */
@RunWith(RobolectricTestRunner.class)
public class RemoveParticipantTest {
	@Test
	public void ownerRemovesAParticipant() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Store.User me = TestServer.login(context, "13800000031");
		Store store = TestServer.get().getStore();
		Store.User member = store.addUser("13800000032");
		member.username = "周七";
		// Creates the server-side entry "c10", owned by me; the member is then added with an empty
		// per-member field map.
		Store.Schedule s = StoreFixture.entry("c10", me, "20270710", "00100");
		s.members.put(member.id, new HashMap<String, String>());
		ScheduleItem item = new ScheduleItem();
		item.setId("c10");
		item.setUserId(AppConstants.uid);
		item.setAdminId(me.id + "");
		item.setDate(20270710);
		item.setMealTimes(new int[] { 0, 0, 1, 0, 0 });
		item.setType(1);
		// The detail screen is opened only with the id "c10", so the local row has to be saved
		// before the activity is built.
		new ScheduleTable(context).save(item);

		ScheduleOneShowActivity show = Robolectric.buildActivity(ScheduleOneShowActivity.class,
				new Intent().putExtra("id", "c10")).setup().get();
		// The rows, then the footer that adds a member.
		final ListView members = (ListView) show.findViewById(R.id.schedule_member_listview);
		// A count of three is the two people plus the footer, so this waits until the server's
		// member list has been applied.
		TestServer.runUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
		// The test does not fix the order of the two people, so the member's index is found from
		// item 0's id: if item 0 is the owner, row becomes 1.
		int row = ((PartnerInfo) members.getAdapter().getItem(0)).getId().equals(member.id + "") ? 0 : 1;
		// The listener is called directly with a null view, passing the position as the id too.
		members.getOnItemLongClickListener().onItemLongClick(members, null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete).performClick();
		// The success toast marks the end of the server call; asserting before it would race the
		// request.
		TestServer.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(s.members.isEmpty());
		// The count drops from 3 to 2, leaving the owner's row and the footer.
		assertEquals(2, members.getAdapter().getCount());
		assertEquals(me.id + "", ((PartnerInfo) members.getAdapter().getItem(0)).getId());
		assertFalse(new ScheduleMemberTable(context).getMemberIds("c10").contains(member.id + ""));
	}
}
