/*
 * Moves a view inside a RelativeLayout by rewriting its margins while the user drags it.
 * prepareDrag saves the view's starting margins and a bitmap of it, then sets the dragging flag.
 * The caller must also store the touch-down coordinates through setInitialActionDownX and
 * setInitialActionDownY, because drag and dragVertically measure movement from initialDownY. Each
 * drag step changes and returns the view's own LayoutParams object. endDrag clears the flag and
 * calls the drop listener, and moveToInitialPos puts back the saved margins. Horizontal moves use
 * the left margin on tablets in landscape and the right margin everywhere else.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

public class DragController implements DragControllerInterface {

	private boolean isDragging;
	private onDropListener onDropListener;
	private Bitmap draggingBitmap;
	private int initialDownY;
	private int initialDownX;
	private int[] initialLoc;
	private int initialTopMargin;
	private int initialLeftMargin;
	private int initialRightMargin;
	private Context context;
	/**
	 * Read once in the constructor and used as the bounds when margins are clamped.
	 */
	private int screenWidth, screenHeight;

	public final String TAG = "DragController";
	private Logger logger;

	public DragController(Context context) {
		super();

		this.context = context;
		this.isDragging = false;
		int[] dim = Helper.getScreenDimensions(context);
		this.screenWidth = dim[0];
		this.screenHeight = dim[1];
		logger = Logger.getInstance();
	}

	@Override
	public void setOnDropListener(onDropListener dropListener) {
		this.onDropListener = dropListener;
	}

	@Override
	public boolean prepareDrag(View v, Bitmap bitmap) {
		boolean res = false;
		if (!isDragging) {
			if (bitmap != null) {
				draggingBitmap = bitmap;
			} else {
				draggingBitmap = getViewBitmap(v);
			}
			isDragging = true;
			RelativeLayout.LayoutParams lp;
			lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			initialTopMargin = lp.topMargin;
			initialLeftMargin = lp.leftMargin;
			initialRightMargin = lp.rightMargin;
			res = true;
		}

		return res;
	}

	/**
	 * Copies the view's drawing cache into a new bitmap, building the cache on a transparent
	 * background. Returns null when no cache can be produced.
	 */
	private Bitmap getViewBitmap(View v) {
		Bitmap bitmap;
		v.clearFocus();
		v.setPressed(false);

		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		// A nonzero cache background means any existing cache was drawn on that color, so it is
		// thrown away before the rebuild.
		if (color != 0) {
			v.destroyDrawingCache();
		}

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		v.setDrawingCacheBackgroundColor(0);
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			bitmap = null;
		} else {
			bitmap = Bitmap.createBitmap(cacheBitmap);
			// Restore the view
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}

		return bitmap;
	}

	@Override
	public boolean isDragging() {
		return isDragging;
	}

	@Override
	public RelativeLayout.LayoutParams drag(View dragView, float x, float y) {
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
		int prevTopMargin = lp.topMargin;

		// The new top margin is the saved margin plus how far the finger has moved since
		// touch-down. For example, initialTopMargin -300, initialDownY 500 and y 600 give moveY
		// -200. parallaxYShift is how far that moves the view from its current margin, and it is
		// used to predict the view's bottom edge.
		int moveY = initialTopMargin + ((int) y - initialDownY);
		int parallaxYShift = moveY - prevTopMargin;

		int loc[] = new int[2];
		dragView.getLocationOnScreen(loc);

		// don't move if the view would go past the bottom of the screen

		if (moveY > 0) {
			lp.topMargin = -26;
		} else if ((loc[1] + parallaxYShift + dragView.getMeasuredHeight()) > screenHeight) {

		} else {
			// The margin is never set below the saved starting margin, so the view can't be
			// dragged higher than where it began.
			if (moveY < initialTopMargin)
				lp.topMargin = initialTopMargin;
			else
				lp.topMargin = moveY;

		}

		//in landscape for tablets revers margins
		if (Helper.isTablet(context) && (!Helper.isTablet(context) || !Helper.isInPortrait(context))) {
			if (Helper.isTablet(context) && !Helper.isInPortrait(context)) {
				// x becomes the left margin, capped so the view's right edge stays on screen.
				int newLeftMargin = (int) x;
				if (newLeftMargin > (screenWidth - dragView.getWidth()))
					lp.leftMargin = screenWidth - dragView.getWidth();
				else
					lp.leftMargin = newLeftMargin;
			}
		}else{
			// Here x is the view's left edge, and the right margin is derived from it, never below
			// 0. For example, screenWidth 1080, x 700 and width 200 give 180, while x 950 gives
			// -70, which becomes 0.
			lp.rightMargin = screenWidth - ((int) x + dragView.getWidth());
			if (lp.rightMargin < 0)
				lp.rightMargin = 0;	
		}

		return lp;
	}

	@Override
	public RelativeLayout.LayoutParams dragVertically(View dragView, float y) {
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
		// The top margin is kept between the saved starting margin and 0. For example,
		// initialTopMargin -400, initialDownY 300 and y 150 give -550, which is raised to -400.
		int moveY = (int) y - initialDownY;

		int newTopMargin = initialTopMargin + moveY;
		if (newTopMargin > 0)
			lp.topMargin = 0;
		else {
			if (newTopMargin < initialTopMargin) {
				lp.topMargin = initialTopMargin;
			} else
				lp.topMargin = newTopMargin;
		}
		return lp;
	}

	@Override
	public void endDrag(float x, float y) {
		// The flag is cleared before the listener runs, so prepareDrag will accept a new drag from
		// inside onDrop.
		isDragging = false;
		if (onDropListener != null)
			onDropListener.onDrop(x, y);
	}

	public Bitmap getDraggingBitmap() {
		return draggingBitmap;
	}

	public int getInitialX() {
		return initialDownX;
	}

	public int getInitialY() {

		return initialDownY;
	}

	public void setInitialActionDownX(int x) {
		this.initialDownX = x;
	}

	public void setInitialActionDownY(int y) {
		this.initialDownY = y;
	}

	public void setInitialLoc(int[] loc) {
		this.initialLoc = loc;
	}
	
	@Override
	public RelativeLayout.LayoutParams moveToInitialPos(View v) {

		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// Restores only the margins that drag can change, using the same tablet-landscape test to
		// pick left or right.
		lp.topMargin = initialTopMargin;
		//in landscape for tablets revers margins
		if (Helper.isTablet(context) && (!Helper.isTablet(context) || !Helper.isInPortrait(context))) {
			if (Helper.isTablet(context) && !Helper.isInPortrait(context)) {
				lp.leftMargin = initialLeftMargin;
			}
		} else {
			lp.rightMargin = initialRightMargin;
		}

		return lp;
	}

}
