/*
 * One style entry: its integer id, its file group and its mapping.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

public class StyleItem {
    public int id;
    public ItemGroup fileGroup;
    public ItemMapping mapping;
}
