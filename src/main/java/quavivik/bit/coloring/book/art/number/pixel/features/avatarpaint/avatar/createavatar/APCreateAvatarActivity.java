/*
 * Runs the avatar editor screen: it loads the tab configuration for the chosen gender on a
 * background executor, then builds the tab pager and icons in a task handed to AppExecutors.post,
 * while the avatar itself comes from an edited copy, a cached random avatar or a freshly loaded
 * template. A colour section, rebuilt by setupColorSection for the selected tab, combines a paged
 * palette, a circle picker and a row of gradient swatches. Every pick goes through
 * applyPickedColor or applyGradientColor into applyUnitColor, which rewrites the matching units of
 * avatarView.avatarInfo and its clothes info and re-renders the changed layers. The fields
 * selectedUnit, selectedColorHex, isGradientActive, gradientIndex and hasChanges carry state
 * between these steps, and the close and save buttons read hasChanges.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.ColorPicker;
import app.base.DialogHost;
import app.dialog.AnimationFactory;
import app.helper.avatar.AvatarUtils;
import quavivik.bit.coloring.book.art.number.pixel.core.drawable.GradientColorDrawable;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.config.AvatarScale;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.adapter.AvatarPagerAdapter;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.AvatarLoadCallback;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.AvatarLoadListener;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.AvatarSaveCallback;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.ColorPageChangeListener;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.data.BoyAvatarLoadCallback;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.data.GirlAvatarLoadCallback;
import paint.app.core.lib.shared.common.base.features.avatar.config.layer.AvatarLayerInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPartConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.render.AvatarRenderSettings;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.AvatarResItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.UnitColorOverride;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.TabItemInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import avatar.svg.utils.AvatarSvgUtils;
import avatar.storage.AvatarFileUtils;
import app.avatar.saver.AvatarSaver;
import paint.palette.ColorGroup;
import paint.palette.ColorPagerAdapter;
import paint.palette.ColorPalettes;
import paint.palette.ColorPickerFragment;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.view.APAvatarCustomView;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;

public class APCreateAvatarActivity extends DialogHost {

    /**
     * Renders the avatar; applyUnitColor edits the units inside its avatarInfo directly and then
     * swaps the affected child image views, so this view holds the live state that save reads back
     * through getSelectedAvatarInfo.
     */
    public APAvatarCustomView avatarView;
    public TableRow gradientColorTableRow;

    /**
     * Set in onCreate to AvatarScale.scale times 532, truncated to int; for example a scale of 1.5
     * gives 798. Height is set to the same value, so the render area is always square.
     */
    public int avatarWidth;
    public int avatarHeight;

    /**
     * Read from the intent extra; on save, !isEditing and isEditing && hasChanges are passed to
     * AvatarSaver, so an edit with no colour or style change is saved with the second flag false.
     */
    public boolean isEditing;
    public String gender;
    /**
     * Only when this is true and gender is exactly "boy" or "girl" does onCreate try the
     * repository's cached random avatar before loading a template.
     */
    public boolean useRandomCache;

    /**
     * onCreate assigns it only on the edit path; when it is non-null, the posted UI task rebuilds
     * the colour section for the first tab once the config is ready.
     */
    public APAvatarInfo currentAvatarInfo;
    public APAvatarInfo editedAvatarInfo;

    /**
     * Taken from AvatarUtils.hasCreatedAvatar() only when a starter intent exists; it blocks
     * trackFirstAvatarShow and chooses which exit dialog text and tracking the close button uses.
     */
    public boolean hasCreatedAvatar;
    /**
     * Turned on by applyUnitColor as soon as its view, tab and item are non-null, even if it then
     * returns early for an empty unit type, so any attempted pick counts as a change.
     */
    public boolean hasChanges;

    /**
     * Millisecond base for the Duration value that trackEditorClosed reports.
     */
    public long startTime;
    public int tabNumber;

    /**
     * Tab whose unit the colour section targets, set to the first configured tab after loading;
     * while it is null, picks do nothing, setupColorTabs and setupGradientColors fall back to
     * "facialhair", and trackEditorClosed logs nothing.
     */
    public TabItemInfo selectedUnit;

    public AvatarPagerAdapter avatarPagerAdapter;

    /**
     * Looked up only inside setupColorSection, so it stays null until that method has run once
     * with a visible colour section.
     */
    public ViewPager colorViewPager;
    /**
     * Recreated each time setupColorTabs runs with isNew false; the isNew true path reuses this
     * instance's cached fragments instead of building a new adapter.
     */
    public ColorPagerAdapter colorPagerAdapter;

    public View colorContainerView;
    public ColorPicker circleColorPicker;
    public ColorPicker alphaColorPicker;
    public LinearLayout alphaColorPickerContainer;

    /**
     * Filled on the background executor and read later in the posted UI task, by the same index as
     * the tabs that setupWithViewPager creates.
     */
    public int[] tabIconResIds;

    /**
     * Hex of the selected unit's base colour; setupColorTabs and applyPickedColor write it, and
     * the swatch drawers use it as the gradient start. When empty or null, swatches are drawn as
     * solid colours; when set, it goes through Color.parseColor, so it must hold a parseable
     * colour.
     */
    public String selectedColorHex;

    /**
     * Gradient end colours indexed by the child position in gradientColorTableRow, so it needs at
     * least as many entries as the row has cells; entry 0 belongs to the no-gradient swatch.
     */
    public List<Integer> colorList;

    public LinearLayout gradientColorTableLayout;
    public ImageView gradientColorHideView;

    /**
     * Set by applyGradientColor and cleared by applyPickedColor; the circle picker's listener uses
     * it to decide whether a new colour becomes a gradient end or a new base colour.
     */
    public boolean isGradientActive;
    /**
     * Last swatch position chosen from the row; calls from the circle picker pass -1 and leave it
     * unchanged, and a hair colour pick re-highlights this position.
     */
    public int gradientIndex;

    /**
     * Unit types whose tab hides the whole colour section instead of rebuilding it.
     */
    public List<String> hiddenTabNames = new ArrayList<>();

    {
        hiddenTabNames.add("nose");
        hiddenTabNames.add("glasses");
        hiddenTabNames.add("accessory");
    }

    /**
     * Does nothing when activity.hasCreatedAvatar is set or the avatar name is empty. "boy" is
     * checked before "girl" on the lower-cased name, and a name containing neither logs nothing.
     */
    public static void trackFirstAvatarShow(APCreateAvatarActivity activity, APAvatarInfo apAvatarInfo) {
        // A null avatar logs nothing.
        if (apAvatarInfo == null) {
            return;
        }

        if (activity.hasCreatedAvatar) {
            return;
        }

        // The event is chosen from the template name, not from the gender field; for example a
        // name like "Boy_3" lower-cases to contain "boy" and logs the boy event.
        String apAvatarTemplateId = AvatarConfigLoader.getAvatarName(apAvatarInfo);
        if (TextUtils.isEmpty(apAvatarTemplateId)) {
            return;
        }

        if (apAvatarTemplateId.toLowerCase().contains("boy")) {
            // The same single Template pair is sent to both logging helpers, with the value taken
            // from AvatarUtils.getLastDigit of the name.
            String[] apKeyValues = {"Template", AvatarUtils.getLastDigit(apAvatarTemplateId)};
            AvatarUtils.logFlurryEventPairs("APT_Avatar_First_Boy_Show", apKeyValues);

            AvatarUtils.logAnalyticsEventPairs("APT_Avatar_First_Boy_Show", apKeyValues);
        } else if (apAvatarTemplateId.toLowerCase().contains("girl")) {
            String[] apKeyValues = {"Template", AvatarUtils.getLastDigit(apAvatarTemplateId)};
            AvatarUtils.logFlurryEventPairs("APT_Avatar_First_Girl_Show", apKeyValues);

            AvatarUtils.logAnalyticsEventPairs("APT_Avatar_First_Girl_Show", apKeyValues);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_create_avatar_lut);

        // Starts with the loading indicator off; the save button turns it back on.
        showLoading(false);

        // Taken before any loading starts, so the reported duration includes the time spent
        // loading config and avatar.
        startTime = System.currentTimeMillis();
        Intent starterIntent = getIntent();
        if (starterIntent != null) {
            useRandomCache = starterIntent.getBooleanExtra("intent_key_avatar_use_random_cache", false);
            isEditing = starterIntent.getBooleanExtra("intent_key_is_avatar_edit", false);

            // Index into the repository's avatar list; when not editing, when the list is null, or
            // when the index is not below the list size, the gender extra is used instead and a
            // new avatar is created.
            int avatarEditPosition = starterIntent.getIntExtra("intent_key_select_avatar_position", 0);
            AvatarRepository.getInstance();
            List<APAvatarInfo> apAvatarInfoList = AvatarRepository.getInstance().avatars;

            if (isEditing && apAvatarInfoList != null && avatarEditPosition < apAvatarInfoList.size()) {
                APAvatarInfo avatarInfo = apAvatarInfoList.get(avatarEditPosition);
                if (avatarInfo != null) {
                    // A null entry leaves editedAvatarInfo null, which later sends onCreate down
                    // the create path.
                    editedAvatarInfo = APAvatarInfo.cloneAvatarInfo(avatarInfo);
                }
                currentAvatarInfo = editedAvatarInfo;
                // An empty slot starts a new avatar below, like a create without a gender.
                gender = currentAvatarInfo == null ? null : currentAvatarInfo.getGender();
            } else {
                gender = starterIntent.getStringExtra("intent_key_gender");
            }

            // Read only inside the intent block, so without a starter intent it keeps its default
            // of false.
            hasCreatedAvatar = AvatarUtils.hasCreatedAvatar();
        }

        // Example: AvatarScale.scale of 2.0 gives 1064 by 1064 pixels for both render calls below.
        avatarWidth = (int) (AvatarScale.scale * 532);
        avatarHeight = avatarWidth;

        avatarView = findViewById(R.id.avatar_view);
        gradientColorTableRow = findViewById(R.id.gradient_color_table_row);
        gradientColorTableLayout = findViewById(R.id.gradient_color_table_ll);

        gradientColorHideView = findViewById(R.id.gradient_color_hide_iv);
        // Toggles the gradient row between shown and gone and swaps the arrow icon so it points
        // the way the next tap will move the row.
        gradientColorHideView.setOnClickListener(v -> {
            if (gradientColorTableRow.getVisibility() == View.VISIBLE) {
                if (gradientColorTableRow != null) {
                    gradientColorTableRow.setVisibility(View.GONE);
                }
                gradientColorHideView.setImageResource(R.drawable.paint_hide_title_bar_arrow_top_icon_dle);
            } else {
                if (gradientColorTableRow != null) {
                    gradientColorTableRow.setVisibility(View.VISIBLE);
                }
                gradientColorHideView.setImageResource(R.drawable.paint_hide_title_bar_arrow_bottom_icon_dle);
            }
        });

        // Falls back to the pink palette only if nothing has set colorList yet;
        // setupGradientColors repeats the same fallback.
        if (colorList == null) {
            colorList = AvatarUtils.getPinkPalette();
        }
        // Set gradient colors and click listeners dynamically
        int childCount = gradientColorTableRow.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = gradientColorTableRow.getChildAt(i);
            if (child instanceof ViewGroup) {
                // Each cell is expected to be a ViewGroup whose first child is the swatch
                // ImageView; cells of any other shape are skipped but still consume their
                // colorList index.
                View nestedChild = ((ViewGroup) child).getChildAt(0);
                if (nestedChild instanceof ImageView) {
                    ImageView colorSwatch = (ImageView) nestedChild;

                    // Apply the swatch background
                    int swatchColor = colorList.get(i);
                    colorSwatch.setImageDrawable(null);

                    // Slot 0 is the no-gradient swatch and always shows the fixed preview drawable
                    // instead of a colour.
                    if (i == 0) {
                        Drawable drawable = ContextCompat.getDrawable(colorSwatch.getContext(), R.drawable.ap_avatar_create_preview_common_0_dle);
                        colorSwatch.setBackground(drawable);
                    } else {
                        if (TextUtils.isEmpty(selectedColorHex)) {
                            colorSwatch.setBackground(new ColorDrawable(swatchColor));
                        } else {
                            colorSwatch.setBackground(new GradientColorDrawable(new int[]{Color.parseColor(selectedColorHex), swatchColor}));
                        }
                    }

                    int finalI = i;
                    // The swatch colour is captured when the listener is made, so redrawing the
                    // row later does not change what a click applies.
                    colorSwatch.setOnClickListener(v -> {
                        // Highlights the tapped swatch, then mirrors its colour in the circle
                        // picker; the gradient is only applied once a base colour exists, since
                        // selectedColorHex must be parseable.
                        highlightColorSwatch((ImageView) v, colorList, finalI);

                        // Update circleColorPicker with the selected color
                        circleColorPicker.setColor(swatchColor);

                        // Apply gradient based on the selected swatch
                        if (!TextUtils.isEmpty(selectedColorHex)) {
                            // For slot 0 applyGradientColor sends "GradientEmpty", which
                            // applyUnitColor turns into an empty gradient on the unit.
                            applyGradientColor(Color.parseColor(selectedColorHex), swatchColor, finalI);
                        }
                    });
                }
            }
        }

        colorContainerView = findViewById(R.id.create_avatar_color_container_v);
        circleColorPicker = findViewById(R.id.create_avatar_paint_circle_color_picker);
        alphaColorPicker = findViewById(R.id.large_alpha_circle_color_picker);
        alphaColorPickerContainer = findViewById(R.id.large_alpha_circle_color_picker_inc);

        // Runs on the background executor; it reads the gender field when it executes and only
        // prepares data there, handing all view work to the task given to AppExecutors.post.
        Runnable setupRunnable = () -> {
            AvatarRepository.getInstance();
            String gender = this.gender;
            FeatureUiInfo featureUIInfo;
            // Any gender that does not normalize to "boy", including null, uses the girl config.
            if ("boy".equals(AvatarUtils.normalizeGender(gender))) {
                featureUIInfo = AvatarRepository.boyFeatureUiInfo;
            } else {
                featureUIInfo = AvatarRepository.girlFeatureUiInfo;
            }
            String firstLog = "APCreateAvatarActivity doInBackground 111 ===> featureUIInfo: " + featureUIInfo;
            if (featureUIInfo == null) {
                // When the repository has no cached config, it is loaded from the config files
                // using "male" or "female", mapped through the same normalizer.
                String normalizedGender = AvatarUtils.normalizeGender("boy".equals(AvatarUtils.normalizeGender(this.gender)) ? "male" : "female");
                featureUIInfo = AvatarConfigLoader.loadUnitTypeConfig(normalizedGender);
            }
            String secondLog = "APCreateAvatarActivity doInBackground 222 ===> featureUIInfo: " + featureUIInfo;
            if (featureUIInfo != null) {
                List<TabItemInfo> featureUIItemInfoList = featureUIInfo.items;
                String thirdLog = "APCreateAvatarActivity doInBackground 333 ===> featureUIItemInfoList: " + featureUIItemInfoList;
                if (featureUIItemInfoList != null) {
                    int infoSize = featureUIItemInfoList.size();
                    // tabIconResIds holds drawable resource ids for the tab icons, in the same
                    // order as the tabs. A null item leaves its slot at 0.
                    tabIconResIds = new int[infoSize];
                    for (int i = 0; i < infoSize; i++) {
                        TabItemInfo itemInfo = featureUIItemInfoList.get(i);
                        if (itemInfo != null) {
                            // Each tab's icon name is resolved to a drawable id here so the UI
                            // task only has to set ids.
                            tabIconResIds[i] = AvatarFileUtils.getDrawableResId(itemInfo.icon);
                        }
                    }
                }
            }

            // Copied into an effectively final local so the posted lambda can capture it.
            FeatureUiInfo featureUIInfoClone = featureUIInfo;
            Runnable runnable = () -> {
                String postLog = "APCreateAvatarActivity onPostExecute 555 ===> featureUIInfoClone: " + featureUIInfoClone;
                if (featureUIInfoClone != null) {
                    List<TabItemInfo> featureUIItemInfoList = featureUIInfoClone.items;
                    // A null or empty item list leaves selectedUnit null, so picks stay inert and
                    // no colour section is rebuilt.
                    if (featureUIItemInfoList != null && !featureUIItemInfoList.isEmpty()) {
                        selectedUnit = featureUIItemInfoList.get(0);
                        // The avatar may have come first and built its colour section for the
                        // default type; build it again for the first tab.
                        if (currentAvatarInfo != null) {
                            setupColorSection(currentAvatarInfo);
                        }
                    }
                }

                // The view may not have rendered an avatar yet, in which case the tab items keep
                // whatever selectedResItem they had.
                APAvatarInfo selectedAvatarInfo = avatarView.getSelectedAvatarInfo();
                if (selectedAvatarInfo != null) {
                    // 初始化默认选中的资源项
                    bindSelectedColors(featureUIInfoClone, selectedAvatarInfo);
                }

                // Find the ViewPager and TabLayout from the activity layout
                ViewPager viewPager = findViewById(R.id.vp_avatar_unit_list);
                // Make sure to set the adapter BEFORE calling setupWithViewPager
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The adapter is built from the config even when it is null; setting it before
                // setupWithViewPager lets the TabLayout create one tab per adapter page.
                avatarPagerAdapter = new AvatarPagerAdapter(fragmentManager, featureUIInfoClone);
                viewPager.setAdapter(avatarPagerAdapter);
                // Page changes are reported with this activity and the same config, so the
                // listener can read and update the activity's public state.
                viewPager.addOnPageChangeListener(new ColorPageChangeListener(this, featureUIInfoClone));

                if (gradientColorTableLayout != null) {
                    gradientColorTableLayout.setVisibility(View.VISIBLE);
                }

                TabLayout tabLayout = findViewById(R.id.tab_ravata_ui);
                // Icons are set after the tabs exist; tab i takes tabIconResIds[i], and a slot
                // left at 0 by a null item is passed as 0.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // Set tab icons
                if (tabIconResIds != null && tabIconResIds.length > 0) {
                    for (int i = 0; i < tabIconResIds.length; i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab != null) {
                            int iconRes = tabIconResIds[i];
                            tab.setIcon(iconRes);
                        }
                    }
                }
            };

            AppExecutors.post(runnable);
        };

        AppExecutors.background.execute(setupRunnable);

        findViewById(R.id.iv_close).setOnClickListener(v -> {
            // When hasCreatedAvatar is set, the exit dialog uses the regular text and both buttons
            // are tracked. Otherwise a plain dialog with the first-create text is shown. Either
            // way, the dialog only appears after a colour or style change.
            boolean needConfirm = hasCreatedAvatar;
            // Tracking runs before any dialog, so the close event is logged whether the user later
            // confirms or cancels.
            trackEditorClosed(hasCreatedAvatar);
            if (needConfirm) {
                // Show confirm exit dialog.
                if (hasChanges) {
                    AlertDialog.Builder build = new AlertDialog.Builder(this);
                    build.setTitle(R.string.ap_avatar_create_exit_dialog_title_sng);
                    build.setMessage(R.string.ap_avatar_create_exit_dialog_content_sng);
                    // Only the dialog shown when hasCreatedAvatar is set logs the NO and YES
                    // choices; the other dialog's cancel button has no listener and just
                    // dismisses.
                    build.setNegativeButton(R.string.common_text_cancel_sng, (dialog, which) -> {
                        String[] apKeyValues = {"Action", "NO"};
                        AvatarUtils.logFlurryEventPairs("APT_Avatar_Edit_Exit_Clicked", apKeyValues);
                        AvatarUtils.logAnalyticsEventPairs("APT_Avatar_Edit_Exit_Clicked", apKeyValues);
                    });
                    build.setPositiveButton(R.string.common_text_exit_sng, (dialog, which) -> {
                        String[] apKeyValues = {"Action", "YES"};
                        AvatarUtils.logFlurryEventPairs("APT_Avatar_Edit_Exit_Clicked", apKeyValues);
                        AvatarUtils.logAnalyticsEventPairs("APT_Avatar_Edit_Exit_Clicked", apKeyValues);
                        finish();
                    });
                    build.show();
                } else {
                    finish();
                }
                return;
            } else {
                if (hasChanges) {
                    AlertDialog.Builder build = new AlertDialog.Builder(this);
                    build.setTitle(R.string.ap_avatar_create_exit_dialog_title_sng);
                    build.setMessage(R.string.ap_avatar_first_create_exit_dialog_content_sng);
                    build.setNegativeButton(R.string.common_text_cancel_sng, null);
                    build.setPositiveButton(R.string.common_text_exit_sng, (dialog, which) -> finish());
                    build.show();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.tv_save).setOnClickListener(v -> {
            // The loading indicator stays on until AvatarSaveCallback handles the result; the
            // avatar passed may be null if the view was not found.
            showLoading(true);
            APAvatarInfo apAvatarInfo = null;
            if (avatarView != null) {
                apAvatarInfo = avatarView.getSelectedAvatarInfo();
            }

            // The third flag marks a new avatar and the fourth marks an edit that actually changed
            // something.
            AvatarSaver.getInstance().saveAvatar(apAvatarInfo, avatarView, !isEditing, isEditing && hasChanges, new AvatarSaveCallback(this));
        });

        // Also taken when editing but the chosen slot was null or out of range, so that case
        // creates a fresh avatar.
        if (!isEditing || editedAvatarInfo == null) {
            // Create new avatar in initial state.
            AvatarRepository avatarRepository = AvatarRepository.getInstance();
            AvatarLoadCallback avatarLoadCallback = new AvatarLoadCallback(this);
            // Gender is compared here without normalizing, so only the exact strings "boy" and
            // "girl" can use a cached avatar; a cached one is handed straight to the load callback
            // and onCreate returns.
            if (useRandomCache && "boy".equals(gender)) {
                APAvatarInfo cachedAvatar = AvatarRepository.cachedBoyAvatar;
                if (cachedAvatar != null) {
                    avatarLoadCallback.onAvatarLoaded(cachedAvatar);
                    return;
                }
            }
            if (useRandomCache && "girl".equals(gender)) {
                APAvatarInfo cachedAvatar = AvatarRepository.cachedGirlAvatar;
                if (cachedAvatar != null) {
                    avatarLoadCallback.onAvatarLoaded(cachedAvatar);
                    return;
                }
            }
            // Any gender other than exactly "boy", including null or "male", loads the girl
            // template here, even though the background config lookup above normalizes the gender
            // first.
            if ("boy".equals(gender)) {
                AvatarSaver.getInstance().loadTemplateAvatar("boy", new BoyAvatarLoadCallback(avatarRepository, avatarLoadCallback));
            } else {
                AvatarSaver.getInstance().loadTemplateAvatar("girl", new GirlAvatarLoadCallback(avatarRepository, avatarLoadCallback));
            }
        } else {
            // On the edit path the config is usually still loading, so selectedUnit is null and
            // setupColorSection builds the section for the default "facialhair" type; the posted
            // UI task rebuilds it for the first tab.
            avatarView.render(editedAvatarInfo, null, null, avatarWidth, avatarHeight, 0, new AvatarLoadListener(this));
            setupColorSection(editedAvatarInfo);
        }
    }

    /**
     * The colour section always recolours: its picks reach the tab's unit and its linked units as
     * "color" changes, also on tabs whose own items pick styles.
     */
    public static TabItemInfo toColorTab(TabItemInfo tabItem) {
        // Only the unit type and linked units are copied; items, icon and other fields of the
        // source tab are not carried over.
        TabItemInfo colorTab = new TabItemInfo();
        colorTab.unitType = tabItem.unitType;
        colorTab.type = "color";
        // A tab with no linked units yields a colour tab with null affectedFeatures, so
        // applyUnitColor changes only units of the tab's own type.
        if (tabItem.affectedFeatures != null) {
            colorTab.affectedFeatures = new ArrayList<>();
            for (UnitColorOverride linkedUnit : tabItem.affectedFeatures) {
                UnitColorOverride colorUnit = new UnitColorOverride();
                colorUnit.unitType = linkedUnit.unitType;
                // Every linked unit is forced to "color", whatever type the original link had, so
                // a linked style change is never triggered from the colour section.
                colorUnit.type = "color";
                colorTab.affectedFeatures.add(colorUnit);
            }
        }
        return colorTab;
    }

    /**
     * A plain pick ends gradient mode; the new hex becomes the base colour that later swatch
     * drawings and gradient picks start from.
     */
    public final void applyPickedColor(int pickedColor) {
        isGradientActive = false;
        if (selectedUnit != null) {
            selectedColorHex = PaintFileUtils.colorToHex(pickedColor);
            AvatarResItem avatarResItem = new AvatarResItem();
            avatarResItem.color = selectedColorHex;

            applyUnitColor(toColorTab(selectedUnit), avatarResItem);
            // contains matches both "hair" and "facialhair"; redrawing the highlighted swatch at
            // gradientIndex refreshes the gradient row with the new base colour.
            if (selectedUnit.unitType.contains("hair")) {
                highlightColorSwatch(null, colorList, gradientIndex);
            }
        }
    }

    public final void setupColorTabs(APAvatarInfo apAvatarInfo, boolean isNew) {
        // Default unit type when no tab is selected yet, which is the case during the edit-path
        // call from onCreate.
        String currentType = "facialhair";
        if (selectedUnit != null) {
            currentType = selectedUnit.unitType;
        }

        List<String> partColors = AvatarUtils.getPartColors(currentType);
        // This local starts empty and is written to the field at the end, so a unit with no usable
        // colour clears the previous selection.
        String selectedColorHex = "";

        if (apAvatarInfo != null) {
            List<AvatarUnit> avatarUnits = apAvatarInfo.getAvatarUnits();
            if (avatarUnits != null) {
                String selectedType = currentType;
                if (selectedUnit != null) {
                    selectedType = selectedUnit.unitType;
                }

                for (AvatarUnit currentUnit : avatarUnits) {
                    // Only the first unit of the selected type is read.
                    if (currentUnit != null && selectedType.equals(currentUnit.unitType)) {
                        String currentHex = currentUnit.color;
                        List<String> partColorList = AvatarUtils.getPartColors(selectedType);
                        if (TextUtils.isEmpty(currentHex)) {
                            // An empty colour falls back to the palette entry, with colorIndex
                            // counted from 1; for example colorIndex 3 reads entry 2, while 0 or
                            // an index past the list leaves the picker and hex unchanged.
                            int currentIndex = currentUnit.colorIndex - 1;
                            if (partColorList != null && partColorList.size() > currentIndex && currentIndex >= 0) {
                                int defaultColor = Color.parseColor(partColorList.get(currentIndex));
                                circleColorPicker.setColor(defaultColor);
                                currentHex = partColorList.get(currentIndex);
                                selectedColorHex = currentHex;
                            }
                        } else {
                            // An explicit colour on the unit takes priority over its colorIndex.
                            int defaultColor = Color.parseColor(currentHex);
                            circleColorPicker.setColor(defaultColor);
                            selectedColorHex = currentHex;
                        }
                        break;
                    }
                }
            }
        }
        this.selectedColorHex = selectedColorHex;

        // Dynamically configure color groups based on available colors
        List<ColorGroup> colorGroups = new ArrayList<>();
        // Groups hold 16 colours each; for example 40 colours give groups of entries 0 to 15, 16
        // to 31 and 32 to 39. The subList calls return views of partColors.
        if (partColors != null && !partColors.isEmpty()) {
            // Total number of colors
            int totalColors = partColors.size();

            // Add colors to groups based on total number
            if (totalColors <= 16) {
                // Single group if 16 or fewer colors.
                ColorGroup singleGroup = new ColorGroup(
                        partColors, selectedColorHex
                );
                colorGroups.add(singleGroup);
            } else if (totalColors <= 32) {
                // Split into up to 2 groups if 17 to 32 colors
                colorGroups.add(new ColorGroup(
                        partColors.subList(0, 16),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(16, totalColors),
                        selectedColorHex
                ));
            } else if (totalColors <= 48) {
                // Split into up to 3 groups if 33 to 48 colors.
                colorGroups.add(new ColorGroup(
                        partColors.subList(0, 16),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(16, 32),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(32, totalColors),
                        selectedColorHex
                ));
            } else if (totalColors <= 64) {
                // Split into up to 4 groups if 49 to 64 colors.
                colorGroups.add(new ColorGroup(
                        partColors.subList(0, 16),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(16, 32),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(32, 48),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(48, totalColors),
                        selectedColorHex
                ));
            } else if (totalColors > 80) {
                // Split into 6 groups if more than 80 colors; at most 96 colors are shown.
                colorGroups.add(new ColorGroup(
                        partColors.subList(0, 16),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(16, 32),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(32, 48),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(48, 64),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(64, 80),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(80, Math.min(96, totalColors)),
                        selectedColorHex
                ));
            } else {
                // Split into up to 5 groups if 65 to 80 colors.
                colorGroups.add(new ColorGroup(
                        partColors.subList(0, 16),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(16, 32),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(32, 48),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(48, 64),
                        selectedColorHex
                ));
                colorGroups.add(new ColorGroup(
                        partColors.subList(64, totalColors),
                        selectedColorHex
                ));
            }
        } else {
            // Add default if no partColors are provided.
            colorGroups = ColorPalettes.createGroups();
        }

        // Reuses the cached picker fragments: each one found for a group index gets the new
        // colours and selection, and the pager moves to any page whose buildSwatches returns true.
        // Nothing happens when no adapter exists yet.
        if (isNew) {
            if (colorPagerAdapter != null) {
                // Update the existing fragments with the new groups
                for (int i = 0; i < colorGroups.size(); i++) {
                    ColorPickerFragment fragment = (ColorPickerFragment) colorPagerAdapter.fragmentCache.get(i);
                    if (fragment != null) {
                        ColorGroup colorGroup = colorGroups.get(i);
                        fragment.colors = colorGroup.colors;
                        fragment.selectedColor = colorGroup.name;
                        if (fragment.buildSwatches()) {
                            colorViewPager.setCurrentItem(i);
                        }
                    }
                }
            }
        } else {
            colorPagerAdapter = new ColorPagerAdapter(getSupportFragmentManager(),
                    colorGroups, // groups
                    colorInt -> {
                        circleColorPicker.setColor(colorInt);
                        applyPickedColor(colorInt);
                    }
            );

            colorViewPager.setAdapter(colorPagerAdapter);
            // Keeps up to two pages on each side of the current one alive.
            colorViewPager.setOffscreenPageLimit(2);

            // Select the last group that contains the current color
            int currentGroupIndex = 0;
            // The inner break only leaves one group, so the outer loop keeps going and the last
            // group containing the hex wins. The match is exact String equality, so letter case
            // must agree; with no match, page 0 is shown.
            if (colorPagerAdapter.groups != null) {
                for (int i = 0; i < colorPagerAdapter.groups.size(); i++) {
                    List<String> groupColors = colorPagerAdapter.groups.get(i).colors;
                    if (groupColors != null) {
                        for (String groupColor : groupColors) {
                            if (!TextUtils.isEmpty(groupColor) && groupColor.equals(this.selectedColorHex)) {
                                currentGroupIndex = i;
                                break;
                            }
                        }
                    }
                }
            }
            colorViewPager.setCurrentItem(currentGroupIndex);
        }
    }

    public final void setupGradientColors(APAvatarInfo apAvatarInfo) {
        String currentType = "facialhair";
        if (selectedUnit != null) {
            currentType = selectedUnit.unitType;
        }
        // Here the local holds the unit's gradient colour, while this.selectedColorHex remains the
        // base colour used as the drawing start.
        String selectedColorHex = "";
        if (apAvatarInfo != null) {
            List<AvatarUnit> avatarUnits = apAvatarInfo.getAvatarUnits();
            if (avatarUnits != null) {
                for (AvatarUnit currentUnit : avatarUnits) {
                    if (currentUnit != null && currentType.equals(currentUnit.unitType)) {
                        selectedColorHex = currentUnit.gradientColor;
                        break;
                    }
                }
            }
        }

        if (colorList == null) {
            colorList = AvatarUtils.getPinkPalette();
        }

        // Set gradient colors and click listeners dynamically
        int childCount = gradientColorTableRow.getChildCount();
        // Remembered so the no-gradient swatch can be highlighted when no swatch matches the
        // unit's gradient colour.
        ImageView firstSwatch = null;
        for (int i = 0; i < childCount; i++) {
            View child = gradientColorTableRow.getChildAt(i);
            if (child instanceof ViewGroup) {
                View nestedChild = ((ViewGroup) child).getChildAt(0);
                if (nestedChild instanceof ImageView) {
                    ImageView colorSwatch = (ImageView) nestedChild;
                    if (i == 0) {
                        firstSwatch = colorSwatch;
                    }

                    // Apply the swatch background
                    int swatchColor = colorList.get(i);
                    colorSwatch.setImageDrawable(null);

                    if (i == 0) {
                        Drawable drawable = ContextCompat.getDrawable(colorSwatch.getContext(), R.drawable.ap_avatar_create_preview_common_0_dle);
                        colorSwatch.setBackground(drawable);
                    } else {
                        if (TextUtils.isEmpty(this.selectedColorHex)) {
                            colorSwatch.setBackground(new ColorDrawable(swatchColor));
                        } else {
                            colorSwatch.setBackground(new GradientColorDrawable(new int[]{Color.parseColor(this.selectedColorHex), swatchColor}));
                        }
                    }

                    // Check if this item's color matches selectedColorHex and highlight it
                    if (!TextUtils.isEmpty(selectedColorHex) && Color.parseColor(selectedColorHex) == swatchColor) {
                        // Apply a highlight effect or set it as selected
                        highlightColorSwatch(colorSwatch, colorList, i);
                        firstSwatch = null;
                        break;
                    }
                }
            }
        }

        // No match, for example a gradient that was cleared through "GradientEmpty", selects slot
        // 0. gradientIndex is not updated by either branch.
        if (firstSwatch != null) {
            highlightColorSwatch(firstSwatch, colorList, 0);
        }
    }

    public final void setupColorSection(APAvatarInfo apAvatarInfo) {
        // For hidden types only the container is hidden; the pager, picker and swatches keep their
        // previous state and listeners.
        if (selectedUnit != null && hiddenTabNames.contains(selectedUnit.unitType)) {
            colorContainerView.setVisibility(View.GONE);
        } else {
            colorContainerView.setVisibility(View.VISIBLE);

            colorViewPager = findViewById(R.id.create_avatar_paint_switch_color_viewpager);
            ImageView createAvatarPaintSwitchColorLastImg = findViewById(R.id.create_avatar_paint_switch_color_last_iv);
            ImageView createAvatarPaintSwitchColorNextImg = findViewById(R.id.create_avatar_paint_switch_color_next_img);

            // Palette first, so selectedColorHex is up to date before the gradient row is drawn
            // from it.
            setupColorTabs(apAvatarInfo, false);
            setupGradientColors(apAvatarInfo);

            // Arrow clicks move one palette page and stop at the first and last page; the
            // listeners are replaced on every call, not stacked.
            createAvatarPaintSwitchColorLastImg.setOnClickListener(v -> {
                int currentIndex = colorViewPager.getCurrentItem();
                if (currentIndex > 0) {
                    colorViewPager.setCurrentItem(currentIndex - 1);
                }
            });

            createAvatarPaintSwitchColorNextImg.setOnClickListener(v -> {
                int currentIndex = colorViewPager.getCurrentItem();
                if (currentIndex < colorPagerAdapter.getCount() - 1) {
                    colorViewPager.setCurrentItem(currentIndex + 1);
                }
            });

            circleColorPicker.setOnChangedListener(new ColorPicker.OnColorChangeListener() {
                @Override
                public void onColorPicked(int color) {
                    // In gradient mode the current base colour stays the start and the picker
                    // colour becomes the end; passing -1 keeps gradientIndex, so the highlighted
                    // swatch does not move.
                    if (isGradientActive) {
                        applyGradientColor(Color.parseColor(selectedColorHex), color, -1);
                    } else {
                        applyPickedColor(color);
                    }
                }

                @Override
                public void onColorChanging(int color) {
                }
            });

            // Touch down shows the enlarged alpha picker with an animation, and down and move copy
            // the circle picker's colour into it; up or cancel hide it. Returning false lets the
            // circle picker still handle every touch.
            circleColorPicker.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        alphaColorPickerContainer.setVisibility(View.VISIBLE);
                        Animation alphaColorPickerAnimation = AnimationFactory.getInstance().createShowAnimation(APCreateAvatarActivity.this);
                        alphaColorPickerContainer.startAnimation(alphaColorPickerAnimation);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        alphaColorPickerContainer.setVisibility(View.GONE);
                        return false;
                    default:
                        return false;
                }
                alphaColorPicker.setColor(circleColorPicker.getColor());
                return false;
            });

            // Runs after setupColorTabs, so the picker ends on the theme colour rather than the
            // unit colour set there.
            int hairColor = getResources().getColor(R.color.common_main_theme_col);

            // Set the default color once UI is ready
            circleColorPicker.setColor(hairColor);
        }
    }

    public final void applyGradientColor(int startColor, int selectedColor, int selectedPosition) {
        // Apply selected color as gradient to the selected type
        isGradientActive = true;
        // -1 marks a call from the circle picker, which must not change the remembered swatch
        // position.
        if (selectedPosition != -1) {
            gradientIndex = selectedPosition;
        }

        if (selectedUnit != null) {
            AvatarResItem avatarResItem = new AvatarResItem();
            avatarResItem.color = PaintFileUtils.colorToHex(startColor);
            // Slot 0 sends the marker "GradientEmpty" instead of a colour; applyUnitColor turns
            // that into an empty gradientColor, while any value containing "#" is stored as the
            // gradient.
            avatarResItem.gradientColor = selectedPosition == 0 ? "GradientEmpty" : PaintFileUtils.colorToHex(selectedColor); // Apply the gradient here
            applyUnitColor(toColorTab(selectedUnit), avatarResItem);
        }
    }

    /**
     * Writes the picked colour or style into every unit of the tab's type and of its linked types,
     * in both the avatar and its clothes info, then re-renders only the image layers of the
     * changed avatar units.
     */
    public void applyUnitColor(TabItemInfo tabItem, AvatarResItem resItem) {
        APAvatarCustomView view = avatarView;
        if (view == null || tabItem == null || resItem == null) {
            return;
        }

        // Set before the remaining checks, so hasChanges stays true even when the unit type is
        // empty and the method returns below.
        hasChanges = true;

        // Update the matching units (and the units linked to them) of the avatar and its clothes
        ArrayList<AvatarUnit> changedUnits = new ArrayList<>();
        boolean refreshNeeded;
        if (view.avatarInfo != null) {
            String unitType = tabItem.unitType;
            if (TextUtils.isEmpty(unitType)) {
                return;
            }
            APAvatarInfo avatarInfo = view.avatarInfo;
            if (avatarInfo == null) {
                return;
            }
            String type = tabItem.type;
            int index = resItem.index;
            String color = resItem.color;
            String gradientColor = resItem.gradientColor;
            List<UnitColorOverride> linkedUnits = tabItem.affectedFeatures;
            List<AvatarUnit> avatarUnits = avatarInfo.getAvatarUnits();
            ArrayList<AvatarUnit> updatedUnits = new ArrayList<>();
            if (avatarUnits != null) {
                refreshNeeded = false;
                for (AvatarUnit unit : avatarUnits) {
                    if (unit != null) {
                        String unitName = unit.unitType;
                        if (unitType.equals(unitName)) {
                            // For "color", colorIndex and color are always overwritten, while
                            // gradientColor is only touched by a value containing "#" or by
                            // "GradientEmpty"; a null or other value leaves the unit's gradient as
                            // it was.
                            if ("color".equals(type)) {
                                unit.colorIndex = index;
                                unit.color = color;
                                if (!TextUtils.isEmpty(gradientColor) && gradientColor.contains("#")) {
                                    unit.gradientColor = gradientColor;
                                } else if (!TextUtils.isEmpty(gradientColor) && gradientColor.equals("GradientEmpty")) {
                                    unit.gradientColor = "";
                                }
                                changedUnits.add(unit);
                            } else if ("style".equals(type)) {
                                unit.styleIndex = index;
                                changedUnits.add(unit);
                            }
                        } else if (linkedUnits != null) {
                            for (UnitColorOverride linkedUnit : linkedUnits) {
                                if (linkedUnit != null && unitName.equals(linkedUnit.unitType)) {
                                    String linkedType = linkedUnit.type;
                                    if ("color".equals(linkedType)) {
                                        unit.colorIndex = index;
                                        unit.color = color;
                                        if (!TextUtils.isEmpty(gradientColor) && gradientColor.contains("#")) {
                                            unit.gradientColor = gradientColor;
                                        } else if (!TextUtils.isEmpty(gradientColor) && gradientColor.equals("GradientEmpty")) {
                                            unit.gradientColor = "";
                                        }
                                    } else {
                                        // Linked entries of any type other than "color" or "style"
                                        // are skipped without marking the unit as changed.
                                        if (!"style".equals(linkedType)) {
                                            continue;
                                        }
                                        unit.styleIndex = index;
                                    }
                                    changedUnits.add(unit);
                                }
                            }
                        }
                        // Set for every non-null unit whether or not it matched, so any list
                        // holding one non-null unit triggers the refresh step, which then works
                        // only on changedUnits.
                        refreshNeeded = true;
                    }
                    // Null units are kept, so the rebuilt list has the same order and size as the
                    // original.
                    updatedUnits.add(unit);
                }
                view.avatarInfo.setAvatarUnits(updatedUnits);
            } else {
                refreshNeeded = false;
            }
            // Clothes units follow the same matching rules but are not added to changedUnits and
            // do not affect refreshNeeded, so their data changes without a re-render here.
            APAvatarInfo clothesAvatarInfo = view.avatarInfo.getClothesAvatarInfo();
            if (clothesAvatarInfo != null) {
                List<AvatarUnit> clothesUnits = clothesAvatarInfo.getAvatarUnits();
                ArrayList<AvatarUnit> updatedClothesUnits = new ArrayList<>();
                if (clothesUnits != null) {
                    for (int i = 0; i < clothesUnits.size(); i++) {
                        AvatarUnit unit = clothesUnits.get(i);
                        if (unit != null) {
                            String unitName = unit.unitType;
                            if (unitType.equals(unitName)) {
                                if ("color".equals(type)) {
                                    unit.colorIndex = index;
                                    unit.color = color;
                                    if (!TextUtils.isEmpty(gradientColor) && gradientColor.contains("#")) {
                                        unit.gradientColor = gradientColor;
                                    } else if (!TextUtils.isEmpty(gradientColor) && gradientColor.equals("GradientEmpty")) {
                                        unit.gradientColor = "";
                                    }
                                } else if ("style".equals(type)) {
                                    unit.styleIndex = index;
                                }
                            } else if (linkedUnits != null) {
                                for (UnitColorOverride linkedUnit : linkedUnits) {
                                    if (linkedUnit != null && unitName.equals(linkedUnit.unitType)) {
                                        String linkedType = linkedUnit.type;
                                        if ("color".equals(linkedType)) {
                                            unit.colorIndex = index;
                                            unit.color = color;
                                            if (!TextUtils.isEmpty(gradientColor) && gradientColor.contains("#")) {
                                                unit.gradientColor = gradientColor;
                                            } else if (!TextUtils.isEmpty(gradientColor) && gradientColor.equals("GradientEmpty")) {
                                                unit.gradientColor = "";
                                            }
                                        } else if ("style".equals(linkedType)) {
                                            unit.styleIndex = index;
                                        }
                                    }
                                }
                            }
                        }
                        updatedClothesUnits.add(unit);
                    }
                    clothesAvatarInfo.setAvatarUnits(updatedClothesUnits);
                }
            }
        } else {
            refreshNeeded = false;
        }

        if (refreshNeeded) {
            // Re-render the image layers of the changed units
            AvatarPartConfig layerData = view.layerData;
            AvatarRenderSettings resourceProvider = view.resourceProvider;
            AvatarLayer layerConfig = AvatarConfigLoader.findFrontLayer(view.avatarInfo, layerData, resourceProvider);
            // Render items are built only for the changed units, using the front layer found for
            // the current avatar and the tab that caused the change.
            List<AvatarLayerInfo> imageLayers = AvatarConfigLoader.buildAvatarRenderItemsForUnits(changedUnits, view.avatarInfo, layerConfig, resourceProvider, tabItem);
            for (AvatarUnit unit : changedUnits) {
                if (unit != null) {
                    String unitName = unit.unitType;
                    if (!TextUtils.isEmpty(unitName)) {
                        // Each unit's image view is found by a tag equal to its unit type.
                        View unitView = view.findViewWithTag(unitName);
                        if (imageLayers != null) {
                            int layerIndex = 0;
                            for (AvatarLayerInfo imageLayer : imageLayers) {
                                layerIndex++;
                                new StringBuilder("AvatarCustomView refreshView unitType: ").append(imageLayer.unitType)
                                        .append(" selectedUnitType: ").append(unitName).append(" uiImageLayerIndex: ")
                                        .append(layerIndex).append(" selectedView: ").append(unitView).toString();
                                // Only the first render item with the unit's type is applied: with
                                // no existing view a new ImageView is added to the avatar
                                // container, otherwise the tagged view is updated in place.
                                if (unitName.equals(imageLayer.unitType)) {
                                    if (unitView == null) {
                                        ImageView layerView = AvatarSvgUtils.getOrUpdateImageView(view.getContext(), imageLayer, null,
                                                view.displayWidth, view.displayHeight, view.displayMode);
                                        if (layerView != null) {
                                            FrameLayout container = (FrameLayout) view.findViewById(R.id.create_avatar_container_view);
                                            if (container != null) {
                                                container.addView(layerView);
                                            }
                                        }
                                        break;
                                    }
                                    AvatarSvgUtils.getOrUpdateImageView(unitView.getContext(), imageLayer, (ImageView) unitView,
                                            view.displayWidth, view.displayHeight, view.displayMode);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks, for each tab, the resource item that matches the avatar's current colour or style
     * index, so the tab lists can show the current choice.
     */
    public final void bindSelectedColors(FeatureUiInfo featureUIInfo, APAvatarInfo aPAvatarInfo) {
        if (featureUIInfo == null || aPAvatarInfo == null) {
            return;
        }

        List<TabItemInfo> mUIItemInfoList = featureUIInfo.items;
        List<AvatarUnit> avatarUnitList = aPAvatarInfo.getAvatarUnits();
        if (mUIItemInfoList != null) {
            int size = mUIItemInfoList.size();

            // 遍历用户选择的装扮项，获取对应的选中状态应该选中哪一项
            for (int i = 0; i < size; i++) {
                TabItemInfo uiItemInfo = mUIItemInfoList.get(i);
                if (uiItemInfo == null) {
                    continue;
                }

                List<AvatarResItem> mResItemInfoList = uiItemInfo.items;

                AvatarUnit selectedAvatarUnit = null;
                // The loop does not stop at a match, so when several units share a type the last
                // one wins.
                for (final AvatarUnit unit : avatarUnitList) {
                    if (uiItemInfo.unitType.equals(unit.unitType)) {
                        selectedAvatarUnit = unit;
                    }
                }

                // A tab with no matching unit ends the whole method, leaving every later tab's
                // selectedResItem as it was.
                if (selectedAvatarUnit == null) {
                    return;
                }

                boolean isSelected = false;
                // The first item whose index equals the unit's colorIndex, for colour tabs, or
                // styleIndex, for style tabs, is selected; with no match the previous selection
                // stays.
                for (AvatarResItem resItem : mResItemInfoList) {
                    if (isSelected) {
                        break;
                    }
                    if (uiItemInfo.type.equals("color")) {
                        if (resItem.index == selectedAvatarUnit.colorIndex) {
                            uiItemInfo.selectedResItem = resItem;
                            isSelected = true;
                        }
                    } else if (uiItemInfo.type.equals("style")) {
                        if (resItem.index == selectedAvatarUnit.styleIndex) {
                            uiItemInfo.selectedResItem = resItem;
                            isSelected = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks one gradient swatch as selected and redraws the rest; a null swatch is looked up by
     * position, and when that cell is not a ViewGroup holding an ImageView the call does nothing.
     */
    public final void highlightColorSwatch(ImageView selectedSwatch, List<Integer> colorList, int position) {
        int childCount = gradientColorTableRow.getChildCount();
        if (selectedSwatch == null) {
            for (int i = 0; i < childCount; i++) {
                View child = gradientColorTableRow.getChildAt(i);
                if (child instanceof ViewGroup) {
                    View nestedChild = ((ViewGroup) child).getChildAt(0);
                    if (nestedChild instanceof ImageView) {
                        ImageView colorSwatch = (ImageView) nestedChild;
                        if (position == i) {
                            selectedSwatch = colorSwatch;
                            break;
                        }
                    }
                }
            }
        }

        if (selectedSwatch == null) {
            return;
        }

        // Example: with selectedColorHex "#336699" and position 2, the selected swatch's image
        // becomes a gradient from #336699 to colorList[2] inside the selection frame.
        int selectedColor = colorList.get(position); // 获取传递的 swatchColor
        // Apply highlight it
        if (position == 0) {
            // Selecting slot 0 uses the empty-selected drawable as background, since that swatch
            // shows no colour.
            selectedSwatch.setImageDrawable(null);
            Drawable drawable = ContextCompat.getDrawable(selectedSwatch.getContext(), R.drawable.ap_avatar_create_empty_selected_dle);
            selectedSwatch.setBackground(drawable);
        } else {
            if (TextUtils.isEmpty(selectedColorHex)) {
                selectedSwatch.setImageDrawable(new ColorDrawable(selectedColor));
            } else {
                selectedSwatch.setImageDrawable(new GradientColorDrawable(new int[]{Color.parseColor(selectedColorHex), selectedColor}));
            }
            selectedSwatch.setBackgroundResource(R.drawable.paint_color_frame_selected_spe);
        }

        for (int i = 0; i < childCount; i++) {
            View child = gradientColorTableRow.getChildAt(i);
            if (child instanceof ViewGroup) {
                View nestedChild = ((ViewGroup) child).getChildAt(0);
                if (nestedChild instanceof ImageView) {
                    ImageView colorSwatch = (ImageView) nestedChild;

                    // Cells are skipped by colour value, not by position, so any other swatch with
                    // the same colour as the selected one is left as it was.
                    int swatchColor = colorList.get(i);
                    // Skip the selected one to preserve the frame
                    if (swatchColor == selectedColor) {
                        continue;
                    }

                    // Remove highlight from the other swatches.
                    colorSwatch.setImageDrawable(null);

                    // Slot 0 is reset to its preview drawable only when another swatch is
                    // selected.
                    if (i == 0) {
                        if (position != 0) {
                            Drawable drawable = ContextCompat.getDrawable(selectedSwatch.getContext(), R.drawable.ap_avatar_create_preview_common_0_dle);
                            colorSwatch.setBackground(drawable);
                        }
                    } else {

                        if (TextUtils.isEmpty(selectedColorHex)) {
                            colorSwatch.setBackground(new ColorDrawable(swatchColor));
                        } else {
                            colorSwatch.setBackground(new GradientColorDrawable(new int[] {Color.parseColor(selectedColorHex), swatchColor}));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * false logs only the Edit_*_Closed event,
     * and true also logs First_*_Closed. Nothing is logged before a tab is selected.
     */
    public final void trackEditorClosed(boolean isFirstCreate) {
        if (selectedUnit == null) {
            return;
        }

        // Every event carries the selected tab's unit type, tabNumber and a rounded duration.
        HashMap<String, String> params = new HashMap<>();
        params.put("TabName", selectedUnit.unitType);
        params.put("TabNumber", tabNumber + "");

        long duration = System.currentTimeMillis() - startTime;
        // Integer division buckets the seconds into half-minute steps: 0 to 29 s gives 0.5, 30 to
        // 59 s gives 1.0 and 95 s gives (95 + 30) / 30 = 4, so 2.0.
        params.put("Duration", ((duration / 1000 + 30) / 30) * 0.5 + "");

        // Both naming styles are accepted; any other gender, including null, logs nothing.
        if ("boy".equals(gender) || "male".equals(gender)) {
            if (isFirstCreate) {
                AvatarUtils.logEventToAllSdks("APT_Avatar_First_Boy_Closed", params);
            }
            AvatarUtils.logEventToAllSdks("APT_Avatar_Edit_Boy_Closed", params);
        } else if ("girl".equals(gender) || "female".equals(gender)) {
            if (isFirstCreate) {
                AvatarUtils.logEventToAllSdks("APT_Avatar_First_Girl_Closed", params);
            }
            AvatarUtils.logEventToAllSdks("APT_Avatar_Edit_Girl_Closed", params);
        }
    }
}
