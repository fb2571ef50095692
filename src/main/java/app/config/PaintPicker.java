/*
 * Builds a fresh candidate list on every call by listing each asset folder in PaintCategories and
 * keeping the files whose paint level is 0, then returns one at random. A single shared instance
 * and its Random serve all callers.
 */
package app.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.base.AppContextHolder;
import app.data.PaintCategories;
import app.paint.model.PaintItem;
import paint.file.util.PaintFileUtils;

/**
 * Picks a paint for the "colour one picture" task.
 */
public class PaintPicker {
    private static final PaintPicker instance = new PaintPicker();
    private final Random random = new Random();

    public static PaintPicker getInstance() {
        return instance;
    }

    /**
     * A random free (level 0) paint from all asset folders, or null when there is none.
     */
    public PaintItem pickRandomPaint() {
        List<PaintItem> candidates = new ArrayList<>();
        for (String folder : PaintCategories.ASSET_FOLDERS) {
            try {
                // A listing failure is logged and only that folder is skipped; the other folders
                // are still searched.
                String[] files = AppContextHolder.appContext.getAssets().list(folder);
                if (files == null) {
                    continue;
                }
                for (String file : files) {
                    // Only level 0 files qualify; the level is worked out from the file name.
                    if (PaintFileUtils.getPaintLevel(file) == 0) {
                        candidates.add(new PaintItem(file, folder));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Uniform over all paints, not over folders: with 3 free paints in one folder and 1 in
        // another, the first folder is picked 3 times in 4.
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }
}
