package eu.alritra.dnevnohr.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.alritra.dnevnohr.model.CategoriesAndHeadingNews;
import eu.alritra.dnevnohr.model.Category;
import eu.alritra.dnevnohr.model.News;
import eu.alritra.dnevnohr.model.NewsDetails;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlistParserTest {

	/**
	 * Every body here is ASCII, so the bytes from the default charset match the declared UTF-8.
	 */
	private static InputStream plist(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>").getBytes());
	}

	/**
	 * An unknown key, Other, sits between known ones, so the test catches a parser that would
	 * shift later values into the wrong fields.
	 */
	private static String news(String id) {
		return "<dict><key>NewsId</key><string>" + id + "</string><key>NewsHeader</key><string>Heading " + id
				+ "</string><key>Other</key><string>skipped</string><key>NewsPreviewPicUrl</key><string>big" + id
				+ "</string><key>NewsPreviewPicUrlSmall</key><string>small" + id + "</string></dict>";
	}

	/**
	 * The subcategories string is placed just before the closing dict and uses the key spelling
	 * Subategories that the server sends.
	 */
	private static String category(String id, String name, String subcategories) {
		return "<dict><key>CategoryId</key><string>" + id + "</string><key>CategoryName</key><string>" + name
				+ "</string><key>CategoryEngName</key><string>" + name + "-en</string>" + subcategories + "</dict>";
	}

	@Test
	public void parseNewsReadsEachDictOfTheArray() {
		List<News> list = new PlistParser().parseNews(plist("<array>" + news("1") + news("2") + "</array>"));
		assertEquals(2, list.size());
		assertEquals("2", list.get(1).getNewsId());
		assertEquals("Heading 2", list.get(1).getNewsHeader());
		assertEquals("big1", list.get(0).getNewsPreviewPicUrl());
		assertEquals("small1", list.get(0).getNewsPreviewPicUrlSmall());
		// An empty array gives an empty list, but a root dict where an array is expected gives
		// null.
		assertEquals(0, new PlistParser().parseNews(plist("<array></array>")).size());
		assertNull(new PlistParser().parseNews(plist("<dict></dict>")));
	}

	@Test
	public void parseNewsDetailsReadsTheFirstDict() {
		// Only the first dict is read. NewsText arrives entity-escaped and must come back as
		// markup.
		NewsDetails details = new PlistParser().parseNewsDetails(plist("<dict><key>NewsId</key><string>7</string>"
				+ "<key>NewsHeading</key><string>Heading</string><key>NewsPictureUrl</key><string>pic</string>"
				+ "<key>NewsText</key><string>&lt;p&gt;Text&lt;/p&gt;</string><key>NewsUrl</key><string>url</string></dict>"
				+ "<dict><key>NewsHeading</key><string>second</string></dict>"));
		assertEquals("Heading", details.getNewsHeading());
		assertEquals("pic", details.getNewsPictureUrl());
		assertEquals("<p>Text</p>", details.getNewsText());
		assertEquals("url", details.getNewsUrl());

		// A text with markup inside is kept as "" and the rest of the record is still read.
		details = new PlistParser().parseNewsDetails(plist("<dict><key>NewsText</key><string>a<b>b</b></string>"
				+ "<key>NewsUrl</key><string>url</string></dict>"));
		assertEquals("", details.getNewsText());
		assertEquals("url", details.getNewsUrl());
	}

	@Test
	public void parseCategoriesAndHeadingNewsNestsSubategories() {
		// Category 1 has two subcategories, 2 has none and 3 has one, so the test checks that the
		// parser returns from a nested array to the outer one and still reads the categories and
		// heading news after it.
		CategoriesAndHeadingNews result = new PlistParser().parseCategoriesAndHeadingNews(plist("<dict>"
				+ "<key>Categories</key><array>"
				+ category("1", "News", "<key>Subategories</key><array>" + category("11", "World", "")
						+ category("12", "Local", "") + "</array>")
				+ category("2", "Sport", "") + category("3", "Culture", "<key>Subategories</key><array>"
						+ category("31", "Film", "") + "</array>")
				+ "</array><key>HeadingNewsList</key><array>" + news("5") + news("6") + "</array></dict>"));

		List<Category> categories = result.getCategories();
		assertEquals(3, categories.size());
		// The upper-case name comes from CategoryName, "News" giving "NEWS".
		assertEquals("NEWS", categories.get(0).getCategoryUpperCaseName());
		List<Category> subcategories = categories.get(0).getSubcategories();
		assertEquals(2, subcategories.size());
		assertEquals("11", subcategories.get(0).getCategoryId());
		assertEquals("Local", subcategories.get(1).getCategoryName());
		// A category without a Subategories key has null subcategories, not an empty list.
		assertNull(categories.get(1).getSubcategories());
		assertEquals("31", categories.get(2).getSubcategories().get(0).getCategoryId());
		assertEquals(2, result.getHeadingNews().size());
		assertEquals("6", result.getHeadingNews().get(1).getNewsId());

		// An empty Subategories array on the first category at its depth loses nothing after it.
		result = new PlistParser().parseCategoriesAndHeadingNews(plist("<dict><key>Categories</key><array>"
				+ category("1", "News", "<key>Subategories</key><array></array>") + category("2", "Sport", "")
				+ "</array><key>HeadingNewsList</key><array>" + news("5") + "</array></dict>"));
		assertEquals(2, result.getCategories().size());
		assertEquals(1, result.getHeadingNews().size());
	}

	@Test
	public void parseCategoriesAndHeadingNewsLeavesAMissingArrayNull() {
		CategoriesAndHeadingNews result = new PlistParser().parseCategoriesAndHeadingNews(plist("<dict>"
				+ "<key>HeadingNewsList</key><array>" + news("5") + "</array></dict>"));
		// A document with no Categories key gives null categories, while the heading news are
		// still read.
		assertNull(result.getCategories());
		assertEquals(1, result.getHeadingNews().size());
	}

	@Test
	public void parseFillsTheCallersMap() {
		PlistParser parser = new PlistParser();
		// parse writes into the map that the caller sets on mPlistHashMap.
		parser.mPlistHashMap = new HashMap<String, Object>();
		// This entry is not in the document, so a size of 4 below shows that parse clears the map
		// before filling it.
		parser.mPlistHashMap.put("stale", "gone");
		parser.parse(plist("<dict><key>Count</key><integer>3</integer><key>Names</key><array><string>a</string>"
				+ "<string>b</string></array><key>Inner</key><dict><key>Name</key><string>c</string></dict>"
				+ "<key>Items</key><array><dict><key>Id</key><string>9</string></dict></array></dict>"));
		Map<String, Object> map = parser.mPlistHashMap;
		assertEquals(4, map.size());
		// An integer element comes back as an Integer, so 3 is equal to the boxed value.
		assertEquals(3, map.get("Count"));
		// Arrays become lists and dicts become maps, nested as in the document, including a dict
		// inside an array.
		assertEquals(List.of("a", "b"), map.get("Names"));
		assertEquals(Map.of("Name", "c"), map.get("Inner"));
		assertEquals(List.of(Map.of("Id", "9")), map.get("Items"));
	}
}
