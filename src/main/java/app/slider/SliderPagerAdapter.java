package app.slider;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.n.d.g0;
import c.n.d.z;

import com.zalratec.astrologer.model.SliderModal;

import app.dialog2.SliderItemFragment;

import java.util.List;

/**
 * Creates a new item fragment for each page. The slides list is kept by reference, so changes to
 * it are seen by the adapter.
 */
public class SliderPagerAdapter extends g0 {
    public List<SliderModal> slides;

    // Constructor
    public SliderPagerAdapter(z fm, List<SliderModal> slides) {
        super(fm);
        this.slides = slides;
    }

    @Override
    public Fragment f(int position) {
        Fragment fragment = new SliderItemFragment();
        Bundle bundle = new Bundle();
        // The position must be between 0 and slides.size() - 1. Each slide is passed to its
        // fragment under the key "DATA".
        bundle.putSerializable("DATA", slides.get(position));
        fragment.v0(bundle);
        return fragment;
    }

    @Override
    public int c() {
        return slides.size();
    }

}
