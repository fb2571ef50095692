/*
 * A plain holder with a single list; finding one unit type's data is left to the code that reads
 * the list.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.render;

import java.util.List;

import paint.app.core.lib.shared.common.base.features.avatar.config.unit.PaintingUnit;

/**
 * Painting-type render settings: the render data of every unit type.
 */
public class AvatarRenderSettings {
    public List<PaintingUnit> paintingUnits;
}
