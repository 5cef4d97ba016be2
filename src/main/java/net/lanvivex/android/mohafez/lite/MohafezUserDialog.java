/*
 * Empty DialogFragment subclass; it only adds a type name.
 */
package net.lanvivex.android.mohafez.lite;

import android.support.v4.app.DialogFragment;

public class MohafezUserDialog extends DialogFragment {
}
