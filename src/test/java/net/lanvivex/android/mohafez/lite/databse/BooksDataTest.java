/*
 * Flags hadith articles and matn verses as saved or downloaded, then reads them back through the
 * list and count queries to check that each flag moves the matching counts, and that clearing it
 * or deleting a section's files brings them back to zero.
 */
package net.lanvivex.android.mohafez.lite.databse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved and downloaded flags of hadith and matn verses, and the counts the progress and file screens show. */
@RunWith(RobolectricTestRunner.class)
public class BooksDataTest {

	@Test
	public void hadithFlagsDriveTheCounts() throws Exception {
		DataBaseAccess db = QuranDataTest.start();
		assertEquals(1, db.setSaveHadith(1, 1, true));
		assertEquals(1, db.listBooksProgress().get(0).getSavedArticlesCount());
		// Fifty percent is one saved out of two articles; the hierarchy's undownloaded list
		// further down also holds two articles before any download.
		assertEquals(50f, db.listBooksProgress().get(0).getProgressPercent(), 0);
		assertEquals(1, db.lisMainBookBooksSaved(1).get(0).getSaved_articles_count());
		assertTrue(db.getArticleWithId(1, 1).isSaved());
		assertTrue(db.getArticleHierarchies(1, 1).get(0).isSaved());
		db.setSaveHadith(1, 1, false);
		assertEquals(0, db.listBooksProgress().get(0).getSavedArticlesCount());
		assertEquals(0, db.lisMainBookBooksSaved(1).get(0).getSaved_articles_count());

		db.setDownloadHadith(2, 1, true);
		assertEquals(1, db.lisMainBookBooksDownloaded(1).get(0).getDownloaded_articles_count());
		assertEquals(1, db.listBookSectionsDownloaded(1, 0).get(0).getDownloaded_articles_count());
		assertEquals(2, db.listHierarchyDownloadedArticles(1).get(0).getArticle_id());
		// With article 2 marked downloaded only article 1 is left, so the downloaded and
		// undownloaded lists split the hierarchy's articles between them.
		List<Article> left = db.listHierarchyUndownloadedArticles(1);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getArticle_id());
		// removing the section's files, as HadithFileMangerActivity does
		db.deleteHadithHierarchyArticles(1, 1);
		assertEquals(0, db.lisMainBookBooksDownloaded(1).get(0).getDownloaded_articles_count());
		assertEquals(2, db.listHierarchyUndownloadedArticles(1).size());
	}

	@Test
	public void matnVerseFlagsDriveTheCounts() throws Exception {
		DataBaseAccess db = QuranDataTest.start();
		db.setMutoonVerseSaved(2, 1, 1, true);
		assertEquals(1, db.getMutoonArticleWithId(2, 1).getSavedVersesCount());
		db.setMutoonVerseSaved(2, 1, 2, true);
		// Unsaving verse 1 after saving verse 2 keeps the article's saved count at 1, now held by
		// verse 2 alone.
		db.setMutoonVerseSaved(2, 1, 1, false);
		assertEquals(1, db.getMutoonArticleWithId(2, 1).getSavedVersesCount());
		assertFalse(db.ListMutoonArticleVerses(2, 1).get(0).isSaved());
		assertTrue(db.ListMutoonArticleVerses(2, 1).get(1).isSaved());
		BookHierarchy section = db.lisMainMutoonBookBooksSaved(2).get(0);
		// The section lists 14 articles, of which only article 1 has a saved verse.
		assertEquals(14, section.getArticles_count());
		assertEquals(1, section.getSaved_articles_count());
		assertEquals(1, db.listMutoonBooksProgress().get(0).getSavedArticlesCount());

		// as DownloadMutoonAsyncTask and DeleteMutoonArticleAsyncTask record the audio
		db.setMutoonVerseDownload(2, 1, 3, true);
		db.setMutoonVerseDownload(2, 1, 4, true);
		// Clearing verse 3 leaves verse 4 as the article's only downloaded verse.
		db.setMutoonVerseDownload(2, 1, 3, false);
		assertEquals(1, db.getMutoonArticleWithId(2, 1).getDownloadVersesCount());
		// This query and the delete below take the same article as 1 then 2, the other order from
		// the calls above.
		assertEquals(4, db.listArticleDownloadedVerses(1, 2).get(0).getVerse_id());
		assertEquals(1, db.lisMainMutoonBookBooksDownload(2).get(0).getDownloaded_articles_count());
		db.deleteMutoonHierarchyArticleVerses(1, 2);
		assertEquals(0, db.getMutoonArticleWithId(2, 1).getDownloadVersesCount());
		assertEquals(0, db.listArticleDownloadedVerses(1, 2).size());
	}
}
