/*
 * Tests the service-type picker: it loads the server's type list, shows its names, and on a tap
 * finishes with the chosen type's id and title.
 */
package com.obdario.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import appserver.LoginFixture;
import appserver.TestServer;

import com.viewgroup.zongdongyuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a service type for a service, from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class GetTypeActivityTest {

	@Test
	public void theTappedTypeGoesBackToTheServiceEditor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LoginFixture.login(context, "13800000001", "李四");
		GetTypeActivity screen = Robolectric.buildActivity(GetTypeActivity.class, new Intent(context, GetTypeActivity.class))
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView_Type);
		// Waits until the list holds every type in the server's store.
		TestServer.runUntil(() -> list.getAdapter().getCount() == TestServer.get().getStore().serviceTypes.size());
		// getView is called directly to read the text shown at position 1.
		assertEquals("婚礼摄影", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textView_name))
				.getText().toString());

		// The id argument here is 0, so the returned id "2" comes from the item at position 1, not
		// from the id passed to the click.
		list.performItemClick(null, 1, 0);
		assertTrue(screen.isFinishing());
		// The tap alone finishes the screen with RESULT_OK; no confirm step is needed.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("2", shadowOf(screen).getResultIntent().getStringExtra("id"));
		assertEquals("婚礼摄影", shadowOf(screen).getResultIntent().getStringExtra("title"));
	}
}
