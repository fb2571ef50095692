/*
 * Holds one font resource id, which FontAdapter loads with ResourcesCompat.getFont.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext;

/**
 * One font of the text screen, an R.font id.
 */
public class FontItem {
    public final int resId;

    public FontItem(int resId) {
        this.resId = resId;
    }
}
