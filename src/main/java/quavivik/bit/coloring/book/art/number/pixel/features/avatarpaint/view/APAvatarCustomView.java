/*
 * Draws an avatar in two hops. render stores the info, size and mode on the calling thread, works
 * out the settings, template and layer items on AppExecutors.background, then posts back to
 * replace this view's children with the container from AvatarSvgUtils.createLayoutView. The
 * painting settings and the parsed template are cached in fields and reused by every later render,
 * so only the first call pays for loading them. The callback reports whether a container was
 * produced.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import avatar.svg.utils.AvatarSvgUtils;
import paint.app.core.lib.shared.common.base.features.avatar.config.AvatarConfigLoader;
import paint.app.core.lib.shared.common.base.features.avatar.config.layer.AvatarLayerInfo;
import paint.app.core.lib.shared.common.base.features.avatar.config.render.AvatarRenderSettings;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarLayer;
import paint.app.core.lib.shared.common.base.features.avatar.config.template.AvatarPartConfig;
import paint.file.util.AppExecutors;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.data.avatar.APAvatarInfo;

/**
 * Shows an avatar as one image view per layer (tagged with its unitType) inside the container
 * built by AvatarSvgUtils.createLayoutView. It keeps what it drew from, so single layers can be
 * redrawn later.
 */
public class APAvatarCustomView extends FrameLayout {
    /**
     * Read only while layerData is still null, so at most once per view unless the field is
     * cleared.
     */
    public static final String TEMPLATE_FILE = "avatar_template_default.yaml";

    public interface RenderCallback {
        void onRendered(boolean ok);
    }

    public APAvatarInfo avatarInfo;
    public AvatarPartConfig layerData;
    public AvatarRenderSettings resourceProvider;
    public int displayWidth;
    public int displayHeight;
    public int displayMode;

    public APAvatarCustomView(Context context) {
        super(context);
    }

    public APAvatarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APAvatarInfo getSelectedAvatarInfo() {
        return avatarInfo;
    }

    /**
     * Loads the layers off the main thread and draws them on it. Without a template the
     * "avatarFront" layer of the default avatar template is used. renderSettings, when it is an
     * AvatarRenderSettings, replaces the default painting type.
     */
    public void render(APAvatarInfo info, Object renderSettings, AvatarLayer template, int width, int height, int mode, RenderCallback callback) {
        // Set before the background work starts, so getSelectedAvatarInfo returns the new info at
        // once, before drawing ends.
        avatarInfo = info;
        displayWidth = width;
        displayHeight = height;
        displayMode = mode;
        AppExecutors.background.execute(() -> {
            // A passed AvatarRenderSettings replaces the cached one for all later renders too; any
            // other object, null included, keeps the cached settings or loads the default on first
            // use.
            if (renderSettings instanceof AvatarRenderSettings) {
                resourceProvider = (AvatarRenderSettings) renderSettings;
            } else if (resourceProvider == null) {
                resourceProvider = AvatarConfigLoader.loadPaintingType(-1);
            }
            if (layerData == null) {
                layerData = AvatarConfigLoader.loadAvatarTemplate(TEMPLATE_FILE);
            }
            // An explicit template wins; otherwise the front layer is looked up from the info, the
            // cached template and the settings.
            AvatarLayer layer = template != null ? template : AvatarConfigLoader.findFrontLayer(info, layerData, resourceProvider);
            List<AvatarLayerInfo> layers = AvatarConfigLoader.buildAvatarRenderItems(info, layer, resourceProvider, null);
            AppExecutors.post(() -> {
                // Old children go first, so a failed build leaves the view empty rather than
                // showing the previous avatar.
                removeAllViews();
                View content = AvatarSvgUtils.createLayoutView(getContext(), width, height, layers, mode);
                if (content != null) {
                    addView(content);
                }
                // Runs on the posted thread after the view tree has changed; the callback must not
                // be null.
                callback.onRendered(content != null);
            });
        });
    }
}
