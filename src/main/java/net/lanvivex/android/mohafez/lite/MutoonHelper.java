package net.lanvivex.android.mohafez.lite;

import android.text.TextPaint;

import java.util.ArrayList;

/**
 * Kashida justification utilities for mutoon text.
 */
public class MutoonHelper {

    /**
     * Add kashida to a verse until it fills the given line width.
     *
     * @param verse          the verse to be justified
     * @param lineWidth      the line width to justify the verse according it
     * @param paintRendering the paint for the verse text to get the width of kashida text.
     * @return the same verse, but with kashida in specific places to justify the verse.
     */
    public static String addKashida(String verse, float lineWidth, TextPaint paintRendering) {
        StringBuilder verseText = new StringBuilder(verse);
        // Entry n holds n tatweel (U+0640) characters, so one position takes at most 20 per pass
        // and index 0 inserts nothing.
        String[] kashida = {"", "\u0640", "\u0640\u0640", "\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640",
                "\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640\u0640"};
        int KashidaArrayLength = kashida.length;
        float kashidaWidth = paintRendering.measureText("\u0640");
        float verseOccupiedWidth = paintRendering.measureText(verse);
        // Counts the whole tatweels that fit in the free space, truncated. For example, a line of
        // 300, a verse of 250 and a tatweel of 6 give 8. The count is zero or negative when the
        // verse already fills the line.
        int kashidaToAddNum = (int) ((lineWidth - verseOccupiedWidth) / kashidaWidth);
        ArrayList<Integer> kashidaIndicies = new ArrayList<Integer>();
        // Positions are only searched when at least one tatweel fits. Otherwise the list stays
        // empty and the verse is returned unchanged.
        if (kashidaToAddNum > 0) {
            kashidaIndicies = getPossibleKashidaIndicies(verse);
        }
        int kashidaPerPosition = 0;
        if (kashidaIndicies.size() > 0) {
            // Each pass spreads the current shortfall, then re-measures the real text, since
            // shaped width need not grow by exactly one tatweel width per insertion. It stops once
            // no whole tatweel fits.
            do {
                int offset = 0;
                int[] kashidaPerIndex = new int[kashidaIndicies.size()];
                int index = 0;
                // Tatweels are dealt round-robin from the first position, so 7 over 3 positions
                // gives 3, 2, 2. The counter ends at -1 and is recomputed after the pass.
                while (kashidaToAddNum-- > 0) {
                    kashidaPerIndex[index]++;
                    index = (index + 1) % kashidaIndicies.size();
                }
                if (kashidaPerPosition >= KashidaArrayLength) {
                    kashidaPerPosition = KashidaArrayLength - 1;
                }
                for (int i = 0; i < kashidaIndicies.size(); i++) {
                    // Each stored position is shifted by what this pass inserted before it, and
                    // the shifted value is kept so the next pass starts from positions that are
                    // valid in the grown text.
                    kashidaIndicies.set(i, kashidaIndicies.get(i) + offset);
                    // Caps the count at the longest entry of the table.
                    if (kashidaPerIndex[i] >= KashidaArrayLength) {
                        kashidaPerIndex[i] = KashidaArrayLength - 1;
                    }
                    // Inserts directly after the joining letter, ahead of tatweels added there by
                    // earlier passes.
                    verseText.insert(kashidaIndicies.get(i), kashida[kashidaPerIndex[i]]);
                    offset += kashidaPerIndex[i];
                }
                verseOccupiedWidth = paintRendering.measureText(verseText.toString());
                kashidaToAddNum = (int) ((lineWidth - verseOccupiedWidth) / kashidaWidth);
            } while (kashidaToAddNum > 0);
        }
        return verseText.toString();
    }

    /**
     * Add kashida if the word can be justified
     *
     * @param word          the word to add kashida to
     * @param kashidaLeftNum the number of kashidat allowed to be added to this word
     * @return the word after adding kashidat to it or it will be the same word with 0 kashida
     * if word can't be justified.
     */
    public static String addKashidaIfPossible(String word, int kashidaLeftNum) {
        StringBuilder verseText = new StringBuilder(word);
        // No tatweel goes after the word's last letter, and each trailing excluded mark (up to
        // two) moves the stop one character further left. The word must not be empty, or
        // charAt(length - 1) below throws.
        int charsToExclude = 1;
        if (verseText.length() - 1 > 0 && verseText.length() - 2 > 0
                && shouldBeExcluded(verseText.charAt(verseText.length() - 1))
                && shouldBeExcluded(verseText.charAt(verseText.length() - 2))) {
            charsToExclude = 3;
        } else if (shouldBeExcluded(verseText.charAt(verseText.length() - 1))) {
            charsToExclude = 2;
        }
        // The bound is re-read because the builder grows. The tatweel just inserted at i + 1 is
        // tested next and rejected by the default case, so no letter gets two.
        for (int i = 0; i < verseText.length() - charsToExclude; i++) {
            // kashidaLeftNum caps the total at one tatweel per eligible letter, filled from the
            // leftmost letters first.
            if (canAddKashidaChar(verseText.toString(), i) && kashidaLeftNum > 0) {
                verseText.insert(i + 1, '\u0640');
                kashidaLeftNum--;
            }
        }
        return verseText.toString();
    }

    /**
     * Get indices to be able to add kashida
     *
     * @param verse   the verse or the word of string to get its indices that can add kashida in it
     * @return an array list of indices that it's possible to add kashida char to their values
     */
    public static ArrayList<Integer> getPossibleKashidaIndicies(String verse) {
        ArrayList<Integer> indicies = new ArrayList<Integer>();
        for (int i = 0; i < verse.length(); i++) {
            // Word-final letters are skipped. The stored value i + 1 is the insertion point right
            // after the letter, in the original verse.
            if (canAddKashidaChar(verse, i) && !isLastLetter(verse, i)) {
                indicies.add(i + 1);
            }
        }
        return indicies;
    }

    /**
     * determine whether should add kashida to this char or not
     *
     * @param verse the text containing the character
     * @param index the position of the character in <code>verse</code>
     * @return true at some conditions that determine at <code>index</code>, a kashida can be added
     */
    private static boolean canAddKashidaChar(String verse, int index) {
        // Only the listed joining letters, and ل when not followed by an alef form, return true.
        // Anything unlisted, including spaces, أ and U+0640 itself, returns false.
        boolean shouldAdd = true;
        char c = verse.charAt(index);
        switch (c) {
            case 'ا':
            case 'آ':
            case 'إ':
            case 'ء':
            case '(':
            case ')':
            case '"':
            case '~':
            case '\u064B': // Tanween Fatha
            case '\u064C': // Dammatan
            case '\u064D': // Kasratan
            case '\u064E': // Fatha
            case '\u064F': // Damma
            case '\u0650': // Kasra
            case '\u0651': // Shadda
            case '\u0652': // Sukun
                shouldAdd = false;
                break;
            case 'ب':
            case 'ت':
            case 'ه':
            case 'ن':
            case 'م':
            case 'ق':
            case 'ف':
            case 'غ':
            case 'ع':
            case 'ظ':
            case 'ط':
            case 'ض':
            case 'ص':
            case 'ش':
            case 'س':
            case 'ي':
            case 'ك':
            case 'ح':
            case 'ج':
            case 'ث':
            case 'خ':
                break;
            case 'ل':
                int txtLength = verse.length();
                // '\0' marks a position past the end of the text.
                char l1 = '\0', l2 = '\0', l3 = '\0'; //characters following ل
                // Takes up to three following characters, fewer near the end of the text, so the
                // lookahead never reads out of range.
                if (index + 4 <= txtLength) {
                    char[] l1l2l3 = verse.substring(index + 1, index + 1 + 3).toCharArray();
                    l1 = l1l2l3[0];
                    l2 = l1l2l3[1];
                    l3 = l1l2l3[2];
                } else if (index + 3 <= txtLength) {
                    char[] l1l2 = verse.substring(index + 1, index + 1 + 2).toCharArray();
                    l1 = l1l2[0];
                    l2 = l1l2[1];
                } else if (index + 1 < txtLength) {
                    l1 = verse.charAt(index + 1);
                }
                // no kashida when ل is followed by an alef form, skipping diacritics in between
                if (l1 != '\0') {
                    if (!shouldBeExcluded(l1)) {
                        if (l1 == 'ا' || l1 == 'أ' || l1 == 'إ' || l1 == 'آ') {
                            shouldAdd = false;
                        }
                    } else if (l3 != '\0' && shouldBeExcluded(l1) && shouldBeExcluded(l2)) {
                        if (l3 == 'ا' || l3 == 'أ' || l3 == 'إ' || l3 == 'آ') {
                            shouldAdd = false;
                        }
                    } else if (l2 != '\0' && shouldBeExcluded(l1)) {
                        if (l2 == 'ا' || l2 == 'أ' || l2 == 'إ' || l2 == 'آ') {
                            shouldAdd = false;
                        }
                    } else {
                        // ل followed by a single mark at the end of the text gets no tatweel.
                        shouldAdd = false;
                    }
                } else {
                    // ل as the final character gets none.
                    shouldAdd = false;
                }


                break;
            default:
                shouldAdd = false;
                break;
        }

        return shouldAdd;
    }


    /**
     * Verify if the character should be excluded.
     *
     * @param c the character to be verified
     * @return true if this character should be forbidden to add kashida, false if kashida could be
     * added
     */
    private static boolean shouldBeExcluded(char c) {
        boolean shouldExclude = true;
        // These marks are looked through when finding the next letter or the end of a word; alef
        // is not among them.
        switch (c) {
            case 'ء':
            case '(':
            case ')':
            case '"':
            case '~':
            case '\u064B': // Tanween Fatha
            case '\u064C': // Dammatan
            case '\u064D': // Kasratan
            case '\u064E': // Fatha
            case '\u064F': // Damma
            case '\u0650': // Kasra
            case '\u0651': // Shadda
            case '\u0652': // Sukun
                break;
            default:
                shouldExclude = false;
                break;
        }
        return shouldExclude;
    }

    /**
     * True when the character at index ends a word, followed by a space or the end of the text,
     * either directly or after one to three excluded marks. Longer runs are checked first, and
     * each range test keeps charAt in bounds.
     */
    private static boolean isLastLetter(String verse, int index) {
        boolean answer = false;
        if (((index + 4 < verse.length() && verse.charAt(index + 4) == ' ')
                || (index + 4 == verse.length()))
                && shouldBeExcluded(verse.charAt(index + 4 - 1)) && shouldBeExcluded(verse.charAt(index + 4 - 2))
                && shouldBeExcluded(verse.charAt(index + 4 - 3))) {
            answer = true;
        } else if (((index + 3 < verse.length() && verse.charAt(index + 3) == ' ')
                || (index + 3 == verse.length()))
                && shouldBeExcluded(verse.charAt(index + 3 - 1)) && shouldBeExcluded(verse.charAt(index + 3 - 2))) {
            answer = true;
        } else if (((index + 2 < verse.length() && verse.charAt(index + 2) == ' ')
                || (index + 2 == verse.length()))
                && shouldBeExcluded(verse.charAt(index + 2 - 1))) {
            answer = true;
        } else if ((index + 1 < verse.length() && verse.charAt(index + 1) == ' ')
                || (index + 1 == verse.length())) {
            answer = true;
        }

        return answer;
    }


    public static int countOccurrences(String haystack, char needle) {
        int count = 0;
        for (int i = 0; i < haystack.length(); i++) {
            if (haystack.charAt(i) == needle) {
                count++;
            }
        }
        return count;
    }

}
