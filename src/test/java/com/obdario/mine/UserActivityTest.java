package com.obdario.mine;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	@Test
	public void theMeTabShowsMyBookingsAndRank() throws Exception {
		Context context = PMApplication.getAppContext();
		Store.User me = LoginFixture.login(context, "13800000031", "小陈");
		Store store = TestServer.get().getStore();
		Store.User other = store.addUser("13800000032");
		Store.Schedule entry = new Store.Schedule();
		entry.id = "s1";
		entry.adminId = other.id;
		entry.fields.put("date", "20300101");
		store.schedules.put(entry.id, entry);
		Store.Order order = new Store.Order();
		order.id = "1";
		order.sid = "s1";
		order.fromId = other.id;
		order.toId = me.id;
		store.orders.put(order.id, order);

		UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
		TextView orders = (TextView) screen.findViewById(R.id.tv_point_order);
		TestServer.runUntil(() -> "1".equals(orders.getText().toString()));
		assertEquals("2", ((TextView) screen.findViewById(R.id.textView_busy_rank)).getText().toString());
		assertEquals("未上传", ((TextView) screen.findViewById(R.id.tv_postsNum)).getText().toString());
	}
}
