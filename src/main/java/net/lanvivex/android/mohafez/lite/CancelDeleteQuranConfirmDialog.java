/*
 * Shows a confirmation dialog that lists Sura items to be deleted and to be cancelled, with an OK
 * button that runs the caller's listener. The dialog is built with the no-argument constructor,
 * and initDialogParameters supplies its data before the view is created. Each section is hidden
 * when its list is empty. Rows show the sura's localized title or its English name.
 */
package net.lanvivex.android.mohafez.lite;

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

import net.lanvivex.android.mohafez.lite.datatypes.Sura;
import net.lanvivex.android.mohafez.lite.helpers.Helper;

public class CancelDeleteQuranConfirmDialog extends DialogFragment {

	private LinearLayout deleteLayout ;
	private LinearLayout cancelLayout;
	private Button okBtn;
	private ArrayList<Sura> deleteList;
	private ArrayList<Sura> cancelList;
	private View.OnClickListener onClickListner;
	private Context context;
	private ListView deleteListView;
	private ListView cancelListView;
	private ArrayAdapter<Sura> deleteAdapter;
	private ArrayAdapter<Sura> cancelAdapter;
	
	public CancelDeleteQuranConfirmDialog() {

	}

	/**
	 * Call this before the dialog's view is created: onCreateView attaches the listener and sets
	 * visibility from these lists, and a null context is later replaced by the activity.
	 */
	public void initDialogParameters(ArrayList<Sura> deleteList,ArrayList<Sura> cancelList ,Context context,View.OnClickListener listner) {
		this.deleteList =deleteList;
		this.cancelList =cancelList;
		this.context=context;
		this.onClickListner = listner;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)   {
		View v=null;
		v = inflater.inflate(R.layout.cancel_delete_confirm_dialog_layout, container, false);
		
		deleteListView =  (ListView)v.findViewById(R.id.delete_list_view);
		cancelListView =  (ListView)v.findViewById(R.id.cancel_list_view);
		deleteListView.setSelector(android.R.color.transparent);
		cancelListView.setSelector(android.R.color.transparent);
		deleteLayout = (LinearLayout)v.findViewById(R.id.delete_layout);
		cancelLayout= (LinearLayout)v.findViewById(R.id.cancel_layout);
		okBtn=(Button)v.findViewById(R.id.yes_btn);
		okBtn.setOnClickListener(this.onClickListner);
		getDialog().setTitle(R.string.app_name);
		showHideLayouts();
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (context == null)
			context = getActivity();
		// Null lists become empty ones. The item layout's root must be a TextView, because getView
		// casts the row to one.
		this.deleteAdapter = new SimpleOneLineArrayAdapeter(context ,R.layout.cancel_delete_file_manager_list_item , this.deleteList != null ? this.deleteList : new ArrayList<Sura>());
		this.cancelAdapter = new SimpleOneLineArrayAdapeter(context ,R.layout.cancel_delete_file_manager_list_item , this.cancelList != null ? this.cancelList : new ArrayList<Sura>());
		deleteListView.setAdapter(this.deleteAdapter);
		cancelListView.setAdapter(this.cancelAdapter);
	}
	
	/**
	 * A section is visible only when its list is non-null and has at least one item; otherwise it
	 * is GONE.
	 */
	private void showHideLayouts(){	
		if(deleteList!=null && deleteList.size()>0)
			deleteLayout.setVisibility(View.VISIBLE);
		else
			deleteLayout.setVisibility(View.GONE);
		if(cancelList!=null && cancelList.size()>0)
			cancelLayout.setVisibility(View.VISIBLE);
		else
			cancelLayout.setVisibility(View.GONE);
	}
	
	class SimpleOneLineArrayAdapeter extends ArrayAdapter<Sura> {
		public SimpleOneLineArrayAdapeter(Context context,int resource, List<Sura> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// The row is first filled by super with toString, and then its text is replaced by the
			// title below.
			Sura sura = getItem(position);
			TextView tv = (TextView) v;
			tv.setEllipsize(TextUtils.TruncateAt.END);    
			tv.setSingleLine(true);
			// Here `context` is the dialog's field, not the adapter's. When Helper.isNotArabic
			// reports true, the English name replaces the localized title.
			String title=sura.getLocalizedTitle(context);
			if(Helper.isNotArabic(context))
				title=sura.getName_en();
			tv.setText(title);
			return v;
		}
	}

}
