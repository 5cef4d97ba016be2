package net.lanvivex.android.mohafez.lite.webservice;

/**
 * Size and type of a downloaded response, filled by WebService.getContentInputStream.
 */
public class ResponseContentInfo {

	private int contentSize;
	private String contentType;

	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
