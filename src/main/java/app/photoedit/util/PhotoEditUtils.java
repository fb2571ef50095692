/*
 * Static helpers for the photo-edit and painting screens. They list sticker, background-sample and
 * gallery images and pass the lists to callbacks through AppExecutors.post. They build intents
 * that open the paint, avatar, text, web, camera and subscription screens, with extras under
 * string keys. They track and render the daily sign-in bonus in key-value storage, and they scale,
 * watermark, frame and save share bitmaps. isDailyBonusAvailable and showDailyBonusDialog share
 * the "sp_filename_daily_bonus" time and day-index keys, and the dialog calls the availability
 * check first, which can itself reset those keys.
 */
package app.photoedit.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import avatar.storage.AvatarFileUtils;
import app.avatar.limit.AvatarLimit;
import app.base.AppContextHolder;
import app.base.DialogHost;
import app.feature.coin.AvatarLimitStore;
import app.config.ConfigManager;
import app.data.GradientPresets;
import app.dialog.AddCoinAnimation;
import app.dialog.Day7CheckAnimation;
import app.dialog.FullscreenVideoLoader;
import app.dialog.PromptDialog;
import app.dialog.ShareDefaultVideoCallback;
import app.dialog.ShareImageClickListener;
import app.dialog.ShareVideoLoader;
import app.event.EventBus;
import app.helper.avatar.AvatarUtils;
import app.image.ImageRequestBuilder;
import app.image.video.PaintVideoStore;
import app.paint.border.BorderItem;
import app.paint.model.PaintFileInfo;
import app.paint.model.PaintItem;
import paint.region.ColorRegionLoader;
import app.photoedit.canvas.CanvasShapes;
import app.photoedit.data.ImageCacheManager;
import app.photoedit.data.StickerGroupsTask;
import app.photoedit.model.ArtistMakerCallback;
import app.photoedit.model.BitmapLoadCallback;
import app.photoedit.model.BitmapLoadListener;
import app.photoedit.model.PhotoAsset;
import app.photoedit.share.ShareResult;
import app.push.PushInfo;
import app.prefs.KeyValueStore;
import support.text.TextHelper;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import paint.file.util.PaintFileComparator;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.appcore.view.TextureVideoView;
import quavivik.bit.coloring.book.art.number.pixel.appcore.webview.PTWebViewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.camera.CameraActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.dailybonus.DailyBonusItemView;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintSvgActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.more.PaintMoreActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext.PEAddTextActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainNormalActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;

public class PhotoEditUtils {

    public static String getAssetUri(PaintItem item) {
        if (item == null) {
            return "";
        }
        return ("assets://" + item.folder + "/" + item.name);
    }

    /**
     * Builds the list of sticker categories from the top-level entries under PhotoEdit/Stickers,
     * each name kept once. The listing runs on the calling thread and only the delivery goes
     * through AppExecutors.post. On an IOException the trace is printed and the callback still
     * gets whatever was gathered, which may be an empty list.
     */
    public static void loadStickers(ArtistMakerCallback callback) {
        List<String> stickerList = new ArrayList<>();
        try {
            String[] children = AppContextHolder.appContext.getAssets().list("PhotoEdit/Stickers");
            if (children != null) {
                for (String fileName : children) {
                    // Some asset managers list nested files ("Glasses/glasses_01.png"): keep each folder once.
                    fileName = fileName.split("/")[0];
                    if (stickerList.contains(fileName)) {
                        continue;
                    }
                    // "Glasses" is inserted at index 0 so it leads the list wherever it appears in
                    // the listing. For example, a listing of [Hats, Glasses, Eyes] gives [Glasses,
                    // Hats, Eyes].
                    if (!TextUtils.isEmpty(fileName) && fileName.equals("Glasses")) {
                        stickerList.add(0, fileName);
                    } else {
                        stickerList.add(fileName);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The post sits outside the try, so the callback runs on success and after an IOException
        // alike.
        AppExecutors.post(() -> callback.onResult(stickerList));
    }

    /**
     * Queries the MediaStore images table newest first by date_modified and turns the rows into
     * PhotoAssets through collectUserPhotos. Any exception during the query or the walk leaves an
     * empty list. The cursor is closed in finally whether or not the walk succeeded.
     */
    public static void loadGalleryPhotos(ArtistMakerCallback callback) {
        List<PhotoAsset> results;
        Cursor cursor = null;
        try {
            // The column order matters: collectUserPhotos reads index 1, which is "_data", the
            // file path.
            String[] projection = {"date_modified", "_data"};
            cursor = AppContextHolder.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified DESC");
            results = collectUserPhotos(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            results = new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A separate local is needed because results is assigned in two branches and so is not
        // effectively final. A Java lambda can only capture effectively final locals.
        List<PhotoAsset> photos = results;
        AppExecutors.post(() -> callback.onResult(photos));
    }

    /**
     * Passes the ImageCacheManager.cachedPhotos list object itself; no copy is made here, so the
     * receiver sees that same list.
     */
    public static void loadCachedPhotos(ArtistMakerCallback callback) {
        List<PhotoAsset> cachedList = ImageCacheManager.cachedPhotos;
        AppExecutors.post(() -> callback.onResult(cachedList));
    }

    /**
     * Passes ImageCacheManager.savedPhotos itself, in the same way as loadCachedPhotos.
     */
    public static void loadSavedPhotos(ArtistMakerCallback callback) {
        List<PhotoAsset> savedList = ImageCacheManager.savedPhotos;
        AppExecutors.post(() -> callback.onResult(savedList));
    }

    /**
     * Builds the custom notification layout with title and message text from info and
     * info.backgroundRes as the container background. It then picks text colours that contrast
     * with that background.
     */
    public static RemoteViews buildPushNotification(Context context, PushInfo info) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification_lut);
        remoteViews.setTextViewText(R.id.push_notification_title_tv, info.title);
        remoteViews.setTextViewText(R.id.push_notification_message_tv, info.message);
        int bgResId = info.backgroundRes;
        remoteViews.setInt(R.id.push_notification_container_rl, "setBackgroundResource", bgResId);
        // The background resource is also read as a colour to test its darkness. A background that
        // is not dark gets the "light" title and message colours, and a dark one gets the "dark"
        // ones.
        if (!PaintFileUtils.isDarkColor(ContextCompat.getColor(AppContextHolder.appContext, bgResId))) {
            remoteViews.setTextColor(R.id.push_notification_title_tv, ContextCompat.getColor(AppContextHolder.appContext, R.color.push_local_title_light_col));
            remoteViews.setTextColor(R.id.push_notification_message_tv, ContextCompat.getColor(AppContextHolder.appContext, R.color.push_local_message_light_col));
        } else {
            remoteViews.setTextColor(R.id.push_notification_title_tv, ContextCompat.getColor(AppContextHolder.appContext, R.color.push_local_title_dark_col));
            remoteViews.setTextColor(R.id.push_notification_message_tv, ContextCompat.getColor(AppContextHolder.appContext, R.color.push_local_message_dark_col));
        }
        return remoteViews;
    }

    /**
     * Decides whether a new daily claim is open. Pro users are never offered it. A stored time of
     * 0 (never signed, or reset) is always open. A result of 0 or 1 from AvatarUtils.compareDates
     * is closed. Otherwise the elapsed hours decide. Calling this method can rewrite storage, so
     * it is not a pure query.
     */
    public static boolean isDailyBonusAvailable() {
        if (ConfigManager.getInstance().isProUser()) {
            return false;
        }

        long lastSignedTime = KeyValueStore.getLong("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_time", 0L);
        if (lastSignedTime == 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        int datesOffset = AvatarUtils.compareDates(lastSignedTime, now);
        if (datesOffset == 0) {
            return false;
        }

        if (1 == datesOffset) {
            return false;
        }

        // Math.abs makes a clock moved backwards count like forward time. The integer divisions
        // truncate, so 47 h 59 min gives diffHour 47. Example: a compareDates result of 2 with 30
        // h elapsed passes both hour checks and returns true. With 50 h elapsed it falls through
        // to the reset below.
        long diffSecond = Math.abs(now - lastSignedTime) / 1000;
        long diffMinute = diffSecond / 60;
        long diffHour = diffMinute / 60;

        if (diffHour < 24) {
            return false;
        }

        if (diffHour < 48) {
            return true;
        }

        // Streak broken: reset the stored sign-in state, available if both writes succeed
        boolean isLastSignedDayIndexSave = KeyValueStore.putInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", 0);
        boolean isLastSignedTimeSave = KeyValueStore.putLong("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_time", 0L);
        // After this reset, showDailyBonusDialog reads day index 0 and the streak starts again at
        // day 1. If either write reports failure, the method returns false instead.
        boolean result = isLastSignedDayIndexSave && isLastSignedTimeSave;
        return result;
    }

    /**
     * Reads the int versionCode of this package from PackageManager. If the lookup throws, the
     * trace is printed and 0 is returned.
     */
    public static int getVersionCode() {
        Context context = AppContextHolder.appContext;
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void loadStickerGroups(ArtistMakerCallback callback) {
        try {
            Map<String, List<PhotoAsset>> categoryMap = new HashMap<>();
            String[] folders = AppContextHolder.appContext.getAssets().list("PhotoEdit/Stickers");
            if (folders != null && folders.length > 0) {
                for (String folder : folders) {
                    // The folder names are split and deduplicated as in loadStickers. A HashMap
                    // keeps no order, so any category order has to come from the consumer.
                    folder = folder.split("/")[0];
                    if (categoryMap.containsKey(folder)) {
                        continue;
                    }
                    String[] assetFiles = AppContextHolder.appContext.getAssets().list("PhotoEdit/Stickers/" + folder);
                    if (assetFiles != null) {
                        List<PhotoAsset> itemList = new ArrayList<>();
                        for (String fileName : assetFiles) {
                            String fileUri = "file:///android_asset/PhotoEdit/Stickers/" + folder + "/" + fileName;
                            itemList.add(new PhotoAsset(fileName, fileUri, fileUri));
                        }
                        categoryMap.put(folder, itemList);
                    }
                }
            }
            // Posted only after all folders have been listed, so the task receives the complete
            // map.
            AppExecutors.post(new StickerGroupsTask(callback, categoryMap));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the chosen background name under one event name through both AvatarUtils logging
     * calls, with the same key/value pair in each.
     */
    public static void trackBackgroundChoice(String name) {
        AvatarUtils.logFlurryEventPairs("photo_edit_choose_bg_item_click", "name", name);
        AvatarUtils.logAnalyticsEventPairs("photo_edit_choose_bg_item_click", "name", name);
    }

    /**
     * Opens a free-paint screen for paintItem and picks its starting file. Avatar works always
     * start from AvatarLimit.getOriginalPath(myArtPath) and camera works from cameraPath. Other
     * works start from the asset, unless a saved free-paint state exists and is not being cleared;
     * they then resume from myArtPath under a different key. Clearing wipes the state-2 data and
     * posts "delete_paint_success" even when nothing was saved. Null item or activity does
     * nothing.
     */
    public static void openFreePaintEditor(Activity activity, PaintItem paintItem, boolean shouldClear) {
        if (paintItem == null || activity == null) {
            return;
        }
        String fileName = paintItem.name;
        boolean isAvatarPaint = PaintFileUtils.isAvatarPaint(fileName);
        boolean isCameraPaint = PaintFileUtils.isCameraPaint(fileName);
        String folder = paintItem.folder;
        // Camera pictures are bitmaps: they are painted on the bitmap free-paint screen.
        Intent intent = new Intent(activity, isCameraPaint ? FreePaintActivity.class : FreePaintSvgActivity.class);
        String assetPath = "assets://" + folder + "/" + fileName;
        String baseUri;
        if (isAvatarPaint || isCameraPaint) {
            baseUri = "";
        } else {
            baseUri = "file://";
        }
        String myArtPath = baseUri + PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, 2) + ".png";
        // A camera work reopens on its saved picture (state 0), unless it is cleared, else on the
        // camera picture.
        String cameraPath = !shouldClear && PaintFileUtils.paintExists(fileName, 0)
                ? PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(fileName, 0) + ".png"
                : AvatarFileUtils.resolveCameraPath(myArtPath);
        if (PaintFileUtils.paintExists(fileName, 2)) {
            if (shouldClear) {
                // Region data is cleared and the files are deleted before the event is posted, so
                // listeners reacting to "delete_paint_success" find the work already gone.
                ColorRegionLoader.clearFreePaint(myArtPath);
                PaintFileUtils.deletePaintFiles(myArtPath, 2);
                EventBus.post("delete_paint_success");
                if (!isAvatarPaint) {
                    if (isCameraPaint) {
                        intent.putExtra("key_paint_svg_original_path", cameraPath);
                    } else {
                        intent.putExtra("key_paint_svg_original_path", assetPath);
                    }
                } else {
                    intent.putExtra("key_paint_svg_original_path", AvatarLimit.getOriginalPath(myArtPath));
                }
            } else {
                if (!isAvatarPaint) {
                    if (isCameraPaint) {
                        intent.putExtra("key_paint_svg_original_path", cameraPath);
                    } else {
                        // Resumes from saved art under a different extra key.
                        intent.putExtra("key_paint_my_art_file_path", myArtPath);
                    }
                } else {
                    intent.putExtra("key_paint_svg_original_path", AvatarLimit.getOriginalPath(myArtPath));
                }
            }
        } else {
            // With no saved state, clearing still runs the same three steps. The start path below
            // is then chosen as in the clear case above.
            if (shouldClear) {
                ColorRegionLoader.clearFreePaint(myArtPath);
                PaintFileUtils.deletePaintFiles(myArtPath, 2);
                EventBus.post("delete_paint_success");
            }
            if (!isAvatarPaint) {
                if (isCameraPaint) {
                    intent.putExtra("key_paint_svg_original_path", cameraPath);
                } else {
                    intent.putExtra("key_paint_svg_original_path", assetPath);
                }
            } else {
                intent.putExtra("key_paint_svg_original_path", AvatarLimit.getOriginalPath(myArtPath));
            }
        }
        // Request code 1 is also used by openNumberPaint, so the caller's onActivityResult cannot
        // tell the two screens apart by code alone.
        activity.startActivityForResult(intent, 1);
    }

    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(context, PTWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // Any exception from startActivity is swallowed, and the caller is not told whether the
        // page opened.
        if (context != null) {
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Creates the SvgPreview folder if needed; the paint library writes the .jpg file itself.
     */
    public static String getSvgPreviewPath(String name) {
        String folderPath = PaintFileUtils.getQuavivikDir() + "/SvgPreview";
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // For example, the name "cat" yields "<paint dir>/SvgPreview/cat.jpg". The result of
        // mkdirs is not checked, so the path is returned even if the folder could not be made.
        return folder.getAbsolutePath() + "/" + name + ".jpg";
    }

    /**
     * Returns a two-element array: the saved JSON path to reopen and a flag as the string "True"
     * or "False", so callers compare strings, not booleans. The choice depends on which of states
     * 0, 1 and 2 have files and on the last mode stored under the item's name. A null item, or no
     * files at all, gives "" with "False".
     */
    public static String[] resolveLastPaintPath(PaintItem paintItem) {
        String basePath = "";
        String resultPath = "";
        boolean isColorMode = false;
        if (paintItem == null) {
            return new String[]{basePath, "False"};
        }
        int lastMode = KeyValueStore.getInt("sp_filename_last_paint", paintItem.name, 0);
        String assetPath = getAssetUri(paintItem);
        String baseJsonPath = PaintFileUtils.getPaintPath(assetPath, 0);
        String colorJsonPath = PaintFileUtils.getPaintPath(assetPath, 2);
        String gradientJsonPath = PaintFileUtils.getPaintPath(assetPath, 1);
        boolean baseExists = TextHelper.exists(baseJsonPath);
        boolean gradientExists = TextHelper.exists(gradientJsonPath);
        // State 2 wins only when both its file exists and the last mode was 2. If lastMode is 2
        // but that file is gone, the checks below decide instead.
        if (TextHelper.exists(colorJsonPath) && lastMode == 2) {
            resultPath = colorJsonPath;
        } else if (baseExists && gradientExists) {
            if (lastMode != 0) {
                resultPath = gradientJsonPath;
                isColorMode = true;
            } else {
                resultPath = baseJsonPath;
            }
        } else if (baseExists || gradientExists) {
            if (!baseExists) {
                resultPath = gradientJsonPath;
                isColorMode = true;
            } else {
                resultPath = baseJsonPath;
            }
        }
        return new String[]{resultPath, isColorMode ? "True" : "False"};
    }

    /**
     * Moves up to featuredLimit special items to the front of the list, while the other items keep
     * their order. A featuredLimit of 0 or less features nothing. A null list returns null.
     */
    public static List<PaintItem> shuffleFeaturedItems(List<PaintItem> list, int featuredLimit) {
        if (list == null) {
            return null;
        }
        List<PaintItem> regularItems = new ArrayList<>();
        List<PaintItem> featuredItems = new ArrayList<>();
        int featuredCount = 0;
        for (PaintItem paint : list) {
            // Special items beyond the limit stay among the regular items in their original place.
            if (PaintFileUtils.isSpecialPaint(paint.name) && featuredCount < featuredLimit) {
                // Inserting at index 0 stores the featured items in reverse: list order A, B, C
                // becomes [C, B, A].
                featuredItems.add(0, paint);
                ++featuredCount;
            } else {
                regularItems.add(paint);
            }
        }
        // Featured items go to the top; at random they are put second, except the last one. With
        // no regular item there is no second place, so they all go to the top.
        boolean swapFirst = regularItems.isEmpty() || new Random().nextInt(2) == 0;
        // Trace with featured [C, B, A] and regular [r0, r1]. With swapFirst true, each item goes
        // to index 0, which gives [A, B, C, r0, r1]. With swapFirst false, C and then B go to
        // index 1, giving [r0, B, C, r1], and A, the last one, goes to index 0, giving [A, r0, B,
        // C, r1].
        for (int i = 0; i < featuredItems.size(); ++i) {
            if (!swapFirst && i != featuredItems.size() - 1) {
                regularItems.add(1, featuredItems.get(i));
            } else {
                regularItems.add(0, featuredItems.get(i));
            }
        }
        return regularItems;
    }

    /**
     * Moves items that already have a saved picture in the my-art folder ahead of those that do
     * not. A null list returns null. If the folder is missing or unreadable, listFiles returns
     * null, nothing counts as found, and the order is kept.
     */
    public static List<PaintItem> sortByLocalFiles(List<PaintItem> list) {
        if (list == null) {
            return null;
        }
        List<PaintFileInfo> localList = new ArrayList<>();
        String myArtPath = PaintFileUtils.getMyArtPath();
        File myArtDir = new File(myArtPath);
        File[] files = myArtDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                // The test is a substring match, so a name with ".png" anywhere in it is
                // collected, not only names ending in it.
                if (files[i].getName().contains(".png")) {
                    localList.add(new PaintFileInfo(files[i].getName(),
                            TextHelper.concatBuilder(myArtPath, "/").append(files[i].getName()).toString(), PaintFileUtils.formatDate(files[i].lastModified()), files[i].lastModified(), PaintFileUtils.getImageAspectRatio(files[i])));
                    files[i].getName();
                    files[i].lastModified();
                }
            }
        }
        Collections.sort(localList, new PaintFileComparator());
        List<PaintItem> orderedList = new ArrayList<>();
        for (PaintItem paint : list) {
            String name = paint.name;
            boolean found = false;
            for (PaintFileInfo localFile : localList) {
                // An item counts as saved if its name occurs anywhere in a local file name. For
                // example, an item "cat" also matches "wildcat_2.png".
                if (localFile != null && localFile.name.contains(name)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // Found items are inserted at index 0, so among themselves they end up reversed.
                // Input [A, B, C] with A and C saved gives [C, A, B].
                orderedList.add(0, paint);
            } else {
                orderedList.add(paint);
            }
        }
        return orderedList;
    }

    /**
     * A view whose context does not unwrap to an Activity, such as an application context, counts
     * as gone. The view itself must not be null.
     */
    public static boolean isActivityGone(View view) {
        Activity activity = unwrapActivity(view.getContext());
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Lists the sample backgrounds: only file names containing "thumb" are used, and the full-size
     * URI is derived from the thumbnail URI. On an IOException the trace is printed and no
     * callback is posted.
     */
    public static void loadBackgroundSamples(ArtistMakerCallback callback) {
        try {
            List<PhotoAsset> sampleList = new ArrayList<>();
            String[] files = AppContextHolder.appContext.getAssets().list("PhotoEdit/BackgroundSample");
            if (files != null && files.length > 0) {
                for (String fileName : files) {
                    if (!TextUtils.isEmpty(fileName) && fileName.contains("thumb")) {
                        String uri = "file:///android_asset/PhotoEdit/BackgroundSample/" + fileName;
                        // replace changes every "thumb" in the whole URI. For example,
                        // "bg_thumb_01.jpg" becomes ".../BackgroundSample/bg_big_01.jpg".
                        sampleList.add(new PhotoAsset(fileName, uri, uri.replace("thumb", "big")));
                    }
                }
            }
            AppExecutors.post(() -> callback.onResult(sampleList));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the share image to a new UUID-named file under PhotoEditorShare. It scales to 1440 px
     * wide, stamps the watermark when required, adds the frame, saves, and then posts a
     * ShareResult with that path. The work runs on the calling thread. The callback is posted
     * whether or not the file was written.
     */
    public static void shareEditedPhoto(CanvasShapes.Shape shape, boolean isPng, Bitmap bitmapImage, boolean hasWatermark, Bitmap frameBitmap, ArtistMakerCallback callback) {
        ShareResult request;
        File shareDir = new File(AvatarFileUtils.getShareRootDir(), "PhotoEditorShare");
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        String randomTag = UUID.randomUUID().toString();
        String extension = isPng ? ".png" : ".jpg";
        String fileTag = "pe_share_" + randomTag + "_watermark" + extension;
        // Pro users get a file name without "_watermark". The branch below tests for that marker
        // in the path, so the file name alone decides whether watermarking runs.
        if (ConfigManager.getInstance().isProUser()) {
            fileTag = TextHelper.concat("pe_share_", randomTag, extension);
        }
        File targetFile = new File(shareDir, fileTag);
        request = new ShareResult(targetFile.getAbsolutePath(), shape);
        File existingFile = new File(request.path);
        if (existingFile.exists()) {
            existingFile.delete();
        }
        int targetWidth = 1440;
        float scale = targetWidth / (float) bitmapImage.getWidth();
        // The height keeps the aspect ratio and truncates. For example, a 720×960 source has scale
        // 2.0 and becomes 1440×1920, and 1000×1333 becomes 1440×1919. The false argument turns off
        // bilinear filtering.
        bitmapImage = Bitmap.createScaledBitmap(bitmapImage, targetWidth, (int) (scale * bitmapImage.getHeight()), false);
        if (request.path.contains("_watermark")) {
            try {
                Bitmap resultBitmap = bitmapImage;
                // When hasWatermark is true the mark is already in the caller's bitmap, so only
                // the frame is added.
                if (!hasWatermark) {
                    Bitmap watermarkBmp = BitmapFactory.decodeResource(AppContextHolder.appContext.getResources(), R.drawable.common_water_mark_dle);
                    resultBitmap = AvatarUtils.overlayBitmap(bitmapImage, watermarkBmp, 4, 4);
                }
                // composeFrame returns the bitmap unchanged when frameBitmap is null.
                PhotoEditUtils.saveBitmap(PhotoEditUtils.composeFrame(resultBitmap, frameBitmap), isPng, request.path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PhotoEditUtils.saveBitmap(PhotoEditUtils.composeFrame(bitmapImage, frameBitmap), isPng, request.path);
        }
        // The request is fully built before posting, so the callback gets the same path that was
        // written.
        AppExecutors.post(() -> callback.onResult(request));
    }

    /**
     * Loads paint.path into imageView as an ARGB_8888 bitmap with all disk caching on, and reports
     * through a BitmapLoadListener that wraps callback.
     */
    public static void loadImageInto(ImageView imageView, PhotoAsset paint, BitmapLoadCallback callback) {
        // Glide rejects a load started for a destroyed activity, so the request is skipped when
        // the host is gone. In that case the callback never fires.
        if (!isActivityGone(imageView)) {
            ImageRequestBuilder<Bitmap> bitmapRequest = AvatarUtils.getRequestManagerForView(imageView).asBitmap().format(DecodeFormat.PREFER_ARGB_8888);
            bitmapRequest.load(paint.path);
            RequestBuilder requestBuilder = bitmapRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            BitmapLoadListener cacheListener = new BitmapLoadListener(callback);
            requestBuilder.listener(cacheListener);
            requestBuilder.into(imageView);
        }
    }

    /**
     * Shows the share dialog in one of two layouts. Wallpaper names get a full-screen 9:16 preview
     * with icon buttons. Other names get the standard layout with text buttons. Both layouts load
     * the video for listIndex, which is 0 for default, 2 for free paint and anything else for
     * number paint. Both dialogs cannot be cancelled, so they close only through their own
     * buttons.
     */
    public static void showShareDialog(DialogHost dialogHost, String displayName, String fileName, int listIndex, boolean hasVideo) {
        // This flag comes from PaintVideoStore and controls the video button. The hasVideo
        // parameter instead controls the photo-edit button.
        boolean hasVideoOption = PaintVideoStore.hasVideo(fileName, listIndex);
        if (PaintFileUtils.isWallpaperByName(fileName)) {
            PromptDialog promptDialog = new PromptDialog(dialogHost, true);
            ShareAction shareCallback = new ShareAction(dialogHost, displayName);
            View.OnClickListener helpCallback = ShareVideoHelpListener.INSTANCE;
            promptDialog.dialog.setCancelable(false);
            View shareDialog = View.inflate(promptDialog.context, R.layout.dialog_share_fullscreen_lut, null);
            promptDialog.dialog.setContentView(shareDialog);
            boolean isPremium = ConfigManager.getInstance().isProUser();
            View removeWatermarkBtn = shareDialog.findViewById(R.id.remove_watermark_cl);
            removeWatermarkBtn.setVisibility(isPremium ? View.GONE : View.VISIBLE);
            removeWatermarkBtn.setOnClickListener(v -> promptDialog.onRemoveShareWatermarkClick(dialogHost, v));
            ImageView shareImage = shareDialog.findViewById(R.id.share_img_iv);
            int screenWidth = AvatarUtils.getScreenWidth(dialogHost);
            // 0.5625 is 9/16, so the preview is a 9:16 portrait box. On a 1080 px wide screen it
            // is 607 px wide and 1080 px tall.
            shareImage.getLayoutParams().width = (int) (0.5625f * screenWidth);
            shareImage.getLayoutParams().height = screenWidth;
            RequestOptions cornerOptions = RequestOptions.bitmapTransform(new RoundedCorners(AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.item_round_corner_radius)));
            // Disk and memory caching are both off, so the preview always reads the file at
            // displayName again.
            AvatarUtils.getRequestManagerForContext(shareImage.getContext()).asDrawable().load(displayName).placeholder(R.drawable.loading_corner_bg_spe).error(R.drawable.loading_corner_bg_spe).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(cornerOptions)
                    .into(shareImage);
            TextureVideoView videoView = shareDialog.findViewById(R.id.share_video_view);
            String videoPath = PaintFileUtils.getVideoPath(fileName, listIndex);
            ImageView closeButton = shareDialog.findViewById(R.id.share_close_btn_iv);
            closeButton.setOnClickListener(v -> promptDialog.onDismissAndClose(dialogHost, v));
            FullscreenVideoLoader videoCallback = new FullscreenVideoLoader(promptDialog, videoView, videoPath, shareImage, dialogHost);
            Runnable onDismiss = () -> promptDialog.onVideoDetached(dialogHost);
            // Any listIndex other than 0 or 2 loads the number-paint video.
            if (listIndex == 0) {
                PaintVideoStore.loadDefaultVideo(fileName, new ShareDefaultVideoCallback(promptDialog, videoCallback, onDismiss));
            } else if (listIndex == 2) {
                PaintVideoStore.loadFreePaintVideo(fileName, new ShareDefaultVideoCallback(promptDialog, videoCallback, onDismiss));
            } else {
                PaintVideoStore.loadNumberPaintVideo(fileName, new ShareDefaultVideoCallback(promptDialog, videoCallback, onDismiss));
            }
            ImageView shareImgBtn = shareDialog.findViewById(R.id.share_img_btn_iv);
            shareImgBtn.setOnClickListener(new ShareImageClickListener(shareCallback));
            ImageView videoBtn = shareDialog.findViewById(R.id.share_video_btn_iv);
            // The wallpaper layout keeps the video button visible but disabled at half opacity.
            // The standard layout hides it instead.
            if (hasVideoOption) {
                videoBtn.setEnabled(true);
                videoBtn.setAlpha(1.0f);
            } else {
                videoBtn.setEnabled(false);
                videoBtn.setAlpha(0.5f);
            }
            videoBtn.setOnClickListener(v -> promptDialog.onVideoPlayClick(dialogHost, videoPath, helpCallback, v));
            ImageView saveBtn = shareDialog.findViewById(R.id.save_img_btn_iv);
            saveBtn.setOnClickListener(v -> PromptDialog.onSaveImageClick(dialogHost, displayName, v));
            promptDialog.show();
        } else {
            // Non-wallpaper names use the standard layout; the two float arguments are passed to
            // the PromptDialog constructor.
            PromptDialog promptDialog = new PromptDialog(dialogHost, 0.96f, 0.0f);
            ShareAction photoEditCallback = new ShareAction(dialogHost, displayName);
            View.OnClickListener helpCallback = ShareVideoHelpListener.INSTANCE;
            promptDialog.dialog.setCancelable(false);
            View shareDialog = View.inflate(promptDialog.context, R.layout.dialog_share_lut, null);
            promptDialog.dialog.setContentView(shareDialog);
            ImageView shareImage = shareDialog.findViewById(R.id.share_img_iv);
            RequestOptions cornerOptions = RequestOptions.bitmapTransform(new RoundedCorners(AppContextHolder.appContext.getResources().getDimensionPixelSize(R.dimen.dialog_img_round_corner_radius_dim)));
            AvatarUtils.getRequestManagerForContext(shareImage.getContext()).asDrawable().load(displayName).placeholder(R.drawable.loading_corner_bg_spe).error(R.drawable.loading_corner_bg_spe).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(cornerOptions)
                    .into(shareImage);
            TextureVideoView videoView = shareDialog.findViewById(R.id.share_video_view);
            String videoPath = PaintFileUtils.getVideoPath(fileName, listIndex);
            ImageView closeImage = shareDialog.findViewById(R.id.share_close_iv);
            closeImage.setOnClickListener(v -> promptDialog.onCloseDialogAltClick(dialogHost, v));
            boolean isPremium = ConfigManager.getInstance().isProUser();
            View removeWatermarkBtn = shareDialog.findViewById(R.id.remove_watermark_cl);
            removeWatermarkBtn.setVisibility(isPremium ? View.GONE : View.VISIBLE);
            removeWatermarkBtn.setOnClickListener(v -> promptDialog.onShareWatermarkClick(dialogHost, v));

            ShareVideoLoader videoCallback = new ShareVideoLoader(promptDialog, videoView, videoPath, shareImage, dialogHost);
            Runnable onDismiss = () -> promptDialog.onVideoReleased(dialogHost);
            if (listIndex == 0) {
                PaintVideoStore.loadDefaultVideo(fileName, new ShareDefaultVideoCallback(promptDialog, videoCallback, onDismiss));
            } else if (listIndex == 2) {
                PaintVideoStore.loadFreePaintVideo(fileName, new ShareDefaultVideoCallback(promptDialog, videoCallback, onDismiss));
            } else {
                PaintVideoStore.loadNumberPaintVideo(fileName, new ShareDefaultVideoCallback(promptDialog, videoCallback, onDismiss));
            }
            Button shareBtn = shareDialog.findViewById(R.id.share_img_btn);
            shareBtn.setOnClickListener(new ShareImageClickListener(photoEditCallback));
            Button videoBtn = shareDialog.findViewById(R.id.share_video_btn);
            videoBtn.setVisibility(hasVideoOption ? View.VISIBLE : View.GONE);
            videoBtn.setOnClickListener(v -> promptDialog.onPlayVideoClick(dialogHost, videoPath, helpCallback, v));
            Button photoEditBtn = shareDialog.findViewById(R.id.share_photo_edit_btn);
            // The photo-edit button follows the caller's hasVideo flag, not the stored-video
            // check.
            photoEditBtn.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
            photoEditBtn.setOnClickListener(v -> promptDialog.onShareClick(dialogHost, displayName, v));
            promptDialog.show();
        }
    }

    /**
     * Shows the rate prompt unless PromptDialog.sRateAlertPending is already set. That static flag
     * is set right after showing, so it blocks later prompts while it stays true. A null activity
     * does nothing.
     */
    public static void showRateDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        PromptDialog promptDialog = new PromptDialog(activity, 0.95f, 0.0f);
        try {
            // When the flag is already set, nothing is shown and no show event is logged.
            if (!PromptDialog.sRateAlertPending) {
                promptDialog.dialog.setCancelable(false);
                View rateDialog = View.inflate(promptDialog.context, R.layout.dialog_rate_alert_lut, null);
                promptDialog.dialog.setContentView(rateDialog);
                Button noBtn = rateDialog.findViewById(R.id.btn_dialog_no);
                noBtn.setOnClickListener(promptDialog::onRateLaterClick);
                Button okBtn = rateDialog.findViewById(R.id.btn_dialog_ok);
                okBtn.setOnClickListener(promptDialog::onRateFiveStarClick);
                promptDialog.show();
                PromptDialog.sRateAlertPending = true;
                AvatarUtils.logFlurryEventPairs("App_RateAlert_Show", new String[0]);
                AvatarUtils.logAnalyticsEventPairs("App_RateAlert_Show", new String[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The show time is written on every call, even when the dialog was skipped or its setup
        // threw. This uses the KeyValueStore overload without a file name.
        KeyValueStore.putLong("sp_key_rate_alert_lash_show_time", System.currentTimeMillis());
    }

    /**
     * A null intent or activity does nothing, and exceptions from startActivityForResult, such as
     * ActivityNotFoundException, are swallowed.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Wallpaper names open PaintMoreActivity for a result with request code 900. Other names open
     * the photo editor with the name as the image URL and the avatar-URL flag set.
     */
    public static void openPhotoPreview(DialogHost dialogHost, String fileName) {
        if (PaintFileUtils.isWallpaperByName(fileName)) {
            Intent intent = new Intent(dialogHost, PaintMoreActivity.class);
            intent.putExtra("key_image_path", fileName);
            dialogHost.startActivityForResult(intent, 900);
        } else {
            Bundle data = new Bundle();
            data.putBoolean("intent_key_is_avatar_url", true);
            if (dialogHost != null) {
                Intent intent = new Intent(dialogHost, PEMainNormalActivity.class);
                intent.putExtra("intent_key_image_url", fileName);
                intent.putExtras(data);
                dialogHost.startActivity(intent);
            }
        }
    }

    /**
     * The resultCode argument is used as the request code. The source string is logged under
     * "From".
     */
    public static void openSubscribe(Activity activity, int resultCode, String source) {
        activity.startActivityForResult(new Intent(activity, PTSubscribeMultiPriceActivity.class), resultCode);
        AvatarUtils.logFlurryEventPairs("App_SubscribeActivity_Start", "From", source);
        AvatarUtils.logAnalyticsEventPairs("App_SubscribeActivity_Start", "From", source);
    }

    /**
     * Opens the number-paint screen on the asset form of the item's path. With shouldClear, the
     * number-paint region data and the state-1 files are removed and "delete_paint_success" is
     * posted first. The activity is started with request code 1.
     */
    public static void openNumberPaint(Activity activity, PaintItem paintItem, boolean shouldClear) {
        if (paintItem == null) {
            return;
        }
        String fileName = paintItem.name;
        String category = paintItem.folder;
        Intent intent = new Intent(activity, NumberPaintActivity.class);
        String assetPath = "assets://" + category + "/" + fileName;
        if (shouldClear) {
            ColorRegionLoader.clearNumberPaint(assetPath);
            PaintFileUtils.deletePaintFiles(assetPath, 1);
            EventBus.post("delete_paint_success");
        }
        intent.putExtra("key_paint_svg_original_path", assetPath);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Turns each cursor row into a PhotoAsset named "userphoto", using the same path for both
     * fields. Rows with an empty path, a missing file or a zero-length file are skipped. This
     * method does not close the cursor; loadGalleryPhotos closes it.
     */
    public static List<PhotoAsset> collectUserPhotos(Cursor cursor) {
        List<PhotoAsset> result = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        while (cursor.moveToNext()) {
            // Index 1 is "_data" in the projection built by loadGalleryPhotos.
            String imagePath = cursor.getString(1);
            PhotoAsset photo = null;
            if (!TextUtils.isEmpty(imagePath)) {
                File photoFile = new File(imagePath);
                if (photoFile.exists() && photoFile.length() > 0) {
                    photo = new PhotoAsset("userphoto", imagePath, imagePath);
                }
            }
            if (photo != null) {
                result.add(photo);
            }
        }
        return result;
    }

    /**
     * Shows the seven-day bonus dialog. Pro users and null activities see nothing. An automatic
     * call (manualClick false) returns when no claim is open. A manual call also shows the week's
     * progress when already claimed. On a new claim, the time and the next day index are stored
     * after showing and the day's coins are added.
     */
    public static void showDailyBonusDialog(Activity activity, boolean manualClick) {
        if (activity == null) {
            return;
        }
        int coinReward = 20;
        if (ConfigManager.getInstance().isProUser()) {
            return;
        }
        PromptDialog promptDialog = new PromptDialog(activity, true);
        // This call can itself reset the streak keys when more than 48 hours have passed, so the
        // index read below already reflects that reset.
        boolean isNewSign = isDailyBonusAvailable();
        if (!isNewSign && !manualClick) {
            return;
        }
        boolean isBonusClaimed = !isNewSign;
        int lastSignedDayIndex = KeyValueStore.getInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", 0);
        // The week is finished, so a new claim at index 7 starts again at day 1 with index 0.
        if (lastSignedDayIndex >= 7 && isNewSign) {
            KeyValueStore.putLong("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_time", 0L);
            KeyValueStore.putInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", 0);
            lastSignedDayIndex = 0;
        }
        promptDialog.dialog.setCancelable(false);
        View bonusDialog = View.inflate(promptDialog.context, R.layout.dialog_daily_bonus_lut, null);
        promptDialog.dialog.setContentView(bonusDialog);
        promptDialog.dialog.setOnKeyListener(PromptDialog::onDialogBackKeyCancel);
        DailyBonusItemView day1View = bonusDialog.findViewById(R.id.layout_day1);
        DailyBonusItemView day2View = bonusDialog.findViewById(R.id.layout_day2);
        DailyBonusItemView day3View = bonusDialog.findViewById(R.id.layout_day3);
        DailyBonusItemView day4View = bonusDialog.findViewById(R.id.layout_day4);
        DailyBonusItemView day5View = bonusDialog.findViewById(R.id.layout_day5);
        DailyBonusItemView day6View = bonusDialog.findViewById(R.id.layout_day6);
        View day7ChecksIv = bonusDialog.findViewById(R.id.day_7_checked_iv);
        // The logged SignIndex is 1-based: a stored index of 2 is logged as "3".
        AvatarUtils.logFlurryEventPairs("DailyBonus_Dialog_Button_Clicked", "SignIndex", String.valueOf(lastSignedDayIndex + 1));
        AvatarUtils.logAnalyticsEventPairs("DailyBonus_Dialog_Button_Clicked", "SignIndex", String.valueOf(lastSignedDayIndex + 1));
        // For index k from 0 to 6, a new claim marks days 1 to k as signed and day k+1 as today,
        // while an already-claimed view marks days 1 to k as claimed. Rewards by index are 0→20,
        // 1→30, 2→50, 3→70, 4→100, 5→150, 6→200.
        if (lastSignedDayIndex == 0) {
            if (isNewSign) {
                day1View.showToday();
            } else {
                day1View.showClaimed();
            }
            coinReward = 20;
        } else if (lastSignedDayIndex == 1) {
            if (isNewSign) {
                day1View.showSigned();
                day2View.showToday();
            } else {
                day1View.showClaimed();
            }
            coinReward = 30;
        } else if (lastSignedDayIndex == 2) {
            if (isNewSign) {
                day1View.showSigned();
                day2View.showSigned();
                day3View.showToday();
            } else {
                day1View.showClaimed();
                day2View.showClaimed();
            }
            coinReward = 50;
        } else if (lastSignedDayIndex == 3) {
            if (isNewSign) {
                day1View.showSigned();
                day2View.showSigned();
                day3View.showSigned();
                day4View.showToday();
            } else {
                day1View.showClaimed();
                day2View.showClaimed();
                day3View.showClaimed();
            }
            coinReward = 70;
        } else if (lastSignedDayIndex == 4) {
            if (isNewSign) {
                day1View.showSigned();
                day2View.showSigned();
                day3View.showSigned();
                day4View.showSigned();
                day5View.showToday();
            } else {
                day1View.showClaimed();
                day2View.showClaimed();
                day3View.showClaimed();
                day4View.showClaimed();
            }
            coinReward = 100;
        } else if (lastSignedDayIndex == 5) {
            if (isNewSign) {
                day1View.showSigned();
                day2View.showSigned();
                day3View.showSigned();
                day4View.showSigned();
                day5View.showSigned();
                day6View.showToday();
            } else {
                day1View.showClaimed();
                day2View.showClaimed();
                day3View.showClaimed();
                day4View.showClaimed();
                day5View.showClaimed();
            }
            coinReward = 150;
        } else if (lastSignedDayIndex == 6) {
            if (isNewSign) {
                day1View.showSigned();
                day2View.showSigned();
                day3View.showSigned();
                day4View.showSigned();
                day5View.showSigned();
                day6View.showSigned();
                // Day 7 has no DailyBonusItemView. Its check mark is animated here instead.
                new Day7CheckAnimation(bonusDialog, day7ChecksIv).run();
            } else {
                day1View.showClaimed();
                day2View.showClaimed();
                day3View.showClaimed();
                day4View.showClaimed();
                day5View.showClaimed();
                day6View.showClaimed();
            }
            coinReward = 200;
        } else if (lastSignedDayIndex == 7) {
            coinReward = 20;
            day1View.showClaimed();
            day2View.showClaimed();
            day3View.showClaimed();
            day4View.showClaimed();
            day5View.showClaimed();
            day6View.showClaimed();
            bonusDialog.findViewById(R.id.tv_title_day7).setVisibility(View.GONE);
            // Grey out the day 7 card
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0f);
            Paint grayPaint = new Paint();
            grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // With View.LAYER_TYPE_HARDWARE, the zero-saturation filter applies when
            // that layer is drawn.
            bonusDialog.findViewById(R.id.layout_day7).setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
            if (day7ChecksIv != null) {
                day7ChecksIv.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other stored index, negative or above 7, is reset to 0. For example, a stored 9
            // with a new claim becomes 0 here, then 1 after the increment below, and pays 20
            // coins.
            coinReward = 20;
            day1View.showToday();
            KeyValueStore.putLong("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_time", 0L);
            KeyValueStore.putInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", 0);
        }
        TextView coinFlyTv = bonusDialog.findViewById(R.id.add_coin_anim_tv);
        // The text has no space before "coins", so 20 shows as "+20coins!".
        coinFlyTv.setText("+" + coinReward + "coins!");
        if (isNewSign) {
            new AddCoinAnimation(promptDialog, coinFlyTv).run();
        }
        View okButton = bonusDialog.findViewById(R.id.ok_tv);
        View coinCenterButton = bonusDialog.findViewById(R.id.coin_center_tv);
        // In the already-claimed state, the OK button is swapped for the coin-center button, and
        // the tip and the close icon are shown.
        if (isBonusClaimed) {
            okButton.setVisibility(View.GONE);
            coinCenterButton.setVisibility(View.VISIBLE);
            bonusDialog.findViewById(R.id.message_tip_tv).setVisibility(View.VISIBLE);
            coinCenterButton.setOnClickListener(v -> promptDialog.showCoinCenter(okButton, v));
        }
        Runnable onMoreCoin = () -> promptDialog.onDailyBonusMoreCoinClick(okButton);
        okButton.setOnClickListener(v -> promptDialog.onDailyBonusOk(isBonusClaimed, onMoreCoin, v));
        ImageView coinCenterTip = bonusDialog.findViewById(R.id.close_iv);
        if (isBonusClaimed) {
            coinCenterTip.setVisibility(View.VISIBLE);
        }
        coinCenterTip.setOnClickListener(v -> {
            promptDialog.onDailyBonusClose(coinFlyTv, isBonusClaimed, onMoreCoin, v);
        });
        // The dialog is shown before the claim is stored. The storage writes and the coin label
        // below run right after show.
        promptDialog.show();
        TextView coinCountTv = bonusDialog.findViewById(R.id.tv_common_coin);
        if (isNewSign) {
            // The index is read again from storage, not from the local variable, because the
            // branches above may have reset it.
            KeyValueStore.putLong("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_time", System.currentTimeMillis());
            int lastSignedDayTo = KeyValueStore.getInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", 0);
            int nextSignedDayTo = lastSignedDayTo + 1;
            // Stored indexes run from 1 to 7, and 8 or anything not positive wraps to 0. For
            // example, a stored 6 becomes 7 after day 7 is claimed, and the next claim at 7
            // restarts at day 1.
            if (nextSignedDayTo <= 0 || nextSignedDayTo >= 8) {
                KeyValueStore.putInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", 0);
            } else {
                KeyValueStore.putInt("sp_filename_daily_bonus", "sp_key_daily_bonus_last_signed_day_index", nextSignedDayTo);
            }
            // The total is worked out before addCoins runs, so the label shows the new balance
            // without reading the store again.
            int coinCount = AvatarLimitStore.getInstance().getCoins() + coinReward;
            AvatarLimitStore.getInstance().addCoins(coinReward);
            coinCountTv.setText(String.valueOf(coinCount));
            EventBus.post("notification_daily_bonus_get_success");
        } else {
            coinCountTv.setText(String.valueOf(AvatarLimitStore.getInstance().getCoins()));
        }
        AvatarUtils.logFlurryEventPairs("DailyBonus_Dialog_Show", "From", manualClick ? "HomeEntry" : "DailyAutoShow");
        AvatarUtils.logAnalyticsEventPairs("DailyBonus_Dialog_Show", "From", manualClick ? "HomeEntry" : "DailyAutoShow");
    }

    /**
     * Gives the direction from centerPoint to targetPoint in degrees in [0, 360). Equal points
     * return 0.
     */
    public static double getAngle(PointF centerPoint, PointF targetPoint) {
        if (centerPoint.x == targetPoint.x && centerPoint.y == targetPoint.y) {
            return 0.0;
        }
        // atan2 returns radians in [-π, π], and the factor turns them into degrees even though the
        // variable keeps the name radians.
        double radians = (Math.atan2(targetPoint.y - centerPoint.y, targetPoint.x - centerPoint.x) * 57.29577951308232D);
        // Negative angles are moved into range. Target (0,-1) from (0,0) gives -90, and (-90 %
        // -360) + 360 = 270. Target (0,1) gives 90. In view coordinates y grows downward, so 90
        // points below the center.
        if (radians < 0.0) {
            radians = (radians % -360.0) + 360.0;
        } else {
            radians %= 360.0;
        }
        return radians;
    }

    /**
     * Levels 1 and 11 to 14 have fixed rewards, and every other level gets 20, the same as level
     * 1. isHighTier lists exactly these five levels.
     */
    public static int mapRewardCoins(int level) {
        if (level == 1) {
            return 20;
        }
        if (level == 11) {
            return 30;
        }
        if (level == 12) {
            return 50;
        }
        if (level == 13) {
            return 80;
        }
        if (level == 14) {
            return 100;
        }
        return 20;
    }

    /**
     * Follows ContextWrapper base contexts recursively until an Activity is found. A null context,
     * or a chain that ends in a non-wrapper context, gives null.
     */
    public static Activity unwrapActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return unwrapActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Euclidean distance, for example (0,0) to (3,4) is 5. getDistance computes the same value.
     */
    public static float distance(PointF firstPoint, PointF secondPoint) {
        float deltaX = firstPoint.x - secondPoint.x;
        float deltaY = firstPoint.y - secondPoint.y;
        return (float) Math.sqrt((deltaY * deltaY + deltaX * deltaX));
    }

    /**
     * Puts sourceBitmap on a white canvas with a margin of 28 dp on each side, then draws
     * frameBitmap stretched over the whole canvas. A null frame returns the source object itself,
     * even when it is null. A null or zero-size source with a frame returns null.
     */
    public static Bitmap composeFrame(Bitmap sourceBitmap, Bitmap frameBitmap) {
        if (frameBitmap == null) {
            return sourceBitmap;
        }
        if (sourceBitmap == null || sourceBitmap.getWidth() == 0 || sourceBitmap.getHeight() == 0) {
            return null;
        }
        // For example, if dpToPx gives 84 px, a 1440×1920 source produces a 1608×2088 result.
        int frameMargin = PaintFileUtils.dpToPx(AppContextHolder.appContext, 28.0f);
        int frameWidth = sourceBitmap.getWidth() + 2 * frameMargin;
        int frameHeight = sourceBitmap.getHeight() + 2 * frameMargin;
        // The frame is stretched without filtering to exactly the new size, which need not keep
        // its own aspect ratio.
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, frameWidth, frameHeight, false);
        Bitmap resultBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // Anti-aliased and opaque white; it fills the background and draws both bitmaps.
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.WHITE);
        canvas.drawRect(0.0f, 0.0f, frameWidth, frameHeight, bgPaint);
        canvas.drawBitmap(sourceBitmap, (float) frameMargin, (float) frameMargin, bgPaint);
        // Drawn last so the frame lies over the margin round the image.
        canvas.drawBitmap(frameBitmap, 0.0f, 0.0f, bgPaint);
        return resultBitmap;
    }

    /**
     * Maps a paint key to its level through PaintFileUtils and then to coins through
     * mapRewardCoins. Unlisted levels give 20.
     */
    public static int getRewardByKey(String key) {
        int level = PaintFileUtils.getPaintLevel(key);
        return mapRewardCoins(level);
    }

    public static void openCamera(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    /**
     * Matches the five levels that mapRewardCoins handles explicitly.
     */
    public static boolean isHighTier(int level) {
        return level == 1 || level == 11 || level == 12 || level == 13 || level == 14;
    }

    /**
     * Same calculation as distance.
     */
    public static float getDistance(PointF firstPoint, PointF secondPoint) {
        float deltaX = firstPoint.x - secondPoint.x;
        float deltaY = firstPoint.y - secondPoint.y;
        return (float) Math.sqrt((deltaY * deltaY + deltaX * deltaX));
    }

    /**
     * Builds an anti-aliased paint with a diagonal linear gradient from (0,0) to (width,height),
     * using preset colours looked up by name. An empty name, or a name in neither preset list,
     * returns null.
     */
    public static Paint createGradientPaint(String name, int width, int height) {
        int[] colors = null;
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ArrayList<String> twoColorNames = new ArrayList(Arrays.asList(GradientPresets.twoColorNames));
        ArrayList<String> threeColorNames = new ArrayList(Arrays.asList(GradientPresets.threeColorNames));
        if (twoColorNames.contains(name)) {
            List<String> colorList = new ArrayList(Arrays.asList(GradientPresets.twoColors));
            colors = new int[]{Color.parseColor(colorList.get(0)), Color.parseColor(colorList.get(1))};
        } else if (threeColorNames.contains(name)) {
            List<String> colorList = new ArrayList(Arrays.asList(GradientPresets.threeColors));
            colors = new int[]{Color.parseColor(colorList.get(0)), Color.parseColor(colorList.get(1)), Color.parseColor(colorList.get(2))};
        }
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
        // preset colour strings must be valid.
        if (colors == null) {
            return null;
        }
        Paint shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        // Passing null positions spreads the colours evenly along the line. CLAMP repeats the end
        // colours beyond it.
        Shader shader = new LinearGradient(0.0f, 0.0f, width, height, colors, null, Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);
        return shaderPaint;
    }

    /**
     * Builds the border choices as 12 entries. The first entry is built with resource 0 and a true
     * flag; the other 11 wrap the border drawables in order.
     */
    public static List<BorderItem> buildBorderList() {
        List<BorderItem> borderList = new ArrayList<>();
        borderList.add(new BorderItem(0, true));
        borderList.add(new BorderItem(R.drawable.paint_more_border_1_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_2_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_3_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_4_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_5_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_6_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_7_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_8_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_9_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_10_dle));
        borderList.add(new BorderItem(R.drawable.paint_more_border_11_dle));
        return borderList;
    }

    /**
     * Opens the avatar screen in edit mode for avatarPosition with request code 4. The same anim
     * resource is passed for both enter and exit. A null activity does nothing.
     */
    public static void openAvatarEdit(Activity activity, int avatarPosition) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, APCreateAvatarActivity.class);
        intent.putExtra("intent_key_is_avatar_edit", true);
        intent.putExtra("intent_key_select_avatar_position", avatarPosition);
        activity.startActivityForResult(intent, 4);
        activity.overridePendingTransition(R.anim.ap_no_aim, R.anim.ap_no_aim);
    }

    /**
     * The caller supplies the request code, so it can match this result in onActivityResult.
     */
    public static void openAddText(Activity activity, int requestCode, String textUuid, String text, int fontResId, int textColor) {
        Intent intent = new Intent(activity, PEAddTextActivity.class);
        // Opens the text screen without a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // A non-empty textUuid makes the text screen edit that text, starting from the
        // text, font and color sent here.
        intent.putExtra("PHOTO_EDIT_ADD_TEXT_UUID", textUuid);
        intent.putExtra("PHOTO_EDIT_ADD_TEXT", text);
        intent.putExtra("PHOTO_EDIT_ADD_TEXT_FONT", fontResId);
        intent.putExtra("PHOTO_EDIT_ADD_TEXT_COLOR", textColor);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens avatar creation for the given gender with request code 3 and the same transition
     * override as openAvatarEdit. A null activity does nothing.
     */
    public static void openAvatarCreate(Activity activity, String gender, boolean useRandomCache) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, APCreateAvatarActivity.class);
        intent.putExtra("intent_key_gender", gender);
        // The boolean useRandomCache is sent as the random-cache flag.
        intent.putExtra("intent_key_avatar_use_random_cache", useRandomCache);
        activity.startActivityForResult(intent, 3);
        activity.overridePendingTransition(R.anim.ap_no_aim, R.anim.ap_no_aim);
    }

    /**
     * Opens the number-paint screen without clearing any saved progress.
     */
    public static void openNumberPaintDefault(Activity activity, PaintItem paintItem) {
        if (paintItem == null) {
            return;
        }
        openNumberPaint(activity, paintItem, false);
    }

    /**
     * avatarPosition is sent under the unit-id key and gender under the product-id key. The
     * transition is overridden only when context is an Activity.
     */
    public static void openClothesPreview(Context context, String avatarPosition, String gender) {
        Intent intent = new Intent(context, APClothesPreviewActivity.class);
        intent.putExtra("intent_key_clothes_selected_unit_id", avatarPosition);
        intent.putExtra("intent_key_clothes_selected_product_id", gender);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.ap_no_aim, R.anim.ap_no_aim);
        }
    }

    /**
     * Writes the bitmap to filePath as PNG or JPEG at quality 100; PNG is lossless and ignores the
     * quality value. Errors are printed and not reported to the caller.
     */
    public static void saveBitmap(Bitmap originalBitmap, boolean isPngFormat, String filePath) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            originalBitmap.compress(isPngFormat ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed first so its buffered bytes are flushed into the file
            // stream before that stream is closed.
            closeQuietly(bufferedOutputStream);
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * A null argument is ignored, and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // Ray casting: an odd number of edge crossings to the right means the point is inside
    public static boolean isPointInPolygon(PointF touchPoint, List<PointF> list) {
        // An empty list never enters the loop, so it returns false without reaching the modulo by
        // zero.
        int crossings = 0;
        for (int i = 0; i < list.size(); i++) {
            PointF point1 = list.get(i);
            // The modulo joins the last vertex back to the first, closing the polygon.
            PointF point2 = list.get((i + 1) % list.size());
            // Horizontal edges are skipped. The half-open range (min inclusive, max exclusive)
            // counts a vertex shared by two edges only once.
            if (point1.y != point2.y && touchPoint.y >= Math.min(point1.y, point2.y) && touchPoint.y < Math.max(point1.y, point2.y)) {
                // This is the x where the edge meets the horizontal line through the touch point.
                // For example, with the square (0,0), (10,0), (10,10), (0,10) and the point (5,5),
                // only the edge at x=10 lies to the right, giving one crossing, so the point is
                // inside.
                double x = (double) (touchPoint.y - point1.y) * (point2.x - point1.x) / (point2.y - point1.y) + point1.x;
                if (x > (double) touchPoint.x) {
                    crossings++;
                }
            }
        }
        return crossings % 2 == 1;
    }
}
