/*
 * Drives the share chooser with a small PNG shared through FileProvider and checks each target it
 * offers: the labels and order of the list, the intent handed to an outside app, and the in-app
 * copy, print, save-to-gallery and Facebook activities. Outside send targets are registered with
 * the shadow package manager so the chooser has apps to list. The Printing shadow replaces
 * PrintManager.print and keeps the job name and adapter in static fields, so the test can lay the
 * document out itself. The Facebook test saves a token in the SDK's preferences cache and reads
 * the posted picture and message back from the server's stored folder.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import com.facebook.AccessTokenSource;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Sharing a page image: the chooser and its in-app targets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareTest.Printing.class)
public class ShareTest {
	/**
	 * Every check reads system services, broadcasts and toasts from this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void chooserListsTargetsAndTheInAppOnesDoTheirJobs() throws Exception {
		TestApp.start();
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		ComponentName social = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareHandler");
		for (ComponentName target : new ComponentName[] { mail, social }) {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
		}
		File png = new File(app.getExternalCacheDir(), "Mohafez_page.png");
		ListView list = chooser(sharedImage(png));
		Activity chooser = (Activity) list.getContext();
		// the app's own targets first; the other Facebook app gives way to the app's own
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			labels.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.share_app_label)).getText()).append("|");
		// The app's four targets come first and the mail target last, listed under its class name.
		// The activity of the Facebook package is not in the list.
		assertEquals("Save to gallery|Print|Copy text|Facebook|com.example.mail.Compose|", labels.toString());
		// Position 4 is the mail target. Its intent must carry the caption, the shared file's URI
		// and read permission, and the chooser must finish.
		Intent other = choose(list, 4);
		assertEquals(mail, other.getComponent());
		assertEquals("caption " + png.getName(), other.getStringExtra(Intent.EXTRA_TEXT) + " "
				+ ((Uri) other.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
		assertTrue((other.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0 && chooser.isFinishing());
		// copy: the caption on the clipboard
		Robolectric.buildActivity(CopyToClipboardActivity.class, choose(list, 2)).setup();
		assertEquals("caption", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// print: a print job whose document lays out the shared image
		Robolectric.buildActivity(PrintActivity.class, choose(list, 1)).setup();
		// The Printing shadow caught the job, which is named after the app.
		assertEquals(app.getString(R.string.app_name), Printing.job);
		// A one-element array lets the anonymous callback set the result; null means it has not
		// been called yet.
		final Boolean[] laidOut = { null };
		// Lays the document out for A4 at 300 dpi with no margins. The callback records success or
		// failure, and the test waits for either one.
		Printing.document.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
				new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
					public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
						laidOut[0] = true;
					}

					public void onLayoutFailed(CharSequence error) {
						laidOut[0] = false;
					}
				}, null);
		TestApp.idleUntil(() -> laidOut[0] != null, 5000);
		assertTrue(laidOut[0]);
		// save to gallery: the image moves to the app's gallery folder and the gallery is told
		long length = png.length();
		// Saving moves the file: the saved copy must have the original length and the cached file
		// must be gone.
		Robolectric.buildActivity(SaveToGalleryActivity.class, choose(list, 0)).setup();
		File saved = new File(app.getExternalFilesDir(null), "MohafezImages/Mohafez_page.png");
		assertTrue(saved.length() == length && !png.exists());
		// The last broadcast must be the media scan for the saved file's URI.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + " " + Uri.fromFile(saved), scan.getAction() + " " + scan.getData());
		assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPostsThePhotoThroughTheCachedSession() throws Exception {
		File server = StandIn.start();
		TestApp.start();
		File png = new File(app.getExternalCacheDir(), "Mohafez_fb.png");
		// Position 3 is the Facebook entry. Its intent is reused for both runs of the share
		// activity below.
		Intent intent = choose(chooser(sharedImage(png)), 3);
		// without a network the activity only says so
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get().isFinishing());
		assertEquals(app.getString(R.string.no_internet_connection_txt), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// the SDK's own token cache as a signed-in user leaves it (its login UI cannot run here)
		Bundle token = new Bundle();
		// A token valid for one hour with publish_actions, saved where the SDK's SharedPreferences
		// cache reads it.
		TokenCachingStrategy.putToken(token, "stand-in-token");
		TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000));
		TokenCachingStrategy.putLastRefreshDate(token, new Date());
		TokenCachingStrategy.putSource(token, AccessTokenSource.TEST_USER);
		TokenCachingStrategy.putPermissions(token, Arrays.asList("publish_actions"));
		new SharedPreferencesTokenCachingStrategy(app).save(token);
		File photos = new File(server, "stored/photos");
		// before counts the photos already stored, so the new post is expected in folder before +
		// 1.
		int before = photos.exists() ? photos.list().length : 0;
		FacebookShareActivity share = Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The idle lets the thumbnail load from the shared URI.
		assertTrue(((ImageView) share.findViewById(R.id.thumbnail)).getDrawable() != null);
		((EditText) share.findViewById(R.id.caption)).setText("typed caption");
		share.findViewById(R.id.post_bttn).performClick();
		TestApp.idleUntil(() -> share.isFinishing(), 20000);
		assertEquals(app.getString(R.string.publish_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, photos.list().length);
		File picture = new File(photos, String.valueOf(before + 1) + "/picture");
		Bitmap posted = BitmapFactory.decodeFile(picture.getPath());
		// The stored picture must decode to the 40 by 20 image that sharedImage made, 800 pixels.
		assertEquals(40 * 20, posted.getWidth() * posted.getHeight());
		assertEquals("typed caption", new String(Files.readAllBytes(new File(picture.getParentFile(), "message").toPath()), "UTF-8"));
	}

	/** The share chooser as the reader starts it, its list filled. */
	ListView chooser(Uri image) throws Exception {
		// The chooser gets the caption and the image URI the same way the reader sends them. Its
		// list adapter is set after setup, hence the wait below.
		Intent intent = new Intent(app, ShareChooserActivity.class).putExtra(Intent.EXTRA_TEXT, "caption")
				.putExtra(Intent.EXTRA_STREAM, image);
		ShareChooserActivity chooser = Robolectric.buildActivity(ShareChooserActivity.class, intent).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.app_list);
		TestApp.idleUntil(() -> list.getAdapter() != null, 5000);
		return list;
	}

	/** Records the print jobs: the host has no print spooler. */
	@Implements(PrintManager.class)
	public static class Printing {
		/**
		 * Static so the test can read them after the print activity has run.
		 */
		static String job;
		static PrintDocumentAdapter document;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			job = name;
			document = adapter;
			return null;
		}
	}

	static Intent choose(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns the intent started by the tap, or null if the tap started nothing.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/** The page image as the reader's share writes it: a PNG in the external cache, shared by FileProvider. */
	Uri sharedImage(File png) throws Exception {
		// A solid red 40 by 20 bitmap, the size the Facebook test checks on the posted picture.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// getUriForFile accepts the file only if the authority and path match the app's provider
		// setup.
		return FileProvider.getUriForFile(app, "net.lanvivex.android.mohafez.lite.provider", png);
	}
}
