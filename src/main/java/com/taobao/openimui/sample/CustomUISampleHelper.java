package com.taobao.openimui.sample;

import com.alibaba.mobileim.aop.Pointcut;

/**
 * Binds the app's chat page customisation, which the SDK then builds for each chat page.
 */
public class CustomUISampleHelper {

	public static void initCustomUI() {
		Pointcut.bindAdvice(ChattingCustomAdviceSampleNew.class);
	}
}
