/*
 * Rebuilds MainActivity as a rotation would and renders its whole window into a fixed-size bitmap.
 * It then checks that the home tab shows and the daily bonus dialog is up. A second controller
 * clicks each of the four tabs in turn and re-creates the screen after each click, checking that
 * the same tab comes back visible and selected.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.main;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The start: launches MainActivity, which opens the daily bonus, and writes a picture of its first
 * screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Test
    public void startsOnTheHomeTabAndDrawsTheFirstScreen() throws Exception {
        // Turning the phone re-creates the screen: it shows its tabs again.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // Runs the work posted during creation, so the tabs and the bonus dialog exist before
        // anything is measured or checked.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out by hand with EXACTLY specs gives the decor view a fixed
        // 1080x1920 frame; without a size the drawn picture would be blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
        // The test takes fragment index n to be tab n, so index 0 is the home tab.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isVisible());
        // A new user is due a sign-in: the daily bonus opens by itself.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.layout_day1) != null));
        // Turning the phone on any tab comes back on that tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab = 0; tab < 4; tab++) {
            ((LinearLayout) controller.get().findViewById(R.id.main_tab_bar)).getChildAt(tab).performClick();
            // The same controller is re-created each round, so the selected tab has to survive a
            // rebuild rather than come from a fresh start.
            activity = controller.recreate().get();
            assertTrue(activity.getSupportFragmentManager().getFragments().get(tab).isVisible());
            assertTrue(((LinearLayout) activity.findViewById(R.id.main_tab_bar)).getChildAt(tab).isSelected());
        }
    }
}
