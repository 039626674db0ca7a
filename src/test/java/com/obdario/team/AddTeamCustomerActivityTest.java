/*
 * Tests choosing a team's clients. The list screen shows users of a job with a switch per row, and
 * a search screen finds others; both write the same client set in the Store. `toggle` clicks a
 * row's switch and waits for its tag to change, the tag reading "1" once the user is a client and
 * "0" once removed. A second test checks paging, the reload to the first page when the screen
 * resumes, and that destroying the screen unregisters its receiver.
 */
package com.obdario.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** Adding and removing my team's clients, from the job tabs and by search. */
@RunWith(RobolectricTestRunner.class)
public class AddTeamCustomerActivityTest {

	/** Flips the client switch on name's row in list and waits for the answer. */
	private static View toggle(ListView list, String name) throws Exception {
		final View open = TeamFixture.row(list, R.id.textView_name, name).findViewById(R.id.imageView_open);
		// The tag is read before the click because the request is asynchronous. The wait compares
		// the tag against this earlier value.
		final Object before = open.getTag();
		open.performClick();
		TestServer.runUntil(() -> !before.equals(open.getTag()));
		return open;
	}

	@Test
	public void clientsAreAddedAndRemoved() throws Exception {
		TeamFixture fixture = new TeamFixture();
		Store.User me = fixture.user("13800000001", "李四", 1);
		Store.User host = fixture.user("13800000002", "王五", 1);
		Store.User dresser = fixture.user("13800000003", "赵六", 4);
		int team = fixture.team(me, "花好月圆");
		// The set is fetched once and read after each toggle, so the assertions rely on the Store
		// updating this same object.
		Set<Integer> clients = fixture.store.teams.get(team).clients;
		fixture.login(me);
		AddTeamCustomerActivity screen = Robolectric
				.buildActivity(AddTeamCustomerActivity.class, new Intent().putExtra("groupid", team + "")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.scrollView_friend);
		// Two rows: the users with job 1, the logged-in owner included. The job-4 user is absent
		// until searched.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("设置团队客户", ((TextView) screen.findViewById(R.id.textView_title)).getText().toString());

		assertEquals("1", toggle(list, "王五").getTag());
		assertTrue(clients.contains(host.id));

		screen.findViewById(R.id.image_search).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		AddTeamCustomerBySearchActivity search = Robolectric.buildActivity(AddTeamCustomerBySearchActivity.class, next)
				.setup().get();
		final ListView found = (ListView) search.findViewById(R.id.scrollView_friend);
		((EditText) search.findViewById(R.id.editText_searchInput)).setText("赵六");
		// With text entered, this view submits the search.
		search.findViewById(R.id.textView_searchCancel).performClick();
		TestServer.runUntil(() -> found.getAdapter().getCount() == 2);
		assertEquals("1", toggle(found, "赵六").getTag());
		assertTrue(clients.contains(dresser.id));

		// Switching the first client off on the main list removes only that user; the searched
		// client stays.
		assertEquals("0", toggle(list, "王五").getTag());
		assertFalse(clients.contains(host.id));
		assertTrue(clients.contains(dresser.id));
	}

	@Test
	public void comingBackReloadsTheFirstPageAndClosingReleasesTheReceiver() throws Exception {
		TeamFixture fixture = new TeamFixture();
		Store.User me = fixture.user("13800000001", "李四", 1);
		// Adds 21 more job-1 users, enough to need a second page.
		for (int i = 0; i < 21; i++) {
			fixture.user("139000000" + (10 + i), "主持" + i, 1);
		}
		int team = fixture.team(me, "花好月圆");
		fixture.login(me);
		// Counted before the screen opens, so the final check proves the screen leaves no receiver
		// behind.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		ActivityController<AddTeamCustomerActivity> screen = Robolectric
				.buildActivity(AddTeamCustomerActivity.class, new Intent().putExtra("groupid", team + "")).setup();
		final ListView list = (ListView) screen.get().findViewById(R.id.scrollView_friend);
		// 20 rows and the footer, then the last row.
		TestServer.runUntil(() -> list.getAdapter().getCount() == 21);
		screen.get().findViewById(R.id.button_addmore).performClick();
		TestServer.runUntil(() -> list.getAdapter().getCount() == 22);

		screen.pause().resume();
		// The wait accepts any change, then the assertion demands exactly 21, so resuming must
		// reset to the first page rather than append or keep 22.
		TestServer.runUntil(() -> list.getAdapter().getCount() != 22);
		assertEquals(21, list.getAdapter().getCount());

		screen.pause().stop().destroy();
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
