/*
 * Searches one mutoon book, whose id is set once by the public constructor, through the
 * application's database access. search passes the query, limit and offset straight through, and
 * searchCount asks for the total matches of the same book.
 */
package net.lanvivex.android.mohafez.lite.databse;

import android.content.Context;

import java.util.List;

import net.lanvivex.android.mohafez.lite.MohafezApplication;
import net.lanvivex.android.mohafez.lite.datatypes.SearchResult;

public class MutoonSearchDataSource extends BasicSearchDataSource {
	private int bookId;
	
	private MutoonSearchDataSource() {}
	
	public MutoonSearchDataSource(int bookId) {
		this.bookId = bookId;
	}

	@Override
	public List<SearchResult> search(Context context, String searchQuery,
			int limit, int offset) {
		return ((MohafezApplication) context.getApplicationContext())
				.getDataBaseAccess().searchMutoonBook(bookId, searchQuery,
						limit, offset);
	}

	@Override
	public int searchCount(Context context, String searchQuery) {
		return ((MohafezApplication) context.getApplicationContext())
				.getDataBaseAccess().searchMutoonBookCount(bookId, searchQuery);
	}
}
