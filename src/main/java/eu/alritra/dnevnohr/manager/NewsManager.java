/*
 * Fetches news data from one HTTP endpoint and hands each response body to PlistParser. Each
 * public method builds a parameter list whose "task" value selects the data wanted. It passes that
 * list through getRequest and executeRequest, then parses the response stream into a model object.
 * Any exception is printed and turned into a null result, so callers must check for null. Calls
 * share no state beyond the constant strings.
 */
package eu.alritra.dnevnohr.manager;

import com.google.inject.Singleton;

import eu.alritra.dnevnohr.model.CategoriesAndHeadingNews;
import eu.alritra.dnevnohr.model.News;
import eu.alritra.dnevnohr.model.NewsDetails;
import eu.alritra.dnevnohr.parser.PlistParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class NewsManager {
	
	/**
	 * The system property is read once, when the class loads, and the default is used when it is
	 * absent. Setting the property after that point has no effect on requests.
	 */
	private static final String BASE_URL = System.getProperty("dnevnohr.baseUrl", "http://newsportal.example/xml.php");
	
	/**
	 * These values are sent as the "task" parameter. Each one is paired with the parser method
	 * that matches the shape of its response.
	 */
	private static final String TASK_NEWS_DETAILS = "getNewsDetails";
	private static final String TASK_HEADING_NEWS_FOR_CATEGORY = "getHeadingNewsForCategory";
	private static final String TASK_LIST_NEWS_FOR_CATEGORY = "getListNewsForCategory";
	private static final String TASK_CATEGORIES_AND_HEADING_NEWS = "getCategoriesAndHeadingNews";
	
	private static final String PARAM_TASK = "task";
	private static final String PARAM_NEWS_ID = "newsId";
	private static final String PARAM_CATEGORY_ID = "categoryId";
	private static final String PARAM_SUBCATEGORY_ID = "subCategoryId";
	private static final String PARAM_FROM_INDEX = "fromIndex";
	private static final String PARAM_TO_INDEX = "toIndex";
	
	/**
	 * Returns null if building the request, the HTTP call or parsing throws. This includes a
	 * response with no entity, because the resulting exception is caught by the final generic
	 * catch.
	 */
	public NewsDetails getNewsDetails(String newsId) {
		NewsDetails newsDetails = null;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(PARAM_TASK, TASK_NEWS_DETAILS));
			params.add(new BasicNameValuePair(PARAM_NEWS_ID, newsId));
			
			HttpResponse response = executeRequest(getRequest(BASE_URL, params));
			
			PlistParser parser = new PlistParser();
			newsDetails = parser.parseNewsDetails(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return newsDetails;
	}
	
	/**
	 * String.valueOf on a null Integer yields the text "null", so a missing bound is still sent,
	 * as that literal.
	 */
	public List<News> getHeadingNewsForCategory(String categoryId, Integer from, Integer to) {
		List<News> newsList = null;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(PARAM_TASK, TASK_HEADING_NEWS_FOR_CATEGORY));
			params.add(new BasicNameValuePair(PARAM_CATEGORY_ID, categoryId));
			params.add(new BasicNameValuePair(PARAM_FROM_INDEX, String.valueOf(from)));
			params.add(new BasicNameValuePair(PARAM_TO_INDEX, String.valueOf(to)));			
			HttpResponse response = executeRequest(getRequest(BASE_URL, params));
			
			PlistParser parser = new PlistParser();
			newsList = parser.parseNews(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return newsList;
		
	}

	public List<News> getListNewsForCategory(String categoryId, String subcategoryId, Integer from, Integer to) {
		List<News> newsList = null;
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(PARAM_TASK, TASK_LIST_NEWS_FOR_CATEGORY));
			params.add(new BasicNameValuePair(PARAM_CATEGORY_ID, categoryId));
			// The subCategoryId parameter is omitted entirely when it is null or empty, so the
			// request then carries only the category.
			if (subcategoryId!= null && subcategoryId.length() > 0) {
				params.add(new BasicNameValuePair(PARAM_SUBCATEGORY_ID, subcategoryId));
			}
			params.add(new BasicNameValuePair(PARAM_FROM_INDEX, String.valueOf(from)));
			params.add(new BasicNameValuePair(PARAM_TO_INDEX, String.valueOf(to)));			
			HttpResponse response = executeRequest(getRequest(BASE_URL, params));
			
			PlistParser parser = new PlistParser();
			newsList = parser.parseNews(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return newsList;
		
	}

	/**
	 * The parsed result is returned straight from inside the try block. Falling through to the end
	 * therefore always means an exception occurred.
	 */
	public CategoriesAndHeadingNews getCategoriesAndHeadingNews(Integer from, Integer to) {
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(PARAM_TASK, TASK_CATEGORIES_AND_HEADING_NEWS));
			params.add(new BasicNameValuePair(PARAM_FROM_INDEX, String.valueOf(from)));
			params.add(new BasicNameValuePair(PARAM_TO_INDEX, String.valueOf(to)));
			
			HttpResponse response = executeRequest(getRequest(BASE_URL, params));			
			
			PlistParser parser = new PlistParser();
			return parser.parseCategoriesAndHeadingNews(response.getEntity().getContent());

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
		
	}

	/**
	 * A new DefaultHttpClient is created on each call, so no client or connection is shared
	 * between requests.
	 */
	private HttpResponse executeRequest(HttpGet request) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		return httpclient.execute(request);
	}
	
    /**
     * Only the values are URL-encoded as UTF-8; the names are appended unchanged. For example,
     * params [task=getNewsDetails, newsId=a b] produce url + "?task=getNewsDetails&newsId=a+b".
     */
    public static HttpGet getRequest(String url, List<NameValuePair> params) throws UnsupportedEncodingException {
    	String combinedParams = "";
        // With an empty list, the url is returned without a "?".
        if (!params.isEmpty()) {
            combinedParams += "?";
            for (NameValuePair p : params) {
                String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
                // combinedParams holds only "?" until the first pair is added. A length of 1
                // therefore marks the first pair, which gets no leading "&".
                if (combinedParams.length() > 1) {
                    combinedParams  +=  "&" + paramString;
                }
                else {
                    combinedParams += paramString;
                }
            }
        }
        return new HttpGet(url + combinedParams);
    }

}
