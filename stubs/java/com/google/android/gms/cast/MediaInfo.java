/*
 * Stand-in for Google Play services' com.google.android.gms.cast.MediaInfo
 * (not served by any registry); written from this app's calls.
 */
package com.google.android.gms.cast;

public final class MediaInfo {
	public static final int STREAM_TYPE_NONE = 0;
	private final String contentId;
	private MediaMetadata metadata;

	private MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	/** The media URL the device fetches. */
	public String getContentId() {
		return contentId;
	}

	public MediaMetadata getMetadata() {
		return metadata;
	}

	public static final class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		/** The stand-in device keeps the bytes whatever their type. */
		public Builder setContentType(String contentType) {
			return this;
		}

		public Builder setStreamType(int streamType) {
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
