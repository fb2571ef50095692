/*
 * Keeps the activity's selected unit and tab index in step with the page the ViewPager settles on;
 * the scroll callbacks are left empty.
 */
package quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback;

import androidx.viewpager.widget.ViewPager;

import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;

/**
 * A new unit tab becomes the selected unit, and the colour section is rebuilt for it.
 */
public class ColorPageChangeListener implements ViewPager.OnPageChangeListener {
    public APCreateAvatarActivity activity;
    public FeatureUiInfo featureUiInfo;

    public ColorPageChangeListener(APCreateAvatarActivity activity, FeatureUiInfo featureUiInfo) {
        this.activity = activity;
        this.featureUiInfo = featureUiInfo;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A null tab list, or a position past its end, leaves the selection unchanged.
        if (featureUiInfo == null || featureUiInfo.items == null || position >= featureUiInfo.items.size()) {
            return;
        }
        activity.selectedUnit = featureUiInfo.items.get(position);
        // This is set together with selectedUnit, so both refer to the same page.
        activity.tabNumber = position;
        // Before an avatar has loaded there is nothing to colour; AvatarLoadCallback builds the
        // section when the avatar arrives.
        if (activity.currentAvatarInfo != null) {
            activity.setupColorSection(activity.currentAvatarInfo);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
