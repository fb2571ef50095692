/*
 * Builds view animations and shows or hides groups of views with them. showViews makes hidden
 * views visible and plays the pop-in from createShowAnimation; hideViews plays a short fade and
 * marks visible views GONE. One shared instance serves all callers.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * Pop-in animation and animated show/hide of panels.
 */
public class AnimationFactory {
    private static final AnimationFactory INSTANCE = new AnimationFactory();

    public static AnimationFactory getInstance() {
        return INSTANCE;
    }

    /** Scales and fades in from the centre. */
    public Animation createShowAnimation(Context context) {
        // true makes both parts share one interpolator.
        AnimationSet set = new AnimationSet(true);
        // Grows from 80 % to full size around the view's centre while the alpha part fades in,
        // both over 300 ms.
        set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(300);
        return set;
    }

    public void showViews(View... views) {
        for (View view : views) {
            // Null and already-visible views are skipped, so a visible view does not replay the
            // pop-in.
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(createShowAnimation(view.getContext()));
            }
        }
    }

    public void hideViews(View... views) {
        for (View view : views) {
            // Only visible views are faded; null, hidden or gone ones are left as they are.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                fade.setDuration(200);
                view.startAnimation(fade);
                // GONE, not INVISIBLE, so the view also gives up its layout space.
                view.setVisibility(View.GONE);
            }
        }
    }
}
