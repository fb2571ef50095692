/*
 * Plain holder of a border choice's drawable resource and its selection flag; the one-argument
 * constructor leaves selected false.
 */
package app.paint.border;

/**
 * One frame choice of the border picker. resId 0 stands for no border.
 */
public class BorderItem {
    public int resId;
    public boolean selected;

    public BorderItem(int resId) {
        this.resId = resId;
    }

    public BorderItem(int resId, boolean selected) {
        this.resId = resId;
        this.selected = selected;
    }
}
