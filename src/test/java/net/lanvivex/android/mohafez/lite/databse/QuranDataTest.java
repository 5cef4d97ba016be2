/*
 * Drives DataBaseAccess against a freshly seeded database in each test: every test writes user
 * rows, reads them back through the queries the screens use, and checks that filters on page,
 * sura, rewaya and reciter keep other rows out and that edits and deletes show up in later reads.
 */
package net.lanvivex.android.mohafez.lite.databse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.lanvivex.android.mohafez.lite.MohafezActivity;
import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.TestApp;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPoint;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.LinePoint;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.PartSura;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseProgress;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Quran user tables through DataBaseAccess, as the reader, the khatma planner and the tools use them. */
@RunWith(RobolectricTestRunner.class)
public class QuranDataTest {

	/** The app's start, and the DataBaseAccess the app hands out. */
	static DataBaseAccess start() throws Exception {
		// Each call starts a new app process, so every test sees only the rows it writes itself.
		MohafezActivity activity = TestApp.start().get();
		return ((MohafezApplication) activity.getApplicationContext()).getDataBaseAccess();
	}

	@Test
	public void bookmarkAndItsKhatmaRoundTrip() throws Exception {
		DataBaseAccess db = start();
		// insertBookmark hands back only the new id, while insertBookmarkIfNotExists hands back
		// the Bookmark, new or found.
		int plain = db.insertBookmark("Quraan", 0, 1, 1, 1, 1, "plain", false, -1, false, 7);
		Bookmark bookmark = db.insertBookmarkIfNotExists("Quraan", 0, 2, 3, 2, 1, "werd", false, -1, false, 9);
		// the same place gives the same bookmark back
		assertEquals(bookmark.getId(), db.insertBookmarkIfNotExists("Quraan", 0, 2, 3, 2, 1, "other", false, -1, false, 9).getId());

		Khatma khatma = new Khatma();
		khatma.setBookmarkId(bookmark.getId());
		khatma.setKhatmaType("1");
		khatma.setStartSuraId(2);
		khatma.setStartVerseId(3);
		khatma.setEndSuraId(114);
		khatma.setEndVerseId(6);
		khatma.setDurationDays(30);
		khatma.setDailyAmount(20);
		khatma.setDailyAmountType("1");
		khatma.setWerdStartSuraId(2);
		khatma.setWerdStartVerseId(3);
		khatma.setWerdStartPage(2);
		khatma.setWerdEndSuraId(3);
		khatma.setWerdEndVerseId(20);
		khatma.setWerdEndPage(22);
		// Dates are kept as year_month_day with the month counted from zero as Calendar does, so
		// 2024_0_15 reads back below as 15 January 2024.
		khatma.setWerdDueDate("2024_0_15");
		khatma.setKhatmaStartDate("2024_0_15");
		khatma.setWeekdays("0,3,5");
		khatma.setAlarmTime1("8_30_0");
		khatma.setTotalNotifications(1);
		khatma.setActive(true);
		// saveKhatma writes through the connection it is given and returns the new khatma id,
		// which must be positive.
		int khatmaId = db.saveKhatma(khatma, db.getWritableDatabase(), false);
		assertTrue(khatmaId > 0);

		Khatma read = db.loadKhatmaFromBookmarkId(bookmark.getId());
		assertEquals(khatmaId, read.getId());
		assertEquals(22, read.getWerdEndPage());
		assertEquals(3, read.getWerdEndSuraId());
		assertEquals(20, read.getWerdEndVerseId());
		assertEquals("1", read.getDailyAmountType());
		assertEquals(Arrays.asList(0, 3, 5), read.getWeekdaysArray());
		Calendar startDate = read.getKhatmaStartDate();
		assertEquals(2024, startDate.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, startDate.get(Calendar.MONTH));
		assertEquals(15, startDate.get(Calendar.DAY_OF_MONTH));
		assertTrue(read.isActive());
		assertFalse(read.getWerdEndMsgShown());

		// the bookmark list joins the khatma, and each keeps its own id
		List<Bookmark> list = db.getBookmarkList("Quraan", 0, 1);
		// Both bookmarks come back, the plain one first, and only the werd bookmark carries a
		// khatma.
		assertEquals(2, list.size());
		assertEquals(plain, list.get(0).getId());
		assertNull(list.get(0).getKhatma());
		assertEquals(bookmark.getId(), list.get(1).getId());
		assertEquals(khatmaId, list.get(1).getKhatma().getId());
		assertEquals(2, db.getBookmarksInPage("Quraan", 0, 1, 2, -1, false).get(0).getPageIndex());

		// the next werd, then the end message
		read.setWerdStartPage(23);
		read.setWerdEndPage(41);
		read.setDoneDays(1);
		assertEquals(1, db.completeWerd(read, db.getWritableDatabase()));
		assertEquals(1, db.setWerdEndMsgShown(khatmaId, db.getWritableDatabase()));
		// Moves the bookmark to page 23 and verse 142; the khatma row is left as saved and is
		// still read back through the bookmark.
		db.editBookmarkRecord(bookmark.getId(), 23, 2, 142, false, -1);
		Bookmark moved = db.getBookmarkByIdWithKhatma(bookmark.getId());
		assertEquals(23, moved.getPageIndex());
		assertEquals(142, moved.getVerseId());
		assertEquals(23, moved.getKhatma().getWerdStartPage());
		assertEquals(41, moved.getKhatma().getWerdEndPage());
		assertEquals(1, moved.getKhatma().getDoneDays());
		assertTrue(moved.getKhatma().getWerdEndMsgShown());

		// The khatma goes first, then its bookmark; afterwards neither is found and only the plain
		// bookmark is listed.
		db.deleteKhatmaFromBookmarkId(bookmark.getId());
		db.deleteBookmark(bookmark.getId());
		assertNull(db.loadKhatmaFromBookmarkId(bookmark.getId()));
		assertNull(db.getBookmarkById(bookmark.getId()));
		assertEquals(1, db.getBookmarkList("Quraan", 0, 1).size());
	}

	@Test
	public void notesOfALine() throws Exception {
		DataBaseAccess db = start();
		// The second note is on another page and the third in another rewaya, so the lookups below
		// must keep both out.
		long id = db.insertNewNote(new Note(-1, "Quraan", 0, 3, 2, 2, 5, 1, "first", ""));
		db.insertNewNote(new Note(-1, "Quraan", 0, 1, 1, 1, 5, 1, "other page", ""));
		db.insertNewNote(new Note(-1, "Quraan", 0, 3, 2, 2, 5, 2, "other rewaya", ""));

		// The lookup finds only the first note; the note on another page and the one in rewaya 2
		// are skipped.
		Note note = db.getNoteofLine(5, "Quraan", 1, 2, 0);
		assertEquals(id, note.getId());
		assertEquals(2, note.getSuraId());
		assertEquals(3, note.getVerseId());
		assertEquals(1, db.listNotesForPage(2, "Quraan", 1, 0).size());

		note.setText("edited");
		assertEquals(1, db.modifyNoteText(note));
		assertEquals("edited", db.listNotesForPage(2, "Quraan", 1, 0).get(0).getText());

		assertTrue(db.deleteNote(id));
		assertNull(db.getNoteofLine(5, "Quraan", 1, 2, 0));
		// After the delete, rewaya 2 still lists its note on the same page, so only the one note
		// was removed.
		assertEquals(1, db.listNotesForPage(2, "Quraan", 2, 0).size());
	}

	@Test
	public void verseProgressCounts() throws Exception {
		DataBaseAccess db = start();
		// Progress is unique per verse, sura and rewaya: inserting the same triple again returns
		// the existing id instead of adding a second row.
		int id = db.insertQuranVerseProgress(new QuranVerseProgress(3, 2, 1));
		assertEquals(id, db.insertQuranVerseProgress(new QuranVerseProgress(3, 2, 1)));
		db.insertQuranVerseProgress(new QuranVerseProgress(4, 2, 1));
		db.insertQuranVerseProgress(new QuranVerseProgress(37, 2, 1));
		db.insertQuranVerseProgress(new QuranVerseProgress(1, 1, 1));
		db.insertQuranVerseProgress(new QuranVerseProgress(5, 2, 2));

		// Page 2 holds verses 3 and 4 of sura 2 in rewaya 1; verse 37 lies on a later page and the
		// rewaya 2 verse is filtered out, giving 2.
		List<QuranVerseProgress> page = db.getPageProgress(2, 1);
		assertEquals(2, page.size());
		assertEquals(2, page.get(0).getPageId());
		assertEquals(2, db.getPageSuraProgress(2, 2, 1).size());
		assertEquals(0, db.getPageSuraProgress(2, 1, 1).size());
		// Sura 2 in rewaya 1 counts verses 3, 4 and 37; the sura 1 verse and the rewaya 2 verse
		// stay out.
		assertEquals(3, db.getSuraProgress(2, 1).size());
		assertEquals(3, db.getSuraProgressCount(2, 1));
		// Index 1 of the sura list is sura 2, which carries its verse count of 286 beside the
		// progress count.
		Sura sura = db.listSewarWithProgressCount(1).get(1);
		assertEquals(2, sura.getSuraId());
		assertEquals(3, sura.getProgressCount());
		assertEquals(286, sura.getVersesCount());
		PartSura partSura = db.listPartSewarWithProgress(1).get(1);
		assertEquals(2, partSura.getSuraId());
		assertEquals(3, partSura.getProgressCount());

		// The delete takes sura before verse, unlike the progress constructor, and removes verse 3
		// only in rewaya 1, leaving rewaya 2's count at 1.
		db.deleteQuranVerseProgress(2, 3, 1);
		assertEquals(2, db.getSuraProgressCount(2, 1));
		assertEquals(1, db.getPageProgress(2, 1).size());
		assertEquals(1, db.getSuraProgressCount(2, 2));
	}

	@Test
	public void drawingPointsComeBackInOrder() throws Exception {
		DataBaseAccess db = start();
		// Two strokes on page 2: stroke n gets colour 0xFF00FF00 + n and thickness 2.5 × n, so
		// stroke 2 reads back as 0xFF00FF02 and 5.
		for (int stroke = 1; stroke <= 2; stroke++) {
			DrawingPath path = new DrawingPath();
			path.setType("Quraan");
			path.setBook_id(0);
			path.setPageId(2);
			path.setQuranRewayaId(1);
			path.setSuraId(2);
			path.setStartPoint(new DrawingPoint(stroke, 1));
			path.setEndPoint(new DrawingPoint(stroke, 9));
			path.setPenType("MARKER");
			path.setPenColor(0xFF00FF00 + stroke);
			path.setThickness(2.5f * stroke);
			// k runs 8, 5, 2, giving points (n*10 + k, k); for stroke 2 that is x 28, 25, 22 in
			// that order, and the reads must keep that order.
			for (int k = 8; k >= 2; k -= 3) {
				path.addToLinePoints(new LinePoint(stroke * 10 + k, k));
			}
			// as DrawingActivity.saveDrawingToDB stores a stroke
			long pathId = db.insertDrawingPath(path);
			// Each point takes the stroke's new row id before the bulk insert, since a LinePoint
			// carries its path id.
			for (LinePoint point : path.getLinePoints()) {
				point.setPathId((int) pathId);
			}
			db.bulkInsertLinePoint(path.getLinePoints());
		}

		List<DrawingPath> paths = db.getDrawingPathList(2, "Quraan", 1, 0);
		assertEquals(2, paths.size());
		DrawingPath second = paths.get(1);
		assertEquals(0xFF00FF02, second.getPenColor());
		assertEquals(5f, second.getThickness(), 0);
		assertEquals("MARKER", second.getPenType());
		assertEquals(9f, second.getEndPoint().getY(), 0);
		ArrayList<LinePoint> points = second.getLinePoints();
		assertEquals(3, points.size());
		assertEquals(28f, points.get(0).getPoint().getX(), 0);
		assertEquals(25f, points.get(1).getPoint().getX(), 0);
		assertEquals(2f, points.get(2).getPoint().getY(), 0);
		assertEquals(0, db.getDrawingPathList(1, "Quraan", 1, 0).size());

		// as DrawingActivity.deleteDrawings: the points, then the paths
		db.deleteAllLinePointsForPage((ArrayList<DrawingPath>) paths);
		db.deleteAllDrawingsForPage(2, "Quraan", 1, 0);
		assertEquals(0, db.getDrawingPathList(2, "Quraan", 1, 0).size());
		assertEquals(0, db.getLinePointsForEachPath(paths).get(0).getLinePoints().size());
	}

	@Test
	public void recordedFilesUntilUploaded() throws Exception {
		DataBaseAccess db = start();
		// Recording a covers verses 1 to 5 of sura 2 and b verses 6 to 9, while c, already
		// uploaded, belongs to sura 1.
		QuranRecordedFile record = new QuranRecordedFile(2, 1, 5, "/rec/a.3gp", false, 1, null);
		db.insertNewQuranRecordedFile(record);
		db.insertNewQuranRecordedFile(new QuranRecordedFile(2, 6, 9, "/rec/b.3gp", false, 1, null));
		db.insertNewQuranRecordedFile(new QuranRecordedFile(1, 1, 7, "/rec/c.3gp", true, 1, "c"));

		List<QuranRecordedFile> waiting = db.listQuranRecordedFileNotUploaded();
		assertEquals(2, waiting.size());
		assertEquals("/rec/a.3gp", waiting.get(0).getFilePath());
		assertEquals(1, db.getSimilarNotUploadedFileCount(record));
		// Asking sura 2 from verse 1 to 5 gets a alone; widening the end to 9 also takes in b.
		assertEquals(1, db.listQuranRecordedFilesAtInterval(1, 2, 1, 5).size());
		assertEquals(2, db.listQuranRecordedFilesAtInterval(1, 2, 1, 9).size());

		// Marking a uploaded with its remote name drops it from the waiting list and from the
		// similar count, where it was the only match, and the interval query then returns that
		// name.
		assertEquals(1, db.setQuranRecordedFileUploaded(waiting.get(0), "remote-a", true));
		waiting = db.listQuranRecordedFileNotUploaded();
		assertEquals(1, waiting.size());
		assertEquals("/rec/b.3gp", waiting.get(0).getFilePath());
		assertEquals(0, db.getSimilarNotUploadedFileCount(record));
		assertEquals("remote-a", db.listQuranRecordedFilesAtInterval(1, 2, 1, 5).get(0).getRemoteFileName());
	}

	@Test
	public void verseDownloadsCountedPerSura() throws Exception {
		DataBaseAccess db = start();
		// as DownloadAudioAsyncTask records a verse; the page may not be known yet (-1)
		int id = db.insertQuranVerseDownload(new QuranVerseDownload(-1, 2, 1, 105, true, true));
		// The same sura, verse and reciter yields the first row's id again, and the read below
		// shows page 2 now stored in that row.
		assertEquals(id, db.insertQuranVerseDownload(new QuranVerseDownload(2, 2, 1, 105, true, true)));
		db.insertQuranVerseDownload(new QuranVerseDownload(2, 2, 2, 105, true, true));
		db.insertQuranVerseDownload(new QuranVerseDownload(1, 1, 1, 105, true, true));
		db.insertQuranVerseDownload(new QuranVerseDownload(2, 2, 3, 106, true, true));

		// Counts are per sura for reciter 105: sura 1 has one verse, sura 2 has verses 1 and 2,
		// while verse 3 belongs to reciter 106 and sura 3 has none.
		List<Sura> sewar = db.listSewarWithDownloadCount(1, 105);
		assertEquals(1, sewar.get(0).getDownloadsSize());
		assertEquals(2, sewar.get(1).getDownloadsSize());
		assertEquals(0, sewar.get(2).getDownloadsSize());
		QuranVerseDownload first = db.listSuraVersesDownload(2, 105).get(1);
		assertEquals(2, first.getPageId());
		assertTrue(first.isDownloaded());
		assertEquals(2, db.listPageQuranVerseDownload(2, 105).size());
		assertEquals(3, db.listQuranVerseDownloads(105).size());

		db.deleteQuranVerseDownload(105, 2, 1);
		assertEquals(1, db.listSewarWithDownloadCount(1, 105).get(1).getDownloadsSize());
		assertNotNull(db.listSuraVersesDownload(2, 105).get(2));
		// The sura's list is indexed by verse number, so deleting verse 1 leaves a null at index 1
		// while verse 2 keeps its place.
		assertNull(db.listSuraVersesDownload(2, 105).get(1));
	}
}
