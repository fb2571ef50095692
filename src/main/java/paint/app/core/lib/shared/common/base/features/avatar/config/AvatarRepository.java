/*
 * Singleton holding the avatar state: the avatar list rebuilt from database records, the current
 * and applied avatars picked from that list, the main avatar's uuid, and config objects that
 * callers set. The load methods read on AppExecutors.background and then post a task that replaces
 * the list and runs the callback. Some state, such as the applied avatar and the per-gender UI
 * info, sits in static fields that other screens read directly.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config;


import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.base.AppContextHolder;
import app.data.PaintCategories;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.model.AvatarRecord;
import app.paint.model.PaintFileInfo;
import app.paint.model.PaintItem;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.ExtraConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.DefaultProductSet;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * In-memory store of the avatar features: the user's avatars (backed by AvatarDatabase), the
 * current, main and applied avatars, and config read once from the YAML assets (editor tabs,
 * template lists, clothes template and catalogue, random avatars). Loaders read off the main
 * thread and call back on it.
 */
public class AvatarRepository {
    public static final String DEFAULT_PRODUCTS_FILE = "avatar_default_products.yaml";

    private static AvatarRepository instance;

    public static FeatureUiInfo boyFeatureUiInfo;
    public static FeatureUiInfo girlFeatureUiInfo;
    public static APAvatarInfo cachedBoyAvatar;
    public static APAvatarInfo cachedGirlAvatar;
    /**
     * Static, so screens such as the clothes preview read it without the instance; setAvatars
     * reassigns it on every reload.
     */
    public static APAvatarInfo appliedAvatarInfo;
    public static AvatarLayer clothesTemplate;

    /**
     * setAvatars swaps in a new list rather than editing this one, so a list handed to an earlier
     * callback keeps its old contents.
     */
    public List<APAvatarInfo> avatars = new ArrayList<>();
    public APAvatarInfo currentAvatar;

    /**
     * Uuid of the first record flagged main in the last reload; it is null when no record is
     * flagged, even though the first avatar then acts as main.
     */
    private String mainAvatarUuid;
    private DefaultProductSet productSet;
    private ExtraConfig extraConfig;
    private ExtraConfig avatarListInfo;
    private ExtraConfig artistListInfo;

    public interface LoadCallback {
        void onLoaded(DefaultProductSet productSet);

        void onError(Exception e);
    }

    public interface ItemsCallback {
        void onLoaded(List<Object> items);
    }

    public interface AvatarsCallback {
        void onLoaded(List<APAvatarInfo> avatars);
    }

    public static synchronized AvatarRepository getInstance() {
        if (instance == null) {
            instance = new AvatarRepository();
        }
        return instance;
    }

    /**
     * The gender of the current avatar, else of the first avatar; "" when there is none.
     */
    public String getGender() {
        APAvatarInfo avatar = currentAvatar;
        if (avatar == null && !avatars.isEmpty()) {
            avatar = avatars.get(0);
        }
        return avatar != null && avatar.getGender() != null ? avatar.getGender() : "";
    }

    public int getAvatarCount() {
        return avatars.size();
    }

    public String getMainAvatarUuid() {
        return mainAvatarUuid;
    }

    /**
     * The clothes catalogue (avatar_default_products.yaml), read once.
     */
    public void load(LoadCallback callback) {
        AppExecutors.background.execute(() -> {
            // Cached across calls; a failed read leaves it null, so the next call reads the file
            // again.
            if (productSet == null) {
                productSet = AvatarConfigLoader.loadDefaultProducts(DEFAULT_PRODUCTS_FILE);
            }
            // Captured in a local so the posted callback sees the value of this run, not a later
            // one.
            DefaultProductSet result = productSet;
            AppExecutors.post(() -> {
                if (result != null) {
                    callback.onLoaded(result);
                } else {
                    callback.onError(new IOException("cannot read " + DEFAULT_PRODUCTS_FILE));
                }
            });
        });
    }

    /**
     * Reloads the avatars from the database, then calls back with them.
     */
    public void loadAvatars(AvatarsCallback callback) {
        AppExecutors.background.execute(() -> {
            // The database read stays in the background task; the list itself is replaced only in
            // the posted task.
            List<AvatarRecord> records = AvatarDatabase.getInstance().getAllAvatars();
            AppExecutors.post(() -> {
                setAvatars(records);
                callback.onLoaded(avatars);
            });
        });
    }

    /**
     * The items of the home gallery: the avatars, then the saved paint works, newest first.
     */
    public void loadItems(ItemsCallback callback) {
        AppExecutors.background.execute(() -> {
            List<AvatarRecord> records = AvatarDatabase.getInstance().getAllAvatars();
            // Both reads happen in one background task, so the callback gets avatars and paint
            // works from the same pass.
            List<PaintItem> paints = loadPaintWorks();
            AppExecutors.post(() -> {
                setAvatars(records);
                // Avatars come first and paint items after, all as Object, so callers must check
                // each item's type.
                List<Object> items = new ArrayList<>(avatars);
                items.addAll(paints);
                callback.onLoaded(items);
            });
        });
    }

    /**
     * Replaces the avatar list. The current and applied avatars point at the reloaded avatars of
     * the same uuid when they still exist, else at the main avatar.
     */
    private void setAvatars(List<AvatarRecord> records) {
        List<APAvatarInfo> list = new ArrayList<>();
        APAvatarInfo main = null;
        // Reset so that a reload with no flagged record leaves it null instead of keeping an old
        // uuid.
        mainAvatarUuid = null;
        for (AvatarRecord record : records) {
            APAvatarInfo info = record.toAvatarInfo();
            list.add(info);
            // Only the first flagged record counts; for example, records A, B (main) and C (main)
            // give main B and B's uuid.
            if (record.isMain && main == null) {
                main = info;
                mainAvatarUuid = record.uuid;
            }
        }
        // When no record is flagged, the first avatar serves as main, but mainAvatarUuid stays
        // null.
        if (main == null && !list.isEmpty()) {
            main = list.get(0);
        }
        avatars = list;
        // indexOf uses APAvatarInfo.equals to find the reloaded copy of the old current avatar.
        // With no match it falls back to main, which is null when the list is empty.
        int index = list.indexOf(currentAvatar);
        currentAvatar = index >= 0 ? list.get(index) : main;
        index = list.indexOf(appliedAvatarInfo);
        // Same rule as for the current avatar, so both can end on main after the avatar they
        // pointed at was removed.
        appliedAvatarInfo = index >= 0 ? list.get(index) : main;
    }

    private static List<PaintItem> loadPaintWorks() {
        List<PaintFileInfo> files = PaintFileUtils.listPaintFiles(0, true);
        // Both listings go into one list, so the first returned list must accept addAll and sort.
        files.addAll(PaintFileUtils.listPaintFiles(1, true));
        // Sorting newest first makes the ordered set below keep each work at the position of its
        // newest file.
        files.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
        Set<String> names = new LinkedHashSet<>();
        for (PaintFileInfo file : files) {
            // Keeps the text before the first '#', then drops everything from the last '-'. For
            // example, a name without extension of cat-3#2 gives cat-3 and then cat, so several
            // files of one work collapse to a single name.
            String stem = PaintFileUtils.getFileNameWithoutExtension(file.name).split("#")[0];
            names.add(stem.contains("-") ? stem.substring(0, stem.lastIndexOf('-')) : stem);
        }
        List<PaintItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new PaintItem(name, findAssetFolder(name)));
        }
        return items;
    }

    private static String findAssetFolder(String name) {
        // Folders are searched in PaintCategories.ASSET_FOLDERS order, and the first folder
        // holding a matching file wins.
        for (String folder : PaintCategories.ASSET_FOLDERS) {
            try {
                String[] files = AppContextHolder.appContext.getAssets().list(folder);
                if (files == null) continue;
                for (String file : files) {
                    if (name.equals(AvatarFileUtils.stripExtension(file))) return folder;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public ExtraConfig getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(ExtraConfig extraConfig) {
        this.extraConfig = extraConfig;
    }

    public ExtraConfig getAvatarListInfo() {
        return avatarListInfo;
    }

    public void resetAvatarListInfo(ExtraConfig avatarListInfo) {
        this.avatarListInfo = avatarListInfo;
    }

    public ExtraConfig getArtistListInfo() {
        return artistListInfo;
    }

    public void resetArtistListInfo(ExtraConfig artistListInfo) {
        this.artistListInfo = artistListInfo;
    }
}
