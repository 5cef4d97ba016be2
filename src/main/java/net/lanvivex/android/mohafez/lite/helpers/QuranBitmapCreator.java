/*
 * Renders a chosen run of verses from one Quran page into a square image and returns the Uri that
 * saveImage gives for it. createbitmap picks one of two paths by the rewaya's media type: one
 * crops the verse regions out of the stored page image and scales them, the other re-typesets the
 * verse text with a font chosen per page. Both paths work out a content height, let
 * calculateWidthAndHeight turn it into a square canvas with a top margin, and draw a scaled
 * background and the verses. They then add the rewaya name, surah title and page and part labels,
 * placed according to isWider, and finally the corners and footer. startLine, endLine, lineHeight,
 * heightMargin, isWider, LINE_HIGHT and the paint sizes are instance state that each render
 * overwrites and that carries over into later calls on the same instance.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.SelectedVerse;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

/**
 * The verse content is centred in a square canvas, and the side texts are laid out around it.
 */
public class QuranBitmapCreator extends BitmapCreator {
	private Paint centerPaint;

	private TextPaint textPaint, numberPaint, bsmlPaint, pagePartPaint;

	/**
	 * startLine and endLine bound the selected lines. They are set during each render and then
	 * read by the drawing loops and the height formulas.
	 */
	private int startLine, endLine, heightMargin, lineHeight;

	/**
	 * These are pixel offsets for the labels and margins. resizeCalculations halves them on small
	 * screens, so they must not be treated as constants.
	 */
	private int PADDING_1 = 75, PADDING_2 = 35, PADDING_3 = 10,
			PADDING_4 = 85, PADDING_5 = 100;

	/**
	 * LINE_HIGHT is the baseline step between drawn lines and the extra space added to image
	 * heights. increasePainterSize and resizeCalculations change it in place.
	 */
	private int LINE_HIGHT = 42, FONT_SIZE = 30, PAGE_PART_FONT_SIZE = 18;

	private int bg = R.drawable.page_bg;

	/**
	 * This is set by calculateWidthAndHeight and chooses between two label layouts. When true,
	 * labels go above and below the content. When false, they go to its sides.
	 */
	private boolean isWider;

	/**
	 * Only a locale whose string is exactly "ar" selects the Arabic branches. A locale string such
	 * as "ar_EG" falls through to the non-Arabic layout.
	 */
	private String locale = Locale.getDefault().toString();

	public QuranBitmapCreator(Context context, boolean largeScreen) {
		super(context, largeScreen);
		// resizeCalculations has to run before the paints are created, because each create*Paint
		// call reads FONT_SIZE or PAGE_PART_FONT_SIZE once at creation.
		if (!largeScreen) {
			resizeCalculations();
		}
		createTextPaint(FONT_SIZE);
		createNumberPaint(FONT_SIZE);
		createBSMLPaint(FONT_SIZE);
		createPagePartPaint(PAGE_PART_FONT_SIZE);
	}

	/**
	 * This sets the three verse paints to 1.2 times FONT_SIZE using integer math, so 30 becomes
	 * 36, or 17 becomes 20 on small screens. It also multiplies LINE_HIGHT in place: 42 becomes
	 * 50, and each further call scales the already raised value again.
	 */
	private void increasePainterSize() {
		textPaint.setTextSize(FONT_SIZE * 12 / 10);
		numberPaint.setTextSize(FONT_SIZE * 12 / 10);
		bsmlPaint.setTextSize(FONT_SIZE * 12 / 10);
		LINE_HIGHT = LINE_HIGHT * 12 / 10;
	}

	/**
	 * Halves every size with integer division. Font 30 becomes 17, page-part font 18 becomes 11,
	 * and line height 42 becomes 24. The paddings 75, 35, 10, 85 and 100 become 37, 17, 5, 42 and
	 * 50. The small background is chosen as well.
	 */
	private void resizeCalculations() {
		bg = R.drawable.small_bg;

		FONT_SIZE = (FONT_SIZE / 2) + 2;
		PAGE_PART_FONT_SIZE = (PAGE_PART_FONT_SIZE / 2) + 2;
		LINE_HIGHT = (LINE_HIGHT / 2) + 3;

		PADDING_1 = PADDING_1 / 2;
		PADDING_2 = PADDING_2 / 2;
		PADDING_3 = PADDING_3 / 2;
		PADDING_4 = PADDING_4 / 2;
		PADDING_5 = PADDING_5 / 2;

	}

	public Uri createbitmap(int pageId, Rewaya rewaya,
			List<QuranEncoded> encoded, List<SelectedVerse> selected,
			String surahTitle, int pagePartNum, String rewaya2) {
		// The FONT media type draws the verse text with typefaces. Every other media type crops
		// regions from the page bitmap.
		if (rewaya.getMediaType() == Shape.MediaType.FONT) {
			return createbitmapUsingFonts(pageId, rewaya.getRewayaId(),
					encoded, selected, surahTitle, pagePartNum,
					rewaya.getOriginId(), rewaya2);
		} else {
			return createbitmapUsingImages(pageId, rewaya.getRewayaId(),
					encoded, selected, surahTitle, pagePartNum,
					rewaya.getOriginId(), rewaya2);
		}
	}

	/**
	 * The image path takes each selected entry's location rectangle on the page image. It merges
	 * the rectangles that fall on the same line into one strip and stacks the scaled strips
	 * vertically.
	 */
	private Uri createbitmapUsingImages(int pageId, int rewayaId,
			List<QuranEncoded> encoded, List<SelectedVerse> selected,
			String surahTitle, int pagePartNum, int rewayaOrigin, String rewaya2) {
		System.gc();
		// The first two pages get larger paints and line height.
		if (pageId == 1 || pageId == 2) {
			increasePainterSize();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		width = WIDTH;
		lineHeight = encoded.get(0).getLocation().height();

		boolean needBasmAllah = false;
		// A basmalah is needed when the first selected verse is verse 1 of a surah. It is not
		// needed for surah 9. For surah 1 it is not needed when the rewaya origin is 2 or 3.
		if (selected.get(0).getVerseId() == 1
				&& // first verse
				((selected.get(0).getSuraId() != 1 || // not suratul fateha
				!((rewayaOrigin == 3) || (rewayaOrigin == 2))) &&
				selected.get(0).getSuraId() != 9)) { // and not suratul Toba
			needBasmAllah = true;
		}

		int selectedLine = -1, verseCounter = -1;
		HashMap<String, SelectedVerse> selectedHash = convertSelected(selected);
		List<Rect> selectedVersesLocation = new ArrayList<Rect>();
		// Adding the key suraId_0 makes the loop below also pick up entries with verse id 0, which
		// this code treats as the basmalah.
		if (needBasmAllah) {
			// put basmalah
			selectedHash.put(
					selected.get(0).getSuraId() + "_" + 0,
					new SelectedVerse(selected.get(0).getSuraId(), 0));
		}
		for (QuranEncoded verse : encoded) {
			String uniqueIdentifier = verse.getSuraId() + "_"
					+ verse.getVerseId();
			if (selectedHash.containsKey(uniqueIdentifier)) {
				if (selectedLine == -1)
					startLine = verse.getLineId();
				if (selectedLine != -1 && verse.getLineId() == selectedLine) {
					selectedVersesLocation.get(verseCounter).union(
							verse.getLocation());
				} else {
					selectedVersesLocation.add(new Rect(verse.getLocation()));
					verseCounter++;
					selectedLine = verse.getLineId();
				}
			}
		}
		// endLine becomes the line of the last match, which assumes the encoded entries arrive in
		// line order.
		endLine = selectedLine;

		boolean isMultiLines = startLine != endLine;

		Bitmap old = Helper.getQuranPageImage(context, rewayaId, pageId);
		Paint imgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		float ratio;
		// A single line is scaled so that its own strip fills CANAVA_WIDTH. Several lines share
		// the ratio of CANAVA_WIDTH to the full page-image width, so their relative widths are
		// kept.
		if (!isMultiLines) // one line
			ratio = (float) CANAVA_WIDTH
					/ selectedVersesLocation.get(0).width();
		else
			ratio = (float) CANAVA_WIDTH
					/ old.getWidth();
		
		height = (int) (selectedVersesLocation.get(0).height()*(endLine - startLine + 2) * ratio);
		// A single line uses the height of the first encoded entry instead, scaled by the same
		// ratio.
		if(!isMultiLines)
			height = (int) (lineHeight*ratio);
		
		calculateWidthAndHeight();

		// If squaring left no room beyond the content height, one LINE_HIGHT is added. Setting
		// width to the same value keeps the canvas square.
		if(height <= (selectedVersesLocation.get(0).height()*(endLine - startLine + 2) * ratio))
			height += LINE_HIGHT;
		width = height;
		
		Bitmap backgroundold = BitmapFactory.decodeResource(res, bg);
		// DENSITY_NONE stops the decoded background from being density-scaled when it is drawn.
		// createScaledBitmap then stretches it to the exact canvas size.
		backgroundold.setDensity(Bitmap.DENSITY_NONE);
		Bitmap background = Bitmap.createScaledBitmap(backgroundold, width,
				height, false);
		backgroundold.recycle();
		System.gc();

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draw background
		canvas.drawBitmap(background, 0, 0, centerPaint);
		background.recycle();
		System.gc();
		float x = (float) width;
		float y = (float) heightMargin;
		// A zero margin happens when a tall image needs no extra space. Starting one LINE_HIGHT
		// down keeps the first strip off the top edge.
		if (y == 0)
			y = LINE_HIGHT;

		for (int i = 0; i < selectedVersesLocation.size(); i++) {
			Rect selectedBitmapRect = selectedVersesLocation.get(i);
			// Each strip is centred horizontally on its own scaled width. y advances by the scaled
			// height, so the strips stack with no gaps.
			int xOffset = (int) (width - ratio * selectedBitmapRect.width()) / 2;
			Rect targetPageRect = new Rect(xOffset, (int) y, (int)(ratio*selectedBitmapRect.width()) + xOffset, (int) (y + selectedBitmapRect.height()*ratio));
			canvas.drawBitmap(old, selectedBitmapRect, targetPageRect, imgPaint);
			y = y + targetPageRect.height();
		}

		String partNo;
		String pageNo;
		// Under the Arabic locale, page and part numbers are converted with
		// Helper.convertNumToHindiNumber before they are formatted into the label strings.
		if (locale.equals("ar")) {
			partNo = String.format(res.getString(R.string.img_part_num),
					Helper.convertNumToHindiNumber(res, pagePartNum));
			pageNo = res.getString(
					R.string.img_page_num,
					Helper.convertNumToHindiNumber(res, pageId));
		} else {
			partNo = String.format(res.getString(R.string.img_part_num),
					String.valueOf(pagePartNum));
			pageNo = res.getString(R.string.img_page_num,
					String.valueOf(pageId));
		}

		// draw rewaya
		int phraseWidth = (int) pagePartPaint.measureText(rewaya2);
		// pagePartPaint is right-aligned, so x is the right end of a centred run. With a width of
		// 600 and text 100 wide, x = 600 − 250 = 350 and the text spans 250 to 350.
		canvas.drawText(rewaya2, width - ((width - phraseWidth) / 2),
				PADDING_1 / 2, pagePartPaint);

		// On a wide canvas the title is centred at the top. The page number sits at the bottom
		// left, PADDING_4 in, and the part number at the bottom right, inset PADDING_2 × 2 from
		// the bottom edge.
		if (isWider) { // draw it inside the bottoms of the corners

			if (locale.equals("ar")) {
				// draw surah name
				phraseWidth = (int) bsmlPaint.measureText(surahTitle);
				canvas.drawText(surahTitle,
						width - ((width - phraseWidth) / 2), PADDING_1,
						bsmlPaint);
			} else {
				// draw surah name
				phraseWidth = (int) pagePartPaint.measureText(surahTitle);
				canvas.drawText(surahTitle,
						width - ((width - phraseWidth) / 2), PADDING_1,
						pagePartPaint);
			}
			// draw page string
			Bitmap pageNoInBitmap = convertTextToBitmap(pageNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(pageNoInBitmap, PADDING_4,
					height - PADDING_2 * 2 - pageNoInBitmap.getHeight(),
					pagePartPaint);
			pageNoInBitmap.recycle();
			System.gc();
			// draw part string
			Bitmap partNoInBitmap = convertTextToBitmap(partNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(partNoInBitmap, width
					- (PADDING_4 + partNoInBitmap.getWidth()), height
					- PADDING_2 * 2 - partNoInBitmap.getHeight(), pagePartPaint);
			partNoInBitmap.recycle();
			System.gc();
		} else {
			// On a tall canvas the title sits at the right edge near mid-height. The part and page
			// numbers sit at the left edge, at one third and two thirds of the height.
			if (locale.equals("ar")) {
				// draw surah name
				canvas.drawText(surahTitle, width - PADDING_3, height / 2
						- PADDING_3 * 2, bsmlPaint);
			} else {
				// draw surah name
				Bitmap surahNameInBitmap = convertTextToBitmap(surahTitle,
						PAGE_PART_FONT_SIZE);
				canvas.drawBitmap(surahNameInBitmap,
						width - (surahNameInBitmap.getWidth() + PADDING_3),
						height / 2 - surahNameInBitmap.getHeight() * 2,
						pagePartPaint);
			}
			// draw page string
			Bitmap pageNoInBitmap = convertTextToBitmap(pageNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(pageNoInBitmap, PADDING_3, (height * 2) / 3,
					pagePartPaint);
			pageNoInBitmap.recycle();
			System.gc();
			// draw part string
			Bitmap partNoInBitmap = convertTextToBitmap(partNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(partNoInBitmap, PADDING_3, (height) / 3,
					pagePartPaint);
			partNoInBitmap.recycle();
			System.gc();
		}
		// finish and save image
		drawCornersAndFooter(canvas);
		Uri imagePath = saveImage(bitmap);
		bitmap.recycle();
		System.gc();
		return imagePath;
	}

	/**
	 * The font path groups the encoded entries into lines. It draws only the selected entries,
	 * right to left, with a paint chosen by each entry's type.
	 */
	private Uri createbitmapUsingFonts(int pageId, int rewayaId,
			List<QuranEncoded> encoded, List<SelectedVerse> selected,
			String surahTitle, int pagePartNum, int rewayaOrigin, String rewaya2) {
		System.gc();
		if (pageId == 1 || pageId == 2) {
			increasePainterSize();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		width = WIDTH;

		// This value is overwritten by computeStartingX when the selection fits on one line.
		lineHeight = LINE_HIGHT;

		boolean needBasmAllah = false;
		if (selected.get(0).getVerseId() == 1
				&& // first verse
				((selected.get(0).getSuraId() != 1 || // not suratul fateha
				!((rewayaOrigin == 3) || (rewayaOrigin == 2))) &&
				selected.get(0).getSuraId() != 9)) { // and not suratul Toba
			needBasmAllah = true;
		}
		HashMap<String, SelectedVerse> selectedHash = convertSelected(selected);

		// convertVersesToHash also sets startLine and endLine as a side effect, so it must run
		// before they are read below.
		SparseArray<List<QuranEncoded>> lines = convertVersesToHash(encoded,
				selected);
		if (needBasmAllah) {
			// put basmalah
			selectedHash.put(
					selected.get(0).getSuraId() + "_" + 0,
					new SelectedVerse(selected.get(0).getSuraId(), 0));
			// Stepping back one line brings in the line above the first verse, where the basmalah
			// entry is expected to be.
			startLine--;
		}

		boolean isMultiLines = startLine != endLine;
		height = ((endLine - startLine) + 2)
				* LINE_HIGHT;

		// The return value is ignored here. The call is made to justify the single line by
		// enlarging textPaint and numberPaint, and to record the tallest glyph height in
		// lineHeight, which becomes the content height.
		if (!isMultiLines) { // one line, change its font first
			changeTextFont(pageId);
			computeStartingX(lines.get(startLine), width, selectedHash,
					isMultiLines);
			height = lineHeight;
		}
		calculateWidthAndHeight();

		Bitmap backgroundold = BitmapFactory.decodeResource(res, bg);
		backgroundold.setDensity(Bitmap.DENSITY_NONE);
		Bitmap background = Bitmap.createScaledBitmap(backgroundold, width,
				height, false);
		backgroundold.recycle();
		System.gc();

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Draw background
		canvas.drawBitmap(background, 0, 0, centerPaint);
		background.recycle();
		System.gc();
		float x = (float) width;
		float y = (float) heightMargin;
		int pageIdOfLine;
		String text;
		Rect bounds = new Rect();
		TextPaint paint = null;
		// Each line switches textPaint to its page's typeface before it is measured and drawn, and
		// moves the baseline down one LINE_HIGHT.
		for (int i = startLine; i <= endLine; i++) {
			List<QuranEncoded> verses = lines.get(i);
			pageIdOfLine = verses.get(0).getPageId();
			changeTextFont(pageIdOfLine);
			y = y + LINE_HIGHT;
			x = computeStartingX(verses, width, selectedHash, isMultiLines);
			for (int j = 0; j < verses.size(); j++) {
				QuranEncoded verse = verses.get(j);
				String uniqueIdentifier = verse.getSuraId() + "_"
						+ verse.getVerseId();

				text = verse.getText();
				// Below API level 14, the entry's reversed text is measured and drawn instead of
				// its normal text.
				if (Build.VERSION.SDK_INT < 14) {
					text = verse.getReversedText();
				} else {
					text = verse.getText();
				}

				textPaint.getTextBounds(text, 0, text.length(), bounds);

				// Type 1 uses the word paint and type 5 uses the number paint. Types 0 and 4 both
				// use the basmalah paint. Any other type reuses the paint from the previous entry.
				if (verse.getType() == 1) {
					paint = textPaint;
				} else if (verse.getType() == 5) {
					paint = numberPaint;
				} else if (verse.getType() == 4) {
					paint = bsmlPaint;
				} else if (verse.getType() == 0) {
					paint = bsmlPaint;
				}
				float fontWidth = paint.measureText(text);

				// Unselected entries neither draw nor move x, so the selected pieces stay packed
				// together. Because the paints are right-aligned, x moves left by each drawn
				// width.
				if (selectedHash.containsKey(uniqueIdentifier)) {
					canvas.drawText(text, x, y, paint);
					x = x - fontWidth;
				}
			}
		}

		String partNo;
		String pageNo;
		if (locale.equals("ar")) {
			partNo = String.format(res.getString(R.string.img_part_num),
					Helper.convertNumToHindiNumber(res, pagePartNum));
			pageNo = res.getString(
					R.string.img_page_num,
					Helper.convertNumToHindiNumber(res, pageId));
		} else {
			partNo = String.format(res.getString(R.string.img_part_num),
					String.valueOf(pagePartNum));
			pageNo = res.getString(R.string.img_page_num,
					String.valueOf(pageId));
		}

		// draw rewaya
		int phraseWidth = (int) pagePartPaint.measureText(rewaya2);
		canvas.drawText(rewaya2, width - ((width - phraseWidth) / 2),
				PADDING_1 / 2, pagePartPaint);

		if (isWider) { // draw it inside the bottoms of the corners

			if (locale.equals("ar")) {
				// draw surah name
				phraseWidth = (int) bsmlPaint.measureText(surahTitle);
				canvas.drawText(surahTitle,
						width - ((width - phraseWidth) / 2), PADDING_1,
						bsmlPaint);
			} else {
				// draw surah name
				phraseWidth = (int) pagePartPaint.measureText(surahTitle);
				canvas.drawText(surahTitle,
						width - ((width - phraseWidth) / 2), PADDING_1,
						pagePartPaint);
			}
			// draw page string
			Bitmap pageNoInBitmap = convertTextToBitmap(pageNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(pageNoInBitmap, PADDING_4,
					height - PADDING_2 * 2 - pageNoInBitmap.getHeight(),
					pagePartPaint);
			pageNoInBitmap.recycle();
			System.gc();
			// draw part string
			Bitmap partNoInBitmap = convertTextToBitmap(partNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(partNoInBitmap, width
					- (PADDING_4 + partNoInBitmap.getWidth()), height
					- PADDING_2 * 2 - partNoInBitmap.getHeight(), pagePartPaint);
			partNoInBitmap.recycle();
			System.gc();
		} else {
			if (locale.equals("ar")) {
				// draw surah name
				canvas.drawText(surahTitle, width - PADDING_3, height / 2
						- PADDING_3 * 2, bsmlPaint);
			} else {
				// draw surah name
				Bitmap surahNameInBitmap = convertTextToBitmap(surahTitle,
						PAGE_PART_FONT_SIZE);
				canvas.drawBitmap(surahNameInBitmap,
						width - (surahNameInBitmap.getWidth() + PADDING_3),
						height / 2 - surahNameInBitmap.getHeight() * 2,
						pagePartPaint);
			}
			// draw page string
			Bitmap pageNoInBitmap = convertTextToBitmap(pageNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(pageNoInBitmap, PADDING_3, (height * 2) / 3,
					pagePartPaint);
			pageNoInBitmap.recycle();
			System.gc();
			// draw part string
			Bitmap partNoInBitmap = convertTextToBitmap(partNo,
					PAGE_PART_FONT_SIZE);
			canvas.drawBitmap(partNoInBitmap, PADDING_3, (height) / 3,
					pagePartPaint);
			partNoInBitmap.recycle();
			System.gc();
		}
		// finish and save image
		drawCornersAndFooter(canvas);
		Uri imagePath = saveImage(bitmap);
		bitmap.recycle();
		System.gc();
		return imagePath;
	}

	/**
	 * This makes width and height equal and sets heightMargin, the top offset that centres the
	 * content vertically. It reads the width and height fields and writes new values back to them.
	 */
	private void calculateWidthAndHeight() {
		if (CANAVA_WIDTH >= height) { // img is wider, forget about the height
			isWider = true;
			// The gap is too small, so the side becomes height + 2 × PADDING_2. For example, width
			// 600, height 580 and padding 35 give 650 with a margin of 35. Otherwise the margin is
			// (width − height) / 2, so 600 and 100 give 250.
			if ((width - height) / 2 < PADDING_2) {
				int temp = width;
				temp += (PADDING_2 * 2 - (width - height));
				heightMargin = PADDING_2;
				width = temp;
				height = temp;
			} else {
				heightMargin = (width - height) / 2;
				height = width;
			}
		} else { // img is taller, forget about the width
			isWider = false;
			// The taller case grows the side to width + 2 × PADDING_1 and splits the extra
			// equally. For example, width 600, height 650 and PADDING_1 75 give 750 with a margin
			// of 50. A taller image keeps its height, with a zero margin.
			if ((height - width) / 2 < PADDING_1) {
				int temp = height;
				temp += (PADDING_1 * 2 - (height - width));
				heightMargin = (temp - height) / 2;
				height = temp;
				width = temp;
			} else { // img is taller, forget about the width
				heightMargin = 0;
				width = height;
			}
		}

	}

	/**
	 * Only textPaint changes typeface. The number and basmalah paints keep the asset fonts they
	 * were given at creation.
	 */
	private void changeTextFont(int pageId) {
		String newFont = Helper.getFont(pageId);
		Typeface tp = loadFont(context, newFont);
		textPaint.setTypeface(tp);

	}

	/**
	 * The lookups build keys as suraId + "_" + verseId, so they match only if getUniqueIdentifier
	 * uses that same form.
	 */
	private HashMap<String, SelectedVerse> convertSelected(
			List<SelectedVerse> selected) {
		HashMap<String, SelectedVerse> selectedHash = new HashMap<String, SelectedVerse>();

		for (int i = 0; i < selected.size(); i++) {
			SelectedVerse sel = selected.get(i);
			selectedHash.put(sel.getUniqueIdentifier(), sel);
		}
		return selectedHash;
	}

	/**
	 * Each run of consecutive entries that share a lineId gets the next index. lineIds 5, 5, 6, 7
	 * become indices 1, 1, 2, 3, and a lineId that reappears later gets a new index. startLine
	 * becomes the lowest index holding the first selected verse, and endLine the highest index
	 * holding the last one.
	 */
	private SparseArray<List<QuranEncoded>> convertVersesToHash(
			List<QuranEncoded> encoded, List<SelectedVerse> selected) {
		// These limits stay in place if the first or last selected verse never appears in the
		// encoded list.
		startLine = Integer.MAX_VALUE;
		endLine = Integer.MIN_VALUE;

		SparseArray<List<QuranEncoded>> lines = new SparseArray<List<QuranEncoded>>();
		int lineIndex = 0, lastLineIndex = 0;

		for (int i = 0; i < encoded.size(); i++) {
			QuranEncoded verse = encoded.get(i);
			if (verse.getLineId() != lastLineIndex) {
				lastLineIndex = verse.getLineId();
				lineIndex++;
			}
			List<QuranEncoded> verseInLine = lines.get(lineIndex);
			if (verseInLine == null) {
				verseInLine = new ArrayList<QuranEncoded>();
				lines.put(lineIndex, verseInLine);
			}
			verseInLine.add(verse);

			boolean startVerse = verse.getSuraId() == selected.get(0)
					.getSuraId()
					&& verse.getVerseId() == selected.get(0).getVerseId();
			boolean endVerse = verse.getSuraId() == selected.get(
					selected.size() - 1).getSuraId()
					&& verse.getVerseId() == selected.get(selected.size() - 1)
							.getVerseId();

			if (startVerse && startLine > lineIndex) {
				startLine = lineIndex;
			}
			if (endVerse && endLine < lineIndex) {
				endLine = lineIndex;
			}
		}
		return lines;
	}

	private void createPagePartPaint(float fontSize) {
		pagePartPaint = new TextPaint();
		pagePartPaint.setStyle(Paint.Style.FILL);
		pagePartPaint.setTextSize(fontSize);
		pagePartPaint.setTextAlign(Paint.Align.RIGHT);
		pagePartPaint.setAntiAlias(true);
	}

	private void createTextPaint(float fontSize) {
		textPaint = new TextPaint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(fontSize);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setAlpha(255);
		textPaint.setAntiAlias(true);
	}

	private void createNumberPaint(float fontSize) {
		numberPaint = new TextPaint();
		numberPaint.setStyle(Paint.Style.FILL);
		numberPaint.setTextSize(fontSize);
		numberPaint.setTextAlign(Paint.Align.RIGHT);
		numberPaint.setAntiAlias(true);
		Typeface verseSeperatorTypeFace = loadAssetsFont(context, "numbers.ttf");
		numberPaint.setTypeface(verseSeperatorTypeFace);
	}

	private void createBSMLPaint(float fontSize) {
		bsmlPaint = new TextPaint();
		bsmlPaint.setStyle(Paint.Style.FILL);
		bsmlPaint.setTextSize(fontSize);
		bsmlPaint.setTextAlign(Paint.Align.RIGHT);
		bsmlPaint.setAntiAlias(true);
		Typeface basmalaTypeFace = loadAssetsFont(context, "QCF_BSML.ttf");
		bsmlPaint.setTypeface(basmalaTypeFace);
	}

	/**
	 * Returns the right-edge x that centres the selected entries within startX. For example,
	 * startX 600 and a measured width of 400 give 600 − 100 = 500. Along the way, lineHeight is
	 * set to the larger of LINE_HIGHT and the tallest word or number glyph.
	 */
	private float computeStartingX(List<QuranEncoded> verses, int startX,
			HashMap<String, SelectedVerse> selectedHash, boolean isMultiLines) {
		int width = 0;
		String text;
		lineHeight = LINE_HIGHT;
		Rect bounds = new Rect();
		int size = (int) textPaint.getTextSize();
		while (width == 0) {
			for (int i = 0; i < verses.size(); i++) {
				QuranEncoded verse = verses.get(i);
				String uniqueIdentifier = verse.getSuraId() + "_"
						+ verse.getVerseId();
				if (selectedHash.containsKey(uniqueIdentifier)) {
					text = verse.getText();
					if (Build.VERSION.SDK_INT < 14) {
						text = verse.getReversedText();
					} else {
						text = verse.getText();
					}
					if (verse.getType() == 1) {
						width += textPaint.measureText(text);
						textPaint.getTextBounds(text, 0, text.length(), bounds);
						lineHeight = (lineHeight < Math.abs(bounds.top
								- bounds.bottom)) ? Math.abs(bounds.top
								- bounds.bottom) : lineHeight;
					} else if (verse.getType() == 5) {
						width += numberPaint.measureText(text);
						numberPaint.getTextBounds(text, 0, text.length(),
								bounds);
						lineHeight = (lineHeight < Math.abs(bounds.top
								- bounds.bottom)) ? Math.abs(bounds.top
								- bounds.bottom) : lineHeight;
					} else if (verse.getType() == 4) {
						width += bsmlPaint.measureText(text);
					} else if (verse.getType() == 0) {
						width += bsmlPaint.measureText(text);
					}
				}
			}

			// A single line narrower than CANAVA_WIDTH − PADDING_5 scales the word and number
			// paint sizes by CANAVA_WIDTH / width and is measured again. A line half that width at
			// size 30 is remeasured at size 60. The basmalah paint is not resized.
			if (!isMultiLines && width < CANAVA_WIDTH - PADDING_5) { // For
																		// justification
				size = size * CANAVA_WIDTH / width;
				textPaint.setTextSize(size);
				numberPaint.setTextSize(size);
				width = 0;
			}
		}
		return startX - ((startX - width) / 2);
	}

	/**
	 * Asset fonts are read from the fonts/ folder.
	 */
	public Typeface loadAssetsFont(Context context, String fileName) {
		Typeface tp = Typeface.createFromAsset(context.getAssets(), "fonts/"
				+ fileName);
		return tp;
	}

	public Typeface loadFont(Context context, String fileName) {
		Typeface tp = ViewFontSetter.loadFont(context, fileName);
		return tp;
	}
}
