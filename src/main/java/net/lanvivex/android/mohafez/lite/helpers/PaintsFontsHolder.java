/*
 * Keeps the TextPaint objects, typefaces and sura header bitmap used to draw a page, building and
 * caching each one lazily. The page id decides, through Helper.isSpecialPage, whether the special
 * or the normal verse separator paint is used and whether the basmala is shrunk. getPaint hands
 * out one shared paint per kind after setting its color from a highlight state, so each call
 * recolors that paint for everyone holding it. savedColor and playingColor are static and so
 * shared by all instances, with the last constructor call setting them.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.TextPaint;

import net.lanvivex.android.mohafez.lite.R;

public class PaintsFontsHolder {

	private static final String basmalaFontName = "QCF_BSML.ttf";
	private Bitmap suraTitleHeader;
	private int suraTitleWidth;

	private int suraTitleHeight;
	private Typeface basmalaTypeFace;
	private String currentFontName;
	private Typeface currentTextTypeface;
	private static final String VERSE_SEPERATOR_FONT_NAME = "numbers.ttf";
	private Typeface verseSeperatorTypeFace;
	private TextPaint testSizePaint;
	private TextPaint basmalaPaint;
	public static int savedColor;
	private int savingColor;
	private int notSavedColor;
	public static int playingColor;
	private TextPaint verseSeperatorSpecialPaint;
	private TextPaint versesSeperatorPaint;
	private TextPaint textPaint;
	private Context context;
	private int pageId;
	private float fontSize;
	/**
	 * Static, so the typeface loaded for the first test paint built is shared by all instances.
	 */
	private static Typeface testTypeFace;

	public PaintsFontsHolder(float fontSize, int savedColor, int savingColor,
			int notSavedColor, int playingColor, Context context,
			float verseNumberFontSize, int pageId) {
		this.pageId=pageId;
		PaintsFontsHolder.savedColor = savedColor;
		this.savingColor = savingColor;
		this.notSavedColor = notSavedColor;
		PaintsFontsHolder.playingColor = playingColor;
		this.fontSize = fontSize;
		// In a new object the paint fields are still null, so each of these checks passes and the
		// paints are built.
		if (basmalaPaint == null) {
			basmalaPaint=new TextPaint();
			basmalaPaint.setStyle(Style.FILL);
			basmalaPaint.setTextSize(getBasmalaFontSize(fontSize));
			basmalaPaint.setTextAlign(Paint.Align.RIGHT);
			basmalaPaint.setAntiAlias(true);
			laodBasmalaFont(context);//important to be called before setTypeface
			basmalaPaint.setTypeface(basmalaTypeFace);
		}
		
		// Only the separator paint for the current page kind is built here;
		// getVersesSeperatorPaint builds the other one if the page id later changes.
		if (Helper.isSpecialPage(pageId))
		{
			if (verseSeperatorSpecialPaint==null)
			{
				verseSeperatorSpecialPaint=new TextPaint();
				verseSeperatorSpecialPaint.setStyle(Style.FILL);
				verseSeperatorSpecialPaint.setTextSize(getSeperatorFontSize(fontSize));
				verseSeperatorSpecialPaint.setTextAlign(Paint.Align.RIGHT);
				verseSeperatorSpecialPaint.setAntiAlias(true);
				loadVerseSeperatorFont(context);
				verseSeperatorSpecialPaint.setTypeface(verseSeperatorTypeFace);
			}
		}
		else{
			if (versesSeperatorPaint==null)
			{
				versesSeperatorPaint=new TextPaint();
				versesSeperatorPaint.setStyle(Style.FILL);
				versesSeperatorPaint.setTextSize(getSeperatorFontSize(fontSize));
				versesSeperatorPaint.setTextAlign(Paint.Align.RIGHT);
				versesSeperatorPaint.setAntiAlias(true);
				loadVerseSeperatorFont(context);//important to be called before setTypeface
				versesSeperatorPaint.setTypeface(verseSeperatorTypeFace);
			}
		}
		
		// The text paint gets no typeface here; setTextFont sets it.
		textPaint=new TextPaint();
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(fontSize);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setAntiAlias(true);
		this.context = context;
	}

	/**
	 * A changed size drops the cached header, so getSuraTitleHeader loads it again; the same size
	 * keeps it.
	 */
	public void setSuraTitleWidth(int width) {
		if (this.suraTitleWidth!=width)
		{
			this.suraTitleWidth = width;
			suraTitleHeader=null;
		}
	}
	public void setSuraTitleHeight(int height) {
		if (this.suraTitleHeight!=height)
		{
			this.suraTitleHeight = height;
			suraTitleHeader=null;
		}
	}
	/**
	 * Special pages draw the basmala at nine tenths of the font size, so 40 gives 36; other pages
	 * keep 40.
	 */
	private float getBasmalaFontSize(float fontSize) {
		return Helper.isSpecialPage(pageId) ? fontSize
				* 9 / 10 : fontSize;
	}
	public Bitmap getSuraTitleHeader(){
		if (suraTitleHeader == null)
		{
			suraTitleHeader = Helper.getResourceDrawableBitmap(R.drawable.sura_title_header, context);
		}
		return suraTitleHeader;
	}

	/**
	 * Changing the name clears the cached typeface, and loading runs whenever it is still null, so
	 * a failed load is retried on the next call. Returns false when loading yields null and leaves
	 * textPaint's previous typeface in place. A null fontName throws NullPointerException.
	 */
	public boolean setTextFont(Context context, String fontName) {
		if (!fontName.equals(currentFontName))
		{
			currentFontName = fontName;
			currentTextTypeface=null;
		}
		if (currentTextTypeface==null)
		{
			currentTextTypeface = ViewFontSetter.loadFont(context, fontName);
		}
		if (currentTextTypeface != null) {
			textPaint.setTypeface(currentTextTypeface);
			return true;
		}
		return false;
	}
	public void laodBasmalaFont(Context context) {
		if (basmalaTypeFace==null)
			basmalaTypeFace=ViewFontSetter.loadAssetsFont(context, basmalaFontName );
	}
	/**
	 * Both typeface loaders cache their result and retry a null load on the next call.
	 * releaseResources keeps this typeface, so rebuilt separator paints reuse it.
	 */
	public void loadVerseSeperatorFont(Context context) {
		if (this.verseSeperatorTypeFace==null)
			verseSeperatorTypeFace=ViewFontSetter.loadAssetsFont(context, VERSE_SEPERATOR_FONT_NAME );
	}
	/**
	 * 
	 * @param type 0 and 4 use the basmala paint, 1 the text paint, 5 the verse separator paint
	 * @param hgihlightState 0 saved, 1 saving, 2 not saved, 3 playing
	 * @return the paint colored for the given highlight state
	 */
	public TextPaint getPaint(int type, int hgihlightState) {
		TextPaint temp = null;
		switch (type) {
		case 0:
			temp = basmalaPaint;
			break;
		case 1:
			temp = textPaint;
			break;
		case 4:
			temp = basmalaPaint;
			break;
		case 5:
			temp = getVersesSeperatorPaint(context);
			break;
		// Any other type leaves temp null, so the setColor below throws NullPointerException.
		default:
			break;
		}
		
		// Type 0 takes the highlight color only for state 1 and otherwise gets notSavedColor.
		// Example: type 0 with state 3 gives notSavedColor, while type 4 with state 3 gives
		// playingColor. A state outside 0 to 3 keeps the paint's last color.
		if (hgihlightState==1 || type!=0)
		{
			switch (hgihlightState) {
			case 0:
				temp.setColor(savedColor);
				break;
			case 1:
				temp.setColor(savingColor);
				break;
			case 2:
				temp.setColor(notSavedColor);
				break;
			case 3:
				temp.setColor(playingColor);
				break;
			default:
				break;
			}
		} else
		{
			temp.setColor(notSavedColor);
		}
		return temp;
		
	}
	
	public void setPageId(int pageId)
	{
		this.pageId = pageId;
	}
	public int getPageId()
	{
		return pageId;
	}
	/**
	 * Updates every paint built so far; testSizePaint and the separator paints are skipped while
	 * they are null.
	 */
	public void setFontSize(float size, float verseNumberSize) {
		this.fontSize=size;
		if (testSizePaint!=null)
			testSizePaint.setTextSize(size);
		// Both separator paints take the size, so a later page of the other kind is not drawn at
		// an old one.
		if (verseSeperatorSpecialPaint!=null)
			verseSeperatorSpecialPaint.setTextSize(getSeperatorFontSize(size));
		if (versesSeperatorPaint!=null)
			versesSeperatorPaint.setTextSize(getSeperatorFontSize(size));
		// The basmala size uses the current pageId, so call setPageId first when both change.
		basmalaPaint.setTextSize(getBasmalaFontSize(size));
		textPaint.setTextSize(size);
		
	}
	/**
	 * Separators are drawn at the same size as the text.
	 */
	private float getSeperatorFontSize(float size) {
		return size;
	}
	/**
	 * The typeface is loaded only when the paint is first built, so fontName is ignored on later
	 * calls and only the size changes. A failed load leaves the default typeface.
	 */
	public TextPaint getTestSizeTextPaint(float fontSize, String fontName, Context context) {
		if (testSizePaint==null)
		{
			testSizePaint = new TextPaint();
			testSizePaint.setStyle(Style.FILL);
			testSizePaint.setTextAlign(Paint.Align.RIGHT);
			testSizePaint.setAntiAlias(true);
			testTypeFace = ViewFontSetter.loadAssetsFont(context, fontName);
			if (testTypeFace != null) {
				testSizePaint.setTypeface(testTypeFace);
			}
		}
		testSizePaint.setTextSize(fontSize);
		
		return testSizePaint;
	}

	/**
	 * Builds the paint for the current page kind on demand, so it works again after
	 * releaseResources has cleared both separator paints.
	 */
	public TextPaint getVersesSeperatorPaint(Context context) {
		TextPaint paint;
		if (Helper.isSpecialPage(pageId))
		{
			if (verseSeperatorSpecialPaint==null)
			{
				verseSeperatorSpecialPaint=new TextPaint();
				verseSeperatorSpecialPaint.setStyle(Style.FILL);
				verseSeperatorSpecialPaint.setTextSize(getSeperatorFontSize(fontSize));
				verseSeperatorSpecialPaint.setTextAlign(Paint.Align.RIGHT);
				verseSeperatorSpecialPaint.setAntiAlias(true);
				loadVerseSeperatorFont(context);
				verseSeperatorSpecialPaint.setTypeface(verseSeperatorTypeFace);
			}
			paint = verseSeperatorSpecialPaint ;
		}
		else{
			if (versesSeperatorPaint==null)
			{
				versesSeperatorPaint=new TextPaint();
				versesSeperatorPaint.setStyle(Style.FILL);
				versesSeperatorPaint.setTextSize(getSeperatorFontSize(fontSize));
				versesSeperatorPaint.setTextAlign(Paint.Align.RIGHT);
				versesSeperatorPaint.setAntiAlias(true);
				loadVerseSeperatorFont(context);//important to be called before setTypeface
				versesSeperatorPaint.setTypeface(verseSeperatorTypeFace);
			}
			paint = versesSeperatorPaint;
		}
		return paint;
	}

	/**
	 * Recycles and drops the header bitmap and drops the separator paints. The basmala and text
	 * paints stay, so getPaint still works and rebuilds a separator paint when asked.
	 */
	public void releaseResources() {
		if (suraTitleHeader!=null)
		{
			suraTitleHeader.recycle();
			suraTitleHeader=null;
		}
		versesSeperatorPaint = null;
		verseSeperatorSpecialPaint = null;
	}

	public int getPlayingColor() {
		return playingColor;
	}

}
