/*
 * Shows two facing pages, each holding either one hadith split into sanad and matn at a stored
 * index, or only a heading text. The factory methods pack the page pair into arguments that
 * onCreate reads. onCreateView fills the views at once, and a LoadDataAsyncTask started in onStart
 * loads the articles, hierarchies and notes, then repaints text, search colours, headers and cast
 * state. Per-side sanad and matn selection flags, set by taps, steer audio playback and downloads,
 * recording file names, saved marking, sharing and notes. An inner listener reacts to player
 * events and uses each hadith's cue to play only the sanad or only the matn, locally or through
 * Google Cast.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Hadith;
import net.lanvivex.android.mohafez.lite.datatypes.HadithListItem;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.HadithBitmapCreator;
import net.lanvivex.android.mohafez.lite.helpers.HadithMessage;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;

public class HadithTwoPagesContentFragment extends PageFragment 
{
	 public static final String TAG = "HadithTwoPages";
	 /**
	  * Keys of the argument bundle. getInstance writes them, and onCreate reads them back with a
	  * default of 1 for the book and page ids and -1 for the article and hierarchy ids.
	  */
	 public static final String MAIN_BOOK_ID_EXTRA = "main_book_id_extra";
	 public static final String PAGE_ID_EXTRA = "page_id_extra";
	 public static final String MAIN_BOOK_NAME = "main_book_name_extra";
	 public static final String BOOK_TITLE_EXTRA = "book_title_extra";
	 public static final String IS_LEFT_HADITH_EXTRA = "is_left_hadith_extra";
	 public static final String IS_RIGHT_HADITH_EXTRA = "is_right_hadith_extra";
	 public static final String LEFT_BOOK_HIERARCHY_TEXT_EXTRA = "left_hierarchy_text_extra";
	 public static final String RIGHT_BOOK_HIERARCHY_TEXT_EXTRA = "right_hierarchy_text_extra";
	 public static final String LEFT_ARTICLE_ID_EXTRA = "left_article_id_extra";
	 public static final String RIGHT_ARTICLE_ID_EXTRA = "right_article_id_extra";
	 public static final String LEFT_BOOK_HIERARCHY_ID_EXTRA = "left_hierarchy_id_extra";
	 public static final String RIGHT_BOOK_HIERARCHY_ID_EXTRA = "right_hierarchy_id_extra";
	 
	 private String bookTitle;
	 /**
	  * True when the page shows a hadith. False means the page shows only its heading text in the
	  * sanad view, and selection taps and the background load skip that side.
	  */
	 private boolean isLeftHadith;
	 private boolean isRightHadith;
	 
	 private int pageId;
	 
	 /**
	  * Article ids of the two pages, -1 when none was given. The title built in onCreateView
	  * leaves out any side whose id is -1.
	  */
	 private int leftArticleId = -1;
	 private int rightArticleId = -1;
	 /**
	  * Used instead of the article ids by getLeftItemId and getRightItemId when a page shows a
	  * heading, for example in the bookmark lookups in onActivityCreated.
	  */
	 private int leftBookHierarchyId;
	 private int rightBookHierarchyId;
	 
	 private String leftHierarchyText;
	 private String rightHierarchyText;
	 
	 private int mainBookId;
	 private String mainBookName;
	 /**
	  * Names the container that received the last bookmark border. unhighlightPageBorder resets
	  * only that container, so callers set this flag before calling it.
	  */
	 private boolean lastHighlightedPageOnRight;
	 /**
	  * Set by highlightBookmarksDuringNavigation. unhighlightBookmarksInPage clears the border
	  * only of pages whose flag is true.
	  */
	 private boolean leftPageHasBookmark;
	 private boolean rightPageHasBookmark;
	 
	 /**
	  * Chapter hierarchies of each hadith. They stay null until the background load fills them and
	  * are never filled for a heading page. Header titles, notes, cast data and audio paths read
	  * entry 0.
	  */
	 private List<HierarchyArticle> rightHierarchies;
	 private List<HierarchyArticle> leftHierarchies;
	 private NonRetainState nonRetainState;
	 // represent the activity interface to interact with it.
	 private OnHadithDownloadInteractionInterface onDownloadInteraction;

	 private Article leftHadith;
	 private Article rightHadith;
	 private Hadith rightHadithDetail;
	 private Hadith leftHadithDetail;
	 /**
	  * Sanad and matn texts of each hadith. With a sanad index of -1 the whole content is sanad
	  * and the matn is empty; otherwise the content splits at that index. They stay null until
	  * read, which is how onCreateView, onPostExecute and notifyLoaded tell whether the content is
	  * ready.
	  */
	 public String rightHadithMatn;
	 public String leftHadithMatn;
	 public String rightHadithSanad;
	 public String leftHadithSanad;
	 /**
	  * A false value hides the matn view and its separator and changes the recording file
	  * suffixes. It stays false for heading pages.
	  */
	 public boolean leftHasMatn;
	 public boolean rightHasMatn;
	 /**
	  * Set when the player starts this side's track and cleared on pause, on stop once no track
	  * plays, and on a cast finish. notifyLoaded uses them to give the cast receiver a play
	  * position.
	  */
	 public boolean rightPlaying;
	 public boolean leftPlaying;
	 
	 private NoteImageBttn leftNoteIconbttn;
	 private NoteImageBttn rightNoteIconbttn; 
	 
	 /**
	  * Which parts of each hadith the user has tapped to select. They feed highlighting, playback,
	  * recording names, saving, sharing and notes. highlightSelected undoes any selection that
	  * would leave both sides selected.
	  */
	 private boolean rightSelectedMatn = false;
	 private boolean rightSelectedSanad = false;
	 private boolean leftSelectedMatn = false;
	 private boolean leftSelectedSanad = false;
	 
	 /**
	  * Which parts saveRecordingForSelection has recorded. setRight marks a hadith saved only once
	  * both the sanad and matn flags of its side are true, and then resets them.
	  */
	 private boolean rightSavedMatn;
	 private boolean rightSavedSanad;
	 private boolean leftSavedMatn;
	 private boolean leftSavedSanad;
	 
	 /**
	  * Counts downloads started by playSelected that have not yet reported finishing.
	  * onFinishDownload decrements it and hides the header progress when it reaches zero.
	  */
	 private int downlaodingCount = 0;
	 
	 private TextView leftHadithTv;
	 private TextView leftHadithSanadTv;
	 private TextView rightHadithTv;
	 private TextView rightHadithSanadTv;
	 
	 private handleOnMohafezAudioListener handleOnMohafezAudioListner;
	 
	 /**
	  * SD card availability as last seen. playSelected compares it with the current state to
	  * refresh the downloaded flag of the article it plays.
	  */
	 private boolean sdcardAvailable;
	 
	 /**
	  * The current background load. loadDatabase keeps it while it is unfinished; onStop cancels
	  * it and clears it.
	  */
	 private LoadDataAsyncTask loadData;
	 
	 private ProgressBar rightprogress;
	 
	 private ProgressBar leftProgress;
	 
	 // holds current page views in the details screen:
	 private View v;
	 
	 // If true, we need to consider only one page not two as a single two opened only.
	 // It means that one page will be filled with emptyp strings
	 private boolean considerOnePage = false;

	private View leftScrollContainer;

	private View rightScrollContainer;

	private Logger logger;

	/**
	 * Search flags set by highlightSearch. While a page's result or match flag is set, selection
	 * highlighting and unhighlighting leave that page's background in the search colour.
	 */
	private boolean isLeftMatch;

	private boolean isRightMatch;

	private boolean isLeftResult;

	private boolean isRightResult;
    
	public boolean isLeftHadith(){
		return this.isLeftHadith;
	}
	
	public boolean isRightHadith(){
		return this.isRightHadith;
	}
	
	/**
	 * Builds a fragment that knows only the book, page and book name. No hadith flags or article
	 * ids are stored, so onCreate reads them as false and -1, and both pages are treated as
	 * heading pages.
	 */
	public static HadithTwoPagesContentFragment getInstance(int mainBookId, int pageId, String mainBookName)
    {
		HadithTwoPagesContentFragment f = new HadithTwoPagesContentFragment();
		Bundle args = new Bundle();
		args.putInt(MAIN_BOOK_ID_EXTRA, mainBookId);
		args.putInt(PAGE_ID_EXTRA, pageId);
		args.putString(MAIN_BOOK_NAME, mainBookName);
		f.setArguments(args);
		
		return f;
    }
	
	/**
	 * Builds a fragment for a pair of list items. For each side it stores whether the item is a
	 * hadith, its heading text, its article id and its hierarchy id.
	 */
	public static HadithTwoPagesContentFragment getInstance(int mainBookId, String mainBookName,
			HadithListItem rightItem, HadithListItem leftItem, int pageId, String bookTitle)
    {
		HadithTwoPagesContentFragment f = new HadithTwoPagesContentFragment();
		Bundle args = new Bundle();
		args.putString(BOOK_TITLE_EXTRA, bookTitle);
		args.putInt(MAIN_BOOK_ID_EXTRA, mainBookId);
		args.putString(MAIN_BOOK_NAME, mainBookName);
		args.putInt(PAGE_ID_EXTRA, pageId);
		args.putBoolean(IS_RIGHT_HADITH_EXTRA, rightItem.isHadith());
		args.putString(RIGHT_BOOK_HIERARCHY_TEXT_EXTRA, rightItem.getHierarchyText());
		args.putInt(RIGHT_ARTICLE_ID_EXTRA, rightItem.getHadithId());
		
		args.putBoolean(IS_LEFT_HADITH_EXTRA, leftItem.isHadith());
		args.putString(LEFT_BOOK_HIERARCHY_TEXT_EXTRA, leftItem.getHierarchyText());
		args.putInt(LEFT_ARTICLE_ID_EXTRA, leftItem.getHadithId());
        
		args.putInt(LEFT_BOOK_HIERARCHY_ID_EXTRA, leftItem.getBookHierarchyId());
		args.putInt(RIGHT_BOOK_HIERARCHY_ID_EXTRA, rightItem.getBookHierarchyId());
		f.setArguments(args);
		
		return f;
    }
	
	 /**
	  * Returns the right page's article id, which is -1 when none was given.
	  */
	 public int getRightPageId()
	 {
		 return rightArticleId;
	 }
	 
	 public int getLeftPageId()
	 {
		 return leftArticleId;
	 }
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
        // Without arguments, the defaults below describe book 1, page 1, with two heading pages
        // and no article ids.
        Bundle b = getArguments();
        if(b != null)
        {
        	mainBookId = b.getInt(MAIN_BOOK_ID_EXTRA, 1);
	        pageId = b.getInt(PAGE_ID_EXTRA, 1);
	        mainBookName = b.getString(MAIN_BOOK_NAME);
	        bookTitle = b.getString(BOOK_TITLE_EXTRA);
	        
	        isLeftHadith = b.getBoolean(IS_LEFT_HADITH_EXTRA, false);
	        isRightHadith = b.getBoolean(IS_RIGHT_HADITH_EXTRA, false);
	        
	        leftHierarchyText = b.getString(LEFT_BOOK_HIERARCHY_TEXT_EXTRA);
	        rightHierarchyText = b.getString(RIGHT_BOOK_HIERARCHY_TEXT_EXTRA);
	        leftArticleId = b.getInt(LEFT_ARTICLE_ID_EXTRA, -1);
	        rightArticleId = b.getInt(RIGHT_ARTICLE_ID_EXTRA, -1);
	        
	        leftBookHierarchyId = b.getInt(LEFT_BOOK_HIERARCHY_ID_EXTRA, -1);
	        rightBookHierarchyId = b.getInt(RIGHT_BOOK_HIERARCHY_ID_EXTRA, -1);
        }
        else
        {
        	mainBookId = 1;
	        pageId = 1;
	        mainBookName = "bukhari_new_method";
	        isLeftHadith = false;
	        isRightHadith = false;
	        leftHierarchyText = null;
	        bookTitle = "";
	        rightHierarchyText = null;
	        
	        leftBookHierarchyId = -1;
	        rightBookHierarchyId = -1;
        }
        
        // screenWidth is taken here because highlightPageWithBorder compares x positions against
        // half of it to choose a page.
        setPageId(pageId);
        logger = Logger.getInstance();
        screenWidth = Helper.getScreenDimensions(getActivity())[0];
	}
	

	/**
	 * Both database helpers depend on onDownloadInteraction, set in onAttach, and on mainBookId
	 * from onCreate. They are called on the UI thread from onCreateView and playSelected, and on a
	 * worker thread from the background load.
	 */
	private Hadith getHadithContent(int articleId)
	{
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		return db.getHadithContent(mainBookId, articleId);
	}
	
	private Article getHadith(int articleId)
	{
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		return db.getArticleWithId(articleId, mainBookId);
	}
	
	@Override
	public int getPageId() {
		return pageId;
	}
	
	@Override
	public void onAttach(android.app.Activity activity) 
	{
		super.onAttach(activity);
		
		// The activity must implement OnHadithDownloadInteractionInterface. If the cast fails, the
		// exception is only printed and onDownloadInteraction stays null, yet every later database
		// call goes through it.
		try {
			onDownloadInteraction = (OnHadithDownloadInteractionInterface)activity;
			// On a first attach, onCreate has not read the arguments yet, so both hadith flags are
			// still false and this call colours nothing. The background load calls highlightSearch
			// again once the content is shown.
			highlightSearch();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This runs after onCreateView, so the text views exist when a previous selection is
		// restored below.
		sdcardAvailable = Helper.isSDCardAvailable(getActivity());
		onDownloadInteraction.addToRefs(this);
		// Looks up state kept for this same pair of article ids, so a re-created page pair can
		// restore its selection, its recorded state and its right/wrong buttons.
		nonRetainState = getOnActivityInteraction().getLastNonRetainState(rightArticleId, leftArticleId);
		
		
		if (nonRetainState != null)
		{
			setSomethingRecorded(nonRetainState.someThingRecorded);
			if(nonRetainState.rightWrongVisible)
			{
				// The restored selection goes to the right page only when that page shows a hadith
				// whose id matches the saved hadithId; in every other case it goes to the left
				// page. For example, a hadithId of 25 with a rightArticleId of 25 restores the
				// right side.
				if(isRightHadith && rightArticleId == nonRetainState.hadithId)
				{
					if(nonRetainState.matnSelected)
						rightSelectedMatn = true;
					if(nonRetainState.sanadSelected)
						rightSelectedSanad = true;
				}
				else
				{
					if(nonRetainState.matnSelected)
						leftSelectedMatn = true;
					if(nonRetainState.sanadSelected)
						leftSelectedSanad = true;
				}
				
				// First, highlight selected.
				highlightSelected(leftSelectedMatn || leftSelectedSanad);
				// Second, show right and wrong buttons
				enableRightWrong();
				showRightWrongLayout();
				
				handleCanChangeSelect();
			}
		}
		
		// shouldShowBookmarks makes this block run once. Each page's bookmarks are fetched by its
		// item id, with the last argument true when the page is a heading. The colour of the last
		// bookmark returned becomes that page's border colour; with no bookmarks the colour stays
		// 0 and the page gets no border.
		if (shouldShowBookmarks) {
			
			DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
			ArrayList<Bookmark> bookmarksInLeftPage = (ArrayList<Bookmark>) db.
					getBookmarksInPage("Hadith", mainBookId, -1, -1,
							getLeftItemId(), !isLeftHadith());
			ArrayList<Bookmark> bookmarksInRightPage = (ArrayList<Bookmark>) db.
					getBookmarksInPage("Hadith", mainBookId, -1, -1,
							getRightItemId(), !isRightHadith());
			
			int leftPageHighlightingColor = 0;
			int rightPageHighlightingColor = 0;
			int numberOfBookmarksInLeft = bookmarksInLeftPage.size();
			if (numberOfBookmarksInLeft > 0) {

				leftPageHighlightingColor = bookmarksInLeftPage
						.get(numberOfBookmarksInLeft - 1).getBookmarkColor();
			}

			int numberOfBookmarksInRight = bookmarksInRightPage.size();
			if (numberOfBookmarksInRight > 0) {

				rightPageHighlightingColor = bookmarksInRightPage
						.get(numberOfBookmarksInRight - 1).getBookmarkColor();
			}

			highlightBookmarksDuringNavigation((bookmarksInLeftPage.size() > 0),
					(bookmarksInRightPage.size() > 0), leftPageHighlightingColor,
					rightPageHighlightingColor);
			// Cleared so this instance does not show the bookmark borders again on a later
			// onActivityCreated.
			shouldShowBookmarks = false;
		}
	}
	

	@Override
	public void onStart() {
		
		// Each start launches the background load, because onStop cancels and drops the previous
		// task.
		loadDatabase();
		
		super.onStart();
	}
	
	/**
	 * A task that is still pending or running is kept rather than duplicated. A finished one is
	 * replaced, because an AsyncTask instance can execute only once.
	 */
	private void loadDatabase() {
		if (loadData == null
				|| loadData.getStatus() == AsyncTask.Status.FINISHED) {
			loadData = new LoadDataAsyncTask();
			loadData.execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		this.v = inflater.inflate(R.layout.hadith_two_pages_content_layout, 
				container, false);

		// If left is Hadith only and right is book title only, or the reverse,
		// we need to put only one Hadith in first page and fill the second page
		// with
		// additional empty strings.
		if (isLeftHadith && !isRightHadith) {
			considerOnePage = true;
		} else if (!isLeftHadith && isRightHadith) {
			considerOnePage = true;
		} else {
			considerOnePage = false;
		}
		 
		// Title examples, with bookTitle "Book": right id 12 and left id 13 give "Book 12, 13";
		// right 12 alone gives "Book 12"; with neither id the title is the plain book title. The
		// numbers are formatted with the locale from Helper.getFormatLocal.
		String title;
		if((rightArticleId != -1) && (leftArticleId != -1))
		{
			title = String.format(Helper.getFormatLocal(getActivity()),
					 bookTitle + " %d, %d", rightArticleId, leftArticleId);
		}
		else if(rightArticleId != -1)
		{
			title = String.format(Helper.getFormatLocal(getActivity()),
					 bookTitle + " %d", rightArticleId);
		}
		else if(leftArticleId != -1)
		{
			 title = String.format(Helper.getFormatLocal(getActivity()),
					 bookTitle + " %d", leftArticleId);
		}
		else
		{
			title = bookTitle;
		}
		
		onViewCreatedInint(v, title, "Book Chapter Name");
		
		// The bottom action bar is shown when at least one page holds a hadith.
		setShowBottomActionBar((isLeftHadith || isRightHadith) ? true : false);
		
		// The progress bars show while a hadith page's Article is not yet loaded. onPostExecute of
		// the background load hides them.
		leftProgress = (ProgressBar)v.findViewById(R.id.left_progress);
		if(isLeftHadith && leftHadith == null)
			leftProgress.setVisibility(View.VISIBLE);
		
		rightprogress = (ProgressBar)v.findViewById(R.id.right_progress);
		if(isRightHadith && rightHadith == null)
			rightprogress.setVisibility(View.VISIBLE);
		
		leftHadithTv = (TextView) v.findViewById(R.id.left_content_tv);
		leftHadithSanadTv = (TextView) v.findViewById(R.id.left_sanad_tv);
		

		setTextColor(leftArticleId);
		
		if(isLeftHadith)
		{
			// Texts kept from an earlier view of this instance are reused. Otherwise the content
			// is read synchronously here so the page is not blank, and the background load later
			// repeats the same split. For content "ABCDEF" with a sanad index of 2, the sanad is
			// "AB" and the matn is "CDEF".
			if (leftHadithSanad != null && leftHadithMatn != null) {
				
					leftHadithSanadTv.setText(leftHadithSanad);
					leftHadithTv.setText(leftHadithMatn);
			} else {
				leftHadithDetail = getHadithContent(leftArticleId);	
				String leftHadithContent = leftHadithDetail.getContent();	
				if(leftHadithDetail.getSanadIndex() == -1)
				{
					leftHadithSanad = leftHadithContent;
					leftHadithMatn = "";
					leftHasMatn = false;
					
				}
				else
				{
					leftHadithSanad = leftHadithContent.substring(0,
							leftHadithDetail.getSanadIndex());
					leftHadithMatn = leftHadithContent.substring(leftHadithDetail
							.getSanadIndex());
					
					leftHasMatn = true;
				}
				
				
				leftHadithSanadTv.setText(leftHadithSanad);
				leftHadithTv.setText(leftHadithMatn);
			}
		}
		else
		{
			// A heading page shows its hierarchy text in the sanad view at 22sp. Its matn view is
			// hidden further down because leftHasMatn stays false.
			leftHadithSanadTv.setTextSize(22);
			leftHadithSanadTv.setText(leftHierarchyText);
		}
		 
		// A tap toggles selection of the matn only after the background load has set leftHadith
		// and when canChangeSelected allows it. Every tap also closes the note panels and runs
		// startAnimation.
		leftHadithTv.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{ 
				if(isLeftHadith && leftHadith != null)
		  		{
					if(canChangeSelected())
					{
						if(leftSelectedMatn)
						{
							leftSelectedMatn = false;
							unselect(true);
						}
						else
						{
							leftSelectedMatn = true;
							select(true);
						}
					}
		  		}
				hidenoteViews();
				startAnimation();
			}
		});
		// The same toggle for the sanad part. The two parts of one page are selected
		// independently, and select and unselect repaint both views of the page from the flags.
		leftHadithSanadTv.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{ 
				if(isLeftHadith && leftHadith != null)
			  	{
					if(canChangeSelected())
					{
						if(leftSelectedSanad)
						{
							leftSelectedSanad = false;
							unselect(true);
						}
						else
						{
							leftSelectedSanad = true;
							select(true);
						}
					}
			  			
			  	 }
				hidenoteViews();
				startAnimation();
		   }
		});
		
		// Hides the matn view and its separator for a hadith with no sanad split and for a heading
		// page.
		if(!leftHasMatn)
		{
			leftHadithTv.setVisibility(View.GONE);
			v.findViewById(R.id.left_matn_separator).setVisibility(View.GONE);
		}
		
		rightHadithTv = (TextView) v.findViewById(R.id.right_content_tv);
		rightHadithSanadTv = (TextView) v.findViewById(R.id.right_sanad_tv);
		

		setTextColor(rightArticleId);
		
		if(isRightHadith)
		{
			if (rightHadithMatn != null && rightHadithSanad != null) {
				 
					rightHadithSanadTv.setText(rightHadithSanad);
					rightHadithTv.setText(rightHadithMatn);
					
			} else {
				 
				rightHadithDetail = getHadithContent(rightArticleId);
				String rightHadithContent = rightHadithDetail.getContent();
				if(rightHadithDetail.getSanadIndex() == -1)
				{
					rightHadithSanad = rightHadithContent;
					rightHadithMatn = "";
					rightHasMatn = false;
				}
				else
				{
					rightHadithSanad = rightHadithContent.substring(0,
							rightHadithDetail.getSanadIndex());
					rightHadithMatn = rightHadithContent.substring(rightHadithDetail
							.getSanadIndex());
					
					rightHasMatn = true;
				}
				
				rightHadithSanadTv.setText(rightHadithSanad);
				rightHadithTv.setText(rightHadithMatn);
			}
		}
		else
		{
			rightHadithSanadTv.setTextSize(22);
			rightHadithSanadTv.setText(rightHierarchyText);
		}
		 
		// Right-side counterparts of the left handlers; passing false to select and unselect
		// addresses the right page.
		rightHadithTv.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{ 
				if(isRightHadith && rightHadith != null)
		  		{
					if(canChangeSelected())
					{
						if(rightSelectedMatn)
						{
							rightSelectedMatn = false;
							unselect(false);
						}
						else
						{
							rightSelectedMatn = true;
							select(false);
						}
					}
		  		}
				
				hidenoteViews();
				startAnimation();
			}
		});
		
		rightHadithSanadTv.setOnClickListener(new View.OnClickListener()
		 {
			@Override
			public void onClick(View v) 
			{ 
				if(isRightHadith && rightHadith != null)
						{
							if(canChangeSelected())
							{
								if(rightSelectedSanad)
								{
									rightSelectedSanad = false;
									unselect(false);
								}
								else
								{
									rightSelectedSanad = true;
									select(false);
								}
							}
					  			
					 }
				hidenoteViews();
				startAnimation();
		   }
		});
		
		if(!rightHasMatn)
		{
			rightHadithTv.setVisibility(View.GONE);
			v.findViewById(R.id.right_matn_separator).setVisibility(View.GONE);
		}
		
		
		// Tapping empty space in either page container closes the note edit and view panels and
		// hides the keyboard from the note text field. API levels below 11 pass flag 0 instead of
		// HIDE_NOT_ALWAYS.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				editNote.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager)
				        context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				if (android.os.Build.VERSION.SDK_INT < 11)
					inputManager.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
				else 
				inputManager.hideSoftInputFromWindow(
						noteText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				viewNote.setVisibility(View.GONE);
			}
		};
		leftScrollContainer = v.findViewById(R.id.left_container_layout);
		leftScrollContainer.setOnClickListener(listener);
		
		// On each scroll, posts the left article id and the page's scroll fraction to
		// chromeCastHandler. For a scrollY of 300 and a height of 1200 it sends 0.25. The height
		// check avoids dividing by zero before layout.
		final GestureDetector leftGestureDetector = new GestureDetector(
				context, new GestureDetector.SimpleOnGestureListener() 
				{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				
				if(leftScrollContainer.getHeight() != 0)
				{
					Message msg = new Message();
					msg.what = 9;
					msg.arg1 = leftArticleId;
					msg.obj = (float)leftScrollContainer.getScrollY() / (float)leftScrollContainer.getHeight();
					
					chromeCastHandler.sendMessage(msg);
				}
				
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
				});
		
		// The touch listener only feeds the gesture detector and returns false, so the container
		// still handles the touch itself and still fires its click listener.
		leftScrollContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				leftGestureDetector.onTouchEvent(event);
				
				return false;
			}
		});
		
		rightScrollContainer = v.findViewById(R.id.right_container_layout);
		rightScrollContainer.setOnClickListener(listener);
        
		// The same scroll reporting, for the right page and its article id.
		final GestureDetector rightGestureDetector = new GestureDetector(
				context, new GestureDetector.SimpleOnGestureListener() 
				{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				
				if(rightScrollContainer.getHeight() != 0)
				{
					Message msg = new Message();
					msg.what = 9;
					msg.arg1 = rightArticleId;
					msg.obj = (float)rightScrollContainer.getScrollY() / (float)rightScrollContainer.getHeight();
					
					chromeCastHandler.sendMessage(msg);
				}
				
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
				});
		
		rightScrollContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rightGestureDetector.onTouchEvent(event);
				
				return false;
			}
		});
		
		// Each note button shows the note it holds. The shared note panel references are first
		// pointed at that page's views.
		leftNoteIconbttn=(NoteImageBttn)v.findViewById(R.id.left_note_icon_bttn);
		leftNoteIconbttn.setOnClickListener(new View.OnClickListener() 
        {	
			@Override
			public void onClick(View v) 
			{
				assignNoteViewAccordingToPage(true);
				viewNoteforSelection(((NoteImageBttn)v).getNote(),true);
			}
		});
		
		rightNoteIconbttn=(NoteImageBttn)v.findViewById(R.id.right_note_icon_bttn);
		rightNoteIconbttn.setOnClickListener(new View.OnClickListener() 
        {	
			@Override
			public void onClick(View v) 
			{
				assignNoteViewAccordingToPage(false);
				viewNoteforSelection(((NoteImageBttn)v).getNote(),false);
			}
		});
        
        return v;
	}
	
	
	/**
	 * Closes the note panels the same way as the container listener; it is used after taps on
	 * hadith text.
	 */
	private void hidenoteViews()
	{
		editNote.setVisibility(View.GONE);
		InputMethodManager inputManager = (InputMethodManager)
		        context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		if (android.os.Build.VERSION.SDK_INT < 11)
			inputManager.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
		else
		inputManager.hideSoftInputFromWindow(
				noteText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		viewNote.setVisibility(View.GONE);
		
		
	}
	
	private void select(boolean leftHadith)
	{
		highlightSelected(leftHadith);
	}
	
	/**
	 * Clears all selection flags before unselecting, because unhighlightSelected clears
	 * backgrounds only for parts whose flag is false. It then stops reading, recording and user
	 * playback.
	 */
	@Override
	public void onStop() 
	{
		leftSelectedMatn = false;
		leftSelectedSanad = false;
		rightSelectedMatn = false;
		rightSelectedSanad = false;
		
		unselect(true);
		unselect(false);
		
		clearReader();
		
		clearRecorder();
		
		clearUserPlayer();
		
		initValues();
		 
		// Cancelling keeps onPostExecute from touching the views after the stop. Dropping the task
		// lets the next onStart create a fresh one.
		if (loadData != null) {
			loadData.cancel(true);
			loadData = null;
		}
		
		super.onStop();
	}
	
	/**
	 * Reads the hierarchy of the right article. The background load sets that article only when
	 * the right page holds a hadith.
	 */
	@Override
	public int getSuraOrHierarchyId() {
		return rightHadith.getHierarchy_id();
	}
	
	/**
	 * Unlike onStop, this keeps the selection flags, so unselect resets the text colours but
	 * leaves the backgrounds of still-selected parts highlighted.
	 */
	public void refresh() {
		if (isPlayingReader()) {
			clearTracks();
		}

		initValues();
		
		unselect(true);
		unselect(false);
		
		handleCanChangeSelect();
	}
	
	/**
	 * The identifier is the book id and the article id joined by an underscore, for example "1_25"
	 * for book 1, article 25. unhighlightSelected compares its second parsed value with the left
	 * article id to choose a page.
	 */
	private void unselect(boolean leftHadith)
	{
		if(leftHadith)
			unhighlightSelected(mainBookId + "_" + leftArticleId);
		else
			unhighlightSelected(mainBookId + "_" + rightArticleId);
	}
	
	@Override
	protected void playReader()
	{
		// Plays only when some page holds a hadith whose Article is loaded; otherwise
		// handelPlayReader(false) is called instead.
		if((isLeftHadith && leftHadith != null) || (isRightHadith && rightHadith != null))
		{
			 
			getOnActivityInteraction().setFragmentPlaying(true);
  	 		playSelected();
		}
		else	 
		{	 	
			handelPlayReader(false);
		}
	}
	
	/**
	 * Rebuilds the track queue from the current selection. Each selected side with loaded
	 * hierarchies gets one track: it is queued ready when its audio is downloaded, or queued not
	 * ready while a download starts. If a selected file is not downloaded and there is no network,
	 * playback stops with a toast instead.
	 */
	private void playSelected() 
	{
		boolean downlaodWithNoInternet = false;
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());
		
		// The queue is cleared first so tracks from an earlier selection are not replayed. The
		// listener is created once and registered under this page id.
		getOnActivityInteraction().clearTracks();
		if (handleOnMohafezAudioListner == null) {
			handleOnMohafezAudioListner = new handleOnMohafezAudioListener();
		}

		getOnActivityInteraction().registerAudioListener(
				handleOnMohafezAudioListner, pageId);
		
		String path,savePath;
		boolean newSDCardState = Helper.isSDCardAvailable(getActivity());
		// play from right
		if ((rightSelectedMatn || rightSelectedSanad) && rightHierarchies != null) {

			path = Helper.getHadithBasePath(getActivity(), mainBookId,
					rightHierarchies, newSDCardState);
			
			/*
	    	 * if the user played audio then changed some preferences from settings so the device run
	    	 * from sdcard after using the device from internal, I will append this string 
	    	 */
	    	String playPath ="";
	    	// Without an SD card, the play path gains the internal storage prefix, while the
	    	// savePath passed to the downloader does not.
	    	if(!newSDCardState)
	    	{
	    		playPath = Helper.getInternalStoragePath(getActivity()) +"/";
	    	}
	    	
			savePath = Helper.getHadithSavePath(path, rightArticleId);
			playPath += savePath;
			
			// update information in case of sdcard new state.
	    	// occur when application sleeps and then the sdcard come back or go out
	    	if(newSDCardState && !sdcardAvailable)
	    	{
	    		// When the card has come back, the Article is read again so its downloaded flag
	    		// reflects the card. When the card has gone, the file is treated as not
	    		// downloaded. In both cases sdcardAvailable takes the new state.
	    		sdcardAvailable = newSDCardState;
	    		rightHadith = getHadith(rightArticleId);
	    	}
	    	else if(!newSDCardState && sdcardAvailable)
	    	{
	    		sdcardAvailable = newSDCardState;
	    		rightHadith.setDownloaded(false);
	    	}
	    	
			// The play identifier joins the page id and the article id, for example "7_25" for
			// page 7 and article 25.
			String identifier = pageId + "_" + rightArticleId;
			// A hadith already downloading is queued as not ready until its download finishes,
			// and no second download is started.
			if (!rightHadith.isDownloaded() && !rightHadith.isDownloading()) 
			{	
				// A track whose file is being downloaded is queued not ready and downlaodingCount
				// grows, so onFinishDownload can mark the track ready and hide the header progress
				// when the count drops back to zero.
				if(isNetworkAvailable)
				{
					rightHadith.setDownloading(true);				
					getOnActivityInteraction().addTrack(rightHadith.getUniqueIdentifier(), playPath, false, identifier);
					downloadHadith(savePath, identifier, rightHadith, rightHierarchies);
					downlaodingCount++;
	     				
				}
				else
				{
					// No track is queued here; the flag makes the whole call end with the
					// no-connection toast.
					downlaodWithNoInternet = true;
				}
			}
			else
			{
				getOnActivityInteraction().addTrack(rightHadith.getUniqueIdentifier(), playPath, rightHadith.isDownloaded(), identifier);		 
			}
		}
		
			// play from left
 		if ((leftSelectedMatn || leftSelectedSanad) && leftHierarchies != null) {
 		
 			path = Helper.getHadithBasePath(getActivity(), mainBookId,
 					leftHierarchies, newSDCardState);
			
 			savePath = Helper.getHadithSavePath(path, leftArticleId);
 			String playPath ="";
 			if(!newSDCardState)
 			{
 				playPath = Helper.getInternalStoragePath(getActivity()) +"/";
 			}
 			playPath += savePath;
 			
 			// update information in case of sdcard new state.
	    	// occur when application sleeps and then the sdcard come back or go out
	    	if(newSDCardState && !sdcardAvailable)
	    	{
	    		sdcardAvailable = newSDCardState;
	    		leftHadith = getHadith(leftArticleId);
	    	}
	    	else if(!newSDCardState && sdcardAvailable)
	    	{
	    		sdcardAvailable = newSDCardState;
	    		leftHadith.setDownloaded(false);
	    	}
 			
 			String identifier = pageId + "_" + leftArticleId;
 			if (!leftHadith.isDownloaded() && !leftHadith.isDownloading()) 
 			{
 				if(isNetworkAvailable)
 				{
 					leftHadith.setDownloading(true);				
 					getOnActivityInteraction().addTrack(leftHadith.getUniqueIdentifier(), playPath, false,identifier);
 					downloadHadith(savePath, identifier, leftHadith, leftHierarchies);
 					downlaodingCount++;
 				}
 				else	
 				{
 					downlaodWithNoInternet = true;
 				}
 			}
 			else
 			{
 				getOnActivityInteraction().addTrack(leftHadith.getUniqueIdentifier(), playPath, leftHadith.isDownloaded(), identifier);		 
 			}
 		}
	            
 		// When playback goes ahead, the text colour of the page whose track is already playing is
 		// reset, and then the tracks play if any side was queued.
 		if(downlaodWithNoInternet)
 		{
 			onNoInternetConnection();
 		}
 		else
 		{	 		
	 		String identifier = getOnActivityInteraction().
	 				getCurrentlyPlayingIdentifier();
			if(identifier != null)
	 		{
		 		if(identifier.equals(leftHadith.getUniqueIdentifier()))
		 		{
		 			setTextColor(leftArticleId); 			
		 		}
		 		else if(identifier.equals(rightHadith.getUniqueIdentifier()))
		 		{
		 			setTextColor(rightArticleId); 		
		 		}
	 		}
			
			// Queueing needs loaded hierarchies. If the background load has not finished, no track
			// exists and handelPlayReader(false) is called instead of playTracks.
			if( ((leftSelectedMatn || leftSelectedSanad) && leftHierarchies != null)
					|| ((rightSelectedMatn || rightSelectedSanad) && rightHierarchies != null))
			{
		 		getOnActivityInteraction().playTracks(false);
			}
			else
			{
				handelPlayReader(false);
			}
 		}
	}
	
	/**
	 * Shows the no-connection toast and stops the reader.
	 */
	public void onNoInternetConnection()
	{
		Toast.makeText(getActivity(), R.string.no_internet_connection_txt, 
		Toast.LENGTH_SHORT).show();
	
		stopPlayingReader();
	}
	
	/**
	 * Hands the download to the activity with the book, the chapter hierarchies, the article
	 * number, the target path, the Article's unique identifier, the database, the play identifier
	 * and the SD card flag.
	 */
	private void downloadHadith(String savePath, String identifier, Article hadith,
			List<HierarchyArticle> hierarchies)
	{
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		onDownloadInteraction.addHadithAsyncTask(mainBookId, mainBookName,
				hierarchies, hadith.getArticle_id(), savePath, 
				hadith.getUniqueIdentifier(), db, identifier, 
				sdcardAvailable);
	}
	
	/**
	 * The recording is saved first because saveRecordingForSelection sets the saved flags checked
	 * below. A hadith is marked saved only when both flags of its side are set. For example,
	 * recording only the sanad of article 25 sets just rightSavedSanad, and a later matn recording
	 * completes the pair.
	 */
	@Override
	protected void setRight()
	{
		saveRecordingForSelection();
		setRecordedSomething(false);
		
		if(rightSavedMatn && rightSavedSanad)
		{
			setSaveInTables(rightArticleId,mainBookId,true);
			rightSavedMatn = false;
			rightSavedSanad = false;
		}
		if(leftSavedSanad && leftSavedMatn)
		{
			setSaveInTables(leftArticleId,mainBookId,true);
			leftSavedSanad = false;
			leftSavedMatn = false;
		}
	}
	
	/**
	 * Wrong clears the saved mark of each selected side and saves no recording.
	 */
	@Override
	protected void setWrong()
	{
		setRecordedSomething(false);
		
		if (rightSelectedMatn || rightSelectedSanad)
			setSaveInTables(rightArticleId,mainBookId,false);
		if (leftSelectedMatn || leftSelectedSanad)
			setSaveInTables(leftArticleId,mainBookId,false);
	}
	
	/**
	 * Picks the Article by id, treating any id other than the left one as the right page. The
	 * database is written only when the saved state actually changes, and the text colour is
	 * refreshed either way.
	 */
	private void setSaveInTables(int article_id,int book_id, boolean save)
	{
		Article leftHadith = (article_id == this.leftArticleId)? this.leftHadith : rightHadith;
		if(leftHadith != null)
		{
			if(leftHadith.isSaved() != save)
			{
				DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
				db.setSaveHadith(article_id, book_id, save);
				leftHadith.setSaved(save);
			}
		}
		setTextColor(article_id);
	}

	/**
	 * Selected parts become INVISIBLE rather than GONE, so the layout keeps its size while
	 * recording.
	 */
	@Override
	protected void startRecordingHighlightState()
	{
		if(rightSelectedMatn)
			rightHadithTv.setVisibility(View.INVISIBLE);
		if(rightSelectedSanad)
			rightHadithSanadTv.setVisibility(View.INVISIBLE);
		if(leftSelectedMatn)
			leftHadithTv.setVisibility(View.INVISIBLE);
		if(leftSelectedSanad)
			leftHadithSanadTv.setVisibility(View.INVISIBLE);
	}
	
	
	
	/**
	 * Brings back each selected part and reapplies its saved or normal text colour.
	 */
	@Override
	protected void endRecordingHighlightState()
	{
		if(rightSelectedMatn)
		{
			rightHadithTv.setVisibility(View.VISIBLE);
			setTextColor(rightArticleId);
		}
		if(rightSelectedSanad)
		{
			rightHadithSanadTv.setVisibility(View.VISIBLE);
			setTextColor(rightArticleId);
		}
		if(leftSelectedMatn)
		{
			leftHadithTv.setVisibility(View.VISIBLE);
			setTextColor(leftArticleId);
		}
		if(leftSelectedSanad)
		{
			leftHadithSanadTv.setVisibility(View.VISIBLE);
			setTextColor(leftArticleId);
		}
	}
	
	/**
	 * Uses black for an unloaded or unsaved hadith and saved_text_color for a saved one. Both text
	 * views of the page get the same colour, and any id other than the left one addresses the
	 * right page.
	 */
	private void setTextColor(int articleId)
	{
		int color; 
		if(articleId == leftArticleId)
		{
			if(leftHadith == null || !leftHadith.isSaved())
				color = Color.BLACK;
			else
				color = getActivity().getResources().getColor(R.color.saved_text_color);
			leftHadithTv.setTextColor(color);
			leftHadithSanadTv.setTextColor(color);
		}
		else
		{
			if(rightHadith == null || !rightHadith.isSaved())
				color = Color.BLACK;
			else
				color = getActivity().getResources().getColor(R.color.saved_text_color);
			rightHadithTv.setTextColor(color);
			rightHadithSanadTv.setTextColor(color);
		}
	}
	
	/**
	 * This has a side effect. On a pair with a single hadith, an unselected hadith is selected
	 * whole before the check, so the result is true for it without a tap.
	 */
	@Override
	protected boolean isAnySelected()
	{
		// if this two pages contain only one hadith then
		// fill the other page with empty string and
		// select it automatically
		if(considerOnePage)
		{
			if(isLeftHadith && !leftSelectedSanad && !leftSelectedMatn)
			{
				leftSelectedMatn = true;
				leftSelectedSanad = true;
			}
			else if(isRightHadith && !rightSelectedSanad && !rightSelectedMatn)
			{
				rightSelectedMatn = true;
				rightSelectedSanad = true;
			}
		}
		
		// is any selected
		boolean leftSelected = (leftSelectedMatn || leftSelectedSanad)? true : false;
		boolean rightSelected = (rightSelectedMatn || rightSelectedSanad)? true : false;
		return leftSelected || rightSelected;
	}
	
	/**
	 * Resets the text colour and clears the background of parts that are not selected. Selected
	 * parts and search-coloured pages are left untouched.
	 */
	@Override
	protected void unhighlightSelected(String identifier) {
		
		// The second parsed value is compared with the left article id; any other value is handled
		// as the right page.
		int[] res = Helper.getPagesFromIdentify(identifier);
    	if(leftArticleId == res[1])
		{
    		setTextColor(leftArticleId);
    		
    		// No need to rehighlight with search selected color
    		if (!isLeftResult && !isLeftMatch) {
				if (!leftSelectedMatn) {
					leftHadithTv.setBackgroundColor(getActivity()
							.getResources()
							.getColor(R.color.transparent_color));
					leftHadithTv.invalidate();
				}
				if (!leftSelectedSanad) {
					leftHadithSanadTv.setBackgroundColor(getActivity()
							.getResources()
							.getColor(R.color.transparent_color));
					leftHadithSanadTv.invalidate();
				}
			}
		}
		else
		{
    		setTextColor(rightArticleId);
    		// No need to rehighlight with search selected color
    		if (!isRightMatch && !isRightResult) {
				if (!rightSelectedMatn) {
					rightHadithTv.setBackgroundColor(getActivity()
							.getResources()
							.getColor(R.color.transparent_color));
					rightHadithTv.invalidate();
				}
				if (!rightSelectedSanad) {
					rightHadithSanadTv.setBackgroundColor(getActivity()
							.getResources()
							.getColor(R.color.transparent_color));
					rightHadithSanadTv.invalidate();
				}
			}
		}
	}
	
	/**
	 * If both sides are now selected, shows a toast and drops the selection of the side just
	 * passed, so at most one side stays selected. Otherwise it paints the selected parts of that
	 * side, unless the side has a search colour.
	 */
	private void highlightSelected(boolean leftHadith)
	{
		boolean leftSelected = (leftSelectedMatn || leftSelectedSanad)? true : false;
		boolean rightSelected = (rightSelectedMatn || rightSelectedSanad)? true : false;
		if(leftSelected && rightSelected)
		{
			Toast.makeText(context, R.string.share_two_hadith, Toast.LENGTH_SHORT).show();
			if(leftHadith)
				leftSelectedMatn = leftSelectedSanad = false;
			else
				rightSelectedMatn = rightSelectedSanad = false;
		}
		else
		{
			if(leftHadith)
			{
				// No need to rehighlight with search selected color 
				if (!isLeftResult && !isLeftMatch) {
					if (leftSelectedMatn) {
						leftHadithTv.setBackgroundColor(getActivity()
								.getResources()
								.getColor(R.color.highlight_text_color));
					}
					if (leftSelectedSanad) {
						leftHadithSanadTv.setBackgroundColor(getActivity()
								.getResources()
								.getColor(R.color.highlight_text_color));
					}
				}
			}
			else
			{
				if(!isRightMatch && !isRightResult)
				{
					if (rightSelectedMatn) {
						rightHadithTv.setBackgroundColor(getActivity()
								.getResources()
								.getColor(R.color.highlight_text_color));
					}
					if (rightSelectedSanad) {
						rightHadithSanadTv.setBackgroundColor(getActivity()
								.getResources()
								.getColor(R.color.highlight_text_color));
					}
				}
			}
		}
	}
	
	@Override
	protected void clearTracks()
	{
		getOnActivityInteraction().clearTracks();
	} 
	
	/**
	 * Marks the track ready, then records the finished download on the left Article when the
	 * second value parsed from the identifier equals the left id. Otherwise it records it on the
	 * right Article, provided the right page is a hadith.
	 */
	@Override
	public void onFinishDownload(String identifier)
	{
	 	getOnActivityInteraction().setReadyTrack(identifier, true);
	 	int[] res = Helper.getSuraVesreFromIdentify(identifier);
	 	if(res[1] == leftArticleId && isLeftHadith)
	 	{
	 		leftHadith.setDownloaded(true);
	 		leftHadith.setDownloading(false);
	 	}
	 	else if(isRightHadith)
	 	{
	 		rightHadith.setDownloaded(true);
	 		rightHadith.setDownloading(false);
	 	}
	 	
	 	// The header progress hides when the count of downloads started by playSelected returns to
	 	// zero.
	 	downlaodingCount--;
	 	if(downlaodingCount == 0)
	 	{
	 		hideHeaderProgress();
	 	}
	}
	
	/**
	 * An error dialog is shown only while reading is in progress and the fragment is attached to
	 * an activity.
	 */
	@Override
	public void onDownloadError(String identifier) 
	{
		if(getActivity() != null && isPlayingReader())
		{
			showDownloadErrorAlertDialog();
			stopPlayingReader();
		}
	}
	
	/**
	 * Pausing clears both playing flags, so a later notifyLoaded does not send a play position to
	 * the cast receiver.
	 */
	@Override 
	protected void pauseReader()
	{
		super.pauseReader();
		if(leftPlaying)
		{
			leftPlaying = false;
		}
		if(rightPlaying)
		{
			rightPlaying = false;
		}
	}
	
	
	
	@Override
	protected void deleteAllDrawings()
	{
		//Do nothing.
	}
	@Override
	protected void showNoteOrDrawingDialog()
	{
		//Do nothing.
	}

	@Override
	protected void showPickPenType()
	{
		//Do nothing.
	}

	@Override
	protected void stopReader() 
	{
		super.stopReader();
		
		// Playing flags are cleared once no track is reported as playing after stopping.
		if(!onActivityInteraction.isPlayingTrack()){
			if(leftPlaying)
			{
				leftPlaying = false;
			}
			if(rightPlaying)
			{
				rightPlaying = false;
			}
		}
	}

	@Override
	public void onFinishRemove(String identifier) {
		/* Do nothing. */
	}

	/**
	 * A selection has a recording when getRecordingPathForSelection yields a path to a file that
	 * exists.
	 */
	@Override
	public boolean isRecordingAvailableForSelection() 
	{
		String path = getRecordingPathForSelection();
		if(path == null)
			return false;
		else
			return Helper.isFileExist(path);
	}

	/**
	 * Copies the temporary recording to a permanent file named after the selected article and sets
	 * the saved flags that setRight checks. The right side is used when it has a selection;
	 * otherwise the left side is used.
	 */
	@Override
	public void saveRecordingForSelection() {
		
		boolean rightSelected = (rightSelectedMatn || rightSelectedSanad)? true : false;
		String start;
		String end;
		if(rightSelected)
		{
			start = "" + rightArticleId;
			end = "" + rightArticleId;
		}
		else
		{
			start = "" + leftArticleId;
			end = "" + leftArticleId;
		}
		
		// if only matn then add to file name the letter "m" of it as matn,
		// add letter s if it is a sanad.
		// if both of them then each of start and the end will keep the articleId
		if((rightSelectedSanad && !rightSelectedMatn && rightHasMatn)||(leftSelectedSanad && !leftSelectedMatn && leftHasMatn))
		{
			// For article 25, a sanad-only recording becomes "25s" and sets only the sanad flag,
			// and a matn-only recording becomes "25m" and sets only the matn flag. The sanad of a
			// hadith without a matn counts as the whole hadith, so it keeps "25" and sets both
			// flags.
			start += "s";
			end += "s";
			if(rightSelected)
				rightSavedSanad = true;
			else
				leftSavedSanad = true;
		}
		else if((!rightSelectedSanad && rightSelectedMatn)||(!leftSelectedSanad && leftSelectedMatn))
		{
			start += "m";
			end += "m";
			if(rightSelected)
				rightSavedMatn = true;
			else
				leftSavedMatn = true;
		}
		else if(rightSelected)
		{
			rightSavedMatn = true;
			rightSavedSanad = true;
		}
		else
		{
			leftSavedSanad = true;
			leftSavedMatn = true;
		}
		
		// Nothing is copied without an attached activity. A FileNotFoundException is only printed,
		// and in finally each stream that was opened is closed.
		Context context = getActivity();
		if (context != null) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				String destFile = Helper.getHadithRecordingPermanentPath(
						context, mainBookId, start, end);
				if (destFile != null) {
					fis = new FileInputStream(Helper.getRecordingPath(context));
					fos = new FileOutputStream(destFile);

					Helper.copyFile(fis, fos);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Looks first for a whole-hadith recording named after the bare article id. Only when that
	 * file does not exist is the sanad or matn suffix added, so a full recording takes precedence
	 * over a part recording. Returns null when the fragment is not attached.
	 */
	@Override
	public String getRecordingPathForSelection() {
		boolean rightSelected = (rightSelectedMatn || rightSelectedSanad)? true : false;
		String start;
		String end;
		if(rightSelected)
		{
			start = "" + rightArticleId;
			end = "" + rightArticleId;
		}
		else
		{
			start = "" + leftArticleId;
			end = "" + leftArticleId;
		}
		
		// This first lookup uses the context field, because the local variable below is declared
		// later.
		String recording = Helper.getHadithRecordingPermanentPath(context, 
				mainBookId, start, end);
		
		Context context = getActivity();
		
		if(context == null){
			
			recording = null;
		}
		else if(recording == null || !Helper.isFileExist(recording))
		{
			// Uses the same suffix rules as saveRecordingForSelection, so a sanad-only selection
			// of article 25 looks for "25s" and a matn-only selection looks for "25m".
			if((rightSelectedSanad && !rightSelectedMatn && rightHasMatn)||(leftSelectedSanad && !leftSelectedMatn && leftHasMatn))
			{
				start += "s";
				end += "s";
			}
			else if((!rightSelectedSanad && rightSelectedMatn)||(!leftSelectedSanad && leftSelectedMatn))
			{
				start += "m";
				end += "m";
			}
			
			recording = Helper.getHadithRecordingPermanentPath(context, 
					mainBookId, start, end);
		}
		return recording;
	}
	
	/**
	 * Snapshots the selection so it can be restored later. The right side wins when both are
	 * selected, and the article id fills both id slots. Without a loaded, selected hadith,
	 * everything is cleared to false and -1 except the tab index.
	 */
	public NonRetainState getNonRetainState() 
	{
		NonRetainState nonRetainState;
		
     	if((rightSelectedMatn || rightSelectedSanad) && rightHadith != null)
     		nonRetainState = new NonRetainState(
					oldRecordedSOmething,
					oldShowRightWrong,
					rightHadith.getArticle_id(),
					rightHadith.getArticle_id(),
					onActivityInteraction.getPreviouslySelectedIndexTab(),
					rightSelectedMatn,
					rightSelectedSanad);
     	else if((leftSelectedMatn || leftSelectedSanad) && leftHadith != null)
     		nonRetainState = new NonRetainState(
					oldRecordedSOmething,
					oldShowRightWrong,
					leftHadith.getArticle_id(),
					leftHadith.getArticle_id(),
					onActivityInteraction.getPreviouslySelectedIndexTab(),
					leftSelectedMatn,
					leftSelectedSanad);
     	else
     		nonRetainState = new NonRetainState(
					false,
					false,
					-1,
					-1,
					onActivityInteraction.getPreviouslySelectedIndexTab(),
					false,
					false);
		
		return nonRetainState;
	}
	
	/**
	 * The left header gets the book name only when the left item id is not -1. Each chapter title
	 * comes from the first loaded hierarchy of its side.
	 */
	private void fillHeaderFooterInfo()
	{
		if(getLeftItemId() != -1)
		{
			TextView left_mainBookTextView = (TextView) v.findViewById(R.id.left_header_book_name_tv);
			left_mainBookTextView.setText(bookTitle);
		}
    	
    	TextView right_mainBookTextView = (TextView) v.findViewById(R.id.right_header_book_name_tv);
    	right_mainBookTextView.setText(bookTitle);
    	
    	if(leftHierarchies != null)
		{
	    	TextView left_chapterTitleTextView = (TextView) v.findViewById(R.id.left_header_chapter_name_tv);
			String left_chapterTitle = leftHierarchies.get(0).getmBookHierarchy().getTitle();
			left_chapterTitleTextView.setText(left_chapterTitle);
		}
		
		if(rightHierarchies != null)
		{
			TextView right_chapterTitleTextView = (TextView) v.findViewById(R.id.right_header_chapter_name_tv);
			String right_chapterTitle = rightHierarchies.get(0).getmBookHierarchy().getTitle();
			right_chapterTitleTextView.setText(right_chapterTitle);
		}
	}
	
	/**
	 * Called while the flags are still set, so unselect resets the text colours but the selected
	 * parts keep their background.
	 */
	@Override
	protected void clearSelection() {
		
		if(leftSelectedMatn || leftSelectedSanad)
			unselect(true);
		if(rightSelectedMatn || rightSelectedSanad)
			unselect(false);
	}
	
	/**
	 * Returns null when nothing is selected or when both sides are; the second case also shows a
	 * toast. Otherwise the image is drawn from sanad plus matn with diacritics, while the shared
	 * text and caption may have them stripped.
	 */
	@Override
	public ShareInformation createSelectedPageBitmap() {
		
		Uri imagePath;
		ShareInformation info = null;
		boolean largeDevice;
		largeDevice = Helper.checkLargeDevice();
		HadithBitmapCreator creator = new HadithBitmapCreator(context,
				largeDevice);
		
		if ((leftSelectedMatn || leftSelectedSanad)
				&& (rightSelectedMatn || rightSelectedSanad)) {
			Toast toast = Toast.makeText(context,
					getResources().getString(R.string.share_two_hadith),
					Toast.LENGTH_SHORT);
			toast.show();
		} else if (leftSelectedMatn || leftSelectedSanad) {

			imagePath = creator.createbitmap(leftHadithSanad + leftHadithMatn,
					bookTitle);
			String text = leftHadithSanad + leftHadithMatn;
			// remove Arabic Diacritics (Tashkeel) if disabled in the settings
			if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity())) {
				// \p{Mn} matches Unicode non-spacing marks, which include the Arabic diacritics,
				// so removing them leaves the bare letters.
				Pattern p = Pattern.compile("\\p{Mn}");
				Matcher m = p.matcher(text);
				m.reset();
				text = m.replaceAll("");

			}

			String caption = text + " "
					+ getResources().getString(R.string.share_tag);
			info = new ShareInformation(imagePath, text, caption);
		} else if (rightSelectedMatn || rightSelectedSanad) {
			imagePath = creator.createbitmap(rightHadithSanad + rightHadithMatn,
					bookTitle);
			String text = rightHadithSanad + rightHadithMatn;
			// remove Arabic Diacritics (Tashkeel) if disabled in the settings
			if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity())) {
				Pattern p = Pattern.compile("\\p{Mn}");
				Matcher m = p.matcher(text);
	 			m.reset();
				text = m.replaceAll("");
			}

			String caption = text + " "
					+ getResources().getString(R.string.share_tag);
			info = new ShareInformation(imagePath, text, caption);
		}
		
		return info;
	}
	
	/**
	 * Uses the right hadith when it is selected, else the left. When no note exists yet, a blank
	 * one is built with -1 ids and the chapter title, then opened for editing on the chosen side.
	 */
	@Override
	 protected void editNoteForSelection()
	 {
		Article hadith = (rightSelectedMatn || rightSelectedSanad)? rightHadith : leftHadith;
	    DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
	    note = db.getNoteofLine(hadith.getId() , "Hadith", -1, hadith.getArticle_id(), hadith.getBook_id());
	    if( note == null )
	    	 {
	    	    String chapterTitle;
	    	    if ((rightSelectedMatn || rightSelectedSanad)) {
	    	    	chapterTitle = rightHierarchies.get(0).getmBookHierarchy().getTitle();
	    	    } else
	    	    	chapterTitle = leftHierarchies.get(0).getmBookHierarchy().getTitle();
	    		 note = new Note(-1, "Hadith", hadith.getBook_id(), -1,
	    				 -1, hadith.getArticle_id(), hadith.getId(), -1, "", chapterTitle);
	    	 }
	   	 viewEditLayoutForNote(note, (rightSelectedMatn || rightSelectedSanad)? false : true );
	 }	

	@Override
	protected void startDrawingActivity(Intent intent) {

		// Do nothing.
	}
	
	/**
	 * Points the shared note views at the chosen page, focuses the note field, shows the keyboard
	 * (with a forced toggle below API 11) and fills in the note text.
	 */
	private void viewEditLayoutForNote(Note note, boolean leftSelected)
	 {
		if(leftSelected)
		{
			assignNoteViewAccordingToPage(true);
		}
		else
		{
			assignNoteViewAccordingToPage(false);
		}
		
		EditText noteText = (EditText)v.findViewById(R.id.note_text);
		noteText.requestFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (android.os.Build.VERSION.SDK_INT < 11)
	    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	    else 
	    	imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
	    noteText.setText(note.getText());
		editNote.setVisibility(View.VISIBLE);
		isEditNoteVisible = true;
	 }
	
	/**
	 * A note belongs to the left page when its line id equals the left Article's id; any other
	 * note is placed on the right.
	 */
	@Override
	public void addNoteIconToUI()
	{
 		if(leftHadith != null && note.getLineId() == leftHadith.getId())
 		{
 			leftNoteIconbttn.setNote(note);
 			leftNoteIconbttn.setVisibility(View.VISIBLE);
 		}
 		else
 		{
 			rightNoteIconbttn.setNote(note);
 			rightNoteIconbttn.setVisibility(View.VISIBLE);
 		}
	}

	/**
	 * Switches from viewing to editing the current note, on the page it belongs to.
	 */
	@Override
	public void handleEditNoteFromViewLayout(){
		viewNote.setVisibility(View.GONE);
		isViewNoteVisible = false;
		boolean isLeftSelected = false;
		if(leftHadith != null && note.getLineId() == leftHadith.getId())
			isLeftSelected = true;
		viewEditLayoutForNote(note,isLeftSelected);
	}
	
	@Override
	public void removeNoteIconFromUI(Note note){
		
		if(leftHadith != null && note.getLineId() == leftHadith.getId())
		{
			leftNoteIconbttn.setNote(null);
			leftNoteIconbttn.setVisibility(View.INVISIBLE);
		}
		else
		{
			rightNoteIconbttn.setNote(null);
			rightNoteIconbttn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Centres the view panel over a page, taking both pages to be as wide as the left text view. A
	 * width of 500 and a panel of 300 give a margin of 100 on the left page and 600 on the right.
	 */
	protected void viewNoteforSelection(Note note, boolean isLeft)
	{
		int leftmargin = (leftHadithTv.getWidth() - viewNote.getWidth()) / 2;
		 FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewNote.getLayoutParams();	
		 if(!isLeft)
		 {
			 leftmargin+= leftHadithTv.getWidth();
		 }
		 layoutParams.leftMargin = leftmargin;
		 viewNote.setLayoutParams(layoutParams);
		 viewViewLayoutForNote(note);
	 }
	
	private void viewViewLayoutForNote(Note note)
	 {
		editNote.setVisibility(View.GONE);
	    DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// Reads the note again from the database so the panel shows its current text, and keeps it
		// as the current note, which handleEditNoteFromViewLayout edits.
		note = db.getNoteofLine(note.getLineId(), note.getType(), note.getRewayaId(), note.getPageId(), note.getBook_id());
		this.note = note;
		String text = note.getText();
		String chapterTitle;
		int hadithNumber;
		if(leftHadith != null && note.getLineId() == leftHadith.getId())
		{
			chapterTitle = leftHierarchies.get(0).getmBookHierarchy().getTitle();
			hadithNumber = leftHadith.getArticle_id();
		}
		else
		{
			chapterTitle = rightHierarchies.get(0).getmBookHierarchy().getTitle();
			hadithNumber = rightHadith.getArticle_id();
		}
      	String title;
    	// The hadith number in the title is converted to Hindi digits for Arabic and passed
    	// unchanged otherwise.
    	if(Helper.isNotArabic(context))
		{
    		title = String.format(getResources().getString(R.string.article_note_title),
					chapterTitle, hadithNumber);
		}
    	else 
		{
    		title = String.format(getResources().getString(R.string.article_note_title),
					chapterTitle, Helper.convertNumToHindiNumber(getResources(),hadithNumber));
		}
		noteTitle.setText(title);
		noteTextView.setText(text);
		viewNote.setVisibility(View.VISIBLE);
		isViewNoteVisible = true;
	}
	
	@Override
	protected int[] getVerseIdentifierAtPos(float dropX, float dropY){
		
		// Do nothing.
		return null;
	}
	
	/**
	 * Positions beyond half the screen width belong to the right page. On a 1080 px screen, a drop
	 * at x 700 returns the right chapter title.
	 */
	public String getChapterTitle(float dropX) {
		int screenWidth = Helper.getScreenDimensions(getActivity())[0];
		if (dropX > screenWidth / 2)
			return rightHierarchies.get(0).getmBookHierarchy().getTitle();
		else
			return leftHierarchies.get(0).getmBookHierarchy().getTitle();
	}
	
	/**
	 * Returns the article id for a hadith page and the hierarchy id for a heading page.
	 */
	public int getLeftItemId(){
		return isLeftHadith() ? leftArticleId : leftBookHierarchyId;
	}

	public int getRightItemId(){
		return isRightHadith() ? rightArticleId : rightBookHierarchyId;
	}
	
	@Override
	protected void highlightUnhightlightOnDrag(int oldArticleId, int oldVerseId, int newArticleId,
			int newVerseId, float posX, int color){
		
		// Do nothing.
	}
	@Override
	protected void unHighlightOnDragEnd(int articleId, int verseId){
		
		// Do nothing.
	}
	
	@Override
	protected void unhighlightOnDrag(int oldArticleId, int oldVerseId, float posX){
		
		// Do nothing.
	}
	
	@Override
	protected void highlightOnDrag(int newArticleId, int newVerseId, float posX, int color){
		
		// Do nothing.
	}
	
	@Override
	protected void highlightPageWithBorder(int color){
		
		// Do nothing.
	}
	
	/**
	 * Restores the index background on whichever container lastHighlightedPageOnRight names. API
	 * 16 and later use setBackground; older levels use setBackgroundDrawable.
	 */
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void unhighlightPageBorder(){
		
		if (isAdded()) {
        	final FragmentActivity activity = getActivity();
            Drawable bkgrndImage = null;
            if (activity != null) {
                final Resources res = activity.getResources();
                if (res != null) {
            		bkgrndImage = res.getDrawable(R.drawable.index_background);
                }
            }
            if (v != null) {
            	final View container;
            	if (lastHighlightedPageOnRight) {
            		container = v.findViewById(R.id.right_hadith_container);
            	}
            	else {
            		container = v.findViewById(R.id.left_hadith_container);
            	} 
        		if (container != null) {
        			if (Build.VERSION.SDK_INT >= 16) {
        				container.setBackground(bkgrndImage);
        			} else {
        				container.setBackgroundDrawable(bkgrndImage);
        			}
        		}
            }
        }
	}
	
	/**
	 * Draws the bookmark border on the page under posX. Outside navigation the other page's border
	 * is removed first; during navigation both borders may stay. The left page gets no border when
	 * its item id is -1.
	 */
	public void highlightPageWithBorder(float posX, boolean inNavigationMood, int color){
		
		if(v != null)
		{
			setPageBorderStroke(pageBorderStrokeWidth, color);
			if(posX > screenWidth/2){
				
				if (!inNavigationMood && !lastHighlightedPageOnRight) {
					
					// Unhighlight last highlighted page
					unhighlightPageBorder();
				}
	            
    			final View container = v.findViewById(R.id.right_hadith_container);
    			lastHighlightedPageOnRight = true;
    			if (container != null) {
					container.setBackgroundResource(R.drawable.bookmark_page_border);
    			}  		
    		}
    		else{
    			
    			if (!inNavigationMood && lastHighlightedPageOnRight) {
					
					// Unhighlight last highlighted page
					unhighlightPageBorder();
				}
    			final View container = v.findViewById(R.id.left_hadith_container);
    			lastHighlightedPageOnRight = false;
    			if ((getLeftItemId() != -1) && (container != null)) {
					container.setBackgroundResource(R.drawable.bookmark_page_border);
	                 
    			}
    		}
		}
	}
	
	/**
	 * Sets lastHighlightedPageOnRight before each reset because unhighlightPageBorder picks its
	 * container from that flag.
	 */
	@Override
	protected void unhighlightBookmarksInPage() {
		
		if (leftPageHasBookmark) {
			
			lastHighlightedPageOnRight = false;
			unhighlightPageBorder();
		}
		if (rightPageHasBookmark) {
			
			lastHighlightedPageOnRight = true;
			unhighlightPageBorder();
		}
	}
	
	/**
	 * Position 0 always falls on the left half and screenWidth on the right half, so these two
	 * calls border the left and right pages respectively.
	 */
	public void highlightBookmarksDuringNavigation(boolean highlightLeft, boolean highlightRight, 
			int leftHighlightingColor, int rightHighlightingColor) {
		
		// resets the left and right page to give it a highlight because it has a bookmark
		leftPageHasBookmark = highlightLeft;
		rightPageHasBookmark = highlightRight;
		
		if (highlightLeft) {
			
			highlightPageWithBorder(0, true, leftHighlightingColor);
		}
		if (highlightRight) {
			
			highlightPageWithBorder(screenWidth, true, rightHighlightingColor);
		}
		
		// To remove bookmarks highlight after a period
		timeHandler.removeCallbacks(bookmarkTimerRunnable);
    	// removeCallbacks above keeps a single pending run. It is posted 1000 ms after the latest
    	// call, so repeated navigation restarts the delay.
    	timeHandler.postDelayed(bookmarkTimerRunnable, 1000L);
	}
	
	 /**
	  * Hides the current panels before rebinding, so panels of the other page do not stay open.
	  * The same fields then refer to the chosen page's views, and their listeners are added again.
	  */
	 private void assignNoteViewAccordingToPage(boolean leftPage)
	 {
		 editNote.setVisibility(View.GONE);
 		 viewNote.setVisibility(View.GONE);
		 if(leftPage)
		 {
			 noteText = (EditText)v.findViewById(R.id.note_text);
	    	 editNote = (LinearLayout)v.findViewById(R.id.edit_note);
	    	 viewNote = (LinearLayout)v.findViewById(R.id.view_note);
	    	 noteTitle = (TextView)v.findViewById(R.id.note_title_tv);
	    	 noteTextView = (TextView)v.findViewById(R.id.note_tv);
	    	 doneButton = v.findViewById(R.id.done_bttn);
	    	 deleteButton = v.findViewById(R.id.delete_bttn);
	    	 editButton = v.findViewById(R.id.edit_bttn);
	    	 addActionBarListners(v);
		 }
		 else
		 
		 {
			 noteText = (EditText)v.findViewById(R.id.note_text_right);
	    	 editNote = (LinearLayout)v.findViewById(R.id.edit_note_right);
	    	 viewNote = (LinearLayout)v.findViewById(R.id.view_note_right);
	    	 noteTitle = (TextView)v.findViewById(R.id.note_title_tv_right);
	    	 noteTextView = (TextView)v.findViewById(R.id.note_tv_right);
	    	 doneButton = v.findViewById(R.id.done_bttn_right);
	    	 deleteButton = v.findViewById(R.id.delete_bttn_right);
	    	 editButton = v.findViewById(R.id.edit_bttn_right);
	    	 addActionBarListners(v);
		 }
		
	 }
	 
	 public int getLeftArticleId()
		{
			return leftArticleId;
		}
		
	public int getRightArticleId()
	{
		return rightArticleId;
	}
	
	 /**
	  * Runs once the sanad part's duration has passed after the local player starts a hadith. If
	  * only the sanad is selected and reading is still on, the audio ends; if the matn is also
	  * selected, the colouring moves from sanad to matn. Nothing happens while casting.
	  */
	 class onPlayerFinishSanad implements Runnable {
		 
		 private boolean selectedMatn;
		 private TextView hadithSanadTv;
		 private TextView hadithTv;
		 
		 public onPlayerFinishSanad (boolean selectedMatn, TextView hadithSanadTv, TextView hadithTv){
			 this.selectedMatn = selectedMatn;
			 this.hadithSanadTv = hadithSanadTv;
			 this.hadithTv = hadithTv;
		 }
		
		@Override
		public void run() {
			
			if (!PreferenceManager.restoreCastingState(context)) {
				if (isPlayingReader() && !selectedMatn) {
					onActivityInteraction.endAudio();
				}
				else if (isPlayingReader() && selectedMatn) {
					hadithSanadTv.setTextColor(Color.BLACK);
					hadithTv.setTextColor(Color.BLUE);
				}
			}
		}
		 
	 }
	 
	 /**
	  * Player callbacks for this fragment. Each picks the left page when the parsed page
	  * identifier matches the left article id and the left page is a hadith; otherwise it picks
	  * the right page, if that holds a hadith.
	  */
	 class handleOnMohafezAudioListener implements
		MohafezMediaPlayer.OnMohafezAudioListener {

		/**
		 * While casting, a finish message for the hadith of the matching side is sent to the
		 * receiver, and that side's playing flag is cleared.
		 */
		@Override
		public void onFinishMohafezRecordsListner(String pageIdentifier) {

			stopPlayingReader();
			// if audio player ended while google cast was still running, then we
			// need to start the
			// next track from the receiver, informing it to play next track once
			// end.
			if (PreferenceManager.restoreCastingState(context)) {

				if ((Helper.getPagesFromIdentify(pageIdentifier)[1] == leftArticleId)
						&& isLeftHadith) {
					// send JSON message to load next track using the receiver
					onActivityInteraction
							.sendMessageToReceiver(GoogleCastHelper
									.createJSONFinishPlayHadithMessage(leftArticleId));
					leftPlaying = false;
				} else if (isRightHadith) {
					// send JSON message to load next track using the receiver
					onActivityInteraction
							.sendMessageToReceiver(GoogleCastHelper
							.createJSONFinishPlayHadithMessage(rightArticleId));
					rightPlaying = false;
				}
			}
			
		}

		/**
		 * Ignored while the player is paused. Otherwise it colours the selected part blue (the
		 * sanad first if both are selected), forwards the track to Google Cast when casting and
		 * the file is downloaded, and marks the side as playing.
		 */
		@Override
		public void onStartPlayRecord(String identifier, String pageIdentifier,
				boolean isTrackDownlaoded) {

			if (!onActivityInteraction
					.isMohafezMediaPlayerPaused()) {
				if ((Helper.getPagesFromIdentify(pageIdentifier)[1] == leftArticleId)
						&& isLeftHadith) {
					if(leftSelectedSanad)
						leftHadithSanadTv.setTextColor(Color.BLUE);
					else if(leftSelectedMatn)
						leftHadithTv.setTextColor(Color.BLUE);

					if (PreferenceManager.restoreCastingState(context)
							&& isTrackDownlaoded) {
						RemoteMediaPlayer remoteMediaPlayer = ((Activity) getActivity())
								.getRemoteMediaPlayer();
						GoogleApiClient apiClient = ((Activity) getActivity())
								.getApiClient();
						
						String audioPath = Helper.getHadithBasePath(context,
								mainBookId, leftHierarchies,
								Helper.isSDCardAvailable(context));
						audioPath = Helper.getHadithSavePath(audioPath,
								leftArticleId);
						// The cast receiver is given the local save path under a /play_hadith/
						// prefix.
						audioPath = "/play_hadith/" + audioPath;
						sendPlayHadithMessage(remoteMediaPlayer, apiClient,
								leftHadithDetail, leftArticleId, audioPath, leftHasMatn,
								leftSelectedSanad, leftSelectedMatn, leftHadithTv,
								leftHadithSanadTv);
					}

					leftPlaying = true;
				} else if (isRightHadith) {

					if(rightSelectedSanad)
						rightHadithSanadTv.setTextColor(Color.BLUE);
					else if(rightSelectedMatn)
						rightHadithTv.setTextColor(Color.BLUE);
					
					if (PreferenceManager.restoreCastingState(context)
							&& isTrackDownlaoded) {
						RemoteMediaPlayer remoteMediaPlayer = ((Activity) getActivity())
								.getRemoteMediaPlayer();
						GoogleApiClient apiClient = ((Activity) getActivity())
								.getApiClient();
						String audioPath = Helper.getHadithBasePath(context,
								mainBookId, rightHierarchies,
								Helper.isSDCardAvailable(context));
						audioPath = Helper.getHadithSavePath(audioPath,
								rightArticleId);
						audioPath = "/play_hadith/" + audioPath;
						sendPlayHadithMessage(remoteMediaPlayer, apiClient,
								rightHadithDetail, rightArticleId, audioPath, rightHasMatn,
								rightSelectedSanad, rightSelectedMatn,
								rightHadithTv, rightHadithSanadTv);
					}

					rightPlaying = true;
				}
			}
		}

		/**
		 * The cue is where the matn starts, in seconds, so 12.5 becomes 12500 ms. A sanad-only
		 * selection plays from 0 with the cue in the media id, and a matn-only selection starts at
		 * 12500. With no cue, no matn, or both parts selected, the whole track plays from 0 with
		 * both views blue.
		 */
		private void sendPlayHadithMessage(RemoteMediaPlayer remoteMediaPlayer,
				GoogleApiClient apiClient, Hadith hadithDetail, int articleId,
				String audioPath, boolean hasMatn, boolean selectedSanad, boolean selectedMatn,
				TextView hadithTv, TextView hadithSanadTv) {
			float cue = hadithDetail.getCue();
			float cueInMillis = cue * 1000; 
			// matn or by cues
			if (cue != 0 && hasMatn && (!selectedSanad || !selectedMatn)) {

				// when playing sanad then stop the playing after finishing
				// sanad from google cast.
				if (selectedSanad && cue != 0) {
					// The media id becomes, for example, "25_12500.0", because a float is
					// concatenated into it.
					hadithTv.setTextColor(Color.BLACK);
					GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer,
							apiClient, articleId + "_" + cueInMillis, audioPath,
							(Activity) getActivity(), 0);

				}
				// when playing matn, just tell google cast to play matn part
				// will be containing only matn part.
				else if (selectedMatn && cue != 0) {
					hadithSanadTv.setTextColor(Color.BLACK);
					GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer,
							apiClient, articleId + "_" + 0, audioPath,
							(Activity) getActivity(), (long) cueInMillis);
				}
			} else {
				hadithTv.setTextColor(Color.BLUE);
				hadithSanadTv.setTextColor(Color.BLUE);
				GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer,
						apiClient, articleId + "_" + 0, audioPath,
						(Activity) getActivity(), 0);
			}
		}

		/**
		 * Restores the page's text colour when a track finishes.
		 */
		@Override
		public void onFinishPlyingRecord(String identifier,
				String pageIdentifier) {
			
			int[] res = Helper.getPagesFromIdentify(pageIdentifier);
			setTextColor(res[1]);
		}

		/**
		 * Treats a playback error as a bad file. It deletes the file, marks the hadith not
		 * downloaded in the database, and starts a new download identified by the article id
		 * twice, for example "25_25".
		 */
		@Override
		public void onError(String identifier, String pageIdentifier) {

			int [] res = Helper.getPagesFromIdentify(pageIdentifier);
			Article hadith = null;
			List<HierarchyArticle> hierarchies = null;
			if(res[1] ==  leftArticleId && isLeftHadith){
				hadith = leftHadith;
				hierarchies = leftHierarchies;
			}
			else if(isRightHadith){
				hadith = rightHadith;
				hierarchies = rightHierarchies;
			}	
			if(hadith != null){
				
				String path = Helper.getHadithBasePath(getActivity(), mainBookId,
						hierarchies, sdcardAvailable);
				String ids = hadith.getArticle_id() + "_" + hadith.getArticle_id();
				String savePath = Helper.getHadithSavePath(path, hadith.getArticle_id());
				File f = new File(savePath);
				f.delete();
				DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
				db.setDownloadHadith(hadith.getArticle_id(), mainBookId, false);
				hadith.setDownloaded(false);
				hadith.setDownloading(true);
				downloadHadith(savePath, ids, hadith, hierarchies);
			}	
			
		}

		/**
		 * The local-player counterpart of sendPlayHadithMessage. With a cue and a matn, a sanad
		 * selection schedules onPlayerFinishSanad at the cue, and a matn-only selection seeks to
		 * the cue. With both parts selected, the sanad branch runs, so at 12.5 s the colour moves
		 * from sanad to matn while playback continues.
		 */
		@Override
		public void onMediaPlayerStart(String identifier, String pageIdentifier) {
			
			Hadith hadithDetail = null;
			TextView hadithTv = null;
			TextView hadithSanadTv = null;
			boolean selectedSanad = false;
			boolean selectedMatn = false;
			boolean hasMatn = false;
			
			if ((Helper.getPagesFromIdentify(pageIdentifier)[1] == leftArticleId)
					&& isLeftHadith) {

				hadithDetail = leftHadithDetail;
				hadithTv = leftHadithTv;
				hadithSanadTv = leftHadithSanadTv;
				selectedSanad = leftSelectedSanad;
				selectedMatn = leftSelectedMatn;
				hasMatn = leftHasMatn;

			} 
			else if (isRightHadith) {
				
				hadithDetail = rightHadithDetail;
				hadithTv = rightHadithTv;
				hadithSanadTv = rightHadithSanadTv;
				selectedSanad = rightSelectedSanad;
				selectedMatn = rightSelectedMatn;
				hasMatn = rightHasMatn;
			}
			
			// hadithDetail must be loaded here. With a cue of 0 or no matn, both views turn blue
			// and the track plays whole.
			float cue = hadithDetail.getCue();
			float cueInMillis = cue * 1000;			
			// matn or by cues
			if (cue != 0 && hasMatn) {

				// only play Sanad
				if (selectedSanad && cue != 0) {

					Handler stopHandler = new Handler();

					hadithTv.setTextColor(Color.BLACK);
					stopHandler.postDelayed(new onPlayerFinishSanad(
							selectedMatn, hadithSanadTv, hadithTv),
							(long) (cueInMillis));
				} else if (selectedMatn && cue != 0) {
					hadithSanadTv.setTextColor(Color.BLACK);
					onActivityInteraction.seekPlayerTo((int)(cueInMillis));
				}
			} 
			else {
				hadithTv.setTextColor(Color.BLUE);
				hadithSanadTv.setTextColor(Color.BLUE);
			}
			
		}

		@Override
		public void onMediaPlayerStopped(String identifier, String pageIdentifier) {
			
		}
		 
	 }
	 
	 /**
	  * Loads both pages off the UI thread: for each hadith side, the Article, the chapter
	  * hierarchies, the content split and the note. It then updates the views on the UI thread.
	  */
	 class LoadDataAsyncTask extends AsyncTask<Void, Void, String>
	 {
		 	private Note rightNote;
		 	private Note leftNote;
		 
		 	@Override
		 	protected void onPreExecute() {
		 		
		 		if(isRightHadith && rightprogress != null)
					rightprogress.setVisibility(View.VISIBLE);
		 		
		 		if(isLeftHadith && leftProgress != null)
					leftProgress.setVisibility(View.VISIBLE);
		 		
				// The note button stays disabled until the load finishes, since note editing reads
				// the loaded Article and hierarchies.
				noteButton.setEnabled(false);
		 		super.onPreExecute();
		 	}
		 	
			@Override
			protected String doInBackground(Void... params) {
				
				// Runs on a worker thread and writes the fragment's fields directly; views are
				// touched only in onPostExecute.
				DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
				if(isRightHadith) {

					// Get right Article.
					rightHadith = getHadith(rightArticleId);

					// Get hierarchies of right Hadith.
					rightHierarchies = db.getArticleHierarchies(
							rightArticleId, mainBookId);

					// Fill right hadith content
					rightHadithDetail = getHadithContent(rightArticleId);
					// The same split as in onCreateView, done again here so the texts match the
					// Article just loaded.
					String rightHadithContent = rightHadithDetail.getContent();
					int sanadIndex = rightHadithDetail.getSanadIndex();
					if (sanadIndex == -1) {
						rightHadithSanad = rightHadithContent;
						rightHadithMatn = "";
						rightHasMatn = false;
					} else {
						rightHadithSanad = rightHadithContent.substring(0,
								rightHadithDetail.getSanadIndex());
						rightHadithMatn = rightHadithContent
								.substring(rightHadithDetail.getSanadIndex());

						rightHasMatn = true;
					}
					
					// The note is looked up by the Article's id, the type "Hadith" and the article
					// number, the same key editNoteForSelection uses.
					rightNote = db.getNoteofLine(rightHadith.getId() , "Hadith", -1, rightHadith.getArticle_id(), rightHadith.getBook_id());
				}
				if (isLeftHadith) {

					// Get left Article.
					leftHadith = getHadith(leftArticleId);

					// Get hierarchies of left hadith.
					leftHierarchies = db.getArticleHierarchies(
							leftArticleId, mainBookId);

					// Fill left hadith content
					leftHadithDetail = getHadithContent(leftArticleId);
					String leftHadithContent = leftHadithDetail.getContent();
					int sanadIndex = leftHadithDetail.getSanadIndex();
					if (sanadIndex == -1) {
						leftHadithSanad = leftHadithContent;
						leftHadithMatn = "";
						leftHasMatn = false;
					} else {
						leftHadithSanad = leftHadithContent.substring(0,
								leftHadithDetail.getSanadIndex());
						leftHadithMatn = leftHadithContent
								.substring(leftHadithDetail.getSanadIndex());

						leftHasMatn = true;
					}
					
					leftNote = db.getNoteofLine(leftHadith.getId() , "Hadith", -1, leftHadith.getArticle_id(), leftHadith.getBook_id());
				}
				
				return null;
			}

			/**
			 * Not called once onStop has cancelled the task. Repaints the text only when the views
			 * and both strings exist, hides the progress bars and shows note icons.
			 */
			@Override
			protected void onPostExecute(String result) {
			
			if (leftHadithTv != null && leftHadithSanad != null && leftHadithMatn != null) {

				leftHadithSanadTv.setText(leftHadithSanad);
				leftHadithTv.setText(leftHadithMatn);
				setTextColor(leftArticleId);
				if (!leftHasMatn)
					leftHadithTv.setVisibility(View.GONE);
			}

			if (rightHadithTv != null && rightHadithMatn != null
					&& rightHadithSanad != null) {
				
				rightHadithSanadTv.setText(rightHadithSanad);
				rightHadithTv.setText(rightHadithMatn);
				setTextColor(rightArticleId);
				if (!rightHasMatn)
					rightHadithTv.setVisibility(View.GONE);
			}
				if (isRightHadith)
				{
					if(rightprogress != null)
					{
						rightprogress.setVisibility(View.GONE);
					}
					if(rightNote != null)
					{
						rightNoteIconbttn.setNote(rightNote);
						rightNoteIconbttn.setVisibility(View.VISIBLE);
					}
				}
				if(isLeftHadith)
				{
					if(leftProgress != null)
					{
						leftProgress.setVisibility(View.GONE);
					}
					if(leftNote != null)
					{
						leftNoteIconbttn.setNote(leftNote);
						leftNoteIconbttn.setVisibility(View.VISIBLE);
					}
				}
				
				// Search colours are applied after the texts are set, and notifyLoaded comes last
				// so the cast receiver gets the loaded text.
				highlightSearch();
				
				fillHeaderFooterInfo();
				noteButton.setEnabled(true);
	    		notifyLoaded();
				
				super.onPostExecute(result);
			}

	 }
	 
	 /**
	  * Acts only while casting, and sends one message per page with the book, ids, scroll
	  * fraction, chapter and text. For a hadith the text is sanad and matn joined by two line
	  * breaks, plus its audio path. A hadith page whose text is not read yet is skipped.
	  */
	 @Override
	 protected void notifyLoaded()
	 {
		if(PreferenceManager.restoreCastingState(context))
		{
			 if(!(isRightHadith && (rightHadithSanad == null || rightHadithMatn == null)))
			 {
				 Message msg = new Message();
                 msg.what = 8;
				 // arg1 1 marks the right page's data, and 2 marks the left page's.
				 msg.arg1 = 1;
				 
				 String audioPath = "";
				 
				 HadithMessage data = new HadithMessage();
				 data.id = rightArticleId;
				 data.pageId = pageId;
				 data.book = bookTitle;
				 
				 if(rightScrollContainer.getHeight() != 0)
					 data.yScroll = (float)rightScrollContainer.getScrollY() / (float)rightScrollContainer.getHeight();
				 
				 // A heading page, or a hadith whose hierarchies are not loaded, sends its heading
				 // text as both chapter and text, with an empty audio path.
				 if((isRightHadith && rightHierarchies != null))
				 {
					audioPath = Helper.getHadithBasePath(context, mainBookId,
							rightHierarchies, Helper.isSDCardAvailable(context));
					audioPath = Helper.getHadithSavePath(audioPath, rightArticleId);
					audioPath = "/play_hadith/" + audioPath;
					data.hierarchy = rightHierarchies.get(0).getmBookHierarchy().getTitle();
					data.text = rightHadithSanad + "<br><br>" + rightHadithMatn;
					
				 }
				 else
				 {
					 data.hierarchy = rightHierarchyText;
					 data.text = rightHierarchyText;
				 }
				 
				 data.path = audioPath;
				 data.leftPageId = leftArticleId;
				 data.rightPageId = rightArticleId;
				 
				 // If this side is playing, the receiver gets the current player position. For a
				 // sanad-only selection it also gets the sanad's end cue in ms, for example 12500
				 // for a 12.5 s cue.
				 if (rightPlaying) {
					 	data.play = true;
					 	data.startMilliSecond = onActivityInteraction
								.getMediaPlayerCurrentPosition();
						float cue = rightHadithDetail.getCue();
						float cueInMillis = cue * 1000; 
						if(rightSelectedSanad && !rightSelectedMatn && cue != 0) {
							data.playSanad = true;
							data.sanadCue = (long) cueInMillis;

						}
				 }
				 
				 msg.obj = data;
					 
				chromeCastHandler.sendMessage(msg);
			 }
			if(!(isLeftHadith && (leftHadithSanad == null || leftHadithMatn == null)))
			{
				Message msg = new Message();
                msg.what = 8;
				msg.arg1 = 2;
				 
				String audioPath = "";
				 
				HadithMessage data = new HadithMessage();
				data.id = leftArticleId;
				data.pageId = pageId;
				data.book = bookTitle;
					 
				 if(leftScrollContainer.getHeight() != 0)
					 data.yScroll = (float)leftScrollContainer.getScrollY() / (float)leftScrollContainer.getHeight();
				 
				if((isLeftHadith && leftHierarchies != null))
				{
					audioPath = Helper.getHadithBasePath(context, mainBookId,
							leftHierarchies, Helper.isSDCardAvailable(context));
					audioPath = Helper.getHadithSavePath(audioPath, leftArticleId);
					audioPath = "/play_hadith/" + audioPath;
					data.hierarchy = leftHierarchies.get(0).getmBookHierarchy().getTitle();
					data.text = leftHadithSanad + "<br><br>" + leftHadithMatn;
				}
				else
				{
					data.hierarchy = leftHierarchyText;
					data.text = leftHierarchyText;
				}
				
				data.path = audioPath;
				data.leftPageId = leftArticleId;
				data.rightPageId = rightArticleId;
					 
				 if(leftPlaying)
				 {
					 data.play = true;
					 	data.startMilliSecond = onActivityInteraction
								.getMediaPlayerCurrentPosition();
						float cue = leftHadithDetail.getCue();
						float cueInMillis = cue * 1000; 
						if(leftSelectedSanad && !leftSelectedMatn && cue != 0)
						{
							data.playSanad = true;
							data.sanadCue = (long) cueInMillis;
							
						}
				 }
				 
				msg.obj = data;
					 
				chromeCastHandler.sendMessage(msg);
			}
		}
	 }
	 
	 /**
	  * Clears the search flags before repainting, because highlightSelected skips pages that have
	  * a search flag; the selected parts then get their highlight back.
	  */
	 @Override
	protected void clearSearchSelection(){
		
		isLeftResult = false;
		isLeftMatch = false;
		isRightResult = false;
		isRightMatch = false;
		
		changeHadithColor(leftArticleId, R.color.transparent_color);
		changeHadithColor(rightArticleId, R.color.transparent_color);
		
		// Restore the highlight of any selected hadith after clearing search colors
		highlightSelected(true);
		highlightSelected(false);
	}
	
	/**
	 * A search result colour wins over a match colour, and a page with neither is made
	 * transparent. The flags are stored so that selection highlighting does not cover the search
	 * colour.
	 */
	private void highlightSearch() {

		if (getActivity() != null) {

			HadithContentActivity activity = (HadithContentActivity) getActivity();
			int colorId;
			if (isLeftHadith) {
				isLeftResult = activity.isSearchResult(leftArticleId);
				isLeftMatch = activity.isSearchMatch(leftArticleId);

				if (isLeftResult) {
					colorId = R.color.search_result;
				} else if (isLeftMatch) {
					colorId = R.color.search_match;
				} else {
					colorId = R.color.transparent_color;
				}
				changeHadithColor(leftArticleId, colorId);

			}
			if (isRightHadith) {
				isRightResult = activity.isSearchResult(rightArticleId);
				isRightMatch = activity.isSearchMatch(rightArticleId);

				if (isRightResult) {
					colorId = R.color.search_result;
				} else if (isRightMatch) {
					colorId = R.color.search_match;
				} else {
					colorId = R.color.transparent_color;
				}
				changeHadithColor(rightArticleId, colorId);
			}
		}
	}
	
	/**
	 * Paints both text views of a page. Any id other than the left one addresses the right page.
	 */
	private void changeHadithColor(int articleId, int colorId){
	
		if (articleId == leftArticleId) {
			leftHadithTv.setBackgroundColor(getActivity().getResources()
					.getColor(colorId));
			leftHadithTv.invalidate();

			leftHadithSanadTv.setBackgroundColor(getActivity().getResources()
					.getColor(colorId));
			leftHadithSanadTv.invalidate();
		} else {
			rightHadithTv.setBackgroundColor(getActivity().getResources()
					.getColor(colorId));
			rightHadithTv.invalidate();

			rightHadithSanadTv.setBackgroundColor(getActivity().getResources()
					.getColor(colorId));
			rightHadithSanadTv.invalidate();
		}
	}
}
