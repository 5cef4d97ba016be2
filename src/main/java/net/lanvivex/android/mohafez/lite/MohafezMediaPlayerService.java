/*
 * Bound Android service that plays recitation audio verse by verse for a page, quarter, part, sura
 * or the whole Quran, and downloads any missing audio while that track waits in the queue. A
 * client binds, registers a Handler and calls startReaderPlay. That call reads the starting verses
 * from the database with rewaya variants applied, records the identifier of the first verse past
 * the selection, and passes the verses to downloadAddTracks, which queues them and starts
 * playback. After that the player's callbacks drive the run: onStartPlayRecord prefetches the next
 * page and stops at the end verse, and onFinishMohafezRecordsListner moves to the next page or
 * closes the run. Repeats go through endPlayedBulk and handleSuraEndedAtPlayQuranOption, download
 * results return through finishHandler, and page data and track addresses go to the cast receiver
 * while casting.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.databse.Quarters;
import net.lanvivex.android.mohafez.lite.datatypes.Qur2anPageMetadata;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseTranslated;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseTranslatedDownload;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;
import net.lanvivex.android.mohafez.lite.helpers.DownloadAudioAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadAudioTranslationAsyncTask;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player listener, so the player calls back into this service as tracks start,
 * finish or fail. The fields below carry run state from startReaderPlay to those callbacks.
 */
public class MohafezMediaPlayerService extends Service implements
        MohafezMediaPlayer.OnMohafezAudioListener {

	/**
	 * Extra key that the notification intent carries with the value true.
	 */
	public static final String PLAY_BACK = "play_back";
	/**
	 * START_RECORD, FINISH_RECORD, STOP_PLAYER and START_ACTUAL_PLAY_RECORD are sent as
	 * Message.what values to the interface Handler, normally with arg1 holding the page number and
	 * obj the verse identifier.
	 */
	public static final int START_RECORD = 1;
	public static final int FINISH_RECORD = 2;
	public static final int FINISH_PAGE = 3;
	public static final int PLAYER_ERROR = 4;
	public static final int STOP_PLAYER = 5;
	/**
	 * Choice codes passed to startReaderPlay and kept in mode. Each one sets how choiceValue is
	 * read: a page, a 1-based quarter up to 240, a part up to 30, a sura up to 114, a start page
	 * for the whole Quran, or the sura to continue onward from.
	 */
	public static final int PLAY_PAGE = 6;
	public static final int PLAY_QUARTER = 7;
	public static final int PLAY_PART = 8;
	public static final int PLAY_SURA = 9;
	public static final int PLAY_QURAN = 10;
	public static final int PLAY_QURAN_FROM_SURA = 11;
	public static final int START_ACTUAL_PLAY_RECORD = 12;
	final static private String TAG = "MohafezMediaPlayerService";
	private MohafezMediaPlayer player;
	/**
	 * Page whose verses were queued most recently. The page getters set it, and
	 * onFinishMohafezRecordsListner moves it forward by one page.
	 */
	private int currentPageId;
	/**
	 * Download state for each track, keyed by its "sura_verse" identifier or its translated
	 * identifier. Queuing, the download callback and onError all share it, so a track already
	 * downloading is not requested twice. It is cleared at each startReaderPlay and whenever the
	 * SD card disappears.
	 */
	private HashMap<String, QuranVerseDownload> downloads;
	/**
	 * Receives the results of the download tasks; OnFinishDownloadCallback handles them.
	 */
	private Handler finishHandler;
	private DataBaseAccess db;
	protected Logger logger;
	/**
	 * Null while no UI is registered; every send checks it first, so events are dropped when it is
	 * null.
	 */
	private Handler interfaceHandler;
	/**
	 * SD card state from the last queuing pass. Each pass compares it with the current state.
	 */
	private boolean sDcardAvailable;
	/**
	 * Loaded on the first startReaderPlay and kept for the life of the service; it supplies the
	 * sura names shown in the notification.
	 */
	private SparseArray<Sura> suraTitles;
	/**
	 * True only while a run that began as PLAY_QURAN still repeats its first sura;
	 * handleSuraEndedAtPlayQuranOption clears it once that sura's repeats are used up.
	 */
	private boolean startQuran;
	/**
	 * In the Quran modes this is the sura being repeated. A sura-start track from a different sura
	 * ends the current repeat.
	 */
	private int suraId;
	private int suraRepeatCount;
	/**
	 * Together with verseId, this fills the notification text; stopReaderPlay resets both.
	 */
	String suraName;
	int verseId;
	/**
	 * verseRepeatNum is the repeat count for each verse and goes to the player. bulkRepeatNum is
	 * the number of runs of the whole selection still left; endPlayedBulk counts it down.
	 */
	int verseRepeatNum;
	int bulkRepeatNum;
	int rewayaId;
	int qareeId;
	/**
	 * Read from the database for rewayaId. Values 2 and 3 stop sura 1 from getting a verse-0 track
	 * and make "1_1" count as a sura start.
	 */
	int rewayaOrigin;
	Notification notification;
	/**
	 * True only between showNotification and hideNotification; updateNotification posts only while
	 * it is true.
	 */
	boolean notificationVisible;
	private static final int NOTIFICATION_ID = 10001;
	/**
	 * choiceValue of the current run, kept so endPlayedBulk and handleSuraEndedAtPlayQuranOption
	 * can restart the same selection.
	 */
	private int modeValue;
	int mode;
	/**
	 * "sura_verse" identifier of the first verse after the selection. An empty string means no
	 * end: the whole Quran, or the last page, quarter, part or sura.
	 */
	String endVerseIdentifier;
	/**
	 * Set once queuing reaches the end verse. Once it is set, onStartPlayRecord stops prefetching
	 * further pages.
	 */
	boolean endVerseDownloaded;
	private TranslationSource selectedTranslationSource;
	private boolean playNativeRecitation;
	/**
	 * Identifier of the last verse queued or prefetched. When that verse starts playing, the next
	 * page is prefetched.
	 */
	String verseDownload;
	int startPage;
	/**
	 * Pages past this number wrap to page 1 in the Quran modes; in every other mode they end the
	 * run.
	 */
	private static final int LAST_PAGE_NUMBER = 604;
	/**
	 * The client supplies these cast objects; they stay null when nothing is cast, and each use
	 * checks for null.
	 */
	private GoogleApiClient mApiClient;
	private Activity.CastMessageChannel mCastMessageChannel;
	private RemoteMediaPlayer mRemoteMediaPlayer;

	/**
	 * onBind returns this binder, which gives local clients direct access to this instance.
	 */
	private final MohafezMediaPlayerServiceBinder binder =
			new MohafezMediaPlayerServiceBinder();

	/**
	 * Sets up the download handler, the map and a local player. startReaderPlay replaces that
	 * player with one tied to the remote player and registered as a listener.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		db = getDataBaseAccess();

		sDcardAvailable = Helper.isSDCardAvailable(this);
		finishHandler = new Handler(new OnFinishDownloadCallback());
		downloads = new HashMap<String, QuranVerseDownload>();
		player = new MohafezMediaPlayer(getApplicationContext());

		suraName = null;
		verseId = 0;
		notificationVisible = false;
		// Set to an empty string rather than null because equalsIgnoreCase and equals are called
		// on it without a null check.
		endVerseIdentifier = "";
		logger = Logger.getInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Variant-applied encoded entries of the run's first page. Each page getter sets this list,
	 * and getStartingVerses sends it to the cast receiver.
	 */
	private List<QuranEncoded> firstPlayingPageEncodeds=null;

	private DataBaseAccess getDataBaseAccess() {
		MohafezApplication application = (MohafezApplication) getApplication();
		return application.getDataBaseAccess();
	}

	/**
	 * Builds the notification without posting it. The text stays empty until suraName is known;
	 * after that it is the notification format string filled with the sura name and verse number.
	 */
	@SuppressLint("NewApi")
	private void createNotification(){
		String notificationMsg="";
		if(suraName!=null){
			notificationMsg = (String) getText(R.string.play_reader_notification_msg);
			notificationMsg = String.format(notificationMsg, suraName, verseId);
		}
		Intent notificationIntent = new Intent(getApplicationContext(), MohafezActivity.class); 
		notificationIntent.putExtra(PLAY_BACK, true);
		// The flags bring an existing activity to the front instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extras are always those
		// of this intent.
		PendingIntent pendingIntent =
				PendingIntent.getActivity(this, 0, notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);

		// Creating notification based on Android API behavior
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			notification  = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_notification)
			.setContentTitle(getText(R.string.play_reader_notification_title))
			.setContentText(notificationMsg)
			.setContentIntent(pendingIntent)
			.build();
		}else{
			notification  = new Notification.Builder(this)
			.setSmallIcon(android.R.drawable.ic_media_play)
			.setContentTitle(getText(R.string.play_reader_notification_title))
			.setContentText(notificationMsg)
			.setContentIntent(pendingIntent)
			.build();
		}	
	}

	/**
	 * Rebuilds and reposts the notification only while it is visible, so verse changes never make
	 * it appear on their own.
	 */
	private void updateNotification(){
		if(notificationVisible){
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			createNotification();
			// Register the notification with the notification manager.
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Attaching a UI handler also removes the notification.
	 */
	public void registerHandler(Handler handler) { 
		interfaceHandler = handler;
		hideNotification();
	}

	public void hideNotification(){
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
		notificationVisible = false;
	}

	/**
	 * Afterwards messages to the UI are skipped, and the notification appears only if
	 * showNotification is called.
	 */
	public void unRegisterHandler() {
		interfaceHandler = null;  
	}

	/**
	 * Posts the notification only if a player exists, and marks it visible so that later verse
	 * changes update it.
	 */
	public void showNotification(){
		if(player!=null ){
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			createNotification();
			// Register the notification with the notification manager.
			notificationManager.notify(NOTIFICATION_ID, notification);
			notificationVisible = true;
		}
	}

	/**
	 * Starts a new run and resets all per-run state first. Order matters: endVerseIdentifier is
	 * cleared before getStartingVerses, which may set it again, and the translation settings load
	 * before downloadAddTracks reads them. handleSuraEndedAtPlayQuranOption and endPlayedBulk also
	 * call this to restart a run.
	 */
	public void startReaderPlay(int choiceValue, int verseRepeatNum, int bulkRepeatNum, int choiceCode,int rewayaId,int qareeId, GoogleApiClient mApiClient, Activity.CastMessageChannel mCastMessageChannel, RemoteMediaPlayer remoteMediaPlayer){
		this.mApiClient = mApiClient;
		this.mCastMessageChannel = mCastMessageChannel;
		this.mRemoteMediaPlayer = remoteMediaPlayer;
		endVerseDownloaded = false;
		verseDownload = null;
		this.rewayaId = rewayaId;
		this.qareeId = qareeId;
		// The origin is read again on every run, because the rewaya can change between runs.
		rewayaOrigin = db.getRewayaOrigin(rewayaId);
		// Clearing the map makes the next queuing pass rebuild every entry for the current qaree
		// and rewaya paths.
		downloads.clear();
		endVerseIdentifier = "";
		this.verseRepeatNum = verseRepeatNum;
		this.bulkRepeatNum = bulkRepeatNum;
		startQuran = false;
		mode = choiceCode;
		modeValue = choiceValue;
		if(suraTitles == null){
			suraTitles = db.getSuraTitles();
		}
		// A new player is made for every run, tied to the current remote player; stopReaderPlay
		// has already released the previous one.
		player = new MohafezMediaPlayer(getApplicationContext(), mRemoteMediaPlayer);
		player.setOnFinishMohafezRecordsListner(this);
		player.changeNumberOfRepeats(verseRepeatNum);
		List<QuraanVerseEncoded> verses = getStartingVerses(choiceValue, choiceCode);
		loadAudioTranslationSettings();
		downloadAddTracks(verses,currentPageId);
	}

	/**
	 * A stored id of zero turns translation audio off. If a nonzero id matches no source,
	 * selectedTranslationSource keeps its previous value.
	 */
	private void loadAudioTranslationSettings() {
		List<TranslationSource> translationSources = db.getTranslationSources();
		int enabledSourceId = PreferenceManager.loadEnabledAudioTranslation(this);
		if (enabledSourceId != 0) {
			for (TranslationSource source : translationSources) {
				if (source.getId() == enabledSourceId) {
					selectedTranslationSource = source;
					break;
				}
			}
		}else{
			selectedTranslationSource = null;
		}
		playNativeRecitation = PreferenceManager.loadPlayNativeRecitation(this);
	}

	/**
	 * Sends the verse list to the getter that matches the choice code. Those getters also set
	 * currentPageId, firstPlayingPageEncodeds and, where the selection is bounded,
	 * endVerseIdentifier.
	 */
	private List<QuraanVerseEncoded> getStartingVerses(int choiceValue,
			int choiceCode) {
		List<QuraanVerseEncoded> verses = null;

		switch (choiceCode) {
		case PLAY_PAGE:
			verses = getPageVerses(choiceValue);
			break;

		case PLAY_QUARTER:
			verses = getQuranVersesQuarter(choiceValue);
			// choiceValue is a 1-based quarter number, so quarter choiceValue+1 is the next quarter;
			// its start verse, adjusted for the rewaya, is the end. Quarter 240 has no next quarter, so
			// it has no end verse.
			if(choiceValue<240)endVerseIdentifier = getVerseIdentifier(choiceValue+1);
			break;

		case PLAY_PART:
			verses = getQuranVersesPart(choiceValue);
			break;

		case PLAY_SURA:
			verses = getSuraVerses(choiceValue);
			break; 		

		case PLAY_QURAN:
			verses = getQuranVerses(choiceValue);
			break;

		case PLAY_QURAN_FROM_SURA:
			verses = getQuranFromSura(choiceValue);
			break;

		}

		// The last verse of the first batch becomes the prefetch trigger; when it starts playing,
		// the next page is fetched.
		if(verses.size()>0){
			QuraanVerseEncoded verse = verses.get(verses.size()-1);
			verseDownload = verse.getSuraId() + "_" + verse.getVerseId();
		}

		// Send the first page to the cast receiver only while casting
		if (PreferenceManager.restoreCastingState(getApplicationContext())) {
			JSONArray pageVerses = fillJSONArrForPage(firstPlayingPageEncodeds);

			try {
				sendMessageToReceiver (new JSONObject()
				.put("command", "save_page_background_playback")
				.put("pageNum", currentPageId)
				.put("pageData", pageVerses)
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return verses;
	}

	/**
	 * Plays one page. The end is the first verse of the next page after variants; for example,
	 * page 10 ends at page 11's first verse. Page 604 has no next page, so it keeps the empty end
	 * and runs to the last track.
	 */
	private List<QuraanVerseEncoded> getPageVerses(int choiceValue) {
		List<QuraanVerseEncoded> verses;
		currentPageId = choiceValue;
		startPage = choiceValue;
		List<QuranEncoded> orignalVerses = db.getQuranEncodedForPage(currentPageId);
		List<Variance> variants =db.listPageRewayaVariants(currentPageId, rewayaId);
		QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
		firstPlayingPageEncodeds = helper.applyVariants();
		verses = helper.getVerses();

		if(choiceValue<LAST_PAGE_NUMBER){
			orignalVerses = db.getQuranEncodedForPage(currentPageId+1);
			variants =db.listPageRewayaVariants(currentPageId+1, rewayaId);
			helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
			helper.applyVariants();
			List<QuraanVerseEncoded> nextVerses = helper.getVerses();
			int endverse = nextVerses.get(0).getVerseId();
			int endSura = nextVerses.get(0).getSuraId();
			endVerseIdentifier = endSura+"_"+endverse;
		}
		return verses;
	}

	/**
	 * Loads the page and drops the verses before the sura's first verse, so playback starts at
	 * verse 1 of that sura even when the page begins in an earlier sura.
	 */
	private List<QuraanVerseEncoded> getPageVersesStartingBySurah(int choiceValue, int sura) {
		List<QuraanVerseEncoded> verses;
		List<QuranEncoded> orignalVerses = db.getQuranEncodedForPage(choiceValue);
		List<Variance> variants =db.listPageRewayaVariants(choiceValue, rewayaId);
		QuranHelper helper = new QuranHelper(variants, orignalVerses, getApplicationContext(), rewayaId, db);
		firstPlayingPageEncodeds = helper.applyVariants();
		verses = helper.getVerses();

		// k is decremented and incremented back, so it stays 0. The loop keeps removing the head
		// until the head is verse 1 of the sura; if no such verse exists, the list ends up empty.
		int k=0;
		while(verses.size()>0&&(verses.get(k).getSuraId()!=sura|| verses.get(k).getVerseId()!=1)){
			verses.remove(k);
			k--;
			k++;
		}
		return verses;
	}

	/**
	 * Each part spans 8 quarters, so part n starts at quarter 8n-7; for example, part 3 starts at
	 * quarter 17.
	 */
	private List<QuraanVerseEncoded> getQuranVersesPart(int choiceValue) {
		List<QuraanVerseEncoded> verses;
		int quarterIndex = 8*(choiceValue)-7;
		verses = getQuranVersesQuarter(quarterIndex);
		int nextPartQuarter = 8*(choiceValue+1)-7;
		// Quarter nextPartQuarter is the first quarter of the next part (for part 2, quarter 17);
		// its start verse, adjusted for the rewaya, is the end. Part 30 has no next part and keeps
		// the empty end.
		if(choiceValue<30)endVerseIdentifier = getVerseIdentifier(nextPartQuarter);
		return verses;
	}

	/**
	 * Plays onward from a sura's start page and first verse, with no end verse. suraId records the
	 * sura so that onStartPlayRecord can spot the next sura's start.
	 */
	private List<QuraanVerseEncoded> getQuranFromSura(int choiceValue) {
		List<QuraanVerseEncoded> verses;
		currentPageId = getStartPageSura(choiceValue);
		verses = getPageVersesStartingBySurah(currentPageId, choiceValue);
		suraId = choiceValue;
		endVerseIdentifier = "";
		return verses;
	}

	private int getStartPageSura(int choiceValue) {
		return db.getSuraStartPage(choiceValue);
	}

	/**
	 * Queues only that sura's verses from its start page. The end is the next sura's verse 1; for
	 * example, sura 2 ends at "3_1". Sura 114 keeps the empty end.
	 */
	private List<QuraanVerseEncoded> getSuraVerses(int choiceValue) {
		List<QuraanVerseEncoded> verses;
		currentPageId = getStartPageSura(choiceValue);
		List<QuranEncoded> orignalVerses = db.getQuranEncodedForPageSura(currentPageId, choiceValue);
		List<Variance> variants =db.listPageRewayaVariants(currentPageId, rewayaId);
		QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
		firstPlayingPageEncodeds = helper.applyVariants();
		verses = helper.getVerses();
		if(choiceValue<114)endVerseIdentifier = (choiceValue+1)+"_1";
		return verses;
	}

	/**
	 * Whole-Quran mode from a page. It has no end verse, and it repeats each sura bulkRepeatNum
	 * times, with suraId starting as the first verse's sura.
	 */
	private List<QuraanVerseEncoded> getQuranVerses(int choiceValue) {
		List<QuraanVerseEncoded> verses;
		currentPageId = choiceValue;
		startPage = choiceValue;
		List<QuranEncoded> orignalVerses = db.getQuranEncodedForPage(currentPageId);
		List<Variance> variants =db.listPageRewayaVariants(currentPageId, rewayaId);
		QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
		firstPlayingPageEncodeds = helper.applyVariants();
		verses = helper.getVerses();
		endVerseIdentifier = "";
		startQuran = true;
		suraRepeatCount = bulkRepeatNum;
		suraId = verses.get(0).getSuraId();
		return verses;
	}

	/**
	 * Loads the page stored in column 1 of the quarter's row, then trims verses from the head
	 * until the list starts at the quarter's first verse, adjusted for the rewaya.
	 */
	private List<QuraanVerseEncoded> getQuranVersesQuarter(int quarterIndex) {
		List<QuraanVerseEncoded> verses;
		List<Variance> variants;
		List<QuranEncoded> orignalVerses;
		currentPageId = Quarters.quarterPages[quarterIndex-1][1];
		orignalVerses = db.getQuranEncodedForPage(currentPageId);
		variants =db.listPageRewayaVariants(currentPageId, rewayaId);
		QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
		firstPlayingPageEncodeds = helper.applyVariants();
		verses = helper.getVerses();

		String startVerse = getVerseIdentifier(quarterIndex);
		int[] res = Helper.getSuraVesreFromIdentify(startVerse);
		int sura=res[0];
		int verse =res[1];
		int k=0;
		// k stays 0, so verses come off the head one at a time. If the start verse is not on the
		// page, the list ends up empty.
		while(verses.size()>0&&(verses.get(k).getSuraId()!=sura|| verses.get(k).getVerseId()!=verse)){
			verses.remove(k);
			k--;
			k++;
		}
		return verses;
	}



	/**
	 * Queues the given verses on the player and starts it. Each verse becomes a native track, a
	 * translation track or both. A downloaded track is added as ready; a missing one is added as
	 * not ready and its download starts. Without a network connection, any missing track stops the
	 * whole run.
	 */
	private void downloadAddTracks(List<QuraanVerseEncoded> verses, int currentPage) { 
		//Checking sdCard Availability,
		//if it was available but now is not we clear the download map
		boolean sDcardAvailable = this.sDcardAvailable;
		boolean newSDCardAvailableState = Helper.isSDCardAvailable(this);
		if (!newSDCardAvailableState && sDcardAvailable) {
			downloads.clear();
			//TODO remove all downloads from mediaplayer
		}
		sDcardAvailable = this.sDcardAvailable = newSDCardAvailableState;


		String externalPath = Helper.getAudioBasePath(this, rewayaId, qareeId, 
				sDcardAvailable);
		// With no SD card, the player path gets the internal storage prefix, while the existence
		// check and the download still use versePath.
		String internalPath = !sDcardAvailable? 
				Helper.getInternalStoragePath(this) + "/" : "";
		String translationBasePath = null;
		QuraanVerseEncoded verse;
		if (selectedTranslationSource != null) {
			translationBasePath = 
					Helper.getAudioTranslationBasePath(this,
							selectedTranslationSource.getLanguageId(), sDcardAvailable);
		}

		for (int i = 0; i < verses.size(); i++) {
			verse = verses.get(i);


			int verseId = verse.getVerseId();
			int suraId = verse.getSuraId();
			
			
			// Adds a verse-0 track before verse 1 of every sura except sura 9, and except sura 1
			// when rewayaOrigin is 2 or 3. The i-- makes the loop handle verse 1 again on the next
			// pass, where the containsTrack checks stop a second insertion.
			if(verseId==1 && suraId!=9 && !(suraId==1&&(rewayaOrigin==3||rewayaOrigin==2))&& !player.containsTrack(suraId+"_0") &&
					(selectedTranslationSource == null
					|| !player.containsTrack(suraId+"_0_"+selectedTranslationSource.getLanguageId())))
			{
				verseId = 0;
				i--;
			}

			// Reaching the end verse while queuing stops later page prefetches; the end itself is
			// detected when that track starts playing.
			if(endVerseIdentifier.equalsIgnoreCase(suraId+"_"+verseId)){
				endVerseDownloaded = true;
			}

			// The native recitation is queued when no translation is selected or the preference
			// asks for it; when both are queued, the translation track is added right after it.
			if (selectedTranslationSource == null || playNativeRecitation) {
				QuranVerseDownload download = downloads.get
						(suraId+"_"+verseId);
				String versePath = Helper.getAudioSavePath(
						externalPath, suraId, 
						verseId);
				String verseInternalPath = internalPath + versePath;

				// A missing entry is created from whether the file is already on disk, so files
				// left from earlier runs are not fetched again.
				if (download == null) {
					boolean exists = Helper.isFileExist(versePath);

					if (exists) {
						download = new QuranVerseDownload(currentPageId, suraId, verseId, qareeId, true, false);
					}else {
						download = new QuranVerseDownload(currentPageId, suraId, verseId, qareeId, false, false);
					}
					downloads.put(download.getUniqueIdentifier(), download);
				}

				if (!download.isDownloaded() && !download.isDownloading()) {
					//audio isn't downloaded and we are not downloading it currently
					boolean isNetworkAvailable = Helper.isNetworkAvailable(this);
					// Going offline aborts the whole run: the UI is told to stop, the cast
					// receiver is told all tracks finished, and the player is released.
					if (!isNetworkAvailable) {
						Toast.makeText(this, R.string.no_internet_connection_txt,
								Toast.LENGTH_SHORT).show();
						if (interfaceHandler != null) {
							Message newMsg = new Message();
							newMsg.what = STOP_PLAYER;
							newMsg.arg1 = currentPage;
							newMsg.obj = player.getCurrentlyPlayingIdentifier();
							interfaceHandler.sendMessage(newMsg);
							hideNotification();
						}

						finishPlayingAtChromecast();
						stopReaderPlay();
						return;
					}
					// The track is marked downloading before the task is queued, so a later pass
					// will not start a duplicate. finishHandler marks it ready once the file
					// arrives.
					download.setDownloading(true);
					player.addTrack(download.getUniqueIdentifier(), verseInternalPath, false,currentPageId+"_"+currentPageId);

					DownloadFileManeger.addTask(new DownloadAudioAsyncTask 
							(rewayaId, qareeId, suraId, verseId, 
									currentPageId+"_"+currentPageId, versePath, 
									suraId+"_"+verseId, finishHandler, db, 
									1, this, 
									sDcardAvailable));
				}else{
					//audio is downloaded
					player.addTrack(download.getUniqueIdentifier(), verseInternalPath,download.isDownloaded(),currentPageId+"_"+currentPageId);
				} 
			}

			// The same steps run for the translation track, keyed by the translated identifier and
			// saved under the translation base path for the selected language.
			if (selectedTranslationSource != null) {
				String translatedVerseId = QuranVerseTranslated.
						getUniqueIdentifier(suraId, 
								verseId, 
								selectedTranslationSource.getLanguageId());
				QuranVerseDownload translatedDownlaod = downloads.
						get(translatedVerseId);

				String translatedVersePath = Helper.getAudioTranslationSavePath(
						translationBasePath, 
						selectedTranslationSource.getLanguageId(), 
						suraId, verseId);

				if (translatedDownlaod == null) {
					boolean exists = Helper.isFileExist(translatedVersePath);

					if (exists) {
						translatedDownlaod = new QuranVerseTranslatedDownload(currentPageId, suraId, 
								verseId, selectedTranslationSource.getLanguageId(), 
								qareeId * 1000, true, false);
					}else {
						translatedDownlaod = new QuranVerseTranslatedDownload(currentPageId, suraId, 
								verseId, selectedTranslationSource.getLanguageId(), 
								qareeId * 1000, false, false);
					}
					downloads.put(translatedDownlaod.getUniqueIdentifier(), translatedDownlaod);
				}

				if (!translatedDownlaod.isDownloaded() && !translatedDownlaod.isDownloading()) {
					//audio isn't downloaded and we are not downloading it currently
					boolean isNetworkAvailable = Helper.isNetworkAvailable(this);
					if (!isNetworkAvailable) {
						Toast.makeText(this, R.string.no_internet_connection_txt,
								Toast.LENGTH_SHORT).show();
						if (interfaceHandler != null) {
							Message newMsg = new Message();
							newMsg.what = STOP_PLAYER;
							newMsg.arg1 = currentPage;
							newMsg.obj = player.getCurrentlyPlayingIdentifier();
							interfaceHandler.sendMessage(newMsg);
							hideNotification();
						}

						finishPlayingAtChromecast();
						stopReaderPlay();
						return;
					}
					translatedDownlaod.setDownloading(true);
					player.addTrack(translatedDownlaod.getUniqueIdentifier(), translatedVersePath, false,currentPageId+"_"+currentPageId);

					DownloadFileManeger.addTask(new DownloadAudioTranslationAsyncTask (qareeId*1000, suraId, verseId, 
							currentPageId+"_"+currentPageId, translatedVersePath, translatedDownlaod.getUniqueIdentifier(), 
							finishHandler, db, 
							1, this, sDcardAvailable, selectedTranslationSource));
				}else{
					//audio is downloaded
					player.addTrack(translatedDownlaod.getUniqueIdentifier(), translatedVersePath,translatedDownlaod.isDownloaded(),currentPageId+"_"+currentPageId);
				} 
			}
		}

		player.getCurrentlyPlayingIdentifier();
		// Starts playback of the queued tracks.
		player.playTracks(false);   
	}

	/**
	 * Prefetches the next page's native audio without adding any tracks to the player.
	 * onFinishMohafezRecordsListner queues those tracks once the current page finishes. It runs
	 * when the last queued verse starts playing.
	 */
	private void downloadPageTracks(int nextPage) { 
		List<QuraanVerseEncoded> verses;
		// Page 605 wraps to page 1, so whole-Quran runs prefetch the opening page after page 604.
		int pageNum = nextPage==605? 1:nextPage;
		List<QuranEncoded> orignalVerses = db.getQuranEncodedForPage(pageNum);
		List<Variance> variants =db.listPageRewayaVariants(pageNum, rewayaId);
		QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
		List<QuranEncoded> encodeds = helper.applyVariants();
		verses = helper.getVerses();

		sendPageDataToChromecast(verses, encodeds, pageNum);

		//Checking sdCard Availability,
		//if it was available but now is not we clear the download map
		boolean sDcardAvailable = this.sDcardAvailable;
		boolean newSDCardAvailableState = Helper.isSDCardAvailable(this);
		if (!newSDCardAvailableState && sDcardAvailable) {
			downloads.clear();
			//TODO remove all downloads from mediaplayer
		}
		sDcardAvailable = this.sDcardAvailable = newSDCardAvailableState;


		String externalPath = Helper.getAudioBasePath(this, rewayaId, qareeId, 
				sDcardAvailable);
		String internalPath = !sDcardAvailable? Helper.getInternalStoragePath(this) + "/" : "";

		QuraanVerseEncoded verse;
		int verseId =0;
		int suraId =0;
		for (int i = 0; i < verses.size(); i++) {
			verse = verses.get(i);


			verseId = verse.getVerseId();
			suraId = verse.getSuraId();

			// In sura, part and quarter modes, prefetching stops at the end verse, so no audio
			// past the selection is fetched.
			if(endVerseIdentifier.equalsIgnoreCase(suraId+"_"+verseId)){
				endVerseDownloaded = true;
				if(mode == PLAY_SURA || mode == PLAY_PART || mode == PLAY_QUARTER){
					return;
				}
			}

			// The verse-0 check uses the download map here, because this pass adds no tracks to
			// the player.
			if(verseId==1 && suraId!=9 && !(suraId==1&&(rewayaOrigin==3||rewayaOrigin==2)) 
					&& !downloads.containsKey(suraId+"_0")){
				verseId = 0;
				i--;
			}

			QuranVerseDownload download = downloads.get
					(suraId+"_"+verseId);
			String versePath = Helper.getAudioSavePath(
					externalPath, suraId, 
					verseId);
			if (download == null) {
				boolean exists = Helper.isFileExist(versePath);

				if (exists) {
					download = new QuranVerseDownload(currentPageId, suraId, verseId, qareeId, true, false);
				}else {
					download = new QuranVerseDownload(currentPageId, suraId, verseId, qareeId, false, false);
				}
				downloads.put(download.getUniqueIdentifier(), download);
			}

			if (!download.isDownloaded() && !download.isDownloading()) {
				//audio isn't downloaded and we are not downloading it currently
				boolean isNetworkAvailable = Helper.isNetworkAvailable(this);
				// Offline verses are skipped here without stopping the run; when they are later
				// queued, downloadAddTracks handles the missing network.
				if (isNetworkAvailable) {
					download.setDownloading(true);

					DownloadFileManeger.addTask(new DownloadAudioAsyncTask 
							(rewayaId, qareeId, suraId, verseId, 
									currentPageId+"_"+currentPageId, versePath, 
									suraId+"_"+verseId, finishHandler, db, 
									2, 
									this, sDcardAvailable));
				}
			}
		}
		// Records the last verse handled as the next prefetch trigger; an early return at the end
		// verse leaves the previous value in place.
		verseDownload = (suraId+"_"+verseId); 
	}

	/**
	 * Cancels downloads in progress, then stops and releases the player; clients that restart must
	 * go through startReaderPlay, which makes a new player.
	 */
	public void stopReaderPlay(){
		for (QuranVerseDownload d : downloads.values()) {
			if (d != null && d.isDownloading()) {
				DownloadFileManeger.cancelDownload(
						d.getUniqueIdentifier());
			}
		}

		if(player!=null){
			player.stop();
			player.release();
		}
		suraName = null;
		verseId = 0;
	}

	public boolean isPlaying(){
		return player.isPlaying();
	}

	public String getCurrentlyPlayingIdentifier(){
		return player.getCurrentlyPlayingIdentifier();
	}

	/**
	 * Page strings are built as "page_page", for example "12_12", so the first element is the page
	 * number.
	 */
	public int getPlayingPage(){
		int pageId = Helper.getPagesFromIdentify(player.getPageId())[0];
		return pageId;
	}

	/**
	 * The player calls this when its queued tracks have run out. If it is still playing, the next
	 * page is loaded with variants. That page is queued unless its first verse is the end verse,
	 * in which case the run closes as one finished repeat.
	 */
	@Override
	public void onFinishMohafezRecordsListner(String identifier) {
		if (player.isPlaying()){
			player.clearTracks();
			// The page comes from the finishing track's page string; for example, "12_12" leads to
			// page 13.
			currentPageId = Helper.getPagesFromIdentify(identifier)[0]+1;
			if(currentPageId<=LAST_PAGE_NUMBER){
				List<QuranEncoded> orignalVerses = db.getQuranEncodedForPage(currentPageId);
				List<Variance> variants =db.listPageRewayaVariants(currentPageId, rewayaId);
				QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
				helper.applyVariants();
				List<QuraanVerseEncoded> verses = helper.getVerses();
				int suraId = verses.get(0).getSuraId();
				int verseId = verses.get(0).getVerseId();
				String firstPage = suraId+"_"+verseId;
				if(!firstPage.equalsIgnoreCase(endVerseIdentifier)){
					downloadAddTracks(verses,currentPageId);
				}else{
					endPlayedBulk(identifier);
				}
			}else if(mode==PLAY_QURAN || mode == PLAY_QURAN_FROM_SURA){
				// Wrap around to the first page
				currentPageId = 1;
				List<QuranEncoded> orignalVerses = db.getQuranEncodedForPage(1);
				List<Variance> variants =db.listPageRewayaVariants(1, rewayaId);
				QuranHelper helper = new QuranHelper(variants,orignalVerses, getApplicationContext(), rewayaId, db);
				helper.applyVariants();
				List<QuraanVerseEncoded> verses = helper.getVerses();
				downloadAddTracks(verses,1);
			}else{
				endPlayedBulk(identifier);
			}
		}
	}

	/**
	 * Runs as each track starts playing. In the Quran modes, a new sura's start ends the current
	 * sura repeat. Otherwise it may prefetch the next page, stops at the end verse, tells the UI,
	 * updates the notification and, while casting, streams the track.
	 */
	@Override
	public void onStartPlayRecord(String identifier,String pageId, boolean isTrackDownloaded) {
		int[] current = Helper.getSuraVesreFromIdentify(identifier);
		// A sura start means a track of a sura other than suraId that is "9_1", a verse-0 track,
		// or "1_1" when rewayaOrigin is 2 or 3; this matches the verse-0 rule used while queuing.
		if((mode==PLAY_QURAN || mode == PLAY_QURAN_FROM_SURA)&&suraId!=current[0]&& 
				(identifier.equalsIgnoreCase("9_1")||current[1]==0 || ((rewayaOrigin==2||rewayaOrigin==3)&&identifier.equalsIgnoreCase("1_1")))){
			handleSuraEndedAtPlayQuranOption(identifier);
		}else{
			if (!endVerseDownloaded  && verseDownload!=null && identifier.equalsIgnoreCase(verseDownload)) {	
				downloadPageTracks(Helper.getPagesFromIdentify(pageId)[0]+1);
			}
			boolean shouldStop = false;
			if(!endVerseIdentifier.equals("")){
				int[] end = Helper.getSuraVesreFromIdentify(endVerseIdentifier);
				// Stops on the end verse itself, or on a verse-0 track of the end's sura when the
				// end is verse 1; for example, an end of "3_1" also stops on "3_0".
				if(endVerseIdentifier.equalsIgnoreCase(identifier) || (current[1]==0&&end[1]==1&&end[0]==current[0])){
					shouldStop = true;
				}
			}

			if (shouldStop) { 
				endPlayedBulk(pageId);
				return;
			}

			if (interfaceHandler != null) {
				Message msg = new Message();
				msg.what = START_RECORD;
				msg.arg1 = Helper.getPagesFromIdentify(pageId)[0];
				msg.obj = identifier;
				interfaceHandler.sendMessage(msg);
			}

			// Uses the English sura name when the locale is not Arabic and the Arabic title
			// otherwise, for the notification.
			int[] result = Helper.getSuraVesreFromIdentify(identifier);
			verseId = result[1];
			if (Helper.isNotArabic(this)) {
				suraName = suraTitles.get(result[0]).getName_en();
			}
			else {
				suraName = suraTitles.get(result[0]).getTitle();
			}
			updateNotification();

			// Chromecast streaming section
			if(isTrackDownloaded){
				MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
				mediaMetadata.putString(MediaMetadata.KEY_TITLE, identifier + ":" + Helper.getPagesFromIdentify(pageId)[1]);

				String serverAddress =
						PreferenceManager.restoreInternalServerWifiAddress(getApplicationContext());

				MediaInfo mediaInfo = new MediaInfo.Builder(
						"http://" + serverAddress + ":8080/play/" + rewayaId + "/" + qareeId + "/"
								+ result[0] + "/" + result[1])
						.setContentType("audio/mpeg")
						.setStreamType(MediaInfo.STREAM_TYPE_NONE)
						.setMetadata(mediaMetadata)
						.build();

				if (mRemoteMediaPlayer != null && mApiClient != null) {
					try {
						mRemoteMediaPlayer
								.load(mApiClient, mediaInfo, false)
								.setResultCallback(
										new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
											@Override public void onResult(
													RemoteMediaPlayer.MediaChannelResult result) {
												if (result.getStatus().isSuccess()) {
													logger.log(TAG, "Media is loaded Successfully");
													// Tell the local player the remote media is ready
													player.onPrepared(null);
													mRemoteMediaPlayer.play(mApiClient);
												}
												else {
													logger.log(TAG, "Media load not successful");
												}
											}
										});
					} catch (IllegalStateException e) {
						Log.e(TAG, "Problem occurred with media during loading", e);
					} catch (Exception e) {
						Log.e(TAG, "Problem opening media during loading", e);
					}
				}
			}
		}
	}

	/**
	 * Handles a sura ending in the Quran modes. While repeats remain, the run restarts at the same
	 * start. When they are used up, it continues from the new sura with a fresh count. For
	 * example, with bulkRepeatNum 2 from page 1, the first start of sura 2 replays from page 1 and
	 * the second continues from sura 2.
	 */
	private void handleSuraEndedAtPlayQuranOption(String identifier) {
		int[] sura_verse = Helper.getSuraVesreFromIdentify(identifier);
		suraRepeatCount--;
		// A PLAY_QURAN restart resets suraRepeatCount to bulkRepeatNum inside getQuranVerses, so
		// the lowered count is saved here and put back afterwards.
		int temp = suraRepeatCount;
		stopReaderPlay();
		
		if(suraRepeatCount==0){
			startQuran = false;
			suraRepeatCount = bulkRepeatNum;
			startReaderPlay(sura_verse[0], verseRepeatNum, bulkRepeatNum, PLAY_QURAN_FROM_SURA, rewayaId, qareeId,
					mApiClient, mCastMessageChannel, mRemoteMediaPlayer);
		}else if(startQuran){
			startReaderPlay(modeValue, verseRepeatNum, bulkRepeatNum, PLAY_QURAN, rewayaId, qareeId,
					mApiClient, mCastMessageChannel, mRemoteMediaPlayer);
			suraRepeatCount = temp;
		}else{
			startReaderPlay(modeValue, verseRepeatNum, bulkRepeatNum, PLAY_QURAN_FROM_SURA, rewayaId, qareeId,
					mApiClient, mCastMessageChannel, mRemoteMediaPlayer);
		}
	}

	/**
	 * Counts down one repeat of the whole selection. At zero it tells the UI and the cast receiver
	 * that playback stopped; otherwise it restarts the same mode and value. For example,
	 * bulkRepeatNum 3 plays the selection three times.
	 */
	private void endPlayedBulk(String pageId){
		bulkRepeatNum--;
		stopReaderPlay();
		if(bulkRepeatNum==0){
			if (interfaceHandler != null) {
				Message msg = new Message();
				msg.what = STOP_PLAYER;
				msg.arg1 = Helper.getPagesFromIdentify(pageId)[0];
				msg.obj = player.getCurrentlyPlayingIdentifier();
				interfaceHandler.sendMessage(msg);
				hideNotification();
			} 

			finishPlayingAtChromecast();
		}else{
			startReaderPlay(modeValue, verseRepeatNum, bulkRepeatNum, mode, rewayaId, qareeId, mApiClient, mCastMessageChannel, mRemoteMediaPlayer);
		}
	}

	/**
	 * Forwards the end of each track to the UI, with the page taken from the page string.
	 */
	@Override
	public void onFinishPlyingRecord(String identifier,String pageId) { 
		if (interfaceHandler != null) {
			Message msg = new Message();
			msg.what = FINISH_RECORD;
			msg.arg1 = Helper.getPagesFromIdentify(pageId)[0];
			msg.obj = identifier;
			interfaceHandler.sendMessage(msg); 
		} 
	}

	/**
	 * Treats a playback error as a bad file: it deletes the file and its database record, marks
	 * the entry as downloading, and fetches it again. When offline, it stops the run the same way
	 * as in downloadAddTracks.
	 */
	@Override
	public void onError(String identifier,String pageId) {
		int[] res = Helper.getSuraVesreFromIdentify(identifier);
		int suraId=res[0];
		int verseId =res[1];
		int page = Helper.getPagesFromIdentify(pageId)[0];
		String path = Helper.getAudioBasePath(this, rewayaId, qareeId, sDcardAvailable);
		String filePath = Helper.getAudioSavePath(path, suraId, verseId);
		File f = new File(filePath);
		f.delete();
		db.deleteQuranVerseDownload(qareeId, suraId, verseId);

		if(downloads!=null){
			QuranVerseDownload download = downloads.get(identifier);
			if (download != null) {
				download.setDownloaded(false);
				// The entry is flagged as downloading before the task is queued, so queuing passes
				// will not request the same verse again.
				download.setDownloading(true);
			}else {
				download = new QuranVerseDownload(page, suraId, verseId, qareeId, false, true);
				downloads.put(download.getUniqueIdentifier(), download);
			}
		} 

		boolean isNetworkAvailable = Helper.isNetworkAvailable(this);
		if (isNetworkAvailable) {
			DownloadFileManeger.addTask(new DownloadAudioAsyncTask 
					(rewayaId, qareeId, suraId, verseId, 
							pageId+"_"+pageId, filePath, 
							suraId+"_"+verseId, finishHandler, db, 
							1, this, 
							sDcardAvailable));
		}


		else{
			Toast.makeText(this, R.string.no_internet_connection_txt,
					Toast.LENGTH_SHORT).show();
			if (interfaceHandler != null) {
				Message msg = new Message();
				msg.what = STOP_PLAYER;
				msg.arg1 = Helper.getPagesFromIdentify(pageId)[0];
				msg.obj = identifier;
				interfaceHandler.sendMessage(msg);
				hideNotification();
			}

			finishPlayingAtChromecast();
			stopReaderPlay();
		}
	}

	/**
	 * Turns a quarter's start verse into the current rewaya's numbering. Rewaya 1 keeps it
	 * unchanged; otherwise splits minus merges up to that verse are added. For example, two splits
	 * and one merge move verse 5 to verse 6.
	 */
	private String getVerseIdentifier(int quarter){
		int[] verse = Helper.getSuraVesreFromIdentify(Quarters.getVerseIdentifier(quarter));

		if(rewayaId != 1){
			// Shift the verse number by the splits and merges of this rewaya
			int s = db.getSuraSplitesCountTill(verse[0], verse[1], rewayaId);
			s -= db.getSuraMergesCountTill(verse[0], verse[1], rewayaId);
			verse[1] += s;
		}
		return verse[0]+"_"+verse[1];
	}

	/**
	 * Forwarded when the player actually begins sounding a track, as distinct from START_RECORD,
	 * which is sent when the track is selected.
	 */
	@Override
	public void onMediaPlayerStart(String identifier,String pageId) {
		if (interfaceHandler != null) {
			Message msg = new Message();
			msg.what = START_ACTUAL_PLAY_RECORD;
			msg.arg1 = Helper.getPagesFromIdentify(pageId)[0];
			msg.obj = identifier;
			interfaceHandler.sendMessage(msg);
		} 
	}

	@Override
	public void onMediaPlayerStopped(String identifier, String pageId) {
	}

	/**
	 * Returns null when there is no player.
	 */
	public MediaPlayer getMediaPlayer() {
		return player != null ? player.getMediaPlayer() : null;
	}


	/**
	 * This function sends custom message to receiver.
	 * @param message the message that you want to send to receiver
	 */
	public void sendMessageToReceiver(String message) {
		// Sends only while both a client and a channel are set. A failed result is logged, and any
		// exception from the send is dropped.
		if (mApiClient != null && mCastMessageChannel != null) {
			try {
				Cast.CastApi.sendMessage(mApiClient,
						mCastMessageChannel.getNamespace(), message
				).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(Status result) {
								if (!result.isSuccess()) {
									logger.log(TAG, "Sending Message Failed");
								}
							}
						}
				);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Tells the cast receiver that all tracks are finished; every path that stops a run calls
	 * this.
	 */
	public void finishPlayingAtChromecast() {
		sendMessageToReceiver(GoogleCastHelper.createMessageAllTracksFinished());
	}

	/**
	 * Updates the client and channel but leaves the remote player as it was; setRemoteMediaPlayer
	 * sets that.
	 */
	public void setChromeCastInteraction(GoogleApiClient mApiClient, Activity.CastMessageChannel mCastMessageChannel) {
		this.mApiClient = mApiClient;
		this.mCastMessageChannel = mCastMessageChannel;
	}

	public MohafezMediaPlayer getMohafezMediaPlayer() {
		return player;
	}

	/**
	 * Handles download results. obj holds the verse identifier, arg1 the page and arg2 the qaree.
	 */
	class OnFinishDownloadCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			String identifier = (String) msg.obj;
			int pageId = msg.arg1;
			int qareeId = msg.arg2;
			int[] res = Helper.getSuraVesreFromIdentify(identifier);

			switch (msg.what) {
			// A completed download marks its entry downloaded and no longer downloading, or
			// creates that entry if it is missing.
			case 1:
				if (MohafezMediaPlayerService.this.downloads != null) {
					QuranVerseDownload download = 
							MohafezMediaPlayerService.this.downloads.get(identifier);
					if (download != null) {
						download.setDownloaded(true);
						download.setDownloading(false);
					}else {
						download = new QuranVerseDownload(pageId, res[0], res[1], qareeId, true, false);
						MohafezMediaPlayerService.this.downloads.put(download.getUniqueIdentifier(), download);
					}

					// The track is marked ready only while the player is playing; tracks queued
					// later pick up the downloaded state from the map.
					if (MohafezMediaPlayerService.this.player != null && 
							MohafezMediaPlayerService.this.player.isPlaying()) {
						MohafezMediaPlayerService.this.player.setReadyTrack(identifier, true);
					}
				}
				break;

			// Forwarded to the UI unchanged, with the same what value, page and identifier.
			case -1:
				if (interfaceHandler != null) {
					Message newMsg = new Message();
					newMsg.what = -1;
					newMsg.arg1 = pageId;
					newMsg.obj = identifier;
					interfaceHandler.sendMessage(newMsg);
				}
				break;
			}

			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	}

	public class MohafezMediaPlayerServiceBinder extends Binder {

		/**
		 * Clients reach the service's public methods through this binder.
		 */
		public MohafezMediaPlayerService getService() {
			// Return this instance so clients can call
			// public methods
			return MohafezMediaPlayerService.this;
		}
	}

	/**
	 * Groups the page's encoded entries into one sub-array for each run of the same sura and
	 * verse. For example, entries for 2:5, 2:5 and 2:6 become [[a,b],[c]]. A null or empty list
	 * gives an empty array.
	 */
	private JSONArray fillJSONArrForPage(List<QuranEncoded> pageEncodedObjects) {
		JSONArray pageVersesArray = new JSONArray();

		if (pageEncodedObjects != null && pageEncodedObjects.size() > 0) {
			int suraId = pageEncodedObjects.get(0).getSuraId();
			int verseId = pageEncodedObjects.get(0).getVerseId();
			int type = -1;
			JSONArray tempArray = new JSONArray();

			for (int i = 0; i < pageEncodedObjects.size(); i++) {
				QuranEncoded encoded = pageEncodedObjects.get(i);

				// An entry that follows a type-0 entry always starts a new group, even when its
				// sura and verse are unchanged; the starting type of -1 lets the first entry join
				// the first group.
				if (type != 0 && encoded.getSuraId() == suraId && encoded.getVerseId() == verseId) {
					JSONObject encodedJson = encoded.toJSONObject();
					if (encodedJson != null) {
						tempArray.put(encodedJson);
					}
				}
				else {
					pageVersesArray.put(tempArray);
					tempArray = new JSONArray();
					JSONObject encodedJson = encoded.toJSONObject();
					if (encodedJson != null) {
						tempArray.put(encodedJson);
					}
				}
				suraId = encoded.getSuraId();
				verseId = encoded.getVerseId();
				type = encoded.getType();
			}
			pageVersesArray.put(tempArray);
		}
		return pageVersesArray;
	}

	public RemoteMediaPlayer getmRemoteMediaPlayer() {
		return mRemoteMediaPlayer;
	}

	public void setRemoteMediaPlayer(
			RemoteMediaPlayer remoteMediaPlayer) {
		mRemoteMediaPlayer = remoteMediaPlayer;
	}

	public void setGoogleApiClient(GoogleApiClient apiClient) {
		mApiClient = apiClient;
	}

	/**
	 * While casting, sends a prefetched page's verse groups and header to the receiver, so it can
	 * show the page during background playback.
	 */
	private void sendPageDataToChromecast(List<QuraanVerseEncoded> verses,
			List<QuranEncoded> encodeds, int pageNum) {
		// Send the page to the cast receiver only while casting
		if (PreferenceManager.restoreCastingState(getApplicationContext())) {
			String headerSura = "";
			int partNum = 0;
			int firstVerseSuraID = verses.get(0).getSuraId();
			int lastVerseSuraID = verses.get(verses.size() - 1).getSuraId();
			List<Qur2anPageMetadata> metadata =
					db.getQur2anPageMetadata(firstVerseSuraID, lastVerseSuraID, pageNum);

			// The header uses the sura name and part of the page's last metadata entry; with no
			// metadata, both stay empty and zero.
			if (metadata != null) {
				headerSura = metadata.get(metadata.size() - 1).getSuraName();
				partNum = metadata.get(metadata.size() - 1).getPartId();
			}

			String rewayaName;
			// The rewaya name comes from preferences in the display language, with a built-in
			// default used when none is stored.
			if (Helper.isNotArabic(this)) {
				rewayaName = PreferenceManager
						.restoreRewayaNameEn(this, "Hafss an Assem");
			} else {
				rewayaName = PreferenceManager
						.restoreRewayaNameAr(this, "\u062d\u0641\u0635 \u0639\u0646 \u0639\u0627\u0635\u0645");
			}
			JSONArray pageVerses = fillJSONArrForPage(encodeds);
			JSONObject pageHeader = new JSONObject();

			try {
				pageHeader
						.put("enPartNum", partNum)
						.put("localizedRewayaName", rewayaName)
						.put("rewayaId", rewayaId)
						.put("localizedSuraName", headerSura);

				sendMessageToReceiver(new JSONObject()
						.put("command", "save_page_background_playback")
						.put("pageNum", pageNum)
						.put("pageData", pageVerses)
						.put("pageHeader", pageHeader)
						.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
