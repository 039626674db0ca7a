/*
 * Feeds push messages to CustomReceiver as the push SDK's broadcast and checks what each status
 * does. push sends a JSON content extra and idles the main looper so the receiver has run before
 * the assertions. Status 1 flags, notifies and rebroadcasts a new friend. Statuses 3 and 4 set and
 * clear the team on the local user row, status 6 drops a friend, and a payload without status
 * changes nothing. Status 22 deletes a schedule entry and recounts its day. Status 7 syncs
 * schedules with the test server in both directions.
 */
package com.obdario.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.FriendTable;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.db.model.VersionRecord;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.partner.model.PartnerInfo;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.obdario.utils.PreferenceUtils;
import com.obdario.utils.ReceiverUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Pushes delivered as the push SDK's broadcast, handled by CustomReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CustomReceiverTest {
	private Context context;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		me = TestServer.login(context, "13800000001");
		store = TestServer.get().getStore();
		UserInfo user = new UserInfo();
		user.setId(me.id);
		user.setUsername("李四");
		// The local user row is saved so the team statuses have a row to update, and so the leave
		// test can check that the username survives.
		new UserTable(context).saveUser(user);
	}

	private void push(String json) {
		// sendBroadcast only queues the intent; idling the main looper then delivers it, so the
		// receiver has finished when push returns.
		context.sendBroadcast(new Intent("com.alibaba.cchannel.MESSAGE").putExtra("content", json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PartnerInfo friend(String id) {
		PartnerInfo p = new PartnerInfo();
		p.setId(id);
		p.setUsername("友" + id);
		return p;
	}

	/**
	 * Saves a local schedule entry for the logged-in user; slots is the five-slot meal-time array,
	 * and syncState marks what an upload has to do (1 create, 2 update, 3 delete, 0 none), as the
	 * upload test shows.
	 */
	private ScheduleItem schedule(String id, int date, int[] slots, int syncState) {
		ScheduleItem s = new ScheduleItem();
		s.setId(id);
		s.setUserId(AppConstants.uid);
		s.setDate(date);
		s.setMealTimes(slots);
		s.setLocation("酒店" + id);
		s.setPrice("3000");
		s.setSyncState(syncState);
		new ScheduleTable(context).save(s);
		return s;
	}

	@Test
	public void newFriendSetsFlagNotifiesAndBroadcasts() {
		final ArrayList<String> actions = new ArrayList<String>();
		ReceiverUtils.register(context, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				actions.add(intent.getAction());
			}
		});
		push("{\"status\":1,\"sid\":\"\"}");
		assertTrue(PreferenceUtils.getBoolean(context, "newFriend"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(actions.contains("com.obdario.friendreceiver"));
	}

	@Test
	public void joiningAndLeavingATeamChangeTheUserRow() {
		push("{\"status\":3,\"sid\":\"\",\"groupid\":\"12\",\"groupName\":\"花好月圆\"}");
		UserInfo user = new UserTable(context).getUser(AppConstants.uid);
		assertEquals("12", user.getGroupId());
		assertEquals("花好月圆", user.getGroupName());
		assertTrue(PreferenceUtils.getBoolean(context, "teamMsg"));

		push("{\"status\":4,\"sid\":\"\"}");
		user = new UserTable(context).getUser(AppConstants.uid);
		// Leaving resets the group id to "0" and the name to "" and leaves the rest of the row
		// unchanged.
		assertEquals("0", user.getGroupId());
		assertEquals("", user.getGroupName());
		assertEquals("李四", user.getUsername());
	}

	@Test
	public void removedFriendLeavesTheFriendTable() {
		FriendTable friends = new FriendTable(context);
		friends.saveFriend(friend("5"), 1);
		friends.saveFriend(friend("6"), 1);
		push("{\"status\":6,\"sid\":\"\",\"uid\":\"5\"}");
		assertNull(friends.getFriend("5"));
		assertNotNull(friends.getFriend("6"));
	}

	@Test
	public void payloadWithoutStatusIsDropped() {
		FriendTable friends = new FriendTable(context);
		friends.saveFriend(friend("5"), 1);
		// Without status the message is dropped, so friend 5 remains.
		push("{\"sid\":\"\",\"uid\":\"5\"}");
		assertNotNull(friends.getFriend("5"));
	}

	@Test
	public void cancelledEntryIsRemovedAndTheDayRecounted() {
		schedule("s1", 20270501, new int[] { 1, 0, 1, 0, 0 }, 0);
		schedule("s2", 20270501, new int[] { 0, 1, 1, 0, 0 }, 0);
		ScheduleTotalTable totals = new ScheduleTotalTable(context);
		ScheduleTotal day = new ScheduleTotal(AppConstants.uid, "20270501");
		day.count0 = 1;
		day.count1 = 1;
		day.count2 = 2;
		day.setLock4(1);
		totals.insert(day);

		// s1 is cancelled. Before: count0 1 (s1), count1 1 (s2), count2 2 (both). After the
		// recount: count0 0, count1 1, count2 1, and lock4 stays 1 because it is not counted from
		// entries.
		push("{\"status\":22,\"sid\":\"s1\"}");

		assertNull(new ScheduleTable(context).getById("s1"));
		assertNotNull(new ScheduleTable(context).getById("s2"));
		day = totals.find(AppConstants.uid, "20270501");
		assertEquals(0, day.count0);
		assertEquals(1, day.count1);
		assertEquals(1, day.count2);
		assertEquals(1, day.getLock4());
	}

	@Test
	public void pendingEntriesAreUploaded() throws Exception {
		// s2 and s3 already exist on the server with an old location; s1 does not.
		for (String id : new String[] { "s2", "s3" }) {
			Store.Schedule old = new Store.Schedule();
			old.id = id;
			old.adminId = me.id;
			old.fields.put("location", "旧址");
			store.schedules.put(id, old);
		}
		me.scheduleVersion = 5;
		schedule("s1", 20270601, new int[] { 0, 1, 0, 0, 0 }, 1);
		schedule("s2", 20270602, new int[] { 1, 1, 0, 0, 0 }, 2);
		schedule("s3", 20270603, new int[] { 0, 0, 0, 1, 0 }, 3);

		push("{\"status\":7,\"sid\":\"\"}");
		final ScheduleTable table = new ScheduleTable(context);
		TestServer.runUntil(() -> table.getById("s3") == null && table.getSchedulesBySyncState(2).isEmpty());

		assertEquals("酒店s1", store.schedules.get("s1").fields.get("location"));
		// The slot array {0,1,0,0,0} is uploaded as the digit string 01000.
		assertEquals("01000", store.schedules.get("s1").fields.get("period"));
		assertEquals("20270602", store.schedules.get("s2").fields.get("date"));
		assertEquals("酒店s2", store.schedules.get("s2").fields.get("location"));
		assertEquals("3000", store.schedules.get("s1").fields.get("price"));
		assertEquals("3000", store.schedules.get("s2").fields.get("price"));
		// s3 had state 3, so it is deleted on the server and also locally, as the wait above
		// checks.
		assertFalse(store.schedules.containsKey("s3"));
		assertEquals(0, table.getById("s1").getSyncState());
		assertEquals(0, table.getById("s2").getSyncState());
		assertTrue(table.getSchedulesBySyncState(1).isEmpty());
		// The version was fetched before the three uploads.
		assertEquals(5, new DataSyncer(context).getVersionRecord(AppConstants.uid, AppConstants.scheduleVersionKey)
				.getVersion());
		// Each of the three uploads raises the server's version by one, from 5 to 8.
		assertEquals(8, me.scheduleVersion);
	}

	@Test
	public void status7BringsWhatChangedSinceMyVersion() throws Exception {
		// t0 exists only locally, and both local and server versions start at 3.
		schedule("t0", 20270701, new int[] { 1, 0, 0, 0, 0 }, 0);
		new DataSyncer(context).saveVersion(new VersionRecord(AppConstants.uid, AppConstants.scheduleVersionKey, 3));
		me.scheduleVersion = 3;
		for (String id : new String[] { "t1", "t9" }) {
			Store.Schedule s = new Store.Schedule();
			s.id = id;
			s.adminId = me.id;
			s.fields.put("date", "20270701");
			s.fields.put("period", "00010");
			s.fields.put("location", "锦江饭店");
			store.schedules.put(id, s);
		}
		// Since my version 3, t0's admin deleted it and a team mate made t1 for me; t9 is older.
		me.scheduleChanges.put("t9", 2);
		// The increments give t0 version 4 and t1 version 5, both newer than 3.
		me.scheduleChanges.put("t0", ++me.scheduleVersion);
		me.scheduleChanges.put("t1", ++me.scheduleVersion);

		push("{\"status\":7,\"sid\":\"\"}");
		final ScheduleTable table = new ScheduleTable(context);
		TestServer.runUntil(() -> table.getById("t1") != null);

		assertEquals("锦江饭店", table.getById("t1").getLocation());
		// t0 is deleted locally because it is listed as changed but no longer exists in the Store,
		// and t9 is not fetched because its version 2 is older than 3.
		assertNull(table.getById("t0"));
		assertNull(table.getById("t9"));
		ScheduleTotal day = new ScheduleTotalTable(context).find(AppConstants.uid, "20270701");
		assertEquals(0, day.count0);
		// The day is recounted: count3 is 1 from t1's period 00010, and count0 is 0 now that t0 is
		// gone.
		assertEquals(1, day.count3);
	}
}
