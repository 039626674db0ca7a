/*
 * Walks the team-details screen through every editable field of a newly created team. Text fields
 * go through the editor screen, the founding date through a date picker, the team type through a
 * list dialog and the avatar through camera and crop. After each change the test waits for the
 * success toast. At the end it compares the server's stored fields, the screen's labels and the
 * local user row.
 */
package com.obdario.team;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.db.table.UserTable;
import com.obdario.schedule.utils.ScheduleUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Editing my team's details, field by field. */
@RunWith(RobolectricTestRunner.class)
public class TeamMessageActivityTest {
	private TeamMessageActivity screen;

	/** Waits for the toast of the next answered update. */
	private void updated() throws Exception {
		// The count is taken before waiting, so a toast shown earlier cannot end the wait, and the
		// text check then catches a failed update.
		final int toasts = ShadowToast.shownToastCount();
		TestServer.runUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the editor from row, types value there and saves it. */
	private void edit(int row, String value) throws Exception {
		screen.findViewById(row).performClick();
		// Robolectric neither runs the started editor nor returns its result, so the test builds
		// the editor from the same intent and hands its result code and data back to the screen
		// itself.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		EditTeamMessageActivity editor = Robolectric.buildActivity(EditTeamMessageActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.editText_userName)).setText(value);
		editor.findViewById(R.id.textView_save).performClick();
		shadowOf(screen).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		updated();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void everyFieldIsEdited() throws Exception {
		TeamFixture fixture = new TeamFixture();
		Store.User me = fixture.user("13800000001", "李四", 1);
		int team = fixture.team(me, "花好月圆");
		// The map is fetched once before any edit and read again only at the end, after every
		// update has been answered.
		Map<String, String> fields = fixture.store.teams.get(team).fields;
		fixture.login(me);
		Intent intent = new Intent().putExtra("isAdmin", "1").putExtra("groupid", team + "");
		screen = Robolectric.buildActivity(TeamMessageActivity.class, intent).setup().get();
		// The title appears only after the screen's load request is answered, and the type label
		// reflects the classify 1 that TeamFixture.team sets.
		TestServer.runUntil(() -> "花好月圆".equals(text(R.id.textView_name)));
		assertEquals("主持人", text(R.id.textView_teamtype));

		edit(R.id.relativeLayout_name, "百年好合");
		edit(R.id.relativeLayout_cell, "13900000000");
		edit(R.id.relativeLayout_teamaddr, "深圳市南山区");
		edit(R.id.relativeLayout_slogan, "用心做好每一场");
		edit(R.id.relativeLayout_introduce, "专业婚礼团队");
		screen.findViewById(R.id.relativeLayout_settime).performClick();
		((DatePicker) screen.findViewById(R.id.datePicker)).updateDate(2015, 2, 7);
		screen.findViewById(R.id.button_date_confirm).performClick();
		updated();
		screen.findViewById(R.id.relativeLayout_teamtype).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_job)).performItemClick(null, 1, 0);
		updated();
		screen.findViewById(R.id.relativeLayout_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_tacePicture).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The camera answers with no data, and the screen then starts the crop screen, whose
		// output file TeamFixture.crop fills with the image bytes.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		byte[] image = { (byte) 0xff, (byte) 0xd8, 4, 5, 6 };
		TeamFixture.crop(screen, image);
		updated();

		assertEquals("百年好合", fields.get("title"));
		assertEquals("13900000000", fields.get("phone"));
		assertEquals("深圳市南山区", fields.get("address"));
		assertEquals("用心做好每一场", fields.get("slogan"));
		assertEquals("专业婚礼团队", fields.get("desc"));
		assertEquals("20150307", fields.get("createAt"));
		assertEquals("2", fields.get("classify"));
		assertArrayEquals(image, fixture.store.images.get(fields.get("avatar")));
		assertEquals("百年好合", text(R.id.textView_name));
		assertEquals(ScheduleUtils.formatDate(20150307), text(R.id.textView_settime));
		assertEquals("摄影师", text(R.id.textView_teamtype));
		assertEquals("用心做好每一场", text(R.id.textView_slogan));
		// The new title also reaches the logged-in user's local row as its group name.
		assertEquals("百年好合", new UserTable(screen).getUser(AppConstants.uid).getGroupName());
	}
}
