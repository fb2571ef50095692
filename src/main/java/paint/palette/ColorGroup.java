/*
 * Colour strings plus a name that ColorPickerFragment treats as the selected colour.
 */
package paint.palette;

import java.util.List;

public class ColorGroup {
    public List<String> colors;

    public String name;

    public ColorGroup(List<String> colors, String name) {
        this.colors = colors;
        this.name = name;
    }
}
