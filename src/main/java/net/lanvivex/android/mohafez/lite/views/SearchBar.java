/*
 * A collapsible search bar that runs a query against a SearchDataSource on a background task,
 * shows a "position of count" label with next and previous buttons, and lists results in a window
 * of at most twice resultSizeLimit entries. SearchAsycTask counts and fetches one page, then
 * merges it into the shared searchResults cache, whose first entry sits at the absolute result
 * offset firstItemCachedOffset. The buttons, list clicks and text edits all convert between the
 * 1-based matchPosition and cache indices through that offset. Listener callbacks report searches
 * and match changes, and a Handler slides the bar away after four seconds without activity.
 */
package net.lanvivex.android.mohafez.lite.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.SearchDataSource;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;

public class SearchBar extends FrameLayout implements OnClickListener,
		OnEditorActionListener, TextWatcher, OnItemClickListener,
		OnFocusChangeListener, OnTouchListener {

	/**
	 * Callbacks the host gets for search start and finish, a missing search database, a change of
	 * the current match, and a cleared search; each passes this bar.
	 */
	public interface SearchBarActionListener {
		public void onPreSearch(SearchBar searchBar);

		public void onPostSearch(SearchBar searchBar,
				List<SearchResult> searchResults);

		public void onMissingSearchDatabase(SearchBar searchBar);

		public void onNextMatchClick(SearchBar searchBar,
				SearchResult oldMatch, SearchResult newMatch);

		public void onPreviousMatchClick(SearchBar searchBar,
				SearchResult oldMatch, SearchResult newMatch);

		public void onMatchClick(SearchBar searchBar, SearchResult oldMatch,
				SearchResult newMatch);

		public void onClearSearch(SearchBar searchBar, SearchResult oldMatch);
	}

	/**
	 * Counts and fetches one page of results off the UI thread, then merges the page into
	 * searchResults on the UI thread.
	 */
	private class SearchAsycTask extends
			AsyncTask<Integer, Void, List<SearchResult>> {

		private int resultSize;
		private int offset;
		private boolean newSearch;
		/**
		 * One of the three LOAD_DATA_MODE values; NAVIGATE_BUTTON keeps the match position set by
		 * the button instead of taking it from the list scroll.
		 */
		private int loadDataMode;
		private String query;
		protected static final int LOAD_DATA_MODE_NEW_SEARCH = 0;
		protected static final int LOAD_DATA_MODE_LIST_SCROLL = 1;
		protected static final int LOAD_DATA_MODE_NAVIGATE_BUTTON = 2;

		public SearchAsycTask() {
			super();
			this.resultSize = 0;
			this.offset = 0;
			this.newSearch = false;
			this.loadDataMode = LOAD_DATA_MODE_NEW_SEARCH;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingData = true;
			// The query is read here on the UI thread, so doInBackground never touches the
			// EditText.
			query = editTextSearchQuery.getText().toString();
			if (newSearch) {
				buttonSearch.setImageResource(R.drawable.search_spinner);
				layoutSearchMatches.setVisibility(View.GONE);
			}
			if (searchBarActionListener != null)
				searchBarActionListener.onPreSearch(SearchBar.this);
			buttonNextMatch.setEnabled(false);
			buttonPreviousMatch.setEnabled(false);
		}

		@Override
		protected List<SearchResult> doInBackground(Integer... params) {
			// With no arguments the task is a fresh search from offset 0; otherwise params[0] is
			// the absolute offset of the page and params[1], if given, is the load mode.
			if (params.length == 0)
				newSearch = true;
			else {
				offset = params[0];
				if (params.length > 1) {
					loadDataMode = params[1];
				}
			}
			// The total count feeds the label, while the page fetch asks for resultSizeLimit rows
			// starting at offset.
			resultSize = searchDataSource.searchCount(context, query);
			return searchDataSource.search(context, query, resultSizeLimit, offset);
		}

		@Override
		protected void onPostExecute(List<SearchResult> result) {
			super.onPostExecute(result);
			buttonSearch.setImageResource(R.drawable.ic_menu_search);
			layoutSearchMatches.setVisibility(View.VISIBLE);
			// call on post search only if it is a new search
			// and not when scroll occurs which will use onItmeclick to open the
			// next match
			if (newSearch && searchBarActionListener != null)
				searchBarActionListener.onPostSearch(SearchBar.this, result);
			
			int listFirstVisibleItemPosition = 0;
			
			// With a limit of -1 the list is unpaged: the returned rows replace the whole cache.
			if (resultSizeLimit == -1) {
				searchResults.clear();
				searchResults.addAll(result);
				listAdapter.notifyDataSetChanged();
				firstItemCachedOffset = offset;
			} else {
				if (newSearch)
					searchResults.clear();
				// A page at or before the cache start is prepended; a new search also lands here,
				// since its offset is 0.
				if (offset <= firstItemCachedOffset) {
					// scrolling up
					if (!newSearch && offset + result.size() > firstItemCachedOffset)
						result = result.subList(0, firstItemCachedOffset - offset);
					searchResults.addAll(0, result);
					int i = 0;
					// Caps the cache at twice the limit by keeping only its front; retainAll is
					// given a copy of that sublist because it is a view of the same list.
					if (searchResults.size() > resultSizeLimit * 2)
						i = resultSizeLimit * 2;
					else
						i = searchResults.size();
					searchResults.retainAll(new ArrayList<SearchResult>(
							searchResults.subList(0, i)));
					firstItemCachedOffset = offset;
					// A new adapter is bound to the list so it rebuilds over the changed list.
					listAdapter = new ArrayAdapter<SearchResult>(context,
							R.layout.index_notes_list_item,
							R.id.note_item_title_tv, searchResults);
					resultsList.setAdapter(listAdapter);
					
					// After prepending n rows, the row the user was looking at moves down by n, so
					// the list is positioned there.
					listFirstVisibleItemPosition = result.size();
					
				} else {
					// Appending branch: the first visible row is read before the list changes.
					listFirstVisibleItemPosition = resultsList
							.getFirstVisiblePosition();
					
					searchResults.addAll(searchResults.size(), result);
					int i = 0;
					// Trims the front once the cache exceeds twice the limit. Example: limit 10,
					// 20 rows cached from offset 10, 10 appended gives 30, so i is 10, the cache
					// keeps rows 20 to 39 and the visible position shifts back by 10.
					if (searchResults.size() > resultSizeLimit * 2)
						i = searchResults.size() - resultSizeLimit * 2;
					searchResults.retainAll(new ArrayList<SearchResult>(
							searchResults.subList(i, searchResults.size())));
					listAdapter = new ArrayAdapter<SearchResult>(context,
							R.layout.index_notes_list_item,
							R.id.note_item_title_tv, searchResults);
					resultsList.setAdapter(listAdapter);
					
					firstItemCachedOffset += i;
					listFirstVisibleItemPosition -= i;
				}
			}
			// Only paging loads restore the scroll position; a new search starts at the top.
			if (newSearch == false)
				resultsList.setSelection(listFirstVisibleItemPosition);
			searchResultsExist = true;
			listHeader.setVisibility(0);
			if (newSearch)
				listFirstVisibleItemPosition = 0;
			// Scroll loads take the position from the first visible row, as an absolute 1-based
			// number, while button loads keep the matchPosition the button already set.
			if(loadDataMode != LOAD_DATA_MODE_NAVIGATE_BUTTON)
				setMatchesCountAndPosition(resultSize, firstItemCachedOffset
						+ listFirstVisibleItemPosition + 1);
			else
				setMatchesCountAndPosition(resultSize, matchPosition);
			// Clearing the flag lets the scroll listener start the next page load; it was set in
			// onPreExecute so loads cannot overlap.
			loadingData = false;
		}

	}

	/**
	 * Posted by resetAutoHideTimer to slide the bar away once the delay runs out.
	 */
	class HideRunnable implements Runnable {
		@Override
		public void run() {
			slideUp();
		}
	}

	private static final long AUTO_HIDE_DELAY_IN_MILLIS = 4000;

	/**
	 * True once a load has finished; the first text edit after that clears the results and resets
	 * it.
	 */
	private boolean searchResultsExist;
	private HideRunnable hideRunnable;
	private Handler autoHideHandler;

	private int minimumSearchQueryLength;
	private Context context;
	private SearchDataSource searchDataSource;
	private SearchBarActionListener searchBarActionListener;
	private ArrayAdapter<SearchResult> listAdapter;
	private ListView resultsList;
	/**
	 * -1 leaves results unpaged; any other value is the page size, with the cache capped at twice
	 * it.
	 */
	private int resultSizeLimit = -1;
	/**
	 * Absolute result index of searchResults.get(0); a cache index plus this offset plus 1 gives a
	 * 1-based match position.
	 */
	private int firstItemCachedOffset = 0;
	private List<SearchResult> searchResults;
	private boolean loadingData = false;

	private int matchesCount;
	/**
	 * 1-based absolute position of the current match, or 0 when there are no matches.
	 */
	private int matchPosition;
	/**
	 * Flipped as soon as a slide animation starts, not when it ends, so repeated slide calls are
	 * ignored.
	 */
	private boolean viewIsVisible;
	private ImageButton buttonSearch;
	private EditText editTextSearchQuery;
	private ImageButton buttonNextMatch;
	private ImageButton buttonPreviousMatch;
	private TextView textMatchesCount;
	private View layoutSearchMatches;
	private View listHeader;

	public SearchBar(Context context) {
		super(context);
		init(context);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int count = getChildCount();

		for (int i = 0; i < count; i++) {

			final View child = getChildAt(i);

			// The LayoutParams are ignored: every child is given
			// the same bounds as this view.

			// Place the child in the parent
			child.layout(l, t, r, b);

		}

	}

	/**
	 * The search button and query field start disabled; setSearchDataSource and afterTextChanged
	 * enable them.
	 */
	private void init(Context context) {
		this.context = context;
		autoHideHandler = new Handler();
		hideRunnable = new HideRunnable();
		searchResultsExist = false;
		LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);

		this.buttonSearch = (ImageButton) this.findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(this);
		buttonSearch.setEnabled(false);

		this.editTextSearchQuery = (EditText) this
				.findViewById(R.id.edit_search_query);
		editTextSearchQuery.setEnabled(false);
		editTextSearchQuery.setOnEditorActionListener(this);
		editTextSearchQuery.addTextChangedListener(this);
		editTextSearchQuery.setOnFocusChangeListener(this);
		editTextSearchQuery.setOnTouchListener(this);

		this.textMatchesCount = (TextView) this
				.findViewById(R.id.text_search_matches_count);

		this.buttonNextMatch = (ImageButton) this
				.findViewById(R.id.button_next_match);
		buttonNextMatch.setOnClickListener(this);

		this.buttonPreviousMatch = (ImageButton) this
				.findViewById(R.id.button_previous_match);
		buttonPreviousMatch.setOnClickListener(this);

		this.layoutSearchMatches = findViewById(R.id.layout_search_matches);

		this.listHeader = findViewById(R.id.list_header);
		listHeader.setOnClickListener(this);

		// items list
		resultsList = (ListView) findViewById(R.id.search_results_list);
		searchResults = new ArrayList<SearchResult>();
		listAdapter = new ArrayAdapter<SearchResult>(context,
				R.layout.index_notes_list_item, R.id.note_item_title_tv,
				searchResults);
		resultsList.setAdapter(listAdapter);
		resultsList.setOnItemClickListener(this);
		// onScroll records the latest positions; when scrolling goes idle, onScrollStateChanged
		// uses them to decide whether to load a page.
		resultsList.setOnScrollListener(new OnScrollListener() {
			private int firstVisibleItem;
			private int visibleItemCount;
			private int totalItemCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loadingData == false) {
					if (scrollState == SCROLL_STATE_IDLE) {
						// Fewer than two rows above the top and rows before the cache: load the
						// previous page, clamped to 0. Example: cache offset 5 with limit 10 gives
						// -5, so the load starts at 0.
						if (firstVisibleItem < 2) {
							// we should have 2 items to scroll up
							if (firstItemCachedOffset > 0) {
								// load the previous page of results
								int x = firstItemCachedOffset - resultSizeLimit;
								if (x < 0)
									x = 0;
								new SearchAsycTask().execute(x,
										SearchAsycTask.LOAD_DATA_MODE_LIST_SCROLL);
							}
						} else if (totalItemCount - firstVisibleItem
								- visibleItemCount < 2) {
							// we should have 2 items to scroll down
							if (firstItemCachedOffset + searchResults.size() < matchesCount) {
								int x = firstItemCachedOffset
										+ searchResults.size();
								if (x >= matchesCount)
									x = matchesCount;
								new SearchAsycTask().execute(x,
										SearchAsycTask.LOAD_DATA_MODE_LIST_SCROLL);
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any scroll restarts the auto-hide countdown.
				resetAutoHideTimer();
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		// initialize visibility of the view
		viewIsVisible = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_search:
			// A search starts only if the data source reports its search data available; otherwise
			// the host is told the database is missing.
			if (searchDataSource.isSearchDataAvailable(context)) {
				if (searchBarActionListener != null)
					searchBarActionListener.onPreSearch(this);
				// make sure the passed search provider class implements the
				// needed functions to populate these table and index the text
				new SearchAsycTask().execute();
			} else {
				if (searchBarActionListener != null) {
					searchBarActionListener.onMissingSearchDatabase(this);
				}
			}
			break;
		case R.id.button_next_match:
			// Converts the current match to a cache index, which requires it to be cached.
			// Example: matchPosition 23 with cache offset 20 gives index 2.
			int x = matchPosition - firstItemCachedOffset - 1;
			SearchResult oldMatch = this.searchResults.get(x);
			matchPosition++;
			// Stepping past the last match wraps to the first.
			if (matchPosition > matchesCount)
				matchPosition = 1;
			setMatchesCountAndPosition(matchesCount, matchPosition);

			x = matchPosition - firstItemCachedOffset - 1;
			if (searchBarActionListener != null)
				searchBarActionListener.onNextMatchClick(this, oldMatch,
						this.searchResults.get(x));
			resultsList.setSelection(x);
			// Within two rows of the cache end, the next page is loaded in navigate mode so the
			// label keeps this matchPosition.
			if (searchResults.size() - x - 1 < 2) {
				// we should have 2 items to scroll down
				if (firstItemCachedOffset + searchResults.size() < matchesCount) {
					x = firstItemCachedOffset + searchResults.size();
					if (x >= matchesCount)
						x = matchesCount;
					new SearchAsycTask().execute(x,
							SearchAsycTask.LOAD_DATA_MODE_NAVIGATE_BUTTON);
				}
			}
			// The list is hidden after stepping; the list header shows it again.
			resultsList.setVisibility(View.GONE);
			break;
		case R.id.button_previous_match:
			x = matchPosition - firstItemCachedOffset - 1;
			oldMatch = this.searchResults.get(x);
			matchPosition--;
			// Stepping before the first match wraps to the last.
			if (matchPosition < 1)
				matchPosition = matchesCount;
			setMatchesCountAndPosition(matchesCount, matchPosition);

			x = matchPosition - firstItemCachedOffset - 1;
			if (searchBarActionListener != null)
				searchBarActionListener.onPreviousMatchClick(this, oldMatch,
						this.searchResults.get(x));
			resultsList.setSelection(x);
			// Within two rows of the cache start, the previous page is loaded, clamped to 0.
			if (x < 2) {
				// we should have 2 items to scroll up
				if (firstItemCachedOffset > 0) {
					// load the previous page of results
					int y = firstItemCachedOffset - resultSizeLimit;
					if (y < 0)
						y = 0;
					new SearchAsycTask().execute(y,
							SearchAsycTask.LOAD_DATA_MODE_NAVIGATE_BUTTON);
				}
			}
			resultsList.setVisibility(View.GONE);
			break;
		case R.id.list_header:
			if (resultsList.getVisibility() == View.GONE)
				resultsList.setVisibility(View.VISIBLE);
			else
				resultsList.setVisibility(View.GONE);
			break;
		}
		// hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every click hides the keyboard, brings the bar back if it had slid away, and restarts
		// the auto-hide countdown.
		imm.hideSoftInputFromWindow(this.editTextSearchQuery.getWindowToken(),
				0);
		if (!viewIsVisible)
			slideDown();
		resetAutoHideTimer();
	}

	public String getSearchQuery() {
		return this.editTextSearchQuery.getText().toString();
	}

	/**
	 * Stores the count and enables each arrow only when there is a match beyond it. Example: count
	 * 5 and position 5 disable next, enable previous and show "5 of 5".
	 */
	private void setMatchesCountAndPosition(int matchesCount, int matchPosition) {
		this.matchesCount = matchesCount;
		buttonSearch.setImageResource(R.drawable.ic_menu_search);

		if (this.matchesCount < 1) {
			this.matchPosition = 0;
			buttonNextMatch.setEnabled(false);
			buttonPreviousMatch.setEnabled(false);
		} else {
			this.matchPosition = matchPosition;
			if (this.matchPosition < this.matchesCount)
				buttonNextMatch.setEnabled(true);
			else
				buttonNextMatch.setEnabled(false);
			if (this.matchPosition > 1)
				buttonPreviousMatch.setEnabled(true);
			else
				buttonPreviousMatch.setEnabled(false);
		}

		textMatchesCount.setText(String.valueOf(this.matchPosition) + " of "
				+ String.valueOf(this.matchesCount));
	}

	public void setSearchDataSource(SearchDataSource searchDataSource) {
		this.searchDataSource = searchDataSource;
		// Typing stays disabled until a data source is set, since the search paths call into it.
		this.editTextSearchQuery.setEnabled(true);
	}

	public void setSearchBarActionListener(
			SearchBarActionListener searchBarActionListener) {
		this.searchBarActionListener = searchBarActionListener;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search action starts the same search as the search button; returning
		// false leaves the editor's default action handling in place.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (searchDataSource.isSearchDataAvailable(context)) {
				// make sure the passed search provider class implements the
				// needed
				// functions to populate these table and index the text
				if (searchBarActionListener != null)
					searchBarActionListener.onPreSearch(this);
				new SearchAsycTask().execute();
			} else {
				if (searchBarActionListener != null) {
					searchBarActionListener.onMissingSearchDatabase(this);
				}
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Typing cancels any pending auto-hide and brings the bar back.
		autoHideHandler.removeCallbacks(hideRunnable);
		if (!viewIsVisible)
			slideDown();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// On the first edit after results, the host gets the old match (null when it is not in the
		// cache), and the results UI is hidden and emptied.
		if (searchResultsExist && searchBarActionListener != null) {
			SearchResult match = null;
			int index = this.matchPosition - this.firstItemCachedOffset - 1;
			if (this.matchPosition > 0 && index >= 0 && index < this.searchResults.size())
				match = this.searchResults.get(index);
			searchBarActionListener.onClearSearch(this, match);
			searchResultsExist = false;
			layoutSearchMatches.setVisibility(View.GONE);
			listHeader.setVisibility(View.INVISIBLE);
			resultsList.setVisibility(View.GONE);
			searchResults.clear();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The search button is enabled only while the query is at least the minimum length, which
		// starts at 0.
		if (editTextSearchQuery.length() >= minimumSearchQueryLength)
			buttonSearch.setEnabled(true);
		else
			buttonSearch.setEnabled(false);
	}

	public int getMinimumSearchQueryLength() {
		return minimumSearchQueryLength;
	}

	public void setMinimumSearchQueryLength(int minimumSearchQueryLength) {
		this.minimumSearchQueryLength = minimumSearchQueryLength;
	}

	/**
	 * Starts the slide-up animation and sets the view to GONE when it ends; the keyboard is hidden
	 * at once.
	 */
	public void slideUp() {
		if (viewIsVisible) {
			Animation slideUp = AnimationUtils.loadAnimation(context,
					R.anim.slide_up);
			slideUp.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// nothing to do here
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					// nothing to do here
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					SearchBar.this.setVisibility(View.GONE);
				}
			});
			startAnimation(slideUp);
			viewIsVisible = false;
			// hide the keyboard
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					this.editTextSearchQuery.getWindowToken(), 0);
		}
	}

	public void slideDown() {
		if (!viewIsVisible) {
			Animation slideDown = AnimationUtils.loadAnimation(context,
					R.anim.slide_down);
			// Made visible before the animation starts so the slide-down can be drawn.
			setVisibility(View.VISIBLE);
			startAnimation(slideDown);
			viewIsVisible = true;
			resetAutoHideTimer();
		}
	}

	/**
	 * Removing before posting keeps at most one pending hide, so each call restarts the full four
	 * seconds.
	 */
	private void resetAutoHideTimer() {
		autoHideHandler.removeCallbacks(hideRunnable);
		autoHideHandler.postDelayed(hideRunnable, AUTO_HIDE_DELAY_IN_MILLIS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The old match comes from the current position and the new one from the tapped row, which
		// becomes position offset plus row plus 1; only the label text changes, not the arrow
		// states.
		int x = this.matchPosition - this.firstItemCachedOffset - 1;
		SearchResult oldMatch = this.searchResults.get(x);
		SearchResult newMatch = this.searchResults.get(position);
		matchPosition = firstItemCachedOffset + position + 1;
		textMatchesCount.setText(String.valueOf(matchPosition) + " of "
				+ String.valueOf(matchesCount));
		if (searchBarActionListener != null)
			this.searchBarActionListener.onMatchClick(this, oldMatch, newMatch);
		slideUp();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the field cancels the auto-hide without restarting it; returning false lets the
		// EditText still handle the touch.
		autoHideHandler.removeCallbacks(hideRunnable);
		return false;
	}

	/**
	 * Set this before searching; it decides whether SearchAsycTask pages and trims the cache.
	 */
	public void setResultSizeLimit(int resultSizeLimit) {
		this.resultSizeLimit = resultSizeLimit;
	}
	
	public int getResultSizeLimit() {
		return this.resultSizeLimit;
	}
}
