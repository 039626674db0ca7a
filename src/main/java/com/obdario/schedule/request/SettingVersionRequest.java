package com.obdario.schedule.request;

import android.content.Context;

import com.obdario.AppConstants;
import com.obdario.api.ApiResponse;
import com.obdario.api.BaseRequest;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.model.ScheduleTotal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the settings (day totals) version stored in DataSyncer and saves the slot locks of the dates the server
 * sends as changed since (msg.posts of {date, lockState "10001"}) before the listener runs; answers
 * currentVersion and msg.loadMore, and while loadMore is 1 asks for the next page itself.
 */
public class SettingVersionRequest extends BaseRequest {
	public SettingVersionRequest(Context context) {
		super(context);
		put("tableVersion", new DataSyncer(context).getVersionRecord(AppConstants.uid, AppConstants.settingsVersionKey)
				.getVersion());
	}

	@Override
	public String getRequestURL() {
		return HOST + "/sync/settings";
	}

	@Override
	public void parseResponse(ApiResponse response, JSONObject data) throws JSONException {
		if (data.getInt("status") != 1) {
			return;
		}
		ScheduleTotalTable totals = new ScheduleTotalTable(context);
		JSONArray posts = data.getJSONObject("msg").getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			String locks = posts.getJSONObject(i).getString("lockState");
			ScheduleTotal total = totals.getTotal(AppConstants.uid, posts.getJSONObject(i).getString("date"));
			total.setLock0(locks.charAt(0) - '0');
			total.setLock1(locks.charAt(1) - '0');
			total.setLock2(locks.charAt(2) - '0');
			total.setLock3(locks.charAt(3) - '0');
			total.setLock4(locks.charAt(4) - '0');
			totals.updateTotal(total);
		}
		if (data.getJSONObject("msg").getInt("loadMore") == 1) {
			setPage(getPage() + 1);
			executePost();
		}
	}
}
