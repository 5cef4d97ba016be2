/*
 * Draws a filled bookmark ribbon with a V-shaped notch cut into its bottom edge, and a line of
 * text laid along a vertical path up its middle. The constructor reads pixel sizes and the
 * bookmark color from resources. init() then fixes the corner, notch and text-path points from the
 * bookmark width and height dimensions rather than from the view's measured size. onDraw() traces
 * both paths, paints the shape, paints the text over it, and lets the ImageView content draw last.
 * The text, text-color, bookmark-color and text-size setters update the paints and request a
 * redraw.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.helpers.Logger;

public class ImageViewWithRotatedTxt extends ImageView {
	public final String TAG = "ImageViewRotatedTxt";

	private Context context;

	private Paint imagePaint;
	private Paint textPaint;
	private Path textPath;
	private Rect textBounds;

	private int imageViewWidth;
	private int imageViewHeight;

	private int initialTopRightX;

	/**
	 * Gap in pixels between the notch tip and the first glyph; init subtracts it from the text
	 * start y.
	 */
	private final int startOffset = 10; //offset between triangle head and text start

	private Path imagePath;
	private int bookmarkColor;
	private int textColor;
	private int triangleHeight;
	private float textSize;
	private int approxVerticalTxtWidth;

	public final static int TRIANGLE_HEIGHT = 20; //PIXELS
	public final static int RIGHT_ANGEL_COUNTERCLOCKWISE = 90; //degrees

	private String text;
	private int rotationAngle;

	private Logger logger;
	private Point p1, p2; //for text

	//drawing 
	private Point imageTopLeftPoint;
	private Point imageBottomLeftPoint;
	private Point imageBottomRightPoint;
	private Point imageTopRightPoint;
	private Point imageTriangleHeadPoint;
	private Point textStartPoint;
	private Point textEndPoint;

	public ImageViewWithRotatedTxt(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		textPaint = new Paint();
		textBounds = new Rect();
		textPath = new Path();

		textColor = Color.WHITE;

		// Depth of the notch: the notch tip sits this many pixels above the bottom edge.
		triangleHeight = context.getResources().getDimensionPixelSize(R.dimen.bookmark_triangle_height); //px
		textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size); //px
		// Half of this width shifts the text path right of the horizontal center.
		approxVerticalTxtWidth = context.getResources().getDimensionPixelSize(R.dimen.bookmark_vert_txt_width); //px

		text = "";
		rotationAngle = 0;
		logger = Logger.getInstance();

		//text
		p1 = new Point();
		p2 = new Point();
		//bookmark shape
		imageTopLeftPoint = new Point();	
		imageBottomLeftPoint = new Point();	
		imageBottomRightPoint = new Point();
		imageTopRightPoint = new Point();
		imageTriangleHeadPoint = new Point();	
		textStartPoint = new Point();
		textEndPoint = new Point();

		imagePath = new Path();
		textPath = new Path();

		imagePaint = new Paint();
		imagePaint.setStyle(Paint.Style.FILL);
		bookmarkColor = context.getResources().getColor(R.color.dark_brown_color);
		imagePaint.setColor(bookmarkColor);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE); // default
		textPaint.setTextSize(textSize);

		// init writes into the Point objects, so it must run after they are allocated above.
		init();
	} //end constructor	

	private void init() {
		imageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.bookmark_width); //px
		imageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.bookmark_height); //px

		imageTopLeftPoint.x = imageBottomLeftPoint.x = 0;	
		imageTopLeftPoint.y = imageTopRightPoint.y = 0;

		imageBottomLeftPoint.y = imageBottomRightPoint.y = imageViewHeight;
		imageBottomRightPoint.x = imageTopRightPoint.x = imageViewWidth;	
		// The notch tip is centered horizontally, e.g. width 40, height 100 and notch 20 give a
		// tip at (20, 80); the outline goes top-left, bottom-left, tip, bottom-right, top-right,
		// so the bottom edge forms an inward V.
		imageTriangleHeadPoint.x = imageViewWidth/2;
		imageTriangleHeadPoint.y = imageViewHeight - triangleHeight;	

		//text path:		
		textStartPoint.x = textEndPoint.x = imageViewWidth/2 + approxVerticalTxtWidth/2;
		textStartPoint.y = imageViewHeight - triangleHeight - startOffset;
		textEndPoint.y = 0;

		// postInvalidate can be called from any thread and only queues a redraw.
		postInvalidate();
	} //end of init()

	public void setText(String newText) {
		text = newText;
		postInvalidate();
		return;
	}

	public void setTextColor(int color) {
		textColor = color;
		textPaint.setColor(textColor);
		postInvalidate();
		return;
	}

	public void setBookmarkColor(int color) {
		bookmarkColor = color;
		imagePaint.setColor(bookmarkColor);
		postInvalidate();
		return;
	}

	public void setTextSize(float sizeInPixel) {
		textSize = sizeInPixel;
		textPaint.setTextSize(textSize);
		postInvalidate();
		return;
	}

	public void setRotationAngle(int degrees) {
		rotationAngle = degrees;
		return;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		//bookmark shape
		imagePath.moveTo(imageTopLeftPoint.x, imageTopLeftPoint.y);
		imagePath.lineTo(imageBottomLeftPoint.x, imageBottomLeftPoint.y);
		imagePath.lineTo(imageTriangleHeadPoint.x, imageTriangleHeadPoint.y);
		imagePath.lineTo(imageBottomRightPoint.x, imageBottomRightPoint.y);
		imagePath.lineTo(imageTopRightPoint.x, imageTopRightPoint.y);
		imagePath.close();
		canvas.drawPath(imagePath, imagePaint);	

		//text
		textPath.moveTo(textStartPoint.x, textStartPoint.y);
		textPath.lineTo(textEndPoint.x, textEndPoint.y);
		// Glyphs follow the path from its start to its end, so the text reads bottom to top; zero
		// offsets put the baseline on the path.
		canvas.drawTextOnPath(text, textPath, 0, 0, textPaint);

		// The base ImageView draws after the custom shape, so any drawable set on the view paints
		// over the bookmark.
		super.onDraw(canvas);
	}

} //end ImageViewWithRotatedTxt
