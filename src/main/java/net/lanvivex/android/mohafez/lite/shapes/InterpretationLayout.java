/*
 * Shows a floating panel with an interpretation's title, text, verse range and play button, plus a
 * colored pointer triangle aimed at the verse it explains. The constructor inflates the child
 * layout into this FrameLayout, caches its views, and gives the text an asset font and scrolling.
 * changeDialogData is the main entry: it fills the views, then SetLocation measures the panel and
 * picks a top margin above or below the verse. That step sets upperTriangle, which
 * setTriangleColor reads, so the location must be set before the color. setOnClickListener routes
 * clicks from the text, the button and the panel itself to one listener.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.VerseLocation;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class InterpretationLayout extends FrameLayout {
	/**
	 * Default cap on visible text lines when the styled attribute is absent.
	 */
	private final static int HALF_PAGE_LINES = 7;
	
	private TextView titleTV; 
	private TextView textTv;
	private ImageButton playBttn;
	private TextView versesRangeTV;

	private ImageView topTriangle;
	private ImageView bottomTriangle;

	private boolean upperTriangle;
	private int surfaceHeight;
	private int yOffset;
	private String title;
	private Resources res;

	private VerseLocation topicLocation;
	/**
	 * Indexed by topic id modulo 6, so ids cycle through these six colors.
	 */
	private final int topicColors[] = {R.color.pink, R.color.brown, R.color.violet,
			R.color.gray, R.color.orange, R.color.aqua};
	private int topicId;
	private OnClickListener clickListener;
	private int maxLines;
	
	public InterpretationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Interpretation_Options, 0, 0); 
		// Reads the first attribute of the styleable by index; the TypedArray is recycled right
		// after.
		maxLines = a.getInteger(0, HALF_PAGE_LINES);
		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService (
				Context.LAYOUT_INFLATER_SERVICE );

		// attachToRoot true adds the inflated tree as a child of this layout, so getChildAt(0)
		// below returns its root RelativeLayout.
		inflater.inflate(R.layout.interpretation_view, this, true);
		res = context.getResources();

		RelativeLayout layout = (RelativeLayout) this.getChildAt(0);
		// Retreiving references of Dialog's subchilds
		titleTV = (TextView) layout.findViewById(R.id.interpretation_title);
		textTv = (android.widget.TextView) layout.findViewById(R.id.interpretation_text);
		playBttn = (android.widget.ImageButton) layout.findViewById(R.id.interpretation_play_reader);
		versesRangeTV = (TextView) layout.findViewById(R.id.interpretation_verse_range);
		
		topTriangle = (ImageView) layout.findViewById(R.id.top_triangle);
		bottomTriangle = (ImageView) layout.findViewById(R.id.bottom_triangle);
		
		Typeface amiriFont = loadAssetsFont(context, "amiri-regular.ttf");
        textTv.setTypeface(amiriFont);
        textTv.setMovementMethod(new ScrollingMovementMethod());
        
		// -1 marks that no topic color has been applied yet.
		topicId = -1;
		yOffset = 0;
	} //end constructor
	
	private Typeface loadAssetsFont(Context ctx, String fontName)
	{
		// Fonts are looked up under the assets "fonts/" folder.
		Typeface face = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + fontName);
		return face;
	} //end loadAssetsFont()
	
	public void changeDialogData(InterpretationSource interpretationSource,
			Interpretation interpretation, int interfaceHeight,
			VerseLocation verseLocation)
	{
		// A null source keeps the previous title; interpretation itself is used unchecked and must
		// not be null.
		if(null != interpretationSource)
			setTitle(interpretationSource.getTitle());

		setText(interpretation.getText());
		setVerseRange(interpretation.getStart(), interpretation.getEnd());
		// Must precede setTriangleColor, which picks the visible triangle from the upperTriangle
		// flag set here.
		SetLocation(interfaceHeight, verseLocation);
		setTriangleColor(interpretation.getInterpretation_id());
	}
	
	private void setTitle(String title)
	{
		this.title = title;
		titleTV.setText(title);
	}
	
	private void setText(String text)
	{
		// The scroll is reset only when the content changes, so showing the same text again keeps
		// the reader's position.
		if( ! text.equals(textTv.getText().toString()) )
			textTv.scrollTo(0, 0);
		textTv.setText(text);
		textTv.setMaxLines(maxLines);
	}
	
	private void setVerseRange(int startVerse, int endVerse)
	{
		String startVerseString;
		String endVerseString;
		
		// Helper decides the digit style; either way both numbers are formatted into the
		// verse-range string resource.
		if(Helper.isNotArabic(getContext())){
			startVerseString = String.valueOf(startVerse);
			endVerseString = String.valueOf(endVerse);
		} else {
			startVerseString = Helper.convertNumToHindiNumber(res, startVerse);
			endVerseString = Helper.convertNumToHindiNumber(res, endVerse);
		}
				
		String str = res.getString(R.string.interpretation_verse_range, startVerseString, endVerseString);
		versesRangeTV.setText(str);
	}
	
	public void SetLocation(int surfaceHeight, VerseLocation topicLocation) {
		this.surfaceHeight = surfaceHeight;
		this.topicLocation = topicLocation;
		
		// The exact current width with an unspecified height lets getMeasuredHeight report the
		// full height the content needs.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); 
		//heightSpec WORKS WITH 0 TO EXPAND ALL HEIGHT NEEDED
		measure(widthSpec, heightSpec);		
		
		setDialogLocation(getMeasuredHeight());
	}
	
	private void setDialogLocation(int dialogHeight)
	{
		// The panel goes on the side with more room. With surface 1000 and topic spanning
		// 300..400, top space is 300 and bottom space 600, so it goes below: a 500-high panel gets
		// offset 400, while a 700-high one is pinned to the bottom at offset 300.
		int topSpace = topicLocation.getTopY();
		int bottomSpace = surfaceHeight - topicLocation.getBottomY();

		if( topSpace >= bottomSpace) { //to be placed over topic
			// Above the topic, the panel's bottom meets the topic's top when it fits (top space
			// 600, height 400 gives offset 200); otherwise it is pinned to the top edge.
			if(topSpace >= dialogHeight)
				yOffset = topSpace - dialogHeight;
			else
				yOffset = 0;
			upperTriangle = false;
		} else { //down the topic
			if (bottomSpace >= dialogHeight)
				yOffset = topicLocation.getBottomY();
			else
				yOffset = surfaceHeight - dialogHeight;
			upperTriangle = true;
		}
		
		// The cast requires this view to sit in a FrameLayout parent.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.topMargin = yOffset;
		this.setLayoutParams(lp);
	}
	
	private void setTriangleColor(int topicId)
	{
		ImageView triangle;
		this.topicId = topicId;
		
		if( upperTriangle ) {
			bottomTriangle.setVisibility(View.INVISIBLE);
			topTriangle.setVisibility(View.VISIBLE);
			triangle = topTriangle;
		} else {
			topTriangle.setVisibility(View.INVISIBLE);
			bottomTriangle.setVisibility(View.VISIBLE);
			triangle = bottomTriangle;
		}
		
		// The triangle's background must be a LayerDrawable holding a RotateDrawable with the
		// triangle id; SRC_IN tints it while keeping its alpha shape.
		LayerDrawable ld = (LayerDrawable) triangle.getBackground();
		RotateDrawable rd = (RotateDrawable) ld.findDrawableByLayerId(R.id.triangle);
		// For example, topic id 8 gives 8 % 6 = 2, the third color.
		rd.setColorFilter(res.getColor(topicColors[topicId % 6]), PorterDuff.Mode.SRC_IN);
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
		// The text view gets a wrapper so the listener receives this layout as the clicked view;
		// the play button and the layout pass themselves.
		textTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				clickListener.onClick(InterpretationLayout.this);
			}
		});
		playBttn.setOnClickListener(listener);
		super.setOnClickListener(listener);
	}
}
