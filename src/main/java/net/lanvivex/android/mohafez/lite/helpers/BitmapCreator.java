/*
 * Renders the shared decorations for generated page images and saves finished bitmaps for sharing.
 * The constructor chooses full-size or small-screen metrics and then builds the footer paints from
 * the chosen text size, so resizeCalculations must run before those paints exist.
 * drawCornersAndFooter stamps four corner images and a footer text bitmap onto a canvas sized by
 * the width and height fields. This class reads those fields but never assigns them, so they must
 * be set before drawing. saveImage writes a PNG into the external cache and returns a FileProvider
 * content Uri for it.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.R;

public class BitmapCreator {

	private static final String TAG = "BitmapCreator";
	
	protected Paint paint;
	private Logger logger;
	protected Context context;
	protected Resources res;

	protected TextPaint footerTextPaint;
	protected TextPaint footerSitePaint;

	/**
	 * These are the defaults for large screens; resizeCalculations rewrites them and the paddings
	 * before anything reads them.
	 */
	protected int FOOTER_TEXT_SIZE = 13;
	protected int WIDTH = 600;
	protected int CANAVA_WIDTH = 460;

	private int PADDING_1 = 20;
	private int PADDING_2 = 105;
	private int PADDING_3 = 140;

	/**
	 * Canvas dimensions read by the drawing methods; they must hold the target size before
	 * drawCornersAndFooter runs.
	 */
	protected int height;
	protected int width;
	/**
	 * Pixel size computed by interpolateFooterTextSize and used only on the large-screen footer
	 * path.
	 */
	private int footerTextSize;
	
	private int topLeftCorner = R.drawable.page_top_left;
	private int topRightCorner = R.drawable.page_top_right;
	private int bottomLeftCorner = R.drawable.page_bottom_left;
	private int bottomRightCorner = R.drawable.page_bottom_right;
	
	private boolean largeScreen;

	public BitmapCreator(Context context, boolean largeScreen) {
		// Field initializers have already run, so the halving in resizeCalculations starts from
		// the large-screen defaults; the paints below are then created with the resulting size (13
		// or 8).
		if (!largeScreen) {
			resizeCalculations();
		}
		this.largeScreen = largeScreen;

		paint = new Paint();
		this.context = context;
		res = context.getResources();
		createFooterTextPaint(FOOTER_TEXT_SIZE);
		createFooterSitePaint(FOOTER_TEXT_SIZE);
		logger = Logger.getInstance();
	}

	/**
	 * Switches to the small corner art and scales the layout down with integer division: the
	 * paddings become 10, 52 and 70, WIDTH becomes 600/2+50 = 350, CANAVA_WIDTH becomes 230 and
	 * the footer size becomes 8.
	 */
	private void resizeCalculations() {
		topLeftCorner = R.drawable.small_top_left;
		topRightCorner = R.drawable.small_top_right;
		bottomLeftCorner = R.drawable.small_bottom_left;
		bottomRightCorner = R.drawable.small_bottom_right;

		FOOTER_TEXT_SIZE = 8;

		PADDING_1 = PADDING_1 / 2;
		PADDING_2 = PADDING_2 / 2;
		PADDING_3 = PADDING_3 / 2;

		WIDTH = (WIDTH / 2) + 50;
		CANAVA_WIDTH = (CANAVA_WIDTH / 2);

	}

	/**
	 * Encodes the bitmap as lossless PNG, writes it to the app's external cache as
	 * Mohafez_<date>_<millis>.png, and returns a content Uri from FileProvider; the authority
	 * string must match a provider declared for the app. Returns null if creating or writing the
	 * file throws IOException.
	 */
	protected Uri saveImage(Bitmap result) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		result.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		String dateFormat = "yyyy-MM-dd";

		// A fixed locale keeps the date part of the file name the same whatever the device locale
		// is.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.UK);
		logger.log(TAG, "Simple Formatted date: "
				+ sdf.format(new Date()));
		logger.log(TAG, "FUll file name: " + "Mohafez" + "_"
				+ sdf.format(new Date()) + "_" + new Date().getTime());
		// The millisecond timestamp keeps the names distinct for images saved on the same day.
		File f = new File(context.getExternalCacheDir(),
				"Mohafez" + "_" + sdf.format(new Date()) + "_"
						+ new Date().getTime() + ".png");
		Uri result_uri = null;
		try {

			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			// The inner finally closes the stream even when write fails, before the outer catch
			// handles the exception.
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}

			result_uri = FileProvider.getUriForFile(context,
					"net.lanvivex.android.mohafez.lite.provider",
					f);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result_uri;
	}

	/**
	 * Right-aligned, fully opaque, antialiased fill paint; drawCornersAndFooter passes it when
	 * drawing the footer bitmap.
	 */
	private void createFooterTextPaint(float fontSize) {
		footerTextPaint = new TextPaint();
		footerTextPaint.setStyle(Paint.Style.FILL);

		footerTextPaint.setTextSize(fontSize);
		footerTextPaint.setTextAlign(Paint.Align.RIGHT);
		footerTextPaint.setAlpha(255);
		footerTextPaint.setAntiAlias(true);
		footerTextPaint.setTextSize(fontSize);
	}

	/**
	 * Left-aligned counterpart; interpolateFooterTextSize later overwrites its text size with the
	 * computed footer size.
	 */
	private void createFooterSitePaint(float fontSize) {
		footerSitePaint = new TextPaint();
		footerSitePaint.setStyle(Paint.Style.FILL);

		footerSitePaint.setTextSize(fontSize);
		footerSitePaint.setTextAlign(Paint.Align.LEFT);
		footerSitePaint.setAlpha(255);
		footerSitePaint.setAntiAlias(true);
	}

	protected void drawCornersAndFooter(Canvas canvas) {
		// inScaled false decodes the corner drawables at their stored pixel size, and
		// setDensity(0) below marks them as density-free so drawBitmap does not rescale them for
		// the canvas.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inScaled = false;

		
		
		Bitmap bottom_left = BitmapFactory.decodeResource(res,
				bottomLeftCorner, option);
		Bitmap bottom_right = BitmapFactory.decodeResource(res,
				bottomRightCorner, option);
		Bitmap top_left = BitmapFactory.decodeResource(res,
				topLeftCorner, option);
		Bitmap top_right = BitmapFactory.decodeResource(res,
				topRightCorner, option);

		top_left.setDensity(0);
		bottom_left.setDensity(0);
		bottom_right.setDensity(0);
		top_right.setDensity(0);

		// All four corners are offset using the top-left image's dimensions, so the corner images
		// are expected to share one size.
		int right_x = width - top_left.getWidth();
		int bottom_y = width - top_left.getHeight();
		canvas.drawBitmap(top_left, 0, 0, paint);
		canvas.drawBitmap(bottom_left, 0, bottom_y, paint);
		canvas.drawBitmap(bottom_right, right_x, bottom_y, paint);
		canvas.drawBitmap(top_right, right_x, 0, paint);

		// The corner bitmaps are decoded on each call and not kept, so they are recycled right
		// after drawing.
		top_left.recycle();
		top_right.recycle();
		bottom_left.recycle();
		bottom_right.recycle();

		// WRITE TEXT AT THE BOTTOM
		Bitmap footer;

		// On large screens the single-line footer is sized to fit and placed at vertical offset
		// width - 2*PADDING_1 - footer height. On small screens the text wraps to a fixed width
		// and sits against the bottom of height. Both branches centre the footer horizontally.
		if (largeScreen) {
			String footerText = res.getString(R.string.footer_text);

			interpolateFooterTextSize(footerText);

			footer = convertTextToBitmap(footerText, footerTextSize);
			canvas.drawBitmap(footer, (width - footer.getWidth()) / 2,
					width - (PADDING_1 * 2) - footer.getHeight(), footerTextPaint);

		} else {
			footer = convertFooterTextToBitmap();
			canvas.drawBitmap(footer, (width - footer.getWidth()) / 2,
					height - footer.getHeight(), footerTextPaint);
		}

		// Either branch creates a fresh footer bitmap, so it is recycled here once drawn.
		footer.recycle();
	}

	/**
	 * Measures the footer at FOOTER_TEXT_SIZE px, then scales the size linearly in integer
	 * arithmetic so the text spans width - 2*PADDING_3 + PADDING_1, capped at 20. Example with the
	 * large-screen values and width 600: the target is 600-280+20 = 340. A measured width of 260
	 * gives 13*340/260 = 17, while 130 gives 34, which is cut to 20.
	 */
	private void interpolateFooterTextSize(String footerText) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tv = (TextView) inflater.inflate(R.layout.text_content, null);
		tv.setText(footerText);

		// Enter the font size to apply
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FOOTER_TEXT_SIZE);

		// ** measure your Resource
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int tagline_width = tv.getMeasuredWidth();

		footerTextSize = (FOOTER_TEXT_SIZE * (width - PADDING_3 - PADDING_3 + PADDING_1))
				/ tagline_width;
		if (footerTextSize > 20)
			footerTextSize = 20;

		footerSitePaint.setTextSize(footerTextSize);
	}

	/**
	 * Renders text through the inflated text_content layout into a new ARGB_8888 bitmap sized
	 * exactly to the measured view; the caller owns the bitmap and must recycle it.
	 */
	protected Bitmap convertTextToBitmap(String text, int textSize) {
		// construct the View that holds the text
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tv = (TextView) inflater.inflate(R.layout.text_content, null);
		tv.setText(text);
		// COMPLEX_UNIT_PX makes the size raw pixels, so the result does not depend on screen
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		Bitmap header = Bitmap.createBitmap(tv.getMeasuredWidth(),
				tv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(header);
		// The view needs bounds from layout before draw can paint into the bitmap canvas.
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.draw(canvas);
		header.setDensity(0);

		return header;
	}

	/**
	 * Renders the same way as convertTextToBitmap, but at FOOTER_TEXT_SIZE and with the view width
	 * fixed to width - 2*PADDING_3. Long text therefore wraps onto extra lines and the bitmap
	 * grows in height, not width. With PADDING_3 at 70 and a width of 350, that fixed width is 210
	 * px.
	 */
	protected Bitmap convertFooterTextToBitmap() {

		int requiredWidth = width - PADDING_3 - PADDING_3;
		// construct the View that holds the text
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tv = (TextView) inflater.inflate(R.layout.text_content, null);
		
		String footerText = res.getString(R.string.footer_text);
		tv.setText(footerText);
		tv.setWidth(requiredWidth);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FOOTER_TEXT_SIZE);
		tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		Bitmap header = Bitmap.createBitmap(tv.getMeasuredWidth(),
				tv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(header);
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		tv.draw(canvas);
		header.setDensity(0);

		return header;
	}

}
