/*
 * Stand-in for the old Facebook Android SDK, a sign-in service that can't be had here. authorize
 * signs in at once with a token that expires in an hour; dialog logs the post's parameters with
 * android.util.Log and reports it done.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private static final String TAG = "Facebook";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/** A token is valid until it expires; an expiry of 0 never does. */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "-" + System.nanoTime();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Log.i(TAG, "authorize " + appId);
		listener.onComplete(new Bundle());
	}

	public String request(String graphPath) {
		Log.i(TAG, "request " + graphPath);
		return "{}";
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder post = new StringBuilder(action);
		for (String key : parameters.keySet()) {
			post.append(' ').append(key).append('=').append(parameters.getString(key));
		}
		Log.i(TAG, post.toString());
		listener.onComplete(new Bundle());
	}
}
