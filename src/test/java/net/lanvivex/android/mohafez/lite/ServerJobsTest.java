/*
 * Drives the home screen, the reader and the upload service under Robolectric against the server
 * that StandIn.start() runs, then checks what each download or upload leaves on disk, in the
 * database and in the preferences. The helpers at the top do the common steps: find a dialog after
 * flushing the main looper, press its install button, scan an activity's started intents for one
 * class, and run a one-value SQL query through the application's DataBaseAccess. Each test starts
 * the server and then the app, acts through clicks, and then polls with TestApp.idleUntil until a
 * condition holds or its timeout passes.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.helpers.CipherHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.Shape;
import net.lanvivex.android.mohafez.lite.usercollaboration.UploadRecordedVoicesService;
import net.lanvivex.android.mohafez.lite.views.DownloadFontDialog;
import net.lanvivex.android.mohafez.lite.views.MissingRecitationDataDialog;
import net.lanvivex.android.mohafez.lite.views.MissingSearchDataBaseDialog;
import net.lanvivex.android.mohafez.lite.views.RecitationDataUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The search database, font and tajweed image downloads and the recordings upload, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/** The dialog shown under the tag, after its show() has been committed. */
	static DialogFragment dialog(FragmentActivity a, String tag, Class<?> cls) {
		// Without this idle the show() commit is still queued, so findFragmentByTag gives null and
		// the next line throws a NullPointerException instead of failing a clear assertion.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// The class must match exactly. The tag missing_search_database_dialog is used by
		// MissingRecitationDataDialog, MissingSearchDataBaseDialog and RecitationDataUpdate here,
		// so this check is what tells them apart.
		assertEquals(cls, d.getClass());
		return d;
	}

	/** Clicks the install button of the dialog shown under the tag. */
	static DialogFragment install(FragmentActivity a, String tag, Class<?> cls) {
		DialogFragment d = dialog(a, tag, cls);
		// getView() is not null here because dialog() idled the looper and the fragment's view was
		// created.
		d.getView().findViewById(R.id.button_install).performClick();
		return d;
	}

	/** The intent of cls that the activity started, passing over the ones started before it; null if none. */
	static Intent next(Activity a, Class<?> cls) {
		Intent i;
		// getNextStartedActivity removes each intent it returns, so intents of other classes are
		// dropped for good. Calling next twice for a single start gives null the second time.
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		return null;
	}

	/**
	 * Wrapped as a Callable so idleUntil can poll it. Each poll consumes the intents it passes
	 * over, so once it returns true the matching intent is gone from the queue.
	 */
	static Callable<Boolean> started(final Activity a, final Class<?> cls) {
		return () -> next(a, cls) != null;
	}

	static DataBaseAccess db(Context c) {
		return ((MohafezApplication) c.getApplicationContext()).getDataBaseAccess();
	}

	/**
	 * Every argument is bound as its String.valueOf form, so count(c, sql, 1, 1) binds {"1", "1"}.
	 * The query must return a row with an integer in its first column, since the result of
	 * moveToFirst is not checked.
	 */
	static int count(Context c, String sql, Object... args) {
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
		Cursor cursor = db(c).getReadableDatabase().rawQuery(sql, s);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	@Test
	public void fontsDownloadFromTheQuranAreaThenTheQuranOpens() throws Exception {
		StandIn.start();
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.quran_layout).performClick();
		// The click on the Quran area shows DownloadFontDialog. The start of QuranActivity is
		// taken as the sign that the download and unpacking have finished.
		install(home, "DownloadFontDialog", DownloadFontDialog.class);
		TestApp.idleUntil(started(home, QuranActivity.class), 600000);
		// At least 606 entries must now be in the fonts directory.
		assertTrue(Helper.getFontsDirectory(home).list().length >= 606);
		assertFalse(new File(home.getExternalCacheDir(), "Fonts").exists()); // the archive is removed
	}

	@Test
	public void tajweedButtonDownloadsThePageImagesThenAPatch() throws Exception {
		StandIn.start();
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		// Shows the row of recitation buttons; the button at index 2 carries tag 37.
		home.findViewById(R.id.img_show_hide_quran_buttons).performClick();
		assertEquals(37, home.quranButtons[2].getTag());
		home.quranButtons[2].performClick();
		install(home, "missing_search_database_dialog", MissingRecitationDataDialog.class);
		TestApp.idleUntil(started(home, QuranActivity.class), 120000);
		// tajweed (37) is hafs (1) with image media: its images and rectangles are installed under 1
		assertTrue(new File(Helper.getQuranImagesPath(home) + 1).list().length >= 605);
		assertTrue(Helper.isRecitationDataInstalled(home, 1));
		// Page images are stored encrypted. After decryption, bytes 1 to 3 of the first page of
		// recitation 1 must read "PNG", as in the PNG file signature.
		byte[] png = CipherHelper.decrypt(Files.readAllBytes(new File(Helper.getQuranPageImagePath(home, 1, 1)).toPath()));
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		assertNotNull(Helper.getQuranPageImage(home, 1, 1));
		assertEquals(Shape.MediaType.IMAGE, db(home).loadRewaya(1).getMediaType());
		// Opening recitation 37 moves it to the front of the recent list, ahead of 1 and 2.
		assertEquals("37,1,2", PreferenceManager.loadRecentRecitations(home));

		// a newer data version: the same button fetches the patch, which rewrites the sample pages' rows
		String page1 = "SELECT count(*) FROM verses_sections WHERE recitation_id = ? AND page_id = ?";
		// rows is page 1's count before the local deletion. The patch must bring back the same
		// count, which shows that it rewrote those rows.
		int rows = count(home, page1, 1, 1);
		assertTrue(rows > 0);
		SQLiteDatabase w = db(home).getWritableDatabase();
		// Raising data_latest_version to 2 makes the same button show RecitationDataUpdate instead
		// of the missing data dialog. The last assertion then expects the installed data version
		// to be 2.
		w.execSQL("UPDATE rewaya SET data_latest_version = ? WHERE rewayaId = ?", new Object[] {2, 1});
		w.execSQL("DELETE FROM verses_sections WHERE recitation_id = ? AND page_id = ?", new Object[] {1, 1});
		home.quranButtons[2].performClick();
		final DialogFragment update = dialog(home, "missing_search_database_dialog", RecitationDataUpdate.class);
		final TextView message = (TextView) update.getView().findViewById(R.id.text_dialog_msg);
		// Install is pressed only after the message ends with the KB unit, which means the size
		// request has answered.
		TestApp.idleUntil(() -> message.getText().toString().endsWith(" " + home.getString(R.string.KB)), 20000); // the patch's size (HEAD)
		update.getView().findViewById(R.id.button_install).performClick();
		TestApp.idleUntil(started(home, QuranActivity.class), 60000);
		// The count for recitation 1, page 1 equals the one taken before the deletion.
		assertEquals(rows, count(home, page1, 1, 1));
		assertEquals(2, db(home).loadRewaya(1).getDataVersion());
	}

	@Test
	public void recitationDataFailuresLeaveTheQuranClosed() throws Exception {
		StandIn.start();
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		// an image recitation the server does not hold: 404
		db(home).getWritableDatabase().execSQL("INSERT INTO rewaya (_ID, rewayaId, name, name_en, enabled, mediaType,"
				+ " origin_id, data_version, data_latest_version) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {50, 50, "x", "x", 1, 1, 1, 1, 1});
		// Putting 50 first in the recent list makes quranButtons[0] open it.
		PreferenceManager.saveRecentRecitations(home, "50,1,2");
		home.findViewById(R.id.img_show_hide_quran_buttons).performClick();
		home.quranButtons[0].performClick();
		final DialogFragment d = install(home, "missing_search_database_dialog", MissingRecitationDataDialog.class);
		// The test waits for the dialog to be removed rather than for an activity, because a
		// failed install starts none.
		TestApp.idleUntil(() -> !d.isAdded(), 30000);
		assertEquals(home.getString(R.string.data_install_problem), ShadowToast.getTextOfLatestToast());
		assertFalse(started(home, QuranActivity.class).call());
		assertFalse(Helper.isRecitationDataInstalled(home, 50));
		// A failed install leaves the recent list as it was, whereas the successful tajweed
		// install moved 37 to the front.
		assertEquals("50,1,2", PreferenceManager.loadRecentRecitations(home));
		// no network: the install button only tells so
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.quranButtons[0].performClick();
		DialogFragment e = install(home, "missing_search_database_dialog", MissingRecitationDataDialog.class);
		shadowOf(Looper.getMainLooper()).idle();
		// One idle is enough for the dialog to be gone, because no download was started.
		assertFalse(e.isAdded());
		assertEquals(home.getString(R.string.no_internet_connection_txt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchButtonInstallsTheSearchDatabase() throws Exception {
		StandIn.start();
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		home.findViewById(R.id.quran_layout).performClick();
		// The click only records the QuranActivity intent, because Robolectric does not launch
		// started activities. The test builds the reader itself from that intent.
		Intent intent = next(home, QuranActivity.class);
		QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, intent).setup().get();
		assertFalse(db(quran).isSearchDataBaseExists());
		quran.findViewById(R.id.button_search).performClick();
		final DialogFragment d = install(quran, "missing_search_database_dialog", MissingSearchDataBaseDialog.class);
		TestApp.idleUntil(() -> d.isCancelable(), 30000); // done: the dialog may be closed
		assertTrue(db(quran).isSearchDataBaseExists());
		// The phrase's first result must be the item with id 1, and the single word must match at
		// least twice.
		assertEquals(1, db(quran).searchQuran("الرحمن الرحيم", 10, 0).get(0).getItemId());
		assertTrue(db(quran).searchQuranCount("الرحمن") >= 2);
	}

	@Test
	public void recordingsAreUploadedToS3AndMarked() throws Exception {
		// server is the folder where the server keeps what it receives; uploaded() reads the
		// stored S3 objects from under it.
		File server = StandIn.start();
		Context app = RuntimeEnvironment.getApplication();
		// the memorisation test's recording and the user's answers in the data collection form
		File first = new File(Helper.getQuranRecordingPermanentPath(app, 1, 2, 3, 5));
		// The recording is written before the app starts, so the pass that TestApp.start()
		// triggers can add it to the recordings table.
		Files.write(first.toPath(), "first clip".getBytes());
		// These answers end up in the remote file name that uploaded() checks: age 25-34, gender
		// true written as f, tajweed 3.5 cut to 3, and accent EG.
		PreferenceManager.saveDataCollectionAnswer(app, "accepted");
		PreferenceManager.saveUserUploadNetwork(app, true);
		PreferenceManager.saveUserAge(app, "25-34");
		PreferenceManager.saveUserGender(app, true);
		PreferenceManager.saveUserTajweed(app, 3.5f);
		PreferenceManager.saveUserAccent(app, "EG");
		TestApp.start();
		// Waits for the flag that marks the recordings on disk as added to the table, so the
		// upload has a row to send.
		TestApp.idleUntil(() -> PreferenceManager.restoreRecordedVoicesAddedToTable(app), 10000);
		// The service start is taken from the shadow's queue and run by hand with startId 1.
		// nextService fails the test if the app never asked for the service.
		ServiceController<UploadRecordedVoicesService> service = Robolectric.buildService(
				UploadRecordedVoicesService.class, nextService(app)).create().startCommand(0, 1);
		// The wait ends only when no row is left unmarked.
		TestApp.idleUntil(() -> db(app).listQuranRecordedFileNotUploaded().isEmpty(), 30000);
		assertEquals("first clip", uploaded(server, app, 3, 5));

		// a new recording, after one whose file is gone, then the network comes back: the receiver starts
		// the service again, and the missing file does not hold up the new one
		db(app).insertNewQuranRecordedFile(new QuranRecordedFile(2, 4, 4, first.getAbsolutePath() + ".gone", false, 1, null));
		// The row inserted just before points at a ".gone" path that has no file on disk. It must
		// stay not uploaded without stopping the upload of this new recording.
		File second = new File(Helper.getQuranRecordingPermanentPath(app, 1, 2, 6, 7));
		Files.write(second.toPath(), "second clip".getBytes());
		db(app).insertNewQuranRecordedFile(new QuranRecordedFile(2, 6, 7, second.getAbsolutePath(), false, 1, null));
		// The connectivity broadcast is what makes the app request the service again. nextService
		// below fails if it did not.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The same controller, and so the same created service, gets the new intent with startId
		// 2.
		service.withIntent(nextService(app)).startCommand(0, 2);
		// Exactly one row stays not uploaded: the one whose file is missing.
		TestApp.idleUntil(() -> db(app).listQuranRecordedFileNotUploaded().size() == 1, 30000);
		assertEquals("second clip", uploaded(server, app, 6, 7));
	}

	/** The S3 stand-in's object named by the recording's row (sura 2 of hafs), which is marked uploaded. */
	static String uploaded(File server, Context app, int from, int to) throws Exception {
		// The row is looked up by rewaya 1, sura 2 and the verse range. get(0) throws if no row
		// matches.
		QuranRecordedFile row = db(app).listQuranRecordedFilesAtInterval(1, 2, from, to).get(0);
		assertTrue(row.isUploaded());
		// the key holds the form's answers (the tajweed rating's whole part), the rewaya, the sura and the file name
		assertTrue(row.getRemoteFileName().endsWith(",25-34,f,3,EG,1,2," + from + "-" + to + ".3gp"));
		// The object path joins the bucket folder, 16khz, the device id and the row's remote name,
		// so a change in any part of the key shows up as a missing file.
		Path object = server.toPath().resolve("stored/s3/stand-in-bucket/16khz/" + Helper.getDeviceId(app) + "/" + row.getRemoteFileName());
		return new String(Files.readAllBytes(object));
	}

	/**
	 * Unlike next(), this throws instead of returning null. It reads the component of each started
	 * service intent it passes over.
	 */
	static Intent nextService(Context app) {
		Intent i;
		while ((i = shadowOf((android.app.Application) app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(UploadRecordedVoicesService.class.getName()))
				return i;
		throw new AssertionError("the upload service was not started");
	}
}
