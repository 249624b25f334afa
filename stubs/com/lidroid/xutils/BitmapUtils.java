/*
 * Stand-in for xUtils' com.lidroid.xutils.BitmapUtils (xUtils is not served by a registry).
 * display() shows the loading image, fetches the picture over HTTP with Volley (one request
 * queue for all instances), and shows it, or the failed image on an error. Decoded pictures are
 * kept in a memory cache when that is on; the disk cache setting is Volley's response cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static RequestQueue queue;
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount() / 1024;
		}
	};
	/** The url each view waits for, so a recycled list view shows only its latest picture. */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
		synchronized (BitmapUtils.class) {
			if (queue == null) {
				queue = Volley.newRequestQueue(this.context);
			}
		}
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public void display(final ImageView view, final String url) {
		pending.put(view, url);
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(loadFailedImage);
			return;
		}
		Bitmap cached = memoryCacheEnabled ? memoryCache.get(url) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(loadingImage);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Every url is fetched by Volley over the network, whereas xUtils' BitmapUtils also loads
		// local file paths and assets/ uris.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (memoryCacheEnabled) {
					memoryCache.put(url, bitmap);
				}
				if (url.equals(pending.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		}, dm.widthPixels, dm.heightPixels, ImageView.ScaleType.CENTER_INSIDE, bitmapConfig,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (url.equals(pending.get(view))) {
							view.setImageResource(loadFailedImage);
						}
					}
				});
		request.setShouldCache(diskCacheEnabled);
		queue.add(request);
	}
}
