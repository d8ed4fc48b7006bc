/*
 * Starts the progress indicator on the activity. It makes the darkening overlay visible, then
 * loads R.anim.progress_rotate_outer for the outer arrow and R.anim.progress_rotate_inner for the
 * inner arrow and starts each on its view. Nothing happens when the activity's binding is null.
 */
package com.quaridor.ccmd.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quaridor.frn.android.R;

class ProgressAnimationRunnable implements Runnable {
    final CcmdActivity activity;

    ProgressAnimationRunnable(CcmdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CcmdActivity outer = this.activity;
        // Every view used below is reached through binding, so a null binding skips the whole run.
        if (outer.binding != null) {
            String flag = "0";
            // parseInt("0") is 0, so each `!= 0` test falls to its else branch and the step
            // counters end non-zero. The order that runs is: overlay shown, outer animation loaded
            // and started, inner animation loaded and started.
            int parsed = Integer.parseInt("0");
            String altFlag = "15";
            Animation noAnimation = null;
            View darkenView;
            int step;
            String state;
            if (parsed != 0) {
                step = 6;
                state = "0";
                darkenView = null;
            } else {
                darkenView = outer.binding.linlayCopydarken;
                state = "15";
                step = 8;
            }
            int innerStep = 0;
            CcmdActivity owner;
            if (step != 0) {
                // 0 is View.VISIBLE; the overlay is shown before either arrow starts turning.
                darkenView.setVisibility(0);
                owner = this.activity;
                state = "0";
                step = 0;
            } else {
                step += 13;
                owner = null;
            }
            int parsedState = Integer.parseInt(state);
            int innerAnimRes = 1;
            int outerAnimRes;
            if (parsedState != 0) {
                step += 13;
                outerAnimRes = 1;
            } else {
                // The Context passed to loadAnimation is whatever CcmdActivity.getActivity returns
                // for the activity.
                owner = CcmdActivity.getActivity(owner);
                step += 9;
                outerAnimRes = R.anim.progress_rotate_outer;
                state = "15";
            }
            Animation outerAnimation;
            ProgressAnimationRunnable runnable;
            if (step != 0) {
                // Each loadAnimation call inflates a separate Animation, so the two arrows do not
                // share one animation object.
                outerAnimation = AnimationUtils.loadAnimation(owner, outerAnimRes);
                runnable = this;
                state = "0";
                step = 0;
            } else {
                step += 9;
                outerAnimation = null;
                runnable = null;
            }
            View outerArrow;
            if (Integer.parseInt(state) != 0) {
                step += 11;
                outerArrow = null;
                altFlag = state;
            } else {
                outerArrow = runnable.activity.binding.imgviewCopyoutertoparrow;
                step += 2;
            }
            ProgressAnimationRunnable innerRunnable;
            if (step != 0) {
                outerArrow.startAnimation(outerAnimation);
                innerRunnable = this;
            } else {
                innerStep = step + 9;
                flag = altFlag;
                innerRunnable = null;
            }
            CcmdActivity innerOwner;
            if (Integer.parseInt(flag) != 0) {
                innerStep += 9;
                innerOwner = null;
            } else {
                innerOwner = CcmdActivity.getActivity(innerRunnable.activity);
                innerStep += 12;
                innerAnimRes = R.anim.progress_rotate_inner;
            }
            // innerStep is 12 at this point, so the inner animation is loaded instead of falling
            // back to the null noAnimation.
            Animation innerAnimation = innerStep != 0 ? AnimationUtils.loadAnimation(innerOwner, innerAnimRes) : noAnimation;
            this.activity.binding.imgviewCopyinnerarrow.startAnimation(innerAnimation);
        }
    }
}
