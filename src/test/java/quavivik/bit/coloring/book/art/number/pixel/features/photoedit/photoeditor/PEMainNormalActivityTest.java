/*
 * Robolectric tests drive the photo editor screens through their real layouts and activity
 * results, then check the layers, the shared PNG files and the dialogs that result. openEditor
 * starts an editor on a sample asset and waits until its renderer holds the decoded picture, and
 * every later step (adding a sticker or text, tapping, sharing) needs that load first. The helpers
 * are static, so PEWhiteBoardViewTest reuses them. Two pieces of static state carry across steps:
 * the ConfigManager subscription flag, reset after each test, and ClickThrottle's lastClickTime,
 * zeroed by reflection before a click that closely follows another.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ConfigManager;
import app.helper.avatar.AvatarUtils;
import avatar.storage.AvatarFileUtils;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addsticker.PESelectStickerActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext.PEAddTextActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.shape.PEShapeContainerView;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape.ToggleShape;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.EditableShape;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;

/**
 * Native graphics mode gives bitmaps real pixel data, which the size, getPixel and sameAs checks
 * below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PEMainNormalActivityTest {
    /**
     * Sent as the intent_key_image_url extra; the first test expects it to load as a 480 by 640
     * bitmap.
     */
    static final String PICTURE = "file:///android_asset/PhotoEdit/BackgroundSample/bg_big_1.png";
    /**
     * Returned as the picker's result in addSticker; the layer made from it is expected to hold a
     * 96-pixel-wide bitmap.
     */
    static final String STICKER = "file:///android_asset/PhotoEdit/Stickers/Glasses/glasses_01.png";

    /**
     * ConfigManager is reached through getInstance, so a subscription set by a share test would
     * otherwise carry into the next test and change which file name and dialog row it sees.
     */
    @After
    public void tearDown() {
        ConfigManager.getInstance().setSubscribed(false);
    }

    /**
     * Polls condition for up to 15 seconds. Each pass runs the tasks queued on the main looper,
     * then sleeps 10 ms so work on other threads can finish and post back. A condition that is
     * already true returns at once without idling, and one that never turns true fails the test
     * with "timed out".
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

    /**
     * setup() takes the activity through create, start and resume, but the picture is not yet in
     * the renderer when it returns, so the wait on renderer.image is what makes the returned
     * activity ready for layers and shares.
     */
    static PEMainNormalActivity openEditor() {
        Intent intent = new Intent().putExtra("intent_key_image_url", PICTURE);
        PEMainNormalActivity activity = Robolectric.buildActivity(PEMainNormalActivity.class, intent).setup().get();
        waitFor(() -> activity.zoomImageView.renderer.image != null);
        return activity;
    }

    /** Clicks add sticker and answers the picker the way PESelectStickerActivity does. */
    static ReshaperShape addSticker(PEMainNormalActivity activity) {
        // The new layer is appended, so the count before the click is also the index of the
        // sticker to return.
        int before = activity.editor.shapeView.shapes.size();
        activity.findViewById(R.id.add_sticker_tv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PESelectStickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // receiveResult is handed the same request intent so Robolectric delivers the result under
        // the request code it was started with, 103 here.
        assertEquals(103, request.requestCode);
        Intent data = new Intent().putExtra("intent_key_sticker_url", STICKER).putExtra("intent_key_is_avatar_url", false);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The layer appears only after the sticker picture has loaded, so the helper waits for
        // exactly one more shape instead of checking at once.
        waitFor(() -> activity.editor.shapeView.shapes.size() == before + 1);
        return activity.editor.shapeView.shapes.get(before);
    }

    /** A down then a confirmed single tap, as the view's gesture detector reports a tap. */
    static void tap(PEShapeContainerView shapeView, PointF point) {
        // The same ACTION_DOWN event, with zero times and no meta state, serves both calls; onDown
        // goes first because a GestureDetector reports a tap in that order.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0);
        shapeView.onDown(event);
        shapeView.onSingleTapConfirmed(event);
    }

    @Test
    public void showsThePictureAndAddsAPickedSticker() {
        PEMainNormalActivity activity = openEditor();
        Bitmap picture = activity.zoomImageView.renderer.image;
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        // A fresh editor reports no changes, which is why the close button in the back test
        // finishes it at once.
        assertFalse(activity.editor.hasChanges());

        ReshaperShape sticker = addSticker(activity);

        assertTrue(sticker instanceof ToggleShape);
        // Centred, half the view's smaller side.
        View shapeView = activity.findViewById(R.id.shape_view);
        // The rotate handle point is taken as the layer's centre and checked against the view's
        // middle to within 1 pixel.
        PointF centre = sticker.getRotateHandlePoint();
        assertEquals(shapeView.getWidth() / 2f, centre.x, 1f);
        assertEquals(shapeView.getHeight() / 2f, centre.y, 1f);
        // points 0 and 1 share the top edge, so their x gap is the layer's width: on a 480 by 800
        // view it would be 240.
        assertEquals(Math.min(shapeView.getWidth(), shapeView.getHeight()) / 2f,
                sticker.points.get(1).x - sticker.points.get(0).x, 1f);
        // The layer's source bitmap stays 96 pixels wide whatever its size on screen.
        assertEquals(96, activity.editor.shapeFilters.get(sticker).bitmap.getWidth());
        // The renderer's filter list is exactly this one layer's filter state, so the sticker is
        // drawn from what shapeFilters holds.
        assertEquals(Arrays.asList(activity.editor.shapeFilters.get(sticker)), activity.zoomImageView.renderer.filters);
        assertTrue(activity.editor.hasChanges());
    }

    @Test
    public void addTextRoundTripAddsALayerAndATapOnItReopensItsValues() {
        PEMainNormalActivity activity = openEditor();
        activity.findViewById(R.id.add_text_tv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PEAddTextActivity.class.getName(), request.intent.getComponent().getClassName());
        // 102 is the text screen's request code, and it is used again when the layer is reopened.
        assertEquals(102, request.requestCode);

        // The text screen is built with the very intent the editor sent, so it sees the same
        // extras a real launch would.
        PEAddTextActivity addText = Robolectric.buildActivity(PEAddTextActivity.class, request.intent).setup().get();
        // Child 3 is clicked next, so the colour and font lists must be loaded and at least four
        // colour items laid out first.
        waitFor(() -> addText.colorAdapter.colors != null && addText.fontAdapter.fonts != null
                && addText.colorList.getChildCount() > 3);
        addText.editText.setText("Hello");
        // This is the fourth colour item, which the checks below expect to be #FF4E50; no font is
        // picked, so the layer keeps montserrat.
        addText.colorList.getChildAt(3).performClick();
        // Lets any work the colour click queued on the main looper run before Done is pressed.
        ShadowLooper.idleMainLooper();
        addText.onDoneClick(null);
        assertTrue(addText.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        Intent result = shadowOf(addText).getResultIntent();
        // The rendered text travels in the static resultBitmap. Once the editor has taken the
        // result, the field is null again, so a later result cannot pick up a stale bitmap.
        assertNotNull(PEAddTextActivity.resultBitmap);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(null, PEAddTextActivity.resultBitmap);
        List<ReshaperShape> shapes = activity.editor.shapeView.shapes;
        assertEquals(1, shapes.size());
        EditableShape text = (EditableShape) shapes.get(0);
        assertEquals("Hello", text.text);
        assertEquals(Color.parseColor("#FF4E50"), text.textColor);
        assertEquals(R.font.montserrat, text.textStyle);

        // A tap inside the text layer reopens the text screen with that layer's values.
        tap(activity.editor.shapeView, text.getRotateHandlePoint());
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PEAddTextActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(102, request.requestCode);
        // The layer's label goes out as the uuid extra, and that is how the returned edit finds
        // the layer to replace.
        assertEquals(text.label, request.intent.getStringExtra("PHOTO_EDIT_ADD_TEXT_UUID"));
        assertEquals("Hello", request.intent.getStringExtra("PHOTO_EDIT_ADD_TEXT"));
        assertEquals(R.font.montserrat, request.intent.getIntExtra("PHOTO_EDIT_ADD_TEXT_FONT", 0));
        assertEquals(Color.parseColor("#FF4E50"), request.intent.getIntExtra("PHOTO_EDIT_ADD_TEXT_COLOR", 0));

        // The edited text comes back under the same uuid and replaces the layer in place.
        PEAddTextActivity again = Robolectric.buildActivity(PEAddTextActivity.class, request.intent).setup().get();
        // The reopened screen fills its text field from the extras.
        assertEquals("Hello", again.editText.getText().toString());
        again.editText.setText("Hi there");
        again.onDoneClick(null);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        // There is still one shape, because the edit replaced the layer instead of adding one.
        assertEquals(1, shapes.size());
        assertEquals("Hi there", ((EditableShape) shapes.get(0)).text);
    }

    @Test
    public void shareWritesAPaintingWithoutAWatermarkButOffersItsRemovalOnlyToNonProUsers() throws Exception {
        PEMainNormalActivity activity = openEditor();
        // Each share adds one file to this folder, and no file is removed during the test.
        File dir = new File(AvatarFileUtils.getShareRootDir(), "PhotoEditorShare");

        // A null previous lets the first share dialog that shows count.
        Dialog free = share(activity, null);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        File freeFile = files[0];
        // A non-pro share is named pe_share_, then a 36-character uuid, then _watermark.png.
        assertTrue(freeFile.getName(), freeFile.getName().matches("pe_share_[-0-9a-f]{36}_watermark\\.png"));
        assertEquals(View.VISIBLE, free.findViewById(R.id.remove_watermark_cl).getVisibility());

        ConfigManager.getInstance().setSubscribed(true);
        // Passing the first dialog makes share wait for a new one instead of returning it again.
        Dialog pro = share(activity, free);
        File proFile = null;
        // The folder now holds two files, and the one that is not freeFile is the pro share.
        for (File file : dir.listFiles()) {
            if (!file.equals(freeFile)) {
                proFile = file;
            }
        }
        assertTrue(proFile.getName(), proFile.getName().matches("pe_share_[-0-9a-f]{36}\\.png"));
        assertEquals(View.GONE, pro.findViewById(R.id.remove_watermark_cl).getVisibility());

        Bitmap plain = decode(proFile);
        // 1440 pixels is three times the picture's 480-pixel width.
        assertEquals(1440, plain.getWidth());
        // A painting is never marked, as the paint share dialog never marks it.
        assertTrue(plain.sameAs(decode(freeFile)));
    }

    @Test
    public void anAvatarEditedInTheNormalEditorIsSharedWithTheWatermarkForNonProUsersOnly() throws Exception {
        // The sample picture is copied to the path for avatar boy_avatar_1 and a-1, so this normal
        // editor opens a picture stored as an avatar.
        File avatar = new File(AvatarFileUtils.getAvatarPath("boy_avatar_1", "a-1"));
        // Without REPLACE_EXISTING, Files.copy throws if the avatar file already exists, so it
        // must be absent when the test starts.
        java.nio.file.Files.copy(new File("src/main/assets/PhotoEdit/BackgroundSample/bg_big_1.png").toPath(), avatar.toPath());
        PEMainNormalActivity activity = Robolectric.buildActivity(PEMainNormalActivity.class,
                new Intent().putExtra("intent_key_image_url", avatar.getPath())).setup().get();
        waitFor(() -> activity.zoomImageView.renderer.image != null);
        // The top-left pixel of the watermark drawable is the colour expected where the mark is
        // drawn.
        int mark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.common_water_mark_dle).getPixel(0, 0);
        File dir = new File(AvatarFileUtils.getShareRootDir(), "PhotoEditorShare");
        Dialog free = share(activity, null);
        File freeFile = dir.listFiles()[0];
        Bitmap marked = decode(freeFile);
        // A point 16 pixels in from the bottom-right corner lies inside the mark on a non-pro
        // share.
        assertEquals(mark, marked.getPixel(marked.getWidth() - 16, marked.getHeight() - 16));

        ConfigManager.getInstance().setSubscribed(true);
        share(activity, free);
        File[] both = dir.listFiles();
        // Of the two files, the one that is not freeFile is the pro share, which has no mark at
        // that point.
        Bitmap plain = decode(both[both[0].equals(freeFile) ? 1 : 0]);
        assertNotEquals(mark, plain.getPixel(plain.getWidth() - 16, plain.getHeight() - 16));
    }

    @Test
    public void avatarEditorSharesItsPictureWithAWatermarkForNonProUsersInsideThePickedBorder() throws Exception {
        Intent intent = new Intent().putExtra("intent_key_image_url", PICTURE);
        PEMainAvatarActivity activity = Robolectric.buildActivity(PEMainAvatarActivity.class, intent).setup().get();
        waitFor(() -> activity.zoomImageView.renderer.image != null);
        // "Background" reads on one line in the toolbar.
        assertEquals(1, ((android.widget.TextView) activity.findViewById(R.id.add_background_tv)).getLineCount());
        Dialog first = share(activity, null);
        File dir = new File(AvatarFileUtils.getShareRootDir(), "PhotoEditorShare");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        Bitmap marked = decode(files[0]);
        int mark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.common_water_mark_dle).getPixel(0, 0);
        assertEquals(mark, marked.getPixel(marked.getWidth() - 16, marked.getHeight() - 16));

        // A border is a ring round the picture: the picture still shows inside it.
        first.dismiss();
        activity.onAddBorderButtonClick(null);
        Dialog borders = ShadowDialog.getLatestDialog();
        RecyclerView grid = borders.findViewById(R.id.add_border_recyclerview);
        // Measuring and laying out the grid at 900 by 1600 makes RecyclerView bind its items;
        // before layout, findViewHolderForAdapterPosition finds no holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1600);
        // Setting ClickThrottle's static lastClickTime to 0 keeps the share click just made from
        // bearing on the border click that follows.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Item 3 is the border whose drawable, paint_more_border_3_dle, gives the ring colour
        // checked below.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Advances the main looper by one second so work delayed by the pick runs before OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        borders.findViewById(R.id.add_border_ok_tv).performClick();
        share(activity, borders);
        File[] both = dir.listFiles();
        Bitmap framed = decode(both[both[0].equals(files[0]) ? 1 : 0]);
        // The ring adds margin on every side: if margin came to 28 pixels, a 1000-pixel-wide share
        // would frame to 1056.
        int margin = PaintFileUtils.dpToPx(activity, 28f);
        assertEquals(marked.getWidth() + 2 * margin, framed.getWidth());
        int ring = BitmapFactory.decodeResource(activity.getResources(), R.drawable.paint_more_border_3_dle).getPixel(0, 0);
        // Pixel (5, 5) lies inside the margin, so it shows the ring's colour.
        assertEquals(ring, framed.getPixel(5, 5));
        // The ring stays in the margin: the whole picture, mark and edges, shows inside it.
        assertTrue(Bitmap.createBitmap(framed, margin, margin, marked.getWidth(), marked.getHeight()).sameAs(marked));
    }

    /**
     * Reads the whole file and decodes it; BitmapFactory gives null for bytes it cannot decode.
     */
    static Bitmap decode(File file) throws java.io.IOException {
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Clicks share and waits for a showing dialog that is not previous and contains share_img_iv,
     * which tells the share dialog apart from any other. Passing the dialog from an earlier step
     * keeps a stale dialog that is still the latest from being returned.
     */
    static Dialog share(Activity activity, Dialog previous) {
        activity.findViewById(R.id.share_btn).performClick();
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog != previous && dialog.isShowing() && dialog.findViewById(R.id.share_img_iv) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backLeavesAtOnceWithoutChangesAndAsksToDiscardWithThem() throws Exception {
        PEMainNormalActivity untouched = openEditor();
        // With no changes, the close button finishes the editor at once.
        untouched.findViewById(R.id.close_iv).performClick();
        assertTrue(untouched.isFinishing());

        PEMainNormalActivity activity = openEditor();
        addSticker(activity);
        // The close click comes right after addSticker's click, so lastClickTime is zeroed first
        // to let it register.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);

        activity.findViewById(R.id.close_iv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(activity.isFinishing());
        // The negative button closes the dialog and keeps the editor open.
        ask.findViewById(R.id.negative_btn).performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        // After one second on the main looper, back asks again with a new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        // Confirming discards the changes and finishes the editor.
        again.findViewById(R.id.positive_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarPicturesLoseOnlyTheirTransparentMargins() {
        // A new 4 by 3 bitmap is fully transparent. Only (3, 2), its bottom-right pixel, is set to
        // red, so cropping to the non-transparent pixels leaves a 1 by 1 bitmap holding that red.
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.setPixel(3, 2, Color.RED);
        Bitmap cropped = AvatarUtils.cropTransparentBorder(picture);
        assertEquals(1, cropped.getWidth());
        assertEquals(1, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }
}
