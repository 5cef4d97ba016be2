package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A drawer container that only reports and clears its opened state.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {

	private boolean opened;

	public MultiDirectionSlidingDrawer(Context context) {
		super(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpened() {
		return opened;
	}

	public void close() {
		opened = false;
	}
}
