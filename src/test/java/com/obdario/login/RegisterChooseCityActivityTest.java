/*
 * Steps through RegisterChooseCityActivity's three-level list of provinces, cities and districts,
 * and checks the result it hands back. row builds the view for a position through the adapter and
 * reads its name text. pick clicks the first row with a given name, or fails the test. Back at the
 * city level must show the provinces again instead of finishing.
 */
package com.obdario.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterChooseCityActivityTest {

	/**
	 * Asks the adapter for a fresh view, so any position can be read whether or not the list has
	 * laid out that row.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_name)).getText()
				.toString();
	}

	/**
	 * Linear scan that clicks the first row whose name matches. If no row matches, it throws an
	 * AssertionError that names the missing entry.
	 */
	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void provinceCityAndDistrictAreReturnedToTheCaller() {
		ActivityController<RegisterChooseCityActivity> controller = Robolectric
				.buildActivity(RegisterChooseCityActivity.class, new Intent()).setup();
		RegisterChooseCityActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listView_msg);
		assertEquals("北京", row(list, 0));

		pick(list, "广东省");
		// Back from the city level shows the provinces again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from the city level does not finish the screen.
		assertFalse(activity.isFinishing());
		assertEquals("北京", row(list, 0));
		pick(list, "广东省");
		pick(list, "深圳市");
		// After a city is picked, the list switches to that city's districts.
		assertEquals("福田区", row(list, 0));
		pick(list, "南山区");

		// Picking a district ends the choice and returns RESULT_OK.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The expected ids are 111, 115 and 117. location joins city and district with a space and
		// leaves out the province.
		assertEquals(111, result.getIntExtra("province", 0));
		assertEquals(115, result.getIntExtra("city", 0));
		assertEquals(117, result.getIntExtra("area", 0));
		assertEquals("深圳市 南山区", result.getStringExtra("location"));
	}
}
