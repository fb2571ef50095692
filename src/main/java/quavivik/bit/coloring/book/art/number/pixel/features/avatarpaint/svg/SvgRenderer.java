/*
 * Paints an AvatarData tree onto a Canvas by depth-first recursion. render maps viewBox units into
 * the requested view port. drawElement then walks the tree, building a State for each element from
 * its parent's, and drawPaint issues the fill and stroke. render must set the document field
 * before drawing, because drawElement reads the style sheet from it.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css.SvgStyleRule;

/**
 * Draws an AvatarData onto a canvas. The document's viewBox is fitted into the view port, centred
 * and keeping its aspect. Each element's style is, from weakest to strongest: inherited from its
 * parent, its presentation attributes, the matching style sheet rules, its style attribute. Fill
 * defaults to black and stroke to none.
 */
public class SvgRenderer {
    private final Canvas canvas;
    private final float dpi;
    private AvatarData document;

    public SvgRenderer(Canvas canvas, float dpi) {
        this.canvas = canvas;
        this.dpi = dpi;
    }

    /**
     * viewBox and preserveAspectRatio, when null, come from the document (centred, meet).
     */
    public void render(AvatarData document, AvatarData.SvgRect viewPort, AvatarData.SvgRect viewBox, String preserveAspectRatio) {
        if (document == null || document.viewport == null || viewPort == null) {
            return;
        }
        this.document = document;
        AvatarData.SvgRect box = viewBox != null ? viewBox : document.viewport.viewBox;
        if (box == null) {
            box = new AvatarData.SvgRect(0, 0, viewPort.width, viewPort.height);
        }
        if (box.width <= 0 || box.height <= 0) {
            return;
        }
        // The smaller ratio keeps the whole box visible. A 200 x 100 view port with a 100 x 100
        // box gives scale 1 and a left offset of (200 - 100) / 2 = 50.
        float scale = Math.min(viewPort.width / box.width, viewPort.height / box.height);
        canvas.save();
        canvas.translate(viewPort.x + (viewPort.width - box.width * scale) / 2f, viewPort.y + (viewPort.height - box.height * scale) / 2f);
        canvas.scale(scale, scale);
        // Each canvas call pre-concatenates, so a point p lands at offset + scale * (p - box
        // origin).
        canvas.translate(-box.x, -box.y);
        drawElement(document.viewport, new State());
        canvas.restore();
    }

    private void drawElement(AvatarData.SvgElement element, State parent) {
        State state = parent.inherit();
        apply(state, element.fallbackStyle);
        if (document.styleSheet != null) {
            for (SvgStyleRule rule : document.styleSheet.rules) {
                // Rules apply in list order, so when two rules match, the later one wins.
                if (rule != null && rule.matches(element)) apply(state, rule.style);
            }
        }
        apply(state, element.style);

        // restoreToCount at the end undoes both this transform and any opacity layer in one step.
        int saved = canvas.save();
        if (element.transform != null) {
            canvas.concat(element.transform);
        }
        if (state.opacity < 1f) {
            // The subtree is drawn into a layer that is faded as a whole, so overlapping children
            // do not show through each other. An opacity of 0.5 gives alpha 128.
            canvas.saveLayerAlpha(null, Math.round(state.opacity * 255));
        }
        if (element instanceof AvatarData.SvgContainer) {
            for (AvatarData.SvgNode child : ((AvatarData.SvgContainer) element).children) {
                if (child instanceof AvatarData.SvgElement) drawElement((AvatarData.SvgElement) child, state);
            }
        } else if (element instanceof AvatarData.SvgPath && ((AvatarData.SvgPath) element).path != null) {
            Path path = ((AvatarData.SvgPath) element).path;
            // This sets the fill type on the Path stored in the document, changing that object on
            // every draw.
            path.setFillType(state.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            // Fill is drawn before stroke, so the outline sits on top.
            drawPaint(path, state.fill, state.fillOpacity, Paint.Style.FILL, 0);
            drawPaint(path, state.stroke, state.strokeOpacity, Paint.Style.STROKE, state.strokeWidth);
        }
        canvas.restoreToCount(saved);
    }

    private void drawPaint(Path path, AvatarData.SvgPaint svgPaint, float opacity, Paint.Style style, float strokeWidth) {
        if (!(svgPaint instanceof AvatarData.SvgColorPaint)) {
            return;
        }
        int color = ((AvatarData.SvgColorPaint) svgPaint).color;
        // Colour alpha is scaled by the opacity: 0xFF at 0.4 gives 102. A none colour or a
        // zero-width stroke is skipped.
        int alpha = Math.round(Color.alpha(color) * opacity);
        if (alpha <= 0 || (style == Paint.Style.STROKE && strokeWidth <= 0)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor((color & 0x00FFFFFF) | (alpha << 24));
        // Stroke width is in user units and grows with the canvas scale.
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(path, paint);
    }

    /**
     * Only the properties the source sets are overwritten, so a null field keeps the earlier
     * value.
     */
    private static void apply(State state, AvatarData.SvgStyleable style) {
        if (style == null) return;
        if (style.fill != null) state.fill = style.fill;
        if (style.stroke != null) state.stroke = style.stroke;
        if (style.fillOpacity != null) state.fillOpacity = style.fillOpacity;
        if (style.strokeOpacity != null) state.strokeOpacity = style.strokeOpacity;
        if (style.strokeWidth != null) state.strokeWidth = style.strokeWidth;
        if (style.opacity != null) state.opacity = style.opacity;
        if (style.evenOddFill != null) state.evenOdd = style.evenOddFill;
    }

    /**
     * The computed style of one element. Opacity applies to the element and is not inherited.
     */
    private static class State {
        AvatarData.SvgPaint fill = new AvatarData.SvgColorPaint(Color.BLACK);
        AvatarData.SvgPaint stroke;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        float strokeWidth = 1f;
        float opacity = 1f;
        boolean evenOdd;

        /**
         * Copies every property except opacity, which starts again at 1 for each child.
         */
        State inherit() {
            State s = new State();
            s.fill = fill;
            s.stroke = stroke;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.strokeWidth = strokeWidth;
            s.evenOdd = evenOdd;
            return s;
        }
    }
}
