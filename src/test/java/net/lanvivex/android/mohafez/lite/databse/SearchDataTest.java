package net.lanvivex.android.mohafez.lite.databse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.lanvivex.android.mohafez.lite.StandIn;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quran, hadith and matn search over the downloaded search database, attached to the app's one. */
@RunWith(RobolectricTestRunner.class)
public class SearchDataTest {

	@Test
	public void searchesFindTheirPlaceAndCount() throws Exception {
		StandIn.start();
		DataBaseAccess db = QuranDataTest.start();
		// No search database exists before the install; installSearchDatabase reports success and
		// the check then turns true.
		assertFalse(db.isSearchDataBaseExists());
		assertTrue(db.installSearchDatabase());
		assertTrue(db.isSearchDataBaseExists());

		assertEquals(3, db.searchQuranCount("الرحيم"));
		// The arguments are the query, a page size of 2 and an offset of 0; with 3 hits in all,
		// offset 2 later returns the third alone.
		List<SearchResult> page = db.searchQuran("الرحيم", 2, 0);
		assertEquals(2, page.size());
		assertEquals(3, page.get(1).getItemId());
		assertTrue(page.get(1).toString().contains("الرحيم"));
		// a later page of results, after a query that closes the connection
		db.getSuraTitles();
		SearchResult last = db.searchQuran("الرحيم", 2, 2).get(0);
		assertEquals(6, last.getPageId());
		assertEquals(2, last.getSectionId());
		assertEquals(37, last.getItemId());

		assertEquals(2, db.searchHadithBookCount(1, "رسول الله"));
		// Counts stay within the book asked for: book 2 has no hits for the same phrase.
		assertEquals(0, db.searchHadithBookCount(2, "رسول الله"));
		List<SearchResult> hadith = db.searchHadithBook(1, "بالنيات", 10, 0);
		assertEquals(1, hadith.size());
		assertEquals(1, hadith.get(0).getItemId());

		assertEquals(3, db.searchMutoonBookCount(2, "الله"));
		SearchResult verse = db.searchMutoonBook(2, "كلامنا", 10, 0).get(0);
		assertEquals(2, verse.getSectionId());
		assertEquals(1, verse.getItemId());
	}
}
