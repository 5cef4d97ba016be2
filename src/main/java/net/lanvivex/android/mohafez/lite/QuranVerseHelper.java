/*
 * Renumbers a sura-ordered list of encoded verses into a rewaya's own verse numbering by applying
 * that rewaya's merges and splits, given as Variance entries in the order the verses meet them.
 * applyVariants walks the input one sura at a time through applyVariantsOnSura, using currentIndex
 * into verses and currentVariantIndex into variants, and builds resultVerses. merge and split cut
 * a verse at a word index made relative to passedLen, and addVerseToList joins pieces that end up
 * with the same verse id. Both input lists are changed in place and the cursors are never reset,
 * so each instance serves one applyVariants call.
 */
package net.lanvivex.android.mohafez.lite;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;

public class QuranVerseHelper {

	private List<QuraanVerseEncoded> verses;
	private List<Variance> variants;

	private int currentIndex;
	private int currentVariantIndex;
	private List<QuraanVerseEncoded> resultVerses;
	/**
	 * Words already split off the current original verse, so later word indices in that verse are
	 * taken relative to the remaining text.
	 */
	private int passedLen=0;
	private int currentVerseId;
	private int rewayaId;
	private DataBaseAccess db;
	
	public QuranVerseHelper(List<QuraanVerseEncoded> verses,
			List<Variance> variants,int rewayaId,DataBaseAccess db){
		this.verses=verses;
		this.variants=variants;
		this.resultVerses=new ArrayList<QuraanVerseEncoded> ();
		this.rewayaId=rewayaId;
		this.db=db;
		currentIndex=0;
		currentVariantIndex=0;
		passedLen=0;
	}
	
	private int getSuraMergesCount(int suraId,int rewayaId,int verseId){
		return db.getSuraMergesCountTill(suraId,verseId,rewayaId);
	}
	
	private int getSuraSplitsCount(int suraId,int rewayaId,int verseId){
		return db.getSuraSplitesCountTill(suraId, verseId,rewayaId);
	}

	public List<QuraanVerseEncoded> applyVariants(){
		while(currentIndex<verses.size()){
			applyVariantsOnSura();
		}
		
		return resultVerses;
	}
	
	private void applyVariantsOnSura(){
		if (currentIndex<verses.size()) {
			passedLen=0;
			QuraanVerseEncoded first=verses.get(currentIndex);
			int currentSura=first.getSuraId();
			int merges=getSuraMergesCount(first.getSuraId(),rewayaId,first.getVerseId());
			int splites=getSuraSplitsCount(first.getSuraId(),rewayaId,first.getVerseId());
			// First output number for this sura; e.g. starting at verse 10 with 2 merges and 1
			// split before it gives 10 - 2 + 1 = 9.
			currentVerseId=first.getVerseId()-merges+splites;
			int oldVerseId=first.getVerseId();
			
			Variance variance=getVariance(variants, currentVariantIndex);
			// When the list begins at sura 1 verse 1 and the current variance is on verse 1, that
			// verse and that variance are both dropped before numbering.
			if(variance!=null&&verses.get(0).getSuraId()==1&&variance.getVerseId()==1&&verses.get(0).getVerseId()==1){
				verses.remove(0);
				variants.remove(currentVariantIndex);
				variance=getVariance(variants, currentVariantIndex);
			}
			
			while(currentIndex<verses.size()){
				QuraanVerseEncoded verse=verses.get(currentIndex);
				if(verse.getSuraId()==currentSura){
					
					// A new original verse id means the previous output entry is complete; the
					// isNumberRemoved flag keeps an entry from being trimmed twice.
					if(oldVerseId!=verse.getVerseId()){
						
						// strip the last character of the previously added verse and mark it
						if(resultVerses.size()>0){
							QuraanVerseEncoded e=resultVerses.get(resultVerses.size()-1);
							if(!e.isNumberRemoved()&&e.getText()!=null){
								e.split(e.getText().length()-1);
								e.setNumebrRemoved(true);
							}
						}
						oldVerseId=verse.getVerseId();
						passedLen=0;
					}
					
					if(variance!=null&&variance.getSuraId()==verse.getSuraId()&&verse.getVerseId()==variance.getVerseId()){
						
						if(variance.getVar_type()==2){ // type 2 is a merge, any other type is a split
							// A merge gives this verse's piece the current number without
							// advancing it, so the next verse receives the same id and
							// addVerseToList joins the two.
							merge(verses,resultVerses,variance,currentIndex,currentVerseId);
							currentIndex++;
						}else{ 
							// A split does not advance currentIndex: the remainder replaces the
							// verse in place and is handled on the next pass with the incremented
							// number, either by the next variance or as a plain verse.
							currentVerseId=split(verses,resultVerses,variance,currentIndex,currentVerseId);
						}
						
						currentVariantIndex++;
						variance=getVariance(variants, currentVariantIndex);
					}
					else{
						verse.setVerseId(currentVerseId);
						addVerseToList(resultVerses, verse);
						currentVerseId++;
						currentIndex++;
					}
				}
				else{
					// Reaching another sura trims the last entry and returns; applyVariants then
					// starts the next sura from currentIndex.
					if(resultVerses.size()>0){
						QuraanVerseEncoded e=resultVerses.get(resultVerses.size()-1);
						if(!e.isNumberRemoved()&&e.getText()!=null){
							e.split(e.getText().length()-1);
						}
					}
					return;
				}
			}
			// strip the last character of the last added verse
			if(currentIndex>=verses.size()){
				if(resultVerses.size()>0){
					QuraanVerseEncoded e=resultVerses.get(resultVerses.size()-1);
					if(!e.isNumberRemoved()&&e.getText()!=null){
						e.split(e.getText().length()-1);
					}
				}
			}
		}
	}
	
	private void addVerseToList(List<QuraanVerseEncoded> list,QuraanVerseEncoded verse){
		QuraanVerseEncoded e=verse;
		if(list.size()>0){
			e=list.remove(list.size()-1);
			// The same id as the last entry means the new piece continues it, so it is appended
			// with mergeEnd instead of being added as a new entry.
			if(e.getVerseId()==verse.getVerseId()){
				e.mergeEnd(verse);
			}
			else{
				list.add(e);
				e=verse;
			}
		}
		list.add(e);
		
	}
	
	// the gives variants will be applied directly to the given verses list and the result will be inserted to temp_verses (passed list)
	private void merge(List<QuraanVerseEncoded> verses,List<QuraanVerseEncoded> tempVerses,Variance variance,int currentIndex,int currentVerseId){
		if(currentIndex<verses.size()){
			QuraanVerseEncoded en=new QuraanVerseEncoded(verses.get(currentIndex));
			if(variance.getVerseId()==en.getVerseId()){
				en.setVerseId(currentVerseId);
				// The cut point is one word earlier than for a split, and is measured from the
				// words already split off.
				en.split(variance.getWordIndex()-passedLen-1);
				en.setNumebrRemoved(true);
				addVerseToList(tempVerses, en);
				passedLen=0;
			}
		}
	}

	// the gives variants will be applied directly to the given verses list and the result will be inserted to temp_verses (passed list)
	private int split(List<QuraanVerseEncoded> verses,List<QuraanVerseEncoded> tempVerses,Variance variant,int currentIndex,int currentVerseId){
		if(currentIndex<verses.size()){
			QuraanVerseEncoded verse=new QuraanVerseEncoded(verses.get(currentIndex));
			if(variant.getVerseId()==verse.getVerseId()){
				verse.setVerseId(currentVerseId);
				String rest=verse.split(variant.getWordIndex()-passedLen);
				verse.setNumebrRemoved(true);
				addVerseToList(tempVerses, verse);
				
				QuraanVerseEncoded restSplit=new QuraanVerseEncoded(verses.get(currentIndex));
				restSplit.setText(rest);
				verses.set(currentIndex, restSplit);
				// For example, with a split at word 7 and then one at word 12 in the same verse,
				// passedLen becomes 7 and the second cut falls at word 5 of the remainder.
				passedLen=variant.getWordIndex();
				return currentVerseId+1;
			}
		}
		return -1;
	}

	private Variance getVariance(List<Variance> variants,int varrienceIndex){
		// Returns null past the end of the list, which stops all further variance matching.
		if(varrienceIndex<variants.size())
			return variants.get(varrienceIndex);
		else
			return null;
	}
	
}
