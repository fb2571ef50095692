/*
 * Runs a scanline flood fill on the view's source bitmap in the background, then shows the result
 * on the UI thread. doInBackground pushes an undo copy, reads every pixel into an array, and
 * replaces the connected pixels that match the seed colour with either the flat fill colour or a
 * saturation gradient. It then writes the array back, marks the view modified and saves a fill
 * record. The task shares fillStack, fillTask, undoStack, mode and fillColor with the view, so the
 * view must hold a task as fillTask while this one runs.
 */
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

public class FloodFillTask extends AsyncTask<Object, Void, Object> {
    public Bitmap bitmap;
    public final FreePaintCustomView view;
    public final int startX;
    public final int startY;

    public FloodFillTask(FreePaintCustomView freePaintCustomView, int startX, int startY) {
        this.view = freePaintCustomView;
        this.startX = startX;
        this.startY = startY;
        // The fill works in place: the pixels are written back to this same bitmap, which must be
        // mutable, or setPixels throws and the exception path runs.
        this.bitmap = freePaintCustomView.sourceBitmap;
    }

    @Override
    public Object doInBackground(Object[] seed) {
        try {
            // The fill runs here, off the UI thread; onPostExecute shows the result.
            // The undo copy is a full mutable copy taken before any pixel changes.
            FreePaintCustomView.pushUndo(this.view, this.bitmap.copy(this.bitmap.getConfig(), true));
            // seed[0] and seed[1] are the x and y to start at; the colour found there is the only
            // colour the fill replaces.
            int pixel = this.bitmap.getPixel((Integer) seed[0], (Integer) seed[1]);
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            int[] pixels = new int[width * height];
            this.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // Each pixel is filled once: a gradual fill can give a pixel the target colour back.
            boolean[] done = new boolean[width * height];
            FreePaintCustomView freePaintCustomView = this.view;
            int fillColor = freePaintCustomView.fillColor;
            int seedX = (Integer) seed[0];
            int seedY = (Integer) seed[1];
            // Clears any points an earlier fill left on the shared stack.
            freePaintCustomView.fillStack.clear();
            freePaintCustomView.fillStack.push(new Point(seedX, seedY));
            // Scanline fill: fill each popped run to the left and right, then queue the rows above and below.
            while (!freePaintCustomView.fillStack.isEmpty() && !freePaintCustomView.fillTask.isCancelled()) {
                Point point = freePaintCustomView.fillStack.pop();
                int x = point.x;
                int y = point.y;
                int leftCount = 0;
                while (true) {
                    // Reset for each pixel, so 0.2 stays the floor whenever the reduced saturation
                    // would fall below it.
                    float saturation = 0.2f;
                    if (x < 0) {
                        break;
                    }
                    int index = y * width + x;
                    if (pixels[index] != pixel || done[index]) {
                        break;
                    }
                    done[index] = true;
                    FreePaintCustomView.Mode mode = freePaintCustomView.mode;
                    if (mode == FreePaintCustomView.Mode.FILLCOLOR) {
                        pixels[index] = fillColor;
                    } else if (mode == FreePaintCustomView.Mode.FILLGRADUALCOLOR) {
                        float[] hsv = {0.0f, 0.0f, 1.0f};
                        Color.colorToHSV(fillColor, hsv);
                        int dx = x - seedX;
                        int dy = y - seedY;
                        float distance = (float) Math.sqrt(dy * dy + dx * dx);
                        // Saturation drops by 0.006 per pixel of distance from the seed. With a
                        // fill saturation of 0.8, a pixel 50 away gets 0.8 - 0.3 = 0.5, and one
                        // 150 away would get -0.1, so it keeps 0.2.
                        if (!(hsv[1] - distance * 0.006 < 0.2)) {
                            saturation = hsv[1] - distance * 0.006f;
                        }
                        hsv[1] = saturation;
                        pixels[index] = Color.HSVToColor(hsv);
                    }
                    leftCount++;
                    x--;
                }
                int pointX = point.x;
                // left is the leftmost filled x: starting from point.x = 10 and filling 10, 9 and
                // 8 gives leftCount 3 and left = 8.
                int left = pointX - leftCount + 1;
                int pointY = point.y;
                int rightCount = 0;
                // Starts one to the right of the popped point, since the left scan already took
                // point.x.
                for (int scanX = pointX + 1; scanX < width; scanX++) {
                    int index = pointY * width + scanX;
                    if (pixels[index] != pixel || done[index]) {
                        break;
                    }
                    done[index] = true;
                    FreePaintCustomView.Mode mode = freePaintCustomView.mode;
                    if (mode == FreePaintCustomView.Mode.FILLCOLOR) {
                        pixels[index] = fillColor;
                    } else if (mode == FreePaintCustomView.Mode.FILLGRADUALCOLOR) {
                        float[] hsv = {0.0f, 0.0f, 1.0f};
                        Color.colorToHSV(fillColor, hsv);
                        int dx = scanX - seedX;
                        int dy = pointY - seedY;
                        float distance = (float) Math.sqrt(dy * dy + dx * dx);
                        // Same gradient and 0.2 floor as the left scan.
                        hsv[1] = hsv[1] - distance * 0.006 < 0.2 ? 0.2f : hsv[1] - distance * 0.006f;
                        pixels[index] = Color.HSVToColor(hsv);
                    }
                    rightCount++;
                }
                // right is the last filled x: filling 11 and 12 after point.x = 10 gives
                // rightCount 2 and right = 12.
                int right = point.x + rightCount;
                int above = point.y - 1;
                if (above >= 0) {
                    freePaintCustomView.scanLine(pixels, pixel, width, above, left, right);
                }
                int below = point.y + 1;
                if (below < height) {
                    freePaintCustomView.scanLine(pixels, pixel, width, below, left, right);
                }
            }
            // The whole array goes back in one call, including when a cancel cut the loop short.
            this.bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            FreePaintCustomView filledView = this.view;
            filledView.modified = true;
            FreePaintCustomView.FillListener fillListener = filledView.fillListener;
            if (fillListener != null) {
                // onFilled runs on the background thread, so a listener that touches views has to
                // post to the UI thread itself.
                fillListener.onFilled();
            }
            String imagePath = FreePaintCustomView.getImagePath(this.view);
            if (!TextUtils.isEmpty(imagePath)) {
                // One record per fill: bitmap width, height, the constructor's start point and the
                // fill colour as a signed int, for example 400,300,12,40,-65536 for opaque red. No
                // record is saved when the view has no image path.
                String record = this.bitmap.getWidth() + "," + this.bitmap.getHeight() + "," + this.startX + "," + this.startY + "," + this.view.fillColor;
                FreePaintCustomView.PaintListener paintListener = this.view.paintListener;
                ColorRegionLoader.saveFillRecord(imagePath, record);
            }
            return true;
        } catch (Exception e) {
            // Removes the undo copy pushed at the start, as the fill did not finish.
            this.view.undoStack.pop();
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            AvatarUtils.logAnalyticsEventPairs("Dev_App_Error", "Type", "Free Paint OOM");
            return false;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Closes the shared progress dialog if one is showing.
        Dialog dialog = ProgressDialogHolder.dialog;
        if (dialog != null && dialog.isShowing()) {
            ProgressDialogHolder.dialog.dismiss();
        }
        // The bitmap is shown whether or not the fill succeeded.
        this.view.setImageDrawable(new BitmapDrawable(this.view.getResources(), this.bitmap));
        FreePaintCustomView freePaintCustomView = this.view;
        FreePaintCustomView.RedoUndoListener undoRedoListener = freePaintCustomView.redoUndoListener;
        if (undoRedoListener != null) {
            // Passes the current undo and redo stack sizes, which now include the copy pushed for
            // this fill.
            undoRedoListener.onStateChanged(freePaintCustomView.undoStack.size(), this.view.redoStack.size());
        }
    }
}
