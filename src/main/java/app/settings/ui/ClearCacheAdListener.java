/*
 * Receives the interstitial ad callbacks for the settings screen's clear-cache action.
 * SettingsFragment creates it only after the cache work has finished, and only when the hosting
 * activity is an AdHost. Two callbacks end the clear-cache flow: a load error and a successful
 * load each dismiss the loading dialog when the clicked view's context is a DialogHost, then show
 * the cache-cleared toast. A successful load first releases the host's ad. The other callbacks
 * only log an event tagged From SettingsFragment, so the user sees the success toast whether or
 * not an ad appears.
 */
package app.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;

import app.base.AdHost;
import app.base.DialogHost;
import app.helper.avatar.AvatarUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class ClearCacheAdListener implements InterstitialAdListener {
    /**
     * Context of the clicked clear-cache view. The toast uses it, and the loading dialog is
     * dismissed through it when it is a DialogHost.
     */
    public final Context viewContext;
    /**
     * The activity that requested the ad. SettingsFragment passes it only after an instanceof
     * AdHost check, which is what makes the cast in onAdLoaded hold.
     */
    public final Activity hostActivity;

    public ClearCacheAdListener(SettingsFragment fragment, Context context, Activity activity) {
        this.viewContext = context;
        this.hostActivity = activity;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // viewContext is the clicked view's context. The dialog is dismissed only when it is a
        // DialogHost, which is also the only case where it was shown.
        if (this.viewContext instanceof DialogHost) {
            ((DialogHost) this.viewContext).hideLoading();
        }
        // The cache is already cleared when an error arrives, so the success toast is still shown
        // here.
        Toast.makeText(this.viewContext, this.viewContext.getString(R.string.settings_clear_cache_success_sng), Toast.LENGTH_SHORT).show();

        // Error code and message are added only when the callback passes a non-null error, while
        // the From tag is always added. The map therefore holds either one entry or three.
        HashMap<String, String> map = new HashMap<>();
        if (error != null) {
            map.put("ErrorCode", String.valueOf(error.getErrorCode()));
            map.put("ErrorMessage", String.valueOf(error.getErrorMessage()));
        }
        // Ads_Facebook_Interstitial_Error From SettingsFragment
        map.put("From", "SettingsFragment");
        // Unlike the other callbacks, which send a key/value array to two helpers, this one sends
        // the map through a single helper.
        AvatarUtils.logEventToAllSdks("Ads_Facebook_Interstitial_Error", map);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        ((AdHost) this.hostActivity).releaseAd();
        if (this.viewContext instanceof DialogHost) {
            ((DialogHost) this.viewContext).hideLoading();
        }
        Toast.makeText(this.viewContext, this.viewContext.getString(R.string.settings_clear_cache_success_sng), Toast.LENGTH_SHORT).show();

        // Ads_Facebook_Interstitial_Loaded From SettingsFragment
        String[] eventArray = new String[]{"From", "SettingsFragment"};
        // The same two-element key/value array is sent to both logging helpers, and each callback
        // below repeats this pattern with its own event name.
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Interstitial_Loaded", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Interstitial_Loaded", eventArray);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ads_Facebook_Interstitial_Clicked From SettingsFragment
        String[] eventArray = new String[]{"From", "SettingsFragment"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Interstitial_Clicked", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Interstitial_Clicked", eventArray);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ads_Facebook_Interstitial_Impression From SettingsFragment
        String[] eventArray = new String[]{"From", "SettingsFragment"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Interstitial_Impression", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Interstitial_Impression", eventArray);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Ads_Facebook_Interstitial_Displayed From SettingsFragment
        String[] eventArray = new String[]{"From", "SettingsFragment"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Interstitial_Displayed", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Interstitial_Displayed", eventArray);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Ads_Facebook_Interstitial_Dismissed From SettingsFragment
        String[] eventArray = new String[]{"From", "SettingsFragment"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Interstitial_Dismissed", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Interstitial_Dismissed", eventArray);
    }
}
