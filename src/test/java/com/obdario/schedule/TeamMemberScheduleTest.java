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
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.db.model.VersionRecord;
import com.obdario.schedule.model.ScheduleItem;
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
		context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000041", "小林");
		PreferenceUtils.putBoolean(context, "Shadow", true);
		store = TestServer.get().getStore();
		mate = store.addUser("13800000042");
		mate.username = "小吴";
		me.groupid = 5;
		mate.groupid = 5;
	}

	private Store.Schedule entry(String id, String date, String period, String location) {
		Store.Schedule s = new Store.Schedule();
		s.id = id;
		s.adminId = mate.id;
		s.fields.put("date", date);
		s.fields.put("period", period);
		s.fields.put("location", location);
		s.fields.put("type", "1");
		store.schedules.put(id, s);
		return s;
	}

	@Test
	public void seeAMatesSlotsAndDay() throws Exception {
		entry("t1", ScheduleUtils.getToday(), "01000", "香格里拉");
		// The start's sync redraws the day (and closes the team panel) once it has stored the settings version.
		ScheduleTable table = new ScheduleTable(context);
		for (int state = 1; state <= 3; state++) {
			for (ScheduleItem pending : table.getSchedulesBySyncState(state)) {
				table.delete(pending);
			}
		}
		final DataSyncer versions = new DataSyncer(context);
		versions.saveVersion(new VersionRecord(AppConstants.uid, AppConstants.settingsVersionKey, -1));
		MainScheduleActivity screen = Robolectric.buildActivity(MainScheduleActivity.class, new Intent()).setup().get();
		TestServer.runUntil(() -> versions.getVersionRecord(AppConstants.uid, AppConstants.settingsVersionKey).getVersion() != -1);
		screen.findViewById(R.id.button_teamSchedule).performClick();
		final LinearLayout team = (LinearLayout) screen.findViewById(R.id.linearLayout_schedule_team);
		TestServer.runUntil(() -> team.getChildCount() == 1);

		assertEquals("小吴", ((TextView) team.getChildAt(0).findViewById(R.id.textView_name)).getText());
		assertEquals(R.drawable.mealtimes_21, shadowOf(((ImageView) team.getChildAt(0).findViewById(R.id.imageView_schedule2))
				.getDrawable()).getCreatedFromResId());
		team.getChildAt(0).findViewById(R.id.layout_schedule).performClick();
		Intent day = shadowOf(screen).getNextStartedActivity();
		assertEquals(mate.id + "", day.getStringExtra("touid"));

		ScheduleOneNewForTeamMemberActivity mates = Robolectric.buildActivity(ScheduleOneNewForTeamMemberActivity.class, day)
				.setup().get();
		final LinearLayout rows = (LinearLayout) mates.findViewById(R.id.team_linearLayout_schedule_user);
		TestServer.runUntil(() -> rows.getChildCount() == 1);
		assertEquals("小吴的档期", ((TextView) mates.findViewById(R.id.textView_title)).getText());
		assertEquals("香格里拉", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_addName)).getText());
	}

	@Test
	public void makeAnEntryForAMate() throws Exception {
		ScheduleOneNewForTeamMemberActivity mates = Robolectric.buildActivity(ScheduleOneNewForTeamMemberActivity.class,
				new Intent().putExtra("userName", "小吴").putExtra("dateName", ScheduleUtils.getDateName(20270812))
						.putExtra("date", "20270812").putExtra("touid", mate.id + "")).setup().get();
		mates.findViewById(R.id.team_layout_addNewSchedule).performClick();
		ScheduleOneNewActivity add = Robolectric.buildActivity(ScheduleOneNewActivity.class,
				shadowOf(mates).getNextStartedActivityForResult().intent).setup().get();
		add.findViewById(R.id.btn_mealtime4).performClick();
		((EditText) add.findViewById(R.id.editText_addr)).setText("喜来登");
		add.findViewById(R.id.save_schedule).performClick();
		TestServer.runUntil(add::isFinishing);

		assertEquals("创建档期成功", ShadowToast.getTextOfLatestToast());
		Store.Schedule s = store.schedules.values().iterator().next();
		assertEquals(mate.id, s.adminId);
		assertEquals("20270812", s.fields.get("date"));
		assertEquals("01001", s.fields.get("period"));
		assertEquals("喜来登", s.fields.get("location"));
	}
}
