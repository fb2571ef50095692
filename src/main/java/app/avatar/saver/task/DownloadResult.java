/*
 * Base result of a queued download, holding the resource id and the list position it belongs to.
 */
package app.avatar.saver.task;

public class DownloadResult {
    public String resourceId;
    public int position;

    public DownloadResult(String resourceId, int position) {
        this.resourceId = resourceId;
        this.position = position;
    }
}
