/*
 * Lets Glide turn a catalogue paint path into a Bitmap. PaintGlideModule registers Factory,
 * Factory builds Loader, Loader makes a Fetcher for each request with the asset path and target
 * size, and Fetcher calls render. render parses the SVG through StreamDecoder, sizes a bitmap to
 * fit the target while keeping the aspect ratio, and fills every path. Any parse or draw failure
 * reaches Glide through onLoadFailed.
 */
package app.feature.loader.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;

import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.SvgLoadResult;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;

/**
 * Glide model for a catalogue paint, "assets://folder/name". Its loader (registered by
 * app.feature.loader.PaintGlideModule) parses the paint SVG and draws it as a thumbnail: every
 * region in its target colour, regions without one in their own fill, on white.
 */
public class PaintUriModel {
    public final String assetPath;

    public PaintUriModel(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the asset path, so two models for the same paint count as the
        // same request.
        return o instanceof PaintUriModel && assetPath.equals(((PaintUriModel) o).assetPath);
    }

    @Override
    public int hashCode() {
        return assetPath.hashCode();
    }

    /**
     * Draws the paint fitted into width x height (the SVG's own size when Glide asks for the
     * original size).
     */
    public static Bitmap render(Context context, String assetPath, int width, int height) throws IOException {
        SvgLoadResult result = StreamDecoder.loadSvg(context, assetPath);
        SvgDocument doc = result.doc;
        if (doc == null) {
            // A result without a document is reported as an IOException and reaches Glide as a
            // failed load.
            throw new IOException("Cannot parse " + assetPath);
        }
        // The smaller ratio keeps the whole picture inside the target: a 1200 x 1000 target and a
        // 600 x 400 SVG give scale 2 and a 1200 x 800 bitmap.
        float scale = width > 0 && height > 0 ? Math.min(width / doc.width, height / doc.height) : 1f;
        // At least 1 px per side, because a bitmap cannot be created with a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(doc.width * scale)),
                Math.max(1, Math.round(doc.height * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so areas no path covers stay white.
        canvas.drawColor(Color.WHITE);
        canvas.setDrawFilter(StreamDecoder.drawFilter);
        // Scaled once, so the paths are drawn in the SVG's own units.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        for (SvgPath path : doc.paths) {
            // The target colour wins; a path whose target colour is transparent uses its fill
            // colour instead.
            paint.setColor(path.targetColor != Color.TRANSPARENT ? path.targetColor : path.fillColor);
            if (path.transform != null) {
                // Saved and restored around each path, so one path's transform does not carry over
                // to the next.
                canvas.save();
                canvas.concat(path.transform);
            }
            canvas.drawPath(path.path, paint);
            if (path.transform != null) {
                canvas.restore();
            }
        }
        return bitmap;
    }

    public static class Loader implements ModelLoader<PaintUriModel, Bitmap> {
        private final Context context;

        public Loader(Context context) {
            this.context = context;
        }

        @Override
        public LoadData<Bitmap> buildLoadData(PaintUriModel model, int width, int height, Options options) {
            // The cache key is the asset path alone; the fetcher still gets the requested size for
            // drawing.
            return new LoadData<>(new ObjectKey(model.assetPath), new Fetcher(context, model.assetPath, width, height));
        }

        @Override
        public boolean handles(PaintUriModel model) {
            // Accepts every PaintUriModel.
            return true;
        }
    }

    public static class Fetcher implements DataFetcher<Bitmap> {
        private final Context context;
        private final String assetPath;
        private final int width;
        private final int height;

        public Fetcher(Context context, String assetPath, int width, int height) {
            this.context = context;
            this.assetPath = assetPath;
            this.width = width;
            this.height = height;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
            try {
                // The whole render runs inside loadData, on whichever thread Glide calls it.
                callback.onDataReady(render(context, assetPath, width, height));
            } catch (Exception e) {
                // Every exception, parse or drawing, is reported to Glide as a failed load.
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @Override
        public DataSource getDataSource() {
            // Reported as local data, since the SVG comes from the app's own assets.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<PaintUriModel, Bitmap> {
        private final Context context;

        public Factory(Context context) {
            // Keeps the application context, so the Glide registry does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public ModelLoader<PaintUriModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
            return new Loader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
