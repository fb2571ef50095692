/*
 * Holds the tree that AvatarSvgParser builds and SvgRenderer draws. The root SvgReference owns
 * nested containers and path leaves. Each element carries up to two SvgStyleable sets and can be
 * picked out by an SvgStyleRule through its tag, id and classes. All fields are public and are
 * filled in directly by the parser.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css.SvgStyleSheet;

/**
 * A parsed avatar part SVG: the root element (viewport, with its viewBox), the rules of its
 * style sheets, and the DPI its lengths are meant for. Shapes are kept as paths; colours are solid
 * colour paints whose value can be changed before drawing (recolouring).
 */
public class AvatarData {
    public SvgReference viewport;
    public SvgStyleSheet styleSheet;
    /**
     * Defaults to 96, the CSS reference resolution in pixels per inch.
     */
    public float density = 96f;

    /**
     * Common base for container children. The renderer draws only those children that are
     * SvgElements.
     */
    public static class SvgNode {
    }

    /**
     * An element with its presentation attributes (fallbackStyle), its inline style attribute
     * (style), and the tag, id and classes that style sheet rules select on.
     */
    public static class SvgElement extends SvgNode {
        public String tag;
        public String id;
        public List<String> classNames = new ArrayList<>();
        public SvgStyleable style;
        public SvgStyleable fallbackStyle;
        /**
         * Null when the element has no transform attribute. The renderer then leaves the canvas
         * matrix untouched.
         */
        public Matrix transform;
    }

    public static class SvgContainer extends SvgElement {
        public List<SvgNode> children = new ArrayList<>();
    }

    /**
     * An element that opens its own coordinate system (the root svg, or a nested svg).
     */
    public static class SvgReference extends SvgContainer {
        /**
         * Null when the svg had neither four viewBox numbers nor a positive width and height. The
         * renderer then falls back to the view port's own size.
         */
        public SvgRect viewBox;
        public float x;
        public float y;
        public float width;
        public float height;
    }

    public static class SvgGroup extends SvgContainer {
    }

    /**
     * A path, rect, circle, ellipse, line, polyline or polygon, as an android Path.
     */
    public static class SvgPath extends SvgElement {
        public Path path;
    }

    /**
     * The style properties a part uses. Null means not set here (inherited or default).
     */
    public static class SvgStyleable {
        public SvgPaint fill;
        public SvgPaint stroke;
        public SvgPaint stopColor;
        public SvgPaint floodColor;
        public SvgPaint lightingColor;
        public Float fillOpacity;
        public Float strokeOpacity;
        public Float strokeWidth;
        public Float opacity;
        /**
         * Set true only by fill-rule evenodd. Any other fill-rule value sets it false, which
         * selects nonzero winding.
         */
        public Boolean evenOddFill;
    }

    public abstract static class SvgPaint {
    }

    /**
     * A solid colour as ARGB; "none" is the transparent colour 0.
     */
    public static class SvgColorPaint extends SvgPaint {
        /**
         * Alpha sits in the top byte. A value of 0 is fully transparent and is never drawn.
         */
        public int color;

        public SvgColorPaint(int color) {
            this.color = color;
        }

        @Override
        public String toString() {
            // Prints all eight hex digits with alpha first: opaque red 0xFFFF0000 prints as
            // #ffff0000.
            return String.format("#%08x", color);
        }
    }

    public static class SvgRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public SvgRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
