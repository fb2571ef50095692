/*
 * A bitmap paired with a text label that starts as "None".
 */
package paint.freepaint;

import android.graphics.Bitmap;

public class SavedImage {
    public Bitmap bitmap;
    public String label = "None";
}
