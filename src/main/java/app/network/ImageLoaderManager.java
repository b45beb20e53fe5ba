package app.network;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import d.a.b.h_2;
import d.a.b.j;
import d.a.b.o.f_2;
import d.a.b.o.i_2;
import d.a.b.o.n;

public class ImageLoaderManager {
    public static ImageLoaderManager instance;
    public j requestQueue;
    public i_2 imageLoader;

    public ImageLoaderManager(Context context) {
        d.a.b.o.d_2 cache = new d.a.b.o.d_2(new n(context.getApplicationContext()));
        d.a.b.o.b_2 network = new d.a.b.o.b_2(new f_2());
        j queue = new j(cache, network);
        // start the queue: stop any running dispatchers, then start the cache and network dispatchers
        d.a.b.c_2 cacheDispatcher = queue.i;
        if (cacheDispatcher != null) {
            cacheDispatcher.r = true;
            cacheDispatcher.interrupt();
        }
        for (h_2 dispatcher : queue.h) {
            if (dispatcher != null) {
                dispatcher.q = true;
                dispatcher.interrupt();
            }
        }
        queue.i = new d.a.b.c_2(queue.c, queue.d, queue.e, queue.g);
        queue.i.start();
        // One new dispatcher per slot of queue.h, so the array length sets the count.
        for (int i = 0; i < queue.h.length; i++) {
            h_2 dispatcher = new h_2(queue.d, queue.f, queue.e, queue.g);
            queue.h[i] = dispatcher;
            dispatcher.start();
        }
        requestQueue = queue;
        // getSystemService is used only to read the memory class and is not kept.
        final int memoryClass =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getMemoryClass();
        // memoryClass is in megabytes, and this takes an eighth of it in bytes. For example, 64
        // gives 8388608. The int product overflows from a memoryClass of 2048 up.
        final int cacheSize = memoryClass * 1048576 / 8;

        imageLoader = new i_2(requestQueue, new i_2.c_2() {
            public final c.f.f_2<String, Bitmap> lruCache = new c.f.f_2<>(cacheSize);

        });
    }

    /**
     * Lazy and unsynchronized. Only the first caller's context is used, and later arguments are
     * ignored.
     */
    public static ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }
}
