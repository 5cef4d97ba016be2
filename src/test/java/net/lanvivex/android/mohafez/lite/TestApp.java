package net.lanvivex.android.mohafez.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lanvivex.android.mohafez.lite.databse.DataBaseAccess;
import net.lanvivex.android.mohafez.lite.helpers.DownloadFileManeger;
import net.lanvivex.android.mohafez.lite.helpers.Helper;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.helpers.RemoveFileManager;
import net.lanvivex.android.mohafez.lite.helpers.TreeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

/** What the tests share: the app's start, waiting for its background work, and the host's page fonts. */
public class TestApp {

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What a new process of the app starts with, and the storage permission granted. The statics
	 * below outlive a test's application in the test JVM.
	 */
	static void newProcess() throws Exception {
		// the previous test's app may still be loading (a reader page): a new process never sees
		// what its tasks post, so they finish first and the loopers are emptied
		tasksDone(20);
		ShadowPausedLooper.resetLoopers();
		// DataBaseAccess keeps the first context's database: each test has its own
		Field instance = DataBaseAccess.class.getDeclaredField("accessInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// FileProvider keeps each authority's folders for the JVM: those of an earlier test's app
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// a new process has no downloads or deletes queued or running, and no book trees built
		emptyStatics(DownloadFileManeger.class, RemoveFileManager.class, TreeManager.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Waits until the AsyncTasks started so far have run; false if they take longer. */
	static boolean tasksDone(long seconds) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		return done.await(seconds, TimeUnit.SECONDS);
	}

	/** The intent of cls that the activity started, passing over the ones started before it. */
	static Intent started(Activity from, Class<?> cls) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		}
		throw new AssertionError("not started: " + cls.getName());
	}

	/** The launcher as a user starts it in a new process, run until the bundled database is seeded. */
	public static ActivityController<MohafezActivity> start() throws Exception {
		newProcess();
		ActivityController<MohafezActivity> controller = Robolectric.buildActivity(MohafezActivity.class).setup();
		final Context context = controller.get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceManager.isDatabaseSeeded(context);
			}
		}, 30000);
		// the host hands whoever binds the player service that service's own binder
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, MohafezMediaPlayerService.class),
				Robolectric.setupService(MohafezMediaPlayerService.class).onBind(null));
		return controller;
	}

	/** Empties the classes' static state (collections, counts, references) as a new process has it. */
	static void emptyStatics(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			synchronized (c) {
				for (Field f : c.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.isSynthetic()) {
						continue;
					}
					f.setAccessible(true);
					Object value = f.get(null);
					if (value instanceof Collection) {
						((Collection<?>) value).clear();
					} else if (value instanceof Map) {
						((Map<?, ?>) value).clear();
					} else if (value instanceof SparseArray) {
						((SparseArray<?>) value).clear();
					} else if (value instanceof SparseBooleanArray) {
						((SparseBooleanArray) value).clear();
					} else if (f.getType() == int.class) {
						f.setInt(null, 0);
					} else {
						f.set(null, null);
					}
				}
			}
		}
	}

	/**
	 * The page fonts that the fonts download puts in ext/fonts, as links to the machine's
	 * font, so that jobs other than the download find them in place.
	 */
	public static void installPageFonts(Context context) throws Exception {
		File dir = Helper.getFontsDirectory(context);
		dir.mkdirs();
		String font = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
		for (int page = 1; page <= 604; page++) {
			linkFont(dir, String.format(Locale.US, "QCF_P%03d.ttf", page), font);
		}
		linkFont(dir, "QCF_BSML.ttf", font);
		linkFont(dir, "numbers.ttf", font);
	}

	private static void linkFont(File dir, String name, String target) throws Exception {
		File f = new File(dir, name);
		if (!f.exists()) {
			Files.createSymbolicLink(f.toPath(), Paths.get(target));
		}
	}
}
