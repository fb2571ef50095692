package quavivik.bit.coloring.book.art.number.pixel.appcore.images.svg.convert.Objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;


/**
 * Base class for crop tools drawn over an ImageView. screenMatrix maps bitmap pixels to view
 * coordinates, and inverseMatrix maps view coordinates back.
 */
public abstract class ImageInteraction {
    public enum HitTestResult {
        Top, Bottom, Left, Right, TopLeft, TopRight, BottomLeft, BottomRight, Inside, Outside, None
    }
    // Matrix which transforms the image to fit on the screen
    public Matrix screenMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    // The bitmap to crop
    public Bitmap bitmap = null;
    public Paint paint = new Paint();
    public int mode = 0;
    public HitTestResult hitTestResult = HitTestResult.None;
    public PointF lastTouchPoint = new PointF();
    public PointF startTouchPoint = new PointF();
    // The imageview we are ontop of
    public ImageView imageView = null;

    public static float handleRadius = 40;
    public boolean cropping = false;

    /**
     * Needs imageView already laid out. With a zero view size the scale is 0, the matrix cannot be
     * inverted, and inverseMatrix keeps its previous value.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // Set the matrix to 0,0
        screenMatrix.reset();


        // Shift the image centre to the origin 0,0
        screenMatrix.postTranslate(
                -bitmap.getWidth() / 2.0f,
                -bitmap.getHeight() / 2.0f
        );

        // This is an identity matrix. Together with the 0-degree rotate it leaves the image
        // unchanged between the two centre translations.
        float values[] = new float[9];
        values[0] = 1;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;
        values[4] = 1;
        values[5] = 0;
        values[6] = 0;
        values[7] = 0;
        values[8] = 1;

        Matrix m = new Matrix();
        m.setValues(values);



        screenMatrix.postConcat(m);
        screenMatrix.postRotate(0 );


        // Shift back again
        screenMatrix.postTranslate(
                (float)bitmap.getWidth() / 2,
                (float)bitmap.getHeight() / 2
        );

        // Calculate the scale factor required to fit the bitmap into the imageview
        double width = (double)bitmap.getWidth();
        double height = (double)bitmap.getHeight();
        double viewWidth = (double)imageView.getWidth();
        double viewHeight = (double)imageView.getHeight();

        double horScale = viewWidth / width;
        double vertScale = viewHeight / height;

        // The smaller ratio fits the whole bitmap. A 2000x1000 bitmap in a 1000x1000 view scales
        // by 0.5 to 1000x500 and is then shifted 250 down.
        float scale = (float)Math.min(horScale, vertScale);
        screenMatrix.postScale(scale, scale);

        // Shift the image so it is centred
        width *= (double)scale;
        height *= (double)scale;

        screenMatrix.postTranslate(
                ((float)imageView.getWidth() - (float)width) / 2.0f,
                ((float)imageView.getHeight() - (float)height) / 2.0f
        );

        // Calculate the inverse screen matrix
        Matrix inverse = new Matrix();
        if (screenMatrix.invert(inverse)) {
            inverseMatrix.set(inverse);
        }

        imageView.setImageMatrix(screenMatrix);
    }

    public ImageInteraction(ImageView imageView) {
        this.imageView = imageView;

        // The field is static, so every new instance overwrites it for all others. It is one
        // seventh of the DPI, e.g. 420 gives 60.
        ImageInteraction.handleRadius = imageView.getContext().getResources().getDisplayMetrics().densityDpi / 7;
    }

    public float distance(PointF pt0, PointF pt1) {
        return (float)Math.sqrt(
                (pt1.x - pt0.x) * (pt1.x - pt0.x) +
                        (pt1.y - pt0.y) * (pt1.y - pt0.y));
    }

    /**
     * Returns the same object when the point is inside and a new point otherwise. Changing the
     * result can therefore change the caller's point.
     */
    public PointF clampPointToRect(RectF area, PointF pt) {

        // If the point is in the rectangle, just return it
        if (area.contains(pt.x, pt.y)) {
            return pt;
        }

        float newX = pt.x;
        float newY = pt.y;

        if (pt.y < area.top)
            newY = area.top;

        if (pt.y > area.bottom)
            newY = area.bottom;

        if (pt.x < area.left)
            newX = area.left;

        if (pt.x > area.right)
            newX = area.right;

        return new PointF(newX,  newY);
    }

    public PointF toBitmap(PointF src)
    {
        float srcXY[] = {src.x, src.y};
        float destXY[] = new float[2];
        // Until setBitmap has run, inverseMatrix is still the identity.
        inverseMatrix.mapPoints(destXY, srcXY);

        return new PointF(destXY[0], destXY[1]);
    }

    public PointF toScreen(PointF src)
    {
        float srcXY[] = {src.x, src.y};
        float destXY[] = new float[2];
        screenMatrix.mapPoints(destXY, srcXY);

        return new PointF(destXY[0], destXY[1]);
    }

    /**
     * Only the top-left and bottom-right corners are mapped. The result is exact only while
     * screenMatrix has no rotation or skew.
     */
    public RectF getMappedBounds() {
        // Create some float arrays for the src dest corners of the bitmap
        float src[] = new float[4];
        float dest[] = new float[4];

        // The bitmaps corners (left, top, right, bottom)
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        // Setup the src array translations
        src[0] = 0;
        src[1] = 0;
        src[2] = bitmapWidth;
        src[3] = bitmapHeight;

        // Transform to the screen matrix coordinates
        screenMatrix.mapPoints(dest, src);

        // Return the new rectangle
        RectF rect = new RectF(dest[0], dest[1], dest[2], dest[3]);
        return rect;
    }

    /**
     * The rect is width by height, centred on touchPoint.
     */
    public RectF createRectAround(PointF touchPoint, float width, float height) {
        return new RectF(
                touchPoint.x - (width / 2.0f),
                touchPoint.y - (height / 2.0f),
                touchPoint.x + (width / 2.0f),
                touchPoint.y + (height / 2.0f)
        );

    }
    public void init()
    {
        // A temporary 1-pixel offset until setBitmap builds the fitted matrix. The MATRIX scale
        // type makes the ImageView draw through that matrix.
        screenMatrix.setTranslate(1,1);
        imageView.setImageMatrix(screenMatrix);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public abstract void draw(Canvas canvas);

    public abstract void startCrop();

    public void endCrop() {
        cropping = false;
        imageView.invalidate();
    }

    public abstract Bitmap getCroppedBitmap();

    public abstract boolean onTouch(View view, MotionEvent motionEvent);
}
