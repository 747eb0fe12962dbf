/*
 * Describes one news category as a node that can hold child categories of its own type, so
 * repeated addSubcategory calls build a tree. A node keeps a display name, an English name and an
 * id.
 */
package eu.alritra.dnevnohr.model;

import java.util.ArrayList;
import java.util.List;

public class Category {
	private String categoryId;
	private String categoryName;
	private String categoryEngName;
	/**
	 * This stays null until the first addSubcategory, so a category without subcategories
	 * leaves the sub row empty.
	 */
	private List<Category> subcategories;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Upper-cases with the device's default locale and throws NullPointerException if no name was
	 * set; a name of Vijesti gives VIJESTI.
	 */
	public String getCategoryUpperCaseName() {
		return categoryName.toUpperCase();
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryEngName(String categoryEngName) {
		this.categoryEngName = categoryEngName;
	}

	public List<Category> getSubcategories() {
		return subcategories;
	}

	/**
	 * Subcategories are appended in call order, and duplicates are kept as given.
	 */
	public void addSubcategory(Category subcategory) {
		if (subcategories == null) {
			subcategories = new ArrayList<Category>();
		}
		subcategories.add(subcategory);
	}
}
