package net.lanvivex.android.mohafez.lite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

/**
 * Counts launches and days in its own preferences and, once both minimums are reached, asks the
 * user to rate the app. The first prompt uses the initial minimums, later ones the next minimums;
 * rating or declining stops the prompts for good.
 */
public class RateMeMaybe {

	private static final String PREFS_NAME = "rate_me_maybe";
	private static final String KEY_LAUNCHES = "launches";
	private static final String KEY_SINCE = "since";
	private static final String KEY_PROMPTED = "prompted";
	private static final String KEY_NEVER = "never";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private FragmentActivity activity;
	private int minLaunchesUntilInitialPrompt, minDaysUntilInitialPrompt;
	private int minLaunchesUntilNextPrompt, minDaysUntilNextPrompt;
	private String dialogTitle, dialogMessage, positiveBtn, neutralBtn, negativeBtn;

	public RateMeMaybe(FragmentActivity activity) {
		this.activity = activity;
	}

	public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
			int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
		this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
		this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
		this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
		this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public void setPositiveBtn(String positiveBtn) {
		this.positiveBtn = positiveBtn;
	}

	public void setNeutralBtn(String neutralBtn) {
		this.neutralBtn = neutralBtn;
	}

	public void setNegativeBtn(String negativeBtn) {
		this.negativeBtn = negativeBtn;
	}

	/**
	 * Counts this launch. When the prompt is due the counters start over from now.
	 */
	public void run() {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, 0);
		if (prefs.getBoolean(KEY_NEVER, false))
			return;
		long now = System.currentTimeMillis();
		int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
		long since = prefs.getLong(KEY_SINCE, now);
		boolean prompted = prefs.getBoolean(KEY_PROMPTED, false);
		int minLaunches = prompted ? minLaunchesUntilNextPrompt : minLaunchesUntilInitialPrompt;
		int minDays = prompted ? minDaysUntilNextPrompt : minDaysUntilInitialPrompt;
		if (launches < minLaunches || now - since < minDays * DAY_MILLIS) {
			prefs.edit().putInt(KEY_LAUNCHES, launches).putLong(KEY_SINCE, since).commit();
			return;
		}
		prefs.edit().putInt(KEY_LAUNCHES, 0).putLong(KEY_SINCE, now).putBoolean(KEY_PROMPTED, true).commit();
		new AlertDialog.Builder(activity)
				.setTitle(dialogTitle)
				.setMessage(dialogMessage)
				.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_NEVER, true).commit();
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton(neutralBtn, null)
				.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_NEVER, true).commit();
					}
				})
				.show();
	}
}
