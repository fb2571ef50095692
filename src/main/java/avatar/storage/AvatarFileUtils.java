package avatar.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import app.base.AppContextHolder;
import app.avatar.saver.AvatarSaver;
import paint.file.util.PaintFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.AvatarData;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.AvatarSvgParser;

/**
 * Files of the avatar features: YAML config assets, the part SVGs (assets under avatar/parts),
 * drawables by name, the saved avatar images (Quavivik/Avatar), the download cache
 * (Quavivik/AvatarCache), the share folder and camera originals.
 */
public class AvatarFileUtils {
    public static final String PARTS_ASSET_DIR = "avatar/parts/";

    /**
     * The asset parsed as YAML (ints, floats, booleans and strings keep their types), or null when
     * it cannot be read or its root is not a map.
     */
    public static Map readMapFromAssets(Context context, String fileName) {
        // Both readers share readYaml and differ only in the root type they accept; a wrong root
        // type is reported as null, just like a read failure.
        Object root = readYaml(context, fileName);
        return root instanceof Map ? (Map) root : null;
    }

    /**
     * The asset parsed as YAML when its root is a sequence, otherwise null.
     */
    public static List readListFromAssets(Context context, String fileName) {
        Object root = readYaml(context, fileName);
        return root instanceof List ? (List) root : null;
    }

    private static Object readYaml(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) return null;
        // The stream is closed by try-with-resources whether parsing succeeds or not.
        try (InputStream in = context.getAssets().open(fileName)) {
            return new Yaml().load(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The part SVG of that name from avatar/parts, or null when it is missing or unreadable.
     */
    public static AvatarData readAvatarData(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) return null;
        // The name is taken relative to PARTS_ASSET_DIR.
        try (InputStream in = context.getAssets().open(PARTS_ASSET_DIR + name)) {
            return AvatarSvgParser.parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The drawable with that name, or 0.
     */
    public static int getDrawableResId(String name) {
        if (TextUtils.isEmpty(name)) return 0;
        // Uses the application context and its package name; getIdentifier returns 0 for an
        // unknown name.
        Context context = AppContextHolder.appContext;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The path or URL without the extension of its last segment: ".../pose_01.png" gives
     * ".../pose_01". Null gives "".
     */
    public static String stripExtension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "a.b/c" is returned unchanged, "photo.png" with
        // no slash gives "photo", and a name without a dot is returned as is.
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    /**
     * The local copy of a template path or URL in the download cache (AvatarSaver.getCacheFile).
     * "" when there is none (also for a template not yet in the cache).
     */
    public static String findExistingFile(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) return "";
        File cached = AvatarSaver.getCacheFile(pathOrUrl);
        // isFile is false both for a missing path and for a directory; either gives "".
        return cached.isFile() ? cached.getAbsolutePath() : "";
    }

    public static String getCacheDir() {
        File dir = new File(PaintFileUtils.getQuavivikDir(), "AvatarCache");
        // mkdirs does nothing when the folder exists, and its result is not checked before the
        // path is returned.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getAvatarDir() {
        File dir = new File(PaintFileUtils.getQuavivikDir(), "AvatarPaint");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The saved image of an avatar: Quavivik/AvatarPaint/&lt;name&gt;_&lt;uuid&gt;.png.
     */
    public static String getAvatarPath(String name, String uuid) {
        // The name and uuid are joined with '_' and used as given.
        return getAvatarDir() + "/" + name + "_" + uuid + ".png";
    }

    /**
     * Deletes the avatar's own folder (Quavivik/AvatarPaint/&lt;uuid&gt;) with everything in it.
     */
    public static void deleteAvatarDir(String uuid) {
        // A null or empty uuid does nothing.
        if (TextUtils.isEmpty(uuid)) return;
        deleteRecursively(new File(getAvatarDir(), uuid));
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so the same method also
        // deletes single files.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        // Runs after the children because a folder with contents cannot be deleted; failures are
        // ignored.
        file.delete();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        return new File(path.replace("file://", "")).delete();
    }

    public static String getShareRootDir() {
        File dir = new File(PaintFileUtils.getQuavivikDir(), "Share");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The camera picture a camera work was painted from: the work's name without its state
     * suffix, as a png in the camera folder, with the input's "file://" prefix kept.
     */
    public static String resolveCameraPath(String myArtPath) {
        if (TextUtils.isEmpty(myArtPath)) return myArtPath;
        String prefix = myArtPath.startsWith("file://") ? "file://" : "";
        String stem = stripExtension(new File(myArtPath.replace("file://", "")).getName());
        // Only the last '-' is cut, so "my-cat-2" becomes "my-cat"; a stem with no '-' is kept
        // whole.
        if (stem.contains("-")) {
            stem = stem.substring(0, stem.lastIndexOf('-'));
        }
        return prefix + PaintFileUtils.getCameraDir() + "/" + stem + ".png";
    }

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        // Opening the output truncates an existing target; both streams are closed even when the
        // copy fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // Copies in 8 KB chunks; read returns -1 at the end of the file.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Writes the bitmap to a temporary file next to the target, then renames it, so the target is
     * never half written. PNG for a ".png" target, JPEG otherwise.
     */
    public static boolean saveBitmapAtomically(Bitmap bitmap, File target, int quality) {
        if (bitmap == null || target == null) return false;
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        File temp = new File(target.getPath() + ".tmp");
        // PNG is lossless, so quality has no effect there; it applies only to JPEG.
        Bitmap.CompressFormat format = target.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(temp)) {
            if (!bitmap.compress(format, quality, out)) return false;
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
        // The rename's own result is what the caller receives.
        return temp.renameTo(target);
    }
}
