package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.helpers.PaintsFontsHolder;

/**
 * Draws a header entity, placing a header bitmap from the paint holder under its text. The text
 * rect, source rect and destination rect are built once, on the first draw that can build them.
 * For font pages the bitmap is centred horizontally to the width of the longest test line stored
 * by SurfaceView. For image pages it fills the entity's own rect, stretched 10% taller, and is
 * composited behind content already drawn. Each draw moves the shared LastState x to the left by
 * the text width.
 */
public class VerseHeaderShape extends EntityShape {
	
	protected Rect srcRect;
	private Context context;
	
	public VerseHeaderShape(QuranEncoded word, PaintsFontsHolder painsHolder, Context context, Shape.MediaType mediaType) {
		// Headers are always created unselected, with no background paint and in the saved state.
		super(word, false, null, VerseShape.SAVE_STATE_SAVED, painsHolder, context, mediaType);
		this.context = context;
	}
	
	@Override
	public LastState draw(Canvas canvas, LastState lastState){
		currentPaint = painsHolder.getPaint(encoded.getType(), highlightState);

		checkAndChangeXPosition(lastState.x, lastState.width);
		changeYPosition(lastState.y);

		if(rect == null){
			width = currentPaint.measureText(text);
			rect = new RectF(xPosition-lastState.width, yPosition, xPosition, yPosition + height);
		}

		// If the header bitmap is not yet available, both rects stay null and are retried on the
		// next draw.
		if(srcRect == null && painsHolder.getSuraTitleHeader() != null){
			srcRect = new Rect(0, 0, painsHolder.getSuraTitleHeader().getWidth(), painsHolder.getSuraTitleHeader().getHeight());
			if(mediaType == MediaType.FONT){
				final int longestLineWidth = (int) BaseQuranView.sTestLineWidth;
				// Centres the header; for example, a view 1000 px wide with a longest line of 800
				// px gives a start of 100, so the bitmap spans 100 to 900.
				final int startXPos = ((int) BaseQuranView.sSurfaceViewWidth - longestLineWidth) / 2;
				destRect = new Rect(startXPos, (int)yPosition, startXPos + longestLineWidth, (int) (yPosition + height));
			}
			else{
				// the header image is drawn 10% taller than the text rect
				final int heightIncrease = (int) (0.10 * rect.height());
				destRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right , (int) rect.bottom + heightIncrease);
			}
		}
		
		canvas.save();

		if(mediaType == MediaType.FONT){
			canvas.translate(translateX, translateY);
		}
		Paint p = new Paint();
		if(mediaType == MediaType.IMAGE){
			// DST_OVER paints the bitmap only where the canvas is still empty, so it appears
			// behind anything already drawn there.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		}
		if(painsHolder.getSuraTitleHeader() != null){
			canvas.drawBitmap(painsHolder.getSuraTitleHeader(), srcRect, destRect, p);
		}
		canvas.drawText(text, xPosition, yPosition+thirdHeight, currentPaint);

		// Moves the next entity's start leftwards by this text's width, because lines are laid out
		// from right to left.
		lastState.x = xPosition - width;
		canvas.restore();

		return lastState;
	}
	
}
