/*
 * Supplies ViewPager pages from a list of CustomAddModel items. It creates one CustomAddFragment
 * per position and passes that fragment the item and the screen name through its arguments bundle.
 * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again later, so each
 * page's data travels in its arguments rather than in fields.
 */
package app.adapters;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalratec.astrologer.model.CustomAddModel;

import app.dialog2.CustomAddFragment;

import java.util.List;

public class CustomAddPagerAdapter extends FragmentStatePagerAdapter {

    public List<CustomAddModel> items;
    public String screenName;

    public CustomAddPagerAdapter(@NonNull FragmentManager fm, List<CustomAddModel> items, String screenName) {
        super(fm);
        this.items = items;
        this.screenName = screenName;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment customAddFragment = new CustomAddFragment();
        Bundle bundle = new Bundle();
        // putSerializable needs CustomAddModel to be Serializable. The keys "DATA" and
        // "SCREEN_NAME" are the names under which the fragment's arguments hold these values.
        bundle.putSerializable("DATA", items.get(position));
        bundle.putString("SCREEN_NAME", screenName);
        customAddFragment.setArguments(bundle);
        return customAddFragment;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return items.size();
    }
}
