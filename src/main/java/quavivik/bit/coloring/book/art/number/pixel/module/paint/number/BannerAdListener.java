/*
 * Forwards the banner ad events of the number-paint screen to analytics through AvatarUtils, each
 * tagged with From set to NumberPaintActivity. Errors go to every SDK as a map holding the error
 * code and message. Load, click and impression events are sent as key/value pairs to the two event
 * loggers separately.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.paint.number;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.HashMap;

import app.helper.avatar.AvatarUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

/**
 * Logs the banner ad events of the number-paint screen.
 */
public class BannerAdListener implements AdListener {
    public final NumberPaintActivity activity;

    public BannerAdListener(NumberPaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError error) {
        HashMap<String, String> map = new HashMap<>();
        // A null error still logs the event, with only the From key.
        if (error != null) {
            map.put("ErrorCode", String.valueOf(error.getErrorCode()));
            // String.valueOf turns a null message into the text "null" instead of failing.
            map.put("ErrorMessage", String.valueOf(error.getErrorMessage()));
        }
        map.put("From", "NumberPaintActivity");
        AvatarUtils.logEventToAllSdks("Ads_Facebook_Banner_Error", map);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The same single From pair is used for all three non-error events; only the event name
        // differs.
        String[] eventArray = new String[]{"From", "NumberPaintActivity"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Banner_Loaded", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Banner_Loaded", eventArray);
    }

    @Override
    public void onAdClicked(Ad ad) {
        String[] eventArray = new String[]{"From", "NumberPaintActivity"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Banner_Clicked", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Banner_Clicked", eventArray);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        String[] eventArray = new String[]{"From", "NumberPaintActivity"};
        AvatarUtils.logFlurryEventPairs("Ads_Facebook_Banner_Impression", eventArray);
        AvatarUtils.logAnalyticsEventPairs("Ads_Facebook_Banner_Impression", eventArray);
    }
}
