package com.obdario.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import appserver.Store;
import appserver.TestServer;

import com.obdario.AppConstants;
import com.obdario.api.BaseRequest;
import com.obdario.db.table.UserTable;
import com.obdario.login.model.UserInfo;
import com.obdario.team.request.AddMembersRequest;
import com.obdario.team.request.CreateTeamRequest;
import com.obdario.team.request.GroupReceiveRequest;
import com.obdario.utils.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Users and teams on the in-process server, made the way the app makes them. */
class TeamFixture {
	final Context context = RuntimeEnvironment.getApplication();
	final Store store;

	TeamFixture() {
		TestServer.get().reset();
		store = TestServer.get().getStore();
	}

	Store.User user(String phone, String name, int job) {
		Store.User u = store.addUser(phone);
		u.username = name;
		u.jobid = job;
		return u;
	}

	/** The device logged in as u, as LoginActivity leaves it: prefs, AppConstants.uid and the user row. */
	void login(Store.User u) {
		AppConstants.uid = u.id + "";
		PreferenceUtils.putString(context, "usercode", u.usercode);
		PreferenceUtils.putString(context, "uid", u.id + "");
		UserInfo row = new UserInfo();
		row.setId(u.id);
		row.setUsername(u.username);
		row.setJobId(u.jobid);
		row.setGroupId(u.groupid + "");
		new UserTable(context).saveUser(row);
	}

	private void post(Store.User as, BaseRequest request, BooleanSupplier done) throws InterruptedException {
		login(as);
		request.executePost();
		TestServer.runUntil(done);
	}

	/** owner's new team of job 1. */
	int team(final Store.User owner, String title) throws InterruptedException {
		CreateTeamRequest request = new CreateTeamRequest(context);
		request.setTeamName(title);
		request.setClassify(1);
		post(owner, request, () -> owner.groupid != 0);
		return owner.groupid;
	}

	/** A member of team invites u. */
	void invite(Store.User member, int team, Store.User u) throws InterruptedException {
		final int logs = store.teamLogs.size();
		AddMembersRequest request = new AddMembersRequest(context);
		request.setGroupId(team + "");
		request.setId(u.id + "");
		post(member, request, () -> store.teamLogs.size() > logs);
	}

	/** u joins team on a member's invitation. */
	void join(Store.User member, int team, final Store.User u) throws InterruptedException {
		invite(member, team, u);
		GroupReceiveRequest request = new GroupReceiveRequest(context);
		request.setLogId(store.teamLogs.size() + "");
		post(u, request, () -> u.groupid != 0);
	}

	/** Answers the crop screen that screen started: the image lands in the file it was told to fill. */
	static void crop(Activity screen, byte[] image) throws IOException {
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		File file = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** Waits until the screen's progress dialog is closed: its request has been answered. */
	static void settle() throws InterruptedException {
		TestServer.runUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The row of list showing text in its view textId. */
	static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(textId) != null && text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(text + " is not listed");
	}
}
