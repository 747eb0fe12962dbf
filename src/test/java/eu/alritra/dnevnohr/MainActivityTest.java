/*
 * Drives the main screen under Robolectric against the server that StandIns.start() brings up
 * before each test. Tests cover the two category rows, the paged news list, row taps, the menus
 * and an offline start. Pages load off the main thread, so most tests launch the activity and then
 * poll with await. The helpers read state back: texts and color inspect the category rows, id
 * reads a row's news id, and logged searches analytics log lines. The scroll listener and the
 * footer view are private, so tests reach them through ReflectionHelpers.
 */
package eu.alritra.dnevnohr;

import static eu.alritra.dnevnohr.StandIns.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.alritra.dnevnohr.manager.NewsManager;
import eu.alritra.dnevnohr.manager.NewsManagerTest;
import eu.alritra.dnevnohr.model.CategoriesAndHeadingNews;
import eu.alritra.dnevnohr.model.News;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by launch; the offline test builds its own activity in a local instead.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	private MainActivity launch() throws Exception {
		// setup drives create, start and resume. The await then waits until the list adapter has
		// been set, which the tests treat as the first page having arrived.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> activity.getListAdapter() != null);
		return activity;
	}

	/**
	 * Keeps only TextView children and skips any other view between them, which is how a row of
	 * eight children yields four labels.
	 */
	private static List<String> texts(LinearLayout row) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) row.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Reads the current adapter on every call, so it follows the list after a category switch
	 * replaces it.
	 */
	private String id(int position) {
		return ((News) activity.getListAdapter().getItem(position)).getNewsId();
	}

	/**
	 * Requires an exact match of the whole message under the given tag.
	 */
	private boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}

	/**
	 * Row 0 means the main category row and any other value the sub row; item indexes count every
	 * child, not just the labels.
	 */
	private int color(int row, int item) {
		return ((TextView) (row == 0 ? activity.mainNav : activity.mainSubNav).getChildAt(item)).getCurrentTextColor();
	}

	@Test
	public void startShowsTheCategoryRowAndTheFirstPage() throws Exception {
		launch();
		assertEquals(List.of("Top", "VIJESTI", "SPORT", "KULTURA"), texts(activity.mainNav));
		// Eight children hold four labels, so half the children are views that texts skips.
		assertEquals(8, activity.mainNav.getChildCount());
		assertEquals(activity.getResources().getColor(R.color.menu_nav_selected), color(0, 0));
		assertEquals(0, activity.mainSubNav.getChildCount());
		assertEquals(10, activity.getListAdapter().getCount());
		assertEquals("Croatia report 1", ((News) activity.getListAdapter().getItem(0)).getNewsHeader());

		ListView list = activity.getListView();
		// Row 0 is laid out vertically with the large picture and later rows horizontally with the
		// small one; picture widths of 120 and 60 confirm which one each row got.
		View first = activity.getListAdapter().getView(0, null, list);
		View other = activity.getListAdapter().getView(1, null, list);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) first).getOrientation());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) other).getOrientation());
		ImageView big = first.findViewById(R.id.picThumbnailImage);
		ImageView small = other.findViewById(R.id.picThumbnailImage);
		// Pictures arrive from background downloads, so both drawables are awaited before they are
		// measured.
		await(() -> big.getDrawable() != null && small.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
		assertEquals(60, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());

		// Starting the screen must log one home page view and the start of an analytics session.
		assertTrue(logged("GoogleAnalyticsTracker", "trackPageView /home"));
		assertTrue(logged("FlurryAgent", "onStartSession FLURRY_API_KEY"));
	}

	@Test
	public void headingNewsTaskFetchesAPageOfTheCategory() throws Exception {
		List<List<News>> result = new ArrayList<List<News>>();
		// Runs the task with the application context instead of an activity, capturing the result
		// through onSuccess. For category 1 and argument 11, the server answers with the six items
		// 121 to 126.
		new MainActivity.LoadHeadingNewsForCategoryTask(RuntimeEnvironment.getApplication(), "1", 11) {
			protected void onSuccess(List<News> news) {
				result.add(news);
			}
		}.execute();
		// execute returns before the background work ends, so the result is polled for.
		await(() -> !result.isEmpty());
		assertEquals(List.of("121", "122", "123", "124", "125", "126"), NewsManagerTest.ids(result.get(0)));
	}

	@Test
	public void offlineStartToastsAndFinishes() {
		StandIns.goOffline();
		// Only create is driven, because the offline check happens there and the activity is
		// expected to finish without loading any page.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void categoryTapsRebuildTheSubRowAndReplaceTheList() throws Exception {
		launch();
		// Child 2 opens category 1. The sub row is rebuilt with Top and its two subcategories, and
		// the highlight moves from child 0 to child 2.
		activity.mainNav.getChildAt(2).performClick();
		assertEquals(List.of("Top", "HRVATSKA", "SVIJET"), texts(activity.mainSubNav));
		assertEquals(activity.getResources().getColor(R.color.menu_nav_notselected), color(0, 0));
		assertEquals(activity.getResources().getColor(R.color.menu_nav_selected), color(0, 2));
		// Waits both for the new list and for the latest dialog to close, so the next taps do not
		// race the load.
		await(() -> id(2).equals("105") && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(logged("GoogleAnalyticsTracker", "trackPageView /category/1"));
		// An empty id built at runtime counts as no id, like the literal one.
		DnevnoHr.trackCategoryClick(new String(), "Top");
		assertTrue(logged("GoogleAnalyticsTracker", "trackEvent Categories Click Top 0"));

		// Sub row child 2 picks subcategory 11, as the intent below confirms; item 105 then sits
		// at row 1, and the main row highlight stays on child 2.
		activity.mainSubNav.getChildAt(2).performClick();
		await(() -> id(1).equals("105"));
		assertEquals(activity.getResources().getColor(R.color.menu_nav_selected), color(0, 2));
		ListView list = activity.getListView();
		// A row opened from a subcategory list passes both the category id and the subcategory id
		// to the details screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra(DnevnoHr.KEY_CATEGORY_ID));
		assertEquals("11", intent.getStringExtra(DnevnoHr.KEY_SUBCATEGORY_ID));

		// Sub row child 0, Top, returns to the whole category list, where 102 sits at row 1.
		activity.mainSubNav.getChildAt(0).performClick();
		await(() -> id(1).equals("102"));

		// Child 4 opens a category with no subcategories, so the sub row stays empty.
		activity.mainNav.getChildAt(4).performClick();
		assertEquals(0, activity.mainSubNav.getChildCount());
		await(() -> id(1).equals("107"));

		// Top on the main row goes back to the home list and clears the sub row.
		activity.mainNav.getChildAt(0).performClick();
		await(() -> id(1).equals("102") && id(2).equals("103"));
		assertEquals(0, activity.mainSubNav.getChildCount());
	}

	@Test
	public void scrollingToTheEndAppendsPagesUntilOneIsEmpty() throws Exception {
		launch();
		// Reads the list's private scroll listener so the test can call onScroll directly with
		// chosen numbers.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(activity.getListView(), "mOnScrollListener");
		View footer = ReflectionHelpers.getField(activity, "footerView");
		// A page that fails to load leaves the next scroll free to load it.
		int port = StandIns.start().http.getAddress().getPort();
		StandIns.start().http.stop(0);
		try {
			// First visible 0, 11 visible and 11 in total means the last item, the footer, is on
			// screen; with the server down, the load must still end with loadingMore false.
			scroll.onScroll(activity.getListView(), 0, 11, 11);
			await(() -> !activity.loadingMore);
		} finally {
			StandIns.restart(port);
		}
		// The list grows from 10 to 21 and then to 26, and a third scroll adds nothing; that empty
		// page is what hides the footer.
		int[] expected = {21, 26, 26};
		for (int count : expected) {
			// The total is one more than the adapter count because the footer is the extra last
			// item.
			int total = activity.getListAdapter().getCount() + 1;
			scroll.onScroll(activity.getListView(), 0, total, total);
			await(() -> !activity.loadingMore);
			assertEquals(count, activity.getListAdapter().getCount());
		}
		assertEquals("111", id(10));
		assertEquals("126", id(25));
		assertEquals(View.GONE, footer.getVisibility());

		activity.mainNav.getChildAt(4).performClick();
		// Switching to a new category must show the footer again and restart paging from that
		// category's first page.
		await(() -> footer.getVisibility() == View.VISIBLE && id(0).equals("103"));
		int total = activity.getListAdapter().getCount() + 1;
		scroll.onScroll(activity.getListView(), 0, total, total);
		await(() -> footer.getVisibility() == View.GONE);
		// One scroll in that category ends at six items and hides the footer.
		assertEquals(6, activity.getListAdapter().getCount());
	}

	@Test
	public void pagesLoadOffTheMainThreadAndAnOldPageStaysOutOfANewCategory() throws Exception {
		// Fails a fetch on the main thread, and holds later home pages until released.
		CountDownLatch release = new CountDownLatch(1);
		// A zero timeout makes the first home page pass at once, while any later page waits up to
		// ten seconds for the latch; super then performs the real fetch.
		NewsManager held = new NewsManager() {
			@Override
			public CategoriesAndHeadingNews getCategoriesAndHeadingNews(Integer from, Integer to) {
				assertFalse(Looper.getMainLooper().isCurrentThread());
				try {
					release.await(from > 0 ? 10 : 0, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.getCategoriesAndHeadingNews(from, to);
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// NewsManager is rebound in the injector before launch, so the activity receives this
		// instance.
		RoboGuice.setBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(app),
				binder -> binder.bind(NewsManager.class).toInstance(held));
		launch();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(activity.getListView(), "mOnScrollListener");
		// Starts loading the second home page, which blocks on the latch, and then switches
		// category while that page is held.
		scroll.onScroll(activity.getListView(), 0, 11, 11);
		activity.mainNav.getChildAt(2).performClick();
		await(() -> id(2).equals("105") && !ShadowDialog.getLatestDialog().isShowing());
		// Releasing lets the old home page finish after the category list is showing; ten items
		// must remain, so the late page was not appended.
		release.countDown();
		await(() -> !activity.loadingMore);
		assertEquals(10, activity.getListAdapter().getCount());
	}

	@Test
	public void tappingANewsRowOpensItsDetailsAndTheFooterNothing() throws Exception {
		launch();
		ListView list = activity.getListView();
		// The footer sits at position 10, and clicking it must start no activity.
		list.performItemClick(ReflectionHelpers.getField(activity, "footerView"), 10, 10);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Row 1 opens details with its id, all ten ids for swiping and its position, and with no
		// category id because the home list is showing.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("102", intent.getStringExtra(DnevnoHr.KEY_NEWS_ID));
		assertEquals(10, intent.getStringArrayExtra(DnevnoHr.KEY_NEWS_ID_ARRAY).length);
		assertEquals(1, intent.getIntExtra(DnevnoHr.KEY_POSITION, -1));
		assertNull(intent.getStringExtra(DnevnoHr.KEY_CATEGORY_ID));
	}

	@Test
	public void sendNewsOpensAnEmailChooserOrToastsWithoutOne() throws Exception {
		launch();
		shadowOf(activity).clickMenuItem(R.id.menuSendNews);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send news", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertArrayEquals(new String[] {"news@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("News tip", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Your news:", send.getStringExtra(Intent.EXTRA_TEXT));

		// checkActivities(true) makes a start fail when no activity resolves the intent, which
		// leads the app to its no-e-mail toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menuSendNews);
		assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void impressumLinksOnlyTheSecondText() throws Exception {
		launch();
		shadowOf(activity).clickMenuItem(R.id.menuImpressum);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		TextView message = dialog.findViewById(android.R.id.message);
		String first = activity.getString(R.string.impressum_text1);
		assertEquals(first + activity.getString(R.string.impressum_text2), message.getText().toString());
		Spanned text = (Spanned) message.getText();
		List<String> links = new ArrayList<String>();
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			// Every link span must start at or after the end of the first text, so only the second
			// text carries links.
			assertFalse(text.getSpanStart(span) < first.length());
			links.add(span.getURL());
		}
		assertEquals(List.of("mailto:news@example.com", "tel:+38512345678"), links);
	}
}
