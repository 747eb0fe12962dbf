/*
 * Shows news articles one per page in a swipeable pager, and lets the reader share the visible
 * article by email, Facebook or Twitter from the options menu. onCreate builds the pager from the
 * launch extras, or from saved state when that holds a category key. onSaveInstanceState writes
 * the same keys back from the adapter's current id list and position. Each menu choice first loads
 * the current page's details into newsDetails, which every share path then reads. Facebook logs in
 * when the stored session is invalid, and Twitter authorizes when it has no token; their listeners
 * then finish the post.
 */
package eu.alritra.dnevnohr;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;

import eu.alritra.dnevnohr.manager.NewsManager;
import eu.alritra.dnevnohr.model.NewsDetails;
import eu.alritra.dnevnohr.share.twitter.TwitterApp;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class NewsDetailsActivity extends RoboFragmentActivity {
	
	@InjectResource(R.string.twitter_consumer_key) String CONSUMER_KEY;
	@InjectResource(R.string.twitter_consumer_secret) String CONSUMER_SECRET;
	
	@InjectResource(R.string.flurry_id) String FLURRY_ID;
	@InjectResource(R.string.google_analytics_id) String GOOGLE_ANALYTICS_ID;
	
	@InjectResource(R.string.twitter_text_prefix) String twitterTextPrefix;
	@InjectResource(R.string.twitter_message_error) String twitterError;
	@InjectResource(R.string.twitter_message_posted) String twitterMessagePosted;
	@InjectResource(R.string.twitter_message_posted_failed) String twitterMessagePostedFailed;
	
	@InjectResource(R.string.facebook_app_id) String APP_ID;
	@InjectResource(R.string.facebook_caption) String facebookCaption;
	@InjectResource(R.string.facebook_description) String facebookDescription;
	@InjectResource(R.string.facebook_login_error) String facebookLoginError;
	@InjectResource(R.string.facebook_error) String facebookError;
	@InjectResource(R.string.facebook_message_posted) String facebookMessagePosted;
	
	@InjectResource(R.string.email_title) String textEmailTitle;
	@InjectResource(R.string.email_error_no_clients) String textEmailErrorNoClients;
	@InjectResource(R.string.email_body) String textEmailBody;
	
	/**
	 * Preference file and keys that hold the Facebook access token and its expiry between runs,
	 * written by saveCredentials and read by restoreCredentials.
	 */
	private static final String KEY = "facebook-credentials";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    /**
     * The permission asked for at login so the app can publish to the user's stream.
     */
    private static final String[] PERMISSIONS =	new String[] {"publish_stream"};
	
	private NewsDetails newsDetails;

	private Facebook facebook;
	private AsyncFacebookRunner asyncFacebookRunner;

	private TwitterApp mTwitter;

	private String username = "";
	/**
	 * Tweet text built by shareOnTwitter. It is kept in a field so the login listener can post it
	 * once authorization completes.
	 */
	private String twitterMessage = "";
	
	/**
	 * Receives the result of a background tweet on the thread that created the handler. A what of
	 * 0 means updateStatus succeeded, and any other value means it threw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			String s = msg.what == 0 ? twitterMessagePosted
					: twitterMessagePostedFailed;
			Toast.makeText(DnevnoHr.getAppContext(), s, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Runs after Twitter authorization. On success it records the user name and posts the pending
	 * twitterMessage, which completes a share that started without a token.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			username = mTwitter.getUsername();
			postToTwitter(twitterMessage);
		}

		public void onError(String value) {
			Toast.makeText(DnevnoHr.getAppContext(), twitterError, Toast.LENGTH_LONG).show();
		}
	};
	
	String categoryId;
	String newsId;
	String subcategoryId;
	String[] newsIds;
	/**
	 * Page to open. It is restored from the bundle, so recreating the activity returns to the same
	 * article.
	 */
	int currentPosition;
	
	@InjectView(R.id.viewPager)
	ViewPager viewPager;
	
	private NewsDetailsAdapter newsDetailsAdapter;
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, so it spans only the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, FLURRY_ID);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}
	
	@Inject
	NewsManager newsManager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.news_details_pager);
    	  
	    // Both share clients are set up before the pager, so a stored Facebook session or Twitter
	    // token is ready when the menu is first used.
	    initFacebook();
	    initTwitter();
	    
	    Bundle bundle = getIntent().getExtras();
	    
	    // Saved state is used only if it holds the category key written by onSaveInstanceState.
	    // Otherwise the launching intent's extras are read, so a first launch must carry all five
	    // keys.
	    if(savedInstanceState != null && savedInstanceState.containsKey(DnevnoHr.KEY_CATEGORY_ID)) {
	    	bundle = savedInstanceState;
	    }
	    
	    newsId = bundle.getString(DnevnoHr.KEY_NEWS_ID);
	    categoryId = bundle.getString(DnevnoHr.KEY_CATEGORY_ID);
	    subcategoryId = bundle.getString(DnevnoHr.KEY_SUBCATEGORY_ID);
	    newsIds = bundle.getStringArray(DnevnoHr.KEY_NEWS_ID_ARRAY);
	    currentPosition = bundle.getInt(DnevnoHr.KEY_POSITION);
	    
	    // The adapter gets the manager and category ids so it can load further pages of ids while
	    // the user swipes.
	    newsDetailsAdapter = new NewsDetailsAdapter(getSupportFragmentManager(), newsIds, categoryId, subcategoryId, newsManager);
	    viewPager.setAdapter(newsDetailsAdapter);
	    viewPager.setCurrentItem(currentPosition);
    }
    
    public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(DnevnoHr.KEY_CATEGORY_ID, categoryId);
		savedInstanceState.putString(DnevnoHr.KEY_NEWS_ID, newsId);
		savedInstanceState.putString(DnevnoHr.KEY_SUBCATEGORY_ID, subcategoryId);
		// The adapter's list is saved rather than newsIds, because the adapter appends ids as more
		// pages load. The restored pager therefore keeps every id loaded so far.
		savedInstanceState.putStringArray(DnevnoHr.KEY_NEWS_ID_ARRAY, newsDetailsAdapter.getNewsIds());
		savedInstanceState.putInt(DnevnoHr.KEY_POSITION, newsDetailsAdapter.getPosition());
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news_details_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Loads the details of the visible article before any share action, because every share
		// method reads newsDetails. The load runs on the calling thread.
		newsDetails = newsManager.getNewsDetails(newsDetailsAdapter.getNewsId(viewPager.getCurrentItem()));
		switch (item.getItemId()) {
		case R.id.menuShareEmail:
			shareWithEmail();
			break;
		case R.id.menuShareFacebook:
			shareOnFacebook();
			break;
		case R.id.menuShareTwitter:
			shareOnTwitter();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void shareWithEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The rfc822 type limits the chooser to mail clients. The single empty recipient leaves
		// the address for the user to fill in.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		i.putExtra(Intent.EXTRA_SUBJECT, newsDetails.getNewsHeading());
		i.putExtra(Intent.EXTRA_TEXT, this.textEmailBody + "\n" + newsDetails.getNewsUrl());
		try {
			startActivity(Intent.createChooser(i, this.textEmailTitle));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(DnevnoHr.getAppContext(), this.textEmailErrorNoClients,
					Toast.LENGTH_SHORT).show();
		}
	}

	
	private void initFacebook() {
		this.facebook = new Facebook(this.APP_ID);
		// The saved token is restored before the runner is built, so shareOnFacebook can skip
		// login while that session is still valid.
		this.restoreCredentials(facebook);
		this.asyncFacebookRunner = new AsyncFacebookRunner(facebook);
	}
	
	/**
	 * Stores the token and expiry after a successful login, and returns whether the commit was
	 * written.
	 */
	public boolean saveCredentials(Facebook facebook) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
   }

   /**
    * Loads the token and expiry into the client, falling back to null and 0 when nothing is
    * stored. It returns whether the result counts as a valid session.
    */
   public boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        return facebook.isSessionValid();
   }
   
   /**
    * Closes the activity. It takes a View so it can serve as a button click handler.
    */
   public void doNotShare(View button) {
	   finish();
   }
   
	public void shareOnFacebook() {
    	if(!facebook.isSessionValid()) {
    		loginAndPostToWall();
    	} else {
    		postToWall();
    	}
	}
	
    public void loginAndPostToWall() {
        // FORCE_DIALOG_AUTH makes login use the in-app dialog. LoginDialogListener saves the
        // credentials and posts when login completes.
        facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
    }

    public void postToWall() {
       Bundle parameters = new Bundle();
       // The heading serves as both the message and the link name, and the article URL is the
       // link.
       parameters.putString("message", newsDetails.getNewsHeading());
       parameters.putString("link", newsDetails.getNewsUrl());
       parameters.putString("name", newsDetails.getNewsHeading());
       parameters.putString("caption", this.facebookCaption);
       parameters.putString("description", this.facebookDescription);
      
       try {
            // The profile request runs before the publish dialog opens. If either call throws, the
            // generic Facebook error toast is shown and no dialog appears.
            facebook.request("me");
            facebook.dialog(this, "stream.publish", parameters, new FacebookPostDialogListener());
        } catch (Exception e) {
            e.printStackTrace();
            showToast(facebookError);
        }
    }

    
    /**
     * Reports how the publish dialog ended. Cancelling shows nothing.
     */
    public class FacebookPostDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            showToast(facebookMessagePosted);
        }

        @Override
        public void onFacebookError(FacebookError e) {
            showToast(facebookError);
        }

        @Override
        public void onError(DialogError e) {
            showToast(facebookError);
        }

        @Override
        public void onCancel() {
        }
    }
	
    /**
     * Finishes a share after login. It saves the new credentials first, so the next share skips
     * login, and then posts. Both error callbacks show the login error.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            saveCredentials(facebook);
            postToWall();
        }

        public void onFacebookError(FacebookError error) {
            showToast(facebookLoginError);
        }

        public void onError(DialogError error) {
        	showToast(facebookLoginError);
        }

        public void onCancel() {}
    }
	
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
	private void shareOnTwitter() {
		// The tweet is the prefix, heading and URL joined by single spaces.
		this.twitterMessage = this.twitterTextPrefix + " " + newsDetails.getNewsHeading() + " " + newsDetails.getNewsUrl();
		if(mTwitter.hasAccessToken()) {
			postToTwitter(this.twitterMessage);
		} else {
			// Authorization is asynchronous. mTwLoginDialogListener posts the stored
			// twitterMessage when it completes.
			mTwitter.authorize();
		}
	}
    
	private void initTwitter() {
		mTwitter = new TwitterApp(this, CONSUMER_KEY,
				CONSUMER_SECRET);
		// The listener is set here, before any authorize call, so a login started from
		// shareOnTwitter always reaches it.
		mTwitter.setListener(mTwLoginDialogListener);
		if(mTwitter.hasAccessToken()) {
			username = mTwitter.getUsername();
		}
	}

	/**
	 * Posts on a new thread so the network call stays off the UI thread. The result, 0 on success
	 * and 1 if updateStatus threw, goes back through mHandler, so the toast is shown on the
	 * handler's thread.
	 */
	private void postToTwitter(final String message) {
		new Thread() {
			@Override
			public void run() {
				int what = 0;
				try {
					mTwitter.updateStatus(message);
				} catch (Exception e) {
					e.printStackTrace();
					what = 1;
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}
}
