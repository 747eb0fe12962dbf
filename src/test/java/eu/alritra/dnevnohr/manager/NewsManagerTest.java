package eu.alritra.dnevnohr.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.alritra.dnevnohr.StandIns;
import eu.alritra.dnevnohr.model.News;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {

	private NewsManager manager;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		manager = new NewsManager();
	}

	/**
	 * Reduces news to their ids in list order, so whole pages can be compared with assertEquals.
	 */
	public static List<String> ids(List<News> news) {
		List<String> ids = new ArrayList<String>();
		for (News n : news) {
			ids.add(n.getNewsId());
		}
		return ids;
	}

	@Test
	public void fetchesPagesByOneBasedIndexesBothIncluded() {
		// The server clamps fromIndex 0 up to position 1, so (0, 10) gives positions 1 to 10, ten
		// items, and (11, 21) gives eleven, because both ends are included.
		List<String> first = ids(manager.getCategoriesAndHeadingNews(0, 10).getHeadingNews());
		List<String> second = ids(manager.getCategoriesAndHeadingNews(11, 21).getHeadingNews());
		assertEquals(10, first.size());
		assertEquals("110", first.get(9));
		assertEquals(11, second.size());
		assertEquals("111", second.get(0));
		assertEquals(3, manager.getCategoriesAndHeadingNews(0, 10).getCategories().size());

		// The upper bound is clamped to the list size, so category 1 yields only its last six news
		// here, not eleven.
		assertEquals(List.of("121", "122", "123", "124", "125", "126"), ids(manager.getHeadingNewsForCategory("1", 11, 21)));
		// An empty subcategory id is expected to give the same list as the heading news for the
		// whole category.
		assertEquals(ids(manager.getHeadingNewsForCategory("1", 0, 10)), ids(manager.getListNewsForCategory("1", "", 0, 10)));
		assertEquals(List.of("125", "126"), ids(manager.getListNewsForCategory("1", "11", 11, 21)));
		assertEquals("Croatia report 1", manager.getNewsDetails("101").getNewsHeading());

		// An unknown category gives an empty list, not null, while an unknown news id gives null
		// details.
		assertEquals(0, manager.getListNewsForCategory("99", null, 0, 10).size());
		assertNull(manager.getNewsDetails("999"));
	}

	@Test
	public void getRequestEncodesTheValuesInListOrder() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// With no parameters the URL keeps no trailing question mark.
		assertEquals("http://host/xml.php", NewsManager.getRequest("http://host/xml.php", params).getURI().toString());
		params.add(new BasicNameValuePair("task", "getNewsDetails"));
		params.add(new BasicNameValuePair("newsId", "a b&c"));
		// A space becomes "+" and an ampersand in a value becomes %26, so it cannot split a pair.
		assertEquals("http://host/xml.php?task=getNewsDetails&newsId=a+b%26c",
				NewsManager.getRequest("http://host/xml.php", params).getURI().toString());
	}

	@Test
	public void fetchesReturnNullWhileTheBackendIsDown() throws Exception {
		// The port is read before stopping so that restart can bind the same port that
		// dnevnohr.baseUrl already names.
		int port = StandIns.start().http.getAddress().getPort();
		StandIns.start().http.stop(0);
		try {
			assertNull(manager.getCategoriesAndHeadingNews(0, 10));
			assertNull(manager.getHeadingNewsForCategory("1", 0, 10));
			assertNull(manager.getListNewsForCategory("1", null, 0, 10));
			assertNull(manager.getNewsDetails("101"));
		} finally {
			// Restarting in finally keeps the server up for the tests that run after this one.
			StandIns.restart(port);
		}
	}
}
