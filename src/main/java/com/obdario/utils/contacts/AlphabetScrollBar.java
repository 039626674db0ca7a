/*
 * Draws "#" and A to Z in equal-height cells down a narrow view and maps touches to a cell.
 * onTouchEvent turns the touch's y into a cell index and, when it differs from the chosen one,
 * stores it, shows that letter in the overlay and calls the listener; onDraw paints the chosen
 * cell red. Lifting or cancelling resets the choice to -1 and hides the overlay; the listener and
 * the overlay are both optional.
 */
package com.obdario.utils.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside a contact list: "#" and "A".."Z" from top to bottom. Touching a letter
 * tells the listener and shows the letter in the overlay until the finger lifts.
 */
public class AlphabetScrollBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);
	}

	private OnLetterChangedListener listener;
	private TextView overlay;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 while no finger is down, otherwise an index into LETTERS.
	 */
	private int chosen = -1;

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setOverlayView(TextView overlay) {
		this.overlay = overlay;
		overlay.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 24dp wide and 16dp per letter (27 letters, 432dp tall), which resolveSize keeps
		// within the parent's limits.
		setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
				resolveSize((int) (LETTERS.length * 16 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getHeight() / (float) LETTERS.length;
		// The text size is 80% of a cell's height or of the width, whichever is smaller.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.RED : Color.DKGRAY);
			// The baseline sits a fifth of a cell above the cell's bottom; with 20px cells, "#" is
			// drawn at y 16 and "A" at y 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The y as a fraction of the height times 27: at height 540 a touch at y 100 gives 5, "E".
		// Clamping keeps a finger dragged above or below the view on "#" or "Z".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (overlay != null) {
				overlay.setVisibility(View.INVISIBLE);
			}
		} else if (index != chosen) {
			chosen = index;
			if (overlay != null) {
				overlay.setText(LETTERS[index]);
				overlay.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
