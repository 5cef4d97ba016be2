/*
 * Runs the Quran reading screen: a right-to-left pager of page fragments that this activity feeds
 * with the current rewaya, qaree and highlight settings and reaches through the fragmentsRef map,
 * which is keyed by page id. Landscape tablets get two-page fragments, which halves the count from
 * 604 to 302. Recitation runs either through a lazily created local MohafezMediaPlayer, whose
 * events are relayed to the audio listener registered for each page, or through the bound
 * MohafezMediaPlayerService, whose messages arrive on interfaceHandler and flip pages as playback
 * advances. Dragging the bookmark onto a page updates the last accessed bookmark, and passing the
 * end of the current werd offers to advance the khatma through setWerdProgress. Download and
 * removal tasks report back through handlers that onStart registers, onResume binds the playback
 * and upload services and onPause unbinds them, and onStop saves the current page to preferences
 * and to the default bookmark.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.databse.Quarters;
import net.lanvivex.android.mohafez.lite.databse.QuranSearchDataSource;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.Qaree;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;
import net.lanvivex.android.mohafez.lite.helpers.BookmarkTouchListener;
import net.lanvivex.android.mohafez.lite.helpers.DeleteSuraAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadAudioAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadAudioTranslationAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.DragController;
import net.lanvivex.android.mohafez.lite.helpers.EmptyCacheAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer.OnMohafezAudioListener;
import net.lanvivex.android.mohafez.lite.helpers.NotificationHelper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.RemoveFileManager;
import net.lanvivex.android.mohafez.lite.helpers.Track;
import net.lanvivex.android.mohafez.lite.helpers.onDropListener;
import net.lanvivex.android.mohafez.lite.shapes.ImageViewWithRotatedTxt;
import net.lanvivex.android.mohafez.lite.shapes.MultiDirectionSlidingDrawer;
import net.lanvivex.android.mohafez.lite.shapes.NonSwipeableViewPager;
import net.lanvivex.android.mohafez.lite.shapes.Shape.MediaType;
import net.lanvivex.android.mohafez.lite.usercollaboration.DataCollectionActivity;
import net.lanvivex.android.mohafez.lite.usercollaboration.UploadRecordedVoicesService;
import net.lanvivex.android.mohafez.lite.views.SearchBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host for page fragments, the relay for player events, the target of file-manager
 * messages and the listener for clicks, list items and preference changes. Most audio callbacks
 * parse the page number out of a page identifier and forward the call to the
 * OnMohafezAudioListener registered for that page, so a page that has not registered silently
 * drops the event.
 */
public class QuranActivityBase
		extends
		Activity
		implements
		PageFragment.OnActivityInteraction,
		OnMohafezAudioListener,
		OnActivityFileManagerInterface,
		PageControllerInterface,
		SettingsPreferenceFragment.LanguageChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener{

	/**
	 * Represents the time delay in milliseconds of turning off screen
	 */
	private static final long SCREEN_LOCK_DELAY_TIME_IN_MILLIS = 5 *60 * 1000L;

	/**
	 * Represents the pages_id so we begin testing screen size
	 */
	private final int QURAN_TEST_SIZE_PAGE_ID = 6;
	/**
	 * Represents the verse_id used to test screen size
	 */
	private final int QURAN_TEST_SIZE_VERSE_ID = 37;

	/**
	 * Represents the bar animation time
	 */
	private final int RIGHT_BAR_ANIMATION_TIME = 700;

	/**
	 * Request code for the phone settings activity. onActivityResult reloads every setting from
	 * preferences for this code whatever the result code, so backing out of settings still
	 * re-applies the stored values.
	 */
	public final static int QURAN_SETTINGS_ACTIVITY_CODE = 8364;
	/**
	 * Represents the color of the text, Black in Hex converted to Decimal
	 */
	private final int BLACK = 0xff000000;
	/**
	 * Represents the color of the text, White in Hex converted to Decimal
	 */
	private final int WHITE = 0xffffffff;

	/**
	 * Bookmark colors from this value upwards get a black text
	 */
	private final int ORANGE = 0xffd1904a;

	/**
	 * Represents the request code for choosing quran index
	 */
	private final int QURAN_INDEX_ACTIVITY_CODE = 564;

	private final int QURAN_PROGRESS_ACTIVITY_CODE = 7364;

	/**
	 * Used both when the bookmark image is clicked and when it is dropped while no last accessed
	 * bookmark exists. On RESULT_OK the returned bookmark id becomes the last accessed one for the
	 * current rewaya, but only if none was set in the meantime.
	 */
	private final int QURAN_ADD_FIRST_BOOKMARK_CODE = 9364;

	/**
	 * Request code for the drawing screen; a RESULT_OK reply makes onActivityResult reload and
	 * repaint the drawings of the current page.
	 */
	protected static final int OPEN_DRAWING_ACTIVITY = 1234;

	/**
	 * Represents the result code for requesting interpretation sources dialog
	 */
	private static final int REQUEST_CODE_INTERPRETATION_SOURCES = 0;

	/**
	 * The key of ineternt extra of the img filename
	 */
	public static final String QURAN_IMG_FILE_NAME_EXTRA = "file_name_extra";

	/**
	 * Represents the total pages in Quraan when it is printed
	 */
	private final int PAGES_COUNT = 604;

	/**
	 * Represent the number of pages when we display them in tablet landscap is
	 * 302
	 */
	private final int TWO_PAGES_COUNT = PAGES_COUNT / 2;

	private final int BOOKMARK_CLICK_DISTANCE = 7;

	/**
	 * Intent extra carrying a werd id from another app. A value other than the default -1 sets
	 * handleMueenWerd, which makes onStop launch that app again with the werd id and the page
	 * reached when this activity finishes.
	 */
	public final static String INTENT_EXTRA_MUEEN_WERD = "INTENT_EXTRA_MUEEN_WERD";

	/**
	 * These three constants together build the explicit intent that onStop sends back to the
	 * external app named by them: package, activity class and action must all match for that
	 * launch to resolve.
	 */
	protected static final String MUEEN_ACTION_NAME = "com.zadapps.mueen.Mohafiz";
	protected static final String MUEEN_Activity_NAME = "com.zadapps.mueen.MainActivity";
	protected static final String MUEEN_PACKAGE_NAME = "com.zadapps.mueen";

	/**
	 * Included as pager child to avoid scolling and swipping in view pager
	 */
	private NonSwipeableViewPager pager;

	/**
	 * Set to null in onDestroy, after which getPageFragment returns null rather than reaching into
	 * a destroyed adapter.
	 */
	private QuranActivityBase.MyPagerAdapter pagetAdapetr;

	/**
	 * 604 by default and 302 when the tablet_landscap resource is "1". It is both the adapter
	 * count and the base of the position/page mapping, so the two must change together.
	 */
	private int pagesCount = PAGES_COUNT;

	/**
	 * Live fragments keyed by page id, or by pair index in two-page mode. getItem and addToRefs
	 * add entries and destroyItem removes them, so a lookup for a page outside the pager's kept
	 * window returns null, and every caller must handle that.
	 */
	private SparseArray<PageFragment> fragmentsRef;

	/**
	 * The rewaya id to be used when creating quraan pages
	 */

	protected int rewayaId = 1;
	/**
	 * Stores the rewaya name in Arabic
	 */
	private String rewayaNameAr = "\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645";
	/**
	 * Stores the rewaya name In English
	 */
	private String rewayaNameEn = "Hafss an Assem";
	/**
	 * Represents the bulk repeate count
	 */
	private int bulkRepeateCount = 1;
	/**
	 * Represents the qaree identifier
	 */
	private int qareeId = 1;

	/**
	 * Represents the selected repeate count
	 */
	private int repeateCount = 1;
	/**
	 * Represents the speed of the qaree
	 */
	private int qareeSpeed = 1;
	/**
	 * Represents the page identifier
	 */
	private int pageId = 1;

	/**
	 * Represents the repeate rate
	 */
	private int repeateRate = 1;

	/**
	 * Line and font used to test the text size
	 */

	private String testSizeLine;
	/**
	 * Together with testSizeLine, read once in onCreate from page 6 and verse 37 and passed
	 * unchanged into every fragment that MyPagerAdapter.getItem creates.
	 */
	private String testSizeFontName;
	/**
	 * State of the current page kept across configuration changes
	 */
	private Object saveState;

	private int oldRewayaId = 1;

	/**
	 * Holds the pageId of the continuous playback
	 */
	private int currentlyPlayingPageId = -1;

	/**
	 * True only on a tablet that starts in portrait. During dragging it decides whether the media
	 * bar is hidden, and it picks pos - 1 as the paired neighbour fragment.
	 */
	private boolean tabletPortrait = false;

	/**
	 * On tablets, settings and downloads open as panels inside this layout. On phones they open as
	 * separate activities, so the tablet-only views below stay null.
	 */
	private boolean mIsTablet = false;

	/**
	 * Holds the application context, not the activity. It is used for animations, preferences,
	 * notifications and the upload service binding, so that binding belongs to the application
	 * context and is unbound through it as well.
	 */
	private Context context;

	/**
	 * A handler to be passed to the download task to handle finishing download
	 */
	private Handler finishHandler;

	/**
	 * Given to the tablet file manager fragment or to QuraanDownloadsActivity. FileManagerCallback
	 * turns its messages into download, remove and cancel tasks.
	 */
	private Handler fileManagerHandler;

	/**
	 * A handler to be passed to the remove task to handle finishing delete
	 */
	private Handler onRemoveFinishHandler;

	/**
	 * Holds audio listeners of pages (either single pages or two pages). Key is
	 * the page identifier
	 */
	private SparseArray<OnMohafezAudioListener> audioListeners;

	/**
	 * True while a page fragment plays through the local player. While it is true, continuous
	 * playback and interpretation toggling are refused, and pause, stop and clearReader reset it.
	 */
	protected boolean fragmentPlaying = false;

	/**
	 * Variable to determine whether to draw on page
	 */

	public boolean draw = true;

	/**
	 * Handles dragging the bookmark over the pages.
	 */

	private DragController dragController;

	/**
	 * Handler to receive selected changes from setting window
	 */

	private Handler interpretationHandler;

	/**
	 * if we recreate activity no need to resotre old data on oncreat
	 */

	private NonRetainState nonRetainState;

	/**
	 * last accessed bookmark of the opened rewaya
	 */

	private Bookmark lastAccessedBookmark;

	/**
	 * ImageViewWithRotatedTxt acts as source bookmark from where user can drag
	 * to place it. Clicking on it shows last accessed bookmark
	 */
	private ImageViewWithRotatedTxt lastAccessesedBookmarkImage;

	/**
	 * Color of the last accessed bookmark
	 */
	private int currentBookmarkColor;

	/**
	 * The screen width
	 */
	private int screenWidth;


	/**
	 * Dialog shown when there is no internet connection
	 */
	private NoInternetConnectionAlertDialog noInternetDialog;

	// logger
	private Logger logger;

	/**
	 * Created once and reused for each download error; onStop dismisses it with state loss
	 * allowed, because state may already be saved at that point.
	 */
	private DownloadErrorAlertDialog dialog;

	/**
	 * Replaced on every show after the previous instance is dismissed, so at most one confirm
	 * dialog is attached at a time.
	 */
	private CancelDeleteQuranConfirmDialog cancelDeleteConfirmDialog;

	private Khatma khatma;
	/**
	 * The pending rewaya, qaree and repeat values come from the tablet settings fragment, the
	 * settings activity result or the back key. startApplySettings compares them with the current
	 * fields to decide between a light refresh and a full reload.
	 */
	private int newRewayaId;
	private int newQareeId;

	private int newRepeateCount;
	private int newBulkReapteCount;
	/**
	 * Locale code restored in onCreate with "ar" as the default. The settings result compares it
	 * with newLanguage to schedule a restart in onResume.
	 */
	private String language;
	/**
	 * finish() compares this with language ignoring case and, when they differ, returns RESULT_OK
	 * with a language_changed extra to the caller.
	 */
	private String newLanguage;
	/**
	 * The two toolbar views are looked up again on every click. HandelOnAnimationTimePass reads
	 * them later, so a hide that runs before any click finds childToolbarLayout null and skips it.
	 */
	private View childToolbarLayout;
	private View parentToolbarLayout;
	/**
	 * Variable to determine whether to show right toolbar
	 */
	private boolean shouldShowRightToolbar;
	/**
	 * Index tab last shown, restored from the retained state or the index result and sent back to
	 * the index screen so it reopens on the same tab.
	 */
	private int previouslySelectedIndexTab;
	/**
	 * Tablet-only panels; on phones both stay null, which HandelOnAnimationTimePass checks before
	 * hiding them.
	 */
	private View settingsView;
	private View downloadManagerView;

	/**
	 * Time Handler
	 */

	private Handler timeHandler;
	/**
	 * One shared runnable that hideViewOnAnimationEnd removes and posts again, so several quick
	 * hides collapse into one delayed run.
	 */
	private Runnable animationRunnable;
	/**
	 * With screenLockHandler this forms a repeating five-minute check that keeps the screen on
	 * while audio plays and releases it otherwise.
	 */
	private ScreenLockRunnable screenLockRunnable;
	private Handler screenLockHandler;
	/**
	 * Bound in every onResume and unbound in onPause; its callback sets playBackService and
	 * registers interfaceHandler with the service.
	 */
	private MohafezPlayerServiceConnection serviceConnection = new MohafezPlayerServiceConnection();

	/**
	 * Receives player events posted by the playback service; see InterfaceHandler for the message
	 * layout.
	 */
	private Handler interfaceHandler = new Handler(new InterfaceHandler());

	private DataBaseAccess db;

	/**
	 * Represents the settings drawer
	 */
	private MultiDirectionSlidingDrawer settingsDrawer;

	/**
	 * Checked in onKeyDown, where a back press closes it when it is open instead of leaving the
	 * screen.
	 */
	private MultiDirectionSlidingDrawer emptySettingsDrawer;

	/**
	 * Rebuilt each time the interpretation button opens the list, from the comma-separated ids
	 * stored in preferences.
	 */
	private List<InterpretationSource> enabledInterpretationSources;

	/**
	 * Set by a list choice or restored in onResume from the stored id. setInterpretationMode reads
	 * its id whenever the mode is non-zero, so it must be set before a non-zero mode is stored.
	 */
	protected InterpretationSource selectedInterpretationSource;

	/**
	 * This ListView, with id playbackChoices, also shows continuous playback choices, so each use
	 * resets its adapter, footer and click listener.
	 */
	private ListView interpretationSourcesChoices;

	/**
	 * The "more" footer entry. It is removed before being added again so the list never holds two
	 * copies, and onItemClick treats the last position as this footer.
	 */
	private TextView interpretationSourcesFfooter;

	private boolean isCastingDataSentOnLaunch;

	/**
	 * Bound only when an SD card is available and the data collection answer is "accepted".
	 * uploadService is filled on connect and cleared in onPause.
	 */
	private UploadRecordedVoicesServiceConnection uploadServiceConnection = new UploadRecordedVoicesServiceConnection();
	private UploadRecordedVoicesService uploadService;

	/*
	 * Attaches the user preferred locale to the views' context
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// On API 26 and above the locale is applied by attaching the wrapped context that
		// Helper.loadLocale returns. Older versions attach newBase as it is and rely on the
		// loadLocale call in onCreate.
		if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        } else {
            super.attachBaseContext(newBase);
        }
	}

	/**
	 * Builds the whole screen. The order matters: the database, rewaya and qaree must be loaded
	 * before the pager is created, because getItem reads them; the restored page must be selected
	 * before the handlers and the drag controller are wired; and trackAppUsage needs currentQaree
	 * and rewayaNameEn.
	 */
	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("bookmark_from_notification_extra")
				&& getIntent().getBooleanExtra("bookmark_from_notification_extra", false)
				&& getIntent().hasExtra("bookmark_object_extra")) {
			Bookmark bookmark = (Bookmark) getIntent().getSerializableExtra("bookmark_object_extra");
			PreferenceManager.saveQuranLastAccessedBookmarkId(this,
					bookmark.getQuranRewayaId(), bookmark.getId());

			PreferenceManager.saveQuranPageId(getApplicationContext(),
					bookmark.getPageIndex());

		}
		// The werd id defaults to -1, which means no external werd was passed.
		werdId = getIntent().getIntExtra(
				INTENT_EXTRA_MUEEN_WERD, -1);
		if (werdId != -1)
			handleMueenWerd = true;
		Helper.loadLocale(getApplicationContext(), getApplication());
		setContentView(R.layout.quran_layout_2);
		context = getApplicationContext();
		logger = Logger.getInstance();
		timeHandler = new Handler();
		animationRunnable = new HandelOnAnimationTimePass();
		screenLockHandler = new Handler();
		screenLockRunnable = new ScreenLockRunnable();
		shouldShowRightToolbar = true;
		PreferenceManager.registerOnChangeListener(getApplicationContext(), this);
		// Non-null only after a configuration change. It holds the state that
		// onRetainCustomNonConfigurationInstance returned from the previous instance.
		nonRetainState = (NonRetainState) getLastCustomNonConfigurationInstance();
		// In two-page mode each pager item is a pair of pages, so the count becomes 302 and every
		// page id must be converted to a pair index before it is used with the pager.
		if (this.getString(R.string.tablet_landscap).equals("1")) {
			pagesCount = TWO_PAGES_COUNT;
			tabletLandscap = true;
		}
		if (Helper.isTablet(context)) {
			mIsTablet = true;
			if (Helper.isInPortrait(context))
				tabletPortrait = true;
		}

		db = getDataBaseAccess();

		// Loads the test verse from page 6 and reads its text and that page's font; every fragment
		// is given both to size its text.
		QuraanVerseEncoded testSizeVerse = db.getQuranVerseEncoded(
				QURAN_TEST_SIZE_PAGE_ID, QURAN_TEST_SIZE_VERSE_ID);
		testSizeLine = testSizeVerse.getText();
		testSizeFontName = Helper.getFont(QURAN_TEST_SIZE_PAGE_ID);
		rewayaId = PreferenceManager.restoreRewayaId(this, rewayaId);
		rewayaNameAr = PreferenceManager.restoreRewayaNameAr(this, rewayaNameAr);
		rewayaNameEn = PreferenceManager.restoreRewayaNameEn(this, rewayaNameEn);
		// Must run before the color map and highlight checks below, which read currentRecitation.
		loadCurrentRewaya();

		// The color map button is shown only for rewaya 1 when it is image based.
		View colorMapBtn = findViewById(R.id.btn_color_map);
		if (currentRecitation.getRewayaId() == 1
				&& currentRecitation.getMediaType() == MediaType.IMAGE)
			colorMapBtn.setVisibility(View.VISIBLE);
		else
			colorMapBtn.setVisibility(View.GONE);
		qareeId = PreferenceManager.restoreQareeId(this);
		currentQaree = db.getQareeById(qareeId);
		// Word-by-word highlighting needs both a qaree with segmentation and a font-based rewaya;
		// image rewayas never get it.
		wordByWordHighlightAllowed = currentQaree.isSegmentationEnabled()
				&& currentRecitation.getMediaType() == MediaType.FONT;
		repeateCount = PreferenceManager.restoreReapeateCount(this, repeateCount);
		bulkRepeateCount = PreferenceManager.restoreBulkReapeateCount(this, bulkRepeateCount);
		language = PreferenceManager.restoreLocale(this, "ar");
		// Kept if it already exists, because addToRefs may have created it first.
		if (fragmentsRef == null)
			fragmentsRef = new SparseArray<PageFragment>();
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		// Keeps one page alive on each side of the current one. That is why the cast code can find
		// currentlySelectedPageId ± 1 in fragmentsRef but nothing further away.
		pager.setOffscreenPageLimit(1);
		pagetAdapetr = new QuranActivityBase.MyPagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(pagetAdapetr);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// The page change is handled first so the cast receiver and fragment caching see
				// the new currentlySelectedPageId.
				int newPageId = getPageIdForPosition(position);
				handlePageChange(newPageId);
                if (mCastingApplicationStarted)
                {
					try {
						// The receiver is told which right and left pages to prepare and whether
						// continuous playback is running, so it can follow the same page.
						int[] pagesId = computeRightLeftPageNums();
						boolean isContinuousPlaybackRunning = false;
						if (playBackService != null && playBackService.isPlaying())
							isContinuousPlaybackRunning = true;
						sendMessageToReceiver(new JSONObject().put("command", "prepare_page").put("rightPageNum", pagesId[0]).put("leftPageNum", pagesId[1]).put("rewayaId", rewayaId).put("isContinuousPlaybackRunning", isContinuousPlaybackRunning).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Stops view caching on the fragment that the scroll has just settled on.
				PageFragment f = getPageFragment(getPageIdForPosition(position));
				if (f != null) {
					((QuraanBasePageFragment) f).stopCachingQuranView();
				}
			}// end method onPageSelected

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Settled pages are used for the werd check in the branch below.
				int newPageId = getPageIdForPosition(position);
				// A non-zero offset means a scroll is under way. The fragment being scrolled
				// toward is warmed: the page at position when moving below the current item,
				// otherwise the one at position + 1. With the current item at 10 and a scroll
				// toward 11, position is 10 and the fragment at 11 is chosen.
				if (positionOffset != 0) {
					PageFragment f;
					if (position < pager.getCurrentItem()) {
						f = getPageFragment(getPageIdForPosition(position));
					} else {
						f = getPageFragment(getPageIdForPosition(position + 1));
					}
					if (f != null) {
						((QuraanBasePageFragment) f).startCachingQuranView();
					}
				} else if (lastAccessedBookmark != null && (playBackService == null || !playBackService.isPlaying())) {
				    // Once the pager rests on a page, the werd dialog may be offered, but only
				    // while no continuous playback is running.
				    completeWerdsIfReachedEndOnNewPage(newPageId,lastAccessedBookmark.getId());
                }
			}

			public void onPageScrollStateChanged(int state) {

				// The fragment at the current item is the one whose media bar and bookmarks are
				// shown or hidden here.
				int pos = pager.getCurrentItem();
				PageFragment f = getPageFragment(getPageIdForPosition(pos));
				// At rest, the bookmark image and the page's bookmarks reappear, and tablets show
				// the media bar; during a drag the image is hidden so it does not move with the
				// page.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (tabletLandscap || tabletPortrait) {
						if (f != null) {
							f.showMediaBar();
						}
					}
					lastAccessesedBookmarkImage.setVisibility(View.VISIBLE);
					showBookmarksIfAny(f);
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					lastAccessesedBookmarkImage.setVisibility(View.GONE);
					if (!tabletPortrait) {
						if (f != null)
						{
							f.hideAnimatedMediaBar();
						}
					}
					// In two-page mode the paired neighbour is at pos + 1, and on portrait tablets
					// at pos - 1. Its fixed media bar is hidden together with the current one.
					PageFragment loadedWithf = null;
					if (tabletLandscap)
						loadedWithf = getPageFragment(getPageIdForPosition(pos + 1));
					else if (tabletPortrait)
						loadedWithf = getPageFragment(getPageIdForPosition(pos - 1));
					if (f != null) {
						if (tabletLandscap || tabletPortrait)
							f.hideFixedMediaBar();
						if (loadedWithf != null)
							loadedWithf.hideFixedMediaBar();
					}

				}
			}
		});
		// The saved page defaults to 1; a retained state from a configuration change overrides it
		// and also restores the index tab.
		pageId = PreferenceManager.RestoreQuranPageId(getApplicationContext(), 1);
		if (nonRetainState != null) {
			pageId = nonRetainState.pageId;
			previouslySelectedIndexTab = nonRetainState.indexSelectedTab;
		}
		// Converts a page to its pair index: page 7 gives (7 + 1) / 2 = 4 and page 8 gives 9 / 2 =
		// 4, so pair 4 shows pages 7 and 8.
		if (tabletLandscap)
			pageId = (pageId + 1) / 2;
		// currentlySelectedPageId is assigned right after the selection so that later callers see
		// the restored page even before any scroll event.
		this.setPageSelectin(pageId);
		currentlySelectedPageId = pageId;
		audioListeners = new SparseArray<OnMohafezAudioListener>();
		// These handlers only deliver results once onStart registers them with DownloadFileManeger
		// and RemoveFileManager.
		finishHandler = new Handler(new QuranActivityBase.OnFinishDownloadCallback());
		onRemoveFinishHandler = new Handler(new QuranActivityBase.OnRemoveFinishCallback());
		interpretationHandler = new Handler(new QuranActivityBase.InterpretationCallback());
		fileManagerHandler = new Handler(new QuranActivityBase.FileManagerCallback());

		dragController = new DragController(this);
		dragController.setOnDropListener(new QuranDropListener());
		// The first screen dimension is taken as the width. It centres the bookmark in two-page
		// mode and splits drops between the two pages.
		screenWidth = Helper.getScreenDimensions(this)[0];
		lastAccessesedBookmarkImage = (ImageViewWithRotatedTxt) this
				.findViewById(R.id.last_accessed_bookmark);
		int imageViewWidth = getResources().getDimensionPixelSize(
				R.dimen.bookmark_width);
		int imageViewHeight = getResources().getDimensionPixelSize(
				R.dimen.bookmark_height);
		// In two-page mode the bookmark image is centred over the spine: with a width of 1280 and
		// an image 60 wide the left margin is 640 - 30 = 610. Single pages align it to the right
		// edge instead.
		if (tabletLandscap) {
			((RelativeLayout.LayoutParams) lastAccessesedBookmarkImage.getLayoutParams()).leftMargin = screenWidth
					/ 2 - (imageViewWidth / 2);
		} else
		{
				((RelativeLayout.LayoutParams) lastAccessesedBookmarkImage.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		int[] initialLoc = new int[2];
		// The start position of the bookmark image is handed to the drag controller as the place a
		// drag begins from.
		lastAccessesedBookmarkImage.getLocationOnScreen(initialLoc);
		dragController.setInitialLoc(initialLoc);
		lastAccessesedBookmarkImage
				.setOnTouchListener(new BookmarkTouchListener(this,
						dragController, tabletLandscap, screenWidth,
						imageViewWidth, imageViewHeight, "Quraan"));
		// The data collection question opens when no answer is stored, or when the reanswer flag
		// is still false and the stored answer is "rejected". Because the flag is saved as true
		// right after, a rejection is asked again on at most one more launch.
		String answer = PreferenceManager.restoreDataCollectionAnswer(this.context);
		if ((PreferenceManager.restoreDataCollectionAnswer(this) == null || !PreferenceManager
				.restoreDataCollectionReanswer(this) && answer.equals("rejected"))) {
			startActivityForResult(new Intent(this,
					DataCollectionActivity.class), SettingsPreferenceFragment.DATA_COLLECTION_QUESTION);
		}
		PreferenceManager.saveDataCollectionReanswer(this, true);
		// Search queries need at least 4 characters and return at most 40 results, which the
		// search bar then steps through.
		searchBar = (SearchBar)findViewById(R.id.search_bar);
		searchBar.setSearchBarActionListener(this);
		searchBar.setSearchDataSource(new QuranSearchDataSource());
		searchBar.setMinimumSearchQueryLength(4);
		searchBar.setResultSizeLimit(40);
		
		 interpretationSourcesChoices = (ListView)
				 findViewById(R.id.playbackChoices);

		 LayoutInflater inflater = (LayoutInflater)
				 getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 // The footer is inflated without a parent because it is attached later through
		 // addFooterView.
		 interpretationSourcesFfooter = (TextView)inflater.
		 inflate(R.layout.choice_item, null);

		 interpretationSourcesFfooter.setText(R.string.more);
		 
		// Runs after currentQaree and rewayaNameEn are loaded above, since it logs both.
		trackAppUsage();
		// Only tablets have the settings and downloads panels in this layout.
		if(mIsTablet)
		{
			settingsView = findViewById(R.id.settings);
			downloadManagerView = findViewById(R.id.downloads);
		}
	}

	/**
	 * Restores the interpretation button, binds the services, applies a pending language restart
	 * and refreshes the bookmark and drawings of the current page, in that order.
	 */
	protected void onResume() {
		super.onResume();
		// interpretation mode 0 means no interpretation is selected
		if (PreferenceManager.getInterpretationMode(getApplicationContext()) != 0) {
			((ImageButton) findViewById(R.id.interpretation_btn))
					.setImageResource(R.drawable.explanation_on);
			// Looks up the stored source id among all sources. If none matches,
			// selectedInterpretationSource keeps its earlier value.
			int selectedInterpretationSourceId = PreferenceManager.getSelectedInterpretationSourceId(this);
			List<InterpretationSource> interpretationSources = db.getInterpretationSources();
			for (InterpretationSource source : interpretationSources) {
				if (source.getId() == selectedInterpretationSourceId) {
					selectedInterpretationSource = source;
					break;
				}
			}
		}
        // Binds on every resume; the connection callback sets playBackService and registers
        // interfaceHandler.
        Intent intent = new Intent(getApplicationContext(), MohafezMediaPlayerService.class);
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // playBackService is cleared only by onServiceDisconnected, so it can still hold the
        // previous binding here. If that playback is running, the handler is registered and the
        // screen kept on at once, without waiting for the callback.
        if (playBackService != null) {
        	if (playBackService.isPlaying()) {
				playBackService.registerHandler(interfaceHandler);
				keepScreenON();
            }
        }
        // The upload service is bound only with an SD card and an accepted data collection answer,
        // the same rule notifyNewRecordedFile checks.
        String answer = PreferenceManager.restoreDataCollectionAnswer(this.context);
		if(Helper.isSDCardAvailable(this.context) && answer != null && answer.equals("accepted"))
 		{
 			Intent uploadIntent = new Intent(this.context, UploadRecordedVoicesService.class);
 			this.context.bindService(uploadIntent, uploadServiceConnection, Context.BIND_AUTO_CREATE);
 		}
        // Set by the preference listener or by the settings result. The restart stores the current
        // page first, so the new instance reopens on it.
        if (languageChanged) {
			restartActivity();
			languageChanged = false;
		}
        // Reloads the last accessed bookmark for the current rewaya, which a settings change may
        // have switched, before its highlights are drawn.
        updateBookmarkForRewaya();
        showBookmarksIfAny(getPageFragment(currentlySelectedPageId));
        // draw is set back to true after every activity result, so drawings are repainted on each
        // return.
        if(draw)
        	upDateDrawingForCurrentPage();
	}// end method onResume

	@Override
	public void finish() {
		// A visible choices list takes the back action: the list is closed and the activity stays
		// open. Only when the list was already hidden does finishing go ahead.
		boolean wasVisible = hideChoicesList();
		if (!wasVisible) {
			if (newLanguage != null
					&& !newLanguage.equalsIgnoreCase(language)) {
				Intent data = new Intent();
				data.putExtra("language_changed", true);
				setResult(RESULT_OK, data);
			}
			// Unregistering keeps the service from posting to a handler of a finished activity.
			if (playBackService != null)
				playBackService.unRegisterHandler();
			super.finish();
		}
	}

	protected void onPause() {
		super.onPause();
        // While the service plays, a notification is shown so playback can continue after the
        // activity leaves the screen.
        if (playBackService != null) {
            if (playBackService.isPlaying()) {
                playBackService.showNotification();
            }
        }
        // Only the reset of currentlyPlayingPageId depends on this test; the unbinding below runs
        // on every pause, and failures are only logged.
        if  (playBackService != null)
			currentlyPlayingPageId = -1;
			try{
				unbindService(serviceConnection);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
			try{
				this.context.unbindService(uploadServiceConnection);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
			uploadService = null;
	}// end method onPause


	/**
	 * Leaves outState empty and skips the superclass call; the page and fragment state are kept
	 * through preferences and through the retained non-configuration object instead.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Loads the toolbar views and animations on every click. In the switch below, ids without
	 * their own case fall through from default into the toolbar toggle.
	 */
	public void onClick(View v) {
		childToolbarLayout = findViewById(R.id.right_toolbar_layout);
		parentToolbarLayout = findViewById(R.id.right_toolbar);
		Animation showAnim = AnimationUtils.loadAnimation(context,
				R.anim.right_to_left);
		Animation hideAnim = AnimationUtils.loadAnimation(context,
				R.anim.left_to_right_on_right);
		Animation hideFragmentAnim;
		LinearLayout layout = (LinearLayout) findViewById(R.id.playbackLayout);
		ImageButton toolbarShowHideButton = (ImageButton)findViewById(R.id.right_toolbar_btn);
		int id = v.getId();
		switch (id) {
		// Tablets open the in-layout settings panel loaded with the current values; phones start
		// the settings activity and hand it the interpretation handler through a static setter.
		case R.id.settings_btn: {
			if (mIsTablet) {
				startSettings();
				parentToolbarLayout.setVisibility(View.GONE);
				shouldShowRightToolbar = true;
				settingsView.startAnimation(showAnim);
				settingsView.setVisibility(View.VISIBLE);

			}
			else
			{
				Intent intent = new Intent(this, SettingsFragmentActivity.class);
				intent.putExtra("rewaya_id_extra", rewayaId);
				intent.putExtra("qaree_id_extra", qareeId);
				intent.putExtra("repeat_count_extra", repeateCount);
				intent.putExtra("bulk_repeat_count_extra", bulkRepeateCount);
				SettingsFragmentActivity.setHandler(interpretationHandler);
				startActivityForResult(intent, QURAN_SETTINGS_ACTIVITY_CODE);
			}
		}
			break;
		// Reads the chosen values from the settings fragment when the panel closes. If the
		// fragment is missing, the earlier pending values are applied unchanged.
		case R.id.hide_settings_btn: {
			if (mIsTablet) {
				hideFragmentAnim = AnimationUtils.loadAnimation(context,
						R.anim.fragment_hide_anim);
				settingsView.startAnimation(hideFragmentAnim);
				hideViewOnAnimationEnd();			
				SettingsPreferenceFragment f = (SettingsPreferenceFragment)getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
				if (f!= null) {
					 newRewayaId = f.getRewayaId();
					 newQareeId = f.getQareeId();
					 newRepeateCount = f.getReapeateCount();
					 newBulkReapteCount = f.getSelectionRepeateCount();
					 newLanguage = f.getLanguage();
				}
				shouldShowRightToolbar = true;
				startApplySettings();
				updateBookmarkForRewaya();
			}
		}
			break;
		// An id with no case first goes through hideRightToolbar, which closes the choices list,
		// hides the toolbar and sets shouldShowRightToolbar, and then reaches the toggle.
		default:
			hideRightToolbar(id);
			// falls through to toggle the toolbar
		case R.id.right_toolbar_btn:
			// shouldShowRightToolbar true means the next toggle shows the toolbar. The hide branch
			// delays setting views to GONE until the hide animation has played.
			if (shouldShowRightToolbar) {
				toolbarShowHideButton.setImageResource(R.drawable.hide_right_toolbar_icon);
				parentToolbarLayout.startAnimation(showAnim);
				childToolbarLayout.setVisibility(View.VISIBLE);
				shouldShowRightToolbar = false;
			} else {
				parentToolbarLayout.startAnimation(hideAnim);
				shouldShowRightToolbar = true;
				hideViewOnAnimationEnd();
				toolbarShowHideButton.setImageResource(R.drawable.show_right_toolbar_icon);
			}
			break;
		// Tablets load the file manager fragment with the current qaree and rewaya and show its
		// panel; phones start the downloads activity with the same ids.
		case R.id.download_manager_btn: {
			if (mIsTablet) {
				FileManagetListFragment f = (FileManagetListFragment)getSupportFragmentManager().findFragmentById(R.id.file_manager_fragment);
				if (f != null) {
					f.registerHandler(fileManagerHandler);
					f.changeQareeAndRewaya(qareeId, rewayaId);
				}
				parentToolbarLayout.setVisibility(View.GONE);
				shouldShowRightToolbar = true;
				downloadManagerView.startAnimation(showAnim);
				downloadManagerView.setVisibility(View.VISIBLE);
			}
			else
			{
	
				Intent intent = new Intent(this, QuraanDownloadsActivity.class);
				intent.putExtra("rewaya_id_extra", rewayaId);
				intent.putExtra("qaree_id_extra", qareeId);
				QuraanDownloadsActivity.setHandler(fileManagerHandler);
				startActivity(intent);
			}
		}
			break;
		case R.id.hide_downloads_btn:
			if (mIsTablet) {
				hideFragmentAnim = AnimationUtils.loadAnimation(context,
						R.anim.fragment_hide_anim);
				downloadManagerView.startAnimation(hideFragmentAnim);
				hideViewOnAnimationEnd();
				shouldShowRightToolbar = true;
			}
			break;
		// Does nothing while any recitation plays. When interpretation is on, it is switched off
		// and every live fragment gets a null source. Otherwise rewaya 1 shows the source list and
		// other rewayas show an explanation dialog.
		case R.id.interpretation_btn:
			if (!(fragmentPlaying || isPlayingBack())) {
				ImageButton interpretationButton = (ImageButton) findViewById(R.id.interpretation_btn);
				PageFragment f = getPageFragment(currentlySelectedPageId);
				if (getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION) {
					interpretationButton.setImageResource(R.drawable.explanation_off);
					setInterpretationMode(0);
					pagetAdapetr.handleInterpretationChoiceAction(null);
				}
				else {
					if (rewayaId == 1) {
						LinearLayout choicesLayout = (LinearLayout) findViewById(R.id.playbackLayout);
						TextView header = (TextView) findViewById(R.id.choices_title);
						header.setText(R.string.interpretation_choices_title);
						List<InterpretationSource> sources = db.getInterpretationSources();
						String enabledSourcesIds = PreferenceManager.loadEnabledInterpretationSources(this);
						// Each stored id is used as a 1-based index into the list from
						// getInterpretationSources: "1,3" picks elements 0 and 2. An empty or
						// non-numeric entry makes parseInt throw.
						String[] ids = enabledSourcesIds.split(",");
						enabledInterpretationSources = new ArrayList<InterpretationSource>();
						for(int i = 0 ; i < ids.length;i++) {
							sources.get(Integer.parseInt(ids[i])-1).setContext(this);
							enabledInterpretationSources.add(sources.get(Integer.parseInt(ids[i])-1));
						}
						ArrayAdapter<InterpretationSource> choicesAdapter = new ArrayAdapter<InterpretationSource>(
								this.getApplicationContext(), R.layout.choice_item,
								enabledInterpretationSources);
		
						// Removing first keeps a single footer; passing true makes the footer
						// clickable so onItemClick sees it as the last position.
						interpretationSourcesChoices.removeFooterView(interpretationSourcesFfooter);
						interpretationSourcesChoices.addFooterView(interpretationSourcesFfooter, null, true);
						interpretationSourcesChoices.setAdapter(choicesAdapter);
						interpretationSourcesChoices.setOnItemClickListener(this);
						layout.setVisibility(View.VISIBLE);
					}
					else {
						viewInterpretationAlertDialog();
					}
				}
			}
			break;
		// Continuous playback needs a live fragment, no fragment playback and no interpretation
		// mode. A second press while it runs stops it through closePlayBack.
		case R.id.continuous_playback_btn:
			Log.d("Test", "currentlySelectedPageId " + currentlySelectedPageId);
			PageFragment frag = getPageFragment(currentlySelectedPageId);
			if (frag != null && !fragmentPlaying && getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				if (!isPlayingBack()) {
					ListView choices = (ListView) findViewById(R.id.playbackChoices);
					LinearLayout choicesLayout = (LinearLayout) findViewById(R.id.playbackLayout);
					List<String> choicestext = new ArrayList<String>();
					ArrayAdapter<String> choicesAdapter = new ArrayAdapter<String>(
							this.getApplicationContext(), R.layout.choice_item,
							choicestext);

					TextView header = (TextView) findViewById(R.id.choices_title);
					header.setText(R.string.play_back_header);
					// The shared list drops the interpretation footer so it shows only the
					// playback choices that the fragment adds.
					choices.removeFooterView(interpretationSourcesFfooter);

					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					inflater.inflate(R.layout.list_playback_choices_footer, null);
					choices.setAdapter(choicesAdapter);
					choices.setOnItemClickListener(frag.new OnPlayBackListItemClick());
					// The list shows, and the page is marked as playing, only when the fragment
					// reports that it filled the choices.
					if (frag.showPlayBackChoices(choicesAdapter)) {
						choicesLayout.setVisibility(View.VISIBLE);
						currentlyPlayingPageId = currentlySelectedPageId;
					}
				} else {
					closePlayBack(frag);
				}
			}
			break;
		// With a last accessed bookmark the pager jumps to its page (pair (p + 1) / 2 in two-page
		// mode). Without one, the add-bookmark screen opens on the right page of the current pair:
		// pair 4 gives 4 * 2 - 1 = 7.
		case R.id.last_accessed_bookmark:{
			if (lastAccessedBookmark != null) {
				int latestBookmarkPage = lastAccessedBookmark.getPageIndex();
				if (tabletLandscap) {
					
					setPageSelectin((latestBookmarkPage + 1) / 2);
				}
				else {
					setPageSelectin(latestBookmarkPage); 
				}
			}
			else {
				Intent intent = new Intent(this, AddBookmarkActivity.class);
				intent.putExtra("type_extra", "Quraan");
				intent.putExtra("book_id_extra", 0);
				intent.putExtra("rewaya_id_extra", rewayaId);
				int pageId = currentlySelectedPageId;
				if (tabletLandscap) {
					pageId = currentlySelectedPageId * 2 - 1;
				}
				intent.putExtra("page_id_extra", pageId);
				startActivityForResult(intent, QURAN_ADD_FIRST_BOOKMARK_CODE);
			}
			}
			break;
		case R.id.index_btn:
			startIndexActivity();
			break;
		case R.id.progress_btn:
			startProgressActivity();
			break;
        case R.id.btn_color_map: {
            Intent intent = new Intent(this, ColorMapActivity.class);
            startActivity(intent);
            break;
        }
		}
	}

	/**
	 * Always closes the choices list. The toolbar itself stays open for the toolbar, playback and
	 * interpretation buttons, which act on the open toolbar.
	 */
	private void hideRightToolbar(int id) {
		View view = findViewById(R.id.right_toolbar_layout);
		LinearLayout choicesLayout = (LinearLayout) findViewById(R.id.playbackLayout);
		ImageButton toolbarShowHideButton = (ImageButton)findViewById(R.id.right_toolbar_btn);
		choicesLayout.setVisibility(View.GONE);
		if (id != R.id.right_toolbar_btn
				&& id != R.id.continuous_playback_btn
				&& id != R.id.interpretation_btn) {
			view.setVisibility(View.GONE);
			shouldShowRightToolbar = true;
			toolbarShowHideButton.setImageResource(R.drawable.show_right_toolbar_icon);
		}
	}

	/**
	 * Closes continues playback
	 * 
	 * @param frag
	 */
	void closePlayBack(PageFragment frag) {
		// Passing index_btn, which is not among the excluded ids, makes hideRightToolbar close the
		// toolbar too. The highlight is cleared before stopReader while the playing identifier is
		// still known.
		hideRightToolbar(R.id.index_btn);
		View v = findViewById(R.id.continuous_playback_btn);
		((ImageButton) v)
				.setImageResource(R.drawable.continuous_playback_btn_selector);
		frag.unhighlightSelected(getCurrentlyPlayingIdentifier());
		((OnRefresh) frag).setShouldPlayPageBackground(false);
		((QuraanBasePageFragment) frag).stopSegmentationRunnable(); // stop any remaining words highlighter
		stopReader();
	}

	/**
	 * Does nothing when the settings fragment is absent; otherwise hands it the interpretation
	 * handler and the current values so it shows them.
	 */
	private void startSettings() {
		SettingsPreferenceFragment f = (SettingsPreferenceFragment) getSupportFragmentManager()
				.findFragmentById(R.id.settings_fragment);
		if (f != null) {
			f.registerHandler(interpretationHandler);
			f.laodData(rewayaId, qareeId, repeateCount, bulkRepeateCount, language);
		}
	}

	/**
	 * The pending values are saved first. The rewaya and qaree are re-applied only if one of them
	 * or the media type changed; otherwise the live fragments are refreshed. Repeat counts are
	 * pushed to the player only when they differ.
	 */
	private void startApplySettings() {
		saveToPrefrence(newRewayaId, newQareeId, newRepeateCount, newBulkReapteCount);
		DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
		Rewaya rewaya = db.loadRewaya(newRewayaId);
		if (rewayaId == newRewayaId && rewaya.getMediaType() == currentRecitation.getMediaType()
				&& qareeId == newQareeId) // no rewaya or qaree change
		{
			pagetAdapetr.refresh();
		} else // rewaya or qaree change
		{
			applyRewayaAndQaree(newRewayaId, newQareeId);
		}
		if (newRepeateCount != repeateCount)
			applyRepeateRate(newRepeateCount);
		if (newBulkReapteCount != bulkRepeateCount) {
			applyBulkRepateCount(newBulkReapteCount);
		}
		applyQareeSpeed(qareeSpeed);
	}

	/**
	 * Gives the file manager fragment the handler and the current qaree and rewaya so it lists and
	 * queues the right files.
	 */
	private void startFileManager() {
		FileManagetListFragment f = (FileManagetListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.file_manager_fragment);
		if (f != null) {
			f.registerHandler(fileManagerHandler);
			f.changeQareeAndRewaya(qareeId, rewayaId);
		}
	}

	/**
	 * The fragment being left is refreshed with the current settings before
	 * currentlySelectedPageId moves, and the fragment arrived at gets its part separator set.
	 */
	private void handlePageChange(int newPageId) {
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null) {
			((OnRefresh) f).refresh(rewayaId, qareeId, wordByWordHighlightAllowed);
			((OnRefresh)f).refreshInterpretation();
		}
		currentlySelectedPageId = newPageId;

		PageFragment newFragment = getPageFragment(currentlySelectedPageId);
		if (newFragment != null)
			((OnRefresh) newFragment).setViewPartSeparator();

	}
	
	/**
	 * Offers the werd completion dialog only for a bookmark tied to a khatma and a live fragment
	 * for the page. Accepting advances werds one by one while the page lies past each werd's end,
	 * moving the bookmark record to each new werd start.
	 */
	private void completeWerdsIfReachedEndOnNewPage(int currentPageID, int recordId) {
        Khatma khatma = db.loadKhatmaFromBookmarkId(recordId);
        if (khatma != null && getPageFragment(currentPageID) != null) {
            if (isShowWerdDialogOnNewPage(currentPageID, recordId)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.finished_werd_title)
                        .setMessage(R.string.finished_werd_message)
                        .setPositiveButton(R.string.finished_werd_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        int count = 0;
                                        int firstVerseInPage;
                                        Khatma upComingWerd = khatma;
                                        // The number of werds left caps the loop: a 30-day khatma
                                        // with 12 days done advances at most 18 werds.
                                        int upcomingWerds = khatma.getDurationDays() - khatma.getDoneDays();
                                        boolean allPreviousWerdsCompleted = false;
                                        // A first verse id of 0 on the page is treated as verse 1.
                                        if (((QuraanBasePageFragment) getPageFragment(currentPageID)).firstVerseId != 0)
                                            firstVerseInPage = ((QuraanBasePageFragment) getPageFragment
                                                    (currentPageID)).firstVerseId;
                                        else
                                            firstVerseInPage = 1;
                                        // The loop stops at the first werd not yet passed, when
                                        // setWerdProgress returns null (Quran finished or a
                                        // system-defined khatma), or at the cap. Page-type werds
                                        // ("1") compare end pages; the others compare sura and
                                        // verse against the page's first verse.
                                        while (count < upcomingWerds && !allPreviousWerdsCompleted && upComingWerd != null) {
                                            if (upComingWerd.getDailyAmountType().equals("1")) {
                                                if (upComingWerd.getWerdEndPage() <= currentPageID) {
                                                    upComingWerd = setWerdProgress(upComingWerd, false);
                                                    if (upComingWerd != null)
                                                        db.editBookmarkRecord(lastAccessedBookmark.getId(), currentPageID, upComingWerd.getWerdStartSuraId(), upComingWerd.getWerdStartVerseId(), false, -1);
                                                } else
                                                    allPreviousWerdsCompleted = true;
                                            } else if (upComingWerd.getWerdEndSuraId() < ((QuraanBasePageFragment)
                                                    getPageFragment
                                                            (currentPageID)).firstSuraId) {
                                                upComingWerd = setWerdProgress(upComingWerd, false);
                                                if (upComingWerd != null)
                                                    db.editBookmarkRecord(lastAccessedBookmark.getId(), currentPageID, upComingWerd.getWerdStartSuraId(), upComingWerd.getWerdStartVerseId(), false, -1);
                                            } else if (upComingWerd.getWerdEndSuraId() == ((QuraanBasePageFragment)
                                                    getPageFragment
                                                            (currentPageID)).firstSuraId && upComingWerd
                                                    .getWerdEndVerseId() < firstVerseInPage) {
                                                upComingWerd = setWerdProgress(upComingWerd, false);
                                                if (upComingWerd != null)
                                                    db.editBookmarkRecord(lastAccessedBookmark.getId(), currentPageID, upComingWerd.getWerdStartSuraId(), upComingWerd.getWerdStartVerseId(), false, -1);
                                            } else
                                                allPreviousWerdsCompleted = true;
                                            count++;
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.finished_werd_no, new DialogInterface
                                .OnClickListener() {
                            // Declining records that the end message was shown for this khatma.
                            public void onClick(DialogInterface dialog, int which) {
                                db.setWerdEndMsgShown(khatma.getId(), db.getWritableDatabase());
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }
	
	/**
	 * Like the page version, but it compares the werd end with the bookmark's own sura and verse,
	 * and moves the bookmark record to each passed werd's end. When the dialog does not apply, a
	 * reminder toast is shown instead.
	 */
	private void completeWerdsIfReachedEndOnBookMarkChanged(int recordId) {
        Khatma khatma = db.loadKhatmaFromBookmarkId(recordId);
        if (khatma != null) {
            if (isShowWerdDialogOnBookMarkChanged(recordId)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.finished_werd_title)
                        .setMessage(R.string.finished_werd_message)
                        .setPositiveButton(R.string.finished_werd_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Khatma upComingWerd = khatma;
                                        int upcomingWerds = khatma.getDurationDays() - khatma.getDoneDays();
                                        boolean allPreviousWerdsCompleted = false;

                                        int count = 0;
                                        while (count < upcomingWerds && !allPreviousWerdsCompleted && upComingWerd != null) {
                                            if (upComingWerd.getWerdEndSuraId() < lastAccessedBookmark.getArticleId()) {
                                                db.editBookmarkRecord(lastAccessedBookmark.getId(), lastAccessedBookmark.getPageIndex(), upComingWerd.getWerdEndSuraId(), upComingWerd.getWerdEndVerseId(), false, -1);
                                                upComingWerd = setWerdProgress(upComingWerd, false);
                                            } else if (upComingWerd.getWerdEndSuraId() == lastAccessedBookmark.getArticleId() && upComingWerd.getWerdEndVerseId() <= lastAccessedBookmark.getVerseId()) {
                                                db.editBookmarkRecord(lastAccessedBookmark.getId(), lastAccessedBookmark.getPageIndex(), upComingWerd.getWerdEndSuraId(), upComingWerd.getWerdEndVerseId(), false, -1);
                                                upComingWerd = setWerdProgress(upComingWerd, false);
                                            } else
                                                allPreviousWerdsCompleted = true;
                                            count++;
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.finished_werd_no, new DialogInterface
                                .OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                db.setWerdEndMsgShown(khatma.getId(), db.getWritableDatabase());
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.update_bookmark_reminder), Toast.LENGTH_LONG)
                        .show();
            }

        }
    }
	
	/**
	 * Only daily types "0", "2" and "3" can show the dialog here; a page-type khatma always falls
	 * back to the reminder toast. The werd counts as passed when its end sura precedes the
	 * bookmark's sura, or the sura is the same and its end verse is at or before the bookmark's
	 * verse.
	 */
	private boolean isShowWerdDialogOnBookMarkChanged(int recordId) {
        Khatma khatma = db.loadKhatmaFromBookmarkId(recordId);
        boolean showWerdCompletedDialog = false;
        if (khatma != null) {
            if (khatma.getDailyAmountType().equals("0") || khatma.getDailyAmountType().equals("2") || khatma.getDailyAmountType().equals("3")) {
                if (khatma.getWerdEndSuraId() < lastAccessedBookmark.getArticleId()) {
                    showWerdCompletedDialog = true;
                } else if (khatma.getWerdEndSuraId() == lastAccessedBookmark.getArticleId() && khatma
                        .getWerdEndVerseId() <= lastAccessedBookmark.getVerseId()) {
                    showWerdCompletedDialog = true;
                }
            }
        }
        return showWerdCompletedDialog;
    }

	/**
	 * Page-type werds are passed once their end page is at or before the current page. Other types
	 * are passed when the end sura precedes the page's first sura, or the sura is the same and the
	 * end verse is before the page's first verse. The caller has already checked that the fragment
	 * exists.
	 */
	private boolean isShowWerdDialogOnNewPage(int currentPageID, int recordId) {
        Khatma upComingWerd = db.loadKhatmaFromBookmarkId(recordId);
        int firstVerseInPage;
        boolean showWerdCompletedDialog = false;
        if (((QuraanBasePageFragment) getPageFragment(currentPageID)).firstVerseId != 0)
            firstVerseInPage = ((QuraanBasePageFragment) getPageFragment(currentPageID)).firstVerseId;
        else
            firstVerseInPage = 1;
        if (upComingWerd.getDailyAmountType().equals("1")) {
            if (upComingWerd.getWerdEndPage() <= currentPageID)
                showWerdCompletedDialog = true;
        } else if (upComingWerd.getWerdEndSuraId() < ((QuraanBasePageFragment) getPageFragment(currentPageID))
                .firstSuraId) {
            showWerdCompletedDialog = true;
        } else if (upComingWerd.getWerdEndSuraId() == ((QuraanBasePageFragment) getPageFragment
                (currentPageID)).firstSuraId && upComingWerd.getWerdEndVerseId() < firstVerseInPage) {
            showWerdCompletedDialog = true;
        }
        return showWerdCompletedDialog;
    }


	/**
	 * Sets the settings to preferences
	 * 
	 * @param rewayaId
	 * @param qareeId
	 * @param repeateRate
	 * @param bulkRepeateCount
	 */
	private void saveToPrefrence(int rewayaId, int qareeId, int repeateRate,
			int bulkRepeateCount) {
		// Stores all four values in one session write, so a restart restores them together.
		PreferenceManager.saveSession(this, rewayaId, qareeId, repeateRate,
				bulkRepeateCount);
	}

	/**
	 * Stores the count and updates a live player; a player created later gets it in
	 * registerAudioListener.
	 */
	private void applyRepeateRate(int repeateRate) {
		repeateCount = repeateRate;
		if (player != null)
			player.changeNumberOfRepeats(repeateCount);
	}

	/**
	 * Same pattern as applyRepeateRate, for the bulk repeat count.
	 */
	private void applyBulkRepateCount(int bulkRepeateCount) {
		this.bulkRepeateCount = bulkRepeateCount;
		if (player != null)
			player.changeNumberOfBulkRepeats(bulkRepeateCount);
	}

	private void applyQareeSpeed(int speed) {

	}

	/**
	 * Tells the cast receiver only when the rewaya really changes and loads the qaree only when it
	 * differs. It then recomputes highlighting, stops playback on the current page and refreshes
	 * every live fragment. The tablet file manager, the color map button and casting availability
	 * follow the new rewaya.
	 */
	private void applyRewayaAndQaree(int rewayaId, int qareeId) {
		if (this.rewayaId != rewayaId) // notify the cast receiver of the new rewaya
		{
			try {
				sendMessageToReceiver(new JSONObject()
						.put("command", "apply_rewaya_change").put("rewayaId", rewayaId)
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.rewayaId = rewayaId;
		loadCurrentRewaya();
		if (this.qareeId != qareeId) {
			currentQaree = db.getQareeById(qareeId);
			this.qareeId = qareeId;
		}
		wordByWordHighlightAllowed = currentQaree.isSegmentationEnabled()
				&& currentRecitation.getMediaType() == MediaType.FONT;
		closePlayBack(getPageFragment(currentlySelectedPageId));
		pagetAdapetr.refresh();
		pagetAdapetr.refreshInterpretation();
		if (mIsTablet) {
			FileManagetListFragment f = (FileManagetListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.file_manager_fragment);
			f.changeQareeAndRewaya(qareeId, rewayaId);
		}
		View colorMapBtn = findViewById(R.id.btn_color_map);
		if (currentRecitation.getRewayaId() == 1
				&& currentRecitation.getMediaType() == MediaType.IMAGE)
			colorMapBtn.setVisibility(View.VISIBLE);
		else
			colorMapBtn.setVisibility(View.GONE);
		disableCastingIfNeccassry();
	}

	/**
	 * Sets the selection of the pager to a specific page
	 * 
	 * @param page
	 *            the page to select
	 */
	private void setPageSelectin(int page) {
		// Scrolls smoothly to the page's position. The separator is then set on whichever fragment
		// currentlySelectedPageId names after the selection call.
		int toSet = getPositionForPageId(page);
		pager.setCurrentItem(toSet, true);
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null)
			((OnRefresh) f).setViewPartSeparator();
	}

	/**
	 * Positions run opposite to page ids: page = pagesCount - position. With 604 pages, position 0
	 * is page 604 and position 603 is page 1; in two-page mode position 0 is pair 302.
	 */
	private int getPageIdForPosition(int position) {
		return pagesCount - position;
	}

	/**
	 * The inverse of getPageIdForPosition: with 604 pages, page 1 is position 603.
	 */
	private int getPositionForPageId(int pageId) {
		return pagesCount - pageId;
	}

	/**
	 * Returns null once the adapter is gone or when the page is not live.
	 */
	protected PageFragment getPageFragment(int page) {
		return pagetAdapetr == null ? null : pagetAdapetr
				.getFragment(page);
	}

	/**
	 * Captures the current fragment's state for retention, releases the local player and stores
	 * the page being read (the last active page in two-page mode) in preferences and in the
	 * default bookmark. It then closes open dialogs and, when finishing with an external werd,
	 * launches the external app with the werd id and page.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// pageId first holds the pager position and is later replaced with a real page id.
		int pageId = pager.getCurrentItem();
		Fragment f = pagetAdapetr.getFragment(getPageIdForPosition(pageId));
		if (f != null)
			saveState = tabletLandscap ? ((QuraanTwoPagesFragment) f)
				.getNonRetainState() : ((QuraanPageFragment) f)
				.getNonRetainState() ;
		// Runs before the page is saved, so word highlighting stops on the fragment still being
		// shown.
		clearReader();
		if (f != null) {
			if (tabletLandscap)
				pageId = ((QuraanTwoPagesFragment) f).getLastActivePageId();
			else
				pageId = ((PageFragment) f).getPageId();
			PreferenceManager.saveQuranPageId(this.getApplicationContext(),
					pageId);
			DataBaseAccess db = getDataBaseAccess();
			db.editDefaultBookmark("Quraan", 0, rewayaId,
					pageId, -1, false);
		}
		if (dialog != null)
			dialog.dismissAllowingStateLoss();
		if (noInternetDialog != null)
			noInternetDialog.dismissAllowingStateLoss();
		if (cancelDeleteConfirmDialog != null)
			cancelDeleteConfirmDialog.dismissAllowingStateLoss();
		// In two-page mode the stored page is incremented once before being sent.
		if (handleMueenWerd) {
			int werdPageId = pageId;
			if (tabletLandscap) {
				werdPageId++;
			}
			if (isFinishing()) {
				Intent intent = new Intent();
				intent.setClassName(MUEEN_PACKAGE_NAME, MUEEN_Activity_NAME);
				intent.setPackage(MUEEN_PACKAGE_NAME);
				intent.setAction(MUEEN_ACTION_NAME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("werdId", werdId);
				intent.putExtra("pageId", werdPageId);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Starts cache cleanup, then drops fragment references and the adapter so later
		// getPageFragment calls return null.
		new EmptyCacheAsyncTask(getApplicationContext()).execute();
		fragmentsRef.clear();
		pagetAdapetr = null;
		super.onDestroy();
	}

	/**
	 * Releases the player and stops word highlighting on the current page
	 */
	private void clearReader() {
		// Releases the local player so registerAudioListener creates a fresh one, stops
		// segmentation on the shown fragment and clears fragmentPlaying.
		if (player != null) {
			player.release();
			player = null;
		}
		int pageId = pager.getCurrentItem();
		Fragment f = pagetAdapetr.getFragment(getPageIdForPosition(pageId));
		if (f != null) {
			((QuraanBasePageFragment) f).stopSegmentationRunnable();
		}
		fragmentPlaying = false;
	}

	/**
	 * Sends the current sura, rewaya, page and index tab to the index screen. In two-page mode the
	 * page is the pair's right page, for example pair 4 gives 7. Single-page fragments also send
	 * their first sura and verse.
	 */
	private void startIndexActivity() {
		Intent intent = new Intent(this, QuranIndexActivity.class);
		int suraId;
		PageFragment f = pagetAdapetr.getFragment(getPageIdForPosition(pager
				.getCurrentItem()));
		if (f != null) {
            suraId = f.getSuraOrHierarchyId();
            intent.putExtra("sura_id_extra", suraId);
			intent.putExtra("rewaya_id", rewayaId);
			if (tabletLandscap) {
				intent.putExtra("page_id_extra", currentlySelectedPageId * 2 - 1);
			} else {
				intent.putExtra("page_id_extra", currentlySelectedPageId);
			}
			intent.putExtra("visible_tab_extra", previouslySelectedIndexTab); 
		}
		if (f.getClass() == QuraanPageFragment.class) {
			intent.putExtra(
					"first_sura_id_extra",
					((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId))
							.firstSuraId);
			intent.putExtra(
					"first_verse_id_extra",
					((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId))
							.firstVerseId);
		}
		startActivityForResult(intent, QURAN_INDEX_ACTIVITY_CODE);
	}

	private void startProgressActivity() {
		Intent intent = new Intent(this, QuranProgressActivity.class);
		intent.putExtra("rewaya_id_extra", rewayaId);
		startActivity(intent);
	}

	/*
	 * Receives results from subactivities
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code; after any result draw is set back to true and the
		// superclass gets the result.
		switch (requestCode) {
		case QURAN_INDEX_ACTIVITY_CODE: // index result
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("visible_tab_extra"))
					previouslySelectedIndexTab = data.getIntExtra("visible_tab_extra", 0);
				// A bookmark chosen in the index becomes the last accessed one. Its image shows
				// the khatma type label when a khatma is attached, otherwise its title.
				if (data.hasExtra("bookmark_object_extra")) {
					lastAccessedBookmark = (Bookmark) data
							.getSerializableExtra("bookmark_object_extra");
					String bookmarkTitle;
					if (lastAccessedBookmark.getKhatma() == null) {
						bookmarkTitle = lastAccessedBookmark.getTitle();
					}
					else {
						bookmarkTitle = lastAccessedBookmark.getKhatma().getKhatmaTypeValue(context);
					}
					lastAccessesedBookmarkImage.setText(bookmarkTitle);
					int bookmarkColor = lastAccessedBookmark.getBookmarkColor();
					lastAccessesedBookmarkImage.setBookmarkColor(bookmarkColor);
					// Colors are ARGB ints with the same 0xff alpha, so the signed comparison
					// orders them by RGB value: 0xffe0c060 is at least ORANGE and gets black text,
					// while 0xff305080 is below it and gets white text.
					if (bookmarkColor >= ORANGE)
						lastAccessesedBookmarkImage.setTextColor(BLACK);
					else
						lastAccessesedBookmarkImage.setTextColor(WHITE);
					currentBookmarkColor = bookmarkColor;
				}
				// In two-page mode the page is converted to its pair: page 9 goes to pair 5.
				if (data.hasExtra("page_id_extra")) {
					int newPage = data.getIntExtra("page_id_extra", 1);
					if (tabletLandscap)
						setPageSelectin((newPage + 1) / 2);
					else {
						setPageSelectin(newPage);
					}
				}
			}
			break;
		// Runs whatever the result code: all values are reloaded from preferences, a changed
		// locale schedules a restart in onResume, and the settings and bookmark are applied at
		// once.
		case QURAN_SETTINGS_ACTIVITY_CODE:
			newRewayaId = PreferenceManager.restoreRewayaId(this, 1);
			newQareeId = PreferenceManager.restoreQareeId(this);
			newRepeateCount = PreferenceManager.restoreReapeateCount(this, 1);
			newBulkReapteCount = PreferenceManager.restoreBulkReapeateCount(this, 1);
			newLanguage = PreferenceManager.restoreLocale(getApplicationContext(), "ar");
			if(!language.equals(newLanguage))
				languageChanged = true;
			startApplySettings();
			updateBookmarkForRewaya();
			break;
		// Stores the new bookmark as last accessed only if none has been chosen in the meantime.
		case QURAN_ADD_FIRST_BOOKMARK_CODE:
			if (resultCode == RESULT_OK)
			{
				if (lastAccessedBookmark == null) {
					int bookmarkId = data.getIntExtra("bookmark_id_extra", -1);
					PreferenceManager.saveQuranLastAccessedBookmarkId(this, rewayaId, bookmarkId);
				}
			}
			break;
		// DATA_COLLECTION_QUESTION is the DataCollectionActivity request. Acceptance ticks the
		// upload option in the settings fragment.
		case SettingsPreferenceFragment.DATA_COLLECTION_QUESTION: // data collection
			// On acceptance the tablet settings fragment, when present, ticks its upload option.
			if(resultCode == Activity.RESULT_OK)
			{
				SettingsPreferenceFragment f = (SettingsPreferenceFragment) getSupportFragmentManager()
						.findFragmentById(R.id.settings_fragment);
				if (f != null) {
					f.setCheckedForUploadRecorded(true);
				}
			}
			break;
		case OPEN_DRAWING_ACTIVITY:
			if(resultCode == Activity.RESULT_OK)
			{
				upDateDrawingForCurrentPage();
			}
			break;
        default:
            break;
		}// end switch
		draw = true;
		super.onActivityResult(requestCode, resultCode, data);
	}// end method onActivityResult

	/**
	 * The player is created lazily on the first registration and given the current repeat counts;
	 * later registrations only add the listener under the page id.
	 */
	@Override
	public void registerAudioListener(OnMohafezAudioListener listner,
			int pageId) {
		audioListeners.put(pageId, listner);

		if (player == null) {
			player = new MohafezMediaPlayer(this, mRemoteMediaPlayer);
			player.setOnFinishMohafezRecordsListner(this);
			player.changeNumberOfRepeats(repeateCount);
			player.changeNumberOfBulkRepeats(bulkRepeateCount);
		}
	}// end method registerAudioListener

	/**
	 * Removes the page's listener so later player events for that page are dropped.
	 */
	public void unregisterAudioLisetner(int pageId) {
		audioListeners.remove(pageId);
	}// end method unregisterAudioLisetner

	/**
	 * Adds an audio verse to the media player if a verse at a given identifier
	 * doesn't exist
	 * 
	 * @param identifier
	 *            The verse identifier
	 * @param verseUri
	 *            The verse uri which can be a file path or url
	 */
	public void addTrack(String identifier, String verseUri,
			boolean isReadyToPlay, String pageId) {
		// Does nothing without a player, so tracks added before any listener registers are lost.
		if (player != null)
			player.addTrack(identifier, verseUri, isReadyToPlay, pageId);
	}// end method addTrack

	/**
	 * Asks the media player to play currently added tracks
	 */
	public boolean playTracks(boolean isPlayingUser) {
		// Locks the orientation so a rotation cannot recreate the activity mid-playback. With no
		// player it reports true.
		blockUiFromOrinetation();
		return player != null ? player.playTracks(isPlayingUser) : true;
	}// end method playTracks

	/**
	 * Pauses the reader
	 */
	public void pauseReader() {
		// Releases the orientation lock and clears fragmentPlaying before pausing, then lets the
		// superclass run its own pause handling.
		releaseUiToOrientation();
		fragmentPlaying = false;
		if (player != null)
			player.pause();

		super.pauseReader();
	}

	/**
	 * Stops the reader and any continuous playback
	 */
	public void stopReader() {
		// Notifies the cast receiver if an interpretation is playing locally, tells the listener
		// of the player's page that the track stopped, stops the player, then ends continuous
		// playback and lets the screen lock again.
		releaseUiToOrientation();
		fragmentPlaying = false;
		String identifier;
		OnMohafezAudioListener listener;
		if (getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION
				&& player != null 
				&& player.isPlaying())
			sendMessageToReceiver(GoogleCastHelper.createMessageAllTracksFinished());
		if (player != null) {
			identifier = player.getCurrentlyPlayingIdentifier();
			if (identifier != null) {
				// The listener key is the first page parsed from the player's page identifier.
				int[] res = Helper.getPagesFromIdentify(player.getPageId());
				listener = audioListeners.get(res[0]);
				if (listener != null)
					listener.onMediaPlayerStopped(identifier, pageId + "_"
							+ pageId);
			}
			player.stop();
		}
		// While the service still plays, the cast receiver is also told that all tracks finished.
		if (playBackService != null) {
			if (playBackService.isPlaying())
				sendMessageToReceiver(GoogleCastHelper
						.createMessageAllTracksFinished());
		}
		stopContinuousPlayBack();
        allowScreenLock();
	}

	public void setReadyTrack(String identifier, boolean isReadyToPlay) {
		if (player != null)
			player.setReadyTrack(identifier, isReadyToPlay);
	}// end method setReadyTrack

	/**
	 * Clears all current player tracks
	 */
	public void clearTracks() {
		if (player != null)
			player.clearTracks();
	}// end method clearTracks

	/**
	 * Marks the given page as the one currently playing
	 * 
	 * @param pageId
	 *            Page identifier
	 */
	public void playPage(int pageId) {
		// Marks the page so that, when its records finish, onFinishMohafezRecordsListner flips to
		// the next page instead of notifying the page.
		currentlyPlayingPageId = pageId;
	}

	/**
	 * Clears the currently playing page if it is the given one
	 * 
	 * @param pageId
	 *            Page identifier
	 */
	public void stopPlayPage(int pageId) {
		// Clears the mark only for the page that holds it, so stopping another page leaves
		// playback flipping in place.
		if (currentlyPlayingPageId == pageId)
			currentlyPlayingPageId = -1;
	}

	/**
	 * Queues the download; DownloadFileManeger schedules it and the result comes back through
	 * finishHandler into OnFinishDownloadCallback.
	 */
	public void addAudioDownlaodTask(int rewayaId, int qareeId, int suraId,
			int verseId, String versePath, String identifier, String pageId,
			int periority, boolean storeToSDCard) {
		DownloadFileManeger.addTask(new DownloadAudioAsyncTask(rewayaId,
				qareeId, suraId, verseId, pageId, versePath, identifier,
				finishHandler, getDataBaseAccess(), periority, this,
				storeToSDCard));
	}// end method addAudioDownlaodTask
	
	/**
	 * Same as addAudioDownlaodTask for translation audio, with the translation source passed to
	 * the task.
	 */
	public void addAudioTranslationDownlaodTask(int qareeId,
			int suraId, int verseId, String versePath, String identifier,
			String pageId, int periority, boolean storeToSDCard,  TranslationSource translationSource) {
		DownloadFileManeger.addTask(new DownloadAudioTranslationAsyncTask(qareeId,
				suraId, verseId, pageId, versePath, identifier,
				finishHandler, getDataBaseAccess(), periority, this,
				storeToSDCard, translationSource));
	}// end method addAudioTranslationDownlaodTask

	/**
	 * If the finished page is the one marked as playing, playback moves on: the page is finished,
	 * the pager flips to the next page and that page is asked to play. For example, when page 10
	 * ends while marked, the mark becomes 11 and the pager moves to 11. Any other page only gets
	 * the callback.
	 */
	public void onFinishMohafezRecordsListner(String pageIdentifier) {
		fragmentPlaying = false;
		int[] res = Helper.getPagesFromIdentify(pageIdentifier);
		int pageId = res[0];
		if (pageId == currentlyPlayingPageId) // in case typical pagination such
												// as view pager used to
												// automatically flip pages upon
												// playing of their contents
		{
			PageFragment f = getPageFragment(pageId);
			if (f != null) {
				((OnRefresh) f).finishPlayPage();
			}
			currentlyPlayingPageId = pageId + 1;
			setPageSelectin(pageId + 1);
			PageFragment nextFragment = getPageFragment(pageId + 1);
			if (nextFragment != null) {
				((OnRefresh) nextFragment).setShouldPlayPage(true);
			}
		} else {
			OnMohafezAudioListener listner = audioListeners.get(pageId);
			if (listner != null)
				listner.onFinishMohafezRecordsListner(pageIdentifier);
		}
		// While casting is on, the receiver is told that all tracks finished.
		if (PreferenceManager.restoreCastingState(context)) {
			sendMessageToReceiver(GoogleCastHelper
					.createMessageAllTracksFinished());
		}
	}// end method onFinishMohafezRecordsListner

	public void onStartPlayRecord(String identifier, String pageIdentifier,
			boolean isTrackDownloaded) {
		// The first page parsed from the page identifier selects the listener; a page without a
		// listener ignores the event.
		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		OnMohafezAudioListener listner = audioListeners.get(pageId);
		if (listner != null) {
			listner.onStartPlayRecord(identifier, pageIdentifier,isTrackDownloaded);
		}

	}// end method onStartPlayRecord

	public void onFinishPlyingRecord(String identifier, String pageIdentifier) {

		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		OnMohafezAudioListener listner = audioListeners.get(pageId);
		if (listner != null) {
			listner.onFinishPlyingRecord(identifier, pageIdentifier);
		}
	}// end method onFinishPlyingRecord

	public void onError(String identifier, String pageIdentifier) {
		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		OnMohafezAudioListener listner = audioListeners.get(pageId);
		if (listner != null)
			listner.onError(identifier, pageIdentifier);
	}// end onError

	/**
	 * Handles the same index and progress actions as the toolbar buttons.
	 */
	@Override
	public void onActionBarBtnClick(int resId) {
		switch (resId) {
		case R.id.index_btn:
			startIndexActivity();
			break;
		case R.id.progress_btn:
			startProgressActivity();
			break;

		default:
			break;
		}

	}

	public void setSwipeable(boolean swipeable) {
		pager.setSwipeable(swipeable);
	}

	/**
	 * @return the currentlyPlayingIdentifier
	 */

	@Override
	public String getCurrentlyPlayingIdentifier() {
		// During continuous playback the service's identifier wins; otherwise the local player's,
		// and null when neither exists.
		return playBackService != null && isPlayingBack() ? playBackService
				.getCurrentlyPlayingIdentifier() : player != null ? player
				.getCurrentlyPlayingIdentifier() : null;
	}

	/**
	 * Lets a fragment register itself when it was created without going through getItem; an entry
	 * for the same page is replaced.
	 */
	public void addToRefs(PageFragment fragment) {
		if (fragmentsRef == null)
			fragmentsRef = new SparseArray<PageFragment>();
		fragmentsRef.put(fragment.getPageId(), fragment);
	}

	/**
	 * Places the bookmark where the dragged image is dropped on the current page.
	 */
	class QuranDropListener implements onDropListener {

		/**
		 * Finds the verse under the drop point. No verse, or verse 0, leaves sura and verse at -1,
		 * which marks a page-level bookmark.
		 */
		public void onDrop(float dropX, float dropY) {
			int suraId, pageId;
			int verseId;
			pageId = currentlySelectedPageId;
			suraId = -1;
			verseId = -1;
			PageFragment fragment = getPageFragment(currentlySelectedPageId);
			int[] verseIdentifier = fragment.getVerseIdentifierAtPos(dropX, dropY);
			if (verseIdentifier != null && verseIdentifier[1] != 0) {
				suraId = verseIdentifier[0];
				verseId = verseIdentifier[1];
			}
			// In two-page mode the right half holds the odd page: for pair 4 on a 1280-wide
			// screen, a drop at x 900 gives page 7 and a drop at x 300 gives page 8.
			if (tabletLandscap) {
				if (dropX > screenWidth / 2)
					pageId = currentlySelectedPageId * 2 - 1;
				else
					pageId = currentlySelectedPageId * 2;
			}
			// With no bookmark yet, the add screen opens prefilled with the drop position.
			if (lastAccessedBookmark == null) {

				Intent intent = new Intent(QuranActivityBase.this,
						AddBookmarkActivity.class);
				intent.putExtra("type_extra", "Quraan");
				intent.putExtra("book_id_extra", 0);
				intent.putExtra("page_id_extra", pageId);
				intent.putExtra("article_id_extra", suraId);
				intent.putExtra("verse_id_extra", verseId);
				intent.putExtra("rewaya_id_extra", rewayaId);

				startActivityForResult(intent, QURAN_ADD_FIRST_BOOKMARK_CODE);
				return;
			}
			// The database is touched only when page, sura or verse differ from the stored
			// bookmark.
			if (lastAccessedBookmark.getPageIndex() != pageId
					|| lastAccessedBookmark.getArticleId() != suraId
					|| lastAccessedBookmark.getVerseId() != verseId) {
				int recordId = lastAccessedBookmark.getId();
				db.editBookmarkRecord(recordId, pageId, suraId, verseId,
						false, -1);
				lastAccessedBookmark = db.getBookmarkByIdWithKhatma(recordId);
                Khatma khatma = db.loadKhatmaFromBookmarkId(recordId);
                // The werd end counts as reached when the bookmark's sura is past the werd end
                // sura, or the sura is the same and the verse is at or after the end verse, or,
                // for page-based werds with no end sura, the bookmark page is at or after the end
                // page.
                if (khatma != null && (khatma.getWerdEndSuraId() > 0 && lastAccessedBookmark
                        .getArticleId() > khatma.getWerdEndSuraId() || khatma.getWerdEndSuraId() > 0 &&
                        lastAccessedBookmark.getArticleId() == khatma.getWerdEndSuraId()
                        && lastAccessedBookmark.getVerseId() >= khatma.getWerdEndVerseId()
                        || khatma.getWerdEndSuraId() <= 0 && lastAccessedBookmark.getPageIndex() >= khatma
                        .getWerdEndPage())) {
                    if (playBackService == null || !playBackService.isPlaying()) {
                        completeWerdsIfReachedEndOnBookMarkChanged(recordId);
                    }
                }
			}
			// The confirmation shows even when the drop left the bookmark where it was.
			Toast.makeText(context,
					getString(R.string.bookmark_allocated), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns the single DataBaseAccess held by the application object.
	 */
	@Override
	public DataBaseAccess getDataBaseAccess() {
		MohafezApplication application = (MohafezApplication) QuranActivityBase.this
				.getApplication();
		return application.getDataBaseAccess();
	}

	/**
	 * Closes an opened settings drawer when back is pressed
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open settings drawer, reloading the settings fragment from the
		// current values, then an open empty drawer; only otherwise does the superclass handle the
		// key.
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && settingsDrawer != null && settingsDrawer.isOpened()) {
			SettingsPreferenceFragment f = (SettingsPreferenceFragment) getSupportFragmentManager()
					.findFragmentById(R.id.settings_fragment);
			if (f != null) {
				newRewayaId = f.getRewayaId();
				newQareeId = f.getQareeId();
				newRepeateCount = f.getReapeateCount();
				newBulkReapteCount = f.getSelectionRepeateCount();
			}
			startSettings();
			settingsDrawer.close();
			return handled;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && emptySettingsDrawer != null && emptySettingsDrawer.isOpened()) {
			emptySettingsDrawer.close();
			return handled;
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}// end onKeyDown

	public void setFragmentPlaying(boolean playing) {
		fragmentPlaying = playing;
	}// end method setFragmentPlaying

	public boolean getFragmentPlaying() {
		return fragmentPlaying;
	} // end method getFragmentPlaying

	/**
	 * During continuous playback the service's page is returned in the form "p_p"; otherwise the
	 * local player's page identifier, or null without a player.
	 */
	public String getMediaPlayerPageId() {
		String playingPageId;
		if (playBackService != null && isPlayingBack()) {
			int page = playBackService.getPlayingPage();
			playingPageId = page + "_" + page;
		} else
			playingPageId = player != null ? player.getPageId() : null;
		return playingPageId;
	}// end method getMediaPlayerPageId

	/**
	 * Queues removal of a sura's audio; completion is reported through onRemoveFinishHandler into
	 * OnRemoveFinishCallback.
	 */
	public void addRemoveAudioTask(Sura sura, int rewayaId, int qareeId,
			String identifier) {
		DeleteSuraAsyncTask task = new DeleteSuraAsyncTask(identifier,
				getDataBaseAccess(), sura, qareeId, rewayaId, getApplicationContext(),
				onRemoveFinishHandler);
		RemoveFileManager.addTask(task);
	}// end method addRemoveAudioTask

	/**
	 * Used when a selection runs past the page: the pager flips forward and the next fragment, if
	 * live, is told to select its first verse.
	 */
	public void flipToNextAndSelectFirst(int pageId) {
		setPageSelectin(pageId + 1);
		PageFragment f = getPageFragment(pageId + 1);
		if (f != null) {
			((OnRefresh) f).setSelectFirst(true);
		}
	}// end method flipToNextAndSelectFirst

	/**
	 * Handles finished and failed file downloads
	 * 
	 */

	class OnFinishDownloadCallback implements Handler.Callback {

		/**
		 * Messages carry the identifier in obj, the page in arg1 and the qaree in arg2; what is 1
		 * for a finished download and -1 for an error. With qaree 3, messages for 3 or 3000 reach
		 * the page fragment, but only 3 updates the file manager list.
		 */
		public boolean handleMessage(Message msg) {
			String identifier = (String) msg.obj;

			int pageId = msg.arg1;
			int qareeId = msg.arg2;
			int res[] = Helper.getSuraVesreFromIdentify(identifier);
			switch (msg.what) {
			case 1:
				if (qareeId == QuranActivityBase.this.qareeId
                        || qareeId == QuranActivityBase.this.qareeId * 1000) {
                    PageFragment fragment = getPageFragment(pageId);
                    if (fragment != null)
                        fragment.onFinishDownload(identifier);
                    if (qareeId == QuranActivityBase.this.qareeId) {
                        if (mIsTablet) {
                            FileManagetListFragment f = (FileManagetListFragment) getSupportFragmentManager().findFragmentById(R.id.file_manager_fragment);
                            if (f != null) {
                                f.addDownload(new QuranVerseDownload(pageId,
                                        res[0], res[1], qareeId, true, false));
                            }
                        } else {
                            FileManagetListFragment f = QuraanDownloadsActivity.sFileManagerFragment;
                            if (f != null) {
                                f.addDownload(new QuranVerseDownload(pageId,
                                        res[0], res[1], qareeId, true, false));
                            }
                        }
                    }
                }
				break;
			case -1: // error
				if (qareeId == QuranActivityBase.this.qareeId
                        || qareeId == QuranActivityBase.this.qareeId * 1000) {
                    PageFragment fragment = getPageFragment(pageId);
                    if (fragment != null)
                        fragment.onDownloadError(identifier);
                    if (qareeId == QuranActivityBase.this.qareeId) {
                        if (mIsTablet) {
                            FileManagetListFragment f = (FileManagetListFragment) getSupportFragmentManager().findFragmentById(R.id.file_manager_fragment);
                            // The file manager shows the error only when no page fragment is alive
                            // to show it.
                            if (f != null && fragment == null)
                                f.onDownloadError(identifier);
                        } else {
                            FileManagetListFragment f = QuraanDownloadsActivity.sFileManagerFragment;
                            if (f != null && fragment == null)
                                f.onDownloadError(identifier);
                        }
                    }
                }
				break;
			}

			return false;

		}// end method handleMessage
	}// end class OnFinishDownloadCallback

	/**
	 * Handles removal results: what 3 is a removed verse, sent to the page fragment and the file
	 * manager; what 4 is a removed sura, sent to the file manager only.
	 */
	class OnRemoveFinishCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			String identifier = (String) msg.obj;
			int pageId = msg.arg1;
			int qareeId = msg.arg2;
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			switch (msg.what) {
			case 3:
				if (qareeId == QuranActivityBase.this.qareeId) {
					PageFragment fragment = getPageFragment(pageId);
					if (fragment != null)
						fragment.onFinishRemove(identifier);
					if (mIsTablet) {
						FileManagetListFragment f = (FileManagetListFragment) getSupportFragmentManager()
								.findFragmentById(R.id.file_manager_fragment);
						if (f != null)
							f.onFinishRemove(res[0], res[1], qareeId);
					} else {
						FileManagetListFragment f = QuraanDownloadsActivity.sFileManagerFragment;
						if (f != null)
							f.onFinishRemove(res[0], res[1], qareeId);
					}
				}
				break;
			case 4:
				// For sura removals the first parsed value is compared with the qaree id and the
				// second is passed as the sura.
				if (res[0] == QuranActivityBase.this.qareeId)
				{
					if (mIsTablet) {
						FileManagetListFragment f = (FileManagetListFragment) getSupportFragmentManager()
								.findFragmentById(R.id.file_manager_fragment);
						if (f != null)
							f.onFinishRemoveSura(res[1], res[0]);
					} else {
						FileManagetListFragment f = QuraanDownloadsActivity.sFileManagerFragment;
						if (f != null)
							f.onFinishRemoveSura(res[1], res[0]);
					}
				}
				break;
			}

			return false;
		}// end method handleMessage

	}// end class onRemoveFinishCallback

	/**
	 * Show alert dialog prepared to download error
	 */
	public void showDownloadErrorAlertDialog() {
		// The same dialog instance is shown again on every error.
		if (dialog == null)
			dialog = new DownloadErrorAlertDialog();

		dialog.show(getSupportFragmentManager(), "downlaod_error_dialog");
	}// end method showDownloadErrorAlertDialog

	public void showNoInternetAlertDialog() {
		if (noInternetDialog == null)
			noInternetDialog = new NoInternetConnectionAlertDialog();
		noInternetDialog.show(getSupportFragmentManager(),
				"no_internet_dialog");
	}// end method showNoInternetAlertDialog

	/**
	 * The previous dialog is dismissed before a new one is built with the delete and cancel lists
	 * and the OK listener.
	 */
	public void showCancelDeleteConfirmDialog(ArrayList<Sura> deleteList,
			ArrayList<Sura> cancelList, View.OnClickListener onOkClickListner) {
		if (cancelDeleteConfirmDialog != null) {
			cancelDeleteConfirmDialog.dismissAllowingStateLoss();
		}
		cancelDeleteConfirmDialog = new CancelDeleteQuranConfirmDialog();
		cancelDeleteConfirmDialog.initDialogParameters(deleteList, cancelList,
				this, onOkClickListner);
		cancelDeleteConfirmDialog.show(getSupportFragmentManager(),
				"CANCEL_DELETE_DIALOG");
	}// end method showCancelDeleteConfirmDialog

	/**
	 * Handles requests coming from the file manager
	 * 
	 */

	class FileManagerCallback implements Handler.Callback {

		/**
		 * Reads the task fields from the message bundle. Variables declared in the first case stay
		 * in scope for the whole switch, which is why the later cases assign them without
		 * declaring them.
		 */
		public boolean handleMessage(Message msg) {

			Bundle data = msg.getData();
			switch (msg.what) {
			case FileManagetListFragment.ADD_AUDIO_DOWNLOAD_TASK_MSG:
				int rewayaId = data.getInt("rewayaId");
				int qareeId = data.getInt("qareeId");
				int suraId = data.getInt("suraId");
				int verseId = data.getInt("verseId");
				String versePath = data.getString("versePath");
				String identifier = data.getString("identifier");
				String pageId = data.getString("pageId");
				int priority = data.getInt("priority");
				boolean storeToSDCard = data.getBoolean("storeToSDCard");
				addAudioDownlaodTask(rewayaId, qareeId, suraId, verseId,
						versePath, identifier, pageId, priority, storeToSDCard);

				break;
			case FileManagetListFragment.REMOVE_AUDIO_DOWNLOAD_TASK_MSG:
				rewayaId = data.getInt("rewayaId");
				qareeId = data.getInt("qareeId");
				identifier = data.getString("identifier");
				Sura sura = data.getParcelable("sura");
				addRemoveAudioTask(sura, rewayaId, qareeId, identifier);
				break;
			case FileManagetListFragment.CANCEL_DOWNLOAD_TASK_MSG:
				identifier = data.getString("identifier");
				cancelDownlaodTask(identifier);
				break;
			}
			return false;

		}// end method handleMessage
	}// end class FileManagerCallback

	/**
	 * Cancels by identifier, the same key used when the task was queued.
	 */
	public void cancelDownlaodTask(String identifier) {
		DownloadFileManeger.cancelDownload(identifier);
	}

	/**
	 * Stores the orinetation to release the ui to its last orinetation
	 */
	public void blockUiFromOrinetation() {
		// Fixes the current orientation until releaseUiToOrientation, which stop, pause and the
		// end of continuous playback call.
		int orientation = Helper.getCurrentOrinetation(this);
		setRequestedOrientation(orientation);
	}

	/**
	 * Enables changing orinetation and rotating the UI
	 */
	public void releaseUiToOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void showNoSpaceNotification() {
		// The content intent is empty, so tapping the notification opens nothing and auto-cancel
		// removes it. The fixed notification id makes a repeat replace the earlier one.
		int icon = android.R.drawable.stat_sys_warning;
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				getApplicationContext())
				.setContentTitle("Mohafez Application")
				.setContentText(getString(R.string.no_space_txt))
				.setSmallIcon(icon);
		mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mNotifyBuilder.setOnlyAlertOnce(true);
		mNotifyBuilder.setAutoCancel(true);
		Intent notificationIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		mNotifyBuilder.setContentIntent(pendingIntent);
		NotificationManager nf = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		nf.notify(MohafezActivityBase.FONTS_NO_SPACE_ERROR_NOTIFICATION, mNotifyBuilder.build());
	}// end method showNoSpaceNotification

	/**
	 * Hands out the retained state once, to the fragment whose page or second page matches it (a
	 * second page of -1 means none), then clears it so other fragments start fresh.
	 */
	public NonRetainState getLastNonRetainState(int pageId, int secondPageId) {
		NonRetainState nonRetainState = null;
		if (this.nonRetainState != null
				&& (this.nonRetainState.pageId == pageId || secondPageId != -1
						&& this.nonRetainState.pageId == secondPageId)) {
			nonRetainState = this.nonRetainState;
			this.nonRetainState = null;
		}
		return nonRetainState;
	}// end

	/**
	 * Returns what onStop captured, so a configuration change carries the page state to the next
	 * instance.
	 */
	public Object onRetainCustomNonConfigurationInstance() {
		return saveState;
	}// end method onRetainCustomNonConfigurationInstance

	public void dismissCancelDeleteConfirmDialog() {
		if (cancelDeleteConfirmDialog != null) {
			cancelDeleteConfirmDialog.dismissAllowingStateLoss();
		}
	}// end dismissCancelDeleteConfirmDialog

	/**
	 * Dims the playback button and stores the mode; a non-zero mode also stores the selected
	 * source id, so selectedInterpretationSource must be non-null then.
	 */
	public void setInterpretationMode(int interpretationMode) {
		editPlayBackBttnAlpha(interpretationMode);
		PreferenceManager.setInterpretationMode(this,
				interpretationMode);

		if (interpretationMode != 0)
			PreferenceManager.setSelectedInterpretationSourceId(this,
					selectedInterpretationSource.getId());
	}// end method setInterpretationMode
	
	/**
	 * Non-zero modes disable the playback button and show it at half alpha: 0.5f from API 11 on,
	 * or 125 out of 255 on older versions.
	 */
	@SuppressLint("NewApi")
	private void editPlayBackBttnAlpha(int interpretationMode) {
		ImageButton playBackBttn = (ImageButton) findViewById(R.id.continuous_playback_btn);
		if (interpretationMode != 0) {
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				playBackBttn.setAlpha(0.5f);
			else
				playBackBttn.setAlpha(125);
			playBackBttn.setEnabled(false);
		}
		else {
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				playBackBttn.setAlpha(1f);
			else
				playBackBttn.setAlpha(255);
			playBackBttn.setEnabled(true);
		}
	}

	/**
	 * Reads the stored mode and also updates the playback button, so each call repaints that
	 * button.
	 */
	public int getInterpretationMode() {
		int interpretationMode = PreferenceManager
				.getInterpretationMode(this);
		editPlayBackBttnAlpha(interpretationMode);
		return interpretationMode;
	}// end method getInterpretationMode

	/**
	 * Reloads interpretation in all live fragments, for example after the sources list changes.
	 */
	public void refreshCachedFragments() {
		if (pagetAdapetr != null)
			pagetAdapetr.refreshInterpretation();
	}
	
	public int getRewayaId() {
		return rewayaId;
	}

	/**
	 * Shown for rewayas other than 1, which offer no interpretation list.
	 */
	public void viewInterpretationAlertDialog() {
		Resources res = getResources();
		String title = res
				.getString(R.string.interpretation_alert_dialog_title);
		String msg = res
				.getString(R.string.interpretation_alert_dialog_message);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();

	}// end method viewInterpretationAlertDialog
	
	/**
	 * Works only while the service is bound. It closes the toolbar, locks the orientation, shows
	 * the stop icon and passes the repeat counts, ids and cast objects to the service.
	 */
	public void startContinuousPlayBack(int choiceId, int choiceCode) {
		if (playBackService != null)
		{
			hideRightToolbar(R.id.index_btn); // hide right toolbar
			blockUiFromOrinetation();
			changePlayBackIcon(true);
			playBackService.startReaderPlay(choiceId, repeateCount,
					bulkRepeateCount, choiceCode, rewayaId, qareeId,
					mApiClient, mCastMessageChannel, mRemoteMediaPlayer);
		}
	}// end method startContinuousPlayBack
	
	/**
	 * Notifies the playing page's listener with the current identifier, stops the service, then
	 * clears the playing mark and lets the screen lock even when no service is bound.
	 */
	public void stopContinuousPlayBack() {
		if (playBackService != null)
		{
			releaseUiToOrientation();
			String identifier = playBackService.getCurrentlyPlayingIdentifier();
			OnMohafezAudioListener listener = audioListeners
					.get(currentlyPlayingPageId);
			if (listener != null && identifier != null)
				listener.onMediaPlayerStopped(identifier, pageId + "_"
						+ pageId);
			playBackService.stopReaderPlay();
		}	
		currentlyPlayingPageId = -1;
        allowScreenLock();
	}// end method stopContinuousPlayBack
	
	/**
	 * False whenever the service is not bound.
	 */
	public boolean isPlayingBack() {
		return playBackService != null ? playBackService.isPlaying() : false;
	}// end method isPlayingBack
	
	public void changePlayBackIcon(boolean isPlaying) {
		ImageButton playbackBttn = (ImageButton) findViewById(R.id.continuous_playback_btn);
		if (isPlaying)
			playbackBttn
					.setImageResource(R.drawable.continuous_stop_placyback_selector);
		else
			playbackBttn
					.setImageResource(R.drawable.continuous_playback_btn_selector);
	}// end method changePlayBackIcon
	
	/**
	 * Reports whether the list was showing, so finish() can treat back as closing the list. A
	 * visible list also clears the background-play flag on the current fragment.
	 */
	public boolean hideChoicesList() {
		LinearLayout choicesLayout = (LinearLayout) findViewById(R.id.playbackLayout);
		boolean visible = choicesLayout.getVisibility() == View.VISIBLE ? true : false;
		if (visible) {
			PageFragment f = fragmentsRef.get(currentlySelectedPageId);
			((OnRefresh) f).setShouldPlayPageBackground(false);
		}
		choicesLayout.setVisibility(View.GONE);
		return visible;
	}// end method hideChoicesList	
		
	/**
	 * Saves the page being read (the last active page in two-page mode) to preferences and to the
	 * default bookmark, ends casting of tracks if playing, then finishes and starts this intent
	 * again so the new locale applies.
	 */
	@Override
	public void onLanguageChanged(String language) {
		newLanguage = language;
		int pageId = pager.getCurrentItem();
		Fragment f = pagetAdapetr.getFragment(getPageIdForPosition(pageId));
		if (f != null) {
			if (tabletLandscap)
				pageId = ((QuraanTwoPagesFragment) f).getLastActivePageId();
			else
				pageId = ((PageFragment) f).getPageId();
			PreferenceManager.saveQuranPageId(this.getApplicationContext(),
					pageId);
			DataBaseAccess db = getDataBaseAccess();
			db.editDefaultBookmark("Quraan", 0, rewayaId,
					pageId, -1, false);
		}
		if (player != null) {
			if (player.isPlaying()) {
				sendMessageToReceiver(GoogleCastHelper.createMessageAllTracksFinished());
			}
		}
		finish();
		startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Same restart as onLanguageChanged, except that two-page mode saves the pair's right page.
	 */
	private void restartActivity() {
		int pageId = pager.getCurrentItem();
		Fragment f = pagetAdapetr.getFragment(getPageIdForPosition(pageId));
		if (f != null) {
			if (tabletLandscap)
				pageId = ((QuraanTwoPagesFragment) f).getRightPageId();
			else
				pageId = ((PageFragment) f).getPageId();
			PreferenceManager.saveQuranPageId(this.getApplicationContext(),
					pageId);
			DataBaseAccess db = getDataBaseAccess();
			db.editDefaultBookmark("Quraan", 0, rewayaId,
					pageId, -1, false);
		}
		if (player != null) 
		{
			if (player.isPlaying()) 
			{
				sendMessageToReceiver(GoogleCastHelper.createMessageAllTracksFinished());
			}
		}
		finish();
		startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Only the "local" key, compared ignoring case, marks a language change; the restart waits for
	 * onResume.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equalsIgnoreCase("local"))	
			languageChanged = true;
		
	}
	
	/**
	 * Service messages carry the identifier in obj and a real page id in arg1. In two-page mode
	 * the page becomes its pair index before the fragment and listener are looked up.
	 */
	public class InterfaceHandler implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg) {
			String identifier = (String) msg.obj;
			int pageId = msg.arg1;
			OnMohafezAudioListener listener;
			
			// Page 7 maps to fragment (7 + 1) / 2 = 4.
			int fragmentId = pageId;
			if (tabletLandscap)
				fragmentId = (pageId + 1) / 2;
			PageFragment f = getPageFragment(fragmentId);
			listener = audioListeners.get(fragmentId);
			switch (msg.what) {
			// Errors go to the page fragment when it is live, otherwise to the file manager, and
			// the play icon is restored.
			case -1: // error
				if (qareeId == QuranActivityBase.this.qareeId) {					
					PageFragment fragment = getPageFragment(fragmentId);
					if (fragment != null)
						fragment.onDownloadError(identifier);
					if (mIsTablet) {
						FileManagetListFragment manager = (FileManagetListFragment) getSupportFragmentManager().findFragmentById(R.id.file_manager_fragment);
						if (manager != null && fragment == null)
							manager.onDownloadError(identifier);
					} else {
						FileManagetListFragment manager = QuraanDownloadsActivity.sFileManagerFragment;
						if (manager != null && fragment == null)
							manager.onDownloadError(identifier);
					}
					changePlayBackIcon(false);// restore the playback button image
				}
			    break;
			// When a record starts, the pager follows it if another fragment is shown, and that
			// fragment is marked playing with its background play flag set.
			case MohafezMediaPlayerService.START_RECORD: // only once playing started
				int fragmentShown = getPageIdForPosition(pager.getCurrentItem());
				if (fragmentShown != fragmentId) 
					setPageSelectin(fragmentId);

				currentlyPlayingPageId = fragmentId;
				f = getPageFragment(fragmentId);
				if (f != null) {
					((OnRefresh) f).setShouldPlayPageBackground(true);
					f.changeFragmentPlayerState(true);
				}
				break;
			case MohafezMediaPlayerService.FINISH_RECORD:
				if (listener != null)
					listener.onFinishPlyingRecord(identifier, pageId + "_"
							+ pageId);
				break;
			// In two-page mode pair 4 holds pages 7 and 8: the end of page 7 is ignored, and the
			// end of page 8 flips to pair 5.
			case MohafezMediaPlayerService.FINISH_PAGE: // finish readding whole page
				// in tablet landscape flip only after the left (even) page finishes
				if (tabletLandscap && pageId % 2 != 0)
					break;

				currentlyPlayingPageId = fragmentId + 1;
				setPageSelectin(fragmentId + 1);
				f = getPageFragment(fragmentId + 1);
				if (f != null) {
					((OnRefresh) f).setShouldPlayPageBackground(true);
				}
				break;
			// The listener gets the error and the icon is restored; with no listener the icon is
			// left as it is.
			case MohafezMediaPlayerService.PLAYER_ERROR: // error
				if (listener != null) {
					listener.onError(identifier, pageId + "_" + pageId);
					changePlayBackIcon(false);// restore the playback button image
				}
				break;
			// Stopping finishes the page and resets its player state and the play icon, but only
			// when the fragment is live.
			case MohafezMediaPlayerService.STOP_PLAYER:
				if (f != null) {
					((OnRefresh) f).finishPlayPage();
					f.changeFragmentPlayerState(false);
					changePlayBackIcon(false);// restore the playback button image
				}
				break;
			// Word highlighting starts only once the audio actually plays, not when the record is
			// merely selected.
			case MohafezMediaPlayerService.START_ACTUAL_PLAY_RECORD:
				f = getPageFragment(fragmentId);
				if (f != null) {
					((OnRefresh) f).setShouldStartHighlightingWords(true);
				}
				break;
			default:
			}
			return false;
		}
	}

	@Override
	public String getCurrentlyPlayingBackIdentifier() {
		// Unlike getCurrentlyPlayingIdentifier, never falls back to the local player.
		return playBackService != null && isPlayingBack() ? playBackService
				.getCurrentlyPlayingIdentifier() : null;
	}
	
	/**
	 * On connect, registers the handler and, if the service is already playing, restores the
	 * playing UI: screen kept on, pager on the playing page, background play set, word
	 * highlighting only when not casting, orientation locked and the stop icon shown.
	 */
	class MohafezPlayerServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			playBackService = ((MohafezMediaPlayerService.MohafezMediaPlayerServiceBinder)service).getService();
			playBackService.registerHandler(interfaceHandler);
			if(playBackService.isPlaying())
			{
				keepScreenON();
				int pageId = playBackService.getPlayingPage();
				int fragmentId = pageId;
				if (tabletLandscap)
					fragmentId = (pageId + 1) / 2;
				setPageSelectin(fragmentId);
				currentlyPlayingPageId = fragmentId;
				PageFragment f = getPageFragment(fragmentId);
				if (f != null)
                {
					((OnRefresh) f).setShouldPlayPageBackground(true);
					if (!PreferenceManager.restoreCastingState(context))
						((OnRefresh) f).setShouldStartHighlightingWords(true);
                }
				blockUiFromOrinetation();
				((ImageButton) findViewById (R.id.continuous_playback_btn)).setImageResource(R.drawable.continuous_stop_placyback_selector);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The only place playBackService is cleared; onPause unbinds without touching it.
			playBackService = null;			
		}
		
	}
	
	/**
	 * Hides after RIGHT_BAR_ANIMATION_TIME, 700 ms, so the hide animation plays on a view that is
	 * still visible.
	 */
	private void hideViewOnAnimationEnd() {
		timeHandler.removeCallbacks(animationRunnable);
		timeHandler.postDelayed(animationRunnable, RIGHT_BAR_ANIMATION_TIME);
	}
	
	/**
	 * Hides the child toolbar and any tablet panels. parentToolbarLayout is shown again only in
	 * the tablet branches, where the panels exist.
	 */
	class HandelOnAnimationTimePass implements Runnable {

		public void run() {
			if (childToolbarLayout != null) {
			childToolbarLayout.setVisibility(View.GONE);
			}
			if (settingsView != null)
			{
				settingsView.setVisibility(View.GONE);
				parentToolbarLayout.setVisibility(View.VISIBLE);
			}
			if (downloadManagerView != null) {
				downloadManagerView.setVisibility(View.GONE);
				parentToolbarLayout.setVisibility(View.VISIBLE);				
			}
		}
	}

	/**
	 * Returns the sura and verse now highlighted. Over empty space the old verse is cleared, the
	 * page border is drawn in the bookmark color and the previous pair is returned. Over a new
	 * verse the highlight moves, so dragging from verse 3 to verse 4 of sura 2 returns {2, 4}.
	 */
	public int[] changeVerseSelectionDuringDrag(int previousSuraId,
			int previousVerseId, float posX, float posY) {
		int suraId = previousSuraId;
		int verseId = previousVerseId;
		PageFragment f = getPageFragment(currentlySelectedPageId);
		int[] suraVerse = f.getVerseIdentifierAtPos(posX, posY);
		if(suraVerse == null || suraVerse[1] == 0)
		{
			f.unhighlightOnDrag(previousSuraId, previousVerseId, posX);
			if (tabletLandscap)
				((QuraanTwoPagesFragment)f).highlightPageWithBorder(posX, false, currentBookmarkColor);
			else
				((QuraanPageFragment)f).highlightPageWithBorder(currentBookmarkColor);
		}
		else
		{
			f.unhighlightPageBorder();
			if (!(previousSuraId == suraVerse[0] && previousVerseId == suraVerse[1]))
			{
				f.highlightUnhightlightOnDrag(previousSuraId, previousVerseId, suraVerse[0],suraVerse[1],
						posX, currentBookmarkColor);
				suraId = suraVerse[0];
				verseId = suraVerse[1];
			}
		}
		return new int[] {suraId, verseId};
	}

	/**
	 * Clears both the verse highlight and the page border once the drag ends; the current fragment
	 * must be live.
	 */
	public void unSelectAtDragEnd(int suraId, int verseId) {
		PageFragment f = getPageFragment(currentlySelectedPageId);
		f.unHighlightOnDragEnd(suraId, verseId);
		f.unhighlightPageBorder();
	}

	public void unhighlightPage() {
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null)
			f.unhighlightPageBorder();
	}

	/**
	 * In two-page mode the left page is pair * 2 and the right page is pair * 2 - 1, so pair 4
	 * gives 8 and 7, and both lists are passed even when empty. A single page is highlighted only
	 * when it has bookmarks.
	 */
	private void showBookmarksIfAny(PageFragment f) {
		if (f != null) {
			if (tabletLandscap) {
				ArrayList<Bookmark> bookmarksInLeftPage = new ArrayList<Bookmark>();
				bookmarksInLeftPage = (ArrayList<Bookmark>) db
						.getBookmarksInPage("Quraan", 0, rewayaId, currentlySelectedPageId * 2,-1, false);
				ArrayList<Bookmark> bookmarksInRightPage = new ArrayList<Bookmark>();
				bookmarksInRightPage = (ArrayList<Bookmark>) db
						.getBookmarksInPage("Quraan", 0, rewayaId, (currentlySelectedPageId * 2) - 1,-1, false);
				((QuraanTwoPagesFragment)f).highlightBookmarksDuringNavigation(bookmarksInLeftPage, bookmarksInRightPage);				
			}
			else {
				ArrayList<Bookmark> bookmarksInPage = new ArrayList<Bookmark>();
				bookmarksInPage = (ArrayList<Bookmark>) db
						.getBookmarksInPage("Quraan", 0, rewayaId, currentlySelectedPageId,-1, false);
				if (bookmarksInPage.size() > 0) {
					((QuraanPageFragment)f).highlightBookmarksDuringNavigation(bookmarksInPage);
				}
			}
		}
	}
	
	/**
	 * Drawings are loaded and repainted only for a phone whose width is smaller than its height,
	 * or for a tablet not in portrait. Two-page fragments repaint both surfaces, the right page
	 * first.
	 */
	public void upDateDrawingForCurrentPage() {
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null) {
			int[] orientation = Helper.getScreenDimensions(context);
			if (f instanceof QuraanPageFragment)
			{
				if((!mIsTablet && orientation[0] < orientation[1]) ||
						(mIsTablet && !tabletPortrait))
				{
					((QuraanPageFragment)f).getDrawings(db);
					((QuraanPageFragment)f).getPageSurfaceView(currentlySelectedPageId).setDrawingPaths(
							((QuraanPageFragment)f).drawingPaths);
					((QuraanPageFragment)f).getPageSurfaceView(currentlySelectedPageId).setShouldInvalidate
							(true);
					((QuraanPageFragment)f).getPageSurfaceView(currentlySelectedPageId).postInvalidate();
				}
			}
			else if (f instanceof QuraanTwoPagesFragment)
			{
				if((!mIsTablet && orientation[0] < orientation[1]) ||
						(mIsTablet && !tabletPortrait))
				{
					f.showFixedMediaBar();
					((QuraanTwoPagesFragment)f).getDrawings(db);
					((QuraanTwoPagesFragment)f).getPageSurfaceView((currentlySelectedPageId * 2) - 1).setDrawingPaths(((QuraanTwoPagesFragment)f).rightDrawingPaths);
					((QuraanTwoPagesFragment)f).getPageSurfaceView((currentlySelectedPageId * 2) - 1).setShouldInvalidate(true);
					((QuraanTwoPagesFragment)f).getPageSurfaceView((currentlySelectedPageId * 2) - 1).postInvalidate();
					((QuraanTwoPagesFragment)f).getPageSurfaceView(currentlySelectedPageId * 2).setDrawingPaths(((QuraanTwoPagesFragment)f).leftDrawingPaths);
					((QuraanTwoPagesFragment)f).getPageSurfaceView(currentlySelectedPageId * 2).setShouldInvalidate(true);
					((QuraanTwoPagesFragment)f).getPageSurfaceView(currentlySelectedPageId * 2).postInvalidate();
				}
			}
		}
	}

	public int getPreviouslySelectedIndexTab() {
		return previouslySelectedIndexTab;
	}

	/**
	 * Uses the stored last accessed bookmark of this rewaya; if it is missing, falls back to the
	 * latest bookmark and stores its id. With no bookmark at all, shows a blank image in a fixed
	 * color and stores -1.
	 */
	private void updateBookmarkForRewaya() {
		int lastAccessedBookmarkId = PreferenceManager.restoreQuranLastAccessedBookmarkId(this, rewayaId, -1);
		lastAccessedBookmark = db.getBookmarkByIdWithKhatma(lastAccessedBookmarkId);
		if (lastAccessedBookmark != null) {
			String bookmarkTitle;
			if (lastAccessedBookmark.getKhatma() == null) {
				bookmarkTitle = lastAccessedBookmark.getTitle();
			}
			else {
				bookmarkTitle = lastAccessedBookmark.getKhatma().getKhatmaTypeValue(context);
			}
			lastAccessesedBookmarkImage.setText(bookmarkTitle);
			int bookmarkColor = lastAccessedBookmark.getBookmarkColor();
			lastAccessesedBookmarkImage.setBookmarkColor(bookmarkColor);
			if (bookmarkColor >= ORANGE)
				lastAccessesedBookmarkImage.setTextColor(BLACK);
			else
				lastAccessesedBookmarkImage.setTextColor(WHITE);
			currentBookmarkColor = bookmarkColor;
		}
		else {
			lastAccessedBookmark = db.getLatestBookmark("Quraan", 0, rewayaId);
			if (lastAccessedBookmark != null) {
				String bookmarkTitle;
				if (lastAccessedBookmark.getKhatma() == null) {
					bookmarkTitle = lastAccessedBookmark.getTitle();
				}
				else {
					bookmarkTitle = lastAccessedBookmark.getKhatma().getKhatmaTypeValue(context);
				}
				lastAccessesedBookmarkImage.setText(bookmarkTitle);
				int bookmarkColor = lastAccessedBookmark.getBookmarkColor();
				lastAccessesedBookmarkImage.setBookmarkColor(bookmarkColor);
				if (bookmarkColor >= ORANGE)
					lastAccessesedBookmarkImage.setTextColor(BLACK);
				else
					lastAccessesedBookmarkImage.setTextColor(WHITE);
				currentBookmarkColor = bookmarkColor;
				PreferenceManager.saveQuranLastAccessedBookmarkId(this, rewayaId, lastAccessedBookmark.getId());
			}
			else {
				lastAccessesedBookmarkImage.setText("");
				lastAccessesedBookmarkImage.setBookmarkColor(0xff97772a);
				currentBookmarkColor = 0xff97772a;
				PreferenceManager.saveQuranLastAccessedBookmarkId(this, rewayaId, -1);
			}
		}
	}

	/**
	 * Inserts the recording only when no similar file is waiting for upload, so repeats are not
	 * queued twice. The upload service is notified only while bound and the answer is "accepted".
	 */
	public void notifyNewRecordedFile(QuranRecordedFile recorded) {
		int duplicateCount = db.getSimilarNotUploadedFileCount(recorded);
		if (duplicateCount == 0)
			db.insertNewQuranRecordedFile(recorded);
		if (uploadService != null &&  PreferenceManager.restoreDataCollectionAnswer(this).
				equalsIgnoreCase("accepted")){
			uploadService.notifyAddingNewRecordVoice();
		}
	}// end method notifyNewRecordedFile

	/**
	 * Stores the service instance on connect; onPause clears it after unbinding.
	 */
	class UploadRecordedVoicesServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uploadService = ((UploadRecordedVoicesService.UploadRecordedVoicesServiceBinder)service).getService();
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	}


	/**
	 * The local player is asked first unless continuous playback runs, then the service. -1 means
	 * nothing is playing.
	 */
	public int getMediaPlayerCurrentPosition() {
		MediaPlayer mediaPlayer;
		if (!isPlayingBack() && player != null)
		{
			mediaPlayer = player.getMediaPlayer();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				return mediaPlayer.getCurrentPosition();
			}
		}
		if (playBackService != null) {
			mediaPlayer = playBackService.getMediaPlayer();
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				return mediaPlayer.getCurrentPosition();
			}
		}
		return -1;
	}
	
	/**
	 * Forwards the start to the listener of the first page in the page identifier.
	 */
	public void onMediaPlayerStart(String identifier, String pageIdentifier) {
		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		OnMohafezAudioListener listner = audioListeners.get(pageId);
		if (listner != null){
			listner.onMediaPlayerStart(identifier, pageIdentifier);
		}
	}
	
	public void onMediaPlayerStopped(String identifier, String pageIdentifier) {

		int pageId = Helper.getPagesFromIdentify(pageIdentifier)[0];
		OnMohafezAudioListener listner = audioListeners.get(pageId);
		if (listner != null){
			listner.onMediaPlayerStopped(identifier, pageIdentifier);
		}
		
	}

	/**
	 * Only the local player can report a resume; with just the service this returns false.
	 */
	public boolean isMediaPlayerResumed() {
		boolean resumed = false;
		if (player != null)
			resumed = player.isResumed();
		else if (playBackService != null) {
		}
		return resumed;
	}

	/**
	 * Keeps the screen on and restarts the five-minute check, so each call pushes the next check
	 * back by 300000 ms.
	 */
	private void keepScreenON() {
		Window win = getWindow();
		if (win != null) {
			win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			screenLockHandler.removeCallbacks(screenLockRunnable);
			screenLockHandler.postDelayed(screenLockRunnable, SCREEN_LOCK_DELAY_TIME_IN_MILLIS);
		}
	}

	/**
	 * While either player is playing, the check re-arms itself; once nothing plays, the screen may
	 * lock.
	 */
	class ScreenLockRunnable implements Runnable{

		@Override
		public void run() {
			if (isPlayingBack() || player != null && player.isPlaying())
				keepScreenON();
			else
				allowScreenLock();				
		}
		
	}

	/**
	 * Each touch-down renews the keep-on window before the event is dispatched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			keepScreenON();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * After a cast connection, the receiver is told which pages to prepare, then receives the
	 * verse data and headers of the current page and both neighbours (two pages each in two-page
	 * mode). Audio is handed over last. Any JSON failure is only logged.
	 */
	@Override
	protected void onPostConnectionSuccessful() {
		super.onPostConnectionSuccessful();
		try {
			int[] pagesId = computeRightLeftPageNums();
			boolean isContinuousPlaybackRunning = false;
			if (playBackService != null && playBackService.isPlaying())
				isContinuousPlaybackRunning = true;
			sendMessageToReceiver(new JSONObject().put("command", "prepare_page").put("rightPageNum", pagesId[0]).put("leftPageNum", pagesId[1]).put("rewayaId", rewayaId).put("isContinuousPlaybackRunning", isContinuousPlaybackRunning).toString());

				PageFragment currentFrag = getPageFragment(currentlySelectedPageId);
				if(tabletLandscap == true)
				{
					if(currentFrag != null) {
					JSONArray rightPageVerses = ((QuraanBasePageFragment)currentFrag).fillJSONArrForPage(((QuraanTwoPagesFragment)currentFrag).getRightPageEncodedList());
					JSONArray leftPageVerses = ((QuraanBasePageFragment)currentFrag).fillJSONArrForPage(((QuraanTwoPagesFragment)currentFrag).getLeftPageEncodedList());
					JSONObject rightPageHeader = ((QuraanTwoPagesFragment)currentFrag).getRightPageHeaderForCasting();
					JSONObject leftPageHeader = ((QuraanTwoPagesFragment)currentFrag).getLeftPageHeaderForCasting();
					sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", ((QuraanTwoPagesFragment)currentFrag).getRightPageId()).put("pageData", rightPageVerses).put("pageHeader", rightPageHeader).toString());
					sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", ((QuraanTwoPagesFragment)currentFrag).getLeftPageId()).put("pageData", leftPageVerses).put("pageHeader", leftPageHeader).toString());
					}
					// Only neighbours still kept by the pager are found; pages further away are
					// not sent.
					QuraanTwoPagesFragment prevNeighbourFrag = (QuraanTwoPagesFragment)getPageFragment(currentlySelectedPageId - 1);
					if(prevNeighbourFrag != null) {
						JSONArray rightPageVerses = prevNeighbourFrag.fillJSONArrForPage(prevNeighbourFrag.getRightPageEncodedList());
						JSONArray leftPageVerses = prevNeighbourFrag.fillJSONArrForPage(prevNeighbourFrag.getLeftPageEncodedList());
						JSONObject rightPageHeader = prevNeighbourFrag.getRightPageHeaderForCasting();
						JSONObject leftPageHeader = prevNeighbourFrag.getLeftPageHeaderForCasting();
						sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", prevNeighbourFrag.getRightPageId()).put("pageData", rightPageVerses).put("pageHeader", rightPageHeader).toString());
						sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", prevNeighbourFrag.getLeftPageId()).put("pageData", leftPageVerses).put("pageHeader", leftPageHeader).toString());
					}
					QuraanTwoPagesFragment nextNeighbourFrag = (QuraanTwoPagesFragment)getPageFragment(currentlySelectedPageId + 1);
					if(nextNeighbourFrag != null) {
						JSONArray rightPageVerses = nextNeighbourFrag.fillJSONArrForPage(nextNeighbourFrag.getRightPageEncodedList());
						JSONArray leftPageVerses = nextNeighbourFrag.fillJSONArrForPage(nextNeighbourFrag.getLeftPageEncodedList());
						JSONObject rightPageHeader = nextNeighbourFrag.getRightPageHeaderForCasting();
						JSONObject leftPageHeader = nextNeighbourFrag.getLeftPageHeaderForCasting();
						sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", nextNeighbourFrag.getRightPageId()).put("pageData", rightPageVerses).put("pageHeader", rightPageHeader).toString());
						sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", nextNeighbourFrag.getLeftPageId()).put("pageData", leftPageVerses).put("pageHeader", leftPageHeader).toString());
					}
				}
				else
				{
					if(currentFrag != null) {
					JSONArray pageVerses = ((QuraanBasePageFragment)currentFrag).fillJSONArrForPage(((QuraanPageFragment)currentFrag).getPageEncodedList());
					JSONObject pageHeader = ((QuraanPageFragment)currentFrag).getPageHeaderForCasting();
					sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", currentlySelectedPageId).put("pageData", pageVerses).put("pageHeader", pageHeader).toString());
					}
					QuraanPageFragment prevNeighbourFrag = (QuraanPageFragment)getPageFragment(currentlySelectedPageId - 1);
					if(prevNeighbourFrag != null) {
						JSONArray pageVerses = prevNeighbourFrag.fillJSONArrForPage(prevNeighbourFrag.getPageEncodedList());
						JSONObject pageHeader = prevNeighbourFrag.getPageHeaderForCasting();
						sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", currentlySelectedPageId - 1).put("pageData", pageVerses).put("pageHeader", pageHeader).toString());
					}
					QuraanPageFragment nextNeighbourFrag = (QuraanPageFragment)getPageFragment(currentlySelectedPageId + 1);
					if(nextNeighbourFrag != null) {
						JSONArray pageVerses = nextNeighbourFrag.fillJSONArrForPage(nextNeighbourFrag.getPageEncodedList());
						JSONObject pageHeader = nextNeighbourFrag.getPageHeaderForCasting();
						sendMessageToReceiver(new JSONObject().put("command", "save_page").put("pageNum", currentlySelectedPageId + 1).put("pageData", pageVerses).put("pageHeader", pageHeader).toString());
					}
				}
				continuePlayingOnChromeCast();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (playBackService != null) {
		}
	}
	
	/**
	 * Takes the position of the playing track, pauses it locally, stops word highlighting and
	 * loads the same verse on the receiver at that position. With rewaya 1, qaree 3 and parsed
	 * values 2 and 255, the path is "/play/1/3/2/255" and the content id is the identifier, ":"
	 * and the page.
	 */
	private void continuePlayingOnChromeCast() {
		String verseIdentifier;
		int page;
		int cue;
		int[] res;
		String audioPath;
		if (fragmentPlaying && player.getMediaPlayer() != null) {
			verseIdentifier = player.getCurrentlyPlayingIdentifier();
			page = Helper.getPagesFromIdentify(player.getPageId())[0];
			cue = player.getMediaPlayer().getCurrentPosition();
			player.getMediaPlayer().pause();
			OnMohafezAudioListener listener = audioListeners.get(page);
			if (listener != null && wordByWordHighlightAllowed)
				listener.onMediaPlayerStopped(verseIdentifier, page + "_" + page);
			res = Helper.getSuraVesreFromIdentify(verseIdentifier);
			audioPath = "/play/" + rewayaId + "/" + qareeId + "/"
					+ res[0] + "/" + res[1];
			GoogleCastHelper.loadPlayingAudio(mRemoteMediaPlayer, mApiClient,
					verseIdentifier + ":" + page, audioPath,
					QuranActivityBase.this, cue);
		}
		else if (playBackService != null && playBackService.isPlaying() && playBackService.getMediaPlayer() != null) {
			verseIdentifier = playBackService.getCurrentlyPlayingIdentifier();
			page = currentlyPlayingPageId;
			cue = playBackService.getMediaPlayer().getCurrentPosition();
			playBackService.getMediaPlayer().pause();
			OnMohafezAudioListener listener = audioListeners.get(currentlyPlayingPageId);
			if (listener != null && wordByWordHighlightAllowed)
				listener.onMediaPlayerStopped(verseIdentifier, page + "_" + page);
			res = Helper.getSuraVesreFromIdentify(verseIdentifier);
			audioPath = "/play/" + rewayaId + "/" + qareeId + "/"
					+ res[0] + "/" + res[1];
			GoogleCastHelper.loadPlayingAudio(mRemoteMediaPlayer, mApiClient,
					verseIdentifier + ":" + page, audioPath,
					QuranActivityBase.this, cue);
		}

	}
	
	public boolean isPlayingTrack() {
		return (player != null && player.isPlayingTrack());
	}

	/**
	 * Fragment playback is stopped through the fragment, so its controls update; continuous
	 * playback goes through closePlayBack.
	 */
	@Override
	protected void stopPlayingFragment() {
		if (player != null && fragmentPlaying)
		{	
			int current = getPageIdForPosition(pager.getCurrentItem());
			PageFragment f = pagetAdapetr.getFragment(current);
			if (f != null) {
				f.handelPlayReader(false);
			}
		}
		else if (isPlayingBack()) {
			int current = getPageIdForPosition(pager.getCurrentItem());
			PageFragment f = pagetAdapetr.getFragment(current);
			closePlayBack(f);
		}
	}// end stopPlayingFragment

	/**
	 * Message 1 arrives from settings. If interpretation is on, the mode is stored again and
	 * fragments reload; either way the button shows the off image.
	 */
	class InterpretationCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				if (getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION) {
					setInterpretationMode(getInterpretationMode());
					pagetAdapetr.refreshInterpretation();
				}
				((ImageButton) findViewById(R.id.interpretation_btn))
						.setImageResource(R.drawable.explanation_off);
				break;
			}
			}
			return false;
		}// end method handleMessage
	}
	
	/**
	 * Sets the button image only; the stored mode is unchanged.
	 */
	public void changeInterpretationButtonImage(boolean interpretationOn) {
		ImageButton interpretationButton = (ImageButton) findViewById(R.id.interpretation_btn);
		if (interpretationOn) {
			interpretationButton.setImageResource(R.drawable.explanation_on);
		}
		else
			interpretationButton.setImageResource(R.drawable.explanation_off);
	}

	/**
	 * Requires a live local player.
	 */
	public void seekPlayerTo(int msec) {
		player.seek(msec);
	}

	public void endAudio() {
		player.endAudio();
	}

	/**
	 * Clears the selection and hides the media bar on the shown fragment.
	 */
	public void clearSelectionHideMediaBar() {
		QuraanBasePageFragment f = (QuraanBasePageFragment) getPageFragment(getPageIdForPosition(pager.getCurrentItem()));
		if (f != null) {
			f.clearSelectionHideMediaBar();
		}
	}

	@Override
	public void onPreSearch(SearchBar searchBar) {
		
	}

	/**
	 * Goes to the first match and highlights it in the search result color. In two-page mode the
	 * page is converted to its pair, so page 9 moves to pair 5.
	 */
	@Override
	public void onPostSearch(SearchBar searchBar, List<SearchResult> matches) {

		// Select the top match, the search bar navigates to the others
		if (matches.size() > 0) {
			SearchResult firstMatch = matches.get(0);
			int pageId = firstMatch.getPageId();
			int pageIndexInPager;
			if (tabletLandscap)
				pageIndexInPager = getPositionForPageId((pageId + 1) / 2);
			else
				pageIndexInPager = getPositionForPageId(pageId);
			pager.setCurrentItem(pageIndexInPager, true);
			PageFragment f = getPageFragment(currentlySelectedPageId);
			if (f != null)
				((QuraanBasePageFragment)f).highlightVerse(pageId, 
						firstMatch.getSectionId(), firstMatch.getItemId(), 
						this.getResources().getColor(R.color.search_result), false);
		}
	}

	/**
	 * Moves to the new match, highlights it on the fragment now selected and clears the old match
	 * on the fragment keyed by its page.
	 */
	@Override
	public void onNextMatchClick(SearchBar searchBar, SearchResult oldMatch, SearchResult newMatch) {
		int pageId = newMatch.getPageId();
		int pageIndexInPager;
		if (tabletLandscap)
			pageIndexInPager = getPositionForPageId((pageId + 1) / 2);
		else
			pageIndexInPager = getPositionForPageId(pageId);
		pager.setCurrentItem(pageIndexInPager, true);
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null)
			((QuraanBasePageFragment)f).highlightVerse(pageId, 
					newMatch.getSectionId(), newMatch.getItemId(), 
					this.getResources().getColor(R.color.search_result), false);
		f = getPageFragment(oldMatch.getPageId());
		if (f != null)
			((QuraanBasePageFragment)f).unhighlightVerse(oldMatch.getPageId(), 
					oldMatch.getSectionId(), oldMatch.getItemId());
	}

	/**
	 * Same as onNextMatchClick, stepping backwards.
	 */
	@Override
	public void onPreviousMatchClick(SearchBar searchBar, SearchResult oldMatch, SearchResult newMatch) {
		int pageId = newMatch.getPageId();
		int pageIndexInPager;
		if (tabletLandscap)
			pageIndexInPager = getPositionForPageId((pageId + 1) / 2);
		else
			pageIndexInPager = getPositionForPageId(pageId);
		pager.setCurrentItem(pageIndexInPager, true);
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null)
			((QuraanBasePageFragment)f).highlightVerse(pageId, 
					newMatch.getSectionId(), newMatch.getItemId(), 
					this.getResources().getColor(R.color.search_result), false);
		f = getPageFragment(oldMatch.getPageId());
		if (f != null)
			((QuraanBasePageFragment)f).unhighlightVerse(oldMatch.getPageId(), 
					oldMatch.getSectionId(), oldMatch.getItemId());
	}

	/**
	 * Clears the old match when there was one.
	 */
	@Override
	public void onClearSearch(SearchBar searchBar, SearchResult oldMatch) {
		if (oldMatch != null) {
			PageFragment f = getPageFragment(oldMatch.getPageId());
			if (f != null)
				((QuraanBasePageFragment)f).unhighlightVerse(oldMatch.getPageId(), 
						oldMatch.getSectionId(), oldMatch.getItemId());
		}
	}

	/**
	 * Same flow as onNextMatchClick, for a match picked from the list.
	 */
	@Override
	public void onMatchClick(SearchBar searchBar, SearchResult oldMatch, SearchResult newMatch) {
		int pageId = newMatch.getPageId();
		int pageIndexInPager;
		if (tabletLandscap)
			pageIndexInPager = getPositionForPageId((pageId + 1) / 2);
		else
			pageIndexInPager = getPositionForPageId(pageId);
		pager.setCurrentItem(pageIndexInPager, true);
		PageFragment f = getPageFragment(currentlySelectedPageId);
		if (f != null)
			((QuraanBasePageFragment)f).highlightVerse(pageId, 
					newMatch.getSectionId(), newMatch.getItemId(), 
					this.getResources().getColor(R.color.search_result), false);
		f = getPageFragment(oldMatch.getPageId());
		if (f != null)
			((QuraanBasePageFragment)f).unhighlightVerse(oldMatch.getPageId(), 
					oldMatch.getSectionId(), oldMatch.getItemId());
	}

	/**
	 * The page counts as scrolled to the top when its first Quran view has y 0; the current
	 * fragment must be live.
	 */
	@Override
	protected boolean isScrolledToTop() {
		QuraanBasePageFragment fragment = (QuraanBasePageFragment) getPageFragment(currentlySelectedPageId);
		int y = fragment.getQuranViews()[0].getYPos();
		return (y == 0);
	}

	/**
	 * Ignored until a player exists.
	 */
	@Override
	public void addTrack(Track track) {
		if (player != null)
			player.addTrack(track);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last position is the "more" footer, which opens the sources screen. A source maps to
		// a mode: id 1 gives mode 1, id 2 gives mode 2 and any other id gives mode 3. The choices
		// layout is hidden afterwards.
		if (position == parent.getCount() - 1) {
			Intent intent = new Intent(this, InterpretationSourcesActivity.class);
			startActivityForResult(intent, REQUEST_CODE_INTERPRETATION_SOURCES);
		}
		else {
			InterpretationSource source = (InterpretationSource)parent.getItemAtPosition(position);
			selectedInterpretationSource = source;
			switch (source.getId()) {
				case 1:
					setInterpretationMode(1);
					break;
				case 2:
					setInterpretationMode(2);
					break;
				default:
					setInterpretationMode(3);
					break;
			}
			pagetAdapetr.handleInterpretationChoiceAction(source);
		}
		((View)parent.getParent()).setVisibility(View.GONE);
	}

	@Override
	public InterpretationSource getInterpretationSource() {
		return selectedInterpretationSource;
	}

	/**
	 * Logs two view_item events, one for the rewaya and one for the reciter, reusing the same
	 * bundle with its values overwritten.
	 */
	@Override
	protected void trackAppUsage() {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "Recitation");
		bundle.putString("item_name", rewayaNameEn);
		bundle.putString("item_category", "Quran");
		mFirebaseAnalytics.logEvent("view_item", bundle);
		bundle.putString("item_id", "Reciter");
		bundle.putString("item_name", currentQaree.getName_en());
		bundle.putString("item_category", "Quran");
		mFirebaseAnalytics.logEvent("view_item", bundle);
	}

	/**
	 * Loaded in onCreate and after each rewaya change; read by the color map, highlight and
	 * casting checks.
	 */
	protected Rewaya currentRecitation = null;
	private Qaree currentQaree;
	private boolean wordByWordHighlightAllowed;
	protected boolean handleMueenWerd = false;
	protected int werdId = -1;
	private final String TAG = "QuranActivityBase";

	/**
	 * Loads lazily; synchronized with loadCurrentRewaya so the two never interleave.
	 */
	public synchronized Rewaya getCurrentRewaya() {
		if (currentRecitation == null) {
			DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
			currentRecitation = db.loadRewaya(rewayaId);
		}
		return currentRecitation;
	}

	/**
	 * Reloads from rewayaId every time, so rewayaId must be updated first.
	 */
	private synchronized void loadCurrentRewaya() {
		DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
		currentRecitation = db.loadRewaya(rewayaId);
	}

	/**
	 * Called after each rewaya change so the cast button follows the new media type.
	 */
	@Override
	protected void disableCastingIfNeccassry() {
		// Casting is not available for image based recitations
		if (currentRecitation.getMediaType() == MediaType.IMAGE) {
			mMediaRouterButton.setEnabled(false);
			mMediaRouterButton.setVisibility(View.GONE);
		} else {
			mMediaRouterButton.setEnabled(true);
			mMediaRouterButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Completes the current werd and prepares the next one. It returns null when the Quran is
	 * finished (bookmark at sura 114, verse 6) or when the khatma is system defined; otherwise it
	 * returns the khatma with its new start, end and due date saved.
	 */
	private Khatma setWerdProgress(Khatma khatma, boolean fromBookmarkDrop) {
        int doneWerds = 1;
        if (lastAccessedBookmark.getArticleId() == 114 && lastAccessedBookmark.getVerseId() == 6) {
            khatma.setDoneDays(khatma.getDoneDays() + doneWerds);
            db.completeWerd(khatma, db.getWritableDatabase());
            khatma = null;
        } else {
            if (khatma.isSystemDefined()) {
                Calendar date = Calendar.getInstance();
                khatma.getAlarm(khatma.getAlarmTime1());
                date = Calendar.getInstance();
                // Finds the next Friday: on a Wednesday 2 days are added. On a Friday the day is
                // first moved to Saturday, so the next Friday is 7 days away.
                if (date.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
                    date.add(Calendar.DAY_OF_MONTH, 1);
                int count = 0;
                while (date.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                    date.add(Calendar.DAY_OF_MONTH, 1);
                    count++;
                    if (count >= 8)
                        break;
                }
                // we will set notification for each day a notification will be
                // fired and we will set flag for it
                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                notificationHelper.setWerdNotification(khatma, date);

                khatma = null;
            } else {
                int newStartVerseId, newStartSuraId;
                String newStartSuraName;
                Sura sura;
                newStartSuraId = 0;
                newStartVerseId = 0;
                newStartSuraName = "";
                if (fromBookmarkDrop) // we must be in Quraan
                {
                    if (lastAccessedBookmark.getArticleId() >= 0) {
                        newStartSuraId = lastAccessedBookmark.getArticleId();
                        newStartSuraName = db.getSuraNamesFromId(newStartSuraId).getTitle();
                    } else {
                        newStartSuraId = -1;
                    }
                    if (lastAccessedBookmark.getVerseId() >= 0)
                        newStartVerseId = lastAccessedBookmark.getVerseId();
                    else
                        newStartVerseId = -1;
                } else {
                    // Starts the next werd right after the previous end: ending at verse 7 of a
                    // 7-verse sura starts the following sura at verse 1, while ending at verse 5
                    // starts verse 6 of the same sura.
                    if (khatma.getWerdEndSuraId() > 0) {
                        sura = db.getSuraNamesAndVersesFromId(khatma.getWerdEndSuraId());
                        if (sura.getVersesCount() == khatma.getWerdEndVerseId() && sura.getSuraId() != 114) {
                            newStartSuraId = khatma.getWerdEndSuraId() + 1;
                            newStartVerseId = 1;
                            sura = db.getSuraNamesFromId(newStartSuraId);
                        } else {
                            newStartSuraId = khatma.getWerdEndSuraId();
                            newStartVerseId = khatma.getWerdEndVerseId() + 1;
                        }
                        newStartSuraName = sura.getTitle();
                    }
                }
                int werdQuantity = khatma.getDailyAmount();

                khatma.setWerdStartPage(currentlySelectedPageId);
                khatma.setWerdStartSuraId(newStartSuraId);
                khatma.setWerdStartSuraName(newStartSuraName);
                khatma.setWerdStartVerseId(newStartVerseId);
                // Page-type werds start at the first verse of the current page instead.
                if (khatma.getDailyAmountType().equals("1")) {
                    newStartSuraId = ((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId)).firstSuraId;
                    newStartVerseId = ((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId)).firstVerseId;
                    khatma.setWerdStartVerseId(newStartVerseId);
                    khatma.setWerdStartSuraId(newStartSuraId);
                    khatma.setWerdStartSuraName(db.getSuraNamesFromId(newStartSuraId).getTitle());
                }
                // Due tomorrow, moved forward to the first allowed weekday within 8 steps; with
                // only Sunday allowed and tomorrow a Thursday, the due date becomes that Sunday.
                Calendar dueDate = Calendar.getInstance();
                dueDate.add(Calendar.DAY_OF_MONTH, 1);
                if (khatma.getCalendarWeekDaysArray() != null) {
                    int count = 0;
                    while (!khatma.getCalendarWeekDaysArray().contains(dueDate.get(Calendar.DAY_OF_WEEK))) {
                        dueDate.add(Calendar.DAY_OF_MONTH, 1);
                        count++;
                        if (count >= 8)
                            break;
                    }
                }
                // Stored as year_month_day, with the month zero-based as Calendar returns it, so
                // January is 0.
                khatma.setWerdDueDate(dueDate.get(Calendar.YEAR) + "_" + dueDate.get(Calendar.MONTH) + "_" + dueDate
                        .get(Calendar.DAY_OF_MONTH));
                khatma.setNotificationsCreated(1);
                if (khatma.getDailyAmountType().equals("1")) {
                    int newEndSuraId;
                    int newEndVerseId;
                    // Page werds move the end page by the daily amount and take the end sura and
                    // verse from the last verse of the current page.
                    khatma.setWerdEndPage(khatma.getWerdEndPage() + werdQuantity);
                    newEndSuraId = ((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId)).lastSuraId;
                    newEndVerseId = ((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId)).lastVerseId;
                    khatma.setWerdEndVerseId(newEndVerseId);
                    khatma.setWerdEndSuraId(newEndSuraId);
                    khatma.setWerdEndSuraName(db.getSuraNamesFromId(newEndSuraId).getTitle());

                } else {
                    if (khatma.getDailyAmountType().equals("0")) {
                        int currentSuraId;
                        int countedVerses;
                        int startVerseId;
                        int currentSuraVersesCount;
                        int endSuraId, endVerseId;

                        List<Sura> sewar = new ArrayList<Sura>();
                        sewar = db.listSewarWithVersesCount(rewayaId);
                        endSuraId = -1;
                        endVerseId = -1;
                        countedVerses = 0;
                        startVerseId = newStartVerseId;
                        if (startVerseId == -1) {
                            startVerseId = ((QuraanBasePageFragment) getPageFragment(khatma.getEndPage()))
                                    .firstVerseId;
                        }
                        currentSuraId = newStartSuraId;
                        if (currentSuraId == -1) {
                            currentSuraId = ((QuraanBasePageFragment) getPageFragment(currentlySelectedPageId))
                                    .firstSuraId;
                        }
                        // Counts verses across suras. For 20 verses starting at verse 5 of a
                        // 7-verse sura: 7 < 20 - 0 + 5 - 1 = 24, so 3 are counted and the next
                        // sura starts at verse 1. If that sura has 50 verses, 50 >= 20 - 3 + 1 - 1
                        // = 17, so the werd ends at its verse 17.
                        while (countedVerses < werdQuantity) {
                            try {
                                // The sura list is 0-based, so sura n is at index n - 1; running
                                // past the last sura throws and ends the werd at the end of the
                                // Quran.
                                currentSuraVersesCount = sewar.get(currentSuraId - 1).getVersesCount();
                                if (currentSuraVersesCount < werdQuantity - countedVerses + startVerseId - 1) {
                                    countedVerses += currentSuraVersesCount - startVerseId + 1;
                                    currentSuraId++;
                                    startVerseId = 1;
                                } else if (currentSuraVersesCount >= werdQuantity - countedVerses + startVerseId - 1) {
                                    endSuraId = currentSuraId;
                                    endVerseId = werdQuantity - countedVerses + startVerseId - 1;
                                    countedVerses = werdQuantity;
                                } else {
                                    // Finish Quraan
                                    if (currentSuraId >= 114) {
                                        endSuraId = 114;
                                        endVerseId = 6;
                                        break;
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {
                                // went past the last sura: the werd ends with the Quraan
                                endSuraId = 114;
                                endVerseId = 6;
                                break;
                            }
                        }

                        khatma.setWerdEndSuraId(endSuraId);
                        khatma.setWerdEndVerseId(endVerseId);
                    } else // ajza2
                    {
                        int endSuraId, endVerseId;
                        endSuraId = 0;
                        endVerseId = 0;

                        int localQuarter;
                        int localQuartersPagesArray[][];

                        localQuartersPagesArray = Quarters.endQuarterPages;
                        int quartersNumber;
                        quartersNumber = werdQuantity;
                        // Type "2" counts quarters directly; other types multiply by 8. Starting
                        // after quarter 16 with an amount of 1 gives quarter 24, whose table row
                        // 23 supplies the end page, sura and verse. Past 240 the werd ends at page
                        // 604.
                        if (!khatma.getDailyAmountType().equals("2"))
                            quartersNumber = 8 * quartersNumber;

                        int QUARTERS_COUNT = 240;
                        localQuarter = Quarters.getEndPageQuarter(khatma.getWerdEndPage());
                        localQuarter += quartersNumber;
                        if (localQuarter <= QUARTERS_COUNT) {
                            endSuraId = localQuartersPagesArray[localQuarter - 1][2];
                            endVerseId = localQuartersPagesArray[localQuarter - 1][3];
                            khatma.setWerdEndPage(localQuartersPagesArray[localQuarter - 1][1]);
                        } else {
                            endSuraId = 114;
                            endVerseId = 6;
                            khatma.setWerdEndPage(604);
                        }

                        khatma.setWerdEndSuraId(endSuraId);
                        khatma.setWerdEndVerseId(endVerseId);
                    }
                    khatma.setWerdEndSuraName(db.getSuraNamesFromId(khatma.getWerdEndSuraId()).getTitle());
                }
                // The done count is increased only after the new werd is complete, and the werd is
                // saved before its notification is scheduled.
                khatma.setDoneDays(khatma.getDoneDays() + doneWerds);
                db.completeWerd(khatma, db.getWritableDatabase());
                if (khatma.getTotalNotifications() > 0) {
                    NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                    notificationHelper.setWerdNotification(khatma, dueDate);
                }
            }
        }
        return khatma;
    }
	/**
	 * The handlers are registered before the superclass start, so results from running tasks reach
	 * this instance.
	 */
	@Override
	protected void onStart() {
		DownloadFileManeger.registerQuraanHandler(finishHandler);
		RemoveFileManager.registerHandler(onRemoveFinishHandler);
		super.onStart();
	}
	
	/**
	 * A bookmark opened from a notification while the screen is already open is stored as in
	 * onCreate, and the pager also jumps to its page (its pair in two-page mode).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("bookmark_from_notification_extra") && intent.getBooleanExtra("bookmark_from_notification_extra", false)) {
            Bookmark bookmark = (Bookmark) intent.getSerializableExtra("bookmark_object_extra");
            PreferenceManager.saveQuranLastAccessedBookmarkId(this, bookmark.getQuranRewayaId(), bookmark.getId());
            PreferenceManager.saveQuranPageId(getApplicationContext(),
                    bookmark.getPageIndex());
            pageId = bookmark.getPageIndex();
            if (tabletLandscap) {
                pageId = (pageId + 1) / 2;
            }
            setPageSelectin(pageId);
            currentlySelectedPageId = pageId;
        }
    }

	/**
	 * Implemented by page fragments so the activity can refresh them
	 */
	public interface OnRefresh {
		/**
		 * Called when a page's recitation ends or the service stops.
		 */
		void finishPlayPage();

		/**
		 * Reloads the page for a new rewaya, qaree or highlighting choice.
		 */
		void refresh(int rewayaId, int qareeId, boolean wordByWordHighlightAllowed);

		void refreshInterpretation();

		void setSelectFirst(boolean selectFirst);

		/**
		 * Asks a page to start local playback when it becomes ready.
		 */
		void setShouldPlayPage(boolean shouldPlayPage);

		/**
		 * Marks a page as playing under continuous playback.
		 */
		void setShouldPlayPageBackground(boolean shouldPlayPageBackground);

		void setShouldStartHighlightingWords(boolean shouldStartHighlightingWords);

		void setViewPartSeparator();
	}

	/**
	 * Creates the page fragments and keeps references to the live ones
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Takes the support fragment manager that holds the page fragments.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates a single-page or pair fragment for the position. The playing page is flagged for
		 * continuous playback with highlighting, or for local playback; the selected page gets its
		 * separator and bookmarks. Each new fragment is recorded in fragmentsRef.
		 */
		@Override
		public Fragment getItem(int position) {
			PageFragment f;
			int wordByWord = wordByWordHighlightAllowed ? 1 : 0;
			if (tabletLandscap)
				f = QuraanTwoPagesFragment.getInstance(getPageIdForPosition(position),
						rewayaId, rewayaNameAr, rewayaNameEn, qareeId,
						testSizeLine, testSizeFontName, wordByWord);
			else
				f = QuraanPageFragment.getInstance(getPageIdForPosition(position),
						rewayaId, rewayaNameAr, rewayaNameEn, qareeId,
						testSizeLine, testSizeFontName, wordByWord);
			int pageId = getPageIdForPosition(position);
			if (pageId == currentlyPlayingPageId) {
				if (isPlayingBack()) {
					((OnRefresh) f).setShouldPlayPageBackground(true);
					((OnRefresh) f).setShouldStartHighlightingWords(true);
				} else
					((OnRefresh) f).setShouldPlayPage(true);
			}
			if (pageId == currentlySelectedPageId) {
				((OnRefresh) f).setViewPartSeparator();
				f.setShouldShowBookmarks(true);
			}
			fragmentsRef.put(pageId, f);
			return f;
		}

		/**
		 * Drops the reference together with the fragment, so getFragment returns null for pages
		 * the pager has let go.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			int pageId = getPageIdForPosition(position);
			fragmentsRef.remove(pageId);
		}

		/**
		 * The key is a page id, or a pair index in two-page mode.
		 */
		public PageFragment getFragment(int key) {
			return fragmentsRef.get(key);
		}

		@Override
		public int getCount() {
			return pagesCount;
		}

		/**
		 * Reaches only live fragments; pages created later read the current settings in getItem.
		 */
		public void refresh() {
			int size = fragmentsRef.size();
			for (int i = 0; i < size; i++) {
				PageFragment f = fragmentsRef.valueAt(i);
				((OnRefresh) f).refresh(rewayaId, qareeId, wordByWordHighlightAllowed);
			}
		}

		public void refreshInterpretation() {
			int size = fragmentsRef.size();
			for (int i = 0; i < size; i++) {
				PageFragment f = fragmentsRef.valueAt(i);
				((OnRefresh) f).refreshInterpretation();
			}
		}

		/**
		 * A null source tells each live fragment that interpretation was switched off.
		 */
		public void handleInterpretationChoiceAction(InterpretationSource source) {
			int size = fragmentsRef.size();
			for (int i = 0; i < size; i++) {
				PageFragment f = fragmentsRef.valueAt(i);
				f.handleInterpretationChoiceAction(source);
			}
		}
	}
}// end class QuranActivityBase
