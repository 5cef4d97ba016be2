/*
 * Declares what a host activity offers fragments for managing audio files: database access,
 * queueing recitation and translation-audio downloads, cancelling a download by title, queueing
 * removal of a sura's audio, and tracking PageFragment references.
 */
package net.lanvivex.android.mohafez.lite;

import android.view.View;

import java.util.ArrayList;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.datatypes.TranslationSource;

public interface OnActivityFileManagerInterface {

    DataBaseAccess getDataBaseAccess();

    void addAudioDownlaodTask(int suraNumber, int firstAyaNumber, int lastAyaNumber, int reciterId, String title, String tag,
                                      String baseUrl, int type, boolean autoDismiss);

    void addAudioTranslationDownlaodTask(int suraNumber, int firstAyaNumber, int currentAyaNumber, String title,
                                       String tag, String baseUrl, int type, boolean autoDismiss, TranslationSource translationSource);

    public void addToRefs(PageFragment fragmentReference);

    void dismissCancelDeleteConfirmDialog();

    /**
     * Suras still downloading and suras already downloaded arrive as separate lists, with a click
     * listener for the confirm dialog.
     */
    void showCancelDeleteConfirmDialog(ArrayList<Sura> duringDownloading, ArrayList<Sura> afterDownload, View.OnClickListener onClickListener);

    void cancelDownlaodTask(String title);

    void addRemoveAudioTask(Sura sura, int reciterId, int taskId, String suraName);
}
