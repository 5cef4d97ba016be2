/*
 * Hosts the file manager fragment and passes it the qaree and rewaya ids from the launching
 * intent, each defaulting to 1. The static handler must be set through setHandler before onCreate
 * for the fragment to register it. The static fragment reference is refreshed in onStart and
 * cleared in onStop, so it is non-null only between those calls.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

public class QuraanDownloadsActivity extends FragmentActivity {

	public static final String REWAYA_ID_EXTRA = "rewaya_id_extra";
	public static final String QAREE_ID_EXTRA = "qaree_id_extra";

	private static Handler sHandler;
	public static FileManagetListFragment sFileManagerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quran_downloads);
		
		Intent intent = getIntent();
		int rawyaId = intent.getIntExtra(REWAYA_ID_EXTRA, 1);
		int qareeId = intent.getIntExtra(QAREE_ID_EXTRA, 1);

		sFileManagerFragment = (FileManagetListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.file_manager_fragment);

		if (sFileManagerFragment != null) {
			sFileManagerFragment.registerHandler(sHandler);
			sFileManagerFragment.changeQareeAndRewaya(qareeId, rawyaId);
		}

	}
	
	/**
	 * Stored statically and read in the next onCreate; a later call does not reach an already
	 * created fragment.
	 */
	public static void setHandler(Handler handler) {
		sHandler = handler;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		sFileManagerFragment = (FileManagetListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.file_manager_fragment);
	}

	@Override
	protected void onStop() {
		sFileManagerFragment = null;
		super.onStop();
	}
}
