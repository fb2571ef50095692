/*
 * ClothesItem turns the two icon names into drawables, showing chooseIcon while the suit is
 * selected and displayIcon otherwise.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.product;

/**
 * One clothing suit of the catalogue; unitId names its suit in the suit table.
 */
public class ClothingItem {
    public String unitId;
    public String displayIcon;
    public String chooseIcon;
    public boolean paid;
    public String productId;
}
