/*
 * Detects a vertical swipe of more than 100 px within a touch gesture and reports it to the
 * listener as down or up. The Y position at down is stored as the baseline. Move and up events
 * compare the current Y with it and fire at most once per gesture, because isACTION_DOWN is
 * cleared after a report. setACTION_DOWN lets a caller re-arm detection and clear the baseline.
 * Every event still reaches ScrollView, and flings start at one sixth of the given velocity.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MeachilScrollViewNew extends ScrollView {

	public interface OnScrollDirectionListener {
		
		public void onScrollDown();
		
		public void onScrollUp();
	}
	private OnScrollDirectionListener onScrollListener;
	protected int FLING_MIN_DISTANCE = 100;
	float scrollY = 0;
	boolean isACTION_DOWN = false;

	public MeachilScrollViewNew(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeachilScrollViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MeachilScrollViewNew(Context context) {
		super(context);
	}
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY / 6);
	}
	public void setACTION_DOWN(boolean isaction_down){
		this.isACTION_DOWN = isaction_down;
		// A baseline of 0 makes the next move take its own Y as the new baseline.
		this.scrollY = 0;
	}
	public boolean onTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {
         case MotionEvent.ACTION_DOWN:
        	 Log.e("ScrollView", "ACTION_DOWN");
        	 scrollY = ev.getY();
        	 isACTION_DOWN = true;
        	 break;
         case MotionEvent.ACTION_CANCEL:
        	 Log.e("ScrollView", "ACTION_CANCEL");
        	 // 取消时按抬起处理
         case MotionEvent.ACTION_UP:
        	 Log.e("ScrollView", "ACTION_UP");
        	 if (isACTION_DOWN) {
        		 float mScrollY = ev.getY();
        		 // Example: down at y 300 and up at y 450 gives 150 > 100, so onScrollDown fires;
        		 // up at y 180 gives 120, so onScrollUp fires.
        		 if (mScrollY - scrollY > FLING_MIN_DISTANCE) {
        			 if (onScrollListener != null) {
        				 onScrollListener.onScrollDown();
					}
				} else if (scrollY - mScrollY > FLING_MIN_DISTANCE) {
					if (onScrollListener != null) {
						onScrollListener.onScrollUp();
					}
				}
        		 // Cleared even when no swipe passed the threshold, so a later move can't report
        		 // without a new down or setACTION_DOWN.
        		 isACTION_DOWN = false;
			}
        	 break;
         case MotionEvent.ACTION_MOVE: 
        	 // A Y of exactly 0 is read as no baseline, so a gesture that starts at the top edge
        	 // takes its baseline from the first move.
        	 if (scrollY == 0) {
        		 scrollY = ev.getY();
			}
        	 Log.e("ScrollView", "ACTION_MOVE  ev.getY()="+ev.getY()+";scrollY="+scrollY);
        	 if (isACTION_DOWN) {
        		 float mScrollY = ev.getY();
        		 if (mScrollY - scrollY > FLING_MIN_DISTANCE) {
        			 if (onScrollListener != null) {
        				 // The flag is cleared only when a listener exists, so without one the
        				 // checks keep running on every move.
        				 isACTION_DOWN = false;
        				 onScrollListener.onScrollDown();
					}
				} else if (scrollY - mScrollY > FLING_MIN_DISTANCE) {
					if (onScrollListener != null) {
						isACTION_DOWN = false;
						onScrollListener.onScrollUp();
					}
				}
			}
        	 break;
         }
	 return super.onTouchEvent(ev);
	}	
	public void setOnScrollListener(OnScrollDirectionListener onscrolllistener) {
		onScrollListener = onscrolllistener;
	}
}
