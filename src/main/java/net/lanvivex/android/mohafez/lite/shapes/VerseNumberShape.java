package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PaintsFontsHolder;

/**
 * Draws a verse number as one entity in a line, square in its layout height but advancing the line
 * by its tight glyph width. setHeight derives the quarter, half and three-quarter offsets from the
 * line height. updateActualWidthAndHeight measures the text's real bounds and is called lazily on
 * the first draw, which also builds the highlight rect. Each draw paints, in order, the highlight,
 * bookmark and selection backgrounds under the text, then moves the shared LastState x leftwards.
 */
public class VerseNumberShape extends EntityShape {
	
	protected Rect srcRect;
	private float quarter = 0;
	private float half = 0;
	/**
	 * Page id taken from the encoded word when the shape is built, for the special-page checks.
	 */
	private int pageId;
	
	public VerseNumberShape(QuranEncoded word, boolean selected,
			Paint backgroundPaint, int saveState,
			PaintsFontsHolder paintsHolder, Context context) {
		super(word, selected, backgroundPaint, saveState, paintsHolder,	context, Shape.MediaType.FONT);
		this.pageId = word.getPageId();
		// below Ice Cream Sandwich (4.0) the reversed text of the verse number is used
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			this.text = word.getReversedText();
		}
		else{
			this.text = word.getText();
		}
	}
	
	@Override
	public void setHeight(float height){
		// Skipped when the height is unchanged, so repeated calls with the same value keep the
		// current rect.
		if(this.height != height){
			this.height = height;
			width = height;
			quarter = height / 4;
			// The text baseline sits at three quarters of the height; for a height of 60 this
			// gives a quarter of 15, a baseline offset of 45 and a half of 30.
			this.thirdHeight = quarter * 3;
			half = quarter * 2;
			// An existing rect is resized in place so it stays square at the new height.
			if(rect != null){
				rect.bottom = rect.top + height;
				rect.right = rect.left + width;
			}
		}
	}
	
	@Override
	public float getWidth(){
		// Reports the tight ink width from getTextBounds rather than the advance width, so
		// neighbours are laid out against the glyphs themselves.
		return this.actualWidth;
	}
	
	@Override
	public void updateActualWidthAndHeight(){
		Rect tempRect = new Rect();
		this.currentPaint = painsHolder.getPaint(encoded.getType(), this.highlightState);
		currentPaint.getTextBounds(text, 0, text.length(), tempRect);
		// The advance width overwrites the square width set by setHeight, and draw later uses it
		// when positioning this shape.
		width = currentPaint.measureText(text);
		this.actualHeight = tempRect.height();
		this.actualWidth = tempRect.width();
	}
	
	@Override
	public LastState draw(Canvas canvas, LastState lastState){
		currentPaint = painsHolder.getPaint(this.encoded.getType(), this.highlightState);
		
		checkAndChangeXPosition(lastState.x, width);
		changeYPosition(lastState.y);
		
		getTempXPosition();
		
		if(rect == null){
			updateActualWidthAndHeight();
			// For the first entity in a line, the rect reaches out to lastState.width when the x
			// position falls short of it, and for the last entity it extends to the left edge at
			// 0, so highlights cover the line ends.
			float rectRight = firstInLine && xPosition < lastState.width ?
					lastState.width : xPosition;
			float rectLeft = lastInLine ? 0 : xPosition - actualWidth;
			rect = new RectF(rectLeft, yPosition, rectRight, yPosition+height);
		}
		
		if(srcRect == null){
			
		}
		
		getYCenter();

		canvas.save();
		if(mediaType == MediaType.FONT){
			canvas.translate(translateX, translateY);
		}
		if(this.highlighted){
			canvas.drawRect(this.rect, this.highlightPaint);
		}
		if(bookmarkHighlighted){
			// The bookmark color is applied to the shared paint on every draw, because that paint
			// may be used by other entities with other colors.
			this.bookmarkHighlightPaint.setColor(bookmarkColor);
			canvas.drawRect(this.rect, this.bookmarkHighlightPaint);
		}
		if(this.selected){
			canvas.drawRect(this.rect, this.selectedBackgroundPaint);
		}
		canvas.drawText(this.text, xPosition, yPosition + this.thirdHeight, currentPaint);
		// Advances by the tight width measured in updateActualWidthAndHeight, which must have run
		// on an earlier draw before this line is reached.
		lastState.x = xPosition - this.actualWidth;
		canvas.restore();

		return lastState;
	}
	
	private float getTempXPosition() {
		return Helper.isSpecialPage(pageId) ? (xPosition - (width / 2)) : (xPosition - (width / 2));
	}
	
	private float getYCenter(){
		return Helper.isSpecialPage(pageId) ? yPosition + half : yPosition + half;
	}
	
}
