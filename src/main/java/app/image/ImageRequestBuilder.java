/*
 * Narrows the return type of Glide's chained request methods to ImageRequestBuilder, so a chain
 * like load, error, diskCacheStrategy keeps this type from end to end. Each override only calls
 * the base method and casts the result. Methods not overridden here still return a plain
 * RequestBuilder.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * A Glide request whose chained calls keep this type.
 */
public class ImageRequestBuilder<T> extends RequestBuilder<T> {
    /**
     * Built by ImageRequestManager.as for every request type it makes.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<T> load(Object model) {
        // The cast holds because the base method hands back this builder or a copy of it, and a
        // copy keeps the runtime class.
        return (ImageRequestBuilder<T>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<T> load(String string) {
        return (ImageRequestBuilder<T>) super.load(string);
    }

    /**
     * apply is overridden as well, so merged option sets keep the chain typed.
     */
    @Override
    public ImageRequestBuilder<T> apply(BaseRequestOptions<?> requestOptions) {
        return (ImageRequestBuilder<T>) super.apply(requestOptions);
    }

    @Override
    public ImageRequestBuilder<T> placeholder(int resourceId) {
        return (ImageRequestBuilder<T>) super.placeholder(resourceId);
    }

    @Override
    public ImageRequestBuilder<T> error(int resourceId) {
        return (ImageRequestBuilder<T>) super.error(resourceId);
    }

    @Override
    public ImageRequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<T>) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder<T> skipMemoryCache(boolean skip) {
        return (ImageRequestBuilder<T>) super.skipMemoryCache(skip);
    }

    @Override
    public ImageRequestBuilder<T> format(DecodeFormat format) {
        return (ImageRequestBuilder<T>) super.format(format);
    }

    @Override
    public ImageRequestBuilder<T> listener(RequestListener<T> requestListener) {
        return (ImageRequestBuilder<T>) super.listener(requestListener);
    }
}
