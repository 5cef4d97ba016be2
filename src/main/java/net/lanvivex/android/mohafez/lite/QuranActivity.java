/*
 * Adds no click handling of its own: every view id falls through to the base class.
 */
package net.lanvivex.android.mohafez.lite;

import android.view.View;

public class QuranActivity extends QuranActivityBase {

	public static final String DEFAULT_Enabled_INTERPRETATION_SOURCES = "1";

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			super.onClick(v);

			break;
		}
	}

}
