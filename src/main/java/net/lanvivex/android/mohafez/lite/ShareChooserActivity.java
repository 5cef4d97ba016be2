/*
 * Shows a custom share chooser for an image Uri and caption received as EXTRA_STREAM and
 * EXTRA_TEXT. Each onResume starts an AsyncTask whose background step builds an ACTION_SEND image
 * intent and queries the package manager for handlers. It drops handlers whose activity name
 * contains "facebook" and places four entries for the app's own activities first. The list and
 * intent pass through the pending fields to the task, which stores them in resInfo and sendIntent
 * on the UI thread and binds the ListView. A tap aims the shared intent at the chosen entry's
 * package and class, starts it and finishes.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.lanvivex.android.mohafez.lite.adapters.ApplicationAdapter;

public class ShareChooserActivity extends Activity implements AdapterView.OnItemClickListener{

	private ListView list;
	/**
	 * resInfo and sendIntent are assigned only in onPostExecute, on the UI thread. That is also
	 * when the click listener is attached, so onItemClick never runs before they are set.
	 */
	private List<ResolveInfo> resInfo;
	private Intent sendIntent;
	private Uri image;
	private String caption;
	/**
	 * The pending fields are written by addItemtoList on the worker thread and copied out within
	 * the same doInBackground call.
	 */
	private List<ResolveInfo> pendingResInfo;
	private Intent pendingIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_chooser);
		list = (ListView) findViewById(R.id.app_list);
		Intent data = this.getIntent();
		image = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
		caption = data.getStringExtra(Intent.EXTRA_TEXT);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task runs on every resume, so the list is rebuilt whenever the activity returns to
		// the foreground. The Void arguments are ignored by doInBackground.
		new addDataToList().execute(new Void[]{null, null});
	}

	private void addItemtoList(){

		// This local intent shadows the field of the same name; the field receives it only through
		// pendingIntent in onPostExecute.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_TEXT, caption);
		// The caption is also put under "sms_body" for messaging apps that read that extra instead
		// of EXTRA_TEXT.
		sendIntent.putExtra("sms_body", caption);
		sendIntent.putExtra(Intent.EXTRA_STREAM, image);
        // The read grant lets the receiving activity open the image Uri.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		// Facebook targets are replaced by the app's own share activity below
		for (int i = 0; i < resInfo.size(); i++) {
			// After a removal, i is decremented so the element that shifted into index i is still
			// checked. For example, removing index 2 moves the old index 3 to 2, which is tested
			// next.
			String packageName = resInfo.get(i).activityInfo.name;
			if(packageName.contains("facebook")){
				resInfo.remove(i);
				i--;
			}
		}
		
		// The app's own entries are built by hand instead of resolved. onItemClick uses
		// applicationInfo.packageName and activityInfo.name, so both must be set for each entry.
		ResolveInfo saveToGalleryInfo = new ResolveInfo();
		saveToGalleryInfo.activityInfo = new ActivityInfo();
		saveToGalleryInfo.activityInfo.packageName = this.getPackageName();
		saveToGalleryInfo.activityInfo.applicationInfo = new ApplicationInfo();
		saveToGalleryInfo.activityInfo.applicationInfo.packageName = this.getPackageName();
		saveToGalleryInfo.activityInfo.name = "net.lanvivex.android.mohafez.lite.SaveToGalleryActivity";
		saveToGalleryInfo.icon = R.drawable.ic_menu_gallery;
		saveToGalleryInfo.resolvePackageName = this.getPackageName();
		saveToGalleryInfo.labelRes = R.string.save_to_gallery;
		
		ResolveInfo printInfo = new ResolveInfo();
		printInfo.activityInfo = new ActivityInfo();
		printInfo.activityInfo.packageName = this.getPackageName();
		printInfo.activityInfo.applicationInfo = new ApplicationInfo();
		printInfo.activityInfo.applicationInfo.packageName = this.getPackageName();
		printInfo.activityInfo.name = "net.lanvivex.android.mohafez.lite.PrintActivity";
		printInfo.icon = R.drawable.print;
		printInfo.resolvePackageName = this.getPackageName();
		printInfo.labelRes = R.string.print;
		
		ResolveInfo copyTextInfo = new ResolveInfo();
		copyTextInfo.activityInfo = new ActivityInfo();
		copyTextInfo.activityInfo.packageName = this.getPackageName();
		copyTextInfo.activityInfo.applicationInfo = new ApplicationInfo();
		copyTextInfo.activityInfo.applicationInfo.packageName = this.getPackageName();
		copyTextInfo.activityInfo.name = "net.lanvivex.android.mohafez.lite.CopyToClipboardActivity";
		copyTextInfo.icon = R.drawable.copy;
		copyTextInfo.resolvePackageName = this.getPackageName();
		copyTextInfo.labelRes = R.string.copy_to_clipboard;
		
		ResolveInfo facebookInfo = new ResolveInfo();
		facebookInfo.activityInfo = new ActivityInfo();
		facebookInfo.activityInfo.packageName = this.getPackageName();
		facebookInfo.activityInfo.applicationInfo = new ApplicationInfo();
		facebookInfo.activityInfo.applicationInfo.packageName = this.getPackageName();
		facebookInfo.activityInfo.name = "net.lanvivex.android.mohafez.lite.FacebookShareActivity";
		facebookInfo.icon = R.drawable.facebook;
		facebookInfo.resolvePackageName = this.getPackageName();
		facebookInfo.labelRes = R.string.facebook;
		
		// Each add at index 0 pushes earlier inserts down. The final order is save to gallery,
		// print, copy, then Facebook, followed by the queried apps.
		resInfo.add(0,facebookInfo);
		resInfo.add(0,copyTextInfo);
		resInfo.add(0,printInfo);
		resInfo.add(0,saveToGalleryInfo);
		pendingResInfo = resInfo;
		pendingIntent = sendIntent;
	}

	class addDataToList extends AsyncTask<Void, Void, Void>{
		private List<ResolveInfo> builtInfo;
		private Intent builtIntent;

		@Override
		protected Void doInBackground(Void... params) {
			addItemtoList();
			builtInfo = pendingResInfo;
			builtIntent = pendingIntent;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			resInfo = builtInfo;
			sendIntent = builtIntent;
			ApplicationAdapter mAdapter=new ApplicationAdapter(ShareChooserActivity.this, resInfo);
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(ShareChooserActivity.this);
			findViewById(R.id.empty_view).setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_chooser, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo launchable = resInfo.get(position);
		ActivityInfo activity = launchable.activityInfo;
		// Every target, including SaveToGalleryActivity, receives the same EXTRA_STREAM and
		// EXTRA_TEXT extras, which that activity reads to find the file.
		sendIntent.setClassName(activity.applicationInfo.packageName, activity.name);
		startActivity(sendIntent);
		// The chooser closes right after launching, so returning from the target does not show it
		// again.
		finish();
	}
}
