/*
 * Tests the clothes preview. Before each test the repository and database singletons and the
 * applied-avatar and clothes-template caches are reset, and a listener for the avatar-changed
 * event is registered. store inserts one main avatar whose coat and shoes share a given style and
 * loads it. open then starts the preview through PhotoEditUtils.openClothesPreview with a suit id
 * and waits until the suit list and both avatar views are drawn. Picking a suit restyles and
 * recolours only selectedAvatarInfo. Saving writes the suit onto the stored row, keeps the suit id
 * in KeyValueStore and fires the avatar-changed event.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.event.EventBus;
import app.event.EventListener;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.model.AvatarRecord;
import app.photoedit.util.PhotoEditUtils;
import app.prefs.KeyValueStore;
import avatar.storage.AvatarFileUtils;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import module.app.avatar.paint.coloring.pixel.core.feature.avatar.clothes.list.ClothesItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * The clothes screen: the suits of the avatar's gender, a tap dresses the preview, save keeps the
 * suit on the stored avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class APClothesPreviewActivityTest {
    /**
     * Set by the avatar-changed event; the save test waits on it.
     */
    private final AtomicBoolean changed = new AtomicBoolean();
    private final EventListener listener = (event, data) -> changed.set(true);

    @Before
    public void fresh() throws Exception {
        // Nulling each static instance makes getInstance build a new repository and database for
        // this test.
        for (Class<?> type : new Class<?>[]{AvatarRepository.class, AvatarDatabase.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // These statics are not cleared by the instance reset, so each test starts with them
        // unset.
        AvatarRepository.appliedAvatarInfo = null;
        AvatarRepository.clothesTemplate = null;
        EventBus.register("avatar_paint_avatar_changed", listener);
    }

    @After
    public void unregister() {
        EventBus.unregister(listener);
    }

    /**
     * Runs queued main-looper tasks between checks so background results get delivered, and fails
     * after 20 seconds.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AvatarUnit unitOf(APAvatarInfo info, String type) {
        for (AvatarUnit unit : info.avatarUnits) if (type.equals(unit.unitType)) return unit;
        throw new AssertionError(type);
    }

    /**
     * Every unit gets style 1 and colour 2, except coat and shoes, which take clothesStyle. The
     * wait on loadAvatars ensures the repository holds the avatar before the preview opens.
     */
    private static void store(String gender, int clothesStyle) throws InterruptedException {
        AvatarRecord record = new AvatarRecord();
        record.uuid = "mine";
        record.name = gender + "_avatar_1";
        record.gender = gender;
        record.isMain = true;
        record.units = "[{unitType:face,style:1,color:2},{unitType:hair,style:1,color:2},{unitType:lefteye,style:1,color:2},"
                + "{unitType:righteye,style:1,color:2},{unitType:mouth,style:1,color:2},{unitType:coat,style:" + clothesStyle + ",color:2},"
                + "{unitType:shoes,style:" + clothesStyle + ",color:2}]";
        AvatarDatabase.getInstance().insert(record);
        AtomicBoolean loaded = new AtomicBoolean();
        AvatarRepository.getInstance().loadAvatars(list -> loaded.set(true));
        waitUntil(loaded::get);
    }

    /**
     * The wait covers all async setup: the suit list's adapter, the preview's shoes and the
     * original avatar's face.
     */
    private static APClothesPreviewActivity open(String suit) throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditUtils.openClothesPreview(home, suit, "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        APClothesPreviewActivity activity = Robolectric.buildActivity(APClothesPreviewActivity.class, intent).setup().get();
        waitUntil(() -> activity.clothesRecyclerView.getAdapter() != null
                && activity.previewAvatarView.findViewWithTag("shoes") != null
                && activity.originalAvatarView.findViewWithTag("face") != null);
        return activity;
    }

    @Test
    public void pickingASuitDressesThePreviewAndSaveKeepsIt() throws Exception {
        store("boy", 1);
        APClothesPreviewActivity activity = open("suit_01");

        // The boy suits, the one passed in selected and worn.
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) activity.clothesRecyclerView.getAdapter();
        // The boy list holds two suits, and suit_01 sits at position 0.
        assertEquals(2, adapter.getItemCount());
        assertTrue(adapter.isSelected(0));
        // The coat colour 23 and shoes colour 19 come from suit_01, replacing the stored colour 2.
        assertEquals(23, unitOf(activity.selectedAvatarInfo, "coat").colorIndex);
        assertEquals(19, unitOf(activity.selectedAvatarInfo, "shoes").colorIndex);

        View list = activity.clothesRecyclerView;
        // A 1000x300 layout binds view holders, so position 1 can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        activity.clothesRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(adapter.isSelected(1));
        assertFalse(adapter.isSelected(0));
        // The suit selected before is drawn unselected again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        ClothesItem.ViewHolder first = (ClothesItem.ViewHolder) activity.clothesRecyclerView.findViewHolderForAdapterPosition(0);
        // The unselected holder shows the icon created from the drawable resource of the suit's
        // displayIcon.
        assertEquals(AvatarFileUtils.getDrawableResId(((ClothesItem) adapter.getItem(0)).clothingItem.displayIcon),
                shadowOf(first.iconView.getDrawable()).getCreatedFromResId());
        // suit_02 gives the coat style 2 with colour 27 and the shoes colour 16.
        assertEquals("suit_02", activity.selectedUnitId);
        AvatarUnit coat = unitOf(activity.selectedAvatarInfo, "coat");
        assertEquals(2, coat.styleIndex);
        assertEquals(27, coat.colorIndex);
        assertEquals(16, unitOf(activity.selectedAvatarInfo, "shoes").colorIndex);
        // The applied avatar still wears coat style 1, because a pick changes only the preview's
        // copy until save.
        assertEquals(1, unitOf(AvatarRepository.appliedAvatarInfo, "coat").styleIndex);

        activity.findViewById(R.id.tv_save).performClick();
        waitUntil(changed::get);

        List<AvatarRecord> rows = AvatarDatabase.getInstance().getAllAvatars();
        assertEquals(1, rows.size());
        // Save writes the suit's coat to the single row, and units the suit does not cover, such
        // as hair, keep their stored values.
        AvatarUnit storedCoat = unitOf(rows.get(0).toAvatarInfo(), "coat");
        assertEquals(2, storedCoat.styleIndex);
        assertEquals(27, storedCoat.colorIndex);
        assertEquals(1, unitOf(rows.get(0).toAvatarInfo(), "hair").styleIndex);
        // The picked suit id is kept under this key for the next opening.
        assertEquals("suit_02", KeyValueStore.getString("sp_key_avatar_clothes_selected_unit_id", ""));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void girlsGetTheGirlSuitsAndASuitColourOfMinusOneKeepsTheUnitsOwn() throws Exception {
        // Her Clothes style 3 gives her shoes of style 3: opened from the home page, which picks
        // no suit, the preview shows her wearing them.
        store("girl", 3);
        // Opening with suit id "0" applies no suit, so the preview must still draw her stored
        // style 3 shoes.
        APClothesPreviewActivity own = open("0");
        assertNotNull(((ImageView) own.previewAvatarView.findViewWithTag("shoes")).getDrawable());
        APClothesPreviewActivity activity = open("suit_12");
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) activity.clothesRecyclerView.getAdapter();
        // The girl list starts with suit_11, so suit_12 is selected at position 1.
        assertEquals("suit_11", ((ClothesItem) adapter.getItem(0)).clothingItem.unitId);
        assertTrue(adapter.isSelected(1));
        AvatarUnit shoes = unitOf(activity.selectedAvatarInfo, "shoes");
        // The shoes take style 2 from suit_12 but keep the stored colour 2.
        assertEquals(2, shoes.styleIndex);
        assertEquals(2, shoes.colorIndex);
    }
}
