package app.photoedit.util;

import app.base.DialogHost;
import paint.file.util.PaintFileUtils;

/**
 * Shares one saved picture, given as a path or a file:// link, through the system chooser.
 */
public class ShareAction implements Runnable {
    public final DialogHost dialogHost;
    public final String imagePath;

    public ShareAction(DialogHost dialogHost, String imagePath) {
        this.dialogHost = dialogHost;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        PaintFileUtils.sharePaintFile(dialogHost, imagePath.replace("file://", ""), "Quavivik");
    }
}
