/*
 * Shows the reader's memorisation progress over the whole Quran for one rewaya, either per sura or
 * per part, in two ListViews of which only one is visible at a time. The toggle buttons call
 * onToggleClicked, which goes through handleSelectionChange to switch visibility and, if that
 * list's data is still null, start the matching AsyncTask. Each task reads from the DataBaseAccess
 * held by MohafezApplication on a background thread and hands its result to the adapter on the UI
 * thread. The result is cached in sewar or parts, so later toggles reuse it. onStop cancels
 * running tasks, and the choice of visible list survives recreation through the saved instance
 * state.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.PartsProgressAdapter;
import net.lanvivex.android.mohafez.lite.adapters.SuraProgressAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Part;
import net.lanvivex.android.mohafez.lite.datatypes.PartSura;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

/**
 * The activity that shows user 's Quraan progress from start till end. Progress
 * could be classified by sewar (suras) (the default layout) or by juza
 * (parts/label: Part).
 * 
 */
public class QuranProgressActivity extends Activity {

    /**
     * The key that identify the selected sura in the intent that will start
     * the INTENT: {@link SuraProgressActivity}
     */
    public static final String SURA_ID_EXTRA = "sura_id_extra";
    /**
     * The key that identify the title of the selected sura in the intent that
     * will start the INTENT: {@link SuraProgressActivity}
     */
    public static final String SURA_TITLE_EXTRA = "sura_title_extra";
    /**
     * Key for the rewaya id, read from the starting intent here and passed on to
     * SuraProgressActivity when a sura is opened.
     */
    public static final String REWAYA_ID_EXTRA = "rewaya_id_extra";
    private ListView sewarListView;
    private ListView partsListView;


    /**
     * Null until GetSewarAndProgress delivers a result; a null value is what makes
     * handleSelectionChange start a fetch. The parts field below works the same way for the parts
     * list.
     */
    private List<Sura> sewar;

    private SuraProgressAdapter sewarAdapter;

    private List<Part> parts;
    private PartsProgressAdapter partsAdapter;

    private GetPartsAndProgress getPartAndProgress;

    private GetSewarAndProgress getSewarAndProgress;

    /**
     * Bundle key under which suraVisible is saved; true means the sura list is shown, false the
     * parts list.
     */
    private final String SURA_VISIBLE_EXTRA = "sura_visible_extra";
    private boolean suraVisible = true;

    /**
     * Rewaya whose progress is shown; both database queries here are filtered by it.
     */
    private int rewayaId;

    @Override
    protected void attachBaseContext(Context newBase) {
    	// Only above API 25 is the base context swapped for the one Helper.loadLocale returns;
    	// older versions keep newBase, while onCreate still calls loadLocale on the application
    	// context.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Helper.loadLocale(newBase, getApplication()));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helper.loadLocale(getApplicationContext(), getApplication());
        setContentView(R.layout.quran_progress_layout);

        sewar = null;
        parts = null;

        // Falls back to rewaya 1 when the intent carries no id.
        rewayaId = getIntent().getIntExtra(REWAYA_ID_EXTRA, 1);

        // Both adapters start with null lists and are filled when the background tasks finish.
        sewarAdapter = new SuraProgressAdapter(getApplicationContext(), sewar);
        partsAdapter = new PartsProgressAdapter(getApplicationContext(), parts);

        sewarListView = (ListView) findViewById(R.id.sewar_list);
        partsListView = (ListView) findViewById(R.id.parts_list);

        sewarListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Sura sura = (Sura) sewarAdapter.getItem(position);
                        // A tap on a sura with a progress count of 0 is ignored and opens nothing.
                        if (sura.getProgressCount() == 0)
                            return;

                        Intent intent = new Intent(QuranProgressActivity.this,
                                SuraProgressActivity.class);
                        intent.putExtra(REWAYA_ID_EXTRA, rewayaId);
                        intent.putExtra(SURA_ID_EXTRA, sura.getSuraId());
                        String name = sura.getTitle();
                        // The title sent is the Arabic title unless the app's locale is not
                        // Arabic, in which case the English name is sent.
                        if (Helper.isNotArabic(getApplicationContext())) {
                            name = sura.getName_en();
                        }
                        intent.putExtra(SURA_TITLE_EXTRA, name);
                        startActivity(intent);
                    }
                });

        sewarListView.setAdapter(sewarAdapter);
        partsListView.setAdapter(partsAdapter);
        // Part rows have no click listener, so the selector is made transparent to give no pressed
        // feedback.
        partsListView.setSelector(android.R.color.transparent);

        // A recreated activity keeps the list that was visible; a fresh start shows suras.
        if (savedInstanceState != null) {
            suraVisible = savedInstanceState.getBoolean(SURA_VISIBLE_EXTRA,
                    true);
        } else {
            suraVisible = true;
        }
        handleSelectionChange(suraVisible);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SURA_VISIBLE_EXTRA, suraVisible);

    }

    /**
     * invoked when any toggle button is clicked, to change from sewar to parts
     * and vise versa
     * 
     * @param v
     */
    public void onToggleClicked(View v) {
        switch (v.getId()) {
        case R.id.sewar_btn:
            handleSelectionChange(true);
            break;
        case R.id.parts_btn:
            handleSelectionChange(false);
            break;
        default:
            break;
        }
    }

    /**
     * handle the change among the buttons, fetch the corresponding data (Part
     * and their progress, if needed)
     * 
     * @param suraVisible
     *            indicates which button is toggled
     */
    private void handleSelectionChange(boolean suraVisible) {

        this.suraVisible = suraVisible;

        View sewarBtn = findViewById(R.id.sewar_btn);
        View partsBtn = findViewById(R.id.parts_btn);
        
        // Both selected and pressed are set on the two buttons so the chosen one stays highlighted
        // and the other is cleared.
        if (suraVisible) {
            sewarBtn.setSelected(true);
            sewarBtn.setPressed(true);
            partsBtn.setSelected(false);
            partsBtn.setPressed(false);
            sewarListView.setVisibility(View.VISIBLE);
            partsListView.setVisibility(View.GONE);

            // Fetched only when not yet loaded; a list already held is shown as is, without a new
            // query.
            if (sewar == null)
                getSewarAndProgress();
        } else {
            sewarBtn.setSelected(false);
            sewarBtn.setPressed(false);
            partsBtn.setSelected(true);
            partsBtn.setPressed(true);
            sewarListView.setVisibility(View.GONE);
            partsListView.setVisibility(View.VISIBLE);

            if (parts == null)
                getPartsAndprogress();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity re-applies the current choice; this fetches again only
        // if the list is still null, such as when onStop cancelled the task before it delivered.
        handleSelectionChange(suraVisible);
    }

    @Override
    protected void onStop() {
        // Cancelling with true may interrupt the background query, and a cancelled AsyncTask does
        // not run onPostExecute, so its list stays null. Dropping the reference lets the next
        // fetch create a new task.
        if (getPartAndProgress != null) {
            getPartAndProgress.cancel(true);
            getPartAndProgress = null;
        }
        if (getSewarAndProgress != null) {
            getSewarAndProgress.cancel(true);
            getSewarAndProgress = null;
        }
        super.onStop();
    }

    /**
     * Fetch the Sewar required to be displayed along with their progress from
     * the {@linkplain DataBaseAccess}
     */
    private void getSewarAndProgress() {
        // An AsyncTask can be executed only once, so a new one is made when none exists or the
        // last has finished; a task still pending or running is left to deliver its result.
        if (getSewarAndProgress == null
                || getSewarAndProgress.getStatus() == AsyncTask.Status.FINISHED) {
            getSewarAndProgress = new GetSewarAndProgress();
            getSewarAndProgress.execute();
        }
    }

    /**
     * Fetch the Parts required to be displayed along with their progress from
     * the {@linkplain DataBaseAccess}
     */
    private void getPartsAndprogress() {
        if (getPartAndProgress == null
                || getPartAndProgress.getStatus() == AsyncTask.Status.FINISHED) {
            getPartAndProgress = new GetPartsAndProgress();
            getPartAndProgress.execute();
        }
    }

    /**
     * Async task that aims to fetch all parts/Juza with their progress in the
     * {@linkplain DataBaseAccess}
     */
    class GetPartsAndProgress extends AsyncTask<Void, Void, List<Part>> {

        @Override
        protected void onPreExecute() {
            // Gives the adapter the current list, which is null on first load, before the query
            // starts.
            partsAdapter.setPartsProgress(parts);
            partsAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected List<Part> doInBackground(Void... params) {
            DataBaseAccess db = ((MohafezApplication) getApplication())
                    .getDataBaseAccess();
            // Rows come one per part and sura pair; the grouping below needs rows of the same part
            // to be consecutive, otherwise that part appears more than once in the result.
            List<PartSura> partSewar = db.listPartSewarWithProgress(rewayaId);
            int lastPartId = 0;
            List<Part> parts = new ArrayList<Part>();
            Part lastPart = null;
            for (int i = 0; i < partSewar.size(); i++) {
                PartSura ps = partSewar.get(i);
                // A row with the same part id as the previous row adds its verse and progress
                // counts to that part; e.g. a second row of part 3 with 15 verses raises the
                // part's verse count by 15. Any other id opens a new Part from the row.
                if (ps.getPartId() == lastPartId) {
                    lastPart.setVersesCount(lastPart.getVersesCount()
                            + ps.getVersesCount());
                    lastPart.setProgressCount(lastPart.getProgressCount()
                            + ps.getProgressCount());
                } else {
                    // get progress done for last part.
                    if (lastPart != null)
                        lastPart.getProgressPercent();
                    lastPart = new Part(ps);
                    lastPartId = lastPart.getId();
                    parts.add(lastPart);
                }
            }
            // The final part never meets a following row with another id, so its percent is
            // computed here after the loop.
            if (lastPart != null) {
                lastPart.getProgressPercent();
            }
            return parts;
        }

        @Override
        protected void onPostExecute(List<Part> result) {
            // A null result keeps whatever list the adapter already has.
            if (result != null) {
                parts = result;
                partsAdapter.setPartsProgress(parts);
                partsAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Async task that aims to fetch all sewar (suras) with their progress in
     * the {@linkplain DataBaseAccess}
     */
    class GetSewarAndProgress extends AsyncTask<Void, Void, List<Sura>> {

        @Override
        protected void onPreExecute() {
            sewarAdapter.setSewarProgress(sewar);
            sewarAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected List<Sura> doInBackground(Void... params) {
            DataBaseAccess db = ((MohafezApplication) getApplication())
                    .getDataBaseAccess();
            List<Sura> quraanSura = new ArrayList<Sura>();
            quraanSura = db.listSewarWithProgressCount(rewayaId);
            return quraanSura;
        }

        @Override
        protected void onPostExecute(List<Sura> result) {
            if (result != null) {
                sewar = result;
                sewarAdapter.setSewarProgress(sewar);
                sewarAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }
}
