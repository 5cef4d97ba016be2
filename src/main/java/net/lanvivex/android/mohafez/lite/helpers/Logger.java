/*
 * Gates logcat output on the FLAG_DEBUGGABLE bit of the application info, read again on every
 * call. It offers a lazily created singleton holding a Context, plus static per-level methods that
 * take a Context on each call.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logs messages to logcat only if the application is debuggable.
 */
public class Logger {
	private static Logger logger;
	private Context mContext;
	
	/**
	 * Only the first call creates the instance; later calls return it and ignore the context they
	 * pass.
	 */
	public static Logger initInstance(Context context) {
		if(null == logger) {
			logger = new Logger(context);
		}
		
		return logger;
	}
	
	private Logger(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns null until initInstance has run, so initInstance must come first.
	 */
	public static Logger getInstance() {
		return logger;
	}
	
	public void log(String tag, String msg)
	{
		// The bitwise AND tests a single flag bit, e.g. a build without the flag gives 0 and the
		// message is dropped.
		if ((mContext.getApplicationInfo().flags &ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.d(tag, msg);
		}
	}

	/**
	 * The static forms need no instance, so they work before initInstance; each level repeats the
	 * same flag test.
	 */
	public static void log_d(Context context, String tag, String msg)
	{
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.d(tag, msg);
		}
	}

	public static void log_i(Context context, String tag, String msg)
	{
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.i(tag, msg);
		}
	}

	public static void log_e(Context context, String tag, String msg)
	{
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.e(tag, msg);
		}
	}

	public static void log_w(Context context, String tag, String msg)
	{
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.w(tag, msg);
		}
	}

	public static void log_v(Context context, String tag, String msg)
	{
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.v(tag, msg);
		}
	}
}
