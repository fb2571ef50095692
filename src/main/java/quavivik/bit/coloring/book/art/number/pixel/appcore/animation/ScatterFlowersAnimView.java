/*
 * Draws 24 five-petal flowers that drift, fall, grow and fade as frameIndex climbs from 1 to 39.
 * frameRunnable advances frameIndex on the main looper and redraws, and onDraw turns the index
 * into a progress fraction that drives every position, size and alpha.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Success animation: flowers scatter over the view and fade out, one frame every 40 ms. Start it
 * with frameIndex = 0 and handler.post(frameRunnable); the last frame is empty.
 */
public class ScatterFlowersAnimView extends View {
    public static final int FRAME_COUNT = 40;
    private static final int FLOWER_COUNT = 24;
    private static final int[] PETAL_COLORS = {0xFFFF5A7A, 0xFFFFB300, 0xFF7C4DFF, 0xFF29B6F6, 0xFF66BB6A};

    public int frameIndex = 0;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops at 40, and onDraw draws nothing for that last index, so the view
            // ends up clear.
            if (frameIndex < FRAME_COUNT) {
                frameIndex++;
                invalidate();
                handler.postDelayed(this, 40L);
            }
        }
    };

    private final float[] startX = new float[FLOWER_COUNT];
    private final float[] startY = new float[FLOWER_COUNT];
    private final float[] driftX = new float[FLOWER_COUNT];
    private final float[] size = new float[FLOWER_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterFlowersAnimView(Context context) {
        this(context, null);
    }

    public ScatterFlowersAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fixed seed gives every instance the same flower layout.
        Random random = new Random(11);
        for (int i = 0; i < FLOWER_COUNT; i++) {
            startX[i] = random.nextFloat();
            // Flowers start in the upper half, with sideways drift in [-0.5, 0.5) and a size
            // factor in [0.5, 1.5).
            startY[i] = random.nextFloat() * 0.5f;
            driftX[i] = random.nextFloat() - 0.5f;
            size[i] = 0.5f + random.nextFloat();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0, the state before the first post, also draws nothing.
        if (frameIndex <= 0 || frameIndex >= FRAME_COUNT) {
            return;
        }
        float progress = frameIndex / (float) FRAME_COUNT;
        float unit = getResources().getDisplayMetrics().density * 8f;
        // For example, frame 20 gives progress 0.5 and alpha round(127.5) = 128.
        int alpha = Math.round(255 * (1f - progress));
        for (int i = 0; i < FLOWER_COUNT; i++) {
            // At most 0.15 of the width of sideways drift by the end, while each flower falls half
            // the height.
            float cx = (startX[i] + driftX[i] * progress * 0.3f) * getWidth();
            float cy = (startY[i] + progress * 0.5f) * getHeight();
            // With density 2, size 1 and progress 0.5, the petal radius is 16 × 1 × 1 = 16 px.
            float petal = unit * size[i] * (0.5f + progress);
            paint.setColor(PETAL_COLORS[i % PETAL_COLORS.length]);
            paint.setAlpha(alpha);
            for (int p = 0; p < 5; p++) {
                // The petals sit 72° apart, and the whole flower turns half a circle over the run.
                double angle = Math.PI * 2 * p / 5 + progress * Math.PI;
                canvas.drawCircle(cx + (float) Math.cos(angle) * petal, cy + (float) Math.sin(angle) * petal, petal * 0.7f, paint);
            }
            // setColor replaces the alpha too, so it is set again.
            paint.setColor(Color.YELLOW);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, petal * 0.5f, paint);
        }
    }
}
