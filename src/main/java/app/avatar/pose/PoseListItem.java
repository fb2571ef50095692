package app.avatar.pose;

/**
 * One row of the pose list or the share-more strip.
 */
public class PoseListItem {
}
