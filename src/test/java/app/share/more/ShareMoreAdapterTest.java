/*
 * Builds a horizontal RecyclerView around ShareMoreAdapter inside a Robolectric activity and waits
 * until the template image has a cached copy. It then checks which row shows its selection frame,
 * and which paths the adapter's callback receives when rows are tapped. Finally it binds a
 * detached row to the template and straight back to the shared file, to check that a download
 * finishing late leaves that row empty. Each step runs the main looper before asserting, because
 * binding, clicks and download callbacks all land there.
 */
package app.share.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

/**
 * The strip under the avatar share picture: the shared file, then the first group of
 * share_more_template_list_default.yaml.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMoreAdapterTest {

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so this
     * helper is only called after the main looper has been idled.
     */
    private static View frame(RecyclerView strip, int position) {
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.select_frame_iv);
    }

    @Test
    public void stripStartsWithTheSharedFileAndATapSelectsATemplateAndHandsOverItsPath() throws Exception {
        // The repository is a process-wide singleton, so extra config and the current avatar are
        // cleared first; otherwise they would carry over from an earlier test into the strip.
        AvatarRepository.getInstance().setExtraConfig(null);
        AvatarRepository.getInstance().currentAvatar = null;
        String shared = AvatarFileUtils.getAvatarDir() + "/girl_avatar_1_g-1_watermark.png";
        String template = "file:///android_asset/avatar/poses/girl_pose_04.png";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> picked = new ArrayList<>();
        // picked::add records every path the adapter hands over, in the order the taps happen.
        ShareMoreAdapter adapter = new ShareMoreAdapter(shared, picked::add);
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(adapter);
        // Attaching the strip as content lets it measure and lay out its rows once the main looper
        // runs.
        activity.setContentView(strip);

        // The templates are queued for the cache as the strip is made.
        long end = System.currentTimeMillis() + 20000;
        // findExistingFile gives an empty string until the cached copy exists. Idling runs posted
        // callbacks, and the sleep gives the download time, for at most 20 s.
        while (AvatarFileUtils.findExistingFile(template).isEmpty()) {
            if (System.currentTimeMillis() > end) fail("template never cached");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle lets the rows rebind now that the template file is on disk.
        shadowOf(Looper.getMainLooper()).idle();
        // Three rows: the shared file and two templates.
        assertEquals(3, adapter.getItemCount());
        assertEquals(View.VISIBLE, frame(strip, 0).getVisibility());
        assertEquals(View.GONE, frame(strip, 2).getVisibility());

        // The tap must move the single selection from row 0 to row 2, with no other frame left
        // visible.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, frame(strip, 0).getVisibility());
        assertEquals(View.VISIBLE, frame(strip, 2).getVisibility());
        assertEquals(View.GONE, frame(strip, 1).getVisibility());

        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, frame(strip, 0).getVisibility());
        // The callback receives the cached local copy of the template, not its asset URL, followed
        // by the shared path when row 0 is tapped again.
        assertEquals(List.of(AvatarFileUtils.findExistingFile(template), shared), picked);

        // A row recycled to the shared file before its template's download ends keeps the shared file.
        ShareViewHolder row = adapter.onCreateViewHolder(strip, 0);
        // Deleting the cached copy makes the next bind to position 2 start a fresh download.
        new File(AvatarFileUtils.findExistingFile(template)).delete();
        adapter.onBindViewHolder(row, 2);
        // Rebinding at once to position 0 means the download started by the previous line can only
        // finish after the row already shows the shared file.
        adapter.onBindViewHolder(row, 0);
        // 75 rounds of idle plus 20 ms sleep give about 1.5 s for the download to finish and post
        // its result.
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(AvatarFileUtils.findExistingFile(template).isEmpty());
        // A null drawable shows that the finished template load was dropped, not put on a row now
        // bound to position 0.
        assertNull(row.thumbView.getDrawable());
    }
}
