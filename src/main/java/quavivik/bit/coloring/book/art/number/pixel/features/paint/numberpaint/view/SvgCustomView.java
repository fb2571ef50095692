/*
 * Renders a colour-by-number SVG and lets the user fill its regions by tapping. setSvgResource
 * resets the view and starts a SvgParseThread. That thread loads the document, restores regions
 * saved as painted through ColorRegionLoader, stores the count of paintable paths and drops fully
 * painted colours. It then fits the document to the view on the UI thread and reports the colours
 * to the SvgParseListener. Until that post sets parsed, onDraw draws nothing and onTouchEvent
 * defers to the base class. Drawing maps document coordinates through drawMatrix followed by
 * zoomMatrix, and paintAt maps each path through the same pair to find the tapped region.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.base.AppContextHolder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.SvgLoadResult;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;
import app.prefs.KeyValueStore;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.gesture.ZoomHelper;
import paint.region.ColorRegionLoader;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.numberpaint.NumberPaintActivity;

public class SvgCustomView extends AppCompatImageView {

    /**
     * Main-thread handler that lets the parse thread request a redraw.
     */
    public InvalidateHandler handler;
    /**
     * 是否正在绘制
     */
    public boolean drawing = false;
    /**
     * Rebuilt on every onDraw with the grayed paths that are still unfilled.
     */
    public List<SvgPath> grayPaths = new ArrayList<>();
    /**
     * Document center in document units, set by each fit.
     */
    public float centerX = 0f;
    public float centerY = 0f;
    public float slideOffsetX = 0f;
    public float slideOffsetY = 0f;
    /**
     * The two checkerboard colours; gridColor2 is also the base fill of unfilled grayed paths.
     */
    public int gridColor1;
    public int gridColor2;

    public ZoomHelper zoomHelper;
    /**
     * Cleared by setSvgResource and set only at the end of the post-parse fit; drawing and tapping
     * wait for it.
     */
    public boolean parsed;
    /**
     * Set true after a successful parse and never cleared in this class.
     */
    public boolean hasSvg;
    public SvgDocument svgData;
    public SvgParseListener parseListener;
    public PaintStatusListener paintStatusListener;
    /**
     * Fit scale from the last parse: the smaller of view width over document width and view height
     * over document height.
     */
    public float scale = 1.0f;
    /**
     * Maps document units to view pixels for the fit; zoomMatrix is applied after it.
     */
    public final Matrix drawMatrix = new Matrix();
    public final Matrix tempMatrix = new Matrix();
    /**
     * Built equal to the initial fit after parsing; fitToRect does not reset it.
     */
    public final Matrix preMatrix = new Matrix();
    /**
     * Kept as the inverse of drawMatrix by applying the reverse steps in reverse order.
     */
    public final Matrix inverseMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    public final RectF pathBounds = new RectF();
    /**
     * Reused by paintAt for the exact point-in-path test.
     */
    public final Region clipRegion = new Region();
    /**
     * Checkerboard toggle; reset to false after each grayed path, so every path starts its pattern
     * the same way.
     */
    public boolean alternate;
    public String svgResource;
    /**
     * View point of the last tap.
     */
    public final float[] touchPoint = new float[]{0f, 0f};
    /**
     * Region hit by the last tap, or null when nothing paintable was hit.
     */
    public SvgPath currentPath;
    public Paint fillPaint;
    public Paint patternPaint;
    public Paint gradientPaint;
    public Paint backgroundPaint;
    /**
     * Latest parse thread; setSvgResource only flags an older one as cancelled and does not wait
     * for it.
     */
    public SvgParseThread parseThread;


    /**
     * Runs on the main looper and holds the context and view weakly, so a queued message does not
     * keep them alive.
     */
    public static class InvalidateHandler extends Handler {
        public WeakReference<Context> context;
        public WeakReference<View> owner;

        public InvalidateHandler(Context context, View owner) {
            super(Looper.getMainLooper());
            this.context = new WeakReference<>(context);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // What 1 asks the view for a redraw; it is skipped once the view is gone.
            switch (msg.what) {
                case 1:
                    if (owner.get() != null) {
                        owner.get().postInvalidate();
                    }
                    break;
                case 2:
                    context.get();
                    break;
            }
        }

    }

    /**
     * Posts to the main handler, so it can be called from any thread: it shows a toast, changes
     * the path's fill colour and redraws.
     */
    public void showPathError(SvgPath path) {
        Runnable runnable = () -> {
            Toast.makeText(AppContextHolder.appContext, R.string.paint_svg_path_error_sng, Toast.LENGTH_LONG).show();
            path.fillColor = R.color.common_white_col;
            postInvalidate();
        };
        AppExecutors.mainHandler.post(runnable);
    }

    public interface PathPaintListener {
        void onPathPainted(SvgPath path);
    }

    public interface SvgParseListener {
        void onParsed(List<String> colorOrder, List<String> remainingColors);
    }

    public interface PaintStatusListener {
        void onColorCompleted(String colorCode);
    }

    /**
     * Reads the activity's selected colour string. It returns white when there is no activity or
     * the string is empty, and transparent when the string does not parse.
     */
    public int getSelectedColor() {
        NumberPaintActivity activity = getActivity();
        if (activity == null) {
            return Color.WHITE;
        }
        String color = activity.selectedColor;
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        int selectColor = Color.TRANSPARENT;
        try {
            selectColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectColor;
    }

    /**
     * The cast requires the view's context to be a NumberPaintActivity; any other context throws
     * ClassCastException.
     */
    public NumberPaintActivity getActivity() {
        return (NumberPaintActivity) this.getContext();
    }

    public SvgCustomView(Context context) {
        this(context, null);
    }

    public SvgCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvgCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.zoomHelper = new ZoomHelper(this, true);
        // The ZoomHelper writes gestures straight into zoomMatrix, which onDraw and paintAt read.
        this.zoomHelper.matrix = this.zoomMatrix;
        this.gridColor1 = ContextCompat.getColor(this.getContext(), R.color.number_color_mosaic_grid_1_col);
        this.gridColor2 = ContextCompat.getColor(this.getContext(), R.color.number_color_mosaic_grid_2_col);
        int backgroundColor = context.getResources().getColor(R.color.paint_svg_background_col);
        handler = new InvalidateHandler(context, this);

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.patternPaint = new Paint();
        this.patternPaint.setAntiAlias(true);
        this.patternPaint.setStyle(Paint.Style.FILL);
        this.gradientPaint = new Paint();
        this.gradientPaint.setAntiAlias(true);
        this.gradientPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(backgroundColor);
    }

    public List<SvgPath> getDrawGraySvgPathData() {
        return this.grayPaths;
    }

    public SvgDocument getSvgData() {
        return this.svgData;
    }

    /**
     * Returns the document's live list, not a copy; with no document it returns a new empty list.
     */
    public List<SvgPath> getSvgPathDataList() {
        return this.svgData == null ? new ArrayList<>() : this.svgData.paths;
    }

    /**
     * Order is width, height, viewBoxX, viewBoxY, all zero before a document is loaded.
     */
    public float[] getSvgSize() {
        if (this.svgData == null) {
            return new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        } else {
            return new float[]{this.svgData.width, this.svgData.height, this.svgData.viewBoxX, this.svgData.viewBoxY};
        }
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    public void setOnPaintStatusListenerListener(PaintStatusListener listener) {
        this.paintStatusListener = listener;
    }

    public void setOnSvgParseListener(SvgParseListener listener) {
        this.parseListener = listener;
    }

    //绘制
    public void onDraw(Canvas canvas) {
        if (!this.parsed) {
            return;
        }

        //防止重复进行绘制
        if (drawing) {
            return;
        }
        // The drawing flag stops a nested draw while a frame is in progress; it is cleared only
        // after the final restore.
        drawing = true;

        //保存
        canvas.save();
        tempMatrix.set(drawMatrix);
        //当前缩放矩阵
        this.tempMatrix.postConcat(zoomMatrix);
        // postConcat applies the user zoom after the fit, so pinch and pan act in view pixels.
        // setMatrix replaces the canvas matrix, and the background is then drawn inset by 0.9
        // document units on each side.
        canvas.setMatrix(tempMatrix);
        //画背景
        canvas.drawRect(0.9f, 0.9f, this.svgData.width - 0.9f, this.svgData.height - 0.9f, this.backgroundPaint);
        canvas.setDrawFilter(StreamDecoder.drawFilter);
        if (this.svgData != null) {
            this.grayPaths.clear();
            for (SvgPath path : svgData.paths) {
                int currentColor = path.fillColor;
                // A path counts as painted when its fill equals its target. A useGradient path
                // then gets a two-stop gradient from the target to the last entry of its shade
                // list, or a flat second stop when there is no list.
                if (currentColor == path.targetColor) {
                    if (path.useGradient) {
                        path.gradientColors = new int[2];
                        path.gradientColors[0] = currentColor;
                        List<Integer> shadeList = PaintFileUtils.buildShadeList(currentColor);
                        path.gradientColors[1] = shadeList == null ? path.fillColor : shadeList.get(shadeList.size() - 1);
                    }
                    fillPaint.setColor(path.targetColor);
                    path.painted = true;
                } else {
                    // Unpainted grayed paths start from gridColor2 and are listed in grayPaths;
                    // other unpainted paths are white.
                    if (path.grayed) {
                        fillPaint.setColor(gridColor2);
                        grayPaths.add(path);
                    } else {
                        fillPaint.setColor(ContextCompat.getColor(this.getContext(), R.color.common_white_col));
                    }
                }
                fillPaint.setStyle(Paint.Style.FILL);
                // A path transform is concatenated inside its own save, so it affects only this
                // path.
                boolean hasTransform = path.transform != null;
                if (hasTransform) {
                    canvas.save();
                    canvas.concat(path.transform);
                }
                // Nothing here clears gradientColors, so a path painted with a gradient keeps it.
                // The path is drawn into a layer over its bounds, and the gradient rectangle is
                // drawn with SRC_IN, which keeps gradient pixels only where the path has coverage.
                if (path.gradientColors != null) {
                    RectF rf = new RectF();
                    path.path.computeBounds(rf, true);
                    int layerId = canvas.saveLayerAlpha(rf.left, rf.top, rf.left + rf.width(), rf.bottom, 581,
                            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG | Canvas.ALL_SAVE_FLAG);
                    canvas.drawPath(path.path, fillPaint);
                    LinearGradient gradient = new LinearGradient(rf.left, rf.top, rf.left + rf.width(), rf.bottom, path.gradientColors, null, Shader.TileMode.CLAMP);
                    gradientPaint.setShader(gradient);
                    gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawRect(rf.left, rf.top, rf.left + rf.width(), rf.bottom, gradientPaint);
                    gradientPaint.setXfermode(null);
                    canvas.restoreToCount(layerId);
                } else if (path.grayed && path.fillColor != path.targetColor) {
                    // Unpainted grayed paths get a checkerboard of 20-unit cells over their
                    // bounds. Each cell is its own layer in which the path shape is drawn, and
                    // SRC_IN keeps the cell colour only inside that shape.
                    RectF rf = new RectF();
                    path.path.computeBounds(rf, true);
                    float cellSize = 20.0f;
                    float y = rf.top + 0.0F;
                    while (y < rf.bottom) {
                        int columnCount = 0;
                        for (float x = rf.left + 0.0F; x < rf.right; x += cellSize) {
                            ++columnCount;
                            int layerID = canvas.saveLayerAlpha(x - 0.0F, y - 0.0F, x + cellSize + 0.0F, y + cellSize + 0.0F, 581,
                                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG | Canvas.ALL_SAVE_FLAG);
                            canvas.drawPath(path.path, fillPaint);
                            // Flipped before every cell, so the first cell of a path uses
                            // gridColor2.
                            alternate = !alternate;
                            patternPaint.setColor(alternate ? gridColor2 : gridColor1);
                            patternPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            canvas.drawRect(x - 0.0F, y - 0.0F, x + cellSize + 0.0F, y + cellSize + 0.0F, patternPaint);
                            patternPaint.setXfermode(null);

                            canvas.restoreToCount(layerID);
                        }
                        //Row end switches the color order
                        if (columnCount % 2 == 0) {
                            // A row with an even cell count needs one extra flip so the next row
                            // starts on the other colour. Example: 3 cells give gridColor2, 1, 2
                            // and the next row starts on gridColor1; 4 cells give 2, 1, 2, 1, and
                            // the extra flip again starts the next row on gridColor1.
                            alternate = !alternate;
                        }
                        y += cellSize;
                    }
                    alternate = false;
                } else {
                    canvas.drawPath(path.path, fillPaint);
                }

                if (hasTransform) {
                    canvas.restore();
                    patternPaint.setXfermode(null);
                    gradientPaint.setXfermode(null);
                }
            }
        }
        canvas.restore();

        drawing = false;
    }

    public void setSvgResource(String svgResource) {
        if (this.parseThread != null) {
            // Once cancelled, the previous thread sets no document, and a fit it already posted
            // does nothing.
            this.parseThread.cancelled = true;
        }

        // Resets every matrix and clears parsed, so the old document is neither drawn nor tappable
        // until the new parse finishes; svgData stays in place until a parse replaces it.
        this.svgResource = svgResource;
        this.drawMatrix.reset();
        this.zoomMatrix.reset();
        this.preMatrix.reset();
        this.inverseMatrix.reset();
        this.pathBounds.setEmpty();
        this.currentPath = null;
        this.parsed = false;
        this.parseThread = new SvgParseThread(this.svgResource);
        this.parseThread.start();
    }

    /**
     * Pinch and pan go through the ZoomHelper into zoomMatrix; a tap that did not move paints the
     * region under the finger. The first touch removes the finger guide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.parsed || this.svgData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View guide = getRootView().findViewWithTag("NUMBER_GUIDE_VIEW_TAG");
            if (guide != null) {
                ((ViewGroup) guide.getParent()).removeView(guide);
            }
        }
        // Every event reaches the ZoomHelper first, so a pinch or drag has set its moved flag
        // before the up event is checked.
        this.zoomHelper.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !this.zoomHelper.moved) {
            paintAt(event.getX(), event.getY());
        }
        return true;
    }

    /**
     * Fills the top-most region to paint under the view point when it belongs to the selected
     * colour and is not filled yet, and records it as finished. When it was the last region of its
     * colour, the PaintStatusListener hears of it.
     */
    public void paintAt(float x, float y) {
        this.touchPoint[0] = x;
        this.touchPoint[1] = y;
        this.currentPath = null;
        this.tempMatrix.set(this.drawMatrix);
        this.tempMatrix.postConcat(this.zoomMatrix);
        // Searches from the last path backwards because later paths are drawn over earlier ones;
        // the loop stops at the first hit.
        for (int i = this.svgData.paths.size() - 1; i >= 0 && this.currentPath == null; i--) {
            SvgPath svgPath = this.svgData.paths.get(i);
            // Paths with a transparent target are not paintable.
            if (svgPath.targetColor == Color.TRANSPARENT) {
                continue;
            }
            // Each candidate is copied and mapped through its own transform, then through the fit
            // and zoom, into view pixels.
            Path mapped = new Path(svgPath.path);
            if (svgPath.transform != null) {
                mapped.transform(svgPath.transform);
            }
            mapped.transform(this.tempMatrix);
            mapped.computeBounds(this.pathBounds, true);
            // A cheap bounds test comes first, then an exact Region test clipped to the bounds
            // rounded outward; the tap point is truncated to whole pixels.
            if (this.pathBounds.contains(x, y)) {
                this.clipRegion.setPath(mapped, new Region((int) Math.floor(this.pathBounds.left), (int) Math.floor(this.pathBounds.top),
                        (int) Math.ceil(this.pathBounds.right), (int) Math.ceil(this.pathBounds.bottom)));
                if (this.clipRegion.contains((int) x, (int) y)) {
                    this.currentPath = svgPath;
                }
            }
        }
        SvgPath target = this.currentPath;
        // Nothing happens when no region was hit, when the region is not grayed or when it is
        // already filled; the selected colour is not compared here.
        if (target == null || !target.grayed || target.fillColor == target.targetColor) {
            return;
        }
        target.fillColor = target.targetColor;
        // The path id is appended to the list ColorRegionLoader.parseColorList returns for this
        // resource; the parse thread reads that list to restore painted regions.
        ColorRegionLoader.parseColorList(this.svgResource).add(target.pathId);
        invalidate();
        // Returns while any region with the same target is still unfilled.
        for (SvgPath svgPath : this.svgData.paths) {
            if (svgPath.targetColor == target.targetColor && svgPath.fillColor != svgPath.targetColor) {
                return;
            }
        }
        if (this.paintStatusListener != null) {
            // Each colorOrder entry that parses to the target colour is reported, so several
            // matching entries give several calls.
            for (String colorCode : this.svgData.colorOrder) {
                if (Color.parseColor(colorCode) == target.targetColor) {
                    this.paintStatusListener.onColorCompleted(colorCode);
                }
            }
        }
    }

    /**
     * Zooms so that rect, in document units, is centered and fills 90% of the view; it does
     * nothing when rect equals the document bounds. All matrices and the ZoomHelper are reset
     * first. Example: a 1000x800 view and a 200x100 rect give scale min(5, 8) * 0.9 = 4.5.
     */
    public void fitToRect(RectF rect) {
        if (rect.equals(svgData.bounds)) {
            return;
        }
        ZoomHelper helper = this.zoomHelper;
        if (helper != null) {
            helper.reset();
        }
        this.drawMatrix.reset();
        this.tempMatrix.reset();
        this.zoomMatrix.reset();
        this.inverseMatrix.reset();
        this.slideOffsetX = 0.0F;
        this.slideOffsetY = 0.0F;
        this.invalidate();
        this.centerX = this.svgData.width / 2.0F;
        this.centerY = this.svgData.height / 2.0F;
        float startX = this.svgData.bounds.left + this.svgData.bounds.width() / 2.0F;
        float startY = this.svgData.bounds.top + this.svgData.bounds.height() / 2.0F;
        float endX = rect.left + rect.width() / 2.0F;
        float endY = rect.top + rect.height() / 2.0F;
        float w = rect.width();
        float h = rect.height();
        float scale = Math.min((float) this.getWidth() / w, (float) this.getHeight() / h) * 0.9F;
        float translateX = startX - endX;
        float translateY = startY - endY;

        this.drawMatrix.postScale(scale, scale, endX, endY);
        this.zoomHelper.scaleAt(1.0F / this.scale, startX, startY);
        this.zoomHelper.scaleAt(scale, endX, endY);
        float offsetX = this.getWidth() / 2.0F - startX;
        float offsetY = this.getHeight() / 2.0F - startY;

        // offsetX plus translateX reduces to the view center minus the rect center, so after
        // scaling about the rect center the rect lands in the middle of the view.
        this.drawMatrix.postTranslate(offsetX + translateX, offsetY + translateY);

        // Undoes the same two steps in reverse order.
        this.inverseMatrix.postTranslate(-offsetX - translateX, -offsetY - translateY);
        this.inverseMatrix.postScale(1.0F / scale, 1.0F / scale, endX, endY);

        this.postInvalidate();
    }


    //异步解析
    public class SvgParseThread extends Thread {
        /**
         * Volatile so that the flag written by setSvgResource on the UI thread is seen by the
         * running thread.
         */
        public volatile boolean cancelled;
        public String svgName;

        public SvgParseThread(String svgName) {
            this.svgName = svgName;
            this.cancelled = false;
        }

        public void run() {
            try {
                SvgLoadResult result = StreamDecoder.loadSvg(SvgCustomView.this.getContext(), this.svgName);
                // A cancelled thread stops before touching svgData.
                if (this.cancelled) {
                    return;
                }
                if (result != null) {
                    SvgCustomView.this.svgData = result.doc;
                }
            } catch (Exception e) {
                // On an exception svgData keeps whatever it held before.
                e.printStackTrace();
            }

            // In this branch and the next, onParsed(null, null) runs on this worker thread, while
            // the success path calls onParsed on the UI thread.
            if (SvgCustomView.this.svgData == null) {
                if (!this.cancelled) {
                    SvgCustomView.this.handler.sendEmptyMessage(2);
                }

                if (SvgCustomView.this.parseListener != null) {
                    SvgCustomView.this.parseListener.onParsed(null, null);
                }

            } else if (SvgCustomView.this.svgData.colorOrder == null) {

                if (SvgCustomView.this.parseListener != null) {

                    SvgCustomView.this.parseListener.onParsed(null, null);

                }

            } else {

                //保存原始颜色顺序

                List<String> originColorList = new ArrayList<>(SvgCustomView.this.svgData.colorOrder);
                // The entries of this saved list are resolved to paths through findPath.
                List<String> smallColorList = ColorRegionLoader.parseColorList(this.svgName);

                String fileName = this.svgName;

                SvgDocument svgDocument = SvgCustomView.this.svgData;
                //记录需要填色的路径总数
                if (!TextUtils.isEmpty(fileName) && svgDocument != null) {

                    List<SvgPath> svgPathDataList = svgDocument.paths;

                    if (svgPathDataList != null && !svgPathDataList.isEmpty()) {

                        // Counts paths with a non-transparent target, which are the paintable
                        // ones, and stores the count under the paint file name with a
                        // "-path_total_count" suffix.
                        int pathTotalCount = 0;

                        for (SvgPath path : svgPathDataList) {

                            if (path != null && path.targetColor != Color.TRANSPARENT) {

                                pathTotalCount++;
                            }

                        }

                        String paintFileName = PaintFileUtils.buildPaintFileName(PaintFileUtils.getFileNameWithoutExtension(fileName), 1);

                        KeyValueStore.putInt("sp_filename_number_paint", paintFileName + "-path_total_count", pathTotalCount);

                    }

                }
                //减去分颜色小部件涂过的拷贝
                List<SvgPath> svgPathDataList = SvgCustomView.this.svgData.paths;

                if (svgPathDataList != null) {

                    // A paintable path whose id matches a resolved saved entry starts out filled.
                    for (SvgPath pathData : svgPathDataList) {

                        if (pathData.targetColor != Color.TRANSPARENT) {

                            Iterator<String> intersection = smallColorList.iterator();

                            while (intersection.hasNext()) {
                                String color = intersection.next();

                                SvgPath path = SvgCustomView.this.svgData.findPath(color);

                                if (path != null && pathData.pathId.equals(path.pathId)) {
                                    pathData.fillColor = pathData.targetColor;
                                    break;
                                }
                            }
                        }
                    }
                }
                //交集运算
                Map<String, Integer> svgIntersectionMap = new HashMap<>();
                Map<String, Integer> smallIntersectionMap = new HashMap<>();

                // For each colour this counts its paintable paths and the saved entries that
                // resolve to paintable paths of that colour; a repeated saved entry is counted
                // each time it appears.
                for (String svgColor : originColorList) {

                    int colorInt = Color.parseColor(svgColor);

                    //全图同一颜色数目
                    if (svgPathDataList != null) {
                        for (SvgPath svgPathData : svgPathDataList) {
                            if (svgPathData.targetColor != Color.TRANSPARENT && (colorInt == svgPathData.targetColor)) {
                                Integer count = svgIntersectionMap.get(svgColor);
                                if (count == null) {
                                    svgIntersectionMap.put(svgColor, 1);
                                } else {
                                    svgIntersectionMap.put(svgColor, ++count);
                                }
                            }
                        }
                    }
                    //小部件同一颜色数目
                    for (String smallColor : smallColorList) {
                        SvgPath svgPathData = SvgCustomView.this.svgData.findPath(smallColor);
                        if (svgPathData != null && svgPathData.targetColor != Color.TRANSPARENT && (colorInt == svgPathData.targetColor)) {
                            Integer count = smallIntersectionMap.get(svgColor);
                            if (count == null) {
                                smallIntersectionMap.put(svgColor, 1);
                            } else {
                                smallIntersectionMap.put(svgColor, ++count);
                            }
                        }
                    }
                }
                //删除相同
                for (String color : svgIntersectionMap.keySet()) {

                    for (String smallColor : smallIntersectionMap.keySet()) {

                        if (smallColor != null && smallColor.equals(color)) {

                            Integer svgCount = svgIntersectionMap.get(color);

                            Integer smallCount = smallIntersectionMap.get(smallColor);

                            // Matching counts mean every region of the colour is saved as painted,
                            // so the colour is dropped from the list passed as remainingColors.
                            // Colours without saved entries never enter the second map and always
                            // stay. Example: a colour with 3 regions and 3 saved entries is
                            // dropped; with 2 saved entries it stays.
                            if (svgCount != null && smallCount != null && svgCount.intValue() == smallCount.intValue()) {

                                originColorList.remove(smallColor);

                            }

                        }

                    }

                }


                // Taken before the post; slideOffsetX becomes a quarter of the width change seen
                // when the post runs.
                float oldWidth = SvgCustomView.this.svgData.width;
                if (!this.cancelled) {
                    // What 1 only asks for an invalidate; onDraw still skips drawing until the
                    // post below sets parsed.
                    SvgCustomView.this.handler.sendEmptyMessage(1);
                }
                // Posted to the view because the fit needs its laid-out size: a view post made
                // before the first layout runs after it.
                // Example: a 1080x1080 view and a 540x720 document give scale min(2, 1.5) = 1.5,
                // applied around the document center and then shifted to the view center.
                SvgCustomView.this.post(() -> {
                    if (this.cancelled) {
                        return;
                    }
                    float svgWidth = SvgCustomView.this.svgData.width;
                    float svgHeight = SvgCustomView.this.svgData.height;
                    SvgCustomView.this.scale = Math.min((float) SvgCustomView.this.getWidth() / svgWidth, (float) SvgCustomView.this.getHeight() / svgHeight);
                    SvgCustomView.this.centerX = SvgCustomView.this.svgData.width / 2.0F;
                    SvgCustomView.this.centerY = SvgCustomView.this.svgData.height / 2.0F;
                    float offsetX = SvgCustomView.this.getWidth() / 2.0F - SvgCustomView.this.svgData.width / 2.0F;
                    float offsetY = SvgCustomView.this.getHeight() / 2.0F - SvgCustomView.this.svgData.height / 2.0F;
                    // Scales about the document center, then moves that center onto the view
                    // center.
                    SvgCustomView.this.drawMatrix.postScale(SvgCustomView.this.scale, SvgCustomView.this.scale, SvgCustomView.this.centerX, SvgCustomView.this.centerY);
                    SvgCustomView.this.drawMatrix.postTranslate(offsetX, offsetY);
                    // The reverse steps in reverse order make this the inverse of drawMatrix.
                    SvgCustomView.this.inverseMatrix.postTranslate(-offsetX, -offsetY);
                    SvgCustomView.this.inverseMatrix.postScale(1.0F / SvgCustomView.this.scale, 1.0F / SvgCustomView.this.scale, SvgCustomView.this.centerX, SvgCustomView.this.centerY);
                    SvgCustomView.this.slideOffsetX = (SvgCustomView.this.svgData.width - oldWidth) / 4.0F;
                    SvgCustomView.this.slideOffsetY = 0.0F;
                    // preTranslate followed by preScale builds the same mapping as drawMatrix,
                    // kept as a copy of the initial fit.
                    SvgCustomView.this.preMatrix.preTranslate(offsetX, offsetY);
                    SvgCustomView.this.preMatrix.preScale(SvgCustomView.this.scale, SvgCustomView.this.scale, SvgCustomView.this.centerX, SvgCustomView.this.centerY);
                    // The listener gets the full colour order and the colours still to paint.
                    // parsed and hasSvg are set only afterwards, so taps and drawing are still
                    // ignored during onParsed.
                    if (SvgCustomView.this.parseListener != null) {
                        SvgCustomView.this.parseListener.onParsed(SvgCustomView.this.svgData.colorOrder, originColorList);
                    }
                    SvgCustomView.this.parsed = true;
                    SvgCustomView.this.hasSvg = true;
                });
            }
        }
    }
}
