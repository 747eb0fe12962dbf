/*
 * Supplies one article page per news id to the pager, and extends its id list as the user nears
 * the end. It reports one page more than the ids it holds. When the pager builds a page at or past
 * the last loaded id, the adapter fetches the next batch of ids from NewsManager, for the same
 * subcategory, category or front-page heading list.
 */
package eu.alritra.dnevnohr;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import eu.alritra.dnevnohr.manager.NewsManager;
import eu.alritra.dnevnohr.model.News;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class NewsDetailsAdapter extends FragmentPagerAdapter {
	
	private List<String> newsIds;
	private String categoryId;
	private String subcategoryId;
	private String newsId;
	/**
	 * Last position passed to getItem, which the activity saves with its state.
	 */
	private int position;
	
	NewsManager newsManager;
	
	/**
	 * Page count reported to the pager. It is one more than the id count while further ids may
	 * exist.
	 */
	private int count;
	
	public NewsDetailsAdapter(FragmentManager fm, String[] newsIds, String categoryId, String subcategoryId, NewsManager newsManager) {
		super(fm);
		this.newsIds = new LinkedList<String>(Arrays.asList(newsIds));
		this.categoryId = categoryId;
		this.subcategoryId = subcategoryId;
		this.newsManager = newsManager;
		// The extra page lets the pager ask for a position at the end of the ids, which starts the
		// next fetch.
		count = newsIds.length + 1;
		
	}

	@Override
	public Fragment getItem(int position) {
		this.position = position;
		
		// Near the end of the loaded ids, fetch the next page of news
		if (position+1 >= newsIds.size()) {
			// Example: with 10 ids, position 9 triggers the fetch with cursor 11 and an upper
			// bound of PAGE_SIZE+11.
			int cursor = position+2;
			List<News> newsList = new LinkedList<News>();
			// A null or empty category means the front-page heading list. A non-empty subcategory
			// selects that subcategory's list.
			if (categoryId != null && !categoryId.equals("")) {
				if (subcategoryId != null && !subcategoryId.equals("")) {
					newsList = newsManager.getListNewsForCategory(categoryId, subcategoryId, cursor, DnevnoHr.PAGE_SIZE+cursor);
				} else {
					newsList = newsManager.getHeadingNewsForCategory(categoryId, cursor, DnevnoHr.PAGE_SIZE+cursor);
				}
			} else {
				newsList = newsManager.getCategoriesAndHeadingNews(cursor, DnevnoHr.PAGE_SIZE+cursor).getHeadingNews();
			}
			
			if(newsList != null) {
				for (News news : newsList) {
					newsIds.add(news.getNewsId());
				}
			}
			// When the fetch returns nothing, count falls to the id count, which drops the extra
			// page so paging stops at the last article.
			if (newsList != null && !newsList.isEmpty()) {
				count = newsIds.size()+1;
			} else {
				count = newsIds.size();
			}
			
		}
		// A position at or past the end reuses the previous id so the lookup stays in range. For
		// example, with 10 ids and an empty fetch, position 10 shows the id at index 9.
		return position >= newsIds.size() ? NewsDetailsPageFragment.newInstance(newsIds.get(position-1)) : NewsDetailsPageFragment.newInstance(newsIds.get(position));
	}

	public String getNewsId(int position) {
		return newsIds.get(position);
	}

	public String[] getNewsIds() {
		String[] newsIdsArray = new String[newsIds.size()];
		newsIds.toArray(newsIdsArray);
		return newsIdsArray;
	}
	
	public int getPosition() {
		return position;
	}
	
	@Override
	public int getCount() {
		return count;
	}

}
