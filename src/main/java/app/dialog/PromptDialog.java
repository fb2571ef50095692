/*
 * Builds and shows the app's modal prompts on the dialog inherited from BaseDialog. These cover
 * hints with a don't-show checkbox, paint unlock gates, coin purchase and shortage prompts, the
 * coin task center, finished-painting and avatar share screens with repaint and delete
 * confirmations, rating, language choice and the photo-edit back prompt. Most show methods inflate
 * one layout into the inherited dialog, wire its buttons and call show(), and several click
 * handlers open a fresh PromptDialog for a follow-up prompt instead of reusing this one. Unlock
 * decisions combine ConfigManager's pro flag, per-paint flags in KeyValueStore and the coin
 * balance in AvatarLimitStore. The instance fields carry state from a show or bind method to the
 * click and video callbacks that run afterwards.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.base.sync.AvatarSync;
import app.base.BaseDialog;
import app.callback.BorderSelectListener;
import app.callback.TextLayerCallback;
import app.config.ConfigManager;
import app.config.PaintPicker;
import app.base.AdHost;
import app.base.AppContextHolder;
import app.base.DialogHost;
import app.data.PaintCategories;
import app.helper.avatar.AvatarUtils;
import app.helper.avatar.LanguageItem;
import app.share.more.ShareItemDecoration;
import app.share.more.ShareMoreAdapter;
import app.feature.coin.AvatarLimitStore;
import app.feature.coin.CoinChangeListener;
import app.photoedit.util.DailyBonusFragment;
import app.photoedit.util.PhotoEditUtils;
import app.event.EventBus;
import avatar.storage.AvatarFileUtils;
import app.feature.loader.model.PaintUriModel;
import app.feature.locale.LocaleRestarter;
import app.paint.model.PaintItem;
import app.feature.photoedit.back.PhotoEditBackListener;
import app.feature.works.border.BorderAdapter;
import app.paint.border.BorderItem;
import app.feature.works.border.BorderItemDecoration;
import paint.region.ColorRegionLoader;
import app.image.ImageRequestBuilder;
import app.image.ImageRequestManager;
import app.prefs.KeyValueStore;
import paint.file.util.AppExecutors;
import paint.file.util.ClickThrottle;
import paint.file.util.DensityUtils;
import paint.file.util.PaintFileUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.DraggedTextView;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.TextureVideoView;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.taskcenter.TaskItemView;

/**
 * Every method works through the context and dialog fields inherited from BaseDialog. The three
 * constructors only choose how BaseDialog sizes the window: a default ratio pair, explicit width
 * and height ratios, or a full-screen flag.
 */
public class PromptDialog extends BaseDialog {
    /**
     * Static, so it is shared by every instance; both rate-alert buttons clear it when they close
     * the alert.
     */
    public static boolean sRateAlertPending;
    /**
     * Becomes true as soon as a video path is handed to a TextureVideoView, even before the player
     * has prepared. It becomes false on release or detach. The play-and-share clicks read it to
     * choose between sharing now and waiting.
     */
    public boolean videoReady = false;
    /**
     * Records a share that was requested while no video was ready. The next playVideoWithCover or
     * playPreviewVideo consumes it by sharing the video path. Release or detach drops it without
     * sharing.
     */
    public boolean pendingVideoPlay = false;
    /**
     * Image path that the avatar share dialog's share and save buttons act on when tapped. It
     * changes when the watermarked copy is ready or when another preset image is picked from the
     * strip.
     */
    public String currentImagePath = "";
    /**
     * Set by bindPaintPreview. onCustomColorClick and onNumberColorClick open this paint, so a
     * preview must have been bound on this instance before those clicks can work.
     */
    public PaintItem currentPaint = null;

    public PromptDialog(Context context) {
        super(context, 0.7f, 0);
    }

    /**
     * Sets the badges and unlock markers of one paint card inside parent. All six unlock markers
     * are hidden first. The level from getPaintLevel then picks which pair becomes visible: levels
     * 1 and 11 to 14 show the coin markers, level 2 the video markers and level 3 the pro markers.
     * Pro users get no level icon and no markers. The method ends by showing the progress
     * percentage unless a finished output makes it pointless. onCustomColorClick and
     * onNumberColorClick later read these marker visibilities to decide how to unlock.
     */
    public final void bindPaintTags(PaintItem item, View parent) {
        // When true, the whole level switch is skipped. Every marker then stays hidden and the
        // colour clicks open the paint directly.
        boolean removeAds = ConfigManager.getInstance().isProUser();

        View numberTag = parent.findViewById(R.id.number_paint_tag_cv);
        View newTag = parent.findViewById(R.id.new_tag_cv);
        View hotTag = parent.findViewById(R.id.hot_tag_cv);
        ImageView levelIcon = parent.findViewById(R.id.paint_tag_iv);
        TextView percent = parent.findViewById(R.id.number_paint_percent_tv);

        View customWatch = parent.findViewById(R.id.custom_color_watch_video_iv);
        View customCoin = parent.findViewById(R.id.custom_color_coin_iv);
        View customPro = parent.findViewById(R.id.custom_color_pro_iv);
        View numberWatch = parent.findViewById(R.id.number_color_watch_video_iv);
        View numberCoin = parent.findViewById(R.id.number_color_coin_iv);
        View numberPro = parent.findViewById(R.id.number_color_pro_iv);

        // Reset before anything else so that a recycled card view never keeps the markers of the
        // paint it showed before.
        customWatch.setVisibility(View.GONE);
        customCoin.setVisibility(View.GONE);
        customPro.setVisibility(View.GONE);
        numberWatch.setVisibility(View.GONE);
        numberCoin.setVisibility(View.GONE);
        numberPro.setVisibility(View.GONE);

        String name = item.name;
        // Each badge is decided independently, so one paint can show the number, new and hot
        // badges together.
        numberTag.setVisibility(PaintFileUtils.isTaggedPaint(name) ? View.VISIBLE : View.GONE);
        newTag.setVisibility(PaintFileUtils.isRecentPaint(name) ? View.VISIBLE : View.GONE);
        hotTag.setVisibility(PaintFileUtils.isSpecialPaint(name) ? View.VISIBLE : View.GONE);

        int level = PaintFileUtils.getPaintLevel(name);
        if (!removeAds) {
            switch (level) {
                case 1:
                    // The coin flag defaults to true and is set to false once the paint is bought.
                    // After a purchase the coin icon disappears while the coin markers still show.
                    // The purchase happens in openPaint, onCustomColorClick or onNumberColorClick.
                    levelIcon.setVisibility(KeyValueStore.getBoolean("sp_filename_resource", name, true) ? View.VISIBLE : View.GONE);
                    levelIcon.setImageResource(R.drawable.tag_coin_20_dle);
                    customCoin.setVisibility(View.VISIBLE);
                    numberCoin.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Video and pro levels show their icon unconditionally, because no purchase
                    // flag is recorded for them.
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageResource(R.drawable.tag_reward_video_dle);
                    customWatch.setVisibility(View.VISIBLE);
                    numberWatch.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    levelIcon.setVisibility(View.VISIBLE);
                    levelIcon.setImageResource(R.drawable.tag_pro_dle);
                    customPro.setVisibility(View.VISIBLE);
                    numberPro.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    levelIcon.setVisibility(KeyValueStore.getBoolean("sp_filename_resource", name, true) ? View.VISIBLE : View.GONE);
                    levelIcon.setImageResource(R.drawable.tag_coin_30_dle);
                    customCoin.setVisibility(View.VISIBLE);
                    numberCoin.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    levelIcon.setVisibility(KeyValueStore.getBoolean("sp_filename_resource", name, true) ? View.VISIBLE : View.GONE);
                    levelIcon.setImageResource(R.drawable.tag_coin_50_dle);
                    customCoin.setVisibility(View.VISIBLE);
                    numberCoin.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    levelIcon.setVisibility(KeyValueStore.getBoolean("sp_filename_resource", name, true) ? View.VISIBLE : View.GONE);
                    levelIcon.setImageResource(R.drawable.tag_coin_80_dle);
                    customCoin.setVisibility(View.VISIBLE);
                    numberCoin.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    levelIcon.setVisibility(KeyValueStore.getBoolean("sp_filename_resource", name, true) ? View.VISIBLE : View.GONE);
                    levelIcon.setImageResource(R.drawable.tag_coin_100_dle);
                    customCoin.setVisibility(View.VISIBLE);
                    numberCoin.setVisibility(View.VISIBLE);
                    break;
                // Any other level, including 0, counts as free: no icon and no unlock marker.
                default:
                    levelIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        // Last paint type used for this paint, defaulting to 0. The checks below compare it with
        // the three saved outputs, which getPaintPath builds for types 0, 1 and 2 from the same
        // asset URI.
        int type = KeyValueStore.getInt("sp_filename_last_paint", name, 0);
        String full = PhotoEditUtils.getAssetUri(item);
        String defaultPath = PaintFileUtils.getPaintPath(full, 0);
        String fullPath = PaintFileUtils.getPaintPath(full, 2);
        String numberPath = PaintFileUtils.getPaintPath(full, 1);
        boolean hasDefault = new File(defaultPath).exists();
        boolean hasNumber = new File(numberPath).exists();

        // The percentage is hidden when a finished picture of the last used paint type exists
        boolean skipPercent = (new File(fullPath).exists() && type == 2)
                || (hasDefault && hasNumber ? type == 0 : !hasDefault && !hasNumber || hasDefault);

        // Worked cases of skipPercent. A type-2 file with stored type 2 always skips the
        // percentage. With both type-0 and type-1 files it skips only when the type is 0. With
        // only the type-0 file it skips. With neither file it skips. With only the type-1 file,
        // and without the type-2 match, the percentage is shown.
        if (!skipPercent) {
            // getPercentText supplies the label text for this paint. An empty result falls through
            // to hiding the label, just as a skipped percentage does.
            String p = ColorRegionLoader.getPercentText(full);
            if (!TextUtils.isEmpty(p)) {
                p.equals("100%");
                percent.setVisibility(View.VISIBLE);
                percent.setText(p);
                return;
            }
        }
        percent.setVisibility(View.GONE);
    }

    /**
     * Opens a paint tapped in a list and charges for it first unless the user is pro. force skips
     * every check and shows the finished dialog for the type-1 output. Otherwise task picks the
     * screen. Tagged paints show the painted dialog when the output for level exists, or else the
     * choice between number and free colouring. Untagged paints open the free editor directly.
     * cost selects the gate: a high tier with the coin flag still true asks for coins, 3 opens the
     * subscription, 2 plays a rewarded ad when the host supports ads. Every other case runs task
     * immediately.
     */
    public static void openPaint(DialogHost dh, final PaintItem item, final int level, int cost, boolean force) {
        String name = item.name;
        // Only the type-2 and type-1 outputs in the art folder are checked here, and level decides
        // which one matters.
        String paintedPath = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(name, 2) + ".png";
        String number1Path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(name, 1) + ".png";

        if (force) {
            // Full-screen dialog for the type-1 output. The type passed along is 1, so its repaint
            // restarts number painting.
            PromptDialog paintedDialog = new PromptDialog(dh, true);
            paintedDialog.showNumberPaintFinished(dh, item, number1Path, 1);
            return;
        }
        Runnable task = () -> {
            if (PaintFileUtils.isTaggedPaint(name)) {
                PromptDialog promptDialog;
                // level doubles as the output type: 2 checks the type-2 file and 1 checks the
                // type-1 file. Any other level always leads to the not-painted dialog.
                if ((level == 2 && new File(paintedPath).exists())
                        || (level == 1 && new File(number1Path).exists())) {
                    promptDialog = new PromptDialog(dh, true);
                    promptDialog.showPaintedDialog(dh, item, level);
                } else {
                    // Uses width ratio 1 and height ratio 0, unlike the full-screen painted dialog
                    // above.
                    PromptDialog noPaintedDialog = new PromptDialog(dh, 1f, 0);
                    noPaintedDialog.showNoPaintedDialog(dh, item);
                }
            } else {
                PhotoEditUtils.openFreePaintEditor(dh, item, false);
            }
        };
        // Pro users bypass every gate below, including coin prices, the subscription prompt and
        // ads.
        if (ConfigManager.getInstance().isProUser()) {
            task.run();
            return;
        }

        String svgPreview = PhotoEditUtils.getSvgPreviewPath(name);
        // A high-tier paint whose coin flag is already false falls through to task.run() at the
        // end. A paid unlock is therefore charged only once.
        if (PhotoEditUtils.isHighTier(cost)) {
            boolean isCoinSvg = KeyValueStore.getBoolean("sp_filename_resource", name, true);
            if (isCoinSvg) {
                PromptDialog dialog = new PromptDialog(dh, 0.83f, 0f);
                // The dialog shows mapRewardCoins(cost), the same price the click below charges.
                dialog.showCoinPurchaseDialog(svgPreview, 0, cost, v -> {
                    int coins = AvatarLimitStore.getInstance().getCoins();
                    int reward = PhotoEditUtils.mapRewardCoins(cost);
                    // With too few coins, the purchase dialog is replaced by the not-enough dialog
                    // and task never runs. No coins are taken.
                    if (coins >= reward) {
                        AvatarLimitStore.getInstance().spendCoins(reward);
                        // Clearing the flag marks the paint as bought. bindPaintTags then hides
                        // its coin icon, and later opens skip the purchase dialog.
                        KeyValueStore.putBoolean("sp_filename_resource", name, false);
                        task.run();
                        dialog.dismiss();
                        // Broadcast after the paint has opened so that other screens can refresh
                        // their own unlock state.
                        EventBus.post("coin_unlock_resource_success");
                    } else {
                        PromptDialog notEnough = new PromptDialog(dh, 0.83f, 0f);
                        notEnough.showCoinNotEnoughDialog(dh, svgPreview, 0);
                        dialog.dismiss();
                    }
                });
                return;
            }
        } else if (cost == 3) {
            PhotoEditUtils.openSubscribe(dh, 2, "ProArtListItemClick");
            return;
        } else if (cost == 2) {
            // Without an AdHost the ad gate is skipped and task runs below for free. If the ad
            // fails, the video error dialog is shown and task does not run.
            if (dh instanceof AdHost) {
                ((AdHost) dh).showRewardedAd(task, () -> AvatarUtils.showVideoErrorDialog(dh), true);
                return;
            }
        }
        task.run();
    }

    /**
     * Shows a one-button hint unless the user ticked "don't show" for this key before. The flag
     * lives in the "Quavivik_SP" preferences, defaults to true, and is only ever written as false,
     * so a hidden hint never returns for that key.
     */
    public final void showCheckboxDialog(String title, CharSequence message, final String key) {
        SharedPreferences preferences = context.getSharedPreferences("Quavivik_SP", Context.MODE_PRIVATE);
        boolean prompt = preferences.getBoolean(key,true);
        if (!prompt) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_with_checkbox_lut, null);
        TextView dialogMessage = (TextView) contentView.findViewById(fly.color.libopencv.R.id.content);
        final CheckBox cb = (CheckBox) contentView.findViewById(R.id.checkbox_dontshow);
        dialogMessage.setText(message);
        showCheckboxDialogView(title, contentView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A throttled second tap is ignored and the dialog stays open.
                if (ClickThrottle.isFastDoubleClick()) {
                    return;
                }
                // Only a ticked box writes the flag. Closing with the box unticked lets the same
                // hint appear again on its next call.
                if (cb.isChecked()) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("Quavivik_SP",
                            Context.MODE_PRIVATE).edit();
                    editor.putBoolean(key, false);
                    editor.apply();
                }
                dismiss();
            }
        });
    }

    /**
     * The last argument is the preference key. Changing it would make the hint reappear for users
     * who had already hidden it.
     */
    public void showGradualModeHint() {
        showCheckboxDialog(context.getString(R.string.paint_gradual_mode_title_sng),
                context.getString(R.string.paint_gradual_mode_hint_sng),
               "gradual_model");
    }

    public void showPickColorHint() {
        showCheckboxDialog(context.getString(R.string.paint_pick_color_sng),
                context.getString(R.string.paint_pick_color_hint_sng),
                "pick_color_dialog_enable");
    }

    /**
     * Not cancelable by outside taps. Back cancels through the key listener and the close icon
     * dismisses. The guide button logs the click, then looks for the Instagram app among the apps
     * that can view the profile link. It targets the app directly when it is installed and
     * otherwise opens the same link as a web page. The dialog closes after either path.
     */
    public void showInstagramGuide() {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.instagram_guide_lut, null);
        dialog.setContentView(view);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        TextView tvGuide = (TextView) view.findViewById(R.id.ins_guide_btn_tv);
        tvGuide.setOnClickListener(v -> {
            boolean hasInstagram = false;
            String[] clickParams = new String[0];
            AvatarUtils.logAnalyticsEventPairs("App_Ins_Guide_Click", clickParams);
            AvatarUtils.logFlurryEventPairs("App_Ins_Guide_Click", clickParams);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/example_studio"));
            // queryIntentActivities lists every app able to view the link, and the app is
            // recognised only by its exact package name.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (TextUtils.equals(info.activityInfo.packageName, "com.instagram.android")) {
                    hasInstagram = true;
                    break;
                }
            }
            if (hasInstagram) {
                intent.setPackage("com.instagram.android");
                context.startActivity(intent);
            } else {
                PhotoEditUtils.openWebPage(context, "https://www.instagram.com/example_studio", "");
            }
            dismiss();
        });
        show();
        // Written right after show(), so it records that the guide was displayed even if the user
        // backs out without tapping anything.
        KeyValueStore.putBoolean("sp_key_ins_guide_dialog_showd", true);
        String[] showParams = new String[0];
        AvatarUtils.logAnalyticsEventPairs("App_Ins_Guide_Show", showParams);
        AvatarUtils.logFlurryEventPairs("App_Ins_Guide_Show", showParams);
    }

    /**
     * Either choice runs its optional callback and then dismisses. Close dismisses without running
     * a callback and tells the host through dismissMainPanel. Fast double taps on a choice are
     * ignored, so a callback cannot run twice from one quick double tap.
     */
    public void showGenderSelectDialog(Runnable onBoy, Runnable onGirl) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.ap_dialog_gender_select_lut, null);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            dismissMainPanel(v.getContext());
        });
        view.findViewById(R.id.ll_boy).setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            if (onBoy != null) onBoy.run();
            dismiss();
        });
        view.findViewById(R.id.ll_girl).setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            if (onGirl != null) onGirl.run();
            dismiss();
        });
        dialog.setContentView(view);
        show();
    }

    /**
     * The title and price both show a fixed 200 coins. The button only forwards the tap to
     * clickListener and does not dismiss, so the caller decides whether the dialog closes. Only
     * the close icon dismisses by itself.
     */
    public void showAvatarCoinLimitDialog(View.OnClickListener clickListener) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.ap_dialog_avatar_coin_limit_lut, null);
        dialog.setContentView(view);

        ImageView ivClose = (ImageView) view.findViewById(R.id.close_iv);
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            dismissMainPanel(ivClose.getContext());
        });

        View buttonLL = view.findViewById(R.id.button_ll);

        TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        // The coin count is passed as the format argument of the localised title string.
        tvTitle.setText(tvTitle.getContext().getString(R.string.ap_avatar_limit_coin_title_sng, Integer.valueOf(200)));

        TextView tvCoinPrice = view.findViewById(R.id.coin_tv);
        tvCoinPrice.setText(String.valueOf(200));

        buttonLL.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });

        show();
    }

    /**
     * As with the coin limit dialog, the button forwards the throttled tap to clickListener
     * without dismissing. Only close dismisses and notifies the host.
     */
    public void showAvatarAdsLimitDialog(View.OnClickListener clickListener) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.ap_dialog_avatar_ads_limit_lut, null);
        dialog.setContentView(view);

        ImageView ivClose = (ImageView) view.findViewById(R.id.close_iv);
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            dismissMainPanel(ivClose.getContext());
        });

        view.findViewById(R.id.button_ll).setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });

        show();
    }

    /**
     * The button goes through invokeClickListener for the same throttled forwarding. As in the
     * other limit dialogs, only close dismisses on its own.
     */
    public void showAvatarProLimitDialog(View.OnClickListener clickListener) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.ap_dialog_avatar_pro_limit_lut, null);
        dialog.setContentView(view);

        ImageView ivClose = (ImageView) view.findViewById(R.id.close_iv);
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
            dismissMainPanel(ivClose.getContext());
        });

        TextView tvButton = (TextView) view.findViewById(R.id.button_tv);
        tvButton.setOnClickListener(v -> invokeClickListener(clickListener, v));

        show();
    }

    /**
     * Fast repeat taps and a null listener are both dropped silently.
     */
    public static void invokeClickListener(View.OnClickListener listener, View v) {
        if (ClickThrottle.isFastDoubleClick()) return;
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Dismisses first in every case. Blank or whitespace-only text adds nothing, while non-blank
     * text is added exactly as typed, surrounding spaces included. The new bold DraggedTextView
     * copies the editor's colour and pixel size and is handed to packet, which owns placing it.
     */
    public void addTextToCanvas(EditText textBox, TextLayerCallback packet, View view) {
        boolean isEmpty = textBox.getText().toString().trim().isEmpty();
        dismiss();
        if (!isEmpty) {
            String text = textBox.getText().toString();
            int textColor = textBox.getCurrentTextColor();
            int textSize = (int) textBox.getTextSize();
            DraggedTextView tv = new DraggedTextView(context);
            tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            tv.setText(text);
            // getTextSize returns pixels, so the size is set in pixels to match the editor
            // exactly. The int cast drops any fractional pixel.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setClickable(true);
            tv.setTypeface(null, Typeface.BOLD);
            packet.onTextAdded(tv);
        }
    }

    /**
     * Maps the checked radio id to a size in sp taken from TextSizeConfig. An unknown id returns
     * early and leaves the editor's size unchanged.
     */
    public static void applyTextSize(EditText etText, RadioGroup size, int id) {
        int sp;
        switch (id) {
            case R.id.small:
                sp = TextSizeConfig.getInstance().small;
                break;
            case R.id.middle:
                sp = TextSizeConfig.getInstance().middle;
                break;
            case R.id.large:
                sp = TextSizeConfig.getInstance().large;
                break;
            case R.id.huge:
                sp = TextSizeConfig.getInstance().huge;
                break;
            default:
                return;
        }
        etText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Posts through the view so that the label is updated on the UI thread whatever thread calls
     * this. A null label is ignored.
     */
    public static void updateCoinText(View view, TextView tvCommonCoin) {
        view.post(() -> {
            if (tvCommonCoin != null) {
                tvCommonCoin.setText(String.valueOf(AvatarLimitStore.getInstance().getCoins()));
            }
        });
    }

    /**
     * Full-screen coin task center; a null activity shows nothing. The coin label follows the
     * balance through a listener added to AvatarLimitStore.coinListeners, removed again when the
     * dialog is dismissed or cancelled by any path.
     */
    public void showTaskCenter(Activity activity, boolean fromUser) {
        if (activity == null) {
            return;
        }
        // Outside taps do nothing. The center closes only through back, the close icon, the banner
        // or a task action.
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_task_center_fullscreen_lut, null);
        dialog.setContentView(view);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });

        TextView tvCommonCoin = view.findViewById(R.id.tv_common_coin);
        if (tvCommonCoin != null) {
            tvCommonCoin.setText(String.valueOf(AvatarLimitStore.getInstance().getCoins()));
        }

        // Posting through the view runs the label update on the UI thread, whichever thread
        // notifies the listener.
        CoinChangeListener coinChangeListener = () -> view.post(() -> {
            if (tvCommonCoin != null) {
                tvCommonCoin.setText(String.valueOf(AvatarLimitStore.getInstance().getCoins()));
            }
        });
        AvatarLimitStore.getInstance().coinListeners.add(coinChangeListener);
        dialog.setOnDismissListener(d -> AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener));

        View imgClose = view.findViewById(R.id.img_close);
        imgClose.setOnClickListener(v -> {
            String[] params = {"Type", "Close"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            dialog.dismiss();
            dismissMainPanel(activity);
        });

        // When the user opened the center, the coin badge is pinned to the parent's start with its
        // end constraint cleared, and the close icon is pinned to the parent's end.
        if (fromUser) {
            View commonCoin = view.findViewById(R.id.view_common_coin);
            ConstraintLayout.LayoutParams lpCommonCoin = (ConstraintLayout.LayoutParams) commonCoin.getLayoutParams();
            lpCommonCoin.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lpCommonCoin.endToEnd = ConstraintLayout.LayoutParams.UNSET;

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imgClose.getLayoutParams();
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        // Counts tasks that are already rewarded. Each finished task also logs its own done event,
        // and the total over the six tasks is logged after all of them are set up.
        int todayTaskCount = 0;

        // Reward Video
        TaskItemView rewardVideOItemView = view.findViewById(R.id.reward_video_item_view);
        boolean isReward = AvatarUtils.isTaskRewarded("RewardVideo");
        if (isReward) {
            String[] params = {"Type", "RewardVideo"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", params);
            ++todayTaskCount;
        }
        rewardVideOItemView.setCompleted(isReward);
        rewardVideOItemView.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "WatchAdsVideo"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            // Read again on every tap instead of reusing isReward, so a task finished while the
            // center is open shows the done toast.
            if (AvatarUtils.isTaskRewarded("RewardVideo")) {
                Toast.makeText(AppContextHolder.appContext, v.getContext().getString(R.string.task_has_done_sng), Toast.LENGTH_LONG).show();
                return;
            }

            if (activity instanceof AdHost) {
                ((AdHost) activity).showRewardedAd(
                        () -> AppExecutors.mainHandler.post(() -> {
                            AvatarUtils.markTaskDone("RewardVideo", true);
                            rewardVideOItemView.setCompleted(true);
                            dialog.dismiss();
                            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
                        }),
                        () -> AppExecutors.mainHandler.post(() -> {
                            dialog.dismiss();
                            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
                            AvatarUtils.showVideoErrorDialog(activity);
                        }));
            } else {
                AvatarUtils.showVideoErrorDialog(activity);
            }
        });

        // One Free Pic
        TaskItemView coloeOnePicsItemView = view.findViewById(R.id.color_one_pics_item_view);
        boolean isOneFree = AvatarUtils.isTaskRewarded("ColorOneFreePic");
        if (isOneFree) {
            ++todayTaskCount;
            String[] params = {"Type", "ColorOneNormalPicture"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", params);
        }
        coloeOnePicsItemView.setCompleted(isOneFree);
        coloeOnePicsItemView.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "ColorOnePic"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            if (AvatarUtils.isTaskRewarded("ColorOneFreePic")) {
                Toast.makeText(AppContextHolder.appContext, v.getContext().getString(R.string.task_has_done_sng), Toast.LENGTH_LONG).show();
                return;
            }
            // Opens the free editor on a random paint from PaintPicker. The center then closes and
            // unregisters its coin listener.
            PhotoEditUtils.openFreePaintEditor((Activity) coloeOnePicsItemView.getContext(), PaintPicker.getInstance().pickRandomPaint(), false);
            dialog.dismiss();
            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
        });

        // Save Pic
        TaskItemView coloeSavePicsItemView = view.findViewById(R.id.color_save_pics_item_view);
        boolean isSaveOne = AvatarUtils.isTaskRewarded("SaveOnePic");
        if (isSaveOne) {
            ++todayTaskCount;
            String[] params = {"Type", "SaveOnePicture"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", params);
        }
        coloeSavePicsItemView.setCompleted(isSaveOne);
        coloeSavePicsItemView.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "SaveOnePic"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            if (AvatarUtils.isTaskRewarded("SaveOnePic")) {
                Toast.makeText(AppContextHolder.appContext, v.getContext().getString(R.string.task_has_done_sng), Toast.LENGTH_LONG).show();
                return;
            }
            PhotoEditUtils.openFreePaintEditor((Activity) coloeOnePicsItemView.getContext(), PaintPicker.getInstance().pickRandomPaint(), false);
            dialog.dismiss();
            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
        });

        // Number Pics
        TaskItemView numberColorOnePic = view.findViewById(R.id.number_color_one_pic_item_view);
        boolean isOneNumber = AvatarUtils.isTaskRewarded("ColorOneNumberPic");
        if (isOneNumber) {
            ++todayTaskCount;
            String[] params = {"Type", "ColorOneNumberPicture"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", params);
        }
        numberColorOnePic.setCompleted(isOneNumber);
        numberColorOnePic.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "ColorOneNumberPic"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            if (AvatarUtils.isTaskRewarded("ColorOneNumberPic")) {
                Toast.makeText(AppContextHolder.appContext, v.getContext().getString(R.string.task_has_done_sng), Toast.LENGTH_LONG).show();
                return;
            }

            Activity host = (Activity) coloeOnePicsItemView.getContext();
            // Pick a random number paint among all asset folders
            PaintItem randomPaint = null;
            try {
                ArrayList<PaintItem> candidates = new ArrayList<>();
                for (String folder : PaintCategories.ASSET_FOLDERS) {
                    String[] files = AppContextHolder.appContext.getAssets().list(folder);
                    if (files != null && files.length > 0) {
                        ArrayList<String> fileNames = new ArrayList<>(Arrays.asList(files));
                        ArrayList<PaintItem> numberPaints = new ArrayList<>();
                        for (String fileName : fileNames) {
                            if (PaintFileUtils.isTaggedPaint(PaintFileUtils.getFileNameWithoutExtension(fileName))) {
                                numberPaints.add(new PaintItem(fileName, folder));
                            }
                        }
                        if (numberPaints.size() > 0) {
                            candidates.addAll(numberPaints);
                        }
                    }
                }
                // An empty candidate list makes nextInt throw. The catch then leaves randomPaint
                // null, and the editor call below still runs with it.
                randomPaint = candidates.get(new Random().nextInt(candidates.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            PhotoEditUtils.openNumberPaintDefault(host, randomPaint);
            dialog.dismiss();
            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
        });

        // Share One Pic
        TaskItemView colorShareOneView = view.findViewById(R.id.color_share_pic_item_view);
        boolean isShareOne = AvatarUtils.isTaskRewarded("ShareOnePic");
        if (isShareOne) {
            ++todayTaskCount;
            String[] params = {"Type", "ShareOnePicture"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", params);
        }
        colorShareOneView.setCompleted(isShareOne);
        colorShareOneView.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "ShareOnePic"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            if (AvatarUtils.isTaskRewarded("ShareOnePic")) {
                Toast.makeText(AppContextHolder.appContext, v.getContext().getString(R.string.task_has_done_sng), Toast.LENGTH_LONG).show();
                return;
            }
            // Only MainActivity has the tab to switch to; elsewhere the center just closes.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).switchTab(2);
            }
            dialog.dismiss();
            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
        });

        // Share One Video
        TaskItemView colorShareVideoView = view.findViewById(R.id.color_share_video_item_view);
        boolean isShareVideo = AvatarUtils.isTaskRewarded("ShareOneVideo");
        if (isShareVideo) {
            ++todayTaskCount;
            String[] params = {"Type", "ShareVideo"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", params);
        }
        colorShareVideoView.setCompleted(isShareVideo);
        colorShareVideoView.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "ShareVideo"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            if (AvatarUtils.isTaskRewarded("ShareOneVideo")) {
                Toast.makeText(AppContextHolder.appContext, v.getContext().getString(R.string.task_has_done_sng), Toast.LENGTH_LONG).show();
                return;
            }

            // As with the share-picture task, only a MainActivity host switches to tab 2. Other
            // hosts just close the center.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).switchTab(2);
            }
            dialog.dismiss();
            AvatarLimitStore.getInstance().coinListeners.remove(coinChangeListener);
        });

        // One summary event carries the number of finished tasks, for example "2" when only the
        // video and save tasks are done.
        String count = String.valueOf(todayTaskCount);
        String[] countParams = {"TodayCount", count};
        AvatarUtils.logAnalyticsEventPairs("CoinCenter_Task_Done", countParams);
        AvatarUtils.logFlurryEventPairs("CoinCenter_Task_Done", countParams);

        // The banner is loaded from a drawable resource with rounded corners and no disk cache.
        // Tapping it logs the click, opens the subscription and closes the center.
        ImageView subscriptionBannerIV = view.findViewById(R.id.subscription_banner_iv);
        int cornerRadius = subscriptionBannerIV.getContext().getResources().getDimensionPixelSize(R.dimen.item_round_corner_radius);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius));
        ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(subscriptionBannerIV.getContext());
        requestManager.load(Integer.valueOf(R.drawable.subscription_banner_dle))
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options)
                .into(subscriptionBannerIV);
        subscriptionBannerIV.setOnClickListener(v -> {
            String[] params = {"Type", "Subscribe"};
            AvatarUtils.logAnalyticsEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("CoinCenter_Dialog_Button_Clicked", params);
            PhotoEditUtils.openSubscribe(activity, 2, "CoinCenterSubBanner");
            dismiss();
        });

        show();
    }

    /**
     * Recolours the day-7 border card and inner card to their selected colours and hides the day-7
     * title. The animation view is optional and is only shown when one is given.
     */
    public static void highlightDay7Item(View view, View lottieAnimationView) {
        CardView day7BorderLayout = view.findViewById(R.id.border_layout_day7);
        day7BorderLayout.setCardBackgroundColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.daily_bonus_item_border_selected_bg_col));
        CardView day7Layout = view.findViewById(R.id.inner_layout_day7);
        day7Layout.setCardBackgroundColor(ContextCompat.getColor(AppContextHolder.appContext, R.color.daily_bonus_item_selected_bg_col));
        View tvTitleDay7 = view.findViewById(R.id.tv_title_day7);
        tvTitleDay7.setVisibility(View.GONE);
        if (lottieAnimationView != null) {
            lottieAnimationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last border position tapped in showAddBorderDialog. It starts at 0, so OK without any tap
     * selects the first border. It is not reset between calls on the same instance.
     */
    public int selectedBorderIndex;

    public void showAddBorderDialog(BorderSelectListener borderSelectListener, List<BorderItem> data) {
        dialog.setCancelable(true);
        View view = View.inflate(context, R.layout.dialog_paint_more_add_border_lut, null);
        dialog.setContentView(view);

        RecyclerView recyclerView = view.findViewById(R.id.add_border_recyclerview);
        Context ctx = recyclerView.getContext();
        BorderAdapter borderAdapter = new BorderAdapter(ctx, data);
        borderAdapter.listener = (itemView, position) -> selectedBorderIndex = position;
        // Three columns laid out vertically. BorderItemDecoration receives the item count so it
        // can space the grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(borderAdapter);
        recyclerView.addItemDecoration(new BorderItemDecoration(data.size()));

        // Dismisses before notifying, then reports the selected index with equal padding on all
        // four sides.
        view.findViewById(R.id.add_border_ok_tv).setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            dismiss();
            // 20 dp converted to pixels for the current screen density.
            int padding = PaintFileUtils.dpToPx(ctx, 20F);
            borderSelectListener.onBorderSelected(selectedBorderIndex, padding, padding, padding, padding);
        });

        show();
    }

    /**
     * Two buttons. The first runs clickListener and leaves dismissing to it, and the second only
     * dismisses. The message is the repaint title followed by a newline. Outside taps and back may
     * close it, since the dialog is cancelable.
     */
    public void showRepaintDialog(View.OnClickListener clickListener) {
        String noteMessage = new StringBuffer()
                .append(context.getString(R.string.paint_dialog_repaint_title_sng) + "\n")
                .toString();
        View.OnClickListener onCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        String repaint = context.getString(R.string.common_text_capital_repaint_sng);
        String cancel = context.getString(R.string.common_text_cancel_sng);

        dialog.setCancelable(true);
        View view = View.inflate(context, R.layout.dialog_two_button_lut, null);
        dialog.setContentView(view);

        TextView tvNoteMessage = view.findViewById(fly.color.libopencv.R.id.content);
        tvNoteMessage.setText(noteMessage);

        Button btn1 = view.findViewById(R.id.button1);
        Button btn2 = view.findViewById(R.id.button2);
        btn1.setText(repaint);
        btn2.setText(cancel);
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(onCancel);
        show();
    }

    /**
     * Tells the host that a dialog closed, but only when the context is an AdHost and AvatarSync
     * is enabled. Otherwise it does nothing. Close handlers call it after dismissing their own
     * dialog.
     */
    public final void dismissMainPanel(Context context) {
        if (!(context instanceof AdHost) || !AvatarSync.isEnabled()) {
            return;
        }
        ((AdHost) context).onDialogClosed(null);
    }

    /**
     * Binds a preview card. Tagged paints show taggedView and hide the action button, untagged
     * paints do the reverse, and a null item counts as untagged. The item is stored in
     * currentPaint before bindPaintTags reads it, and the colour clicks later open it from there.
     */
    public void bindPaintPreview(View taggedView, Button actionButton, ImageView preview, RequestOptions options,
                                 View tagsParent, PaintItem item, String assetPath, String imagePath) {
        currentPaint = item;
        boolean tagged = item != null && PaintFileUtils.isTaggedPaint(item.name);
        taggedView.setVisibility(tagged ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(tagged ? View.GONE : View.VISIBLE);
        ImageRequestBuilder request;
        // A saved painting is loaded from its file with both caches bypassed, so a file rewritten
        // under the same path shows its new content. Assets go through PaintUriModel with full
        // disk caching.
        if (!TextUtils.isEmpty(imagePath)) {
            request = AvatarUtils.getRequestManagerForContext(preview.getContext()).asDrawable().load(imagePath)
                    .placeholder(R.drawable.loading_corner_bg_spe)
                    .error(R.drawable.loading_corner_bg_spe)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
        } else {
            ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(preview.getContext());
            PaintUriModel model = new PaintUriModel(assetPath);
            request = requestManager.asDrawable().load(model)
                    .placeholder(R.drawable.loading_corner_bg_spe)
                    .error(R.drawable.loading_corner_bg_spe)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        request.apply(options).into(preview);
        bindPaintTags(currentPaint, tagsParent);
    }

    /**
     * Shown when coins run short. Close dismisses and tells the host, and subscribe opens the
     * subscription and closes this dialog. The task-center button opens a new full-screen task
     * center with fromUser false before closing this one, so the center's coin badge keeps its
     * default layout.
     */
    public void showCoinNotEnoughDialog(Activity activity, String path, int imgResId) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_coin_not_enough_lut, null);
        dialog.setContentView(view);

        ImageView img = view.findViewById(R.id.img_iv);
        int radius = AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(img.getContext());
        // The resource id is used only when path is empty and imgResId is non-zero. In every other
        // case path itself is the model.
        Object model = TextUtils.isEmpty(path) && imgResId != 0 ? Integer.valueOf(imgResId) : path;
        requestManager.load(model)
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(options)
                .into(img);

        ImageView closeIV = view.findViewById(R.id.close_iv);
        closeIV.setOnClickListener(v -> {
            dialog.dismiss();
            dismissMainPanel(activity);
        });

        Button btnSubscription = view.findViewById(R.id.subscription_btn);
        btnSubscription.setOnClickListener(v -> {
            PhotoEditUtils.openSubscribe(activity, 2, "CoinNotEnough");
            dialog.dismiss();
        });

        Button btnTaskCenter = view.findViewById(R.id.task_center_btn);
        btnTaskCenter.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PromptDialog promptDialog = new PromptDialog(activity, true);
            boolean fromUser = false;
            promptDialog.showTaskCenter(activity, fromUser);
            dialog.dismiss();
        });

        show();
    }

    /**
     * Shows a price and forwards the buy tap to listener through invokeClickListener, which
     * throttles. The dialog itself neither spends coins nor dismisses on purchase, so the listener
     * must do both. Close dismisses and tells the host.
     */
    public void showCoinPurchaseDialog(String path, int imgResId, int coin, View.OnClickListener listener) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_coin_purchase_lut, null);
        dialog.setContentView(view);

        ImageView img = (ImageView) view.findViewById(R.id.img_iv);
        int radius = AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(img.getContext());
        Object model = TextUtils.isEmpty(path) && imgResId != 0 ? Integer.valueOf(imgResId) : path;
        requestManager.load(model)
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(options)
                .into(img);

        ImageView ivClose = (ImageView) view.findViewById(R.id.close_iv);
        ivClose.setOnClickListener((v) -> {
            dialog.dismiss();
            dismissMainPanel(ivClose.getContext());
        });

        TextView tvCoin = (TextView) view.findViewById(R.id.coin_purchase_tv);
        // coin -1 makes the price come from getRewardByKey on the file's base name, and any other
        // value goes through mapRewardCoins. Callers charge the same way: openPaint passes cost
        // and charges mapRewardCoins(cost), while the colour-click handlers pass -1 and charge
        // getRewardByKey.
        int price = coin != -1 ? PhotoEditUtils.mapRewardCoins(coin) : PhotoEditUtils.getRewardByKey(PaintFileUtils.getBaseName(path));
        tvCoin.setText(String.valueOf(price));

        View coinLL = view.findViewById(R.id.coin_purchase_ll);
        coinLL.setOnClickListener(v -> {
            invokeClickListener(listener, v);
        });
        show();
    }

    /**
     * Closes this dialog and opens the task center as a new full-screen PromptDialog with fromUser
     * false. The context of view must be an Activity for the cast to succeed.
     */
    public void showCoinCenter(View view, View clickedView) {
        dialog.dismiss();
        Activity activity = (Activity) view.getContext();
        PromptDialog dialog = new PromptDialog(activity, true);
        boolean fromUser = false;
        dialog.showTaskCenter(activity, fromUser);
        String[] params = {"Type", "CoinCenter"};
        AvatarUtils.logAnalyticsEventPairs("DailyBonus_Dialog_Button_Clicked", params);
        AvatarUtils.logFlurryEventPairs("DailyBonus_Dialog_Button_Clicked", params);
    }

    /**
     * onContinue runs only when the daily bonus was shown automatically, not when the user opened it.
     */
    public void onDailyBonusOk(boolean isFromUser, Runnable onContinue, View view) {
        dialog.dismiss();
        if (!isFromUser) {
            onContinue.run();
        }
        String[] params = {"Type", "OK"};
        AvatarUtils.logAnalyticsEventPairs("DailyBonus_Dialog_Button_Clicked", params);
        AvatarUtils.logFlurryEventPairs("DailyBonus_Dialog_Button_Clicked", params);
    }

    /**
     * When shown automatically the flow continues with onContinue; when the user opened it, the host is
     * notified through dismissMainPanel instead.
     */
    public void onDailyBonusClose(TextView tipView, boolean isFromUser, Runnable onContinue, View view) {
        // Stops the tip view's animation before the dialog closes.
        tipView.clearAnimation();
        this.dialog.dismiss();
        if (!isFromUser) {
            onContinue.run();
        } else {
            dismissMainPanel(view.getContext());
        }
        String[] params = {"Type", "Close"};
        AvatarUtils.logAnalyticsEventPairs("DailyBonus_Dialog_Button_Clicked", params);
        AvatarUtils.logFlurryEventPairs("DailyBonus_Dialog_Button_Clicked", params);
    }

    /**
     * Offers the two ways to start a paint that has no saved output. Number colouring opens
     * openNumberPaintDefault, and free colouring opens the free editor without restarting. The
     * preview comes from the paint's SVG preview path with full disk caching. Back cancels, while
     * outside taps do nothing.
     */
    public void showNoPaintedDialog(Activity activity, final PaintItem item) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_no_painted_lut, null);
        dialog.setContentView(view);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });
        ImageView img = (ImageView) view.findViewById(R.id.img_iv);
        String url = PhotoEditUtils.getSvgPreviewPath(item.name);
        int radius = activity.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim);
        AvatarUtils.getRequestManagerForContext(activity)
                .load(url)
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .into(img);

        Button btnNumberColor = (Button) view.findViewById(R.id.number_color_btn);
        Button btnFreeColor = (Button) view.findViewById(R.id.free_color_btn);
        btnNumberColor.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PhotoEditUtils.openNumberPaintDefault(activity, item);
            dialog.dismiss();
        });
        btnFreeColor.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PhotoEditUtils.openFreePaintEditor(activity, item, false);
            dialog.dismiss();
        });
        ImageView close = (ImageView) view.findViewById(R.id.close_iv);
        close.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            dialog.dismiss();
        });

        show();
    }

    /**
     * Shows a saved painting with continue, switch-mode, repaint and delete actions. Types 0 and 2
     * are treated as one mode and every other type as the other mode throughout. type -1 reads the
     * stored last paint type for this paint, defaulting to 2.
     */
    public void showPaintedDialog(Activity activity, final PaintItem item, int type) {
        int paintType = type;
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_painted_lut, null);
        dialog.setContentView(view);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });
        ImageView img = (ImageView) view.findViewById(R.id.img_iv);
        String fileName = item.name;
        String path;
        if (type == -1) {
            paintType = KeyValueStore.getInt("sp_filename_last_paint", fileName, 2);
            path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, paintType) + ".png";
        } else {
            path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, type) + ".png";
        }

        // Fallback example: with a stored type of 1 and no type-1 file, the type-2 file is tried
        // next and then the type-0 file, which is used without an existence check. For types 0 and
        // 2, a missing file falls back straight to type 1.
        if (!new File(path).exists()) {
            if (paintType != 0 && paintType != 2) {
                path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, 2) + ".png";
                if (!new File(path).exists())
                    path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, 0) + ".png";
            } else {
                path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, 1) + ".png";
            }
        }

        int radius = AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(img.getContext());
        requestManager.load(path)
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(options)
                .into(img);

        Button btnPaintType = (Button) view.findViewById(R.id.paint_type_btn);
        int finalType2 = paintType;
        if (!PaintFileUtils.isTaggedPaint(fileName)) {
            btnPaintType.setVisibility(View.GONE);
        } else {
            btnPaintType.setVisibility(View.VISIBLE);
            // The switch button names the other mode. For types other than 0 and 2 it reads custom
            // colour and opens the free editor. For types 0 and 2 it reads number colour and opens
            // number painting. Untagged paints have only one mode, so the button is hidden.
            btnPaintType.setText(finalType2 != 0 && finalType2 != 2 ? R.string.common_text_custom_color_sng : R.string.common_text_number_color_sng);
            btnPaintType.setOnClickListener(v -> {
                if (finalType2 != 0 && finalType2 != 2) {
                    PhotoEditUtils.openFreePaintEditor(activity, item, false);
                } else {
                    PhotoEditUtils.openNumberPaintDefault(activity, item);
                }
                dialog.dismiss();
            });
        }
        int finalType1 = paintType;
        Button btnContinue = (Button) view.findViewById(R.id.continue_btn);
        // Continue reopens the current mode and passes false, while the repaint OK below passes
        // true for the same editors. Types other than 0 and 2 go to number painting, and types 0
        // and 2 go to the free editor.
        btnContinue.setOnClickListener(v -> {
            if (finalType1 != 0 && finalType1 != 2) {
                PhotoEditUtils.openNumberPaintDefault(activity, item);
            } else {
                PhotoEditUtils.openFreePaintEditor(activity, item, false);
            }
            dialog.dismiss();
        });

        View rlRestart = view.findViewById(R.id.rl_restart);
        TextView tvRepaintTitle = (TextView) view.findViewById(R.id.repaint_title_tv);
        String repaintText = activity.getString(R.string.common_text_repaint_sng);
        tvRepaintTitle.setText(repaintText + "?");
        // Repaint and delete each have a confirmation overlay. Its cancel text hides the overlay
        // again and only its OK text acts.
        TextView tvRpCancel = (TextView) view.findViewById(R.id.tv_restart_cancel);
        tvRpCancel.setOnClickListener(v -> rlRestart.setVisibility(View.GONE));

        TextView tvRpOk = (TextView) view.findViewById(R.id.tv_restart_ok);
        tvRpOk.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            if (finalType1 != 0 && finalType1 != 2) {
                PhotoEditUtils.openNumberPaint(activity, item, true);
            } else {
                PhotoEditUtils.openFreePaintEditor(activity, item, true);
            }
            dialog.dismiss();
        });

        TextView tvRepaint = (TextView) view.findViewById(R.id.repaint_tv);
        tvRepaint.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            rlRestart.setVisibility(View.VISIBLE);
        });

        View rlDelete = view.findViewById(R.id.rl_delete);
        TextView tvDeleteTitle = (TextView) view.findViewById(R.id.delete_title_tv);
        String deleteText = activity.getString(R.string.common_text_delete_sng);
        tvDeleteTitle.setText(deleteText + "?");
        TextView tvDeleteCancel = (TextView) view.findViewById(R.id.tv_delete_cancel);
        tvDeleteCancel.setOnClickListener(v -> rlDelete.setVisibility(View.GONE));

        // Deletes the resolved paintType, so type -1 deletes the stored last type.
        int finalType = paintType;
        TextView tvDeleteOk = (TextView) view.findViewById(R.id.tv_delete_ok);
        // After deleting, the dialog closes and the host is notified so that it can refresh what
        // it shows.
        tvDeleteOk.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PaintFileUtils.deletePaint(item, finalType);
            dialog.dismiss();
            dismissMainPanel(activity);
        });

        TextView tvDelete = (TextView) view.findViewById(R.id.delete_tv);
        tvDelete.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            rlDelete.setVisibility(View.VISIBLE);
        });

        ImageView close = (ImageView) view.findViewById(R.id.close_iv);
        close.setOnClickListener(v -> {
            dialog.dismiss();
            dismissMainPanel(activity);
        });
        show();
    }

    /**
     * Shows a finished painting with its still image and a looping video, plus share, save,
     * repaint and delete actions for both. The still image stays visible until the first video
     * frame renders. Back cancels and close notifies the host.
     */
    public void showNumberPaintFinished(DialogHost host, PaintItem item, String path, int type) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_number_paint_finished_lut, null);
        dialog.setContentView(view);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });

        ImageView imgShare = (ImageView) view.findViewById(R.id.share_img_iv);
        int radius = AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(imgShare.getContext());
        requestManager.asDrawable().load(path)
                .placeholder(R.drawable.loading_corner_bg_spe)
                .error(R.drawable.loading_corner_bg_spe)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(options)
                .into(imgShare);

        TextureVideoView videoView = view.findViewById(R.id.share_video_view);
        String videoPath = "";
        // The video path replaces the last extension with .mp4, for example name.png becomes
        // name.mp4 in the same folder. A path without a dot leaves the video path empty.
        if (!TextUtils.isEmpty(path) && path.contains(".")) {
            videoPath = path.substring(0, path.lastIndexOf(".")) + ".mp4";
        }

        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        String finalVideoPath = videoPath;
        // Starting on prepare and again on completion makes the video loop. On an error the player
        // is reset and started again instead of reporting a failure.
        videoView.setOnPreparedListener(mp -> videoView.start());
        Runnable start = videoView::start;
        videoView.setOnCompletionListener((mp) -> start.run());
        videoView.setOnErrorListener((mp, what, extra) -> {
            videoView.removeCallbacks(start);
            videoView.resetPlayer();
            videoView.start();
            return true;
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // INVISIBLE rather than GONE keeps the image's space, so the layout does not shift
                // when the video takes over.
                imgShare.setVisibility(View.INVISIBLE);
            }
            return true;
        });

        ImageView close = (ImageView) view.findViewById(R.id.share_close_iv);
        close.setOnClickListener(v -> {
            dialog.dismiss();
            dismissMainPanel(host);
        });

        Button btnShareImg = (Button) view.findViewById(R.id.share_img_btn);
        Button btnShareVideo = view.findViewById(R.id.share_video_btn);
        btnShareImg.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PaintFileUtils.sharePaintFile(host, path, "Quavivik");
        });

        btnShareVideo.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PaintFileUtils.sharePaintFile(host, finalVideoPath, "Quavivik");
        });

        Button btnSaveImg = (Button) view.findViewById(R.id.save_img_btn);
        btnSaveImg.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            ColorRegionLoader.saveToGallery(host, path, false);
        });

        // The variable is reused for the save-video button. The image listener was already
        // attached to its own button, so it is unaffected.
        btnSaveImg = (Button) view.findViewById(R.id.save_video_btn);
        btnSaveImg.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            ColorRegionLoader.saveToGallery(host, finalVideoPath, true);
        });

        View rlRestart = view.findViewById(R.id.rl_restart);
        TextView tvRepaintTitle = (TextView) view.findViewById(R.id.repaint_title_tv);
        String repaintText = host.getString(R.string.common_text_repaint_sng);
        tvRepaintTitle.setText(repaintText + "?");
        TextView tvRpCancel = (TextView) view.findViewById(R.id.tv_restart_cancel);
        tvRpCancel.setOnClickListener(v -> rlRestart.setVisibility(View.GONE));

        TextView tvRpOk = (TextView) view.findViewById(R.id.tv_restart_ok);
        tvRpOk.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            // Types 0 and 2 restart the free editor and every other type restarts number painting.
            // openPaint passes type 1, so its finished dialog restarts number painting.
            if (type == 0 || type == 2) {
                PhotoEditUtils.openFreePaintEditor(host, item, true);
            } else {
                PhotoEditUtils.openNumberPaint(host, item, true);
            }
            dialog.dismiss();
        });

        TextView tvRepaint = (TextView) view.findViewById(R.id.repaint_tv);
        tvRepaint.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            rlRestart.setVisibility(View.VISIBLE);
        });

        View rlDelete = view.findViewById(R.id.rl_delete);
        TextView tvDeleteTitle = (TextView) view.findViewById(R.id.delete_title_tv);
        String deleteText = host.getString(R.string.common_text_delete_sng);
        tvDeleteTitle.setText(deleteText + "?");
        TextView tvDeleteCancel = (TextView) view.findViewById(R.id.tv_delete_cancel);
        tvDeleteCancel.setOnClickListener(v -> rlDelete.setVisibility(View.GONE));

        int finalType = type;
        TextView tvDeleteOk = (TextView) view.findViewById(R.id.tv_delete_ok);
        tvDeleteOk.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            PaintFileUtils.deletePaint(item, finalType);
            dialog.dismiss();
            dismissMainPanel(host);
        });

        TextView tvDelete = (TextView) view.findViewById(R.id.delete_tv);
        tvDelete.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            rlDelete.setVisibility(View.VISIBLE);
        });

        show();
    }

    /**
     * Pro users see and share the original. Everyone else gets a watermarked copy, whose base name
     * gains "_watermark" unless it already contains it; for example "pose" becomes
     * "pose_watermark". An existing copy is reused. Otherwise the original is shown first and the
     * copy is built on AppExecutors.background.
     */
    public void showAvatarShareDialog(DialogHost dh, String path, boolean hasPresetImg) {
        this.dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_avatar_share_lut, null);
        this.dialog.setContentView(view);

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog1.cancel();
                return true;
            }
            return false;
        });

        ImageView closeIV = (ImageView) view.findViewById(R.id.share_close_iv);
        closeIV.setOnClickListener(v -> {
            dialog.dismiss();
            if (dh instanceof MainActivity) {
                ((MainActivity) dh).onShareDialogClosed(true);
            }
        });

        ImageView shareIV = (ImageView) view.findViewById(R.id.share_img_iv);
        Button shareBtn = (Button) view.findViewById(R.id.share_img_btn);
        int radius = AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim);
        RequestOptions roundCornerOption = RequestOptions.bitmapTransform(new RoundedCorners(radius));

        // Builds the preset strip only when hasPresetImg is true. It runs once the first image is
        // settled, so the adapter starts from the current path. Picking an empty path is ignored.
        // Any other pick is shown in the preview and becomes the path that share and save use.
        Runnable shareMore = () -> {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.share_more_img_rv);
            recyclerView.setVisibility(hasPresetImg ? View.VISIBLE : View.GONE);
            if (!hasPresetImg) return;

            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new ShareItemDecoration());
            ShareMoreAdapter shareMoreAdapter = new ShareMoreAdapter(this.currentImagePath, pickedPath -> {
                if (TextUtils.isEmpty(pickedPath)) {
                    return;
                }

                ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(shareIV.getContext());
                requestManager.asDrawable().load(pickedPath)
                        .apply(DensityUtils.getSizeOptions(shareIV))
                        .error(R.drawable.loading_corner_bg_spe)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(roundCornerOption)
                        .into(shareIV);
                this.currentImagePath = pickedPath;
            });
            recyclerView.setAdapter(shareMoreAdapter);
        };

        // For pro users and for an existing watermarked copy, the share button is bound right
        // away. When the copy still has to be built, saveWatermarkedImage binds it later.
        boolean isPro = ConfigManager.getInstance().isProUser();
        View rlWaterMark = view.findViewById(R.id.remove_watermark_cl);
        rlWaterMark.setVisibility(isPro ? View.GONE : View.VISIBLE);
        rlWaterMark.setOnClickListener(v -> {
            PhotoEditUtils.openSubscribe(dh, 2, "AvatarPoseRemoveWaterMark");
            dialog.dismiss();
        });
        if (isPro) {
            this.currentImagePath = path;
            ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(shareIV.getContext());
            requestManager.asDrawable().load(path)
                    .placeholder(R.drawable.loading_corner_bg_spe)
                    .error(R.drawable.loading_corner_bg_spe)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(roundCornerOption)
                    .into(shareIV);
            shareMore.run();

            shareBtn.setOnClickListener(v -> {
                if (ClickThrottle.isFastDoubleClick()) return;
                PaintFileUtils.sharePaintFile(dh, this.currentImagePath, "Quavivik");
            });
        } else {
            String fileName = PaintFileUtils.getFileNameWithoutExtension(path);
            String fileSuffix = "_watermark";
            String shareFileName = fileName + fileSuffix;
            // A name that already contains the suffix is kept, so a file that is already
            // watermarked does not get a second suffix.
            if (!TextUtils.isEmpty(fileName) && fileName.contains(fileSuffix)) {
                shareFileName = fileName;
            }
            String watermarkPath = PaintFileUtils.replaceBaseName(path, shareFileName);
            File watermarkFile = new File(watermarkPath);
            if (!watermarkFile.exists()) {
                // Each onDownloadStart here is matched by one onWatermarkDone in
                // saveWatermarkedImage, on both its success and its failure path.
                dh.onDownloadStart();

                this.currentImagePath = path;
                ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(shareIV.getContext());
                requestManager.asDrawable().load(path)
                        .placeholder(R.drawable.loading_corner_bg_spe)
                        .error(R.drawable.loading_corner_bg_spe)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(roundCornerOption)
                        .into(shareIV);

                Runnable watermarkTask = () -> saveWatermarkedImage(path, watermarkFile, shareIV, roundCornerOption, shareMore, shareBtn, dh);
                // Until the background task finishes, the share button has no listener from this
                // method and the preview shows the original.
                AppExecutors.background.execute(watermarkTask);
            } else {
                this.currentImagePath = watermarkFile.getAbsolutePath();
                ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(shareIV.getContext());
                requestManager.load(this.currentImagePath)
                        .placeholder(R.drawable.loading_corner_bg_spe)
                        .error(R.drawable.loading_corner_bg_spe)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(roundCornerOption)
                        .into(shareIV);
                shareMore.run();

                shareBtn.setOnClickListener(v -> {
                    if (ClickThrottle.isFastDoubleClick()) return;
                    PaintFileUtils.sharePaintFile(dh, this.currentImagePath, "Quavivik");
                });
            }
        }

        // Save reads currentImagePath at tap time, so it saves whichever image is current then,
        // original, watermarked or a picked preset.
        Button saveBtn = (Button) view.findViewById(R.id.save_img_btn);
        saveBtn.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            ColorRegionLoader.saveToGallery(dh, currentImagePath, false);
        });

        // Hides the navigation bar and hides it again each time the system brings it back.
        final Window window = this.dialog.getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> decorView.setSystemUiVisibility(uiOptions));
        }
        this.show();
    }

    /**
     * Static click helper that throttles fast taps and shares path.
     */
    public static void onSharePaintClick(DialogHost dh, String path, View v) {
        if (ClickThrottle.isFastDoubleClick()) return;
        PaintFileUtils.sharePaintFile(dh, path, "Quavivik");
    }

    /**
     * Static click helper that throttles fast taps and saves path to the gallery as an image.
     */
    public static void onSaveImageClick(DialogHost dh, String path, View v) {
        if (ClickThrottle.isFastDoubleClick()) return;
        ColorRegionLoader.saveToGallery(dh, path, false);
    }

    /**
     * Same behaviour as onSaveImageClick, kept as a separate entry point for avatar images.
     */
    public static void onSaveAvatarImageClick(DialogHost dh, String path, View v) {
        if (ClickThrottle.isFastDoubleClick()) return;
        ColorRegionLoader.saveToGallery(dh, path, false);
    }

    /**
     * Runs on a background thread. It decodes inPath, draws the watermark resource over it and
     * saves the result to distFile at quality 100. All view updates are posted to the main thread.
     * If distFile is still missing after the save, the failure branch below runs.
     */
    public void saveWatermarkedImage(String inPath, File distFile, ImageView imgShare, RequestOptions options, Runnable shareMore, Button btnShare, DialogHost dh) {
        try {
            // 添加水印过程
            File inFile = new File(inPath);
            Bitmap bitmap;
            // The stream is closed by try-with-resources even when decoding throws.
            try (InputStream inputStream = new FileInputStream(inFile)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            Bitmap wateMark = BitmapFactory.decodeResource(AppContextHolder.appContext.getResources(), R.drawable.common_water_mark_dle);
            Bitmap watermarkedBmp = AvatarUtils.overlayBitmap(bitmap, wateMark, 4, 4);
            AvatarFileUtils.saveBitmapAtomically(watermarkedBmp, distFile, 100);
            if (!distFile.exists()) throw new java.io.FileNotFoundException(distFile.getPath());

            if (distFile.exists()) {
                String path = distFile.getAbsolutePath();
                AppExecutors.post(() -> {
                    this.currentImagePath = path;
                    ImageRequestManager requestManager = AvatarUtils.getRequestManagerForContext(imgShare.getContext());
                    requestManager.asDrawable().load(path)
                            .apply(DensityUtils.getSizeOptions(imgShare))
                            .error(R.drawable.loading_corner_bg_spe)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .apply(options)
                            .into(imgShare);
                    shareMore.run();

                    // The new listener reads currentImagePath at tap time, so a preset picked
                    // later is the one shared.
                    btnShare.setOnClickListener(v -> onSharePaintClick(dh, currentImagePath, v));
                    dh.onWatermarkDone();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

            // On failure the share button only shows a toast and closes the dialog.
            // onWatermarkDone still runs, so the earlier onDownloadStart is always matched.
            AppExecutors.post(() -> {
                btnShare.setOnClickListener(v -> {
                    String title = AppContextHolder.appContext.getString(R.string.share_failed_sng);
                    Toast.makeText(AppContextHolder.appContext, title, Toast.LENGTH_LONG).show();
                    dismiss();
                });
                dh.onWatermarkDone();
            });
        }
    }

    /**
     * Saves the picked language index. If that locale is already applied, it only closes the
     * dialog. Otherwise it applies the locale, logs the language's English name and restarts
     * MainActivity. LocaleRestarter.prepareRestart runs first, and the transition animation is
     * suppressed when ctx is an Activity.
     */
    public void onLanguageSelected(List languages, Context ctx, View view, int position, int ignoredLanguage, int id, boolean ignoredFlag) {
        int languageCode = ((LanguageItem) languages.get(position)).index;
        if (AvatarUtils.isLocaleApplied(ctx, languageCode)) {
            KeyValueStore.putInt("sp_key_language_code", languageCode);
            this.dismiss();
            return;
        }

        AvatarUtils.applyLocale(ctx, languageCode);
        KeyValueStore.putInt("sp_key_language_code", languageCode);

        String[] params = {
                "LanguageTitle", ((LanguageItem) languages.get(position)).englishName,
        };
        AvatarUtils.logAnalyticsEventPairs("App_MultiLanguage_Page_Item_Click", params);
        AvatarUtils.logFlurryEventPairs("App_MultiLanguage_Page_Item_Click", params);

        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every existing activity, so each screen is
        // rebuilt in the new language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LocaleRestarter.prepareRestart();
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(0, 0);
        }
    }

    /**
     * Key-listener helper. Back cancels the dialog and is consumed, and any other key passes
     * through.
     */
    public static boolean cancelOnBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            return true;
        }
        return false;
    }

    /**
     * Two-button prompt shown when leaving photo editing. Each button closes the dialog, logs its
     * click and then calls the matching listener method, and a null listener is allowed. Outside
     * taps do nothing. The show event is logged after show().
     */
    public void showPhotoEditBack(PhotoEditBackListener listener) {
        dialog.setCancelable(false);
        View view = View.inflate(context, R.layout.dialog_photo_edit_back_lut, null);
        dialog.setContentView(view);

        Button btnCancel = view.findViewById(R.id.negative_btn);
        btnCancel.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) {
                return;
            }
            dialog.dismiss();
            String[] params = new String[0];
            AvatarUtils.logAnalyticsEventPairs("App_PhotoEdit_BackDialog_Cancel_Clicked", params);
            AvatarUtils.logFlurryEventPairs("App_PhotoEdit_BackDialog_Cancel_Clicked", params);
            if (listener != null) {
                listener.onCancel();
            }
        });

        Button btnOk = view.findViewById(R.id.positive_btn);
        btnOk.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) {
                return;
            }
            dialog.dismiss();
            String[] params = new String[0];
            AvatarUtils.logAnalyticsEventPairs("App_PhotoEdit_BackDialog_Discard_Clicked", params);
            AvatarUtils.logFlurryEventPairs("App_PhotoEdit_BackDialog_Discard_Clicked", params);
            if (listener != null) {
                listener.onDiscard();
            }
        });

        show();
        String[] showParams = new String[0];
        AvatarUtils.logAnalyticsEventPairs("App_PhotoEdit_BackDialog_Show", showParams);
        AvatarUtils.logFlurryEventPairs("App_PhotoEdit_BackDialog_Show", showParams);
    }

    /**
     * Marks the video ready as soon as the path is set, before the player prepares. It loops like
     * the finished dialog's video and hides the cover at the first frame. It then performs any
     * share requested while the video was not ready and notifies the host of the state change.
     */
    public void playVideoWithCover(final TextureVideoView videoView, final String videoPath, final ImageView videoViewCover, final DialogHost dh) {
        videoReady = true;

        // play video
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(mp -> videoView.start());
        Runnable start = videoView::start;
        videoView.setOnCompletionListener((mp) -> start.run());
        videoView.setOnErrorListener((mp, what, extra) -> {
            videoView.removeCallbacks(start);
            videoView.resetPlayer();
            videoView.start();
            return true;
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                videoViewCover.setVisibility(View.INVISIBLE);
            }
            return true;
        });
        // check if need share paint
        if (pendingVideoPlay) {
            pendingVideoPlay = false;
            PaintFileUtils.sharePaintFile(dh, videoPath, "Quavivik");
        }
        dh.onVideoStateChanged();
    }

    /**
     * Works like playVideoWithCover but first sizes the view: as tall as the screen is wide and
     * 9/16 of that wide. For example, a 1080-pixel-wide screen gives 607 by 1080 after the int
     * cast. Errors and info events go through the static helpers below.
     */
    public void playPreviewVideo(final TextureVideoView videoView, final String path, final ImageView imgShare, final DialogHost dh) {
        videoReady = true;

        // play video
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        int windowWidth = AvatarUtils.getScreenWidth(context);
        videoView.getLayoutParams().width = (int) (windowWidth * (9.f / 16.f));
        videoView.getLayoutParams().height = windowWidth;
        videoView.setOnPreparedListener(mp -> videoView.start());
        Runnable start = videoView::start;
        videoView.setOnCompletionListener((mp) -> start.run());
        videoView.setOnErrorListener((mp, what, extra) -> onVideoRetry(videoView, start, mp, what, extra));
        videoView.setOnInfoListener((mp, what, extra) -> onVideoInfoHideCover(imgShare, mp, what, extra));
        // check if need share paint
        if (pendingVideoPlay) {
            pendingVideoPlay = false;
            PaintFileUtils.sharePaintFile(dh, path, "Quavivik");
        }
        dh.onVideoStateChanged();
    }

    /**
     * Clears readiness and any pending share request, then tells the host so it can update its
     * state.
     */
    public void onVideoReleased(DialogHost dh) {
        videoReady = false;
        if (pendingVideoPlay) {
            pendingVideoPlay = false;
        }
        dh.onVideoStateChanged();
    }

    /**
     * Same reset as onVideoReleased, used when the view is detached.
     */
    public void onVideoDetached(DialogHost dh) {
        videoReady = false;
        if (pendingVideoPlay) {
            pendingVideoPlay = false;
        }
        dh.onVideoStateChanged();
    }

    public void onDismissClick(View view) {
        dialog.dismiss();
    }

    public void onCancelClick(View view) {
        dialog.dismiss();
    }

    /**
     * Closes, then runs goActionRunnable. A MainActivity host is also told that the share dialog
     * closed.
     */
    public void onRemoveWatermarkOk(Runnable goActionRunnable, DialogHost dh, View view) {
        dialog.dismiss();
        goActionRunnable.run();

        if (dh instanceof MainActivity) {
            ((MainActivity) dh).onShareDialogClosed(true);
        }
    }

    public void onShareClick(DialogHost dh, String path, View view) {
        dialog.dismiss();
        PhotoEditUtils.openPhotoPreview(dh,path);
    }

    /**
     * Shares the video now if it is ready. Otherwise it shows loading and sets pendingVideoPlay,
     * so the next play method shares once the path is set. onClickListener runs in both cases.
     */
    public void onVideoPlayClick(DialogHost dh, String videoPath, View.OnClickListener onClickListener, View view) {
        if (videoReady) {
            pendingVideoPlay = false;
            PaintFileUtils.sharePaintFile(dh, videoPath, "Quavivik");
        } else {
            dh.showLoading(dh.getString(R.string.loading_video_sng));
            pendingVideoPlay = true;
        }

        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void onCloseDialogClick(DialogHost dh, View view) {
        dialog.dismiss();
        dismissMainPanel(dh);
    }

    public void onCloseDialogAltClick(DialogHost dh, View view) {
        dialog.dismiss();
        dismissMainPanel(dh);
    }

    public void onDismissImageClick(ImageView imageView, View view) {
        dialog.dismiss();
        dismissMainPanel(imageView.getContext());
    }

    public void onDismissAndClose(DialogHost dh, View view) {
        dialog.dismiss();
        dismissMainPanel(dh);
    }

    /**
     * Throttled version of onVideoPlayClick with the same ready-or-pending logic.
     */
    public void onPlayVideoClick(DialogHost dh, String videoPath, View.OnClickListener onClickListener, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }

        if (videoReady) {
            pendingVideoPlay = false;
            PaintFileUtils.sharePaintFile(dh, videoPath, "Quavivik");
        } else {
            dh.showLoading(dh.getString(R.string.loading_video_sng));
            pendingVideoPlay = true;
        }

        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    /**
     * Opens the subscription, closes this dialog and then runs goActionRunnable, in that order.
     */
    public void onRemoveWatermarkClick(DialogHost dh, Runnable goActionRunnable, View view) {
        PhotoEditUtils.openSubscribe(dh, 2, "PENormalRemoveWaterMark");

        dialog.dismiss();
        goActionRunnable.run();
    }

    /**
     * After closing, a MainActivity host switches to tab 1, and other hosts only lose the dialog.
     */
    public void onProWatermarkClick(DialogHost dh, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        dialog.dismiss();

        if (dh instanceof MainActivity) {
            ((MainActivity) dh).switchTab(1);
        }
    }

    public void onShareWatermarkClick(DialogHost dh, View view) {
        PhotoEditUtils.openSubscribe(dh, 2, "ShareRemoveWaterMark");
        dialog.dismiss();
    }

    public void onRemoveShareWatermarkClick(DialogHost dh, View view) {
        PhotoEditUtils.openSubscribe(dh, 2, "ShareRemoveWaterMark");
        dialog.dismiss();
    }

    /**
     * Shows the text fully opaque, waits 460 ms, fades it out over 2000 ms and then removes it
     * with GONE. Resetting alpha first lets a repeated call start again from full opacity.
     */
    public void fadeOutText(TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setAlpha(1.f);
        textView.animate().setDuration(2000L).setStartDelay(460L).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        }).start();
    }

    /**
     * Info-listener helper. It hides the cover at the first rendered frame and reports every info
     * event as handled.
     */
    public static boolean onVideoInfoHideCover(ImageView videoViewCover, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoViewCover.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Error-listener helper. It cancels a pending start, resets and restarts the player, and
     * returns true so MediaPlayer does not go on to call the completion listener for this error.
     */
    public static boolean onVideoRetry(TextureVideoView videoView, Runnable start, MediaPlayer mp, int what, int extra) {
        videoView.removeCallbacks(start);
        videoView.resetPlayer();
        videoView.start();
        return true;
    }

    /**
     * Same as onVideoInfoHideCover, for the share image.
     */
    public static boolean onVideoInfoHideImage(ImageView imgShare, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            imgShare.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Same reset-and-restart as onVideoRetry despite its name, used as an error or info callback.
     */
    public static boolean onVideoInfoRestart(TextureVideoView videoView, Runnable start, MediaPlayer mp, int what, int extra) {
        videoView.removeCallbacks(start);
        videoView.resetPlayer();
        videoView.start();
        return true;
    }

    /**
     * Back cancels and is consumed, and other keys pass through.
     */
    public static boolean onDialogBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            return true;
        }
        return false;
    }

    /**
     * Back dismisses and then runs runnable, which must not be null. Other keys pass through.
     */
    public static boolean onBackDismissRun(Runnable runnable, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            runnable.run();

            return true;
        }
        return false;
    }

    /**
     * Throttled purchase of 1 bulb tip for 20 coins through spendCoinsForBulbTip.
     */
    public void onBulbTipOneClick(Activity activity, Runnable runnable, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        spendCoinsForBulbTip(activity, 1, runnable);
    }

    /**
     * Throttled purchase of 2 bulb tips for 40 coins.
     */
    public void onBulbTipTwoClick(Activity activity, Runnable runnable, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        spendCoinsForBulbTip(activity, 2, runnable);
    }

    /**
     * Throttled purchase of 5 bulb tips for 100 coins.
     */
    public void onBulbTipFiveClick(Activity activity, Runnable runnable, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        spendCoinsForBulbTip(activity, 5, runnable);
    }

    /**
     * Throttled purchase of 10 bulb tips for 200 coins.
     */
    public void onBulbTipTenClick(Activity activity, Runnable runnable, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        spendCoinsForBulbTip(activity, 10, runnable);
    }

    /**
     * Throttled purchase of 20 bulb tips for 400 coins.
     */
    public void onBulbTipTwentyClick(Activity activity, Runnable runnable, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        spendCoinsForBulbTip(activity, 20, runnable);
    }

    /**
     * Throttled purchase of 50 bulb tips for 1000 coins.
     */
    public void onBulbTipFiftyClick(Activity activity, Runnable runnable, View view) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }
        spendCoinsForBulbTip(activity, 50, runnable);
    }

    /**
     * Opens the subscription and closes the dialog.
     */
    public void onBulbTipSubscribe(Activity activity, View view) {
        PhotoEditUtils.openSubscribe(activity, 2, "BulbTipSubBanner");
        dismiss();
    }

    /**
     * With enough coins it spends them, raises the stored tip count by clicks and runs runnable.
     * Otherwise it shows a toast and opens the subscription without spending anything. The dialog
     * closes either way.
     */
    public final void spendCoinsForBulbTip(Activity activity, int clicks, Runnable runnable) {
        int coins = AvatarLimitStore.getInstance().getCoins();
        // Each bulb tip costs 20 coins
        int total = clicks * 20;
        if (coins >= total) {
            AvatarLimitStore.getInstance().spendCoins(total);
            // An unset count starts at 2, so a first purchase of 5 tips stores 7.
            int count = KeyValueStore.getInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", 2);
            KeyValueStore.putInt("sp_filename_number_paint", "sp_key_number_paint_bulb_tip_count", count + clicks);
            if (runnable != null) {
                runnable.run();
            }
        } else {
            Toast.makeText(activity, R.string.task_center_coin_not_enough_sng, Toast.LENGTH_LONG).show();
            PhotoEditUtils.openSubscribe(activity, 2, "BulbTipCoinNotEnough");
        }

        dismiss();
    }

    /**
     * Back cancels and is consumed, and other keys pass through.
     */
    public static boolean onDialogBackKeyCancel(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            return true;
        }
        return false;
    }

    /**
     * Hides the cover at the first rendered frame and reports every info event as handled.
     */
    public static boolean hideCoverOnInfo(ImageView videoViewCover, MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoViewCover.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Cancels a pending start, resets the player and starts again, reporting the error as handled.
     */
    public static boolean retryVideoPlayback(TextureVideoView videoView, Runnable start, MediaPlayer mp, int what, int extra) {
        videoView.removeCallbacks(start);
        videoView.resetPlayer();
        videoView.start();
        return true;
    }

    /**
     * Chooses the gate from the custom-colour marker visibilities that bindPaintTags set on the
     * same parent. The check order is video, then pro, then coin, and the paint opens directly
     * when no marker is visible. The pro marker only opens the subscription, never the editor.
     * This dialog closes after the choice in every case, even while a follow-up ad or purchase
     * dialog is still pending.
     */
    public void onCustomColorClick(DialogHost dh, View parent, View button) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }

        Runnable open = () -> PhotoEditUtils.openFreePaintEditor(dh, currentPaint, false);
        View watchAdsVideo = parent.findViewById(R.id.custom_color_watch_video_iv);
        if (watchAdsVideo.getVisibility() == View.VISIBLE) {
            // Hosts without ad support open the paint without watching anything. A failed ad shows
            // the video error and the paint stays closed.
            if (dh instanceof AdHost) {
                ((AdHost) dh).showRewardedAd(open, () -> AvatarUtils.showVideoErrorDialog(dh));
            } else {
                open.run();
            }

        } else if (parent.findViewById(R.id.custom_color_pro_iv).getVisibility() == View.VISIBLE) {
            PhotoEditUtils.openSubscribe(dh, 2, "ProArtMoreCustomColorClick");
        } else if (parent.findViewById(R.id.custom_color_coin_iv).getVisibility() == View.VISIBLE) {
            String fileName = currentPaint.name;
            boolean isCoinSvg = KeyValueStore.getBoolean("sp_filename_resource", fileName, true);
            // A flag that is already false means the paint was bought before, so it opens without
            // charge.
            if (isCoinSvg) {
                PromptDialog promptDialog = new PromptDialog(dh, 0.83f, 0f);
                String path = PhotoEditUtils.getSvgPreviewPath(fileName);

                // Price -1 makes the purchase dialog show getRewardByKey for this paint, which is
                // the same amount charged below.
                promptDialog.showCoinPurchaseDialog(path, 0, -1, v -> {
                    int coins = AvatarLimitStore.getInstance().getCoins();
                    int spend = PhotoEditUtils.getRewardByKey(fileName);
                    if (coins >= spend) {
                        AvatarLimitStore.getInstance().spendCoins(spend);
                        KeyValueStore.putBoolean("sp_filename_resource", fileName, false);
                        open.run();
                        promptDialog.dismiss();
                        EventBus.post("coin_unlock_resource_success");
                    } else {
                        PromptDialog notEnough = new PromptDialog(dh, 0.83f, 0f);
                        notEnough.showCoinNotEnoughDialog(dh, path, 0);
                        promptDialog.dismiss();
                    }
                });

            } else {
                open.run();
            }
        } else {
            open.run();
        }
        dialog.dismiss();
    }

    /**
     * Same gate order and purchase flow as onCustomColorClick, but it checks the number-colour
     * markers and opens number painting for currentPaint.
     */
    public void onNumberColorClick(DialogHost dh, View parent, View button) {
        if (ClickThrottle.isFastDoubleClick()) {
            return;
        }

        Runnable open = () -> PhotoEditUtils.openNumberPaintDefault(dh, currentPaint);
        View watchAdsVideo = parent.findViewById(R.id.number_color_watch_video_iv);
        if (watchAdsVideo.getVisibility() == View.VISIBLE) {
            if (dh instanceof AdHost) {
                ((AdHost) dh).showRewardedAd(open, () -> AvatarUtils.showVideoErrorDialog(dh));
            } else {
                open.run();
            }
        } else if (parent.findViewById(R.id.number_color_pro_iv).getVisibility() == View.VISIBLE) {
            PhotoEditUtils.openSubscribe(dh, 2, "ProArtMoreNumberColorClick");
        } else if (parent.findViewById(R.id.number_color_coin_iv).getVisibility() == View.VISIBLE) {
            String fileName = currentPaint.name;
            boolean isCoinSvg = KeyValueStore.getBoolean("sp_filename_resource", fileName, true);
            if (isCoinSvg) {
                PromptDialog promptDialog = new PromptDialog(dh, 0.83f, 0f);
                String path = PhotoEditUtils.getSvgPreviewPath(fileName);

                promptDialog.showCoinPurchaseDialog(path, 0, -1, v -> {
                    int coins = AvatarLimitStore.getInstance().getCoins();
                    int spend = PhotoEditUtils.getRewardByKey(fileName);
                    if (coins >= spend) {
                        AvatarLimitStore.getInstance().spendCoins(spend);
                        KeyValueStore.putBoolean("sp_filename_resource", fileName, false);
                        open.run();
                        promptDialog.dismiss();
                        EventBus.post("coin_unlock_resource_success");
                    } else {
                        PromptDialog notEnough = new PromptDialog(dh, 0.83f, 0f);
                        notEnough.showCoinNotEnoughDialog(dh, path, 0);
                        promptDialog.dismiss();
                    }
                });
            } else {
                open.run();
            }
        } else {
            open.run();
        }
        dialog.dismiss();
    }

    /**
     * Counts "later" taps up to 2 and stops there. For example, a third tap leaves the stored
     * count at 2.
     */
    public void onRateLaterClick(View view) {
        if (ClickThrottle.isFastDoubleClick()) return;
        dialog.dismiss();
        sRateAlertPending = false;
        String[] params = new String[0];
        AvatarUtils.logAnalyticsEventPairs("App_RateAlert_Later_Clicked", params);
        AvatarUtils.logFlurryEventPairs("App_RateAlert_Later_Clicked", params);

        int cnt = KeyValueStore.getInt("sp_key_rate_alert_cancel_count", 0);
        if (cnt < 2) {
            cnt += 1;
            KeyValueStore.putInt("sp_key_rate_alert_cancel_count", cnt);
        }
    }

    /**
     * Opens the store listing in the store app when that resolves. Otherwise it opens any viewer
     * for the web listing, and failing that it shows a not-installed toast. Exceptions are
     * swallowed. The comment-clicked flag is written afterwards, even when no store opened.
     */
    public void onRateFiveStarClick(View view) {
        if (ClickThrottle.isFastDoubleClick()) return;
        dialog.dismiss();

        sRateAlertPending = false;
        String[] params = new String[0];
        AvatarUtils.logAnalyticsEventPairs("App_RateAlert_5Star_Clicked", params);
        AvatarUtils.logFlurryEventPairs("App_RateAlert_5Star_Clicked", params);

        final Activity activity = (Activity) context;
        if (activity != null) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details");
                // Both attempts send the app's package name as the id query parameter.
                Uri.Builder builder = uri.buildUpon().appendQueryParameter("id", activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(builder.build());
                intent.setPackage("com.android.vending");
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, R.string.rate_alert_gp_not_install_sng, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                String message = "AppUtils startToGooglePlay e: " + e;
            }
        }

        KeyValueStore.putBoolean("sp_key_rate_alert_comment_clicked", true);
    }

    /**
     * Adds a DailyBonusFragment to the host's fragment manager, and only AdHost contexts get it.
     * Its watch-ad action credits 20 coins after a rewarded ad, posted on the main handler. On
     * failure it closes this dialog and shows the video error.
     */
    public void onDailyBonusMoreCoinClick(View moreCoinButtonView) {
        Context context = moreCoinButtonView.getContext();
        if (!(context instanceof AdHost)) return;
        AdHost activity = (AdHost) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DailyBonusFragment.OnWatchAdListener onWatchAd = () -> {
            if (ClickThrottle.isFastDoubleClick()) return;
            String[] params = {"Type", "WatchAdsVideo"};
            AvatarUtils.logAnalyticsEventPairs("DailyBonus_MoreCoin_Button_Clicked", params);
            AvatarUtils.logFlurryEventPairs("DailyBonus_MoreCoin_Button_Clicked", params);
            activity.showRewardedAd(() -> {
                Runnable task = () -> AvatarLimitStore.getInstance().addCoins(20);
                AppExecutors.mainHandler.post(task);
            }, () -> {
                Runnable showError = () -> {
                    this.dialog.dismiss();
                    AvatarUtils.showVideoErrorDialog(activity);
                };
                AppExecutors.mainHandler.post(showError);
            });
        };
        Fragment moreCoinsFragment = new DailyBonusFragment(fragmentManager, onWatchAd);
        if (!moreCoinsFragment.isAdded() && !moreCoinsFragment.isRemoving()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(moreCoinsFragment, "fragment_daily_bonus_more_coins_tag");
            transaction.commit();
        }
    }

    /**
     * Width and height ratios go straight to BaseDialog. Coin dialogs here use 0.83 and 0, and the
     * not-painted dialog uses 1 and 0.
     */
    public PromptDialog(Context context, float widthRatio, float heightRatio) {
        super(context, widthRatio, heightRatio);
    }

    /**
     * Full-screen variant used for the task center and the painted and finished dialogs.
     */
    public PromptDialog(Context context, boolean fullScreen) {
        super(context, fullScreen);
    }
}
