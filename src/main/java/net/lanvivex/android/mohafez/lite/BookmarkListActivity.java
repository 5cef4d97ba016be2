/*
 * Shows the saved bookmarks of one book as a list of page labels and hands the tapped bookmark
 * back to the calling activity. onCreate reads the type, the book id and, for the "Quraan" type
 * only, the rewaya id from the launching intent, then starts GetBookmarksTask. That task queries
 * the database off the main thread and stores the result in the bookmarks field, and onPostExecute
 * turns each bookmark into a "Page: N" label. A tap returns the page index and hadith-hierarchy
 * flag with RESULT_OK and closes the activity.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class BookmarkListActivity extends ListActivity {

    /**
     * PAGE_EXTRA and HADITH_HIERARCHY_EXTRA name the extras returned with the result; the other
     * constants name extras read from the launching intent.
     */
    public static final String PAGE_EXTRA = "page_num";
    public static final String BOOK_ID_EXTRA = "book_id";
    public static final String REWAYA_ID_EXTRA = "rewaya_id";
    public static final String TYPE_EXTRA = "type";
    public static final String HADITH_HIERARCHY_EXTRA = "hadith_hierarchy";

    private final String TAG = "BookmarkListActivity";

    private List<String> bookmarksTitlesList;
    private ArrayAdapter<String> bookmarksAdapter;


    /**
     * Filled by the background task and read on item taps; its order matches bookmarksTitlesList,
     * so one list position indexes both.
     */
    private List<Bookmark> bookmarks;

    @Override
    protected void attachBaseContext(Context newBase) {

        // Above API 25 the base context is replaced by the one Helper.loadLocale returns; older
        // versions keep the given context.
        if (Build.VERSION.SDK_INT > 25){
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        } else {
            super.attachBaseContext(newBase);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "create BookmarkListActivity");
        Helper.loadLocale(this.getApplicationContext(), this.getApplication());
        setContentView(R.layout.activity_bookmark_list);

        bookmarksTitlesList = new ArrayList<String>();
        bookmarksAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bookmarksTitlesList);
        setListAdapter(bookmarksAdapter);

        Intent intent = getIntent();
        String activityType = intent.getStringExtra(TYPE_EXTRA);
        int bookId = intent.getIntExtra(BOOK_ID_EXTRA, 0);
        // -1 marks that no rewaya id applies, and every type other than "Quraan" keeps it.
        int quranRewayaId = -1;
        if(activityType.equalsIgnoreCase("Quraan")) {
            quranRewayaId = intent.getIntExtra(REWAYA_ID_EXTRA, 0);
        }
        this.getBookmarks(activityType, bookId, quranRewayaId);
    }

    private void getBookmarks(String type, int bookId, int quranRewayaId) {
        GetBookmarksTask getBookmarksTask = new GetBookmarksTask();
        // The sentinel decides the parameter count: for example Quraan, book 3, rewaya 1 becomes
        // {"Quraan", "3", "1"}, while other types send only two strings.
        if(quranRewayaId != -1) {
            getBookmarksTask.execute(new String[]{ type, String.valueOf(bookId), String.valueOf(quranRewayaId)});
        } else {
            getBookmarksTask.execute(new String[]{ type, String.valueOf(bookId)});
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // we should pass the page num to the activity who called this activity,
        // then this activity should close
        Intent intent = new Intent();
        // Rows exist only after the task has assigned bookmarks, so a null list means nothing can
        // be returned and the caller gets RESULT_CANCELED.
        if(bookmarks != null){
            Log.d("BookmarkActivity","PAGE_EXTRA "+ bookmarks.get(position).getPageIndex());
            intent.putExtra(PAGE_EXTRA, bookmarks.get(position).getPageIndex());
            intent.putExtra(HADITH_HIERARCHY_EXTRA, bookmarks.get(position).isHadithHierarchy());
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    class GetBookmarksTask extends AsyncTask<String, Void, List<Bookmark>> {

        @Override
        protected List<Bookmark> doInBackground(String... params) {

            DataBaseAccess db = ((MohafezApplication)getApplication()).getDataBaseAccess();
            // the rewaya id is only passed for Quraan bookmarks
            int rewayaId = params.length > 2 ? Integer.parseInt(params[2]) : -1;
            bookmarks = db.getBookmarkList(params[0], Integer.parseInt(params[1]), rewayaId);
            return bookmarks;
        }

        @Override
        protected void onPostExecute(List<Bookmark> result) {
            // The adapter wraps this same list object, so it is cleared and refilled in place and
            // notifyDataSetChanged redraws the rows.
            bookmarksTitlesList.clear();
            for(int i = 0; i < result.size(); i++) {
                bookmarksTitlesList.add("Page: " + result.get(i).getPageIndex()); //TODO: take provideing title on object could be the best solution
            }
            bookmarksAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

}
