/*
 * Lists and regions are read lazily from Progress/<key>.txt into static maps. Callers edit the
 * returned lists in place, and flush serialises them back. Every map access is synchronized on the
 * class, while all file writes, including picture saves, go through the single writer thread in
 * submit order. As a result, a progress flush queued after a saveBitmap reaches disk after the
 * picture. The usual order is load or parse, edit the returned list, flush (via
 * ArtRecords.update), and clear to forget a work and delete its file.
 */
package paint.region;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.AppContextHolder;
import app.base.DialogHost;
import app.helper.avatar.AvatarUtils;
import app.prefs.KeyValueStore;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.editor.paint.model.ColorRegion;

/**
 * Paint progress of each work, kept in memory and flushed to disk by ArtRecords: the fill records
 * of a bitmap free paint (state 0), the ids of the finished regions of a number paint (state 1)
 * and the region colours of an SVG free paint (state 2). A work is known by its MyArt name, so
 * "assets://folder/name" and ".../MyArt/name-2.png" are the same work. Also writes the pictures to
 * MyArt and the gallery.
 */
public class ColorRegionLoader {
    /** One thread for every write, so a flush lands after the pictures saved before it. */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * Longest side of an exported picture; getExportSize also uses it as the square size when the
     * input size is unknown.
     */
    private static final int EXPORT_SIZE = 2048;
    /**
     * Keyed by workKey, such as "p_1-0"; the value is the same list object that loadFillRecords
     * hands out, so callers' additions are what flush writes.
     */
    private static final Map<String, List<String>> fillRecords = new HashMap<>();
    /**
     * Keyed like fillRecords but with state 1; parseColorList hands out these lists.
     */
    private static final Map<String, List<String>> finishedPaths = new HashMap<>();
    /**
     * Keyed with state 2; the ColorRegion objects here are edited by callers and serialised by
     * flush.
     */
    private static final Map<String, List<ColorRegion>> regionColors = new HashMap<>();
    /**
     * Keyed by "snapshot-N" names, a separate namespace from the work keys.
     */
    private static final Map<String, List<ColorRegion>> snapshots = new HashMap<>();
    /**
     * Incremented under the class lock, so names are unique for the life of the process.
     */
    private static int snapshotCount;

    public interface SaveCallback {
        void onSaveResult(String path);

        void onSaveFailed();
    }

    /**
     * Writes MyArt/&lt;stem-state&gt;.png off the main thread, plus a gallery copy when toAlbum, and
     * answers on the main thread. recordLast stores state as the last paint mode of the paint.
     */
    public static void saveBitmap(Bitmap bitmap, String stem, int state, boolean recordLast, boolean toAlbum, SaveCallback callback) {
        // Queued on writer, so a flush submitted after this call writes its progress only after
        // this picture exists.
        writer.execute(() -> {
            String path = PaintFileUtils.getMyArtPath() + "/" + PaintFileUtils.buildPaintFileName(stem, state) + ".png";
            boolean saved = false;
            try (FileOutputStream outputStream = new FileOutputStream(path)) {
                // compress returns false on failure; an exception also leaves saved false.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (saved && recordLast) {
                // Stored under the paint name without the state part, so every state of one paint
                // shares one last-mode entry.
                KeyValueStore.putInt("sp_filename_last_paint", paintName(stem), state);
            }
            if (saved && toAlbum) {
                // A failed gallery copy makes the whole result a failure, even though the MyArt
                // file was written.
                saved = copyToGallery(AppContextHolder.appContext, new File(path), false);
            }
            // The lambda needs an effectively final copy of saved.
            final boolean ok = saved;
            AppExecutors.post(() -> {
                // The coin tasks "colour one picture" (free paint) and "save one picture".
                if (ok && state != 1) {
                    AvatarUtils.markTaskDone("ColorOneFreePic", true);
                }
                if (ok && toAlbum) {
                    AvatarUtils.markTaskDone("SaveOnePic", true);
                }
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSaveResult(path);
                } else {
                    callback.onSaveFailed();
                }
            });
        });
    }

    /**
     * The export bitmap size of a w x h picture: its longest side becomes 2048.
     */
    public static int[] getExportSize(float width, float height) {
        // A zero, negative or unknown size falls back to a 2048 x 2048 square.
        if (width <= 0 || height <= 0) {
            return new int[]{EXPORT_SIZE, EXPORT_SIZE};
        }
        // Example: 1000 x 500 gives scale 2.048 and 2048 x 1024; for 10000 x 1 the short side
        // rounds to 0 and Math.max lifts it to 1.
        float scale = EXPORT_SIZE / Math.max(width, height);
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /** The painted regions of an SVG free paint; the caller edits the returned list. */
    public static synchronized List<ColorRegion> loadRegionColors(String workPath) {
        String key = workKey(workPath, 2);
        // A cached list is returned as is, with the caller's earlier edits still in it.
        List<ColorRegion> regions = regionColors.get(key);
        if (regions == null) {
            regions = new ArrayList<>();
            for (String line : readLines(key)) {
                // Line format is "id,color[,g1,g2,...]"; for example "r3,-65536,1,2" gives colour
                // -65536 and gradient {1, 2}. A line with no comma or a non-integer value throws
                // out of this method, because nothing here catches it.
                String[] values = line.split(",");
                ColorRegion region = new ColorRegion();
                region.regionId = values[0];
                region.color = Integer.parseInt(values[1]);
                if (values.length > 2) {
                    int[] gradient = new int[values.length - 2];
                    for (int i = 0; i < gradient.length; i++) {
                        gradient[i] = Integer.parseInt(values[i + 2]);
                    }
                    region.gradient = gradient;
                }
                regions.add(region);
            }
            // An empty list is cached too, so later calls do not read the disk again.
            regionColors.put(key, regions);
        }
        return regions;
    }

    /** The ids of the finished regions of a number paint, never null; the caller adds to it. */
    public static synchronized List<String> parseColorList(String workPath) {
        String key = workKey(workPath, 1);
        List<String> ids = finishedPaths.get(key);
        if (ids == null) {
            // readLines returns a new mutable list, which is empty when no file exists.
            ids = readLines(key);
            finishedPaths.put(key, ids);
        }
        return ids;
    }

    /** Adds one fill record ("w,h,x,y,color") of a bitmap free paint. */
    public static synchronized void saveFillRecord(String imagePath, String record) {
        // Going through loadFillRecords loads the records on disk first, so the new record goes
        // after them.
        loadFillRecords(imagePath).add(record);
    }

    /** The fill records of a bitmap free paint in the order they were made, never null. */
    public static synchronized List<String> loadFillRecords(String imagePath) {
        String key = workKey(imagePath, 0);
        List<String> records = fillRecords.get(key);
        if (records == null) {
            records = readLines(key);
            fillRecords.put(key, records);
        }
        return records;
    }

    /**
     * Affects state 0 only, the fill records of a bitmap free paint.
     */
    public static void clearCache(String workPath) {
        clear(workPath, 0);
    }

    public static void clearFreePaint(String workPath) {
        clear(workPath, 2);
    }

    public static void clearNumberPaint(String workPath) {
        clear(workPath, 1);
    }

    /** Copies the region colours for undo; returns the snapshot name. */
    public static synchronized String createSnapshot(String svgFile) {
        // Pre-increment, so the first name is "snapshot-1".
        String name = "snapshot-" + (++snapshotCount);
        // The snapshot gets new ColorRegion objects, so later edits to the live list leave it
        // unchanged; gradient arrays are shared by reference, not cloned.
        snapshots.put(name, copyRegions(loadRegionColors(svgFile)));
        return name;
    }

    public static synchronized void restoreSnapshot(String svgFile, String name) {
        // An unknown snapshot name changes nothing.
        List<ColorRegion> snapshot = snapshots.get(name);
        if (snapshot != null) {
            List<ColorRegion> regions = loadRegionColors(svgFile);
            // The live list object is refilled rather than replaced, so anyone holding it from
            // loadRegionColors sees the restored colours. The list is filled with a fresh copy, so
            // the same snapshot can be restored again.
            regions.clear();
            regions.addAll(copyRegions(snapshot));
        }
    }

    /**
     * Number-paint progress as "NN%": finished regions out of the count stored when the paint was
     * opened. "" when the paint was never opened.
     */
    public static String getPercentText(String assetUri) {
        // Builds the same state-1 name that parseColorList uses as its key; the total is stored
        // under that name plus "-path_total_count".
        String name = PaintFileUtils.buildPaintFileName(PaintFileUtils.getFileNameWithoutExtension(assetUri), 1);
        int total = KeyValueStore.getInt("sp_filename_number_paint", name + "-path_total_count", 0);
        if (total <= 0) {
            return "";
        }
        // Integer percent, rounded down: 30 of 120 gives "25%", 1 of 3 gives "33%"; Math.min keeps
        // the value at 100 when more regions are finished than were counted.
        return Math.min(100, parseColorList(assetUri).size() * 100 / total) + "%";
    }

    /** Copies a saved png or mp4 to the device gallery, then toasts the result. */
    public static void saveToGallery(DialogHost host, String path, boolean isVideo) {
        // The storage permission comes first; the copy then runs on writer, and the toast is shown
        // on the main thread.
        host.runWithStoragePermission(() -> writer.execute(() -> {
            boolean ok = !TextUtils.isEmpty(path) && copyToGallery(host, new File(path.replace("file://", "")), isVideo);
            AppExecutors.post(() -> Toast.makeText(host, ok ? R.string.save_picture_success_sng : R.string.save_failed_sng, Toast.LENGTH_SHORT).show());
        }));
    }

    /**
     * Writes the work's progress held in memory to disk. The lists are copied here, on the caller's
     * thread; the files are written by the writer thread.
     */
    public static synchronized void flush(String workPath) {
        // The text is built here under the class lock, so the writer thread never reads lists that
        // callers keep editing.
        Map<String, String> texts = new HashMap<>();
        for (int state = 0; state <= 2; state++) {
            String key = workKey(workPath, state);
            StringBuilder text = new StringBuilder();
            // Written in the same "id,color[,gradient...]" format that loadRegionColors parses.
            if (state == 2 && regionColors.containsKey(key)) {
                for (ColorRegion region : regionColors.get(key)) {
                    text.append(region.regionId).append(',').append(region.color);
                    // Only int[] gradients are written; null or any other type gives just
                    // "id,color".
                    if (region.gradient instanceof int[]) {
                        for (int color : (int[]) region.gradient) {
                            text.append(',').append(color);
                        }
                    }
                    text.append('\n');
                }
            } else {
                List<String> lines = state == 0 ? fillRecords.get(key) : state == 1 ? finishedPaths.get(key) : null;
                // A state whose list was never loaded is skipped, so its file on disk is left as
                // it is.
                if (lines == null) {
                    continue;
                }
                for (String line : lines) {
                    text.append(line).append('\n');
                }
            }
            // An empty loaded list still writes an empty string, which truncates the old file.
            texts.put(key, text.toString());
        }
        // All files go out in one task, queued after any writes submitted earlier.
        writer.execute(() -> {
            for (Map.Entry<String, String> entry : texts.entrySet()) {
                try (FileOutputStream outputStream = new FileOutputStream(recordFile(entry.getKey()))) {
                    outputStream.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static synchronized void clear(String workPath, int state) {
        // The key includes the state, so removing it from all three maps drops only that state's
        // entry.
        String key = workKey(workPath, state);
        fillRecords.remove(key);
        finishedPaths.remove(key);
        regionColors.remove(key);
        recordFile(key).delete();
    }

    /** "assets://a/p_1" and ".../MyArt/p_1-2.png" both give "p_1-&lt;state&gt;". */
    private static String workKey(String workPath, int state) {
        return PaintFileUtils.buildPaintFileName(PaintFileUtils.getFileNameWithoutExtension(workPath), state);
    }

    /** The paint name without its "-state" part, keeping an avatar "#suffix". */
    private static String paintName(String stem) {
        // Example: "p_1-2#a" gives suffix "#a", base "p_1-2", and "p_1#a". Everything after the
        // first "-" of the base is dropped, not only the state.
        String suffix = stem.contains("#") ? stem.substring(stem.indexOf('#')) : "";
        String base = stem.contains("#") ? stem.substring(0, stem.indexOf('#')) : stem;
        return base.split("-")[0] + suffix;
    }

    private static File recordFile(String key) {
        // Creates the Progress directory on each call so that reads and writes always find it.
        File dir = new File(PaintFileUtils.getQuavivikDir(), "Progress");
        dir.mkdirs();
        return new File(dir, key + ".txt");
    }

    private static List<String> readLines(String key) {
        List<String> lines = new ArrayList<>();
        File file = recordFile(key);
        if (!file.exists()) {
            return lines;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            // The buffer is sized to the file length. The loop is needed because one read may
            // return fewer bytes, and it stops early at the end of the stream.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int count = inputStream.read(bytes, read, bytes.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            // Empty lines are dropped, so the trailing newline that flush writes does not become
            // an empty record.
            for (String line : new String(bytes, 0, read, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            // On an error the list is returned empty, because lines are only added after the whole
            // file is read; the caller then caches that empty list.
            e.printStackTrace();
        }
        return lines;
    }

    private static List<ColorRegion> copyRegions(List<ColorRegion> regions) {
        List<ColorRegion> copy = new ArrayList<>();
        for (ColorRegion region : regions) {
            ColorRegion item = new ColorRegion();
            item.regionId = region.regionId;
            item.color = region.color;
            item.gradient = region.gradient;
            copy.add(item);
        }
        return copy;
    }

    /**
     * Inserts a copy into MediaStore (Pictures/Quavivik or Movies/Quavivik). Before API 29 the
     * file goes to the public Quavivik folder and is registered there.
     */
    private static boolean copyToGallery(Context context, File source, boolean isVideo) {
        // A missing source fails before any MediaStore row is created.
        if (!source.exists()) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/png");
            Uri collection = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            OutputStream outputStream;
            // From API 29 the file is written through the content resolver into the relative
            // folder. Before that, the file is copied into PaintFileUtils.getMyArtDirectory(), and
            // the DATA column points at that copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/Quavivik");
                Uri uri = context.getContentResolver().insert(collection, values);
                outputStream = context.getContentResolver().openOutputStream(uri);
            } else {
                File target = new File(PaintFileUtils.getMyArtDirectory(), source.getName());
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                outputStream = new FileOutputStream(target);
                // On old APIs the row is inserted before the bytes are copied.
                context.getContentResolver().insert(collection, values);
            }
            // try-with-resources also closes the output stream opened above, whichever branch
            // opened it.
            try (InputStream inputStream = new FileInputStream(source); OutputStream out = outputStream) {
                byte[] buffer = new byte[8192];
                int count;
                // The loop ends at end of stream, when read returns -1.
                while ((count = inputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
