/*
 * Downloads the text of one verse of a main book, found by book name, article hierarchy, article
 * id and verse id, and stores it through the inherited storeFile. run makes up to three attempts
 * and asks the web service for a fresh stream before each retry. It stops early when the task is
 * cancelled or when no stream comes back. A successful store to the SD card that was not cancelled
 * is also recorded in the database. The parent node, handlers and DownloadFileManeger then get the
 * result, unless the task was cancelled, because cancel has already sent CANCELED_MSG.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

public class DownloadMutoonAsyncTask extends BaseDownloadAsyncTask {

    boolean res;
    private String pageIdentifier;
    /**
     * Passed unchanged to WebService.downloadMutoon on the first request and on every retry.
     */
    private List<HierarchyArticle> hierarchries;
    private int downloadTryingCount;
    /**
     * Together with articleId and verseId, it picks the verse row that saveDownloaded looks up and
     * flags.
     */
    private int mainBookId;
    private String mainBookName;
    private int articleId;
    private int verseId;
    private TreeNode parentNode;

    public void setParentNode(TreeNode parentNode) {
        this.parentNode = parentNode;
    }

    public DownloadMutoonAsyncTask(int mainBookId, String mainBookName, List<HierarchyArticle> hierarchries, int articleId, int verseId, String urlToDownload, String identifier, DataBaseAccess dba, int priority, String pageIdentifier, Context context, boolean storeToSdcard) {

        super(urlToDownload, identifier, dba, priority, context, storeToSdcard);
        this.mainBookId = mainBookId;
        this.mainBookName = mainBookName;
        this.hierarchries = hierarchries;
        this.articleId = articleId;
        this.verseId = verseId;
        this.pageIdentifier = pageIdentifier;
        downloadTryingCount = 0;
    }

    public DownloadMutoonAsyncTask(int mainBookId, String mainBookName, List<HierarchyArticle> hierarchries, int articleId, int verseId, String urlToDownload, String identifier, Handler finishHandler, DataBaseAccess dba, int priority, String pageIdentifier, Context context, boolean storeToSdcard) {
        super(urlToDownload, identifier, finishHandler, dba, priority, context, storeToSdcard);
        this.mainBookId = mainBookId;
        this.mainBookName = mainBookName;
        this.hierarchries = hierarchries;
        this.articleId = articleId;
        this.verseId = verseId;
        this.pageIdentifier = pageIdentifier;
        downloadTryingCount = 0;
    }

    @Override
    public void run() {
        InputStream is = WebService.downloadMutoon(mainBookName, hierarchries, articleId, verseId);
        res = false;
        if (is != null) {
            /* store file, retrying a limited number of times */
            while ((!res) && (downloadTryingCount < 3) && !isCancelled) {
                // From the second attempt on, the used stream is closed and a new one is
                // requested, so each retry reads from the start. A null stream ends the loop with
                // res still false.
                if (downloadTryingCount > 0) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    is = WebService.downloadMutoon(mainBookName, hierarchries, articleId, verseId);
                    if (is == null)
                        break;
                }
                res = storeFile(is);
                downloadTryingCount++;
            }
            // Closes the stream the last attempt used; is can only be null here after a reopen has
            // failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The database flag is written only for stores to the SD card, so other storage modes
        // leave the verse unmarked.
        if (!isCancelled && res && storeToSdcard) {
            /* mark the verse as downloaded in the db */
            if (db != null) {
                if (res)
                    saveDownloaded();
            }
        }

        // cancel() has already notified the parent and the handlers.
        if (isCancelled)
            return;

        if (parentNode != null)
            parentNode.notifyDownloadedItem();

        int[] s = Helper.getPagesFromIdentify(pageIdentifier);
        if (res) {
            /*
             * send completed message to handlers
             */
            notifyHandlers(OK_MSG, s[0], s[1], identifier);
            DownloadFileManeger.onDownloadtaskFinished(identifier);
        } else {
            /*
             * send error message to handlers
             */
            notifyHandlers(SOMETHING_WRONG_MSG, s[0], s[1], identifier);
            DownloadFileManeger.onDownloadTaskError(identifier);
        }
    }

    @Override
    public void cancel() {
        if (parentNode != null)
            parentNode.notifyDownloadedItem();
        int[] s = Helper.getPagesFromIdentify(pageIdentifier);
        notifyHandlers(CANCELED_MSG, s[0], s[1], identifier);
        DownloadFileManeger.onDownloadtaskFinished(identifier);
        super.cancel();
    }


    /**
     * Flags the verse as downloaded only if the database has a row for it that is not flagged yet.
     * A missing row is skipped without error, and repeat calls write nothing.
     */
    private void saveDownloaded() {
        MutoonVerse mv = db.getMutoonVerseWithId(mainBookId, articleId, verseId);
        if (mv != null && !mv.isDownloaded()) {
            db.setMutoonVerseDownload(mainBookId, articleId, verseId, true);
        }
    }


}
