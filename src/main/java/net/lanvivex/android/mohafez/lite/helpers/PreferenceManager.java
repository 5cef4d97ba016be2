/*
 * Keeps the app's persistent settings in one SharedPreferences file named by PREFS_NAME and
 * exposes them as static save and restore pairs. Every method reopens that file with mode 0
 * (Context.MODE_PRIVATE). Every write goes through an editor and ends with commit(), which writes
 * to disk synchronously on the calling thread. Readers return a fixed or caller-supplied default
 * when a key is absent. Several keys are prefixes that get a book id, a rewaya id or the installed
 * app version appended, so one constant can stand for many entries. Listeners can be attached to
 * the same file to observe any of these writes.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds no instance state: every member is static, and the public constructor does nothing, so
 * instances are never needed.
 */
public class PreferenceManager
{
	/**
	 * Every method in this class opens this file, so renaming it would leave all previously stored
	 * values unreachable.
	 */
	public static final String PREFS_NAME = "pref";
	public static final String VERSION_CODE = "version_code";
	public static final String LOCAL = "local";
	public static final String REPEATE_COUNT = "repeate_count";
	public static final String BULK_REPEATE_COUNT = "bulk_reapeate_count";
	public static final String REWAYA_ID = "rewaya_id";
	public static final String QAREE_ID = "qaree_id";
	public static final String REWAYA_NAME_EN = "rewaya_name_en";
	public static final String REWAYA_NAME_AR = "rewaya_name_ar";
	public static final String QURAN_PAGE_ID = "quran_page_id";
	/**
	 * Used as a prefix with the book id appended, so book 7 is stored under "hadith_page_id_7";
	 * HADITH_IS_HADITH is suffixed the same way for the same book.
	 */
	public static final String HADITH_PAGE_ID = "hadith_page_id_";
	public static final String HADITH_IS_HADITH = "hadith_is_hadith_";
	/**
	 * Also a prefix but without a trailing underscore, so book 7 is stored under
	 * "mutoon_page_id7".
	 */
	public static final String MUTOON_PAGE_ID = "mutoon_page_id";
	public static final String CURRENT_LOCALE = "current_local";

	/**
	 * Read both bare (saveOldUser/isOldUser) and with the installed version code appended
	 * (savedatabseSeedCompelet/isDatabaseSeeded), so "seed_compelte" and, for example,
	 * "seed_compelte25" are independent entries.
	 */
	public static final String SEED_COMPLETE = "seed_compelte";
	/**
	 * This and the next two are prefixes: the rewaya id or book id is appended, giving one
	 * bookmark entry per rewaya or per book.
	 */
	public static final String QURAN_LAST_ACCESSED_BOOKMARK_ID = "quran_last_accessed_bookmark_id_";
	public static final String HADITH_LAST_ACCESSED_BOOKMARK_ID = "hadith_last_accessed_bookmark_id_";
	public static final String MUTOON_LAST_ACCESSED_BOOKMARK_ID = "mutoon_last_accessed_bookmark_id_";
	/**
	 * The only shown user of this key is the bookmark colour iterator, so the value stored here is
	 * whatever saveBookmarkColorIterator was given.
	 */
	public static final String LAST_INSERTED_BOOKMARK_ID = "last_inserted_bookmark_id";
	public static final String OLD_RECORDED_VOICES_ADDED = "old_recorded_voices_added";

	public static final String USER_AGE = "user_age";
	public static final String USER_GENDER_IS_FEMALE = "user_gender_female";
	public static final String USER_TAJWEED = "user_tajweed";
	public static final String USER_ACCENT = "user_accent";
	public static final String USER_UPLOAD_ANY_NETWORK = "user_upload_network";

	public static final String DATA_COLLECTION_PERMISSION_ANSWER = "permission_answer";
	public static final String DATA_COLLECTION_PERMISSION_REANSWER = "permission_reanswer";
	/**
	 * Unlike the surrounding constants, these two are never passed as keys in this class;
	 * saveDataCollectionAnswer stores any string it receives without comparing it to them.
	 */
	public static final String DATA_COLLECTION_ACCEPTED = "accepted";
	public static final String DATA_COLLECTION_REJECTED = "rejected";

	public static final String APPLY_ARABIC_DIACRITICS = "apply_arabic_diacritics";

	public static final String CHROME_CAST_SESSION_ID = "chrome_cast_session_id";
	public static final String CHROME_CAST_ROUTE_ID = "chrome_cast_route_id";
	
	public static final String INTERNAL_SERVER_WIFI_ADDRESS = "internal_server_wifi_address";
	
	public static final String CHROME_CAST_APP_ON = "is_casting_on";
	
	public static final String KEY_ENABLED_INTERPRETATION_SOURCES = "ENABLED_INTERPRETATION_SOURCES";
	public static final String KEY_SELECTED_INTERPRETATION_SOURCE = "SELECTED_INTERPRETATION_SOURCE";
	public static final String KEY_ENABLED_AUDIO_TRANSLATION = "ENABLED_AUDIO_TRANSLATION";
	public static final String KEY_ENABLED_NATIVE_RECITATION = "ENABLED_NATIVE_RECITATION";

	public static final String KEY_RECENT_RECITATIONS = "KEY_RECENT_RECITATIONS";

	/**
	 * Comma-separated list that loadRecentRecitations returns until saveRecentRecitations has
	 * stored something.
	 */
	public static final String DEFAULT_RECENT_RECITATIONS = "1,2,37";

	public static final String SEEDING = "seeding";

	public static final String KEY_PLAYBACK_SPEED = "KEY_PLAYBACK_SPEED";

	public static final String KEY_LAST_NOTIFICATION_ID = "KEY_LAST_NOTIFICATION_ID";

	/* interpretation preferences */
	public static final String IS_INTERPRETATION = "is_interpretation";
	/**
	 * Integer mode read by getInterpretationMode, which defaults to 0. It sets the mode to 1 when
	 * migrating the older boolean IS_INTERPRETATION flag.
	 */
	public static final String INTERPRETATION_MODE = "interpretation_mode";

	/**
	 * Returned by restoreQareeId when no reciter has been saved; unlike most restore methods,
	 * callers cannot supply their own default for this one.
	 */
	private static final int DEFAULT_RECITER_ID = 105;

	public PreferenceManager()
	{

	}

	/**
	 * Writes all four values through one editor and one commit, so they are stored together. They
	 * are read back one at a time with restoreRewayaId, restoreQareeId, restoreReapeateCount and
	 * restoreBulkReapeateCount.
	 */
	public static void saveSession(Context context, int rewayaId, int qareeId, int countValue, int bulkCountVlaue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(REWAYA_ID, rewayaId);
		editor.putInt(QAREE_ID, qareeId);
		editor.putInt(REPEATE_COUNT, countValue);
		editor.putInt(BULK_REPEATE_COUNT, bulkCountVlaue);
		editor.commit();
	}

	public static void saveQuranPageId(Context context, int pageId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(QURAN_PAGE_ID, pageId);
		editor.commit();
	}

	/**
	 * Returns defaultValue until saveQuranPageId has run at least once.
	 */
	public static int RestoreQuranPageId(Context context, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(QURAN_PAGE_ID, defaultValue);
	}

	/**
	 * Stores the page and the isHadith flag for the same bookId in a single commit. Read them back
	 * with RestoreHadithBookPagePageId and restoreHadithBookPageIsHadith using that bookId.
	 */
	public static void saveHadithBookPageId(Context context, int pageId, int bookId, boolean isHadith)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(HADITH_PAGE_ID + bookId, pageId);
		editor.putBoolean(HADITH_IS_HADITH + bookId, isHadith);
		editor.commit();
	}

	/**
	 * Looks up "hadith_page_id_" plus bookId, the same key saveHadithBookPageId writes; an unsaved
	 * book yields defaultValue.
	 */
	public static int RestoreHadithBookPagePageId(Context context, int bookId, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(HADITH_PAGE_ID + bookId, defaultValue);
	}

	/**
	 * Key is MUTOON_PAGE_ID with bookId appended directly, for example bookId 3 becomes
	 * "mutoon_page_id3"; RestoreMutoonBookPageId builds the identical key.
	 */
	public static void saveMutoonBookPageId(Context context, int pageId, int bookId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(MUTOON_PAGE_ID + bookId, pageId);
		editor.commit();
	}

	public static int RestoreMutoonBookPageId(Context context, int bookId, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(MUTOON_PAGE_ID + bookId, defaultValue);
	}

	/**
	 * Falls back to defValue for a book whose page was never saved through saveHadithBookPageId.
	 */
	public static boolean restoreHadithBookPageIsHadith(Context context, int bookId, boolean defValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(HADITH_IS_HADITH + bookId, defValue);
	}

	public static int restoreRewayaId(Context applicationContext, int defaultValue)
	{
		SharedPreferences settings = applicationContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(REWAYA_ID, defaultValue);
	}

	/**
	 * The English and Arabic rewaya names are not written by saveSession; only saveRewayaNameEn
	 * and saveRewayaNameAr set them.
	 */
	public static String restoreRewayaNameEn(Context applicationContext, String defaultValue)
	{
		SharedPreferences settings = applicationContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(REWAYA_NAME_EN, defaultValue);
	}

	public static String restoreRewayaNameAr(Context applicationContext, String defaultValue)
	{
		SharedPreferences settings = applicationContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(REWAYA_NAME_AR, defaultValue);
	}

	/**
	 * Yields DEFAULT_RECITER_ID when neither saveSession nor saveQareeId has stored a reciter.
	 */
	public static int restoreQareeId(Context applicationContext)
	{
		SharedPreferences settings = applicationContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(QAREE_ID, DEFAULT_RECITER_ID);
	}

	/**
	 * Overwrites only the single repeat count; the other values saveSession writes are left as
	 * they are.
	 */
	public static void saveReapeateCount(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt(REPEATE_COUNT, value).commit();
	}

	public static void saveBulkReapeateCount(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt(BULK_REPEATE_COUNT, value).commit();
	}

	public static void saveRewayaId(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt(REWAYA_ID, value).commit();
	}

	public static void saveRewayaNameAr(Context context, String value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putString(REWAYA_NAME_AR, value).commit();
	}

	public static void saveRewayaNameEn(Context context, String value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putString(REWAYA_NAME_EN, value).commit();
	}

	/**
	 * The argument named defaultValue is stored as the reciter id, replacing any earlier one.
	 */
	public static void saveQareeId(Context context, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.edit().putInt(QAREE_ID, defaultValue).commit();
	}

	public static int restoreReapeateCount(Context context, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(REPEATE_COUNT, defaultValue);
	}

	public static int restoreBulkReapeateCount(Context context, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(BULK_REPEATE_COUNT, defaultValue);
	}

	/**
	 * Reads CURRENT_LOCALE, written by setCUrrentLocal. This is a separate entry from LOCAL, which
	 * saveLocale and restoreLocale use, so the two locale values can differ.
	 */
	public static String getLocale(Context context, String defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(CURRENT_LOCALE, defaultValue);
	}

	public static void setCUrrentLocal(Context context, String locale)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CURRENT_LOCALE, locale);
		editor.commit();
	}

	/**
	 * Returns 1002 when no version code has been saved yet.
	 */
	public static int getVersionCode(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(VERSION_CODE, 1002);
	}

	public static void saveVersionCode(Context context, int versionCode)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(VERSION_CODE, versionCode);
		editor.commit();
	}

	/**
	 * Writes the unversioned SEED_COMPLETE flag that isOldUser reads; it does not affect the
	 * per-version flag checked by isDatabaseSeeded.
	 */
	public static void saveOldUser(Context context, boolean compelte)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SEED_COMPLETE, compelte);
		editor.commit();
	}

	/**
	 * False until saveOldUser(context, true) has run.
	 */
	public static boolean isOldUser(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(SEED_COMPLETE, false);
	}

	/**
	 * Asks PackageManager for this package's own versionCode and stores the flag under
	 * SEED_COMPLETE plus that number, for example version 25 gives "seed_compelte25". After an
	 * upgrade to a new versionCode, isDatabaseSeeded reads a fresh key and returns false until
	 * this is called again. If the package lookup throws NameNotFoundException, the stack trace is
	 * printed and nothing is written.
	 */
	public static void savedatabseSeedCompelet(Context context, boolean compelte)
	{
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version = pInfo.versionCode;
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(SEED_COMPLETE + version, compelte);
			editor.commit();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same version-suffixed key as savedatabseSeedCompelet. It returns false when the
	 * flag was never set for the current versionCode or when the package lookup fails.
	 */
	public static boolean isDatabaseSeeded(Context context)
	{
		boolean databaseReady = false;
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int version = pInfo.versionCode;
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			databaseReady = settings.getBoolean(SEED_COMPLETE + version, false);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Still false here if the try block threw before the flag was read.
		return databaseReady;
	}

	/**
	 * Separate from the seed-complete flags and not tied to the app version. It is persisted, so
	 * once set to true it stays true across restarts until setSeedingNow(context, false) is
	 * called.
	 */
	public static boolean isSeedingNow(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(SEEDING, false);
	}
	
	public static void setSeedingNow(Context context, boolean seeding)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SEEDING, seeding);
		editor.commit();
	}
	
	public static void setInterpretationMode(Context context, int interpretation_mode)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(INTERPRETATION_MODE, interpretation_mode);
		editor.commit();
	}
	
	/**
	 * Migrates the legacy boolean once. If IS_INTERPRETATION is true, mode 1 is committed and then
	 * the old flag is cleared, so later calls go straight to the stored mode and do not overwrite
	 * a mode chosen afterwards. Because the mode is written before the flag is cleared, an
	 * interruption between the two only repeats the same write of 1 on the next call.
	 */
	public static int getInterpretationMode(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Converting old interpretation boolean preference to new mode preference
		boolean oldInterpretation = settings.getBoolean(IS_INTERPRETATION, false);
		if(oldInterpretation)
		{
			setInterpretationMode(context, 1);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(IS_INTERPRETATION, false);
			editor.commit();
		}
		// Reads from the same SharedPreferences instance that setInterpretationMode just committed
		// to, so a migrated 1 is visible here. With no legacy flag and no saved mode the result is
		// 0.
		return settings.getInt(INTERPRETATION_MODE, 0);
	}

	public static void setSelectedInterpretationSourceId(Context applicationContext, int selected_interpretation_source)
	{
		SharedPreferences settings = applicationContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_SELECTED_INTERPRETATION_SOURCE, selected_interpretation_source);
		editor.commit();
	}

	/**
	 * Returns 0 when no source has been selected yet.
	 */
	public static int getSelectedInterpretationSourceId(Context applicationContext)
	{
		SharedPreferences settings = applicationContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(KEY_SELECTED_INTERPRETATION_SOURCE, 0);
	}
	
	/**
	 * Writes the LOCAL entry, which is separate from the CURRENT_LOCALE entry used by getLocale
	 * and setCUrrentLocal.
	 */
	public static void saveLocale(Context context, String local)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LOCAL, local);
		editor.commit();
	}

	public static String restoreLocale(Context context, String defaultLocal)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(LOCAL, defaultLocal);
	}

	/**
	 * The listener is attached to the same file every save method here writes to, so it is
	 * notified about any of these keys. Remove it by passing the same object to
	 * unregisterOnChangeListener.
	 */
	public static void registerOnChangeListener(Context context,
			SharedPreferences.OnSharedPreferenceChangeListener activity)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.registerOnSharedPreferenceChangeListener(activity);
	}

	public static void unregisterOnChangeListener(Context context,
			SharedPreferences.OnSharedPreferenceChangeListener activity)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		settings.unregisterOnSharedPreferenceChangeListener(activity);
	}

	/**
	 * Keyed per rewaya: rewayaId 2 stores under "quran_last_accessed_bookmark_id_2", which
	 * restoreQuranLastAccessedBookmarkId reads with the same id.
	 */
	public static void saveQuranLastAccessedBookmarkId(Context context, int rewayaId, int bookmarkId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(QURAN_LAST_ACCESSED_BOOKMARK_ID + rewayaId, bookmarkId);
		editor.commit();
	}

	public static int restoreQuranLastAccessedBookmarkId(Context context, int rewayaId, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(QURAN_LAST_ACCESSED_BOOKMARK_ID + rewayaId, defaultValue);
	}

	/**
	 * Keyed per hadith book by appending bookId, so each book remembers its own last bookmark.
	 */
	public static void saveHadithLastAccessedBookmarkId(Context context, int bookId, int bookmarkId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(HADITH_LAST_ACCESSED_BOOKMARK_ID + bookId, bookmarkId);
		editor.commit();
	}

	public static int restoreHadithLastAccessedBookmarkId(Context context, int bookId, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(HADITH_LAST_ACCESSED_BOOKMARK_ID + bookId, defaultValue);
	}

	/**
	 * Keyed per mutoon book by appending bookId; it is independent of the hadith entry even for
	 * the same bookId because the prefixes differ.
	 */
	public static void saveMutoonLastAccessedBookmarkId(Context context, int bookId, int bookmarkId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(MUTOON_LAST_ACCESSED_BOOKMARK_ID + bookId, bookmarkId);
		editor.commit();
	}

	public static int restoreMutoonLastAccessedBookmarkId(Context context, int bookId, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(MUTOON_LAST_ACCESSED_BOOKMARK_ID + bookId, defaultValue);
	}

	/**
	 * Stores the iterator under LAST_INSERTED_BOOKMARK_ID, so restoreBookmarkColorIterator, and
	 * any other reader of that key, gets this value back.
	 */
	public static void saveBookmarkColorIterator(Context context, int iterator)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LAST_INSERTED_BOOKMARK_ID, iterator);
		editor.commit();
	}

	public static int restoreBookmarkColorIterator(Context context, int defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(LAST_INSERTED_BOOKMARK_ID, defaultValue);
	}

	/**
	 * The age range is stored as given; restoreUserAge returns null until it has been saved.
	 */
	public static void saveUserAge(Context context, String ageRange)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_AGE, ageRange);
		editor.commit();
	}

	public static void saveUserGender(Context context, boolean isfemale)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(USER_GENDER_IS_FEMALE, isfemale);
		editor.commit();
	}

	/**
	 * Stored as a float; restoreUserTajweed returns 0 when nothing was saved.
	 */
	public static void saveUserTajweed(Context context, float tajweed)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(USER_TAJWEED, tajweed);
		editor.commit();
	}

	public static void saveUserAccent(Context context, String country)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(USER_ACCENT, country);
		editor.commit();
	}

	public static void saveUserUploadNetwork(Context context, boolean anyNetwork)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(USER_UPLOAD_ANY_NETWORK, anyNetwork);
		editor.commit();
	}

	/**
	 * null means no age has been saved.
	 */
	public static String restoreUserAge(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(USER_AGE, null);
	}
	
	/**
	 * Returns false both when the stored flag is false and when nothing was ever saved, so callers
	 * cannot tell the two cases apart from this value.
	 */
	public static boolean restoreUserGender(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(USER_GENDER_IS_FEMALE, false);
	}

	public static float restoreUserTajweed(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getFloat(USER_TAJWEED, 0);
	}
	
	/**
	 * null means no accent has been saved.
	 */
	public static String restoreUserAccent(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(USER_ACCENT, null);
	}

	/**
	 * Defaults to false when the upload-network choice was never stored.
	 */
	public static boolean restoreUserUploadNetwork(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(USER_UPLOAD_ANY_NETWORK, false);
	}

	/**
	 * Any string is accepted, including null; restoreDataCollectionAnswer returns null until
	 * something has been saved.
	 */
	public static void saveDataCollectionAnswer(Context context, String answer)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(DATA_COLLECTION_PERMISSION_ANSWER, answer);
		editor.commit();
	}

	public static String restoreDataCollectionAnswer(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(DATA_COLLECTION_PERMISSION_ANSWER, null);
	}
	
	/**
	 * Persisted flag that restoreRecordedVoicesAddedToTable reads, defaulting to false, so it
	 * survives restarts once set.
	 */
	public static void saveRecordedVoicesAddedToTable(Context context, boolean isAdded)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(OLD_RECORDED_VOICES_ADDED, isAdded);
		editor.commit();
	}
	
	public static boolean restoreRecordedVoicesAddedToTable(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(OLD_RECORDED_VOICES_ADDED, false);
	}
	
	/**
	 * Stored separately from the answer string; restoreDataCollectionReanswer defaults to false.
	 */
	public static void saveDataCollectionReanswer(Context context, boolean done)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DATA_COLLECTION_PERMISSION_REANSWER, done);
		editor.commit();
	}

	public static boolean restoreDataCollectionReanswer(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(DATA_COLLECTION_PERMISSION_REANSWER, false);
	}

	/**
	 * The parameter named remove is stored unchanged under APPLY_ARABIC_DIACRITICS.
	 */
	public static void saveApplyArabicDiacritics(Context context, boolean remove)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(APPLY_ARABIC_DIACRITICS, remove);
		editor.commit();
	}

	public static void saveChromeCastSessionId(Context context, String sessionId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CHROME_CAST_SESSION_ID, sessionId);
		editor.commit();
	}

	/**
	 * Defaults to true, so diacritics apply until saveApplyArabicDiacritics stores false.
	 */
	public static boolean restoreApplyArabicDiacritics(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(APPLY_ARABIC_DIACRITICS, true);
	}
	
	/**
	 * null until saveChromeCastSessionId has stored a session id.
	 */
	public static String restoreChromeCastSessionId(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(CHROME_CAST_SESSION_ID, null);
	}

	public static void saveChromeCastRouteId(Context context, String routeId)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CHROME_CAST_ROUTE_ID, routeId);
		editor.commit();
	}

	/**
	 * null until saveChromeCastRouteId has stored a route id.
	 */
	public static String restoreChromeCastRouteId(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(CHROME_CAST_ROUTE_ID, null);
	}
	
	public static void saveInternalServerWifiAddress(Context context, String wifiAddress)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(INTERNAL_SERVER_WIFI_ADDRESS, wifiAddress);
		editor.commit();
	}
	
	/**
	 * Returns null when no address has been saved.
	 */
	public static String restoreInternalServerWifiAddress(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(INTERNAL_SERVER_WIFI_ADDRESS, null);
	}

	public static void saveCastingState(Context context, boolean isCastingOn)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CHROME_CAST_APP_ON, isCastingOn);
		editor.commit();
	}
	
	/**
	 * Defaults to false; a true value persists across restarts until saveCastingState writes
	 * false.
	 */
	public static boolean restoreCastingState(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(CHROME_CAST_APP_ON, false);
	}
	
	/**
	 * The enabled sources are kept as one string, stored exactly as passed.
	 */
	public static void saveEnabledInterpretationSources(Context context, String enabled_interpretation_sources)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_ENABLED_INTERPRETATION_SOURCES, enabled_interpretation_sources);
		editor.commit();
	}
	
	/**
	 * Returns "1" when no enabled-sources string has been saved.
	 */
	public static String loadEnabledInterpretationSources(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(KEY_ENABLED_INTERPRETATION_SOURCES, "1");
	}

	public static void saveEnabledAudioTranslation(Context context, int enabled_audio_translation_source_id)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_ENABLED_AUDIO_TRANSLATION, enabled_audio_translation_source_id);
		editor.commit();
	}
	
	/**
	 * Returns 0 when no audio translation source has been saved.
	 */
	public static int loadEnabledAudioTranslation(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(KEY_ENABLED_AUDIO_TRANSLATION, 0);
	}

	public static void savePlayNativeRecitation(Context context, boolean enabled_native_recitation)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ENABLED_NATIVE_RECITATION, enabled_native_recitation);
		editor.commit();
	}
	
	/**
	 * Defaults to false until savePlayNativeRecitation stores true.
	 */
	public static boolean loadPlayNativeRecitation(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(KEY_ENABLED_NATIVE_RECITATION, false);
	}

	/**
	 * Falls back to DEFAULT_RECENT_RECITATIONS, "1,2,37", when nothing has been saved.
	 */
	public static String loadRecentRecitations(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(KEY_RECENT_RECITATIONS, DEFAULT_RECENT_RECITATIONS);
	}

	public static void saveRecentRecitations(Context context, String recent_recitations)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_RECENT_RECITATIONS, recent_recitations);
		editor.commit();
	}
	
	/**
	 * Returns 1 when no speed has been saved.
	 */
	public static float loadPlaybackSpeed(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getFloat(KEY_PLAYBACK_SPEED, 1);
	}

	public static void savePlaybackSpeed(Context context, float playback_speed)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(KEY_PLAYBACK_SPEED, playback_speed);
		editor.commit();
	}

	public static void saveLastNotificationId(Context context, int last_notification_id)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_LAST_NOTIFICATION_ID, last_notification_id);
		editor.commit();
	}
	
	/**
	 * The caller's default is returned until saveLastNotificationId has stored an id.
	 */
	public static int getLastNotificationId(Context context, int default_last_notification_id)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(KEY_LAST_NOTIFICATION_ID, default_last_notification_id);
	}

}
