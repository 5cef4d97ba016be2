/*
 * Shares an image with a caption to the user's Facebook photos through the Facebook SDK session
 * API. onCreate reads the image Uri and caption from the incoming intent and, if the network is
 * available, opens the active session. ShareDialogCallback shows the caption editor and thumbnail
 * once the session opens and finishes the activity once it closes. Tapping the post button copies
 * the edited caption and calls publishStory, which first checks for the publish_actions permission
 * and then POSTs the image bytes to me/photos. A cancelable progress dialog tracks the upload, and
 * cancelling it finishes the activity through onCancel.
 */
package net.lanvivex.android.mohafez.lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;

public class FacebookShareActivity extends Activity implements OnCancelListener {

	private static final String TAG = "facebook";
	/**
	 * publishStory needs these permissions before posting and checks them with isSubsetOf against
	 * the session's granted list.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	@Override
	protected void attachBaseContext(Context base) {
		// Above API 25 the base context is wrapped with the app locale before it is attached;
		// older versions attach it unchanged.
		if (Build.VERSION.SDK_INT > 25) {
			super.attachBaseContext(Helper.loadLocale(base, getApplication()));
		} else {
			super.attachBaseContext(base);
		}
	}

	/**
	 * Receives the session state changes started by openActiveSession in onCreate.
	 */
	private Session.StatusCallback callback = new ShareDialogCallback();

	Uri image;
	public EditText captionET;
	/**
	 * Starts as the intent's EXTRA_TEXT and is replaced by the edited text when the post button is
	 * tapped.
	 */
	String caption;

	private ProgressDialog publishProgressDialog;
	
	private Logger logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		net.lanvivex.android.mohafez.lite.helpers.Helper.loadLocale(this, this.getApplication());
		// set the screen orientation to the same of the activity that initiated
		// this one
		int orientation = net.lanvivex.android.mohafez.lite.helpers.Helper.getCurrentOrinetation(this);
		// The orientation stays locked while the activity is visible and is reset to unspecified
		// in onStop.
		setRequestedOrientation(orientation);

		Intent data = getIntent();
		image = data.getParcelableExtra(Intent.EXTRA_STREAM);
		caption = data.getStringExtra(Intent.EXTRA_TEXT);
		
		logger = Logger.initInstance(this);

		if (net.lanvivex.android.mohafez.lite.helpers.Helper.isNetworkAvailable(this)) {
			// Passing true allows the SDK to show its login UI; the outcome comes back through
			// onActivityResult and then reaches callback.
			Session.openActiveSession(this, true, callback);
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_internet_connection_txt, Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void publishStory() {
		Session session = Session.getActiveSession();

		// With no active session, nothing is posted and no dialog is shown.
		if (session != null) {

			// Check for publish permissions
			publishProgressDialog = ProgressDialog.show(FacebookShareActivity.this, getString(R.string.facebook),
					getString(R.string.publish_facebook), true, true, this);
			// The dialog is shown before the permission check. It is cancelable, with this
			// activity as its cancel listener.
			List<String> permissions = session.getPermissions();
			// If publish_actions is missing, the permission request is started and the method
			// returns without posting, so the user must tap post again after granting it.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this,
						PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				publishProgressDialog.dismiss();
				return;
			}

			// The file is the Uri's last segment in the external cache. The image is re-encoded as
			// JPEG at quality 100 and sent as the "picture" bytes, with the caption as its "message".
			Bitmap bi = BitmapFactory.decodeFile(new java.io.File(getExternalCacheDir(), image.getLastPathSegment()).getPath());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  bi.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
			  byte[] data = baos.toByteArray();
			
			Bundle postParams = new Bundle();
			postParams.putByteArray("picture", data);
			postParams.putString("message", caption);
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					
					FacebookRequestError error = response.getError();
					
					if (error != null) {
						Toast.makeText(getApplicationContext(), R.string.publish_error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.publish_successful, Toast.LENGTH_LONG).show();
					}
					// If the user cancelled the dialog, onCancel has already finished the
					// activity, so finish is called here only while the dialog is still up.
					if (publishProgressDialog.isShowing()) {
						publishProgressDialog.dismiss();
						finish();
					}

				}
			};
			
			
			// The request runs in a RequestAsyncTask, so publishStory returns at once and the
			// outcome arrives only through the callback.
			Request req = new Request(session, "me/photos", postParams, HttpMethod.POST, callback);
            RequestAsyncTask task = new RequestAsyncTask(req);
            task.execute();

		}
	}

	/**
	 * Returns true when every entry of subset occurs in set, and true for an empty subset.
	 * Example: [publish_actions] checked against [email, publish_actions] gives true.
	 */
	private boolean isSubsetOf(List<String> subset, List<String> set) {
		for (int i = 0; i < subset.size(); i++) {
			if (!set.contains(subset.get(i))) {
				return false;
			}
		}
		return true;
	}

	class ShareDialogCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The content view is set only once the session opens, so the caption field and
			// thumbnail do not exist before then, and onClick depends on captionET being assigned
			// here.
			if (state.isOpened()) {
				setContentView(R.layout.activity_share_facebook);
				captionET = (EditText) findViewById(R.id.caption);
				ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
				thumbnail.setImageURI(image);
			} else if (state.isClosed()) {
				finish();
				logger.log(TAG, "Logged out...");
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the active session complete login or permission requests
		// started from this activity.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_bttn:
			// The typed caption replaces the one taken from the intent before publishing.
			caption = captionET.getText().toString();
			publishStory();
			break;
		}

	}
	
	@Override
	protected void onStop() {
		// Release the orientation lock
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onStop();
	}

}
