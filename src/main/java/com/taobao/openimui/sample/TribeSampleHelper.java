package com.taobao.openimui.sample;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;

/**
 * The IM SDK's tribe service, and a callback whose caller overrides only what it needs.
 */
public class TribeSampleHelper {

	/**
	 * Null until the SDK is started.
	 */
	public static IYWTribeService getTribeService() {
		YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		return imKit == null ? null : imKit.getIMCore().getTribeService();
	}

	public static class MyCallback implements IWxCallback {

		@Override
		public void onSuccess(Object... result) {
		}

		@Override
		public void onError(int code, String info) {
		}

		@Override
		public void onProgress(int progress) {
		}
	}
}
