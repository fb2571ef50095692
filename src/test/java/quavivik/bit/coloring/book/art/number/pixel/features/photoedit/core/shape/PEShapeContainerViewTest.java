/*
 * Drives PEShapeContainerView's gesture callbacks directly against a real PEMainNormalActivity
 * editor that holds one hat sticker. editorWithSticker opens the editor on a sample background and
 * clicks the add-sticker button. It then answers the recorded picker request with a sticker URL
 * and waits until the layer exists. The tap and drag helpers call onDown, onScroll,
 * onSingleTapConfirmed and onUp in the order a gesture detector would, with no real touch input.
 * The tests cover moving, rotating and scaling through corner 2, and corner taps that toggle or
 * delete. They also check that a touch on stacked layers picks the one on top.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.photoedit.util.PhotoEditUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainNormalActivity;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.editor.ShapeEditor;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape.ToggleShape;

@RunWith(RobolectricTestRunner.class)
public class PEShapeContainerViewTest {

    /**
     * Unlike a single looper idle, each pass also sleeps 10 ms, so real time passes between
     * checks. It fails after 15 seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The normal editor with one sticker added through its sticker request. */
    static ShapeEditor editorWithSticker() {
        Intent intent = new Intent().putExtra("intent_key_image_url", "file:///android_asset/PhotoEdit/BackgroundSample/bg_big_2.png");
        PEMainNormalActivity activity = Robolectric.buildActivity(PEMainNormalActivity.class, intent).setup().get();
        activity.findViewById(R.id.add_sticker_tv).performClick();
        // Robolectric records the started request instead of launching the picker. Replaying that
        // same intent through receiveResult delivers the OK result as if the picker had returned
        // the hat URL.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_sticker_url", "file:///android_asset/PhotoEdit/Stickers/Hats/hat_01.png"));
        waitFor(() -> activity.editor.shapeView.shapes.size() == 1);
        // Let the selection pulse of the new layer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.editor;
    }

    /**
     * Every stage of a gesture uses this same ACTION_DOWN event with zero times, so only the
     * coordinates differ between calls.
     */
    static MotionEvent at(PointF point) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0);
    }

    static void tap(PEShapeContainerView view, PointF point) {
        view.onDown(at(point));
        view.onSingleTapConfirmed(at(point));
    }

    /** A drag from point by (dx, dy): the first scroll of a gesture moves nothing. */
    static void drag(PEShapeContainerView view, PointF point, float dx, float dy) {
        MotionEvent down = at(point);
        view.onDown(down);
        view.onScroll(down, down, 0, 0);
        // Scroll distances are the previous position minus the current one, so a move of +20 in x
        // is passed as -20.
        view.onScroll(down, at(new PointF(point.x + dx, point.y + dy)), -dx, -dy);
        view.onUp(at(point));
    }

    static PointF copy(PointF point) {
        return new PointF(point.x, point.y);
    }

    @Test
    public void dragsMoveTheBodyAndCornerTwoRotatesAndScalesWithinBounds() {
        ShapeEditor editor = editorWithSticker();
        PEShapeContainerView view = editor.shapeView;
        ReshaperShape shape = view.shapes.get(0);

        // The rotate-handle point serves as the shape's centre. Starting a drag there hits the
        // body rather than a corner, and the later check on centre.x relies on it being the
        // centre.
        PointF centre = shape.getRotateHandlePoint();
        PointF corner0 = copy(shape.points.get(0));
        drag(view, centre, 20, 10);
        assertEquals(corner0.x + 20, shape.points.get(0).x, 0.01f);
        assertEquals(corner0.y + 10, shape.points.get(0).y, 0.01f);
        assertEquals(1, shape.state);

        // Corner 2 follows the finger: turned a quarter about the centre and 1.5 times as far out.
        centre = shape.getRotateHandlePoint();
        PointF corner2 = copy(shape.points.get(2));
        float side = shape.points.get(1).x - shape.points.get(0).x;
        // Turning the centre-to-corner vector a quarter turn maps (x, y) to (-y, x), scaled by
        // 1.5. With the centre at (100,100) and corner2 at (150,150), the vector (50,50) becomes
        // (-75,75), giving a target of (25,175).
        PointF target = new PointF(centre.x - (corner2.y - centre.y) * 1.5f, centre.y + (corner2.x - centre.x) * 1.5f);
        drag(view, corner2, target.x - corner2.x, target.y - corner2.y);
        assertEquals(target.x, shape.points.get(2).x, 0.5f);
        assertEquals(target.y, shape.points.get(2).y, 0.5f);
        assertEquals(centre.x, shape.getRotateHandlePoint().x, 0.5f);
        // side was taken as an x difference while edge 0-1 was horizontal. After the rotation, the
        // true distance between the two corners must be 1.5 times that.
        assertEquals(side * 1.5f, PhotoEditUtils.distance(shape.points.get(0), shape.points.get(1)), 0.5f);

        // A drag that would shrink it below two handles is refused and the layer stays as it was.
        List<PointF> before = shape.copyPoints();
        PointF handle = copy(shape.points.get(2));
        // Moving the handle 95% of the way to the centre leaves it at 5% of its distance; a handle
        // 75 px out would end 3.75 px from the centre.
        drag(view, handle, (centre.x - handle.x) * 0.95f, (centre.y - handle.y) * 0.95f);
        assertEquals(before.get(0).x, shape.points.get(0).x, 0.01f);
        assertEquals(before.get(2).y, shape.points.get(2).y, 0.01f);
    }

    @Test
    public void cornerTapsToggleAndDeleteButNotOnTheTapThatSelects() {
        ShapeEditor editor = editorWithSticker();
        PEShapeContainerView view = editor.shapeView;
        ReshaperShape shape = view.shapes.get(0);

        // Unselected: the first tap on the delete corner only selects the layer.
        editor.clearSelection();
        tap(view, shape.points.get(1));
        // A second of main-looper time passes, as after adding the sticker, before the corner taps
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shape, view.getSelected());
        assertEquals(1, view.shapes.size());

        // Corner 0 works as a switch. It sets the shape's toggled flag and the flipped flag of its
        // filter, and a second tap clears flipped again.
        tap(view, shape.points.get(0));
        assertTrue(shape.toggled);
        assertTrue(editor.shapeFilters.get(shape).flipped);
        tap(view, shape.points.get(0));
        assertFalse(editor.shapeFilters.get(shape).flipped);

        // The size is recorded only to show that deleting changes the history; the assertion does
        // not check in which direction.
        int history = editor.history.size();
        tap(view, shape.points.get(1));
        assertTrue(view.shapes.isEmpty());
        assertTrue(editor.shapeFilters.isEmpty());
        // Deleting must remove the layer from the shape list, the shapeFilters map and the
        // renderer's filters alike.
        assertTrue(editor.previewView.renderer.filters.isEmpty());
        assertNotEquals(history, editor.history.size());
    }

    @Test
    public void aTouchOnOverlappingUnselectedLayersPicksTheTopOne() {
        ShapeEditor editor = editorWithSticker();
        PEShapeContainerView view = editor.shapeView;
        // The second sticker uses the same image and is added last, so it sits at index 1.
        editor.addImageShape("file:///android_asset/PhotoEdit/Stickers/Hats/hat_01.png", false, ToggleShape.Type.SIMPLE);
        waitFor(() -> view.shapes.size() == 2);
        editor.clearSelection();
        // A bare onDown at layer 0's centre must already select layer 1, so the later layer in the
        // list is treated as the top one.
        view.onDown(at(view.shapes.get(0).getRotateHandlePoint()));
        assertEquals(view.shapes.get(1), view.getSelected());
    }
}
