/*
 * Backs the home ViewPager from one mixed list. getItem turns a PaintItem into a PaintActions
 * page, and any other item, taken as an APAvatarInfo, into an AvatarPage showing that avatar's
 * file. instantiateItem and destroyItem keep fragments in step with the live pages, and
 * notifyItemRemoved swaps in a new list and rebuilds every page.
 */
package app.features.avatar.gallery.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import app.features.avatar.gallery.paint.PaintActions;
import app.features.avatar.storage.AvatarLauncher;
import app.helper.avatar.AvatarUtils;
import app.paint.model.PaintItem;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Home gallery pages: an avatar preview for each APAvatarInfo and a PaintActions page for each
 * PaintItem. The fragments made for the pages are kept by position.
 */
public class AvatarPagerAdapter2 extends FragmentStatePagerAdapter {
    public List<Object> items;
    public SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();

    public AvatarPagerAdapter2(FragmentManager fm, List<Object> items) {
        // Only the page on screen is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Object item = items.get(position);
        if (item instanceof PaintItem) {
            return PaintActions.newInstance((PaintItem) item);
        }
        return AvatarPage.newInstance(AvatarLauncher.getAvatarUrl((APAvatarInfo) item));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base returns the page's existing fragment or one made by getItem; either way it is
        // recorded under its position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged,
        // so after a removal each position shows its new item instead of the old fragment.
        return POSITION_NONE;
    }

    public void notifyItemRemoved(int position, List<Object> items) {
        this.items = items;
        // Positions shift after a removal, so every stored fragment would sit under the wrong key;
        // the map is emptied and refills as pages are instantiated.
        fragments.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows the saved picture of one avatar.
     */
    public static class AvatarPage extends Fragment {

        public static AvatarPage newInstance(String path) {
            AvatarPage page = new AvatarPage();
            Bundle args = new Bundle();
            // The path travels in the arguments so a fragment recreated by the FragmentManager
            // still finds it.
            args.putString("path", path);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ap_avatar_gallery_page_lut, container, false);
            ImageView imageView = view.findViewById(R.id.avatar_page_iv);
            // Both caches are skipped so a picture rewritten at the same path is loaded fresh; a
            // failed load shows the error drawable.
            AvatarUtils.getRequestManagerForContext(imageView.getContext())
                    .load(requireArguments().getString("path"))
                    .error(R.drawable.loading_corner_bg_spe)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
            return view;
        }
    }
}
