package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.cast.StandInCastDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import net.lanvivex.android.mohafez.lite.expansion.MohafezAlarmReceiver;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Casting the reader to the stand-in cast device; the expansion download alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CastTest {

	/** The reader opened from home, as the user opens it. */
	static QuranActivity openQuran() throws Exception {
		StandInCastDevice.getMessages().clear();
		StandInCastDevice.getMedia().clear();
		// before the start, which makes Arabic the default locale (TestApp would name them in its digits)
		TestApp.installPageFonts(RuntimeEnvironment.getApplication());
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.quran_layout).performClick();
		return Robolectric.buildActivity(QuranActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Waits until the device holds n messages from the app; returns them. */
	static List<String> messages(final int n) throws Exception {
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return StandInCastDevice.getMessages().size() >= n;
			}
		}, 10000);
		return StandInCastDevice.getMessages();
	}

	static JSONObject message(int i) throws Exception {
		return new JSONObject(StandInCastDevice.getMessages().get(i));
	}

	static String command(int i) throws Exception {
		return message(i).getString("command");
	}

	/** A request to the app's HTTPServer. */
	static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
	}

	/** GET from the app's HTTPServer. */
	static byte[] get(String path) throws IOException {
		return body(open(path));
	}

	static byte[] body(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return read(in);
		} finally {
			c.disconnect();
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1; )
			out.write(b, 0, n);
		return out.toByteArray();
	}

	/** Everything HTTPServer writes back to one ranged GET, on a connection closed after it. */
	static String wire(String path, String range) throws IOException {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nRange: " + range + "\r\n\r\n").getBytes());
			s.shutdownOutput();
			return new String(read(s.getInputStream()), StandardCharsets.ISO_8859_1);
		}
	}

	static File file(Context c, String name, byte[] bytes) throws IOException {
		File f = new File(c.getExternalFilesDir(null), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void readerCastsPagesAndVerseAudioToTheDevice() throws Exception {
		QuranActivity quran = openQuran();
		// the button shows once the router lists the device; a click connects and launches the receiver
		View button = quran.findViewById(R.id.media_route_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		messages(5);
		JSONObject info = message(0);
		assertEquals("save_connection_info", info.getString("command"));
		assertEquals(8080, info.getInt("port"));
		assertEquals("content_page_command", command(1));
		assertEquals("prepare_page", command(2));
		assertEquals(1, message(2).getInt("rightPageNum"));
		assertEquals("save_page", command(3));
		assertEquals(1, message(3).getInt("pageNum"));
		assertTrue(PreferenceManager.restoreCastingState(quran));
		// HTTPServer serves the page fonts and the books' audio by their local paths
		File font = new File(Helper.getExpansionDestinationPath(quran), Helper.getFont(1));
		assertArrayEquals(Files.readAllBytes(font.toPath()), get("/font/1"));
		File hadith = file(quran, "h/3.mp3", new byte[] { 7, 8 });
		assertArrayEquals(new byte[] { 7, 8 }, get("/play_hadith/" + hadith.getAbsolutePath()));
		File matn = file(quran, "m/4.mp3", new byte[] { 9 });
		assertArrayEquals(new byte[] { 9 }, get("/play_mutoon/" + matn.getAbsolutePath()));
		// a file that is not there is not found
		assertEquals(404, open("/play_mutoon/" + matn.getAbsolutePath() + ".none").getResponseCode());
		// each route serves only its own book folder
		assertEquals(404, open("/play_hadith/" + matn.getAbsolutePath()).getResponseCode());
		assertEquals(404, open("/play_mutoon/" + hadith.getAbsolutePath()).getResponseCode());
		// a player going on from a point gets the rest of the file (asked last: NanoHTTPD 2.1.1 keeps a
		// kept-alive connection's headers for its next request)
		HttpURLConnection rest = open("/play_hadith/" + hadith.getAbsolutePath());
		rest.setRequestProperty("Range", "bytes=1-");
		assertEquals(206, rest.getResponseCode());
		assertEquals("bytes 1-1/2", rest.getHeaderField("Content-Range"));
		assertArrayEquals(new byte[] { 8 }, body(rest));
		// a range with an end gets only its bytes, nothing after them on the connection
		String answer = wire("/play_hadith/" + hadith.getAbsolutePath(), "bytes=0-0");
		assertTrue(answer, answer.contains("Content-Range: bytes 0-0/2") && answer.endsWith("\r\n\r\n\u0007"));
		// a verse selected and played: the device loads its mp3 from HTTPServer and plays it to the end
		int q = PreferenceManager.restoreQareeId(quran);
		byte[] mp3 = { 1, 2, 3, 4, 5 };
		File verse = new File(Helper.getAudioSavePath(Helper.getAudioBasePath(quran, 1, q, true), 1, 2));
		verse.getParentFile().mkdirs();
		Files.write(verse.toPath(), mp3);
		int sent = StandInCastDevice.getMessages().size();
		QuraanPageFragment page = (QuraanPageFragment) quran.getPageFragment(1);
		page.onVerseSelected(1, 2);
		page.getView().findViewById(R.id.play_reader_btn).performClick();
		messages(sent + 2);
		assertEquals("selection_cleared", command(sent));
		assertArrayEquals(mp3, StandInCastDevice.getMedia().get("http://0.0.0.0:8080/play/1/" + q + "/1/2"));
		assertEquals("all_tracks_finished", command(sent + 1));
		// turning to page 2 has the device prepare the pair it shows, pages 1 and 2
		((ViewPager) quran.findViewById(R.id.pager)).setCurrentItem(602);
		messages(sent + 3);
		assertEquals("prepare_page", command(sent + 2));
		assertEquals(2, message(sent + 2).getInt("leftPageNum"));
		// leaving sends the device home; its disconnect_sender ends the session and the server (the pages
		// the pager is still loading send their save_page first)
		assertTrue(TestApp.tasksDone(10));
		int shown = messages(sent + 3).size();
		quran.finish();
		assertEquals("home_page_command", command(messages(shown + 1).size() - 1));
		StandInCastDevice.sendMessageToApp(quran.mCastMessageChannel.getNamespace(), Activity.DISCONNECT_SENDER);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.restoreCastingState(quran));
		assertNull(quran.getApiClient());
		try {
			get("/font/1");
			fail("server still up");
		} catch (IOException expected) {
		}
	}

	@Test
	public void reopenedReaderRejoinsTheSavedSessionOrDropsAGoneOne() throws Exception {
		QuranActivity quran = openQuran();
		quran.findViewById(R.id.media_route_button).performClick();
		int sent = messages(5).size();
		// a reader opened while casting rejoins the saved session and sends the connection info anew
		QuranActivity again = Robolectric.buildActivity(QuranActivity.class, quran.getIntent()).setup().get();
		messages(sent + 1);
		assertEquals("save_connection_info", command(sent));
		assertTrue(again.getApiClient().isConnected());
		// a saved session that the device no longer runs is dropped with the casting state
		PreferenceManager.saveChromeCastSessionId(quran, "gone");
		QuranActivity gone = Robolectric.buildActivity(QuranActivity.class, quran.getIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(gone.getApiClient());
		assertFalse(PreferenceManager.restoreCastingState(quran));
		assertNull(PreferenceManager.restoreChromeCastSessionId(quran));
	}

	@Test
	public void expansionAlarmStartsNoDownload() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(context, MohafezAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// the broadcast reached the downloader, whose licence check refused: no service started
		assertEquals(1, ShadowLog.getLogsForTag("LVLDL").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
