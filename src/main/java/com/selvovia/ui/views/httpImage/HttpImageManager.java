package com.selvovia.ui.views.httpImage;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews: from memory, then the persistence, else from the network
 * off the UI thread, storing what it fetched and setting it into the view on the UI thread.
 */
public class HttpImageManager {

	private final BitmapCache persistence;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(32);
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	// The URL each view was last asked to show, so a late load does not overwrite a newer one.
	private final Map<ImageView, Uri> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, Uri>());

	public HttpImageManager(BitmapCache persistence) {
		this.persistence = persistence;
	}

	/**
	 * Returns the bitmap at once when it is held; otherwise shows the placeholder (if any), starts
	 * the load and returns null.
	 */
	public Bitmap loadImage(final LoadRequest request) {
		final String key = request.uri.toString();
		wanted.put(request.imageView, request.uri);
		Bitmap bitmap = memory.get(key);
		if (bitmap == null && persistence.exists(key)) {
			bitmap = persistence.loadData(key, request.sampleSize);
			if (bitmap != null) {
				memory.put(key, bitmap);
			}
		}
		if (bitmap != null) {
			return bitmap;
		}
		if (request.placeholder != null) {
			request.imageView.setImageResource(request.placeholder);
		}
		loader.execute(new Runnable() {
			public void run() {
				try {
					persistence.storeData(key, download(key));
					final Bitmap loaded = persistence.loadData(key, request.sampleSize);
					if (loaded == null) {
						persistence.invalidate(key);
						return;
					}
					memory.put(key, loaded);
					uiHandler.post(new Runnable() {
						public void run() {
							if (request.uri.equals(wanted.get(request.imageView))) {
								request.imageView.setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					Log.e("HttpImageManager", "Unable to load " + key + ": " + e);
				}
			}
		});
		return null;
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * An image to load: its URL, the view to show it in, the decode sample size (1 keeps the full
	 * size, 2 halves it) and the drawable shown meanwhile.
	 */
	public static class LoadRequest {
		final Uri uri;
		final ImageView imageView;
		final Integer sampleSize;
		final Integer placeholder;

		public LoadRequest(Uri uri, ImageView imageView) {
			this(uri, imageView, null, null);
		}

		public LoadRequest(Uri uri, ImageView imageView, Integer sampleSize) {
			this(uri, imageView, sampleSize, null);
		}

		public LoadRequest(Uri uri, ImageView imageView, Integer sampleSize, Integer placeholderResId) {
			this.uri = uri;
			this.imageView = imageView;
			this.sampleSize = sampleSize;
			this.placeholder = placeholderResId;
		}
	}
}
