package paint.freepaint;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.helper.avatar.AvatarUtils;
import paint.engine.ProgressDialogHolder;
import paint.region.ColorRegionLoader;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintCustomView;

/**
 * Flood-fills the area around a seed point of the view's source bitmap with the view's fill color,
 * in place, after pushing an undo copy.
 */
public class FloodFillTask extends AsyncTask<Object, Void, Object> {
    public Bitmap bitmap;
    public final FreePaintCustomView view;
    public final int startX;
    public final int startY;

    /**
     * Holds the same sourceBitmap object that the fill writes into. The seed comes from execute
     * params 0 and 1 as Integers. startX and startY are used only for the saved record.
     */
    public FloodFillTask(FreePaintCustomView freePaintCustomView, int i, int i2) {
        this.view = freePaintCustomView;
        this.startX = i;
        this.startY = i2;
        this.bitmap = freePaintCustomView.sourceBitmap;
    }

    @Override
    public Object doInBackground(Object[] objArr) {
        try {
            // The fill runs here, off the UI thread; onPostExecute shows the result.
            // The undo copy is a full mutable copy taken before any pixel changes.
            FreePaintCustomView.pushUndo(this.view, this.bitmap.copy(this.bitmap.getConfig(), true));
            // The seed pixel's color is the target. Only pixels exactly equal to it are
            // filled.
            int pixel = this.bitmap.getPixel((Integer) objArr[0], (Integer) objArr[1]);
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // Works on a row-major copy of all pixels, where index = y * width + x. For
            // example, width 100 puts (5,2) at 205.
            int[] iArr = new int[width * height];
            this.bitmap.getPixels(iArr, 0, width, 0, 0, width, height);
            // Each pixel is filled once: a gradual fill can give a pixel the target colour back.
            boolean[] done = new boolean[width * height];
            FreePaintCustomView freePaintCustomView = this.view;
            int fillColor = freePaintCustomView.fillColor;
            int seedX = (Integer) objArr[0];
            int seedY = (Integer) objArr[1];
            freePaintCustomView.fillStack.clear();
            freePaintCustomView.fillStack.push(new Point(seedX, seedY));
            // Scanline fill: fill each popped run to the left and right, then queue the rows above and below.
            while (!freePaintCustomView.fillStack.isEmpty() && !freePaintCustomView.fillTask.isCancelled()) {
                Point point = freePaintCustomView.fillStack.pop();
                int x = point.x;
                int y = point.y;
                int leftCount = 0;
                // Walks left from the popped point, including it, until the left edge or a
                // non-target pixel. leftCount counts the filled pixels.
                while (true) {
                    float saturation = 0.2f;
                    if (x < 0) {
                        break;
                    }
                    int index = y * width + x;
                    if (iArr[index] != pixel || done[index]) {
                        break;
                    }
                    done[index] = true;
                    FreePaintCustomView.Mode mode = freePaintCustomView.mode;
                    if (mode == FreePaintCustomView.Mode.FILLCOLOR) {
                        iArr[index] = fillColor;
                    } else if (mode == FreePaintCustomView.Mode.FILLGRADUALCOLOR) {
                        // Hue and value come from fillColor. Saturation drops 0.006 per pixel
                        // of distance from the seed, with a floor of 0.2. For example, 0.8
                        // becomes 0.5 at distance 50 and 0.2 at 150. HSVToColor gives an
                        // opaque color.
                        float[] fArr = {0.0f, 0.0f, 1.0f};
                        Color.colorToHSV(fillColor, fArr);
                        int dx = x - seedX;
                        int dy = y - seedY;
                        float sqrt = (float) Math.sqrt(dy * dy + dx * dx);
                        // A fillColor with saturation below 0.2 is raised to 0.2 by this
                        // floor.
                        if (!(fArr[1] - sqrt * 0.006 < 0.2)) {
                            saturation = fArr[1] - sqrt * 0.006f;
                        }
                        fArr[1] = saturation;
                        iArr[index] = Color.HSVToColor(fArr);
                    }
                    leftCount++;
                    x--;
                }
                int pointX = point.x;
                // This is the leftmost filled x: point.x 10 with leftCount 4 gives 7. With
                // leftCount 0 it is point.x + 1.
                int left = pointX - leftCount + 1;
                int pointY = point.y;
                int rightCount = 0;
                // Starts at point.x + 1 because the left walk already handled the point
                // itself.
                for (int i6 = pointX + 1; i6 < width; i6++) {
                    int index = pointY * width + i6;
                    if (iArr[index] != pixel || done[index]) {
                        break;
                    }
                    done[index] = true;
                    FreePaintCustomView.Mode mode = freePaintCustomView.mode;
                    if (mode == FreePaintCustomView.Mode.FILLCOLOR) {
                        iArr[index] = fillColor;
                    } else if (mode == FreePaintCustomView.Mode.FILLGRADUALCOLOR) {
                        float[] fArr2 = {0.0f, 0.0f, 1.0f};
                        Color.colorToHSV(fillColor, fArr2);
                        int dx = i6 - seedX;
                        int dy = pointY - seedY;
                        float sqrt2 = (float) Math.sqrt(dy * dy + dx * dx);
                        fArr2[1] = fArr2[1] - sqrt2 * 0.006 < 0.2 ? 0.2f : fArr2[1] - sqrt2 * 0.006f;
                        iArr[index] = Color.HSVToColor(fArr2);
                    }
                    rightCount++;
                }
                // This is the last filled x: point.x 10 with rightCount 3 gives 13.
                int right = point.x + rightCount;
                int above = point.y - 1;
                // Rows outside the bitmap are skipped. scanLine gets the neighbor row and the
                // run's span left..right.
                if (above >= 0) {
                    freePaintCustomView.scanLine(iArr, pixel, width, above, left, right);
                }
                int below = point.y + 1;
                if (below < height) {
                    freePaintCustomView.scanLine(iArr, pixel, width, below, left, right);
                }
            }
            // Writes back the whole array, so a fill cancelled partway stays partly applied.
            this.bitmap.setPixels(iArr, 0, width, 0, 0, width, height);
            FreePaintCustomView freePaintCustomView3 = this.view;
            freePaintCustomView3.modified = true;
            FreePaintCustomView.FillListener fillListener = freePaintCustomView3.fillListener;
            if (fillListener != null) {
                fillListener.onFilled();
            }
            String imagePath = FreePaintCustomView.getImagePath(this.view);
            if (!TextUtils.isEmpty(imagePath)) {
                // The record reads width,height,startX,startY,fillColor, e.g.
                // "512,512,40,60,-65536". It is saved only when the view has an image path.
                String record = this.bitmap.getWidth() + "," + this.bitmap.getHeight() + "," + this.startX + "," + this.startY + "," + this.view.fillColor;
                FreePaintCustomView.PaintListener paintListener = this.view.paintListener;
                ColorRegionLoader.saveFillRecord(imagePath, record);
            }
            return true;
        } catch (Exception e) {
            // Drops the top undo entry and reports false.
            this.view.undoStack.pop();
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // An out-of-memory error is logged as an analytics event and reported as false.
            AvatarUtils.logAnalyticsEventPairs("Dev_App_Error", "Type", "Free Paint OOM");
            return false;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        Dialog dialog = ProgressDialogHolder.dialog;
        // Dismisses the progress dialog only if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            ProgressDialogHolder.dialog.dismiss();
        }
        // Shows the bitmap, then reports the undo and redo stack sizes.
        this.view.setImageDrawable(new BitmapDrawable(this.view.getResources(), this.bitmap));
        FreePaintCustomView freePaintCustomView = this.view;
        FreePaintCustomView.RedoUndoListener undoRedoListener = freePaintCustomView.redoUndoListener;
        if (undoRedoListener != null) {
            undoRedoListener.onStateChanged(freePaintCustomView.undoStack.size(), this.view.redoStack.size());
        }
    }
}
