/*
 * Runs sign-in as a relay between worker threads, the main thread and a WebView dialog. authorize
 * fetches a request token off the main thread, and showDialog loads the authorization page. The
 * WebViewClient catches the redirect to the callback address, and getAccessToken trades the
 * verifier for an access token on a second worker. The request token waits in a field between
 * those steps, so authorize must run before the callback arrives. Results and failures reach the
 * listener through a main-looper Handler, so setListener must be called before authorize.
 */
package eu.alritra.dnevnohr.share.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter with OAuth in a dialog and posts status updates. The access token, its
 * secret and the screen name are kept in SharedPreferences.
 */
public class TwitterApp {

	/**
	 * showDialog intercepts any page address that starts with this value instead of loading it.
	 */
	public static final String CALLBACK_URL = "twitterapp://connect";

	/**
	 * This is a fixed, private preferences file, so a sign-in saved by one instance is found by
	 * the next instance built in the same app.
	 */
	private static final String PREFERENCES = "twitter-credentials";
	private static final String TOKEN = "access_token";
	private static final String TOKEN_SECRET = "access_token_secret";
	private static final String USERNAME = "username";

	/**
	 * Both callbacks run on the main thread; onComplete gets the screen name, and onError gets the
	 * exception message, which may be null.
	 */
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	private Context context;
	private Twitter twitter;
	private SharedPreferences preferences;
	private Handler handler;
	private TwDialogListener listener;
	private RequestToken requestToken;

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		this.context = context;
		// Bound to the main looper so worker threads can hand dialogs and results back to the UI
		// thread.
		handler = new Handler(context.getMainLooper());
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		// Restores a saved session so updateStatus can post without a new sign-in; only the token
		// key decides whether one exists.
		if (hasAccessToken()) {
			twitter.setOAuthAccessToken(new AccessToken(preferences.getString(TOKEN, null),
					preferences.getString(TOKEN_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads preferences on every call, so it turns true as soon as getAccessToken commits.
	 */
	public boolean hasAccessToken() {
		return preferences.getString(TOKEN, null) != null;
	}

	/**
	 * Returns an empty string, not null, before any sign-in.
	 */
	public String getUsername() {
		return preferences.getString(USERNAME, "");
	}

	/**
	 * Blocks on the network and throws TwitterException on failure, so the caller must run it off
	 * the main thread and handle the error. It uses whichever access token the constructor or
	 * getAccessToken set.
	 */
	public void updateStatus(String status) throws TwitterException {
		twitter.updateStatus(status);
	}

	/**
	 * Gets a request token off the main thread, then shows the authorization page in a dialog.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Kept in a field because getAccessToken must exchange the verifier against
					// this same request token.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					final String url = requestToken.getAuthorizationURL();
					// The dialog and WebView are created on the main thread, because views cannot
					// be built or shown from this worker.
					handler.post(new Runnable() {
						public void run() {
							showDialog(url);
						}
					});
				} catch (Exception e) {
					// Any failure here, network errors included, goes to the listener instead of
					// ending the thread silently.
					onError(e);
				}
			}
		}.start();
	}

	private void showDialog(String url) {
		final Dialog dialog = new Dialog(context);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ordinary pages, such as the sign-in form, load inside the WebView; only the
				// callback redirect is taken over.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				// For a callback address ending in ?oauth_verifier=abc, the verifier passed on is
				// abc; it is null when the parameter is absent.
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				// Returning true keeps the WebView from trying to load the custom scheme.
				return true;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// commit writes synchronously before the listener hears of success, so a
					// TwitterApp built afterwards already finds the token.
					preferences.edit().putString(TOKEN, accessToken.getToken())
							.putString(TOKEN_SECRET, accessToken.getTokenSecret())
							.putString(USERNAME, accessToken.getScreenName()).commit();
					handler.post(new Runnable() {
						public void run() {
							listener.onComplete(accessToken.getScreenName());
						}
					});
				} catch (Exception e) {
					onError(e);
				}
			}
		}.start();
	}

	/**
	 * Both worker steps use this: it logs the stack trace, then delivers only the message to the
	 * listener on the main thread.
	 */
	private void onError(final Exception e) {
		e.printStackTrace();
		handler.post(new Runnable() {
			public void run() {
				listener.onError(e.getMessage());
			}
		});
	}
}
