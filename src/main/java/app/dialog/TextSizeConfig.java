/*
 * Holds the four text sizes in one instance created on the first getInstance call.
 */
package app.dialog;

/**
 * Text sizes, in sp, offered by the add-text dialog's size buttons.
 */
public class TextSizeConfig {
    private static TextSizeConfig instance;

    public int small = 14;
    public int middle = 18;
    public int large = 24;
    public int huge = 32;

    public static TextSizeConfig getInstance() {
        if (instance == null) {
            instance = new TextSizeConfig();
        }
        return instance;
    }
}
