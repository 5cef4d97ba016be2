/*
 * Abstract base for a page fragment that lists the verses of text articles and drives selection,
 * audio playback, right/wrong marking, recordings, drag highlighting and search-match display on
 * them. Subclasses supply the per-article adapter, verse-id lookup map, hierarchies and page
 * identifier. This class works on the verse range between startSelectedPosition and
 * endSelectedPosition. playReader queues that range as tracks through the activity interaction and
 * starts missing downloads through onDownloadInteraction. The inner audio listener then moves
 * highlight state: 3 while a verse plays, 1 while recording, and afterwards 0 for saved or 2 for
 * unsaved verses.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;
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

import net.lanvivex.android.mohafez.lite.adapters.MutoonVerseAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MutoonBasePageFragment extends PageFragment {
	
	public static final String ARTICLE_ID_EXTRA = "article_id_extra";
	public static final String PAGE_ID_EXTRA = "page_id_extra";
	public static final String MAIN_BOOK_ID_EXTRA = "main_book_id_extra";
	public static final String MAIN_BOOK_NAME = "main_book_name_extra";
	public static final String MUTOON_TITLE_EXTRA = "mutoon_title_extra";
	public static final String MAIN_BOOK_TITLE_AR_EXTRA = "main_book_title_ar_extra";
	public static final String MAIN_BOOK_TITLE_EXTRA = "main_book_title_extra";
	public static final String LEFT_MUTOON_TITLE_EXTRA = "left_mutoon_title_extra";
	public static final String RIGHT_MUTOON_TITLE_EXTRA = "right_mutoon_title_extra";
	public static final String RIGHT_ARTICLE_ID_EXTRA = "right_article_id";
	public static final String LEFT_ARTICLE_ID_EXTRA = "left_article_id";
	
	/**
	 * List positions of the two ends of the selection; -1 means no selection. The ends may be in
	 * either order, so every range loop below normalizes them with min/max: start 5 and end 2
	 * covers positions 2 through 5.
	 */
	protected int startSelectedPosition = -1, endSelectedPosition = -1;

	protected Context mContext;
	/**
	 * Set together by setSelectionInArticle; nothing in this class reads them back.
	 */
	protected int bookmarkedArticleId, bookmarkedVersePosInList;
	protected String mainBookTitleAr, mainBookTitleLocalized;
	/**
	 * Snapshots taken in onStop, before the clear calls reset the live values.
	 */
	protected boolean oldRecorded;
	protected boolean oldCanChnageSelection;
	/**
	 * Fetched from the activity in onActivityCreated for this page id.
	 */
	protected NonRetainState nonRetainState;
	protected String mainBookName;
	/**
	 * Taken from the host activity in onAttach and left null if the activity does not implement
	 * the interface; every database access and download in this class goes through it.
	 */
	protected OnDownloadInteractionInterface onDownloadInteraction;
	protected int mainBookId;
	/**
	 * Last known SD card availability; playSelected compares the current state against it to
	 * detect a change.
	 */
	private boolean sDcardAvailable;
	/**
	 * Created lazily on the first playSelected and reused for later registrations.
	 */
	private handleOnMohafezAudioListener handleOnMohafezAudioListner;
	
	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		try {
			// The host activity is expected to implement the download interface; a failed cast is
			// only logged.
			onDownloadInteraction = (OnDownloadInteractionInterface) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Baseline for the SD-card change check in playSelected.
		sDcardAvailable = Helper.isSDCardAvailable(getActivity());
		// Restores the state the activity kept for this page id.
		nonRetainState = getOnActivityInteraction().
				getLastNonRetainState(getPageId(), -1);
	}
	
	
	@Override
	public void onStop() {
		// The flags are read before the clear calls below, because those calls reset them.
		oldShowRightWrong = getShowRightWrong();
		oldRecorded = getSOmethignRecorded();
		oldCanChnageSelection = getCanCHnageSelection();
		// Must run before clearSelection, since it still needs the selection positions that
		// clearSelection resets to -1.
		clearHighlighting();
		clearSelection();
		clearReader();
		clearRecorder();
		clearUserPlayer();
		initValues();
		super.onStop();
	}
	
	private void clearHighlighting() {
		// Restores the resting highlight of each selected verse: 0 if saved, otherwise 2.
		setUnHighlighted(startSelectedPosition, endSelectedPosition);
	}
	
	/*
	 * Bookmarking Methods
	 */
	public int getSuraOrHierarchyId() {
		// Default with no sura or hierarchy; this class never returns anything else.
		return -1;
	}
	/*
	 * Playing/Downloading Methods
	 */
	protected void setSelected(int start, int end, boolean selected) {
		int first = Math.min(start, end);
		int last = Math.max(start, end);
		MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
		for (int i = first; i <= last; i++) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
			// Skips positions for which the adapter gives no item.
			if (verse != null)
				verse.setSelected(selected);
		}
		// One refresh after the whole loop rather than one per verse.
		adapter.notifyDataSetChanged();
	}
	
	protected void setUnHighlighted(int start, int end) {
		int first = Math.min(start, end);
		int last = Math.max(start, end);
		MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
		for (int i = first; i <= last; i++) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
			if (verse != null) { 
				// Saved verses return to state 0 and unsaved ones to state 2, the same rule
				// endRecordingHighlightState and unhighlightSelected use.
				if (verse.isSaved())
					verse.setHighlightState(0);
				else
					verse.setHighlightState(2);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	protected void playReader() {
		// With a selection, the fragment is marked as playing and the range is queued. Without
		// one, the superclass handler is called with false.
		if (isAnySelected()) {
			getOnActivityInteraction().setFragmentPlaying(true);
			playSelected();
		}
		else {
			handelPlayReader(false);
		}
	}
	
	protected List<MutoonVerse> getMutoonVersesFromDB(int article_id) {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// Verses are looked up by the current book id together with the given article id.
		List<MutoonVerse> verses = db.ListMutoonArticleVerses(mainBookId, article_id);
		return verses;
	}

	protected List<HierarchyArticle> getMutoonHierarchiesFromDB(int article_id) {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// The argument order here is article, then book, which is the reverse of
		// ListMutoonArticleVerses.
		return db.getMutoonArticleHierarchies(article_id, mainBookId);
	}
	
	/**
	 * Every verse in the range is queued as a track. Files already on disk are queued as ready.
	 * Downloads already running, and missing files, are queued as not ready, and missing files
	 * start downloading; onFinishDownload marks them ready. One missing verse with no network stops the whole range
	 * from playing.
	 */
	private void playSelected() {
		// Set when a verse needs downloading but there is no network; one such verse stops the
		// whole range from playing.
		boolean downlaodWithNoInternet = false;
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());
		
		//get page identifier and ensure that it is the current one, if not
		//clear old tracks
		String pageIdentifier = getOnActivityInteraction().getMediaPlayerPageId();
		// The player's queue belongs to the page in the first element of its identifier; tracks
		// from any other page are cleared so only this page's verses are queued.
		if(pageIdentifier != null) {
			int page_id = Helper.getPagesFromIdentify(pageIdentifier)[0];
			
			if(page_id != getPageId()) 
				getOnActivityInteraction().clearTracks();
		}
		
				
		onDownloadInteraction.getDataBaseAccess();
		
		boolean newSDCardAvailableState = Helper.isSDCardAvailable(getActivity());
		
		//if previous state is available, indicating the fragment was not stopped and started again
		//else if sdcard is changing from unavailable state to available
		if (!newSDCardAvailableState && sDcardAvailable) {
			//clear verses downloaded previously
			clearVersesDownload();
			sDcardAvailable = newSDCardAvailableState;
		}
		else if (newSDCardAvailableState && !sDcardAvailable) {
			sDcardAvailable = newSDCardAvailableState;
		}
		
		List<HierarchyArticle> hierarchies = getHierarchies(getSelectedArticleId());
		int article_id = getSelectedArticleId();
		MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
		// Base directory for this article's audio, on the card or in internal storage depending on
		// sDcardAvailable.
		String path = Helper.getMutoonBasePath(getActivity(),  mainBookId, hierarchies,
				article_id, sDcardAvailable);
		// Empty when the card is present; otherwise the internal storage directory plus "/". It is
		// prefixed to the relative verse path only for the path handed to the player, while the
		// existence check uses versePath alone.
		String toSendPath = "";
		if (!sDcardAvailable)
			toSendPath = Helper.getInternalStoragePath(getActivity()) + "/";
		String playSavePath;
		
		if(handleOnMohafezAudioListner == null)
			handleOnMohafezAudioListner = new handleOnMohafezAudioListener();
		
		// Registered on every play so this page's listener receives the callbacks for the tracks
		// queued below.
		getOnActivityInteraction().registerAudioListener(handleOnMohafezAudioListner, getPageId());
		
		int start = Math.min(startSelectedPosition, endSelectedPosition);
		int last = Math.max(startSelectedPosition, endSelectedPosition);

		String versePath;
		for (int i = start; i <= last; i++) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
			versePath = Helper.getMutoonSavePath(path, verse.getVerse_id());
			playSavePath = toSendPath + versePath;
			// Unless a download is in progress, the downloaded flag is refreshed from disk, so
			// files deleted or added since the last play are noticed.
			if (!verse.isDownloading()) {
				boolean isFileExist = Helper.isFileExist(versePath);
				if(isFileExist) {
					verse.setDownloaded(true);
					verse.setDownloading(false);
				}
				else {
					verse.setDownloaded(false);
					verse.setDownloading(false);
				}
			}
			
			pageIdentifier = getPageIdentifier(getSelectedArticleId());
			
			// Three cases: a file on disk is queued ready, a running download is queued not ready,
			// and a missing file is queued not ready and starts downloading. onFinishDownload
			// later marks these tracks ready.
			if (verse.isDownloaded()) {
				getOnActivityInteraction().addTrack(
						verse.getUniqueIdentifier(), playSavePath, true, pageIdentifier);
			}
			else if (verse.isDownloading()) {
				getOnActivityInteraction().addTrack(
						verse.getUniqueIdentifier(), playSavePath, false, pageIdentifier);
			}
			else if (isNetworkAvailable) {
				verse.setDownloading(true);
				getOnActivityInteraction().addTrack(verse.getUniqueIdentifier(),
						playSavePath, false, pageIdentifier);
				// The verse's own article id is used, so the identifier matches the one
				// onFinishDownload will parse.
				downloadVerse(path, verse.getMutoon_article_id(), verse.getVerse_id());
			} else {
				// No track is added, but the loop goes on, so later verses may still be queued or
				// start downloading.
				downlaodWithNoInternet = true;
			}
		}
		// If any verse could not be fetched, playback is stopped with a toast. Otherwise, whatever
		// verse was highlighted as playing is reset before the queue starts.
		if (downlaodWithNoInternet) {
			onNoInternetConnection();
		} else {
			String identifer = getOnActivityInteraction().getCurrentlyPlayingIdentifier();
			if (identifer != null) unhighlightSelected(identifer);
			getOnActivityInteraction().playTracks(false);
		}
	}

	protected NonRetainState getNonRetainState() {
		// Built from the superclass flags oldRecordedSOmething and oldShowRightWrong, together
		// with the current selection, page and tab.
		return new NonRetainState(oldRecordedSOmething, oldShowRightWrong, 
				getSelectedArticleId(), startSelectedPosition, 
				endSelectedPosition, getSelectedPageId(), getCanCHnageSelection(),
				onActivityInteraction.getPreviouslySelectedIndexTab());
	}

	public void onNoInternetConnection() {
		Toast.makeText(getActivity(), R.string.no_internet_connection_txt,
				Toast.LENGTH_SHORT).show();
		// Stops the reader after telling the user, so the queued range does not keep playing.
		stopPlayingReader();
	}

	private void downloadVerse(String path, int article_id, int verse_id) {
		String save_path = Helper.getMutoonSavePath(path, verse_id);
		String pageIdentifer = getPageIdentifier(article_id);
		// Identifier in the form article_verse_book: article 12, verse 3, book 1 gives "12_3_1".
		// onFinishDownload parses it back, reading element 0 as the article and element 1 as the
		// verse.
		String identifier = article_id + "_" + verse_id + "_" + mainBookId;
		
		
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		
		// The activity runs the download asynchronously and reports back through onFinishDownload
		// or onDownloadError.
		onDownloadInteraction.addMutoonAsyncTask(
				mainBookId, mainBookName, getHierarchies(article_id),
				article_id, verse_id, save_path, identifier, db, pageIdentifer,
				sDcardAvailable);
	}

	/*
	 * Right/Wrong methods
	 */
	protected void setRight() {
		int articleId = getSelectedArticleId();
		// The recording is copied for the current range before selectNextVerse moves the selection
		// away from it.
		saveRecordingForSelection();
		setRecordedSomething(false);
		// This must precede setUpdateSavedState. It writes only verses whose in-memory saved flag
		// differs from the new state, and after the update every verse would match, so nothing
		// would be written.
		setSaveInTables(articleId, mainBookId, true);
		setUpdateSavedState(true);
		selectNextVerse();
	}
	
	protected void selectNextVerse() {
		// Advances from the later end of the selection to a single verse right after it. A
		// selection of 4..6 in a list of 10 becomes 7..7. When the later end is the last position,
		// the selection stays as it is.
		int listPos = endSelectedPosition > startSelectedPosition ? 
				endSelectedPosition : startSelectedPosition;
		if (listPos + 1 < getAdapter(getSelectedArticleId()).getCount()) {
			setSelected(startSelectedPosition, endSelectedPosition, false);
			startSelectedPosition = endSelectedPosition = listPos + 1;
			setSelected(startSelectedPosition, endSelectedPosition, true);
		}
	}

	protected void setWrong() {
		int articleId = getSelectedArticleId();
		// Unlike setRight, nothing is copied and the selection does not advance.
		setSaveInTables(articleId, mainBookId, false);
		setUpdateSavedState(false);
	}

	private void setUpdateSavedState(boolean value) {
		int start = Math.min(startSelectedPosition, endSelectedPosition);
		int last = Math.max(startSelectedPosition, endSelectedPosition);
		MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
		for (int i = start; i <= last; i++) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
			verse.setSaved(value);
			// The resting highlight follows the new saved flag: 0 when saved, 2 when not.
			verse.setHighlightState(value ? 0 : 2);
		}
		adapter.notifyDataSetChanged();
	}

	private void setSaveInTables(int article_id, int book_id, boolean state) {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		int start = Math.min(startSelectedPosition, endSelectedPosition);
		int last = Math.max(startSelectedPosition, endSelectedPosition);
		MutoonVerseAdapter adapter = getAdapter(article_id);
		for (int i = start; i <= last; i++) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
			// Only verses whose stored state would change are written.
			if (verse.isSaved() == state) {
				continue;
			}
			db.setMutoonVerseSaved(book_id, article_id, verse.getVerse_id(), state);
		}
	}
	
	/*
	 * Recorder Methods
	 */
	@Override
	protected void startRecordingHighlightState() {
		int start = Math.min(startSelectedPosition, endSelectedPosition);
		int last = Math.max(startSelectedPosition, endSelectedPosition);
		MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
		for (int i = start; i <= last; i++) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
			// State 1 marks every verse of the range while recording.
			verse.setHighlightState(1);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void endRecordingHighlightState() {
		// Only the start is checked; with no selection, nothing is reset.
		if (startSelectedPosition != -1) {
			int start = Math.min(startSelectedPosition, endSelectedPosition);
			int last = Math.max(startSelectedPosition, endSelectedPosition);
			MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
			for (int i = start; i <= last; i++) {
				MutoonVerse verse = (MutoonVerse) adapter.getItem(i);
				if (verse.isSaved())
					verse.setHighlightState(0);
				else
					verse.setHighlightState(2);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Has the user selected a verse in the page
	 * @return true: a verse has been selected, false: no verse selected
	 */
	protected boolean isAnySelected() {
		// Both ends must be set for a selection to count.
		return endSelectedPosition != -1 && startSelectedPosition != -1;
	}
	
	protected void unhighlightSelected(String identifier) {
		if (identifier != null) {
			int[] sura_verse = Helper.getMutoonArticleVerseBookFromIdentifier(identifier);
			// Element 0 of the parsed identifier is the article; verses of articles not on this
			// page are ignored.
			if (isCurrentPage(sura_verse[0])) {
				unhighlightSelected(identifier, sura_verse[0]);
			}
		}
	}
	
	protected void unhighlightSelected(String identifier, int articleid) {
		if (identifier != null) {
			MutoonVerseAdapter adapter = getAdapter(articleid);
			SparseArray<MutoonVerse> hashMap = getVersesHash(articleid);
			if (identifier == null || hashMap == null || adapter == null)
				return;
			
			// Element 1 is the verse id. It is looked up in the article's verse-id map, not by
			// list position.
			int verse_id = Helper.getMutoonArticleVerseBookFromIdentifier(identifier)[1];
			MutoonVerse verse = hashMap.get(verse_id);
			if (verse.isSaved())
				verse.setHighlightState(0);
			else
				verse.setHighlightState(2);

			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void clearTracks() {
		getOnActivityInteraction().clearTracks();
	}
	
	private void changeDownloadState(int book_id, int article_id, int verse_id, boolean state) {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// Persists the download flag for one verse of one book article.
		db.setMutoonVerseDownload(book_id, article_id, verse_id, state);
	}
	
	
	/*
	 * Recording methods
	 */
	@Override
	public void onFinishDownload(String uniqueIdentifier) {
		int[] book_verse = Helper.getMutoonArticleVerseBookFromIdentifier(uniqueIdentifier);
		
		int verse_id = book_verse[1];
		// The track is marked ready first, even when this fragment does not hold the verse.
		getOnActivityInteraction().setReadyTrack(uniqueIdentifier, true);
		
		// The in-memory flags are updated only when the article's verse map exists and holds the
		// verse; no refresh of the list is made here.
		if (getVersesHash(book_verse[0]) != null) {
			MutoonVerse verse = getVersesHash(book_verse[0]).get(verse_id);
			if (verse != null) {
				verse.setDownloaded(true);
				verse.setDownloading(false);
			}
		}
	}

	@Override
	public void onDownloadError(String uniqueIdentifier) {
		// The error is shown only while the reader is playing and the fragment is attached; the
		// playback is then stopped.
		if (getActivity() != null && isPlayingReader()) {
			showDownloadErrorAlertDialog();
			stopPlayingReader();
		}
	}
	
	@Override
	public void onFinishRemove(String uniqueIdentifier) {
		
	}

	@Override
	public boolean isRecordingAvailableForSelection() {
		boolean available = false;
		Context context = getActivity();
		int start = Math.min(startSelectedPosition, endSelectedPosition);
		int last = Math.max(startSelectedPosition, endSelectedPosition);
		// False with no activity, no selection, or no path. The permanent path is keyed by book,
		// article and the range's list positions, so each range has its own file.
		if (context != null && startSelectedPosition != -1) {
			int articleid = getSelectedArticleId();
			String path = Helper.getMutoonRecordingPermanentPath(context, mainBookId,
					articleid, start, last);
			if (path != null)
				available = Helper.isFileExist(path);
		}
		return available;
	}

	/**
	 * Copies the temporary recording to the permanent file for the current range, with the same
	 * path key as isRecordingAvailableForSelection. Each stream is closed on its own in finally,
	 * so a failure to close one still closes the other.
	 */
	public void saveRecordingForSelection() {
		if (startSelectedPosition != -1) {
			int start = Math.min(startSelectedPosition, endSelectedPosition);
			int last = Math.max(startSelectedPosition, endSelectedPosition);
			Context context = getActivity();
			if (context != null) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				int articleid = getSelectedArticleId();
				try {
					String destinationPath = Helper.getMutoonRecordingPermanentPath(context,
							mainBookId, articleid, start, last);
					
					if (destinationPath != null) {
						fis = new FileInputStream(Helper.getRecordingPath(context));
						// FileOutputStream replaces any file already saved for this range.
						fos = new FileOutputStream(destinationPath);
						Helper.copyFile(fis, fos);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fis != null)
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
	}

	public String getRecordingPathForSelection() {
		// Null when there is no activity or no selection.
		String path = null;
		Context context = getActivity();
		if (context != null && startSelectedPosition != -1) {
			int articleid = getSelectedArticleId();
			int start = Math.min(startSelectedPosition, endSelectedPosition);
			int last = Math.max(startSelectedPosition, endSelectedPosition);
			path = Helper.getMutoonRecordingPermanentPath(context, mainBookId,
					articleid, start, last);
		}
		return path;
	}
	
	/**
	 * Hooks the subclass provides for each article it shows; every per-article lookup in this
	 * class goes through them.
	 */
	protected abstract void clearVersesDownload();
	protected abstract List<HierarchyArticle> getHierarchies(int articleId);
	protected abstract List<HierarchyArticle> getVersesHierarchies(int articleId);
	protected abstract int getSelectedArticleId();
	protected abstract SparseArray<MutoonVerse> getVersesHash(int articleId);
	protected abstract List<MutoonVerse> getMutoonVerses(int articleId);
	protected abstract MutoonVerseAdapter getAdapter(int articleId);
	protected abstract void scrollToVerse(int verse_position);
	protected abstract String getPageIdentifier(int articleId);
	public abstract String getMutoonTitle(float width);
	protected abstract boolean isCurrentPage(int sura_id);
	protected abstract int getSelectedPageId();
	public abstract void clearSearchMatches();
	
	protected String getVerseTextOrMaxPartText(TextPaint textPaint,
			boolean is2columns, MutoonVerse verse) {
		// Both halves are measured, and the wider text is returned; on a tie the right text wins.
		float leftWidth = textPaint.measureText(verse.getLeftText());
		float rightWidth = textPaint.measureText(verse.getRightText());
		return leftWidth > rightWidth ? verse.getLeftText() : verse.getRightText();
	}

	protected float getRequiredWidth(float width, boolean needReductionForDots, 
			float dotsLength, float space) {
		// Only a tablet in landscape halves the width.
		boolean isLandScape = Helper.isTablet(getActivity()) &&
				!Helper.isInPortrait(getActivity());
		// Tablet specific values
		float newWidth = isLandScape ? width / 2 : width;

		// Reduce space consumed by sura indexes
		if (needReductionForDots) {
			// With dots: (width - space) * 3/4; width 800 and space 40 gives 570. Without dots:
			// (width - space - dotsLength) / 2; 800, 40 and 20 gives 370. A landscape tablet at
			// 1600 is halved to 800 before either formula.
			newWidth = newWidth - space;
			float wA = (newWidth * 3) / 4;
			return wA;
		} else {
			return (newWidth - space - dotsLength) / 2;
		}
	}
	
	protected ArrayList<MutoonVerse> getSelectedVerses() {
		int start = Math.min(startSelectedPosition, endSelectedPosition);
		int last = Math.max(startSelectedPosition, endSelectedPosition);
		MutoonVerseAdapter adapter = getAdapter(getSelectedArticleId());
		ArrayList<MutoonVerse> selectedVerses = new ArrayList<MutoonVerse>();
		for (int i = start; i <= last; i++)
			selectedVerses.add(new MutoonVerse((MutoonVerse) adapter.getItem(i)));
		return selectedVerses;

	}
	
	@Override
	protected void clearSelection() {
		// The verses are deselected before the positions are reset, because setSelected needs the
		// old range.
		setSelected(startSelectedPosition, endSelectedPosition, false);
		endSelectedPosition = startSelectedPosition = -1;
	}
	/*
	 * Drag methods
	 */
	protected void setSelectionInArticle(int articleId, int pageIndex) {
		bookmarkedArticleId = articleId;
		bookmarkedVersePosInList = pageIndex;
	}
	
	protected int calculateYOffsetForView(int verseTopY, View popupView, 
			int oldPageHeight, int newPageHeight) {
		// Bottom space is newPageHeight - verseTopY - oldPageHeight, and top space is verseTopY.
		// The popup goes on the larger side, clamped to the page. With top 100, old height 50 and
		// new height 600, bottom is 450; a 200 popup returns 150, right below the verse, and a 500
		// popup returns 100. With top 400 the top side wins; a 200 popup returns 200, and a 450
		// popup returns 0.
		if (newPageHeight - verseTopY - oldPageHeight >= verseTopY) { 
			// if bottom space >= top space
			if (newPageHeight - verseTopY - oldPageHeight > popupView.getHeight())
				return (verseTopY + oldPageHeight);
			else 
				return (newPageHeight - popupView.getHeight());
		} else { 
			// if top space > bottom space
			if (verseTopY > popupView.getHeight())
				return verseTopY - popupView.getHeight();
			else
				return 0;
		}
	}
	
	@Override
	protected void highlightUnhightlightOnDrag(int oldArticleId, int oldPos,
			int newArticleId, int newPos, float newY, int color) {
		
		// The old and new verses may be in different articles, so each adapter is fetched and
		// null-checked on its own, and each is refreshed after its change.
		MutoonVerseAdapter adapter = getAdapter(oldArticleId);
		
		if (adapter != null) {
			MutoonVerse verseToUnhighlight = (MutoonVerse) adapter.getItem(oldPos);
			//unhighlight the old verse
			if (verseToUnhighlight != null) {
				verseToUnhighlight.setBookmarkHighlighted(false);
				adapter.notifyDataSetChanged();
			}
		}
		
		adapter = getAdapter(newArticleId);

		//highlight the new verse
		if (adapter != null) {
			MutoonVerse verseToHighlight = (MutoonVerse) adapter.getItem(newPos);
			
			if (verseToHighlight != null) {
				verseToHighlight.setBookmarkHighlighted(true);
				verseToHighlight.setBookmarkHighlightingColor(color);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void unhighlightOnDrag(int oldArticleId, int oldPos, float oldY) {

		MutoonVerseAdapter adapter = getAdapter(oldArticleId);

		//unhighlight the old verse
		if (adapter != null) {
			MutoonVerse verseToUnhighlight = (MutoonVerse) adapter.getItem(oldPos);
			if (verseToUnhighlight != null) {
				verseToUnhighlight.setBookmarkHighlighted(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void highlightOnDrag(int newArticleId, int newPos, float newY, int color) {
		// Marks the verse under the drag with the given bookmark color.
		MutoonVerseAdapter adapter = getAdapter(newArticleId);
		//highlight the new verse
		if (adapter != null) {
			MutoonVerse verseToHighlight = (MutoonVerse) adapter.getItem(newPos);

			if (verseToHighlight != null) {
				verseToHighlight.setBookmarkHighlighted(true);
				verseToHighlight.setBookmarkHighlightingColor(color);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void unHighlightOnDragEnd(int articleId, int pos) {
		// Clears the bookmark highlight at the final drag position.
		MutoonVerseAdapter adapter = getAdapter(articleId);

		//unhighlight the old verse
		if (adapter != null) {
			MutoonVerse verseToUnhighlight = (MutoonVerse) adapter.getItem(pos);
			if (verseToUnhighlight != null) {
				verseToUnhighlight.setBookmarkHighlighted(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	protected String createPlainTextForSelectedVerses(ArrayList<MutoonVerse> verses) {
		// One line per verse: the verse id converted by the helper, then " - ", then the adjusted
		// text and a newline.
		String ans = "";
		for (MutoonVerse verse : verses) {
			ans += Helper.convertNumToHindiNumber(getResources(), verse.getVerse_id()) 
					+ " " + "- " + verse.getAdjustedText() + "\n";
		}
		return ans;
	}

	protected void clearSelectionHideMediaBar() {
		//remove any scheduled time hideMediaBarAndSelection
		timeHandler.removeCallbacks(timerRunnable);
		//remove any scheduled time clear selection
		timeHandler.removeCallbacks(selectionTimerRunnable);
		timeHandler.post(timerRunnable);
	}

	protected JSONArray convertVersesToJSONArray(List<MutoonVerse> verses) {
		// On any JSON error, null is returned rather than a partial array.
		JSONArray versesArray = null;
		try {
			versesArray = new JSONArray();
			for (int index = 0; index < verses.size(); index++) {
				MutoonVerse verse = verses.get(index);
				JSONObject jsonVerse = new JSONObject();
				
				jsonVerse.put("verseId", verse.getVerse_id());
				
				String verseNumber = String.valueOf(verse.getVerse_id());
				// When the language is Arabic, each decimal digit of the verse id is replaced by
				// the table entry at that digit's index: verse 25 becomes entry 2 followed by
				// entry 5.
				if(!Helper.isNotArabic(context)) {//change number to arabic
					String newVerseNum = "";
					
					int length = verseNumber.length();
					
					String[] indianArabicNumbers = {
							"&#1632;",
							"&#1633;",
							"&#1634;",
							"&#1635;",
							"&#1636;",
							"&#1637;",
							"&#1638;",
							"&#1639;",
							"&#1640;",
							"&#1641;"
					};
					
					for(int i = 0; i < length; i++) {
						char num = verseNumber.charAt(i);
						int numInDecimal = Integer.parseInt(String.valueOf(num));
						newVerseNum += indianArabicNumbers[numInDecimal];
					}
					verseNumber = newVerseNum;
					
				}
				
				jsonVerse.put("verseNumber", verseNumber);
				// The unadjusted texts are sent, not the adjusted ones used for the plain-text
				// copy.
				jsonVerse.put("leftText", verse.getLeftTextNotAdjusted());
				jsonVerse.put("rightText", verse.getRightTextNotAdjusted());
				jsonVerse.put("articleId", verse.getMutoon_article_id());
				
				versesArray.put(jsonVerse);
			}
		}catch(JSONException e) {
			e.printStackTrace();
			versesArray = null;
		}
		return versesArray;
	}
	
	public void setArticleMatches(int articleId, int[] versesIds, int matchIndex) {
		MutoonVerseAdapter adapter = getAdapter(articleId);
		// Stores the matched verse ids and the current match, refreshes the list, then scrolls
		// using the match index.
		adapter.setMatchedVerses(versesIds);
		adapter.setCurrentMatchedVerse(matchIndex);
		adapter.notifyDataSetChanged();
		
		scrollToVerse(matchIndex);
	}
	
	/**
	 * Closes both note panels and the keyboard, then runs the animation.
	 */
	class OnClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			editNote.setVisibility(View.GONE);
			hideSoftKeyboard(noteText);
			viewNote.setVisibility(View.GONE);
			startAnimation();
		}
	}
	
	/**
	 * Receives player callbacks for tracks queued by playSelected and keeps the verse highlights
	 * in step with playback.
	 */
	class handleOnMohafezAudioListener implements MohafezMediaPlayer.OnMohafezAudioListener {

		@Override
		public void onFinishMohafezRecordsListner(String nextPageIdentifier) {
			// Runs when the queue is done: playback stops, and a receiver is told when casting is
			// enabled.
			stopPlayingReader();
			startAnimation();
			
			boolean isCastingAvailable = PreferenceManager.restoreCastingState(context);
			if(isCastingAvailable) {
				onActivityInteraction.sendMessageToReceiver(
						GoogleCastHelper.createJSONFinishPlayMutoonMessage());
			}
		}
		
		@Override
		public void onStartPlayRecord(String uniqueIdentifier, String pageIdentifier, boolean isCasted) {
			// Element 0 is the article and element 1 the verse id; state 3 is set only when the
			// player is not paused.
			int[] suraVerse = Helper.getSuraVesreFromIdentify(uniqueIdentifier);
			MutoonVerse myVerse = getVersesHash(suraVerse[0]).get(suraVerse[1]);
			
			if (myVerse != null && 
				//only when the media player is not paused
				!onActivityInteraction.isMohafezMediaPlayerPaused()) {
				myVerse.setHighlightState(3);
				getAdapter(suraVerse[0]).notifyDataSetChanged();
				
				boolean isCastingAvailable = PreferenceManager.restoreCastingState(context);
				if(isCastingAvailable && isCasted) {
					
					// The cast path is the same base and verse path used for downloads, prefixed
					// with "/play_mutoon/". The media id joins the first page element and the
					// verse id with "_".
					RemoteMediaPlayer mediaPlayer = ((Activity) getActivity()).getRemoteMediaPlayer();
		    		GoogleApiClient apiClient = ((Activity) getActivity()).getApiClient();
		    		String audioPath = Helper.getMutoonBasePath(context, mainBookId, 
		    				getHierarchies(suraVerse[0]), 
		    				suraVerse[0], Helper.isSDCardAvailable(context));
		    		
		    		audioPath = Helper.getMutoonSavePath(audioPath, myVerse.getVerse_id());
		    		
		    		audioPath = "/play_mutoon/" + audioPath;
		    		
		    		int[] bookVersePage =  Helper.getPagesFromIdentify(pageIdentifier);
		    		
		    		GoogleCastHelper.loadPlayingAudio(mediaPlayer, apiClient, 
		    				"" + bookVersePage[0] + "_" + myVerse.getVerse_id(), 
		    				audioPath, 
		    				(Activity) getActivity(), 0L);
				}
			}
		}
		
		@Override
		public void onFinishPlyingRecord(String uniqueIdentifier, String pageIdentifier) {
			// Element 1 of the page identifier is passed as the article id, so the verse returns
			// to its resting highlight.
			int[] bookVersePage = Helper.getPagesFromIdentify(pageIdentifier);
			unhighlightSelected(uniqueIdentifier, bookVersePage[1]);
		}
		
		@Override
		public void onMediaPlayerStart(String uniqueIdentifier,
				String pageIdentifier) {
			
		}

		@Override
		public void onMediaPlayerStopped(String uniqueIdentifier,
				String pageIdentifier) {
			
		}
		
		@Override
		public void onError(String uniqueIdentifier, String pageIdentifier) {
			// On a playback error, the local file is deleted and the verse's flags are reset; the
			// database flag is cleared only if the verse was marked downloaded. The verse is then
			// downloaded again.
			int[] suraVerse = Helper.getSuraVesreFromIdentify(uniqueIdentifier);
			String path = Helper.getMutoonBasePath(getActivity(), mainBookId, 
					getHierarchies(suraVerse[0]), 
					suraVerse[0], sDcardAvailable);
			
			String savePath = Helper.getMutoonSavePath(path, suraVerse[1]);
			File f = new File(savePath);
			f.delete();
			
			MutoonVerse myVerse = 
					getVersesHash(suraVerse[0]).get(suraVerse[1]);
			if (myVerse != null) {
				if(myVerse.isDownloaded())
					changeDownloadState(mainBookId, suraVerse[0], suraVerse[1], false);
				myVerse.setDownloaded(false);
				myVerse.setDownloading(false);
				getAdapter(suraVerse[0]).notifyDataSetChanged();
			}
			downloadVerse(path, suraVerse[0], suraVerse[1]);
		}
	}
}
