/*
 * Builds one list row per bookmark: a colored stripe, a title line made from the bookmark's type
 * and its sura, verse, page or hadith text, and, when a non-system khatma is attached, its werd
 * progress. That progress covers the bar, remaining, completed and late werd counts and the
 * from–to range. Sura names come from the shared DataBaseAccess: the title under an Arabic locale
 * and the English name otherwise. getView first makes every view visible and then hides views case
 * by case, so a recycled row does not carry visibility over from another bookmark. onItemDelete
 * removes database rows before it changes the list and refreshes.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.Khatma;
import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;

public class BookmarksAdapter extends BaseAdapter {

    private static final String TAG = "BookmarksAdapter";
    private Context context;
    /**
     * List that getView indexes and that onItemDelete mutates; the positions stored as button tags
     * refer to indexes in this list.
     */
    private List<Bookmark> bookmarks;
    private LayoutInflater inflater;
    /**
     * Used for a sura lookup on many getView calls and for the deletes in onItemDelete.
     */
    private DataBaseAccess db;

    public BookmarksAdapter(Context context, List<Bookmark> bookmarks, DataBaseAccess db) {
        this.context = context;
        this.bookmarks = bookmarks;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.db = db;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must refresh the list
     * view itself.
     */
    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public int getCount() {
        return bookmarks != null ? bookmarks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past getCount() yields null instead of an exception.
        return position < getCount() ? bookmarks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the ids of later rows shift by one after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        Log.d(TAG, " position: " + position);
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.bookmark_list_item, null);
        }
        Bookmark bookmark = bookmarks.get(position);
        LinearLayout bookmakeColorLine = (LinearLayout) rowView.findViewById(R.id.bookmark_color_line);
        bookmakeColorLine.setBackgroundColor(bookmark.getBookmarkColor());
        int articleId = bookmark.getArticleId();
        // A stored verse of 0 is shown as verse 1. A stored -1 passes through unchanged and later
        // selects the page text instead of the verse text.
        int verseId = 1;
        int storedVerseId = bookmark.getVerseId();
        if (storedVerseId != 0) {
            verseId = bookmark.getVerseId();
        }
        int pageId = bookmark.getPageIndex();
        String articleIdText = "";
        String suraName = "";
        String verseIdText = "";
        String pageIdText = "";
        TextView bookmarNameTv = (TextView) rowView.findViewById(R.id.bookmark_name_tv);

        RelativeLayout rlKhatmaDays = (RelativeLayout) rowView.findViewById(R.id.rl_khatma_days);

        final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progress_bar_werd);
        final TextView tvKhatmaText = (TextView) rowView.findViewById(R.id.tv_bookmark_khatma_text);
        final TextView tvKhatmalFromto = (TextView) rowView.findViewById(R.id.tv_khatma_from_to);
        final TextView tvMaxDays = (TextView) rowView.findViewById(R.id.tv_khatma_max_days);
        final TextView tvDoneDays = (TextView) rowView.findViewById(R.id.tv_khatma_done_days);
        final TextView tvLateDays = (TextView) rowView.findViewById(R.id.tv_khatma_late_days);
        // Every view is reset to visible because the row may be recycled from a bookmark whose
        // khatma branch hid some of them.
        rlKhatmaDays.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        tvKhatmaText.setVisibility(View.VISIBLE);
        tvKhatmalFromto.setVisibility(View.VISIBLE);
        tvMaxDays.setVisibility(View.VISIBLE);
        tvDoneDays.setVisibility(View.VISIBLE);
        tvLateDays.setVisibility(View.VISIBLE);
        bookmarNameTv.setVisibility(View.VISIBLE);
        Khatma khatma = bookmark.getKhatma();
        if (khatma != null) {
            // The khatma type text is set first; the completed branch below may overwrite it.
            tvKhatmaText.setText(khatma.getKhatmaTypeValue(context));
            boolean systemDefined = khatma.isSystemDefined();
            if (!systemDefined) {
                Log.d(TAG, "getView:notSystemDefimed ");
                // Reads the raw stored verse rather than the defaulted verseId. Article 114 with
                // verse 6 counts as completed, a stored verse of 0 does not, and page 605 counts
                // whatever the article is.
                boolean completed = ((bookmark.getArticleId() >= 114 && bookmark.getVerseId() >= 6) ||
                        pageId > 604);
                if (completed) {
                    tvKhatmaText.setText(context.getString(R.string.khatma_completed));
                    tvKhatmalFromto.setVisibility(View.GONE);
                    rlKhatmaDays.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A duration of 0 or less hides the bar, but setMax below still receives that
                    // value.
                    if (khatma.getDurationDays() <= 0) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (khatma.getKhatmaTypeValue(context) == null ||
                            khatma.getKhatmaTypeValue(context).isEmpty()) {
                        tvKhatmaText.setVisibility(View.GONE);
                    }
                    // The range is hidden when the start sura name is null or the start page is 0
                    // or less, whatever the daily amount type.
                    if (khatma.getWerdStartSuraName() == null ||
                            khatma.getWerdStartPage() <= 0) {
                        tvKhatmalFromto.setVisibility(View.GONE);
                    }
                    if (khatma.getDurationDays() <= 0) {
                        tvMaxDays.setVisibility(View.GONE);
                    }
                    if (khatma.getDurationDays() <= 0) { //the same as before
                        tvDoneDays.setVisibility(View.GONE);
                    }

                    // View.setRotation exists from API level 11, so older devices skip it.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        if (PreferenceManager.restoreLocale(context, "ar").equals("ar")) {
                            //incase of right to left language like Arabic, reverse the progress bar
                            progressBar.setRotation(180);
                        }
                    }
                    // Example: duration 30 and 12 done give a bar at 12 of 30, "remaining 18" and
                    // "completed 12".
                    progressBar.setMax(khatma.getDurationDays());
                    progressBar.setProgress(khatma.getDoneDays());
                    tvMaxDays.setText(String.format(Helper.getFormatLocal(context), "%s %d", context.getString(R.string.remaining_werds),
                            khatma.getDurationDays() - khatma.getDoneDays()));
                    tvDoneDays.setText(String.format(Helper.getFormatLocal(context), "%s %d", context.getString(R.string.completed_werds),
                            khatma.getDoneDays()));
                    // Compares the expected count from the khatma start date to now with the done
                    // count. With 15 expected and 12 done the late text shows 3; when expected is
                    // not greater than done, the late view is hidden.
                    int expectedFinishedDays = khatma.getExpectedDayCountBetweenDates(khatma.getKhatmaStartDate(),
                            Calendar.getInstance());
                    if (expectedFinishedDays > khatma.getDoneDays())
                        tvLateDays.setText(String.format(Helper.getFormatLocal(context),
                                context.getString(R.string.late_werds), expectedFinishedDays - khatma.getDoneDays()));
                    else tvLateDays.setVisibility(View.GONE);

                    // Only the value "0" selects the verse range; any other daily amount type
                    // falls through to the page range.
                    if (khatma.getDailyAmountType().equals("0")) {  // verse based
                        int startVerseId = khatma.getWerdStartVerseId();
                        int endVerseId = khatma.getWerdEndVerseId();
                        // A start or end id of 0 becomes 1.
                        if (startVerseId == 0) startVerseId = 1;
                        if (endVerseId == 0) endVerseId = 1;
                        String startSuraName = khatma.getWerdStartSuraName();
                        String endSuraName = khatma.getWerdEndSuraName();
                        int startSuraID = khatma.getWerdStartSuraId();
                        int endSuraID = khatma.getWerdEndSuraId();
                        String bookmarkType = bookmark.getType();
                        // Only "Quraan" bookmarks replace the stored sura names with database
                        // names. If a lookup returns null, the name stored on the khatma stays.
                        if (!Helper.isNotArabic(context)) {
                            if (bookmarkType.equals("Quraan")) {
                                Sura startSuraObj = db.getSuraNamesFromId(startSuraID);
                                if (startSuraObj != null) startSuraName = startSuraObj.getTitle();
                                Sura endSuraObj = db.getSuraNamesFromId(endSuraID);
                                if (endSuraObj != null) endSuraName = endSuraObj.getTitle();
                            }
                        } else {
                            if (bookmarkType.equals("Quraan")) {
                                Sura startSuraObj = db.getSuraNamesFromId(startSuraID);
                                if (startSuraObj != null) startSuraName = startSuraObj.getName_en();
                                Sura endSuraObj = db.getSuraNamesFromId(endSuraID);
                                if (endSuraObj != null) endSuraName = endSuraObj.getName_en();
                            }
                        }

                        tvKhatmalFromto.setText(String.format(Helper.getFormatLocal(context),
                                context.getString(R.string.werd_from_to_verse), startSuraName, startVerseId, endSuraName, endVerseId));
                    } else { // page
                        tvKhatmalFromto.setText(String.format(Helper.getFormatLocal(context),
                                context.getString(R.string.werd_from_to_page), khatma.getWerdStartPage(), khatma.getWerdEndPage()));
                    }
                }

            } else {//system defined
                // A system-defined khatma hides every khatma view; its type value is still used as
                // the row title further down.
                Log.d(TAG, "getView: systemDefined");
                tvDoneDays.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tvMaxDays.setVisibility(View.GONE);
                tvKhatmalFromto.setVisibility(View.GONE);
                tvKhatmaText.setVisibility(View.GONE);
                tvLateDays.setVisibility(View.GONE);
                rlKhatmaDays.setVisibility(View.GONE);
            }

        }
        // The type is compared with equals in several places below, so getType must not return
        // null.
        String type = bookmark.getType();
        // Under an Arabic locale the text is right-aligned and numbers are converted with
        // convertNumToHindiNumber. A value of -1 for article, verse or page leaves its text empty.
        if (!Helper.isNotArabic(context)) {
            bookmarNameTv.setGravity(Gravity.RIGHT);
            if (articleId != -1) {
                articleIdText = Helper.convertNumToHindiNumber(context.getResources(), articleId);
                if (type.equals("Quraan")) {
                    Sura tempSura = db.getSuraNamesFromId(articleId);
                    if (tempSura != null) suraName = tempSura.getTitle();
                }
            }
            if (verseId != -1) verseIdText = Helper.convertNumToHindiNumber(context.getResources(), verseId);
            if (pageId != -1) pageIdText = Helper.convertNumToHindiNumber(context.getResources(), pageId);
        } else {
            bookmarNameTv.setGravity(Gravity.LEFT);
            if (type.equals("Quraan") && articleId != -1) {
                Sura tempSura = db.getSuraNamesFromId(articleId);
                if (tempSura != null) suraName = tempSura.getName_en();
            }
            if (verseId != -1) verseIdText = String.valueOf(verseId);
            if (pageId != -1) pageIdText = String.valueOf(pageId);
            if (articleId != -1) articleIdText = String.valueOf(articleId);
        }
        String btTxt;
        // Because verse 0 was turned into 1 above, only an article or verse of -1 switches a
        // Quraan or Mutoon row to page text. For example, article 2 with verse 5 gives the sura
        // name, " - ", the verse label and 5.
        if (type.equals("Quraan")) {
            if (articleId != -1 && verseId != -1) {
                btTxt = suraName + " - " + context.getString(R.string.verse) + " " + verseIdText;
            } else {
                btTxt = context.getString(R.string.page) + " " + pageIdText;
            }

        } else if (type.equals("Mutoon")) {
            if (articleId != -1 && verseId != -1) {
                btTxt = context.getString(R.string.mutoon_verse) + " " + verseIdText;
            } else {
                btTxt = context.getString(R.string.page) + " " + pageIdText;
            }
        } else { // hadith
            // Any type other than "Quraan" or "Mutoon" is treated as hadith; hierarchy bookmarks
            // show their own hierarchy text instead of a number.
            if (!bookmark.isHadithHierarchy())
                btTxt = context.getString(R.string.hadith) + " " + articleIdText;
            else btTxt = bookmark.getHadithHierarchyText();
        }
        String btTitle;
        // A bookmark with a khatma is titled by the khatma type value rather than its own title; a
        // null or empty title leaves only the body text.
        if (khatma == null)
            btTitle = bookmark.getTitle();
        else
            btTitle = khatma.getKhatmaTypeValue(context);
        if (btTitle != null && !btTitle.equals("")) {
            bookmarNameTv.setText(btTitle + " - " + btTxt);
        } else {

            bookmarNameTv.setText(btTxt);
        }
        View bDeleteBt = rowView.findViewById(R.id.delete_bookmark_btn);
        // The position tag lets the click handler find the bookmark. Non-focusable buttons keep
        // the row itself clickable in a ListView.
        bDeleteBt.setTag(position);
        bDeleteBt.setFocusable(false);

        View bEditBt = rowView.findViewById(R.id.edit_bookmark_btn);
        bEditBt.setVisibility(View.VISIBLE);
        bEditBt.setTag(position);
        bEditBt.setFocusable(false);
        // Unlike the completion test above, this ignores pageId > 604. A khatma bookmark at page
        // 605 in article 10 shows the completed text but keeps its edit button.
        if (bookmark.getKhatma() == null ||
                (bookmark.getArticleId() >= 114 && bookmark.getVerseId() >= 6)) {
            bEditBt.setVisibility(View.GONE);
            tvKhatmalFromto.setVisibility(View.GONE);
            rlKhatmaDays.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tvLateDays.setVisibility(View.GONE);
            tvMaxDays.setVisibility(View.GONE);
            tvDoneDays.setVisibility(View.GONE);
            Log.d(TAG, "getView: khatma is null");
        }
        // Hidden separately because a completed khatma keeps its khatma text while its other views
        // are hidden.
        if (bookmark.getKhatma() == null) {
            tvKhatmaText.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Deletes the khatma row first and then the bookmark, and only then removes the item from the
     * list and refreshes. An out-of-range position throws at get before any delete runs, and the
     * exception is only logged.
     */
    public void onItemDelete(int position) {
        try {
            Bookmark bookmark = bookmarks.get(position);
            if (bookmark.getKhatma() != null) {
                db.deleteKhatmaFromBookmarkId(bookmark.getId());
            }
            db.deleteBookmark(bookmark.getId());
            bookmarks.remove(position);
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "onItemDelete");
        }

    }

}
