/*
 * Static helpers for saved paintings: they turn a painting name into file paths and folders, list,
 * delete and share those files, and read classification fields out of the name. A name carries
 * underscore-separated fields, an optional "-state" suffix and an optional "#" tag.
 * buildPaintFileName and getFileNameWithoutExtension set the naming rule that deletePaint,
 * paintExists, getPaintPath, deletePaintFiles, getVideoPath and listPaintFiles all depend on, and
 * most folder getters create their folder when asked for it. A second group works on colors and
 * images: buildShadeList makes a ten-entry shade palette through adjustColorBrightness,
 * removeWhiteColors and prependFallbackColor, next to bitmap inversion, scaling and an EGL
 * texture-size probe. deletePaint keeps the per-painting last-state record in KeyValueStore and
 * the ColorRegionLoader cache in step with the files it removes.
 */
package paint.file.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import support.text.TextHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import app.base.DialogHost;
import app.base.AppContextHolder;
import app.helper.avatar.AvatarUtils;
import app.prefs.KeyValueStore;
import app.data.PaintCategories;
import app.data.PaintNames;
import avatar.storage.AvatarFileUtils;
import app.photoedit.util.PhotoEditUtils;
import app.paint.model.PaintFileInfo;
import app.paint.model.PaintItem;
import paint.region.ColorRegionLoader;
import app.event.EventBus;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;

/**
 * Every member is static; paths come from AppContextHolder.appContext, and each folder getter
 * creates its folder as a side effect of being called.
 */
public class PaintFileUtils {
    /**
     * A static Context lives as long as the process, which is why lint's StaticFieldLeak check is
     * suppressed on this field.
     */
    @SuppressLint
            ({"StaticFieldLeak"})
    public static Context appContext;

    public static boolean deletePaint(PaintItem paintItem, int state) {
        if (paintItem == null) {
            return false;
        }
        String paintName = paintItem.name;
        String assetFolder = paintItem.folder;
        String localImagePath = "file://" + getMyArtPath() + "/" + buildPaintFileName(paintName, state) + ".png";
        // The remembered state for this painting, with 0 when none has been stored.
        int lastState = KeyValueStore.getInt("sp_filename_last_paint", paintName, 0);
        String assetImage = "assets://" + assetFolder + "/" + paintName;

        // paintExists checks the png in MyArt, so nothing is touched and false is returned when
        // that state was never saved.
        if (state == 0 && paintExists(paintName, 0)) {
            ColorRegionLoader.clearCache(localImagePath);
            deletePaintFiles(localImagePath, 0);
            // The remembered state is dropped only when it points at the state being deleted, so
            // deleting state 0 leaves a remembered 2 in place.
            if (lastState == state) {
                KeyValueStore.remove("sp_filename_last_paint", paintName);
            }
            EventBus.post("delete_paint_success");
            return true;
        } else if (state == 2 && paintExists(paintName, 2)) {
            ColorRegionLoader.clearFreePaint(localImagePath);
            deletePaintFiles(localImagePath, 2);
            if (lastState == state) {
                KeyValueStore.remove("sp_filename_last_paint", paintName);
            }
            EventBus.post("delete_paint_success");
            return true;
        } else if (state == 1 && paintExists(paintName, 1)) {
            ColorRegionLoader.clearNumberPaint(assetImage);
            deletePaintFiles(assetImage, 1);
            if (lastState == state) {
                KeyValueStore.remove("sp_filename_last_paint", paintName);
            }
            EventBus.post("delete_paint_success");
            return true;
        }
        // Reached for a state other than 0, 1 or 2, or when the png for the requested state does
        // not exist.
        return false;
    }

    /**
     * Maps a saved file name such as "a_1-0.png" to "folder/a_1" by finding which asset folder
     * lists the bare painting name; any name not ending in ".png" is returned unchanged.
     */
    public static String resolveCategory(String paintName) {
        String paintPart = "";
        String categoryPart = "";

        if (paintName.endsWith(".png")) {
            categoryPart = "";
            try {
                // Extension and directory are dropped, then the "-state" suffix, so "a_1-0.png"
                // becomes "a_1".
                paintPart = getFileNameWithoutExtension(paintName);
                if (!TextUtils.isEmpty(paintPart) && paintPart.contains("-")) {
                    paintPart = paintPart.split("-")[0];
                }
                if (!TextUtils.isEmpty(paintPart)) {
                    String[] categories = PaintCategories.ASSET_FOLDERS;
                    // The break leaves only the inner loop, so when several folders list the name,
                    // the last one in ASSET_FOLDERS wins.
                    for (String category : categories) {
                        // AssetManager.list can throw IOException; the catch below keeps whatever
                        // category was found before the failure.
                        String[] filesInCategory = AppContextHolder.appContext.getAssets().list(category);
                        if (filesInCategory != null && filesInCategory.length > 0) {
                            for (String fileInCategory : filesInCategory) {
                                if (paintPart.equals(fileInCategory)) {
                                    categoryPart = category;
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When no folder matches, categoryPart stays empty and the result starts with a slash,
            // e.g. "/a_1".
            return categoryPart + "/" + paintPart;
        }
        return paintName;
    }

    /**
     * Returns the app's internal base folder under getFilesDir, creating it if missing, or "" when
     * the files directory or its path is unavailable.
     */
    public static String getQuavivikDir() {
        File filesDir = AppContextHolder.appContext.getFilesDir();
        if (filesDir == null) {
            return "";
        }
        String absolutePath = filesDir.getPath();
        if (TextUtils.isEmpty(absolutePath)) {
            return "";
        }
        String quavivikDir = absolutePath + "/" + "Quavivik";
        // mkdirs result is not checked; callers get the path even if creation failed.
        if (!TextHelper.exists(quavivikDir)) {
            new File(quavivikDir).mkdirs();
        }
        return quavivikDir;
    }

    /**
     * True when the seventh underscore field (index 6) of the name parses to 1; empty names and
     * avatar names (containing both "#" and "avatar") are always false.
     */
    public static boolean isPromoPaint(String paintName) {
        if (TextUtils.isEmpty(paintName) || (paintName.contains("#") && paintName.contains("avatar"))) {
            return false;
        }
        String promoField = null;
        if (!TextUtils.isEmpty(paintName) && (!paintName.contains("#") || !paintName.contains("avatar")) && !TextUtils.isEmpty(paintName) && paintName.contains("_")) {
            String[] splitString = paintName.split("_");
            // Names with fewer than seven fields leave promoField null, which yields false without
            // parsing.
            if (splitString.length >= 7) {
                promoField = splitString[6];
            }
        }

        // Integer.parseInt is not wrapped here, so a non-numeric seventh field throws
        // NumberFormatException to the caller.
        return promoField != null && Integer.parseInt(promoField) == 1;
    }

    /**
     * Same pattern as getQuavivikDir but for a Camera subfolder inside it; "" when the files
     * directory is unavailable.
     */
    public static String getCameraDir() {
        File filesDir = AppContextHolder.appContext.getFilesDir();
        if (filesDir == null) {
            return "";
        }
        String dirPath = filesDir.getPath();
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        String cameraDir = dirPath + "/Quavivik/Camera";
        if (TextHelper.exists(cameraDir)) {
            return cameraDir;
        }
        new File(cameraDir).mkdirs();
        return cameraDir;
    }

    /**
     * Builds the MyArt png path for a given state, e.g. "a_1.png" with state 2 gives
     * "<MyArt>/a_1-2.png"; an existing "-state" suffix in the name is replaced, not appended to.
     */
    public static String getPaintPath(String paintName, int state) {
        String baseName = getFileNameWithoutExtension(paintName);
        return getMyArtPath() + "/" + buildPaintFileName(baseName, state) + ".png";
    }

    /**
     * Shrinks a width/height pair so both fit below GL_MAX_TEXTURE_SIZE, keeping the aspect ratio;
     * sizes that already fit are returned as given. The limit is read by creating a throwaway EGL
     * context each call.
     */
    public static float[] computeTextureFitSize(float targetWidth, float targetHeight) {
        int maxTextureSize = 0;
        try {
            // GL queries need a current context, so a display, config, pbuffer surface and OpenGL
            // ES 1 context are set up only to read one integer.
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);

            int[] configAttribs = {
                    EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };

            EGLConfig[] eglConfigs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only the first matching config is requested; configCount is read but the first array
            // slot is used regardless.
            egl.eglChooseConfig(display, configAttribs, eglConfigs, 1, numConfigs);
            int configCount = numConfigs[0];
            EGLConfig eglConfig = eglConfigs[0];

            int[] surfaceAttribs = {
                    EGL10.EGL_WIDTH, 64,
                    EGL10.EGL_HEIGHT, 64,
                    EGL10.EGL_NONE
            };
            // A 64 by 64 offscreen surface is enough because nothing is drawn; it only lets the
            // context be made current.
            EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, eglConfig, surfaceAttribs);

            int[] contextAttribs = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                    EGL10.EGL_NONE
            };
            EGLContext eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
            egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

            int[] maxSize = new int[1];
            // glGetIntegerv works only while the context created above is current on this thread.
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

            // The context is unbound before the surface and context are destroyed, then the
            // display is terminated, so no EGL objects remain after the call.
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, eglSurface);
            egl.eglDestroyContext(display, eglContext);
            egl.eglTerminate(display);

            maxTextureSize = maxSize[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a limit of 4096 and a target of 8000 by 6000, scale is min(4095/8000, 4095/6000, 1)
        // = 0.511875, giving 4095 by 3071; one pixel below the limit is kept as margin.
        if (targetWidth > maxTextureSize || targetHeight > maxTextureSize) {
            float scale = Math.min(
                    Math.min(((float) maxTextureSize - 1.0f) / targetWidth,
                            ((float) maxTextureSize - 1.0f) / targetHeight),
                    1.0f);
            targetWidth = Math.round(targetWidth * scale);
            targetHeight = Math.round(targetHeight * scale);
        }
        return new float[]{targetWidth, targetHeight};
    }

    /**
     * Returns ten shades of baseColor, darker ones first, by shifting all three channels by fixed
     * deltas. When clamping makes shades collapse at the light or dark end, the palette is rebuilt
     * with deltas shifted away from that end so the count stays ten.
     */
    public static List<Integer> buildShadeList(int baseColor) {
        ArrayList<Integer> colorVariants = new ArrayList<>();
        List<Integer> filteredVariants = colorVariants;
        // Default deltas: four darker (-94 to -46) and six lighter (+15 to +110), spaced by 16
        // except the +15 step.
        colorVariants.add(adjustColorBrightness(baseColor, -94));
        colorVariants.add(adjustColorBrightness(baseColor, -78));
        colorVariants.add(adjustColorBrightness(baseColor, -62));
        colorVariants.add(adjustColorBrightness(baseColor, -46));
        colorVariants.add(adjustColorBrightness(baseColor, 15));
        colorVariants.add(adjustColorBrightness(baseColor, 46));
        colorVariants.add(adjustColorBrightness(baseColor, 62));
        colorVariants.add(adjustColorBrightness(baseColor, 78));
        colorVariants.add(adjustColorBrightness(baseColor, 94));
        colorVariants.add(adjustColorBrightness(baseColor, 110));

        int size = colorVariants.size();
        // Equal last two entries mean the light end clamped at 255 in every channel, e.g. a very
        // light base color.
        if (colorVariants.get(size - 1).intValue() == colorVariants.get(size - 2).intValue()) {
            // filteredVariants still refers to colorVariants here, so the set removes duplicates
            // in place while keeping their order.
            LinkedHashSet<Integer> uniqueSet = new LinkedHashSet<>(colorVariants.size());
            uniqueSet.addAll(filteredVariants);
            colorVariants.clear();
            colorVariants.addAll(uniqueSet);
            // removeWhiteColors returns a new list, so from here filteredVariants and
            // colorVariants are separate lists.
            filteredVariants = removeWhiteColors(filteredVariants);
            int newSize = filteredVariants.size();
            if (newSize < size) {
                // offset is how many of the ten shades were lost to duplicates or near-white. For
                // base white, the shades are 161, 177, 193, 209 and then 255 six times;
                // deduplication leaves five, dropping 255 leaves four, so offset is 6 and the 6
                // branch yields channels 0, 1, 17, 33 up to 129.
                int offset = size - newSize;
                ArrayList<Integer> adjusted = new ArrayList<>();
                if (offset == 1) {
                    adjusted.add(adjustColorBrightness(baseColor, -126));
                    adjusted.add(adjustColorBrightness(baseColor, -110));
                    adjusted.add(adjustColorBrightness(baseColor, -94));
                    adjusted.add(adjustColorBrightness(baseColor, -78));
                    adjusted.add(adjustColorBrightness(baseColor, -62));
                    adjusted.add(adjustColorBrightness(baseColor, -46));
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    // Each offset branch moves the whole delta window darker by offset steps of
                    // 16, and prependFallbackColor replaces a trailing opaque white, if any, with
                    // one more darker shade.
                    return prependFallbackColor(adjusted, baseColor, -142);
                }
                if (offset == 2) {
                    adjusted.add(adjustColorBrightness(baseColor, -142));
                    adjusted.add(adjustColorBrightness(baseColor, -126));
                    adjusted.add(adjustColorBrightness(baseColor, -110));
                    adjusted.add(adjustColorBrightness(baseColor, -94));
                    adjusted.add(adjustColorBrightness(baseColor, -78));
                    adjusted.add(adjustColorBrightness(baseColor, -62));
                    adjusted.add(adjustColorBrightness(baseColor, -46));
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    return prependFallbackColor(adjusted, baseColor, -158);
                }
                if (offset == 3) {
                    adjusted.add(adjustColorBrightness(baseColor, -174));
                    adjusted.add(adjustColorBrightness(baseColor, -158));
                    adjusted.add(adjustColorBrightness(baseColor, -142));
                    adjusted.add(adjustColorBrightness(baseColor, -126));
                    adjusted.add(adjustColorBrightness(baseColor, -110));
                    adjusted.add(adjustColorBrightness(baseColor, -94));
                    adjusted.add(adjustColorBrightness(baseColor, -78));
                    adjusted.add(adjustColorBrightness(baseColor, -62));
                    adjusted.add(adjustColorBrightness(baseColor, -46));
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    return prependFallbackColor(adjusted, baseColor, -190);
                }
                if (offset == 4) {
                    adjusted.add(adjustColorBrightness(baseColor, -206));
                    adjusted.add(adjustColorBrightness(baseColor, -190));
                    adjusted.add(adjustColorBrightness(baseColor, -174));
                    adjusted.add(adjustColorBrightness(baseColor, -158));
                    adjusted.add(adjustColorBrightness(baseColor, -142));
                    adjusted.add(adjustColorBrightness(baseColor, -126));
                    adjusted.add(adjustColorBrightness(baseColor, -110));
                    adjusted.add(adjustColorBrightness(baseColor, -94));
                    adjusted.add(adjustColorBrightness(baseColor, -78));
                    adjusted.add(adjustColorBrightness(baseColor, -62));
                    return prependFallbackColor(adjusted, baseColor, -222);
                }
                if (offset == 5) {
                    adjusted.add(adjustColorBrightness(baseColor, -238));
                    adjusted.add(adjustColorBrightness(baseColor, -222));
                    adjusted.add(adjustColorBrightness(baseColor, -206));
                    adjusted.add(adjustColorBrightness(baseColor, -190));
                    adjusted.add(adjustColorBrightness(baseColor, -174));
                    adjusted.add(adjustColorBrightness(baseColor, -158));
                    adjusted.add(adjustColorBrightness(baseColor, -142));
                    adjusted.add(adjustColorBrightness(baseColor, -126));
                    adjusted.add(adjustColorBrightness(baseColor, -110));
                    adjusted.add(adjustColorBrightness(baseColor, -94));
                    return prependFallbackColor(adjusted, baseColor, -254);
                }
                if (offset == 6) {
                    adjusted.add(adjustColorBrightness(baseColor, -270));
                    adjusted.add(adjustColorBrightness(baseColor, -254));
                    adjusted.add(adjustColorBrightness(baseColor, -238));
                    adjusted.add(adjustColorBrightness(baseColor, -222));
                    adjusted.add(adjustColorBrightness(baseColor, -206));
                    adjusted.add(adjustColorBrightness(baseColor, -190));
                    adjusted.add(adjustColorBrightness(baseColor, -174));
                    adjusted.add(adjustColorBrightness(baseColor, -158));
                    adjusted.add(adjustColorBrightness(baseColor, -142));
                    adjusted.add(adjustColorBrightness(baseColor, -126));
                    return prependFallbackColor(adjusted, baseColor, -286);
                }
                if (offset == 7) {
                    adjusted.add(adjustColorBrightness(baseColor, -286));
                    adjusted.add(adjustColorBrightness(baseColor, -270));
                    adjusted.add(adjustColorBrightness(baseColor, -254));
                    adjusted.add(adjustColorBrightness(baseColor, -238));
                    adjusted.add(adjustColorBrightness(baseColor, -222));
                    adjusted.add(adjustColorBrightness(baseColor, -206));
                    adjusted.add(adjustColorBrightness(baseColor, -190));
                    adjusted.add(adjustColorBrightness(baseColor, -174));
                    adjusted.add(adjustColorBrightness(baseColor, -158));
                    adjusted.add(adjustColorBrightness(baseColor, -142));
                    return prependFallbackColor(adjusted, baseColor, -302);
                }
                if (offset == 8) {
                    adjusted.add(adjustColorBrightness(baseColor, -302));
                    adjusted.add(adjustColorBrightness(baseColor, -286));
                    adjusted.add(adjustColorBrightness(baseColor, -270));
                    adjusted.add(adjustColorBrightness(baseColor, -254));
                    adjusted.add(adjustColorBrightness(baseColor, -238));
                    adjusted.add(adjustColorBrightness(baseColor, -222));
                    adjusted.add(adjustColorBrightness(baseColor, -206));
                    adjusted.add(adjustColorBrightness(baseColor, -190));
                    adjusted.add(adjustColorBrightness(baseColor, -174));
                    adjusted.add(adjustColorBrightness(baseColor, -158));
                    return prependFallbackColor(adjusted, baseColor, -318);
                }
                if (offset == 9) {
                    adjusted.add(adjustColorBrightness(baseColor, -334));
                    adjusted.add(adjustColorBrightness(baseColor, -318));
                    adjusted.add(adjustColorBrightness(baseColor, -302));
                    adjusted.add(adjustColorBrightness(baseColor, -286));
                    adjusted.add(adjustColorBrightness(baseColor, -270));
                    adjusted.add(adjustColorBrightness(baseColor, -254));
                    adjusted.add(adjustColorBrightness(baseColor, -238));
                    adjusted.add(adjustColorBrightness(baseColor, -222));
                    adjusted.add(adjustColorBrightness(baseColor, -206));
                    adjusted.add(adjustColorBrightness(baseColor, -190));
                    return prependFallbackColor(adjusted, baseColor, -350);
                }
            }
        } else if (colorVariants.get(0).intValue() == colorVariants.get(1).intValue()) {
            LinkedHashSet<Integer> uniqueSet = new LinkedHashSet<>(colorVariants.size());
            uniqueSet.addAll(filteredVariants);
            colorVariants.clear();
            colorVariants.addAll(uniqueSet);
            filteredVariants = removeWhiteColors(filteredVariants);
            int newSize = filteredVariants.size();
            if (newSize < size) {
                // For base black, the four darker shades all clamp to 0 and the rest are 15, 46,
                // 62, 78, 94, 110; deduplication leaves seven, none are near-white, so offset is 3
                // and the 3 branch yields 0, 15, 46, 62 and so on up to 158.
                int offset = size - newSize;
                ArrayList<Integer> adjusted = new ArrayList<>();
                if (offset == 1) {
                    adjusted.add(adjustColorBrightness(baseColor, -78));
                    adjusted.add(adjustColorBrightness(baseColor, -62));
                    adjusted.add(adjustColorBrightness(baseColor, -46));
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    // In this branch the windows move lighter by offset steps, the mirror of the
                    // light-end case.
                    return prependFallbackColor(adjusted, baseColor, -94);
                }
                if (offset == 2) {
                    adjusted.add(adjustColorBrightness(baseColor, -62));
                    adjusted.add(adjustColorBrightness(baseColor, -46));
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    return prependFallbackColor(adjusted, baseColor, -78);
                }
                if (offset == 3) {
                    adjusted.add(adjustColorBrightness(baseColor, -46));
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    return prependFallbackColor(adjusted, baseColor, -62);
                }
                if (offset == 4) {
                    adjusted.add(adjustColorBrightness(baseColor, 15));
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    adjusted.add(adjustColorBrightness(baseColor, 174));
                    return prependFallbackColor(adjusted, baseColor, -46);
                }
                if (offset == 5) {
                    adjusted.add(adjustColorBrightness(baseColor, 46));
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    adjusted.add(adjustColorBrightness(baseColor, 174));
                    adjusted.add(adjustColorBrightness(baseColor, 190));
                    return prependFallbackColor(adjusted, baseColor, 15);
                }
                if (offset == 6) {
                    adjusted.add(adjustColorBrightness(baseColor, 62));
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    adjusted.add(adjustColorBrightness(baseColor, 174));
                    adjusted.add(adjustColorBrightness(baseColor, 190));
                    adjusted.add(adjustColorBrightness(baseColor, 206));
                    return prependFallbackColor(adjusted, baseColor, 46);
                }
                if (offset == 7) {
                    adjusted.add(adjustColorBrightness(baseColor, 78));
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    adjusted.add(adjustColorBrightness(baseColor, 174));
                    adjusted.add(adjustColorBrightness(baseColor, 190));
                    adjusted.add(adjustColorBrightness(baseColor, 206));
                    adjusted.add(adjustColorBrightness(baseColor, 222));
                    return prependFallbackColor(adjusted, baseColor, 62);
                }
                if (offset == 8) {
                    adjusted.add(adjustColorBrightness(baseColor, 94));
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    adjusted.add(adjustColorBrightness(baseColor, 174));
                    adjusted.add(adjustColorBrightness(baseColor, 190));
                    adjusted.add(adjustColorBrightness(baseColor, 206));
                    adjusted.add(adjustColorBrightness(baseColor, 222));
                    adjusted.add(adjustColorBrightness(baseColor, 238));
                    return prependFallbackColor(adjusted, baseColor, 78);
                }
                if (offset == 9) {
                    adjusted.add(adjustColorBrightness(baseColor, 110));
                    adjusted.add(adjustColorBrightness(baseColor, 126));
                    adjusted.add(adjustColorBrightness(baseColor, 142));
                    adjusted.add(adjustColorBrightness(baseColor, 158));
                    adjusted.add(adjustColorBrightness(baseColor, 174));
                    adjusted.add(adjustColorBrightness(baseColor, 190));
                    adjusted.add(adjustColorBrightness(baseColor, 206));
                    adjusted.add(adjustColorBrightness(baseColor, 222));
                    adjusted.add(adjustColorBrightness(baseColor, 238));
                    adjusted.add(adjustColorBrightness(baseColor, 254));
                    return prependFallbackColor(adjusted, baseColor, 94);
                }
            }
        }

        // Reached when neither end collapsed. For gray 150, the +110 shade clamps to opaque white
        // while +94 gives 244, so the white is dropped and a -110 shade of 40 is put in front.
        return prependFallbackColor(filteredVariants, baseColor, -110);
    }

    /**
     * This is the public Pictures/Quavivik/MyArt folder, distinct from the internal one returned by
     * getMyArtPath.
     */
    public static String getMyArtDirectory() {
        StringBuilder builder = new StringBuilder();
        File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Quavivik");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        // The MyArt path is built from the already created parent folder; mkdirs results are not
        // checked.
        builder.append(baseDir.getAbsolutePath()).append("/").append("MyArt");
        File myArtDir = new File(builder.toString());
        if (!myArtDir.exists()) {
            myArtDir.mkdirs();
        }
        return myArtDir.getAbsolutePath();
    }

    /**
     * Keeps only colors that are not near-white; a color is dropped when red, green and blue are
     * all above 245, and alpha is not considered. Order is preserved and a new list is returned.
     */
    public static List<Integer> removeWhiteColors(List<Integer> colorList) {
        ArrayList<Integer> filtered = new ArrayList<>();
        for (Integer color : colorList) {
            if (!(Color.red(color) > 245 && Color.green(color) > 245 && Color.blue(color) > 245)) {
                filtered.add(color);
            }
        }
        return filtered;
    }

    /**
     * Copies a file into the share folder under a unique name and opens the system chooser to send
     * it through a FileProvider URI. shareTitle must be non-null because it is lowercased for the
     * chooser title.
     */
    public static void sharePaintFile(DialogHost dialogHost, String sourcePath, String shareTitle) {
        // A null host, empty path or missing file stops here; a toast is shown only when a host
        // exists to show it.
        if (dialogHost == null || TextUtils.isEmpty(sourcePath) || !TextHelper.exists(sourcePath)) {
            if (dialogHost != null) {
                Toast.makeText(dialogHost, dialogHost.getString(R.string.paint_number_share_loading_sng), Toast.LENGTH_LONG).show();
            }
            return;
        }

        String baseName = getFileNameWithoutExtension(sourcePath);
        String extension = "";
        // The extension is taken from the last dot of the whole path, including the dot, e.g.
        // ".png".
        if (!TextUtils.isEmpty(sourcePath) && sourcePath.contains(".")) {
            extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        }

        // The millisecond timestamp makes each share a new file, e.g.
        // "<ShareCommon>/a_1-0_<millis>.png", so a still open earlier share is not overwritten.
        String targetPath = getShareCommonDir() + "/" + baseName + "_" + System.currentTimeMillis() + extension;
        File targetFile = new File(targetPath);
        try {
            AvatarFileUtils.copyFile(new File(sourcePath), targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the copy failed or left no file, the original file is shared instead.
        if (!targetFile.exists()) {
            targetFile = null;
        }
        if (targetFile == null) {
            targetFile = new File(sourcePath);
        }

        targetFile.getAbsolutePath();
        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException unless a matching provider covers the file's folder.
        Uri fileUri = FileProvider.getUriForFile(dialogHost, dialogHost.getPackageName() + ".fileprovider", targetFile);

        if (sourcePath.endsWith(".mp4")) {
            String message = "PTShareUtils shareVideoByMore ===> uri: " + fileUri + " tag: " + shareTitle;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("video/mp4");
            Intent chooser = Intent.createChooser(shareIntent, dialogHost.getResources().getString(R.string.share_with_sng, shareTitle.toLowerCase()));
            // Request code 10 is used for all three kinds of share.
            PhotoEditUtils.safeStartActivityForResult(dialogHost, chooser, 10);
            AvatarUtils.markTaskDone("ShareOneVideo", true);
        } else if (sourcePath.endsWith(".svg")) {
            String message = "PTShareUtils shareFileByMore ===> uri: " + fileUri + " tag: " + shareTitle;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("*/*");
            Intent chooser = Intent.createChooser(shareIntent, dialogHost.getResources().getString(R.string.share_with_sng, shareTitle.toLowerCase()));
            PhotoEditUtils.safeStartActivityForResult(dialogHost, chooser, 10);
        } else {
            String message = "PTShareUtils shareImageByMore ===> uri: " + fileUri + " tag: " + shareTitle;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");
            Intent chooser = Intent.createChooser(shareIntent, dialogHost.getResources().getString(R.string.share_with_sng, shareTitle.toLowerCase()));
            PhotoEditUtils.safeStartActivityForResult(dialogHost, chooser, 10);
            AvatarUtils.markTaskDone("ShareOnePic", true);
        }
        // Set after the chooser has been started, in every branch that reaches this point.
        MainActivity.shareStarted = true;
    }

    /**
     * Reads only the image header, so no pixel memory is allocated; returns width divided by
     * height.
     */
    public static float getImageAspectRatio(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        return ((float) opts.outWidth) / ((float) opts.outHeight);
    }

    /**
     * Shifts red, green and blue by the same delta and clamps each to 0..255, keeping alpha. For
     * 0xFF808080 and +94 each channel becomes 222, giving 0xFFDEDEDE; for a channel of 200 the
     * result 294 clamps to 255.
     */
    public static int adjustColorBrightness(int color, int delta) {
        int r = Color.red(color) + delta;
        int g = Color.green(color) + delta;
        int b = Color.blue(color) + delta;

        if (r < 0) r = 0;
        if (r > 255) r = 255;
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        if (b < 0) b = 0;
        if (b > 255) b = 255;

        int a = Color.alpha(color);
        return Color.argb(a, r, g, b);
    }

    /**
     * Rounds by adding 0.5 before truncation, which is correct for non-negative values: 10 dp at
     * density 2.625 is 26.25, plus 0.5 gives 26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Inverts red, green and blue of every pixel in place and returns the same bitmap; setPixels
     * throws IllegalStateException on an immutable bitmap.
     */
    public static Bitmap invertBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int color = pixels[offset + x];
                // Each channel becomes 255 minus its value and alpha is copied, so 0x80102030
                // becomes 0x80EFDFCF.
                pixels[offset + x] = (255 - (color & 255)) & 255 | (((color >> 24) & 255 & 255) << 24) | ((255 - ((color >> 16) & 255)) & 255) << 16 | ((255 - ((color >> 8) & 255)) & 255) << 8;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Fits the bitmap inside a targetSize square keeping aspect ratio, never enlarging it because
     * the scale is capped at 1. A 2000 by 1000 source with target 500 scales by 0.25 to 500 by
     * 250.
     */
    public static Bitmap scaleBitmap(Bitmap source, float targetSize, boolean filter) {
        float scale = Math.min(Math.min(targetSize / ((float) source.getWidth()), targetSize / ((float) source.getHeight())), 1.0f);
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(scale * ((float) source.getHeight())), filter);
    }

    /**
     * Masking with 0xFFFFFF drops alpha, so 0x80FF8800 formats as "#FF8800".
     */
    public static String colorToHex(int color) {
        return String.format("#%06X", Integer.valueOf(color & 16777215));
    }

    /**
     * Formats as year/month/day using the default time zone; Calendar months start at 0, hence the
     * +1, and no zero padding is added.
     */
    public static String formatDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * String.replace swaps every occurrence of the old base name, not only the last segment, so
     * "/a/b/b.png" with "c" gives "/a/c/c.png".
     */
    public static String replaceBaseName(String filePath, String newBaseName) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        String oldBaseName = getFileNameWithoutExtension(filePath);
        return filePath.replace(oldBaseName, newBaseName);
    }

    /**
     * Lists png files in MyArt whose "-state" suffix matches the requested state, building a
     * PaintFileInfo with name, full path, formatted date, timestamp and aspect ratio. States 0 and
     * 2 are treated as one group, and sorting is done with PaintFileComparator when asked.
     */
    public static List<PaintFileInfo> listPaintFiles(int state, boolean sort) {
        List<PaintFileInfo> fileList = new ArrayList<>();
        String artPath = getMyArtPath();
        File[] files = new File(artPath).listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // contains rather than endsWith, so ".png" anywhere in the name qualifies.
                if (fileName.contains(".png")) {
                    int fileState = -1;
                    String baseName = getFileNameWithoutExtension(fileName);
                    if (baseName.contains("#")) {
                        // The "#" tag is cut off before the state is read, so "a_1-0#x.png" is
                        // read as state 0.
                        baseName = baseName.split("#")[0];
                    }
                    if (baseName.contains("-")) {
                        // The text after the first "-" decides: "0" and "2" map to themselves and
                        // any other value maps to 1. Names without "-" keep -1 and are listed only
                        // when state is -1.
                        String[] parts = baseName.split("-");
                        String statePart = parts[1];
                        if (String.valueOf(0).equals(statePart)) {
                            fileState = 0;
                        } else if (String.valueOf(2).equals(statePart)) {
                            fileState = 2;
                        } else {
                            fileState = 1;
                        }
                    }
                    // Asking for 0 or 2 returns files of both states together.
                    if (state == 0 || state == 2) {
                        if (fileState == 0 || fileState == 2) {
                            fileList.add(new PaintFileInfo(file.getName(), TextHelper.concatBuilder(artPath, "/").append(file.getName()).toString(), formatDate(file.lastModified()), file.lastModified(), getImageAspectRatio(file)));
                        }
                    } else if (fileState == state) {
                        fileList.add(new PaintFileInfo(file.getName(), TextHelper.concatBuilder(artPath, "/").append(file.getName()).toString(), formatDate(file.lastModified()), file.lastModified(), getImageAspectRatio(file)));
                    }
                }
            }
        }
        if (sort) {
            // The list is sorted in place; with sort false the order is whatever listFiles
            // returned.
            Collections.sort(fileList, new PaintFileComparator());
        }
        return fileList;
    }

    /**
     * Color.WHITE is opaque white 0xFFFFFFFF. When it is the last entry, it is dropped and
     * one extra shade (baseColor moved by offset) goes in front, so the length stays the same.
     * That work happens on a copy. Otherwise the argument is returned as is, including null.
     */
    public static List<Integer> prependFallbackColor(List<Integer> colors, int baseColor, int offset) {
        if (colors != null && colors.get(colors.size() - 1) == Color.WHITE) {
            ArrayList<Integer> newList = new ArrayList<>(colors);
            newList.remove(colors.size() - 1);
            newList.add(0, adjustColorBrightness(baseColor, offset));
            return newList;
        }
        return colors;
    }

    /**
     * Deletes a file or a whole folder tree depth first; an empty path or a missing file does
     * nothing, and failed deletes are ignored.
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // listFiles returns null for a plain file, so a file path skips the loop and is deleted
        // directly below.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child == null) {
                    continue;
                }
                if (child.isDirectory()) {
                    deleteRecursively(child.getAbsolutePath());
                } else if (!TextUtils.isEmpty(child.getName())) {
                    child.delete();
                }
            }
        }
        // The folder itself is deleted last, which only succeeds once its children are gone.
        file.delete();
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Deletes the png and mp4 saved for one state of a painting in MyArt; imagePath may be any
     * path or key, because only its base name is used. Returns true when neither file exists
     * afterwards because of a failed delete, including when both were already absent.
     */
    public static boolean deletePaintFiles(String imagePath, int state) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        boolean success = true;
        String baseName = getFileNameWithoutExtension(imagePath);
        String filePathBase = getMyArtPath() + "/" + buildPaintFileName(baseName, state);

        String pngPath = TextHelper.concat(filePathBase, ".png");
        File pngFile = new File(pngPath);
        if (pngFile.exists()) {
            success = pngFile.delete();
        }

        boolean mp4Success = true;
        String mp4Path = TextHelper.concat(filePathBase, ".mp4");
        File mp4File = new File(mp4Path);
        if (mp4File.exists()) {
            mp4Success = mp4File.delete();
        }

        return success && mp4Success;
    }

    /**
     * Full MyArt path of the mp4 for a state, e.g. "a_1" with state 0 gives "<MyArt>/a_1-0.mp4".
     */
    public static String getVideoPath(String baseName, int state) {
        return getMyArtPath() + "/" + getVideoFileName(baseName, state);
    }

    /**
     * Draws the bitmap onto itself through a combined color matrix, modifying it in place; null is
     * ignored and a Canvas cannot be built on an immutable bitmap.
     */
    public static void applyInvertFilter(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        float[] negativeMatrix = new float[]{
            -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
            0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
            0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
            0.0f, 0.0f, 0.0f, -1.0f, 0.0f
        };
        float[] whiteMatrix = new float[]{
            255.0f, 255.0f, 255.0f, 0.0f, 0.0f,
            255.0f, 255.0f, 255.0f, 0.0f, 0.0f,
            255.0f, 255.0f, 255.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };
        float[] secondNegativeMatrix = new float[]{
            -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
            0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
            0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
            0.0f, 0.0f, 0.0f, -1.0f, 0.0f
        };

        // Applied in order, the three matrices give each channel 255 - 255*(765 - R - G - B),
        // clamped to 0..255, and alpha back unchanged after two negations.
        ColorMatrix step1 = new ColorMatrix(negativeMatrix);
        ColorMatrix step2 = new ColorMatrix(whiteMatrix);
        ColorMatrix step3 = new ColorMatrix(secondNegativeMatrix);

        // postConcat applies each added matrix after the previous ones, so step1 runs first and
        // step3 last.
        ColorMatrix combinedMatrix = new ColorMatrix();
        combinedMatrix.postConcat(step1);
        combinedMatrix.postConcat(step2);
        combinedMatrix.postConcat(step3);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(combinedMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(filter);

        // With the formula above, an opaque pixel with R, G and B all 255 stays white, while any
        // other opaque color ends black: a sum of 764 already gives 255 - 255 = 0.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
    }

    /**
     * Uses the second underscore field of the base name as the category id, passing "" when the
     * name has no underscore.
     */
    public static String getCategoryLabel(String fileName) {
        String baseName = getFileNameWithoutExtension(fileName);
        String categoryId = baseName.contains("_") ? baseName.split("_")[1] : "";
        return PaintNames.categoryLabel(categoryId);
    }

    /**
     * Weighted sum of the channels; values under 192 count as dark. White gives about 252.7 and is
     * not dark, while gray 180 gives about 178.4 and is dark.
     */
    public static boolean isDarkColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float luminance = b * 0.114f + (g * 0.578f + r * 0.299f);
        return !(luminance >= 192.0f);
    }

    /**
     * Internal MyArt folder under getQuavivikDir, created on demand; the naming helpers and
     * deletion methods all resolve here.
     */
    public static String getMyArtPath() {
        String myArtPath = getQuavivikDir() + "/" + "MyArt";
        File myArtDir = new File(myArtPath);
        if (!myArtDir.exists()) {
            myArtDir.mkdirs();
        }
        return myArtDir.getAbsolutePath();
    }

    /**
     * Strips directory, extension and the "-state" suffix, so "/x/a_1-2.png" gives "a_1".
     */
    public static String getBaseName(String fileName) {
        String baseName = getFileNameWithoutExtension(fileName);
        return baseName.contains("-") ? baseName.split("-")[0] : baseName;
    }

    /**
     * Same naming as the png, with ".mp4"; "a_1-0.png" with state 2 gives "a_1-2.mp4".
     */
    public static String getVideoFileName(String baseName, int state) {
        String cleanBaseName = getFileNameWithoutExtension(baseName);
        return buildPaintFileName(cleanBaseName, state) + ".mp4";
    }

    /**
     * Folder for copies made by sharePaintFile; clearShareCommon deletes it whole and the next
     * call recreates it.
     */
    public static String getShareCommonDir() {
        String sharePath = getQuavivikDir() + "/" + "ShareCommon";
        File shareDir = new File(sharePath);
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        return shareDir.getAbsolutePath();
    }

    /**
     * Drops everything up to the last "/" and then from the last "." onward, so "/d/e/f.png" gives
     * "f" and "a.b.c" gives "a.b". Null and "" are returned as they came.
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = path;
        if (!TextUtils.isEmpty(path) && path.contains("/")) {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        }
        return (TextUtils.isEmpty(fileName) || !fileName.contains(".")) ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * Checks only the png; a video alone does not count as an existing painting.
     */
    public static boolean paintExists(String paintName, int state) {
        String imagePath = getMyArtPath() + "/" + buildPaintFileName(paintName, state) + ".png";
        return new File(imagePath).exists();
    }

    /**
     * Returns one more than the highest number found in the fourth underscore field (index 3) of
     * MyArt png names containing "cameras", or 1 when there are none.
     */
    public static int getNextCameraIndex() {
        int nextIndex = 1;
        try {
            File dir = new File(getMyArtPath());
            File[] files = dir.listFiles();
            if (files != null) {
                int maxIndex = 0;
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.contains(".png")) {
                        String baseName = getFileNameWithoutExtension(fileName);
                        if (baseName.contains("cameras")) {
                            int currentIndex = 0;
                            if (baseName.contains("-")) {
                                // The "-state" suffix is removed first, so "cameras_0_0_7-1.png"
                                // reads field "7"; with 7 as the highest, the result is 8.
                                String namePart = baseName.split("-")[0];
                                if (namePart.contains("_")) {
                                    String[] parts = namePart.split("_");
                                    if (parts.length >= 4) {
                                        // A non-numeric field throws, the catch below ends the
                                        // scan, and the result is then 1 even if other files were
                                        // already counted.
                                        currentIndex = Integer.parseInt(parts[3]);
                                        if (currentIndex > maxIndex) {
                                            maxIndex = currentIndex;
                                        }
                                    }
                                }
                            } else if (baseName.contains("_")) {
                                String[] parts = baseName.split("_");
                                if (parts.length >= 4) {
                                    currentIndex = Integer.parseInt(parts[3]);
                                    if (currentIndex > maxIndex) {
                                        maxIndex = currentIndex;
                                    }
                                }
                            }
                        }
                    }
                }
                nextIndex = maxIndex + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextIndex;
    }

    /**
     * Unlike getFileNameWithoutExtension, a path without "/" gives "" rather than the input
     * itself.
     */
    public static String getLastPathSegment(String path) {
        if (!TextUtils.isEmpty(path) && path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        }
        return "";
    }

    /**
     * Sets the state suffix of a name while keeping its "#" tag. For "a_3-1#x" and state 2, the
     * tag "x" is split off, "a_3-1" is cut to "a_3", giving "a_3-2" and then "a_3-2#x"; empty or
     * null input is returned as is.
     */
    public static String buildPaintFileName(String baseName, int state) {
        if (TextUtils.isEmpty(baseName)) {
            return baseName;
        }
        String suffix = null;
        if (baseName.contains("#")) {
            String[] parts = baseName.split("#");
            // Only the text between the first and second "#" is kept as the tag.
            suffix = parts[1];
            baseName = parts[0];
        }

        String namePrefix;
        if (TextUtils.isEmpty(baseName) || !baseName.contains("-")) {
            namePrefix = baseName + "-" + state;
        } else {
            // Everything from the first "-" on is dropped, so an existing state is replaced rather
            // than stacked.
            String fragment = baseName.split("-")[0];
            namePrefix = fragment + "-" + state;
        }

        if (suffix != null) {
            namePrefix = TextHelper.concatBuilder(namePrefix, "#").append(suffix).toString();
        }
        return namePrefix;
    }

    /**
     * Zero-padded year-month-day of the current time, formatted with the device's default locale.
     */
    public static String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
        return currentDate;
    }

    /**
     * Chooses which saved image to display and returns three strings: the path ("" if none),
     * "ShowNumberPercent" or "NotShowNumberPercent", and the state to treat as current.
     */
    public static String[] getPaintDisplayInfo(String paintName) {
        String path0 = getPaintPath(paintName, 0);
        String path2 = getPaintPath(paintName, 2);
        String path1 = getPaintPath(paintName, 1);
        boolean has0 = TextHelper.exists(path0);
        boolean has1 = TextHelper.exists(path1);
        // The remembered state is looked up by the name without extension, the same key
        // deletePaint uses when given a bare name.
        int lastState = KeyValueStore.getInt("sp_filename_last_paint", getFileNameWithoutExtension(paintName), 0);

        String selectedPath = path1;
        int selectedState = 1;

        // A state 2 file is used only when it was the last state; the flag becomes
        // NotShowNumberPercent and the state stays 2.
        if (TextHelper.exists(path2) && lastState == 2) {
            selectedPath = path2;
            selectedState = 0;
        } else if (has0 && has1) {
            if (lastState == 0) {
                selectedState = 0;
                selectedPath = path0;
            }
        } else if (!has0 && !has1) {
            selectedState = 0;
            selectedPath = "";
            lastState = 0;
        } else if (!has0) {
            selectedState = 1;
            lastState = 1;
        } else {
            selectedState = 0;
            lastState = 0;
            selectedPath = path0;
        }

        if (TextUtils.isEmpty(selectedPath)) {
            lastState = 2;
        }

        // Only selected state 1 yields "ShowNumberPercent"; every other case yields
        // "NotShowNumberPercent".
        return new String[]{selectedPath, selectedState != 0 ? "ShowNumberPercent" : "NotShowNumberPercent", String.valueOf(lastState)};
    }

    /**
     * Maps the second underscore field (1 to 12) to a category word, returning "" for empty names,
     * avatar names, names with fewer than six fields, ids outside 1 to 12, and parse failures.
     */
    public static String getCategoryName(String paintName) {
        if (TextUtils.isEmpty(paintName)) {
            return "";
        }
        if (paintName.contains("#") && paintName.contains("avatar")) {
            return "";
        }
        int categoryId = 0;
        try {
            if (!TextUtils.isEmpty(paintName) && paintName.contains("_")) {
                String[] parts = paintName.split("_");
                if (parts.length >= 6) {
                    // Parse errors are caught and printed, leaving categoryId at 0 and so an empty
                    // result.
                    categoryId = Integer.parseInt(parts[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String categoryName = "";
        switch (categoryId) {
            case 1:
                categoryName = "animals";
                break;
            case 2:
                categoryName = "culture";
                break;
            case 3:
                categoryName = "flowers";
                break;
            case 4:
                categoryName = "food";
                break;
            case 5:
                categoryName = "forkids";
                break;
            case 6:
                categoryName = "love";
                break;
            case 7:
                categoryName = "mandala";
                break;
            case 8:
                categoryName = "objects";
                break;
            case 9:
                categoryName = "others";
                break;
            case 10:
                categoryName = "people";
                break;
            case 11:
                categoryName = "transportation";
                break;
            case 12:
                categoryName = "wallpapers";
                break;
        }
        return categoryName;
    }

    /**
     * Deletes the share folder and everything in it, including copies that a share target may
     * still be reading.
     */
    public static void clearShareCommon() {
        deleteRecursively(getShareCommonDir());
    }

    /**
     * Reads the sixth underscore field (index 5) as an integer after removing the "-state" suffix;
     * empty names, avatar names and names with fewer than six fields give 0.
     */
    public static int getPaintLevel(String paintName) {
        int level = 0;
        if (TextUtils.isEmpty(paintName)) {
            return 0;
        }
        if (paintName.contains("#") && paintName.contains("avatar")) {
            return 0;
        }
        if (!TextUtils.isEmpty(paintName) && paintName.contains("-")) {
            paintName = paintName.split("-")[0];
        }
        if (!TextUtils.isEmpty(paintName) && paintName.contains("_")) {
            String[] parts = paintName.split("_");
            if (parts.length >= 6) {
                // Unlike getCategoryName, a non-numeric field is not caught and
                // NumberFormatException reaches the caller.
                level = Integer.parseInt(parts[5]);
            }
        }
        return level;
    }

    /**
     * Special means promo (isPromoPaint) or level 3 (getPaintLevel); avatar and empty names are
     * never special.
     */
    public static boolean isSpecialPaint(String paintName) {
        if (TextUtils.isEmpty(paintName) || (paintName.contains("#") && paintName.contains("avatar"))) {
            return false;
        }
        return isPromoPaint(paintName) || getPaintLevel(paintName) == 3;
    }

    /**
     * Recent when the third underscore field equals the current version code or the one before it,
     * or when the exact name is in PaintNames.newPaintNames; empty and avatar names are false.
     */
    public static boolean isRecentPaint(String paintName) {
        if (TextUtils.isEmpty(paintName)) {
            return false;
        }
        if (paintName.contains("#") && paintName.contains("avatar")) {
            return false;
        }

        boolean isNew = false;
        boolean isNewVersion = false;

        if (!TextUtils.isEmpty(paintName) && paintName.contains("_")) {
            String[] parts = paintName.split("_");
            if (parts.length >= 3) {
                // The third field must parse as an integer when present; a failure throws, since
                // nothing here catches it.
                int version = Integer.parseInt(parts[2]);
                int versionCode = PhotoEditUtils.getVersionCode();
                if (version == versionCode) {
                    isNew = true;
                }
                if (version == versionCode - 1) {
                    isNewVersion = true;
                }
            }
        }

        // The copy into an ArrayList is only used for the contains lookup, which needs an exact
        // match including any suffix.
        List<String> allPaints = new ArrayList<>(Arrays.asList(PaintNames.newPaintNames));

        return isNew || allPaints.contains(paintName) || isNewVersion;
    }

    /**
     * Avatar names are recognized by containing both "#" and "avatar"; the other classifiers
     * return their default for such names.
     */
    public static boolean isAvatarPaint(String paintName) {
        return !TextUtils.isEmpty(paintName) && paintName.contains("#") && paintName.contains("avatar");
    }

    /**
     * Any name containing "cameras" counts, wherever it appears.
     */
    public static boolean isCameraPaint(String paintName) {
        return !TextUtils.isEmpty(paintName) && paintName.contains("cameras");
    }

    public static boolean isAvatarOrCamera(String paintName) {
        return isAvatarPaint(paintName) || isCameraPaint(paintName);
    }

    /**
     * True when the fifth underscore field (index 4) parses to 1; a non-numeric field throws, and
     * empty or avatar names are false.
     */
    public static boolean isTaggedPaint(String paintName) {
        if (TextUtils.isEmpty(paintName)) {
            return false;
        }
        if (paintName.contains("#") && paintName.contains("avatar")) {
            return false;
        }

        boolean isTagged = false;
        if (!TextUtils.isEmpty(paintName) && paintName.contains("_")) {
            String[] parts = paintName.split("_");
            if (parts.length >= 5 && Integer.parseInt(parts[4]) == 1) {
                isTagged = true;
            }
        }
        return isTagged;
    }

    /**
     * True when the second underscore field is exactly "12", the same id that getCategoryName maps
     * to "wallpapers"; empty and avatar names are false.
     */
    public static boolean isWallpaperPaint(String paintName) {
        if (TextUtils.isEmpty(paintName)) {
            return false;
        }
        if (paintName.contains("#") && paintName.contains("avatar")) {
            return false;
        }

        boolean isWallpaper = false;
        if (!TextUtils.isEmpty(paintName) && paintName.contains("_")) {
            String[] parts = paintName.split("_");
            if (parts.length >= 2) {
                // A text comparison, so "012" does not match here even though getCategoryName
                // would parse it as 12.
                isWallpaper = "12".equals(parts[1]);
            }
        }
        return isWallpaper;
    }

    /**
     * Strips directory, extension and "-state" before checking, so a full saved-file path like
     * "/x/a_12_3-0.png" can be passed.
     */
    public static boolean isWallpaperByName(String paintName) {
        return isWallpaperPaint(getBaseName(paintName));
    }
}
