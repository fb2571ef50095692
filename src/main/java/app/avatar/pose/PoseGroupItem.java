/*
 * Plain holder of a group header row's three strings: the constructor sets them once, and getters
 * read them back, though the public fields stay writable too.
 */
package app.avatar.pose;

/**
 * Title row of one template group.
 */
public class PoseGroupItem extends PoseListItem {
    public String title;
    public String subtitle;
    public String assert_;

    public PoseGroupItem(String title, String subtitle, String assert_) {
        this.title = title;
        this.subtitle = subtitle;
        this.assert_ = assert_;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAssert_() {
        return assert_;
    }
}
