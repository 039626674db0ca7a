package com.obdario.team.request;

import android.content.Context;
import android.widget.ImageView;

import com.obdario.api.BaseRequest;

/** Puts user id on the team's client list, or takes them off it. */
public class EditMemberStateRequest extends BaseRequest {
	/** The row and the switch the answer is for; kept here, not sent. */
	private int position;
	private ImageView imageView;

	public EditMemberStateRequest(Context context) {
		super(context);
	}

	@Override
	public String getRequestURL() {
		return HOST + "/team/partyaToggle";
	}

	public void setGroupId(String groupId) {
		put("groupId", groupId);
	}

	public void setId(String id) {
		put("id", id);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
