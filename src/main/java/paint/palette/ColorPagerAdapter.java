/*
 * Pages through colour groups, one ColorPickerFragment per group, with every fragment sharing the
 * same selection listener.
 */
package paint.palette;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import core.listener.SelectListener;

import java.util.List;

public class ColorPagerAdapter extends FragmentStatePagerAdapter {
    public List<ColorGroup> groups;
    /**
     * Fragments made by getItem, keyed by page position; destroyItem removes each entry, so the
     * cache follows the pages the pager still holds.
     */
    public SparseArray<Fragment> fragmentCache = new SparseArray<>();
    public SelectListener<Integer> listener;

    public ColorPagerAdapter(FragmentManager fragmentManager, List<ColorGroup> list, SelectListener<Integer> colorPickerListener) {
        // Only the visible page's fragment is resumed; the others stay at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.groups = list;
        this.listener = colorPickerListener;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        this.fragmentCache.remove(position);
        super.destroyItem(viewGroup, position, object);
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public Fragment getItem(int position) {
        ColorPickerFragment colorPickerFragment = new ColorPickerFragment(this.groups.get(position), this.listener);
        this.fragmentCache.put(position, colorPickerFragment);
        return colorPickerFragment;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no fragment state is saved, so after recreation the pager builds
        // fresh fragments through getItem.
        return null;
    }
}
