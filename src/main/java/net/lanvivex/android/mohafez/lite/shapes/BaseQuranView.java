/*
 * Lays out one page of verse entities as horizontal lines and draws them, and turns touches into
 * verse, word and quarter selections for a listener. setVerses builds the shared lines array and
 * the verses map, keyed "suraId_verseId", from encoded entities. updateWithAndHeightAndInvalidate
 * then asks the subclass for a fitting font size and line height and sets ready, so draw can paint
 * the text or a scaled page image, the free-hand paths and the note icons. Selection, highlight
 * and bookmark setters walk the same map and set shouldInvalidate before invalidating, which
 * matters when draw caches into a soft-referenced bitmap. Vertical scrolling shifts every line and
 * adds to startYDiff, which draw and the tap handlers use to map between screen and page
 * coordinates.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanvivex.android.mohafez.lite.QuranActivityBase;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.LinePoint;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.VerseLocation;
import net.lanvivex.android.mohafez.lite.helpers.DragController;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.PaintsFontsHolder;
import net.lanvivex.android.mohafez.lite.shapes.Shape.MediaType;

/**
 * Subclasses supply the font-size search, the line height and whether vertical scrolling is
 * allowed; everything else, from layout to hit testing and drawing, is done here.
 */
public abstract class BaseQuranView extends View implements View.OnClickListener {

	/**
	 * Values passed to EntityShape.setHighlightState; setVerses creates every entity in the
	 * HIGHLIGHT_STATE_NOT_SAVED state.
	 */
	public static final int HIGHLIGHT_STATE_SAVED = 0, HIGHLIGHT_STATE_SAVING = 1, HIGHLIGHT_STATE_NOT_SAVED = 2,
			HIGHLIGHT_STATE_PLAYING = 3;

	private final String TAG = "BaseQuranView";

	/**
	 * Set by setSpecial from Helper.isSpecialPage; when true the lines array has
	 * SPECIAL_ARRAY_SIZE (8) slots instead of ARRAY_SIZE (15), the first line is placed from
	 * getPaddingTop(), and note icons use three quarters of the line height.
	 */
	private boolean special = false;
	protected final int SPECIAL_ARRAY_SIZE = 8;
	private final int ARRAY_SIZE = 15;

	private OnVerseSelectedListner onVerseSelectedListner;
	private GestureDetector Gestrudetector;

	public static float sSurfaceViewWidth;
	public static float sTestLineWidth;

	/**
	 * Indexed by line id minus one, with length arraySize; a slot stays null when no entity
	 * carries that line id, so every loop over it checks for null.
	 */
	protected LineShape[] lines;
	/**
	 * Maps "suraId_verseId" to that verse's entities in the order setVerses received them; one
	 * verse may span several lines.
	 */
	protected HashMap<String, List<EntityShape>> verses;
	/**
	 * Bookmark colors requested for verses that were not in verses at the time; draw applies them
	 * and then empties the map once verses is non-empty.
	 */
	private HashMap<String, Integer> highlightedVerses;

	/**
	 * Running sum of every distance passed to move; tap handling, getVerseStartPosition and the
	 * image crop in draw use it to convert between scrolled and unscrolled positions.
	 */
	private float startYDiff;

	protected float fontSize;

	protected int arraySize;

	protected Paint backgroundPaint;
	private Drawable bgDrawable;
	protected PaintsFontsHolder paintHolder;
	private final float VERSE_NUMBER_FONT_SIZE = 9;
	private final int[] topicColors = { R.color.pink, R.color.brown,
			R.color.violet, R.color.gray, R.color.orange, R.color.aqua };

	/**
	 * Snapshot of getPaddingTop() taken in init and clear; setVerses and updateLineWidthAndHeight
	 * use it as the y origin of the lines.
	 */
	protected int paddingTop = -1;
	/**
	 * Only read in caching mode: when true, draw re-renders the cached bitmap and then resets it
	 * to false, so every setter that changes appearance sets it before invalidating.
	 */
	private boolean shouldInvalidate = true;

	private boolean validatedBefore = false;

	/**
	 * False until updateWithAndHeightAndInvalidate runs; until then draw paints only the
	 * background drawable.
	 */
	protected boolean ready = false;

	protected int rewayaId;
	protected MediaType mediaType;

	private List<Note> notes;
	private FrameLayout notesView;
	private int maxLineWidth;

	protected boolean shouldConsiderUp = true;

	/**
	 * Set together by setQuarterVerse; a tap near the start of this verse's first entity reports
	 * onQuarterSelected when quarterNumber is not 0.
	 */
	String quarterVerse = "";
	int quarterNumber = 0;

	private DragController dragController;

	/**
	 * Parsed from a string resource while the view is constructed; Integer.parseInt throws
	 * NumberFormatException if that resource is not an integer.
	 */
	public final int VALUE_TO_TRIM_SPECIAL = Integer.parseInt(getResources().getString(R.string.value_to_trim));

	/**were used to search about the size of font bestfit by comparing the size of the text printed 
	 * on the surfaceview with the width of the sufaceview*/
	protected String testSizeLine;
	protected String testSizeFontName;
	
	
	/**
	 * used to set the layout of the header of the quran page
	 * i.e(hizb-juz... etc)
	 */
	LinearLayout headerLayout;
	/**
	 * used to set the layout of the footer of the quran page
	 * i.e(page no...)
	 */
	LinearLayout footerLayout;
	
	
	/**
	 * The paths built from the drawing paths
	 */
	protected List<Path> paths;

	/**
	 * A list contains objects that represent the views and contains some the required info to draw
	 */
	protected List<DrawingPath> drawingPaths;

	/**
	 * The paints used to draw the paths
	 */
	protected List<Paint> brushes;

	/**
	 * Chooses between the two draw paths: render into a cached bitmap and blit it, or render
	 * straight onto the view canvas on every draw.
	 */
	private boolean cachingView=false;

	/**
	 * The cached page of the QuranActivity.
	 */
	private SoftReference<Bitmap> cachedBitmapReference;

	/**
	 * Each constructor forces a software layer on API 11 and later, and assigns context before
	 * init, because init and clear cast context to QuranActivityBase.
	 */
	@SuppressLint("NewApi")
	public BaseQuranView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		logger=Logger.getInstance();
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public BaseQuranView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		logger=Logger.getInstance();
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public BaseQuranView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (Build.VERSION.SDK_INT >= 11)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		logger=Logger.getInstance();
		this.context = context;
		init();
	}

	/**
	 * Must be a QuranActivityBase: init and clear cast it and would throw ClassCastException
	 * otherwise.
	 */
	private Context context;

	/**
	 * Returns a paint built from the passed paramter
	 * @param color    the color of the paint
	 * @param alpha    the alpha of the color [0~255]
	 * @param strokeWidth   the width of the paint
	 * @return  a paint built according to the parmater 
	 */
	protected Paint setPaintData(int color, int alpha, float strokeWidth) {
		Paint drawingBrush = new Paint();
		drawingBrush.setAntiAlias(true);
		drawingBrush.setColor(color);
		drawingBrush.setAlpha(alpha);
		drawingBrush.setStyle(Paint.Style.STROKE);
		drawingBrush.setStrokeJoin(Paint.Join.ROUND);
		drawingBrush.setStrokeWidth(strokeWidth);
		drawingBrush.setXfermode(null);
		return drawingBrush;

	}

	/**
	 * Builds the paths and the brushes for the given drawing paths
	 * @param drawingPaths the drawing paths of the page
	 */
	public void setDrawingPaths(List<DrawingPath> drawingPaths) {
		this.drawingPaths = drawingPaths;
		paths = new ArrayList<Path>();
		brushes = new ArrayList<Paint>();
		for (int i = 0; i < drawingPaths.size(); i++) {
			DrawingPath drawingPath = drawingPaths.get(i);
			Path path = new Path();
			// Each line point becomes the end of a quadratic segment whose control point is the
			// previous point, the start point for the first, e.g. start (0,0), points
			// (10,0),(10,10): quadTo((0,0),(10,0)), quadTo((10,0),(10,10)), then a straight lineTo
			// the end point.
			path.moveTo(drawingPath.getStartPoint().getX(), drawingPath
					.getStartPoint().getY());
			for (int k = 0; k < drawingPath.getLinePoints().size(); k++) {
				LinePoint linePoint = drawingPath.getLinePoints().get(k);
				if (k == 0) {
					path.quadTo(drawingPath.getStartPoint().getX(), drawingPath
							.getStartPoint().getY(), linePoint.getPoint()
							.getX(), linePoint.getPoint().getY());
				} else {
					path.quadTo(drawingPath.getLinePoints().get(k - 1)
							.getPoint().getX(), drawingPath.getLinePoints()
							.get(k - 1).getPoint().getY(), linePoint.getPoint()
							.getX(), linePoint.getPoint().getY());
				}

			}
			path.lineTo(drawingPath.getEndPoint().getX(), drawingPath
					.getEndPoint().getY());
			paths.add(path);
			// The pen type chooses the brush: a translucent marker (alpha 50), an opaque pencil
			// (alpha 255) or an eraser.
			if (drawingPath.getPenType().equals("markerType")) {
				brushes.add(setPaintData(drawingPath.getPenColor(), 50,
						drawingPath.getThickness()));
			} else if (drawingPath.getPenType().equals("pencilType")) {
				brushes.add(setPaintData(drawingPath.getPenColor(), 255,
						drawingPath.getThickness()));
			} else if (drawingPath.getPenType().equals("eraserType")) {
				brushes.add(startEraser(drawingPath.getThickness()));
			}
		}

	}

	/**
	 * Return that paint that allow erase things when drawing it 
	 * @param erasorSize  the width of thr eraser paint
	 * @return A paint that has the function of erasing 
	 */
	protected Paint startEraser(float erasorSize) {
		Paint mPaint = new Paint();
		mPaint.setAlpha(0);
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStrokeWidth(erasorSize);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setMaskFilter(null);
		// draw paints the paths into a fresh transparent bitmap before blitting it, so an eraser
		// stroke removes only earlier strokes and never the page text beneath.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setAntiAlias(true);
		return mPaint;
	}

	/**
	 * moveBottomToTop and moveTopToBottom use the footer and header without a null check, so both
	 * must be set before scrolling; draw tolerates null.
	 */
	public void setFooterLayout(LinearLayout lnrLayoutFooter){
		footerLayout=lnrLayoutFooter;
	}
	
	public void setHeaderLayout(LinearLayout lnrLayoutHeader){
		headerLayout=lnrLayoutHeader;
	}

	
	/** 
	 * Set the value of shouldInvalidate
	 * @param shouldInvalidate : boolean value that trigger the onDraw of the view when the view is invalidated
	 * */
	public void setShouldInvalidate(boolean shouldInvalidate) {
		this.shouldInvalidate = shouldInvalidate;
	}

	/**
	 * Set the line used to search about the best font size fit in the page
	 * @param testSizeLine  the line with maximum text width used to search about the best font size fit in the page
	 * @param testSizeFontName the name of the font used to display the testSizeLine
	 */
	public void setTestSizeLine(String testSizeLine, String testSizeFontName) {
		this.testSizeLine = testSizeLine;
		this.testSizeFontName = testSizeFontName;
	}

	/**
	 * get the width and the actual height of the text drawn
	 * @param text:it's the text drawn on the surfaceview 
	 * @param typefacename:it's the name of the font of the font type used in 
	 * 		the surfaceview 
	 * @param fontSize:the font size of the text ,used to create the text paint
	 * @return float[0]=actual Height of the text
	 * 		   float[1]=width of the text  
	 */
	protected float[] updateWidthMeasure(String text, String typefacename,
			float fontSize) {

		Rect temp = new Rect();
		TextPaint currentPaint = paintHolder.getTestSizeTextPaint(fontSize,
				typefacename, getContext());
		
		currentPaint.getTextBounds(text, 0, text.length(), temp);
			

		float actualHeight = temp.height();
		float width = currentPaint.measureText(text);

		return new float[] { actualHeight, width };

	}

	/**
	 * Allocates lines with the current arraySize, so a page made special by setSpecial keeps 8
	 * slots; if getCurrentRewaya returns null the previous rewayaId and mediaType stay in place.
	 */
	public void clear() {
		verses = new HashMap<String, List<EntityShape>>();
		highlightedVerses = new HashMap<String, Integer>();
		lines = new LineShape[arraySize];
		initLines();
		paddingTop = getPaddingTop();

		Rewaya currentRecitation = ((QuranActivityBase) context)
				.getCurrentRewaya();
		if (currentRecitation != null) {
			rewayaId = currentRecitation.getRewayaId();
			mediaType = currentRecitation.getMediaType();
		}
	}

	public void setOnVerseSelectedListner(OnVerseSelectedListner listner) {
		this.onVerseSelectedListner = listner;
	}

	/**
	 * Callbacks for taps, long presses, note icons and finished draws; onDrawFinished fires only
	 * on a real render, so in caching mode it is skipped when the cached bitmap is reused.
	 */
	public interface OnVerseSelectedListner {
		public void onLineNoteIconClick(NoteImageBttn noteButton);

		public void onVerseSelected(int suraId, int verseId);

		public void onWordSelected(int suraId, int verseId, int word);

		public void onQuarterSelected(int quarterNumber);
		
		public void onSingleTapConfirmed();

		public void onDrawFinished();
	};

	/**
	 * Sets only the entity flags; it neither sets shouldInvalidate nor invalidates, so the caller
	 * must trigger the redraw.
	 */
	public void setSelected(int suraId, int verseId, boolean selected) {
		String identifer = suraId + "_" + verseId;
		List<EntityShape> verse = verses.get(identifer);
		if (verse != null) {
			int len = verse.size();
			for (int i = 0; i < len; i++) {
				EntityShape entity = verse.get(i);
				entity.setSelected(selected);
			}
		}
	}
	
	public boolean hasVerse(String identifer) {
		return verses.containsKey(identifer);
	}

	/**
	 * Both ends are inclusive: start 3, end 5 gives totalVerses 2 and marks verses 3, 4 and 5; an
	 * end below the start marks nothing, and verses not on the page are skipped.
	 */
	public void setSelected(int suraId, int verseIdStart, int verseIdEnd,
			boolean selected) {
		int totalVerses = verseIdEnd - verseIdStart;
		shouldInvalidate = true;
		for (int i = 0; i <= totalVerses; i++) {
			String identifer = suraId + "_" + (verseIdStart + i);
			List<EntityShape> verse = verses.get(identifer);
			if (verse != null) {
				int len = verse.size();
				for (int j = 0; j < len; j++) {
					EntityShape entity = verse.get(j);
					entity.setSelected(selected);
				}
			}
		}
		invalidate();
	}

	/**
	 * Invalidates only when the verse is on this page.
	 */
	public void setHighlightState(int suraId, int verseId, int highlightState) {
		String identifer = suraId + "_" + verseId;
		List<EntityShape> verse = verses.get(identifer);
		if (verse != null) {
			shouldInvalidate = true;
			int len = verse.size();
			for (int i = 0; i < len; i++) {
				EntityShape entity = verse.get(i);
				entity.setHighlightState(highlightState);
			}
			invalidate();
		}
	}
	
	/**
	 * Same as setHighlightState but leaves shouldInvalidate and the redraw to the caller.
	 */
	public void setHighlightStateWithoutInvalidate(int suraId, int verseId,
			int highlightState) {
		String identifer = suraId + "_" + verseId;
		List<EntityShape> verse = verses.get(identifer);
		if (verse != null) {
			int len = verse.size();
			for (int i = 0; i < len; i++) {
				EntityShape entity = verse.get(i);
				entity.setHighlightState(highlightState);
			}
		}
	}
	
	/***
	 * Explanation of how this function works
	 * if a verse contains 22 entity (word segment), word_number_in_verse is represent the real order of the 
	 * word in the whole verse (not just this entity, i.e. the segments that the verse is divided int). Example 
	 * word_number_in_verse =20, this may belong entity(1, 2 , or 3 ... etc). To know the entity, we tranverse
	 * the entity list until we find the entity that has the word of index 20 (index 20 counting that this 
	 * entity in RTL counting using [array in ltr - 1] it might me the first word  of the 2nd entity for 
	 * example
	 * @param suraId
	 * @param verseId
	 * @param wordNumberInVerse : it is the index of the word in the WHOLE Verse (not only in entity) and its 
	 * counting is according to LTR language using [array in ltr - 1] -- see the above example explanation--.
	 */
	public void setHighlightStateWordByWordMode(int suraId, int verseId, int wordNumberInVerse) {
		String identifer = suraId + "_" + verseId;
		List<EntityShape> verse = verses.get(identifer);
		if (verse != null) {
			shouldInvalidate = true;
			int entitiesCount = verse.size();
			if (wordNumberInVerse != -1) {
				int wordIndexOfHighlightEntity = 0, highlightedEntity = -1;
				int temp = wordNumberInVerse;
				boolean entityFound = false;
				int accumNumOfWords = 0;
				for (int i = 0; i < entitiesCount && !entityFound; i++) {
					if (verse.get(i).getType() == 1) {
						int numOfWords = verse.get(i).getText().length();
						accumNumOfWords += numOfWords;
						if (wordNumberInVerse > (accumNumOfWords - 1))
							temp -= numOfWords;
						else {
							entityFound = true;
							highlightedEntity = i;
							// Below API 14 the index is mirrored inside the entity: with 4 words
							// and temp 2 it becomes 4 - 1 - 2 = 1.
							if (Build.VERSION.SDK_INT < 14){
								wordIndexOfHighlightEntity = numOfWords - 1 - temp;
							}
							else
								wordIndexOfHighlightEntity = temp;
						}
					}

				}
				for (int i = 0; i < entitiesCount; i++) {
					EntityShape entity = verse.get(i);
					if (i == highlightedEntity) {
						entity.setHighlightWordIndex(wordIndexOfHighlightEntity);
					} else {
						entity.setHighlightWordIndex(-1);
					}
				}
			} else {
				for (int j = 0; j < entitiesCount; j++) {
					EntityShape entity = verse.get(j);
					entity.setHighlightWordIndex(-1);
				}
			}
			invalidate();
		}
	}

	/**
	 * Finds the line holding a word with the same character-per-word count over type 1 entities,
	 * and returns that line's y and height; it returns null for a verse not on the page, for -1,
	 * or for a word past the verse's end.
	 */
	public VerseLocation getVerseSegmentLocation(int surahId, int verseId,
			int wordNumberInVerse) {
		String identifer = surahId + "_" + verseId;
		List<EntityShape> verse = verses.get(identifer);
		if (verse != null) {
			if (wordNumberInVerse != -1) {
				int accumNumOfWords = 0;
				boolean entityFound = false;
				EntityShape entity = null;
				for (int i = 0; i < verse.size() && !entityFound; i++) {
					entity = verse.get(i);
					if (entity.getType() == 1) {
						accumNumOfWords += verse.get(i).getText().length();
						if (wordNumberInVerse <= (accumNumOfWords - 1)) {
							entityFound = true;
							LineShape line = lines[entity.getLine() - 1];
							int y = (int) line.getYPosition();
							return new VerseLocation(y, (int) line.height);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Order matters: arraySize is set before clear because clear allocates lines with it, and the
	 * gesture detector is built last since its callbacks read lines and verses.
	 */
	private void init() {
		Rewaya currentRecitation = ((QuranActivityBase) context)
				.getCurrentRewaya();
		if (currentRecitation != null) {
			rewayaId = currentRecitation.getRewayaId();
			mediaType = currentRecitation.getMediaType();
		}
		arraySize = ARRAY_SIZE;
		paddingTop = getPaddingTop();
		// Starting sizes of 10sp for text and 9sp for verse numbers, converted to pixels;
		// updateLineWidthAndHeight later replaces the text size with the subclass's
		// getSuitableSize result.
		fontSize = Helper.spToPixels(getContext(), 10f);
		Resources resources = getContext().getResources();
		float verseNumebrSize = Helper.spToPixels(getContext(),
				VERSE_NUMBER_FONT_SIZE);
		paintHolder = new PaintsFontsHolder(fontSize,
				resources.getColor(R.color.saved_text_color),
				resources.getColor(R.color.highlight_text_color),
				Color.BLACK, Color.BLUE, getContext(),
				verseNumebrSize, 3);
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(resources
				.getColor(R.color.highlight_text_color));
		clear();
		Gestrudetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					// Forwards scrolls to onViewScroll, which does nothing here.
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						onViewScroll(e1, e2, distanceX, distanceY);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent event) {
						LineShape line = null;

						int lineCount = lines.length;
						boolean found = false;
						for (int i = 0; i < lineCount && !found; i++) {
							line = lines[i];
							if (line != null)
								found = line.contains(event.getX(),
										event.getY());
						}
						if (found) {
							String identifer = line.getContainsIdentifier(
									event.getX(), event.getY());
							boolean suraTitle = line.isContainingSuraHeader(
									event.getX(), event.getY());
							if (identifer != null && suraTitle == false) {
								int surahVerse[] = Helper
										.getSuraVesreFromIdentify(identifer);
								// Identifiers whose verse part is 0 are ignored, as in the tap
								// handlers.
								if (surahVerse[1] != 0) {
									List<EntityShape> verse = verses
											.get(surahVerse[0] + "_"
													+ surahVerse[1]);
									EntityShape entity = null;
									int wordNumberInVerse = 0;
									for (int i = 0; i < verse.size(); i++) {
										if (verse.get(i).getTransformedRect().contains(
												event.getX(), event.getY())) {
											entity = verse.get(i);
											break;
										} else
											wordNumberInVerse += verse.get(i)
													.getText().length();
									}
									if (entity != null) {
										// Type 5 entities produce no word selection.
										if (entity.getType() == 5)
											return;
										float x = entity.xPosition
												+ getPaddingLeft();
										String word = entity.getText();
										String letter = null;
										float width = 0;
										// find the letter under the touch, walking from right to left
										for (int j = 0; j < word.length(); j++) {
											letter = String.valueOf(word
													.charAt(j));
											width = entity.currentPaint
													.measureText(letter);
											if (event.getX() <= x
													&& event.getX() > x
															- width) {
												break;
											}
											x -= width;
											wordNumberInVerse++;
										}

										if (onVerseSelectedListner != null) {
											onVerseSelectedListner.onWordSelected(
													surahVerse[0],
													surahVerse[1],
													wordNumberInVerse);
										}

									}
								}
							}

						}

					}

					// In image mode with vertical scrolling the touch y is shifted by startYDiff
					// before hit testing, and the listener hears of every tap before any verse is
					// looked up.
					public boolean onSingleTapConfirmed(MotionEvent event) {

						
						float touchX = event.getX(), touchY = event.getY();
						if (mediaType == MediaType.IMAGE
								&& allowVerticalScroll()) {
							touchY = touchY - startYDiff;
						}
						
						onVerseSelectedListner.onSingleTapConfirmed();
						
						LineShape line = null;
						int lineCount = lines.length;
						boolean found = false;
						for (int i = 0; i < lineCount && !found; i++) {
							line = lines[i];
							if (line != null)
								found = line.contains(touchX, touchY);
						}
						if (found) {

							String identifer = line.getContainsIdentifier(
									touchX, touchY);
							boolean suraTitle = line.isContainingSuraHeader(
									touchX, touchY);

							if (identifer != null && suraTitle == false) {
								int surahVerse[] = Helper
										.getSuraVesreFromIdentify(identifer);
								if (surahVerse[1] != 0
										&& onVerseSelectedListner != null) {

									// The quarter box is taken around the first entity's anchor,
									// (xPosition, yPosition) in font mode or the transformed
									// rect's top-right otherwise. With offset 20, anchor (300,100)
									// and actual height 30, x must lie in 290..320 and y in
									// 90..130; any other tap on that verse selects the verse.
									if (identifer
											.equalsIgnoreCase(quarterVerse)
											&& quarterNumber != 0) {

										EntityShape entity = verses.get(
												surahVerse[0] + "_"
														+ surahVerse[1]).get(0);
										float positionX = 0, positionY = 0;

										if (mediaType == MediaType.FONT) {
											positionX = entity.xPosition;
											positionY = entity.yPosition;
										} else {
											positionX = entity.getTransformedRect().right;
											positionY = entity.getTransformedRect().top;
										}

										int offsetX = (int) getResources()
												.getDimension(R.dimen.Xoffset);

										if (touchX <= positionX
												+ offsetX
												&& touchX >= positionX
														- offsetX / 2
												&& touchY >= positionY
														- offsetX / 2
												&& touchY <= positionY
														+ entity.getActualHeight()) {
											onVerseSelectedListner
													.onQuarterSelected(quarterNumber);
										}
										else
										{
											onVerseSelectedListner
											.onVerseSelected(surahVerse[0],
													surahVerse[1]);
										}
										
									}else
									{
										onVerseSelectedListner
										.onVerseSelected(surahVerse[0],
												surahVerse[1]);
									}
									
								}
							}
						}

						return true;
					}

				});
	}

	/**
	 * set the type of the view if the page is of special type which mean
	 * that the number of lines is changed
	 * 
	 * @param pageId
	 *            : the id of the page
	 */

	public void setSpecial(int pageId) {

		special = Helper.isSpecialPage(pageId);
		paintHolder.setPageId(pageId);
		if (special) {
			arraySize = SPECIAL_ARRAY_SIZE;
			lines = new LineShape[arraySize];
			initLines();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch is consumed and routed through Gestrudetector, so scroll, long press and
		// single tap all arrive through its callbacks.
		Gestrudetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Updates the paint holder first so that each line remeasures its entities with the new sizes.
	 */
	private void changeFontSize(float fontSize) {
		this.fontSize = fontSize;
		float verseNumebrSize = Helper.spToPixels(getContext(),
				VERSE_NUMBER_FONT_SIZE);
		paintHolder.setFontSize(fontSize, verseNumebrSize);
		for (LineShape l : lines) {
			if (l != null) {
				l.updateWidthMeasure();
			}
		}
	}

	/**
	 * init all the elements of the lines array ie-set all the elements of the
	 * lines array with null
	 * */
	protected void initLines() {
		int len = lines.length;
		for (int i = 0; i < len; i++) {
			lines[i] = null;
		}
	}

	/**
	 * Rebuilds the layout only when setTextFont reports a font change; otherwise it returns false
	 * and keeps the existing lines and verses. Line ids are 1-based, and an id above arraySize
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public boolean setVerses(List<QuranEncoded> verses, String pageFont,
			Context context) {
		boolean fontChanged = paintHolder.setTextFont(getContext(), pageFont);
		if (fontChanged) {
			float width = getWidth() - getPaddingLeft() - getPaddingRight();
			float totalheight = getHeight() - getPaddingBottom()
					- getPaddingTop();
			// Provisional row height, e.g. 600 px of content over 15 slots gives 40; the y passed
			// to each new line is the entity index times yStep, and updateLineWidthAndHeight later
			// replaces it with the line index times the real line height.
			float yStep = totalheight / arraySize;
			QuranEncoded ent = null;
			EntityShape entity = null;
			int entityCount = verses.size();
			List<EntityShape> currentVerse = null;
			LineShape currentLine = null;
			initLines();
			this.verses.clear();
			for (int i = 0; i < entityCount; i++) {
				ent = verses.get(i);
				entity = EntityShape.getSuitableEntityShape(ent, false,
						backgroundPaint, HIGHLIGHT_STATE_NOT_SAVED, paintHolder,
						context, mediaType);

				currentVerse = this.verses.get(entity.getIdentifier());
				if (currentVerse == null) {
					currentVerse = new ArrayList<EntityShape>();
					this.verses.put(entity.getIdentifier(), currentVerse);
				}

				currentLine = lines[ent.getLineId() - 1];
				if (currentLine == null) {
					currentLine = new LineShape(
							width, width, yStep, paintHolder, i * yStep
									+ paddingTop);
					currentLine.setMediaType(mediaType);
					lines[ent.getLineId() - 1] = currentLine;
				}
				currentLine.addEntity(entity);
				currentVerse.add(entity);
			}

		}
		return fontChanged;
	}

	/**
	 * The color is picked by interpretation id modulo the six topic colors, e.g. id 8 gives 8 % 6
	 * = 2, violet; one new paint per interpretation is shared by all entities in its range.
	 */
	public void highLightTopics(List<Interpretation> interpretations) {
		Resources resources = getContext().getResources();
		for (int i = 0; i < interpretations.size(); i++) {
			Interpretation interpretation = interpretations.get(i);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			int colorid = topicColors[interpretation.getInterpretation_id()
					% topicColors.length];
			paint.setColor(resources.getColor(colorid));
			setHighLighted(interpretation.getSuraId(),
					interpretation.getStart(), interpretation.getEnd(), true,
					paint);
		}
	}

	/**
	 * Clears only the highlight flag; the highlight paint set by highLightTopics stays on the
	 * entities.
	 */
	public void unHighLightTopics(List<QuraanVerseEncoded> interpretations) {

		for (int x = 0; x < interpretations.size(); x++) {
			QuraanVerseEncoded entity = interpretations.get(x);
			String identifer = entity.getSuraId() + "_" + entity.getVerseId();
			List<EntityShape> verse = verses.get(identifer);
			if (verse != null) {

				int len = verse.size();
				for (int i = 0; i < len; i++) {
					verse.get(i).setHighlighted(false);
				}
			}
		}
		shouldInvalidate = true;
		invalidate();
	}

	/**
	 * Inclusive verse range, counted like setSelected; verses not on the page are skipped.
	 */
	private void setHighLighted(int suraId, int verseIdStart, int verseIdEnd,
			boolean higlightedValue, Paint paint) {
		int totalVerses = verseIdEnd - verseIdStart;
		shouldInvalidate = true;
		for (int i = 0; i <= totalVerses; i++) {
			String identifer = suraId + "_" + (verseIdStart + i);
			List<EntityShape> verse = verses.get(identifer);
			EntityShape entity = null;
			if (verse != null) {
				int len = verse.size();
				for (int j = 0; j < len; j++) {
					entity = verse.get(j);
					entity.setHighlighted(higlightedValue);
					entity.setHighlightPaint(paint);
				}
			}
		}
		invalidate();
	}

	/**
	 * Call after setVerses: it lays the lines out and sets ready, which lets draw paint content.
	 */
	public void updateWithAndHeightAndInvalidate() {
		updateLineWidthAndHeight();
		ready = true;
		invalidate();
	}

	/**
	 * The subclass picks the font size from the test line, then returns the line height, called
	 * here with a null line. Every non-null line is placed at index times that height from the
	 * top, using the full content width, and the sura title is sized to that width and height.
	 */
	private void updateLineWidthAndHeight() {
		float width = 0, height = 0;
		float tempFontSize = fontSize;

		
		
		fontSize = (getSuitableSize(testSizeLine, special, testSizeFontName));
		changeFontSize(fontSize);

		height = updateWidthAndHeightAccordingToSizeChange(null, special);

		width = getWidth() - getPaddingLeft() - getPaddingRight();
		float lineYStep, totalheight;
		totalheight = getHeight() - getPaddingBottom() - getPaddingTop();
		paintHolder.setSuraTitleWidth((int) width);
		paintHolder.setSuraTitleHeight((int) height);
		LineShape l = null;
		for (int i = 0; i < lines.length; i++) {
			l = lines[i];
			if (l != null) {
				// Both branches use the same formula; a special page's first line uses the live
				// getPaddingTop() instead of the paddingTop snapshot.
				if (i == 0 && special) {
					lineYStep = height;
					float yPosition = i * lineYStep + getPaddingTop();
					l.setCanvasStartXAndLineYStepAndYPosition(width, lineYStep,
							width, yPosition);
				} else {
					lineYStep = height;
					float yPosition = i * lineYStep + paddingTop;
					l.setCanvasStartXAndLineYStepAndYPosition(width, lineYStep,
							width, yPosition);
				}
			}
		}
	}

	/**
	 * Falls back to the second-to-last slot when the last is empty, and returns null when both are
	 * empty.
	 */
	protected LineShape getLastLine() {
		LineShape result = lines[arraySize - 1];

		if (result == null)
			result = lines[arraySize - 2];

		return result;
	}

	protected LineShape getFirstLine() {
		return lines[0];
	}

	/**
	 * Scrolls content up but stops the last line's bottom at the view boundary: boundary 800,
	 * bottom 820 and distance -50 give 770, so distance becomes -50 + 30 = -20 and the bottom
	 * lands on 800. It moves only while the bottom is still past the boundary, hides the header,
	 * and shows the footer on reaching the end.
	 */
	public void moveBottomToTop(float distanceY) {
		LineShape l = getLastLine();
		if (l != null) {
			float viewBoundary = getHeight() - getPaddingBottom();
			float lastLineBottom = l.getYPosition() + l.getHeight();
			float newLastLineBottom = lastLineBottom + distanceY;
			if (lastLineBottom > viewBoundary) {
				if (newLastLineBottom < viewBoundary) {
					distanceY -= (newLastLineBottom - viewBoundary);
					if (footerLayout.getVisibility() == View.GONE)
						footerLayout.setVisibility(View.VISIBLE);
				}
				if (headerLayout.getVisibility() == View.VISIBLE)
					headerLayout.setVisibility(View.GONE);
				move(distanceY);
			}
		}
	}

	/**
	 * Stops the first line's top at the top padding: padding 40, top 20 and distance 30 give 50,
	 * so distance becomes 20 and the top lands on 40. Moves in the other direction pass unchanged;
	 * the footer is hidden and the header shown when the top is reached.
	 */
	public void moveTopToBottom(float distanceY) {
		LineShape l = getFirstLine();
		if (l != null) {
			float viewBoundary = getPaddingTop();
			float firstLineTop = l.getYPosition() + distanceY;
			if (firstLineTop > viewBoundary) {
				distanceY -= (firstLineTop - viewBoundary);
				if (headerLayout.getVisibility() == View.GONE)
					headerLayout.setVisibility(View.VISIBLE);
			}
			if (footerLayout.getVisibility() == View.VISIBLE)
				footerLayout.setVisibility(View.GONE);
			move(distanceY);
		}
	}

	/**
	 * Shifts every line and records the total in startYDiff so draw and the tap handlers can undo
	 * the shift.
	 */
	public void move(float distanceY) {
		startYDiff += distanceY;
		LineShape l = null;
		for (int i = 0; i < arraySize; i++) {
			l = lines[i];
			if (l != null) {
				l.movYPosition(distanceY);
			}
		}
		this.invalidate();
	}

	public float getStartYDiff() {
		return startYDiff;
	}

	protected void onViewScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// overridden in subclasses
	}

	/**
	 * Returns the font size for the widest test line in the given font; updateLineWidthAndHeight
	 * passes it to changeFontSize.
	 */
	protected abstract float getSuitableSize(String l, boolean special, String font);

	/**
	 * The returned value becomes the height and y step of every line and the sura title height.
	 */
	protected abstract float updateWidthAndHeightAccordingToSizeChange(
			LineShape l, boolean special);

	/**
	 * When true, scroll offsets are applied to taps and the page image is fitted to width and
	 * cropped by startYDiff.
	 */
	protected abstract boolean allowVerticalScroll();

	/**
	 * A simpler tap path using raw coordinates, with no quarter check and no startYDiff shift; it
	 * calls the listener without a null check, so one must be set.
	 */
	public void onViewSingleTapConfirmed(MotionEvent e) {
		onVerseSelectedListner.onSingleTapConfirmed();
		LineShape line = null;
		int lineCount = lines.length;
		boolean found = false;
		for (int i = 0; i < lineCount && !found; i++) {
			line = lines[i];
			if (line != null)
				found = line.contains(e.getX(), e.getY());
		}
		if (found) {

			String identifer = line.getContainsIdentifier(e.getX(), e.getY());
			boolean suraTitle = line.isContainingSuraHeader(e.getX(), e.getY());

			if (identifer != null && suraTitle == false) {
				int surahVerse[] = Helper.getSuraVesreFromIdentify(identifer);
				if (surahVerse[1] != 0 && onVerseSelectedListner != null) {

					onVerseSelectedListner.onVerseSelected(surahVerse[0],
							surahVerse[1]);
				}
			}
		}
	}

	public void setBG(Drawable bg) {
		bgDrawable = bg;
	}

	/**
	 * Pending bookmark colors are applied first; the pending map is then emptied whenever verses
	 * is non-empty, including identifiers that still are not on this page.
	 */
	@Override
	public void draw(Canvas canvas) {
		
		for (String identifier:verses.keySet()){
			if (highlightedVerses.containsKey(identifier)){
				List<EntityShape> verse=verses.get(identifier);
				if (verse != null) {
					int len = verse.size();
					for (int i = 0; i < len; i++) {
						EntityShape entity = verse.get(i);
						entity.setBookmarkHighlighted(true);
						entity.setBookmarkColor(highlightedVerses.get(identifier));
					}
				}
			}
		}
		if (!verses.isEmpty())
			highlightedVerses.clear();
		
		if (ready) {
			// Re-renders only when the soft reference was cleared or a setter asked for it;
			// otherwise the previous page bitmap is reused.
			if(cachingView){
				Bitmap cachedBitmap = getCachedBitmap();

				if (cachedBitmap == null || shouldInvalidate) {
					if (cachedBitmap == null)
						cachedBitmap = createNewCachedBitmap();
					Canvas tempCanvas=new Canvas(cachedBitmap);

					bgDrawable.setBounds(0, 0, getWidth(), getHeight());
					bgDrawable.draw(tempCanvas);
					Bitmap bmp = null;
					if (mediaType == MediaType.IMAGE)
						bmp = Helper.getQuranPageImage(getContext(), rewayaId,
								paintHolder.getPageId());

					// Top and bottom padding are dropped while the header or footer is gone, and
					// horizontal padding is doubled for a scrolling image page.
					int left = getPaddingLeft(), right = getPaddingRight(), top = getPaddingTop(), bottom = getPaddingBottom();
					if (headerLayout != null
							&& headerLayout.getVisibility() == View.GONE)
						top = 0;
					if (footerLayout != null
							&& footerLayout.getVisibility() == View.GONE)
						bottom = 0;
					if (mediaType == MediaType.IMAGE && allowVerticalScroll()) {
						left *= 2;
						right *= 2;
					}

					Rect distRect = new Rect(left, top, getWidth() - right,
							getHeight() - bottom);

					Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

					float scaleX, scaleY, deltaY = 0;
					Rect srcRect = null;
					scaleX = scaleY = 1;

					// Aspect fit: the smaller scale wins, except that scrolling forces fit to
					// width. Destination 600x900 and image 1200x2000 give 0.5 and 0.45, so 0.45
					// (540x900, dx 30, dy 0); with scrolling both are 0.5 (600x1000, dy -50, so
					// top is unchanged).
					if (bmp != null) {
						scaleX = ((float) distRect.width()) / bmp.getWidth();
						scaleY = ((float) distRect.height()) / bmp.getHeight();
						if (scaleX <= scaleY || allowVerticalScroll())
							scaleY = scaleX;
						else
							scaleX = scaleY;

						int scaledWidth = (int) (bmp.getWidth() * scaleX);
						int scaledHeight = (int) (bmp.getHeight() * scaleY);

						int dx = (distRect.width() - scaledWidth) / 2;
						int dy = (distRect.height() - scaledHeight) / 2;
						distRect.left += dx;
						distRect.right -= dx;

						if (dy > 0) {
							distRect.top += dy;
							distRect.bottom -= dy;
						}

						deltaY = distRect.top;

						srcRect = new Rect(0, 0, bmp.getWidth(),
								bmp.getHeight());
						// Crops the source to the scrolled window: scale 0.5 and startYDiff -100
						// give top 200 and bottom 200 + 900 / 0.5 = 2000.
						if (allowVerticalScroll()
								&& scaledHeight > distRect.height()) {
							srcRect.top = (int) (srcRect.top - startYDiff
									/ scaleY);
							srcRect.bottom = (int) (srcRect.top + distRect
									.height() / scaleY);
						}
					}
					// Each line gets the destination offset and scale; in image mode lines are
					// drawn into the page bitmap before it is scaled into place, otherwise
					// straight onto the cache canvas.
					for (LineShape l : lines) {
						if (l != null) {
							l.setTranslation(distRect.left, (int) deltaY);
							l.setScale(scaleX, scaleY);
							if (bmp != null)
								l.draw(new Canvas(bmp));
							else
								l.draw(tempCanvas);
						}
					}

					if (bmp != null)
						tempCanvas.drawBitmap(bmp, srcRect, distRect, paint);

					// Marks the cache as current and tells the listener a render finished.
					shouldInvalidate = false;
					onVerseSelectedListner.onDrawFinished();
				}
				canvas.drawBitmap(cachedBitmap, 0, 0, null);
				
				
				/*************************************************Draw paths on canvas********************************************/
				Bitmap mBitmap = Bitmap.createBitmap(getWidth(),
						getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(mBitmap);
				if (paths != null) {
					for (int i = 0; i < paths.size(); i++) {
						c.drawPath(paths.get(i), brushes.get(i));
					}
				}
				canvas.drawBitmap(mBitmap, 0, 0,null);

				/**************************************************************/
				refreshNotes();
			}
			else
			{				
				// Same steps as the caching branch, but drawn straight onto the view canvas on
				// every draw, with no reuse.
				bgDrawable.setBounds(0, 0, getWidth(), getHeight());
				bgDrawable.draw(canvas);
				Bitmap bmp = null;
				if (mediaType == MediaType.IMAGE)
					bmp = Helper.getQuranPageImage(getContext(), rewayaId,
							paintHolder.getPageId());

				int left = getPaddingLeft(), right = getPaddingRight(), top = getPaddingTop(), bottom = getPaddingBottom();
				if (headerLayout != null
						&& headerLayout.getVisibility() == View.GONE)
					top = 0;
				if (footerLayout != null
						&& footerLayout.getVisibility() == View.GONE)
					bottom = 0;
				if (mediaType == MediaType.IMAGE && allowVerticalScroll()) {
					left *= 2;
					right *= 2;
				}

				Rect distRect = new Rect(left, top, getWidth() - right,
						getHeight() - bottom);

				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

				float scaleX, scaleY, deltaY = 0;
				Rect srcRect = null;
				scaleX = scaleY = 1;

				if (bmp != null) {
					scaleX = ((float) distRect.width()) / bmp.getWidth();
					scaleY = ((float) distRect.height()) / bmp.getHeight();
					if (scaleX <= scaleY || allowVerticalScroll())
						scaleY = scaleX;
					else
						scaleX = scaleY;

					int scaledWidth = (int) (bmp.getWidth() * scaleX);
					int scaledHeight = (int) (bmp.getHeight() * scaleY);

					int dx = (distRect.width() - scaledWidth) / 2;
					int dy = (distRect.height() - scaledHeight) / 2;
					distRect.left += dx;
					distRect.right -= dx;

					if (dy > 0) {
						distRect.top += dy;
						distRect.bottom -= dy;
					}

					deltaY = distRect.top;

					srcRect = new Rect(0, 0, bmp.getWidth(),
							bmp.getHeight());
					if (allowVerticalScroll()
							&& scaledHeight > distRect.height()) {
						srcRect.top = (int) (srcRect.top - startYDiff
								/ scaleY);
						srcRect.bottom = (int) (srcRect.top + distRect
								.height() / scaleY);
					}
				}
				for (LineShape l : lines) {
					if (l != null) {
						l.setTranslation(distRect.left, (int) deltaY);
						l.setScale(scaleX, scaleY);
						if (bmp != null)
							l.draw(new Canvas(bmp));
						else
							l.draw(canvas);
					}
				}

				if (bmp != null)
					canvas.drawBitmap(bmp, srcRect, distRect, paint);
				
				shouldInvalidate = false;
				onVerseSelectedListner.onDrawFinished();
				/*************************************************Draw path on bitmap********************************************/
				Bitmap mBitmap = Bitmap.createBitmap(getWidth(),
						getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(mBitmap);
				if (paths != null) {
					for (int i = 0; i < paths.size(); i++) {
						c.drawPath(paths.get(i), brushes.get(i));
					}
				}
				canvas.drawBitmap(mBitmap, 0, 0,null);

				/*************************************************Draw notes on canvas********************************************/
				
				refreshNotes();
				/**************************************************************/
			}
			
		} else {
			// Before layout only the background is drawn; setBG must have supplied a drawable
			// before any draw.
			bgDrawable.setBounds(0, 0, getWidth(), getHeight());
			bgDrawable.draw(canvas);
		}
	}

	/**
	 * A lazy way to get the cached Bitmap of the BaseQuranView.
	 * @return Bitmap : The cached page Bitmap.
	 */
	private Bitmap getCachedBitmap() {
		return (cachedBitmapReference != null) ? cachedBitmapReference.get(): null;
	}

	/**
	 * Create New Bitmap as cached Bitmap of the BaseQuranView.
	 * @return Bitmap : The new cached page Bitmap.
	 */
	private Bitmap createNewCachedBitmap() {
		// Asks for a collection before allocating a view-sized 16-bit bitmap; 720x1280 needs about
		// 1.8 MB.
		System.gc();
		Bitmap cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		cachedBitmapReference = new SoftReference<Bitmap>(cachedBitmap);
		return cachedBitmap;
	}

	/**
	 * Releases the resources of the paint holder.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		paintHolder.releaseResources();
	}

	/**
	 * Get VerseLocation object for the wanted verse. The VerseLocation holds
	 * the top, the bottom and the height of the verse.
	 * 
	 * @param suraId
	 *            : The sura Id of the wanted verse location.
	 * @param startVerseId
	 *            : The first verse Id of the wanted verse location (if
	 *            bookmark).
	 * @param endVerseId
	 *            : The last verse Id of the wanted verse location (if bookmark).
	 * @return VerseLocation : The VerseLocation object containing the Y
	 *         position and Verse Height.
	 */
	public VerseLocation getVerseLocation(int suraId, int startVerseId,
			int endVerseId) {

		int y = Integer.MAX_VALUE, yMax = 0;
		int totalVerses = endVerseId - startVerseId;
		for (int i = 0; i <= totalVerses; i++) {
			String identifer = suraId + "_" + (startVerseId + i);
			List<EntityShape> verse = verses.get(identifer);
			if (verse != null) {
				int len = verse.size();
				for (int j = 0; j < len; j++) {
					EntityShape entity = verse.get(j);

					RectF rect = entity.getRect();
					if (rect == null)
						return null;
					float entityY = rect.top;
					if (entityY < y)
						y = (int) entityY;
					entityY = rect.bottom;
					if (entityY > yMax)
						yMax = (int) entityY;
				}
			}
		}
		return new VerseLocation(y, yMax, yMax - y);
	}

	/**
	 * Returns "x_y" for a point 10 px left of the verse's first entity, vertically centred. In
	 * image mode with scrolling, startYDiff is added: right 310, top 100, height 40 and startYDiff
	 * -50 give "300_70". The identifier must be on the page.
	 */
	public String getVerseStartPosition(String identifier){
		EntityShape entity=verses.get(identifier).get(0);
		int xPos,yPos;
		if (mediaType == MediaType.FONT){
				xPos = (int) (entity.xPosition+ getResources().getDimension(R.dimen.surfaceView_padding_left))-10;
				yPos = (int)(entity.yPosition + entity.height/2f);
			}else{
				RectF rect = entity.getTransformedRect();
				xPos = (int)rect.right-10;
				yPos = (int)(rect.top + rect.height()/2);
				yPos = allowVerticalScroll() ? (int)(yPos + startYDiff) : yPos;
			}
		return xPos+"_"+yPos;
	}

	public void setQuarterVerse(String identifer, int number) {
		quarterVerse = identifer;
		quarterNumber = number;
	}

	/**
	 * Returns the sura and verse pair from Helper for the first line containing the point, or
	 * null; unlike the tap handlers it does not skip verse 0.
	 */
	public int[] getVerseIdentifierIfAny(float x, float y) {

		LineShape line = null;

		int lineCount = lines.length;
		boolean found = false;
		for (int i = 0; i < lineCount && !found; i++) {
			line = lines[i];
			if (line != null)
				found = line.contains(x, y);
		}
		if (found) {

			String identifer = line.getContainsIdentifier(x, y);
			boolean suraTitle = line.isContainingSuraHeader(x, y);

			if (identifer != null && suraTitle == false) {

				return Helper.getSuraVesreFromIdentify(identifer);

			}

		}
		return null;
	}

	
	/**
	 * Sets and draw the notes for the lines.
	 */
	public void setNotes(List<Note> notes, FrameLayout notesView) {
		if (notes != null) {
			notesView.removeAllViews();
			this.notes = notes;
			this.notesView = notesView;

			maxLineWidth = 0;
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null && lines[i].getWidth() > maxLineWidth)
					maxLineWidth = (int) lines[i].getWidth();
			}

			for (int i = 0; i < notes.size(); i++) {
				Note _note = notes.get(i);
				addNote(_note, notesView);
			}
		}
	}
	/**
	 * Re-Set and draw all the prev notes for the lines.
	 */
	public void refreshNotes() {
		// Rebuilds from the last stored list and view, so it does nothing until setNotes has
		// received a non-null list.
		setNotes(notes,notesView);
	}
	
	/**
	 * Add on note to the past notes (use when adding note)
	 */
	
	public void addNoteToList(Note note){
		notes.add(note);
	}

	
	/**
	 * Adds the note icon to the page
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addNote(Note _note, FrameLayout notesView) {
		// Line ids are 1-based; a note on an empty line slot gets no icon.
		LineShape line = lines[_note.getLineId() - 1];
		if (line != null) {
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			NoteImageBttn noteBttn = (NoteImageBttn) mInflater.inflate(
					R.layout.note_icon, null);
			if (Build.VERSION.SDK_INT >= 11)
				noteBttn.setAlpha(0.5f); // between 0.0f and 1.0f
			else if (noteBttn != null)
				noteBttn.setAlpha(130);
			noteBttn.setNote(_note);
			notesView.addView(noteBttn);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noteBttn
					.getLayoutParams();
			params.gravity = Gravity.TOP;
			int offset = (getMeasuredWidth() - maxLineWidth) / 2;
			if (special) {
				// Special pages use three quarters of the line height, starting one eighth of the
				// way down.
				params.topMargin = (int) (line.getYPosition() + line
						.getHeight() * (1 / 8f));
				int imageHeight = (int) (line.getHeight() * (3 / 4f));
				if (imageHeight < offset)
					params.height = imageHeight;
				else {
					params.height = offset;
					params.topMargin = params.topMargin
							+ (imageHeight - offset) / 2;
				}
			} else {
				params.topMargin = (int) line.getYPosition();
				int imageHeight = (int) line.getHeight();
				if (imageHeight < offset)
					params.height = imageHeight;
				else {
					params.height = offset;
					params.topMargin = params.topMargin
							+ (imageHeight - offset) / 2;
				}

			}

			params.width = params.height;

			noteBttn.setOnClickListener(this);
			noteBttn.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.note_icon_bttn:
			onVerseSelectedListner.onLineNoteIconClick((NoteImageBttn)view);
			break;
		default:
			break;
		}
	}
	
	public int getLineIdForVerse(String identifier){
		// Returns the 1-based line of the verse's first entity; the identifier must be present in
		// verses.
		return verses.get(identifier).get(0).getLine();
	}
	
	public void removeNote(Note note,FrameLayout notesView) {
		int notesReaminingInView=notesView.getChildCount();
		// Matches the note by id; after removing the view and the list entry it rebuilds all icons
		// and stops, since the child indices have shifted.
		for (int i = 0; i < notesReaminingInView; i++) {
			NoteImageBttn noteIcon = (NoteImageBttn) notesView.getChildAt(i);
			if (note.getId() == noteIcon.getNote().getId()){
				notesView.removeViewAt(i);
				notes.remove(noteIcon.getNote());
				refreshNotes();
				break;
			}
		}
	}

	/**
	 * Sets the bookmark highlight of a verse; a verse not yet on the page is
	 * remembered and highlighted on the next draw
	 */
	
	public void setBookmarkHighlighted(int suraId,int verseId,boolean higlightedValue,int color) {
		String identifer = suraId + "_" + verseId;
		List<EntityShape> verse = verses.get(identifer);
		EntityShape entity = null;
		if (verse != null) {
			int len = verse.size();
			for (int j = 0; j < len; j++) {
				entity = verse.get(j);
				entity.setBookmarkHighlighted(higlightedValue);
				entity.setBookmarkColor(color);
			}
		}else{
			if (!highlightedVerses.containsKey(identifer))
				highlightedVerses.put(identifer,color);
		}
		setShouldInvalidate(true);
		postInvalidate();
	}

	/**
	 * Recycle the cached Bitmap.
	 */
	public void recylceCachedBitmap() {
		// Clears the reference before recycling, so the next caching draw allocates a new bitmap
		// instead of using the recycled one.
		Bitmap bitmap = getCachedBitmap();
		if (bitmap != null) {
			cachedBitmapReference.clear();
			bitmap.recycle();
		}
	}
	
	public void recylceBackGround(){
		// draw uses bgDrawable on every path, so setBG must be called again before the view draws.
		bgDrawable=null;
	}
	
	public void startCachingView(){
		cachingView=true;
	}
	
	public void stopCachingView(){
		// Turning caching off also frees the cached bitmap.
		cachingView=false;
		recylceCachedBitmap();
	}
	
	public int getYPos(){
		// The scroll offset truncated to whole pixels.
		return (int)startYDiff;
	}
	
	private Logger logger;
	
	public MediaType getMediaType() {
		return mediaType;
	}
}
