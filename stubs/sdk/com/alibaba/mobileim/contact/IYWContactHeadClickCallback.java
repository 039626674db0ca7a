/*
 * Stand-in for the Alibaba IM SDK's avatar-tap callback, which no registry serves: gives the
 * profile screen the chat page opens when a message's sender is tapped.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IYWContactHeadClickCallback {
	Intent onShowProfileActivity(String userId, String appkey);
}
