/*
 * Holds what one fetch returns for the start screen: the category tree and a page of heading news,
 * set and read through plain accessors.
 */
package eu.alritra.dnevnohr.model;

import java.util.List;

public class CategoriesAndHeadingNews {
	private List<Category> categories;
	private List<News> headingNews;

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public List<News> getHeadingNews() {
		return headingNews;
	}

	public void setHeadingNews(List<News> headingNews) {
		this.headingNews = headingNews;
	}
}
