/*
 * Shows a confirmation dialog with two sections of items, one to be deleted and one to be
 * cancelled, and an OK button that runs the caller's click listener. A constructor picks one of
 * two modes, BookHierarchy lists or MutoonArticle lists, and the isHierarchy flag records the
 * choice. The order of lifecycle calls matters: onCreateView finds the views and sets each
 * section's visibility from the lists, and then onActivityCreated attaches adapters to the two
 * ListViews. Rows are plain single-line text that ends in an ellipsis when it is too long.
 */
package net.lanvivex.android.mohafez.lite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.datatypes.BookHierarchy;
import net.lanvivex.android.mohafez.lite.datatypes.MutoonArticle;

@SuppressLint("ValidFragment")
public class CancelDeleteHadithConfirmDialog extends DialogFragment {

	private TextView deleteHeaderTextView;
	private TextView cancelHeaderTextView;
	private LinearLayout deleteLayout ;
	private LinearLayout cancelLayout;
	private Button okBtn;
	private ArrayList<BookHierarchy> deleteList;
	private ArrayList<BookHierarchy> cancelList;
	private ArrayList<MutoonArticle> deleteArticlesList;
	private ArrayList<MutoonArticle> cancelArticlesList;
	/**
	 * Caller's listener, attached to the OK button in onCreateView; nothing here dismisses the
	 * dialog.
	 */
	private View.OnClickListener onClickListner;
	/**
	 * Null after the no-argument constructor; onActivityCreated then uses the host activity
	 * instead.
	 */
	private Context context;
	private ListView deleteListView;
	private ListView cancelListView;
	private ArrayAdapter<BookHierarchy> deleteAdapter;
	private ArrayAdapter<BookHierarchy> cancelAdapter;
	private ArrayAdapter<MutoonArticle> deleteArticlesAdapper;
	private ArrayAdapter<MutoonArticle> cancelArticlesAdapter;
	/**
	 * True selects the BookHierarchy lists and adapters; false selects the MutoonArticle ones.
	 */
	private boolean isHierarchy;
	
	/**
	 * Leaves every list null and isHierarchy false, so both sections are hidden and the OK button
	 * gets a null listener; the framework calls this constructor when it recreates a fragment.
	 */
	public CancelDeleteHadithConfirmDialog() {

	}

	/**
	 * Hierarchy mode: the lists are stored by reference and shown as they are.
	 */
	public CancelDeleteHadithConfirmDialog(ArrayList<BookHierarchy> deleteList,ArrayList<BookHierarchy> cancelList ,Context context,View.OnClickListener listner) {
		this.deleteList =deleteList;
		this.cancelList =cancelList;
		this.context=context;
		this.onClickListner = listner;
		isHierarchy=true;
	}

	/**
	 * The caller passes isHierarchy, and it is stored unchanged; in this constructor the hierarchy
	 * lists stay null.
	 */
	public CancelDeleteHadithConfirmDialog(ArrayList<MutoonArticle> deleteArticlesList,ArrayList<MutoonArticle> cancelArticlesList, Context context, 
			View.OnClickListener listener, boolean isHierarchy) {
		this.deleteArticlesList =deleteArticlesList;
		this.cancelArticlesList =cancelArticlesList;
		this.context=context;
		this.onClickListner = listener;
		this.isHierarchy = isHierarchy;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)   {

		View v = inflater.inflate(R.layout.cancel_delete_confirm_dialog_layout, container, false);
		deleteHeaderTextView=(TextView) v.findViewById(R.id.delete_header_textview);	
		cancelHeaderTextView=(TextView) v.findViewById(R.id.cancel_header_textview);
		deleteListView =  (ListView)v.findViewById(R.id.delete_list_view);
		cancelListView =  (ListView)v.findViewById(R.id.cancel_list_view);
		// A transparent selector means tapped rows show no highlight, so the lists only display
		// items.
		deleteListView.setSelector(android.R.color.transparent);
		cancelListView.setSelector(android.R.color.transparent);
		deleteLayout = (LinearLayout)v.findViewById(R.id.delete_layout);
		cancelLayout= (LinearLayout)v.findViewById(R.id.cancel_layout);
		okBtn=(Button)v.findViewById(R.id.yes_btn);
		// The listener must already be set through a constructor, because it is read only here.
		okBtn.setOnClickListener(this.onClickListner);
		getDialog().setTitle(R.string.app_name);
		// Must run after deleteLayout and cancelLayout are found above; it reads the stored lists,
		// not the adapters.
		showHideLayouts();
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (context == null)
			context = getActivity();
		if(isHierarchy){	
			this.deleteAdapter = new SimpleOneLineArrayAdapeter(context ,android.R.layout.simple_list_item_1 , this.deleteList);
			this.cancelAdapter = new SimpleOneLineArrayAdapeter(context ,android.R.layout.simple_list_item_1 , this.cancelList);
			deleteListView.setAdapter(this.deleteAdapter);
			cancelListView.setAdapter(this.cancelAdapter);
		}else{
			// Null article lists are replaced by empty ones, so the adapter always gets a list;
			// the hierarchy branch passes its lists through unchanged.
			deleteArticlesAdapper = new SimpleOneLineArtcilesArrayAdapeter(context ,android.R.layout.simple_list_item_1 , this.deleteArticlesList != null ? this.deleteArticlesList : new ArrayList<MutoonArticle>());
			cancelArticlesAdapter = new SimpleOneLineArtcilesArrayAdapeter(context ,android.R.layout.simple_list_item_1 , this.cancelArticlesList != null ? this.cancelArticlesList : new ArrayList<MutoonArticle>());
			deleteListView.setAdapter(this.deleteArticlesAdapper);
			cancelListView.setAdapter(this.cancelArticlesAdapter);
		}
	}
	/**
	 * A section is visible when either of its two lists has at least one item. For example,
	 * deleteList null and deleteArticlesList of size 2 shows the delete section, and both null or
	 * empty gives GONE, which also frees the space.
	 */
	private void showHideLayouts(){	
		if((deleteList!=null && deleteList.size()>0) ||(deleteArticlesList !=null && deleteArticlesList.size()>0))
			deleteLayout.setVisibility(View.VISIBLE);
		else
			deleteLayout.setVisibility(View.GONE);
		if((cancelList!=null && cancelList.size()>0) ||(cancelArticlesList!=null && cancelArticlesList.size()>0))
			cancelLayout.setVisibility(View.VISIBLE);
		else
			cancelLayout.setVisibility(View.GONE);
	}
	/**
	 * The row text comes from ArrayAdapter's default of the item's toString; the cast works
	 * because simple_list_item_1 has a TextView as its root.
	 */
	class SimpleOneLineArtcilesArrayAdapeter extends ArrayAdapter<MutoonArticle> {
		public SimpleOneLineArtcilesArrayAdapeter(Context context,int resource, List<MutoonArticle> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v;
			tv.setEllipsize(TextUtils.TruncateAt.END);    
			tv.setSingleLine(true);
			return v;
		}
	}
	/**
	 * Same one-line, ellipsized row as the article adapter, used for BookHierarchy items.
	 */
	class SimpleOneLineArrayAdapeter extends ArrayAdapter<BookHierarchy> {
		public SimpleOneLineArrayAdapeter(Context context,int resource, List<BookHierarchy> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v;
			tv.setEllipsize(TextUtils.TruncateAt.END);    
			tv.setSingleLine(true);
			return v;
		}
	}

}
