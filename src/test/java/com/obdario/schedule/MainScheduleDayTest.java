/*
 * Robolectric tests of the calendar page, each starting it after setUp has logged in and removed
 * rows waiting for upload. Days are reached by searching the month page's view tree for a
 * clickable cell tagged with the day number, and results are read from the day list, the lunar
 * text, dialogs, TestServer's store and the local per-day totals.
 */
package com.obdario.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.PMApplication;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.utils.ScheduleUtils;
import com.obdario.utils.PreferenceUtils;
import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The calendar page: a day's entries, its almanac and its slot locks. */
@RunWith(RobolectricTestRunner.class)
public class MainScheduleDayTest {
	private Context context;
	private Store.User me;
	/**
	 * Read once per test instance; the chosen day and the formatted date both derive from it.
	 */
	private Calendar today = Calendar.getInstance();

	@Before
	public void setUp() {
		context = PMApplication.getAppContext();
		me = LoginFixture.login(context, "13800000021", "小陈");
		PreferenceUtils.putBoolean(context, "Shadow", true);
		dropPendingUploads(context);
	}

	/** Entries other tests left for upload would be sent by the calendar's sync at its start (and their answers toasted). */
	public static void dropPendingUploads(Context context) {
		ScheduleTable table = new ScheduleTable(context);
		// Sync states 1, 2 and 3 are removed; rows with state 0 stay.
		for (int state = 1; state <= 3; state++) {
			for (ScheduleItem pending : table.getSchedulesBySyncState(state)) {
				table.delete(pending);
			}
		}
	}

	/** A day of this month other than today, that other tests leave alone. */
	private int otherDay() {
		// Every month has at least 27 days, so the day exists; on the 27th the 26th is used, so
		// the day never equals today.
		return today.get(Calendar.DAY_OF_MONTH) == 27 ? 26 : 27;
	}

	private MainScheduleActivity start() {
		return Robolectric.buildActivity(MainScheduleActivity.class, new Intent()).setup().get();
	}

	/** The cell of day d on the month page shown. */
	private static View cell(View v, int d) {
		if (v instanceof ViewGroup) {
			// Only a clickable group whose tag is the Integer d matches; Integer.equals is false
			// for a null tag, a String tag or another number.
			if (v.isClickable() && Integer.valueOf(d).equals(v.getTag())) {
				return v;
			}
			// Depth first, returning the first match in child order; a matching group is returned
			// before its children are searched, and plain views never match.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = cell(((ViewGroup) v).getChildAt(i), d);
				if (found != null) {
					return found;
				}
			}
		}
		// null when the day is not on the page, so performClick on the result then throws a
		// NullPointerException in the test.
		return null;
	}

	private View cellOf(MainScheduleActivity screen, int d) {
		// Child 1 of layout_center holds the month page searched for day cells.
		return cell(((ViewGroup) screen.findViewById(R.id.layout_center)).getChildAt(1), d);
	}

	@Test
	public void tappingADayListsItsEntries() throws Exception {
		int d = otherDay();
		// formatDate takes the month counted from 1, hence the + 1.
		String date = ScheduleUtils.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, d);
		ScheduleItem entry = new ScheduleItem();
		entry.setId(me.id + "1700000021");
		entry.setUserId(me.id + "");
		entry.setDate(Integer.parseInt(date));
		// Flags in the second and fourth slots, which the day's totals show as count1 and count3
		// of 1 each.
		entry.setMealTimes(new int[] { 0, 1, 0, 1, 0 });
		// Type 2 is shown under typeNames[1]: the stored type counts from 1, the array from 0.
		entry.setType(2);
		entry.setLocation("白天鹅宾馆");
		ScheduleTable table = new ScheduleTable(context);
		// Removing any row with this id first means the insert does not meet an earlier row with
		// the same id.
		table.delete(entry);
		table.insert(entry);

		MainScheduleActivity screen = start();
		TextView lunar = (TextView) screen.findViewById(R.id.textView_lunar);
		String todaysLunar = lunar.getText().toString();
		// Showing another day changes the lunar text, which is how the switch is seen.
		cellOf(screen, d).performClick();

		assertNotEquals(todaysLunar, lunar.getText().toString());
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linearLayout_schedule_user);
		assertEquals(1, rows.getChildCount());
		assertEquals("白天鹅宾馆", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_addName)).getText());
		assertEquals(ScheduleUtils.typeNames[1], ((TextView) rows.getChildAt(0).findViewById(R.id.textView_meal_type)).getText());
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, date).count1);
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, date).count3);

		// Tapping the month title goes back to today, so the lunar text returns to the value read
		// before the tap.
		screen.findViewById(R.id.textView_main_month).performClick();
		assertEquals(todaysLunar, lunar.getText().toString());
	}

	@Test
	public void theAlmanacOfTheDayOpens() throws Exception {
		MainScheduleActivity screen = start();
		screen.findViewById(R.id.relativeLayout_goodMarriage).performClick();
		final Dialog almanac = ShadowDialog.getLatestDialog();
		final TextView good = (TextView) almanac.findViewById(R.id.textView_dialog_good);
		// The dialog first shows "等待更新..." and fills in once the server's answer arrives.
		TestServer.runUntil(() -> !"等待更新...".equals(good.getText().toString()));

		assertEquals(((TextView) screen.findViewById(R.id.textView_lunar)).getText(),
				((TextView) almanac.findViewById(R.id.textView_dialog_zodiac)).getText());
		assertNotEquals("", good.getText().toString());
		assertNotEquals("等待更新...", ((TextView) almanac.findViewById(R.id.textView_dialog_bad)).getText().toString());
	}

	@Test
	public void lockingTwoSlotsOfADay() throws Exception {
		int d = otherDay();
		String date = ScheduleUtils.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, d);
		MainScheduleActivity screen = start();
		cellOf(screen, d).performClick();
		screen.findViewById(R.id.imageView_lock).performClick();
		Dialog locks = ShadowDialog.getLatestDialog();
		// Slot 5's image sits directly inside the layout_meal_5 container the test taps.
		assertEquals(locks.findViewById(R.id.layout_meal_5), locks.findViewById(R.id.imageView_meal_5).getParent());
		locks.findViewById(R.id.layout_meal_1).performClick();
		// Slots 1 and 5 give the server "10001" and the totals lock0 and lock4: the dialog's slots
		// count from 1, the getters from 0.
		locks.findViewById(R.id.layout_meal_5).performClick();
		locks.findViewById(R.id.button_sure).performClick();
		// Waits for the success toast before reading the store and the totals.
		TestServer.runUntil(() -> ShadowToast.showedToast("操作成功！"));

		assertEquals("10001", TestServer.get().getStore().locks.get(me.id + "/" + date));
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, date).getLock0());
		assertEquals(0, new ScheduleTotalTable(context).find(AppConstants.uid, date).getLock1());
		assertEquals(1, new ScheduleTotalTable(context).find(AppConstants.uid, date).getLock4());
	}
}
