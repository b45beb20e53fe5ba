package d.f.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Represents a single operation to be completed within Picasso.
 */
public abstract class a<T> {

    public final Picasso a;
    public final s b;

    /**
     * Weak reference that carries its action, so a reference taken from the queue leads back to
     * the action whose target was collected.
     */
    public static class a_2<M> extends WeakReference<M> {
        public final a a;

        public a_2(a referent,
                   M r, ReferenceQueue<? super M> q) {
            super(r, q);
            this.a = referent;
        }
    }

    public final WeakReference<T> c;
    public final boolean d_4;

    public boolean l;
    public final int e;
    public final int f;
    public final int g;
    public final Drawable h;
    public final String i;
    public final Object j;

    public boolean k;

    public a(Picasso picasso, T target, s request, int targetWidth, int targetHeight, int errorResId,
             Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.a = picasso;
        this.b = request;
        // The target is held weakly, so a pending action never keeps it alive; a null target
        // leaves c null, and d() then returns null.
        this.c = target == null ? null : new a_2<T>(this, target, picasso.m);
        this.e = targetWidth;
        this.f = targetHeight;
        this.d_4 = noFade;
        this.g = errorResId;
        this.h = errorDrawable;
        this.i = key;
        // With no tag given, the action is its own tag, so untagged actions never share a tag.
        this.j = (tag != null ? tag : this);
    }

    /**
     * Returns the target, or null if none was given or it has been garbage collected.
     */
    public T d() {
        return c == null ? null : c.get();
    }

    public void a() {
        l = true;
    }

    /**
     * Completes the action with the specified bitmap.
     *
     * @param result Final bitmap to bind to the target.
     * @param from Data Loaded From.
     */
    public abstract void b(Bitmap result, Picasso.LoadedFrom from);

    public abstract void c(Exception e);
}
