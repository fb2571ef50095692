package paint.app.core.lib.shared.common.base.features.avatar.config.product;

/**
 * An entry of the "Popular" template row.
 */
public class GenderItem {
}
