/*
 * Plain holder of one style file's vision name, file or drawable name, and mirror flag.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

/**
 * One file of a style: name is the vision it serves (for example "front"), file an asset SVG
 * under avatar/parts or a drawable name.
 */
public class ItemFile {
    public String name;
    public boolean mirror;
    public String file;
}
