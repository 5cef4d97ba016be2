/*
 * Draws one spread of two Quran pages and carries the inherited page-fragment behaviour
 * (selection, playback, recording, notes, drawings, bookmarks) over both. The two QuranPage
 * objects hold each side's views and data. GetDatabseDataAsyncTask loads both on a background
 * thread and shows them, then sets everyThingSet, and only after that do play and select requests
 * act; earlier ones are kept in the should* flags. Selection is the inherited selectedVerses list
 * anchored by firstSelected. progresses maps verse identifiers to memorised records and chooses
 * highlight state 0 or 2, with 1 while recording and 3 while playing. onStop snapshots the
 * selection into the old* fields and clears it.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
import net.lanvivex.android.mohafez.lite.datatypes.SelectedVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;
import net.lanvivex.android.mohafez.lite.datatypes.VerseLocation;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.QuranBitmapCreator;
import net.lanvivex.android.mohafez.lite.helpers.ViewFontSetter;
import net.lanvivex.android.mohafez.lite.shapes.BaseQuranView;
import net.lanvivex.android.mohafez.lite.shapes.InterpretationLayout;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;
import net.lanvivex.android.mohafez.lite.shapes.PenColors;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two-page (tablet landscape) Quran item. Pager item k shows page 2k - 1 on the right and page
 * 2k on the left; getPageId() is k. Selection, playback and recording work across both pages as
 * on one page: each action is applied to both surfaces, and a surface ignores verses it does not
 * draw. Audio, downloads and the pager know this fragment by k, so its track page identifiers are
 * "k_page", with the verse's real page second.
 */
public class QuraanTwoPagesFragment extends QuraanBasePageFragment implements QuranActivityBase.OnRefresh {
	/**
	 * Request code sent with the drawing intent from startDrawingActivity.
	 */
	protected static final int OPEN_DRAWING_ACTIVITY = 1234;

	/**
	 * Drawings of each page, filled by getDrawings.
	 */
	public List<DrawingPath> leftDrawingPaths;
	/**
	 * Both lists are replaced by getDrawings on a background thread and read by QuranPage.show on
	 * the main thread.
	 */
	public List<DrawingPath> rightDrawingPaths;

	/**
	 * Chooses the audio folder and download tasks; refresh clears downloads when it changes.
	 */
	private int qareeId;
	private String rewayaNameAr;
	private String rewayaNameEn;
	/**
	 * Passed to both surfaces in bindViews as the sample line and font used for sizing.
	 */
	private String testSizeLine;
	private String testSizeFontName;
	private boolean mIsArabicLocale;
	private View v;
	private QuranPage rightPage;
	private QuranPage leftPage;
	/**
	 * Written by every verse tap and single tap, and returned to the activity as the page to
	 * reopen.
	 */
	private int lastActivePageId;
	/**
	 * Anchor of the current selection; null means no range is being built.
	 */
	private SelectedVerse firstSelected;
	/**
	 * Keyed by the same verse identifiers as the audio tracks, so unhighlightSelected can test a
	 * track identifier directly. The loader replaces the whole map; setRight and setWrong edit it
	 * in place.
	 */
	private HashMap<String, QuranVerseProgress> progresses = new HashMap<String, QuranVerseProgress>();
	/**
	 * Audio file records for plain and translated verses, keyed by their identifiers. A record is
	 * either downloaded or downloading. The map is cleared when the SD card disappears or the
	 * qaree changes.
	 */
	private HashMap<String, QuranVerseDownload> downloads = new HashMap<String, QuranVerseDownload>();
	/**
	 * Last seen card state. playSelected compares it with the current state to detect a removed
	 * card.
	 */
	private boolean sDcardAvailable;
	/**
	 * True once both pages showed with their fonts; while false, onStart starts another load.
	 */
	private boolean fontLoaded;
	/**
	 * Play requests made before the pages were ready; onPostExecute replays them once.
	 */
	private boolean shouldPlayPage;
	private boolean shouldPlayBackPage;
	private boolean selectFirst;
	/**
	 * Snapshot taken in onStop and returned by getNonRetainState; false or null until the first
	 * onStop.
	 */
	private boolean oldRecorded;
	private boolean oldCanChnageSelection;
	private SelectedVerse oldFirstSelected;
	private List<SelectedVerse> oldSelectedVerses;
	/**
	 * Counts downloads started from this fragment; the header progress is hidden when it falls
	 * back to 0.
	 */
	private int downloadingCount = 0;
	/**
	 * Set by showPlayBackChoices and read by handlePlayBackChoiceAction, so the choices must be
	 * shown before one is acted on.
	 */
	private int quarter;
	private int part;
	/**
	 * Sura of the spread's last verse, set by the loader; while null, showPlayBackChoices offers
	 * nothing.
	 */
	private Sura lastSura;
	/**
	 * The interpretation pane currently open, so a tap on either page can close it.
	 */
	private InterpretationLayout shownInterpretationDialog;
	/**
	 * State kept across recreation, fetched in onStart and applied by restoreNonRetainState after
	 * loading.
	 */
	private NonRetainState nonRetainState;
	private GetDatabseDataAsyncTask getDatabaseData;
	private PlayListener playListener;
	/**
	 * Taken from the host activity in onAttach and used to turn to the next spread.
	 */
	private PageControllerInterface pageControllerInterface;

	/**
	 * pageItem is the pager item k. The rewaya names are read from the preferences, as on one page,
	 * and word by word highlighting is not offered on two pages, so those arguments are not kept.
	 */
	public static QuraanTwoPagesFragment getInstance(int pageItem, int rewayaId, String rewayaNameAr,
			String rewayaNameEn, int qareeId, String testFontLine, String testFontLineFontName, int segmentationEnabled) {
		QuraanTwoPagesFragment f = new QuraanTwoPagesFragment();
		Bundle args = new Bundle();
		// Uses QuraanPageFragment's keys, so onCreate reads the values back with the same
		// constants.
		args.putInt(QuraanPageFragment.PAGE_ID_EXTRA, pageItem);
		args.putInt(QuraanPageFragment.REWAYA_ID_EXTRA, rewayaId);
		args.putInt(QuraanPageFragment.QAREE_ID_EXTRA, qareeId);
		args.putString(QuraanPageFragment.TEST_FONT_LINE_EXTRA, testFontLine);
		args.putString(QuraanPageFragment.TEST_FONT_LINE_FONT_NAME_EXTRA, testFontLineFontName);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context appContext = getActivity().getApplicationContext();
		Bundle b = getArguments();
		// Without the argument item 1 is used, which means pages 1 and 2.
		int pageItem = b.getInt(QuraanPageFragment.PAGE_ID_EXTRA, 1);
		rewayaId = b.getInt(QuraanPageFragment.REWAYA_ID_EXTRA, 1);
		qareeId = b.getInt(QuraanPageFragment.QAREE_ID_EXTRA, 1);
		testSizeLine = b.getString(QuraanPageFragment.TEST_FONT_LINE_EXTRA);
		testSizeFontName = b.getString(QuraanPageFragment.TEST_FONT_LINE_FONT_NAME_EXTRA);
		// Fallback names used when none are saved; refresh reads them again the same way.
		rewayaNameAr = PreferenceManager.restoreRewayaNameAr(appContext, "\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645");
		rewayaNameEn = PreferenceManager.restoreRewayaNameEn(appContext, "Hafss an Assem");
		// Must run before the QuranPage objects are built, because their page ids are derived from
		// getPageId().
		setPageId(pageItem);
		rightPage = new QuranPage(getRightPageId(), false);
		leftPage = new QuranPage(getLeftPageId(), true);
		lastActivePageId = getRightPageId();
		mIsArabicLocale = !Helper.isNotArabic(appContext);
		// Index 0 is the screen width; its half splits taps and borders between the two pages.
		screenWidth = Helper.getScreenDimensions(getActivity())[0];
		playListener = new PlayListener();
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host activity implements both interfaces.
		onActivityDownload = (OnActivityFileManagerInterface) activity;
		pageControllerInterface = (PageControllerInterface) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindViews looks its views up in v, so the layout must be inflated first.
		v = inflater.inflate(R.layout.quran_two_pages_fragment, container, false);
		onViewCreatedInint(v, "", "");
		Drawable bgDrawable = ((MohafezApplication) getActivity().getApplication()).getQuranPageBGDrawable();
		PageFragment.OnClick onClick = new PageFragment.OnClick();
		// Both sides get the same background Drawable instance and the same click listener.
		rightPage.bindViews(bgDrawable, onClick);
		leftPage.bindViews(bgDrawable, onClick);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sDcardAvailable = Helper.isSDCardAvailable(getActivity());
		// Registers this fragment for the activity's download callbacks, such as onFinishDownload.
		onActivityDownload.addToRefs(this);
		// selectedVerses exists only from here on, so the selection methods require
		// onActivityCreated to have run.
		selectedVerses = new ArrayList<SelectedVerse>();
	}

	@Override
	public void onStart() {
		// The retained state is claimed by either page of the spread.
		nonRetainState = getOnActivityInteraction().getLastNonRetainState(getRightPageId(), getLeftPageId());
		// A load that failed for lack of a font is retried on every start; once fonts load,
		// starting the fragment again does not reload.
		if (!fontLoaded) {
			loadDatabase();
		}
		// Audio events are registered under the item id k, the first half of every track's page
		// identifier.
		getOnActivityInteraction().registerAudioListener(playListener, getPageId());
		super.onStart();
	}

	private void loadDatabase() {
		// Starts a load only when none is running, so refresh and onStart cannot overlap two
		// loads.
		if (getDatabaseData == null || getDatabaseData.getStatus() == AsyncTask.Status.FINISHED) {
			getDatabaseData = new GetDatabseDataAsyncTask();
			getDatabaseData.execute();
		}
	}

	/**
	 * The selection and its flags are copied into the old* fields that getNonRetainState returns.
	 */
	@Override
	public void onStop() {
		oldShowRightWrong = getShowRightWrong();
		oldRecorded = getSOmethignRecorded();
		oldCanChnageSelection = getCanCHnageSelection();
		oldFirstSelected = firstSelected;
		// A copy is needed because clearSelection below empties selectedVerses itself.
		oldSelectedVerses = new ArrayList<SelectedVerse>(selectedVerses);
		clearSelection();
		if (getDatabaseData != null) {
			// cancel(true) makes the loader stop between the two pages and keeps onPostExecute
			// from running.
			getDatabaseData.cancel(true);
			getDatabaseData = null;
		}
		rightPage.interpretationDialog.setVisibility(View.GONE);
		leftPage.interpretationDialog.setVisibility(View.GONE);
		interpretationVisible = false;
		// Both surfaces drop their cached bitmaps while the fragment is not visible.
		rightPage.surface.recylceCachedBitmap();
		leftPage.surface.recylceCachedBitmap();
		super.onStop();
	}

	/**
	 * One side of the spread: its page id, its views and the data loaded for it.
	 */
	class QuranPage implements BaseQuranView.OnVerseSelectedListner {
		final int pageId;
		final boolean isLeft;
		/**
		 * Set by bindViews and null until onCreateView.
		 */
		BaseQuranView surface;
		FrameLayout notesView;
		View border;
		InterpretationLayout interpretationDialog;
		List<QuranEncoded> encodeds;
		List<QuraanVerseEncoded> verses;
		List<Qur2anPageMetadata> metadata;
		List<Note> notes;
		/**
		 * Replaced by highlightBookmarksDuringNavigation and read when highlighting or clearing.
		 */
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		/**
		 * Built by fillHeader and sent to the cast receiver with the page data.
		 */
		JSONObject header;

		QuranPage(int pageId, boolean isLeft) {
			this.pageId = pageId;
			this.isLeft = isLeft;
		}

		void bindViews(Drawable bgDrawable, View.OnClickListener onClick) {
			// Each side picks its own view ids by isLeft; the two pages share one layout.
			surface = (BaseQuranView) v.findViewById(isLeft ? R.id.left_surface : R.id.right_surface);
			notesView = (FrameLayout) v.findViewById(isLeft ? R.id.left_note_icons_layout : R.id.right_note_icons_layout);
			border = v.findViewById(isLeft ? R.id.left_page_border : R.id.right_page_border);
			interpretationDialog = (InterpretationLayout) v.findViewById(isLeft ? R.id.interpretation_dialog_left
					: R.id.interpretation_dialog_right);
			// Clicks on the interpretation pane go to the shared OnClick of PageFragment.
			interpretationDialog.setOnClickListener(onClick);
			surface.setBG(bgDrawable);
			surface.setTestSizeLine(testSizeLine, testSizeFontName);
			surface.setSpecial(pageId);
			// Verse taps on this surface come back to this QuranPage, so each callback knows which
			// side was touched.
			surface.setOnVerseSelectedListner(this);
		}

		/**
		 * Runs on the loading thread, in the order of the one-page fragment: rewaya variants are
		 * applied before verses and metadata are read.
		 */
		void load(DataBaseAccess db, HashMap<String, QuranVerseProgress> pageProgresses) {
			// The variants and the progress are read before QuranHelper runs, because it needs the
			// raw encodeds and the variants together.
			encodeds = loadPage(pageId);
			List<Variance> variants = db.listPageRewayaVariants(pageId, rewayaId);
			// Progress of both pages goes into the one map the loader passes in, keyed by verse
			// identifier.
			for (QuranVerseProgress progress : db.getPageProgress(pageId, rewayaId)) {
				pageProgresses.put(progress.getUniqueIdentifier(), progress);
			}
			QuranHelper helper = new QuranHelper(variants, encodeds, getActivity(), rewayaId, db);
			encodeds = helper.applyVariants();
			verses = helper.getVerses();
			// A page without verses does not assign metadata, so it keeps its previous value,
			// which is null on the first load.
			if (verses.size() > 0)
				metadata = db.getQur2anPageMetadata(verses.get(0).getSuraId(), verses.get(verses.size() - 1)
						.getSuraId(), pageId);
			notes = db.listNotesForPage(pageId, "Quraan", rewayaId, 0);
		}

		/**
		 * Hands the loaded page to the surface; false when the page font could not be loaded.
		 */
		boolean show() {
			// Returns false when the page font is missing, and then nothing else is applied.
			boolean loaded = surface.setVerses(encodeds, Helper.getFont(pageId), context);
			if (loaded) {
				for (QuranVerseProgress progress : progresses.values()) {
					// Saved verses are marked as state 0 without a redraw each; the single redraw
					// comes from updateWithAndHeightAndInvalidate below.
					surface.setHighlightStateWithoutInvalidate(progress.getSuraId(), progress.getVerseId(), 0);
				}
				List<DrawingPath> drawingPaths = isLeft ? leftDrawingPaths : rightDrawingPaths;
				// Null when no drawings were loaded; the surface then keeps its current paths.
				if (drawingPaths != null)
					surface.setDrawingPaths(drawingPaths);
				surface.setShouldInvalidate(true);
				surface.updateWithAndHeightAndInvalidate();
				// Note icons are placed after the size update, so they use the new measurements.
				surface.setNotes(notes, notesView);
			}
			return loaded;
		}

		/**
		 * Header of the page (part, last sura, rewaya, page number) and its casting copy.
		 */
		void fillHeader(Resources res) {
			TextView partNumTV = (TextView) v.findViewById(isLeft ? R.id.left_header_partNum_tv
					: R.id.right_header_partNum_tv);
			TextView suraNameTV = (TextView) v.findViewById(isLeft ? R.id.left_header_suraName_tv
					: R.id.right_header_suraName_tv);
			TextView rewayaNameTV = (TextView) v.findViewById(isLeft ? R.id.left_header_rewaya_name_tv
					: R.id.right_header_rewaya_name_tv);
			TextView pageNumTV = (TextView) v.findViewById(isLeft ? R.id.left_pageNum_tv : R.id.right_pageNum_tv);
			String rewayaName = mIsArabicLocale ? rewayaNameAr : rewayaNameEn;
			// Without metadata the header shows part 0 and an empty sura name, and the cast header
			// carries the same values.
			int partNum = 0;
			String suraName = "";
			// Part and sura come from the last metadata row of the page.
			if (metadata != null) {
				// Assumes that a non-null metadata list has at least one row.
				partNum = metadata.get(metadata.size() - 1).getPartId();
				suraName = metadata.get(metadata.size() - 1).getSuraName();
				if (mIsArabicLocale) {
					partNumTV.setText(getString(R.string.part_ar) + " " + Helper.convertNumToHindiNumber(res, partNum));
					// The Arabic sura name needs this asset font to show its decoded glyph
					// sequence.
					suraNameTV.setTypeface(ViewFontSetter.loadAssetsFont(getActivity(), "QCF_BSML.ttf"));
					suraNameTV.setText(Helper.decodeUnicodeSequence(suraName));
				} else {
					partNumTV.setText(getString(R.string.parts_txt) + " " + partNum);
					// The English name is left-aligned, where the Arabic keeps the layout's
					// gravity.
					suraNameTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					suraNameTV.setText(suraName);
				}
			}
			pageNumTV.setText(mIsArabicLocale ? Helper.convertNumToHindiNumber(res, pageId) : String.valueOf(pageId));
			rewayaNameTV.setText(rewayaName);
			try {
				// put only throws for a null key or a non-finite number; these are ints and
				// strings, so the catch just meets the checked exception.
				header = new JSONObject().put("enPartNum", partNum).put("localizedRewayaName", rewayaName)
						.put("rewayaId", rewayaId).put("locale", PreferenceManager.restoreLocale(context, "ar"))
						.put("localizedSuraName", suraName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Highlights or clears this page's bookmarks. A sura or verse id of -1 marks the whole page,
		 * shown as a border.
		 */
		void highlightBookmarks(boolean highlight) {
			for (Bookmark bookmark : bookmarks) {
				// For these bookmarks getArticleId is the sura id; -1 in either id means a
				// bookmark of the whole page.
				if (bookmark.getArticleId() == -1 || bookmark.getVerseId() == -1) {
					if (highlight)
						highlightPageWithBorder(isLeft ? 0 : screenWidth, true, bookmark.getBookmarkColor());
				} else
					surface.setBookmarkHighlighted(bookmark.getArticleId(), bookmark.getVerseId(), highlight,
							highlight ? bookmark.getBookmarkColor() : 0);
			}
			// One redraw after all bookmarks have been applied, instead of one per bookmark.
			surface.setShouldInvalidate(true);
			surface.postInvalidate();
		}

		@Override
		public void onVerseSelected(int suraId, int verseId) {
			// Recorded before any branch, so even a tap that changes nothing updates the page to
			// reopen.
			lastActivePageId = pageId;
			if (onActivityInteraction.getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION) {
				showInterpretationDialog(this, suraId, verseId);
			} else {
				// The selection changes only when the base allows it and the fragment is not
				// playing; the media bar timers restart either way.
				if (canChangeSelected() && !getOnActivityInteraction().getFragmentPlaying()) {
					// The cast receiver drops its selection before the new one is built.
					onActivityInteraction.sendMessageToReceiver(GoogleCastHelper.createMsgClearSelection());
					handelVerseSelect(suraId, verseId);
				}
				restartMediaBarTimers();
			}
		}

		@Override
		public void onLineNoteIconClick(NoteImageBttn button) {
			note = button.getNote();
			// A note belongs to one verse, so its start and end are the same verse.
			VerseLocation location = surface.getVerseLocation(note.getSuraId(), note.getVerseId(), note.getVerseId());
			// The view pane is sized to this page and placed at the height that locateViewToVerse
			// computes for the verse.
			placeOverPage(viewNote, this,
					locateViewToVerse(viewNote.getMeasuredHeight(), surface.getMeasuredHeight(), location));
			viewViewLayoutForNote(note);
		}

		@Override
		public void onSingleTapConfirmed() {
			lastActivePageId = pageId;
			// Qualified with the outer class, because an unqualified call would call this inner
			// method again.
			QuraanTwoPagesFragment.this.onSingleTapConfirmed();
		}

		/**
		 * Word taps, quarter marks and finished drawings need no handling in the spread.
		 */
		@Override
		public void onWordSelected(int suraId, int verseId, int word) {
		}

		@Override
		public void onQuarterSelected(int quarterNumber) {
		}

		@Override
		public void onDrawFinished() {
		}
	}

	/**
	 * Loads both pages on a background thread, then applies them to the views.
	 */
	class GetDatabseDataAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Read on the main thread in onPreExecute, so the background work uses the values from
		 * when the load started.
		 */
		private int interpretationMode;
		private InterpretationSource interpretationSource;

		@Override
		protected void onPreExecute() {
			interpretationMode = onActivityInteraction.getInterpretationMode();
			interpretationSource = onActivityInteraction.getInterpretationSource();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseAccess db = onActivityDownload.getDataBaseAccess();
			HashMap<String, QuranVerseProgress> pageProgresses = new HashMap<String, QuranVerseProgress>();
			// The right page loads first. A cancel between the pages skips the left page's
			// queries, and progresses is then left as it was.
			rightPage.load(db, pageProgresses);
			if (isCancelled())
				return null;
			leftPage.load(db, pageProgresses);
			// The map is built locally and replaced whole, so show sees the progress of both pages
			// at once.
			progresses = pageProgresses;
			// The spread starts with the right page and ends with the left one.
			if (rightPage.verses.size() > 0 && leftPage.verses.size() > 0) {
				firstSuraId = rightPage.verses.get(0).getSuraId();
				firstVerseId = rightPage.verses.get(0).getVerseId();
				// For example, a right page starting at 2:6 and a left page ending at 2:24 give
				// first 2/6 and last 2/24.
				QuraanVerseEncoded last = leftPage.verses.get(leftPage.verses.size() - 1);
				lastSuraId = last.getSuraId();
				lastVerseId = last.getVerseId();
				lastSura = db.getSuraNamesFromId(lastSuraId);
			}
			// Mode 0 skips the topics. Otherwise both pages' topics load, and interpretations
			// points at the left list, which highlightInterpretationTopics checks before
			// highlighting.
			if (interpretationMode != 0) {
				rightInterpretations = loadPageInterpretations(getRightPageId(), interpretationMode, interpretationSource);
				leftInterpretations = loadPageInterpretations(getLeftPageId(), interpretationMode, interpretationSource);
				interpretations = leftInterpretations;
			}
			// Fills both drawing lists before onPostExecute hands them to the surfaces.
			getDrawings(db);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both pages are shown even when the first one's font is missing.
			fontLoaded = rightPage.show() & leftPage.show();
			if (fontLoaded) {
				checkInterpretationHighlightMode();
				fillHeaderFooterInfo();
				// Comes after show, because selecting needs surfaces that already hold their
				// verses.
				restoreNonRetainState();
				// While casting, the receiver gets both pages each time they load.
				if (PreferenceManager.restoreCastingState(context)) {
					for (QuranPage page : new QuranPage[] { rightPage, leftPage }) {
						try {
							// Each page is sent under its real page number, for example 5 and 6
							// for item 3.
							onActivityInteraction.sendMessageToReceiver(new JSONObject().put("command", "save_page")
									.put("pageNum", page.pageId).put("pageData", fillJSONArrForPage(page.encodeds))
									.put("pageHeader", page.header).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// From here on, play and select requests act immediately instead of being stored.
				everyThingSet = true;
				// A pending background request is replayed first. A pending play then wins over
				// selectFirst, which stays set if both were requested.
				if (shouldPlayBackPage) {
					setShouldPlayPageBackground(true);
					shouldPlayBackPage = false;
				}
				if (shouldPlayPage) {
					shouldPlayPage = false;
					handelPlayReader(false);
				} else if (selectFirst) {
					selectFirstVerse();
					selectFirst = false;
				}
			} else if (!Helper.hasFreeSpaceForFile(getActivity())) {
				Toast.makeText(getActivity(), R.string.no_space_txt, Toast.LENGTH_SHORT).show();
				getOnActivityInteraction().showNoSpaceNotification();
			}
			// Runs whether or not the fonts loaded. The queries run on the main thread, and the
			// lists are passed left first, as the method expects.
			if (shouldShowBookmarks) {
				DataBaseAccess db = onActivityDownload.getDataBaseAccess();
				highlightBookmarksDuringNavigation(
						(ArrayList<Bookmark>) db.getBookmarksInPage("Quraan", 0, rewayaId, getLeftPageId(), -1, false),
						(ArrayList<Bookmark>) db.getBookmarksInPage("Quraan", 0, rewayaId, getRightPageId(), -1, false));
				shouldShowBookmarks = false;
			}
		}
	}

	/**
	 * Restores a selection kept across recreation. It was taken on one of these two pages, so it
	 * is selected again as it was.
	 */
	private void restoreNonRetainState() {
		if (nonRetainState != null && nonRetainState.firstSelected != null && nonRetainState.selectedVerses != null
				&& nonRetainState.selectedVerses.size() > 0) {
			List<SelectedVerse> kept = nonRetainState.selectedVerses;
			firstSelected = nonRetainState.firstSelected;
			// The range is rebuilt toward the end that is not the anchor. Anchor 5 with kept 5,6,7
			// selects up to 7; anchor 5 with kept 3,4,5 has the anchor last, so verse 3 is used.
			int lastVerseId = kept.get(kept.size() - 1).getVerseId();
			if (lastVerseId == firstSelected.getVerseId())
				lastVerseId = kept.get(0).getVerseId();
			select(lastVerseId);
			startAnimation();
			setSomethingRecorded(nonRetainState.someThingRecorded);
			// The right/wrong controls come back with the selection when they were visible before
			// recreation.
			if (nonRetainState.rightWrongVisible) {
				enableRightWrong();
				showRightWrongLayout();
				handleCanChangeSelect();
			}
		}
	}

	@Override
	protected void fillHeaderFooterInfo() {
		// Needs both an attached activity and inflated views; headerCreated records whether the
		// headers were filled.
		if (getActivity() != null && v != null) {
			rightPage.fillHeader(getActivity().getResources());
			leftPage.fillHeader(getActivity().getResources());
			headerCreated = true;
		} else
			headerCreated = false;
	}

	@Override
	public int getRightPageId() {
		return getPageId() * 2 - 1;
	}

	@Override
	public int getLeftPageId() {
		return getPageId() * 2;
	}

	/**
	 * The page last tapped, the right one until then; saved as the page to reopen.
	 */
	public int getLastActivePageId() {
		return lastActivePageId;
	}

	public NonRetainState getNonRetainState() {
		// Built from the snapshot of the last onStop, not from the live selection.
		return new NonRetainState(oldFirstSelected, oldSelectedVerses, oldShowRightWrong, getLastActivePageId(), oldRecorded,
				oldCanChnageSelection, onActivityInteraction.getPreviouslySelectedIndexTab());
	}

	public List<QuranEncoded> getRightPageEncodedList() {
		return rightPage.encodeds;
	}

	public List<QuranEncoded> getLeftPageEncodedList() {
		return leftPage.encodeds;
	}

	public JSONObject getRightPageHeaderForCasting() {
		return rightPage.header;
	}

	public JSONObject getLeftPageHeaderForCasting() {
		return leftPage.header;
	}

	/**
	 * Runs on background threads, from the loader and from deleteAllDrawings.
	 */
	public void getDrawings(DataBaseAccess db) {
		rightDrawingPaths = db.getDrawingPathList(getRightPageId(), "Quraan", rewayaId, 0);
		leftDrawingPaths = db.getDrawingPathList(getLeftPageId(), "Quraan", rewayaId, 0);
	}

	@Override
	protected BaseQuranView getPageSurfaceView(int pageNumber) {
		if (pageNumber == getRightPageId())
			return rightPage.surface;
		if (pageNumber == getLeftPageId())
			return leftPage.surface;
		// Any page outside this spread gets null.
		return null;
	}

	@Override
	public BaseQuranView[] getQuranViews() {
		return new BaseQuranView[] { rightPage.surface, leftPage.surface };
	}

	/**
	 * The page that draws the verse; a verse running over both pages counts as on the right.
	 */
	private QuranPage pageOf(String identifier) {
		// Requires the right surface to be bound. A verse the right page does not draw is
		// attributed to the left page without checking.
		return rightPage.surface.hasVerse(identifier) ? rightPage : leftPage;
	}

	private QuranPage pageWithId(int pageId) {
		// Any id other than the left page's, including ids outside the spread, maps to the right
		// page.
		return pageId == getLeftPageId() ? leftPage : rightPage;
	}

	private boolean hasVerse(String identifier) {
		return rightPage.surface.hasVerse(identifier) || leftPage.surface.hasVerse(identifier);
	}

	private void setHighlightState(int suraId, int verseId, int state) {
		// Both surfaces are always told, unlike setBookmarkHighlighted, which only tells the
		// surface that draws the verse.
		rightPage.surface.setHighlightState(suraId, verseId, state);
		leftPage.surface.setHighlightState(suraId, verseId, state);
	}

	/**
	 * Only a surface that draws the verse is told, since a surface keeps a highlight for a missing
	 * verse until it draws one.
	 */
	private void setBookmarkHighlighted(int suraId, int verseId, boolean highlighted, int color) {
		for (BaseQuranView surface : getQuranViews()) {
			if (surface.hasVerse(suraId + "_" + verseId)) {
				surface.setBookmarkHighlighted(suraId, verseId, highlighted, color);
				surface.setShouldInvalidate(true);
				surface.postInvalidate();
			}
		}
	}

	/**
	 * Sizes a note pane to one page and puts it over that page, topMargin below the page's top.
	 */
	private void placeOverPage(View pane, QuranPage page, int topMargin) {
		// Half the fragment width, for example 800 px of 1600, with the right page's pane starting
		// 800 px in.
		int pageWidth = v.getWidth() / 2;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pane.getLayoutParams();
		layoutParams.width = pageWidth;
		layoutParams.leftMargin = page.isLeft ? 0 : pageWidth;
		// The offset is measured from the page container's top within the fragment, so the pane
		// lines up with the page's content.
		layoutParams.topMargin = ((View) page.surface.getParent()).getTop() + topMargin;
		pane.setLayoutParams(layoutParams);
	}

	private void restartMediaBarTimers() {
		// With the bar hidden, playback shows it again and anything else waits for the selection
		// timer; with the bar visible, its hide timer restarts.
		if (!isMediaBarVisible) {
			if (isPlayingUser() || isPlayingReader()) {
				startAnimation();
			} else {
				timeHandler.removeCallbacks(selectionTimerRunnable);
				timeHandler.postDelayed(selectionTimerRunnable, USER_SELECTION_WAITING_TIME);
			}
		} else {
			timeHandler.removeCallbacks(timerRunnable);
			timeHandler.postDelayed(timerRunnable, ACTION_BARS_VISIBLE_TIME);
		}
	}

	/**
	 * Ignored in interpretation mode. Otherwise it restarts the media bar timers and closes any
	 * open note, pen or pick pane.
	 */
	private void onSingleTapConfirmed() {
		if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
			onActivityInteraction.hideChoicesList();
			restartMediaBarTimers();
			if (isEditNoteVisible) {
				editNote.setVisibility(View.GONE);
				isEditNoteVisible = false;
				// The keyboard is closed with the edit pane so it does not stay open over the
				// page.
				hideSoftKeyboard(noteText);
			}
			if (isPickNoteOrDrawingVisible)
				removePickNoteOrDrawingDialog();
			if (isPenTypePickerVisible)
				removePenTypePickerDialog();
			if (isViewNoteVisible) {
				viewNote.setVisibility(View.GONE);
				isViewNoteVisible = false;
			}
		}
	}

	/**
	 * The same taps as on one page: firstSelected anchors a range in one sura, which may run over
	 * both pages.
	 */
	private void handelVerseSelect(int suraId, int verseId) {
		// Playback stops and the queue is cleared before the selection changes, so no queued track
		// refers to an old range.
		getOnActivityInteraction().stopPlayPage(getPageId());
		clearTracks();
		if (firstSelected == null) {
			firstSelected = new SelectedVerse(suraId, verseId);
			select(verseId);
		} else if (selectedVerses.size() != 0) {
			int size = selectedVerses.size();
			// The range ends are only kept for a range longer than one verse.
			SelectedVerse last = size > 1 ? selectedVerses.get(size - 1) : null;
			SelectedVerse first = size > 1 ? selectedVerses.get(0) : null;
			// The old range is cleared without a redraw, because a new range or invalidateSurfaces
			// follows.
			unselect(false);
			if (firstSelected.getSuraId() != suraId) {
				firstSelected = new SelectedVerse(suraId, verseId);
				select(verseId);
			} else if (firstSelected.getVerseId() == verseId) {
				if (last != null) {
					select(verseId);
				} else {
					firstSelected = null;
					invalidateSurfaces();
				}
			} else if (last != null && last.getVerseId() == verseId) {
				// Tapping the last verse shrinks the range by one: anchor 3 with 3..6 becomes 3..5
				// after a tap on 6.
				select(verseId - 1);
			} else if (first != null && first.getVerseId() < firstSelected.getVerseId() && first.getVerseId() == verseId) {
				// Tapping the first verse of a range that runs below the anchor shrinks it from
				// that side: anchor 6 with 3..6 becomes 4..6 after a tap on 3.
				select(verseId + 1);
			} else {
				// Any other tap in the sura spans from the anchor to it: anchor 3 with 3..5
				// becomes 3..8 after a tap on 8, or 3..4 after a tap on 4.
				select(verseId);
			}
		}
	}

	/**
	 * Adds every verse from the anchor to lastVerseId, inclusive and ascending, and selects them on
	 * both surfaces.
	 */
	private void select(int lastVerseId) {
		// Appends to selectedVerses without clearing it first.
		int startVerse = Math.min(firstSelected.getVerseId(), lastVerseId);
		int endVerse = Math.max(firstSelected.getVerseId(), lastVerseId);
		int suraId = firstSelected.getSuraId();
		for (int verseId = startVerse; verseId <= endVerse; verseId++) {
			selectedVerses.add(new SelectedVerse(suraId, verseId));
		}
		rightPage.surface.setSelected(suraId, startVerse, endVerse, true);
		leftPage.surface.setSelected(suraId, startVerse, endVerse, true);
	}

	private void unselect(boolean invalidate) {
		// Any change of selection drops the recorded flag, so a recording never applies to a
		// different range.
		setRecordedSomething(false);
		if (selectedVerses != null) {
			for (SelectedVerse verse : selectedVerses) {
				rightPage.surface.setSelected(verse.getSuraId(), verse.getVerseId(), false);
				leftPage.surface.setSelected(verse.getSuraId(), verse.getVerseId(), false);
			}
			// The redraw is optional, so callers that select again right after can skip a redraw
			// of the empty state.
			if (invalidate)
				invalidateSurfaces();
			selectedVerses.clear();
		}
	}

	private void invalidateSurfaces() {
		for (BaseQuranView surface : getQuranViews()) {
			surface.setShouldInvalidate(true);
			surface.postInvalidate();
		}
	}

	private void selectFirstVerse() {
		// Requires the right page to have verses; an empty list throws.
		QuraanVerseEncoded first = rightPage.verses.get(0);
		firstSelected = new SelectedVerse(first.getSuraId(), first.getVerseId());
		select(first.getVerseId());
	}

	@Override
	protected void clearSelection() {
		unselect(true);
		firstSelected = null;
	}

	@Override
	protected boolean isAnySelected() {
		return selectedVerses.size() > 0;
	}

	@Override
	public int getSuraOrHierarchyId() {
		// -1 before loading and for a right page without verses.
		return rightPage.verses != null && rightPage.verses.size() > 0 ? rightPage.verses.get(0).getSuraId() : -1;
	}

	@Override
	public void clearTracks() {
		// Read before clearing the queue, so the verse that was playing can still be
		// unhighlighted.
		String identifier = getOnActivityInteraction().getCurrentlyPlayingIdentifier();
		getOnActivityInteraction().clearTracks();
		unhighlightSelected(identifier);
	}

	@Override
	protected void playReader() {
		// The playing flag is set even with nothing selected, in which case nothing is queued.
		getOnActivityInteraction().setFragmentPlaying(true);
		if (isAnySelected()) {
			playSelected();
		}
	}

	/**
	 * Queues the selected verses as the one-page fragment does; each track carries "k_page" with
	 * the page that draws the verse.
	 */
	private void playSelected() {
		boolean downloadWithNoInternet = false;
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());
		String playerPageIdentifier = getOnActivityInteraction().getMediaPlayerPageId();
		// Index 0 of "k_page" is the item. A player holding tracks of item 4 has them cleared when
		// item 3 plays.
		if (playerPageIdentifier != null && Helper.getPagesFromIdentify(playerPageIdentifier)[0] != getPageId()) {
			getOnActivityInteraction().clearTracks();
		}
		boolean newSDCardAvailableState = Helper.isSDCardAvailable(getActivity());
		if (newSDCardAvailableState != sDcardAvailable) {
			// When the card disappears, the records no longer describe the files in use, so they
			// are dropped.
			if (!newSDCardAvailableState)
				downloads.clear();
			sDcardAvailable = newSDCardAvailableState;
		}
		String path = Helper.getAudioBasePath(getActivity(), rewayaId, qareeId, sDcardAvailable);
		String translationBasePath = null;
		if (selectedTranslationSource != null)
			translationBasePath = Helper.getAudioTranslationBasePath(getActivity(),
					selectedTranslationSource.getLanguageId(), sDcardAvailable);
		// Prefix for card-less playback: empty with a card, otherwise the internal storage folder
		// plus "/".
		String playPath = sDcardAvailable ? "" : Helper.getInternalStoragePath(getActivity()) + "/";

		for (SelectedVerse verse : selectedVerses) {
			// For example, a verse drawn on page 6 of item 3 gets "3_6".
			int versePageId = pageOf(verse.getUniqueIdentifier()).pageId;
			String pageIdentifier = getPageId() + "_" + versePageId;
			// The recitation is queued when no translation is chosen, or when native recitation is
			// requested as well.
			if (selectedTranslationSource == null || playNativeRecitation) {
				QuranVerseDownload downlaod = downloads.get(verse.getUniqueIdentifier());
				String versePath = Helper.getAudioSavePath(path, verse.getSuraId(), verse.getVerseId());
				// A verse seen for the first time gets a record whose downloaded flag comes from
				// whether its file exists.
				if (downlaod == null) {
					downlaod = new QuranVerseDownload(versePageId, verse.getSuraId(), verse.getVerseId(), qareeId,
							Helper.isFileExist(versePath), false);
					downloads.put(downlaod.getUniqueIdentifier(), downlaod);
				}
				// A file that is downloaded or downloading is queued now; one that is still
				// downloading is queued as not ready until onFinishDownload marks it.
				if (downlaod.isDownloaded() || downlaod.isDownloading()) {
					getOnActivityInteraction().addTrack(verse.getUniqueIdentifier(), playPath + versePath, downlaod.isDownloaded(),
							pageIdentifier);
				} else if (isNetworkAvailable) {
					downlaod.setDownloading(true);
					getOnActivityInteraction().addTrack(verse.getUniqueIdentifier(), playPath + versePath, false,
							pageIdentifier);
					downloadVerse(path, verse.getSuraId(), verse.getVerseId(), pageIdentifier);
					downloadingCount++;
				} else {
					downloadWithNoInternet = true;
				}
			}
			// The translated verse goes through the same checks under its own identifier and
			// download path.
			if (selectedTranslationSource != null) {
				int languageId = selectedTranslationSource.getLanguageId();
				String translatedVerseId = QuranVerseTranslated.getUniqueIdentifier(verse.getSuraId(),
						verse.getVerseId(), languageId);
				QuranVerseDownload translatedDownlaod = downloads.get(translatedVerseId);
				String translatedVersePath = Helper.getAudioTranslationSavePath(translationBasePath, languageId,
						verse.getSuraId(), verse.getVerseId());
				if (translatedDownlaod == null) {
					translatedDownlaod = new QuranVerseTranslatedDownload(versePageId, verse.getSuraId(),
							verse.getVerseId(), languageId, qareeId * 1000, Helper.isFileExist(translatedVersePath), false);
					downloads.put(translatedDownlaod.getUniqueIdentifier(), translatedDownlaod);
				}
				if (translatedDownlaod.isDownloaded() || translatedDownlaod.isDownloading()) {
					getOnActivityInteraction().addTrack(translatedDownlaod.getUniqueIdentifier(), translatedVersePath,
							translatedDownlaod.isDownloaded(), pageIdentifier);
				} else if (isNetworkAvailable) {
					translatedDownlaod.setDownloading(true);
					getOnActivityInteraction().addTrack(translatedDownlaod.getUniqueIdentifier(), translatedVersePath,
							false, pageIdentifier);
					onActivityDownload.addAudioTranslationDownlaodTask(qareeId * 1000, verse.getSuraId(),
							verse.getVerseId(), translatedVersePath, translatedDownlaod.getUniqueIdentifier(),
							pageIdentifier, 1, sDcardAvailable, selectedTranslationSource);
					downloadingCount++;
				} else {
					downloadWithNoInternet = true;
				}
			}
		}
		// A single file that cannot be fetched stops playback, and playTracks is not called.
		if (downloadWithNoInternet) {
			Toast.makeText(getActivity(), R.string.no_internet_connection_txt, Toast.LENGTH_SHORT).show();
			stopPlayingReader();
		} else {
			// The verse highlighted by the previous playback is reset before the new queue plays.
			unhighlightSelected(getOnActivityInteraction().getCurrentlyPlayingIdentifier());
			getOnActivityInteraction().playTracks(false);
		}
	}

	private void downloadVerse(String path, int suraId, int verseId, String pageIdentifier) {
		// The track identifier is "sura_verse", the form that onFinishDownload and the player
		// callbacks parse back.
		onActivityDownload.addAudioDownlaodTask(rewayaId, qareeId, suraId, verseId,
				Helper.getAudioSavePath(path, suraId, verseId), suraId + "_" + verseId, pageIdentifier, 1,
				sDcardAvailable);
	}

	@Override
	public void onFinishDownload(String identifier) {
		// The queued track becomes playable as soon as its file is finished.
		getOnActivityInteraction().setReadyTrack(identifier, true);
		QuranVerseDownload downlaod = downloads.get(identifier);
		if (downlaod != null) {
			downlaod.setDownloaded(true);
			downlaod.setDownloading(false);
		} else {
			// An identifier without a record gets a new record marked downloaded, on the page that
			// draws the verse.
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			QuranVerseDownload newDownload = new QuranVerseDownload(pageOf(identifier).pageId, res[0], res[1], qareeId,
					true, false);
			downloads.put(newDownload.getUniqueIdentifier(), newDownload);
		}
		// The header progress is hidden only when the count returns to 0.
		downloadingCount--;
		if (downloadingCount == 0)
			hideHeaderProgress();
	}

	@Override
	public void onFinishRemove(String identifier) {
		getOnActivityInteraction().setReadyTrack(identifier, false);
		// Dropping the record makes the next playSelected check the file again.
		downloads.remove(identifier);
	}

	@Override
	public void onDownloadError(String identifier) {
		// Errors are reported only while the fragment is attached and playing.
		if (getActivity() != null && isPlayingReader()) {
			showDownloadErrorAlertDialog();
			stopPlayingReader();
		}
	}

	/**
	 * Puts a played verse back to its saved (0) or not saved (2) state.
	 */
	@Override
	protected void unhighlightSelected(String identifier) {
		// rightPage.surface stays null until onCreateView, so calls before it do nothing.
		if (identifier != null && rightPage.surface != null) {
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			setHighlightState(res[0], res[1], progresses.containsKey(identifier) ? 0 : 2);
		}
	}

	@Override
	protected void startRecordingHighlightState() {
		for (SelectedVerse verse : selectedVerses) {
			// State 1 marks every selected verse while recording.
			setHighlightState(verse.getSuraId(), verse.getVerseId(), 1);
		}
	}

	@Override
	protected void endRecordingHighlightState() {
		if (selectedVerses != null) {
			for (SelectedVerse verse : selectedVerses) {
				setHighlightState(verse.getSuraId(), verse.getVerseId(),
						progresses.containsKey(verse.getUniqueIdentifier()) ? 0 : 2);
			}
		}
	}

	/**
	 * Marks the selected verses memorised, then selects the verse after them, or turns to the next
	 * spread when the left page's last verse is done.
	 */
	@Override
	protected void setRight() {
		// The recording is saved first, while selectedVerses still describes the recorded range.
		saveRecordingForSelection();
		setRecordedSomething(false);
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		SelectedVerse verse = null;
		// Drains the list from the front, so verse ends up as the last selected verse.
		while (selectedVerses.size() > 0) {
			verse = selectedVerses.remove(0);
			// Verse id 0 is never stored as progress; it only gets state 2.
			if (verse.getVerseId() != 0) {
				// Only newly memorised verses are re-highlighted, but the progress row is inserted
				// for every verse.
				if (!progresses.containsKey(verse.getUniqueIdentifier())) {
					QuranVerseProgress newProgress = new QuranVerseProgress(verse.getVerseId(), verse.getSuraId(), rewayaId);
					progresses.put(newProgress.getUniqueIdentifier(), newProgress);
					setHighlightState(verse.getSuraId(), verse.getVerseId(), 0);
				}
				rightPage.surface.setSelected(verse.getSuraId(), verse.getVerseId(), false);
				leftPage.surface.setSelected(verse.getSuraId(), verse.getVerseId(), false);
				db.insertQuranVerseProgress(new QuranVerseProgress(verse.getVerseId(), verse.getSuraId(), rewayaId));
			} else {
				setHighlightState(verse.getSuraId(), verse.getVerseId(), 2);
			}
		}
		firstSelected = null;
		// The left page's last verse bounds the spread. If it is 2:24 and the range ended at 2:20,
		// 2:21 is selected; at 2:24 the next spread opens.
		QuraanVerseEncoded en = leftPage.verses.get(leftPage.verses.size() - 1);
		if (verse != null && (verse.getSuraId() < en.getSuraId()
				|| (verse.getSuraId() == en.getSuraId() && verse.getVerseId() + 1 <= en.getVerseId()))) {
			int suraId = verse.getSuraId();
			int verseId = verse.getVerseId() + 1;
			// A next verse that neither page draws means the sura ended, so verse 1 of the next
			// sura is selected.
			if (!hasVerse(suraId + "_" + verseId)) {
				suraId++;
				verseId = 1;
			}
			firstSelected = new SelectedVerse(suraId, verseId);
			select(verseId);
		} else {
			// Also reached with an empty selection, when verse stays null.
			pageControllerInterface.flipToNextAndSelectFirst(getPageId());
		}
	}

	@Override
	protected void setWrong() {
		setRecordedSomething(false);
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		for (SelectedVerse verse : selectedVerses) {
			// Only verses that were saved are repainted as state 2; the row is deleted for every
			// selected verse.
			if (progresses.remove(verse.getUniqueIdentifier()) != null) {
				setHighlightState(verse.getSuraId(), verse.getVerseId(), 2);
			}
			db.deleteQuranVerseProgress(verse.getSuraId(), verse.getVerseId(), rewayaId);
		}
	}

	/**
	 * The permanent recording path of the selection: the sura of its verses and their lowest and
	 * highest ids, or null with no selection or no activity.
	 */
	@Override
	public String getRecordingPathForSelection() {
		if (selectedVerses.size() == 0 || getActivity() == null)
			return null;
		int[] range = getSelectionRange();
		// The sura is taken from the first selected verse. Verses 7, 5, 6 give the range 5 to 7.
		return Helper.getQuranRecordingPermanentPath(getActivity(), rewayaId, selectedVerses.get(0).getSuraId(),
				range[0], range[1]);
	}

	/**
	 * The lowest and highest selected verse ids; the selection must not be empty.
	 */
	private int[] getSelectionRange() {
		// Scans every verse, because the list is not sorted after a backward selection.
		int start = selectedVerses.get(0).getVerseId();
		int end = start;
		for (SelectedVerse verse : selectedVerses) {
			start = Math.min(start, verse.getVerseId());
			end = Math.max(end, verse.getVerseId());
		}
		return new int[] { start, end };
	}

	/**
	 * Copies the temporary recording to the selection's permanent path and announces it.
	 */
	@Override
	public void saveRecordingForSelection() {
		String destPath = getRecordingPathForSelection();
		if (destPath == null)
			return;
		FileInputStream srcStream = null;
		FileOutputStream destStream = null;
		try {
			// The temporary recording is copied to the permanent path.
			srcStream = new FileInputStream(Helper.getRecordingPath(getActivity()));
			destStream = new FileOutputStream(destPath);
			// The new file is announced only when copyFile reports success.
			if (Helper.copyFile(srcStream, destStream)) {
				int[] range = getSelectionRange();
				onActivityInteraction.notifyNewRecordedFile(new QuranRecordedFile(selectedVerses.get(0).getSuraId(),
						range[0], range[1], destPath, false, rewayaId, null));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (srcStream != null)
					srcStream.close();
				if (destStream != null)
					destStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void highlightInterpretationTopics(int interpretationMode) {
		// interpretations is set only by a load in interpretation mode, so it gates both pages.
		if (interpretationMode != 0 && interpretations != null) {
			if (rightInterpretations != null)
				rightPage.surface.highLightTopics(rightInterpretations);
			if (leftInterpretations != null)
				leftPage.surface.highLightTopics(leftInterpretations);
		}
	}

	@Override
	protected void unHighlightInterpretationTopics() {
		for (QuranPage page : new QuranPage[] { rightPage, leftPage }) {
			// Pages that never loaded verses are skipped.
			if (page.verses != null)
				page.surface.unHighLightTopics(page.verses);
		}
	}

	/**
	 * In interpretation mode a tap opens, on its own page, the topic covering the verse and selects
	 * its range; tapping the shown topic again closes it.
	 */
	private void showInterpretationDialog(QuranPage page, int suraId, int verseId) {
		InterpretationLayout dialog = page.interpretationDialog;
		// Worked out before the open pane is hidden, so a second tap on the same topic can be
		// recognised.
		boolean wasShown = interpretationVisible && shownInterpretationDialog == dialog;
		// An open pane on either page is animated out first.
		if (interpretationVisible)
			startInterpretationViewAnimation(shownInterpretationDialog, false);
		interpretationVisible = false;
		List<Interpretation> pageInterpretations = page.isLeft ? leftInterpretations : rightInterpretations;
		Interpretation interpretation = null;
		if (pageInterpretations != null) {
			for (Interpretation topic : pageInterpretations) {
				// The first topic of this page in the tapped verse's sura whose range contains the
				// verse is used.
				if (topic.getSuraId() == suraId && verseId >= topic.getStart() && verseId <= topic.getEnd()) {
					interpretation = topic;
					break;
				}
			}
		}
		// Tapping the shown topic again closes it without reopening. A verse with no topic only
		// closes the open pane.
		if (interpretation != null && !(wasShown && dialog.getTopicId() == interpretation.getInterpretation_id())) {
			VerseLocation location = page.surface.getVerseLocation(interpretation.getSuraId(), interpretation.getStart(),
					interpretation.getEnd());
			dialog.changeDialogData(onActivityInteraction.getInterpretationSource(), interpretation,
					page.surface.getMeasuredHeight(), location);
			clearTracks();
			// Selects the topic's verse range on this page.
			addVersesToSelectedList(interpretation.getSuraId(), interpretation.getStart(), interpretation.getEnd(),
					page.isLeft);
			showInterpretation = true;
			showInterpretationId = interpretation.getInterpretation_id();
			dialog.setVisibility(View.VISIBLE);
			interpretationVisible = true;
			shownInterpretationDialog = dialog;
			if (Build.VERSION.SDK_INT >= 11)
				dialog.setAlpha(0);
			viewAnimatedInterpretation(dialog);
		}
	}

	@Override
	public ShareInformation createSelectedPageBitmap() {
		QuranBitmapCreator bitmapCreator = new QuranBitmapCreator(context, Helper.checkLargeDevice());
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		// Requires a selection; the image is made from the page that draws its first verse.
		QuranPage page = pageOf(selectedVerses.get(0).getUniqueIdentifier());
		int suraIdSelected = selectedVerses.get(0).getSuraId();
		List<QuranEncoded> encodeds;
		// For image rewayas the loaded page is used. Otherwise pages pageId - 1 to pageId + 1 are
		// read, for example 5 to 7 for page 6.
		if (((QuranActivityBase) getActivity()).getCurrentRewaya().getMediaType() == Shape.MediaType.IMAGE)
			encodeds = page.encodeds;
		else
			encodeds = db.getQuranEncodedForPageRange(page.pageId - 1, page.pageId + 1);
		List<Variance> variants = db.listPageRangeRewayaVariants(page.pageId - 1, page.pageId + 1, rewayaId);
		QuranHelper helper = new QuranHelper(variants, encodeds, context, rewayaId, db);
		encodeds = helper.applyVariants();
		Sura sura = db.getSuraNamesFromId(suraIdSelected);
		String suraTitle, suraTag, rewayaTitle;
		if (mIsArabicLocale) {
			suraTitle = Helper.decodeUnicodeSequence(db.getSuraEncodedTitle(suraIdSelected));
			rewayaTitle = rewayaNameAr;
			suraTag = sura.getTitle();
		} else {
			suraTitle = sura.getName_en();
			suraTag = suraTitle;
			rewayaTitle = rewayaNameEn;
		}
		// Eight quarters make a part: quarter 17 gives part 3.
		int partNum = (int) Math.ceil(Quarters.getPageQuarter(page.pageId) / 8.0);
		Uri bitmapUri = bitmapCreator.createbitmap(page.pageId, ((QuranActivityBase) getActivity()).getCurrentRewaya(),
				encodeds, selectedVerses, suraTitle, partNum, rewayaTitle);
		List<QuranVerse> plainTextVerses = helper.applyVariantsOnPlainTextForWholeSura(
				db.listSuraVerses(suraIdSelected), db.listSuraRewayaVariants(suraIdSelected, rewayaId));
		String text = createPlainTextForSelectedVerses(plainTextVerses);
		// \p{Mn} removes nonspacing marks, so the shared text has no diacritics unless the
		// preference asks for them.
		if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity()))
			text = Pattern.compile("\\p{Mn}").matcher(text).replaceAll("");
		Resources res = getResources();
		// The caption is the quoted text, then the sura tag, then the share tag.
		String caption = "\"" + text + "\" " + res.getString(R.string.sura_share_tag, suraTag) + " "
				+ res.getString(R.string.share_tag);
		return new ShareInformation(bitmapUri, text, caption);
	}

	/**
	 * Notes belong to the line of the first selected verse, on the page that draws it.
	 */
	@Override
	protected void editNoteForSelection() {
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		SelectedVerse verse = selectedVerses.get(0);
		QuranPage page = pageOf(verse.getUniqueIdentifier());
		// The note is attached to the line that draws the first selected verse.
		int lineId = page.surface.getLineIdForVerse(verse.getUniqueIdentifier());
		note = db.getNoteofLine(lineId, "Quraan", rewayaId, page.pageId, 0);
		// Id -1 marks a note not yet stored in the database.
		if (note == null) {
			note = new Note(-1, "Quraan", 0, verse.getVerseId(), verse.getSuraId(), page.pageId, lineId, rewayaId, "",
					getNoteTitle(db, verse.getSuraId(), verse.getVerseId()));
		}
		viewEditLayoutForNote(note);
	}

	private String getNoteTitle(DataBaseAccess db, int suraId, int verseId) {
		Sura sura = db.getSuraNamesFromId(suraId);
		// Arabic titles use the sura title and Hindi digits; other locales use the English name
		// and plain digits.
		if (mIsArabicLocale)
			return String.format(getResources().getString(R.string.quran_note_title), sura.getTitle(),
					Helper.convertNumToHindiNumber(getResources(), verseId));
		return String.format(getResources().getString(R.string.quran_note_title), sura.getName_en(), verseId);
	}

	private void viewEditLayoutForNote(Note note) {
		noteText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
		noteText.setText(note.getText());
		QuranPage page = pageWithId(note.getPageId());
		// The pane sits above the page's vertical middle: top = half the surface height minus the
		// pane height.
		placeOverPage(editNote, page, page.surface.getMeasuredHeight() / 2 - editNote.getMeasuredHeight());
		if (!isEditNoteVisible) {
			editNote.setVisibility(View.VISIBLE);
			isEditNoteVisible = true;
		}
	}

	private void viewViewLayoutForNote(Note note) {
		if (isEditNoteVisible) {
			editNote.setVisibility(View.GONE);
			isEditNoteVisible = false;
		}
		DataBaseAccess db = onActivityDownload.getDataBaseAccess();
		// The field is replaced with the database copy of the clicked note, and the title and text
		// are filled from that copy.
		this.note = db.getNoteofLine(note.getLineId(), note.getType(), note.getRewayaId(), note.getPageId(),
				note.getBook_id());
		noteTitle.setText(getNoteTitle(db, this.note.getSuraId(), this.note.getVerseId()));
		noteTextView.setText(this.note.getText());
		if (!isViewNoteVisible) {
			viewNote.setVisibility(View.VISIBLE);
			isViewNoteVisible = true;
		}
	}

	@Override
	public void handleEditNoteFromViewLayout() {
		if (isViewNoteVisible) {
			viewNote.setVisibility(View.GONE);
			isViewNoteVisible = false;
		}
		// Reuses the note loaded for the view pane.
		viewEditLayoutForNote(note);
	}

	@Override
	public void addNoteIconToUI() {
		// Uses the note field, so the icon goes on the page the note belongs to.
		QuranPage page = pageWithId(note.getPageId());
		page.surface.addNote(note, page.notesView);
		page.surface.addNoteToList(note);
	}

	@Override
	public void removeNoteIconFromUI(Note note) {
		QuranPage page = pageWithId(note.getPageId());
		page.surface.removeNote(note, page.notesView);
		page.surface.invalidate();
	}

	@Override
	protected void showNoteOrDrawingDialog() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pickNoteOrDrawingLayout.getLayoutParams();
		// Only the top margin is set, using the right page's height and the edit pane's height;
		// the horizontal position is unchanged.
		layoutParams.topMargin = rightPage.surface.getMeasuredHeight() / 2 - editNote.getMeasuredHeight();
		pickNoteOrDrawingLayout.setLayoutParams(layoutParams);
		pickNoteOrDrawingLayout.setVisibility(View.VISIBLE);
		isPickNoteOrDrawingVisible = true;
	}

	@Override
	protected void showPickPenType() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pickPenTypeLayout.getLayoutParams();
		layoutParams.topMargin = rightPage.surface.getMeasuredHeight() / 2 - editNote.getMeasuredHeight();
		pickPenTypeLayout.setLayoutParams(layoutParams);
		pickPenTypeLayout.setVisibility(View.VISIBLE);
		isPenTypePickerVisible = true;
		// The saved colour is ticked, or the fourth one when it is not offered.
		int colorIndex = availableColors.indexOf(PenColors.getSavedPenColor(getActivity())) + 1;
		handleSelectedColor(colorIndex == 0 ? 4 : colorIndex);
		String penType = PenColors.getSavedPenType(getActivity());
		// An unknown saved pen type leaves the type buttons as they were.
		if (penType.equals(MARKER_TYPE))
			setPenTypeChosen(true, false, false, false);
		else if (penType.equals(PENCIL_TYPE))
			setPenTypeChosen(false, true, false, false);
		else if (penType.equals(ERASER_TYPE))
			setPenTypeChosen(false, false, true, false);
	}

	/**
	 * The landscape drawing activity edits both pages of item pageId.
	 */
	@Override
	protected void startDrawingActivity(Intent drawIntent) {
		drawIntent.putExtra("bookId", 0);
		drawIntent.putExtra("type", "Quraan");
		drawIntent.putExtra("suraId", lastSuraId);
		// The item id k is passed, not a page number.
		drawIntent.putExtra("pageId", getPageId());
		drawIntent.putExtra("rewayaId", rewayaId);
		((QuranActivityBase) getActivity()).draw = false;
		// Both surfaces are emptied of drawings while the drawing activity is open.
		for (BaseQuranView surface : getQuranViews()) {
			surface.setDrawingPaths(new ArrayList<DrawingPath>());
			surface.setShouldInvalidate(true);
			surface.postInvalidate();
		}
		startActivityForResult(drawIntent, OPEN_DRAWING_ACTIVITY);
	}

	@Override
	protected void deleteAllDrawings() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DataBaseAccess db = onActivityDownload.getDataBaseAccess();
				// The lists are read again first, so the line points of the current drawings are
				// deleted before the drawing rows themselves.
				getDrawings(db);
				db.deleteAllLinePointsForPage((ArrayList<DrawingPath>) rightDrawingPaths);
				db.deleteAllLinePointsForPage((ArrayList<DrawingPath>) leftDrawingPaths);
				db.deleteAllDrawingsForPage(getRightPageId(), "Quraan", rewayaId, 0);
				db.deleteAllDrawingsForPage(getLeftPageId(), "Quraan", rewayaId, 0);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Clears the surfaces on the main thread once the rows are gone.
				for (BaseQuranView surface : getQuranViews()) {
					surface.setDrawingPaths(new ArrayList<DrawingPath>());
					surface.setShouldInvalidate(true);
					surface.postInvalidate();
				}
				removePenTypePickerDialog();
			}
		}.execute();
	}

	/**
	 * Screen coordinates: the right half of the screen holds the right page.
	 */
	@Override
	protected int[] getVerseIdentifierAtPos(float posX, float posY) {
		// On a 1600 px screen, x = 1000 falls on the right page. The point is then made local to
		// that surface by subtracting its position on screen.
		BaseQuranView surface = posX > screenWidth / 2 ? rightPage.surface : leftPage.surface;
		int[] location = new int[2];
		surface.getLocationOnScreen(location);
		return surface.getVerseIdentifierIfAny(posX - location[0], posY - location[1]);
	}

	/**
	 * Borders the page under posX (left half of the screen: the left page). Unless highlightAll is
	 * set, the other page's border is cleared first.
	 */
	public void highlightPageWithBorder(float posX, boolean highlightAll, int color) {
		if (v != null) {
			setPageBorderStroke(pageBorderStrokeWidth, color);
			if (!highlightAll)
				unhighlightPageBorder();
			(posX > screenWidth / 2 ? rightPage : leftPage).border.setBackgroundResource(R.drawable.bookmark_page_border);
		}
	}

	/**
	 * The colour-only border form does nothing on two pages.
	 */
	@Override
	protected void highlightPageWithBorder(int color) {
	}

	@Override
	protected void unhighlightPageBorder() {
		if (v != null) {
			rightPage.border.setBackgroundResource(0);
			leftPage.border.setBackgroundResource(0);
		}
	}

	@Override
	protected void highlightUnhightlightOnDrag(int oldArticleId, int oldVerseId, int newArticleId, int newVerseId,
			float posX, int bookmarkHighlightingColor) {
		// posX is not needed, because setBookmarkHighlighted finds the page that draws the verse.
		setBookmarkHighlighted(oldArticleId, oldVerseId, false, 0);
		setBookmarkHighlighted(newArticleId, newVerseId, true, bookmarkHighlightingColor);
	}

	@Override
	protected void unHighlightOnDragEnd(int articleId, int verseId) {
		setBookmarkHighlighted(articleId, verseId, false, 0);
	}

	@Override
	protected void unhighlightOnDrag(int oldArticleId, int oldVerseId, float posX) {
		setBookmarkHighlighted(oldArticleId, oldVerseId, false, 0);
	}

	/**
	 * A new highlight during a drag only comes through highlightUnhightlightOnDrag.
	 */
	@Override
	protected void highlightOnDrag(int newArticleId, int newVerseId, float posX, int highlightingColor) {
	}

	/**
	 * Shows the bookmarks of both pages; bookmarkTimerRunnable removes them after a second.
	 */
	public void highlightBookmarksDuringNavigation(ArrayList<Bookmark> bookmarksInLeftPage,
			ArrayList<Bookmark> bookmarksInRightPage) {
		// Returns when timeHandler is still null.
		if (timeHandler == null)
			return;
		leftPage.bookmarks = bookmarksInLeftPage;
		rightPage.bookmarks = bookmarksInRightPage;
		leftPage.highlightBookmarks(true);
		rightPage.highlightBookmarks(true);
		// Removing the pending runnable restarts the highlight time on each call.
		timeHandler.removeCallbacks(bookmarkTimerRunnable);
		timeHandler.postDelayed(bookmarkTimerRunnable, BOOKMARK_HIGHLIGHT_TIME);
	}

	@Override
	protected void unhighlightBookmarksInPage() {
		// The runnable can fire after the fragment is detached, so the views are touched only
		// while it is added.
		if (isAdded()) {
			leftPage.highlightBookmarks(false);
			rightPage.highlightBookmarks(false);
			unhighlightPageBorder();
		}
	}

	/**
	 * Continuous playback choices, counted from the right page: page, quarter, part, last sura of
	 * the spread, whole Quran.
	 */
	@Override
	public boolean showPlayBackChoices(ArrayAdapter<String> choicesAdapter) {
		// Before loading, or without a last sura, playback is reset and no choices are offered.
		if (!everyThingSet || lastSura == null) {
			changeFragmentPlayerState(false);
			return false;
		}
		quarter = Quarters.getPageQuarter(getRightPageId());
		// Quarter 13 gives hezb 4 and part 2, named quarterNames[1] (first); quarter 16 gives
		// index 0 (fourth) of hezb 4.
		int hezb = (int) Math.ceil(quarter / 4.0);
		part = (int) Math.ceil(quarter / 8.0);
		String[] quarterNames = { getString(R.string.forth), getString(R.string.first), getString(R.string.second),
				getString(R.string.third) };
		String pageNum = formatNumber(getRightPageId());
		String suraName = mIsArabicLocale ? lastSura.getTitle() : lastSura.getName_en();
		choicesAdapter.clear();
		for (String item : Arrays.asList(String.format(getString(R.string.play_page), pageNum),
				String.format(getString(R.string.play_quarter), quarterNames[quarter % 4], formatNumber(hezb)),
				String.format(getString(R.string.play_part), formatNumber(part)),
				String.format(getString(R.string.play_sura), suraName), getString(R.string.play_quran))) {
			choicesAdapter.add(item);
		}
		choicesAdapter.notifyDataSetChanged();
		return true;
	}

	private String formatNumber(int number) {
		return Helper.isNotArabic(context) ? String.valueOf(number) : Helper.convertNumToHindiNumber(getResources(),
				number);
	}

	@Override
	protected void handlePlayBackChoiceAction(View choicesLayout, int choiceId) {
		choicesLayout.setVisibility(View.GONE);
		clearSelection();
		// Each row pairs a start value with a mode code from 6 to 10, in the order of the adapter
		// rows. Ids outside 0 to 4 are ignored.
		int[][] choices = { { getRightPageId(), 6 }, { quarter, 7 }, { part, 8 }, { lastSuraId, 9 },
				{ getRightPageId(), 10 } };
		if (choiceId >= 0 && choiceId < choices.length)
			onActivityInteraction.startContinuousPlayBack(choices[choiceId][0], choices[choiceId][1]);
	}

	@Override
	public void finishPlayPage() {
		clearTracks();
		clearSelection();
		stopPlayingReader();
	}

	/**
	 * Called when the rewaya or qaree changes. Both pages are reloaded only when the rewaya or its
	 * media type changed.
	 */
	@Override
	public void refresh(int rewayaId, int qareeId, boolean wordByWordHighlightAllowed) {
		// The old values decide below whether to reload and whether to clear downloads.
		int oldRewayaId = this.rewayaId;
		int oldQaree = this.qareeId;
		this.rewayaId = rewayaId;
		this.qareeId = qareeId;
		rewayaNameAr = PreferenceManager.restoreRewayaNameAr(getActivity(), "\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645");
		rewayaNameEn = PreferenceManager.restoreRewayaNameEn(getActivity(), "Hafss an Assem");
		if (isPlayingReader())
			clearTracks();
		initValues();
		clearSelection();
		handleCanChangeSelect();
		if (v != null) {
			Shape.MediaType mediaType = ((QuranActivityBase) getActivity()).getCurrentRewaya().getMediaType();
			// The pages reload only when the rewaya or the media type changed; otherwise they are
			// just redrawn.
			if (oldRewayaId != this.rewayaId || mediaType != rightPage.surface.getMediaType()) {
				rightPage.surface.clear();
				leftPage.surface.clear();
				// The bookmarks are shown again once the reload finishes.
				shouldShowBookmarks = true;
				loadDatabase();
			}
			invalidateSurfaces();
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
		// Download records are per qaree, so a new qaree drops them.
		if (oldQaree != qareeId)
			downloads.clear();
		// With a rewaya other than 1 and interpretation mode on, the mode is applied again from
		// the preferences and the alert is shown.
		if (this.rewayaId != 1 && onActivityInteraction.getInterpretationMode() != Interpretation.MODE_NO_INTERPRETATION) {
			handleInterpretation(PreferenceManager.getInterpretationMode(getActivity()),
					onActivityInteraction.getInterpretationSource());
			onActivityInteraction.viewInterpretationAlertDialog();
		}
		loadTranslationSettings(getActivity());
	}

	@Override
	public void refreshInterpretation() {
		clearSelection();
		checkInterpretationHighlightMode();
		invalidateSurfaces();
		rightPage.interpretationDialog.setVisibility(View.GONE);
		leftPage.interpretationDialog.setVisibility(View.GONE);
	}

	@Override
	public void setSelectFirst(boolean selectFirst) {
		// Before loading, the flag is stored as given, so false cancels an earlier request. After
		// loading, only true acts.
		if (!everyThingSet) {
			this.selectFirst = selectFirst;
		} else if (selectFirst) {
			selectFirstVerse();
			startAnimation();
		}
	}

	/**
	 * Before the pages are loaded the request is kept and replayed once they are.
	 */
	@Override
	public void setShouldPlayPage(boolean shouldPlayPage) {
		// Once loaded the argument is not consulted, and reader playback starts.
		if (everyThingSet) {
			handelPlayReader(false);
		} else {
			this.shouldPlayPage = shouldPlayPage;
		}
	}

	@Override
	public void setShouldPlayPageBackground(boolean playPage) {
		if (everyThingSet) {
			changeFragmentPlayerState(playPage);
			String identifier = onActivityInteraction.getCurrentlyPlayingBackIdentifier();
			if (playPage && identifier != null)
				playListener.onStartPlayRecord(identifier, getPageId() + "_" + getPageId(), true);
			else
				unhighlightSelected(identifier);
		} else {
			shouldPlayBackPage = playPage;
		}
	}

	/**
	 * Word by word highlighting is left to the one-page fragment.
	 */
	@Override
	public void setShouldStartHighlightingWords(boolean shouldStartHighlightingWords) {
	}

	@Override
	public void setViewPartSeparator() {
	}

	@Override
	protected void stopSegmentationRunnable() {
	}

	/**
	 * Audio callbacks of this spread, registered under its item id.
	 */
	class PlayListener implements MohafezMediaPlayer.OnMohafezAudioListener {

		@Override
		public void onFinishMohafezRecordsListner(String pageId) {
			// Outside interpretation mode the end of the queue stops playback and resets the
			// player state; in interpretation mode it goes to handlePlayInterpretationReader.
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				stopPlayingReader();
				startAnimation();
				changeFragmentPlayerState(false);
			} else {
				handlePlayInterpretationReader(false);
			}
		}

		@Override
		public void onStartPlayRecord(String identifier, String pageId, boolean isTrackDownloaded) {
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION) {
				int[] res = Helper.getSuraVesreFromIdentify(identifier);
				// State 3 marks the verse that is playing on both surfaces.
				setHighlightState(res[0], res[1], 3);
			}
		}

		@Override
		public void onFinishPlyingRecord(String identifier, String pageId) {
			if (onActivityInteraction.getInterpretationMode() == Interpretation.MODE_NO_INTERPRETATION)
				unhighlightSelected(identifier);
		}

		/**
		 * A verse file that failed to play is deleted and downloaded again.
		 */
		@Override
		public void onError(String identifier, String pageId) {
			int[] res = Helper.getSuraVesreFromIdentify(identifier);
			String path = Helper.getAudioBasePath(getActivity(), rewayaId, qareeId, sDcardAvailable);
			String playPath = sDcardAvailable ? "" : Helper.getInternalStoragePath(getActivity()) + "/";
			// Deletes the file at the same path playSelected used, then the stored download row.
			new File(playPath + Helper.getAudioSavePath(path, res[0], res[1])).delete();
			onActivityDownload.getDataBaseAccess().deleteQuranVerseDownload(qareeId, res[0], res[1]);
			QuranVerseDownload download = downloads.get(identifier);
			if (download != null) {
				download.setDownloaded(false);
				download.setDownloading(true);
			}
			// Downloaded again under a "k_page" identifier and counted like any download started
			// from playSelected.
			downloadVerse(path, res[0], res[1],
					getPageId() + "_" + pageOf(identifier).pageId);
			downloadingCount++;
		}

		@Override
		public void onMediaPlayerStart(String identifier, String pageId) {
		}

		@Override
		public void onMediaPlayerStopped(String identifier, String pageId) {
		}
	}
}
