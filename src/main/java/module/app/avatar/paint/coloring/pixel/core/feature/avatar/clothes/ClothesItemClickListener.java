/*
 * Handles taps in the clothes preview list. It reaches the activity through the load task and
 * updates the adapter's selection and the activity's selected index and unit id. It then builds
 * the dressed avatar from AvatarRepository's applied avatar and the clothes_suitinfo_default.yaml
 * product collection. Finally it re-renders the preview and original avatar views with callbacks
 * tied to the same task.
 */
package module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes;

import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.list.ClothesItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductCollection;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.config.AvatarScale;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * A tap on a suit selects it, dresses a fresh copy of the applied avatar with the suit's style and
 * colour indexes (-1 keeps the unit's own, as in the load task) and redraws both views.
 */
public class ClothesItemClickListener implements FlexibleAdapter.OnItemClickListener {
    /**
     * Source of the activity and template, and passed on to the render callbacks created on each
     * tap.
     */
    public APClothesPreviewActivity.ClothesLoadTask task;

    public ClothesItemClickListener(APClothesPreviewActivity.ClothesLoadTask task) {
        this.task = task;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        APClothesPreviewActivity activity = task.activity;
        // The adapter is read from the activity on each tap rather than stored.
        FlexibleAdapter adapter = (FlexibleAdapter) activity.clothesRecyclerView.getAdapter();
        // A tap on the row that is already selected leaves the selection alone, but the avatar is
        // still dressed and re-rendered below.
        if (!adapter.isSelected(position)) {
            // Captured before toggling, so the rows that were selected get redrawn along with the
            // new one.
            List<Integer> previous = adapter.getSelectedPositions();
            adapter.toggleSelection(position);
            adapter.notifyItemChanged(position);
            for (int selected : previous) {
                adapter.notifyItemChanged(selected);
            }
        }
        activity.selectedIndex = position;
        // This unit id is what picks the product group further down.
        activity.selectedUnitId = ((ClothesItem) adapter.getItem(position)).clothingItem.unitId;

        APAvatarInfo appliedAvatarInfo = AvatarRepository.appliedAvatarInfo;
        // With no applied avatar, selectedAvatarInfo keeps whatever it held before, and that is
        // what gets rendered.
        if (appliedAvatarInfo != null) {
            // The clothes avatar info, when present, is the starting point for the copy instead of
            // the applied avatar itself.
            APAvatarInfo avatarInfo = APAvatarInfo.cloneAvatarInfo(appliedAvatarInfo.getClothesAvatarInfo() != null
                    ? appliedAvatarInfo.getClothesAvatarInfo() : appliedAvatarInfo);
            // Loaded on every tap. A null collection or missing lists skip the dressing, and the
            // undressed copy is shown.
            ProductCollection productCollection = AvatarConfigLoader.loadProductCollection("clothes_suitinfo_default.yaml");
            if (productCollection != null && productCollection.groups != null && avatarInfo.getAvatarUnits() != null) {
                for (ProductGroup group : productCollection.groups) {
                    // Only the group whose name equals the selected unit id is applied.
                    if (group == null || group.units == null || !activity.selectedUnitId.equals(group.name)) {
                        continue;
                    }
                    for (AvatarUnit item : group.units) {
                        for (AvatarUnit unit : avatarInfo.getAvatarUnits()) {
                            // Units are paired by unitType, so one group unit may change several
                            // avatar units of that type.
                            if (item != null && unit != null && item.unitType != null && item.unitType.equals(unit.unitType)) {
                                // Example: a group unit with styleIndex 3 and colorIndex -1 sets
                                // the style to 3 and keeps the avatar unit's colour.
                                if (-1 != item.styleIndex) {
                                    unit.styleIndex = item.styleIndex;
                                }
                                if (-1 != item.colorIndex) {
                                    unit.colorIndex = item.colorIndex;
                                }
                            }
                        }
                    }
                }
            }
            activity.selectedAvatarInfo = avatarInfo;
        }

        // The preview is drawn at the activity's preview size with the task's template, and 1 as
        // the sixth argument.
        activity.previewAvatarView.render(activity.selectedAvatarInfo, null, task.template,
                activity.previewWidth, activity.previewHeight, 1, new PreviewAvatarCallback(task));
        // The original view is square at 532 times AvatarScale.scale: a scale of 1.5 gives 798
        // pixels, and the cast drops any fraction.
        int originalSize = (int) (AvatarScale.scale * 532.0F);
        // Drawn with no template and with 0 where the preview passes 1.
        activity.originalAvatarView.render(activity.selectedAvatarInfo, null, null,
                originalSize, originalSize, 0, new OriginalAvatarCallback(task));
        return true;
    }
}
