package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager whose paging can be switched off. When it is on, it takes over only mostly horizontal
 * drags.
 */
public class NonSwipeableViewPager extends ViewPager {
	private final String TAG = "NonSwipeableViewPager";
	private boolean swipeable = true;
	private int mTouchSlop;

	public NonSwipeableViewPager(Context context) {
		super(context);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public void setSwipeable(boolean b) {
		swipeable = b;
	}

	public boolean inSwipeable() {
		return this.swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When not swipeable it never intercepts, so children receive every event.
		if (swipeable) {
			final int action = MotionEventCompat.getActionMasked(event);
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				// Release the scroll.
				mIsScrolling = false;
				return false; // Do not intercept touch event, let the child
								// handle it
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mPreviousX = (int) event.getX();
				mPreviousY = (int) event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mIsScrolling) {
					// We're currently scrolling, so yes, intercept the
					// touch event!
					return true;
				}

				// If the finger has moved more than the touch slop,
				// decide whether to start the scroll
				final int xDiff = Math.abs(calculateDistanceX(event));
				// Both distance helpers update the previous coordinates, so each MOVE is measured
				// from the last event, not from DOWN.
				final int yDiff = Math.abs(calculateDistanceY(event));

				if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
					// Moves with under 2px horizontal are left to the child; this also keeps xDiff
					// nonzero for the division below.
					if (xDiff < 2) {
						mIsScrolling = false;
						return false;
					}

					// intercept only mostly-horizontal moves
					if (Math.abs((float) yDiff / xDiff) > 1) {
						mIsScrolling = false;
						return false;
					} else {
						mIsScrolling = true;
						return true;
					}
				}
				break;
			}
			}

			// In general, we don't want to intercept touch events. They should
			// be
			// handled by the child view.
			mIsScrolling = super.onInterceptTouchEvent(event);
			return mIsScrolling;
		} else
			return false;
	}

	private boolean mIsScrolling;
	private int mPreviousX;
	private int mPreviousY;

	private int calculateDistanceY(MotionEvent event) {
		final int y = (int) event.getY();
		// Calculate the distance moved
		final int dy = y - mPreviousY;
		mPreviousY = y;
		return dy;
	}

	private int calculateDistanceX(MotionEvent event) {
		final int x = (int) event.getX();
		final int dx = x - mPreviousX;
		mPreviousX = x;
		return dx;
	}
} //end NonSwipeableViewPager
