/*
 * Drives the avatar editor through the same PhotoEditUtils openers the home screen uses. Before
 * each test the repository and database singletons and their static caches are reset, and a
 * listener is registered for the create-success event. A polling wait then lets background loading
 * finish until the unit tabs, the selected unit, the drawn face and the colour pages exist.
 * Helpers read drawn part bitmaps and tap items in a unit tab after forcing a layout. The tests
 * cover creating and editing avatars, what tabs select when the template arrives late, the rules
 * template avatars follow, out-of-palette colours, empty slots and the question asked on close.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.avatar.saver.AvatarSaver;
import app.event.EventBus;
import app.event.EventListener;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.model.AvatarRecord;
import app.photoedit.util.PhotoEditUtils;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.TabItemInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import paint.palette.ColorPickerFragment;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.adapter.AvatarUnitFragment;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * The avatar editor as the home screen opens it: tabs of units, items and colours that change
 * the drawn avatar, save into the avatar table, and the question before leaving with changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class APCreateAvatarActivityTest {
    /**
     * Holds the Bundle of each create-success event in arrival order; save() waits until it is
     * non-empty, and the tests read the edit flags from its first entry.
     */
    private final List<Bundle> saved = new ArrayList<>();
    private final EventListener listener = (event, data) -> saved.add(data);

    @Before
    public void fresh() throws Exception {
        // The repository and database keep their singleton in a static field named instance.
        // Nulling it by reflection makes getInstance build new objects, so no cached state from an
        // earlier test carries over.
        for (Class<?> type : new Class<?>[]{AvatarRepository.class, AvatarDatabase.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // These static caches are not cleared by the instance reset, so each is nulled on its own.
        AvatarRepository.cachedBoyAvatar = AvatarRepository.cachedGirlAvatar = AvatarRepository.appliedAvatarInfo = null;
        AvatarRepository.boyFeatureUiInfo = AvatarRepository.girlFeatureUiInfo = null;
        // Registered before any editor opens so that no save is missed; it is unregistered after
        // each test so listeners don't pile up across tests.
        EventBus.register("avatar_paint_create_avatar_success", listener);
    }

    @After
    public void unregister() {
        EventBus.unregister(listener);
    }

    /**
     * Polls the condition and runs queued main-looper tasks between checks, so results posted back
     * from background threads get delivered. It fails after 20 seconds. The final idle runs
     * whatever the last successful step posted.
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

    /**
     * The starter calls a PhotoEditUtils opener on a plain activity. The intent it records is
     * replayed into a built APCreateAvatarActivity, and the wait then covers all the async setup
     * the tests touch.
     */
    private static APCreateAvatarActivity open(Consumer<Activity> starter) throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        APCreateAvatarActivity activity = Robolectric.buildActivity(APCreateAvatarActivity.class, intent).setup().get();
        waitUntil(() -> activity.avatarPagerAdapter != null && activity.selectedUnit != null
                && activity.avatarView.findViewWithTag("face") != null && activity.colorPagerAdapter != null);
        return activity;
    }

    /**
     * Throws an AssertionError carrying the type, so a missing unit fails the test by name.
     */
    private static AvatarUnit unitOf(APAvatarInfo info, String type) {
        for (AvatarUnit unit : info.avatarUnits) if (type.equals(unit.unitType)) return unit;
        throw new AssertionError(type);
    }

    /**
     * Each part is an ImageView in avatarView tagged with its unit type. A part drawn with any
     * drawable other than a BitmapDrawable would throw a ClassCastException here.
     */
    private static Bitmap drawn(APCreateAvatarActivity activity, String type) {
        return ((BitmapDrawable) ((ImageView) activity.avatarView.findViewWithTag(type)).getDrawable()).getBitmap();
    }

    /** A pixel inside the face, below the eyes (see AvatarSvgUtilsTest). */
    private static int faceColour(APCreateAvatarActivity activity) {
        Bitmap face = drawn(activity, "face");
        // The OR forces full alpha so the value compares with Color.parseColor results. The sample
        // sits at the horizontal centre, five eighths down; a 200x200 bitmap, for example, is read
        // at (100, 125).
        return face.getPixel(face.getWidth() / 2, face.getHeight() * 5 / 8) | 0xFF000000;
    }

    /** Taps item `position` of the unit tab of that type (the tab must be the current page). */
    private static void pickItem(APCreateAvatarActivity activity, String type, int position) {
        // Running queued work first lets a page that was just switched to create its fragment.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AvatarUnitFragment && type.equals(((AvatarUnitFragment) fragment).tabItem.unitType)) {
                RecyclerView list = ((AvatarUnitFragment) fragment).recyclerView;
                // An exact 1000x1000 measure and layout binds view holders for the first
                // positions; without a layout, findViewHolderForAdapterPosition has nothing to
                // return.
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 1000);
                // position is the adapter position in the tab's list, not a style index; the first
                // test expects position p to give style p + 1.
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page for " + type);
    }

    /**
     * The wait ends only when the create-success event has arrived, so the assertions after a save
     * see the finished write.
     */
    private void save(APCreateAvatarActivity activity) throws InterruptedException {
        activity.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> !saved.isEmpty());
    }

    @Test
    public void newAvatarTakesPickedItemAndColoursAndIsSavedWithItsImage() throws Exception {
        APCreateAvatarActivity activity = open(home -> PhotoEditUtils.openAvatarCreate(home, "boy", false));
        ViewPager tabs = activity.findViewById(R.id.vp_avatar_unit_list);
        // The boy editor shows five unit tabs, while the avatar itself carries seven units.
        assertEquals(5, tabs.getAdapter().getCount());
        APAvatarInfo avatar = activity.avatarView.getSelectedAvatarInfo();
        assertEquals(7, avatar.avatarUnits.size());

        // Picking the other face style redraws the face.
        int otherStyle = unitOf(avatar, "face").styleIndex == 1 ? 1 : 0;
        Bitmap before = drawn(activity, "face");
        pickItem(activity, "face", otherStyle);
        assertEquals(otherStyle + 1, unitOf(avatar, "face").styleIndex);
        // sameAs compares pixels, so this proves the redraw changed the picture and did not merely
        // swap in an equal bitmap.
        assertFalse(before.sameAs(drawn(activity, "face")));

        // A swatch of the colour rows, then the colour wheel, paint the face.
        ColorPickerFragment page = (ColorPickerFragment) activity.colorPagerAdapter.fragmentCache.get(activity.colorViewPager.getCurrentItem());
        ((ViewGroup) ((TableRow) page.colorTableLayout.getChildAt(0)).getChildAt(5)).getChildAt(0).performClick();
        // Row 0 begins the group, so cell 5 of row 0 is colour 5 of the current page's group.
        String skin = activity.colorPagerAdapter.groups.get(activity.colorViewPager.getCurrentItem()).colors.get(5);
        assertEquals(Color.parseColor(skin), faceColour(activity));
        // After a single ACTION_UP at (1,1), the face must show whatever colour the wheel reports;
        // comparing hex strings makes a mismatch readable.
        long now = SystemClock.uptimeMillis();
        activity.circleColorPicker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        int wheel = activity.circleColorPicker.getColor() | 0xFF000000;
        assertEquals(Integer.toHexString(wheel), Integer.toHexString(faceColour(activity)));
        // hasChanges is what makes closing ask first, as the last test shows.
        assertTrue(activity.hasChanges);

        save(activity);

        // A first new avatar becomes the only row and is marked main.
        List<AvatarRecord> rows = AvatarDatabase.getInstance().getAllAvatars();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isMain);
        APAvatarInfo stored = rows.get(0).toAvatarInfo();
        assertEquals(otherStyle + 1, unitOf(stored, "face").styleIndex);
        // Color.rgb rebuilds the wheel colour at full alpha, so the stored colour string must
        // parse to the wheel's RGB with opaque alpha.
        assertEquals(Color.rgb(Color.red(wheel), Color.green(wheel), Color.blue(wheel)), Color.parseColor(unitOf(stored, "face").color));
        // The avatar's image is written to a path built from its name and uuid, and it must not be
        // empty.
        assertTrue(new File(AvatarFileUtils.getAvatarPath(stored.name, stored.uuid)).length() > 0);
        // A false edit-mode flag marks a creation rather than an edit.
        assertFalse(saved.get(0).getBoolean("key_avatar_edit_mode"));
        assertEquals(stored.uuid, AvatarRepository.getInstance().currentAvatar.uuid);
        assertTrue(activity.isFinishing());
        // Finishing with RESULT_OK tells the opener that the editor closed after a save.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Inserts one main girl avatar row: face and hair take the given colour indices, the other
     * units colour 4, and all units style 1. It then loads avatars through the repository and
     * waits, returning the first listed avatar, which openAvatarEdit with index 0 opens.
     */
    private static APAvatarInfo store(int faceColour, int hairColour) throws InterruptedException {
        AvatarRecord mine = new AvatarRecord();
        mine.uuid = "mine";
        mine.name = "girl_avatar_2";
        mine.gender = "girl";
        mine.isMain = true;
        mine.units = "[{unitType:face,style:1,color:" + faceColour + "},{unitType:hair,style:1,color:" + hairColour + "},"
                + "{unitType:lefteye,style:1,color:4},{unitType:righteye,style:1,color:4},{unitType:mouth,style:1,color:4},"
                + "{unitType:coat,style:1,color:4}]";
        AvatarDatabase.getInstance().insert(mine);
        AtomicReference<List<APAvatarInfo>> loaded = new AtomicReference<>();
        AvatarRepository.getInstance().loadAvatars(loaded::set);
        waitUntil(() -> loaded.get() != null);
        return loaded.get().get(0);
    }

    @Test
    public void editingAStoredAvatarRewritesItsRow() throws Exception {
        APAvatarInfo listed = store(4, 4);

        // Index 0 opens the first avatar in the repository's list, the row that store just
        // inserted and loaded.
        APCreateAvatarActivity activity = open(home -> PhotoEditUtils.openAvatarEdit(home, 0));
        assertTrue(activity.isEditing);
        APAvatarInfo edited = activity.avatarView.getSelectedAvatarInfo();
        assertEquals("mine", edited.uuid);
        // The editor works on its own object, so the hair pick below changes edited while listed
        // keeps style 1.
        assertNotSame(listed, edited);

        // The hair tab's first item is style 1 for a boy but style 3 for a girl.
        ((ViewPager) activity.findViewById(R.id.vp_avatar_unit_list)).setCurrentItem(1);
        pickItem(activity, "hair", 0);
        assertEquals("hair", activity.selectedUnit.unitType);
        assertEquals(3, unitOf(edited, "hair").styleIndex);
        assertEquals(1, unitOf(listed, "hair").styleIndex);
        // The share dialog's watermarked copy of the old picture goes with the save.
        File stale = new File(AvatarFileUtils.getAvatarPath(edited.name, "mine_watermark"));
        // mkdirs comes first because the avatar folder may not exist yet; createNewFile must
        // return true so the later exists() check tests the save.
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        save(activity);
        assertFalse(stale.exists());

        List<AvatarRecord> rows = AvatarDatabase.getInstance().getAllAvatars();
        // Editing rewrites the existing row instead of adding a second one.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isMain);
        assertEquals(3, unitOf(rows.get(0).toAvatarInfo(), "hair").styleIndex);
        assertTrue(saved.get(0).getBoolean("key_avatar_edit_mode"));
        assertTrue(saved.get(0).getBoolean("key_avatar_has_edited"));
        // The clothes screen dresses the applied avatar: it is the avatar as saved, also after a reload.
        assertEquals(3, unitOf(AvatarRepository.appliedAvatarInfo, "hair").styleIndex);
        AtomicReference<List<APAvatarInfo>> reloaded = new AtomicReference<>();
        AvatarRepository.getInstance().loadAvatars(reloaded::set);
        waitUntil(() -> reloaded.get() != null);
        assertSame(reloaded.get().get(0), AvatarRepository.appliedAvatarInfo);
    }

    @Test
    public void tabsFrameTheStylesOfANewAvatarThatComesAfterThem() throws Exception {
        // A job that waits on the latch holds a worker of AvatarSaver, so the template avatar
        // arrives only after the unit tabs are built.
        CountDownLatch late = new CountDownLatch(1);
        AvatarSaver saver = AvatarSaver.getInstance();
        saver.worker.execute(saver.new Job(Integer.MAX_VALUE, () -> {
            try {
                late.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoEditUtils.openAvatarCreate(home, "girl", false);
        APCreateAvatarActivity activity = Robolectric.buildActivity(APCreateAvatarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waiting only for the tabs before the latch is released guarantees that the tabs come
        // first.
        waitUntil(() -> activity.avatarPagerAdapter != null);
        late.countDown();
        waitUntil(() -> activity.avatarView.findViewWithTag("face") != null);

        APAvatarInfo avatar = activity.avatarView.getSelectedAvatarInfo();
        for (TabItemInfo tab : activity.avatarPagerAdapter.featureUiInfo.items) {
            // Each tab's selected item must carry the style index that the late avatar wears in
            // that unit.
            assertEquals(tab.unitType, unitOf(avatar, tab.unitType).styleIndex, tab.selectedResItem.index);
        }
        RecyclerView faces = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AvatarUnitFragment && "face".equals(((AvatarUnitFragment) fragment).tabItem.unitType)) {
                faces = ((AvatarUnitFragment) fragment).recyclerView;
            }
        }
        faces.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        faces.layout(0, 0, 1000, 1000);
        // Positions are style minus one, and two face styles are assumed: for style 2, position 1
        // has a frame and position 0 has none.
        int framed = unitOf(avatar, "face").styleIndex - 1;
        assertTrue(faces.findViewHolderForAdapterPosition(framed).itemView.getBackground() != null);
        assertTrue(faces.findViewHolderForAdapterPosition(1 - framed).itemView.getBackground() == null);
    }

    @Test
    public void newAvatarsWearOnlyStylesTheirTabsOfferWithMatchingEyes() throws Exception {
        List<APAvatarInfo> made = new ArrayList<>();
        // Twenty template avatars alternate boy and girl, and each one comes back through the
        // callback; the wait counts them.
        for (int i = 0; i < 20; i++) {
            AvatarSaver.getInstance().loadTemplateAvatar(i % 2 == 0 ? "boy" : "girl", made::add);
        }
        waitUntil(() -> made.size() == 20);
        boolean coatHasItsOwnColour = false;
        for (APAvatarInfo avatar : made) {
            for (TabItemInfo tab : AvatarConfigLoader.loadUnitTypeConfig(avatar.gender).items) {
                int style = unitOf(avatar, tab.unitType).styleIndex;
                // Every unit that has a tab must wear a style that the tab offers, so a template
                // avatar never shows a style the user can't pick.
                assertTrue(avatar.gender + " " + tab.unitType + " " + style, tab.items.stream().anyMatch(item -> item.index == style));
            }
            assertEquals(unitOf(avatar, "lefteye").styleIndex, unitOf(avatar, "righteye").styleIndex);
            assertEquals(unitOf(avatar, "lefteye").colorIndex, unitOf(avatar, "righteye").colorIndex);
            // Only one of the twenty avatars needs a coat colour differing from its face colour,
            // so some avatars may share the two.
            coatHasItsOwnColour |= unitOf(avatar, "coat").colorIndex != unitOf(avatar, "face").colorIndex;
        }
        assertTrue(coatHasItsOwnColour);
    }

    @Test
    public void colourIndexOutsideThePaletteSelectsNoColourAndDrawsThePartGrey() throws Exception {
        // Face colour 0 and hair colour 33 both give an empty selectedColorHex below, so neither
        // index selects a palette colour.
        store(0, 33);
        APCreateAvatarActivity activity = open(home -> PhotoEditUtils.openAvatarEdit(home, 0));
        assertEquals("face", activity.selectedUnit.unitType);
        assertEquals("", activity.selectedColorHex);
        // With no palette colour, the face is drawn in the fixed grey #A5A5A5.
        assertEquals(Color.parseColor("#A5A5A5"), faceColour(activity));

        ((ViewPager) activity.findViewById(R.id.vp_avatar_unit_list)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hair", activity.selectedUnit.unitType);
        assertEquals("", activity.selectedColorHex);
    }

    @Test
    public void editingAnEmptySlotStartsANewAvatar() throws Exception {
        // A null entry at index 0 makes the editor start a new avatar instead of editing, and the
        // result is a girl.
        AvatarRepository.getInstance().avatars.add(null);
        APCreateAvatarActivity activity = open(home -> PhotoEditUtils.openAvatarEdit(home, 0));
        assertEquals("girl", activity.avatarView.getSelectedAvatarInfo().getGender());
    }

    @Test
    public void closeLeavesAtOnceUntilSomethingChangedThenAsksFirst() throws Exception {
        // An untouched editor finishes on close with no dialog.
        APCreateAvatarActivity untouched = open(home -> PhotoEditUtils.openAvatarCreate(home, "girl", false));
        untouched.findViewById(R.id.iv_close).performClick();
        assertTrue(untouched.isFinishing());

        APCreateAvatarActivity changed = open(home -> PhotoEditUtils.openAvatarCreate(home, "girl", false));
        // One picked item sets hasChanges, so close now shows an AlertDialog instead of finishing.
        pickItem(changed, "face", 1);
        changed.findViewById(R.id.iv_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertFalse(changed.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(changed.isFinishing());
        changed.findViewById(R.id.iv_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed.isFinishing());
        assertTrue(AvatarDatabase.getInstance().getAllAvatars().isEmpty());
    }
}
