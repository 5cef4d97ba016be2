/*
 * An ImageView that carries a Note, so a click handler can read back which note the button stands
 * for; its constructors only pass their arguments to the base view.
 */
package net.lanvivex.android.mohafez.lite.shapes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanvivex.android.mohafez.lite.datatypes.Note;

public class NoteImageBttn extends ImageView {
	/**
	 * Null until setNote is called.
	 */
	Note note;

	public NoteImageBttn(Context context) {
		super(context);
	}

	public NoteImageBttn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteImageBttn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNote(Note note) {
		this.note = note;
		return;
	}

	public Note getNote() {
		return this.note;
	}
}
