package com.obdario.schedule.request;

import android.content.Context;

import com.google.gson.Gson;
import com.obdario.AppConstants;
import com.obdario.api.ApiResponse;
import com.obdario.api.BaseRequest;
import com.obdario.database.table.DataSyncer;
import com.obdario.database.table.ScheduleTable;
import com.obdario.database.table.ScheduleTotalTable;
import com.obdario.schedule.model.ScheduleContact;
import com.obdario.schedule.model.ScheduleItem;
import com.obdario.schedule.model.ScheduleTotal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the schedule version stored in DataSyncer and saves the entries the server sends as changed since
 * (msg.posts) before the listener runs; answers currentVersion and msg.loadMore, and while loadMore is 1 asks
 * for the next page itself.
 */
public class ScheduleVersionRequest extends BaseRequest {
	public ScheduleVersionRequest(Context context) {
		super(context);
		put("tableVersion", new DataSyncer(context).getVersionRecord(AppConstants.uid, AppConstants.scheduleVersionKey)
				.getVersion());
	}

	@Override
	public String getRequestURL() {
		return HOST + "/sync/schedule";
	}

	/** Saves my entries and those I am in, removes the left or deleted ones, keeps rows waiting to upload, recounts their days. */
	@Override
	public void parseResponse(ApiResponse response, JSONObject data) throws JSONException {
		if (data.getInt("status") != 1) {
			return;
		}
		ScheduleTable table = new ScheduleTable(context);
		Set<String> dates = new HashSet<String>();
		JSONArray posts = data.getJSONObject("msg").getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			JSONObject row = posts.getJSONObject(i);
			ScheduleItem item = table.getById(row.getString("id"));
			if (item != null && item.getSyncState() != 0) {
				continue;
			}
			if (item != null) {
				dates.add(item.getDate() + "");
				table.delete(item);
			}
			if (row.optInt("deleted") == 1) {
				continue;
			}
			item = new ScheduleItem();
			item.setId(row.getString("id"));
			item.setUserId(AppConstants.uid);
			item.setAdminId(row.getString("adminId"));
			item.setDate(row.getInt("date"));
			String period = row.getString("period");
			int[] mealTimes = new int[5];
			for (int k = 0; k < 5 && k < period.length(); k++) {
				mealTimes[k] = period.charAt(k) - '0';
			}
			item.setMealTimes(mealTimes);
			item.setType(row.optInt("type", 1));
			item.setLocation(row.getString("location"));
			item.setLng((float) row.optDouble("lng", 0));
			item.setLat((float) row.optDouble("lat", 0));
			item.setPostscript(row.getString("postscript"));
			item.setNotice(row.getString("notice"));
			item.setContact1(contact(row.getString("contactA")));
			item.setContact2(contact(row.getString("contactB")));
			item.setContact3(contact(row.getString("contactC")));
			item.setPrice(row.getString("price"));
			item.setPaidPrice(row.getString("paidPrice"));
			table.save(item);
			dates.add(item.getDate() + "");
		}
		ScheduleTotalTable totals = new ScheduleTotalTable(context);
		for (String date : dates) {
			ScheduleTotal total = totals.getTotal(AppConstants.uid, date);
			total.count0 = 0;
			total.count1 = 0;
			total.count2 = 0;
			total.count3 = 0;
			total.count4 = 0;
			for (ScheduleItem s : table.getByDate(date)) {
				int[] counts = s.getMealTimes();
				total.count0 += counts[0];
				total.count1 += counts[1];
				total.count2 += counts[2];
				total.count3 += counts[3];
				total.count4 += counts[4];
			}
			totals.updateTotal(total);
		}
		if (data.getJSONObject("msg").getInt("loadMore") == 1) {
			setPage(getPage() + 1);
			executePost();
		}
	}

	/** A contact as the server sends it ("name#phone"), in the ScheduleContact JSON the table keeps. */
	private static String contact(String text) {
		int at = text.indexOf('#');
		return new Gson().toJson(at < 0 ? new ScheduleContact(text, "")
				: new ScheduleContact(text.substring(0, at), text.substring(at + 1)));
	}
}
