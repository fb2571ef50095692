/*
 * Runs a color-by-number painting screen for one SVG file whose path arrives in the launching
 * intent. SvgCustomView parses and draws the file, and its parse callback, posted to the main
 * thread, builds the horizontal color palette, selects the first color through findColorAnchor and
 * may place a one-time finger guide at that color's first region. Color completions reported by
 * the view shrink the adapter's color list, which either advances the selection or plays the
 * success animation. The bulb button zooms to a random unpainted region and spends a stored hint
 * count for non-pro users, or opens a dialog to get more hints when none are left. Share, save and
 * back all render the current progress with renderProgress and hand the bitmap to
 * ColorRegionLoader, while showHintOnStart and forceStart decide whether the parse callback or the
 * interstitial path hides the loading view.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.animation.ScatterFlowersAnimView;
import app.base.AdHost;
import app.base.AppContextHolder;
import app.config.ConfigManager;
import app.dialog.PromptDialog;
import app.helper.avatar.AvatarUtils;
import app.image.video.PaintVideoStore;
import core.listener.SelectListener;
import app.prefs.KeyValueStore;
import quavivik.bit.coloring.book.art.number.pixel.appcore.data.image.ArtRecords;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;
import app.base.sync.AvatarSync;
import quavivik.bit.coloring.book.art.number.pixel.features.bulbtips.BulbTipsItemView;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.view.SvgCustomView;
import app.feature.coin.CoinChangeListener;
import app.feature.coin.AvatarLimitStore;
import app.event.EventBus;
import app.event.EventListener;
import paint.region.ColorRegionLoader;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.BackCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.BannerAdListener;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.GuideCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.PaintCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.SaveCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.ShareCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.adapter.ColorPickAdapter;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.adapter.CompletionCallback;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.adapter.GridSpacingDecoration;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.number.geometry.PointD;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.AppExecutors;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.util.StorageGate;

/**
 * Uses inherited helpers it does not define here: showLoading, hideLoading, handler,
 * showInterstitialAd and runWithStoragePermission.
 */
public class NumberPaintActivity extends AdHost {
    // 当前选中的颜色值
    public String selectedColor = "";
    // SVG 资源文件路径
    public String filePath;
    /**
     * Set in onCreate only for non-pro users on a resource that is not free for the moment, from
     * ClickThrottle.tryAcquire. When true, an interstitial is shown and the parse callback leaves
     * the loading view up unless forceStart is also true.
     */
    public boolean showHintOnStart = false;
    /**
     * Read only in the parse callback. When true, the loading view is hidden after parsing even if
     * showHintOnStart asked to wait for the interstitial.
     */
    public boolean forceStart = false;
    /**
     * Dereferenced without null checks in findColorAnchor, renderProgress and saveColoredBitmap,
     * so those may only run after onCreate has bound it.
     */
    public SvgCustomView svgCustomView;
    /**
     * Used inside the parse callback even though it is assigned later in onCreate. This works
     * because that callback's body is posted to the main handler and runs after onCreate returns.
     */
    public RecyclerView colorPickList;
    /**
     * Stays null until the parse callback runs, so the completion listener checks it before
     * touching the color list.
     */
    public ColorPickAdapter colorAdapter;
    /**
     * Created only for non-pro users, so onDestroy checks it for null before destroying it.
     */
    public AdView bannerAd;
    /**
     * Set true once the parse callback has built the palette on the main thread.
     */
    public boolean svgParsed = false;

    /**
     * True when this launch added the finger guide. False when the stored flag shows it was
     * already shown. Left untouched when no anchor point or SVG data exists.
     */
    public boolean guideShown;

    /**
     * Started on full completion by resetting frameIndex and posting frameRunnable, and stopped in
     * onDestroy by clearing its handler.
     */
    public ScatterFlowersAnimView successAnimView;
    /**
     * Set by findColorAnchor to the first path of the selected color whose start point could be
     * mapped to view coordinates. It keeps its previous value when no such path is found.
     */
    public SvgPath selectedPathData; // 当前选中的路径数据

    /**
     * The order here matters: the layout must be set before any findViewById call, and the parse
     * listener must be registered before setSvgResource starts parsing.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.number_paint_activity_lut);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The original SVG path wins over the saved-art path when both extras exist. With
                // neither extra, finish() only schedules closing, so the rest of onCreate still
                // runs with filePath null.
                if (intent.hasExtra("key_paint_svg_original_path")) {
                    filePath = extras.getString("key_paint_svg_original_path");
                } else if (getIntent().hasExtra("key_paint_my_art_file_path")) {
                    filePath = extras.getString("key_paint_my_art_file_path");
                } else {
                    finish();
                }
            }
        }

        // The same listener instance is unregistered in onDestroy.
        EventBus.register("billing_pro_user_status_changed", billingListener);

        // 初始化灯泡提示 UI，Pro/订阅用户隐藏提示
        final TextView bulbTipDescTv = findViewById(R.id.number_paint_bulb_tip_description_tv);
        final ImageView bulbTipCoinIv = findViewById(R.id.number_paint_bulb_tip_coin_iv);
        // Shows one of three states. Pro users see neither view. Otherwise a stored count above
        // zero is shown as 10dip text, for example the default of 2 gives "2", and a count of zero
        // shows the coin icon instead. The dialog handlers receive this runnable so they can
        // refresh the button after hints are gained.
        final Runnable setBulbTipView = () -> {
            if (ConfigManager.getInstance().isProUser()) {
                // Pro或订阅用户隐藏
                bulbTipDescTv.setVisibility(View.GONE);
                bulbTipCoinIv.setVisibility(View.GONE);
            } else {
                int bulbTipCount = KeyValueStore.getInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", 2);
                if (bulbTipCount > 0) {
                    bulbTipDescTv.setVisibility(View.VISIBLE);
                    bulbTipCoinIv.setVisibility(View.GONE);
                    bulbTipDescTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    bulbTipDescTv.setText(String.valueOf(bulbTipCount));
                } else {
                    bulbTipDescTv.setVisibility(View.GONE);
                    bulbTipCoinIv.setVisibility(View.VISIBLE);
                }
            }
        };
        // Sets the initial state before the user can tap the bulb.
        setBulbTipView.run();

        // The loading view stays up until the parse callback, GuideCallback or the delayed
        // hideLoading removes it.
        showLoading(getString(R.string.loading_picture_sng));
        successAnimView = findViewById(R.id.number_paint_success_animation_v);
        svgCustomView = findViewById(R.id.number_paint_svg_custom_view);
        // The parse result is posted to the main handler because the handler builds the adapter
        // and adds views.
        // SVG 解析完成后初始化颜色列表
        svgCustomView.setOnSvgParseListener((svgPathDataList, colorList) -> AppExecutors.mainHandler.post(() -> {
            colorPickList.addItemDecoration(new GridSpacingDecoration(13, 7, 7));
            colorPickList.setLayoutManager(new LinearLayoutManager(colorPickList.getContext(),
                RecyclerView.HORIZONTAL, false));
            // 颜色选择适配器，处理选色与全部完成事件
            colorAdapter = new ColorPickAdapter(svgPathDataList, colorList, (SelectListener<String>) this::findColorAnchor, () -> AppExecutors.mainHandler.post(() -> {
                // 全部完成：播放成功动画并提示
                ScatterFlowersAnimView animView = successAnimView;
                if (animView != null) {
                    animView.setVisibility(View.VISIBLE);
                    // Resetting frameIndex to 0 makes the flower animation restart from its first
                    // frame each time the picture is finished.
                    animView.frameIndex = 0;
                    animView.handler.post(animView.frameRunnable);
                }
                Toast.makeText(NumberPaintActivity.this,
                    getString(R.string.paint_number_finished_sng), Toast.LENGTH_LONG).show();
                AvatarUtils.markTaskDone("ColorOneNumberPic", true);
            }));
            //将 ColorPickAdapter 设置为颜色拾取 RecyclerView 的适配器
            colorPickList.setAdapter(colorAdapter);

            //默认选中第一个颜色
            PointF firstPartPoint = null;
            // With an empty or null color list, no color is preselected and no guide is shown.
            // Otherwise findColorAnchor grays the first color's regions and returns a view-space
            // point, or null.
            if (colorList != null && colorList.size() > 0) {
                String firstColor = colorList.get(0);
                firstPartPoint = findColorAnchor(firstColor);
            }
            boolean isBulbStartGuideInNeed = showHintOnStart;
            boolean isBulbStartGuideForce = forceStart;
            svgParsed = true;
            // The loading view is hidden here unless a start hint is pending without force. For
            // example, showHintOnStart true with forceStart false leaves it for GuideCallback or
            // the 4200 ms delayed task. Every other combination hides it now.
            if (!isBulbStartGuideInNeed || isBulbStartGuideForce) {
                this.hideLoading();
            }
            if (firstPartPoint != null && svgCustomView.getSvgData() != null) {
                float firstPartPointX = firstPartPoint.x;
                float firstPartPointY = firstPartPoint.y;
                ViewGroup parentView = findViewById(R.id.number_paint_container_view);
                // 首次进入时显示手指引导动画
                if (!KeyValueStore.getBoolean("sp_filename_paint", "sp_key_number_paint_guide_show", false)) {
                    LottieAnimationView lottieAnimationView = new LottieAnimationView(parentView.getContext());
                    lottieAnimationView.setTag("NUMBER_GUIDE_VIEW_TAG");
                    lottieAnimationView.setAnimation("Lottie/NumberPaint/guide.json");
                    lottieAnimationView.setImageAssetsFolder("Lottie/NumberPaint");
                    // An INFINITE repeat count makes Lottie loop until the view is removed.
                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                    int width = parentView.getContext().getResources().getDimensionPixelSize(R.dimen.number_paint_guide_finger_width);
                    int height = parentView.getContext().getResources().getDimensionPixelSize(R.dimen.number_paint_guide_finger_height);
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
                    lottieAnimationView.setLayoutParams(layoutParams);
                    // The finger is offset by a quarter of its size so its tip lands near the
                    // anchor. For example, a width of 100 px and an anchor x of 400 give a view x
                    // of 400 - 25 = 375.
                    lottieAnimationView.setX(firstPartPointX - 0.25f * width);
                    lottieAnimationView.setY(firstPartPointY - 0.25f * height);
                    parentView.addView(lottieAnimationView);
                    lottieAnimationView.playAnimation();
                    KeyValueStore.putBoolean("sp_filename_paint", "sp_key_number_paint_guide_show", true);
                    guideShown = true;
                } else {
                    guideShown = false;
                }
            }
        }));
        // Started once the listener is set: a failed parse reports on the parse thread at once.
        svgCustomView.setSvgResource(filePath);//svg原文件
        //彩绘进度监听
        svgCustomView.setOnPaintStatusListenerListener(new SvgCustomView.PaintStatusListener() {
            @Override
            public void onColorCompleted(String colorCode) {
                AppExecutors.mainHandler.post(() -> {
                    // 从待完成颜色中移除，切换到下一个颜色或触发全部完成
                    ColorPickAdapter adapter = colorAdapter;
                    if (adapter != null) {
                        List<String> colors = adapter.colors;
                        // Unknown codes and repeated reports of a color already removed do
                        // nothing. For example, with colors [A, B, C], completing A leaves [B, C]
                        // and selects B. When C finishes last, the empty list fires the completion
                        // callback.
                        if (colors != null && colors.contains(colorCode)) {
                            adapter.colors.remove(colorCode);
                            if (adapter.colors.size() > 0) {
                                // The adapter's selectedColor is updated first, then the selection
                                // listener (findColorAnchor) grays the new color's regions. Its
                                // returned anchor point is ignored here.
                                String nextColor = adapter.selectedColor = adapter.colors.get(0);
                                SelectListener<String> selectListener = adapter.colorSelectListener;
                                if (selectListener != null) {
                                    selectListener.onColorSelected(nextColor);
                                }
                            } else {
                                CompletionCallback completionCallback = adapter.completionCallback;
                                if (completionCallback != null) {
                                    completionCallback.onCompleted();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        //点击灯泡提示
        final View bulbTipView = findViewById(R.id.number_paint_bulb_tip_fl);
        // The hint count is read at click time. Pro users always go straight to useBulbTip and
        // never spend or need a count.
        bulbTipView.setOnClickListener(mView -> {
            int bulbTipCount = KeyValueStore.getInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", 2);
            // Picks a random region from getDrawGraySvgPathData and zooms the view to that
            // region's exact path bounds. When that list is empty, nothing happens and no hint is
            // spent.
            final Runnable useBulbTip = () -> {
                if (svgCustomView != null) {
                    List<SvgPath> svgPathDataList = svgCustomView.getDrawGraySvgPathData();
                    int count = svgPathDataList.size();
                    if (count > 0) {
                        int i = new Random().nextInt(count);
                        SvgPath svgPathData = svgPathDataList.get(i);
                        if (svgPathData != null) {
                            //随机选一个未上色区域并定位过去
                            String colorCode = svgPathData.pathId;

                            final Path colorPath = svgPathData.path;
                            RectF rectF = new RectF();
                            colorPath.computeBounds(rectF, true);
                            svgCustomView.fitToRect(rectF);

                            if (ConfigManager.getInstance().isProUser()) {
                                // Pro或订阅用户隐藏
                                bulbTipDescTv.setVisibility(View.GONE);
                                bulbTipCoinIv.setVisibility(View.GONE);
                            } else {
                                // The count is decremented and clamped at zero. For example, 3
                                // becomes 2 and is shown as text, while 1 becomes 0, which shows
                                // the coin icon and stores 0.
                                int remainingCount = bulbTipCount - 1;
                                if (remainingCount <= 0) {
                                    bulbTipDescTv.setVisibility(View.GONE);
                                    bulbTipCoinIv.setVisibility(View.VISIBLE);
                                    remainingCount = 0;
                                } else {
                                    bulbTipDescTv.setVisibility(View.VISIBLE);
                                    bulbTipCoinIv.setVisibility(View.GONE);
                                    bulbTipDescTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                    bulbTipDescTv.setText(String.valueOf(remainingCount));
                                }
                                KeyValueStore.putInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", remainingCount);
                            }
                        }
                    }
                }
            };

            // Only a non-pro user with no hints left sees the dialog. Everyone else uses a hint
            // immediately.
            if (bulbTipCount <= 0 && !ConfigManager.getInstance().isProUser()) {
                //非PRO且无提示次数，弹出获取提示对话框
                final PromptDialog promptDialog = new PromptDialog(this, true);
                // The dialog cannot be dismissed by touching outside it. Back-key presses go to
                // PromptDialog.onDialogBackKeyCancel instead.
                promptDialog.dialog.setCancelable(false);
                final View dialogView = View.inflate(promptDialog.context, R.layout.dialog_bulb_tip_fullscreen_lut, null);
                promptDialog.dialog.setContentView(dialogView);
                promptDialog.dialog.setOnKeyListener(PromptDialog::onDialogBackKeyCancel);

                TextView coinsTv = dialogView.findViewById(R.id.tv_common_coin);
                if (null != coinsTv) {
                    coinsTv.setText(String.valueOf(AvatarLimitStore.getInstance().getCoins()));
                }

                // Keeps the coin total in the open dialog current when the coin store changes,
                // until the dialog closes.
                final CoinChangeListener limitListener = () -> PromptDialog.updateCoinText(dialogView, coinsTv);
                AvatarLimitStore.getInstance().coinListeners.add(limitListener);
                // Removing the listener on dismiss keeps the coin store from holding on to this
                // dialog's views after it closes.
                promptDialog.dialog.setOnDismissListener(d -> AvatarLimitStore.getInstance().coinListeners.remove(limitListener));

                final View imgCloseView = dialogView.findViewById(R.id.img_close);
                imgCloseView.setOnClickListener(promptDialog::onDismissClick);
                final BulbTipsItemView bulbTipsItemViewOne = dialogView.findViewById(R.id.bulb_tips_item_1_view);
                // Each of the six items calls its own PromptDialog handler with this activity and
                // setBulbTipView, so the bulb button reflects any hints gained.
                bulbTipsItemViewOne.setOnClickListener(mBulbTipItemView -> promptDialog.onBulbTipOneClick(this, setBulbTipView, mBulbTipItemView));

                final BulbTipsItemView bulbTipsItemViewTwo = dialogView.findViewById(R.id.bulb_tips_item_2_view);
                bulbTipsItemViewTwo.setOnClickListener(mBulbTipItemView -> promptDialog.onBulbTipTwoClick(this, setBulbTipView, mBulbTipItemView));

                final BulbTipsItemView bulbTipsItemViewThree = dialogView.findViewById(R.id.bulb_tips_item_3_view);
                bulbTipsItemViewThree.setOnClickListener(mBulbTipItemView -> promptDialog.onBulbTipFiveClick(this, setBulbTipView, mBulbTipItemView));

                final BulbTipsItemView bulbTipsItemViewFour = dialogView.findViewById(R.id.bulb_tips_item_4_view);
                bulbTipsItemViewFour.setOnClickListener(mBulbTipItemView -> promptDialog.onBulbTipTenClick(this, setBulbTipView, mBulbTipItemView));

                final BulbTipsItemView bulbTipsItemViewFive = dialogView.findViewById(R.id.bulb_tips_item_5_view);
                bulbTipsItemViewFive.setOnClickListener(mBulbTipItemView -> promptDialog.onBulbTipTwentyClick(this, setBulbTipView, mBulbTipItemView));

                final BulbTipsItemView bulbTipsItemViewSix = dialogView.findViewById(R.id.bulb_tips_item_6_view);
                bulbTipsItemViewSix.setOnClickListener(mBulbTipItemView -> promptDialog.onBulbTipFiftyClick(this, setBulbTipView, mBulbTipItemView));

                final ImageView bulbTipSubscribeIv = dialogView.findViewById(R.id.subscription_banner_iv);
                int radius = bulbTipSubscribeIv.getContext().getResources().getDimensionPixelSize(R.dimen.item_round_corner_radius);
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
                // Loads the subscription banner through Glide with rounded corners and no disk
                // cache. The same background drawable is used while loading and on error.
                AvatarUtils.getRequestManagerForContext(bulbTipSubscribeIv.getContext()).load(Integer.valueOf(R.drawable.subscription_banner_dle)).placeholder(R.drawable.loading_corner_bg_spe).error(R.drawable.loading_corner_bg_spe).diskCacheStrategy(DiskCacheStrategy.NONE).apply(options).into(bulbTipSubscribeIv);
                bulbTipSubscribeIv.setOnClickListener(mSubView -> promptDialog.onBulbTipSubscribe(this, mSubView));
                promptDialog.show();
            } else {
                //是PRO或有提示次数
                useBulbTip.run();
            }
        });
        colorPickList = findViewById(R.id.number_paint_color_pick_rv);
        new PromptDialog(this);

        //分享
        final ImageView shareIv = findViewById(R.id.number_paint_share_iv);
        // Sharing renders without saving to the album, so it runs at once without a storage
        // permission request. ShareCallback receives the result.
        shareIv.setOnClickListener(mView -> {
            trackClick("ShareImage");
            showLoading(getString(R.string.share_ing_sng));
            saveColoredBitmap(false, new ShareCallback(this));
        });
        // 保存图片到相册
        final View saveIv = findViewById(R.id.number_paint_save_iv);
        saveIv.setOnClickListener(mView -> {
            trackClick("SaveImage");
            if (svgCustomView != null) {
                // The saving message is shown only when StorageGate reports a pending state. The
                // save itself proceeds either way.
                if (StorageGate.isPending()) {
                    showLoading(getString(R.string.save_pics_message_sng));
                }
                saveColoredBitmap(true, new SaveCallback(this));
            } else {
                Toast.makeText(this, getString(R.string.save_failed_sng), Toast.LENGTH_SHORT).show();
            }
        });

        final View backView = findViewById(R.id.number_paint_back_iv);
        // Routes the toolbar back button through onBackPressed so progress is saved the same way
        // as with the system back key.
        backView.setOnClickListener(mView -> onBackPressed());

        //上报资源文件名
        String resName = PaintFileUtils.getLastPathSegment(filePath);
        String eventName = "App_NumberPaintActivity_OnCreate";
        String[] eventValues = {"ResName", resName};
        AvatarUtils.logFlurryEventPairs(eventName, eventValues);
        AvatarUtils.logAnalyticsEventPairs(eventName, eventValues);

        if (!ConfigManager.getInstance().isProUser()) {
            LinearLayout adContainer = findViewById(R.id.number_paint_banner_ads_ll);
            bannerAd = new AdView(adContainer.getContext(), "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.addView(bannerAd);
        }
        // The banner created in the block above is loaded here under the same pro check, and the
        // load is logged to both analytics sinks.
        if (!ConfigManager.getInstance().isProUser()) {
            BannerAdListener bannerAdListener = new BannerAdListener(this);
            bannerAd.loadAd(bannerAd.buildLoadAdConfig().withAdListener(bannerAdListener).build());
            String adEventName = "Ads_Facebook_Banner_Load";
            String[] adEventValues = {"From", "Settings"};
            AvatarUtils.logFlurryEventPairs(adEventName, adEventValues);
            AvatarUtils.logAnalyticsEventPairs(adEventName, adEventValues);
        }

        // 隐藏调试用的导出按钮
        final TextView debugTv = findViewById(R.id.debug_number_svg_color_export_tv);
        debugTv.setVisibility(View.GONE);

        // The resource counts as free for the moment when PaintFileUtils.getPaintLevel returns 2
        // for its file name without extension.
        boolean freeForMoment = PaintFileUtils.getPaintLevel(PaintFileUtils.getFileNameWithoutExtension(filePath)) == 2;
        // 非Pro且非限免资源时，按频率决定是否在开始时展示
        if (!ConfigManager.getInstance().isProUser() && !freeForMoment) {
            // AvatarSync.sync runs before tryAcquire(-1) decides whether the start hint is shown.
            AvatarSync.sync();
            showHintOnStart = ClickThrottle.tryAcquire(-1);
        }
        if (showHintOnStart) {
            // GuideCallback and the delayed post both call this same hideLoading runnable, so
            // hideLoading may run twice.
            final Runnable performTutorialTask = this::hideLoading;
            showInterstitialAd(new GuideCallback(this, performTutorialTask));
            // Whatever happens with the interstitial, the loading view is dismissed at the latest
            // 4200 ms after onCreate. Both paths may call hideLoading.
            handler.postDelayed(performTutorialTask, 4200L);
        }
    }

    /**
     * 选中颜色：标记该颜色的全部区域，并返回第一个区域起点在视图中的坐标
     *
     * @param hex 颜色值
     */
    public final PointF findColorAnchor(String hex) {
        // selectedColor is stored even when the hex cannot be parsed.
        selectedColor = hex;
        int color;
        // Any parse failure, including a malformed string, leaves color at 0. Then only paths
        // whose targetColor is 0 are grayed.
        try {
            color = Color.parseColor(hex);
        } catch (Exception e) {
            e.printStackTrace();
            color = 0;
        }
        Path searchPath = null;
        PointF targetPartPoint = null;

        //找起点
        boolean anchorAssumed = false;
        List<SvgPath> svgPathDataList = svgCustomView.getSvgPathDataList();
        if (svgPathDataList != null) {
            for (SvgPath svgPathData : svgPathDataList) {
                // Every path's grayed flag is reassigned, which clears the previous selection. For
                // example, switching from red to blue ungrays all red paths and grays all blue
                // ones.
                svgPathData.grayed = (svgPathData.targetColor == color);
                // Only the first matching path whose point maps successfully supplies the anchor.
                // Later matches are grayed but not measured.
                if (!anchorAssumed && svgPathData.grayed) {
                    searchPath = svgPathData.path;
                    int sampleCount = 20;
                    PointD[] partPoints = new PointD[sampleCount];
                    PathMeasure pathMeasure = new PathMeasure(searchPath, false);
                    float total = pathMeasure.getLength();
                    // Samples 20 evenly spaced points along the first contour. For example, a
                    // length of 200 gives a step of 10 and samples at 0, 10, …, 190. Only
                    // partPoints[0], the contour's start, is used afterwards.
                    float step = total / sampleCount;
                    float distance = 0f;
                    int index = 0;
                    float[] pos = new float[2];
                    while (distance < total && index < sampleCount) {
                        pathMeasure.getPosTan(distance, pos, null);

                        float x = pos[0];
                        float y = pos[1];
                        PointD point = new PointD(x, y);
                        partPoints[index] = point;

                        index++;
                        distance += step;
                    }
                    float[] firstPartPoint = {partPoints[0].x, partPoints[0].y};
                    float[] anotherPartPoint = null;
                    if (svgCustomView.svgData != null) {
                        // drawMatrix maps SVG coordinates to view coordinates in place. Without
                        // svgData, no anchor is set and the search moves on to the next matching
                        // path.
                        svgCustomView.drawMatrix.mapPoints(firstPartPoint);
                        anotherPartPoint = firstPartPoint;
                    }
                    if (anotherPartPoint != null) {
                        targetPartPoint = new PointF(anotherPartPoint[0], anotherPartPoint[1]);
                        selectedPathData = svgPathData; // 存储选中的路径数据
                        anchorAssumed = true;
                    }
                }
            }
        }
        // postInvalidate lets the view redraw the new gray state from any thread.
        svgCustomView.postInvalidate();
        return targetPartPoint;
    }

    /**
     * An empty or null share path shows a failure toast. Otherwise the share dialog receives both
     * the rendered file and the source SVG path.
     */
    public static void shareFile(NumberPaintActivity activity, String shareFilePath) {
        if (TextUtils.isEmpty(shareFilePath)) {
            Toast.makeText(activity, activity.getString(R.string.share_failed_sng), Toast.LENGTH_SHORT).show();
        } else {
            PhotoEditUtils.showShareDialog(activity, shareFilePath, activity.filePath, 1, true);
        }
    }

    /**
     * Each click event carries the action name and the resource's last path segment.
     */
    public final void trackClick(String action) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Type", action);
        eventParams.put("ResName", PaintFileUtils.getLastPathSegment(filePath));
        AvatarUtils.logEventToAllSdks("App_NumberPaintActivity_Clicked", eventParams);
    }

    /**
     * When an SVG is loaded, progress is rendered and saved (not to the album) synchronously
     * before ArtRecords is updated and the activity is finished by super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (svgCustomView != null && svgCustomView.hasSvg) {
            saveColoredBitmap(false, new BackCallback(this));
        }
        ArtRecords.update(filePath, new PaintCallback(this));
        super.onBackPressed();
    }

    /**
     * 将当前上色结果绘制为图片并导出。
     *
     * @param toAlbum 是否保存到相册
     */
    public final void saveColoredBitmap(boolean toAlbum, ColorRegionLoader.SaveCallback callback) {
        // Renders the current progress into a new bitmap and hands it to
        // ColorRegionLoader.saveBitmap. The bitmap size comes from getExportSize for the SVG's
        // proportions.
        Runnable imageSaveTask = () -> {
            float[] svgSize = svgCustomView.getSvgSize();
            // 按画布比例计算导出尺寸
            int[] renderSize = ColorRegionLoader.getExportSize(svgSize[0], svgSize[1]);
            // The completed ids come from ColorRegionLoader.parseColorList for this file and are
            // copied, so subList views in the video renderer read a list this method owns.
            List<String> completedColorIds = new ArrayList<>(ColorRegionLoader.parseColorList(filePath));
            Bitmap outputBitmap = renderProgress(completedColorIds, renderSize[0], renderSize[1]);
            String picFileName = PaintFileUtils.getFileNameWithoutExtension(filePath);
            // When there is no SVG data or no file name, nothing is exported and the callback is
            // told of the failure.
            if (outputBitmap != null && !TextUtils.isEmpty(picFileName)) {
                // PaintVideoStore is given a renderer that draws only the first steps completed
                // ids. The order of completedColorIds therefore sets the order of the replay
                // frames.
                PaintVideoStore.save(outputBitmap, picFileName, 1, completedColorIds.size(),
                        (steps, width, height) -> renderProgress(completedColorIds.subList(0, steps), width, height));
                ColorRegionLoader.saveBitmap(outputBitmap, picFileName, 1, true, toAlbum, callback);
            } else if (callback != null) {
                callback.onSaveFailed();
            }
        };
        // Only album saves go through runWithStoragePermission. Share and back render immediately
        // on the calling thread.
        if (toAlbum) {
            runWithStoragePermission(imageSaveTask);
        } else {
            imageSaveTask.run();
        }
    }

    /**
     * Draws the paint at bitmapWidth x bitmapHeight with the given regions finished; null without
     * SVG data.
     */
    public final Bitmap renderProgress(List<String> completedColorIds, int bitmapWidth, int bitmapHeight) {
        // Fits the SVG into the bitmap and centers it. For example, a 100x200 SVG in a 1000x1000
        // bitmap gives scale min(10, 5) = 5. Scaling about (50, 100) keeps that point fixed, then
        // translating by (450, 400) moves it to the center (500, 500).
        List<SvgPath> svgPathDataList = svgCustomView.getSvgPathDataList();
        SvgDocument svgData = svgCustomView.getSvgData();
        Bitmap outputBitmap;
        if (svgData == null) {
            outputBitmap = null;
        } else {
            float intrinsicWidth = svgData.width;
            float intrinsicHeight = svgData.height;

            Matrix drawMatrix = new Matrix();
            // 计算初始缩放比例
            float initialScale = Math.min(bitmapWidth / intrinsicWidth,
                bitmapHeight / intrinsicHeight);
            float centerX = intrinsicWidth / 2.0F;
            float centerY = intrinsicHeight / 2.0F;
            // 以SVG中心缩放，再将SVG中心移动到图片中心
            drawMatrix.postScale(initialScale, initialScale, centerX, centerY);
            drawMatrix.postTranslate(bitmapWidth / 2.0F - centerX, bitmapHeight / 2.0F - centerY);

            outputBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_4444);
            Paint paint = new Paint();
            paint.setAntiAlias(true); // 设置抗锯齿
            final int colorWhite = ContextCompat.getColor(AppContextHolder.appContext, R.color.common_white_col);
            Canvas canvas = new Canvas(outputBitmap);
            RectF dst = new RectF();
            dst.set(svgData.bounds);
            drawMatrix.mapRect(dst);
            // The canvas is cleared to white and then covered by a full-bitmap rectangle in the
            // black color, so any gaps between paths show black.
            canvas.drawColor(colorWhite);
            paint.setColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.common_black_col));
            canvas.drawRect(0, 0, bitmapWidth - 0, bitmapHeight - 0, paint);
            canvas.setDrawFilter(StreamDecoder.drawFilter);
            Paint paintLinearGradient = new Paint();
            paintLinearGradient.setAntiAlias(true);
            paintLinearGradient.setStyle(Paint.Style.FILL);

            Path mPath;
            int selfParsedColor;
            // Paths are drawn in list order, so later paths paint over earlier ones where they
            // overlap.
            for (SvgPath svgPathData : svgPathDataList) {
                if (svgPathData != null) {
                    canvas.save();
                    canvas.setMatrix(drawMatrix);
                    final String colorCode = svgPathData.pathId;
                    // Matching is by pathId against the completed ids. For example, with completed
                    // ids ["#ff0000"], only paths whose pathId is "#ff0000" get their targetColor,
                    // and every other path is filled white.
                    if (completedColorIds.contains(colorCode)) {
                        // 已完成的颜色使用原色
                        selfParsedColor = svgPathData.targetColor;
                        paint.setColor(selfParsedColor);
                    } else {
                        // 其它区域填白色
                        paint.setColor(colorWhite);
                    }
                    boolean hasTransform = svgPathData.transform != null;
                    // A path's own transform is concatenated on top of drawMatrix and undone right
                    // after that path is drawn.
                    if (hasTransform) {
                        canvas.save();
                        canvas.concat(svgPathData.transform);
                    }
                    // Gradient paths are drawn into an offscreen layer. A gradient rectangle drawn
                    // with SRC_IN then keeps only the pixels that the path covered, so the
                    // gradient takes the path's shape.
                    if (svgPathData.gradientColors != null) {
                        mPath = svgPathData.path;
                        // 计算路径的边界矩形
                        RectF bounds = new RectF();
                        mPath.computeBounds(bounds, true);
                        final float x = bounds.left;
                        final float y = bounds.top;
                        final float width = bounds.width();
                        final float height = bounds.bottom;
                        // 保存当前画布状态
                        int saveCount = canvas.saveLayerAlpha(x, y, x + width, height, 581, Canvas.ALL_SAVE_FLAG);
                        // 绘制路径
                        canvas.drawPath(mPath, paint);

                        // 渐变
                        paintLinearGradient.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left + bounds.width(), bounds.bottom, svgPathData.gradientColors, null, Shader.TileMode.CLAMP));
                        // 设置 PorterDuff 模式为 SRC_IN
                        paintLinearGradient.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        // 只绘制路径区域
                        canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width(), bounds.bottom, paintLinearGradient);
                        // The gradient paint is reused for later paths, so its transfer mode is
                        // reset after each use.
                        paintLinearGradient.setXfermode(null);

                        // 恢复离屏画布状态
                        canvas.restoreToCount(saveCount);
                    } else {
                        // 绘制路径
                        canvas.drawPath(svgPathData.path, paint);
                    }

                    if (hasTransform) {
                        canvas.restore();
                    }
                }
            }
        }
        return outputBitmap;
    }

    /**
     * The banner is destroyed before super.onDestroy. Clearing the animation handler stops
     * frameRunnable from posting frames after the activity is gone.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
        if (successAnimView != null) {
            successAnimView.frameIndex = 0;
            successAnimView.handler.removeCallbacksAndMessages(null);
            successAnimView.setVisibility(View.GONE);
        }
        EventBus.unregister(billingListener);
    }

    /**
     * Registered for the pro-status event in onCreate and removed in onDestroy. Because it is one
     * field, the same instance reaches both calls.
     */
    public EventListener billingListener = (event, channel) -> {
        switch (event) {
            case "billing_pro_user_status_changed":
                break;
            default:
                break;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On request code 2 with RESULT_OK, both bulb views are hidden through a post to the main
        // handler.
        if ((requestCode == 2) && (resultCode == RESULT_OK)) {
            final Runnable setBulbTipView = () -> {
                final TextView bulbTipDescTv = findViewById(R.id.number_paint_bulb_tip_description_tv);
                final ImageView bulbTipCoinIv = findViewById(R.id.number_paint_bulb_tip_coin_iv);
                bulbTipDescTv.setVisibility(View.GONE);
                bulbTipCoinIv.setVisibility(View.GONE);
            };
            AppExecutors.mainHandler.post(setBulbTipView);
        }
    }
}
