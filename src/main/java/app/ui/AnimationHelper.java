/*
 * Static helpers that drive view animations for UI components. animateTextValue tweens a float and
 * writes each intermediate value as link text into the first TextView child of a LinkedTextPage's
 * view. animateTranslationX slides a component's view horizontally to an absolute X position.
 * loadAnimation turns a case-insensitive animation name into an anim resource through
 * getAnimationResId and returns null for unknown names or load failures. Each animator runs inside
 * its own AnimatorSet, and start() returns right away while the animation runs on.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.ccmd.ui.BaseComponent;
import com.quaridor.ccmd.ui.LinkedTextPage;
import com.quaridor.frn.android.R;

public abstract class AnimationHelper {

    /**
     * Runs a ValueAnimator to simulate a TextView's num val scrolling up or down to a position value set in endValue param.
     * @param startValue Start value of animation.
     * @param endValue End value of animation.
     * @param c BaseComponent entry of Link-text.
     * @param duration How long this animation runs.
     */
    public static void animateTextValue(final float startValue, float endValue, final BaseComponent c, int duration) {
        // Only a LinkedTextPage can receive link text, so for any other component no animation is
        // started at all.
        if (!(c instanceof LinkedTextPage)) return;

        AnimatorSet a_set = new AnimatorSet();

        ValueAnimator animator = null;
        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The holder or its view may be absent while frames are still firing, and such
                // frames are skipped. The cast expects a LinearLayout whose first child is a
                // TextView. The text is the Float's toString, so a frame between 0 and 10 may show
                // "4.5".
                if (c.getViewHolder() != null && c.getViewHolder().getView() != null)
                    ((LinkedTextPage)c).setLinkText(animation.getAnimatedValue().toString(),
                            (TextView)((LinearLayout)c.getViewHolder().getView()).getChildAt(0));
            }
        };

        // Interpolates from startValue to endValue over duration milliseconds with the default
        // interpolator.
        animator = ValueAnimator.ofFloat(new float[]{startValue, endValue});
        animator.setDuration(duration);

        animator.addUpdateListener(listener);

        a_set.playTogether(animator);
        a_set.start();
    }

    /**
     * With a single value, ObjectAnimator starts from the view's current X and ends at endValue.
     * The component must already have a holder with a view.
     */
    public static void animateTranslationX(float endValue, BaseComponent c, int duration) {
        AnimatorSet a_set = new AnimatorSet();

        ObjectAnimator translateHorizontally = ObjectAnimator.ofFloat(c.getViewHolder().getView(),
                View.X, new float[] {endValue});
        translateHorizontally.setDuration(duration);
        a_set.playTogether(translateHorizontally);
        a_set.start();
    }

    public static Animation loadAnimation(Activity activity, String animationName) {
        int resourceId = getAnimationResId(animationName);
        // A zero id means getAnimationResId found no match, so nothing is loaded.
        if(resourceId == 0) return null;
        try {
            return AnimationUtils.loadAnimation(activity, resourceId);
        }
        catch (Exception ignore) {
            return null;
        }

    }

    /**
     * Matching ignores case, so "fadein" and "FADEIN" both give fade_in, and "Dissolve" is an
     * alias for FadeOut. An unmatched name returns 0, and a null name throws NullPointerException.
     */
    public static int getAnimationResId(String animationName) {
        if (animationName.equalsIgnoreCase("Rotate")) return R.anim.rotate_slow;
        if (animationName.equalsIgnoreCase("Shrink")) return R.anim.zoom_out_fast;
        if (animationName.equalsIgnoreCase("Grow")) return R.anim.zoom_in_fast;
        if (animationName.equalsIgnoreCase("ZoomIn")) return R.anim.zoom_in;
        if (animationName.equalsIgnoreCase("ZoomOut")) return R.anim.zoom_out;
        if (animationName.equalsIgnoreCase("ZoomInOut")) return R.anim.zoom_in_out;
        if (animationName.equalsIgnoreCase("FadeOut") || animationName.equalsIgnoreCase("Dissolve")) return R.anim.fade_out;
        if (animationName.equalsIgnoreCase("FadeIn")) return R.anim.fade_in;
        if (animationName.equalsIgnoreCase("InFromLeft")) return R.anim.slide_in_from_left;
        if (animationName.equalsIgnoreCase("InFromRight")) return R.anim.slide_in_from_right;
        if (animationName.equalsIgnoreCase("InFromTop")) return R.anim.slide_in_from_top;
        if (animationName.equalsIgnoreCase("InFromBottom")) return R.anim.slide_in_from_bottom;
        if (animationName.equalsIgnoreCase("OutToLeft")) return R.anim.slide_out_to_left;
        if (animationName.equalsIgnoreCase("OutToRight")) return R.anim.slide_out_to_right;
        if (animationName.equalsIgnoreCase("OutToTop")) return R.anim.slide_out_to_top;
        if (animationName.equalsIgnoreCase("OutToBottom")) return R.anim.slide_out_to_bottom;
        return 0;
    }

}
