/*
 * Host contract for hadith downloads: queueing a hadith download task for a hierarchy into a named
 * database, adding and removing PageFragment references, and giving database access.
 */
package net.lanvivex.android.mohafez.lite;

import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;

public interface OnHadithDownloadInteractionInterface {
     void addHadithAsyncTask(int taskId, String pageName, List<HierarchyArticle> hierarchyList, int hierachyVersion, String baseUrl, String dbName, DataBaseAccess databaseAccess, String dbVersion, boolean showNotificationDialog);

    void addToRefs(PageFragment fragmentReference);

    void removeFromRefs(PageFragment fragmentReference);

    DataBaseAccess getDataBaseAccess();
}
