package net.lanvivex.android.mohafez.lite;

/**
 * An interface to handle the action of flipping to next page.
 */
public interface PageControllerInterface {
    /**
     * Flip to the next page and select its first item.
     */
    void flipToNextAndSelectFirst(int selectedWordIndex);

}
