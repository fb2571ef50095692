/*
 * Adapts the tab list of a FeatureUiInfo to a ViewPager, building a fresh AvatarUnitFragment
 * whenever the pager asks for a tab's page. The public featureUiInfo field is also read by
 * AvatarLoadCallback to mark the selected items.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;

/**
 * One AvatarUnitFragment page per tab of the feature UI; the tab title is the page title.
 */
public class AvatarPagerAdapter extends FragmentStatePagerAdapter {
    public FeatureUiInfo featureUiInfo;

    public AvatarPagerAdapter(FragmentManager fragmentManager, FeatureUiInfo featureUiInfo) {
        // Only the page on screen is resumed; the other pages stay at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.featureUiInfo = featureUiInfo;
    }

    @Override
    public int getCount() {
        // A null info or item list gives zero pages, so the pager never asks getItem or
        // getPageTitle for a position.
        return featureUiInfo == null || featureUiInfo.items == null ? 0 : featureUiInfo.items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return new AvatarUnitFragment(featureUiInfo.items.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return featureUiInfo.items.get(position).title;
    }

    @Override
    public Parcelable saveState() {
        // Pages are rebuilt from the feature UI, not from saved state.
        return null;
    }
}
