/*
 * Shows a screen where the user picks a clothing item from a horizontal list and sees the avatar
 * wearing it next to a second, square rendering of the same avatar info drawn without the clothes
 * template. onCreate reads the selected unit and product ids from the intent, sizes the preview,
 * and wires the toolbar, list and save button. It then asks AvatarRepository for the product set,
 * and on success startLoadTask runs ClothesLoadTask. The task's background step fills the shared
 * fields gender, unitChanged, selectedAvatarInfo, clothesItems, selectedIndex and scrollPosition.
 * onPostExecute then reads those fields on the main thread to build the adapter and render both
 * avatar views. Starting a new task cancels the running one, and onDestroy cancels the task and
 * ends the touch helper's action mode.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.base.DialogHost;
import app.helper.avatar.AvatarUtils;
import app.prefs.KeyValueStore;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.ClothesItemClickListener;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.ClothesTouchHelperCallback;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.NavigationClickListener;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.OriginalAvatarCallback;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.PreviewAvatarCallback;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.SaveClickListener;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.list.ClothesItem;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.config.AvatarScale;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ClothingItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.DefaultProductSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductBundle;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductCollection;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.ProductItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.widget.anim.ClothesItemAnimator;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.view.APAvatarCustomView;

public class APClothesPreviewActivity extends DialogHost {
    /**
     * Backing list for the adapter; it is filled on the background thread in doInBackground and
     * only wrapped in an adapter afterwards in onPostExecute.
     */
    public ArrayList<IFlexible> clothesItems;

    public APAvatarCustomView originalAvatarView;
    public RecyclerView clothesRecyclerView;
    public ClothesTouchHelperCallback touchHelper;
    public APAvatarCustomView previewAvatarView;
    public String gender;
    public String selectedUnitId;
    /**
     * Passed to scrollToPosition; it stays 0 unless the selected item lies beyond the third
     * position.
     */
    public int scrollPosition;
    /**
     * Adapter position of the item whose unitId equals selectedUnitId; NO_POSITION means no item
     * is preselected.
     */
    public int selectedIndex = RecyclerView.NO_POSITION;

    /**
     * Unit id stored by the previous visit, read here before doInBackground overwrites the stored
     * value with selectedUnitId.
     */
    public String savedUnitId;
    /**
     * True when the stored id was empty or differs from selectedUnitId.
     */
    public boolean unitChanged;
    public String selectedProductId;
    public APAvatarInfo selectedAvatarInfo;
    /**
     * Pixel size handed to the preview render; see the example in onCreate.
     */
    public int previewWidth;
    public int previewHeight;

    public boolean loading;
    public ClothesLoadTask loadTask;

    /**
     * Cancelling first keeps only the newest product set feeding the shared fields. The task is
     * created with activity.new because ClothesLoadTask is an inner class that reads and writes
     * this activity's fields.
     */
    public static void startLoadTask(APClothesPreviewActivity activity, DefaultProductSet productSet) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
        }
        activity.loadTask = activity.new ClothesLoadTask();
        activity.loadTask.execute(productSet);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the same event name is logged to two analytics
        // calls with an empty parameter array.
        super.onBackPressed();
        String[] params = new String[0];
        AvatarUtils.logAnalyticsEventPairs("APT_Clothes_Choose_Back_Pressed", params);
        AvatarUtils.logFlurryEventPairs("APT_Clothes_Choose_Back_Pressed", params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown before any data arrives; onError and the task's onCancelled hide it.
        showLoading(true);

        Intent intent = getIntent();
        selectedUnitId = intent.getStringExtra("intent_key_clothes_selected_unit_id");
        selectedProductId = intent.getStringExtra("intent_key_clothes_selected_product_id");
        // Defaults to an empty string, so a missing stored id counts as a change in
        // doInBackground.
        savedUnitId = KeyValueStore.getString("sp_key_avatar_clothes_selected_unit_id", "");
        // With density 2 and margin 10, width is 1064 and height is 1450 plus margin shifted left
        // once (20), giving 1470.
        previewWidth = (int) (532.0F * AvatarScale.density);
        previewHeight = (int) (AvatarScale.density * 725.0F) + (AvatarScale.margin << 1);

        setContentView(R.layout.ap_activity_clothes_preview_lut);

        Toolbar toolbar = findViewById(R.id.toolbar_clothes_preview);
        toolbar.setTitle(fly.color.libopencv.R.string.app_name_sng);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ap_clothes_close_black_vor);
        // The navigation and save listeners receive this activity, so they can reach its public
        // fields.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        previewAvatarView = findViewById(R.id.preview_avatar_view);
        originalAvatarView = findViewById(R.id.original_avatar_view);

        clothesRecyclerView = findViewById(R.id.rv_clothes);
        clothesRecyclerView.setLayoutManager(new LinearLayoutManager(APClothesPreviewActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        clothesRecyclerView.addItemDecoration(new ClothesItemDecoration());
        clothesRecyclerView.setItemAnimator(new ClothesItemAnimator());

        findViewById(R.id.tv_save).setOnClickListener(new SaveClickListener(APClothesPreviewActivity.this));

        clothesItems = new ArrayList<>();
        // On success the task is started with the loaded set; on error only the loading view is
        // hidden, so the list stays empty and nothing is rendered.
        AvatarRepository.getInstance().load(new AvatarRepository.LoadCallback() {
            @Override
            public void onLoaded(DefaultProductSet productSet) {
                startLoadTask(APClothesPreviewActivity.this, productSet);
            }

            @Override
            public void onError(Exception e) {
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        // touchHelper exists only after a successful onPostExecute, hence the null check.
        if (touchHelper != null) {
            touchHelper.destroyActionModeIfCan();
        }
        // cancel(true) allows the background thread to be interrupted, and a cancelled AsyncTask
        // gets onCancelled instead of onPostExecute, so the views of a destroyed activity are not
        // rendered into.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Every item gets the inner margin above and below. The first item gets the edge margin on its
     * left and none on its right; the last item gets the inner margin left and the edge margin
     * right; the rest get the inner margin left only. Because right is 0 except at the end,
     * neighbours are one inner margin apart. A list with a single item matches the first branch
     * and has no right edge margin.
     */
    public class ClothesItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            Resources resources = getResources();
            outRect.top = resources.getDimensionPixelSize(R.dimen.ap_clothes_preview_item_margin_inner_den);
            outRect.bottom = outRect.top;
            if (position == 0) {
                outRect.left = resources
                        .getDimensionPixelSize(R.dimen.ap_clothes_preview_item_margin_edge_den);
                outRect.right = 0;
            } else if (parent.getAdapter().getItemCount() - 1 == position) {
                outRect.left = resources.getDimensionPixelSize(R.dimen.ap_clothes_preview_item_margin_inner_den);
                outRect.right = resources
                        .getDimensionPixelSize(R.dimen.ap_clothes_preview_item_margin_edge_den);
            } else {
                outRect.left = resources.getDimensionPixelSize(R.dimen.ap_clothes_preview_item_margin_inner_den);
                outRect.right = 0;
            }
        }
    }

    /**
     * Takes one product set and returns true when that set was non-null.
     */
    public class ClothesLoadTask extends AsyncTask<DefaultProductSet, Void, Boolean> {
        /**
         * Set in doInBackground and read again in onPostExecute for the preview render; it stays
         * null when no unit id was selected.
         */
        public AvatarLayer template;
        public APClothesPreviewActivity activity = APClothesPreviewActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoading(true);
        }

        @Override
        public Boolean doInBackground(DefaultProductSet... params) {
            gender = AvatarUtils.normalizeGender(AvatarRepository.getInstance().getGender());

            // The current id is stored before the comparison, which uses savedUnitId captured in
            // onCreate rather than the value just written.
            KeyValueStore.putString("sp_key_avatar_clothes_selected_unit_id", selectedUnitId);
            // Example: saved "a" and selected "a" gives false; saved "" or "b" with selected "a"
            // gives true.
            unitChanged = !(!TextUtils.isEmpty(savedUnitId) && savedUnitId.equals(selectedUnitId));

            // Without a selected unit id this whole block is skipped, leaving selectedAvatarInfo
            // and template null for both renders.
            if (!TextUtils.isEmpty(selectedUnitId)) {
                // The cache holds the boy template only, so "boy" reads and fills it. Any other
                // gender, including an empty one, loads the girl file.
                if (!TextUtils.isEmpty(gender) && gender.equals("boy")) {
                    template = AvatarRepository.clothesTemplate;
                } else {
                    template = null;
                }
                if (template == null) {
                    template = AvatarConfigLoader.loadAvatarLayer(!TextUtils.isEmpty(gender) && gender.equals("boy")
                            ? "avatar_clothes_boy_templates.yaml" : "avatar_clothes_girl_templates.yaml");
                    if (!TextUtils.isEmpty(gender) && gender.equals("boy")) {
                        AvatarRepository.clothesTemplate = template;
                    }
                }

                ProductCollection productCollection = AvatarConfigLoader.loadProductCollection("clothes_suitinfo_default.yaml");
                // The clothes avatar info is preferred when the applied info has one; otherwise
                // the applied info itself is cloned. With no applied info, nothing is built.
                APAvatarInfo appliedAvatarInfo = AvatarRepository.appliedAvatarInfo;
                APAvatarInfo applyAvatarInfo = null;
                if (appliedAvatarInfo != null) {
                    if (appliedAvatarInfo.getClothesAvatarInfo() != null) {
                        applyAvatarInfo = APAvatarInfo.cloneAvatarInfo(appliedAvatarInfo.getClothesAvatarInfo());
                    } else {
                        applyAvatarInfo = APAvatarInfo.cloneAvatarInfo(appliedAvatarInfo);
                    }
                }

                // Each non-null unit is looked up in the group whose name equals selectedUnitId,
                // and any unit there of the same unitType overrides its style and color. Example:
                // applied top with style 2 and color 5, group unit top with style 7 and color -1,
                // gives style 7 and color 5. Null units are dropped. If productCollection or the
                // unit list is null, an empty list replaces the units.
                if (applyAvatarInfo != null) {
                    List<AvatarUnit> applyAvatarUnits = applyAvatarInfo.getAvatarUnits();
                    ArrayList<AvatarUnit> avatarUnits = new ArrayList<>();
                    if (productCollection != null) {
                        List<ProductGroup> productGroups = productCollection.groups;
                        if (applyAvatarUnits != null) {
                            for (AvatarUnit unit : applyAvatarUnits) {
                                if (unit != null) {
                                    for (ProductGroup productGroup : productGroups) {
                                        if (productGroup != null) {
                                            if (!TextUtils.isEmpty(selectedUnitId) && selectedUnitId.equals(productGroup.name)) {
                                                List<AvatarUnit> items = productGroup.units;
                                                if (items != null) {
                                                    for (AvatarUnit item : items) {
                                                        if (item != null && !TextUtils.isEmpty(item.unitType)
                                                                && item.unitType.equals(unit.unitType)) {
                                                            // -1 in the group unit means keep the applied value.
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
                                    }
                                    // Each non-null unit is kept in its original order, whether or
                                    // not a group matched it.
                                    avatarUnits.add(unit);
                                }
                            }
                        }
                    }
                    applyAvatarInfo.setAvatarUnits(avatarUnits);
                }

                selectedAvatarInfo = applyAvatarInfo;
            }

            // Only the first bundle whose title equals gender is used.
            DefaultProductSet productSet = params[0];
            ProductBundle bundle = null;
            if (productSet != null) {
                List<ProductBundle> bundles = productSet.bundles;
                if (bundles != null) {
                    for (ProductBundle bundleTemp : bundles) {
                        if (bundleTemp != null && gender.equals(bundleTemp.title)) {
                            bundle = bundleTemp;
                            break;
                        }
                    }
                }
            }

            // Clothing items from every product item are flattened in order, so each item's
            // adapter position equals its index in clothesItems.
            if (bundle != null) {
                List<ProductItem> items = bundle.items;
                if (items != null) {
                    for (ProductItem productItem : items) {
                        if (productItem != null) {
                            List<ClothingItem> clothes = productItem.clothes;
                            if (clothes != null) {
                                for (int i = 0; i < clothes.size(); i++) {
                                    ClothingItem clothingItem = clothes.get(i);
                                    if (clothingItem != null) {
                                        clothesItems.add(new ClothesItem(clothingItem, true));
                                        if (!TextUtils.isEmpty(selectedUnitId) && selectedUnitId.equals(clothingItem.unitId)) {
                                            // Example: a match as the sixth item gives itemCount
                                            // 6, selectedIndex 5 and scrollPosition 3; a match as
                                            // the second item sets selectedIndex 1 and leaves
                                            // scrollPosition at 0. If several items match, the
                                            // last one wins.
                                            int itemCount = clothesItems.size();
                                            selectedIndex = clothesItems.size() - 1;
                                            // Scroll so the selected item stays a few positions in from the start
                                            if (itemCount > 3) {
                                                scrollPosition = itemCount > 3 ? itemCount - 3 : 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // True whenever a product set was passed, even if no bundle matched and the list is
            // empty.
            return params[0] != null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The list is set up only on success, but both avatar views are rendered either way.
            if (result) {
                FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(clothesItems);
                adapter.addListener(new ClothesItemClickListener(this));
                // Single selection mode is set before toggling, and the toggle happens before
                // setAdapter so the first bind already shows the item selected.
                adapter.setMode(SelectableAdapter.Mode.SINGLE);

                if (RecyclerView.NO_POSITION != selectedIndex) {
                    adapter.toggleSelection(selectedIndex);
                }

                clothesRecyclerView.setAdapter(adapter);
                clothesRecyclerView.scrollToPosition(scrollPosition);

                // Kept in a field so onDestroy can end its action mode.
                touchHelper = new ClothesTouchHelperCallback(this, adapter, 0, null);
                touchHelper.withDefaultMode(SelectableAdapter.Mode.SINGLE);
            }

            // The preview gets the clothes template and the loaded pixel size; the original view
            // below gets no template. selectedAvatarInfo may be null here when no unit id was
            // given.
            previewAvatarView.render(selectedAvatarInfo, null, template,
                    previewWidth, previewHeight, 1, new PreviewAvatarCallback(this));
            // The original view is square and scales by scale, not density like the preview.
            int originalSize = (int) (AvatarScale.scale * 532.0F);
            originalAvatarView.render(selectedAvatarInfo, null, null,
                    originalSize, originalSize, 0, new OriginalAvatarCallback(this));
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Runs after cancellation from startLoadTask or onDestroy, so the loading view does
            // not stay up.
            hideLoading();
        }
    }
}
