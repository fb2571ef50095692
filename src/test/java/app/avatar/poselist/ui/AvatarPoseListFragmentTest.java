/*
 * Robolectric tests that drive the pose template list inside its two host screens. Each test
 * starts from a reset repository and database holding one main boy avatar, then builds the host
 * activity. loaded waits until the adapter holds the expected row count and the named template
 * files exist. click then taps rows, and the checks read results, started activities and dialogs
 * through Robolectric shadows. Rows are addressed by adapter position, so the tests depend on six
 * rows in avatar mode and three in artist mode.
 */
package app.avatar.poselist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.avatar.poselist.ui.holder.ItemViewHolder;
import app.config.ConfigManager;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.model.AvatarRecord;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.file.util.ClickThrottle;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.artist.artisttemplates.APArtistTemplatesGalleryActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.main.MainActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addavatar.PESelectAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.subscribe.multiprice.PTSubscribeMultiPriceActivity;

/**
 * The template list: avatar mode in PESelectAvatarActivity (avatar_template_list_default.yaml),
 * artist mode as tab 1 of MainActivity (artist_template_list_default.yaml).
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarPoseListFragmentTest {
    /**
     * Prefix of the pose asset paths; tests append an index and .png, as in POSE + "1.png".
     */
    private static final String POSE = "file:///android_asset/avatar/poses/boy_pose_0";

    @Before
    public void oneBoyAvatar() throws Exception {
        // Clears the static instance field of both singletons by reflection, so each test gets a
        // fresh repository and database instead of ones left by an earlier test.
        for (Class<?> type : new Class<?>[]{AvatarRepository.class, AvatarDatabase.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        AvatarRecord record = new AvatarRecord();
        record.uuid = "boy-1";
        record.name = "boy_avatar_1";
        record.gender = "boy";
        record.isMain = true;
        record.units = "[]";
        // Inserted before any test builds its activity.
        AvatarDatabase.getInstance().insert(record);
    }

    /**
     * Polls the condition, idling the main looper between 20 ms sleeps, and fails after 30
     * seconds. The final idle runs work posted by the step that made the condition true.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) throws Exception {
        // The double-tap guard keeps its last tap time across tests (whose clocks restart).
        java.lang.reflect.Field lastTap = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        // Runs the tap, then idles the looper so work the click posted has finished before
        // assertions.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the rows and for the template pictures the cells asked for. */
    private static AvatarPoseListFragment loaded(FragmentActivity activity, int rows, String... urls) throws InterruptedException {
        // Waits for any fragment to attach, then keeps the last AvatarPoseListFragment found.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
        AvatarPoseListFragment list = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AvatarPoseListFragment) list = (AvatarPoseListFragment) f;
        }
        // Copied into an effectively final local so the lambdas below can capture it.
        AvatarPoseListFragment fragment = list;
        waitUntil(() -> fragment.adapter != null && fragment.adapter.getItemCount() == rows);
        for (String url : urls) {
            // A template counts as ready once findExistingFile returns a non-empty path; later
            // assertions compare against that path.
            waitUntil(() -> !AvatarFileUtils.findExistingFile(url).isEmpty());
        }
        return fragment;
    }

    private static View row(AvatarPoseListFragment fragment, int position) {
        // A row that is not bound returns null, so the message names the missing position.
        RecyclerView.ViewHolder holder = fragment.recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static int tagIcon(AvatarPoseListFragment fragment, int position) {
        ItemViewHolder holder = (ItemViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(position);
        // A hidden tag reads as 0; otherwise the result is the resource id the drawable was
        // created from, so tests compare drawable ids.
        if (holder.tagIconView.getVisibility() != View.VISIBLE) return 0;
        return shadowOf(holder.tagIconView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void avatarModeListsTheGroupsAndATapHandsTheTemplateToTheEditor() throws Exception {
        // Turning the phone re-creates the picker: it shows the list again.
        PESelectAvatarActivity activity = Robolectric.buildActivity(PESelectAvatarActivity.class).setup().recreate().get();
        // Six rows are expected: group titles sit at rows 0 and 4, and pose images appear in the
        // other rows, such as row 5.
        AvatarPoseListFragment fragment = loaded(activity, 6, POSE + "1.png", POSE + "4.png");

        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        assertEquals("Happy", ((TextView) row(fragment, 0).findViewById(R.id.group_title_tv)).getText().toString());
        assertEquals("Cool", ((TextView) row(fragment, 4).findViewById(R.id.group_title_tv)).getText().toString());
        assertNotNull(row(fragment, 5).findViewById(R.id.pose_image_iv));
        // The framework re-creates the list from its arguments, in the same mode.
        Fragment copy = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClass().getClassLoader(), AvatarPoseListFragment.class.getName());
        copy.setArguments(fragment.getArguments());
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_fl, copy).commitNow();
        // No urls are waited for this time, because the files already exist.
        fragment = loaded(activity, 6);
        assertTrue(fragment.avatarMode);

        click(row(fragment, 1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the local path resolved for pose 1, not the asset url.
        assertEquals(AvatarFileUtils.findExistingFile(POSE + "1.png"), result.getStringExtra("intent_key_image_url"));
        // The default is true, so this fails if the extra is missing as well as if it is true.
        assertFalse(result.getBooleanExtra("intent_key_is_face_url", true));
    }

    @Test
    public void videoTaggedTemplatesWaitForTheVideoAndProTaggedOnesSendFreeUsersToTheSubscription() throws Exception {
        PESelectAvatarActivity activity = Robolectric.buildActivity(PESelectAvatarActivity.class).setup().get();
        AvatarPoseListFragment fragment = loaded(activity, 6, POSE + "3.png");
        // Row 1 has no tag, row 2 the rewarded-video tag and row 3 the pro tag.
        assertEquals(0, tagIcon(fragment, 1));
        assertEquals(R.drawable.tag_reward_video_dle, tagIcon(fragment, 2));
        assertEquals(R.drawable.tag_pro_dle, tagIcon(fragment, 3));

        // No video ready: the rewarded-video template does not open.
        activity.adReady = false;
        click(row(fragment, 2));
        assertFalse(activity.isFinishing());

        // A free user's tap on the pro row starts the subscription screen and leaves the picker
        // open.
        click(row(fragment, 3));
        assertEquals(PTSubscribeMultiPriceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Marking the user subscribed and idling lets the list rebind; the pro tag disappears and
        // the same tap now returns pose 3.
        ConfigManager.getInstance().setSubscribed(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tagIcon(fragment, 3));
        click(row(fragment, 3));
        assertTrue(activity.isFinishing());
        assertEquals(AvatarFileUtils.findExistingFile(POSE + "3.png"),
                shadowOf(activity).getResultIntent().getStringExtra("intent_key_image_url"));
    }

    @Test
    public void artistModeOpensRewardedTemplatesAfterTheVideoAndReachesGalleryAndTaskCenter() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The artist list is reached through switchTab(2), after which loaded expects three rows
        // and the artist template 2 file.
        activity.switchTab(2);
        String artist = "file:///android_asset/avatar/artist/artist_0";
        AvatarPoseListFragment fragment = loaded(activity, 3, artist + "2.png");
        assertEquals("Avatar art", ((TextView) fragment.getView().findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals(R.drawable.tag_reward_video_dle, tagIcon(fragment, 2));

        // No video ready: the tap does nothing. Then the video plays first and the share dialog
        // opens once it was watched.
        activity.adReady = false;
        click(row(fragment, 2));
        Dialog none = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog, a hidden one, or one without the share image, so only an
        // open share dialog fails.
        assertTrue(none == null || !none.isShowing() || none.findViewById(R.id.share_img_iv) == null);
        activity.adReady = true;
        click(row(fragment, 2));
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.share_img_iv));
        // Dismissed so that the next latest dialog is the one the coin view opens.
        share.dismiss();

        click(fragment.coinView);
        // The coin view opens the task center dialog, identified by its title view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.task_center_title_tv));
        ShadowDialog.getLatestDialog().dismiss();

        // The create-my-art entry starts the artist templates gallery.
        click(fragment.getView().findViewById(R.id.avatar_create_my_art_ll));
        assertEquals(APArtistTemplatesGalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
