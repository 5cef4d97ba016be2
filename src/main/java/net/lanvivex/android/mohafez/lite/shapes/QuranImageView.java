/*
 * Lays out a page shown as images rather than font text, reusing the sizing of its parent view
 * unchanged. setVerses loads the font into the shared paint holder, then walks the encoded words
 * in order. It wraps each word in an EntityShape, groups words that share an identifier into the
 * verses map, and appends each word to the LineShape for its line. Both of these structures are
 * cleared or reinitialized first, so each call rebuilds the page from scratch.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;

public class QuranImageView extends SurfaceView {
	
	public QuranImageView(Context context) {
		super(context);
	}
	
	public QuranImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public QuranImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected float getSuitableSize(String line, boolean special, String testSizeFontName){
		return super.getSuitableSize(line, special, testSizeFontName);
	}
	
	@Override
	protected float updateWidthAndHeightAccordingToSizeChange(LineShape line, boolean special){
		return super.updateWidthAndHeightAccordingToSizeChange(line, special);
	}
	
	@Override
	public void draw(Canvas canvas){
		if(ready){
			
		}
	}
	
	@Override
	public boolean setVerses(List<QuranEncoded> verses, String fontName, Context context){
		// If the font cannot be set, nothing is rebuilt and the previous lines and verses stay in
		// place; the caller only learns of this through the false return.
		boolean success = this.paintHolder.setTextFont(getContext(), fontName);
		if(success){
			float canvasStartX = getWidth() - getPaddingLeft() - getPaddingRight(); // we will start from right to left
			float canvasEndY = getHeight() - getPaddingBottom() - getPaddingTop();
			// The usable height is split evenly over arraySize lines; for example, 900 px with
			// arraySize 15 gives 60 px per line.
			float lineYStep = canvasEndY / this.arraySize; // a fixed value
			

			int size = verses.size();
			initLines();
			this.verses.clear();
			for(int i = 0; i < size; i++){
				final QuranEncoded verse = verses.get(i);
				EntityShape word = EntityShape.
						getSuitableEntityShape(verse, false, this.backgroundPaint, VerseShape.SAVE_STATE_NOT_SAVED, this.paintHolder, context, Shape.MediaType.IMAGE);
				// Words with the same identifier collect into one list, created the first time
				// that identifier appears.
				List<EntityShape> verseList = this.verses.get(word.getIdentifier());
				if(verseList == null){
					verseList = new ArrayList<EntityShape>();
					this.verses.put(word.getIdentifier(), verseList);
				}
				// Line ids are 1-based, so lineId must be at least 1 and within the lines array,
				// or this indexing throws.
				LineShape line = this.lines[verse.getLineId() - 1];
				// A LineShape is created only for the first word on that line; later words on the
				// same line are appended to it in input order.
				if(line == null){
					line = new LineShape(canvasStartX, canvasStartX, lineYStep, this.paintHolder, i * lineYStep + this.paddingTop);
					this.lines[verse.getLineId() - 1] = line;
				}
				word.setMediaType(Shape.MediaType.IMAGE);
				line.addEntity(word);
				verseList.add(word);
			}
		}
		return success;
	}
	
}
