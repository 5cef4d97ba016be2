package net.lanvivex.android.mohafez.lite.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * A Shape is just any shape that can be drawn, simple shapes include EntityShape, VerseShape,
 * VerseNumberShape... etc.
 */
public abstract class Shape {
	
	public enum MediaType {
		FONT, IMAGE;
		/**
		 * Maps 1 to IMAGE and every other id, including 0 and unknown values, to FONT. This
		 * overloads the enum's generated valueOf(String).
		 */
		public static MediaType valueOf(int id) {
			MediaType selected = FONT;
			switch(id){
		        case 1:  selected = IMAGE;
		                 break;
		        default: selected = FONT;
		                 break;
			}
			return selected;
		}
	}
	
	protected float xPosition;
	protected float yPosition; // the yPosition of the Shape relative to its parent
	/**
	 * The shapes shown apply this translation to the canvas only for FONT media.
	 */
	protected int translateX = 0; 
	protected int translateY = 0;
	protected float width;
	protected float height;
	protected float scaleX = 1f;
	protected float scaleY = 1f;
	protected MediaType mediaType = MediaType.FONT;
	protected Paint highlightPaint;
	protected Paint bookmarkHighlightPaint;
	protected Paint wordBackgrndHighlightingPaint;
	protected Paint selectedBackgroundPaint;
	protected TextPaint currentPaint;
	
	public Shape() {
		
	}

	/**
	 * Draws the Shape; meant to be overridden by the inherited classes.
	 * @param canvas we need to pass in the canvas to the method.
	 * @param lastState save the last Shape state to know where to start drawing the next - as whether on the same line or beginning on a new one.
	 * @return LastState to be used when drawing the following shapes.
	 */
	public LastState draw(Canvas canvas, LastState lastState) {
		// Shapes drawn in sequence must override this, because callers pass the returned state on
		// to the next shape.
		return null;
	}
	
	public void draw(Canvas canvas){
		
	}
	
	/**
	 * A method to check if a point [x, y] is included with a Shape
	 * @param x
	 * @param y
	 * @return boolean - true if the touch fall inside it false otherwise.
	 */
	public abstract boolean contains(float x, float y);
	
	public void setHighlightPaint(Paint paint){
		this.highlightPaint = paint;
	}
	
	public void setTranslation(int x, int y){
		this.translateX = x;
		this.translateY = y;
	}
	
	public void setScale(float x, float y){
		this.scaleX = x;
		this.scaleY = y;
	}
	
	public void setMediaType(MediaType mediaType){
		this.mediaType = mediaType;
	}
	
	public MediaType getMediaType(){
		return this.mediaType;
	}
}
