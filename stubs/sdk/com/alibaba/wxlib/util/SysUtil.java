/*
 * Stand-in for the Alibaba IM SDK's SysUtil, which no registry serves. The app runs in one
 * process, and PMApplication reads the answer as "this is the main process": always true.
 */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
	public static void setApplication(Application application) {
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return true;
	}
}
