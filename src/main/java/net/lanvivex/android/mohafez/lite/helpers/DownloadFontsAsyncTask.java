/*
 * Downloads the font data from the web service, writes it to storage through the inherited
 * storeFile, and then reports how that went. All the work happens in run: it stores the stream,
 * closes it, and tells the optional parent tree node that one item is done. It then sends OK_MSG
 * or SOMETHING_WRONG_MSG to the handlers and makes the matching DownloadFileManeger callback.
 * cancel gives the parent and the manager the same notifications, with CANCELED_MSG, before
 * deferring to the base class.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.webservice.WebService;

public class DownloadFontsAsyncTask extends BaseDownloadAsyncTask {

    /**
     * Result of the last storeFile attempt; it stays false until a store succeeds, and it decides
     * which message run sends.
     */
    boolean res;
    private String pageIdentifier;
    /**
     * Counts the storeFile attempts made in run; the loop stops after 3.
     */
    private int downloadTryingCount;
    /**
     * Optional; when set, it is told once per run or cancel that this item has finished.
     */
    private TreeNode parentNode;

    public void setParentNode(TreeNode parentNode) {
        this.parentNode = parentNode;
    }

    public DownloadFontsAsyncTask(String urlToDownload, String identifier, DataBaseAccess dba, int priority, String pageIdentifier, Context context, boolean storeToSdcard) {

        super(urlToDownload, identifier, dba, priority, context, storeToSdcard);
        this.pageIdentifier = pageIdentifier;
        downloadTryingCount = 0;
    }

    public DownloadFontsAsyncTask(String urlToDownload, String identifier, Handler finishHandler, DataBaseAccess dba, int priority, String pageIdentifier, Context context, boolean storeToSdcard) {
        super(urlToDownload, identifier, finishHandler, dba, priority, context, storeToSdcard);
        this.pageIdentifier = pageIdentifier;
        downloadTryingCount = 0;
    }

    @Override
    public void run() {
        InputStream is = WebService.downloadFonts();
        res = false;
        if (is != null) {
            /* store file, retrying a limited number of times */
            while ((!res) && (downloadTryingCount < 3)) {
                res = storeFile(is);
                downloadTryingCount++;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The parent is notified whether the store succeeded or failed, and before the handlers
        // hear about it.
        if (parentNode != null)
            parentNode.notifyDownloadedItem();

        // The first two values derived from the page identifier go with every handler message,
        // whatever the outcome.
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

}
