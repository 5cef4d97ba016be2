package net.lanvivex.android.mohafez.lite;

import static net.lanvivex.android.mohafez.lite.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.VerseLocation;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.BaseQuranView;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Quran reader from the app's start: read (and the two-page tablet form), notes, share,
 * search, interpretation, bookmark ribbon, colour map. Native graphics: the pages size
 * and place their verses by measuring the page font's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuranReaderTest {

	/** Home -> quran_layout -> the started QuranActivity, built and shown. */
	static ActivityController<QuranActivity> openQuran() throws Exception {
		// the page fonts first, in place before the start as after the fonts download
		TestApp.installPageFonts(RuntimeEnvironment.getApplication());
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.quran_layout).performClick();
		Intent intent = started(home, QuranActivity.class);
		return Robolectric.buildActivity(QuranActivity.class, intent).setup();
	}

	static QuraanPageFragment page(QuranActivity a, int pageId) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof QuraanPageFragment && ((QuraanPageFragment) f).getPageId() == pageId)
				return (QuraanPageFragment) f;
		return null;
	}

	static QuraanPageFragment loaded(final QuranActivity a, final int pageId) throws Exception {
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				QuraanPageFragment f = page(a, pageId);
				return f != null && f.getPageEncodedList() != null && f.getView() != null
						&& ((TextView) f.getView().findViewById(R.id.pageNum_tv)).getText().length() > 0;
			}
		}, 20000);
		frame(a);
		return page(a, pageId);
	}

	/** Draws a frame of the window, as the display would (the pages place their verses while drawing). */
	static void frame(android.app.Activity a) {
		View d = a.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag across the view, from x0 to x1 at mid height. */
	static void drag(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readOpensSavedPageSwipesAndSavesOnStop() throws Exception {
		ActivityController<QuranActivity> c = openQuran();
		QuranActivity a = c.get();
		QuraanPageFragment p1 = loaded(a, 1);
		// page 1 drawn from quran_encoded: its seven verses are entities on lines of a sized view
		BaseQuranView surface = p1.getPageSurfaceView(1);
		assertTrue(surface.getWidth() > 0);
		assertTrue(surface.hasVerse("1_1") && surface.hasVerse("1_7"));
		assertTrue(surface.getVerseLocation(1, 1, 7).getHeight() > 0);
		View v = p1.getView();
		assertEquals("\u0661", text(v, R.id.pageNum_tv));
		assertTrue(text(v, R.id.header_partNum_tv).endsWith("\u0661"));
		assertTrue(text(v, R.id.header_suraName_tv).length() > 0);
		assertEquals(db(a).loadRewaya(1).getName(), text(v, R.id.header_rewaya_name_tv));
		// a swipe to the right turns to page 2 (pages run right to left)
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		drag(pager, 50, pager.getWidth() - 50);
		assertEquals(602, pager.getCurrentItem());
		QuraanPageFragment p2 = loaded(a, 2);
		assertEquals("\u0662", text(p2.getView(), R.id.pageNum_tv));
		// the page is kept when the reader stops, and the next start opens on it
		c.pause().stop();
		assertEquals(2, PreferenceManager.RestoreQuranPageId(a, 1));
		QuranActivity again = Robolectric.buildActivity(QuranActivity.class, c.getIntent()).setup().get();
		assertEquals(602, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
	}

	/** A finger tap on the verse's middle, confirmed as a single tap once the double-tap time passes. */
	static void tapVerse(BaseQuranView surface, int sura, int verse) {
		VerseLocation l = surface.getVerseLocation(sura, verse, verse);
		float x = surface.getWidth() / 2f, y = (l.getTopY() + l.getBottomY()) / 2f;
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void noteOnALineIsCreatedViewedEditedKeptAndDeleted() throws Exception {
		ActivityController<QuranActivity> c = openQuran();
		QuraanPageFragment p = loaded(c.get(), 1);
		View v = p.getView();
		tapVerse(p.getPageSurfaceView(1), 1, 2);
		assertEquals("1_2", p.selectedVerses.get(0).getUniqueIdentifier());
		// the selection brings up the media bar; note or drawing -> note opens the editor
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(v.findViewById(R.id.animated_media_bar_layout).isShown());
		v.findViewById(R.id.note_or_drawing_btn).performClick();
		v.findViewById(R.id.pick_note_btn).performClick();
		assertTrue(v.findViewById(R.id.edit_note).isShown());
		((EditText) v.findViewById(R.id.note_text)).setText("first");
		v.findViewById(R.id.done_bttn).performClick();
		DataBaseAccess db = db(c.get());
		List<Note> notes = db.listNotesForPage(1, "Quraan", 1, 0);
		assertEquals(1, notes.size());
		assertEquals("first", notes.get(0).getText());
		assertEquals(p.getPageSurfaceView(1).getLineIdForVerse("1_2"), notes.get(0).getLineId());
		ViewGroup icons = (ViewGroup) v.findViewById(R.id.note_icons_layout);
		assertEquals(1, icons.getChildCount());
		// the icon shows the note; edit changes its text
		icons.getChildAt(0).performClick();
		assertTrue(v.findViewById(R.id.view_note).isShown());
		assertEquals("first", text(v, R.id.note_tv));
		v.findViewById(R.id.edit_bttn).performClick();
		assertEquals("first", text(v, R.id.note_text));
		((EditText) v.findViewById(R.id.note_text)).setText("second");
		v.findViewById(R.id.done_bttn).performClick();
		assertEquals("second", db.listNotesForPage(1, "Quraan", 1, 0).get(0).getText());
		// the rebuilt page shows the note's icon again; delete asks, then removes it
		c.pause().stop().destroy();
		QuranActivity a = Robolectric.buildActivity(QuranActivity.class, c.getIntent()).setup().get();
		p = loaded(a, 1);
		v = p.getView();
		icons = (ViewGroup) v.findViewById(R.id.note_icons_layout);
		assertEquals(1, icons.getChildCount());
		icons.getChildAt(0).performClick();
		assertEquals("second", text(v, R.id.note_tv));
		v.findViewById(R.id.delete_bttn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.listNotesForPage(1, "Quraan", 1, 0).size());
		assertEquals(0, icons.getChildCount());
	}

	@Test
	public void aLineHasOneNoteAndEmptyTextIsNotSaved() throws Exception {
		QuranActivity a = openQuran().get();
		QuraanPageFragment p = loaded(a, 1);
		View v = p.getView();
		BaseQuranView surface = p.getPageSurfaceView(1);
		EditText field = (EditText) v.findViewById(R.id.note_text);
		// verses 3 and 4 share line 4: a note written from verse 3 is the one verse 4 opens
		tapVerse(surface, 1, 3);
		v.findViewById(R.id.note_btn).performClick();
		field.setText("line four");
		v.findViewById(R.id.done_bttn).performClick();
		tapVerse(surface, 1, 3); // deselects
		tapVerse(surface, 1, 4);
		v.findViewById(R.id.note_btn).performClick();
		assertEquals("line four", field.getText().toString());
		// emptied, the note keeps its text; a new empty note is not stored
		field.setText("");
		v.findViewById(R.id.done_bttn).performClick();
		tapVerse(surface, 1, 4);
		tapVerse(surface, 1, 5);
		v.findViewById(R.id.note_btn).performClick();
		assertEquals("", field.getText().toString());
		v.findViewById(R.id.done_bttn).performClick();
		List<Note> notes = db(a).listNotesForPage(1, "Quraan", 1, 0);
		assertEquals(1, notes.size());
		assertEquals("line four", notes.get(0).getText());
		assertEquals(1, ((ViewGroup) v.findViewById(R.id.note_icons_layout)).getChildCount());
	}

	@Test
	public void sharedSelectionReachesTheChooserAsPngAndText() throws Exception {
		QuranActivity a = openQuran().get();
		QuraanPageFragment p = loaded(a, 1);
		tapVerse(p.getPageSurfaceView(1), 1, 2);
		p.getView().findViewById(R.id.share_btn).performClick();
		Intent share = started(a, ShareChooserActivity.class);
		// the text: the verse's plain text with its number
		String verse = db(a).listSuraVerses(1).get(1).getText();
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"" + verse + "(\u0662) \""));
		// the image: a PNG in the external cache, handed out through the FileProvider
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("net.lanvivex.android.mohafez.lite.provider", image.getAuthority());
		File[] cached = a.getExternalCacheDir().listFiles();
		assertEquals(1, cached.length);
		byte[] head = new byte[4];
		new java.io.FileInputStream(cached[0]).read(head);
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
		InputStream in = a.getContentResolver().openInputStream(image);
		assertEquals(cached[0].length(), in.available());
		ShareChooserActivity chooser = Robolectric.buildActivity(ShareChooserActivity.class, share).setup().get();
		assertNotNull(chooser.findViewById(R.id.app_list));
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void interpretationCardAndItsSources() throws Exception {
		QuranActivity a = openQuran().get();
		QuraanPageFragment p = loaded(a, 1);
		a.findViewById(R.id.right_toolbar_btn).performClick();
		a.findViewById(R.id.interpretation_btn).performClick();
		ListView choices = (ListView) a.findViewById(R.id.playbackChoices);
		assertTrue(choices.isShown());
		assertEquals(2, choices.getCount()); // the enabled source "1" and "more"
		clickRow(choices, 0);
		// a tap on a verse shows the card of the topic that covers it
		tapVerse(p.getPageSurfaceView(1), 1, 3);
		View card = p.getView().findViewById(R.id.interpretation_dialog);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(db(a).getPageTopicalInterpretation(1, 1).get(0).getText(), text(card, R.id.interpretation_text));
		// off, on again, and "more" opens the sources; a source ticked there is saved
		a.findViewById(R.id.interpretation_btn).performClick();
		a.findViewById(R.id.interpretation_btn).performClick();
		clickRow(choices, choices.getCount() - 1);
		Intent more = started(a, InterpretationSourcesActivity.class);
		InterpretationSourcesActivity sources = Robolectric.buildActivity(InterpretationSourcesActivity.class, more).setup().get();
		clickRow(sources.getListView(), 2);
		assertEquals("1,3", PreferenceManager.loadEnabledInterpretationSources(a));
		// the translation source now offered shows the page's translated verse
		a.findViewById(R.id.interpretation_btn).performClick();
		assertEquals(3, choices.getCount());
		clickRow(choices, 1);
		tapVerse(p.getPageSurfaceView(1), 1, 2);
		assertEquals("All praise belongs to God, Lord of all the worlds,", text(card, R.id.interpretation_text));
	}

	@Test
	public void searchInstallsItsDatabaseThenFindsAVerseAndTurnsToItsPage() throws Exception {
		StandIn.start();
		final QuranActivity a = openQuran().get();
		loaded(a, 1);
		((EditText) a.findViewById(R.id.edit_search_query)).setText("\u064a\u0624\u0645\u0646\u0648\u0646"); // believe
		a.findViewById(R.id.button_search).performClick();
		// no search database yet: the dialog installs it from the server
		shadowOf(Looper.getMainLooper()).idle();
		final DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("missing_search_database_dialog");
		d.getView().findViewById(R.id.button_install).performClick();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return d.isCancelable();
			}
		}, 30000);
		d.dismiss();
		a.findViewById(R.id.button_search).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == 602;
			}
		}, 20000);
		// 2:3 and 2:4 hold the word: the first is shown on page 2, next goes to the second
		assertEquals("1 of 2", text(a.findViewById(R.id.search_bar), R.id.text_search_matches_count));
		a.findViewById(R.id.button_next_match).performClick();
		assertEquals("2 of 2", text(a.findViewById(R.id.search_bar), R.id.text_search_matches_count));
		assertEquals(602, pager.getCurrentItem());
		// the same search again lists the two verses once
		a.findViewById(R.id.button_search).performClick();
		TestApp.tasksDone(20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) a.findViewById(R.id.search_results_list)).getAdapter().getCount());
		// a word that is nowhere: no match, the page stays
		((EditText) a.findViewById(R.id.edit_search_query)).setText("\u0642\u0645\u0631\u064a\u0629");
		a.findViewById(R.id.button_search).performClick();
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(a.findViewById(R.id.search_bar), R.id.text_search_matches_count).equals("0 of 0");
			}
		}, 20000);
		assertEquals(602, pager.getCurrentItem());
	}

	/** A finger on the ribbon moved to (x, y) and lifted; the reader reads the drop point in the page's coordinates. */
	static void dragRibbon(View ribbon, float x, float y) {
		long t = SystemClock.uptimeMillis();
		float x0 = ribbon.getWidth() / 2f, y0 = ribbon.getHeight() / 2f;
		ribbon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		if (x != x0 || y != y0) {
			for (int i = 1; i <= 5; i++)
				ribbon.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
						x0 + (x - x0) * i / 5, y0 + (y - y0) * i / 5, 0));
		}
		ribbon.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookmarkRibbonAddsGoesToAndMovesTheBookmark() throws Exception {
		ActivityController<QuranActivity> c = openQuran();
		QuranActivity a = c.get();
		QuraanPageFragment p1 = loaded(a, 1);
		View ribbon = a.findViewById(R.id.last_accessed_bookmark);
		// no bookmark yet: a tap opens AddBookmarkActivity for this page
		dragRibbon(ribbon, ribbon.getWidth() / 2f, ribbon.getHeight() / 2f);
		Intent add = started(a, AddBookmarkActivity.class);
		assertEquals(1, add.getIntExtra("page_id_extra", -1));
		c.pause().stop();
		AddBookmarkActivity adding = Robolectric.buildActivity(AddBookmarkActivity.class, add).setup().get();
		((EditText) adding.findViewById(R.id.enter_bookmark_title)).setText("mark");
		adding.findViewById(R.id.confirm_add_bookmark).performClick();
		shadowOf(a).receiveResult(add, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
		c.restart().start().resume();
		int id = shadowOf(adding).getResultIntent().getIntExtra("bookmark_id_extra", -1);
		// on page 2, a tap on the ribbon goes back to the bookmark's page
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(602);
		shadowOf(Looper.getMainLooper()).idle();
		dragRibbon(ribbon, ribbon.getWidth() / 2f, ribbon.getHeight() / 2f);
		assertEquals(603, pager.getCurrentItem());
		// dragged onto verse 5 it marks that verse; dropped off the text it marks the page
		BaseQuranView surface = p1.getPageSurfaceView(1);
		VerseLocation l = surface.getVerseLocation(1, 5, 5);
		dragRibbon(ribbon, surface.getWidth() / 2f, (l.getTopY() + l.getBottomY()) / 2f);
		Bookmark b = db(a).getBookmarkById(id);
		assertEquals(1, b.getPageIndex());
		assertEquals(1, b.getArticleId());
		assertEquals(5, b.getVerseId());
		dragRibbon(ribbon, surface.getWidth() / 2f, surface.getHeight() - 2);
		b = db(a).getBookmarkById(id);
		assertEquals(-1, b.getVerseId());
		assertEquals(1, b.getPageIndex());
		// released back over the ribbon's corner, the drag is cancelled
		pager.setCurrentItem(602);
		shadowOf(Looper.getMainLooper()).idle();
		dragRibbon(ribbon, surface.getWidth() - 2, 2);
		assertEquals(1, db(a).getBookmarkById(id).getPageIndex());
	}

	/** While the reader waits, the planner it opened plans a khatma of werd units (0 verses, 1 pages) a day; back in the reader. */
	static int plan(ActivityController<QuranActivity> c, Intent add, int unit, int werd) {
		c.pause().stop();
		AddBookmarkActivity planner = Robolectric.buildActivity(AddBookmarkActivity.class, add).setup().get();
		((Spinner) planner.findViewById(R.id.spinner_khatma_type)).setSelection(2);
		((Spinner) planner.findViewById(R.id.spinner_werd_unit)).setSelection(unit);
		shadowOf(Looper.getMainLooper()).idle();
		EditText field = (EditText) planner.findViewById(R.id.tv_werd);
		field.setText(String.valueOf(werd));
		planner.onFocusChange(field, false);
		planner.findViewById(R.id.confirm_add_bookmark).performClick();
		shadowOf(c.get()).receiveResult(add, shadowOf(planner).getResultCode(), shadowOf(planner).getResultIntent());
		c.restart().start().resume();
		return shadowOf(planner).getResultIntent().getIntExtra("bookmark_id_extra", -1);
	}

	@Test
	public void droppedPastTheWerdEndTheWerdIsMarkedDone() throws Exception {
		ActivityController<QuranActivity> c = openQuran();
		QuranActivity a = c.get();
		BaseQuranView page1 = loaded(a, 1).getPageSurfaceView(1);
		View ribbon = a.findViewById(R.id.last_accessed_bookmark);
		// no bookmark yet: dropped on 1:5 the ribbon opens the planner there; a werd of 4 verses ends at 2:1
		VerseLocation l = page1.getVerseLocation(1, 5, 5);
		dragRibbon(ribbon, page1.getWidth() / 2f, (l.getTopY() + l.getBottomY()) / 2f);
		Intent add = started(a, AddBookmarkActivity.class);
		assertEquals(5, add.getIntExtra("verse_id_extra", -1));
		int id = plan(c, add, 0, 4);
		assertEquals(1, db(a).loadKhatmaFromBookmarkId(id).getWerdEndVerseId());
		// on page 2, dropped on 2:3: past the werd's end, the reader asks; yes marks the werd done,
		// puts the bookmark on the werd's end and plans the next werd
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		drag(pager, 50, pager.getWidth() - 50);
		BaseQuranView page2 = loaded(a, 2).getPageSurfaceView(2);
		l = page2.getVerseLocation(2, 3, 3);
		dragRibbon(ribbon, page2.getWidth() / 2f, (l.getTopY() + l.getBottomY()) / 2f);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.finished_werd_title), shadowOf(asked).getTitle().toString());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Bookmark b = db(a).getBookmarkById(id);
		assertEquals(2, b.getPageIndex());
		assertEquals(2, b.getArticleId());
		assertEquals(1, b.getVerseId());
		Khatma k = db(a).loadKhatmaFromBookmarkId(id);
		assertEquals(1, k.getDoneDays());
		assertEquals(2, k.getWerdStartVerseId());
		assertEquals(5, k.getWerdEndVerseId());
	}

	@Test
	public void turnedPastAPageWerdTheWerdIsMarkedDone() throws Exception {
		ActivityController<QuranActivity> c = openQuran();
		QuranActivity a = c.get();
		BaseQuranView page1 = loaded(a, 1).getPageSurfaceView(1);
		View ribbon = a.findViewById(R.id.last_accessed_bookmark);
		// a khatma of a page a day from page 1, planned from the ribbon dropped on 1:1
		VerseLocation l = page1.getVerseLocation(1, 1, 1);
		dragRibbon(ribbon, page1.getWidth() / 2f, (l.getTopY() + l.getBottomY()) / 2f);
		Intent add = started(a, AddBookmarkActivity.class);
		int id = plan(c, add, 1, 1);
		assertEquals(2, db(a).loadKhatmaFromBookmarkId(id).getWerdEndPage());
		// the page turn settles on page 2, the werd's end: the reader asks; yes marks the werd done,
		// plans the next page and puts the bookmark where it starts
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		drag(pager, 50, pager.getWidth() - 50);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			frame(a);
		}
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.finished_werd_title), shadowOf(asked).getTitle().toString());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Khatma k = db(a).loadKhatmaFromBookmarkId(id);
		assertEquals(1, k.getDoneDays());
		assertEquals(3, k.getWerdEndPage());
		Bookmark b = db(a).getBookmarkById(id);
		assertEquals(2, b.getPageIndex());
		assertEquals(2, b.getArticleId());
	}

	@Test
	public void tajweedPagesOfferTheColourMapLegend() throws Exception {
		StandIn.start();
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		// the tajweed quick button installs the page images, then opens the reader on them
		home.findViewById(R.id.img_show_hide_quran_buttons).performClick();
		home.quranButtons[2].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("missing_search_database_dialog"))
				.getView().findViewById(R.id.button_install).performClick();
		final MohafezActivity h = home;
		final Intent[] open = new Intent[1];
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(h).getNextStartedActivity();
				if (i != null && i.getComponent().getClassName().equals(QuranActivity.class.getName()))
					open[0] = i;
				return open[0] != null;
			}
		}, 120000);
		QuranActivity a = Robolectric.buildActivity(QuranActivity.class, open[0]).setup().get();
		// the page is drawn from its image, with the verses' rectangles from the installed data
		BaseQuranView surface = loaded(a, 1).getPageSurfaceView(1);
		assertEquals(Shape.MediaType.IMAGE, surface.getMediaType());
		assertTrue(surface.hasVerse("1_7"));
		a.findViewById(R.id.right_toolbar_btn).performClick();
		View mapButton = a.findViewById(R.id.btn_color_map);
		assertTrue(mapButton.isShown());
		mapButton.performClick();
		ColorMapActivity map = Robolectric.buildActivity(ColorMapActivity.class, started(a, ColorMapActivity.class)).setup().get();
		ListView legend = (ListView) map.findViewById(R.id.list_color_map);
		String[] labels = map.getResources().getStringArray(R.array.array_color_map_labels);
		assertEquals(labels.length + 1, legend.getCount()); // the labels and the "more" row
		TextView first = (TextView) legend.getAdapter().getView(0, null, legend);
		assertEquals(labels[0], first.getText().toString());
		assertEquals(map.getResources().getIntArray(R.array.array_color_map_colors)[0], first.getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-large-land")
	public void tabletLandscapeShowsTwoPagesPerItem() throws Exception {
		final QuranActivity a = openQuran().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(302, pager.getAdapter().getCount());
		TestApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : a.getSupportFragmentManager().getFragments())
					if (f instanceof QuraanTwoPagesFragment && ((QuraanTwoPagesFragment) f).getPageId() == 1
							&& ((QuraanTwoPagesFragment) f).getLeftPageEncodedList() != null)
						return text(f.getView(), R.id.left_pageNum_tv).length() > 0;
				return false;
			}
		}, 20000);
		frame(a);
		QuraanTwoPagesFragment item = (QuraanTwoPagesFragment) a.getPageFragment(1);
		// item 1: page 1 on the right, page 2 on the left, each drawn from its own rows
		assertEquals(1, item.getRightPageId());
		assertEquals(2, item.getLeftPageId());
		assertTrue(item.getPageSurfaceView(1).hasVerse("1_7") && !item.getPageSurfaceView(1).hasVerse("2_1"));
		assertTrue(item.getPageSurfaceView(2).hasVerse("2_1"));
		assertEquals("\u0661", text(item.getView(), R.id.right_pageNum_tv));
		assertEquals("\u0662", text(item.getView(), R.id.left_pageNum_tv));
	}

	static DataBaseAccess db(android.app.Activity a) {
		return ((MohafezApplication) a.getApplication()).getDataBaseAccess();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
