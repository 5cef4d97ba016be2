/*
 * Shows one page of a verse text (mutoon) as a list, laid out so that its widest line fills the
 * available width. Values packed into the argument bundle by getInstance are read back in
 * onCreate. onStart then runs LoadDataAsyncTask, which reads the verses and hierarchies in the
 * background and picks a text size. Back on the UI thread, it attaches the page's notes, restores
 * any selection and applies bookmark highlights or a pending scroll target. Taps on rows grow or
 * shrink a contiguous selection between startSelectedPosition and endSelectedPosition. Note icons
 * open a note viewer, and the selection's first line can be given an editable note.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanvivex.android.mohafez.lite.adapters.MutoonVerseAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MutoonBitmapCreator;
import net.lanvivex.android.mohafez.lite.helpers.MutoonMessage;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;

/**
 * Most per-article getters answer only for this fragment's own articleId and return null for any
 * other id, so the shared base class can ask every page and act on the one that matches.
 */
public class MutoonPageFragment extends MutoonBasePageFragment
		implements View.OnClickListener {

	/**
	 * Starts empty in onActivityCreated and is replaced by the bookmark query or by
	 * highlightBookmarksDuringNavigation; unhighlightBookmarksInPage walks whatever list was
	 * stored last.
	 */
	private ArrayList<Bookmark> bookmarksInPage;

	private static final String MUTOON_TITLE_EXTRA = "mutoon_title_extra";
	private static final String PAGE_ID_EXTRA = "page_id_extra";

	private ListView versesListView;
	private List<MutoonVerse> verses;
	private int articleId;
	private String mutoonTitle;
	private View containerView;
	private MutoonVerseAdapter adapter;
	private int pageId;
	private LoadDataAsyncTask loadData;
	/**
	 * Maps verse id to verse and is rebuilt from scratch on every load, in the background thread.
	 */
	private SparseArray<MutoonVerse> versesHash;
	private List<HierarchyArticle> hierarchies;
	/**
	 * Verse id to scroll to once verses are available; -1 means no pending target.
	 */
	private int scrollVerse;
	private Logger logger;
	/**
	 * Root view inflated in onCreateView; onClick's parameter shadows it there, so that method
	 * reads it as this.v.
	 */
	private View v;

	private final String TAG="MutoonPageFragment";
	
	public MutoonPageFragment() {
		super();
	}

	/**
	 * Values go into the arguments bundle rather than fields so they survive the fragment being
	 * recreated; onCreate reads them back under the same keys.
	 */
	public static MutoonPageFragment getInstance(int main_book_id,
			int main_article_id, String main_book_name, String mutoon_title,
			String main_book_title_extra, String main_book_title_ar_extra,
			int page_id) {
		MutoonPageFragment f = new MutoonPageFragment();

		// Supply index input as an argument.

		Bundle args = new Bundle();
		args.putInt("main_book_id_extra", main_book_id);
		args.putInt("article_id_extra", main_article_id);
		args.putString("main_book_name_extra", main_book_name);
		args.putString(MUTOON_TITLE_EXTRA, mutoon_title);
		args.putString("main_book_title_extra", main_book_title_extra);
		args.putString("main_book_title_ar_extra", main_book_title_ar_extra);
		args.putInt(PAGE_ID_EXTRA, page_id);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Without arguments, fixed defaults are used, and articleId becomes -1.
		if (b != null) {
			mainBookId = b.getInt("main_book_id_extra", 1);
			articleId = b.getInt("article_id_extra", 1);
			mainBookName = b.getString("main_book_name_extra");
			mainBookTitleLocalized = b.getString("main_book_title_extra");
			mainBookTitleAr = b.getString("main_book_title_ar_extra");
			mutoonTitle = b.getString(MUTOON_TITLE_EXTRA);
			pageId = b.getInt(PAGE_ID_EXTRA);

		} else {
			mainBookId = 8;
			mainBookName = "tuhfat_alatfal_newmethod";
			mainBookTitleLocalized = "";
			mainBookTitleAr = "";
			articleId = -1;
			pageId = 1;
		}

		// Starts with no pending scroll target; scrollToVerse and clearSearchMatches change it
		// later.
		scrollVerse = -1;
		setPageId(pageId);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bookmarksInPage = new ArrayList<Bookmark>();

		// Relies on onCreateView having already returned the layout. The adapter starts with no
		// verses until the load task fills it.
		ListView list = (ListView) getView().findViewById(R.id.verses_list);

		adapter = new MutoonVerseAdapter(getActivity(), null, this);
		list.setAdapter(adapter);

		logger = Logger.getInstance();

	}

	@Override
	public void onStart() {
		// Loads only while no verses are held. A task cancelled in onStop before it posted its
		// result leaves verses null, so the next start loads again.
		if (verses == null) {
			loadDatabase();
		}
		super.onStart();
	}

	private void loadDatabase() {
		// Starts a new task only if none exists or the last one finished, so a pending or running
		// load is never duplicated.
		if (loadData == null
				|| loadData.getStatus() == AsyncTask.Status.FINISHED) {
			loadData = new LoadDataAsyncTask();
			loadData.execute();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.mutoon_page_fragment, container,
				false);

		String hierarchyString = mainBookTitleLocalized;
		onViewCreatedInint(v, hierarchyString, "Book Chapter Name");
		versesListView = (ListView) v.findViewById(R.id.verses_list);
		versesListView.setOnItemClickListener(new OnItemClickListner());
		
		// Sends the current scroll position of the page to the cast handler
        versesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Message msg = new Message();
                // Message code 9 carries the scroll position; arg1 and arg2 identify the article
                // and page.
                msg.what = 9;
				msg.arg1 = articleId;
				msg.arg2 = pageId;
                // Scroll position as a fraction of the list, e.g. first visible row 10 of 40 rows
                // gives 0.25.
                msg.obj=((float) versesListView.getFirstVisiblePosition()/ (float) versesListView.getCount());
				chromeCastHandler.sendMessage(msg);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
            }
        });

		
		OnClickListner onCLick = new OnClickListner();
		View c = v.findViewById(R.id.container);
		c.setOnClickListener(onCLick);

		fillHeaderFooterInfo();
		TextView tv = (TextView) v.findViewById(R.id.mutoon_header);
		tv.setText(mutoonTitle);

		// Tablets get a larger header text size.
		if (Helper.isTablet(getActivity())) {
			tv.setTextSize(33);
		}
		containerView = v.findViewById(R.id.container);

		return v;
	}

	public int getArticleId() {
		return articleId;
	}

	@Override
	public void onStop() {
		// Cancels any running load and drops the reference, so loadDatabase will create a fresh
		// task on the next start.
		if (loadData != null) {
			loadData.cancel(true);
			loadData = null;
		}
		super.onStop();

	}

	private void fillHeaderFooterInfo() {
		TextView mainBookTextView = (TextView) v.findViewById(R.id.header_book_name_tv);
		mainBookTextView.setText(mainBookTitleLocalized);
	}

	class LoadDataAsyncTask extends AsyncTask<Void, Void, List<MutoonVerse>> {
		private List<Note> notes;

		/**
		 * These fields are initialised when the task is constructed on the UI thread. activity is
		 * captured then, so the background work reads it instead of calling getActivity.
		 */
		private static final float DEFAULT_SIZE_SP = 10.0f;
		private float defaultSize = Helper.getPixelsFromSP(DEFAULT_SIZE_SP,
				getActivity());
		private TextPaint testPaint;
		private float requiredSize = defaultSize;
		private boolean twoLines = false;
		private float maxWidth = 0;
		private String maxString = "";
		private int screenWidth = 0;
		private float requiredWidth;
		private FragmentActivity activity = getActivity();

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			// Portrait phones lay each verse out on two lines; this flag changes both the measured
			// text and the required width.
			twoLines = Helper.isInPortrait(getActivity())
					&& !Helper.isTablet(getActivity());
			// Empties the list while loading so rows from an earlier load are not shown at the new
			// size.
			adapter.setMutoonVerses(null);
			adapter.notifyDataSetChanged();
			testPaint = new TextPaint();
			testPaint.setTextSize(defaultSize);
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			if (Helper.isBefore13(getActivity())) {
				screenWidth = display.getWidth(); // deprecated
			} else {
				Point size = new Point();
				display.getSize(size);
				screenWidth = size.x;
			}
			// Usable width is the screen width minus the list's side padding and the note column,
			// e.g. 720 - 16 - 16 - 48 = 640 px.
			screenWidth = screenWidth - versesListView.getPaddingLeft()
					- versesListView.getPaddingRight() - adapter.getNoteWidth();
			
			super.onPreExecute();
		}

		@Override
		protected List<MutoonVerse> doInBackground(Void... params) {

			// Stored in the fragment field so the per-article getters can return it after the
			// load.
			hierarchies = getMutoonHierarchiesFromDB(articleId);

			List<MutoonVerse> verses = getMutoonVersesFromDB(articleId);

			int i;
			versesHash = new SparseArray<MutoonVerse>();

			if (verses != null) {
				for (i = 0; i < verses.size(); i++) {
					MutoonVerse verse = verses.get(i);

					// Each verse's text, or its longest part when split, is measured at the
					// default size; the widest one becomes maxString and drives the final size.
					String currentString = getVerseTextOrMaxPartText(testPaint,
							twoLines, verse);

					float currentWidth = testPaint.measureText(currentString);

					if (currentWidth > maxWidth) {
						maxWidth=currentWidth;
						maxString = currentString;
					}

					versesHash.put(verse.getVerse_id(), verse);

				}

				testPaint.setTextSize(Helper.getPixelsFromSP(12,
						activity));
				// Reads the layout_width of the separator style to size the dots column, falling
				// back to 36dp when the style gives none.
				int[] attribute = new int[] { android.R.attr.layout_width };
				TypedArray t = activity
						.getApplicationContext()
						.getTheme()
						.obtainStyledAttributes(R.style.mutoon_separator_tv_style, attribute);
				float dotsSize = t.getDimensionPixelSize(0,
						(int) Helper.getPixelFromDip(36, activity));
				float numberSize = Helper.getPixelFromDip(30, activity);

				// Width the widest string must fit into, derived from the usable width and the
				// dots and number columns.
				requiredWidth = getRequiredWidth(screenWidth, twoLines, dotsSize,
						numberSize);

				// First estimate of the text size, which the two loops below refine in 1 px steps.
				requiredSize = Helper
						.suitableMutoonTextSize(requiredWidth,   maxWidth, defaultSize);

				testPaint.setTextSize(requiredSize);
				float newWidth = testPaint.measureText(maxString);

				// Grows the size until the widest string is at least as wide as the target. The
				// next loop then shrinks it back until it fits. E.g. target 640 with widths 609,
				// 638 and 667 at sizes 21, 22 and 23: the first loop reaches 23 and the second
				// drops to 22, ending at 638 px.
				while (newWidth < requiredWidth) {
					requiredSize += 1;
					testPaint.setTextSize(requiredSize);
					newWidth = testPaint.measureText(maxString);
				}

				while (newWidth > requiredWidth) {
					requiredSize -= 1;
					testPaint.setTextSize(requiredSize);
					newWidth = testPaint.measureText(maxString);
				}

				for (i = 0; i < verses.size(); i++) {
					// Each verse adapts its text to the final width using the paint already set to
					// the chosen size.
					verses.get(i).adjustedText(newWidth, testPaint);
				}

			}
			return verses;
		}

		@Override
		protected void onPostExecute(List<MutoonVerse> result) {
			
			if (result != null) {

				verses = result;
				adapter.setTextSize(requiredSize);
				adapter.setTwoLines(twoLines);

				DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
				// Notes for this page; each note's line id is used directly as an index into the
				// verse list.
				notes = db.listNotesForPage(pageId, "Mutoon", -1, mainBookId);

				for (Note note : notes) {
					MutoonVerse v = verses.get(note.getLineId());
					v.setNote(note);
				}

				adapter.setMutoonVerses(verses);
				adapter.notifyDataSetChanged();

				// Restores the recorded selection only when the saved state belongs to this
				// article, and replays the animation and right/wrong layout it had.
				if ((nonRetainState != null)
						&& (nonRetainState.articleId == articleId)) {

					setSomethingRecorded(nonRetainState.someThingRecorded);

					startSelectedPosition = nonRetainState.startSelectedPosition;
					endSelectedPosition = nonRetainState.endSelectedPosition;

					if ((startSelectedPosition != -1)
							&& (endSelectedPosition != -1)) {
						startAnimation();

						if (nonRetainState.rightWrongVisible) {
							enableRightWrong();
							showRightWrongLayout();
							handleCanChangeSelect();
						}

						setSelected(startSelectedPosition,
								endSelectedPosition, true);
						
						handleCanChangeSelect();
					}
				}

				if (versesListView != null) {
					// Jumps to the position held in bookmarkedVersePosInList.
					versesListView.setSelection(bookmarkedVersePosInList);
				}

			}

			/*
			 * Highlights the bookmarks of this page
			 */
			if (shouldShowBookmarks) {

				// The query is given pageId + 1 as its page argument.
				DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
				bookmarksInPage = new ArrayList<Bookmark>();
				bookmarksInPage = (ArrayList<Bookmark>) db.getBookmarksInPage(
						"Mutoon", mainBookId, -1, pageId + 1, -1, false);
				if (bookmarksInPage.size() > 0) {
					highlightBookmarksDuringNavigation(bookmarksInPage);
				}
				// Cleared so bookmarks are highlighted only on the load that requested it.
				shouldShowBookmarks = false;
			}

			/*
			 * Scrolls to Searched verse position
			 */
			if (verses != null && scrollVerse >= verses.get(0).getVerse_id()
					&& scrollVerse <= verses.get(verses.size() - 1).getVerse_id()) {
				// The row is the offset from the first verse id, e.g. first id 101 and target 105
				// give row 4.
				versesListView.setSelection(scrollVerse
						- verses.get(0).getVerse_id());
			}

			notifyLoaded(); // updates chromecast

			super.onPostExecute(result);
		}

	}

	@Override
	protected void showNoteOrDrawingDialog() {

	}

	@Override
	public void onFinishRemove(String identifier) {

	}

	@Override
	protected List<HierarchyArticle> getHierarchies(int article_id) {
		// Returns the hierarchies loaded for this article, or null for any other article.
		if (article_id == articleId)
			return hierarchies;
		else
			return null;
	}

	@Override
	protected MutoonVerseAdapter getAdapter(int article_id) {
		if (article_id == articleId)
			return adapter;
		else
			return null;
	}

	@Override
	protected SparseArray<MutoonVerse> getVersesHash(int article_id) {
		if (article_id == articleId)
			return versesHash;
		else
			return null;
	}

	@Override
	protected List<HierarchyArticle> getVersesHierarchies(int article_id) {
		if (article_id == articleId)
			return hierarchies;
		else
			return null;
	}

	@Override
	protected String getPageIdentifier(int article_id) {
		// E.g. page 3 and article 12 give "3_12".
		return pageId + "_" + article_id;
	}

	@Override
	protected boolean isCurrentPage(int article_id) {
		return articleId == article_id;
	}

	@Override
	protected List<MutoonVerse> getMutoonVerses(int article_id) {
		return (articleId == article_id) ? verses : null;
	}

	@Override
	protected void clearVersesDownload() {
		// Clear All Verses Download
		for (int i = 0; i < verses.size(); i++) {
			verses.get(i).setDownloaded(false);
		}
	}

	@Override
	protected void startDrawingActivity(Intent i) {

	}

	@Override
	protected void deleteAllDrawings() {

	}

	@Override
	protected int getSelectedArticleId() {
		return articleId;
	}

	@Override
	protected int getSelectedPageId() {
		return pageId;
	}

	@Override
	public ShareInformation createSelectedPageBitmap() {

		ShareInformation info = null;
		ArrayList<MutoonVerse> selectedVerses = getSelectedVerses();

		// Sharing is limited to 20 verses; beyond that a toast is shown and null is returned.
		if (selectedVerses.size() <= 20) {
			boolean largeDevice = Helper.checkLargeDevice();

			MutoonBitmapCreator bitmapCreator = new MutoonBitmapCreator(mContext, largeDevice);

			Uri uri = bitmapCreator.createBitmap(mainBookTitleLocalized,
					mutoonTitle, selectedVerses);

			String verseText = createPlainTextForSelectedVerses(selectedVerses);
			
			if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity())) {

				// When the diacritics preference is off, every Unicode nonspacing mark (category
				// Mn) is stripped from the shared text.
				Pattern p = Pattern.compile("\\p{Mn}");
				Matcher m = p.matcher(verseText);
				m.reset();
				verseText = m.replaceAll("");

			}
			

			String shareTag = getResources().getString(R.string.share_tag);
			// The caption is the verse text with the app's share tag appended.
			String caption = verseText + shareTag;

			info = new ShareInformation(uri, verseText, caption);
		} else
			Toast.makeText(mContext,
					getString(R.string.mutoon_max_share_limit), Toast.LENGTH_LONG).show();
		return info;
	}

	@Override
	protected void editNoteForSelection() {
		// The note belongs to the lower end of the selection, whichever direction it was made in.
		final int lineForSelection = (endSelectedPosition < startSelectedPosition) ? endSelectedPosition
				: startSelectedPosition;

		MutoonVerse verse = verses.get(lineForSelection);

		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();

		// Reuses the stored note for that line if there is one; otherwise a new note with id -1
		// and empty text is built from the verse.
		note = db.getNoteofLine(lineForSelection, "Mutoon", -1, pageId,
				mainBookId);
		if (note == null) {

			note = new Note(-1, "Mutoon", mainBookId, verse.getVerse_id(),
					verse.getMutoon_article_id(), pageId, lineForSelection, -1,
					"", mutoonTitle);
		}

		viewEditLayoutForNote(note);

	}
	
	private void viewEditLayoutForNote(Note note) {

		final EditText noteText = (EditText) v
				.findViewById(R.id.note_text);
		// Focuses the field and shows the keyboard; below API 11, toggleSoftInput is used instead
		// of showSoftInput.
		noteText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (Build.VERSION.SDK_INT < 11) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else {
			imm.showSoftInput(noteText,
					InputMethodManager.SHOW_IMPLICIT);
		}

		noteText.setText(note.getText());

		// Places the edit layout just below the header by setting its top margin to the header
		// height.
		int height = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.header_height);

		FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) editNote
				.getLayoutParams();

		par.topMargin = height;

		editNote.setLayoutParams(par);

		editNote.setVisibility(View.VISIBLE);
		isEditNoteVisible = true;
	}

	@Override
	public void handleEditNoteFromViewLayout() {
		// Switches from the note viewer to the editor for the same note field that the viewer
		// loaded.
		viewNote.setVisibility(View.GONE);
		isViewNoteVisible = false;

		viewEditLayoutForNote(note);
	}

	@Override
	public void addNoteIconToUI() {
		// The adapter row at the note's line id gets the note, and the refresh draws its icon.
		MutoonVerse verse = ((MutoonVerse) adapter
				.getItem(note.getLineId()));
		verse.setNote(note);
		// to tell the adapter to display the new note.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void removeNoteIconFromUI(Note note) {
		((MutoonVerse) adapter
				.getItem(note.getLineId()))
				.setNote(null);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void showPickPenType() {

	}

	class OnItemClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			                                
			// With the media bar hidden, a tap during playback runs the animation; otherwise it
			// restarts a 2 s selection timer. With the bar shown, it restarts a 5 s timer.
			if (!isMediaBarVisible) {
				if (isPlayingUser() || (isPlayingReader())) {
					startAnimation();

				} else {
					timeHandler.removeCallbacks(selectionTimerRunnable);
					timeHandler.postDelayed(selectionTimerRunnable,
							2000L);
				}
			} else if (isMediaBarVisible) {
				timeHandler.removeCallbacks(timerRunnable);
				timeHandler.postDelayed(timerRunnable,
						5000L);
			}

			if (canChangeSelected()) {

				// Tapping the start row shrinks the selection to that row, or clears it if only
				// that row was selected. E.g. start 3, end 6: rows 4 to 6 are unselected and end
				// becomes 3. With start 3 and end 1, rows 2 to 1 are unselected.
				if (position == startSelectedPosition) {
					if (endSelectedPosition == startSelectedPosition) {

						setSelected(startSelectedPosition,
								endSelectedPosition, false);
						endSelectedPosition = startSelectedPosition = -1;

					} else if (endSelectedPosition > startSelectedPosition) {

						setSelected(startSelectedPosition + 1,
								endSelectedPosition, false);
						endSelectedPosition = startSelectedPosition;

					} else {

						setSelected(startSelectedPosition - 1,
								endSelectedPosition, false);
						endSelectedPosition = startSelectedPosition;

					}
				} else {
					if (startSelectedPosition == -1) {
						// start touching
						endSelectedPosition = startSelectedPosition = position;
						setSelected(startSelectedPosition,
								endSelectedPosition, true);

					} else {

						// A single selected row extends to the tapped row in either direction,
						// e.g. start 3 tapped at 1 gives a reversed range 3 to 1.
						if (startSelectedPosition == endSelectedPosition) {

							endSelectedPosition = position;
							setSelected(startSelectedPosition,
									endSelectedPosition, true);
						} else if (position == endSelectedPosition) {
							// Tapping the end row removes it, and end moves one row back toward
							// start, e.g. start 3, end 6 becomes 3 to 5.
							setSelected(endSelectedPosition,
									endSelectedPosition, false);
							// moving one step back
							if (endSelectedPosition > startSelectedPosition) {
								endSelectedPosition--;
							} else {
								endSelectedPosition++;
							}
						} else {
							// Any other row replaces the whole range: the old range is unselected
							// and start to the tapped row is selected.
							setSelected(startSelectedPosition,
									endSelectedPosition, false);

							endSelectedPosition = position;
							setSelected(startSelectedPosition,
									endSelectedPosition, true);
							
						}
					}
				}
			}

			((View) editNote).setVisibility(View.GONE);
			// Any row tap also closes the note editor, its keyboard and the note viewer.
			isEditNoteVisible = false;
			hideSoftKeyboard(noteText);

			viewNote.setVisibility(View.GONE);
			isViewNoteVisible = false;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the note icon button is handled here.
		switch (v.getId()) {
		case R.id.note_icon_bttn:

			note = ((NoteImageBttn) v).getNote();

			int[] location_old = new int[2];

			int row = note.getLineId() - versesListView.getFirstVisiblePosition();

			versesListView.getChildAt(row).getLocationOnScreen(location_old);
			// Moves the reference point up by half the row height before computing where the
			// viewer should sit.
			location_old[1] -= versesListView.getChildAt(row).getHeight() / 2;

			int height = calculateYOffsetForView(location_old[1], viewNote,
					versesListView.getChildAt(row).getHeight(),
					this.v.getHeight());
			FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) viewNote
					.getLayoutParams();

			par.topMargin = height;

			viewNote.setLayoutParams(par);

			viewViewLayoutForNote(note);

			break;
		}
	}

	private void viewViewLayoutForNote(Note n) {

		editNote.setVisibility(View.GONE);

		DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
		// Reloads the note from the database so the viewer shows the stored text, not the copy
		// held by the button.
		note = db.getNoteofLine(n.getLineId(), n.getType(), n.getRewayaId(),
				n.getPageId(), n.getBook_id());
		String noteString = note.getText();
		String title;

		// Non-Arabic locales show the verse number as is; otherwise it is converted to Hindi
		// digits.
		if (Helper.isNotArabic(context)) {
			title = String.format(getResources().getString(
					R.string.article_note_title), mutoonTitle,
					note.getVerseId());
		} else {
			title = String
					.format(getResources().getString(
							R.string.article_note_title), mutoonTitle,
							Helper.convertNumToHindiNumber(getResources(),
									note.getVerseId()));
		}

		noteTitle.setText(title);
		noteTextView.setText(noteString);

		viewNote.setVisibility(View.VISIBLE);
		isViewNoteVisible = true;
	}

	@Override
	protected void scrollToVerse(int verseIdToScrollTo) {
		// Stored even when it cannot be applied yet, so onPostExecute scrolls there once the
		// verses load.
		scrollVerse = verseIdToScrollTo;

		if (verses != null
				&& scrollVerse >= verses.get(0).getVerse_id()
				&& scrollVerse <= verses.get(verses.size() - 1).getVerse_id()) {
			versesListView.setSelection(scrollVerse
					- verses.get(0).getVerse_id());

		}

	}

	@Override
	protected int[] getVerseIdentifierAtPos(float x, float y) {

		int[] listViewLoc = new int[2];
		versesListView.getLocationOnScreen(listViewLoc);

		int verselocx = (int) x;
		// Only y is made relative to the list, by subtracting the list's top on screen; x is
		// passed on unchanged.
		int verselocy = (int) y - listViewLoc[1];

		int selectedItem = versesListView.pointToPosition(verselocx,
				verselocy);
		int[] selectedVerse = null;
		// Returns the article id, verse id and list position of the row under the point, or null
		// when no row is there.
		if (selectedItem != -1) {
			MutoonVerse verse = (MutoonVerse) adapter.getItem(selectedItem);
			selectedVerse = new int[] { verse.getMutoon_article_id(),
					verse.getVerse_id(), selectedItem };
		}

		return selectedVerse;
	}

	@Override
	public String getMutoonTitle(float x) {

		// The x coordinate is not used; the page has a single title.
		return mutoonTitle;
	}

	public ListView getVersesListView() {
		return versesListView;
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void highlightPageWithBorder(int backgroundColor) {
    	
    	if (v != null ) {
			View container = v.findViewById(R.id.container);

			// Sets the stroke colour first, then applies the border drawable to the container.
			setPageBorderStroke(pageBorderStrokeWidth, backgroundColor);
			
			if (container != null ){
				container.setBackgroundResource(R.drawable.bookmark_page_border);
			}
		}
		
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void unhighlightPageBorder() {
		// Only runs while attached. It restores the index_background drawable, using setBackground
		// on Jelly Bean and later.
		if (isAdded()) {

			Drawable d = null;
			FragmentActivity activity = getActivity();
			Resources resource;
			if (activity != null) {
				resource = activity.getResources();
				d = resource.getDrawable(R.drawable.index_background);
			}

			if (v != null) {
				View container = v.findViewById(R.id.container);

				if (container != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						container.setBackground(d);
					} else {
						container.setBackgroundDrawable(d);
					}
				}
			}
		}
		
	}

	@Override
	protected void unhighlightBookmarksInPage() {
		if (isAdded()) {
			boolean noPageSpecBookmarksInPage = false;
			// A bookmark with both an article id and a verse index other than -1 marks a single
			// row. Any other bookmark applies to the whole page, so the page border is removed as
			// well.
			for (Bookmark bookmark : bookmarksInPage) {
				int articleTagId = bookmark.getArticleId();
				int ayahVerseIdInList = bookmark.getMutoonVerseIdInList();
				if (articleTagId != -1 && ayahVerseIdInList != -1) {
					MutoonVerse verse = (MutoonVerse) adapter
							.getItem(ayahVerseIdInList);
					if (verse != null) {
						verse.setBookmarkHighlighted(false);
					}
				} else {
					noPageSpecBookmarksInPage = true;
				}
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (noPageSpecBookmarksInPage) {
				unhighlightPageBorder();
			}
		}

	}

	public void highlightBookmarksDuringNavigation(
			ArrayList<Bookmark> bookmarksInPage) {

		// Kept so a later unhighlightBookmarksInPage clears exactly these bookmarks.
		this.bookmarksInPage = bookmarksInPage;

		// Scrolls To Bookmarked Verse (To those have identifiers)
		int ayahVerseIdInList = 0;
		boolean noPageSpecBookmarksInPage = false;
		int pageHighlightingColor = 0;
		for (Bookmark bookmark : bookmarksInPage) {
			int articleTagId = bookmark.getArticleId();
			// After the loop this holds the last bookmark's verse index, so the list scrolls to
			// that value. The page colour likewise comes from the last page-level bookmark.
			ayahVerseIdInList = bookmark.getMutoonVerseIdInList();
			if (articleTagId != -1 && ayahVerseIdInList != -1) {
				MutoonVerse verse = (MutoonVerse) adapter
						.getItem(ayahVerseIdInList);
				if (verse != null) {
					verse.setBookmarkHighlighted(true);
					verse.setBookmarkHighlightingColor(bookmark
							.getBookmarkColor());
				}
			} else {
				noPageSpecBookmarksInPage = true;
				pageHighlightingColor = bookmark.getBookmarkColor();
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (versesListView != null) {
			versesListView.setSelection(ayahVerseIdInList);
		}

		if (noPageSpecBookmarksInPage) {
			highlightPageWithBorder(pageHighlightingColor);
		}

		// Restarts the 1 s bookmark timer on each highlight.
		timeHandler.removeCallbacks(bookmarkTimerRunnable);
		timeHandler.postDelayed(bookmarkTimerRunnable,
				1000L);
	}

	@Override
	protected void notifyLoaded() {
		// Sends only when the casting preference is on and verses are loaded. Message code 8
		// carries the whole page, with the same scroll fraction as the scroll listener.
		if (PreferenceManager.restoreCastingState(context)){
			// post yourself to load the text and start casting it on chromecast.
			if (verses != null){
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = 0;
				MutoonMessage mutoon = new MutoonMessage();
				mutoon.id = articleId;
				mutoon.book = mainBookTitleLocalized;
				mutoon.hierarchy = mutoonTitle;
				mutoon.verses = convertVersesToJSONArray(verses);
				mutoon.path = Helper.getMutoonBasePath(context, mainBookId, hierarchies, articleId, Helper.isSDCardAvailable(context));
				mutoon.pageId = pageId;
				mutoon.yScroll= (float) versesListView.getFirstVisiblePosition() / versesListView.getCount();
				msg.obj = mutoon;
				chromeCastHandler.sendMessage(msg);
			}
		}
	}

	public String getMainBookTitleLocalized() {
		return mainBookTitleLocalized;
	}

	@Override
	public void clearSearchMatches() {
		// Also drops the pending scroll target, so a later load does not jump back to the old
		// search match.
		adapter.clearSearchHighlight();
		scrollVerse = -1;
	}

}
