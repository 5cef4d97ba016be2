package net.lanvivex.android.mohafez.lite.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.Language;
import net.lanvivex.android.mohafez.lite.datatypes.Qaree;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;

/**
 * Class with static functions to help other activities and classes to work
 * irrespective of each other.
 * 
 */
public class Helper {

	private static Locale formateLocal = null;
	/**
	 * Don't need to override this when locale changes.
	 */
	private static Locale arabicFormateLocal = null;

	/**
	 * Get the name of the font which should be used to display the contents of
	 * the given page of the Quran
	 * 
	 * @param pageId
	 *            The number of page to get its font name
	 * @return String holds the name of the target font.
	 */
	public static String getFont(int pageId) {
		Formatter ft = new Formatter();
		// Locale.ENGLISH keeps ASCII digits even when the default locale is Arabic. The id is
		// zero-padded to three digits, so page 7 gives "QCF_P007.ttf". Every path and URL
		// formatter in this class uses Locale.ENGLISH for the same reason.
		ft.format(Locale.ENGLISH, "QCF_P%03d.ttf", pageId);
		return ft.toString();
	}

	/**
	 * Get the print formula of part title.
	 * 
	 * @param partId
	 *            The id of the part to get its title.
	 * @return The String formated to be printed as a part title
	 */
	public static String getPartTitle(int partId) {
		return partId + "";
	}

	/**
	 * Get the concatenation of the given Sura id and this verse Id
	 * 
	 * @param suraId
	 *            The id of the Sura
	 * @param verseId
	 *            The id of the verse
	 * @return String contains the concatenation of the given ids
	 */
	public static String getUniqueIdentifier(int suraId, int verseId) {
		// Produces "sura_verse", such as "2_255", in the form getNumbersFromIdentfier parses.
		return suraId + "_" + verseId;
	}

	/**
	 * Get the id of the Sura and verse which are concatenated with the given
	 * identifier
	 * 
	 * @param identify
	 *            The string between the sura and verse
	 * @return Array initialized with two integers, the first one is the id of
	 *         the Sura, the second one is the id of the Verse
	 */
	public static int[] getSuraVesreFromIdentify(String identify) {
		return getNumbersFromIdentfier(identify);
	}

	public static int[] getNumbersFromIdentfier(String identifier) {
		int[] result = new int[2];
		// "2_255" gives {2, 255}. A missing part or a non-numeric part throws, and parts after the
		// second are ignored.
		String[] splitted = identifier.split("_");

		result[0] = Integer.parseInt(splitted[0]);
		result[1] = Integer.parseInt(splitted[1]);

		return result;
	}

	public static int[] getMutoonArticleVerseBookFromIdentifier(
			String identifier) {
		int[] result = new int[3];
		// Needs three "_"-separated integers, returned in the order they appear.
		String[] splitted = identifier.split("_");
		result[0] = Integer.parseInt(splitted[0]);
		result[1] = Integer.parseInt(splitted[1]);
		result[2] = Integer.parseInt(splitted[2]);
		return result;
	}

	/**
	 * Get the target pages from the given identifier (start and end pages
	 * concatenated with "_")
	 * 
	 * @param identify
	 *            The page identifier
	 * @return integer array indicates the pages targeted by the given
	 *         identifier.
	 */
	public static int[] getPagesFromIdentify(String identify) {
		int[] result = new int[2];

		// A null identifier or "-1" gives {-1, -1} instead of throwing.
		if (identify != null && !identify.equals("-1")) {
			String[] splitted = identify.split("_");

			result[0] = Integer.parseInt(splitted[0]);
			result[1] = Integer.parseInt(splitted[1]);
		} else {
			result[0] = -1;
			result[1] = -1;
		}

		return result;
	}

	/**
	 * Return number of pixels for the given sp value.
	 * <p>
	 * The path to define sp unit, used to support devices have different screen
	 * densities.
	 * <p>
	 * Learn more here
	 * http://developer.android.com/guide/topics/resources/more-resources
	 * .html#Dimension
	 * 
	 * @param sp
	 *            The number of sp needed to be converted into pixels
	 * @param context
	 *            The context to which the function is called from
	 * @return int equals the given sp in pixels
	 */
	public static int spToPixels(Context context, Float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Truncates toward zero: 14 sp at a scaled density of 1.5 gives 21. A null sp throws on
		// unboxing.
		return (int) (sp * scaledDensity);
	}

	/**
	 * Get a suitable text size for the given area to make the text fit inside
	 * it.
	 * 
	 * @param targerH
	 *            The height of the required area to fit the text into it
	 * @param targetW
	 *            the width of the required area to fit the text into it
	 * @param currentH
	 *            The current height of the text
	 * @param currentW
	 *            The current width of the text
	 * @param currentSize
	 *            The current size in pixels of the text
	 * @return float suitable size for the text to be placed in a View with the
	 *         same attributes of the View holding the given code.
	 */
	public static float suitableTextSize(float targerH, float targetW,
			float currentH, float currentW, float currentSize) {
		float hSize = suitableTextSize(targerH, currentH, currentSize);
		float wSize = suitableTextSize(targetW, currentW, currentSize);
		// Taking the smaller of the two sizes makes the text fit both height and width.
		return Math.min(hSize, wSize);
	}

	/**
	 * Get the suitable text size for the given length to make the text fit in
	 * the given length.
	 * 
	 * @param targetValue
	 *            The target length to fit the text into
	 * @param currentValue
	 *            The current length of the text
	 * @param oldSize
	 *            Teh current size of the text
	 * @return float suitable size for the text to be placed in a View with the
	 *         same attributes as the View holding the given code
	 */
	public static float suitableTextSize(float targetValue, float currentValue,
			float oldSize) {
		// Linear scaling: an old size of 20 at length 100, fitted into 50, gives 10. A
		// currentValue of 0 gives Infinity or NaN rather than an exception.
		return (oldSize * targetValue) / currentValue;
	}

	/**
	 * Get the suitable text size for the given length to make the text fit in
	 * the given length.
	 * 
	 * @param targetValue
	 *            The target length to fit the text into
	 * @param currentValue
	 *            The current length of the text
	 * @param oldSize
	 *            Teh current size of the text
	 * @return float suitable size for the text to be placed in a View with the
	 *         same attributes as the View holding the given code
	 */
	public static float suitableMutoonTextSize(float targetValue,
			float currentValue, float oldSize) {
		// Truncated to a whole number before it is returned as a float: target 50, current 30 and
		// old size 20 give 33.0.
		return (int) ((targetValue / currentValue) * oldSize);
	}

	/**
	 * Get the relative url of the requested item from the mutoon library WS
	 * 
	 * @param bookName
	 *            the name of the invoking book
	 * @param hierarchies
	 *            the Hierarchy (article groups) of the requested item
	 * @param articleId
	 *            id of the article holding the request verse
	 * @param verseId
	 *            id of the verse to get the relative url to its sound
	 * @return String represents the url
	 */
	public static String getMutoonUrl(String bookName,
			List<HierarchyArticle> hierarchies, int articleId, int verseId) {
		String url = bookName + "/";
		// The list is walked from last to first, so the last hierarchy comes first in the path.
		// Entries with id -1 are skipped. Book "b", hierarchies [5, 3], article 10 and verse 2
		// give "b/3/5/10/2.mp3".
		for (int i = hierarchies.size() - 1; i >= 0; i--) {
			if (hierarchies.get(i).getBookHierarchyId() != -1) {
				url = url + hierarchies.get(i).getBookHierarchyId() + "/";
			}
		}
		return url + articleId + "/" + verseId + ".mp3";
	}

	/**
	 * Get the relative url of the requested hadith (article) from the server
	 * WS.
	 * 
	 * @param bookName
	 *            The name of the book of the hadith
	 * @param hierarchries
	 *            The list of article groups holding the requested hadith
	 * @param hadithId
	 *            The id of the requested hadith
	 * @return String holding the relative url of the requested hadith
	 */
	public static String getHadithUrl(String bookName,
			List<HierarchyArticle> hierarchries, int hadithId) {
		String url = "/books/";
		url += bookName + "/";
		// Same reversed order as getMutoonUrl, but ids of -1 are not skipped here.
		for (int i = hierarchries.size() - 1; i >= 0; i--) {
			url += hierarchries.get(i).getBookHierarchyId() + "/";
		}
		return url + hadithId + ".mp3";
	}

	/**
	 * Get the relative url of the requested Quran sound verse
	 * 
	 * @param rewayaId
	 *            The rewaya id of the Quran sound
	 * @param qareeId
	 *            The qaree id of the Quran sound
	 * @param suraId
	 *            The sura id of the requested verse
	 * @param verseId
	 *            The verse id of the requested verse
	 * @return A string represents the relative url of the target sound file
	 */
	public static String getAudioUrl(int rewayaId, int qareeId, int suraId,
			int verseId) {
		String finstr = "0";

		Formatter ft = new Formatter();
		// The hashed string is rewaya, qaree, sura and verse joined by dashes, then "0" and the
		// fixed number, with no separator between them. For ids 1, 2, 3 and 4 it starts with
		// "1-2-3-40". Changing any part of this format changes the hash and so the path.
		ft.format(Locale.ENGLISH, "%d-%d-%d-%d%s%d", rewayaId, qareeId, suraId,
				verseId, finstr, 106710891);
		String secureHash = Helper.md5(ft.toString());
		ft.close();

		Formatter pathFormatter = new Formatter();

		// Qaree ids up to 100 use the hashed name, placed in a subfolder named by the hash's first
		// hex digit. Higher ids use zero-padded sura and verse numbers, so rewaya 1, qaree 101,
		// sura 2, verse 5 gives "1-101/002005.mp3".
		if (qareeId <= 100) {
			pathFormatter.format(Locale.ENGLISH, "%d-%d/%s/%s.mp3", rewayaId,
					qareeId, secureHash.subSequence(0, 1), secureHash);
		} else {
			pathFormatter.format(Locale.ENGLISH, "%d-%d/%03d%03d.mp3",
					rewayaId, qareeId, suraId, verseId);
		}

		String path = pathFormatter.toString();
		pathFormatter.close();

		return path;
	}

	/**
	 * Get MD5 encoded ascii text of the given string
	 * 
	 * @param in
	 *            The String to be encoded
	 * @return String contains the encoded result
	 */
	public static String md5(String in) {
		String hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes uses the platform default charset. The inputs from getAudioUrl are ASCII
			// digits and dashes.
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			// An MD5 digest is 16 bytes, so the hex string is 32 characters. Character.forDigit
			// gives lowercase hex.
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns null if MD5 is not available.
		return hash;
	}

	/**
	 * Check whether the SDCard is available.
	 * <p>
	 * This function must be called before reading from or writing into the
	 * target SDCard.
	 * 
	 * @return boolean indicates the availability of the SD CARD.
	 */
	@SuppressLint("NewApi")
	public static boolean isSDCardAvailable(Context context) {
		boolean result = true;

		// Below FROYO, the mounted state decides and read-only media counts as available. From
		// FROYO on, the check is a non-null app external files directory.
		if (isOldSDcardSDK()) {
			String state = Environment.getExternalStorageState();

			if (!Environment.MEDIA_MOUNTED.equals(state)
					&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				result = false;
			}
		} else {

			if(context.getExternalFilesDir(null) == null){
				result = false;
			}
		}

		return result;
	}

	/**
	 * Checks whether the SD CARD AVAILABLE to write into it
	 * 
	 * @return boolean indicates the availability of the SD CARD to write there.
	 */
	public static boolean isSDCardAvailableToWrite() {
		String state = Environment.getExternalStorageState();

		// Unlike isSDCardAvailable, read-only media counts as not writable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}

		return false;
	}

	/**
	 * Get the path of the device's memory to write there.
	 * 
	 * @return String contains the path to the internal storage folder in the
	 *         device.
	 */
	public static String getInternalStoragePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Get the base path to save the recorded audio verse.
	 * <p>
	 * Each recording should have
	 * unique base path with the same Quran recitation.
	 * 
	 * @param rewayaId
	 *            The id of the rewaya of the recording
	 * @param qareeId
	 *            The id of the qaree of the recording
	 * @param sdcardPath
	 *            A boolean flag indicates that the path of the recorded sound
	 *            is to be in the external storage or in the internal storage.
	 * @return String holds the path to save the audio verses
	 */
	public static String getAudioBasePath(Context context, int rewayaId,
			int qareeId, boolean sdcardPath) {
		if (sdcardPath) {
			return getExternalAudioBasepath(context, rewayaId, qareeId);
		} else {
			return getInternalAudioBasePath(rewayaId, qareeId);
		}
	}

	/**
	 * Get the base path to save the recorded audio verse translation.
	 * <p>
	 * Each recording should have
	 * unique base path with the same Quran recitation.
	 * 
	 * @param languageId
	 *            The id of the language of the recording
	 * @param sdcardPath
	 *            A boolean flag indicates that the path of the recorded sound
	 *            is to be in the external storage or in the internal storage.
	 * @return String holds the path to save the audio verses tarnslation
	 */
	public static String getAudioTranslationBasePath(Context context,
			int languageId, boolean sdcardPath) {
		if (sdcardPath) {
			return getExternalStoragePath(context) + "/q/tr" + "/" + languageId
					+ "/";
		} else {
			return getInternalStoragePath(context) + "/q_tr" + "_" + languageId
					+ "_";
		}
	}

	/**
	 * Get the base path to save the recorded audio verse to the sd card.
	 * 
	 * @param rewayaId
	 *            The id of the rewaya of the recording
	 * @param qareeId
	 *            The id of the qaree of the recording
	 * @return String holds the path to save the audio verses
	 */
	private static String getExternalAudioBasepath(Context context,
			int rewayaId, int qareeId) {
		if (isSDCardAvailable(context)) {
			return getExternalStoragePath(context) + "/q/" + rewayaId + "/"
					+ qareeId + "/";
		}

		return null;
	}

	/**
	 * Get the base path to save the recorded audio verse to the internal
	 * storage.
	 * 
	 * @param rewayaId
	 *            The id of the rewaya of the recording
	 * @param qareeId
	 *            The id of the qaree of the recording
	 * @return String holds the path to save the audio verses
	 */
	private static String getInternalAudioBasePath(int rewayaId, int qareeId) {
		// This is a bare file-name prefix with no directory. Rewaya 1 and qaree 2 give "q_1_2_",
		// and getAudioSavePath then adds "3_4.mp3".
		return "q_" + rewayaId + "_" + qareeId + "_";
	}

	/**
	 * Get the absolute path that should the sound shall be saved within.
	 * 
	 * @param basepath
	 *            The base path of the requested verse
	 * @param suraId
	 *            The id of the sura of the requested verse
	 * @param verseId
	 *            The id of the verse
	 * @return String contains the absolute path of the requested verse
	 */
	public static String getAudioSavePath(String basepath, int suraId,
			int verseId) {
		// Verse 0 uses the same "0.mp3" name for every sura, and suraId is ignored. Otherwise the
		// names are "base" + "3_4.mp3" for sura 3, verse 4.
		if (verseId == 0)
			return basepath + verseId + ".mp3";
		return basepath + suraId + "_" + verseId + ".mp3";
	}
	
	/**
	 * Get the absolute path that a translation sound shall be saved within.
	 * 
	 * @param basepath
	 *            The base path of the requested verse
	 * @param suraId
	 *            The id of the sura of the requested verse
	 * @param verseId
	 *            The id of the verse
	 * @return String contains the absolute path of the requested verse
	 */
	public static String getAudioTranslationSavePath(String basepath, int languageId,
			int suraId, int verseId) {
		// Verse 0 is stored as "0.mp3" with no sura folder. Otherwise the name is "base" +
		// "3/4.mp3".
		if (verseId == 0)
			return basepath + verseId + ".mp3";
		return basepath + suraId + "/" + verseId + ".mp3";
	}

	/**
	 * Get the base path to save the recorded mutoon sound.
	 * <p>
	 * Each recording should have
	 * unique base path with the same mutoon library book.
	 * 
	 * @param mainBookId
	 *            The id of the required book from the mutoon library
	 * @param hierarchies
	 *            The list of the hierarchy items holding the article
	 * @param articleId
	 *            The id of the article holding the verse of the recording
	 * @param SDCardPath
	 *            A boolean flag indicates that the path of the recorded sound
	 *            is to be in the external storage or in the internal storage.
	 * @return String holds the path to save the audio verses of the given
	 *         mutoon book
	 */
	public static String getMutoonBasePath(Context context, int mainBookId,
			List<HierarchyArticle> hierarchies, int articleId, boolean SDCardPath) {
		if (SDCardPath) {
			return getExternalMutoonBasePath(context, mainBookId, hierarchies,
					articleId);
		} else {
			return getInternalMutoonBasePath(mainBookId, hierarchies, articleId);
		}
	}

	/**
	 * Get the base path to save the recorded mutoon sound, with full path.
	 * 
	 * @param mainBookId
	 *            The id of the required book from the mutoon library
	 * @param hierarchies
	 *            The list of the hierarchy items holding the article
	 * @param articleId
	 *            The id of the article holding the verse of the recording
	 * @return String holds the path to save the audio verses of the given
	 *         mutoon book
	 */
	private static String getExternalMutoonBasePath(Context context,
			int mainBookId, List<HierarchyArticle> hierarchies, int articleId) {
		String result;

		if (isSDCardAvailable(context)) {

			result = getExternalStoragePath(context) + "/m/" + mainBookId + "/";

			// Reversed order, with -1 hierarchy ids and a -1 articleId left out of the path.
			// Returns null when external storage is unavailable.
			for (int i = hierarchies.size() - 1; i >= 0; i--) {
				if (hierarchies.get(i).getBookHierarchyId() != -1) {
					result = result + hierarchies.get(i).getBookHierarchyId()
							+ "/";
				}
			}
			if (articleId != -1) {
				result = result + articleId + "/";
			}
		} else {
			result = null;
		}

		return result;
	}

	private static String getInternalMutoonBasePath(int mainBookId,
			List<HierarchyArticle> hierarchies, int articleId) {
		String path = "m_" + mainBookId + "_";

		// The internal form keeps -1 hierarchy ids and joins segments with "_" instead of folders.
		// A -1 articleId is still left out.
		for (int i = hierarchies.size() - 1; i >= 0; i--) {
			path = path + hierarchies.get(i).getBookHierarchyId() + "_";
		}
		if (articleId != -1) {
			path = path + articleId + "_";
		}
		return path;
	}

	public static String getMutoonBase(Context context, int mainBookId,
			ArrayList<Integer> hierarchries, int articleId) {
		String result;

		if (isSDCardAvailable(context)) {
			String path = getExternalStoragePath(context) + "/" + mainBookId
					+ "/";

			// Unlike getExternalMutoonBasePath, the ids are added in list order and there is no
			// "/m/" segment.
			for (int i = 0; i < hierarchries.size(); i++) {
				path = path + hierarchries.get(i).intValue() + "/";
			}
			result = path + articleId + "/";
		} else {
			result = null;
		}

		return result;
	}

	public static String getMutoonSavePath(String basepath, int verseId) {
		return basepath + verseId + ".mp3";
	}

	public static String getFontsSavePath(String basepath) {
		return basepath + ".zip";
	}

	public static String getHadithBasePath(Context context, int mainBookId,
			List<HierarchyArticle> hierarchies, boolean SDCardPath) {
		if (SDCardPath) {
			return getExternalHadithBasePath(context, mainBookId, hierarchies);
		} else {
			return getInternalHadithBasePath(mainBookId, hierarchies);
		}
	}

	private static String getExternalHadithBasePath(Context context,
			int mainBookId, List<HierarchyArticle> hierarchies) {
		String result;
		if (isSDCardAvailable(context)) {

			result = getExternalStoragePath(context) + "/h/" + mainBookId + "/";

			for (int i = hierarchies.size() - 1; i >= 0; i--) {
				result = result + hierarchies.get(i).getBookHierarchyId() + "/";
			}
		} else {
			result = null;
		}

		return result;
	}

	private static String getInternalHadithBasePath(int mainBookId,
			List<HierarchyArticle> hierarchies) {
		String path = "h_" + mainBookId + "_";

		for (int i = hierarchies.size() - 1; i >= 0; i--) {
			path = path + hierarchies.get(i).getBookHierarchyId() + "_";
		}

		return path;
	}

	public static String getHadithBase(Context context, int mainBookId,
			ArrayList<Integer> hierarchries) {
		String result;

		if (isSDCardAvailable(context)) {
			String path = getExternalStoragePath(context) + "/" + mainBookId
					+ "/";

			// Ids are added in list order, and there is no "/h/" segment.
			for (int i = 0; i < hierarchries.size(); i++) {
				path = path + hierarchries.get(i).intValue() + "/";
			}
			result = path;
		} else {
			result = null;
		}

		return result;
	}

	public static String getHadithSavePath(String basepath, int hadithId) {
		return basepath + hadithId + ".mp3";
	}

	/**
	 * Get the absolute path to access files on the sd card
	 * <br/>Used to read and write sound files.
	 * 
	 * @return String holds the path to the external storage
	 */
	@SuppressLint("NewApi")
	public static String getExternalStoragePath(Context context) {
		// Returns null when external files are unavailable, on FROYO and later.
		String path = null;
		if (isOldSDcardSDK()) {
			path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			File file = context.getExternalFilesDir(null);
			if(file != null)
			path = file.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Get the absolute path to access files on the sd card
	 * <br/>Used to read and write sound files.
	 * 
	 * @return String holds the path to the external storage
	 */
	@SuppressLint("NewApi")
	public static File getExternalStorage(Context context) {
		return isOldSDcardSDK() ? Environment.getExternalStorageDirectory()
				: context.getExternalFilesDir(null);
	}

	/**
	 * Get file info indicated to be used with Media Recorder class
	 * <p>
	 * The file to be removed to create a new record, so any recored path
	 * depends on an independent string.
	 * <p>
	 * Needed only for preparations before recording.
	 * 
	 * @return String contains the absolute path of the audio verse record.
	 */
	public static String getRecordingPath(Context context) {
		String path = getExternalStoragePath(context);
		// Falls back to internal storage when external storage is unavailable, so this path is
		// never built from null.
		if (path == null)
			path = getInternalStoragePath(context);
		return path + "/audiorecordtest.3gp";
	}

	/**
	 * Get the absolute path of the recording shall be saved during the app
	 * lifetime.
	 * 
	 * @param rewaya
	 *            The id of the rewaya of the recording
	 * @param sura
	 *            The id of the sura of the recording
	 * @param startVerse
	 *            The start verse of the recording
	 * @param endVerse
	 *            The end verse of the recording
	 * @return String contains the path to save the recording.
	 */
	public static String getQuranRecordingPermanentPath(Context context,
			int rewaya, int sura, int startVerse, int endVerse) {
		String path = getExternalStoragePath(context);
		if (path == null) {
			return null;
		}
		// The directory is created before the file name is added. Null is returned if external
		// storage is missing or mkdirs fails. Rewaya 1, sura 2 and verses 3 to 7 give
		// ".../user/q/1/2/3-7.3gp".
		path += String.format(Locale.ENGLISH, "/user/q/%d/%d/", rewaya, sura);
		File file = new File(path);
		if (!isFileExist(path)) {
			if (file.mkdirs()) {
				
			} else {
				return null;
			}

		}
		path += String.format(Locale.ENGLISH, "%d-%d.3gp", startVerse, endVerse);
		return path;
	}

	public static String getHadithRecordingPermanentPath(Context context,
			int book, String startArticleId, String endArticleId) {
		String path = getExternalStoragePath(context);
		if (path != null) {
			// Article ids are strings and are inserted as given, so the file name is
			// "start-end.3gp".
			path += String.format(Locale.ENGLISH, "/user/h/%d/", book);
			File file = new File(path);
			if (!isFileExist(path)) {
				if (file.mkdirs()) {

				} else {
					return null;
				}
			}
			path += String.format(Locale.ENGLISH, "%s-%s.3gp",
					startArticleId, endArticleId);
			return path;
		}
		return null;
	}

	public static String getMutoonRecordingPermanentPath(Context context,
			int bookId, int articleId, int startVerse, int endVerse) {
		String path = getExternalStoragePath(context);
		if (path == null) {
			return null;
		}
		// The layout is ".../user/m/book/article/start-end.3gp". Null is returned if storage or
		// directory creation fails.
		path += String.format(Locale.ENGLISH, "/user/m/%d/%d/", bookId,
				articleId);
		File file = new File(path);
		if (!isFileExist(path)) {
			if (file.mkdirs()) {

			} else {
				return null;
			}
		}
		path += String.format(Locale.ENGLISH, "%d-%d.3gp", startVerse, endVerse);
		return path;
	}

	/**
	 * Get a Locale object to use while constructing formated strings.
	 * 
	 * @param context
	 *            The context to get the locale corresponding to
	 * @return The Local object corresponding to the given context
	 */
	@SuppressWarnings("deprecation")
	public static Locale getFormatLocal(Context context) {
		String defaultLanguageCode = getDefaultLanguage();

		if (defaultLanguageCode.length() == 0) {
			defaultLanguageCode = "ar";
		}

		// The cached locale is rebuilt whenever the default language changes, for example after
		// loadLocale. An empty language code falls back to "ar".
		if(formateLocal == null || !formateLocal.getLanguage().equals(defaultLanguageCode)){
			formateLocal = new Locale(defaultLanguageCode);
		}

		return formateLocal;
	}

	/**
	 * Get the arabic formate local to prepare strings which should be printed
	 * in the arabic.
	 * <p>
	 * Needed because the printing methods depends on the printing language
	 * 
	 * @param context
	 *            The context which the activity calls this method
	 * @return Locale object contains the locally correct parameters.
	 */
	@SuppressWarnings("deprecation")
	public static Locale getArabicFormatLocal(Context context) {
		if (arabicFormateLocal == null) {
			arabicFormateLocal = new Locale("ar");
		}
		return arabicFormateLocal;
	}

	/**
	 * Forces getFormatLocal to build a fresh Locale on its next call.
	 */
	public static void clearFormatLocale() {
		formateLocal = null;
	}

	/**
	 * Update the language of the application to the preffered one in the
	 * preference
	 * 
	 * @param context
	 *            The context where the <code>Activity</code> gets called from
	 */
	@SuppressWarnings("deprecation")
	public static Context loadLocale(Context context, Application application) {

		String language = PreferenceManager.restoreLocale(context, "ar");
		Log.d("language", "loadLocale: " + language);
		Resources res = context.getResources();
		// This is the live Configuration of the resources, and it is modified directly below.
		Configuration config = res.getConfiguration();
		Locale locale = new Locale(language);
		// The JVM default is set first, so getDefaultLanguage, getFormatLocal and isNotArabic see
		// the new language straight away.
		Locale.setDefault(locale);
		// On API 26 and above, the caller must use the returned context, which comes from
		// createConfigurationContext. On older versions the application resources are updated in
		// place and the given context is returned unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			Log.d("language", "loadLocale:N ");
			config.setLocale(locale);
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			config.setLocales(localeList);

			context = context.createConfigurationContext(config);

		} else {
			config.locale = locale;
			application.getBaseContext().getResources().updateConfiguration(config,
					application.getBaseContext().getResources().getDisplayMetrics());
		}

		Log.d("language", "Helper:loadLocale: " + language);
		PreferenceManager.saveLocale(context, language);
		return context;
	}

	/**
	 * Checks whether the given page number has special meaning (Alfatiha or
	 * Baqara)
	 * 
	 * @param pageId
	 *            integer refers to the page number to be checked
	 * @return boolean indicates being one of the specials pages.
	 */
	public static boolean isSpecialPage(int pageId) {
		// Only pages 1 and 2.
		if (pageId == 1 || pageId == 2) {
			return true;
		}

		return false;
	}

	private static boolean isOldSDcardSDK() {
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	public static int getRewayaPosition(List<Rewaya> rewayat, int rewayaId) {
		int rpos = -1;

		int len = rewayat.size();
		// Returns the index of the first match, or -1.
		for (int i = 0; i < len; i++) {
			Rewaya rwa = rewayat.get(i);
			if (rwa.getRewayaId() == rewayaId) {
				rpos = i;
				break;
			}
		}

		return rpos;
	}

	public static int getQareePosition(List<Qaree> qura, int qareeId) {
		int qpos = -1;

		int len = qura.size();
		for (int i = 0; i < len; i++) {
			Qaree qaree = qura.get(i);
			if (qaree.getQareeId() == qareeId) {
				qpos = i;
				break;
			}
		}

		return qpos;
	}

	/**
	 * Get the language, with the <code>Locale</code> format, to which the app
	 * currently runs in.
	 * 
	 * @return String contains the language code.
	 */
	private static String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Checks whether the current locale is not Arabic or not
	 * 
	 * @param context
	 *            The context where the function being called from
	 * @return boolean that indicates being not arabic
	 */
	public static boolean isNotArabic(Context context) {
		String defaultLanguageCode = getDefaultLanguage();
		if (defaultLanguageCode.length() == 0) {
			defaultLanguageCode = "ar";
		}
		return !defaultLanguageCode.equals("ar");
	}

    /**
     * Matches both LARGE and XLARGE screen layouts.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	public static String getFontsDestinationPath(Context context) {
		File file = getExternalStorage(context);
		return file != null ? file.getAbsolutePath() + "/fonts" : null;
	}

	public static File getFontsDirectory(Context context) {
		File file = getExternalStorage(context);
		return file != null ? new File(file.getAbsolutePath() + "/fonts"): null;
	}

	public static String getExpansionDestinationPath(Context context) {
		File file = getExternalStorage(context);
		// This resolves to the same "/fonts" folder as getFontsDestinationPath.
		return file != null ? file.getAbsolutePath() + "/fonts" : null;
	}

    /**
     * Get the full path of the main expansion file
     * @return the full path of the expansion file
     */
	public static String getExpansionMainPath(Context context, boolean main) {
		String packageName = context.getPackageName();
		File root = Environment.getExternalStorageDirectory();
		return root != null ? root.getAbsolutePath() + "/Android/obb/"
				+ packageName + "/" + getExpansionFileName(main, 1002, packageName)
				: null;
	}

    /**
     * Get the names of expansion files
     */
	public static String getExpansionFileName(boolean main, int versionCode, String packageName) {
		// main true with version code 1002 and package "pkg" gives "main.1002.pkg.obb".
		return (main ? "main" : "patch") + "." + versionCode + "." + packageName + ".obb";
	}
	
	public static int getVerseSeperatorResourceId(int size, Context context) {
		String name = "verse_seperator_";

		// Sizes below 33 use the 22 image, 33 to 59 use the 44 image, and 60 and above use the 88
		// image.
		if (size < 33) {
			name += "22";
		} else if (size < 60) {
			name += "44";
		} else if (size >= 60) {
			name += "88";
		}

		return getResourceIdOfName("drawable", name, context);
	}

	private static int getResourceIdOfName(String resourceType, String name,
			Context context) {
		// getIdentifier returns 0 when no drawable has that name.
		int resID = context.getResources().getIdentifier(name, resourceType,
				context.getPackageName());
		return resID;
	}

	public static Bitmap getResourceDrawableBitmap(int resourceId,
			Context context) {
		return BitmapFactory
				.decodeResource(context.getResources(), resourceId);
	}

	/**
	 * Get the single character representing the given number.
	 * 
	 * @param num
	 *            The number to be converted
	 * @param ctx
	 *            The context requested this conversion
	 * @return String contains the converted number.
	 */
	public static String getArabicNumber(int num, Context ctx) {
		// Returns the single char num + 191, so 5 becomes char code 196.
		return Character.toString((char) (num + 191));
	}

	@SuppressWarnings("unused")
	private static char unicodeChar(int num) {
		int base = 1632;
		char ch = 0;
		switch (num) {
		case 0:
			base = 1632;
			break;
		case 1:
			base = 1633;
			break;
		case 2:
			base = 1634;
			break;
		case 3:
			base = 1635;
			break;
		case 4:
			base = 1636;
			break;
		case 5:
			base = 1637;
			break;
		case 6:
			base = 1638;
			break;
		case 7:
			base = 1639;
			break;
		case 8:
			base = 1640;
			break;
		case 9:
			base = 1641;
			break;
		}
		ch = (char) base;
		return ch;
	}

	/**
	 * Check whether there is any means to connect to the internet
	 * 
	 * @param context
	 *            The context which the method is called from
	 * @return boolean indicates the internet connection.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Check whether an internet connection is available There is many types of
	 * connections: Mobile, Wifi, ... etc
	 * 
	 * @param context
	 *            The context which the method is called from
	 * @param anyNetwork
	 *            Indicates that any type is available
	 * @return boolean indicates the internet connection.
	 */
	public static boolean isNetworkAvailable(Context context,
			boolean anyNetwork) {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (anyNetwork) {
			result = cm.getActiveNetworkInfo() != null
					&& cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} else {
			// With anyNetwork false, only an active Wi-Fi connection counts.
			result = cm.getActiveNetworkInfo() != null
					&& cm.getActiveNetworkInfo().isConnectedOrConnecting()
					&& cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
		}

		return result;
	}

	/**
	 * Check whether the device memory exists and has enough free space to save
	 * a piece of data (Estimated here for sound files) larger than 160kBytes
	 * 
	 * @param context
	 *            The context which the method is called from
	 * @return boolean indicates the availability of free space to save a file
	 *         larger than 160 kBytes
	 */
	public static boolean hasFreeSpaceForFile(Context context) {
		// The threshold is in KB, matching getFreeSpace. The && skips the StatFs call when
		// external storage is unavailable and its path may be null.
		return isSDCardAvailable(context) && getFreeSDcardSpace(context) > 160;
	}

	/**
	 * 
	 * @param context
	 *            The context which the method is called from
	 * @return long represents the free space on the external storage
	 */
	public static long getFreeSDcardSpace(Context context) {
		// The path is null when external storage is unavailable. Callers should check
		// isSDCardAvailable first, as hasFreeSpaceForFile does.
		String path = getExternalStoragePath(context);
		return getFreeSpace(path);
	}

	/**
	 * 
	 * @param context
	 *            The context which the method is called from
	 * @return long represents the free space on the internal storage
	 */
	public static long getFreeInternalSpace(Context context) {
		String path = context.getFilesDir().getPath();
		return getFreeSpace(path);
	}

	/**
	 * 
	 * @param path
	 *            The path to the memory which required the free space value
	 * @return long represents the free space on the given path
	 */
	private static long getFreeSpace(String path) {
		StatFs stat = new StatFs(path);
		// The cast to long happens before the multiply, so block count times block size cannot
		// overflow int. The result is in KB: 1000 blocks of 4096 bytes gives 4000.
		@SuppressWarnings("deprecation")
		long sdAvailSize = (long) stat.getAvailableBlocks()
				* stat.getBlockSize() / 1024;
		return sdAvailSize;
	}

	/**
	 * Get the orientation of the device.
	 * 
	 * @param context
	 *            The context which the method is called from
	 * @return The current orientation of the device (Portrait or Landscape)
	 */
	public static int getCurrentOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Check is a file exists or not
	 * 
	 * @param path
	 *            The path to the target file
	 * @return boolen indicates the availability of the file
	 */
	public static boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Get the current status of the device orientation; portrait or landscape.
	 * <p>
	 * This is useful to lock the screen to this orientation regardless of the
	 * way the user rotates the device.
	 * 
	 * @param activity
	 *            The activity which needs this information
	 * @return The correct Int refers of the device orientation
	 */
	@SuppressLint("NewApi")
	public static int getCurrentOrinetation(Activity activity) {
		// The Configuration orientation constants differ from the ActivityInfo ones used to lock
		// the screen, so every branch converts the value. Below FROYO the display rotation is not
		// consulted and any unknown value maps to portrait.
		int orientation = activity.getResources().getConfiguration().orientation;
		if (isOldSDcardSDK()) {
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			default:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
		} else {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();
			// In landscape, rotations 0 and 90 map to landscape and 180 and 270 map to reverse
			// landscape. In portrait, rotations 90 and 180 map to reverse portrait.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				}

			} else {
				switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				}
			}

		}
		return orientation;
	}

	public static boolean isJellyBean(Context context) {
		// SDK 16 and above.
		return android.os.Build.VERSION.SDK_INT > 15;
	}

	/** Closes c if it is there; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index of the weak reference that holds this very handler, or -1. A list of weak references
	 * never contains the handler itself, so contains/indexOf cannot find it.
	 */
	public static int indexOfHandler(List<WeakReference<Handler>> handlers, Handler handler) {
		for (int i = 0; i < handlers.size(); i++) {
			WeakReference<Handler> ref = handlers.get(i);
			if (ref != null && ref.get() == handler)
				return i;
		}
		return -1;
	}

	/**
	 * Copy a file to the another.
	 * 
	 * @param in
	 *            The source file to be copied from
	 * @param out
	 *            The destination file to be copied to
	 * @return boolean indicates the status of copying proccess, successful or
	 *         faild.
	 */
	public static boolean copyFile(InputStream in, OutputStream out) {
		// Returns true only if the loop reaches end of stream. Neither stream is closed, so the
		// caller owns closing both.
		boolean result = false;
		byte[] buffer = new byte[1024 * 10];
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

    public static boolean copyFile(final InputStream in, final OutputStream out,
            final Handler handler) {
		// Starts true and becomes false only on an IOException. Streams are left open for the
		// caller.
		boolean result = true;
        final byte[] buffer = new byte[1024 * 10];
        long totalRead = 0;
		int read;
		try {
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
                totalRead += read;
                // After each chunk a message is sent with what = 1 and the running byte total as a
                // Long. The handler must tolerate one message per 10 KB buffer.
                handler.obtainMessage(1, totalRead).sendToTarget();
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

    /**
     * Decode a sequence of decimal unicode, separated by ;, and return the corresponding String
     * @param input sequence of unicode like &#1100;&#1200;....
     * @return the corresponding String
     */
    public static String decodeUnicodeSequence(String input) {
        // String.split drops trailing empty strings, so a final ";" adds no extra character.
        // substring(2) strips the "&#" prefix, so "&#1100;&#1200;" gives the two chars 1100 and
        // 1200. A token shorter than two characters throws.
        String[] splited = input.split(";");
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < splited.length; i++) {
            output.append(
                    (char) Integer.parseInt(String.valueOf(splited[i].substring(2))));
        }
        return output.toString();
    }
    
    /**
     * Convert the coded chars to upper area of the Quranic unicde page, which
     * would be displayed with special fonts upon QCF.
     * 
     * @param input
     *            coded unicode to be converted
     * @return the coded text converted according to the new unicode dictionary
     *         of the Quranic Unicode page.
     */
    public static String changeToUpperUnicode(String input) {
        // Same token format as decodeUnicodeSequence, but each code is remapped through
        // getUpperUnicode before it is appended.
        String[] splited = input.split(";");
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < splited.length; i++) {
            output.append(
                    getUpperUnicodeChar(
                            Integer.parseInt(String.valueOf(
                                    splited[i].substring(2)))));
        }
        return output.toString();
    }

    private static char getUpperUnicodeChar(int value) {
        return (char) getUpperUnicode(value);
    }

    private static int getUpperUnicode(int num) {
        // Values up to 0xfbaf are shifted down by 0xfb30, so 0xfb30 becomes 0 and 0xfbaf becomes
        // 127. Each later range uses its own offset, so 0xfbb0 becomes 161 and 0xfc25 becomes 250.
        // Inputs below 0xfb30 give negative results before the char cast.
        return (num <= 0xfbaf ? num - 0xfb30 :
        		(num <= 0xfbb1 ? num - 0xfb0f :
        				(num <= 0xfbdc ? num - 0xfb30 :
        					(num <= 0xfbe5 ? num - 0xfb2f :
        						(num <= 0xfc24 ? num - 0xfb2e : num - 0xfb2b)))));

    }

	/**
	 * Check whether the given mutoon book starts with a special hierarchy.
	 * 
	 * @param bookId
	 *            The id of the book
	 * @param db
	 *            The database access object
	 * @return The id of the special hierarchy, 0 if the book has no sections,
	 *         -1 otherwise
	 */
	public static int isSpecialMutoonBook(int bookId, DataBaseAccess db) {
		List<BookHierarchy> list = db.listMainMutoonBookSections(bookId);
		// Returns 0 when the book has no sections. Otherwise only the first section decides: its
		// id if it is special, or -1.
		if (list.size() < 1) {
			return 0;
		}
		if (list.get(0).isSpecialHierarchy()) {
			return list.get(0).getId();
		} else {
			return -1;
		}
	}

	/**
	 * Checks whether the orientation of the screen is portrait or landscape
	 * <p>
	 * to decide how many lines shall the ayas of the Quran displayed in.
	 * 
	 * @param context
	 *            The context which the function is called from
	 * @return boolean indicates that the orientation of the screen of the
	 *         device is portrait or not.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isInPortrait(Context context) {
		boolean result = true;
		int orientation = context.getResources().getConfiguration().orientation;
		// Square and unrecognised orientations count as portrait, because result starts as true.
		switch (orientation) {
		case Configuration.ORIENTATION_SQUARE:
		case Configuration.ORIENTATION_PORTRAIT:
			result = true;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			result = false;
			break;
		default:
			break;
		}

		return result;
	}

	public static boolean shouldMutoonBeTwoLines(Context context) {
		boolean portrait = isInPortrait(context);
		return portrait && !isTablet(context);
	}

	public static boolean isBefore13(Context context) {
		// True only below API 13.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ;
	}

	public static float getPixelFromDip(float dip, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static float getPixelsFromSP(float sp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static void recursivelyDeleteContanedFiles(File parent) {
		// Only files are deleted; directories are left in place, empty.
		if (parent.isDirectory()) {
			File[] files = parent.listFiles();
			for (int i = 0; i < files.length; i++) {
				recursivelyDeleteContanedFiles(files[i]);
			}
		} else {
			if (parent.exists()) {
				parent.delete();
			}
		}
	}

	public static String getReversedText(String text) {
		StringBuilder reversed = new StringBuilder();
		// Reverses by UTF-16 unit, so surrogate pairs come out with their halves swapped.
		for (int i = text.length() - 1; i >= 0; i--) {
			reversed.append(text.charAt(i));
		}
		return reversed.toString();
	}

	public static String convertNumToHindiNumber(Resources res, int num) {
		String[] hindiDigits = res.getStringArray(R.array.hindi_numbers);
		String hindiNum = "";
		// Digits are prepended starting from the lowest, so 205 gives digits[2] + digits[0] +
		// digits[5]. Zero and negative numbers give an empty string. The array needs one entry per
		// digit from 0 to 9.
		while (num > 0) {
			hindiNum = hindiDigits[num % 10] + hindiNum;
			num = num / 10;
		}
		return hindiNum;
	}

	public static String getBasmAllahUrl(int rewayaId, int qareeId) {
		return rewayaId + "-" + qareeId + "/0.mp3";
	}

	public static boolean checkLargeDevice() {
		// Check for the maximum heap space to check whether to use compressed
		// images or not
		double heapMaxSize = Runtime.getRuntime().maxMemory();
		// Divides by 1,000,000, not 1,048,576, so a 32 MiB heap counts as about 33.5 and passes
		// the check.
		double heapMaxMB = (heapMaxSize / 1000000);

		// If the allocated max heap space is smaller than 32 such device should
		// have smaller images to coupe with the memory issues
		return heapMaxMB >= 32;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static int[] getScreenDimensions(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int[] screenDimens = new int[2];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point screenSize = new Point();
			display.getSize(screenSize);
			screenDimens[0] = screenSize.x;
			screenDimens[1] = screenSize.y;
		} else {
			screenDimens[0] = display.getWidth();
			screenDimens[1] = display.getHeight();
		}

		return screenDimens;
	}

	/**
	 * Pick the color of a bookmark out of the collection of the available
	 * colors based on its record id.
	 * 
	 * @param context
	 *            The context of the Activity calling this method
	 * @param recordId
	 *            The database dependable id of the bookmark
	 * @return The color of the bookmark with index of its record id (if the
	 *         bookmarks list for the same reciter be less than the number of
	 *         available colors, there are no repitition in the colors otherwise
	 *         many of the bookmarks shall have the same color).
	 */
	public static int pickColorForBookmark(Context context, int recordId) {
		TypedArray bookmarkColors = context.getResources().obtainTypedArray(
				R.array.bookmark_colors);
		// Java's % keeps the sign of the dividend, so recordId must be non-negative to give a
		// valid index. With 7 colors, id 9 picks index 2. Ids beyond the array length repeat
		// colors.
		int index = recordId % bookmarkColors.length();
		int color = bookmarkColors.getColor(index, 0);
		// The TypedArray is recycled only after the color is read. Reading after recycle is not
		// allowed.
		bookmarkColors.recycle();

		return color;
	}

    public static boolean isInDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static byte[] decodeBase64(String encodedStr) {
        return Base64.decode(encodedStr, Base64.DEFAULT);
    }

    public static String getDeviceId(Context context) {
        String devName = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return devName;
    }

    public static int[] getIntegersFromString(String str) {
        // Returns the char codes of the first three characters, so "ABC" gives {65, 66, 67}.
        // Strings shorter than three characters throw.
        int[] nums = {str.charAt(0), str.charAt(1), str.charAt(2)};
        return nums;
    }

    public static int[] getIntegersFromByteArr(byte[] bytes) {

        // Needs at least 7 bytes. The first value is bytes 0 to 2 read low byte first, so {0x01,
        // 0x02, 0x03} gives 0x030201 = 197121. The next two values each combine a masked low byte
        // with the following byte shifted up by 8.
        int[] nums = {bytes[0] & 0xff | (bytes[1] & 0xff) << 8 |
                (bytes[2] & 0xff) << 16, bytes[3] & 0xff | (bytes[4] << 8),
                bytes[5] & 0xff | bytes[6] << 8};
        return nums;
    }

    public static int getLangugeId(List<Language> languages, String languageCode) {
        // Returns the id of the first matching language, or -1.
        for (Language language : languages) {
            if (language.getLocale().equals(languageCode)) {
                return language.getId();
            }
        }
        return -1;
    }

    public static String getQuranImagesPath(Context context) {
    	return getExternalStoragePath(context) + "/quran-images/";
    }

    public static String getQuranPageImagePath(Context context,
            int recitationId, int pageId) {
    	return String.format(Locale.ENGLISH, "%s%d/%d.png",
    			getQuranImagesPath(context), recitationId, pageId);
    }

    @SuppressLint("NewApi")
    public static Bitmap getQuranPageImage(Context context, int recitationId,
            int pageId) {
        String path = getQuranPageImagePath(context, recitationId, pageId);
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return null;
        }

        FileInputStream inputStream = null;
        int bufferSize = 0;
        byte[] encrypted;
        try {
            inputStream = new FileInputStream(imageFile);
            encrypted = new byte[(int) imageFile.length()];
            // The whole file is read with a single read call. If fewer bytes arrive than the file
            // length, the check below returns null.
            bufferSize = inputStream.read(encrypted);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bufferSize != imageFile.length()) {
            return null;
        }

        byte[] unencrypted;
        try {
            unencrypted = CipherHelper.decrypt(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 is used on KitKat and above. Older versions use ARGB_4444, which takes half
        // the memory per pixel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
        // with default options, the Bitmap is immutable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }
        Bitmap image = BitmapFactory.decodeByteArray(unencrypted, 0, unencrypted.length, options);

        if (image == null) {
            return null;
        }

        // keep a mutable instance of the bitmap to allow drawing on it
        if (!image.isMutable()) {
            // The decoder may still return an immutable bitmap, so it is copied to keep one that
            // can be drawn on.
            image = image.copy(image.getConfig(), true);
        }
        return image;
    }

    public static boolean isRecitationDataInstalled(Context context, int recitationId) {
    	String folder = getQuranImagesPath(context) + recitationId + "/";
        File file = new File(folder);
        // The folder must exist and hold at least 605 entries, and the database must also report
        // the recitation. Both checks are required.
        if (!file.exists() || file.list().length < 605) {
            return false;
        }
        DataBaseAccess dataBaseAccess = ((MohafezApplication) context.getApplicationContext()).getDataBaseAccess();
        return dataBaseAccess.isRecitationDataExist(recitationId);
    }

    public static int getSuitableQuranImageSize(int screenWidth) {
        int[] availableSizes = {320, 480, 800, 1200, 1500};
        int selectedSize = Integer.MAX_VALUE;
        for (int size : availableSizes) {
            // Strict < keeps the smaller size on a tie. A width of 640 is 160 from both 480 and
            // 800, so it gets 480. Starting from Integer.MAX_VALUE, the first entry always wins
            // its comparison for non-negative widths.
            if (Math.abs(size - screenWidth) < Math.abs(selectedSize - screenWidth)) {
                selectedSize = size;
            }
        }
        return selectedSize;
    }

    public static int getQuranImageArchiveSize(int screenWidth) {
        int archiveImageSize = getSuitableQuranImageSize(screenWidth);
        int archiveSize = 0;
        // The input is always one of the sizes listed in getSuitableQuranImageSize, so the switch
        // always matches and the 0 default is never returned.
        switch (archiveImageSize) {
		case 320:
			archiveSize = 20;
			break;
		case 480:
			archiveSize = 35;
			break;
			case 800:
			archiveSize = 65;
			break;
			case 1200:
			archiveSize = 105;
			break;
			case 1500:
			archiveSize = 140;
			break;
		}
        return archiveSize;
    }
}
