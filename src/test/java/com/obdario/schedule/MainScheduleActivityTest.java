package com.obdario.schedule;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.database.table.ScheduleTable;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScheduleActivityTest {
	@Test
	public void theMonthShowsAndAnEntryMadeOfflineIsUploaded() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000011", "小张");
		PreferenceUtils.putBoolean(context, "Shadow", true);
		Calendar today = Calendar.getInstance();
		ScheduleItem entry = new ScheduleItem();
		entry.setId(me.id + "1700000000");
		entry.setUserId(me.id + "");
		entry.setDate(Integer.parseInt(ScheduleUtils.getToday()));
		entry.setMealTimes(new int[] { 1, 0, 1, 0, 0 });
		entry.setType(1);
		entry.setLocation("花园酒店");
		entry.setSyncState(1);
		final ScheduleTable table = new ScheduleTable(context);
		table.insert(entry);

		MainScheduleActivity screen = Robolectric.buildActivity(MainScheduleActivity.class, new Intent()).setup().get();
		TestServer.runUntil(() -> table.getById(entry.getId()).getSyncState() == 0);

		assertEquals(today.get(Calendar.YEAR) + "年", ((TextView) screen.findViewById(R.id.textView_main_year)).getText());
		assertEquals(today.get(Calendar.MONTH) + 1 + "月", ((TextView) screen.findViewById(R.id.textView_main_month)).getText());
		Store.Schedule uploaded = TestServer.get().getStore().schedules.get(entry.getId());
		assertEquals("10100", uploaded.fields.get("period"));
		assertEquals("花园酒店", uploaded.fields.get("location"));
		assertEquals(me.id, uploaded.adminId);
	}
}
