package quavivik.bit.coloring.book.art.number.pixel.common.svg.parse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestOptions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import paint.file.util.PaintFileUtils;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgPath;
import quavivik.bit.coloring.book.art.number.pixel.features.resource.decode.DecodeResult;

/**
 * Reads paint files: "assets://folder/name" assets and plain file paths. Stored asset bytes are plain SVG or picture data and pass through
 * decode/unwrap unchanged.
 */
public class StreamDecoder {
    /**
     * A shared filter for canvases that draw these images: the 0 clears no flags, and the second
     * argument turns on anti-aliasing and bitmap filtering.
     */
    public static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public static Object decode(InputStream inputStream, String name) {
        return inputStream;
    }

    public static InputStream unwrap(Object decoded) {
        return (InputStream) decoded;
    }

    /**
     * Parses a paint SVG: viewBox, the path elements (id, d, transform, fill or a "color-RRGGBB" /
     * "gracolor-RRGGBB" class) and the colour order (first appearance). Returns a result whose doc
     * is null on failure.
     */
    public static SvgLoadResult loadSvg(Context context, String path) {
        // On an empty path or any exception this holder is returned with a null doc, so callers
        // test doc instead of catching.
        SvgLoadResult result = new SvgLoadResult();
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        try {
            // A saved MyArt png stands for the asset it was painted from.
            InputStream inputStream = open(context, !path.startsWith("assets://") && path.endsWith(".png")
                    ? "assets://" + PaintFileUtils.resolveCategory(path) : path);
            Document document;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
            } finally {
                inputStream.close();
            }
            Element root = document.getDocumentElement();
            SvgDocument doc = new SvgDocument();
            // The split is on spaces or commas, so "0 0 100 50" and "0,0,100,50" both give four
            // parts. A missing viewBox gives one empty part and falls through to width and height.
            String[] viewBox = root.getAttribute("viewBox").trim().split("[\\s,]+");
            if (viewBox.length == 4) {
                doc.viewBoxX = Float.parseFloat(viewBox[0]);
                doc.viewBoxY = Float.parseFloat(viewBox[1]);
                doc.width = Float.parseFloat(viewBox[2]);
                doc.height = Float.parseFloat(viewBox[3]);
            } else {
                // Here the origin stays at 0,0. For example, width="800px" gives 800, and an empty
                // or absent value gives 2500.
                doc.width = parseLength(root.getAttribute("width"));
                doc.height = parseLength(root.getAttribute("height"));
            }
            // bounds always spans the origin to the origin plus the size. For example, viewBox 10
            // 20 100 50 gives 10,20 to 110,70.
            doc.bounds.set(doc.viewBoxX, doc.viewBoxY, doc.viewBoxX + doc.width, doc.viewBoxY + doc.height);
            readChildren(root, null, null, doc);
            for (SvgPath svgPath : doc.paths) {
                // Alpha is masked off and the hex is upper case, so 0x80ff0000 and 0xFFFF0000 both
                // key as "#FF0000".
                String color = String.format(Locale.US, "#%06X", svgPath.targetColor & 0xFFFFFF);
                // Regions with a transparent target never get a number, and each colour keeps the
                // place of the first path that uses it.
                if (svgPath.targetColor != Color.TRANSPARENT && !doc.colorOrder.contains(color)) {
                    doc.colorOrder.add(color);
                }
            }
            result.doc = doc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads a free-paint picture as a mutable bitmap. Asset pictures are line art (processed stays
     * false, so the caller applies its line filter); saved pictures are already processed.
     */
    public static Bitmap decode(Context context, String path, RequestOptions options, DecodeResult out) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;
        // The bitmap decodes as RGB_565 only when Glide's DECODE_FORMAT option asks for it;
        // anything else, including no setting, decodes as ARGB_8888.
        opts.inPreferredConfig = options.getOptions().get(Downsampler.DECODE_FORMAT) == DecodeFormat.PREFER_RGB_565
                ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        try {
            InputStream inputStream = open(context, path);
            try {
                // This is set before decoding, so it is written even when decodeStream returns
                // null.
                out.processed = !path.startsWith("assets://");
                return BitmapFactory.decodeStream(inputStream, null, opts);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static InputStream open(Context context, String path) throws Exception {
        if (path.startsWith("assets://")) {
            String name = path.substring("assets://".length());
            return unwrap(decode(context.getAssets().open(name), name));
        }
        return new FileInputStream(path.replace("file://", ""));
    }

    /**
     * Recursion goes only into g elements. Other element types, such as rect or circle, add
     * nothing, and their children are never visited.
     */
    private static void readChildren(Element parent, Matrix parentTransform, String parentFill, SvgDocument doc) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String tag = element.getTagName();
            Matrix transform = parentTransform;
            if (element.hasAttribute("transform")) {
                // A new Matrix is made so that the parent's instance, which siblings share, is not
                // altered by postConcat.
                transform = new Matrix(parseTransform(element.getAttribute("transform")));
                if (parentTransform != null) {
                    // postConcat applies the parent after the element's own transform, so a point
                    // is mapped by the element first and then by its ancestors outward. For
                    // example, a child scale(2) inside a parent translate(10,0) maps x=1 to 12.
                    transform.postConcat(parentTransform);
                }
            }
            // A fill attribute overrides the inherited fill, and a fill in style overrides both,
            // with the last such declaration winning.
            String fill = element.hasAttribute("fill") ? element.getAttribute("fill") : parentFill;
            String style = element.getAttribute("style");
            for (String declaration : style.split(";")) {
                String[] pair = declaration.split(":");
                if (pair.length == 2 && pair[0].trim().equals("fill")) {
                    fill = pair[1].trim();
                }
            }
            if (tag.equals("g")) {
                readChildren(element, transform, fill, doc);
            } else if (tag.equals("path")) {
                SvgPath svgPath = new SvgPath();
                svgPath.pathId = element.getAttribute("id");
                if (TextUtils.isEmpty(svgPath.pathId)) {
                    // Generated ids count the paths so far, so a third path without an id becomes
                    // "id00003".
                    svgPath.pathId = String.format(Locale.US, "id%05d", doc.paths.size() + 1);
                }
                svgPath.path = PathParser.createPathFromPathData(element.getAttribute("d"));
                svgPath.transform = transform;
                svgPath.targetColor = Color.TRANSPARENT;
                for (String cls : element.getAttribute("class").split("\\s+")) {
                    // A colour class beats every fill. When there are several, the last one
                    // decides both the colour and useGradient; for example, "color-f00" gives
                    // "#f00".
                    if (cls.startsWith("color-") || cls.startsWith("gracolor-")) {
                        fill = "#" + cls.substring(cls.indexOf('-') + 1);
                        svgPath.useGradient = cls.startsWith("gracolor-");
                    }
                }
                if (!TextUtils.isEmpty(fill) && !fill.equals("none")) {
                    // Short hex is widened before parseColor, e.g. "#f00" becomes "#ff0000".
                    // parseColor throws on a value it cannot read, which ends the whole load with
                    // a null doc.
                    svgPath.targetColor = Color.parseColor(expandColor(fill));
                }
                svgPath.fillColor = Color.TRANSPARENT;
                doc.paths.add(svgPath);
            }
        }
    }

    /** "#abc" becomes "#aabbcc"; other values are returned as they are. */
    private static String expandColor(String color) {
        if (color.length() == 4 && color.startsWith("#")) {
            return "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
        }
        return color;
    }

    private static float parseLength(String value) {
        String number = value.replace("px", "").trim();
        return TextUtils.isEmpty(number) ? 2500f : Float.parseFloat(number);
    }

    /** matrix(), translate(), scale() and rotate() steps, applied left to right as in SVG. */
    private static Matrix parseTransform(String value) {
        Matrix matrix = new Matrix();
        for (String step : value.split("\\)")) {
            String[] parts = step.split("\\(");
            if (parts.length != 2) {
                continue;
            }
            String name = parts[0].replace(",", "").trim();
            String[] args = parts[1].trim().split("[\\s,]+");
            float[] v = new float[args.length];
            for (int i = 0; i < args.length; i++) {
                v[i] = Float.parseFloat(args[i]);
            }
            Matrix stepMatrix = new Matrix();
            // skewX or any other unmatched name leaves stepMatrix as identity, so that step has no
            // effect.
            switch (name) {
                case "matrix":
                    // SVG's a b c d e f fill the columns, so Android's row-major values read a c e
                    // / b d f / 0 0 1.
                    stepMatrix.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0f, 0f, 1f});
                    break;
                case "translate":
                    stepMatrix.setTranslate(v[0], v.length > 1 ? v[1] : 0f);
                    break;
                case "scale":
                    stepMatrix.setScale(v[0], v.length > 1 ? v[1] : v[0]);
                    break;
                case "rotate":
                    if (v.length == 3) {
                        stepMatrix.setRotate(v[0], v[1], v[2]);
                    } else {
                        stepMatrix.setRotate(v[0]);
                    }
                    break;
            }
            // preConcat makes each later step act first on a point, which matches SVG, where the
            // rightmost listed transform applies first. For example, translate(10,0) scale(2) maps
            // x=1 to 12.
            matrix.preConcat(stepMatrix);
        }
        return matrix;
    }
}
