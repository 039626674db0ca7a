/*
 * Tests the "my services" list. Setup seeds two services for the logged-in user and waits until
 * both rows are drawn. The tests read the list field serverDatas after a reload, and check row
 * contents and order, opening a service, deleting one through the confirm dialog and pinning one
 * to the top.
 */
package com.obdario.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;
import appserver.WorkEndpoints;

import com.viewgroup.zongdongyuan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My services from the Me tab: the rows, opening one, deleting one, pinning one. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceListActivityTest {
	private Store store;
	private MyServiceListActivity list;
	private LinearLayout rows;

	@Before
	public void setUp() throws Exception {
		Store.User me = TestServer.login(RuntimeEnvironment.getApplication(), "13800000111");
		store = TestServer.get().getStore();
		for (String title : new String[] { "婚礼主持", "婚礼跟拍" }) {
			WorkEndpoints.Service service = new WorkEndpoints.Service();
			// Ids come from the store's size, so an empty store yields "s1" then "s2".
			service.id = "s" + (store.services.size() + 1);
			service.userId = me.id;
			service.fields.put("title", title);
			service.fields.put("typeId", "1");
			service.fields.put("price", "3000");
			store.services.put(service.id, service);
		}
		list = Robolectric.buildActivity(MyServiceListActivity.class).setup().get();
		rows = (LinearLayout) list.findViewById(R.id.layout_eg_data);
		// Setup returns only once both rows are drawn, so every test starts from two rows.
		TestServer.runUntil(() -> rows.getChildCount() == 2);
	}

	private String title(int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void rowsShowMyServicesAndOpenOne() {
		// Row 0 is the later service, s2; row 1 is s1.
		assertEquals("婚礼跟拍", title(0));
		// The type name is looked up from the server's type map under typeId "1".
		assertEquals(store.serviceTypes.get("1"), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_typeName)).getText().toString());
		// The price is shown with a "￥" prefix.
		assertEquals("￥3000", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
		rows.getChildAt(1).performClick();
		Intent show = shadowOf(list).getNextStartedActivity();
		assertEquals(ServiceShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("s1", show.getStringExtra("id"));
	}

	@Test
	public void deletedServiceLeavesListAndServer() throws Exception {
		// Row 0 is s2, so after the confirm "婚礼主持" (s1) is the only row left.
		rows.getChildAt(0).findViewById(R.id.textView_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		TestServer.runUntil(() -> rows.getChildCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("婚礼主持", title(0));
		assertFalse(store.services.containsKey("s2"));
	}

	@Test
	public void pinnedServiceComesFirstAfterReload() throws Exception {
		// Pins row 1 (s1), which should move "婚礼主持" to the top.
		rows.getChildAt(1).findViewById(R.id.textView_top).performClick();
		TestServer.runUntil(() -> "婚礼主持".equals(title(0)));
		// Calling onResume reloads from the server, checking that the pin was stored there and not
		// only on screen.
		list.onResume();
		TestServer.runUntil(() -> list.serverDatas.size() == 2);
		assertEquals("婚礼主持", list.serverDatas.get(0).title);
	}
}
