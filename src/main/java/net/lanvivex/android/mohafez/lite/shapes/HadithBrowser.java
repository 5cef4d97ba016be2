/*
 * Keeps a sliding window of item lists over a book's hierarchy of sections and hadith articles,
 * moves a reading position through it one or two items at a time, and creates and removes the page
 * fragments that a HadithScrollView shows. Loads start in LoadDataAsyncTask, which empties the
 * window, builds the previous, current and next sections around one article, preloads one more
 * section on each side, and then sets the position and refreshes the view on the main thread.
 * Moving past a section's end rotates the lists one slot and refills the far end synchronously
 * from DataBaseAccess. Fragment adds and removes are queued in one FragmentTransaction by the
 * instantiate and destroy methods and committed together in finishUpdate. setHadithScrollView must
 * be called before a load finishes, since onPostExecute refreshes the view.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.HadithContentFragment;
import net.lanvivex.android.mohafez.lite.HadithTwoPagesContentFragment;
import net.lanvivex.android.mohafez.lite.PageFragment;
import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.Article;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.HadithListItem;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;

public class HadithBrowser {
    /**
     * Source of every transaction this class opens.
     */
    private final FragmentManager mFragmentManager;
    /**
     * Pending transaction, opened lazily by instanciateItem or destroyItem and reset to null once
     * finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Fragment whose menu is visible. setPrimaryItem sets it and clear resets it.
     */
    private Fragment mCurrentPrimaryItem;

    /**
     * Items of the section holding the reading position. LoadNextOf fills a section as one header
     * item (isHadith false) followed by one item per article.
     */
    private ArrayList<HadithListItem> currentHierarchy;
    /**
     * Section just before currentHierarchy. moveNext shifts current into it and movePrevious
     * shifts it into current.
     */
    private ArrayList<HadithListItem> previousHierarchy;
    private ArrayList<HadithListItem> nextHierarchy;

    /**
     * Buffer for the section after nextToNextHierarchy. loadNext fills it and moveNext rotates it
     * inward.
     */
    private ArrayList<HadithListItem> tempNextHierarchy;
    private ArrayList<HadithListItem> tempPreviousHierarchy;

    /**
     * Sections two away from the current one on each side, preloaded so a move has data ready.
     */
    private ArrayList<HadithListItem> nextToNextHierarchy;
    private ArrayList<HadithListItem> nextToPreviousHierarchy;
    /**
     * Index into currentHierarchy. In two-page mode it is the first (left) item of the shown pair.
     */
    private int currentPosition;

    /**
     * Article id compared in getItem while in start mode to decide which page shows bookmarks.
     */
    private int startHadithItemId;
    /**
     * When true each page fragment holds two items and every move steps two items.
     */
    private boolean twoPages = true;
    /**
     * True from LoadDataAsyncTask construction until its onPostExecute. hasData reports false
     * meanwhile.
     */
    private boolean loadingData;
    private int mainBookId;
    private String mainBookName;
    private DataBaseAccess db;
    private LoadPreviousAsyncTask loadPrev;
    private LoadNextAsyncTask loadNext;
    /**
     * Fragments added through instanciateItem and not yet destroyed. clear drains it.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Page id to fragment map, created on the first addToRefs call.
     */
    private SparseArray<PageFragment> fragmentsRef;
    private HadithScrollView view;
    /**
     * Latest data load. Starting another load cancels it.
     */
    private LoadDataAsyncTask task;
    /**
     * Set by each LoadDataAsyncTask. It picks which bookmark rule getItem applies.
     */
    private boolean startMood;
    private boolean startItemIsHierarchy;
    /**
     * Set when a load finishes: true compares hadith ids, false compares hierarchy ids when
     * choosing bookmarked pages.
     */
    private boolean navigationToHadith;
    private int navigationHadithId;
    private int navigationHierarchyId;
    private String mainBookTitle;
    /**
     * Registered on every fragment getItem creates. Changing it affects only fragments created
     * afterwards.
     */
    private Handler chromeCastHandler;
    /**
     * Only stores settings. No data is read until loadHadithAsyncTask or setCurrentItem runs.
     */
    public HadithBrowser(FragmentManager fm, int mainBookId , String mainBookName, String mainBookTitle, DataBaseAccess db, int startHadithItemId, boolean twoPages, boolean startItemIsHierarchy){
        mFragmentManager = fm;

        this.startItemIsHierarchy = startItemIsHierarchy;
        initBrowser(startHadithItemId,
        mainBookId,
        mainBookName,
        mainBookTitle,
        db,
        twoPages);
    }

    /**
     * Gives all seven lists fresh empty instances, so the size checks and rotations that follow
     * never meet a null list.
     */
    private void initBrowser(int startHadithItemId, int mainBookId, String mainBookName, String mainBookTitle, DataBaseAccess db, boolean twoPages) {
        this.startHadithItemId = startHadithItemId;
        loadingData = false;
        this.mainBookId = mainBookId;
        this.mainBookName = mainBookName;
        this.mainBookTitle = mainBookTitle;
        this.db = db;
        this.twoPages = twoPages;
        currentHierarchy = new ArrayList<HadithListItem>();
        previousHierarchy = new ArrayList<HadithListItem>();
        nextHierarchy = new ArrayList<HadithListItem>();

        tempNextHierarchy = new ArrayList<HadithListItem>();
        tempPreviousHierarchy = new ArrayList<HadithListItem>();

        nextToNextHierarchy = new ArrayList<HadithListItem>();
        nextToPreviousHierarchy = new ArrayList<HadithListItem>();
    }

    public void addToRefs(PageFragment fragment) {
        if(fragmentsRef == null){
            fragmentsRef = new SparseArray<PageFragment>();
        }
        // A two-page fragment is stored under both of its page ids, so getFragment finds it from
        // either page. put replaces any entry already stored under the same id.
        if(fragment instanceof HadithTwoPagesContentFragment){
            fragmentsRef.put(((HadithTwoPagesContentFragment) fragment).getLeftPageId(), fragment);
            fragmentsRef.put(((HadithTwoPagesContentFragment) fragment).getRightPageId(), fragment);
        }else{
            fragmentsRef.put(((HadithContentFragment) fragment).getPageId(), fragment);
        }
    }

    public void removeFromRefs(PageFragment fragment) {
        // Removes whatever is stored under the fragment's ids. Does nothing when addToRefs has
        // never run.
        if(fragmentsRef != null){
            if(fragment instanceof HadithTwoPagesContentFragment){
                fragmentsRef.remove(((HadithTwoPagesContentFragment) fragment).getRightPageId());
                fragmentsRef.remove(((HadithTwoPagesContentFragment) fragment).getLeftPageId());
            }else{
                fragmentsRef.remove(((HadithContentFragment) fragment).getPageId());
            }
        }
    }


    /**
     * Must only be called after addToRefs has created the map. Returns null for an id that is not
     * registered.
     */
    public PageFragment getFragment(int pageId){
        return fragmentsRef.get(pageId);
    }
    public PageFragment getCurrentFragment(){
        // These three delegate to the scroll view and return null before setHadithScrollView has
        // run.
        return view!=null?(PageFragment)view.getCurrentFragment():null;
    }
    public PageFragment getNextFragment(){
        return view!=null?(PageFragment)view.getNextFragment():null;
    }
    public PageFragment getPreviousFragment(){
        return view!=null?(PageFragment)view.getPreviousFragment():null;
    }

    public void setHadithScrollView(HadithScrollView view){
        this.view = view;
        // Refreshes at once so the new view builds its pages from the window as it is now. The
        // argument must not be null.
        this.view.Refresh();
    }

    public boolean hasNext() {
        boolean result = false;
        // A further pair exists when current still holds pos+2, or pos+1 plus a next section to
        // start from, or the next section holds two items. Example: current size 4 and pos 2 gives
        // 4 < 4 false, but 3 < 4 with a non-empty next section gives true, and that pair starts at
        // next[0].
        if(twoPages){
            result = hasTwoNextInCurrentHierarchy() ||
                    ( hasOneNextInCurrentHierarchy() && hasOneInNextHierarchy()) ||
                    hasTwoInNextHierarchy();
        }else{
            // Single-page mode needs only one item after the position, in this section or the
            // next. The sections further out are not consulted.
            result = hasOneNextInCurrentHierarchy() || hasOneInNextHierarchy();
        }
        return result;
    }

    private boolean hasOneNextInCurrentHierarchy() {
        return currentHierarchy != null && currentPosition + 1 < currentHierarchy.size();
    }

    private boolean hasTwoNextInCurrentHierarchy() {
        return currentHierarchy != null && currentPosition + 2 < currentHierarchy.size();
    }
    private boolean hasThisNextInCurrentHierarchy(int next) {
        return currentHierarchy != null && currentPosition + next < currentHierarchy.size();
    }

    private boolean hasThisPreviousInCurrentHierarchy(int previous) {
        return currentHierarchy != null && currentPosition - previous >= 0;
    }

    /**
     * True when the list holds at least next items, so index next - 1 exists. For example, next 3
     * allows nextHierarchy.get(2).
     */
    private boolean hasThisInNextHierarchy(int next) {
        return nextHierarchy != null && next <= nextHierarchy.size();
    }

    /**
     * True when index previous exists in previousHierarchy.
     */
    private boolean hasThisInPreviousHierarchy(int previous) {
        return previousHierarchy != null && previousHierarchy.size() > previous;
    }

    private boolean hasOnePreviousInCurrentHierarchy(){
        return currentHierarchy != null && currentPosition - 1 >= 0;
    }

    private boolean hasTwoPreviousInCurrentHierarchy(){
        return currentHierarchy != null && currentPosition - 2 >= 0;
    }

    private boolean hasOneInNextHierarchy() {
        return nextHierarchy!=null && nextHierarchy.size()>0;
    }

    private boolean hasTwoInNextHierarchy() {
        return nextHierarchy != null && nextHierarchy.size() > 1;
    }

    public boolean hadPrevious() {
        boolean result = false;
        // Mirror of hasNext. A previous pair exists when pos-2 exists, when pos-1 exists and a
        // previous section can supply its first item, or when the previous section holds two
        // items.
        if(twoPages){
            result = hasTwoPreviousInCurrentHierarchy() ||
                    (hasOnePreviousInCurrentHierarchy() && hasOneInPreviousHierarchy()) ||
                    hasTwoInPreviousHierarchy();
        }else{
            result = hasOnePreviousInCurrentHierarchy() || hasOneInPreviousHierarchy();
        }
        return result;
    }

    private boolean hasOneInPreviousHierarchy() {
        return previousHierarchy != null && previousHierarchy.size()>0;
    }

    private boolean hasTwoInPreviousHierarchy() {
        return previousHierarchy != null && previousHierarchy.size() > 1;
    }

    private boolean hasPreviousInHierarchy() {
        return currentHierarchy != null && currentPosition > 0;
    }

    public HadithListItem getCurrent(){
        // Returns null when the position is past the end, for example on the empty lists left by
        // clearHierarchies.
        return currentPosition < currentHierarchy.size()?currentHierarchy.get(currentPosition):null;
    }

    /**
     * The view should build pages only when this is true, because an in-flight load may still be
     * filling the lists.
     */
    public boolean hasData(){
        return !loadingData && currentHierarchy!=null && currentHierarchy.size() > 0;
    }

    /**
     * Returns the first item of the page before the current one, matching the second item chosen
     * by getSecondPrevious. Example in two-page mode: with pos 1 the previous pair is (last item
     * of previous, current[0]), and with pos 0 it is the previous section's last two items.
     */
    public HadithListItem getPrevious() {
        if(twoPages){
            if(hasTwoPreviousInCurrentHierarchy()){
                return currentHierarchy.get(currentPosition - 2);
            }else if(hasOnePreviousInCurrentHierarchy() && hasOneInPreviousHierarchy()){
                return getOneFromPrevious();
            }else if(hasTwoInPreviousHierarchy()){
                return getSecondFromPrevious();
            }else if(nextToPreviousHierarchy!=null && nextToPreviousHierarchy.size() >0){
                return nextToPreviousHierarchy.get(nextToPreviousHierarchy.size() - 1);
            }
        }else{
            if(hasPreviousInHierarchy()){
                return currentHierarchy.get(currentPosition - 1);
            }else if(hasOneInPreviousHierarchy()){
                return getOneFromPrevious();
            }
        }
        return null;
    }

    private HadithListItem getOneFromPrevious() {
        return previousHierarchy.get(previousHierarchy.size() - 1);
    }
    private HadithListItem getSecondFromPrevious() {
        return previousHierarchy.get(previousHierarchy.size() - 2);
    }

    private HadithListItem getSecondPreviousFromCurrent() {

        return currentHierarchy.get(currentPosition -2);
    }

    /**
     * In two-page mode it advances by two items and crosses into the next section with moveNext
     * when the current one runs out. Example: size 5, pos 3 goes to pos 4, which has nothing after
     * it, so moveNext gives pos 0 and the new pair starts at the old next[0]. From pos 4 it moves
     * at once and then steps to 1, because next[0] was already paired with item 4. Nothing changes
     * when no item follows.
     */
    public void doMoveNext(){
        if(twoPages){
            if(hasOneNextInCurrentHierarchy()){
                currentPosition++;
                if(hasOneNextInCurrentHierarchy()) {
                    currentPosition++;
                }else if(hasOneInNextHierarchy()){
                    moveNext();
                }
            }else if(hasOneInNextHierarchy()){
                moveNext();
                if(hasOneNextInCurrentHierarchy()) {
                    currentPosition++;
                }
            }
        }else{
            if(hasOneNextInCurrentHierarchy()){
                currentPosition++;
            }else if(hasOneInNextHierarchy()){
                moveNext();
            }
        }
    }

    /**
     * Rotates every list one slot toward the past: previous takes current, current takes next, and
     * the outer lists shift likewise. tempNext gets a fresh list, which loadNext then fills. The
     * rotation runs in full before loadNext, which reads the lists in their new slots. The
     * database queries run synchronously on the calling thread.
     */
    private void moveNext(){
        currentPosition = 0;
        tempPreviousHierarchy = nextToPreviousHierarchy;
        nextToPreviousHierarchy = previousHierarchy;
        previousHierarchy = currentHierarchy;

        currentHierarchy = nextHierarchy;
        nextHierarchy = nextToNextHierarchy;

        nextToNextHierarchy = tempNextHierarchy;
        tempNextHierarchy = new ArrayList<HadithListItem>();
        loadNext();
    }

    private void loadNext() {
        // Fills the slot just beyond the outermost non-empty list after current. After moveNext
        // this is normally tempNextHierarchy, reading from the end of nextToNextHierarchy.
        if(nextToNextHierarchy.size() > 0){
            loadNext(nextToNextHierarchy,tempNextHierarchy);
        }else if(nextHierarchy.size() > 0){
            loadNext(nextHierarchy,nextToNextHierarchy);
        }else if(currentHierarchy.size() > 0){
            loadNext(currentHierarchy,nextHierarchy);
        }
    }

    /**
     * Mirror of loadNext on the previous side, reading from the first item of the outermost
     * non-empty list.
     */
    private void loadPrevious() {
        if(nextToPreviousHierarchy.size() > 0){
            loadPrevious(nextToPreviousHierarchy,tempPreviousHierarchy);
        }else if(previousHierarchy.size() > 0){
            loadPrevious(previousHierarchy,nextToPreviousHierarchy);
        }else if(currentHierarchy.size() > 0){
            loadPrevious(currentHierarchy,previousHierarchy);
        }
    }

    private void movePrevious(){
        // Reads the old previous section's size before the rotation, so the position lands on that
        // section's last item once it becomes current.
        currentPosition = previousHierarchy.size() - 1;
        tempNextHierarchy = nextToNextHierarchy;
        nextToNextHierarchy = nextHierarchy;
        nextHierarchy = currentHierarchy;
        currentHierarchy = previousHierarchy;
        previousHierarchy = nextToPreviousHierarchy;
        nextToPreviousHierarchy = tempPreviousHierarchy;
        tempPreviousHierarchy = new ArrayList<HadithListItem>();
        loadPrevious();
    }

    /**
     * Mirror of doMoveNext. Example in two-page mode: pos 0 moves to the previous section, takes
     * its last index, and then steps back one more, so the pair is that section's last two items,
     * as getPrevious showed.
     */
    public void doMovePrevious(){
        if(twoPages){
            if(hasOnePreviousInCurrentHierarchy()){
                currentPosition--;
                if(hasOnePreviousInCurrentHierarchy()) {
                    currentPosition--;
                }else if(hasOneInPreviousHierarchy()){
                    movePrevious();
                }
            }else if(hasOneInPreviousHierarchy()){
                movePrevious();
                if(hasOnePreviousInCurrentHierarchy()) {
                    currentPosition--;
                }
            }
        }else{
            if(hasOnePreviousInCurrentHierarchy()){
                currentPosition--;
            }else if(hasOneInPreviousHierarchy()){
                movePrevious();
            }
        }
    }

    /**
     * First item of the page after the current one. In two-page mode: pos+2 if it exists, else
     * next[0] when pos+1 completes the current pair, else next[1] when next[0] already sits in the
     * current pair.
     */
    public HadithListItem getNext() {
        if(twoPages){
            if(hasTwoNextInCurrentHierarchy()){
                return currentHierarchy.get(currentPosition + 2);
            }else if(hasOneNextInCurrentHierarchy() && hasOneInNextHierarchy()){
                return getOneFromNext();
            }else if(hasTwoInNextHierarchy()){
                return getSecondFromNext();
            }
        }else{
            if(hasOneNextInCurrentHierarchy()){
                return currentHierarchy.get(currentPosition + 1);
            }else if(hasOneInNextHierarchy()){
                return getOneFromNext();
            }
        }
        return null;
    }


    private HadithListItem getOneFromNext() {
        return nextHierarchy.get(0);
    }
    private HadithListItem getSecondFromNext() {
        return nextHierarchy.get(1);
    }

    /**
     * Resolves which hierarchy the last item of nextList belongs to, then loads the sibling
     * section after it into tempList. When there is none, it loads the first subsection of the
     * section after the parent. tempList is cleared first, so repeated calls replace its content.
     * nextList must not be empty, and a hadith item needs at least one article hierarchy.
     */
    private void loadNext(ArrayList<HadithListItem> nextList, ArrayList<HadithListItem> tempList) {
        HadithListItem item = nextList.get(nextList.size() - 1);
        tempList.clear();
        int bookHierarchyId = 0;
        if(item.isHadith()){
            int hadithId = item.getHadithId();
            List<HierarchyArticle> arts = db.getArticleHierarchies(hadithId, mainBookId);
            // A hadith can belong to several hierarchies. Only the first returned is used.
            bookHierarchyId = arts.get(0).getBookHierarchyId();
        }else{
            bookHierarchyId = item.getBookHierarchyId();
        }
        BookHierarchy hierarchy = db.getBookHierarchyWithBookHierarchyId(bookHierarchyId);
        List<BookHierarchy> hierarcheis;
        SparseArray<BookHierarchy> hs;
        // A parent id of 0 means a top-level book, so its siblings are the main book's books
        // rather than sections of a parent.
        if(hierarchy.getHierarchy_id()!=0){
            hierarcheis = db.listBookSections(hierarchy.getHierarchy_id());
            hs = db.listBookSectionsHash(hierarchy.getHierarchy_id());
        }else{
            hierarcheis = db.listMainBookBooks(mainBookId);
            hs = db.listMainBookBooksHash(mainBookId);

        }
        int addedCount = 0;
        BookHierarchy th = hs.get(hierarchy.getId());
        // The entry found under this hierarchy's id in the hash carries its index in the sibling
        // list. It is -1 when not found.
        int position = th!=null?th.position:-1;
        // Requires a following sibling. Example: with 4 siblings, position 3 loads nothing here
        // and falls through to the parent-level lookup.
        if (position >= 0 && position < hierarcheis.size() - 1){
            addedCount = LoadNextOf(hierarcheis, position + 1, db, tempList);
        }
        if(addedCount == 0){
            addedCount = loadOneHierarchyFromNextHierarchy(hierarchy.getHierarchy_id(), db, tempList);
        }
    }

    /**
     * Mirror of loadNext on the previous side. It starts from the first item of previousList,
     * lists siblings only through listBookSections, and prepends the sibling before it into
     * tempList.
     */
    private void loadPrevious(ArrayList<HadithListItem> previousList, ArrayList<HadithListItem> tempList) {
        HadithListItem item = previousList.get(0);
        tempList.clear();
        int bookHierarchyId = 0;
        if(item.isHadith()){
            int hadithId = item.getHadithId();
            List<HierarchyArticle> arts = db.getArticleHierarchies(hadithId, mainBookId);
            bookHierarchyId = arts.get(0).getBookHierarchyId();
        }else{
            bookHierarchyId = item.getBookHierarchyId();
        }
        BookHierarchy hierarchy = db.getBookHierarchyWithBookHierarchyId(bookHierarchyId);

        List<BookHierarchy> hierarcheis = db.listBookSections(hierarchy.getHierarchy_id());
        SparseArray<BookHierarchy> hierarcheisHash = db.listBookSectionsHash(hierarchy.getHierarchy_id());
        int foundSize = 0;
        BookHierarchy t = hierarcheisHash.get(hierarchy.getId());
        int position = t!=null?t.position:-1;
        if (position > 0) {
            foundSize = loadpreviousOf(hierarcheis, position - 1, db, tempList);
        }
        // The fallback receives this hierarchy's own id, while the next-side fallback receives its
        // parent's id.
        if(foundSize == 0){
            int i = hierarchy.getId();
            loadOneHierarchyFromPreviousHierarchy(i, db, tempList);
        }

    }

    public Object instantiateCurrentItem(ViewGroup view) {
        HadithListItem firstListItem=null,secondListItem=null;
        // Pairs start at even indices in two-page mode, so an odd position is rounded down. For
        // example, 5 becomes 4.
        if(twoPages && currentPosition > 0){
            currentPosition -= currentPosition%2;
        }
        firstListItem = getCurrent();
        if(twoPages){
            secondListItem = getSecondCurrent();
        }

        return instanciateItem(view, firstListItem, secondListItem,1);
    }

    public Object instantiateNextItem(ViewGroup view) {
        HadithListItem firstListItem=null,secondListItem=null;
        // The next page's pair comes from getNext and getSecondNext, so it lines up with what
        // doMoveNext would show.
        firstListItem = getNext();
        if(twoPages){
            secondListItem = getSecondNext();
        }
        return instanciateItem(view, firstListItem, secondListItem,2);
    }

    /**
     * Builds its page from getPrevious and getSecondPrevious, giving the same page as
     * instanciatePreviousItem.
     */
    public Object instanciateNextToPreviousItem(ViewGroup view) {
        HadithListItem firstListItem=null,secondListItem=null;
        firstListItem = getPrevious();
        if(twoPages){
            secondListItem = getSecondPrevious();
        }
        return instanciateItem(view, firstListItem, secondListItem,0);
    }


    /**
     * Second item of the next page, kept in step with getNext. Example: size 5, pos 2: pos+3 is
     * out of range, but pos+2 is 4 and the next section is not empty, so the pair is (current[4],
     * next[0]) and next[0] is returned. If nothing is found, a blank item with id -1 is returned
     * instead of null, so the page is still built with an empty second half.
     */
    private HadithListItem getSecondNext() {
        if(twoPages){
            if(hasThisNextInCurrentHierarchy(3)){
                return currentHierarchy.get(currentPosition + 3);
            }else if(hasThisNextInCurrentHierarchy(2) && hasOneInNextHierarchy()) {
                return getOneFromNext();
            }else if(hasThisNextInCurrentHierarchy(1) && hasTwoInNextHierarchy()) {
                return getSecondFromNext();
            }else if(hasThisInNextHierarchy(3)){
                return nextHierarchy.get(2);
            }else if(nextToNextHierarchy!=null && nextToNextHierarchy.size()>0){
                return  nextToNextHierarchy.get(0);
            }
        }else{
            if(hasTwoNextInCurrentHierarchy()){
                return currentHierarchy.get(currentPosition + 2);
            }else if(hasOneNextInCurrentHierarchy() && hasOneInNextHierarchy()) {
                return getOneFromNext();
            }else if(hasTwoInNextHierarchy()){
                return getSecondFromNext();
            }
        }
        HadithListItem item = new HadithListItem(false, -1);
        return  item;
    }

    /**
     * Second item of the previous page, paired with what getPrevious returns in each case. It also
     * falls back to a blank item with id -1.
     */
    private HadithListItem getSecondPrevious() {
        if(twoPages){
            if(hasTwoPreviousInCurrentHierarchy()){
                return currentHierarchy.get(currentPosition - 1);
            }else if(hasThisPreviousInCurrentHierarchy(1)&& hasOneInPreviousHierarchy()) {
                return currentHierarchy.get(currentPosition - 1);
            }else if(hasTwoInPreviousHierarchy()) {
                return getOneFromPrevious();
            }else if(hasThisInPreviousHierarchy(1)&&  nextToPreviousHierarchy!=null && nextToPreviousHierarchy.size() > 0){
                return getOneFromPrevious();
            }
        }else{
            if(hasTwoPreviousInCurrentHierarchy()){
                getSecondPreviousFromCurrent();
            }else if(hasOnePreviousInCurrentHierarchy() && hasOneInPreviousHierarchy()) {
                return getOneFromPrevious();
            }else if(hasTwoInPreviousHierarchy()){
                return getSecondFromPrevious();
            }
        }
        HadithListItem item = new HadithListItem(false, -1);
        return  item;
    }

    /**
     * Right-hand item of the current pair: the next item in this section, else the first of the
     * next section, else a blank item.
     */
    private HadithListItem getSecondCurrent() {
        return hasOneNextInCurrentHierarchy()?
                currentHierarchy.get(currentPosition + 1):
                hasOneInNextHierarchy()?nextHierarchy.get(0):new HadithListItem(false,-1);
    }

    public Object instanciateNextToNextItem(ViewGroup view) {
        HadithListItem firstListItem=null,secondListItem=null;
        // Uses getNext and getSecondNext, so the page matches the one instantiateNextItem builds.
        firstListItem = getNext();
        if(twoPages){
            secondListItem = getSecondNext();
        }

        return instanciateItem(view, firstListItem, secondListItem,0);
    }

    public Object instanciatePreviousItem(ViewGroup view) {


        HadithListItem firstListItem=null,secondListItem=null;
        firstListItem = getPrevious();
        if(twoPages){
            secondListItem = getSecondPrevious();
        }

        return instanciateItem(view, firstListItem, secondListItem, 0);
    }


    /**
     * Creates the page fragment for the given items and adds it to the pending
     * transaction, which is committed in {@link #finishUpdate(ViewGroup)}.
     *
     * @return the new fragment, or null when there is no first item.
     */
    private Object instanciateItem(ViewGroup container, HadithListItem firstHadithListItem, HadithListItem secondHadithListItem, int position) {
        // All adds and removes share this one transaction until finishUpdate commits it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = null;
        // With no first item, nothing is added and null is returned. isViewFromObject treats null
        // as matching no view.
        if(firstHadithListItem!=null){

            fragment = getItem(firstHadithListItem, secondHadithListItem);
            // The menu stays hidden until setPrimaryItem makes this the primary fragment.
            fragment.setMenuVisibility(false);

            // Tracked so clear can remove every fragment still attached.
            mFragments.add(fragment);
            mCurTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }
    /**
     * Builds the one- or two-page fragment for the given items and marks it to show
     * bookmarks when it holds the start or navigation target.
     */
    private Fragment getItem(HadithListItem firstListItem, HadithListItem secondHadithListItem) {
        PageFragment pageFragment;
        Object result;
        if(twoPages){
            // The fragment receives the browser's current position at creation time, including for
            // the pages before and after the current one.
            pageFragment = HadithTwoPagesContentFragment.getInstance(mainBookId, mainBookName,  firstListItem, secondHadithListItem, currentPosition, mainBookTitle);
            // In start mode, two-page pages ignore startItemIsHierarchy. A header item matches
            // when the first article of its hierarchy equals startHadithItemId.
            if(startMood){
                if(firstListItem.isHadith()){
                    if(startHadithItemId == firstListItem.getHadithId()){
                        pageFragment.setShouldShowBookmarks(true);
                    }
                }else{
                    int firstArticleIdInHierarchy = db.getFirstArticleIdForBookHierarchy(firstListItem.getBookHierarchyId());
                    if(startHadithItemId == firstArticleIdInHierarchy){
                        pageFragment.setShouldShowBookmarks(true);
                    }
                }
            }else{
                if (navigationToHadith) {
                    // In navigation mode, either half of the pair may hold the target. The blank
                    // second item carries id -1.
                    if (navigationHadithId == firstListItem.getHadithId() || navigationHadithId == secondHadithListItem.getHadithId()) {
                        pageFragment.setShouldShowBookmarks(true);
                    }
                } else {
                    if (navigationHierarchyId == firstListItem.getBookHierarchyId() || navigationHierarchyId == secondHadithListItem.getBookHierarchyId()) {
                        pageFragment.setShouldShowBookmarks(true);
                    }
                }
            }
            pageFragment.registerDataLoadedHandler(chromeCastHandler);
            result = pageFragment;
        }else {
            // A single-page fragment is built from the first item's fields only.
            // secondHadithListItem is not used.
            pageFragment = HadithContentFragment.getInstance(mainBookId, firstListItem.getHadithId(),  mainBookName,  firstListItem.getHierarchyText(), firstListItem.isHadith(), mainBookTitle,firstListItem.getBookHierarchyId());
            if(startMood){
                if(firstListItem.isHadith()){
                    // Unlike two-page mode, single-page start mode also requires the item kind to
                    // match startItemIsHierarchy. A hadith page counts only when the start item is
                    // a hadith, and a header page only when it is a hierarchy.
                    if(!startItemIsHierarchy && startHadithItemId == firstListItem.getHadithId()){
                        pageFragment.setShouldShowBookmarks(true);
                    }
                }else{
                    int firstArticleIdInHierarchy = db.getFirstArticleIdForBookHierarchy(firstListItem.getBookHierarchyId());
                    if(startItemIsHierarchy && startHadithItemId == firstArticleIdInHierarchy){
                        pageFragment.setShouldShowBookmarks(true);
                    }
                }
            }else {
                if (navigationToHadith) {
                    if (navigationHadithId == firstListItem.getHadithId()) {
                        pageFragment.setShouldShowBookmarks(true);
                    }
                } else {
                    if (navigationHierarchyId == firstListItem.getBookHierarchyId()) {
                        pageFragment.setShouldShowBookmarks(true);
                    }
                }
            }
            pageFragment.registerDataLoadedHandler(chromeCastHandler);
            result = pageFragment;
        }
        return (Fragment)result;
    }


    /**
     * Removes the given fragment in the pending transaction, which is committed in
     * {@link #finishUpdate(ViewGroup)}.
     */
    public void destroyItem(ViewGroup view, int position, Object object) {

        // position is not read. Only the fragment object decides what is removed.
        Fragment fragment = (Fragment) object;

        if(fragment != null){
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // Removes the fragment from mFragments before queueing its removal. clear depends on
            // this so that its loop ends.
            mFragments.remove(fragment);


            mCurTransaction = mCurTransaction.remove(fragment);
        }
    }


    public void finishUpdate(ViewGroup container) {

        // Does nothing when no add or remove ran since the last commit.
        if (mCurTransaction != null) {
            // Allows the commit after the activity state was saved, at the cost of possibly losing
            // this change on restore.
            mCurTransaction.commitAllowingStateLoss();
            // Reset before executing, so the next add or remove opens a new transaction.
            mCurTransaction = null;
            // Runs the commit at once, so the fragments are attached or gone when this returns.
            mFragmentManager.executePendingTransactions();
        }
    }

    public boolean isViewFromObject(View view, Object object) {

        return object!=null && ((Fragment)object).getView() == view;
    }

    /**
     * Returns the sibling after the hierarchy with this id, looking among its parent's sections or
     * among the main book's books when it has no parent. Returns null when it is the last sibling
     * or is not in that list.
     */
    private BookHierarchy loadNextHierarchy(int hierarchyId, DataBaseAccess db) {
        BookHierarchy hierarchy = db.getHierarchyWithId(hierarchyId);
        if(hierarchy!=null){
            // Keeps the id as the resolved record reports it, then replaces hierarchy with the
            // parent whose children are searched.
            hierarchyId = hierarchy.getId();
            hierarchy = db.getHierarchyWithId(hierarchy.getHierarchy_id());
        }
        List<BookHierarchy> list ;
        if(hierarchy!=null){
            list = db.listBookSections(hierarchy.getId());
        }else{
            list = db.listMainBookBooks(mainBookId);
        }
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).getId() == hierarchyId){
                if(i < list.size()-1){
                    return list.get(i + 1);
                }
                return null;
            }
        }
        return null;
    }


    /**
     * Mirror of loadNextHierarchy. Returns the sibling before, or null for the first sibling or
     * one not found.
     */
    private BookHierarchy loadPreviousHierarchy(int hierarchyId, DataBaseAccess db) {
        BookHierarchy hierarchy = db.getHierarchyWithId(hierarchyId);
        if(hierarchy!=null){
            hierarchyId = hierarchy.getId();
            hierarchy = db.getHierarchyWithId(hierarchy.getHierarchy_id());
        }
        List<BookHierarchy> list ;
        if(hierarchy!=null){
            list = db.listBookSections(hierarchy.getId());
        }else{
            list = db.listMainBookBooks(mainBookId);
        }
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).getId() == hierarchyId){
                if(i != 0){
                    return list.get(i - 1);
                }
                return null;
            }
        }
        return null;
    }


    /**
     * Loads the section before the given hierarchy into list. If that sibling has subsections, its
     * last subsection is loaded. Otherwise the sibling itself is located in its own parent's list
     * and loaded. Returns whether any items were added.
     */
    private boolean loadOneHierarchyFromPreviousHierarchy(int hierarchyId, DataBaseAccess db, List<HadithListItem> list) {
        BookHierarchy hierarchy = loadPreviousHierarchy(hierarchyId, db);
        if(hierarchy !=null ){
            SparseArray<BookHierarchy> hierarcheis =db.listBookSectionsHash(hierarchy.getId());
            int position = -1;
            List<BookHierarchy> hs = db.listBookSections(hierarchy.getId());

            if(hierarcheis.size() == 0){
                if (hierarchy != null) {
                    hierarchyId = hierarchy.getId();
                    hierarchy = db.getHierarchyWithId(hierarchy.getHierarchy_id());
                }
                if(hierarchy!=null){
                    hierarcheis = db.listBookSectionsHash(hierarchy.getId());
                    hs = db.listBookSections(hierarchy.getId());
                }else{
                    hierarcheis = db.listMainBookBooksHash(mainBookId);
                    hs = db.listMainBookBooks(mainBookId);
                }


                // A negative position (not found) is clamped to 0, so the first sibling is loaded
                // instead.
                BookHierarchy t = hierarcheis.get(hierarchyId);
                position = t!=null?t.position: -1;
                if(position <= 0){
                    position = 0;
                }
            }else{
                // Uses the hash size as the last index of the matching list, so both lists are
                // expected to hold the same sections.
                position =  hierarcheis.size() -1 ;
            }
            return loadpreviousOf(hs, position, db, list)>0;
        }
        return false;
    }


    /**
     * Starts at index 0, which is the first subsection of the hierarchy after the given one.
     */
    private int loadOneHierarchyFromNextHierarchy(int hierarchyId, DataBaseAccess db, List<HadithListItem> list) {
        int nextPosition = 0;
        return loadOneHierarchyFromNextHierarchy(hierarchyId, db, list, nextPosition);
    }


    /**
     * Returns how many items were appended: 0 when there is no following hierarchy or it has no
     * subsection at nextPosition.
     */
    private int loadOneHierarchyFromNextHierarchy(int hierarchyId, DataBaseAccess db, List<HadithListItem> list, int nextPosition) {
        BookHierarchy hierarchy = loadNextHierarchy(hierarchyId, db);
        int i = 0;
        if(hierarchy!=null ){
            List<BookHierarchy> hierarchies = db.listBookSections(hierarchy.getId());
            i = LoadNextOf(hierarchies, nextPosition, db, list);
        }
        return i;
    }


    /**
     * Appends one header item and then one hadith item per article, in database order. Returns 1
     * plus the article count, or 0 when nextPosition is out of range. Example: a section with 3
     * articles adds 4 items.
     */
    private int LoadNextOf(List<BookHierarchy> hierarchies, int nextPosition, DataBaseAccess db, List<HadithListItem> list){
        int addedCount = 0;
        if(nextPosition >= 0 && nextPosition < hierarchies.size() ){
            BookHierarchy temp = hierarchies.get(nextPosition);
            HadithListItem t = getParentIfNeeded(nextPosition, temp.getHierarchy_id(), db);
            // For a first child, the header shows "parent title\nchild title" and takes the
            // parent's book hierarchy id. This changes the BookHierarchy object held in the passed
            // list.
            if(t!=null) {
                temp.setTitle(t.getHierarchyText() + "\n" + temp.getTitle());
                temp.setBook_hierarchy_id(t.getBookHierarchyId());
            }
            list.add(new HadithListItem(false, temp.getBook_hierarchy_id(), temp.getArticles_count(), temp.getTitle()));
            addedCount++;
            List<Article> artics = db.listHierarchyArticles(temp.getId());
            for (int j = 0; j < artics.size(); j++) {
                Article art = artics.get(j);
                list.add(new HadithListItem(true, art.getArticle_id()));
                addedCount++;
            }
        }
        return addedCount;
    }

    /**
     * Only a first child (position 0) gets a parent header item. Returns null otherwise or when
     * the parent record is not found.
     */
    private HadithListItem getParentIfNeeded(int position, int hierarchyId, DataBaseAccess db) {
        HadithListItem item = null;
        if(position == 0){
            BookHierarchy hierarchy = db.getHierarchyWithId(hierarchyId);
            if(hierarchy!=null){
                item = new HadithListItem(false, hierarchy.getBook_hierarchy_id(), hierarchy.getArticles_count(), hierarchy.getTitle(), true);
            }
        }
        return  item;
    }

    /**
     * Prepends the section so it comes before the list's existing items. Articles are inserted at
     * index 0 from last to first, which leaves them in database order, and then the header goes in
     * front. The returned size is the record's article count plus 1. For example, a count of 3
     * returns 4, whatever was actually inserted.
     */
    private int loadpreviousOf(List<BookHierarchy> hierarchies, int previousPosition, DataBaseAccess db, List<HadithListItem> list) {
        int size = 0;
        if (previousPosition >= 0 && previousPosition < hierarchies.size()) {
            BookHierarchy temp = hierarchies.get(previousPosition);
            size += temp.getArticles_count() + 1;
            List<Article> artics = db.listHierarchyArticles(temp.getId());
            for (int j = artics.size() - 1; j >= 0; j--) {
                Article art = artics.get(j);
                list.add(0,new HadithListItem(true, art.getArticle_id()));
            }
            list.add(0, new HadithListItem(false, temp.getBook_hierarchy_id(), temp.getArticles_count(), temp.getTitle()));
            HadithListItem t = getParentIfNeeded(previousPosition,temp.getHierarchy_id(), db);
            // For a first child, the plain header is swapped for the parent's header item, with
            // its text joined as "parent\nchild".
            if(t!=null){
                HadithListItem i = list.remove(0);
                t.setHierarchyText(t.getHierarchyText() + "\n" + i.getHierarchyText());
                list.add(0,t);
            }
        }
        return size;
    }

    public void loadHadithAsyncTask(int hadithId, boolean fromHeader, boolean isAtStart) {
        // AsyncTask.cancel keeps the cancelled task's onPostExecute from running, so a superseded
        // load never sets the position or refreshes the view.
        if(task !=null){
            task.cancel(true);
        }
        // The task constructor sets loadingData and startMood at once on the calling thread. This
        // overload leaves hierarchyId at 0.
        task = new LoadDataAsyncTask(hadithId, fromHeader, isAtStart);
        task.execute();
    }

    public void loadHadithAsyncTask(int hadithId, int hierarchyId, boolean fromHeader, boolean isAtStart) {
        if(task !=null){
            task.cancel(true);
        }

        task = new LoadDataAsyncTask(hadithId, hierarchyId, fromHeader, isAtStart);
        task.execute();
    }

    /**
     * Builds previous, current and next around the section that holds article pageId, and returns
     * that article's index in currentHierarchy. It returns 0 when the article or its section is
     * not found. The lists are expected to be empty on entry, since it only appends. The article
     * must have at least one hierarchy.
     */
    private int loadHaidthForId(int pageId) {
        int newPosition = 0;

        List<HierarchyArticle> articles = db.getArticleHierarchies(pageId, mainBookId);
        BookHierarchy hierarchy = db.getBookHierarchyWithBookHierarchyId(articles.get(0).getBookHierarchyId());
        List<BookHierarchy> hierarchies = db.listBookSections(hierarchy.getHierarchy_id());
        // Without sections under the parent, the hierarchy is searched among the main book's
        // books.
        if (hierarchies.size() == 0) {
            hierarchies = db.listMainBookBooks(mainBookId);
        }
        for (int i = 0; i < hierarchies.size(); i++) {
            if (hierarchies.get(i).getId() == hierarchy.getId()) {
                if (i > 0) {
                    // The list is empty here, so appending the previous sibling gives the same
                    // result as prepending it.
                    LoadNextOf(hierarchies, i - 1, db, previousHierarchy);
                } else {
                    loadOneHierarchyFromPreviousHierarchy(hierarchy.getHierarchy_id(), db, previousHierarchy);
                }
                LoadNextOf(hierarchies, i, db, currentHierarchy);
                for (int m = 0; m < currentHierarchy.size(); m++) {
                    // Example: the section header is at index 0, so the section's first article is
                    // found at index 1.
                    if (currentHierarchy.get(m).isHadith() && currentHierarchy.get(m).getHadithId() == pageId) {
                        newPosition = m;
                        break;
                    }
                }
                // When there is no next sibling, the first subsection of the parent's next
                // hierarchy is used.
                if (LoadNextOf(hierarchies, i + 1, db, nextHierarchy) == 0) {
                    loadOneHierarchyFromNextHierarchy(hierarchy.getHierarchy_id(), db, nextHierarchy);
                }
                break;
            }
        }
        return newPosition;
    }

    class LoadPreviousAsyncTask extends AsyncTask<Void, Void, List<HadithListItem>> {

        @Override
        protected List<HadithListItem> doInBackground(Void... params) {

            HadithListItem item = previousHierarchy.get(0);
            tempPreviousHierarchy.clear();
            int bookHierarchyId;
            if(item.isHadith()){
                int hadithId = item.getHadithId();
                List<HierarchyArticle> arts = db.getArticleHierarchies(hadithId, mainBookId);
                bookHierarchyId = arts.get(0).getBookHierarchyId();
            }else{
                bookHierarchyId = item.getBookHierarchyId();
            }
            BookHierarchy hierarchy = db.getBookHierarchyWithBookHierarchyId(bookHierarchyId);
            List<BookHierarchy> hierarcheis = db.listBookSections(hierarchy.getHierarchy_id());
            int foundSize = 0;

            for (int i = 0; i < hierarcheis.size() && foundSize <= 0; i++) {
                if (hierarcheis.get(i).getId() == hierarchy.getId()) {
                    if (i > 0) {
                        foundSize = loadpreviousOf(hierarcheis, i - 1, db, tempPreviousHierarchy);
                    }
                }
            }
            if(foundSize == 0){
                loadOneHierarchyFromPreviousHierarchy(hierarchy.getHierarchy_id(), db, tempPreviousHierarchy);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<HadithListItem> result) {
            previousHierarchy = tempPreviousHierarchy;
            tempPreviousHierarchy = new ArrayList<HadithListItem>();
            super.onPostExecute(result);
        }
    }
    class LoadNextAsyncTask extends AsyncTask<Void, Void, List<HadithListItem>> {

        @Override
        protected List<HadithListItem> doInBackground(Void... params) {
            HadithListItem item = nextHierarchy.get(nextHierarchy.size() -1);
            tempNextHierarchy.clear();
            int bookHierarchyId;
            if(item.isHadith()){
                int hadithId = item.getHadithId();
                List<HierarchyArticle> arts = db.getArticleHierarchies(hadithId, mainBookId);
                bookHierarchyId = arts.get(0).getBookHierarchyId();
            }else{
                bookHierarchyId = item.getBookHierarchyId();
            }
            BookHierarchy hierarchy = db.getBookHierarchyWithBookHierarchyId(bookHierarchyId);
            List<BookHierarchy> hierarcheis ;
            if(hierarchy.getHierarchy_id()!=0){
                hierarcheis = db.listBookSections(hierarchy.getHierarchy_id());
            }else{
                hierarcheis = db.listMainBookBooks(mainBookId);
            }
            int addedCount = 0;
            for (int i = 0; i < hierarcheis.size() && addedCount == 0; i++) {
                if (hierarcheis.get(i).getId() == hierarchy.getId()) {
                    if (i < hierarcheis.size() - 1) {
                        addedCount = LoadNextOf(hierarcheis, i + 1, db, tempNextHierarchy);
                    }
                }
            }
            if(addedCount == 0){
                addedCount = loadOneHierarchyFromNextHierarchy(hierarchy.getHierarchy_id(), db, tempNextHierarchy);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<HadithListItem> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Empties the lists in place rather than replacing them, and resets the position to 0.
     */
    private void clearHierarchies(){
        nextToNextHierarchy.clear();
        nextToPreviousHierarchy.clear();

        nextHierarchy.clear();
        previousHierarchy.clear();
        currentHierarchy.clear();

        tempPreviousHierarchy.clear();
        tempNextHierarchy.clear();

        currentPosition = 0;
    }

    class LoadDataAsyncTask extends AsyncTask<Void, Void, Void>{

        /**
         * Article id to open. It is also kept as the navigation target once the load ends.
         */
        private int pageId;
        /**
         * Computed on the background thread and applied to currentPosition only in onPostExecute,
         * on the main thread.
         */
        private int newPosition;
        private boolean fromHeader;
        /**
         * Used only to set navigationHierarchyId. It stays 0 when the first constructor is used.
         */
        private int hierarchyId;

        public LoadDataAsyncTask(int pageId, boolean fromHeader, boolean inStartMood){
            loadingData = true;
            this.pageId = pageId;
            this.newPosition = 0;
            this.fromHeader = fromHeader;
            startMood = inStartMood;
        }

        public LoadDataAsyncTask(int pageId, int hierarchyId, boolean fromHeader, boolean inStartMood){
            loadingData = true;
            this.pageId = pageId;
            this.newPosition = 0;
            this.fromHeader = fromHeader;
            this.hierarchyId = hierarchyId;
            startMood = inStartMood;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Tasks run one at a time, so this empties what a replaced load added after the lists
            // were cleared. After the window is built, one more section is preloaded on each side.
            clearHierarchies();
            newPosition = loadHaidthForId(pageId);
            // Each preload runs only when the side next to it got a section, since loadNext and
            // loadPrevious read an item from it.
            if(nextHierarchy.size()>0){
                loadNext(nextHierarchy, nextToNextHierarchy);
            }
            if(previousHierarchy.size()>0){
                loadPrevious(previousHierarchy, nextToPreviousHierarchy);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Index 1 is the section's first article right after its header, so it is shown from 0
            // in two-page mode or when opened from a header. In two-page mode that page then pairs
            // the header with the article.
            currentPosition = ((newPosition == 1) && (fromHeader || twoPages)) ? 0 : newPosition;
            loadingData = false;
            // With loadingData cleared, the refresh lets the view build pages from the new window.
            view.Refresh();

            // A load opened from a header highlights by hierarchy id, and any other load
            // highlights by hadith id.
            navigationToHadith = !fromHeader;
            navigationHadithId = pageId;
            navigationHierarchyId = hierarchyId;
        }
    }

    /**
     * Removes every tracked fragment in one transaction and commits it at once. HadithScrollView
     * is passed as the ViewGroup container.
     */
    public void clear() {
        mCurrentPrimaryItem = null;

        // destroyItem removes the fragment from mFragments
        while(!mFragments.isEmpty()){
            Fragment fragment = mFragments.get(0);
            destroyItem(view, 1, fragment);
        }
        finishUpdate(view);
    }

    /**
     * Drops all pages and data and refreshes so the view sees no data, then loads the new item
     * with fromHeader true, so the target is highlighted by hierarchy id.
     */
    public synchronized void setCurrentItem(int newHadithId, int hierarchyId, boolean isAtStart){
        clear();
        clearHierarchies();
        view.Refresh();
        loadHadithAsyncTask(newHadithId, hierarchyId, true, isAtStart);
    }

    public void setPrimaryItem(Object object) {
        Fragment fragment = (Fragment)object;
        // Only the primary fragment's menu stays visible.
        if(fragment != mCurrentPrimaryItem && mCurrentPrimaryItem != null){
            (mCurrentPrimaryItem).setMenuVisibility(false);
        }
        if(fragment != null ){
            fragment.setMenuVisibility(true);
            if(fragment.getView()!=null){
                // Asks for a new layout and redraw so the newly primary page is drawn at its
                // current size.
                fragment.getView().requestLayout();
                fragment.getView().postInvalidate();
            }
        }
        mCurrentPrimaryItem = fragment;
    }

    public synchronized void setCurrentItem(int newHadithId, int hierarchyId, boolean isHierarchy, boolean isAtStart) {
        clear();
        clearHierarchies();
        view.Refresh();
        // Same as the other overload, except isHierarchy is passed as fromHeader and so chooses
        // how the target is highlighted.
        loadHadithAsyncTask(newHadithId, hierarchyId, isHierarchy, isAtStart);
    }

    public int getFragmentIndex(int pageId) {
        PageFragment current =(PageFragment) view.getCurrentFragment();
        PageFragment next = (PageFragment) view.getNextFragment();
        // Returns 1 for the current page, 2 for the next page, and -1 otherwise. The view must
        // have a current fragment.
        return  current.getpageId() == pageId ? 1 : (next != null && next.getpageId() == pageId ? 2 : -1);
    }

    public void setChromeCastHandler(Handler pageLoadedHandler) {
        // Affects only fragments created after this call, because getItem registers the handler
        // when each fragment is built.
        chromeCastHandler = pageLoadedHandler;
    }
}
