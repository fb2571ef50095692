/*
 * Plain holder that wraps a single public, mutable ColorSet.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.unit;

/**
 * The target colours a layer is recoloured to.
 */
public class ColorSetPair {
    public ColorSet colorSet;
}
