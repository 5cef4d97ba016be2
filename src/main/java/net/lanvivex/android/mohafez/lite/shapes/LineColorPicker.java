/*
 * Shows the colours of the bookmark_colors resource array as equal-width cells across the view and
 * picks one by tap. Each constructor calls init, which copies the array and preselects its first
 * colour. setSelectedColor and the touch handler both write selectedColor and call invalidate, and
 * onDraw then redraws every cell from that value.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.lanvivex.android.mohafez.lite.R;

/**
 * A row of the bookmark colours, one equal cell each. The selected cell is drawn at full height,
 * the others inset; a tap selects the cell under the finger. The first colour is selected until
 * another is chosen.
 */
public class LineColorPicker extends View {

	/**
	 * Filled once by init; its order is the left-to-right order of the cells.
	 */
	private int[] colors;
	/**
	 * Holds a colour value, not an index, so every cell whose colour equals it is drawn as
	 * selected, and a colour missing from the array leaves all cells inset.
	 */
	private int selectedColor;
	/**
	 * One Paint shared by all cells; onDraw sets its colour before each rectangle.
	 */
	private Paint paint = new Paint();

	public LineColorPicker(Context context) {
		super(context);
		init();
	}

	public LineColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		TypedArray bookmarkColors = getResources().obtainTypedArray(R.array.bookmark_colors);
		colors = new int[bookmarkColors.length()];
		for (int i = 0; i < colors.length; i++)
			colors[i] = bookmarkColors.getColor(i, 0);
		bookmarkColors.recycle();
		// An empty array makes this throw, so the resource must hold at least one colour.
		selectedColor = colors[0];
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public int getColor() {
		return selectedColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 40 dp in pixels, for example 80 at density 2.0; resolveSize keeps it unless the height
		// spec forces another size.
		int minHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(minHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = (float) getWidth() / colors.length;
		// With a height of 80 the inset is 16, so an unselected cell spans 16 to 64 and the
		// selected one spans 0 to 80.
		float inset = getHeight() / 5f;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			float top = colors[i] == selectedColor ? 0 : inset;
			canvas.drawRect(i * cellWidth, top, (i + 1) * cellWidth, getHeight() - top, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Maps x to a cell, for example x 125 on a width of 300 with 6 colours gives 2.5,
			// which truncates to 2; a lift at or past the right edge gives 6, and the check below
			// rejects it.
			int index = (int) (event.getX() * colors.length / getWidth());
			if (index >= 0 && index < colors.length)
				setSelectedColor(colors[index]);
		}
		// Returning true keeps the gesture coming to this view after ACTION_DOWN; only ACTION_UP
		// selects.
		return true;
	}
}
