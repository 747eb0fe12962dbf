/*
 * Reads property-list XML from a stream with an Android pull parser and turns it into the app's
 * news models or into a generic map tree. Each public method makes its own parser and walks the
 * start and end tags once. It remembers the text of the last key element so that the next string
 * element goes to the matching setter. Three methods build typed objects directly, while parse
 * copies nested dicts, arrays, strings and integers into the mPlistHashMap field. Every method
 * catches any exception, prints it and keeps whatever it had built up to that point.
 */
package eu.alritra.dnevnohr.parser;

import android.util.Xml;

import eu.alritra.dnevnohr.model.CategoriesAndHeadingNews;
import eu.alritra.dnevnohr.model.Category;
import eu.alritra.dnevnohr.model.News;
import eu.alritra.dnevnohr.model.NewsDetails;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParser {
	/**
	 * Filled in place by parse, which clears it and uses it as the root dict's node, so it must be
	 * assigned before parse runs.
	 */
	protected HashMap<String, Object> mPlistHashMap;

	/**
	 * Returns the fields of the first dict only, because that dict's end tag returns at once and
	 * later dicts are never read. A stream with no dict, or one that fails before its first dict,
	 * yields null.
	 */
	public NewsDetails parseNewsDetails(InputStream in) {
		NewsDetails nd = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// Decodes as UTF-8 instead of letting the parser detect the encoding as the other
			// methods do.
			parser.setInput(in, "utf-8");
			int eventType = parser.getEventType();
			String type;
			boolean done = false;
			String key = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (done)
					return nd;

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("dict")) {
						nd = new NewsDetails();
						break;
					}
					if (type.equalsIgnoreCase("key")) {
						// nextText leaves the parser on the key's end tag, and the key stays set
						// until the next key, so it routes the string element that follows.
						key = parser.nextText();
						break;
					}
					// A string with an unrecognised key is left unread, and the loop then steps
					// over its text and end tag with no effect.
					if (type.equalsIgnoreCase("string")) {
						if(key.equals("NewsId"))
							nd.setNewsId(parser.nextText());
						else if(key.equals("NewsHeading"))
							nd.setNewsHeading(parser.nextText());
						else if(key.equals("NewsPictureUrl"))
							nd.setNewsPictureUrl(parser.nextText());
						else if(key.equals("NewsText"))
							try {
								// nextText throws when the element holds child markup instead of
								// plain text, in which case the text is stored as empty and
								// parsing goes on.
								nd.setNewsText(parser.nextText());
							} catch (XmlPullParserException e) {
								nd.setNewsText("");
							}
						else if(key.equals("NewsUrl"))
							nd.setNewsUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("dict")) {
						return nd;
					}
					break;
				}
				eventType = parser.next();

			}

		} catch (Exception ex) {
			// Any other failure ends parsing, and nd is returned as far as it was filled.
			ex.printStackTrace();
		}
		
		return nd;
	}

	/**
	 * Collects one News per dict inside an array and returns null if no array start tag appears.
	 * Each array start replaces the list, so only the last array's items are returned.
	 */
	public List<News> parseNews(InputStream in) {
		List<News> result = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// A null encoding lets the parser take it from the XML declaration or the stream.
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			String type;
			boolean done = false, inarray = false;
			News n = null;
			String key = null;

			Stack<News> listStack = new Stack<News>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (done)
					return result;

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("array")) {
						inarray = true;
						result = new ArrayList<News>();
						break;
					}
					if (type.equalsIgnoreCase("dict")) {
						// Dicts outside an array, such as the root dict, create no News.
						if (inarray) {
							n = new News();
						}
						break;
					}
					if (type.equalsIgnoreCase("key")) {
						key = parser.nextText();
						break;
					}
					if (type.equalsIgnoreCase("string")) {
						if(key.equals("NewsId"))
							n.setNewsId(parser.nextText());
						else if(key.equals("NewsHeader"))
							n.setNewsHeader(parser.nextText());
						else if(key.equals("NewsPreviewPicUrl"))
							n.setNewsPreviewPicUrl(parser.nextText());
						else if(key.equals("NewsPreviewPicUrlSmall"))
							n.setNewsPreviewPicUrlSmall(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("dict")) {
						// The News is appended when its dict closes, after all its strings have
						// been set.
						result.add(n);
						break;
					}
					if (type.equalsIgnoreCase("array")) {
						inarray = false;
					}
					break;

				}
				eventType = parser.next();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	public CategoriesAndHeadingNews parseCategoriesAndHeadingNews(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		CategoriesAndHeadingNews result = new CategoriesAndHeadingNews();
		List<Category> categoriesList = null;
		List<News> headingNews = null;
		// Maps nesting depth to the categories collected at that depth: depth 0 holds top-level
		// ones, and depth n+1 the children of the category on top at depth n. Example: Categories
		// [A, B with Subategories [B1, B2]] pushes B at depth 0 when its subarray opens. B1 and B2
		// then land at depth 1, and the subarray's end moves them into B, which leaves depth 0 as
		// [A, B].
		Map<Integer, Stack<Category>> categoriesMap = new HashMap<Integer, Stack<Category>>();
		
		try {
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			String type;
			boolean done = false, inCategoriesArray = false, inNewsArray = false;
			int subcatDepth = 0;
			String key = null;
			Category category = null;
			News news = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (done)
					break;

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					type = parser.getName();
					if(type.equalsIgnoreCase("key")){
						key = parser.nextText();
						break;
					}
					if (type.equalsIgnoreCase("array")) {
						if(key.equals("Categories")){
							inCategoriesArray = true;
							categoriesList = new ArrayList<Category>();
							break;
						}else if(key.equals("Subategories")){
							Stack<Category> categoryStack = categoriesMap.get(subcatDepth);
							if(categoryStack == null) categoryStack = new Stack<Category>();
							categoryStack.push(category);
							categoriesMap.put(subcatDepth, categoryStack);
							subcatDepth++;
							break;
						}else if(key.equals("HeadingNewsList")){
							inNewsArray = true;
							headingNews = new ArrayList<News>();
						}
					}
					if (type.equalsIgnoreCase("dict")) {
						if(inCategoriesArray){
							// Each dict assigns a new Category to this variable, parents included;
							// a parent stays reachable through categoriesMap.
							category = new Category();
						}else if(inNewsArray){
							news = new News();
						}
						break;
					}
					if (type.equalsIgnoreCase("string")) {
						if(key.equals("CategoryId"))
							category.setCategoryId(parser.nextText());
						else if(key.equals("CategoryName"))
							category.setCategoryName(parser.nextText());
						else if(key.equals("CategoryEngName"))
							category.setCategoryEngName(parser.nextText());
						else if(key.equals("NewsId"))
							news.setNewsId(parser.nextText());
						else if(key.equals("NewsHeader"))
							news.setNewsHeader(parser.nextText());
						else if(key.equals("NewsPreviewPicUrl"))
							news.setNewsPreviewPicUrl(parser.nextText());
						else if(key.equals("NewsPreviewPicUrlSmall"))
							news.setNewsPreviewPicUrlSmall(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("dict")) {
						// A category is collected only if CategoryEngName was the last key in its
						// dict. Resetting key to empty keeps the enclosing parent dict, whose last
						// key is then empty, from being pushed a second time.
						if(inCategoriesArray && key.equals("CategoryEngName")){
							Stack<Category> categoryStack = categoriesMap.get(subcatDepth);
							if(categoryStack == null) categoryStack = new Stack<Category>();
							categoryStack.push(category);
							categoriesMap.put(subcatDepth, categoryStack);
							key = "";
						}
						if(inNewsArray){
							headingNews.add(news);
						}
						break;
					}
					if (type.equalsIgnoreCase("array")) {
						if(inCategoriesArray){
							// Closing a subcategory array moves every category at this depth into
							// the parent on top of the depth above, in push order since Stack
							// iterates bottom to top. It then clears this level so the next
							// sibling parent starts empty.
							if(subcatDepth > 0){
								Stack<Category> categoryStack = categoriesMap.get(subcatDepth);
								if(categoryStack == null) categoryStack = new Stack<Category>();
								Category parent = categoriesMap.get(subcatDepth - 1).peek();
								for (Category cat : categoryStack) {
									parent.addSubcategory(cat);
								}
								categoryStack.clear();
								subcatDepth--;
								break;
							}else{
								// Depth 0 holds the top-level categories, including the parents
								// pushed when their Subategories array opens, in document order.
								Stack<Category> categoryStack = categoriesMap.get(subcatDepth);
								if(categoryStack == null) categoryStack = new Stack<Category>();
								for (Category cat : categoryStack) {
									categoriesList.add(cat);
								}
								inCategoriesArray = false;
							}
						}
						if(inNewsArray){
							inNewsArray = false;
						}
						break;
					}
					break;

				}
				eventType = parser.next();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The lists are set even after a failure, so they may be partial, or null when their array
		// never opened. The result object itself is never null.
		result.setCategories(categoriesList);
		result.setHeadingNews(headingNews);
		
		return result;
	}

	public void parse(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, null);
			int eventType = parser.getEventType();
			String type;
			int arrayBaseLevel = 0;
			boolean done = false;

			boolean inarray = false;

			String key = null;

			// Holds the enclosing maps, so each dict end tag returns to its parent.
			Stack<HashMap<String, Object>> stack = new Stack<HashMap<String, Object>>();
			HashMap<String, Object> currentNode = null;
			ArrayList<Object> currentArray = null;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("dict")) {
						if (key == null) {
							// root dictionary
							mPlistHashMap.clear();
							currentNode = mPlistHashMap;
						} else if (inarray == true) {
							HashMap<String, Object> node = new HashMap<String, Object>();
							currentArray.add(node);
							stack.push(currentNode);
							currentNode = node;
						} else {
							HashMap<String, Object> node = new HashMap<String, Object>();
							currentNode.put(key, node);
							stack.push(currentNode);
							currentNode = node;
						}

					} else if (type.equalsIgnoreCase("key")) {
						key = parser.nextText();
					} else if (type.equalsIgnoreCase("integer")) {
						// Integer text that is not a number throws NumberFormatException, which
						// ends the whole parse through the outer catch.
						currentNode.put(key, new Integer(parser.nextText()));
					} else if (type.equalsIgnoreCase("string")) {
						// Depth tells a string directly inside the array from one inside a dict
						// item. Example: plist at 1, dict at 2 and array at 3 give arrayBaseLevel
						// 3. A string at depth 4 joins the list, while one at depth 5 within a
						// dict item goes into that dict under its key.
						if (inarray == true && parser.getDepth() == (arrayBaseLevel + 1)) {
							currentArray.add(parser.nextText());
						} else {
							currentNode.put(key, parser.nextText());
						}
					} else if (type.equalsIgnoreCase("array")) {
						inarray = true;
						currentArray = new ArrayList<Object>();
						// The list is stored under the key first and filled afterwards, so the map
						// holds the same list object that later strings and dicts are added to.
						currentNode.put(key, currentArray);
						arrayBaseLevel = parser.getDepth();
					}
					break;
				case XmlPullParser.END_TAG:
					type = parser.getName();
					if (type.equalsIgnoreCase("dict")) {
						if (!stack.empty()) {
							currentNode = stack.pop();
						}
					} else if (type.equalsIgnoreCase("array")) {
						// Only one array is tracked at a time: closing any array clears inarray
						// and currentArray, whatever array was open before it.
						inarray = false;
						currentArray = null;
					} else if (type.equalsIgnoreCase("plist")) {
						// Ending the plist element stops the loop even if more events remain.
						done = true;
					}
					break;

				}
				eventType = parser.next();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
