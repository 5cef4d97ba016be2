package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that draws its text on a single line, keeping only the trailing part
 * that fits in the available width.
 */
public class ProgressTextView extends TextView {
	
	private float x;
	private float y;
	private boolean calculated = false;
	private String text;

	public ProgressTextView(Context context) {
		super(context);
	}
	
	public ProgressTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ProgressTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * This overloads the CharSequence setter rather than overriding it, so only text set through
	 * this method is laid out by draw().
	 */
	public void setText(String text){
		this.text = text;
		calculated = false; // text will be recalculated just before drawing
	}
	
	@Override
	public void draw(Canvas canvas){
		// Layout runs once per setText, on the first draw with non-empty text. For example, with
		// 30 chars of which 20 fit, the first 10 are dropped.
		if(!calculated && text != null && text.length() > 0){ // draw the text on one line
			TextPaint paint = getPaint();
			float xWidth = getWidth() - getPaddingRight() - getPaddingLeft();
			int charCount = paint.breakText(text, false, xWidth, null); // charCount is the number of chars of text that can be shown
			int splitPlace = text.length() - charCount;
			text = text.substring(splitPlace); // keep only the trailing part of the text that fits
			// Right-aligns the kept text against the right padding.
			x = getWidth() - getPaddingRight() - paint.measureText(text);
			// Integer arithmetic puts the baseline at three quarters of the content height: 101 px
			// with no padding gives y = 75.
			y = getPaddingTop() + ((getHeight()-getPaddingBottom()-getPaddingTop())) * 3/4;
			calculated = true;
		}
		super.draw(canvas);
		canvas.drawText(text, x, y, getPaint());
		
	}
}
