/*
 * Carries the summary of one news item for a list row: its id, its heading and two preview picture
 * addresses, a full-size one and a small one. Every field starts null and is filled through
 * setters.
 */
package eu.alritra.dnevnohr.model;

public class News {
	private String newsId;
	private String newsHeader;
	private String newsPreviewPicUrl;
	private String newsPreviewPicUrlSmall;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsHeader() {
		return newsHeader;
	}

	public void setNewsHeader(String newsHeader) {
		this.newsHeader = newsHeader;
	}

	public String getNewsPreviewPicUrl() {
		return newsPreviewPicUrl;
	}

	public void setNewsPreviewPicUrl(String newsPreviewPicUrl) {
		this.newsPreviewPicUrl = newsPreviewPicUrl;
	}

	public String getNewsPreviewPicUrlSmall() {
		return newsPreviewPicUrlSmall;
	}

	public void setNewsPreviewPicUrlSmall(String newsPreviewPicUrlSmall) {
		this.newsPreviewPicUrlSmall = newsPreviewPicUrlSmall;
	}
}
