/* Stand-in for the old Facebook Android SDK's error, a sign-in service that can't be had here. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
