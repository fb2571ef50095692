/*
 * Holds the pixels of one shape layer and draws them warped onto that shape's quad. setMask
 * derives a masked copy from the current bitmap, draw prefers that copy, and bakeMask makes it the
 * new bitmap so later masks start from the cut result. getMatrix is rebuilt from the shape's live
 * points on every draw, so moving the shape needs no update here.
 */
package quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;

import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;

/**
 * The picture of one shape layer: its bitmap, the stroke mask cut out of it, and whether the
 * toggle filter (a mirror) is on. It is drawn onto the shape's four points.
 */
public class ShapeFilterState {
    public final ReshaperShape shape;
    public Bitmap bitmap;
    public Bitmap mask;
    public Bitmap masked;
    public boolean flipped;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ShapeFilterState(ReshaperShape shape, Bitmap bitmap) {
        this.shape = shape;
        this.bitmap = bitmap;
    }

    /**
     * Maps the bitmap onto the shape's points, mirrored when flipped.
     */
    public Matrix getMatrix() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Flipping swaps the left and right source corners. With w 100 and h 50, shape point 0
        // then takes (100,0) instead of (0,0), which mirrors the picture horizontally.
        float[] src = flipped ? new float[]{w, 0, 0, 0, 0, h, w, h} : new float[]{0, 0, w, 0, w, h, 0, h};
        float[] dst = new float[8];
        for (int i = 0; i < 4; i++) {
            PointF point = shape.points.get(i);
            dst[i * 2] = point.x;
            dst[i * 2 + 1] = point.y;
        }
        Matrix matrix = new Matrix();
        // Four point pairs give a perspective mapping, so a non-rectangular quad distorts the
        // bitmap to fit.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        return matrix;
    }

    /**
     * The mask is in bitmap pixels; its painted pixels are cut out of the bitmap.
     */
    public void setMask(Bitmap mask) {
        this.mask = mask;
        // Every call copies the uncut bitmap, so successive masks replace each other rather than
        // adding up until bakeMask.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint cut = new Paint();
        // DST_OUT clears the destination wherever the mask is opaque, in proportion to the mask's
        // alpha.
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        new Canvas(result).drawBitmap(mask, 0, 0, cut);
        masked = result;
    }

    /**
     * Keeps the strokes cut so far, so a new brush session starts from them.
     */
    public void bakeMask() {
        if (masked != null) {
            bitmap = masked;
        }
        mask = null;
        masked = null;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(masked != null ? masked : bitmap, getMatrix(), paint);
    }
}
