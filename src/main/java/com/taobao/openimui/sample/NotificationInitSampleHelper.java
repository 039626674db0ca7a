/*
 * Notification advice for the IM SDK: init binds the class through Pointcut, and the instances
 * then answer needSound, needVibrator and needQuiet from three static flags. Since the flags are
 * static, a setter called on any instance changes what every instance returns. Each time the class
 * loads they start as sound on, vibration on, quiet off.
 */
package com.taobao.openimui.sample;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The chat notification settings. Every instance shares the same flags, so the settings screen
 * and the SDK's notifications see what any instance set.
 */
public class NotificationInitSampleHelper extends IMNotification {

	private static boolean mNeedSound = true;
	private static boolean mNeedVibrator = true;
	private static boolean mNeedQuiet = false;

	public NotificationInitSampleHelper(Pointcut pointcut) {
		super(pointcut);
	}

	public static void init() {
		Pointcut.bindAdvice(NotificationInitSampleHelper.class);
	}

	@Override
	public boolean needSound(YWConversation conversation, YWMessage message) {
		return mNeedSound;
	}

	@Override
	public boolean needVibrator(YWConversation conversation, YWMessage message) {
		return mNeedVibrator;
	}

	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		return mNeedQuiet;
	}

	/**
	 * Writes the shared static flag, not a field of this instance.
	 */
	public void setNeedSound(boolean needSound) {
		mNeedSound = needSound;
	}

	public void setNeedVibrator(boolean needVibrator) {
		mNeedVibrator = needVibrator;
	}

	public void setNeedQuiet(boolean needQuiet) {
		mNeedQuiet = needQuiet;
	}
}
