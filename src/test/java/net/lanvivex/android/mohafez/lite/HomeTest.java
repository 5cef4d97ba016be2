/*
 * Robolectric tests that drive the home activity through each job a user starts from the launcher:
 * first-launch database seeding, the tutorial, language choice, opening the Quran, legacy
 * recordings, notifications, outside page requests and the About rows. Each test starts through
 * TestApp and then follows what the activity launched by popping intents from the shadow queues
 * with the private helpers. Those queues are consumed in order. A test must therefore pop the
 * tutorial intent that a first launch starts before it can see the intent started by a later
 * click. Work that finishes off the main thread is waited for with TestApp.idleUntil and a timeout
 * in milliseconds.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.usercollaboration.UploadRecordedVoicesService;
import net.lanvivex.android.mohafez.lite.views.DownloadFontDialog;
import net.lanvivex.android.mohafez.lite.views.MissingRecitationDataDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen's jobs, each from the launcher as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The shared Robolectric application: the tests use it for the database path, preferences and
	 * the started-service queue, without going through any one activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.newProcess();
	}

	@Test
	public void seedingFailuresShowTheirDialogs() throws Exception {
		// The seeding target; its parent is the app's databases folder, which this test deletes
		// and replaces.
		File db = app.getDatabasePath(DataBaseAccess.DATABASE_NAME);
		File dir = db.getParentFile();
		// a file where the databases folder goes: the copy fails with an IOException (-1)
		assertTrue(dir.delete() && dir.createNewFile());
		FragmentActivity home = Robolectric.buildActivity(MohafezActivity.class).setup().get();
		// The IO_DIALOG fragment only appears once the failed copy is reported, so the test polls
		// for its tag for up to 30 seconds.
		TestApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("IO_DIALOG") != null, 30000);
		// A failed copy must leave the seeded flag unset, so that a later launch tries again.
		assertFalse(PreferenceManager.isDatabaseSeeded(app));
		// a database newer than the app cannot be opened (-2); the next launch seeds again
		assertTrue(dir.delete() && dir.mkdirs());
		// A real SQLite file at the expected path whose user_version is one above what the app
		// supports; if DATABASE_VERSION is N, the file claims N+1.
		SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(db, null);
		newer.setVersion(DataBaseAccess.DATABASE_VERSION + 1);
		newer.close();
		FragmentActivity again = Robolectric.buildActivity(MohafezActivity.class).setup().get();
		TestApp.idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag("GENERIC_DIALOG") != null, 30000);
		// Both conditions are needed: the flag stays unset and the too-new file has been removed,
		// which is what lets the next launch seed again.
		assertFalse(PreferenceManager.isDatabaseSeeded(app) || db.exists());
	}

	@Test
	public void newUserGetsTheFullTutorialOthersTheRecentOnce() throws Exception {
		MohafezActivity home = TestApp.start().get();
		// A first launch starts the tutorial; next pops that intent and checks its target.
		Intent intent = next(home, TutorialActivity.class);
		assertArrayEquals(home.getResources().getStringArray(R.array.full_tutorial_drawable_names_array),
				intent.getStringArrayExtra(TutorialActivity.DRAWABLES_NAMES_EXTRA));
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Arabic reads from the right: the pager opens at the last page
		assertEquals(3, pager.getCurrentItem());
		// pagesShown reads the drawable of every attached page fragment; the fourth image must be
		// among them because the pager opens on index 3.
		assertTrue(pagesShown(tutorial).contains(R.drawable.tutorial_4));
		// A second launch starts nothing, so the full tutorial is shown only once.
		assertNull(shadowOf(Robolectric.buildActivity(MohafezActivity.class).setup().get()).getNextStartedActivity());
		// a user of an earlier version: the recent tutorial, once
		home.getPreferences(Activity.MODE_PRIVATE).edit().clear().commit();
		intent = next(Robolectric.buildActivity(MohafezActivity.class).setup().get(), TutorialActivity.class);
		assertArrayEquals(home.getResources().getStringArray(R.array.recent_tutorial_drawable_names_array),
				intent.getStringArrayExtra(TutorialActivity.DRAWABLES_NAMES_EXTRA));
		assertNull(shadowOf(Robolectric.buildActivity(MohafezActivity.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void choosingALanguageRestartsHomeInIt() throws Exception {
		ActivityController<MohafezActivity> controller = TestApp.start();
		MohafezActivity home = controller.get();
		// The first launch's tutorial intent is popped so that the next call sees the language
		// screen.
		next(home, TutorialActivity.class);
		assertEquals("كتب الحديث", text(home, R.id.hadith_layout));
		home.findViewById(R.id.languages_button).performClick();
		Intent intent = next(home, LanguageSettingActivity.class);
		// Home is paused and stopped, as it would be under the language screen, so that the later
		// restart runs its resume path.
		controller.pause().stop();
		LanguageSettingActivity languages = Robolectric.buildActivity(LanguageSettingActivity.class, intent).setup().get();
		GridView grid = (GridView) languages.findViewById(R.id.language_grid);
		assertEquals(5, grid.getAdapter().getCount());
		// Position 1 is English: after the click the saved locale reads "en" instead of the "ar"
		// default passed in.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertTrue(languages.isFinishing());
		assertEquals("en", PreferenceManager.restoreLocale(app, "ar"));
		// Delivering the result swaps only the button icon; the labels stay Arabic until home is
		// recreated.
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.en, shadowOf(((ImageView) home.findViewById(R.id.languages_button)).getDrawable()).getCreatedFromResId());
		// Once home is restarted with a changed locale, it finishes and starts a fresh
		// MohafezActivity, which shows the English strings.
		controller.restart().resume();
		assertTrue(home.isFinishing());
		MohafezActivity english = Robolectric.buildActivity(MohafezActivity.class, next(home, MohafezActivity.class)).setup().get();
		assertEquals("Hadith books", text(english, R.id.hadith_layout));
		assertEquals("About", text(english, R.id.twitter_button));
	}

	@Test
	public void quranOpensOnlyWithFontsAndItsRecitationData() throws Exception {
		MohafezActivity home = TestApp.start().get();
		next(home, TutorialActivity.class);
		home.findViewById(R.id.quran_layout).performClick();
		// Without page fonts, tapping Quran shows the download dialog and starts no activity.
		TestApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("DownloadFontDialog") instanceof DownloadFontDialog, 5000);
		assertNull(shadowOf(home).getNextStartedActivity());
		TestApp.installPageFonts(home);
		home.findViewById(R.id.img_show_hide_quran_buttons).performClick();
		Button[] quick = home.quranButtons;
		// The third quick button carries tag 37; its missing data leads to the
		// MissingRecitationDataDialog instead of the reader.
		assertEquals(37, quick[2].getTag());
		quick[2].performClick();
		TestApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("missing_search_database_dialog") instanceof MissingRecitationDataDialog, 5000);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(2, quick[1].getTag());
		quick[1].performClick();
		next(home, QuranActivity.class);
		// Opening the reader through tag 2 saves rewaya 2; the default of 1 is passed only to
		// detect a missing value.
		assertEquals(2, PreferenceManager.restoreRewayaId(home, 1));
		// With no qaree chosen, the saved qaree is the first one listed for rewaya 2.
		assertEquals(((MohafezApplication) home.getApplication()).getDataBaseAccess().listQuraaOfRewaya(2).get(0).getQareeId(), PreferenceManager.restoreQareeId(home));
		// The chosen id 2 now leads the recent list, ahead of 1 and 37.
		assertEquals("2,1,37", PreferenceManager.loadRecentRecitations(home));
		// With fonts and a recent recitation in place, the Quran tile goes straight to the reader.
		home.findViewById(R.id.quran_layout).performClick();
		next(home, QuranActivity.class);
	}

	@Test
	public void legacyRecordingsAreRegisteredOnceThenUploaded() throws Exception {
		// The path encodes the row: under q, the segments 1 and 2 and the file name 3-5 become
		// rewaya 1, sura 2 and verses 3 to 5, as the assertion below checks.
		File recording = new File(app.getExternalFilesDir(null), "user/q/1/2/3-5.3gp");
		assertTrue(recording.getParentFile().mkdirs() && recording.createNewFile());
		MohafezActivity home = TestApp.start().get();
		// Registering recordings runs in the background; the preference flag marks that it has
		// finished.
		TestApp.idleUntil(() -> PreferenceManager.restoreRecordedVoicesAddedToTable(app), 10000);
		List<QuranRecordedFile> rows = DataBaseAccess.getInstance(app).listQuranRecordedFileNotUploaded();
		assertEquals(1, rows.size());
		QuranRecordedFile row = rows.get(0);
		assertEquals("1 2 3 5 " + recording.getAbsolutePath(), row.getRewayaId() + " " + row.getSuraId() + " "
				+ row.getStartVerseId() + " " + row.getEndVerseId() + " " + row.getFilePath());
		// Without a data-collection answer, no upload service is started.
		assertFalse(startedServices().contains(UploadRecordedVoicesService.class.getName()));
		// the user accepts data collection: the next launch uploads and registers nothing again
		PreferenceManager.saveDataCollectionAnswer(app, "accepted");
		Robolectric.buildActivity(MohafezActivity.class).setup();
		assertTrue(startedServices().contains(UploadRecordedVoicesService.class.getName()));
		// Still a single row that is not uploaded: the second launch did not register the file
		// again, and the test never runs the started service.
		assertEquals(1, DataBaseAccess.getInstance(app).listQuranRecordedFileNotUploaded().size());
	}

	@Test
	public void messageExtraShowsTheNotification() throws Exception {
		Intent intent = new Intent(app, MohafezActivity.class).putExtra("message", "Werd time");
		MohafezActivity home = Robolectric.buildActivity(MohafezActivity.class, intent).setup().get();
		// The notification dialog is only checked after seeding has finished.
		TestApp.idleUntil(() -> PreferenceManager.isDatabaseSeeded(app), 30000);
		Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("Notifications");
		// The dialog's root view is a TextView that holds the "message" extra unchanged.
		assertEquals("Werd time", ((TextView) dialog.getView()).getText().toString());
	}

	@Test
	public void mueenRequestOpensTheReaderOnItsPage() throws Exception {
		TestApp.start();
		TestApp.installPageFonts(app);
		// An outside request by custom action, naming page 2 and recitation 1; the reader built
		// from the resulting intent must open on page 2.
		Intent mueen = new Intent("net.lanvivex.android.mohafez.lite.mueen").setClass(app, MohafezActivity.class)
				.putExtra("pageId", 2).putExtra("recitationId", 1);
		MohafezActivity home = Robolectric.buildActivity(MohafezActivity.class, mueen).setup().get();
		Intent intent = TestApp.started(home, QuranActivity.class);
		assertEquals(2, Robolectric.buildActivity(QuranActivity.class, intent).setup().get().currentlySelectedPageId);
	}

	@Test
	public void aboutRowsStartTheirIntents() throws Exception {
		MohafezActivity home = TestApp.start().get();
		next(home, TutorialActivity.class);
		home.findViewById(R.id.twitter_button).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(home, AboutActivity.class)).setup().get();
		// Each click taps an About row and returns the intent it started, or null if it started
		// none.
		assertEquals(Uri.parse(about.getString(R.string.twitter_link)), click(about, R.id.follow_us_layout).getData());
		// Contact and share are wrapped, so the intent that carries the data is found under
		// EXTRA_INTENT.
		Intent mail = click(about, R.id.contact_us_layout).getParcelableExtra(Intent.EXTRA_INTENT);
		// The mailto URI has no address; the address is passed in EXTRA_EMAIL instead.
		assertEquals(Intent.ACTION_SENDTO + " mailto:", mail.getAction() + " " + mail.getData());
		assertArrayEquals(new String[] { about.getString(R.string.contact_us_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent share = click(about, R.id.tell_friend_layout).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(about.getString(R.string.share_app_msg), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(about.getString(R.string.facebook_link)), click(about, R.id.like_page_layout).getData());
		assertEquals(Uri.parse("market://details?id=" + about.getPackageName()), click(about, R.id.rate_app_layout).getData());
		Intent tutorial = click(about, R.id.tutorial_layout);
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// The About tutorial row passes four drawable names, the same page count as the full
		// tutorial above.
		assertEquals(4, tutorial.getStringArrayExtra(TutorialActivity.DRAWABLES_NAMES_EXTRA).length);
	}

	/**
	 * Pops the oldest started activity that has not been consumed; if none was started, the intent
	 * is null and the call fails with a NullPointerException.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Assumes the root view of every attached fragment is an ImageView and collects the resource
	 * id each image was created from.
	 */
	private static List<Integer> pagesShown(FragmentActivity activity) {
		List<Integer> shown = new ArrayList<Integer>();
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			shown.add(shadowOf(((ImageView) page.getView()).getDrawable()).getCreatedFromResId());
		}
		return shown;
	}

	/**
	 * Drains the started-service queue, so each call sees only services started since the previous
	 * call; the upload test relies on this to tell the two launches apart.
	 */
	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}
}
