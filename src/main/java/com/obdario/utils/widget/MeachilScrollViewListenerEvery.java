/*
 * A ScrollView whose flings start at one sixth of the given velocity and that calls a registered
 * listener on each move and up touch event. The ScrollView still handles every event after the
 * listener runs, so scrolling works as normal and the listener is only a signal that the user is
 * touching and dragging.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MeachilScrollViewListenerEvery extends ScrollView {
	
	public interface OnScrollListener {
		void onTouchScrolled();
	}
	private OnScrollListener onScrollListener;
	protected int FLING_MIN_DISTANCE = 100;
	float scrollY = 0;

	public MeachilScrollViewListenerEvery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeachilScrollViewListenerEvery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MeachilScrollViewListenerEvery(Context context) {
		super(context);
	}
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY / 6);
	}

	/**
	 * Down and cancel events do not notify; with no listener set, events go straight through.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {
         case MotionEvent.ACTION_DOWN:
        	 break;
         case MotionEvent.ACTION_MOVE:
        	 if (onScrollListener != null) {
        		 onScrollListener.onTouchScrolled();
        	 }
        	 break;
         case MotionEvent.ACTION_UP:
        	 if (onScrollListener != null) {
        		 onScrollListener.onTouchScrolled();
        	 }
               break;
         }
	 return super.onTouchEvent(ev);
	}	
	public void setOnScrollListener(OnScrollListener onscrolllistener) {
		onScrollListener = onscrolllistener;
	}
}
