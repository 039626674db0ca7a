/*
 * Stand-in for the Alibaba IM SDK's profile callback, which no registry serves.
 */
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {
	IYWContact onFetchContactInfo(String userId);
}
