/*
 * Application subclass that holds the shared app context, the page size and the keys used in
 * intents and analytics, and sends analytics hits. onCreate stores the application context in a
 * static field that getAppContext and isNetworkAvailable read, so both rely on onCreate having run
 * first. Each track method sets the same Google Analytics custom variable in slot 1 before logging
 * a page view. Two of the three also log a Flurry event whose parameters are keyed by PARAM_ID and
 * PARAM_NAME.
 */
package eu.alritra.dnevnohr;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class DnevnoHr extends Application{

	/**
	 * Number of news items per request; callers pass from and from + PAGE_SIZE, e.g. 10 and 20 for
	 * the second page.
	 */
	public static int PAGE_SIZE = 10;
	
	private static Context context;

	public static final String KEY_NEWS_ID = "newsId";
	public static final String KEY_NEWS_ID_ARRAY = "newsIdArray";
	public static final String KEY_CATEGORY_ID = "categoryId";
	public static final String KEY_SUBCATEGORY_ID = "subcategoryId";
	public static final String KEY_POSITION = "position";
	
	public static final String EVENT_ACTION_SHOW = "Show";
	public static final String EVENT_ACTION_CLICK = "Click";
	public static final String EVENT_NEWS_OPEN = "showArticle";
	public static final String EVENT_CATEGORY_CLICK = "Categories";

	public static final String PARAM_ID = "id";
	public static final String PARAM_NAME = "name";
	
	@Override
	public void onCreate(){
		super.onCreate();
		DnevnoHr.context = getApplicationContext();
	}
	
	public static Context getAppContext() {
		return DnevnoHr.context;
	}

	/**
	 * Judges availability only by whether an active network exists: a null NetworkInfo gives
	 * false, any other value gives true.
	 */
	protected static boolean isNetworkAvailable() {
		ConnectivityManager conMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null){
             return false;
        }
        return true;
	}
	
	public static void trackNewsDetailsPageView(String newsId){
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.setCustomVar(1, "mobile_app", "android");
		tracker.trackPageView("/news/"+newsId);
		tracker.trackEvent(EVENT_NEWS_OPEN, EVENT_ACTION_SHOW, "", Integer.valueOf(newsId));
		
		FlurryAgent.onPageView();
		Map<String,String> params = new HashMap<String,String>();
		params.put(PARAM_ID, newsId);
		FlurryAgent.logEvent(EVENT_NEWS_OPEN, params);
	}

	public static void trackCategoryClick(String categoryId, String categoryName){
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.setCustomVar(1, "mobile_app", "android");
		
		// A null or empty id maps to event value 0; otherwise the id must parse as an integer,
		// e.g. "12" gives 12.
		Integer categoryValue = 0;
		if(categoryId != null && !categoryId.equals("")){
			categoryValue = Integer.valueOf(categoryId);
		}
		tracker.trackPageView("/category/"+categoryId);
		tracker.trackEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_CLICK, categoryName, categoryValue);
		
		Map<String,String> params = new HashMap<String,String>();
		params.put(PARAM_ID, categoryId);
		params.put(PARAM_NAME, categoryName);
		FlurryAgent.logEvent(EVENT_CATEGORY_CLICK, params);
	}

	public static void trackHomePageView(){
		FlurryAgent.onPageView();
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.setCustomVar(1, "mobile_app", "android");
		tracker.trackPageView("/home");
	}
	
}
