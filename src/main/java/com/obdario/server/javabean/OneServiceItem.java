/*
 * A Serializable holder for one service record: title, price, content, its areas and images, plus
 * owner and sharing details. The lists and the nested UserInfo and ShareInfo objects are created
 * with each instance, so they start non-null.
 */
package com.obdario.server.javabean;

import java.io.Serializable;
import java.util.ArrayList;

public class OneServiceItem implements Serializable{

	public String id;
	public String title;
	public String faceUrl;
	public String faceimg;
	public String price;
	public String typeName;
	public ArrayList<ServiceArea> area = new ArrayList<ServiceArea>();
	public ArrayList<ServiceImage> imgsUrl = new ArrayList<ServiceImage>();
	public String content;

	public String type;

	public UserInfo userInfo = new UserInfo();
	public ShareInfo shareInfo = new ShareInfo();

	/**
	 * A non-static inner class, so each instance is bound to an enclosing OneServiceItem.
	 */
	public class UserInfo{
		public String id;
		public String groupName;
		public String username;
		public String avatar;
	}

	public class ShareInfo{
		public String shareTitle;
		public String shareUrl;
		public String shareContent;
		public String shareImg;
	}
}
