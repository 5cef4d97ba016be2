/*
 * Launches the app once as a user would, through TestApp.start, and checks what the first launch
 * leaves behind: the home layout shown, the seeded database file with its five language rows, the
 * page background, the logger, the player service started, an app-open analytics event as the
 * latest one logged, and exactly one counted launch.
 */
package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.lanvivex.android.mohafez.lite.helpers.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchSeedsTheDatabaseAndShowsHome() throws Exception {
		MohafezActivity activity = TestApp.start().get();
		assertTrue(activity.findViewById(R.id.quran_layout).isShown());
		MohafezApplication app = (MohafezApplication) activity.getApplication();
		assertTrue(app.getDatabasePath("mohafez_db").exists());
		assertEquals(5, app.getDataBaseAccess().getSupportedLanguages().size());
		assertNotNull(app.getQuranPageBGDrawable());
		assertNotNull(Logger.getInstance());
		// Only the earliest recorded service start is read, so the player service must be the
		// first service the application starts.
		assertEquals(MohafezMediaPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
		assertEquals(FirebaseAnalytics.Event.APP_OPEN, events.get(events.size() - 1).first);
		assertEquals(1, app.getSharedPreferences("rate_me_maybe", 0).getInt("launches", 0));
	}
}
