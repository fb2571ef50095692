/*
 * Registers the PaintUriModel loader with Glide for the whole app, so any request whose model is a
 * PaintUriModel is decoded into a Bitmap by that loader.
 */
package app.feature.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import app.feature.loader.model.PaintUriModel;

/**
 * The app's Glide module: lets Glide load PaintUriModel ("assets://folder/name" paint
 * thumbnails). Called by com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
public class PaintGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any other registered for the same model and data
        // types.
        registry.prepend(PaintUriModel.class, Bitmap.class, new PaintUriModel.Factory(context));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // The module registers its components itself, so Glide skips scanning the manifest for
        // modules.
        return false;
    }
}
