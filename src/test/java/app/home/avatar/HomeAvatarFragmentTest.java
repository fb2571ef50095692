/*
 * Drives MainActivity under Robolectric to check the home tab's avatar pager. Seeded database rows
 * and files become pages, and deleting removes the record, its files and its page. The add button
 * routes through gender, rewarded-video, coin and subscription dialogs depending on the avatar
 * count. Each test seeds state first, then calls start() to build the activity, then waits,
 * because the pages only appear after background work posts back to the main looper. The
 * repository and database singletons are reset before every test, so rows and cached lists never
 * leak between tests.
 */
package app.home.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.avatar.limit.AvatarLimit;
import app.config.ConfigManager;
import app.feature.coin.AvatarLimitStore;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.model.AvatarRecord;
import app.features.avatar.gallery.adapter.AvatarPagerAdapter2;
import app.features.avatar.gallery.paint.PaintActions;
import app.paint.model.PaintItem;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.file.util.ClickThrottle;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.avatar.createavatar.APCreateAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.clothes.APClothesPreviewActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;

/**
 * The home tab of MainActivity: saved avatars and works in the pager, the empty state, delete
 * the avatar-count gates of the add button and the clothes of the avatar shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAvatarFragmentTest {
    /**
     * The saved-work file is this name plus "-0.png" under the my-art path, and the pager is
     * expected to turn it back into a PaintItem carrying this name.
     */
    private static final String WORK = "p0001_1_1_0_1_0_0"; // assets/animals/<WORK>
    /**
     * Assigned by start(); every shadowOf(activity) call that reads started intents depends on it
     * being set first.
     */
    private MainActivity activity;

    @Before
    public void freshSingletons() throws Exception {
        // Nulls the static instance field of both singletons by reflection, so the next
        // getInstance() builds a fresh object that sees only the rows this test seeds.
        for (Class<?> type : new Class<?>[]{AvatarRepository.class, AvatarDatabase.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Polls the condition and drains the main looper between checks, so background work that posts
     * results to the main thread can land; fails after 20 seconds of wall-clock time.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep gives worker threads time to run, since idling the looper only runs
            // main-thread work.
            Thread.sleep(20);
        }
        // A last idle runs any callbacks posted by the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) throws Exception {
        // The double-tap guard keeps its last tap time across tests (whose clocks restart).
        java.lang.reflect.Field lastTap = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // Zero makes every tap look like the first one, so consecutive clicks inside one test pass
        // the guard.
        lastTap.setLong(null, 0);
        view.performClick();
        // Idling lets handlers that post to the main thread, such as dialogs and pager updates,
        // finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each avatar gets a database row and two files: its image at getAvatarPath(name, uuid) and a
     * part file inside a folder named by the uuid. The delete test checks that both files are
     * gone. The name is always gender plus "_avatar_1", so b-2 becomes "girl_avatar_1".
     */
    private static void seedAvatar(String uuid, String gender, boolean main, long time) throws Exception {
        AvatarRecord record = new AvatarRecord();
        record.uuid = uuid;
        record.name = gender + "_avatar_1";
        record.gender = gender;
        record.isMain = main;
        record.units = "[]";
        record.createTime = time;
        AvatarDatabase.getInstance().insert(record);
        write(new File(AvatarFileUtils.getAvatarPath(record.name, uuid)));
        write(new File(new File(AvatarFileUtils.getAvatarDir(), uuid), "part.png"));
    }

    /**
     * Creates the parent folders and writes three bytes; only the file's existence matters. The
     * file is returned so callers can check it later.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private HomeAvatarFragment start() {
        // setup() carries the activity through create, start and resume, so the fragments are
        // attached when it returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is expected first in the fragment manager's list.
        return (HomeAvatarFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static AvatarPagerAdapter2 pages(HomeAvatarFragment home) {
        // Returns null until the fragment has built its pager and adapter; the wait helpers treat
        // null as "not ready".
        return home.avatarPager == null ? null : (AvatarPagerAdapter2) home.avatarPager.getAdapter();
    }

    private void waitForPages(HomeAvatarFragment home, int count) throws InterruptedException {
        waitUntil(() -> pages(home) != null && pages(home).getCount() == count);
    }

    /**
     * Tells dialogs apart by a view id that only their layout contains; the first match wins. It
     * returns "none" after dismiss() or when no dialog has been shown.
     */
    private static String dialogKind() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "none";
        if (dialog.findViewById(R.id.ll_boy) != null) return "gender";
        if (dialog.findViewById(R.id.coin_tv) != null) return "coins";
        if (dialog.findViewById(R.id.button_tv) != null) return "pro";
        if (dialog.findViewById(R.id.button_ll) != null) return "ad";
        return "other";
    }

    @Test
    public void pagerShowsSavedAvatarsThenWorksWithPageCount() throws Exception {
        // Two avatars plus one saved work give three pages. a-1, which has the earlier time, is
        // expected at page 0, and the work comes after the avatars.
        seedAvatar("a-1", "boy", true, 1);
        seedAvatar("b-2", "girl", false, 2);
        write(new File(PaintFileUtils.getMyArtPath(), WORK + "-0.png"));
        HomeAvatarFragment home = start();
        waitForPages(home, 3);

        assertEquals(View.VISIBLE, home.galleryIncludeView.getVisibility());
        assertEquals(View.GONE, home.noAvatarView.getVisibility());
        // The progress text is the one-based position over the page count: page 0 of 3 shows
        // "1/3".
        assertEquals("1/3", home.progressText.getText().toString());
        assertTrue(home.clothesButton.isEnabled());
        List<Object> items = pages(home).items;
        assertEquals("a-1", ((APAvatarInfo) items.get(0)).getUUid());
        assertEquals(WORK, ((PaintItem) items.get(2)).name);
        assertEquals("animals", ((PaintItem) items.get(2)).folder);
        // The fragment for page 0 must already have its view, so the avatar image is inflated.
        assertNotNull(pages(home).fragments.get(0).getView().findViewById(R.id.avatar_page_iv));

        // Jumping without animation lets the selection change apply on the next idle.
        home.avatarPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", home.progressText.getText().toString());
        assertTrue(pages(home).fragments.get(2) instanceof PaintActions);
        assertNotNull(pages(home).fragments.get(2).getView().findViewById(R.id.paint_page_iv));
        assertTrue(home.getSelectedItem() instanceof PaintItem);
        // A work has no clothes: the button is off there.
        assertFalse(home.clothesButton.isEnabled());
    }

    @Test
    public void theClothesButtonDressesTheAvatarShown() throws Exception {
        seedAvatar("a-1", "boy", true, 1);
        seedAvatar("b-2", "girl", false, 2);
        HomeAvatarFragment home = start();
        waitForPages(home, 2);
        // Page 1 is the girl avatar b-2. The clothes button must pass its gender as the extra and
        // make it the applied avatar.
        home.avatarPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        click(home.getView().findViewById(R.id.home_clothes_button_iv));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(APClothesPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("girl", intent.getStringExtra("intent_key_clothes_selected_product_id"));
        assertEquals("b-2", AvatarRepository.appliedAvatarInfo.getUUid());
    }

    @Test
    public void withoutAvatarsTheEmptyStateOpensTheMakerForTheChosenGender() throws Exception {
        // With no rows seeded, the empty view replaces the gallery.
        HomeAvatarFragment home = start();
        waitUntil(() -> home.noAvatarView.getVisibility() == View.VISIBLE
                && home.galleryIncludeView.getVisibility() == View.GONE);

        click(home.getView().findViewById(R.id.iv_gender_female));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(APCreateAvatarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("girl", intent.getStringExtra("intent_key_gender"));
    }

    @Test
    public void deletingTheMainAvatarRemovesRecordFilesAndPageAndMovesTheMainFlag() throws Exception {
        // a-1 is the main avatar, so deleting it must move the main flag to b-2, the only avatar
        // left.
        seedAvatar("a-1", "boy", true, 1);
        seedAvatar("b-2", "girl", false, 2);
        HomeAvatarFragment home = start();
        waitForPages(home, 2);
        assertTrue(home.deleteButton.isEnabled());

        click(home.deleteButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously after the positive button, hence the wait for one page.
        waitForPages(home, 1);

        List<AvatarRecord> rows = AvatarDatabase.getInstance().getAllAvatars();
        assertEquals(1, rows.size());
        assertEquals("b-2", rows.get(0).uuid);
        assertTrue(rows.get(0).isMain);
        assertFalse(new File(AvatarFileUtils.getAvatarPath("boy_avatar_1", "a-1")).exists());
        assertFalse(new File(AvatarFileUtils.getAvatarDir(), "a-1").exists());
        assertEquals("b-2", ((APAvatarInfo) home.getSelectedItem()).getUUid());
        // With a single page left, the progress text is hidden.
        assertEquals(View.GONE, home.progressText.getVisibility());
        assertFalse(home.deleteButton.isEnabled()); // the last avatar cannot be deleted
    }

    @Test
    public void deletingAWorkRemovesItsFileAndItsPage() throws Exception {
        seedAvatar("a-1", "boy", true, 1);
        // The file is kept so the test can check it is deleted.
        File work = write(new File(PaintFileUtils.getMyArtPath(), WORK + "-0.png"));
        HomeAvatarFragment home = start();
        waitForPages(home, 2);
        home.avatarPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();

        click(home.deleteButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForPages(home, 1);

        assertFalse(work.exists());
        assertTrue(home.getSelectedItem() instanceof APAvatarInfo);
        // Deleting a work leaves the avatar row untouched.
        assertEquals(1, AvatarDatabase.getInstance().getAllAvatars().size());
    }

    @Test
    public void addingAnAvatarIsGatedByCountForFreeUsers() throws Exception {
        seedAvatar("a-1", "boy", true, 1);
        HomeAvatarFragment home = start();
        waitForPages(home, 1);
        View add = home.getView().findViewById(R.id.iv_avatar_add);
        // Overwriting this list's contents drives the count the add button reads, without seeding
        // more rows.
        AvatarRepository repository = AvatarRepository.getInstance();

        // One avatar: straight to the gender choice, which opens the maker.
        click(add);
        assertEquals("gender", dialogKind());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_boy));
        assertEquals("boy", shadowOf(activity).getNextStartedActivity().getStringExtra("intent_key_gender"));

        // Two: a rewarded video first; the gender choice once it was watched.
        repository.avatars = avatars(2);
        // With two avatars the same button now shows the ad dialog instead of the gender choice.
        click(add);
        assertEquals("ad", dialogKind());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_ll));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gender", dialogKind());
        ShadowDialog.getLatestDialog().dismiss();

        // At the limit (3) with 200 coins or more: pay 200 coins, the limit grows by one.
        assertEquals(3, AvatarLimit.getLimit());
        AvatarLimitStore.getInstance().spendCoins(AvatarLimitStore.getInstance().getCoins()); // the start's daily bonus
        // 250 coins cover the 200 price and leave 50 to check the charge.
        AvatarLimitStore.getInstance().addCoins(250);
        repository.avatars = avatars(3);
        click(add);
        assertEquals("coins", dialogKind());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_ll));
        // 250 - 200 = 50, and the limit goes from 3 to 4.
        assertEquals(50, AvatarLimitStore.getInstance().getCoins());
        assertEquals(4, AvatarLimit.getLimit());
        assertEquals("gender", dialogKind());
        ShadowDialog.getLatestDialog().dismiss();

        // At the new limit without enough coins: the subscription offer.
        repository.avatars = avatars(4);
        // Four avatars reach the new limit of 4, and 50 coins are below 200, so the subscription
        // offer is shown.
        click(add);
        assertEquals("pro", dialogKind());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_tv));
        assertEquals(PTSubscribeMultiPriceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Five or more: the subscription offer whatever the coins; pro users are never gated.
        AvatarLimitStore.getInstance().addCoins(1000);
        repository.avatars = avatars(5);
        click(add);
        assertEquals("pro", dialogKind());
        ShadowDialog.getLatestDialog().dismiss();
        // A subscription alone lifts the gate. Coins stay at 50 + 1000 = 1050, so nothing is
        // charged.
        ConfigManager.getInstance().setSubscribed(true);
        click(add);
        assertEquals("gender", dialogKind());
        assertEquals(1050, AvatarLimitStore.getInstance().getCoins());
    }

    /**
     * Builds in-memory avatar infos with distinct uuids "u0", "u1" and so on; the gate only looks
     * at how many there are.
     */
    private static List<APAvatarInfo> avatars(int count) {
        List<APAvatarInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            APAvatarInfo info = new APAvatarInfo();
            info.uuid = "u" + i;
            info.name = "boy_avatar_1";
            info.gender = "boy";
            list.add(info);
        }
        return list;
    }
}
