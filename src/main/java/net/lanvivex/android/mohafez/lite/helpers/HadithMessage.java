/*
 * Plain data holder for one hadith view. The constructor gives zeros, false and empty strings,
 * with hierarchy "&nbsp;", so that every string field is non-null before any value is set.
 */
package net.lanvivex.android.mohafez.lite.helpers;

public class HadithMessage
{
	public int id;
	public String text;
	public String path;

	public int pageId ;
	public String book;
	public String hierarchy;

	public float yScroll;	
	public boolean play;
	public boolean playSanad;
	public long sanadCue;
	public long startMilliSecond;

	// left and right page ids
	public int leftPageId;
	public int rightPageId;

	public HadithMessage()
	{
		id = 0;
		text = "";
		path = "";

		pageId = 0;
		book = "";
		hierarchy = "&nbsp;";
		
		yScroll = 0;
		play = false;
		playSanad = false;
		sanadCue = 0;
		startMilliSecond = 0;
		
		leftPageId = 0;
		rightPageId = 0;
	}
}
