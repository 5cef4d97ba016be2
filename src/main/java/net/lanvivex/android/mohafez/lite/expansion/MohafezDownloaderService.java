package net.lanvivex.android.mohafez.lite.expansion;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The expansion-file download service that MohafezAlarmReceiver restarts through the downloader
 * library. No licensing key is shipped: the public key and salt are empty placeholders, and the
 * library's licence check stays in force, so without a real key nothing is downloaded.
 */
public class MohafezDownloaderService extends DownloaderService {

	// Placeholder: the app's base64 licensing public key is not part of this source.
	private static final String BASE64_PUBLIC_KEY = "";
	// Placeholder: no salt without a key.
	private static final byte[] SALT = new byte[0];

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return MohafezAlarmReceiver.class.getName();
	}

}
