package net.lanvivex.android.mohafez.lite.helpers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A class for unzipping a zip file into a specific path
 */
public class UnZipper {

	private String srcPath, desPath;

	/**
	 * Creates an instance of {@link UnZipper} ready for unziping
	 * <code>srcPath</code> (zip file) into <code>desPath</code>
	 * (destination directory)
	 * 
	 * @param srcPath
	 *            the absolute path of zip file that will be unzipped
	 * @param desPath
	 *            the absolute path of destination directory
	 */
	public UnZipper(String srcPath, String desPath) {
		this.srcPath = srcPath;
		this.desPath = desPath;
	}

	/**
	 * Unzips the file <code>fileName</code> in the zip file and outputs it to
	 * <code>desPath</code>
	 * 
	 * @param fileName
	 *            the file to unzip
	 * @return true if success, false otherwise
	 */
	public boolean unzipFile(String fileName) {
		// Entries are read in archive order and only the first entry named exactly fileName is
		// written; an existing file with that name is never overwritten.
		File f = new File(desPath);

		// create destination path if not exist
		f.mkdirs();

		ZipInputStream zis = null;
		String newFilePath = null;
		boolean error = false;

		// Initiate the ZipInputStream
		try {
			FileInputStream fis = new FileInputStream(new File(srcPath));
			zis = new ZipInputStream(fis);

			ZipEntry ze;
			boolean unzipped = false;
			// !unzipped is evaluated before getNextEntry, so no further entry is read after the
			// match.
			while (!unzipped && (ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					continue;
				}

				// Entries whose canonical path would fall outside desPath are skipped.
				if (!_isInDestination(ze.getName())) {
					continue;
				}

				if (!ze.getName().equals(fileName)) {
					continue;
				} else {
					unzipped = true;
				}

				newFilePath = desPath + File.separatorChar + ze.getName();
				File extractedFile = new File(newFilePath);

				// create directories if not exist for this file
				this._dirChecker(ze.getName(), ze.isDirectory());

				if (!extractedFile.exists()) {
					FileOutputStream fout = new FileOutputStream(
							newFilePath);
					byte[] buffer = new byte[100 * 1024];

					int count;
					try {
						while ((count = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
					}
				}
				zis.closeEntry();
			}

		} catch (FileNotFoundException e) {
			Log.e(this.getClass().getName(), "unzip", e);
			error = true;
		} catch (IOException e) {
			Log.e(this.getClass().getName(), "unzip", e);
			error = true;
		} finally {
			if (zis != null) {
				try {
					zis.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Removes the partly written file at the last entry path reached before the error.
		if (error && newFilePath != null) {
			File corruptedFile = new File(newFilePath);
			if (corruptedFile.exists()) {
				corruptedFile.delete();
			}
		}
		return !error;
	}

	/**
	 * Unzips the zipped file to the destination path
	 * 
	 * @param forceExtract
	 *            true to force extracting the zipped file, false to skip
	 *            extraction if the destination path already exists and to
	 *            keep files that already exist.
	 * @return 1 on success or if the destination path already exists,
	 *         otherwise the negated number of files extracted before an error
	 *         occured.
	 */
	public int unzip(boolean forceExtract) {
		File f = new File(desPath);
		if (!forceExtract && f.exists()) {
			// it has already been extracted
			// TODO check if it's up to date
			return 1;
		}
		// create destination path if not exist
		f.mkdirs();

		ZipInputStream zis = null;
		String newFilePath = null;
		int extractedFilesNum = 0;
		boolean error = false;

		// Initiate the ZipInputStream
		try {
			FileInputStream fis = new FileInputStream(new File(srcPath));
			zis = new ZipInputStream(fis);

			ZipEntry ze;

			// One buffer is reused for every entry.
			byte[] buffer = new byte[1024 * 200]; // create a buffer

			while ((ze = zis.getNextEntry()) != null) {
				if (!_isInDestination(ze.getName())) {
					continue;
				}

				// create directories if not exist
				this._dirChecker(ze.getName(), ze.isDirectory());

				if (ze.isDirectory()) {
					continue;
				}

				newFilePath = desPath + File.separatorChar + ze.getName();
				File extractedFile = new File(newFilePath);

				// When not forced, an existing file is kept and counted as extracted.
				if (!forceExtract && extractedFile.exists()) {
					// this file has been already extracted and there's no
					// overwrite
					extractedFilesNum++; // count it
				} else {
					FileOutputStream fout = new FileOutputStream(
							newFilePath);
					int count;
					try {
						while ((count = zis.read(buffer)) != -1) {
							fout.write(buffer, 0, count);
						}
					} finally {
						fout.close();
					}
					extractedFilesNum++; // count it
				}
				zis.closeEntry();
			}
			// all entries done; negated below into a success result of 1
			extractedFilesNum = -1;
		} catch (FileNotFoundException e) {
			Log.e(this.getClass().getName(), "unzip", e);
			error = true;
		} catch (IOException e) {
			Log.e(this.getClass().getName(), "unzip", e);
			error = true;
		} finally {
			if (zis != null) {
				try {
					zis.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error && newFilePath != null) {
			File corruptedFile = new File(newFilePath);
			if (corruptedFile.exists()) {
				corruptedFile.delete();
			}
		}
		return -extractedFilesNum;
	}

	/**
	 * Unzips the zipped file to the destination path
	 * 
	 * @return 1 on success or if the destination path already exists,
	 *         otherwise the negated number of files extracted before an error
	 *         occured.
	 */
	public int unzip() {
		return unzip(false);
	}

	/**
	 * Both paths are compared in canonical form, so ".." segments and links are resolved first. A
	 * separator is appended to the base so that a base of "/x/book" does not match "/x/books/f".
	 */
	private boolean _isInDestination(String entryName) throws IOException {
		String base = new File(desPath).getCanonicalPath();
		String target = new File(desPath, entryName).getCanonicalPath();
		return target.equals(base)
				|| target.startsWith(base.endsWith(File.separator) ? base
						: base + File.separator);
	}

	/**
	 * Creates each parent folder of an entry under desPath. For "a/b/c.ttf" it creates "a" and
	 * "a/b"; for a directory entry the last part is created too. Names without a separator create
	 * nothing.
	 */
	private void _dirChecker(String dirName, boolean isDir) {
		if (dirName.contains("" + File.separatorChar)) {
			String dirs[] = dirName.split("" + File.separatorChar);
			String newDirName = "";
			int size = isDir ? dirs.length : dirs.length - 1;
			for (int i = 0; i < size; i++) {
				newDirName += File.separatorChar + dirs[i];
				File f = new File(desPath + newDirName);
				if (!f.isDirectory()) {
					f.mkdirs();
				}
			}
		}
	}

	/**
	 * On success the stream is positioned at the start of the first entry's data, and the caller
	 * must close it. If the archive is empty or unreadable, the stream and the wrapped one are
	 * closed and null is returned.
	 */
	public static InputStream getFirstFileZipStream(InputStream is) {
		ZipInputStream zis = new ZipInputStream(is);
		try {
			if (zis.getNextEntry() != null) {
				return zis;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void createPathIfNotExist(String file) {

		if (file.contains("" + File.separatorChar)) {
			String dirs[] = file.split("" + File.separatorChar);
			String newDirName = "";
			for (int i = 0; i < dirs.length; i++) {
				newDirName += File.separatorChar + dirs[i];
				File f = new File(desPath + newDirName);
				if (!f.isDirectory()) {
				}
			}
		}
	}

	public String getBookDestFinalPath() {
		return desPath;
	}
}
