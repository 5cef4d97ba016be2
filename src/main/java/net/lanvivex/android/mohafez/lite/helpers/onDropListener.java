/*
 * Declares a single callback, onDrop, that receives a float x and y pair.
 */
package net.lanvivex.android.mohafez.lite.helpers;

public interface onDropListener {
    void onDrop(float x, float y);
}
