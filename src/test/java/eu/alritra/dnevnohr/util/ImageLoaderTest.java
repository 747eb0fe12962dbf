/*
 * Checks ImageLoader against the server's placeholder pictures, which can be told apart by width:
 * 60 for /images/small/ and 120 for /images/big/. The first display downloads in the background,
 * and later requests on the same view must show the cached small picture at once. A big download
 * that is still pending must never replace it.
 */
package eu.alritra.dnevnohr.util;

import static eu.alritra.dnevnohr.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import eu.alritra.dnevnohr.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aRecycledViewShowsOnlyItsLatestUrlAndTheCacheServesAtOnce() throws Exception {
		String base = "http://127.0.0.1:" + StandIns.start().http.getAddress().getPort() + "/images/";
		ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		loader.DisplayImage(base + "small/1.png", view);
		await(() -> view.getDrawable() != null);
		loader.DisplayImage(base + "big/1.png", view);
		loader.DisplayImage(base + "small/1.png", view);
		// The small picture is in the cache, so it is shown synchronously, before any looper
		// idling.
		assertEquals(60, width(view));
		// Waiting and then idling the main looper lets any callback from the big download run, so
		// a width still of 60 shows that the outdated result was dropped.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, width(view));
	}
}
