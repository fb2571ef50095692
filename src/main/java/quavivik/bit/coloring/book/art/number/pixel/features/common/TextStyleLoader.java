/*
 * Serves fixed text styles through a callback: each method builds its list and hands it over
 * synchronously, so the result is ready when the call returns. The callback takes a raw List, so
 * receivers must cast the items: strings for colours, FontItem for fonts.
 */
package quavivik.bit.coloring.book.art.number.pixel.features.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.photoedit.model.ArtistMakerCallback;

import quavivik.avatar.art.coloring.book.number.custom.pixel.R;
import quavivik.bit.coloring.book.art.number.pixel.features.photoedit.addtext.FontItem;

/**
 * Colours ("#RRGGBB") and fonts of the add-text screen; the callback runs on the calling thread.
 */
public class TextStyleLoader {

    public static void loadColors(ArtistMakerCallback<List> callback) {
        // Wrapping Arrays.asList in an ArrayList gives the receiver a resizable list of twelve
        // colours.
        callback.onResult(new ArrayList<>(Arrays.asList("#4E50D6", "#FFFFFF", "#000000", "#FF4E50", "#FC913A",
                "#F9D423", "#7ED321", "#1ABC9C", "#3498DB", "#9B59B6", "#FF6F91", "#8D6E63")));
    }

    public static void loadFonts(ArtistMakerCallback<List> callback) {
        List<FontItem> fonts = new ArrayList<>();
        // Only one font is offered, so the list always has size 1.
        fonts.add(new FontItem(R.font.montserrat));
        callback.onResult(fonts);
    }
}
