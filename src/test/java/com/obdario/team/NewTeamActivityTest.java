/*
 * Tests team creation through each form control: text fields are typed directly, the type comes
 * from a dialog list, the date from an inline picker, the intro from an editor screen's result,
 * and the avatar from a gallery pick followed by a crop. The create button then uploads the team
 * and closes the screen. The checks read the new team from the Store through the creator's new
 * `groupid`, look up its chat tribe, and read the local UserTable row. `setUp` logs in and builds
 * a blank form for each test.
 */
package com.obdario.team;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TeamEndpoints;
import appserver.TestServer;

import com.alibaba.mobileim.YWAPI;
import com.obdario.AppConstants;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class NewTeamActivityTest {
	private TeamFixture fixture;
	private Store.User me;
	private NewTeamActivity screen;

	@Before
	public void setUp() {
		fixture = new TeamFixture();
		me = fixture.user("13800000001", "李四", 1);
		fixture.login(me);
		screen = Robolectric.buildActivity(NewTeamActivity.class, new Intent()).setup().get();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void teamIsCreatedWithEveryFieldAndItsChat() throws Exception {
		type(R.id.editText_teamName, "花好月圆");
		type(R.id.editText_cell, "13900000000");
		type(R.id.editText_teamaddr, "深圳市南山区");
		type(R.id.editText_slogan, "用心做好每一场");
		// Type: the job sheet.
		screen.findViewById(R.id.relativeLayout_teamtype).performClick();
		ListView jobs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_job);
		// Position 1 shows "摄影师" and is stored as classify "2".
		jobs.performItemClick(null, 1, 0);
		assertEquals("摄影师", ((TextView) screen.findViewById(R.id.textView_teamtype)).getText().toString());
		// Date: the picker panel.
		screen.findViewById(R.id.relativeLayout_settime).performClick();
		((DatePicker) screen.findViewById(R.id.datePicker)).updateDate(2015, 2, 7);
		screen.findViewById(R.id.button_date_confirm).performClick();
		// Intro: the editor screen, returning its text.
		screen.findViewById(R.id.relativeLayout_introduce).performClick();
		Intent editIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		EditTeamMessageActivity editor = Robolectric.buildActivity(EditTeamMessageActivity.class, editIntent).setup()
				.get();
		((EditText) editor.findViewById(R.id.editText_userName)).setText("专业婚礼团队");
		editor.findViewById(R.id.textView_save).performClick();
		// The editor's result is fed back by hand, as the screen would get it from
		// `onActivityResult`.
		shadowOf(screen).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Avatar: pick from the gallery, crop, upload.
		screen.findViewById(R.id.relativeLayout_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_choosePicture).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// A fake gallery answer with a content URI stands in for the user's choice.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// These bytes are compared exactly with the stored image at the end, so the upload must
		// pass them through unchanged.
		byte[] image = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
		TeamFixture.crop(screen, image);
		final Store store = fixture.store;
		// The avatar field stays empty until the upload answered, and creation needs it filled.
		TestServer.runUntil(() -> !"".equals(screen.avatar));

		screen.findViewById(R.id.button_creatTeam).performClick();
		TestServer.runUntil(screen::isFinishing);

		// Creating a team sets the creator's `groupid`, which is the only way this test finds the
		// new team.
		TeamEndpoints.Team team = store.teams.get(me.groupid);
		assertEquals("花好月圆", team.fields.get("title"));
		assertEquals("2", team.fields.get("classify"));
		assertEquals("20150307", team.fields.get("createAt"));
		assertEquals("用心做好每一场", team.fields.get("slogan"));
		assertEquals("深圳市南山区", team.fields.get("address"));
		assertEquals("13900000000", team.fields.get("phone"));
		assertEquals("专业婚礼团队", team.fields.get("desc"));
		assertArrayEquals(image, store.images.get(team.fields.get("avatar")));
		assertEquals(me.id, team.adminId);
		assertTrue(team.tribe.getMembers().contains(me.id + ""));
		// The tribe service is queried only while logged in to IM, then the session is closed
		// again.
		YWAPI.getIMKitInstance().getIMCore().login(me.id + "", "", null);
		assertEquals(team.tribe, YWAPI.getIMKitInstance().getIMCore().getTribeService().getTribe(team.tribe.getTribeId()));
		YWAPI.getIMKitInstance().getIMCore().logout(null);
		UserInfo row = new UserTable(screen).getUser(AppConstants.uid);
		// The local user row must record the new team's id and name.
		assertEquals(team.id + "", row.getGroupId());
		assertEquals("花好月圆", row.getGroupName());
	}

	@Test
	public void teamWithoutANameIsRefused() {
		type(R.id.editText_slogan, "用心做好每一场");
		screen.findViewById(R.id.button_creatTeam).performClick();
		// The name is checked before any request, so no team is created and the screen stays open.
		assertEquals("请输入团队名称", ShadowToast.getTextOfLatestToast());
		assertTrue(fixture.store.teams.isEmpty());
		assertTrue(!screen.isFinishing());
	}
}
