/*
 * Renders avatar layers, each described by an AvatarLayerInfo, into bitmaps. It either stacks them
 * on one composed Bitmap or places them as ImageViews inside a FrameLayout. Both paths call
 * renderModuleBitmap, which loads a layer as an SVG document or a drawable resource, recolors SVG
 * styles from the layer's current and trial color sets, rasterizes at the layer's scale, then
 * flips and rotates the result. Recoloring uses flattenDrawables to list drawable elements, and
 * applyColorMapToStyle to swap any color paint matching an old-color entry for the new-color entry
 * at the same index. The static smoothingFilter is shared by every canvas created here.
 */
package avatar.svg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import app.base.AppContextHolder;
import app.helper.avatar.AvatarUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.config.AvatarScale;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.layer.AvatarLayerInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.ColorSetPair;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.AvatarData;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.SvgRenderer;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css.SvgStyleRule;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css.SvgStyleSheet;
import paint.file.util.DensityUtils;
import paint.file.util.PaintFileUtils;

/**
 * Holds only static helpers; the shared state they read is smoothingFilter, the AvatarScale
 * values, and the current avatar in AvatarRepository.
 */
public class AvatarSvgUtils {

    // 抗锯齿
    public static PaintFlagsDrawFilter smoothingFilter =
            new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws each layer in list order onto a new ARGB_8888 bitmap of width by height, so later
     * layers cover earlier ones, and returns it. Returns null when the list is empty or either
     * size is zero. Layers render at their own scale only, since the scale argument is 0. Null
     * layers, and layers that fail to render, are skipped without stopping the loop.
     */
    public static Bitmap composeModuleBitmap(Context context, int width, int height,
                                             List<AvatarLayerInfo> layerInfos) {
        if (layerInfos == null || layerInfos.size() == 0) {
            return null;
        }
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.setDrawFilter(smoothingFilter);

        float paintWidth, paintHeight;
        int index = 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        for (AvatarLayerInfo moduleInfo : layerInfos) {
            if (moduleInfo == null) {
                continue;
            }
            int drawableId = moduleInfo.getResId();
            String drawableResName = moduleInfo.resourceName;
            // The returned bitmap already includes the layer's flip and rotation, so only
            // placement is left to do here.
            Bitmap moduleBitmap = renderModuleBitmap(context, drawableId, moduleInfo, 0);
            index = index + 1;
            String message = "SvgUtils getBitmapFromDrawableId drawableResName: " + drawableResName
                    + " moduleBitmap: " + moduleBitmap + " unitType: " + moduleInfo.unitType + " uiImageLayerIndex: " + index;
            if (moduleBitmap == null) {
                continue;
            }
            paintWidth = moduleBitmap.getWidth();
            paintHeight = moduleBitmap.getHeight();
            float paintX = moduleInfo.posX;
            float paintY = moduleInfo.posY;
            // Non-file layers are placed by their center, so the bitmap is shifted by half its
            // size: posX 200 with a 100-pixel-wide bitmap gives paintX 150. File layers use posX
            // and posY as the top-left corner.
            if (!"file".equals(moduleInfo.sourceType)) {
                paintX = paintX - paintWidth / 2f;
            }
            if (!"file".equals(moduleInfo.sourceType)) {
                paintY = paintY - paintHeight / 2f;
            }
            // The watermark layer ignores posX and posY and is pinned to the bottom-right corner
            // of the canvas.
            if (R.drawable.common_water_mark_dle == drawableId) {
                // 水印过大时缩小
                float watermarkSizeScale = 2.5f;
                // Shrinks only when a side exceeds the matching canvas side divided by 2.5. For a
                // 1000x1000 canvas the limit is 400, so a 500x300 watermark is passed to
                // scaleBitmap with argument 500 / 2.5 = 200, taken from its larger side.
                if (paintWidth > width / watermarkSizeScale || paintHeight > height / watermarkSizeScale) {
                    float scale = paintWidth <= paintHeight ? paintHeight / watermarkSizeScale : paintWidth / watermarkSizeScale;
                    Bitmap scaledBitmap = PaintFileUtils.scaleBitmap(moduleBitmap, scale, false);
                    moduleBitmap = scaledBitmap;
                    paintWidth = scaledBitmap.getWidth();
                    paintHeight = scaledBitmap.getHeight();
                }
                // 调整在右下角
                int margin = PaintFileUtils.dpToPx(context, 5);
                // Keeps a 5 dp margin from the right and bottom edges, measured with the size
                // after any rescaling above.
                paintX = width - paintWidth - margin;
                paintY = height - paintHeight - margin;
            }

            // The destination rect equals the bitmap's own size, so nothing is stretched at this
            // step.
            canvas.drawBitmap(moduleBitmap, null, new RectF(paintX, paintY, paintX + paintWidth, paintY + paintHeight), paint);
        }
        return resultBitmap;
    }

    /**
     * Builds a FrameLayout of parentWidth by parentHeight holding one ImageView per layer, added
     * in list order so later layers draw on top. Returns null for an empty list or a zero size.
     * Null layers add no view. Layers whose bitmap cannot be rendered still add an empty
     * ImageView. mode is passed through to decide the top and overflow margins.
     */
    public static View createLayoutView(Context context, int parentWidth, int parentHeight, List<AvatarLayerInfo> moduleInfos, int mode) {
        if (moduleInfos == null || moduleInfos.size() == 0) {
            return null;
        }
        if (parentWidth == 0 || parentHeight == 0) {
            return null;
        }
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(R.id.create_avatar_container_view);
        int moduleImageViewWidth = parentWidth, moduleImageViewHeight = parentHeight;
        ViewGroup.LayoutParams frameLayoutLp = new ViewGroup.LayoutParams(moduleImageViewWidth, moduleImageViewHeight);
        frameLayout.setLayoutParams(frameLayoutLp);

        ImageView moduleImageView = null;
        for (AvatarLayerInfo moduleInfo : moduleInfos) {
            String unitType = moduleInfo == null ? null : moduleInfo.unitType;
            // No existing view is passed, so a new ImageView is created for every non-null layer.
            moduleImageView = getOrUpdateImageView(context, moduleInfo, null, moduleImageViewWidth, moduleImageViewHeight, mode);
            if (moduleImageView != null) {
                frameLayout.addView(moduleImageView);
            }
        }
        return frameLayout;
    }

    /**
     * 绘制svg并取得Bitmap
     *
     * @param scale 大于0时与图层自身的缩放相乘
     */
    public static Bitmap renderModuleBitmap(Context context, int drawableId, AvatarLayerInfo moduleInfo, float scale) {
        // The result is null in these cases: moduleInfo is null, there is neither an id nor a
        // name, loading fails, the drawable is not a BitmapDrawable, or the computed size is not
        // positive. Otherwise the steps run in this order: load, recolor (SVG only), rasterize,
        // optional horizontal flip, then rotation.
        AvatarData svgInput = null;
        if (moduleInfo == null) {
            return null;
        }
        Bitmap bitmap = null;
        Drawable inputDrawable = null;

        String drawableResName = moduleInfo.resourceName;
        if (drawableId == 0 && TextUtils.isEmpty(drawableResName)) {
            return null;
        }

        // scalePercent is a percentage, so 80 with scale 1.5 gives 0.8 * 1.5 = 1.2. A zero or
        // negative scale is ignored. A zero result, which comes from scalePercent 0 whatever the
        // scale, falls back to 1.0 so the output size does not collapse to zero.
        float scalePercent = moduleInfo.scalePercent / 100.0f;
        if (scale > 0) {
            scalePercent *= scale;
        }
        scalePercent = (0 == scalePercent) ? 1.0f : scalePercent;
        float rotation = moduleInfo.rotation;
        boolean flipHorizontally = moduleInfo.flipHorizontal;

        try {
            // A name with no id is read as an SVG document, and so is any name ending in .svg even
            // when an id is set. Otherwise the id is resolved as a drawable through the
            // application context. Any exception leaves both inputs null, and the method then
            // returns null further down.
            if ((drawableId == 0 && !TextUtils.isEmpty(drawableResName))
                    || (!TextUtils.isEmpty(drawableResName) && drawableResName.endsWith(".svg"))) {
                svgInput = AvatarFileUtils.readAvatarData(context, drawableResName);
                String message = "SvgUtils getBitmapFromDrawableId drawableResName: " + drawableResName
                        + " | svg: " + svgInput;
            } else {
                inputDrawable = AppCompatResources.getDrawable(AppContextHolder.appContext, drawableId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Current colors come from colorSet and trial colors from colorPair.colorSet. A missing
        // set leaves its slots as empty strings, which the checks below treat as unset.
        String colorS1 = "", colorS2 = "", colorS3 = "", colorS4 = "";
        ColorSet colors = moduleInfo.colorSet;
        if (colors != null) {
            colorS1 = colors.fill;
            colorS2 = colors.secondary;
            colorS3 = colors.tertiary;
            colorS4 = colors.quaternary;
        }

        String trialColorS1 = "", trialColorS2 = "", trialColorS3 = "", trialColorS4 = "", trialColorFb = "";
        ColorSetPair pair = moduleInfo.colorPair;
        if (pair != null && pair.colorSet != null) {
            colors = pair.colorSet;
            trialColorS1 = colors.fill;
            trialColorS2 = colors.secondary;
            trialColorS3 = colors.tertiary;
            trialColorS4 = colors.quaternary;
            // The trial set's secondaryColor is kept as a second target color, read only when
            // remapping paths inside groups.
            trialColorFb = colors.secondaryColor;
        }

        // Recoloring touches SVG input only; drawable resources are drawn with their own pixels.
        if (svgInput != null) {
            String unitType = moduleInfo.unitType;
            // 眼睛特殊处理
            if ("lefteye".equals(unitType) || "righteye".equals(unitType)) {
                // Eye layers are recolored from fixed placeholder grays rather than from their own
                // current colors, and one of those grays takes a shade derived from the current
                // avatar's face color.
                String faceColor = "";
                AvatarRepository avatarRepository = AvatarRepository.getInstance();
                APAvatarInfo avatarInfo = avatarRepository.currentAvatar;
                if (null != avatarInfo) {
                    List<AvatarUnit> avatarUnits = avatarInfo.getAvatarUnits();
                    if (null != avatarUnits) {
                        for (AvatarUnit avatarUnit : avatarUnits) {
                            // The first face unit with an explicit color wins. Otherwise its
                            // colorIndex counts from 1 into the face palette, so index 1 picks
                            // element 0. Index 0, or one past the palette's end, is skipped and
                            // the search moves to the next unit.
                            if ("face".equals(avatarUnit.unitType)) {
                                if (!TextUtils.isEmpty(avatarUnit.color)) {
                                    faceColor = avatarUnit.color;
                                    break;
                                }
                                List<String> colorHexCodes = AvatarUtils.getPartColors(avatarUnit.unitType);
                                int index = avatarUnit.colorIndex - 1;
                                if (null != colorHexCodes && colorHexCodes.size() > index && index >= 0) {
                                    faceColor = colorHexCodes.get(index);
                                    break;
                                }
                            }
                        }
                    }
                }
                String fback = "";
                if (!TextUtils.isEmpty(faceColor)) {
                    // Color.parseColor throws IllegalArgumentException on text it cannot parse,
                    // and nothing here catches it. The face color is shifted by the HSV offsets
                    // (-5, 0.1, -0.35) to form fback.
                    int faceColorValue = Color.parseColor(faceColor);
                    int temp = AvatarUtils.adjustColorHsv(faceColorValue, -5.0f, 0.1f, -0.35f);
                    fback = AvatarUtils.toHexColor(temp);
                }
                // s2, s3 and s4 are three HSV shifts of the trial fill color. Each stays empty
                // when there is no trial fill.
                String s2 = TextUtils.isEmpty(trialColorS1) ? ""
                        : AvatarUtils.toHexColor(AvatarUtils.adjustColorHsv(Color.parseColor(trialColorS1), 10.0f, 0.1f, 0.35f));
                String s3 = TextUtils.isEmpty(trialColorS1) ? ""
                        : AvatarUtils.toHexColor(AvatarUtils.adjustColorHsv(Color.parseColor(trialColorS1), -5.0f, -0.05f, -0.2f));
                String s4 = TextUtils.isEmpty(trialColorS1) ? ""
                        : AvatarUtils.toHexColor(AvatarUtils.adjustColorHsv(Color.parseColor(trialColorS1), 0.0f, 0.0f, -0.6f));

                // The elements are listed first, and then the stylesheet rules and the inline
                // element styles are recolored as two separate passes with the same mapping.
                List<AvatarData.SvgElement> inputElements = flattenDrawables(svgInput.viewport, null);
                // Index i of oldColors maps to index i of newColors. The first gray becomes the
                // trial fill, the second becomes fback, the third becomes fully transparent, and
                // the last three become s2, s3 and s4.
                String[] oldColors = {"#A5A5A5", "#999999", "#D8D8D8", "#D6D6D6", "#666666", "#1E1E1E"};
                String[] newColors = {trialColorS1, fback, "#00000000", s2, s3, s4};
                // 更新inputDocument
                applyColorMapToDocument(svgInput, oldColors, newColors);

                // 更新inputElements
                if (inputElements != null && inputElements.size() > 0) {
                    for (AvatarData.SvgElement element : inputElements) {
                        if (element == null) {
                            continue;
                        }
                        // Groups are not flattened, so only their direct SvgPath children are
                        // recolored one by one; nodes nested deeper inside a group are not
                        // visited.
                        if (element instanceof AvatarData.SvgGroup) {
                            for (AvatarData.SvgNode node : ((AvatarData.SvgGroup) element).children) {
                                if (node instanceof AvatarData.SvgPath) {
                                    applyColorMapToElement((AvatarData.SvgPath) node, oldColors, newColors);
                                }
                            }
                            continue;
                        }
                        // The element's own style is used when present, otherwise its
                        // fallbackStyle, the same rule applyColorMapToElement follows.
                        AvatarData.SvgStyleable style = element.style;
                        if (style == null) {
                            style = element.fallbackStyle;
                        }
                        if (style != null) {
                            applyColorMapToStyle(style, oldColors, newColors);
                        }
                    }
                }
            } else {
                // A slot counts as changed only when both colors are non-empty and differ as
                // strings, so a case difference alone also counts. When no slot changed, the SVG
                // renders with its own colors.
                boolean isS1Changed = !TextUtils.isEmpty(trialColorS1) && !TextUtils.isEmpty(colorS1) && !trialColorS1.equals(colorS1);
                boolean isS2Changed = !TextUtils.isEmpty(trialColorS2) && !TextUtils.isEmpty(colorS2) && !trialColorS2.equals(colorS2);
                boolean isS3Changed = !TextUtils.isEmpty(trialColorS3) && !TextUtils.isEmpty(colorS3) && !trialColorS3.equals(colorS3);
                boolean isS4Changed = !TextUtils.isEmpty(trialColorS4) && !TextUtils.isEmpty(colorS4) && !trialColorS4.equals(colorS4);

                if (isS1Changed || isS2Changed || isS3Changed || isS4Changed) {
                    List<AvatarData.SvgElement> elements = flattenDrawables(svgInput.viewport, null);

                    // newColors has a fifth entry, the trial fallback. applyColorMapToStyle never
                    // reaches it, because it loops over the four old colors; it is read only as
                    // newColors[4] in the group branch.
                    String[] oldColors = {colorS1, colorS2, colorS3, colorS4};
                    String[] newColors = {trialColorS1, trialColorS2, trialColorS3, trialColorS4, trialColorFb};
                    // 更新inputDocument
                    applyColorMapToDocument(svgInput, oldColors, newColors);

                    if (elements != null && elements.size() > 0) {
                        for (AvatarData.SvgElement pathElement : elements) {
                            if (pathElement == null) {
                                continue;
                            }
                            // Each path in a group gets a color computed for that path, keeping
                            // its relation to the group's first path, instead of a plain slot
                            // swap.
                            if (pathElement instanceof AvatarData.SvgGroup) {
                                List<AvatarData.SvgNode> group = ((AvatarData.SvgGroup) pathElement).children;
                                ArrayList<AvatarData.SvgPath> pathList = new ArrayList<>();
                                for (int i = 0; i < group.size(); i++) {
                                    AvatarData.SvgNode node = group.get(i);
                                    if (node instanceof AvatarData.SvgPath) {
                                        pathList.add((AvatarData.SvgPath) node);
                                    }
                                }
                                // sTarget is the trial fill and sTargetFb the trial
                                // secondaryColor. A non-empty sTargetFb switches the calculation
                                // from an offset to an interpolation.
                                String sTarget = newColors[0];
                                String sTargetFb = newColors[4];
                                // color of the last path in the group
                                String tpColor = "";
                                // tpColor is read from the last path's fill only when a fallback
                                // target exists, because only the interpolation uses it.
                                if (!TextUtils.isEmpty(sTargetFb) && pathList.size() > 0) {
                                    AvatarData.SvgElement groupPath = pathList.get(pathList.size() - 1);
                                    if (groupPath != null) {
                                        AvatarData.SvgStyleable style = groupPath.style;
                                        if (style == null) {
                                            style = groupPath.fallbackStyle;
                                        }
                                        if (style != null) {
                                            AvatarData.SvgPaint paint = style.fill;
                                            if (paint instanceof AvatarData.SvgColorPaint) {
                                                tpColor = paint.toString();
                                            }
                                        }
                                    }
                                }
                                // color of the first path in the group
                                String sCommon = "";
                                // oldColors[0] and newColors[0] are overwritten for every path, so
                                // each call maps that path's own fill to its computed color while
                                // slots 1 to 3 keep the set mapping. These arrays are the same
                                // ones used for later elements, so a non-group element after a
                                // group sees the slot-0 values left by its last path.
                                for (int i = 0; i < pathList.size(); i++) {
                                    AvatarData.SvgElement groupPath = pathList.get(i);
                                    AvatarData.SvgStyleable style = groupPath.style;
                                    if (style == null) {
                                        style = groupPath.fallbackStyle;
                                    }
                                    if (style != null) {
                                        AvatarData.SvgPaint paint = style.fill;
                                        if (paint instanceof AvatarData.SvgColorPaint) {
                                            // sCommon is set only from index 0. If the first
                                            // path's fill is not a color paint, sCommon stays
                                            // empty and every path takes sTarget.
                                            oldColors[0] = paint.toString();
                                            if (i == 0) {
                                                sCommon = oldColors[0];
                                            }
                                            String inputS1 = oldColors[0];
                                            String outputS1;
                                            // The first path, any path whose fill equals the first
                                            // path's, and the case with no target all take sTarget
                                            // directly in the else branch.
                                            if (!TextUtils.isEmpty(sTarget) && !TextUtils.isEmpty(sCommon) && !TextUtils.isEmpty(inputS1)
                                                    && !sCommon.equals(inputS1)) {
                                                // Without a fallback, each channel keeps the path's
                                                // offset from the first path. Target red 100, first
                                                // red 150 and path red 120 give 100 + 120 - 150 =
                                                // 70, clamped to 0..255. Colors written without
                                                // alpha parse with alpha 255, so equal alphas
                                                // cancel.
                                                if (TextUtils.isEmpty(sTargetFb)) {
                                                    int tColor1 = Color.parseColor(sTarget);
                                                    int tColor2 = Color.parseColor(sCommon);
                                                    int tColor3 = Color.parseColor(inputS1);
                                                    int tA1 = Color.alpha(tColor1);
                                                    int tR1 = Color.red(tColor1);
                                                    int tG1 = Color.green(tColor1);
                                                    int tB1 = Color.blue(tColor1);
                                                    int tA2 = Color.alpha(tColor2);
                                                    int tR2 = Color.red(tColor2);
                                                    int tG2 = Color.green(tColor2);
                                                    int tB2 = Color.blue(tColor2);
                                                    int tA3 = Color.alpha(tColor3);
                                                    int tR3 = Color.red(tColor3);
                                                    int tG3 = Color.green(tColor3);
                                                    int tB3 = Color.blue(tColor3);

                                                    int tAResult = clampChannel(tA1 + tA3 - tA2);
                                                    int tRResult = clampChannel(tR1 + tR3 - tR2);
                                                    int tGResult = clampChannel(tG1 + tG3 - tG2);
                                                    int tBResult = clampChannel(tB1 + tB3 - tB2);

                                                    String resultAHex = padHexChannel(Integer.toHexString(tAResult));
                                                    String resultRHex = padHexChannel(Integer.toHexString(tRResult));
                                                    String resultGHex = padHexChannel(Integer.toHexString(tGResult));
                                                    String resultBHex = padHexChannel(Integer.toHexString(tBResult));

                                                    // Builds #AARRGGBB with two hex digits per channel,
                                                    // so the new color carries alpha explicitly.
                                                    outputS1 = "#" + resultAHex + resultRHex + resultGHex + resultBHex;
                                                } else {
                                                    // With a fallback, each channel interpolates. The
                                                    // path's position between the first and last path
                                                    // colors picks the same position between sTarget and
                                                    // sTargetFb. First 100, last 200 and path 150 give
                                                    // 0.5; with target 40 and fallback 240 the channel
                                                    // becomes 40 + (240 - 40) * 0.5 = 140.
                                                    int tColor1 = Color.parseColor(sTarget);
                                                    int tColor2 = Color.parseColor(sTargetFb);
                                                    int tColor3 = Color.parseColor(sCommon);
                                                    int tColor4 = Color.parseColor(tpColor);
                                                    int tColor5 = Color.parseColor(inputS1);
                                                    int tA1 = Color.alpha(tColor1);
                                                    int tR1 = Color.red(tColor1);
                                                    int tG1 = Color.green(tColor1);
                                                    int tB1 = Color.blue(tColor1);
                                                    int tA2 = Color.alpha(tColor2);
                                                    int tR2 = Color.red(tColor2);
                                                    int tG2 = Color.green(tColor2);
                                                    int tB2 = Color.blue(tColor2);
                                                    int tA3 = Color.alpha(tColor3);
                                                    int tR3 = Color.red(tColor3);
                                                    int tG3 = Color.green(tColor3);
                                                    int tB3 = Color.blue(tColor3);
                                                    int tA4 = Color.alpha(tColor4);
                                                    int tR4 = Color.red(tColor4);
                                                    int tG4 = Color.green(tColor4);
                                                    int tB4 = Color.blue(tColor4);
                                                    int tA5 = Color.alpha(tColor5);
                                                    int tR5 = Color.red(tColor5);
                                                    int tG5 = Color.green(tColor5);
                                                    int tB5 = Color.blue(tColor5);

                                                    // A channel where the first and last paths match has
                                                    // no range, so its ratio is 0 and it takes sTarget's
                                                    // value. The ratio is not limited to 0..1, which is
                                                    // why the result is clamped below.
                                                    float tSA = (tA4 - tA3) == 0 ? 0 : (float) (tA5 - tA3) / (tA4 - tA3);
                                                    float tSR = (tR4 - tR3) == 0 ? 0 : (float) (tR5 - tR3) / (tR4 - tR3);
                                                    float tSG = (tG4 - tG3) == 0 ? 0 : (float) (tG5 - tG3) / (tG4 - tG3);
                                                    float tSB = (tB4 - tB3) == 0 ? 0 : (float) (tB5 - tB3) / (tB4 - tB3);

                                                    // The int cast truncates toward zero, so 200 * 0.333
                                                    // adds 66 rather than 67.
                                                    int tAResult = clampChannel(tA1 + (int) ((tA2 - tA1) * tSA));
                                                    int tRResult = clampChannel(tR1 + (int) ((tR2 - tR1) * tSR));
                                                    int tGResult = clampChannel(tG1 + (int) ((tG2 - tG1) * tSG));
                                                    int tBResult = clampChannel(tB1 + (int) ((tB2 - tB1) * tSB));

                                                    String resultAHex = padHexChannel(Integer.toHexString(tAResult));
                                                    String resultRHex = padHexChannel(Integer.toHexString(tRResult));
                                                    String resultGHex = padHexChannel(Integer.toHexString(tGResult));
                                                    String resultBHex = padHexChannel(Integer.toHexString(tBResult));

                                                    outputS1 = "#" + resultAHex + resultRHex + resultGHex + resultBHex;
                                                }
                                            } else {
                                                outputS1 = sTarget;
                                            }
                                            newColors[0] = outputS1;
                                            applyColorMapToStyle(style, oldColors, newColors);
                                        }
                                    }
                                }
                            } else {
                                // Non-group elements get the plain slot-by-slot swap with whatever
                                // oldColors and newColors hold at this point.
                                AvatarData.SvgStyleable style = pathElement.style;
                                if (style == null) {
                                    style = pathElement.fallbackStyle;
                                }
                                if (style != null) {
                                    applyColorMapToStyle(style, oldColors, newColors);
                                }
                            }
                        }

                    }
                }
            }
        }
        // Both being null means loading failed, or the name and id pointed to nothing usable.
        if (inputDrawable == null && svgInput == null) {
            return null;
        }
        Bitmap renderedBitmap = null;
        if (inputDrawable != null && inputDrawable instanceof BitmapDrawable) {
            // Bitmap resources are sized as intrinsic size / (AvatarScale.density / 3) *
            // scalePercent. With density 2, a 300-pixel width becomes 300 / (2/3) = 450, then 360
            // at scale 0.8. Truncation can reach 0, and then no bitmap is produced.
            int intrinsicWidth = (int) (inputDrawable.getIntrinsicWidth() / (AvatarScale.density / 3.0f) * scalePercent);
            int intrinsicHeight = (int) (inputDrawable.getIntrinsicHeight() / (AvatarScale.density / 3.0f) * scalePercent);
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                renderedBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(renderedBitmap);
                canvas.setDrawFilter(smoothingFilter);
                inputDrawable.setFilterBitmap(true);
                inputDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                inputDrawable.draw(canvas);
            }
        } else if (svgInput != null) {
            int outputDocW = 0;
            int outputDocH = 0;
            // The SVG output size is its viewBox size times scalePercent. A missing viewport or
            // viewBox leaves 0, so the method returns null.
            if (svgInput.viewport != null && svgInput.viewport.viewBox != null) {
                outputDocW = (int) (svgInput.viewport.viewBox.width * scalePercent);
                outputDocH = (int) (svgInput.viewport.viewBox.height * scalePercent);
            }
            if (outputDocW > 0 && outputDocH > 0) {
                renderedBitmap = Bitmap.createBitmap(outputDocW, outputDocH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(renderedBitmap);
                canvas.setDrawFilter(smoothingFilter);
                // The whole bitmap is passed as the target area, with the document's own density
                // given to the renderer.
                AvatarData.SvgRect canvasRect = new AvatarData.SvgRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
                SvgRenderer renderer = new SvgRenderer(canvas, svgInput.density);
                renderer.render(svgInput, canvasRect, null, null);
            }
        }
        bitmap = renderedBitmap;
        if (bitmap != null) {
            // The flip happens before rotation, so a flipped layer rotates from its mirrored
            // orientation.
            if (flipHorizontally) {
                Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // 旋转
            float rotate = rotation;
            // Negative angles are shifted once into range, so -90 becomes 270. createBitmap with a
            // rotation matrix sizes the result to the rotated bounds, so angles that are not
            // multiples of 90 enlarge the bitmap, and callers center by that larger size.
            if (rotate < 0) {
                rotate += 360;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Renders one layer at AvatarScale.scale and shows it in imageView, creating a new ImageView
     * with wrap-content FrameLayout params when imageView is null. A null layer clears any given
     * view and returns null. A layer that renders no bitmap returns an empty view, new or cleared,
     * without setting position or margins.
     */
    public static ImageView getOrUpdateImageView(Context context, AvatarLayerInfo moduleInfo, ImageView imageView, int parentWidth, int parentHeight, int mode) {
        if (moduleInfo == null) {
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
            return null;
        }
        float offsetX, offsetY;
        int moduleImageViewWidth, moduleImageViewHeight;
        Bitmap moduleBitmap = renderModuleBitmap(context,
                moduleInfo.getResId(), moduleInfo, AvatarScale.scale);
        new StringBuilder("SvgUtils getOrUpdateImageViewByUiImageLayerInfo drawableResName: ").append(moduleInfo.resourceName)
                .append(" svgModuleBitmap: ").append(moduleBitmap).toString();
        String logPrefix = "addView =========> imageView ";
        if (moduleBitmap == null) {
            if (imageView == null) {
                imageView = new ImageView(context);
                FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setTag(moduleInfo.unitType);
                imageView.setLayoutParams(frameLayoutLp);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String message = "addView =========> imageView " + imageView + " tag "
                        + moduleInfo.unitType + " resouceName " + moduleInfo.resourceName;
            } else {
                imageView.setImageBitmap(null);
            }
            return imageView;
        }
        int bitmapWidth = moduleBitmap.getWidth();
        int bitmapHeight = moduleBitmap.getHeight();
        // Positions are multiplied by AvatarScale.scale, the same factor passed to
        // renderModuleBitmap, so position and size scale together. Non-file layers are centered
        // with integer halving: posX 100, scale 2 and an 81-pixel bitmap give 200 - 40 = 160.
        offsetX = moduleInfo.posX * AvatarScale.scale;
        offsetY = moduleInfo.posY * AvatarScale.scale;
        if (!"file".equals(moduleInfo.sourceType)) {
            offsetX = offsetX - bitmapWidth / 2;
        }
        if (!"file".equals(moduleInfo.sourceType)) {
            offsetY = offsetY - bitmapHeight / 2;
        }
        if (imageView == null) {
            imageView = new ImageView(context);
            FrameLayout.LayoutParams frameLayoutLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setTag(moduleInfo.unitType);
            imageView.setLayoutParams(frameLayoutLp);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            logPrefix = "updateView ********> imageView ";
        }
        String message = logPrefix + imageView + " tag "
                + moduleInfo.unitType + " resouceName" + moduleInfo.resourceName;
        imageView.setX(offsetX);
        imageView.setY(offsetY);
        moduleImageViewWidth = bitmapWidth;
        moduleImageViewHeight = bitmapHeight;
        // deltaX and deltaY stay zero unless the bitmap exceeds the parent, and then turn
        // negative: a 350-pixel bitmap in a 300-pixel parent gives -50. They are passed as the
        // last two margin arguments, and mode 1 also passes AvatarScale.offsetY as the second one.
        // Other modes set no margins, and mode 0 without overflow sets none either.
        int deltaX = 0, deltaY = 0;
        if (parentWidth < moduleImageViewWidth) {
            deltaX = parentWidth - moduleImageViewWidth;
        }
        if (parentHeight < moduleImageViewHeight) {
            deltaY = parentHeight - moduleImageViewHeight;
        }
        if (deltaX == 0 && deltaY == 0) {
            if (1 == mode) {
                AvatarUtils.setViewMargins(imageView, 0, AvatarScale.offsetY, 0, 0);
            }
        } else {
            if (mode == 0) {
                AvatarUtils.setViewMargins(imageView, 0, 0, deltaX, deltaY);
            } else if (1 == mode) {
                AvatarUtils.setViewMargins(imageView, 0, AvatarScale.offsetY, deltaX, deltaY);
            }
        }
        // A reused view has its bitmap replaced; its earlier margins stay unless one of the
        // branches above set new ones.
        imageView.setImageBitmap(moduleBitmap);
        return imageView;
    }

    /**
     * Flatten all drawables in the document into an output list
     * @param reference Document container
     * @param output Variable to store flatten elements
     * @return Flatten list of all element
     */
    public static List<AvatarData.SvgElement> flattenDrawables(AvatarData.SvgContainer reference, List<AvatarData.SvgElement> output) {
        // Walks the tree depth first. SvgReference children are expanded recursively into the same
        // list, and SvgElement children, groups included, are appended whole. Null children are
        // skipped and other node kinds are ignored. A null output starts a new list, and that same
        // list is returned so callers can gather across calls.
        if (output == null) output = new ArrayList<AvatarData.SvgElement>();
        if (reference == null) return output;

        // Check for children
        List<AvatarData.SvgNode> children = reference.children;
        if (children == null) {
            return output;
        }

        // Iterate through children
        Iterator<AvatarData.SvgNode> iterator = children.iterator();
        // The inner do-while skips null entries and returns once the iterator is exhausted, which
        // is the only way out of the outer loop.
        while(true){
            AvatarData.SvgNode item;

            do {
                // Check for next element
                if (!iterator.hasNext())
                {
                    return output;
                }
                item = iterator.next();
            } while(item == null);

            // Check for reference
            if (item instanceof AvatarData.SvgReference) {
                // Flatten reference
                flattenDrawables((AvatarData.SvgReference)item, output);
            } else if (item instanceof AvatarData.SvgElement) {
                // Store element
                output.add((AvatarData.SvgElement) item);
            }
        }
    }

    /**
     * Remaps up to five paints of style in place. Fill, stroke, stopColor and floodColor count
     * only when they are SvgColorPaint, while lightingColor goes into the last slot as it is. For
     * each slot with a nonzero color, the first equal oldColors entry picks the newColors entry at
     * that index, so duplicates resolve to the earliest one. style must be non-null and newColors
     * at least as long as oldColors.
     */
    public static void applyColorMapToStyle(AvatarData.SvgStyleable style, String[] oldColors, String[] newColors) {
        AvatarData.SvgPaint fill = style.fill;
        AvatarData.SvgPaint stroke = style.stroke;
        AvatarData.SvgPaint stopColor = style.stopColor;
        AvatarData.SvgPaint floodColor = style.floodColor;
        AvatarData.SvgPaint lightingColor = style.lightingColor;
        int paintSize = 5;
        AvatarData.SvgPaint[] paints = new AvatarData.SvgPaint[paintSize];
        int index = 0;
        if (fill instanceof AvatarData.SvgColorPaint) {
            paints[index] = fill;
        }
        // index advances whether or not a paint was stored, so each slot keeps a fixed meaning and
        // a skipped paint stays null.
        index++;
        if (stroke instanceof AvatarData.SvgColorPaint) {
            paints[index] = stroke;
        }
        index++;
        if (stopColor instanceof AvatarData.SvgColorPaint) {
            paints[index] = stopColor;
        }
        index++;
        if (floodColor instanceof AvatarData.SvgColorPaint) {
            paints[index] = floodColor;
        }
        index++;
        paints[index] = lightingColor;
        // A color of 0, fully transparent black, marks a slot as skipped, so paints with exactly
        // that color are never remapped.
        int[] curColors = new int[paintSize];
        for (int i = 0; i < paintSize; i++) {
            curColors[i] = 0;
            if (paints[i] != null) {
                curColors[i] = ((AvatarData.SvgColorPaint)paints[i]).color;
            }
        }
        int colorSize = oldColors.length;
        int[] confColors = new int[colorSize];
        for (int i = 0; i < oldColors.length; i++) {
            // Old colors are parsed once per call, not once per slot and entry pair.
            confColors[i] = AvatarUtils.parseColorCode(oldColors[i]);
        }
        for (int i = 0; i < paintSize; i++) {
            if (curColors[i] != 0) {
                for (int j = 0; j < colorSize; j++) {
                    boolean isEqual = curColors[i] == confColors[j];
                    if (isEqual) {
                        int toColorInt = AvatarUtils.parseColorCode(newColors[j]);
                        ((AvatarData.SvgColorPaint)paints[i]).color = toColorInt;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the same style-or-fallback choice as the loops in renderModuleBitmap; an element with
     * neither style is left unchanged.
     */
    public static void applyColorMapToElement(AvatarData.SvgElement element, String[] oldColors, String[] newColors) {
        AvatarData.SvgStyleable style = element.style;
        if (style == null) {
            style = element.fallbackStyle;
        }
        if (style != null) {
            applyColorMapToStyle(style, oldColors, newColors);
        }
    }

    /**
     * Limits a color channel to 0..255: -12 becomes 0 and 300 becomes 255.
     */
    public static int clampChannel(int value) {
        if (value < 0) value = 0;
        else if (value > 255) value = 255;
        return(value);
    }

    /**
     * Left-pads a one-digit hex string to two digits, so Integer.toHexString(7) becomes 07 while
     * ff stays ff. Null or empty input comes back unchanged.
     */
    public static String padHexChannel(String hex) {
        if (!TextUtils.isEmpty(hex)) {
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
        }
        return hex;
    }

    /**
     * Recolors the style of every stylesheet rule with the same mapping. A missing stylesheet or
     * rule list leaves the document as it is, and null rules or null styles are skipped.
     */
    public static void applyColorMapToDocument(AvatarData document, String[] oldColors, String[] newColors) {
        SvgStyleSheet styleSheet = document.styleSheet;
        if (styleSheet == null) return;
        List<SvgStyleRule> rules = styleSheet.rules;
        if (rules == null) return;
        AvatarData.SvgStyleable style;
        for (SvgStyleRule currentRule : rules) {
            if (currentRule != null) {
                style = currentRule.style;
                if (style != null)
                    applyColorMapToStyle(style, oldColors, newColors);
            }
        }
    }
}
