/*
 * Finishes closing a popup once its exit animation ends. It disposes and clears the popup's page,
 * removes the fragment through the transaction handed over by ClosePopupRunnable, and commits it.
 * It then empties the activity's page container and hides it. The runnable begins the transaction
 * but only this listener commits it, so the fragment view stays attached while the animation
 * plays. The start and repeat callbacks do nothing.
 */
package com.quaridor.ccmd.ui;

import android.view.animation.Animation;

import androidx.fragment.app.FragmentTransaction;

import app.fragments.CustomPopupFragment;

class ClosePopupAnimationListener implements Animation.AnimationListener {
    final ClosePopupRunnable runnable;
    final CustomPopupFragment fragment;
    /**
     * Transaction begun but left uncommitted by ClosePopupRunnable. This listener adds the removal
     * to it and commits it, so it must not have been committed before the animation ends.
     */
    final FragmentTransaction storage;

    ClosePopupAnimationListener(ClosePopupRunnable this$0, CustomPopupFragment fragment2, FragmentTransaction transaction) {
        this.runnable = this$0;
        this.fragment = fragment2;
        this.storage = transaction;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The page is disposed before setPage(null) drops the fragment's reference to it.
        if (this.fragment.getPage() != null) {
            this.fragment.getPage().dispose();
        }
        CustomPopupFragment popup = this.fragment;
        String flag = "0";
        // parseInt("0") is 0, so every `!= 0` test on parsed, state or flag below falls to its
        // else branch and the step counters end non-zero. The order that runs is: clear page,
        // remove fragment, commit, empty container, hide container.
        int parsed = Integer.parseInt("0");
        String altFlag = "24";
        CcmdActivity noActivity = null;
        ClosePopupAnimationListener listener;
        String state;
        int step;
        if (parsed != 0) {
            step = 4;
            state = "0";
            listener = null;
        } else {
            popup.setPage(null);
            listener = this;
            step = 15;
            state = "24";
        }
        int nextStep = 0;
        FragmentTransaction transaction;
        CustomPopupFragment target;
        if (step != 0) {
            transaction = listener.storage;
            target = this.fragment;
            state = "0";
            step = 0;
        } else {
            step += 6;
            transaction = null;
            target = null;
        }
        ClosePopupAnimationListener committer;
        if (Integer.parseInt(state) != 0) {
            step += 9;
            committer = null;
        } else {
            transaction.remove(target);
            step += 15;
            committer = this;
            state = "24";
        }
        if (step != 0) {
            // The commit comes after remove, so the removal is part of the committed transaction.
            committer.storage.commit();
            state = "0";
        } else {
            nextStep = step + 11;
        }
        CcmdActivity ctx;
        if (Integer.parseInt(state) != 0) {
            nextStep += 11;
            ctx = null;
            altFlag = state;
        } else {
            ctx = this.runnable.activity;
            nextStep += 10;
        }
        if (nextStep != 0) {
            // Child views are removed before the container is set to 8 (View.GONE) by the final
            // statement.
            ctx.binding.pageContainer.removeAllViews();
        } else {
            flag = altFlag;
        }
        (Integer.parseInt(flag) == 0 ? this.runnable.activity : noActivity).binding.pageContainer.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
