/*
 * Slides the handler's target screen horizontally once layout has measured it. On a global layout
 * pass it takes the width left between the target screen and its parent and scales that gap by the
 * current screen's scale factor. It then animates the target's translationX to that value with the
 * stored slot. Afterwards it unregisters itself, so later layout passes do not start the animation
 * again.
 */
package com.quaridor.ccmd.ui;

import android.view.ViewTreeObserver;

import app.ui.AnimationHelper;

class LayoutScaleListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CcmdActionHandler handler;
    /**
     * Passed unchanged to AnimationHelper.animateTranslationX; it is not read anywhere else.
     */
    final int slot;

    LayoutScaleListener(CcmdActionHandler this$0, int slot) {
        this.handler = this$0;
        this.slot = slot;
    }

    @Override
    public void onGlobalLayout() {
        CcmdActionHandler outer = this.handler;
        String flag = "0";
        // parseInt("0") is 0, so each `!= 0` test below falls to its else branch and the step
        // counters stay non-zero, letting every step run in order.
        int parsed = Integer.parseInt("0");
        String altFlag = "21";
        int parentWidth;
        String state;
        int step;
        if (parsed != 0) {
            step = 6;
            parentWidth = 1;
            state = "0";
        } else {
            // Widths are read inside the global-layout callback because measured widths only hold
            // real values after a measure pass.
            parentWidth = outer.getTargetScreen().getParent2().getMeasuredWidth2();
            step = 11;
            state = "21";
        }
        int nextStep = 0;
        GestureViewHandler noHolder = null;
        ScreenView screen;
        if (step != 0) {
            screen = this.handler.getTargetScreen();
            state = "0";
            step = 0;
        } else {
            step += 13;
            screen = null;
        }
        float offset;
        if (Integer.parseInt(state) != 0) {
            step += 10;
            offset = 1.0F;
        } else {
            // Example: a parent 1080 px wide and a screen 720 px wide, with scale factor 0.5, give
            // an offset of (1080 - 720) * 0.5 = 180.
            offset = parentWidth - screen.getMeasuredWidth2();
            step += 3;
            state = "21";
        }
        ScreenView current;
        if (step != 0) {
            current = CcmdActionHandler.getCurrentScreen(this.handler);
            state = "0";
            step = 0;
        } else {
            step += 9;
            current = null;
        }
        if (Integer.parseInt(state) != 0) {
            step += 13;
        } else {
            // The current screen must be a ScalableScreenView, or this cast throws
            // ClassCastException.
            offset *= ((ScalableScreenView) current).getScaleFactor();
            step += 11;
            state = "21";
        }
        LayoutScaleListener listener;
        if (step != 0) {
            listener = this;
            state = "0";
        } else {
            nextStep = step + 11;
            listener = null;
        }
        ScreenView target;
        LayoutScaleListener slotSource;
        if (Integer.parseInt(state) != 0) {
            nextStep += 5;
            target = null;
            slotSource = null;
            altFlag = state;
        } else {
            target = listener.handler.getTargetScreen();
            nextStep += 5;
            slotSource = this;
        }
        LayoutScaleListener owner;
        // After the animation starts, the listener removes itself from the view tree observer of
        // the target screen's holder view, so the translation is triggered once.
        if (nextStep != 0) {
            AnimationHelper.animateTranslationX(offset, target, slotSource.slot);
            owner = this;
        } else {
            flag = altFlag;
            owner = null;
        }
        (Integer.parseInt(flag) == 0 ? owner.handler.getTargetScreen().getViewHolder() : noHolder).getView().getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
    }
}
