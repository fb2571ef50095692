/*
 * Runs all avatar background work on one thread, whose queue orders Job wrappers by priority and
 * then by arrival. Template preloads go in at priority 0 or 1; saves, template avatar builds and
 * submit calls go in at Integer.MAX_VALUE, so they overtake queued pictures but never the job
 * already running. A save writes the avatar picture and the database row on the worker, then
 * updates the repository on the main thread. getCacheFile keys cached template pictures by the
 * current avatar's uuid and file time, and clearTemplateCache wipes them all.
 */
package app.avatar.saver;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.avatar.pose.PoseItem;
import app.avatar.pose.PoseListItem;
import app.avatar.saver.callback.DownloadCallback;
import app.avatar.saver.task.ImageDownloadTask;
import app.constant.DefaultRequestOptions;
import app.features.avatar.data.db.local.AvatarDatabase;
import app.features.avatar.data.model.AvatarRecord;
import app.helper.avatar.AvatarUtils;
import avatar.storage.AvatarFileUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.FeatureUiInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.TabItemInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.ui.UnitColorOverride;
import paint.app.core.lib.shared.common.base.features.avatar.config.unit.AvatarUnit;
import paint.file.util.AppExecutors;
import paint.file.util.PaintFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.feature.avatar.create.callback.AvatarSaveCallback;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.view.APAvatarCustomView;

/**
 * One worker queue for the avatar work: template pictures (drawn with the user's avatar into the
 * avatar cache, higher priority first), avatar saves, template avatars and the tasks handed to
 * submit.
 */
public class AvatarSaver {
    private static AvatarSaver instance;

    public interface TemplateCallback {
        void onLoaded(APAvatarInfo avatarInfo);
    }

    /**
     * With one core thread and an unbounded queue, the first job goes straight to the new thread
     * and later ones wait. PriorityBlockingQueue without a comparator needs Comparable entries, so
     * everything passed to execute here is wrapped in a Job. Because a single thread runs
     * everything, database writes and cache writes never overlap.
     */
    public final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>());
    public final AtomicLong sequence = new AtomicLong();

    public static synchronized AvatarSaver getInstance() {
        if (instance == null) {
            instance = new AvatarSaver();
        }
        return instance;
    }

    /**
     * The cached picture of a template: the file of the same name in the avatar cache, in the
     * folder of the current avatar as its picture is now (uuid and time of its last save), so an
     * edited or another avatar is drawn again.
     */
    public static File getCacheFile(String url) {
        APAvatarInfo avatar = AvatarRepository.getInstance().currentAvatar;
        // The avatar file's lastModified changes on every save and is 0 when the file is missing,
        // so the folder is "<uuid>_0" before the first save; with no current avatar, everything
        // goes under "none".
        String folder = avatar == null ? "none"
                : avatar.getUUid() + "_" + new File(AvatarFileUtils.getAvatarPath(avatar.getName(), avatar.getUUid())).lastModified();
        return new File(new File(AvatarFileUtils.getCacheDir(), folder), new File(url.replace("file://", "")).getName());
    }

    /**
     * Takes the template lists of a screen. With preload, every template not yet cached is queued
     * in the background, a little ahead in avatar mode.
     */
    public void submitItems(ArrayList<ArrayList<PoseListItem>> lists, boolean avatarMode, boolean preload) {
        if (!preload) {
            return;
        }
        for (ArrayList<PoseListItem> list : lists) {
            for (PoseListItem item : list) {
                // Only PoseItem rows whose cache lookup is still empty get a task, so group and
                // popular rows are skipped, and items cached earlier are not fetched again.
                if (item instanceof PoseItem && ((PoseItem) item).getCachePath().isEmpty()) {
                    ImageDownloadTask task = new ImageDownloadTask(((PoseItem) item).downloadUrl, -1, true, result -> {
                    });
                    task.requestOptions = task.fallbackOptions = DefaultRequestOptions.DEFAULT_OPTIONS;
                    // In avatar mode priority 1 is used, so these pictures run before queued
                    // priority 0 pictures but after any MAX_VALUE job.
                    task.priority = avatarMode ? 1 : 0;
                    enqueue(task);
                }
            }
        }
    }

    public void enqueue(ImageDownloadTask task) {
        worker.execute(new Job(task.priority, task));
    }

    /**
     * Runs task.onResult(null) on the worker, ahead of the queued pictures.
     */
    public void submit(DownloadCallback task) {
        // The callback always receives null here; among several MAX_VALUE jobs, arrival order
        // decides.
        worker.execute(new Job(Integer.MAX_VALUE, () -> task.onResult(null)));
    }

    /**
     * Saves an avatar (on the main thread): the picture of the view as
     * Quavivik/AvatarPaint/&lt;name&gt;_&lt;uuid&gt;.png, its row (a new avatar gets a new uuid, and the first
     * one is the main avatar) and the repository, where it becomes the current avatar. A new or
     * changed avatar makes the cached template pictures old. The callback runs on the main thread.
     */
    public void saveAvatar(APAvatarInfo info, APAvatarCustomView view, boolean isNew, boolean editedChanged, AvatarSaveCallback callback) {
        if (isNew) {
            info.uuid = UUID.randomUUID().toString();
        }
        // The view is drawn into the bitmap on the calling thread before anything is queued, so
        // the worker only writes pixels already captured and never touches the view.
        Bitmap bitmap = Bitmap.createBitmap(view.displayWidth, view.displayHeight, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        worker.execute(new Job(Integer.MAX_VALUE, () -> {
            // The file is written first, so its new modification time already points getCacheFile
            // at a fresh folder before the rows change.
            AvatarFileUtils.saveBitmapAtomically(bitmap, new File(AvatarFileUtils.getAvatarPath(info.getName(), info.getUUid())), 100);
            // The share dialog's watermarked copy would still show the old picture.
            new File(AvatarFileUtils.getAvatarPath(info.getName(), info.getUUid() + "_watermark")).delete();
            AvatarDatabase database = AvatarDatabase.getInstance();
            if (isNew) {
                // isEmpty is checked before the insert, so the very first avatar gets the main
                // flag and every later one does not.
                database.insert(AvatarRecord.fromAvatarInfo(info, database.getAllAvatars().isEmpty()));
                AvatarUtils.getAvatarPrefs().preferences.edit().putBoolean("sp_key_avatar_has_created", true).apply();
            } else {
                // An update keeps the main flag only when this uuid equals the repository's main
                // avatar uuid.
                database.update(AvatarRecord.fromAvatarInfo(info, info.getUUid().equals(AvatarRepository.getInstance().getMainAvatarUuid())));
            }
            if (isNew || editedChanged) {
                // This runs on the worker before the main-thread post, so the old cached pictures
                // are gone by the time the callback fires.
                clearTemplateCache();
            }
            AppExecutors.post(() -> {
                AvatarRepository repository = AvatarRepository.getInstance();
                // Matched by equals, so an equal avatar already in the list is swapped for this
                // instance; otherwise the avatar is appended.
                int index = repository.avatars.indexOf(info);
                if (index >= 0) {
                    repository.avatars.set(index, info);
                } else {
                    repository.avatars.add(info);
                }
                repository.currentAvatar = info;
                if (info.equals(AvatarRepository.appliedAvatarInfo)) {
                    AvatarRepository.appliedAvatarInfo = info;
                }
                callback.onAvatarSaved(info);
            });
        }));
    }

    /**
     * Builds a random avatar of the gender (on the worker) from what the gender's editor tabs
     * offer: each tab's unit gets one of the tab's styles and a random colour of its own palette,
     * and the units the tab edits with it (the right eye with the left) the same. The callback
     * runs on the main thread.
     */
    public void loadTemplateAvatar(String gender, TemplateCallback callback) {
        worker.execute(new Job(Integer.MAX_VALUE, () -> {
            Random random = new Random();
            // Any gender other than "boy", null included, uses the girl tabs; the config is loaded
            // on the worker only when the cached tabs are null.
            FeatureUiInfo tabs = "boy".equals(gender) ? AvatarRepository.boyFeatureUiInfo : AvatarRepository.girlFeatureUiInfo;
            if (tabs == null) {
                tabs = AvatarConfigLoader.loadUnitTypeConfig(gender);
            }
            APAvatarInfo info = new APAvatarInfo();
            info.gender = gender;
            info.name = gender + "_avatar_" + AvatarConfigLoader.pickAvatarIndex();
            info.avatarUnits = new ArrayList<>();
            if (tabs != null && tabs.items != null) {
                for (TabItemInfo tab : tabs.items) {
                    AvatarUnit unit = new AvatarUnit();
                    unit.unitType = tab.unitType;
                    if (tab.items != null && !tab.items.isEmpty()) {
                        // The style is the random entry's own index field, not its list position;
                        // an empty tab leaves styleIndex unset.
                        unit.styleIndex = tab.items.get(random.nextInt(tab.items.size())).index;
                    }
                    List<String> palette = AvatarUtils.getPartColors(unit.unitType);
                    if (palette != null && !palette.isEmpty()) {
                        // Colour indexes are 1-based: a palette of 5 colours yields 1 to 5.
                        unit.colorIndex = 1 + random.nextInt(palette.size());
                    }
                    info.avatarUnits.add(unit);
                    if (tab.affectedFeatures != null) {
                        for (UnitColorOverride linked : tab.affectedFeatures) {
                            // Each linked unit copies the style and colour just chosen, changes
                            // only its unitType, and is added right after its source unit.
                            AvatarUnit linkedUnit = AvatarUnit.copyOf(unit);
                            linkedUnit.unitType = linked.unitType;
                            info.avatarUnits.add(linkedUnit);
                        }
                    }
                }
            }
            AppExecutors.post(() -> callback.onLoaded(info));
        }));
    }

    /**
     * Deletes the cached template pictures, which show the avatar as it was.
     */
    public static void clearTemplateCache() {
        PaintFileUtils.deleteRecursively(AvatarFileUtils.getCacheDir());
    }

    /**
     * A queued piece of work: higher priority first, then in the order queued.
     */
    public class Job implements Runnable, Comparable<Job> {
        public final int priority;
        /**
         * Taken from the outer saver's counter when the Job is constructed, so ties between equal
         * priorities follow creation order.
         */
        public final long order = sequence.getAndIncrement();
        public final Runnable work;

        public Job(int priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Job other) {
            // Comparing other against this puts larger priorities first: jobs queued with
            // priorities 0, 1 and MAX_VALUE run MAX_VALUE, then 1, then 0, and equal priorities
            // run by their order values.
            return priority != other.priority ? Integer.compare(other.priority, priority) : Long.compare(order, other.order);
        }
    }
}
