/*
 * Holds the lowest undo stack size that the seek bar can pick.
 */
package app.dialog;

/**
 * Bounds of the undo stack size set in the settings: the seek bar's progress 0 is minSize.
 */
public class StackSizeConfig {
    /**
     * Shared slot, null until some caller assigns it.
     */
    public static StackSizeConfig instance;

    public int minSize = 3;
}
