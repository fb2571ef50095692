/*
 * Turns an SVG stream into an AvatarData tree in one forward pass of an XmlPullParser. parse keeps
 * a stack of open containers and attaches each new element to the innermost one. A skip counter
 * swallows whole subtrees that are not built. Style element text is collected and handed to
 * parseStyleSheet when the element closes. The helpers at the bottom turn attribute strings into
 * numbers, colours and matrices, and return null or 0 instead of throwing on bad input.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css.SvgStyleRule;
import quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css.SvgStyleSheet;

/**
 * Reads the plain SVG subset the avatar parts use: svg, g, path, rect, circle, ellipse, line,
 * polyline, polygon and style elements; solid colours (fill, stroke, stop-color, flood-color,
 * lighting-color), opacities, stroke width, fill rule and transforms. Anything else is skipped.
 */
public class AvatarSvgParser {
    /**
     * Matches one number with an optional sign, fraction and exponent. Units fall outside the
     * match, so 12.5px yields 12.5. Because a sign starts a new number, 1-2 yields 1 and -2.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");

    /**
     * Returns null when the document has no svg root. XML and stream errors propagate as
     * exceptions.
     */
    public static AvatarData parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        AvatarData data = new AvatarData();
        data.styleSheet = new SvgStyleSheet();
        List<AvatarData.SvgContainer> stack = new ArrayList<>();
        // Stays above 0 while inside an ignored element. It counts nested open tags so that only
        // the ignored element's own end tag ends the skip.
        int skipDepth = 0;
        boolean inStyle = false;
        StringBuilder styleText = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                int colon = tag.indexOf(':');
                // Drops a namespace prefix, so svg:path is handled as path.
                if (colon >= 0) tag = tag.substring(colon + 1);
                // This check comes first so that style and shape tags inside an ignored subtree
                // are ignored as well.
                if (skipDepth > 0) {
                    skipDepth++;
                    continue;
                }
                if ("style".equals(tag)) {
                    inStyle = true;
                    styleText.setLength(0);
                    continue;
                }
                AvatarData.SvgElement element = createElement(parser, tag);
                // Unknown tags and unbuildable shapes are skipped along with their children. So is
                // a first element that is not svg, which leaves viewport null.
                if (element == null || (stack.isEmpty() && !(element instanceof AvatarData.SvgReference))) {
                    skipDepth = 1;
                    continue;
                }
                if (stack.isEmpty()) {
                    data.viewport = (AvatarData.SvgReference) element;
                } else {
                    stack.get(stack.size() - 1).children.add(element);
                }
                if (element instanceof AvatarData.SvgContainer) {
                    stack.add((AvatarData.SvgContainer) element);
                } else {
                    // Shapes are leaves. Skipping here makes their end tag decrement the counter
                    // instead of popping the parent container.
                    skipDepth = 1;
                }
            } else if (event == XmlPullParser.TEXT) {
                // Character data is kept only inside a style element.
                if (inStyle) styleText.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (skipDepth > 0) {
                    skipDepth--;
                } else if (inStyle) {
                    inStyle = false;
                    // The collected text becomes rules appended to the shared style sheet in
                    // document order.
                    parseStyleSheet(styleText.toString(), data.styleSheet);
                } else if (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1);
                }
            }
        }
        return data.viewport != null ? data : null;
    }

    /**
     * Returns null for a tag outside the supported set, or for a shape without usable geometry.
     */
    private static AvatarData.SvgElement createElement(XmlPullParser parser, String tag) {
        AvatarData.SvgElement element;
        switch (tag) {
            case "svg":
                AvatarData.SvgReference svg = new AvatarData.SvgReference();
                svg.x = length(attr(parser, "x"));
                svg.y = length(attr(parser, "y"));
                svg.width = length(attr(parser, "width"));
                svg.height = length(attr(parser, "height"));
                // viewBox 0 0 532 600 gives the rect (0, 0, 532, 600). Without four numbers, the
                // width and height stand in only when both are positive.
                float[] box = numbers(attr(parser, "viewBox"));
                if (box.length == 4) {
                    svg.viewBox = new AvatarData.SvgRect(box[0], box[1], box[2], box[3]);
                } else if (svg.width > 0 && svg.height > 0) {
                    svg.viewBox = new AvatarData.SvgRect(0, 0, svg.width, svg.height);
                }
                element = svg;
                break;
            case "g":
                element = new AvatarData.SvgGroup();
                break;
            case "path":
            case "rect":
            case "circle":
            case "ellipse":
            case "line":
            case "polyline":
            case "polygon":
                Path path = shapePath(parser, tag);
                if (path == null) return null;
                AvatarData.SvgPath svgPath = new AvatarData.SvgPath();
                svgPath.path = path;
                element = svgPath;
                break;
            default:
                return null;
        }
        element.tag = tag;
        element.id = attr(parser, "id");
        String classes = attr(parser, "class");
        if (!TextUtils.isEmpty(classes)) {
            for (String name : classes.trim().split("\\s+")) element.classNames.add(name);
        }
        element.transform = parseTransform(attr(parser, "transform"));
        AvatarData.SvgStyleable presentation = new AvatarData.SvgStyleable();
        boolean any = false;
        // Every attribute is tried as a presentation property, and unknown names are ignored.
        // fallbackStyle stays null unless at least one attribute was recognised.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            any |= setProperty(presentation, parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        if (any) element.fallbackStyle = presentation;
        String inline = attr(parser, "style");
        // The style attribute is stored apart from the presentation attributes because it
        // overrides style sheet rules, while they lose to those rules.
        if (!TextUtils.isEmpty(inline)) {
            AvatarData.SvgStyleable style = new AvatarData.SvgStyleable();
            if (parseDeclarations(inline, style)) element.style = style;
        }
        return element;
    }

    /**
     * Returns null when a path has no d or an unparseable one, or when a polyline or polygon has
     * fewer than two points.
     */
    private static Path shapePath(XmlPullParser parser, String tag) {
        Path path = new Path();
        switch (tag) {
            case "path":
                String d = attr(parser, "d");
                if (TextUtils.isEmpty(d)) return null;
                try {
                    // Malformed path data throws, and the exception becomes null, so only this
                    // element is skipped and the rest of the parse goes on.
                    return PathParser.createPathFromPathData(d);
                } catch (RuntimeException e) {
                    return null;
                }
            case "rect":
                float x = length(attr(parser, "x")), y = length(attr(parser, "y"));
                float w = length(attr(parser, "width")), h = length(attr(parser, "height"));
                float rx = length(attr(parser, "rx")), ry = length(attr(parser, "ry"));
                // A single radius applies to both axes: rx 4 alone gives rx = ry = 4. With neither
                // given, the corners are square.
                if (rx == 0) rx = ry;
                if (ry == 0) ry = rx;
                path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                return path;
            case "circle":
                path.addCircle(length(attr(parser, "cx")), length(attr(parser, "cy")), length(attr(parser, "r")), Path.Direction.CW);
                return path;
            case "ellipse":
                float cx = length(attr(parser, "cx")), cy = length(attr(parser, "cy"));
                float erx = length(attr(parser, "rx")), ery = length(attr(parser, "ry"));
                path.addOval(new RectF(cx - erx, cy - ery, cx + erx, cy + ery), Path.Direction.CW);
                return path;
            case "line":
                path.moveTo(length(attr(parser, "x1")), length(attr(parser, "y1")));
                path.lineTo(length(attr(parser, "x2")), length(attr(parser, "y2")));
                return path;
            default:
                float[] points = numbers(attr(parser, "points"));
                if (points.length < 4) return null;
                path.moveTo(points[0], points[1]);
                // 0,0 10,0 10,10 moves to (0,0) and draws lines to (10,0) and (10,10). A trailing
                // unpaired number is ignored, and only a polygon closes back to the start.
                for (int i = 2; i + 1 < points.length; i += 2) path.lineTo(points[i], points[i + 1]);
                if ("polygon".equals(tag)) path.close();
                return path;
        }
    }

    private static void parseStyleSheet(String text, SvgStyleSheet sheet) {
        // Comments are removed first so that braces inside them cannot start or end a block.
        text = text.replaceAll("(?s)/\\*.*?\\*/", "");
        int start = 0;
        while (true) {
            int open = text.indexOf('{', start);
            // The block ends at the first } after its {. Parsing stops when no { remains or when
            // the last block is unclosed.
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) return;
            String declarations = text.substring(open + 1, close);
            // Each selector gets its own freshly parsed style. So .a, .b { fill: red } yields two
            // rules, .a and .b, that share no objects.
            for (String selector : text.substring(start, open).split(",")) {
                AvatarData.SvgStyleable style = new AvatarData.SvgStyleable();
                parseDeclarations(declarations, style);
                sheet.rules.add(new SvgStyleRule(selector.trim(), style));
            }
            start = close + 1;
        }
    }

    /**
     * Reports whether any recognised property was set. Pieces without a colon, or with an empty
     * name, are ignored.
     */
    private static boolean parseDeclarations(String text, AvatarData.SvgStyleable style) {
        boolean any = false;
        for (String declaration : text.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                any |= setProperty(style, declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
            }
        }
        return any;
    }

    /**
     * Returns true when the name is known and the value parsed. A value that fails to parse stores
     * null, which leaves the property unset for the renderer.
     */
    private static boolean setProperty(AvatarData.SvgStyleable style, String name, String value) {
        switch (name) {
            case "fill":
                return (style.fill = paint(value)) != null;
            case "stroke":
                return (style.stroke = paint(value)) != null;
            case "stop-color":
                return (style.stopColor = paint(value)) != null;
            case "flood-color":
                return (style.floodColor = paint(value)) != null;
            case "lighting-color":
                return (style.lightingColor = paint(value)) != null;
            case "fill-opacity":
                return (style.fillOpacity = number(value)) != null;
            case "stroke-opacity":
                return (style.strokeOpacity = number(value)) != null;
            case "opacity":
                return (style.opacity = number(value)) != null;
            case "stroke-width":
                return (style.strokeWidth = number(value)) != null;
            case "fill-rule":
                // Any value other than evenodd selects nonzero, and this case always counts as
                // set.
                style.evenOddFill = "evenodd".equals(value);
                return true;
            default:
                return false;
        }
    }

    private static AvatarData.SvgPaint paint(String value) {
        if (TextUtils.isEmpty(value)) return null;
        value = value.trim();
        // Returning a paint instead of null lets none override an inherited fill or stroke, while
        // its alpha of 0 keeps it from being drawn.
        if ("none".equals(value) || "transparent".equals(value)) return new AvatarData.SvgColorPaint(0);
        try {
            if (value.startsWith("#") && value.length() == 4) {
                // Expands short hex, so #f80 becomes #ff8800.
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
            }
            if (value.startsWith("rgb")) {
                // Reads the numbers after the parenthesis, as in rgb(255, 128, 0). Fewer than
                // three numbers throw an index exception, which is caught below and becomes null.
                float[] c = numbers(value.substring(value.indexOf('(') + 1));
                return new AvatarData.SvgColorPaint(Color.rgb((int) c[0], (int) c[1], (int) c[2]));
            }
            return new AvatarData.SvgColorPaint(Color.parseColor(value));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns null for an empty value, but an identity matrix when no function is recognised.
     */
    private static Matrix parseTransform(String value) {
        if (TextUtils.isEmpty(value)) return null;
        Matrix matrix = new Matrix();
        Matcher m = TRANSFORM.matcher(value);
        while (m.find()) {
            float[] a = numbers(m.group(2));
            Matrix step = new Matrix();
            switch (m.group(1)) {
                case "matrix":
                    // SVG matrix(a, b, c, d, e, f) maps x to a*x + c*y + e and y to b*x + d*y + f.
                    // Android's row-major values order these as a, c, e, b, d, f.
                    if (a.length == 6) step.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1});
                    break;
                case "translate":
                    if (a.length > 0) step.setTranslate(a[0], a.length > 1 ? a[1] : 0);
                    break;
                case "scale":
                    if (a.length > 0) step.setScale(a[0], a.length > 1 ? a[1] : a[0]);
                    break;
                case "rotate":
                    // With three arguments the rotation turns about (cx, cy). Any other count uses
                    // only the angle and turns about the origin.
                    if (a.length == 3) step.setRotate(a[0], a[1], a[2]);
                    else if (a.length > 0) step.setRotate(a[0]);
                    break;
                case "skewX":
                    // Skew takes the tangent of an angle in degrees: skewX(45) gives a factor of
                    // 1, so x becomes x + y.
                    if (a.length > 0) step.setSkew((float) Math.tan(Math.toRadians(a[0])), 0);
                    break;
                default:
                    if (a.length > 0) step.setSkew(0, (float) Math.tan(Math.toRadians(a[0])));
                    break;
            }
            // preConcat composes the functions in written order: translate(10) scale(2) maps x = 1
            // to 2 * 1 + 10 = 12. A function with an unsupported argument count contributes the
            // identity.
            matrix.preConcat(step);
        }
        return matrix;
    }

    private static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    private static float length(String value) {
        Float number = number(value);
        return number != null ? number : 0f;
    }

    /**
     * Takes the first number in the value. Returns null when the value is empty or contains no
     * number, as with auto.
     */
    private static Float number(String value) {
        if (TextUtils.isEmpty(value)) return null;
        Matcher m = NUMBER.matcher(value);
        return m.find() ? Float.parseFloat(m.group()) : null;
    }

    /**
     * Collects all numbers in order, whatever separates them: 1,2 3 gives [1, 2, 3].
     */
    private static float[] numbers(String value) {
        if (TextUtils.isEmpty(value)) return new float[0];
        List<Float> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(value);
        while (m.find()) list.add(Float.parseFloat(m.group()));
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }
}
