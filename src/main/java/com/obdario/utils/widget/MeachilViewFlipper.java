/*
 * Pages through its children with horizontal drags. The view's touch listener passes events to a
 * GestureDetector, and onScroll measures the drag from the down point. A drag of more than 60 px
 * changes the page once per down. A background thread blocks further swipes for 350 ms after each
 * change. The page index is kept in currentIndex, apart from the flipper's own displayed child,
 * and sent to the ChangeTabListener after each swipe. setDisplayChild jumps to a page and starts
 * slide animations chosen by direction.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.obdario.utils.ToastUtils;
import com.viewgroup.zongdongyuan.R;

public class MeachilViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Tab切换监听
	 */
	private ChangeTabListener mChangeTab;
	/**
	 * Used for the page bounds checks and as the value sent to the tab listener.
	 */
	int currentIndex = 1;
	private final Context context;
	public GestureDetector gestureDetector;
	protected int FLING_MIN_DISTANCE = 60;
	/**
	 * Milliseconds during which isAnimation stays set after a swipe.
	 */
	long time = 350;
	boolean isNewDown = true;
	
	public MeachilViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		gestureDetector = new GestureDetector(this);

		setOnTouchListener(this); // 添加监听器
		// onTouch returns false for the down, so the event reaches onTouchEvent, and a
		// long-clickable view consumes it there so the rest of the gesture still arrives.
		setLongClickable(true); // 设置可长按事件
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		currentIndex = 1;
	}

	boolean isAnimation = false;
	/**
	 * The direction comes from comparing index with currentIndex; an equal index switches with no
	 * animation.
	 */
	public void setDisplayChild(int index) {
		if (index > currentIndex) {
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
		} else if (index < currentIndex) {
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		}
		super.setDisplayedChild(index);
		if (index > currentIndex) {
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		} else if (index < currentIndex) {
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
			MeachilViewFlipper.this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
		}
		currentIndex = index;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Re-arms onScroll so each new touch can change the page at most once.
		isNewDown = true;
		Log.i("MeachilViewFlipper", "onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i("MeachilViewFlipper", "onFling");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("MeachilViewFlipper", "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (isNewDown) {
			// e1 is the down event, so this is the total drag: down at x 300 and now at x 230
			// gives 70 > 60, which moves to the next page.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) { // 向左滑动的距离大于轻扫基准距离
				isNewDown = false;
				// 向前动画
				if (!isAnimation) {
					isAnimation = true;
					// Clears isAnimation after time ms, so swipes in that window are ignored even
					// after a new down.
					new Thread() {
						public void run() {
							try {
								Thread.sleep(time);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isAnimation = false;
						}
					}.start();
					// On the last child the index stays put and a toast is shown, but the listener
					// is still called with the unchanged index.
					if (currentIndex < getChildCount()-1) {
						currentIndex++;
						setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
						setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
						showNext();
					} else {
						ToastUtils.showToast(context, "已到达最后一页");
					}
					if (mChangeTab != null) {
						mChangeTab.onTabChanged(currentIndex);
					}
				}
			} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
				isNewDown = false;
				// 向后动画
				if (!isAnimation) {
					isAnimation = true;
					new Thread() {
						public void run() {
							try {
								Thread.sleep(time);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isAnimation = false;
						}
					}.start();
					// On the first child the index stays at 0, and the listener still gets 0.
					if (currentIndex > 0) {
						currentIndex--;
						setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
						setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
						showPrevious();
					} else {
						ToastUtils.showToast(context, "当前已是第一页");
					}
					if (mChangeTab != null) {
						mChangeTab.onTabChanged(currentIndex);
					}
				}
			}
		}
		// Returning false leaves the scroll marked as unconsumed by the detector.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i("MeachilViewFlipper", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("MeachilViewFlipper", "onSingleTapUp");
		return false;
	}

	/**
	 * 设置Tab切换监听
	 */
	public void setOnchangeTabListener(ChangeTabListener responseChangeTab) {
		this.mChangeTab = responseChangeTab;
	}

}
