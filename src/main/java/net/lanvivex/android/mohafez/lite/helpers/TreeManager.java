/*
 * Builds and caches, per book id, a tree of TreeNode objects mirroring the book's hierarchy rows
 * from the database; for mutoon books it also adds the articles as leaves. Download, stop and
 * remove requests are routed to the node found for a given hierarchy. searchTreeForHierarchy finds
 * that node by climbing database parent links until the root recognises an id, then walking back
 * down the tree along the recorded path. Nodes queued through addDownloadWaitingTreeNode start one
 * at a time, only when the current node and its children are idle. Query helpers combine node
 * flags to decide which action is allowed. constructBookTree must run for a book first, since
 * every lookup reads the cached root.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;

/**
 * this helper manages the tree nodes of the books.
 */
public class TreeManager {
	/**
	 * Cached root nodes by book id, filled by the construct methods; lookups for an uncached book
	 * get null here.
	 */
	private static SparseArray<TreeNode> books = new SparseArray<TreeNode>();
	/**
	 * Nodes queued for a hierarchy download; the head is the one started, and it stays listed
	 * until removeWaitingDownloadTreeNode takes it out.
	 */
	private static ArrayList<TreeNode> waitingForDownload = new ArrayList<TreeNode>();
	/**
	 * Node last started from the queue; a new start is allowed only when this is null or neither
	 * it nor its children are downloading.
	 */
	private static TreeNode currentlyDOwnloading = null;

	/**
	 * If the book's tree has not been built, the handler is not registered anywhere.
	 */
	public synchronized static void registerHandler(int bookId,
			Handler finishHandler) {
		TreeNode bookNode = getBookRootNode(bookId);
		if (bookNode != null) {
			bookNode.registerHandler(finishHandler);
		}
	}

	/**
	 * The node is queued first, then started only if the queue is idle; otherwise it waits for a
	 * later startWaitingDownload.
	 */
	public synchronized static void addDownloadWaitingTreeNode(TreeNode node) {
		waitingForDownload.add(node);
		startWaitingDownload();
	}

	/**
	 * Because && binds tighter than ||, the test is: null, or (not downloading and no children
	 * downloading). The head is not removed here, so it is selected again on each idle call until
	 * it is dequeued.
	 */
	public synchronized static void startWaitingDownload() {
		if (currentlyDOwnloading == null
				|| (!currentlyDOwnloading.isDownloading())
				&& (!currentlyDOwnloading.isSomeChildrenDownloading())) {
			if (waitingForDownload.size() > 0) {
				currentlyDOwnloading = waitingForDownload.get(0);
				currentlyDOwnloading.doStartDownloadHierarchy();
			}
		}
	}

	/**
	 * A start attempt follows only when the node was actually queued; removing an absent node does
	 * nothing.
	 */
	public synchronized static void removeWaitingDownloadTreeNode(TreeNode node) {
		boolean found = waitingForDownload.remove(node);
		if (found) {
			startWaitingDownload();
		}
	}

	public static boolean hasBook(int bookId) {
		return books.get(bookId) != null;
	}

	public static TreeNode getBookRootNode(int bookId) {
		return books.get(bookId);
	}

	public static boolean hasBookRootNode(int bookId) {
		return books.get(bookId) != null;
	}

	/**
	 * Example: target id 7 with parent 5, whose parent 2 is recognised by root.hasChild. The climb
	 * stores 7, then 5, at the front, giving path [5, 7]. It stops at node 2, then descends 2→5→7.
	 * If the climb reaches id 0 or the database returns null, the descent starts from the root.
	 */
	public static TreeNode searchTreeForHierarchy(int bookId, int id,
			int hierarchyId, DataBaseAccess db, boolean isHadith) {
		TreeNode root = getBookRootNode(bookId);
		BookHierarchy hierarchy = new BookHierarchy(bookId, hierarchyId, id, 0);
		List<BookHierarchy> tempHierarchies = new ArrayList<BookHierarchy>();
		TreeNode parentNode = null;
		while (hierarchy != null && hierarchy.getId() != 0 && parentNode == null) {
			if (root.hasChild(hierarchy.getId())) {
				parentNode = root.getChild(hierarchy.getId());
			} else {
				tempHierarchies.add(0, hierarchy);
				if (isHadith) {
					hierarchy = db.getHierarchyWithId(hierarchy
							.getHierarchy_id());
				} else {
					hierarchy = db.getMutoonHierarchyWithId(hierarchy
							.getHierarchy_id());
				}
			}
		}
		if (parentNode == null) {
			parentNode = root;
		}
		BookHierarchy tempHierarchy;
		while (tempHierarchies.size() > 0) {
			tempHierarchy = tempHierarchies.remove(0);
			parentNode = parentNode.getChild(tempHierarchy.getId());
		}
		return parentNode;

	}

	/**
	 * Reports the located node's own download flag, not its children's.
	 */
	public static boolean isDownloading(int bookId, int hierarchyId, int id,
			DataBaseAccess db, boolean isHadith) {
		TreeNode node = searchTreeForHierarchy(bookId, id, hierarchyId, db,
				isHadith);
		return node.isDownloading();
	}

	public static boolean isRemoving(int bookId, int hierarchyId, int id,
			DataBaseAccess db, boolean isHadith) {
		TreeNode node = searchTreeForHierarchy(bookId, id, hierarchyId, db,
				isHadith);
		return node.isRemoving();
	}

	/**
	 * Reads only the child's children-downloading flag, the same as
	 * isChildNodeHasDownloadingChildren; an absent child gives false.
	 */
	public static boolean isChildNodeDownloading(TreeNode parentNode,
			int identifier) {
		TreeNode child = parentNode.getChild(identifier);
		return child != null ? child.isSomeChildrenDownloading() : false;
	}

	public static boolean isChildNodeWaitingDownload(TreeNode parentNode,
			int identifier) {
		TreeNode child = parentNode.getChild(identifier);
		return child != null ? child.isWaitingDownload() : false;
	}

	public static boolean isChildNodeRemoving(TreeNode parentNode, int id) {
		TreeNode child = parentNode.getChild(id);
		return child != null ? (child.isRemoving() || child
				.isSomeChildrenRemoving()) : false;
	}

	public static boolean isChildNodeHasDownloadingChildren(
			TreeNode parentNode, int identifier) {
		TreeNode child = parentNode.getChild(identifier);
		return child != null ? child.isSomeChildrenDownloading() : false;
	}

	public static boolean isChildNodeHasRemovingChildren(TreeNode parentNode,
			int identifier) {
		TreeNode child = parentNode.getChild(identifier);
		return child != null ? child.isSomeChildrenRemoving() : false;
	}

	/**
	 * Refuses while the node is being removed. Otherwise it starts a download only if none is
	 * running and returns the node's own downloading flag, so a start that leaves that flag unset
	 * yields false.
	 */
	public static synchronized boolean downloadHierarchy(int bookId, int id,
			int hierarchyid, DataBaseAccess db, boolean isHadith,
			String mainBookName, Context context, boolean sdcard,
			Handler handler) {
		TreeNode node = searchTreeForHierarchy(bookId, id, hierarchyid, db,
				isHadith);
		boolean result = false;
		if (node.isRemoving()) {
			return false;
		} else {
			if (!node.isDownloading()) {
				node.startDownload(db, mainBookName, context, sdcard, handler,
						bookId);
			}
			result = node.isDownloading();
		}
		return result;
	}

	/**
	 * Acts only on a node that is neither downloading nor waiting. If it is not already removing,
	 * it stops when some children are downloading and none removing, and deletes otherwise. The
	 * result is the removing flag afterwards, true also for a removal already in progress.
	 */
	public static synchronized boolean RemoveOrStopHierarchy(int bookId, int id,
			int hierarchyid, DataBaseAccess db, boolean isHadith,
			Context context, Handler finishHandler) {
		TreeNode node = searchTreeForHierarchy(bookId, id, hierarchyid, db,
				isHadith);
		boolean removing = false;
		if (!node.isDownloading() && (!node.isWaitingDownload())) {
			if (!node.isRemoving()) {
				if ((node.isSomeChildrenDownloading() || node
						.isWaitingDownload()) && !node.isSomeChildrenRemoving()) {
					node.stopDownlaod();
				} else {
					node.delete(db, bookId, context, finishHandler);
				}
			}
			removing = node.isRemoving();
		}
		return removing;
	}

	/**
	 * Unlike the id-based overload, this does not check the removing flag before starting. It
	 * counts success if the node, any descendant, or the queue entry is active afterwards.
	 */
	public static synchronized boolean downloadHierarchy(TreeNode parentNode,
			int identifier, DataBaseAccess db, String mainBookName,
			Context context, boolean sdcard, Handler handler, int bookId) {
		TreeNode node = parentNode.getChild(identifier);
		boolean result = false;
		if (node.isDownloading()) {
			return true;
		} else {
			node.startDownload(db, mainBookName, context, sdcard, handler,
					bookId);
			result = node.isDownloading()
					|| node.isSomeChildrenDownloading()
					|| node.isWaitingDownload();
		}
		return result;
	}

	public static synchronized void stopHierarchy(TreeNode parentNode,
			int identifier) {
		TreeNode node = parentNode.getChild(identifier);
		node.stopDownlaod();
	}

	/**
	 * False only when the node is removing while neither downloading nor waiting.
	 */
	public static synchronized boolean canHierarchyBeDownloaded(
			TreeNode parentNode, int identifier) {
		TreeNode node = parentNode.getChild(identifier);
		return node.isDownloading() || node.isWaitingDownload()
				|| !node.isRemoving();
	}

	/**
	 * Example: an idle node with no busy descendants gives 1; one whose descendants download while
	 * none are removing gives 2; one being removed gives 0.
	 */
	public static synchronized int canHierarchyBeRemovedOrStopped(
			TreeNode parentNode, int id) {
		TreeNode node = parentNode.getChild(id);
		int result = 0;
		if (node.isDownloading() || node.isWaitingDownload()) {
			// cannot remove or stop
			result = 2;
		} else if (node.isRemoving()) {
			result = 0;
		} else if (((node.isSomeChildrenDownloading() || node
				.isWaitingDownload()) && !node.isSomeChildrenRemoving())) {
			result = 2;
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * Same decision as the id-based RemoveOrStopHierarchy, with the node taken directly from
	 * parentNode instead of searched for.
	 */
	public static synchronized boolean RemoveOrStopHierarchy(
			TreeNode parentNode, int id, int bookId, DataBaseAccess db,
			Context context, Handler finishHandler) {
		TreeNode node = parentNode.getChild(id);
		boolean removing = false;
		if (!node.isDownloading() && (!node.isWaitingDownload())) {
			if (!node.isRemoving()) {
				if ((node.isSomeChildrenDownloading() || node
						.isWaitingDownload()) && !node.isSomeChildrenRemoving()) {
					node.stopDownlaod();
				} else {
					node.delete(db, bookId, context, finishHandler);
				}
			}
			removing = node.isRemoving();
		}
		return removing;
	}

	/**
	 * Whichever builder runs also stores the root in books, replacing any earlier tree for that
	 * book id.
	 */
	public static TreeNode constructBookTree(int bookId, DataBaseAccess db,
			boolean isHadith) {
		return isHadith ? constructHadithBookTree(bookId, db, isHadith)
				: constructMutoonBookTree(bookId, db, isHadith);
	}

	/**
	 * Handles rows in any order. Example: rows B(id 4, parent 3) then A(id 3, parent 0). B creates
	 * placeholder node 3 and joins it. A then finds that placeholder, fills in its ids and is
	 * added under the root. Rows whose parent id is 0 go directly under the root.
	 */
	private static TreeNode constructHadithBookTree(int bookId,
			DataBaseAccess db, boolean isHadith) {
		TreeNode root = new TreeNode(isHadith, 0, 0, null, 0);
		SparseArray<TreeNode> nodes = new SparseArray<TreeNode>();
		System.currentTimeMillis();
		List<BookHierarchy> list = db.getHadithBookAllHierarchies(bookId);
		int hierarchyId;
		BookHierarchy h;
		TreeNode child, parent = null;
		for (int i = 0; i < list.size(); i++) {
			h = list.get(i);
			child = nodes.get(h.getId());
			if (child == null) {
				child = new TreeNode(isHadith, h.getBook_hierarchy_id(),
						h.getId(), parent, h.getHierarchy_id());
			} else {
				child.setBook_hierrachy_id(h.getBook_hierarchy_id());
				child.setHierarchyid(h.getHierarchy_id());
			}
			hierarchyId = h.getHierarchy_id();
			if (hierarchyId == 0) {
				root.addChildNode(child);
				nodes.put(h.getId(), child);
			} else {
				parent = nodes.get(hierarchyId);
				if (parent == null) {
					parent = new TreeNode(isHadith, 0, hierarchyId, parent, 0);
					nodes.put(hierarchyId, parent);
				}
				parent.addChildNode(child);
				nodes.put(h.getId(), child);
			}
		}
		books.put(bookId, root);
		return root;
	}

	/**
	 * Uses the same one-pass hierarchy build as the hadith tree, then adds the articles.
	 */
	private static TreeNode constructMutoonBookTree(int bookId,
			DataBaseAccess db, boolean isHadith) {
		TreeNode root = new TreeNode(isHadith, 0, 0, null, 0);
		SparseArray<TreeNode> nodes = new SparseArray<TreeNode>();
		System.currentTimeMillis();
		List<BookHierarchy> list = db.getMutoonBookAllHierarchies(bookId);
		int hierarchyId;
		BookHierarchy h;
		TreeNode child, parent = null;
		for (int i = 0; i < list.size(); i++) {
			h = list.get(i);
			child = nodes.get(h.getId());
			if (child == null) {
				child = new TreeNode(isHadith, h.getBook_hierarchy_id(),
						h.getId(), parent, h.getHierarchy_id());
			} else {
				child.setBook_hierrachy_id(h.getBook_hierarchy_id());
				child.setHierarchyid(h.getHierarchy_id());
			}
			hierarchyId = h.getHierarchy_id();
			if (hierarchyId == 0) {
				root.addChildNode(child);
				nodes.put(h.getId(), child);
			} else {
				parent = nodes.get(hierarchyId);
				if (parent == null) {
					parent = new TreeNode(isHadith, 0, hierarchyId, parent, 0);
					nodes.put(hierarchyId, parent);
				}
				parent.addChildNode(child);
				nodes.put(child.getId(), child);
			}
		}
		// Runs after the hierarchy pass so any hierarchy node, placeholders included, can parent
		// an article. Article nodes are not put into nodes, so they never become parents, and each
		// uses the article id for both of its ids.
		List<MutoonArticle> articles = db.getMutoonBookAllArticles(bookId);
		for (int i = 0; i < articles.size(); i++) {
			MutoonArticle article = articles.get(i);
			TreeNode articleParent = nodes.get(article.getMutoonHierarchyId());
			child = new TreeNode(isHadith, article.getMutoonArticleId(),
					article.getMutoonArticleId(), articleParent,
					article.getMutoonHierarchyId());
			articleParent.addChildNode(child);
		}
		books.put(bookId, root);
		return root;
	}

	/**
	 * Locates the node the same way as the download calls and passes it the finished-item notice.
	 */
	public synchronized static void notifyDownloadItem(int id, int hierarchyId,
			DataBaseAccess db, int bookId, boolean isHadith) {
		TreeNode node = searchTreeForHierarchy(bookId, id, hierarchyId, db,
				isHadith);
		node.notifyDownloadedItem();
		if (!node.isDownloading()) {

		}
	}

	/**
	 * Locates the node through searchTreeForHierarchy and passes it the deletion notice.
	 */
	public synchronized static void notifyDeleteHierarchy(int id,
			int hierarchyId, DataBaseAccess db, int bookId, boolean isHadith) {
		TreeNode node = searchTreeForHierarchy(bookId, id, hierarchyId, db,
				isHadith);
		node.notifyDeletedHierarchy();
	}
}
