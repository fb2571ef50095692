/*
 * Holds gradient presets as names plus hex colour strings.
 */
package app.data;

/**
 * Preset gradients by name: one two-colour and one three-colour preset.
 */
public class GradientPresets {
    public static final String[] twoColorNames = {"gradient_sunset"};
    public static final String[] threeColorNames = {"gradient_rainbow"};
    /**
     * The two colour stops of the single two-colour preset, in order.
     */
    public static final String[] twoColors = {"#FF5F6D", "#FFC371"};
    /**
     * The three colour stops of the single three-colour preset, in order.
     */
    public static final String[] threeColors = {"#FF4E50", "#F9D423", "#4E50D6"};
}
