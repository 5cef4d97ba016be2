/*
 * Adds vertical scrolling and text-size fitting to BaseQuranView. Scroll gestures move the content
 * up or down and mark the view for a redraw. The size methods measure a sample line with the
 * test-size font and turn that measure into a text size or a line height.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class ExtendedSurfaceView extends BaseQuranView {


	public ExtendedSurfaceView(Context context) {
		super(context);
	}

	public ExtendedSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onViewScroll(MotionEvent e1, MotionEvent e2,
			float distanceX_Reverse, float distanceY_Reverse) {
		// Scrolls only when vertical motion dominates; equal magnitudes are ignored. For example,
		// distanceY -20 with distanceX 5 gives yDiff 20 and calls moveTopToBottom(20).
		if(Math.abs(distanceY_Reverse) > Math.abs(distanceX_Reverse)){ // restrict movement to one way ( xor )
			float yDiff = -distanceY_Reverse;
			if(yDiff>0){
				moveTopToBottom(yDiff);
			}else{
				moveBottomToTop(yDiff);
			}
			// Clearing this stops the finger lift that ends the scroll from being handled as a
			// tap.
			shouldConsiderUp = false; // we scrolled, don't consider the next up
			setShouldInvalidate(true);
			refreshNotes();
		}
	}

	@Override
	protected boolean allowVerticalScroll() {
		return true;
	}

	protected float getSuitableSize(LineShape line, boolean special) {
		float totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float totalHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		float approximateHeight;
		if(special){
			approximateHeight = totalHeight/8;
		}else{ 
			approximateHeight = totalHeight/arraySize;
		}
		// Measures again first so getWidth reflects the line's current paint before the size is
		// worked out.
		line.updateWidthMeasure();
		float textSize = Helper.suitableTextSize(totalHeight, totalWidth,
				line.getActualHeight(), line.getWidth(), fontSize);
		return textSize;
	}

	@Override
	protected float updateWidthAndHeightAccordingToSizeChange(LineShape line, boolean special) {
		float heightRet;
		if(special){
			float[] ret = this.updateWidthMeasure(testSizeLine, testSizeFontName, fontSize);
			heightRet = ret[0]; // same size as the text
		}else{
			float[] ret = this.updateWidthMeasure(testSizeLine, testSizeFontName, fontSize);
			// Normal lines get a quarter extra spacing: a measured height of 40 gives 50.
			heightRet = 5f/4f * ret[0];
		}
		return heightRet;
	}

	@Override
	protected float getSuitableSize(String line, boolean special, String testSizeFontName) {
		float totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float totalHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		float approximateHeight;
		if(special){
			approximateHeight = totalHeight/8;
		}else{ 
			approximateHeight = totalHeight/arraySize;
		}
		float[] ret = this.updateWidthMeasure(line, testSizeFontName, fontSize);
		float textSize = Helper.suitableTextSize(totalHeight, totalWidth, ret[0],
				ret[1], fontSize);
		// save the test line width and view width
		TextPaint textPaintDebug = paintHolder.getTestSizeTextPaint(textSize, testSizeFontName, getContext());
		// The test line width is measured at the size before the special scaling, and both widths
		// are stored for later use.
		sTestLineWidth = textPaintDebug.measureText(line);
		sSurfaceViewWidth = totalWidth;
		if(special){
			sTestLineWidth-=VALUE_TO_TRIM_SPECIAL;
			// Special text is enlarged after measuring: 20 becomes 30.
			textSize = (float) (1.5 * textSize);
		}
		return textSize;
	}
	
	

	

}
