/*
 * Model of one template cell whose picture location is resolved on every call: getImageUrl asks
 * AvatarFileUtils.findExistingFile about downloadUrl each time, so the answer changes as the saver
 * queue fills the cache.
 */
package app.avatar.pose;

import avatar.storage.AvatarFileUtils;

/**
 * One template. path and downloadUrl are the URI the list names; the queue of AvatarSaver draws
 * the template with the user's avatar into the avatar cache, and getImageUrl/getCachePath give
 * that cached picture ("" until it exists). The cache folder follows the avatar's last save, so
 * the edited flag needs no handling of its own.
 */
public class PoseItem extends PoseListItem {
    public String path;
    public String downloadUrl;
    public String tagType;
    public boolean selected;

    /**
     * path and downloadUrl both start as the given URI, and selected starts false.
     */
    public PoseItem(String imageUrl, String tagType, boolean edited, String group, String group2) {
        this.path = imageUrl;
        this.downloadUrl = imageUrl;
        this.tagType = tagType;
    }

    public String getImageUrl() {
        return getCachePath();
    }

    public String getCachePath() {
        return AvatarFileUtils.findExistingFile(downloadUrl);
    }
}
