/*
 * One Robolectric test covers the brush on a sticker layer. A tap on the layer's corner 3 shows
 * the editor's white board with that layer as strokeShape. Touches on the board cut transparent
 * pixels into the layer's masked bitmap. Ending the selection and then starting a new stroke turns
 * that masked bitmap into the base. It builds on openEditor, addSticker and tap from
 * PEMainNormalActivityTest.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter.model.ShapeFilterState;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PEWhiteBoardViewTest {

    /**
     * Sends the event through dispatchTouchEvent, the view's normal touch path, with zero times
     * and no meta state.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cornerThreeStartsTheBrushAndStrokesInsideTheLayerAreCutOut() {
        PEMainNormalActivity activity = PEMainNormalActivityTest.openEditor();
        ReshaperShape sticker = PEMainNormalActivityTest.addSticker(activity);
        ShapeEditor editor = activity.editor;
        ShapeFilterState state = editor.shapeFilters.get(sticker);
        Bitmap original = state.bitmap;
        int w = original.getWidth();
        int h = original.getHeight();
        // The >>> 24 shift takes the alpha byte; the centre must start opaque for the later cut to
        // be visible.
        assertNotEquals(0, original.getPixel(w / 2, h / 2) >>> 24);

        PEMainNormalActivityTest.tap(editor.shapeView, sticker.points.get(3));
        PEWhiteBoardView board = editor.whiteBoardView;
        assertEquals(View.VISIBLE, board.getVisibility());
        assertSame(sticker, editor.strokeShape);

        // A stroke across the middle of the layer, starting and ending inside it.
        PointF left = sticker.points.get(0);
        PointF right = sticker.points.get(1);
        // y is midway between the top-left and bottom-left corners, and x stays 5 pixels inside
        // each side, so the stroke starts and ends inside the layer.
        float y = (sticker.points.get(0).y + sticker.points.get(3).y) / 2;
        touch(board, MotionEvent.ACTION_DOWN, left.x + 5, y);
        touch(board, MotionEvent.ACTION_MOVE, (left.x + right.x) / 2, y);
        touch(board, MotionEvent.ACTION_UP, right.x - 5, y);

        Bitmap masked = state.masked;
        assertEquals(w, masked.getWidth());
        // The centre is now fully transparent, while row 2 near the top, away from the stroke, is
        // unchanged.
        assertEquals(0, masked.getPixel(w / 2, h / 2) >>> 24);
        assertEquals(original.getPixel(w / 2, 2), masked.getPixel(w / 2, 2));

        // A touch outside the layer draws nothing more.
        touch(board, MotionEvent.ACTION_DOWN, 1, 1);
        touch(board, MotionEvent.ACTION_UP, 2, 2);
        assertTrue(state.masked.sameAs(masked));

        // Ending the brush keeps the cut: the next session starts from it.
        masked = state.masked;
        editor.clearSelection();
        assertEquals(View.GONE, board.getVisibility());
        editor.startStroke(sticker);
        // startStroke took the kept cut as its base bitmap and starts with no mask.
        assertSame(masked, state.bitmap);
        assertNull(state.masked);
    }
}
