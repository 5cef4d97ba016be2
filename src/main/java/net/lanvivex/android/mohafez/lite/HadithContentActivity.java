/*
 * Shows the pages of one hadith book in a swipeable HadithScrollView and acts as the host that
 * every page fragment calls back into. onCreate reads the book extras, works out the starting page
 * from preferences or from state retained across a configuration change, and builds a
 * HadithBrowser that loads pages into the scroll view. Fragments then register per-page audio
 * listeners, queue tracks on one shared MohafezMediaPlayer and start downloads whose results
 * return through finishHandler. Page loads and scrolls are also turned into cast messages. The
 * lifecycle order matters: onResume binds the playback service and resolves the bookmark shown,
 * onPause unbinds, and onStop saves the reading position and the fragment state that
 * onRetainCustomNonConfigurationInstance hands to the next instance.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.PageFragment.OnActivityInteraction;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.databse.HadithSearchDataSource;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.HadithListItem;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;
import net.lanvivex.android.mohafez.lite.helpers.BookmarkTouchListener;
import net.lanvivex.android.mohafez.lite.helpers.DownlaodHadtihAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.DragController;
import net.lanvivex.android.mohafez.lite.helpers.EmptyCacheAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.HadithMessage;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer.OnMohafezAudioListener;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.Track;
import net.lanvivex.android.mohafez.lite.helpers.onDropListener;
import net.lanvivex.android.mohafez.lite.shapes.HadithBrowser;
import net.lanvivex.android.mohafez.lite.shapes.HadithScrollView;
import net.lanvivex.android.mohafez.lite.shapes.HadithScrollView.OnScrollListner;
import net.lanvivex.android.mohafez.lite.shapes.ImageViewWithRotatedTxt;
import net.lanvivex.android.mohafez.lite.views.SearchBar;

public class HadithContentActivity extends Activity implements OnActivityInteraction, OnMohafezAudioListener, OnHadithDownloadInteractionInterface, OnSharedPreferenceChangeListener{

	public final String TAG = "HadithContentActivity";
	public final static String MAIN_BOOK_NAME_EXTRA = "main_book_name_extra";
	public final static String MAIN_BOOK_ID_EXTRA = "main_book_id_extra";
	public final static String MAIN_BOOK_TITLE_EXTRA = "main_book_title_extra";
	public final static String MAIN_BOOK_TITLE_EXTRA_EN = "main_book_title_extra_en";
	private static final int BOOKMARK_CLICK_DISTANCE = 7;
	/**
	 * Request code for AddBookmarkActivity when no bookmark exists yet; onActivityResult stores
	 * the id it returns as the last-accessed bookmark.
	 */
	private static final int HADITH_ADD_FIRST_BOOKMARK_CODE = 764;
	/**
	 * Delay in milliseconds before HandelOnAnimationTimePass hides the child toolbar layout, so
	 * the hide animation can run on the still-visible views first.
	 */
	private static final long RIGHT_BAR_ANIMATION_TIME = 700;
	/**
	 * Side codes compared with browser.getFragmentIndex and with msg.arg1 in
	 * ChromeCastMessageSenderHandler to choose the right-page or left-page cast message.
	 */
	public static final int ONE_PAGE = 0;
	public static final int RIGHT_PAGE = 1;
	public static final int LEFT_PAGE = 2;
	/**
	 * Message "what" codes handled by ChromeCastMessageSenderHandler, posted through
	 * chromeCastMessageSenderHandler.
	 */
	public static final int LOADED_PAGE_CONTENT = 8;
	public static final int SCROLL_HADITH_VERTICALLY = 9;
	/**
	 * Set once the service connects and null until then; playTracks uses it to stop reader
	 * playback before fragment audio starts.
	 */
	MohafezMediaPlayerService playBackService;
	private static final int SETTING_REQUEST_CODE = 1;
	private final int HADITH_INDEX_ACTIVITY_CODE = 564;
	private Logger logger;
	private int mainBookId;
	private String mainBookName, mainBookTitle, bookEnglishTitle;
	private int pageId;
	private Handler finishHandler, timeHandler;
	/**
	 * State retained from the previous instance; it is handed out at most once by
	 * getLastNonRetainState and then cleared.
	 */
	private NonRetainState nonRetainState;
	/**
	 * Repeat count from preferences, applied to the player when it is created and again after the
	 * settings screen returns.
	 */
	private int repeateCount;
	/**
	 * Locale at creation time, compared with the saved locale when settings return to decide on a
	 * restart.
	 */
	private String language;
	/**
	 * True means the next press of the toolbar button expands the right toolbar; false means it
	 * collapses it.
	 */
	private boolean shouldShowRightToolbar;
	private Context context;
	/**
	 * Colour of the current bookmark, used to draw the page border while the bookmark image is
	 * dragged.
	 */
	private int currentBookmarkColor;
	private Bookmark lastAccessedBookmark;
	private DataBaseAccess db;
	private ImageViewWithRotatedTxt lastAccessesedBookmarkImage;
	private View childToolbarLayout;
	private HandelOnAnimationTimePass animationRunnable;
	private int previouslySelectedIndexTab;
	private DragController dragController;
	/**
	 * True when the tablet_landscap resource equals "1"; it decides whether current fragments are
	 * cast to the two-page or the single-page fragment type.
	 */
	private boolean tabletLandscap = false;
	/**
	 * Audio listeners keyed by page id; player callbacks are routed here by the page id parsed
	 * from the track identifier.
	 */
	private SparseArray<OnMohafezAudioListener>audioListners;
	private HadithBrowser browser;
	private HadithScrollView view;
	private PageFragment currentFragment;
	private DownloadErrorAlertDialog dialog;
	/**
	 * Fragment state captured in onStop or at retention time and returned from
	 * onRetainCustomNonConfigurationInstance.
	 */
	private Object saveState;
	private NoInternetConnectionAlertDialog noInternetDialog;
	/**
	 * Whether fragment audio is playing; it gates the cast finish message and stopPlayingFragment.
	 */
	private boolean fragmentPlaying = false;
	/**
	 * Search results keyed by item id, which isSearchMatch uses to mark non-current matches.
	 */
	private SparseArray<SearchResult> searchMatches;
	/**
	 * Item id of the match being shown; reset to 0 when the search is cleared.
	 */
	private int currentMatchHadith;
	
	
	/**
	 * Above API 25 the base context is wrapped with the locale from Helper.loadLocale; older
	 * versions keep the plain context and rely on the loadLocale call in onCreate.
	 */
	@Override
    protected void attachBaseContext(Context newBase) { 
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));	
		}
		else{
			super.attachBaseContext(newBase);
		}
        
    	
    }
	
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		Helper.loadLocale(getApplicationContext(), getApplication());

		
		setContentView(R.layout.hadith_content_activity);
		logger = Logger.getInstance();
		db = getDataBaseAccess();
		PreferenceManager.registerOnChangeListener(getApplicationContext(), this);
		// Non-null only when this instance replaces one destroyed by a configuration change.
		nonRetainState = (NonRetainState) getLastCustomNonConfigurationInstance();

		// Falls back to book id 1 when the extra is missing.
		mainBookId = getIntent().getIntExtra(MAIN_BOOK_ID_EXTRA, 1);
		mainBookName = getIntent().getStringExtra(MAIN_BOOK_NAME_EXTRA);
		// The shown title follows the UI language, while bookEnglishTitle always keeps the English
		// one for analytics.
		if (Helper.isNotArabic(getApplicationContext())) {
			mainBookTitle = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA_EN);
		}
		else{
			mainBookTitle = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA);
			
		}
		bookEnglishTitle = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA_EN);
		if (getString(R.string.tablet_landscap).equals("1")) {
			this.tabletLandscap = true;
		}
		
		this.audioListners = new SparseArray<OnMohafezAudioListener>();
		finishHandler = new Handler(new onDownloadFinishHandler());
		this.repeateCount = PreferenceManager.restoreReapeateCount(getApplicationContext(), 1);
		this.language = PreferenceManager.restoreLocale(this, "ar");
		// Last saved page for this book, defaulting to 1 on first open.
		pageId = PreferenceManager.RestoreHadithBookPagePageId(getApplicationContext(), mainBookId, 1);
		
		// A retained page id overrides the saved one; a retained id of -1 has no usable page, so
		// the whole retained state is dropped and getLastNonRetainState returns null.
		if (nonRetainState != null) {
			previouslySelectedIndexTab = nonRetainState.indexSelectedTab;
			if (nonRetainState.pageId != -1) {
				pageId = nonRetainState.pageId;
			}
			else{
				nonRetainState = null;
			}
		}
		
		boolean fromHeader;
		// The flag is saved by onStop; it defaults to false, so a first open starts from a header
		// (hierarchy) page.
		if (!PreferenceManager.restoreHadithBookPageIsHadith(getApplicationContext(), mainBookId, false)) {
			fromHeader = true;
		}
		else {
			fromHeader = false;
		}
			
		view = ((HadithScrollView) findViewById(R.id.pager));
		browser = new HadithBrowser(getSupportFragmentManager(), mainBookId, mainBookName, mainBookTitle, getDataBaseAccess(), pageId, tabletLandscap, fromHeader);
		// The cast handler is set on the browser before any page loads, so fragments can post
		// LOADED_PAGE_CONTENT and SCROLL_HADITH_VERTICALLY to it.
		chromeCastMessageSenderHandler = new Handler(new ChromeCastMessageSenderHandler());
		browser.setChromeCastHandler(chromeCastMessageSenderHandler);
		browser.setHadithScrollView(view);
		
		
		// During a swipe the media bars of the visible and cached fragments and the bookmark image
		// are hidden; onEndScroll shows them again for the page scrolled to.
		view.setOnStartScrollListner(new OnScrollListner() {
			
			@Override
			public void onStartScroll(PageFragment inView, PageFragment cachedWithCurrentFragment) {
				inView.hideAnimatedMediaBar();
				inView.hideFixedMediaBar();
				
				if (cachedWithCurrentFragment != null) {
					cachedWithCurrentFragment.hideFixedMediaBar();
					
				}
				lastAccessesedBookmarkImage.setVisibility(View.GONE);
			}

			@Override
			public void onEndScroll(PageFragment scrolledToFragment) {
				currentFragment = scrolledToFragment;
				scrolledToFragment.showMediaBar();
				pageId++;
				notifyFragmentsToGetContents();
				lastAccessesedBookmarkImage.setVisibility(View.VISIBLE);
				// The page reached is checked for bookmarks so its border shows their colour.
				showBookmarksIfAny(scrolledToFragment);

			}
		});
		
		// The browser is attached to the view before the first load so loaded fragments have a
		// view to be placed into.
		view.setBrowser(browser);
		
		
		
		
		browser.loadHadithAsyncTask(pageId, fromHeader, true);


		

		
		shouldShowRightToolbar = true;
		context = getApplicationContext();
		timeHandler = new Handler();
		animationRunnable = new HandelOnAnimationTimePass();
		dragController = new DragController(this);
		dragController.setOnDropListener(new HadithDropListener());
		
		this.lastAccessesedBookmarkImage = (ImageViewWithRotatedTxt) findViewById(R.id.last_accessed_bookmark);
		// In two-page mode the image is centred on the fold, for example a 1280 px screen and a 60
		// px image give a left margin of 640 - 30 = 610; otherwise it is pinned to the right edge.
		int screenWidth = Helper.getScreenDimensions(this)[0];
		int imageViewWidth = getResources().getDimensionPixelSize(R.dimen.bookmark_width);
		int imageViewHeight = getResources().getDimensionPixelSize(R.dimen.bookmark_height);
		if (tabletLandscap) {
			((RelativeLayout.LayoutParams)lastAccessesedBookmarkImage.getLayoutParams()).leftMargin = screenWidth/2 - imageViewWidth/2;
		}
		else{
			((RelativeLayout.LayoutParams)lastAccessesedBookmarkImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		// The image's current on-screen position is given to the drag controller as its starting
		// point.
		int[] initialLoc = new int[2];
		lastAccessesedBookmarkImage.getLocationOnScreen(initialLoc);
		dragController.setInitialLoc(initialLoc);
		// The touch listener gets the same screen and image sizes so it can drive the drag and
		// tell a tap from a drag.
		lastAccessesedBookmarkImage.setOnTouchListener(new BookmarkTouchListener(this, dragController, tabletLandscap, screenWidth, imageViewWidth, imageViewHeight, "Hadith"));

		searchMatches = new SparseArray<SearchResult>();
		
		// Search bar
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setSearchBarActionListener(this);
		searchBar.setSearchDataSource(new HadithSearchDataSource(mainBookId));
		// SearchBar is given a minimum query length of 4 characters.
		searchBar.setMinimumSearchQueryLength(4);

		trackAppUsage();
	}
	
	@Override
	protected void onResume() {
		// languageChanged is set by the preference listener or the settings result; restarting
		// rebuilds the activity under the new locale.
		if (languageChanged) {
			restartActivity();
			languageChanged = false;
		}
		Intent intent = new Intent(
				getApplicationContext(),
				MohafezMediaPlayerService.class);
		// Bound on each resume and unbound in onPause, so playBackService only refers to a live
		// connection while the activity is in the foreground.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		// The shown bookmark is resolved in order: the saved id, then the latest bookmark of this
		// book (whose id is saved), then none, which shows empty text with the default colour and
		// saves -1.
		int lastAccessedBookmarkId = PreferenceManager.restoreHadithLastAccessedBookmarkId(this, mainBookId, -1);
		lastAccessedBookmark = db.getBookmarkById(lastAccessedBookmarkId);
		if (lastAccessedBookmark != null) {
			lastAccessesedBookmarkImage.setText(lastAccessedBookmark.getTitle());
			lastAccessesedBookmarkImage.setBookmarkColor(lastAccessedBookmark.getBookmarkColor());
			currentBookmarkColor = lastAccessedBookmark.getBookmarkColor();
			
		}
		else{
			lastAccessedBookmark = db.getLatestBookmark("Hadith", mainBookId, -1);
			if (lastAccessedBookmark != null) {
				lastAccessesedBookmarkImage.setText(lastAccessedBookmark.getTitle());
				lastAccessesedBookmarkImage.setBookmarkColor(lastAccessedBookmark.getBookmarkColor());
				currentBookmarkColor = lastAccessedBookmark.getBookmarkColor();
				PreferenceManager.saveHadithLastAccessedBookmarkId(this, mainBookId, lastAccessedBookmark.getId());
			}
			else{
				lastAccessesedBookmarkImage.setText("");
				lastAccessesedBookmarkImage.setBookmarkColor(Color.parseColor("#97772a"));
				currentBookmarkColor = Color.parseColor("#97772a");
				PreferenceManager.saveHadithLastAccessedBookmarkId(this, mainBookId, -1);
			}
		}
		
		// The current fragment is refreshed because the browser may have changed pages while the
		// activity was paused.
		currentFragment = browser.getCurrentFragment();
		showBookmarksIfAny(currentFragment);
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		// unbindService throws IllegalArgumentException when the service is not bound; the
		// exception is caught so onPause always reaches super.
		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		super.onPause();
	}
	
	private PageFragment getPageFragment(int id){
		return browser.getFragment(id);
	}
	
	
	

	/**
	 * Posted by hideViewOnAnimationEnd so the child toolbar disappears only after the hide
	 * animation has had time to run.
	 */
	class HandelOnAnimationTimePass implements Runnable {
		@Override
		public void run() {
			if (childToolbarLayout != null) {
				childToolbarLayout.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Stores the service instance from the binder; a disconnect leaves playBackService unchanged.
	 */
	class MohafezPlayerServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			playBackService = ((MohafezMediaPlayerService.MohafezMediaPlayerServiceBinder) service)
					.getService();

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}

	}

	private MohafezPlayerServiceConnection serviceConnection = new MohafezPlayerServiceConnection();

	/**
	 * Nothing is written to the bundle; the position is restored from preferences and from the
	 * retained NonRetainState in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	/**
	 * Any button other than the toolbar toggle first collapses the toolbar and resets the toggle
	 * icon, so the toolbar never stays open after an action.
	 */
	public void onClick(View v) {
		childToolbarLayout = findViewById(R.id.right_toolbar_layout);
		View parentToolbarLayout = findViewById(R.id.right_toolbar);
		
		Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
		Animation hideAnim = AnimationUtils.loadAnimation(context,
				R.anim.left_to_right_on_right);
		
		final ImageButton toolbarShowHideButton = (ImageButton) findViewById(R.id.right_toolbar_btn);
		
		if (v.getId() != R.id.right_toolbar_btn) {
			childToolbarLayout.setVisibility(View.GONE);
			shouldShowRightToolbar = true;
			toolbarShowHideButton
					.setImageResource(R.drawable.show_right_toolbar_icon);
		}
		switch (v.getId()) {
		
		// Tapping the bookmark jumps to its target, and a hierarchy bookmark opens the first
		// article under that hierarchy; with no bookmark the tap starts the add-bookmark flow.
		case R.id.last_accessed_bookmark:
			if (lastAccessedBookmark != null) {
				int itemId = lastAccessedBookmark.getArticleId();
				boolean isHierarchy = lastAccessedBookmark.isHadithHierarchy();
				int hierarchId = -1;
				if (isHierarchy) {
					hierarchId = itemId;
					itemId = getDataBaseAccess().getFirstArticleIdForBookHierarchy(itemId);
				}
				browser.setCurrentItem(itemId, hierarchId, isHierarchy, false);
			}
			else{
				addNewBookmarkByClick();
			}
			break;

		case R.id.progress_btn:
			startProgressActivity();
			break;

		case R.id.right_toolbar_btn:
			ImageButton showHide = (ImageButton) findViewById(R.id.right_toolbar_btn);
			// shouldShowRightToolbar flips on each press, so the icon and the animation alternate.
			if (shouldShowRightToolbar) {
				showHide.setImageResource(R.drawable.hide_right_toolbar_icon);
				parentToolbarLayout.startAnimation(showAnim);
				childToolbarLayout.setVisibility(View.VISIBLE);
				shouldShowRightToolbar = false;
			} else {
				parentToolbarLayout.startAnimation(hideAnim);
				hideViewOnAnimationEnd();
				shouldShowRightToolbar = true;
				showHide.setImageResource(R.drawable.show_right_toolbar_icon);
			}
			break;

		case R.id.index_btn:
			startIndexActivity();
			break;
		case R.id.download_manager_btn:
			startDownloadActivity();
			break;

			
		case R.id.settings_btn:
			startSettingActivity();
			break;
		}
	}

	/**
	 * Earlier pending hides are removed first, so repeated presses keep only one delayed hide.
	 */
	private void hideViewOnAnimationEnd() {
		timeHandler.removeCallbacks(animationRunnable);
		timeHandler.postDelayed(animationRunnable, RIGHT_BAR_ANIMATION_TIME);
	}



	private void startSettingActivity() {
		Intent intent = new Intent(this, SettingsFragmentActivity.class);
		intent.putExtra("hadith_setting", true);
		startActivityForResult(intent, SETTING_REQUEST_CODE);
	}

	/**
	 * Passes the current item and whether it is a hierarchy, so the index can mark it, together
	 * with the tab last shown.
	 */
	private void startIndexActivity() {
		Intent indexActivity = new Intent(this, BookIndexActivity.class);
		indexActivity.putExtra("book_id_extra", mainBookId);
		indexActivity.putExtra("header_name_extra", mainBookTitle);
		indexActivity.putExtra("main_book_id_extra", mainBookId);
		indexActivity.putExtra("activity_type_extra", "Hadith");
		int currentItemStateId[] = getCurrentItemStateANDId();
		// Index 0 of the pair is 1 for a hierarchy item and 0 for a hadith.
		boolean isHierarchy = currentItemStateId[0] != 0;
		int itemId = currentItemStateId[1];
		indexActivity.putExtra("hadith_current_item_id_extra", itemId);
		indexActivity.putExtra("is_current_hierarchy_extra", isHierarchy);
		indexActivity.putExtra("visible_tab_extra", previouslySelectedIndexTab);
		startActivityForResult(indexActivity, HADITH_INDEX_ACTIVITY_CODE);
	}

	private void startProgressActivity() {
		Intent indexActivity = new Intent(this, HierarchyProgressActivity.class);
		indexActivity.putExtra("book_id_extra", mainBookId);
		startActivity(indexActivity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SETTING_REQUEST_CODE:
			// New settings are applied to an existing player. A changed language restarts the
			// activity, and the flag is cleared so onResume does not restart it again.
			repeateCount = PreferenceManager.restoreReapeateCount(this , 1);
			String newLanguage = PreferenceManager.restoreLocale(getApplicationContext(), "ar");
			if (!language.equals(newLanguage)) {
				languageChanged = true;
			}
			if (player != null) {
				player.changeNumberOfRepeats(repeateCount);					
			}
			if (languageChanged) {
				languageChanged = false;
				restartActivity();
			}
			break;
		case HADITH_INDEX_ACTIVITY_CODE:
			if (resultCode == RESULT_OK) {
				// The tab chosen in the index is remembered for the next time the index opens.
				if (data.hasExtra("visible_tab_extra")) {
					previouslySelectedIndexTab = data.getIntExtra("visible_tab_extra", 0);
				}
				
				// The index returns either a bookmark or a note; a bookmark also becomes the shown
				// bookmark.
				if (data.hasExtra("bookmark_note_result_extra")) {
					if (data.getStringExtra("bookmark_note_result_extra").equals("bookmark")) {
						lastAccessedBookmark = (Bookmark) data.getSerializableExtra("bookmark_object_extra");
						if (lastAccessedBookmark != null) {
							lastAccessesedBookmarkImage.setText(lastAccessedBookmark.getTitle());
							lastAccessesedBookmarkImage.setBookmarkColor(lastAccessedBookmark.getBookmarkColor());
							currentBookmarkColor = lastAccessedBookmark.getBookmarkColor();
						}
						
						int articleId = data.getIntExtra("article_id_extra", -1);
						boolean isHadithHierarchy = data.getBooleanExtra("hadith_hierarchy", false);
						int hierarchyId = -1;
						if (isHadithHierarchy) {
							hierarchyId = articleId;
							// A hierarchy target is opened at its first article, with the
							// hierarchy id passed along.
							articleId = getDataBaseAccess().getFirstArticleIdForBookHierarchy(articleId);
							browser.setCurrentItem(articleId, hierarchyId, true, false);
						}
						else{
							browser.setCurrentItem(articleId, hierarchyId, false, false);
						}
					}
					else if (data.getStringExtra("bookmark_note_result_extra").equals("note")) {
						// A note result carries the page to open under page_num, defaulting to 0.
						int hadithPageId = data.getIntExtra("page_num", 0);
						browser.setCurrentItem(hadithPageId, -1, false, false);
					}
				}
				else{
					// For a plain index selection, a hierarchy id other than -1 opens the first
					// article of that hierarchy.
					if (data.hasExtra("hierarchy_id_extra")) {
						int hierarchyId = data.getIntExtra("book_hierarchy_id_extra", -1);
						if (hierarchyId != -1) {
							int hadithId = getDataBaseAccess().getFirstArticleIdForBookHierarchy(hierarchyId);
							browser.setCurrentItem(hadithId, hierarchyId, true, false);
						}
					}
				}
			}
			break;
		// Only when no bookmark was known is the new id saved, so the next onResume shows the
		// bookmark that was just created.
		case HADITH_ADD_FIRST_BOOKMARK_CODE:
			if (resultCode == RESULT_OK) {
				int bookmarkId;
				if (lastAccessedBookmark == null) {
					bookmarkId = data.getIntExtra("bookmark_id_extra", -1);
					PreferenceManager.saveHadithLastAccessedBookmarkId(this, mainBookId, bookmarkId);
				}
			}
			

			break;
		default:
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Nothing starts when the browser has no current item; a header item is mapped to the first
	 * article of its hierarchy so the file manager always receives an article id.
	 */
	private void startDownloadActivity() {
		
		Intent intent = new Intent(this, HadithFileMangerActivity.class);
		intent.putExtra("book_id_extra", mainBookId);
		intent.putExtra("main_book_name_extra", mainBookName);

		HadithListItem item = browser.getCurrent();
		if (item != null) {
			int hadithId = -1;
			if (item.isHadith()) {
				hadithId = item.getHadithId();
			}
			else {
				DataBaseAccess db = getDataBaseAccess();
				BookHierarchy hierarchy = db.getBookHierarchyWithBookHierarchyId(item.getBookHierarchyId());
				hadithId = db.getFirstArticleIdForBookHierarchy(hierarchy.getBook_hierarchy_id());
			}
			intent.putExtra("article_id_extra", hadithId);
			intent.putExtra("article_id_extra", hadithId);
			startActivity(intent);
		}
		
	}

	
	
	/**
	 * Playback finished: the flag is cleared and the event is forwarded to the listener of the
	 * page whose id is the first value parsed from the identifier.
	 */
	@Override
	public void onFinishMohafezRecordsListner(String id) {
		fragmentPlaying = false;
		int pageId = Helper.getPagesFromIdentify(id)[0];
		OnMohafezAudioListener listner = audioListners.get(pageId);
		if (listner != null) {
			listner.onFinishMohafezRecordsListner(id);
		}

	}

	
	
	/**
	 * Download results keyed by message.what: 1 notifies the fragment for arg1 if it still exists,
	 * and -1 notifies only the current fragment and only when it shows that page. It returns false
	 * in every case.
	 */
	class onDownloadFinishHandler implements Handler.Callback{

		@Override
		public boolean handleMessage(Message message) {
			String id = (String) message.obj;
			int pageId = message.arg1;
			PageFragment fragment;
			switch (message.what) {
			
			case 1:
				fragment = getPageFragment(pageId);
				if (fragment != null) {
					fragment.onFinishDownload(id);
				}
				break;
			case -1:
				fragment = browser.getCurrentFragment();
				if (fragment != null && fragment.getPageId() == pageId) {
					fragment.onDownloadError(id);
				}
				break;

			default:
				break;
			}
			return false;
		}
	
	}

	
	

	/**
	 * Like every player callback here, this routes to the listener registered for the page parsed
	 * from the identifier and drops the event when that page has none.
	 */
	@Override
	public void onStartPlayRecord(String fileName, String id, boolean isRepeat) {
		int pageId = Helper.getPagesFromIdentify(id)[0];
		OnMohafezAudioListener listner = audioListners.get(pageId);
		if (listner != null) {
			listner.onStartPlayRecord(fileName, id, isRepeat);
		}
		 
	}

	@Override
	public void onFinishPlyingRecord(String fileName, String id) {
		int pageId = Helper.getPagesFromIdentify(id)[0];
		OnMohafezAudioListener listener = audioListners.get(pageId);
		if (listener != null) {
			listener.onFinishPlyingRecord(fileName, id);
		}
		
	}

	@Override
	public void onError(String fileName, String id) {
		int pageId = Helper.getPagesFromIdentify(id)[0];
		OnMohafezAudioListener listener = audioListners.get(pageId);
		if (listener != null) {
			listener.onError(fileName, id);
		}
		
	}

	/**
	 * A second registration for the same page id replaces the first; the shared player is created
	 * on the first registration with the remote cast player and repeat count, and is reused after
	 * that.
	 */
	@Override
	public void registerAudioListener(OnMohafezAudioListener listener, int pageId) {
		audioListners.put(pageId, listener);
		if (player == null) {
			player = new MohafezMediaPlayer(this, mRemoteMediaPlayer);
			player.setOnFinishMohafezRecordsListner(this);
			player.changeNumberOfRepeats(repeateCount);
		}
	}

	/**
	 * Captures the current fragment's state for retention, saves the position as a hadith id (a
	 * header maps to its hierarchy's first article) with an isHadith flag that onCreate reads
	 * back, and moves the default bookmark there.
	 */
	@Override
	protected void onStop() {
		HadithListItem item = browser.getCurrent();
		PageFragment f = browser.getCurrentFragment();
		if (f != null) {
			if (tabletLandscap) {
				saveState = ((HadithTwoPagesContentFragment)f).getNonRetainState(); 
			}
			else{
				saveState = ((HadithContentFragment)f).getNonRetainState();
			}
		}
		if (item != null) {
			boolean isHadith = item.isHadith();
			int hadithId = -1;
			if (item.isHadith()) {
				hadithId = item.getHadithId();
			}
			else {
				hadithId = ((MohafezApplication) getApplication()).getDataBaseAccess().getFirstArticleIdForBookHierarchy(item.getBookHierarchyId());
			}
			PreferenceManager.saveHadithBookPageId(getApplicationContext(), hadithId, mainBookId, isHadith);
			DataBaseAccess db = getDataBaseAccess();
			db.editDefaultBookmark("Hadith", mainBookId, -1, -1, hadithId, !item.isHadith());
		}
		// dismissAllowingStateLoss is used because onStop may run after the instance state is
		// saved, when a plain dismiss would throw.
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
		if (noInternetDialog != null) {
			noInternetDialog.dismissAllowingStateLoss();
		}
		if (noInternetDialog != null) {
			noInternetDialog.dismissAllowingStateLoss();
		}
		super.onStop();
	}
	
	
	

	
	

	

	/**
	 * The browser is cleared before super.onDestroy, and the cache is emptied in the background
	 * after it.
	 */
	@Override
	protected void onDestroy() {
		browser.clear();
		super.onDestroy();
		new EmptyCacheAsyncTask(getApplicationContext()).execute();
	}

	@Override
	public void addTrack(String identifier, String filePath, boolean isRepeat, String id) {
		if (player != null) {
			player.addTrack(identifier, filePath,isRepeat, id);
		}
	}

	/**
	 * Reader playback in the service is stopped first so it and fragment audio do not play
	 * together; orientation is locked and the screen kept on while playing, and true is returned
	 * when no player exists.
	 */
	@Override
	public boolean playTracks(boolean toBeRepeated) {
		if (playBackService != null) {
			playBackService.stopReaderPlay();
		}
		blockUiFromOrinetation();
		keepScreenONDuringPlaying();
		return player != null ? player.playTracks(toBeRepeated) : true;
	}
	
	
	
	/**
	 * When casting, the inherited reader stops and the receiver is told playback finished only if
	 * a fragment was playing; local pause, orientation release and screen lock follow in every
	 * case.
	 */
	@Override
	public void pauseReader() {
		if(PreferenceManager.restoreCastingState(context))
		{
			super.stopReader();
			if(fragmentPlaying)
				sendMessageToReceiver(GoogleCastHelper.createJSONFinishPlayHadithMessage());
				
		}
		releaseUiToOrientation();
		fragmentPlaying = false;
		if (player != null) {
			player.pause();	
		}
		allowScreenLock();
		
	}
	
	/**
	 * Same order as pauseReader except that the local player is stopped rather than paused.
	 */
	@Override
	public void stopReader() {
		if(PreferenceManager.restoreCastingState(context))
		{
			super.stopReader();
			if(fragmentPlaying)
				sendMessageToReceiver(GoogleCastHelper.createJSONFinishPlayHadithMessage());
				
		}
		releaseUiToOrientation();
		fragmentPlaying = false;
		if (player != null) {
			player.stop();
		}
		allowScreenLock();
	}

	@Override
	public void setReadyTrack(String identifier, boolean toBeRepeated) {
		if (player != null) {
			player.setReadyTrack(identifier, toBeRepeated);
		}
	}

	@Override
	public void clearTracks() {
		if (player != null) {
			player.clearTracks();
		}
		
	}

	@Override
	public void onActionBarBtnClick(int itemId) {
		switch (itemId) {
		case R.id.download_btn:
			startDownloadActivity();
			break;
		case R.id.progress_btn:
			startProgressActivity();
			break;
		case R.id.index_btn:
			startIndexActivity();
			break;

		}
		
	}

	@Override
	public DataBaseAccess getDataBaseAccess() {
		return ((MohafezApplication) getApplication())
				.getDataBaseAccess();
	}
	

	/**
	 * The task gets finishHandler, whose messages onDownloadFinishHandler routes back to
	 * fragments, and DownloadFileManeger queues it.
	 */
	@Override
	public void addHadithAsyncTask(int hierarchyId,
			String heirarchyName,
			List<HierarchyArticle> children,
			int hadithId,
			String zipedFileName,
			String filePath,
			DataBaseAccess db,
			String id,
			boolean isBook) {

		DownloadFileManeger.addTask(new DownlaodHadtihAsyncTask(hierarchyId, heirarchyName, children,
				hadithId, zipedFileName, filePath, finishHandler, db, 1, id, getApplicationContext(), isBook));


	}


	@Override
	public void unregisterAudioLisetner(int pageId) {
		audioListners.remove(pageId);
		
	}

	

	/**
	 * These callbacks take no action in this activity, and getMediaPlayerPageId always returns
	 * null.
	 */
	@Override
	public void notifyNewRecordedFile(QuranRecordedFile file) {
		
	}

	
	@Override
	public void playPage(int pageId) {
		
	}

	@Override
	public void stopPlayPage(int pageId) {
		
	}

	@Override
	public String getMediaPlayerPageId() {
		return null;
	}

	@Override
	public int getPreviouslySelectedIndexTab(){
		return previouslySelectedIndexTab;
	}

	@Override
	public void addToRefs(PageFragment pageFragment) {
		browser.addToRefs(pageFragment);
		
	}

	@Override
	public void removeFromRefs(PageFragment pageFragment) {
		browser.removeFromRefs(pageFragment);		
	}

	/**
	 * One dialog instance is kept and shown again on each call.
	 */
	@Override
	public void showDownloadErrorAlertDialog() {
		if (dialog == null) {
			dialog = new DownloadErrorAlertDialog();
		}
		dialog.show(getSupportFragmentManager(), "downlaod_error_dialog");
	}

	@Override
	public void showNoInternetAlertDialog() {
		if (noInternetDialog == null) {
			noInternetDialog = new NoInternetConnectionAlertDialog();
		}
		noInternetDialog.show(getSupportFragmentManager(), "no_internet_dialog");
		
	}

	/**
	 * Locks the screen to its current orientation; releaseUiToOrientation gives control back to
	 * the sensor.
	 */
	@Override
	public void blockUiFromOrinetation() {
		int orinetation = Helper.getCurrentOrinetation(this);
		setRequestedOrientation(orinetation);
	}

	@Override
	public void releaseUiToOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Reuses the state captured in onStop if there is one; otherwise it reads it now from the
	 * current fragment, casting to the two-page or single-page type by layout.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (saveState == null && browser != null) {
			PageFragment f = browser.getCurrentFragment();
			if (f != null) {			
				if (tabletLandscap) {
					saveState = ((HadithTwoPagesContentFragment)f).getNonRetainState();
				}
				else{
					saveState = ((HadithContentFragment)f).getNonRetainState();
				}
			}
		}
			return saveState;
	}
	
	/**
	 * One-shot handoff: the retained state is returned only for a page matching either article id
	 * (secondId is the other page in two-page mode, -1 if none) and is then cleared. For example,
	 * with a retained pageId of 12, a call with (11, 12) returns it and a second call returns
	 * null.
	 */
	@Override
	public NonRetainState getLastNonRetainState(int articleId, int secondId) {
		if (nonRetainState != null && (nonRetainState.pageId  == articleId || (secondId != -1 && nonRetainState.pageId == secondId))) {
			NonRetainState state = nonRetainState;
			nonRetainState = null;
			return state;
		}
		else{
			return null;
		}
	}

	@Override
	public void showNoSpaceNotification() {
		
	}
	
	/**
	 * Relaunches with the same intent so the same book opens under the new locale.
	 */
	private void restartActivity(){
		finish();
		startActivity(getIntent());
	}

	/**
	 * Only the "local" key matters, case-insensitively; the flag is acted on in the next onResume.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equalsIgnoreCase("local")) {
			languageChanged = true;
		}
		
	}


	/**
	 * Reports the position only while the player is playing; otherwise it returns 0.
	 */
	@Override
	public int getMediaPlayerCurrentPosition() {
		
		return player != null && player.getMediaPlayer() != null && player.isPlaying() ? player.getMediaPlayer().getCurrentPosition() : 0;
	}


	@Override
	public void onMediaPlayerStart(String fileName, String id) {
		int pageId = Helper.getPagesFromIdentify(id)[0];
		OnMohafezAudioListener listener = audioListners.get(pageId);
		if (listener != null) {
			listener.onMediaPlayerStart(fileName, id);
		}
	}

	@Override
	public void onMediaPlayerStopped(String fileName, String id) {
		
	}

	@Override
	public boolean isMediaPlayerResumed() {
		return false;
	}


	@Override
	public void refreshCachedFragments() {
		
	}


	@Override
	public int getRewayaId() {
		return 0;
	}


	/**
	 * After a cast connection, fragments are asked again for their contents so the receiver gets
	 * the pages already on screen.
	 */
	@Override
	protected void onPostConnectionSuccessful() {
		super.onPostConnectionSuccessful();
		notifyFragmentsToGetContents();
	}


	@Override
	public void viewInterpretationAlertDialog() {
				
	}


	@Override
	public int getInterpretationMode() {

		return 0;
	}


	@Override
	public void setInterpretationMode(int isInterpretation) {
		
	}

	@Override
	public void changeInterpretationButtonImage(boolean showComments) 
	{
		
	}
	
	/**
	 * In two-page mode only the current fragment is notified; in single-page mode the next
	 * fragment is notified too, and only when a current fragment exists.
	 */
	private void notifyFragmentsToGetContents(){
		if (tabletLandscap) {
			PageFragment current = browser.getCurrentFragment();
			if (current != null) {
				current.notifyLoaded();
			}
		}
		else{
			PageFragment current = browser.getCurrentFragment(); 
			PageFragment next = browser.getNextFragment();
			
			if (current != null) {
				current.notifyLoaded();
				if (next != null) {
					next.notifyLoaded();
				}
			}
		}
	}
	
	@Override
	public boolean hideChoicesList() {
		return false;
	}

	/**
	 * Turns page loads and scrolls into cast receiver messages. With arg1 == 0 the side comes from
	 * browser.getFragmentIndex; otherwise arg1 is the side, and the message is sent only if the
	 * current two-page fragment still shows the same left and right articles, so loads for a page
	 * already scrolled away are dropped.
	 */
	private class ChromeCastMessageSenderHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case LOADED_PAGE_CONTENT:
				HadithMessage data = (HadithMessage) msg.obj;
				if (msg.arg1 == 0)
				{
					int idx = browser.getFragmentIndex(data.pageId);
					if (idx == RIGHT_PAGE) 
					{
						String message = GoogleCastHelper.createMessageLoadHadithRight(data);
						sendMessageToReceiver(message);
					}
					else if (idx == LEFT_PAGE) 
					{
						
						String message = GoogleCastHelper.createMessageLoadHadithLeft(data);
						sendMessageToReceiver(message);
					}
				}
				
				else
				{
					HadithTwoPagesContentFragment hadith = (HadithTwoPagesContentFragment) view.getCurrentFragment();
					if(hadith.getLeftArticleId() == data.leftPageId && hadith.getRightArticleId() == data.rightPageId)
					{
						if (msg.arg1 == RIGHT_PAGE) 
						{
							String message = GoogleCastHelper.createMessageLoadHadithRight(data);
							sendMessageToReceiver(message);
						}
						else if (msg.arg1 == LEFT_PAGE) 
						{
							String message = GoogleCastHelper.createMessageLoadHadithLeft(data);
							sendMessageToReceiver(message);
						}
					}
				}
				
				// When the page should play, local audio is paused at its position and the same
				// file is loaded on the remote player from there. The identifier suffix is
				// sanadCue minus the position when playSanad is set, for example cue 5000 and
				// position 2000 give "id_3000", and 0 otherwise.
				if (data.play) 
				{
					if (player.getMediaPlayer() != null)
					{
						data.startMilliSecond = player.getMediaPlayer().getCurrentPosition();
						player.getMediaPlayer().pause();
    					if (data.playSanad)
    					{
    						GoogleCastHelper.loadPlayingAudio(mRemoteMediaPlayer, mApiClient, String.valueOf(data.id) + "_" + (data.sanadCue - data.startMilliSecond), data.path, HadithContentActivity.this, data.startMilliSecond);
    					}
    					else
    					{
    						GoogleCastHelper.loadPlayingAudio(mRemoteMediaPlayer, mApiClient, String.valueOf(data.id) + "_" + 0 , data.path, HadithContentActivity.this, data.startMilliSecond);
    					}
					}
				}
				break;
			// arg1 and the float in obj are packed into a scroll message for the receiver.
			case SCROLL_HADITH_VERTICALLY:
				String jsonMessage = GoogleCastHelper.createMessageScrollHadith(msg.arg1, (Float) msg.obj);
				sendMessageToReceiver(jsonMessage);
				break;

			default:

				break;

			}

			return false;
		}
	}


	@Override
	public boolean isPlayingTrack() {
		return player != null && player.isPlayingTrack();
	}


	/**
	 * Acts only while a player exists and a fragment is playing, asking the current fragment to
	 * switch its play state off.
	 */
	@Override
	protected void stopPlayingFragment() {
		if (player != null && fragmentPlaying) {
			PageFragment current = browser.getCurrentFragment();
			if (current != null) {
				current.handelPlayReader(false);
			}
			
		}
		
	}


	@Override
	public void seekPlayerTo(int i) {
		player.seek(i);
		
	}


	@Override
	public void setFragmentPlaying(boolean b) {
		fragmentPlaying  = b;
		
	}


	@Override
	public boolean getFragmentPlaying() {
		return fragmentPlaying;
	}


	@Override
	public String getCurrentlyPlayingIdentifier() {
		return player != null ? player.getCurrentlyPlayingIdentifier() : null;
	}


	@Override
	public String getCurrentlyPlayingBackIdentifier() {
		return null;
	}


	@Override
	public void startContinuousPlayBack(int type, int quranID) {
		
	}

	@Override
	public void stopContinuousPlayBack() {
		
	}

	@Override
	public void endAudio() {
		player.endAudio();
	}


	@Override
	public boolean isPlayingBack() {
		
		return false;
	}


	/**
	 * Passes the flag straight to the scroll view to allow or block swiping between pages.
	 */
	@Override
	public void setSwipeable(boolean lock) {
		view.setSwipeable(lock);
		
	}


	@Override
	public void onPreSearch(SearchBar searchBar) {
		clearSearchOnCachedFragments();
	}

	/**
	 * The view caches the current, previous and next fragments; highlights are cleared on each one
	 * that exists.
	 */
	private void clearSearchOnCachedFragments() {
		PageFragment cachedFragments [] = new PageFragment[] {
				(PageFragment)view.getCurrentFragment(),
				(PageFragment)view.getPreviousFragment(),
				(PageFragment)view.getNextFragment()};

		for (int i=0;i<cachedFragments.length;i++) {
			PageFragment fragment = cachedFragments[i];
			if (fragment != null) {
				fragment.clearSearchSelection();
			}
		}
	}

	/**
	 * Matches are indexed by item id, so of two matches for one item the later one is kept, and
	 * the first match is opened. An empty result leaves the earlier matches in place.
	 */
	@Override
	public void onPostSearch(SearchBar searchBar, List<SearchResult> matches) {
		if (matches.size() > 0) {
			searchMatches.clear();
			for (int i=0;i<matches.size();i++) {
				SearchResult match = matches.get(i);
				searchMatches.put( match.getItemId() , match);
			}
			int currentMatchedHadith = matches.get(0).getItemId();
			setHadithPageSelection(currentMatchedHadith);
		}
	}

	/**
	 * currentMatchHadith is set before navigating so the fragments that render afterwards see the
	 * right current match through isSearchResult.
	 */
	private void setHadithPageSelection(int currentMatchedHadith) {
		currentMatchHadith = currentMatchedHadith;
		browser.setCurrentItem(currentMatchedHadith, -1, 
				false, false);
	}

	@Override
	public void onNextMatchClick(SearchBar searchBar, SearchResult oldMatch,
			SearchResult newMatch) {
		int currentMatchedHadith = newMatch.getItemId();
		setHadithPageSelection(currentMatchedHadith);
	}

	@Override
	public void onPreviousMatchClick(SearchBar searchBar,
			SearchResult oldMatch, SearchResult newMatch) {
		int currentMatchedHadith = newMatch.getItemId();
		setHadithPageSelection(currentMatchedHadith);
	}

	@Override
	public void onClearSearch(SearchBar searchBar, SearchResult oldMatch) {
		clearSearchOnCachedFragments();
		searchMatches.clear();
		currentMatchHadith = 0;
	}
	
	/**
	 * Marks matches other than the current one. For example, with matches 5 and 9 and current 5,
	 * isSearchMatch(9) is true, isSearchMatch(5) is false and isSearchResult(5) is true.
	 */
	public boolean isSearchMatch(int hadithId) {
		return (currentMatchHadith != hadithId && searchMatches.get(hadithId) != null);
	}
	
	public boolean isSearchResult(int hadithId) {
		return (currentMatchHadith == hadithId);
	}

	@Override
	public void onMatchClick(SearchBar searchBar, SearchResult oldMatch,
			SearchResult newMatch) {
		int currentMatchedHadith = newMatch.getItemId();
		setHadithPageSelection(currentMatchedHadith);
	}


	/**
	 * In two-page mode the new bookmark points at the right-hand page.
	 */
	private void addNewBookmarkByClick() {
		int itemId ;
		boolean isHierarchy;
		
		if (tabletLandscap) {
			HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) browser.getCurrentFragment();
			itemId = f.getRightItemId();
			isHierarchy = !f.isRightHadith();
		}
		else{
			HadithContentFragment f = (HadithContentFragment) browser.getCurrentFragment();
			itemId = f.getItemId();
			isHierarchy = !f.isHadith();
		}
		Intent intent = new Intent(this, AddBookmarkActivity.class);
		intent.putExtra("type_extra", "Hadith");
		intent.putExtra("book_id_extra", mainBookId);
		intent.putExtra("article_id_extra", itemId);
		intent.putExtra("is_hierarchy_extra", isHierarchy);
		startActivityForResult(intent, HADITH_ADD_FIRST_BOOKMARK_CODE);
		
	}
	
	/**
	 * Returns {hierarchy flag, item id}, and {0, 0} when there is no current fragment.
	 */
	private int[] getCurrentItemStateANDId() {
		int itemId = 0;
		boolean isHierarchy = false;
		if (tabletLandscap) {
			HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) browser.getCurrentFragment();
			if (f != null) {
				itemId = f.getRightItemId();
				isHierarchy = !f.isRightHadith();
			}
			
		}
		else{
			HadithContentFragment f = (HadithContentFragment) browser.getCurrentFragment();
			if (f != null) {
				itemId = f.getItemId();
				isHierarchy = !f.isHadith();
			}
			
		}
		return new int[]{isHierarchy ? 1 : 0, itemId};
	}
	
	
	
	

	
	
	/**
	 * Handles a bookmark drop. In two-page mode x past half the screen width picks the right page,
	 * for example x = 700 on a 1280 px screen. An item id of -1 is ignored.
	 */
	class HadithDropListener implements onDropListener{

		@Override
		public void onDrop(float x, float y) {
			int itemId = 0;
			boolean isHierarchy = false;
			if (tabletLandscap) {
				HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) browser.getCurrentFragment();
				int screenWidth = Helper.getScreenDimensions(HadithContentActivity.this)[0];
				if (x > screenWidth/2) {
					itemId = f.getRightItemId();
					isHierarchy = !f.isRightHadith();
				}
				else{
					itemId = f.getLeftItemId();
					isHierarchy = !f.isLeftHadith();
				}
				
			}
			else{

				HadithContentFragment f = (HadithContentFragment) browser.getCurrentFragment();
				itemId = f.getItemId();
				isHierarchy = !f.isHadith();
			}

			if (itemId != -1) {
				// With no bookmark yet, the drop opens the add-bookmark screen; otherwise the
				// existing record is moved only when its target differs, and the confirmation
				// toast shows either way.
				if (lastAccessedBookmark == null) {
					Intent intent = new Intent(HadithContentActivity.this, AddBookmarkActivity.class);
					intent.putExtra("type_extra", "Hadith");
					intent.putExtra("book_id_extra", mainBookId);
					intent.putExtra("article_id_extra", itemId);
					intent.putExtra("is_hierarchy_extra", isHierarchy);
					startActivityForResult(intent, HADITH_ADD_FIRST_BOOKMARK_CODE);
					
					
				}
				else{
					if (lastAccessedBookmark.getArticleId() != itemId || lastAccessedBookmark.isHadithHierarchy() != isHierarchy) {
						int recordId = lastAccessedBookmark.getId();
						db.editBookmarkRecord(recordId, -1, itemId, -1, isHierarchy , -1);
						// The bookmark is reloaded so later comparisons use the stored values.
						lastAccessedBookmark = db.getBookmarkById(recordId);

					}
					Toast.makeText(context, getString(R.string.bookmark_allocated), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
	}
	
	/**
	 * Draws the page border in the current bookmark colour; in two-page mode the x position is
	 * passed so the fragment can pick the side.
	 */
	public void highlightPageDuringDrag(float x){
		if (tabletLandscap) {
			HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) browser.getCurrentFragment();
			f.highlightPageWithBorder(x, false, currentBookmarkColor);
			
		}
		else{
			
			HadithContentFragment f = (HadithContentFragment) browser.getCurrentFragment();
			f.highlightPageWithBorder(currentBookmarkColor);
		}
	}
	
	public void unSelectAtDragEnd(){
		PageFragment f = browser.getCurrentFragment();
		if (f != null) {
			f.unhighlightPageBorder();
		}
		
	}
	
	
	public void unhighlightPage(){
		PageFragment f = browser.getCurrentFragment();
		f.unhighlightPageBorder();
		
	}
	
	/**
	 * Colours each shown page by the last bookmark returned for it. In two-page mode the left and
	 * right pages are queried separately and a page without bookmarks gets colour 0 and a false
	 * flag; in single-page mode the page is highlighted only when it has any.
	 */
	private void showBookmarksIfAny(PageFragment f){
		if (f == null) {
			return;
		}
		if (tabletLandscap) {
			boolean hasLeftBookmarks = false, hasRightBookmarks = false;
			ArrayList<Bookmark> bList;
			
			bList = new ArrayList<Bookmark>();
			bList = (ArrayList<Bookmark>) db.getBookmarksInPage("Hadith", mainBookId, -1, -1, ((HadithTwoPagesContentFragment)f).getLeftItemId(), !((HadithTwoPagesContentFragment) f).isLeftHadith());
			int leftHighlightingColor = 0, rightHighlightingColor = 0;
			int size = bList.size();
			if (size > 0) {
				hasLeftBookmarks = true;
				leftHighlightingColor = bList.get(size-1).getBookmarkColor();
			}
			bList = new ArrayList<Bookmark>();
			bList = (ArrayList<Bookmark>) db.getBookmarksInPage("Hadith", mainBookId, -1, -1, ((HadithTwoPagesContentFragment)f).getRightItemId(), !((HadithTwoPagesContentFragment) f).isRightHadith());
			size = bList.size();
			if (size > 0) {
				hasRightBookmarks = true;
				rightHighlightingColor = bList.get(size-1).getBookmarkColor();
			}
			((HadithTwoPagesContentFragment)f).highlightBookmarksDuringNavigation(hasLeftBookmarks, hasRightBookmarks, leftHighlightingColor, rightHighlightingColor);

		}
		else{
			ArrayList<Bookmark> bList = new ArrayList<Bookmark>();
			int size;
			bList = (ArrayList<Bookmark>) db.getBookmarksInPage("Hadith", mainBookId, -1, -1, ((HadithContentFragment)f).getItemId(), !((HadithContentFragment) f).isHadith());
			size = bList.size();
			if (size > 0) {
				((HadithContentFragment)f).highlightBookmarksDuringNavigation(bList.get(size-1).getBookmarkColor());

			}
		}
	}

	@Override
	public void addTrack(Track track) {
		if (player != null) {
			player.addTrack(track);
		}
		
	}

	@Override
	public InterpretationSource getInterpretationSource() {
		// Not applicable to hadith content frame.
		return null;
	}

    /**
     * Logs a VIEW_ITEM event under the English title whatever the UI language.
     */
    @Override
    protected void trackAppUsage() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Book");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, bookEnglishTitle);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Hadith");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    @Override
    protected void disableCastingIfNeccassry() {
    }
}
