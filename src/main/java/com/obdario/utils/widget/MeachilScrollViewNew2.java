/*
 * Reports the vertical scroll offset to a listener from three sources. Each touch event reports
 * the current offset, even if it has not changed. onScrollChanged reports only offsets that differ
 * from lastScrollY. After the finger lifts, a handler polls every 5 ms until two reads match,
 * which follows a fling to its end. Flings start at one sixth of the given velocity.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MeachilScrollViewNew2 extends ScrollView {

	public interface OnScrollPositionListener {
		
		public void onScroll(int scrollY);
		
	}
	private OnScrollPositionListener onScrollListener;
	private int lastScrollY;

	public MeachilScrollViewNew2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeachilScrollViewNew2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MeachilScrollViewNew2(Context context) {
		super(context);
	}
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY / 6);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// lastScrollY is shared with the touch path and the handler, so an offset one of them has
		// already reported is not sent again here.
		if (onScrollListener != null && t != lastScrollY) {
			lastScrollY = t;
			onScrollListener.onScroll(t);
		}
	}
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// Starts the polling loop that follows the scroll after lift-off.
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.onTouchEvent(ev);
	}	
	public void setOnScrollListener(OnScrollPositionListener onscrolllistener) {
		onScrollListener = onscrolllistener;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so polling
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();
			// Rescheduling stops once the offset holds still between two polls, yet the listener
			// is still told that final value once.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(lastScrollY);
			}
		};
	};
}
