/*
 * AvatarRepository.load reads it from avatar_default_products.yaml and caches it after the first
 * successful read.
 */
package paint.app.core.lib.shared.common.base.features.avatar.config.product;

import java.util.List;

/**
 * The clothes catalogue, one bundle per gender.
 */
public class DefaultProductSet {
    public List<ProductBundle> bundles;
}
