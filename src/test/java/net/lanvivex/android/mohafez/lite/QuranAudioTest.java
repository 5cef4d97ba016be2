package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.helpers.DownloadAudioAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.BaseQuranView;
import net.lanvivex.android.mohafez.lite.shapes.EntityShape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Recitation, continuous playback and the memorisation test from the app's start, and the
 * download queue they rest on. The host's player and recorder are Robolectric's: the tests give the media
 * their length, end them, and write what the microphone would have recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = HostMediaPlayer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuranAudioTest {

	/**
	 * The host's device: storage mounted, and every medium the app hands the player lasts the given
	 * time (Robolectric's player plays nothing and must be told the duration).
	 */
	static void device(final int millis) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(millis, 0));
		// a call in a wrong state errs, and with no error listener the medium ends, as on a device
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	/** The app started with the page fonts in place. */
	static MohafezActivity home() throws Exception {
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		return home;
	}

	/** Home -> quran_layout -> the reader it starts. */
	static ActivityController<QuranActivity> quran(MohafezActivity home) {
		home.findViewById(R.id.quran_layout).performClick();
		Intent intent = null, i;
		while ((i = shadowOf(home).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(QuranActivity.class.getName()))
				intent = i;
		assertNotNull(intent);
		return Robolectric.buildActivity(QuranActivity.class, intent).setup();
	}

	static DataBaseAccess db(Context c) {
		return ((MohafezApplication) c.getApplicationContext()).getDataBaseAccess();
	}

	/** The page once loaded and drawn (its verses are placed while drawing). */
	static QuraanPageFragment page(final QuranActivity a, final int pageId) throws Exception {
		final QuraanPageFragment[] found = new QuraanPageFragment[1];
		TestApp.idleUntil(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments())
				if (f instanceof QuraanPageFragment && ((QuraanPageFragment) f).getPageId() == pageId
						&& ((QuraanPageFragment) f).getPageEncodedList() != null && f.getView() != null
						&& f.getView().findViewById(R.id.surface).getWidth() > 0)
					found[0] = (QuraanPageFragment) f;
			return found[0] != null;
		}, 20000);
		View d = a.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		advance(0);
		return found[0];
	}

	/** Runs the main looper's clock on (the player's media and the app's timers follow it). */
	static void advance(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The medium the player plays comes to its end. */
	static void end(MediaPlayer mp) {
		ShadowMediaPlayer s = shadowOf(mp);
		s.doStop();
		s.invokeCompletionListener();
		advance(0);
	}

	/** A finger on the verse's first word (pages read from the right), lifted after the given time. */
	static void touch(BaseQuranView v, int sura, int verse, int holdMillis) {
		float[] p = null;
		for (int y = 0; y < v.getHeight() && p == null; y += 4)
			for (int x = v.getWidth() - 1; x >= 0 && p == null; x -= 2) {
				int[] id = v.getVerseIdentifierIfAny(x, y);
				if (id != null && id[0] == sura && id[1] == verse)
					p = new float[] { x - 3, y + 4 };
			}
		assertNotNull(p);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		advance(holdMillis);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, p[0], p[1], 0));
		advance(holdMillis < 500 ? 400 : 0);
	}

	/** The verse's highlight state (0 memorised, 1 recording, 2 plain, 3 playing) and its highlighted word (-1 none). */
	@SuppressWarnings("unchecked")
	static String shown(BaseQuranView v, String verse) throws Exception {
		Field f = BaseQuranView.class.getDeclaredField("verses");
		f.setAccessible(true);
		EntityShape e = ((HashMap<String, List<EntityShape>>) f.get(v)).get(verse).get(0);
		Field w = EntityShape.class.getDeclaredField("highlightWordIndex");
		w.setAccessible(true);
		return e.getHighlightState() + "/" + w.get(e);
	}

	@Test
	public void recitesTheSelectedRangeWithRepeatsSpeedWordsAndDownloads() throws Exception {
		device(60000);
		StandIn.start();
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.saveReapeateCount(app, 2);
		PreferenceManager.saveBulkReapeateCount(app, 2);
		PreferenceManager.savePlaybackSpeed(app, 1.5f);
		MohafezActivity home = home();
		// the reader has word timings (mohafez_db.sql's Quran_Segment rows for verse 1:2)
		db(home).getWritableDatabase().execSQL("UPDATE qaree SET seg_enabled = 1 WHERE qareeID = ?", new Object[] { 105 });
		// 1:2 is on the device already; 1:3 is not
		File dir = new File(app.getExternalFilesDir(null), "q/1/105");
		assertTrue(dir.mkdirs());
		Files.write(new File(dir, "1_2.mp3").toPath(), new byte[] { 1 });
		QuranActivity a = quran(home).get();
		QuraanPageFragment p = page(a, 1);
		BaseQuranView v = p.getPageSurfaceView(1);
		touch(v, 1, 2, 50);
		touch(v, 1, 3, 50);
		ImageButton play = (ImageButton) p.getView().findViewById(R.id.play_reader_btn);
		play.performClick();
		TestApp.idleUntil(() -> db(a).listQuranVerseDownloads(105).containsKey("1_3"), 20000);
		assertTrue(new File(dir, "1_3.mp3").length() > 1000);
		assertFalse(db(a).listQuranVerseDownloads(105).containsKey("1_2"));
		assertEquals(1.5f, HostMediaPlayer.speed, 0);
		// each verse twice, the range twice; the playing verse is shown (3) with its words in turn
		MediaPlayer mp = a.getMohafezMediaPlayer().getMediaPlayer();
		String[] turns = { "3/1 2/-1", "3/1 2/-1", "2/-1 3/-1", "2/-1 3/-1", "3/1 2/-1", "3/1 2/-1", "2/-1 3/-1", "2/-1 3/-1" };
		for (int i = 0; i < turns.length; i++) {
			advance(400);
			assertEquals("turn " + i, turns[i], shown(v, "1_2") + " " + shown(v, "1_3"));
			end(mp);
		}
		assertEquals("2/-1 2/-1", shown(v, "1_2") + " " + shown(v, "1_3"));
		assertEquals(R.drawable.play_reader_button_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
		// a long press plays the pressed word alone: word 0's 300 ms from 100 ms into the verse
		touch(v, 1, 2, 700);
		assertEquals("3/0", shown(v, "1_2"));
		advance(500);
		assertEquals("2/-1", shown(v, "1_2"));
		// the verse's file went missing meanwhile: the player cannot open it, so it is fetched again
		assertTrue(new File(dir, "1_2.mp3").delete());
		touch(v, 1, 2, 50);
		play.performClick();
		TestApp.idleUntil(() -> db(a).listQuranVerseDownloads(105).containsKey("1_2") && mp.isPlaying(), 20000);
		assertTrue(new File(dir, "1_2.mp3").length() > 1000);
		assertEquals("3/-1", shown(v, "1_2"));
		// back from page 2, a long press still plays the pressed word
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(602);
		page(a, 2);
		pager.setCurrentItem(603);
		assertEquals(v, page(a, 1).getPageSurfaceView(1));
		touch(v, 1, 2, 700);
		assertEquals("3/0", shown(v, "1_2"));
	}

	static MohafezMediaPlayerService service(QuranActivity a) throws Exception {
		Field f = net.lanvivex.android.mohafez.lite.Activity.class.getDeclaredField("playBackService");
		f.setAccessible(true);
		return (MohafezMediaPlayerService) f.get(a);
	}

	/** Plays the verses through, each waited for (downloads run meanwhile), shown playing on its page, then ended. */
	static void recite(final QuranActivity a, final BaseQuranView v, String... verses) throws Exception {
		for (final String verse : verses) {
			TestApp.idleUntil(() -> service(a).getMediaPlayer() != null && service(a).getMediaPlayer().isPlaying()
					&& verse.equals(service(a).getCurrentlyPlayingIdentifier()) && shown(v, verse).startsWith("3/"), 20000);
			end(service(a).getMediaPlayer());
		}
	}

	/** Page 1's tracks (the basmala 1_0, then 1_1-1_7), each verse twice. */
	static final String[] PAGE_1 = { "1_0", "1_0", "1_1", "1_1", "1_2", "1_2", "1_3", "1_3", "1_4", "1_4", "1_5", "1_5", "1_6", "1_6",
			"1_7", "1_7" };

	@Test
	public void continuousPlaybackRepeatsTurnsPagesAndReopensFromItsNotification() throws Exception {
		device(60000);
		StandIn.start();
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.saveReapeateCount(app, 2);
		PreferenceManager.saveBulkReapeateCount(app, 2);
		ActivityController<QuranActivity> c = quran(home());
		QuranActivity a = c.get();
		BaseQuranView v = page(a, 1).getPageSurfaceView(1);
		ImageButton button = (ImageButton) a.findViewById(R.id.continuous_playback_btn);
		ListView choices = (ListView) a.findViewById(R.id.playbackChoices);
		// this page: page, quarter, part, sura, the whole Quran
		button.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.playbackLayout).getVisibility());
		assertEquals(5, choices.getAdapter().getCount());
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		assertEquals(R.drawable.continuous_stop_placyback_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
		// the page twice; it ends where page 2 begins
		recite(a, v, PAGE_1);
		recite(a, v, PAGE_1);
		advance(0);
		assertFalse(service(a).isPlaying());
		assertEquals(R.drawable.continuous_playback_btn_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
		File dir = new File(a.getExternalFilesDir(null), "q/1/105");
		assertTrue(new File(dir, "0.mp3").exists() && new File(dir, "1_7.mp3").exists());
		// the whole Quran: sura 1 twice, then sura 2, the pages turning with the recitation
		button.performClick();
		choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4);
		recite(a, v, PAGE_1);
		recite(a, v, PAGE_1);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		TestApp.idleUntil(() -> pager.getCurrentItem() == 602, 20000);
		BaseQuranView v2 = page(a, 2).getPageSurfaceView(2);
		recite(a, v2, "2_0", "2_0");
		TestApp.idleUntil(() -> shown(v2, "2_1").startsWith("3/"), 20000);
		// leaving the reader: the notification tells what plays and opens the app to return to it
		c.pause();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10001);
		assertTrue(shadowOf(n).getContentText().toString().contains(db(a).getSuraTitles().get(2).getTitle()));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MohafezActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(MohafezMediaPlayerService.PLAY_BACK, false));
		assertTrue(service(a).isPlaying());
		c.resume();
		assertNull(shadowOf(nm).getNotification(10001));
		// the button again stops the recitation
		button.performClick();
		advance(0);
		assertFalse(service(a).isPlaying());
		assertEquals("2/-1", shown(v2, "2_1"));
		assertEquals(R.drawable.continuous_playback_btn_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
		// no download outlives the test
		TestApp.idleUntil(() -> !DownloadFileManeger.containsTask("2_0") && !DownloadFileManeger.containsTask("2_5"), 20000);
		// the notification's intent has the app reopen the reader
		TestApp.started(Robolectric.buildActivity(MohafezActivity.class, open).setup().get(), QuranActivity.class);
	}

	@Test
	public void memorisationTestKeepsRightRecordingsAndDropsWrongProgress() throws Exception {
		device(1000);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		QuranActivity a = quran(home()).get();
		QuraanPageFragment p = page(a, 1);
		BaseQuranView v = p.getPageSurfaceView(1);
		View bar = p.getView();
		touch(v, 1, 2, 50);
		touch(v, 1, 3, 50);
		bar.findViewById(R.id.record_btn).performClick();
		assertEquals("1/-1 1/-1", shown(v, "1_2") + " " + shown(v, "1_3"));
		// the microphone's recording (the host's recorder writes no file)
		byte[] voice = { 3, 1, 4, 1, 5 };
		Files.write(Paths.get(Helper.getRecordingPath(a)), voice);
		bar.findViewById(R.id.record_btn).performClick();
		// it is played back, then the reciter judges it
		assertEquals(View.GONE, bar.findViewById(R.id.right_wrong_layout).getVisibility());
		advance(1000);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.right_wrong_layout).getVisibility());
		bar.findViewById(R.id.right_btn).performClick();
		assertEquals(2, db(a).getPageProgress(1, 1).size());
		assertEquals("0/-1 0/-1 2/-1", shown(v, "1_2") + " " + shown(v, "1_3") + " " + shown(v, "1_4"));
		File kept = new File(a.getExternalFilesDir(null), "user/q/1/1/2-3.3gp");
		assertArrayEquals(voice, Files.readAllBytes(kept.toPath()));
		List<QuranRecordedFile> recorded = db(a).listQuranRecordedFilesAtInterval(1, 1, 2, 3);
		assertEquals(kept.getPath(), recorded.get(0).getFilePath());
		assertFalse(recorded.get(0).isUploaded());
		// the selection moved on to 1:4; the saved recording of 1:2-3 plays again
		touch(v, 1, 4, 50);
		touch(v, 1, 2, 50);
		touch(v, 1, 3, 50);
		ImageButton playUser = (ImageButton) bar.findViewById(R.id.play_user_btn);
		playUser.performClick();
		assertEquals(R.drawable.stop_user_button_selector, shadowOf(playUser.getDrawable()).getCreatedFromResId());
		advance(1000);
		assertEquals(R.drawable.play_user_button_selector, shadowOf(playUser.getDrawable()).getCreatedFromResId());
		// a wrong recitation takes the verses' progress away
		bar.findViewById(R.id.record_btn).performClick();
		bar.findViewById(R.id.record_btn).performClick();
		advance(1000);
		bar.findViewById(R.id.wrong_btn).performClick();
		assertEquals(0, db(a).getPageProgress(1, 1).size());
		assertEquals("2/-1 2/-1", shown(v, "1_2") + " " + shown(v, "1_3"));
	}

	/** A verse download whose connection stays open until released or cancelled, as on a slow line. */
	static class Held extends DownloadAudioAsyncTask {
		static final AtomicInteger open = new AtomicInteger(), most = new AtomicInteger();
		static final List<String> started = Collections.synchronizedList(new ArrayList<String>());
		static final List<Held> all = Collections.synchronizedList(new ArrayList<Held>());
		final CountDownLatch release = new CountDownLatch(1);
		boolean running;

		Held(String verse, int priority) {
			super(1, 105, 1, 1, "1_1", "unused", verse, (Handler) null, null, priority, RuntimeEnvironment.getApplication(), true);
			all.add(this);
		}

		@Override
		public void run() {
			synchronized (this) {
				running = true;
				started.add(identifier);
				most.accumulateAndGet(open.incrementAndGet(), Math::max);
			}
			while (!isCancelled() && release.getCount() > 0)
				SystemClock.sleep(5);
			if (!isCancelled()) {
				close();
				DownloadFileManeger.onDownloadtaskFinished(identifier);
			}
		}

		/** A cancelled download closes its connection at once. */
		@Override
		public void cancel() {
			close();
			super.cancel();
		}

		synchronized void close() {
			if (running)
				open.decrementAndGet();
			running = false;
		}
	}

	/** A held download never outlives its test (one left running holds a download slot for good). */
	@After
	public void releaseHeld() {
		for (Held t : Held.all.toArray(new Held[0]))
			t.release.countDown();
	}

	static void until(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void downloadsRunTwoAtATimeLowerPriorityNumberFirst() throws Exception {
		TestApp.emptyStatics(DownloadFileManeger.class); // no downloads queued or running, as in a new process
		Held a = new Held("1_1", 2), b = new Held("1_2", 2), c = new Held("1_3", 3), d = new Held("1_4", 2);
		for (Held t : new Held[] { a, b, c, d })
			DownloadFileManeger.addTask(t);
		until(() -> Held.started.size() == 2);
		Thread.sleep(50);
		// the two with the lowest number run, in either order
		assertEquals(new HashSet<String>(Arrays.asList("1_1", "1_2")), new HashSet<String>(Held.started));
		// the downloads manager queued 1_3 low (3); the reader now asks for it to play (1): it goes next
		DownloadFileManeger.addTask(new Held("1_3", 1));
		a.release.countDown();
		until(() -> Held.started.size() == 3);
		assertEquals("1_3", Held.started.get(2));
		// stopping playback cancels a waiting and a running download; later ones still run two at a time
		DownloadFileManeger.cancelDownload("1_4");
		DownloadFileManeger.cancelDownload("1_2");
		Held e = new Held("1_5", 2), f = new Held("1_6", 2), g = new Held("1_7", 2);
		for (Held t : new Held[] { e, f, g })
			DownloadFileManeger.addTask(t);
		Thread.sleep(200);
		for (Held t : new Held[] { c, e, f, g })
			t.release.countDown();
		until(() -> Held.started.containsAll(Arrays.asList("1_5", "1_6", "1_7")) && Held.open.get() == 0);
		assertEquals(2, Held.most.get());
		// a download cancelled before its data came in ends as cancelled (-2), not as failed (-1)
		final List<Integer> told = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper(), m -> told.add(m.what));
		Context app = RuntimeEnvironment.getApplication();
		DownloadAudioAsyncTask task = new DownloadAudioAsyncTask(1, 105, 2, 1, "2_2", app.getExternalFilesDir(null) + "/q/1/105/2_1.mp3", "2_1",
				handler, null, 1, app, true);
		task.cancel();
		task.run();
		advance(0);
		assertEquals(Arrays.asList(-2), told);
	}
}
