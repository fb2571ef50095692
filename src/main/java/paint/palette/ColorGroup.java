package paint.palette;

import java.util.List;

/**
 * Holds a group's color strings and the name that ColorPickerFragment treats as its preselected
 * color.
 */
public class ColorGroup {
    public List<String> colors;

    public String name;

    public ColorGroup(List<String> list, String str) {
        this.colors = list;
        this.name = str;
    }
}
