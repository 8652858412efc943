/*
 * Hands NetworkImageView instances a lazily built, shared Volley ImageLoader whose memory cache is
 * an LRU measured in bytes. The first load builds the queue and cache from the application
 * context, and later loads reuse them. An image fetched once can then be served from memory while
 * it still fits.
 */
package com.ls.dailysteals.core.manager.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

/**
 * Loads images through one request queue and one in-memory cache for the whole app.
 */
public class NetworkImageUtils {

    private static ImageLoader imageLoader;

    /**
     * An empty or null url clears the view.
     */
    public static void load(NetworkImageView view, String url) {
        view.setImageUrl(url, getImageLoader(view));
    }

    /**
     * Synchronized so two threads making the first call cannot each build a queue. The application
     * context is used so the static loader keeps no reference to the view's activity.
     */
    private static synchronized ImageLoader getImageLoader(NetworkImageView view) {
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(view.getContext().getApplicationContext());
            // The cache budget is an eighth of the heap limit: with a maxMemory of 256 MB it holds
            // about 32 MB of bitmaps.
            imageLoader = new ImageLoader(queue, new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8)));
        }
        return imageLoader;
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Weighs a bitmap by its pixel bytes so eviction keeps to the byte budget; a 400x300
            // ARGB_8888 bitmap has 1600-byte rows, so it counts as 480000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
