/*
 * Builds the settings screen. setupViews binds the text rows, shows the app version and the undo
 * stack size with its seek bar, and wires the back arrow. setClickListeners then attaches one
 * handler per row and reads the fields setupViews filled, so it must run after setupViews. Every
 * row handler drops rapid repeat taps through ClickThrottle, and each logs a click event with its
 * Type. Clear cache is the one asynchronous path: memory is cleared on the main thread and disk
 * and file caches on a background executor. The result is then posted back either to an
 * interstitial ad with ClearCacheAdListener or to a direct dialog dismissal and toast.
 */
package app.settings.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.base.AdHost;
import app.base.AppContextHolder;
import app.base.ui.BaseFragment;
import app.base.DialogHost;
import app.dialog.PromptDialog;
import app.dialog.StackSizeSeekListener;
import app.dialog.StackSizeConfig;
import app.helper.avatar.LanguageAdapter;
import app.helper.avatar.LanguageItem;
import app.helper.avatar.ListItemDecoration;
import app.helper.avatar.AvatarUtils;
import quavivik.bit.coloring.book.art.number.pixel.module.billing.PurchaseManager;
import app.photoedit.util.PhotoEditUtils;
import app.photoedit.data.ImageCacheManager;
import app.config.ConfigManager;
import paint.file.util.AppExecutors;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import paint.file.util.ToastHelper;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class SettingsFragment extends BaseFragment {
    public TextView feedbackText;
    public TextView privacyText;
    public TextView termsText;
    public TextView restorePurchaseText;
    public TextView clearCacheText;
    public TextView languageText;
    public TextView rateStarText;
    public TextView insGuideText;
    public TextView shareAppText;
    /**
     * Recipient appended after mailto: when the feedback intent is built.
     */
    public String feedbackEmail = "support@mail.example";
    /**
     * This URL and the next one are opened by the privacy and terms rows through
     * PhotoEditUtils.openWebPage.
     */
    public String privacyUrl = "http://www.app-legal.example/privacy.html";
    public String termsUrl = "http://www.app-legal.example/terms.html";

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        this.feedbackText = view.findViewById(R.id.tv_setting_feedback);
        this.privacyText = view.findViewById(R.id.tv_setting_privacy);
        this.termsText = view.findViewById(R.id.tv_setting_terms_of_use);
        this.restorePurchaseText = view.findViewById(R.id.tv_setting_restore_purchase);
        this.clearCacheText = view.findViewById(R.id.tv_clear_cache);
        this.languageText = view.findViewById(R.id.tv_language);
        this.rateStarText = view.findViewById(R.id.tv_setting_rate_star);
        this.insGuideText = view.findViewById(R.id.tv_ins_guide);
        this.shareAppText = view.findViewById(R.id.tv_share_app);
        TextView versionText = view.findViewById(R.id.current_version_message_tv);
        StringBuilder versionBuilder = new StringBuilder("v");
        Context appContext = AppContextHolder.appContext;
        String versionName;
        // The label is v followed by the package versionName. If the lookup throws, versionName
        // becomes empty and the label reads just v; a null versionName would append as the text
        // null.
        try {
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        versionText.setText(versionBuilder.append(versionName).toString());


        Context context = view.getContext();
        // The label is the localized caption, a colon and the stored size, for example caption :
        // 10 when nothing has been stored yet.
        TextView tvStackSize = view.findViewById(R.id.tv_current_stack_size);
        // Stack size lives in "Quavivik_SP" under "stack_max_size" and defaults to 10 when unset.
        tvStackSize.setText(context.getText(R.string.settings_undo_stack_size_sng) + " : " + context.getSharedPreferences("Quavivik_SP", Context.MODE_PRIVATE).getInt("stack_max_size", 10));

        final SeekBar seekBar = view.findViewById(R.id.seekbar_stack_size);
        // Creates the shared StackSizeConfig singleton lazily on the first settings view, so the
        // seek listener below never receives null.
        if (StackSizeConfig.instance == null) {
            StackSizeConfig.instance = new StackSizeConfig();
        }
        StackSizeConfig stackSizeConfig = StackSizeConfig.instance;
        // Max 27 combined with the offset of 3 below gives stack sizes 3 to 30; for example, the
        // default 10 sets progress 7. A stored value below 3 would give negative progress, which
        // SeekBar clamps to 0.
        seekBar.setMax(27);
        // The listener is attached before setProgress, so it also receives that programmatic
        // change whenever the stored value differs from the bar's current progress.
        seekBar.setOnSeekBarChangeListener(new StackSizeSeekListener(stackSizeConfig, tvStackSize, context));
        // the seek bar progress is the stack size minus 3
        seekBar.setProgress(context.getSharedPreferences("Quavivik_SP", Context.MODE_PRIVATE).getInt("stack_max_size", 10) - 3);


        View imageView = view.findViewById(R.id.iv_common_back);
        // The back arrow is optional in the layout. When present it is made visible and finishes
        // the host activity, and the tap does nothing if the fragment is already detached.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.setting_fragment_lut;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.main_tab_text_settings_sng);
    }

    /**
     * Left empty: all view work for this screen happens in setupViews and setClickListeners.
     */
    @Override
    public void onViewReady(View view) {

    }

    @Override
    public void setClickListeners(View view) {
        // Feedback opens an email app through ACTION_SENDTO with a mailto URI. The throttle check
        // returns early, so a double tap neither opens two composers nor logs twice.
        feedbackText.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) {
                return;
            }
            Uri uri = Uri.parse(new StringBuilder("mailto:").append(feedbackEmail).toString());
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            // The subject is the localized template filled with the app name and a fixed literal
            // string, not the versionName read in setupViews.
            it.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.settings_text_feedback_email_title_sng), getString(fly.color.libopencv.R.string.app_name_sng), "1.2.2"));
            it.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.settings_text_feedback_email_content_sng));
            // A null resolveActivity result means no app handles mailto, so a not-found toast
            // replaces the launch. The click is logged in both cases.
            if (it.resolveActivity(requireActivity().getPackageManager()) != null) {
                Context context = requireActivity();
                if (context != null) {
                    // An exception from startActivity is swallowed, leaving the settings screen
                    // open with no message.
                    try {
                        context.startActivity(it);
                    } catch (Exception e) {
                        // a failed start is ignored
                    }
                }
            } else {
                ToastHelper.showToast(R.string.settings_text_feedback_email_app_not_found_sng);
            }
            //Settings SettingsFragment_Clicked Type Feedback
            String[] eventArray = new String[]{"Type", "Feedback"};
            AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
            AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);
        });
        privacyText.setOnClickListener(v -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                // The privacy and terms rows pass their stored URL with an empty third argument.
                // Only taps that pass the throttle open the page and log.
                PhotoEditUtils.openWebPage(requireActivity(), privacyUrl, "");

                //Settings SettingsFragment_Clicked Type Privacy
                String[] eventArray = new String[]{"Type", "Privacy"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);
            }
        });
        termsText.setOnClickListener(v -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                PhotoEditUtils.openWebPage(requireActivity(), termsUrl, "");

                //Settings SettingsFragment_Clicked Type TermsOfService
                String[] eventArray = new String[]{"Type", "TermsOfService"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);
            }
        });
        restorePurchaseText.setOnClickListener(view13 -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                //Settings SettingsFragment_Clicked Type RestorePurchase
                String[] eventArray = new String[]{"Type", "RestorePurchase"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);

                // The click is logged before the request starts. The outcome arrives later in
                // RestorePurchaseListener.onRestoreResult, which chooses the toast.
                PurchaseManager.instance.restorePurchases(requireActivity(), new RestorePurchaseListener(this));
            }
        });

        clearCacheText.setOnClickListener(v -> {
            if (ClickThrottle.isFastDoubleClick()) {
                return;
            }
            //Settings SettingsFragment_Clicked Type ClearCache
            String[] eventArray = new String[]{"Type", "ClearCache"};
            AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
            AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);
            // The clicked view's context decides the dialog handling. Only a DialogHost gets the
            // loading dialog, and the same check is repeated wherever the dialog is hidden.
            Context context = v.getContext();
            if (context instanceof DialogHost) {
                ((DialogHost) context).showLoading(context.getString(R.string.settings_clearing_cache_sng));
            }
            // Glide's memory cache is cleared here on the main thread. clearDiskCache below runs
            // on the background executor because Glide requires a background thread for disk
            // clearing.
            Glide.get(AppContextHolder.appContext).clearMemory();
            AppExecutors.background.execute(() -> {
                try {
                    Glide.get(AppContextHolder.appContext).clearDiskCache();
                    // After Glide's disk cache, the shared-files directory is deleted recursively
                    // and the image cache manager is cleared, in that order.
                    PaintFileUtils.deleteRecursively(PaintFileUtils.getShareCommonDir());
                    ImageCacheManager.clearCache();
                    // The one-second sleep comes after all clearing, so the loading dialog stays
                    // up at least that long beyond the work itself.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Only InterruptedException is caught here. An interrupted sleep prints its
                    // stack trace and the result is still posted.
                    e.printStackTrace();
                }
                AppExecutors.mainHandler.post(() -> {
                    // When ConfigManager reports disabled and the activity is an AdHost, an
                    // interstitial is requested and ClearCacheAdListener takes over dismissing the
                    // dialog and showing the toast, hence the early return.
                    if (!ConfigManager.getInstance().isEnabled()) {
                        // getActivity returns null if the fragment was detached during the
                        // background work, and that case falls through to the plain dismissal and
                        // toast.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof AdHost) {
                            // the ad listener dismisses the dialog and shows the toast
                            ((AdHost) activity).showInterstitialAd(new ClearCacheAdListener(this, context, activity));
                            return;
                        } else if (context instanceof DialogHost) {
                            ((DialogHost) context).hideLoading();
                        }
                    } else if (context instanceof DialogHost) {
                        ((DialogHost) context).hideLoading();
                    }
                    // Reached in every branch except the ad path, so the toast appears once per
                    // clear either way.
                    Toast.makeText(context, context.getString(R.string.settings_clear_cache_success_sng), Toast.LENGTH_SHORT).show();
                });
            });
        });
        languageText.setOnClickListener(clickedView -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                //Settings SettingsFragment_Clicked Type MultipleLanguage
                String[] eventArray = new String[]{"Type", "MultipleLanguage"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);

                // The dialog is made non-cancelable below, so back presses and outside taps do not
                // close it; the close icon calls onCancelClick instead.
                final PromptDialog dlg = new PromptDialog(clickedView.getContext(), true);
                dlg.dialog.setCancelable(false);
                @SuppressLint("InflateParams") View dialogView = View.inflate(dlg.context, R.layout.dialog_language_lut, null);
                dlg.dialog.setContentView(dialogView);
                RecyclerView recyclerView = dialogView.findViewById(R.id.language_recyclerview);
                final Context context = recyclerView.getContext();
                final List<LanguageItem> list = new ArrayList<>();
                // Each item holds a native label, an English name and an index passed through to
                // the adapter. The last entry's index is 18 while its list position is 16, so the
                // two values cannot be used interchangeably.
                list.add(new LanguageItem("English", "English", 0));
                list.add(new LanguageItem("\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "Arabic", 1));
                list.add(new LanguageItem("Deutsch", "GERMAN", 2));
                list.add(new LanguageItem("Espa\u00f1ol", "Spanish", 3));
                list.add(new LanguageItem("Fran\u00e7ais", "French", 4));
                list.add(new LanguageItem("\u0939\u093f\u0902\u0926\u0940", "Hindi", 5));
                list.add(new LanguageItem("Indonesia", "Indonesian", 6));
                list.add(new LanguageItem("Italiano", "Italian", 7));
                list.add(new LanguageItem("\u65e5\u672c\u8a9e", "Japanese", 8));
                list.add(new LanguageItem("\ud55c\uad6d\uc5b4", "Korean", 9));
                list.add(new LanguageItem("Dutch", "Dutch", 10));
                list.add(new LanguageItem("Portugu\u00eas", "Portuguese", 11));
                list.add(new LanguageItem("\u0440\u0443\u0441\u0441\u043a\u0438\u0439", "Russian", 12));
                list.add(new LanguageItem("\u0e44\u0e17\u0e22", "Thai", 13));
                list.add(new LanguageItem("T\u00fcrk\u00e7e", "Turkish", 14));
                list.add(new LanguageItem("Ti\u1ebfng Vi\u1ec7t", "Vietnamese", 15));
                list.add(new LanguageItem("\u7b80\u4f53\u4e2d\u6587", "Chinese", 16));
                list.add(new LanguageItem("\u7e41\u9ad4\u4e2d\u6587", "Tai Wan", 18));
                final LanguageAdapter adapter = new LanguageAdapter(context, list);
                // Item taps are forwarded to dlg.onLanguageSelected together with the full list,
                // the recycler's context and the tapped position.
                adapter.itemClickListener = (v, position, extra1, extra2, flag) -> dlg.onLanguageSelected(list, context, v, position, extra1, extra2, flag);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                recyclerView.addItemDecoration(new ListItemDecoration());
                View closeView = dialogView.findViewById(R.id.img_close);
                closeView.setOnClickListener(dlg::onCancelClick);
                dlg.show();
                //Settings App_MultiLanguage_Page_Show
                String[] showParams = new String[]{};

                // The page-show event is logged with an empty pair array, and only after the
                // dialog is shown.
                AvatarUtils.logFlurryEventPairs("App_MultiLanguage_Page_Show", showParams);
                AvatarUtils.logAnalyticsEventPairs("App_MultiLanguage_Page_Show", showParams);
            }
        });
        rateStarText.setOnClickListener(v -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                //Settings SettingsFragment_Clicked Type RateStar
                String[] eventArray = new String[]{"Type", "RateStar"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);

                // The rate and Instagram-guide rows only log, then hand off to
                // PhotoEditUtils.showRateDialog and PromptDialog.showInstagramGuide respectively.
                PhotoEditUtils.showRateDialog(getActivity());
            }
        });

        insGuideText.setOnClickListener(v -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                //Settings SettingsFragment_Clicked Type InsGuide
                String[] eventArray = new String[]{"Type", "InsGuide"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);

                new PromptDialog(getContext(), true).showInstagramGuide();
            }
        });
        shareAppText.setOnClickListener(v -> {
            if (!ClickThrottle.isFastDoubleClick()) {
                //Settings SettingsFragment_Clicked Type ShareApp
                String[] eventArray = new String[]{"Type", "ShareApp"};
                AvatarUtils.logFlurryEventPairs("App_SettingsFragment_Clicked", eventArray);
                AvatarUtils.logAnalyticsEventPairs("App_SettingsFragment_Clicked", eventArray);

                Context context = v.getContext();
                // Shares plain text through a system chooser, with the app name as subject and the
                // localized share string as body.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareStr = context.getString(R.string.share_text_content_sng);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(fly.color.libopencv.R.string.app_name_sng));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
                context.startActivity(Intent.createChooser(shareIntent,context.getString(R.string.share_text_title_sng)));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; nothing this fragment created is released here.
        super.onDestroy();
    }
}
