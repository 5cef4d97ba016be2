/*
 * Runs Quran searches by casting the application context to MohafezApplication and handing both
 * paged result lookups and total match counts to that application's database access object.
 */
package net.lanvivex.android.mohafez.lite.databse;

import android.content.Context;

import java.util.List;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;

public class QuranSearchDataSource extends BasicSearchDataSource {

    @Override
    public List<SearchResult> search(Context context, String query, int limit, int offset) {
        // The cast only succeeds when the app's Application class is MohafezApplication; limit and
        // offset pass through unchanged.
        return ((MohafezApplication) context.getApplicationContext()).getDataBaseAccess()
                .searchQuran(query, limit, offset);
    }

    @Override
    public int searchCount(Context context, String query) {
        // The count takes no limit or offset.
        return ((MohafezApplication) context.getApplicationContext()).getDataBaseAccess()
                .searchQuranCount(query);
    }

}
