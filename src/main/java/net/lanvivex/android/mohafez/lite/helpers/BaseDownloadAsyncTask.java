package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;

/**
 * This abstract class is used to download any file and store it on the SD
 * card or in internal storage
 * 
 */
public abstract class BaseDownloadAsyncTask implements Comparable<BaseDownloadAsyncTask>, Runnable {

    /**
     * "what" codes for handler messages. FINISH_DOWNLOAD shares the value -1 with
     * SOMETHING_WRONG_MSG, so receivers cannot tell them apart by value.
     */
    public static final int PROGRESS_MSG = 0;
    
    public static final int OK_MSG = 1;
    
    public static final int OK_OPEN_MSG = 2;
    
    public static final int SOMETHING_WRONG_MSG = -1;
    
    public static final int CANCELED_MSG = -2;
    
    public static final int FINISH_DOWNLOAD = -1;
    
    public static final int MAX_DOWNLAOD_TRYING_COUNT = 3;
    
    /**
     * Lower value runs first, as ordered by compareTo.
     */
    public static final int HIGH_PERIORITY = 1;
    public static final int MEDIUM_PERIORITY = 2;
    public static final int LOW_PERIORITY = 3;

    /**
     * The periority for this task to be executed. The less periority value the
     * higher priority for execution
     */
    private int periority = 2;

    /**
     * The path to save the file
     */
    protected String savePath;

    /**
     * Any string to identify this object that can be used to compare to others
     */
    protected String identifier;

    /**
     * A list of {@link Handler}s to be notified after finishing downloading
     */
    protected List<WeakReference<Handler>> finishHandlers;

    /**
     * the database object used to play some database actions
     */
    protected DataBaseAccess db;
    
    /**
     * the context
     */
    protected Context context;
    
    /**
     * Should be stored in sd card, otherwise store on internal cache
     */
    protected boolean storeToSdcard;
    
    /**
     * is the task cancelled
     */
    protected volatile boolean isCancelled;

    /**
     * Creates the handler list and registers finishHandler in it.
     */
    public BaseDownloadAsyncTask(String path, String recordIdentifier,
            Handler finishHandler, DataBaseAccess db, int periority, Context context, boolean storeToSDCard) {
        this.savePath = path;
        this.identifier = recordIdentifier;
        this.finishHandlers = new ArrayList<WeakReference<Handler>>();
        registerHandler(finishHandler);
        this.db = db;
        this.periority = periority;
        this.context = context;
        this.storeToSdcard = storeToSDCard;
    }

    /**
     * Starts with no handlers; register them later with registerHandler.
     */
    public BaseDownloadAsyncTask(String path, String recordIdentifier,
            DataBaseAccess db, int periority, Context context, boolean storeToSDCard) {
        this.savePath = path;
        this.identifier = recordIdentifier;
        this.finishHandlers = new ArrayList<WeakReference<Handler>>();
        this.db = db;
        this.periority = periority;
        this.context = context;
        this.storeToSdcard = storeToSDCard;
    }

    public int getPeriority() {
        return periority;
    }

    public void setPeriority(int periority) {
        this.periority = periority;
    }
    
    public Context getContext() {
		return context;
	}
    
    public void registerHandler(Handler handler) {
        if (Helper.indexOfHandler(finishHandlers, handler) < 0)
            this.finishHandlers.add(new WeakReference<Handler>(handler));
    }

    public void notifyHandlers(int what, int arg1, int arg2, Object obj) {
        for (int i = 0; i < finishHandlers.size(); i++) {
            if (finishHandlers.get(i) != null) {
                Handler handler = finishHandlers.get(i).get();
                if (handler != null)
                    handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        }
    }

    public void unregisterHandlerIfThis(Handler handler) {
        if (this.finishHandlers.contains(handler)) {
            unregisterHandler(handler);
        }
    }

    public void unregisterHandler(Handler handler) {
        this.finishHandlers.remove(handler);
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * stores this file to sd card or internal storage depending on
     * {@link #storeToSdcard}
     * @param is the input stream
     * @return true if successfull
     */
    protected boolean storeFile(InputStream is) {
        // The target depends only on the flag given at construction.
        return this.storeToSdcard ? storeToSDCard(is)
                : storeToInternalCach(is);
    }

    /**
     * stores the file to SD card storage
     * 
     * @param is the input stream
     * @return true if successfull
     */
    protected boolean storeToSDCard(InputStream is) {
        // Returns false when the SD card is not writable. An existing file at savePath is kept as
        // is and counts as success.
        boolean shouldDelete = false;
        if (Helper.isSDCardAvailableToWrite()) {
            FileOutputStream fos = null;
            File file = new File(this.savePath);
            File dirFile = file.getParentFile();
            // Creates missing parent folders so the FileOutputStream can be opened.
            if (!dirFile.exists())
                dirFile.mkdirs();
            if (!file.exists()) {
                if (is != null) {
                    try {
                        fos = new FileOutputStream(file);
                        // copyFile returns false on cancel. A cancelled or failed copy leaves
                        // shouldDelete set, so the partial file is removed below.
                        shouldDelete = !copyFile(is, fos);
                    } catch (FileNotFoundException e) {
                        shouldDelete = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        shouldDelete = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        shouldDelete = true;
                        e.printStackTrace();
                    } finally {
                        // Closes before the delete below, so a partial file is not still held
                        // open.
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (shouldDelete)
                file.delete();
            return !shouldDelete;
        }
        return false;
    }

    /**
     * stores the file to Internal Cache storage
     * 
     * @param is the input stream
     * @return true if successfull
     */
    protected boolean storeToInternalCach(InputStream is) {
        // Starts as failure, so a null stream returns false without touching storage.
        boolean shouldDelete = true;
        if (is != null) {
            OutputStream os = null;
            try {
                // Here savePath is a bare file name in the app's private files folder. A name
                // containing a path separator is rejected and counts as failure.
                os = context.openFileOutput(this.savePath,
                        Context.MODE_PRIVATE);
                shouldDelete = !copyFile(is, os);
            } catch (FileNotFoundException e) {
                shouldDelete = true;
                e.printStackTrace();
            } catch (IOException e) {
                shouldDelete = true;
                e.printStackTrace();
            } catch (Exception e) {
                shouldDelete = true;
                e.printStackTrace();
            } finally {
                Helper.closeQuietly(os);
            }
            if (shouldDelete)
                context.deleteFile(savePath);
        }
        return !shouldDelete;
    }

    /**
     * Copies the input stream to output stream
     * 
     * @param in The input stream
     * @param out The output stream
     * @return true if successfull
     * @throws Exception in case of a read or write failure
     */
    protected boolean copyFile(InputStream in, OutputStream out)
            throws Exception {
        // Copies in 50 KB chunks.
        byte[] buffer = new byte[1024 * 50];
        int read;
        boolean canceled = false;
        // Cancellation is checked after each read and before its write. A cancel stops at the next
        // chunk, and that chunk is not written.
        while ((read = in.read(buffer)) != -1 && !(canceled = isCancelled)) {
            out.write(buffer, 0, read);
        }
        return !canceled && !isCancelled;
    }

    @Override
    public int compareTo(BaseDownloadAsyncTask another) {
        // Ascending by priority, so HIGH (1) comes before LOW (3). Equal priorities compare as 0
        // whatever their identifiers.
        return periority < another.getPeriority() ? -1 : (periority > another
                .getPeriority() ? 1 : 0);
    }

    /**
     * Only sets the flag. A copy in progress stops at its next chunk, and the partial file is then
     * deleted.
     */
    public void cancel() {
        isCancelled = true;
    }
    
    public boolean isCancelled() {
		return isCancelled;
	}

}
