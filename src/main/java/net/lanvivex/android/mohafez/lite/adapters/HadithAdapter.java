/*
 * Keeps a sliding list of hadith items drawn from book hierarchies and feeds page fragments to a
 * ViewPager. Pager positions and article ids mirror each other around articlesCount. The pager
 * adapter records each fragment it builds in a shared SparseArray keyed by article id, and
 * destroyItem clears that entry. When a page is selected, the listener calls handlePageSelect,
 * which either inserts a neighbouring hierarchy's items or records the current hierarchy id. Each
 * insertion raises a counter, and at the cap of three the hierarchy on the opposite side is cut
 * out of the list by its bounds.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.HadithTwoPagesContentFragment;
import net.lanvivex.android.mohafez.lite.PageFragment;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.HadithListItem;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;

public class HadithAdapter {

	private DataBaseAccess db;
	private int currentBookHierarchyId;
	private HadithListItem currentHierarchyId;

	/**
	 * Once currentHierarchriesCount reaches this cap, each addition also drops the hierarchy on
	 * the other side of the list.
	 */
	private final int MAX_HIERARCHRIES_COUNT = 3;
	private int currentHierarchriesCount;

	private int mainBookId;
	private List<HadithListItem> hadithList;
	private MyPagerAdapter pagerAdapter;
	private int articlesCount;
	private BookHierarchy nextHierarchy;
	private BookHierarchy previousHierarchy;
	private boolean hasNextHierarchy;
	private boolean hasPreviousHierarchy;
	private int currentArticleId;
	private boolean tabletLandscap;
	private String mainBookName;
	private List<BookHierarchy> topHierarchries;

	/**
	 * Asks the database for the hierarchy entries of one article, scoped to the current main book.
	 */
	private List<HierarchyArticle> getHadithHierarchy(int hadithId) {
		return db.getArticleHierarchies(hadithId, mainBookId);
	}

	/**
	 * Builds one page per article. fragmentsRef is the SparseArray handed in by the caller and
	 * shared with it, keyed by article id, so getFragment can reach pages that are currently
	 * alive.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		private SparseArray<PageFragment> fragmentsRef;

		public MyPagerAdapter(FragmentManager fm,
				SparseArray<PageFragment> fragmentSparseArray) {
			super(fm);
			fragmentsRef = fragmentSparseArray;
		}

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages run from the highest id down: with articlesCount 10, position 0 maps to id 10
			// and position 9 to id 1.
			int id = getIdForPosition(position);
			PageFragment f = null;
			if (tabletLandscap) {
				f = HadithTwoPagesContentFragment.getInstance(mainBookId, id,
						mainBookName);
			}
			// Registered under its article id so getFragment can find it while the page exists;
			// destroyItem removes the same key.
			fragmentsRef.put(id, f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Recomputes the id exactly as getItem did, so the matching entry is removed.
			int id = getIdForPosition(position);
			fragmentsRef.remove(id);
		}

		public PageFragment getFragment(int key) {
			return fragmentsRef.get(key);
		}

		@Override
		public int getCount() {
			// The page count follows articlesCount, not the size of hadithList.
			return articlesCount;
		}

	}

	public MyPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	public void setPagerAdapter(MyPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	/**
	 * Inverse of getIdForPosition: with articlesCount 10, id 3 gives position 7, and position 7
	 * gives back id 3.
	 */
	public int getPositionForId(int id) {
		return articlesCount - id;
	}

	public int getIdForPosition(int position) {
		return articlesCount - position;
	}

	/**
	 * Turns each article of one book hierarchy into a list item flagged true, keeping the order
	 * the database returns.
	 */
	private List<HadithListItem> getHierarchy(int book_hierarchy_id) {
		db.getBookHierarchyWithBookHierarchyId(book_hierarchy_id);
		List<HierarchyArticle> articles = db.getHierarchryBookArticles(book_hierarchy_id);
		List<HadithListItem> items = new ArrayList<HadithListItem>();
		for (int i = 0; i < articles.size(); i++) {
			items.add(new HadithListItem(true, articles.get(i).getArticleId()));
		}
		return items;
	}

	/**
	 * Lists the sibling sections under nextHierarchy's parent and finds nextHierarchy among them.
	 * If a later sibling exists, the method moves nextHierarchy to it and returns that sibling's
	 * id, so each successful call steps one sibling forward. nextHierarchy must already be set.
	 */
	private int getNextHierarchyId(int currentHierarchy) {
		List<BookHierarchy> list = db.listBookSections(nextHierarchy
				.getHierarchy_id());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getBook_hierarchy_id() == nextHierarchy
					.getHierarchy_id()) {
				if (i < list.size() - 1) {
					nextHierarchy = list.get(i + 1);
					return list.get(i + 1).getBook_hierarchy_id();
				}
			}
		}
		if (list.size() > 0) {
			BookHierarchy hierarchy = db.getHierarchyWithId(nextHierarchy
					.getBook_hierarchy_id());
			if (hierarchy.getHierarchy_id() != 0) {
				db.listBookSections(hierarchy.getHierarchy_id());
			} else {
				for (int i = 0; i < topHierarchries.size(); i++) {
					if (topHierarchries.get(i).getId() == nextHierarchy
							.getId()) {
					}
				}
			}
		}
		// -1 means no following sibling was found.
		return -1;
	}

	/**
	 * Loads the given hierarchy, lists the siblings under its parent, and returns the id of the
	 * sibling just before it. It returns -1 when the hierarchy is first or is not among them.
	 */
	private int getPreviousHierarchyId(int currentHierarchy) {
		BookHierarchy hierarchy = db
				.getBookHierarchyWithBookHierarchyId(currentHierarchy);
		List<BookHierarchy> list = db.listBookSections(hierarchy
				.getHierarchy_id());
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getBook_hierarchy_id() == currentHierarchy) {
				if (i > 0) {
					return list.get(i - 1).getBook_hierarchy_id();
				}
			}
		}
		return -1;
	}

	/**
	 * Scans every item and skips those whose id is -1. res[0] ends as the last index matching
	 * bookHierarchyId, and res[1] as the last index holding any other id. Example: ids [5, -1, 5,
	 * 7, -1] with 5 gives {2, 3}.
	 */
	private int[] getHierarchyBoundaries(int bookHierarchyId) {
		int[] res = { 0, 0 };
		for (int i = 0; i < hadithList.size(); i++) {
			int itemBookHierarchyId = hadithList.get(i).getBookHierarchyId();
			if (itemBookHierarchyId != -1) {
				if (itemBookHierarchyId == bookHierarchyId) {
					res[0] = i;
				} else {
					res[1] = i;
				}
			}
		}
		// With no other id found, the end bound falls back to the last index. The same fallback
		// applies when the only other id sits at index 0.
		if (res[1] == 0)
			res[1] = hadithList.size() - 1;
		return res;
	}

	/**
	 * Every item is inserted at the same index, so later items land ahead of earlier ones: A, B, C
	 * inserted at 0 end up as C, B, A.
	 */
	private void addHierarchy(int startPosition, int hierarchyId) {
		List<HadithListItem> list = getHierarchy(hierarchyId);
		for (int i = 0; i < list.size(); i++) {
			hadithList.add(startPosition, list.get(i));
		}
	}

	/**
	 * The next hierarchy's items go in at the front of the list; reaching the cap then trims the
	 * previous side.
	 */
	private void addNextHierarchy(int currentBookHierarchyId) {
		int nextHierarchyId = getNextHierarchyId(currentBookHierarchyId);
		addHierarchy(0, nextHierarchyId);
		currentHierarchriesCount++;
		if (currentHierarchriesCount >= MAX_HIERARCHRIES_COUNT) {
			removePreviousHierarchy(currentBookHierarchyId);
		}
	}
	
	private void addPreviousHierarchy(int currentBookHierarchyId) {
		int previousHierarchyId = getPreviousHierarchyId(currentBookHierarchyId);
		// Index size-1 places the items ahead of the current last entry. On an empty list this
		// index is -1, which List.add rejects.
		addHierarchy(hadithList.size() - 1, previousHierarchyId);
		currentHierarchriesCount++;
		if (currentHierarchriesCount >= MAX_HIERARCHRIES_COUNT) {
			removeNextHierarchy(currentBookHierarchyId);
		}
	}

	private void removeNextHierarchy(int currentBookHierarchyId) {
		int nextHierarchyId = getNextHierarchyId(currentBookHierarchyId);
		removeHierarchy(nextHierarchyId);
	}

	private void removePreviousHierarchy(int currentBookHierarchyId) {
		int previousHierarchyBookId = getPreviousHierarchyId(currentBookHierarchyId);
		removeHierarchy(previousHierarchyBookId);
	}
	
	/**
	 * Removes end-start+1 items, always at start, because each removal shifts later items down.
	 * Bounds {2, 5} take four removals at index 2, clearing indexes 2 through 5.
	 */
	private void removeHierarchy(int hierarchyId) {
		int bound[] = getHierarchyBoundaries(hierarchyId);
		int start = bound[0];
		int end = bound[1];
		int size = end - start;
		for (int i = 0; i <= size; i++) {
			hadithList.remove(start);
		}
	}

	/**
	 * Only page selection matters here; the scroll callbacks do nothing.
	 */
	public class OnPageChangeListner implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			handlePageSelect(position);
		}

	}

	private void handlePageSelect(int position) {
		// Positions within two of the last index trigger loading the next hierarchy. In a list of
		// 10 items, position 8 qualifies because 10 > 9. Positions 0 and 1 trigger the previous
		// one. For a short list, the first test wins.
		if (position + 2 > hadithList.size() - 1) {
			// add the next hierarchy
			addNextHierarchy(currentBookHierarchyId);
		} else if (position - 2 < 0) {
			// add the previous hierarchy
			addPreviousHierarchy(currentBookHierarchyId);
		} else {
			// Items carrying -1 leave the current hierarchy id unchanged.
			if (hadithList.get(position).getBookHierarchyId() != -1) {
				currentBookHierarchyId = hadithList.get(position)
						.getBookHierarchyId();
			}
		}
	}

}
