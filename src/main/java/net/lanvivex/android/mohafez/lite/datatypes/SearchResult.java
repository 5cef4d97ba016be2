package net.lanvivex.android.mohafez.lite.datatypes;

/**
 * One search hit. Quran: page, section = sura, item = verse. Mutoon: section = article, item =
 * verse. Hadith: item = article.
 */
public class SearchResult {

	private int itemId;
	private int sectionId;
	private int pageId;
	private int matchIndex;
	private String match;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public void setMatchIndex(int matchIndex) {
		this.matchIndex = matchIndex;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	/**
	 * The search list shows the matched text.
	 */
	@Override
	public String toString() {
		return match;
	}
}
