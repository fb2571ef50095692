/*
 * Tests the screen that decorates a saved picture. Typed text is added over the picture, a border
 * picked in a grid frames it, and the remove-watermark entry leads non-subscribers to the
 * subscription screen and is hidden for subscribers. Each test first writes a blank 20x20 png into
 * My Art and opens the screen on its path.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.paint.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.config.ConfigManager;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;

/** The "more" screen, opened after a save with the saved wallpaper (as PictureResultCallback does). */
@RunWith(RobolectricTestRunner.class)
public class PaintMoreActivityTest {
    private static PaintMoreActivity open() throws Exception {
        // The screen reads the picture from key_image_path, so the file has to exist first; its
        // content does not matter to these tests.
        File saved = new File(PaintFileUtils.getMyArtPath(), "p0007_12_3_0_1_0_0-0.png");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintMoreActivity.class)
                .putExtra("key_image_path", saved.getPath());
        return Robolectric.buildActivity(PaintMoreActivity.class, intent).setup().get();
    }

    @Test
    public void addTextPutsTheTypedTextOverThePicture() throws Exception {
        PaintMoreActivity activity = open();
        activity.findViewById(R.id.add_text_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addeditwords)).setText("Hello");
        // The dialog's content view holds one panel whose last child is the OK button. The test
        // finds that button by position, so reordering the layout breaks it.
        ViewGroup panel = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        panel.getChildAt(panel.getChildCount() - 1).performClick(); // OK

        // The text is expected as a new last child of the picture's parent, drawn on top of the
        // image.
        ViewGroup picture = (ViewGroup) activity.mCurrentImageIv.getParent();
        View added = picture.getChildAt(picture.getChildCount() - 1);
        assertEquals("Hello", ((TextView) added).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBorderPickedInTheGridFramesThePicture() throws Exception {
        PaintMoreActivity activity = open();
        activity.findViewById(R.id.add_border_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.add_border_recyclerview);
        // The grid is measured and laid out by hand so RecyclerView creates view holders; without
        // that, findViewHolderForAdapterPosition(3) returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1600);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the double-tap guard
        dialog.findViewById(R.id.add_border_ok_tv).performClick();

        // Border 3 sets that drawable as the frame background and insets the picture by 20 dp of
        // padding.
        assertEquals(R.drawable.paint_more_border_3_dle, shadowOf(activity.mCurrentImageBorderIv.getBackground()).getCreatedFromResId());
        assertEquals(PaintFileUtils.dpToPx(activity, 20f), activity.mCurrentImageIv.getPaddingLeft());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void removeWatermarkOpensTheSubscriptionForNonProUsersOnly() throws Exception {
        PaintMoreActivity activity = open();
        View removeWatermark = activity.findViewById(R.id.remove_watermark_cl);
        assertEquals(View.VISIBLE, removeWatermark.getVisibility());
        removeWatermark.performClick();
        // The subscription screen is started for a result, which this screen waits on.
        Intent subscribe = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PTSubscribeMultiPriceActivity.class.getName(), subscribe.getComponent().getClassName());
        // A completed subscription closes the screen.
        shadowOf(activity).receiveResult(subscribe, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // A fresh screen is opened after subscribing, and on that screen the entry is gone.
        ConfigManager.getInstance().setSubscribed(true);
        assertEquals(View.GONE, open().findViewById(R.id.remove_watermark_cl).getVisibility());
    }
}
