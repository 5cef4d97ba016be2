/*
 * Shared base for Quran page fragments. It loads a page's encoded objects, as verse image sections
 * or encoded text depending on the current rewaya's media type, and groups them into per-verse
 * JSON arrays. It also tracks selected verses and the user's recordings for them, and toggles
 * interpretation modes. The selection flow runs from addVersesToSelectedList, which fills
 * selectedVerses, to isRecordingAvailableForSelection, which stores the matching recordedFiles, to
 * playUser, which queues those files. Interpretation choices pass through
 * handleInterpretationChoiceAction into handleInterpretation, which loads the left and right page
 * lists and keeps them until mode 0 clears them. Subclasses supply page ids, views and header
 * filling.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerse;
import net.lanvivex.android.mohafez.lite.datatypes.SelectedVerse;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.BaseQuranView;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QuraanBasePageFragment extends PageFragment {

	/**
	 * Set by loadTranslationSettings: null when the saved translation id is 0, otherwise the
	 * source with that id; if no source matches, the previous value is kept.
	 */
	TranslationSource selectedTranslationSource;
	/**
	 * A null interpretations marks interpretation mode as off and doubles as the "already loaded"
	 * flag in handleInterpretation; left and right point to the same list when both page ids are
	 * equal.
	 */
	protected List<Interpretation> interpretations, leftInterpretations,
			rightInterpretations;
	protected int firstSuraId, firstVerseId;
	protected int lastSuraId, lastVerseId;
	protected int rewayaId;
	protected boolean headerCreated;
	protected boolean everyThingSet;

	protected OnActivityFileManagerInterface onActivityDownload;
	protected List<SelectedVerse> selectedVerses;
	protected List<QuranRecordedFile> recordedFiles;

	/**
	 * Always 0 here; playUser registers the listener under this id and stopUser unregisters with
	 * it, so both must use the same value.
	 */
	private final int AUDIO_PAGE_ID;

	public QuraanBasePageFragment() {
		super();
		AUDIO_PAGE_ID = 0;
		this.everyThingSet = false;

	}

	/**
	 * Only the finish-of-records callback does anything; it hands control to handelPlayUser, and
	 * the other callbacks are no-ops.
	 */
	private PlayerListener listener = new PlayerListener();

	abstract int getLeftPageId();

	abstract int getRightPageId();

	/**
	 * Loads the encoded objects of a page from the data base. If the current
	 * rewaya is an image type the verse sections of the page are loaded,
	 * otherwise the encoded quran text of the page.
	 * 
	 * @param pageNumber
	 *            the page to load
	 */
	protected List<QuranEncoded> loadPage(int pageNumber) {
		// onActivityDownload must be set before this is called. If the fragment is detached,
		// getActivity is null and the encoded text branch is taken even for image rewayas.
		DataBaseAccess databaeAccess = onActivityDownload
				.getDataBaseAccess();
		List<QuranEncoded> pageEncodedObjects;
		if (getActivity() != null
				&& ((QuranActivityBase) getActivity())
						.getCurrentRewaya().getMediaType() == Shape.MediaType.IMAGE) {

			pageEncodedObjects = databaeAccess.getVerseSectionsInPage(
					this.rewayaId, pageNumber);

		} else {
			pageEncodedObjects = databaeAccess.getQuranEncodedForPage(pageNumber);
		}
		return pageEncodedObjects;
	}

	@Override
	protected void playUser() {

		if (this.recordedSomething) {
			super.playUser();
		} else {
			// Orientation is blocked and old tracks are cleared before the listener is registered
			// and the tracks are queued, so the finish callback reaches this fragment's listener.
			onActivityInteraction.blockUiFromOrinetation();
			onActivityInteraction.clearTracks();

			onActivityInteraction.registerAudioListener(listener, AUDIO_PAGE_ID);

			for (QuranRecordedFile recordedFile : this.recordedFiles) {
				// Every recorded file is queued with the fixed identifiers "-1_-1" and "0_0"
				// rather than per-verse ids.
				onActivityInteraction.addTrack("-1_-1",
						recordedFile.getFilePath(), true, "0_0");

			}
			onActivityInteraction.playTracks(true);
		}

	}

	@Override
	protected void stopUser() {

		if (this.recordedSomething) {
			super.stopUser();
		} else {
			// Undoes playUser's setup: it releases orientation, stops playback, then drops the
			// listener registered under AUDIO_PAGE_ID.
			onActivityInteraction.releaseUiToOrientation();
			onActivityInteraction.stopReader();
			onActivityInteraction.unregisterAudioLisetner(AUDIO_PAGE_ID);
		}
	}

	class PlayerListener implements MohafezMediaPlayer.OnMohafezAudioListener {

		@Override
		public void onFinishMohafezRecordsListner(String identifier) {

			handelPlayUser();

		}

		@Override
		public void onStartPlayRecord(String id, String name,
				boolean isDoneSending) {

		}

		@Override
		public void onFinishPlyingRecord(String id, String name) {

		}

		@Override
		public void onError(String pathError, String pageNumber) {

		}

		@Override
		public void onMediaPlayerStart(String id, String name) {

		}

		@Override
		public void onMediaPlayerStopped(String id, String name) {

		}

	}

	protected abstract void fillHeaderFooterInfo();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The header is filled here only when the fragment's data is already set and the header
		// has not yet been created.
		if (!headerCreated && everyThingSet) {
			Log.d("PageFragment", "onattach fill footer");
			fillHeaderFooterInfo();
		}

		loadTranslationSettings(activity);

	}

	/**
	 * The activity's application context must be a MohafezApplication. The method also caches the
	 * native recitation preference.
	 */
	void loadTranslationSettings(Activity activity) {
		List<TranslationSource> translationSources = ((MohafezApplication) activity
				.getApplicationContext()).getDataBaseAccess()
				.getTranslationSources();

		int selectedTranslationId = PreferenceManager
				.loadEnabledAudioTranslation(activity);
		if (selectedTranslationId != 0) {
			for (TranslationSource source : translationSources) {
				if (source.getId() == selectedTranslationId) {
					this.selectedTranslationSource = source;
					break;
				}
			}
		} else {
			this.selectedTranslationSource = null;
		}

		this.playNativeRecitation =PreferenceManager
			.loadPlayNativeRecitation(activity);

	}

	boolean playNativeRecitation;

	protected abstract BaseQuranView getPageSurfaceView(int pageNumber);
	
	public abstract BaseQuranView[] getQuranViews();
	
	@Override
	public boolean isRecordingAvailableForSelection() {
		boolean hasRecords = false;
		// An empty selection returns false and leaves recordedFiles untouched.
		if (this.selectedVerses.size() > 0) {

			SelectedVerse tempSelectedVerse = this.selectedVerses.get(0);
			int minVerseNumber = tempSelectedVerse.getVerseId(), maxVerseNumber = tempSelectedVerse
					.getVerseId();

			// Finds the min and max verse ids. For example, selected verses 5, 3 and 7 give the
			// range 3–7.
			for (int i = 1; i < this.selectedVerses.size(); i++) {
				tempSelectedVerse = this.selectedVerses.get(i);

				if (tempSelectedVerse.getVerseId() < minVerseNumber)
					minVerseNumber = tempSelectedVerse.getVerseId();

				if (tempSelectedVerse.getVerseId() > maxVerseNumber)
					maxVerseNumber = tempSelectedVerse.getVerseId();

			}

			DataBaseAccess db = ((MohafezApplication) activity
					.get().getApplication()).getDataBaseAccess();
			// The sura comes from the last selected verse, so the query assumes the whole
			// selection lies in one sura, as addVersesToSelectedList guarantees.
			recordedFiles = db.listQuranRecordedFilesAtInterval(rewayaId,
					tempSelectedVerse.getSuraId(), minVerseNumber,
					maxVerseNumber);
			hasRecords = recordedFiles.size() > 0;
		}

		return hasRecords;

	}
	/**
	 * This function is to build the text for selected verses in one string to
	 * be able to share them
	 * 
	 * @param verses
	 *            the plain text verses of the page
	 * @return shareText
	 */
	protected String createPlainTextForSelectedVerses(List<QuranVerse> verses) {
		// The selection must be non-empty, its first verse must appear in verses, and the selected
		// verses must follow it consecutively in the list. For example, with a selection of
		// 2:4–2:6 and verses starting at 2:1, the index is 3 and entries 3–5 are appended, each as
		// its text followed by the Hindi-digit verse number in parentheses.
		int firstVerseInSelection = this.selectedVerses.get(0).getVerseId();
		int firstSuraInSelection = this.selectedVerses.get(0).getSuraId();
		int numberOfVerses = this.selectedVerses.size();
		int firstVerseIndexInSelectedPageRegion = -1;
		int i;
		for (i = 0; i < verses.size(); i++) {

			QuranVerse verse = verses.get(i);
			if (firstSuraInSelection == verse.getSuraId()
					&& firstVerseInSelection == verse.getVerseId()) {
				firstVerseIndexInSelectedPageRegion = i;
				break;
			}
		}
		String shareText = "";
		for (i = firstVerseIndexInSelectedPageRegion; i < firstVerseIndexInSelectedPageRegion
				+ numberOfVerses; i++) {
			QuranVerse verse = verses.get(i);
			shareText += verse.getText()
					+ "("
					+ Helper.convertNumToHindiNumber(getResources(),
							verse.getVerseId()) + ") ";
		}
		return shareText;
	}

	/**
	 * Groups consecutive objects into one inner array per verse. A new group starts when the sura
	 * or verse changes, or when the previous object's type was 0. For example, (1:1 t1, 1:1 t1,
	 * 1:2 t0, 1:2 t1) gives [[a,b],[c],[d]]. Null or empty input returns an empty array.
	 */
	protected JSONArray fillJSONArrForPage(List<QuranEncoded> pageEncodedObjects) {
		JSONArray pageVersesArray = new JSONArray();
		if (pageEncodedObjects != null && pageEncodedObjects.size() > 0) {

			int lastType = -1, lastSuraId, lastVerseId;

			lastSuraId = pageEncodedObjects.get(0).getSuraId();

			lastVerseId = pageEncodedObjects.get(0).getVerseId();

			JSONArray verseLineTextArray = new JSONArray();

			for (int i = 0; i < pageEncodedObjects.size(); i++) {

				QuranEncoded encodedObject = pageEncodedObjects.get(i);

				if (lastType == 0 || encodedObject.getSuraId() != lastSuraId
						|| encodedObject.getVerseId() != lastVerseId) {

					pageVersesArray.put(verseLineTextArray);

					// start a new array and add the json object of the
					// current encoded object to it
					verseLineTextArray = new JSONArray();

					JSONObject temp = encodedObject.toJSONObject();
					// Objects with no JSON form are skipped, but they still update the last sura,
					// verse and type used for grouping.
					if (temp != null)
						verseLineTextArray.put(temp);
				} else {

					JSONObject temp = encodedObject.toJSONObject();

					if (temp != null)
						verseLineTextArray.put(temp);
				}

				lastVerseId = encodedObject.getVerseId();
				lastSuraId = encodedObject.getSuraId();

				lastType = encodedObject.getType();

			}

			// Flushes the last open group, which the loop never adds itself.
			pageVersesArray.put(verseLineTextArray);

		}

		return pageVersesArray;
	}

	@Override
	protected void handleInterpretationChoiceAction(
			InterpretationSource interpretationSource) {

		// A null source turns interpretation off. Source ids 1 and 2 map to modes 1 and 2, and any
		// other id maps to mode 3, the translation mode.
		if (interpretationSource == null) {
			handleInterpretation(0, null);
			onActivityInteraction.changeInterpretationButtonImage(false);

		} else {
			onActivityInteraction.changeInterpretationButtonImage(true);
			switch (interpretationSource.getId()) {

			case 1:

				handleInterpretation(1,
						interpretationSource);
				break;
			case 2:

				handleInterpretation(2,
						interpretationSource);
				break;
			default:

				handleInterpretation(3,
						interpretationSource);

				break;

			}

		}

	}

	protected void addVersesToSelectedList(int suraId, int firstVerse,
			int lastVerse, boolean isLeft) {
		// Replaces rather than extends the current selection.
		this.selectedVerses.clear();
		for (int verseId = firstVerse; verseId <= lastVerse; verseId++) {
			this.selectedVerses.add(new SelectedVerse(suraId, verseId, isLeft));
		}
	}

	/**
	 * Hide media bar and stop selection handler that shows selection contorls
	 * after some id seconds
	 */
	protected void clearSelectionHideMediaBar() {
		// Both pending runnables are cancelled before timerRunnable is posted, so it runs at once
		// and a later selection timer cannot show the controls again.
		timeHandler.removeCallbacks(timerRunnable);
		timeHandler.removeCallbacks(selectionTimerRunnable);
		timeHandler.post(timerRunnable);

	}

	public void highlightVerse(final int pageNumber, final int suraNumber,
			final int verseNumber, final int color, boolean momentaryHighlight) {
		BaseQuranView view = getPageSurfaceView(pageNumber);
		if (view != null) {
			view.setBookmarkHighlighted(suraNumber, verseNumber, true, color);

			// remove the highlight again after 2 seconds
			if (momentaryHighlight) {

				final Handler h = new Handler();
				// The runnable looks up the view again when it runs 2000 ms later, instead of
				// capturing the current one.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						getPageSurfaceView(pageNumber).setBookmarkHighlighted(
								suraNumber, verseNumber, false, 0);
					}
				}, 2000);

			}

		}
	}

	public void startCachingQuranView() {

		BaseQuranView[] quranViews = getQuranViews();
		for (BaseQuranView quranView : quranViews) {
			quranView.startCachingView();

		}
	}

	/**
	 * Makes the responsible QuranView re-build the page
	 */
	public void stopCachingQuranView() {

		BaseQuranView[] quranViews = getQuranViews();
		for (BaseQuranView quranView : quranViews) {
			quranView.stopCachingView();
			// The view is flagged before invalidate so the coming redraw rebuilds the page instead
			// of reusing the cache.
			quranView.setShouldInvalidate(true);
			quranView.invalidate();

		}

	}

	public void unhighlightVerse(int pageNumber, int suraNumber, int verseNumber) {
		BaseQuranView view = getPageSurfaceView(pageNumber);
		if (view != null) {
			view.setBookmarkHighlighted(suraNumber, verseNumber, false, 0);
		}
	}

	@Override
	public void handleInterpretation(int mode, InterpretationSource source) {
		// Ignored while recording, while the reader is playing or while user playback is on, so
		// interpretation mode cannot start during audio.
		if (recording || playingReader || playUser)
			return;

		if (mode == 0) {
			unHighlightInterpretationTopics();
			changeEnabledButtons(true);
			interpretations = null;
			leftInterpretations = rightInterpretations = null;
		} else {
			// Lists load only when none are loaded. Switching between nonzero modes without
			// passing through mode 0 keeps the earlier lists and changes only the highlighting
			// mode.
			if (interpretations == null) {// not set
				int leftPageNumber = getLeftPageId(), rightPageNumber = getRightPageId();

				leftInterpretations = loadPageInterpretations(leftPageNumber,
						mode, source);
				if (rightPageNumber == leftPageNumber)
					rightInterpretations = leftInterpretations;
				else
					rightInterpretations = loadPageInterpretations(
							rightPageNumber, mode, source);
				interpretations = leftInterpretations;// start from left page
														// as it is reverse
														// order
			}
			highlightInterpretationTopics(mode);
			changeEnabledButtons(false);
			// hide ayah selection bar if visible
			if (animatedMediaBar != null)
				animatedMediaBar.setVisibility(View.INVISIBLE);

		}
		// Runs for both enabling and disabling, so the cached fragments redraw with the new state.
		onActivityInteraction.refreshCachedFragments();
	}

	protected List<Interpretation> loadPageInterpretations(int pageNumber,
			int mode, InterpretationSource interpretationSource) {
		// Requires an attached activity. Mode 3 needs a non-null source for its language id, and
		// any mode outside 1–3 returns null.
		DataBaseAccess db = ((MohafezApplication) getActivity()
				.getApplication()).getDataBaseAccess();

		if (mode == 2
				|| mode == 1)
			return db.getPageTopicalInterpretation(pageNumber, mode);
		if (mode == 3)
			return db.getQuranPageTranslation(pageNumber,
					interpretationSource.getLanguageId());
		return null;
	}

	abstract protected void stopSegmentationRunnable();

}
