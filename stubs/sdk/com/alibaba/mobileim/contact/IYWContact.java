/*
 * Stand-in for the Alibaba IM SDK's contact, which no registry serves.
 */
package com.alibaba.mobileim.contact;

public interface IYWContact {
	String getAppKey();

	String getUserId();

	String getShowName();

	String getAvatarPath();
}
