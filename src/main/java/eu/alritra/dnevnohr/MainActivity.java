/*
 * Main screen that shows a paged news list under a two-level category menu. onCreate checks
 * connectivity, starts analytics, then loads the categories and the first page together, and that
 * result builds the top menu and the list. Tapping a menu item records the selection in
 * currentCategoryId and currentSubCategoryId, rebuilds the sub menu for top-level clicks, reloads
 * the first page and logs the click. Scrolling to the end fetches the next page for the same
 * selection, guarded by loadingMore and hasMore. Each page is appended to both the adapter and
 * newsIds, which go together to the detail screen on a tap.
 */
package eu.alritra.dnevnohr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;

import eu.alritra.dnevnohr.manager.NewsManager;
import eu.alritra.dnevnohr.model.CategoriesAndHeadingNews;
import eu.alritra.dnevnohr.model.Category;
import eu.alritra.dnevnohr.model.News;

import java.util.LinkedList;
import java.util.List;

import roboguice.activity.RoboListActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class MainActivity extends RoboListActivity {

    private NewsListAdapter adapter;
    /**
     * Load-more footer under the list; hidden once a page comes back empty and shown again when a
     * category reload finishes.
     */
    private View footerView;

    /**
     * mainNav holds the top-level categories and mainSubNav the subcategories of the selected one;
     * getMenuNav picks between them by level.
     */
    @InjectView(R.id.mainNav) LinearLayout mainNav;
    @InjectView(R.id.mainSubNav) LinearLayout mainSubNav;

    @InjectResource(R.string.text_loading)String textLoading;
    @InjectResource(R.string.menu_nav_top)String topNewsTitle;

    @InjectResource(R.string.send_news_title) String sendNewsTitle;
    @InjectResource(R.string.send_news_subject) String sendNewsSubject;
    @InjectResource(R.string.send_news_recipient) String sendNewsRecipient;
    @InjectResource(R.string.send_news_body) String sendNewsBody;

    @InjectResource(R.string.impressum_title) String impressumTitle;
    @InjectResource(R.string.impressum_text1) String impressumText1;
    @InjectResource(R.string.impressum_text2) String impressumText2;

    @InjectResource(R.string.no_connection_error) String noConnectionError;

    @InjectResource(R.string.email_error_no_clients)
    String textEmailErrorNoClients;

    @Inject
    NewsManager newsManager;

    /**
     * This blocks a second page load while one is running. It is set before a scroll task starts
     * and cleared in that task's onFinally.
     */
    boolean loadingMore = false;
    /**
     * Selected top-level category id. It is null at start and "" after the top-news item is
     * chosen; both select the unfiltered heading-news requests.
     */
    private String currentCategoryId;
    /**
     * Selected subcategory id. It is null when no sub-level item was picked since the last
     * top-level click, and "" for the sub-level top-news item.
     */
    private String currentSubCategoryId;
    /**
     * Menu TextViews per level, kept so that a click can reset every item of its level to the
     * not-selected colour.
     */
    List<TextView> mainNavigation;
    List<TextView> mainSubNavigation;
    /**
     * Ids of the news in the adapter, in the same order because each add goes to both; cleared
     * together with the adapter on a category switch.
     */
    private List<String> newsIds = new LinkedList<String>();

    GoogleAnalyticsTracker tracker;
    String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";

    @InjectResource(R.string.flurry_id)
    String FLURRY_ID;
    
    /**
     * Set to false after a page comes back empty, so scrolling stops requesting more;
     * showCategoriesList sets it back to true.
     */
    private boolean hasMore = true;

    @Override
    public void onStart() {
        super.onStart();
        // Flurry session, paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, FLURRY_ID); 
    }
    
    @Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Offline, no tracker session was started.
        if (tracker != null) tracker.stopSession();
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        if (DnevnoHr.isNetworkAvailable()) {
            tracker = GoogleAnalyticsTracker.getInstance();
            // 30 is passed as the tracker's dispatch period in seconds.
            tracker.startNewSession(GOOGLE_ANALYTICS_ID, 30, this);

            DnevnoHr.trackHomePageView();

            mainNavigation = new LinkedList<TextView>();
            mainSubNavigation = new LinkedList<TextView>();
            // This loads off the UI thread, before the list exists, with the span of later pages.
            new RoboAsyncTask<CategoriesAndHeadingNews>(this) {
                public CategoriesAndHeadingNews call() throws Exception {
                    return newsManager.getCategoriesAndHeadingNews(0, DnevnoHr.PAGE_SIZE);
                }

                protected void onSuccess(CategoriesAndHeadingNews categoriesAndHeadingNews) throws Exception {
                    // Level 0 fills mainNav; the list is built only after the menu, once the first
                    // page has arrived.
                    initMenuNavigation(categoriesAndHeadingNews.getCategories(), 0);

                    initializeList(categoriesAndHeadingNews.getHeadingNews());
                }
            }.execute();

        } else {
            // Without a network nothing is loaded: a toast is shown and the activity closes.
            Toast.makeText(DnevnoHr.getAppContext(), noConnectionError, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    private void initializeList(List<News> headingNews) {
        // Requires headingNews to be non-null with at least one item, because the first item's id
        // is read when the adapter is created.
        adapter = new NewsListAdapter(this, R.id.newsTitle, headingNews.get(0).getNewsId());
        footerView = getLayoutInflater().inflate(R.layout.listfooter, null, false);
        // The tag lets onListItemClick tell the footer apart from news rows.
        footerView.setTag("loadmorefooter");
        // The footer is added before setListAdapter, as older ListView versions require for footer
        // views.
        getListView().addFooterView(footerView);

        setListAdapter(adapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: with firstVisibleItem 4, visibleItemCount 7 and totalItemCount 11,
                // lastInScreen is 11, equal to the total, so a load starts at index 11 with bound
                // 21.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && !(loadingMore) && hasMore) {

                    loadingMore = true;
                    // A page that comes back after a category switch belongs to the old list.
                    final String loadCategoryId = currentCategoryId, loadSubCategoryId = currentSubCategoryId;

                    // A non-empty category selects the filtered list request; null or "" falls
                    // back to the unfiltered heading news.
                    if(currentCategoryId != null && !currentCategoryId.equals("")){
                        new LoadListNewsForCategoryTask(DnevnoHr.getAppContext(), currentCategoryId, currentSubCategoryId, lastInScreen) {
                            protected void onSuccess(List<News> newsList) throws Exception {
                                // TextUtils.equals treats two nulls as equal. On a mismatch the
                                // page is dropped without touching the adapter, while onFinally
                                // still clears loadingMore.
                                if (!TextUtils.equals(loadCategoryId, currentCategoryId) || !TextUtils.equals(loadSubCategoryId, currentSubCategoryId)) return;
                                if(newsList != null && newsList.size() > 0){
                                    for(News news : newsList){
                                        adapter.add(news);
                                        newsIds.add(news.getNewsId());
                                    }
                                }else{
                                    //all news are loaded - remove progress footer
                                    hasMore=false;
                                    footerView.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            protected void onFinally() throws RuntimeException {
                                // Runs on success and failure alike, so a failed request does not
                                // leave later loads blocked.
                                loadingMore = false;
                            }
                        }.execute();
                    }else{
                        // Same page handling as above, but for the unfiltered heading news.
                        new LoadCategoriesAndHeadingNewsTask(DnevnoHr.getAppContext(), lastInScreen) {
                            protected void onSuccess(List<News> newsList) throws Exception {
                                if (!TextUtils.equals(loadCategoryId, currentCategoryId) || !TextUtils.equals(loadSubCategoryId, currentSubCategoryId)) return;

                                if(newsList != null && newsList.size() > 0){
                                    for(News news : newsList){
                                        adapter.add(news);
                                        newsIds.add(news.getNewsId());
                                    }
                                }else{
                                    //all news are loaded - remove progress footer
                                    hasMore=false;
                                    footerView.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            protected void onFinally() throws RuntimeException {
                                loadingMore = false;
                            }
                        }.execute();
                    }
                }
            }
        });

        if(headingNews != null && headingNews.size() > 0){
            for(News news : headingNews){
                adapter.add(news);
                newsIds.add(news.getNewsId());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // exclude footer item click
        if (v.getTag() == null || !v.getTag().equals("loadmorefooter")) {
            // position indexes the whole adapter; the footer is excluded above, so this row is a
            // News item.
            News selectedValue = (News) getListAdapter().getItem(position);

            Intent intent = new Intent(this, NewsDetailsActivity.class);
            intent.putExtra(DnevnoHr.KEY_NEWS_ID, selectedValue.getNewsId());

            // The detail screen receives every loaded id plus the tapped position and the current
            // filters; this works because newsIds is in adapter order.
            String[] newsIdsArray = new String[newsIds.size()];
            newsIds.toArray(newsIdsArray);
            intent.putExtra(DnevnoHr.KEY_NEWS_ID_ARRAY, newsIdsArray);

            intent.putExtra(DnevnoHr.KEY_POSITION, position);
            intent.putExtra(DnevnoHr.KEY_CATEGORY_ID, currentCategoryId);
            intent.putExtra(DnevnoHr.KEY_SUBCATEGORY_ID, currentSubCategoryId);

            startActivity(intent);
        }
    }


    /**
     * Builds one menu level: a top-news item first, then one item per category, each followed by a
     * divider. countNav 0 fills mainNav and mainNavigation, and any other value fills mainSubNav
     * and mainSubNavigation. The top-news item has no tag, which the click handler reads as no
     * category.
     */
    private void initMenuNavigation(final List<Category> categories, final int countNav){

        final TextView categoryTopNewsTextView = (TextView) this.getLayoutInflater().inflate(R.layout.template_main_nav,null);
        categoryTopNewsTextView.setText(topNewsTitle);
        categoryTopNewsTextView.setTextColor(getResources().getColor(R.color.menu_nav_selected)); // default selected
        this.getMenuNav(countNav).addView(categoryTopNewsTextView);

        if(countNav == 0 ) mainNavigation.add(categoryTopNewsTextView);
        else mainSubNavigation.add(categoryTopNewsTextView);

        this.initMenuNavItem(categoryTopNewsTextView, countNav);

        View naviDivider = this.getLayoutInflater().inflate(R.layout.template_nav_divider, null);
        this.getMenuNav(countNav).addView(naviDivider);

        for (Category category : categories) {
            final TextView categoryTextView = (TextView) this.getLayoutInflater().inflate(R.layout.template_main_nav,null);
            categoryTextView.setText(category.getCategoryUpperCaseName());
            // The Category tag is what the click listener reads to find the selection and its
            // subcategories.
            categoryTextView.setTag(category);
            // The category id must parse as an int; for example "7" becomes view id 7.
            categoryTextView.setId(Integer.parseInt(category.getCategoryId()));

            this.initMenuNavItem(categoryTextView, countNav);
            this.getMenuNav(countNav).addView(categoryTextView);

            if(countNav == 0 ) mainNavigation.add(categoryTextView);
            else mainSubNavigation.add(categoryTextView);

            View naviDivider1 = this.getLayoutInflater().inflate(R.layout.template_nav_divider, null);
            this.getMenuNav(countNav).addView(naviDivider1);
        }
    }

    /**
     * Attaches the click handler for one menu item at level countNav. subCountNav is 1 only for
     * top-level items, so only those rebuild the sub menu.
     */
    private void initMenuNavItem(View categoryTextView, final int countNav){

    	final int subCountNav = countNav+1;
        categoryTextView.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                Category tagCategory = (Category) view.getTag();
                
                List<TextView> listNavItems;
                if(countNav==0){
                	// Top-level click: an untagged item gives "" and the subcategory is cleared,
                	// so the following request is category-only.
                	currentCategoryId = tagCategory != null ? tagCategory.getCategoryId() : "";
                	currentSubCategoryId = null;
                	
                	listNavItems = mainNavigation;
                }else{
                	// Sub-level click keeps the current category and sets only the subcategory.
                	currentSubCategoryId = tagCategory != null ? tagCategory.getCategoryId() : "";
                	
                	listNavItems = mainSubNavigation;
                }
                
                for (TextView navItem : listNavItems) {
                    navItem.setTextColor(getResources().getColor(R.color.menu_nav_notselected));
                }

                ((TextView) view).setTextColor(getResources().getColor(R.color.menu_nav_selected));

                if(subCountNav==1){
                	// The old sub menu is emptied before it is rebuilt; a category without
                	// subcategories leaves it empty.
                	getMenuNav(subCountNav).removeAllViewsInLayout();
                	if(tagCategory!=null && tagCategory.getSubcategories()!=null){
                		initMenuNavigation(tagCategory.getSubcategories(), subCountNav);
                	}
                }
                
                // loads list of headingnews to adapter
                showCategoriesList(currentCategoryId, currentSubCategoryId);

                mainSubNav.invalidate();

                // The event uses the subcategory id when one is set, else the category id. For
                // example, the sub-level top-news item sends "", which trackCategoryClick maps to
                // value 0.
                if(currentSubCategoryId != null){
                	String categoryName = "";
                	if(tagCategory != null) categoryName = tagCategory.getCategoryName();
                	DnevnoHr.trackCategoryClick(currentSubCategoryId, categoryName);	
                }else{
                	String categoryName = "";
                	if(tagCategory != null) categoryName = tagCategory.getCategoryName();	
                	DnevnoHr.trackCategoryClick(currentCategoryId, categoryName);
                }
                
            }

        });

    }

    /**
     * Reloads the first page for a new selection behind a progress dialog. hasMore is reset first
     * so that scrolling can page again. The branch tests the currentCategoryId field, which the
     * caller sets before this call. On success the adapter and newsIds are replaced and the list
     * scrolls back to the top. onFinally shows the footer and closes the dialog whether or not the
     * load succeeded.
     */
    private void showCategoriesList(final String categoryId, final String subcategoryId){
    	hasMore = true;
    	final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(textLoading);
        progressDialog.show();
        
        if(currentCategoryId != null && !currentCategoryId.equals("")){
            new LoadListNewsForCategoryTask(MainActivity.this, categoryId, subcategoryId, 0){
                protected void onSuccess(List<News> newsList) throws Exception {
                    currentCategoryId = categoryId;
                    adapter.clear();
                    newsIds.clear();
                    if(newsList != null && newsList.size() > 0){
                        for(News news : newsList){
                            adapter.add(news);
                            newsIds.add(news.getNewsId());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    getListView().setSelectionAfterHeaderView();
                };

                protected void onFinally() throws RuntimeException {
                    footerView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }.execute();
        }else {
            new LoadCategoriesAndHeadingNewsTask(MainActivity.this, 0){
                protected void onSuccess(List<News> newsList) throws Exception {
                    currentCategoryId = categoryId;
                    adapter.clear();
                    newsIds.clear();
                    if(newsList != null && newsList.size() > 0){
                        for(News news : newsList){
                            adapter.add(news);
                            newsIds.add(news.getNewsId());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    getListView().setSelectionAfterHeaderView();
                };

                protected void onFinally() throws RuntimeException {
                    footerView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }.execute();
        }

    }

    /**
     * Level 1 means the sub menu; every other value maps to the top menu.
     */
    private LinearLayout getMenuNav(int countMenu){
        return countMenu == 1 ? mainSubNav : mainNav;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items go to the superclass, and its result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menuSendNews:
                sendNews();
                break;
            case R.id.menuImpressum:
                impressum();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void sendNews() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sendNewsRecipient});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sendNewsSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendNewsBody);

        try {
            startActivity(Intent.createChooser(sendIntent, sendNewsTitle));
        } catch (ActivityNotFoundException ex) {
            // Raised when no app can take the send intent.
            Toast.makeText(DnevnoHr.getAppContext(), textEmailErrorNoClients, Toast.LENGTH_SHORT).show();
        }
    }

    private void impressum() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(impressumTitle);

        SpannableString sString1 = new SpannableString(impressumText1);
        SpannableString sString2 = new SpannableString(impressumText2);
        // Only the second text gets clickable e-mail and phone links.
        Linkify.addLinks(sString2, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        SpannableString spanText = new SpannableString(TextUtils.concat(sString1, sString2));
        alertDialog.setMessage(spanText);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();

        // The message view exists only after show(), so the movement method is set last; without
        // it the links would not respond to taps.
        TextView msgTxt = (TextView)alertDialog.findViewById(android.R.id.message);
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * Loads one page of unfiltered heading news, from fromIndex to fromIndex + PAGE_SIZE, and
     * drops the categories that come back with it. RoboAsyncTask injects newsManager when the task
     * is constructed.
     */
    public static class LoadCategoriesAndHeadingNewsTask extends RoboAsyncTask<List<News>> {

        @Inject
        NewsManager newsManager;

        private int fromIndex = 0;

        public LoadCategoriesAndHeadingNewsTask(Context context, int fromIndex) {
            super(context);
            this.fromIndex = fromIndex;
        }

        public List<News> call() throws Exception {
            return newsManager.getCategoriesAndHeadingNews(fromIndex, fromIndex + DnevnoHr.PAGE_SIZE).getHeadingNews();
        }

    }

    /**
     * Loads one page of heading news for a single category; e.g. fromIndex 10 asks for bounds 10
     * and 20.
     */
    public static class LoadHeadingNewsForCategoryTask extends RoboAsyncTask<List<News>> {

        @Inject
        NewsManager newsManager;

        private int fromIndex = 0;
        private String categoryId;

        public LoadHeadingNewsForCategoryTask(Context context, String categoryId, int fromIndex) {
            super(context);
            this.categoryId = categoryId;
            this.fromIndex = fromIndex;
        }

        public List<News> call() throws Exception {
            return newsManager.getHeadingNewsForCategory(categoryId, fromIndex, fromIndex + DnevnoHr.PAGE_SIZE);
        }

    }

    /**
     * Loads one page of list news for a category and an optional subcategory; MainActivity
     * subclasses it anonymously to handle the result.
     */
    public static class LoadListNewsForCategoryTask extends RoboAsyncTask<List<News>> {

        @Inject
        NewsManager newsManager;

        private int fromIndex = 0;
        private String categoryId;
        private String subcategoryId;

        public LoadListNewsForCategoryTask(Context context, String categoryId, String subcategoryId, int fromIndex) {
            super(context);
            this.categoryId = categoryId;
            this.subcategoryId = subcategoryId;
            this.fromIndex = fromIndex;
        }

        public List<News> call() throws Exception {
            return newsManager.getListNewsForCategory(categoryId, subcategoryId, fromIndex, fromIndex + DnevnoHr.PAGE_SIZE);
        }
    }

}
