/*
 * Builds the settings screen for repeat counts, rewaya and reciter choice, interface language,
 * Arabic diacritics, consent to upload recordings, audio translation and playback speed. Nearly
 * every control writes its value into PreferenceManager as soon as it changes, so the stored
 * preferences, not this fragment, hold the lasting state. The host calls laodData once the view
 * exists. That seeds the counters and starts LoadDataFromDB, whose result fills the rewaya and
 * reciter spinners; setting their selection runs the listeners installed in onActivityCreated.
 * Missing or outdated image data for a rewaya opens a download dialog, and a successful download
 * comes back through onDataDownloadSuccess, which completes the switch the spinner listener held
 * back.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.adapters.QareeSpinnerAdapter;
import net.lanvivex.android.mohafez.lite.adapters.RewayatSpinnerAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Qaree;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.Shape;
import net.lanvivex.android.mohafez.lite.usercollaboration.DataCollectionActivity;
import net.lanvivex.android.mohafez.lite.views.MissingDataDialog;
import net.lanvivex.android.mohafez.lite.views.MissingRecitationDataDialog;
import net.lanvivex.android.mohafez.lite.views.RecitationDataUpdate;

/**
 * Implements the download-dialog callbacks so dialogs opened from the rewaya spinner can report
 * back, and the seek bar listener for playback speed.
 */
public class SettingsPreferenceFragment extends Fragment implements MissingDataDialog.MissingDataDialogResultHandler, SeekBar.OnSeekBarChangeListener {

	/**
	 * Values accepted by setSettingType; each one picks the repeat title and which sections stay
	 * visible.
	 */
	public static final int QURAN_SETTING = 2;
	public static final int GENERAL_SETTING = 3;
	public static final int HADITH_SETTING = 4;
	public static final int MUTOON_SETTING = 5;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_INTERPRETATION_SOURCES = 6;
	public static final int REQUEST_CODE_TRANSLATION_SOURCES = 7;


	/**
	 * Sent as Message.what to the handler given to registerHandler whenever a rewaya other than id
	 * 1 ends up selected.
	 */
	public static final int REWAYA_NOT_HAFS_MSG = 1;

	protected static final String LANGUAGE_CHANGED = null;

	/**
	 * Request code for the consent screen; only a RESULT_OK answer checks the upload box.
	 */
	public static final int DATA_COLLECTION_QUESTION = 1010;

	private TextView repeatTVTitle;

	/**
	 * Upper bound for both repeat counters; the lower bound is 1, and the plus and minus buttons
	 * are disabled at these bounds.
	 */
	private static final int MAX_REPEAT_COUNT = 1000;

	/**
	 * Counters shown on screen and saved on each change; laodData overwrites them with the host's
	 * values.
	 */
	private int repeateRate = 1;
	private int selectionRepeateRate = 1;

	/**
	 * Current selections, starting at 1 until laodData or a spinner choice replaces them. Audio
	 * translation stays available only while rewayaId is 1.
	 */
	private int rewayaId = 1, qareeId = 1;

	private DataBaseAccess db;

	private Spinner rewayatSpinner, quraSpiner;

	private TextView repeateCountTv, repeateSelectionCountTv;
	private View uploadRecordedTV;
	private CheckBox uploadRecorded, applyDiacritics;

	/**
	 * Filled by LoadDataFromDB off the main thread and read by the spinner listeners and
	 * onDataDownloadSuccess; setUpSpinners puts empty lists in place so the adapters can be built
	 * before loading finishes.
	 */
	private List<Rewaya> rewayat;
	private List<Qaree> quraa;
	private RewayatSpinnerAdapter rewayatAdapter;
	private QareeSpinnerAdapter quraaAdapter;

	private PageFragment.OnActivityInteraction onActivityInteraction;
	private OnActivityFileManagerInterface onActivityDownload;
	private boolean applyDiacriticsChecked;
	/**
	 * Only one load runs at a time: laodData starts a new task only when this is null or finished,
	 * and onStop cancels and clears it.
	 */
	private LoadDataFromDB laodDatafromDB;
	/**
	 * Set through registerHandler; while it is null the not-Hafs message is dropped.
	 */
	private Handler mHandler;

	LinearLayout selectionRepeatLayout, quranSettingLayout;
	
	// languages
	private Spinner languageSpinner;
	private String language;
	private CheckBox nativeAudioCheckbox;
	private View playNativeAudioLayout;
	private TextView audioTranslationTV;
	/**
	 * null when no audio translation is enabled or its stored id matches no known source; it
	 * decides whether the play-native controls are enabled.
	 */
	private TranslationSource enabledTranslationSource;
	/**
	 * Stays true unless a translation source is enabled, in which case the saved preference is
	 * loaded instead.
	 */
	private boolean playNativeRecitation = true;
	private View repeatSeparator;
	private View audioTranslationLayout;
	private SeekBar playbackSeekBar;

	/**
	 * The host activity must implement this, because the language listener casts getActivity() to
	 * it after a locale change.
	 */
	public interface LanguageChangeListener {
		public void onLanguageChanged(String language);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored id of 0 means no audio translation. Otherwise the source is looked up among the
		// database's translation sources; if none matches, enabledTranslationSource stays null and
		// playNativeRecitation keeps its default of true.
		int enabledTranslationSourceId = PreferenceManager.loadEnabledAudioTranslation(getActivity());
		if (enabledTranslationSourceId != 0) {
			List<TranslationSource> translationSources = ((MohafezApplication) getActivity().getApplicationContext()).getDataBaseAccess().getTranslationSources();
			for (TranslationSource source: translationSources) {
				if (source.getId() == enabledTranslationSourceId) {
					playNativeRecitation = PreferenceManager.loadPlayNativeRecitation(getActivity());
					enabledTranslationSource = source;
					break;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_layout_fragment,
				container, false);
		// spinners
		setUpSpinners(v);

		// on click
		setUpListners(v);

		repeateCountTv = (TextView) v.findViewById(R.id.repeate_count_tv);
		repeateSelectionCountTv = (TextView) v
				.findViewById(R.id.repeate_selection_count_tv);
		repeatTVTitle = (TextView) v.findViewById(R.id.repeat_verse_title);
		selectionRepeatLayout = (LinearLayout) v.findViewById(R.id.repeat_selection_layout);
		quranSettingLayout = (LinearLayout) v.findViewById(R.id.quran_setting_layout);
		// Both sections start visible; setSettingType hides them afterwards for hadith and mutoon
		// screens.
		selectionRepeatLayout.setVisibility(View.VISIBLE);
		quranSettingLayout.setVisibility(View.VISIBLE);

		repeatSeparator = v.findViewById(R.id.repeat_separator);

		uploadRecordedTV = v.findViewById(R.id.upload_check_txt);
		uploadRecorded = (CheckBox) v.findViewById(R.id.upload_check);
		applyDiacritics = (CheckBox) v
				.findViewById(R.id.remove_tashkeel_checkbox);
		TextView deviceIdTextView = (TextView) v.findViewById(R.id.device_id_txt);
		// Only a stored answer of "accepted" checks the upload box and shows the device id; a null
		// or any other answer leaves it unchecked.
		String uploadAnswer = PreferenceManager
				.restoreDataCollectionAnswer(getActivity());
		if (uploadAnswer != null && uploadAnswer.equals("accepted")) {
			uploadRecorded.setChecked(true);
			deviceIdTextView.setVisibility(View.VISIBLE);
			deviceIdTextView.setText(Helper.getDeviceId(getActivity()));
		} else
			uploadRecorded.setChecked(false);
		applyDiacriticsChecked = false;
		// The assignment inside the condition keeps the stored value in applyDiacriticsChecked and
		// checks the box only when it is true; a false value leaves the box at its layout default.
		if (applyDiacriticsChecked = PreferenceManager
				.restoreApplyArabicDiacritics(getActivity()))
			applyDiacritics.setChecked(applyDiacriticsChecked);

		nativeAudioCheckbox = (CheckBox)v.findViewById(R.id.play_native_recitation_check);
		playNativeAudioLayout = v.findViewById(R.id.layout_play_native_audio_item);
		audioTranslationTV = (TextView) v.findViewById(R.id.text_audio_translation_value);
		// Without an enabled source the play-native option is disabled and shown checked, matching
		// the true default of playNativeRecitation.
		if (enabledTranslationSource != null) {
			audioTranslationTV.setText(enabledTranslationSource.getLocalizedTitle(getActivity()));
			playNativeAudioLayout.setEnabled(true);
			nativeAudioCheckbox.setEnabled(true);
			nativeAudioCheckbox.setChecked(playNativeRecitation);
		} else {
			audioTranslationTV.setText("");
			playNativeAudioLayout.setEnabled(false);
			nativeAudioCheckbox.setEnabled(false);
			nativeAudioCheckbox.setChecked(true);
		}
		audioTranslationLayout = v.findViewById(R.id.layout_audio_translation_item);

		// Audio translation is offered only for rewaya id 1; any other id disables its row and
		// replaces the value with the only_hafs text. refereshAudioTranslationState repeats this
		// check later.
		if(rewayaId!=1) {
			audioTranslationLayout.setEnabled(false);
			audioTranslationTV.setText(getActivity().getString(R.string.only_hafs));
		} else{
			audioTranslationLayout.setEnabled(true);
		}

		playbackSeekBar = (SeekBar)v.findViewById(R.id.seekbar_playback_speed);
		playbackSeekBar.setOnSeekBarChangeListener(this);

		// The speed row is hidden below Android 6.0 (API 23), but the listener and the stored
		// value are still set up.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			v.findViewById(R.id.playback_speed_layout).setVisibility(View.GONE);
		}

		// The bar works in half steps, with progress equal to twice the speed, rounded down. A
		// saved 1.5 becomes progress 3, and a saved 1.25 becomes 2.5, floored to 2.
		Float speed = PreferenceManager.loadPlaybackSpeed(getContext());
		speed *= 2;
		playbackSeekBar.setProgress((int)Math.round(Math.floor(speed)));

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the application is not a MohafezApplication, the cast fails, the exception is
			// swallowed and db stays null, yet getRewayat, getQuraa and the spinner listener all
			// call through db.
			MohafezApplication mohafezApp = (MohafezApplication) activity
					.getApplication();
			db = mohafezApp.getDataBaseAccess();
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Shows the count in the app's formatting locale and saves it; callers keep the value within 1
	 * to MAX_REPEAT_COUNT.
	 */
	private void changeRepateRate(int repeateRate) {
		repeateCountTv.setText(String.format(Helper.getFormatLocal(getActivity()), "%d",
				repeateRate));
		PreferenceManager.saveReapeateCount(getActivity(), repeateRate);
	}

	/**
	 * Works like changeRepateRate but for the selection count, which is saved as the bulk repeat
	 * count.
	 */
	private void changeSelectionRepateRate(int repeateRate) {
		repeateSelectionCountTv.setText(String.format(Helper.getFormatLocal(getActivity()), "%d",
				repeateRate));
		PreferenceManager
				.saveBulkReapeateCount(getActivity(), repeateRate);
	}

	public int getRewayaId() {
		return rewayaId;
	}

	public int getQareeId() {
		return qareeId;
	}

	public int getReapeateCount() {
		return repeateRate;
	}

	public int getSelectionRepeateCount() {
		return selectionRepeateRate;
	}

	public String getLanguage() {
		return language;
	}

    /**
     * Builds the adapters over the lists prepared in setUpSpinners and installs the three spinner
     * listeners. It must run after onCreateView, because it uses the spinners found there. The
     * reciter adapter gets its own copy of quraa.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        rewayatAdapter = new RewayatSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, rewayat);
        rewayatAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rewayatSpinner.setAdapter(rewayatAdapter);

        quraaAdapter = new QareeSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, new ArrayList<Qaree>(quraa));
        quraaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quraSpiner.setAdapter(quraaAdapter);

        rewayatSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The media type is read before the id-1 change below, so currentMediaType
                        // records whether Hafs was in image form when it was picked.
                        Rewaya rewaya = rewayatAdapter.getItem(position);
                        Shape.MediaType currentMediaType = rewaya.getMediaType();
                        int newRewayaId = rewaya.getRewayaId();
                        // Picking the id-1 entry puts Hafs back in font form, both in the database
                        // and in the list object the adapter shows.
                        if(newRewayaId == 1 && rewaya.getMediaType() != Shape.MediaType.FONT){ // fonts for hafs only
                            db
                                    .changeRewayaMediaType(newRewayaId, Shape.MediaType.FONT);
                            rewaya.setMediaType(Shape.MediaType.FONT);
                        }
                        // Only a real change goes in: a different id, or Hafs returning from IMAGE
                        // to FONT. Reselecting the current entry goes straight to the Hafs check
                        // below. The id-37 entry while Hafs is already saved in image form counts
                        // as the current entry.
                        if (newRewayaId == 37 && rewayaId == 1 && rewayatAdapter.getItem(0).getMediaType() == Shape.MediaType.IMAGE)
                            rewaya = rewayatAdapter.getItem(0);
                        else if (newRewayaId != rewayaId || (newRewayaId == 1 && currentMediaType == Shape.MediaType.IMAGE)) { // changing recitation or changing Hafs media type
                            // mediaType is read before the swap below. For the id-37 entry, the
                            // checks therefore test that entry's media type, while installation
                            // and updates are checked for the id-1 entry that rewaya then holds.
                            Shape.MediaType mediaType = rewaya.getMediaType();
                            if (newRewayaId == 37)
                                rewaya = rewayatAdapter.getItem(0);
                            // Missing image data blocks the switch: the dialog offers the
                            // download, and the spinner goes back to the entry of the saved
                            // rewayaId. A finished download resumes the switch in
                            // onDataDownloadSuccess with the id passed here.
                            if (mediaType == Shape.MediaType.IMAGE
                                    && !Helper
                                    .isRecitationDataInstalled(
                                            getActivity(), rewaya
                                                    .getRewayaId())) {
                                FragmentManager fm = getActivity()
                                        .getSupportFragmentManager();
                                MissingDataDialog missingDataDialog;
                                missingDataDialog = new MissingRecitationDataDialog(
                                        rewaya.getRewayaId(), rewaya
                                        .getDataLatestVersion());
                                missingDataDialog
                                        .setDownloadResultHandler(SettingsPreferenceFragment.this);
                                missingDataDialog.show(fm,
                                        "missing_search_database_dialog");

                                // return spinner to previous value
                                int index = 0;
                                // Walks the list to find the position of the first entry whose id
                                // equals the saved rewayaId.
                                for (Rewaya r : rewayat) {
                                    if (r.getRewayaId() == rewayaId)
                                        break;
                                    index++;
                                }
                                rewayatSpinner.setSelection(index);

                            } else if (mediaType == Shape.MediaType.IMAGE && rewaya.isdataUpdateAvailable()) {
                                FragmentManager fm = getActivity()
                                        .getSupportFragmentManager();
                                MissingDataDialog missingDataDialog;
                                // An update available for installed image data is handled like
                                // missing data, with the update dialog and the same spinner reset.
                                missingDataDialog = new RecitationDataUpdate(
                                        rewaya.getRewayaId(), rewaya
                                        .getDataLatestVersion());
                                missingDataDialog
                                        .setDownloadResultHandler(SettingsPreferenceFragment.this);
                                missingDataDialog.show(fm,
                                        "missing_search_database_dialog");

                                // return spinner to previous value
                                int index = 0;
                                for (Rewaya r : rewayat) {
                                    if (r.getRewayaId() == rewayaId)
                                        break;
                                    index++;
                                }
                                rewayatSpinner.setSelection(index);

                            } else {
                                // if mushaf type changed, update database
                                if(newRewayaId == 37 && rewaya.getMediaType() != Shape.MediaType.IMAGE){
                                    // Choosing the id-37 entry once its data is in place switches
                                    // the id-1 rewaya to image form in the database and in the
                                    // list.
                                    db
                                            .changeRewayaMediaType(rewaya.getRewayaId(), Shape.MediaType.IMAGE);
                                    rewaya.setMediaType(Shape.MediaType.IMAGE);
                                }
                                // From here the switch is committed: the id, the display names and
                                // the reciter all change. For the id-37 entry, rewaya now holds
                                // the id-1 entry, so id 1 is what gets saved.
                                rewayaId = rewaya.getRewayaId();
                                PreferenceManager.saveRewayaId(getActivity(),
                                        rewaya.getRewayaId());

                                String title_ar = rewaya.getName();
                                String title_en = rewaya.getName_en();
                                // Image-form Hafs is saved with a Tajweed suffix in both
                                // languages, so its name differs from the font form.
                                if (rewaya.getRewayaId()==1 &&  rewaya.getMediaType() == Shape.MediaType.IMAGE) {
                                    title_ar += " (تجويد)";
                                    title_en += " (Tajweed)";
                                }
                                PreferenceManager.saveRewayaNameAr(getActivity(),
                                        title_ar);
                                PreferenceManager.saveRewayaNameEn(getActivity(),
                                        title_en);
                                // The reciter list is reloaded for the new rewaya and the first
                                // reciter becomes current; quraaAdapter.getItem(0) needs the
                                // rewaya to have at least one reciter.
                                List<Qaree> quraa = getQuraa(rewaya
                                        .getRewayaId());
                                quraaAdapter.clear();
                                for (Qaree qaree : quraa) {
                                    quraaAdapter.add(qaree);
                                }
                                quraaAdapter.notifyDataSetChanged();

                                Qaree qaree = quraaAdapter.getItem(0);
                                qareeId = qaree.getQareeId();
                                quraSpiner.setSelection(0);
                                String recentRecitationsString = PreferenceManager
                                        .loadRecentRecitations(getActivity());
                                String[] recentRecitations = recentRecitationsString
                                        .split(",");
                                // Keeps the three most recent rewaya ids, newest first, as a
                                // comma-separated preference. The picked id (37 for that entry)
                                // goes first, and the earlier ids follow in order with any copy of
                                // it skipped. Stored "5,1,8" and a pick of 1 give "1,5,8"; stored
                                // "1,5,8" and a pick of 8 give "8,1,5". The loop relies on the
                                // stored string holding enough ids that differ from the pick to
                                // fill the two remaining slots.
                                String[] newRecentRecitations = new String[3];
                                int recentRewayaId = newRewayaId;
                                newRecentRecitations[0] = String
                                        .valueOf(recentRewayaId);
                                for (int i = 1, j = 0; i < newRecentRecitations.length; j++) {
                                    if (Integer.parseInt(recentRecitations[j]) != recentRewayaId) {
                                        newRecentRecitations[i] = recentRecitations[j];
                                        i++;
                                    }
                                }
                                PreferenceManager.saveRecentRecitations(
                                        getActivity(),
                                        TextUtils.join(",",
                                                newRecentRecitations));
                            }
                        }
                        // Runs for every selection, changed or not. Any rewaya other than id 1
                        // clears an enabled audio translation by storing id 0, and notifies the
                        // registered handler.
                        if(rewaya.getRewayaId()!=1) {
                            if (enabledTranslationSource != null)
                                PreferenceManager.saveEnabledAudioTranslation(getActivity(), 0);
                            // Report reweya not hafs
                            Message msg = new Message();
                            msg.what = REWAYA_NOT_HAFS_MSG;
                            if(mHandler!=null)
                                mHandler.sendMessage(msg);

                        }
                        // Re-reads the translation preference, so the row shows the cleared state
                        // or the only_hafs text at once.
                        refereshAudioTranslationState();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        quraSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Each reciter pick is saved at once, including the position-0 selection made
                // after a rewaya change.
                qareeId = quraaAdapter.getItem(position).getQareeId();
                PreferenceManager.saveQareeId(getActivity(), qareeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        languageSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // Spinner positions map to language codes in the same order setUpSpinners
                        // uses; any other position leaves language unchanged.
                        if (position == 0)
                            language = "ar";
                        else if (position == 1)
                            language = "en";
                        else if(position==2)
                            language = "es";
                        else if(position==3)
                            language = "pt";
                        else if(position==4)
                            language = "ur";

                        String oldLang = PreferenceManager.restoreLocale(
                                getActivity().getApplicationContext(), "ar");

                        // check if we need to restart the activity
                        Log.d("language",
                                "SettingsPreferenceFragment:changingLocale: "
                                        + language);
                        // The comparison ignores case. Choosing the stored language does nothing,
                        // so the selection the spinner reports when it first appears, which
                        // matches the stored locale, is ignored.
                        boolean isChanged = !oldLang
                                .equalsIgnoreCase(language);
                        if (!isChanged)
                            return;

                        // Sets the default Locale and pushes it into the base context's resources,
                        // saves it, and then hands the code to the host, which must implement
                        // LanguageChangeListener.
                        Locale locale = new Locale(language);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getActivity().getBaseContext().getResources()
                                .updateConfiguration(
                                        config,
                                        getActivity().getBaseContext()
                                                .getResources()
                                                .getDisplayMetrics());

                        PreferenceManager.saveLocale(getActivity()
                                .getApplicationContext(), language);
                        ((LanguageChangeListener) getActivity())
                                .onLanguageChanged(language);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        super.onActivityCreated(savedInstanceState);

    }

	/**
	 * Finds the spinners and selects the language entry for the stored locale: Arabic when none is
	 * stored, and no selection for an unknown code. It also makes sure the data lists are non-null
	 * before onActivityCreated builds adapters over them.
	 */
	private void setUpSpinners(View root) {
		// spinners

		rewayatSpinner = (Spinner) root.findViewById(R.id.rewayat_spinner);
		quraSpiner = (Spinner) root.findViewById(R.id.quraa_spinner);
		languageSpinner = (Spinner) root.findViewById(R.id.language_spinner);

		language = PreferenceManager.restoreLocale(getActivity()
				.getApplicationContext(), "ar");
		if (language.equalsIgnoreCase("ar")) {
			languageSpinner.setSelection(0);
		} else if (language.equalsIgnoreCase("en")) {
			languageSpinner.setSelection(1);
		} else if(language.equalsIgnoreCase("es")) {
			languageSpinner.setSelection(2);
		} else if(language.equalsIgnoreCase("pt")) {
			languageSpinner.setSelection(3);
		} else if(language.equalsIgnoreCase("ur")) {
			languageSpinner.setSelection(4);
		}

		if (rewayat == null)
			rewayat = new ArrayList<Rewaya>();
		if (quraa == null)
			quraa = new ArrayList<Qaree>();

	}

	/**
	 * One OnActionClick handles every clickable row and checkbox by switching on the view id.
	 */
	private void setUpListners(View root) {
		OnActionClick onClick = new OnActionClick();
		View v = root.findViewById(R.id.less_repeate);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.more_repeate);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.less_selection_repeate);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.more__selection_repeate);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.upload_check_txt);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.upload_check);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.remove_tashkeel_checkbox);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.layout_interpretation_sources_item);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.layout_audio_translation_item);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.layout_play_native_audio_item);
		v.setOnClickListener(onClick);

		v = root.findViewById(R.id.play_native_recitation_check);
		v.setOnClickListener(onClick);

	}

	/**
	 * Load data from database to fill spinner
	 *
	 * @param rewayaId
	 * @param qareeId
	 * @param repeateCount
	 * @param selectionRepeateCount
	 * @param language
	 */
	public void laodData(int rewayaId, int qareeId, int repeateCount,
						 int selectionRepeateCount, String language) {

		// Copies the host's values. The getView() calls below mean the host must call this after
		// onCreateView.
		this.repeateRate = repeateCount;
		this.qareeId = qareeId;
		this.rewayaId = rewayaId;

		this.selectionRepeateRate = selectionRepeateCount;
		this.language = language;

		// Enables each minus button only above 1 and each plus button only below MAX_REPEAT_COUNT,
		// so a count of 1 disables minus and 1000 disables plus.
		View view = getView().findViewById(R.id.less_repeate);
		view.setEnabled(repeateRate > 1);

		view = getView().findViewById(R.id.more_repeate);
		view.setEnabled(repeateRate < MAX_REPEAT_COUNT);

		changeRepateRate(repeateRate);

		repeateSelectionCountTv = (TextView) getView().findViewById(
				R.id.repeate_selection_count_tv);

		view = getView().findViewById(R.id.less_selection_repeate);
		view.setEnabled(selectionRepeateRate > 1);
		view = getView().findViewById(R.id.more__selection_repeate);
		view.setEnabled(selectionRepeateRate < MAX_REPEAT_COUNT);

		changeSelectionRepateRate(selectionRepeateRate);

		// A task that is still running is left alone, so repeated calls do not start parallel
		// loads.
		if (laodDatafromDB == null
				|| laodDatafromDB.getStatus() == AsyncTask.Status.FINISHED) {
			laodDatafromDB = new LoadDataFromDB();
			laodDatafromDB.execute();
		}

	}

	@Override
	public void onStop() {
		// A cancelled AsyncTask skips onPostExecute, so the views are not touched after the
		// fragment stops; the next laodData starts a fresh load.
		if (laodDatafromDB != null) {
			laodDatafromDB.cancel(true);
			laodDatafromDB = null;
		}
		super.onStop();
	}

	/**
	 * Puts the id-1 rewaya first and orders the rest by media type, with the later-declared
	 * MediaType constant first. LoadDataFromDB and the listeners read item 0 as the id-1 entry.
	 */
	private List<Rewaya> getRewayat() {
		List<Rewaya> list = db.getRewayat();
		Collections.sort(list, new Comparator<Rewaya>() {
			@Override
			public int compare(Rewaya lhs, Rewaya rhs) {
				if (lhs.getRewayaId() == 1) {
					return -1;
				}
				if(rhs.getRewayaId() == 1) {
					return 1;
				}
				return (rhs.getMediaType().compareTo(lhs.getMediaType()));
			}
		});
		return list;
	}

	private List<Qaree> getQuraa(int rewayaId) {
		return db.listQuraaOfRewaya(rewayaId);
	}

	class OnActionClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.remove_tashkeel_checkbox:
					// Saves the checkbox's new state, which Android has already toggled by the
					// time of the click.
					if (applyDiacritics.isChecked())
						PreferenceManager.saveApplyArabicDiacritics(
								getActivity(), true);
					else
						PreferenceManager.saveApplyArabicDiacritics(
								getActivity(), false);
					break;
				case R.id.more_repeate:
					incrementRepeateCount();
					break;
				case R.id.less_repeate:
					decrementRepaeteCount();
					break;
				case R.id.more__selection_repeate:
					incrementSelectionRepeateCount();
					break;
				case R.id.less_selection_repeate:
					decrementSelectionRepeateCout();
					break;
				case R.id.upload_check:
					// The click has already checked the box, so it is unchecked at once, and only
					// a RESULT_OK from the consent screen checks it again in onActivityResult.
					// Unchecking saves "rejected".
					if (uploadRecorded.isChecked()) {
						// ask for consent before enabling uploads
						uploadRecorded.setChecked(false);
						startActivityForResult(new Intent(getActivity(),
								DataCollectionActivity.class),
								DATA_COLLECTION_QUESTION);
					} else {
						PreferenceManager.saveDataCollectionAnswer(
								getActivity(), "rejected");
					}
					break;

				// The text row toggles the checkbox itself. When the box is checked, the click
				// unchecks it and saves "rejected"; when unchecked, it asks for consent the same
				// way as the checkbox.
				case R.id.upload_check_txt:
					if (uploadRecorded.isChecked()) {
						uploadRecorded.setChecked(false);
						PreferenceManager.saveDataCollectionAnswer(
								getActivity(), "rejected");
					} else {
						startActivityForResult(new Intent(getActivity(),
								DataCollectionActivity.class),
								DATA_COLLECTION_QUESTION);
					}
					break;
				case R.id.layout_interpretation_sources_item: {
					Intent intent = new Intent(getActivity(), InterpretationSourcesActivity.class);
					startActivityForResult(intent, REQUEST_CODE_INTERPRETATION_SOURCES);
				}
				break;
				case R.id.layout_audio_translation_item: {
					Intent intent = new Intent(getActivity(), TranslationSourcesActivity.class);
					startActivityForResult(intent, REQUEST_CODE_TRANSLATION_SOURCES);
				}
				break;
				// A row click sets the box to the opposite of the current flag, then falls through
				// to the checkbox case, which flips and saves the flag. A click on the checkbox
				// runs only that second part, since Android has already toggled the box.
				case R.id.layout_play_native_audio_item:
					nativeAudioCheckbox.setChecked(!playNativeRecitation);
				case R.id.play_native_recitation_check:
					playNativeRecitation = !playNativeRecitation;
					PreferenceManager.savePlayNativeRecitation(getActivity(), playNativeRecitation);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Raises the count by one up to MAX_REPEAT_COUNT, enabling minus after a step and disabling
	 * plus at the limit. The count is shown and saved even when unchanged.
	 */
	private void incrementRepeateCount() {
		if (repeateRate < MAX_REPEAT_COUNT) {
			repeateRate++;
			getActivity().findViewById(R.id.less_repeate).setEnabled(true);
		}
		if (repeateRate==MAX_REPEAT_COUNT)
			getActivity().findViewById(R.id.more_repeate).setEnabled(false);
		changeRepateRate(repeateRate);
	}

	/**
	 * Mirrors the increment with a floor of 1. From 2, one click gives 1, which disables minus and
	 * enables plus.
	 */
	private void decrementRepaeteCount() {

		if (repeateRate > 1) {
			repeateRate--;
			getActivity().findViewById(R.id.more_repeate).setEnabled(true);
		}
		if (repeateRate==1)
			getActivity().findViewById(R.id.less_repeate).setEnabled(false);
		changeRepateRate(repeateRate);
	}

	/**
	 * Same bounds and button handling as incrementRepeateCount, applied to the selection counter.
	 */
	private void incrementSelectionRepeateCount() {
		if (selectionRepeateRate < MAX_REPEAT_COUNT) {
			selectionRepeateRate++;
			getView().findViewById(R.id.less_selection_repeate).setEnabled(
					true);
		}
		if (selectionRepeateRate == MAX_REPEAT_COUNT)
			getView().findViewById(R.id.more__selection_repeate).setEnabled(
					false);
		changeSelectionRepateRate(selectionRepeateRate);
	}

	/**
	 * Same floor of 1 as decrementRepaeteCount, applied to the selection counter.
	 */
	private void decrementSelectionRepeateCout() {
		if (selectionRepeateRate > 1) {
			selectionRepeateRate--;
			getActivity().findViewById(R.id.more__selection_repeate)
					.setEnabled(true);
		}

		if (selectionRepeateRate == 1)
			getActivity().findViewById(R.id.less_selection_repeate)
					.setEnabled(false);
		changeSelectionRepateRate(selectionRepeateRate);
	}

	/**
	 * Loads rewayat and reciters off the main thread and works out the spinner positions to
	 * select. onPostExecute, on the main thread, fills the adapters and sets the selections, which
	 * fires the spinner listeners.
	 */
	class LoadDataFromDB extends AsyncTask<Void, Void, Void> {
		int rewayaPosition;
		int qareePosition;

		@Override
		protected Void doInBackground(Void... params) {

			rewayat = getRewayat();
			quraa = getQuraa(rewayaId);
			qareePosition = Helper.getQareePosition(quraa,
					qareeId);
			// Hafs saved in image form is shown through the id-37 entry, so that entry's position
			// is selected instead of the id-1 entry's.
			if (rewayaId == 1 && rewayat.get(0).getMediaType() == Shape.MediaType.IMAGE) {
				rewayaPosition = Helper.getRewayaPosition(rewayat, 37);
			}
			else {
				rewayaPosition = Helper.getRewayaPosition(rewayat,
						rewayaId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The adapter contents are replaced before setSelection, so the positions computed in
			// the background match the adapters.
			rewayatAdapter.clear();
			for (Rewaya rewaya : rewayat)
				rewayatAdapter.add(rewaya);
			rewayatAdapter.notifyDataSetChanged();

			quraaAdapter.clear();
			for (Qaree qaree : quraa) {
				quraaAdapter.add(qaree);
			}
			quraaAdapter.notifyDataSetChanged();

			rewayatSpinner.setSelection(rewayaPosition);
			quraSpiner.setSelection(qareePosition);

			super.onPostExecute(result);
		}
	}

	/**
	 * The handler receives REWAYA_NOT_HAFS_MSG messages from the rewaya listener.
	 */
	public void registerHandler(Handler hanlder) {

		mHandler = hanlder;
	}

	/**
	 * Needs the views from onCreateView. HADITH hides the selection repeat, its separator and the
	 * Quran section; MUTOON hides only the Quran section; GENERAL and QURAN change only the title;
	 * other values do nothing.
	 */
	public void setSettingType(int type) {
		switch (type) {
			case GENERAL_SETTING:
				repeatTVTitle.setText(getText(R.string.general_repeat_verse));
				break;
			case QURAN_SETTING:
				repeatTVTitle.setText(getText(R.string.verses_reepate_cunt_title));
				break;
			case HADITH_SETTING:
				repeatTVTitle.setText(getText(R.string.hadith_repeat_verse));
				selectionRepeatLayout.setVisibility(View.GONE);
				repeatSeparator.setVisibility(View.GONE);
				quranSettingLayout.setVisibility(View.GONE);
				break;
			case MUTOON_SETTING:
				repeatTVTitle.setText(getText(R.string.mutoon_repeat_verse));
				quranSettingLayout.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DATA_COLLECTION_QUESTION:
				// Consent counts only with RESULT_OK; a cancelled screen leaves the box unchecked,
				// as the click handler left it.
				if (resultCode == Activity.RESULT_OK)
					uploadRecorded.setChecked(true);
				break;
			case REQUEST_CODE_INTERPRETATION_SOURCES:
				break;
			case REQUEST_CODE_TRANSLATION_SOURCES:
				// The translation screen may have changed the stored source, so the display is
				// rebuilt from preferences.
				refereshAudioTranslationState();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setCheckedForUploadRecorded(boolean isChecked) {
		uploadRecorded.setChecked(isChecked);
	}

	/**
	 * Performs the same lookup as onCreate, but an id of 0 also resets the source to null and
	 * playNativeRecitation to true. A non-zero id that matches no source keeps the earlier values.
	 */
	public void refereshAudioTranslationState() {
		int enabledTranslationSourceId = PreferenceManager.loadEnabledAudioTranslation(getActivity());
		if (enabledTranslationSourceId != 0) {
			List<TranslationSource> translationSources = ((MohafezApplication) getActivity().getApplicationContext()).getDataBaseAccess().getTranslationSources();
			for (TranslationSource source: translationSources) {
				if (source.getId() == enabledTranslationSourceId) {
					playNativeRecitation = PreferenceManager.loadPlayNativeRecitation(getActivity());
					enabledTranslationSource = source;
					break;
				}
			}
		} else {
			playNativeRecitation = true;
			enabledTranslationSource = null;
		}

		if (enabledTranslationSource != null) {
			audioTranslationTV.setText(enabledTranslationSource.getLocalizedTitle(getActivity()));
			playNativeAudioLayout.setEnabled(true);
			nativeAudioCheckbox.setEnabled(true);
			nativeAudioCheckbox.setChecked(playNativeRecitation);
		} else {
			audioTranslationTV.setText("");
			playNativeAudioLayout.setEnabled(false);
			nativeAudioCheckbox.setEnabled(false);
			nativeAudioCheckbox.setChecked(true);
		}

		if(rewayaId!=1) {
			audioTranslationLayout.setEnabled(false);
			audioTranslationTV.setText(getActivity().getString(R.string.only_hafs));
		} else{
			audioTranslationLayout.setEnabled(true);
		}
	}

	@Override
	public void onDataDownloadSuccess(Object dataRef) {
		// dataRef is the Integer rewaya id passed to the dialog; the matching entry in rewayat is
		// used directly below.
		int newRewayaId = (Integer) dataRef;
		rewayaId = newRewayaId;

		PreferenceManager.saveRewayaId(getActivity(),
				rewayaId);
		Rewaya rewaya = null;
		for(Rewaya r: rewayat) {
			if (r.getRewayaId() == newRewayaId) {
				rewaya = r;
				break;
			}
		}

		// A finished download for id 1 means image data now exists, so Hafs is switched to image
		// form.
		if (newRewayaId == 1 && rewaya.getMediaType() != Shape.MediaType.IMAGE) {
			db.changeRewayaMediaType(newRewayaId, Shape.MediaType.IMAGE);
			rewaya.setMediaType(Shape.MediaType.IMAGE);
		}
		rewaya.updateDataVersion(getActivity());
		String title_ar = rewaya.getName();
		String title_en = rewaya.getName_en();
        if (rewaya.getRewayaId()==1 &&  rewaya.getMediaType() == Shape.MediaType.IMAGE) {
            title_ar += " (تجويد)";
            title_en += " (Tajweed)";
        }
		PreferenceManager.saveRewayaNameAr(getActivity(),
				title_ar);
		PreferenceManager.saveRewayaNameEn(getActivity(),
				title_en);
		List<Qaree> quraa = getQuraa(newRewayaId);
		quraaAdapter.clear();
		for (Qaree qaree : quraa) {
			quraaAdapter.add(qaree);
		}
		quraaAdapter.notifyDataSetChanged();

		Qaree qaree = quraaAdapter.getItem(0);
		qareeId = qaree.getQareeId();
		quraSpiner.setSelection(0);
		String recentRecitationsString = PreferenceManager
				.loadRecentRecitations(getActivity());
		String[] recentRecitations = recentRecitationsString
				.split(",");
		String[] newRecentRecitations = new String[3];
		// Image-form Hafs is recorded and selected as 37, the id its spinner entry carries; other
		// ids are used as they are. The recent list is rebuilt as in the spinner listener.
		int recentRewayaId = rewayaId;
		if (recentRewayaId == 1 && rewaya.getMediaType() == Shape.MediaType.IMAGE)
			recentRewayaId = 37;
		newRecentRecitations[0] = String
				.valueOf(recentRewayaId);
		for (int i = 1, j = 0; i < newRecentRecitations.length; j++) {
			if (Integer.parseInt(recentRecitations[j]) != recentRewayaId) {
				newRecentRecitations[i] = recentRecitations[j];
				i++;
			}
		}
		PreferenceManager.saveRecentRecitations(
				getActivity(),
				TextUtils.join(",",
						newRecentRecitations));
		// update the spinner selection
		int index=0;
		// Selecting the entry runs the spinner listener, which treats the id-37 entry as the
		// current entry while Hafs is already in image form.
		for (Rewaya r : rewayat) {
			if(r.getRewayaId() == recentRewayaId)
				break;
			index++;
		}
		rewayatSpinner.setSelection(index);
	}

	/**
	 * Failure needs no action here, because the spinner was already reset when the dialog opened.
	 */
	@Override
	public void onDataDownloadFailed(Object dataRef) {

	}

	@Override
	public void onDataDownloadCanceled(Object dataRef) {

	}

	@Override
	public void onDataDownloadProgressUpdate(Object dataRef, int progress) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reverses the mapping in onCreateView: progress 3 saves 1.5, and progress 0, which would
		// give 0, saves 0.25 instead.
		float speed = (float) (progress/2.0);
		if (speed < 0.1) speed = (float)0.25;
		PreferenceManager.savePlaybackSpeed(getContext(), speed);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
    /**
     * Focuses the rewaya spinner and opens its dropdown 700 ms later by posting a click to a
     * Handler on the calling thread.
     */
    protected void showRecitations() {

        rewayatSpinner.setFocusable(true);
        rewayatSpinner.setFocusableInTouchMode(true);
        rewayatSpinner.requestFocus();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rewayatSpinner.performClick();
            }
        }, 700);
    }
}
