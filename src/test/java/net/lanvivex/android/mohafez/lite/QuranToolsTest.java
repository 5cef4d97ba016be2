/*
 * Robolectric tests that drive the reader's toolbar tools end to end, moving between screens only
 * by clicking their buttons. Robolectric records each started intent but launches nothing, so
 * every test builds the next activity from the intent the last one recorded. It hands results back
 * with receiveResult by hand. Background loading is awaited by idling the main looper until a
 * condition holds or a timeout passes. Khatma setup and time helpers come from KhatmaRulesTest,
 * and every test runs under the default time zone that toNoon installs, undone after each test.
 */
package net.lanvivex.android.mohafez.lite;

import static net.lanvivex.android.mohafez.lite.KhatmaRulesTest.alarm;
import static net.lanvivex.android.mohafez.lite.KhatmaRulesTest.alarmOf;
import static net.lanvivex.android.mohafez.lite.KhatmaRulesTest.day;
import static net.lanvivex.android.mohafez.lite.KhatmaRulesTest.minute;
import static net.lanvivex.android.mohafez.lite.KhatmaRulesTest.planner;
import static net.lanvivex.android.mohafez.lite.KhatmaRulesTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.Part;
import net.lanvivex.android.mohafez.lite.datatypes.PartSura;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseProgress;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.CanvasView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/** The reader's toolbar tools: index, bookmarks and khatma planner, werd reminder, progress, downloads, drawing. */
@RunWith(RobolectricTestRunner.class)
public class QuranToolsTest {

	/**
	 * Holds the zone returned by toNoon; restoreZone sets it back as the default so the change
	 * does not carry into later tests.
	 */
	private TimeZone hostZone;

	@Before
	public void atNoon() {
		hostZone = KhatmaRulesTest.toNoon();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(hostZone);
	}

	/** Home's Quran area opens the reader (fonts in place). */
	static ActivityController<QuranActivity> openQuran() throws Exception {
		// Home must be fully started before the click, since the click only records the reader's
		// intent on home's shadow.
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		home.findViewById(R.id.quran_layout).performClick();
		// The controller is returned rather than the activity so a caller can later pause and
		// resume the reader.
		return Robolectric.buildActivity(QuranActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/**
	 * Pops the next intent that from started and runs the given class through setup with it; the
	 * class is not checked against the intent, so the caller must name what was really launched.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static void waitForRows(final ListView list, final int rows) throws Exception {
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Passes once the adapter exists and holds at least rows items, so a list that
				// loads extra rows still counts as ready.
				return list.getAdapter() != null && list.getAdapter().getCount() >= rows;
			}
		}, 10000);
	}

	/** Lets the AsyncTasks started so far finish and post their results. */
	static void drainTasks() throws Exception {
		// Tasks must finish before the looper is idled, or their posted results would still be
		// queued when the test reads the screen.
		assertTrue(TestApp.tasksDone(10));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Twice the row wait, for work such as downloads and drawing saves.
		TestApp.idleUntil(condition, 20000);
	}

	@Test
	public void indexReturnsTheChosenSuraPage() throws Exception {
		QuranActivity quran = openQuran().get();
		quran.findViewById(R.id.index_btn).performClick();
		Intent intent = shadowOf(quran).getNextStartedActivity();
		QuranIndexActivity index = Robolectric.buildActivity(QuranIndexActivity.class, intent).setup().get();
		ListView list = (ListView) index.findViewById(R.id.index_list);
		// The index list holds 114 sura rows and 30 part rows together.
		waitForRows(list, 114 + 30);
		int row = 0;
		// Rows of type 1 are passed over even when their sura id is 2, so the loop stops on the
		// other kind of row for sura 2.
		while (((PartSura) list.getAdapter().getItem(row)).getSuraId() != 2 || ((PartSura) list.getAdapter().getItem(row)).getType() == 1)
			row++;
		list.performItemClick(null, row, row);
		assertTrue(index.isFinishing());
		// The reader only sees the index's answer once its result is delivered by hand.
		shadowOf(quran).receiveResult(intent, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());
		assertEquals(2, quran.currentlySelectedPageId);
	}

	@Test
	public void khatmaPlannerStoresBookmarkAndKhatmaAndSetsTheWerdAlarm() throws Exception {
		QuranActivity quran = openQuran().get();
		// the index hands the planner the first verse of the page shown, once its page has loaded
		QuranReaderTest.loaded(quran, 1);
		quran.findViewById(R.id.index_btn).performClick();
		QuranIndexActivity index = next(quran, QuranIndexActivity.class);
		index.findViewById(R.id.bookmarks_btn).performClick();
		drainTasks();
		index.findViewById(R.id.add_bookmark_btn).performClick();
		// Keeps the intent that the add screen was started with, so its result can later be fed
		// back to the index under the same request.
		ShadowActivity.IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
		AddBookmarkActivity add = Robolectric.buildActivity(AddBookmarkActivity.class, started.intent).setup().get();
		((Spinner) add.findViewById(R.id.spinner_khatma_type)).setSelection(2);
		((Spinner) add.findViewById(R.id.spinner_werd_unit)).setSelection(1);
		// Lets the work posted by the two spinner selections run before the days field is filled.
		shadowOf(Looper.getMainLooper()).idle();
		EditText days = (EditText) add.findViewById(R.id.tv_khatma_days);
		days.setText("3");
		// Calling the focus listener with false acts as leaving the field, which is when the typed
		// days are read.
		add.onFocusChange(days, false);
		alarm(add, 1, "11", "30", true);
		View picker = add.findViewById(R.id.color_picker);
		// The touch lands at 2.5/7 of the picker's width, the middle of the third slot if the
		// width is cut into seven, and is expected to pick 0xFF1E88E5.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() * 2.5f / 7, 1, 0));
		Khatma k = save(add);

		Bookmark b = DataBaseAccess.getInstance(add).getBookmarkById(k.getBookmarkId());
		assertEquals(1, b.getPageIndex());
		assertEquals(0xFF1E88E5, b.getBookmarkColor());
		assertEquals(4, k.getDurationDays());
		assertEquals(151, k.getDailyAmount());
		// The end page is the start page plus the daily amount: 1 + 151 = 152.
		assertEquals(152, k.getWerdEndPage());
		assertEquals("0,1,2,3,4,5,6", k.getWeekdays());
		assertEquals("11_30_pm", k.getAlarmTime1());
		// The werd alarm is expected at 23:30 on the same day, compared to the minute.
		assertEquals(minute(day(0, 23, 30)), minute(alarmOf(add, k)));
		// back in the index, the bookmarks tab lists it
		shadowOf(index).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView list = (ListView) index.findViewById(R.id.bookmarks_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(k.getBookmarkId(), ((Bookmark) list.getAdapter().getItem(0)).getId());
		list.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(index).getResultIntent().getIntExtra("page_id_extra", -1));
		// Tapping a bookmark also records its id as the last one used; the -1 default would fail
		// this check if nothing had been stored.
		assertEquals(k.getBookmarkId(), PreferenceManager.restoreQuranLastAccessedBookmarkId(index, 1, -1));
	}

	@Test
	public void werdReminderNotifiesOpensTheWerdPageAndChainsTheNextAlarm() throws Exception {
		Context app = TestApp.start().get().getApplicationContext();
		TestApp.installPageFonts(app);
		AddBookmarkActivity add = planner(2, 2, 1, 2);
		alarm(add, 1, "11", "30", true);
		Khatma k = save(add);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Fires the earliest scheduled alarm, then idles so the work it posts runs and the
		// notification exists.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(k.getNotificationId());
		// The notification's tap intent is taken out of its pending intent and used to open the
		// reader directly.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, open).setup().get();
		assertEquals(2, quran.currentlySelectedPageId);
		// Firing the alarm chains the next one, a day later at the same 23:30.
		assertEquals(minute(day(1, 23, 30)), minute(alarmOf(app, k)));
		// The counter kept with the khatma reads 2 after this single firing.
		assertEquals(2, DataBaseAccess.getInstance(app).loadKhatmaFromBookmarkId(k.getBookmarkId()).getNotificationsCreated());
	}

	@Test
	public void progressShowsSavedVersesBySuraAndByPart() throws Exception {
		QuranActivity quran = openQuran().get();
		DataBaseAccess db = DataBaseAccess.getInstance(quran);
		// Three progress records that differ only in their first argument, the loop counter 1 to
		// 3.
		for (int verse = 1; verse <= 3; verse++)
			db.insertQuranVerseProgress(new QuranVerseProgress(verse, 1, 1));
		quran.findViewById(R.id.progress_btn).performClick();
		QuranProgressActivity progress = next(quran, QuranProgressActivity.class);
		ListView sewar = (ListView) progress.findViewById(R.id.sewar_list);
		waitForRows(sewar, 114);
		assertEquals(3, ((Sura) sewar.getAdapter().getItem(0)).getProgressCount());
		progress.findViewById(R.id.parts_btn).performClick();
		ListView parts = (ListView) progress.findViewById(R.id.parts_list);
		waitForRows(parts, 30);
		assertEquals(3, ((Part) parts.getAdapter().getItem(0)).getProgressCount());
		// The first part spans the 7 verses of the first sura and the first 141 of the second.
		assertEquals(7 + 141, ((Part) parts.getAdapter().getItem(0)).getVersesCount());

		progress.findViewById(R.id.sewar_btn).performClick();
		sewar.performItemClick(null, 0, 0);
		SuraProgressActivity sura = next(progress, SuraProgressActivity.class);
		ListView verses = sura.getListView();
		waitForRows(verses, 4);
		assertEquals(4, verses.getAdapter().getCount());
		// The saved-verses filter cuts the list from 4 rows to the 3 stored records, starting at
		// verse 1.
		sura.findViewById(R.id.saved_verses_btn).performClick();
		assertEquals(3, verses.getAdapter().getCount());
		assertEquals(1, ((QuraanVerseEncoded) verses.getAdapter().getItem(0)).getVerseId());
	}

	@Test
	public void downloadsManagerDownloadsDeletesAndCancels() throws Exception {
		StandIn.start();
		// External storage must read as mounted for downloads to have somewhere to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		QuranActivity quran = openQuran().get();
		quran.findViewById(R.id.download_manager_btn).performClick();
		QuraanDownloadsActivity downloads = next(quran, QuraanDownloadsActivity.class);
		// The list comes from a fragment the downloads screen keeps in a static field, not from
		// the activity's layout.
		final ListView list = QuraanDownloadsActivity.sFileManagerFragment.getListView();
		waitForRows(list, 114);
		final Sura fatiha = (Sura) list.getAdapter().getItem(0);
		DataBaseAccess db = DataBaseAccess.getInstance(quran);
		// Path where the 7th verse of sura 1 is expected to be saved, built with the same helpers
		// the app uses.
		File verse7 = new File(Helper.getAudioSavePath(Helper.getAudioBasePath(quran, 1, 105, true), 1, 7));
		list.performItemClick(null, 0, 0);
		downloads.findViewById(R.id.download_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The sura row counts finished files, so 7 means every verse of the first sura
				// arrived.
				return fatiha.getDownloadsSize() == 7;
			}
		});
		assertEquals(7, db.listSuraVersesDownload(1, 105).size());
		assertTrue(verse7.length() > 0);
		// A finished download clears the row's checked state.
		assertFalse(list.isItemChecked(0));

		list.performItemClick(null, 0, 0);
		downloads.findViewById(R.id.delete_btn).performClick();
		// Delete asks for confirmation; the files are removed only after OK.
		confirm(downloads);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fatiha.getDownloadsSize() == 0 && !list.isItemChecked(0);
			}
		});
		assertEquals(0, db.listSuraVersesDownload(1, 105).size());
		assertFalse(verse7.exists());
		assertEquals(0, ((Sura) list.getAdapter().getItem(104)).getDownloadsSize());

		// al-Baqara has verses the server lacks, so only the cancel ends its download
		list.performItemClick(null, 1, 1);
		downloads.findViewById(R.id.download_btn).performClick();
		// Pressing delete while al-Baqara is still downloading raises the confirmation that ends
		// it.
		downloads.findViewById(R.id.delete_btn).performClick();
		confirm(downloads);
		final Sura baqara = (Sura) list.getAdapter().getItem(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !baqara.isChecked() && !baqara.isDownloading() && !baqara.isWaitingDownload();
			}
		});
		assertFalse(list.isItemChecked(1));
		// After the cancel, nothing under the key "105_2" is left waiting in the queue.
		assertFalse(DownloadFileManeger.hasInWaitingQuran("105_2"));
	}

	/** Presses OK on the cancel / delete confirmation. */
	static void confirm(QuraanDownloadsActivity activity) {
		// Idling first lets the dialog fragment's transaction commit, or the lookup by tag would
		// return nothing.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CANCEL_DELETE_DIALOG");
		dialog.getDialog().findViewById(R.id.yes_btn).performClick();
	}

	static void touch(View view, int action, float x, float y) {
		// Events are made with zero down and event times and no meta state, which is all the views
		// read here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The page's pen picker: drawing, the marker, done. */
	static ShadowActivity.IntentForResult pickMarker(QuranActivity quran, PageFragment page) {
		// The four clicks must come in this order: open the note or drawing choice, choose
		// drawing, select the marker, confirm.
		View v = page.getView();
		v.findViewById(R.id.note_or_drawing_btn).performClick();
		v.findViewById(R.id.pick_drawing_btn).performClick();
		v.findViewById(R.id.select_marker).performClick();
		v.findViewById(R.id.done_chosing_pen_btn).performClick();
		// The confirmation starts the drawing screen for a result, which the caller builds from
		// this record.
		return shadowOf(quran).getNextStartedActivityForResult();
	}

	@Test
	public void drawingIsSavedAndShownOnThePageAndInTheIndex() throws Exception {
		ActivityController<QuranActivity> controller = openQuran();
		QuranActivity quran = controller.get();
		QuraanPageFragment page = (QuraanPageFragment) quran.getPageFragment(1);
		ShadowActivity.IntentForResult started = pickMarker(quran, page);
		final DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, started.intent).setup().get();
		// The canvas is reached through a static field that the fragment sets when its view is
		// created.
		CanvasView canvas = DrawingActivityFragment.canvasView;
		// A down, two moves and an up; the stored path ends with two points, the second at x 80.
		touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
		touch(canvas, MotionEvent.ACTION_MOVE, 40, 50);
		touch(canvas, MotionEvent.ACTION_MOVE, 80, 90);
		touch(canvas, MotionEvent.ACTION_UP, 80, 90);
		drawing.findViewById(R.id.save_changes_menu).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawing.isFinishing();
			}
		});
		DataBaseAccess db = DataBaseAccess.getInstance(quran);
		List<DrawingPath> paths = db.getLinePointsForEachPath(db.getDrawingPathList(1, "Quraan", 1, 0));
		assertEquals(1, paths.size());
		assertEquals(2, paths.get(0).getLinePoints().size());
		assertEquals(80f, paths.get(0).getLinePoints().get(1).getPoint().getX(), 0);

		shadowOf(quran).receiveResult(started.intent, shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());
		// Pausing and resuming the reader makes the page reload its drawings from the database.
		controller.pause().resume();
		assertEquals(1, page.drawingPaths.size());
		quran.findViewById(R.id.index_btn).performClick();
		QuranIndexActivity index = next(quran, QuranIndexActivity.class);
		index.findViewById(R.id.drawings_btn).performClick();
		ListView list = (ListView) index.findViewById(R.id.drawings_list);
		waitForRows(list, 1);
		list.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(index).getResultIntent().getIntExtra("page_id_extra", -1));
		// a save still running when the screen is gone ends quietly
		ActivityController<DrawingActivity> leaving = Robolectric.buildActivity(DrawingActivity.class, started.intent).setup();
		leaving.get().findViewById(R.id.save_changes_menu).performClick();
		leaving.destroy();
		// Passes only if the leftover task finishes within the limit and its result posts without
		// error on the main looper.
		drainTasks();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void drawingOnATabletSpreadIsStoredForItsLeftPage() throws Exception {
		QuranActivity quran = openQuran().get();
		ShadowActivity.IntentForResult started = pickMarker(quran, quran.getPageFragment(1));
		final DrawingActivityLandscape drawing = Robolectric.buildActivity(DrawingActivityLandscape.class, started.intent).setup().get();
		// The left canvas of the spread, again reached through a static field set by its fragment.
		CanvasView left = DrawingFragmentLandscape.leftCanvasView;
		touch(left, MotionEvent.ACTION_DOWN, 10, 10);
		touch(left, MotionEvent.ACTION_MOVE, 40, 50);
		touch(left, MotionEvent.ACTION_UP, 40, 50);
		drawing.findViewById(R.id.save_changes_menu).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawing.isFinishing();
			}
		});
		DataBaseAccess db = DataBaseAccess.getInstance(quran);
		// A stroke on the left canvas is stored for page 2 even though the picker was opened from
		// page 1, and page 1 gets nothing.
		assertEquals(1, db.getDrawingPathList(2, "Quraan", 1, 0).size());
		assertEquals(0, db.getDrawingPathList(1, "Quraan", 1, 0).size());
		ActivityController<DrawingActivityLandscape> leaving = Robolectric.buildActivity(DrawingActivityLandscape.class, started.intent).setup();
		leaving.get().findViewById(R.id.save_changes_menu).performClick();
		leaving.destroy();
		drainTasks();
	}

	@Test
	public void bookmarkListReturnsTheTappedBookmarksPage() throws Exception {
		Context app = TestApp.start().get().getApplicationContext();
		// With this last planner argument, save returns null, so only a bookmark is stored.
		AddBookmarkActivity add = planner(2, 2, 1, 0);
		((EditText) add.findViewById(R.id.enter_bookmark_title)).setText("Al-Baqara");
		assertNull(save(add));
		Intent intent = new Intent(app, BookmarkListActivity.class);
		// The extras pick which bookmarks to list: book type, book id and rewaya id.
		intent.putExtra("type", "Quraan");
		intent.putExtra("book_id", 0);
		intent.putExtra("rewaya_id", 1);
		BookmarkListActivity list = Robolectric.buildActivity(BookmarkListActivity.class, intent).setup().get();
		waitForRows(list.getListView(), 1);
		// Rows are plain labels made from the page number, not Bookmark objects.
		assertEquals("Page: 2", list.getListView().getAdapter().getItem(0));
		list.getListView().performItemClick(null, 0, 0);
		// This screen answers under the page_num key, not under the index's page_id_extra.
		assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("page_num", -1));
		assertEquals("Al-Baqara", DataBaseAccess.getInstance(app).getBookmarkList("Quraan", 0, 1).get(0).getTitle());
	}
}
