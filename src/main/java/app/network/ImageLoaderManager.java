/*
 * Provides one shared Volley ImageLoader backed by an in-memory bitmap cache, keyed by the string
 * Volley passes. getInstance builds the manager from the Context of its first call. Later calls
 * return the same instance and ignore their argument.
 */
package app.network;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageLoaderManager {
    public static ImageLoaderManager instance;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;

    public ImageLoaderManager(Context context) {
        // A started queue with a disk cache and the default network stack.
        requestQueue = Volley.newRequestQueue(context);
        final int memoryClass =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getMemoryClass();
        // One eighth of the app's memory class, in bytes: a memory class of 64 MB gives 64 *
        // 1048576 / 8 = 8388608 bytes.
        final int cacheSize = memoryClass * 1048576 / 8;

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            public final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Measuring entries in bytes makes the LruCache limit a byte budget, and the
                    // least recently used bitmaps are evicted once it is exceeded.
                    return value.getByteCount();
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return lruCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                lruCache.put(url, bitmap);
            }
        });
    }

    public static ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }
}
