/*
 * Single gateway to the app's SQLite store. One shared helper opens the main database file and
 * upgrades it by running numbered SQL asset scripts. It then serves reads and writes for Quran
 * pages, recitation downloads, memorization progress, hadith and mutoon books, bookmarks, notes,
 * drawings, recordings and khatma plans. Nearly every query text comes from string resources and
 * is run with positional arguments whose order must match that text's placeholders. Most methods
 * open the database through the helper and close it before returning; a few take a caller's handle
 * so several writes can share one transaction the caller ends. Searches first attach a separately
 * downloaded database file to the open connection.
 */
package net.lanvivex.android.mohafez.lite.databse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.Book;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.DrawingPath;
import net.lanvivex.android.mohafez.lite.datatypes.Hadith;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.Interpretation;
import net.lanvivex.android.mohafez.lite.datatypes.InterpretationSource;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.Language;
import net.lanvivex.android.mohafez.lite.datatypes.LinePoint;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.datatypes.Part;
import net.lanvivex.android.mohafez.lite.datatypes.PartSura;
import net.lanvivex.android.mohafez.lite.datatypes.Qaree;
import net.lanvivex.android.mohafez.lite.datatypes.Qur2anPageMetadata;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranRecordedFile;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerse;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseDownload;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseProgress;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerseTranslated;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;
import net.lanvivex.android.mohafez.lite.datatypes.VerseSections;
import net.lanvivex.android.mohafez.lite.datatypes.VerseSegments;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.UnZipper;
import net.lanvivex.android.mohafez.lite.shapes.Shape;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

public class DataBaseAccess extends SQLiteOpenHelper {
	/**
	 * Version handed to the helper. When an installed database reports a lower version, onUpgrade
	 * runs one asset script per missing step, so raising this number needs a matching
	 * upgrade_scriptN.txt asset for each new value.
	 */
	public static final int DATABASE_VERSION = 30;
	public static final String DATABASE_NAME = "mohafez_db";
	/**
	 * File name of the separately downloaded search database, and also the alias under which
	 * attachSearchDatabase attaches it to the main connection.
	 */
	public static final String SEARCH_DATABASE_NAME = "mohafez_search_db";
	/**
	 * Lazily built shared instance; the Context given on that first call is the one kept for
	 * resource strings and assets.
	 */
	private static DataBaseAccess accessInstance;
	private Context context;
	/**
	 * Absolute file locations of the two databases, resolved in the constructor from the context's
	 * database directory; checkDataBase, installSearchDatabase, isSearchDataBaseExists and
	 * attachSearchDatabase read them.
	 */
	private static String dbPath;
	private static String searchDbPath;
	/**
	 * Source of the zipped search database downloaded by installSearchDatabase; only the first
	 * entry of the archive is written to disk.
	 */
	public static final String SEARCH_DATABASE_URL = "https://download.app-host.example/mohafez_search_db.zip";

	/**
	 * Registers the main database name and version with the helper and resolves both paths; the
	 * search path is computed even when that file has not been installed yet.
	 */
	private DataBaseAccess(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		dbPath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		searchDbPath = context.getDatabasePath(SEARCH_DATABASE_NAME).getAbsolutePath();
	}

	/**
	 * Returns the one shared helper, building it on the first call; the context argument of later
	 * calls is ignored.
	 */
	public static DataBaseAccess getInstance(Context context) {
		if (accessInstance == null) {
			accessInstance = new DataBaseAccess(context);
		}
		return accessInstance;
	}

	/**
	 * Opening and closing at once makes the helper create the file if absent, or run onUpgrade
	 * when the stored version is below DATABASE_VERSION, so later queries see the current schema.
	 */
	public synchronized void prepareDatabase() {
		SQLiteDatabase db = this.getReadableDatabase();
		db.close();
	}

	/**
	 * Opens the database only when no file exists at dbPath. Because onCreate adds nothing, the
	 * result is an empty database stamped with the current version; nothing is copied from assets
	 * here.
	 */
	public synchronized void createDataBase() {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			SQLiteDatabase db = this.getReadableDatabase();
			db.close();
		}
	}

	/**
	 * Existence test only: a partial or zero-length file still counts as present.
	 */
	private synchronized boolean checkDataBase() {
		File file = new File(dbPath);
		return file.exists();
	}

	/**
	 * Fills the given path from the bundled asset named DATABASE_NAME plus .zip. Only the first
	 * archive entry is used, streamed in 200 KB chunks, and any file already at that path is
	 * overwritten. It is static and takes the path and context as arguments, so it does not need
	 * an instance.
	 */
	public static void copyDataBase(String dbPath, Context context) throws IOException {
		long from = System.currentTimeMillis();
		Log.i("DataAccess-Seeding", "Copy database file started at: " + from);
		InputStream myInput = context.getAssets().open(DATABASE_NAME + ".zip");
		myInput = UnZipper.getFirstFileZipStream(myInput);
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(dbPath);
			byte[] buffer = new byte[200 * 1024];
			int length;
			// read returns -1 at end of stream; the greater-than-zero test also stops the loop on
			// a zero-length read.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} finally {
			Helper.closeQuietly(myOutput);
			Helper.closeQuietly(myInput);
		}
		long to = System.currentTimeMillis();
		Log.i("DataAccess-Seeding", "Copy database file finished at: " + to + " after " + (to - from));
	}

	/**
	 * Adds no tables, so a freshly created database stays empty; in this class, schema changes
	 * come only from the upgrade scripts and applyScript.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		long from = System.currentTimeMillis();
		Log.i("DataAccess-Seeding", "Database upgrade started at: " + from);
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			String upgradeScript = String.format(Locale.ENGLISH, "upgrade_script%d.txt", i);
			Log.e("dev upgrade ", "" + i);
			applyUpgradeScript(db, context, upgradeScript);
		}
		long to = System.currentTimeMillis();
		Log.i("DataAccess-Seeding", "Database upgrade finished at: " + to + " after " + (to - from));
	}

	/**
	 * Runs a text asset one statement per line inside one transaction. A statement that throws
	 * SQLException is logged and skipped, so the remaining lines still run and the script still
	 * commits.
	 */
	private void applyUpgradeScript(SQLiteDatabase db, Context context, String upgradeScriptName) {
		long from = System.currentTimeMillis();
		Log.i("DataAccess-Seeding", "Upgrade script " + upgradeScriptName + " started at: " + from);
		String dbQuery = "";
		StringBuilder dbString = new StringBuilder();
		BufferedReader insertReader = null;
		db.beginTransaction();
		try {
			// Open the resource
			InputStream insertsStream = context.getAssets().open(upgradeScriptName);
			insertReader = new BufferedReader(new InputStreamReader(insertsStream));

			// Iterate through lines (assuming each insert has its own line and
			// theres no other stuff)
			while ((dbQuery = insertReader.readLine()) != null) {
				try {
					dbQuery = dbQuery.trim();
					// Turns the two-character sequence backslash-n into a real newline, so a
					// statement that needs line breaks can still sit on a single line of the
					// script.
					dbQuery = dbQuery.replace("\\n", "\n");
					if (dbQuery.length() > 0) {
						db.execSQL(dbQuery);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Reached only if reading the asset never threw; an IOException, for example a missing
			// asset, jumps past this line.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Helper.closeQuietly(insertReader);
			// Ending in finally commits only when setTransactionSuccessful was reached; otherwise
			// every statement already run from this script is rolled back.
			db.endTransaction();
			long to = System.currentTimeMillis();
			Log.i("DataAccess-Seeding", "Upgrade script " + upgradeScriptName + " finished at: " + to + " after " + (to - from));
		}
	}

	/**
	 * Insert-if-absent keyed on sura, verse and rewaya. An existing row's id is returned
	 * unchanged; otherwise a new row is written on the same open handle and its row id is
	 * returned. Two calls for the same verse therefore leave one row. The id is -1 when the insert
	 * fails.
	 */
	public synchronized int insertQuranVerseProgress(QuranVerseProgress cproviderProgress) {
		int cprogressId = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String query = context.getString(R.string.select_progress_sura_verse_rewaya);
		String[] args = new String[] { String.valueOf(cproviderProgress.getSuraId()),
				String.valueOf(cproviderProgress.getVerseId()), String.valueOf(cproviderProgress.getRewayaId()) };
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst()) {
			QuranVerseProgress progress = new QuranVerseProgress(cursor);
			cprogressId = progress.getId();
		} else
			cprogressId = insertQuranVerseProgress(cproviderProgress, db);
		cursor.close();
		db.close();
		return cprogressId;
	}

	/**
	 * Writes on a handle the caller already opened and leaves it open; the long row id from insert
	 * is narrowed to int.
	 */
	private synchronized int insertQuranVerseProgress(QuranVerseProgress cproviderProgress, SQLiteDatabase db) {
		ContentValues cc = new ContentValues();
		cc.put("rewayaId", cproviderProgress.getRewayaId());
		cc.put("suraId", cproviderProgress.getSuraId());
		cc.put("verseId", cproviderProgress.getVerseId());
		cc.put("ZCREATIONDATE", "current_timestamp");
		return (int) db.insert("quran_verse_progress", null, cc);
	}

	/**
	 * Upserts a download record for sura, verse and qaree. On an existing row only the page id may
	 * change, and only from -1 to a real page. A stored -1 with incoming 12 becomes 12, while a
	 * stored 12 with incoming 15 stays 12. The sdcard and downloaded flags of an existing row are
	 * left as they were. Returns the existing or newly inserted row id.
	 */
	public synchronized int insertQuranVerseDownload(QuranVerseDownload cproviderDownload) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The lookup runs on the handle just opened, and the private helpers below reuse it, so
		// look-up and write happen before the single close at the end.
		QuranVerseDownload temp = getQuranVerseDownlaod(cproviderDownload.getSuraId(), cproviderDownload.getVerseId(),
				cproviderDownload.getQareeId(), db);
		int id;
		if (temp != null) {
			// update page id if needed
			id = temp.getId();
			if (temp.getPageId() == -1 && cproviderDownload.getPageId() != -1) {
				temp.setPageId(cproviderDownload.getPageId());
				updateQuranVerseDownloadPage(temp, db);
			}
		} else
			id = insertQuranVerseDownload(cproviderDownload, db);
		db.close();
		return id;
	}

	/**
	 * Deletes every download row matching the qaree, sura and verse triple; when nothing matches
	 * it changes nothing and reports nothing.
	 */
	public synchronized void deleteQuranVerseDownload(int aqreeId, int asuraId, int averseId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "qareeId=? AND suraId=? AND verseId=?";
		String[] args = new String[] { String.valueOf(aqreeId), String.valueOf(asuraId), String.valueOf(averseId) };
		db.delete("quran_verse_download", whereClause, args);
		db.close();
	}

	private synchronized int insertQuranVerseDownload(QuranVerseDownload cproviderDownload, SQLiteDatabase db) {
		ContentValues cc = new ContentValues();
		cc.put("qareeId", cproviderDownload.getQareeId());
		cc.put("suraId", cproviderDownload.getSuraId());
		cc.put("verseId", cproviderDownload.getVerseId());
		cc.put("pageId", cproviderDownload.getPageId());
		// Both boolean flags are stored as integers 1 or 0.
		int temp = cproviderDownload.isSdCard() ? 1 : 0;
		cc.put("sdcard", temp);
		temp = cproviderDownload.isDownloaded() ? 1 : 0;
		cc.put("downloaded", temp);
		return (int) db.insert("quran_verse_download", null, cc);
	}

	/**
	 * Changes only pageId on the row whose _ID matches and returns the number of rows updated.
	 */
	private synchronized int updateQuranVerseDownloadPage(QuranVerseDownload downloadedVerse, SQLiteDatabase db) {
		ContentValues cc = new ContentValues();
		cc.put("pageId", downloadedVerse.getPageId());
		String[] args = new String[] { String.valueOf(downloadedVerse.getId()) };
		return db.update("quran_verse_download", cc, "_ID = ?", args);
	}

	/**
	 * Clears the progress mark of one verse in one rewaya, undoing insertQuranVerseProgress.
	 */
	public synchronized void deleteQuranVerseProgress(int asuraId, int averseId, int rewayaId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = new String[] { String.valueOf(asuraId), String.valueOf(averseId), String.valueOf(rewayaId) };
		db.delete("quran_verse_progress", "suraId=? and verseId=? and rewayaId=?", args);
		db.close();
	}

	/**
	 * This and the next two readers differ only in the stored query and its arguments; all three
	 * go through getProgress.
	 */
	public synchronized List<QuranVerseProgress> getPageProgress(int pageId, int rewayaId) {
		String query = context.getString(R.string.list_progress_in_page);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(rewayaId) };
		return getProgress(query, args);
	}

	public synchronized List<QuranVerseProgress> getPageSuraProgress(int pageId, int suraId, int rewayaId) {
		String query = context.getString(R.string.list_progress_in_page_sura);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(suraId), String.valueOf(rewayaId) };
		return getProgress(query, args);
	}

	public synchronized List<QuranVerseProgress> getSuraProgress(int suraId, int rewayaId) {
		String query = context.getString(R.string.list_sura_progress);
		String[] args = new String[] { String.valueOf(suraId), String.valueOf(rewayaId) };
		return getProgress(query, args);
	}

	/**
	 * Shared reader for the progress queries: it builds one QuranVerseProgress per row in cursor
	 * order and returns an empty list, never null, when no row matches.
	 */
	private synchronized List<QuranVerseProgress> getProgress(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<QuranVerseProgress> list = new ArrayList<QuranVerseProgress>();
		while (cursor.moveToNext()) {
			QuranVerseProgress progress = new QuranVerseProgress(cursor);
			list.add(progress);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Finds the verse that starts at a given line of a page; returns null when none does and reads
	 * only the first row if several match.
	 */
	public synchronized QuraanVerseEncoded getQuranVerseEncoded(int pageId, int startLineId) {
		String query = context.getString(R.string.get_quran_verse_encoded);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(startLineId) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		QuraanVerseEncoded verse = null;
		if (cursor.moveToFirst()) {
			verse = new QuraanVerseEncoded(cursor);
		}
		cursor.close();
		db.close();
		return verse;
	}

	public synchronized List<QuraanVerseEncoded> getQuranVerseEncodedForPage(int pageId) {
		String query = context.getString(R.string.list_verses_of_page);
		String[] args = new String[] { String.valueOf(pageId) };
		return getQuraanVerseEncoded(query, args);
	}

	public synchronized List<QuraanVerseEncoded> getQuranverseEncodedForPageSura(int pageId, int suraId) {
		String query = context.getString(R.string.list_verses_of_page_sura);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(suraId) };
		return getQuraanVerseEncoded(query, args);
	}

	/**
	 * Takes the same single page id as getQuranVerseEncodedForPage but runs a different stored
	 * query.
	 */
	public synchronized List<QuraanVerseEncoded> listPageVerses(int pageId) {
		String query = context.getString(R.string.list_page_verses_encoded);
		String[] args = new String[] { String.valueOf(pageId) };
		return getQuraanVerseEncoded(query, args);
	}

	/**
	 * Common row mapper for the encoded-verse list queries; each row becomes one
	 * QuraanVerseEncoded, and no match gives an empty list.
	 */
	private synchronized List<QuraanVerseEncoded> getQuraanVerseEncoded(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<QuraanVerseEncoded> list = new ArrayList<QuraanVerseEncoded>();
		while (cursor.moveToNext()) {
			QuraanVerseEncoded verse = new QuraanVerseEncoded(cursor);
			list.add(verse);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized List<QuranEncoded> getQuranEncodedForPage(int pageID) {
		String query = context.getString(R.string.list_quran_encoded_of_page);
		String[] args = new String[] { String.valueOf(pageID) };
		List<QuranEncoded> listEncoded = getQuraanEncoded(query, args);
		return listEncoded;
	}

	public synchronized List<QuranEncoded> getQuranEncodedForPageSura(int pageId, int suraId) {
		String query = context.getString(R.string.list_quran_encoded_of_page_sura);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(suraId) };
		return getQuraanEncoded(query, args);

	}

	public synchronized List<QuranEncoded> getQuranEncodedForSura(int suraId) {
		String query = context.getString(R.string.list_quran_encoded_of_sura);
		String[] args = new String[] { String.valueOf(suraId) };
		return getQuraanEncoded(query, args);
	}

	/**
	 * Both page bounds are bound as text arguments in start, end order.
	 */
	public synchronized List<QuranEncoded> getQuranEncodedForPageRange(int startPage, int endPage) {
		String query = context.getString(R.string.list_quran_encoded_for_page_range);
		String[] args = new String[] { String.valueOf(startPage), String.valueOf(endPage) };
		return getQuraanEncoded(query, args);
	}

	/**
	 * Common reader behind the four QuranEncoded list queries; it yields an empty list when the
	 * range or id has no rows.
	 */
	private synchronized List<QuranEncoded> getQuraanEncoded(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<QuranEncoded> list = new ArrayList<QuranEncoded>();
		while (cursor.moveToNext()) {
			QuranEncoded verse = new QuranEncoded(cursor);
			list.add(verse);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Reads all rewayat with no arguments, in whatever order the stored query defines.
	 */
	public synchronized List<Rewaya> getRewayat() {
		String query = context.getString(R.string.list_rewayat);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		List<Rewaya> list = new ArrayList<Rewaya>();
		while (cursor.moveToNext()) {
			Rewaya rewaya = new Rewaya(cursor);
			list.add(rewaya);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Lists the quraa attached to one rewaya; an unknown rewaya id gives an empty list.
	 */
	public synchronized List<Qaree> listQuraaOfRewaya(int rewayaId) {
		String query = context.getString(R.string.list_quraa);
		String[] args = new String[] { String.valueOf(rewayaId) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<Qaree> list = new ArrayList<Qaree>();
		while (cursor.moveToNext()) {
			Qaree sura = new Qaree(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized List<Part> listParts() {
		String query = context.getString(R.string.list_parts);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		List<Part> list = new ArrayList<Part>();
		while (cursor.moveToNext()) {
			Part parte = new Part(cursor);
			list.add(parte);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized List<PartSura> listPartSewar(int partId) {
		String query = context.getString(R.string.list_part_sewar);
		String[] args = new String[] { String.valueOf(partId) };
		return listPartSewar(query, args);
	}

	/**
	 * The three public overloads choose the query and arguments: sewar of one part, all part-sura
	 * rows with null arguments, or all rows with progress for a rewaya. All share the private
	 * reader below.
	 */
	public synchronized List<PartSura> listPartSewar() {
		String query = context.getString(R.string.list_partSewar);
		return listPartSewar(query, null);
	}

	public synchronized List<PartSura> listPartSewarWithProgress(int rewayaId) {
		String query = context.getString(R.string.list_partSewar_with_progress);
		String[] args = new String[] { String.valueOf(rewayaId) };
		return listPartSewar(query, args);
	}

	/**
	 * Maps each row to a PartSura; null arguments are accepted by rawQuery for queries without
	 * placeholders.
	 */
	private synchronized List<PartSura> listPartSewar(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<PartSura> list = new ArrayList<PartSura>();
		while (cursor.moveToNext()) {
			PartSura sura = new PartSura(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized HashMap<String, QuranVerseDownload> listQuranVerseDownloads(int aqareeId) {
		String query = context.getString(R.string.list_quran_verses_download);
		String[] args = new String[] { String.valueOf(aqareeId) };
		return listQuranVerseDownloads(query, args);
	}

	public synchronized HashMap<String, QuranVerseDownload> listPageQuranVerseDownload(int apageId, int aqareeId) {
		String query = context.getString(R.string.list_page_quraan_verses_downlaod);
		String[] args = new String[] { String.valueOf(apageId), String.valueOf(aqareeId) };
		return listQuranVerseDownloads(query, args);
	}

	/**
	 * Results are keyed by each record's getUniqueIdentifier, so when two rows produce the same
	 * identifier the later row replaces the earlier one.
	 */
	private synchronized HashMap<String, QuranVerseDownload> listQuranVerseDownloads(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		HashMap<String, QuranVerseDownload> list = new HashMap<String, QuranVerseDownload>();
		while (cursor.moveToNext()) {
			QuranVerseDownload sura = new QuranVerseDownload(cursor);
			list.put(sura.getUniqueIdentifier(), sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Runs on the caller's open handle and does not close it, which lets insertQuranVerseDownload
	 * look up and then write in one open session; returns the first matching row or null.
	 */
	private synchronized QuranVerseDownload getQuranVerseDownlaod(int suraId, int verseId, int qareeId,
			SQLiteDatabase db) {
		QuranVerseDownload downlaod = null;
		String query = context.getString(R.string.is_page_quraan_verses_downlaod);
		String[] args = new String[] { String.valueOf(suraId), String.valueOf(verseId), String.valueOf(qareeId) };
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst())
			downlaod = new QuranVerseDownload(cursor);
		cursor.close();
		return downlaod;
	}

	/**
	 * Indexed by verse id for direct lookup per verse of the sura; a later row with the same verse
	 * id overwrites an earlier one.
	 */
	public synchronized SparseArray<QuranVerseDownload> listSuraVersesDownload(int suraId, int qareeId) {
		String query = context.getString(R.string.list_sura_quran_verses_download);
		String[] args = new String[] { String.valueOf(suraId), String.valueOf(qareeId) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		SparseArray<QuranVerseDownload> list = new SparseArray<QuranVerseDownload>();
		while (cursor.moveToNext()) {
			QuranVerseDownload verse = new QuranVerseDownload(cursor);
			int vi = verse.getVerseId();
			list.put(vi, verse);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * rewayaId is bound twice and then qareeId, one value for each placeholder of the stored
	 * query, in order.
	 */
	public synchronized List<Sura> listSewarWithDownloadCount(int rewayaId, int qareeId) {
		String query = context.getString(R.string.list_sewar_with_download_count);
		String[] args = new String[] { String.valueOf(rewayaId), String.valueOf(rewayaId), String.valueOf(qareeId) };
		return listSewar(query, args);
	}

	/**
	 * The same rewaya id fills all three placeholders of the stored query.
	 */
	public synchronized List<Sura> listSewarWithProgressCount(int rewayaId) {
		String query = context.getString(R.string.list_sewar_with_progress_count);
		String[] args = new String[] { String.valueOf(rewayaId), String.valueOf(rewayaId), String.valueOf(rewayaId) };
		return listSewar(query, args);
	}

	/**
	 * The rewaya id fills both placeholders of the stored query.
	 */
	public synchronized List<Sura> listSewarWithVersesCount(int rewayaId) {
		String query = context.getString(R.string.list_sewar_with_verses_count);
		String[] args = new String[] { String.valueOf(rewayaId), String.valueOf(rewayaId) };
		return listSewar(query, args);
	}

	/**
	 * Public so callers can run any sura-shaped query; every row must carry the columns the Sura
	 * cursor constructor reads.
	 */
	public synchronized List<Sura> listSewar(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<Sura> list = new ArrayList<Sura>();
		while (cursor.moveToNext()) {
			Sura sura = new Sura(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized List<QuranVerse> listSuraVerses(int suraId) {
		String query = context.getString(R.string.list_sura_verses);
		String[] args = new String[] { String.valueOf(suraId) };
		return getVerses(query, args);
	}

	public synchronized List<QuraanVerseEncoded> listSuraVersesEncoded(int suraId) {
		String query = context.getString(R.string.list_sura_verses_encoded);
		String[] args = new String[] { String.valueOf(suraId) };
		return getVerseEncodeds(query, args);
	}

	/**
	 * Plain verse reader: one QuranVerse per row, in cursor order, with an empty list when the
	 * sura has no rows.
	 */
	private synchronized List<QuranVerse> getVerses(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<QuranVerse> list = new ArrayList<QuranVerse>();
		while (cursor.moveToNext()) {
			QuranVerse verse = new QuranVerse(cursor);
			list.add(verse);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Same shape as getVerses but builds QuraanVerseEncoded objects for the encoded sura query.
	 */
	private synchronized List<QuraanVerseEncoded> getVerseEncodeds(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<QuraanVerseEncoded> list = new ArrayList<QuraanVerseEncoded>();
		while (cursor.moveToNext()) {
			QuraanVerseEncoded verse = new QuraanVerseEncoded(cursor);
			list.add(verse);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Reads the progressCount column from the single result row; returns 0 when the query yields
	 * no row.
	 */
	public synchronized int getSuraProgressCount(int sura_id, int rewaya_id) {
		String query = context.getString(R.string.list_sura_progress_count);
		String[] args = new String[] { String.valueOf(sura_id), String.valueOf(rewaya_id) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		int count = 0;
		if (cursor.moveToFirst())
			count = cursor.getInt(cursor.getColumnIndex("progressCount"));
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Checks the rewaya's media type first. Image-based rewayat get an empty list without querying
	 * variants; others load the page's variants. loadRewaya opens and closes the database on its
	 * own before the variants query reopens it.
	 */
	public synchronized List<Variance> listPageRewayaVariants(int apageId, int arewayaId) {
		Rewaya rewaya = loadRewaya(arewayaId);
		List<Variance> variances;
		if (rewaya.getMediaType() == Shape.MediaType.IMAGE) {
			// image based quraa have no variances/merges/splites
			variances = new ArrayList<Variance>();
		} else {
			String query = context.getString(R.string.list_page_rewaya_variants);
			String[] args = new String[] { String.valueOf(apageId), String.valueOf(arewayaId) };
			variances = getVariants(query, args);
		}
		return variances;
	}

	/**
	 * Same media-type guard as listPageRewayaVariants, applied to a whole sura.
	 */
	public synchronized List<Variance> listSuraRewayaVariants(int asuraId, int arewayaId) {
		Rewaya rewaya = loadRewaya(arewayaId);
		List<Variance> variances;
		if (rewaya.getMediaType() == Shape.MediaType.IMAGE) {
			// image based quraa have no variances/merges/splites
			variances = new ArrayList<Variance>();
		} else {
			String query = context.getString(R.string.list_sura_rewaya_variants);
			String[] args = new String[] { String.valueOf(asuraId), String.valueOf(arewayaId) };
			variances = getVariants(query, args);
		}
		return variances;
	}

	/**
	 * Same guard again for a page range; arguments are bound as start page, end page, rewaya.
	 */
	public synchronized List<Variance> listPageRangeRewayaVariants(int startPage, int endPage, int rewayaId) {
		Rewaya rewaya = loadRewaya(rewayaId);
		List<Variance> variances;
		if (rewaya.getMediaType() == Shape.MediaType.IMAGE) {
			// image based quraa have no variances/merges/splites
			variances = new ArrayList<Variance>();
		} else {
			String query = context.getString(R.string.list_page_range_rewaya_variants);
			String[] args = new String[] { String.valueOf(startPage), String.valueOf(endPage), String.valueOf(rewayaId) };
			variances = getVariants(query, args);
		}
		return variances;
	}

	/**
	 * Turns each variant row into a Variance; used only after the media-type guard has passed.
	 */
	private synchronized List<Variance> getVariants(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<Variance> list = new ArrayList<Variance>();
		while (cursor.moveToNext()) {
			Variance sura = new Variance(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Arguments are bound as sura, rewaya, verse, which differs from the parameter order because
	 * it follows the placeholders of the stored query.
	 */
	public synchronized int getSuraMergesCountTill(int sura_id, int verse_id, int rewaya_id) {
		String query = context.getString(R.string.get_sura_merges_till_verse);
		String[] args = new String[] { String.valueOf(sura_id), String.valueOf(rewaya_id), String.valueOf(verse_id) };
		return getCount(query, args);
	}

	/**
	 * Binds its arguments in the same sura, rewaya, verse order as getSuraMergesCountTill, against
	 * the splits query.
	 */
	public synchronized int getSuraSplitesCountTill(int sura_id, int verse_id, int rewaya_id) {
		String query = context.getString(R.string.get_sura_splites_till_verse);
		String[] args = new String[] { String.valueOf(sura_id), String.valueOf(rewaya_id), String.valueOf(verse_id) };
		return getCount(query, args);
	}

	/**
	 * Reads the column named count from the first row, giving 0 when no row comes back.
	 * getColumnIndex returns -1 for a missing column, so every query sent here must name its
	 * result count.
	 */
	private synchronized int getCount(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		int count = 0;
		if (cursor.moveToFirst())
			count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Books query has no placeholders, so null arguments are passed.
	 */
	public synchronized List<Book> listHadithBooks() {
		String query = context.getString(R.string.list_hadith_books);
		String[] args = null;
		return getBooks(query, args);
	}

	/**
	 * Generic Book list reader shared by the hadith and mutoon book queries.
	 */
	private synchronized List<Book> getBooks(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<Book> list = new ArrayList<Book>();
		while (cursor.moveToNext()) {
			Book sura = new Book(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Generic BookHierarchy list reader; it keeps cursor order, which later callers may rely on
	 * for display.
	 */
	private synchronized List<BookHierarchy> getBookHierarchies(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<BookHierarchy> list = new ArrayList<BookHierarchy>();
		while (cursor.moveToNext()) {
			BookHierarchy sura = new BookHierarchy(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Same rows as getBookHierarchies, keyed by hierarchy id, with each item's position set to its
	 * row index. For example, rows with ids 7, 3 and 9 are stored under 7, 3 and 9 with positions
	 * 0, 1 and 2. A duplicate id keeps the last row but the index still advances.
	 */
	private synchronized SparseArray<BookHierarchy> getBookHierarchyHash(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		SparseArray<BookHierarchy> list = new SparseArray<BookHierarchy>();
		int i = 0;
		while (cursor.moveToNext()) {
			BookHierarchy sura = new BookHierarchy(cursor);
			sura.position = i;
			i++;
			list.put(sura.getId(), sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Generic Article reader used by the book and hierarchy article queries.
	 */
	private synchronized List<Article> getArticles(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<Article> list = new ArrayList<Article>();
		while (cursor.moveToNext()) {
			Article article = new Article(cursor);
			list.add(article);
		}
		cursor.close();
		db.close();
		return list;
	}

	public synchronized List<Article> listBookArticles(int book_id) {
		String query = context.getString(R.string.list_articles_for_main_book);
		String[] args = new String[] { String.valueOf(book_id) };
		return getArticles(query, args);
	}

	public synchronized List<Article> listHierarchyArticles(int hierarchy_id) {
		String query = context.getString(R.string.list_hierarchy_articles);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getArticles(query, args);
	}

	public synchronized List<Article> listHierarchyUndownloadedArticles(int hierarchy_id) {
		String query = context.getString(R.string.list_hierarchy_undownloaded_articles);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getArticles(query, args);
	}

	public synchronized List<Article> listHierarchyDownloadedArticles(int hierarchy_id) {
		String query = context.getString(R.string.list_hierarchy_downloaded_articles);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getArticles(query, args);
	}

	public synchronized List<BookHierarchy> listMainBookBooks(int book_id) {
		String query = context.getString(R.string.list_main_book_books);
		String[] args = new String[] { String.valueOf(book_id) };
		return getBookHierarchies(query, args);
	}

	/**
	 * Runs the same query as listMainBookBooks but returns the id-keyed map with row positions
	 * from getBookHierarchyHash.
	 */
	public synchronized SparseArray<BookHierarchy> listMainBookBooksHash(int book_id) {
		String query = context.getString(R.string.list_main_book_books);
		String[] args = new String[] { String.valueOf(book_id) };
		return getBookHierarchyHash(query, args);
	}

	public synchronized List<BookHierarchy> listBookSections(int hierarchy_id) {
		String query = context.getString(R.string.list_sections_of_book);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getBookHierarchies(query, args);
	}

	/**
	 * Same query as listBookSections, returned as an id-keyed map that records each row's
	 * position.
	 */
	public synchronized SparseArray<BookHierarchy> listBookSectionsHash(int hierarchy_id) {
		String query = context.getString(R.string.list_sections_of_book);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getBookHierarchyHash(query, args);
	}

	/**
	 * book_id is bound twice to fill two placeholders of the stored query.
	 */
	public synchronized List<BookHierarchy> lisMainBookBooksSaved(int book_id) {
		String query = context.getString(R.string.list_main_book_books_saved);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(book_id) };
		return getBookHierarchies(query, args);
	}

	/**
	 * Same two-placeholder binding as lisMainBookBooksSaved, against the downloaded query.
	 */
	public synchronized List<BookHierarchy> lisMainBookBooksDownloaded(int book_id) {
		String query = context.getString(R.string.list_main_book_books_downloaded);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(book_id) };
		return getBookHierarchies(query, args);
	}

	public synchronized List<Book> listBooksProgress() {
		String query = context.getString(R.string.list_main_book_with_saved);
		String[] args = null;
		return getBooks(query, args);
	}

	/**
	 * Arguments are bound as book id, then hierarchy id.
	 */
	public synchronized List<BookHierarchy> listBookSectionsSaved(int book_id, int hierarchy_id) {
		String query = context.getString(R.string.list_sections_of_book_with_saved);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(hierarchy_id) };
		return getBookHierarchies(query, args);
	}

	public synchronized List<BookHierarchy> listBookSectionsDownloaded(int book_id, int hierarchy_id) {
		String query = context.getString(R.string.list_sections_of_book_with_downloaded);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(hierarchy_id) };
		return getBookHierarchies(query, args);
	}

	public synchronized int getMainBookArticlesCount(int book_id) {
		String query = context.getString(R.string.get_main_book_articles_count);
		String[] args = new String[] { String.valueOf(book_id) };
		return getCount(query, args);
	}

	/**
	 * Returns the hadith for a book and article pair, or null when no row matches.
	 */
	public synchronized Hadith getHadithContent(int book_id, int article_id) {
		String query = context.getString(R.string.get_hadith_content);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(article_id) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		Hadith hadith = null;
		if (cursor.moveToFirst()) {
			hadith = new Hadith(cursor);
		}
		cursor.close();
		db.close();
		return hadith;
	}

	/**
	 * Relies on the stored query naming its result column count, as getCount requires.
	 */
	public synchronized int getHierarchriesCount(int hierarchy_id) {
		String query = context.getString(R.string.get_hierarchry_section_count);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getCount(query, args);
	}

	public synchronized int getFirstArticleId(int hierarchy_id) {
		String query = context.getString(R.string.get_first_article_id_for_section);
		String[] args = new String[] { String.valueOf(hierarchy_id) };
		return getFistArticle(query, args);
	}

	public synchronized int getFirstArticleIdForBookHierarchy(int book_hierarchy_id) {
		String query = context.getString(R.string.get_first_article_id_for_section_book_hierarchy_id);
		String[] args = new String[] { String.valueOf(book_hierarchy_id) };
		return getFistArticle(query, args);
	}

	/**
	 * Returns the article_id of the first row, or 0 when the section has no article, so 0 also
	 * stands for absence.
	 */
	private synchronized int getFistArticle(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		int id = 0;
		if (cursor.moveToFirst())
			id = cursor.getInt(cursor.getColumnIndex("article_id"));
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * Writes the saved flag to both article and hierarchy_articles for the same article and book,
	 * so the two tables agree. The returned count comes only from the article update.
	 */
	public synchronized int setSaveHadith(int article_id, int book_id, boolean save) {
		int saveValue = save == true ? 1 : 0;
		ContentValues cc = new ContentValues();
		cc.put("saved", saveValue);
		String[] args = new String[] { String.valueOf(article_id), String.valueOf(book_id) };
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.update("article", cc, "article_id = ? and book_id =?", args);
		db.update("hierarchy_articles", cc, "article_id = ? and book_id =?", args);
		db.close();
		return result;
	}

	/**
	 * Mirrors setSaveHadith for the downloaded flag, updating the same two tables and returning
	 * the article table's count.
	 */
	public synchronized int setDownloadHadith(int article_id, int book_id, boolean download) {
		int downloadValue = download == true ? 1 : 0;
		ContentValues cc = new ContentValues();
		cc.put("downloaded", downloadValue);
		String[] args = new String[] { String.valueOf(article_id), String.valueOf(book_id) };
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.update("article", cc, "article_id = ? and book_id =?", args);
		db.update("hierarchy_articles", cc, "article_id = ? and book_id =?", args);
		db.close();
		return result;
	}

	/**
	 * Returns the article for an article and book pair, or null when none exists.
	 */
	public synchronized Article getArticleWithId(int article_id, int book_id) {
		String query = context.getString(R.string.get_article_with_id);
		String[] args = new String[] { String.valueOf(article_id), String.valueOf(book_id) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		Article article = null;
		if (cursor.moveToFirst()) {
			article = new Article(cursor);
		}
		cursor.close();
		db.close();
		return article;
	}

	/**
	 * This and getMutoonHierarchyWithId differ only in the stored query; both return the first row
	 * or null.
	 */
	public synchronized BookHierarchy getHierarchyWithId(int id) {
		String query = context.getString(R.string.get_hierarchy_with_id);
		String[] args = new String[] { String.valueOf(id) };
		return getBookHierarchy(query, args);
	}

	public synchronized BookHierarchy getMutoonHierarchyWithId(int id) {
		String query = context.getString(R.string.get_mutoon_hierarchy_with_id);
		String[] args = new String[] { String.valueOf(id) };
		return getBookHierarchy(query, args);
	}

	/**
	 * Single-row BookHierarchy reader; returns null when the id has no row.
	 */
	private synchronized BookHierarchy getBookHierarchy(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		BookHierarchy bookHierarchy = null;
		if (cursor.moveToFirst()) {
			bookHierarchy = new BookHierarchy(cursor);
		}
		cursor.close();
		db.close();
		return bookHierarchy;
	}

	public synchronized List<HierarchyArticle> getHierarchryBookArticles(int bookHierarchyId) {
		String query = context.getString(R.string.list_articles_for_hierarchy_book_id);
		String[] args = new String[] { String.valueOf(bookHierarchyId) };
		return getHArticles(query, args);
	}

	public synchronized List<HierarchyArticle> getArticleHierarchies(int articleId, int bookId) {
		String query = context.getString(R.string.list_hierarchy_for_article);
		String[] args = new String[] { String.valueOf(articleId), String.valueOf(bookId) };
		return getHArticles(query, args);
	}

	/**
	 * Each HierarchyArticle is given this access object as well as the cursor.
	 */
	private synchronized List<HierarchyArticle> getHArticles(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<HierarchyArticle> list = new ArrayList<HierarchyArticle>();
		while (cursor.moveToNext()) {
			HierarchyArticle article = new HierarchyArticle(cursor, this);
			list.add(article);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Single-row lookup by book hierarchy id; null when absent.
	 */
	public synchronized BookHierarchy getBookHierarchyWithBookHierarchyId(int bookHierarchyId) {
		String query = context.getString(R.string.get_book_hierarchy_with_book_hierarchy_id);
		String[] args = new String[] { String.valueOf(bookHierarchyId) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		BookHierarchy bookHierarchy = null;
		if (cursor.moveToFirst()) {
			bookHierarchy = new BookHierarchy(cursor);
		}
		cursor.close();
		db.close();
		return bookHierarchy;
	}

	public synchronized List<Book> listMutoonBooksProgress() {
		String query = context.getString(R.string.list_main_mutoon_book_with_saved);
		String[] args = null;
		return getBooks(query, args);
	}

	public synchronized List<Book> listMutoonBooks() {
		String query = context.getString(R.string.list_mutoon_books);
		String[] args = null;
		return getBooks(query, args);
	}

	public synchronized List<BookHierarchy> listMainMutoonBookSections(int bookId) {
		String query = context.getString(R.string.list_main_mutoon_book_sections);
		String[] args = new String[] { String.valueOf(bookId) };
		return getBookHierarchies(query, args);
	}

	/**
	 * Binds the book id once, unlike the hadith lisMainBookBooksSaved, which binds it twice.
	 */
	public synchronized List<BookHierarchy> lisMainMutoonBookBooksSaved(int book_id) {
		String query = context.getString(R.string.list_main_mutoon_book_books_saved);
		String[] args = new String[] { String.valueOf(book_id) };
		return getBookHierarchies(query, args);
	}

	/**
	 * Arguments are bound as book id, then hierarchy id.
	 */
	public synchronized List<BookHierarchy> listMutoonBookSectionsSaved(int book_id, int hierarchy_id) {
		String query = context.getString(R.string.list_mutoon_sections_of_book_with_saved);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(hierarchy_id) };
		return getBookHierarchies(query, args);
	}

	public synchronized List<BookHierarchy> lisMainMutoonBookBooksDownload(int book_id) {
		String query = context.getString(R.string.list_main_mutoon_book_books_download);
		String[] args = new String[] { String.valueOf(book_id) };
		return getBookHierarchies(query, args);
	}

	public synchronized List<BookHierarchy> listMutoonBookSectionsDownload(int book_id, int hierarchy_id) {
		String query = context.getString(R.string.list_mutoon_sections_of_book_with_download);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(hierarchy_id) };
		return getBookHierarchies(query, args);
	}

	public synchronized List<MutoonArticle> listMutoonArticles(int book_id) {
		String query = context.getString(R.string.list_mutoon_book_articles);
		String[] args = new String[] { String.valueOf(book_id) };
		return getMutoonArticles(query, args);
	}

	/**
	 * Arguments are bound as book id, then hierarchy id.
	 */
	public synchronized List<MutoonArticle> listMutoonHierarchyArticles(int book_id, int hierarchy_id) {
		String query = context.getString(R.string.list_mutoon_book_hierarchy_articles);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(hierarchy_id) };
		return getMutoonArticles(query, args);
	}

	/**
	 * Generic MutoonArticle reader shared by the list, hierarchy and whole-book article queries.
	 */
	private synchronized List<MutoonArticle> getMutoonArticles(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<MutoonArticle> list = new ArrayList<MutoonArticle>();
		while (cursor.moveToNext()) {
			MutoonArticle sura = new MutoonArticle(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Arguments are bound as book id, then article id.
	 */
	public synchronized List<MutoonVerse> ListMutoonArticleVerses(int book_id, int article_id) {
		String query = context.getString(R.string.list_mutoon_article_verses);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(article_id) };
		return getMutoonVerses(query, args);
	}

	/**
	 * Generic MutoonVerse reader; no match gives an empty list.
	 */
	private synchronized List<MutoonVerse> getMutoonVerses(String query, String[] args) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		List<MutoonVerse> list = new ArrayList<MutoonVerse>();
		while (cursor.moveToNext()) {
			MutoonVerse sura = new MutoonVerse(cursor);
			list.add(sura);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Sets one verse's saved flag, then recounts that article's saved verses and stores the total
	 * in saved_count. Both writes run in one transaction, and the count query uses the same
	 * handle, so it already sees the new flag. For example, with 3 saved verses before, saving a
	 * fourth stores 4. Returns the verse update's row count.
	 */
	public synchronized int setMutoonVerseSaved(int book_id, int article_id, int verse_id, boolean save) {
		int i = 1;
		SQLiteDatabase db = this.getWritableDatabase();
		int value = save == true ? i : 0;
		db.beginTransaction();
		ContentValues cc = new ContentValues();
		cc.put("saved", value);
		String[] args = new String[] { String.valueOf(article_id), String.valueOf(book_id), String.valueOf(verse_id) };
		int result = db.update("mutoon_verse", cc, "mutoon_article_id= ? and mutoon_book_id =? and verse_id =?", args);
		/*****
		 * update article
		 */
		int count = getArticleSavedVersesCount(book_id, article_id, db);
		cc = new ContentValues();
		cc.put("saved_count", count);
		args = new String[] { String.valueOf(article_id), String.valueOf(book_id) };
		db.update("mutoon_article", cc, "mutoon_article_id= ? and mutoon_book_id =?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * Mirrors setMutoonVerseSaved for the downloaded flag and the article's download_count, with
	 * the recount running on the same transaction handle.
	 */
	public synchronized int setMutoonVerseDownload(int book_id, int article_id, int verse_id, boolean download) {
		int d = 1;
		SQLiteDatabase db = this.getWritableDatabase();
		int value = download == true ? d : 0;
		db.beginTransaction();
		ContentValues cc = new ContentValues();
		cc.put("downloaded", value);
		String[] args = new String[] { String.valueOf(article_id), String.valueOf(book_id), String.valueOf(verse_id) };
		int result = db.update("mutoon_verse", cc, "mutoon_article_id= ? and mutoon_book_id =? and verse_id =?", args);
		/*****
		 * update article
		 */
		int count = getArticleDownloadedVersesCount(book_id, article_id, db);
		cc = new ContentValues();
		cc.put("download_count", count);
		args = new String[] { String.valueOf(article_id), String.valueOf(book_id) };
		db.update("mutoon_article", cc, "mutoon_article_id= ? and mutoon_book_id =?", args);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * Counts on the caller's handle so the result includes the update just made inside that
	 * caller's transaction.
	 */
	private synchronized int getArticleSavedVersesCount(int book_id, int article_id, SQLiteDatabase db) {
		String query = context.getString(R.string.get_mutoon_saved_article_verses_count);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(article_id) };
		return getCount(query, args, db);
	}

	/**
	 * Download counterpart of getArticleSavedVersesCount, also run on the caller's transaction
	 * handle.
	 */
	private synchronized int getArticleDownloadedVersesCount(int book_id, int article_id, SQLiteDatabase db) {
		String query = context.getString(R.string.get_mutoon_downloaded_article_verses_count);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(article_id) };
		return getCount(query, args, db);
	}

	/**
	 * Same extraction as the other getCount, but on the caller's handle and without closing it, so
	 * the surrounding transaction stays usable.
	 */
	private synchronized int getCount(String query, String[] args, SQLiteDatabase db) {
		Cursor cursor = db.rawQuery(query, args);
		int c = 0;
		if (cursor.moveToFirst())
			c = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return c;
	}

	/**
	 * Returns the verse for a book, article and verse triple, or null.
	 */
	public synchronized MutoonVerse getMutoonVerseWithId(int book_id, int article_id, int verse_id) {
		String query = context.getString(R.string.get_mutoon_verse_with_id);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(article_id), String.valueOf(verse_id) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		MutoonVerse article = null;
		if (cursor.moveToFirst()) {
			article = new MutoonVerse(cursor);
		}
		cursor.close();
		db.close();
		return article;
	}

	/**
	 * Same query as listMainMutoonBookSections, returned as an id-keyed map with row positions.
	 */
	public synchronized SparseArray<BookHierarchy> getMutoonBookHierarchyHash(int bookId) {
		String query = context.getString(R.string.list_main_mutoon_book_sections);
		String[] args = new String[] { String.valueOf(bookId) };
		return getBookHierarchyHash(query, args);
	}

	public synchronized List<BookHierarchy> getHadithBookAllHierarchies(int bookId) {
		String query = context.getString(R.string.get_hadith_book_all_hierachies);
		String[] args = new String[] { String.valueOf(bookId) };
		return getBookHierarchies(query, args);
	}

	/**
	 * The book id fills two placeholders of the stored query.
	 */
	public synchronized List<BookHierarchy> getMutoonBookAllHierarchies(int bookId) {
		String query = context.getString(R.string.get_mutoon_book_all_hierarchies);
		String[] args = new String[] { String.valueOf(bookId), String.valueOf(bookId) };
		return getBookHierarchies(query, args);
	}

	public synchronized List<MutoonArticle> getMutoonBookAllArticles(int bookId) {
		String query = context.getString(R.string.get_mutoon_book_all_articles);
		String[] args = new String[] { String.valueOf(bookId) };
		return getMutoonArticles(query, args);
	}

	/**
	 * Returns the mutoon article for a book and article pair, or null.
	 */
	public synchronized MutoonArticle getMutoonArticleWithId(int book_id, int article_id) {
		String query = context.getString(R.string.get_mutoon_article_with_id);
		String[] args = new String[] { String.valueOf(book_id), String.valueOf(article_id) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);
		MutoonArticle bookHierarchy = null;
		if (cursor.moveToFirst()) {
			bookHierarchy = new MutoonArticle(cursor);
		}
		cursor.close();
		db.close();
		return bookHierarchy;
	}

	public synchronized List<HierarchyArticle> getMutoonArticleHierarchies(int articleId, int bookId) {
		String query = context.getString(R.string.get_mutoon_article_hierarchies);
		String[] args = new String[] { String.valueOf(articleId), String.valueOf(bookId) };
		return getHArticles(query, args);
	}

	/**
	 * Arguments are bound book first, then article, the reverse of the parameter order.
	 */
	public synchronized List<MutoonVerse> listArticleDownloadedVerses(int articleId, int bookId) {
		String query = context.getString(R.string.get_mutoon_article_downloaded_verses);
		String[] args = new String[] { String.valueOf(bookId), String.valueOf(articleId) };
		return getMutoonVerses(query, args);
	}

	/**
	 * Resets the downloaded flag to 0 for every article of one hadith hierarchy, in both article
	 * and hierarchy_articles, inside one transaction. The arguments fill book id, hierarchy id,
	 * book id in that order for the subquery. Returns the count from the article table only.
	 */
	public synchronized int deleteHadithHierarchyArticles(int bookHierarchyId, int bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues cc = new ContentValues();
		cc.put("downloaded", 0);
		String[] args = new String[] { String.valueOf(bookId), String.valueOf(bookHierarchyId), String.valueOf(bookId) };
		int result = db.update(
				"article",
				cc,
				"book_id =? and article_id in (select article_id from hierarchy_articles where book_hierarchy_id =? and book_id =?)",
				args);
		cc = new ContentValues();
		cc.put("downloaded", 0);
		db.update("hierarchy_articles", cc,
				"book_id =? and article_id in (select article_id from hierarchy_articles where book_hierarchy_id =? and book_id =?)",
				args);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * Clears downloaded on every verse of every article under the hierarchy and zeroes those
	 * articles' download_count together, so the counters match the flags. Saved flags are not
	 * touched.
	 */
	public synchronized int deleteMutoonHierarchyVerses(int bookHierarchyId, int bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues cc = new ContentValues();
		cc.put("downloaded", 0);
		String[] args = new String[] { String.valueOf(bookId), String.valueOf(bookHierarchyId), String.valueOf(bookId) };
		int result = db.update(
				"mutoon_verse",
				cc,
				"mutoon_book_id =? and mutoon_article_id in  (select article_id from mutoon_hierarchy_articles where book_hierarchy_id =? and book_id =?)",
				args);
		cc = new ContentValues();
		cc.put("download_count", 0);
		db.update("mutoon_article", cc,
				"mutoon_book_id =? and mutoon_article_id in  (select article_id from mutoon_hierarchy_articles where book_hierarchy_id =? and book_id =?)",
				args);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * Single-article form: clears downloaded on its verses and sets its download_count to 0 in one
	 * transaction.
	 */
	public synchronized int deleteMutoonHierarchyArticleVerses(int mutoonArticleId, int bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		ContentValues cc = new ContentValues();
		cc.put("downloaded", 0);
		String[] args = new String[] { String.valueOf(mutoonArticleId), String.valueOf(bookId) };
		int result = db.update("mutoon_verse", cc, "mutoon_article_id =? and mutoon_book_id =?", args);
		cc = new ContentValues();
		cc.put("download_count", 0);
		db.update("mutoon_article", cc, "mutoon_article_id =? and mutoon_book_id =?", args);

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return result;
	}

	/**
	 * The page id fills two placeholders before the interpretation id; rows are built with the
	 * cursor constructor's second argument set to true.
	 */
	public synchronized List<Interpretation> getPageTopicalInterpretation(int pageId, int interpretationId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_page_topical_interpretation);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(pageId), String.valueOf(interpretationId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<Interpretation> rows = new ArrayList<Interpretation>();
		while (cursor.moveToNext()) {
			Interpretation row = new Interpretation(cursor, true);
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}

	/**
	 * Columns are read by position, 0, 1, 2 and 5, so the stored query's select list must keep
	 * that order; columns 3 and 4 are not read here.
	 */
	public synchronized List<Interpretation> getQuranPageTranslation(int pageId, int translationId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_page_translation);
		String[] args = new String[] { String.valueOf(pageId), String.valueOf(translationId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<Interpretation> rows = new ArrayList<Interpretation>();
		while (cursor.moveToNext()) {
			Interpretation row = new Interpretation();
			row.setInterpretation_id(cursor.getInt(0));
			row.setSuraId(cursor.getInt(1));
			row.setStart(cursor.getInt(2));
			row.setEnd(cursor.getInt(2));
			row.setText(cursor.getString(5));
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}

	/**
	 * Picks the English or Arabic variant of the query from Helper.isNotArabic, then binds first
	 * sura, last sura and juz in that order.
	 */
	public synchronized List<Qur2anPageMetadata> getQur2anPageMetadata(int firstVerseSuraID, int lastVerseSuraID, int juz) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery;
		if (Helper.isNotArabic(context)) {
			sqlQuery = context.getString(R.string.get_partId_suraName_en);
		} else {
			sqlQuery = context.getString(R.string.get_partId_suraName_ar);
		}

		String[] args = new String[] { String.valueOf(firstVerseSuraID), String.valueOf(lastVerseSuraID), String.valueOf(juz) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<Qur2anPageMetadata> metaData = new ArrayList<Qur2anPageMetadata>();
		while (cursor.moveToNext()) {
			Qur2anPageMetadata record = new Qur2anPageMetadata(cursor);
			metaData.add(record);
		}
		cursor.close();
		db.close();
		return metaData;
	}

	/**
	 * Keyed by the suraId column so callers can fetch a title directly by sura number.
	 */
	public synchronized SparseArray<Sura> getSuraTitles() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_sura_titles);
		Cursor cursor = db.rawQuery(sqlQuery, null);
		SparseArray<Sura> suras = new SparseArray<Sura>();
		while (cursor.moveToNext()) {
			suras.put(cursor.getInt(cursor.getColumnIndex("suraId")), new Sura(cursor));
		}
		cursor.close();
		db.close();
		return suras;
	}

	/**
	 * Expects the query to return at least one row and reads pageId from the first.
	 */
	public synchronized int getSuraStartPage(int suraId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_start_page_sura);
		String[] args = new String[] { String.valueOf(suraId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		cursor.moveToNext();
		int page = cursor.getInt(cursor.getColumnIndex("pageId"));
		cursor.close();
		db.close();
		return page;
	}

	/**
	 * Uses the same stored query as getSuraFromId; returns null when the sura id has no row.
	 */
	public synchronized Sura getSuraNamesFromId(int suraId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_sura_name_from_id);
		String[] args = new String[] { String.valueOf(suraId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Sura sura = null;
		if (cursor.moveToNext())
			sura = new Sura(cursor);
		cursor.close();
		db.close();
		return sura;
	}

	/**
	 * Uses the query that also returns the verse count, so the Sura carries both names and count;
	 * null when absent.
	 */
	public synchronized Sura getSuraNamesAndVersesFromId(int suraId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_sura_verses_count_name_from_id);
		String[] args = new String[] { String.valueOf(suraId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Sura sura = null;
		if (cursor.moveToNext())
			sura = new Sura(cursor);
		cursor.close();
		db.close();
		return sura;
	}

	public synchronized Sura getSuraFromId(int suraId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_sura_name_from_id);
		String[] args = new String[] { String.valueOf(suraId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Sura sura = null;
		if (cursor.moveToNext())
			sura = new Sura(cursor);
		cursor.close();
		db.close();
		return sura;
	}

	/**
	 * Reads origin_id from the first row; the query is expected to return one.
	 */
	public synchronized int getRewayaOrigin(int rewayaId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_rewaya_origin);
		String[] args = new String[] { String.valueOf(rewayaId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		cursor.moveToNext();
		int max_verses = cursor.getInt(cursor.getColumnIndex("origin_id"));
		cursor.close();
		db.close();
		return max_verses;
	}

	/**
	 * Returns the matching bookmark if one exists; otherwise it inserts one through insertBookmark
	 * and reloads it with getBookmarkById. The match criteria depend on type, as built below.
	 */
	public synchronized Bookmark insertBookmarkIfNotExists(String type, int bookId, int pageIndex, int verseId, int articleId,
			int quranRewayaId, String title, boolean isHierarchy, int mutoonVerseListId, boolean isDefault, int bookmarkColor) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "";
		ArrayList<String> selectionArgsList = new ArrayList<String>();
		selectionArgsList.add(type);
		selectionArgsList.add(String.valueOf(bookId));
		// Argument lists by type. Quraan: type, book, page, article, verse, rewaya. Hadith: type,
		// book, article, hierarchy flag as 1 or 0. Mutoon: type, book, page, verse. Type matching
		// here ignores case.
		if (type.equalsIgnoreCase("Quraan")) {
			sqlQuery = context.getString(R.string.get_quran_bookmark_record);
			selectionArgsList.add(String.valueOf(pageIndex));
			selectionArgsList.add(String.valueOf(articleId));
			selectionArgsList.add(String.valueOf(verseId));
			selectionArgsList.add(String.valueOf(quranRewayaId));
		} else if (type.equalsIgnoreCase("Hadith")) {
			sqlQuery = context.getString(R.string.get_hadith_bookmark_record);
			selectionArgsList.add(String.valueOf(articleId));
			selectionArgsList.add(String.valueOf(isHierarchy ? 1 : 0));
		} else if (type.equalsIgnoreCase("Mutoon")) {
			sqlQuery = context.getString(R.string.get_mutoon_bookmark_record);
			selectionArgsList.add(String.valueOf(pageIndex));
			selectionArgsList.add(String.valueOf(verseId));
		}
		String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
		Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
		Bookmark newBookmark = null;
		if (cursor.moveToNext())
			newBookmark = new Bookmark(cursor);
		else {
			int bookmarkId = insertBookmark(type, bookId, pageIndex, verseId, articleId, quranRewayaId, title, isHierarchy,
					mutoonVerseListId, isDefault, bookmarkColor);
			newBookmark = getBookmarkById(bookmarkId);
		}
		cursor.close();
		db.close();
		return newBookmark;
	}

	/**
	 * Writes every bookmark column as given, turning the two booleans into 1 or 0. It returns the
	 * new row id, or -1 if the insert fails.
	 */
	public synchronized int insertBookmark(String type, int bookId, int pageIndex, int verseId, int articleId, int quranRewayaId,
			String title, boolean isHierarchy, int mutoonVerseListId, boolean isDefault, int bookmarkColor) {
		SQLiteDatabase db = this.getWritableDatabase();
		int bookmarkId;
		ContentValues cc = new ContentValues();
		cc.put("type", type);
		cc.put("book_id", bookId);
		cc.put("page_index", pageIndex);
		cc.put("verse_id", verseId);
		cc.put("article_id", articleId);
		cc.put("rewaya_id", quranRewayaId);
		Log.e("dev saverewayaid", "" + quranRewayaId);
		cc.put("title", title);
		cc.put("is_hadith_hierarchy", isHierarchy ? 1 : 0);
		cc.put("mutoon_verse_list_id", mutoonVerseListId);
		cc.put("is_default", isDefault ? 1 : 0);
		cc.put("bookmark_color", bookmarkColor);
		bookmarkId = (int) db.insert("Bookmark", null, cc);
		db.close();
		Log.e("dev newbookmarkid", "" + bookmarkId);
		return bookmarkId;
	}

	/**
	 * The where clause comes from resources and takes the bookmark id as its only argument.
	 */
	public synchronized void deleteBookmark(int bookmarkId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = context.getString(R.string.delete_bookmark_where_clause);
		String[] args = new String[] { String.valueOf(bookmarkId) };
		db.delete("Bookmark", whereClause, args);
		db.close();
	}

	/**
	 * Quraan lists use the khatma-joined query and add the rewaya id. Hadith uses its own query
	 * with only type and book. Any other type falls back to the generic query with the same two
	 * arguments.
	 */
	public synchronized List<Bookmark> getBookmarkList(String type, int bookId, int quranRewayaId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "";
		ArrayList<String> selectionArgsList = new ArrayList<String>();
		selectionArgsList.add(type);
		selectionArgsList.add(String.valueOf(bookId));
		if (type.equalsIgnoreCase("Quraan")) {
			sqlQuery = context.getString(R.string.get_quran_bookmark_list_with_khatma);
			selectionArgsList.add(String.valueOf(quranRewayaId));
		} else if (type.equalsIgnoreCase("Hadith")) {
			sqlQuery = context.getString(R.string.get_hadith_bookmark_list);
		} else {
			sqlQuery = context.getString(R.string.get_bookmark_list);
		}
		String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
		Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
		List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
		while (cursor.moveToNext()) {
			Bookmark bookmark = new Bookmark(cursor);
			bookmarkList.add(bookmark);
		}
		cursor.close();
		db.close();
		return bookmarkList;
	}

	/**
	 * Reads the text column of the first row; the query is expected to return a row for any valid
	 * sura.
	 */
	public synchronized String getSuraEncodedTitle(int suraId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_sura_title_encoded);
		String[] args = new String[] { String.valueOf(suraId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		cursor.moveToNext();
		String title = cursor.getString(cursor.getColumnIndex("text"));
		cursor.close();
		db.close();
		return title;
	}

	/**
	 * Binds type, book and rewaya; returns null when no bookmark matches.
	 */
	public synchronized Bookmark getLatestBookmark(String type, int bookId, int rewayaId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_latest_bookmark_record);
		String[] args = new String[] { type, String.valueOf(bookId), String.valueOf(rewayaId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Bookmark newBookmark = null;
		if (cursor.moveToNext())
			newBookmark = new Bookmark(cursor);
		cursor.close();
		db.close();
		return newBookmark;
	}

	/**
	 * Returns the id of the default bookmark for type, book and rewaya, or -1 when none exists.
	 */
	private synchronized int getDefaultBookmarkRecord(String type, int bookId, int rewayaId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_default_bookmark_record);
		String[] args = new String[] { type, String.valueOf(bookId), String.valueOf(rewayaId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		int bookmarkId = -1;
		if (cursor.moveToNext()) {
			Bookmark theBookmark = new Bookmark(cursor);
			bookmarkId = theBookmark.getId();
		}
		cursor.close();
		return bookmarkId;
	}

	/**
	 * Keeps one default bookmark per type, book and rewaya. Hadith stores the article id, other
	 * types the page index. An existing default is updated in place; otherwise a full row is
	 * inserted with is_default 1 and -1 in the unused fields. For example, Quraan page 42 with no
	 * default inserts page_index 42, article_id -1 and verse_id -1. Type matching here is
	 * case-sensitive.
	 */
	public synchronized void editDefaultBookmark(String type, int bookId, int rewayaId, int pageIndex, int articleId,
			boolean isHierarchy) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		if (type.equals("Hadith")) {
			cc.put("article_id", articleId);
		} else
			cc.put("page_index", pageIndex);
		cc.put("is_hadith_hierarchy", isHierarchy ? 1 : 0);
		int bookmarkId = getDefaultBookmarkRecord(type, bookId, rewayaId);
		if (bookmarkId != -1)
			db.update("Bookmark", cc, "_ID = " + bookmarkId, null);
		else {
			cc.put("type", type);
			cc.put("book_id", bookId);
			if (type.equals("Hadith")) {
				cc.put("page_index", -1);
				cc.put("article_id", articleId);
			} else {
				cc.put("page_index", pageIndex);
				cc.put("article_id", -1);
			}
			cc.put("verse_id", -1);
			cc.put("rewaya_id", rewayaId);
			cc.put("title", "");
			cc.put("is_hadith_hierarchy", isHierarchy ? 1 : 0);
			cc.put("mutoon_verse_list_id", -1);
			cc.put("is_default", 1);
			db.insert("Bookmark", null, cc);
		}
		db.close();
	}

	/**
	 * Arguments are bound as type, line, rewaya, page, book; returns the first matching note or
	 * null.
	 */
	public synchronized Note getNoteofLine(int lineId, String type, int rewayaId, int pageId, int mainBookId) {
		Note note;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_note_of_line);
		String[] args = new String[] { type, String.valueOf(lineId), String.valueOf(rewayaId), String.valueOf(pageId),
				String.valueOf(mainBookId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		if (cursor.getCount() != 0) {
			cursor.moveToNext();
			note = new Note(cursor);
			cursor.close();
			db.close();
		} else {
			note = null;
			cursor.close();
			db.close();
		}
		return note;
	}

	/**
	 * Inserts every note field and returns the new row id, or -1 on failure.
	 */
	public synchronized long insertNewNote(Note note) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("type", note.getType());
		cc.put("book_id", note.getBook_id());
		cc.put("pageId", note.getPageId());
		cc.put("lineId", note.getLineId());
		cc.put("rewayaId", note.getRewayaId());
		cc.put("text", note.getText());
		cc.put("title", note.getTitle());
		cc.put("verseId", note.getVerseId());
		cc.put("suraId", note.getSuraId());
		long newNoteId = db.insert("Note", null, cc);
		db.close();
		return newNoteId;
	}

	/**
	 * Flattens the start and end points into four coordinate columns beside the pen settings;
	 * returns the new row id, or -1 on failure.
	 */
	public synchronized long insertDrawingPath(DrawingPath drawingPath) {
		Log.d("thickness", "thick: " + drawingPath.getThickness());
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("type", drawingPath.getType());
		cc.put("book_id", drawingPath.getBook_id());
		cc.put("pageId", drawingPath.getPageId());
		cc.put("rewayaId", drawingPath.getQuranRewayaId());
		cc.put("suraId", drawingPath.getSuraId());
		cc.put("startPointX", drawingPath.getStartPoint().getX());
		cc.put("startPointY", drawingPath.getStartPoint().getY());
		cc.put("endPointX", drawingPath.getEndPoint().getX());
		cc.put("endPointY", drawingPath.getEndPoint().getY());
		cc.put("penType", drawingPath.getPenType());
		cc.put("penColor", drawingPath.getPenColor());
		cc.put("penThickness", drawingPath.getThickness());
		long newDrawingPathId = db.insert("drawing_path", null, cc);

		db.close();
		return newDrawingPathId;
	}

	/**
	 * Inserts all paths in one transaction and returns their row ids in input order, -1 for any
	 * failed insert. Given an empty list it returns null rather than an empty list.
	 */
	public synchronized ArrayList<Long> bulkInsertDrawingPath(ArrayList<DrawingPath> drawingPaths) {
		ArrayList<Long> generatedIds = null;
		if (drawingPaths != null && drawingPaths.size() > 0) {
			generatedIds = new ArrayList<Long>();
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			for (int i = 0; i < drawingPaths.size(); i++) {
				DrawingPath path = drawingPaths.get(i);
				ContentValues cc = new ContentValues();
				cc.put("type", path.getType());
				cc.put("book_id", path.getBook_id());
				cc.put("pageId", path.getPageId());
				cc.put("rewayaId", path.getQuranRewayaId());
				cc.put("suraId", path.getSuraId());
				cc.put("startPointX", path.getStartPoint().getX());
				cc.put("startPointY", path.getStartPoint().getY());
				cc.put("endPointX", path.getEndPoint().getX());
				cc.put("endPointY", path.getEndPoint().getY());
				cc.put("penType", path.getPenType());
				cc.put("penColor", path.getPenColor());
				long newDrawingPathId = db.insert("drawing_path", null, cc);

				generatedIds.add(newDrawingPathId);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		db.close();
		return generatedIds;
	}

	/**
	 * Stores one point with the id of the drawing_path row it belongs to.
	 */
	public synchronized long insertLinePoint(LinePoint linePoint) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("pointX", linePoint.getPoint().getX());
		cc.put("pointY", linePoint.getPoint().getY());
		cc.put("pathId", linePoint.getPathId());
		long newLinePointId = db.insert("line_point", null, cc);

		db.close();
		return newLinePointId;
	}

	/**
	 * Inserts all points in one transaction; endTransaction in finally rolls them all back if any
	 * insert throws.
	 */
	public synchronized void bulkInsertLinePoint(ArrayList<LinePoint> linePointCollection) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			for (int i = 0; i < linePointCollection.size(); i++) {
				LinePoint linePoint = linePointCollection.get(i);
				ContentValues cc = new ContentValues();
				cc.put("pointX", linePoint.getPoint().getX());
				cc.put("pointY", linePoint.getPoint().getY());
				cc.put("pathId", linePoint.getPathId());
				db.insert("line_point", null, cc);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		db.close();
	}

	/**
	 * Deletes only drawing_path rows for the page; their line_point rows are keyed by pathId and
	 * removed through deleteLinePoints or deleteAllLinePointsForPage.
	 */
	public synchronized void deleteAllDrawingsForPage(int pageId, String type, int rewayaId, int bookId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "type = ? and pageId = ? and rewayaId = ? and book_id = ?";
		String[] whereArgs = new String[] { type, String.valueOf(pageId), String.valueOf(rewayaId), String.valueOf(bookId) };
		db.delete("drawing_path", whereClause, whereArgs);
		db.close();
	}

	/**
	 * Removes every point stored for one path id.
	 */
	public synchronized void deleteLinePoints(int drawingId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = "pathId = ?";
		String[] whereArgs = new String[] { String.valueOf(drawingId) };
		db.delete("line_point", whereClause, whereArgs);
		db.close();
	}

	/**
	 * Deletes the points of each given path in one transaction, using the ids on the supplied
	 * objects.
	 */
	public synchronized void deleteAllLinePointsForPage(ArrayList<DrawingPath> drawingPathList) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			for (int i = 0; i < drawingPathList.size(); i++) {
				String whereClause = "pathId = ?";
				String[] whereArgs = new String[] { String.valueOf(drawingPathList.get(i).getId()) };
				db.delete("line_point", whereClause, whereArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		db.close();
	}

	/**
	 * Updates only the text column of the note with that id and returns the number of rows
	 * changed.
	 */
	public synchronized int modifyNoteText(Note modifiedNote) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("text", modifiedNote.getText());
		String whereClause = "_ID = ?";
		String[] args = new String[] { String.valueOf(modifiedNote.getId()) };
		int affectedRowCount = db.update("Note", cc, whereClause, args);
		db.close();
		return affectedRowCount;
	}

	/**
	 * Arguments are bound as type, page, rewaya, book; the list is pre-sized from the cursor
	 * count.
	 */
	public synchronized List<Note> listNotesForPage(int pageId, String type, int rewayaId, int bookId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_notes_of_page);
		String[] args = new String[] { type, String.valueOf(pageId), String.valueOf(rewayaId), String.valueOf(bookId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<Note> notes = new ArrayList<Note>(cursor.getCount());
		while (cursor.moveToNext()) {
			notes.add(new Note(cursor));
		}
		cursor.close();
		db.close();
		return notes;
	}

	/**
	 * Loads the page's paths, closes the database, then fills each path's points through
	 * getLinePointsForEachPath, which reopens it. The second step is skipped when there are no
	 * paths.
	 */
	public synchronized List<DrawingPath> getDrawingPathList(int pageId, String type, int rewayaId, int bookId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_drawings_of_page);
		String[] args = new String[] { type, String.valueOf(pageId), String.valueOf(rewayaId), String.valueOf(bookId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<DrawingPath> drawings = new ArrayList<DrawingPath>(cursor.getCount());
		while (cursor.moveToNext()) {
			drawings.add(new DrawingPath(cursor));
		}
		cursor.close();
		db.close();
		if (drawings.size() > 0)
			getLinePointsForEachPath(drawings);
		return drawings;
	}

	/**
	 * Runs one points query per path and attaches the result to that path object, so the given
	 * list is changed in place and returned.
	 */
	public synchronized List<DrawingPath> getLinePointsForEachPath(List<DrawingPath> paths) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		for (int i = 0; i < paths.size(); i++) {
			String sqlQuery = context.getString(R.string.list_points_of_drawing);
			String[] args = new String[] { String.valueOf(paths.get(i).getId()) };
			cursor = db.rawQuery(sqlQuery, args);

			ArrayList<LinePoint> linePointsList = new ArrayList<LinePoint>(cursor.getCount());
			while (cursor.moveToNext()) {
				linePointsList.add(new LinePoint(cursor));
			}
			paths.get(i).setLinePoints(linePointsList);
			cursor.close();
		}
		if (cursor != null)
			cursor.close();
		db.close();
		return paths;
	}

	/**
	 * Returns true when at least one note row was deleted.
	 */
	public synchronized boolean deleteNote(long noteId) {
		int response = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = context.getString(R.string.delete_note_where);
		String[] args = new String[] { String.valueOf(noteId) };
		response = db.delete("Note", whereClause, args);
		return response > 0 ? true : false;
	}

	/**
	 * Returns the bookmark with that id, or null.
	 */
	public synchronized Bookmark getBookmarkById(int bookmarkId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_bookmark_by_id);
		String[] args = new String[] { String.valueOf(bookmarkId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Bookmark bookmark = null;
		if (cursor.moveToNext()) {
			bookmark = new Bookmark(cursor);
		}
		cursor.close();
		db.close();
		return bookmark;
	}

	/**
	 * Same lookup through the khatma-joined query.
	 */
	public synchronized Bookmark getBookmarkByIdWithKhatma(int bookmarkId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_bookmark_by_id_with_khatma);
		String[] args = new String[] { String.valueOf(bookmarkId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Bookmark bookmark = null;
		if (cursor.moveToNext()) {
			bookmark = new Bookmark(cursor);
		}
		cursor.close();
		db.close();
		return bookmark;
	}

	/**
	 * Arguments are bound as type, rewaya, book; it lists every note of the book, not only one
	 * page.
	 */
	public synchronized List<Note> listNotesForBook(String type, int rewayaId, int bookId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_notes_of_book);
		String[] args = new String[] { type, String.valueOf(rewayaId), String.valueOf(bookId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<Note> notes = new ArrayList<Note>(cursor.getCount());
		while (cursor.moveToNext()) {
			notes.add(new Note(cursor));
		}
		cursor.close();
		db.close();
		return notes;
	}

	/**
	 * Unlike getDrawingPathList, this loads the path rows only and does not fill their line
	 * points.
	 */
	public synchronized List<DrawingPath> listDrawingsForBook(String type, int rewayaId, int bookId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_drawings_of_book);
		String[] args = new String[] { type, String.valueOf(rewayaId), String.valueOf(bookId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<DrawingPath> drawingPaths = new ArrayList<DrawingPath>(cursor.getCount());
		while (cursor.moveToNext()) {
			drawingPaths.add(new DrawingPath(cursor));
		}
		cursor.close();
		db.close();
		return drawingPaths;
	}

	/**
	 * Overwrites page, verse, article, hierarchy flag and mutoon list id on the bookmark whose _ID
	 * matches; the id is concatenated into the where clause.
	 */
	public synchronized void editBookmarkRecord(int bookmarkRecordId, int pageIndex, int articleId, int verseId,
			boolean isHierarchy, int mutoonVerseListId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("page_index", pageIndex);
		cc.put("verse_id", verseId);
		cc.put("article_id", articleId);
		cc.put("is_hadith_hierarchy", isHierarchy ? 1 : 0);
		cc.put("mutoon_verse_list_id", mutoonVerseListId);
		db.update("Bookmark", cc, "_ID = " + bookmarkRecordId, null);
	}

	/**
	 * Argument lists by type. Quraan: type, book, rewaya, page. Hadith: type, book, article,
	 * hierarchy flag. Any other type: type, book, page.
	 */
	public synchronized List<Bookmark> getBookmarksInPage(String type, int bookId, int rewayaId, int pageIndex, int articleId,
			boolean isHierarchy) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "";
		ArrayList<String> selectionArgsList = new ArrayList<String>();
		selectionArgsList.add(type);
		selectionArgsList.add(String.valueOf(bookId));
		if (type.equalsIgnoreCase("Quraan")) {
			sqlQuery = context.getString(R.string.get_bookmarks_in_page_quraan);
			selectionArgsList.add(String.valueOf(rewayaId));
			selectionArgsList.add(String.valueOf(pageIndex));
		} else if (type.equalsIgnoreCase("Hadith")) {
			sqlQuery = context.getString(R.string.get_bookmarks_in_page_hadith);
			selectionArgsList.add(String.valueOf(articleId));
			selectionArgsList.add(String.valueOf(isHierarchy ? 1 : 0));
		} else {
			sqlQuery = context.getString(R.string.get_bookmarks_in_page_mutoon);
			selectionArgsList.add(String.valueOf(pageIndex));
		}
		String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
		Cursor cursor = db.rawQuery(sqlQuery, selectionArgs);
		List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
		while (cursor.moveToNext()) {
			Bookmark bookmark = new Bookmark(cursor);
			bookmarkList.add(bookmark);
		}
		cursor.close();
		db.close();
		return bookmarkList;
	}

	/**
	 * The query uses the substituted id, but each VerseSegments is still built with the caller's
	 * qareeId. Results are keyed by getIdentifier, so a later row with the same identifier
	 * replaces an earlier one.
	 */
	public synchronized Map<String, VerseSegments> getQuranSegmentsInPage(int qareeId, int pageId) {
		int id = qareeId;
		// qaree 105 uses the segments stored for qaree 103
		if (qareeId == 105)
			id = 103;
		Map<String, VerseSegments> segmentsHashMap = new HashMap<String, VerseSegments>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_quran_segments_in_page);
		String[] args = new String[] { String.valueOf(id), String.valueOf(pageId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			VerseSegments seg = new VerseSegments(cursor, qareeId);
			segmentsHashMap.put(seg.getIdentifier(), seg);
		}
		cursor.close();
		db.close();
		return segmentsHashMap;
	}

	/**
	 * The loop leaves the last row when several match; returns null when none does.
	 */
	public synchronized Qaree getQareeById(int qareeId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_qaree_by_id);
		String[] args = new String[] { String.valueOf(qareeId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Qaree qaree = null;
		while (cursor.moveToNext()) {
			qaree = new Qaree(cursor);
		}
		cursor.close();
		db.close();
		return qaree;
	}

	/**
	 * Stores one recording with its upload flag as 1 or 0 and returns the new row id.
	 */
	public synchronized long insertNewQuranRecordedFile(QuranRecordedFile record) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("SURA_ID", record.getSuraId());
		cc.put("START_VERSE_ID", record.getStartVerseId());
		cc.put("END_VERSE_ID", record.getEndVerseId());
		cc.put("FILE_PATH", record.getFilePath());
		cc.put("IS_UPLOADED", record.isUploaded() ? 1 : 0);
		cc.put("rewayaId", record.getRewayaId());
		cc.put("REMOTE_FILE_NAME", record.getRemoteFileName());
		long newRecordId = db.insert("quran_recorded_files", null, cc);
		db.close();
		return newRecordId;
	}

	/**
	 * Binds 0, matching the value insertNewQuranRecordedFile stores when isUploaded is false.
	 */
	public synchronized List<QuranRecordedFile> listQuranRecordedFileNotUploaded() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_not_uploaded_quran_recorded_files);
		String[] args = new String[] { String.valueOf(0) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<QuranRecordedFile> recordedFiles = new ArrayList<QuranRecordedFile>(cursor.getCount());
		while (cursor.moveToNext()) {
			recordedFiles.add(new QuranRecordedFile(cursor));
		}
		cursor.close();
		db.close();
		return recordedFiles;
	}

	/**
	 * Sets the upload flag and remote file name on the row with this record's id and returns the
	 * number of rows changed.
	 */
	public synchronized int setQuranRecordedFileUploaded(QuranRecordedFile record, String remoteFileName, boolean isUploaded) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put("IS_UPLOADED", isUploaded ? 1 : 0);
		cc.put("REMOTE_FILE_NAME", remoteFileName);
		String whereClause = "_ID = ?";
		String[] args = new String[] { String.valueOf(record.getId()) };
		int affectedRowCount = db.update("quran_recorded_files", cc, whereClause, args);
		db.close();
		return affectedRowCount;
	}

	/**
	 * Counts not-uploaded recordings with the same rewaya, sura and verse span. The arguments are
	 * bound as rewaya, sura, start verse, end verse, then 0, and the count is read from column 0
	 * of the first row.
	 */
	public synchronized int getSimilarNotUploadedFileCount(QuranRecordedFile record) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.count_not_uploaded_quran_recorded_files);
		String[] args = new String[] { String.valueOf(record.getRewayaId()), String.valueOf(record.getSuraId()),
				String.valueOf(record.getStartVerseId()), String.valueOf(record.getEndVerseId()), String.valueOf(0) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * fromVerse and toVerse are formatted into the query text through getString's format arguments
	 * rather than bound; only rewaya and sura are bound.
	 */
	public synchronized List<QuranRecordedFile> listQuranRecordedFilesAtInterval(int rewayaId, int suraId, int fromVerse,
			int toVerse) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_quran_recorded_at_interval, fromVerse, toVerse);
		String[] args = new String[] { String.valueOf(rewayaId), String.valueOf(suraId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		List<QuranRecordedFile> recordedFiles = new ArrayList<QuranRecordedFile>(cursor.getCount());
		while (cursor.moveToNext()) {
			recordedFiles.add(new QuranRecordedFile(cursor));
		}
		cursor.close();
		db.close();
		return recordedFiles;
	}

	/**
	 * True when the count query returns a positive number for the substituted qaree id.
	 */
	public synchronized boolean qareeHasSegments(int qareeId) {
		int id = qareeId;
		// qaree 105 uses the segments stored for qaree 103
		if (qareeId == 105)
			id = 103;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.count_quran_segments_for_qaree);
		String[] args = new String[] { String.valueOf(id) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		boolean hasSegments = false;
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			hasSegments = count > 0;
		}
		cursor.close();
		return hasSegments;
	}

	/**
	 * Wraps the search text in percent signs for a LIKE match, so "rahma" becomes "%rahma%". Limit
	 * and offset are bound as text for paging. The search database is attached first and the
	 * connection is kept open so the attachment stays in place.
	 */
	public synchronized List<SearchResult> searchHadithBook(int bookId, String searchText, int limit, int offset) {
		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		String sqlQuery = context.getString(R.string.search_hadith);
		String[] args = new String[] { String.valueOf(bookId), "%" + searchText + "%", String.valueOf(limit),
				String.valueOf(offset) };
		SQLiteDatabase db = this.getReadableDatabase();
		attachSearchDatabase(db);
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			SearchResult result = new SearchResult();
			result.setItemId(cursor.getInt(0));
			result.setMatch(cursor.getString(1));
			result.setMatchIndex(cursor.getInt(2));
			searchResults.add(result);
		}
		cursor.close();
		return searchResults;
	}

	/**
	 * Column 0 is the section id and column 1 the item id, then the match text and its index; note
	 * the order differs from searchHadithBook.
	 */
	public synchronized List<SearchResult> searchMutoonBook(int bookId, String searchText, int limit, int offset) {
		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		String sqlQuery = context.getString(R.string.search_mutoon);
		String[] args = new String[] { String.valueOf(bookId), "%" + searchText + "%", String.valueOf(limit),
				String.valueOf(offset) };
		SQLiteDatabase db = this.getReadableDatabase();
		attachSearchDatabase(db);
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			SearchResult result = new SearchResult();
			result.setItemId(cursor.getInt(1));
			result.setSectionId(cursor.getInt(0));
			result.setMatch(cursor.getString(2));
			result.setMatchIndex(cursor.getInt(3));
			searchResults.add(result);
		}
		cursor.close();
		return searchResults;
	}

	/**
	 * Reads page, section, item, match and match index from columns 0 to 4 in that order.
	 */
	public synchronized List<SearchResult> searchQuran(String searchText, int limit, int offset) {
		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		String sqlQuery = context.getString(R.string.search_quran);
		String[] args = new String[] { "%" + searchText + "%", String.valueOf(limit), String.valueOf(offset) };
		SQLiteDatabase db = this.getReadableDatabase();
		attachSearchDatabase(db);
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			SearchResult result = new SearchResult();
			result.setPageId(cursor.getInt(0));
			result.setSectionId(cursor.getInt(1));
			result.setItemId(cursor.getInt(2));
			result.setMatch(cursor.getString(3));
			result.setMatchIndex(cursor.getInt(4));
			searchResults.add(result);
		}
		cursor.close();
		return searchResults;
	}

	/**
	 * Keeps the first column of the last row returned, or 0 when no row comes back; it uses the
	 * same percent-wrapped pattern as searchHadithBook.
	 */
	public synchronized int searchHadithBookCount(int bookId, String searchText) {
		int count = 0;
		String sqlQuery = context.getString(R.string.search_hadith_count);
		String[] args = new String[] { String.valueOf(bookId), "%" + searchText + "%" };
		SQLiteDatabase db = this.getReadableDatabase();
		attachSearchDatabase(db);
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Count form of searchMutoonBook, with the same attachment step and the same last-row-wins
	 * reading.
	 */
	public synchronized int searchMutoonBookCount(int bookId, String searchText) {
		int count = 0;
		String sqlQuery = context.getString(R.string.search_mutoon_count);
		String[] args = new String[] { String.valueOf(bookId), "%" + searchText + "%" };
		SQLiteDatabase db = this.getReadableDatabase();
		attachSearchDatabase(db);
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * Count form of searchQuran; it takes the pattern as its only argument.
	 */
	public synchronized int searchQuranCount(String searchText) {
		int count = 0;
		String sqlQuery = context.getString(R.string.search_quran_count);
		String[] args = new String[] { "%" + searchText + "%" };
		SQLiteDatabase db = this.getReadableDatabase();
		attachSearchDatabase(db);
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * File check only; it does not test whether the file is a usable database.
	 */
	public synchronized boolean isSearchDataBaseExists() {
		File file = new File(searchDbPath);
		return file.exists();
	}

	/**
	 * Downloads the zipped search database, writes its first entry to searchDbPath, and reports
	 * success. A missing download stream or any I/O failure yields false, and the partial file is
	 * removed below.
	 */
	public synchronized boolean installSearchDatabase() {
		InputStream searchZipStream = WebService.getContentInputStream(SEARCH_DATABASE_URL);
		boolean success = true;
		if (searchZipStream == null) {
			success = false;
		} else {
			InputStream dbInputStream = null;
			OutputStream dbOutputStream = null;
			try {
				dbInputStream = UnZipper.getFirstFileZipStream(searchZipStream);
				// Returns before the output file is created, so there is nothing on disk to
				// remove; the finally block still closes the download stream.
				if (dbInputStream == null) {
					return false;
				}
				dbOutputStream = new FileOutputStream(searchDbPath);
				byte[] buffer = new byte[200 * 1024];
				int length;
				while ((length = dbInputStream.read(buffer)) > 0) {
					dbOutputStream.write(buffer, 0, length);
				}
				dbOutputStream.flush();
				dbOutputStream.close();
				dbInputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				success = false;
			} catch (IOException ex) {
				ex.printStackTrace();
				success = false;
			} finally {
				Helper.closeQuietly(dbOutputStream);
				Helper.closeQuietly(dbInputStream);
				Helper.closeQuietly(searchZipStream);
			}
		}
		// Removing a half-written file keeps isSearchDataBaseExists from reporting a broken
		// download as installed.
		if (!success) {
			File f = new File(searchDbPath);
			if (f.exists()) {
				f.delete();
			}
		}
		return success;
	}

	/**
	 * Lists the databases attached to this connection and attaches the search file only if its
	 * alias is absent; attaching the same alias twice would raise an SQLite error. After the main
	 * database is closed and reopened, the check finds no alias and attaches again.
	 */
	private synchronized void attachSearchDatabase(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("pragma database_list", null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			if (name.equals(SEARCH_DATABASE_NAME)) {
				cursor.close();
				return;
			}
		}
		cursor.close();
		// The path goes into single quotes in the statement text, since ATTACH is run through
		// execSQL with no bound arguments.
		db.execSQL("ATTACH DATABASE '" + searchDbPath + "' as " + SEARCH_DATABASE_NAME);
	}

	/**
	 * Lists all interpretation sources; the handle is left open.
	 */
	public synchronized List<InterpretationSource> getInterpretationSources() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_interpretation_sources);
		Cursor cursor = db.rawQuery(sqlQuery, null);
		List<InterpretationSource> sources = new ArrayList<InterpretationSource>();
		while (cursor.moveToNext()) {
			InterpretationSource source = new InterpretationSource(cursor);
			sources.add(source);
		}
		cursor.close();
		return sources;
	}

	/**
	 * Lists all translation sources; the handle is left open.
	 */
	public synchronized List<TranslationSource> getTranslationSources() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_translation_sources);
		Cursor cursor = db.rawQuery(sqlQuery, null);
		List<TranslationSource> sources = new ArrayList<TranslationSource>();
		while (cursor.moveToNext()) {
			TranslationSource source = new TranslationSource(cursor);
			sources.add(source);
		}
		cursor.close();
		return sources;
	}

	/**
	 * True when the count query returns a positive number for the language.
	 */
	public synchronized boolean isTranslationDataExistForLanguage(int languageId) {
		boolean isTranslationDataExist = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.count_translation_for_language);
		String[] args = new String[] { String.valueOf(languageId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		if (cursor.moveToNext()) {
			isTranslationDataExist = cursor.getInt(0) > 0;
			cursor.close();
		}
		return isTranslationDataExist;
	}

	/**
	 * Writes one translated verse on a handle the caller supplies, normally the one from
	 * beginTransaction. The caller owns committing and closing.
	 */
	public synchronized void insertQuranVerseTranslated(QuranVerseTranslated verseTranslated, SQLiteDatabase db) {
		ContentValues cc = new ContentValues();
		cc.put("sura_id", verseTranslated.getSuraId());
		cc.put("verse_id", verseTranslated.getVerseId());
		cc.put("page_id", verseTranslated.getPageId());
		cc.put("language_id", verseTranslated.getLanguageId());
		cc.put("text", verseTranslated.getText());
		db.insert("verses_translated", null, cc);
	}

	/**
	 * Returns a writable handle already inside a transaction. The caller must call
	 * setTransactionSuccessful and endTransaction on it, or every write made through it rolls
	 * back.
	 */
	public synchronized SQLiteDatabase beginTransaction() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	/**
	 * Lists all supported languages from the stored query.
	 */
	public synchronized List<Language> getSupportedLanguages() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.list_supported_languages);
		Cursor cursor = db.rawQuery(sqlQuery, null);
		List<Language> languages = new ArrayList<Language>();
		while (cursor.moveToNext()) {
			Language language = new Language(cursor);
			languages.add(language);
		}
		cursor.close();
		db.close();
		return languages;
	}

	public synchronized List<QuranEncoded> getVerseSectionsInPage(int qareeId, int pageId) {
		List<QuranEncoded> list = new ArrayList<QuranEncoded>();
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.get_verses_sections_in_page);
		String[] args = new String[] { String.valueOf(qareeId), String.valueOf(pageId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			VerseSections verseSections = new VerseSections(cursor);
			int counter = verseSections.getLineId();
			for (Rect section : verseSections.getSections()) {
				QuranEncoded verse = new QuranEncoded();
				verse.setPageId(verseSections.getPageId());
				verse.setSuraId(verseSections.getSuraId());
				verse.setVerseId(verseSections.getVerseId());
				verse.setLineId(counter);
				counter++;
				if (verseSections.getVerseId() == -1) {
					verse.setType(0);
					verse.setVerseId(0);
				} else if (verseSections.getVerseId() == 0) {
					verse.setType(4);
				} else {
					verse.setType(1);
				}
				verse.setLocation(section);
				list.add(verse);
			}
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * True when the count query returns a positive number; the database is closed only on that
	 * branch.
	 */
	public synchronized boolean isRecitationDataExist(int recitationId) {
		boolean isExist = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.count_recitation_data_records);
		String[] args = new String[] { String.valueOf(recitationId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		if (cursor.moveToNext()) {
			isExist = cursor.getInt(0) > 0;
			cursor.close();
			db.close();
		}
		return isExist;
	}

	/**
	 * Runs a script file from disk one statement per line in a single transaction. A failing
	 * statement is logged and skipped, while an IOException skips the commit and rolls back
	 * everything run so far. Unlike applyUpgradeScript, it does not translate backslash-n
	 * sequences, and it closes the database when done.
	 */
	public void applyScript(String path) {
		String dbQuery = "";
		SQLiteDatabase db = this.getWritableDatabase();
		BufferedReader insertReader = null;
		db.beginTransaction();
		try {
			InputStream myInput = new FileInputStream(path);
			insertReader = new BufferedReader(new InputStreamReader(myInput));
			// Iterate through lines (assuming each insert has its own line and
			// theres no other stuff)
			while ((dbQuery = insertReader.readLine()) != null) {
				try {
					dbQuery = dbQuery.trim();
					if (dbQuery.length() > 0) {
						db.execSQL(dbQuery);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Helper.closeQuietly(insertReader);
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Returns the rewaya row for the id, or null; the variant listers call it to check the media
	 * type.
	 */
	public synchronized Rewaya loadRewaya(int rewayaId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.read_recitation);
		String[] args = new String[] { String.valueOf(rewayaId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Rewaya rewaya = null;
		if (cursor.moveToNext()) {
			rewaya = new Rewaya(cursor);
		}
		cursor.close();
		db.close();
		return rewaya;
	}

	/**
	 * Stores the enum's ordinal, so reordering Shape.MediaType constants would change what
	 * existing stored values mean.
	 */
	public synchronized void changeRewayaMediaType(int rewayaId, Shape.MediaType mediaType) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.change_rewaya_media_type);
		String[] args = new String[] { String.valueOf(mediaType.ordinal()), String.valueOf(rewayaId) };
		db.execSQL(sqlQuery, args);
		db.close();
	}

	/**
	 * Runs the delete statement only when isRecitationDataExist reports rows for the id.
	 */
	public synchronized void deleteRecitationData(int rewayaId) {
		boolean isExist = isRecitationDataExist(rewayaId);
		if (isExist) {
			SQLiteDatabase db = this.getReadableDatabase();
			String sqlQuery = context.getString(R.string.delete_recitaion_data);
			String[] args = new String[] { String.valueOf(rewayaId) };
			db.execSQL(sqlQuery, args);
			db.close();
		}
	}

	/**
	 * Runs the stored update statement with the rewaya id as its only argument.
	 */
	public synchronized void updateRecitationDataVersion(int rewayaId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.update_recitation_data_version);
		String[] args = new String[] { String.valueOf(rewayaId) };
		db.execSQL(sqlQuery, args);
		db.close();
	}

	/**
	 * Arguments are bound as sura, verse, sura; the value is read from column 0 of the last row
	 * returned, or stays 0.
	 */
	public synchronized int getVersesCountLeft(int suraId, int verseId) {
		int rowCount = 0;
		String sqlQuery = context.getString(R.string.get_verses_count_left);
		String[] args = new String[] { String.valueOf(suraId), String.valueOf(verseId), String.valueOf(suraId) };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sqlQuery, args);
		while (cursor.moveToNext()) {
			rowCount = cursor.getInt(0);
		}
		cursor.close();
		return rowCount;
	}

	/**
	 * Writes every khatma field on the caller's handle. With isEdit it updates the row whose _id
	 * matches and returns the number of rows changed; otherwise it inserts and returns the new row
	 * id. The returned int therefore means different things in the two modes.
	 */
	public synchronized int saveKhatma(Khatma khatma, SQLiteDatabase db, boolean isEdit) {
		Log.e("dev khatma insert", "" + khatma.getWerdEndPage());

		int id = 0;
		ContentValues values = new ContentValues();
		values.put("bookmark_id", khatma.getBookmarkId());
		values.put("khatma_type", khatma.getKhatmaType());
		values.put("start_sura_id", khatma.getStartSuraId());
		values.put("start_sura_name", khatma.getStartSuraName());
		values.put("start_verse_id", khatma.getStartVerseId());
		values.put("start_page", khatma.getStartPage());
		values.put("end_sura_id", khatma.getEndSuraId());
		values.put("end_sura_name", khatma.getEndSuraName());
		values.put("end_verse_id", khatma.getEndVerseId());
		values.put("end_page", khatma.getEndPage());
		values.put("duration_days", khatma.getDurationDays());
		values.put("daily_amount", khatma.getDailyAmount());
		values.put("daily_amount_type", khatma.getDailyAmountType());
		values.put("werd_start_sura_id", khatma.getWerdStartSuraId());
		values.put("werd_start_sura_name", khatma.getWerdStartSuraName());
		values.put("werd_start_verse_id", khatma.getWerdStartVerseId());
		values.put("werd_start_page", khatma.getWerdStartPage());
		values.put("werd_end_sura_id", khatma.getWerdEndSuraId());
		values.put("werd_end_sura_name", khatma.getWerdEndSuraName());
		values.put("werd_end_verse_id", khatma.getWerdEndVerseId());
		values.put("werd_end_page", khatma.getWerdEndPage());
		values.put("werd_due_date", khatma.getWerdDueDate());
		values.put("current_sura_id", khatma.getCurrentSuraId());
		values.put("current_sura_name", khatma.getCurrentSuraName());
		values.put("current_verse_id", khatma.getCurrentVerseId());
		values.put("current_page", khatma.getCurrentPage());
		values.put("weekdays", khatma.getWeekdays());
		values.put("alarm_time_1", khatma.getAlarmTime1());
		values.put("alarm_time_2", khatma.getAlarmTime2());
		values.put("alarm_time_3", khatma.getAlarmTime3());
		values.put("notification_id", khatma.getNotificationId());
		values.put("notifications_created", khatma.getNotificationsCreated());
		values.put("total_notifications", khatma.getTotalNotifications());
		values.put("werd_end_msg_shown", khatma.getWerdEndMsgShown());
		values.put("is_system_defined", khatma.isSystemDefined());
		values.put("is_active", khatma.isActive());
		values.put("khatma_start_date", khatma.getKhatmaStartDateString());
		if (isEdit) {
			Log.d("Test", "khatma.getId(): " + khatma.getId());
			String[] whereArgs = new String[] { String.valueOf(khatma.getId()) };
			id = db.update("khatma", values, "_id = ?", whereArgs);
			Log.d("Test", "ret " + id);
			Log.e("dev khatmaedited", "" + id);
		} else {
			id = (int) db.insert("khatma", null, values);
		}
		return id;
	}

	/**
	 * Advances the plan to its next werd by overwriting the werd range and done_days, and resets
	 * werd_end_msg_shown to false. Returns rows updated; the caller's handle stays open.
	 */
	public synchronized int completeWerd(Khatma khatma, SQLiteDatabase db) {
		int id = 0;
		ContentValues values = new ContentValues();
		values.put("werd_start_sura_id", khatma.getWerdStartSuraId());
		values.put("werd_start_sura_name", khatma.getWerdStartSuraName());
		values.put("werd_start_verse_id", khatma.getWerdStartVerseId());
		values.put("werd_start_page", khatma.getWerdStartPage());
		values.put("werd_end_sura_id", khatma.getWerdEndSuraId());
		values.put("werd_end_sura_name", khatma.getWerdEndSuraName());
		values.put("werd_end_verse_id", khatma.getWerdEndVerseId());
		values.put("werd_end_page", khatma.getWerdEndPage());
		values.put("done_days", khatma.getDoneDays());
		values.put("werd_end_msg_shown", false);
		Log.e("dev khatmaid", "" + khatma.getId());
		Log.e("dev total", "" + khatma.getDurationDays());
		Log.e("dev done", "" + khatma.getDoneDays());
		String[] whereArgs = new String[] { String.valueOf(khatma.getId()) };
		id = db.update("khatma", values, "_id = ?", whereArgs);
		return id;
	}

	/**
	 * Returns the total number of khatma rows; 0 means no plan exists.
	 */
	public synchronized int checkKhatma() {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "select count(*) from khatma";
		String[] args = new String[] {};
		Cursor cursor = db.rawQuery(sqlQuery, args);
		cursor.moveToNext();
		int c = cursor.getInt(0);
		cursor.close();
		db.close();
		return c;
	}

	/**
	 * Reads the khatma linked to a bookmark id, or null when none is linked.
	 */
	public synchronized Khatma loadKhatmaFromBookmarkId(int bookmarkId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = context.getString(R.string.read_khatma);
		String[] args = new String[] { String.valueOf(bookmarkId) };
		Cursor cursor = db.rawQuery(sqlQuery, args);
		Khatma khatma = null;
		if (cursor.moveToNext()) {
			khatma = new Khatma(cursor);
		}
		cursor.close();
		db.close();
		return khatma;
	}

	/**
	 * Runs on the caller's handle so the color change can share a transaction with khatma writes;
	 * returns rows updated.
	 */
	public synchronized int updateBookmarkColor(int bookmarkId, int colorResource, SQLiteDatabase db) {
		int count = 0;
		ContentValues values = new ContentValues();
		values.put("bookmark_color", colorResource);
		String[] whereArgs = new String[] { String.valueOf(bookmarkId) };
		count = db.update("Bookmark", values, "_id = ?", whereArgs);
		return count;
	}

	/**
	 * Marks the werd-end message as shown for one khatma, the flag completeWerd sets back to
	 * false.
	 */
	public synchronized int setWerdEndMsgShown(int khatmaId, SQLiteDatabase db) {
		int count = 0;
		ContentValues values = new ContentValues();
		values.put("werd_end_msg_shown", true);
		String[] whereArgs = new String[] { String.valueOf(khatmaId) };
		count = db.update("khatma", values, "_id = ?", whereArgs);
		return count;
	}

	/**
	 * The where clause comes from resources and takes the bookmark id as its only argument.
	 */
	public synchronized void deleteKhatmaFromBookmarkId(int bookmarkId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = context.getString(R.string.delete_khatma_by_bookmark_where_clause);
		String[] args = new String[] { String.valueOf(bookmarkId) };
		db.delete("khatma", whereClause, args);
		db.close();
	}
}
