/*
 * Shared Glide request options that cache both the source and the transformed images and decode in
 * full 32-bit colour with alpha.
 */
package app.constant;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DefaultRequestOptions {
    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .format(DecodeFormat.PREFER_ARGB_8888);
}
