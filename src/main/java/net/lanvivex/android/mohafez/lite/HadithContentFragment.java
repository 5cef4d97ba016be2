/*
 * Shows one page of a book: either a hadith, with its text split at a stored index into a sanad
 * and a matn, or a chapter heading taken from the fragment arguments. For a hadith, onStart runs a
 * background task that loads the article, its hierarchies, its note and its text, then fills the
 * views, the header and the cast receiver. The user taps the sanad or the matn to select it. The
 * selection then decides which part is highlighted, how much audio plays, and which file name a
 * recording is saved under. Playback, downloads and cast messages go through the host activity.
 * The audio listener keeps the text colours in step with the player. Search matches and bookmarks
 * are shown by colouring the backgrounds and the page border.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.NonRetainState;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.HadithBitmapCreator;
import net.lanvivex.android.mohafez.lite.helpers.HadithMessage;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;

/**
 * Uses fields and handlers it does not declare, such as context, editNote, noteText, viewNote,
 * noteButton, chromeCastHandler and timeHandler. These come from PageFragment.
 */
public class HadithContentFragment extends PageFragment {

	/**
	 * Set in onAttach by casting the activity. Every database read and download request in this
	 * class goes through it.
	 */
	private OnHadithDownloadInteractionInterface onDownloadInteraction;
	private View v;
	private TextView hadithTv, hadithSanadTv;
	private boolean isHadith;
	private int articleId, hierarchyId, mainBookId;
	private String mainBookName, mainBookTitle, hierarchyText;
	/**
	 * Record which part of the hadith the user has tapped. They drive the highlight, the audio
	 * range, the recording file suffix and the restored state.
	 */
	private boolean selectedSanad = false, selectedMatn = false;
	/**
	 * Set to true when a record starts playing and back to false on pause, stop or finish.
	 * notifyLoaded reads it to tell the receiver to resume at the current position.
	 */
	public boolean isPlaying;
	/**
	 * The sanad is the content before the sanad index and the matn is the rest. The matn is ""
	 * when the index is -1.
	 */
	private String hadithSanad, hadithMatn;
	public static final String MAIN_BOOK_ID_EXTRA = "main_book_id_extra";
	public static final String HIERARCHY_ID_EXTRA = "hierarchy_id_extra";
	public static final String ARTICLE_ID_EXTRA = "article_id_extra";
	public static final String MAIN_BOOK_NAME = "main_book_name_extra";
	public static final String MAIN_BOOK_TITLE_EXTRA = "main_book_title_extra";
	public static final String HIERARCHY_TEXT_EXTRA = "hierarchy_text_extra";
	public static final String IS_HADITH_EXTRA = "is_hadith_extra";
	/**
	 * Filled by the background task, so it is null until the load finishes. Its downloaded,
	 * downloading and saved flags steer playback and the text colour.
	 */
	private Article hadith;
	private handleOnMohafezAudioListener handleOnMohafezAudioListner;
	private List<HierarchyArticle> hierachiesArticle;
	/**
	 * Card state captured in onActivityCreated. playSelected compares it with the current state to
	 * notice a card that was mounted or removed.
	 */
	private boolean sdcardAvailable;
	private ProgressBar progress;
	private Hadith hadithDetail;
	private boolean hasMatn;
	private NonRetainState nonRetainState;
	/**
	 * Only one load runs at a time. onStop cancels it and sets it to null.
	 */
	private LoadDataAsyncTask loadData;
	private View scrollContainer;
	/**
	 * When either search flag is set, highlightSelected and unhighlightSelected leave the
	 * backgrounds alone, so the search colour stays visible.
	 */
	private boolean isResult;
	private boolean isMatch;
	private String chapterTitle;
	/**
	 * Gather which parts already have a saved recording. setRight marks the hadith saved only once
	 * both flags are true.
	 */
	private boolean savedMatn;
	private boolean savedSanad;
	private NoteImageBttn noteIconbttn;

	public boolean isHadith() {
		return isHadith;
	}

	// Create a new instance of HadithContentFragment
	public static HadithContentFragment getInstance(int mainBookId,
			int articleId, String mainBookName, String HierarchyText,
			boolean isHadith, String bookTitle, int hierarchyId) {

		// The inputs are stored as arguments so they survive re-creation of the fragment. onCreate
		// reads them back.
		HadithContentFragment f = new HadithContentFragment();

		// Supply the inputs as arguments.
		Bundle args = new Bundle();
		args.putInt(MAIN_BOOK_ID_EXTRA, mainBookId);
		args.putInt(ARTICLE_ID_EXTRA, articleId);
		args.putString(MAIN_BOOK_NAME, mainBookName);
		args.putBoolean(IS_HADITH_EXTRA, isHadith);
		args.putString(HIERARCHY_TEXT_EXTRA, HierarchyText);
		args.putString(MAIN_BOOK_TITLE_EXTRA, bookTitle);
		args.putInt(HIERARCHY_ID_EXTRA, hierarchyId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get back arguments
		Bundle b = getArguments();
		// A missing key falls back to 1 for the ids and to true for isHadith. With no bundle at
		// all the page becomes a non-hadith page with article id -1.
		if (b != null) {
			mainBookId = b.getInt(MAIN_BOOK_ID_EXTRA, 1);
			hierarchyId = b.getInt(HIERARCHY_ID_EXTRA, 1);
			articleId = b.getInt(ARTICLE_ID_EXTRA, 1);
			mainBookName = b.getString(MAIN_BOOK_NAME);
			mainBookTitle = b.getString(MAIN_BOOK_TITLE_EXTRA);
			hierarchyText = b.getString(HIERARCHY_TEXT_EXTRA);
			isHadith = b.getBoolean(IS_HADITH_EXTRA, true);
		} else {
			mainBookId = 1;
			mainBookName = "bukhari_new_method";
			mainBookTitle = "";
			hierarchyId = 1;
			articleId = -1;
			isHadith = false;
		}
		// The page id is the article id, and getPageId returns the same value.
		setPageId(articleId);
		if (isHadith) {
			selectedMatn = false;
			selectedSanad = false;
		}
	}

	public int getHierarchyId() {
		return hierarchyId;
	}

	@Override
	public int getPageId() {
		return articleId;
	}

	/**
	 * Marks the queued track as ready so the activity can play it, and clears downloading so a
	 * later playSelected adds it as already downloaded.
	 */
	@Override
	public void onFinishDownload(String identifier) {
		getOnActivityInteraction().setReadyTrack(identifier, true);
		hadith.setDownloaded(true);
		hadith.setDownloading(false);
		hideHeaderProgress();
	}

	@Override
	public void onDownloadError(String identifier) {
		
		// Reacts only while the fragment is attached and the reader is playing; otherwise the
		// error is ignored.
		if (getActivity() != null && isPlayingReader()) {
			showDownloadErrorAlertDialog();
			stopPlayingReader();
		}
	}

	/**
	 * A synchronous database read. It runs on the main thread from onCreateView and on a worker
	 * thread from the load task.
	 */
	private Hadith getHadithContent() {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		return db.getHadithContent(mainBookId, articleId);
	}

	private Article getHadith() {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		return db.getArticleWithId(articleId, mainBookId);
	}

	/**
	 * attach method that sets the activity listener
	 */
	@Override
	public void onAttach(android.app.Activity activity) {
		// If the activity does not implement the interface, the ClassCastException is only printed
		// and onDownloadInteraction stays null. highlightSearch also casts the activity, and it
		// sits inside the same try block.
		super.onAttach(activity);
		// The container activity is expected to implement
		// the callback interface.
		try {
			onDownloadInteraction = (OnHadithDownloadInteractionInterface) activity;
			highlightSearch();

		} catch (ClassCastException e) {
			// The activity doesn't implement the interface
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Snapshot of the card state that playSelected later compares against.
		sdcardAvailable = Helper.isSDCardAvailable(getActivity());
		if (isHadith) {
			// Restores the selection and the right/wrong controls saved for this page, but only if
			// those controls were visible. addToRefs then registers this hadith page with the
			// activity.
			nonRetainState = getOnActivityInteraction()
					.getLastNonRetainState(getPageId(),-1);
			if (nonRetainState != null) {
				setSomethingRecorded(nonRetainState.someThingRecorded);
				if(nonRetainState.rightWrongVisible) {
					if (nonRetainState.matnSelected) {
						selectedMatn = true;
					}
					if (nonRetainState.sanadSelected) {
						selectedSanad = true;
					}
					highlightSelected();
					enableRightWrong();
					showRightWrongLayout();
					handleCanChangeSelect();
				}
			}
			onDownloadInteraction.addToRefs(this);
		}
		// A one-shot flag: the bookmark border is shown on the first activity creation after it is
		// set, and then it is cleared.
		if(shouldShowBookmarks) {
			DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
			// Looks up by item id, which is the article id for a hadith and the hierarchy id for a
			// chapter page. The last argument is true only for chapter pages.
			ArrayList<Bookmark> bookmarkInPage = (ArrayList<Bookmark>) db.getBookmarksInPage("Hadith", mainBookId, -1, -1, getItemId(), isHadith()?false:true);
			int numberOfBookmarks = bookmarkInPage.size();
			// The colour comes from the last bookmark in the list. With three bookmarks, index 2
			// decides the border colour.
			if(numberOfBookmarks>0) {
				highlightBookmarksDuringNavigation(bookmarkInPage.get(numberOfBookmarks-1).getBookmarkColor());
			}
			shouldShowBookmarks = false;
		}
		
		
    }
	
	public void onStart() {

		// Hadith text loads asynchronously. A chapter page already has its heading from the
		// arguments, so its header and cast message are sent at once.
		if (isHadith) {
			loadDatabase();
		} else {
			fillHeaderFooterInfo();
			notifyLoaded();
		}

		super.onStart();
	}

	private void loadDatabase() {

		// A new task starts only if there is none or the previous one has finished. This keeps two
		// loads from writing the same fields at once.
		if (loadData == null
				|| loadData.getStatus() == AsyncTask.Status.FINISHED) {
			loadData = new LoadDataAsyncTask();
			loadData.execute();
		}

	}

	// initialize our views for usage later.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.hadith_content_fragment, container, false);
		String text;
		if (isHadith) {
			// The title is the book title followed by the article number, formatted for the app
			// locale. For example, article 12 gives "<title> 12".
			text = String.format(Helper.getFormatLocal(getActivity()),
					mainBookTitle + " %d", articleId);
		} else
			text = mainBookTitle;
		setShowBottomActionBar(isHadith);
		onViewCreatedInint(v, text, "Book Chapter Name");
		progress = (ProgressBar) v.findViewById(R.id.progress);
		// The spinner stays visible until the load task's onPostExecute hides it.
		if (isHadith && hadith == null) {

			progress.setVisibility(View.VISIBLE);

		}
		hadithTv = (TextView) v.findViewById(R.id.content_tv);
		hadithSanadTv = (TextView) v.findViewById(R.id.sanad_tv);
		if (isHadith) {
			// The text is already split when the view is rebuilt after a load. Otherwise the
			// content is read and split here, synchronously.
			if (hadithSanad != null && hadithMatn != null) {
				hadithTv.setText(hadithMatn);
				hadithSanadTv.setText(hadithSanad);
				setTextColor();	
			} else {
				hadithDetail = getHadithContent();
				// For example, content of 100 chars with sanad index 40 gives a sanad of chars
				// 0–39 and a matn of chars 40–99.
				if (hadithDetail.getSanadIndex() == -1) {
					hadithSanad = hadithDetail.getContent();
					hadithMatn = "";
					hasMatn = false;
				} else {
					hadithSanad = hadithDetail.getContent().substring(0,
							hadithDetail.getSanadIndex());
					hadithMatn = hadithDetail.getContent().substring(
							hadithDetail.getSanadIndex());
					hasMatn = true;
				}

				hadithTv.setText(hadithMatn);
				hadithSanadTv.setText(hadithSanad);
				setTextColor();
				
			}
		} else {
			hadithSanadTv.setTextSize(22);
			hadithSanadTv.setText(hierarchyText);

		}

		// A tap toggles the matn selection only on a hadith page where selection is allowed. The
		// note views close and the animation starts either way.
		hadithTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isHadith && canChangeSelected())
					if (selectedMatn) {
						selectedMatn = false;
						unselect();
					} else {

						selectedMatn = true;
						select();

					}
				hideNoteViews();
				startAnimation();
			}
		});
		hadithSanadTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isHadith && canChangeSelected())
					if (selectedSanad) {
						selectedSanad = false;
						unselect();
					} else {

						selectedSanad = true;
						select();
					}

				hideNoteViews();
				startAnimation();
			}
		});
		// Without a matn, both the matn view and its separator are removed from the layout.
		if (!hasMatn) {
			hadithTv.setVisibility(View.GONE);
			v.findViewById(R.id.matn_separator).setVisibility(View.GONE);
		}

		
		// Shared by the scroll container and the page background. It closes the note editor, the
		// keyboard and the note viewer, just as hideNoteViews does.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editNote.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Below API 11 the keyboard is hidden with flag 0; from API 11 on, HIDE_NOT_ALWAYS
				// is passed.
				if (Build.VERSION.SDK_INT < 11) {
					inputManager.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
				} else {
					inputManager.hideSoftInputFromWindow(noteText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				viewNote.setVisibility(View.GONE);
			}
		};
		
		scrollContainer = v.findViewById(R.id.container_layout);
		scrollContainer.setOnClickListener(listener);
		
		// The detector only watches scrolls. onTouch returns false, so the container still handles
		// every touch itself.
		GestureDetector Gestrudetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		        // The height check avoids dividing by zero. For example, scrollY 300 with height
		        // 1200 sends 0.25 under message code 9.
		        if(scrollContainer.getHeight()!=0) {
			        // report the relative scroll position to the cast receiver
			        Message msg = new Message();
			        msg.what = 9;
			        msg.arg1 = articleId;
			        msg.obj = (((float) scrollContainer.getScrollY()) / scrollContainer.getHeight());
			        chromeCastHandler.sendMessage(msg);
		        }
		        return super.onScroll(e1, e2, distanceX, distanceY);
		    }
		});
		
		scrollContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Gestrudetector.onTouchEvent(event);
				return false;
			}
		});
		
		View hadithBackground = v.findViewById(R.id.hadith_background);
		hadithBackground.setOnClickListener(listener);
		
		// The icon holds the note last shown or saved. Tapping it re-reads that note from the
		// database before showing it.
		noteIconbttn = (NoteImageBttn) v.findViewById(R.id.note_icon_bttn);
		noteIconbttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewNoteforSelection(((NoteImageBttn) v).getNote());
			}
		});

		return v;
	}

	/**
	 * Same steps as the shared click listener; tapping the sanad or the matn uses it.
	 */
	private void hideNoteViews() {
		editNote.setVisibility(View.GONE);
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (Build.VERSION.SDK_INT < 11) {
			inputManager.hideSoftInputFromWindow(
					noteText.getWindowToken(), 0);
		} else {
			inputManager.hideSoftInputFromWindow(
					noteText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		viewNote.setVisibility(View.GONE);
	}

	private void select() {
		highlightSelected();

	}

	@Override
	public void onStop() {

		// Clears the selection before unselect so both backgrounds are reset. The recorder, the
		// players and the load task are then released. cancel(true) may interrupt the worker.
		selectedMatn = false;
		selectedSanad = false;
		unselect();
		clearReader();
		clearRecorder();
		clearUserPlayer();
		initValues();
		if (loadData != null) {
			loadData.cancel(true);
			loadData = null;
		}

		super.onStop();
	}

	@Override
	public int getSuraOrHierarchyId() {
		// Needs the article to be loaded; it reads the hierarchy id from the hadith object.
		return hadith.getHierarchy_id();
	}

	public void refresh() {

		// Tracks are cleared only while the reader is playing. The selection state is then reset.
		if (isPlayingReader()) {
			clearTracks();
		}
		initValues();
		unselect();
		handleCanChangeSelect();

	}

	private void unselect() {

		unhighlightSelected(null);

	}

	@Override
	protected void playReader() {

		// Plays the selection only when there is one and the article has loaded. Otherwise the
		// base class handles playback with false.
		if (isHadith && (selectedMatn || selectedSanad) && hadith != null) {
			getOnActivityInteraction().setFragmentPlaying(true);
			playSelected();
		} else {
			handelPlayReader(false);

		}
	}

	private void playSelected() {
		
		boolean isNetworkAvailable = Helper.isNetworkAvailable(getActivity());
		getOnActivityInteraction().clearTracks();
		boolean newsdcardState = Helper.isSDCardAvailable(getActivity());
		// The base path and the play prefix follow the card state at this moment, not the
		// snapshot.
		String path = Helper.getHadithBasePath(getActivity(), mainBookId,
				hierachiesArticle, newsdcardState);

		String playPath = "";

		// Without a card, the play path is the internal storage root + "/" + the save path. With a
		// card it is the save path alone.
		if (!newsdcardState) {

			playPath = Helper.getInternalStoragePath(getActivity()) + "/";
		}

		// The listener is created once but registered under this article id on every play.
		if (handleOnMohafezAudioListner == null)
			handleOnMohafezAudioListner = new handleOnMohafezAudioListener();
		getOnActivityInteraction().registerAudioListener(
				handleOnMohafezAudioListner, articleId);

		String savePath = Helper.getHadithSavePath(path, articleId);
		playPath += savePath;
		
		boolean downlaodWithNoInternet = false;
		// The play prefix above uses the current card state. A newly mounted card
		// re-reads the article so its download flag matches the card. An unmounted card marks the
		// audio as not downloaded so it is fetched again.
		if (newsdcardState && !sdcardAvailable) { // sdcard has become available
			hadith = getHadith();
			sdcardAvailable = newsdcardState;

		} else if (!newsdcardState && sdcardAvailable) {

			// sdcard is unmounted
			hadith.setDownloaded(false);
			sdcardAvailable = newsdcardState;

		}
		// For example, article 7 gives the page identifier "7_7".
		String pageIdentifier = articleId+"_"+articleId;
		
		// A track that is already downloading is queued as not ready until its download
		// finishes, and no second download is started.
		if (hadith.isDownloaded()||hadith.isDownloading()) {

			getOnActivityInteraction().addTrack(hadith.getUniqueIdentifier(),
					playPath, hadith.isDownloaded(),pageIdentifier);

		} else {
			// not downloaded yet
			if(isNetworkAvailable) {
				hadith.setDownloading(true);
				getOnActivityInteraction().addTrack(hadith.getUniqueIdentifier(),
						playPath, false,pageIdentifier);
				
				downloadHadith(savePath, pageIdentifier);
				showHeaderProgress();
			} else {
				downlaodWithNoInternet = true;
			}

		}

		if(downlaodWithNoInternet) {
			onNoInternetConnection();
		} else {
			// If this hadith's track is the one playing now, the colours are reset before the
			// queue plays again.
			String identifier = getOnActivityInteraction().getCurrentlyPlayingIdentifier();
			if(identifier!=null && identifier.equals(hadith.getUniqueIdentifier())) {
				setTextColor();
			}
			getOnActivityInteraction().playTracks(false);
		}
	}

	public void onNoInternetConnection() {
		Toast.makeText(getActivity(), R.string.no_internet_connection_txt,
				Toast.LENGTH_SHORT).show();
		stopPlayingReader();
	}

	private void downloadHadith(String savePath, String pageIdentifier) {
		
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// Hands the download to the activity along with the card snapshot. The result comes back
		// through onFinishDownload or onDownloadError.
		onDownloadInteraction.addHadithAsyncTask(mainBookId, mainBookName, hierachiesArticle, articleId, savePath, hadith.getUniqueIdentifier(), db,pageIdentifier, sdcardAvailable);

	}

	protected void setRight() {

		// Saving the recording sets savedSanad and/or savedMatn for the current selection. The
		// hadith is marked saved only after both parts are covered. For example, recording the
		// sanad and then the matn saves on the second call, while a whole selection saves at once.
		saveRecordingForSelection();
		setRecordedSomething(false);
		if ((savedMatn && savedSanad)) {
			setSaveInTables(articleId, mainBookId, true);
			savedMatn = false;
			savedSanad = false;
		}

	}

	protected void setWrong() {

		setRecordedSomething(false);
		// A wrong answer marks the hadith as not saved straight away, whatever the selection.
		setSaveInTables(articleId, mainBookId, false);

	}

	private void setSaveInTables(int article_id, int book_id, boolean save) {

		if (hadith != null) {
			// Writes to the database only when the flag really changes. The text colour is
			// refreshed in every case.
			if (hadith.isSaved() != save) {
				DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
				db.setSaveHadith(article_id, book_id, save);
				hadith.setSaved(save);
			}
		}

		setTextColor();

	}

	protected void startRecordingHighlightState() {

		// The selected parts are hidden while recording. endRecordingHighlightState shows them
		// again.
		if (selectedMatn)
			hadithTv.setVisibility(View.INVISIBLE);

		if (selectedSanad)
			hadithSanadTv.setVisibility(View.INVISIBLE);

	}

	protected void endRecordingHighlightState() {

		if (selectedMatn)
			hadithTv.setVisibility(View.VISIBLE);

		if (selectedSanad)
			hadithSanadTv.setVisibility(View.VISIBLE);

		// unselect resets the colours and clears the background only of parts whose flags are off,
		// so a part that is still selected keeps its highlight.
		unselect();

	}

	private void setTextColor() {

		// Text is black unless the hadith has loaded and is saved, in which case it gets the saved
		// colour.
		int color = Color.BLACK;

		if (isHadith && hadith != null) {
			if (hadith.isSaved()) {
				color = getActivity().getResources().getColor(
						R.color.saved_text_color);
			}
		}

		hadithTv.setTextColor(color);
		hadithSanadTv.setTextColor(color);

	}

	protected boolean isAnySelected() {

		// With nothing selected, both parts are selected; the method returns true in every case.
		if (!selectedMatn && !selectedSanad) {
			selectedMatn = true;
			selectedSanad = true;
		}
		return true;
	}

	protected void unhighlightSelected(String identifier) {
		setTextColor();
		// The identifier argument is not used. Backgrounds are left alone while a search colour is
		// shown.
		if (!isResult && !isMatch) {
			if (!selectedMatn) {
				hadithTv.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.transparent_color));

				hadithTv.invalidate();
			}

			if (!selectedSanad) {
				hadithSanadTv.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.transparent_color));
				hadithSanadTv.invalidate();
			}
		}
	}

	private void highlightSelected() {
		if (!isResult && !isMatch) {
			if (selectedMatn)
				hadithTv.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.highlight_text_color));

			if (selectedSanad)
				hadithSanadTv.setBackgroundColor(getActivity().getResources()
						.getColor(R.color.highlight_text_color));
		}
	}

	protected void clearTracks() {

		getOnActivityInteraction().clearTracks();

	}

	protected void pauseReader() {
		super.pauseReader();
		isPlaying = false;
	}

	@Override
	protected void deleteAllDrawings() {
	}

	@Override
	protected void showNoteOrDrawingDialog() {
	}

	@Override
	protected void showPickPenType() {
	}

	@Override
	protected void stopReader() {
		super.stopReader();
		isPlaying = false;
	}

	@Override
	public void onFinishRemove(String identifier) {
		
		
	}

	@Override
	public boolean isRecordingAvailableForSelection() {
		// False when the fragment is detached (null path) or when neither candidate file exists.
		String path = getRecordingPathForSelection();
		return path != null && Helper.isFileExist(path);
	}

	// Copies the last recording to its permanent path; the name is suffixed
	// with "s" for the sanad alone or "m" for the matn alone.
	@Override
	public void saveRecordingForSelection() {
		String start = "" + articleId;
		String end = "" + articleId;
		// Both parts selected, or a sanad with no matn, use the plain name and set both flags. A
		// sanad alone adds "s" and a matn alone adds "m". For example, article 15 with only the
		// sanad selected gives "15s". With nothing selected the plain name is used and no flag is
		// set.
		if (selectedMatn && selectedSanad || selectedSanad && !hasMatn) {
			savedSanad = true;
			savedMatn = true;
		} else if (selectedSanad && !selectedMatn && hasMatn) {
			start = articleId + "s";
			end = articleId + "s";
			savedSanad = true;
		} else if (!selectedSanad && selectedMatn) {
			start = articleId + "m";
			end = articleId + "m";
			savedMatn = true;
		}
		Context context = getActivity();
		if (context != null) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				String destFile = Helper.getHadithRecordingPermanentPath(context,
						mainBookId, start, end);
				// With no destination the method returns without copying. The finally block still
				// runs, but both streams are still null.
				if (destFile == null)
					return;
				// The source is the temporary recording path. A missing file is only printed, so
				// nothing is copied.
				fis = new FileInputStream(Helper.getRecordingPath(context));
				fos = new FileOutputStream(destFile);
				Helper.copyFile(fis, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed on its own, so a failing close of one does not skip the
				// other.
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

	@Override
	public String getRecordingPathForSelection() {
		String start = "" + articleId;
		String end = "" + articleId;
		// The suffix rules match saveRecordingForSelection, except that a sanad with no matn
		// always uses the plain name here.
		if (selectedSanad && !selectedMatn && hasMatn) {
			start = articleId + "s";
			end = articleId + "s";
		} else if (!selectedSanad && selectedMatn) {
			start = articleId + "m";
			end = articleId + "m";
		}
		Context context = getActivity();
		String path;
		if (context == null) {
			path = null;
		} else {
			// prefer the recording of the whole hadith if it exists
			path = Helper.getHadithRecordingPermanentPath(context, mainBookId,
					"" + articleId, "" + articleId);
			if (path == null || !Helper.isFileExist(path)) {
				path = Helper.getHadithRecordingPermanentPath(context,
						mainBookId, start, end);
			}
		}
		return path;
	}

	public NonRetainState getNonRetainState() {
		// The state used to restore the page later. If the article has not loaded, ids of -1 and
		// no selection are stored.
		if (hadith != null) {
			return new NonRetainState(oldRecordedSOmething, oldShowRightWrong,
					hadith.getArticle_id(), getPageId(),
					onActivityInteraction.getPreviouslySelectedIndexTab(),
					selectedMatn, selectedSanad);
		} else {
			return new NonRetainState(false, false, -1, -1,
					onActivityInteraction.getPreviouslySelectedIndexTab(),
					false, false);
		}
	}

	/**
	 * Receives player callbacks for this page and keeps the text colours, the cast receiver and
	 * the isPlaying flag in step with playback.
	 */
	class handleOnMohafezAudioListener implements
			MohafezMediaPlayer.OnMohafezAudioListener {

		@Override
		public void onFinishMohafezRecordsListner(String identifier) {

			// Stops the reader, and tells the receiver the hadith has finished if casting is on.
			stopPlayingReader();
			if(PreferenceManager.restoreCastingState(context)) {
				onActivityInteraction.sendMessageToReceiver(GoogleCastHelper
				.createJSONFinishPlayHadithMessage(articleId));
			}
			isPlaying = false;

		}

		@Override
		public void onStartPlayRecord(String identifier, String pageIdentifier,boolean isTrackDownloaded) {
			// Colours the selected part blue unless the player is paused. If both parts are
			// selected, only the sanad turns blue here.
			if (!onActivityInteraction.isMohafezMediaPlayerPaused()) {
				
			int color = Color.BLUE;
			if (selectedSanad) {

					hadithSanadTv.setTextColor(color);
			} else if (selectedMatn) {

					hadithTv.setTextColor(color);
			}
			}

			// The audio goes to the cast device only when casting is on, the player is not playing
			// back and the track file is downloaded. Its path is "/play_hadith/" + the save path.
			if (!onActivityInteraction.isPlayingBack()&&PreferenceManager.restoreCastingState(context) && isTrackDownloaded) {
				RemoteMediaPlayer remoteMediaPlayer = ((Activity) getActivity())
						.getRemoteMediaPlayer();
				GoogleApiClient apiClient = ((Activity) getActivity())
						.getApiClient();

				String audioPath = Helper.getHadithBasePath(context, mainBookId,
						hierachiesArticle, Helper.isSDCardAvailable(context));

				audioPath = Helper.getHadithSavePath(audioPath, articleId);
				audioPath = "/play_hadith/" + audioPath;
				sendPlayHadithMessage(remoteMediaPlayer, apiClient,
						hadithDetail, articleId, audioPath,
						hasMatn, selectedSanad,
						selectedMatn, hadithTv,
						hadithSanadTv);
			}
			isPlaying = true;

		}

		private void sendPlayHadithMessage(
				RemoteMediaPlayer remoteMediaPlayer, GoogleApiClient apiClient,
				Hadith hadithDetail, int articleId, String audioPath,
				boolean hasMatn, boolean selectedSanad, boolean selectedMatn,
				TextView hadithTv, TextView hadithSanadTv) {
			int color = Color.BLUE;
			int black = Color.BLACK;
			// The cue is in seconds. For example, 12.5 gives 12500 ms. The whole hadith plays from
			// 0 when there is no cue, no matn or both parts selected.
			float cue = hadithDetail.getCue();
			float cueInMillis = cue * 1000;
			if (cue == 0 || !hasMatn || (selectedSanad && selectedMatn)) { // play
																			// the
																			// whole
																			// hadith
				hadithTv.setTextColor(color);
				hadithSanadTv.setTextColor(color);

				GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer, apiClient,
						String.valueOf(articleId + "_" + 0), audioPath,
						(Activity) getActivity(), 0);
			} else if (selectedSanad&&cue!=0) {
				// A sanad-only selection starts at 0 and carries the cue in the media id. Because
				// the cue is a float, article 15 gives the id "15_12500.0".
				hadithTv.setTextColor(black);
				
				GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer, apiClient,
						String.valueOf(articleId + "_" + cueInMillis), audioPath,
						(Activity) getActivity(), 0);
			} else if (selectedMatn&&cue!=0) {
				// A matn-only selection uses the id "15_0" and starts playing at the cue, 12500
				// ms.
				hadithSanadTv.setTextColor(black);
				
				GoogleCastHelper.loadPlayingAudio(remoteMediaPlayer, apiClient,
						String.valueOf(articleId + "_" + 0), audioPath,
						(Activity) getActivity(), (long) cueInMillis);

			}
		}

		@Override
		public void onFinishPlyingRecord(String identifier, String pageIdentifier) {

			// Restores black or the saved colour once a record ends.
			setTextColor();

		}

		@Override
		public void onError(String identifier, String pageIdentifier) {

			// Treats the local file as bad. It deletes the file, clears the downloaded flag in the
			// database and in memory, and downloads it again under "id_id". The path uses the card
			// snapshot.
			String path = Helper.getHadithBasePath(getActivity(), mainBookId,
					hierachiesArticle, sdcardAvailable);
			String pageIdentifier2 = articleId+"_"+articleId;
			String savePath = Helper.getHadithSavePath(
					path, articleId);
			File f = new File(savePath);
			f.delete();
			DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
			db.setDownloadHadith(articleId, mainBookId, false);
			hadith.setDownloaded(false);
			hadith.setDownloading(true);

			downloadHadith(savePath, pageIdentifier2);

		}

		@Override
		public void onMediaPlayerStart(String identifier, String pageIdentifier) {

			int color = Color.BLUE;
			int black = Color.BLACK;
			// Local playback. Without a cue or a matn, both parts turn blue. A sanad selection
			// sets a timer for the cue delay. A matn-only selection seeks past the sanad.
			float cue = hadithDetail.getCue();
			float cueInMillis = cue * 1000;
			if (cue == 0 || !hasMatn) { // play the whole hadith
				hadithTv.setTextColor(color);
				hadithSanadTv.setTextColor(color);
			} else if (selectedSanad&&cue!=0) {
				Handler stopHandler = new Handler();
				hadithTv.setTextColor(black);
				stopHandler.postDelayed(new onPlayerFinishSanad(),
						(long) cueInMillis);

			} else if (selectedMatn&&cue!=0) {
				hadithSanadTv.setTextColor(black);
				onActivityInteraction.seekPlayerTo((int) cueInMillis);
			}
		}

		@Override
		public void onMediaPlayerStopped(String identifier, String pageIdentifier) {

		}
	}

	/**
	 * Runs at the end of the sanad during local playback. It ends the audio when the matn is not
	 * selected, or shifts the blue highlight to the matn when it is. It does nothing while
	 * casting.
	 */
	class onPlayerFinishSanad implements Runnable {

		@Override
		public void run() {
			if(!PreferenceManager.restoreCastingState(context)) {
				if(isPlayingReader()&&!selectedMatn) {
					onActivityInteraction.endAudio();
				} else if (isPlayingReader()&&selectedMatn) {
					
					hadithSanadTv.setTextColor(Color.BLACK);
					hadithTv.setTextColor(Color.BLUE);
				}
			}
			
		}

	}

	@Override
	protected void clearSelection() {

	}

	/*
	 * Creates an image from the hadith text and returns it along with the
	 * text (without diacritics if they are disabled) and a share caption.
	 */
	public ShareInformation createSelectedPageBitmap() {
		boolean large = Helper.checkLargeDevice();
		HadithBitmapCreator creator = new HadithBitmapCreator(context,large);

		Uri imageUri = creator.createbitmap(hadithSanad+hadithMatn, mainBookTitle);
		String text = hadithSanad + hadithMatn;
		if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity())) {
			// \p{Mn} matches non-spacing marks, so the Arabic diacritics are removed from the
			// shared text. The image is still made from the text with its marks.
			Pattern p = Pattern.compile("\\p{Mn}");
			Matcher m = p.matcher(text);
			m.reset();
			text = m.replaceAll("");
		}
		// The caption is the shared text, a space, then the share tag string.
		String caption = text
				+ " "
				+ getResources().getString(
						R.string.share_tag);

		return new ShareInformation(imageUri, text, caption);
	}

	@Override
	protected void editNoteForSelection() {

		// Loads this hadith's note, or builds a new one with id -1 titled by the first hierarchy's
		// chapter. This needs the article and at least one hierarchy to be loaded.
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		note = db.getNoteofLine(
				hadith.getId(), "Hadith", -1,
				hadith.getArticle_id(), hadith.getBook_id());
		if(note==null) {
			note = new Note(-1, "Hadith", hadith.getBook_id(), -1, -1,
					hadith.getArticle_id(), hadith.getId(), -1, "", hierachiesArticle.get(0).getmBookHierarchy().getTitle() );
		}
		viewEditLayoutForNote(note);
		
	}

	@Override
	protected void startDrawingActivity(Intent intent) {
		
	}
	
	private void viewEditLayoutForNote(Note note) {
		// Focuses the note field and opens the keyboard: forced toggle below API 11, an implicit
		// show from 11 on.
		EditText noteText = (EditText) v
				.findViewById(R.id.note_text);
		noteText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (Build.VERSION.SDK_INT < 11) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		} else {
			imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
		}
		noteText.setText(note.getText());
		editNote.setVisibility(View.VISIBLE);
		isEditNoteVisible = true;
	}

	@Override
	public void addNoteIconToUI() {
		
			// Shows the icon for the fragment's current note field, not a passed-in one.
			noteIconbttn.setNote(note);
			noteIconbttn.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleEditNoteFromViewLayout() {
		viewNote.setVisibility(View.GONE);
		isViewNoteVisible = false;
		viewEditLayoutForNote(note);
		
	}

	@Override
	public void removeNoteIconFromUI(Note note) {
		
		noteIconbttn.setNote(null);
		noteIconbttn.setVisibility(View.INVISIBLE);
		
	}
	
	private void viewNoteforSelection(Note note) {
		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// Re-reads the note so the latest saved text is shown. It is then stored in the field, so
		// the edit action opens this same note.
		note = db.getNoteofLine(note.getLineId(), note.getType(),note.getRewayaId(), note.getPageId(), note.getBook_id());
		
		this.note = note;
		
		String text = note.getText();
		String title;
		

		editNote.setVisibility(View.GONE);
		
		// The title joins the chapter title and the article number. The number is converted to
		// Hindi numerals when the locale is Arabic.
		if(Helper.isNotArabic(context)) {
			title = String.format(getResources().getString(
				R.string.article_note_title),hierachiesArticle.get(0).getmBookHierarchy().getTitle(),
				note.getArticle_id());
		} else {
			title = String.format(getResources().getString(
					R.string.article_note_title),hierachiesArticle.get(0).getmBookHierarchy().getTitle(),
					Helper.convertNumToHindiNumber(getResources(), note.getArticle_id()));
		}
		
		noteTitle.setText(title);

		noteTextView.setText(text);
		viewNote.setVisibility(View.VISIBLE);
		isViewNoteVisible=true;
	}

	@Override
	protected int[] getVerseIdentifierAtPos(float dropX, float dropY) {
		return null;
	}

	public String getChapterTitle(float yPos) {
		// yPos is ignored. Only chapter pages have a title here; hadith pages return null.
		if(!isHadith) {
			return hierarchyText;
		} else
			return null;
	}

	public int getItemId() {
		// Article id for a hadith and hierarchy id for a chapter page. This matches the bookmark
		// lookup in onActivityCreated.
		return (isHadith)?getPageId():getHierarchyId();
		
	}

	@Override
	protected void highlightUnhightlightOnDrag(int oldArticleId, int oldVerseId,
			int newArticleId, int newVerseId, float posX,int color) {
		
		
	}

	@Override
	protected void unHighlightOnDragEnd(int articleId, int verseId) {
		
		
	}

	@Override
	protected void unhighlightOnDrag(int oldArticleId, int oldVerseId, float posX) {
		
		
	}

	@Override
	protected void highlightOnDrag(int newArticleId, int newVerseId, float posX,int color) {
		
		
	}
	@Override
	protected void highlightPageWithBorder(int color) {
		
		if(v!=null) {
			View container = v.findViewById(R.id.hadith_background);
			// The stroke colour is set before the border drawable is applied to the page
			// background.
			setPageBorderStroke(pageBorderStrokeWidth, color);
			
			if(container!=null)
				container.setBackgroundResource(R.drawable.bookmark_page_border);
		}
	}
	
	@TargetApi(16)
	@Override
	protected void unhighlightPageBorder() {
		
		if(isAdded()) {
			FragmentActivity activity = getActivity();
			Drawable bkgrndImage = null;
			// If the activity is gone, the drawable stays null and the background is cleared. API
			// 16 and up use setBackground; older levels use setBackgroundDrawable.
			if(activity!=null)
				bkgrndImage = activity.getResources().getDrawable(
					R.drawable.index_background);
			
			if(v!=null) {
				View container = v.findViewById(R.id.hadith_background);
				
				if(container!=null)
					if (Build.VERSION.SDK_INT >= 16)
						container.setBackground(bkgrndImage);
					else 
						container.setBackgroundDrawable(bkgrndImage);
					
			}
		}
	}
	
	@Override
	protected void unhighlightBookmarksInPage() {
		unhighlightPageBorder();
	}

	public void highlightBookmarksDuringNavigation(int highlightingColor) {
		highlightPageWithBorder(highlightingColor);
		// Removing the pending callback before posting restarts the 1000 ms timer, so repeated
		// calls do not stack removals.
		timeHandler.removeCallbacks(bookmarkTimerRunnable);
		timeHandler.postDelayed(bookmarkTimerRunnable,1000);
	}
	
	private void fillHeaderFooterInfo() {
		// Fill in the header with book name and chapter name if available
		TextView mainBookTextView = (TextView) v
				.findViewById(R.id.header_book_name_tv);
		mainBookTextView.setText(mainBookTitle);
		
       // The chapter name is filled only after the hierarchies have loaded, and always from the
       // first one.
       if(hierachiesArticle!=null) {
    	   TextView chapterTitleTextView = (TextView) v.findViewById(
					R.id.header_chapter_name_tv);
		   chapterTitle = hierachiesArticle.get(0).getmBookHierarchy().getTitle();
		   chapterTitleTextView.setText(chapterTitle);
       }
       
	}
	
	protected void notifyLoaded() {
		
		// Sends only while casting and once the page text exists: the split text for a hadith, the
		// heading for a chapter page.
		if(PreferenceManager.restoreCastingState(context)&&(((isHadith && hadithSanad!=null) || (!isHadith && hierarchyText!=null)))) {
			// send the loaded page to the cast receiver
			Message msg = new Message();
			msg.what = 8;
			msg.arg1 = 0;
			HadithMessage data = new HadithMessage();
			data.id = articleId;
			data.book = mainBookTitle;
			data.pageId = pageId;
			// The scroll ratio is set only when the container has a height, so there is no
			// division by zero.
			if(scrollContainer.getHeight()!=0)
				data.yScroll = (((float) scrollContainer.getScrollY()) / scrollContainer.getHeight());
			// A hadith sends the sanad and matn joined by two HTML line breaks, plus its audio
			// path and chapter title. A chapter page sends its heading as both the text and the
			// hierarchy.
			if (isHadith && hierachiesArticle != null) {
				
			String audioPath = Helper.getHadithBasePath(context, mainBookId,
					hierachiesArticle, Helper.isSDCardAvailable(context));

			audioPath = Helper.getHadithSavePath(audioPath, articleId);
			audioPath = "/play_hadith/" + audioPath;
			data.text = hadithSanad+"<br><br>"+hadithMatn;
			data.path = audioPath;
			data.hierarchy = hierachiesArticle.get(0).getmBookHierarchy().getTitle();
		} else {
			data.hierarchy = hierarchyText;
			data.text = hierarchyText;
		}
		// While playing, the current position is included. A sanad-only selection with a nonzero
		// cue also sends the cue in milliseconds.
		if (isPlaying) {
			data.play = true;
			data.startMilliSecond = onActivityInteraction.getMediaPlayerCurrentPosition();
			float cue = hadithDetail.getCue();
			float cueInMillis = cue * 1000;
		if (selectedSanad&&!selectedMatn&&cue!=0) {
			data.playSanad = true;
			data.sanadCue = (long) cueInMillis;
		}
		}
		msg.obj = data;
	 	chromeCastHandler.sendMessage(msg);
		}
	}
	
	@Override
	protected void clearSearchSelection() {
		
		// The search flags are cleared first, so highlightSelected can then repaint the selection
		// over the transparent background.
		isResult = false;
		isMatch = false;
		changeHadithColor(R.color.transparent_color);
		highlightSelected();
	} 
	
	private void highlightSearch() {
		if (getActivity() != null) {
			HadithContentActivity activity = (HadithContentActivity) getActivity();
			if(isHadith) {
				isResult = activity.isSearchResult(articleId);
				isMatch = activity.isSearchMatch(articleId);
				int colorId;
				// A search result takes precedence over a match. Pages that are neither get a
				// transparent background.
				if (isResult) {
					colorId = R.color.search_result;
				} else if (isMatch) {
					colorId = R.color.search_match;
				} else {
					colorId = R.color.transparent_color;
				}
				changeHadithColor(colorId);
			}
		}
	}
	
	private void changeHadithColor(int colorId) {
		hadithTv.setBackgroundColor(getActivity().getResources()
				.getColor(colorId));

		hadithTv.invalidate();

		hadithSanadTv.setBackgroundColor(getActivity().getResources()
				.getColor(colorId));

		hadithSanadTv.invalidate();
	}
	

	/**
	 * Loads the page off the main thread. noteObj carries the note from the worker thread to
	 * onPostExecute.
	 */
	class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
		private Note noteObj;

		protected void onPreExecute() {
			if (isHadith && progress != null)
				progress.setVisibility(View.VISIBLE);
			// The note button stays disabled until onPostExecute, so no note can be edited before
			// the article loads.
			noteButton.setEnabled(false);
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
			hadith = getHadith();

			hierachiesArticle = db.getArticleHierarchies(articleId, mainBookId);

			// Each hierarchy entry gets the loaded article attached.
			for (int i = 0; i < hierachiesArticle.size(); i++) {

				hierachiesArticle.get(i).setmArticle(hadith);
			}
			
			if(isHadith)
				noteObj = db.getNoteofLine(
						hadith.getId(), "Hadith", -1,
						hadith.getArticle_id(), hadith.getBook_id());

			hadithDetail = getHadithContent();

			// Returns the raw content. onPostExecute splits it the same way onCreateView does.
			return hadithDetail.getContent();
		}

		@Override
		protected void onPostExecute(String hadith) {
			
			// With null content the views are left as they are. The search highlight, the header,
			// the note button and the cast message are still refreshed.
			if (hadith != null) {
				if (hadithDetail.getSanadIndex() == -1) {
					hadithSanad = hadith;
					hadithMatn = "";
					hasMatn = false;
				} else {
					hadithSanad = hadith.substring(0,
							hadithDetail.getSanadIndex());
					hadithMatn = hadith.substring(hadithDetail.getSanadIndex());
					hasMatn = true;
				}

				// The text views may not exist yet if the view has not been created.
				if (hadithTv != null) {

					hadithTv.setText(hadithMatn);
					hadithSanadTv.setText(hadithSanad);
					setTextColor();

					if (!hasMatn) {
						hadithTv.setVisibility(View.GONE);
					
					}
				}

				if (isHadith && progress != null) {
					progress.setVisibility(View.GONE);
				}
				
				if(noteObj!=null) {
					noteIconbttn.setNote(noteObj);
					noteIconbttn.setVisibility(View.VISIBLE);
				}
		 }
			
			highlightSearch();
			fillHeaderFooterInfo();
			noteButton.setEnabled(true);
			notifyLoaded();

			super.onPostExecute(hadith);
		}

	}

	

}
