/*
 * Lists either hadith or mutoon books, chosen by a boolean intent extra that defaults to hadith,
 * and opens the matching content activity when a book is tapped. LoadDataAsyncTask reads the list
 * from the application's database on a background thread and hands it to MainBookAdapter, which
 * starts out with no books. The task is cancelled in onStop, and because a cancelled task never
 * delivers its result, books stays null and onResume loads again. A change to the "local"
 * preference only sets a flag, and the next onResume restarts the activity with its original
 * intent.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.MainBookAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Book;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class BooksActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String IS_HADITH_TYPE_EXTRA = "is_hadith_type_extra";
    private MainBookAdapter adapter;
    private List<Book> books;
    private LoadDataAsyncTask loadDataAsyncTask;
    private boolean isHadith;
    private int numberOfBooks;
    /**
     * Set by the preference listener and consumed once in onResume, so a language change takes
     * effect when the activity returns to the foreground.
     */
    private boolean languageChanged;

    @Override
    protected  void attachBaseContext(Context newBase) {

        if (Build.VERSION.SDK_INT > 25){
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        } else {
            super.attachBaseContext(newBase);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.loadLocale(this.getApplicationContext(), this.getApplication());

        setContentView(R.layout.hadith_book_list_activity);

        PreferenceManager.registerOnChangeListener(this.getApplicationContext(), this);

        Intent intent = this.getIntent();
        isHadith = intent.getBooleanExtra(IS_HADITH_TYPE_EXTRA, true);
        int resourceId = isHadith? R.string.hadith_books_activity_title:R.string.mutoon_books_activity_title;
        TextView tv = (TextView) findViewById(R.id.header_tv);
        tv.setText(resourceId);

        String temp;
        temp = getString(R.string.number_of_hadith_books);
        // The string resource must hold a plain integer or parseInt throws; the count is handed to
        // the adapter.
        numberOfBooks = Integer.parseInt(temp);

        // books is still null here; the adapter receives the real list only when the load task
        // finishes.
        adapter = new MainBookAdapter(books, this, new OnBookClickListner(), numberOfBooks);

        getListView().setDivider(null);
        setListAdapter(adapter);

        loadData();
    }

    @Override
    protected void onResume() {
        // On first start books is null but the task from onCreate is still pending or running, so
        // loadData starts no second one.
        if(languageChanged) {
            languageChanged = false;
            restartActivity();
        } else if(books == null) {
            loadData();
        }
        super.onResume();
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.progress_btn:
                startProgress();
                break;
        }
    }

    private void startProgress() {
        Intent intent = new Intent(this, BookProgressActivity.class);
        intent.putExtra(IS_HADITH_TYPE_EXTRA, isHadith);
        startActivity(intent);
    }


    private void loadData() {
        // Only one load runs at a time: a new task is created when none exists or the previous one
        // has finished.
        if (loadDataAsyncTask == null || loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED){
            loadDataAsyncTask = new LoadDataAsyncTask();
            loadDataAsyncTask.execute();
        }
    }

    class LoadDataAsyncTask extends AsyncTask<Void, Void, List<Book>> {

        @Override
        protected void onPreExecute() {
            // Clearing the adapter first shows an empty list while the query runs.
            adapter.setBooks(null);
            adapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected List<Book> doInBackground(Void... params) {
            DataBaseAccess db = ((MohafezApplication)getApplication()).getDataBaseAccess();
            List<Book> books;
            if(isHadith) {
                books = db.listHadithBooks();
            } else {
                books = db.listMutoonBooks();
            }
            return books;
        }

        @Override
        protected void onPostExecute(List<Book> result) {
            // A null result leaves the books field null, so the next onResume retries the load.
            if(result != null) {
                books = result;
                adapter.setBooks(books);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    class OnBookClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each row must carry its list position under R.id.index_tag_id; the cast unboxes it
            // to an int.
            int position = (int) v.getTag(R.id.index_tag_id);
            Book book = (Book) adapter.getItem(position);

            Intent intent;
            if(isHadith)
                intent = new Intent(BooksActivity.this, HadithContentActivity.class);
            else
                intent = new Intent(BooksActivity.this, MutoonContentActivity.class);

            // Book data is passed under literal key names, including both the getName and
            // getName_en values.
            intent.putExtra("main_book_id_extra", book.getBook_id());
            intent.putExtra("main_book_name_extra", book.getTitle());

            String nameAR = book.getName();
            String nameEN = book.getName_en();

            intent.putExtra("main_book_title_extra", nameAR);
            intent.putExtra("main_book_title_extra_en", nameEN);

            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        // Cancelling with interruption stops a pending or running load, and dropping the reference
        // lets loadData create a fresh task later.
        if(loadDataAsyncTask != null) {
            loadDataAsyncTask.cancel(true);
            loadDataAsyncTask = null;
        }
        super.onStop();
    }

    private void restartActivity() {
        // Finishing and relaunching with the same intent rebuilds the screen while keeping the
        // hadith or mutoon choice.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equalsIgnoreCase("local"))
            languageChanged = true;
    }
}
