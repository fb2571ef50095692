/*
 * Defines six fixed palettes as hex colour strings and turns them into a list of ColorGroup in the
 * order bright, pastel, vintage, earth, nature, deep.
 */
package paint.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorPalettes {
    /**
     * Each palette holds 16 "#rrggbb" strings. ColorPickerFragment reads row 0 at index column and
     * later rows at column + cellCount, so two rows of 8 cells use all 16.
     */
    public static final String[] PALETTE_BRIGHT = {"#884ffe", "#fef1d5", "#ffcb3d", "#ffe400", "#74a9ff", "#5ac900", "#f19737", "#fe4015", "#e53b7b", "#ffadcb", "#ff6a00", "#c4d116", "#ffa47d", "#93e4fe", "#e22300", "#ffe1d7"};
    public static final String[] PALETTE_DEEP = {"#905d1d", "#78a353", "#585eaa", "#5a0f0b", "#6950a1", "#6f60aa", "#0c212b", "#426ab3", "#9b95c9", "#444693", "#faa755", "#769149", "#ae6642", "#1d953f", "#45b97c", "#375830"};
    public static final String[] PALETTE_EARTH = {"#c77eb5", "#f58f98", "#bd6758", "#005200", "#87481f", "#46485f", "#7f7522", "#2e3a1f", "#7fb80e", "#1d953f", "#d1923f", "#b82d5e", "#999d9c", "#004c65", "#d7c857", "#009ad6"};
    public static final String[] PALETTE_NATURE = {"#65c294", "#596032", "#377c46", "#94d6da", "#00a6ac", "#e0861a", "#d3c6a6", "#50b7c1", "#ffd400", "#00ae9d", "#8b2d3b", "#decb00", "#005344", "#472d56", "#411445", "#77ac98"};
    public static final String[] PALETTE_PASTEL = {"#d8c9fe", "#ffd97a", "#b0de8d", "#a9c6ff", "#fff895", "#b1de8c", "#fff2d5", "#ffa57b", "#ff6150", "#ff8d82", "#caf0fe", "#53d5fd", "#f9d2ea", "#ec719f", "#61fdc1", "#cce8b5"};
    public static final String[] PALETTE_VINTAGE = {"#ce555c", "#616161", "#a5f66a", "#0043a8", "#ed6d57", "#54ad32", "#00c7fb", "#8c8dac", "#f5b3bf", "#a3d186", "#01bd9c", "#e7e34c", "#f3839b", "#ac3e01", "#83e2bb", "#fab27b"};

    /**
     * Returns a new list on every call, so callers can change it freely; page order follows the
     * order of the adds below.
     */
    public static List<ColorGroup> createGroups() {
        ArrayList<ColorGroup> arrayList = new ArrayList<>();
        // Each palette is copied into its own ArrayList, so a group's list can change without
        // touching the shared array. The empty name means no swatch starts out selected.
        arrayList.add(new ColorGroup(new ArrayList<>(Arrays.asList(PALETTE_BRIGHT)), ""));
        arrayList.add(new ColorGroup(new ArrayList<>(Arrays.asList(PALETTE_PASTEL)), ""));
        arrayList.add(new ColorGroup(new ArrayList<>(Arrays.asList(PALETTE_VINTAGE)), ""));
        arrayList.add(new ColorGroup(new ArrayList<>(Arrays.asList(PALETTE_EARTH)), ""));
        arrayList.add(new ColorGroup(new ArrayList<>(Arrays.asList(PALETTE_NATURE)), ""));
        arrayList.add(new ColorGroup(new ArrayList<>(Arrays.asList(PALETTE_DEEP)), ""));
        return arrayList;
    }
}
