/*
 * A Volley image callback that puts each delivered bitmap into the owning fragment's imageView and
 * ignores load errors.
 */
package app.dialog2;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class SliderImageListener implements ImageLoader.ImageListener {
    public final SliderItemFragment fragment;

    public SliderImageListener(SliderItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call this right away with a null bitmap when the image is not cached, which
        // leaves the view empty until the real response arrives.
        fragment.imageView.setImageBitmap(response.getBitmap());
    }
}
