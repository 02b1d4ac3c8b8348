package com.norranex.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images off the main thread and keeps them in a soft cache keyed by URL.
 */
public class AsyncImageLoader {
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler;

	public AsyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Returns the cached drawable, or null after starting a load whose result reaches the callback
	 * on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(imageUrl).openStream();
					final Drawable drawable = Drawable.createFromStream(in, "src");
					in.close();
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							callback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
