/*
 * Renumbers Quran text chunks and verses for a rewaya (reading) by applying its merge and split
 * variances. applyVariants walks the encoded chunks one sura at a time through
 * applyVariantsOnSura, which hands a variance's verse to merge or split and, in font mode,
 * rebuilds each verse's end with replaceEnd. These share cursor state (chunk index, variance
 * index, renumbered verse id, words passed) that only moves forward. The plain-text path is
 * separate: it renumbers a whole sura's verse list in place from the variances it is given.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.datatypes.QuraanVerseEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranEncoded;
import net.lanvivex.android.mohafez.lite.datatypes.QuranVerse;
import net.lanvivex.android.mohafez.lite.datatypes.Rewaya;
import net.lanvivex.android.mohafez.lite.datatypes.Variance;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.shapes.Shape;

public class QuranHelper {

    private List<QuranEncoded> resultEncodeds;
    private Context context;

    private DataBaseAccess db;

    private int rewayaId;
    private Rewaya rewaya;

    /**
     * With this constructor the chunk and variance lists stay null, so it suits only
     * applyVariantsOnPlainTextForWholeSura, which takes its lists as arguments.
     */
    public QuranHelper(Context context, int rewayaId, DataBaseAccess db) {
        super();
        this.context = context;
        this.rewayaId = rewayaId;
        this.db = db;
        rewaya = db.loadRewaya(rewayaId);
    }

    private int getSuraMergesCount(int suraId, int rewayaId, int verseId) {
        return db.getSuraMergesCountTill(suraId, verseId, rewayaId);
    }

    private int getSuraSplitsCount(int suraId, int rewayaId, int verseId) {
        return db.getSuraSplitesCountTill(suraId, verseId, rewayaId);
    }


    private List<QuraanVerseEncoded> verses;
    /**
     * Cursor into encodeds; only moves forward, apart from the one-step rewinds in merge and
     * split.
     */
    private int currentIndex;
    private int currentVariantIndex;
    /**
     * Renumbered verse id written onto emitted chunks and verse-number nodes.
     */
    private int currentVerseId;
    private List<Variance> variants;
    private List<QuranEncoded> encodeds;
    /**
     * Words of the current verse already emitted, used to place a variance's word index inside a
     * chunk.
     */
    private int passedLen;

    public QuranHelper(List<Variance> variants, List<QuranEncoded> encodeds, Context context, int rewayaId, DataBaseAccess db) {
        super();
        this.variants = variants;
        this.encodeds = encodeds;
        this.context = context;
        this.resultEncodeds = new ArrayList<QuranEncoded>();
        this.verses = new ArrayList<QuraanVerseEncoded>();
        this.rewayaId = rewayaId;
        this.db = db;
        currentIndex = 0;
        currentVariantIndex = 0;
        passedLen = 0;
        rewaya = db.loadRewaya(rewayaId);
    }

    /**
     * Each pass of the loop handles one sura's run of chunks. State is never reset, so a second
     * call returns the same list unchanged.
     */
    public List<QuranEncoded> applyVariants() {
        while (currentIndex < encodeds.size()) {
            applyVariantsOnSura();
        }
        return resultEncodeds;
    }

    /**
     * Holds one entry per finished verse; empty until applyVariants has run.
     */
    public List<QuraanVerseEncoded> getVerses() {
        return verses;
    }
    
    private static final String basmalaText = "&#64346;&#64347;&#64348;&#64349;";

    private void applyVariantsOnSura() {

        if (currentIndex >= encodeds.size()) {
            return;
        }

        passedLen = 0;

        QuranEncoded first = encodeds.get(currentIndex);
        int currentSura = first.getSuraId();
        int merges = 0;
        int splites = 0;
        // Only in font mode does the start verse absorb merges and splits that come before it;
        // otherwise numbering starts from the raw verse id.
        if (rewaya.getMediaType() == Shape.MediaType.FONT) {
            merges = getSuraMergesCount(first.getSuraId(), rewayaId, first.getVerseId());
            splites = getSuraSplitsCount(first.getSuraId(), rewayaId, first.getVerseId());
        }
        // Example: first verse 10 with 2 earlier merges and 1 earlier split gives 10 - 2 + 1 = 9.
        currentVerseId = first.getVerseId() - merges + splites;
        int oldVerse = first.getVerseId();
        Variance variance = getVariace();

        while (currentIndex < encodeds.size()) {
            QuranEncoded en = encodeds.get(currentIndex);
            if (en.getSuraId() == currentSura) {
                if (en.getVerseId() ==  oldVerse) {
                    // Variances are taken strictly in list order, so one is applied only when it
                    // matches the chunk now under the cursor.
                    if (variance != null && variance.getSuraId() == en.getSuraId() && variance.getVerseId() == en.getVerseId()) {
                        // variance type 2 merges this verse with the next one, otherwise it splits it
                        if (variance.getVar_type() == 2) {
                            oldVerse = merge(variance);
                            // Merging sura 1 verse 1 turns the last emitted chunk into a type 4
                            // basmala with verse id 0.
                            if (en.getSuraId() == 1 && en.getVerseId() == 1) {
                                if (resultEncodeds.size() > 0) {
                                    QuranEncoded basmala = resultEncodeds.get(resultEncodeds.size() - 1);
                                    basmala.setVerseId(0);
                                    basmala.setType(4);
                                    // Below API level 14 the entity string goes through a
                                    // different Helper conversion.
                                    if (Build.VERSION.SDK_INT < 14) {
                                        basmala.setText(Helper.changeToUpperUnicode(basmalaText));
                                    } else {
                                        basmala.setText(Helper.decodeUnicodeSequence(basmalaText));
                                    }
                                    resultEncodeds.get(resultEncodeds.size() - 1).setVerseId(0);
                                }
                            }
                        } else {
                            split(variance);
                        }
                        // Steps past the chunk that merge or split left the cursor on, or returns
                        // to the next verse's chunk after their one-step rewind.
                        currentIndex++;
                        currentVariantIndex++;
                        variance = getVariace();
                    }else {
                        QuranEncoded q = new QuranEncoded(en);
                        q.setVerseId(currentVerseId);
                        resultEncodeds.add(q);

                        currentIndex++;
                    }
                } else {
                    // This chunk is not consumed here: the loop sees it again with oldVerse
                    // updated. In font mode the previous verse's last chunk is rebuilt with its
                    // number first.
                    if (resultEncodeds.size() > 0 && rewaya.getMediaType() == Shape.MediaType.FONT) {
                        QuranEncoded q = resultEncodeds.remove(resultEncodeds.size() - 1);
                        replaceEnd(q, currentVerseId);
                    }
                    verses.add(new QuraanVerseEncoded(currentSura, oldVerse));
                    oldVerse = en.getVerseId();
                    currentVerseId++;
                    passedLen = 0;
                }
            } else {
                // A new sura ends this pass without consuming the chunk, so the next call starts
                // the sura with passedLen and the start verse recomputed.
                if (resultEncodeds.size() > 0 && rewaya.getMediaType() == Shape.MediaType.FONT) {
                    QuranEncoded q = resultEncodeds.remove(resultEncodeds.size() - 1);
                    replaceEnd(q, currentVerseId);
                }
                verses.add(new QuraanVerseEncoded(currentSura, oldVerse));
                return;
            }
        }

        // Closes the last verse when the input runs out inside this sura.
        if (currentIndex >= encodeds.size()) {
            if (resultEncodeds.size() > 0 && rewaya.getMediaType() == Shape.MediaType.FONT) {
                QuranEncoded last = resultEncodeds.remove(resultEncodeds.size() - 1);
                replaceEnd(last, currentVerseId);
            }
            verses.add(new QuraanVerseEncoded(currentSura, oldVerse));
        }
    }
    
    /**
     * Emits the variance verse's chunks under the current number until the one holding the word
     * index, which is split at wordIndex - passedLen - 1. Example: passedLen 5, a 4-word chunk,
     * word index 7 gives 7 > 9 false, so the offset is 1. The verse id returned becomes the
     * caller's oldVerse, so the next verse's chunks are emitted without incrementing
     * currentVerseId, which joins them.
     */
    private int merge(Variance variance) {
    	while (currentIndex < encodeds.size()) {
          QuranEncoded en = new QuranEncoded(encodeds.get(currentIndex));
          // If the word index is never reached, the cursor steps back so the caller's increment
          // lands on the next verse's first chunk.
          if (variance.getVerseId() != en.getVerseId()) {
              currentIndex--;
              return encodeds.get(currentIndex + 1).getVerseId();
          }

          en.setVerseId(currentVerseId);

          int len = passedLen + en.getWordsCount();
          if (variance.getWordIndex() > len) {
              resultEncodeds.add(en);

              currentIndex++;
              passedLen += en.getWordsCount();
          } else {
              en.split(variance.getWordIndex() - passedLen - 1);
              if (currentIndex == encodeds.size() - 1) {
                  // Flags the last chunk of all input so replaceEnd adds no verse number to it.
                  en.setShouldRemoveVerseNumber(true);
              }
              if (en.getWordsCount() > 0) {
                  resultEncodeds.add(en);
                  passedLen = 0;
                  QuranEncoded qe = encodeds.get(currentIndex);
                  return qe.getVerseId() + 1;

              } else {
                  passedLen = 0;
                  QuranEncoded qe = encodeds.get(currentIndex);
                  return qe.getVerseId() + 1;
              }
          }
    	}
    	// Reached only when the input ends inside the variance verse.
    	return -1;
  }

    /**
     * At the chunk holding the word index, it emits the head, records the verse, adds a type 5
     * number node and increments currentVerseId. Any leftover text is inserted into encodeds right
     * after the cursor, still carrying the old verse id, so the caller's increment lands on it and
     * it continues under the new number.
     */
    private void split(Variance variance) {
        while (currentIndex < encodeds.size()) {
            QuranEncoded en = new QuranEncoded(encodeds.get(currentIndex));
            if (variance.getVerseId() != en.getVerseId()) {
                currentIndex--;
                return;
            }

            en.setVerseId(currentVerseId);

            int len = passedLen + en.getWordsCount();
            if (variance.getWordIndex() > len) {
                resultEncodeds.add(en);
                currentIndex++;
                passedLen += en.getWordsCount();
            } else {

                String rest = en.split(variance.getWordIndex() - passedLen );
            if (en.getWordsCount() > 0)
                    resultEncodeds.add(en);

                // en already carries the renumbered id from above, so that is the id recorded
                // here.
                verses.add(new QuraanVerseEncoded(en.getSuraId(), en.getVerseId()));
                QuranEncoded node = new QuranEncoded(en);
                node.setType(5);
                node.setText(Helper.getArabicNumber(currentVerseId, context));
                resultEncodeds.add(node);
                currentVerseId++;
                if (rest.length() > 0) {
                    QuranEncoded node1 = new QuranEncoded(encodeds.get(currentIndex));
                    node1.setText(rest);
                    encodeds.add(currentIndex + 1, node1);
                }
                passedLen += en.getWordsCount();
                return;
            }
        }
    }

    /**
     * Returns null once every variance has been used.
     */
    private Variance getVariace() {
        return currentVariantIndex < variants.size() ? variants.get(currentVariantIndex) : null;
    }

    /**
     * Types 0 and 4 pass through unchanged. Other chunks lose their last word unless flagged and,
     * if still non-empty, are re-added, followed by a type 5 node holding the Arabic numeral of
     * currentVerseId.
     */
    private void replaceEnd(QuranEncoded encoded, int currentVerseId) {
        if (encoded.getType() != 0 && encoded.getType() != 4) {
            if (!encoded.shouldRemoveVerseNumber()) {
                encoded.split(encoded.getWordsCount() - 1);
            }
            if (encoded.getWordsCount() > 0) {
                resultEncodeds.add(encoded);
            }
            if (!encoded.shouldRemoveVerseNumber()) {
                QuranEncoded node = new QuranEncoded(encoded);
                node.setType(5);
                node.setText(Helper.getArabicNumber(currentVerseId, context));
                resultEncodeds.add(node);
            }
        } else {
            resultEncodeds.add(encoded);
        }
    }

    /**
     * Changes plainTextVerses in place and returns it. A merge needs a following verse in the
     * list.
     */
    public List<QuranVerse> applyVariantsOnPlainTextForWholeSura(List<QuranVerse> plainTextVerses, List<Variance> variants) {

        int varianceIndex = 0;
        Variance variance = null;

        if (varianceIndex < variants.size())
            variance = variants.get(varianceIndex);

        int merges = 0;
        int splits = 0;
        for (int i = 0; i < plainTextVerses.size(); i++) {
            QuranVerse plainTextVerse = plainTextVerses.get(i);
            // Example: verse 5 after one merge and no splits becomes 4.
            int newVerseId = plainTextVerse.getVerseId() - merges + splits;
            if (variance != null && variance.getSuraId() == plainTextVerse.getSuraId() && variance.getVerseId() == plainTextVerse.getVerseId()) {
                int variancetype = variance.getVar_type();
                if (variancetype == 2) {
                    // Merging verse 1 of sura 1 drops that verse and gives the following verse id
                    // 1.
                    if (plainTextVerse.getSuraId() == 1 && plainTextVerse.getVerseId() == 1) {
                        plainTextVerses.get(i + 1).setVerseId(1);
                        plainTextVerses.remove(i);

                    } else {
                        plainTextVerse.mergeEnd(variance.getPlainWordIndex(),
                                plainTextVerses.get(i + 1));

                        // The merged verse's text now lives in plainTextVerse, so the following
                        // entry is removed.
                        plainTextVerses.remove(i + 1);
                        plainTextVerse.setVerseId(newVerseId);

                    }
                    merges++;
                }

                else if (variancetype == 1) {
                    String remainingText = plainTextVerse.split(variance.getPlainWordIndex());
                    // The tail becomes its own verse numbered one higher. i++ skips it, and
                    // splits++ shifts every later id up by one.
                    plainTextVerses.add(i + 1, new QuranVerse(plainTextVerse.getPageId(), plainTextVerse.getSuraId(), newVerseId + 1, remainingText));
                    plainTextVerse.setVerseId(newVerseId);
                    i++;
                    splits++;

                }
                varianceIndex++;

                if (varianceIndex < variants.size())

                    variance = variants.get(varianceIndex);
                else
                    variance = null;

            } else {
                plainTextVerse.setVerseId(newVerseId);
            }
        }
        return plainTextVerses;
    }

}
