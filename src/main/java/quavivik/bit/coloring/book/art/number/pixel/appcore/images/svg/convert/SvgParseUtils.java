/*
 * Rewrites SVG documents through the DOM in three ways. formatNumberSvgFile reads a file from
 * disk, gives every path a zero-padded id and a shared class, and replaces the file.
 * parseAndSaveFreePaintSvgFile reads an asset, tags paths whose id matches a loaded color region
 * with a color class, and saves a copy in the Quavivik directory. exportNumberSvgColorFile turns
 * those color classes into fill attributes, adds a black background rect and saves a "_color.svg"
 * copy. Each method checks every path's "d" data it reaches with PathParser, stops at the first
 * one that fails, serializes with a UTF-8 Transformer, and signals failure by returning false or
 * an empty string instead of throwing.
 */
package quavivik.bit.coloring.book.art.number.pixel.appcore.images.svg.convert;

import android.graphics.Path;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.base.AppContextHolder;
import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.StreamDecoder;
import quavivik.bit.coloring.book.art.number.pixel.editor.paint.model.ColorRegion;
import paint.region.ColorRegionLoader;
import paint.file.util.PaintFileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SvgParseUtils {

    /**
     * Returns true only if parsing, re-tagging, writing and the final rename all succeed; the
     * original file is changed only by that rename.
     */
    public static boolean formatNumberSvgFile(String url) {
        InputStream inputStream = null;
        //this is not assets
        try {
            // A missing or unreadable file throws here; the exception is printed, inputStream
            // stays null and the method returns false.
            File svgFile = new File(url);
            inputStream = new FileInputStream(svgFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputStream == null) {
            return false;
        }

        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // If parsing fails, document stays null, and the finally block closes the stream whether
        // or not parsing succeeded.
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(inputStream);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (document == null) {
            return false;
        }

        Element root = document.getDocumentElement();

        NodeList pathElement = root.getElementsByTagName("path");

        // getElementsByTagName returns every path in the subtree in document order, so paths
        // nested inside groups are numbered too.
        for (int i = 0; i < pathElement.getLength(); i++) {
            Element pathEl = (Element) pathElement.item(i);
            final String pathData = pathEl.getAttribute("d");
            Path androidPath = null;
            try {
                androidPath = PathParser.createPathFromPathData(pathData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One path whose data cannot be turned into a Path stops the method before anything is
            // written, so the file keeps its old content.
            if (androidPath == null) {
                return false;
            }
            String idStr;
            // Ids count from one and are padded to five digits: path 7 becomes id00007, path 42
            // id00042, path 12345 id12345; from 10000 up no zeros are added, so path 123456
            // becomes id123456.
            int pathIndex = i + 1;
            if (pathIndex < 10) {
                idStr = "id0000" + pathIndex;
            } else if (pathIndex < 100) {
                idStr = "id000" + pathIndex;
            } else if (pathIndex < 1000) {
                idStr = "id00" + pathIndex;
            } else if (pathIndex < 10000) {
                idStr = "id0" + pathIndex;
            } else {
                idStr = "id" + pathIndex;
            }
            // Every path gets the same class, replacing any class it already had.
            pathEl.setAttribute("id", idStr);
            pathEl.setAttribute("class", "cls-1");
        }


        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            DOMSource source_svg = new DOMSource(document);
            // The document is written first to a path whose base name has "_temp" appended, so the
            // original is replaced only by the rename below.
            String pixelFileNewPath = PaintFileUtils.replaceBaseName(url, PaintFileUtils.getFileNameWithoutExtension(url) + "_temp");

            boolean fileExist = false;
            File svgFileNew = new File(pixelFileNewPath);
            // A leftover temp file from an earlier run is reused and overwritten by the
            // FileOutputStream rather than blocking the save.
            if (svgFileNew.exists()) {
                fileExist = true;
            } else {
                if (new File(pixelFileNewPath).createNewFile()) {
                    fileExist = true;
                }
            }
            if (fileExist) {
                try (FileOutputStream out = new FileOutputStream(pixelFileNewPath)) {
                    transformer.transform(source_svg, new StreamResult(out));
                }
            } else {
                return false;
            }

            File newfile = new File(pixelFileNewPath);
            File oldfile = new File(url);
            // The rename result becomes the method result; if it fails, the temp file stays on
            // disk and false is returned.
            boolean done = newfile.renameTo(oldfile);
            return done;

        } catch (Exception e) {
            e.printStackTrace();
            String message = "SvgParseUtils formatNumberSvgFile save new svg e: " + e;
        }

        return false;
    }



    /**
     * Returns the path of the written SVG, or an empty string if any step fails.
     */
    public static String parseAndSaveFreePaintSvgFile(String url) {
        InputStream inputStream = null;
        //this is assets

        try {
            String realName = url;
            if (realName.contains("assets://")) {
                realName = realName.replace("assets://", "");
            } else if (realName.endsWith(".png")) {
                realName = PaintFileUtils.resolveCategory(realName);
            }

            inputStream = AppContextHolder.appContext.getAssets().open(realName);
            inputStream = StreamDecoder.unwrap(StreamDecoder.decode(inputStream, realName));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null stream means opening the asset threw, so there is nothing to parse.
        if (inputStream == null) {
            return "";
        }

        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(inputStream);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (document == null) {
            return "";
        }

        Element root = document.getDocumentElement();
        NodeList pathElement = root.getElementsByTagName("path");
        // For each region, the inner loop searches the paths in order and stops at the first path
        // whose id equals regionId; a region with no match leaves the document unchanged. Every
        // path reached is parsed again on each region's pass, so a bad path returns "" only when
        // some region's search gets as far as it.
        List<ColorRegion> colorRegions = ColorRegionLoader.loadRegionColors(url);
        for (ColorRegion colorRegion : colorRegions) {
            for (int j = 0; j < pathElement.getLength(); j++) {
                Element pathEl = (Element) pathElement.item(j);
                final String pathData = pathEl.getAttribute("d");
                Path path = null;
                try {
                    path = PathParser.createPathFromPathData(pathData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (path == null) {
                    return "";
                }
                String idStr = pathEl.getAttribute("id");
                if (idStr.equals(colorRegion.regionId)) {
                    // Masking drops the alpha byte so the class always holds six RGB hex digits:
                    // color 0xFF3366CC gives "xxxresult color-3366CC", or "xxxresult
                    // gracolor-3366CC" when the region has a gradient.
                    int color = colorRegion.color & 0x00FFFFFF;
                    String hexString = String.format("%06X", color);
                    if (colorRegion.gradient != null) {
                        pathEl.setAttribute("class", "xxxresult" + " " + "gracolor-" + hexString);
                    } else {
                        pathEl.setAttribute("class", "xxxresult" + " " + "color-" + hexString);
                    }
                    break;
                }
            }
        }

        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            DOMSource source_svg = new DOMSource(document);
            // The output is named after the url's base name and placed in the app's Quavivik
            // folder.
            String pixelFileNewPath = PaintFileUtils.getQuavivikDir() + "/" + PaintFileUtils.getFileNameWithoutExtension(url) + ".svg";

            boolean fileExist = false;
            File svgFileNew = new File(pixelFileNewPath);
            // An existing file with this name is overwritten, so saving the same url again
            // replaces the earlier copy.
            if (svgFileNew.exists()) {
                fileExist = true;
            } else {
                if (new File(pixelFileNewPath).createNewFile()) {
                    fileExist = true;
                }
            }

            if (fileExist) {
                try (FileOutputStream out = new FileOutputStream(pixelFileNewPath)) {
                    transformer.transform(source_svg, new StreamResult(out));
                }
                return pixelFileNewPath;
            } else {
                return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            String message = "Save new svg e: " + e;
        }

        return "";
    }



    /**
     * Returns the path of the written "_color.svg" file, or an empty string if any step fails.
     */
    public static String exportNumberSvgColorFile(String url) {
        InputStream inputStream = null;
        try {
            String realName = url;
            if (realName.contains("assets://")) {
                realName = realName.replace("assets://", "");
            } else if (realName.endsWith(".png")) {
                realName = PaintFileUtils.resolveCategory(realName);
            }

            // Names for which isTaggedPaint is false are rejected before any asset is opened.
            if (!PaintFileUtils.isTaggedPaint(realName)) {
                return "";
            }


            inputStream = AppContextHolder.appContext.getAssets().open(realName);
            inputStream = StreamDecoder.unwrap(StreamDecoder.decode(inputStream, realName));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inputStream == null) {
            return "";
        }

        Document document = null;
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(inputStream);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (document == null) {
            return "";
        }

        Element root = document.getDocumentElement();

        NodeList pathElement = root.getElementsByTagName("path");

        Element firstChildElement = null;

        for (int i = 0; i < pathElement.getLength(); i++) {
            Element pathEl = (Element) pathElement.item(i);

            // The first path in document order is remembered so the background can be placed
            // beneath all paths.
            if (i == 0) {
                firstChildElement = pathEl;
            }

            final String pathData = pathEl.getAttribute("d");

            Path androidPath = null;
            try {
                androidPath = PathParser.createPathFromPathData(pathData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (androidPath == null) {
                return "";
            }
            String className = pathEl.getAttribute("class");
            // The fill is the text between the first and second hyphen: "xxxresult color-3366CC"
            // splits into "xxxresult color" and "3366CC", giving fill #3366CC, and a gracolor
            // class yields a fill the same way. Paths without such a class keep their current
            // fill.
            if (!TextUtils.isEmpty(className) && className.contains("xxxresult") && className.contains("-")) {
                pathEl.setAttribute("fill", "#" + className.split("-")[1]);
            }
        }


        Element backgroundRect = document.createElement("rect");
        backgroundRect.setAttribute("class", "background");
        // The background defaults to 2500 by 2500 and takes the third and fourth viewBox values
        // only when the attribute splits on single spaces into exactly four parts: "0 0 800 600"
        // gives 800 by 600, while a missing viewBox, read as an empty string, keeps the default.
        String width = "2500";
        String height = "2500";
        if (root.getAttribute("viewBox") != null) {
            if (root.getAttribute("viewBox").contains(" ")) {
                String[] numbers = root.getAttribute("viewBox").split(" ");
                if (numbers.length == 4) {
                    width = numbers[2];
                    height = numbers[3];
                }
            }
        }
        backgroundRect.setAttribute("width", width);
        backgroundRect.setAttribute("height", height);
        // The rect has no x or y, so it starts at the user-space origin.
        backgroundRect.setAttribute("fill", "black");


        // Inserting before the root child that holds the first path (the path itself, or the
        // group it is nested in) draws the background beneath every path. With no paths, no
        // rect is added.
        if (firstChildElement != null) {
            Node topLevel = firstChildElement;
            while (topLevel.getParentNode() != root) {
                topLevel = topLevel.getParentNode();
            }
            root.insertBefore(backgroundRect, topLevel);
        }

        try {
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            DOMSource source_svg = new DOMSource(document);
            String pixelFileNewPath = PaintFileUtils.getQuavivikDir() + "/" + PaintFileUtils.getFileNameWithoutExtension(url) + "_color.svg";

            File file = new File(pixelFileNewPath);

            // An existing output is deleted first, so createNewFile must succeed for the save to
            // go ahead; if it returns false the method returns an empty string.
            if (file.exists()) {
                file.delete();
            }

            boolean fileExist = false;
            if (new File(pixelFileNewPath).createNewFile()) {
                fileExist = true;
            }

            if (fileExist) {
                try (FileOutputStream out = new FileOutputStream(pixelFileNewPath)) {
                    transformer.transform(source_svg, new StreamResult(out));
                }
                return pixelFileNewPath;
            } else {
                return "";
            }

        } catch (Exception e) {
            // Any failure while serializing or handling the file returns an empty string, and a
            // partly written file may remain.
            e.printStackTrace();
            String message = "Save new color svg e: " + e;
            return "";
        }
    }
}
