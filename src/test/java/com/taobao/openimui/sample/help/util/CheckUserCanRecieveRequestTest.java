/*
 * Posts the card-permission check for a peer to the test server and reads the JSON body that the
 * request's listener receives. The two tests vary the peer's version and the version recorded for
 * the action, then compare the status and msg fields.
 */
package com.taobao.openimui.sample.help.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import appserver.Store;
import appserver.TestServer;

import com.obdario.api.ApiResponse;
import com.obdario.api.ResponseListener;
import com.obdario.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckUserCanRecieveRequestTest {
	private Store store;
	private Store.User peer;

	@Before
	public void setUp() {
		TestServer.get().reset();
		store = TestServer.get().getStore();
		Store.User me = store.addUser("13800000001");
		peer = store.addUser("13800000002");
		// The caller is identified only by its usercode preference, and no login row is saved.
		PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "usercode", me.usercode);
	}

	/** Posts the check for the peer and returns the body its listener got. */
	private JSONObject check(String action) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CheckUserCanRecieveRequest request = new CheckUserCanRecieveRequest(context);
		request.setTouid(peer.id + "");
		request.setAction(action);
		// A one-element array lets the anonymous listener hand the body back, and it stays null
		// until a response arrives, which ends the wait.
		final String[] body = new String[1];
		request.executePost();
		// Set after executePost, as the chat screen may: the listener is read on delivery.
		request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onStart(ApiResponse response) {
			}

			@Override
			public void onSuccess(ApiResponse response) {
				body[0] = response.getBody();
			}

			@Override
			public void onFailure(ApiResponse response) {
				// Failures keep their body too, so a refused request still ends the wait and gets
				// parsed.
				body[0] = response.getBody();
			}
		});
		TestServer.runUntil(() -> body[0] != null);
		return new JSONObject(body[0]);
	}

	@Test
	public void peerWithCardSupportMayReceiveACard() throws Exception {
		peer.version = 1;
		JSONObject body = check("sendCard");
		assertEquals(1, body.getInt("status"));
		assertEquals(1, body.getInt("msg"));
	}

	@Test
	public void peerOnAnOlderVersionMayNot() throws Exception {
		// With sendCard recorded at 2, the peer's version 1 falls short. The request still
		// succeeds (status 1) but msg is 0, whereas the first test's peer, with no version
		// recorded for the action, gets msg 1.
		store.actionVersions.put("sendCard", 2);
		peer.version = 1;
		JSONObject body = check("sendCard");
		assertEquals(1, body.getInt("status"));
		assertEquals(0, body.getInt("msg"));
	}
}
