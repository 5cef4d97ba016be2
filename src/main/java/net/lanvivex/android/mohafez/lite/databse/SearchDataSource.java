package net.lanvivex.android.mohafez.lite.databse;

import android.content.Context;

import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;

public interface SearchDataSource {
    /**
     * Do the searching
     * @param query The search query
     * @param limit The maximum number of results
     * @param offset The zero-based index of the first result
     * @return The matching results
     */
    List<SearchResult> search(Context context, String query, int limit, int offset);
    
    /**
     * Return the number of results without the need for the limit/offset.
     * @param query The search query
     */
    int searchCount(Context context, String query);

    /**
     * Reports whether the data needed by search and searchCount is available for this context.
     */
    boolean isSearchDataAvailable(Context context);
}
