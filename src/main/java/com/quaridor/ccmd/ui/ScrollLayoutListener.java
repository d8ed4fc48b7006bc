/*
 * One-shot global layout listener that, once the container has a view, runs its full-visibility
 * and scroll notifications for itself and its children, then unregisters itself.
 */
package com.quaridor.ccmd.ui;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChildContainerView container;

    ScrollLayoutListener(ChildContainerView container) {
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        if (this.container.getViewHolder() == null) {
            return;
        }

        if (this.container.getViewHolder().getView() == null) {
            return;
        }

        this.container.notifyIfFullyVisible();

        // The cast relies on refreshView registering this only when the view is a ScrollView.
        this.container.notifyVisibleOnScroll((ScrollView) this.container.getViewHolder().getView());
        this.container.notifyChildrenScroll((ScrollView) this.container.getViewHolder().getView());
        this.container.getViewHolder().getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
