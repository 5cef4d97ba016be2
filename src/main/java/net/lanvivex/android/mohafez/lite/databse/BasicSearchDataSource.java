/*
 * Base for search sources that reports search data as available when the application's database
 * access says the search database exists.
 */
package net.lanvivex.android.mohafez.lite.databse;

import android.content.Context;

import net.lanvivex.android.mohafez.lite.MohafezApplication;

public abstract class BasicSearchDataSource implements SearchDataSource {
	@Override
	public boolean isSearchDataAvailable(Context context) {
		// check if the search db exists
		return ((MohafezApplication) context.getApplicationContext())
				.getDataBaseAccess().isSearchDataBaseExists();
	}
}
