/*
 * Lays books out on shelf rows, each row holding numberOfBooksInShelf slots. getCount counts rows
 * while getItem indexes single books. getView maps a row to its run of books and fills each slot
 * through setBookView. Slots past the last book are hidden, and visible slots carry their book
 * index for the shared click listener.
 */
package net.lanvivex.android.mohafez.lite.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.R;
import net.lanvivex.android.mohafez.lite.datatypes.Book;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class MainBookAdapter extends BaseAdapter {

	private final int NUMBER_OF_BOOKS_ON_SHELF = 2;
	private List<Book> books;
	private LayoutInflater inflater;
	private View.OnClickListener onClickListner;
	private int numberOfBooksInShelf;
	private Context context;

	public MainBookAdapter(List<Book> books, Context context,
			View.OnClickListener onClickListner, int number_of_books_on_shelf) {
		this.context = context;
		this.books = books;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.onClickListner = onClickListner;
		this.numberOfBooksInShelf = number_of_books_on_shelf;
	}

	public void setBooks(List<Book> books) {
		this.books = books;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (books != null) {
			// Rounds up: 5 books at 2 per shelf give 2 full rows plus 1 partial, 3 in all. A shelf
			// size of 0 would divide by zero.
			count = books.size() / numberOfBooksInShelf;
			if (books.size() % numberOfBooksInShelf > 0)
				count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Indexes single books, not rows; setBookView uses it and gets null past the last book.
		return position >= 0 && position < books.size() ? books.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shelf_panel, null);
		}
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.shelf);

		// Row 2 with 2 slots covers books 4 and 5.
		int index = position * numberOfBooksInShelf;
		for (int i = 0; i < numberOfBooksInShelf; i++) {
			// Slots are tagged "0", "1" and so on, so a recycled row finds its existing slots and
			// only missing ones are inflated and added.
			View bookItem = convertView.findViewWithTag("" + i);
			if (bookItem == null) {
				bookItem = inflater.inflate(R.layout.book_list_item,
						null);
				bookItem.setTag("" + i);

				// Each slot gets the same 0.1 weight, so the slots share the shelf width equally.
				ll.addView(bookItem, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
			}
			setBookView(bookItem, index);
			index++;
		}
		return convertView;
	}

	private void setBookView(View view, int index) {
		Book book = (Book) getItem(index);
		TextView tv = (TextView) view.findViewById(R.id.book_title_textview);
		if (book != null) {
			view.setVisibility(View.VISIBLE);
			// The listener reads this tag to learn which book was tapped.
			view.setTag(R.id.index_tag_id, new Integer(index));
			view.setOnClickListener(onClickListner);
			String name = book.getName();
			// The English name replaces the default one when Helper.isNotArabic reports a
			// non-Arabic setting.
			if (Helper.isNotArabic(context)) {
				name = book.getName_en();
			}
			tv.setText(name);
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so a partial shelf keeps
			// its layout.
			view.setVisibility(View.INVISIBLE);
			tv.setText("");
		}
	}

}
