/*
 * A ScrollView whose flings start at one sixth of the given velocity, using integer division, so a
 * 6000 px/s fling starts at 1000.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MeachilScrollView extends ScrollView {

	public MeachilScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeachilScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MeachilScrollView(Context context) {
		super(context);
	}
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY / 6);
	}
}
