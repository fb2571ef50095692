/*
 * Opens the library tab of MainActivity and checks paint cells: the tags on a coin-locked paint,
 * the price in its unlock dialog, that a double tap charges once, and that a fully painted number
 * paint opens its finished dialog. openCell builds a fresh activity every time it is called and
 * returns a bound cell, so each test starts from a new screen.
 */
package app.home.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.dialog.PromptDialogTest;
import app.feature.coin.AvatarLimitStore;
import app.paint.model.PaintItem;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import paint.file.util.PaintFileUtils;
import paint.region.ColorRegionLoader;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;

/**
 * The library tab of MainActivity: the asset paints with their pictures and tags; a tap runs the
 * unlock gate.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintLibraryFragmentTest {

    /** Opens tab 1 of a new MainActivity and returns the laid-out cell of the paint named (null: the first cell). */
    public static View openCell(String name) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // The library is expected second in the fragment manager's list, after home.
        PaintLibraryFragment library = (PaintLibraryFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(library.isVisible());
        // Adapter positions are the paint's index plus one. A name that is not found, or null,
        // leaves position 0.
        int position = 0;
        for (PaintItem item : library.paints) {
            if (item.name.equals(name)) position = library.paints.indexOf(item) + 1;
        }
        // Scrolling and idling bind the holder; without them findViewHolderForAdapterPosition can
        // return null for an off-screen position.
        library.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return library.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aCoinLockedPaintShowsItsTagsAndAsksForThePriceItsNameCarries() throws Exception {
        View cell = openCell("p0006_4_1_0_0_11_0"); // level 11: 30 coins
        assertEquals(View.VISIBLE, cell.findViewById(R.id.paint_tag_iv).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.custom_color_coin_iv).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.number_paint_tag_cv).getVisibility());
        // Drawing the cell writes the picture that the unlock dialogs show.
        File preview = new File(PhotoEditUtils.getSvgPreviewPath("p0006_4_1_0_0_11_0"));
        // The poll keeps the tap from happening before the picture file exists.
        PromptDialogTest.waitFor(preview::exists);

        PromptDialogTest.tap(cell);
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.coin_purchase_tv);
        assertEquals("30", price.getText().toString());
    }

    @Test
    public void aDoubleTapChargesOnceAndTheBoughtCellDropsItsCoinBadge() throws Exception {
        View cell = openCell("p0006_4_1_0_0_11_0");
        AvatarLimitStore coins = AvatarLimitStore.getInstance();
        // Exactly 50 coins, so the 30-coin price leaves 20.
        coins.spendCoins(coins.getCoins());
        coins.addCoins(50);
        int shown = ShadowDialog.getShownDialogs().size();
        PromptDialogTest.click(cell);
        // An unguarded second click right after the guarded one must not open another dialog; the
        // shown count rises by exactly one.
        cell.performClick();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        PromptDialogTest.tap(PromptDialogTest.view(R.id.coin_purchase_ll));
        // 50 - 30 = 20.
        assertEquals(20, coins.getCoins());
        // Idling lets the cell rebind after the purchase, so its coin badge is hidden.
        PromptDialogTest.idle();
        assertEquals(View.GONE, cell.findViewById(R.id.paint_tag_iv).getVisibility());
    }

    @Test
    public void aNumberPaintPaintedToTheEndOpensItsFinishedDialog() throws Exception {
        PaintItem item = new PaintItem("p0001_1_1_0_1_0_0", "animals");
        String uri = PhotoEditUtils.getAssetUri(item);
        // Stores a last-paint value and a path total of 1 for this paint, and adds one entry to
        // the color list parsed for its uri. Together these make the tap open the finished dialog
        // instead of the editor.
        KeyValueStore.putInt("sp_filename_last_paint", item.name, 1);
        KeyValueStore.putInt("sp_filename_number_paint", PaintFileUtils.buildPaintFileName(
                PaintFileUtils.getFileNameWithoutExtension(uri), 1) + "-path_total_count", 1);
        ColorRegionLoader.parseColorList(uri).add("7");

        PromptDialogTest.tap(openCell(item.name));
        assertNotNull(PromptDialogTest.view(R.id.share_video_view));
    }
}
