/*
 * Drives the About screen's voice feedback dialog through three rounds: a clip released early, a
 * cancel during recording, and a clip held past three seconds that is uploaded. Helpers open the
 * dialog and return its first three child views, dispatch touches, and read the library's private
 * Recorder field to get the MediaRecorder shadow. They also query the library's SQLite table for
 * the clips it keeps. The main looper's idleFor moves the count-down and the clip length together.
 * The upload is checked through the files that the server started by StandIn.start writes under
 * the folder it returns.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvino.voiced.FeedbackDialog;
import com.lanvino.voiced.Recorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The voice feedback dialog from About. The library's clock (System.currentTimeMillis) is the
 * test's clock, so a recording lasts as long as the test lets the time run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvino.voiced")
public class FeedbackTest {
	/**
	 * Used to find the library's database file.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void heldClipOverThreeSecondsIsStoredUploadedAndRemoved() throws Exception {
		File server = StandIn.start();
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.twitter_button).performClick();
		// TestApp.started gives the intent the twitter button started, from which About is built.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, TestApp.started(home, AboutActivity.class)).setup().get();
		// a short clip: the count-down runs while held, release stops, nothing is kept or sent
		View[] views = open(about);
		// the app's Arabic gives the dialog in Arabic
		assertEquals("\u0625\u0636\u063a\u0637 \u0627\u0644\u0632\u0631 \u0648\u0627\u0633\u062a\u0645\u0631 \u0628\u0627\u0644\u0636\u063a\u0637 \u0644\u0644\u062a\u0633\u062c\u064a\u0644", text(views[0]));
		// The counter starts at 15 and drops one per idled second: 13 after idle(2) and 10 after
		// idle(5).
		assertEquals("15", text(views[1]));
		touch(views[1], MotionEvent.ACTION_DOWN);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
		// Kept before release so the state of this clip's recorder can still be checked
		// afterwards.
		ShadowMediaRecorder held = recorder();
		idle(2);
		assertEquals("13", text(views[1]));
		touch(views[1], MotionEvent.ACTION_UP);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, held.getState());
		assertEquals(View.GONE, views[1].getVisibility());
		// The clip held for 2 s was not kept, so the library has not created its database.
		assertFalse(app.getDatabasePath("com_voicedhq.db").exists());
		views[2].performClick();
		// cancel while recording stops it and closes the dialog
		views = open(about);
		touch(views[1], MotionEvent.ACTION_DOWN);
		// Taken again because each press gives a recorder of its own.
		held = recorder();
		views[2].performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, held.getState());
		// a clip held past 3 s: stored, uploaded, then removed
		views = open(about);
		touch(views[1], MotionEvent.ACTION_DOWN);
		File clip = new File(recorder().getOutputPath());
		// Without these bytes there would be no file for the library to upload and compare below.
		Files.write(clip.toPath(), new byte[] { 1, 2, 3, 4 }); // the shadow writes no file
		idle(5);
		assertEquals("10", text(views[1]));
		// Recordings already on the server; the new upload is expected in the folder numbered one
		// past this.
		int sent = count(new File(server, "stored/recordings"));
		touch(views[1], MotionEvent.ACTION_UP);
		// One row holding the clip's path and 5, the seconds idled while it was held.
		assertEquals(clip.getPath() + " 5;", clips());
		// Waits up to 20000 ms for the library to delete the clip once it is sent; the row is
		// expected to go with it.
		TestApp.idleUntil(() -> !clip.exists(), 20000);
		assertEquals("", clips());
		File stored = new File(server, "stored/recordings/" + (sent + 1));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(new File(stored, "recording[clip]").toPath()));
		assertEquals("Unknown", new String(Files.readAllBytes(new File(stored, "recording[customer]").toPath())));
		// The request must carry the library key from the app's resources in a Token header.
		assertTrue(new String(Files.readAllBytes(new File(stored, "request.txt").toPath()))
				.contains("Token token=\"" + about.getString(R.string.voiced_library_key) + "\""));
	}

	/** Opens the dialog from About: its message, round record button and close button. */
	static View[] open(AboutActivity about) {
		about.findViewById(R.id.voiced_feedback_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FeedbackDialog && dialog.isShowing());
		// The first child of the content frame is the dialog's layout; the helper relies on its
		// first three children being, in order, the message, the record button and the close
		// button.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return new View[] { root.getChildAt(0), root.getChildAt(1), root.getChildAt(2) };
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the point 10, 10 lies inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	static void idle(int seconds) {
		// Advancing the looper's clock runs every message posted for that span, which drives the
		// count-down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static ShadowMediaRecorder recorder() throws Exception {
		// The Recorder singleton keeps its MediaRecorder in a private field, read here by
		// reflection.
		Field f = Recorder.class.getDeclaredField("recorder");
		f.setAccessible(true);
		return shadowOf((MediaRecorder) f.get(Recorder.get(null)));
	}

	/** The clips in the library's database: path and seconds. */
	String clips() {
		// Flag 0 opens the library's database for reading and writing.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("com_voicedhq.db").getPath(), null, 0);
		// The expected value in the test shows the difference in seconds, 5 for a 5 s hold.
		Cursor c = db.rawQuery("SELECT filepath, end_time - start_time FROM recordings", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getString(0)).append(' ').append(c.getLong(1)).append(';');
		c.close();
		db.close();
		return rows.toString();
	}

	static int count(File dir) {
		// 0 before the server has made the folder, as before its first upload.
		return dir.exists() ? dir.list().length : 0;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
