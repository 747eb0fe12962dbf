package eu.alritra.dnevnohr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Starts the stand-in server once for every test and points the app and twitter4j at it; both
 * read their settings once, when first used.
 */
public class StandIns {

	static StandInServer server;

	public static StandInServer start() throws IOException {
		if (server == null) {
			server = new StandInServer(0, "stubs/server/news.tsv");
			String base = "http://127.0.0.1:" + server.http.getAddress().getPort();
			System.setProperty("dnevnohr.baseUrl", base + "/xml.php");
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		}
		return server;
	}

	public static void restart(int port) throws IOException {
		server = new StandInServer(port, "stubs/server/news.tsv");
	}

	/** The device has no active network. */
	public static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Background tasks wait for their callbacks on the main looper: idle it until done holds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
