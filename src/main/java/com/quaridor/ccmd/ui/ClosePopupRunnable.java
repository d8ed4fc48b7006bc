/*
 * Closes the popup fragment whose tag is the "target" value of the JSON parameters, then raises
 * "ClosePopupEvent". The target is resolved first when it starts with "|~", and a pending page
 * with the same name (ignoring case) is cleared. If the fragment's action data names a
 * "sourceEffect" with an animation resource, removal is handed to ClosePopupAnimationListener
 * together with an uncommitted transaction. Otherwise the page is disposed, the fragment is
 * removed and committed, and the page container is emptied and hidden at once.
 */
package com.quaridor.ccmd.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.data.JsonData;
import app.fragments.CustomPopupFragment;
import app.ui.AnimationHelper;

import com.quaridor.ccmd.data.tools.ContentStringUtils;
import com.melvero.common.event.EventManager;

class ClosePopupRunnable implements Runnable {
    final CcmdActivity activity;
    /**
     * JSON parameters of the close action; only the "target" string is read from them.
     */
    final JsonData params;

    ClosePopupRunnable(CcmdActivity activity2, JsonData data) {
        this.activity = activity2;
        this.params = data;
    }

    @Override
    public void run() {
        CcmdActivity outer = this.activity;
        String flag = "0";
        // parseInt("0") is 0, so the `!= 0` branches are skipped and step ends at 12, which lets
        // the target lookup below run.
        int parsed = Integer.parseInt("0");
        Animation closeAnimation = null;
        CcmdActivity popupOwner = null;
        int step;
        JsonData data;
        if (parsed != 0) {
            step = 9;
            data = null;
        } else {
            CcmdActivity.prepareClosePopup(outer);
            data = this.params;
            step = 12;
        }
        String strTarget;
        if (step != 0) {
            strTarget = data.getStringOrEmpty("target");
        } else {
            strTarget = null;
        }
        // A target beginning with "|~" is replaced by what ContentStringUtils.resolveValue returns
        // before it is used as a fragment tag.
        if (strTarget.startsWith("|~")) {
            strTarget = ContentStringUtils.resolveValue(strTarget);
        }
        // Closing the page that is still pending also clears the pending name, setting it to an
        // empty string.
        if (CcmdActivity.getPendingPage(this.activity).equalsIgnoreCase(strTarget)) {
            CcmdActivity.setPendingPage(this.activity, "");
        }
        CustomPopupFragment frag = (CustomPopupFragment) this.activity.getSupportFragmentManager().findFragmentByTag(strTarget);
        // When no fragment has that tag, nothing is removed, but the event at the end still fires.
        if (frag != null) {
            FragmentActivity fragmentActivity = this.activity;
            FragmentTransaction transaction;
            if (Integer.parseInt("0") != 0) {
                transaction = null;
            } else {
                transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            }
            JsonData actionData = frag.getActionData();
            int nextStep = 0;
            int effectRes;
            // No action data gives effectRes 0, which takes the immediate-removal path.
            if (actionData != null) {
                effectRes = AnimationHelper.getAnimationResId(frag.getActionData().getStringOrEmpty("sourceEffect"));
            } else {
                effectRes = 0;
            }
            if (effectRes != 0) {
                CcmdActivity owner = this.activity;
                int animStep;
                Animation animLoad;
                if (Integer.parseInt("0") != 0) {
                    animStep = 15;
                    animLoad = null;
                } else {
                    animLoad = AnimationUtils.loadAnimation(CcmdActivity.getActivity(owner), effectRes);
                    animStep = 2;
                }
                if (animStep != 0) {
                    // The transaction stays uncommitted here; the listener removes the fragment
                    // and commits when the animation ends.
                    animLoad.setAnimationListener(new ClosePopupAnimationListener(this, frag, transaction));
                    closeAnimation = animLoad;
                }
                frag.getView().startAnimation(closeAnimation);
            } else {
                // Same teardown as ClosePopupAnimationListener.onAnimationEnd, run without
                // waiting: dispose the page, clear it, remove the fragment and commit, then empty
                // the container and set it to 8 (View.GONE).
                if (frag.getPage() != null) {
                    frag.getPage().dispose();
                }
                frag.setPage(null);
                int removeStep;
                String state;
                if (Integer.parseInt("0") != 0) {
                    removeStep = 14;
                    state = "0";
                } else {
                    transaction.remove(frag);
                    removeStep = 10;
                    state = "19";
                }
                // removeStep is 10 on this path, so the commit runs and nextStep stays 0 until the
                // flag branch below adds 13.
                if (removeStep != 0) {
                    transaction.commit();
                } else {
                    nextStep = removeStep + 6;
                    flag = state;
                }
                if (Integer.parseInt(flag) != 0) {
                    nextStep += 7;
                } else {
                    popupOwner = this.activity;
                    nextStep += 13;
                }
                if (nextStep != 0) {
                    popupOwner.binding.pageContainer.removeAllViews();
                }
                this.activity.binding.pageContainer.setVisibility(8);
            }
        }
        // Fires on every call, including the animated path, where it runs before the listener has
        // removed the fragment.
        EventManager.executeEvent("ClosePopupEvent");
    }
}
