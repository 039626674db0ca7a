/*
 * Makes a ListView report the full height of all its items instead of a scrolling viewport.
 */
package com.obdario.utils.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AdaptiveListView extends ListView {

	public AdaptiveListView(Context context) {
		super(context);
	}

	public AdaptiveListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdaptiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with an effectively unbounded height so every item is laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by two because MeasureSpec keeps its mode in the top two bits,
		// so a size must fit in 30 bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
