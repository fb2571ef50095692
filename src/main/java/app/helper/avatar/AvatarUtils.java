/*
 * Static helpers for an avatar-making app. They cover bitmap compositing and cropping, skin, hair,
 * eye and mouth colour palettes, mapping between language indices, codes and locales, analytics
 * logging, daily task rewards, media and asset loading, decrypting stored assets, and several
 * small preference, colour and layout utilities. The methods keep no shared mutable state apart
 * from SharedPreferences-backed stores and the application context from AppContextHolder. Most
 * methods can be called on their own. The pieces that must agree are getSavedLanguageIndex,
 * localeForIndex and getLanguageCode, which share one index table, and markTaskDone and
 * isTaskRewarded, which share the "date,state" value format.
 */
package app.helper.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.microsoft.appcenter.analytics.Analytics;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import app.photoedit.model.ArtistMakerCallback;
import app.photoedit.model.PhotoAsset;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import app.base.AppContextHolder;
import app.feature.coin.AvatarLimitStore;
import app.config.ConfigManager;
import app.dialog.PromptDialog;
import app.image.ImageRequestManager;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import app.prefs.PrefsStore;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import support.text.TextHelper;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class AvatarUtils {
    /**
     * Name of the key-value store that holds one "date,Done" or "date,Not_Done" entry per task,
     * written by markTaskDone and read by isTaskRewarded.
     */
    private static final String SHARED_PREFS_TASK_CENTER_FILE = "sp_filename_task_center";

    public static long lastTimestamp;

    // Draws the watermark onto a copy of the bitmap, offset from the bottom-right corner by the given dp margins.
    public static Bitmap overlayBitmap(
            @NonNull Bitmap bitmap,
            @NonNull Bitmap watermark,
            int marginRight,
            int marginBottom) {
        // Calculate the location of the watermark on the background bitmap.
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // The dp margin is converted to pixels and rounded by adding 0.5 before truncation; for
        // example, 16 dp at density 2.625 gives 42.5, which becomes 42 px. A watermark wider than
        // the bitmap gives a negative left and is clipped by the canvas.
        final int left = bitmap.getWidth() - watermark.getWidth() - (int) (marginRight * density + 0.5f);
        final int top = bitmap.getHeight() - watermark.getHeight() - (int) (marginBottom * density + 0.5f);

        // Create a bitmap with the same size as the background bitmap.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Draw the background bitmap onto the canvas.
        Canvas canvas = new Canvas(resultBitmap);
        // A null Paint draws the source pixels unchanged; the result is always ARGB_8888, whatever
        // the input's config.
        canvas.drawBitmap(bitmap, 0, 0, null);

        // Draw the watermark bitmap onto the canvas at the calculated position.
        canvas.drawBitmap(watermark, left, top, null);

        // Save the canvas state.
        canvas.save();

        // Restore the canvas state.
        canvas.restore();

        // Return the resulting bitmap.
        return resultBitmap;
    }

    /**
     * Builds Facebook event parameters from alternating key/value strings; with no values, or a
     * single one, the event is logged without parameters.
     */
    public static void logFacebookEventPairs(String eventName, String... eventValuePairs) {
        if (eventValuePairs == null || eventValuePairs.length <= 1) {
            AppEventsLogger.newLogger(AppContextHolder.appContext).logEvent(eventName, null);
            return;
        }
        Map<String, String> eventValue = new HashMap<>();
        int len = eventValuePairs.length;

        // An odd-length list drops its last key; for example ("a","1","b") logs only a=1.
        if (len % 2 != 0) {
            len--;
        }

        for (int i = 0; i < len; i+=2) {
            // A repeated key keeps its last value, because the HashMap put overwrites it.
            eventValue.put(eventValuePairs[i], eventValuePairs[i + 1]);
        }

        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : eventValue.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        AppEventsLogger.newLogger(AppContextHolder.appContext).logEvent(eventName, params);
    }

    /**
     * Sends one event to both Flurry and App Center with the same map.
     */
    public static void logEventToAllSdks(String eventName, @Nullable Map<String, String> eventValue) {
        if (eventValue == null || eventValue.isEmpty()) {
            return;
        }
        // Events with more than 6 parameters are dropped here, so the 10-entry limit inside
        // logFlurryEvent and logAnalyticsEvent is never reached from this path.
        if (eventValue.size() > 6) {
            return;
        }
        try {
            AvatarUtils.logFlurryEvent(eventName, eventValue);
            AvatarUtils.logAnalyticsEvent(eventName, eventValue);
        } catch (Exception exception) {
            // An exception from either SDK is printed and swallowed; if Flurry throws, App Center
            // is not called for that event.
            exception.printStackTrace();
        }
    }

    /**
     * Returns the palette of hex colour strings for a body-part name, or null for an empty name or
     * a name that matches no branch.
     */
    public static List<String> getPartColors(String colorType) {
        if (TextUtils.isEmpty(colorType)) {
            return null;
        }

        List<String> partColors = null;
        // The branches are tested in order, and most use contains(), so a name like "lefthand"
        // gets the skin palette. Only "face", "body", the eye, eyebrow and mouth names need exact
        // matches.
        if ("face".equals(colorType) || colorType.contains("nose")
                || "body".equals(colorType) || colorType.contains("hand")
                || colorType.contains("boom") || colorType.contains("forearm")
                || colorType.contains("calf") || colorType.contains("thigh")
                || colorType.contains("shoes") || colorType.contains("coat")) {
            partColors = new ArrayList<>();
            partColors.add("#FFF3EE");
            partColors.add("#FFEEE3");
            partColors.add("#FFE5D2");
            partColors.add("#F9D9CA");
            partColors.add("#F4CEBD");
            // 5-8
            TextHelper.addAll(partColors, "#FFD9D0", "#FFCEBD", "#F7CAB2", "#EFBEA3");
            // 9-12
            TextHelper.addAll(partColors, "#EEA78E", "#D8967C", "#EFBB94", "#DFAB8F");
            // 13-16
            TextHelper.addAll(partColors, "#B7866D", "#8E614B", "#6C4025", "#5F3819");
            // 17-20
            TextHelper.addAll(partColors, "#513120", "#44261B", "#B6533B", "#E3B4A7");
            // 21-24
            TextHelper.addAll(partColors, "#8C5B54", "#CF321A", "#F0C842", "#21963D");
            // 25-28
            TextHelper.addAll(partColors, "#21AE9D", "#FAC8D3", "#151615", "#CD9F59");
            // 29-31
            partColors.add("#BD8841");
            partColors.add("#8F6D51");
            partColors.add("#F4DACC");
        } else if (colorType.contains("hair")) {
            partColors = new ArrayList<>();
            partColors.add("#FCE3B4");
            partColors.add("#F9D790");
            partColors.add("#F2C360");
            partColors.add("#D69D4B");
            partColors.add("#C7852F");
            // 5-8
            TextHelper.addAll(partColors, "#B8916E", "#956B4C", "#7A5030", "#58351B");
            // 9-12
            TextHelper.addAll(partColors, "#371F13", "#E09064", "#CA6633", "#B74821");
            // 13-16
            TextHelper.addAll(partColors, "#923523", "#692618", "#1B1B1D", "#59585B");
            // 17-20
            TextHelper.addAll(partColors, "#999899", "#c6c4c6", "#F7F7F7", "#C33332");
            // 21-24
            TextHelper.addAll(partColors, "#E75163", "#A33D91", "#EFC3D9", "#A3A494");
            // 25-28
            TextHelper.addAll(partColors, "#488BCA", "#5D57A4", "#19A5B7", "#0F6833");
            // 29-31
            partColors.add("#88BE42");
            partColors.add("#97448D");
            partColors.add("#E8C4D8");
        } else if ("lefteye".equals(colorType) || "righteye".equals(colorType)) {
            partColors = new ArrayList<>();
            partColors.add("#000000");
            partColors.add("#8E8E8E");
            partColors.add("#5C3B1F");
            partColors.add("#886742");
            partColors.add("#B09F82");
            // 5-8
            TextHelper.addAll(partColors, "#641D1D", "#743921", "#975636", "#1B592F");
            // 9-12
            TextHelper.addAll(partColors, "#5F896B", "#30746F", "#81A9A8", "#31748B");
            // 13-16
            TextHelper.addAll(partColors, "#65919B", "#3B6392", "#5A84AB", "#769CC4");
            // 17-20
            TextHelper.addAll(partColors, "#A3C2D7", "#633663", "#9082A1", "#89A8A7");
            // 21-24
            TextHelper.addAll(partColors, "#437288", "#6E909A", "#44628E", "#6383A7");
            // 25-28
            TextHelper.addAll(partColors, "#65919B", "#7E9BC0", "#A9C1D5", "#769CC4");
            // 29-31
            partColors.add("#5D3861");
            partColors.add("#8E593C");
            partColors.add("#5C211F");
        } else if ("lefteyebrow".equals(colorType) || "righteyebrow".equals(colorType)) {
            partColors = new ArrayList<>();
            partColors.add("#FCE3B4");
            partColors.add("#F9D790");
            partColors.add("#F2C360");
            partColors.add("#D69D4B");
            partColors.add("#C7852F");
            // 5-8
            TextHelper.addAll(partColors, "#B8916E", "#956B4C", "#7A5030", "#58351B");
            // 9-12
            TextHelper.addAll(partColors, "#371F13", "#E09064", "#CA6633", "#B74821");
            // 13-16
            TextHelper.addAll(partColors, "#923523", "#692618", "#1B1B1D", "#59585B");
            // 17-20
            TextHelper.addAll(partColors, "#999899", "#c6c4c6", "#F7F7F7", "#C33332");
            // 21-24
            TextHelper.addAll(partColors, "#E75163", "#A33D91", "#EFC3D9", "#A3A494");
            // 25-28
            TextHelper.addAll(partColors, "#488BCA", "#5D57A4", "#19A5B7", "#0F6833");
            // 29-31
            partColors.add("#88BE42");
            partColors.add("#814E22");
            partColors.add("#916233");
        } else if ("mouth".equals(colorType)) {
            partColors = new ArrayList<>();
            partColors.add("#F6B4B8");
            partColors.add("#E9A091");
            partColors.add("#F38476");
            partColors.add("#F05F69");
            partColors.add("#FF8447");
            // 5-8
            TextHelper.addAll(partColors, "#ED5D35", "#D93359", "#E0202F", "#C16A75");
            // 9-12
            TextHelper.addAll(partColors, "#B80E21", "#881A25", "#8E0325", "#C07570");
            // 13-16
            TextHelper.addAll(partColors, "#813F3A", "#9FA5A9", "#451427", "#FFDB89");
            // 17-20
            TextHelper.addAll(partColors, "#E4A654", "#34AA77", "#F01D7C", "#B21D67");
            // 21-24
            TextHelper.addAll(partColors, "#73286B", "#3E3DAE", "#DEA394", "#E4897B");
            // 25-28
            TextHelper.addAll(partColors, "#DF686D", "#451427", "#EF8A55", "#DC6642");
            // 29-31
            partColors.add("#C8425B");
            partColors.add("#CE3738");
            partColors.add("#B56E76");
        }
        return partColors;
    }

    /**
     * Builds an outfit icon resource name from the current avatar gender and the icon suffix.
     * "male" or "boy" inserts "b", and "female" or "girl" inserts "g".
     */
    public static String getOutfitIconName(String icon) {
        String gender = AvatarRepository.getInstance().getGender();
        String genderValue = "";
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("male")
                    || gender.equals("boy")) {
                // Any other gender, including an empty or null one, leaves genderValue empty, so
                // the name gets two underscores in a row before "icon_".
                genderValue = "b";
            } else if (gender.equals("female")
                    || gender.equals("girl")) {
                genderValue = "g";
            }
        }
        StringBuilder sb = TextHelper.newBuilder("ap_funcbar_outfits_");
        sb.append(genderValue);
        sb.append("_icon_");
        sb.append(icon);
        return sb.toString();
    }

    /**
     * Reads the creation flag from the "sp_avatar" store; it is false until something writes true
     * under this key.
     */
    public static boolean hasCreatedAvatar() {
        return getAvatarPrefs().preferences.getBoolean("sp_key_avatar_has_created", false);
    }

    public static final PrefsStore getAvatarPrefs() {
        return PrefsStore.getInstance(AppContextHolder.appContext, "sp_avatar");
    }

    /**
     * Returns the stored language index, or derives one from the device locale when nothing has
     * been saved, using -1 as the "unset" marker.
     */
    public static int getSavedLanguageIndex() {
        int languageIndex = KeyValueStore.getInt("sp_key_language_code", -1);
        if (languageIndex != -1) {
            return languageIndex;
        }

        // Fall back to the device language, and for Chinese to its region (CN, HK, TW or SG);
        // unknown ones map to English.
        languageIndex = 0;
        Locale device = Locale.getDefault();
        // For Chinese the region is compared instead of the language, so zh-TW gives "TW" and
        // index 18, while a non-Chinese locale such as es-MX gives "ES" and index 3.
        String country = "zh".equals(device.getLanguage()) ? device.getCountry() : device.getLanguage();
        if (!TextUtils.isEmpty(country)) {
            // The code is uppercased before comparison. For example, "de" gives 2.
            country = country.toUpperCase();
            if ("EN".equals(country)) {
                languageIndex = 0;
            } else if ("AR".equals(country)) {
                languageIndex = 1;
            } else if ("DE".equals(country)) {
                languageIndex = 2;
            } else if ("ES".equals(country)) {
                languageIndex = 3;
            } else if ("FR".equals(country)) {
                languageIndex = 4;
            } else if ("HI".equals(country)) {
                languageIndex = 5;
            } else if ("IN".equals(country)) {
                languageIndex = 6;
            } else if ("IT".equals(country)) {
                languageIndex = 7;
            } else if ("JA".equals(country)) {
                languageIndex = 8;
            } else if ("KO".equals(country)) {
                languageIndex = 9;
            } else if ("NL".equals(country)) {
                languageIndex = 10;
            } else if ("PT".equals(country)) {
                languageIndex = 11;
            } else if ("RU".equals(country)) {
                languageIndex = 12;
            } else if ("TH".equals(country)) {
                languageIndex = 13;
            } else if ("TR".equals(country)) {
                languageIndex = 14;
            } else if ("VI".equals(country)) {
                languageIndex = 15;
            } else if ("CN".equals(country)) {
                languageIndex = 16;
            } else if ("HK".equals(country)) {
                languageIndex = 17;
            } else if ("TW".equals(country)) {
                languageIndex = 18;
            } else if ("SG".equals(country)) {
                languageIndex = 19;
            }
        }

        // A language or region not listed keeps the default 0, so the result is always within 0 to
        // 19.
        return languageIndex;
    }

    /**
     * Maps the shared index table to a Locale. Indices 16 and 19 share simplified Chinese, and 17
     * and 18 share traditional Chinese.
     */
    public static Locale localeForIndex(int index) {
        Locale locale = null;
        switch (index) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = new Locale("ar", "AR");
                break;
            case 2:
                locale = Locale.GERMAN;
                break;
            case 3:
                locale = new Locale("es", "ES");
                break;
            case 4:
                locale = Locale.FRANCE;
                break;
            case 5:
                locale = new Locale("hi", "HI");
                break;
            case 6:
                locale = new Locale("in", "IN");
                break;
            case 7:
                locale = Locale.ITALY;
                break;
            case 8:
                locale = Locale.JAPAN;
                break;
            case 9:
                locale = Locale.KOREA;
                break;
            case 10:
                locale = new Locale("nl", "NL");
                break;
            case 11:
                locale = new Locale("pt", "PT");
                break;
            case 12:
                locale = new Locale("ru", "RU");
                break;
            case 13:
                locale = new Locale("th", "TH");
                break;
            case 14:
                locale = new Locale("tr", "TR");
                break;
            case 15:
                locale = new Locale("vi", "VI");
                break;
            case 16:
            case 19:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 17:
            case 18:
                locale = Locale.TRADITIONAL_CHINESE;
                break;

            default:
                // Any index outside 0 to 19, such as the -1 "unset" value, falls back to the
                // device locales. From Android N it takes the second entry of the default
                // LocaleList when there is more than one, otherwise the first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = LocaleList.getDefault();
                    locale = localeList.size() > 1 ? localeList.get(1) : localeList.get(0);
                } else {
                    locale = Locale.getDefault();
                }
        }
        return locale;
    }

    /**
     * Gives the inverse of the code table in getSavedLanguageIndex; for example index 12 gives
     * "RU", and any index outside 0 to 19 gives "EN".
     */
    public static String getLanguageCode(int languageIndex) {
        if (0 == languageIndex) {
            return "EN";
        } else if (1 == languageIndex) {
            return "AR";
        } else if (2 == languageIndex) {
            return "DE";
        } else if (3 == languageIndex) {
            return "ES";
        } else if (4 == languageIndex) {
            return "FR";
        } else if (5 == languageIndex) {
            return "HI";
        } else if (6 == languageIndex) {
            return "IN";
        } else if (7 == languageIndex) {
            return "IT";
        } else if (8 == languageIndex) {
            return "JA";
        } else if (9 == languageIndex) {
            return "KO";
        } else if (10 == languageIndex) {
            return "NL";
        } else if (11 == languageIndex) {
            return "PT";
        } else if (12 == languageIndex) {
            return "RU";
        } else if (13 == languageIndex) {
            return "TH";
        } else if (14 == languageIndex) {
            return "TR";
        } else if (15 == languageIndex) {
            return "VI";
        } else if (16 == languageIndex) {
            return "CN";
        } else if (17 == languageIndex) {
            return "HK";
        } else if (18 == languageIndex) {
            return "TW";
        } else if (19 == languageIndex) {
            return "SG";
        }
        return "EN";
    }

    /**
     * Switches the given context's resources to the locale for the index. Only resources obtained
     * through this context see the change.
     */
    public static void applyLocale(Context context, @NonNull int index) {
        // Create and destroy a WebView before the locale is changed.
        WebView webView = new WebView(context);
        webView.destroy();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();

        // The locale goes through localeForIndex, so an out-of-range index applies a device locale
        // rather than English.
        conf.locale = localeForIndex(index);
        conf.locale.toString();

        resources.updateConfiguration(conf, dm);
    }

    /**
     * Reports whether the context's current configuration locale equals the one for the index.
     * Locale.equals compares language, country and variant, so index 4 (fr_FR) does not match a
     * plain "fr" configuration.
     */
    public static boolean isLocaleApplied(Context context, int index) {
        Locale locale = localeForIndex(index);

        Resources resources = context.getResources();
        Configuration conf = resources.getConfiguration();

        boolean isChanged = conf.locale.equals(locale);
        locale.toString();
        conf.locale.toString();

        return isChanged;
    }

    /**
     * Reads an int from the "Quavivik_SP" file. defaultValue is unboxed for getInt, so it must not
     * be null.
     */
    public static int getAppIntPref(Context context, String key, Integer defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("Quavivik_SP", Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void setAppIntPref(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("Quavivik_SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getAppIntPref sees the new value.
        editor.apply();
    }

    public static boolean isGifFile(String fileName) {
        // The check is case-sensitive, so "a.GIF" is not treated as a GIF.
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(".gif");
    }

    public static ImageRequestManager getRequestManagerForView(@NonNull View view) {
        // Glide.with ties the request lifecycle to the view's host. The cast expects the app's
        // Glide setup to return an ImageRequestManager.
        return (ImageRequestManager) Glide.with(view);
    }

    public static ImageRequestManager getRequestManagerForContext(@NonNull Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    public static void setViewMargins(@Nullable View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        // Layout params without margins, such as those of a view with no parent yet, are left
        // untouched and no layout is requested.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // In the layout editor RTL is never assumed; otherwise the app-wide layout direction
            // is used instead of the view's own.
            boolean isRTL = view.isInEditMode() ? false : AppContextHolder.appContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // Under RTL, left and right are swapped so the arguments act as start and end; for
            // example (8, 0, 24, 0) becomes left 24 and right 8.
            layoutParams.setMargins(isRTL ? right : left, top, isRTL ? left : right, bottom);
            view.requestLayout();
        }
    }

    public static void applyStatusBarPadding(@Nullable View view) {
        if (view == null) {
            return;
        }
        final int marginHeight = AppContextHolder.appContext.getResources().getDimensionPixelOffset(R.dimen.ap_create_avatar_status_bar_margin_height_den);
        // This replaces all padding with a top-only inset, so any left, right or bottom padding
        // the view had is reset to 0.
        view.setPadding(0, marginHeight, 0, 0);
    }

    /**
     * Lists the bundled ArtistMaker assets and pairs each "thumb" file with its "background"
     * counterpart, then posts the list to the callback through AppExecutors.
     */
    public static void loadArtistMakerItems(@NonNull ArtistMakerCallback callback) {
        try {
            List<PhotoAsset> items = new ArrayList<>();
            String[] fileNames = AppContextHolder.appContext.getAssets().list("PhotoEdit/ArtistMaker");
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    if (!TextUtils.isEmpty(fileName) && fileName.contains("thumb")) {
                        String thumbPath = "file:///android_asset/PhotoEdit/ArtistMaker/" + fileName;
                        // String.replace swaps every "thumb" in the path, so "a_thumb.png" pairs
                        // with "a_background.png".
                        items.add(new PhotoAsset(thumbPath, thumbPath.replace("thumb", "background")));
                    }
                }
            }
            AppExecutors.post(() -> callback.onResult(items));
        } catch (IOException exception) {
            // If listing the assets fails, the callback is never invoked.
            exception.printStackTrace();
        }
    }

    /**
     * Queries the image MediaStore newest-modified first, filters the rows through readPhotoCursor
     * and posts the result. Any failure posts an empty list, so the callback is always invoked
     * exactly once.
     */
    public static void loadGalleryPhotos(@NonNull ArtistMakerCallback callback) {
        final Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String DATE_MODIFIED = MediaStore.MediaColumns.DATE_MODIFIED;
        final String DATA = MediaStore.MediaColumns.DATA;
        final String ID = MediaStore.MediaColumns._ID;

        String[] columns = new String[]{DATE_MODIFIED, DATA, ID};
        String sortOrder = DATE_MODIFIED + " DESC";
        Cursor cursor = null;
        List<PhotoAsset> photoItems;
        try {
            // Find all images
            cursor = AppContextHolder.appContext.getContentResolver().query(EXTERNAL_CONTENT_URI, columns, null, null, sortOrder);
            photoItems = readPhotoCursor(cursor);
        } catch (Exception exception) {
            exception.printStackTrace();
            photoItems = new ArrayList<>();
        } finally {
            // The cursor is closed in every case, including when reading it throws partway.
            if (cursor != null) {
                cursor.close();
            }
        }

        final List<PhotoAsset> finalPhotoItems = photoItems;
        AppExecutors.post(() -> callback.onResult(finalPhotoItems));
    }

    /**
     * Converts image rows into PhotoAsset items in cursor order. A null cursor yields an empty
     * list, and the cursor is advanced but not closed here.
     */
    public static List<PhotoAsset> readPhotoCursor(@Nullable Cursor cursor) {
        List<PhotoAsset> outcome = new ArrayList<>();
        if (cursor == null) {
            return outcome;
        }
        final String DATA = MediaStore.MediaColumns.DATA;
        final String ID = MediaStore.MediaColumns._ID;

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(DATA));

            // Verify the file exists and has a valid size
            File f = null;
            if (!TextUtils.isEmpty(path)) {
                f = new File(path);
            }
            // Rows with an empty path, a missing file or a zero-length file are skipped, so stale
            // MediaStore entries never reach the gallery.
            if (f == null || (!f.exists()) || (f.length() <= 0)) {
                continue;
            }

            // Add valid files to the list
            PhotoAsset photoItem = new PhotoAsset("userphoto", path, path, id);
            outcome.add(photoItem);
        }
        return outcome;
    }

    /**
     * Returns a copy of the bitmap trimmed to the smallest rectangle holding its non-transparent
     * pixels. Only pixels whose packed value is exactly 0 count as transparent, so alpha 0 with
     * any colour bits set is kept.
     */
    public static Bitmap cropTransparentBorder(Bitmap bitmap) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int startX = 0;
        int startY = 0;
        int endX = imageWidth;
        int endY = imageHeight;

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are read into one row-major array, so pixel (x, y) is at index x + y * width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Find left non-transparent pixel as the startX
        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean columnIsTransparent = true;

            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    startX = x;
                    columnIsTransparent = false;
                    break;
                }
            }

            if (!columnIsTransparent) {
                break;
            }
        }

        // Find top non-transparent pixel as the startY
        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean rowIsTransparent = true;

            // The top scan starts at startX because every column left of it is known to be fully
            // transparent.
            for (int x = startX; x < bitmap.getWidth(); x++) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    startY = y;
                    rowIsTransparent = false;
                    break;
                }
            }

            if (!rowIsTransparent) {
                break;
            }
        }

        // The column after the right non-transparent pixel is the endX
        for (int x = bitmap.getWidth() - 1; x >= startX; x--) {
            boolean columnIsTransparent = true;

            for (int y = bitmap.getHeight() - 1; y >= startY; y--) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    // The end bounds are exclusive. For example, a 10x10 bitmap whose only opaque
                    // pixel is at (3, 4) gives startX 3, startY 4, endX 4 and endY 5, which is a
                    // 1x1 crop.
                    endX = x + 1;
                    columnIsTransparent = false;
                    break;
                }
            }

            if (!columnIsTransparent) {
                break;
            }
        }

        // The row after the bottom non-transparent pixel is the endY
        for (int y = bitmap.getHeight() - 1; y >= startY; y--) {
            boolean rowIsTransparent = true;

            for (int x = bitmap.getWidth() - 1; x >= startX; x--) {
                if (pixels[x + y * bitmap.getWidth()] != Color.TRANSPARENT) {
                    endY = y + 1;
                    rowIsTransparent = false;
                    break;
                }
            }

            if (!rowIsTransparent) {
                break;
            }
        }

        // Crop the bitmap
        return Bitmap.createBitmap(bitmap, startX, startY, endX - startX, endY - startY);
    }

    /**
     * Decrypts the ".ape" file next to the given path into a temporary ".apd" file and returns a
     * stream over that file. On any failure it prints the error and returns null.
     */
    public static InputStream openEncryptedAsset(String fileName) {
        try {
            // The input path has ".svg" swapped for ".ape"; a name without ".svg" is opened as
            // given.
            FileInputStream inputStream = new FileInputStream(fileName.replace(".svg", ".ape"));

            // The two replaces map "x.svg" to "x.apd", so the output file lies next to the
            // encrypted one.
            String outFile = fileName.replace(".svg", ".ape").replace(".ape", ".apd");

            FileOutputStream outputStream = new FileOutputStream(outFile);

            // The AES key is derived by concatenating the two strings, hashing the UTF-8 bytes
            // with SHA-1 and keeping the first 16 bytes of the 20-byte digest.
            byte[] key = (getCipherIv() + getCipherKey()).getBytes("UTF-8");
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            // "AES" with no mode or padding uses the provider's default transformation, so
            // decryption only matches data encrypted under that same default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);

            byte[] bits = new byte[8];

            int bytesRead;
            while ((bytesRead = cipherInputStream.read(bits)) != -1) {
                // Each read returns however many decrypted bytes are ready, and only those bytes
                // are written.
                outputStream.write(bits, 0, bytesRead);
            }

            outputStream.flush();
            outputStream.close();
            cipherInputStream.close();

            File file = new File(outFile);
            InputStream inputStream1 = null;
            if (file.exists()) {
                inputStream1 = new FileInputStream(new File(outFile));
                // The temporary file is deleted right after the stream is opened; on Android's
                // Linux file system the open stream can still read it, so the plaintext is not
                // left on disk.
                file.delete();
            }

            return inputStream1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Transforms a fixed string by XOR-ing each of its first 32 characters with i*i % 255 and
     * returns the first 16 results. The source string must be at least 32 characters long, or the
     * loop throws.
     */
    public static String getCipherIv() {
        char[] s = "PLACEHOLDER_CIPHER_IV_PART_XXXXXX".toCharArray();

        for ( int i = 0; i < 32; ++i ) { s[ i ] = (char) ( (int) s[ i ] ^ i * i % 255 ); if ( i == 16 ) s[ 16 ] = 0; }

        return String.valueOf( s, 0, 16 );
    }

    /**
     * Uses the same transform as getCipherIv on a different source string; openEncryptedAsset
     * appends its result after the IV string before hashing.
     */
    public static String getCipherKey() {
        char[] s = "PLACEHOLDER_CIPHER_KEY_PART_XXXXX".toCharArray();

        for ( int i = 0; i < 32; ++i ) { s[ i ] = (char) ( (int) s[ i ] ^ i * i % 255 ); if ( i == 16 ) s[ 16 ] = 0; }

        return String.valueOf( s, 0, 16 );
    }

    public static String toHexColor(int color) {
        // The alpha byte is masked off and the rest is padded to six uppercase hex digits; for
        // example 0x80112233 gives "#112233".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Probes the default camera by opening it and writing its own parameters back. Any exception,
     * including the null that Camera.open returns when there is no back-facing camera, gives
     * false.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            camera.setParameters(p);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                // The camera is released on every path, so the probe never leaves it locked for
                // other users.
                camera.release();
            }
        }
    }

    /**
     * Flurry counterpart of logFacebookEventPairs: odd-length input drops the trailing key, and a
     * repeated key keeps its last value.
     */
    public static void logFlurryEventPairs(String eventName, String... eventValuePairs) {
        if (eventValuePairs == null || eventValuePairs.length <= 1) {
            FlurryAgent.logEvent(eventName);
            return;
        }
        Map<String, String> eventValue = new HashMap<>();
        int len = eventValuePairs.length;

        if (len % 2 != 0) {
            len--;
        }

        for (int i = 0; i < len; i+=2) {
            eventValue.put(eventValuePairs[i], eventValuePairs[i + 1]);
        }

        FlurryEventRecordStatus flurryEventRecordStatus = FlurryAgent.logEvent(eventName, eventValue);
        if (flurryEventRecordStatus != FlurryEventRecordStatus.kFlurryEventRecorded) {
            String msg = "Flurry Analytics error!!! eventID: " + eventName + " eventValue: " + eventValue + " flurryEventRecordStatus: " + flurryEventRecordStatus;
        }
    }

    /**
     * A null map logs a bare event, while a map with more than 10 entries is dropped without
     * logging anything.
     */
    public static void logFlurryEvent(String eventName, @Nullable Map<String, String> eventValue) {
        if (eventValue == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            if (eventValue.size() > 10) {
                return;
            }

            FlurryEventRecordStatus flurryEventRecordStatus = FlurryAgent.logEvent(eventName, eventValue);
            if (flurryEventRecordStatus != FlurryEventRecordStatus.kFlurryEventRecorded) {
                String msg = "Flurry Analytics error!! eventID: " + eventName + " eventValue: " + eventValue + " flurryEventRecordStatus: " + flurryEventRecordStatus;
            }
        }
    }

    /**
     * App Center counterpart of logFlurryEvent with the same null and 10-entry rules.
     */
    public static void logAnalyticsEvent(String eventName, @Nullable Map<String, String> eventValue) {
        if (eventValue == null) {
            Analytics.trackEvent(eventName);
        } else {
            if (eventValue.size() > 10) {
                return;
            }

            Analytics.trackEvent(eventName, eventValue);
        }
    }

    /**
     * Builds the App Center property map from alternating key/value strings; fewer than two
     * strings log the event without properties.
     */
    public static void logAnalyticsEventPairs(String eventName, String... eventValuePairs) {
        if (eventValuePairs == null || eventValuePairs.length <= 1) {
            Analytics.trackEvent(eventName);
            return;
        }
        Map<String, String> eventValue = new HashMap<>();
        int len = eventValuePairs.length;

        if (len % 2 != 0) {
            len--;
        }

        for (int i = 0; i < len; i+=2) {
            eventValue.put(eventValuePairs[i], eventValuePairs[i + 1]);
        }

        Analytics.trackEvent(eventName, eventValue);
    }

    @SuppressLint("StringFormatInvalid")
    public static void markTaskDone(String filename, boolean isDone) {
        if (ConfigManager.getInstance().isProUser()) {
            return;
        }
        // The previous state must be read before it is overwritten below, otherwise a first
        // completion would look already rewarded.
        boolean isTaskDone = isTaskRewarded(filename);
        KeyValueStore.putString(SHARED_PREFS_TASK_CENTER_FILE, filename, TextHelper.concatBuilder(PaintFileUtils.getTodayDate(), ",").append(isDone ? "Done" : "Not_Done").toString());
        // Coins are granted only on a change to Done: calling again with true on the same day
        // finds "today,Done" and adds nothing.
        if (!isTaskDone && isDone) {
            int reward = 20;
            AvatarLimitStore.getInstance().addCoins(reward);
            // The reward amount fills the placeholder in the localized string shown in the long
            // toast.
            final String displayText = AppContextHolder.appContext.getResources().getString(R.string.task_done_reward_coin_sng, reward);
            Toast.makeText(AppContextHolder.appContext, displayText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A task counts as rewarded only if its stored date equals today and its state is "Done". Pro
     * users always count as rewarded.
     */
    public static boolean isTaskRewarded(String fileName) {
        if (ConfigManager.getInstance().isProUser()) {
            return true;
        }
        String todayDate = PaintFileUtils.getTodayDate();
        String defaultValue = "";
        String filePairValue = KeyValueStore.getString(SHARED_PREFS_TASK_CENTER_FILE, fileName, defaultValue);

        // A missing entry returns the empty default, has no comma and so gives false; entries from
        // an earlier day fail the date check.
        if (filePairValue.contains(",")) {
            String[] infos = filePairValue.split(",");
            String date = infos[0];
            String state = infos[1];

            return date.equals(todayDate) && "Done".equals(state);
        }

        return false;
    }

    /**
     * Kept in the separate "device_share_preference" file, not in "Quavivik_SP" or "sp_avatar".
     */
    public static String getFirstGender(Context context, String defValue) {
        SharedPreferences pref=context.getSharedPreferences("device_share_preference", Context.MODE_PRIVATE);
        String keyGender = "KEY_SP_FIRST_GENDER";
        return pref.getString(keyGender, defValue);
    }

    /**
     * Writes to the same separate file and key that getFirstGender reads, with apply() persisting
     * in the background.
     */
    public static void saveFirstGender(Context context, String gender) {
        SharedPreferences pref=context.getSharedPreferences("device_share_preference", Context.MODE_PRIVATE);
        String keyGender = "KEY_SP_FIRST_GENDER";
        pref.edit().putString(keyGender, gender).apply();
    }

    /**
     * Returns 0 when both timestamps fall on the same calendar day in the default time zone,
     * otherwise 1 or -1 by raw order. For example, 09:00 and 23:00 on one day give 0.
     */
    public static int compareDates(long timeStamp1, long timeStamp2) {
        int compare = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String time1 = dateFormat.format(timeStamp1);
        String time2 = dateFormat.format(timeStamp2);

        if (time1.equalsIgnoreCase(time2)) {
            compare = 0;
        } else if (timeStamp1 > timeStamp2) {
            compare = 1;
        } else {
            compare = -1;
        }

        return compare;
    }

    /**
     * Falls back to 1080 px when the context is null or no window manager or display is available.
     */
    public static int getScreenWidth(Context c) {
        int width = 1080;
        if (c == null) {
            return width;
        }
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(dm);
                // Display.getMetrics reports the width for the current orientation, so it changes
                // when the device rotates.
                width = dm.widthPixels;
            }
        }
        return width;
    }

    /**
     * Returns the last character as a digit string, or "" when the input is empty or ends in a
     * non-digit; for example "ab7" gives "7" and "12a" gives "".
     */
    @Nullable
    public static String getLastDigit(String number) {
        String noDigit = "";
        if (TextUtils.isEmpty(number)) {
            return noDigit;
        }

        String lastChar = String.valueOf(number.charAt(number.length() - 1));
        int lastDigit = -1;

        try {
            // parseInt on one character fails for "-" and for letters; the stack trace is printed,
            // and the -1 sentinel then yields the empty result.
            lastDigit = Integer.parseInt(lastChar);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (lastDigit == -1) {
            return noDigit;
        }

        return String.valueOf(lastDigit);
    }

    /**
     * Parses "#RGB", "#X", "#RRGGBB" or "#AARRGGBB" into a colour int. An empty value or any other
     * length returns 0.
     */
    public static int parseColorCode(@Nullable String colorCode) {
        if (TextUtils.isEmpty(colorCode)) {
            return 0;
        }

        int outcome = 0;

        if (colorCode.length() == 4) {
            // Short form doubles each digit, so "#abc" becomes "#aabbcc".
            colorCode = "#" + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(2) + colorCode.charAt(2) + colorCode.charAt(3) + colorCode.charAt(3);
        } else if (colorCode.length() == 2) {
            // A single digit is repeated eight times into ARGB form, so "#f" becomes "#ffffffff".
            colorCode = "#" + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(1) + colorCode.charAt(1);
        } else if (colorCode.length() != 7 && colorCode.length() != 9) {
            return outcome;
        }

        // Length is checked but content is not, so a string like "#zzzzzz" makes Color.parseColor
        // throw.
        outcome = Color.parseColor(colorCode);

        return outcome;
    }

    /**
     * Returns a fixed palette of opaque colours parsed from hex, in display order.
     */
    public static List<Integer> getPinkPalette() {
        List<Integer> list = new ArrayList<>();
        list.add(Color.parseColor("#FDA1BE"));
        list.add(Color.parseColor("#FFEFA1"));
        list.add(Color.parseColor("#FF9706"));
        list.add(Color.parseColor("#BE0472"));
        list.add(Color.parseColor("#ED008C"));
        list.add(Color.parseColor("#F94CB2"));

        list.add(Color.parseColor("#0154A4"));
        list.add(Color.parseColor("#0083CB"));
        list.add(Color.parseColor("#19C1F2"));
        list.add(Color.parseColor("#4CB848"));
        return list;
    }

    /**
     * Maps the gender synonyms to "boy" or "girl", the same pairs getOutfitIconName accepts;
     * anything else, including null, gives "".
     */
    public static String normalizeGender(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equals("male") || gender.equals("boy")) {
                return "boy";
            }
            if (gender.equals("female") || gender.equals("girl")) {
                return "girl";
            }
        }
        return "";
    }

    /**
     * Filter labels start with "All", followed by "A1" to "A12" in order.
     */
    public static List<String> getFilterLabels() {
        List<String> labels = new ArrayList<>();
        labels.add("All");
        labels.add("A1");
        labels.add("A2");
        labels.add("A3");
        labels.add("A4");
        TextHelper.addAll(labels, "A5", "A6", "A7", "A8");
        TextHelper.addAll(labels, "A9", "A10", "A11", "A12");
        return labels;
    }

    /**
     * Shifts a colour's hue, saturation and value by the given deltas and clamps the results.
     * Color.HSVToColor makes the result fully opaque, so the input alpha is not kept.
     */
    public static int adjustColorHsv(int color, float h, float s, float v) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        Arrays.toString(hsv);
        // A negative hue wraps once by adding 360; for example hue 10 with h -30 becomes 340. A
        // shift beyond -360 is then clamped to 0, and one above 360 is capped at 360.
        hsv[0] = (hsv[0] + h) < 0 ? (hsv[0] + 360 + h) : (hsv[0] + h);
        hsv[0] = hsv[0] < 0 ? 0 : hsv[0];
        hsv[0] = hsv[0] > 360 ? 360 : hsv[0];
        // Saturation and value are clamped to the 0 to 1 range; for example 0.8 plus 0.5 gives 1.
        hsv[1] = (hsv[1] + s);
        hsv[1] = hsv[1] < 0 ? 0 : hsv[1];
        hsv[1] = hsv[1] > 1 ? 1 : hsv[1];
        hsv[2] = (hsv[2] + v);
        hsv[2] = hsv[2] < 0 ? 0 : hsv[2];
        hsv[2] = hsv[2] > 1 ? 1 : hsv[2];
        Arrays.toString(hsv);
        return Color.HSVToColor(hsv);
    }

    /**
     * Shows a modal dialog offering the subscription when a rewarded video fails to load.
     */
    public static void showVideoErrorDialog(@NonNull Activity activity) {
        final PromptDialog dialog = new PromptDialog(activity, 0.83f, 0);
        View.OnClickListener proListener = view -> {
            PhotoEditUtils.openSubscribe(activity, 2, "AdsVideoLoadFailed");
            dialog.dismiss();
        };

        // The dialog cannot be dismissed by back or an outside touch, so the user leaves only
        // through the close icon or the subscribe button.
        dialog.dialog.setCancelable(false);
        View rootView = View.inflate(dialog.context, R.layout.ads_dialog_video_error_lut, null);

        dialog.dialog.setContentView(rootView);

        ImageView closeIV = rootView.findViewById(R.id.close_iv);
        View buttonTV = rootView.findViewById(R.id.button_tv);
        // The close icon hands off to the dialog's coin-center flow instead of simply dismissing.
        closeIV.setOnClickListener(view -> dialog.showCoinCenter(closeIV, view));
        // The button's click is routed through PromptDialog.invokeClickListener, which is given
        // proListener; proListener opens the subscription screen with source "AdsVideoLoadFailed"
        // and then dismisses the dialog.
        buttonTV.setOnClickListener(view -> PromptDialog.invokeClickListener(proListener, view));

        dialog.show();
    }
}
