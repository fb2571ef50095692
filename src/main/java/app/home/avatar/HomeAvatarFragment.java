/*
 * Shows the user's avatars and saved works as swipeable pages in a ViewPager, or an empty state
 * with male and female create buttons when there is nothing to show. The item list comes from
 * AvatarRepository.loadItems callbacks. Each time the list changes, the pager gets a new
 * AvatarPagerAdapter2, and then the page indicator and the delete and clothes buttons are
 * recomputed from that same list. Each action button works on the item at the pager's current page
 * and branches on whether it is an APAvatarInfo or a PaintItem. Events registered in
 * onActivityCreated and dropped in onDestroy trigger reloads, ad display and daily-bonus badge
 * refreshes.
 */
package app.home.avatar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.ConfigManager;
import app.dialog.PromptDialog;
import app.dialog.ShareSheetState;
import app.helper.avatar.AvatarUtils;
import app.base.dialog.share.ShareImageAdapter;
import app.share.more.ShareItemDecoration;
import app.prefs.KeyValueStore;
import app.base.sync.AvatarSync;
import app.base.AdHost;
import app.base.AppContextHolder;
import app.base.ui.BaseFragment;
import app.base.DialogHost;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarDeleteTask;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.listener.AvatarLoadListener;
import app.features.avatar.data.model.AvatarRecord;
import app.avatar.saver.AvatarSaver;
import app.avatar.saver.callback.DownloadCallback;
import app.avatar.limit.AvatarLimit;
import app.features.avatar.gallery.adapter.AvatarPagerAdapter2;
import app.features.avatar.gallery.paint.PaintActions;
import app.features.avatar.loader.AvatarLoader;
import avatar.storage.AvatarFileUtils;
import app.features.avatar.storage.AvatarLauncher;
import app.feature.coin.AvatarLimitStore;
import app.event.EventBus;
import app.event.EventListener;
import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.AppExecutors;
import paint.file.util.ClickThrottle;
import paint.file.util.DensityUtils;
import paint.file.util.PaintFileUtils;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainNormalActivity;

/**
 * Holds no item list of its own. The adapter's items list is the single source for the page
 * indicator, the button states and the selected item, and the saved page index is only read under
 * "sp_key_home_avatar_index", never written.
 */
public class HomeAvatarFragment extends BaseFragment {
    /**
     * Set in onViewCreated only when the host activity is present, together with progressText,
     * deleteButton and clothesButton; the indicator, button and selection methods dereference
     * these without null checks.
     */
    public ViewPager avatarPager;
    public View galleryIncludeView;
    public View noAvatarView;
    public View maskView;
    public TextView progressText;
    public ImageView dailyBonusEntryIcon;
    public TextView dailyBonusCountText;

    /**
     * Enabled only when the gallery holds more than one avatar; see updateDeleteButtonState.
     */
    public AppCompatImageView deleteButton;
    public View clothesButton;

    /*
     * Switches between the avatar gallery and the empty state.
     * @param showAvatarGallery whether the avatar gallery is shown
     * @param isUpdateCurrentItem whether to select the current avatar instead of the saved index
     */
    public void updateState(final boolean showAvatarGallery, final boolean isUpdateCurrentItem) {
        // The attached check is made once, at call time, before posting; the posted runnable does
        // not repeat it.
        if (!this.isAdded()) return;

        // Every view change and reload happens in a runnable on the main handler, so callers on
        // other threads, such as the event listener, can call this directly.
        AppExecutors.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                View galleryView = galleryIncludeView;
                if (showAvatarGallery) {
                    if (galleryView != null) {
                        galleryView.setVisibility(View.VISIBLE);
                    }
                    if (noAvatarView != null) {
                        noAvatarView.setVisibility(View.GONE);
                    }
                    if (maskView != null) {
                        maskView.setVisibility(View.GONE);
                    }

                    FragmentActivity activity = getActivity();
                    // The activity's tab strip follows the gallery: it is visible with the gallery
                    // and hidden with the empty state, and is touched only when the host is
                    // MainActivity.
                    if (activity instanceof MainActivity) {
                        HorizontalScrollView hsv = ((MainActivity) activity).tabScrollView;
                        if (hsv != null) {
                            hsv.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (galleryView != null) {
                        galleryView.setVisibility(View.GONE);
                    }
                    if (noAvatarView != null) {
                        noAvatarView.setVisibility(View.VISIBLE);

                    }
                    if (maskView != null) {
                        maskView.setVisibility(View.VISIBLE);
                    }

                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        HorizontalScrollView hsv = ((MainActivity) activity).tabScrollView;
                        if (hsv != null) {
                            hsv.setVisibility(View.GONE);
                        }
                    }

                }

                if (showAvatarGallery) {
                    // The page is chosen only after the list is reloaded, so the pager and its
                    // indicator always describe the same list.
                    AvatarRepository.getInstance().loadItems(findAllAvatar -> {
                        if (findAllAvatar != null) {
                            int offset;
                            // After a new avatar is created, the repository's currentAvatar is
                            // selected; otherwise the saved index is used. For example, with 3
                            // items and a saved index of 5, the index is clamped to 2 and the
                            // indicator reads 3/3.
                            if (isUpdateCurrentItem) {
                                offset = findAllAvatar.indexOf(AvatarRepository.getInstance().currentAvatar);
                            } else {
                                offset = KeyValueStore.getInt("sp_key_home_avatar_index", 0);
                            }
                            // A saved index past a shrunken list (its last page was deleted)
                            // selects the new last page.
                            if (offset >= findAllAvatar.size()) {
                                offset = findAllAvatar.size() - 1;
                            }

                            // indexOf gives -1 when the current avatar is not in the list; then
                            // nothing is updated, including the delete button.
                            if (findAllAvatar.size() > offset && offset >= 0) {
                                FragmentActivity activity = HomeAvatarFragment.this.getActivity();
                                final PagerAdapter adapter = avatarPager.getAdapter();
                                // The adapter is replaced only when an AvatarPagerAdapter2 is
                                // already set, that is, after onViewCreated's load has run.
                                // Setting a new adapter resets the pager, so setCurrentItem must
                                // come after it; false jumps without animation.
                                if (activity != null && adapter instanceof AvatarPagerAdapter2) {
                                    avatarPager.setAdapter(new AvatarPagerAdapter2(activity.getSupportFragmentManager(), findAllAvatar));
                                    int count = findAllAvatar.size();
                                    updatePageIndicator(count, offset + 1);
                                    avatarPager.setCurrentItem(offset, false);
                                }
                                updateDeleteButtonState(findAllAvatar);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the page at position from the adapter's list, and drops a matching avatar from the
     * repository's in-memory avatars list. The pager is then rebuilt over the same list object,
     * and the position, indicator and buttons are updated.
     */
    public final void removeAvatarAt(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final PagerAdapter adapter = avatarPager.getAdapter();
        if (adapter instanceof AvatarPagerAdapter2) {
            AvatarPagerAdapter2 pagerAdapter = (AvatarPagerAdapter2) adapter;
            List<Object> items = pagerAdapter.items;
            // An out-of-range position or an empty list changes nothing.
            if (items != null && items.size() > 0 && position < items.size()) {
                if (items.get(position) instanceof APAvatarInfo) {
                    AvatarRepository.getInstance().avatars.remove((APAvatarInfo) items.get(position));
                }

                // The list is mutated in place, so the adapter passed to notifyItemRemoved and the
                // new adapter below share it.
                items.remove(position);
                pagerAdapter.notifyItemRemoved(position, items);
                avatarPager.setAdapter(new AvatarPagerAdapter2(activity.getSupportFragmentManager(), items));

                // The last item was removed: move to the end of the list
                if (position >= items.size()) {
                    // Example: with 4 items and position 3 removed, 3 items remain, so the
                    // position becomes 2 and the indicator reads 3/3.
                    position = items.size() - 1;
                }
                avatarPager.setCurrentItem(position, false);
                int count = items.size();
                updatePageIndicator(count, position + 1);
                updateDeleteButtonState(items);
            }
        }
    }

    /**
     * currentItem is 1-based and is clamped to count. Only a count of exactly one hides the text.
     */
    public final void updatePageIndicator(int count, int currentItem) {
        // Example: count 3 with currentItem 4 is clamped and shows 3/3.
        if (currentItem > count) {
            currentItem = count;
        }

        if (count == 1) {
            progressText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            // The text takes the form current/count, for example 2/5.
            progressText.setText(String.valueOf(currentItem + "/" + count));
        }
    }

    /**
     * Only APAvatarInfo entries are counted; works (PaintItem) are not. A list with one avatar and
     * any number of works therefore disables delete, even while a work page is showing.
     */
    public final void updateDeleteButtonState(List<Object> items) {
        int avatarCount = 0;
        for (Object item : items) {
            if (item instanceof APAvatarInfo) {
                avatarCount++;
            }
        }

        // This keeps the user from deleting the last avatar. A count of zero, meaning only works,
        // leaves the button enabled.
        if (1 == avatarCount) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
        // The clothes screen dresses an avatar: on a work page its button is off and greyed.
        clothesButton.setEnabled(getCurrentAvatarItem() instanceof APAvatarInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_avatar_fragment_lut;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        // These empty-state and badge views are bound whether or not an activity is present; the
        // pager and action buttons below are bound only when it is.
        galleryIncludeView = view.findViewById(R.id.home_avatar_gallery_inc);
        noAvatarView = view.findViewById(R.id.no_avatar_cl);
        maskView = view.findViewById(R.id.home_mask_view);
        dailyBonusCountText = view.findViewById(R.id.daily_bonus_entry_red_count_tv);

        ImageView maleCreateButton = (ImageView) view.findViewById(R.id.iv_gender_male);
        ImageView femaleCreateButton = (ImageView) view.findViewById(R.id.iv_gender_female);

        maleCreateButton.setOnClickListener(v -> {
            AvatarLauncher.openMaleCreate(HomeAvatarFragment.this.getActivity());
        });
        femaleCreateButton.setOnClickListener(v -> {
            AvatarLauncher.openFemaleCreate(HomeAvatarFragment.this.getActivity());
        });

        // The host activity must implement DialogHost, or this cast throws ClassCastException.
        final DialogHost activity = (DialogHost) getActivity();

        if (activity != null) {
            avatarPager = (ViewPager) view.findViewById(R.id.avatar_gallery_view_pager);
            progressText = (TextView) view.findViewById(R.id.vp_progress_tv);
            // The callback may run on any thread. Its work is posted to the main handler, which
            // also means it runs after onViewCreated returns, once deleteButton and clothesButton
            // are bound.
            AvatarRepository.getInstance().loadItems(data -> {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = HomeAvatarFragment.this.getActivity();
                        if (activity != null && data != null) {
                            // Keeps one page on each side of the current one alive.
                            avatarPager.setOffscreenPageLimit(1);
                            avatarPager.setPageMargin((int)
                                    getResources().getDimension(R.dimen.ap_avatar_gallery_preview_pager_padding_den));
                            int count = data.size();
                            // The indicator is set for page 1 here. The posted restore below only
                            // moves the pager.
                            updatePageIndicator(count, 1);
                            avatarPager.setAdapter(new AvatarPagerAdapter2(activity.getSupportFragmentManager(), data));
                            // Page selection listener
                            avatarPager.addOnPageChangeListener(new AvatarPageChangeListener(HomeAvatarFragment.this));

                            // Restore the saved position once the pager is laid out
                            avatarPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If restoring the page throws, the exception is printed and
                                    // the pager stays on page 1.
                                    try {
                                        int index = KeyValueStore.getInt("sp_key_home_avatar_index", 0);
                                        avatarPager.setCurrentItem(index, false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            updateDeleteButtonState(data);
                        }
                    }
                };

                AppExecutors.mainHandler.post(runnable);
            });

            // Photo Edit button
            ImageView photoEditButton = (ImageView) view.findViewById(R.id.home_photo_edit_iv);
            photoEditButton.setOnClickListener(v -> {
                // For an avatar, the photo editor opens on the avatar's URL with the avatar flag
                // set. It is started through the activity with request code 1, so the result goes
                // to the activity. For a work, a preview opens instead.
                Object selectedItem = getCurrentAvatarItem();

                if (selectedItem instanceof APAvatarInfo) {
                    Bundle params = new Bundle();
                    params.putBoolean("intent_key_is_avatar_url", true);
                    String url = AvatarLauncher.getAvatarUrl((APAvatarInfo) selectedItem);

                    Activity a = getActivity();
                    if (a != null) {
                        Intent intent = new Intent(a, PEMainNormalActivity.class);
                        intent.putExtra("intent_key_image_url", url);
                        intent.putExtras(params);
                        a.startActivityForResult(intent, 1);
                    }

                } else if (selectedItem instanceof PaintItem) {
                    PaintItem paintItem = (PaintItem) selectedItem;
                    // Index 0 of the paint display info is used as the image path, as the share
                    // button does.
                    String path = paintItem == null ? "" : PaintFileUtils.getPaintDisplayInfo(paintItem.name)[0];
                    PhotoEditUtils.openPhotoPreview((DialogHost) getActivity(), path);
                }
            });

            // Add button
            ImageView addButton = (ImageView) view.findViewById(R.id.iv_avatar_add);
            addButton.setOnClickListener(v -> {
                // Ignores a second tap that comes too soon after the first.
                if (ClickThrottle.isFastDoubleClick()) {
                    return;
                }

                Object selectedItem = getSelectedItem();

                // When a work is showing, the add button opens an options sheet for that work
                // instead of creating an avatar.
                if (selectedItem instanceof PaintItem) {
                    PromptDialog shareManagerDialog = new PromptDialog(activity, true);
                    shareManagerDialog.currentPaint = (PaintItem) selectedItem;
                    // The sheet can't be dismissed by tapping outside; the back key is routed to
                    // onDialogBackKey, and the close icon to onCloseDialogClick.
                    shareManagerDialog.dialog.setCancelable(false);
                    final View dialogView = View.inflate(shareManagerDialog.context, R.layout.dialog_art_more_paint_lut, null);
                    shareManagerDialog.dialog.setContentView(dialogView);
                    shareManagerDialog.dialog.setOnKeyListener(PromptDialog::onDialogBackKey);

                    ImageView closeIV = (ImageView) dialogView.findViewById(R.id.share_close_iv);
                    closeIV.setOnClickListener(v1 -> shareManagerDialog.onCloseDialogClick(activity, v1));

                    ImageView dialogImageView = (ImageView) dialogView.findViewById(R.id.share_img_iv);
                    // The same rounded-corner options are used to load the preview here and are
                    // passed to the sheet state used by the thumbnail list.
                    final RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(AppContextHolder.appContext.getResources()
                            .getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim)));
                    RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.share_more_img_rv);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.addItemDecoration(new ShareItemDecoration());

                    View numberColorVIew = dialogView.findViewById(R.id.number_color_cl);
                    Button libraryBtn = dialogView.findViewById(R.id.library_btn);

                    // A tagged paint shows the number-color option and hides the library button;
                    // any other paint shows the reverse.
                    boolean isNumberColorPaint = shareManagerDialog.currentPaint != null ? PaintFileUtils.isTaggedPaint(shareManagerDialog.currentPaint.name) : false;
                    numberColorVIew.setVisibility(isNumberColorPaint ? View.VISIBLE : View.GONE);
                    libraryBtn.setVisibility(isNumberColorPaint ? View.GONE : View.VISIBLE);

                    numberColorVIew.setOnClickListener(v12 -> shareManagerDialog.onNumberColorClick(activity, dialogView, v12));

                    libraryBtn.setOnClickListener(v13 -> shareManagerDialog.onProWatermarkClick(activity, v13));

                    recyclerView.setAdapter(new ShareImageAdapter((PaintItem) selectedItem, new ShareSheetState(shareManagerDialog, numberColorVIew, libraryBtn, dialogImageView, options, dialogView)));
                    String url = PhotoEditUtils.resolveLastPaintPath((PaintItem) selectedItem)[0];

                    // The preview bypasses both the disk and memory caches, so the file at the
                    // resolved path is read each time the sheet opens.
                    AvatarUtils.getRequestManagerForContext(dialogImageView.getContext())
                            .load(url).apply(DensityUtils.getSizeOptions(dialogImageView))
                            .error(R.drawable.loading_corner_bg_spe)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .apply(options).into(dialogImageView);


                    View customColorView = dialogView.findViewById(R.id.custom_color_cl);
                    customColorView.setOnClickListener(v14 -> shareManagerDialog.onCustomColorClick(activity, dialogView, v14));

                    shareManagerDialog.bindPaintTags(shareManagerDialog.currentPaint, dialogView);

                    shareManagerDialog.show();

                } else {
                    // Opens the gender picker. Picking the gender opposite to getFirstGender's
                    // result (default "Boy") logs an opposite-gender event. For example, if the
                    // first avatar is "Girl" and the user picks boy, the event is logged. An add
                    // event with that gender is logged every time.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            PromptDialog genderDialog = new PromptDialog(HomeAvatarFragment.this.getActivity(), 1f, 0);
                            genderDialog.showGenderSelectDialog(() -> {
                                PhotoEditUtils.openAvatarCreate(activity, "boy", false);
                                if (AvatarUtils.getFirstGender(activity, "Boy").equals("Girl")) {
                                    String[] params = new String[0];
                                    AvatarUtils.logAnalyticsEventPairs("ATP_Avatar_List_Opposite_Gender_Selected", params);
                                    AvatarUtils.logFlurryEventPairs("ATP_Avatar_List_Opposite_Gender_Selected", params);
                                }
                            }, () -> {
                                PhotoEditUtils.openAvatarCreate(activity, "girl", false);
                                if (AvatarUtils.getFirstGender(activity, "Boy").equals("Boy")) {
                                    String[] params = new String[0];
                                    AvatarUtils.logAnalyticsEventPairs("ATP_Avatar_List_Opposite_Gender_Selected", params);
                                    AvatarUtils.logFlurryEventPairs("ATP_Avatar_List_Opposite_Gender_Selected", params);
                                }
                            });

                            if (true) {
                                String[] params = {"Gender", AvatarUtils.getFirstGender(activity, "Boy")};
                                AvatarUtils.logAnalyticsEventPairs("ATP_Avatar_List_Add", params);
                                AvatarUtils.logFlurryEventPairs("ATP_Avatar_List_Add", params);
                            }
                        }
                    };

                    // free user
                    if (!ConfigManager.getInstance().isProUser()) {
                        Runnable limitedRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PromptDialog proLimitedDialog = new PromptDialog(HomeAvatarFragment.this.getActivity(), 0.83f, 0);
                                proLimitedDialog.showAvatarProLimitDialog(v1 -> {
                                    PhotoEditUtils.openSubscribe(activity, 2, "AvatarLimit");
                                    proLimitedDialog.dismiss();
                                });
                            }
                        };
                        // Pro users skip this whole block and reach runnable.run() below.
                        int avatarCount = AvatarRepository.getInstance().getAvatarCount();
                        if (avatarCount >= 5) {
                            limitedRunnable.run();
                            return;
                        }
                        if (avatarCount == 2) {
                            final PromptDialog avatarDialog = new PromptDialog(HomeAvatarFragment.this.getActivity(), 0.83f, 0);
                            avatarDialog.showAvatarAdsLimitDialog(v1 -> {
                                // When the host is not an AdHost, the tap does nothing and the
                                // dialog stays open. Otherwise a finished ad closes the dialog and
                                // opens the gender picker, and a failure shows the video error
                                // dialog.
                                if (activity instanceof AdHost) {
                                    ((AdHost) activity).showRewardedAd(new Runnable() {
                                        @Override
                                        public void run() {
                                            avatarDialog.dismiss();
                                            runnable.run();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            AvatarUtils.showVideoErrorDialog(activity);
                                            avatarDialog.dismiss();
                                        }
                                    });
                                }
                            });
                            return;
                        }
                        if (avatarCount == AvatarLimit.getLimit()) {
                            // With 200 coins or more, the coin dialog is offered; with fewer, the
                            // pro limit dialog is shown.
                            if (AvatarLimitStore.getInstance().getCoins() >= 200) {
                                final PromptDialog coinDialog = new PromptDialog(HomeAvatarFragment.this.getActivity(), 0.83f, 0);
                                coinDialog.showAvatarCoinLimitDialog(v1 -> {
                                    // Spends 200 coins and stores the current limit plus one. For
                                    // example, a limit of 3 stores 4, then the gender picker
                                    // opens.
                                    AvatarLimitStore.getInstance().spendCoins(200);
                                    KeyValueStore.putInt("sp_key_avatar_limit_count",
                                            AvatarLimit.getLimit() + 1);
                                    coinDialog.dismiss();
                                    runnable.run();
                                });
                                return;
                            } else {
                                limitedRunnable.run();
                                return;
                            }
                        }
                    }
                    runnable.run();
                }
            });

            // Delete button
            deleteButton = (AppCompatImageView) view.findViewById(R.id.iv_avatar_delete);
            deleteButton.setOnClickListener(v -> {
                // Uses the page that is current when the button is tapped; the confirm dialog
                // keeps that item even if the pager moves.
                Object selectedItem = getSelectedItem();

                if (selectedItem instanceof PaintItem) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.ap_art_work_delete_dialog_title_sng);
                    builder.setPositiveButton(R.string.common_text_yes_sng, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs on the background executor while the loading state is
                            // shown. Index 2 of the display info is parsed as the int that
                            // deletePaint needs.
                            activity.showLoading();
                            AppExecutors.background.execute(new Runnable() {
                                @Override
                                public void run() {
                                    PaintItem paintItem = (PaintItem) selectedItem;
                                    PaintFileUtils.deletePaint(paintItem,
                                            Integer.parseInt(PaintFileUtils.getPaintDisplayInfo(paintItem.name)[2]));
                                    // The dialog and the ad are shown on the main thread.
                                    AppExecutors.post(() -> {
                                        activity.hideLoading();

                                        if (activity instanceof AdHost) {
                                            AvatarSync.sync();
                                            ((AdHost) activity).showInterstitialAd(null);
                                        }
                                    });
                                }
                            });
                        }
                    });
                    // Answering no also syncs and shows an interstitial, so both answers end the
                    // same way when the host is an AdHost.
                    builder.setNegativeButton(R.string.common_text_no_sng, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity instanceof AdHost) {
                                AvatarSync.sync();
                                ((AdHost) activity).showInterstitialAd(null);
                            }
                        }
                    });
                    builder.show();

                } else if (selectedItem instanceof APAvatarInfo) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.ap_avatar_delete_dialog_title_sng);
                    builder.setPositiveButton(R.string.common_text_yes_sng, (dialog, which) -> {
                        activity.showLoading();
                        // The position is captured before any data changes so that removeAvatarAt,
                        // or the reload callback, targets the deleted page.
                        int position = avatarPager.getCurrentItem();
                        APAvatarInfo avatarInfo = (APAvatarInfo) selectedItem;

                        // This delete runs on the thread that handles the dialog click. SQLite
                        // delete returns the number of rows removed, so a result of 0, meaning
                        // nothing matched, also counts as success.
                        boolean bSuccess = AvatarDatabase.getInstance().helper.getWritableDatabase()
                                .delete("avatars", "uuid = ?",
                                        new String[]{avatarInfo.getUUid()})
                                >= 0;

                        if (bSuccess) {
                            String uuid = avatarInfo.getUUid();
                            String oldUuid = AvatarRepository.getInstance().getMainAvatarUuid();
                            // The storage path is built before the files are removed. Both the
                            // avatar's directory and its single file are deleted.
                            String link = AvatarFileUtils.getAvatarPath(avatarInfo.getName(), uuid);

                            // Delete Avatar files on storage
                            AvatarFileUtils.deleteAvatarDir(uuid);
                            AvatarFileUtils.deleteFile(link);

                            // When the deleted avatar was the main one, the first record from
                            // getAllAvatars becomes main and every other record is cleared. For
                            // example, remaining records A, B, C give A main and B and C not.
                            if (!TextUtils.isEmpty(uuid) && uuid.equals(oldUuid)) {
                                // Set main avatar
                                AvatarDatabase database = AvatarDatabase.getInstance();
                                List<AvatarRecord> records = database.getAllAvatars();
                                for (int n = 0; n < records.size(); n++) {
                                    AvatarRecord item = records.get(n);
                                    if (item != null) {
                                        item.isMain = (n == 0);
                                        database.update(item);
                                    }
                                }

                                // Reload the avatars in the background; the callback finishes the removal
                                AvatarRepository repository = AvatarRepository.getInstance();
                                AvatarReloadCallback reloadCallback = new AvatarReloadCallback(HomeAvatarFragment.this, activity, position);
                                AvatarSaver saver = AvatarSaver.getInstance();
                                DownloadCallback deleteTask = new AvatarDeleteTask(repository, reloadCallback);
                                AppExecutors.background.execute(() -> saver.submit(deleteTask));
                                // Returns before hideLoading below, so loading stays on while the
                                // background reload that carries reloadCallback runs.
                                return;
                            } else {
                                // A non-main avatar is removed from the pager at once, without a
                                // reload.
                                removeAvatarAt(position);
                            }

                        }
                        // Also reached when the delete is not counted as a success, so loading
                        // always ends on this path.
                        activity.hideLoading();
                    });
                    builder.setNegativeButton(R.string.common_text_no_sng,
                            (dialog, which) -> {
                                if (activity instanceof AdHost) {
                                    AvatarSync.sync();
                                    ((AdHost) activity).showInterstitialAd(null);
                                }
                            });
                    builder.show();

                    // The delete event is logged when the confirm dialog is shown, before the user
                    // answers.
                    String[] strings = new String[] {"Gender", AvatarUtils.getFirstGender(activity, "Boy")};
                    AvatarUtils.logAnalyticsEventPairs("ATP_Avatar_List_Delete", strings);
                    AvatarUtils.logFlurryEventPairs("ATP_Avatar_List_Delete", strings);
                }
            });

            // Paint button
            ImageView paintButton = (ImageView) view.findViewById(R.id.home_paint_button_iv);
            paintButton.setOnClickListener(v -> {
                Object selectedItem = getCurrentAvatarItem();

                if (selectedItem instanceof APAvatarInfo) {
                    // The editor index is the position of the repository's currentAvatar in the
                    // loaded list, not the position of the page's item. The editor opens only when
                    // that avatar is found in the list.
                    AvatarRepository.getInstance().loadAvatars(infoList -> {
                        if (infoList != null) {
                            try {
                                APAvatarInfo info = AvatarRepository.getInstance().currentAvatar;
                                if (info != null) {
                                    int index = infoList.indexOf(info);
                                    if (index >= 0 && index < infoList.size()) {
                                        PhotoEditUtils.openAvatarEdit(getActivity(), index);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (selectedItem instanceof PaintItem) {
                    // For a work, painting starts directly on the selected item.
                    PaintActions.startPaint((DialogHost) getActivity(), selectedItem);
                }

            });

            // Clothes button: the clothes screen dresses the applied avatar, so the avatar shown
            // becomes the applied one.
            clothesButton = view.findViewById(R.id.home_clothes_button_iv);
            clothesButton.setOnClickListener(v -> {
                Object selectedItem = getCurrentAvatarItem();
                if (selectedItem instanceof APAvatarInfo) {
                    AvatarRepository.appliedAvatarInfo = (APAvatarInfo) selectedItem;
                    // The pager's page index is passed as a string, together with the avatar's
                    // gender.
                    PhotoEditUtils.openClothesPreview(getActivity(), String.valueOf(avatarPager.getCurrentItem()),
                            ((APAvatarInfo) selectedItem).getGender());
                }
            });

            // Share button
            ImageView shareButton = (ImageView) view.findViewById(R.id.home_share_button_iv);
            shareButton.setOnClickListener(v -> {
                Object object = getCurrentAvatarItem();

                if (object instanceof APAvatarInfo) {
                    APAvatarInfo avatarInfo = (APAvatarInfo) object;
                    String avatarUrl = AvatarLauncher.getAvatarUrl(avatarInfo);
                    PromptDialog shareDialog = new PromptDialog(activity, true);
                    shareDialog.showAvatarShareDialog(activity, avatarUrl, true);

                } else if (object instanceof PaintItem) {
                    PaintItem paintItem = (PaintItem) object;
                    String name;
                    if (paintItem == null) {
                        name = "";
                    } else {
                        name = PaintFileUtils.getPaintDisplayInfo(paintItem.name)[0];
                    }
                    String link = "file://" + name;
                    // Defaults to 2 and is replaced by the parsed index-2 display value. For
                    // example, a value of "x" fails to parse, so 2 is kept.
                    int res = 2;
                    if (paintItem != null) {
                        String[] info = PaintFileUtils.getPaintDisplayInfo(paintItem.name);
                        try {
                            res = Integer.parseInt(info[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    PhotoEditUtils.showShareDialog((DialogHost) getActivity(), link, name, res,
                            false);
                }
            });
        }

        dailyBonusEntryIcon = view.findViewById(R.id.daily_bonus_entry_iv);
        // The click listener is attached only when the user is not pro at view creation; later
        // status changes only change visibility through updateDailyBonusEntry.
        boolean isProStatus = ConfigManager.getInstance().isProUser();
        updateDailyBonusEntry(isProStatus);

        if (!isProStatus) {
            dailyBonusEntryIcon.setOnClickListener(v -> {
                PhotoEditUtils.showDailyBonusDialog(getActivity(), true);

                // Opening the bonus dialog clears and hides the badge immediately, without waiting
                // for a refresh.
                if (dailyBonusCountText != null) {
                    dailyBonusCountText.setText("");
                    dailyBonusCountText.setVisibility(View.GONE);
                }
            });

            refreshDailyBonusBadge();
        }
    }

    /**
     * Pro users get neither the icon nor the badge. Non-pro users get the icon, and the badge is
     * recomputed by refreshDailyBonusBadge.
     */
    public final void updateDailyBonusEntry(boolean isProUser) {
        if (dailyBonusEntryIcon != null) {
            dailyBonusEntryIcon.setVisibility(isProUser ? View.GONE : View.VISIBLE);
        }

        if (dailyBonusCountText != null) {
            if (isProUser) {
                dailyBonusCountText.setVisibility(View.GONE);
            } else {
                refreshDailyBonusBadge();
            }
        }
    }

    // Shows a "1" badge while a daily bonus can be claimed
    public final void refreshDailyBonusBadge() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager.isProUser()) {
            return;
        }
        // Availability is checked inside the runnable given to AppExecutors.post, and the badge is
        // changed there as well.
        AppExecutors.post(new Runnable() {
            @Override
            public void run() {
                boolean available = PhotoEditUtils.isDailyBonusAvailable();
                if (available) {
                    dailyBonusCountText.setVisibility(View.VISIBLE);
                    dailyBonusCountText.setText("1");
                } else {
                    dailyBonusCountText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the item on the pager's current page. It returns null when no AvatarPagerAdapter2 is
     * set or the index is past the end of its list.
     */
    public final Object getCurrentAvatarItem() {
        int currentItem;
        if (avatarPager == null) {
            currentItem = KeyValueStore.getInt("sp_key_home_avatar_index", 0);
        } else {
            currentItem = avatarPager.getCurrentItem();
        }

        final PagerAdapter adapter = avatarPager.getAdapter();
        List<Object> items = null;
        if (adapter instanceof AvatarPagerAdapter2) {
            items = ((AvatarPagerAdapter2) adapter).items;
        }

        if (items != null && currentItem < items.size()) {
            return items.get(currentItem);
        }
        return null;
    }

    /**
     * Same lookup as getCurrentAvatarItem but always reads the pager directly; used by the add and
     * delete buttons.
     */
    public Object getSelectedItem() {
        int currentItem = avatarPager.getCurrentItem();
        final PagerAdapter adapter = avatarPager.getAdapter();
        List<Object> items = null;
        if (adapter instanceof AvatarPagerAdapter2) {
            items = ((AvatarPagerAdapter2) adapter).items;
        }

        if (items != null && currentItem < items.size()) {
            return items.get(currentItem);
        }
        return null;
    }

    @Override
    public String getTitle() {
        // The tab title comes from a string resource, so it follows the device locale.
        return getResources().getString(R.string.main_tab_text_avatar_sng);
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {

    }

    @Override
    public void onViewStarted(View rootView) {

    }

    @Override
    public void onViewStopped(View rootView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps back to the saved page each time the fragment resumes. This one-argument form can
        // animate, unlike the false-flagged calls elsewhere.
        if (avatarPager != null) {
            int index = KeyValueStore.getInt("sp_key_home_avatar_index", 0);
            avatarPager.setCurrentItem(index);
        }
    }

    public EventListener eventListener = (eventType, data) -> {
        // Arrow cases do not fall through, so each event runs only its own block.
        switch (eventType) {
            case "avatar_paint_create_avatar_success" -> {
                // Selects the newly created avatar, which is the repository's currentAvatar. The
                // reload inside updateState is asynchronous, so the avatars count read below is
                // the repository list as it is at event time.
                updateState(true, true);

                List<APAvatarInfo> allAvatars = AvatarRepository.getInstance().avatars;
                AvatarSync.sync();
                // The interstitial is shown only once at least two avatars exist and the host is
                // MainActivity.
                if (getActivity() instanceof MainActivity
                        && allAvatars != null
                        && allAvatars.size() >= 2) {
                    ((MainActivity) getActivity()).showInterstitialAd(null);
                }
            }
            case "delete_paint_success", "paint_save_success" -> {
                updateState(true, false);
            }
            case "avatar_fragment_gallery_postion_changed" -> {
                if (avatarPager != null) {
                    // Moves to the saved index when another screen reports a new gallery position.
                    int index = KeyValueStore.getInt("sp_key_home_avatar_index", 0);
                    avatarPager.setCurrentItem(index);
                }
            }
            case "notification_session_start", "notification_daily_bonus_get_success" -> {
                refreshDailyBonusBadge();
            }
            case "billing_pro_user_status_changed" -> {
                // Refreshes the bonus entry and only the first work page found. The loop stops at
                // the first PaintItem whether or not its fragment exists, since the fragment is
                // looked up by page index and may not have been created.
                AppExecutors.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDailyBonusEntry(ConfigManager.getInstance().isProUser());
                        if (avatarPager != null) {
                            PagerAdapter adapter = avatarPager.getAdapter();
                            if (adapter instanceof AvatarPagerAdapter2) {
                                AvatarPagerAdapter2 pagerAdapter = (AvatarPagerAdapter2) adapter;
                                List<Object> items = pagerAdapter.items;
                                if (items != null) {
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i) instanceof PaintItem) {
                                            Fragment fragment = pagerAdapter.fragments == null
                                                    ? null
                                                    : pagerAdapter.fragments.get(i, null);
                                            if (fragment instanceof PaintActions) {
                                                PaintActions paintActions = (PaintActions) fragment;
                                                paintActions.isProUser = ConfigManager.getInstance().isProUser();
                                                paintActions.refresh();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Seven event names share one listener. onDestroy unregisters it once, by the listener
        // reference.
        EventBus.register("avatar_paint_create_avatar_success", eventListener);
        EventBus.register("paint_save_success", eventListener);
        EventBus.register("delete_paint_success", eventListener);
        EventBus.register("avatar_fragment_gallery_postion_changed", eventListener);
        EventBus.register("notification_session_start", eventListener);
        EventBus.register("notification_daily_bonus_get_success", eventListener);
        EventBus.register("billing_pro_user_status_changed", eventListener);
    }

    @Override
    public void loadAvatars() {
        // AvatarLoader reports only whether any avatar exists. The gallery or the empty state is
        // then shown with the saved index kept, and updateState posts again to the main handler
        // itself.
        new AvatarLoader(new AvatarLoadListener() {
            @Override
            public void onLoaded(boolean hasAvatars) {
                Runnable r = () -> updateState(hasAvatars, false);
                AppExecutors.mainHandler.post(r);
            }
        }).load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery after destruction, so events can no longer reach this fragment's
        // views.
        EventBus.unregister(eventListener);
    }


}
