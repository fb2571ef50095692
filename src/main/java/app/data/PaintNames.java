/*
 * Holds catalogue constants and turns a numeric category id, read as text, into its display label.
 */
package app.data;

/**
 * Catalogue constants: the label of each category id (field 1 of a paint name) and the paints
 * marked "new" by name, whatever version they came with.
 */
public class PaintNames {
    public static final String[] newPaintNames = {"p0003_3_3_0_1_2_0"};

    /**
     * Indexed by category id; index 0 is never returned because categoryLabel accepts only ids
     * from 1.
     */
    private static final String[] CATEGORY_LABELS = {"", "Animals", "Culture", "Flowers", "Food", "For kids",
            "Love", "Mandala", "Objects", "Others", "People", "Transportation", "Wallpapers"};

    /**
     * Example: "3" gives "Flowers"; "0", "13" or a non-number such as "abc" gives "" (the last is
     * logged).
     */
    public static String categoryLabel(String categoryId) {
        try {
            int id = Integer.parseInt(categoryId);
            if (id > 0 && id < CATEGORY_LABELS.length) {
                return CATEGORY_LABELS[id];
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }
}
