/*
 * Turns a work's recorded progress into a short MP4 timelapse and later checks whether that video
 * exists. save scales the picture to frame sizes that are multiples of 16 and asks a FrameSource
 * for up to MAX_FRAMES evenly spaced steps. It converts each bitmap with toPicture, then repeats
 * the final picture. fillSteps supplies such a source for fill-based paints: it floods out from
 * each record's seed with isNear and remembers the earliest record that reaches each pixel.
 * hasVideo and the load methods only test whether the file for a stem and state is on disk; load
 * does so on a background thread.
 */
package app.image.video;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;

/**
 * Writes and finds the timelapse video saved next to a paint's MyArt picture,
 * "MyArt/<stem>-<state>.mp4": state 0 default, 1 number paint, 2 free paint.
 */
public class PaintVideoStore {
    /** The longest side of a frame; both sides are whole macroblocks of 16. */
    private static final int FRAME_SIZE = 320;
    /** The build-up frames at most; the saved picture is then held for a second. */
    private static final int MAX_FRAMES = 24;
    /**
     * Frames per second, and also how many times the final picture is repeated, which gives the
     * one-second hold; 24 build-up frames at 8 fps last three seconds.
     */
    private static final int FPS = 8;

    /**
     * Told whether the video file was present when it was checked.
     */
    public interface Callback {
        void onResult(boolean exists);
    }

    /** The work drawn with its first steps progress records applied, at width x height. */
    public interface FrameSource {
        Bitmap draw(int steps, int width, int height);
    }

    /**
     * Queues the video of a work on the saver's thread, ahead of the picture saved after it: the
     * work after 0 to steps of its progress records, then the saved picture. A failed video is
     * deleted.
     */
    public static void save(Bitmap picture, String stem, int state, int steps, FrameSource source) {
        // The picture is read only when the task runs, so it has to stay unrecycled until then.
        ColorRegionLoader.writer.execute(() -> {
            // The longest side maps to FRAME_SIZE, then each side is rounded to a multiple of 16
            // and kept at least 16: a 1080x1920 picture gives scale 1/6, 180/16 rounds to 11 so
            // the width is 176, and the height is 320.
            float scale = (float) FRAME_SIZE / Math.max(picture.getWidth(), picture.getHeight());
            int width = Math.max(1, Math.round(picture.getWidth() * scale / 16)) * 16;
            int height = Math.max(1, Math.round(picture.getHeight() * scale / 16)) * 16;
            File file = new File(PaintFileUtils.getVideoPath(stem, state));
            try {
                SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, FPS);
                // With steps 0 there are no build-up frames and the video is only the held
                // picture; the loop below then never divides by zero.
                int frames = Math.min(steps, MAX_FRAMES);
                for (int i = 0; i < frames; i++) {
                    // Step counts run evenly from 0 to below steps, rounded down: with steps 50
                    // over 24 frames, frame 1 gets 2, frame 12 gets 25 and frame 23 gets 47. The
                    // picture with all steps is left to the held frames.
                    encoder.encodeNativeFrame(toPicture(source.draw(steps * i / frames, width, height)));
                }
                // Converted once, and the same Picture is encoded FPS times.
                Picture last = toPicture(Bitmap.createScaledBitmap(picture, width, height, true));
                for (int i = 0; i < FPS; i++) {
                    encoder.encodeNativeFrame(last);
                }
                // finish completes the file; an exception from any step, including the frame
                // source, lands in the catch.
                encoder.finish();
            } catch (Exception e) {
                e.printStackTrace();
                // Removes the partial output so hasVideo does not report an unfinished file.
                file.delete();
            }
        });
    }

    /**
     * Frames of a bitmap free paint from its fill records ("w,h,x,y,color"): a record's area is
     * the run of smoothly changing colour around its seed in the saved picture, a plain or a
     * gradual fill, and it stays white until that record's step.
     */
    public static FrameSource fillSteps(Bitmap picture, List<String> records) {
        // Worked out at the first frame, whose size every frame shares: the scaled picture's
        // pixels, then each pixel's first step.
        int[][] scaled = new int[2][];
        // Called from save's loop on the writer thread. Every call must pass the width and height
        // of the first call, because the cached arrays are sized by it.
        return (steps, width, height) -> {
            // scaled is a two-slot holder because the lambda can only capture effectively final
            // locals; both slots are filled together on the first call.
            if (scaled[0] == null) {
                scaled[0] = new int[width * height];
                // Scaling without filtering takes pixel colours as they are rather than blending
                // them across edges.
                Bitmap.createScaledBitmap(picture, width, height, false).getPixels(scaled[0], 0, width, 0, 0, width, height);
                scaled[1] = firstSteps(scaled[0], width, records);
            }
            // Works on a copy so the cached pixels stay intact for later frames.
            int[] px = scaled[0].clone();
            for (int i = 0; i < px.length; i++) {
                // A pixel is blanked when its first record is at or after steps. With steps 0
                // every covered pixel is white, and pixels no record reaches (MAX_VALUE) always
                // keep their picture colour.
                if (scaled[1][i] != Integer.MAX_VALUE && scaled[1][i] >= steps) {
                    px[i] = Color.WHITE;
                }
            }
            return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
        };
    }

    /** For each pixel, the first record whose area holds it; MAX_VALUE for none. */
    private static int[] firstSteps(int[] px, int width, List<String> records) {
        // Rows are derived from the array length, so px must hold width times height pixels.
        int height = px.length / width;
        int[] firstStep = new int[px.length];
        Arrays.fill(firstStep, Integer.MAX_VALUE);
        // seen holds r + 1 for pixels queued by record r, so one array serves every record without
        // clearing; 0 means never queued.
        int[] seen = new int[px.length];
        for (int r = 0; r < records.size(); r++) {
            String[] values = records.get(r).split(",");
            // Record coordinates are scaled from the record's w by h space to the frame. With w
            // 1000, h 600, x 500 and y 300 on a 320x192 frame, the row is 300*192/600 = 96, the
            // column is 500*320/1000 = 160, and the seed is 96*320+160 = 30880.
            int seed = Integer.parseInt(values[3]) * height / Integer.parseInt(values[1]) * width
                    + Integer.parseInt(values[2]) * width / Integer.parseInt(values[0]);
            // An explicit stack instead of recursion, so a large area cannot overflow the call
            // stack.
            ArrayDeque<Integer> stack = new ArrayDeque<>();
            stack.push(seed);
            seen[seed] = r + 1;
            while (!stack.isEmpty()) {
                int i = stack.pop();
                // Records are visited in order, so the first r to reach a pixel stays; later
                // records that cover it change nothing.
                firstStep[i] = Math.min(firstStep[i], r);
                // Left and right neighbours are set to -1 at the row edges so the fill does not
                // wrap onto the next row; up and down neighbours past the top or bottom fail the
                // range check below.
                int[] next = {i % width > 0 ? i - 1 : -1, i % width < width - 1 ? i + 1 : -1, i - width, i + width};
                for (int n : next) {
                    // Colour is compared between neighbouring pixels, not with the seed, so a slow
                    // gradient is followed across its whole length while a sharp edge stops it.
                    if (n >= 0 && n < px.length && seen[n] != r + 1 && isNear(px[i], px[n])) {
                        seen[n] = r + 1;
                        stack.push(n);
                    }
                }
            }
        }
        return firstStep;
    }

    /**
     * Reads the disk on the calling thread; load wraps it so the answer reaches the main thread.
     */
    public static boolean hasVideo(String name, int state) {
        return new File(PaintFileUtils.getVideoPath(name, state)).exists();
    }

    /**
     * State 0.
     */
    public static void loadDefaultVideo(String name, Callback callback) {
        load(name, 0, callback);
    }

    /**
     * State 2.
     */
    public static void loadFreePaintVideo(String name, Callback callback) {
        load(name, 2, callback);
    }

    /**
     * State 1.
     */
    public static void loadNumberPaintVideo(String name, Callback callback) {
        load(name, 1, callback);
    }

    /**
     * Checks the file off the main thread and answers on the main thread.
     */
    private static void load(String name, int state, Callback callback) {
        // The result is taken before posting, so the callback sees the outcome of this one check.
        AppExecutors.background.execute(() -> {
            boolean exists = hasVideo(name, state);
            AppExecutors.post(() -> callback.onResult(exists));
        });
    }

    /**
     * Red, green and blue may each differ by at most 24, and alpha is ignored: 0x808080 and
     * 0x989898 differ by exactly 24 and count as near, while 0x999999 would not.
     */
    private static boolean isNear(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= 24 && Math.abs(Color.green(a) - Color.green(b)) <= 24
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 24;
    }

    /** An RGB jcodec picture of the bitmap over white; jcodec keeps each sample less 128. */
    private static Picture toPicture(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] px = new int[width * height];
        frame.getPixels(px, 0, width, 0, 0, width, height);
        // Plane 0 holds three interleaved bytes per pixel, in red, green, blue order.
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < px.length; i++) {
            int alpha = Color.alpha(px[i]);
            for (int c = 0; c < 3; c++) {
                // c of 0, 1 and 2 shifts by 16, 8 and 0, taking red, green and then blue.
                int value = (px[i] >> (16 - 8 * c)) & 0xff;
                // Blends over white by alpha: alpha 255 keeps the value, and alpha 0 gives 255. A
                // value of 0 at alpha 128 gives (0 + 255*127)/255 = 127 before the shift.
                rgb[3 * i + c] = (byte) ((value * alpha + 255 * (255 - alpha)) / 255 - 128);
            }
        }
        return picture;
    }
}
