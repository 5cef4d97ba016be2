/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult
 * (not served by any registry); written from this app's calls.
 * The callback runs on the main looper, as with Play services.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private R result;
	private ResultCallback<? super R> callback;

	/** result may be null when the stand-in answers later through setResult. */
	public PendingResult(R result) {
		this.result = result;
	}

	/** Called by the stand-in on the main thread once it has the answer. */
	public void setResult(R result) {
		this.result = result;
		deliver();
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		this.callback = callback;
		deliver();
	}

	private void deliver() {
		if (result == null || callback == null)
			return;
		final R r = result;
		final ResultCallback<? super R> c = callback;
		callback = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				c.onResult(r);
			}
		});
	}
}
