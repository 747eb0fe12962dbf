/*
 * Answers each request from the in-memory cache when it can. Otherwise it clears the view and
 * queues a download on a pool of three threads. The worker decodes the picture, caches it and
 * posts it to the main thread. There it is shown only if imageViews still maps the view to the
 * same URL. That shared map lets a later call for a reused view win over an earlier download.
 */
package eu.alritra.dnevnohr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads pictures in the background and shows them on the main thread, keeping each decoded
 * picture in memory by its URL. A recycled row shows only the URL it was last given.
 */
public class ImageLoader {

	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are no longer referenced drop out; each value is the last URL asked
	 * for that view.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before anything else, so a download already running for this view finds it has
		// been superseded.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the old picture so a reused row does not show the previous item while its own
		// picture loads.
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the view blank and caches nothing, so the next call for
				// that URL tries again.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// If a row asks for a.jpg and then b.jpg, the map holds b.jpg when a.jpg
						// finishes, so a.jpg is cached but not shown.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null when the stream cannot be opened or read, and also when BitmapFactory cannot
	 * decode the bytes.
	 */
	private Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs even when decoding throws, so the stream is closed in every case.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
