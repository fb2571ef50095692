/*
 * Plain holder of one catalogue paint's asset name and folder, both public fields set by the
 * constructor.
 */
package app.paint.model;

/**
 * One catalogue paint: the asset file {@code assets://<folder>/<name>}. The name has no extension;
 * PaintFileUtils reads its "_"-separated fields (category, version, tagged, level, promo).
 */
public class PaintItem {
    public String name;
    public String folder;

    public PaintItem(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }
}
