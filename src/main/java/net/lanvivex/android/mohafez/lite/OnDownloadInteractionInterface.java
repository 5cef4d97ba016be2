/*
 * Lets a fragment ask its host to queue a mutoon download task for a book's hierarchy into a named
 * database, and get the database access.
 */
package net.lanvivex.android.mohafez.lite;

import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;

public interface OnDownloadInteractionInterface {

     void addMutoonAsyncTask(int taskId, String pageName, List<HierarchyArticle> hierarchyList, int hierachyVersion, int bookId, String baseUrl, String dbName, DataBaseAccess databaseAccess, String dbVersion, boolean showNotificationDialog);

    DataBaseAccess getDataBaseAccess();

}
