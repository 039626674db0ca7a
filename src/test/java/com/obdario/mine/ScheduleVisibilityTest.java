/*
 * Checks the schedule-visibility settings: who may see the schedule, the client switch, and
 * building a whitelist by job and by name. The first test waits for the range text loaded from the
 * server, changes it through the dialog, and checks the Store's allowFriend and allowPartya. The
 * second seeds two users with different jobs. It moves from the settings screen to the whitelist
 * and its add screens by building each screen from the intent the previous one started. It adds
 * one user from each add screen, checks that a failed request puts a row's switch back, and checks
 * that destroying the add-by-job screen leaves the registered-receiver count where it was.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.PMApplication;
import com.obdario.api.BaseRequest;
import com.obdario.db.table.JobTable;
import com.obdario.partner.model.PartnerInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C16, C17: who may see my schedule, and my whitelist. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleVisibilityTest {
	private Context context;
	private Store store;
	private Store.User me;

	@Before
	public void setUp() {
		context = PMApplication.getAppContext();
		me = LoginFixture.login(context, "13800000091", "小蒋");
		store = TestServer.get().getStore();
	}

	@Test
	public void everyoneMaySeeMySchedule() throws Exception {
		EditScheduleSetNewActivity set = Robolectric.buildActivity(EditScheduleSetNewActivity.class).setup().get();
		final TextView range = (TextView) set.findViewById(R.id.textView_content);
		// The range text comes from the server, so it is awaited before it is changed.
		TestServer.runUntil(() -> "好友和团队成员".equals(range.getText().toString()));

		set.findViewById(R.id.layout_set_friend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sex2).performClick();
		TestServer.runUntil(() -> "所有用户".equals(range.getText().toString()));
		// Choosing button_sex2 shows 所有用户 and stores allowFriend as 2.
		assertEquals(2, me.allowFriend);

		final ImageView clients = (ImageView) set.findViewById(R.id.imageView_allow_group);
		clients.performClick();
		// The switch is done once its drawable comes from icon_state_open; allowPartya is then 0.
		TestServer.runUntil(() -> shadowOf(clients.getDrawable()).getCreatedFromResId() == R.drawable.icon_state_open);
		assertEquals(0, me.allowPartya);
	}

	@Test
	public void addToMyWhitelistByJobAndByName() throws Exception {
		Store.User host = store.addUser("13800000092");
		host.username = "严主持";
		// host takes the first job type in the local JobTable. shooter gets the next id, so the
		// by-job list shows host alone.
		host.jobid = new JobTable(context).getJobTypes().get(0).getId();
		Store.User shooter = store.addUser("13800000093");
		shooter.username = "华摄影";
		shooter.jobid = host.jobid + 1;

		EditScheduleSetNewActivity set = Robolectric.buildActivity(EditScheduleSetNewActivity.class).setup().get();
		set.findViewById(R.id.relativeLayout_setschedule).performClick();
		UserCustomerActivity whitelist = Robolectric.buildActivity(UserCustomerActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		whitelist.findViewById(R.id.textView_add).performClick();
		// The receiver count is recorded before the add screen exists, and compared after that
		// screen is destroyed.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		ActivityController<AddUserCustomerActivity> byJobScreen = Robolectric.buildActivity(AddUserCustomerActivity.class,
				shadowOf(whitelist).getNextStartedActivity()).setup();
		AddUserCustomerActivity byJob = byJobScreen.get();
		final ListView jobRows = (ListView) byJob.findViewById(R.id.scrollView_friend);
		// One row, and the footer that loads more.
		TestServer.runUntil(() -> jobRows.getAdapter().getCount() == 2);
		assertEquals("添加白名单", ((TextView) byJob.findViewById(R.id.textView_title)).getText().toString());
		assertEquals("严主持", ((TextView) jobRows.getAdapter().getView(0, null, jobRows).findViewById(R.id.textView_name)).getText());
		// Each click goes to a freshly built row view for position 0.
		jobRows.getAdapter().getView(0, null, jobRows).findViewById(R.id.imageView_open).performClick();
		TestServer.runUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.whitelist.contains(me.id + ">" + host.id));

		// A switch whose request fails goes back to what the server holds.
		String server = BaseRequest.HOST;
		// Nothing is expected to answer on port 9 of the loopback address, so the switch request
		// fails. finally restores HOST so the steps that follow reach the server.
		BaseRequest.HOST = "http://127.0.0.1:9";
		try {
			jobRows.getAdapter().getView(0, null, jobRows).findViewById(R.id.imageView_open).performClick();
			// Passes once the row's state is back to "1", the value it had before the failed
			// click.
			TestServer.runUntil(() -> "1".equals(((PartnerInfo) jobRows.getAdapter().getItem(0)).getState()));
		} finally {
			BaseRequest.HOST = server;
		}
		// The failed request left the server's whitelist unchanged.
		assertTrue(store.whitelist.contains(me.id + ">" + host.id));

		byJob.findViewById(R.id.image_search).performClick();
		AddUserCustomerBySearchActivity byName = Robolectric.buildActivity(AddUserCustomerBySearchActivity.class,
				shadowOf(byJob).getNextStartedActivity()).setup().get();
		((EditText) byName.findViewById(R.id.editText_searchInput)).setText("华");
		// The name search is started through textView_searchCancel.
		byName.findViewById(R.id.textView_searchCancel).performClick();
		final ListView nameRows = (ListView) byName.findViewById(R.id.scrollView_friend);
		TestServer.runUntil(() -> nameRows.getAdapter().getCount() == 2);
		// Clears the earlier 操作成功 toast, so the wait below cannot match the old one.
		ShadowToast.reset();
		nameRows.getAdapter().getView(0, null, nameRows).findViewById(R.id.imageView_open).performClick();
		TestServer.runUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(store.whitelist.contains(me.id + ">" + shooter.id));

		UserCustomerActivity again = Robolectric.buildActivity(UserCustomerActivity.class).setup().get();
		final ListView listed = (ListView) again.findViewById(R.id.listView_customer);
		// The whitelist screen built afresh lists the two added users.
		TestServer.runUntil(() -> listed.getAdapter().getCount() == 2);

		// Destroying the add-by-job screen should unregister the receivers it registered.
		byJobScreen.pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
