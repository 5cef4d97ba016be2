/*
 * Drives the settings screen opened from the home screen and from the reader, the screens it
 * starts, and the data collection flow, and checks each choice through PreferenceManager. The
 * helpers keep the UI steps short: open builds the settings activity from a started intent and
 * waits for its rewayat spinner to fill, select idles the main looper after a selection so the
 * listener runs, and click and clickItem repeat taps. Started screens are never launched by
 * Robolectric, so each test builds the next activity from the intent it got. Results are handed
 * back by hand with receiveResult.
 */
package net.lanvivex.android.mohafez.lite;

import static net.lanvivex.android.mohafez.lite.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.usercollaboration.DataCollectionActivity;
import net.lanvivex.android.mohafez.lite.usercollaboration.UploadRecordedVoicesService;
import net.lanvivex.android.mohafez.lite.usercollaboration.UserInfoFragment;
import net.lanvivex.android.mohafez.lite.views.MissingRecitationDataDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings from the home screen and the reader, and data collection. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The preferences are read from this application, not from the activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void homeSettingsSaveEachChoice() throws Exception {
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.settings_home_layout).performClick();
		// started, from TestApp, returns the intent the home screen started for the class, and
		// open builds the screen from it.
		SettingsFragmentActivity settings = open(started(home, SettingsFragmentActivity.class));
		assertEquals(settings.getString(R.string.general_repeat_verse), text(settings, R.id.repeat_verse_title));
		// Two clicks raise the verse repeat count from 1 to 3, and one click raises the bulk count
		// from 1 to 2, as the preference checks below confirm.
		click(settings, R.id.more_repeate, 2);
		click(settings, R.id.more__selection_repeate, 1);
		assertEquals("\u0663", text(settings, R.id.repeate_count_tv));
		assertEquals(3, PreferenceManager.restoreReapeateCount(app, 1));
		assertEquals(2, PreferenceManager.restoreBulkReapeateCount(app, 1));
		// diacritics are shown until the user unticks them
		CheckBox diacritics = (CheckBox) settings.findViewById(R.id.remove_tashkeel_checkbox);
		assertTrue(diacritics.isChecked());
		diacritics.performClick();
		assertFalse(PreferenceManager.restoreApplyArabicDiacritics(app));
		// Warsh (Hafs first, then image before font): its reader, its names, first in the recent list
		select(settings, R.id.rewayat_spinner, 2);
		// Four values joined into one string: rewaya 2, qaree 106, the recent list 2,1,37 with
		// Warsh moved to the front, and the English name.
		assertEquals("2 106 2,1,37 Warsh an Nafi", PreferenceManager.restoreRewayaId(app, 1) + " " + PreferenceManager.restoreQareeId(app)
				+ " " + PreferenceManager.loadRecentRecitations(app) + " " + PreferenceManager.restoreRewayaNameEn(app, ""));
		// audio translation is for Hafs only
		assertEquals(settings.getString(R.string.only_hafs), text(settings, R.id.text_audio_translation_value));
		// Index 0 is rewaya 1, which moves 1 to the front of the recent list: 1,2,37.
		select(settings, R.id.rewayat_spinner, 0);
		assertEquals("1,2,37", PreferenceManager.loadRecentRecitations(app));
		settings.findViewById(R.id.layout_audio_translation_item).performClick();
		Intent intent = started(settings, TranslationSourcesActivity.class);
		TranslationSourcesActivity translations = Robolectric.buildActivity(TranslationSourcesActivity.class, intent).setup().get();
		// Tapping row 0 enables translation 1, read back as the saved value.
		clickItem(translations.getListView(), 0);
		assertEquals(1, PreferenceManager.loadEnabledAudioTranslation(app));
		// Hands the settings screen an OK result from the translation screen, so it refreshes the
		// audio translation label.
		shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("\u0627\u0644\u0625\u0646\u062c\u0644\u064a\u0632\u064a\u0629 (\u0635\u0648\u062a)", text(settings, R.id.text_audio_translation_value));
		CheckBox nativeRecitation = (CheckBox) settings.findViewById(R.id.play_native_recitation_check);
		// with a translation, the recitation itself is off until the user turns it on
		assertTrue(nativeRecitation.isEnabled() && !nativeRecitation.isChecked());
		settings.findViewById(R.id.layout_play_native_audio_item).performClick();
		assertTrue(nativeRecitation.isChecked() && PreferenceManager.loadPlayNativeRecitation(app));
		// interpretation sources: the first is enabled by default; another one is added
		settings.findViewById(R.id.layout_interpretation_sources_item).performClick();
		InterpretationSourcesActivity sources = Robolectric.buildActivity(InterpretationSourcesActivity.class,
				started(settings, InterpretationSourcesActivity.class)).setup().get();
		// Exactly one source is checked when the list first opens.
		assertEquals(1, sources.getListView().getCheckedItemCount());
		// Tapping row 2 adds source 3, giving the saved list 1,3.
		clickItem(sources.getListView(), 2);
		assertEquals("1,3", PreferenceManager.loadEnabledInterpretationSources(app));
		((SeekBar) settings.findViewById(R.id.seekbar_playback_speed)).setProgress(3);
		// Progress 3 on the speed bar is saved as 1.5.
		assertEquals(1.5f, PreferenceManager.loadPlaybackSpeed(app), 0);
		// a new language is saved and the screen restarts in it, keeping the choices
		select(settings, R.id.language_spinner, 1);
		assertEquals("en", PreferenceManager.restoreLocale(app, "ar"));
		// The language change ends this screen and starts a new copy of it.
		assertTrue(settings.isFinishing());
		// The new copy keeps count 3 and rewaya 1 and shows its labels in English.
		SettingsFragmentActivity english = open(started(settings, SettingsFragmentActivity.class));
		assertEquals("3 1", text(english, R.id.repeate_count_tv) + " " + PreferenceManager.restoreRewayaId(app, 0));
		assertEquals("Repeat count", text(english, R.id.repeat_verse_title));
	}

	@Test
	public void readerAppliesTheSettingsOnReturn() throws Exception {
		MohafezActivity home = TestApp.start().get();
		TestApp.installPageFonts(home);
		home.findViewById(R.id.quran_layout).performClick();
		QuranActivity reader = Robolectric.buildActivity(QuranActivity.class, started(home, QuranActivity.class)).setup().get();
		// Polls until page 1's header has text, since the header is filled after the reader's
		// setup.
		TestApp.idleUntil(() -> header(reader).length() > 0, 20000);
		assertEquals("\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645", header(reader));
		reader.findViewById(R.id.settings_btn).performClick();
		Intent intent = started(reader, SettingsFragmentActivity.class);
		// The reader passes its repeat count, 1, in the intent. Opened this way, the screen shows
		// a title other than the one used from the home screen.
		assertEquals(1, intent.getIntExtra(SettingsFragmentActivity.REPEAT_COUNT_EXTRA, 0));
		SettingsFragmentActivity settings = open(intent);
		assertEquals(settings.getString(R.string.verses_reepate_cunt_title), text(settings, R.id.repeat_verse_title));
		select(settings, R.id.rewayat_spinner, 2);
		click(settings, R.id.more_repeate, 1);
		settings.finish();
		// Finishing and then passing an OK result acts out the settings screen's return. The
		// reader must reload and show the new rewaya in its header.
		shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, null);
		TestApp.idleUntil(() -> header(reader).startsWith("\u0648\u0631\u0634"), 20000);
		reader.findViewById(R.id.settings_btn).performClick();
		intent = started(reader, SettingsFragmentActivity.class);
		// The reopened settings get rewaya 2, qaree 106 and repeat count 2 from the reader, one
		// click having raised the count from 1.
		assertEquals("2 106 2", intent.getIntExtra(SettingsFragmentActivity.REWAYA_ID_EXTRA, 0) + " "
				+ intent.getIntExtra(SettingsFragmentActivity.QAREE_ID_EXTRA, 0) + " " + intent.getIntExtra(SettingsFragmentActivity.REPEAT_COUNT_EXTRA, 0));
		SettingsFragmentActivity.setHandler(null); // the static handler would outlive this reader
	}

	/**
	 * Returns the rewaya name on the page 1 fragment, or an empty string while that fragment or
	 * its view is absent, so idleUntil can keep polling.
	 */
	static String header(QuranActivity reader) {
		for (Fragment f : reader.getSupportFragmentManager().getFragments())
			if (f instanceof QuraanPageFragment && f.getView() != null && ((QuraanPageFragment) f).getPageId() == 1)
				return ((TextView) f.getView().findViewById(R.id.header_rewaya_name_tv)).getText().toString();
		return "";
	}

	@Test
	public void dataCollectionSavesTheAnswersAndStartsTheUpload() throws Exception {
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.settings_home_layout).performClick();
		SettingsFragmentActivity settings = open(started(home, SettingsFragmentActivity.class));
		CheckBox upload = (CheckBox) settings.findViewById(R.id.upload_check);
		// ticking the box asks first; "no" is saved as a rejection
		upload.performClick();
		// The box stays unticked until the terms screen comes back with OK.
		assertFalse(upload.isChecked());
		Intent intent = started(settings, DataCollectionActivity.class);
		DataCollectionActivity terms = Robolectric.buildActivity(DataCollectionActivity.class, intent).setup().get();
		terms.findViewById(R.id.no_permission_bttn).performClick();
		assertEquals("rejected", PreferenceManager.restoreDataCollectionAnswer(app));
		// Refusing ends the terms screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
		// "yes" leads to the user's answers, saved on submit
		settings.findViewById(R.id.upload_check_txt).performClick();
		intent = started(settings, DataCollectionActivity.class);
		DataCollectionActivity collection = Robolectric.buildActivity(DataCollectionActivity.class, intent).setup().get();
		collection.findViewById(R.id.yes_permission_bttn).performClick();
		// The idle runs the fragment transaction that puts UserInfoFragment in the container.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(collection.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserInfoFragment);
		((Spinner) collection.findViewById(R.id.age)).setSelection(2);
		collection.findViewById(R.id.female_radioBttn).performClick();
		((RatingBar) collection.findViewById(R.id.tajweed_rate)).setRating(4);
		((Spinner) collection.findViewById(R.id.language_accent_spinner)).setSelection(1);
		collection.findViewById(R.id.any_radioBttn).performClick();
		collection.findViewById(R.id.submit_info).performClick();
		// Age position 2 is saved as 25-34, female as true, rating 4 as 4.0, accent position 1 as
		// EG and the any-network choice as true, and the answer becomes accepted.
		assertEquals("25-34 true 4.0 EG true accepted", PreferenceManager.restoreUserAge(app) + " " + PreferenceManager.restoreUserGender(app)
				+ " " + PreferenceManager.restoreUserTajweed(app) + " " + PreferenceManager.restoreUserAccent(app)
				+ " " + PreferenceManager.restoreUserUploadNetwork(app) + " " + PreferenceManager.restoreDataCollectionAnswer(app));
		// Submitting starts the upload service. startedServices empties the queue of started
		// services while listing them.
		assertTrue(startedServices().contains(UploadRecordedVoicesService.class.getName()));
		assertEquals(Activity.RESULT_OK, shadowOf(collection).getResultCode());
		// Only after the OK result reaches the settings screen does the box become ticked.
		shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(upload.isChecked());
		// unticking saves a rejection; asking again shows the earlier answers
		upload.performClick();
		assertEquals("rejected", PreferenceManager.restoreDataCollectionAnswer(app));
		settings.findViewById(R.id.upload_check_txt).performClick();
		DataCollectionActivity again = Robolectric.buildActivity(DataCollectionActivity.class, started(settings, DataCollectionActivity.class)).setup().get();
		again.findViewById(R.id.yes_permission_bttn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The form reopens with the earlier answers selected.
		assertEquals(2, ((Spinner) again.findViewById(R.id.age)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.language_accent_spinner)).getSelectedItemPosition());
		assertTrue(((RadioButton) again.findViewById(R.id.female_radioBttn)).isChecked());
	}

	@Test
	public void tajweedWithoutItsDataAsksForItAndKeepsTheChoice() throws Exception {
		MohafezActivity home = TestApp.start().get();
		home.findViewById(R.id.settings_home_layout).performClick();
		SettingsFragmentActivity settings = open(started(home, SettingsFragmentActivity.class));
		// Choosing index 1 shows the missing data dialog and puts the spinner back on 0. The saved
		// rewaya stays 1.
		select(settings, R.id.rewayat_spinner, 1);
		assertTrue(settings.getSupportFragmentManager().findFragmentByTag("missing_search_database_dialog") instanceof MissingRecitationDataDialog);
		assertEquals(0, ((Spinner) settings.findViewById(R.id.rewayat_spinner)).getSelectedItemPosition());
		assertEquals(1, PreferenceManager.restoreRewayaId(app, 1));
		// counts stay within 1..1000; the minus button is off at 1
		assertFalse(settings.findViewById(R.id.less_repeate).isEnabled());
		// One click on the bulk minus button at 1 leaves the count at 1.
		click(settings, R.id.less_selection_repeate, 1);
		assertEquals(1, PreferenceManager.restoreBulkReapeateCount(app, 0));
		// the last interpretation source cannot be turned off
		settings.findViewById(R.id.layout_interpretation_sources_item).performClick();
		InterpretationSourcesActivity sources = Robolectric.buildActivity(InterpretationSourcesActivity.class,
				started(settings, InterpretationSourcesActivity.class)).setup().get();
		// Unchecking the only enabled source is refused: the row stays checked and the saved list
		// is still 1.
		clickItem(sources.getListView(), 0);
		assertTrue(sources.getListView().isItemChecked(0));
		assertEquals("1", PreferenceManager.loadEnabledInterpretationSources(app));
	}

	/**
	 * Each getNextStartedService call removes one intent, so a second call gives an empty list
	 * until more services start.
	 */
	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
			names.add(i.getComponent().getClassName());
		return names;
	}

	/**
	 * The rewayat spinner is filled after setup. Waiting for its three entries lets select() on it
	 * land on a real item.
	 */
	static SettingsFragmentActivity open(Intent intent) throws Exception {
		SettingsFragmentActivity settings = Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
		Spinner rewayat = (Spinner) settings.findViewById(R.id.rewayat_spinner);
		TestApp.idleUntil(() -> rewayat.getAdapter().getCount() == 3, 10000);
		return settings;
	}

	/**
	 * Idling the main looper delivers the item-selected callback before the caller checks the
	 * preferences.
	 */
	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each click goes to the view as found at that moment, so a button disabled partway through
	 * ignores the remaining clicks.
	 */
	static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++)
			a.findViewById(id).performClick();
	}

	/**
	 * A fresh row view from the adapter stands for the tapped row, and the position is also passed
	 * as the row id.
	 */
	static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
