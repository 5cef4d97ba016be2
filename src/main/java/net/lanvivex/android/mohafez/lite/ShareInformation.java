package net.lanvivex.android.mohafez.lite;

import android.net.Uri;

/**
 * What a page shares: the rendered image, the plain text and the caption sent with it.
 */
public class ShareInformation {

	private Uri imageUri;
	private String text;
	private String caption;

	public ShareInformation(Uri imageUri, String text, String caption) {
		this.imageUri = imageUri;
		this.text = text;
		this.caption = caption;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public String getCaption() {
		return caption;
	}
}
