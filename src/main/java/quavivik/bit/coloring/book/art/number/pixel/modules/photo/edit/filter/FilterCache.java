/*
 * A single-instance enum whose update only asks the given renderer to render again; it stores
 * nothing itself.
 */
package quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter;

import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.opengl.GLZoomImageView;

/**
 * Makes the preview renderer draw its layers again after a filter changed.
 */
public enum FilterCache {
    INSTANCE;

    public void update(GLZoomImageView.Renderer renderer) {
        renderer.requestRender();
    }
}
