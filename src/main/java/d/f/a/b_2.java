/*
 * Request handler that serves files from the app's bundled assets for file URIs whose first path
 * segment is android_asset, returning them as a disk-loaded source.
 */
package d.f.a;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class b_2 extends u {

    public final Context a;
    public final Object b = new Object();
    public AssetManager c;

    public b_2(Context context) {
        this.a = context;
    }

    @Override
    public boolean c(s data) {
        Uri uri = data.d_4;
        return "file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public u.a f(s data, int networkPolicy) throws IOException {
        // The AssetManager is fetched once, lazily, with lock b guarding the first fetch.
        if (c == null) {
            synchronized (b) {
                if (c == null) {
                    c = a.getAssets();
                }
            }
        }

        // strip the "file:///android_asset/" prefix
        String filePath = data.d_4.toString().substring(22);
        i.w source = i.n.f(c.open(filePath));
        return new u.a(source, Picasso.LoadedFrom.DISK);
    }
}
