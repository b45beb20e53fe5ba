/*
 * Supplies a pager with one new SliderItemFragment per slide, handing each fragment its slide as
 * the serialized "DATA" argument.
 */
package app.slider;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalratec.astrologer.model.SliderModal;

import app.dialog2.SliderItemFragment;

import java.util.List;

public class SliderPagerAdapter extends FragmentStatePagerAdapter {
    public List<SliderModal> slides;

    // Constructor
    public SliderPagerAdapter(FragmentManager fm, List<SliderModal> slides) {
        super(fm);
        // The list is stored, not copied, so later changes to it change getCount and the slides
        // that are handed out.
        this.slides = slides;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new SliderItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA", slides.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

}
