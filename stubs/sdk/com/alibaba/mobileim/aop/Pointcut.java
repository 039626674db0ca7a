/*
 * Stand-in for the Alibaba IM SDK's customisation points, which no registry serves: the app binds
 * its advice classes here (its chat page operations, its notification settings), and the SDK
 * builds each one through its (Pointcut) constructor when it needs it.
 */
package com.alibaba.mobileim.aop;

import java.util.ArrayList;
import java.util.List;

public class Pointcut {
	private static final List<Class<?>> advices = new ArrayList<Class<?>>();

	private Pointcut() {
	}

	public static synchronized void bindAdvice(Class<?> adviceClass) {
		if (!advices.contains(adviceClass)) {
			advices.add(adviceClass);
		}
	}

	/** A new instance of the bound advice that extends base, or null when none is bound. */
	public static synchronized <T> T createAdvice(Class<T> base) {
		for (Class<?> advice : advices) {
			if (base.isAssignableFrom(advice)) {
				try {
					return base.cast(advice.getConstructor(Pointcut.class).newInstance(new Pointcut()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}
