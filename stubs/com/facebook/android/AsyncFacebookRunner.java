/* Stand-in for the old Facebook Android SDK's runner, a sign-in service that can't be had here. */
package com.facebook.android;

public class AsyncFacebookRunner {

	public AsyncFacebookRunner(Facebook facebook) {
	}
}
