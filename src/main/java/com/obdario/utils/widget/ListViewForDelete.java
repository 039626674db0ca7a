/*
 * Turns each row into a swipe-to-reveal item, where the row is a ViewGroup whose child 0 holds the
 * content in RelativeLayout params and child 1 is a button whose layout width sets how far the
 * content may slide. A down event picks the row and its params. A horizontal move writes a
 * negative left margin of half the leftward drag into those params. An up event applies them,
 * snapping the row open or shut, and passes the event on as a click only when no row was open and
 * the touched row sat at margin zero.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ListViewForDelete extends ListView {
	/**
	 * Set at each down, and read at up to decide whether ListView gets the up event and so can
	 * fire an item click.
	 */
	boolean answerClick = true;

	private int mDownX;
	private int mDownY;

	private int mScreenWidth;
	private int mDeleteBtnWidth;
	private boolean isDeleteShown;
	private RelativeLayout.LayoutParams mLayoutParams;
	private android.view.ViewGroup mPointChild;

	public ListViewForDelete(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListViewForDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Used as the content's fixed width, so sliding the row left pushes the content out rather
		// than shrinking it.
		mScreenWidth = dm.widthPixels;
	}

	/**
	 * 触摸事件监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isAnswer = true;

		// With no row under the finger, move and up events are consumed here and never reach
		// ListView.
		if (mPointChild == null && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return isAnswer;
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			performActionDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			isAnswer = performActionMove(ev);
			break;

		case MotionEvent.ACTION_UP:
			// When the up counts as a click, ListView sees it and can fire the item click.
			isAnswer = performActionUp();
			if (isAnswer) {
				isAnswer = super.onTouchEvent(ev);
			}
			break;
		}

		return isAnswer;
	}

	/**
	 * Action_Down事件
	 * 
	 * @param ev
	 */
	private void performActionDown(MotionEvent ev) {
		// A down while a row is open only closes that earlier row and never counts as a click.
		answerClick = !isDeleteShown;
		if (isDeleteShown) {
			turnToNormal();
		}

		mDownX = (int) ev.getX();
		mDownY = (int) ev.getY();
		// pointToPosition gives an adapter position, so the first visible position is subtracted
		// to get the child index; an off-row touch gives an out-of-range index and getChildAt
		// returns null.
		mPointChild = (ViewGroup) getChildAt(pointToPosition(mDownX, mDownY) - getFirstVisiblePosition());
		if (mPointChild == null) {
			return;
		}
		if (mPointChild.getChildAt(1) != null) {
			mDeleteBtnWidth = mPointChild.getChildAt(1).getLayoutParams().width;
		} else {
			// With no button view the width is 0, so moves clamp the margin to 0 and the row never
			// opens.
			mDeleteBtnWidth = 0;
		}
		mLayoutParams = (RelativeLayout.LayoutParams) mPointChild.getChildAt(0).getLayoutParams();
		mLayoutParams.width = mScreenWidth;

		if (answerClick && mLayoutParams.leftMargin == 0) {
			answerClick = true;
		} else {
			answerClick = false;
		}
	}

	/**
	 * Action_Move事件
	 * 
	 * @param ev
	 */
	private boolean performActionMove(MotionEvent ev) {
		int nowX = (int) ev.getX();
		int nowY = (int) ev.getY();
		int diffX = nowX - mDownX;
		int diffY = nowY - mDownY;

		if (Math.abs(diffX) > Math.abs(diffY)) {
			if (nowX < mDownX) {
				int leftMargin = (nowX - mDownX) / 2;
				if (-leftMargin >= mDeleteBtnWidth) {
					// Example: a 300 px leftward drag gives -150, clamped to -100 when the button
					// is 100 px wide; a 120 px drag gives -60.
					leftMargin = -mDeleteBtnWidth;
				}
				mLayoutParams.leftMargin = leftMargin;
			}
			return true;
		}

		// A vertical drag goes to ListView's own handling, which scrolls and flings the list.
		return super.onTouchEvent(ev);
	}

	/**
	 * Action_Up事件
	 */
	private boolean performActionUp() {

		// Example with a 100 px button: margin -60 gives 60 > 50, so the row snaps open at -100;
		// margin -40 closes it.
		if (-mLayoutParams.leftMargin > mDeleteBtnWidth / 2) {
			mLayoutParams.leftMargin = -mDeleteBtnWidth;
			isDeleteShown = true;
		} else {
			turnToNormal();
		}
		mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);

		// The up event reaches ListView's own handling only when the row was closed at down.
		return answerClick;
	}

	/**
	 * 处于删除状态,返回正常状态
	 */
	public void turnToNormal() {
		// Acts on the row and params picked at the last down, so it needs a prior down on a row.
		mLayoutParams.leftMargin = 0;
		mPointChild.getChildAt(0).setLayoutParams(mLayoutParams);
		isDeleteShown = false;
	}

	/**
	 * 当前点击条目是否可以相应点击事件
	 */
	public boolean canClick() {
		// False while any row is swiped open.
		return !isDeleteShown;
	}
}
