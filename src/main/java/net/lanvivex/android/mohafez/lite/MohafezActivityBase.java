/*
 * Runs the app's home screen. On creation it seeds the bundled database on a background task, or
 * reattaches to a seeding task already running, and then routes clicks, gestures and incoming
 * intents to the Quran, books, settings, language and tutorial screens. Opening the Quran passes a
 * chain of checks: database seeded, font files present, and recitation image data installed and
 * current. Each unmet check shows a download dialog whose success callback starts QuranActivity
 * later. The tap path, the download callback and the external mueen intent path all rewrite the
 * same preferences: selected recitation, reciter, display titles and a three-entry comma-separated
 * list of recent recitations.
 */
package net.lanvivex.android.mohafez.lite;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Qaree;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.Shape;
import net.lanvivex.android.mohafez.lite.usercollaboration.UploadRecordedVoicesService;
import net.lanvivex.android.mohafez.lite.views.DownloadFontDialog;
import net.lanvivex.android.mohafez.lite.views.MissingDataDialog;
import net.lanvivex.android.mohafez.lite.views.MissingRecitationDataDialog;
import net.lanvivex.android.mohafez.lite.views.RecitationDataUpdate;

/**
 * Implements the listener roles itself: the preference listener watches for a locale change, the
 * click listener handles the home buttons, the gesture listener shows and hides the
 * recent-recitation buttons, and the dialog handlers receive font and recitation data download
 * results; subclasses only supply getExpansionFileVersion.
 */
public abstract class MohafezActivityBase extends FragmentActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, GestureDetector.OnGestureListener,
        DownloadFontDialog.FontsDialogResultHandler, MissingDataDialog.MissingDataDialogResultHandler,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Indeterminate dialog shown while seeding runs; it is dismissed by OnPrepairFinishCallBack,
     * by onStop, or just before another one is shown so two never stack.
     */
    private ProgressDialog databaseProgressDialog;

    /**
     * -1 means no werd was requested; handleMueenRequest sets it from the incoming intent and the
     * download-success callbacks forward it to QuranActivity as INTENT_EXTRA_MUEEN_WERD.
     */
    protected int werdId = -1;
    /**
     * Action compared against incoming intents in both onCreate and onNewIntent to decide whether
     * handleMueenRequest runs.
     */
    private static final String MOEN_INTENT_ACTION= "net.lanvivex.android.mohafez.lite.mueen";
    private static final float SMOOTHING_FACTOR = 0.005f;

    
    
    public static final int RESOURCE_READY_NOTIFICATION_ID = 8596;
    private int versionCode = 4;
    public static final int EXPANSION_FILE_VERSION_CODE = 4;
    
    /**
     * Handed across a configuration change by onRetainCustomNonConfigurationInstance so the
     * recreated activity can reattach its Handler to the running PrepairDatabase instead of
     * starting a second copy.
     */
    public class CustomNonConfigurationInstance {
        public PrepairDatabase prepair;
    }

    

    private int mState;
    private int mStateMessage = -1;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One-shot connection: it is bound only when settings changed the recitation or reciter, and
     * it unbinds itself as soon as it has stopped playback.
     */
    private MohafezPlayerServiceConnection serviceConnection;
    private MohafezUserDialog userDialog;
    /**
     * Set by onSharedPreferenceChanged and consumed by the next onResume, which restarts the
     * activity so the new locale takes effect.
     */
    private boolean languageChanged;
    /**
     * Kept in a field so onRetainCustomNonConfigurationInstance can pass the live task to the next
     * activity instance.
     */
    private PrepairDatabase prepairTask;
    public static final int LANGUAGES_REQUEST_CODE = 3;
    public static final int SETTING_REQUEST_CODE = 1;
    /**
     * Snapshot taken in onResume; onActivityResult compares it with the stored value to detect a
     * recitation change made in settings.
     */
    private int rewayaId;
    private int qareeId;
    protected ProgressBar quranProgressBar;
    /**
     * Becomes true only once the database is known to be seeded, either at onCreate or when
     * seeding reports success; it gates the play_back redirect and mueen requests.
     */
    private boolean canOpenQuran = false;
    private final String LOG_TAG = "MohafezActivity";
    public final int SHOW_MESSAGE_AGAIN_DIALOG = 5896;
    
    public static final int TUTORIAL_REQUEST_CODE = 0;
    public static final int QURAN_REQUEST_CODE = 2;
    public static final int WERD_REMINDER_NOTIFICATION = 654;
    public static final int FONTS_NO_SPACE_ERROR_NOTIFICATION = 876;
    private ImageView flagImageView;

    private GenericDialog genericDialog = null;
    private IODialog ioDialog = null;
    /**
     * Set in onCreate on the first launch ever and cleared in onResume after the full tutorial has
     * been started, so the full tutorial runs once.
     */
    private boolean isNewUser = false;

    /**
     * When true, onResume also shows the recent-features tutorial to existing users whose stored
     * flag for SHOW_RECENT_TUTORIAL is still unset.
     */
    public boolean TUTORIAL_FOR_UPDATE_EXISTS = true;
    private final String TAG = "MohafezActivityBase";
    private final String SHOW_FULL_TUTORIAL_LAUNCHING = "showFullTutorial";
    
    /*
     * We launch a full tutorial upon opening the app for the first time only,
     * for the rest of the users we show the recent features tutorial only
     * */

    public String SHOW_RECENT_TUTORIAL = "showRecentTutorial_v34";
    /**
     * Index 0 is the bottom button, 1 the middle and 2 the top; showQuranButtons fills them in
     * that order from the recent-recitations list.
     */
    protected Button[] quranButtons = new Button[3];
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        Log.d(TAG, "create MohafezActivityBase");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        
        // The permission request is fired without waiting for its answer; the result only produces
        // an explanation dialog in onRequestPermissionsResult.
        checkAndTryToAquireStoragePermission();
        Helper.loadLocale(getApplicationContext(), getApplication());
        setContentView(R.layout.activity_mohafez);
        // Registering here lets a change to the locale preference flag the activity for a restart
        // on its next resume.
        PreferenceManager.registerOnChangeListener(getApplicationContext(), this);
        boolean preparingData = PreferenceManager.isSeedingNow(getApplicationContext());
        // Non-null only when the activity is being recreated after a configuration change, in
        // which case it holds the retained seeding task.
        CustomNonConfigurationInstance instance = (CustomNonConfigurationInstance) getLastCustomNonConfigurationInstance();
        
        
        // A missing old-user flag marks the first launch; the flag is saved immediately so later
        // launches skip the full tutorial.
        if (!PreferenceManager.isOldUser(getApplicationContext())) {
            isNewUser = true;
            PreferenceManager.saveOldUser(getApplicationContext(), true);
        }
        
        // Seeding is started here only when the database file is missing or not marked seeded and
        // no seeding is flagged as in progress.
        if (shouldSeed()) {
            prepairTask = new PrepairDatabase();
            prepairTask.setHandler(new Handler(new OnPrepairFinishCallBack()));
            prepairTask.execute();
        } else if (preparingData && instance != null) {
            prepairTask = instance.prepair;
            if (prepairTask != null) {
                prepairTask.setHandler(new Handler(new OnPrepairFinishCallBack()));
                showPrepairProgressDialog();
            }
        } else if (preparingData) {
            prepairTask = new PrepairDatabase();
            prepairTask.setHandler(new Handler(new OnPrepairFinishCallBack()));
            prepairTask.execute();
        } else {
            canOpenQuran = true;
            // check if we added old recorded voices to table user
            boolean oldRecordedFilesAdded = PreferenceManager.restoreRecordedVoicesAddedToTable(this);
            if (!oldRecordedFilesAdded) {
                new Thread(new AddOldQuranRecordedFiles()).start();
            }
            else {
                // Uploads run only when external storage is available and the user answered
                // "accepted" to data collection.
                String answer = PreferenceManager.restoreDataCollectionAnswer(this);
                if (Helper.isSDCardAvailable(this) && answer != null && answer.equals("accepted")) {
                    startService(new Intent(this, UploadRecordedVoicesService.class));
                }
            }
        }
        // The playback service is started on every creation so continuous playback is available
        // regardless of which screen opens next.
        Intent continousPlaybackIntent = new Intent(getApplicationContext(), MohafezMediaPlayerService.class);
        startService(continousPlaybackIntent);
        // A play_back extra jumps straight to the Quran screen, but only when the database is
        // ready; the extra is then cleared so a re-delivered intent does not reopen it.
        if (getIntent().getBooleanExtra("play_back", false) && canOpenQuran) {
            Intent intent = new Intent(this, QuranActivity.class);
            startActivityForResult(intent, QURAN_REQUEST_CODE);
            getIntent().putExtra("play_back", false);
        }
        RateMeMaybe rmm = new RateMeMaybe(this);
        rmm.setPromptMinimums(7, 7, 7, 7);
        rmm.setDialogTitle(getString(R.string.rate_app_dialog_title));
        rmm.setDialogMessage(getString(R.string.rate_app_msg));
        rmm.setPositiveBtn(getString(R.string.rate_pstv_btn));
        rmm.setNeutralBtn(getString(R.string.rate_neutral_btn));
        rmm.setNegativeBtn(getString(R.string.rate_ngtv_btn));
        rmm.run();
        
        // Shows any "message" extra carried by the launching intent as a dialog.
        checkForNotifications(getIntent());
        
        serviceConnection = new MohafezPlayerServiceConnection();
        flagImageView = (ImageView) findViewById(R.id.languages_button);
        String locale = PreferenceManager.restoreLocale(this, "ar");
        // The flag drawable is looked up by the locale code as its resource name, defaulting to
        // "ar".
        flagImageView.setImageResource(getResources().getIdentifier(locale,
                "drawable", getPackageName()));        
        Button button = (Button) findViewById(R.id.btn_quran_books_bottom);
        button.setOnClickListener(this);
        quranButtons[0] = button;
        button = (Button) findViewById(R.id.btn_quran_books_middle);
        button.setOnClickListener(this);
        quranButtons[1] = button;
        button = (Button) findViewById(R.id.btn_quran_books_top);
        button.setOnClickListener(this);
        quranButtons[2] = button;
        button = (Button) findViewById(R.id.btn_quran_books_more);
        button.setOnClickListener(this);
        // This activity is its own gesture listener: a fling on the Quran area shows the
        // recent-recitation buttons and a single tap hides them.
        final GestureDetector quranButtonGestureDetector = new GestureDetector(this, this);
        View quranLayout = findViewById(R.id.quran_layout);
        quranLayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the layout's own click handling
                // still runs after the detector sees the event.
                quranButtonGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        
        quranProgressBar = (ProgressBar) findViewById(R.id.progress_quran_download);
        Intent receivedIntent = getIntent();
        
        if (receivedIntent != null) {
            String action = receivedIntent.getAction();
            // A mueen request is honoured only when the database is ready; otherwise it is
            // dropped.
            if (action != null && action.equals(MOEN_INTENT_ACTION) && canOpenQuran) {
                handleMueenRequest(receivedIntent);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap hides the recent-recitation panel and flips the arrow to point up,
        // mirroring the hide branch in onClick.
        findViewById(R.id.quran_buttons_layout).setVisibility(View.GONE);
        ImageView imgArrow = (ImageView) findViewById(R.id.img_show_hide_quran_buttons);
        imgArrow.setImageResource(R.drawable.arrow_up);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Any fling, in any direction, reveals the recent-recitation panel.
        showQuranButtons();
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
    /**
     * Handles intents delivered to an existing instance the same way onCreate handles the
     * launching intent: play_back redirect, notification message, then mueen request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        //redirect if needed
        boolean redirect = false;
        redirect = intent.getBooleanExtra("play_back", false);
        if (redirect && canOpenQuran) {
            intent = new Intent(this, QuranActivity.class);
            startActivityForResult(intent, QURAN_REQUEST_CODE);
            intent.putExtra("play_back", false);
        }
        checkForNotifications(intent);
        String action = intent.getAction();
        if (action != null && action.equals(MOEN_INTENT_ACTION) && canOpenQuran) {
            handleMueenRequest(intent);
        }
        
    }
    
    /**
     * Checks only that the database file exists; whether its contents are complete is tracked
     * separately by the seeded preference.
     */
    private boolean databaseExist(){
        File file = getDatabasePath("mohafez_db");
        return file.exists();
    }
    
    private boolean isDatabaseSeeded() {
        return PreferenceManager.isDatabaseSeeded(getApplicationContext());
    }
    
    /**
     * Example: file present but seeded flag false and no seeding flagged gives true; file missing
     * while seeding is flagged gives false, because the running or resumable task will handle it.
     */
    private boolean shouldSeed()
    {
        boolean preparingData = PreferenceManager.isSeedingNow(getApplicationContext());
        return ((!databaseExist() || !isDatabaseSeeded()) && !preparingData);
    }
    
    /**
     * Tutorials, the entrance animation, a locale-triggered restart and the recitation snapshot
     * all happen here so they apply on every return to the screen.
     */
    @Override
    protected void onResume() {
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean showRecentTutorialAtLaunching = prefs.getBoolean(SHOW_RECENT_TUTORIAL, true);
        
        // A new user gets the full tutorial, and the recent-features flag is cleared as well so
        // the shorter tutorial is not shown on top of it later.
        if (isNewUser) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("drawables", getResources().getStringArray(R.array.full_tutorial_drawable_names_array));
            startActivityForResult(intent, TUTORIAL_REQUEST_CODE);
            editor.putBoolean(SHOW_RECENT_TUTORIAL, false);
            editor.commit();
            isNewUser = false;
        }
        else if (TUTORIAL_FOR_UPDATE_EXISTS && showRecentTutorialAtLaunching) {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("drawables", getResources().getStringArray(R.array.recent_tutorial_drawable_names_array));
            startActivityForResult(intent, TUTORIAL_REQUEST_CODE);
            editor.putBoolean(SHOW_RECENT_TUTORIAL, false);
            editor.commit();
        }
        
        View v = findViewById(R.id.layout_to_animate);
        Animation bottomToTop = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        v.startAnimation(bottomToTop);
        
        // The flag is cleared before restarting so the restarted instance does not loop.
        if (languageChanged) {
            languageChanged = false;
            restartActivity();
        }
        
        // Recitation defaults to 1 when none is stored; these values are compared in
        // onActivityResult after settings return.
        rewayaId = PreferenceManager.restoreRewayaId(this, 1);
        qareeId = PreferenceManager.restoreQareeId(this);
        
        super.onResume();
    }
    
    /**
     * From API level 26 the base context is replaced by the one Helper.loadLocale returns, so
     * resources resolve in the chosen language; older levels keep the given context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));

        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click other than the arrow collapses the recent-recitation panel first, so opening
        // another screen never leaves it expanded.
        if (v.getId() != R.id.img_show_hide_quran_buttons) {
            findViewById(R.id.quran_buttons_layout).setVisibility(View.GONE);
            ImageView imgArrow = (ImageView) findViewById(R.id.img_show_hide_quran_buttons);
            imgArrow.setImageResource(R.drawable.arrow_up);
        }
        // Locale is reapplied before starting any activity so the next screen uses the chosen
        // language.
        Helper.loadLocale(getApplicationContext(), getApplication());
        // Read on every click so the books, hadith and Quran entries are refused with a toast
        // until seeding has completed.
        boolean endSeeding = PreferenceManager.isDatabaseSeeded(getApplicationContext());
        Intent intent;
        boolean showRecitations = false;
        switch (v.getId()) {
        case R.id.languages_button:
            //Languages activity
            intent = new Intent(this, LanguageSettingActivity.class);
            startActivityForResult(intent, LANGUAGES_REQUEST_CODE);
            break;
        case R.id.twitter_button:
            intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.img_show_hide_quran_buttons:
            View quranButtons = findViewById(R.id.quran_buttons_layout);
            ImageView arrow = (ImageView) findViewById(R.id.img_show_hide_quran_buttons);
            // The arrow toggles the panel: showing it fills the buttons from the recent list,
            // hiding it only flips visibility and the arrow image.
            if (quranButtons.getVisibility() == View.GONE) {
                showQuranButtons();
            } else {
                findViewById(R.id.quran_buttons_layout).setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.arrow_up);
            }
            break;
        case R.id.btn_quran_books_bottom:
        case R.id.btn_quran_books_middle:
        case R.id.btn_quran_books_top:
        case R.id.quran_layout:
            openQuran(v, endSeeding);
            break;
        case R.id.hadith_layout:
            if (endSeeding) {
                intent = new Intent(this, BooksActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.no_databser_found_msg),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        // Same BooksActivity as the hadith entry, told through is_hadith_type_extra=false to list
        // the other book type.
        case R.id.moton_layout:
            if (endSeeding) {
                intent = new Intent(this, BooksActivity.class);
                intent.putExtra("is_hadith_type_extra", false);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.no_databser_found_msg),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_quran_books_more:
            showRecitations = true;
            // fall through to open the settings with the recitations list
        case R.id.settings_home_layout:
            intent = new Intent(this, SettingsFragmentActivity.class);
            intent.putExtra("general_setting", true);
            intent.putExtra("show_recitations", showRecitations);
            startActivityForResult(intent, SETTING_REQUEST_CODE);
            break;
        }
        

    }
    
    /**
     * Opens QuranActivity only after every precondition holds; a failing check shows a dialog and
     * returns, and that dialog's success callback opens the Quran instead.
     */
    private void openQuran(View v, boolean endSeeding)
    {
        Intent intent;
        boolean canStart = false;
        if (endSeeding) {
            canStart = true;
        } else {
            Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.no_databser_found_msg),
                    Toast.LENGTH_SHORT).show();
        }
        if (canStart) {
            Object viewTag = v.getTag();
            DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
            if (viewTag != null) {
                List<Rewaya> recitations = db.getRewayat();
                Rewaya currentRewaya = null;
                // A tapped recent button carries the recitation id as its tag, set by
                // showQuranButtons.
                int rewayaId = Integer.parseInt(viewTag.toString());
                int currentRewayaId = rewayaId;
                // the tajweed recitation (37) is stored as the hafs recitation (1) with image media
                if (currentRewayaId == 37)
                    currentRewayaId = 1;
                for (Rewaya rewaya : recitations) {
                    Log.d(TAG, "rewaya.getRewayaId() " + rewaya.getRewayaId() + 
                            " rewaya.getMediaType() " + rewaya.getMediaType());
                    if (rewaya.getRewayaId() == currentRewayaId) {
                        currentRewaya = rewaya;
                        break;
                    }
                }
                // Tapping plain recitation 1 forces its shared row back to font rendering, since
                // the tajweed choice stores image media on the same row.
                if (rewayaId == 1 && currentRewaya.getMediaType() != Shape.MediaType.FONT) {
                    db.changeRewayaMediaType(1, Shape.MediaType.FONT);
                    currentRewaya.setMediaType(Shape.MediaType.FONT);
                }
                // Fewer than 606 files in the fonts directory, or no directory at all, counts as
                // missing fonts; onFontsDownloadSuccess opens the Quran after the download.
                if (Helper.getFontsDirectory(this) == null ||
                        Helper.getFontsDirectory(this).listFiles() == null ||
                        Helper.getFontsDirectory(this).listFiles().length < 606) {
                    DownloadFontDialog fontsDataDialog = DownloadFontDialog.getInstance();
                    fontsDataDialog.setDownloadResultHandler(this);
                    fontsDataDialog.show(getSupportFragmentManager(),
                                "DownloadFontDialog");
                    return;
                }
                // Tajweed or any image-based recitation needs its data installed first; if
                // installed but a newer data version is available, the update dialog is shown
                // instead.
                if ((rewayaId == 37 || currentRewaya.getMediaType() == Shape.MediaType.IMAGE) && !Helper.isRecitationDataInstalled(this, currentRewayaId)) {
                    MissingRecitationDataDialog missingDataDialog = new MissingRecitationDataDialog(currentRewayaId, currentRewaya.getDataLatestVersion());
                    missingDataDialog.setDownloadResultHandler(this);
                    missingDataDialog.show(getSupportFragmentManager(), "missing_search_database_dialog");
                    return;
                } else if ((rewayaId == 37 || currentRewaya.getMediaType() == Shape.MediaType.IMAGE) && currentRewaya.isdataUpdateAvailable()) {
                    RecitationDataUpdate missingDataDialog = new RecitationDataUpdate(currentRewayaId, currentRewaya.getDataLatestVersion());
                    missingDataDialog.setDownloadResultHandler(this);
                    missingDataDialog.show(getSupportFragmentManager(), "missing_search_database_dialog");
                    return;
                }
                // Tajweed is applied to the shared row only after its data is confirmed installed
                // and current, so a failed download never leaves row 1 set to image media.
                if (rewayaId == 37 && currentRewaya.getMediaType() != Shape.MediaType.IMAGE) {
                    db.changeRewayaMediaType(1, Shape.MediaType.IMAGE);
                    currentRewaya.setMediaType(Shape.MediaType.IMAGE);
                }
                // Changing recitation also resets the reciter to the first reciter listed for it;
                // an empty reciter list leaves the old reciter id in place.
                if (PreferenceManager.restoreRewayaId(this, 1) != currentRewayaId) {
                    PreferenceManager.saveRewayaId(this, currentRewayaId);
                    List<Qaree> reciters = db.listQuraaOfRewaya(currentRewayaId);
                    if (reciters.size() > 0)
                        PreferenceManager.saveQareeId(this, reciters.get(0).getQareeId());
                }
                
                // Titles get a Tajweed suffix when row 1 uses image media, so the Quran screen can
                // tell the two variants apart.
                String title_ar = currentRewaya.getName();
                String title_en = currentRewaya.getName_en();
                if (currentRewayaId == 1 && currentRewaya.getMediaType() == Shape.MediaType.IMAGE) {
                    title_ar += " (تجويد)";
                    title_en += " (Tajweed)";
                }
                PreferenceManager.saveRewayaNameAr(this, title_ar);
                PreferenceManager.saveRewayaNameEn(this, title_en);
                // Moves the tapped id to the front of the three-entry recent list; with stored
                // "1,2,3" and tap 2 the result is "2,1,3". The stored list needs at least two ids
                // other than the tapped one for the loop to fill the array.
                String recentRecitationsString = PreferenceManager.loadRecentRecitations(this);
                String[] recentRecitations = recentRecitationsString.split(",");
                int i = 0, j = 0;
                String[] newRecentRecitations = new String[3];
                // The tapped id is stored as tapped, so tajweed appears as 37 here, not as the
                // mapped id 1.
                newRecentRecitations[i++] = String.valueOf(rewayaId);
                while (i < newRecentRecitations.length) {
                    if (Integer.parseInt(recentRecitations[j]) != rewayaId)
                        newRecentRecitations[i++] = recentRecitations[j];
                    j++;
                }
                
                PreferenceManager.saveRecentRecitations(this, TextUtils.join(",", newRecentRecitations));
            } else {
                // With no tag, the Quran area opens the stored recitation, running the same font
                // and image-data checks without changing any preference.
                int rewayaId = PreferenceManager.restoreRewayaId(this, 1);
                Rewaya rewaya = db.loadRewaya(rewayaId);
                if (Helper.getFontsDirectory(this) == null ||
                        Helper.getFontsDirectory(this).listFiles() == null ||
                        Helper.getFontsDirectory(this).listFiles().length < 606) {
                    DownloadFontDialog fontsDataDialog = DownloadFontDialog.getInstance();
                    fontsDataDialog.setDownloadResultHandler(this);
                    fontsDataDialog.show(getSupportFragmentManager(),
                                "DownloadFontDialog");
                    return;
                }
                if (rewaya.getMediaType() == Shape.MediaType.IMAGE && !Helper.isRecitationDataInstalled(this, rewayaId)) {
                    MissingRecitationDataDialog missingDataDialog = new MissingRecitationDataDialog(rewayaId, rewaya.getDataLatestVersion());
                    missingDataDialog.setDownloadResultHandler(this);
                    missingDataDialog.show(getSupportFragmentManager(), "missing_search_database_dialog");
                    return;
                } else if (rewaya.getMediaType() == Shape.MediaType.IMAGE && rewaya.isdataUpdateAvailable()) {
                    RecitationDataUpdate missingDataDialog = new RecitationDataUpdate(rewayaId, rewaya.getDataLatestVersion());
                    missingDataDialog.setDownloadResultHandler(this);
                    missingDataDialog.show(getSupportFragmentManager(), "missing_search_database_dialog");
                    return;
                }
            }
            intent = new Intent(this, QuranActivity.class);
            startActivity(intent);
        }
        
    }
    
    @SuppressWarnings("unused")
    private void showSoonToast(String message) {
        Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        boolean preparingData;
        switch (requestCode) {
        case TUTORIAL_REQUEST_CODE:
            //Tutorial finished
            preparingData = PreferenceManager.isSeedingNow(getApplicationContext());
            // After the tutorial, the seeding progress dialog is shown only when the tablet
            // resource is "0" and seeding is still running.
            if (getString(R.string.tablet).equals("0") && preparingData) {
                showPrepairProgressDialog();
            }
            break;
        case SETTING_REQUEST_CODE:
            
            int newRewayaId = PreferenceManager.restoreRewayaId(this, 1);
            int newQareeId = PreferenceManager.restoreQareeId(this);
            // If settings changed the recitation or reciter, binding the player service lets the
            // connection stop the playback of the old choice.
            if (newRewayaId != rewayaId || newQareeId != qareeId) {
                rewayaId = newRewayaId;
                qareeId = newQareeId;
                Intent intent = new Intent(getApplicationContext(), MohafezMediaPlayerService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        // The settings case falls through here, so the language flag is refreshed after settings
        // as well as after the language screen.
        case LANGUAGES_REQUEST_CODE:
            String locale = PreferenceManager.restoreLocale(this, "ar");
            flagImageView.setImageResource(getResources().getIdentifier(locale,
                    "drawable", getPackageName()));
            break;
        }
    }

	/**
	 * Each open dialog is dismissed so none outlives the visible activity; failures from
	 * dismissing are ignored.
	 */
	@Override
    protected void onStop() {
        if (databaseProgressDialog != null) {
            try {
                databaseProgressDialog.dismiss();
            } catch (Exception e){
                
            }
        }
        if (genericDialog != null) {
            try {
                genericDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                
            }
        }
        if (ioDialog != null) {
            try {
                ioDialog.dismissAllowingStateLoss();
            } catch(Exception e) {
                
            }
        }
        if (userDialog != null) {
        	userDialog.dismissAllowingStateLoss();
        }
        super.onStop();
    }
    
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;            
        }
    }

    /**
     * Returns the current seeding task, possibly null, for the recreated instance to pick up in
     * onCreate.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        CustomNonConfigurationInstance instance = new CustomNonConfigurationInstance();
        instance.prepair = prepairTask;
        return instance;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    private void showExtractProgressDialog() {
        mStateMessage = R.string.extract_msg;
        
        // TODO show extract dialog
    }

    /**
     * Any previous dialog is dismissed first, so reattaching after a recreate never stacks a
     * second dialog; failures to show it are ignored.
     */
    private void showPrepairProgressDialog() {
        if (databaseProgressDialog != null) {
            try {
                databaseProgressDialog.dismiss();
            } catch (Exception e){
                
            }
        }
        String loadingMsg = getString(R.string.preparing_data_title);
        String text = getString(R.string.preparing_data_msg);
        try {
            databaseProgressDialog = ProgressDialog.show(this, loadingMsg, text, true);
        }
        catch (Exception e) {
            
        }
    }
    
    /**
     * Uses the system warning icon and an Intent with no target, and always plays the default
     * sound.
     */
    public void showNoSpaceNotification(String message) {
        int icon = android.R.drawable.stat_sys_warning;
        Intent notificationIntent = new Intent();
        showNotification(message, icon, true, notificationIntent, FONTS_NO_SPACE_ERROR_NOTIFICATION);
    }

    /**
     * Tapping this notification opens QuranActivity.
     */
    public void showResourceReadyNotification() {
        
        String message = getString(R.string.resource_ready_notification_message);
        int icon = R.drawable.ic_stat_notification;
        Intent notificationIntent = new Intent(getApplicationContext(), QuranActivity.class);
        showNotification (message, icon, true, notificationIntent,
                RESOURCE_READY_NOTIFICATION_ID);
    }
    

    /**
     * Builds an auto-cancelling notification titled with the app name; with playSound it uses the
     * default sound and alerts only once while the same id is still shown.
     */
    private void showNotification(String message, int icon,
            boolean playSound, Intent notificationIntent, int notificationId) {
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
                getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(icon);
        if (playSound) {
        	mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
        	mNotifyBuilder.setOnlyAlertOnce(true);
        }
        mNotifyBuilder.setAutoCancel(true);
        // Request code 0 and no flags are used for every notification from this method.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
        		0, notificationIntent, 0);
        mNotifyBuilder.setContentIntent(pendingIntent);
        // Gets an instance of the NotificationManager service
        NotificationManager nf = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nf.notify(notificationId, mNotifyBuilder.build());
    }

    
    
    /**
     * Copies the bundled database into place when the file is missing, then prepares it, reporting
     * the outcome to the UI thread through onFinishHandler.
     */
    class PrepairDatabase extends AsyncTask<Void, Void, Void> {
        private Handler onFinishHandler;
        private long from, to;
        
        public void setHandler(Handler handler){
            onFinishHandler = handler;
        }
        
        /**
         * Shows the progress dialog on the UI thread and records the start time used for the
         * timing log.
         */
        @Override
        protected void onPreExecute() {
            showPrepairProgressDialog();
            from = 0;
            to = 0;
            from = System.currentTimeMillis();
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Setting the flag first lets a recreated activity see that seeding is underway and
            // reattach or restart it.
            PreferenceManager.setSeedingNow(getApplicationContext(), true);
            File f = null;
            int messageType = 0;
            try {
                f = getDatabasePath("mohafez_db");
                String dbPath = f.getAbsolutePath();
                
                // Copying is skipped when a file already exists, so a rerun after a partial seed
                // only repeats the prepare step.
                if (!Helper.isFileExist(dbPath)) {
                    createPathIfNotExist(dbPath);
                    DataBaseAccess.copyDataBase(dbPath, getApplicationContext());
                }
                ((MohafezApplication)getApplication()).getDataBaseAccess().prepareDatabase();
            } catch (IOException e) {
                // On any failure the database file is deleted so the next launch finds it missing
                // and seeds again; message -1 marks an IO failure, -2 any other error, and 0
                // success.
                e.printStackTrace();
                if (f != null)
                    f.delete();
                messageType = -1;
            }
            catch (Exception e) {
                e.printStackTrace();
                if (f != null)
                    f.delete();
                messageType = -2;
            }
            
            // The message goes to the Handler, created on the main thread, so
            // OnPrepairFinishCallBack can touch views and dialogs; a null handler means no result
            // is reported.
            if (onFinishHandler != null) {
            	onFinishHandler.obtainMessage(messageType).sendToTarget();
            }
            
            // Logs the elapsed milliseconds of the whole seeding run under the MigrationTime tag.
            to = System.currentTimeMillis();
            Log.i("MigrationTime", "" + (to - from));
            return null;
            
        }
        
        /**
         * Runs on the UI thread after seeding, whatever its outcome, repeating onCreate's one-time
         * registration of old recordings and the upload start.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // check if we added old recorded voices to table user
            boolean oldRecordedFilesAdded = PreferenceManager.restoreRecordedVoicesAddedToTable(MohafezActivityBase.this);
            if (!oldRecordedFilesAdded) {
                new Thread(new AddOldQuranRecordedFiles()).start();
            } else {
                String answer = PreferenceManager.restoreDataCollectionAnswer(MohafezActivityBase.this);
                if (Helper.isSDCardAvailable(MohafezActivityBase.this) && answer != null && answer.equals("accepted")) {
                    startService(new Intent(MohafezActivityBase.this, UploadRecordedVoicesService.class));
                }
            }
        }
        
        
    }
    
    
    /**
     * Ends a seeding run: clears the in-progress flag, closes the progress dialog and, by the
     * message code, shows the IO or generic error dialog or marks the database seeded.
     */
    class OnPrepairFinishCallBack implements Handler.Callback {
        
        @Override
        public boolean handleMessage(Message msg) {
            PreferenceManager.setSeedingNow(getApplicationContext(), false);
            if (databaseProgressDialog != null) {
                try {
                    databaseProgressDialog.dismiss();
                } catch (Exception e) {
                    
                }
            }
            // Codes come from PrepairDatabase.doInBackground; only 0 saves the seeded flag and
            // allows opening the Quran.
            switch (msg.what) {
            case -1:
                //IO exception
                if (ioDialog == null) {
                    // Dialog instances are created once and reused on later failures.
                    ioDialog = new IODialog();
                }
                ioDialog.show(getSupportFragmentManager(), "IO_DIALOG");
                break;
            case -2:
                if (genericDialog == null) {
                    genericDialog = new GenericDialog();
                }
                genericDialog.show(getSupportFragmentManager(), "GENERIC_DIALOG");
                break;
            case 0:
                //Repair finished
            	PreferenceManager.savedatabseSeedCompelet(getApplicationContext(), true);
            	canOpenQuran = true;
                break;
            }
            return false;
        }
    }
    /**
     * Runs on a worker thread to register recordings stored under the external user/q folder in
     * the database, then marks the work done so it runs once.
     */
    class AddOldQuranRecordedFiles implements Runnable {

        @Override
        public void run() {
            boolean isSDAvailable = Helper.isSDCardAvailable(MohafezActivityBase.this);
            DataBaseAccess db = ((MohafezApplication)getApplication()).getDataBaseAccess();
            // Without external storage nothing is scanned, yet the flag below is still saved, so
            // the scan is not retried later.
            if (isSDAvailable) {
                // register recordings already stored on external storage
                String recordingPath = Helper.getExternalStorage(MohafezActivityBase.this).getAbsolutePath()
                            + "/user/q/";
                AddFilesAtExternalDirectory(recordingPath, db, null, "user", "q");
                String answer = PreferenceManager.restoreDataCollectionAnswer(MohafezActivityBase.this);
                if (Helper.isSDCardAvailable(MohafezActivityBase.this) && answer != null && answer.equals("accepted")) {
                    startService(new Intent(MohafezActivityBase.this, UploadRecordedVoicesService.class));
                }
            }
            // Saved after the scan and upload start so neither onCreate nor PrepairDatabase starts
            // this task again.
            PreferenceManager.saveRecordedVoicesAddedToTable(MohafezActivityBase.this, true);
        }
        
        /**
         * Recurses through the directory, passing the current folder name as parentFolder and its
         * parent's name as parentofParentFolder; a plain file is parsed and inserted.
         */
        private void AddFilesAtExternalDirectory(final String dir,
                DataBaseAccess db, String parentofParentFolder, String parentFolder, String fileName) {
            File f = new File(dir);
            if (f.isDirectory()) {

                // get all the files from a directory
                File[] fList = f.listFiles();

                for (File file : fList) {
                    if (file.isDirectory()) {
                        AddFilesAtExternalDirectory(file.getAbsolutePath(),
                                db, parentFolder, f.getName(), file.getName());
                    }
                    else {
                        AddFilesAtExternalDirectory(file.getAbsolutePath(), db,
                                parentFolder, f.getName(), file.getName());
                    }
                }

            } else {
                // this file will be added to DB
                if (fileName.length() > 3) {
                    // For .../q/3/12/5-9.mp3 the file arrives with parentFolder "12" and
                    // parentofParentFolder "3", giving from 5 and to 9 and a row built with 12, 5,
                    // 9, its path and 3. Names of three characters or fewer are skipped.
                    String fromTo = fileName.substring(0,
                            fileName.indexOf('.'));
                    String from = fromTo.substring(0, fileName.indexOf('-'));
                    String to = fromTo.substring(fileName.indexOf('-') + 1,
                            fromTo.length());
                    QuranRecordedFile fileRow = new QuranRecordedFile(
                            Integer.parseInt(parentFolder),
                            Integer.parseInt(from), Integer.parseInt(to), dir,
                            false, Integer.parseInt(parentofParentFolder), null);
                    db.insertNewQuranRecordedFile(fileRow);
                }
            }
        }
    }
    
    /**
     * Creates every missing directory above the file; for ".../databases/mohafez_db" it creates
     * ".../databases". The path must contain a separator.
     */
    public void createPathIfNotExist(String path) {
        int lastChar = path.lastIndexOf(File.separatorChar);
        String dir = path.substring(0, lastChar);
        File f = new File(dir);
        f.mkdirs();
    }
    
    /**
     * Finishes this instance and starts MohafezActivity afresh so the layout is inflated again
     * with the new locale.
     */
    private void restartActivity() {
        finish();
        startActivity(new Intent(getApplicationContext(), MohafezActivity.class));
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Only the key "local", in any letter case, counts as a language change.
        if (key.equalsIgnoreCase("local")) {
            languageChanged = true;
        }

        
    }

    /**
     * Any intent with a "message" extra shows a NotificationDialog carrying that text under
     * MESSAGE_BUBDLE_KEY.
     */
    private void checkForNotifications(Intent intent) {
        Bundle intentData = intent.getExtras();
        if (intentData != null) {
            
            if (intentData.containsKey("message")) {
                FragmentManager fm = getSupportFragmentManager();
                String message = intentData.getString("message");
                DialogFragment dialog = new NotificationDialog();
                Bundle args = new Bundle();
                args.putString("MESSAGE_BUBDLE_KEY", message);
                dialog.setArguments(args);
                dialog.show(fm, "Notifications");
            }
        }
    }
    
    class MohafezPlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stops the reader playback, ends casting when the stored casting state is set, then
            // unbinds at once so the bind acts as a one-off command.
            MohafezMediaPlayerService.MohafezMediaPlayerServiceBinder binder = (MohafezMediaPlayerService.MohafezMediaPlayerServiceBinder) service;
            MohafezMediaPlayerService playBackService = binder.getService();
            if (playBackService != null) {
                playBackService.stopReaderPlay();
                if (PreferenceManager.restoreCastingState(getApplicationContext())) {
                    playBackService.finishPlayingAtChromecast();
                }
                unbindService(serviceConnection);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            
        }
        
    }
    
    /**
     * Shows the panel and labels up to three buttons from the recent list in the stored order,
     * using the Arabic name for locale "ar" and the English name otherwise.
     */
    protected void showQuranButtons() {
        findViewById(R.id.quran_buttons_layout).setVisibility(View.VISIBLE);
        ImageView imgArrow = (ImageView) findViewById(R.id.img_show_hide_quran_buttons);
        imgArrow.setImageResource(R.drawable.arrow_down);
        List<Rewaya> recitations = ((MohafezApplication)getApplication()).getDataBaseAccess().getRewayat();
        String recentRecitationsString = PreferenceManager.loadRecentRecitations(this);
        String[] recentRecitations = recentRecitationsString.split(",");
        // With a recent list of two ids only the bottom and middle buttons are relabelled; the top
        // keeps its previous text and tag.
        int num = recentRecitations.length > quranButtons.length ? quranButtons.length : recentRecitations.length;
        for (int i = 0; i < num; ++i) {
            Rewaya rewaya = null;
            for (Rewaya rew : recitations) {
                if (rew.getRewayaId() == Integer.parseInt(recentRecitations[i])) {
                    rewaya = rew;
                    break;
                }
            }
           String locale = PreferenceManager.restoreLocale(this, "ar");
           if (locale.equals("ar"))
               quranButtons[i].setText(rewaya.getName());
           else {
               quranButtons[i].setText(rewaya.getName_en());
           }
           // The id tag is what openQuran parses to pick the recitation when the button is tapped.
           quranButtons[i].setTag(rewaya.getRewayaId());
        }
    }

    /**
     * Called after recitation data finishes downloading: switches row 1 to image media, records
     * the new data version, selects the recitation and opens the Quran.
     */
    @Override
    public void onDataDownloadSuccess(Object dataRef) {
        int rewayaId = (Integer)dataRef;
        DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
        Rewaya rewaya = db.loadRewaya(rewayaId);
        // Data downloaded for row 1 means tajweed, so its shared row switches to image media here.
        if (rewayaId == 1 && rewaya.getMediaType() != Shape.MediaType.IMAGE) {
            db.changeRewayaMediaType(1, Shape.MediaType.IMAGE);
            rewaya.setMediaType(Shape.MediaType.IMAGE);
        }
        rewaya.updateDataVersion(this);
        // As in openQuran, a changed recitation resets the reciter to the first one listed for it.
        if (PreferenceManager.restoreRewayaId(this, 1) != rewayaId) {
            PreferenceManager.saveRewayaId(this, rewayaId);
            List<Qaree> reciters = db.listQuraaOfRewaya(rewayaId);
            if (reciters.size() > 0)
                PreferenceManager.saveQareeId(this, reciters.get(0).getQareeId());
        }
        String title_ar = rewaya.getName();
        String title_en = rewaya.getName_en();
        if (rewayaId == 1 && rewaya.getMediaType() == Shape.MediaType.IMAGE) {
            title_ar += " (تجويد)";
            title_en += " (Tajweed)";
        }
        PreferenceManager.saveRewayaNameAr(this, title_ar);
        PreferenceManager.saveRewayaNameEn(this, title_en);
        // Same rotation as in openQuran, except id 1 is recorded as 37, so a tajweed download
        // shows up as tajweed in the recent buttons; with "2,37,5" stored and id 1 the list
        // becomes "37,2,5".
        String[] recentRecitations = PreferenceManager.loadRecentRecitations(this).split(",");
        int i = 0, j = 0;
        String[] newRecentRecitations = new String[3];
        int currentRewayaId = rewayaId;
        if (currentRewayaId == 1)
            currentRewayaId = 37;
        newRecentRecitations[i++] = String.valueOf(currentRewayaId);
        while (i < newRecentRecitations.length) {
            if (Integer.parseInt(recentRecitations[j]) != currentRewayaId)
                newRecentRecitations[i++] = recentRecitations[j];
            j++;
        }
        PreferenceManager.saveRecentRecitations(this, TextUtils.join(",", newRecentRecitations));
        Intent intent = new Intent(this, QuranActivity.class);
        // The werd id from an earlier mueen request is forwarded so the Quran screen can open that
        // werd.
        if (werdId != -1) {
        	intent.putExtra("INTENT_EXTRA_MUEEN_WERD", werdId);
        }
        startActivity(intent);
    }
    
    @Override
    public void onDataDownloadFailed(Object dataRef) {
        
    }

    @Override
    public void onDataDownloadCanceled(Object dataRef) {
        
    }

    @Override
    public void onDataDownloadProgressUpdate(Object dataRef, int progress) {
        
    }

    /**
     * Takes pageId, werdId and recitationId extras; with a nonzero page and recitation it saves
     * the page, selects the recitation and opens the Quran, or asks for missing data first.
     */
    protected void handleMueenRequest(Intent intent) {
        int pageId;
        pageId = intent.getIntExtra("pageId", 0);
        werdId = intent.getIntExtra("werdId", -1);
		int recitationId = intent.getIntExtra("recitationId", 0);
		if (pageId != 0 && recitationId != 0) {
        	PreferenceManager.saveQuranPageId(this, pageId);
        	DataBaseAccess db = ((MohafezApplication) getApplication()).getDataBaseAccess();
        	Shape.MediaType mediaType = Shape.MediaType.FONT;
        	// Id 37 is the tajweed variant stored on row 1 with image media, so it is mapped back
        	// before loading.
        	if (recitationId == 37) {
        		recitationId = 1;
        		mediaType = Shape.MediaType.IMAGE;
        	}
        	Rewaya rewaya = db.loadRewaya(recitationId);
        	// Row 1 is switched to the requested media type only when its image data is installed.
        	if (recitationId == 1 && rewaya.getMediaType() != mediaType && Helper.isRecitationDataInstalled(this, rewaya.getId())) {
        		db.changeRewayaMediaType(1, mediaType);
	            rewaya.setMediaType(mediaType);
        	}
        	// Proceeds when neither the row nor the request uses images, or when the image data is
        	// installed; otherwise the missing-data dialog below is shown.
        	if ((rewaya.getMediaType() != Shape.MediaType.IMAGE && mediaType != Shape.MediaType.IMAGE) || Helper.isRecitationDataInstalled(this, rewaya.getId())) {
        		// An available update only shows the update dialog; the Quran still opens with the
        		// installed data.
        		if ((rewaya.getMediaType() == Shape.MediaType.IMAGE || mediaType == Shape.MediaType.IMAGE) && rewaya.isdataUpdateAvailable()) {
		            RecitationDataUpdate missingDataDialog = new RecitationDataUpdate(rewaya.getId(), rewaya.getDataLatestVersion());
		            missingDataDialog.setDownloadResultHandler(this);
		            missingDataDialog.show(getSupportFragmentManager(), "missing_search_database_dialog");
        		}
	            if (PreferenceManager.restoreRewayaId(this, 1) != recitationId) {
		            PreferenceManager.saveRewayaId(this, recitationId);
		            List<Qaree> reciters = db.listQuraaOfRewaya(recitationId);
		            if (reciters.size() > 0)
		                PreferenceManager.saveQareeId(this, reciters.get(0).getQareeId());
	            }
	            String title_ar = rewaya.getName();
	            String title_en = rewaya.getName_en();
	            if (recitationId == 1 && rewaya.getMediaType() == Shape.MediaType.IMAGE) {
	                title_ar += " (تجويد)";
	                title_en += " (Tajweed)";
	            }
	            PreferenceManager.saveRewayaNameAr(this, title_ar);
	            PreferenceManager.saveRewayaNameEn(this, title_en);
	            String recentRecitationsString = PreferenceManager.loadRecentRecitations(this);
	            String[] recentRecitations = recentRecitationsString.split(",");
	            int i = 0, j = 0;
	            String[] newRecentRecitations = new String[3];
	            // The recent list records 37 for a tajweed request; with "1,4,7" stored and
	            // recitationId 37 it becomes "37,1,4".
	            int currentRewayaId = recitationId;
	            if (currentRewayaId == 1 && mediaType == Shape.MediaType.IMAGE)
	                currentRewayaId = 37;
	            newRecentRecitations[i++] = String.valueOf(currentRewayaId);
	            while (i < newRecentRecitations.length) {
	                if (Integer.parseInt(recentRecitations[j]) != currentRewayaId)
	                    newRecentRecitations[i++] = recentRecitations[j];
	                j++;
	            }
	            PreferenceManager.saveRecentRecitations(this, TextUtils.join(",",
	                    newRecentRecitations));
	            Intent quranIntent = new Intent(this, QuranActivity.class);
	            // Unlike the download callbacks, the werd extra is added even when it is -1.
	            quranIntent.putExtra("INTENT_EXTRA_MUEEN_WERD", werdId);
	            startActivity(quranIntent);
                } 
	            else {
		            // This dialog's success path is onDataDownloadSuccess, which then opens the
		            // Quran with the saved werd id.
		            MissingRecitationDataDialog missingDataDialog = new MissingRecitationDataDialog(rewaya.getId(), rewaya.getDataLatestVersion());
		            missingDataDialog.setDownloadResultHandler(this);
		            missingDataDialog.show(getSupportFragmentManager(), "missing_search_database_dialog");
	            }
        }
    }
    
    /**
     * Shares value 1 with SETTING_REQUEST_CODE, but permission results arrive in
     * onRequestPermissionsResult, not onActivityResult.
     */
    private final static int REQUEST_CODE_PERMISSION_STORAGE = 1;
    
    /**
     * Returns true when write access is already granted; otherwise it starts the system request
     * and returns false.
     */
    private boolean checkAndTryToAquireStoragePermission() {
        
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, 
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_STORAGE);
            return false;
        } else {
            return true;
        }
        
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
        
        case REQUEST_CODE_PERMISSION_STORAGE:
            // A denial only shows an explanation dialog; the permission is not requested again
            // here.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // explain why the storage permission is needed
                new AlertDialog.Builder(this)
                    .setMessage(R.string.storage_permission_explanation)
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .create().show();
            }
        }
    }

    /**
     * Opens the Quran once the fonts are downloaded, forwarding a pending werd id if a mueen
     * request set one.
     */
    @Override
    public void onFontsDownloadSuccess(Object dataRef) {
        Intent intent = new Intent(this, QuranActivity.class);
        if (werdId != -1) {
        	intent.putExtra("INTENT_EXTRA_MUEEN_WERD", werdId);
        }
        startActivity(intent);
    }

    /**
     * Only a toast is shown; the user can tap again to retry the download.
     */
    @Override
    public void onFontsDownloadFailed(Object dataRef) {
        Toast.makeText(getApplicationContext(),
                getApplicationContext().getString(R.string.download_error_msg), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onFontsDownloadCanceled(Object dataRef) {
        
    }

    @Override
    public void onFontsDownloadProgressUpdate(Object dataRef, int progress) {
        
    }
    
    protected abstract int getExpansionFileVersion();
}
