/*
 * Renders a hadith's text as a square image file and returns its Uri. The text is laid out in a
 * TextView, and the page is sized so the text block comes out roughly square. The text, a
 * background, corner and footer decoration and the book name are then drawn onto one ARGB bitmap,
 * which is saved. Small screens get a smaller background and halved sizes, applied once in the
 * constructor. Each intermediate bitmap is recycled as soon as it has been drawn.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanvivex.android.mohafez.lite.R;

public class HadithBitmapCreator extends BitmapCreator {
	
	private int TITLE_FONT_SIZE = 35;
	private int FONT_SIZE = 22;
	private int PADDING_1 = 140; 
	private int PADDING_2 = 60;
	private int bg = R.drawable.page_bg; 
	private Paint hadithBookNamePaint;
	private TextPaint tp;
	
	public HadithBitmapCreator(Context context, boolean largeScreen)
	{
		super(context, largeScreen);
		
		// resizeCalculations must run before createHadithTextPaint so the text paint picks up the
		// reduced FONT_SIZE.
		if (!largeScreen)
			this.resizeCalculations();
		
		this.hadithBookNamePaint = new Paint();
		this.hadithBookNamePaint.setTextAlign(Paint.Align.LEFT);
		
		this.createHadithTextPaint();
	}
	
	private void createHadithTextPaint()
	{
		// text color, size, antialiasing, ...
		tp = new TextPaint();
		tp.setColor(Color.BLACK);
		tp.setTextSize(FONT_SIZE);
		tp.setTextAlign(Paint.Align.CENTER);
		tp.setAntiAlias(true);
	}
	
	/**
	 * Integer halving: TITLE_FONT_SIZE 35 becomes 17, PADDING_1 140 becomes 70 and PADDING_2 60
	 * becomes 30, while FONT_SIZE is set to 14 outright.
	 */
	private void resizeCalculations()
	{
		this.bg = R.drawable.small_bg;
		this.TITLE_FONT_SIZE /= 2; 
		this.FONT_SIZE = 14;
		this.PADDING_1 /= 2;		
		this.PADDING_2 /= 2;	
	}
	
	/**
	 * The size reduction changes the FONT_SIZE field itself, e.g. 22 becomes 20.
	 */
	public Uri createbitmap(String hadithContentWithHadithNumber, String mainBook)
	{
		// smaller font for very long content
		if (hadithContentWithHadithNumber.length() > 7000)
			FONT_SIZE -=2;

	    System.gc();
        
		// create a textview to accurately measure the size needed for text 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    TextView tv = (TextView) inflater.inflate(R.layout.text_content, null);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
        tv.setText(hadithContentWithHadithNumber);

		//we want to minimise the height and not the width
		//make a w * ((w*h)/w) page and measure it
        tv.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        // With no width limit the text lies on one line, so width times line height approximates
        // its area and the square root gives the side of a square block, e.g. 9000 px by 30 px
        // gives 270000 and a side of 520.
        int textWidth = tv.getMeasuredWidth();
        int lineHeight = tv.getLineHeight();
        int area = textWidth*lineHeight;
        int newPageSize = (int) Math.ceil(Math.sqrt(area));
        tv.setWidth(newPageSize);
        tv.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        // Once wrapped at that width the block is not exactly square, so the mean of measured
        // height and width becomes the page side.
        newPageSize = (tv.getMeasuredHeight() + tv.getMeasuredWidth())/2;

        // Only blocks wider than CANAVA_WIDTH enlarge the image, to side + PADDING_1 + 40, e.g.
        // 600 + 140 + 40 = 780; smaller blocks use the fixed WIDTH and the text is widened to
        // CANAVA_WIDTH.
        if (newPageSize > CANAVA_WIDTH)
        	width = newPageSize + PADDING_1 + 40;
        else
        {
        	width = WIDTH;
        	newPageSize = CANAVA_WIDTH;
        }
		// height is set equal to width, so the image is always square.
		height = width;
		
        // This final measure at the chosen width fixes the size of the text bitmap drawn below.
        tv.setWidth( newPageSize);
        tv.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        
	    //create instance of bmp options
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inDensity = Bitmap.DENSITY_NONE;
	    Bitmap oldBackground = BitmapFactory.decodeResource(res,
	    		bg );

        oldBackground.setDensity( Bitmap.DENSITY_NONE );
	    // The background is stretched to the exact output size regardless of its aspect ratio, and
	    // only the scaled copy is kept.
	    Bitmap background = Bitmap.createScaledBitmap(oldBackground, width, height, false);
	    oldBackground.recycle();
	    System.gc();
        
        
        //Create a modifiable bitmap from one of the standard sized bmps 
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity( Bitmap.DENSITY_NONE );
        
        // bitmap to canvas, canvas to bitmap, ...
        Canvas canvas = new Canvas( bitmap);
        
        // bg, frame etc
        canvas.drawBitmap( background, 0, 0, paint);
        
        //Recycle bg as we don't need it anymore
        background.recycle();
        System.gc();

        // The text is rendered into its own transparent bitmap, which is then drawn over the
        // background, before the corners, footer and title; each later draw covers the earlier
        // ones.
        Bitmap hadithTextImage = Bitmap.createBitmap(tv.getMeasuredWidth(),
        		tv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        hadithTextImage.setDensity( Bitmap.DENSITY_NONE );
        Canvas hadithCanvas = new Canvas(hadithTextImage );
        // The view must be laid out to its measured size before draw, or it would draw into empty
        // bounds.
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.draw(hadithCanvas);

       //Draw the textImage centered on the actual canvas
       int top = (height- hadithTextImage.getHeight())/2;
       int left = (width - hadithTextImage.getWidth())/2;
         // Integer centering, e.g. a 500 px text bitmap on a 780 px page is offset by (780 - 500)
         // / 2 = 140.
         canvas.drawBitmap(hadithTextImage, left , top , paint);
       
       //Recycle the hadithImage
       hadithTextImage.recycle();
       System.gc();
       

        // corners, footer
        this.drawCornersAndFooter(canvas);
        
        //Add HadithBookName
        Bitmap bookName = this.convertTextToBitmap(mainBook, TITLE_FONT_SIZE);
		// The title is placed so its bottom edge sits at PADDING_2, e.g. a 40 px tall title with
		// PADDING_2 60 is drawn from y = 20; a title taller than PADDING_2 starts above the canvas
		// and is cut off.
		canvas.drawBitmap( bookName, (width - bookName.getWidth()) / 2,
		PADDING_2 - bookName.getHeight(), this.hadithBookNamePaint);
		bookName.recycle();

        // saving bitmap to file
        Uri imagePath = this.saveImage(bitmap);
        bitmap.recycle();
        System.gc();
        
        return imagePath;
	}
	
	/**
	 * Takes the first run of digits, e.g. 12 from "- 12 - text", and returns its
	 * Helper.convertNumToHindiNumber form; content with no digits returns null.
	 */
	private String convertHadithNumberToHindi( String hadithContent)
	{
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(hadithContent);
		
		String hindiNumber = null;
		
		if (m.find())
		{
			String number = m.group();
			hindiNumber = Helper.convertNumToHindiNumber( res, Integer.parseInt(number));
			hadithContent.replace( "- " + number + " -", "");
		}
		
		return hindiNumber;
	}

}
