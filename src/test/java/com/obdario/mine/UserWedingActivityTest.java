/*
 * Seeds two local entries for a newly logged-in user, one on a later day and one on an earlier
 * day, then walks from the Me tab into the entry list and checks which list shows which entry. The
 * entry helper writes each item and its per-day total through the app's own tables before any
 * screen is built. The day helper scans the rows the list adapter renders, looking for a location.
 * The first test also taps an entry to check the detail intent, then switches to the finished
 * list. The second test reaches the same list through the completeness dialog instead.
 */
package com.obdario.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;

import com.obdario.PMApplication;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.ScheduleOneShowActivity;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;
import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C15: my entries from the Me tab, upcoming and past, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class UserWedingActivityTest {
	/**
	 * Set at the start of each test, because both the login fixture and entry need the application
	 * context.
	 */
	private Context context;
	/**
	 * Holds the logged-in user, whose id becomes the item's owner and the total's key in entry;
	 * inside upcomingAndPastEntries a local UserActivity also named me hides this field once the
	 * entries are written.
	 */
	private Store.User me;

	private void entry(String id, int date, String location) {
		ScheduleItem item = new ScheduleItem();
		item.setId(id);
		item.setUserId(me.id + "");
		item.setDate(date);
		item.setMealTimes(new int[] { 1, 0, 0, 0, 0 });
		item.setType(1);
		item.setLocation(location);
		new ScheduleTable(context).save(item);
		// The entry is stored twice, as the item and as a per-day total for the same user and date
		// string, so both tables hold it before the list screen loads.
		ScheduleTotal total = new ScheduleTotal(me.id + "", date + "");
		total.count0 = 1;
		new ScheduleTotalTable(context).updateTotal(total);
	}

	/** The row of list whose day holds the entry at location, or -1. */
	private static int day(ListView list, String location) {
		// Each row is inflated fresh through getView with no recycled view, so this reads what the
		// adapter would draw now. Only a day's first entry is compared, so a location held second
		// in its day returns -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			LinearLayout entries = (LinearLayout) list.getAdapter().getView(i, null, list).findViewById(R.id.linearLayout_schedule);
			if (entries.getChildCount() > 0
					&& location.equals(((TextView) entries.getChildAt(0).findViewById(R.id.textView_addName)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void upcomingAndPastEntries() throws Exception {
		context = PMApplication.getAppContext();
		// Each test logs in with its own phone number, so the two tests seed entries for different
		// users.
		me = LoginFixture.login(context, "13800000071", "小何");
		entry("w1", 20290105, "威斯汀酒店");
		entry("w2", 20200105, "喜来登酒店");

		// From here on me names this activity rather than the field; the seeded ids were built
		// earlier from the field.
		UserActivity me = Robolectric.buildActivity(UserActivity.class).setup().get();
		me.findViewById(R.id.layout_wedingAll).performClick();
		// The list screen is built from the exact intent the Me tab started, so it gets whatever
		// extras the tab put there.
		UserWedingActivity weddings = Robolectric.buildActivity(UserWedingActivity.class,
				shadowOf(me).getNextStartedActivity()).setup().get();
		ListView list = (ListView) weddings.findViewById(R.id.scrollView_friend);
		int row = day(list, "威斯汀酒店");
		assertTrue(row >= 0);
		// The default list must show the later entry and must not show the earlier one.
		assertEquals(-1, day(list, "喜来登酒店"));

		LinearLayout entries = (LinearLayout) list.getAdapter().getView(row, null, list).findViewById(R.id.linearLayout_schedule);
		entries.getChildAt(0).performClick();
		// The tap must start ScheduleOneShowActivity with the entry's own id, w1, in the extra
		// named id.
		Intent detail = shadowOf(weddings).getNextStartedActivity();
		assertEquals(ScheduleOneShowActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("w1", detail.getStringExtra("id"));

		// The finished button refills the same ListView, so day is run again on that list and
		// should now find only the earlier entry.
		weddings.findViewById(R.id.button_wedingDone).performClick();
		assertEquals(-1, day(list, "威斯汀酒店"));
		assertTrue(day(list, "喜来登酒店") >= 0);
	}

	@Test
	public void theCompletenessDialogOpensMyEntries() throws Exception {
		context = PMApplication.getAppContext();
		me = LoginFixture.login(context, "13800000072", "小何");
		entry("w3", 20290106, "君悦酒店");
		UserActivity tab = Robolectric.buildActivity(UserActivity.class).setup().get();
		tab.findViewById(R.id.textView_ziliao).performClick();
		// Tapping the profile text opens a dialog, and its button_3 starts the entry list in place
		// of the Me tab's row.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_3).performClick();
		UserWedingActivity weddings = Robolectric.buildActivity(UserWedingActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		assertTrue(day((ListView) weddings.findViewById(R.id.scrollView_friend), "君悦酒店") >= 0);
	}
}
