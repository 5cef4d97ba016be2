/*
 * Exercises the hadith part of the app from the home screen: the books list, the progress screens,
 * the reader's pages, index, notes, bookmarks, search, audio and the section file manager.
 * Robolectric does not start activities by itself, so each helper builds the next screen from the
 * intent the last one started. Answers from child screens are handed back with receiveResult. Work
 * that finishes later is awaited with TestApp.idleUntil, which polls a condition until a timeout.
 * drag replays finger moves on HadithScrollView, and waitForPage waits until a page counts as
 * loaded. Tests that download call StandIn.start and mark external storage as mounted.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.TreeManager;
import net.lanvivex.android.mohafez.lite.shapes.HadithScrollView;
import net.lanvivex.android.mohafez.lite.views.MissingSearchDataBaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Hadith: the books list, progress, index, reader and audio file manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaPlayer.class)
public class HadithTest {

	/** The hadith books screen as the home screen's hadith button opens it, its shelves loaded. */
	static BooksActivity openBooks() throws Exception {
		MohafezActivity home = TestApp.start().get();
		// the host plays any source
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// Every source is 10000 ms long with no preparation delay, which gives the audio cues
			// in the play test something to seek into.
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
		home.findViewById(R.id.hadith_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BooksActivity.class.getName(), intent.getComponent().getClassName());
		final BooksActivity books = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
		// The shelves load asynchronously; the wait lasts up to 10000 ms for the adapter's first
		// row.
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return books.getListAdapter().getCount() > 0;
			}
		}, 10000);
		return books;
	}

	/** The first book on the first shelf. */
	static View firstBook(BooksActivity books) {
		ListView list = books.getListView();
		// The list is never laid out in a test, so it is measured and laid out at 480 by 800 here
		// to create its first child row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		// Inside that row the first book is the view tagged "0".
		return list.getChildAt(0).findViewWithTag("0");
	}

	/** The reader opened from the books list, its first page (the section's title) loaded. */
	static ActivityController<HadithContentActivity> openReader() throws Exception {
		return openReader(openBooks());
	}

	static ActivityController<HadithContentActivity> openReader(BooksActivity books) throws Exception {
		firstBook(books).performClick();
		Intent intent = shadowOf(books).getNextStartedActivity();
		ActivityController<HadithContentActivity> reader = Robolectric.buildActivity(HadithContentActivity.class, intent).setup();
		// Title page of section 1: the kind is not hadith and the id is 1.
		waitForPage(pager(reader.get()), false, 1);
		return reader;
	}

	static HadithScrollView pager(Activity reader) {
		return (HadithScrollView) reader.findViewById(R.id.pager);
	}

	static String text(HadithContentFragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Waits until the reader shows the given page (a hadith or a section's title page), loaded. */
	static HadithContentFragment waitForPage(final HadithScrollView pager, final boolean hadith, final int id) throws Exception {
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				HadithContentFragment f = (HadithContentFragment) pager.getCurrentFragment();
				// A page counts as loaded only when it is the current fragment with a view, has
				// the asked kind and id, shows sanad text, and has its note button enabled.
				return f != null && f.getView() != null && f.isHadith() == hadith && f.getItemId() == id
						&& text(f, R.id.sanad_tv).length() > 0 && f.getView().findViewById(R.id.note_btn).isEnabled();
			}
		}, 10000);
		return (HadithContentFragment) pager.getCurrentFragment();
	}

	/** A slow finger drag across part of the pager's width (to the right, part > 0: the next page). */
	static void drag(HadithScrollView pager, double part) {
		// The drag is centred. On a width of 480 with part 0.9, dx is 432 and it runs from 24 to
		// 456; with part -0.9 it runs from 456 to 24.
		int dx = (int) (part * pager.getWidth()), x = (pager.getWidth() - dx) / 2, y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 30 ms apart, each covering a tenth of dx.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		// held still before lifting: no fling, the distance decides
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		// Lifted 300 ms after the last move at the same point, so there is no speed for a fling.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** drag, then the page in view once loaded. */
	static HadithContentFragment swipe(HadithScrollView pager, double part) throws Exception {
		drag(pager, part);
		HadithContentFragment f = (HadithContentFragment) pager.getCurrentFragment();
		// Waits on whatever page is current after the drag, so a drag that does not turn the page
		// still returns the loaded page.
		return waitForPage(pager, f.isHadith(), f.getItemId());
	}

	static DataBaseAccess db(Activity a) {
		return ((MohafezApplication) a.getApplication()).getDataBaseAccess();
	}

	/** Records the selection (the host's recorder writes no file: the test puts one there) and gives the verdict. */
	static void recordAndJudge(PageFragment f, int verdictButton) throws Exception {
		// Granted first so the record button records instead of asking for the permission.
		shadowOf(f.getActivity().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View v = f.getView();
		// First click starts recording and the second one stops it.
		v.findViewById(R.id.record_btn).performClick();
		Files.write(new File(Helper.getRecordingPath(f.getActivity())).toPath(), new byte[] { 1, 2, 3 });
		v.findViewById(R.id.record_btn).performClick();
		// Runs the work posted by the stop before the recording is played back.
		shadowOf(Looper.getMainLooper()).idle();
		v.findViewById(R.id.play_user_btn).performClick();
		// The right and wrong buttons appear only after the user's own recording is played.
		assertEquals(View.VISIBLE, v.findViewById(R.id.right_wrong_layout).getVisibility());
		v.findViewById(verdictButton).performClick();
	}

	/** Fills in the add-bookmark screen the app started from an activity and hands its answer back. */
	static void addBookmark(Activity from, Intent add, String title) {
		AddBookmarkActivity adding = Robolectric.buildActivity(AddBookmarkActivity.class, add).setup().get();
		((EditText) adding.findViewById(R.id.enter_bookmark_title)).setText(title);
		adding.findViewById(R.id.confirm_add_bookmark).performClick();
		// Hands the add screen's result code and intent to `from` as the answer to the `add`
		// request.
		shadowOf(from).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
	}

	/** A progress list's first row, once loaded: its name and its progress bar (done/all). */
	static String firstRow(final ListView list) throws Exception {
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}, 10000);
		return rowText(list);
	}

	static String rowText(ListView list) {
		// Builds the row straight from the adapter, since the list is not laid out.
		View row = list.getAdapter().getView(0, null, list);
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.progress_bar);
		// For example a book name followed by " 1/2" when one of two items is memorised.
		return ((TextView) row.findViewById(R.id.sura_name_tv)).getText() + " " + bar.getProgress() + "/" + bar.getMax();
	}

	/** Waits until the list's first row reads so. */
	static void waitForRow(final ListView list, final String text) throws Exception {
		// Longer timeout, because downloads and deletes change this row.
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(list).equals(text);
			}
		}, 20000);
	}

	@Test
	public void booksListShowsTheHadithBookAndOpensTheReader() throws Exception {
		BooksActivity books = openBooks();
		View book = firstBook(books);
		assertEquals("مختارات من الأربعين النووية", ((TextView) book.findViewById(R.id.book_title_textview)).getText().toString());
		book.performClick();
		Intent reader = shadowOf(books).getNextStartedActivity();
		assertEquals(HadithContentActivity.class.getName(), reader.getComponent().getClassName());
		// The chosen book reaches the reader as the main_book_id_extra 1.
		assertEquals(1, reader.getIntExtra("main_book_id_extra", -1));
	}

	@Test
	public void aHadithMarkedRightCountsInTheProgressScreens() throws Exception {
		BooksActivity books = openBooks();
		books.findViewById(R.id.progress_btn).performClick();
		BookProgressActivity progress = Robolectric.buildActivity(BookProgressActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
		// Two hadith and none memorised yet.
		assertEquals("مختارات من الأربعين النووية 0/2", firstRow(progress.getListView()));
		// nothing memorised yet: the book does not open
		shadowOf(progress).clearNextStartedActivities();
		shadowOf(progress.getListView()).performItemClick(0);
		assertNull(shadowOf(progress).getNextStartedActivity());

		ActivityController<HadithContentActivity> reader = openReader(books);
		// A 0.9 swipe from the title page lands on hadith 1, which is then judged right.
		recordAndJudge(swipe(pager(reader.get()), 0.9), R.id.right_btn);
		books.findViewById(R.id.progress_btn).performClick();
		// A fresh progress screen reads the counts again.
		progress = Robolectric.buildActivity(BookProgressActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
		assertEquals("مختارات من الأربعين النووية 1/2", firstRow(progress.getListView()));
		shadowOf(progress.getListView()).performItemClick(0);
		Intent intent = shadowOf(progress).getNextStartedActivity();
		assertEquals(HierarchyProgressActivity.class.getName(), intent.getComponent().getClassName());
		HierarchyProgressActivity sections = Robolectric.buildActivity(HierarchyProgressActivity.class, intent).setup().get();
		// The section row has the same count as the book row.
		assertEquals("أحاديث مختارة 1/2", firstRow(sections.getListView()));

		// The reader's own progress button opens the section screen directly.
		reader.get().findViewById(R.id.progress_btn).performClick();
		intent = shadowOf(reader.get()).getNextStartedActivity();
		sections = Robolectric.buildActivity(HierarchyProgressActivity.class, intent).setup().get();
		assertEquals("أحاديث مختارة 1/2", firstRow(sections.getListView()));
	}

	/** The reader's index (right toolbar), with the list of the given tab loaded. */
	static BookIndexActivity openIndex(HadithContentActivity reader, int tabButton, int listId) throws Exception {
		reader.findViewById(R.id.index_btn).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		BookIndexActivity index = Robolectric.buildActivity(BookIndexActivity.class, intent).setup().get();
		// The tab button chooses which list the index shows.
		index.findViewById(tabButton).performClick();
		final ListView list = (ListView) index.findViewById(listId);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}, 10000);
		return index;
	}

	static String row(BookIndexActivity index, int listId, int textId) {
		ListView list = (ListView) index.findViewById(listId);
		// Every index list used here is expected to hold exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(textId)).getText().toString();
	}

	/** Picks the first row of an index list and hands the index's answer back to the reader. */
	static void choose(HadithContentActivity reader, BookIndexActivity index, int listId) {
		((ListView) index.findViewById(listId)).performItemClick(null, 0, 0);
		// Picking a row finishes the index with its answer.
		assertTrue(index.isFinishing());
		// The index's own intent stands for the request it answers.
		shadowOf(reader).receiveResult(index.getIntent(), shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
	}

	@Test
	public void theIndexListsTheSectionBookmarksAndNotesAndOpensEach() throws Exception {
		HadithContentActivity reader = openReader().get();
		HadithScrollView pager = pager(reader);
		View v = swipe(pager, 0.9).getView();
		v.findViewById(R.id.note_btn).performClick();
		((EditText) v.findViewById(R.id.note_text)).setText("النية");
		// A note is saved on hadith 1; the next swipe moves to hadith 2, where the index is
		// opened.
		v.findViewById(R.id.done_bttn).performClick();
		swipe(pager, 0.9);

		// on hadith 2: the section in the tree, and a bookmark added from the index
		BookIndexActivity index = openIndex(reader, R.id.index_btn, R.id.index_list);
		assertEquals("أحاديث مختارة", row(index, R.id.index_list, R.id.name_tv));
		index.findViewById(R.id.bookmarks_btn).performClick();
		index.findViewById(R.id.add_bookmark_btn).performClick();
		addBookmark(index, shadowOf(index).getNextStartedActivity(), "حسن الإسلام");
		// The row shows the given title followed by a label with hadith 2's number.
		assertEquals("حسن الإسلام - حديث ٢", row(index, R.id.bookmarks_list, R.id.bookmark_name_tv));
		index.findViewById(R.id.index_btn).performClick();
		choose(reader, index, R.id.index_list);
		// The section row leads to the section's title page.
		waitForPage(pager, false, 1);

		index = openIndex(reader, R.id.notes_btn, R.id.notes_list);
		// Asserts that the one note is listed.
		row(index, R.id.notes_list, R.id.note_item_title_tv);
		choose(reader, index, R.id.notes_list);
		// The note opens the hadith it was written on.
		waitForPage(pager, true, 1);

		index = openIndex(reader, R.id.bookmarks_btn, R.id.bookmarks_list);
		choose(reader, index, R.id.bookmarks_list);
		// The bookmark opens hadith 2, where it was added.
		waitForPage(pager, true, 2);
	}

	@Test
	public void swipesMoveBetweenChapterAndHadithPagesAndThePlaceIsKept() throws Exception {
		ActivityController<HadithContentActivity> reader = openReader();
		HadithContentActivity activity = reader.get();
		HadithScrollView pager = pager(activity);
		HadithContentFragment f = (HadithContentFragment) pager.getCurrentFragment();
		assertEquals("أحاديث مختارة", text(f, R.id.sanad_tv));
		// The title page is first, so no page comes before it.
		assertNull(pager.getPreviousFragment());

		f = swipe(pager, 0.9);
		assertTrue(f.isHadith());
		assertEquals(1, f.getItemId());
		String hadith = "عن أمير المؤمنين أبي حفص عمر بن الخطاب رضي الله عنه قال: سمعت رسول الله صلى الله عليه وسلم يقول: إنما الأعمال بالنيات، وإنما لكل امرئ ما نوى، فمن كانت هجرته إلى الله ورسوله فهجرته إلى الله ورسوله، ومن كانت هجرته لدنيا يصيبها أو امرأة ينكحها فهجرته إلى ما هاجر إليه.";
		assertEquals(hadith.substring(0, 97), text(f, R.id.sanad_tv));
		// The text is split between the two views at character 97: sanad_tv holds the first 97 and
		// content_tv the rest.
		assertEquals(hadith.substring(97), text(f, R.id.content_tv));

		assertEquals(2, swipe(pager, 0.9).getItemId());
		// The section has two hadith, so nothing comes after hadith 2.
		assertNull(pager.getNextFragment());
		// A forward swipe on the last page stays there.
		assertEquals(2, swipe(pager, 0.9).getItemId());
		assertEquals(1, swipe(pager, -0.9).getItemId());
		// A 0.3 drag is too short to turn the page, so hadith 1 stays.
		assertEquals(1, swipe(pager, 0.3).getItemId());

		// the place is kept on stop: the book opens again at hadith 1
		reader.pause().stop();
		activity = Robolectric.buildActivity(HadithContentActivity.class, activity.getIntent()).setup().get();
		waitForPage(pager(activity), true, 1);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aLargeLandscapeScreenShowsTwoPagesSideBySide() throws Exception {
		BooksActivity books = openBooks();
		firstBook(books).performClick();
		HadithContentActivity activity = Robolectric.buildActivity(HadithContentActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
		final HadithScrollView pager = pager(activity);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// On an extra-large landscape screen the pager holds two-page fragments; the left
				// sanad text marks the spread as loaded.
				HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) pager.getCurrentFragment();
				return f != null && f.getView() != null && ((TextView) f.getView().findViewById(R.id.left_sanad_tv)).getText().length() > 0;
			}
		}, 10000);
		// the section's title on the right, hadith 1 on the left
		HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) pager.getCurrentFragment();
		View v = f.getView();
		assertEquals("أحاديث مختارة", ((TextView) v.findViewById(R.id.right_sanad_tv)).getText().toString());
		assertEquals(1, f.getLeftItemId());
		assertTrue(((TextView) v.findViewById(R.id.left_content_tv)).getText().toString().startsWith("إنما الأعمال بالنيات"));
		// the one hadith of the spread is what is recorded and marked
		recordAndJudge(f, R.id.right_btn);
		// Judging the spread marks hadith 1, its only hadith, as saved.
		assertTrue(db(activity).getArticleWithId(1, 1).isSaved());

		drag(pager, 0.9);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				HadithTwoPagesContentFragment f = (HadithTwoPagesContentFragment) pager.getCurrentFragment();
				// A full drag moves one page, so hadith 2 becomes the right page of the next
				// spread.
				return f.getRightItemId() == 2 && ((TextView) f.getView().findViewById(R.id.right_content_tv)).getText().length() > 0;
			}
		}, 10000);
		f = (HadithTwoPagesContentFragment) pager.getCurrentFragment();
		assertEquals("من حسن إسلام المرء تركه ما لا يعنيه.", ((TextView) f.getView().findViewById(R.id.right_content_tv)).getText().toString());
	}

	@Test
	public void playStartsTheMatnAtItsCueAndTheSanadStopsThere() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
		BooksActivity books = openBooks();
		// hadith 1 as a download leaves it: its mp3 under ext/h/<book>/<section>/ and the flag set
		File mp3 = new File(Helper.getExternalStoragePath(books) + "/h/1/1/1.mp3");
		mp3.getParentFile().mkdirs();
		Files.write(mp3.toPath(), new byte[] { 1, 2, 3 });
		// With the flag set and the file present, play uses the local copy.
		db(books).setDownloadHadith(1, 1, true);
		final HadithContentActivity activity = openReader(books).get();
		View v = swipe(pager(activity), 0.9).getView();
		TextView sanad = (TextView) v.findViewById(R.id.sanad_tv), matn = (TextView) v.findViewById(R.id.content_tv);

		// Selecting the matn makes play seek to its cue.
		matn.performClick();
		v.findViewById(R.id.play_reader_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isPlayingTrack());
		// The matn's cue for hadith 1 is 6500 ms into the 10000 ms track.
		assertEquals(6500, activity.getMediaPlayerCurrentPosition());
		// The part being played turns blue and the other part stays black.
		assertEquals(Color.BLUE, matn.getCurrentTextColor());
		assertEquals(Color.BLACK, sanad.getCurrentTextColor());
		// A second press pauses.
		v.findViewById(R.id.play_reader_btn).performClick();
		assertFalse(activity.isPlayingTrack());

		matn.performClick();
		// The selection moves to the sanad, which plays from the start of the track.
		sanad.performClick();
		v.findViewById(R.id.play_reader_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, sanad.getCurrentTextColor());
		assertEquals(Color.BLACK, matn.getCurrentTextColor());
		// At about 6400 ms the sanad is still playing.
		shadowOf(Looper.getMainLooper()).idleFor(6400, TimeUnit.MILLISECONDS);
		assertTrue(activity.isPlayingTrack());
		// At about 6600 ms, past the 6500 ms cue, playback has stopped and the highlight is gone.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertFalse(activity.isPlayingTrack());
		assertEquals(Color.BLACK, sanad.getCurrentTextColor());

		// hadith 2 is not on the phone: play fetches it from the books server first
		v = swipe(pager(activity), 0.9).getView();
		v.findViewById(R.id.content_tv).performClick();
		v.findViewById(R.id.play_reader_btn).performClick();
		// Hadith 2 must first be downloaded; its matn cue is 4000 ms, so reaching that position
		// shows it was fetched and started.
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getMediaPlayerCurrentPosition() == 4000;
			}
		}, 20000);
		assertTrue(new File(mp3.getParentFile(), "2.mp3").length() > 0);
		// The fetch writes 2.mp3 beside 1.mp3 and sets the downloaded flag.
		assertTrue(db(activity).getArticleWithId(2, 1).isDownloaded());
	}

	@Test
	public void recordingMarkedRightSavesTheHadithAndWrongUnsavesIt() throws Exception {
		HadithContentActivity activity = openReader().get();
		HadithContentFragment f = swipe(pager(activity), 0.9);
		recordAndJudge(f, R.id.right_btn);
		// The user's recording is kept under user/h/1 as 1-1.3gp.
		assertTrue(new File(Helper.getExternalStoragePath(activity) + "/user/h/1/1-1.3gp").exists());
		assertTrue(db(activity).getArticleWithId(1, 1).isSaved());
		// A saved hadith's text takes saved_text_color.
		assertEquals(activity.getResources().getColor(R.color.saved_text_color), ((TextView) f.getView().findViewById(R.id.content_tv)).getCurrentTextColor());
		assertEquals(1, db(activity).listBooksProgress().get(0).getSavedArticlesCount());

		recordAndJudge(f, R.id.wrong_btn);
		assertFalse(db(activity).getArticleWithId(1, 1).isSaved());
		// A wrong verdict takes the hadith out of the book's count again.
		assertEquals(0, db(activity).listBooksProgress().get(0).getSavedArticlesCount());
	}

	@Test
	public void notesAreKeptPerHadithAndSharingSendsItsTextAndImage() throws Exception {
		HadithContentActivity activity = openReader().get();
		HadithContentFragment f = swipe(pager(activity), 0.9);
		View v = f.getView();
		EditText noteText = (EditText) v.findViewById(R.id.note_text);
		v.findViewById(R.id.note_btn).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.edit_note).getVisibility());
		noteText.setText("النية");
		v.findViewById(R.id.done_bttn).performClick();
		// The note icon appears once a note exists.
		assertEquals(View.VISIBLE, v.findViewById(R.id.note_icon_bttn).getVisibility());
		// a second edit changes the same note
		v.findViewById(R.id.note_btn).performClick();
		// Reopening the editor shows the stored note.
		assertEquals("النية", noteText.getText().toString());
		noteText.setText("النية والعمل");
		v.findViewById(R.id.done_bttn).performClick();
		// A second done updates the one note instead of adding another.
		List<Note> notes = db(activity).listNotesForBook("Hadith", -1, 1);
		assertEquals(1, notes.size());
		assertEquals("النية والعمل", notes.get(0).getText());
		assertEquals(1, notes.get(0).getArticle_id());
		v.findViewById(R.id.note_icon_bttn).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.view_note).getVisibility());
		assertEquals("النية والعمل", ((TextView) v.findViewById(R.id.note_tv)).getText().toString());

		v.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareChooserActivity.class.getName(), share.getComponent().getClassName());
		// The shared text begins with the sanad followed by the content.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(f, R.id.sanad_tv) + text(f, R.id.content_tv)));
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached image can be opened and is not empty.
		assertTrue(activity.getContentResolver().openInputStream(image).read() != -1);
	}

	@Test
	public void theRibbonBookmarksAHadithAndReturnsToIt() throws Exception {
		ActivityController<HadithContentActivity> reader = openReader();
		HadithContentActivity activity = reader.get();
		HadithScrollView pager = pager(activity);
		swipe(pager, 0.9);
		swipe(pager, 0.9);
		View ribbon = activity.findViewById(R.id.last_accessed_bookmark);
		ribbon.performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		// The ribbon opens the add-bookmark screen for the current hadith, 2, as an article and
		// not a hierarchy entry.
		assertEquals(2, add.getIntExtra("article_id_extra", -1));
		assertFalse(add.getBooleanExtra("is_hierarchy_extra", true));
		addBookmark(activity, add, "حسن الإسلام");
		// Pausing and resuming makes the reader pick up the new bookmark for its ribbon.
		reader.pause().resume();
		Bookmark bookmark = db(activity).getLatestBookmark("Hadith", 1, -1);
		assertEquals("حسن الإسلام", bookmark.getTitle());
		assertEquals(2, bookmark.getArticleId());
		// The new bookmark is also stored as the book's last accessed bookmark.
		assertEquals(bookmark.getId(), PreferenceManager.restoreHadithLastAccessedBookmarkId(activity, 1, -1));

		assertEquals(1, swipe(pager, -0.9).getItemId());
		ribbon.performClick();
		// From hadith 1 the ribbon goes back to the bookmarked hadith 2.
		waitForPage(pager, true, 2);
	}

	@Test
	public void searchInstallsItsDatabaseThenOpensEachMatch() throws Exception {
		StandIn.start();
		HadithContentActivity activity = openReader().get();
		((EditText) activity.findViewById(R.id.edit_search_query)).setText("رسول الله");
		activity.findViewById(R.id.button_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Searching without the search database shows this install dialog.
		final MissingSearchDataBaseDialog install = (MissingSearchDataBaseDialog) activity.getSupportFragmentManager().findFragmentByTag(MissingSearchDataBaseDialog.TAG);
		install.getView().findViewById(R.id.button_install).performClick();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The dialog becomes cancelable only once the install has finished, so this is
				// what the wait polls.
				return install.isCancelable(); // installed: the dialog may be closed
			}
		}, 20000);
		install.dismiss();

		activity.findViewById(R.id.button_search).performClick();
		TextView count = (TextView) activity.findViewById(R.id.text_search_matches_count);
		int found = activity.getResources().getColor(R.color.search_result);
		// The search jumps to the first match, hadith 1.
		HadithContentFragment f = waitForPage(pager(activity), true, 1);
		// Two matches in all, one in each hadith.
		assertEquals("1 of 2", count.getText().toString());
		// A match's content gets the search_result background colour.
		assertEquals(found, ((ColorDrawable) f.getView().findViewById(R.id.content_tv).getBackground()).getColor());
		activity.findViewById(R.id.button_next_match).performClick();
		f = waitForPage(pager(activity), true, 2);
		assertEquals("2 of 2", count.getText().toString());
		assertEquals(found, ((ColorDrawable) f.getView().findViewById(R.id.content_tv).getBackground()).getColor());
	}

	/** Checks the row, presses the manager's delete button and confirms; returns the dialog's shown part. */
	static int deleteOrCancel(HadithFileMangerActivity manager) {
		shadowOf((ListView) manager.findViewById(android.R.id.list)).performItemClick(0);
		manager.findViewById(R.id.delete_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CancelDeleteHadithConfirmDialog dialog = (CancelDeleteHadithConfirmDialog) manager.getSupportFragmentManager().findFragmentByTag("CONFIRM_DIALOG");
		// The delete layout shows when there are files to remove; the cancel layout shows while a
		// download is running.
		int shown = dialog.getView().findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE ? R.id.delete_layout : R.id.cancel_layout;
		dialog.getView().findViewById(R.id.yes_btn).performClick();
		return shown;
	}

	@Test
	public void theFileManagerDownloadsCancelsAndDeletesASection() throws Exception {
		StandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
		HadithContentActivity reader = openReader().get();
		reader.findViewById(R.id.download_manager_btn).performClick();
		HadithFileMangerActivity manager = Robolectric.buildActivity(HadithFileMangerActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		ListView list = (ListView) manager.findViewById(android.R.id.list);
		assertEquals("أحاديث مختارة 0/2", firstRow(list));
		final DataBaseAccess db = db(manager);
		File dir = new File(Helper.getExternalStoragePath(manager) + "/h/1/1");

		// cancel while the requests are on their way: the host holds them until then
		final CountDownLatch network = new CountDownLatch(1);
		final List<Thread> held = new CopyOnWriteArrayList<Thread>();
		final ProxySelector direct = ProxySelector.getDefault();
		// Every HTTP connection asks the default ProxySelector on its own thread. This selector
		// records that thread and blocks on the latch, so no request gets through until the test
		// releases it.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				held.add(Thread.currentThread());
				try {
					network.await();
				} catch (InterruptedException e) {
				}
				// Once released, each request goes on through the selector that was in place
				// before.
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			shadowOf(list).performItemClick(0);
			manager.findViewById(R.id.download_btn).performClick();
			TestApp.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					// both requests held, and the tree that queued them has let go of its lock
					synchronized (TreeManager.class) {
						// One request for each of the two hadith.
						return held.size() == 2;
					}
				}
			}, 10000);
			// The dialog offers a cancel because the download is still running.
			assertEquals(R.id.cancel_layout, deleteOrCancel(manager));
		} finally {
			// Done in finally so that a failed assertion still frees the blocked threads and
			// restores the selector.
			network.countDown();
			ProxySelector.setDefault(direct);
		}
		for (Thread t : held) {
			// Waits up to 10000 ms for each released request to end before the folder is checked.
			t.join(10000);
		}
		// After the cancel, neither file remains and no flag is set.
		assertEquals(0, dir.list().length);
		assertFalse(db.getArticleWithId(1, 1).isDownloaded());

		// download, then delete: twice on the same screen
		for (int round = 0; round < 2; round++) {
			shadowOf(list).performItemClick(0);
			manager.findViewById(R.id.download_btn).performClick();
			waitForRow(list, "أحاديث مختارة 2/2");
			assertTrue(db.getArticleWithId(1, 1).isDownloaded() && db.getArticleWithId(2, 1).isDownloaded());
			assertTrue(new File(dir, "1.mp3").length() > 0);
			assertTrue(new File(dir, "2.mp3").length() > 0);

			assertEquals(R.id.delete_layout, deleteOrCancel(manager));
			waitForRow(list, "أحاديث مختارة 0/2");
			assertFalse(db.getArticleWithId(1, 1).isDownloaded());
			assertEquals(0, dir.list().length);
			assertFalse(db.getArticleWithId(2, 1).isDownloaded());
		}
	}
}
