/*
 * A touch or setColor turns into hue and saturation in hsv, and that array alone decides where the
 * marker is drawn. onSizeChanged must run before a touch or draw, because it sets the centre, the
 * radius and both shaders. Every touch recomputes the colour at full value.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle is the hue, the distance from the centre the saturation. While the finger
 * moves the listener hears onColorChanging, on release onColorPicked. setColor does not notify.
 */
public class ColorPicker extends View {
    public interface OnColorChangeListener {
        void onColorChanging(int color);

        void onColorPicked(int color);
    }

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * hsv[2] does not affect the marker; setColor can store any value there, but touches reset it
     * to 1.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private int color = Color.WHITE;
    private float centerX;
    private float centerY;
    private float radius;
    private float markerRadius;
    private OnColorChangeListener listener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The marker is 6 dp in radius and its outline is a third of that.
        markerRadius = 6 * getResources().getDisplayMetrics().density;
        markerPaint.setStrokeWidth(markerRadius / 3);
    }

    public void setOnChangedListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The radius is inset by the marker radius, so a marker at the rim stays inside the view.
        radius = Math.max(1f, Math.min(w, h) / 2f - markerRadius);
        huePaint.setShader(new SweepGradient(centerX, centerY,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        // White at the centre fading to transparent at the rim over the hue sweep gives saturation
        // 0 at the centre and full hue at the edge.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);
        // The angle starts at 3 o'clock and turns clockwise, because screen y grows downward; this
        // matches the SweepGradient and the atan2 in onTouchEvent.
        double angle = Math.toRadians(hsv[0]);
        float x = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
        float y = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(color);
        canvas.drawCircle(x, y, markerRadius, markerPaint);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        // atan2 gives -180 to 180 degrees, and adding 360 then taking modulo 360 maps it to 0 to
        // 360. Example: a touch straight above the centre gives -90, which becomes 270.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Clamped at 1, so a touch outside the wheel picks the colour on the rim in that
        // direction.
        hsv[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / radius);
        hsv[2] = 1f;
        color = Color.HSVToColor(hsv);
        invalidate();
        switch (event.getAction()) {
            // There is no break here: ACTION_DOWN falls through to also fire onColorChanging. It
            // also stops the parent intercepting the touch, so a scrolling container cannot steal
            // the drag.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onColorChanging(color);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onColorPicked(color);
                }
                break;
        }
        // Returning true keeps the move and up events coming; other actions, such as cancel,
        // update the colour but notify no one.
        return true;
    }
}
