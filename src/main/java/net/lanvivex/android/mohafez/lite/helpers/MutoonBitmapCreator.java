package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextPaint;

import java.util.ArrayList;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;

/**
 * Renders the book name, title and numbered verses onto a square page image and saves it.
 */
public class MutoonBitmapCreator extends BitmapCreator {
	
	private static final String	TAG							= "MutoonBitmapCreator";

	private float		LINE_SPACING				= 30; // SPACE between 2 lines in pixels

	private int			NUMBERING_SPACE				= 30; // SPACE between number and verse in pixels

	private int			SIDE_CORNERS_WIDTH			= 140; // in pixels

	private int			BORDER_CORNERS_Height		= 140; // in pixels

	private int			BOOK_NAME_TOP_MARGIN		= 40; // in pixels (from the top margin to the book name)
	
	private int			MUTOON_TITLE_TOP_MARGIN		= 70; // in pixels (from the top margin to the mutoon title)
	
	private int			VERSES_FONT_SIZE			= 15; // in pixels
	
	private int			TITLE_FONT_SIZE				= 16; // in pixels
	
	private int			BOOK_NAME_FONT_SIZE			= 18; // in pixels

	private TextPaint	mVersesPaint;

	private TextPaint	mTitlePaint;

	private TextPaint	mBookPaint;

	private Context		mContext;

	private Logger		logger;

	public MutoonBitmapCreator(Context context, boolean largescreen) {
		super(context, largescreen);
		// Runs before the paints are created so the verse paint gets the reduced font size.
		if (!largescreen)
			resizeCalculations();
		mContext = context;
		mVersesPaint = new TextPaint();
		mVersesPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mVersesPaint.setTextSize(VERSES_FONT_SIZE);
		mTitlePaint = new TextPaint();
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setTextSize(TITLE_FONT_SIZE);
		mBookPaint = new TextPaint();
		mBookPaint.setAntiAlias(true);
		mBookPaint.setTextSize(BOOK_NAME_FONT_SIZE);
		logger = Logger.getInstance();
	}

	/**
	 * Layout values shrink in place, so this must run once per instance. Results: spacing 30→17,
	 * corners 140→70, numbering 30→25, margins 40→25 and 70→43, verse font 15→11. Title and book
	 * fonts are unchanged.
	 */
	private void resizeCalculations() {
		LINE_SPACING = LINE_SPACING / 2 + 2;
		SIDE_CORNERS_WIDTH = SIDE_CORNERS_WIDTH / 2;
		BORDER_CORNERS_Height = BORDER_CORNERS_Height / 2;
		NUMBERING_SPACE = NUMBERING_SPACE / 2 + 10;
		BOOK_NAME_TOP_MARGIN = BOOK_NAME_TOP_MARGIN / 2 + 5;
		MUTOON_TITLE_TOP_MARGIN = MUTOON_TITLE_TOP_MARGIN / 2 + 8;
		VERSES_FONT_SIZE = VERSES_FONT_SIZE / 2 + 4;
	}

	public Uri createBitmap(String bookName, String title,
			ArrayList<MutoonVerse> selcetedMutoonVerses) {
		System.gc();
		// 1- Check the width of each sentence and take the longest in width.
		int listSize = selcetedMutoonVerses.size();
		int maxSentenceWidth = 0;
		int sentenceWidth;

		for (int i = 0; i < listSize; i++) {
			sentenceWidth = (int) mVersesPaint.measureText(selcetedMutoonVerses.get(i).getAdjustedText());
			if (sentenceWidth > maxSentenceWidth) {
				maxSentenceWidth = sentenceWidth;
			}
		}

		// 2- Really adjust all verses texts to have all same width
		for (int i = 0; i < listSize; i++) {
			selcetedMutoonVerses.get(i).adjustedText(maxSentenceWidth / 2, mVersesPaint);
		}

		// 3- Calculate the bitmap width and height.
		width = NUMBERING_SPACE + maxSentenceWidth + SIDE_CORNERS_WIDTH;

		// Example: 10 verses with spacing 30 and border 140 give 300 + 30 + 140 = 470 px of
		// height.
		int searchNoHeight = (int) (listSize * LINE_SPACING);
		height = (int) (searchNoHeight + LINE_SPACING + BORDER_CORNERS_Height);
		
		// 4- Get the final Page Width before creating the background.
		if (width > height) {
			height = width;
		} else {
			width = height;
		}

		Bitmap backgroundold = BitmapFactory.decodeResource(res, R.drawable.page_bg);
		// Without density scaling the decoded bitmap keeps its pixel size, and scaling it to the
		// page is done explicitly on the next line.
		backgroundold.setDensity(Bitmap.DENSITY_NONE);
		Bitmap background = Bitmap.createScaledBitmap(backgroundold, width, height, false );
		backgroundold.recycle();
		System.gc();
		
		Bitmap bmpFinal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpFinal);
		canvas.drawBitmap(background, 0, 0, paint);
		background.recycle();
		System.gc();

		// 5- Draw the Book Name on the page.
		Bitmap bookNameImage = convertTextToBitmap(bookName, BOOK_NAME_FONT_SIZE);
		// Subtracting the image height puts the bottom of the name on the margin line.
		canvas.drawBitmap(bookNameImage, (width - bookNameImage.getWidth()) / 2, BOOK_NAME_TOP_MARGIN - bookNameImage.getHeight(), mBookPaint);
		bookNameImage.recycle();
		
		// 6- Draw the Title on the page.
		Bitmap titleImage = convertTextToBitmap(title, TITLE_FONT_SIZE);
		canvas.drawBitmap(titleImage, (width - titleImage.getWidth()) / 2, MUTOON_TITLE_TOP_MARGIN - titleImage.getHeight(), mTitlePaint);
		titleImage.recycle();

		System.gc();
		
		// 7- Draw verses text on the page
		float verticalPosition;
		float horizontalPosition;
		// Centres the verse block vertically. Each line's bottom is advanced by one spacing before
		// drawing.
		verticalPosition = (height - searchNoHeight) / 2;
		// Centres the widest verse plus the number gap horizontally; numbers sit to the right of
		// that width.
		horizontalPosition = (width - (maxSentenceWidth + NUMBERING_SPACE)) / 2;
		for (MutoonVerse verse : selcetedMutoonVerses) {
			Bitmap sentenceBitmapImg;
			verticalPosition += LINE_SPACING;
			sentenceBitmapImg = convertTextToBitmap(verse.getAdjustedText(), VERSES_FONT_SIZE);
			canvas.drawBitmap(sentenceBitmapImg, horizontalPosition,
					verticalPosition
							- sentenceBitmapImg.getHeight(), mVersesPaint);
			//Number of verse
			String num;
			// Western digits for non-Arabic locales, Hindi digits otherwise.
			if (Helper.isNotArabic(mContext))
				num = String.valueOf(verse.getVerse_id());
			else
				num = String.valueOf(Helper.convertNumToHindiNumber(res, verse.getVerse_id()));
			Bitmap numBitmap = convertTextToBitmap(num, VERSES_FONT_SIZE);
			canvas.drawBitmap(numBitmap, horizontalPosition + maxSentenceWidth + NUMBERING_SPACE, verticalPosition - numBitmap.getHeight(), mVersesPaint);
			numBitmap.recycle();
			sentenceBitmapImg.recycle();
		}// END loop on all verses.

		// 9- Draw the corners and the footer on the page.
		drawCornersAndFooter(canvas);

		// 10- Save the generated image and get its path.
		Uri uri = saveImage(bmpFinal);

		bmpFinal.recycle();
		System.gc();

		return uri;
	}

}
