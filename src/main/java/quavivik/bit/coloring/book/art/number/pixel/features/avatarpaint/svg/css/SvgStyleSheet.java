/*
 * A plain holder; the public rule list starts empty rather than null, so a sheet with no rules is
 * valid.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.avatarpaint.svg.css;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of an SVG's style elements, in document order.
 */
public class SvgStyleSheet {
    public List<SvgStyleRule> rules = new ArrayList<>();
}
