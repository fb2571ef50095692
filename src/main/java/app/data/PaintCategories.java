/*
 * Lists the asset folders scanned for paints, in the order PaintPicker walks them.
 */
package app.data;

/**
 * The asset folders that hold the paints (folder names carry no "_").
 */
public class PaintCategories {
    public static final String[] ASSET_FOLDERS = {"animals", "flowers", "food", "people", "wallpapers"};
}
