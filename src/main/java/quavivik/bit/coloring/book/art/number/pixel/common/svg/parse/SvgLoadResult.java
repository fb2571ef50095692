/*
 * loadSvg never returns null itself; on failure it returns this holder with doc left unset.
 */
package quavivik.bit.coloring.book.art.number.pixel.common.svg.parse;

import quavivik.bit.coloring.book.art.number.pixel.common.svg.parse.model.SvgDocument;

/**
 * Result of StreamDecoder.loadSvg; doc is null when the file could not be read or parsed.
 */
public class SvgLoadResult {
    public SvgDocument doc;
}
