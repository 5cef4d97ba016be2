/*
 * Hosts the reader for one mutoon book. Articles are loaded from the database on a background task
 * and laid out in a right-to-left pager, with one article per page, or two when the two-page
 * resource flag is set. Pager positions and page ids run in opposite directions, so most
 * navigation converts between them, and open fragments are looked up by page id in a map the
 * adapter keeps. The activity also brokers audio for its page fragments: it routes each player
 * callback to the listener registered for the page named in the identifier, and forwards loaded
 * pages and playback to a cast receiver. It manages the draggable last-accessed bookmark and
 * search match highlighting, and it hands per-page state across configuration changes through
 * onStop and the retained-instance callback.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.databse.MutoonSearchDataSource;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;
import net.lanvivex.android.mohafez.lite.helpers.BookmarkTouchListener;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.DownloadMutoonAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DragController;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.MutoonMessage;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.Track;
import net.lanvivex.android.mohafez.lite.helpers.onDropListener;
import net.lanvivex.android.mohafez.lite.shapes.ImageViewWithRotatedTxt;
import net.lanvivex.android.mohafez.lite.shapes.NonSwipeableViewPager;
import net.lanvivex.android.mohafez.lite.views.SearchBar;

import org.json.JSONArray;

/**
 * Acts as the one callback target for its page fragments, the audio player, download tasks, the
 * search bar and preference changes, so fragments reach the player, the database and navigation
 * through this activity.
 */
public class MutoonContentActivity extends Activity implements PageFragment.OnActivityInteraction,
		MohafezMediaPlayer.OnMohafezAudioListener, OnDownloadInteractionInterface,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private final String TAG = MutoonContentActivity.class.getSimpleName();
	private DataBaseAccess db;
	/**
	 * Id of the book shown. It is read from the intent with a default of 1 and is the key for the
	 * saved article, bookmark lookups and the search data source.
	 */
	private int mainBookId;
	private String mainBookName;
	private String mainBookTitleAr;
	private String mainBookTitleLocalized;
	/**
	 * Intent extra keys a caller uses to pass the book id, name and Arabic title; the English
	 * title key below is private and is only read here.
	 */
	public static final String MAIN_BOOK_ID_EXTRA = "main_book_id_extra";
	public static final String MAIN_BOOK_NAME_EXTRA = "main_book_name_extra";
	public static final String MAIN_BOOK_TITLE_EXTRA = "main_book_title_extra";
	private static final String MAIN_BOOK_TITLE_EXTRA_EN = "main_book_title_extra_en";
	private String bookEnglishTitle;
	/*
	 * handler message codes and activity request codes
	 */
	public final static int SCROLL_MUTOON_VERTICALLY = 9;
	/**
	 * Message codes for the cast handler: SCROLL_MUTOON_VERTICALLY carries a scroll position,
	 * LOADED_PAGE_CONTENT a page whose content has finished loading.
	 */
	public final static int LOADED_PAGE_CONTENT = 8;
	/**
	 * Request codes that onActivityResult switches on to decide how to handle a returned result.
	 */
	private final static int SETTING_REQUEST_CODE = 1;
	private final static int MUTOON_ADD_FIRST_BOOKMARK_CODE = 250;
	private final int INDEX_ACTIVITY_CODE = 564;
	private final int MUTOON_BOOKMARK_ACTIVITY_CODE = 664;

	/**
	 * Repeat counts for single tracks and for bulk runs. They are read from preferences with a
	 * default of 1 and pushed to the player when it is created and again after settings return.
	 */
	private int repeateCount;
	private int bulkRepeateCount;
	private Context context;
	/**
	 * Runs the delayed hide of the right toolbar's inner layout; the same runnable is reused so a
	 * pending hide can be cancelled before a new one is posted.
	 */
	private Handler timeHandler;
	private Runnable animationRunnable;

	/**
	 * Delay in milliseconds before the toolbar's inner layout is set to GONE, leaving time for the
	 * slide-out animation to play.
	 */
	private static final long RIGHT_BAR_ANIMATION_TIME = 700;

	/**
	 * True when the next toggle click should open the right toolbar, false when it should close
	 * it.
	 */
	private boolean shouldShowRightToolbar;
	private View childToolbarLayout;

	/**
	 * Locale captured at creation; compared with the stored locale after settings return to decide
	 * whether to restart.
	 */
	private String language;

	private Logger logger;

	/**
	 * Static constants for different page modes.
	 * 
	 */
	public static final int ONE_PAGE = 0, RIGHT_PAGE = 1, LEFT_PAGE = 2;
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private NonSwipeableViewPager pager;
	/**
	 * Adapter that builds a fragment per page id and keeps the id-to-fragment map used throughout
	 * this class.
	 */
	private MyPagerAdapter pagerAdapetr;

	/**
	 * Articles of the book in database order; null until the load task finishes, which keeps the
	 * page count, and so the pager, at 0.
	 */
	private List<MutoonArticle> articles;
	/**
	 * Id of the article to open at start, or -1 when nothing was saved; the load task then falls
	 * back to list position 0.
	 */
	private int articleId;
	private final int BOOKMARK_CLICK_DISTANCE = 7;
	private DragController dragController;
	/**
	 * Selects the two-articles-per-page layout; every page-count, page-number and position formula
	 * below branches on it.
	 */
	private boolean tabletLandscap = false;
	/**
	 * Whether a page fragment is reading aloud; pause and stop send the cast finish message only
	 * while it is set.
	 */
	private boolean fragmentPlaying = false;
	/**
	 * Colour used to highlight drag targets, kept equal to the colour of the bookmark on screen.
	 */
	private int currentBookmarkColor;
	private Bookmark lastAccessedBookmark;
	/**
	 * Tab last open in the index screen, sent back to it so it reopens on the same tab.
	 */
	private int previouslySelectedIndexTab;
	private ImageViewWithRotatedTxt lastAccessesedBookmarkImage;

	/**
	 * Search matches grouped by article id. It is empty when no search is active, and the page
	 * listener checks that before reapplying matches.
	 */
	private SparseArray<ArrayList<SearchResult>> searchMatches;
	/**
	 * Receives download results for queued tasks; it is unregistered from the download manager in
	 * onStop.
	 */
	private Handler finishHandler;
	private DownloadErrorAlertDialog dialog;
	private NoInternetConnectionAlertDialog noInternetDialog;
	/**
	 * Kept after execution because the adapter reads its articlePositionOnList to flag the
	 * initially opened page for bookmark display.
	 */
	private LoadDataAsyncTask loadDataAsyncTask;
	/**
	 * Verse id of the current search match, passed to fragments along with all matched verses of
	 * an article.
	 */
	private int currentMatchVerse;
	/**
	 * Created with the activity and reused for every bind in onResume and unbind in onPause.
	 */
	private MohafezPlayerServiceConnection serviceConnection = new MohafezPlayerServiceConnection();

	/**
	 * Stores the bound playback service so playTracks can stop its reading before the fragment
	 * player starts.
	 */
	class MohafezPlayerServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the player service's binder, which matches the service bound
			// in onResume.
			playBackService = ((MohafezMediaPlayerService.MohafezMediaPlayerServiceBinder) service).getService();

		}

		/**
		 * playBackService keeps its last reference after a disconnect; nothing is cleared here.
		 */
		@Override
		// called when system kills the service
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	/**
	 * Above API 25 the base context is replaced by the one Helper.loadLocale returns, so resources
	 * resolve in the chosen language from the first lookup.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// newer platforms need the locale applied to the base context
		if (Build.VERSION.SDK_INT > 25) {
			super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chromeCastMessageSenderHandler = new Handler(new ChromeCastMessageSenderHandler());
		// The locale is also applied to the application context before the layout is inflated.
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.mutoon_content_activity);
		logger = Logger.getInstance();
		db = getDataBaseAccess();
		shouldShowRightToolbar = true;
		context = getApplicationContext();
		timeHandler = new Handler();
		animationRunnable = new HandelOnAnimationTimePass();

		// Non-null only when a previous instance returned state from
		// onRetainCustomNonConfigurationInstance; it restores the tab, article and page and is
		// later handed to one fragment.
		nonRetainState = (NonRetainState) getLastCustomNonConfigurationInstance();

		if (fragmentsRef == null)
			fragmentsRef = new SparseArray<PageFragment>();

		// read the book info from the launching intent
		mainBookId = getIntent().getIntExtra(MAIN_BOOK_ID_EXTRA, 1);
		mainBookName = getIntent().getStringExtra(MAIN_BOOK_NAME_EXTRA);
		mainBookTitleAr = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA);
		// Non-Arabic locales show the English title extra; the Arabic title is still kept
		// separately and passed to the fragments.
		if (Helper.isNotArabic(getApplicationContext())) {
			mainBookTitleLocalized = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA_EN);
		} else {
			mainBookTitleLocalized = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA);
		}
		bookEnglishTitle = getIntent().getStringExtra(MAIN_BOOK_TITLE_EXTRA_EN);
		// The resource string equals "1" only in configurations meant to show two pages side by
		// side.
		if (getString(R.string.tablet_landscap).equals("1")) {
			tabletLandscap = true;
		} else {
			tabletLandscap = false;
		}
		repeateCount = PreferenceManager.restoreReapeateCount(getApplicationContext(), 1);
		bulkRepeateCount = PreferenceManager.restoreBulkReapeateCount(getApplicationContext(), 1);
		language = PreferenceManager.restoreLocale(this, "ar");
		audioListners = new SparseArray<MohafezMediaPlayer.OnMohafezAudioListener>();
		finishHandler = new Handler(new onDownloadFinishHandler());

		// The stored value is an article id (onStop saves one), which the load task looks up in
		// the article list.
		articleId = PreferenceManager.RestoreMutoonBookPageId(getApplicationContext(), mainBookId, -1);

		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// The adapter is attached before any articles exist; its count stays 0 until onPostExecute
		// notifies it.
		pagerAdapetr = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapetr);

		// Retained state from a configuration change overrides the saved article and tab, and
		// selects the page it recorded.
		if (nonRetainState != null) {
			previouslySelectedIndexTab = nonRetainState.indexSelectedTab;
			articleId = nonRetainState.articleId;
			setPageSelectin(nonRetainState.pageId);
			currentlySelectedPageId = nonRetainState.pageId;
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentlySelectedPageId = getPageIdForPosition(position);
				if (searchMatches.size() != 0) {
					setMatchesAtCurrentFragment();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When scrolling settles, the current page shows its media bar and bookmark image
				// again, the cast receiver gets the new page content, and bookmarks on the page
				// are highlighted.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int pos = pager.getCurrentItem();
					PageFragment f = getPageFragment(getPageIdForPosition(pos));
					if (f != null) {
						f.showMediaBar();
					}

					lastAccessesedBookmarkImage.setVisibility(View.VISIBLE);
					notifyFragmentsToGetContents();
					showBookmarksIfAny(f);
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					lastAccessesedBookmarkImage.setVisibility(View.GONE);
					int pos = pager.getCurrentItem();
					PageFragment f = getPageFragment(getPageIdForPosition(pos));
					PageFragment loadedWithf = null;
					PageFragment loadedWithf2 = null;
					// In one-page mode the pages one id on either side may also be instantiated,
					// so their fixed media bars are hidden too; in two-page mode only the current
					// fragment is touched.
					if (Helper.isInPortrait(getApplicationContext())) {
						loadedWithf = getPageFragment(getPageIdForPosition(pos + 1));
						loadedWithf2 = getPageFragment(getPageIdForPosition(pos - 1));
					}

					if (f != null) {
						// hide the media bars of the current and neighbouring pages while dragging
						f.hideAnimatedMediaBar();
						f.hideFixedMediaBar();
						if (loadedWithf != null) {
							loadedWithf.hideFixedMediaBar();
						}
						if (loadedWithf2 != null) {
							loadedWithf2.hideFixedMediaBar();
						}
					}

				}

			}
		});
		dragController = new DragController(this);
		dragController.setOnDropListener(new MutoonDropListener());
		lastAccessesedBookmarkImage = (ImageViewWithRotatedTxt) findViewById(R.id.last_accessed_bookmark);
		// In two-page mode the bookmark is centred: for a 1280 px screen and an 80 px bookmark,
		// leftMargin is 640 - 40 = 600. Otherwise it sits on the right edge.
		int screenWidth = Helper.getScreenDimensions(this)[0];
		int imageViewWidth = getResources().getDimensionPixelSize(R.dimen.bookmark_width);
		int imageViewHeight = getResources().getDimensionPixelSize(R.dimen.bookmark_height);
		if (tabletLandscap) {
			((RelativeLayout.LayoutParams) lastAccessesedBookmarkImage.getLayoutParams()).leftMargin = (screenWidth / 2)
					- (imageViewWidth / 2);
		} else {
			((RelativeLayout.LayoutParams) lastAccessesedBookmarkImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		// also for dragging the bookmark
		int[] initialLoc = new int[2];
		// The bookmark's on-screen position is given to the drag controller as the start point for
		// drags.
		lastAccessesedBookmarkImage.getLocationOnScreen(initialLoc);
		dragController.setInitialLoc(initialLoc);
		lastAccessesedBookmarkImage.setOnTouchListener(new BookmarkTouchListener(this, dragController, tabletLandscap, screenWidth,
				imageViewWidth, imageViewHeight, "Mutoon"));

		// Articles load asynchronously; the pager fills and jumps to the saved article in
		// onPostExecute.
		loadData();
		chromeCastMessageSenderHandler = new Handler(new ChromeCastMessageSenderHandler());

		searchMatches = new SparseArray<ArrayList<SearchResult>>();
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setSearchBarActionListener(this);
		searchBar.setSearchDataSource(new MutoonSearchDataSource(mainBookId));
		// Queries shorter than four characters are not searched.
		searchBar.setMinimumSearchQueryLength(4);

		trackAppUsage();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A locale change reported while the activity was away restarts it with the same intent.
		if (languageChanged) {
			restartActivity();
			languageChanged = false;
		}
		// Bound on every resume and unbound in onPause, so the service reference is only refreshed
		// while the activity is in the foreground.
		bindService(new Intent(getApplicationContext(), MohafezMediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		// The bookmark shown is resolved in order: the stored id, then the book's latest bookmark
		// (whose id is stored), then an empty default.
		int lastAccessedBookmarkId = PreferenceManager.restoreMutoonLastAccessedBookmarkId(this, mainBookId, -1);
		lastAccessedBookmark = db.getBookmarkById(lastAccessedBookmarkId);
		if (lastAccessedBookmark != null) {
			lastAccessesedBookmarkImage.setText(lastAccessedBookmark.getTitle());
			lastAccessesedBookmarkImage.setBookmarkColor(lastAccessedBookmark.getBookmarkColor());
			currentBookmarkColor = lastAccessedBookmark.getBookmarkColor();
		} else {
			lastAccessedBookmark = db.getLatestBookmark("Mutoon", mainBookId, -1);
			if (lastAccessedBookmark != null) {
				lastAccessesedBookmarkImage.setText(lastAccessedBookmark.getTitle());
				lastAccessesedBookmarkImage.setBookmarkColor(lastAccessedBookmark.getBookmarkColor());
				currentBookmarkColor = lastAccessedBookmark.getBookmarkColor();
				PreferenceManager.saveMutoonLastAccessedBookmarkId(this, mainBookId, lastAccessedBookmark.getId());
			} else {
				// default bookmark color
				lastAccessesedBookmarkImage.setText("");
				// With no bookmark at all, the text is cleared and -1 is stored, so the next
				// resume tries the latest bookmark again.
				lastAccessesedBookmarkImage.setBookmarkColor(-6850774);
				currentBookmarkColor = -6850774;
				PreferenceManager.saveMutoonLastAccessedBookmarkId(this, mainBookId, -1);
			}
		}

		// Bookmarks on the visible page are re-highlighted on each resume.
		int pos = pager.getCurrentItem();
		PageFragment f = getPageFragment(getPageIdForPosition(pos));
		showBookmarksIfAny(f);
	}

	@Override
	protected void onPause() {
		// Wrapped because unbindService throws when the connection is not currently bound.
		try {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	private void loadData() {
		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// pageId first holds the pager position; it is later reused for the article id that gets
		// saved.
		int pageId = pager.getCurrentItem();

		PageFragment f = pagerAdapetr.getFragment(getPageIdForPosition(pageId));

		if (f != null) {
			// Captured before clearReader so the retain callback can pass the current fragment's
			// state to the next instance.
			saveState = ((MutoonBasePageFragment) f).getNonRetainState();
		}
		clearReader();
		if (f != null) {
			// The value saved is an article id: the selected article of a two-page fragment, or
			// the single article otherwise. onCreate reads it back as articleId.
			if (tabletLandscap) {
				pageId = ((MutoonTwoPagesFragment) f).getSelectedArticleId();
			} else {
				pageId = ((MutoonPageFragment) f).getArticleId();
			}
			PreferenceManager.saveMutoonBookPageId(getApplicationContext(), pageId, mainBookId);
			DataBaseAccess db = getDataBaseAccess();
			db.editDefaultBookmark("Mutoon", mainBookId, -1, pageId, -1, false);
		}

		// unregister handlers
		DownloadFileManeger.unregisterHandlerIfThis(finishHandler);
		if (dialog != null)
			dialog.dismissAllowingStateLoss();
		if (noInternetDialog != null)
			noInternetDialog.dismissAllowingStateLoss();

	}

	/**
	 * Takes a page id, not a pager position, converts it and smooth-scrolls there.
	 */
	private void setPageSelectin(int page) {
		int toSet = getPositionForPageId(page);
		pager.setCurrentItem(toSet, true);
	}

	/**
	 * Positions run opposite to page ids: with 10 pages, position 0 is page id 9 and position 9 is
	 * page id 0. The same formula works both ways.
	 */
	private int getPageIdForPosition(int position) {
		return getPagesCount() - position - 1;
	}

	private int getPositionForPageId(int pageId) {
		return getPagesCount() - pageId - 1;
	}

	/**
	 * In two-page mode articles are paired, rounding up, so 5 articles give (5 + 1) / 2 = 3 pages;
	 * before loading, it is 0.
	 */
	private int getPagesCount() {
		return articles != null ? (tabletLandscap ? ((articles.size() + 1) / 2) : articles.size()) : 0;
	}

	/**
	 * Returns null for any page the adapter has not instantiated or has already destroyed.
	 */
	private PageFragment getPageFragment(int page) {
		return pagerAdapetr.getFragment(page);
	}

	/**
	 * Stops casting if active and releases the player.
	 */
	private void clearReader() {
		if (player != null) {
			// When casting, the superclass reader is stopped before the local player is released.
			// registerAudioListener recreates the player lazily afterwards.
			if(PreferenceManager.restoreCastingState(context)){
				super.stopReader();
			}
			player.release();
			player = null;
		}
		fragmentPlaying = false;
	}

	@Override
	public void onFinishMohafezRecordsListner(String pageIdentifier) {
		fragmentPlaying = false;
		int[] res = Helper.getPagesFromIdentify(pageIdentifier);
		int pageId = res[0];
		MohafezMediaPlayer.OnMohafezAudioListener listner = audioListners.get(pageId);
		if (listner != null)
			listner.onFinishMohafezRecordsListner(pageIdentifier);
	}

	@Override
	public void onStartPlayRecord(String identifier, String pageIdentifier,
			boolean isTrackDownloaded) {
		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		MohafezMediaPlayer.OnMohafezAudioListener listner = audioListners.get(pageId);
		if (listner != null)
			listner.onStartPlayRecord(identifier, pageIdentifier, isTrackDownloaded);
	}

	@Override
	public void onFinishPlyingRecord(String identifier, String pageIdentifier) {
		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		MohafezMediaPlayer.OnMohafezAudioListener listner = audioListners.get(pageId);
		if (listner != null)
			listner.onFinishPlyingRecord(identifier, pageIdentifier);
	}

	@Override
	public void onError(String identifier, String pageIdentifier) {
		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		MohafezMediaPlayer.OnMohafezAudioListener listner = audioListners.get(pageId);
		if (listner != null)
			listner.onError(identifier, pageIdentifier);
	}

	@Override
	public void registerAudioListener(MohafezMediaPlayer.OnMohafezAudioListener listner, int pageId) {
		audioListners.put(pageId, listner);
		if (player == null) {
			player = new MohafezMediaPlayer(this, mRemoteMediaPlayer);

			player.setOnFinishMohafezRecordsListner(this);
			player.changeNumberOfRepeats(repeateCount);
			player.changeNumberOfBulkRepeats(bulkRepeateCount);
		}
	}

	@Override
	public void unregisterAudioLisetner(int pageId) {
		audioListners.remove(pageId);
	}

	@Override
	public void addTrack(String identifier, String path, boolean isReadyToPlay, String pageId) {
		if (player != null) {
			player.addTrack(identifier, path, isReadyToPlay, pageId);
		}
	}

	@Override
	public boolean playTracks(boolean isPlayingUser) {
		if (playBackService != null) {
			playBackService.stopReaderPlay();
		}
		blockUiFromOrinetation();
		keepScreenONDuringPlaying();

		if (player != null) {
			return player.playTracks(isPlayingUser);
		} else {
			return true;
		}
	}

	@Override
	public void pauseReader() {
		// chromecast
		if(PreferenceManager.restoreCastingState(context)){
			super.stopReader();
			if (fragmentPlaying)
				sendMessageToReceiver(GoogleCastHelper.createJSONFinishPlayMutoonMessage());
		}
		releaseUiToOrientation();
		fragmentPlaying = false;
		if (player != null) {
			player.pause();
		}
		allowScreenLock();
	}

	@Override
	public void stopReader() {
		// chromecast
		if(PreferenceManager.restoreCastingState(context)){
			super.stopReader();
			if(fragmentPlaying)
				sendMessageToReceiver(GoogleCastHelper.createJSONFinishPlayMutoonMessage());
		}
		releaseUiToOrientation();
		fragmentPlaying = false;
		if (player != null) {
			player.stop();
		}
		allowScreenLock();
	}

	@Override
	public void setReadyTrack(String identifier, boolean isReadyToPlay) {
		if (player != null)
			player.setReadyTrack(identifier, isReadyToPlay);
	}

	@Override
	public void clearTracks() {
		if (player != null)
			player.clearTracks();
	}

	@Override
	public void onActionBarBtnClick(int resId) {
		switch (resId) {
			case R.id.download_btn:
				startDownloadActivity();
				break;
			case R.id.progress_btn:
				startProgressActivity();
				break;
			case R.id.index_btn:
				startIndexActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * Books with a positive hierarchy id from Helper.isSpecialMutoonBook open the articles index
	 * with that id; others open the generic book index. The visible page number and last tab let
	 * the index open at the reader's place.
	 */
	private void startIndexActivity() {
		Intent intent;
		int hierrachyId = Helper.isSpecialMutoonBook(mainBookId, getDataBaseAccess());
		if (hierrachyId > 0) {
			intent = new Intent(this, MutoonArticlesIndexActivity.class);
			intent.putExtra("hierarchries_id_extra", hierrachyId);
		} else {
			intent = new Intent(this, BookIndexActivity.class);
		}
		intent.putExtra("book_id_extra", mainBookId);
		intent.putExtra("header_name_extra", mainBookTitleLocalized);
		intent.putExtra("is_hadith_type_extra", false);
		intent.putExtra("activity_type_extra", "Mutoon");
		intent.putExtra("page_num_extra", getUserVisiblePageId());
		intent.putExtra("visible_tab_extra", previouslySelectedIndexTab);
		startActivityForResult(intent, INDEX_ACTIVITY_CODE);
	}

	/**
	 * Chooses the progress screen with the same hierarchy test as the index; no result is
	 * expected.
	 */
	private void startProgressActivity() {
		Intent intent;
		int hierrachyId = Helper.isSpecialMutoonBook(mainBookId, getDataBaseAccess());
		if (hierrachyId > 0) {
			intent = new Intent(this, MutoonArticlesProgressActivity.class);
			intent.putExtra("hierarchries_id_extra", hierrachyId);
		} else {
			intent = new Intent(this, HierarchyProgressActivity.class);
		}
		intent.putExtra("is_hadith_type_extra", false);
		intent.putExtra("book_id_extra", mainBookId);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Repeat counts apply to a live player at once, while a language change restarts the
			// activity.
			case SETTING_REQUEST_CODE:
				repeateCount = PreferenceManager.restoreReapeateCount(this, 1);
				bulkRepeateCount = PreferenceManager.restoreBulkReapeateCount(this, 1);
				String newLanguage = PreferenceManager.restoreLocale(getApplicationContext(), "ar");
				// A changed language restarts the activity here, and the flag is cleared so
				// onResume does not restart it again.
				if (!language.equals(newLanguage))
					languageChanged = true;
				if (player != null) {
					player.changeNumberOfRepeats(repeateCount);
					player.changeNumberOfBulkRepeats(bulkRepeateCount);
				}

				if (languageChanged) {
					languageChanged = false;
					restartActivity();
				}

				break;
			case MUTOON_ADD_FIRST_BOOKMARK_CODE:
				// The returned id is stored only when no bookmark existed yet; onResume then loads
				// it by id and shows it.
				if (resultCode == RESULT_OK) {
					if (lastAccessedBookmark == null) {
						int bookmarkId = data.getIntExtra("bookmark_id_extra", -1);
						PreferenceManager.saveMutoonLastAccessedBookmarkId(this, mainBookId, bookmarkId);
					}
				}
				break;
			case INDEX_ACTIVITY_CODE:
				if (resultCode == RESULT_OK) {
					if (data.hasExtra("visible_tab_extra")) {
						previouslySelectedIndexTab = data.getIntExtra("visible_tab_extra", 0);
					}
					if (data.hasExtra("bookmark_note_result_extra")) {
						// Page numbers are one-based and counted in single pages, so in two-page
						// mode the count is doubled before subtracting. Defaults to position 1
						// when neither type matches.
						int positionInPager = 1;
						if (data.getStringExtra("bookmark_note_result_extra").equals("bookmark")) {
							lastAccessedBookmark = (Bookmark) data.getSerializableExtra("bookmark_object_extra");
							lastAccessesedBookmarkImage.setText(lastAccessedBookmark.getTitle());
							lastAccessesedBookmarkImage.setBookmarkColor(lastAccessedBookmark.getBookmarkColor());
							currentBookmarkColor = lastAccessedBookmark.getBookmarkColor();

							int pagesCount = getPagesCount();
							if (tabletLandscap) {
								pagesCount = pagesCount * 2;
							}
							// With 10 pages and page 10, the position is 0. In two-page mode with
							// 3 pages, the count becomes 6; page 5 gives 1, halved below to pager
							// position 0.
							positionInPager = pagesCount - data.getIntExtra("page_num_extra", 1);
						} else if (data.getStringExtra("bookmark_note_result_extra").equals("note")) {
							int pagesCount = getPagesCount();
							if (tabletLandscap) {
								pagesCount = pagesCount * 2;
							}
							// For notes one more is subtracted: with 10 pages, note page 9 gives
							// position 0.
							positionInPager = pagesCount - (data.getIntExtra("page_num_extra", 1) + 1);

						}
						// navigate to this fragment
						if (tabletLandscap) {
							// position in pagerAdapter
							positionInPager = positionInPager / 2;
						}
						pager.setCurrentItem(positionInPager);

						// The article id extra defaults to 1 when missing; -1 from either extra
						// skips selecting a verse.
						int articleId = data.getIntExtra("article_id_extra", 1);
						int verseIdInList = data.getIntExtra("verse_id__in_list_extra", 0);

						if (articleId != -1 && verseIdInList != -1) {
							// a bookmark
							MutoonBasePageFragment f = (MutoonBasePageFragment) getPageFragment(getPageIdForPosition(positionInPager));
							f.setSelectionInArticle(articleId, verseIdInList);
						}
					} else if (data.hasExtra("articles_index_result_extra")) {
						int articleId = data.getIntExtra("article_id_extra", -1);
						int hierarchyId = data.getIntExtra("hierarchy_id_extra", -1);
						int articlePositionOnList = 1;
						for (int i = 0; i < articles.size(); i++) {
							if (articles.get(i).getMutoonArticleId() == articleId) {
								articlePositionOnList = i;
								break;
							}
						}
						if (tabletLandscap) {
							// position in pagerAdapter
							articlePositionOnList = articlePositionOnList / 2;
						}
						// navigate to this fragment
						setPageSelectin(articlePositionOnList);
					}

				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startDownloadActivity() {
		Intent intent = new Intent(this, MutoonArticlesFileManagerActivity.class);
		intent.putExtra("book_id_extra", mainBookId);
		intent.putExtra("main_book_name_extra", mainBookName);
		intent.putExtra("is_hadith_type_extra", false);
		startActivity(intent);
	}

	@Override
	public void setSwipeable(boolean swipeable) {
		pager.setSwipeable(swipeable);
	}

	@Override
	public String getCurrentlyPlayingIdentifier() {
		return player != null ? player.getCurrentlyPlayingIdentifier() : null;
	}

	@Override
	public void setFragmentPlaying(boolean playing) {
		fragmentPlaying = playing;
	}

	@Override
	public boolean getFragmentPlaying() {
		return fragmentPlaying;
	}

	@Override
	public void playPage(int pageId) {
		// not used
	}

	@Override
	public void stopPlayPage(int pageId) {
		// not used
	}

	@Override
	public String getMediaPlayerPageId() {
		return player != null ? player.getCurrentlyPlayingIdentifier() : null;
	}

	/*
	 * download error alert dialog handling
	 */
	@Override
	public void showDownloadErrorAlertDialog() {
		// The dialog instances are reused across calls and dismissed in onStop.
		if (dialog == null)
			dialog = new DownloadErrorAlertDialog();
		dialog.show(getSupportFragmentManager(), "downlaod_error_dialog");
	}

	/*
	 * in case of no internet
	 */
	@Override
	public void showNoInternetAlertDialog() {
		if (noInternetDialog == null)
			noInternetDialog = new NoInternetConnectionAlertDialog();
		noInternetDialog.show(getSupportFragmentManager(), "no_internet_dialog");

	}

	/**
	 * Download results arrive with the identifier in obj, the page id in arg1, and what set to 1
	 * for success or -1 for failure; other codes are ignored.
	 */
	class onDownloadFinishHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			String identifier = (String) msg.obj;
			int pageId = msg.arg1;
			PageFragment fragment;
			switch (msg.what) {
				case 1:
					// download finished
					fragment = getPageFragment(pageId);
					if (fragment != null) {
						// fragment is cached
						fragment.onFinishDownload(identifier);
					}
					break;
				case -1:
					// download failed
					fragment = pagerAdapetr.getFragment(pageId);
					// On failure the fragment's own page id must also match before it is told.
					if (fragment != null && fragment.getPageId() == pageId) {
						// fragment is cached
						fragment.onDownloadError(identifier);
					}
					break;
				default:
					break;
			}
			return false;
		}

	}

	@Override
	public void showNoSpaceNotification() {
	}

	/**
	 * Fixes the orientation to the current one so playback is not interrupted by rotation;
	 * releaseUiToOrientation returns control to the sensor.
	 */
	@Override
	public void blockUiFromOrinetation() {
		int orientation = Helper.getCurrentOrinetation(this);
		setRequestedOrientation(orientation);
	}

	@Override
	public void releaseUiToOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	private NonRetainState nonRetainState;
	private SparseArray<PageFragment> fragmentsRef;
	MohafezMediaPlayerService playBackService;

	@Override
	public NonRetainState getLastNonRetainState(int pageId, int secondPageId) {
		if (nonRetainState != null
				&& (nonRetainState.pageId == pageId || (secondPageId != -1 && nonRetainState.pageId == secondPageId))) {
			NonRetainState state = nonRetainState;
			nonRetainState = null;
			return state;
		}
		return null;
	}

	/**
	 * Writes nothing and does not call super, so the framework's saved-state bundle stays empty;
	 * page state crosses configuration changes through the retained instance instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private Object saveState;

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return saveState;
	}

	@Override
	public DataBaseAccess getDataBaseAccess() {
		return ((MohafezApplication) getApplication()).getDataBaseAccess();
	}

	@Override
	public void setInterpretationMode(int isInterpretation) {
		// no interpretation.

	}

	@Override
	public int getInterpretationMode() {
		return 0;
	}

	private SparseArray<MohafezMediaPlayer.OnMohafezAudioListener> audioListners;

	@Override
	public void addMutoonAsyncTask(int mainBookId, String mainBookName,
			List<HierarchyArticle> hierarchies, int articleId, int verseId, String savePath,
			String identifier, DataBaseAccess db, String pageIdentifier, boolean storeToSDCard) {
		DownloadFileManeger.addTask(new DownloadMutoonAsyncTask(mainBookId, mainBookName,
				hierarchies, articleId, verseId, savePath, identifier, finishHandler, db, 1,
				pageIdentifier, getApplicationContext(), storeToSDCard));
	}

	@Override
	public void refreshCachedFragments() {

	}

	@Override
	public int getRewayaId() {
		return 0;
	}

	@Override
	public void viewInterpretationAlertDialog() {

	}

	/**
	 * Handles the right toolbar and bookmark clicks. Any view other than the toggle button
	 * collapses the toolbar first, so it closes once a tool is chosen.
	 */
	public void onClick(View v) {
		childToolbarLayout = findViewById(R.id.right_toolbar_layout);
		View parentToolbarLayout = findViewById(R.id.right_toolbar);

		Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
		Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.left_to_right_on_right);
		ImageButton toolbarShowHideButton = (ImageButton) findViewById(R.id.right_toolbar_btn);
		if (v.getId() != R.id.right_toolbar_btn) {
			childToolbarLayout.setVisibility(View.GONE);
			shouldShowRightToolbar = true;
			toolbarShowHideButton.setImageResource(R.drawable.show_right_toolbar_icon);
		}

		switch (v.getId()) {
			case R.id.last_accessed_bookmark:
				// Tapping the bookmark jumps to its page unless that page is already visible, then
				// selects its verse. Without a bookmark, tapping starts adding one.
				if (lastAccessedBookmark != null) {
					int pageId = lastAccessedBookmark.getPageIndex();
					// scroll to page
					if (pageId != getUserVisiblePageId()) {

						// get the position in pager
						int pagesCount = getPagesCount();
						if (tabletLandscap) {
							pagesCount = pagesCount * 2;
						}
						// Same conversion as the index result: with 3 two-page pages the count is
						// 6, page 4 gives 2, halved to pager position 1.
						int positionInPager = pagesCount - pageId;

						if (tabletLandscap) {
							// position in pagerAdapter
							positionInPager = positionInPager / 2;
						}

						pager.setCurrentItem(positionInPager);

						// select verse
						int articleId = lastAccessedBookmark.getArticleId();
						int verseIdInList = lastAccessedBookmark.getMutoonVerseIdInList();
						if (articleId != -1 && verseIdInList != -1) {
							MutoonBasePageFragment f = (MutoonBasePageFragment) getPageFragment(getPageIdForPosition(positionInPager));
							f.setSelectionInArticle(articleId, verseIdInList);
						}
					}
				} else {
					// no bookmark yet, allow adding a new one
					addNewBookmarkByClick();
				}
				break;
			case R.id.progress_btn:
				startProgressActivity();
				break;
			case R.id.right_toolbar_btn:
				ImageButton toolbarShowHideButton1 = (ImageButton) findViewById(R.id.right_toolbar_btn);
				// Opening slides the toolbar in and shows the inner layout at once; closing slides
				// it out and hides the inner layout only after the animation delay.
				if (shouldShowRightToolbar) {

					toolbarShowHideButton1.setImageResource(R.drawable.hide_right_toolbar_icon);
					parentToolbarLayout.startAnimation(showAnim);
					childToolbarLayout.setVisibility(View.VISIBLE);
					shouldShowRightToolbar = false;
				} else {
					parentToolbarLayout.startAnimation(hideAnim);
					hideViewOnAnimationEnd();

					shouldShowRightToolbar = true;
					toolbarShowHideButton1.setImageResource(R.drawable.show_right_toolbar_icon);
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
			default:
				break;
		}
	}

	/**
	 * Any pending hide is cancelled before a new one is posted, so rapid toggles leave at most one
	 * hide queued.
	 */
	private void hideViewOnAnimationEnd() {
		timeHandler.removeCallbacks(animationRunnable);
		timeHandler.postDelayed(animationRunnable, RIGHT_BAR_ANIMATION_TIME);

	}

	class HandelOnAnimationTimePass implements Runnable {

		@Override
		public void run() {
			if (childToolbarLayout != null) {
				childToolbarLayout.setVisibility(View.GONE);
			}

		}
	}

	private void startSettingActivity() {
		Intent intent = new Intent(this, SettingsFragmentActivity.class);
		intent.putExtra("mutoon_setting", true);
		startActivityForResult(intent, SETTING_REQUEST_CODE);
	}

	/**
	 * Finishing and restarting with the same intent makes the new instance reload the same book
	 * under the new locale.
	 */
	private void restartActivity() {
		finish();
		startActivity(getIntent());

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the preference key "local", compared ignoring case, marks the language as changed;
		// onResume acts on it.
		if (key.equalsIgnoreCase("local")) {
			languageChanged = true;
		}
	}

	@Override
	public int getMediaPlayerCurrentPosition() {
		if(player != null && player.getMediaPlayer() != null && player.isPlaying()){
			return player.getMediaPlayer().getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void onMediaPlayerStart(String identifier, String pageIdentifier) {
	}

	@Override
	public void onMediaPlayerStopped(String identifier, String pageIdentifier) {
	}

	@Override
	public boolean isMediaPlayerResumed() {
		return false;
	}

	@Override
	public void notifyNewRecordedFile(QuranRecordedFile recorded) {
		// not applicable in lite
	}

	@Override
	public int getPreviouslySelectedIndexTab() {
		return previouslySelectedIndexTab;
	}

	@Override
	public void startContinuousPlayBack(int pageId, int choiceCode) {
		// not applicable in lite
	}

	@Override
	public void stopContinuousPlayBack() {
		// not applicable in lite
	}

	@Override
	public String getCurrentlyPlayingBackIdentifier() {
		// not applicable in lite
		return null;
	}

	@Override
	public boolean isPlayingBack() {
		// not applicable in lite
		return false;
	}

	@Override
	public boolean hideChoicesList() {
		// not applicable in lite
		return false;
	}

	private void addNewBookmarkByClick() {
		// Opens the add-bookmark screen for the visible page with no article or verse, under the
		// first-bookmark request code.
		int pageId = getUserVisiblePageId();

		Intent intent = new Intent(this, AddBookmarkActivity.class);
		intent.putExtra("type_extra", "Mutoon");
		intent.putExtra("book_id_extra", mainBookId);
		intent.putExtra("page_id_extra", pageId);
		startActivityForResult(intent, MUTOON_ADD_FIRST_BOOKMARK_CODE);
	}

	private int getUserVisiblePageId() {

		// Gives a one-based page number. With 10 pages at position 0 it is 10. In two-page mode
		// with 3 pages at position 0 it is (3 - 0) * 2 - 1 = 5, the right-hand page.
		int pageId = tabletLandscap ? (((getPagesCount() - pager.getCurrentItem()) * 2) - 1) : getPagesCount() - pager.getCurrentItem();

		return pageId;

	}

	/**
	 * Called repeatedly while the bookmark is dragged. The caller passes back the pair returned
	 * last time, and a verse identifier holds article id, verse id and index in list.
	 */
	public int[] changeVerseSelectionDuringDrag(int previousArticleId, int previousVerseIdInList, float posX, float posY) {

		int pos = pager.getCurrentItem();
		PageFragment f = getPageFragment(getPageIdForPosition(pos));
		int[] articleVerseIdentifier = f.getVerseIdentifierAtPos(posX, posY);
		if (articleVerseIdentifier != null) {
			f.unhighlightPageBorder();
			// Highlights are swapped only when the verse under the finger changes, avoiding
			// redraws on every move.
			if (previousArticleId != articleVerseIdentifier[0] || previousVerseIdInList != articleVerseIdentifier[2]) {
				// first unhighlight the previously selected verse if any
				f.unhighlightOnDrag(previousArticleId, previousVerseIdInList, posX);
				f.highlightOnDrag(articleVerseIdentifier[0], articleVerseIdentifier[2], posX, currentBookmarkColor);
				previousArticleId = articleVerseIdentifier[0];
				previousVerseIdInList = articleVerseIdentifier[2];
			}
		} else {
			// no verses to highlight, then highlight page
			f.unhighlightOnDrag(previousArticleId, previousVerseIdInList, posX);
			// Off any verse, the page border is highlighted instead; in two-page mode posX picks
			// which half.
			if (tabletLandscap) {
				((MutoonTwoPagesFragment) f).highlightPageWithBorder(posX, false, currentBookmarkColor);
			} else {
				((MutoonPageFragment) f).highlightPageWithBorder(currentBookmarkColor);
			}
		}
		// Returns the article id and verse index now highlighted, for the next call.
		return new int[] { previousArticleId, previousVerseIdInList };
	}

	/**
	 * Removes both the verse highlight and the page border when a drag ends.
	 */
	public void unSelectAtDragEnd(int articleId, int verseId) {
		int pos = pager.getCurrentItem();
		PageFragment f = getPageFragment(getPageIdForPosition(pos));
		f.unHighlightOnDragEnd(articleId, verseId);
		f.unhighlightPageBorder();
	}

	public void unhighlightPage() {
		int pos = pager.getCurrentItem();
		PageFragment f = getPageFragment(getPageIdForPosition(pos));
		f.unhighlightPageBorder();
	}

	/**
	 * Highlights stored bookmarks on the visible page. In two-page mode it queries both one-based
	 * numbers: with 3 pages at position 0, the left is 6 and the right 5.
	 */
	private void showBookmarksIfAny(PageFragment f) {

		if (f != null) {
			if (tabletLandscap) {
				ArrayList<Bookmark> bookmarksInLeftPage = new ArrayList<Bookmark>();
				bookmarksInLeftPage = (ArrayList<Bookmark>) db.getBookmarksInPage("Mutoon", mainBookId, -1, (getPagesCount() - pager.getCurrentItem()) * 2, -1, false);
				ArrayList<Bookmark> bookmarksInRightPage = new ArrayList<Bookmark>();
				bookmarksInRightPage = (ArrayList<Bookmark>) db.getBookmarksInPage("Mutoon", mainBookId, -1, (getPagesCount() - pager.getCurrentItem()) * 2 - 1, -1, false);

				((MutoonTwoPagesFragment) f).highlightBookmarksDuringNavigation(bookmarksInLeftPage, bookmarksInRightPage);
			} else {
				ArrayList<Bookmark> bookmarksInPage = new ArrayList<Bookmark>();
				bookmarksInPage = (ArrayList<Bookmark>) db.getBookmarksInPage("Mutoon", mainBookId, -1, getPagesCount() - pager.getCurrentItem(), -1, false);

				// In one-page mode the fragment is called only when the page has bookmarks; the
				// two-page call always runs, possibly with empty lists.
				if (bookmarksInPage.size() > 0) {
					((MutoonPageFragment) f).highlightBookmarksDuringNavigation(bookmarksInPage);
				}
			}
		}
	}

	/**
	 * Builds fragments by page id and records each one in fragmentsRef, so other methods can reach
	 * live fragments without asking the fragment manager.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// pages are shown from last to first
			int pageId = getPageIdForPosition(position);

			PageFragment f;

			// Page id k shows article 2k on the right and 2k + 1 on the left. With 5 articles,
			// page 2 has article 4 and no left article, so the left id is -1 and its title null.
			if (tabletLandscap) {
				int leftMutoonARticleId = -1;
				String leftMutoonTitle = null;
				if (((pageId * 2) + 1) < articles.size()) {
					MutoonArticle leftArticle = (articles.get((pageId * 2) + 1));
					leftMutoonARticleId = leftArticle.getMutoonArticleId();
					leftMutoonTitle = leftArticle.getTitle();
				}
				MutoonArticle rightArticle = (articles.get((pageId * 2)));
				f = MutoonTwoPagesFragment.getInstance(mainBookId, leftMutoonARticleId, rightArticle.getMutoonArticleId(), mainBookName,
						leftMutoonTitle,
						rightArticle.getTitle(),
						mainBookTitleLocalized, mainBookTitleAr, pageId);

				// Every fragment gets the cast handler so it can report loaded content and scroll
				// positions.
				f.registerDataLoadedHandler(chromeCastMessageSenderHandler);

			} else {
				MutoonArticle article = articles.get(pageId);

				f = MutoonPageFragment.getInstance(mainBookId, article.getMutoonArticleId(), mainBookName, article.getTitle(),
						mainBookTitleLocalized, mainBookTitleAr, pageId);
				f.registerDataLoadedHandler(chromeCastMessageSenderHandler);
			}
			// Only the page opened at start is asked to show bookmarks when its content is ready.
			if (pageId == loadDataAsyncTask.articlePositionOnList) {
				// should show bookmarks if any
				f.setShouldShowBookmarks(true);
			}

			fragmentsRef.put(pageId, f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is removed so getFragment returns null for pages the pager has dropped.
			super.destroyItem(container, position, object);
			int pageId = getPageIdForPosition(position);
			fragmentsRef.remove(pageId);
		}

		public PageFragment getFragment(int key) {
			return fragmentsRef.get(key);
		}

		@Override
		public int getCount() {
			return getPagesCount();
		}

	}

	@Override
	public void changeInterpretationButtonImage(boolean interpretationOn) {
		// N/A
	}

	/**
	 * Loads the book's articles off the main thread and finds the page to open first.
	 */
	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<MutoonArticle>> {
		public int articlePositionOnList = 0;

		@Override
		protected List<MutoonArticle> doInBackground(Void... params) {
			DataBaseAccess db = getDataBaseAccess();
			List<MutoonArticle> articles = db.listMutoonArticles(mainBookId);

			// Searches for the saved article id; if none matches, position 0, the first article,
			// is used.
			for (int i = 0; i < articles.size(); i++) {
				if (articles.get(i).getMutoonArticleId() == articleId) {
					articlePositionOnList = i;
					break;
				}
			}
			if (tabletLandscap) {
				// position in pagerAdapter
				articlePositionOnList = articlePositionOnList / 2;
			}

			return articles;
		}

		@Override
		protected void onPostExecute(List<MutoonArticle> result) {
			if (result != null) {

				// Runs on the main thread, so the article list, adapter and selection change
				// together before the pager asks for fragments.
				articles = result;
				pagerAdapetr.notifyDataSetChanged();
				setPageSelectin(articlePositionOnList);
				currentlySelectedPageId = articlePositionOnList;
			}
			super.onPostExecute(result);
		}

	}

	private class ChromeCastMessageSenderHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// arg1 and arg2 and the Float in obj are packed into a scroll message for the
				// receiver.
				case SCROLL_MUTOON_VERTICALLY:
					String message = GoogleCastHelper.createMessageScrollMutoon(msg.arg1, msg.arg2, (Float) msg.obj);
					sendMessageToReceiver(message);
					break;
				case LOADED_PAGE_CONTENT: {
					MutoonMessage data = (MutoonMessage) msg.obj;
					int current = getPageIdForPosition(pager.getCurrentItem());

					// send the loaded page to the receiver as the right or the left page
					message = null;
					// arg1 0 comes from one-page fragments, whose ids are paired for the receiver:
					// an even id is the right page and the next id the left. With current 4 or 5,
					// page 4 goes right and page 5 left; other pages are ignored.
					if (msg.arg1 == 0) {
						if (current % 2 == 0) {
							if (data.pageId == current) {
								message = GoogleCastHelper.createMessageLoadMutoonRight(data);
								sendMessageToReceiver(message);
							} else if (data.pageId == current + 1) {
								message = GoogleCastHelper.createMessageLoadMutoonLeft(data);
								sendMessageToReceiver(message);
							}
						} else {
							if (data.pageId == current - 1) {
								message = GoogleCastHelper.createMessageLoadMutoonRight(data);
								sendMessageToReceiver(message);
							} else if (data.pageId == current) {
								message = GoogleCastHelper.createMessageLoadMutoonLeft(data);
								sendMessageToReceiver(message);
							}
						}
					} else {
						// arg1 1 or 2 comes from two-page fragments and marks right or left; it is
						// sent only when the page id halved equals the current page id, so page id
						// 7 matches current 3.
						if ((data.pageId / 2) == current) {
							if (msg.arg1 == 1) {
								message = GoogleCastHelper.createMessageLoadMutoonRight(data);
								sendMessageToReceiver(message);
							} else if (msg.arg1 == 2) {
								message = GoogleCastHelper.createMessageLoadMutoonLeft(data);
								sendMessageToReceiver(message);
							}
						}
					}

					// find the currently playing article and verse, if any
					int articleId = 0;
					int verseId = 0;
					int lastVerse = 0;
					if (player != null) {
						if (player.isPlayingTrack()) {
							String identifier = player.getCurrentlyPlayingIdentifier();
							if (identifier != null) {
								int[] res = Helper.getSuraVesreFromIdentify(identifier);
								articleId = res[0];
								verseId = res[1];
							}
							identifier = player.getLastPlayingIdentifier();
							if (identifier != null) {
								int[] res = Helper.getSuraVesreFromIdentify(identifier);
								lastVerse = res[1];
							}
						}
					}

					// When the page holds the playing article, it is marked for playback at that
					// verse with a receiver path.
					if (data.id == articleId) {
						data.play = true;
						data.verseId = verseId;
						data.path = "/play_mutoon/" + Helper.getMutoonSavePath(data.path, verseId);
					}

					// Playback moves to the receiver: the local position is taken as the cue, the
					// local player pauses, and the remote player starts from that point.
					if (data.play) {
						if (player.getMediaPlayer() != null) {
							// hand the local playback over to the cast receiver
							data.cue = player.getMediaPlayer().getCurrentPosition();
							player.getMediaPlayer().pause();
							GoogleCastHelper.loadPlayingAudio(mRemoteMediaPlayer, mApiClient, String.valueOf(data.verseId
									+ "_" + lastVerse), data.path, MutoonContentActivity.this, data.cue);
						}
					}
					break;
				}
				default:
					break;
			}
			return false;
		}

	}

	@Override
	public boolean isPlayingTrack() {
		return player != null? player.isPlayingTrack() : false;
	}

	@Override
	protected void stopPlayingFragment() {
		if (player != null && fragmentPlaying) {
			int current = getPageIdForPosition(pager.getCurrentItem());
			PageFragment f = pagerAdapetr.getFragment(current);
			if (f != null) {
				f.handelPlayReader(false);
			}
		}
	}

	@Override
	protected void onPostConnectionSuccessful() {
		super.onPostConnectionSuccessful();
		notifyFragmentsToGetContents();
	}

	/**
	 * Makes the visible fragments report their content. In two-page mode that is the current
	 * fragment; in one-page mode it is also the partner page that makes up the receiver's spread.
	 */
	private void notifyFragmentsToGetContents() {
		PageFragment f;
		int current = getPageIdForPosition(pager.getCurrentItem());
		if (tabletLandscap) {
			f = pagerAdapetr.getFragment(current);
			if (f != null) {
				f.notifyLoaded();
			}
		} else {
			f = pagerAdapetr.getFragment(current);
			if (f != null) {
				f.notifyLoaded();
			}

			if (current % 2 == 0) {
				// At position 0 the current id is the last one, so an even id has no partner; an
				// empty left page with article id -1 is sent instead.
				if (pager.getCurrentItem() == 0) {
					// no left page exists, send an empty one
					Message msg = new Message();
					msg.what = LOADED_PAGE_CONTENT;
					msg.arg1 = 0;
					MutoonMessage data = new MutoonMessage();
					data.book = ((MutoonPageFragment) pagerAdapetr.getFragment(current)).getMainBookTitleLocalized();
					data.id = -1;
					data.verses = new JSONArray();
					data.pageId = current + 1;
					msg.obj = data;
					chromeCastMessageSenderHandler.sendMessage(msg);
				} else {
					// notify the left page
					f = pagerAdapetr.getFragment(current + 1);
					if (f != null) {
						f.notifyLoaded();
					}

				}
			} else {
				// An odd current id pairs with the id one below, which is its right page.
				f = pagerAdapetr.getFragment(current - 1);
				if (f != null) {
					f.notifyLoaded();
				}

			}
		}
	}

	@Override
	protected void disableCastingIfNeccassry() {
		/*Do nothing*/
	}

	@Override
	public void seekPlayerTo(int msec) {
		// Dereferences the player directly, so a player must exist when this is called.
		player.seek(msec);
	}

	@Override
	public void endAudio() {
		player.endAudio();

	}

	/**
	 * Clears the selection and media bar of the visible fragment if it is instantiated.
	 */
	public void clearSelectionHideMediaBar() {
		MutoonBasePageFragment f = (MutoonBasePageFragment) getPageFragment(getPageIdForPosition(pager.getCurrentItem()));
		if (f != null) {
			f.clearSelectionHideMediaBar();
		}
	}

	/**
	 * Opens the page holding an article's search match. With a matching page id, matches are
	 * applied here, which covers a target page that was already showing.
	 */
	private void setArticlePageSelection(int articleId, int currentMatchVerse) {
		this.currentMatchVerse = currentMatchVerse;
		int articleIndexInPager = 0;
		// Index 0 is used when the article is not found; two-page mode halves the index into a
		// page id.
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getMutoonArticleId() == articleId) {
				articleIndexInPager = i;
				break;
			}
		}
		if (tabletLandscap) {
			// position in pagerAdapter
			articleIndexInPager = articleIndexInPager / 2;
		}
		setPageSelectin(articleIndexInPager);
		if (currentlySelectedPageId == articleIndexInPager) {
			setMatchesAtCurrentFragment();

		}
	}

	/**
	 * Two-page fragments get matches for both their left and right articles; one-page fragments
	 * for their single article.
	 */
	private void setMatchesAtCurrentFragment() {
		MutoonBasePageFragment f = (MutoonBasePageFragment) getPageFragment(currentlySelectedPageId);
		int articleId;
		if (tabletLandscap) {
			articleId = ((MutoonTwoPagesFragment) f).getRightArticleId();
			int nextArticleId = ((MutoonTwoPagesFragment) f).getLeftArticleId();
			setArticleMatchesAtFragment(f, nextArticleId);
		} else {
			articleId = ((MutoonPageFragment) f).getArticleId();
		}
		setArticleMatchesAtFragment(f, articleId);
	}

	/**
	 * Passes the verse ids of all matches in the article, plus the current match verse. An article
	 * with no entry is left unchanged.
	 */
	private void setArticleMatchesAtFragment(MutoonBasePageFragment f, int articleId) {
		if (searchMatches.get(articleId) != null) {
			ArrayList<SearchResult> articleMatches = searchMatches.get(articleId);
			int[] matchedVerses = new int[articleMatches.size()];
			for (int i = 0; i < articleMatches.size(); i++) {
				SearchResult match = articleMatches.get(i);
				matchedVerses[i] = match.getItemId();
			}
			f.setArticleMatches(articleId, matchedVerses, currentMatchVerse);
		}
	}

	@Override
	public void onPreSearch(SearchBar searchBar) {
		clearSearchOnCachedFragments();
	}

	@Override
	public void onPostSearch(SearchBar searchBar, List<SearchResult> matches) {
		// An empty result keeps the previous matches. Otherwise matches are regrouped by article
		// id, and the view jumps to the first one.
		if (matches.size() > 0) {

			searchMatches.clear();
			// group the matches by article
			for (int i = 0; i < matches.size(); i++) {
				SearchResult match = matches.get(i);
				ArrayList<SearchResult> articleMatches = searchMatches.get(match.getSectionId());
				if (articleMatches == null) {
					articleMatches = new ArrayList<SearchResult>();
				}
				articleMatches.add(match);
				searchMatches.put(match.getSectionId(), articleMatches);
			}
			int articleId = matches.get(0).getSectionId();
			int currentMatchedVerse = matches.get(0).getItemId();
			setArticlePageSelection(articleId, currentMatchedVerse);
		}
	}

	@Override
	public void onNextMatchClick(SearchBar searchBar, SearchResult oldMatch, SearchResult newMatch) {
		int articleId = newMatch.getSectionId();
		int currentMatchedVerse = newMatch.getItemId();
		setArticlePageSelection(articleId, currentMatchedVerse);
	}

	@Override
	public void onPreviousMatchClick(SearchBar searchBar, SearchResult oldMatch, SearchResult newMatch) {
		int articleId = newMatch.getSectionId();
		int currentMatchedVerse = newMatch.getItemId();
		setArticlePageSelection(articleId, currentMatchedVerse);
	}

	/**
	 * Resets highlights, the match map and the current verse, so the page listener stops
	 * reapplying matches.
	 */
	@Override
	public void onClearSearch(SearchBar searchBar, SearchResult oldMatch) {
		clearSearchOnCachedFragments();
		searchMatches.clear();
		currentMatchVerse = 0;
	}

	/**
	 * Clears the current page and the pages one id on either side, as those may still be
	 * instantiated with highlights.
	 */
	private void clearSearchOnCachedFragments() {
		MutoonBasePageFragment f = (MutoonBasePageFragment) getPageFragment(currentlySelectedPageId);
		f.clearSearchMatches();
		MutoonBasePageFragment f1 = (MutoonBasePageFragment) getPageFragment(currentlySelectedPageId + 1);
		if (f1 != null) {
			f1.clearSearchMatches();

		}
		MutoonBasePageFragment f2 = (MutoonBasePageFragment) getPageFragment(currentlySelectedPageId - 1);
		if (f2 != null) {
			f2.clearSearchMatches();
		}

	}

	@Override
	public void onMatchClick(SearchBar searchBar, SearchResult oldMatch, SearchResult newMatch) {
		int articleId = newMatch.getSectionId();
		int currentMatchedVerse = newMatch.getItemId();
		setArticlePageSelection(articleId, currentMatchedVerse);
	}

	@Override
	public void addTrack(Track track) {
		if(player != null){
			player.addTrack(track);
		}	
	}

	@Override
	public InterpretationSource getInterpretationSource() {
		// not applicable in lite version
		return null;
	}

	@Override
	protected void trackAppUsage() {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "Book");
		bundle.putString("item_name", bookEnglishTitle);
		bundle.putString("item_category", "Mutoon");
		mFirebaseAnalytics.logEvent("view_item", bundle);
	}

	/**
	 * Places the dragged bookmark on the page and verse under the drop point.
	 */
	class MutoonDropListener implements onDropListener {
		@Override
		public void onDrop(float dropX, float dropY) {
			int pos = pager.getCurrentItem();
			PageFragment f = getPageFragment(getPageIdForPosition(pos));

			// we only allow dropping the bookmark in an area having a title
			if (((MutoonBasePageFragment) f).getMutoonTitle(dropX) != null) {
				// A drop outside any verse leaves article, verse and index at -1, bookmarking the
				// page as a whole.
				int[] verseIdentifier = f.getVerseIdentifierAtPos(dropX, dropY);
				int articleId = -1;
				int verseId = -1;
				int verseIndexInList = -1;
				if (verseIdentifier != null) {
					articleId = verseIdentifier[0];
					verseId = verseIdentifier[1];
					verseIndexInList = verseIdentifier[2];
				}

				// get pageIdentifer at this x, y
				int pageId;
				// In two-page mode the drop side picks the page. With 3 pages at position 1, the
				// right half gives (3 - 1) * 2 - 1 = 3 and the left half 4.
				if (tabletLandscap) {
					int screenWidth = Helper.getScreenDimensions(MutoonContentActivity.this)[0];
					if (dropX > (screenWidth / 2))
						// then this is a right page
						pageId = ((getPagesCount() - pager.getCurrentItem()) * 2) - 1;
					else
						// then this is a left page
						pageId = (getPagesCount() - pager.getCurrentItem()) * 2;
				} else {
					pageId = getPagesCount() - pager.getCurrentItem();
				}

				// we now have the bookmark coordinates
				if (lastAccessedBookmark == null) {
					// this is the first bookmark to be added
					Intent intent = new Intent(MutoonContentActivity.this, AddBookmarkActivity.class);
					intent.putExtra("type_extra", "Mutoon");
					intent.putExtra("book_id_extra", mainBookId);
					intent.putExtra("page_id_extra", pageId);
					intent.putExtra("article_id_extra", articleId);
					intent.putExtra("verse_id_extra", verseId);
					intent.putExtra("mutoon_verse_index_in_list_ extra", verseIndexInList);
					startActivityForResult(intent, MUTOON_ADD_FIRST_BOOKMARK_CODE);
				} else {
					// update the bookmark if the coordinates changed
					if (lastAccessedBookmark.getPageIndex() != pageId ||
							lastAccessedBookmark.getArticleId() != articleId ||
							lastAccessedBookmark.getVerseId() != verseId) {
						int recordId = lastAccessedBookmark.getId();
						db.editBookmarkRecord(recordId, pageId, articleId, verseId, false, verseIndexInList);
						lastAccessedBookmark = db.getBookmarkById(recordId);
					}

					Toast.makeText(context, getString(R.string.bookmark_allocated), Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
}
