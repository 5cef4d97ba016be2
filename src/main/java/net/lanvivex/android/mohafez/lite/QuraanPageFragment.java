/*
 * Shows one Quran page as a fragment: a background task loads the page's encoded text, rewaya
 * variants, progress marks, metadata, word segments and drawings, then onPostExecute hands them to
 * a BaseQuranView and fills the header. Verse taps build a contiguous selection anchored at
 * firstSelected, and that selection drives recitation playback, recording, right/wrong marking,
 * notes and sharing through the hosting activity's interfaces. Media-player callbacks highlight
 * the verse being recited and, when segment data exists, step a self-rescheduling runnable that
 * highlights word by word, timed against the player position. Requests that arrive before loading
 * ends (play page, select first, word highlighting, part separator) are kept in flags and replayed
 * once everyThingSet turns true.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.databse.Quarters;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.Qur2anPageMetadata;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerse;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseProgress;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseTranslated;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseTranslatedDownload;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.SelectedVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;
import net.lanvivex.android.mohafez.lite.datatypes.VerseLocation;
import net.lanvivex.android.mohafez.lite.datatypes.VerseSegments;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.QuranBitmapCreator;
import net.lanvivex.android.mohafez.lite.helpers.VerseSegmentTrack;
import net.lanvivex.android.mohafez.lite.helpers.ViewFontSetter;
import net.lanvivex.android.mohafez.lite.shapes.BaseQuranView;
import net.lanvivex.android.mohafez.lite.shapes.ExtendedSurfaceView;
import net.lanvivex.android.mohafez.lite.shapes.InterpretationLayout;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;
import net.lanvivex.android.mohafez.lite.shapes.PenColors;
import net.lanvivex.android.mohafez.lite.shapes.Shape;
import net.lanvivex.android.mohafez.lite.shapes.SurfaceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the view's verse, word and quarter callbacks and the refresh callback used when the
 * rewaya or qaree changes. Many shared members it uses, such as selectedVerses, rewayaId,
 * onActivityInteraction, timeHandler and the note widgets, are not declared here and come from the
 * superclass chain.
 */
public class QuraanPageFragment extends QuraanBasePageFragment implements BaseQuranView.OnVerseSelectedListner,
		QuranActivityBase.OnRefresh {
	/**
	 * Request code passed to startActivityForResult when startDrawingActivity opens the drawing
	 * screen.
	 */
	protected static final int OPEN_DRAWING_ACTIVITY = 1234;
	/**
	 * Argument keys written by getInstance and read back in onCreate; the two rewaya-name keys are
	 * written but onCreate takes the names from preferences instead.
	 */
	public static final String PAGE_ID_EXTRA = "page_id_extra";
	public static final String REWAYA_ID_EXTRA = "rewaya_id_extra";
	public static final String REWAYA_NAME_AR_EXTRA = "rewaya_name_ar_extra";
	public static final String REWAYA_NAME_EN_EXTRA = "rewaya_name_en_extra";
	public static final String QAREE_ID_EXTRA = "qaree_id_extra";
	public static final String TEST_FONT_LINE_EXTRA = "test_font_line_extra";
	public static final String TEST_FONT_LINE_FONT_NAME_EXTRA = "test_font_line_font_name_extra";
	public static final String QAREE_SEGMENTATION_AVAILABLE_EXTRA = "qaree_seg_available_extra";

	/**
	 * Milliseconds the part separator stays at full size after its grow animation starts, before
	 * PartSeparatorAnimTimeThread starts the shrink step.
	 */
	private static final long PART_SEPARATOR_DURATION_APPEAR = 2000;
	/**
	 * Milliseconds used for both the grow and the shrink animations, and also the delay between
	 * starting the shrink and hiding the view.
	 */
	private static final long PART_SEPARATOR_DURATION_HIDE = 750;
	
	private final String TAG = "QuraanPageFragment";
	private int pageId = -1;
	private BaseQuranView surfaceView;
	/**
	 * Play request stored while loading is still running; onPostExecute consumes it and then
	 * clears it.
	 */
	private boolean shouldPlayPage = false;
	/**
	 * Background-playback request stored before loading finishes and replayed by onPostExecute
	 * through setShouldPlayPageBackground.
	 */
	private boolean shouldPlayBackPage;
	/**
	 * Set to true near the end of a successful onPostExecute; the deferred-request setters check
	 * it to decide whether to act at once or store a flag.
	 */
	private boolean everyThingSet = false;
	/**
	 * Encoded page text after QuranHelper has applied the rewaya variants; written on the
	 * background thread and read on the UI thread from onPostExecute onwards.
	 */
	private List<QuranEncoded> encodeds;
	private String testSizeFontName;
	private String testSizeLine;

	private int qareeId;
	private String rewayaNameAr;
	private String rewayaNameEn;

	/**
	 * Last SD-card state seen; playSelected and onWordSelected compare it with the current state
	 * and drop the cached download records when the card has gone away.
	 */
	private boolean sDcardAvailable = false;
	private boolean playPage = false;
	public List<DrawingPath> drawingPaths;
	private List<QuraanVerseEncoded> verses;
	private ArrayList<Bookmark> bookmarksInPage;
	/**
	 * The old* fields are a snapshot of the selection and its flags taken in onStop, because
	 * onStop then clears the live selection; getNonRetainState returns them.
	 */
	private boolean oldCanChnageSelection;
	private boolean oldRecorded;
	private SelectedVerse oldFirstSelected;
	private List<SelectedVerse> oldSelectedVerses;

	private Sura lastSura;

	/**
	 * Localized name of the last sura on the page; showPlayBackChoices offers the choices only
	 * once this is set.
	 */
	private String mLastSuraInPage;

	private FrameLayout notesView;

	private VerseSegments currentRecitedVerseSegments;

	private GetDatabseDataAsyncTask getDatabaseData;

	/**
	 * Quarter that starts on this page as returned by Quarters.isThereNewQuarter, or 0 when none
	 * starts here; 0 keeps setViewPartSeparator from showing anything.
	 */
	private int quarterNumber;
	/**
	 * sura_verse identifier of that quarter's first verse, already shifted for the current rewaya
	 * by getVerseIdentifier; the separator animations start from and return to its position.
	 */
	private String quarterVerse;
	/**
	 * Separator request stored until the page is both loaded and drawn; onDrawFinished replays it.
	 */
	private boolean shouldViewPartSeparator;
	/**
	 * Set by the first onDrawFinished, so that the separator animation only reads view sizes and
	 * verse positions after a layout has happened.
	 */
	private boolean viewInvalidated;
	private View partSeparator;
	private PartSeparatorAnimTimeThread partSeparatorRunnable;
	private Handler partSeparatorHandler;
	private TextView partSeparatorHezb;
	private TextView partSeparatorQuarter;

	/**
	 * These four values are filled by showPlayBackChoices and read by handlePlayBackChoiceAction,
	 * so the choices must have been built before a choice is handled.
	 */
	private int suraId;
	private int quarter;
	private int hezb;
	private int part;
	/**
	 * State saved for this page by the host, fetched in onStart; onPostExecute restores the
	 * selection and the right/wrong layout from it.
	 */
	private NonRetainState nonRetainState;
	/**
	 * Downloads started by this fragment and not yet finished: each queued verse or translation
	 * download adds one and onFinishDownload subtracts one, hiding the header progress when it
	 * reaches zero.
	 */
	private int downloadingCount = 0;
	/**
	 * when set before the page data is loaded, the first verse of the page is
	 * selected once loading finishes
	 */
	private boolean selectFirst = false;
	/**
	 * True when the qaree has segment data: the argument equals 1 in onCreate, or the flag passed
	 * to refresh.
	 */
	private boolean wordByWordHighlightAllowed;
	/**
	 * Player time within the current verse, in milliseconds, up to which word highlighting has
	 * advanced; shared between WordHighlightingRunnable and the listener that starts or resumes
	 * it.
	 */
	private int elapsedTimePerVerseMilli;
	private WordHighlightingRunnable wordHighlightingRunnable;

	private Handler wordHighlightingHandler;
	/**
	 * Word-highlighting request stored before loading finishes; onPostExecute replays it unless
	 * casting is on, and clears it either way.
	 */
	private boolean shouldStartWordHighlighting;
	/**
	 * Header data for the cast receiver (part, rewaya, locale, sura name), built in onPostExecute.
	 */
	private JSONObject pageHeader;

	private List<String> choicestext;
	/**
	 * Result of handing the verses to the view; onStart starts a new load only while this is
	 * false.
	 */
	private boolean fontLoaded = false;

	private View v;

	private Logger logger;
	private Context mContext;
	private boolean mIsArabicLocale;
	private List<Qur2anPageMetadata> metadata;
	private PageControllerInterface pageControllerInterface;
	private HashMap<String, QuranVerseProgress> progresses;
	private HashMap<String, QuranVerseDownload> downloads;
	/**
	 * Segment data per verse, keyed by verse identifier; null means no segment data, which
	 * disables word highlighting and word taps.
	 */
	private Map<String, VerseSegments> segmentsInPageHashMap;
	/**
	 * Anchor of the current selection: the selection always runs from this verse to the last
	 * tapped verse within the anchor's sura.
	 */
	private SelectedVerse firstSelected;
	private InterpretationLayout interpretationDialog;
	private handelOnReaderPlayFinish handelOnReaderPlayFinish;

	/**
	 * Packs the page, rewaya, qaree, test-font and segmentation values into arguments so a
	 * recreated fragment gets them back; segmentationEnabled must be 1 to allow word highlighting.
	 */
	public static QuraanPageFragment getInstance(int pageId, int rewayaId, String rewayaNameAr, String rewayaNameEn,
			int qareeId, String testFontLine, String testFontLineFontName, int segmentationEnabled) {
		QuraanPageFragment f = new QuraanPageFragment();
		Bundle args = new Bundle();
		args.putInt(PAGE_ID_EXTRA, pageId);
		args.putInt(REWAYA_ID_EXTRA, rewayaId);
		args.putString(REWAYA_NAME_AR_EXTRA, rewayaNameAr);
		args.putString(REWAYA_NAME_EN_EXTRA, rewayaNameEn);
		args.putInt(QAREE_ID_EXTRA, qareeId);
		args.putString(TEST_FONT_LINE_EXTRA, testFontLine);
		args.putString(TEST_FONT_LINE_FONT_NAME_EXTRA, testFontLineFontName);
		args.putInt(QAREE_SEGMENTATION_AVAILABLE_EXTRA, segmentationEnabled);
		f.setArguments(args);
		return f;
	}

	/**
	 * After loading, playback starts at once through handelPlayReader(false); before that only the
	 * flag is stored and onPostExecute starts playback when loading completes.
	 */
	@Override
	public void setShouldPlayPage(boolean shouldPlayPage) {
		if (this.everyThingSet) {
			handelPlayReader(false);
		} else {
			this.shouldPlayPage = shouldPlayPage;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already run at this point, so onActivityDownload is set when it is used
		// below.
		mContext = getActivity().getApplicationContext();
		logger = Logger.getInstance();
		Bundle b = getArguments();
		if (b != null) {
			// Missing keys fall back to page, rewaya and qaree 1; a missing segmentation key reads
			// as 0, which leaves word highlighting off.
			pageId = b.getInt(PAGE_ID_EXTRA, 1);
			rewayaId = b.getInt(REWAYA_ID_EXTRA, 1);
			// The rewaya names come from preferences, with the literals passed as fallbacks,
			// rather than from the arguments.
			rewayaNameAr = PreferenceManager.restoreRewayaNameAr(mContext,
					"\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645");
			rewayaNameEn = PreferenceManager.restoreRewayaNameEn(mContext, "Hafss an Assem");
			qareeId = b.getInt(QAREE_ID_EXTRA, 1);
			testSizeFontName = b.getString(TEST_FONT_LINE_FONT_NAME_EXTRA);
			testSizeLine = b.getString(TEST_FONT_LINE_EXTRA);
			int segEnabled = b.getInt(QAREE_SEGMENTATION_AVAILABLE_EXTRA);
			wordByWordHighlightAllowed = segEnabled == 1;
		} else {
			pageId = 1;
			rewayaId = 1;
			rewayaNameAr = "\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645";
			rewayaNameEn = "Hafss an Assem";
			qareeId = 1;
			testSizeFontName = null;
			testSizeLine = "";
			wordByWordHighlightAllowed = false;
		}

		setPageId(pageId);
		quarterVerse = "";
		quarterNumber = 0;

		if (Helper.isNotArabic(mContext))
			mIsArabicLocale = false;
		else
			mIsArabicLocale = true;

		// Starts with an empty map rather than null, so word taps and highlighting lookups work on
		// an empty map until the task fills it.
		segmentsInPageHashMap = new HashMap<String, VerseSegments>();
		wordHighlightingHandler = new Handler();
		wordHighlightingRunnable = new WordHighlightingRunnable();
		onActivityDownload.getDataBaseAccess();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates the page layout and wires the surface view, page edge, header, interpretation
		// dialog and part-separator views that the rest of the fragment looks up by id.
		v = inflater.inflate(R.layout.quran_page_fragment, container, false);
		onViewCreatedInint(v, "", "");

		surfaceView = (BaseQuranView) v.findViewById(R.id.surface);
		Drawable bgDrawable = ((MohafezApplication) getActivity().getApplication()).getQuranPageBGDrawable();

		surfaceView.setBG(bgDrawable);
		surfaceView.setTestSizeLine(testSizeLine, testSizeFontName);
		surfaceView.setSpecial(pageId);

		// specify page edge
		View pageEdge = v.findViewById(R.id.page_edge);
		// Even pages put the edge on the right with the left-edge drawable, odd pages on the left
		// with the right-edge drawable; for example page 2 gets Gravity.RIGHT and left_page_edge.
		if (pageId % 2 == 0) {
			pageEdge.setLayoutParams(new FrameLayout.LayoutParams(pageEdge.getLayoutParams().width, pageEdge
					.getLayoutParams().height, Gravity.RIGHT));
			pageEdge.setBackgroundResource(R.drawable.left_page_edge);
		} else {
			pageEdge.setLayoutParams(new FrameLayout.LayoutParams(pageEdge.getLayoutParams().width, pageEdge
					.getLayoutParams().height, Gravity.LEFT));
			pageEdge.setBackgroundResource(R.drawable.right_page_edge);
		}

		// Only phones in landscape hand the header and footer layouts to the surface view, and the
		// footer starts hidden there.
		if (!Helper.isTablet(getActivity()) && !Helper.isInPortrait(getActivity())) {
			surfaceView.setHeaderLayout((LinearLayout) v.findViewById(R.id.header_layout));
			LinearLayout footer = (LinearLayout) v.findViewById(R.id.page_footer_layout);
			surfaceView.setFooterLayout(footer);
			footer.setVisibility(View.GONE);
		}
		PageFragment.OnClick onCLick = new PageFragment.OnClick();
		interpretationDialog = (InterpretationLayout) v.findViewById(R.id.interpretation_dialog);
		interpretationDialog.setOnClickListener(onCLick);

		choicestext = new ArrayList<String>();

		partSeparator = v.findViewById(R.id.part_separator);
		partSeparatorRunnable = new PartSeparatorAnimTimeThread();
		partSeparatorHandler = new Handler();
		partSeparatorHezb = (TextView) v.findViewById(R.id.hezb_title);
		partSeparatorQuarter = (TextView) v.findViewById(R.id.quarter_title);

		return v;
	}

	/**
	 * Takes the part of the last metadata row, so a page crossing into a new part reports the
	 * later part; returns -1 while metadata has not been loaded.
	 */
	private int getPageSuitablePartId() {
		int partId = -1;
		if (metadata != null)
			partId = metadata.get(metadata.size() - 1).getPartId();
		return partId;
	}

	/**
	 * Returns the name of the last sura on the page. The Arabic check compares the whole default
	 * locale string with "ar", so a locale written as ar_EG takes the non-Arabic branch, and the
	 * result overwrites mIsArabicLocale for every later reader. Below API 14 the stored name is
	 * converted with changeToUpperUnicode and reversed; otherwise it is decoded with
	 * decodeUnicodeSequence.
	 */
	private String getPageSuraOrSewarName() {
		String names = "";
		mIsArabicLocale = Locale.getDefault().toString().equals("ar");
		if (metadata != null) {
			int size = metadata.size();
			String suraName = metadata.get(size - 1).getSuraName();
			if (!mIsArabicLocale) {
				names = suraName;
			} else {
				String decodedName;
				if (Build.VERSION.SDK_INT < 14) {
					decodedName = Helper.getReversedText(Helper.changeToUpperUnicode(suraName));
				} else {
					decodedName = Helper.decodeUnicodeSequence(suraName);
				}
				names = decodedName;
			}
		}
		return names;
	}

	@Override
	protected void fillHeaderFooterInfo() {
		Log.d("fillHeaderFooterInfo", "page: " + pageId);
		int partNum = getPageSuitablePartId();
		String suraName_s = getPageSuraOrSewarName();
		Typeface suraNameTypeFace;
		TextView partNumTV = (TextView) v.findViewById(R.id.header_partNum_tv);
		TextView suraNameTV = (TextView) v.findViewById(R.id.header_suraName_tv);
		TextView pageNumTextView = (TextView) v.findViewById(R.id.pageNum_tv);
		TextView rewayaNameTextView = (TextView) v.findViewById(R.id.header_rewaya_name_tv);

		if (getActivity() != null) {
			Resources res = getActivity().getResources();
			String partNumTxt;
			LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.header_layout);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
			// Centres the header above the test line: half of the gap between the surface width
			// and the test-line width is added to each side's padding; for example 1080 and 1000
			// add 40 px on each side.
			int margin = ((int) SurfaceView.sSurfaceViewWidth - (int) SurfaceView.sTestLineWidth) / 2;
			params.leftMargin = (int) res.getDimension(R.dimen.surfaceView_padding_left) + margin;
			params.rightMargin = (int) res.getDimension(R.dimen.surfaceView_padding_right) + margin;
			headerLayout.setLayoutParams(params);
			// The Arabic branch writes numbers through convertNumToHindiNumber and sets the sura
			// name in the QCF_BSML.ttf asset font; the other branch uses plain digits and
			// left-aligns the sura name.
			if (mIsArabicLocale) {
				partNumTxt = getString(R.string.part_ar);
				partNumTV.setText(partNumTxt + " " + Helper.convertNumToHindiNumber(res, partNum));

				suraNameTypeFace = ViewFontSetter.loadAssetsFont(getActivity(), "QCF_BSML.ttf");
				suraNameTV.setTypeface(suraNameTypeFace);

				rewayaNameTextView.setText(rewayaNameAr);
				pageNumTextView.setText(Helper.convertNumToHindiNumber(res, pageId));
				Log.d("fillHeaderFooterInfo", "set page: " + pageId);
			} else {
				partNumTxt = getString(R.string.parts_txt);
				partNumTV.setText(partNumTxt + " " + partNum);
				suraNameTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				rewayaNameTextView.setText(rewayaNameEn);
				pageNumTextView.setText(String.valueOf(pageId));
			}
			suraNameTV.setText(suraName_s);
			headerCreated = true;
		} else
			headerCreated = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Records the SD-card state that playSelected later compares against.
		sDcardAvailable = Helper.isSDCardAvailable(getActivity());
		onActivityDownload.addToRefs(this);
		// The selection list is created here, and select, isAnySelected and onPostExecute's
		// restore path rely on it being non-null.
		selectedVerses = new ArrayList<SelectedVerse>();
		surfaceView = (BaseQuranView) getView().findViewById(R.id.surface);
		surfaceView.setOnVerseSelectedListner(this);
		notesView = (FrameLayout) getView().findViewById(R.id.note_icons_layout);
		bookmarksInPage = new ArrayList<Bookmark>();
	}

	/*
	 * Database access should be on a thread
	 */
	@Override
	public void onStart() {
		// The saved state is fetched before loading starts so onPostExecute can restore the
		// selection from it.
		nonRetainState = getOnActivityInteraction().getLastNonRetainState(pageId, -1);
		// The page is reloaded on every start until the view has accepted the font, which covers a
		// load cancelled by onStop.
		if (!fontLoaded) {
			loadDatabase();
		}

		if (handelOnReaderPlayFinish == null) {
			handelOnReaderPlayFinish = new handelOnReaderPlayFinish();
		}
		// The audio listener is registered for this page id; its callbacks drive verse and word
		// highlighting during playback.
		getOnActivityInteraction().registerAudioListener(handelOnReaderPlayFinish, pageId);

		super.onStart();
	}

	/**
	 * Starts a new task only when none exists or the last one has finished, so repeated calls
	 * while a load is running do not load twice; onStop cancels and nulls the task so the next
	 * onStart can start a fresh one.
	 */
	private void loadDatabase() {
		if (getDatabaseData == null || getDatabaseData.getStatus() == AsyncTask.Status.FINISHED) {
			getDatabaseData = new GetDatabseDataAsyncTask();
			getDatabaseData.execute();
		}
	}

	/**
	 * Loads the page in dependent steps off the UI thread, checking isCancelled between steps so
	 * that onStop's cancel skips the remaining queries; onPostExecute then pushes the results into
	 * the view on the UI thread.
	 */
	class GetDatabseDataAsyncTask extends AsyncTask<Void, Void, Void> {
		private List<Note> notes;
		List<Variance> variants;

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				encodeds = loadPage(pageId);

				int interpretationMode = onActivityInteraction.getInterpretationMode();
				InterpretationSource interpretationSource = onActivityInteraction.getInterpretationSource();

				// Interpretations are loaded only for a mode other than 0; otherwise the inherited
				// interpretations list keeps its previous value.
				if (interpretationMode != 0) {
					interpretations = loadPageInterpretations(pageId, interpretationMode, interpretationSource);
				}

				if (!isCancelled()) {
					// loadPageRewayaVariants
					variants = loadPageRewayaVariants(pageId, rewayaId);

					if (!isCancelled()) {
						// loadProgressForPage
						progresses = loadProgressForPage(pageId, rewayaId);

						// The download records are reset on each load; playSelected and
						// onWordSelected rebuild entries lazily by checking files on disk.
						downloads = new HashMap<String, QuranVerseDownload>();

						if (!isCancelled()) {

							DataBaseAccess db = onActivityDownload.getDataBaseAccess();
							// QuranHelper rewrites the encoded text with this rewaya's variants
							// and yields the verse list, whose first and last entries define the
							// page range used below.
							QuranHelper helper = new QuranHelper(variants, encodeds, getActivity(), rewayaId, db);
							encodeds = helper.applyVariants();
							verses = helper.getVerses();

							if (verses != null && verses.size() > 0) {
								Log.e("first sura ", verses.get(0).getSuraId() + "");
								Log.e("first verse ", verses.get(0).getVerseId() + "");
								int firstVerseSuraID = verses.get(0).getSuraId();
								int lastVerseSuraID = verses.get(verses.size() - 1).getSuraId();
								// Metadata is queried for the sura range from the first to the
								// last verse on the page, and the first and last sura and verse
								// ids are stored in inherited fields.
								metadata = loadPageMetadata(firstVerseSuraID, lastVerseSuraID, pageId);

								firstVerseId = verses.get(0).getVerseId();
								firstSuraId = verses.get(0).getSuraId();

								lastVerseId = verses.get(verses.size() - 1).getVerseId();
								lastSuraId = verses.get(verses.size() - 1).getSuraId();
							}

							if (!isCancelled()) {
								if (verses != null && verses.size() > 0) {
									getActivity().getApplicationContext();
									suraId = verses.get(verses.size() - 1).getSuraId();
									lastSura = getLastSura(suraId);
								}
							}
							// A non-zero quarter number means a quarter begins on this page; its
							// start verse is resolved for the rewaya and handed to the view.
							quarterNumber = Quarters.isThereNewQuarter(pageId);

							if (quarterNumber != 0) {
								quarterVerse = getVerseIdentifier(quarterNumber);
								surfaceView.setQuarterVerse(quarterVerse, quarterNumber);
							}
							if (!isCancelled()) {
								if (wordByWordHighlightAllowed) {
									// Segments are queried only when the qaree has segment data;
									// otherwise the map keeps its current value.
									segmentsInPageHashMap = db.getQuranSegmentsInPage(qareeId, pageId);
								}
							}

							if (!isCancelled()) {
								getDrawings(db);
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// fontLoaded decides between the normal path and the storage check below; when the
			// view cannot take the font and there is no free space, a toast and a notification are
			// shown instead.
			fontLoaded = surfaceView.setVerses(encodeds, Helper.getFont(pageId), context);
			if (fontLoaded && !isCancelled()) {
				checkInterpretationHighlightMode();

				// Saved progress marks are applied as highlight state 0 without invalidating each
				// time; one invalidate follows after all view updates.
				for (QuranVerseProgress progress : progresses.values()) {
					surfaceView.setHighlightStateWithoutInvalidate(progress.getSuraId(), progress.getVerseId(), 0);
				}

				if (drawingPaths != null) {
					boolean mIsTablet = Helper.isTablet(context);
					int[] orientation = Helper.getScreenDimensions(context);
					// Saved drawings are applied only on a phone whose first screen dimension is
					// smaller than the second, or on a tablet where it is not smaller.
					if ((!mIsTablet && orientation[0] < orientation[1]) || (mIsTablet && orientation[0] >= orientation[1]))
						surfaceView.setDrawingPaths(drawingPaths);
				}
				surfaceView.setShouldInvalidate(true);
				surfaceView.updateWithAndHeightAndInvalidate();
				fillHeaderFooterInfo();
				if (lastSura != null) {
					if (mIsArabicLocale) {
						mLastSuraInPage = lastSura.getTitle();
					} else {
						mLastSuraInPage = lastSura.getName_en();
					}
				}
				// if there a are selected verses retrieve them
				if (nonRetainState != null) {
					SelectedVerse firstSelected = nonRetainState.firstSelected;
					List<SelectedVerse> selectedVerses = nonRetainState.selectedVerses;
					if (selectedVerses != null && selectedVerses.size() > 0 && firstSelected != null) {
						int first = verses.get(0).getVerseId();
						int last = verses.get(verses.size() - 1).getVerseId();
						int startVerseId = selectedVerses.get(0).getVerseId();
						int lastVerseId = selectedVerses.get(selectedVerses.size() - 1).getVerseId();
						if (startVerseId <= last) {
							// if the firstSelected verse out of page range
							if (firstSelected.getVerseId() < first || firstSelected.getVerseId() > last) {
								firstSelected.setVerseId(first);
							}
							// If the endVerse out of page Range
							if (lastVerseId > last) {
								lastVerseId = last;
							}
							// if firstSelected verse equal lastVerseId
							if (lastVerseId == firstSelected.getVerseId())
								lastVerseId = startVerseId;

							QuraanPageFragment.this.firstSelected = firstSelected;
							select(lastVerseId);
							if (QuraanPageFragment.this.selectedVerses.size() > 0) {
								startAnimation();
								setSomethingRecorded(nonRetainState.someThingRecorded);
								if (nonRetainState.rightWrongVisible) {
									enableRightWrong();
									showRightWrongLayout();
									handleCanChangeSelect();
								}
							}
						}
					}
				}

				String rewayaName;
				pageHeader = new JSONObject();
				String headerSura = "";
				int partNum = 0;
				if (metadata != null) {
					headerSura = metadata.get(metadata.size() - 1).getSuraName();
					partNum = metadata.get(metadata.size() - 1).getPartId();
				}

				if (mIsArabicLocale) {
					rewayaName = rewayaNameAr;
				} else {
					rewayaName = rewayaNameEn;
				}
				// Builds the header sent to the cast receiver; a JSON error is printed and the
				// partly filled object is kept.
				try {
					pageHeader.put("enPartNum", partNum).put("localizedRewayaName", rewayaName)
							.put("rewayaId", rewayaId)
							.put("locale", PreferenceManager.restoreLocale(context, "ar"))
							.put("localizedSuraName", headerSura);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// While casting, the whole page's verses are sent to the receiver as a save_page
				// command along with the header.
				if (PreferenceManager.restoreCastingState(mContext)) {
					JSONArray pageVerses = fillJSONArrForPage(encodeds);
					try {
						onActivityInteraction.sendMessageToReceiver(new JSONObject()
								.put("command", "save_page")
								.put("pageNum", pageId).put("pageData", pageVerses)
								.put("pageHeader", pageHeader).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// From here on the deferred requests run in order: background playback, word
				// highlighting, then either the play request or select-first. selectFirst is
				// consumed only when no play request was pending.
				everyThingSet = true;

				if (shouldPlayBackPage) {
					setShouldPlayPageBackground(true);
					shouldPlayBackPage = false;
				}

				if (shouldStartWordHighlighting) {
					// Word highlighting is not started while casting, but the stored request is
					// cleared either way.
					if (!PreferenceManager.restoreCastingState(mContext)) {

						setShouldStartHighlightingWords(true);
					}

					shouldStartWordHighlighting = false;
				}

				if (shouldPlayPage) {
					shouldPlayPage = false;
					handelPlayReader(false);
				} else if (selectFirst) {
					QuraanVerseEncoded en = verses.get(0);
					QuraanPageFragment.this.firstSelected = new SelectedVerse(en.getSuraId(), en.getVerseId());

					select(en.getVerseId());

					selectFirst = false;
				}

				// load Notes
				DataBaseAccess db = onActivityDownload.getDataBaseAccess();
				if (!isCancelled()) {
					notes = db.listNotesForPage(pageId, "Quraan", rewayaId, 0);
					surfaceView.setNotes(notes, notesView);
				}

			} else if (!isCancelled()) {
				// show a no space message when there is no free space left
				boolean hasFreeSpaceLeft = Helper.hasFreeSpaceForFile(getActivity());
				if (!hasFreeSpaceLeft) {
					Toast.makeText(getActivity(), R.string.no_space_txt, Toast.LENGTH_SHORT).show();
					getOnActivityInteraction().showNoSpaceNotification();
				}
			}

			// check if there are bookmarks in page
			if (shouldShowBookmarks) {
				DataBaseAccess db = onActivityDownload.getDataBaseAccess();
				bookmarksInPage = (ArrayList<Bookmark>) db.getBookmarksInPage("Quraan", 0, rewayaId, pageId, -1,
						false);
				if (bookmarksInPage.size() > 0) {
					highlightBookmarksDuringNavigation(bookmarksInPage);
				}
				shouldShowBookmarks = false;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The host must implement both the file-manager and the page-controller interfaces; a
	 * ClassCastException is rethrown with a message naming the required interfaces.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			onActivityDownload = (OnActivityFileManagerInterface) activity;
			pageControllerInterface = ((PageControllerInterface) activity);

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnActivityAudioInteraction and OnActivityDownlaodManagerInterface");
		}

	}

	/**
	 * Sura of the first verse on the page, or -1 before loading or when the page has no verses.
	 */
	@Override
	public int getSuraOrHierarchyId() {
		if (verses != null) {
			return (verses.size() > 0) ? (verses.get(0).getSuraId()) : -1;
		} else {
			return -1;
		}
	}

	/**
	 * Applies a new rewaya or qaree. The old ids are kept to decide what must be rebuilt: a rewaya
	 * change or a media-type change clears the view and reloads the page with bookmarks flagged,
	 * while a qaree change drops the cached download records because audio paths are built from
	 * the qaree. Playback tracks, the selection and any open pen, note or picker dialogs are
	 * cleared first.
	 */
	@Override
	public void refresh(int rewayaId, int qareeId, boolean segDataAvailable) {
		int oldRewayaId = this.rewayaId;
		int oldQaree = this.qareeId;
		this.rewayaId = rewayaId;
		int currentQareeId = this.qareeId;
		this.qareeId = qareeId;
		rewayaNameAr = PreferenceManager.restoreRewayaNameAr(mContext,
				"\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645");
		rewayaNameEn = PreferenceManager.restoreRewayaNameEn(mContext, "Hafss an Assem");

		if (isPlayingReader())
			clearTracks();
		initValues();

		clearSelection();

		handleCanChangeSelect();
		if (surfaceView != null) {
			surfaceView.setShouldInvalidate(true);
			surfaceView.postInvalidate();
		}

		if (surfaceView != null) {
			Shape.MediaType mediaType = ((QuranActivityBase) getActivity()).getCurrentRewaya().getMediaType();
			if (oldRewayaId != this.rewayaId || mediaType != surfaceView.getMediaType()) {
				surfaceView.clear();
				surfaceView.setShouldInvalidate(true);
				surfaceView.postInvalidate();
				shouldShowBookmarks = true;
				loadDatabase();
			}
		}

		if (isPenTypePickerVisible)
			removePenTypePickerDialog();

		if (isPickNoteOrDrawingVisible)
			removePickNoteOrDrawingDialog();

		if (isEditNoteVisible) {
			editNote.setVisibility(View.GONE);
			isEditNoteVisible = false;
		}
		if (isViewNoteVisible) {
			viewNote.setVisibility(View.GONE);
			isViewNoteVisible = false;
		}
		wordByWordHighlightAllowed = segDataAvailable;
		if (oldQaree != qareeId && downloads != null) {
			downloads.clear();
		}
		// Segments are reloaded for a new qaree, or when none were loaded. Without segment data the
		// map is cleared, and word highlighting and word taps are skipped while it is null.
		if ((oldQaree != qareeId && segDataAvailable)
				|| (segDataAvailable && (segmentsInPageHashMap == null || segmentsInPageHashMap.size() == 0))) {
			DataBaseAccess db = onActivityDownload.getDataBaseAccess();
			segmentsInPageHashMap = db.getQuranSegmentsInPage(qareeId, pageId);
		} else if (!segDataAvailable) {
			segmentsInPageHashMap = null;
		}

		// For rewayas other than 1, an active interpretation mode is re-applied and the host's
		// interpretation alert is shown.
		if (this.rewayaId != 1 && onActivityInteraction.getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION) {

			InterpretationSource interpretationSource = onActivityInteraction.getInterpretationSource();

			handleInterpretation(PreferenceManager.getInterpretationMode(mContext), interpretationSource);

			onActivityInteraction.viewInterpretationAlertDialog();
		}
		loadTranslationSettings(getActivity());
	}

	/**
	 * Linear scan returning the first interpretation in the verse's sura whose start..end range
	 * contains the verse, or null; for example verse 7 matches an entry covering 5..9.
	 */
	private Interpretation getVerseTopicalInterpretation(int suraId, int verseId, int interpretationMode) {
		Interpretation interpretation = null;
		for (int i = 0; i < interpretations.size(); i++) {
			interpretation = interpretations.get(i);
			if (interpretation.getSuraId() == suraId && verseId >= interpretation.getStart()
					&& verseId <= interpretation.getEnd()) {
				return interpretation;
			}
		}
		return null;
	}

	/**
	 * Page playback is stopped only when no fragment is marked as playing. The selection and its
	 * flags are copied into the old* fields that getNonRetainState returns.
	 */
	@Override
	public void onStop() {
		oldShowRightWrong = getShowRightWrong();
		oldRecorded = getSOmethignRecorded();
		oldCanChnageSelection = getCanCHnageSelection();
		oldFirstSelected = firstSelected;
		// The list is copied because clearSelection on the next line empties selectedVerses.
		oldSelectedVerses = new ArrayList<SelectedVerse>(selectedVerses);
		clearSelection();

		if (playPage) {
			if (!getOnActivityInteraction().getFragmentPlaying()) {
				getOnActivityInteraction().stopPlayPage(pageId);
				clearTracks();
				playPage = false;
			}
		}

		// The load is cancelled and the reference dropped, so the next onStart's loadDatabase
		// creates a new task instead of skipping.
		if (getDatabaseData != null) {
			getDatabaseData.cancel(true);
			getDatabaseData = null;
		}

		interpretationDialog.setVisibility(View.GONE);
		interpretationVisible = false;
		surfaceView.recylceCachedBitmap();
		super.onStop();
	}

	/**
	 * Returns the snapshot taken in onStop, not the live state.
	 */
	public boolean getSomethignRecordedInner() {
		return oldRecorded;
	}

	public boolean getShowRightWrongInner() {
		return oldShowRightWrong;
	}

	private Sura getLastSura(int suraId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		Sura sura = db.getSuraNamesFromId(suraId);
		return sura;
	}

	private List<Qur2anPageMetadata> loadPageMetadata(int firstVerseSuraID, int lastVerseSuraID, int pageId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		return db.getQur2anPageMetadata(firstVerseSuraID, lastVerseSuraID, pageId);
	}

	private List<Variance> loadPageRewayaVariants(int pageId, int rewayaId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		return db.listPageRewayaVariants(pageId, rewayaId);
	}

	/**
	 * Number of verse merges in the sura up to the given verse for the rewaya; getVerseIdentifier
	 * subtracts it from the verse number.
	 */
	private int getSuraMergesCount(int suraId, int rewayaId, int verseId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		return db.getSuraMergesCountTill(suraId, verseId, rewayaId);
	}

	/**
	 * Number of verse splits in the sura up to the given verse for the rewaya; getVerseIdentifier
	 * adds it to the verse number.
	 */
	private int getSuraSplitsCount(int suraId, int rewayaId, int verseId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		return db.getSuraSplitesCountTill(suraId, verseId, rewayaId);
	}

	/**
	 * Keys progress by unique identifier so lookups by SelectedVerse identifiers and by player
	 * identifiers hit the same entry; when two rows share an identifier the later one wins.
	 */
	private HashMap<String, QuranVerseProgress> loadProgressForPage(int pageId, int rewayaId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		List<QuranVerseProgress> progresses = db.getPageProgress(pageId, rewayaId);
		HashMap<String, QuranVerseProgress> progressHash = new HashMap<String, QuranVerseProgress>();
		for (int i = 0, len = progresses.size(); i < len; i++) {
			QuranVerseProgress progress = progresses.get(i);
			progressHash.put(progress.getUniqueIdentifier(), progress);
		}
		return progressHash;
	}

	/**
	 * Writes a memorised mark to the database; setRight also updates the in-memory map and the
	 * view.
	 */
	private void setSaved(int suraId, int verseId, int rewayaId) {
		QuranVerseProgress progress = new QuranVerseProgress(verseId, suraId, rewayaId);
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		db.insertQuranVerseProgress(progress);
	}

	private void setNotSaved(int suraId, int verseId, int rewayaId) {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		db.deleteQuranVerseProgress(suraId, verseId, rewayaId);
	}

	@SuppressLint("NewApi")
	@Override
	public void onVerseSelected(int suraId, int verseId) {
		if (onActivityInteraction.getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION && interpretationDialog != null) {
			if (interpretationVisible) {
				startInterpretationViewAnimation(interpretationDialog, false);
			}

			Interpretation interpretation = getVerseTopicalInterpretation(suraId, verseId,
					onActivityInteraction.getInterpretationMode());

			if (interpretation != null) {
				if (!interpretationVisible || interpretationDialog.getTopicId() != interpretation.getInterpretation_id()) {

					VerseLocation location = surfaceView.getVerseLocation(interpretation.getSuraId(),
							interpretation.getStart(), interpretation.getEnd());
					interpretationDialog.changeDialogData(onActivityInteraction.getInterpretationSource(),
							interpretation, surfaceView.getMeasuredHeight(), location);

					// Playback is cleared and the whole topic range is added to the selection so
					// the topic verses are marked while the dialog is open.
					clearTracks();
					addVersesToSelectedList(interpretation.getSuraId(), interpretation.getStart(),
							interpretation.getEnd(), false);
					showInterpretation = true;
					showInterpretationId = interpretation.getInterpretation_id();
					interpretationDialog.setVisibility(View.VISIBLE);
					interpretationVisible = true;
					// setAlpha exists only from API 11, so older devices show the dialog without
					// starting from transparent.
					if (Build.VERSION.SDK_INT >= 11) {
						interpretationDialog.setAlpha(0);
					}
					viewAnimatedInterpretation(interpretationDialog);
				} else {
					interpretationVisible = false;
				}
			} else {
				interpretationVisible = false;
			}
		} else {
			boolean anyIsPlaying = getOnActivityInteraction().getFragmentPlaying();
			if (canChangeSelected() && !anyIsPlaying) {
				// The cast receiver is told to drop its selection before the local selection
				// changes.
				onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMsgClearSelection());
				handelVerseSelect(suraId, verseId);
			}
			// Each tap cancels the pending post and starts the delay again: 2000 ms before
			// selectionTimerRunnable when the bar is hidden and nothing plays, 5000 ms before
			// timerRunnable when the bar is visible.
			if (!isMediaBarVisible) {
				if (isPlayingUser() || isPlayingReader()) {
					startAnimation();
				} else {
					timeHandler.removeCallbacks(selectionTimerRunnable);
					timeHandler.postDelayed(selectionTimerRunnable, 2000);
				}
			} else {
				if (isMediaBarVisible) {
					timeHandler.removeCallbacks(timerRunnable);
					timeHandler.postDelayed(timerRunnable, 5000);
				}
			}
		}
	}

	@Override
	public void onQuarterSelected(int quarter) {
		// Shows the separator at once, without the loaded and drawn checks that
		// setViewPartSeparator makes.
		viewPartSeparator();
	}

	@Override
	public void onDrawFinished() {
		// The first completed draw makes view positions usable, so a deferred separator request is
		// replayed here.
		viewInvalidated = true;
		if (shouldViewPartSeparator == true) {
			setViewPartSeparator();
			shouldViewPartSeparator = false;
		}

	}

	/**
	 * Updates the range anchored at firstSelected. No anchor: the tapped verse becomes the anchor.
	 * Tapping the anchor collapses a multi-verse range to the anchor alone, or clears a
	 * single-verse one. Tapping the range's last verse shrinks it by one; tapping its first verse
	 * when it lies before the anchor shrinks it from that side. Other taps in the anchor's sura
	 * extend to the tapped verse; a tap in another sura re-anchors there. Example: anchor 9, range
	 * 5..9, tap 5 gives 6..9. An anchor with an empty list leaves everything as is.
	 */
	private void handelVerseSelect(final int suraId, final int verseId) {

		getOnActivityInteraction().stopPlayPage(pageId);
		clearTracks();
		if (firstSelected == null) {
			firstSelected = new SelectedVerse(suraId, verseId);
			select(verseId);

		} else {
			if (selectedVerses.size() != 0) {
				int size = selectedVerses.size();

				boolean hasVerses = (size == 1) ? false : true;
				SelectedVerse last = null;
				SelectedVerse first = null;
				if (hasVerses) {
					last = selectedVerses.get(size - 1);
					first = selectedVerses.get(0);
				}

				// The old range is unselected before select appends the new one, because select
				// adds to the list without clearing it.
				unselect(false);

				if (firstSelected.getSuraId() == suraId) {
					if (firstSelected.getVerseId() == verseId) {
						if (hasVerses) {
							firstSelected = new SelectedVerse(suraId, verseId);
							select(verseId);
						} else {
							firstSelected = null;
							surfaceView.setShouldInvalidate(true);
							surfaceView.postInvalidate();
						}
					} else if (last != null && last.getVerseId() == verseId) {
						select(verseId - 1);
					} else if (first != null && first.getVerseId() < firstSelected.getVerseId()
							&& first.getVerseId() == verseId) {
						select(verseId + 1);
					} else {
						select(verseId);
					}
				} else {
					firstSelected = new SelectedVerse(suraId, verseId);
					select(verseId);
				}
			}
		}
	}

	private void handleWordSelect(int suraId, int verseId, int wordIndex) {

	}

	@Override
	public void clearTracks() {
		// The playing identifier is fetched before the host clears its queue, so that the verse
		// that was playing can be un-highlighted afterwards.
		String identifier = getOnActivityInteraction().getCurrentlyPlayingIdentifier();
		getOnActivityInteraction().clearTracks();
		unhighlightSelected(identifier);
	}

	/**
	 * Appends every verse from the lower to the higher of the anchor and lastVerseId, inclusive
	 * and in ascending order, all in the anchor's sura; for example anchor 8 and lastVerseId 5 add
	 * 5, 6, 7 and 8.
	 */
	private void select(int lastVerseId) {
		int startVerse = Math.min(firstSelected.getVerseId(), lastVerseId);
		int endVerse = Math.max(firstSelected.getVerseId(), lastVerseId);
		int suraId = firstSelected.getSuraId();
		int size = endVerse - startVerse;
		for (int i = 0; i <= size; i++) {
			selectedVerses.add(new SelectedVerse(suraId, startVerse + i));
		}
		surfaceView.setSelected(suraId, startVerse, endVerse, true);
	}

	/**
	 * Also resets the recorded flag; each verse is unselected in the view before the list is
	 * cleared, and invalidating is left to the caller.
	 */
	private void unselect(boolean invalidate) {
		setRecordedSomething(false);
		if (selectedVerses != null) {
			for (int i = 0, len = selectedVerses.size(); i < len; i++) {
				SelectedVerse verse = selectedVerses.get(i);
				surfaceView.setSelected(verse.getSuraId(), verse.getVerseId(), false);
			}

			if (invalidate) {
				surfaceView.setShouldInvalidate(true);
				surfaceView.postInvalidate();
			}
			selectedVerses.clear();
		}
	}

	@Override
	protected void playReader() {
		// The host is marked as playing even when nothing is selected and nothing is queued.
		getOnActivityInteraction().setFragmentPlaying(true);
		if (isAnySelected()) {
			playSelected();
		}
	}

	/**
	 * Builds the five playback choices in a fixed order (page, quarter, part, sura, whole Quran)
	 * that handlePlayBackChoiceAction's case numbers rely on. hezb = ceil(quarter / 4) and part =
	 * ceil(quarter / 8); quarter 13 gives hezb 4 and part 2. Before loading finishes it resets the
	 * player state and returns false.
	 */
	@Override
	public boolean showPlayBackChoices(ArrayAdapter<String> choicesAdapter) {
		if (verses != null && mLastSuraInPage != null) {
			suraId = verses.get(verses.size() - 1).getSuraId();
			quarter = Quarters.getPageQuarter(pageId);
			hezb = (int) Math.ceil(quarter / 4.0);
			part = (int) Math.ceil(quarter / 8.0);
			String pageNum;
			String hezbNum;
			String partNum;

			if (Helper.isNotArabic(mContext)) {
				pageNum = "" + pageId;
				hezbNum = "" + hezb;
				partNum = "" + part;
			} else {
				pageNum = Helper.convertNumToHindiNumber(getResources(), pageId);
				hezbNum = Helper.convertNumToHindiNumber(getResources(), hezb);
				partNum = Helper.convertNumToHindiNumber(getResources(), part);
			}

			String pageBttnTxt = String.format((String) getText(R.string.play_page), pageNum);
			String quarterStr = createQuarterNumberString(quarter);

			String partBttnTxt = String.format((String) getText(R.string.play_part), partNum);
			String quarterBttnTxt = String.format((String) getText(R.string.play_quarter), quarterStr, hezbNum);
			String suraBttnTxt = String.format((String) getText(R.string.play_sura), mLastSuraInPage);
			String quranBttnTxt = (String) getText(R.string.play_quran);
			choicestext = new ArrayList<String>(Arrays.asList(new String[] { pageBttnTxt, quarterBttnTxt, partBttnTxt,
					suraBttnTxt, quranBttnTxt }));
			choicesAdapter.clear();
			for (String item : choicestext) {
				choicesAdapter.add(item);
			}
			choicesAdapter.notifyDataSetChanged();
			return true;
		} else {
			changeFragmentPlayerState(false);
			return false;
		}
	}

	@Override
	public void finishPlayPage() {
		clearTracks();
		clearSelection();
		stopPlayingReader();
	}

	/**
	 * Queues one track per selected verse through the host: the recitation unless a translation
	 * source is chosen and native recitation is off, plus the translated audio when a source is
	 * chosen. Each verse is looked up in the download records, created from a file-existence check
	 * when missing; ready or downloading tracks are queued, missing ones are downloaded when
	 * online. Playback starts only when no verse needed a download while offline.
	 */
	private void playSelected() {
		boolean downloadWithNoInternet = false;
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());
		// Tracks are grouped by a page identifier of the form page_page; a queue belonging to
		// another page is cleared before this page's tracks are added.
		String pageIdentifier = getOnActivityInteraction().getMediaPlayerPageId();
		if (pageIdentifier != null) {
			int page = Helper.getPagesFromIdentify(pageIdentifier)[0];
			if (page != pageId) {
				getOnActivityInteraction().clearTracks();
			}
		} else {
			pageIdentifier = pageId + "_" + pageId;
		}

		boolean newSDCardAvailableState = Helper.isSDCardAvailable(getActivity());
		/*
		 * check the situation where the state of the sdcard changed from
		 * available to un available and we have to clear the mediaplayer
		 * preiously downloaded files
		 */
		if (!newSDCardAvailableState && sDcardAvailable == true) {
			downloads.clear();
			sDcardAvailable = newSDCardAvailableState;
		} else if (newSDCardAvailableState && sDcardAvailable == false) {
			sDcardAvailable = newSDCardAvailableState;
		}

		String path = Helper.getAudioBasePath(getActivity(), rewayaId, qareeId, sDcardAvailable);
		String translationBasePath = null;
		if (selectedTranslationSource != null)
			translationBasePath = Helper.getAudioTranslationBasePath(getActivity(),
					selectedTranslationSource.getLanguageId(), sDcardAvailable);

		String playPath;
		// Without an SD card, files live under internal storage, so the play path gets that prefix
		// while the download path stays relative.
		if (!sDcardAvailable) {
			playPath = Helper.getInternalStoragePath(getActivity()) + "/";
		} else {
			playPath = "";
		}
		QuranVerseDownload downlaod;

		int size = selectedVerses.size();
		for (int i = 0; i < size; i++) {
			SelectedVerse verse = selectedVerses.get(i);

			if (selectedTranslationSource == null || playNativeRecitation) {
				downlaod = downloads.get(verse.getUniqueIdentifier());
				String versePath = Helper.getAudioSavePath(path, verse.getSuraId(), verse.getVerseId());
				String versePlayPath = playPath + versePath;

				if (downlaod == null) {
					boolean exists = Helper.isFileExist(versePath);
					if (exists) {
						downlaod = new QuranVerseDownload(pageId, verse.getSuraId(), verse.getVerseId(), qareeId, true,
								false);
					} else {
						downlaod = new QuranVerseDownload(pageId, verse.getSuraId(), verse.getVerseId(), qareeId, false,
								false);
					}
					downloads.put(downlaod.getUniqueIdentifier(), downlaod);
				}
				// A download still in progress is queued as not ready until it finishes.
				if (downlaod.isDownloaded() || downlaod.isDownloading()) {
					getOnActivityInteraction().addTrack(verse.getUniqueIdentifier(), versePlayPath, downlaod.isDownloaded(),
							pageIdentifier);
				} else {
					// With a connection the track is queued as not ready and its download starts;
					// onFinishDownload later marks it ready.
					if (isNetworkAvailable) {
						downlaod.setDownloading(true);
						getOnActivityInteraction().addTrack(verse.getUniqueIdentifier(), versePlayPath, false,
								pageIdentifier);
						downloadVerse(path, verse.getSuraId(), verse.getVerseId());
						downloadingCount++;
					} else {
						downloadWithNoInternet = true;
					}
				}
			}
			if (selectedTranslationSource != null) {
				String translatedVerseId = QuranVerseTranslated.getUniqueIdentifier(verse.getSuraId(),
						verse.getVerseId(), selectedTranslationSource.getLanguageId());
				QuranVerseDownload translatedDownlaod = downloads.get(translatedVerseId);
				String translatedVersePath = Helper.getAudioTranslationSavePath(translationBasePath,
						selectedTranslationSource.getLanguageId(), verse.getSuraId(), verse.getVerseId());

				if (translatedDownlaod == null) {
					boolean exists = Helper.isFileExist(translatedVersePath);
					if (exists) {
						translatedDownlaod = new QuranVerseTranslatedDownload(pageId, verse.getSuraId(),
								verse.getVerseId(), selectedTranslationSource.getLanguageId(), qareeId * 1000, true,
								false);
					} else {
						translatedDownlaod = new QuranVerseTranslatedDownload(pageId, verse.getSuraId(),
								verse.getVerseId(), selectedTranslationSource.getLanguageId(), qareeId * 1000, false,
								false);
					}
					downloads.put(translatedDownlaod.getUniqueIdentifier(), translatedDownlaod);
				}
				if (translatedDownlaod.isDownloaded() || translatedDownlaod.isDownloading()) {
					getOnActivityInteraction().addTrack(translatedDownlaod.getUniqueIdentifier(), translatedVersePath,
							translatedDownlaod.isDownloaded(), pageIdentifier);
				} else {
					if (isNetworkAvailable) {
						translatedDownlaod.setDownloading(true);
						getOnActivityInteraction().addTrack(translatedDownlaod.getUniqueIdentifier(),
								translatedVersePath, false, pageIdentifier);
						onActivityDownload.addAudioTranslationDownlaodTask(qareeId * 1000, verse.getSuraId(),
								verse.getVerseId(), translatedVersePath, translatedDownlaod.getUniqueIdentifier(),
								pageIdentifier, 1, sDcardAvailable, selectedTranslationSource);
						downloadingCount++;
					} else {
						downloadWithNoInternet = true;
					}
				}
			}

		}
		// if the track need downloading show error
		if (downloadWithNoInternet) {
			onNoInternetConnection();
		} else {
			String identifier = getOnActivityInteraction().getCurrentlyPlayingIdentifier();
			unhighlightSelected(identifier);
			getOnActivityInteraction().playTracks(false);
			if (playPage) {
				clearSelection();
			}
		}
	}

	public void onNoInternetConnection() {
		Toast.makeText(getActivity(), R.string.no_internet_connection_txt, Toast.LENGTH_SHORT).show();
		stopPlayingReader();
	}

	/**
	 * The download is tagged with a sura_verse identifier and the page_page identifier, the same
	 * shapes used elsewhere for verse keys and page groups.
	 */
	private void downloadVerse(String path, int suraId, int verseId) {
		String versePath = Helper.getAudioSavePath(path, suraId, verseId);
		String pageidentifier = pageId + "_" + pageId;

		onActivityDownload.addAudioDownlaodTask(rewayaId, qareeId, suraId, verseId, versePath, suraId + "_" + verseId,
				pageidentifier, 1, sDcardAvailable);
	}

	/**
	 * Restores the normal look of a verse after playback: state 0 when it has saved progress,
	 * otherwise state 2. A null identifier does nothing.
	 */
	@Override
	protected void unhighlightSelected(String identifier) {
		if (identifier != null) {
			if (surfaceView != null) {
				int[] res = Helper.getSuraVesreFromIdentify(identifier);
				if (progresses != null && progresses.containsKey(identifier)) {
					surfaceView.setHighlightState(res[0], res[1], 0);
				} else {
					surfaceView.setHighlightState(res[0], res[1], 2);
				}
			}
		}
	}

	@Override
	protected void startRecordingHighlightState() {
		for (int i = 0, size = selectedVerses.size(); i < size; i++) {
			SelectedVerse verse = selectedVerses.get(i);
			surfaceView.setHighlightState(verse.getSuraId(), verse.getVerseId(), 1);
		}
	}

	@Override
	protected void endRecordingHighlightState() {
		if (selectedVerses != null) {
			for (int i = 0, size = selectedVerses.size(); i < size; i++) {
				SelectedVerse verse = selectedVerses.get(i);
				QuranVerseProgress progress = progresses.get(verse.getUniqueIdentifier());
				if (progress == null) {
					surfaceView.setHighlightState(verse.getSuraId(), verse.getVerseId(), 2);
				} else {
					surfaceView.setHighlightState(verse.getSuraId(), verse.getVerseId(), 0);
				}
			}
		}

	}

	/**
	 * Saves the recording, marks each selected verse as memorised in memory and in the database,
	 * then moves on. Verse id 0 entries are not saved and get state 2. After the loop, verse holds
	 * the last removed entry, the highest selected verse. If a later verse exists on the page, the
	 * next verse is selected alone; when sura_verse+1 is not in the view it moves to verse 1 of
	 * the next sura. Example: page ends at 3:4, selection ends at 2:7 and 2_8 is absent, so 3:1 is
	 * selected. Otherwise the page controller flips to the next page and selects its first verse.
	 */
	@Override
	protected void setRight() {
		saveRecordingForSelection();
		setRecordedSomething(false);
		SelectedVerse verse = null;
		while (selectedVerses.size() > 0) {
			verse = selectedVerses.remove(0);
			if (verse.getVerseId() != 0) {
				QuranVerseProgress progress = progresses.get(verse.getUniqueIdentifier());
				if (progress == null) {
					QuranVerseProgress newProgress = new QuranVerseProgress(verse.getVerseId(), verse.getSuraId(),
							rewayaId);
					progresses.put(newProgress.getUniqueIdentifier(), newProgress);

					surfaceView.setHighlightState(verse.getSuraId(), verse.getVerseId(), 0);
				}
				surfaceView.setSelected(verse.getSuraId(), verse.getVerseId(), false);

				setSaved(verse.getSuraId(), verse.getVerseId(), rewayaId);
			} else {
				surfaceView.setHighlightState(verse.getSuraId(), verse.getVerseId(), 2);
			}
		}
		firstSelected = null;
		QuraanVerseEncoded en = verses.get(verses.size() - 1);
		if (verse != null && (verse.getSuraId() < en.getSuraId()
				|| (verse.getSuraId() == en.getSuraId() && (verse.getVerseId() + 1) <= en.getVerseId()))) {
			int suraId = verse.getSuraId();
			int verseId = verse.getVerseId() + 1;
			if (!surfaceView.hasVerse(suraId + "_" + verseId)) {
				suraId++;
				verseId = 1;
			}

			firstSelected = new SelectedVerse(suraId, verseId);
			select(verseId);
		} else {
			pageControllerInterface.flipToNextAndSelectFirst(QuraanPageFragment.this.getPageId());
		}
	}

	/**
	 * Removes memorised marks from the selection: only verses that had progress change to state 2,
	 * but the database delete runs for every selected verse, and the selection itself is kept.
	 */
	@Override
	protected void setWrong() {
		setRecordedSomething(false);
		for (int i = 0, size = selectedVerses.size(); i < size; i++) {
			SelectedVerse verse = selectedVerses.get(i);
			QuranVerseProgress progress = progresses.get(verse.getUniqueIdentifier());
			if (progress != null) {
				progresses.remove(verse.getUniqueIdentifier());
				// set that it is not marked yet
				surfaceView.setHighlightState(verse.getSuraId(), verse.getVerseId(), 2);
			}
			setNotSaved(verse.getSuraId(), verse.getVerseId(), rewayaId);
		}
	}

	/**
	 * The track is marked not ready and its record dropped, so the next play checks the disk
	 * again.
	 */
	@Override
	public void onFinishRemove(String identifier) {
		getOnActivityInteraction().setReadyTrack(identifier, false);
		downloads.remove(identifier);
	}

	/**
	 * Marks the track ready and the record downloaded, creating the record from the sura_verse
	 * identifier when none exists, then counts the download as finished.
	 */
	@Override
	public void onFinishDownload(String identifier) {
		getOnActivityInteraction().setReadyTrack(identifier, true);

		int[] res = Helper.getSuraVesreFromIdentify(identifier);

		if (downloads != null) {
			QuranVerseDownload downlaod = downloads.get(identifier);
			if (downlaod != null) {
				downlaod.setDownloaded(true);
				downlaod.setDownloading(false);
			} else {
				QuranVerseDownload newDownload = new QuranVerseDownload(pageId, res[0], res[1], qareeId, true, false);
				downloads.put(newDownload.getUniqueIdentifier(), newDownload);
			}
		}
		downloadingCount--;
		if (downloadingCount == 0)
			hideHeaderProgress();
	}

	/**
	 * A failed download interrupts only reader playback: an alert is shown and playback stops;
	 * otherwise the error is ignored here.
	 */
	@Override
	public void onDownloadError(String identifier) {
		if (getActivity() != null) {
			if (isPlayingReader()) {
				showDownloadErrorAlertDialog();
				stopPlayingReader();
			}
		}
	}

	@Override
	public void onSingleTapConfirmed() {
		// With interpretation off, a single tap hides the playback choices, restarts the media-bar
		// timers as onVerseSelected does, and closes any open note, picker or pen dialog, hiding
		// the keyboard when the note editor was open.
		if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
			onActivityInteraction.hideChoicesList();
			if (!isMediaBarVisible) {
				if (isPlayingUser() || isPlayingReader()) {
					startAnimation();
				} else {
					timeHandler.removeCallbacks(selectionTimerRunnable);
					timeHandler.postDelayed(selectionTimerRunnable, 2000);
				}
			} else {
				if (isMediaBarVisible) {
					timeHandler.removeCallbacks(timerRunnable);
					timeHandler.postDelayed(timerRunnable, 5000);
				}
			}
			if (isEditNoteVisible) {
				editNote.setVisibility(View.GONE);
				isEditNoteVisible = false;
				hideSoftKeyboard(noteText);
			}

			if (isPickNoteOrDrawingVisible)
				removePickNoteOrDrawingDialog();

			if (isPenTypePickerVisible) {
				removePenTypePickerDialog();
			}

			if (isViewNoteVisible) {
				viewNote.setVisibility(View.GONE);
				isViewNoteVisible = false;
			}
		}
	}

	/**
	 * Runs on the loading task's thread; the paths are stored for onPostExecute, which applies
	 * them only in the matching orientation.
	 */
	public void getDrawings(DataBaseAccess db) {
		Log.d("result", "get drawings for: " + pageId);
		List<DrawingPath> drawingPaths = db.getDrawingPathList(pageId, "Quraan", rewayaId, 0);
		this.drawingPaths = drawingPaths;
	}

	@Override
	protected boolean isAnySelected() {
		return selectedVerses.size() > 0;
	}

	/**
	 * Before loading finishes the request is stored for onPostExecute; afterwards true selects the
	 * page's first verse and starts the animation, and false does nothing.
	 */
	@Override
	public void setSelectFirst(boolean selectFirst) {
		if (!everyThingSet) {
			this.selectFirst = selectFirst;
		} else if (selectFirst) {

			QuraanVerseEncoded en = verses.get(0);
			QuraanPageFragment.this.firstSelected = new SelectedVerse(en.getSuraId(), en.getVerseId());

			select(en.getVerseId());
			startAnimation();
		}

	}

	/**
	 * Built from the onStop snapshot, so before the first onStop the selection fields are null.
	 */
	public NonRetainState getNonRetainState() {
		return new NonRetainState(oldFirstSelected, oldSelectedVerses, oldShowRightWrong, getPageId(), oldRecorded,
				oldCanChnageSelection, onActivityInteraction.getPreviouslySelectedIndexTab());
	}

	/**
	 * Copies the temporary recording to a permanent file named by rewaya, sura and the lowest and
	 * highest selected verse (7, 5, 6 give 5..7), then reports the new file to the host when the
	 * copy succeeds. The sura comes from the last verse examined. Both streams are closed in
	 * finally whether or not the copy worked.
	 */
	@Override
	public void saveRecordingForSelection() {
		int size = selectedVerses.size();
		if (size != 0) {
			SelectedVerse verse = selectedVerses.get(0);
			int start = verse.getVerseId();
			int end = verse.getVerseId();

			for (int i = 1; i < size; i++) {
				verse = selectedVerses.get(i);
				if (verse.getVerseId() < start) {
					start = verse.getVerseId();
				}
				if (verse.getVerseId() > end) {
					end = verse.getVerseId();
				}
			}

			Context context = getActivity();
			if (context != null) {
				FileInputStream srcStream = null;
				FileOutputStream destStream = null;
				try {
					String destPath = Helper.getQuranRecordingPermanentPath(context, rewayaId, verse.getSuraId(), start,
							end);
					if (destPath != null) {
						srcStream = new FileInputStream(Helper.getRecordingPath(context));
						destStream = new FileOutputStream(destPath);
						boolean ret = Helper.copyFile(srcStream, destStream);
						if (ret) {
							QuranRecordedFile recorded = new QuranRecordedFile(verse.getSuraId(), start, end, destPath,
									false, rewayaId, null);
							onActivityInteraction.notifyNewRecordedFile(recorded);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (srcStream != null) {
						try {
							srcStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (destStream != null) {
						try {
							destStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Same range computation as saveRecordingForSelection, returning the permanent path, or null
	 * for an empty selection or a detached fragment.
	 */
	@Override
	public String getRecordingPathForSelection() {
		int size = selectedVerses.size();
		if (size != 0) {
			SelectedVerse verse = selectedVerses.get(0);
			int start = verse.getVerseId();
			int end = verse.getVerseId();

			for (int i = 1; i < size; i++) {
				verse = selectedVerses.get(i);
				if (verse.getVerseId() < start) {
					start = verse.getVerseId();
				}
				if (verse.getVerseId() > end) {
					end = verse.getVerseId();
				}
			}

			Context context = getActivity();
			if (context != null) {
				return Helper.getQuranRecordingPermanentPath(getActivity(), rewayaId, verse.getSuraId(), start, end);
			}
		}
		return null;
	}

	@Override
	protected void highlightInterpretationTopics(int interpretationMode) {

		// Topics are highlighted only for a mode other than 0 once interpretations exist.
		if (interpretationMode != 0 && interpretations != null) {
			surfaceView.highLightTopics(interpretations);
		}
	}

	@Override
	protected void unHighlightInterpretationTopics() {
		if (verses != null) {
			surfaceView.unHighLightTopics(verses);
		}
	}

	/**
	 * Deletion runs off the UI thread; the task's onPostExecute then empties the view's drawings
	 * and closes the pen picker.
	 */
	@Override
	protected void deleteAllDrawings() {
		new deleteDrawingsFromDbTask().execute("");

	}

	/**
	 * Line points are deleted before the drawing records of this page, rewaya and book 0.
	 */
	public void deleteDrawings(ArrayList<DrawingPath> savedDrawingsPaths) {

		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		db.deleteAllLinePointsForPage(savedDrawingsPaths);
		db.deleteAllDrawingsForPage(pageId, "Quraan", rewayaId, 0);
	}

	private class deleteDrawingsFromDbTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Uses the paths loaded by getDrawings, which the point deletion needs.
			deleteDrawings((ArrayList<DrawingPath>) drawingPaths);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			surfaceView.setDrawingPaths((new ArrayList<DrawingPath>()));
			surfaceView.setShouldInvalidate(true);
			surfaceView.postInvalidate();
			removePenTypePickerDialog();
		}

	}

	/**
	 * Called on the UI thread, so the view is invalidated directly instead of posting.
	 */
	@Override
	public void refreshInterpretation() {
		clearSelection();
		checkInterpretationHighlightMode();
		surfaceView.setShouldInvalidate(true);
		surfaceView.invalidate();
		interpretationDialog.setVisibility(View.GONE);
	}

	/**
	 * After loading, updates the player state and, when playing back with a current identifier,
	 * highlights that verse through the listener as a downloaded track; otherwise un-highlights
	 * it. Before loading only the request is stored.
	 */
	@Override
	public void setShouldPlayPageBackground(boolean playPage) {
		if (everyThingSet) {
			changeFragmentPlayerState(playPage);
			String identifier = onActivityInteraction.getCurrentlyPlayingBackIdentifier();
			if (playPage && identifier != null) {
				handelOnReaderPlayFinish.onStartPlayRecord(identifier, pageId + "_" + pageId, true);
			} else
				unhighlightSelected(identifier);
		} else {
			shouldPlayBackPage = playPage;
		}
	}

	/**
	 * The separator needs a quarter starting here, loaded data and a finished draw, since the
	 * animation reads view sizes and verse positions. If loading or drawing is pending the request
	 * is deferred; when both are done but no quarter starts here, nothing happens.
	 */
	@Override
	public void setViewPartSeparator() {
		if (quarterNumber != 0 && everyThingSet && viewInvalidated) {
			viewPartSeparator();

		} else if (!everyThingSet || !viewInvalidated) {
			shouldViewPartSeparator = true;
		}
	}

	/**
	 * choiceId is the index into the list built by showPlayBackChoices; each case passes the value
	 * computed there (quarter, part, sura) or the page id, with a different mode number, to the
	 * host.
	 */
	@Override
	protected void handlePlayBackChoiceAction(View choicesLayout, int choiceId) {
		choicesLayout.setVisibility(View.GONE);
		clearSelection();
		switch (choiceId) {
		case 0:
			onActivityInteraction.startContinuousPlayBack(pageId, 6);
			break;
		case 1:
			onActivityInteraction.startContinuousPlayBack(quarter, 7);
			break;
		case 2:
			onActivityInteraction.startContinuousPlayBack(part, 8);
			break;
		case 3:
			onActivityInteraction.startContinuousPlayBack(suraId, 9);
			break;
		case 4:
			onActivityInteraction.startContinuousPlayBack(pageId, 10);
			break;
		default:
			break;

		}

	}

	@Override
	protected void clearSelection() {
		unselect(true);
		firstSelected = null;
	}

	/**
	 * Picks the image from the quarter number: (q - 1) % 8 == 0 starts a part, (q - 1) % 4 == 0 a
	 * hezb, and remainders 1 to 3 the three quarter images. Examples: 9 gives part, 5 gives hezb,
	 * 6, 7 and 8 give quarter1, quarter2 and quarter3. It then grows the separator from the
	 * quarter verse's position to the centre of the surface and schedules the runnable that
	 * shrinks it back after PART_SEPARATOR_DURATION_APPEAR.
	 */
	private void viewPartSeparator() {

		int imageSrcId = 0;
		boolean isNewPart = false;
		if ((quarterNumber - 1) % 8 == 0) {
			imageSrcId = R.drawable.part;
			isNewPart = true;
		} else if ((quarterNumber - 1) % 4 == 0) {
			imageSrcId = R.drawable.hezb;
		} else if ((quarterNumber - 1) % 4 == 1) {
			imageSrcId = R.drawable.quarter1;
		} else if ((quarterNumber - 1) % 4 == 2) {
			imageSrcId = R.drawable.quarter2;
		} else if ((quarterNumber - 1) % 4 == 3)
			imageSrcId = R.drawable.quarter3;

		partSeparator.setBackgroundResource(imageSrcId);

		addHezbQuarterTitles(isNewPart);

		partSeparatorRunnable.setView(partSeparator);
		partSeparatorRunnable.setHide(false);
		partSeparatorHandler.removeCallbacks(partSeparatorRunnable);
		partSeparatorHandler.postDelayed(partSeparatorRunnable, PART_SEPARATOR_DURATION_APPEAR);

		ScaleAnimation growing = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		growing.setDuration(PART_SEPARATOR_DURATION_HIDE);

		// location of the beginning of next quarter. to be animated from
		int[] location = Helper.getSuraVesreFromIdentify(surfaceView.getVerseStartPosition(quarterVerse));

		int separtorX = (surfaceView.getWidth() / 2) - (partSeparator.getWidth() / 2);
		int separtorY = (surfaceView.getHeight() / 2) - (partSeparator.getHeight() / 2);

		// The view starts with its centre on the verse position and ends with its left edge at the
		// horizontally centred x and its top at the vertically centred y.
		TranslateAnimation translation = new TranslateAnimation(
				(location[0] - partSeparator.getLeft() - partSeparator.getWidth() / 2), (separtorX - partSeparator
						.getLeft()), (location[1] - partSeparator.getTop() - partSeparator.getHeight() / 2),
				(separtorY - partSeparator.getTop()));
		translation.setDuration(PART_SEPARATOR_DURATION_HIDE);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(growing);
		set.addAnimation(translation);
		partSeparator.clearAnimation();
		partSeparator.startAnimation(set);
		partSeparator.setVisibility(View.VISIBLE);
	}

	/**
	 * The quarter table gives the start verse for rewaya 1; other rewayas shift the verse number
	 * by the splits minus the merges up to that verse in the sura. Example: 2 splits and 1 merge
	 * before verse 20 make it verse 21.
	 */
	private String getVerseIdentifier(int quarter) {
		String verseIdentfier = Quarters.getVerseIdentifier(quarter);
		int[] verse = Helper.getSuraVesreFromIdentify(verseIdentfier);
		if (rewayaId != 1) {
			// 1- handel quarter sura merge
			// 2- handel quarter sura split
			int verseOffset;
			verseOffset = getSuraSplitsCount(verse[0], rewayaId, verse[1]);

			verseOffset -= getSuraMergesCount(verse[0], rewayaId, verse[1]);

			verse[1] += verseOffset;

		}

		return verse[0] + "_" + verse[1];

	}

	/**
	 * Writes the two separator lines. hezb = ceil(q / 4) and part = ceil(q / 8). A new part shows
	 * the hezb above and the part below. A quarter with q % 4 == 1 (for example 5) hides the upper
	 * line and shows the hezb below. Other quarters show quarterTitles[q % 4] below; for example
	 * quarter 7 gives hezb 2 and quarterTitles[3].
	 */
	private void addHezbQuarterTitles(boolean isNewPart) {
		String hezbStr;
		String quarterStr;
		String partStr = "";

		int hezb = (int) Math.ceil(quarterNumber / 4.0);
		int part = (int) Math.ceil(quarterNumber / 8.0);
		String hezbNum;
		String partNum;
		if (Helper.isNotArabic(mContext)) {
			hezbNum = "" + hezb;
			partNum = "" + part;
		} else {
			hezbNum = Helper.convertNumToHindiNumber(getResources(), hezb);
			partNum = Helper.convertNumToHindiNumber(getResources(), part);
		}

		hezbStr = String.format((String) getText(R.string.hezb), hezbNum);
		partSeparatorHezb.setVisibility(View.VISIBLE);
		partSeparatorHezb.setText(hezbStr);

		if (isNewPart) {
			partStr = String.format((String) getText(R.string.part), partNum);
			partSeparatorQuarter.setText(partStr);
		} else {
			if ((quarterNumber % 4) == 1) {
				partSeparatorHezb.setVisibility(View.INVISIBLE);
				partSeparatorQuarter.setText(hezbStr);
			} else {
				quarterStr = getResources().getString(quarterTitles[quarterNumber % 4]);
				partSeparatorQuarter.setText(quarterStr);
			}
		}

	}

	/**
	 * Maps quarter % 4 to the ordinal within its hezb: 1, 2 and 3 give first, second and third,
	 * and 0 gives fourth, so quarter 12 gives fourth.
	 */
	private String createQuarterNumberString(int quarter) {
		String quarterStr = "";
		switch (quarter % 4) {
		case 0:
			quarterStr = (String) getText(R.string.forth);
			break;
		case 1:
			quarterStr = (String) getText(R.string.first);
			break;
		case 2:
			quarterStr = (String) getText(R.string.second);
			break;
		case 3:
			quarterStr = (String) getText(R.string.third);
			break;
		default:
			break;
		}
		return quarterStr;
	}

	/**
	 * Builds the share image and text for the current selection, which must not be empty. Image
	 * rewayas reuse the loaded page text; others load the previous, current and next pages so the
	 * bitmap can take in verses beyond this page. The plain text comes from the whole sura with
	 * variants applied, reduced to the selected verses.
	 */
	@Override
	public ShareInformation createSelectedPageBitmap() {
		boolean largeDevice = Helper.checkLargeDevice();
		QuranBitmapCreator bitmapCreator = new QuranBitmapCreator(mContext, largeDevice);
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		int suraIdSelected = selectedVerses.get(0).getSuraId();
		String suraTitle;
		String suraTag;
		String rewayaTitle;
		List<QuranEncoded> encodeds;

		if (getActivity() != null
				&& ((QuranActivityBase) getActivity()).getCurrentRewaya().getMediaType() == Shape.MediaType.IMAGE) {
			encodeds = this.encodeds;
		} else {
			encodeds = db.getQuranEncodedForPageRange(pageId - 1, pageId + 1);
		}

		List<Variance> variants = db.listPageRangeRewayaVariants(pageId - 1, pageId + 1, rewayaId);
		QuranHelper helper = new QuranHelper(variants, encodeds, mContext, rewayaId, db);
		encodeds = helper.applyVariants();
		Sura suraObj = db.getSuraNamesFromId(suraIdSelected);
		if (mIsArabicLocale) {
			suraTitle = db.getSuraEncodedTitle(suraIdSelected);
			// Below API 14 the encoded title is converted with changeToUpperUnicode and reversed;
			// otherwise it is decoded with decodeUnicodeSequence, as for the header name.
			if (Build.VERSION.SDK_INT < 14) {
				suraTitle = Helper.getReversedText(Helper.changeToUpperUnicode(suraTitle));
			} else {
				suraTitle = Helper.decodeUnicodeSequence(suraTitle);
			}
			rewayaTitle = rewayaNameAr;
			suraTag = suraObj.getTitle();
		} else {
			suraTitle = suraObj.getName_en();
			suraTag = suraTitle;
			rewayaTitle = rewayaNameEn;
		}
		// Part number = ceil(page quarter / 8); quarter 13 gives part 2.
		int partNum = (int) Math.ceil(Quarters.getPageQuarter(pageId) / 8.0);
		Rewaya rewaya = ((QuranActivityBase) getActivity()).getCurrentRewaya();
		Uri bitmapUri = bitmapCreator.createbitmap(pageId, rewaya, encodeds, selectedVerses, suraTitle, partNum,
				rewayaTitle);

		List<QuranVerse> plainTextVerses = db.listSuraVerses(suraIdSelected);
		List<Variance> suraVariants = db.listSuraRewayaVariants(suraIdSelected, rewayaId);
		plainTextVerses = helper.applyVariantsOnPlainTextForWholeSura(plainTextVerses, suraVariants);
		String text = createPlainTextForSelectedVerses(plainTextVerses);

		// With diacritics turned off, every Unicode nonspacing mark (category Mn) is removed from
		// the shared text.
		if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity())) {
			Pattern p = Pattern.compile("\\p{Mn}");
			Matcher m = p.matcher(text);
			m.reset();
			text = m.replaceAll("");
		}

		Resources res = getResources();
		String caption = "\"" + text + "\" " + res.getString(R.string.sura_share_tag, suraTag) + " "
				+ res.getString(R.string.share_tag);

		return new ShareInformation(bitmapUri, text, caption);
	}

	@Override
	protected void showNoteOrDrawingDialog() {
		// Places the dialog with its top at half the surface height minus the edit-note panel's
		// height; 1200 and 300 give a top margin of 300.
		int yOffset = surfaceView.getMeasuredHeight() / 2 - editNote.getMeasuredHeight();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pickNoteOrDrawingLayout.getLayoutParams();
		layoutParams.topMargin = yOffset;
		pickNoteOrDrawingLayout.setLayoutParams(layoutParams);
		pickNoteOrDrawingLayout.setVisibility(View.VISIBLE);
		isPickNoteOrDrawingVisible = true;
	}

	@Override
	protected void showPickPenType() {
		int yOffset = surfaceView.getMeasuredHeight() / 2 - editNote.getMeasuredHeight();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pickPenTypeLayout.getLayoutParams();
		layoutParams.topMargin = yOffset;
		pickPenTypeLayout.setLayoutParams(layoutParams);
		pickPenTypeLayout.setVisibility(View.VISIBLE);
		isPenTypePickerVisible = true;

		int colorIndex = findColorIndex();
		handleSelectedColor(colorIndex);

		// Marks the saved pen type as chosen; any other saved value leaves the type buttons as
		// they are.
		if (PenColors.getSavedPenType(getActivity()).equals("markerType"))
			setPenTypeChosen(true, false, false, false);
		else if (PenColors.getSavedPenType(getActivity()).equals("pencilType"))
			setPenTypeChosen(false, true, false, false);
		else if (PenColors.getSavedPenType(getActivity()).equals("eraserType"))
			setPenTypeChosen(false, false, true, false);
	}

	/**
	 * Returns the 1-based position of the saved colour in availableColors, so a match at index 0
	 * gives 1; a colour not in the list gives 4.
	 */
	private int findColorIndex() {
		int color = PenColors.getSavedPenColor(getActivity());
		for (int index = 0; index < availableColors.size(); index++) {
			if (color == availableColors.get(index)) {
				return index + 1;
			}
		}
		return 4;
	}

	/**
	 * Notes are stored per line, so the note is looked up by the line of the first selected verse.
	 * When none exists, a new note with id -1, empty text and a localized sura-and-verse title is
	 * created.
	 */
	@Override
	protected void editNoteForSelection() {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		int suraId = selectedVerses.get(0).getSuraId();
		int verseId = selectedVerses.get(0).getVerseId();
		String identifier = selectedVerses.get(0).getUniqueIdentifier();

		int firstVerseLineId = surfaceView.getLineIdForVerse(identifier);

		note = db.getNoteofLine(firstVerseLineId, "Quraan", rewayaId, pageId, 0);

		if (note == null) {
			Sura sura = db.getSuraNamesFromId(suraId);
			String title;
			if (mIsArabicLocale) {
				title = String.format(getResources().getString(R.string.quran_note_title), sura.getTitle(),
						Helper.convertNumToHindiNumber(getResources(), verseId));
			} else {
				title = String.format(getResources().getString(R.string.quran_note_title), sura.getName_en(), verseId);
			}
			note = new Note(-1, "Quraan", 0, verseId, suraId, pageId, firstVerseLineId, rewayaId, "", title);
		}
		viewEditLayoutForNote(note);

	}

	/**
	 * The view's drawings are cleared before the drawing screen opens; the page, rewaya, sura and
	 * book 0 are passed so that screen can load and save the same drawings.
	 */
	@Override
	protected void startDrawingActivity(Intent drawIntent) {
		drawIntent.putExtra("bookId", 0);
		drawIntent.putExtra("type", "Quraan");
		drawIntent.putExtra("suraId", suraId);
		drawIntent.putExtra("pageId", pageId);
		drawIntent.putExtra("rewayaId", rewayaId);

		((QuranActivityBase) getActivity()).draw = false;
		surfaceView.setDrawingPaths(new ArrayList<DrawingPath>());
		surfaceView.setShouldInvalidate(true);
		surfaceView.postInvalidate();

		startActivityForResult(drawIntent, OPEN_DRAWING_ACTIVITY);
	}

	/**
	 * Focuses the note field and raises the keyboard: below API 11 by a forced toggle, afterwards
	 * by an implicit request for the field. The editor is placed with the same centring rule as
	 * the other dialogs.
	 */
	private void viewEditLayoutForNote(Note note) {
		EditText noteText = (EditText) v.findViewById(R.id.note_text);

		noteText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		if (Build.VERSION.SDK_INT < 11) {

			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		} else {
			imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
		}

		noteText.setText(note.getText());

		int yOffset = surfaceView.getMeasuredHeight() / 2 - editNote.getMeasuredHeight();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editNote.getLayoutParams();
		layoutParams.topMargin = yOffset;
		editNote.setLayoutParams(layoutParams);
		if (!isEditNoteVisible) {
			editNote.setVisibility(View.VISIBLE);
			isEditNoteVisible = true;
		}

	}

	/**
	 * Positions the view-note panel next to the note's verse using its measured height before
	 * filling it.
	 */
	@Override
	public void onLineNoteIconClick(NoteImageBttn button) {
		note = button.getNote();
		VerseLocation location = surfaceView.getVerseLocation(note.getSuraId(), note.getVerseId(), note.getVerseId());
		int yOffset = locateViewToVerse(viewNote.getMeasuredHeight(), surfaceView.getMeasuredHeight(), location);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewNote.getLayoutParams();
		layoutParams.topMargin = yOffset;
		viewNote.setLayoutParams(layoutParams);
		viewViewLayoutForNote(note);

	}

	/**
	 * Adds the current note both as an icon in the notes layer and to the view's note list.
	 */
	@Override
	public void addNoteIconToUI() {
		surfaceView.addNote(note, notesView);
		surfaceView.addNoteToList(note);
	}

	@Override
	public void handleEditNoteFromViewLayout() {
		if (isViewNoteVisible) {
			viewNote.setVisibility(View.GONE);
			isViewNoteVisible = false;
		}
		viewEditLayoutForNote(note);
	}

	@Override
	public void removeNoteIconFromUI(Note note) {
		surfaceView.removeNote(note, notesView);
		surfaceView.invalidate();
	}

	/**
	 * Re-reads the note from the database by line, so the panel shows the stored text, and makes
	 * the fresh copy the current note for later edits.
	 */
	protected void viewViewLayoutForNote(Note note) {
		if (isEditNoteVisible) {
			editNote.setVisibility(View.GONE);
			isEditNoteVisible = false;
		}
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		note = db.getNoteofLine(note.getLineId(), note.getType(), note.getRewayaId(), note.getPageId(),
				note.getBook_id());
		this.note = note;
		String title, text;
		text = note.getText();
		Sura sura = db.getSuraNamesFromId(note.getSuraId());
		if (mIsArabicLocale) {
			title = String.format(getResources().getString(R.string.quran_note_title), sura.getTitle(),
					Helper.convertNumToHindiNumber(getResources(), note.getVerseId()));
		} else {
			title = String.format(getResources().getString(R.string.quran_note_title), sura.getName_en(),
					note.getVerseId());
		}

		noteTitle.setText(title);
		noteTextView.setText(text);

		if (!isViewNoteVisible) {
			viewNote.setVisibility(View.VISIBLE);
			isViewNoteVisible = true;
		}
	}

	@Override
	protected int[] getVerseIdentifierAtPos(float dropX, float dropY) {
		return surfaceView.getVerseIdentifierIfAny(dropX, dropY);
	}

	/**
	 * An id of 0 means there is no verse on that side of the drag, so that side is skipped.
	 */
	@Override
	protected void highlightUnhightlightOnDrag(int oldArticleId, int oldVerseId, int newArticleId, int newVerseId,
			float posX, int bookmarkHighlightingColor) {
		if (oldArticleId != 0 && oldVerseId != 0)
			surfaceView.setBookmarkHighlighted(oldArticleId, oldVerseId, false, 0);
		if (newArticleId != 0 && newVerseId != 0)
			surfaceView.setBookmarkHighlighted(newArticleId, newVerseId, true, bookmarkHighlightingColor);

		surfaceView.setShouldInvalidate(true);
		surfaceView.postInvalidate();
	}

	@Override
	protected void unHighlightOnDragEnd(int articleId, int verseId) {
		surfaceView.setBookmarkHighlighted(articleId, verseId, false, 0);
		surfaceView.setShouldInvalidate(true);
		surfaceView.postInvalidate();
	}

	@Override
	protected void unhighlightOnDrag(int oldArticleId, int oldVerseId, float posX) {
		surfaceView.setBookmarkHighlighted(oldArticleId, oldVerseId, false, 0);
		surfaceView.setShouldInvalidate(true);
		surfaceView.postInvalidate();
	}

	@Override
	protected void highlightOnDrag(int newArticleId, int newVerseId, float posX, int highlightingColor) {

	}

	@Override
	public void highlightPageWithBorder(int color) {
		if (v != null) {
			View topLine = v.findViewById(R.id.top_line);
			View rightLine = v.findViewById(R.id.right_line);
			View leftLine = v.findViewById(R.id.left_line);
			View bottomLine = v.findViewById(R.id.bottom_line);
			topLine.setBackgroundColor(color);
			rightLine.setBackgroundColor(color);
			leftLine.setBackgroundColor(color);
			bottomLine.setBackgroundColor(color);
		}
	}

	@Override
	public void unhighlightPageBorder() {
		if (v != null && isAdded()) {
			View topLine = v.findViewById(R.id.top_line);
			View rightLine = v.findViewById(R.id.right_line);
			View leftLine = v.findViewById(R.id.left_line);
			View bottomLine = v.findViewById(R.id.bottom_line);
			if (getResources() != null) {
				int customBorderColor = getResources().getColor(R.color.transparent_color);
				topLine.setBackgroundColor(customBorderColor);
				rightLine.setBackgroundColor(customBorderColor);
				leftLine.setBackgroundColor(customBorderColor);
				bottomLine.setBackgroundColor(customBorderColor);
			}
		}
	}

	/**
	 * A bookmark with -1 as sura or verse is a page bookmark and colours the page border with the
	 * colour of the last such bookmark; the others highlight their verse. bookmarkTimerRunnable is
	 * posted after 1000 ms, with any earlier post cancelled first.
	 */
	public void highlightBookmarksDuringNavigation(ArrayList<Bookmark> bookmarksInPage) {
		this.bookmarksInPage = bookmarksInPage;
		boolean isPage = false;
		int color = 0;
		int suraId;
		int verseId;
		for (Bookmark bookmark : bookmarksInPage) {
			suraId = bookmark.getArticleId();
			verseId = bookmark.getVerseId();
			if (suraId == -1 || verseId == -1) {
				isPage = true;
				color = bookmark.getBookmarkColor();
			} else
				surfaceView.setBookmarkHighlighted(suraId, verseId, true, bookmark.getBookmarkColor());
		}
		surfaceView.setShouldInvalidate(true);
		surfaceView.postInvalidate();
		if (isPage) {
			highlightPageWithBorder(color);
		}
		timeHandler.removeCallbacks(bookmarkTimerRunnable);
		timeHandler.postDelayed(bookmarkTimerRunnable, 1000);
	}

	/**
	 * Reverses highlightBookmarksDuringNavigation for the stored list, only while the fragment is
	 * attached.
	 */
	@Override
	protected void unhighlightBookmarksInPage() {
		if (isAdded()) {
			boolean isPage = false;
			int suraId;
			int verseId;
			for (Bookmark bookmark : bookmarksInPage) {
				suraId = bookmark.getArticleId();
				verseId = bookmark.getVerseId();
				if (suraId == -1 || verseId == -1) {
					isPage = true;
				} else
					surfaceView.setBookmarkHighlighted(suraId, verseId, false, 0);
			}

			surfaceView.setShouldInvalidate(true);
			surfaceView.postInvalidate();
			if (isPage) {
				unhighlightPageBorder();
			}
		}
	}

	/**
	 * Two-phase runnable posted on the main handler, not a thread. With hideView false it starts
	 * the shrink animation back toward the quarter verse and reposts itself with hideView true
	 * after PART_SEPARATOR_DURATION_HIDE; with hideView true it hides the view.
	 */
	class PartSeparatorAnimTimeThread implements Runnable {
		View separatorView;
		boolean hideView;

		@Override
		public void run() {
			if (hideView)
				separatorView.setVisibility(View.GONE);
			else {
				partSeparatorRunnable.setView(separatorView);
				partSeparatorRunnable.setHide(true);
				partSeparatorHandler.removeCallbacks(partSeparatorRunnable);
				partSeparatorHandler.postDelayed(partSeparatorRunnable, PART_SEPARATOR_DURATION_HIDE);

				ScaleAnimation growing = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

				growing.setDuration(PART_SEPARATOR_DURATION_HIDE);

				// location of the beginning of next quarter. to be animated
				// from
				int[] location = Helper.getSuraVesreFromIdentify(surfaceView.getVerseStartPosition(quarterVerse));
				TranslateAnimation translation = new TranslateAnimation(0, (location[0] - separatorView.getLeft()
						- separatorView.getWidth() / 2), 0, (location[1] - separatorView.getTop()
						- separatorView.getHeight() / 2));
				translation.setDuration(PART_SEPARATOR_DURATION_HIDE);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(growing);
				set.addAnimation(translation);
				separatorView.clearAnimation();
				separatorView.startAnimation(set);
			}
		}

		public void setView(View v) {
			separatorView = v;
		}

		public void setHide(boolean hide) {
			hideView = hide;
		}
	}

	/**
	 * State 3 is the same playing highlight that onStartPlayRecord applies.
	 */
	public void highlightSelected(String identifier) {
		int[] res = Helper.getSuraVesreFromIdentify(identifier);
		surfaceView.setHighlightState(res[0], res[1], 3);
	}

	/**
	 * Steps word highlighting through a verse's segments. Each entry's [1] is treated as a
	 * duration in milliseconds and [2] as the word index in the verse. Each run highlights the
	 * word at segmentId, corrects for drift against the player position, and reposts itself for
	 * the rest of that segment divided by the playback speed; when segmentId reaches the list size
	 * it clears the word highlight and stops.
	 */
	class WordHighlightingRunnable implements Runnable {
		private boolean killRunnable;
		private ArrayList<int[]> segmentsData;
		/**
		 * Index of the segment to highlight on the next run; it equals the list size once the
		 * verse is finished.
		 */
		private int segmentId;
		private int segmentWordIdInVerse;
		private int suraId, verseId, line;
		private boolean isResumingHighlighting;
		/**
		 * Offset within the current segment at which playback paused, or -1 when no usable offset
		 * was found.
		 */
		private int durationDiff;
		private int segmentDuration = -1;
		private int mediaPlayerElapsedTime;
		private int elapsedTimeError;

		public void setSegmentsData(ArrayList<int[]> segmentsData) {
			this.segmentsData = segmentsData;
		}

		public void setSegmentId(int segmentId) {
			this.segmentId = segmentId;
		}

		public int getSegmentId() {
			return this.segmentId;
		}

		public void setSuraId(int suraId) {
			this.suraId = suraId;
		}

		public void setVerseId(int verseId) {
			this.verseId = verseId;
		}

		public void setSegmentWordIdInVerse(int segmentWordIdInVerse) {
			this.segmentWordIdInVerse = segmentWordIdInVerse;
		}

		public void setResumingHighlighting(boolean isResuming) {
			this.isResumingHighlighting = isResuming;
		}

		public void setDurationDiff(int durationDiff) {
			this.durationDiff = durationDiff;
		}

		@Override
		public void run() {
			// A killed runnable, or one without data, only clears the word highlight of its verse,
			// which is how pausing and stopping end highlighting.
			if (!killRunnable && segmentsData != null) {
				if (segmentId == segmentsData.size()) {
					surfaceView.setHighlightStateWordByWordMode(suraId, verseId, -1);
				} else {
					mediaPlayerElapsedTime = onActivityInteraction.getMediaPlayerCurrentPosition();
					// Resuming keeps the already highlighted segment: its remaining duration
					// shrinks by the pause offset and the elapsed time moves forward by it.
					if (isResumingHighlighting && durationDiff != -1) {
						segmentDuration -= durationDiff;
						// unlike the non-resuming case the current segment
						// is already highlighted, so continue from where it
						// stopped
						elapsedTimePerVerseMilli += durationDiff;
						isResumingHighlighting = false;
					} else {
						// Normal step: the previous segment's duration is added to the elapsed
						// time and the current segment's duration is loaded. On the first run
						// segmentDuration is first set to segment 0's duration, because the
						// listener waits exactly that long before the first run.
						if (segmentId == 1) {
							segmentDuration = segmentsData.get(0)[1];
						}
						elapsedTimePerVerseMilli += segmentDuration;
						segmentDuration = segmentsData.get(segmentId)[1];
					}

					if (segmentsData.size() > 0) {
						// Drift catch-up. Example with durations 400, 300, 500 and the player at
						// 800 on the first run: elapsed is 400, error 400 > 300, so word 1 is
						// highlighted and skipped, leaving error 100 on segment 2, which then gets
						// 500 - 100 = 400 ms. With the player at 450 instead, the error 50 is not
						// above 300, so segment 1 waits 250 ms.
						elapsedTimeError = mediaPlayerElapsedTime - elapsedTimePerVerseMilli;
						while (segmentId + 1 < segmentsData.size() && elapsedTimeError > segmentDuration) {
							elapsedTimeError -= segmentDuration;
							segmentWordIdInVerse = segmentsData.get(segmentId)[2];
							surfaceView.setHighlightStateWordByWordMode(suraId, verseId, segmentWordIdInVerse);
							segmentId++;
							segmentDuration = segmentsData.get(segmentId)[1];
						}
						// The remaining time of the current segment is its duration minus the
						// drift, and the elapsed time snaps to the player position so errors do
						// not pile up.
						segmentDuration -= elapsedTimeError;
						elapsedTimePerVerseMilli = mediaPlayerElapsedTime;
						segmentWordIdInVerse = segmentsData.get(segmentId)[2];
						surfaceView.setHighlightStateWordByWordMode(suraId, verseId, segmentWordIdInVerse);
						// Only the extended view scrolls to keep the highlighted word visible.
						if (ExtendedSurfaceView.class.isInstance(surfaceView)) {
							VerseLocation location = surfaceView.getVerseSegmentLocation(suraId, verseId,
									segmentWordIdInVerse);
							if (location != null) {
								scrollToVerseLocation(location);
							}
						}

						if (!killRunnable) {
							segmentId++;
							if (segmentId <= segmentsData.size()) {
								wordHighlightingHandler.removeCallbacks(wordHighlightingRunnable);
								// The delay is divided by the playback speed; 300 ms at speed 1.5
								// becomes 200 ms.
								float speed = PreferenceManager.loadPlaybackSpeed(mContext);
								wordHighlightingHandler.postDelayed(wordHighlightingRunnable,
										(long) (segmentDuration / speed));
							}
						}
					}
				}
			} else {
				if (surfaceView != null)
					surfaceView.setHighlightStateWordByWordMode(suraId, verseId, -1);
			}

		}

		public void kill() {
			killRunnable = true;

		}

		public void setKillRunnable(boolean killRunnable) {
			this.killRunnable = killRunnable;
		}

		public boolean isRunnableKilled() {
			return killRunnable;
		}

		public int getMediaPlayerElapsedTime() {
			return mediaPlayerElapsedTime;
		}

		public int getSegmentDuration() {
			return segmentDuration;
		}

		public void setSegmentDuration(int segmentDuration) {
			this.segmentDuration = segmentDuration;
		}
	}

	/**
	 * After loading, the verse currently playing back is passed to the listener's start handler so
	 * highlighting begins from the player position; before that the request is stored.
	 */
	@Override
	public void setShouldStartHighlightingWords(boolean startHighlighting) {
		if (everyThingSet) {
			String identifier = onActivityInteraction.getCurrentlyPlayingBackIdentifier();
			// check if the currently playing record identifier is being
			// highlighted
			handelOnReaderPlayFinish.onMediaPlayerStart(identifier, pageId + "_" + pageId);
		} else {
			shouldStartWordHighlighting = true;
		}
	}

	/**
	 * Media-player listener registered for this page in onStart; its callbacks highlight verses,
	 * run word highlighting, drive cast playback and repair failed files.
	 */
	class handelOnReaderPlayFinish implements MohafezMediaPlayer.OnMohafezAudioListener {

		@Override
		public void onFinishMohafezRecordsListner(String pageId) {
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				stopPlayingReader();
				startAnimation();
				changeFragmentPlayerState(false);
			} else {
				handlePlayInterpretationReader(false);
			}
		}

		@Override
		public void onMediaPlayerStart(String identifier, String pageId) {
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				if (identifier != null) {
					int[] res = Helper.getSuraVesreFromIdentify(identifier);
					if (segmentsInPageHashMap != null) {
						currentRecitedVerseSegments = segmentsInPageHashMap.get(identifier);
						ArrayList<int[]> dataArray = null;

						if (currentRecitedVerseSegments != null) {
							dataArray = currentRecitedVerseSegments.getSegmentsData();
						}
						if (wordByWordHighlightAllowed
								&& onActivityInteraction.getMediaPlayerCurrentPosition() > -1) {
							if (wordHighlightingRunnable != null && onActivityInteraction.isMediaPlayerResumed()
									&& !onActivityInteraction.isPlayingBack()
									&& currentRecitedVerseSegments != null
									&& wordHighlightingRunnable.getSegmentId() < currentRecitedVerseSegments
											.getSegmentsData().size() - 1) {
								// the segment highlighting was interrupted,
								// keep the elapsed time and resume the
								// runnable
								wordHighlightingRunnable.setResumingHighlighting(true);
								wordHighlightingRunnable.setKillRunnable(false);
								wordHighlightingHandler.post(wordHighlightingRunnable);

							} else if (onActivityInteraction.isPlayingBack()
									&& wordHighlightingRunnable != null
									&& dataArray != null
									&& onActivityInteraction.getMediaPlayerCurrentPosition() > dataArray.get(0)[1]) {
								// the mediaplayer resumes while it is in
								// playback mode: find the segment it stopped
								// at and assign the difference
								int i = 1;
								int segmentDuration;
								int accumulatedDurations = dataArray.get(0)[1];
								do {
									segmentDuration = dataArray.get(i)[1];
									accumulatedDurations += segmentDuration;
									i++;
								} while (i < dataArray.size()
										&& onActivityInteraction.getMediaPlayerCurrentPosition() >= accumulatedDurations);

								elapsedTimePerVerseMilli = accumulatedDurations - segmentDuration;
								wordHighlightingRunnable.setKillRunnable(false);
								wordHighlightingRunnable.setResumingHighlighting(true);
								wordHighlightingRunnable.setSegmentId(i - 1);
								wordHighlightingRunnable.setSegmentDuration(segmentDuration);

								wordHighlightingRunnable.setDurationDiff(accumulatedDurations
										- onActivityInteraction.getMediaPlayerCurrentPosition());
								wordHighlightingRunnable.setSuraId(res[0]);
								wordHighlightingRunnable.setVerseId(res[1]);
								wordHighlightingRunnable.setSegmentsData(currentRecitedVerseSegments.getSegmentsData());
								wordHighlightingHandler.post(wordHighlightingRunnable);
							} else {

								// Verse id 0 gets the playing highlight and a scroll here, since
								// it is not handled through the segment path below.
								if (res[1] == 0) {
									surfaceView.setHighlightState(res[0], res[1], 3);
									if (ExtendedSurfaceView.class.isInstance(surfaceView)) {
										VerseLocation location = surfaceView.getVerseLocation(res[0], res[1], res[1]);
										if (location != null) {
											scrollToVerseLocation(location);
										}
									}
								}
								if (currentRecitedVerseSegments != null) {
									wordHighlightingRunnable.setResumingHighlighting(false);
									elapsedTimePerVerseMilli = 0;
									wordHighlightingRunnable.setSegmentId(1);
									wordHighlightingRunnable.setSuraId(res[0]);
									wordHighlightingRunnable.setKillRunnable(false);
									wordHighlightingRunnable.setVerseId(res[1]);
									wordHighlightingRunnable
											.setSegmentsData(currentRecitedVerseSegments.getSegmentsData());
									wordHighlightingHandler.removeCallbacks(wordHighlightingRunnable);
									int duration = currentRecitedVerseSegments.getSegmentsData().get(0)[1];
									float speed = PreferenceManager.loadPlaybackSpeed(mContext);
									wordHighlightingHandler.postDelayed(wordHighlightingRunnable,
											(long) (duration / speed));
								}
							}
						}

					}
				}
			}
		}

		@Override
		public void onStartPlayRecord(String identifier, String pageId, boolean isTrackDownloaded) {
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			int versePageId = Helper.getPagesFromIdentify(pageId)[1];
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				surfaceView.setHighlightState(res[0], res[1], 3);
				if (!wordByWordHighlightAllowed
						&& ExtendedSurfaceView.class.isInstance(surfaceView)) {
					VerseLocation location = surfaceView.getVerseLocation(res[0], res[1], res[1]);
					if (location != null) {
						scrollToVerseLocation(location);
					}
				}
			}

			if (PreferenceManager.restoreCastingState(mContext)) {
				if ((QuranActivity) getActivity() != null) {
					RemoteMediaPlayer remoteMediaPlayer = ((QuranActivity) getActivity()).getRemoteMediaPlayer();
					GoogleApiClient apiClient = ((QuranActivity) getActivity()).getApiClient();
					if (!onActivityInteraction.isPlayingBack()) {
						if (onActivityInteraction.isMediaPlayerResumed()) {
							remoteMediaPlayer.play(apiClient);
						} else if (isTrackDownloaded) {
							GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer, apiClient, identifier + ":"
									+ versePageId, "/play/" + rewayaId + "/" + qareeId + "/" + res[0] + "/" + res[1],
									(net.lanvivex.android.mohafez.lite.Activity) getActivity(), 0L);
						}
					}
				}
			}
		}

		@Override
		public void onError(String identifier, String pageId) {
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			int suraId = res[0];
			int verseId = res[1];
			String path = Helper.getAudioBasePath(getActivity(), rewayaId, qareeId, sDcardAvailable);
			String playPath = sDcardAvailable ? "" : Helper.getInternalStoragePath(getActivity()) + "/";
			File f = new File(playPath + Helper.getAudioSavePath(path, suraId, verseId));
			f.delete();
			DataBaseAccess db = onActivityDownload.getDataBaseAccess();
			db.deleteQuranVerseDownload(qareeId, suraId, verseId);
			if (downloads != null) {
				QuranVerseDownload download = downloads.get(identifier);
				if (download != null) {
					download.setDownloaded(false);
					download.setDownloading(true);
				} else {
					QuranVerseDownload newDownload = new QuranVerseDownload(QuraanPageFragment.this.pageId, suraId,
							verseId, qareeId, false, true);
					downloads.put(newDownload.getUniqueIdentifier(), newDownload);
				}
			}
			downloadVerse(path, suraId, verseId);
			downloadingCount++;

		}

		@Override
		public void onFinishPlyingRecord(String identifier, String pageId) {
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				int[] res = Helper.getSuraVesreFromIdentify(identifier);
				// check if the record is saved at the user
				if (progresses != null && progresses.containsKey(identifier))
					surfaceView.setHighlightState(res[0], res[1], 0);
				else
					surfaceView.setHighlightState(res[0], res[1], 2);
				surfaceView.setHighlightStateWordByWordMode(res[0], res[1], -1);
			}
		}

		@Override
		public void onMediaPlayerStopped(String identifier, String pageIdentifier) {
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {

				if (wordByWordHighlightAllowed && wordHighlightingHandler != null && wordHighlightingRunnable != null
						&& !onActivityInteraction.isPlayingBack()) {
					/**
					 * the diff variable approximates the difference between
					 * the mediaplayer resumed time and the last segment
					 * duration, since there is no way to get an exact value
					 **/
					int mediaPlayerPosBeforePause = wordHighlightingRunnable.getMediaPlayerElapsedTime();
					int mediaPlayerPosAtPause = onActivityInteraction.getMediaPlayerCurrentPosition();
					int currentSegmentDuration = wordHighlightingRunnable.getSegmentDuration();
					int diff = mediaPlayerPosAtPause - mediaPlayerPosBeforePause;
					if (diff < currentSegmentDuration) {
						wordHighlightingRunnable.setDurationDiff(diff);
						wordHighlightingRunnable.setSegmentId(wordHighlightingRunnable.getSegmentId() - 1);

					} else
						wordHighlightingRunnable.setDurationDiff(-1);
				}
				if (wordHighlightingHandler != null && wordHighlightingRunnable != null) {
					wordHighlightingRunnable.kill();
					wordHighlightingHandler.post(wordHighlightingRunnable);
				}
			}
		}
	}

	public List<QuranEncoded> getPageEncodedList() {
		return encodeds;

	}

	public JSONObject getPageHeaderForCasting() {
		return pageHeader;
	}

	/**
	 * Takes an x_y position and scrolls by the negated y: "0_-200" gives 200 and moves top to
	 * bottom; zero or negative values move bottom to top.
	 */
	private void scrollToPosition(String position) {
		float yDiff = -Helper.getNumbersFromIdentfier(position)[1];

		// if current top is at higher vertical coordinate than position
		// move from top to bottom
		if (yDiff > 0.0F) {
			surfaceView.moveTopToBottom(yDiff);
		}
		// if current top is at lower vertical coordinate than position
		// move from bottom to top
		else {
			surfaceView.moveBottomToTop(yDiff);
		}
	}

	/**
	 * A verse whose top and bottom both lie within the view is left alone. A shorter verse below
	 * the view is scrolled until its bottom meets the view's bottom: height 1000, top 1100 and
	 * verse height 80 give 180. In other cases the scroll is by the verse's top.
	 */
	public void scrollToVerseLocation(VerseLocation location) {
		boolean verseVisible = false;
		if (location.getTopY() >= 0 && location.getTopY() <= surfaceView.getHeight() && location.getBottomY() >= 0
				&& location.getBottomY() <= surfaceView.getHeight()) {
			verseVisible = true;
		}
		if (!verseVisible) {
			if (location.getHeight() < surfaceView.getHeight() && location.getTopY() >= 0) {
				int position = location.getTopY() - surfaceView.getHeight() + location.getHeight();
				scrollToPosition("0_" + position);
			} else
				scrollToPosition("0_" + location.getTopY());
		}
	}

	/**
	 * Returns the view only for this fragment's own page id, otherwise null.
	 */
	@Override
	protected BaseQuranView getPageSurfaceView(int pageId) {
		if (this.pageId == pageId)
			return surfaceView;
		else
			return null;
	}

	@Override
	protected void stopSegmentationRunnable() {
		if (wordHighlightingRunnable != null) {
			wordHighlightingRunnable.kill();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

	/**
	 * A single-page fragment has one view, and its left and right page ids are both its own page.
	 */
	@Override
	public BaseQuranView[] getQuranViews() {
		BaseQuranView[] list = new BaseQuranView[1];
		list[0] = surfaceView;
		return list;
	}

	@Override
	protected int getLeftPageId() {
		return pageId;
	}

	@Override
	int getRightPageId() {
		return pageId;
	}

	/**
	 * Plays just the tapped word when the verse has segment data for it, outside playback mode and
	 * with interpretation off; the selection is cleared in every case. The verse's audio file is
	 * found or downloaded as in playSelected, and a VerseSegmentTrack carrying the word's segment
	 * values [0] and [1] is queued.
	 */
	@Override
	public void onWordSelected(int suraId, int verseId, int wordIndex) {
		clearSelection();
		if (segmentsInPageHashMap != null && !onActivityInteraction.isPlayingBack()
				&& onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
			SelectedVerse verse = new SelectedVerse(suraId, verseId);
			VerseSegments verseSegments = segmentsInPageHashMap.get(verse.getUniqueIdentifier());
			if (verseSegments != null) {
				int[] segmentData = verseSegments.getSegmentsDataForWord(wordIndex);
				if (segmentData != null) {// where the verse segmentation
											// includes the requested word
					onActivityInteraction.clearTracks();
					VerseSegmentTrack track = null;
					boolean downloadWithNoInternet = false;
					boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());
					String pageIdentifier = getOnActivityInteraction().getMediaPlayerPageId();
					if (pageIdentifier != null) {
						int page = Helper.getPagesFromIdentify(pageIdentifier)[0];
						if (page != pageId) {
							getOnActivityInteraction().clearTracks();
						}
					}

					boolean newSDCardAvailableState = Helper.isSDCardAvailable(getActivity());
					/*
					 * check the situation where the state of the sdcard changed
					 * from available to un available and we have to clear the
					 * mediaplayer preiously downloaded files
					 */
					if (!newSDCardAvailableState && sDcardAvailable == true) {
						downloads.clear();
						sDcardAvailable = newSDCardAvailableState;
					} else if (newSDCardAvailableState && sDcardAvailable == false) {
						sDcardAvailable = newSDCardAvailableState;
					}
					String path = Helper.getAudioBasePath(getActivity(), rewayaId, qareeId, sDcardAvailable);

					String playPath;
					if (!sDcardAvailable) {
						playPath = Helper.getInternalStoragePath(getActivity()) + "/";
					} else {
						playPath = "";
					}
					QuranVerseDownload downlaod = downloads.get(verse.getUniqueIdentifier());
					String versePath = Helper.getAudioSavePath(path, verse.getSuraId(), verse.getVerseId());
					String versePlayPath = playPath + versePath;

					if (downlaod == null) {
						if (Helper.isFileExist(versePath)) {
							downlaod = new QuranVerseDownload(pageId, verse.getSuraId(), verse.getVerseId(), qareeId,
									true, false);
						} else {
							downlaod = new QuranVerseDownload(pageId, verse.getSuraId(), verse.getVerseId(), qareeId,
									false, false);
						}
						downloads.put(downlaod.getUniqueIdentifier(), downlaod);
					}

					String pageidentifier = pageId + "_" + pageId;
					if (downlaod.isDownloaded() || downlaod.isDownloading()) {
						track = new VerseSegmentTrack(verse.getUniqueIdentifier(), versePlayPath, downlaod.isDownloaded(), pageidentifier,
								segmentData[0], segmentData[1]);
						getOnActivityInteraction().addTrack(track);
					} else {
						if (isNetworkAvailable) {
							downlaod.setDownloading(true);
							track = new VerseSegmentTrack(verse.getUniqueIdentifier(), versePlayPath, false,
									pageidentifier, segmentData[0], segmentData[1]);
							getOnActivityInteraction().addTrack(track);
							downloadVerse(path, verse.getSuraId(), verse.getVerseId());
							downloadingCount++;
						} else {
							downloadWithNoInternet = true;
						}
					}
					// Playback starts and the word is highlighted only when a track was queued.
					if (track != null) {
						// if the track need downloading show error
						if (downloadWithNoInternet) {
							onNoInternetConnection();
						} else {
							// highlight selection
							String identifier = getOnActivityInteraction().getCurrentlyPlayingIdentifier();
							unhighlightSelected(identifier);
							getOnActivityInteraction().playTracks(false);
							// update the playback controller UI
							changeFragmentPlayerState(true);
							// handle highlight selected word
							surfaceView.setHighlightStateWordByWordMode(suraId, verseId, wordIndex);
						}
					}
				}
			}
		}
	}
}
