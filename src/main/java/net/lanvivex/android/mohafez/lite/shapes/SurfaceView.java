/*
 * Computes font sizes and line heights for a page view, and has two layouts. Ordinary pages split
 * the height into arraySize equal lines. Special pages size text against eight lines and are
 * vertically centred. getSuitableSize also stores the measured test-line width and the usable view
 * width in static fields, which other shapes such as VerseHeaderShape read later to centre
 * headers. Vertical scrolling is turned off.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * A view to view the content of the Quran - text or image.
 */
public class SurfaceView extends BaseQuranView {
	
	/**
	 * Kept so the tablet and orientation checks in getSuitableSize can query the device.
	 */
	private Context context;
	
	public SurfaceView(Context context) {
		super(context);
		this.context = context;
	}
	
	public SurfaceView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	public SurfaceView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected float getSuitableSize(String line, boolean special, String testSizeFontName){
		float canvasStartX = getWidth() - this.getPaddingLeft() - this.getPaddingRight() ; // we will start from right to left
		float canvasEndY = getHeight() - this.getPaddingBottom() - this.getPaddingTop();
		float lineYStep;
		if(special){
			// Special pages size text as if the page held eight lines, so each line gets more
			// height than on an ordinary page.
			lineYStep = canvasEndY / 8.0F;
		}
		else{
			lineYStep = canvasEndY / this.arraySize; // a fixed value
		}
		
		float[] widthAndHeight = updateWidthMeasure(line, testSizeFontName, this.fontSize);
		float fontSize = Helper.suitableTextSize(lineYStep, canvasStartX, widthAndHeight[0], widthAndHeight[1], this.fontSize);
		
		// The line is remeasured at the chosen size, and these statics are written on every call,
		// so the last page sized determines where headers are centred.
		TextPaint appropriateTextPaint = this.paintHolder.getTestSizeTextPaint(fontSize, testSizeFontName, this.getContext());
		sTestLineWidth = appropriateTextPaint.measureText(line);
		sSurfaceViewWidth = canvasStartX;
		
		if(special){
			// The stored width is taken before the scale-up below, so it reflects the unscaled
			// size; a size of 40 then becomes 44 on a landscape tablet and 56 otherwise.
			sTestLineWidth -= VALUE_TO_TRIM_SPECIAL;
			if(Helper.isTablet(this.context) && !Helper.isInPortrait(this.context)){
				fontSize *= 1.1;
			}
			else{
				fontSize *= 1.4;
			}
		}
		
		return fontSize;
	}
	
	@Override
	protected float updateWidthAndHeightAccordingToSizeChange(LineShape line, boolean specialPage){
		float canvasStartX = getWidth() - this.getPaddingLeft() - this.getPaddingRight() ; // we will start from right to left
		float canvasEndY = getHeight() - this.getPaddingBottom() - this.getPaddingTop();
		float lineYStep;
		if(specialPage){
			// On special pages, the line step is the first value returned by updateWidthMeasure
			// for the test line, not an even share of the height.
			lineYStep = this.updateWidthMeasure(testSizeLine, super.testSizeFontName, this.fontSize)[0];

			// update paddingTop so that we draw in the middle of canvas height.
			this.paddingTop = (int) (this.getPaddingTop() + ((canvasEndY - 8.0F * lineYStep) / 2.0F));
		}
		else{
			// An even split that matches the step used by getSuitableSize for ordinary pages.
			lineYStep = canvasEndY / this.arraySize;
		}
		
		return lineYStep;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	protected boolean allowVerticalScroll(){
		return false;
	}
	
}
