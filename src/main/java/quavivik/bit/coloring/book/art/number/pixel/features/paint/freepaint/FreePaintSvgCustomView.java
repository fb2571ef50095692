/*
 * Shows an SVG colouring page as tappable regions and keeps its fill state with undo history.
 * setSvgResource decodes the document on a background executor and posts it back, where
 * onSvgLoaded applies the saved region colours before publishing it as currentState. Until then,
 * drawing and touch fall back to the image view. onDraw and findPathAt build the same
 * document-to-view matrix, so a tap hits the region drawn under it. onTap reads mode and
 * colorFillEnabled, pushes a copy of the old state onto the undo stack, then changes the tapped
 * SvgPath in place.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import app.prefs.KeyValueStore;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.SvgLoadResult;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;
import quavivik.bit.coloring.book.art.number.pixel.editor.paint.model.ColorRegion;
import quavivik.bit.coloring.book.art.number.pixel.features.paint.engine.PaintEngine;
import quavivik.bit.coloring.book.art.number.pixel.module.paint.gesture.ZoomHelper;

/**
 * SVG free paint. The regions are the paint's paths, drawn over black, each outlined in black.
 * A tap fills the region under the finger (a gradient in FILLGRADUALCOLOR) and records the
 * region colour; in PICKCOLOR it reports the region's colour. In fill mode (colorFillEnabled) only
 * unpainted regions take colour; cover mode repaints any. Before each fill a copy of the document,
 * with a snapshot of the saved progress, goes on the undo stack. One finger pans, two fingers zoom
 * (transformMatrix).
 */
public class FreePaintSvgCustomView extends AppCompatImageView {
    public interface OnSvgParseListener {
        void onParseSuccess();

        void onParseFailed();
    }

    /**
     * Oldest state sits at index 0 and the newest on top; onTap trims from the bottom so at most
     * the stored stack_max_size entries (default 10) remain.
     */
    public Stack<SvgDocument> undoStack = new Stack<>();
    public Stack<SvgDocument> redoStack = new Stack<>();
    /**
     * Null while a document loads or after a failed load; onDraw and onTouchEvent then defer to
     * the image view, and the getters return empty values.
     */
    public SvgDocument currentState;
    public String svgFile;
    public FreePaintCustomView.RedoUndoListener redoUndoListener;
    /**
     * Set by a fill in onTap; nothing in this view resets it.
     */
    public boolean isModified;
    /**
     * True: a tap on an already painted region is ignored. False: the region is repainted with the
     * current colour.
     */
    public boolean colorFillEnabled = true;
    public PaintEngine paintHelper;
    public Matrix transformMatrix = new Matrix();
    public Path strokePath = new Path();
    public Path fillPath = new Path();
    /**
     * Reused each frame to clip drawing to the document rectangle.
     */
    public Path clipPath = new Path();
    public float panX;
    public float panY;
    /**
     * Colour the next fill uses, changed through setColor.
     */
    public int fillColor = Color.RED;
    public FreePaintCustomView.Mode mode = FreePaintCustomView.Mode.FILLCOLOR;
    public OnSvgParseListener svgParseListener;
    public FreePaintCustomView.ColorChangeListener colorChangeListener;
    public FreePaintCustomView.OnColorPickListener colorPickListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Document-to-view transform, recomputed by updateDrawMatrix before each draw and each hit
     * test because the view size and transformMatrix can change between them.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ZoomHelper zoomHelper;
    /**
     * Set from the path when loading starts; lets unpainted regions show their own target colour
     * in getPathColor.
     */
    private boolean coloredWork;

    public FreePaintSvgCustomView(Context context) {
        this(context, null);
    }

    public FreePaintSvgCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomHelper = new ZoomHelper(this, false);
        // Sharing the same Matrix object means the gestures the helper handles reach onDraw and
        // findPathAt without any copying.
        zoomHelper.matrix = transformMatrix;
    }

    /** Parses the paint off the main thread, then restores its saved region colours. */
    public void setSvgResource(String path) {
        svgFile = path;
        // Cleared first, so draws and taps during the load see no document rather than the
        // previous one.
        currentState = null;
        coloredWork = PaintFileUtils.isAvatarOrCamera(path);
        Context context = getContext();
        // The context is read on the calling thread; the decode runs on the background executor
        // and its result is handed back through AppExecutors.post.
        AppExecutors.background.execute(() -> {
            SvgLoadResult result = StreamDecoder.loadSvg(context, path);
            // result.doc may be null, which onSvgLoaded reports as a failed parse.
            AppExecutors.post(() -> onSvgLoaded(path, result.doc));
        });
    }

    private void onSvgLoaded(String path, SvgDocument doc) {
        if (doc != null) {
            // Each saved record is matched to a path by id, and ids with no path in the document
            // are skipped. A saved gradient is kept only when it is an int array; any other value
            // leaves the region a flat fill.
            for (ColorRegion region : ColorRegionLoader.loadRegionColors(path)) {
                SvgPath svgPath = doc.findPath(region.regionId);
                if (svgPath != null) {
                    svgPath.fillColor = region.color;
                    svgPath.painted = true;
                    svgPath.gradientColors = region.gradient instanceof int[] ? (int[]) region.gradient : null;
                    svgPath.useGradient = svgPath.gradientColors != null;
                }
            }
        }
        // Published after the colours are applied, so the first draw already shows the saved
        // progress.
        currentState = doc;
        invalidate();
        if (svgParseListener != null) {
            if (doc != null) {
                svgParseListener.onParseSuccess();
            } else {
                svgParseListener.onParseFailed();
            }
        }
    }

    public void setOnSvgParseListener(OnSvgParseListener listener) {
        svgParseListener = listener;
    }

    public void setOnRedoUndoListener(FreePaintCustomView.RedoUndoListener listener) {
        redoUndoListener = listener;
    }

    public void setOnColorChangeListener(FreePaintCustomView.ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    public void setOnColorPickListener(FreePaintCustomView.OnColorPickListener listener) {
        colorPickListener = listener;
    }

    public void setModel(FreePaintCustomView.Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        fillColor = color;
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged();
        }
    }

    public float[] getSvgSize() {
        // {0, 0} before a document is loaded.
        return currentState == null ? new float[2] : new float[]{currentState.width, currentState.height};
    }

    public List<SvgPath> getSvgPathDataList() {
        // Returns the live list, not a copy, so a caller's changes show on the next draw.
        return currentState == null ? new ArrayList<>() : currentState.paths;
    }

    public SvgDocument getSvgData() {
        return currentState;
    }

    /** The colour a region shows: its fill, else (avatar and camera works) its own colour, else white. */
    public int getPathColor(SvgPath svgPath) {
        if (svgPath.painted) {
            return svgPath.fillColor;
        }
        // A targetColor of 0 counts as unset, so such a region shows white even in an avatar or
        // camera work.
        return coloredWork && svgPath.targetColor != 0 ? svgPath.targetColor : Color.WHITE;
    }

    private RectF getDocumentRect() {
        // The viewBox origin plus the document size, in document units.
        return new RectF(currentState.viewBoxX, currentState.viewBoxY, currentState.viewBoxX + currentState.width, currentState.viewBoxY + currentState.height);
    }

    private void updateDrawMatrix() {
        // CENTER keeps the aspect ratio: a 100 x 200 document in a 400 x 400 view scales by 2 and
        // is centred at x 100 to 300. The user's pan and zoom apply after that, in view pixels.
        drawMatrix.setRectToRect(getDocumentRect(), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(transformMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentState == null) {
            super.onDraw(canvas);
            return;
        }
        updateDrawMatrix();
        canvas.save();
        canvas.concat(drawMatrix);
        RectF documentRect = getDocumentRect();
        // Clipping to the document keeps paths that reach past the viewBox out of the margins.
        clipPath.reset();
        clipPath.addRect(documentRect, Path.Direction.CW);
        canvas.clipPath(clipPath);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        // This black backdrop shows through wherever no region covers the document.
        canvas.drawRect(documentRect, paint);
        for (SvgPath svgPath : currentState.paths) {
            // Entries without geometry are skipped; findPathAt skips the same ones, so drawn and
            // hittable regions match.
            if (svgPath == null || svgPath.path == null) {
                continue;
            }
            canvas.save();
            // The per-path transform applies inside the document matrix and is undone by the
            // restore below.
            if (svgPath.transform != null) {
                canvas.concat(svgPath.transform);
            }
            // The gradient runs across the path's bounding box from top-left to bottom-right, and
            // only for painted regions; an unpainted region with stored gradient colours still
            // shows its flat colour.
            if (svgPath.painted && svgPath.gradientColors != null) {
                RectF bounds = new RectF();
                svgPath.path.computeBounds(bounds, true);
                paint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, svgPath.gradientColors, null, Shader.TileMode.CLAMP));
            } else {
                paint.setShader(null);
                paint.setColor(getPathColor(svgPath));
            }
            canvas.drawPath(svgPath.path, paint);
            // The outline (a hairline) shows the region before it is painted, also where it overlaps.
            paint.setShader(null);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(svgPath.path, paint);
            // Back to FILL for the next path, which is drawn with this same shared paint.
            paint.setStyle(Paint.Style.FILL);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a document, touches go to the image view and no gesture is tracked.
        if (currentState == null) {
            return super.onTouchEvent(event);
        }
        zoomHelper.onTouchEvent(event);
        // A lift the helper did not count as a move is a tap; a pan or pinch ending here fills
        // nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !zoomHelper.moved) {
            onTap(event.getX(), event.getY());
        }
        // Consumes every event so the rest of the gesture keeps reaching this view.
        return true;
    }

    /** The top-most region under the view point, or null. */
    public SvgPath findPathAt(float x, float y) {
        // Rebuilt here too, since a tap can arrive before any draw at the current view size.
        updateDrawMatrix();
        // Walks from the end of the list because later paths are drawn on top.
        for (int i = currentState.paths.size() - 1; i >= 0; i--) {
            SvgPath svgPath = currentState.paths.get(i);
            if (svgPath == null || svgPath.path == null) {
                continue;
            }
            // A copy is transformed so the stored geometry stays in document units.
            Path path = new Path(svgPath.path);
            if (svgPath.transform != null) {
                path.transform(svgPath.transform);
            }
            path.transform(drawMatrix);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // A cheap bounding-box test runs before the exact region test.
            if (!bounds.contains(x, y)) {
                continue;
            }
            Region region = new Region();
            // The clip is the bounds rounded outward to whole pixels, so no edge pixel of the path
            // is cut off. The point is truncated, so a tap at (12.7, 30.2) tests pixel (12, 30).
            region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
            if (region.contains((int) x, (int) y)) {
                return svgPath;
            }
        }
        return null;
    }

    private void onTap(float x, float y) {
        SvgPath target = findPathAt(x, y);
        if (target == null) {
            return;
        }
        // Picking reports the colour the region shows and changes nothing, so it adds no undo
        // step.
        if (mode == FreePaintCustomView.Mode.PICKCOLOR) {
            if (colorPickListener != null) {
                colorPickListener.onColorPicked(getPathColor(target));
            }
            return;
        }
        // In fill mode painted regions stay as they are; cover mode falls through and repaints
        // them.
        if (colorFillEnabled && target.painted) {
            return;
        }
        // The copy is taken before the change, so undoing returns to the state before this fill.
        // snapshotName ties it to a snapshot of the saved progress made at this moment.
        SvgDocument state = currentState.copy();
        state.snapshotName = ColorRegionLoader.createSnapshot(svgFile);
        undoStack.push(state);
        // With the default of 10, the eleventh fill drops the oldest entry from index 0.
        int max = KeyValueStore.getInt("stack_max_size", 10);
        while (undoStack.size() > max) {
            undoStack.remove(0);
        }
        // A new fill drops everything that could have been redone.
        redoStack.clear();
        target.fillColor = fillColor;
        target.painted = true;
        if (mode == FreePaintCustomView.Mode.FILLGRADUALCOLOR) {
            // From the colour to the same hue at saturation 0.2, the floor of the bitmap gradual fill.
            float[] hsv = new float[3];
            Color.colorToHSV(fillColor, hsv);
            hsv[1] = 0.2f;
            // For pure red, hue 0 and value 1 stay the same, so the pair is 0xFFFF0000 and
            // 0xFFFFCCCC.
            target.gradientColors = new int[]{fillColor, Color.HSVToColor(hsv)};
        } else {
            target.gradientColors = null;
        }
        target.useGradient = target.gradientColors != null;
        // Any earlier record for this region is removed, so the list holds one entry per region
        // id, with the new one last.
        List<ColorRegion> regions = ColorRegionLoader.loadRegionColors(svgFile);
        Iterator<ColorRegion> iterator = regions.iterator();
        while (iterator.hasNext()) {
            if (target.pathId.equals(iterator.next().regionId)) {
                iterator.remove();
            }
        }
        ColorRegion region = new ColorRegion();
        region.regionId = target.pathId;
        region.color = fillColor;
        region.gradient = target.gradientColors;
        regions.add(region);
        isModified = true;
        invalidate();
        // Reports the new stack sizes, for example (1, 0) after the first fill on a fresh
        // document.
        if (redoUndoListener != null) {
            redoUndoListener.onStateChanged(undoStack.size(), redoStack.size());
        }
    }
}
