/*
 * Plain holder of the list of files that make up one style.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

import java.util.List;

public class ItemGroup {
    public List<ItemFile> files;
}
