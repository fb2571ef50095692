/*
 * Reacts only to page selection; the scroll callbacks are empty. It writes the chosen index to
 * KeyValueStore, points AvatarRepository's current avatar at the page when that page is an avatar,
 * and updates the fragment's indicator and delete button.
 */
package app.home.avatar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import app.features.avatar.gallery.adapter.AvatarPagerAdapter2;
import app.prefs.KeyValueStore;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Keeps the selected gallery page: its index, the current avatar, the "i/N" text and the delete
 * button.
 */
public class AvatarPageChangeListener implements ViewPager.OnPageChangeListener {
    public final HomeAvatarFragment fragment;

    public AvatarPageChangeListener(HomeAvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Saved before the adapter check, so the index is stored even when the pager holds another
        // adapter.
        KeyValueStore.putInt("sp_key_home_avatar_index", position);
        PagerAdapter adapter = fragment.avatarPager.getAdapter();
        if (!(adapter instanceof AvatarPagerAdapter2)) {
            return;
        }
        List<Object> items = ((AvatarPagerAdapter2) adapter).items;
        // A paint page leaves the previous current avatar in place.
        if (position < items.size() && items.get(position) instanceof APAvatarInfo) {
            AvatarRepository.getInstance().currentAvatar = (APAvatarInfo) items.get(position);
        }
        // The indicator is 1-based: selecting position 0 of 5 items passes 5 and 1.
        fragment.updatePageIndicator(items.size(), position + 1);
        fragment.updateDeleteButtonState(items);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
