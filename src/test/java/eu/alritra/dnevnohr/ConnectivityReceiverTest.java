/*
 * Checks that a connectivity-change broadcast makes the app toast only when the broadcast says
 * connectivity is gone. The main looper is idled after each send so the receiver has run before
 * the latest toast is read.
 */
package eu.alritra.dnevnohr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

	@Test
	public void toastsOnlyWhenConnectivityIsLost() {
		Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		RuntimeEnvironment.getApplication().sendBroadcast(changed);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());

		// putExtra changes the same intent object, so the second broadcast differs from the first
		// only by the no-connectivity flag.
		RuntimeEnvironment.getApplication().sendBroadcast(changed.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
