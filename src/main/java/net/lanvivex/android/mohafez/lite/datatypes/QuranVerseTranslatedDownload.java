/*
 * Adds a languageId to verse download state, so the same verse in different languages gets
 * distinct keys; only the field constructor exists, so id and sdCard stay at their defaults.
 */
package net.lanvivex.android.mohafez.lite.datatypes;

public class QuranVerseTranslatedDownload extends QuranVerseDownload {
	
	private int languageId;
	
	public QuranVerseTranslatedDownload(int pageId ,int suraId ,int verseId,
			int languageId ,int qareeId ,boolean downloaded , boolean downloading) {
		
		super(pageId, suraId ,verseId ,qareeId ,downloaded , downloading);
		this.languageId = languageId;
	}

	/**
	 * The parent key "2_255" with language 4 becomes "2_255_4".
	 */
	@Override
	public String getUniqueIdentifier() {
		String appendix = super.getUniqueIdentifier();
		return appendix+"_"+languageId;
	}
	
}
