/*
 * An ImageView clipped to a rectangle the size of the view with 6dp rounded corners.
 */
package com.obdario.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture has rounded corners.
 */
public class RoundImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF bounds = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 6dp in pixels, e.g. 18px at density 3; the path is rebuilt on every draw, so a change of
		// size is picked up.
		float radius = getResources().getDisplayMetrics().density * 6;
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Set before super.onDraw so the image drawn there is clipped; the background is drawn
		// before onDraw and is not.
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
