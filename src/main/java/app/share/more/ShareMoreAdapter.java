/*
 * Builds the rows of share templates and shows their thumbnails. The constructor reads the extra
 * config, loading a default template file into the repository if none is cached, and turns each
 * named group into a list of items for the current gender. It keeps the first group's list as the
 * rows, with a preselected item for the passed file placed in front. Binding loads a local or
 * remote thumbnail, or queues a download whose ShareThumbnailLoader callback fills the view later,
 * matched by the view's tag. Clicking a row moves the selection frame and reports a path to the
 * listener.
 */
package app.share.more;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import avatar.storage.AvatarFileUtils;
import app.avatar.pose.PoseItem;
import app.avatar.pose.PoseListItem;
import app.avatar.pose.PopularTemplateItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarRepository;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.ExtraConfig;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroup;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiGroupData;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.EmojiItem;
import paint.app.core.lib.shared.common.base.features.avatar.config.emoji.extra.group.list.EmojiList;
import paint.app.core.lib.shared.common.base.features.avatar.config.product.GenderItem;
import app.avatar.saver.AvatarSaver;
import app.avatar.saver.task.ImageDownloadTask;
import app.config.ConfigManager;
import app.constant.DefaultRequestOptions;
import app.image.ImageRequestBuilder;
import app.helper.avatar.AvatarUtils;
import paint.file.util.DensityUtils;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;

public class ShareMoreAdapter extends RecyclerView.Adapter<ShareViewHolder> {

    /**
     * This is the same list object as the first group's list handed to the saver, so the inserted
     * first item is part of what the saver receives too.
     */
    public ArrayList<PoseListItem> entries;
    /**
     * The file being shared: row 0 loads it as its image and reports it on click.
     */
    public String initialName;
    public ShareTargetListener listener;
    /**
     * Read once here; it decides both the saver call below and the download priority used in
     * binding.
     */
    public boolean fastLoad;

    public ShareMoreAdapter(String fileName, ShareTargetListener listener) {
        this.initialName = fileName;
        this.listener = listener;
        fastLoad = ConfigManager.getInstance().isFastLoad();
        ArrayList<ArrayList<PoseListItem>> allTemplateItems = new ArrayList<>();
        ExtraConfig shareMoreConfig = AvatarRepository.getInstance().getExtraConfig();
        // The loaded config is stored in the repository, so later adapters reuse it instead of
        // loading the file again.
        if (shareMoreConfig == null) {
            shareMoreConfig = AvatarConfigLoader.loadExtraConfig("share_more_template_list_default.yaml");
            AvatarRepository.getInstance().setExtraConfig(shareMoreConfig);
        }
        // If the default file also gives no config, no lists are built.
        if (shareMoreConfig != null) {
            String gender = AvatarRepository.getInstance().getGender();
            EmojiGroupData groupData = shareMoreConfig.groupData;
            if (groupData != null && groupData.groups != null) {
                for (EmojiGroup group : groupData.groups) {
                    if (group == null) {
                        continue;
                    }
                    ArrayList<PoseListItem> oneList = new ArrayList<>();
                    String groupName = group.name;
                    // Null groups and groups with empty names add no list, so list positions can
                    // differ from group positions.
                    if (TextUtils.isEmpty(groupName)) {
                        continue;
                    }
                    // The Popular group becomes a single PopularTemplateItem wrapping the gender
                    // list, not one item per emoji.
                    if ("Popular".equals(groupName)) {
                        List<GenderItem> genderItems = AvatarConfigLoader.loadGenderList(gender);
                        oneList.add(new PopularTemplateItem(genderItems));
                    } else {
                        // Gender "boy" or "male" picks the boys list; any other value, including
                        // null, picks the girls list.
                        EmojiList emojiList = ("boy".equals(gender) || "male".equals(gender) ? group.boys : group.girls).emojiList;
                        if (emojiList != null && emojiList.items != null) {
                            for (EmojiItem item : emojiList.items) {
                                if (item == null) {
                                    continue;
                                }
                                String imageUrl = item.file;
                                // Emoji items without a file are skipped.
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    oneList.add(new PoseItem(imageUrl, item.artistTagType, false, groupName, groupName));
                                }
                            }
                        }
                    }
                    // A group with no usable items still adds an empty list.
                    allTemplateItems.add(oneList);
                }
            }
        }
        // Needs at least one group to have passed the checks above; the first kept list becomes
        // the rows.
        entries = allTemplateItems.get(0);
        PoseItem menuItem = new PoseItem(fileName, "", false, "", "");
        menuItem.selected = true;
        // Inserted at index 0 and selected, so the first bind shows the frame on the shared file's
        // own row.
        entries.add(0, menuItem);
        AvatarSaver saver = AvatarSaver.getInstance();
        saver.submitItems(allTemplateItems, false, !fastLoad);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder viewHolder, final int position) {
        final PoseItem poseItem = (PoseItem) entries.get(position);
        String thumbPath;
        String itemPath = poseItem.getImageUrl();
        String metadataPath = poseItem.path;
        // Fall back to a local file when the image url does not belong to this item's path
        if (!itemPath.contains(AvatarFileUtils.stripExtension(metadataPath))) {
            thumbPath = AvatarFileUtils.findExistingFile(metadataPath);
        } else {
            thumbPath = itemPath;
        }
        viewHolder.itemView.setOnClickListener(v -> {
            // Every item whose path equals the clicked item's path is selected and all others are
            // cleared; notifyDataSetChanged then rebinds every row so the frames follow.
            poseItem.selected = true;
            if (entries != null) {
                for (PoseListItem item : entries) {
                    if (item instanceof PoseItem) {
                        ((PoseItem) item).selected = poseItem.path.equals(((PoseItem) item).path);
                    }
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                String imageUrl = poseItem.getImageUrl();
                // Row 0 reports the original file name; every other row reports its item's image
                // url.
                listener.onSelected(position == 0 ? initialName : imageUrl);
            }
        });
        if (poseItem.selected) {
            viewHolder.selectFrameView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectFrameView.setVisibility(View.GONE);
        }
        AppCompatImageView imageView = viewHolder.thumbView;
        // Marks the item the row shows now, so a download that ends after the row was recycled
        // loads nothing into it.
        imageView.setTag(R.id.share_image_item_iv, poseItem);
        ImageRequestBuilder<Drawable> builder;
        // Row 0 loads initialName directly, without the local file check or a download.
        if (position == 0) {
            builder = AvatarUtils.getRequestManagerForContext(imageView.getContext()).load(initialName);
        } else {
            if (TextUtils.isEmpty(thumbPath)) {
                // No local image yet: clear the view and download it, the callback loads it afterwards
                imageView.setImageBitmap(null);
                // With an empty metadata path nothing is downloaded and the view stays blank.
                if (!TextUtils.isEmpty(metadataPath)) {
                    ShareThumbnailLoader downloadCallback = new ShareThumbnailLoader(this, poseItem, imageView);
                    ImageDownloadTask downloadTask = new ImageDownloadTask(metadataPath, position, true, downloadCallback);
                    // The same default options serve as both the request options and the fallback
                    // options.
                    downloadTask.requestOptions = downloadTask.fallbackOptions = DefaultRequestOptions.DEFAULT_OPTIONS;
                    if (!fastLoad) {
                        // Priority 2 is set only when fast load is off; otherwise the task keeps
                        // its own priority.
                        downloadTask.priority = 2;
                    }
                    AvatarSaver.getInstance().enqueue(downloadTask);
                }
                // Returning here skips the image request. The loader callback fills the view once
                // the download finishes, if the row still shows this item.
                return;
            }
            builder = AvatarUtils.getRequestManagerForContext(imageView.getContext()).load(thumbPath);
        }
        // The request is sized to the view and cached on disk, for both the original data and the
        // resized result.
        builder.apply(DensityUtils.getSizeOptions(imageView))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_more_item_lut, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (entries == null) ? 0 : entries.size();
    }

    public interface ShareTargetListener {
        void onSelected(String path);
    }
}
