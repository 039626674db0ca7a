/*
 * Tests the team view on the main schedule and a mate's day screen. Setup logs in a user with a
 * name and adds a mate in the same group on the server. One test seeds a mate entry for today,
 * waits for the start-up sync, opens the team panel, checks the mate's row and opens the mate's
 * day screen. The other creates an entry for the mate from that day screen and checks that it is
 * owned by the mate.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.StoreFixture;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.database.table.DataSyncer;
import com.obdario.db.model.VersionRecord;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C11, C12: my team mates' slots on the selected day, a mate's day, and an entry made for a mate. */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberScheduleTest {
	private Context context;
	private Store store;
	private Store.User mate;

	@Before
	public void setUp() {
		// Uses the application's own context rather than Robolectric's.
		context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000041", "小林");
		PreferenceUtils.putBoolean(context, "Shadow", true);
		store = TestServer.get().getStore();
		mate = store.addUser("13800000042");
		mate.username = "小吴";
		// Both users are put in group 5, the setup under which the mate appears in my team panel.
		me.groupid = 5;
		mate.groupid = 5;
	}

	@Test
	public void seeAMatesSlotsAndDay() throws Exception {
		// The mate's entry for today has only slot 1 set.
		StoreFixture.entry("t1", mate, ScheduleUtils.getToday(), "01000").fields.put("location", "香格里拉");
		// The start's sync redraws the day (and closes the team panel) once it has stored the settings version.
		MainScheduleDayTest.dropPendingUploads(context);
		final DataSyncer versions = new DataSyncer(context);
		// Storing -1 gives a marker: once the version changes, the sync has stored the settings
		// and redrawn, so the team panel opened next stays open.
		versions.saveVersion(new VersionRecord(AppConstants.uid, AppConstants.settingsVersionKey, -1));
		MainScheduleActivity screen = Robolectric.buildActivity(MainScheduleActivity.class, new Intent()).setup().get();
		TestServer.runUntil(() -> versions.getVersionRecord(AppConstants.uid, AppConstants.settingsVersionKey).getVersion() != -1);
		screen.findViewById(R.id.button_teamSchedule).performClick();
		final LinearLayout team = (LinearLayout) screen.findViewById(R.id.linearLayout_schedule_team);
		// One child is one row for the single mate.
		TestServer.runUntil(() -> team.getChildCount() == 1);

		assertEquals("小吴", ((TextView) team.getChildAt(0).findViewById(R.id.textView_name)).getText());
		// The slot image is identified by the drawable resource it was created from.
		assertEquals(R.drawable.mealtimes_21, shadowOf(((ImageView) team.getChildAt(0).findViewById(R.id.imageView_schedule2))
				.getDrawable()).getCreatedFromResId());
		team.getChildAt(0).findViewById(R.id.layout_schedule).performClick();
		Intent day = shadowOf(screen).getNextStartedActivity();
		// The mate's id is passed to the day screen as a string extra.
		assertEquals(mate.id + "", day.getStringExtra("touid"));

		ScheduleOneNewForTeamMemberActivity mates = Robolectric.buildActivity(ScheduleOneNewForTeamMemberActivity.class, day)
				.setup().get();
		final LinearLayout rows = (LinearLayout) mates.findViewById(R.id.team_linearLayout_schedule_user);
		// The rows fill in from the server, one per mate entry on that day.
		TestServer.runUntil(() -> rows.getChildCount() == 1);
		assertEquals("小吴的档期", ((TextView) mates.findViewById(R.id.textView_title)).getText());
		assertEquals("香格里拉", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_addName)).getText());
	}

	@Test
	public void makeAnEntryForAMate() throws Exception {
		// The intent carries the extras the team panel's day tap supplies: name, day label, date
		// and the mate's id.
		ScheduleOneNewForTeamMemberActivity mates = Robolectric.buildActivity(ScheduleOneNewForTeamMemberActivity.class,
				new Intent().putExtra("userName", "小吴").putExtra("dateName", ScheduleUtils.getDateName(20270812))
						.putExtra("date", "20270812").putExtra("touid", mate.id + "")).setup().get();
		mates.findViewById(R.id.team_layout_addNewSchedule).performClick();
		ScheduleOneNewActivity add = Robolectric.buildActivity(ScheduleOneNewActivity.class,
				shadowOf(mates).getNextStartedActivityForResult().intent).setup().get();
		// Slot 4 together with the preset slot 1 gives "01001".
		add.findViewById(R.id.btn_mealtime4).performClick();
		((EditText) add.findViewById(R.id.editText_addr)).setText("喜来登");
		add.findViewById(R.id.save_schedule).performClick();
		TestServer.runUntil(add::isFinishing);

		assertEquals("创建档期成功", ShadowToast.getTextOfLatestToast());
		Store.Schedule s = store.schedules.values().iterator().next();
		// The new entry is owned by the mate, not by the logged-in user.
		assertEquals(mate.id, s.adminId);
		assertEquals("20270812", s.fields.get("date"));
		assertEquals("01001", s.fields.get("period"));
		assertEquals("喜来登", s.fields.get("location"));
	}
}
