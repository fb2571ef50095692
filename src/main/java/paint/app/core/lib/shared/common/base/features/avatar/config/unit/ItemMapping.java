/*
 * Plain holder of a type string and a map from integers to integers.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

import java.util.HashMap;

public class ItemMapping {
    public String type;
    public HashMap<Integer, Integer> map;
}
