/*
 * Stand-in for the old Google Analytics SDK, which is not served here: each call the app makes is
 * only logged with android.util.Log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "startNewSession " + accountId + " " + dispatchPeriod);
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}

	public boolean setCustomVar(int index, String name, String value) {
		Log.i(TAG, "setCustomVar " + index + " " + name + "=" + value);
		return true;
	}

	public void trackPageView(String pageUrl) {
		Log.i(TAG, "trackPageView " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
	}
}
