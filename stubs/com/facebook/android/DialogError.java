/* Stand-in for the old Facebook Android SDK's dialog error, a sign-in service that can't be had here. */
package com.facebook.android;

public class DialogError extends Throwable {
}
