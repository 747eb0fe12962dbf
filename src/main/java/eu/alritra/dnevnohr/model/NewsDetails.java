/*
 * Carries one full article for the details screen: its heading, picture address, body text and web
 * address, along with the id it was fetched for. Every field starts null and is filled through
 * setters.
 */
package eu.alritra.dnevnohr.model;

public class NewsDetails {
	private String newsId;
	private String newsHeading;
	private String newsPictureUrl;
	private String newsText;
	private String newsUrl;

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsHeading() {
		return newsHeading;
	}

	public void setNewsHeading(String newsHeading) {
		this.newsHeading = newsHeading;
	}

	public String getNewsPictureUrl() {
		return newsPictureUrl;
	}

	public void setNewsPictureUrl(String newsPictureUrl) {
		this.newsPictureUrl = newsPictureUrl;
	}

	public String getNewsText() {
		return newsText;
	}

	public void setNewsText(String newsText) {
		this.newsText = newsText;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
}
