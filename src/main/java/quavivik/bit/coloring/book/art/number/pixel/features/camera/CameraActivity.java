// Stand-in for the camera device: hands back a drawn picture instead of taking a photo.
package quavivik.bit.coloring.book.art.number.pixel.features.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import core.image.ImageSource;

import quavivik.bit.coloring.book.art.number.pixel.features.paint.freepaint.FreePaintActivity;

/**
 * Camera entry of free paint. The camera device is not driven here: a plain stand-in picture
 * (white, with black outlines the fill tool can colour) is handed to ImageSource, and the bitmap
 * free-paint screen opens on it with key_from_camera.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Finishes right after starting the paint screen, so back from free paint does not return
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture is handed over through ImageSource, not through the intent.
        ImageSource.setBitmap(takePicture());
        Intent intent = new Intent(this, FreePaintActivity.class);
        intent.putExtra("key_from_camera", true);
        startActivity(intent);
        finish();
    }

    public Bitmap takePicture() {
        // 720 by 720 ARGB_8888 pixels; createBitmap returns a mutable bitmap the Canvas can draw
        // on.
        Bitmap picture = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(8);
        outline.setColor(Color.BLACK);
        // The circle centred at (360, 300) with radius 180 spans x 180..540 and y 120..480; the
        // closed 8-pixel stroke makes its inside a white region apart from the background.
        canvas.drawCircle(360, 300, 180, outline);
        // The rectangle runs from (160, 520) to (560, 680); the circle's stroke ends near y 484
        // and this one starts near 516, so the outlines never touch.
        canvas.drawRect(160, 520, 560, 680, outline);
        return picture;
    }
}
