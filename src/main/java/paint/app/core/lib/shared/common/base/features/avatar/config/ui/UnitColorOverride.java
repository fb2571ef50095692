/*
 * A plain pair of strings: the other unit type and the kind of change made to it.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.ui;

/**
 * Another unit that a tab changes together with its own ("style" or "color").
 */
public class UnitColorOverride {
    public String unitType;
    public String type;
}
