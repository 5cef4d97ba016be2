/*
 * An entry in a hadith list that is either a single hadith or a hierarchy heading. A hadith entry
 * holds a hadithId and has bookHierarchyId -1. A heading holds a bookHierarchyId, an article count
 * and display text, and has hadithId -1. The -1 in the unused id tells the two kinds apart
 * alongside the isHadith flag. A heading can also be marked as a parent level.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

public class HadithListItem{
	private boolean isParentHiearrchy;
	public boolean isParentHiearrchy() {
		return isParentHiearrchy;
	}
	public void setParentHiearrchy(boolean isParentHiearrchy) {
		this.isParentHiearrchy = isParentHiearrchy;
	}

	
	
	private boolean hadith;
	private String hierarchyText;
	private int bookHierarchyId;
	private int hadithId;
	private int articlesCount;
	
	/**
	 * Hadith form: articlesCount stays 0, text stays null, and the parent flag stays false.
	 */
	public HadithListItem(boolean isHadith, int hadithId){
		hadith = isHadith;
		this.hadithId = hadithId;
		this.bookHierarchyId = -1;
	}
	/**
	 * Heading form, not marked as a parent; it shares init with the constructor below.
	 */
	public HadithListItem(boolean isHadith, int bookHierarchyId, int articlesCount, 
			String hierarchyText){
		init(isHadith, bookHierarchyId, articlesCount, hierarchyText, false);
	}
	
	public HadithListItem(boolean isHadith, int bookHierarchyId, int articlesCount, 	String hierarchyText,
			boolean isParentHierarchy){
		init(isHadith, bookHierarchyId, articlesCount, hierarchyText, isParentHierarchy);
	}
	/**
	 * Both heading constructors go through here, so hadithId is always reset to -1 for headings.
	 */
	private void init(boolean isHadith, int bookHierarchyId, int articlesCount, String hierarchyText,
			boolean isParentHierarchy) {
		hadith = isHadith;
		this.bookHierarchyId = bookHierarchyId;
		this.articlesCount = articlesCount;
		this.hierarchyText = hierarchyText;
		hadithId = -1;
		isParentHiearrchy = isParentHierarchy;
	}
	public String getHierarchyText() {
		return hierarchyText;
	}
	public void setHierarchyText(String hierarchyText) {
		this.hierarchyText = hierarchyText;
	}
	public boolean isHadith() {
		return hadith;
	}
	public void setHadith(boolean hadith) {
		this.hadith = hadith;
	}
	public int getHadithId() {
		return hadithId;
	}
	public void setHadithId(int hadithId) {
		this.hadithId = hadithId;
	}
	public int getBookHierarchyId() {
		return bookHierarchyId;
	}
	public void setBookHierarchyId(int bookHierarchyId) {
		this.bookHierarchyId = bookHierarchyId;
	}
	public int getArticlesCount() {
		return articlesCount;
	}
	public void setArticlesCount(int articlesCount) {
		this.articlesCount = articlesCount;
	}
	
}
