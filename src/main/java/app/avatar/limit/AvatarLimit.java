/*
 * Reads the stored free avatar count, and maps an avatar work's file path to its source picture's
 * path by cutting up the file name.
 */
package app.avatar.limit;

import java.io.File;

import app.prefs.KeyValueStore;

/**
 * The free avatar count and the source picture of an avatar work.
 */
public class AvatarLimit {

    /**
     * The avatar count at which a free user pays 200 coins for one more; each purchase raises it.
     */
    public static int getLimit() {
        // Falls back to 3 when no count has been stored yet.
        return KeyValueStore.getInt("sp_key_avatar_limit_count", 3);
    }

    /**
     * An avatar work "&lt;MyArt&gt;/&lt;base&gt;-&lt;state&gt;#&lt;suffix&gt;.png" was painted from the picture
     * "&lt;MyArt&gt;/&lt;base&gt;#&lt;suffix&gt;.png" beside it: the state part is dropped.
     */
    public static String getOriginalPath(String myArtPath) {
        File file = new File(myArtPath);
        String name = file.getName();
        String suffix = "";
        // The first '#' splits the name, else the last '.'; only the part before that split loses
        // its last '-' segment, so "cat-2#a.png" gives "cat#a.png" and "a-b-c.png" gives
        // "a-b.png", while a name with no '-' comes back unchanged.
        int hash = name.indexOf('#');
        if (hash >= 0) {
            suffix = name.substring(hash);
            name = name.substring(0, hash);
        } else if (name.lastIndexOf('.') >= 0) {
            suffix = name.substring(name.lastIndexOf('.'));
            name = name.substring(0, name.lastIndexOf('.'));
        }
        if (name.lastIndexOf('-') >= 0) {
            name = name.substring(0, name.lastIndexOf('-'));
        }
        return new File(file.getParent(), name + suffix).getPath();
    }
}
