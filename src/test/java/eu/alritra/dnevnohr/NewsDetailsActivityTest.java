/*
 * Exercises the article screen, a ViewPager of article pages opened with the same extras the news
 * list sends. A NewsManager reads from the server StandIns.start() brings up, so tests can derive
 * expected ids and addresses. Helpers find a page's fragment by the tag a FragmentPagerAdapter
 * gives it, and wait until a page's WebView has received its data. Tests cover text rewriting,
 * paging past the loaded ids, link handling and rotation. They also cover sharing by e-mail,
 * Facebook and Twitter, including the Twitter sign-in redirect and its failures.
 */
package eu.alritra.dnevnohr;

import static eu.alritra.dnevnohr.StandIns.await;
import static eu.alritra.dnevnohr.manager.NewsManagerTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import eu.alritra.dnevnohr.manager.NewsManager;
import eu.alritra.dnevnohr.share.twitter.TwitterApp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

	private NewsManager newsManager;
	private ActivityController<NewsDetailsActivity> controller;
	private NewsDetailsActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Lets tests work out expected ids, headings and article addresses by asking the server
		// directly.
		newsManager = new NewsManager();
	}

	/** Opens the article screen as the news list does. */
	private NewsDetailsActivity open(List<String> ids, int position, String categoryId, String subcategoryId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
				.putExtra(DnevnoHr.KEY_NEWS_ID, ids.get(position))
				.putExtra(DnevnoHr.KEY_NEWS_ID_ARRAY, ids.toArray(new String[0]))
				.putExtra(DnevnoHr.KEY_POSITION, position)
				.putExtra(DnevnoHr.KEY_CATEGORY_ID, categoryId)
				.putExtra(DnevnoHr.KEY_SUBCATEGORY_ID, subcategoryId);
		// setup drives the lifecycle through resume, and the controller is kept so recreate can
		// rotate the screen later.
		controller = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
		return activity = controller.get();
	}

	private List<String> home() {
		// Asks for the same first home page the list screen shows.
		return ids(newsManager.getCategoriesAndHeadingNews(0, 10).getHeadingNews());
	}

	private View page(int position) {
		// Looks a page up by the tag a FragmentPagerAdapter gives each fragment; a page not yet
		// created comes back null and fails here.
		Fragment page = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		return page.getView();
	}

	private WebView loadedWebView(int position) throws Exception {
		WebView web = page(position).findViewById(R.id.newsView);
		// The article text arrives from a background load, so the test waits for
		// loadDataWithBaseURL to have been called.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	@Test
	public void articlePageRewritesTheTextAndShowsThePicture() throws Exception {
		open(home(), 0, null, null);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(loadedWebView(0)).getLastLoadDataWithBaseURL();
		// A raw-resources base lets the relative play.png in the rewritten text resolve from the
		// app's raw folder.
		assertEquals("file:///android_res/raw/", loaded.baseUrl);
		// The expected text shows the rewrite: the picture gets full width, and a video link
		// becomes an anchor around its thumbnail with a play overlay.
		assertEquals("<p>Croatia report 1.</p><img src=\"http://www.news-portal.example/images/320/101.jpg\" width=\"100%\"  />"
				+ "<p>More in <a href=\"http://www.news-portal.example/vijesti/101-more\">the related story</a>.</p>"
				+ "<a style=\"display: block; width=290px; background: url('play.png') center center no-repeat;\" "
				+ "target=\"_blank\" href=\"http://www.youtube.com/watch?v=vid101\" ><img width=\"100%\"; "
				+ "style=\"filter: alpha(opacity = 60); opacity: .6;\" src=\"http://img.youtube.com/vi/vid101/0.jpg\"  /></a>",
				loaded.data);
		// The progress bar must be hidden once the text has loaded.
		assertEquals(View.GONE, page(0).findViewById(R.id.progressBar1).getVisibility());
		ImageView picture = page(0).findViewById(R.id.newsHeadingImage);
		await(() -> picture.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(log -> log.msg.equals("trackPageView /news/101")));

		// An article whose image has no width, or no "/>", still loads.
		assertTrue(shadowOf(loadedWebView(1)).getLastLoadDataWithBaseURL().data.contains("<img src=\"http://www.news-portal.example/images/320/102.jpg\" />"));
		// Page 2 is created only after moving to page 1, because the pager keeps just the
		// neighbouring pages; idling lets that happen.
		activity.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Page 2's image keeps its relative source and its size attributes unchanged.
		assertTrue(shadowOf(loadedWebView(2)).getLastLoadDataWithBaseURL().data.contains("<img src=\"images/600/103.jpg\" width=\"600\" height=\"400\">"));
	}

	@Test
	public void articlePageOfflineToasts() {
		// Offline, opening an article toasts right away, and no page load is awaited.
		StandIns.goOffline();
		open(List.of("101"), 0, null, null);
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipingToTheEndFetchesTheNextPage() throws Exception {
		// Opening at position 9, the last of ten home ids, makes the screen fetch the next page at
		// once. The count of 22 is one more than the ids held, with id 111 at index 10.
		open(home(), 9, null, null);
		NewsDetailsAdapter adapter = (NewsDetailsAdapter) activity.viewPager.getAdapter();
		assertEquals(22, adapter.getCount());
		assertEquals("111", adapter.getNewsId(10));
		activity.viewPager.setCurrentItem(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(loadedWebView(10)).getLastLoadDataWithBaseURL().data.contains("Sport report 3"));

		// Category 1 adds six ids, 121 first, so 16 ids show as 17 pages.
		open(ids(newsManager.getListNewsForCategory("1", null, 0, 10)), 9, "1", null);
		assertEquals(17, activity.viewPager.getAdapter().getCount());
		assertEquals("121", ((NewsDetailsAdapter) activity.viewPager.getAdapter()).getNewsId(10));

		// Subcategory 11 adds two ids, so 12 ids show as 13 pages; reaching index 11 fetches an
		// empty page, and the count drops to 12.
		open(ids(newsManager.getListNewsForCategory("1", "11", 0, 10)), 9, "1", "11");
		assertEquals(13, activity.viewPager.getAdapter().getCount());
		activity.viewPager.setCurrentItem(11);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, activity.viewPager.getAdapter().getCount());
		assertEquals("126", ((NewsDetailsAdapter) activity.viewPager.getAdapter()).getNewsId(11));
	}

	@Test
	public void linksOpenAViewIntentAndAssetsStayInTheWebView() throws Exception {
		open(home(), 0, null, null);
		WebView web = loadedWebView(0);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String link = "http://www.news-portal.example/vijesti/101-more";
		// A web link returns true and goes to an outside viewer through ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(link), view.getData());
		// A local asset address returns false, so the WebView loads it itself and no activity
		// starts.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/page.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rotatingKeepsIdsPositionAndCategory() throws Exception {
		open(ids(newsManager.getListNewsForCategory("1", "11", 0, 10)), 9, "1", "11");
		// recreate rebuilds the activity as a rotation would. The 12 ids must survive, including
		// the two fetched after the first ten, along with the category pair and position 9.
		controller.recreate();
		activity = controller.get();
		assertEquals(12, activity.newsIds.length);
		assertEquals("1", activity.categoryId);
		assertEquals("11", activity.subcategoryId);
		assertEquals(9, activity.viewPager.getCurrentItem());
	}

	@Test
	public void shareByEmailSendsTheHeadingAndTheUrl() throws Exception {
		open(home(), 0, null, null);
		shadowOf(activity).clickMenuItem(R.id.menuShareEmail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share by e-mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Croatia report 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is a fixed lead line followed by the article's web address.
		assertEquals("An article you may like:\n" + newsManager.getNewsDetails("101").getNewsUrl(),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Matches part of a message, because the logged Facebook lines carry more than the part being
	 * checked.
	 */
	private boolean logged(String tag, String part) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(part));
	}

	@Test
	public void shareOnFacebookSignsInOnceThenPostsAtOnce() throws Exception {
		open(home(), 0, null, null);
		shadowOf(activity).clickMenuItem(R.id.menuShareFacebook);
		assertEquals("Posted on Facebook.", ShadowToast.getTextOfLatestToast());
		assertTrue(logged("Facebook", "authorize"));
		assertTrue(logged("Facebook", "message=Croatia report 1"));
		SharedPreferences saved = activity.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
		// The saved expiry must lie in the future, measured in milliseconds.
		assertTrue(saved.getLong("expires_in", 0) > System.currentTimeMillis());

		ShadowLog.clear();
		// A second article reuses the saved session, so no new authorize is logged, and the post
		// carries that article's link.
		open(home(), 1, null, null);
		shadowOf(activity).clickMenuItem(R.id.menuShareFacebook);
		assertFalse(logged("Facebook", "authorize"));
		assertTrue(logged("Facebook", "link=" + newsManager.getNewsDetails("102").getNewsUrl()));
	}

	private WebView twitterDialog() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menuShareTwitter);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The dialog's WebView is the only child of its content frame.
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	private void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareOnTwitterSignsInOnceThenPostsAtOnce() throws Exception {
		List<String> statuses = StandIns.start().statuses;
		open(home(), 0, null, null);
		WebView web = twitterDialog();
		// Requests the authorization page without following redirects, so the Location header can
		// be read and handed to the client by hand.
		HttpURLConnection authorization = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		authorization.setInstanceFollowRedirects(false);
		// That redirect is the callback address with its verifier, and the client must take it
		// over.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorization.getHeaderField("Location")));
		awaitToast("Posted on Twitter.");
		// Intercepting the callback dismisses the sign-in dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String text = "Reading: Croatia report 1 " + newsManager.getNewsDetails("101").getNewsUrl();
		// The status is a Reading prefix, the heading and the article address.
		assertEquals(text, statuses.get(statuses.size() - 1));

		ShadowToast.reset();
		open(home(), 0, null, null);
		// A new activity reads the saved screen name, so its share posts without a dialog.
		assertEquals("reader", ReflectionHelpers.getField(activity, "username"));
		shadowOf(activity).clickMenuItem(R.id.menuShareTwitter);
		awaitToast("Posted on Twitter.");
		assertEquals(List.of(text, text), statuses.subList(statuses.size() - 2, statuses.size()));
	}

	@Test
	public void twitterFailuresToast() throws Exception {
		open(home(), 0, null, null);
		WebView web = twitterDialog();
		// A forged verifier makes the token exchange fail, and the failure is reported through the
		// listener's onError.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TwitterApp.CALLBACK_URL + "?oauth_verifier=forged");
		awaitToast("Twitter sign-in failed.");

		// Forged saved credentials make hasAccessToken true, so the share skips sign-in and fails
		// at posting instead.
		activity.getSharedPreferences("twitter-credentials", Context.MODE_PRIVATE).edit()
				.putString("access_token", "forged").putString("access_token_secret", "forged").commit();
		open(home(), 0, null, null);
		shadowOf(activity).clickMenuItem(R.id.menuShareTwitter);
		awaitToast("Posting on Twitter failed.");
	}

	@Test
	public void doNotShareClosesTheScreen() {
		open(List.of("101"), 0, null, null);
		// Passing null as the view is enough to finish the screen.
		activity.doNotShare(null);
		assertTrue(activity.isFinishing());
	}
}
