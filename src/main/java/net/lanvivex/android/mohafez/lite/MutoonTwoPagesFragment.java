/*
 * Shows two facing pages of mutoon verses side by side, each in its own ListView with its own
 * adapter, verse list, verse-by-id SparseArray and hierarchy list, picked by a left and a right
 * article id. onCreate reads the arguments packed by getInstance and derives the two page ids.
 * onStart runs LoadDataAsyncTask, which reads the verses off the UI thread and measures the widest
 * text to choose one text size for both pages. Its onPostExecute then attaches notes, restores an
 * earlier selection, applies bookmarks and search scrolling, and ends with notifyLoaded, which
 * pushes both pages to casting clients. Row clicks go through changeSelection, which keeps a
 * single start/end selection range, with selectedFromLeft telling which list it belongs to. A left
 * article id of -1 marks an empty left page, and several methods skip or hide the left side in
 * that case.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lanvivex.android.mohafez.lite.adapters.MutoonVerseAdapter;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Bookmark;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Note;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MutoonBitmapCreator;
import net.lanvivex.android.mohafez.lite.helpers.MutoonMessage;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.shapes.NoteImageBttn;

import org.json.JSONArray;

public class MutoonTwoPagesFragment extends MutoonBasePageFragment implements View.OnClickListener {
    private final String TAG = "MutoonTwoPagesFragment";
    private int rightArticleId;
    private int leftArticleId;
    /**
     * Page ids used for note, bookmark and casting lookups. onCreate derives them from pageId as
     * 2*pageId+1 (left) and 2*pageId (right).
     */
    private int leftPageId;
    private int rightPageId;
    private ListView rightVersesListView;
    private ListView leftVersesListView;
    private List<MutoonVerse> rightVerses;
    /**
     * Right verses keyed by verse id, rebuilt in doInBackground on every load. getVersesHash hands
     * it out by article id.
     */
    private SparseArray<MutoonVerse> rightHersesHash;
    private List<MutoonVerse> leftVerses;
    private SparseArray<MutoonVerse> leftHersesHash;
    private MutoonVerseAdapter rightAdapter;
    private MutoonVerseAdapter leftAdapter;
    private String rightMutoonTitle;
    private String leftMutoonTitle;
    /**
     * The one loader task of this fragment. loadDatabase starts a new one only when this is null
     * or finished, and onStop cancels it and sets it back to null.
     */
    private LoadDataAsyncTask loadData;
    /**
     * Spread index of this fragment, taken from the arguments. It is used directly by getPageId,
     * getPageIdentifier and getSelectedPageId.
     */
    private int pageId;
    private List<HierarchyArticle> rightHierarchies;
    private List<HierarchyArticle> leftHierarchies;
    private Logger logger;
    private View v;
    /**
     * Tells which list the shared start/end selection positions refer to: true for the left list,
     * false for the right.
     */
    private boolean selectedFromLeft = false;
    /**
     * Bookmarks last applied to each page. They are kept so unhighlightBookmarksInPage can undo
     * exactly the highlights that highlightBookmarksDuringNavigation set.
     */
    private ArrayList<Bookmark> bookmarksInLeftPage;
    private ArrayList<Bookmark> bookmarksInRightPage;
    /**
     * Records which side last received a bookmark border. unhighlightPageBorder clears only that
     * side, so callers set this before calling it.
     */
    private boolean lastHighlightedPageOnRight;
    /**
     * Verse id that a search asked to show. Loading scrolls to it once verses exist. -1 means
     * there is none, and clearSearchMatches resets it to -1.
     */
    private int scrollVerse;

    public MutoonTwoPagesFragment() {
    }

    /**
     * Packs every value into the argument Bundle under the keys that onCreate reads back. A key
     * renamed here has to be renamed there too, or onCreate falls back to its defaults.
     */
    public static MutoonTwoPagesFragment getInstance(int bookId, int leftArticleId, int rightArticleId, String mainBookName,
            String leftMutoonTitle, String rightMutoonTitle, String bookTitleLocalized, String bookTitleAr,
            int pageId) {
        MutoonTwoPagesFragment f = new MutoonTwoPagesFragment();

        Bundle args = new Bundle();
        args.putInt("main_book_id_extra", bookId);
        args.putString("main_book_name_extra", mainBookName);
        args.putString("main_book_title_extra", bookTitleLocalized);
        args.putString("main_book_title_ar_extra", bookTitleAr);
        args.putString("left_mutoon_title_extra", leftMutoonTitle);
        args.putInt("left_article_id", leftArticleId);
        args.putString("right_mutoon_title_extra", rightMutoonTitle);
        args.putInt("right_article_id", rightArticleId);
        args.putInt("page_id_extra", pageId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments present, a missing book or article id defaults to 1. A missing pageId
        // keeps the field's current value, which is still 0 on a new instance.
        Bundle b = getArguments();
        if (b != null) {

            mainBookId = b.getInt("main_book_id_extra", 1);
            leftArticleId = b.getInt("left_article_id", 1);
            rightArticleId = b.getInt("right_article_id", 1);

            leftMutoonTitle = b.getString("left_mutoon_title_extra");
            rightMutoonTitle = b.getString("right_mutoon_title_extra");

            mainBookName = b.getString("main_book_name_extra");

            mainBookTitleLocalized = b.getString("main_book_title_extra");
            mainBookTitleAr = b.getString("main_book_title_ar_extra");

            pageId = b.getInt("page_id_extra", pageId);
        } else {
            // With no arguments at all, a fixed book name and id are used, both article ids become
            // -1 and pageId becomes 1.
            mainBookId = 8;
            mainBookName = "tuhfat_alatfal_newmethod";
            mainBookTitleLocalized = "";
            mainBookTitleAr = "";

            leftArticleId = -1;
            rightArticleId = -1;
            pageId = 1;
        }

        // Example: pageId 3 gives rightPageId 6 and leftPageId 7, so each spread owns two
        // consecutive page numbers with the right page first.
        rightPageId = pageId * 2;
        leftPageId = (pageId * 2) + 1;

        setPageId(pageId);
        scrollVerse = -1;
        // Width in pixels kept in the inherited screenWidth field. highlightPageWithBorder splits
        // it in half to decide which side a touch x falls on.
        screenWidth = Helper.getScreenDimensions(getActivity())[0];

        logger = Logger.getInstance();

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.mutoon_two_pages_fragment, container, false);
        String text = mainBookTitleLocalized;
        onViewCreatedInint(v, text, "Book Chapter Name");

        leftVersesListView = (ListView) v.findViewById(R.id.left_verses_list);
        leftVersesListView.setOnItemClickListener(new OnLeftItemClickListner());
        // When the left list's scroll state changes, casting clients get message 9 carrying the
        // left article id, the left page id and the scroll fraction.
        leftVersesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // update all casting clients
                Message msg = new Message();
                msg.what = 9;
                msg.arg1 = leftArticleId;
                msg.arg2 = leftPageId;

                // Scroll fraction is the first visible row over the item count. For example, row
                // 10 of 40 gives 0.25.
                msg.obj = (float) leftVersesListView.getFirstVisiblePosition() / leftVersesListView.getCount();

                chromeCastHandler.sendMessage(msg);
            }
        });

        rightVersesListView = (ListView) v.findViewById(R.id.right_verses_list);
        rightVersesListView.setOnItemClickListener(new OnRightItemClickListner());
        // Same casting update as the left list, but carrying the right article and page ids.
        rightVersesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // update all casting clients
                Message msg = new Message();
                msg.what = 9;
                msg.arg1 = rightArticleId;
                msg.arg2 = rightPageId;

                // First visible row divided by the right list's item count, sent as a float
                // fraction.
                msg.obj = (float) rightVersesListView.getFirstVisiblePosition() / rightVersesListView.getCount();

                chromeCastHandler.sendMessage(msg);

            }
        });

        // Both page containers share one click listener from the base class, so taps outside the
        // verse rows go to the same handler.
        MutoonBasePageFragment.OnClickListner onCLick = new OnClickListner();
        View c = v.findViewById(R.id.left_container);
        c.setOnClickListener(onCLick);
        // An empty left page (article id -1) hides the divider between the two pages.
        if (leftArticleId == -1) {
            v.findViewById(R.id.left_mutoon_divider).setVisibility(View.INVISIBLE);
        }

        c = v.findViewById(R.id.right_container);
        c.setOnClickListener(onCLick);
        // Called only after v is set, because fillHeaderFooterInfo looks its TextViews up through
        // v.
        fillHeaderFooterInfo();

        TextView tv = (TextView) v.findViewById(R.id.left_mutoon_header);
        // A null left title leaves the left header text as the layout defines it. The right header
        // is always set, even to null.
        if (leftMutoonTitle != null) {
            tv.setText(leftMutoonTitle);
        }
        tv = (TextView) v.findViewById(R.id.right_mutoon_header);
        tv.setText(rightMutoonTitle);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bookmark lists start empty so the unhighlight pass finds nothing before any bookmarks
        // are applied.
        bookmarksInLeftPage = new ArrayList<Bookmark>();
        bookmarksInRightPage = new ArrayList<Bookmark>();
        // Both adapters start with no verses. LoadDataAsyncTask.onPostExecute fills them once
        // loading is done.
        leftAdapter = new MutoonVerseAdapter(
                this.getActivity(), null, this);
        leftVersesListView.setAdapter(leftAdapter);

        rightAdapter = new MutoonVerseAdapter(
                this.getActivity(), null, this);
        rightVersesListView.setAdapter(rightAdapter);
    }

    @Override
    public void onStart() {
        // Reloads only while a verse list is missing. With an empty left page, leftVerses is never
        // assigned, so this condition holds on every start.
        if (leftVerses == null || rightVerses == null) {
            loadDatabase();
        }
        super.onStart();
    }

    private void loadDatabase() {
        // Prevents two loads from running at once. A loader that is still pending or running is
        // left alone.
        if (loadData == null || loadData.getStatus() == AsyncTask.Status.FINISHED) {
            loadData = new LoadDataAsyncTask();
            loadData.execute();
        }
    }

    @Override
    public void onStop() {
        // cancel pending threads
        if (loadData != null) {
            // cancel(true) requests interruption of the background work. Clearing the field lets
            // the next onStart create a fresh task, since a cancelled task cannot be executed
            // again.
            loadData.cancel(true);
            loadData = null;
        }

        super.onStop();
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    protected void deleteAllDrawings() {
        // not supported here
    }

    @Override
    protected void showNoteOrDrawingDialog() {
    }

    @Override
    protected void showPickPenType() {
    }

    @Override
    protected List<HierarchyArticle> getHierarchies(int articleId) {
        // Lookups by article id check the left side first. When both ids are equal, the left data
        // wins, and an id that matches neither side gives null.
        if (leftArticleId == articleId) {
            return leftHierarchies;
        } else if (rightArticleId == articleId) {
            return rightHierarchies;
        } else {
            return null;
        }
    }

    @Override
    protected MutoonVerseAdapter getAdapter(int articleId) {
        if (leftArticleId == articleId) {
            return leftAdapter;
        } else if (rightArticleId == articleId) {
            return rightAdapter;
        } else {
            return null;
        }
    }

    @Override
    protected SparseArray<MutoonVerse> getVersesHash(int articleId) {
        if (leftArticleId == articleId) {
            return leftHersesHash;
        } else if (rightArticleId == articleId) {
            return rightHersesHash;
        } else {
            return null;
        }
    }

    @Override
    protected List<HierarchyArticle> getVersesHierarchies(int articleId) {
        if (leftArticleId == articleId) {
            return leftHierarchies;
        } else if (rightArticleId == articleId) {
            return rightHierarchies;
        } else {
            return null;
        }
    }

    @Override
    protected boolean isCurrentPage(int articleId) {
        // An empty left page has id -1, so -1 counts as current only when the right article id is
        // -1.
        return (rightArticleId == articleId || (leftArticleId == articleId && leftArticleId != -1));
    }

    @Override
    protected List<MutoonVerse> getMutoonVerses(int articleId) {
        if (leftArticleId == articleId) {
            return leftVerses;
        } else if (rightArticleId == articleId) {
            return rightVerses;
        } else {
            return null;
        }
    }

    @Override
    protected int getSelectedArticleId() {
        // Article of the list that holds the current selection.
        return selectedFromLeft ? leftArticleId : rightArticleId;
    }

    @Override
    protected String getPageIdentifier(int articleId) {
        // Example: pageId 3 and article 12 give "3_12".
        return pageId + "_" + articleId;
    }

    @Override
    protected void clearVersesDownload() {
        // The left list may be null for an empty left page and is checked. The right loop needs
        // rightVerses to have been loaded.
        for (int i = 0; leftVerses != null && i < leftVerses.size(); i++) {
            leftVerses.get(i).setDownloaded(false);
        }
        for (int i = 0; i < rightVerses.size(); i++) {
            rightVerses.get(i).setDownloaded(false);
        }

    }

    public int getRightArticleId() {
        return rightArticleId;
    }

    public int getLeftArticleId() {
        return leftArticleId;
    }

    /**
     * 
     * handles UI managements for UI 1-select different range in same page
     * 2-select different range in other page
     * 3-select range that changes line to select another one
     * 
     * 
     * @param selectingLeft
     * @param position
     */
    private void changeSelection(boolean selectingLeft, int position) {
        // Same side and same row as the selection start: the click shrinks the selection back
        // toward that start.
        if (position == startSelectedPosition && selectingLeft == selectedFromLeft) {
            // case where you select the original start: unselect
            if (endSelectedPosition == startSelectedPosition) {
                // A single-row selection is cleared fully, and -1 in both positions means nothing
                // is selected.
                setSelected(startSelectedPosition, endSelectedPosition, false);
                endSelectedPosition = startSelectedPosition = -1;
            } else if (endSelectedPosition > startSelectedPosition) {
                // case where user select the start of a selection , so
                // discard first item
                setSelected(startSelectedPosition + 1, endSelectedPosition, false);
                endSelectedPosition = startSelectedPosition;
            } else {
                // Backward range (end above start): the rows past the start in the other direction
                // are unselected and only the start stays.
                setSelected(startSelectedPosition - 1, endSelectedPosition, false);
                endSelectedPosition = startSelectedPosition;
            }
        } else if (selectingLeft != selectedFromLeft) {
            // 2-select different range in other page
            if (startSelectedPosition != -1) {
                // there was previous selection in the other page to clear
                setSelected(startSelectedPosition, endSelectedPosition, false);
            }
            // Clicking on the other page drops the old range there and starts a new one-row
            // selection at the clicked row on this side.
            selectedFromLeft = selectingLeft;
            endSelectedPosition = startSelectedPosition = position;
            setSelected(startSelectedPosition, endSelectedPosition, true);
        } else {
            // case 1- select different range in same page
            // case 3-select range that changes line to select another one
            selectedFromLeft = selectingLeft;
            // No selection yet on this side: the clicked row becomes both start and end.
            if (startSelectedPosition == -1) {
                // earlier no selection
                startSelectedPosition = endSelectedPosition = position;
                setSelected(startSelectedPosition, endSelectedPosition, true);
            } else if (startSelectedPosition == endSelectedPosition) {
                // earlier one item was selected
                endSelectedPosition = position;
                setSelected(startSelectedPosition, endSelectedPosition, true);
            } else if (position == endSelectedPosition) {
                // adjust the selection from previous end
                // the start is fixed now
                setSelected(endSelectedPosition, endSelectedPosition, false);
                if (endSelectedPosition > startSelectedPosition) {
                    --endSelectedPosition;
                } else {
                    ++endSelectedPosition;
                }
            } else {
                // earlier any selection handling
                // case 1
                setSelected(startSelectedPosition, endSelectedPosition, false);

                // update selection
                endSelectedPosition = position;
                setSelected(startSelectedPosition, endSelectedPosition, true);

            }

        }
    }

    private void fillHeaderFooterInfo() {
        // The left header is filled only when a left page exists, judged by a non-null left title.
        if (leftMutoonTitle != null) {
            TextView left_mainBookTextView = (TextView) v
                    .findViewById(R.id.left_header_book_name_tv);
            left_mainBookTextView.setText(mainBookTitleLocalized);
        }

        TextView right_mainBookTextView = (TextView) v
                .findViewById(R.id.right_header_book_name_tv);
        right_mainBookTextView.setText(mainBookTitleLocalized);
    }

    @Override
    protected int getSelectedPageId() {
        // Uses the pageId numbering (pageId, or pageId+1 for the left side), not the doubled
        // leftPageId/rightPageId values.
        return this.selectedFromLeft ? pageId + 1 : pageId;
    }

    @Override
    public ShareInformation createSelectedPageBitmap() {
        ShareInformation information = null;
        // draw the selected part on canvas & share
        ArrayList<MutoonVerse> selectedVerses = getSelectedVerses();
        // At most 20 verses are shared. For larger selections a toast is shown and null is
        // returned.
        if (selectedVerses.size() <= 20) {
            boolean largeDevice = Helper.checkLargeDevice();
            // Bitmap titled with the book and with the title of whichever page holds the
            // selection.
            MutoonBitmapCreator bitmapCreator = new MutoonBitmapCreator(mContext, largeDevice);
            Uri bitmapUri;
            if (selectedFromLeft) {
                bitmapUri = bitmapCreator
                        .createBitmap(mainBookTitleLocalized, leftMutoonTitle, selectedVerses);
            } else {
                bitmapUri = bitmapCreator.createBitmap(mainBookTitleLocalized, rightMutoonTitle,
                        selectedVerses);
            }

            // get plain text form selection
            String text = createPlainTextForSelectedVerses(selectedVerses);

            // remove diacritics
            if (!PreferenceManager.restoreApplyArabicDiacritics(getActivity())) {
                // When the diacritics preference is off, every Unicode nonspacing mark (\p{Mn}) is
                // removed from the shared text.
                Pattern p = Pattern.compile("\\p{Mn}");
                Matcher m = p.matcher(text);
                m.reset();
                text = m.replaceAll("");
            }
            // Caption is the shared text followed by the app's share tag string.
            String caption = text + getResources().getString(R.string.share_tag);
            information = new ShareInformation(bitmapUri, text, caption);

        } else {
            Toast.makeText(mContext, getString(R.string.mutoon_max_share_limit), Toast.LENGTH_LONG)
                    .show();
        }
        return information;
    }

    @Override
    protected void editNoteForSelection() {
        // get note from db with the current configurations
        int versePosition, pageId;
        MutoonVerse firstVerse;
        // The note belongs to the lower end of the selection, whichever way it was made. Example:
        // start 7, end 4 uses row 4.
        if (endSelectedPosition < startSelectedPosition) {
            versePosition = endSelectedPosition;
        } else {
            versePosition = startSelectedPosition;
        }
        if (selectedFromLeft) {
            firstVerse = leftVerses.get(versePosition);
            pageId = leftPageId;
        } else {
            firstVerse = rightVerses.get(versePosition);
            pageId = rightPageId;
        }

        DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
        // Notes are found by row position and page id, with -1 passed for the rewaya id and
        // "Mutoon" as the type.
        note = db.getNoteofLine(versePosition, "Mutoon", -1, pageId, mainBookId);

        if (note == null) {
            // there is no note so create a new one
            String mutoonChapterTitle;
            if (selectedFromLeft) {
                mutoonChapterTitle = leftMutoonTitle;
            } else {
                mutoonChapterTitle = rightMutoonTitle;
            }
            // -1 is id
            note = new Note(-1, "Mutoon", mainBookId, firstVerse.getVerse_id(), firstVerse
                    .getMutoon_article_id(), pageId, versePosition, -1, "", mutoonChapterTitle);
        }
        // Opens the editor over the list that owns the selection.
        viewEditLayoutForNote(note, selectedFromLeft);
    }

    @Override
    protected void startDrawingActivity(Intent intent) {
    }

    private void viewEditLayoutForNote(Note note,
            boolean selectedFromLeft) {
        // The editor takes focus first so the soft keyboard has a target to open for.
        EditText noteText = (EditText) v
                .findViewById(R.id.note_text);
        noteText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Below API 11 the keyboard is forced open with toggleSoftInput. Newer versions request it
        // implicitly for the EditText.
        if (Build.VERSION.SDK_INT < 11) {// 3.0
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        } else {
            imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
        }
        noteText.setText(note.getText());
        ListView versesListView;
        if (selectedFromLeft) {
            versesListView = leftVersesListView;
        } else {
            versesListView = rightVersesListView;
        }
        // position edit dialog over verse list at the top
        int yOffset = this.getActivity().getResources()
                .getDimensionPixelSize(R.dimen.header_height);
        // Centres the editor over one list. Example: list 500 px and editor 300 px give 100 px,
        // and the right page adds 500 to give 600, so the right list is taken to sit after the
        // left one.
        int xOffset = (versesListView.getWidth() - editNote.getWidth()) / 2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editNote.getLayoutParams();
        // The editor is placed just below the header, whose height comes from
        // R.dimen.header_height.
        layoutParams.topMargin = yOffset;
        if (!selectedFromLeft) {
            xOffset += versesListView.getWidth();
        }
        layoutParams.leftMargin = xOffset;
        editNote.setLayoutParams(layoutParams);
        editNote.setVisibility(View.VISIBLE);
        isEditNoteVisible = true;
    }

    /**
     * 
     * calculates screen width for both devices & OS versions
     * 
     * @return
     */
    @SuppressLint("NewApi")
    private int calculateScreenWidth() {
        int screenWidth;
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        // Before Helper.isBefore13 turns false, width comes from Display.getWidth. Later versions
        // read it through Display.getSize.
        if (Helper.isBefore13(this.getActivity())) {
            screenWidth = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    @Override
    public void handleEditNoteFromViewLayout() {
        // Swaps the read-only note view for the editor of the same note. The side is found by
        // comparing the note's page id with leftPageId.
        viewNote.setVisibility(View.GONE);
        isViewNoteVisible = false;
        viewEditLayoutForNote(note, note.getPageId() == leftPageId);
    }

    @Override
    public void addNoteIconToUI() {
        MutoonVerseAdapter adapter;
        if (note.getPageId() == leftPageId)
            adapter = leftAdapter;
        else
            adapter = rightAdapter;
        // A note's line id is used as the row position in that page's adapter, so the note shows
        // on that row after the refresh.
        MutoonVerse verse = (MutoonVerse) adapter.getItem(note.getLineId());
        verse.setNote(note);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeNoteIconFromUI(Note note) {
        MutoonVerseAdapter adapter;
        if (note.getPageId() == leftPageId)
            adapter = leftAdapter;
        else
            adapter = rightAdapter;
        // Clears the note from the row its line id points to and redraws that page.
        MutoonVerse verse = (MutoonVerse) adapter.getItem(note.getLineId());
        verse.setNote(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * 
     * handles click events for the activity 1-click on a note icon ==
     * viewLayout
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // A note icon opens the read-only note view beside its row. The note comes from the
            // button itself.
            case R.id.note_icon_bttn:
                // view layout
                note = ((NoteImageBttn) v).getNote();
                ListView versesListView;
                if (note.getPageId() == leftPageId) {
                    versesListView = leftVersesListView;
                } else {
                    versesListView = rightVersesListView;
                }
                int[] location = new int[2];
                int rowId = note.getLineId() - versesListView.getFirstVisiblePosition();
                versesListView.getChildAt(rowId).getLocationOnScreen(location);
                // The screen y is moved up by half the row height before the base class computes
                // where the view may sit inside the fragment's height.
                location[1] -= (versesListView.getChildAt(rowId).getHeight() / 2);

                int height = versesListView.getChildAt(rowId).getHeight();

                int yOffset = calculateYOffsetForView(location[1], viewNote, height, this.v
                        .getHeight());

                // Same horizontal centring as the editor, shifted by one list width for notes on
                // the right page.
                int xOffset = (versesListView.getWidth() - viewNote.getWidth()) / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewNote
                        .getLayoutParams();
                layoutParams.topMargin = yOffset;
                if (note.getPageId() != leftPageId) {
                    // move to right page
                    xOffset += versesListView.getWidth();
                }
                layoutParams.leftMargin = xOffset;
                viewNote.setLayoutParams(layoutParams);
                viewViewLayoutForNote(note);
                break;

        }

    }

    /**
     * 
     * shows the the view layout with the note title & text.
     * 
     * @param note
     */
    private void viewViewLayoutForNote(Note note) {
        // The editor is hidden so only one note overlay shows at a time.
        editNote.setVisibility(View.GONE);
        DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
        // Reloads the note from the database so the view shows its stored text. The result also
        // replaces the fragment's current note.
        note = db.getNoteofLine(note.getLineId(), note.getType(), note.getRewayaId(),
                note.getPageId(), note.getBook_id());
        this.note = note;
        String text = note.getText();
        String mutoonChapterTitle;
        if (note.getPageId() == leftPageId)
            mutoonChapterTitle = leftMutoonTitle;
        else
            mutoonChapterTitle = rightMutoonTitle;
        String title;
        // The verse number goes into the title as is for non-Arabic locales, and is turned into
        // Hindi digits otherwise.
        if (Helper.isNotArabic(context)) {
            title = String.format(getResources()
                    .getString(R.string.article_note_title), mutoonChapterTitle, note
                    .getVerseId());
        } else {
            title = String.format(getResources()
                    .getString(R.string.article_note_title), mutoonChapterTitle, Helper
                    .convertNumToHindiNumber(getResources(), note.getVerseId()));
        }

        noteTitle.setText(title);
        noteTextView.setText(text);
        viewNote.setVisibility(View.VISIBLE);
        isViewNoteVisible = true;

    }

    /**
     * Returns {articleId, verseId, position} of the row under a screen point, or null if no row is
     * there.
     */
    @Override
    /**
     * gets the verse at the point (posX,posY)
     */
    protected int[] getVerseIdentifierAtPos(float posX, float posY) {
        MutoonVerseAdapter adapter;
        int verseId = -1, position = -1, articleId;
        int[] verseIdentifier = null;
        int[] listViewLoc = new int[2];
        int width = Helper.getScreenDimensions(mContext)[0];
        // Touches right of the screen's midpoint go to the right list. Their x is made local by
        // subtracting half the width, and y by subtracting the list's top on screen.
        if (posX > width / 2) {
            // right page
            adapter = rightAdapter;
            rightVersesListView.getLocationOnScreen(listViewLoc);
            // absolute position on screen
            position = rightVersesListView.pointToPosition((int) posX - width / 2,
                    (int) posY - listViewLoc[1]);
        } else {
            // left
            adapter = leftAdapter;
            leftVersesListView.getLocationOnScreen(listViewLoc);
            position = leftVersesListView.pointToPosition((int) posX, (int) posY - listViewLoc[1]);
        }
        if (position != AdapterView.INVALID_POSITION) {
            MutoonVerse verse = (MutoonVerse) adapter.getItem(position);
            verseId = verse.getVerse_id();
            articleId = verse.getMutoon_article_id();
            verseIdentifier = new int[3];
            verseIdentifier[0] = articleId;
            verseIdentifier[1] = verseId;
            verseIdentifier[2] = position;
        }
        return verseIdentifier;
    }

    @Override
    public String getMutoonTitle(float posX) {
        // The same midpoint split as getVerseIdentifierAtPos, so a position and its title always
        // come from the same page.
        int width = Helper.getScreenDimensions(mContext)[0];
        String mutoonTitle;
        if (posX > width / 2) {
            // right page
            mutoonTitle = rightMutoonTitle;
        } else {
            // left page
            mutoonTitle = leftMutoonTitle;
        }
        return mutoonTitle;
    }

    public ListView getLeftVersesListView() {
        return leftVersesListView;
    }

    public ListView getRightVersesListView() {
        return rightVersesListView;
    }

    /**
     * 
     * highlights the bookmarked page with border color
     * 
     * @color :color of the border
     */
    public void highlightPageWithBorder(float posX, boolean highlightAll, int color) {
        // Nothing is drawn before the view exists.
        if (v != null) {
            setPageBorderStroke(pageBorderStrokeWidth, color);
            // Chooses the side from x against half of the screen width stored in onCreate. When
            // highlightAll is false and the other side was lit last, that border is cleared first,
            // so only one side stays highlighted.
            if (posX > (screenWidth / 2)) {
                if (!highlightAll && !lastHighlightedPageOnRight)
                    unhighlightPageBorder(); // to unhighlight left page

                View container = v.findViewById(R.id.right_container);
                lastHighlightedPageOnRight = true;
                if (container != null)
                    container.setBackgroundResource(R.drawable.bookmark_page_border);
            } else {
                if (!highlightAll && lastHighlightedPageOnRight)
                    unhighlightPageBorder(); // to unhighlight right page
                View container = v.findViewById(R.id.left_container);
                lastHighlightedPageOnRight = false;
                // The left border is drawn only when a left page exists.
                if (leftMutoonTitle != null) {
                    if (container != null)
                        container.setBackgroundResource(R.drawable.bookmark_page_border);
                }

            }
        }

    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    @Override
    protected void unhighlightPageBorder() {
        // Skipped when the fragment is detached, since resources and views may be gone.
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            Drawable bkgrndImage = null;
            if (activity != null)
                bkgrndImage = activity.getResources().getDrawable(R.drawable.index_background);
            if (v != null) {
                View container;
                if (lastHighlightedPageOnRight) {
                    container = v.findViewById(R.id.right_container);
                } else {
                    container = v.findViewById(R.id.left_container);
                }

                if (container != null) {
                    // setBackground exists from API 16. Older versions use the deprecated
                    // setBackgroundDrawable with the same drawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        container.setBackground(bkgrndImage);
                    } else {
                        container.setBackgroundDrawable(bkgrndImage);
                    }
                }
            }
        }
    }

    @Override
    protected void highlightPageWithBorder(int color) {

    }

    /**
     * unhighlights a book mark that was present in this page with colored
     * cursor
     * 
     */
    @Override
    protected void unhighlightBookmarksInPage() {

        // unhighlight bookmarks before moving to the next page
        if (isAdded()) {
            MutoonVerse verse;
            Bookmark bookmark;
            int highlightedVersePosition, articleId;

            boolean leftPageHasArticleBookmark = false, rightPageHasArticleBookmark = false;

            if (bookmarksInLeftPage != null && bookmarksInLeftPage.size() > 0) {
                for (Iterator<Bookmark> iterator = bookmarksInLeftPage.iterator(); iterator
                        .hasNext();) {
                    bookmark = iterator.next();

                    articleId = bookmark.getArticleId();
                    highlightedVersePosition = bookmark.getMutoonVerseIdInList();
                    // check if this is article bookmark or not
                    if (articleId == -1 || highlightedVersePosition == -1) {
                        leftPageHasArticleBookmark = true;

                    } else {
                        // deal with mutoon verse bookmark
                        verse = (MutoonVerse) leftAdapter.getItem(highlightedVersePosition);
                        if (verse != null) {
                            verse.setBookmarkHighlighted(false);
                        }

                    }

                }
                if (leftAdapter != null) {
                    leftAdapter.notifyDataSetChanged();

                }

            }

            if (bookmarksInRightPage != null && bookmarksInRightPage.size() > 0) {
                for (Iterator<Bookmark> iterator = bookmarksInRightPage.iterator(); iterator
                        .hasNext();) {
                    bookmark = iterator.next();
                    articleId = bookmark.getArticleId();
                    highlightedVersePosition = bookmark.getMutoonVerseIdInList();

                    if (articleId == -1 || highlightedVersePosition == -1) {
                        rightPageHasArticleBookmark = true;
                    } else {
                        verse = (MutoonVerse) rightAdapter.getItem(highlightedVersePosition);
                        if (verse != null) {
                            verse.setBookmarkHighlighted(false);
                        }

                    }

                }
                if (rightAdapter != null) {
                    rightAdapter.notifyDataSetChanged();

                }
            }
            // lastHighlightedPageOnRight is set before each call because unhighlightPageBorder
            // clears only the side that flag names.
            if (leftPageHasArticleBookmark) {
                lastHighlightedPageOnRight = false;
                unhighlightPageBorder();
            }
            if (rightPageHasArticleBookmark) {
                lastHighlightedPageOnRight = true;
                unhighlightPageBorder();
            }
        }

    }

    // receives bookmarks on the current page onNavigation and highlights pages
    // with bookmarks
    public void highlightBookmarksDuringNavigation(ArrayList<Bookmark> leftPage,
            ArrayList<Bookmark> rightPage) {
        MutoonVerse verse;
        // Stored so the matching unhighlight pass later knows which rows and pages to clear.
        bookmarksInLeftPage = leftPage;
        bookmarksInRightPage = rightPage;

        Bookmark bookmark;
        // highlightedVersePosition keeps the position of the last bookmark iterated, and that
        // value decides where each list scrolls.
        int highlightedVersePosition = 0, articleId;
        boolean leftPageHasArticleBookmark = false, rightPageHasArticleBookmark = false;
        int leftPageHighlightingColor = 0, rightPageHighlightingColor = 0;
        if (leftPage != null && leftPage.size() > 0) {
            for (Iterator<Bookmark> iterator = leftPage.iterator(); iterator.hasNext();) {
                bookmark = iterator.next();
                articleId = bookmark.getArticleId();
                highlightedVersePosition = bookmark.getMutoonVerseIdInList();
                if (articleId == -1 || highlightedVersePosition == -1) {
                    // an article bookmark is specified in the left page
                    leftPageHasArticleBookmark = true;
                    // When several whole-page bookmarks exist on one side, the colour of the last
                    // one in the list is used.
                    leftPageHighlightingColor = bookmark.getBookmarkColor();

                } else {
                    // deal with mutoon verse bookmark
                    verse = (MutoonVerse) leftAdapter.getItem(highlightedVersePosition);
                    if (verse != null) {
                        verse.setBookmarkHighlighted(true);
                        verse.setBookmarkHighlightingColor(bookmark.getBookmarkColor());

                    }

                }

            }
            if (leftAdapter != null) {
                leftAdapter.notifyDataSetChanged();

            }

            if (leftVersesListView != null) {
                // Scrolls the left list to the row of the last bookmark iterated on that page.
                leftVersesListView.setSelection(highlightedVersePosition);
            }
        }

        if (rightPage != null && rightPage.size() > 0) {
            for (Iterator<Bookmark> iterator = rightPage.iterator(); iterator.hasNext();) {
                bookmark = iterator.next();
                articleId = bookmark.getArticleId();
                highlightedVersePosition = bookmark.getMutoonVerseIdInList();

                if (articleId == -1 || highlightedVersePosition == -1) {
                    rightPageHasArticleBookmark = true;
                    rightPageHighlightingColor = bookmark.getBookmarkColor();
                } else {
                    // deal with mutoon verse bookmark
                    verse = (MutoonVerse) rightAdapter.getItem(highlightedVersePosition);
                    if (verse != null) {
                        verse.setBookmarkHighlighted(true);
                        verse.setBookmarkHighlightingColor(bookmark.getBookmarkColor());
                    }

                }

            }
            if (rightAdapter != null) {
                rightAdapter.notifyDataSetChanged();
            }

            if (rightVersesListView != null) {
                rightVersesListView.setSelection(highlightedVersePosition);
            }

        }
        if (leftPageHasArticleBookmark) {
            // x 0 always selects the left side and screenWidth always selects the right.
            // highlightAll true keeps the first border when the second is drawn.
            highlightPageWithBorder(0, true, leftPageHighlightingColor);
        }
        if (rightPageHasArticleBookmark) {

            highlightPageWithBorder(screenWidth, true, rightPageHighlightingColor);

        }

        // Restarts the inherited one-second bookmark timer, dropping any earlier pending run.
        timeHandler.removeCallbacks(bookmarkTimerRunnable);
        timeHandler.postDelayed(bookmarkTimerRunnable, 1000L);
    }

    @Override
    protected void notifyLoaded() {
        // Sends nothing unless casting is enabled in preferences. Message 8 carries a full page,
        // with arg1 1 for the right page and 2 for the left.
        if (PreferenceManager.restoreCastingState(context)) {
            if (rightVerses != null) {
                // update casting clients
                Message msg = new Message();
                msg.what = 8;
                msg.arg1 = 1;
                MutoonMessage data = new MutoonMessage();
                data.id = rightArticleId;
                data.book = mainBookTitleLocalized;
                data.hierarchy = rightMutoonTitle;
                data.verses = convertVersesToJSONArray(rightVerses);
                // The media path comes from the book, the page's hierarchy and article, and
                // whether an SD card is available.
                data.path = Helper.getMutoonBasePath(context, mainBookId, rightHierarchies,
                        rightArticleId, Helper.isSDCardAvailable(context));
                data.pageId = rightPageId;

                // add current page Scroll offset
                data.yScroll = (float) rightVersesListView.getFirstVisiblePosition()
                        / rightVersesListView.getCount();
                msg.obj = data;
                chromeCastHandler.sendMessage(msg);
            }

            // An empty left page is still sent as slot 2 with id -1 and no verses. Its pageId,
            // rightPageId+1, equals leftPageId.
            if (leftArticleId == -1) {
                // empty page
                Message msg = new Message();
                msg.what = 8;
                msg.arg1 = 2;
                MutoonMessage data = new MutoonMessage();
                data.book = mainBookTitleLocalized;
                data.id = -1;
                data.verses = new JSONArray();
                data.pageId = rightPageId + 1;
                msg.obj = data;
                chromeCastHandler.sendMessage(msg);
            } else {
                if (leftVerses != null) {
                    // update casting clients
                    Message msg = new Message();
                    msg.what = 8;
                    msg.arg1 = 2;
                    MutoonMessage data = new MutoonMessage();
                    data.id = leftArticleId;
                    data.book = mainBookTitleLocalized;
                    data.hierarchy = leftMutoonTitle;
                    data.verses = convertVersesToJSONArray(leftVerses);
                    data.path = Helper.getMutoonBasePath(context, mainBookId, leftHierarchies,
                            leftArticleId, Helper.isSDCardAvailable(context));
                    data.pageId = leftPageId;

                    // add current page Scroll offset
                    data.yScroll = (float) leftVersesListView.getFirstVisiblePosition()
                            / leftVersesListView.getCount();
                    msg.obj = data;
                    chromeCastHandler.sendMessage(msg);
                }
            }

        }
    }

    @Override
    public void clearSearchMatches() {
        // clear all highlighted mutoon search matches
        leftAdapter.clearSearchHighlight();
        rightAdapter.clearSearchHighlight();
        scrollVerse = -1;
    }

    @Override
    protected void scrollToVerse(int currentMatchVerse) {
        // scroll to this verse under either left or right lists
        scrollVerse = currentMatchVerse;
        if (leftVerses != null && scrollVerse >= leftVerses.get(0).getVerse_id()
                && scrollVerse <= leftVerses.get(leftVerses.size() - 1).getVerse_id()) {
            leftVersesListView.setSelection(scrollVerse - leftVerses.get(0).getVerse_id());
        } else if (rightVerses != null && scrollVerse >= rightVerses.get(0).getVerse_id()
                && scrollVerse <= rightVerses.get(rightVerses.size() - 1).getVerse_id()) {
            rightVersesListView.setSelection(scrollVerse - rightVerses.get(0).getVerse_id());
        }
    }

    /**
     * Shared by left-row clicks. Timers are handled first, then the selection, then any open note
     * editor, view and keyboard are closed.
     */
    class OnLeftItemClickListner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // clicked on one of mutoon verses
            if (!isMediaBarVisible) {

                // While audio plays, a click starts the verse animation. Otherwise the two-second
                // selection timer restarts.
                if (isPlayingUser() || isPlayingReader()) {
                    // 1- if there is selection and I am in playing mode
                    // so start animation of verses with delay
                    startAnimation();
                } else {
                    timeHandler.removeCallbacks(selectionTimerRunnable);
                    timeHandler.postDelayed(selectionTimerRunnable, 2000L);
                }
            } else {
                if (isMediaBarVisible) {
                    // re-trigger the time out again
                    timeHandler.removeCallbacks(timerRunnable);
                    // With the media bar shown, each click pushes its five-second hide timeout
                    // back.
                    timeHandler.postDelayed(timerRunnable, 5000L);
                }
            }
            // Selection changes only when the base class allows it. Otherwise a click only affects
            // the timers and closes overlays.
            if (canChangeSelected()) {
                changeSelection(true, position);
            }
            editNote.setVisibility(View.GONE);
            isEditNoteVisible = false;
            hideSoftKeyboard(noteText);

            viewNote.setVisibility(View.GONE);
            isViewNoteVisible = false;
        }

    }

    /**
     * Same handling as the left listener, but the selection is made on the right list.
     */
    class OnRightItemClickListner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isMediaBarVisible) {
                // 1- if there is selection and I am in playing mode
                // so start animation of verses with delay
                if (isPlayingUser() || isPlayingReader()) {
                    startAnimation();
                } else {
                    timeHandler.removeCallbacks(selectionTimerRunnable);
                    timeHandler.postDelayed(selectionTimerRunnable, 2000L);
                }
            } else {
                if (isMediaBarVisible) {
                    // re-trigger the time out again
                    timeHandler.removeCallbacks(timerRunnable);
                    timeHandler.postDelayed(timerRunnable, 5000L);
                }
            }
            if (canChangeSelected()) {
                changeSelection(false, position);
            }
            editNote.setVisibility(View.GONE);
            isEditNoteVisible = false;
            hideSoftKeyboard(noteText);
            viewNote.setVisibility(View.GONE);
            isViewNoteVisible = false;
        }

    }

    /**
     * Loads both pages and picks one text size so the widest verse fits the available width. The
     * Float result is that verse's width at the chosen size.
     */
    class LoadDataAsyncTask extends AsyncTask<Void, Void, Float> {
        private static final float DEFAULT_SIZE_SP = 10.0f;
        private float defaultSize;
        private float requiredWidth;
        private float requiredSize;
        private TextPaint testPaint;
        private List<Note> leftNotes;
        private List<Note> rightNotes;
        private boolean twoLines;
        private float maxWidth;
        private String maxString;
        private int screenWidth;
        /**
         * The activity is captured when the task is created and is later used in doInBackground
         * for theme and dimension lookups.
         */
        private FragmentActivity activity = getActivity();

        public LoadDataAsyncTask() {
            // Starting size is 10sp in pixels. It is used both for the first measuring pass and as
            // the fallback in suitableMutoonTextSize.
            defaultSize = Helper.getPixelsFromSP(DEFAULT_SIZE_SP, getActivity());
            requiredSize = defaultSize;
            twoLines = false;
            maxWidth = 0;
            maxString = "";
            screenWidth = 0;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {

            twoLines = false;
            // Both adapters are emptied before loading so old verses are not shown while the new
            // ones load.
            leftAdapter.setMutoonVerses(null);
            leftAdapter.notifyDataSetChanged();
            rightAdapter.setMutoonVerses(null);
            rightAdapter.notifyDataSetChanged();
            testPaint = new TextPaint();
            // set the text size of the TextPaint object
            testPaint.setTextSize(defaultSize);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            if (Helper.isBefore13(getActivity())) {
                screenWidth = display.getWidth();
            } else {
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            }
            // Width left for text is the screen width minus both lists' left and right padding and
            // both adapters' note icon widths.
            screenWidth = screenWidth - leftVersesListView.getPaddingLeft()
                    - leftVersesListView.getPaddingRight() - rightVersesListView.getPaddingLeft()
                    - rightVersesListView.getPaddingRight() - leftAdapter.getNoteWidth()
                    - rightAdapter.getNoteWidth();
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It assigns the fragment's verse, hierarchy and hash fields,
         * which the UI-thread methods of this class then read.
         */
        @Override
        protected Float doInBackground(Void... params) {
            // load data from DB and find the widest verse text
            String currentString;
            float currentWidth;
            if (leftArticleId != -1) {
                leftHierarchies = getMutoonHierarchiesFromDB(leftArticleId);
                leftVerses = getMutoonVersesFromDB(leftArticleId);
                leftHersesHash = new SparseArray<MutoonVerse>();
                if (leftVerses != null) {
                    for (int i = 0; i < leftVerses.size(); i++) {
                        MutoonVerse verse = leftVerses.get(i);
                        // Each verse is measured at the default size using the text picked by
                        // getVerseTextOrMaxPartText, and the widest string of both pages is kept
                        // in maxString.
                        currentString = getVerseTextOrMaxPartText(testPaint, twoLines, verse);
                        currentWidth = testPaint.measureText(currentString);
                        if (currentWidth > maxWidth) {
                            maxWidth = currentWidth;
                            maxString = currentString;
                        }
                        leftHersesHash.put(verse.getVerse_id(), verse);

                    }
                }
            }
            // The right page is always loaded. The left page is loaded only when its article id is
            // not -1.
            rightHierarchies = getMutoonHierarchiesFromDB(rightArticleId);
            rightVerses = getMutoonVersesFromDB(rightArticleId);
            rightHersesHash = new SparseArray<MutoonVerse>();
            if (rightVerses != null) {
                for (int i = 0; i < rightVerses.size(); i++) {
                    MutoonVerse verse = rightVerses.get(i);
                    currentString = getVerseTextOrMaxPartText(testPaint, twoLines, verse);
                    currentWidth = testPaint.measureText(currentString);
                    if (currentWidth > maxWidth) {
                        maxWidth = currentWidth;
                        maxString = currentString;
                    }
                    rightHersesHash.put(verse.getVerse_id(), verse);

                }
            }

            // get style to calculate dot image width from it
            int[] attribute = new int[] {
                android.R.attr.layout_width
            };
            // Reads layout_width from the separator style to get the dots' width, with 36dip used
            // when the style does not give one.
            TypedArray t = activity.getApplicationContext().getTheme()
                    .obtainStyledAttributes(R.style.mutoon_separator_tv_style, attribute);
            float dotsSize = t.getDimensionPixelSize(0, (int) Helper.getPixelFromDip(36,
                    activity));
            float numberSIze = Helper.getPixelFromDip(32, activity);
            // Required width is derived from the text width, the two-line flag, the dots and a
            // 32dip number column.
            requiredWidth = getRequiredWidth(screenWidth, twoLines, dotsSize, numberSIze);
            requiredSize = Helper.suitableMutoonTextSize(requiredWidth, maxWidth, defaultSize);
            testPaint.setTextSize(requiredSize);
            currentWidth = testPaint.measureText(maxString);
            // Grows the size from the estimate until the widest string reaches the required width,
            // then shrinks it until it fits. Example: required 300, sizes 20, 21, 22 measure 280,
            // 295, 310, so growth stops at 22 and shrinking settles on 21 at 295.
            while (currentWidth < requiredWidth) {
                // increase the text size until the required width is reached
                requiredSize++;
                testPaint.setTextSize(requiredSize);
                currentWidth = testPaint.measureText(maxString);

            }
            while (currentWidth > requiredWidth) {
                requiredSize--;
                testPaint.setTextSize(requiredSize);
                currentWidth = testPaint.measureText(maxString);
            }
            // Returns the widest string's width at the final size, and onPostExecute passes it to
            // every verse.
            return currentWidth;

        }

        @Override
        protected void onPostExecute(Float widthToWriteIn) {
            if (leftVerses != null) {
                for (int i = 0; i < leftVerses.size(); i++) {
                    // testPaint now holds the final size, so each verse is adjusted with the same
                    // paint the width was measured with.
                    leftVerses.get(i).adjustedText(widthToWriteIn, testPaint);
                }
            }
            for (int i = 0; i < rightVerses.size(); i++) {
                rightVerses.get(i).adjustedText(widthToWriteIn, testPaint);
            }
            // The left adapter and notes are set up only for a real left page, and the right side
            // always is.
            if (leftArticleId != -1) {
                leftAdapter.setTwoLines(twoLines);
                leftAdapter.setTextSize(requiredSize);
                leftNotes = onDownloadInteraction.getDataBaseAccess()
                        .listNotesForPage(leftPageId, "Mutoon", -1, mainBookId);
                MutoonVerse verse;
                for (Note note : leftNotes) {
                    // A note's line id indexes the page's verse list directly, the same row
                    // numbering that addNoteIconToUI uses.
                    verse = leftVerses.get(note.getLineId());
                    verse.setNote(note);
                }
                leftAdapter.setMutoonVerses(leftVerses);
                leftAdapter.notifyDataSetChanged();
            }

            rightAdapter.setTwoLines(twoLines);
            rightAdapter.setTextSize(requiredSize);
            rightNotes = onDownloadInteraction.getDataBaseAccess().listNotesForPage(
                    rightPageId, "Mutoon", -1, mainBookId);
            MutoonVerse verse;
            for (Note note : rightNotes) {
                verse = rightVerses.get(note.getLineId());
                verse.setNote(note);
            }
            rightAdapter.setMutoonVerses(rightVerses);
            rightAdapter.notifyDataSetChanged();

            // apply previous selection
            if (nonRetainState != null) {
                setSomethingRecorded(nonRetainState.someThingRecorded);
                if ((nonRetainState.articleId == leftArticleId)
                        || (nonRetainState.articleId == rightArticleId)) {
                    // this fragment is the one that recorded in the past
                    selectedFromLeft = (nonRetainState.articleId == leftArticleId);
                    startSelectedPosition = nonRetainState.startSelectedPosition;
                    endSelectedPosition = nonRetainState.endSelectedPosition;
                    if (startSelectedPosition != -1 && endSelectedPosition != -1) {
                        // there was selection in previous survival fragment
                        startAnimation();
                        // If the right/wrong layout was visible before, it is shown again before
                        // the range is reselected.
                        if (nonRetainState.rightWrongVisible) {
                            enableRightWrong();
                            showRightWrongLayout();
                            handleCanChangeSelect();
                        }
                        setSelected(startSelectedPosition, endSelectedPosition, true);
                        handleCanChangeSelect();
                    }
                }

            }

            // scroll down to bookmarked verse position for normal bookmarks
            if (bookmarkedArticleId == leftArticleId) {
                leftVersesListView.setSelection(bookmarkedVersePosInList);
            } else if (bookmarkedArticleId == rightArticleId) {
                rightVersesListView.setSelection(bookmarkedVersePosInList);
            }
            if (shouldShowBookmarks) {
                DataBaseAccess db = onDownloadInteraction.getDataBaseAccess();
                // Bookmarks are queried with the page ids plus one, not with leftPageId and
                // rightPageId themselves.
                bookmarksInLeftPage = (ArrayList<Bookmark>) db.getBookmarksInPage(
                        "Mutoon", mainBookId, -1, leftPageId + 1, -1, false);
                bookmarksInRightPage = new ArrayList<Bookmark>();
                bookmarksInRightPage = (ArrayList<Bookmark>) db.getBookmarksInPage(
                        "Mutoon", mainBookId, -1, rightPageId + 1, -1, false);
                if (bookmarksInLeftPage.size() > 0 || bookmarksInRightPage.size() > 0) {
                    // highlight left & right pages with bookmarks
                    highlightBookmarksDuringNavigation(bookmarksInLeftPage, bookmarksInRightPage);
                }
                // Cleared so that later loads of this fragment do not apply the bookmarks again.
                shouldShowBookmarks = false;
            }

            // Same verse-id-to-row rule as scrollToVerse, applied here because a search may come
            // in before the verses exist.
            if (scrollVerse != -1) {
                // scroll to the verse identified in the search field
                if (leftVerses != null && scrollVerse >= leftVerses.get(0).getVerse_id()
                        && scrollVerse <= leftVerses.get(leftVerses.size() - 1).getVerse_id()) {
                    leftVersesListView.setSelection(scrollVerse - leftVerses.get(0).getVerse_id());
                } else if (scrollVerse >= rightVerses.get(0).getVerse_id()
                        && scrollVerse <= rightVerses.get(rightVerses.size() - 1).getVerse_id()) {
                    rightVersesListView.setSelection(scrollVerse - rightVerses.get(0).getVerse_id());
                }
            }

            // load is complete
            notifyLoaded();
            super.onPostExecute(widthToWriteIn);
        }
    }

}
