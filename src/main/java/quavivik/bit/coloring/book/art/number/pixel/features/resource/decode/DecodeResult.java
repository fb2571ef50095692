/*
 * A mutable holder that a decoder fills in, so one call can return this flag alongside its main
 * result.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.resource.decode;

/**
 * Out flag of StreamDecoder.decode: processed is true when the picture needs no line-art filter.
 */
public class DecodeResult {
    public boolean processed;
}
