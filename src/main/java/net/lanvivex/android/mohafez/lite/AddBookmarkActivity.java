/*
 * Shows a dialog that saves a bookmark at a reading position. For Quran bookmarks it can instead
 * create a khatma: a reading plan with a daily werd, chosen weekdays, up to three alarm times and
 * a colour. onCreate reads either the position or an existing bookmark id from the intent extras
 * and wires the controls. When editing, it fills the controls from the stored khatma and locks
 * them. For a new plan, the buttons, focus changes and two text watchers keep the day count and
 * the werd amount in step through calculateKhatmaDetails. On confirm, onClick stores everything
 * through DataBaseAccess, schedules the first werd notification and returns the bookmark id.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.databse.Quarters;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.NotificationHelper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.LineColorPicker;

public class AddBookmarkActivity extends android.app.Activity implements View.OnFocusChangeListener {

    /**
     * Intent extra keys read in onCreate. The presence of BOOKMARK_EDIT_BOOKMARK_ID_EXTRA alone
     * switches the activity into edit mode. BOOKMARK_ID_EXTRA and BOOKMARK_LISTING_REFRESH go back
     * to the caller in the result intent.
     */
    final static public String BOOKMARK_BOOK_ID_EXTRA = "book_id_extra";
    final static public String BOOKMARK_PAGE_ID_EXTRA = "page_id_extra";
    final static public String BOOKMARK_VERSE_ID_EXTRA = "verse_id_extra";
    final static public String BOOKMARK_ARTICLE_ID_EXTRA = "article_id_extra";
    final static public String BOOKMARK_REWAYA_ID_EXTRA = "rewaya_id_extra";
    final static public String BOOKMARK_ID_EXTRA = "bookmark_id_extra";
    final static public String BOOKMARK_EDIT_BOOKMARK_ID_EXTRA = "edit_bookmark_id_extra";
    final static public String BOOKMARK_MUTOON_VERSE_INDEX_LIST_EXTRA = "mutoon_verse_index_in_list_ extra";
    final static public String BOOKMARK_TYPE_EXTRA = "type_extra";
    final static public String BOOKMARK_LISTING_REFRESH = "bookmark_listing_refresh_extra";
    final static public String BOOKMARK_IS_HIERARCHY_EXTRA = "is_hierarchy_extra";
    final static public String BOOKMARK_FIRST_SURA_ID_EXTRA = "first_sura_id_extra";
    final static public String BOOKMARK_FIRST_VERSE_ID_EXTRA = "first_verse_id_extra";
    final static public String BOOKMARK_NOTIFICATION_ID = "bookmark_notification_id";

    private EditText titleEditText;
    /**
     * Compared with "Quraan" and "Mutoon" throughout. "Quraan" enables the khatma controls, and
     * any value other than these two takes the save branch that stores only the book and article
     * ids. It is read without a null check, so the starting intent must carry it.
     */
    private String bookmarkType;
    /**
     * Book the bookmark belongs to. When the book id extra is 0 or absent, it falls back to the
     * value of the edit bookmark id extra.
     */
    private int bookId;
    private String bookmarkTitle;
    /**
     * Database helper held by the application object. It is obtained once in onCreate through
     * getDataBaseAccess and used by onClick and by the verses-left count.
     */
    private DataBaseAccess db;
    /**
     * Passed unchanged to insertBookmark; it stays false unless the caller sets the hierarchy
     * extra.
     */
    private boolean isHadithHierarchy;

    private int startVerse = 0;
    private int startSura = 0;
    private int startQuarter = 0;
    private int startPage = 0;
    private int startPart = 0;

    /**
     * Sura and verse of the first visible verse. They become the bookmark start only when the
     * caller gave neither a verse nor an article id; -1 means not supplied.
     */
    private int firstSuraId = -1;
    private int firstVerseId = -1;

    private Spinner spinnerKhatmaType;
    LineColorPicker colorPicker;
    /**
     * Together with isSpecialKhatmaBookmark, this encodes the khatma type spinner choice.
     * true/false is a plain bookmark, false/true is the fixed sura 18 khatma, and false/false is a
     * regular khatma. The spinner listener sets both flags; edit mode starts with this one false.
     */
    private boolean isRegularBookmark = true;
    private PendingIntent pendingIntent;
    private Spinner spinnerWerdUnit;
    private boolean isSpecialKhatmaBookmark = true;
    /**
     * Khatma settings panel and plain-bookmark panel; the khatma type listener shows exactly one
     * of them.
     */
    private LinearLayout layoutKhatmaDetails;
    private LinearLayout layoutRegularBookmark;

    /**
     * Quarter number derived from the start page in onCreate. It is the base for quartersLeft and
     * for the end of quarter or part werds, and it stays -1 outside new Quran bookmarks.
     */
    private int currentQuarter = -1;

    private final String TAG = "AddBookmarkActivity";

    // arguments
    private int pageId = -1;
    private int articleId = -1;
    private int verseId = -1;
    /**
     * Index of the verse within a Mutoon list, passed only to the Mutoon insert.
     */
    private int mutoonVerseInList = -1;
    /**
     * Quran narration id. In edit mode it comes from the stored bookmark. It is used for
     * insertBookmark, the last-accessed preference and the per-sura verse counts.
     */
    private int rewayaId = -1;

    /**
     * Three optional alarm slots. Each has an hours field filtered to 1..12, a minutes field
     * filtered to 0..59 and an AM/PM spinner where position 0 means am.
     */
    EditText tvAlarm1Hours, tvAlarm1Minutes, tvAlarm2Hours,
            tvAlarm2Minutes, tvAlarm3Hours, tvAlarm3Minutes;
    Spinner spAlarm1AAmPm, spAlarm2AAmPm, spAlarm3AAmPm;

    private EditText tvKhatmaDays;
    /**
     * Khatma length in days. The plus and minus buttons keep it within 1..MAX_KHATMA_DAYS. Typed
     * values, filtered to 1..10000, and the divisor search in calculateKhatmaDetails can set
     * values outside that range.
     */
    private int khatmaDays = 1;
    private final int MAX_KHATMA_DAYS = 20;
    private EditText tvWerd;
    /**
     * Daily werd amount, counted in the unit selected in spinnerWerdUnit: position 0 verses, 1
     * pages, 2 quarters, 3 parts.
     */
    private int werdQuantity = 1;
    /**
     * Rows for the day count, hidden for the sura 18 khatma, whose length is fixed at one day.
     */
    private LinearLayout ll_khatma_length_titles,ll_khatma_length;

    /**
     * Shared gate for the day and werd TextWatchers. The change methods set it before calling
     * setText. A programmatic rewrite with true therefore triggers a recalculation, and one with
     * false does not. This keeps the two fields from updating each other endlessly.
     */
    private boolean useWatcher = false;

    /**
     * Weekday checkboxes indexed from Saturday (0) to Friday (6); the same indices are written
     * into the khatma's weekdays CSV.
     */
    private CheckBox[] cbWeekdays;

    /**
     * True when the activity is opened with an existing bookmark id. The plan size fields are then
     * read-only, and confirm updates the colour, weekdays, alarms and due date instead of creating
     * records.
     */
    private boolean isEditingKhatma = false;
    private Bookmark oldBookmark;
    private int oldBookmarkId;
    private Khatma oldKhatma;
    /**
     * Chooses the Arabic sura title over the English name for every sura name stored in the
     * khatma.
     */
    private boolean isArabic =false ;

    MinutesWatcher minutesWatcher;
    KhatmaDaysWatcher khatmaDaysWatcher;
    WerdWatcher werdWatcher;
    /**
     * Notification id handed to a new khatma, one past the last id stored in preferences.
     */
    private int newNotificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_bookmark);
        titleEditText = (EditText) findViewById(R.id.enter_bookmark_title);
        Helper.loadLocale(getApplicationContext(), getApplication());

        Log.d(TAG, "create AddBookmarkActivity");

        // Sizes the window to wrap its content instead of filling the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Bundle extras = getIntent().getExtras();
        bookmarkType = extras.getString(BOOKMARK_TYPE_EXTRA);
        if (bookmarkType.equals("Quraan")) {
            setTitle(R.string.add_bookmark_or_werd_dialog_title);
        } else {
            setTitle(R.string.add_bookmark_dialog_title);
        }
        // getInt returns 0 for a missing key, so a bookmark opened only by its edit id gets that
        // id here as its book id.
        bookId = extras.getInt(BOOKMARK_BOOK_ID_EXTRA);
        if (bookId == 0) {
            bookId = extras.getInt(BOOKMARK_EDIT_BOOKMARK_ID_EXTRA);
        }

        db = getDataBaseAccess();
        // Edit mode is selected by the presence of the edit key alone. The stored bookmark
        // supplies the narration id, and its khatma supplies the values shown later.
        if (extras.containsKey(BOOKMARK_EDIT_BOOKMARK_ID_EXTRA)) {
            isEditingKhatma = true;
            isRegularBookmark = false;
            oldBookmarkId = extras.getInt(BOOKMARK_EDIT_BOOKMARK_ID_EXTRA);
            oldBookmark = db.getBookmarkById(oldBookmarkId);
            if(oldBookmark != null) {

                rewayaId = oldBookmark.getQuranRewayaId();

                oldKhatma = db.loadKhatmaFromBookmarkId(oldBookmarkId);
            } else{
                finish();
            }
        } else {

            // New bookmark: each position extra is copied only if present, so absent ones keep
            // their -1 defaults.
            if (extras.containsKey(BOOKMARK_PAGE_ID_EXTRA)) {
                pageId = extras.getInt(BOOKMARK_PAGE_ID_EXTRA);
            }
            if (extras.containsKey(BOOKMARK_ARTICLE_ID_EXTRA)) {
                articleId = extras.getInt(BOOKMARK_ARTICLE_ID_EXTRA);
            }
            if (extras.containsKey(BOOKMARK_VERSE_ID_EXTRA)) {
                verseId = extras.getInt(BOOKMARK_VERSE_ID_EXTRA);
            }
            if (extras.containsKey(BOOKMARK_REWAYA_ID_EXTRA)) {
                rewayaId = extras.getInt(BOOKMARK_REWAYA_ID_EXTRA);
            }
            if (extras.containsKey(BOOKMARK_IS_HIERARCHY_EXTRA)) {
                isHadithHierarchy = extras
                        .getBoolean(BOOKMARK_IS_HIERARCHY_EXTRA);
            }
            if (extras.containsKey(BOOKMARK_MUTOON_VERSE_INDEX_LIST_EXTRA)) {
                mutoonVerseInList = extras
                        .getInt(BOOKMARK_MUTOON_VERSE_INDEX_LIST_EXTRA);
            }
            // When the caller named neither a verse nor a sura, the first visible verse and sura
            // become the start. If those extras are absent too, both values stay -1.
            if (bookmarkType.equals("Quraan")) {
                firstSuraId = extras.getInt(BOOKMARK_FIRST_SURA_ID_EXTRA, -1);
                firstVerseId = extras.getInt(BOOKMARK_FIRST_VERSE_ID_EXTRA, -1);
                if (verseId == -1 && articleId == -1) {
                    verseId = firstVerseId;
                    articleId = firstSuraId;
                }
                // currentQuarter feeds calculateQuartersLeft and the quarter or part werd end
                // lookup in onClick.
                currentQuarter = Quarters.getEndPageQuarter(pageId);// pageId variable at this stage will hold the start page
            }
        }

        // Decided once here and used when naming suras during save.
        if (Helper.isNotArabic(this)) {
            isArabic = false;

        } else {

            isArabic = true;
        }

        layoutRegularBookmark = (LinearLayout) findViewById(R.id.layout_regular_bookmark);

        ll_khatma_length_titles = (LinearLayout) findViewById(R.id.ll_khatma_length_titles);
        ll_khatma_length = (LinearLayout) findViewById(R.id.ll_khatma_length);

        // Khatma controls are looked up only for Quran bookmarks. For other types these fields
        // stay null, so each later use sits behind the same type check or a null check.
        if (bookmarkType.equals("Quraan")) {
            layoutKhatmaDetails = (LinearLayout) findViewById(R.id.layout_khatma_details);
            tvKhatmaDays = (EditText) findViewById(R.id.tv_khatma_days);
            tvKhatmaDays.setSelectAllOnFocus(true);
            tvWerd = (EditText) findViewById(R.id.tv_werd);
            tvWerd.setSelectAllOnFocus(true);
            tvAlarm1Hours = (EditText) findViewById(R.id.tv_alarm1_hours);
            tvAlarm1Minutes = (EditText) findViewById(R.id.tv_alarm1_mins);
            spAlarm1AAmPm = (Spinner) findViewById(R.id.spinner_alarm1_ampm);

            tvAlarm2Hours = (EditText) findViewById(R.id.tv_alarm2_hours);
            tvAlarm2Minutes = (EditText) findViewById(R.id.tv_alarm2_mins);
            spAlarm2AAmPm = (Spinner) findViewById(R.id.spinner_alarm2_ampm);

            tvAlarm3Hours = (EditText) findViewById(R.id.tv_alarm3_hours);
            tvAlarm3Minutes = (EditText) findViewById(R.id.tv_alarm3_mins);
            spAlarm3AAmPm = (Spinner) findViewById(R.id.spinner_alarm3_ampm);

            colorPicker = (LineColorPicker) findViewById(R.id.color_picker);

            spinnerWerdUnit = (Spinner) findViewById(R.id.spinner_werd_unit);
            // Also registered as a focus listener, but onFocusChange reacts only to the day and
            // werd fields.
            spinnerWerdUnit.setOnFocusChangeListener(this);
            // For non-Arabic locales, the werd unit spinner gets an adapter over the werd_units
            // resource array with the custom item layout. Otherwise it keeps the entries it
            // already has.
            if (!Locale.getDefault().getLanguage().toLowerCase().equals("ar")) { // not Arabic
                String[] myResArray = getResources().getStringArray(
                        R.array.werd_units); // load string array
                List<String> myResArrayList = Arrays.asList(myResArray); // array to list

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        R.layout.werd_unit_spinner_item, myResArrayList);

                spinnerWerdUnit.setAdapter(dataAdapter);
            }

            spinnerKhatmaType = (Spinner) findViewById(R.id.spinner_khatma_type);
            CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // to prevent user from setting all days to false,
                    // if all unchecked then recheck this one
                    if (!isChecked) {
                        int countChecked = 0;
                        for (int i = 0; i < cbWeekdays.length; i++) {
                            if (cbWeekdays[i].isChecked()) {
                                countChecked++;
                            }
                        }
                        if (countChecked == 0) {
                            buttonView.setChecked(true);
                        }
                    }
                }
            };
            cbWeekdays = new CheckBox[7]; // index 0 is Saturday .. index 6 is Friday
            cbWeekdays[0] = (CheckBox) findViewById(R.id.cb_saturday);
            cbWeekdays[0].setOnCheckedChangeListener(checkedListener);
            cbWeekdays[1] = (CheckBox) findViewById(R.id.cb_sunday);
            cbWeekdays[1].setOnCheckedChangeListener(checkedListener);
            cbWeekdays[2] = (CheckBox) findViewById(R.id.cb_monday);
            cbWeekdays[2].setOnCheckedChangeListener(checkedListener);
            cbWeekdays[3] = (CheckBox) findViewById(R.id.cb_tuesday);
            cbWeekdays[3].setOnCheckedChangeListener(checkedListener);
            cbWeekdays[4] = (CheckBox) findViewById(R.id.cb_wednesday);
            cbWeekdays[4].setOnCheckedChangeListener(checkedListener);
            cbWeekdays[5] = (CheckBox) findViewById(R.id.cb_thursday);
            cbWeekdays[5].setOnCheckedChangeListener(checkedListener);
            cbWeekdays[6] = (CheckBox) findViewById(R.id.cb_friday);
            cbWeekdays[6].setOnCheckedChangeListener(checkedListener);
            Button btnIncrementDays = (Button) findViewById(R.id.btn_increase_days);
            Button btnDecrementDays = (Button) findViewById(R.id.btn_decrease_days);
            Button btnIncrementWerd = (Button) findViewById(R.id.btn_increase_werd);
            Button btnDecrementWerd = (Button) findViewById(R.id.btn_decrease_werd);
            // New plan: both fields start at 1 with the watchers off, and focus loss on either
            // field triggers a recalculation later. The unit defaults to position 3, parts.
            if (!isEditingKhatma) {
                changeKhatmaDays(khatmaDays, false);
                tvKhatmaDays.setOnFocusChangeListener(this);
                changeWerdQuantity(werdQuantity, false);
                tvWerd.setOnFocusChangeListener(this);

                spinnerWerdUnit.setSelection(3);
            } else {

                // Edit mode shows the stored length and amount with English digits. It disables
                // every control that would change them, so the plan's size cannot be edited here.
                tvKhatmaDays.setText(String.format(Locale.ENGLISH,"%d", oldKhatma.getDurationDays()));
                tvKhatmaDays.setEnabled(false);
                tvWerd.setText(String.format(Locale.ENGLISH,"%d", oldKhatma.getDailyAmount()));
                tvWerd.setEnabled(false);

                // Type and unit are stored as spinner positions in string form and are parsed back
                // into positions; a non-numeric stored value throws NumberFormatException.
                spinnerKhatmaType
                        .setSelection(Integer.parseInt(oldKhatma.getKhatmaType()));
                spinnerKhatmaType.setEnabled(false);

                spinnerWerdUnit.setSelection(Integer.parseInt(oldKhatma
                        .getDailyAmountType()));
                spinnerWerdUnit.setEnabled(false);
                btnIncrementDays.setEnabled(false);
                btnDecrementDays.setEnabled(false);
                btnIncrementWerd.setEnabled(false);
                btnDecrementWerd.setEnabled(false);

                // All boxes are cleared before the stored indices (0 = Saturday) are checked. A
                // null list leaves them as the clearing loop left them.
                List<Integer> oldWeekdays = oldKhatma.getWeekdaysArray();
                for (int i = 0; i < cbWeekdays.length; i++) {
                    cbWeekdays[i].setChecked(false);
                }
                if (oldWeekdays != null) {
                    for (int i = 0; i < oldWeekdays.size(); i++) {
                        cbWeekdays[oldWeekdays.get(i)].setChecked(true);
                    }
                }
                List<String> alarmTime;
                // getAlarm turns each stored alarm into a list. A slot is filled only when that
                // list has three entries (hour, minute, am/pm), and anything other than "am"
                // selects pm.
                if (oldKhatma.getAlarmTime1() != null && !oldKhatma.getAlarmTime1().equals("")) {
                    alarmTime = oldKhatma.getAlarm(oldKhatma.getAlarmTime1());
                    if (alarmTime.size() == 3) {
                        tvAlarm1Hours.setText("" + alarmTime.get(0));
                        tvAlarm1Minutes.setText("" + alarmTime.get(1));
                        spAlarm1AAmPm.setSelection(alarmTime.get(2).equals("am") ? 0
                                : 1);
                    }
                }
                if (oldKhatma.getAlarmTime2() != null && !oldKhatma.getAlarmTime2().equals("")) {
                    alarmTime = oldKhatma.getAlarm(oldKhatma.getAlarmTime2());
                    if (alarmTime.size() == 3) {
                        tvAlarm2Hours.setText("" + alarmTime.get(0));
                        tvAlarm2Minutes.setText("" + alarmTime.get(1));
                        spAlarm2AAmPm.setSelection(alarmTime.get(2).equals("am") ? 0
                                : 1);
                    }
                }
                if (oldKhatma.getAlarmTime3() != null && !oldKhatma.getAlarmTime3().equals("")) {
                    alarmTime = oldKhatma.getAlarm(oldKhatma.getAlarmTime3());
                    if (alarmTime.size() == 3) {
                        tvAlarm3Hours.setText("" + alarmTime.get(0));
                        tvAlarm3Minutes.setText("" + alarmTime.get(1));
                        spAlarm3AAmPm.setSelection(alarmTime.get(2).equals("am") ? 0
                                : 1);
                    }
                }
                // Restores the existing bookmark's colour in the picker; confirm writes the picker
                // colour back.
                colorPicker.setSelectedColor(oldBookmark.getBookmarkColor());

            }
            // Switching khatma type swaps the visible panel and sets the two type flags that
            // onClick relies on.
            spinnerKhatmaType
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            // Positions 1 and 2 hide the soft keyboard; position 0 asks to show it
                            // for the focused view.
                            if (pos != 0) { // werd for whole khatma or half/quru
                                // khatma
                                hideKeyboardIfShown(true);
                            } else {
                                hideKeyboardIfShown(false);
                            }
                            // only show views for special cases
                            if (pos == 0) { // chosen regular bookmark
                                showHideSpecialKhatmaControls(true);
                                layoutKhatmaDetails.setVisibility(View.GONE);
                                layoutRegularBookmark.setVisibility(View.VISIBLE);
                                isRegularBookmark = true;
                                isSpecialKhatmaBookmark = false;
                            } else if (pos == 1) { // chosen special quraan-kahf khatma

                                layoutKhatmaDetails.setVisibility(View.VISIBLE);
                                layoutRegularBookmark.setVisibility(View.GONE);
                                showHideSpecialKhatmaControls(false);
                                // Friday (index 6) is checked, and Saturday through Thursday are
                                // cleared and locked. The checked-change listener re-checks
                                // a box whenever unchecking would leave none checked.
                                cbWeekdays[6].setChecked(true);
                                for (int i = 0; i < 6; i++) {
                                    cbWeekdays[i].setChecked(false);
                                    cbWeekdays[i].setEnabled(false);
                                }
                                isRegularBookmark = false;
                                isSpecialKhatmaBookmark = true;
                            } else { // chosen regular khatma
                                showHideSpecialKhatmaControls(true);
                                layoutKhatmaDetails.setVisibility(View.VISIBLE);
                                layoutRegularBookmark.setVisibility(View.GONE);

                                // In edit mode the weekdays loaded from the stored khatma are kept
                                // instead of being reset to all seven.
                                if (!isEditingKhatma) {
                                    for (int i = 0; i < 7; i++) {
                                        cbWeekdays[i].setChecked(true);
                                        cbWeekdays[i].setEnabled(true);
                                    }
                                }
                                isRegularBookmark = false;
                                isSpecialKhatmaBookmark = false;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Do nothing.
                        }

                    });

            // getShortWeekdays is indexed by the Calendar day constants, and index 0 is unused.
            // The labels therefore follow the app's format locale.
            String[] shortWeekDays = DateFormatSymbols.getInstance(
                    Helper.getFormatLocal(this)).getShortWeekdays();

            TextView tvSat = (TextView) findViewById(R.id.tv_sat);
            TextView tvSun = (TextView) findViewById(R.id.tv_sun);
            TextView tvMon = (TextView) findViewById(R.id.tv_mon);
            TextView tvTues = (TextView) findViewById(R.id.tv_tues);
            TextView tvWed = (TextView) findViewById(R.id.tv_wed);
            TextView tvThurs = (TextView) findViewById(R.id.tv_thurs);
            TextView tvFri = (TextView) findViewById(R.id.tv_fri);
            tvSat.setText(shortWeekDays[Calendar.SATURDAY]);
            tvSun.setText(shortWeekDays[Calendar.SUNDAY]);
            tvMon.setText(shortWeekDays[Calendar.MONDAY]);
            tvTues.setText(shortWeekDays[Calendar.TUESDAY]);
            tvWed.setText(shortWeekDays[Calendar.WEDNESDAY]);
            tvThurs.setText(shortWeekDays[Calendar.THURSDAY]);
            tvFri.setText(shortWeekDays[Calendar.FRIDAY]);

            // Hours are limited to 1..12 and minutes to 0..59, checked against the whole text as
            // it would be after each edit. A leading 0 can therefore never start an hours value.
            InputFilter[] hoursFilter = new InputFilter[]{new InputFilterMinMax(
                    "1", "12")};
            InputFilter[] minsFilter = new InputFilter[]{new InputFilterMinMax(
                    "0", "59")};
            tvAlarm1Hours.setFilters(hoursFilter);
            tvAlarm1Minutes.setFilters(minsFilter);
            tvAlarm2Hours.setFilters(hoursFilter);
            tvAlarm2Minutes.setFilters(minsFilter);
            tvAlarm3Hours.setFilters(hoursFilter);
            tvAlarm3Minutes.setFilters(minsFilter);

            // One MinutesWatcher instance is shared by all three minute fields.
            minutesWatcher = new MinutesWatcher();
            tvAlarm1Minutes.addTextChangedListener(minutesWatcher);
            tvAlarm2Minutes.addTextChangedListener(minutesWatcher);
            tvAlarm3Minutes.addTextChangedListener(minutesWatcher);

            // Typed day counts must lie in 1..10000.
            InputFilter[] daysFilter = new InputFilter[]{new InputFilterMinMax("1",
                    String.valueOf(10000))};
            tvKhatmaDays.setFilters(daysFilter);

            // Only a new plan gets the amount-left figures and the day and werd watchers. Edit
            // mode shows fixed values, so nothing there recalculates.
            if (!isEditingKhatma) {
                calculateKhatmaQuantity();

                khatmaDaysWatcher = new KhatmaDaysWatcher();
                werdWatcher = new WerdWatcher();
                tvWerd.addTextChangedListener(werdWatcher);
                tvKhatmaDays.addTextChangedListener(khatmaDaysWatcher);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Click handler for the buttons of this dialog.
     *
     * @param v The clicked view.
     */
    public void onClick(View v) {

        // The plus and minus buttons only step the values; confirm does all the saving and ends
        // the activity when it succeeds.
        switch (v.getId()) {
            case R.id.btn_increase_days:
                incrementKhatmaDays();
                break;
            case R.id.btn_decrease_days:
                decrementKhatmaDays();
                break;
            case R.id.btn_increase_werd:
                incrementWerdQuantity();
                break;
            case R.id.btn_decrease_werd:
                decrementWerdQuantity();
                break;
            case R.id.confirm_add_bookmark:
                // Colour rotation counter from preferences; only the Mutoon and generic branches
                // use it to pick a colour.
                int iterator = PreferenceManager
                        .restoreBookmarkColorIterator(this, 0);
                int color = 0;
                if (titleEditText != null && titleEditText.getText() != null) {
                    bookmarkTitle = titleEditText.getText().toString().trim();
                } else {
                    bookmarkTitle = "";
                }

                // A khatma without a typed title is named after the selected khatma type label.
                if (bookmarkTitle.isEmpty() && !isRegularBookmark) {
                    bookmarkTitle = String.valueOf(spinnerKhatmaType
                            .getSelectedItem());
                }

                // Stays -1 in edit mode, where the old bookmark id is returned instead.
                int recordId = -1;
                if (bookmarkType.equals("Quraan")) {


                    // Quran bookmarks take their colour from the picker, both new and edited.
                    color = colorPicker.getColor();
                    Khatma khatma = new Khatma();

                    if (!isEditingKhatma) {

                        // A regular khatma needs a known start sura. If it is missing, break
                        // leaves the switch before anything is inserted, so the dialog stays open
                        // with the error toast.
                        if (!isRegularBookmark && !isSpecialKhatmaBookmark
                                && db.getSuraNamesFromId(articleId) == null) {
                            Toast.makeText(this,
                                    getString(R.string.start_not_clarified_error),
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Plain bookmarks and regular khatmas are stored at the given page, verse
                        // and sura. The inserted row id becomes the khatma's bookmark id and the
                        // narration's last accessed bookmark.
                        if (!isSpecialKhatmaBookmark) {
                            recordId = db.insertBookmark(bookmarkType, 0,
                                    pageId, verseId, articleId, rewayaId,
                                    bookmarkTitle, isHadithHierarchy,
                                    -1, false, color);

                            PreferenceManager.saveQuranLastAccessedBookmarkId(this,rewayaId,recordId);

                        } else {
                            // use the exact start page of sura kahf
                            int suraId = 18;
                            // The sura 18 khatma ignores the given position: its bookmark is
                            // placed on verse 1 of sura 18, on that sura's first page.
                            int startPage = db.getSuraStartPage(suraId);
                            int endPage = db.getSuraStartPage(suraId + 1);

                            recordId = db.insertBookmark(bookmarkType, 0,
                                    startPage, 1, suraId, rewayaId,
                                    bookmarkTitle, isHadithHierarchy,
                                    -1, false, color);

                        }
                        Log.e("mirabookmarksaved",""+recordId);

                        // From here a khatma record is built for both khatma types and linked to
                        // the new bookmark row.
                        if (!isRegularBookmark) {// khatma
                            boolean isWerdUnitPage = false;
                            // Unit position 1 means the werd is counted in pages. The other units
                            // are resolved below by walking through verses or by the quarter
                            // table.
                            if (spinnerWerdUnit.getSelectedItemPosition() == 1) {// page
                                // unit
                                isWerdUnitPage = true;
                            }

                            khatma.setBookmarkId(recordId);
                            khatma.setKhatmaType(String.valueOf(spinnerKhatmaType
                                    .getSelectedItemPosition()));

                            // The sura 18 khatma is a fixed one-day plan over the whole sura, from
                            // verse 1 to verse 110. Its end page is the start page of sura 19, and
                            // the werd covers the full range.
                            if (isSpecialKhatmaBookmark) {
                                // get the exact pages of sura kahf
                                int suraId = 18;//sura kahf
                                int startPage = db.getSuraStartPage(suraId);
                                int endPage = db.getSuraStartPage(suraId+1);

                                int endVerseNumber = 110;//the number of verses in sura kahf
                                khatma.setStartPage(startPage);
                                khatma.setStartSuraId(suraId);
                                Sura startSura = db.getSuraNamesFromId(khatma
                                        .getStartSuraId());
                                if (isArabic) {
                                    khatma.setStartSuraName(startSura.getTitle());
                                } else {
                                    khatma.setStartSuraName(startSura
                                            .getName_en());
                                }
                                khatma.setStartVerseId(1);
                                khatma.setEndPage(endPage);
                                khatma.setEndSuraId(suraId);
                                // Unit "0" is the verse position of the unit spinner; no daily
                                // amount is set for this type.
                                khatma.setDailyAmountType("0");
                                Sura endSura = db.getSuraNamesFromId(khatma.getEndSuraId());
                                if (isArabic) {
                                    khatma.setEndSuraName(endSura.getTitle());
                                } else {
                                    khatma.setEndSuraName(endSura.getName_en());
                                }
                                khatma.setEndVerseId(endVerseNumber);
                                khatma.setDurationDays(1);
                                khatma.setDoneDays(0);

                                khatma.setWerdStartPage(khatma.getStartPage());
                                khatma.setWerdStartSuraId(khatma.getStartSuraId());
                                khatma.setWerdStartSuraName(khatma.getStartSuraName());
                                if (khatma.getStartVerseId() != 0) {
                                    khatma.setWerdStartVerseId(khatma.getStartVerseId());
                                } else {
                                    khatma.setWerdStartVerseId(1);
                                }
                                khatma.setWerdEndPage(khatma.getEndPage());
                                khatma.setWerdEndSuraId(khatma.getEndSuraId());
                                khatma.setWerdEndSuraName(khatma.getEndSuraName());
                                khatma.setWerdEndVerseId(khatma.getEndVerseId());



                                // Notification ids count upward from a stored counter, which
                                // defaults to 654 when nothing is saved. The next id is saved back
                                // at once so the next khatma gets a different one; for example, a
                                // stored 700 gives this khatma 701.
                                int initNotificationId = 654;
                                int lastNotificationId = PreferenceManager
                                        .getLastNotificationId(this,
                                                initNotificationId);
                                newNotificationId = lastNotificationId + 1;
                                PreferenceManager.saveLastNotificationId(this,
                                        newNotificationId);
                                khatma.setNotificationId(newNotificationId);

                            } else {
                                // A regular khatma runs from the given page, sura and verse to the
                                // end of the Quran at page 604, sura 114 verse 6. It lasts
                                // khatmaDays days, with werdQuantity units each day.
                                khatma.setStartPage(pageId);
                                khatma.setStartSuraId(articleId);
                                Sura startSura = db.getSuraNamesFromId(khatma
                                        .getStartSuraId());
                                // Unknown start sura: the error is shown, and break leaves the
                                // switch before the khatma is saved.
                                if (startSura == null) {
                                    Toast.makeText(this,
                                            getString(R.string.start_not_clarified_error),
                                            Toast.LENGTH_LONG).show();
                                    break;
                                }
                                if (isArabic) {
                                    khatma.setStartSuraName(startSura.getTitle());

                                } else {

                                    khatma.setStartSuraName(startSura.getName_en());
                                }

                                khatma.setStartVerseId(verseId);
                                khatma.setEndPage(604);
                                khatma.setEndSuraId(114);
                                Sura endSura = db.getSuraNamesFromId(khatma.getEndSuraId());


                                if (isArabic) {
                                    khatma.setEndSuraName(endSura.getTitle());

                                } else {
                                    khatma.setEndSuraName(endSura.getName_en());
                                }
                                khatma.setEndVerseId(6);
                                khatma.setDurationDays(khatmaDays);
                                khatma.setDoneDays(0);
                                khatma.setDailyAmount(werdQuantity);
                                khatma.setDailyAmountType(String.valueOf(spinnerWerdUnit
                                        .getSelectedItemPosition()));

                                // The first werd starts at the khatma start; a start verse of 0 is
                                // stored as verse 1.
                                khatma.setWerdStartPage(pageId);
                                khatma.setWerdStartSuraId(khatma.getStartSuraId());
                                khatma.setWerdStartSuraName(khatma.getStartSuraName());
                                if (khatma.getStartVerseId() != 0) {
                                    khatma.setWerdStartVerseId(khatma.getStartVerseId());
                                } else {
                                    khatma.setWerdStartVerseId(1);
                                }
                                // Page unit: the werd ends werdQuantity pages after the start,
                                // capped at 604. For example, page 600 with 10 pages gives 604,
                                // and page 20 with 2 pages gives 22.
                                if (isWerdUnitPage) {
                                    khatma.setWerdEndPage(Math.min(604, pageId
                                            + werdQuantity));
                                } else {
                                    // Verse unit: the code walks forward sura by sura, using each
                                    // sura's verse count for this narration, until werdQuantity
                                    // verses are covered. The werd may spill into later suras.
                                    if (spinnerWerdUnit.getSelectedItemPosition() == 0) { // verse
                                        List<Sura> sewar = new ArrayList<>();
                                        sewar = db.listSewarWithVersesCount(rewayaId);

                                        // versesCountBeforeThiswerd counts verses already taken
                                        // from earlier suras. tmpStartVerseId is where counting
                                        // starts in the current sura, and it is 1 for every sura
                                        // after the first.
                                        int tmpEndSuraId = -1, tmpEndVerseId = -1, currentSuraId, versesCountBeforeThiswerd = 0, remainingVersesCount, currentSuraVersesCount, tmpStartVerseId;
                                        tmpStartVerseId = (verseId == 0) ? 1
                                                : verseId;
                                        currentSuraId = articleId;
                                        // Trace: start at verse 5 of a 7-verse sura with a werd of
                                        // 10. Since 7 < 10 - 0 + 5 - 1 = 14, verses 5..7 add 3 and
                                        // the walk moves to verse 1 of the next sura. If that sura
                                        // has at least 10 - 3 + 1 - 1 = 7 verses, the werd ends at
                                        // its verse 7, for 3 + 7 = 10 verses in all.
                                        while (versesCountBeforeThiswerd < werdQuantity) {
                                            // sewar is indexed by sura id minus one, so it has to
                                            // list every sura in order.
                                            currentSuraVersesCount = sewar.get(
                                                    currentSuraId - 1)
                                                    .getVersesCount();
                                            // The werd spills past this sura when the verses still
                                            // needed, counted from tmpStartVerseId, go beyond its
                                            // last verse. In that case, before the last sura, the
                                            // rest of this sura is added and the count restarts at
                                            // verse 1 of the next sura.
                                            if (currentSuraId < 114 && currentSuraVersesCount < werdQuantity
                                                    - versesCountBeforeThiswerd
                                                    + tmpStartVerseId - 1) {
                                                versesCountBeforeThiswerd += currentSuraVersesCount
                                                        - tmpStartVerseId + 1;
                                                tmpStartVerseId = 1;
                                                currentSuraId++;
                                            } else if (currentSuraVersesCount >= werdQuantity
                                                    - versesCountBeforeThiswerd
                                                    + tmpStartVerseId - 1) {
                                                // The werd ends in this sura: the verses still
                                                // needed, counted on from tmpStartVerseId, give the
                                                // end verse. Setting the count to werdQuantity ends
                                                // the loop.
                                                remainingVersesCount = werdQuantity
                                                        - versesCountBeforeThiswerd;
                                                tmpEndVerseId = remainingVersesCount
                                                        + tmpStartVerseId - 1;
                                                tmpEndSuraId = currentSuraId;
                                                versesCountBeforeThiswerd = werdQuantity; // exit
                                            } else if (currentSuraId >= 114) { // reached end of quraan
                                                tmpEndSuraId = 114;
                                                tmpEndVerseId = 6;
                                                break;
                                            }
                                        }

                                        khatma.setWerdEndSuraId(tmpEndSuraId);
                                        khatma.setWerdEndVerseId(tmpEndVerseId);

                                    } else if (spinnerWerdUnit
                                            .getSelectedItemPosition() == 2
                                            || spinnerWerdUnit
                                            .getSelectedItemPosition() == 3) { // quarter
                                        // or
                                        // part

                                        int numberOfQuartesInWerd = werdQuantity
                                                * (spinnerWerdUnit
                                                .getSelectedItemPosition() == 2 ? 1
                                                : 8);
                                        // Quarter and part units: a part is 8 quarters, so 2 parts
                                        // add 16 quarters to currentQuarter. For example, quarter
                                        // 10 plus 16 gives 26, read from row 25 of
                                        // Quarters.endQuarterPages. Entries 1, 2 and 3 of that row
                                        // give the end page, sura and verse.
                                        int endQuarterNumber = currentQuarter
                                                + numberOfQuartesInWerd;
                                        // Past quarter 240 the werd stops at the end of the Quran.
                                        if (endQuarterNumber <= 240) {
                                            int[] endPages = Quarters.endQuarterPages[endQuarterNumber - 1];

                                            khatma.setWerdEndSuraId(endPages[2]);
                                            khatma.setWerdEndVerseId(endPages[3]);
                                            khatma.setWerdEndPage(endPages[1]);
                                        } else {
                                            khatma.setWerdEndSuraId(114);
                                            khatma.setWerdEndVerseId(6);
                                            khatma.setWerdEndPage(604);
                                        }

                                    }

                                    // The werd end sura's name follows the same language choice as
                                    // the start name.
                                    Sura endSuraObj = db.getSuraNamesFromId(khatma
                                            .getWerdEndSuraId());

                                    if (isArabic) {
                                        khatma.setWerdEndSuraName(endSuraObj
                                                .getTitle());

                                    } else {
                                        khatma.setWerdEndSuraName(endSuraObj
                                                .getName_en());
                                    }
                                }

                                // Reading progress begins at the khatma start.
                                khatma.setCurrentPage(pageId);
                                khatma.setCurrentSuraId(khatma.getStartSuraId());
                                khatma.setCurrentSuraName(khatma.getStartSuraName());
                                khatma.setCurrentVerseId(khatma.getStartVerseId());

                                int initNotificationId = 654;
                                int lastNotificationId = PreferenceManager
                                        .getLastNotificationId(this,
                                                initNotificationId);
                                newNotificationId = lastNotificationId + 1;
                                PreferenceManager.saveLastNotificationId(this,
                                        newNotificationId);
                                khatma.setNotificationId(newNotificationId);

                            }


                        }
                    } else { //edit bookmark
                        // Edit mode changes only the colour of the bookmark row. The loaded khatma
                        // is reused, so the steps below overwrite its weekdays, alarms,
                        // notification total and due date.
                        db.updateBookmarkColor(oldBookmarkId,color, db.getWritableDatabase());

                        khatma = oldKhatma;
                    }

                    // New and edited khatmas both go through the weekday, alarm, notification and
                    // due-date steps.
                    if (!isRegularBookmark) {// khatma
                        // get user selected weekdays (index 0 is Saturday) as CSV
                        String weekdays = "";
                        // For example, with Saturday, Monday and Friday checked the CSV is
                        // "0,2,6".
                        for (int i = 0; i < cbWeekdays.length; i++) {
                            if (cbWeekdays[i].isChecked()) {
                                if (weekdays != "") {
                                    weekdays += ",";
                                }
                                weekdays += i;
                            }
                        }
                        khatma.setWeekdays(weekdays);

                        // get user-entered alarm times
                        if (!tvAlarm1Hours.getText().toString().equals("")) {
                            // Alarm slots are stored as hours_minutes_am/pm, with blank minutes
                            // written as 0; for example 7, blank, pm gives "7_0_pm". An empty
                            // hours field skips the slot, and in edit mode it clears the stored
                            // value.
                            khatma.setAlarmTime1(tvAlarm1Hours.getText()
                                    .toString()
                                    + "_"
                                    + (tvAlarm1Minutes
                                    .getText().toString()
                                    .equals("") ? 0
                                    : tvAlarm1Minutes.getText()
                                    .toString())
                                    + "_"
                                    + (spAlarm1AAmPm.getSelectedItemPosition() == 0 ? "am"
                                    : "pm"));

                        } else if (isEditingKhatma) {
                            khatma.setAlarmTime1("");
                        }
                        if (!tvAlarm2Hours.getText().toString().equals("")) {
                            khatma.setAlarmTime2(tvAlarm2Hours.getText()
                                    .toString()
                                    + "_"
                                    + (tvAlarm2Minutes
                                    .getText().toString()
                                    .equals("") ? 0
                                    : tvAlarm2Minutes.getText()
                                    .toString())
                                    + "_"
                                    + (spAlarm2AAmPm.getSelectedItemPosition() == 0 ? "am"
                                    : "pm"));
                        } else if (isEditingKhatma) {
                            khatma.setAlarmTime2("");
                        }
                        if (!tvAlarm3Hours.getText().toString().equals("")) {
                            khatma.setAlarmTime3(tvAlarm3Hours.getText()
                                    .toString()
                                    + "_"
                                    + (tvAlarm3Minutes
                                    .getText().toString()
                                    .equals("") ? 0
                                    : tvAlarm3Minutes.getText()
                                    .toString())
                                    + "_"
                                    + (spAlarm3AAmPm.getSelectedItemPosition() == 0 ? "am"
                                    : "pm"));
                        } else if (isEditingKhatma) {
                            khatma.setAlarmTime3("");
                        }

                        // Initial notification number for each special khatma
                        // is 1
                        // get number of notifications
                        int notificationsCount = 0;
                        if (!(tvAlarm1Hours.getText().toString().equals(""))) {
                            notificationsCount++;
                        }
                        // Only leading filled slots are counted: slot 2 counts only when slot 1
                        // does, and slot 3 only when slot 2 does. Slots 1 and 3 filled without 2
                        // therefore count as one.
                        if (notificationsCount == 1
                                && !(tvAlarm2Hours.getText().toString()
                                .equals(""))) {
                            notificationsCount++;
                        }
                        if (notificationsCount == 2
                                && !(tvAlarm3Hours.getText().toString()
                                .equals(""))) {
                            notificationsCount++;
                        }
                        // The count is tripled for a regular khatma, so two alarms give 6, or 2
                        // for the sura 18 khatma.
                        if (notificationsCount > 0) {
                            notificationsCount *= (isSpecialKhatmaBookmark ? 1
                                    : 3);
                            khatma.setTotalNotifications(notificationsCount);
                            khatma.setNotificationsCreated(1);
                        } else if (isEditingKhatma) {
                            // Editing with every hours field blank sets the total to 0, so no
                            // notification is scheduled below.
                            khatma.setTotalNotifications(0);
                        }

                        // The sura 18 khatma is flagged as system-defined, and every saved khatma
                        // starts active.
                        khatma.setSystemDefined(isSpecialKhatmaBookmark);
                        khatma.setActive(true);

                        // date1 becomes the first werd due date. Starting today, it moves forward
                        // a day at a time until its Calendar.DAY_OF_WEEK appears in
                        // getCalendarWeekDaysArray. The counter stops the search after 8 steps if
                        // no day matches.
                        Calendar date1 = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        int count = 0;
                        if (khatma.getCalendarWeekDaysArray() != null) {
                            while (!khatma.getCalendarWeekDaysArray()
                                    .contains(date1.get(Calendar.DAY_OF_WEEK))) {
                                date1.add(Calendar.DATE, 1);
                                count++;
                                if (count >= 8) {
                                    break;
                                }
                            }
                        }

                        // The alarm time is applied only when notifications exist and the due day
                        // is today. A due day later in the week keeps the current time of day.
                        if (khatma.getTotalNotifications() > 0
                                && now.get(Calendar.DAY_OF_MONTH) == date1.get(Calendar.DAY_OF_MONTH)) {
                            // set time for notification
                            //
                            // set first notification alarm to be triggered on
                            // first day

                            int alarmHour = 0, alarmMinute = 0, alarmAMPM = 0;

                            // Totals of 3, 6 and 9 (1, 2 and 3 for the special khatma) select
                            // alarm 1, 2 and 3 respectively: the last filled slot.
                            if (khatma.getTotalNotifications() == (isSpecialKhatmaBookmark ? 1 : 3)) {
                                alarmHour = Integer.parseInt(tvAlarm1Hours
                                        .getText().toString());
                                alarmMinute = Integer.parseInt(tvAlarm1Minutes
                                        .getText().toString().equals("") ? "0" :
                                        tvAlarm1Minutes
                                                .getText().toString());
                                alarmAMPM = spAlarm1AAmPm
                                        .getSelectedItemPosition() == 0 ? 0 : 1;

                            } else if (khatma.getTotalNotifications() == (isSpecialKhatmaBookmark ? 2 : 6)) {
                                alarmHour = Integer.parseInt(tvAlarm2Hours
                                        .getText().toString());
                                alarmMinute = Integer.parseInt(tvAlarm2Minutes
                                        .getText().toString().equals("") ? "0" :
                                        tvAlarm2Minutes
                                                .getText().toString());
                                alarmAMPM = spAlarm2AAmPm
                                        .getSelectedItemPosition() == 0 ? 0 : 1;

                            } else if (khatma.getTotalNotifications() == (isSpecialKhatmaBookmark ? 3 : 9)) {
                                alarmHour = Integer.parseInt(tvAlarm3Hours
                                        .getText().toString());
                                alarmMinute = Integer.parseInt(tvAlarm3Minutes
                                        .getText().toString().equals("") ? "0" :
                                        tvAlarm3Minutes
                                                .getText().toString());
                                alarmAMPM = spAlarm3AAmPm
                                        .getSelectedItemPosition() == 0 ? 0 : 1;

                            }
                            // Calendar.HOUR runs 0..11, so 12 becomes 0: 12 am is midnight and 12
                            // pm is noon.
                            if (alarmHour == 12) {
                                alarmHour = 0;
                            }
                            date1.set(Calendar.HOUR, alarmHour);
                            date1.set(Calendar.MINUTE, alarmMinute);
                            date1.set(Calendar.AM_PM, alarmAMPM);
                            // If today's alarm time has already passed, the due date moves to the
                            // next day.
                            if (now.after(date1)) {
                                date1.add(Calendar.DATE, 1);
                            }

                        }
                        // The due date is stored as year_month_day with Calendar's zero-based
                        // month, so January is 0.
                        khatma.setWerdDueDate(date1.get(Calendar.YEAR) + "_"
                                + date1.get(Calendar.MONTH) + "_"
                                + date1.get(Calendar.DAY_OF_MONTH));
                        // A new khatma is saved with the update flag false and gets its row id
                        // back. Edit mode saves with the flag true over the loaded record.
                        if (!isEditingKhatma) {
                            // khatma starts on the first werd due date
                            khatma.setKhatmaStartDate(khatma.getWerdDueDate());

                            int id = db.saveKhatma(khatma,
                                    db.getWritableDatabase(), false);
                            khatma.setId(id);
                        } else {
                            db.saveKhatma(khatma,
                                    db.getWritableDatabase(), true);

                        }


                        // The notification helper receives the khatma and date1, which holds the
                        // computed due date and, when set above, the alarm time.
                        if (khatma.getTotalNotifications() > 0) {
                            NotificationHelper notificationHelper = new NotificationHelper(
                                    getApplicationContext());
                            notificationHelper.setWerdNotification(khatma,
                                    date1);

                        }
                    }

                    // The result carries the new bookmark id, or in edit mode the old id plus a
                    // refresh flag for the caller's listing.
                    if (!isEditingKhatma) {
                        Intent data = new Intent();
                        data.putExtra(BOOKMARK_ID_EXTRA, recordId);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        Intent data = new Intent();
                        data.putExtra(BOOKMARK_ID_EXTRA, oldBookmarkId);
                        data.putExtra(BOOKMARK_LISTING_REFRESH, true);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (bookmarkType
                        .equals("Mutoon")) {
                    // Mutoon bookmarks take their colour from the preference counter, and a result
                    // of 0 falls back to the pen_light_green resource colour. They store the page,
                    // verse, article and list index, with no narration.
                    color = Helper.pickColorForBookmark(this, iterator);
                if (color != 0) {

                    recordId = db.insertBookmark(bookmarkType, bookId, pageId,
                            verseId, articleId, -1, bookmarkTitle, false,
                            mutoonVerseInList, false, color);
                } else {
                    recordId = db.insertBookmark(bookmarkType, bookId, pageId,
                            verseId, articleId, -1, bookmarkTitle, false,
                            mutoonVerseInList, false,
                            getResources().getColor(R.color.pen_light_green));
                }

                    Intent data = new Intent();
                    data.putExtra(BOOKMARK_ID_EXTRA, recordId);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Other book types store only the book and article ids, with page and verse
                    // set to -1, plus the hierarchy flag.
                    color = Helper.pickColorForBookmark(this, iterator);
                    if (color != 0) {

                        recordId = db.insertBookmark(bookmarkType, bookId, -1,
                                -1, articleId, -1, bookmarkTitle,
                                isHadithHierarchy, -1, false, color);
                    } else {
                        recordId = db.insertBookmark(bookmarkType, bookId, -1,
                                -1, articleId, -1, bookmarkTitle,
                                isHadithHierarchy, -1, false,
                                getResources().getColor(R.color.pen_light_green));
                    }

                    Intent data = new Intent();
                    data.putExtra(BOOKMARK_ID_EXTRA, recordId);
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
            // Cancel ends the activity without setting a result.
            case R.id.cancel_add_bookmark:
                finish();
                break;
        }
    }

    /**
     * Returns the database access held by the application object; the cast requires the
     * application class to be MohafezApplication.
     */
    public DataBaseAccess getDataBaseAccess() {

        MohafezApplication application = ((MohafezApplication) getApplication());
        return application.getDataBaseAccess();
    }

    /**
     * Steps the day count up to MAX_KHATMA_DAYS, enabling minus after a step and disabling plus at
     * the limit. The field is then rewritten with the watcher on, so the werd is recalculated.
     */
    private void incrementKhatmaDays() {
        if (khatmaDays < MAX_KHATMA_DAYS) {
            khatmaDays++;
            findViewById(R.id.btn_decrease_days).setEnabled(true);
        }
        if (khatmaDays == MAX_KHATMA_DAYS) {
            findViewById(R.id.btn_increase_days).setEnabled(false);
        }
        changeKhatmaDays(khatmaDays, true);
    }

    /**
     * Mirror of incrementKhatmaDays with a floor of 1, where the minus button is disabled. The
     * field is rewritten even when the value did not change.
     */
    private void decrementKhatmaDays() {
        if (khatmaDays > 1) {
            khatmaDays--;
            findViewById(R.id.btn_increase_days).setEnabled(true);
        }
        if (khatmaDays == 1) {
            findViewById(R.id.btn_decrease_days).setEnabled(false);
        }
        changeKhatmaDays(khatmaDays, true);
    }

    /**
     * Sets the shared watcher flag before setText, because the watchers read it during that call.
     * With true, KhatmaDaysWatcher recalculates the werd from the new day count. tvKhatmaDays is
     * null outside Quran bookmarks.
     */
    private void changeKhatmaDays(int daysCount, boolean useWatcher) {
        this.useWatcher = useWatcher;
        Log.e("miradaysCount",""+daysCount);
        Log.e("miratextnull",((tvKhatmaDays == null)? "YES" : "NO"));
        if (tvKhatmaDays != null) {
            tvKhatmaDays.setText(String.format(Locale.ENGLISH,"%d", daysCount));
            Log.e("miraSetDays",""+tvKhatmaDays.getText().toString());
        }
    }

    /**
     * Checks the current amount against what is left in the selected unit before stepping. At or
     * above that limit, the plus button is disabled and nothing changes. For example, with 5 pages
     * left and a werd of 5, the click only disables plus.
     */
    private void incrementWerdQuantity() {
        View decreaseView = findViewById(R.id.btn_decrease_werd);
        View increaseView = findViewById(R.id.btn_increase_werd);

        switch (spinnerWerdUnit.getSelectedItemPosition()) {
            case 0: // verse
                if (werdQuantity >= versesLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
            case 1: // page
                if (werdQuantity >= pagesLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
            case 2: // quarter
                if (werdQuantity >= quartersLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
            default: // part
                if (werdQuantity >= partsLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
        }
        if (increaseView.isEnabled()) {
            werdQuantity++;
            decreaseView.setEnabled(true);
            changeWerdQuantity(werdQuantity, true);
        }
    }

    /**
     * Steps the werd down to a floor of 1 and rewrites it with the watcher on, so the day count is
     * recalculated.
     */
    private void decrementWerdQuantity() {
        if (werdQuantity > 1) {
            werdQuantity--;
            findViewById(R.id.btn_decrease_werd).setEnabled(true);
        }
        if (werdQuantity == 1) {
            findViewById(R.id.btn_decrease_werd).setEnabled(false);
        }
        changeWerdQuantity(werdQuantity, true);

        // Plus may become available again after a decrement; the check uses the decremented value
        // against the amount left.
        View increaseView = findViewById(R.id.btn_increase_werd);
        switch (spinnerWerdUnit.getSelectedItemPosition()) {
            case 0: // verse
                if (werdQuantity >= versesLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
            case 1: // page
                if (werdQuantity >= pagesLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
            case 2: // quarter
                if (werdQuantity >= quartersLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
            default: // part
                if (werdQuantity >= partsLeft) {
                    increaseView.setEnabled(false);
                } else {
                    increaseView.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Same flag-then-setText order as changeKhatmaDays; with true, WerdWatcher recalculates the
     * day count.
     */
    private void changeWerdQuantity(int daysCount, boolean useWatcher) {
        this.useWatcher = useWatcher;
        tvWerd.setText(String.format(Locale.ENGLISH,"%d", daysCount));
    }

    /**
     * Amount from the start position to the end of the Quran in each werd unit, filled by
     * calculateKhatmaQuantity. These values are the limits for the plus button and the dividends
     * in the divisor searches.
     */
    private int pagesLeft = 0, quartersLeft = 0, partsLeft = 0, versesLeft = 0;

    /**
     * Needs pageId, currentQuarter, articleId and verseId already set. It is called once in
     * onCreate for a new plan and again whenever the werd field loses focus.
     */
    private void calculateKhatmaQuantity() {
        // remaining amount in each werd unit
        versesLeft = calculateVersesLeft();
        pagesLeft = calculatePagesLeft();
        quartersLeft = calculateQuartersLeft();
        partsLeft = calculatePartsLeft();
    }

    /**
     * Totals for the whole Quran in pages, quarters and parts.
     */
    private final int PAGES_COUNT = 604;
    private final int TWO_PAGES_COUNT = 302;
    private final int QUARTERS_COUNT = 240;
    private final int PARTS_COUNT = 30;

    /**
     * Counted by the database from the start sura and verse.
     */
    private int calculateVersesLeft() {
        return db.getVersesCountLeft(articleId, verseId);

    }

    /**
     * Includes the start page: starting on page 600 leaves 604 - 600 + 1 = 5 pages.
     */
    private int calculatePagesLeft() {
        return PAGES_COUNT - (pageId) + 1;
    }

    /**
     * Includes the current quarter: quarter 237 leaves 240 - 237 + 1 = 4.
     */
    private int calculateQuartersLeft() {
        return QUARTERS_COUNT - (currentQuarter) + 1;
    }

    /**
     * Rounds up from quarters left: 9 quarters give ceil(9 / 8.0) = 2 parts, and 4 quarters give
     * 1.
     */
    private int calculatePartsLeft() {
        int quarters = calculateQuartersLeft();
        return (int) Math.ceil((quarters / 8.0));
    }

    /**
     * Typed values take effect when a field loses focus. The value is parsed and written back with
     * the watcher on, which fires the matching watcher and a recalculation. Empty or non-numeric
     * text is ignored by the empty catch blocks.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (bookmarkType.equals("Quraan")) {
            // Rewriting the same text still fires the watcher. Equal old and new values count as
            // not decreased, so an uneven split searches upward for a divisor.
            if (v == tvKhatmaDays && !hasFocus) {
                try {
                    khatmaDays = Integer.parseInt(tvKhatmaDays.getText()
                            .toString());
                    changeKhatmaDays(khatmaDays, true);
                } catch (NumberFormatException e) {

                }
            } else if (v == tvWerd && !hasFocus) {
                // A typed werd at or above the amount left in its unit is not applied directly.
                // The day field is rewritten instead, and the day-driven calculation then
                // overwrites the werd. Otherwise the werd is rewritten to drive the day count.
                try {
                    werdQuantity = Integer.parseInt(tvWerd.getText().toString());

                    calculateKhatmaQuantity();

                    switch (spinnerWerdUnit.getSelectedItemPosition()) {
                        case 0: // verse
                            if (werdQuantity >= versesLeft) {
                                khatmaDays = Integer.parseInt(tvKhatmaDays
                                        .getText().toString());
                                changeKhatmaDays(khatmaDays, true);
                            } else {
                                changeWerdQuantity(werdQuantity, true);
                            }
                            break;
                        case 1: // page
                            if (werdQuantity >= pagesLeft) {
                                khatmaDays = Integer.parseInt(tvKhatmaDays
                                        .getText().toString());
                                changeKhatmaDays(khatmaDays, true);
                            } else {
                                changeWerdQuantity(werdQuantity, true);
                            }
                            break;
                        case 2: // quarter
                            if (werdQuantity >= quartersLeft) {
                                khatmaDays = Integer.parseInt(tvKhatmaDays
                                        .getText().toString());
                                changeKhatmaDays(khatmaDays, true);
                            } else {
                                changeWerdQuantity(werdQuantity, true);
                            }
                            break;
                        default: // part
                            if (werdQuantity >= partsLeft) {
                                khatmaDays = Integer.parseInt(tvKhatmaDays
                                        .getText().toString());
                                changeKhatmaDays(khatmaDays, true);
                            } else {
                                changeWerdQuantity(werdQuantity, true);
                            }
                            break;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * perform calculation of khatma details instantly for specified input
     * parameter using fixed unit
     *
     * @param changedDays    true if the khatma days were changed, false if the werd quantity was
     * @param valueDecreased true if the changed value was decreased
     */
    private void calculateKhatmaDetails(boolean changedDays,
                                        boolean valueDecreased) {
        // Day-driven branch: if the amount left splits evenly into khatmaDays, the werd becomes
        // the quotient and is written with the watcher off. Otherwise the day count moves to a
        // divisor and is rewritten with the watcher on, which re-enters this method. Trace with
        // 604 pages left: lowering the days from 4 to 3 leaves remainder 1. The downward search
        // gives 2, and the rerun sets the werd to 302.
        if (changedDays) { // get werd
            switch (spinnerWerdUnit.getSelectedItemPosition()) {
                case 0: // verse
                    if (versesLeft % ((double) khatmaDays) != 0) { // fraction quantity
                        changeDaysAndWerdQuantityRespectively(valueDecreased);
                    } else {
                        werdQuantity = (int) Math.ceil((double) versesLeft
                                / (double) khatmaDays);
                        changeWerdQuantity(werdQuantity, false);
                    }
                    break;
                case 1: // page
                    if (pagesLeft % ((double) khatmaDays) != 0) { // fraction quantity
                        changeDaysAndWerdQuantityRespectively(valueDecreased);
                    } else {
                        werdQuantity = (int) Math.ceil((double) pagesLeft
                                / (double) khatmaDays);
                        changeWerdQuantity(werdQuantity, false);
                    }
                    break;
                case 2: // quarter
                    if (quartersLeft % ((double) khatmaDays) != 0) { // fraction quantity
                        changeDaysAndWerdQuantityRespectively(valueDecreased);
                    } else {
                        werdQuantity = (int) Math.ceil((double) quartersLeft
                                / (double) khatmaDays);
                        changeWerdQuantity(werdQuantity, false);
                    }
                    break;
                default: // part
                    if (partsLeft % ((double) khatmaDays) != 0) { // fraction quantity
                        changeDaysAndWerdQuantityRespectively(valueDecreased);
                    } else {
                        werdQuantity = (int) Math.ceil((double) partsLeft
                                / (double) khatmaDays);
                        changeWerdQuantity(werdQuantity, false);
                    }
                    break;
            }
        } else { // get days

            // Werd-driven branch, mirroring the day-driven one: an even split sets the day count
            // to the quotient with the watcher off. Otherwise the werd moves to a divisor and
            // re-enters here. For example, 240 quarters left with a werd of 7 leaves remainder 2.
            // An increase searches up to 8, and the rerun sets 30 days.
            switch (spinnerWerdUnit.getSelectedItemPosition()) {
                case 0: // verse
                    if (versesLeft % ((double) werdQuantity) != 0) { // fraction days
                        changeWerdQuantityAndDaysRespectively(valueDecreased);
                    } else {
                        khatmaDays = (int) Math.ceil((double) versesLeft
                                / (double) werdQuantity);
                        changeKhatmaDays(khatmaDays, false);
                    }
                    break;
                case 1: // page
                    if (pagesLeft % ((double) werdQuantity) != 0) { // fraction days
                        changeWerdQuantityAndDaysRespectively(valueDecreased);
                    } else {
                        khatmaDays = (int) Math.ceil((double) pagesLeft
                                / (double) werdQuantity);
                        changeKhatmaDays(khatmaDays, false);
                    }
                    break;
                case 2: // quarter
                    if (quartersLeft % ((double) werdQuantity) != 0) { // fraction days
                        changeWerdQuantityAndDaysRespectively(valueDecreased);
                    } else {
                        khatmaDays = (int) Math.ceil((double) quartersLeft
                                / (double) werdQuantity);
                        changeKhatmaDays(khatmaDays, false);
                    }
                    break;
                default: // part
                    if (partsLeft % ((double) werdQuantity) != 0) { // fraction days
                        changeWerdQuantityAndDaysRespectively(valueDecreased);
                    } else {
                        khatmaDays = (int) Math.ceil((double) partsLeft
                                / (double) werdQuantity);
                        changeKhatmaDays(khatmaDays, false);
                    }
                    break;
            }
        }
    }

    /**
     * valueDecreased picks the search direction, so the day count keeps moving the way the user
     * moved it.
     */
    private void changeDaysAndWerdQuantityRespectively(boolean valueDecreased) {
        if (valueDecreased) {
            khatmaDays = getAvailableKhatmaDaysDecrementally(khatmaDays);
            changeKhatmaDays(khatmaDays, true);
        } else {
            khatmaDays = getAvailableKhatmaDaysIncrementally(khatmaDays);
            changeKhatmaDays(khatmaDays, true);
        }
    }

    /**
     * Reuses the same divisor search for the werd, since a werd that divides the amount left
     * evenly also gives a whole number of days.
     */
    private void changeWerdQuantityAndDaysRespectively(boolean valueDecreased) {

        if (valueDecreased) {
            werdQuantity = getAvailableKhatmaDaysDecrementally(werdQuantity);
            changeWerdQuantity(werdQuantity, true);
        } else {
            werdQuantity = getAvailableKhatmaDaysIncrementally(werdQuantity);
            changeWerdQuantity(werdQuantity, true);
        }
    }

    /**
     * Returns the largest value from requestedKhatmaDays down to 1 that divides the amount left in
     * the selected unit. The loop decrements once more after the match, and the final increment
     * restores it. Since 1 divides any amount, a positive request always yields at least 1.
     * Example: with 604 pages and a request of 5, 604 % 5 = 4, then 4 divides, so the result is 4.
     */
    private int getAvailableKhatmaDaysDecrementally(int requestedKhatmaDays) {
        int availablekhatmaDays = requestedKhatmaDays; // pages, parts,
        // quarters
        boolean nonFractionFlag = false;
        Log.d(TAG, "getAvailableKhatmaDaysIncrementally:pagesLeft " + pagesLeft);
        Log.d(TAG, "getAvailableKhatmaDaysIncrementally:requestedKhatmaDays "
                + requestedKhatmaDays);
        while (availablekhatmaDays >= 1 && !nonFractionFlag) {

            Log.d(TAG, "getAvailableKhatmaDaysIncrementally:availablekhatmaDays "
                    + availablekhatmaDays);

            switch (spinnerWerdUnit.getSelectedItemPosition()) {
                case 0: // verse
                    if ((double) versesLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    break;
                case 1: // page
                    if ((double) pagesLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    break;
                case 2: // quarter
                    if ((double) quartersLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    break;
                default: // part
                    if ((double) partsLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    break;
            }

            availablekhatmaDays--;
        }
        availablekhatmaDays++;

        return availablekhatmaDays;
    }

    /**
     * Returns the smallest value from requestedKhatmaDays upward that divides the amount left,
     * searching no further than the amount itself. For 604 pages and a request of 5, the divisors
     * of 604 are 1, 2, 4, 151, 302 and 604, so the result is 151. If the request already exceeds
     * the amount left, the loop never runs and the result is the request minus 1.
     */
    private int getAvailableKhatmaDaysIncrementally(int requestedKhatmaDays) {
        int availablekhatmaDays = requestedKhatmaDays; // pages, parts, quarters
        Log.d(TAG, "getAvailableKhatmaDaysIncrementally:pagesLeft " + pagesLeft);
        Log.d(TAG, "getAvailableKhatmaDaysIncrementally:requestedKhatmaDays "
                + requestedKhatmaDays);
        boolean nonFractionFlag = false;

        switch (spinnerWerdUnit.getSelectedItemPosition()) {
            case 0: // verse
                while (availablekhatmaDays <= versesLeft && !nonFractionFlag) {
                    Log.d(TAG,
                            "getAvailableKhatmaDaysIncrementally:availablekhatmaDays "
                                    + availablekhatmaDays);
                    if ((double) versesLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    availablekhatmaDays++;
                }
                break;
            case 1: // page
                while (availablekhatmaDays <= pagesLeft && !nonFractionFlag) {
                    Log.d(TAG,
                            "getAvailableKhatmaDaysIncrementally:availablekhatmaDays "
                                    + availablekhatmaDays);
                    if ((double) pagesLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    availablekhatmaDays++;
                }
                break;
            case 2: // quarter
                while (availablekhatmaDays <= quartersLeft && !nonFractionFlag) {
                    Log.d(TAG,
                            "getAvailableKhatmaDaysIncrementally:availablekhatmaDays "
                                    + availablekhatmaDays);
                    if ((double) quartersLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    availablekhatmaDays++;
                }
                break;
            default: // part
                while (availablekhatmaDays <= partsLeft && !nonFractionFlag) {
                    Log.d(TAG,
                            "getAvailableKhatmaDaysIncrementally:availablekhatmaDays "
                                    + availablekhatmaDays);
                    if ((double) partsLeft % availablekhatmaDays == 0) {
                        nonFractionFlag = true;
                    }
                    availablekhatmaDays++;
                }
                break;
        }
        // Undoes the increment made after the matching value.
        availablekhatmaDays--;
        return availablekhatmaDays;
    }

    /**
     * The werd unit listener is attached here rather than in onCreate. A unit change re-enables
     * both werd buttons. For a new plan, it also recomputes the day count from the current werd as
     * though the value had increased, using the amounts left computed earlier.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (bookmarkType.equals("Quraan")) {
            spinnerWerdUnit
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int pos, long id) {
                            View decreaseView = findViewById(R.id.btn_decrease_werd);
                            View increaseView = findViewById(R.id.btn_increase_werd);
                            decreaseView.setEnabled(true);
                            increaseView.setEnabled(true);

                            if (!isEditingKhatma) {
                                calculateKhatmaDetails(false, false);

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { // Do
                            // nothing.
                        }

                    });
        }
    }

    /**
     * Hides the day-count rows for the sura 18 khatma and shows them for the other types.
     */
    private void showHideSpecialKhatmaControls(boolean show) {
        int visibliity = View.GONE;
        if (show)
            visibliity = View.VISIBLE;

        ll_khatma_length.setVisibility(visibliity);
        ll_khatma_length_titles.setVisibility(visibliity);
    }

    /**
     * On API levels above 25 the base context is wrapped with the app's locale before the activity
     * uses it. Older levels get the context unchanged, and onCreate calls loadLocale on every
     * level.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > 25)
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        else super.attachBaseContext(newBase);
    }

    /**
     * Text of the day and werd fields before a watched change, compared in afterTextChanged to
     * tell an increase from a decrease.
     */
    String beforeKhatmaDays = "", beforeWerdQuantity = "";

    /**
     * Recalculates the werd whenever the day field changes while useWatcher is true.
     */
    private class KhatmaDaysWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (useWatcher) {
                beforeKhatmaDays = s.toString();
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!useWatcher) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (useWatcher) {
                boolean decreased = false;
                // An empty old or new value counts as not decreased. Otherwise a smaller new
                // number marks a decrease, for example "5" to "3".
                if (!beforeKhatmaDays.isEmpty() && !s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) < Integer
                            .parseInt(beforeKhatmaDays)) {
                        decreased = true;
                    }
                }
                calculateKhatmaDetails(true, decreased);
            }
        }

    }

    /**
     * Counterpart of KhatmaDaysWatcher for the werd field: a watched change recalculates the day
     * count from the werd.
     */
    private class WerdWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (useWatcher) {

                beforeWerdQuantity = s.toString();
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!useWatcher) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (useWatcher) {
                boolean decreased = false;
                if (!beforeWerdQuantity.isEmpty() && !s.toString().isEmpty()) {
                    if (Integer.parseInt(s.toString()) < Integer
                            .parseInt(beforeWerdQuantity)) {
                        decreased = true;
                    }
                }
                calculateKhatmaDetails(false, decreased);
            }
        }

    }

    /**
     * Shared by the three alarm minute fields.
     */
    private class MinutesWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString() == "") { // has no content
                s.insert(0, "00");
            }
        }

    }

    /**
     * This input filter just makes sure the entered number range is in between
     * the provided min and max limits
     */
    public class InputFilterMinMax implements InputFilter {

        /**
         * Bounds may be given in either order; isInRange accepts any value between them inclusive.
         */
        private int min;
        private int max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * String bounds are parsed once here, and a non-numeric bound throws NumberFormatException
         * from the constructor.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Returning null keeps the edit, and returning "" drops the inserted characters. For
         * example, typing 3 after 1 in an hours field gives 13, which is outside 1..12, so it is
         * refused. Text that does not parse, such as a field emptied by deletion, also returns "".
         * For a deletion that inserts nothing, so the deletion still happens.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString());// text as it will be after the edit

                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException e) {
            }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;

        }

    }

    /**
     * Works on the currently focused view: hides the soft keyboard when hide is true and asks to
     * show it otherwise. With no focused view, nothing happens.
     */
    public void hideKeyboardIfShown(boolean hide) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            if (hide) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                imm.showSoftInput(view, 0);
            }
        }
    }
}
