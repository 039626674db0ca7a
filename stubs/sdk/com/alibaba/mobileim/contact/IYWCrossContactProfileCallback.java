/*
 * Stand-in for the Alibaba IM SDK's cross-app profile callback, which no registry serves.
 */
package com.alibaba.mobileim.contact;

public interface IYWCrossContactProfileCallback {
	IYWContact onFetchContactInfo(String userId, String appKey);
}
