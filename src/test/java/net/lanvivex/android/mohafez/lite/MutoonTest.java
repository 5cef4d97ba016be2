/*
 * Robolectric tests that drive the mutoon books flow from the home screen. The flow is:
 * TestApp.start gives the home activity, its mutoon button starts BooksActivity, a book's button
 * in the first row starts MutoonContentActivity, and from there the tests press buttons and build
 * each started screen from the intent the shadow recorded. The static fields books and last are
 * shared between helpers and tests. reader sets books and progressRow sets last, so each must run
 * before the code that reads it. Results are checked three ways: through the application's
 * DataBaseAccess, through files at Helper's paths, and through the request log in the directory
 * that StandIn.start returns.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Mutoon books, from the home screen's mutoon button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the reader fits verse text by measuring it
@Config(shadows = HostMediaPlayer.class)
public class MutoonTest {

	/**
	 * Set on each call to reader and kept after it. Later steps use it to press the books list's
	 * progress button or open another book from its first row.
	 */
	static BooksActivity books;

	/**
	 * Asks the MohafezApplication for its DataBaseAccess rather than building one, so assertions
	 * read through the app's own accessor.
	 */
	static DataBaseAccess db(android.app.Activity a) {
		return ((MohafezApplication) a.getApplication()).getDataBaseAccess();
	}

	/** Home's mutoon button, the books list, then a tap on a book (0: the sample's special book). */
	static ActivityController<MutoonContentActivity> openBook(int book) throws Exception {
		// Builds the home screen, then walks through the books list to the chosen book's reader.
		ActivityController<MutoonContentActivity> controller = reader(TestApp.start().get(), book);
		final MutoonContentActivity reader = controller.get();
		// The first page's rows are not there when setup returns. The check counts a missing page
		// fragment as not ready and waits, with a limit of 10000, until its verse list has rows.
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				MutoonPageFragment f = current(reader);
				return f != null && f.getVersesListView().getAdapter().getCount() > 0;
			}
		}, 10000);
		return controller;
	}

	static ActivityController<MutoonContentActivity> reader(MohafezActivity home, int book) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
		// Every media source reports a duration of 1000 and no preparation delay. Playback
		// therefore prepares at once and ends after one second of looper time, which the playback
		// test relies on when it idles for two seconds.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// The button only records a started intent. The books list is then built from that intent
		// by hand.
		home.findViewById(R.id.moton_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		books = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
		// The header text confirms that the list reached is the mutoon books list and not another
		// books list.
		assertEquals(books.getString(R.string.mutoon_books_activity_title),
				((TextView) books.findViewById(R.id.header_tv)).getText().toString());
		final ListView list = books.getListView();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}, 10000);
		// Only row 0 is built, with no convert view. The book's button in it is found by a tag
		// equal to the book number as a string, so books 0 and 1 are both reached through the
		// first row.
		list.getAdapter().getView(0, null, list).findViewWithTag("" + book).performClick();
		intent = shadowOf(books).getNextStartedActivity();
		// Returns the controller rather than the activity, so a test can later pause and resume
		// the reader.
		return Robolectric.buildActivity(MutoonContentActivity.class, intent).setup();
	}

	/** The page the pager shows (pages run from last to first). */
	static MutoonPageFragment current(MutoonContentActivity reader) {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
		// The pager's positions run backwards. With 10 pages, item 9 maps to page id 0, and that
		// page's fragment is then found by its page id.
		int pageId = pager.getAdapter().getCount() - 1 - pager.getCurrentItem();
		for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
			if (f instanceof MutoonPageFragment && ((MutoonPageFragment) f).getPageId() == pageId) {
				return (MutoonPageFragment) f;
			}
		}
		// Null when the fragment for that page has not been attached yet; callers that wait treat
		// this as not ready.
		return null;
	}

	/** Selects verses first..last of the shown page, records, listens and marks the range right. */
	static void markRight(MutoonContentActivity reader, int first, int last) throws Exception {
		markRight(reader, current(reader).getView(), current(reader).getVersesListView(), first, last);
	}

	static void markRight(MutoonContentActivity reader, View v, ListView list, int first, int last) throws Exception {
		// A single verse takes one tap. A range takes a second tap on its last row.
		tap(list, first);
		if (last != first) {
			tap(list, last);
		}
		// The permission is granted before the record button is pressed, so recording starts
		// without a permission request.
		shadowOf(reader.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		v.findViewById(R.id.record_btn).performClick();
		new File(Helper.getRecordingPath(reader)).createNewFile(); // what the recorder writes
		v.findViewById(R.id.record_btn).performClick(); // stop: plays it back
		v.findViewById(R.id.play_user_btn).performClick(); // stop listening
		// The right/wrong buttons show only once the user's playback has been stopped; the
		// assertion guards the steps above.
		assertEquals(View.VISIBLE, v.findViewById(R.id.right_wrong_layout).getVisibility());
		v.findViewById(R.id.right_btn).performClick();
	}

	/** Builds the started list screen (kept in last), waits for its rows and returns the row's progress bar. */
	static ProgressBar progressRow(Intent intent, Class<? extends ListActivity> cls, int row) throws Exception {
		// Builds the list screen from the given intent and waits, with a limit of 10000, until its
		// adapter has rows.
		final ListActivity a = Robolectric.buildActivity(cls, intent).setup().get();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.getListAdapter().getCount() > 0;
			}
		}, 10000);
		// Kept so that the caller can click a row of this screen and read the activity it starts
		// next.
		last = a;
		// The row is built fresh from the adapter with no convert view, and its progress bar is
		// read from that detached view.
		return (ProgressBar) a.getListAdapter().getView(row, null, a.getListView()).findViewById(R.id.progress_bar);
	}

	/**
	 * The latest screen built by progressRow; a drill-down clicks its list, then takes its next
	 * started activity.
	 */
	static ListActivity last;

	static void tap(ListView list, int position) {
		// Clicks with a row view built by the adapter, passing the position as the id too. The
		// view is never attached to the list.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void readsSelectsRecordsAndMarksAMatn() throws Exception {
		// Book 0 opens on article 1, whose page holds 7 verses.
		MutoonContentActivity reader = openBook(0).get();
		MutoonPageFragment page = current(reader);
		assertEquals(1, page.getArticleId());
		ListView list = page.getVersesListView();
		assertEquals(7, list.getAdapter().getCount());
		// a verse is shown in two halves
		View row = list.getAdapter().getView(0, null, list);
		// The reader fits lines by measuring them and may stretch them with U+0640 (Arabic
		// tatweel). That character is stripped before the text is compared.
		assertEquals("قَالَ مُحَمَّدٌ هُوَ ابْنُ مَالِكِ",
				((TextView) row.findViewById(R.id.right_text_tv)).getText().toString().replace("\u0640", ""));
		assertEquals("أَحْمَدُ رَبِّي اللَّهَ خَيْرَ مَالِكِ",
				((TextView) row.findViewById(R.id.left_text_tv)).getText().toString().replace("\u0640", ""));

		// select verses 1..3, record, listen, then mark right
		markRight(reader, 0, 2);
		// List indices 0 to 2 are saved and index 3 is not, so the marked range includes both its
		// ends.
		List<MutoonVerse> verses = db(reader).ListMutoonArticleVerses(2, 1);
		assertTrue(verses.get(0).isSaved() && verses.get(2).isSaved() && !verses.get(3).isSaved());
		assertEquals(3, db(reader).getMutoonArticleWithId(2, 1).getSavedVersesCount());
		// The recording is kept under a path built from the same range, first index 0 and last
		// index 2.
		assertTrue(new File(Helper.getMutoonRecordingPermanentPath(reader, 2, 1, 0, 2)).exists());
		assertTrue(((MutoonVerse) list.getAdapter().getItem(3)).isSelected()); // the next verse
		// the book's progress lists its articles straight away
		reader.findViewById(R.id.progress_btn).performClick();
		// The progress button starts the articles screen. Its row 0 shows 3 of 7 verses, the same
		// counts the database reported.
		ProgressBar bar = progressRow(shadowOf(reader).getNextStartedActivity(), MutoonArticlesProgressActivity.class, 0);
		assertEquals(3, bar.getProgress());
		assertEquals(7, bar.getMax());
	}

	@Test
	public void anOrdinaryBookGoesThroughItsSections() throws Exception {
		MutoonContentActivity reader = openBook(1).get();
		// Marks list positions 1 and 2 of book 1's first page, which is two verses.
		markRight(reader, 1, 2);
		// progress from the books list: books, then the book's sections, then the section's articles
		books.findViewById(R.id.progress_btn).performClick();
		Intent intent = shadowOf(books).getNextStartedActivity();
		// Row 1 of the books progress shows the 2 marked verses.
		assertEquals(2, progressRow(intent, BookProgressActivity.class, 1).getProgress());
		// The click passes no view; only the position and id are used to open the book's sections.
		last.getListView().performItemClick(null, 1, 1);
		intent = shadowOf(last).getNextStartedActivity();
		assertEquals(HierarchyProgressActivity.class.getName(), intent.getComponent().getClassName());
		ProgressBar bar = progressRow(intent, HierarchyProgressActivity.class, 0);
		assertEquals(2, bar.getProgress());
		// The section holds 4 verses, 2 of them marked.
		assertEquals(4, bar.getMax());
		last.getListView().performItemClick(null, 0, 0);
		bar = progressRow(shadowOf(last).getNextStartedActivity(), MutoonArticlesProgressActivity.class, 0);
		assertEquals(2, bar.getProgress());
		// the reader's own buttons take the same section screens
		reader.findViewById(R.id.progress_btn).performClick();
		// In an ordinary book the reader's progress button goes straight to the section screen,
		// and its index button to BookIndexActivity.
		assertEquals(HierarchyProgressActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		reader.findViewById(R.id.index_btn).performClick();
		assertEquals(BookIndexActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notesSharesBookmarksAndIndex() throws Exception {
		ActivityController<MutoonContentActivity> controller = openBook(0);
		MutoonContentActivity reader = controller.get();
		MutoonPageFragment page = current(reader);
		ListView list = page.getVersesListView();
		View fragmentView = page.getView();
		// Selects list position 1; the note is then stored with verse id 2, because verse ids
		// start at 1 while list positions start at 0.
		tap(list, 1);
		// a note on verse 2
		fragmentView.findViewById(R.id.note_btn).performClick();
		assertEquals(View.VISIBLE, fragmentView.findViewById(R.id.edit_note).getVisibility());
		((EditText) fragmentView.findViewById(R.id.note_text)).setText("ward");
		fragmentView.findViewById(R.id.done_bttn).performClick();
		// Reads the notes for book id 2 with verse 2, which must hold exactly the text typed.
		List<Note> notes = db(reader).listNotesForPage(0, "Mutoon", -1, 2);
		assertEquals(1, notes.size());
		assertEquals("ward", notes.get(0).getText());
		assertEquals(2, notes.get(0).getVerseId());
		assertTrue(((MutoonVerse) list.getAdapter().getItem(1)).hasNote());
		// share the selected verse: a picture and its text
		fragmentView.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(reader).getNextStartedActivity();
		assertEquals(ShareChooserActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries a picture stream and, once U+0640 is stripped, a fragment of
		// the selected verse's text.
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).replace("\u0640", "").contains("مُصَلِّيًا عَلَى"));

		// the ribbon with no bookmark yet adds one
		reader.findViewById(R.id.last_accessed_bookmark).performClick();
		Intent add = shadowOf(reader).getNextStartedActivity();
		assertEquals("Mutoon", add.getStringExtra("type_extra"));
		AddBookmarkActivity adding = Robolectric.buildActivity(AddBookmarkActivity.class, add).setup().get();
		((EditText) adding.findViewById(R.id.enter_bookmark_title)).setText("here");
		adding.findViewById(R.id.confirm_add_bookmark).performClick();
		// Activities built one by one are not linked, so the bookmark screen's result is handed
		// back to the reader by hand.
		shadowOf(reader).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		// Pausing and resuming makes the reader pick up the new bookmark; the ribbon later depends
		// on it.
		controller.pause().resume();
		assertEquals("here", db(reader).getLatestBookmark("Mutoon", 2, -1).getTitle());

		// the index of a special book lists its articles; picking one opens it
		reader.findViewById(R.id.index_btn).performClick();
		Intent index = shadowOf(reader).getNextStartedActivity();
		assertEquals(MutoonArticlesIndexActivity.class.getName(), index.getComponent().getClassName());
		// A special book's index button opens the articles index; the wait below needs both of its
		// articles listed.
		final MutoonArticlesIndexActivity indexActivity = Robolectric.buildActivity(MutoonArticlesIndexActivity.class, index).setup().get();
		final ListView articles = (ListView) indexActivity.findViewById(R.id.index_list);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return articles.getAdapter().getCount() == 2;
			}
		}, 10000);
		tap(articles, 1);
		// The chosen article comes back as the index's result, passed back by hand like the
		// bookmark's. The looper is then drained so that the reader moves to article 2.
		shadowOf(reader).receiveResult(index, shadowOf(indexActivity).getResultCode(), shadowOf(indexActivity).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, current(reader).getArticleId());
		// now the ribbon takes the reader back to its page
		reader.findViewById(R.id.last_accessed_bookmark).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, current(reader).getArticleId());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aLargeLandscapeScreenShowsTwoArticlesSideBySide() throws Exception {
		// The xlarge-land qualifier gives the reader a two-pages fragment instead of one page per
		// pager item.
		MohafezActivity home = TestApp.start().get();
		final MutoonContentActivity reader = reader(home, 0).get();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the left side's verse list has rows, treating an unattached fragment
				// as not ready.
				MutoonTwoPagesFragment f = twoPages(reader);
				return f != null && f.getLeftVersesListView().getAdapter().getCount() > 0;
			}
		}, 10000);
		MutoonTwoPagesFragment pages = twoPages(reader);
		// the right side is the first article, the left side the second
		assertEquals(1, pages.getRightArticleId());
		assertEquals(2, pages.getLeftArticleId());
		ListView left = pages.getLeftVersesListView();
		assertEquals(7, left.getAdapter().getCount());
		View row = left.getAdapter().getView(0, null, left);
		assertEquals("كَلَامُنَا لَفْظٌ مُفِيدٌ كَاسْتَقِمْ",
				((TextView) row.findViewById(R.id.right_text_tv)).getText().toString().replace("\u0640", ""));
		// Marks left-side positions 4 and 5, using the two-pages view for the buttons.
		markRight(reader, pages.getView(), left, 4, 5);
		List<MutoonVerse> verses = db(reader).ListMutoonArticleVerses(2, 2);
		assertTrue(verses.get(4).isSaved() && verses.get(5).isSaved() && !verses.get(3).isSaved());
		// Article 1, on the right side, gains no saved verses, so the marks went only to the left
		// article.
		assertEquals(0, db(reader).getMutoonArticleWithId(2, 1).getSavedVersesCount());
	}

	/**
	 * Returns the first two-pages fragment attached to the reader, or null if none is attached
	 * yet.
	 */
	static MutoonTwoPagesFragment twoPages(MutoonContentActivity reader) {
		for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
			if (f instanceof MutoonTwoPagesFragment) {
				return (MutoonTwoPagesFragment) f;
			}
		}
		return null;
	}

	@Test
	public void audioIsDownloadedDeletedAndCancelled() throws Exception {
		// The File that StandIn.start returns is later used as the directory holding the request
		// log and the pid file.
		StandIn.start();
		MutoonContentActivity reader = openBook(0).get();
		final DataBaseAccess db = db(reader);
		reader.findViewById(R.id.download_manager_btn).performClick();
		Intent manager = shadowOf(reader).getNextStartedActivity();
		final MutoonArticlesFileManagerActivity files = Robolectric.buildActivity(MutoonArticlesFileManagerActivity.class,
				manager).setup().get();
		final ListView list = (ListView) files.findViewById(android.R.id.list);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}, 10000);
		// Before any download, the first row shows the percent text formatted for 0.
		assertEquals(percent(files, 0), shownPercent(list));
		// download the first article's verses from the books server
		tap(list, 0);
		files.findViewById(R.id.download_btn).performClick();
		// Waits until the stored count, the row object's count and its downloading flag are all
		// done. The delete below must meet the delete form, not the cancel form shown for a
		// running download.
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				MutoonArticle row = (MutoonArticle) list.getAdapter().getItem(0);
				return db.getMutoonArticleWithId(2, 1).getDownloadVersesCount() == 7 && row.getDownloadVersesCount() == 7 && !row.isDownloading();
			}
		}, 20000);
		// Verse 7 is the last of the article's 7 verses, so its file exists only if the whole
		// download finished.
		File verse = new File(Helper.getMutoonBasePath(reader, 2, db.getMutoonArticleHierarchies(1, 2), 1, true) + "7.mp3");
		assertTrue(verse.length() > 0);
		// the screen opened again shows the stored count as its percent
		MutoonArticlesFileManagerActivity again = Robolectric.buildActivity(MutoonArticlesFileManagerActivity.class, manager).setup().get();
		ListView reopened = (ListView) again.findViewById(android.R.id.list);
		TestApp.idleUntil(() -> reopened.getAdapter().getCount() == 2, 10000);
		assertEquals(percent(again, 100), shownPercent(reopened));
		// then delete them
		tap(list, 0);
		files.findViewById(R.id.delete_btn).performClick();
		confirm(files, true);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return db.getMutoonArticleWithId(2, 1).getDownloadVersesCount() == 0;
			}
		}, 10000);
		assertTrue(!verse.exists());

		// a download still running is cancelled (the server is held still meanwhile)
		final File log = new File(StandIn.start(), "requests.log");
		// Only bytes written after this offset are read later, since the log keeps entries from
		// earlier tests and runs.
		final int logged = (int) log.length(); // the log outlives earlier tests and runs
		String server = new String(Files.readAllBytes(new File(StandIn.start(), "pid").toPath())).trim();
		// SIGSTOP freezes the process named in the pid file, so the download stays in flight until
		// SIGCONT is sent.
		new ProcessBuilder("kill", "-STOP", server).start().waitFor();
		try {
			tap(list, 1);
			files.findViewById(R.id.download_btn).performClick();
			TestApp.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					// The running download is found by its task key in DownloadFileManeger.
					return DownloadFileManeger.containsTask("2_1_2");
				}
			}, 10000);
			tap(list, 1);
			files.findViewById(R.id.delete_btn).performClick();
			confirm(files, false);
		} finally {
			// Sent in finally, so the process is resumed even when a step above fails.
			new ProcessBuilder("kill", "-CONT", server).start().waitFor();
		}
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				byte[] all = Files.readAllBytes(log.toPath());
				// Counts over the new bytes only: more than two pieces needs at least two
				// occurrences of the marker.
				return new String(all, logged, all.length - logged).split("alfiya/2/").length > 2; // both held requests answered
			}
		}, 10000);
		// Half a second passes before the main looper is drained, so work that follows the
		// answered requests can post its messages first.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getMutoonArticleWithId(2, 2).getDownloadVersesCount());
		// The sibling folder named 2 beside article 1's folder; it must be missing or empty after
		// the cancel.
		String[] kept = new File(verse.getParentFile().getParentFile(), "2").list(); // m/2/2/
		assertTrue(kept == null || kept.length == 0);
		assertTrue(!DownloadFileManeger.containsTask("2_1_2"));
		assertTrue(!((MutoonArticle) list.getAdapter().getItem(1)).isDownloading());

		// an ordinary book's articles screen goes up to its sections, which download and delete whole
		books.getListView().getAdapter().getView(0, null, books.getListView()).findViewWithTag("1").performClick();
		MutoonContentActivity other = Robolectric.buildActivity(MutoonContentActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
		other.findViewById(R.id.download_manager_btn).performClick();
		final MutoonArticlesFileManagerActivity articles = Robolectric.buildActivity(MutoonArticlesFileManagerActivity.class,
				shadowOf(other).getNextStartedActivity()).setup().get();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The up button shows only after the articles screen has loaded; for an ordinary
				// book it leads to the sections screen.
				return articles.findViewById(R.id.up_btn).getVisibility() == View.VISIBLE;
			}
		}, 10000);
		articles.findViewById(R.id.up_btn).performClick();
		final BooksFileManagerActivity sections = Robolectric.buildActivity(BooksFileManagerActivity.class,
				shadowOf(articles).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) sections.findViewById(android.R.id.list);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		}, 10000);
		// twice on the same screen: the second delete finds the files where the first did
		for (int round = 0; round < 2; round++) {
			tap(rows, 0);
			sections.findViewById(R.id.download_btn).performClick();
			TestApp.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					BookHierarchy row = (BookHierarchy) rows.getAdapter().getItem(0);
					// Waits for article 3's 4 verses to be stored and for the row to be neither in
					// progress nor waiting.
					return db.getMutoonArticleWithId(3, 3).getDownloadVersesCount() == 4 && !row.isInProgress() && !row.getWaiting();
				}
			}, 20000);
			verse = new File(Helper.getMutoonBasePath(reader, 3, db.getMutoonArticleHierarchies(3, 3), 3, true) + "4.mp3");
			assertTrue(verse.length() > 0);
			tap(rows, 0);
			sections.findViewById(R.id.delete_btn).performClick();
			confirm(sections, true);
			TestApp.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return db.getMutoonArticleWithId(3, 3).getDownloadVersesCount() == 0;
				}
			}, 10000);
			assertTrue(!verse.exists());
		}
	}

	static String percent(Context c, float percent) {
		// Formats with the locale from Helper.getFormatLocal, so the digits match the screen.
		// percent(files, 0) gives the 0 percent text.
		return String.format(Helper.getFormatLocal(c), c.getString(R.string.percent_txt), percent);
	}

	/** The first row's download percent. */
	static String shownPercent(ListView list) {
		// Builds row 0 fresh with no convert view and reads its percent text.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.percent_tv)).getText().toString();
	}

	/** Presses yes on the delete/cancel confirmation, which lists what is to be deleted (or cancelled). */
	static void confirm(FragmentActivity a, boolean delete) {
		// Drains the looper so that the dialog's fragment transaction has run before it is looked
		// up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CONFIRM_DIALOG")).getView();
		// With delete true the delete part is visible and the cancel part hidden; with false it is
		// the other way round.
		assertEquals(delete ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.delete_layout).getVisibility());
		assertEquals(delete ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.cancel_layout).getVisibility());
		dialog.findViewById(R.id.yes_btn).performClick();
	}

	@Test
	public void playsVersesFromTheServerAndSearches() throws Exception {
		final File log = new File(StandIn.start(), "requests.log");
		final MutoonContentActivity reader = openBook(0).get();
		final DataBaseAccess db = db(reader);
		// Marks verse 1 alone, so it is saved before playback and the selection moves to verse 2.
		markRight(reader, 0, 0);
		MutoonPageFragment page = current(reader);
		ListView list = page.getVersesListView();
		tap(list, 1); // the selection moved to verse 2: back to verse 1
		tap(list, 0);
		// verse 1's file on the card does not play: it is fetched again and played
		File verse = new File(Helper.getMutoonBasePath(reader, 2, db.getMutoonArticleHierarchies(1, 2), 1, true) + "1.mp3");
		verse.getParentFile().mkdirs();
		// Puts 7 bytes of junk where verse 1's audio is looked for.
		Files.write(verse.toPath(), "damaged".getBytes());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			boolean first = true;

			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// The first source gets a null MediaInfo, so the damaged file is not played. Every
				// later source gets a duration of 1000.
				ShadowMediaPlayer.MediaInfo info = first ? null : new ShadowMediaPlayer.MediaInfo(1000, 0);
				first = false;
				return info;
			}
		});
		page.getView().findViewById(R.id.play_reader_btn).performClick();
		final ListView verses = list;
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// the flag is stored before the download's message reaches the reader
				return db.getMutoonVerseWithId(2, 1, 1).isDownloaded()
						&& ((MutoonVerse) verses.getAdapter().getItem(0)).getHighlightState() == MutoonVerse.HIGHLIGHT_STATE_PLAYING;
			}
		}, 20000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("alfiya/1/1.mp3"));
		// The fetched file is larger than the 7 junk bytes written above.
		assertTrue(verse.length() > 100);
		assertTrue(db.getMutoonVerseWithId(2, 1, 1).isSaved()); // still memorised
		MutoonVerse first = (MutoonVerse) list.getAdapter().getItem(0);
		assertEquals(MutoonVerse.HIGHLIGHT_STATE_PLAYING, first.getHighlightState());
		assertEquals("1_1_2", reader.getCurrentlyPlayingIdentifier());
		// Two seconds is past the 1000 duration, so the verse completes and its highlight returns
		// to the saved state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // played to its end
		assertEquals(MutoonVerse.HIGHLIGHT_STATE_SAVED, first.getHighlightState());

		// search, with the search database installed from the server first
		((EditText) reader.findViewById(R.id.edit_search_query)).setText("كلامنا");
		reader.findViewById(R.id.button_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no search database, the search button shows this dialog instead of searching.
		final DialogFragment install = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("missing_search_database_dialog");
		install.getView().findViewById(R.id.button_install).performClick();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the install dialog becomes cancelable again, which the test
				// takes as the end of the install.
				return install.isCancelable();
			}
		}, 30000);
		reader.findViewById(R.id.button_search).performClick();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Searching again moves the reader to the article that holds the match, article 2,
				// and its first verse is search-highlighted.
				return current(reader).getArticleId() == 2;
			}
		}, 10000);
		assertTrue(((MutoonVerse) current(reader).getVersesListView().getAdapter().getItem(0)).isSearchHighlighted());
	}
}
