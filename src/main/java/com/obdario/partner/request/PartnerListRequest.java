package com.obdario.partner.request;

import android.content.Context;

import com.obdario.api.BaseRequest;

/**
 * Lists people a page at a time; msg is {posts, loadMore}. type "groupPartya" gives candidates for
 * the caller's team's clients (by jobId, or by keyword).
 */
public class PartnerListRequest extends BaseRequest {
	public PartnerListRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/partner/list";
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setJobId(String jobId) {
		put("jobId", jobId);
	}

	public void setKeyword(String keyword) {
		put("keyword", keyword);
	}

	public void setTableVersion(int tableVersion) {
		put("tableVersion", tableVersion);
	}
}
