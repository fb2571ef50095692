/*
 * Download result that also carries the local file path of the saved picture.
 */
package app.avatar.saver.task;

public class ImageDownloadResult extends DownloadResult {
    public String filePath;

    public ImageDownloadResult(String resourceId, int position, String filePath) {
        super(resourceId, position);
        this.filePath = filePath;
    }
}
