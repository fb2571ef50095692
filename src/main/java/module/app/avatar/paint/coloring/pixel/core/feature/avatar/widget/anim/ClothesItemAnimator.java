package module.app.avatar.paint.coloring.pixel.core.feature.avatar.widget.anim;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animations of the clothes list.
 */
public class ClothesItemAnimator extends DefaultItemAnimator {
}
