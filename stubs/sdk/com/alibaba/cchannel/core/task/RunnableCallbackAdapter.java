/*
 * Stand-in for the Alibaba cloud channel's RunnableCallbackAdapter, which no registry serves: the
 * answer to an asynchronous call.
 */
package com.alibaba.cchannel.core.task;

public abstract class RunnableCallbackAdapter {
	public abstract void onSuccess(Object result);

	public abstract void onFailed(Exception e);
}
