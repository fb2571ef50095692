/*
 * Thin static wrappers over standard calls: appending varargs to a list, creating or joining
 * string builders, joining strings with no separator, and checking whether a path exists on disk.
 */
package support.text;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Small string and file helpers shared by the utility classes.
 */
public class TextHelper {
    public static void addAll(List<String> list, String... items) {
        Collections.addAll(list, items);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder concatBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String concat(String... parts) {
        // No parts, or only empty ones, yields an empty string.
        return String.join("", parts);
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
