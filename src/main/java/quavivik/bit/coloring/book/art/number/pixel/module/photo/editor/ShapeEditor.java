/*
 * Connects the three views of a photo editor. The GL preview draws the base picture and each
 * layer's ShapeFilterState; the shape view holds the layer shapes and reports their changes back
 * through the ReshaperChangedListener methods; and the brush view edits one layer's mask. Each
 * ReshaperShape maps to its state in shapeFilters, and buildFilter hands the states to the preview
 * in the shape view's order, so adding a layer means updating both. Edits that change the layers
 * first push a copy of the shape list onto history, which hasChanges reports. Pictures are decoded
 * in the background and delivered on the main thread.
 */
package quavivik.bit.coloring.book.art.number.pixel.module.photo.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.helper.avatar.AvatarUtils;
import app.photoedit.canvas.CanvasShapes;
import app.photoedit.model.ArtistMakerCallback;
import app.photoedit.share.ShareResult;
import app.photoedit.util.PhotoEditUtils;
import paint.file.util.AppExecutors;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.opengl.GLZoomImageView;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.core.shape.PEShapeContainerView;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainAvatarActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEMainNormalActivity;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.photoeditor.PEWhiteBoardView;
import quavivik.bit.coloring.book.art.number.pixel.module.photo.layer.shape.ToggleShape;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.filter.model.ShapeFilterState;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.EditableShape;
import quavivik.bit.coloring.book.art.number.pixel.modules.photo.edit.reshape.ReshaperShape;

/**
 * Editing engine of both photo editors. The base picture and the layers are drawn by the preview
 * (show_img); the layers' outlines and touch handling live in the shape view (shape_view) above
 * it; the brush (white_board_view) cuts strokes out of one layer. Each layer has a
 * ShapeFilterState with its bitmap. Export renders the preview and writes it with
 * PhotoEditUtils.shareEditedPhoto.
 */
public class ShapeEditor implements PEShapeContainerView.ReshaperChangedListener {

    /**
     * The editor screen: its views and the text re-edit entry.
     */
    public static class Host {
        public final Activity activity;

        public Host(Activity activity) {
            this.activity = activity;
        }

        /**
         * Text re-editing goes to whichever of the two editor activities hosts the editor; any
         * other activity ignores the call.
         */
        public void editText(String uuid, String text, int color, int fontRes) {
            if (activity instanceof PEMainNormalActivity) {
                ((PEMainNormalActivity) activity).addTextOverlay(uuid, text, fontRes, color);
            } else if (activity instanceof PEMainAvatarActivity) {
                ((PEMainAvatarActivity) activity).addTextOverlay(uuid, text, fontRes, color);
            }
        }
    }

    public interface ExportCallback {
        void onExported(ShareResult result);
    }

    public interface EditCallback {
        void onEditShape(String uuid, String text, int color, int fontRes);
    }

    /**
     * The brush's listener; owner receives the masks.
     */
    public static class StrokeHandler implements PEWhiteBoardView.OnStrokeListener {
        public final ShapeEditor owner;

        public StrokeHandler(ShapeEditor owner) {
            this.owner = owner;
        }
    }

    /**
     * An inner class, so refresh can reach the editor's views.
     */
    public class Controls {
        public void refresh() {
            // postInvalidate redraws the outlines and redraw re-renders the preview, so both parts
            // of the screen show the change.
            shapeView.postInvalidate();
            redraw();
        }
    }

    public final Host host;
    public final ExportCallback exportCallback;
    public final GLZoomImageView previewView;
    public final PEShapeContainerView shapeView;
    public final PEWhiteBoardView whiteBoardView;
    /**
     * Keys are the shape objects themselves. Every shape the preview should draw needs an entry,
     * because buildFilter skips shapes that have none.
     */
    public final Map<ReshaperShape, ShapeFilterState> shapeFilters = new HashMap<>();
    /**
     * Each entry is a copy of the shape list taken before a change. Within this class, only
     * hasChanges reads it.
     */
    public final List<List<ReshaperShape>> history = new ArrayList<>();
    public final Controls controls = new Controls();
    public final StrokeHandler strokeHandler = new StrokeHandler(this);
    public EditCallback editCallback;
    /**
     * The layer the brush is editing; null while the brush is hidden.
     */
    public ReshaperShape strokeShape;
    /**
     * Null until the first loadImage, which is how a first load is told apart from a replacement.
     */
    public String imageUrl;

    public ShapeEditor(Host host, ExportCallback exportCallback) {
        this.host = host;
        this.exportCallback = exportCallback;
        // The views are looked up once, so the host's layout must be set before the editor is
        // built.
        previewView = host.activity.findViewById(R.id.show_img);
        shapeView = host.activity.findViewById(R.id.shape_view);
        whiteBoardView = host.activity.findViewById(R.id.white_board_view);
        shapeView.setOnReshaperChangedListener(this);
        shapeView.setAnimationEnabled(true);
        // Zoom changes in the preview move the shapes too, which keeps the outlines over their
        // layers.
        previewView.zoomListener = shapeView::transformShapes;
        whiteBoardView.strokeListener = strokeHandler;
        // By default, text edits go back to the host screen.
        editCallback = host::editText;
    }

    /**
     * The mask holds every stroke of the brush session, in the layer's bitmap pixels.
     */
    public static void applyStrokeMask(ShapeEditor editor, Bitmap mask, Path path) {
        // Uses the current brush layer. After stopStroke that layer is null, no state is found,
        // and the mask is dropped.
        ShapeFilterState state = editor.shapeFilters.get(editor.strokeShape);
        if (state != null) {
            state.setMask(mask);
            editor.redraw();
        }
    }

    /**
     * Sets the base picture. Replacing a loaded one counts as a change.
     */
    public void loadImage(String url) {
        // The first load records no history, so opening a picture does not count as a change.
        if (imageUrl != null) {
            saveHistory();
        }
        imageUrl = url;
        // A picture that cannot be decoded leaves the preview unchanged.
        decodeAsync(url, previewView::setImageBitmap);
    }

    public void pauseEditing() {
        // The pulse animation may not exist, so it is checked before being cancelled.
        if (shapeView.pulseAnimator != null) {
            shapeView.pulseAnimator.cancel();
        }
        // Clearing the selection also hides the brush.
        clearSelection();
    }

    public void clearSelection() {
        stopStroke();
        shapeView.setSelected(null);
    }

    public boolean hasChanges() {
        return !history.isEmpty();
    }

    /**
     * Renders the picture, runs onStart and writes the picture in the background: with a watermark
     * for non-pro users unless hasWatermark is set, framed by frame when given. The callback runs
     * on the main thread.
     */
    public void export(Bitmap frame, Runnable onStart, ExportCallback callback, boolean hasWatermark) {
        // Rendering happens on the calling thread. A null render returns before onStart, so
        // neither onStart nor the callback runs.
        Bitmap picture = previewView.renderer.render();
        if (picture == null) {
            return;
        }
        onStart.run();
        // The output shape takes the size of the rendered picture.
        CanvasShapes.Shape shape = new CanvasShapes.Shape(picture.getWidth(), picture.getHeight());
        // Only the writing runs on the background executor; the frame and the watermark choice are
        // passed through unchanged.
        AppExecutors.background.execute(() -> PhotoEditUtils.shareEditedPhoto(shape, true, picture, hasWatermark, frame,
                result -> callback.onExported((ShareResult) result)));
    }

    /**
     * Adds a sticker or avatar layer, half the view's smaller side at most, centred. Avatar
     * pictures lose their transparent margins first.
     */
    public void addImageShape(String url, boolean isAvatar, ToggleShape.Type type) {
        // The layer is added only once decoding succeeds; an unreadable url adds nothing and
        // records no history.
        decodeAsync(url, bitmap -> {
            Bitmap picture = isAvatar ? AvatarUtils.cropTransparentBorder(bitmap) : bitmap;
            // For example, a 1080×1920 view gives a side of 540, and a 2000×1000 sticker is scaled
            // by 0.27 to 540×270. The longer side always becomes exactly side, so small pictures
            // are enlarged.
            float side = Math.min(shapeView.getWidth(), shapeView.getHeight()) / 2f;
            float scale = side / Math.max(picture.getWidth(), picture.getHeight());
            // History is saved on the main thread, just before the shape list changes.
            saveHistory();
            addShape(new ToggleShape(shapeView, centredRect(picture.getWidth() * scale, picture.getHeight() * scale), type), picture);
        });
    }

    /**
     * Adds a text layer, or replaces the picture of the text layer with that uuid, keeping its
     * centre and angle. bitmap was rendered at scale times the on-screen size.
     */
    public void addTextShape(String uuid, String text, int fontRes, int color, int scale, Bitmap bitmap) {
        // A null bitmap adds nothing and records no history.
        if (bitmap == null) {
            return;
        }
        saveHistory();
        // Dividing by scale gives the on-screen size: a 600×200 bitmap at scale 3 makes a 200×66.7
        // layer.
        float width = bitmap.getWidth() / (float) scale;
        float height = bitmap.getHeight() / (float) scale;
        for (ReshaperShape shape : shapeView.shapes) {
            // The uuid is kept in the shape's label. Only an EditableShape with a matching label
            // is replaced; otherwise a new layer is made.
            if (shape instanceof EditableShape && shape.label.equals(uuid)) {
                EditableShape textShape = (EditableShape) shape;
                // The rotate handle point is used as the centre of the rebuilt rectangle.
                PointF center = shape.getRotateHandlePoint();
                Matrix matrix = new Matrix();
                // The angle of the edge from point 0 to point 1 is the layer's current rotation.
                // The new upright rectangle is rotated by that angle about the centre.
                matrix.setRotate((float) PhotoEditUtils.getAngle(shape.points.get(0), shape.points.get(1)), center.x, center.y);
                RectF rect = new RectF(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
                // A plain ReshaperShape is built only to get the corner points of the rectangle.
                shape.points = shape.transformPoints(matrix, new ReshaperShape(shapeView, rect).points);
                textShape.text = text;
                textShape.textColor = color;
                textShape.textStyle = fontRes;
                ShapeFilterState state = shapeFilters.get(shape);
                // The existing state takes the new bitmap, and clearing mask and masked drops any
                // brush cuts made on the old picture.
                state.bitmap = bitmap;
                state.mask = null;
                state.masked = null;
                // No new filter list is sent, since the state object already in it is the one that
                // changed.
                controls.refresh();
                return;
            }
        }
        // A new layer gets a fresh random uuid, not the one passed in.
        addShape(new EditableShape(shapeView, centredRect(width, height), UUID.randomUUID().toString(), text, color, fontRes), bitmap);
    }

    public void addShape(ReshaperShape shape, Bitmap bitmap) {
        // The shape is listed before its state is stored, and buildFilter then places it last in
        // the drawing order.
        shapeView.shapes.add(shape);
        shapeFilters.put(shape, new ShapeFilterState(shape, bitmap));
        previewView.setFilter(buildFilter());
        shapeView.setSelected(shape);
        controls.refresh();
    }

    /**
     * Centred in the shape view: a 200×100 rectangle in a 1080×1920 view spans 440 to 640 across
     * and 910 to 1010 down.
     */
    public RectF centredRect(float width, float height) {
        float cx = shapeView.getWidth() / 2f;
        float cy = shapeView.getHeight() / 2f;
        return new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
    }

    public void redraw() {
        previewView.requestRender();
    }

    public void saveHistory() {
        // A copy of the list, so later edits to the live list do not change the snapshot. The
        // shapes inside are shared, so their points are not saved.
        history.add(new ArrayList<>(shapeView.shapes));
    }

    /**
     * The layers in drawing order.
     */
    public List<ShapeFilterState> buildFilter() {
        List<ShapeFilterState> filters = new ArrayList<>();
        // Walks the shape list rather than the map, because a HashMap has no order and the preview
        // draws in list order.
        for (ReshaperShape shape : shapeView.shapes) {
            ShapeFilterState state = shapeFilters.get(shape);
            if (state != null) {
                filters.add(state);
            }
        }
        return filters;
    }

    /**
     * The toggle filter mirrors the layer.
     */
    public void applyFilter(ReshaperShape shape, ShapeFilterState state) {
        // Copies the shape's toggled flag into its state, then resends the full layer list.
        state.flipped = shape.toggled;
        previewView.setFilter(buildFilter());
    }

    /**
     * Shows the brush over the layer: strokes inside its points are cut out of its picture until
     * the selection is cleared.
     */
    public void startStroke(ReshaperShape shape) {
        // Shapes without a state are ignored, and no history is saved for them.
        ShapeFilterState state = shapeFilters.get(shape);
        if (state == null) {
            return;
        }
        saveHistory();
        state.bakeMask();
        strokeShape = shape;
        Matrix inverse = new Matrix();
        // The inverse of the layer's matrix maps screen touches into the layer's bitmap pixels,
        // which is why the mask arrives in bitmap coordinates.
        state.getMatrix().invert(inverse);
        whiteBoardView.matrix = inverse;
        // The canvas matches the layer bitmap, so the mask has the same size as the picture it
        // cuts.
        whiteBoardView.canvasWidth = state.bitmap.getWidth();
        whiteBoardView.canvasHeight = state.bitmap.getHeight();
        // The shape's live point list is shared, not copied, so moving the shape also moves the
        // brush bounds.
        whiteBoardView.points = shape.points;
        // Strokes left over from the previous session are cleared.
        whiteBoardView.strokePath.reset();
        whiteBoardView.setVisibility(View.VISIBLE);
    }

    public void stopStroke() {
        // Clearing strokeShape makes applyStrokeMask ignore any late mask.
        strokeShape = null;
        whiteBoardView.setVisibility(View.GONE);
    }

    @Override
    public void onShapeUpdated(ReshaperShape shape, Boolean animatable) {
        // Only the preview is re-rendered for a shape update.
        redraw();
    }

    /**
     * A tap on corner 3 starts the brush on that layer.
     */
    @Override
    public void onShapeResized(ReshaperShape shape) {
        // Every resize report opens the brush on that layer and saves history again.
        startStroke(shape);
    }

    @Override
    public void onShapeRotated(ReshaperShape shape) {
        redraw();
    }

    /**
     * Decodes on the background executor and delivers on the main thread; nothing is delivered
     * when the picture cannot be read.
     */
    public void decodeAsync(String url, ArtistMakerCallback<Bitmap> callback) {
        // The application context is taken on the calling thread, so decoding uses it rather than
        // the activity.
        Context context = host.activity.getApplicationContext();
        AppExecutors.background.execute(() -> {
            Bitmap bitmap = decode(context, url);
            // A null bitmap is dropped silently, so the callback never receives null.
            if (bitmap != null) {
                // Delivery is posted to the main thread because the callbacks touch views.
                AppExecutors.post(() -> callback.onResult(bitmap));
            }
        });
    }

    /**
     * Reads file:///android_asset/, content://, file:// and plain paths, at most 2048 px a side.
     */
    public static Bitmap decode(Context context, String url) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, url)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // The sample size doubles until the longer side fits: 5000 px needs 4, giving 1250,
            // and 4096 needs 2, giving 2048. If the first pass could not read a size, outWidth is
            // -1 and the loop ends at once.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            // The stream is opened again because the first pass consumed it.
            options.inJustDecodeBounds = false;
            try (InputStream in = open(context, url)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // An unreadable source returns null. decodeStream can also return null for data it
            // cannot decode.
            e.printStackTrace();
            return null;
        }
    }

    public static InputStream open(Context context, String url) throws IOException {
        if (url.startsWith("file:///android_asset/")) {
            return context.getAssets().open(url.substring("file:///android_asset/".length()));
        }
        if (url.startsWith("content://")) {
            return context.getContentResolver().openInputStream(Uri.parse(url));
        }
        if (url.startsWith("file://")) {
            return new FileInputStream(url.substring("file://".length()));
        }
        // Anything else is treated as a plain file path.
        return new FileInputStream(url);
    }
}
