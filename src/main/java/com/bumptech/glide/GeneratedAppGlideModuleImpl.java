/*
 * Passes Glide's setup through to the app's PaintGlideModule. Glide builds this class once, calls
 * applyOptions and registerComponents, which are forwarded unchanged, and asks it for the factory
 * that builds the request managers.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.feature.loader.PaintGlideModule;
import app.image.ImageRequestManager;

/**
 * Written by hand in place of the class Glide's annotation processor generates (Glide loads it by
 * this name): Glide.with() returns ImageRequestManagers, and the app's module registers its
 * loaders.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created with the wrapper and reused by both forwarded calls.
     */
    private final PaintGlideModule appGlideModule = new PaintGlideModule();

    /**
     * The Context parameter matches the constructor Glide calls reflectively; nothing here needs
     * it.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False keeps Glide from also scanning the manifest for modules.
        return false;
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No library modules are excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // For this reference to compile, ImageRequestManager's constructor must take the same
        // arguments as the factory's build method.
        return ImageRequestManager::new;
    }
}
