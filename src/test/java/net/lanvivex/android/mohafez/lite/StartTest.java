package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchSeedsTheDatabaseAndShowsHome() throws Exception {
		MohafezActivity activity = TestApp.start().get();
		assertTrue(activity.findViewById(R.id.quran_layout).isShown());
	}
}
