/*
 * Plain holder of one saved picture's name, path, display date, modification time and aspect
 * ratio, all set by the constructor.
 */
package app.paint.model;

/**
 * One saved picture in MyArt.
 */
public class PaintFileInfo {
    public String name;
    public String path;
    public String dateText;
    public long lastModified;
    public float aspectRatio;

    public PaintFileInfo(String name, String path, String dateText, long lastModified, float aspectRatio) {
        this.name = name;
        this.path = path;
        this.dateText = dateText;
        this.lastModified = lastModified;
        this.aspectRatio = aspectRatio;
    }
}
