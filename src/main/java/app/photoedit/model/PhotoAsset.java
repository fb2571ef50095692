/*
 * Plain data for one image. The two-argument form leaves name null, and the two- and
 * three-argument forms leave id at 0.
 */
package app.photoedit.model;

/**
 * One image entry: a sticker, a background sample, a gallery photo or an artist background.
 * path is the thumbnail (or the only) URI, bigPath the full-size one.
 */
public class PhotoAsset {
    public String name;
    public String path;
    public String bigPath;
    public long id;

    public PhotoAsset(String name, String path, String bigPath) {
        this.name = name;
        this.path = path;
        this.bigPath = bigPath;
    }

    public PhotoAsset(String name, String path, String bigPath, long id) {
        this(name, path, bigPath);
        this.id = id;
    }

    public PhotoAsset(String path, String bigPath) {
        this(null, path, bigPath);
    }
}
