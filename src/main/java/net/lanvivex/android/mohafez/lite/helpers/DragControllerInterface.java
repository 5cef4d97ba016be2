/*
 * Declares what a drag controller offers: starting a drag, moving a view freely or only vertically
 * through its RelativeLayout params, returning it to its start, and reporting drops.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

public interface DragControllerInterface {

	public void setOnDropListener(onDropListener dropListener);

	public boolean prepareDrag(View v, Bitmap bitmap);

	public boolean isDragging();

	public RelativeLayout.LayoutParams drag(View dragView, float x, float y);

	public void endDrag(float x, float y);

	public RelativeLayout.LayoutParams dragVertically(View dragView, float y);

	public RelativeLayout.LayoutParams moveToInitialPos(View v);

}
