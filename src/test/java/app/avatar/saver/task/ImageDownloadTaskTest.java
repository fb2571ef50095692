/*
 * Robolectric test that runs ImageDownloadTask through AvatarSaver for the current avatar and
 * checks where and when the template picture is written to the cache. The fetch helper enqueues a
 * task and pumps the main looper until its callback fires, and every step of the single test goes
 * through it. Before any fetch, the test writes the avatar's own picture and sets it as
 * AvatarRepository.currentAvatar. The steps then check four things in order: the first result,
 * reuse of the cache, a new cache after the avatar picture changes, and a null result for an
 * unreadable template.
 */
package app.avatar.saver.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.avatar.saver.AvatarSaver;
import app.base.AppContextHolder;
import app.constant.DefaultRequestOptions;
import app.features.avatar.storage.AvatarLauncher;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Template pictures: fetched from the local URI of the sample lists (drawn with the user's avatar)
 * and kept in the avatar cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTaskTest {
    /**
     * Template asset URL; the test also opens the same asset path directly to compare the cached
     * picture's size against it.
     */
    private static final String URL = "file:///android_asset/avatar/poses/boy_pose_01.png";

    /**
     * Blocks until the task's callback has stored its result, failing after 20 seconds; a null
     * result passes through the cast as null, which the missing-template step relies on.
     */
    private static ImageDownloadResult fetch(String url, int position) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<DownloadResult> result = new AtomicReference<>();
        ImageDownloadTask task = new ImageDownloadTask(url, position, true, r -> {
            result.set(r);
            done.countDown();
        });
        // Both option fields get the same defaults, so a fallback load behaves like the first
        // attempt.
        task.requestOptions = task.fallbackOptions = DefaultRequestOptions.DEFAULT_OPTIONS;
        AvatarSaver.getInstance().enqueue(task);
        long end = System.currentTimeMillis() + 20000;
        while (done.getCount() > 0) {
            if (System.currentTimeMillis() > end) fail("no callback");
            // The callback can only arrive once tasks posted to the main looper run, so the looper
            // is idled every 20 ms; without it the loop would run out the 20 second limit.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return (ImageDownloadResult) result.get();
    }

    @Test
    public void templateIsFetchedFromItsLocalUriCachedAndServedFromTheCache() throws Exception {
        APAvatarInfo avatar = new APAvatarInfo();
        avatar.uuid = "red-1";
        avatar.name = "boy_avatar_1";
        avatar.gender = "boy";
        // The avatar picture is a 20x20 red square written at the path AvatarLauncher gives for
        // this avatar.
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picture = new File(AvatarLauncher.getAvatarUrl(avatar));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This must be set before the first fetch, because the task reads the current avatar when
        // it draws the template.
        AvatarRepository.getInstance().currentAvatar = avatar;

        ImageDownloadResult result = fetch(URL, 4);
        assertNotNull(result);
        assertEquals(4, result.position);
        assertEquals(AvatarFileUtils.findExistingFile(URL), result.filePath);
        Bitmap cached = BitmapFactory.decodeFile(result.filePath);
        try (InputStream in = AppContextHolder.appContext.getAssets().open("avatar/poses/boy_pose_01.png")) {
            // The cached width matches the template asset, not the 20-pixel avatar, so the cached
            // image keeps the template's size.
            assertEquals(BitmapFactory.decodeStream(in).getWidth(), cached.getWidth());
        }

        // A second request is served from the cache without drawing again.
        new File(result.filePath).setLastModified(1000);
        assertEquals(result.filePath, fetch(URL, 7).filePath);
        assertEquals(1000, new File(result.filePath).lastModified());

        // A re-saved avatar has its own cache: the template is drawn again.
        picture.setLastModified(picture.lastModified() - 60000);
        assertNotEquals(result.filePath, fetch(URL, 4).filePath);

        // A template the list names but that cannot be read gives no result.
        assertNull(fetch("file:///android_asset/avatar/poses/missing.png", 1));
        // After the failed fetch, no cached file is reported for the missing template.
        assertEquals("", AvatarFileUtils.findExistingFile("file:///android_asset/avatar/poses/missing.png"));
    }
}
